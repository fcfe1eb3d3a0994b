/*
 * Shows the shop home screen as a pull-to-refresh list whose rows are goods categories fetched
 * page by page, with empty placeholder rows at fixed positions standing in for two ad banners.
 * Pull actions and a "shopRefresh" event all go through getShopHomeData. It rebuilds or extends
 * the shared gcList, keeps the second banner's ads, calls getAds1Info for the top banner and
 * reports the outcome to the container. MyAdapter picks a row layout by position and shows up to
 * three goods per category; taps open pages in BrowserActivity through openHtml. The banner views
 * are captured in getView, so ad callbacks reach them only after those rows have been drawn.
 */
package com.calnovan.xinleju.business.shop2.ui;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.calnovan.xinleju.GlobalConstants;
import com.calnovan.xinleju.MainApplication;
import com.calnovan.xinleju.R;
import com.calnovan.xinleju.business.advertisement.Ad;
import com.calnovan.xinleju.business.index.IndexRequest;
import com.calnovan.xinleju.business.index.entity.IndexInfoResponse;
import com.calnovan.xinleju.business.index.ui.IndexActivity;
import com.calnovan.xinleju.business.shop.entity.ShoppingCategory;
import com.calnovan.xinleju.business.shop2.Shop2Request;
import com.calnovan.xinleju.business.shop2.entity.AdEntity;
import com.calnovan.xinleju.business.shop2.entity.DataEntity;
import com.calnovan.xinleju.business.shop2.entity.GoodsEntity;
import com.calnovan.xinleju.business.shop2.entity.GoodsclassEntity;
import com.calnovan.xinleju.business.shop2.entity.Shop2HomeInfoResponse;
import com.calnovan.xinleju.common.protocol.XyreResApi;
import com.calnovan.xinleju.common.utils.ToastUtil;
import com.calnovan.xinleju.framework.browser.BrowserActivity;
import com.calnovan.xinleju.framework.ui.BaseFragment;
import com.calnovan.xinleju.framework.ui.BaseView;
import com.calnovan.xinleju.framework.ui.adapter.ItemAdapter;
import com.calnovan.xinleju.framework.ui.adapter.ItemPagerAdapter;
import com.calnovan.xinleju.framework.ui.adapter.ViewHolder;
import com.calnovan.xinleju.framework.ui.pullable.PullableListView;
import com.calnovan.xinleju.framework.ui.pullable.PullableListViewContainer;
import com.calnovan.xinleju.framework.ui.view.BannerView;
import com.calnovan.xinleju.framework.util.DebugLog;
import com.calnovan.xinleju.framework.util.ImageLoadUtil;
import com.calnovan.xinleju.framework.util.UIUtil;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Field;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

// 商城首页
public class Shop2Fragment2 extends BaseFragment implements PullableListViewContainer.RefreshOrLoadMoreCallback {

    private static final String TAG = Shop2Fragment2.class.getSimpleName();

    private ShoppingCategory mCatagory;
    private PullableListViewContainer pullableListViewContainer;
    /**
     * Top banner ads, replaced by getAds1Info whenever it receives a non-empty list.
     */
    private List<IndexInfoResponse.DataEntity.AdInfo> ads1;
    /**
     * Second banner ads. This is overwritten only when a home response carries a non-empty ad
     * list, so an empty list in a later response keeps the previous ads.
     */
    private List<AdEntity> ads2;
    /**
     * These are not inflated here. MyAdapter.getView assigns them in view types 2 and 3, so they
     * stay null until those rows are bound and are re-pointed each time the rows are rebound.
     */
    private BannerView shopHomeBanner, shopHomeBannerTop;
    private View NoServiceTip;
    /**
     * Also captured in getView; getAds1Info makes ad1View visible only if the top row has already
     * been bound.
     */
    private View ad1View, ad2View;
    private MyAdapter mAdapter;
    /**
     * Backing list shared with MyAdapter, whose getCount reads this field directly. After a
     * first-page load, index 0 holds an empty placeholder for the top banner, and one more
     * placeholder sits at index 5 or at the end.
     */
    private List<GoodsclassEntity> gcList = new ArrayList<GoodsclassEntity>();
    /**
     * Page number of the last successful home request; it is only written in the success path and
     * read for logging.
     */
    private int mPageNum;
    private ImageButton backBtn;

