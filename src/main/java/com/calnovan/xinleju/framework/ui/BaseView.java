/*
 * Layout shared by both base pages. initView inflates base_activity into this vertical
 * LinearLayout and keeps the header, back button, title, right button and body, so callers need no
 * findViewById. Page content goes into the body, and the header can be hidden and shown again.
 */
package com.calnovan.xinleju.framework.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calnovan.xinleju.R;

/**
 * 带标题栏的页面View<br>
 * 上方为标题栏(返回按钮、标题、右侧的消息按钮)，下方为内容区
 */
public class BaseView extends LinearLayout {

	private View headView;

	private ImageButton backBtn;

	private TextView titleView;

	private ImageButton rightBtn;

	private ViewGroup body;

	public BaseView(Context context) {
		super(context);
		initView(context);
	}

	public BaseView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context) {
		setOrientation(VERTICAL);
		// Passing this as the root attaches the inflated children directly, so the findViewById
		// calls below search them.
		inflate(context, R.layout.base_activity, this);
		headView = findViewById(R.id.base_activity_head);
		backBtn = (ImageButton) findViewById(R.id.base_activity_head_back_btn);
		titleView = (TextView) findViewById(R.id.base_activity_head_title);
		rightBtn = (ImageButton) findViewById(R.id.base_activity_head_right_btn);
		body = (ViewGroup) findViewById(R.id.base_activity_body);
	}

	/**
	 * 在内容区加入View，填满内容区
	 */
	public void addContentView(View view) {
		// Each call adds another child sized to match the body in both directions.
		body.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/**
	 * 内容区
	 */
	ViewGroup getBody() {
		return body;
	}

	TextView getTitleView() {
		return titleView;
	}

	public void hideHeadView() {
		headView.setVisibility(View.GONE);
	}

	public void showHeadView() {
		headView.setVisibility(View.VISIBLE);
	}

	public void setTitle(CharSequence title) {
		titleView.setText(title);
	}

	public ImageButton getBackBtn() {
		return backBtn;
	}

	public View getRightBtn() {
		return rightBtn;
	}
}
