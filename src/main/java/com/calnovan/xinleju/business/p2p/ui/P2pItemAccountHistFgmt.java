/*
 * A fragment that lists account history records in a PullToRefreshListView with pulling turned
 * off. Its adapter comes from the one-argument constructor or, failing that, from onAttach when
 * the host is a NetWorkActivity. onCreateView inflates the list and binds that adapter. setList
 * pushes records into the adapter.
 */
package com.calnovan.xinleju.business.p2p.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.calnovan.xinleju.R;
import com.calnovan.xinleju.business.p2p.adapter.NetWorkActivity;
import com.calnovan.xinleju.business.p2p.adapter.P2pAccountHisAdapter;
import com.calnovan.xinleju.business.p2p.bean.records;
import com.calnovan.xinleju.framework.util.DebugLog;

import java.util.ArrayList;

/**
 * Suppresses the lint warning about the extra non-default constructor.
 */
@SuppressLint("ValidFragment")
public class P2pItemAccountHistFgmt extends Fragment {

	private static final String TAG = P2pItemAccountHistFgmt.class
			.getSimpleName();

	/**
	 * Each instance holds its own adapter. The no-arg constructor creates none; onAttach builds
	 * one from the host activity, and setList and initView need one to exist.
	 */
	private P2pAccountHisAdapter adapter;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The null check keeps an adapter built by the constructor. Only a NetWorkActivity host
		// gets one here; with any other host, adapter stays null.
		if (adapter == null && activity instanceof NetWorkActivity) {
			adapter = new P2pAccountHisAdapter((NetWorkActivity) activity);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.p2p_bidrecord_biding,
				container, false);
		initView(rootView);
		return rootView;
	}

	/**
	 * The no-argument form is the one Android uses when it recreates the fragment, so the adapter
	 * then comes from onAttach.
	 */
	public P2pItemAccountHistFgmt() {
	}

	public P2pItemAccountHistFgmt(NetWorkActivity activity) {
		adapter = new P2pAccountHisAdapter(activity);
	}

	PullToRefreshListView listView;

	private void initView(View rootView) {

		listView = (PullToRefreshListView) rootView
				.findViewById(R.id.p2p_bidrecord_biding_list);
		// DISABLED stops pull gestures from starting a refresh, though the listener set by
		// setLisener stays registered.
		listView.setMode(PullToRefreshBase.Mode.DISABLED);
		listView.setAdapter(adapter);
		setLisener();
	}

	/**
	 * Delegates to the adapter, so it needs the constructor or onAttach to have created one first.
	 */
	public void setList(ArrayList<records> list) {
		adapter.setList(list);
	}

	public void setLisener() {

		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// A background thread waits five seconds, then posts onRefreshComplete to the UI
				// thread. An interruption is only logged, and completion is still posted.
				new Thread() {
					public void run() {
						try {
							sleep(5 * 1000);
						} catch (InterruptedException e) {
							
							DebugLog.e(TAG, "", e);
						}
						// 切换到UI线程
						getActivity().runOnUiThread(new Runnable() {

							@Override
							public void run() {
								listView.onRefreshComplete();
							}
						});
					}
				}.start();// 线程等待五秒后结束刷新

			}
		});
	}

}
