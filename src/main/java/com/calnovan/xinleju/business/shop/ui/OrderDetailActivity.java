/*
 * Shows an order's detail and its three-step delivery progress, and for one user type lets the
 * user move the order forward and submit. onCreate reads the Order passed under "order", binds the
 * views, and calls setData(0) to fetch the full order by uuid. showData fills the views, copies
 * the three timestamps into order and draws the progress. Menu picks go through showStatus, which
 * checks them against order.order_status. Submit sends the pick and, on success, updates order in
 * place, redraws the progress and posts RefleshOrderEvent.
 */
package com.calnovan.xinleju.business.shop.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.ImageOptions;
import com.calnovan.framework.protocol.BaseProtocol;
import com.calnovan.framework.util.BitmapUtil;
import com.calnovan.xinleju.GlobalConstants;
import com.calnovan.xinleju.R;
import com.calnovan.xinleju.business.shop.ShopRequest;
import com.calnovan.xinleju.business.shop.entity.Shopping.DeliveryMethod;
import com.calnovan.xinleju.common.bean.o2o.O2oResponse;
import com.calnovan.xinleju.common.bean.o2o.Order;
import com.calnovan.xinleju.common.bean.o2o.Order.OrderStatus;
import com.calnovan.xinleju.common.bean.o2o.OrderDetailResponse;
import com.calnovan.xinleju.common.event.RefleshOrderEvent;
import com.calnovan.xinleju.common.protocol.XyreResApi;
import com.calnovan.xinleju.common.utils.DateUtil;
import com.calnovan.xinleju.common.utils.FontSizeUtils;
import com.calnovan.xinleju.common.utils.HeaderUtils;
import com.calnovan.xinleju.common.utils.StringUtil;
import com.calnovan.xinleju.common.utils.ToastUtil;
import com.calnovan.xinleju.common.widget.MenuItem;
import com.calnovan.xinleju.common.widget.PopupMenu;
import com.calnovan.xinleju.common.widget.PopupMenu.OnItemSelectedListener;

import de.greenrobot.event.EventBus;

import java.util.Date;

public class OrderDetailActivity extends Activity {

