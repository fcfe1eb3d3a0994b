/*
 * Full-screen PopupWindow that inflates the given layout and binds an AQuery to it. That AQuery is
 * passed to the caller's PopCallBack, so the caller fills the views during construction, before
 * the popup is shown.
 */
package com.calnovan.xinleju.common.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.androidquery.AQuery;
import com.calnovan.xinleju.R;

/**
 * 通用的pop窗口
 */
public class CommentPop extends PopupWindow {
	AQuery aq;

	public CommentPop(Activity context, int layoutId, PopCallBack callBack) {  
		super();  
		LayoutInflater mLayoutInflater = (LayoutInflater) context  
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
		View view = mLayoutInflater.inflate(layoutId, null);
		aq=new AQuery(context,view);
		setContentView(view);  
		// 设置弹出窗体的宽高  
		this.setWidth(LayoutParams.MATCH_PARENT);  
		this.setHeight(LayoutParams.MATCH_PARENT);  
		// 设置弹出窗体可点击 
		this.setFocusable(true);  
		this.setAnimationStyle(R.style.PopupAnimation);  
		// The alpha byte is 00, so the background is fully transparent. A PopupWindow needs a
		// background drawable for outside touches and back to dismiss it on older platforms.
		ColorDrawable dw = new ColorDrawable(0x00009000);  
		this.setBackgroundDrawable(dw);  
		// Runs as the last step of the constructor, so callBack must be non-null and sees a fully
		// configured popup.
		callBack.drawView(aq);
	} 

	public interface PopCallBack{
		public void drawView(AQuery aq);
	}
}
