/*
 * Shows the cities fetched from the server, sorted by the pinyin initial of each name. Above them
 * are a GPS row and, if the current token has a saved city, a saved-city row. Choosing any row, or
 * a city from the search screen, opens community selection with request code 1. When that flow
 * returns RESULT_OK, the screen either posts a CommunityInfo event or starts IndexActivity, then
 * finishes. The location observer, the city request and the side bar all work on one list view, so
 * onCreate builds the views and the adapter before it starts the request and locating.
 */
package com.calnovan.xinleju.business.attestationcity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.calnovan.framework.util.SharedPreferencesUtil;
import com.calnovan.xinleju.GlobalConstants;
import com.calnovan.xinleju.R;
import com.calnovan.xinleju.business.account.AccountRequest;
import com.calnovan.xinleju.business.account.entity.CityInfo;
import com.calnovan.xinleju.business.account.entity.CityListResponse;
import com.calnovan.xinleju.business.account.entity.CommunityInfo;
import com.calnovan.xinleju.business.account.login.LoginActivity;
import com.calnovan.xinleju.business.index.ui.IndexActivity;
import com.calnovan.xinleju.common.view.im.utils.Utility;
import com.calnovan.xinleju.common.widget.SideBar;
import com.calnovan.xinleju.framework.lbs.LBS;
import com.calnovan.xinleju.framework.lbs.XAddress;
import com.calnovan.xinleju.framework.ui.BaseActivity;
import com.calnovan.xinleju.framework.ui.toast.CustomToast;
import com.calnovan.xinleju.framework.util.DebugLog;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;

public class AttestationSelectCityActivity extends BaseActivity {

