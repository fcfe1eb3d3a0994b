/*
 * Fragment counterpart of the title-bar page. onCreateView builds a BaseView with its bar hidden,
 * sends the back button to onLeftBtnClick and sends the right button straight to
 * IndexActivity.openImExt. setTitle, setTitleTextSize and getContentView all act on that view, so
 * onCreateView must have run first.
 */
package com.calnovan.xinleju.framework.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calnovan.xinleju.business.index.ui.IndexActivity;

/**
 * 带标题栏的Fragment基类<br>
 * onCreateView返回BaseView，标题栏默认隐藏，需要时调用showHeadView
 */
public class BaseFragment extends Fragment {

	private BaseView contentView;

	@Override
	public BaseView onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		contentView = new BaseView(getActivity());
		contentView.hideHeadView();
		contentView.getBackBtn().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onLeftBtnClick();
			}
		});
		contentView.getRightBtn().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				IndexActivity.openImExt(getActivity());
			}
		});
		return contentView;
	}

	/**
	 * 带标题栏的页面View
	 */
	public BaseView getContentView() {
		return contentView;
	}

	public void setTitle(String title) {
		contentView.setTitle(title);
	}

	/**
	 * 设置标题字号(sp)
	 */
	public void setTitleTextSize(int size) {
		// The unit is passed explicitly, so a size of 18 means 18 sp whatever unit the title used
		// before.
		contentView.getTitleView().setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
	}

	/**
	 * 标题栏返回按钮，默认相当于按返回键
	 */
	public void onLeftBtnClick() {
		Activity activity = getActivity();
		// getActivity returns null once the fragment is detached, so a late click does nothing.
		if (activity != null) {
			activity.onBackPressed();
		}
	}
}
