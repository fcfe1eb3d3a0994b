/*
 * Shows the user's cleaning orders in a pull-to-refresh list and lets them act on each order
 * according to its status. The fragment builds a PullableListViewContainer, attaches an
 * OrderAdapter and registers itself as the container's refresh/load-more callback. Pull gestures
 * and the fragment being shown all go through onRefreshOrLoadMore, which fetches a page through
 * CleannessRequest and fills the adapter. Each row shows one of two footers chosen by the order's
 * status string. Buttons carry their row position as a tag, so one click handler can find the
 * order. Confirming completion and returning from the comment screen change the in-memory Order
 * and redraw the list without fetching it again.
 */
package com.calnovan.xinleju.business.cleanness.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.calnovan.xinleju.GlobalConstants;
import com.calnovan.xinleju.R;
import com.calnovan.xinleju.business.cleanness.CleannessManager;
import com.calnovan.xinleju.business.cleanness.CleannessRequest;
import com.calnovan.xinleju.business.cleanness.entity.Cleaner;
import com.calnovan.xinleju.business.cleanness.entity.Order;
import com.calnovan.xinleju.business.cleanness.entity.OrderList;
import com.calnovan.xinleju.business.cleanness.entity.RequestOrderListResult;
import com.calnovan.xinleju.framework.ui.ConfirmCallDialog;
import com.calnovan.xinleju.framework.ui.adapter.ItemAdapter;
import com.calnovan.xinleju.framework.ui.adapter.ViewHolder;
import com.calnovan.xinleju.framework.ui.pullable.PullableListView;
import com.calnovan.xinleju.framework.ui.pullable.PullableListViewContainer;
import com.calnovan.xinleju.framework.ui.toast.CustomToast;
import com.calnovan.xinleju.framework.util.DebugLog;
import com.calnovan.xinleju.framework.util.UIUtil;

import java.util.List;

public final class MyOrderFragment extends Fragment implements PullableListViewContainer.RefreshOrLoadMoreCallback {

    private static final String TAG = MyOrderFragment.class.getSimpleName();
    private PullableListViewContainer pullableListViewContainer;
    /**
     * Shared by the load callback, which replaces or appends items, and by onActivityResult, which
     * edits items in place.
     */
    private OrderAdapter orderAdapter;

    /**
     * Only results with this code are handled in onActivityResult; the comment button starts the
     * comment screen with it.
     */
    private static final int REQUEST_CODE_COMMENT_ORDER = 0x0190;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        Context context = getActivity();

        // The container is built in code rather than inflated from a layout, and it is returned as
        // the fragment's root view.
        pullableListViewContainer = new PullableListViewContainer(context);
        // Starts with a null item list, so the list is empty until the first refresh succeeds.
        orderAdapter = new OrderAdapter(null);
        PullableListView pullableListView = pullableListViewContainer.getPullableListView();
        pullableListView.setAdapter(orderAdapter);
        pullableListView.setDivider(new ColorDrawable(Color.parseColor("#dbdbdb")));
        // The 10 dp gap between rows is converted to pixels for the current screen density.
        pullableListView.setDividerHeight(UIUtil.dip2px(context, 10));

        // With this registered, the container's pull-down and pull-up gestures call
        // onRefreshOrLoadMore on this fragment.
        pullableListViewContainer.setRefreshOrLoadMoreCallback(this);

