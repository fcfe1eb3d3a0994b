/*
 * Shows the user's shopping orders in a list screen with a title bar titled "我的订单" whose back
 * image closes the activity. onCreate hides the window title, inflates the layout and builds the
 * shared AQuery, which both the header and the list helper use. O2oListViewUtils is given the root
 * view, the row layout, the order request and a callback. Through that callback the helper gets
 * the header and order list out of each OrderListResponse, draws each row and opens
 * OrderDetailActivity when a row is clicked. Each row shows the goods image, the name, the
 * quantity, the order number and a three-step progress of ordered, delivering and signed, each
 * with its time.
 */
package com.calnovan.xinleju.business.shop.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.ImageOptions;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.calnovan.framework.util.BitmapUtil;
import com.calnovan.xinleju.R;
import com.calnovan.xinleju.business.shop.ShopRequest;
import com.calnovan.xinleju.common.bean.o2o.O2oListHeader;
import com.calnovan.xinleju.common.bean.o2o.Order;
import com.calnovan.xinleju.common.bean.o2o.OrderListResponse;
import com.calnovan.xinleju.common.protocol.XyreResApi;
import com.calnovan.xinleju.common.utils.DateUtil;
import com.calnovan.xinleju.common.utils.HeaderUtils;
import com.calnovan.xinleju.common.utils.StringUtil;
import com.calnovan.xinleju.common.view.CommonListAdapter;
import com.calnovan.xinleju.common.view.O2oListViewUtils;
import com.calnovan.xinleju.framework.util.DebugLog;

import java.util.List;

/**
 * 我的购物列表
 */
public class OrderMyListActivity extends Activity {

	private static final String TAG = OrderMyListActivity.class.getSimpleName();

	/**
	 * Created in onCreate before initDisplay and initHeader run, since both look up views through
	 * it; aq.getView() is the root handed to the list helper.
	 */
	AQuery aq;

	PullToRefreshListView listView;

	CommonListAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.o2o_shop_manger_my_order);
		aq = new AQuery(this);
		initDisplay();
		initHeader();
	}

	private void initHeader() {
		// The left header image finishes this activity, so it acts as a back button.
		new HeaderUtils(aq, "我的订单").setLeftImage(R.drawable.header_back, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void initDisplay() {
		O2oListViewUtils<Order, OrderListResponse> mListViewUtils = new O2oListViewUtils<Order, OrderListResponse>(
				OrderMyListActivity.this, null, aq.getView(), R.layout.o2o_shop_manger_my_order_item,
				ShopRequest.getSuccessShoppingOrder(), new O2oListViewUtils.Callback<Order, OrderListResponse>() {

					@Override
					public void getListDataStart(int offset, int limit) {

					}

					@Override
					public void getListDataFinished(String url, OrderListResponse result, AjaxStatus status) {

					}

					@Override
					public O2oListHeader getListHeader(OrderListResponse result) {
						// The response's data object serves as the list header; a null response
						// gives a null header.
						return result == null ? null : result.data;
					}

					@Override
					public List<Order> getListData(OrderListResponse result) {
						// Both levels are checked, so a missing response or a missing data object
						// gives a null list instead of throwing.
						return result == null ? null : result.data == null ? null : result.data.order_list;
					}

					@Override
					public void itemClick(int position, Order itemInfo) {
						Intent intent = new Intent(OrderMyListActivity.this, OrderDetailActivity.class);
						// The whole Order goes under the key "order", so OrderDetailActivity has
						// to read it with that same key.
						intent.putExtra("order", itemInfo);
						startActivity(intent);
					}

					@Override
					public String getId(Order itemInfo) {
						// Appending "" turns uuid into the String id the helper expects, whatever
						// uuid's declared type.
						return itemInfo.uuid + "";
					}

					@Override
					public void drawItemView(AQuery aq, Order itemInfo, int position, View convertView, ViewGroup parent) {
						// Any exception while filling the row is logged, and drawing stops there;
						// views not yet set keep whatever they showed before.
						try {
							if (itemInfo.shopping != null) {
								// 商品图片
								String img_first = StringUtil.paserFirstPath(itemInfo.shopping.goods_images);
								String icon_url = null;
								// An absolute http or https path is used as it is. Any other path,
								// such as "a.jpg", is passed through XyreResApi.getImageUrl with
								// SPEC_80 to build the URL.
								if (img_first.startsWith("http:") || img_first.startsWith("https:")) {
									icon_url = img_first;
								} else {
									icon_url = XyreResApi.getImageUrl(XyreResApi.SPEC_80, false, img_first);
								}
								// The image options use shopping_img as their drawable, which is
								// the same image shown when an order has no goods info.
								ImageOptions imageOptions = BitmapUtil
										.getCircleImageOptions(R.drawable.shopping_img);
								BitmapUtil.loadImage(
										aq.id(R.id.o2o_shop_manger_my_order_item_icon), icon_url, imageOptions);

								// 商品名称
								aq.id(R.id.o2o_shop_manger_my_order_item_name_tv).text(itemInfo.shopping.goods_name);
							} else {
								// Without goods info, the icon and name are reset explicitly so
								// the row keeps no image or text from an earlier draw.
								aq.id(R.id.o2o_shop_manger_my_order_item_icon).image(R.drawable.shopping_img);
								aq.id(R.id.o2o_shop_manger_my_order_item_name_tv).text("");
							}

							// 数量
							aq.id(R.id.o2o_shop_manger_my_order_item_num_tv).text(itemInfo.quantity + "");
							// 订单号
							aq.id(R.id.o2o_shop_manger_my_order_item_address_tv).text(itemInfo.order_num);

							// 进度图标
							ImageView delivery_order_img = aq
									.id(R.id.o2o_shop_manger_my_order_item_order_img)
									.getImageView();
							ImageView delivery_during_img = aq.id(
									R.id.o2o_shop_manger_my_order_item_delivery_during_img).getImageView();
							ImageView delivery_sign_img = aq
									.id(R.id.o2o_shop_manger_my_order_item_sign_img)
									.getImageView();
							// 配送状态时间
							TextView delivery_order_time_tv = aq.id(
									R.id.o2o_shop_manger_my_order_item_order_time).getTextView();
							TextView delivery_during_time_tv = aq.id(
									R.id.o2o_shop_manger_my_order_item_delivery_during_time).getTextView();
							TextView delivery_sign_time_tv = aq.id(
									R.id.o2o_shop_manger_my_order_item_sign_time).getTextView();
							// All three steps start as progress_no and "未知". A null status, or one
							// matching no branch below, therefore shows every step as unknown.
							delivery_order_img.setImageResource(R.drawable.progress_no);
							delivery_during_img.setImageResource(R.drawable.progress_no);
							delivery_sign_img.setImageResource(R.drawable.progress_no);
							delivery_order_time_tv.setText("未知");
							delivery_during_time_tv.setText("未知");
							delivery_sign_time_tv.setText("未知");
							// 根据订单状态设置
							if (itemInfo.order_status != null) {
								// ORDERED marks only the first step finished and shows
								// ordering_time. DELIVERYING adds delivery_time on the second
								// step. SIGNED marks all three steps and also shows signed_time.
								if (itemInfo.order_status == Order.OrderStatus.ORDERED) {
									delivery_order_img.setImageResource(R.drawable.progress_finish);
									delivery_during_img.setImageResource(R.drawable.progress_no);
									delivery_sign_img.setImageResource(R.drawable.progress_no);
									// 配送状态时间
									delivery_order_time_tv.setText(DateUtil
											.dateTo_yyyy_MM_dd_hh_mm(itemInfo.ordering_time));
									delivery_during_time_tv.setText("未知");
									delivery_sign_time_tv.setText("未知");
								} else if (itemInfo.order_status == Order.OrderStatus.DELIVERYING) {
									delivery_order_img.setImageResource(R.drawable.progress_finish);
									delivery_during_img.setImageResource(R.drawable.progress_finish);
									delivery_sign_img.setImageResource(R.drawable.progress_no);
									// 配送状态时间
									delivery_order_time_tv.setText(DateUtil
											.dateTo_yyyy_MM_dd_hh_mm(itemInfo.ordering_time));
									delivery_during_time_tv.setText(DateUtil
											.dateTo_yyyy_MM_dd_hh_mm(itemInfo.delivery_time));
									delivery_sign_time_tv.setText("未知");
								} else if (itemInfo.order_status == Order.OrderStatus.SIGNED) {
									delivery_order_img.setImageResource(R.drawable.progress_finish);
									delivery_during_img.setImageResource(R.drawable.progress_finish);
									delivery_sign_img.setImageResource(R.drawable.progress_finish);
									// 配送状态时间
									delivery_order_time_tv.setText(DateUtil
											.dateTo_yyyy_MM_dd_hh_mm(itemInfo.ordering_time));
									delivery_during_time_tv.setText(DateUtil
											.dateTo_yyyy_MM_dd_hh_mm(itemInfo.delivery_time));
									delivery_sign_time_tv.setText(DateUtil
											.dateTo_yyyy_MM_dd_hh_mm(itemInfo.signed_time));
								}
							}
						} catch (Exception e) {
							DebugLog.e(TAG, "", e);
						}
					}
				});
		// The helper's display setup is called first, and the data request follows with initData.
		mListViewUtils.initDisplay();
		mListViewUtils.initData();
	}
}
