/*
 * Lists the merchants of one category page by page, using the category and mode flag given to
 * instantiate. O2oListViewUtils runs the list and calls back into drawItemView, getId, getListData
 * and getListHeader, while the fragment chooses which request it loads. In normal mode that
 * request covers all merchants of the category, and rows offer like, dislike and call. With bWuye
 * set, it lists either on-sale or off-sale merchants, shows the sale state instead of like and
 * dislike, and swaps between two prebuilt requests on AroundManagerFilterEvent. Like and dislike
 * results update a single row found by its uuid string.
 */
package com.calnovan.xinleju.business.around.merchant.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.ImageOptions;
import com.androidquery.util.AQUtility;
import com.google.gson.Gson;
import com.calnovan.framework.protocol.BaseProtocol;
import com.calnovan.framework.util.BitmapUtil;
import com.calnovan.framework.util.CommonUtil;
import com.calnovan.xinleju.R;
import com.calnovan.xinleju.business.around.merchant.MerchantRequest;
import com.calnovan.xinleju.business.around.merchant.entity.Merchant;
import com.calnovan.xinleju.business.around.merchant.entity.MerchantCategory;
import com.calnovan.xinleju.business.around.merchant.entity.MerchantListResponse;
import com.calnovan.xinleju.common.bean.o2o.AgreeResultResponse;
import com.calnovan.xinleju.common.bean.o2o.O2oListHeader;
import com.calnovan.xinleju.common.bean.o2o.O2oResponse;
import com.calnovan.xinleju.common.event.AroundManagerFilterEvent;
import com.calnovan.xinleju.common.protocol.XyreResApi;
import com.calnovan.xinleju.common.view.O2oListViewUtils;
import com.calnovan.xinleju.common.view.wuye.WuyeAroundManagerActivity;
import com.calnovan.xinleju.framework.ui.ConfirmCallDialog;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * 周边分类商家列表
 *
 */
public final class AroundCatagoryFragment extends Fragment {
    private static final String TAG = AroundCatagoryFragment.class.getSimpleName();
    /**
     * Bound to the inflated list view in onCreateView; every request in this fragment is executed
     * with it.
     */
    private AQuery aq;
    /**
     * Read from the arguments in onCreate. onCreateView reads its uuid, so it must be set through
     * instantiate.
     */
    private MerchantCategory mCatagory;

    /**
     * Owns the rows and paging. It is created once per view and reused by the event handler and
     * the like and dislike callbacks.
     */
    private O2oListViewUtils<Merchant, MerchantListResponse> mListViewUtils;
    
    /**
     * The three list requests are built once per view. This lets onEventMainThread compare them by
     * reference with the current one and skip a reload when the filter has not changed.
     */
    private BaseProtocol<MerchantListResponse> requestAll;
    private BaseProtocol<MerchantListResponse> requestSale;
    private BaseProtocol<MerchantListResponse> requestUnSale;
    
    /**
     * Placeholder options for row images, built once per view.
     */
    private ImageOptions imageOptions;
    
    /**
     * Mode flag from the arguments; false when the argument is missing.
     */
    private boolean bWuye;

    /**
     * Only the first vararg is used. With none, the bWuye key is not written and onCreate falls
     * back to false. E.g. instantiate(c) gives false, and instantiate(c, true, false) gives true.
     */
    public static AroundCatagoryFragment instantiate(MerchantCategory catagory, boolean... bWuye) {
        AroundCatagoryFragment f = new AroundCatagoryFragment();
        Bundle args = new Bundle();
        args.putSerializable("catagory", catagory);
        if (bWuye != null && bWuye.length > 0) {
            args.putBoolean("bWuye", bWuye[0]);
        }
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both reads guard against missing arguments: the category then becomes null and the flag
        // false.
        mCatagory = getArguments() != null ? (MerchantCategory) getArguments().getSerializable("catagory") : null;
        bWuye = getArguments() != null ? getArguments().getBoolean("bWuye", false) : false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.common_ptrlistview, container, false);
        aq = new AQuery(getActivity(), view);
        // Registered here and unregistered in onDestroyView, so filter events reach the fragment
        // only while its view exists, with one registration per created view.
        EventBus.getDefault().register(this);
        imageOptions = BitmapUtil.getLoadImageOptions(R.drawable.around_grid_default,
                true);
        requestAll = MerchantRequest.getMerchantList(mCatagory.uuid);
        requestSale = MerchantRequest.getMerchantListByStatus(mCatagory.uuid, true);
        requestUnSale = MerchantRequest.getMerchantListByStatus(mCatagory.uuid, false);
        
