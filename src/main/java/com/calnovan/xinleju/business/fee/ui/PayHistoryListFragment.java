/*
 * Shows the paid-fee history in a pull-to-refresh list whose rows can expand to show details. Each
 * time the fragment becomes visible it reloads page 1 with 10 rows. onRefreshOrLoadMore checks
 * that a room is bound, requests one page, parses it with Gson, then replaces the rows on refresh
 * or appends them on load-more. Every path of the reply reports its outcome to the container
 * through finishRequest. The inner adapter keeps an expanded flag per list position; getView draws
 * rows from these flags and onClick toggles them, and a refresh clears them.
 */
package com.calnovan.xinleju.business.fee.ui;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;
import com.calnovan.xinleju.GlobalConstants;
import com.calnovan.xinleju.R;
import com.calnovan.xinleju.business.account.entity.DomainInfo;
import com.calnovan.xinleju.business.fee.FeeRequest;
import com.calnovan.xinleju.business.fee.entity.FeesPaidResult;
import com.calnovan.xinleju.business.fee.entity.FeesPaidResult.Message;
import com.calnovan.xinleju.business.fee.entity.FeesPaidResult.Message.Lists;
import com.calnovan.xinleju.business.fee.entity.FeesPaidResult.Message.Lists.FeesPaid;
import com.calnovan.xinleju.framework.ui.adapter.ItemAdapter;
import com.calnovan.xinleju.framework.ui.adapter.ViewHolder;
import com.calnovan.xinleju.framework.ui.pullable.PullableListView;
import com.calnovan.xinleju.framework.ui.pullable.PullableListViewContainer;
import com.calnovan.xinleju.framework.ui.pullable.PullableListViewContainer.Type;
import com.calnovan.xinleju.framework.ui.toast.CustomToast;
import com.calnovan.xinleju.framework.util.DebugLog;

import java.util.List;

public final class PayHistoryListFragment extends Fragment implements PullableListViewContainer.RefreshOrLoadMoreCallback {

	private static final String TAG = PayHistoryListFragment.class.getSimpleName();

	private PullableListViewContainer pullableListViewContainer;

	/**
	 * Created empty in onCreateView; onRefreshOrLoadMore writes to it, so the view must exist
	 * before any load runs.
	 */
	private FeesPaidAdapter feesPaidAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		pullableListViewContainer = new PullableListViewContainer(getActivity());

		final PullableListView pullableListView = pullableListViewContainer.getPullableListView();
		pullableListView.setAdapter(feesPaidAdapter = new FeesPaidAdapter(null));
		pullableListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		pullableListViewContainer.setRefreshOrLoadMoreCallback(this);

		return pullableListViewContainer;
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		DebugLog.i(TAG, "onHiddenChanged()");

