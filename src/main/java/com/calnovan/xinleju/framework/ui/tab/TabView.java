/*
 * Builds a vertical layout with a row of equal-width tab items, each a title over a 2dp indicator,
 * above a FrameLayout with a fixed id that hosts the fragments. changeTab runs one transaction
 * over all tabs. The chosen fragment is shown, or added with a tag built from its tab's index, and
 * every other added fragment is hidden. It also sets title colours and indicators. getFragment
 * checks the FragmentManager by tag first, so restored fragments are reused after recreation.
 */
package com.calnovan.xinleju.framework.ui.tab;

import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calnovan.xinleju.R;
import com.calnovan.xinleju.framework.util.UIUtil;

import java.util.ArrayList;

/**
 * 标签页View<br>
 * 上方为标签栏，下方显示选中标签的Fragment；切换时隐藏/显示Fragment，
 * 再次显示的Fragment会收到onHiddenChanged(false)
 */
public final class TabView extends LinearLayout {

	/**
	 * The tag is this prefix plus Tab.getIndex(), e.g. index 2 gives "tab_view_2"; both add and
	 * lookup build it the same way.
	 */
	private static final String TAG_PREFIX = "tab_view_";

	private static final int COLOR_SELECTED = Color.parseColor("#ff8b02");

	private static final int COLOR_NORMAL = Color.parseColor("#222222");

	private final FragmentManager fragmentManager;

	private final ArrayList<Tab> tabs;

	private final TextView[] titleViews;

	private final View[] indicatorViews;

	/**
	 * @param activity
	 * @param tabs
	 *            标签页
	 * @param currentIndex
	 *            初始显示的标签页
	 * @param tabBarPosition
	 *            标签栏的位置，只有0(上方)
	 */
	public TabView(FragmentActivity activity, ArrayList<Tab> tabs, int currentIndex, int tabBarPosition) {
		super(activity);
		this.fragmentManager = activity.getSupportFragmentManager();
		this.tabs = tabs;
		setOrientation(VERTICAL);

		LinearLayout tabBar = new LinearLayout(activity);
		tabBar.setOrientation(HORIZONTAL);
		tabBar.setBackgroundColor(Color.WHITE);
		// Both arrays follow the list order of tabs, so slot i belongs to tabs.get(i).
		titleViews = new TextView[tabs.size()];
		indicatorViews = new View[tabs.size()];
		int indicatorHeight = UIUtil.dip2px(activity, 2);
		for (int i = 0; i < tabs.size(); i++) {
			// A final copy for the listener, so tapping item i selects list position i.
			final int position = i;
			LinearLayout item = new LinearLayout(activity);
			item.setOrientation(VERTICAL);
			TextView titleView = new TextView(activity);
			titleView.setText(tabs.get(i).getTitle());
			titleView.setTextSize(16);
			titleView.setGravity(Gravity.CENTER);
			// Height 0 with weight 1 gives the title all the height the indicator leaves.
			item.addView(titleView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
			View indicator = new View(activity);
			// The indicator is always the selected colour; changeTab only toggles it, and
			// INVISIBLE keeps its 2dp so the titles do not shift.
			indicator.setBackgroundColor(COLOR_SELECTED);
			item.addView(indicator, new LayoutParams(LayoutParams.MATCH_PARENT, indicatorHeight));
			item.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					changeTab(position);
				}
			});
			titleViews[i] = titleView;
			indicatorViews[i] = indicator;
			// Width 0 with weight 1 gives every tab an equal share of the bar, 45dp tall.
			tabBar.addView(item, new LayoutParams(0, UIUtil.dip2px(activity, 45), 1));
		}
		addView(tabBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		FrameLayout content = new FrameLayout(activity);
		// This id is the container passed to transaction.add.
		content.setId(R.id.tab_view_content);
		addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));

		// The first transaction is committed during construction.
		changeTab(currentIndex);
	}

	/**
	 * 切换到第index个标签页
	 */
	public void changeTab(int index) {
		// index is a list position, not Tab.getIndex(); a value outside 0..size-1 matches no tab,
		// so every added fragment is hidden.
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		for (int i = 0; i < tabs.size(); i++) {
			Fragment fragment = getFragment(i);
			boolean selected = i == index;
			if (selected) {
				// A fragment already added is only shown; the first selection adds it with its tag
				// so later lookups find it.
				if (fragment.isAdded()) {
					transaction.show(fragment);
				} else {
					transaction.add(R.id.tab_view_content, fragment, TAG_PREFIX + tabs.get(i).getIndex());
				}
			} else if (fragment.isAdded()) {
				transaction.hide(fragment);
			}
			// Colours and indicators change at once, while the commit below applies the fragment
			// changes later on the main thread.
			titleViews[i].setTextColor(selected ? COLOR_SELECTED : COLOR_NORMAL);
			indicatorViews[i].setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
		}
		// 页面重建或onNewIntent时状态可能已经保存
		transaction.commitAllowingStateLoss();
	}

	/**
	 * 页面重建时使用FragmentManager恢复的Fragment
	 */
	private Fragment getFragment(int position) {
		// A fragment restored under this tag wins; the Tab's own instance is used only when none
		// exists.
		Fragment fragment = fragmentManager.findFragmentByTag(TAG_PREFIX + tabs.get(position).getIndex());
		return fragment != null ? fragment : tabs.get(position).getFragment();
	}
}