        // Chooses the starting request. Normal mode loads all merchants of the category. bWuye
        // mode reads the static WuyeAroundManagerActivity.bFilterSale: true picks the on-sale
        // request and false the off-sale one.
        mListViewUtils = new O2oListViewUtils<Merchant, MerchantListResponse>(getActivity(), this, aq.getView(),
                R.layout.around_item, bWuye? (WuyeAroundManagerActivity.bFilterSale?requestSale : requestUnSale) : requestAll,
                new O2oListViewUtils.Callback<Merchant, MerchantListResponse>() {

                    @Override
                    public void drawItemView(AQuery aq, final Merchant itemInfo,
                            int position, View convertView, ViewGroup parent) {
                        // An empty or null images string shows the default drawable. Otherwise
                        // only the first entry is requested, at SPEC_200, e.g. a.jpg|b.jpg loads
                        // a.jpg.
                        if (!TextUtils.isEmpty(itemInfo.images)) {
                            String url = XyreResApi.getImageUrl(XyreResApi.SPEC_200,
                                    false, itemInfo.images.split("\\|")[0]);
                            BitmapUtil.loadImage(aq.id(R.id.around_item_image), url, imageOptions);
                        } else {
                            aq.id(R.id.around_item_image)
                                    .image(R.drawable.around_grid_default);
                        }
                        aq.id(R.id.around_item_shopname).text(itemInfo.merchant_name);
                        aq.id(R.id.around_item_shop_worktime).text(itemInfo.service_time);
                        aq.id(R.id.around_item_shop_feature)
                                .text(itemInfo.merchant_description);
                        aq.id(R.id.around_item_shop_phone_text).text(itemInfo.phone);
                        // Call count label, e.g. call_count 3 shows （拨打3次）.
                        aq.id(R.id.around_item_shop_phone_times_tv).text(
                                "（拨打" + itemInfo.call_count + "次）");
                        // Tapping the phone area does nothing when the phone is empty. Otherwise
                        // it asks for confirmation, and only a confirmed call reports the count
                        // through updateCallNum, with the uuid as text.
                        aq.id(R.id.around_item_shop_phone_layout).clicked(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!TextUtils.isEmpty(itemInfo.phone)) {
                                    new ConfirmCallDialog(getActivity() , itemInfo.phone,
                                            new ConfirmCallDialog.OnResult() {
                                                @Override
                                                public void onSuccess() {
                                                    updateCallNum(itemInfo.uuid + "");
                                                }
                                                @Override
                                                public void onCancel() {
                                                }
                                            }).show();
                                }
                            }
                        });
                        // An empty or null distance shows 0米; a distance of 120 shows 120米.
                        aq.id(R.id.around_item_addr_text).text(
                                (!TextUtils.isEmpty(itemInfo.distance)?itemInfo.distance:"0") +"米");

