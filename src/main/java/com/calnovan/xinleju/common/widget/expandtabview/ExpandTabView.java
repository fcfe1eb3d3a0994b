/*
 * Lays out one equal-width tab per title and shows the chosen tab's panel in a single shared
 * PopupWindow dropped below the bar. The popup and its FrameLayout container are created on the
 * first open and then reused; switching tabs only swaps the container's child. openPosition
 * records the open tab and drives the tab colours, and the popup's dismiss listener resets it, so
 * every way of closing ends in the same state.
 */
package com.calnovan.xinleju.common.widget.expandtabview;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calnovan.xinleju.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 筛选标签栏：每个标签在栏下方展开自己的面板，同一时间只展开一个。
 * Tapping the open tab again closes its panel; so do onPressBack and a touch outside.
 */
public class ExpandTabView extends LinearLayout {

	/**
	 * Tabs and panels are matched by index, so setValue needs views to hold a panel for each
	 * title.
	 */
	private final List<TextView> tabs = new ArrayList<TextView>();
	private final List<View> panels = new ArrayList<View>();
	private PopupWindow popupWindow;
	private FrameLayout container;
	/**
	 * -1 when no panel is showing; only markOpen changes it.
	 */
	private int openPosition = -1;

	public ExpandTabView(Context context) {
		super(context);
		setOrientation(HORIZONTAL);
	}

	public ExpandTabView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
	}

	/**
	 * Builds one tab per title; panels.get(i) opens below tab i.
	 */
	public void setValue(List<String> titles, List<View> views) {
		// Clearing the old tabs and panels lets a second setValue call rebuild the bar from
		// scratch.
		removeAllViews();
		tabs.clear();
		panels.clear();
		panels.addAll(views);
		for (int i = 0; i < titles.size(); i++) {
			final int position = i;
			TextView tab = new TextView(getContext());
			tab.setText(titles.get(i));
			tab.setGravity(Gravity.CENTER);
			tab.setSingleLine(true);
			tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			tab.setTextColor(getResources().getColor(R.color.ui2_sheet_text));
			tab.setBackgroundColor(getResources().getColor(R.color.ui2_sheet_bg));
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Tapping the tab that is already open closes it through onPressBack; any
					// other tab opens its panel or switches to it.
					if (openPosition == position) {
						onPressBack();
					} else {
						open(position);
					}
				}
			});
			tabs.add(tab);
			// Width 0 with weight 1 gives every tab an equal share of the bar.
			addView(tab, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
		}
	}

	public String getTitle(int position) {
		return tabs.get(position).getText().toString();
	}

	public void setTitle(String title, int position) {
		tabs.get(position).setText(title);
	}

	/**
	 * Puts a new region panel in place of the first one.
	 */
	public void updataLeftView(ViewLeft viewLeft) {
		// Only the list entry is replaced; if the first tab is open the new panel is shown at
		// once, otherwise it appears the next time tab 0 opens.
		panels.set(0, viewLeft);
		if (openPosition == 0) {
			showPanel(0);
		}
	}

	/**
	 * Closes the open panel. Returns false when none was open.
	 */
	public boolean onPressBack() {
		// Dismissing runs the dismiss listener, which sets openPosition to -1 and clears the tab
		// highlight.
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
			return true;
		}
		return false;
	}

	private void open(int position) {
		// The popup and container are built once. showPanel needs the container, and its only
		// other caller, updataLeftView, reaches it only while tab 0 is open, after this branch has
		// run.
		if (popupWindow == null) {
			container = new FrameLayout(getContext());
			popupWindow = new PopupWindow(container, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, true);
			// A focusable popup with a background lets outside touches and the back key dismiss
			// it.
			popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
			popupWindow.setOutsideTouchable(true);
			popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					markOpen(-1);
				}
			});
		}
		showPanel(position);
		markOpen(position);
		// When switching tabs the popup is already showing, so only its content and the highlight
		// change.
		if (!popupWindow.isShowing()) {
			popupWindow.showAsDropDown(this);
		}
	}

	private void showPanel(int position) {
		container.removeAllViews();
		View panel = panels.get(position);
		// A view can have only one parent, so a panel still attached somewhere else is detached
		// before it is added here.
		if (panel.getParent() != null) {
			((ViewGroup) panel.getParent()).removeView(panel);
		}
		container.addView(panel);
	}

	private void markOpen(int position) {
		openPosition = position;
		for (int i = 0; i < tabs.size(); i++) {
			// The open tab gets the highlight colours and the others the plain ones; markOpen(-1)
			// resets every tab.
			tabs.get(i).setTextColor(getResources().getColor(i == position ? R.color.ui2_sheet_cancel : R.color.ui2_sheet_text));
			tabs.get(i).setBackgroundColor(getResources().getColor(i == position ? R.color.ui2_selected_bg : R.color.ui2_sheet_bg));
		}
	}
}
