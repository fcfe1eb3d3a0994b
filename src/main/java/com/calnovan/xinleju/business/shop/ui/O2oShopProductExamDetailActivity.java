/*
 * Shows one group-buying item for review and lets the user pick and submit an audit status.
 * onCreate takes the Shopping passed under "shopping" only for its uuid, and setData fetches the
 * full record. The callback stores it in shopping, and showShoppingDetail fills the views and
 * seeds choose_status from the record's audit status. The popup menu overwrites choose_status and
 * the status label, and the submit button sends both the uuid and the status. On a success code it
 * posts RefleshOrderExamEvent and closes. Until the detail arrives shopping is null, so submit
 * does nothing.
 */
package com.calnovan.xinleju.business.shop.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.ImageOptions;
import com.calnovan.framework.protocol.BaseProtocol;
import com.calnovan.framework.util.BitmapUtil;
import com.calnovan.xinleju.R;
import com.calnovan.xinleju.business.shop.ShopRequest;
import com.calnovan.xinleju.business.shop.entity.ShopingResponse;
import com.calnovan.xinleju.business.shop.entity.Shopping;
import com.calnovan.xinleju.business.shop.entity.Shopping.AuditStatus;
import com.calnovan.xinleju.business.shop.entity.Shopping.DeliveryMethod;
import com.calnovan.xinleju.business.shop.entity.Shopping.PaymentType;
import com.calnovan.xinleju.common.bean.o2o.O2oResponse;
import com.calnovan.xinleju.common.event.RefleshOrderExamEvent;
import com.calnovan.xinleju.common.protocol.XyreResApi;
import com.calnovan.xinleju.common.utils.DateUtil;
import com.calnovan.xinleju.common.utils.FontSizeUtils;
import com.calnovan.xinleju.common.utils.HeaderUtils;
import com.calnovan.xinleju.common.utils.StringUtil;
import com.calnovan.xinleju.common.utils.ToastUtil;
import com.calnovan.xinleju.common.widget.MenuItem;
import com.calnovan.xinleju.common.widget.PopupMenu;
import com.calnovan.xinleju.common.widget.PopupMenu.OnItemSelectedListener;
import com.calnovan.xinleju.common.widget.WeiXinLoadingDialog;

import de.greenrobot.event.EventBus;

public class O2oShopProductExamDetailActivity extends Activity {