		if (!hidden) {
			// Showing the fragment again always restarts from page 1 with 10 rows, dropping rows
			// that load-more had added.
			onRefreshOrLoadMore(pullableListViewContainer, Type.REFRESH, 1, 10);
		}

	}

	@Override
	public void onRefreshOrLoadMore(final PullableListViewContainer pullableListViewContainer, final Type type, int pageNum, int pageSize) {

		final Activity activity = getActivity();

		DomainInfo domainInfo = GlobalConstants.getDomainInfo();

		// Without a bound room the request is never sent, and the container is told the request
		// failed so its progress state ends.
		if (domainInfo == null || domainInfo.room_id == 0) {
			CustomToast.makeText(activity, "您不是业主，不能执行此操作，请进行认证后再操作，谢谢！", 2000L).show();
			pullableListViewContainer.finishRequest(type, false, "刷新失败");
			return;
		}

		String corpName = "鑫苑物业";
		// The room id is sent as decimal text, e.g. room_id 88 becomes "88".
		String roomId = "" + domainInfo.room_id;

		FeeRequest.getFeesPaid(activity, corpName, roomId, pageNum, pageSize, new AjaxCallback<String>() {

			@Override
			public void callback(String url, String json, AjaxStatus status) {
				DebugLog.d(TAG, "getFeesPaid() json = " + json);
				Gson gson = new Gson();
				try {
					FeesPaidResult feesPaidResult = gson.fromJson(json, FeesPaidResult.class);
					DebugLog.d(TAG, "feesPaidResult = " + feesPaidResult);
					// Only isSucc == 1 is success; exceptions from parsing or from missing nested
					// objects are logged in the catch and fall through to the failure report
					// below.
					if (feesPaidResult.getMessage().getHead().getIsSucc() == 1) {

						Message message = feesPaidResult.getMessage();

						if (message != null) {

							List<FeesPaid> feesPaids = null;
							Lists lists = message.getLists();
							if (lists != null) {
								feesPaids = lists.getList();
							}

							// A missing or empty list counts as success with an empty-state
							// message, and a refresh also empties the rows.
							if (feesPaids == null || feesPaids.isEmpty()) {
								if (type == PullableListViewContainer.Type.REFRESH) {
									feesPaidAdapter.expandeds.clear();
									feesPaidAdapter.setItems(null);
								}
								pullableListViewContainer.finishRequest(type, true, "刷新成功", "您没有账单历史");
								return;
							}

							// A refresh clears the expanded flags because positions now point at
							// new rows; a load-more keeps them, since appended rows take higher
							// positions (e.g. a second page of 10 fills positions 10 to 19).
							switch (type) {
							case REFRESH:
								feesPaidAdapter.expandeds.clear();
								feesPaidAdapter.setItems(feesPaids);
								pullableListViewContainer.finishRequest(type, true, "刷新成功", "");
								break;
							case LOAD_MORE:
								feesPaidAdapter.addAll(feesPaids);
								pullableListViewContainer.finishRequest(type, true, "加载成功", "");
								break;
							}
							// Returning skips the failure report below, so each reply calls
							// finishRequest exactly once.
							return;
						}
					} else {
						// Server error text is preferred; an empty one falls back to the default
						// message, and the failure report below still runs.
						String description = feesPaidResult.getMessage().getHead().getErrMsg();
						if (TextUtils.isEmpty(description)) {
							description = "获取账单失败";
						}
						CustomToast.makeText(PayHistoryListFragment.this.getActivity(), description, 2000L).show();
					}
				} catch (Exception e) {
					DebugLog.e(TAG, "getFeesPaid()", e);
				}

				// Reached after a server error, an exception, or a null message; each type gets
				// its own retry hint.
				switch (type) {
				case REFRESH:
					pullableListViewContainer.finishRequest(type, false, "刷新失败", "没有获取到数据，请下拉刷新重试");
					break;
				case LOAD_MORE:
					pullableListViewContainer.finishRequest(type, false, "加载失败", "没有获取到数据，请上拉重新加载");
					break;
				}
			}
		});

	}

	private final class FeesPaidAdapter extends ItemAdapter<FeesPaidResult.Message.Lists.FeesPaid> implements View.OnClickListener {

		/**
		 * Keyed by list position; an absent key reads as false, so new rows start collapsed.
		 */
		private SparseBooleanArray expandeds = new SparseBooleanArray();

		protected FeesPaidAdapter(List<FeesPaidResult.Message.Lists.FeesPaid> items) {
			super(items);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			FeesPaidResult.Message.Lists.FeesPaid feesPaid = getItem(position);

			ViewHolder viewHolder = ViewHolder.getViewHolder(position, R.layout.maintenance_fee_pay_history_list_item, convertView, parent);

			TextView billsDateTv = (TextView) viewHolder.getWidgetView(R.id.maintenance_fee_pay_history_list_item_BillsDate);
			TextView idTv = (TextView) viewHolder.getWidgetView(R.id.maintenance_fee_pay_history_list_item_id);
			TextView costNameTv = (TextView) viewHolder.getWidgetView(R.id.maintenance_fee_pay_history_list_item_CostName);
			TextView dueAmountTv = (TextView) viewHolder.getWidgetView(R.id.maintenance_fee_pay_history_list_item_DueAmount);

			billsDateTv.setText(feesPaid.getFeesID());
			idTv.setText("票号：" + feesPaid.getBillsSign());
			costNameTv.setText(feesPaid.getCostName());
			dueAmountTv.setText("" + feesPaid.getDueAmount());

			ImageView indicatorIv = (ImageView) viewHolder.getWidgetView(R.id.maintenance_fee_pay_history_list_item_dropdown_indicator);
			// Rows are recycled, so both tags are rewritten on every getView to point onClick at
			// this row's current position and holder.
			indicatorIv.setTag(R.id.maintenance_fee_pay_history_list_item_id, position);
			indicatorIv.setTag(R.id.maintenance_fee_pay_history_list_item_dropdown_indicator, viewHolder);
			indicatorIv.setOnClickListener(this);

			View dropDownLayout = viewHolder.getWidgetView(R.id.maintenance_fee_pay_history_list_item_dropdown_layout);

			// The detail block is filled here as well as in onClick, so a recycled row redraws its
			// expanded state correctly after scrolling.
			Boolean isExpanded = expandeds.get(position);
			if (isExpanded != null && isExpanded) {
				indicatorIv.setImageResource(R.drawable.list_unexpand);
				dropDownLayout.setVisibility(View.VISIBLE);
				((TextView) viewHolder.getWidgetView(R.id.maintenance_fee_pay_history_list_item_dropdown_fee_date)).setText(feesPaid.getFeesDueDate());
				((TextView) viewHolder.getWidgetView(R.id.maintenance_fee_pay_history_list_item_dropdown_DueAmount)).setText("" + feesPaid.getDueAmount());
				((TextView) viewHolder.getWidgetView(R.id.maintenance_fee_pay_history_list_item_dropdown_WaivAmount)).setText("" + feesPaid.getWaivAmount());
				TextView precAmountTv = (TextView) viewHolder.getWidgetView(R.id.maintenance_fee_pay_history_list_item_dropdown_PrecAmount);
				// The late-fee row and its parent are shown only when the business type equals
				// this literal; otherwise the parent is hidden so a recycled row shows no stale
				// amount.
				boolean offset = "冲抵".equals(feesPaid.getBusinessTypeName());
				((ViewGroup) precAmountTv.getParent()).setVisibility(offset ? View.VISIBLE : View.GONE);
				if (offset) {
					precAmountTv.setText("" + feesPaid.getLateFeeAmount());
				}
			} else {
				indicatorIv.setImageResource(R.drawable.list_expand);
				dropDownLayout.setVisibility(View.GONE);
			}

			return viewHolder.getConvertView();
		}

		@Override
		public void onClick(View v) {
			// The row is updated in place without notifying the adapter; the flag written here is
			// what getView uses the next time the row is drawn.
			ViewHolder viewHolder = (ViewHolder) v.getTag(R.id.maintenance_fee_pay_history_list_item_dropdown_indicator);
			ImageView indicatorIv = (ImageView) viewHolder.getWidgetView(R.id.maintenance_fee_pay_history_list_item_dropdown_indicator);
			View dropDownLayout = viewHolder.getWidgetView(R.id.maintenance_fee_pay_history_list_item_dropdown_layout);
			int position = (Integer) v.getTag(R.id.maintenance_fee_pay_history_list_item_id);
			Boolean isExpanded = expandeds.get(position);
			if (isExpanded != null && isExpanded) {
				DebugLog.d(TAG, "DropUp");
				indicatorIv.setImageResource(R.drawable.list_expand);
				expandeds.put(position, false);
				dropDownLayout.setVisibility(View.GONE);

			} else {
				DebugLog.d(TAG, "DropDown");
				indicatorIv.setImageResource(R.drawable.list_unexpand);
				expandeds.put(position, true);
				dropDownLayout.setVisibility(View.VISIBLE);

				// Fills the same detail fields as the expanded branch of getView; both must be
				// changed together to stay consistent.
				FeesPaidResult.Message.Lists.FeesPaid feesPaid = getItem(position);

				TextView feeDateTv = (TextView) viewHolder.getWidgetView(R.id.maintenance_fee_pay_history_list_item_dropdown_fee_date);
				feeDateTv.setText(feesPaid.getFeesDueDate());

				TextView DueAmountTv = (TextView) viewHolder.getWidgetView(R.id.maintenance_fee_pay_history_list_item_dropdown_DueAmount);
				DueAmountTv.setText("" + feesPaid.getDueAmount());

				TextView WaivAmountTv = (TextView) viewHolder.getWidgetView(R.id.maintenance_fee_pay_history_list_item_dropdown_WaivAmount);
				WaivAmountTv.setText("" + feesPaid.getWaivAmount());

				TextView PrecAmountTv = (TextView) viewHolder.getWidgetView(R.id.maintenance_fee_pay_history_list_item_dropdown_PrecAmount);
				// Same business-type rule as in getView, so toggling and redrawing show the same
				// late-fee visibility.
				if ("冲抵".equals(feesPaid.getBusinessTypeName())) {
					ViewGroup ancestor = (ViewGroup) PrecAmountTv.getParent();
					ancestor.setVisibility(View.VISIBLE);
					PrecAmountTv.setText("" + feesPaid.getLateFeeAmount());
				} else {
					ViewGroup ancestor = (ViewGroup) PrecAmountTv.getParent();
					ancestor.setVisibility(View.GONE);
				}
			}
		}

	}
}
