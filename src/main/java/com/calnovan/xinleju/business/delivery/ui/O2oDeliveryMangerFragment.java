/*
 * Shows property staff a list of parcels the property office is holding for residents, in one of
 * two modes chosen by the "type" argument that instantiate stores and onCreate reads back: 3 for
 * items not yet signed for and 4 for all items. onCreateView inflates the layout, binds an AQuery
 * to it and calls initDisplay, which builds an O2oListViewUtils from a row layout, the request
 * from XyreDeliveryApi.getCollections(type) and a Callback that binds each row. Each response's
 * count goes through showCount to the hosting O2oMyDeliveryMangerActivity. The first page is
 * reloaded in three cases: after sendCollect succeeds, after the sign screen returns RESULT_OK,
 * and when the fragment becomes visible again, unless the activity's static bImClick flag says to
 * skip that reload once.
 */
package com.calnovan.xinleju.business.delivery.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.ImageOptions;
import com.calnovan.framework.protocol.BaseProtocol;
import com.calnovan.framework.util.BitmapUtil;
import com.calnovan.xinleju.R;
import com.calnovan.xinleju.business.delivery.XyreDeliveryApi;
import com.calnovan.xinleju.business.delivery.entity.CollectionItem;
import com.calnovan.xinleju.business.delivery.entity.CollectionListResponse;
import com.calnovan.xinleju.business.delivery.ui.adapter.DeliveryTimeListAdapter;
import com.calnovan.xinleju.common.bean.o2o.O2oListHeader;
import com.calnovan.xinleju.common.bean.o2o.O2oResponse;
import com.calnovan.xinleju.common.protocol.XyreResApi;
import com.calnovan.xinleju.common.utils.DateUtil;
import com.calnovan.xinleju.common.utils.DeliveryUtil;
import com.calnovan.xinleju.common.utils.ToastUtil;
import com.calnovan.xinleju.common.view.O2oListViewUtils;
import com.calnovan.xinleju.common.widget.ScrollViewWithListView;
import com.calnovan.xinleju.framework.util.DebugLog;

import java.util.ArrayList;
import java.util.List;

// 物业管理：物品代收
public class O2oDeliveryMangerFragment extends Fragment {
    /**
     * Log tag for the exceptions caught while binding rows.
     */
    private final static String TAG = O2oDeliveryMangerFragment.class
            .getSimpleName();
    /**
     * Set in onCreateView and null before it; used as the context for intents, toasts and
     * adapters, and cast to the host activity in showCount.
     */
    private Activity activity;
    /**
     * Bound to the inflated root view, which is handed to the list helper; sendCollect also passes
     * it to request.execute.
     */
    private AQuery aq;

    /**
     * Stays 0 when no arguments were set, and any value other than 3 or 4 makes initDisplay build
     * no list.
     */
    private int type = 0; // 3：待签收  4：全部
    /**
     * Null until initDisplay runs with type 3 or 4, so the reload calls in onHiddenChanged and
     * onActivityResult check for null first.
     */
    O2oListViewUtils<CollectionItem, CollectionListResponse> mListViewUtils;

    /**
     * Puts type in the arguments Bundle, so the system can re-create the fragment with the same
     * type and onCreate can read it back.
     */
    public static O2oDeliveryMangerFragment instantiate(int type) {
        O2oDeliveryMangerFragment f = new O2oDeliveryMangerFragment();
        Bundle args = new Bundle();
        args.putInt("type", type);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        type = getArguments() != null ? getArguments().getInt("type") : 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(
                R.layout.o2o_my_delivery_manger_list_view, container, false);
        // activity and aq must be set before initDisplay, because both the row binders and the
        // list helper use them.
        activity = getActivity();
        aq = new AQuery(activity, rootView);
        initDisplay();
        return rootView;
    }

