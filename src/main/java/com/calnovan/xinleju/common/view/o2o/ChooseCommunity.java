/*
 * Lets the user pick a city and then a community from two full-screen popups, and hands the chosen
 * pair to backCommunity. showCity() fetches the city list and opens the city popup. Tapping a city
 * stores it in temp_city_info and starts getCommunityList, which pages through that city's
 * communities into mCommunityList. Once the last page arrives it opens the community popup and
 * closes the city popup. Tapping a community commits both temp picks to the choose_ fields, which
 * the row drawers read to highlight the current choice the next time a list is shown.
 */
package com.calnovan.xinleju.common.view.o2o;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.calnovan.framework.util.CommonUtil;
import com.calnovan.xinleju.R;
import com.calnovan.xinleju.business.account.AccountRequest;
import com.calnovan.xinleju.business.account.entity.BuildingInfo;
import com.calnovan.xinleju.business.account.entity.CityInfo;
import com.calnovan.xinleju.business.account.entity.CityListResponse;
import com.calnovan.xinleju.business.account.entity.CommunityInfo;
import com.calnovan.xinleju.business.account.entity.CommunityListResponse;
import com.calnovan.xinleju.business.account.entity.UnitInfo;
import com.calnovan.xinleju.business.account.mine.entity.HouseCodeInfo;
import com.calnovan.xinleju.common.utils.HeaderUtils;
import com.calnovan.xinleju.common.utils.ToastUtil;
import com.calnovan.xinleju.common.view.CommonAdapterCallback;
import com.calnovan.xinleju.common.view.CommonListAdapter;
import com.calnovan.xinleju.common.widget.WeiXinLoadingDialog;

import java.util.List;

public class ChooseCommunity {

	Activity activity;
	AQuery aq;
	WeiXinLoadingDialog loadingDialog;
	AQuery listAq;
	View view;

	/**
	 * Holds every community page received so far for the city being loaded; it is replaced, not
	 * appended to, when a request starts from since_id -1.
	 */
	private List<CommunityInfo> mCommunityList = null;

	/**
	 * Picks made during the current pass through the popups; in this code only the city and
	 * community ones are assigned, and they become the choose_ values only when a community is
	 * tapped.
	 */
	CityInfo temp_city_info;
	CommunityInfo temp_community_info;
	BuildingInfo temp_Building_info;
	UnitInfo temp_Unit_info;
	HouseCodeInfo temp_HouseCode_info;

	/**
	 * Committed selection; choose_city_info and choose_community_info decide which row is drawn
	 * highlighted.
	 */
	CityInfo choose_city_info;
	CommunityInfo choose_community_info;
	BuildingInfo   choose_Building_info;
	UnitInfo choose_Unit_info;
	HouseCodeInfo   choose_HouseCode_info;

	/**
	 * Number of communities asked for in each paged request, including the first one.
	 */
	private static final int PAGE_SIZE = 10;

	// Text colours and check visibility of an item row as inflated, used to draw unselected rows.
	private ColorStateList itemTextColors;
	private int itemImgVisibility;

	public ChooseCommunity(AQuery aq, Activity activity, View view) {
		this.aq = aq;
		this.activity = activity;
		this.view = view;
		loadingDialog = new WeiXinLoadingDialog(activity);
	}

	/**
	 * The loading dialog closes on every response; a 200 with a null body opens nothing and shows
	 * no toast, and any other status shows a failure toast.
	 */
	public void showCity() {
		loadingDialog.show();
		AccountRequest.getCityList(activity, new AjaxCallback<CityListResponse>() {
			public void callback(String url, CityListResponse list, AjaxStatus status) {
				loadingDialog.cancel();

				switch (status.getCode()) {
				case 200:
					if (list != null) {
						showCity(list.city_list);
					}
					break;
				default:
					ToastUtil.show(activity, "获取城市列表失败!");
					break;
				}
			};
		});
	}