        return pullableListViewContainer;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        DebugLog.i(TAG, "onHiddenChanged()");
        // onHiddenChanged fires when an added fragment is shown or hidden, not when it is first
        // created. Each time it becomes visible again, page 1 with 10 orders is reloaded and
        // replaces the whole list.
        if (!hidden) {
            onRefreshOrLoadMore(pullableListViewContainer, PullableListViewContainer.Type.REFRESH, 1, 10);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        DebugLog.i(TAG, "onActivityResult() data = " + data);
        if (requestCode == REQUEST_CODE_COMMENT_ORDER && resultCode == Activity.RESULT_OK) {
            // If the rating extra is missing, the rating defaults to 0.
            float rating = data.getFloatExtra("rating", 0);
            Order order = data.getParcelableExtra("order");
            List<Order> orders = orderAdapter.getItems();
            if (orders != null) {
                for (Order item : orders) {
                    // Orders are matched by uuid because the Order read from the result intent is
                    // a new object rebuilt from the parcel, not the instance held by the adapter.
                    if (order.getUuid().equals(item.getUuid())) {
                        // The cast drops the fraction, so a rating of 4.5 is stored as 4. The
                        // FINISHED status makes getView show the finished footer with this star
                        // level.
                        item.getCleaner().setStar_level((int) rating);
                        item.setCleaner_order_status("FINISHED");
                        orderAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    /**
     * Renders one row per Order, filling cleaner details and a status-dependent footer, and
     * handles the clicks on every row's footer buttons.
     */
    private final class OrderAdapter extends ItemAdapter<Order> implements View.OnClickListener {

        protected OrderAdapter(List<Order> items) {
            super(items);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Context context = parent.getContext();

            Order order = getItem(position);
            DebugLog.d(TAG, "getView() order = " + order);

            Cleaner cleaner = order.getCleaner();

            // Rows are recycled through convertView, so every branch below has to set each
            // footer's visibility again; otherwise a reused row would keep the previous order's
            // state.
            ViewHolder viewHolder = ViewHolder.getViewHolder(position, R.layout.cleanness_my_order_list_item, convertView, parent);

            TextView nameTv = (TextView) viewHolder.getWidgetView(R.id.cleanness_cleanner_list_item_name);
            nameTv.setText(cleaner.getName());
            TextView ageTv = (TextView) viewHolder.getWidgetView(R.id.cleanness_cleanner_list_item_age);
            ageTv.setText(cleaner.getAge() + "岁");
            TextView cityTv = (TextView) viewHolder.getWidgetView(R.id.cleanness_cleanner_list_item_city);
            cityTv.setText(cleaner.getNative_place());
            TextView countTv = (TextView) viewHolder.getWidgetView(R.id.cleanness_cleanner_list_item_count);
            countTv.setText("服务 " + cleaner.getService_count() + "次");
            RatingBar ratingBar = (RatingBar) viewHolder.getWidgetView(R.id.cleanness_cleanner_list_item_ratingbar);
            ratingBar.setRating(cleaner.getStar_level());
            ImageView iconIv = (ImageView) viewHolder.getWidgetView(R.id.cleanness_cleanner_list_item_icon);
            CleannessManager.asyncLoad(iconIv, cleaner.getImage());
            TextView myCountTv = (TextView) viewHolder.getWidgetView(R.id.cleanness_cleanner_list_item_my_count);
            // A count of zero or below hides the label instead of showing it.
            int myCount = cleaner.getMy_count();
            if (myCount > 0) {
                myCountTv.setText("我预约过" + myCount + "次");
                myCountTv.setVisibility(View.VISIBLE);
            } else {
                myCountTv.setVisibility(View.GONE);
            }

            TextView timeTv = (TextView) viewHolder.getWidgetView(R.id.cleanness_my_order_list_item_time);
            TextView locationTv = (TextView) viewHolder.getWidgetView(R.id.cleanness_my_order_list_item_location);
            TextView statusTv = (TextView) viewHolder.getWidgetView(R.id.cleanness_my_order_list_item_status);
            TextView commentBtn = (TextView) viewHolder.getWidgetView(R.id.cleanness_my_order_list_item_comment_btn);
            timeTv.setText(order.getBegin_time() + " " + order.getService_duration() + "小时");
            // The location is the global domain address, so it is the same for every row.
            locationTv.setText(GlobalConstants.getDomainAddress());
            TextView cancelBtn = (TextView) viewHolder.getWidgetView(R.id.cleanness_my_order_list_item_cancel_btn);
            TextView oKBtn = (TextView) viewHolder.getWidgetView(R.id.cleanness_my_order_list_item_ok_btn);
            TextView complainBtn = (TextView) viewHolder.getWidgetView(R.id.cleanness_my_order_list_item_complain_btn);
            TextView myCommentTv = (TextView) viewHolder.getWidgetView(R.id.cleanness_my_order_list_item_my_comment);
            RatingBar ratingBar2 = (RatingBar) viewHolder.getWidgetView(R.id.cleanness_my_order_list_item_rating_bar);
            // The comments widget in the shared item layout is hidden in every row.
            viewHolder.getWidgetView(R.id.cleanness_cleanner_list_item_comments).setVisibility(View.GONE);

            View footer1 = viewHolder.getWidgetView(R.id.cleanness_my_order_list_item_footer1);
            View footer2 = viewHolder.getWidgetView(R.id.cleanness_my_order_list_item_footer2);

            String status = order.getCleaner_order_status();
            // Only WAITING orders get the action footer with its cancel, confirm and complain
            // buttons. This branch sets no status label.
            if ("WAITING".equals(status)) {
                cancelBtn.setTextColor(Color.parseColor("#ff7b7b"));
                oKBtn.setTextColor(Color.parseColor("#75b9e6"));
                complainBtn.setTextColor(Color.parseColor("#9d8c7c"));

                // Each button stores its row position as a tag. onClick reads it back to find the
                // order, which is why the same listener can serve every row.
                cancelBtn.setTag(position);
                oKBtn.setTag(position);
                complainBtn.setTag(position);
                cancelBtn.setOnClickListener(this);
                oKBtn.setOnClickListener(this);
                complainBtn.setOnClickListener(this);

                footer1.setVisibility(View.VISIBLE);
                footer2.setVisibility(View.GONE);
            } else if ("WAITING_COMMENT".equals(status)
                    || "JOB_COMPLETED".equals(status)) {
                // WAITING_COMMENT and JOB_COMPLETED are shown the same way, as waiting for a
                // comment, with the comment button enabled.
                footer1.setVisibility(View.GONE);
                footer2.setVisibility(View.VISIBLE);
                statusTv.setText("待评价");
                statusTv.setTextColor(Color.parseColor("#f6b04e"));
                statusTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.cleanness_waiting_comment_btn, 0, 0, 0);
                statusTv.setCompoundDrawablePadding(UIUtil.dip2px(context, 5));
                commentBtn.setText("给个评价");
                commentBtn.setTag(position);
                commentBtn.setOnClickListener(this);
                commentBtn.setVisibility(View.VISIBLE);
                ratingBar2.setVisibility(View.GONE);
                myCommentTv.setVisibility(View.GONE);
            } else if ("FINISHED".equals(status)) {
                // A finished order shows its rating in place of the comment button.
                footer1.setVisibility(View.GONE);
                footer2.setVisibility(View.VISIBLE);
                statusTv.setText("已完成");
                statusTv.setTextColor(Color.parseColor("#75b9e6"));
                statusTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.cleanness_finish_order_btn, 0, 0, 0);
                statusTv.setCompoundDrawablePadding(UIUtil.dip2px(context, 5));
                commentBtn.setVisibility(View.GONE);
                myCommentTv.setVisibility(View.VISIBLE);
                ratingBar2.setVisibility(View.VISIBLE);
                // This reads the cleaner's star level, which onActivityResult overwrites with the
                // rating the user just gave.
                ratingBar2.setRating(cleaner.getStar_level());
            } else if ("CANCELED".equals(status)) {
                footer1.setVisibility(View.GONE);
                footer2.setVisibility(View.VISIBLE);
                statusTv.setText("已取消");
                statusTv.setTextColor(Color.parseColor("#ff7b7b"));
                statusTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.cleanness_cancel_order_btn, 0, 0, 0);
                statusTv.setCompoundDrawablePadding(UIUtil.dip2px(context, 5));
                commentBtn.setVisibility(View.GONE);
                ratingBar2.setVisibility(View.GONE);
                myCommentTv.setVisibility(View.GONE);
            } else {
                // Any other status, including null, hides both footers, because every equals check
                // above is done on the constant string and fails for null.
                footer1.setVisibility(View.GONE);
                footer2.setVisibility(View.GONE);
            }

            return viewHolder.getConvertView();
        }

        @Override
        public void onClick(View v) {
            // The tag is the position set in getView. Only buttons given this listener there can
            // reach this method.
            final int position = (Integer) v.getTag();
            final Order order = getItem(position);
            // The row views come from the list's context, which is cast to Activity here so the
            // dialogs and the intent can use it.
            final Activity activity = (Activity) v.getContext();
            switch (v.getId()) {
                case R.id.cleanness_my_order_list_item_cancel_btn:
                    // The cancel dialog receives no order, and the order's status is not changed
                    // here.
                    new CancelOrderTipDialog(activity).show(Gravity.CENTER, 0, 0, 0);
                    break;
                case R.id.cleanness_my_order_list_item_ok_btn:
                    new FinishOrderConfirmDialog(activity, order, new FinishOrderConfirmDialog.OnResult() {
                        @Override
                        public void onResult(boolean isSuccessful, String tips) {
                            CustomToast.makeText(activity, tips, 2000).show();
                            if (isSuccessful) {
                                // On success, only the local copy moves to WAITING_COMMENT. The
                                // redraw then shows the comment footer without reloading from the
                                // server.
                                order.setCleaner_order_status("WAITING_COMMENT");
                                OrderAdapter.this.notifyDataSetChanged();
                            }
                        }
                    }).show(Gravity.BOTTOM, 0, 0, 0);
                    break;
                case R.id.cleanness_my_order_list_item_complain_btn:
                    String phoneNumber = "4000000000";
                    new ConfirmCallDialog(activity, phoneNumber).show(Gravity.CENTER, 0, 0, 0);
                    break;
                case R.id.cleanness_my_order_list_item_comment_btn:
                    Intent intent = new Intent(activity, CommentOrderActivity.class);
                    intent.putExtra("order", order);
                    // This calls the fragment's own startActivityForResult, so the result comes
                    // back to this fragment's onActivityResult with the same request code.
                    startActivityForResult(intent, REQUEST_CODE_COMMENT_ORDER);
                    break;

                default:
                    break;
            }
        }
    }

    @Override
    public void onRefreshOrLoadMore(final PullableListViewContainer pullableListViewContainer, final PullableListViewContainer.Type type, int pageNum, int pageSize) {
        // Each callback handles one page. pageNum and pageSize are passed straight through from
        // the container or from onHiddenChanged.
        CleannessRequest.getOrders(getActivity(), pageNum, pageSize, new AjaxCallback<RequestOrderListResult>() {
            @Override
            public void callback(String url, RequestOrderListResult result, AjaxStatus status) {
                super.callback(url, result, status);
                // The message stays empty when the result is null, so one of the fallback messages
                // below is used.
                String errorMsg = "";
                if (result != null) {
                    // A code of 1 means success. A missing data block or an empty list still
                    // counts as a successful request, and the "no orders yet" message is shown. In
                    // that case a refresh clears the adapter; load-more leaves it as it was.
                    if (result.getCode() == 1) {
                        OrderList orderList = result.getData();
                        if (orderList == null) {
                            if (type == PullableListViewContainer.Type.REFRESH) {
                                orderAdapter.setItems(null);
                            }
                            pullableListViewContainer.finishRequest(type, true, "您还没有订单");
                            return;
                        }
                        List<Order> orders = orderList.getCleaner_orders();
                        if (orders == null || orders.isEmpty()) {
                            if (type == PullableListViewContainer.Type.REFRESH) {
                                orderAdapter.setItems(null);
                            }
                            pullableListViewContainer.finishRequest(type, true, "您还没有订单");
                            return;
                        }
                        // REFRESH replaces the adapter's list with this page, and LOAD_MORE
                        // appends the page to the rows already shown.
                        switch (type) {
                            case REFRESH:
                                orderAdapter.setItems(orders);
                                pullableListViewContainer.finishRequest(type, true, "");
                                break;
                            case LOAD_MORE:
                                orderAdapter.addAll(orders);
                                pullableListViewContainer.finishRequest(type, true, "");
                                break;
                            default:
                                break;
                        }
                        return;
                    } else {
                        // The server's message is used when the code is not 1. If it is empty, the
                        // fallback below is used instead.
                        errorMsg = result.getMsg();
                    }
                }
                // The fallback text depends on the gesture: a failed refresh asks the user to pull
                // down again, and a failed load-more asks them to pull up again.
                if (TextUtils.isEmpty(errorMsg)) {
                    switch (type) {
                        case REFRESH:
                            errorMsg = "没有获取到数据，请下拉刷新重试";
                            break;
                        case LOAD_MORE:
                            errorMsg = "没有获取到数据，请上拉重新加载";
                            break;
                        default:
                            break;
                    }
                }
                // Passing false reports a failure to the container. The adapter is not touched, so
                // rows that were already loaded stay on screen.
                pullableListViewContainer.finishRequest(type, false, errorMsg);
            }
        });
    }
}
