/*
 * Base activity that keeps a context and a class-named log tag, makes the title bar's left button
 * finish the screen, and wires annotated views each time a layout is set, so they are usable right
 * after setContentView returns.
 */
package com.calnovan.xinleju.business.p2p.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.calnovan.xinleju.R;

/**
 * 带标题栏的页面基类。布局里的标题栏：左键 back_gbtn_left、标题 goback_tv_center、右图 goback_img_right。
 * setContentView 之后注入子类的 @ViewInject 视图和 @OnClick 事件。
 */
public class BaseActivity extends FragmentActivity {
	/**
	 * Built from the runtime class, so each subclass logs under its own simple name.
	 */
	protected final String TAG = this.getClass().getSimpleName();

	protected Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set in onCreate, so subclasses can use it in their own onCreate once super.onCreate has
		// returned.
		mContext = this;
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		// 左键默认关闭页面；子类用 @OnClick(R.id.back_gbtn_left) 时，注入会换掉这个监听
		View left = findViewById(R.id.back_gbtn_left);
		if (left != null) {
			left.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}
		// Injection runs after the layout exists, because annotated views are looked up in it;
		// before setContentView it would find nothing.
		ViewUtils.inject(this);
	}

	/**
	 * 标题栏左键：是否显示及其图片。布局没有标题栏时不做事。
	 */
	protected void setGLeft(boolean show, int drawableRes) {
		// The cast assumes the view with this id is an ImageView; a layout that uses another view
		// type here throws ClassCastException.
		ImageView left = (ImageView) findViewById(R.id.back_gbtn_left);
		if (left != null) {
			left.setImageResource(drawableRes);
			// INVISIBLE hides the view but keeps its space in the layout, unlike GONE.
			left.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
		}
	}

	/**
	 * 标题栏中间的标题。
	 */
	protected void setGCenter(boolean show, String title) {
		TextView center = (TextView) findViewById(R.id.goback_tv_center);
		if (center != null) {
			center.setText(title);
			center.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
		}
	}

	/**
	 * 标题栏右侧图片。
	 */
	protected void setGRigth(boolean show, int drawableRes) {
		ImageView right = (ImageView) findViewById(R.id.goback_img_right);
		if (right != null) {
			right.setImageResource(drawableRes);
			right.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
		}
	}
}
