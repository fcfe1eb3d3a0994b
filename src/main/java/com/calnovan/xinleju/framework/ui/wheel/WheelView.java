/*
 * A bare View subclass with only the two standard constructors; it adds no drawing, state or
 * behaviour to View.
 */
package com.calnovan.xinleju.framework.ui.wheel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * 滚轮View<br>
 * 只有滚轮的监听接口(OnWheelChangedListener、OnWheelClickedListener、OnWheelScrollListener)用到这个类型，
 * 应用里没有地方创建滚轮，日期时间的选择用的是DateTimeSelectDialog
 */
public class WheelView extends View {

	public WheelView(Context context) {
		super(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
