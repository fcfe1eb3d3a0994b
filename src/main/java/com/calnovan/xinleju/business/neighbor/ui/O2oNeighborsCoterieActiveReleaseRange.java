/*
 * Lets the user choose where a post is published: the current community (type 1), the city (type
 * 2) or a hand-picked set of communities (type 3). The PublishRange passed in the "range" extra is
 * changed in place by the radio buttons and list rows through chooseScope. The same object is sent
 * back under "range" with RESULT_OK when the confirm view is tapped, while the back icon finishes
 * without setting a result. The community list is built and fetched only when the multi-select
 * option is tapped, and the loading dialog shown there is closed by getData.
 */
package com.calnovan.xinleju.business.neighbor.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.calnovan.xinleju.GlobalConstants;
import com.calnovan.xinleju.R;
import com.calnovan.xinleju.business.account.AccountRequest;
import com.calnovan.xinleju.business.account.entity.CommunityInfo;
import com.calnovan.xinleju.business.account.entity.CommunityListResponse;
import com.calnovan.xinleju.common.bean.o2o.PublishRange;
import com.calnovan.xinleju.common.view.CommonAdapterCallback;
import com.calnovan.xinleju.common.view.CommonListAdapter;
import com.calnovan.xinleju.common.widget.WeiXinLoadingDialog;

import java.util.List;

