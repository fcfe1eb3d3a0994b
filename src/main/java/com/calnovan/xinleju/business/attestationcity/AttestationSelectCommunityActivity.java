/*
 * Lets the user pick a community in a city passed in by the caller, then stores the choice and
 * finishes with RESULT_OK. onCreate builds the views and an empty backing list, then attaches the
 * adapter and a header row naming the city. It then asks the server for the city's communities and
 * wires up the letter side bar. When the reply arrives, each community becomes a SortModel keyed
 * by the first pinyin letter of its name, and the list is sorted and redrawn. Tapping a row, or
 * coming back OK from the search screen, writes the selection to GlobalConstants and, when a token
 * is set, to per-token preferences.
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
import com.calnovan.xinleju.business.account.entity.CommunityInfo;
import com.calnovan.xinleju.business.account.entity.CommunityListResponse;
import com.calnovan.xinleju.common.view.im.utils.Utility;
import com.calnovan.xinleju.common.widget.SideBar;
import com.calnovan.xinleju.common.widget.WeiXinLoadingDialog;
import com.calnovan.xinleju.framework.ui.BaseActivity;
import com.calnovan.xinleju.framework.util.DebugLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class AttestationSelectCommunityActivity extends BaseActivity {

    private ListView countryListView;
    private SideBar sideBar;
    private SortAdapter sortAdapter;
    /**
     * Backing list for the adapter and for the search screen; created in dispalyView before the
     * adapter is built, and refilled by filledData.
     */
    private ArrayList<SortModel> sortModelList;

    /**
     * Converts server communities into SortModels and appends them to sortModelList, returning
     * that same list. The sort letter is the upper-cased first pinyin character: pinyin starting
     * with "b" gives "B", while one starting with a digit or symbol fails the [A-Z] test and gets
     * "#", which PinyinComparator places last.
     */
    private ArrayList<SortModel> filledData(List<CommunityInfo> allCommunity) {
        for (CommunityInfo communityInfo : allCommunity) {
            String communityName = communityInfo.name;
            String communityId = Integer.toString(communityInfo.id);
            SortModel sortModel = new SortModel();
            sortModel.setName(communityName);
            sortModel.setId(communityId);
            String pinyin = Utility.hanziToPinyin(communityName);
            DebugLog.e("pinyin", pinyin);
            // Requires the pinyin string to have at least one character, since substring(0, 1)
            // throws on an empty string.
            String sortString = pinyin.substring(0, 1).toUpperCase(Locale.getDefault());
            if (sortString.matches("[A-Z]")) {
                sortModel.setSortLetters(sortString.toUpperCase(Locale.getDefault()));
            } else {
                sortModel.setSortLetters("#");
            }
            sortModelList.add(sortModel);
        }
        return sortModelList;
    }

    private AQuery aq;
    private List<CommunityInfo> communityInfos;
    private String cityId,cityName;
    private PinyinComparator pinyinComparator;
    private WeiXinLoadingDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addContentView(R.layout.attestation_select_city_layout);
        setTitle("选择小区");
        aq = new AQuery(this);
        Intent intent = getIntent();
        // Either extra may be null; without a cityId, requestCommunities sends nothing and the
        // list stays empty.
        cityId = intent.getStringExtra("cityId");
        cityName =  intent.getStringExtra("cityName");
        // Order matters: dispalyView creates sortModelList and the views that setSideBarAdapter
        // uses, and the adapter must exist before the request callback calls initData.
        dispalyView();
        setSideBarAdapter();
        requestCommunities(cityId);
        setListener();
    }

    /**
     * Rebuilds the list from communityInfos. Adapter and list are both emptied first, so a
     * repeated response doesn't pile up duplicates. The list is then refilled, sorted by letter,
     * and the adapter is told to redraw.
     */
    public void initData() {
        sortAdapter.clear();
        sortModelList.clear();
        sortModelList = filledData(communityInfos);
        Collections.sort(sortModelList, pinyinComparator);
        sortAdapter.notifyDataSetChanged();
    }

    private void requestCommunities(String cityId) {
        if (!TextUtils.isEmpty(cityId)) {
            AccountRequest.getCommunityList(this, cityId, -1, 0, new AjaxCallback<CommunityListResponse>() {
                @Override
                public void callback(String url, CommunityListResponse object,
                        AjaxStatus status) {
                    // When no response object was parsed, nothing is changed and nothing is shown
                    // to the user.
                    if (object != null) {
                        communityInfos = object.community_list;
                        initData();
                    }
                }
            });
        }
    }

    public void dispalyView() {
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
                Intent intent = new Intent(AttestationSelectCommunityActivity.this,
                        AttestationSearchActivity.class);
                Bundle bundle = new Bundle();
                // The search screen gets the list as it is at tap time, so a search opened before
                // the response arrives receives an empty list; request code 2 is matched in
                // onActivityResult.
                bundle.putParcelableArrayList("list", sortModelList);
                bundle.putString("intentTag", "community");
                intent.putExtras(bundle);
                startActivityForResult(intent, 2);
            }
        });
    }

    public void setSideBarAdapter() {
        sortAdapter = new SortAdapter(sortModelList, new SortAdapter.OnTitleClick() {
            @Override
            public void onTitleClick(int position) {
                // position is the adapter index, not the ListView row, so it indexes sortModelList
                // directly even though a header row sits above the items.
                SortModel sortModel = sortModelList.get(position);
                String communityName = sortModel.getName();
                String communityId = sortModel.getId();
                // The choice is held in static fields and, when a token exists, also saved in the
                // "common" preferences under token-prefixed keys, so each account keeps its own
                // selection.
                GlobalConstants.SHARED_PREF_FILE_ATTES_COMMUNITY_ID = communityId;
                GlobalConstants.SHARED_PREF_FILE_ATTES_COMMUNITY_NAME = communityName;
                GlobalConstants.SHARED_PREF_FILE_ATTES_CITY_ID = cityId;
                if(!TextUtils.isEmpty(GlobalConstants.token)){
                    SharedPreferencesUtil.setString("common", GlobalConstants.token + "community_name", communityName);
                    SharedPreferencesUtil.setString("common", GlobalConstants.token + "community_id", communityId);
                    SharedPreferencesUtil.setString("common", GlobalConstants.token + "city_id", cityId);
                    SharedPreferencesUtil.setString("common", GlobalConstants.token + "city_name", cityName);
                }
                setResult(RESULT_OK);
                finish();
            }
        });

        // The header reuses the item layout to show the current city with an icon; setBounds is
        // required because setCompoundDrawables draws nothing for a drawable without bounds.
        View headerView = LayoutInflater.from(this)
                .inflate(R.layout.attestation_select_city_item, null);
        TextView textViewCurrent = (TextView) headerView.findViewById(R.id.title);
        Drawable drawable = getResources().getDrawable(R.drawable.icon_gcoding);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        textViewCurrent.setCompoundDrawables(drawable, null, null, null);
        textViewCurrent.setText("当前选择城市：" + cityName);
        // The header is added before setAdapter and takes row 0, which is why setListener shifts
        // positions by one.
        countryListView.addHeaderView(headerView);
        countryListView.setAdapter(sortAdapter);
    }

    public void setListener() {
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // The section is the letter's char code. For example, touching "B" looks up 66,
                // and if the first "B" item is at adapter index 3, the list jumps to row 4 past
                // the header. Letters with no community return -1 and are ignored.
                int position = sortAdapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    countryListView.setSelection(position + 1);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        DebugLog.e("community", requestCode + "  " + resultCode);
        // Only the city id and name are written here, and the community fields are left as they
        // are; the screen then finishes with RESULT_OK for its own caller.
        if (requestCode == 2 && resultCode == RESULT_OK) {
            GlobalConstants.SHARED_PREF_FILE_ATTES_CITY_ID = cityId;
            if (!TextUtils.isEmpty(GlobalConstants.token)) {
                SharedPreferencesUtil.setString("common", GlobalConstants.token + "city_id", cityId);
                SharedPreferencesUtil.setString("common", GlobalConstants.token + "city_name", cityName);
            }
            setResult(RESULT_OK);
            finish();
        }
    }
}
