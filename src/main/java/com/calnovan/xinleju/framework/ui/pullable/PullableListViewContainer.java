/*
 * Wraps a pull-to-refresh list with a state overlay and drives paged requests from pull gestures.
 * setRefreshOrLoadMoreCallback connects refresh and load-more pulls to the caller's callback,
 * passing a page number and page size. The caller must then report back through finishRequest,
 * which ends the pull animation, updates the overlay and clears the in-flight flag. pageNum and
 * isRequesting are shared between the listener and finishRequest, and while a request is in flight
 * further pulls are dropped.
 */
package com.calnovan.xinleju.framework.ui.pullable;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.calnovan.xinleju.R;
import com.calnovan.xinleju.framework.util.DebugLog;
import com.calnovan.xinleju.framework.util.Environment;

import java.util.concurrent.atomic.AtomicBoolean;

public final class PullableListViewContainer extends RelativeLayout {

    private static final String TAG = PullableListViewContainer.class.getSimpleName();

    private PullToRefreshLayout pullToRefreshLayout;
    private PullableListView pullableListView;
    private StateView stateView;
    /**
     * Last page requested: set to 1 on refresh, raised by one on load-more, and lowered by one
     * when a load-more fails.
     */
    private int pageNum = 0;
    private int pageSize = 10;
    /**
     * Set by the listener and cleared only in finishRequest, so a callback that never calls
     * finishRequest blocks every later pull.
     */
    private AtomicBoolean isRequesting = new AtomicBoolean(false);

    public enum Type {
        REFRESH, LOAD_MORE
    }

    public interface RefreshOrLoadMoreCallback {
        void onRefreshOrLoadMore(final PullableListViewContainer container, final Type type, final int pageNum, final int pageSize);
    }

    public PullableListViewContainer(Context context) {
        super(context);
        initView(context);
    }

    public PullableListViewContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public PullableListViewContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(final Context context) {
        View view = View.inflate(context, R.layout.pullable_list_view_container, this);
        pullToRefreshLayout = (PullToRefreshLayout) view.findViewById(R.id.pullable_list_view_layout);

        pullableListView = (PullableListView) view.findViewById(R.id.pullable_list_view);
        // Added after the inflated layout, so it is the last child and draws over the list.
        stateView = new StateView(context);
        addView(stateView);


    }

    public PullableListView getPullableListView() {
        return pullableListView;
    }

    public void finishRequest(final Type type, boolean isSuccess, String pullableStatusText, String stateViewText) {
        DebugLog.d(TAG, "finishRequest()");
        // 0 for success and 1 for failure, passed as the result code to the layout's finish
        // methods.
        int resultCode = isSuccess ? 0 : 1;

        switch (type) {
            case REFRESH:
                pullToRefreshLayout.refreshFinish(resultCode, pullableStatusText);
                break;

            case LOAD_MORE:
                pullToRefreshLayout.loadmoreFinish(resultCode, pullableStatusText);
                if (!isSuccess) {
                    // Undoes the increment made in onLoadMore so a retry asks for the same page;
                    // e.g. a failed request for page 3 leaves pageNum at 2, and the next load-more
                    // asks for 3 again.
                    pageNum--;
                }
                break;

            default:
                break;
        }

        // On success, empty text hides the overlay and non-empty text keeps it showing that
        // message; on failure the text is always shown, even when empty.
        if (isSuccess) {
            if (TextUtils.isEmpty(stateViewText)) {
                stateView.setVisibility(GONE);
            } else {
                stateView.showErrorTextOnly(stateViewText);
            }
        } else {
            stateView.showErrorTextOnly(stateViewText);
        }

        // Cleared last, after the UI is updated, so the next pull can start a new request.
        isRequesting.set(false);
    }


    /**
     * Picks a default status text from the request type and outcome, then delegates to the
     * four-argument overload.
     */
    public void finishRequest(final Type type, boolean isSuccess, String stateViewText) {
        DebugLog.d(TAG, "finishRequest()");
        String pullableStatusText = "";

        if (isSuccess) {
            switch (type) {
                case REFRESH:
                    pullableStatusText = "刷新成功";
                    break;
                case LOAD_MORE:
                    pullableStatusText = "加载成功";
                    break;
                default:
                    break;
            }

        } else {
            switch (type) {
                case REFRESH:
                    pullableStatusText = "刷新失败";
                    break;
                case LOAD_MORE:
                    pullableStatusText = "加载失败";
                    break;
                default:
                    break;
            }
        }

        finishRequest(type, isSuccess, pullableStatusText, stateViewText);
    }

    public void setRefreshOrLoadMoreCallback(final RefreshOrLoadMoreCallback callback) {
        DebugLog.d(TAG, "setRefreshOrLoadMoreCallback()");

        // With a null callback no listener is set and no initial load happens.
        if (callback != null) {
            PullToRefreshLayout.OnRefreshListener onRefreshListener = new PullToRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                    DebugLog.d(TAG, "onRefresh()");

                    // Pulls that arrive while a request is in flight return without calling the
                    // callback.
                    if (!isRequesting.get()) {
                        isRequesting.set(true);
                        // The assignment resets pageNum to 1 and passes that 1, so every refresh
                        // restarts paging from the first page.
                        callback.onRefreshOrLoadMore(PullableListViewContainer.this, Type.REFRESH, pageNum = 1 , pageSize);
                    }
                }

                @Override
                public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                    DebugLog.d(TAG, "onLoadMore()");

                    if (!isRequesting.get()) {
                        isRequesting.set(true);
                        // The page is incremented before the call, so a load-more after a refresh
                        // asks for page 2. A failed load steps pageNum back in finishRequest.
                        callback.onRefreshOrLoadMore(PullableListViewContainer.this, Type.LOAD_MORE, ++pageNum, pageSize);
                    }
                }
            };

            pullToRefreshLayout.setOnRefreshListener(onRefreshListener);

            // Starts the first load at once, as if the user had pulled; without network it only
            // shows the no-network state and makes no request.
            if (Environment.getInstance().isNetworkAvailable()) {
                stateView.showProgress("有一大波数据来袭...");
                onRefreshListener.onRefresh(pullToRefreshLayout);
            } else {
                stateView.showErrorBecauseNoNetworking();
            }
        }
    }


}
