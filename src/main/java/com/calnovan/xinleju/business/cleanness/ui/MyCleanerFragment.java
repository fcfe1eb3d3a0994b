/*
 * Fills the list inherited from CleanersFragment with cleaners from
 * CleannessRequest.getMyCleaners, one page per pull-to-refresh or load-more request from
 * PullableListViewContainer. The reply is sorted into three outcomes. A non-empty list replaces or
 * extends the items. A missing or empty list counts as success with a no-bookings text. Anything
 * else is reported to finishRequest as a failure, with the server message or a retry hint that
 * depends on the direction.
 */
package com.calnovan.xinleju.business.cleanness.ui;

import android.text.TextUtils;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.calnovan.xinleju.business.cleanness.CleannessRequest;
import com.calnovan.xinleju.business.cleanness.entity.Cleaner;
import com.calnovan.xinleju.business.cleanness.entity.CleanerList;
import com.calnovan.xinleju.business.cleanness.entity.RequestCleanerListResult;
import com.calnovan.xinleju.framework.ui.pullable.PullableListViewContainer;

import java.util.List;

/**
 * 我的预定Fragment
 */
public final class MyCleanerFragment extends CleanersFragment {

    @Override
    public void onRefreshOrLoadMore(final PullableListViewContainer pullableListViewContainer, final PullableListViewContainer.Type type, int pageNum, int pageSize) {
        CleannessRequest.getMyCleaners(getActivity(), pageNum, pageSize, new AjaxCallback<RequestCleanerListResult>() {
            @Override
            public void callback(String url, RequestCleanerListResult requestCleanerListResult, AjaxStatus status) {
                // AjaxCallback's base handling runs before the reply is examined.
                super.callback(url, requestCleanerListResult, status);
                // errorMessage gets a value only when the server returns a code other than 1; for
                // a null reply it stays empty and the hint below is used.
                String errorMessage = "";
                if (requestCleanerListResult != null) {
                    if (requestCleanerListResult.getCode() == 1) {
                        CleanerList cleanerList = requestCleanerListResult.getData();
                        if (cleanerList != null) {
                            List<Cleaner> list = cleanerList.getCleaner_list();
                            // When code is 1 but the list is null or empty, the request still
                            // finishes as successful. It shows the "no bookings" text, for both
                            // refresh and load more; a refresh also clears the current items.
                            if (list != null && !list.isEmpty()) {
                                switch (type) {
                                    case REFRESH:
                                        // A refresh replaces the whole list with this page, while
                                        // load more appends it after the items already shown.
                                        setItems(list);
                                        pullableListViewContainer.finishRequest(type, true, "");
                                        return;
                                    case LOAD_MORE:
                                        addItems(list);
                                        pullableListViewContainer.finishRequest(type, true, "");
                                        return;
                                    default:
                                        return;
                                }
                            } else {
                                if (type == PullableListViewContainer.Type.REFRESH) {
                                    setItems(null);
                                }
                                pullableListViewContainer.finishRequest(type, true, "您没有预定过保洁");
                                return;
                            }
                        } else {
                            // Missing data is handled the same way as an empty list: success, with
                            // the no-bookings text.
                            if (type == PullableListViewContainer.Type.REFRESH) {
                                setItems(null);
                            }
                            pullableListViewContainer.finishRequest(type, true, "您没有预定过保洁");
                            return;
                        }
                    } else {
                        // The server's msg is kept as the failure text; if it is empty, the
                        // direction hint below replaces it.
                        errorMessage = requestCleanerListResult.getMsg();
                    }
                }
                // The hint follows the direction of the gesture. A null reply on LOAD_MORE, for
                // example, ends with "没有获取到数据，请上拉重新加载", which asks the user to pull up and load
                // again.
                if (TextUtils.isEmpty(errorMessage)) {
                    switch (type) {
                        case REFRESH:
                            errorMessage = "没有获取到数据，请下拉刷新重试";
                            break;
                        case LOAD_MORE:
                            errorMessage = "没有获取到数据，请上拉重新加载";
                            break;
                    }
                }
                // Every path that did not return above ends here as a failed request.
                pullableListViewContainer.finishRequest(type, false, errorMessage);
            }
        });
    }

}
