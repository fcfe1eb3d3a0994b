/*
 * Drives the first step of booking a cleaning visit: it loads the community's weekday price table,
 * lets the user choose a visit time and then a duration, fetches matching cleaners, and submits an
 * order for the chosen one. Control moves in a fixed order, because each step reads fields set by
 * the one before: the price request at view creation fills cleaner_fees, the time dialog sets
 * startTime and selectedHour, the duration dialog sets remainTime and triggers the cleaner query,
 * and CleanersActivity returns the picked cleaner. Submitting the order looks up the hourly price
 * for the visit's weekday in cleaner_fees and hands everything to PayOrderActivity. Returning from
 * payment clears the time fields so a new booking starts over.
 */
package com.calnovan.xinleju.business.cleanness.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;
import com.calnovan.xinleju.GlobalConstants;
import com.calnovan.xinleju.R;
import com.calnovan.xinleju.business.cleanness.CleannessManager;
import com.calnovan.xinleju.business.cleanness.CleannessRequest;
import com.calnovan.xinleju.business.cleanness.entity.Cleaner;
import com.calnovan.xinleju.business.cleanness.entity.CleanerFee;
import com.calnovan.xinleju.business.cleanness.entity.CleanerFee.Data.Cleaner_fee;
import com.calnovan.xinleju.business.cleanness.entity.CleanerList;
import com.calnovan.xinleju.business.cleanness.entity.CreateOrderResult;
import com.calnovan.xinleju.business.cleanness.entity.CreateOrderResult.DataEntity;
import com.calnovan.xinleju.business.cleanness.entity.CreateOrderResult.DataEntity.CleanerOrderEntity;
import com.calnovan.xinleju.business.cleanness.entity.RequestCleanerListResult;
import com.calnovan.xinleju.framework.browser.Browser;
import com.calnovan.xinleju.framework.net.Request;
import com.calnovan.xinleju.framework.ui.DateTimeSelectDialog;
import com.calnovan.xinleju.framework.ui.dialog.ProgressDialog;
import com.calnovan.xinleju.framework.ui.pullable.StateView;
import com.calnovan.xinleju.framework.ui.toast.CustomToast;
import com.calnovan.xinleju.framework.util.DebugLog;
import com.calnovan.xinleju.framework.util.Environment;
import com.calnovan.xinleju.framework.util.LauncherManager;
import com.calnovan.xinleju.framework.util.UIUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Shows booking state on one screen and keeps it in fields across callbacks, so the dialog,
 * network and activity-result handlers must run in the order described above.
 */
public final class OrderCleanerFragment extends Fragment implements OnClickListener {

	private static final String TAG = OrderCleanerFragment.class.getSimpleName();

	/**
	 * Tells onActivityResult whether the returning activity was the cleaner chooser or the payment
	 * screen.
	 */
	private static final int REQUEST_CODE_CLEANER = 200;
	private static final int REQUEST_CODE_ORDER = 201;

