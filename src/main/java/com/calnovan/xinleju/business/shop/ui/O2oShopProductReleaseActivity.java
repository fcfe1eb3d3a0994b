/*
 * Runs a form for publishing a shop product: category, prices, stock and purchase limit,
 * description, delivery and payment method, dates, publish range and up to nine photos. The
 * category list comes from a cached global list or is fetched once, and picking "海外购" swaps the
 * single market-price field for two separate price fields. Tapping the header's right button
 * validates the form in a fixed order and builds a ShoppingCreate. The photos are then uploaded
 * one at a time. Once every upload has returned a file id, a Handler joins the ids into the
 * request and sends it, and the screen closes on success.
 */
package com.calnovan.xinleju.business.shop.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.calnovan.framework.protocol.BaseProtocol;
import com.calnovan.framework.util.BitmapUtil;
import com.calnovan.framework.util.CommonUtil;
import com.calnovan.xinleju.GlobalConstants;
import com.calnovan.xinleju.R;
import com.calnovan.xinleju.business.account.entity.CommunityInfo;
import com.calnovan.xinleju.business.account.mine.entity.PostImageResponse;
import com.calnovan.xinleju.business.neighbor.ui.O2oNeighborsCoterieActiveReleaseRange;
import com.calnovan.xinleju.business.shop.ShopRequest;
import com.calnovan.xinleju.business.shop.entity.Shopping;
import com.calnovan.xinleju.business.shop.entity.ShoppingCategory;
import com.calnovan.xinleju.business.shop.entity.ShoppingCategoryResponse;
import com.calnovan.xinleju.business.shop.entity.ShoppingCreate;
import com.calnovan.xinleju.business.shop.ui.adapter.ProductImgAdapter;
import com.calnovan.xinleju.common.bean.o2o.O2oResponse;
import com.calnovan.xinleju.common.bean.o2o.PublishRange;
import com.calnovan.xinleju.common.event.PickPicRetEvent;
import com.calnovan.xinleju.common.protocol.XyreResApi;
import com.calnovan.xinleju.common.utils.DateUtil;
import com.calnovan.xinleju.common.utils.HeaderUtils;
import com.calnovan.xinleju.common.utils.ToastUtil;
import com.calnovan.xinleju.common.view.CommonAdapterCallback;
import com.calnovan.xinleju.common.view.CommonListAdapter;
import com.calnovan.xinleju.common.view.CommonPickPicDialog;
import com.calnovan.xinleju.common.view.o2o.MyGridView;
import com.calnovan.xinleju.common.view.o2o.NoScrollListView;
import com.calnovan.xinleju.common.widget.CommentDateTimePickerDialog;
import com.calnovan.xinleju.common.widget.WeiXinLoadingDialog;
import com.calnovan.xinleju.framework.ui.dialog.ImagePickerDialog;
import com.calnovan.xinleju.framework.util.DebugLog;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map.Entry;
import java.util.Set;

public class O2oShopProductReleaseActivity extends FragmentActivity {
	
	private static final String TAG = O2oShopProductReleaseActivity.class.getSimpleName();
	AQuery aq;
	EditText goods_name,goods_price,china_price,hongkong_price,goods_desc,goods_num,limit_num,mark_price;
	TextView tv_shopping_type,tv_delivery_time,tv_end_time,tv_delivery_type,publish_scope_tv;
	MyGridView myGridView;
	View market_price_lay,china_price_lay,hongkong_price_lay;
	ImageView delivery_home_img,delivery_self_img;
	CommonListAdapter adapter;
	NoScrollListView typeListView;
	ShoppingCategory shoppingCategory;
	/**
	 * Each flag mirrors whether its drop-down panel is currently visible, so the next tap on the
	 * row header knows whether to hide or show it.
	 */
	boolean shopping_choose_show = false;
	boolean delivery_choose_show = false;
	/**
	 * Stays null until one of the two delivery rows is tapped; publishing is refused while it is
	 * null.
	 */
	Shopping.DeliveryMethod deliverMethod;
	Date delivery_time;
	Date end_time;
	ShoppingCreate create;
	/**
	 * imgLst holds local paths of picked photos still to be uploaded and is emptied as uploads
	 * succeed; fidLst collects the returned file ids in upload order. Both are rebuilt only when
	 * the photo grid changes.
	 */
	private List<String> imgLst, fidLst;
	/**
	 * Mixes Integer drawable placeholders with String file paths; the type of each entry decides
	 * whether tapping it adds or deletes a photo.
	 */
	private ArrayList<Object> gridList;
	private CommonPickPicDialog mPickPicDialog;
	private Handler mHandler;
	ProductImgAdapter mGridAdapter;
	WeiXinLoadingDialog loadingDialog;
    
