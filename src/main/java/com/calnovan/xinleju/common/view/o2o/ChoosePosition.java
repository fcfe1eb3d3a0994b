/*
 * Runs two cascading pickers in full-screen popups: one leads from city to community, the other
 * from building to unit to room. Each step fetches a list through AccountRequest and shows it with
 * a fresh CommonListAdapter on the single list view of that popup. A row tap starts the next
 * fetch, so the popup's header, adapter and pull-to-refresh listener are swapped in place. Tapped
 * rows are parked in temp_ fields and copied into choose_ fields only when the last level is
 * tapped; the choose_ values drive row highlighting and are handed to backCommunity or backRoom,
 * whose bodies are empty, so a caller gets the result only by overriding them. showCity and
 * showRoom are the entry points, and each request shows the loading dialog until its callback
 * cancels it.
 */
package com.calnovan.xinleju.common.view.o2o;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.calnovan.xinleju.R;
import com.calnovan.xinleju.business.account.AccountRequest;
import com.calnovan.xinleju.business.account.entity.BuildingInfo;
import com.calnovan.xinleju.business.account.entity.BuildinglistResponse;
import com.calnovan.xinleju.business.account.entity.CityInfo;
import com.calnovan.xinleju.business.account.entity.CityListResponse;
import com.calnovan.xinleju.business.account.entity.CommunityInfo;
import com.calnovan.xinleju.business.account.entity.CommunityListResponse;
import com.calnovan.xinleju.business.account.entity.HouseCodeListResponse;
import com.calnovan.xinleju.business.account.entity.UnitInfo;
import com.calnovan.xinleju.business.account.entity.UnitListResponse;
import com.calnovan.xinleju.business.account.mine.entity.HouseCodeInfo;
import com.calnovan.xinleju.common.utils.HeaderUtils;
import com.calnovan.xinleju.common.utils.ToastUtil;
import com.calnovan.xinleju.common.view.CommonAdapterCallback;
import com.calnovan.xinleju.common.view.CommonListAdapter;
import com.calnovan.xinleju.common.widget.WeiXinLoadingDialog;

import java.util.List;

public class ChoosePosition {

    /**
     * Page size for every community request; later building pages, units and rooms pass the
     * literal 100 instead.
     */
    private static final int PAGE_SIZE = 100;
    CommonListAdapter buildAdapter;
    AQuery listAq;
    AQuery roomAq;
    AQuery cityAq;
    List<BuildingInfo> buildings;
    List<UnitInfo> unitList;
    List<HouseCodeInfo> houseList;
    /**
     * Committed city and community, written only by reshShow_community_city after a community row
     * is tapped; the community list highlights the row whose id matches.
     */
    CityInfo choose_city_info;
    CommunityInfo choose_community_info;
    CommonListAdapter<CityInfo> cityAdapter;
    PopupWindow popup;
    PopupWindow popup_room;
    LinearLayout choose_lay;
    Activity activity;
    WeiXinLoadingDialog loadingDialog;
    View view;