    /**
     * Response code that marks a successful reply; any other code is handled as failure.
     */
    private static final int RESPONSE_CODE_OK = 1;
    /**
     * Fixed list indexes of the two banner placeholders; getShopHomeData inserts at them and
     * getItemViewType maps them to the banner types.
     */
    private static final int AD1_POSITION = 0;
    private static final int AD2_POSITION = 5;
    /**
     * Both base URLs are read once when the class is initialised, so the application config must
     * already be available by then.
     */
    private static final String SHOP_LIST_BASEURL = MainApplication.getInstance().getConfig().getShopSecondGoodsListHTML5Url();
    private static final String SHOP_H5URL = MainApplication.getInstance().getConfig().getShopSecondHTML5Url();

    /**
     * Stores the category under the "catagory" key that onCreate reads back, so the two keys must
     * stay identical.
     */
    public static Shop2Fragment2 instantiate(ShoppingCategory catagory) {
        Shop2Fragment2 frag = new Shop2Fragment2();
        Bundle args = new Bundle();
        args.putSerializable("catagory", catagory);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // mCatagory stays null when the fragment was created without arguments.
        mCatagory = (getArguments() != null) ? (ShoppingCategory) getArguments().getSerializable("catagory") : null;
    }

    @Override
    public BaseView onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registration here is paired with the unregister in onDestroyView, so events reach only a
        // fragment whose view exists.
        EventBus.getDefault().register(this);
        BaseView baseView = super.onCreateView(inflater, container, savedInstanceState);

        baseView.showHeadView();

        setTitleTextSize(18);
        setTitle("商城");

