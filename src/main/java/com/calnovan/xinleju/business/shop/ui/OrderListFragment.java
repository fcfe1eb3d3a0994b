/*
 * Lists the seller's orders with the same paging helper and lets the seller move each order
 * forward through three statuses. Rows show the product image, name, quantity, address, order
 * number and delivery method. Each row also has a call button and a status button. Tapping the
 * status button opens a PopupMenu of the itemList labels, and the choice goes to
 * updateOrderStatus. That method first asks isChangeStatus whether the move is allowed, then sends
 * the request. When the server accepts, it changes the Order in place and relabels the button.
 * Totals go to OrderMangerActivity's tab title, and a RefleshOrderEvent reloads the first page.
 */
package com.calnovan.xinleju.business.shop.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.ImageOptions;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.calnovan.framework.protocol.BaseProtocol;
import com.calnovan.framework.util.BitmapUtil;
import com.calnovan.xinleju.R;
import com.calnovan.xinleju.business.shop.ShopRequest;
import com.calnovan.xinleju.business.shop.entity.Shopping;
import com.calnovan.xinleju.common.bean.o2o.O2oListHeader;
import com.calnovan.xinleju.common.bean.o2o.O2oResponse;
import com.calnovan.xinleju.common.bean.o2o.Order;
import com.calnovan.xinleju.common.bean.o2o.OrderListResponse;
import com.calnovan.xinleju.common.event.RefleshOrderEvent;
import com.calnovan.xinleju.common.protocol.XyreResApi;
import com.calnovan.xinleju.common.utils.FontSizeUtils;
import com.calnovan.xinleju.common.utils.StringUtil;
import com.calnovan.xinleju.common.utils.ToastUtil;
import com.calnovan.xinleju.common.view.CommonListAdapter;
import com.calnovan.xinleju.common.view.O2oListViewUtils;
import com.calnovan.xinleju.common.widget.MenuItem;
import com.calnovan.xinleju.common.widget.PopupMenu;
import com.calnovan.xinleju.common.widget.WeiXinLoadingDialog;
import com.calnovan.xinleju.framework.util.DebugLog;

import de.greenrobot.event.EventBus;

import java.util.List;

public class OrderListFragment extends Fragment {
	private static final String TAG = OrderListFragment.class.getSimpleName();
	PullToRefreshListView listView;
	O2oListViewUtils<Order, OrderListResponse> mListViewUtils;
	CommonListAdapter mAdapter;
	/**
	 * Position in this array is the mapping used everywhere: index 0 means ORDERED, 1 means
	 * DELIVERYING and 2 means SIGNED. Both the popup selection switch and showStatus depend on
	 * this order.
	 */
	String[] itemList = new String[] { "已下单", "配送中", "已签收" };
	/**
	 * The dialog is shown while a status update request is in flight and cancelled when the
	 * callback returns.
	 */
	WeiXinLoadingDialog loadingDialog;
	AQuery aq;
	Activity activity;