                        aq.id(R.id.around_item_agree).text("赞("
                                + itemInfo.like_count + ")");
                        aq.id(R.id.around_item_disagree).text("踩("
                                + itemInfo.dislike_count + ")");
                        // bWuye does not change after onCreate, so all rows take the same branch.
                        // Either the sale label is shown with like and dislike hidden, or the
                        // label is hidden and like and dislike get click handlers.
                        if(bWuye){
                            aq.id(R.id.around_item_sale_status).text(itemInfo.status == Merchant.MerchantStatus.ENABLE?"已上架":"未上架").visible();
                            aq.id(R.id.around_item_disagree_layout).gone();
                            aq.id(R.id.around_item_agree_layout).gone();
                        } else {
                            aq.id(R.id.around_item_sale_status).gone();
                            aq.id(R.id.around_item_disagree_layout).clicked(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The current count is passed so the result can tell a new
                                    // dislike from one the server did not count.
                                    disagree(itemInfo.uuid , itemInfo.dislike_count);
                                }
                            });
                            aq.id(R.id.around_item_agree_layout).clicked(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    agree(itemInfo.uuid , itemInfo.like_count);
                                }
                            });
                        }

                    }

                    @Override
                    public String getId(Merchant itemInfo) {
                        // The uuid as text is the row key; agree and disagree pass the same form
                        // to refreshItemView.
                        return "" + itemInfo.uuid;
                    }

                    @Override
                    public List<Merchant> getListData(
                            MerchantListResponse result) {
                        // A null result or missing data yields a null list.
                        return result == null || result.data == null ? null : result.data.merchant_list;
                    }

                    @Override
                    public O2oListHeader getListHeader(
                            MerchantListResponse result) {
                        // The whole data object serves as the header, since MerchantList extends
                        // O2oListHeader.
                        return result == null ? null : result.data;
                    }

                    // No work is done when a page load starts or finishes.
                    @Override
                    public void getListDataStart(int offset, int limit) {
                    }

                    @Override
                    public void getListDataFinished(String url,
                            MerchantListResponse object, AjaxStatus status) {
                    }

                    @Override
                    public void itemClick(int pos, Merchant data) {
                        // Opens the detail screen with both the uuid and the whole Serializable
                        // merchant. bWuye is added only when true, so in normal mode the detail
                        // screen finds it absent.
                        Intent intent = new Intent(getActivity(),
                                AroundShopDetailActivity.class);
                        intent.putExtra("uuid", data.uuid).putExtra("merchant",
                                data);
                        if(bWuye)
                            intent.putExtra("bWuye", true);
                        startActivity(intent);
                    }
                });
        // Only bWuye mode changes the cache time, and it does so before initDisplay and initData
        // run.
        if(bWuye){
            mListViewUtils.cacheTime(-1);
        }
        mListViewUtils.initDisplay();
        mListViewUtils.initData();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    // 赞
    private void agree(final long uuid , int like_count) {
        BaseProtocol<AgreeResultResponse> request = MerchantRequest
                .agreeMerchant("" + uuid);
        request.callback(
                        new AjaxCallback<AgreeResultResponse>() {
                            @Override
                            public void callback(String url, final AgreeResultResponse result,
                                    AjaxStatus status) {
                                // The result JSON is logged only when AQuery debug mode is on.
                                if (AQUtility.isDebug())
                                    Log.i(TAG,
                                            "agreeMerchant return from "
                                                    + status.getSource()
                                                    + ".\n"
                                                    + new Gson().toJson(result));
                                if (result != null) {
                                    if(result.code == 1){
                                        mListViewUtils.refreshItemView(""
                                                + uuid,
                                                new O2oListViewUtils.Item<Merchant>() {
                                                    @Override
                                                    public boolean modify(Merchant itemObj) {
                                                        // The server count replaces the local one rather
                                                        // than incrementing it, so the row matches the
                                                        // server even when the like was not counted.
                                                        itemObj.like_count = result.data.like_count;
                                                        return true;
                                                    }
                                                });
                                        if(like_count == result.data.like_count){
                                            CommonUtil.toast(Toast.LENGTH_SHORT, "您已发表过态度了");
                                        } else {
                                            CommonUtil.toast(Toast.LENGTH_SHORT,
                                                    "提交成功！");
                                        }
                                    } else {
                                        CommonUtil.toast(Toast.LENGTH_SHORT,
                                                result.msg != null ? result.msg : "提交失败！");
                                    }
                                } else {
                                    CommonUtil.toast(Toast.LENGTH_SHORT, "提交失败！");
                                }
                            }
                        }).execute(aq);
    }

    // 踩
    private void disagree(final long uuid , int dislike_count) {
        BaseProtocol<AgreeResultResponse> request = MerchantRequest
                .disagreeMerchant("" + uuid);
        request.callback(
                        new AjaxCallback<AgreeResultResponse>() {
                            @Override
                            public void callback(String url, final AgreeResultResponse result,
                                    AjaxStatus status) {
                                if (AQUtility.isDebug())
                                    Log.i(TAG,
                                            "agreeMerchant return from "
                                                    + status.getSource()
                                                    + ".\n"
                                                    + new Gson().toJson(result));
                                if (result != null) {
                                    if(result.code == 1){
                                        mListViewUtils.refreshItemView(""
                                                + uuid,
                                                new O2oListViewUtils.Item<Merchant>() {
                                                    @Override
                                                    public boolean modify(Merchant itemObj) {
                                                        // The server's dislike count replaces the local
                                                        // value.
                                                        itemObj.dislike_count = result.data.dislike_count;
                                                        return true;
                                                    }
                                                });
                                        if(dislike_count == result.data.dislike_count){
                                            CommonUtil.toast(Toast.LENGTH_SHORT, "您已发表过态度了");
                                        } else {
                                            CommonUtil.toast(Toast.LENGTH_SHORT,
                                                    "提交成功！");
                                        }
                                    } else {
                                        CommonUtil.toast(Toast.LENGTH_SHORT,
                                                result.msg != null ? result.msg : "提交失败！");
                                    }
                                } else {
                                    CommonUtil.toast(Toast.LENGTH_SHORT, "提交失败！");
                                }
                            }
                        }).execute(aq);
    }
    
    /**
     * Called by EventBus on the main thread for filter events. It acts only in bWuye mode and
     * while the fragment is visible, so a hidden fragment keeps its current request. saleStatus 0
     * switches to the off-sale request and 1 to the on-sale one; any other value is ignored. The
     * reference check reloads the first page only when the request actually changes, so sending 1
     * twice reloads once.
     */
    public void onEventMainThread(AroundManagerFilterEvent event) {
        Log.i(TAG, "onEventMainThread " + event + " saleStatus=" + event.saleStatus);
        if (!bWuye || !isVisible()) 
        {
            return;
        }
        switch (event.saleStatus) {
            case 0:
                if(mListViewUtils.getRequest() != requestUnSale){
                    mListViewUtils.setRequest(requestUnSale);
                    mListViewUtils.reloadFirstPage();
                }
                break;
            case 1:
                if(mListViewUtils.getRequest() != requestSale){
                    mListViewUtils.setRequest(requestSale);
                    mListViewUtils.reloadFirstPage();
                }
                break;
        }
    }
    
    /**
     * Reports a confirmed call. The callback is empty, so the result is ignored and the row's call
     * count stays as loaded.
     */
    public void updateCallNum(String uuid) {
        BaseProtocol<O2oResponse> request = MerchantRequest
                .updateCallNum(uuid);
        request.callback(
                new AjaxCallback<O2oResponse>() {
                    @Override
                    public void callback(String url, final O2oResponse result,
                            AjaxStatus status) {
                    }
                }).execute(aq);
    }
}
