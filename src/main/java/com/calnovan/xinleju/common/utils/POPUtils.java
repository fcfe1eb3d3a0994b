/*
 * Builds and controls one app-wide popup window held in a static field. Each setPop or setPopList
 * call dismisses the popup already held and replaces it with a new one, whose content is either a
 * caller's view or a generated vertical list of tappable text rows. show and showLocation then
 * toggle that popup: a call made while it is showing dismisses it instead. setListener, show and
 * showLocation use the field directly, so a set call must come first.
 */
package com.calnovan.xinleju.common.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

public class POPUtils {

	/**
	 * Only the latest popup is reachable here; earlier ones are dismissed when replaced.
	 */
	private static PopupWindow pop;

	public static void setPop(View view) {
		if (pop != null) {
			pop.dismiss();
		}
		pop = new PopupWindow(view, LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT, false);
		// A transparent background is set together with outside-touchable, so a tap outside the
		// popup dismisses it.
		pop.setBackgroundDrawable(new ColorDrawable(0x00000000));
		pop.setOutsideTouchable(true);
		pop.setFocusable(true);
	}
	
	public static void setPop(View view, int width) {
		if (pop != null) {
			pop.dismiss();
		}
		pop = new PopupWindow(view, width,LayoutParams.WRAP_CONTENT, false);
		pop.setBackgroundDrawable(new ColorDrawable(0x00000000));
		pop.setOutsideTouchable(true);
		pop.setFocusable(true);
	}

	
	public static void setPopList(Context context,String[] list,OnClickListener listener){
		LinearLayout ll = new LinearLayout(context);
		ll.setBackgroundColor(Color.WHITE);
		ll.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		ll.setOrientation(LinearLayout.VERTICAL);
		for(int i = 0;i<list.length;i++){
			// Every row, the first included, is preceded by a one-pixel gray divider.
			View v = new View(context);
			v.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1));
			v.setBackgroundColor(Color.GRAY);
			ll.addView(v);
			TextView tv = new TextView(context);
			tv.setText(list[i]);
			tv.setPadding(20, 20, 20, 20);
			tv.setTextColor(Color.BLACK);
			// The tag repeats the row text, so the shared listener can tell rows apart through
			// getTag.
			tv.setTag(list[i]);
			ll.addView(tv);
			tv.setOnClickListener(listener);
		}
		if(pop != null){
			pop.dismiss();
		}
		pop = new PopupWindow(ll, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, false);
		pop.setBackgroundDrawable(new ColorDrawable(0x00000000));
		pop.setOutsideTouchable(true);
		pop.setFocusable(true);
	}
	
	/**
	 * Builds the same list without dividers, with smaller padding and a caller-given width and
	 * background color.
	 */
	public static void setPopList(Context context, String[] list, OnClickListener listener, int width, int bgColor) {
		LinearLayout ll = new LinearLayout(context);
		ll.setBackgroundColor(bgColor);
		// The width sizes both the list layout and the popup created below.
		ll.setLayoutParams(new LinearLayout.LayoutParams(width, LayoutParams.WRAP_CONTENT));
		ll.setOrientation(LinearLayout.VERTICAL);
		for (int i = 0; i < list.length; i++) {
			TextView tv = new TextView(context);
			tv.setText(list[i]);
			tv.setPadding(12, 12, 12, 12);
			tv.setTextColor(Color.BLACK);
			tv.setTag(list[i]);
			ll.addView(tv);
			tv.setOnClickListener(listener);
		}
		if (pop != null) {
			pop.dismiss();
		}
		pop = new PopupWindow(ll, width, LayoutParams.WRAP_CONTENT, false);
		pop.setBackgroundDrawable(new ColorDrawable(0x00000000));
		pop.setOutsideTouchable(true);
		pop.setFocusable(true);
	}

	public static void setListener(OnDismissListener listener){
		pop.setOnDismissListener(listener);
	}

	/**
	 * Anchors the popup to v's parent rather than to v itself, placed by the given gravity with
	 * zero offset.
	 */
	public static void showLocation(View v,int Gravity){
		if(pop.isShowing()){
			dissMiss();
		}else{
			pop.showAtLocation((View)v.getParent(), Gravity, 0, 0);
		}
	}
	
	public static void show(View v){
		if(pop.isShowing()){
			dissMiss();
		}else{
			pop.showAsDropDown(v);
		}
	}
	
	public static void dissMiss(){
		if(pop!=null){
			pop.dismiss();
		}
	}
}