    View delivery_type_choose, pay_type_choose;
    TextView pay_type_tv;
    ImageView pay_online_img, pay_offline_img;
    boolean pay_choose_show = false;
    
    /**
     * Defaults to online payment, so the payment check in publishShopping passes even if the
     * payment panel is never opened.
     */
    Shopping.PaymentType payType = Shopping.PaymentType.ONLINE;
    
    String choose_scope = "";
    /**
     * Empty until a range is returned from the range picker; publishShopping refuses to submit
     * while it is empty.
     */
    String choose_scope_id = "";
    
    /**
     * Passed to the range picker so it can show the current choice, then replaced by the object it
     * returns.
     */
    PublishRange publishRange =new PublishRange();
    
    View out_delivery_lay,rootView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(android.R.style.Theme_Holo_Light);
		setContentView(R.layout.o2o_shop_product_release);
		
		aq = new AQuery(this);
		
		// Registration lets onEventMainThread receive the photo paths posted by the image picker;
		// it must be paired with the unregister in onDestroy so a finished activity stops
		// receiving events.
		EventBus.getDefault().register(this);
		
		rootView = findViewById(R.id.o2o_shop_product_release_lay);
		
		initHeader();
		initView();
		setListener();
		setdata();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		EventBus.getDefault().unregister(this);
	}

	private void initHeader(){
		HeaderUtils header = new HeaderUtils(aq, "商品发布");
		header.setLeftImage(R.drawable.header_back, 
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						O2oShopProductReleaseActivity.this.finish();
					}
				})
				.setRightText("发布", new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Starts validation; nothing is sent unless every check in publishShopping
						// passes.
						publishShopping();
					}
				});
	}
	
	private void initView(){
		loadingDialog = new WeiXinLoadingDialog(O2oShopProductReleaseActivity.this);
		goods_name = aq.id(R.id.o2o_shop_product_release_shopping_goods_name).getEditText();
		goods_price = aq.id(R.id.o2o_shop_product_release_shopping_price).getEditText();
		mark_price = aq.id(R.id.o2o_shop_product_release_shopping_market_price).getEditText();
		china_price = aq.id(R.id.o2o_shop_product_release_shopping_china_price).getEditText();
		hongkong_price = aq.id(R.id.o2o_shop_product_release_shopping_hongkong_price).getEditText();
		limit_num  = aq.id(R.id.o2o_shop_product_release_shopping_limit_num_tv).getEditText();
		goods_num  = aq.id(R.id.o2o_shop_product_release_shopping_num_tv).getEditText();
		publish_scope_tv = aq.id(R.id.o2o_shop_product_release_shopping_delivery_scope_tv).getTextView();
		
		goods_desc = aq.id(R.id.o2o_shop_product_release_desc).getEditText();
		tv_delivery_time = aq.id(R.id.o2o_shop_product_release_shopping_delivery_time_tv).getTextView();
		tv_end_time = aq.id(R.id.o2o_shop_product_release_shopping_end_time_tv).getTextView();
		tv_delivery_type = aq.id(R.id.o2o_shop_product_release_shopping_get_delivery_methord_tv).getTextView();
		delivery_home_img =  aq.id(R.id.o2o_shop_product_release_shopping_get_delivery_methord_choose_home_img).getImageView();
		delivery_self_img = aq.id(R.id.o2o_shop_product_release_shopping_get_delivery_methord_choose_oneself_img).getImageView();
		tv_shopping_type = aq.id(R.id.o2o_shop_product_release_shopping_type_show_tv).getTextView();
		
		
		market_price_lay = aq.id(R.id.o2o_shop_product_release_shopping_market_price_lay).getView();
		china_price_lay = aq.id(R.id.o2o_shop_product_release_shopping_china_price_lay).getView();
		hongkong_price_lay = aq.id(R.id.o2o_shop_product_release_shopping_hongkong_price_lay).getView();
		
		myGridView = (MyGridView)findViewById(R.id.o2o_shop_product_release_img_gridview);

		delivery_type_choose = aq.id(R.id.o2o_shop_product_release_shopping_get_delivery_methord_choose_lay).getView();
	
		pay_type_choose = aq.id(R.id.o2o_regit_owner_approve_owner_list_layout).getView();
		pay_type_tv = aq.id(R.id.o2o_shop_product_release_shopping_pay_methord_tv).getTextView();
    	pay_online_img = aq.id(R.id.o2o_regit_owner_approve_owner_houseowner_img).getImageView();
    	pay_offline_img = aq.id(R.id.o2o_regit_owner_approve_owner_houseowner_family_img).getImageView();
		
		typeListView = (NoScrollListView)aq.id(R.id.o2o_shop_product_release_shopping_type_choose_lay).getView();
		// getId returns null, so rows are identified only through drawItemView, which renders each
		// category name and its check mark.
		adapter = new CommonListAdapter<ShoppingCategory>(O2oShopProductReleaseActivity.this, typeListView, R.layout.o2o_shop_product_release_type_item, new CommonAdapterCallback<ShoppingCategory>(){

			@Override
			public String getId(ShoppingCategory itemInfo) {
				return null;
			}

			@Override
			public void drawItemView(AQuery aq, final ShoppingCategory itemInfo,
					final int position, View convertView, ViewGroup parent) {
				aq.id(R.id.o2o_shop_product_release_shopping_type_name).text(itemInfo.category_name);
			
				final ImageView choose_img = aq.id(R.id.o2o_shop_product_release_shopping_type_img).getImageView();
				// The check mark is recomputed on every redraw by comparing category names, so
				// after notifyDataSetChanged only the row matching the current selection keeps it
				// visible.
				if(shoppingCategory != null)
				{
					if(itemInfo.category_name.equals(shoppingCategory.category_name))
					{
						choose_img.setVisibility(View.VISIBLE);
					}
					else
					{
						choose_img.setVisibility(View.GONE);
					}
				}
				else
				{
					choose_img.setVisibility(View.GONE);
				}
				
				convertView.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						choose_img.setVisibility(View.VISIBLE);
						// Redrawing makes the mark leave the previously chosen row; the mark set
						// just above only gives immediate feedback on the tapped row.
						adapter.notifyDataSetChanged();
						shoppingCategory = itemInfo;
						shopping_choose_show = false;
						typeListView.setVisibility(View.GONE);
						tv_shopping_type.setText(itemInfo.category_name);

						// Only the "海外购" category uses the two separate price fields; every other
						// category uses the single market-price field, and publishShopping reads
						// prices the same way.
						if("海外购".equals(itemInfo.category_name)){
							market_price_lay.setVisibility(View.GONE);
							hongkong_price_lay.setVisibility(View.VISIBLE);
							china_price_lay.setVisibility(View.VISIBLE);
						}else{
							market_price_lay.setVisibility(View.VISIBLE);
							hongkong_price_lay.setVisibility(View.GONE);
							china_price_lay.setVisibility(View.GONE);
						}
					}
				});
				
				
			}});
		
		typeListView.setAdapter(adapter);
		// Uses the category list cached in GlobalConstants when present, so the network request is
		// made only when nothing is cached.
		if(GlobalConstants.shopping_category_list!=null){
			adapter.addItems(GlobalConstants.shopping_category_list);
			adapter.notifyDataSetChanged();
		}else{
			getCategory();
		}
		// 所有图片上传完成后，拼接文件id并提交商品
		mHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				// Joins the collected ids with "|": for ids ["a","b","c"] the result is "a|b|c",
				// and with no photos it stays empty.
				String fidStr = "";
				if (fidLst != null && fidLst.size() > 0) {
					for(int i=0;i<fidLst.size();i++){
						if(i!=0)
							fidStr = fidStr+"|";
						fidStr = fidStr+fidLst.get(i);
					}
				}
				// create was built by publishShopping before uploading started, so it is non-null
				// by the time the upload chain posts this message.
				create.goods_images = fidStr;
				createProduct(create);
			}
		};
		
	}

	/**
	 * Fetches the category list. On HTTP 200 with a body code of 1 and non-null data, it stores
	 * the data globally and fills the adapter; any other HTTP status shows a network error toast.
	 */
	public void getCategory(){
			BaseProtocol<ShoppingCategoryResponse> request = ShopRequest.getShoppingCategories();
			request.callback(new AjaxCallback<ShoppingCategoryResponse>() {

				@Override
				public void callback(String url, ShoppingCategoryResponse shoppingCategorys,
						AjaxStatus status) {
					int code = status.getCode();
					if (code == 200) {
						if(shoppingCategorys != null && shoppingCategorys.code == 1){
							if(shoppingCategorys.data != null){
								// The cache is filled here so later visits to this screen skip the
								// request.
								GlobalConstants.saveShoppingCategory(shoppingCategorys.data);
									GlobalConstants.shopping_category_list = shoppingCategorys.data.category_list;
									adapter.addItems(shoppingCategorys.data.category_list);
									adapter.notifyDataSetChanged();
							}
						}
						
					} else {
						ToastUtil.show(O2oShopProductReleaseActivity.this, "网络连接失败！");
					}
				}
			});
			request.execute(aq, -1L);
	}
	
	private void setListener(){
		
		// Each of the three row headers toggles its own panel and flag; choosing an option inside
		// a panel also hides it and resets the flag.
		aq.id(R.id.o2o_shop_product_release_shopping_type_lay).clicked(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(shopping_choose_show){
					typeListView.setVisibility(View.GONE);
					shopping_choose_show = false;
				}else{
					typeListView.setVisibility(View.VISIBLE);
					shopping_choose_show = true;
				}
			}
		});
		
		aq.id(R.id.o2o_shop_product_release_shopping_get_delivery_methord_lay).clicked(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(delivery_choose_show){
					delivery_type_choose.setVisibility(View.GONE);
					delivery_choose_show = false;
				}else{
					delivery_type_choose.setVisibility(View.VISIBLE);
					delivery_choose_show = true;
				}
					
			}
		});
		
		aq.id(R.id.o2o_shop_product_release_shopping_pay_methord_lay).clicked(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(pay_choose_show){
					pay_type_choose.setVisibility(View.GONE);
					pay_choose_show = false;
				}else{
					pay_type_choose.setVisibility(View.VISIBLE);
					pay_choose_show = true;
				}
					
			}
		});
		
		aq.id(R.id.o2o_regit_owner_approve_owner_houseowner).clicked(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				payType = Shopping.PaymentType.ONLINE;
				pay_type_tv.setText("在线支付");
				pay_type_choose.setVisibility(View.GONE);
				pay_choose_show = false;
				pay_online_img.setVisibility(View.VISIBLE);
				pay_offline_img.setVisibility(View.GONE);
			}
		});
		
		aq.id(R.id.o2o_regit_owner_approve_owner_houseowner_family).clicked(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				payType = Shopping.PaymentType.OFFLINE;
				pay_type_tv.setText("货到付款");
				pay_type_choose.setVisibility(View.GONE);
				pay_choose_show = false;
				pay_online_img.setVisibility(View.GONE);
				pay_offline_img.setVisibility(View.VISIBLE);
			}
		});
		
		
		// The two delivery rows set the enum, show the text label, move the check mark and close
		// the panel. The enum's toString() is what gets submitted.
		aq.id(R.id.o2o_shop_product_release_shopping_get_delivery_methord_choose_home_lay).clicked(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				deliverMethod = Shopping.DeliveryMethod.DELIVERY_HOME;
				tv_delivery_type.setText("送货上门");
				delivery_type_choose.setVisibility(View.GONE);
				delivery_choose_show = false;
				delivery_home_img.setVisibility(View.VISIBLE);
				delivery_self_img.setVisibility(View.GONE);
			}
		});
		
		aq.id(R.id.o2o_shop_product_release_shopping_get_delivery_methord_choose_oneself_lay).clicked(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				deliverMethod = Shopping.DeliveryMethod.PROPERTY_RECEIVE;
				tv_delivery_type.setText("物业自取");
				delivery_type_choose.setVisibility(View.GONE);
				delivery_choose_show = false;
				delivery_home_img.setVisibility(View.GONE);
				delivery_self_img.setVisibility(View.VISIBLE);
			}
		});
		
		
		aq.id(R.id.o2o_shop_product_release_shopping_delivery_time_lay).clicked(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Date date = new Date();
				// Delivery time is shown as a date only; the extra argument 1 is passed to the
				// picker as given.
				final CommentDateTimePickerDialog dialog = new CommentDateTimePickerDialog(O2oShopProductReleaseActivity.this,
						date,1) {
					@Override
					public void OnDateTimeSet(Date dateMi) {
						delivery_time = dateMi;
						tv_delivery_time.setText(DateUtil.dateToStr(dateMi, "yyyy-MM-dd"));
					}
				};
				dialog.show();
			}
		});
		
		aq.id(R.id.o2o_shop_product_release_shopping_end_time_lay).clicked(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Date date = new Date();
				// The end time keeps hours, minutes and seconds, unlike the delivery date.
				final CommentDateTimePickerDialog dialog = new CommentDateTimePickerDialog(O2oShopProductReleaseActivity.this,
						date) {
					@Override
					public void OnDateTimeSet(Date dateMi) {
						end_time = dateMi;
						tv_end_time.setText(DateUtil.dateToStr(dateMi, "yyyy-MM-dd HH:mm:ss"));
					}
				};
				dialog.show();
			}
		});

		
		aq.id(R.id.o2o_shop_product_release_shopping_delivery_scope_lay).clicked(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The result comes back in onActivityResult under request code 4.
				Intent intent = new Intent(O2oShopProductReleaseActivity.this,O2oNeighborsCoterieActiveReleaseRange.class);
				intent.putExtra("range", publishRange);
				startActivityForResult(intent, 4);
			}
		});
	}
	
	
	/**
	 * Creates the empty path and id lists, then builds the initial grid of placeholder plus add
	 * button through getGridList(-1, null).
	 */
	private void setdata(){
		imgLst = new ArrayList<String>();
		fidLst = new ArrayList<String>();

		BitmapUtil.getLoadImageOptions(R.drawable.add_photo, true);
		mGridAdapter = new ProductImgAdapter(this);
		getGridList(-1, null);
		myGridView.setAdapter(mGridAdapter);
		

		myGridView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, final int position, long l) {
				// A String entry is an already-picked photo, so tapping it removes that photo; a
				// placeholder entry opens the picker for that slot instead.
				if (mGridAdapter.getItem(position) instanceof String) {
					deleteGridList(position);
				} else {
					ImagePickerDialog dialog = new ImagePickerDialog(O2oShopProductReleaseActivity.this, rootView, new ImagePickerDialog.Callback() {
						@Override
						public void onResult(File file) {
							if(file.exists()){
								String path = file.getAbsolutePath();
								// The result goes through EventBus with the tapped position, so
								// the grid update happens in onEventMainThread on the main thread.
								EventBus.getDefault().post(new PickPicRetEvent(path, position));
								DebugLog.d("infe", "file = " + file);
							}
						}
						@Override
						public void onMultiResult(File[] files) {

						}
						@Override
						public void onCancel() {
							DebugLog.d("infe", "onCancel()");
						}
					});
					// Asks the picker to keep output within 1024 KB and 720 pixels wide.
					dialog.maxKB(1024);
					dialog.maxWidth(720);
					dialog.show(Gravity.BOTTOM, 0, 0, 0L);
				}
			}
		});
	}
	
	
	/**
	 * Checks, in order: category, name, description, delivery method, payment type, end time,
	 * delivery time, purchase limit, stock, limit not above stock, and publish range. The first
	 * failing check shows a toast and stops. Empty price fields count as 0.
	 */
	private void publishShopping(){
		
		if(shoppingCategory==null){
			ToastUtil.show(O2oShopProductReleaseActivity.this, "请选择商品分类！");
		}else{
			String goodsName = goods_name.getText().toString();
			if(TextUtils.isEmpty(goodsName)){
				ToastUtil.show(O2oShopProductReleaseActivity.this, "请填写商品名称！");
			}else{
				
				
				float marketPrice = 0f;
				float hkPrice = 0f;
				// For "海外购", the mainland price field goes into marketPrice and the Hong Kong
				// field into hkPrice; otherwise hkPrice stays 0.
				if("海外购".equals(shoppingCategory.category_name)){
					marketPrice = Float.valueOf(TextUtils.isEmpty(china_price.getText().toString()) ? "0" : china_price.getText().toString());
					hkPrice = Float.valueOf(TextUtils.isEmpty(hongkong_price.getText().toString()) ? "0" :hongkong_price.getText().toString());
				}else{
					String str = mark_price.getText().toString();
					if(TextUtils.isEmpty(str))
						str = "0";
					marketPrice = Float.valueOf(str);
				}
                
				String priceStr = goods_price.getText().toString();
				if(TextUtils.isEmpty(priceStr))
					priceStr = "0";
				float price = Float.valueOf(priceStr);
					
				String goodsDesc = goods_desc.getText().toString();
				
				if(TextUtils.isEmpty(goodsDesc)){
					ToastUtil.show(O2oShopProductReleaseActivity.this, "请填写商品描述！");
				}else if(deliverMethod==null){
					ToastUtil.show(O2oShopProductReleaseActivity.this, "请选择快递形式！");
				}else if(payType==null){
					ToastUtil.show(O2oShopProductReleaseActivity.this, "请选择付款方式！");
				}else if(end_time == null){
					ToastUtil.show(O2oShopProductReleaseActivity.this, "请选择截止时间！");
				}else if(delivery_time==null){
					ToastUtil.show(O2oShopProductReleaseActivity.this, "请选择发货时间！");
				}else{
					// An empty field becomes "0", which then fails the at-least-1 check.
					int limitNum = Integer.valueOf(TextUtils.isEmpty(limit_num.getText().toString())? "0"  : limit_num.getText().toString());
					if(limitNum<1){
						ToastUtil.show(O2oShopProductReleaseActivity.this, "限购数必须大于等于1！");
					}else{
						int goodsNum = Integer.valueOf(TextUtils.isEmpty(goods_num.getText().toString())? "0"  : goods_num.getText().toString());
						if(goodsNum<1){
							ToastUtil.show(O2oShopProductReleaseActivity.this, "商品数必须大于等于1！");
						}else if(limitNum>goodsNum){
							ToastUtil.show(O2oShopProductReleaseActivity.this, "限购数不能大于商品数！");
						}else if(TextUtils.isEmpty(choose_scope_id)){
							ToastUtil.show(O2oShopProductReleaseActivity.this, "请选择发布范围！");
						}else{
							// The image argument is null here; goods_images is filled in by the
							// Handler after the uploads finish. delivery_time is passed in two
							// argument positions.
							create = new ShoppingCreate(shoppingCategory, marketPrice, hkPrice, price, end_time, goodsName, goodsDesc, null, 
									deliverMethod.toString(), delivery_time, delivery_time, limitNum, goodsNum,payType.toString(),choose_scope_id);
							// Shows the loading dialog and starts the sequential upload; the
							// dialog is closed either by an upload failure or by createProduct's
							// callback.
							postImage();
						}
					}

				}
			}
			
			
		}
	}
	
	/**
	 * Sends the finished product. A body code of 1 closes the screen; any other code, or a non-200
	 * status, leaves the form filled so the user can publish again.
	 */
	public void createProduct(ShoppingCreate create) {
		BaseProtocol<O2oResponse> request = ShopRequest.createShop(create);
		request.callback(new AjaxCallback<O2oResponse>() {

			@Override
			public void callback(String url, O2oResponse response, AjaxStatus status) {

				// Cancelled before checking the outcome so the dialog closes on every path.
				loadingDialog.cancel();
				int code = status.getCode();
				if (code == 200) {
					if(response.code==1){
						ToastUtil.show(O2oShopProductReleaseActivity.this, "发布商品成功");
						O2oShopProductReleaseActivity.this.finish();
					}else{
						ToastUtil.show(O2oShopProductReleaseActivity.this, "发布商品失败，请重新发布！");
					}
				} else {
					ToastUtil.show(O2oShopProductReleaseActivity.this, "请检查网络！");
				}
			}
		});
		request.execute(aq, -1L);
	}
	
	/**
	 * Joins every String path in gridList with "|", skipping placeholders; for paths p1 and p2 it
	 * returns "p1|p2".
	 */
	public String createImgs() {
		StringBuilder paramBuilder = new StringBuilder();
		if (gridList != null && gridList.size() > 0) {
			for (int i = 0; i < gridList.size(); i++) {
				Object itemInfo = gridList.get(i);
				if (itemInfo instanceof String) {
					if (paramBuilder.length() == 0) paramBuilder.append((String) itemInfo);
					else paramBuilder.append("|" + (String) itemInfo);
				}
			}
		}


		return paramBuilder.toString();
	}

	/**
	 * A negative position rebuilds the grid as [photo placeholder, add button]. Any other position
	 * writes the path into that slot and may append a new add button. Afterwards it rebuilds
	 * imgLst from the String entries, clears fidLst and returns the grid size.
	 */
	private int getGridList(int position, String path) {
		if (position < 0) {//初始化占位图
			gridList = new ArrayList<Object>();
			gridList.add(R.drawable.photo);
			gridList.add(R.drawable.add_photo);
			System.out.println(111);
		} else if(gridList.get(0) instanceof Integer){//从无到1张
			gridList.set(0, path);
			System.out.println(222);
		}else if(position+1 == gridList.size()){//从一张到后面
			gridList.set(position, path);
			if(gridList.size()==9&&gridList.get(8) instanceof String)
				;
			else{
				gridList.add(R.drawable.add_photo);
			}
			System.out.println(333);
		}else
		{
			gridList.set(position, path);
			System.out.println(444);
		}
		
		
		// Clearing fidLst here means ids from an earlier partial upload are discarded whenever the
		// photo set changes.
		imgLst.clear();
		fidLst.clear();
		for (int i =0;i<gridList.size();i++){
			Object item = gridList.get(i);
			if(item instanceof String)
				imgLst.add(gridList.get(i)+"");
			System.out.println("图片数据是："+gridList.get(i));
		}
		
		mGridAdapter.setItems(gridList);
		mGridAdapter.notifyDataSetChanged();

		return gridList.size();
	}
	
	/**
	 * Removes the photo at position, keeping a tappable add slot. A lone photo [p0, add] reverts
	 * to [photo, add]. A full grid of nine paths loses one entry and regains an add button,
	 * staying at nine. Otherwise the entry is simply removed, so [p0, p1, add] minus 0 gives [p1,
	 * add].
	 */
	private int deleteGridList(int position) {
		if(position == 0&&gridList.size()==2){
			gridList.set(0, R.drawable.photo);
		}else if(gridList.size()==9&&gridList.get(8) instanceof String){
			gridList.remove(position);
			gridList.add(R.drawable.add_photo);
		}
		else{
			gridList.remove(position);
		}


		imgLst.clear();
		for (int i =0;i<gridList.size();i++){
			Object item = gridList.get(i);
			if(item instanceof String)
				imgLst.add(gridList.get(i)+"");
		}

		mGridAdapter.setItems(gridList);
		mGridAdapter.notifyDataSetChanged();
		// Uploaded ids no longer match the remaining photos, so they are dropped and every photo
		// is uploaded again on the next publish.
		fidLst.clear();
		return gridList.size();
	}
	
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode != Activity.RESULT_OK)
			return;
		try {
			if (requestCode == 4) {
				 publishRange =(PublishRange) data.getSerializableExtra("range");
				// Type 1 submits the single community id as text.
				if(publishRange.type==1){
					choose_scope_id = publishRange.community.id+"";
					publish_scope_tv.setText("本小区");
				}else if(publishRange.type ==2){
					// Type 2 prefixes the city id, so city id 12 becomes "city_12".
					choose_scope_id = "city_"+publishRange.city.id;
					publish_scope_tv.setText("本城市");
				}
				else if(publishRange.type ==3){
					// Type 3 joins names with "," for display and ids with "|" for submission, in
					// map iteration order: communities 5 and 9 give "5|9". Any other type leaves
					// the previous choice unchanged.
					Set<Entry<String,CommunityInfo>> set = publishRange.communitys.entrySet();
					Iterator<Entry<String,CommunityInfo>> it = set.iterator();
					StringBuilder scope = new StringBuilder();
					StringBuilder scope_id = new StringBuilder();
					while(it.hasNext()){
						Entry<String,CommunityInfo> entry = it.next();
						CommunityInfo communityInfo =entry.getValue();
						if(scope.length()==0){
							scope.append(communityInfo.name);
							scope_id.append(communityInfo.id);
						}else{
							scope.append(","+communityInfo.name);
							scope_id.append("|"+communityInfo.id);
						}
					}
					choose_scope_id = scope_id.toString();
					publish_scope_tv.setText(scope.toString());
				}
			}
			
			super.onActivityResult(requestCode, resultCode, data);
		} catch (Exception e) {
			DebugLog.e(TAG, "", e);
		}
	}
	
	
	/**
	 * Uploads imgLst.get(0). On success it stores the returned id, drops that path and recurses
	 * until the list is empty, then signals the Handler. With three photos this makes three
	 * chained requests, and the product request is sent after the third. With no photos it signals
	 * the Handler at once.
	 */
	private void postImage()
	{
		loadingDialog.show();
		if (imgLst != null && imgLst.size() > 0) {
			BaseProtocol protocol = XyreResApi.postImage(imgLst.get(0));
			protocol.callback(new AjaxCallback<PostImageResponse>() {

				@Override
				public void callback(String url, PostImageResponse object, AjaxStatus status) {
					// A null response or null id counts as failure: the chain stops and the
					// loading dialog closes. The remaining paths stay in imgLst and the ids
					// collected so far stay in fidLst.
					if(object!=null&&object.fid!=null){
						fidLst.add(object.fid);
						imgLst.remove(0);
						if (imgLst.size() == 0) {
                            if(mHandler!=null)
							     mHandler.sendEmptyMessage(100);
						} else {
							postImage();
						}
					} else {
						loadingDialog.cancel();
						CommonUtil.toast(Toast.LENGTH_SHORT, "上传图片失败！");
					}
				}
			}).execute(aq);
		} else {
			mHandler.sendEmptyMessage(100);
		}
	}
	

	/**
	 * Called by EventBus on the main thread for each PickPicRetEvent, placing the picked path at
	 * the slot that was tapped.
	 */
	public void onEventMainThread(PickPicRetEvent event){
		getGridList(event.position, event.path);
	}

}
