/*
 * Lets the user pick a city and then a community, and forwards both to SelectBuildFragment. The
 * city list loads when the view is created and selects its first city, and that city's communities
 * are requested at once. Tapping another city clears the community list and choice and requests
 * again. A community reply is dropped unless it belongs to the city selected now, and only
 * communities whose wuye_id is "1" are listed. The city and community fields set the row colours
 * in both adapters, and the next button checks them before adding the build fragment to the back
 * stack.
 */
package com.calnovan.xinleju.business.account.auth;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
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
import com.calnovan.xinleju.business.account.entity.CityInfo;
import com.calnovan.xinleju.business.account.entity.CityListResponse;
import com.calnovan.xinleju.business.account.entity.CommunityInfo;
import com.calnovan.xinleju.business.account.entity.CommunityListResponse;
import com.calnovan.xinleju.framework.ui.adapter.ItemAdapter;
import com.calnovan.xinleju.framework.ui.adapter.ViewHolder;
import com.calnovan.xinleju.framework.ui.toast.CustomToast;
import com.calnovan.xinleju.framework.util.DebugLog;

import java.util.List;

/**
 * 选择城市和小区页面
 */
public final class SelectCityAndCommunityFragment extends Fragment
        implements AdapterView.OnItemClickListener, View.OnClickListener {

    /**
     * Target activity class that is handed on to SelectBuildFragment; onSaveInstanceState saves
     * only this value.
     */
    private Class<? extends Activity> jumpToActivity;
    /**
     * Neither selection is written by onSaveInstanceState; requestCities selects the first city
     * again on each view creation.
     */
    private CityInfo selectedCityInfo;
    private CommunityInfo selectedCommunityInfo;

    /**
     * Picks the toast text when no community is chosen. It is cleared when a city is tapped and
     * set from the community list of the selected city, so a failed or empty response leaves it false.
     */
    private boolean selectedCitHaveyXyreCommunity = false;

    private CityAdapter cityAdapter;
    private CommunityAdapter communityAdapter;

    /**
     * False until the user taps a city; while false, CityAdapter forces the highlight background
     * on row 0.
     */
    private boolean isSelectCity;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("jump_to_activity", jumpToActivity);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {
        final View contentView = inflater.inflate(R.layout.select_city_community_activity, container,
                false);
        return contentView;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onViewCreated(View contentView, Bundle savedInstanceState) {
        super.onViewCreated(contentView, savedInstanceState);

        final Bundle bundle;
        // Unlike SelectBuildFragment, the arguments are optional here; without them the target
        // class stays null.
        if (null == savedInstanceState) {
            bundle = getArguments();
            if (null != bundle) {
                jumpToActivity = (Class<? extends Activity>) bundle
                        .getSerializable("jump_to_activity");
            }
        } else {
            jumpToActivity = (Class<? extends Activity>) savedInstanceState
                    .getSerializable("jump_to_activity");
        }

        final ListView cityListView = (ListView) contentView
                .findViewById(R.id.select_city_community_activity_city_list_view);
        cityAdapter = new CityAdapter(null);
        cityListView.setAdapter(cityAdapter);
        cityListView.setOnItemClickListener(this);

        final ListView communityListView = (ListView) contentView
                .findViewById(R.id.select_city_community_activity_community_list_view);
        communityAdapter = new CommunityAdapter(null);
        communityListView.setAdapter(communityAdapter);
        communityListView.setOnItemClickListener(this);

        contentView.findViewById(R.id.select_city_community_activity_next_btn)
                .setOnClickListener(this);

        // Starts the load chain: the cities, then the communities of the first city.
        requestCities();

    }

    @Override
    public void onResume() {
        super.onResume();
        getActivity().setTitle("选择小区");
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View convertView, final int position,
            final long id) {
        // Both lists share this listener and are told apart by view id.
        switch (parent.getId()) {
        case R.id.select_city_community_activity_city_list_view:
            isSelectCity = true;

            // Clearing the community list, the choice and the flag before the request keeps the
            // old city's communities from being shown or submitted, and makes the next button
            // report no community until the new list arrives.
            communityAdapter.setItems(null);
            selectedCommunityInfo = null;
            selectedCitHaveyXyreCommunity = false;

            selectedCityInfo = cityAdapter.getItem(position);
            requestCommunities(selectedCityInfo.id);
            cityAdapter.notifyDataSetChanged();
            break;

        case R.id.select_city_community_activity_community_list_view:
            // Choosing a community starts no request; it only moves the text highlight.
            selectedCommunityInfo = communityAdapter.getItem(position);
            communityAdapter.notifyDataSetChanged();
            break;

        default:
            break;
        }
    }

    @Override
    public void onClick(final View v) {
        // With no community chosen, the flag picks the message: the selected city has no usable
        // community, or the user is asked to choose one.
        if (null == selectedCommunityInfo) {
            if (!selectedCitHaveyXyreCommunity) {
                CustomToast.makeText(getActivity(), "所选城市没有可用的小区，请重新选择", 3500).show();
            } else {
                CustomToast.makeText(getActivity(), "请选择小区", 3500).show();
            }
        } else {
            // Passes the city, the community and the target class under the keys that
            // SelectBuildFragment reads from its arguments.
            final SelectBuildFragment fragment = new SelectBuildFragment();

            final Bundle data = new Bundle();
            data.putParcelable("CityInfo", selectedCityInfo);
            data.putParcelable("CommunityInfo", selectedCommunityInfo);
            data.putSerializable("jump_to_activity", jumpToActivity);

            fragment.setArguments(data);

            // 加入到Activty backstack
            FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager()
                    .beginTransaction();
            // add plus addToBackStack keeps this fragment under the new one, so Back returns to
            // it.
            fragmentTransaction.add(R.id.base_activity_body, fragment);
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
        }
    }

    // 请求城市和小区的数据

    private void requestCities() {
        // On a non-empty list the first city becomes the selection before the adapter gets the
        // items, and its communities are requested; no community is selected automatically. A null
        // response or an empty list leaves both lists empty.
        AccountRequest.getCityList(getActivity(), new AjaxCallback<CityListResponse>() {

            @Override
            public void callback(final String url, final CityListResponse object,
                    final AjaxStatus status) {
                if (null != object) {
                    final List<CityInfo> cityInfos = object.city_list;
                    if (null != cityInfos && !cityInfos.isEmpty()) {
                        selectedCityInfo = cityInfos.get(0);

                        cityAdapter.setItems(cityInfos);
                        requestCommunities(selectedCityInfo.id);
                    }
                }
            }

        });
    }

    private void requestCommunities(final String cityId) {
        AccountRequest.getCommunityList(getActivity(), cityId, -1, 0,
                new AjaxCallback<CommunityListResponse>() {

                    @Override
                    public void callback(String url, CommunityListResponse object,
                            AjaxStatus status) {
                        // Ignores replies for a city that is no longer selected. Example: the user
                        // taps city A, then B; A's late reply carries cityId A while B is
                        // selected, so it returns early. TextUtils.equals also accepts null ids.
                        if (null == selectedCityInfo
                                || !TextUtils.equals(cityId, selectedCityInfo.id)) {
                            return;
                        }
                        if (null != object) {
                            List<CommunityInfo> communityInfos = object.community_list;
                            if (null != communityInfos && !communityInfos.isEmpty()) {
                                // Only the filtered list reaches the adapter, and the flag records
                                // whether any community is left after filtering.
                                List<CommunityInfo> listTemp = filterNotXyreCommunity(
                                        communityInfos);
                                if (listTemp.size() > 0) {
                                    selectedCitHaveyXyreCommunity = true;
                                } else {
                                    selectedCitHaveyXyreCommunity = false;
                                }
                                communityAdapter.setItems(listTemp);
                            }
                        }
                    }

                });
    }

    /**
     * Removes from the given list each non-null entry whose wuye_id is not "1" and returns that
     * same list. Example: for [a("1"), b("2"), c("1")], i=1 removes b and i drops to 0; the loop
     * then checks c at index 1 and keeps it, giving [a, c]. Null entries stay in the list.
     */
    private List<CommunityInfo> filterNotXyreCommunity(List<CommunityInfo> communityList) {
        for (int i = 0; i < communityList.size(); i++) {
            if (communityList.get(i) != null && !communityList.get(i).wuye_id.equals("1")) {
                communityList.remove(i);
                // the next element moved into slot i
                i--;
            }
        }
        return communityList;
    }

    /**
     * Shows the province and city name; the selected city gets the highlight background and text
     * colour, and the other rows a transparent background.
     */
    private final class CityAdapter extends ItemAdapter<CityInfo> {

        protected CityAdapter(final List<CityInfo> items) {
            super(items);
        }

        @Override
        public View getView(final int position, final View convertView, final ViewGroup parent) {
            DebugLog.d(CityAdapter.class.getSimpleName(), "getView()");

            final ViewHolder viewHolder = ViewHolder.getViewHolder(position, R.layout.text_list_item,
                    convertView, parent);
            final TextView nameTextView = (TextView) viewHolder.getWidgetView(
                    R.id.text_list_item_text_view);
            final CityInfo item = get(position);
            nameTextView.setText(item.province_name + " " + item.city_name);

            final View view = viewHolder.getConvertView();
            if (item.equals(selectedCityInfo)) {
                view.setBackgroundColor(Color.parseColor("#dbdbdb"));
                nameTextView.setTextColor(Color.parseColor("#FF8B02"));
            } else {
                view.setBackgroundColor(Color.TRANSPARENT);
                nameTextView.setTextColor(Color.parseColor("#222222"));
            }

            // Before the user's first city tap, row 0 keeps the highlight background whatever the
            // selection is.
            if (!isSelectCity && position == 0) {
                view.setBackgroundColor(Color.parseColor("#dbdbdb"));
            }

            return view;
        }
    }

    /**
     * Marks the selected community only by text colour and never sets the row background.
     */
    private final class CommunityAdapter extends ItemAdapter<CommunityInfo> {

        protected CommunityAdapter(final List<CommunityInfo> items) {
            super(items);
        }

        @Override
        public View getView(final int position, final View convertView, final ViewGroup parent) {
            DebugLog.d(CommunityAdapter.class.getSimpleName(), "getView()");
            final ViewHolder viewHolder = ViewHolder.getViewHolder(position, R.layout.text_list_item,
                    convertView, parent);
            final TextView nameTextView = (TextView) viewHolder.getWidgetView(
                    R.id.text_list_item_text_view);
            final CommunityInfo item = get(position);
            nameTextView.setText(item.name);

            if (item.equals(selectedCommunityInfo)) {
                nameTextView.setTextColor(Color.parseColor("#FF8B02"));
            } else {
                nameTextView.setTextColor(Color.parseColor("#222222"));
            }

            return viewHolder.getConvertView();
        }
    }

}
