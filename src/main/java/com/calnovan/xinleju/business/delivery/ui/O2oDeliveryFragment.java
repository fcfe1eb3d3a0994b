/*
 * Shows one page of the user's delivery collections: the unsigned list (type 1) or the signed list
 * (type 2), chosen through the fragment arguments. A generic paged list helper fetches the
 * collections for that type and draws each row through the anonymous callback. After each load it
 * reports the unsigned or signed count to the hosting activity. Row buttons either open the
 * collection time screen or send a receive request. A successful receive posts a refresh event of
 * type 3, and every registered instance of this fragment answers it by reloading its first page;
 * the list also reloads when the fragment is shown again or when the send screen returns OK.
 */
package com.calnovan.xinleju.business.delivery.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.calnovan.framework.protocol.BaseProtocol;
import com.calnovan.xinleju.R;
import com.calnovan.xinleju.business.delivery.XyreDeliveryApi;
import com.calnovan.xinleju.business.delivery.entity.CollectionItem;
import com.calnovan.xinleju.business.delivery.entity.CollectionListResponse;
import com.calnovan.xinleju.business.delivery.entity.CollectionObtion;
import com.calnovan.xinleju.business.delivery.entity.DeliveryTimeResponse;
import com.calnovan.xinleju.business.delivery.ui.adapter.DeliveryTimeListAdapter;
import com.calnovan.xinleju.common.bean.o2o.O2oListHeader;
import com.calnovan.xinleju.common.bean.o2o.O2oResponse;
import com.calnovan.xinleju.common.event.RefleshDeliveryEvent;
import com.calnovan.xinleju.common.protocol.XyreResApi;
import com.calnovan.xinleju.common.utils.DateUtil;
import com.calnovan.xinleju.common.utils.DeliveryUtil;
import com.calnovan.xinleju.common.utils.ToastUtil;
import com.calnovan.xinleju.common.view.O2oListViewUtils;
import com.calnovan.xinleju.common.view.o2o.NoScrollListView;
import com.calnovan.xinleju.framework.util.DebugLog;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class O2oDeliveryFragment extends Fragment {

	/**
	 * Tag used when logging an exception thrown while drawing a row.
	 */
	private static final String TAG = O2oDeliveryFragment.class.getSimpleName();

	private Activity activity;
	private AQuery aq;

	/**
	 * Built once in initDisplay; the event, hidden-change and activity-result handlers all reload
	 * through it.
	 */
	private O2oListViewUtils<CollectionItem, CollectionListResponse> mListViewUtils;
	// 1 未签收  2 已签收
	private int type = 0; 

	private Date chooseTime;

	/**
	 * Kept so the booking screen call in getCheckMsg's async callback has a view to pass along.
	 */
	private View rootView;

	// 请求码
	private static final int SENDCOLLECT = 1;
	private static final int LOOKCOLLECT = 2;
	

	/**
	 * 1 未签收 2 已签收
	 */
	public static O2oDeliveryFragment instantiate(int type) {
		// The type goes into the arguments rather than a field, so it survives the system
		// recreating the fragment; onCreate reads it back.
		O2oDeliveryFragment f = new O2oDeliveryFragment();
		Bundle args = new Bundle();
		args.putInt("type", type);
		f.setArguments(args);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without arguments the type stays 0, so drawItemView takes neither button branch and
		// callbackResult reports no count.
		type = (getArguments() != null ? getArguments().getInt("type") : 0);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.o2o_my_delivery_list_view, container,
				false);
		activity = getActivity();
		// Registered before initDisplay, so refresh events can arrive from here on; the
		// registration lasts until onDestroy.
		EventBus.getDefault().register(this);
		aq = new AQuery(activity, rootView);
		initDisplay();
		return rootView;
	}

	@Override
	public void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	private void initDisplay() {
		// The helper receives this fragment, the inflated root, the row layout and the list
		// request for the current type; it pages the data and calls back into the methods below
		// for each row and each response.
		mListViewUtils = new O2oListViewUtils<CollectionItem, CollectionListResponse>(
				getActivity(),
				this,
				aq.getView(),
				R.layout.o2o_my_delivery_item,
				XyreDeliveryApi.getCollections(type),
				new O2oListViewUtils.Callback<CollectionItem, CollectionListResponse>() {
					@Override
					public String getId(CollectionItem itemInfo) {
						// Row ids are the uuid as text, e.g. uuid 42 gives "42".
						return "" + itemInfo.uuid;
					}

					@Override
					public void itemClick(int position, final CollectionItem itemInfo) {
					}

					@Override
					public void drawItemView(AQuery aq,
							final CollectionItem itemInfo, int position,
							View convertView, ViewGroup parent) {
						// Any exception while drawing is logged and swallowed, so a bad item
						// leaves its row partly filled instead of breaking the whole list.
						try {
							aq.id(R.id.o2o_my_delivery_item_name)
									.text(itemInfo.item_origin == null ? "" : itemInfo.item_origin.name);
							aq.id(R.id.o2o_my_delivery_item_sn_tv)
									.text(itemInfo.waybill_num);
							aq.id(R.id.o2o_my_delivery_item_type_tv)
									.text(itemInfo.item_category == null ? "" : itemInfo.item_category.name);

							Button checkOrSend = aq.id(R.id.o2o_my_delivery_item_check_btn).getButton();
							// In the unsigned list only WUYE_SIGNED items get the home delivery
							// button, which opens the time screen in mode 1. Every other status
							// gets the view-booking button, which first fetches the item's
							// details.
							if (type == 1) {
								if (itemInfo.collection_status == CollectionItem.CollectiongStatus.WUYE_SIGNED) {
									checkOrSend.setText("送货上门");
									checkOrSend.setTextColor(getResources().getColor(R.color.clr_75b9e6));
									checkOrSend.setBackgroundResource(R.drawable.kuang_blue);

									checkOrSend.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											showSendDialog(v, itemInfo);
										}
									});
								} else {
									checkOrSend.setText("查看预订");
									checkOrSend.setTextColor(getResources().getColor(R.color.clr_9D8C7C));
									checkOrSend.setBackgroundResource(R.drawable.kuang_brown);
									checkOrSend.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											getCheckMsg(new StringBuilder().append(itemInfo.uuid).toString(), itemInfo);
										}
									});
								}


								// 时间记录列表
								NoScrollListView listView = (NoScrollListView) aq.id(R.id.o2o_my_delivery_manger_all_list).visible().getView();
								// A fresh adapter is built on every draw because rows are reused
								// for different items.
								DeliveryTimeListAdapter adapter = new DeliveryTimeListAdapter(activity);
								adapter.setData(getTimeList(itemInfo));
								listView.setAdapter(adapter);

								// 签收件
								aq.id(R.id.o2o_my_delivery_item_sgin_btn).clicked(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										sendObtainRequest(itemInfo);
									}
								});

							} else if (type == 2) {

								// 已签收隐藏签收按钮
								aq.id(R.id.o2o_my_delivery_item_unsign_check_lay).visibility(View.GONE);

								// DeliveryUtil.isOpen decides between the full timeline and a
								// single sign date in year-month-day form.
								if (DeliveryUtil.isOpen) {
									// 隐藏签收时间控件
									aq.id(R.id.o2o_my_delivery_item_sign_time_lay).visibility(View.GONE);
									NoScrollListView listView = (NoScrollListView) aq.id(R.id.o2o_my_delivery_manger_all_list).visible().getView();
									DeliveryTimeListAdapter adapter = new DeliveryTimeListAdapter(activity);
									adapter.setData(getTimeList(itemInfo));
									listView.setAdapter(adapter);

								} else {
									// 显示签收时间控件
									aq.id(R.id.o2o_my_delivery_item_sign_time_lay).visibility(View.VISIBLE);
									// 隐藏时间列表
									aq.id(R.id.o2o_my_delivery_manger_all_list).visibility(View.GONE);
									// 设置时间
									aq.id(R.id.o2o_my_delivery_item_sign_time_tv).text(DateUtil.dateToStr(itemInfo.sign_time,"yyyy年MM月dd日"));
								}
							}


					       // With an image, an 80-spec URL from XyreResApi is loaded; otherwise a
					       // fixed drawable is shown.
					       ImageView icon = aq.id(R.id.o2o_my_delivery_item_icon).getImageView();
				            if (itemInfo.image != null) {
				                String img_url = XyreResApi.getImageUrl(XyreResApi.SPEC_80, false, itemInfo.image);
				                ImageLoader.getInstance().displayImage(img_url, icon);
				            }else {
				            icon.setImageResource(R.drawable.shopping_house);
				            }
						} catch (Exception e) {
							DebugLog.e(TAG, "", e);
						}
					}

					@Override
					public void getListDataStart(int offset, int limit) {
					}

					@Override
					public void getListDataFinished(String url,
							CollectionListResponse result, AjaxStatus status) {

					}

					@Override
					public O2oListHeader getListHeader(
							CollectionListResponse result) {
						// The header is the data block itself; a null result gives a null header.
						return result == null ? null : result.data;
					}

					@Override
					public List<CollectionItem> getListData(
							CollectionListResponse result) {
						// A null result, data block or item list all yield null rather than an
						// empty list.
						return result == null || result.data == null
								|| result.data.item_list == null ? null
								: result.data.item_list;
					}
				}) {
			// Hook run with each loaded response; it updates only the count that belongs to this
			// fragment's type.
			public void callbackResult(CollectionListResponse result) {
				if (result != null && result.data != null) {
					if (type == 1) {
						showUnsignCount(result.data.unsigned_count);
					} else if (type == 2) {
						showSignCount(result.data.signed_count);
					}
				}
			};
		};
		mListViewUtils.cacheTime(-1l);
		mListViewUtils.initDisplay();
		mListViewUtils.initData();
	}

	/**
	 * Builds timeline labels in a fixed order, each with an "MM-dd HH:mm" time. The entry time is
	 * always added; the booking, dispatch and sign times are added only when non-null. For
	 * example, an item with only wuye_add_time and sign_time set yields two entries.
	 */
	public ArrayList<String> getTimeList(CollectionItem itemInfo) {
		ArrayList<String> times = new ArrayList<String>();
		times.add("物业录入 " + DateUtil.dateToStr(itemInfo.wuye_add_time, "MM-dd HH:mm"));
		if (itemInfo.delivery_schedule_time != null) {
			times.add("送货预订 " + DateUtil.dateToStr(itemInfo.delivery_schedule_time, "MM-dd HH:mm"));
		}
		if (itemInfo.delivery_time != null) {
			times.add("物业发货 " + DateUtil.dateToStr(itemInfo.delivery_time, "MM-dd HH:mm"));
		}
		if (itemInfo.sign_time != null) {
			times.add("业主签收 " + DateUtil.dateToStr(itemInfo.sign_time, "MM-dd HH:mm"));
		}
		return times;
	}

	// 送货上门
	private void showSendDialog(View view, CollectionItem itemInfo) {
		// Passing the item as an extra compiles only because CollectionItem is Serializable or
		// Parcelable; the screen gets mode 1.
		Intent intent = new Intent(activity, O2oDeliveryCollectTimeActivity.class);
		intent.putExtra("type", 1);
		intent.putExtra("item", itemInfo);
		// onActivityResult reloads the list for SENDCOLLECT.
		startActivityForResult(intent, SENDCOLLECT);
	}

	/**
	 * Sends an update for the item's uuid carrying only its item_origin. Success needs HTTP 200
	 * and result code 1; the type 3 event then reloads both lists, so the item leaves the unsigned
	 * list and shows up in the signed one.
	 */
	public void sendObtainRequest(CollectionItem itemInfo) {
		CollectionObtion obtions = new CollectionObtion();
		obtions.itemOrigin = itemInfo.item_origin;
		BaseProtocol<O2oResponse> request = XyreDeliveryApi.updateCollection2(itemInfo.uuid, obtions);
		request.callback(new AjaxCallback<O2oResponse>() {
			@Override
			public void callback(String url, O2oResponse result, AjaxStatus status) {

				if (status.getCode() == 200) {
					if (result.code == 1) {
						ToastUtil.show(activity, "收货成功！");
						// 刷新全部列表
						EventBus.getDefault().post(new RefleshDeliveryEvent(3));
					} else {
						ToastUtil.show(activity, "收货失败，请重试 ！");
					}
				} else {
					ToastUtil.show(activity, "请检查网络 ！");
				}

			}
		});
		request.execute(aq, -1);
	}

	/**
	 * The detail request acts only as a gate: the booking screen opens after HTTP 200 with code 1
	 * and receives the row's item, not the response content.
	 */
	public void getCheckMsg(String uuid, final CollectionItem itemInfo) {
		BaseProtocol<DeliveryTimeResponse> request = XyreDeliveryApi.getCollectionItems(uuid);

		request.callback(new AjaxCallback<DeliveryTimeResponse>() {
			@Override
			public void callback(String url, DeliveryTimeResponse result,
					AjaxStatus status) {
				if (status.getCode() == 200) {
					if (result.code == 1) {
						// 查看预订
						showCheckSendDialog(rootView, itemInfo);
					} else {
						ToastUtil.show(activity, "查看信息失败！");
					}
				} else {
					ToastUtil.show(activity, "查看信息失败！");
				}
			}
		});
		request.execute(aq, -1);
	}

	private void showCheckSendDialog(View view, CollectionItem itemInfo) {
		Intent intent = new Intent(activity, O2oDeliveryCollectTimeActivity.class);
		intent.putExtra("type", 2);
		intent.putExtra("item", itemInfo);
		// onActivityResult has no case for LOOKCOLLECT.
		startActivityForResult(intent, LOOKCOLLECT);
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		if(!hidden){
			// O2oMyDeliveryActivity.bImClick skips exactly one reload. When the flag is set, the
			// next show clears it without reloading, and the show after that reloads.
			if (O2oMyDeliveryActivity.bImClick) {
				O2oMyDeliveryActivity.bImClick = false;
			} else if (mListViewUtils != null) {
				mListViewUtils.reloadFirstPage();
			}
		}
		super.onHiddenChanged(hidden);
    }

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only an OK result from the send screen, in the unsigned list, triggers a reload.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case SENDCOLLECT:
				if (type == 1) {
					mListViewUtils.reloadFirstPage();
				}
				break;
			}
		}
	}

	@SuppressWarnings("unused")
	public void onEventMainThread(RefleshDeliveryEvent deliveryEvent) {
		// Event type 1 reloads only the unsigned fragment, type 2 only the signed one, and type 3
		// reloads both.
		if ((type == deliveryEvent.type) || (deliveryEvent.type == 3)) {
			mListViewUtils.reloadFirstPage();
		}
	}

	/**
	 * The cast requires the host to be O2oMyDeliveryActivity; called from callbackResult after
	 * each unsigned-list load.
	 */
	public void showUnsignCount(int count) {
		((O2oMyDeliveryActivity) activity).setUnsignCount(count);
	}

	/**
	 * Same host requirement; called from callbackResult for the signed list.
	 */
	public void showSignCount(int count) {
		((O2oMyDeliveryActivity) activity).setSignCount(count);
	}

}