    private void initDisplay() {
        // Pending mode: rows use o2o_my_delivery_manger_item, and every row is either a collection
        // request or a delivery request.
        if(type == 3){
            mListViewUtils = new O2oListViewUtils<CollectionItem, CollectionListResponse>(getActivity(), this,aq.getView(),
                    R.layout.o2o_my_delivery_manger_item,XyreDeliveryApi.getCollections(type),new O2oListViewUtils.Callback<CollectionItem, CollectionListResponse>() {
                @Override
                public String getId(CollectionItem itemInfo) {
                    // String concatenation gives the row id as the text form of uuid.
                    return "" + itemInfo.uuid;
                }

                // Tapping a row does nothing; all actions go through the buttons inside the row.
                @Override
                public void itemClick(int position, CollectionItem itemInfo) {
                }

                @Override
                public void drawItemView(AQuery aq, final CollectionItem itemInfo, int position, View convertView, ViewGroup parent) {
                    // Any exception, such as a null item_category, is logged and stops binding
                    // this row, and fields already set stay as they are.
                    try{
                        aq.id(R.id.o2o_my_delivery_manger_item_phone_tv).text(itemInfo.phone_number);
                        aq.id(R.id.o2o_my_delivery_manger_item_contact_name_tv).text(itemInfo.user_name);
                        aq.id(R.id.o2o_my_delivery_manger_item_house_address_tv).text(itemInfo.address);
                        //判断代收还是送货请求
                        TextView tv_request = aq.id(R.id.o2o_my_delivery_manger_item_request_tv).getTextView();
                        // A REQUIRING item is a collection request: it shows the sign button and
                        // the second category layout, and hides the waybill, send-time and
                        // send-button parts.
                        if(itemInfo.collection_status == CollectionItem.CollectiongStatus.REQUIRING){
                            tv_request.setText("代收请求");
                            tv_request.setBackgroundResource(R.drawable.delivery_collectiong_request_img);
                            aq.id(R.id.o2o_my_delivery_manger_item_request_time_tv).visible().text(DateUtil.strToString_yyyy_MM_dd_HH_mm(itemInfo.create_time));
                            aq.id(R.id.o2o_my_delivery_manger_item_category_name1).text(itemInfo.item_category.name).visible();
                            aq.id(R.id.o2o_my_delivery_manger_item_category_name2).text(itemInfo.item_category.name).visible();
                            aq.id(R.id.o2o_my_delivery_manger_item_delivery_name).text(itemInfo.item_origin==null?"":itemInfo.item_origin.name);
                            aq.id(R.id.o2o_my_delivery_manger_item_sign_btn).visibility(View.VISIBLE);
                            aq.id(R.id.o2o_my_delivery_manger_item_delivery_category_lay2).visibility(View.VISIBLE);
                            aq.id(R.id.o2o_my_delivery_manger_item_delivery_category_lay1).visibility(View.GONE);
                            aq.id(R.id.o2o_my_delivery_manger_item_delivery_code_lay).visibility(View.GONE);
                            aq.id(R.id.o2o_my_delivery_manger_item_send_time_lay).visibility(View.GONE);
                            aq.id(R.id.o2o_my_delivery_manger_item_send_btn).visibility(View.GONE);
                            // Opens O2oDeliveryGoodCollectionActivity with type 1 and the whole
                            // item as extras, which means CollectionItem must be Serializable or
                            // Parcelable for putExtra to accept it.
                            aq.id(R.id.o2o_my_delivery_manger_item_sign_btn).clicked(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Intent intent = new Intent(activity,O2oDeliveryGoodCollectionActivity.class);
                                    intent.putExtra("type",1);
                                    intent.putExtra("collection", itemInfo);
                                    startActivityForResult(intent,1);
                                }
                            });
                        }else{
                            tv_request.setText("送货请求");
                            tv_request.setBackgroundResource(R.drawable.delivery_send_request_img);
                            aq.id(R.id.o2o_my_delivery_manger_item_request_time_tv).visible().text(DateUtil.strToString_yyyy_MM_dd_HH_mm(itemInfo.create_time));
                            aq.id(R.id.o2o_my_delivery_manger_item_category_name1).text(itemInfo.item_category.name).visible();
                            aq.id(R.id.o2o_my_delivery_manger_item_category_name2).text(itemInfo.item_category.name).visible();
                            aq.id(R.id.o2o_my_delivery_manger_item_delivery_name).text(itemInfo.item_origin==null?"":itemInfo.item_origin.name);
                            // A null waybill number shows as empty text instead of the string
                            // "null".
                            aq.id(R.id.o2o_my_delivery_manger_item_delivery_code).text(itemInfo.waybill_num == null?"":itemInfo.waybill_num);
                            aq.id(R.id.o2o_my_delivery_manger_item_send_time).text(DateUtil.dateTo_mm_a_dd_hh_mm(itemInfo.delivery_schedule_time));

                            aq.id(R.id.o2o_my_delivery_manger_item_sign_btn).visibility(View.GONE);
                            aq.id(R.id.o2o_my_delivery_manger_item_delivery_category_lay2).visibility(View.GONE);
                            aq.id(R.id.o2o_my_delivery_manger_item_delivery_category_lay1).visibility(View.VISIBLE);
                            aq.id(R.id.o2o_my_delivery_manger_item_delivery_code_lay).visibility(View.VISIBLE);
                            aq.id(R.id.o2o_my_delivery_manger_item_send_time_lay).visibility(View.VISIBLE);
                            // The send button is shown and given a click listener only while
                            // DeliveryUtil.isOpen is true.
                            if(DeliveryUtil.isOpen){
                                aq.id(R.id.o2o_my_delivery_manger_item_send_btn).visibility(View.VISIBLE).clicked(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // An anonymous subclass overrides callBackResult, so
                                        // pressing OK in the popup runs sendCollect for this row's
                                        // item. The tapped button is the anchor view.
                                        O2oDeliverySendPop pop = new O2oDeliverySendPop(activity,view){
                                            @Override
                                            public void callBackResult() {
                                                sendCollect(itemInfo);
                                            }
                                        };
                                        pop.show();
                                    }
                                });
                            }
                        }
                    }catch (Exception e){
                        DebugLog.e(TAG,"",e);
                    }
                }