    /**
     * Communities accumulated across pages for the tapped city; null means no page has arrived
     * yet, and getCommunityList appends to it once it is non-null.
     */
    private List<CommunityInfo> mCommunityList = null;
    AQuery aq;
    PullToRefreshListView listView;
    PullToRefreshListView roomListView;
    CommonListAdapter<CommunityInfo> communityAdapter;
    LinearLayout choose_room_lay;
    List<CityInfo> citys;
    /**
     * Pending choices set by row taps; they become the choose_ values only when the final row of a
     * picker is tapped, so backing out of a popup leaves the committed choice unchanged.
     */
    CityInfo temp_city_info;
    CommunityInfo temp_community_info;
    BuildingInfo temp_Building_info;
    UnitInfo temp_Unit_info;
    HouseCodeInfo temp_HouseCode_info;
    /**
     * Committed building, unit and room, set together by reshShow_house_code; each list highlights
     * the row whose id matches its level's value.
     */
    BuildingInfo choose_Building_info;
    UnitInfo choose_Unit_info;
    HouseCodeInfo choose_HouseCode_info;
    CommonListAdapter unitAdapter;
    CommonListAdapter houseCodeAdapter;
    /**
     * Builds both popups up front from the same layout, inflated twice so each has its own header
     * and list view; the fourth PopupWindow argument makes them focusable, and nothing is shown
     * until data arrives.
     */
    public ChoosePosition(AQuery aq,Activity activity,View view){
        this.aq=aq;
        this.activity=activity;
        this.view=view;
        loadingDialog=new WeiXinLoadingDialog(activity);
        choose_lay=(LinearLayout) LayoutInflater.from(activity).inflate(
                R.layout.o2o_regit_city_choose, null);
        popup = new PopupWindow(choose_lay,
                LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, true);
        cityAq=new AQuery(activity, choose_lay);
        choose_room_lay=(LinearLayout) LayoutInflater.from(activity).inflate(
                R.layout.o2o_regit_city_choose, null);
        popup_room = new PopupWindow(choose_room_lay,
                LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, true);
        roomAq=new AQuery(activity, choose_room_lay);
    }
    /**
     * Empties any adapters from an earlier run and nulls their lists; nulling mCommunityList
     * matters because getCommunityList appends to a non-null list, so a second pass would add the
     * new city's communities after the old ones. Lists are only nulled when the matching adapter
     * already exists.
     */
    private void clearCityAndComminity() {
        if (cityAdapter!=null) {
            citys=null;
            cityAdapter.clearItems();
        }
        if (communityAdapter != null) {
            mCommunityList=null;
            communityAdapter.clearItems();
        }
    }
    //显示城市列表
    public void showCity() {
        loadingDialog.show();
        clearCityAndComminity();
        AccountRequest.getCityList(activity, new AjaxCallback<CityListResponse>() {
            @Override
            public void callback(String url, CityListResponse communityListResponse, AjaxStatus ajaxStatus) {
                loadingDialog.cancel();
                // Only a 200 status with a body opens the city list; a 200 with a null body just
                // closes the dialog, and any other status shows a failure toast.
                if (ajaxStatus.getCode() == 200) {
                    if (communityListResponse != null) {
                        citys = communityListResponse.city_list;
                        showCityList();
                    }
                }else{
                    ToastUtil.show(activity, "获取城市列表失败!");
                }
            }
        });
    }