	public static OrderListFragment instantiate() {
		OrderListFragment f = new OrderListFragment();
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.o2o_shop_manger_order,
				container, false);
		activity = getActivity();
		aq = new AQuery(activity, rootView);
		initView();
		// Registration happens once the view exists. Unregistering is done in both onDestroyView
		// and onDestroy.
		EventBus.getDefault().register(this);
		return rootView;
	}

	private void initView() {
		// The dialog must exist before any row can call updateOrderStatus.
		loadingDialog = new WeiXinLoadingDialog(activity);
		
		mListViewUtils = new O2oListViewUtils<Order, OrderListResponse>(
				getActivity(), this, aq.getView(),
				R.layout.o2o_shop_manger_order_item, ShopRequest.getSuccessShoppingOrder(),
				new O2oListViewUtils.Callback<Order, OrderListResponse>() {
					@Override
					public String getId(Order itemInfo) {
						return "" + itemInfo.uuid;
					}

					@Override
					public void getListDataStart(int offset, int limit) {
					}

					@Override
					public void getListDataFinished(String url,
							OrderListResponse result, AjaxStatus status) {
					}

					// Row taps are not handled here. drawItemView sets its own click listener on
					// convertView.
					@Override
					public void itemClick(int position, Order t) {
					}

					// The parameters are final so that the anonymous listeners below can capture
					// this row's order and views.
					@Override
					public void drawItemView(final AQuery aq, final Order order,
							int position, final View convertView,
							ViewGroup parent) {
						try {
							// An image is loaded only when the order has a shopping item with
							// images. Otherwise the placeholder is set directly.
							if (order.shopping != null && order.shopping.goods_images != null) {
								 ImageOptions imageOptions = BitmapUtil.getCircleImageOptions(R.drawable.shopping_house);
								 String image_first = StringUtil.paserFirstPath(order.shopping.goods_images);
								 String img_url = "";
								 // A path that already begins with "http:" is used unchanged. Any
								 // other path is turned into a SPEC_80 URL.
								 if (image_first.startsWith("http:")) {
									 img_url = image_first;
								 } else {
									 img_url = XyreResApi.getImageUrl(XyreResApi.SPEC_80,false, image_first);
								 }
								 BitmapUtil.loadImage(aq.id(R.id.o2o_shop_manger_order_item_icon), img_url,imageOptions);
							} else {
								aq.id(R.id.o2o_shop_manger_order_item_icon).getImageView().setImageResource(R.drawable.shopping_house);
							}
							//name
							aq.id(R.id.o2o_shop_manger_order_item_name_tv).text(order.shopping == null ? "" : order.shopping.goods_name);
							//num
							aq.id(R.id.o2o_shop_manger_order_item_num_tv).text(String.valueOf(order.quantity));
							//address
							aq.id(R.id.o2o_shop_manger_order_item_address_tv).text(order.buyer != null && order.buyer.address != null && !order.buyer.address.contains("null") ? order.buyer.address : order.buyer_address);
							//number
							aq.id(R.id.o2o_shop_manger_order_item_house_code_tv).text(order.order_num);
							//购买方式 
							if (order.shopping != null && order.shopping.delivery_method == Shopping.DeliveryMethod.DELIVERY_HOME) {
								aq.id(R.id.o2o_shop_manger_order_item_puy_type_tv).text("送货上门");
							} else if (order.shopping != null && order.shopping.delivery_method == Shopping.DeliveryMethod.PROPERTY_RECEIVE) {
								aq.id(R.id.o2o_shop_manger_order_item_puy_type_tv).text("物业自取");
							} else {
								aq.id(R.id.o2o_shop_manger_order_item_puy_type_tv).text("");
							}
							//通话
							aq.id(R.id.o2o_shop_manger_order_tel_buyer_lay).clicked(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									if (order.buyer == null) {
										return;
									}
									Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + order.buyer.phone_number));
				                    startActivity(intent); 
								}
							});
							// The RadioButton acts as a tappable status label. showStatus gives it
							// the current status text.
							final RadioButton orderStatus = (RadioButton) aq.id(R.id.o2o_shop_manger_order_item_order_status_lay).getView();
							showStatus(order, order.order_status, orderStatus);
							//订单状态
							orderStatus.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(final View v) {
									PopupMenu menu = new PopupMenu(activity);
									menu.addItems(itemList);
									menu.setTextSize(FontSizeUtils.getPx(30));
									menu.setOnItemSelectedListener(new PopupMenu.OnItemSelectedListener() {
										@Override
										public void onItemSelected(MenuItem item) {
											// The item id is treated as a position in itemList.
											// Example: picking id 1 asks for DELIVERYING with the
											// label "配送中". Ids outside 0 to 2 are ignored.
											int index = item.getItemId();
											switch (index) {
											case 0:
												updateOrderStatus(order, Order.OrderStatus.ORDERED,v,itemList[index]);
												break;
											case 1:
												updateOrderStatus(order, Order.OrderStatus.DELIVERYING,v,itemList[index]);
												break;
											case 2:
												updateOrderStatus(order, Order.OrderStatus.SIGNED,v,itemList[index]);
												break;
											default:
												break;
											}
										}
									});
									menu.show(v);
								}
							});
							
							// Setting the listener on every draw replaces the one from the row's
							// previous order, so a recycled view always opens its current order.
							convertView.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View arg0) {
									Intent intent = new Intent(activity, OrderDetailActivity.class);
									intent.putExtra("order", order);
									startActivity(intent);
								}
							});
						} catch (Exception e) {
							DebugLog.e(TAG, "", e);
						}
					}

					@Override
					public O2oListHeader getListHeader(OrderListResponse t) {
						if (t == null) {
							return null;
						} else {
							return t.data;
						}
					}

					@Override
					public List<Order> getListData(OrderListResponse t) {
						if (t == null || t.data == null) {
							return null;
						} else {
							return t.data.order_list;
						}
					}
				}){
					@Override
					public void callbackResult(OrderListResponse data) {
						if (data.data != null) {
							showCount(data.data.total_count);
						}
					}
				};
		
		mListViewUtils.initDisplay();
		mListViewUtils.initData();
	}
	
	/**
	 * Nothing is sent unless isChangeStatus allows the move. The request carries the order uuid
	 * and the status name from toString().
	 */
	public void updateOrderStatus(final Order order,final Order.OrderStatus orderStatus, final View v,String statusText) {
		if (isChangeStatus(order, orderStatus)) {
			loadingDialog.show();
			BaseProtocol<O2oResponse> request = ShopRequest
					.updateOrderStatus(order.uuid, orderStatus.toString());
			request.callback(new AjaxCallback<O2oResponse>() {
				@Override
				public void callback(String url, O2oResponse object,
						AjaxStatus status) {
					loadingDialog.cancel();
					// Success needs both HTTP 200 and a response code of 1. Any other code shows
					// the server's msg, and any non-200 status shows a network message.
					if (status.getCode() == 200) {
						if (object.code == 1) {
							// Changing the shared Order object keeps the row correct on later
							// redraws without reloading the list.
							order.order_status = orderStatus;
							showStatus(order, orderStatus, v);
							ToastUtil.show(activity, "修改订单状态成功");
						} else {
							ToastUtil.show(activity, object.msg);
						}
					} else {
						ToastUtil.show(activity, "请检查网络！");
					}
				}
			});
			request.execute(aq, -1L);
		}
	}
	
	
	/**
	 * Only forward moves pass. ORDERED can go to DELIVERYING or straight to SIGNED, and
	 * DELIVERYING can go to SIGNED. Backward moves show a toast and return false. Choosing the
	 * current status returns false silently, as does any status other than these three.
	 */
	public boolean isChangeStatus(Order order, Order.OrderStatus orderStatus) {
		if (order.order_status == Order.OrderStatus.ORDERED) {
			if (orderStatus == Order.OrderStatus.DELIVERYING
					|| orderStatus == Order.OrderStatus.SIGNED) {
				return true;
			}
		} else if (order.order_status == Order.OrderStatus.DELIVERYING) {
			if (orderStatus == Order.OrderStatus.SIGNED) {
				return true;
			} else if (orderStatus == Order.OrderStatus.ORDERED) {
				ToastUtil.show(activity, "此订单为配送中，不可更改为下单状态！");
			}
		} else if (order.order_status == Order.OrderStatus.SIGNED) {
			if (orderStatus == Order.OrderStatus.DELIVERYING) {
				ToastUtil.show(activity, "此订单为已签收，不可更改为配送状态！");
			} else if (orderStatus == Order.OrderStatus.ORDERED) {
				ToastUtil.show(activity, "此订单为已签收，不可更改为下单状态！");
			}
		}
		return false;
	}
	
	
	/**
	 * Statuses outside the three known values leave the button text unchanged. v must be a
	 * RadioButton, or the cast throws.
	 */
	public void showStatus(Order order,Order.OrderStatus orderStatus, View v) {
		if (orderStatus == Order.OrderStatus.ORDERED) {
			((RadioButton)v).setText(itemList[0]);
		} else if (orderStatus == Order.OrderStatus.DELIVERYING) {
			((RadioButton)v).setText(itemList[1]);
		} else if (orderStatus == Order.OrderStatus.SIGNED) {
			((RadioButton)v).setText(itemList[2]);
		}
	}

	/**
	 * The host must be OrderMangerActivity, because the count is written through setOrderCount.
	 */
	public void showCount(int count) {
		((OrderMangerActivity) activity).setOrderCount(count);
	}
	
	/**
	 * Runs on the UI thread by the EventBus naming rule and reloads from the first page.
	 */
	public void onEventMainThread(RefleshOrderEvent refleshOrder) {
		mListViewUtils.reloadFirstPage();
	}

	@Override
	public void onDestroyView() {
		EventBus.getDefault().unregister(this);
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
}
