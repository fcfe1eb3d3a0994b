/*
 * Gives each screen built on it a title bar above a content area. onCreate makes a BaseView the
 * whole window content and routes its back and right buttons to onLeftBtnClick and
 * onRightBtnClick, which subclasses may override. Subclasses must call super.onCreate before
 * addContentView or getContentView, because both use the view created there.
 */
package com.calnovan.xinleju.framework.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.calnovan.xinleju.business.index.ui.IndexActivity;

/**
 * 带标题栏的Activity基类<br>
 * 页面内容用addContentView加到标题栏下方的内容区(R.id.base_activity_body)；
 * setTitle的标题显示在标题栏上
 */
public class BaseActivity extends FragmentActivity {

	private BaseView contentView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		contentView = new BaseView(this);
		setContentView(contentView);
		contentView.getBackBtn().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onLeftBtnClick();
			}
		});
		contentView.getRightBtn().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onRightBtnClick();
			}
		});
	}

	/**
	 * 带标题栏的页面View
	 */
	public BaseView getContentView() {
		return contentView;
	}

	/**
	 * 把布局加到内容区
	 */
	public void addContentView(int layoutId) {
		// attachToRoot is true, so the layout becomes a child of the body area rather than the
		// window; this overloads Activity's addContentView rather than replacing it.
		getLayoutInflater().inflate(layoutId, contentView.getBody(), true);
	}

	/**
	 * 把View加到内容区
	 */
	public void addContentView(View view) {
		contentView.addContentView(view);
	}

	/**
	 * 标题栏显示setTitle的标题；页面自己设到标题栏的标题(如浏览器)不会被Activity的名称盖掉
	 */
	@Override
	public void setTitle(CharSequence title) {
		super.setTitle(title);
		// The view is still null if setTitle runs before onCreate has built it; then only the
		// Activity's own title changes.
		if (contentView != null) {
			contentView.setTitle(title);
		}
	}

	/**
	 * 标题栏返回按钮，默认关闭页面
	 */
	public void onLeftBtnClick() {
		finish();
	}

	/**
	 * 标题栏右侧按钮，默认打开消息
	 */
	public void onRightBtnClick() {
		IndexActivity.openImExt(this);
	}
}