	private static final String TAG = AttestationSelectCityActivity.class.getSimpleName();
	private TextView textViewCurrent;
	private ListView countryListView;
	private SideBar sideBar;
	private SortAdapter sortAdapter;
	private AQuery aq;
	private ArrayList<SortModel> sortModelList;
	private PinyinComparator pinyinComparator;
	/**
	 * Read from the launching intent; when true, leaving this screen returns to the login screen.
	 */
	private boolean isLogin;
	/**
	 * Raw server city list, null until a response arrives; both the GPS row and initData depend on
	 * it.
	 */
	private List<CityInfo> cityInfos;
	private LBS lbs;
	private Observer observer;
	/**
	 * City name from the latest location fix, matched against the city names when the GPS row is
	 * tapped.
	 */
	private String locationgName;
	/**
	 * Last city id chosen on this screen (the GPS row, the saved city or the list).
	 */
	private String id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("选择城市");
		addContentView(R.layout.attestation_select_city_layout);
		aq = new AQuery(this);
		Intent intent = getIntent();
		if (intent != null) {
			isLogin = intent.getBooleanExtra("isLogin", false);
		}
		// Order matters: dispalyView creates the list and side bar that setSideBarAdapter and
		// setListener use, the adapter must exist before the asynchronous city request calls
		// initData, and the observer writes into the GPS row built by setSideBarAdapter.
		dispalyView();
		setSideBarAdapter();
		requestCities();
		setListener();
		initLbs();
	}

	private void initLbs() {
		observer = new Observer() {
			@Override
			public void update(Observable observable, Object data) {
				// Fixes that arrive while finishing, or that carry no data, are ignored; the data
				// is cast to XAddress.
				if (!isFinishing()&&data != null) {
					DebugLog.e(TAG, data.toString());
					locationgName = ((XAddress) data).getCity();
					textViewCurrent.setText(locationgName);
					
					textViewCurrent.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							int n = 0;
							// Before the city list loads, tapping the GPS row does nothing.
							if (cityInfos == null || cityInfos.isEmpty()) {
								return;
							}
							// Example: a located name "Hangzhou City" matches a listed city
							// "Hangzhou".
							for (int i = 0; i < cityInfos.size(); i++) {
								CityInfo cityInfo = cityInfos.get(i);
								String cityName = cityInfo.city_name;
								// The first city whose name occurs in the located name starts
								// community selection. The toast appears only when n stays 0.
								if (locationgName.contains(cityName)) {
									id = cityInfo.id;
									startIntent(cityName, id);
									n++;
									break;
								}
							}
							if (n == 0) {
								CustomToast.makeText(
										AttestationSelectCityActivity.this,
										"当前地区未开放", 0L).show();
							}
						}
					});
				}
			}
		};
		lbs = LBS.getInstance();
		lbs.registerObserever(observer);
		lbs.startLocating(true);
	}

	public void initData() {
		// filledData appends to sortModelList and returns that same list, so the field keeps
		// pointing to the object passed to the SortAdapter constructor.
		sortAdapter.clear();
		sortModelList.clear();
		sortModelList = filledData(cityInfos);
		Collections.sort(sortModelList, pinyinComparator);
		sortAdapter.notifyDataSetChanged();
	}

	private void requestCities() {
		AccountRequest.getCityList(this,
				new AjaxCallback<CityListResponse>() {

					@Override
					public void callback(String url,
							CityListResponse cityListResponse,
							AjaxStatus status) {
						// A null response leaves cityInfos unchanged and the list empty.
						if (cityListResponse != null) {
							cityInfos = cityListResponse.city_list;
							initData();
						}
					}
				});
	}

	public void dispalyView() {
		aq.id(R.id.base_activity_head_back_btn).clicked(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						gobackLogin();
					}
				});
		aq.id(R.id.base_activity_head_right_btn).invisible();
		sortModelList = new ArrayList<SortModel>();
		countryListView = aq.id(R.id.countryListView).getListView();
		sideBar = (SideBar) aq.id(R.id.sideBar).getView();
		TextView textViewDialog = aq.id(R.id.tv_dialog).getTextView();
		pinyinComparator = new PinyinComparator();
		sideBar.setTextView(textViewDialog);

		findViewById(R.id.tv_search).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AttestationSelectCityActivity.this,
						AttestationSearchActivity.class);
				Bundle bundle = new Bundle();
				// Sends the sorted list with the "city" tag, so a pick in the search screen opens
				// community selection there and its RESULT_OK returns here under request 1.
				bundle.putParcelableArrayList("list", sortModelList);
				bundle.putString("intentTag", "city");
				intent.putExtras(bundle);
				startActivityForResult(intent, 1);
			}
		});
	}

	public void setSideBarAdapter() {
		sortAdapter = new SortAdapter(sortModelList, new SortAdapter.OnTitleClick() {

			@Override
			public void onTitleClick(int position) {
				// The position indexes sortModelList as given, with no header offset applied.
				SortModel sortModel = sortModelList.get(position);
				String name = sortModel.getName();
				id = sortModel.getId();
				startIntent(name, id);
			}
		});

		View headerView1 = LayoutInflater.from(this).inflate(
				R.layout.attestation_select_city_item, null);
		textViewCurrent = (TextView) headerView1.findViewById(R.id.title);
		// setCompoundDrawables draws with the drawable's current bounds, so they must be set first
		// or the icon has no size.
		Drawable drawable= getResources().getDrawable(R.drawable.icon_gcoding);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());  
		textViewCurrent.setCompoundDrawables(drawable, null, null, null);
		textViewCurrent.setText("GPS正在定位...");
		countryListView.addHeaderView(headerView1);
		// Starts the id field as the saved city id for this token, or null; a saved id adds a
		// second header row showing the saved name.
		id = SharedPreferencesUtil.getString("common", GlobalConstants.token + "city_id", null);
		if (!TextUtils.isEmpty(id)) {
			final String name = SharedPreferencesUtil.getString("common", GlobalConstants.token + "city_name", null);
			View headerView2 = LayoutInflater.from(this).inflate(
					R.layout.attestation_select_city_item, null);
			TextView textViewCatalog = (TextView) headerView2
					.findViewById(R.id.catalog);
			textViewCatalog.setVisibility(View.VISIBLE);
			textViewCatalog.setText("当前城市");
			TextView textViewTitle = (TextView) headerView2
					.findViewById(R.id.title);
			textViewTitle.setText(name);
			textViewTitle.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Reads the id field at click time, so a selection made elsewhere earlier
					// changes which id this row sends.
					startIntent(name, id);
				}
			});
			countryListView.addHeaderView(headerView2);
		}
		// Headers are added before setAdapter, which older ListView versions require.
		countryListView.setAdapter(sortAdapter);
	}

	private void startIntent(String name, String id) {
		Intent intent = new Intent(AttestationSelectCityActivity.this,
				AttestationSelectCommunityActivity.class);
		intent.putExtra("cityName", name);
		intent.putExtra("cityId", id);
		startActivityForResult(intent, 1);
	}

	private void gobackLogin() {
		if (isLogin) {
			Intent intent = new Intent(this, LoginActivity.class);
			// CLEAR_TOP with SINGLE_TOP brings an existing login screen forward and removes the
			// activities above it, rather than stacking a new one.
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
			startActivity(intent);
		}
		finish();
	}

	public void setListener() {
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				// Adapter positions exclude header views, so the header count (one or two) is
				// added. Example: with the saved-city row present and section "B" at adapter
				// position 5, row 7 is selected.
				int position = sortAdapter.getPositionForSection(s.charAt(0));
				if (position != -1) {
					countryListView.setSelection(position + countryListView.getHeaderViewsCount());
				}
			}
		});
	}

	private ArrayList<SortModel> filledData(List<CityInfo> allCity) {
		for (CityInfo city : allCity) {
			String cityName = city.city_name;
			String cityId = city.id;
			SortModel sortModel = new SortModel();
			sortModel.setName(cityName);
			sortModel.setId(cityId);
			String pinyin = Utility.hanziToPinyin(cityName);
			DebugLog.e("pinyin", pinyin);
			// Only the first character of the pinyin is used. Example: pinyin "shanghai" gives
			// "S", and a first character that is not a Latin letter groups the city under "#".
			String sortString = pinyin.substring(0, 1).toUpperCase(
					Locale.getDefault());
			if (sortString.matches("[A-Z]")) {
				sortModel.setSortLetters(sortString
						.toUpperCase(Locale.getDefault()));
			} else {
				sortModel.setSortLetters("#");
			}
			sortModelList.add(sortModel);
		}
		return sortModelList;
	}

	@Override
	protected void onDestroy() {
		// Detaches the observer and stops locating, so later fixes no longer reach this screen.
		lbs.unRegisterObserever(observer);
		lbs.stopLocating();
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Back behaves like the header back button, returning to login when the screen was opened
		// with isLogin.
		gobackLogin();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		DebugLog.e("community", requestCode+"  "+resultCode);
		// Request 1 covers community selection started here and the search screen, which forwards
		// a community result as RESULT_OK.
		if (requestCode == 1) {
			if (resultCode == RESULT_OK) {
				if (IndexActivity.bStarted) {
					CommunityInfo communityInfo = new CommunityInfo();
					// The ids are read as strings from shared globals; parseInt throws
					// NumberFormatException unless they hold decimal integers.
					communityInfo.id =Integer
							.parseInt(GlobalConstants.SHARED_PREF_FILE_ATTES_COMMUNITY_ID);
					communityInfo.city_id=Integer.parseInt(GlobalConstants.SHARED_PREF_FILE_ATTES_CITY_ID);
					communityInfo.name=GlobalConstants.SHARED_PREF_FILE_ATTES_COMMUNITY_NAME;
					EventBus.getDefault().post(communityInfo);
				}else{
					// When IndexActivity has not started, it is launched with the same clear-top
					// flags used for the login screen.
					Intent intent = new Intent(AttestationSelectCityActivity.this,
							IndexActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
					startActivity(intent);
				}
				finish();
			}
		}
	}
}
