/*
 * Lets the user pick a building, then a unit, then a room within the community passed in the
 * arguments, and forwards all the choices to SelectRoleFragment. Each of the three list views has
 * its own adapter. The building list loads when the view is created. Each load selects its first
 * entry and then requests the next level, so buildings, units and rooms fill in one after another.
 * A tap clears every list and choice below the tapped level and requests that level again. The
 * adapters read the selection fields and flags when drawing, so each selection change is followed
 * by notifyDataSetChanged, and the next button checks the three choices in order.
 */
package com.calnovan.xinleju.business.account.auth;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.calnovan.xinleju.R;
import com.calnovan.xinleju.business.account.AccountRequest;
import com.calnovan.xinleju.business.account.entity.BuildingInfo;
import com.calnovan.xinleju.business.account.entity.BuildinglistResponse;
import com.calnovan.xinleju.business.account.entity.CityInfo;
import com.calnovan.xinleju.business.account.entity.CommunityInfo;
import com.calnovan.xinleju.business.account.entity.HouseCodeListResponse;
import com.calnovan.xinleju.business.account.entity.UnitInfo;
import com.calnovan.xinleju.business.account.entity.UnitListResponse;
import com.calnovan.xinleju.business.account.mine.entity.HouseCodeInfo;
import com.calnovan.xinleju.framework.ui.adapter.ItemAdapter;
import com.calnovan.xinleju.framework.ui.adapter.ViewHolder;
import com.calnovan.xinleju.framework.ui.toast.CustomToast;

import java.util.List;

/**
 * 选择楼号、单元号、房间号页面
 */
