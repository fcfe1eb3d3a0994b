/*
 * Shows a paged list of cleaners available for a given start time and service duration. The start
 * time and duration come from the fragment arguments on first creation and from the saved state
 * after recreation, and both are stored again on save. Each refresh or load-more from the base
 * class sends these two values and the page number to CleannessRequest. The response either
 * replaces the list (refresh) or appends to it (load more), and every path ends the container's
 * request with a success flag and a message.
 */
package com.calnovan.xinleju.business.cleanness.ui;

import android.os.Bundle;
import android.text.TextUtils;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.calnovan.xinleju.business.cleanness.CleannessRequest;
import com.calnovan.xinleju.business.cleanness.entity.Cleaner;
import com.calnovan.xinleju.business.cleanness.entity.CleanerList;
import com.calnovan.xinleju.business.cleanness.entity.RequestCleanerListResult;
import com.calnovan.xinleju.framework.ui.pullable.PullableListViewContainer;

import java.util.ArrayList;
import java.util.List;

public final class AvailableCleanersFragment extends CleanersFragment {
	/**
	 * 服务开始时间
	 */
	private String startTime;
	/**
	 * 服务时长
	 */
	private int remainTime;
	/**
	 * Read from the "cleaners" argument and carried through saved state under the same key.
	 */
	private ArrayList<Cleaner> cleaners;
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		// These keys match the ones read in onCreate, so a recreated fragment queries with the
		// same start time and duration.
		outState.putString("startTime", startTime);
		outState.putInt("remainTime", remainTime);
		outState.putParcelableArrayList("cleaners", cleaners);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// On first creation the fragment needs arguments, because getArguments() is dereferenced
		// directly.
		if (savedInstanceState == null) {
			Bundle args = getArguments();
			startTime = args.getString("startTime");
			remainTime = args.getInt("remainTime");
			cleaners = args.getParcelableArrayList("cleaners");
		} else {
			startTime = savedInstanceState.getString("startTime");
			remainTime = savedInstanceState.getInt("remainTime");
			cleaners = savedInstanceState.getParcelableArrayList("cleaners");
		}
	}
	
	@Override
	public void onRefreshOrLoadMore(final PullableListViewContainer pullableListViewContainer, final PullableListViewContainer.Type type, int pageNum, int pageSize) {
		// The callback runs later, and the captured type decides whether results replace or extend
		// the list.
		CleannessRequest.getAvailableCleaners(getActivity(), startTime, remainTime, pageNum, pageSize, new AjaxCallback<RequestCleanerListResult>() {
			
			@Override
			public void callback(String url, RequestCleanerListResult requestCleanerListResult, AjaxStatus status) {
				super.callback(url, requestCleanerListResult, status);
				
				// The message stays empty unless the server answers with a code other than 1; an
				// empty message later becomes a type-specific retry hint.
				String message = "";
				
				if (requestCleanerListResult != null) {
					// Only code 1 counts as success, and any other code is reported as a failure
					// with the server's msg.
					if (requestCleanerListResult.getCode() == 1) {
						CleanerList cleanerList = requestCleanerListResult.getData();
						if (cleanerList == null) {
							// Null data or an empty list ends the request as successful with the
							// "no cleaners" text, not as a failure; a refresh clears the current
							// items.
							if (type == PullableListViewContainer.Type.REFRESH) {
								setItems(new ArrayList<Cleaner>());
							}
							pullableListViewContainer.finishRequest(type, true, "没有可用保洁");
							return;
						} else {
							List<Cleaner> retainedCleaners = cleanerList.getCleaner_list();
							if (retainedCleaners != null && !retainedCleaners.isEmpty()) {
								// On success the message is empty: REFRESH replaces all items and
								// LOAD_MORE appends the page to the existing ones.
								switch (type) {
								case REFRESH:
									setItems(retainedCleaners);
									pullableListViewContainer.finishRequest(type, true, "");
									break;
								case LOAD_MORE:
									addItems(retainedCleaners);
									pullableListViewContainer.finishRequest(type, true, "");
									break;
								}
								return;
							} else {
								// An empty page during LOAD_MORE leaves the loaded items in place
								// and only reports the text.
								if (type == PullableListViewContainer.Type.REFRESH) {
									setItems(new ArrayList<Cleaner>());
								}
								pullableListViewContainer.finishRequest(type, true, "没有可用保洁");
								return;
							}
						}
					} else {
						message = requestCleanerListResult.getMsg();
					}
				}
				
				// For example, a null result on REFRESH gives the pull-down hint, while code 0
				// with msg "x" keeps "x".
				if (TextUtils.isEmpty(message)) {
					switch (type) {
					case REFRESH:
						message = "没有获取到数据，请下拉刷新重试";
						break;
					case LOAD_MORE:
						message = "没有获取到数据，请上拉重新加载";
						break;
					}
				}
				
				// This point is reached only for a null result or a non-1 code.
				pullableListViewContainer.finishRequest(type, false, message);
			}
		});
	}
	
}