                // Nothing happens when a page request starts.
                @Override
                public void getListDataStart(int page, int pageSize) {

                }

                // Nothing happens when a page request ends; counts are handled in callbackResult.
                @Override
                public void getListDataFinished(String url, CollectionListResponse result, AjaxStatus status) {

                }

                // The response's data object is the list header, so data must be an O2oListHeader
                // type.
                @Override
                public O2oListHeader getListHeader(CollectionListResponse result) {
                    return result == null ? null : result.data;
                }

                // Returns null, not an empty list, when the response, its data or its item_list is
                // missing.
                @Override
                public List<CollectionItem> getListData(CollectionListResponse result) {
                    return result == null || result.data == null || result.data.item_list == null ? null : result.data.item_list;
                }
            }){
                // Sends the undisposed_count from each response to the host's unsigned counter
                // through showCount, and does so only when data is present.
                @Override
                public void callbackResult(CollectionListResponse result) {
                    if(result.data != null){
                        int countAll = result.data.undisposed_count;
                        showCount(countAll);
                    }
                }
            };
            // The cache setting is applied before the list is displayed and its first page is
            // requested.
            mListViewUtils.cacheTime(-1);
            mListViewUtils.initDisplay();
            mListViewUtils.initData();
        }else if(type == 4){
            // All-items mode: rows use o2o_my_delivery_manger_all_item and show a status timeline
            // instead of request buttons.
            mListViewUtils = new O2oListViewUtils<CollectionItem, CollectionListResponse>(getActivity(), this,aq.getView(),
                    R.layout.o2o_my_delivery_manger_all_item,XyreDeliveryApi.getCollections(type),new O2oListViewUtils.Callback<CollectionItem, CollectionListResponse>() {
                @Override
                public String getId(CollectionItem itemInfo) {
                    return "" + itemInfo.uuid;
                }

                @Override
                public void itemClick(int position, CollectionItem itemInfo) {
                }

                @Override
                public void drawItemView(AQuery aq, final CollectionItem itemInfo, int position, View convertView, ViewGroup parent) {
                    try{
                        aq.id(R.id.o2o_my_delivery_manger_all_item_contact_name_tv).text(itemInfo.user_name);
                        aq.id(R.id.o2o_my_delivery_manger_all_item_phone_tv).text(itemInfo.phone_number);
                        aq.id(R.id.o2o_my_delivery_manger_all_item_house_address_tv).text(itemInfo.address);
                        // sn is the property office's own tracking number, and waybill_num is the
                        // courier's number shown further down.
                        aq.id(R.id.o2o_my_delivery_manger_all_item_delivery_code_tv).text(itemInfo.sn); // 物业运单号
                        aq.id(R.id.o2o_my_delivery_all_item_name).text(itemInfo.item_origin==null?"":itemInfo.item_origin.name); // 快递公司名称
                        aq.id(R.id.o2o_my_delivery_manger_all_item_category_name).text(itemInfo.item_category==null?"":itemInfo.item_category.name); // 快递分类名称
                        aq.id(R.id.o2o_my_delivery_all_item_sn_tv).text(itemInfo.waybill_num); // 运单号
                        // An empty or null image shows the placeholder house drawable directly.
                        // Otherwise the SPEC_80 image URL is loaded as a circle, with the same
                        // drawable as placeholder.
                        ImageView icon = aq.id(R.id.o2o_my_delivery_item_icon).getImageView();
                        if (!TextUtils.isEmpty(itemInfo.image)) {
                            ImageOptions imageOptions = BitmapUtil.getCircleImageOptions(R.drawable.shopping_house);
                            String img_url = XyreResApi.getImageUrl(XyreResApi.SPEC_80, false, itemInfo.image);
                            BitmapUtil.loadImage(aq.id(R.id.o2o_my_delivery_item_icon), img_url,imageOptions);
                        } else {
                            icon.setImageResource(R.drawable.shopping_house);
                        }
                        // With DeliveryUtil.isOpen set, the timeline is a nested list fed by
                        // getTimeList, and a new adapter is built on every bind. Otherwise three
                        // fixed text slots are used.
                        if(DeliveryUtil.isOpen){
                            aq.id(R.id.o2o_my_delivery_manger_all_time_lay).visibility(View.GONE);
                            ScrollViewWithListView listView = (ScrollViewWithListView) aq.id(R.id.o2o_my_delivery_manger_all_list).visible().getView();
                            DeliveryTimeListAdapter adapter = new DeliveryTimeListAdapter(activity);
                            adapter.setData(getTimeList(itemInfo));
                            listView.setAdapter(adapter);
                        }else{
                            aq.id(R.id.o2o_my_delivery_manger_all_list).visibility(View.GONE);
                            aq.id(R.id.o2o_my_delivery_manger_all_time_lay).visible();
                            // time1 always shows the entry time, and time2 and time3 fill in after
                            // it. With only sign_time set, time2 shows the sign time and time3 is
                            // hidden. With both schedule and sign times set, time2 shows the
                            // schedule and time3 the sign time. delivery_time never appears in
                            // this mode.
                            aq.id(R.id.o2o_my_delivery_manger_all_item_time1).text("物业录入 "+ DateUtil.dateToStr(itemInfo.wuye_add_time, "MM-dd HH:mm"));
                            if(itemInfo.delivery_schedule_time == null){
                                aq.id(R.id.o2o_my_delivery_manger_all_item_time3).visibility(View.GONE);
                                if(itemInfo.sign_time == null){
                                    aq.id(R.id.o2o_my_delivery_manger_all_item_time2).visibility(View.GONE);
                                }else{
                                    aq.id(R.id.o2o_my_delivery_manger_all_item_time2).text("业主签收 "+DateUtil.dateToStr(itemInfo.sign_time, "MM-dd HH:mm")).visible();
                                }
                            }else{
                                aq.id(R.id.o2o_my_delivery_manger_all_item_time2).text("送货预订 "+DateUtil.dateToStr(itemInfo.delivery_schedule_time, "MM-dd HH:mm")).visible();
                                if(itemInfo.sign_time == null){
                                    aq.id(R.id.o2o_my_delivery_manger_all_item_time3).visibility(View.GONE);
                                }else{
                                    aq.id(R.id.o2o_my_delivery_manger_all_item_time3).text("业主签收 "+DateUtil.dateToStr(itemInfo.sign_time, "MM-dd HH:mm")).visible();
                                }
                            }
                        }
                    }catch (Exception e){
                        DebugLog.e(TAG,"",e);
                    }
                }

                @Override
                public void getListDataStart(int page, int pageSize) {

                }

                @Override
                public void getListDataFinished(String url, CollectionListResponse result, AjaxStatus status) {

                }

                @Override
                public O2oListHeader getListHeader(CollectionListResponse result) {
                    return result == null ? null : result.data;
                }

                @Override
                public List<CollectionItem> getListData(CollectionListResponse result) {
                    return result == null || result.data == null || result.data.item_list == null ? null : result.data.item_list;
                }
            }){
                @Override
                public void callbackResult(CollectionListResponse result) {
                    if(result.data != null){
                        // all_count is sent to the host's all-items counter.
                        int countAll = result.data.all_count;
                        showCount(countAll);
                    }
                }
            };
            mListViewUtils.cacheTime(-1);
            mListViewUtils.initDisplay();
            mListViewUtils.initData();
        }
    }

    /**
     * Builds timeline lines in a fixed order: entry, scheduled delivery, dispatch, sign. The entry
     * line is always added, and the others only when their time is non-null. For example, an item
     * with only an entry time and a sign time gives two lines.
     */
    public ArrayList<String> getTimeList(CollectionItem itemInfo){
        ArrayList<String> times = new ArrayList<String>();
        times.add("物业录入 "+ DateUtil.dateToStr(itemInfo.wuye_add_time, "MM-dd HH:mm"));
        if(itemInfo.delivery_schedule_time != null){
            times.add("送货预订 "+DateUtil.dateToStr(itemInfo.delivery_schedule_time, "MM-dd HH:mm"));
        }
        if(itemInfo.delivery_time != null){
            times.add("物业发货 "+DateUtil.dateToStr(itemInfo.delivery_time, "MM-dd HH:mm"));
        }
        if(itemInfo.sign_time != null){
            times.add("业主签收 "+DateUtil.dateToStr(itemInfo.sign_time, "MM-dd HH:mm"));
        }
        return times;
    }

    /**
     * Asks the server to send this item, identified by its uuid. HTTP 200 with code 1 reloads the
     * first page and shows a success toast. Any other code shows the server's msg, and any non-200
     * status shows a generic retry toast. result is read only when the status is 200.
     */
    public void sendCollect(final CollectionItem itemInfo){
        BaseProtocol<O2oResponse> request = XyreDeliveryApi.sendCollect(itemInfo.uuid);
        request.callback(new AjaxCallback<O2oResponse>(){
            @Override
            public void callback(String url, O2oResponse result, AjaxStatus status) {
                if (status.getCode() == 200) {
                    if (result.code == 1) {
                        mListViewUtils.reloadFirstPage();
                        ToastUtil.show(activity, "发送货物成功！");
                    } else {
                        ToastUtil.show(activity, result.msg);
                    }
                } else {
                    ToastUtil.show(activity, "请求失败，请再试一次！");
                }
            }
        });
        request.execute(aq,-1);
    }

    /**
     * Type 3 updates the unsigned count and every other type updates the all count. The cast
     * throws ClassCastException if the host is not an O2oMyDeliveryMangerActivity.
     */
    public void showCount(int count){
        if(type == 3) {
            ((O2oMyDeliveryMangerActivity) activity).setUnsignCount(count);
        }else{
            ((O2oMyDeliveryMangerActivity) activity).setAllCount(count);
        }
    }

    /**
     * On becoming visible, the list reloads its first page unless the static bImClick flag is set.
     * In that case the flag is cleared and this one reload is skipped. Because the flag is static,
     * whichever instance becomes visible first consumes it.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        if(hidden == false){
            if(O2oMyDeliveryMangerActivity.bImClick == true){
                O2oMyDeliveryMangerActivity.bImClick = false;
            }else {
                if(mListViewUtils != null) {
                    mListViewUtils.reloadFirstPage();
                }
            }
        }
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 comes from the sign button's startActivityForResult.
        if(requestCode == 1 && resultCode == Activity.RESULT_OK){
            if(mListViewUtils != null) {
                mListViewUtils.reloadFirstPage();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
