/*
 * Builds requests for the O2O server on port 8080 and parses their responses, and offers static
 * factories for owner authentication and the manager count. Each instance sends the saved token as
 * Authorization when one is present, and a target_community_id header in every case. transform
 * logs the body and raises a sticky auth-failure event on 401, but only for merchant, shopping and
 * activity response types. It then defers parsing to the base class and forwards the result to a
 * weakly held callback if that callback is still alive. addRange adds paging parameters to any
 * protocol.
 */
package com.calnovan.xinleju.common.protocol;

import android.text.TextUtils;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.GsonBuilder;
import com.calnovan.framework.protocol.BaseProtocol;
import com.calnovan.xinleju.GlobalConstants;
import com.calnovan.xinleju.MainApplication;
import com.calnovan.xinleju.business.around.merchant.entity.MerchantListResponse;
import com.calnovan.xinleju.business.around.merchant.entity.MerchantResponse;
import com.calnovan.xinleju.business.neighbor.entity.ActiveDetailResponse;
import com.calnovan.xinleju.business.neighbor.entity.ActiveListResponse;
import com.calnovan.xinleju.business.shop.entity.ShopingListResponse;
import com.calnovan.xinleju.business.shop.entity.ShopingResponse;
import com.calnovan.xinleju.common.bean.o2o.CountManger;
import com.calnovan.xinleju.common.bean.o2o.O2oAuthResponse;
import com.calnovan.xinleju.common.event.AuthFailEvent;
import com.calnovan.xinleju.framework.util.DebugLog;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;

public  class XyreO2oApi<T> extends BaseProtocol<T> {

    public interface TransformCallback {
        public void transformCallBack(Object object);
    }

    private static final String TAG = "XyreO2oApi";
    private WeakReference<TransformCallback> transformCallback;
    private static int limit = 0;
    private static final int page_size = 10;
    private static GsonBuilder gsonBuilder = new GsonBuilder().setDateFormat(
            "yyyy-MM-dd HH:mm:ss");

    public XyreO2oApi(Class<T> type, int... estimatedDuration) {
        super(type, estimatedDuration);
        if (!TextUtils.isEmpty(GlobalConstants.token))
            headers("Authorization", GlobalConstants.token);
        // Added on every request, whether or not a token exists; concatenating with an empty
        // string turns the value into a string.
        headers("target_community_id", "" + GlobalConstants.SHARED_PREF_FILE_ATTES_COMMUNITY_ID);
    }

    @Override
    protected String getRootUrl() {
        // Unlike XyreApi, this class does not override url, so paths get no version segment.
        return MainApplication.getInstance().getConfig().getServerURLO2O()
                + ":8080/";
    }


    /**
     * range[0] becomes page_num and range[1] becomes page_size; further values are ignored, and a
     * null or empty range adds nothing. For example addRange(p, 2, 10) sends page_num=2 and
     * page_size=10.
     */
    public static void addRange(BaseProtocol protocol,
                                int... range) {
        if (range != null && range.length > 0) {
            protocol.params("page_num", range[0]);

            if (range.length > 1) {
                protocol.params("page_size", range[1]);
            }
        }
    }

    /**
     * Only a WeakReference is kept, so the caller must hold its own strong reference for the
     * callback to fire.
     */
    public void setTransformCallback(TransformCallback transformCallback) {
        this.transformCallback = new WeakReference<XyreO2oApi.TransformCallback>(
                transformCallback);

    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> T transform(String url, Class<T> type, String encoding,
                           byte[] data, AjaxStatus status) {
        TransformCallback transformCallback;
        if (this.transformCallback != null) {
            transformCallback = this.transformCallback.get();
        } else {
            transformCallback = null;
        }

        DebugLog.d(TAG, "url=" + url);
        DebugLog.i(TAG, "[prot " + type + "] return: " + new String(data));
        if (status.getCode() == 401) {
            // Other response types that get a 401 are still parsed and returned, but raise no
            // auth-failure event.
            if (type == MerchantListResponse.class
                    || type == MerchantResponse.class
                    || type == ShopingListResponse.class
                    || type == ShopingResponse.class
                    || type == ActiveListResponse.class
                    || type == ActiveDetailResponse.class) {
                EventBus.getDefault().postSticky(new AuthFailEvent());

            }
        }
        // The callback receives the same parsed object that the caller gets back.
        if (transformCallback != null) {
            T t = super.transform(url, type, encoding, data, status);
            transformCallback.transformCallBack(t);
            return t;

        } else {
            return super.transform(url, type, encoding, data, status);
        }

    }

    public static BaseProtocol<O2oAuthResponse> ownerAuthentication(
            int room_id, int building_id, int community_id, int group_id,
            String owner_phone_number, String owner_id_card) {

        BaseProtocol<O2oAuthResponse> protocol = new XyreO2oApi<O2oAuthResponse>(
                O2oAuthResponse.class).method(AQuery.METHOD_GET);
        // group_id picks the endpoint. Owner and family send room, community, phone and ID number;
        // lessee sends the owner's phone instead and no ID number. Any other group_id returns the
        // protocol with no path or parameters set.
        if (group_id == GlobalConstants.ID_AUTH_OWNER) {
            protocol.url("property/owner/authenticate");
            protocol.params("room_id", room_id, "comm_id", community_id, "phone", owner_phone_number,
                    "id_code", owner_id_card);
        } else if (group_id == GlobalConstants.ID_AUTH_FAMILY) {
            protocol.url("property/owner/family/authenticate");
            protocol.params("room_id", room_id, "comm_id", community_id, "phone", owner_phone_number,
                    "id_code", owner_id_card);
        } else if (group_id == GlobalConstants.ID_AUTH_LESSEE) {
            protocol.url("property/lessee/authenticate");
            protocol.params("room_id", room_id, "comm_id", community_id, "owner_phone",
                    owner_phone_number);
        }

        return protocol;
    }




    /**
     * GET request whose response is parsed into CountManger.
     */
    public static BaseProtocol<CountManger> getMangerCount() {
        return new XyreO2oApi<CountManger>(
                CountManger.class).method(AQuery.METHOD_GET).url("/property/getCount");
    }




}