	private void showCity(final List<CityInfo> citys) {
		LinearLayout choose_Community = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.o2o_regit_city_choose, null);
		// Full-screen, focusable popup anchored to the bottom of the view passed to the
		// constructor.
		final PopupWindow popupWindow_city = new PopupWindow(choose_Community, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
		popupWindow_city.showAtLocation(view, Gravity.BOTTOM, 0, 0);

		final AQuery cityAq = new AQuery(activity, choose_Community);
		new HeaderUtils(cityAq, "选择城市").setLeftImage(R.drawable.header_back, new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow_city.dismiss();
			}
		});

		ListView cityListView = cityAq.id(R.id.o2o_regit_city_choose_listview).getListView();
		CommonListAdapter<CityInfo> cityAdapter = new CommonListAdapter<CityInfo>(activity, cityListView, R.layout.o2o_regit_city_choose_item, new CommonAdapterCallback<CityInfo>() {

			@Override
			public String getId(CityInfo itemInfo) {
				return null;
			}

			@Override
			public void drawItemView(final AQuery aq, CityInfo itemInfo, int position, View convertView, ViewGroup parent) {
				// Reads the city by position from citys rather than from itemInfo, which relies on
				// the adapter holding that same list in the same order, as set up below.
				final CityInfo city = citys.get(position);
				// Rows are recycled, so the default look is restored first; otherwise a highlight
				// drawn for one city could stay on a reused row that shows another.
				drawPlainItem(aq);

				if (choose_city_info == null) {
					aq.id(R.id.o2o_regit_city_choose_item_city_name).text(city.province_name + " " + city.city_name);
				} else {
					// City ids are compared with equals, so a city highlights by value even when
					// its object differs from the committed one.
					if (city.id.equals(choose_city_info.id)) {
						aq.id(R.id.o2o_regit_city_choose_item_city_name).textColor(activity.getResources().getColor(R.color.clr_FF8B02)).text(city.province_name + " " + city.city_name);
						aq.id(R.id.o2o_regit_city_choose_item_img).visibility(View.VISIBLE);
					} else {
						aq.id(R.id.o2o_regit_city_choose_item_city_name).text(city.province_name + " " + city.city_name);
					}
				}

				convertView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Highlights the tapped row at once and records the city, then loads its
						// communities from the first page (since_id -1).
						aq.id(R.id.o2o_regit_city_choose_item_city_name).textColor(activity.getResources().getColor(R.color.clr_FF8B02));
						aq.id(R.id.o2o_regit_city_choose_item_img).visibility(View.VISIBLE);
						temp_city_info = city;
						getCommunityList(view, popupWindow_city, city.id, -1, PAGE_SIZE);
					}
				});
			}
		});

		cityAdapter.addItems(citys);
		cityListView.setAdapter(cityAdapter);
	}

	// Keeps requesting while the server reports more communities, then shows the collected list.
	private void getCommunityList(final View view, final PopupWindow popupWindow_city, final String city_id, final int since_id, final int count) {
		loadingDialog.show();
		AccountRequest.getCommunityList(activity, city_id, since_id, count, new AjaxCallback<CommunityListResponse>() {
			public void callback(String url, CommunityListResponse list, AjaxStatus status) {
				loadingDialog.cancel();

				// A null body only closes the dialog; the city popup stays open and nothing is
				// shown.
				if (list != null) {
					CommonUtil.toast(Toast.LENGTH_SHORT, TextUtils.isEmpty(list.message) ? list.code : list.message);
					// since_id -1 marks the first page, so a list left over from an earlier city
					// is discarded here.
					if (mCommunityList == null || since_id == -1) {
						mCommunityList = list.community_list;
					} else {
						mCommunityList.addAll(list.community_list);
					}
					if (list.has_more) {
						// The next page starts after the id of the last community collected. For
						// example, with 23 communities the calls return 10, 10 and then 3 with
						// has_more false, so 23 rows are shown.
						getCommunityList(view, popupWindow_city, city_id, mCommunityList.get(mCommunityList.size() - 1).id, PAGE_SIZE);
					} else {
						// The community popup opens before the city popup is dismissed, so the
						// screen is never left without a popup in between.
						showCommunity(mCommunityList);
						popupWindow_city.dismiss();
					}
				}

			}
		});
	}

	private void showCommunity(final List<CommunityInfo> communitys) {
		LinearLayout choose_Community = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.o2o_regit_city_choose, null);
		final PopupWindow popupWindow_community = new PopupWindow(choose_Community, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
		popupWindow_community.showAtLocation(view, Gravity.BOTTOM, 0, 0);

		final AQuery communityAq = new AQuery(activity, choose_Community);
		new HeaderUtils(communityAq, "选择小区").setLeftImage(R.drawable.header_back, new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow_community.dismiss();
			}
		});

		ListView cityListView = communityAq.id(R.id.o2o_regit_city_choose_listview).getListView();
		CommonListAdapter<CommunityInfo> communityAdapter = new CommonListAdapter<CommunityInfo>(activity, cityListView, R.layout.o2o_regit_city_choose_item, new CommonAdapterCallback<CommunityInfo>() {

			@Override
			public String getId(CommunityInfo itemInfo) {
				return null;
			}

			@Override
			public void drawItemView(final AQuery aq, CommunityInfo itemInfo, int position, View convertView, ViewGroup parent) {
				final CommunityInfo community = communitys.get(position);
				drawPlainItem(aq);
				// With no committed community, every row keeps the plain look set by
				// drawPlainItem.
				if (choose_community_info == null) {
					aq.id(R.id.o2o_regit_city_choose_item_city_name).text(community.name);
				} else {
					if (choose_community_info.id == community.id) {
						aq.id(R.id.o2o_regit_city_choose_item_city_name).textColor(activity.getResources().getColor(R.color.clr_FF8B02)).text(community.name);
						aq.id(R.id.o2o_regit_city_choose_item_img).visibility(View.VISIBLE);
					} else {
						aq.id(R.id.o2o_regit_city_choose_item_city_name).text(community.name);
					}
				}

				convertView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						aq.id(R.id.o2o_regit_city_choose_item_city_name).textColor(activity.getResources().getColor(R.color.clr_FF8B02));
						aq.id(R.id.o2o_regit_city_choose_item_img).visibility(View.VISIBLE);
						// Committing happens only here, so backing out of the community popup
						// leaves the previous choose_ values unchanged.
						temp_community_info = community;
						reshShow_community_city();
						popupWindow_community.dismiss();
					}
				});

			}
		});

		communityAdapter.addItems(communitys);
		cityListView.setAdapter(communityAdapter);
	}

	/**
	 * Records the text colours and check visibility of the first row it draws, before any
	 * highlight is applied, and restores them on every later row. Both popups inflate the same
	 * item layout, so the one captured set serves both lists.
	 */
	private void drawPlainItem(AQuery aq) {
		TextView name = aq.id(R.id.o2o_regit_city_choose_item_city_name).getTextView();
		View img = aq.id(R.id.o2o_regit_city_choose_item_img).getView();
		if (itemTextColors == null) {
			itemTextColors = name.getTextColors();
			itemImgVisibility = img.getVisibility();
		}
		name.setTextColor(itemTextColors);
		img.setVisibility(itemImgVisibility);
	}

	private void reshShow_community_city() {
		String show_community = temp_city_info.province_name + " " + temp_city_info.city_name + "  " + temp_community_info.name;

		// Copies the temp picks into the committed fields, which the row drawers compare against
		// when a list is drawn again.
		choose_city_info = temp_city_info;
		choose_community_info = temp_community_info;
		backCommunity(choose_city_info,choose_community_info);
	}
	
	/**
	 * Has an empty body here, and the class and method are not final, so a subclass can override
	 * it to receive the committed city and community.
	 */
	public void backCommunity(CityInfo city,CommunityInfo community){
		
	}
}