public final class SelectBuildFragment extends Fragment
        implements AdapterView.OnItemClickListener, View.OnClickListener {

    /**
     * Activity class chosen by the caller; this fragment only saves it and hands it on to
     * SelectRoleFragment.
     */
    private Class<? extends Activity> jumpToActivity;
    /**
     * City and community come from the arguments or saved state; onResume needs both for the
     * title, and requestBuildInfos needs the community id.
     */
    private CityInfo selectedCityInfo;
    private CommunityInfo selectedCommunityInfo;

    private BuildAdapter buildAdapter;
    private UnitAdapter unitAdapter;
    private HouseAdapter houseAdapter;
    /**
     * Current choice at each level; the adapters compare rows against these with equals to pick
     * colours, and onClick needs all three to be non-null.
     */
    private BuildingInfo selectedBuildingInfo;
    private UnitInfo selectedUnitInfo;
    private HouseCodeInfo selectedHouseCodeInfo;

    /**
     * Stay false until the user taps a row in the building or unit list; while false, the matching
     * adapter forces the highlight background on row 0. Nothing sets them back to false.
     */
    private boolean isBuildingSelected;
    private boolean isUnitSelected;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("CityInfo", selectedCityInfo);
        outState.putParcelable("CommunityInfo", selectedCommunityInfo);
        outState.putSerializable("jump_to_activity", jumpToActivity);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {
        final View contentView = inflater.inflate(R.layout.select_build_activity, container, false);
        return contentView;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onViewCreated(View contentView, Bundle savedInstanceState) {
        super.onViewCreated(contentView, savedInstanceState);

        // On first creation the values come from the arguments, which must be present; after
        // recreation they come from the bundle that onSaveInstanceState wrote under the same keys.
        if (null == savedInstanceState) {
            final Bundle bundle = getArguments();

            selectedCityInfo = bundle.getParcelable("CityInfo");
            selectedCommunityInfo = bundle.getParcelable("CommunityInfo");
            jumpToActivity = (Class<? extends Activity>) bundle
                    .getSerializable("jump_to_activity");
        } else {
            selectedCityInfo = savedInstanceState.getParcelable("CityInfo");
            selectedCommunityInfo = savedInstanceState.getParcelable("CommunityInfo");
            jumpToActivity = (Class<? extends Activity>) savedInstanceState
                    .getSerializable("jump_to_activity");
        }

        final ListView buildListView = (ListView) contentView
                .findViewById(R.id.select_build_activity_build_list_view);
        // Each adapter starts with no items; its list fills when the chained requests answer.
        buildAdapter = new BuildAdapter(null);
        buildListView.setAdapter(buildAdapter);
        buildListView.setOnItemClickListener(this);

        final ListView unitListView = (ListView) contentView
                .findViewById(R.id.select_build_activity_unit_list_view);
        unitAdapter = new UnitAdapter(null);
        unitListView.setAdapter(unitAdapter);
        unitListView.setOnItemClickListener(this);

        final ListView houseListView = (ListView) contentView
                .findViewById(R.id.select_build_activity_house_list_view);
        houseAdapter = new HouseAdapter(null);
        houseListView.setAdapter(houseAdapter);
        houseListView.setOnItemClickListener(this);

        contentView.findViewById(R.id.select_build_activity_next_btn).setOnClickListener(this);

        // Starts the chain of building, unit and room loads; each callback selects its first entry
        // and requests the next level.
        requestBuildInfos(selectedCommunityInfo);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Requires both city and community to be non-null; onViewCreated fills them before this
        // runs.
        getActivity().setTitle(selectedCityInfo.city_name + " " + selectedCommunityInfo.name);
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View convertView, final int position,
            final long id) {
        // The three lists share this listener and are told apart by view id.
        switch (parent.getId()) {
        case R.id.select_build_activity_build_list_view:
            isBuildingSelected = true;
            // Clearing the unit and room lists and choices first keeps rows of the old building
            // from being shown or submitted while the new units load.
            unitAdapter.setItems(null);

            houseAdapter.setItems(null);

            selectedUnitInfo = null;
            selectedHouseCodeInfo = null;
            selectedBuildingInfo = buildAdapter.getItem(position);

            requestUnitInfos(selectedBuildingInfo);
            // Redraws the building list so the highlight moves to the tapped row.
            buildAdapter.notifyDataSetChanged();
            break;

        case R.id.select_build_activity_unit_list_view:
            isUnitSelected = true;
            // Only the room level depends on the unit, so only it is cleared.
            houseAdapter.setItems(null);

            selectedHouseCodeInfo = null;
            selectedUnitInfo = unitAdapter.getItem(position);

            requestHouses(selectedUnitInfo);
            unitAdapter.notifyDataSetChanged();
            break;

        case R.id.select_build_activity_house_list_view:
            // Picking a room starts no request; it only moves the text highlight.
            selectedHouseCodeInfo = houseAdapter.getItem(position);
            houseAdapter.notifyDataSetChanged();
            break;

        default:
            break;
        }
    }

    @Override
    public void onClick(final View v) {
        final Activity activity = getActivity();

        // The checks run top-down, so the toast names the highest level that is still missing.
        if (null == selectedBuildingInfo) {
            CustomToast.makeText(activity, "请选择楼号", 2000).show();
        } else if (null == selectedUnitInfo) {
            CustomToast.makeText(activity, "请选择单元号", 2000).show();
        } else if (null == selectedHouseCodeInfo) {
            CustomToast.makeText(activity, "请选择室号", 2000).show();
        } else {
            // Passes the whole chain plus the target activity class to the next step.
            final Bundle data = new Bundle();
            data.putParcelable("CityInfo", selectedCityInfo);
            data.putParcelable("CommunityInfo", selectedCommunityInfo);
            data.putParcelable("BuildingInfo", selectedBuildingInfo);
            data.putParcelable("UnitInfo", selectedUnitInfo);
            data.putParcelable("HouseCodeInfo", selectedHouseCodeInfo);
            data.putSerializable("jump_to_activity", jumpToActivity);

            final SelectRoleFragment fragment = new SelectRoleFragment();
            fragment.setArguments(data);

            FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager()
                    .beginTransaction();
            // add plus addToBackStack leaves this fragment under the new one, so Back removes the
            // role fragment and shows these lists again.
            fragmentTransaction.add(R.id.base_activity_body, fragment);
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
        }
    }

    // 请求楼号数据

    private void requestBuildInfos(final CommunityInfo communityInfo) {
        // Loads the community's buildings. On a non-empty list the first building becomes the
        // selection before the adapter gets the items, so row 0 is drawn highlighted, and that
        // building's units are requested. A null response or an empty list leaves the building
        // list unchanged.
        AccountRequest.getBuildingList(getActivity(), communityInfo.id, -1, 0,
                new AjaxCallback<BuildinglistResponse>() {

                    @Override
                    public void callback(final String url, final BuildinglistResponse object,
                            final AjaxStatus status) {
                        if (null != object) {
                            final List<BuildingInfo> buildingInfos = object.building_list;
                            if (null != buildingInfos && !buildingInfos.isEmpty()) {
                                selectedBuildingInfo = buildingInfos.get(0);

                                buildAdapter.setItems(buildingInfos);
                                requestUnitInfos(selectedBuildingInfo);
                            }
                        }
                    }

                });
    }

    /**
     * Applies a reply only while its building is still the selected one, compared by reference.
     * Example: the user taps building A, then B before A's units arrive; A's reply finds B
     * selected and is dropped. An applied reply selects the first unit and requests its rooms.
     */
    private void requestUnitInfos(final BuildingInfo buildingInfo) {
        AccountRequest.getUnitList(getActivity(), buildingInfo.id, -1, 0,
                new AjaxCallback<UnitListResponse>() {

                    @Override
                    public void callback(final String url, final UnitListResponse object,
                            final AjaxStatus status) {
                        if (null != object && buildingInfo == selectedBuildingInfo) {
                            final List<UnitInfo> unitInfos = object.unit_list;
                            if (null != unitInfos && !unitInfos.isEmpty()) {
                                selectedUnitInfo = unitInfos.get(0);

                                unitAdapter.setItems(unitInfos);
                                requestHouses(selectedUnitInfo);
                            }
                        }
                    }

                });
    }

    /**
     * Loads the rooms of one unit into the room list; no room is selected automatically, so the
     * user must tap one before next is accepted. A null or empty list leaves the room list
     * unchanged.
     */
    private void requestHouses(final UnitInfo unitInfo) {
        AccountRequest.getRoomList(getActivity(), unitInfo.id, -1, 0,
                new AjaxCallback<HouseCodeListResponse>() {

                    @Override
                    public void callback(final String url, final HouseCodeListResponse object,
                            final AjaxStatus status) {
                        if (null != object) {
                            final List<HouseCodeInfo> houseCodeInfos = object.room_list;
                            if (null != houseCodeInfos && !houseCodeInfos.isEmpty()) {
                                houseAdapter.setItems(houseCodeInfos);
                            }
                        }
                    }

                });
    }

    /**
     * Draws building names; the selected building gets the highlight background and text colour,
     * and the other rows a transparent background and the default text colour.
     */
    private final class BuildAdapter extends ItemAdapter<BuildingInfo> {

        protected BuildAdapter(final List<BuildingInfo> items) {
            super(items);
        }

        @Override
        public View getView(final int position, final View convertView, final ViewGroup parent) {
            final ViewHolder viewHolder = ViewHolder.getViewHolder(position, R.layout.text_list_item,
                    convertView, parent);
            final TextView nameTextView = (TextView) viewHolder.getWidgetView(
                    R.id.text_list_item_text_view);
            final BuildingInfo item = get(position);
            nameTextView.setText(item.name);

            final View view = viewHolder.getConvertView();
            if (item.equals(selectedBuildingInfo)) {
                view.setBackgroundColor(Color.parseColor("#dbdbdb"));
                nameTextView.setTextColor(Color.parseColor("#FF8B02"));
            } else {
                view.setBackgroundColor(Color.TRANSPARENT);
                nameTextView.setTextColor(Color.parseColor("#222222"));
            }

            // Before the user's first tap on this list, row 0 keeps the highlight background
            // whatever equals returned.
            if (!isBuildingSelected && position == 0) {
                view.setBackgroundColor(Color.parseColor("#dbdbdb"));
            }

            return view;
        }
    }

    /**
     * Applies BuildAdapter's drawing rules to units, using selectedUnitInfo and isUnitSelected.
     */
    private final class UnitAdapter extends ItemAdapter<UnitInfo> {

        protected UnitAdapter(final List<UnitInfo> items) {
            super(items);
        }

        @Override
        public View getView(final int position, final View convertView, final ViewGroup parent) {
            final ViewHolder viewHolder = ViewHolder.getViewHolder(position, R.layout.text_list_item,
                    convertView, parent);
            final TextView nameTextView = (TextView) viewHolder.getWidgetView(
                    R.id.text_list_item_text_view);
            final UnitInfo item = get(position);
            nameTextView.setText(item.name);

            final View view = viewHolder.getConvertView();
            if (item.equals(selectedUnitInfo)) {
                view.setBackgroundColor(Color.parseColor("#dbdbdb"));
                nameTextView.setTextColor(Color.parseColor("#FF8B02"));
            } else {
                view.setBackgroundColor(Color.TRANSPARENT);
                nameTextView.setTextColor(Color.parseColor("#222222"));
            }

            if (!isUnitSelected && position == 0) {
                view.setBackgroundColor(Color.parseColor("#dbdbdb"));
            }

            return view;
        }
    }

    /**
     * Unlike the other two adapters, marks the selected room only by text colour and never sets
     * the row background.
     */
    private final class HouseAdapter extends ItemAdapter<HouseCodeInfo> {

        protected HouseAdapter(final List<HouseCodeInfo> items) {
            super(items);
        }

        @Override
        public View getView(final int position, final View convertView, final ViewGroup parent) {
            final ViewHolder viewHolder = ViewHolder.getViewHolder(position, R.layout.text_list_item,
                    convertView, parent);
            final TextView nameTextView = (TextView) viewHolder.getWidgetView(
                    R.id.text_list_item_text_view);
            final HouseCodeInfo item = get(position);

            // If the name is empty, the text is cleared.
            if (!TextUtils.isEmpty(item.name)) {
                // A name with exactly three dash-separated parts shows only the last part:
                // "3-2-101" shows "101". A name with any other number of parts, such as "101" or
                // "2-101", is shown in full.
                String[] houseStr = item.name.split("-");
                if (houseStr != null && houseStr.length == 3) {
                    nameTextView.setText(houseStr[houseStr.length - 1]);
                } else {
                    nameTextView.setText(item.name);
                }
            } else {
                nameTextView.setText("");
            }

            if (item.equals(selectedHouseCodeInfo)) {
                nameTextView.setTextColor(Color.parseColor("#FF8B02"));
            } else {
                nameTextView.setTextColor(Color.parseColor("#222222"));
            }

            return viewHolder.getConvertView();
        }
    }
}