	AQuery aq;
	/**
	 * Object from the intent; only its uuid is read, to request the full detail.
	 */
	Shopping product;
	/**
	 * Record loaded by setData; stays null until a non-null detail response arrives.
	 */
	Shopping shopping;
	WeiXinLoadingDialog loadingDialog;
	TextView shopping_status;
	/**
	 * Status that submit will send; set by the menu or seeded from the loaded record.
	 */
	Shopping.AuditStatus choose_status;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.o2o_shop_manger_exam_detail);
		product = (Shopping)getIntent().getSerializableExtra("shopping");
		aq = new AQuery(this);
		initHeader();
		initDisplay();
		setListener();
		// setData must come after initDisplay, because it shows loadingDialog, which initDisplay
		// creates.
		setData();
	}

	private void initHeader() {
		HeaderUtils header = new HeaderUtils(aq, "团购详情");
		header.setLeftImage(R.drawable.header_back, new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void initDisplay() {
		loadingDialog = new WeiXinLoadingDialog(this);
		// This view shows the audit status label, not a price.
		shopping_status = aq.id(R.id.o2o_product_confirmation_total_price).getTextView();
	}

	private void setListener() {
		aq.id(R.id.o2o_product_confirmation_total_price_lay).clicked(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				PopupMenu menu = new PopupMenu(O2oShopProductExamDetailActivity.this);
				// The switch below maps item ids 0, 1 and 2 to the same positions in this array.
				// For example, id 1 shows items[1] and picks PASS.
				final String[] items = new String[] { "待审核", "审核通过", "拒绝"};
				menu.setOnItemSelectedListener(new OnItemSelectedListener() {
					
					@Override
					public void onItemSelected(MenuItem item) {
						switch (item.getItemId()) {
						case 0:
							shopping_status.setText(items[0]);
							choose_status  =Shopping.AuditStatus.WAITING;
							break;
						case 1:
							shopping_status.setText(items[1]);
							choose_status  =Shopping.AuditStatus.PASS;
							break;
						case 2:
							shopping_status.setText(items[2]);
							choose_status  =Shopping.AuditStatus.REJECT;
							break;

						// Any other id leaves both the label and choose_status unchanged.
						default:
							break;
						}
					}
				});
				menu.addItems(items);
				menu.setTextSize(FontSizeUtils.getPx(30));
				menu.show(v);
			}
		});
		aq.id(R.id.o2o_product_confirmation_submit_btn).clicked(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				updateOrderStatus();
			}
		});
	}

	public void updateOrderStatus(){
		// Returns with no message if the detail has not loaded or no status is known yet.
		if (shopping == null || choose_status == null) {
			return;
		}
		// The status travels as the text from choose_status.toString().
		BaseProtocol<O2oResponse> protocol = ShopRequest.updateShoppingStatus(shopping.uuid, choose_status.toString());
		protocol.callback(new AjaxCallback<O2oResponse>() {
			@Override
			public void callback(String url, O2oResponse object, AjaxStatus status) {
				// A 200 reply with a null body or a code other than 1 counts as a failed change;
				// any other HTTP code gets the network message.
				if (status.getCode() == 200) {
					if(object != null && object.code == 1){
						// The event is posted before finish so that listeners can refresh with the
						// new status.
						EventBus.getDefault().post(new RefleshOrderExamEvent());
						ToastUtil.show(O2oShopProductExamDetailActivity.this,"状态修改成功");
						finish();
						
					}
					else{
						ToastUtil.show(O2oShopProductExamDetailActivity.this,"状态修改失败");
					}
				}
				else {
					ToastUtil.show(O2oShopProductExamDetailActivity.this,"请检查网络！");
				}
			}
		});
		protocol.execute(aq, -1L);
	}
	
	private void setData(){
		loadingDialog.show();
		BaseProtocol<ShopingResponse> protocol = ShopRequest.getShopDetail(product.uuid.toString());
		protocol.callback(new AjaxCallback<ShopingResponse>() {
			@Override
			public void callback(String url, ShopingResponse object, AjaxStatus status) {
				// The dialog closes on every reply. With a null body nothing is drawn and shopping
				// stays null, so submit stays inert.
				loadingDialog.cancel();
				if (object != null) {
					// Assumes object.data is present whenever the body is.
					shopping = object.data.shopping;
					showShoppingDetail();
				}
			}
		});
		protocol.execute(aq, -1L);
	}
	
	public void showShoppingDetail(){
		aq.id(R.id.o2o_shop_manger_order_detail_business_name).text(shopping.publisher.nickname);
		aq.id(R.id.o2o_shop_manger_order_detail_shopping_name).text(shopping.goods_name);
		ImageOptions options = BitmapUtil.getLoadImageOptions(R.drawable.home, true);
		String image_first = StringUtil.paserFirstPath(shopping.goods_images);
		String img_url = XyreResApi.getImageUrl(XyreResApi.SPEC_160, false, image_first);
		BitmapUtil.loadImage(aq.id(R.id.o2o_shop_manger_order_detail_shopping_img), img_url, options);
		// A missing category shows as an empty string.
		aq.id(R.id.o2o_shop_manger_exam_detail_shopping_type).text(shopping.shopping_category==null?"":shopping.shopping_category.category_name);
		// Prices are joined as text, so a my_price of 9.9 shows as "¥9.9".
		aq.id(R.id.o2o_shop_manger_exam_detail_shopping_price).text("¥"+shopping.my_price+"");
		aq.id(R.id.o2o_shop_manger_exam_detail_shopping_market_price).text("¥"+shopping.market_price+"");
		aq.id(R.id.o2o_shop_manger_exam_detail_shopping_end_time).text(DateUtil.dateToStr(shopping.end_time, "yyyy-MM-dd HH:mm:ss"));
		// A delivery method outside these two leaves the view's existing text.
		if (shopping.delivery_method==DeliveryMethod.DELIVERY_HOME) {
			aq.id(R.id.o2o_shop_manger_exam_detail_out_delivery_methord).text("送货上门");
		} else if (shopping.delivery_method==DeliveryMethod.PROPERTY_RECEIVE) {
			aq.id(R.id.o2o_shop_manger_exam_detail_out_delivery_methord).text("物业自取");
		}
		// The delivery field shows end_time again, as a date without the time.
		aq.id(R.id.o2o_shop_manger_exam_detail_out_delivery_time).text(DateUtil.dateToStr(shopping.end_time, "yyyy-MM-dd"));
		aq.id(R.id.o2o_shop_manger_exam_detail_shopping_num).text(shopping.inventory+"");
		aq.id(R.id.o2o_shop_manger_exam_detail_shopping_limit_num).text(shopping.limit_count+"");
		if (shopping.payment_type==PaymentType.ONLINE) {
			aq.id(R.id.o2o_shop_manger_exam_detail_shopping_pay_methord).text("在线支付");
		} else if (shopping.payment_type==PaymentType.OFFLINE) {
			aq.id(R.id.o2o_shop_manger_exam_detail_shopping_pay_methord).text("货到付款");
		}
		aq.id(R.id.o2o_shop_manger_exam_detail_shopping_publish_scorp).text(shopping.publish_scope);
		// Bound first in initDisplay and again here. The menu's label changes write to this
		// view.
		shopping_status = aq.id(R.id.o2o_product_confirmation_total_price).getTextView();
		// A status outside these three leaves choose_status as it was, which is null on the first
		// load, so submit waits for a menu pick.
		if (shopping.audit_status ==AuditStatus.WAITING) {
			shopping_status.setText("待审核");
			choose_status  =Shopping.AuditStatus.WAITING;
		}else if (shopping.audit_status ==AuditStatus.PASS) {
			shopping_status.setText("审核通过");
			choose_status  =Shopping.AuditStatus.PASS;
		}else if (shopping.audit_status ==AuditStatus.REJECT) {
			shopping_status.setText("拒绝");
			choose_status  =Shopping.AuditStatus.REJECT;
		}
		
	}
	
}
