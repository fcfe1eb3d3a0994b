/*
 * Shows the shopping items sent for review in a pull-to-refresh list that is paged through
 * O2oListViewUtils. Pages come from ShopRequest.getShopingList1(). The anonymous Callback takes
 * the header and the item list out of each ShopingListResponse. It also draws each row and opens a
 * detail screen when a row is tapped. The subclass override of callbackResult passes total_count
 * up to the hosting OrderMangerActivity, which puts it in the tab title. EventBus registration
 * runs from onCreate to onDestroy, and a RefleshOrderExamEvent makes the list reload from its
 * first page.
 */
package com.calnovan.xinleju.business.shop.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.ImageOptions;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.calnovan.framework.util.BitmapUtil;
import com.calnovan.xinleju.R;
import com.calnovan.xinleju.business.shop.ShopRequest;
import com.calnovan.xinleju.business.shop.entity.ShopingListResponse;
import com.calnovan.xinleju.business.shop.entity.Shopping;
import com.calnovan.xinleju.business.shop.entity.ShoppingCategory;
import com.calnovan.xinleju.common.bean.o2o.O2oListHeader;
import com.calnovan.xinleju.common.event.RefleshOrderExamEvent;
import com.calnovan.xinleju.common.protocol.XyreResApi;
import com.calnovan.xinleju.common.utils.DateUtil;
import com.calnovan.xinleju.common.utils.StringUtil;
import com.calnovan.xinleju.common.view.CommonListAdapter;
import com.calnovan.xinleju.common.view.O2oListViewUtils;
import com.calnovan.xinleju.framework.util.DebugLog;

import de.greenrobot.event.EventBus;

import java.util.List;

public class OrderExamFragment extends Fragment {
	private static final String TAG = OrderExamFragment.class.getSimpleName();
	PullToRefreshListView listView;
	O2oListViewUtils<Shopping, ShopingListResponse> mListViewUtils;
	CommonListAdapter mAdapter;
	AQuery aq;
	Activity activity;
	ShoppingCategory mCatagory;
	ImageOptions imageOptions;

	public static OrderExamFragment instantiate() {
		OrderExamFragment f = new OrderExamFragment();
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registration here is paired with the unregister in onDestroy, so events can arrive while
		// no view exists. onEventMainThread then uses whichever mListViewUtils was built last.
		EventBus.getDefault().register(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.o2o_shop_manger_exam,
				container, false);
		// activity is kept for later use by the row click and showCount, which both run after this
		// point.
		activity = getActivity();
		// Binding AQuery to rootView means aq.getView() returns the inflated layout, and that is
		// the root handed to the list helper.
		aq = new AQuery(activity, rootView);
		initView(rootView);
		return rootView;
	}