	private AQuery aQuery;
	/**
	 * Machine format for the visit start time; the same pattern formats startTime for the requests
	 * and parses it back when the order is priced.
	 */
	private static final SimpleDateFormat startTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINESE);
	private String startTime;
	/**
	 * Hour of day from the time dialog, used to cap the duration so the visit ends by 21:00.
	 */
	private int selectedHour;
	private int remainTime;

	private float minPrice;
	private float maxPrice;
	/**
	 * Once loaded holds exactly seven entries, ordered by day number, so a Calendar DAY_OF_WEEK
	 * value minus one indexes it.
	 */
	private List<Cleaner_fee> cleaner_fees;

	/**
	 * Latest cleaner query result, shown as thumbnails and passed whole to CleanersActivity.
	 */
	private ArrayList<Cleaner> cleaners;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		View rootView = inflater.inflate(R.layout.cleanness_order_cleanners, container, false);
		// Every later aQuery.id(...) lookup searches this root view.
		aQuery = new AQuery(getActivity(), rootView);
		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		aQuery.id(R.id.cleanness_order_cleanners_service_detail_container).clicked(this);
		aQuery.id(R.id.cleanness_order_cleanners_time).clicked(this);
		aQuery.id(R.id.cleanness_order_cleanners_remain_time).clicked(this);

		// Prices load each time the view is created; the rest of the screen waits for user input.
		requestCleanerFees();
	}

	@Override
	public void onClick(final View v) {
		final Activity activity = getActivity();
		switch (v.getId()) {
		case R.id.cleanness_order_cleanners_service_detail_container:
			Browser.startBrowserActivity(activity, "保洁服务用户须知", "http://www.service-provider.example/new/html/2015/Relatedprotocol_0716/137.html");
			break;
		case R.id.cleanness_order_cleanners_time:
			// The picker is seeded with a time one day ahead of now.
			Calendar calendar = Calendar.getInstance(Locale.CHINA);
			calendar.add(Calendar.DAY_OF_YEAR, 1);
			DateTimeSelectDialog dtsDialog = new DateTimeSelectDialog(activity, "请选择上门时间", calendar.getTimeInMillis(), 8, 9, 10,
					new DateTimeSelectDialog.Callback() {
						@Override
						public void onOK(long selectedDate, int selectedHour, int selectedMinutes) {
							DebugLog.d(TAG, "selectedHour = " + selectedHour + ", selectedMinutes = " + selectedMinutes);
							Calendar calendar = Calendar.getInstance(Locale.CHINESE);
							calendar.setTime(new Date(selectedDate));
							calendar.set(Calendar.HOUR_OF_DAY, selectedHour);
							calendar.set(Calendar.MINUTE, selectedMinutes);
							SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd E HH:mm", Locale.CHINESE);
							String resultDate = simpleDateFormat.format(calendar.getTime());
							((TextView) v).setText(resultDate);
							// A new time invalidates any earlier cleaner list, selection and
							// submit button, so they are hidden and the duration label reset,
							// forcing the user to pick a duration again and run a fresh cleaner
							// query.
							aQuery.id(R.id.cleanness_order_cleanners_commit_btn_container).visibility(View.GONE);
							aQuery.id(R.id.cleanness_order_cleanners_message).visibility(View.GONE);
							aQuery.id(R.id.cleanness_order_cleaners_separator).visibility(View.GONE);
							aQuery.id(R.id.cleanness_order_cleaners_available_cleaners_layout).visibility(View.GONE);
							aQuery.id(R.id.cleanness_order_cleaners_selected_cleaner).visibility(View.GONE);
							aQuery.id(R.id.cleanness_order_cleanners_remain_time).text("选择服务时长");
							// Stored in the machine format; the displayed text above uses a
							// separate pattern that includes the weekday.
							startTime = startTimeFormat.format(calendar.getTime());
							OrderCleanerFragment.this.selectedHour = selectedHour;
						}

						@Override
						public void onCancel() {
						}
					});
			dtsDialog.show(Gravity.CENTER | Gravity.BOTTOM, 0, 0, 0);
			break;
		case R.id.cleanness_order_cleanners_remain_time:
			// The duration cap depends on the start hour, so a start time is required first; an
			// empty startTime also results from the reset after payment.
			if (TextUtils.isEmpty(startTime)) {
				CustomToast toast = CustomToast.makeText(activity, "请先选择上门服务时间", 2000);
				toast.show();
				return;
			}
			// Duration is capped so the visit ends by 21:00 and lasts at most 7 hours, with 3 as
			// the minimum. Example: start at 16 gives 21 - 16 = 5, so the span is 3 to 5 (5 - 3 +
			// 1 = 3 values); start at 9 gives 12, capped to 7, so 3 to 7.
			int max = 21 - selectedHour;
			if (max > 7) {
				max = 7;
			}
			RemainTimeSelectDialog ddsDialog = new RemainTimeSelectDialog(activity, "请选择服务时长", 3, max - 3 + 1, new RemainTimeSelectDialog.Callback() {
				@Override public void onOK(int selectedHour) {
					remainTime = selectedHour;
					DebugLog.d(TAG, "selectedHour = " + selectedHour);
					((TextView) v).setText(selectedHour + "小时");
					// The field is set first and then passed in, so requestCleaners works with the
					// same value later used by the order.
					requestCleaners(startTime, remainTime);
				}

				@Override public void onCancel() {
				}

			});
			ddsDialog.show(Gravity.CENTER | Gravity.BOTTOM, 0, 0, 0);
			break;
		default:
			break;
		}
	}

	@SuppressWarnings("unchecked")
	private void requestCleanerFees() {
		StateView stateView = (StateView) aQuery.id(R.id.cleanness_order_cleanners_state_view).getView();
		stateView.setClickable(true);
		// Without a network no request is sent and the state view shows its no-network message.
		if (Environment.getInstance().isNetworkAvailable()) {
			stateView.showProgress("正在获取数据，请稍等");
			CleannessRequest.cleanerFees(getActivity(), "" + GlobalConstants.getCurrentCommunityId(), new AjaxCallback<String>() {
				@Override public void callback(String url, String json, AjaxStatus status) {
					super.callback(url, json, status);
					DebugLog.d(TAG, "cleanerFees callback() json = " + json);
					Gson gson = new Gson();
					try {
						CleanerFee cleanerFee = gson.fromJson(json, CleanerFee.class);
						if (cleanerFee != null && cleanerFee.getCode() == 1) {
							CleanerFee.Data data = cleanerFee.getData();
							if (data != null) {
								cleaner_fees = data.getCleaner_fee_list();
								// Any list that is not exactly seven entries long is treated as a
								// failure and falls through to the retry message, because pricing
								// later indexes this list by weekday.
								if (cleaner_fees != null && cleaner_fees.size() == 7) {
									// 按价格高低排序
									Collections.sort(cleaner_fees, new Comparator<Cleaner_fee>() {
										@Override
										public int compare(Cleaner_fee arg0, Cleaner_fee arg1) {
											return arg0.getPrice() < arg1.getPrice() ? -1 : 1;
										}
									});
									DebugLog.d(TAG, "cleaner_fees = " + cleaner_fees);
									stateView.setVisibility(View.GONE);
									// After the price sort the ends hold the extremes, e.g. prices
									// 30, 35, 40 give 30.0~40.0 in the summary text, since floats
									// are concatenated directly.
									minPrice = cleaner_fees.get(0).getPrice();
									maxPrice = cleaner_fees.get(cleaner_fees.size() - 1).getPrice();
									aQuery.id(R.id.cleanness_order_cleanners_service_detail).text(
											minPrice + "~" + maxPrice + "元/小时，3小时起");
									// 按星期天到周六顺序（1-7)排序
									Collections.sort(cleaner_fees, new Comparator<Cleaner_fee>() {
										@Override
										public int compare(Cleaner_fee arg0, Cleaner_fee arg1) {
											return arg0.getDay() < arg1.getDay() ? -1 : 1;
										}
									});
									DebugLog.d(TAG, "cleaner_fees = " + cleaner_fees);
									// Returning skips the error message below; every other path,
									// including a parse exception, reaches it.
									return;
								}
							}
						}
					}
					catch (Exception e) {
						DebugLog.e(TAG, "cleanerFees", e);
					}
					// The retry action reruns the whole request, including the network check and
					// progress display.
					stateView.showErrorWithAction("没有获取到阿姨的服务说明", "点我重试", new Runnable() {
						@Override
						public void run() {
							requestCleanerFees();
						}
					});
				}
			});
		}
		else {
			// This branch shows the state view's built-in no-network message and wires no retry
			// here.
			stateView.showErrorBecauseNoNetworking();
		}
	}

	private void requestCleaners(final String startTime, final int remainTime) {
		// Stale results from an earlier query are hidden before the new request; the list layout
		// itself is rebuilt or hidden in the callback.
		aQuery.id(R.id.cleanness_order_cleaners_separator).visibility(View.GONE);
		aQuery.id(R.id.cleanness_order_cleaners_selected_cleaner).visibility(View.GONE);
		aQuery.id(R.id.cleanness_order_cleanners_commit_btn_container).visibility(View.GONE);

		final Activity activity = getActivity();
		if (Environment.getInstance().isNetworkAvailable()) {
			AjaxCallback<RequestCleanerListResult> callback = new AjaxCallback<RequestCleanerListResult>() {
				@Override public void callback(String url, RequestCleanerListResult result, AjaxStatus status) {
					super.callback(url, result, status);
					// A null result, null data or an empty list all show the same message with no
					// click action.
					if (result == null) {
						showError("没有符合条件的阿姨，请您重新选择", null);
						return;
					}
					CleanerList cleanerList = result.getData();
					if (cleanerList == null) {
						showError("没有符合条件的阿姨，请您重新选择", null);
						return;
					}
					// Stored in the field so the whole list, not only the thumbnails, can be
					// handed to CleanersActivity.
					cleaners = (ArrayList<Cleaner>) cleanerList.getCleaner_list();
					if (cleaners == null || cleaners.isEmpty()) {
						showError("没有符合条件的阿姨，请您重新选择", null);
						return;
					}
					// 可优先选择保洁
					aQuery.id(R.id.cleanness_order_cleanners_message).visible().text("可优先选择保洁").textColor(Color.BLACK).clicked(null)
							.getTextView()
							.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
					aQuery.id(R.id.cleanness_order_cleaners_separator).visible();

					LinearLayout availableCleanersLayout = (LinearLayout) aQuery.id(R.id.cleanness_order_cleaners_available_cleaners_layout).visible()
							.getView();
					// Old thumbnails are removed so repeated queries do not stack rows.
					int padding = getActivity().getResources().getDimensionPixelSize(R.dimen.dp750_30);
					availableCleanersLayout.setPadding(padding, 0, padding, 0);
					availableCleanersLayout.removeAllViews();

					// At most three cleaners are shown inline; e.g. eight results give three
					// thumbnails plus the total-count label.
					int count = cleaners.size();
					if (count > 3) {
						count = 3;
					}
					int imageTopPadding = UIUtil.dip2px(getActivity(), 15);
					LinearLayout.LayoutParams LLP_strut = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					int dp100 = getActivity().getResources().getDimensionPixelSize(R.dimen.dp750_100);
					LinearLayout.LayoutParams LLP_image = new LinearLayout.LayoutParams(dp100, dp100);
					for (int i = 0; i < count; i++) {
						LinearLayout layout = new LinearLayout(getActivity());
						layout.setOrientation(LinearLayout.VERTICAL);
						layout.setGravity(Gravity.CENTER);
						// Only the first cell has no left padding, so the gap of 15dp falls
						// between cells and not at the row's edge.
						if (i == 0) {
							layout.setPadding(0, imageTopPadding, 0, imageTopPadding);
						}
						else {
							layout.setPadding(imageTopPadding, imageTopPadding, 0, imageTopPadding);
						}

						Cleaner cleaner = cleaners.get(i);
						ImageView imageView = new ImageView(getActivity());
						imageView.setScaleType(ImageView.ScaleType.FIT_START);
						imageView.setBackgroundColor(Color.TRANSPARENT);
						imageView.setImageResource(R.drawable.cleanness_default_cleaner_icon);
						// The default icon stays in place until the image at the cleaner's address
						// has loaded.
						CleannessManager.asyncLoad(imageView, cleaner.getImage());

						TextView textView = new TextView(getActivity());
						textView.setText(cleaner.getName());
						textView.setTextColor(Color.parseColor("#222222"));
						textView.setTextSize(16);
						textView.setGravity(Gravity.CENTER_HORIZONTAL);

						layout.addView(imageView, LLP_image);
						layout.addView(textView, LLP_strut);
						availableCleanersLayout.addView(layout, LLP_strut);
					}
					// The total count comes from the server's count, not from cleaners.size(), so
					// it can exceed the number of thumbnails.
					TextView textView = new TextView(getActivity());
					textView.setText(cleanerList.getTotal_count() + "位保洁");
					textView.setTextColor(Color.parseColor("#888888"));
					textView.setTextSize(16);
					textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
					textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_right, 0);
					// A weight of 1 lets this label take the width left after the thumbnails, with
					// its text and arrow pushed to the right.
					availableCleanersLayout.addView(textView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.MATCH_PARENT, 1));
					// Tapping anywhere in the row opens the full chooser with no cleaner
					// preselected.
					availableCleanersLayout.setOnClickListener(new OnClickListener() {
						@Override public void onClick(View v) {
							startCleanersActivity(startTime, remainTime, null);
						}
					});
				}

			};
			// The progress dialog is attached to the request so it is shown while the call is
			// running.
			AjaxCallback<RequestCleanerListResult> ajaxCallback = callback.progress(Request.getProgressDialog(activity, "载入中"));
			CleannessRequest.getAvailableCleaners(activity, startTime, remainTime, 1, 10, ajaxCallback);
		}
		else {
			// Offline, the message itself becomes the link to the system network settings.
			showError("未连网，请点我进行连网！", new OnClickListener() {
				@Override public void onClick(View v) {
					LauncherManager.startNetSetting(getActivity());
				}
			});
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		DebugLog.d(TAG, "getActivity() data = " + data);

		// 选择阿姨accepted
		if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_CLEANER) {
			// Only reached with RESULT_OK from the chooser, so data is expected to carry the
			// picked cleaner.
			final Cleaner cleaner = data.getParcelableExtra("cleaner");
			DebugLog.d(TAG, "cleaner = " + cleaner);
			if (cleaner != null) {
				aQuery.id(R.id.cleanness_order_cleanners_commit_btn_container).visible();
				// The click handler captures this cleaner; picking again replaces the listener, so
				// only the latest choice is submitted.
				aQuery.id(R.id.cleanness_order_cleanners_commit_btn).clicked(new OnClickListener() {
					@Override
					public void onClick(View v) {
						final ProgressDialog progressDialog = Request.getProgressDialog(getActivity(), "提交中");
						CleannessRequest.postOrder(getActivity(), startTime, remainTime, cleaner.getUuid(), new AjaxCallback<CreateOrderResult>() {
							@Override public void callback(String url, CreateOrderResult result, AjaxStatus status) {
								// Starts as a generic failure text and is replaced by the server
								// message whenever a result arrives.
								String msg = "提交订单失败";
								if (result != null) {
									msg = result.getMsg();
									// ================正常情况下的流程==================
									if (result.getCode() == 1) {
										DataEntity data = result.getData();
										if (data != null) {
											CleanerOrderEntity order = data.getCleaner_order();
											if (order != null) {
												CleanerOrderEntity.UserEntity user = order.getUser();
												String userId = "";
												if (user != null) {
													userId = user.getUuid();
												}
												// A missing user id or pay callback URL aborts with
												// a toast before any price lookup.
												if (TextUtils.isEmpty(userId)) {
													CustomToast.makeText(getActivity(), "提交订单失败", 2000).show();
													progressDialog.dismiss();
													return;
												}
												String callbackUrl = order.getPay_callback_url();
												if (TextUtils.isEmpty(callbackUrl)) {
													CustomToast.makeText(getActivity(), "提交订单失败", 2000).show();
													progressDialog.dismiss();
													return;
												}
												String order_num = order.getOrder_num();
												String feeId = order.getUuid();
												double amount = order.getAmount();
												// If order number or order id is empty, control
												// falls out of the nested checks to the toast below
												// with the server message.
												if (!TextUtils.isEmpty(order_num) && !TextUtils.isEmpty(feeId)) {
													Date startTimeMillis = null;
													try {
														startTimeMillis = startTimeFormat.parse(startTime);
													}
													catch (Exception e) {
														DebugLog.d(TAG, "", e);
													}
													Calendar calendar = Calendar.getInstance(Locale.CHINESE);
													calendar.setTime(startTimeMillis);
													// DAY_OF_WEEK runs 1 for Sunday to 7 for Saturday,
													// matching the day order of cleaner_fees. Example: a
													// Wednesday visit gives 4, so index 3 selects the
													// fee whose day is 4.
													int index = calendar.get(Calendar.DAY_OF_WEEK);
													DebugLog.d(TAG, "index = " + index);
													float price = cleaner_fees.get(index - 1).getPrice();
													DebugLog.d(TAG, "price = " + price);
													Intent intent = new Intent(getActivity(), PayOrderActivity.class);
													intent.putExtra("startTime", startTime);
													intent.putExtra("remainTime", remainTime);
													intent.putExtra("price_per_hour", price);
													intent.putExtra("total_price", amount);
													intent.putExtra("cleaner", cleaner);
													intent.putExtra("order_num", order_num);
													intent.putExtra("feeId", feeId);
													intent.putExtra("userId", userId);
													intent.putExtra("callbackUrl", callbackUrl);
													// Passes the looked-up hourly rate alongside the
													// server's total amount; the payment screen's return
													// is handled under REQUEST_CODE_ORDER.
													startActivityForResult(intent, REQUEST_CODE_ORDER);
													progressDialog.dismiss();
													return;
												}
											}
										}
									}
									else if (TextUtils.isEmpty(msg)) {
										// A failure code with no server message falls back to the
										// generic text.
										msg = "提交订单失败";
									}
									// ================正常情况下的流程==================
								}
								// Every path not already returned ends here, so the dialog is
								// dismissed once per callback.
								CustomToast toast = CustomToast.makeText(getActivity(), msg, 2000);
								toast.show();
								progressDialog.dismiss();
							}
						});
					}
				});
				// With a cleaner chosen, the inline list and its prompt give way to a single card
				// for that cleaner.
				aQuery.id(R.id.cleanness_order_cleanners_message).visibility(View.GONE);
				aQuery.id(R.id.cleanness_order_cleaners_separator).visibility(View.GONE);
				aQuery.id(R.id.cleanness_order_cleaners_available_cleaners_layout).visibility(View.GONE);

				// The container's old click handler and card are cleared so repeated choices do
				// not stack.
				ViewGroup cleaner_container = (ViewGroup) aQuery.id(R.id.cleanness_order_cleaners_selected_cleaner).getView();
				cleaner_container.setOnClickListener(null);
				cleaner_container.removeAllViews();
				cleaner_container.setVisibility(View.VISIBLE);
				View view = getActivity().getLayoutInflater().inflate(R.layout.cleanness_cleanner_list_item, cleaner_container, false);

				TextView name = (TextView) view.findViewById(R.id.cleanness_cleanner_list_item_name);
				name.setText(cleaner.getName());

				TextView age = (TextView) view.findViewById(R.id.cleanness_cleanner_list_item_age);
				age.setText(cleaner.getAge() + "岁");

				TextView city = (TextView) view.findViewById(R.id.cleanness_cleanner_list_item_city);
				city.setText(cleaner.getNative_place());

				TextView serviceCount = (TextView) view.findViewById(R.id.cleanness_cleanner_list_item_count);
				serviceCount.setText("服务 " + cleaner.getService_count() + "次");

				TextView myCount = (TextView) view.findViewById(R.id.cleanness_cleanner_list_item_my_count);
				int mycount = cleaner.getMy_count();
				// The booking count line appears only for cleaners this user has booked before;
				// zero or less hides it.
				if (mycount > 0) {
					myCount.setText("我预约过" + mycount + "次");
					myCount.setVisibility(View.VISIBLE);
				}
				else {
					myCount.setVisibility(View.GONE);
				}

				ImageView imageView = (ImageView) view.findViewById(R.id.cleanness_cleanner_list_item_icon);
				CleannessManager.asyncLoad(imageView, cleaner.getImage());

				RatingBar ratingBar = (RatingBar) view.findViewById(R.id.cleanness_cleanner_list_item_ratingbar);
				ratingBar.setRating(cleaner.getStar_level());

				TextView changeCleannerBtn = (TextView) view.findViewById(R.id.cleanness_cleanner_list_item_change_cleanner_btn);
				changeCleannerBtn.setVisibility(View.VISIBLE);
				// Reopens the chooser with the current cleaner passed in, along with the saved
				// list.
				changeCleannerBtn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						startCleanersActivity(startTime, remainTime, cleaner);
					}
				});

				// Parts of the shared list-item layout that the card does not use are hidden.
				View check = view.findViewById(R.id.cleanness_cleanner_list_item_check);
				check.setVisibility(View.GONE);

				View seperator = view.findViewById(R.id.cleanness_cleanner_list_item_seperator);
				seperator.setVisibility(View.GONE);

				View comments = view.findViewById(R.id.cleanness_cleanner_list_item_comments);
				comments.setVisibility(View.GONE);
				cleaner_container.addView(view);
			}

		}

		// Runs for any result from the payment screen, success or not, and returns the screen to
		// its starting state.
		if (requestCode == REQUEST_CODE_ORDER) {
			aQuery.id(R.id.cleanness_order_cleanners_commit_btn_container).visibility(View.GONE);
			LinearLayout linearLayout = (LinearLayout) aQuery.id(R.id.cleanness_order_cleaners_selected_cleaner).getView();
			linearLayout.removeAllViews();
			linearLayout.setVisibility(View.GONE);
			aQuery.id(R.id.cleanness_order_cleanners_time).text("选择上门服务时间");
			aQuery.id(R.id.cleanness_order_cleanners_remain_time).text("选择服务时长");
			// Clearing startTime makes the duration dialog refuse to open until a new visit time
			// is picked.
			startTime = "";
			selectedHour = 0;
		}
	}

	/**
	 * Reuses the message line for errors in gray with a failure icon; a null listener also clears
	 * any earlier click action on it.
	 */
	private void showError(String text, OnClickListener listener) {
		aQuery.id(R.id.cleanness_order_cleanners_message).visible()
				.text(text)
				.textColor(Color.GRAY)
				.clicked(listener)
				.getTextView()
				.setCompoundDrawablesWithIntrinsicBounds(R.drawable.im_send_failure_tip_normal, 0, 0, 0);
		aQuery.id(R.id.cleanness_order_cleaners_separator).visibility(View.GONE);
		aQuery.id(R.id.cleanness_order_cleaners_available_cleaners_layout).visibility(View.GONE);
		aQuery.id(R.id.cleanness_order_cleaners_selected_cleaner).visibility(View.GONE);
	}

	/**
	 * The cleaner may be null for a fresh pick; everything travels in one bundle under the "args"
	 * extra.
	 */
	private void startCleanersActivity(String startTime, int remainTime, Cleaner cleaner) {
		Bundle bundle = new Bundle();
		bundle.putString("startTime", startTime);
		bundle.putInt("remainTime", remainTime);
		bundle.putParcelable("cleaner", cleaner);
		// Shares the current query result, so the chooser lists what this screen last fetched.
		bundle.putParcelableArrayList("cleaners", cleaners);
		Intent intent = new Intent(getActivity(), CleanersActivity.class);
		intent.putExtra("args", bundle);
		startActivityForResult(intent, REQUEST_CODE_CLEANER);
	}
}