        backBtn = baseView.getBackBtn();
        // The header's back button is repurposed to toggle the sliding menu. The cast means the
        // host activity must be an IndexActivity, or the click throws ClassCastException.
        backBtn.setImageResource(R.drawable.main_header_setup);
        backBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ((IndexActivity) getActivity()).toggleSlidingMenu();
            }
        });

        // The container is built in code, and the adapter is attached to the list view it owns.
        pullableListViewContainer = new PullableListViewContainer(getActivity());

        // The adapter receives the same gcList instance that getShopHomeData mutates, so list
        // edits and setItems calls operate on one shared list.
        mAdapter = new MyAdapter(gcList);
        PullableListView pullableListView = pullableListViewContainer.getPullableListView();
        pullableListView.setAdapter(mAdapter);
        pullableListView.setDivider(new ColorDrawable(Color.parseColor("#dbdbdb")));
        // A zero-dip divider height is requested, so the divider colour takes no visible space.
        pullableListView.setDividerHeight(UIUtil.dip2px(getActivity(), 0D));
        baseView.addContentView(pullableListViewContainer);
        // The callback is registered last; from then on the container asks for pages through
        // onRefreshOrLoadMore with a page number and size.
        pullableListViewContainer.setRefreshOrLoadMoreCallback(this);

        return baseView;
    }

    // 获得商城首屏整幅广告
    private void getAds1Info() {
        // Runs after every successful home response, including load-more pages, so the top
        // banner's ad list is fetched again on each page.
        IndexRequest.getIndexInfo(getActivity(), new AjaxCallback<IndexInfoResponse>() {

            @Override
            public void callback(
                    String url, IndexInfoResponse response, AjaxStatus status) {
                super.callback(url, response, status);

                // Only a success code with data is handled. A failed or empty reply leaves the
                // banner and ads1 untouched and shows no message.
                if (response != null && response.getCode() == RESPONSE_CODE_OK && response.getData() != null) {
                    if ((response.getData().getAdInfos() != null) && (!response.getData().getAdInfos().isEmpty())) {
                        ads1 = response.getData().getAdInfos();
                        // ad1View is null until the top banner row has been bound by
                        // MyAdapter.getView.
                        if (ad1View != null) {
                            ad1View.setVisibility(View.VISIBLE);
                        }

                        // A banner that is already running is not given new data. A later response
                        // with different ads updates ads1, but the running banner keeps showing
                        // its old pages.
                        if (shopHomeBannerTop != null && !shopHomeBannerTop.isRunning()) {
                            shopHomeBannerTop.setData(new shopHomeBannerAdapter(ads1), R.drawable.housetype_indicator_red, R.drawable.housetype_indicator_gray);
                            shopHomeBannerTop.setAutoRun(3000);
                        }
                    } else if (shopHomeBannerTop != null) {
                        // With no ads, a running banner is paused and a default picture is shown
                        // as its background.
                        if (shopHomeBannerTop.isRunning()) {
                            shopHomeBannerTop.pause();
                        }

                        Drawable drawable = shopHomeBannerTop.getResources().getDrawable(R.drawable.shop_default_pic3x);
                        shopHomeBannerTop.setBackgroundDrawable(drawable);
                    }
                }
            }
        });
    }

    /**
     * After the normal detach, reflection sets the support Fragment's private
     * mChildFragmentManager field on this instance to null. Any exception, such as the field not
     * existing, is only logged, and detach carries on.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        try {
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);
        } catch (Exception e) {
            DebugLog.e(TAG, "onDetach()", e);
        }
    }

    // 获得商城首页信息
    private void getShopHomeData(final PullableListViewContainer pullableListViewContainer, final PullableListViewContainer.Type type, final int pageNum, int pageSize) {
        // Without a community id no request is made. Otherwise the reply is turned into gcList
        // changes, and every path ends with exactly one finishRequest call on the container that
        // asked.
        if (GlobalConstants.SHARED_PREF_FILE_ATTES_COMMUNITY_ID != null) {
            Shop2Request.getShopHomeInfo(getActivity(), GlobalConstants.SHARED_PREF_FILE_ATTES_COMMUNITY_ID, pageNum, pageSize, new AjaxCallback<Shop2HomeInfoResponse>() {
                @Override
                public void callback(
                        String url, Shop2HomeInfoResponse infoResponse, AjaxStatus status) {
                    super.callback(url, infoResponse, status);

                    // Stays empty unless the server supplies a message; the empty case is replaced
                    // by a default prompt before failure is reported.
                    String msg = "";

                    if (infoResponse != null) {
                        msg = infoResponse.getMsg();
                        if (infoResponse.getCode() == RESPONSE_CODE_OK && infoResponse.getData() != null) {
                            // Recorded only on success, so a failed page leaves the last good page
                            // number in place.
                            mPageNum = pageNum;
                            if ((infoResponse.getData().getAd_list() != null) && (!infoResponse.getData().getAd_list().isEmpty())) {
                                ads2 = infoResponse.getData().getAd_list();
                            }

                            // The top banner ads are requested separately, after each successful
                            // home response.
                            getAds1Info();

                            DataEntity data = infoResponse.getData();
                            List<GoodsclassEntity> listTemp = new ArrayList<GoodsclassEntity>();

                            // 推荐类型
                            if (data.getGoodsclass_list() != null) {
                                listTemp = data.getGoodsclass_list();
                                // Page 1 rebuilds the list from scratch. Trace: six categories,
                                // one with no goods, give [ph,c1..c5] of size 6, then a
                                // placeholder is inserted at 5, giving [ph,c1,c2,c3,c4,ph,c5]. Two
                                // usable categories give [ph,c1,c2], then a placeholder is
                                // appended at index 3. An empty category list leaves only [ph].
                                if (pageNum == 1) {
                                    gcList.clear();
                                    gcList.add(AD1_POSITION, new GoodsclassEntity());
                                    // Categories with a null or empty goods list are dropped, so
                                    // every non-placeholder row has at least one good.
                                    if (!listTemp.isEmpty()) {
                                        for (int i = 0; i < listTemp.size(); i++) {
                                            if (listTemp.get(i).getGoods_list() != null && !listTemp.get(i).getGoods_list().isEmpty()) {
                                                gcList.add(listTemp.get(i));
                                            }
                                        }
                                        if (gcList.size() >= 5) {
                                            gcList.add(AD2_POSITION, new GoodsclassEntity());
                                        } else {
                                            gcList.add(new GoodsclassEntity());
                                        }
                                    }
                                } else {
                                    // For other page numbers, rows are only appended on a
                                    // load-more. A REFRESH with a page other than 1, such as the
                                    // event-driven page 0, adds nothing and only re-sets the
                                    // current list.
                                    if (!type.equals(PullableListViewContainer.Type.REFRESH)) {
                                        for (int i = 0; i < listTemp.size(); i++) {
                                            if (listTemp.get(i).getGoods_list() != null && !listTemp.get(i).getGoods_list().isEmpty()) {
                                                gcList.add(listTemp.get(i));
                                            }
                                        }
                                    }
                                }
                            }

                            // Both cases hand the adapter the same gcList and report success; only
                            // the log text differs.
                            switch (type) {
                                case REFRESH:
                                    mAdapter.setItems(gcList);
                                    DebugLog.i(TAG, "上拉时list.size()===***===" + gcList.size());
                                    pullableListViewContainer.finishRequest(type, true, "");
                                    break;
                                case LOAD_MORE:
                                    mAdapter.setItems(gcList);
                                    DebugLog.i(TAG, "下拉时list.size()===***===" + gcList.size());
                                    pullableListViewContainer.finishRequest(type, true, "");
                                    break;
                            }

                            // Returning here skips the failure report below, so success and
                            // failure are never both reported for one request.
                            return;
                        }
                    }

                    // If the server sent no message, a default prompt is chosen by type: refresh
                    // asks the user to pull down and retry, load-more asks the user to pull up and
                    // reload.
                    if (TextUtils.isEmpty(msg)) {
                        switch (type) {
                            case REFRESH:
                                msg = "没有获取到数据，请下拉刷新重试";
                                break;
                            case LOAD_MORE:
                                msg = "没有获取到数据，请上拉重新加载";
                                break;
                        }
                    }

                    // The failure path leaves gcList and the adapter unchanged.
                    pullableListViewContainer.finishRequest(type, false, msg);
                }
            });
        } else {
            // Without a community id no request is sent and the request is finished as failed.
            ToastUtil.show(getActivity(), "请重新选择小区");
            pullableListViewContainer.finishRequest(type, false, "");
        }
    }

    @Override
    public void onRefreshOrLoadMore(PullableListViewContainer pullableListViewContainer, PullableListViewContainer.Type type, int pageNum, int pageSize) {
        // The container's page number and size are passed through unchanged.
        getShopHomeData(pullableListViewContainer, type, pageNum, pageSize);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Matches the registration in onCreateView; events arriving after this are no longer
        // delivered to this fragment.
        EventBus.getDefault().unregister(this);
    }

    public void onEventMainThread(String event) {
        // Only the "shopRefresh" event acts, and only once the container exists. It requests page
        // 0 as a REFRESH, which according to getShopHomeData re-sets the existing rows and fetches
        // fresh top banner ads without rebuilding the list.
        if (event.equals("shopRefresh") && pullableListViewContainer != null) {
            getShopHomeData(pullableListViewContainer, PullableListViewContainer.Type.REFRESH, 0, 10);
        }
    }

    /**
     * Pages for the top banner. Each page loads its image through XyreResApi.getImageUrl and keeps
     * the ad's URL as the image tag, which a click passes to Ad.launch.
     */
    private class shopHomeBannerAdapter extends ItemPagerAdapter<IndexInfoResponse.DataEntity.AdInfo> implements View.OnClickListener {

        protected shopHomeBannerAdapter(List<IndexInfoResponse.DataEntity.AdInfo> items) {
            super(items);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            IndexInfoResponse.DataEntity.AdInfo item = getItems().get(position);
            // A new page view is inflated on every call; convertView is not reused.
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.home_pager_image, parent, false);
            ImageView imageView = (ImageView) view.findViewById(R.id.viewpager_image);
            ImageLoadUtil.asyncLoadFromUrl(imageView, XyreResApi.getImageUrl(item.getImage()), R.drawable.around_image_default);

            imageView.setOnClickListener(this);
            imageView.setTag(item.getUrl());
            return view;
        }

        @Override
        public void onClick(View v) {
            // The cast requires the host activity to be an IndexActivity, as with the header
            // button.
            Ad.launch((IndexActivity) getActivity(), (String) v.getTag());
        }
    }

    /**
     * Pages for the second banner. The image URL is used as given, and a click opens the ad's
     * click URL through openHtml, which appends the xljFrom parameter.
     */
    private class shopHomeBannerAdapter2 extends ItemPagerAdapter<AdEntity> implements View.OnClickListener {

        protected shopHomeBannerAdapter2(List<AdEntity> items) {
            super(items);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            AdEntity item = getItems().get(position);
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.home_pager_image, parent, false);
            ImageView imageView = (ImageView) view.findViewById(R.id.viewpager_image);
            ImageLoadUtil.asyncLoadFromUrl(imageView, item.getImage_url(), R.drawable.around_image_default);

            imageView.setOnClickListener(this);
            imageView.setTag(item.getClick_url());
            return view;
        }

        @Override
        public void onClick(View v) {
            openHtml((String) v.getTag());
        }
    }

    /**
     * Builds every list row. The category rows use one of two goods layouts, and the two
     * placeholder positions use banner layouts. Clicks on row parts come back to this adapter's
     * onClick, which reads the view tags set in getView.
     */
    private class MyAdapter extends ItemAdapter<GoodsclassEntity> implements View.OnClickListener {

        protected MyAdapter(List<GoodsclassEntity> items) {
            super(items);
        }

        @Override
        public int getCount() {
            // Reads the fragment's gcList rather than a copy, so the count follows every list
            // change immediately.
            return gcList.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Type is decided by position. Position 0 is the top banner (type 2) and position 5
            // is the lower banner (type 3) when it holds a placeholder. Other even positions use the
            // three-column style (type 1) and odd positions the left-plus-two style (type 0). A
            // placeholder appended below index 5 therefore gets a goods-row type and, having no
            // goods, hides its row content. Every value returned must stay below getViewTypeCount.
            int oddOrEvent = position % 2;
            int itemViewType = 0;

            if (position == AD1_POSITION) {
                itemViewType = 2;
            } else if (position == AD2_POSITION && (gcList.get(position).getGoods_list() == null || gcList.get(position).getGoods_list().isEmpty())) {
                itemViewType = 3;
            } else {
                if (oddOrEvent == 0) {
                    itemViewType = 1;
                } else {
                    itemViewType = 0;
                }
            }

            return itemViewType;
        }

        @Override
        public int getViewTypeCount() {
            // Must cover every value getItemViewType returns, which are 0 to 3.
            return 4;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The view type chooses both the layout and which branch of the switch below builds
            // the row.
            int type = getItemViewType(position);
            GoodsclassEntity mGoodClass = null;
            if (position != AD1_POSITION || position != AD2_POSITION) {
                mGoodClass = getItem(position);
            }
            List<GoodsEntity> goodList = null;
            int goodNum = 0;
            // goodNum stays 0 for placeholders and for categories without goods; such rows are
            // hidden further down.
            if (mGoodClass != null && mGoodClass.getGoods_list() != null && !mGoodClass.getGoods_list().isEmpty()) {
                goodNum = mGoodClass.getGoods_list().size();
                goodList = mGoodClass.getGoods_list();
            }
            // Non-integer prices get exactly two decimals: 12.5 shows as "¥12.50", while 12.0
            // takes the integer branch and shows as "¥12".
            DecimalFormat df = new DecimalFormat("0.00");

            // Type 0 is the layout with one good on the left and two stacked on the right.
            switch (type) {
                case 0:
                    ViewHolder holder = ViewHolder.getViewHolder(position, R.layout.shop_home_item_style1, convertView, parent);
                    TextView goodsClassName = (TextView) holder.getWidgetView(R.id.item_header_text);
                    View goodsClassLay = holder.getWidgetView(R.id.item_header_style1);
                    View leftView = holder.getWidgetView(R.id.left_view_style1);
                    View rightTopView = holder.getWidgetView(R.id.right_top_view_style1);
                    View rightBottomView = holder.getWidgetView(R.id.right_bottom_view_style1);
                    TextView leftTitle = (TextView) holder.getWidgetView(R.id.home_item_left_name);
                    TextView leftPrice = (TextView) holder.getWidgetView(R.id.home_item_left_price);
                    ImageView leftIv = (ImageView) holder.getWidgetView(R.id.home_item_left_image);
                    TextView rightTopTitle = (TextView) holder.getWidgetView(R.id.home_item_right_top_name);
                    TextView rightTopPrice = (TextView) holder.getWidgetView(R.id.home_item_right_top_price);
                    ImageView rightTopIv = (ImageView) holder.getWidgetView(R.id.home_item_right_top_image);
                    TextView rightBottomTitle = (TextView) holder.getWidgetView(R.id.home_item_right_bottom_name);
                    TextView rightBottomPrice = (TextView) holder.getWidgetView(R.id.home_item_right_bottom_price);
                    ImageView rightBottomIv = (ImageView) holder.getWidgetView(R.id.home_item_right_bottom_image);
                    if (goodNum > 0) {
                        holder.getWidgetView(R.id.style1_layout).setVisibility(View.VISIBLE);
                        // The header tag is the full category list URL, with token, community id
                        // and category uuid appended. When the category name is null, the header's
                        // text, listener and tag are left as they were.
                        if (mGoodClass.getGc_name() != null) {
                            goodsClassName.setText(mGoodClass.getGc_name());

                            goodsClassLay.setOnClickListener(this);
                            goodsClassLay.setTag(SHOP_LIST_BASEURL + "token=" + GlobalConstants.token + "&community_id=" + GlobalConstants.SHARED_PREF_FILE_ATTES_COMMUNITY_ID + "&gc_uuid=" + mGoodClass.getGc_uuid());
                        }
                        // All three slots are reset to the "no goods" text and default image
                        // first, because a recycled row can still show another category's goods.
                        // Slots beyond goodNum keep these defaults.
                        leftTitle.setText("暂无商品");
                        leftPrice.setText("");
                        leftIv.setImageResource(R.drawable.shop_default_pic2x);
                        rightTopTitle.setText("暂无商品");
                        rightTopPrice.setText("");
                        rightTopIv.setImageResource(R.drawable.shop_default_pic2x);
                        rightBottomTitle.setText("暂无商品");
                        rightBottomPrice.setText("");
                        rightBottomIv.setImageResource(R.drawable.shop_default_pic2x);
                        if (goodNum >= 1) {
                            GoodsEntity goodTemp;
                            if (goodList.get(0) != null) {
                                goodTemp = goodList.get(0);
                                holder.getWidgetView(R.id.left_view_style1).setVisibility(View.VISIBLE);
                                // A slot is filled only when both name and image URL exist;
                                // otherwise it keeps the default text and image set above.
                                if (goodTemp.getGoods_name() != null && goodTemp.getGoods_url() != null) {
                                    leftTitle.setText(goodTemp.getGoods_name());
                                    double priceTemp = goodTemp.getStore_price();
                                    // Comparing the price with its int cast detects whole numbers;
                                    // for example 30.0 equals (int) 30, so it prints without
                                    // decimals.
                                    if (priceTemp == (int) priceTemp) {
                                        leftPrice.setText("¥" + Integer.toString((int) priceTemp));
                                    } else {
                                        leftPrice.setText("¥" + df.format(priceTemp));
                                    }
                                    ImageLoadUtil.asyncLoadFromUrl(leftIv, goodTemp.getGoods_url(), R.drawable.shop_default_pic2x);
                                    leftView.setOnClickListener(this);
                                    // The tag holds the goods uuid as a decimal string; onClick
                                    // appends it to the detail page base URL.
                                    leftView.setTag(Long.toString(goodTemp.getGoods_uuid()));
                                }
                            }
                        } else {
                            leftView.setOnClickListener(null);
                        }

                        // Same steps as the first slot, for the second good in the top-right slot.
                        if (goodNum >= 2) {
                            GoodsEntity goodTemp;
                            if (goodList.get(1) != null) {
                                goodTemp = goodList.get(1);
                                holder.getWidgetView(R.id.right_top_view_style1).setVisibility(View.VISIBLE);
                                if (goodTemp.getGoods_name() != null && goodTemp.getGoods_url() != null) {
                                    rightTopTitle.setText(goodTemp.getGoods_name());
                                    double priceTemp = goodTemp.getStore_price();
                                    if (priceTemp == (int) priceTemp) {
                                        rightTopPrice.setText("¥" + Integer.toString((int) priceTemp));
                                    } else {
                                        rightTopPrice.setText("¥" + df.format(priceTemp));
                                    }
                                    ImageLoadUtil.asyncLoadFromUrl(rightTopIv, goodTemp.getGoods_url(), R.drawable.shop_default_pic2x);
                                    rightTopView.setOnClickListener(this);
                                    rightTopView.setTag(Long.toString(goodTemp.getGoods_uuid()));
                                }
                            }
                        } else {
                            rightTopView.setOnClickListener(null);
                        }

                        // Same steps again, for the third good in the bottom-right slot.
                        if (goodNum >= 3) {
                            GoodsEntity goodTemp;
                            if (goodList.get(2) != null) {
                                goodTemp = goodList.get(2);
                                holder.getWidgetView(R.id.right_bottom_view_style1).setVisibility(View.VISIBLE);
                                if (goodTemp.getGoods_name() != null && goodTemp.getGoods_url() != null) {
                                    rightBottomTitle.setText(goodTemp.getGoods_name());
                                    double priceTemp = goodTemp.getStore_price();
                                    if (priceTemp == (int) priceTemp) {
                                        rightBottomPrice.setText("¥" + Integer.toString((int) priceTemp));
                                    } else {
                                        rightBottomPrice.setText("¥" + df.format(priceTemp));
                                    }
                                    ImageLoadUtil.asyncLoadFromUrl(rightBottomIv, goodTemp.getGoods_url(), R.drawable.shop_default_pic2x);
                                    rightBottomView.setOnClickListener(this);
                                    rightBottomView.setTag(Long.toString(goodTemp.getGoods_uuid()));
                                }
                            }
                        } else {
                            rightBottomView.setOnClickListener(null);
                        }
                    } else {
                        if (goodNum == 0) {
                            // A row without goods collapses its whole layout. This is how
                            // placeholders that land on goods-row types stay invisible.
                            holder.getWidgetView(R.id.style1_layout).setVisibility(View.GONE);
                        }
                    }
                    return holder.getConvertView();
                // Type 1 is the three-column layout; its slots are reset, filled, formatted and
                // tagged the same way as type 0.
                case 1:
                    holder = ViewHolder.getViewHolder(position, R.layout.shop_home_item_style2, convertView, parent);
                    goodsClassName = (TextView) holder.getWidgetView(R.id.item_header_text);
                    goodsClassLay = holder.getWidgetView(R.id.item_header_style2);
                    leftView = holder.getWidgetView(R.id.left_view_style2);
                    View midView = holder.getWidgetView(R.id.mid_view_style2);
                    View rightView = holder.getWidgetView(R.id.right_view_style2);
                    leftTitle = (TextView) holder.getWidgetView(R.id.home_item_left_name);
                    leftPrice = (TextView) holder.getWidgetView(R.id.home_item_left_price);
                    leftIv = (ImageView) holder.getWidgetView(R.id.home_item_left_image);
                    TextView midTitle = (TextView) holder.getWidgetView(R.id.home_item_mid_name);
                    TextView midPrice = (TextView) holder.getWidgetView(R.id.home_item_mid_price);
                    ImageView midIv = (ImageView) holder.getWidgetView(R.id.home_item_mid_image);
                    TextView rightTitle = (TextView) holder.getWidgetView(R.id.home_item_right_name);
                    TextView rightPrice = (TextView) holder.getWidgetView(R.id.home_item_right_price);
                    ImageView rightIv = (ImageView) holder.getWidgetView(R.id.home_item_right_image);
                    // Header text and tag are only updated when the category has goods and a
                    // non-null name.
                    if (goodNum > 0) {
                        holder.getWidgetView(R.id.style2_layout).setVisibility(View.VISIBLE);
                        if (mGoodClass.getGc_name() != null) {
                            goodsClassName.setText(mGoodClass.getGc_name());

                            goodsClassLay.setOnClickListener(this);
                            goodsClassLay.setTag(SHOP_LIST_BASEURL + "token=" + GlobalConstants.token + "&community_id=" + GlobalConstants.SHARED_PREF_FILE_ATTES_COMMUNITY_ID + "&gc_uuid=" + mGoodClass.getGc_uuid());
                        }
                        leftTitle.setText("暂无商品");
                        leftPrice.setText("");
                        leftIv.setImageResource(R.drawable.shop_default_pic2x);
                        midTitle.setText("暂无商品");
                        midPrice.setText("");
                        midIv.setImageResource(R.drawable.shop_default_pic2x);
                        rightTitle.setText("暂无商品");
                        rightPrice.setText("");
                        rightIv.setImageResource(R.drawable.shop_default_pic2x);
                        if (goodNum >= 1) {
                            GoodsEntity goodTemp;
                            if (goodList.get(0) != null) {
                                goodTemp = goodList.get(0);
                                holder.getWidgetView(R.id.left_view_style2).setVisibility(View.VISIBLE);
                                if (goodTemp.getGoods_name() != null && goodTemp.getGoods_url() != null) {
                                    leftTitle.setText(goodTemp.getGoods_name());
                                    double priceTemp = goodTemp.getStore_price();
                                    if (priceTemp == (int) priceTemp) {
                                        leftPrice.setText("¥" + Integer.toString((int) priceTemp));
                                    } else {
                                        leftPrice.setText("¥" + df.format(priceTemp));
                                    }
                                    ImageLoadUtil.asyncLoadFromUrl(leftIv, goodTemp.getGoods_url(), R.drawable.shop_default_pic2x);
                                    leftView.setOnClickListener(this);
                                    leftView.setTag(Long.toString(goodTemp.getGoods_uuid()));
                                }
                            }
                        } else {
                            leftView.setOnClickListener(null);
                        }

                        // Same steps as the left column, for the second good in the middle column.
                        if (goodNum >= 2) {
                            GoodsEntity goodTemp;

                            if (goodList.get(1) != null) {
                                goodTemp = goodList.get(1);
                                holder.getWidgetView(R.id.mid_view_style2).setVisibility(View.VISIBLE);
                                if (goodTemp.getGoods_name() != null && goodTemp.getGoods_url() != null) {
                                    midTitle.setText(goodTemp.getGoods_name());
                                    double priceTemp = goodTemp.getStore_price();
                                    if (priceTemp == (int) priceTemp) {
                                        midPrice.setText("¥" + Integer.toString((int) priceTemp));
                                    } else {
                                        midPrice.setText("¥" + df.format(priceTemp));
                                    }
                                    ImageLoadUtil.asyncLoadFromUrl(midIv, goodTemp.getGoods_url(), R.drawable.shop_default_pic2x);
                                    midView.setOnClickListener(this);
                                    midView.setTag(Long.toString(goodTemp.getGoods_uuid()));
                                }
                            }
                        } else {
                            midView.setOnClickListener(null);
                        }

                        // Same steps again, for the third good in the right column.
                        if (goodNum >= 3) {
                            GoodsEntity goodTemp;
                            if (goodList.get(2) != null) {
                                goodTemp = goodList.get(2);
                                holder.getWidgetView(R.id.right_view_style2).setVisibility(View.VISIBLE);
                                if (goodTemp.getGoods_name() != null && goodTemp.getGoods_url() != null) {
                                    rightTitle.setText(goodTemp.getGoods_name());
                                    double priceTemp = goodTemp.getStore_price();
                                    if (priceTemp == (int) priceTemp) {
                                        rightPrice.setText("¥" + Integer.toString((int) priceTemp));
                                    } else {
                                        rightPrice.setText("¥" + df.format(priceTemp));
                                    }
                                    ImageLoadUtil.asyncLoadFromUrl(rightIv, goodTemp.getGoods_url(), R.drawable.shop_default_pic2x);
                                    rightView.setOnClickListener(this);
                                    rightView.setTag(Long.toString(goodTemp.getGoods_uuid()));
                                }
                            }
                        } else {
                            rightView.setOnClickListener(null);
                        }
                    } else {
                        // A row without goods hides its whole style2 layout, as type 0 does.
                        if (goodNum == 0) {
                            holder.getWidgetView(R.id.style2_layout).setVisibility(View.GONE);
                        }
                    }
                    return holder.getConvertView();
                case 2:
                    // The top banner row. Its views are stored in fragment fields so that
                    // getAds1Info's callback can fill or hide the banner later.
                    holder = ViewHolder.getViewHolder(position, R.layout.ad_bar_layout, convertView, parent);
                    shopHomeBannerTop = (BannerView) holder.getWidgetView(R.id.shop_home_banner);
                    ad1View = holder.getWidgetView(R.id.ad1_layout);
                    NoServiceTip = holder.getWidgetView(R.id.no_service_4_ad1_id);
                    // Trace: page 1 with no usable categories yields [ph,ph] or [ph], size 2 or 1,
                    // so the tip shows. One usable category yields [ph,c1,ph], size 3, so the tip
                    // hides.
                    if (gcList.size() < 3) {
                        DebugLog.i(TAG, "mPageNum===" + mPageNum);
                        NoServiceTip.setVisibility(View.VISIBLE);
                    } else {
                        NoServiceTip.setVisibility(View.GONE);
                    }

                    return holder.getConvertView();
                case 3:
                    // The second banner row. It is given data only while not running, so rebinding
                    // the row does not restart a banner that is already cycling.
                    holder = ViewHolder.getViewHolder(position, R.layout.ad_bar2_layout, convertView, parent);
                    shopHomeBanner = (BannerView) holder.getWidgetView(R.id.shop_home_banner);
                    ad2View = holder.getWidgetView(R.id.ad2_layout);

                    if (!shopHomeBanner.isRunning()) {
                        // An empty or missing ads2 hides the banner area instead of showing an
                        // empty pager.
                        if ((ads2 == null) || (ads2.isEmpty())) {
                            holder.getWidgetView(R.id.ad2_layout).setVisibility(View.GONE);
                        } else {
                            holder.getWidgetView(R.id.ad2_layout).setVisibility(View.VISIBLE);
                            shopHomeBanner.setData(new shopHomeBannerAdapter2(ads2), R.drawable.housetype_indicator_red, R.drawable.housetype_indicator_gray);
                            shopHomeBanner.setAutoRun(3000);
                        }
                    }

                    return holder.getConvertView();
            }

            // Reached only for a type outside 0 to 3, which getItemViewType never returns.
            return null;
        }

        @Override
        public void onClick(View v) {
            // Dispatches on the clicked view's id. Header views carry a complete list URL as their
            // tag, and goods slots carry only a uuid.
            switch (v.getId()) {
                case R.id.item_header_style1:
                case R.id.item_header_style2:
                    openHtml((String) v.getTag());
                    // the list url carries the login token, which is masked before logging
                    DebugLog.i(TAG, "类型列表url=" + String.valueOf(v.getTag()).replaceAll("token=[^&]*", "token=***"));
                    break;
                case R.id.left_view_style1:
                case R.id.right_top_view_style1:
                case R.id.right_bottom_view_style1:
                case R.id.left_view_style2:
                case R.id.mid_view_style2:
                case R.id.right_view_style2:
                    // The detail page URL is the configured base followed by the goods uuid from
                    // the tag.
                    openHtml(SHOP_H5URL + v.getTag());
                    DebugLog.i(TAG, "商品详情url=" + SHOP_H5URL + v.getTag());
                    break;
                default:
                    break;
            }
        }
    }

    // 打开HTML地址
    private void openHtml(String url) {
        // Every URL gets "&xljFrom=1" appended. The result is passed to BrowserActivity as "url"
        // inside a bundle stored under the "args" extra, so both keys must match what that
        // activity reads.
        Intent intent = new Intent(getActivity(), BrowserActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("url", url + "&xljFrom=1");
        intent.putExtra("args", bundle);
        getActivity().startActivity(intent);
    }
}