public class O2oNeighborsCoterieActiveReleaseRange extends Activity{
	/**
	 * Replaced in onCreate by the caller's extra, so this initial instance is never used once
	 * onCreate has run.
	 */
	private PublishRange publishRange = new PublishRange();
	private AQuery aq;
	private RadioButton community_btn, city_btn, communitys_btn;
	private ListView mListView;
	private CommonListAdapter<CommunityInfo> mAdapter;
	private List<CommunityInfo> mcommunityList;
	private WeiXinLoadingDialog loadingDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.o2o_neighbors_coterie_active_release_range);
		
		// Callers must pass a PublishRange under "range", because initDisplay and getCity read its
		// fields without a null check.
		publishRange = (PublishRange) getIntent().getSerializableExtra("range");
		aq = new AQuery(this);
		
		// The community list stays hidden until the multi-select option is tapped.
		setListVisibility(false);
		initDisplay();
		setListener();
		
		// Runs after the extra is read, so a range that is already type 2 picks up the stored city
		// id before the user changes anything.
		getCity();
		
	}
	
	private void initDisplay()
	{
		loadingDialog = new WeiXinLoadingDialog(this);
		community_btn = (RadioButton)aq.id(R.id.ourCommunity_rb).getView();
		city_btn = (RadioButton)aq.id(R.id.ourCity_rb).getView();
		communitys_btn = (RadioButton)aq.id(R.id.selectCommunity_rb).getView();
		
		// Preselects the radio button for the saved type; any other type value leaves all three
		// unchecked.
		if (publishRange.type == 1) {
			community_btn.setChecked(true);
		} else if (publishRange.type == 2) {
			city_btn.setChecked(true);
		} else if (publishRange.type == 3) {
			communitys_btn.setChecked(true);
		}
	}
	
	/**
	 * Each call builds a new adapter and starts a new fetch. The list is filled only by the
	 * getData callback, so rows appear once the request returns.
	 */
	private void setMyAdapter() {
		mListView = (ListView)findViewById(R.id.o2oNeighborsCoterie_ReleaseActiveRange_lv);

		mAdapter = new CommonListAdapter<CommunityInfo>(this, mListView, R.layout.o2o_neighbors_coterie_release_range_item, new CommonAdapterCallback<CommunityInfo>() {
			@Override
			public String getId(CommunityInfo itemInfo) {
				return null;
			}

			@Override
			public void drawItemView(AQuery maq, final CommunityInfo itemInfo, int position, final View convertView, ViewGroup parent) {
				(maq.id(R.id.o2oNeighborsCoterie_communityName_tv)).text(itemInfo.name);
				final ImageView iv_arrow = maq.id(R.id.o2oNeighborsCoterie_communityName_iv).getImageView();

				// Selected communities are keyed by the id converted to a string (id 12 becomes
				// "12"), the same key chooseScope uses, so a row shows the arrow exactly when its
				// community is in the map.
				if ( publishRange.communitys.containsKey(itemInfo.id + "")) {
					iv_arrow.setVisibility(View.VISIBLE);
				} else {
					iv_arrow.setVisibility(View.GONE);
				}

				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The arrow is toggled before chooseScope updates the map, so this check
						// sees the state before the tap: a selected row hides its arrow and is
						// then removed.
						if (publishRange.communitys.containsKey(itemInfo.id + "")) {
							iv_arrow.setVisibility(View.GONE);
						} else {
							iv_arrow.setVisibility(View.VISIBLE);
						}
						chooseScope(3, itemInfo);
					}
				});
			}
		});

		mListView.setAdapter(mAdapter);

		getData();

	}
	
	private void getCity(){
		// Only a city-wide range is updated, and only when a stored city id exists.
		if(publishRange.type == 2 && GlobalConstants.SHARED_PREF_FILE_ATTES_CITY_ID != null){
			publishRange.city.id = GlobalConstants.SHARED_PREF_FILE_ATTES_CITY_ID;
		}
	}

	private void getData(){
		// With no stored city id nothing is fetched and the list stays empty, but the dialog shown
		// by the caller is still closed.
		if(GlobalConstants.SHARED_PREF_FILE_ATTES_CITY_ID != null){
			String cityId = GlobalConstants.SHARED_PREF_FILE_ATTES_CITY_ID;
			AccountRequest.getCommunityList(this, cityId, -1, 0, new AjaxCallback<CommunityListResponse>() {
				@Override
				public void callback(String url, CommunityListResponse communitylist, AjaxStatus status) {
					// Closed on both success and failure so the dialog never outlives the request.
					loadingDialog.cancel();
					if (communitylist != null) {
						mcommunityList = communitylist.community_list;
						// The items go into the adapter that setMyAdapter has just created, so
						// repeated taps do not pile up old rows.
						mAdapter.addItems(mcommunityList);
						mAdapter.notifyDataSetChanged();
					} else {
						Toast.makeText(O2oNeighborsCoterieActiveReleaseRange.this, "未获得网络数据,请检查是否已连接网络！", Toast.LENGTH_LONG).show();
					}
				}
			});
		} else {
			loadingDialog.cancel();
		}
	}
	
	private void setListener(){
		aq.id(R.id.rangeSelect_ok_tv).clicked(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				setResultForParent();
			}
			
		});
		
		aq.id(R.id.o2o_neighborsCoterie_titleBar_back_iv).clicked(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				finish();
			}
			
		});
		
		community_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Choosing a single scope hides the list but leaves any communities picked earlier
				// in the map.
				setListVisibility(false);
				chooseScope(1, null);
			}
		});
		
		city_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setListVisibility(false);
				chooseScope(2, null);
			}
		});
		
		communitys_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each tap builds a fresh adapter and reloads the list. The dialog is cancelled in
				// getData or its callback.
				loadingDialog.show();
				setMyAdapter();
				setListVisibility(true);
			}
		});
		
	}
	
	protected void setListVisibility(boolean isVisibility) {
		if (isVisibility) {
			aq.id(R.id.o2oNeighborsCoterie_ReleaseActiveRange_lrt).visibility(View.VISIBLE);
		} else {
			aq.id(R.id.o2oNeighborsCoterie_ReleaseActiveRange_lrt).visibility(View.GONE);
		}
	}
	
	/**
	 * Records the scope type, then updates the part of the range for that type. Type 3 adds or
	 * removes a community, so communityInfo must be non-null only for type 3; the button handlers
	 * pass null for types 1 and 2.
	 */
	private void chooseScope(int type, CommunityInfo communityInfo) {
		publishRange.type = type;
		if (type == 3) {
			if (publishRange.communitys.containsKey(communityInfo.id + "")) {
				publishRange.communitys.remove(communityInfo.id + "");
			} else {
				publishRange.communitys.put(communityInfo.id + "", communityInfo);
			}
		} else if (type == 1) {
			publishRange.community.id = GlobalConstants.getCurrentCommunityId();
		} else if (type == 2) {
			// The city id is stored as a string, built by concatenating with an empty string.
			publishRange.city.id = GlobalConstants.getCurrentCityId() + "";
		}
	}
	
	private void setResultForParent()
	{
		Intent intent = new Intent();
		intent.putExtra("range", publishRange);
		setResult(RESULT_OK, intent);
		finish();
	}
}