	AQuery aq;
	ImageView delivery_order_img;
	TextView delivery_order_tv;
	ImageView delivery_during_img;
	TextView delivery_during_tv;
	ImageView delivery_sign_img;
	TextView delivery_sign_tv;
	TextView delivery_status;
	/**
	 * Order from the intent. Its uuid keys both requests, and its status and times are shared by
	 * the status check and the progress drawing.
	 */
	Order order;
	/**
	 * Status labels in progress order, indexed both by menu item ids and by showDeliveryStatus.
	 */
	String[] items = new String[] { "下单", "配送中", "签收" };
	/**
	 * Null until a pick passes isChangeStatus. It stays set after a successful submit.
	 */
	OrderStatus choose_status;
	View mangerView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.o2o_shop_manger_order_detail);
		aq = new AQuery(this);
		order = (Order) getIntent().getSerializableExtra("order");
		initHeader();
		initDisplay();
		// Type 0 fills every view; type 1 only refreshes the times and redraws the progress.
		setData(0);
	}

	private void initHeader() {
		HeaderUtils header = new HeaderUtils(aq, "订单详情");
		header.setLeftImage(R.drawable.header_back, new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void initDisplay() {
		delivery_order_img = aq.id(R.id.o2o_shop_manger_order_detail_delivery_order_img).getImageView();
		mangerView = aq.id(R.id.o2o_shop_manger_order_detail_manger_lay).getView();
		// The status controls stay visible only when GlobalConstants.idType equals 6; for any
		// other value the layout is gone.
		if (GlobalConstants.idType != 6) {
			mangerView.setVisibility(View.GONE);
		}
		delivery_order_tv = aq.id(R.id.o2o_shop_manger_order_detail_delivery_order_time_tv).getTextView();
		delivery_during_img = aq.id(R.id.o2o_shop_manger_order_detail_delivery_during_img).getImageView();
		delivery_during_tv = aq.id(R.id.o2o_shop_manger_order_detail_delivery_during_time_tv).getTextView();
		delivery_sign_img = aq.id(R.id.o2o_shop_manger_order_detail_delivery_sign_img).getImageView();
		delivery_sign_tv = aq.id(R.id.o2o_shop_manger_order_detail_delivery_sign_time_tv).getTextView();
		delivery_status = aq.id(R.id.o2o_product_confirmation_total_price).getTextView();

		aq.id(R.id.o2o_product_confirmation_total_price_lay).clicked(new OnClickListener() {

			@Override
			public void onClick(View v) {
				PopupMenu menu = new PopupMenu(OrderDetailActivity.this);
				menu.setOnItemSelectedListener(new OnItemSelectedListener() {
					@Override
					public void onItemSelected(MenuItem item) {
						switch (item.getItemId()) {
						case 0:
							showStatus(OrderStatus.ORDERED, items[0]);
							break;
						case 1:
							showStatus(OrderStatus.DELIVERYING, items[1]);
							break;
						case 2:
							showStatus(OrderStatus.SIGNED, items[2]);
							break;

						default:
							break;
						}
					}
				});
				menu.addItems(items);
				// The menu width is the text width of "配送中" at size 30 plus getPx(10).
				menu.setWidth((int) (FontSizeUtils.getTextWidth("配送中", 30) + FontSizeUtils.getPx(10)));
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

	// Only forward transitions (ordered -> delivering -> signed) are allowed
	public boolean isChangeStatus(OrderStatus status) {
		// Checks against order.order_status, updated after each successful change. Picking the current
		// status returns false and shows no message.
		if (order.order_status == OrderStatus.ORDERED) {
			// Skipping a step is allowed; for example, ORDERED can go straight to SIGNED.
			if (status == OrderStatus.DELIVERYING || status == OrderStatus.SIGNED) {
				return true;
			}
		} else if (order.order_status == OrderStatus.DELIVERYING) {
			if (status == OrderStatus.SIGNED) {
				return true;
			} else if (status == OrderStatus.ORDERED) {
				ToastUtil.show(OrderDetailActivity.this, "此订单为配送中，不可更改为下单状态！");
			}
		} else if (order.order_status == OrderStatus.SIGNED) {
			if (status == OrderStatus.DELIVERYING) {
				ToastUtil.show(OrderDetailActivity.this, "此订单为已签收，不可更改为配送状态！");
			} else if (status == OrderStatus.ORDERED) {
				ToastUtil.show(OrderDetailActivity.this, "此订单为已签收，不可更改为下单状态！");
			}
		}
		return false;
	}

	/**
	 * A rejected pick leaves both the label and any earlier valid choose_status as they were.
	 */
	public void showStatus(OrderStatus status, String stautsStr) {
		if (isChangeStatus(status)) {
			delivery_status.setText(stautsStr);
			choose_status = status;
		}
	}

	public void updateOrderStatus() {
		// Without a valid pick, nothing is sent and a prompt to choose a status is shown.
		if (choose_status != null) {
			BaseProtocol<O2oResponse> protocol = ShopRequest.updateOrderStatus(order.uuid, choose_status.toString());
			protocol.callback(new AjaxCallback<O2oResponse>() {
				@Override
				public void callback(String url, O2oResponse object, AjaxStatus status) {
					if (status.getCode() == 200) {
						// Code 1 marks success; any other code shows the failure toast.
						if (object.code == 1) {
							// After success the progress is redrawn from the picked status
							// locally, with no reload from the server; the step reached now
							// shows the time of the change.
							order.order_status = choose_status;
							// Only SIGNED or DELIVERYING can get here after the forward-only
							// check, so the else branch stamps delivery_time.
							if (choose_status == OrderStatus.SIGNED) {
								order.signed_time = new Date();
							} else {
								order.delivery_time = new Date();
							}
							showDeliveryStatus(choose_status);
							EventBus.getDefault().post(new RefleshOrderEvent());
							ToastUtil.show(OrderDetailActivity.this, "修改订单状态成功");
						} else {
							ToastUtil.show(OrderDetailActivity.this, "修改订单状态失败");
						}
					} else {
						ToastUtil.show(OrderDetailActivity.this, "请检查网络！");
					}
				}
			});
			protocol.execute(aq, -1L);
		} else {
			ToastUtil.show(this, "请选择订单状态!");
		}
	}

	/**
	 * type selects how much of the response is applied; the response itself is the same in both
	 * cases.
	 */
	public void setData(final int type) {
		BaseProtocol<OrderDetailResponse> protocol = ShopRequest.checkOrderDetail(order.uuid);
		protocol.callback(new AjaxCallback<OrderDetailResponse>() {
			@Override
			public void callback(String url, OrderDetailResponse object, AjaxStatus status) {
				// A null response leaves the screen as it was, with no message.
				if (object != null) {
					if (type == 1) {
						// Both paths check data and order for null before use.
						if (object.data != null && object.data.order != null) {
							copyTimes(object.data.order);
							showDeliveryStatus(object.data.order.order_status);
						}
					} else if (object.data != null && object.data.order != null)
						showData(object.data.order);
				}
			}
		});
		protocol.execute(aq, -1L);
	}

	protected void showData(Order o) {
		// The buyer's profile is used only when its address exists and does not contain "null".
		// For example, an address of "null null" falls back to the order's own buyer_name and
		// buyer_address.
		if (o.buyer != null && null != o.buyer.address && !o.buyer.address.contains("null")) {
			aq.id(R.id.o2o_shop_order_detail_consignee_name_tv).text(o.buyer.nickname);
			aq.id(R.id.o2o_shop_order_detail_adress_tv).text(o.buyer.address);
		} else {
			aq.id(R.id.o2o_shop_order_detail_consignee_name_tv).text(o.buyer_name);
			aq.id(R.id.o2o_shop_order_detail_adress_tv).text(o.buyer_address);
		}
		aq.id(R.id.o2o_shop_order_detail_consignee_tel_tv).text(o.order_num);
		if (o.shopping != null && o.shopping.publisher != null)
			aq.id(R.id.o2o_shop_manger_order_detail_business_name).text(o.shopping.publisher.nickname);
		if (o.shopping != null) {
			aq.id(R.id.o2o_shop_manger_order_detail_shopping_name).text(o.shopping.goods_name);
			aq.id(R.id.o2o_shop_manger_order_detail_shopping_price).text(o.shopping.my_price + "");
			if (o.shopping.delivery_method == DeliveryMethod.DELIVERY_HOME) {
				aq.id(R.id.o2o_shop_manger_order_detail_delivery_methord).text("送货上门");
			} else if (o.shopping.delivery_method == DeliveryMethod.PROPERTY_RECEIVE) {
				aq.id(R.id.o2o_shop_manger_order_detail_delivery_methord).text("物业自取");
			}
			// The image loads only when goods_images is set; the first path is requested at
			// SPEC_80.
			if (o.shopping.goods_images != null) {
				String img_url = StringUtil.paserFirstPath(o.shopping.goods_images);
				String icon_url = XyreResApi.getImageUrl(XyreResApi.SPEC_80, false, img_url);
				ImageOptions options = BitmapUtil.getLoadImageOptions(R.drawable.shopping_img, true);
				BitmapUtil.loadImage(aq.id(R.id.o2o_shop_manger_order_detail_shopping_img), icon_url, options);
			}
			// A missing delivery_time shows as an empty string.
			aq.id(R.id.o2o_shop_manger_order_detail_delivery_time)
					.text(o.shopping.delivery_time == null ? "" : DateUtil.dateToStr_MM_dd(o.shopping.delivery_time));
		}
		aq.id(R.id.o2o_shop_manger_order_detail_shopping_num).text(o.quantity + "");
		// The times are copied first, because showDeliveryStatus reads them from order, not from
		// o.
		copyTimes(o);
		showDeliveryStatus(o.order_status);
	}

	/**
	 * Copies only the three timestamps. order_status is not copied, so isChangeStatus keeps
	 * checking the status from the intent until a submit succeeds.
	 */
	private void copyTimes(Order o) {
		order.ordering_time = o.ordering_time;
		order.delivery_time = o.delivery_time;
		order.signed_time = o.signed_time;
	}

	/**
	 * Each status sets all three steps, so a redraw fully replaces the previous one. Reached steps
	 * show progress_finish and later ones show "未知". A null status leaves the views unchanged. All
	 * times are read from order, whose times are refreshed from each loaded Order.
	 */
	private void showDeliveryStatus(OrderStatus status) {
		if (status != null) {
			if (status == OrderStatus.ORDERED) {
				delivery_order_img.setImageResource(R.drawable.progress_finish);
				delivery_order_tv.setText(DateUtil.dateTo_mm_dd_hh_mm(order.ordering_time));
				delivery_during_img.setImageResource(R.drawable.progress_no);
				delivery_during_tv.setText("未知");
				delivery_sign_img.setImageResource(R.drawable.progress_no);
				delivery_sign_tv.setText("未知");
				// Each branch also resets the status label to the drawn status, so any pending
				// menu pick's label is replaced while choose_status keeps that pick.
				delivery_status.setText(items[0]);
			} else if (status == OrderStatus.DELIVERYING) {
				delivery_order_img.setImageResource(R.drawable.progress_finish);
				delivery_order_tv.setText(DateUtil.dateTo_mm_dd_hh_mm(order.ordering_time));
				delivery_during_img.setImageResource(R.drawable.progress_finish);
				delivery_during_tv.setText(DateUtil.dateTo_mm_dd_hh_mm(order.delivery_time));
				delivery_sign_img.setImageResource(R.drawable.progress_no);
				delivery_sign_tv.setText("未知");
				delivery_status.setText(items[1]);
			} else if (status == OrderStatus.SIGNED) {
				delivery_order_img.setImageResource(R.drawable.progress_finish);
				delivery_order_tv.setText(DateUtil.dateTo_mm_dd_hh_mm(order.ordering_time));
				delivery_during_img.setImageResource(R.drawable.progress_finish);
				delivery_during_tv.setText(DateUtil.dateTo_mm_dd_hh_mm(order.delivery_time));
				delivery_sign_img.setImageResource(R.drawable.progress_finish);
				delivery_sign_tv.setText(DateUtil.dateTo_mm_dd_hh_mm(order.signed_time));
				delivery_status.setText(items[2]);
			}
		}
	}
}
