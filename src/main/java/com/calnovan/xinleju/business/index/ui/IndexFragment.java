/*
 * Builds the app's home screen: a header with the current community name, an ad banner, a function
 * pager, up to two activity cards and a shop section, all filled from one index response. Data is
 * fetched with IndexRequest.getIndexInfo on view creation, on pull-down, on login and logout
 * events and on a "refresh" string event, and homeReqCallback hands it to drawPage. A posted
 * CommunityInfo starts changeCommunity, which chains a community-change request and a user-info
 * request, saves the user info into GlobalConstants and then redraws with the first response. The
 * view fields are set in onCreateView and used by every later callback, and EventBus registration
 * lasts from onCreateView to onDestroyView.
 */
package com.calnovan.xinleju.business.index.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.calnovan.framework.util.CommonUtil;
import com.calnovan.xinleju.GlobalConstants;
import com.calnovan.xinleju.MainApplication;
import com.calnovan.xinleju.R;
import com.calnovan.xinleju.business.account.AccountRequest;
import com.calnovan.xinleju.business.account.entity.CommunityInfo;
import com.calnovan.xinleju.business.account.entity.UserInfoResponse;
import com.calnovan.xinleju.business.advertisement.Ad;
import com.calnovan.xinleju.business.attestationcity.AttestationSelectCityActivity;
import com.calnovan.xinleju.business.index.IndexRequest;
import com.calnovan.xinleju.business.index.entity.IndexInfoResponse;
import com.calnovan.xinleju.business.index.entity.IndexInfoResponse.DataEntity;
import com.calnovan.xinleju.business.index.entity.IndexInfoResponse.DataEntity.ActiveInfo;
import com.calnovan.xinleju.business.index.entity.IndexInfoResponse.DataEntity.AdInfo;
import com.calnovan.xinleju.business.index.entity.IndexInfoResponse.DataEntity.CurrentDomainEntity;
import com.calnovan.xinleju.business.neighbor.ui.O2oNeighborsCoterieEventDetailActivity;
import com.calnovan.xinleju.business.shop.ui.O2oShopProductDetailActivity;
import com.calnovan.xinleju.common.event.LoginFinishedEvent;
import com.calnovan.xinleju.common.event.LoginOutEvent;
import com.calnovan.xinleju.common.event.MainSwitchEvent;
import com.calnovan.xinleju.common.protocol.XyreResApi;
import com.calnovan.xinleju.common.utils.DateUtil;
import com.calnovan.xinleju.common.utils.FontSizeUtils;
import com.calnovan.xinleju.common.widget.ImImageView;
import com.calnovan.xinleju.common.widget.PopupMenu;
import com.calnovan.xinleju.framework.net.Request;
import com.calnovan.xinleju.framework.ui.adapter.ItemPagerAdapter;
import com.calnovan.xinleju.framework.ui.dialog.ProgressDialog;
import com.calnovan.xinleju.framework.ui.toast.CustomToast;
import com.calnovan.xinleju.framework.ui.view.BannerView;
import com.calnovan.xinleju.framework.util.DebugLog;
import com.calnovan.xinleju.framework.util.Environment;
import com.calnovan.xinleju.framework.util.ImageLoadUtil;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * Home page fragment; it must be hosted by IndexActivity, because the header buttons, the banner
 * click and nothing else cast getActivity() to that type.
 */
public final class IndexFragment extends Fragment {
    private static final String TAG = IndexFragment.class.getSimpleName();

    /**
     * Query helper bound to the inflated root view; drawPage and the request callback use it to
     * find and update child views by id, and it is rebuilt on every onCreateView.
     */
    private AQuery aq;

    private BannerView bannerView;
    private IndexFunctionViewPager functionViewPager;
    private IndexShopView shopView;
    private PullToRefreshScrollView mPtrScrollView;
    private TextView communityNameTv;
    /**
     * Scratch flag for the activity card being filled in drawPage; it is reset to false for each
     * card and set to true when that card lacks a begin time or a location.
     */
    private boolean act_type = false;
    /**
     * Popup menu holding the single "选择小区" item; drawPage replaces it with a new instance on every
     * call.
     */
    private PopupMenu menu;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // The layout is inflated without attaching, and the fragment framework adds it to
        // container.
        View view = inflater.inflate(R.layout.home, container, false);
        aq = new AQuery(getActivity(), view);

