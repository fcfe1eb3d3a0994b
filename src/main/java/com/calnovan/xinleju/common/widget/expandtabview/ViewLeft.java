/*
 * Fills the left list with "不限" and the map's keys, and on a city tap puts that key's City list
 * into children and shows their names in the right list. parentPosition and children are the state
 * the two click handlers share: the right list's report reads the city position and the area id
 * from them. Positions in the left list are one higher than the key positions because "不限" comes
 * first.
 */
package com.calnovan.xinleju.common.widget.expandtabview;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.calnovan.xinleju.business.apartment.bean.CityList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 区域面板：左列为“不限”和各城市，右列为所选城市的区域。
 * Tapping "不限" (parent 0) reports (0, 0, "不限", null) at once; tapping a city lists its
 * areas, and tapping an area reports the city's position, the area's position, its name and id.
 */
public class ViewLeft extends PanelLists {

	public interface OnSelectListener {
		void getValue(int parentPosition, int childPosition, String showText, String id);
	}

	private OnSelectListener mOnSelectListener;
	/**
	 * The cities follow the HashMap's key iteration order, which is not sorted.
	 */
	private final List<String> parents = new ArrayList<String>();
	/**
	 * Taken from the map for the selected city; its indices match the right list's rows.
	 */
	private List<CityList.City> children = new ArrayList<CityList.City>();
	private int parentPosition = 0;

	public ViewLeft(Context context, final HashMap<String, ArrayList<CityList.City>> map) {
		super(context);
		parents.add("不限");
		parents.addAll(map.keySet());
		final TextAdapter parentAdapter = new TextAdapter(context, parents);
		final TextAdapter childAdapter = new TextAdapter(context, new ArrayList<String>());
		addList(parentAdapter).setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				parentPosition = position;
				parentAdapter.setSelected(position);
				// Clears the area highlight, because the right list is about to show another
				// city's areas.
				childAdapter.setSelected(-1);
				if (position == 0) {
					// An empty list keeps children in step with the emptied right list.
					children = new ArrayList<CityList.City>();
					childAdapter.setTexts(new ArrayList<String>());
					if (mOnSelectListener != null) {
						mOnSelectListener.getValue(0, 0, "不限", null);
					}
					return;
				}
				// parents.get(position) is a map key here, so the lookup finds the list for that
				// city.
				children = map.get(parents.get(position));
				List<String> names = new ArrayList<String>();
				for (CityList.City city : children) {
					// Uses the county name when it is set and the city name otherwise, so an entry
					// without a county still has a label.
					names.add(TextUtils.isEmpty(city.county_name) ? city.city_name : city.county_name);
				}
				childAdapter.setTexts(names);
			}
		});
		addList(childAdapter).setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				childAdapter.setSelected(position);
				if (mOnSelectListener != null) {
					// Reports the city's left-list position, which is 1 or more, the area's row,
					// its shown name and the City's id.
					mOnSelectListener.getValue(parentPosition, position, childAdapter.getItem(position),
							children.get(position).id);
				}
			}
		});
	}

	public void setOnSelectListener(OnSelectListener onSelectListener) {
		mOnSelectListener = onSelectListener;
	}
}