	@Override
	public void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	private void initView(View rootView) {
		// The helper takes the row layout, the page request and the callback. The anonymous
		// subclass around it adds callbackResult.
		mListViewUtils = new O2oListViewUtils<Shopping, ShopingListResponse>(
				getActivity(), this, aq.getView(),
				R.layout.o2o_shop_manger_exam_item, ShopRequest.getShopingList1(),
				new O2oListViewUtils.Callback<Shopping, ShopingListResponse>() {
					@Override
					public String getId(Shopping itemInfo) {
						// Concatenating with "" turns uuid into a String whatever its type. A null
						// reference would become "null".
						return "" + itemInfo.uuid;
					}

					@Override
					public void getListDataStart(int offset, int limit) {
					}

					@Override
					public void getListDataFinished(String url,
							ShopingListResponse result, AjaxStatus status) {
						
					}

					@Override
					public void itemClick(int position, Shopping shopping) {
						Intent intent = new Intent(activity,
								O2oShopProductExamDetailActivity.class);
						// Passing Shopping as an Intent extra requires it to be Serializable or
						// Parcelable.
						intent.putExtra("shopping", shopping);
						startActivity(intent);
					}

					@Override
					public void drawItemView(AQuery aq, Shopping shopping,
							int position, View convertView, ViewGroup parent) {
						try {
							// Items without goods_images get the placeholder drawable directly and
							// skip the URL lookup.
							if (shopping.goods_images != null) {
								ImageOptions imageOptions = BitmapUtil
										.getLoadImageOptions(
												R.drawable.shopping_img, true);
								// Only the first path taken from goods_images is shown, requested
								// at the SPEC_200 size.
								String image_first = StringUtil
										.paserFirstPath(shopping.goods_images);
								String img_url = XyreResApi.getImageUrl(XyreResApi.SPEC_200,
										false, image_first);
								BitmapUtil
										.loadImage(
												aq.id(R.id.o2o_shop_manger_order_item_icon),
												img_url, imageOptions);
							} else {
								aq.id(R.id.o2o_shop_manger_order_item_icon).image(R.drawable.shopping_img);
							}
							aq.id(R.id.o2o_shop_manger_order_item_name_tv)
									.text(shopping.goods_name);
							aq.id(R.id.o2o_shop_manger_order_exam_shopping_my_price_tv)
									.text(String.valueOf(shopping.my_price));
							// Strike-through is added to the paint's existing flags.
							Paint marketPaint = aq.id(R.id.o2o_shop_manger_order_exam_item_market_price_tv)
									.getTextView()
									.getPaint();
							marketPaint.setFlags(marketPaint.getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
							// The plain market price view gets only the strike-through. This
							// second view also gets the text, prefixed with "¥", so a market_price
							// of 99.0 shows as "¥99.0".
							Paint marketShowPaint = aq.id(R.id.o2o_shop_manger_order_exam_item_market_price_tv_show)
									.text("¥" + String.valueOf(shopping.market_price))
									.getTextView()
									.getPaint();
							marketShowPaint.setFlags(marketShowPaint.getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
							// publish_time is shown as a date only, in year-month-day form.
							aq.id(R.id.o2o_shop_manger_order_exam_item_order_time)
									.text(DateUtil.dateToStr(
											shopping.publish_time,
											"yyyy-MM-dd"));
							// A status other than these three sets no text, so a recycled row
							// keeps the label it showed before.
							if (shopping.audit_status == Shopping.AuditStatus.WAITING) {
								aq.id(R.id.o2o_shop_manger_order_exam_item_order_status).text("待审核");
							} else if (shopping.audit_status == Shopping.AuditStatus.PASS) {
								aq.id(R.id.o2o_shop_manger_order_exam_item_order_status).text("已上架");
							} else if (shopping.audit_status == Shopping.AuditStatus.REJECT) {
								aq.id(R.id.o2o_shop_manger_order_exam_item_order_status).text("拒绝");
							}
						} catch (Exception e) {
							// Any exception while drawing is logged and swallowed, which leaves
							// the row partly filled rather than stopping the list.
							DebugLog.e(TAG, "", e);
						}
					}

					@Override
					public O2oListHeader getListHeader(
							ShopingListResponse t) {
						// The response's data object is itself the O2oListHeader, which also
						// carries shopping_list and total_count.
						if (t == null) {
							return null;
						} else {
							return t.data;
						}
					}

					@Override
					public List<Shopping> getListData(
							ShopingListResponse t) {
						// A null response or a null data field gives a null list rather than an
						// empty one.
						if (t == null || t.data == null) {
							return null;
						} else {
							return t.data.shopping_list;
						}
					}
				}) {
			@Override
			public void callbackResult(ShopingListResponse data) {
				// Example: total_count 7 makes the review tab read "审核（7）".
				if (data.data != null) {
					showCount(data.data.total_count);
				}
			}
		};
		// initDisplay runs before initData, so the display setup is done before the first load is
		// started.
		mListViewUtils.initDisplay();
		mListViewUtils.initData();
	}

	/**
	 * The fragment must be hosted by OrderMangerActivity. With any other host, this cast throws
	 * ClassCastException.
	 */
	public void showCount(int count) {
		((OrderMangerActivity) activity).setEaxmCount(count);
	}

	/**
	 * EventBus delivers to methods named onEventMainThread on the UI thread, so reloading the list
	 * here touches views safely.
	 */
	public void onEventMainThread(RefleshOrderExamEvent refleshOrderExam) {
		mListViewUtils.reloadFirstPage();
	}
}
