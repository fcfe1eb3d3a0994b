/*
 * Shows the signed-in owner's bills as a pull-to-refresh, paged list whose rows can expand to show
 * one cost detail. onCreateView builds a PullableListViewContainer, attaches FeesAdapter and
 * registers the fragment as the container's refresh/load-more callback. Each time the fragment is
 * shown again, it starts a page-one refresh. onRefreshOrLoadMore checks the room in the global
 * domain info, requests one page of fees, parses the JSON with Gson, then either replaces or
 * appends the adapter's items and reports the outcome to the container. FeesAdapter keeps
 * per-position expanded state that getView and onClick both read, and a refresh clears it along
 * with the items.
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
import com.calnovan.xinleju.business.fee.entity.FeesResult;
import com.calnovan.xinleju.framework.ui.adapter.ItemAdapter;
import com.calnovan.xinleju.framework.ui.adapter.ViewHolder;
import com.calnovan.xinleju.framework.ui.pullable.PullableListView;
import com.calnovan.xinleju.framework.ui.pullable.PullableListViewContainer;
import com.calnovan.xinleju.framework.ui.toast.CustomToast;
import com.calnovan.xinleju.framework.util.DebugLog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class AllBillListFragment extends Fragment implements PullableListViewContainer.RefreshOrLoadMoreCallback {

    private static final String TAG = AllBillListFragment.class.getSimpleName();
    /**
     * Set in onCreateView and used by onHiddenChanged; the request callback instead uses the
     * container passed into onRefreshOrLoadMore.
     */
    private PullableListViewContainer pullableListViewContainer;
    /**
     * Assigned inline in onCreateView; the request callback changes its items and expanded map, so
     * it must exist before any response arrives.
     */
    private FeesAdapter feesAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        pullableListViewContainer = new PullableListViewContainer(getActivity());
        PullableListView pullableListView = pullableListViewContainer.getPullableListView();
        // The adapter starts from a null item list, so rows appear only after a request calls
        // setItems or addAll.
        pullableListView.setAdapter(feesAdapter = new FeesAdapter(null));
        // A transparent selector keeps touched rows from showing a highlight.
        pullableListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        pullableListViewContainer.setRefreshOrLoadMoreCallback(this);
        return pullableListViewContainer;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        DebugLog.i(TAG, "onHiddenChanged()");
        // Runs only when the fragment becomes visible: it reloads page 1 with 10 rows as a
        // refresh, so a successful response drops any loaded extra pages and expanded rows.
        if (!hidden) {
            onRefreshOrLoadMore(pullableListViewContainer, PullableListViewContainer.Type.REFRESH, 1, 10);
        }
    }

    @Override
    public void onRefreshOrLoadMore(final PullableListViewContainer pullableListViewContainer, final PullableListViewContainer.Type type, int pageNum, int pageSize) {
        final Activity activity = getActivity();
        DomainInfo domainInfo = GlobalConstants.getDomainInfo();
        // A room_id of 0 is treated like missing domain info: a toast is shown, the request
        // finishes as failed with the same type, and no fee request is sent.
        if (domainInfo == null || 0 == domainInfo.room_id) {
            CustomToast.makeText(activity, "您不是业主，不能执行此操作，请进行认证后再操作，谢谢！", 2000L).show();
            pullableListViewContainer.finishRequest(type, false, "刷新失败");
        } else {

            // A fixed corporation name goes with every fee request.
            String CorpName = "鑫苑物业";

            // The property id is the room id as a decimal string, e.g. room 1203 becomes "1203".
            String Propertyid = domainInfo.room_id + "";
            FeeRequest.getFees(activity, CorpName, Propertyid, pageNum, pageSize, new AjaxCallback<String>() {
                @Override
                public void callback(String url, String json, AjaxStatus status) {
                    DebugLog.d(TAG, "getFees() json = " + json);

                    Gson gson = new Gson();
                    try {
                        FeesResult feesResult = gson.fromJson(json, FeesResult.class);
                        DebugLog.d(TAG, "feesResult = " + feesResult);
                        // Only an IsSucc value of 1 counts as success; any other value takes the
                        // error branch.
                        if (feesResult.getMessage().getHead().getIsSucc() == 1) {
                            FeesResult.Message message = feesResult.getMessage();
                            // When message is null nothing below returns, so control falls through
                            // to the failure switch at the end.
                            if (message != null) {
                                FeesResult.Message.Lists lists = message.getLists();
                                if (lists == null) {
                                    // A missing lists object counts as success with an empty-state
                                    // message, but unlike the empty-list case below, the adapter
                                    // keeps its current items even on refresh.
                                    pullableListViewContainer.finishRequest(type, true, "刷新成功", "您没有账单");
                                    return;
                                } else {
                                    List<FeesResult.Message.Lists.Fee> fees = lists.getList();
                                    // A null or empty list is a successful result with an
                                    // empty-state message, and a refresh also empties the adapter.
                                    if (fees == null || fees.isEmpty()) {
                                        if (type == PullableListViewContainer.Type.REFRESH) {
                                            feesAdapter.expandeds.clear();
                                            feesAdapter.setItems(new ArrayList<FeesResult.Message.Lists.Fee>());
                                        }
                                        pullableListViewContainer.finishRequest(type, true, "刷新成功", "您没有账单");
                                        return;
                                    } else {
                                        switch (type) {
                                            case REFRESH:
                                                feesAdapter.expandeds.clear();
                                                // A refresh replaces every item and clears
                                                // expansion, because expanded flags are keyed by
                                                // positions in the old list.
                                                feesAdapter.setItems(fees);
                                                pullableListViewContainer.finishRequest(type, true, "刷新成功", "");
                                                return;
                                            case LOAD_MORE:
                                                // Load more appends, so existing rows keep their
                                                // positions and their expanded flags stay valid.
                                                feesAdapter.addAll(fees);
                                                pullableListViewContainer.finishRequest(type, true, "加载成功", "");
                                                return;
                                            default:
                                                return;
                                        }
                                    }
                                }
                            }
                        } else {
                            // The server's error text is used, or a default message when it is
                            // empty; after the toast, control falls through to the failure finish
                            // below.
                            String errMsg = feesResult.getMessage().getHead().getErrMsg();
                            if (TextUtils.isEmpty(errMsg)) {
                                errMsg = "获取账单失败";
                            }
                            CustomToast.makeText(AllBillListFragment.this.getActivity(), errMsg, 2000L).show();
                        }
                    } catch (Exception e) {
                        // Gson or null-access errors are only logged here and then end in the
                        // failure switch as well.
                        DebugLog.e(TAG, "getFees()", e);
                    }

                    // Reached only when nothing above returned: a non-success head, a null
                    // message, or an exception.
                    switch (type) {
                        case REFRESH:
                            pullableListViewContainer.finishRequest(type, false, "刷新失败", "没有获取到数据，请下拉刷新重试");
                            break;
                        case LOAD_MORE:
                            pullableListViewContainer.finishRequest(type, false, "加载失败", "没有获取到数据，请上拉重新加载");
                            break;
                        default:
                            break;
                    }
                }
            });
        }
    }

    private final class FeesAdapter extends ItemAdapter<FeesResult.Message.Lists.Fee> implements View.OnClickListener {

        /**
         * dateFormat1 parses the yyyyMM input and dateFormat2 renders it as MM/yyyy; both belong
         * to this adapter instance.
         */
        private SimpleDateFormat dateFormat1;
        private SimpleDateFormat dateFormat2;
        /**
         * Maps a row position to its expanded flag; a position with no entry is collapsed.
         */
        private SparseBooleanArray expandeds;

        protected FeesAdapter(List<FeesResult.Message.Lists.Fee> items) {
            super(items);
            dateFormat1 = new SimpleDateFormat("yyyyMM", Locale.CHINESE);
            dateFormat2 = new SimpleDateFormat("MM/yyyy", Locale.CHINESE);
            expandeds = new SparseBooleanArray();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            DebugLog.d(TAG, "getView()");

            FeesResult.Message.Lists.Fee fee = getItem(position);
            ViewHolder viewHolder = ViewHolder.getViewHolder(position, R.layout.maintenance_fee_all_bill_list_item, convertView, parent);
            TextView dateTv = (TextView) viewHolder.getWidgetView(R.id.maintenance_fee_all_bill_list_item_date);
            TextView totalDueAmountTv = (TextView) viewHolder.getWidgetView(R.id.maintenance_fee_all_bill_list_item_TotalDueAmount);
            try {
                // For example, "201703" parses as March 2017 and displays as "03/2017"; on a
                // ParseException the text view is not updated.
                dateTv.setText(dateFormat2.format(dateFormat1.parse(fee.getYearMonth())));
            } catch (ParseException e) {
                DebugLog.e(TAG, "getView()", e);
            }
            // Concatenating with "" turns the amount into text whatever its type.
            totalDueAmountTv.setText(fee.getTotalDueAmount() + "");

            ImageView indicatorIv = (ImageView) viewHolder.getWidgetView(R.id.maintenance_fee_all_bill_list_item_dropdown_indicator);
            // the indicator carries its row position and holder for onClick
            indicatorIv.setTag(R.id.maintenance_fee_all_bill_list_item_date, position);
            // The resource ids serve only as tag keys; onClick reads the boxed Integer position
            // and this holder back from them.
            indicatorIv.setTag(R.id.maintenance_fee_all_bill_list_item_dropdown_indicator, viewHolder);
            indicatorIv.setOnClickListener(this);

            View dropDownLayout = viewHolder.getWidgetView(R.id.maintenance_fee_all_bill_list_item_dropdown_layout);
            // getView rebuilds the indicator and the layout visibility from this map, and the
            // detail text for expanded rows.
            Boolean isExpanded = expandeds.get(position);
            if (isExpanded != null && isExpanded) {
                indicatorIv.setImageResource(R.drawable.list_expand);
                dropDownLayout.setVisibility(View.VISIBLE);
                // The detail is rebound on every expanded bind, because the row view may last have
                // shown another item.
                bindDetail(viewHolder, fee);
            } else {
                indicatorIv.setImageResource(R.drawable.list_unexpand);
                dropDownLayout.setVisibility(View.GONE);
            }

            return viewHolder.getConvertView();
        }

        /**
         * Shows only the first detail entry; when there is none, both texts are blanked so a
         * reused row shows no stale detail.
         */
        private void bindDetail(ViewHolder viewHolder, FeesResult.Message.Lists.Fee fee) {
            TextView nameTv = (TextView) viewHolder.getWidgetView(R.id.maintenance_fee_all_bill_list_item_CostName);
            TextView valueTv = (TextView) viewHolder.getWidgetView(R.id.maintenance_fee_all_bill_list_item_DebtsAmount);
            List<FeesResult.Message.Lists.Fee.Detail> details = fee.getDetailList();
            FeesResult.Message.Lists.Fee.Detail detail = (details != null && !details.isEmpty()) ? details.get(0) : null;
            if (detail != null) {
                nameTv.setText(detail.getCostName());
                valueTv.setText(detail.getDebtsAmount() + "");
            } else {
                nameTv.setText("");
                valueTv.setText("");
            }
        }

        @Override
        public void onClick(View v) {
            // Position and holder come from the tags getView set last on this indicator, so the
            // click acts on the item currently bound to the row.
            ViewHolder viewHolder = (ViewHolder) v.getTag(R.id.maintenance_fee_all_bill_list_item_dropdown_indicator);
            ImageView indicatorIv = (ImageView) viewHolder.getWidgetView(R.id.maintenance_fee_all_bill_list_item_dropdown_indicator);
            View dropDownLayout = viewHolder.getWidgetView(R.id.maintenance_fee_all_bill_list_item_dropdown_layout);
            // The tag was stored as a boxed Integer, so this unboxing cast matches what getView
            // wrote.
            int position = (Integer) v.getTag(R.id.maintenance_fee_all_bill_list_item_date);

            Boolean isExpanded = expandeds.get(position);
            // Collapsing only hides the layout and changes the icon; the detail texts stay as they
            // were until the next expand or bind.
            if (isExpanded != null && isExpanded) {
                DebugLog.d(TAG, "DropUp");
                indicatorIv.setImageResource(R.drawable.list_unexpand);
                expandeds.put(position, false);
                dropDownLayout.setVisibility(View.GONE);
            } else {
                DebugLog.d(TAG, "DropDown");
                indicatorIv.setImageResource(R.drawable.list_expand);
                // The flag is stored in the map, so a later getView for this position redraws the
                // row expanded without any adapter notification.
                expandeds.put(position, true);
                dropDownLayout.setVisibility(View.VISIBLE);

                FeesResult.Message.Lists.Fee fee = getItem(position);
                List<FeesResult.Message.Lists.Fee.Detail> details = fee.getDetailList();
                // Unlike bindDetail, an empty or missing detail list here leaves the existing
                // texts untouched.
                if (details != null && !details.isEmpty()) {
                    FeesResult.Message.Lists.Fee.Detail detail = details.get(0);
                    if (detail != null) {
                        TextView nameTv = (TextView) viewHolder.getWidgetView(R.id.maintenance_fee_all_bill_list_item_CostName);
                        TextView valueTv = (TextView) viewHolder.getWidgetView(R.id.maintenance_fee_all_bill_list_item_DebtsAmount);
                        nameTv.setText(detail.getCostName());
                        valueTv.setText(detail.getDebtsAmount() + "");
                    }
                }
            }
        }
    }
}
