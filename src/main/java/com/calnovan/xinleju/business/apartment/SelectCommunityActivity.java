/*
 * Shows a two-level list of cities and their communities, and returns the community the user taps
 * to the caller. onCreate builds the empty containers, wires the child-click handler, then asks
 * for the city list. Each city name is appended to parentList, and one community request per city
 * is sent; its reply fills map under that city name. A shared counter of handled community replies
 * is compared with the city count to decide when the adapter is attached and every group expanded.
 * The chosen Community goes back as the "community" extra with RESULT_OK.
 */
package com.calnovan.xinleju.business.apartment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.calnovan.framework.protocol.BaseProtocol;
import com.calnovan.xinleju.R;
import com.calnovan.xinleju.business.apartment.bean.CityList;
import com.calnovan.xinleju.business.apartment.bean.CityList.City;
import com.calnovan.xinleju.business.apartment.bean.CommunityList;
import com.calnovan.xinleju.business.apartment.bean.CommunityList.Community;
import com.calnovan.xinleju.business.apartment.protocol.XyreApartment_V2Api;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SelectCommunityActivity extends ApartmentBaseActivity{
	private AQuery aq;
	private ExpandableListView mainExpandablelistview;
	/**
	 * Group titles in the order the city list returned them, so a group position is an index into
	 * this list.
	 */
	private List<String> parentList;
	/**
	 * Communities per city, keyed by city name, so two cities with the same name share one entry.
	 */
	private HashMap<String, ArrayList<Community>> map;
	private LayoutInflater inflater;
	/**
	 * circulation counts community replies handled so far and size holds the city count; the
	 * adapter is attached when they become equal.
	 */
	private int circulation,size;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_community_layout);
		aq = new AQuery(this);
		inflater = LayoutInflater.from(this);
		parentList = new ArrayList<String>();
		map = new HashMap<String, ArrayList<Community>>();
		// Display setup runs first so mainExpandablelistview is assigned before any reply tries to
		// set its adapter.
		initDispaly();
		initData();
	}
	private void initDispaly() {
		setLeftText(true);
		setCenter(true, "选择小区");
		mainExpandablelistview = (ExpandableListView) aq.id(R.id.main_expandablelistview).getView();
		mainExpandablelistview.setOnChildClickListener(new OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				// The group position picks the city name, which then looks up its community list,
				// the same route the adapter uses to resolve children.
				String parentKey = parentList.get(groupPosition);
				ArrayList<Community> list = map.get(parentKey);
				Community community = list.get(childPosition);
				// The launching intent is reused to carry the result, so any extras it already
				// held travel back with the chosen community.
				Intent intent = getIntent();
				intent.putExtra("community", community);
				setResult(Activity.RESULT_OK,intent);
				finish();
				return true;
			}
		});
	}
	/**
	 * 获取城市列表
	 */
	private void initData() {
		BaseProtocol<CityList> request = XyreApartment_V2Api.cityList(null);
		request.callback(new AjaxCallback<CityList>() {

			@Override
			public void callback(String url, CityList object, AjaxStatus status) {
				if (getAbort()) {
					return;
				}
				// With a failed reply or an empty city list, no community request is sent and size
				// stays 0, so the adapter is never attached and the list stays blank.
				if (object != null&& status.getCode() == 200) {
					ArrayList<City> cityList = object.city_list;
					if(cityList!=null&&cityList.size()>0){
						// size is fixed before any community request goes out, so the count check
						// in the replies compares against the full number of cities.
						size =cityList.size();
						for(int i=0;i<cityList.size();i++){
							City city = cityList.get(i);
							String id = city.id;
							String cityName = city.city_name;
							parentList.add(cityName);
							// County, paging start and count are passed as null, so each request
							// carries only the city id.
							getCommunityList(id, null, null, null, cityName);
						}
					}

				}
			}

		});
		request.execute(aq, -1L);
	}

	private void getCommunityList(String city_id,String county_id,String since_id,String count,final String city_name){
		BaseProtocol<CommunityList> request = XyreApartment_V2Api.communityList(city_id, county_id, since_id, count);
		request.callback(new AjaxCallback<CommunityList>() {

			@Override
			public void callback(String url, CommunityList object, AjaxStatus status) {
				if(getAbort()){
					return;
				}
				if(object!=null&&status.getCode()== 200){
					ArrayList<Community> communityList = object.community_list;
					ArrayList<Community> list = new ArrayList<CommunityList.Community>();
					for(int i = 0;i<communityList.size();i++){
						Community community = communityList.get(i);
						list.add(community);
					}
					// A later reply for the same city name replaces the earlier list.
					map.put(city_name, list);
				} else if(!map.containsKey(city_name)){
					// A failed or non-200 reply stores an empty entry so the city shows no children.
					map.put(city_name, new ArrayList<Community>());
				}
				// Every response is counted, failed or not, so the adapter is set once all answered.
				circulation++;
				// 所有城市的小区都加载完后再显示列表
				if(circulation == size){
					MyAdapter myAdapter = new MyAdapter();
					mainExpandablelistview.setAdapter(myAdapter);
					// Every group is expanded up front so all communities show without tapping a
					// city.
					for(int i = 0;i<myAdapter.getGroupCount();i++){
						mainExpandablelistview.expandGroup(i);
					}
				}
			}
		});
		request.execute(aq, -1L);
	}
	/**
	 * 小区列表适配器
	 */
	class MyAdapter extends BaseExpandableListAdapter {

		public MyAdapter() {
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			// With no cities there is no child; otherwise the group position picks the city and
			// the child position indexes that city's list.
			if (parentList == null || parentList.isEmpty()) {
				return null;
			}
			String key = parentList.get(groupPosition);
			ArrayList<Community> arrayList = map.get(key);
			return arrayList.get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			// A fresh row is inflated on each call rather than reusing convertView; a missing or
			// empty community list returns the row without text.
			View view = inflater.inflate(R.layout.select_community_child_layout, null);
			if (parentList == null || parentList.isEmpty()) {
				return view;
			}
			String key = parentList.get(groupPosition);
			ArrayList<Community> arrayList = map.get(key);
			if(arrayList==null||arrayList.isEmpty()){
				return view;
			}
			Community info = arrayList.get(childPosition);
			TextView tv = (TextView)view.findViewById(R.id.second_textview);
			tv.setText(info.name);
			return view;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			if (parentList == null || parentList.isEmpty()) {
				return 0;
			}
			String key = parentList.get(groupPosition);
			// map.get(key) is non-null here because the adapter is set only after each city's
			// response has stored an entry.
			return map.get(key).size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return parentList.get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			return parentList.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {

			View view = inflater.inflate(R.layout.select_community_parent_layout, null);
			if(parentList == null||parentList.isEmpty()){
				return view;
			}
			TextView tv = (TextView)view.findViewById(R.id.parent_textview);
			tv.setText(parentList.get(groupPosition).toString());
			ImageView img = (ImageView)view.findViewById(R.id.parent_img);
			// The arrow follows the expanded state, which starts expanded for every group once the
			// adapter is attached.
			if(isExpanded){
				img.setImageResource(R.drawable.ic_tab_p2p_up);
			}else{  
				img.setImageResource(R.drawable.ic_tab_p2p_dwon);					
			}
			return view;
		}

		@Override
		public boolean hasStableIds() {
			// Ids are plain positions, so they are reported as not stable.
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
	}
}