    private void showCityList() {
        // The popup is shown only now, after the list has arrived, anchored at the bottom of the
        // view passed to the constructor.
        popup.showAtLocation(view, Gravity.BOTTOM, 0, 0);
        new HeaderUtils(cityAq, "选择城市")
                .setLeftImage(R.drawable.header_back,
                        new OnClickListener() {

                            @Override
                            public void onClick(View arg0) {
                                popup.dismiss();
                            }
                        });
        // Kept in a field because showCommunity later puts its adapter on this same list view,
        // turning the city popup into the community list.
        listView = (PullToRefreshListView) cityAq
                .id(R.id.o2o_regit_city_choose_listview).getView();
        cityAdapter = new CommonListAdapter<CityInfo>(
                activity, listView.getRefreshableView(),
                R.layout.o2o_regit_city_choose_item,
                new CommonAdapterCallback<CityInfo>() {

                    @Override
                    public String getId(CityInfo itemInfo) {
                        return null;
                    }

                    @Override
                    public void drawItemView(AQuery aq,
                                             final CityInfo itemInfo, int position, View converView,
                                             ViewGroup parent) {
                        // Reads the row from citys by position rather than itemInfo; that works
                        // because the adapter was filled from citys itself.
                        final CityInfo city=citys.get(position);
                        if (choose_city_info!=null) {
                            aq.id(R.id.o2o_regit_city_choose_item_city_name).text(city.province_name+" "+city.city_name);
                        }else{
                            aq.id(R.id.o2o_regit_city_choose_item_city_name).text(city.province_name+" "+city.city_name);
                        }

                        converView.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Only the pending city is recorded here; the first community page
                                // is requested with since_id -1 and PAGE_SIZE, and the popup stays
                                // open until a community is tapped.
                                temp_city_info=city;
                                getCommunityList(view,popup, city.id, -1, PAGE_SIZE);
                            }
                        });
                    }
                });
        cityAdapter.addItems(citys);
        listView.setAdapter(cityAdapter);
    }


    /**
     * 采用递归的方式获取所有小区
     */
    private void getCommunityList(final View father, final PopupWindow popupWindow_city, final String city_id, int since_id, int count) {
        // Each page's callback issues the next request, so the dialog is shown and cancelled once
        // per page and the community list appears only after a page with has_more false. Unlike
        // the city request, the status code is not checked, only whether a body came back.
        loadingDialog.show();
        AccountRequest.getCommunityList(activity, city_id, since_id, count, new AjaxCallback<CommunityListResponse>() {
            @Override
            public void callback(String url, CommunityListResponse pageList, AjaxStatus status) {
                loadingDialog.cancel();
                if (pageList != null) {
                    if (mCommunityList == null) {
                        // The first page's list object becomes the accumulator and later pages are
                        // appended into it.
                        mCommunityList = pageList.community_list;
                    } else {
                        mCommunityList .addAll(pageList.community_list);
                    }

                    // The next page is keyed on the id of the last community collected so far. If
                    // the collected list ends with id 57, the next request for the same city sends
                    // since_id 57.
                    if (pageList.has_more) {
                        getCommunityList(father,popupWindow_city,city_id, mCommunityList.get(mCommunityList.size() - 1).id, PAGE_SIZE);
                    } else {
                        showCommunity(mCommunityList);
                    }
                } else {
                    // A missing page drops everything gathered so far, and the popup keeps showing
                    // the city list.
                    mCommunityList = null;
                }
            }
        });

    }

    //显示小区列表
    private void showCommunity(final List<CommunityInfo> communitys) {
        // The popup is already showing, so only the header text and the list's adapter change; the
        // back arrow dismisses the whole popup rather than returning to cities.
        new HeaderUtils(cityAq, "选择小区")
                .setLeftImage(R.drawable.header_back,
                        new OnClickListener() {

                            @Override
                            public void onClick(View arg0) {
                                popup.dismiss();
                            }
                        });
        communityAdapter = new CommonListAdapter<CommunityInfo>(
                activity, listView.getRefreshableView(),
                R.layout.o2o_regit_city_choose_item,
                new CommonAdapterCallback<CommunityInfo>() {

                    @Override
                    public String getId(CommunityInfo itemInfo) {
                        return null;
                    }

                    @Override
                    public void drawItemView(AQuery aq,
                                             final CommunityInfo itemInfo, int position, View converView,
                                             ViewGroup parent) {
                        final CommunityInfo community = communitys.get(position);
                        // Each row first gets the default color and a hidden check image, so only
                        // the row whose id matches choose_community_info ends up orange with the
                        // image shown, whatever state the row view held before.
                        aq.id(R.id.o2o_regit_city_choose_item_city_name).textColor(activity.getResources().getColor(R.color.core_text));
                        aq.id(R.id.o2o_regit_city_choose_item_img).visibility(View.GONE);
                        if (choose_community_info != null) {
                            if (choose_community_info.id == community.id) {
                                aq.id(R.id.o2o_regit_city_choose_item_city_name).textColor(activity.getResources().getColor(R.color.clr_FF8B02))
                                        .text(community.name);
                                aq.id(R.id.o2o_regit_city_choose_item_img).visibility(View.VISIBLE);
                            } else {
                                aq.id(R.id.o2o_regit_city_choose_item_city_name).text(community.name);
                            }
                        } else {
                            aq.id(R.id.o2o_regit_city_choose_item_city_name)
                                    .text(community.name);
                        }

                        converView.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Tapping a community commits city and community together and
                                // closes the popup.
                                temp_community_info = community;
                                reshShow_community_city();
                                popup.dismiss();

                            }
                        });
                    }
                });
        communityAdapter.addItems(communitys);
        listView.setAdapter(communityAdapter);
    }

    //城市和小区
    private void reshShow_community_city() {
        // Copying both at once keeps the committed pair consistent: a city whose communities were
        // browsed but not picked never replaces the committed city.
        choose_city_info = temp_city_info;
        choose_community_info = temp_community_info;
        backCommunity(choose_city_info, choose_community_info);
    }
    /**
     * Receives the committed pair; the body is empty, so the choice goes nowhere unless this is
     * overridden.
     */
    public void backCommunity(CityInfo choose_city_info2,
                              CommunityInfo choose_community_info2) {}


    /**
     * Nulling buildings, unitList and houseList matters because each fetch treats a null list as
     * the first page and opens that level, while a non-null list makes the response get appended
     * as a further page. Lists are only nulled when their adapter exists.
     */
    private void clearRoom(){
        if (buildAdapter!=null) {
            buildings=null;
            buildAdapter.clearItems();
        }
        if (unitAdapter !=null) {
            unitList=null;
            unitAdapter.clearItems();
        }
        if (houseCodeAdapter !=null) {
            houseList=null;
            houseCodeAdapter.clearItems();
        }
    }
    //显示楼宇
    CommunityInfo communityInfo;
    /**
     * Keeps the community so the building list's pull-to-refresh can request later pages for it;
     * the first request sends since_id -1 and count 0.
     */
    public void showRoom(CommunityInfo communityInfo){
        this.communityInfo=communityInfo;
        clearRoom();
        getRoomList(communityInfo,-1,0);
    }
    /**
     * Overload for buildings, keyed on a community; the two-argument getRoomList below loads rooms
     * for temp_Unit_info instead.
     */
    private void getRoomList(final CommunityInfo communityInfo, int since_id,int count){
        loadingDialog.show();
        AccountRequest.getBuildingList(
                activity, communityInfo.id, since_id, count,
                new AjaxCallback<BuildinglistResponse>() {
                    @Override
                    public void callback(String url, BuildinglistResponse o,
                                         AjaxStatus status) {
                        loadingDialog.cancel();
                        // A non-null list means this is a pull-to-refresh page, so the spinner is
                        // stopped before the status check, even when the request failed.
                        if (buildings != null) {
                            roomListView.onRefreshComplete();
                        }
                        if (status.getCode() == 200) {
                            if (o != null) {
                                // The first response opens the room popup with the building list;
                                // later responses are appended through refleshBuildings.
                                if (buildings==null) {
                                    buildings = o.building_list;
                                    showBuildingList(buildings);
                                }else{
                                    roomListView.onRefreshComplete();
                                    refleshBuildings(o.building_list);
                                }
                            }
                        }
                    }
                });
    }

    private void showBuildingList(List<BuildingInfo> buildings) {
        popup_room.showAtLocation(view, Gravity.BOTTOM, 0, 0);
        new HeaderUtils(roomAq, "选择楼号")
                .setLeftImage(R.drawable.header_back,
                        new OnClickListener() {

                            @Override
                            public void onClick(View arg0) {
                                popup_room.dismiss();
                            }
                        });
        // roomListView is assigned only here, and getUnitList and the room fetch call
        // onRefreshComplete on it, so both rely on the building list having been shown first,
        // which holds because they are reached only from its rows or later levels.
        roomListView = (PullToRefreshListView) roomAq
                .id(R.id.o2o_regit_city_choose_listview).getView();
        buildAdapter = new CommonListAdapter<BuildingInfo>(
                activity, roomListView.getRefreshableView(),
                R.layout.o2o_regit_city_choose_item,
                new CommonAdapterCallback<BuildingInfo>() {

                    @Override
                    public String getId(BuildingInfo itemInfo) {
                        return null;
                    }

                    @Override
                    public void drawItemView(AQuery aq,
                                             final BuildingInfo itemInfo, int position, View converView,
                                             ViewGroup parent) {
                        // Rows come from the adapter rather than the initial list, so rows
                        // appended by later pages render too.
                        final BuildingInfo building = (BuildingInfo) buildAdapter
                                .getItem(position);
                        aq.id(R.id.o2o_regit_city_choose_item_city_name).textColor(activity.getResources().getColor(R.color.core_text));
                        aq.id(R.id.o2o_regit_city_choose_item_img).visibility(View.GONE);
                        if (choose_Building_info!=null) {
                            if (choose_Building_info.id == building.id) {
                                aq.id(R.id.o2o_regit_city_choose_item_city_name).textColor(activity.getResources().getColor(R.color.clr_FF8B02))
                                        .text(building.name);
                                aq.id(R.id.o2o_regit_city_choose_item_img).visibility(View.VISIBLE);
                            }else{
                                aq.id(R.id.o2o_regit_city_choose_item_city_name).text(building.name);
                            }
                        }else{
                            aq.id(R.id.o2o_regit_city_choose_item_city_name).text(building.name);
                        }

                        converView.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The row is marked at once, and units are fetched from the start
                                // for this building with length 100; getUnitList reads
                                // temp_Building_info, so it must be set before the call.
                                temp_Building_info=building;
                                aq.id(R.id.o2o_regit_city_choose_item_city_name).textColor(activity.getResources().getColor(R.color.clr_FF8B02));
                                aq.id(R.id.o2o_regit_city_choose_item_img).visibility(View.VISIBLE);
                                getUnitList(-1,100);
                            }
                        });
                    }
                });

        buildAdapter.addItems(buildings);
        roomListView.setAdapter(buildAdapter);
        // Pulling up at the bottom loads the next page; showUnit and showHouseCode later replace
        // this listener on the same view, so a pull pages whichever level is on screen.
        roomListView.setMode(Mode.PULL_FROM_END);
        roomListView
                .setOnRefreshListener(new OnRefreshListener<ListView>() {
                    @Override
                    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                        // With no rows there is no id to page from, so the spinner is stopped and
                        // nothing is requested.
                        if (buildAdapter.getCount() == 0) {
                            roomListView.onRefreshComplete();
                            return;
                        }
                        // The next page starts after the last building shown: if the last row has
                        // id 230, the request sends since_id 230 and count 100 for the same
                        // community.
                        getRoomList(communityInfo,((BuildingInfo) buildAdapter.getItem(buildAdapter.getCount() - 1)).id,100);
                    }
                });
    }
    /**
     * Appends a further page to the adapter and redraws the list.
     */
    private void refleshBuildings(List<BuildingInfo> building_list){
        buildAdapter.addItems(building_list);
        buildAdapter.notifyDataSetChanged();
    }
    //显示单元
    private void getUnitList(int since_id,int length){
        loadingDialog.show();
        AccountRequest.getUnitList(activity, temp_Building_info.id, since_id, length, new AjaxCallback<UnitListResponse>() {
            @Override
            public void callback(String url, UnitListResponse o, AjaxStatus status) {
                loadingDialog.cancel();
                // The spinner is stopped on every callback, since a unit fetch may come from a
                // pull on the unit list; a null body leaves the current list on screen.
                roomListView.onRefreshComplete();
                if (o != null) {
                    // A null unitList means the first page, which replaces the building list with
                    // the unit list; otherwise the page is appended.
                    if (unitList==null) {
                        unitList = o.unit_list;
                        showUnit(unitList);
                    }else{
                        roomListView.onRefreshComplete();
                        refleshUnits(o.unit_list);
                    }
                }
            }
        });
    }
    private void showUnit(List<UnitInfo> unitInfos){
        // Same popup and list view as the building step: the header and adapter are replaced and
        // the back arrow closes the room popup.
        new HeaderUtils(roomAq, "选择单元号")
                .setLeftImage(R.drawable.header_back,
                        new OnClickListener() {

                            @Override
                            public void onClick(View arg0) {
                                popup_room.dismiss();
                            }
                        });

        unitAdapter = new CommonListAdapter<UnitInfo>(
                activity, roomListView.getRefreshableView(),
                R.layout.o2o_regit_city_choose_item,
                new CommonAdapterCallback<UnitInfo>() {

                    @Override
                    public String getId(UnitInfo itemInfo) {
                        return null;
                    }

                    @Override
                    public void drawItemView(AQuery aq,
                                             final UnitInfo itemInfo, int position, View converView,
                                             ViewGroup parent) {
                        final UnitInfo unitInfo = (UnitInfo) unitAdapter
                                .getItem(position);
                        aq.id(R.id.o2o_regit_city_choose_item_city_name).textColor(activity.getResources().getColor(R.color.core_text));
                        aq.id(R.id.o2o_regit_city_choose_item_img).visibility(View.GONE);
                        if (choose_Unit_info!=null) {
                            if (choose_Unit_info.id == unitInfo.id) {
                                aq.id(R.id.o2o_regit_city_choose_item_city_name).textColor(activity.getResources().getColor(R.color.clr_FF8B02))
                                        .text(unitInfo.name);
                                aq.id(R.id.o2o_regit_city_choose_item_img).visibility(View.VISIBLE);
                            }else{
                                aq.id(R.id.o2o_regit_city_choose_item_city_name).text(unitInfo.name);
                            }
                        }else{
                            aq.id(R.id.o2o_regit_city_choose_item_city_name).text(unitInfo.name);
                        }

                        converView.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // temp_Unit_info is set before the call because the two-argument
                                // getRoomList reads it to choose which unit's rooms to load.
                                temp_Unit_info=unitInfo;
                                getRoomList(-1,100);
                                aq.id(R.id.o2o_regit_city_choose_item_city_name).textColor(activity.getResources().getColor(R.color.clr_FF8B02));
                                aq.id(R.id.o2o_regit_city_choose_item_img).visibility(View.VISIBLE);
                            }
                        });
                    }
                });

        unitAdapter.addItems(unitInfos);
        roomListView.setAdapter(unitAdapter);
        roomListView.setMode(Mode.PULL_FROM_END);
        roomListView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshBase refreshView) {
                if (unitAdapter.getCount() == 0) {
                    roomListView.onRefreshComplete();
                    return;
                }
                // Next unit page after the last unit shown, with the building still taken from
                // temp_Building_info.
                getUnitList(((UnitInfo) unitAdapter.getItem(unitAdapter.getCount()-1)).id,100);
            }
        });
    }
    private void refleshUnits(List<UnitInfo> unit_list){
        unitAdapter.addItems(unit_list);
        unitAdapter.notifyDataSetChanged();
    }
    //显示房间号
    private void getRoomList(int since_id,int length){
        // Loads rooms for temp_Unit_info; as with units, a null houseList means the first page,
        // which switches the list to rooms, and a later page is appended.
        loadingDialog.show();
        AccountRequest.getRoomList(activity, temp_Unit_info.id, since_id, length, new AjaxCallback<HouseCodeListResponse>() {
            @Override
            public void callback(String url, HouseCodeListResponse o, AjaxStatus status) {
                loadingDialog.cancel();
                roomListView.onRefreshComplete();
                if (o!=null) {
                    if (houseList==null) {
                        houseList=o.room_list;
                        showHouseCode(houseList);
                    }else{
                        roomListView.onRefreshComplete();
                        refleshHouses(o.room_list);
                    }
                }
            }
        });
    }

    private void showHouseCode(List<HouseCodeInfo> houseCodes){
        new HeaderUtils(roomAq, "选择房间号")
                .setLeftImage(R.drawable.header_back,
                        new OnClickListener() {

                            @Override
                            public void onClick(View arg0) {
                                popup_room.dismiss();
                            }
                        });
        houseCodeAdapter = new CommonListAdapter<HouseCodeInfo>(
                activity, roomListView.getRefreshableView(),
                R.layout.o2o_regit_city_choose_item,
                new CommonAdapterCallback<HouseCodeInfo>() {

                    @Override
                    public String getId(HouseCodeInfo HouseCodeInfo) {
                        return null;
                    }

                    @Override
                    public void drawItemView(AQuery aq,
                                             final HouseCodeInfo itemInfo, int position, View converView,
                                             ViewGroup parent) {
                        final HouseCodeInfo houseCode = (HouseCodeInfo) houseCodeAdapter
                                .getItem(position);
                        aq.id(R.id.o2o_regit_city_choose_item_city_name).textColor(activity.getResources().getColor(R.color.core_text));
                        aq.id(R.id.o2o_regit_city_choose_item_img).visibility(View.GONE);
                        if (choose_HouseCode_info!=null) {
                            if (choose_HouseCode_info.id == houseCode.id) {
                                aq.id(R.id.o2o_regit_city_choose_item_city_name).textColor(activity.getResources().getColor(R.color.clr_FF8B02))
                                        .text(houseCode.name);
                                aq.id(R.id.o2o_regit_city_choose_item_img).visibility(View.VISIBLE);
                            }else{
                                aq.id(R.id.o2o_regit_city_choose_item_city_name).text(houseCode.name);
                            }
                        }else{
                            aq.id(R.id.o2o_regit_city_choose_item_city_name).text(houseCode.name);
                        }

                        converView.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Tapping a room commits building, unit and room through
                                // reshShow_house_code before the popup closes.
                                temp_HouseCode_info=houseCode;
                                reshShow_house_code();
                                aq.id(R.id.o2o_regit_city_choose_item_city_name).textColor(activity.getResources().getColor(R.color.clr_FF8B02));
                                aq.id(R.id.o2o_regit_city_choose_item_img).visibility(View.VISIBLE);
                                popup_room.dismiss();

                            }
                        });
                    }
                });

        houseCodeAdapter.addItems(houseCodes);
        roomListView.setAdapter(houseCodeAdapter);
        roomListView.setMode(Mode.PULL_FROM_END);
        roomListView.setOnRefreshListener(new OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                if (houseCodeAdapter.getCount() == 0) {
                    roomListView.onRefreshComplete();
                    return;
                }
                // Next room page after the last room shown, for the unit in temp_Unit_info.
                getRoomList(((HouseCodeInfo) houseCodeAdapter.getItem(houseCodeAdapter.getCount()-1)).id,100);
            }
        });
    }
    private void refleshHouses(List<HouseCodeInfo> room_list){
        houseCodeAdapter.addItems(room_list);
        houseCodeAdapter.notifyDataSetChanged();
    }

    //楼宇和房间
    private void reshShow_house_code() {
        String roomStr=temp_Building_info.name+"  "+temp_HouseCode_info.name;
        // The three choose_ fields are set only here and together from the pending values, so they
        // describe one building, unit and room path.
        choose_Building_info=temp_Building_info;
        choose_Unit_info=temp_Unit_info;
        choose_HouseCode_info=temp_HouseCode_info;
        backRoom(choose_Building_info,choose_Unit_info,choose_HouseCode_info);
    }

    /**
     * Receives the committed building, unit and room; the body is empty, so the choice goes
     * nowhere unless this is overridden.
     */
    public  void backRoom(BuildingInfo choose_Building_info2,
                          UnitInfo choose_Unit_info,HouseCodeInfo choose_HouseCode_info2) {}
}