        /**以下是关于scrollView的下拉刷新配置*/
        mPtrScrollView = (PullToRefreshScrollView) aq.id(R.id.home_scrollview).getView();
        // Pull-down reloads the whole index through getIndexInfo; homeReqCallback ends the refresh
        // animation when the reply arrives.
        mPtrScrollView.setOnRefreshListener(new OnRefreshListener2<ScrollView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                getIndexInfo();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
            }
        });
        // Only pulling from the top is enabled, so the empty pull-up handler above does no work.
        mPtrScrollView.setMode(Mode.PULL_FROM_START);

        communityNameTv = aq.id(R.id.main_header_area_text).getTextView();
        // The greeting line comes from the application config, not from the index response.
        aq.id(R.id.main_header_hello_text).text(MainApplication.getInstance().getConfig().getIndexWelcomeText());
        bannerView = (BannerView) aq.id(R.id.home_banner_view).getView();
        // The banner starts with a null item list and takes the red and gray indicator drawables;
        // real ads arrive later through bannerView.updateData in drawPage.
        bannerView.setData(new BannerViewAdapter(null),
                R.drawable.housetype_indicator_red,
                R.drawable.housetype_indicator_gray);
        functionViewPager = (IndexFunctionViewPager) aq.id(R.id.home_function_view_pager).getView();
        shopView = (IndexShopView) aq.id(R.id.home_shop_layout).getView();

        // Shows the community name already held in GlobalConstants at once, before any response
        // arrives; homeReqCallback sets it again after each load.
        communityNameTv.setText(GlobalConstants.SHARED_PREF_FILE_ATTES_COMMUNITY_NAME);
        //设置事件
        aq.id(R.id.main_header_left_button).clicked(new OnClickListener() {

            @Override
            public void onClick(View v) {
                ((IndexActivity)getActivity()).toggleSlidingMenu();

            }

        });

        ImImageView.mark(aq.id(R.id.main_header_right_button).getView());
        aq.id(R.id.main_header_right_button).clicked(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening IM is tried only when the network is available; otherwise a short toast
                // asks the user to check the network and nothing else happens.
                if(Environment.getInstance().isNetworkAvailable()) {
                    ((IndexActivity)getActivity()).openIM();
                } else {
                    CommonUtil.toast(Toast.LENGTH_SHORT,"请检查您的网络！");
                }
            }
        });

        // Registers this fragment for the onEventMainThread handlers below, so login, logout, the
        // "refresh" string and a posted CommunityInfo all reload or switch the page. Each new view
        // registers again; the matching unregister is in onDestroyView.
        EventBus.getDefault().register(this);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // First load of the page; it runs once the view exists, so drawPage always finds the
        // banner, pager and shop view fields set.
        getIndexInfo();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Null checks guard against resume or pause calls before onCreateView has assigned the
        // views; resume and pause are paired so the banner and shop view are active only while the
        // fragment is resumed.
        if(bannerView != null) {
            bannerView.resume();
        }

        if(shopView != null) {
            shopView.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if(bannerView != null) {
            bannerView.pause();
        }

        if(shopView != null) {
            shopView.pause();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Pairs with the register call in onCreateView, so events stop reaching this fragment once
        // its view is gone.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Fills the page from an index response; a null response or null data skips all section
     * updates, but the popup menu at the end is still rebuilt.
     */
    private void drawPage(IndexInfoResponse indexInfoResponse) {
        if (indexInfoResponse != null) {
            DataEntity dataEntity = indexInfoResponse.getData();
            if (dataEntity != null) {
                // An empty ad list pauses a running banner and shows a default picture as its
                // background instead of pages; otherwise the ads replace the adapter's items.
                if(dataEntity.getAdInfos().isEmpty()) {
                    if(bannerView.isRunning()) {
                        bannerView.pause();
                    }
                    Drawable drawable = getActivity().getResources().getDrawable(R.drawable.shop_default_pic3x);
                    bannerView.setBackgroundDrawable(drawable);
                } else {
                    bannerView.updateData(dataEntity.getAdInfos());
                }

                // The function pager is shown for the property id of the current domain; when the
                // response has no current domain the pager keeps whatever it showed before.
                if(dataEntity.getCurrent_domain() != null) {
                    functionViewPager.show(dataEntity.getCurrent_domain().getWuye_id());
                }


                List<ActiveInfo> activeInfos = dataEntity.getActiveInfos();
                if (activeInfos != null && !activeInfos.isEmpty()) {

                    // Tapping the activity header area posts MainSwitchEvent(1) to switch the main
                    // screen.
                    aq.id(R.id.home_campaign_layout).clicked(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            EventBus.getDefault().post(new MainSwitchEvent(1));
                        }
                    });

                    // The activity section is made visible here and gets its own query rooted at
                    // that layout, so the ids below resolve inside the section.
                    AQuery campaignQuery = new AQuery(
                            aq.id(R.id.home_campaign_layout).visible().getView());

                    campaignQuery.id(R.id.main_item_header_text).text("活动");
                    // The second card is hidden first and made visible again only when a second
                    // activity exists; with one activity, only the first card shows.
                    campaignQuery.id(R.id.home_item_campaign_second).gone();

                    // At most two activities are shown; extra entries in the list are ignored, and
                    // a list of one fills only the first card.
                    for (int i = 0; i < 2; i++) {
                        if (i < activeInfos.size()) {
                            final ActiveInfo activeInfo = activeInfos.get(i);
                            act_type = false;
                            AQuery itemQuery;
                            if (i == 0) {
                                itemQuery = new AQuery(campaignQuery.id(R.id.home_item_campaign_first)
                                        .getView());
                            } else {
                                itemQuery = new AQuery(campaignQuery
                                        .id(R.id.home_item_campaign_second).visible().getView());
                            }
                            ImageLoadUtil.asyncLoad(itemQuery
                                            .id(R.id.home_item_campaign_image).getImageView(),
                                    activeInfo.getDefault_image(),
                                    R.drawable.around_image_default);
                            itemQuery.id(R.id.home_item_campaign_name)
                                    .text(activeInfo.getTitle());
                            itemQuery.id(R.id.home_item_campaign_creater)
                                    .text(activeInfo.getNickname());



                            // A card with begin time 0 or a null or empty location hides both the
                            // time and the place rows and marks act_type true; only when both are
                            // present are both rows shown and filled.
                            if(activeInfo.getBegin_time() == 0 || (activeInfo.getLocation()==null||activeInfo.getLocation().equals(""))) {
                                act_type = true;
                                itemQuery.id(R.id.act_time).getView().setVisibility(View.GONE);
                                itemQuery.id(R.id.home_item_campaign_createtime).getView().setVisibility(View.GONE);
                                itemQuery.id(R.id.act_place).getView().setVisibility(View.GONE);
                                itemQuery.id(R.id.home_item_campaign_place).getView().setVisibility(View.GONE);
                            }else {

                                itemQuery.id(R.id.act_time).getView().setVisibility(View.VISIBLE);
                                itemQuery.id(R.id.home_item_campaign_createtime).getView().setVisibility(View.VISIBLE);
                                // The begin time is a long and is formatted as a full date and
                                // time string through DateUtil.
                                itemQuery.id(R.id.home_item_campaign_createtime)
                                        .text(DateUtil.longdateTo_yyyy_MM_dd_hh_mm_ss(activeInfo.getBegin_time()));

                                itemQuery.id(R.id.act_place).getView().setVisibility(View.VISIBLE);
                                itemQuery.id(R.id.home_item_campaign_place).getView().setVisibility(View.VISIBLE);
                                itemQuery.id(R.id.home_item_campaign_place).text(activeInfo.getLocation());
                            }



                            // A join count of 0 hides the sign-up label; otherwise it shows as,
                            // for example, "3人报名".
                            if(activeInfo.getJoin_count() == 0) {
                                itemQuery.id(R.id.home_item_campaign_sign).getView().setVisibility(View.GONE);
                            } else {
                                itemQuery.id(R.id.home_item_campaign_sign).getView().setVisibility(View.VISIBLE);
                                itemQuery.id(R.id.home_item_campaign_sign).text(activeInfo.getJoin_count() + "人报名");
                            }

                            //活动详情跳转
                            final Intent intent = new Intent();
                            intent.setClass(getActivity(), O2oNeighborsCoterieEventDetailActivity.class);

                            final Bundle bundle = new Bundle();
                            bundle.putBoolean("mainCategory",act_type);

                            if (i == 0) {
                                campaignQuery.id(R.id.home_item_campaign_first)
                                        .clicked(new OnClickListener() {

                                            @Override
                                            public void onClick(View v) {
                                                // The uuid is read from the list captured in this
                                                // drawPage call when the card is tapped; a later
                                                // drawPage binds new listeners with the new list.
                                                bundle.putLong("activeUuid", activeInfos.get(0).getUuid());
                                                intent.putExtras(bundle);
                                                startActivity(intent);
                                            }
                                        });
                            } else {
                                campaignQuery.id(R.id.home_item_campaign_second)
                                        .clicked(new OnClickListener() {

                                            @Override
                                            public void onClick(View v) {
                                                bundle.putLong("activeUuid", activeInfos.get(1).getUuid());
                                                intent.putExtras(bundle);
                                                startActivity(intent);
                                            }
                                        });
                            }
                        }
                    }
                    // The shop view receives the stored community id as a string, and the flag
                    // true tells it the activity section is shown.
                    shopView.attach(GlobalConstants.SHARED_PREF_FILE_ATTES_COMMUNITY_ID + "", true);
                } else {
                    // With no activities the whole section is hidden and the shop view gets false
                    // for the same flag.
                    aq.id(R.id.home_campaign_layout).gone();
                    shopView.attach(GlobalConstants.SHARED_PREF_FILE_ATTES_COMMUNITY_ID + "", false);
                    DebugLog.i("kkkkkkk", "没有活动列表，false");

                }

            }
        }

        //初始化menu
        menu = new PopupMenu(getActivity());
        String[] itemList = { "选择小区" };
        menu.addItems(itemList);
        menu.setTextSize(FontSizeUtils.getPx(30));

    }


    // 创建Spannable
    private SpannableString getSpannableString(String bill_category, float fhsum) {
        // Builds "category:¥amount元", where the float is appended in Java form, so 12f becomes
        // "12.0".
        String test = new StringBuilder().append(bill_category).append(":\u00A5").append(fhsum)
                .append("元").toString();
        int blen = bill_category.length();
        int zblen = test.length();

        SpannableString spStr = new SpannableString(test);
        // 一、绘制字符串收费类别的颜色
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(0xFF9C9C9C);
        // The category text takes gray from index 0 up to blen; for "水费", blen is 2, so indices 0
        // and 1 are gray and the colon at index 2 gets no span.
        spStr.setSpan(foregroundColorSpan, 0, blen, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // 二、绘制字符串收费钱的颜色
        ForegroundColorSpan foregroundColorSpan2 = new ForegroundColorSpan(0xFFE46725);
        // The second and third spans are placed by counting back from the end of the string, so
        // they depend on the fixed one-character suffix appended above.
        spStr.setSpan(foregroundColorSpan2, blen + 1, zblen - 2,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // 三、绘制字符串收费单位
        ForegroundColorSpan foregroundColorSpan3 = new ForegroundColorSpan(0xFF9C9C9C);
        spStr.setSpan(foregroundColorSpan3, zblen - 2, zblen - 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        return spStr;
    }

    private void getIndexInfo() {
        // The index reply always goes through the one shared homeReqCallback, whichever trigger
        // started the request.
        IndexRequest.getIndexInfo(getActivity(), homeReqCallback);
    }

    private AjaxCallback<IndexInfoResponse> homeReqCallback = new AjaxCallback<IndexInfoResponse>() {
        @Override
        public void callback(String tag, IndexInfoResponse indexInfoResponse, AjaxStatus status) {
            // The refresh animation is ended before anything else, so it stops even when the
            // response is null.
            if (mPtrScrollView != null) {
                mPtrScrollView.onRefreshComplete();
            }
            /** 设置默认小区名字 */
            if (GlobalConstants.SHARED_PREF_FILE_ATTES_COMMUNITY_NAME != null) {
                communityNameTv.setText(GlobalConstants.SHARED_PREF_FILE_ATTES_COMMUNITY_NAME);
            }
            (aq.id(R.id.main_header_area_lay)).clicked(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), AttestationSelectCityActivity.class);
                    startActivity(intent);
                }

            });

            DebugLog.d(TAG, "indexInfoResponse = " + indexInfoResponse);
            // A null response leaves the page as it was; only a non-null one is drawn.
            if (null != indexInfoResponse) {
                if (!TextUtils.isEmpty(GlobalConstants.SHARED_PREF_FILE_ATTES_CITY_ID)) {
                    if (!TextUtils.isEmpty(GlobalConstants.SHARED_PREF_FILE_ATTES_COMMUNITY_ID)) {
                    }
                }

                drawPage(indexInfoResponse);
            }
        }
    };

    /**
     * Switches the current community in two steps: the community-change request, then a user-info
     * request, with a progress dialog open for the whole chain. Every failure path dismisses the
     * dialog and shows the same toast for 3500 ms.
     */
    public void changeCommunity(final CommunityInfo selectedCommunityInfo) {
        DebugLog.i(TAG, "changeCommunity() selectedCommunityInfo =" + selectedCommunityInfo);
        final Activity activity = getActivity();
        final ProgressDialog progressDialog = Request.getProgressDialog(activity, "切换中");
        IndexRequest.changeCommunity(activity, selectedCommunityInfo.id,
                new AjaxCallback<IndexInfoResponse>() {

                    @Override
                    public void callback(String tag,
                            IndexInfoResponse indexInfoResponse, AjaxStatus status) {
                        DebugLog.d(TAG, "indexInfoResponse = " + indexInfoResponse);
                        // A null response, null data or null current domain each end the chain at
                        // once, before the user-info request is sent.
                        if (null == indexInfoResponse) {
                            progressDialog.dismiss();
                            CustomToast.makeText(activity, "切换小区失败,请重新切换",3500)
                                    .show();
                            return;
                        }
                        final DataEntity dataEntity = indexInfoResponse
                                .getData();
                        if (null == dataEntity) {
                            progressDialog.dismiss();
                            CustomToast.makeText(activity, "切换小区失败,请重新切换",3500)
                                    .show();
                            return;
                        }

                        final CurrentDomainEntity currentDomainEntity = dataEntity
                                .getCurrent_domain();
                        if (null == currentDomainEntity) {
                            progressDialog.dismiss();
                            CustomToast.makeText(activity, "切换小区失败,请重新切换", 3500)
                                    .show();
                            return;
                        }

                        final int city_id = currentDomainEntity.getCity_id();
                        final int community_id = currentDomainEntity
                                .getCommunity_id();
                        final int room_id = currentDomainEntity.getRoom_id();
                        final String group_id = currentDomainEntity
                                .getGroup_id() + "";
                        final String wuye_id = currentDomainEntity.getWuye_id() + "";

                        // The user info is fetched after the change so that GlobalConstants holds
                        // the domains for the new community; the index response from the first
                        // step is kept for drawPage.
                        AccountRequest.getMyInfo(activity,
                                new AjaxCallback<UserInfoResponse>() {

                                    @Override
                                    public void callback(
                                            String url,
                                            UserInfoResponse userInfoResponse,
                                            AjaxStatus status) {
                                        super.callback(url, userInfoResponse, status);
                                        // The user-info reply counts as failed when it is null or
                                        // when any of user_info, user_domain or current_domain is
                                        // missing.
                                        if(userInfoResponse == null) {
                                            progressDialog.dismiss();
                                            CustomToast.makeText(activity, "切换小区失败,请重新切换",3500)
                                                    .show();
                                        } else if (null == userInfoResponse.user_info
                                                || null == userInfoResponse.user_domain
                                                || null == userInfoResponse.current_domain) {
                                            progressDialog.dismiss();
                                            CustomToast.makeText(activity, "切换小区失败,请重新切换", 3500)
                                                    .show();
                                        } else {

                                            // The check reads GlobalConstants.userInfoResponse
                                            // before saveMyInfo below replaces it, so it compares
                                            // the new community id with the domains saved earlier;
                                            // no match shows TipNotAuthDialog, but the switch
                                            // still goes on.
                                            boolean isComunityAuthored = false;
                                            if(GlobalConstants.userInfoResponse!=null&&GlobalConstants.userInfoResponse.user_domain!=null) {
                                                for(int i=0; i<GlobalConstants.userInfoResponse.user_domain.length; i++) {
                                                    if(currentDomainEntity.getCommunity_id() == GlobalConstants.userInfoResponse.user_domain[i].community_id) {
                                                        isComunityAuthored = true;
                                                        break;
                                                    }
                                                }
                                            }
                                            if(!isComunityAuthored) {
                                                new TipNotAuthDialog(activity,selectedCommunityInfo.name).show();
                                            }
                                            GlobalConstants
                                                    .saveMyInfo(userInfoResponse);
                                            // idType is set from the group id of the new current
                                            // domain.
                                            GlobalConstants.idType = currentDomainEntity
                                                    .getGroup_id();

                                            // The selected community's own name is shown when
                                            // present; otherwise the name is fetched by id through
                                            // updateCommunityName.
                                            if (!TextUtils
                                                    .isEmpty(selectedCommunityInfo.name)) {
                                                communityNameTv
                                                        .setText(selectedCommunityInfo.name);
                                            } else {
                                                updateCommunityName(selectedCommunityInfo.id);
                                            }

                                            // The page is redrawn from the first response, and the
                                            // dialog is closed only after that.
                                            drawPage(indexInfoResponse);

                                            progressDialog.dismiss();
                                        }
                                    }

                                });

                    }

                });
    }

    private void updateCommunityName(int community_id) {
        // Ids of 0 or less send no request; the header keeps its current text, and it also does so
        // when the reply or its name is null.
        if (community_id > 0) {
            AccountRequest.getCommunityInfo(getActivity(), community_id,
                    new AjaxCallback<CommunityInfo>() {

                        @Override
                        public void callback(String url,
                                CommunityInfo communityInfo, AjaxStatus status) {
                            if (null != communityInfo
                                    && null != communityInfo.name) {
                                communityNameTv.setText(communityInfo.name);
                            }
                        }
                    });
        }
    }

    /**
     * Binds a click on the given view that opens the product detail screen with shopUuid as the
     * intent extra; nothing opens until the view is tapped.
     */
    public void switchShoppigDetatil(View view, final long shopUuid) {
        DebugLog.d(TAG, "shopUuid = " + shopUuid);
        view.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), O2oShopProductDetailActivity.class);
                intent.putExtra("shopUuid", shopUuid);
                startActivity(intent);
            }
        });
    }

    /**
     * Banner page adapter for AdInfo items; the one adapter instance is the click listener for
     * every page image.
     */
    private class BannerViewAdapter extends ItemPagerAdapter<AdInfo> implements
            OnClickListener {
        protected BannerViewAdapter(List<AdInfo> items) {
            super(items);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            List<AdInfo> items = getItems();
            // Positions beyond the current items yield no view.
            if(items.size() <= position) {
                return null;
            }

            final AdInfo item = items.get(position);

            View view = LayoutInflater.from(IndexFragment.this.getActivity()).inflate(
                    R.layout.home_pager_image, parent, false);
            ImageView imageView = (ImageView) view.findViewById(R.id.viewpager_image);
            // The position is stored as the image's tag so the shared onClick can find which ad
            // was tapped.
            imageView.setTag(position);
            ImageLoadUtil.asyncLoadFromUrl(imageView,
                    XyreResApi.getImageUrl(item.getImage()),
                    R.drawable.around_image_default);
            imageView.setOnClickListener(this);
            return view;
        }

        @Override
        public void onClick(View view) {
            int postion = (Integer) view.getTag();
            List<AdInfo> items = getItems();
            // The bounds are checked again because the items may have been replaced through
            // updateData since the page was built; a stale position does nothing.
            if (items != null && items.size() > postion) {
                AdInfo item = getItems().get(postion);
                // The ad's URL is handed to Ad.launch with the host cast to IndexActivity.
                Ad.launch(((IndexActivity) getActivity()), item.getUrl());
            }
        }
    }

    /**
     * Both login and logout reload the index, since its content depends on the signed-in user.
     */
    public void onEventMainThread(LoginFinishedEvent event) {
        DebugLog.d(TAG, "onEventMainThread() event = " + event);
        getIndexInfo();
    }

    public void onEventMainThread(LoginOutEvent event) {
        DebugLog.d(TAG, "onEventMainThread() event " + event);
        getIndexInfo();
    }

    public void onEventMainThread(String event) {
        // Among string events, only "refresh" triggers a reload; any other string is ignored.
        if(event.equals("refresh")) {
            getIndexInfo();
        }
    }

    /**
     * A posted CommunityInfo is treated as a request to switch to that community.
     */
    public void onEventMainThread(CommunityInfo communityInfo) {
        changeCommunity(communityInfo);
    }


}
