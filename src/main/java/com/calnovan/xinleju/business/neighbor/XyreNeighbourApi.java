/*
 * Builds the HTTP requests for neighbourhood activities, their categories, comments, joins and
 * likes against the O2O server, and parses the JSON replies into the entity classes. Every static
 * builder except addRange creates a XyreO2oApi for the expected response class. It sets the HTTP
 * method and a path relative to the root URL, attaches any JSON or multipart body, and returns the
 * configured request to the caller. An instance of this class adds the Authorization token header
 * when constructed and builds its root URL from the app config. It also lets a weakly held
 * callback see each parsed result right after the parent class converts the reply.
 */
package com.calnovan.xinleju.business.neighbor;

import android.text.TextUtils;
import android.util.Log;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.lidroid.xutils.http.client.multipart.MultipartEntity;
import com.lidroid.xutils.http.client.multipart.content.StringBody;
import com.calnovan.framework.protocol.BaseProtocol;
import com.calnovan.xinleju.GlobalConstants;
import com.calnovan.xinleju.MainApplication;
import com.calnovan.xinleju.business.neighbor.entity.ActiveComment;
import com.calnovan.xinleju.business.neighbor.entity.ActiveCommentListResponse;
import com.calnovan.xinleju.business.neighbor.entity.ActiveCreate;
import com.calnovan.xinleju.business.neighbor.entity.ActiveDetailResponse;
import com.calnovan.xinleju.business.neighbor.entity.ActiveListResponse;
import com.calnovan.xinleju.business.neighbor.entity.ActivityCategoryListResponse;
import com.calnovan.xinleju.business.neighbor.entity.IsJoinedActiveResponse;
import com.calnovan.xinleju.business.neighbor.entity.UserListResponse;
import com.calnovan.xinleju.business.neighbor.entity.likeResultResponse;
import com.calnovan.xinleju.common.bean.o2o.O2oResponse;
import com.calnovan.xinleju.common.protocol.XyreO2oApi;
import com.calnovan.xinleju.framework.util.DebugLog;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.nio.charset.Charset;

public class XyreNeighbourApi<T> extends BaseProtocol<T> {

    private static final String TAG = "XyreNeighbourApi";
    private static int limit = 0;
    private static final int page_size = 10;

    private static GsonBuilder gsonBuilder = new GsonBuilder()
            .setDateFormat("yyyy-MM-dd HH:mm:ss");

    

    /**
     * The varargs range goes to the parent unchanged. The Authorization header is added only when
     * GlobalConstants.token is non-empty, so a request built before a token exists carries no such
     * header. The token is read once here, so a later change of token does not reach instances
     * already built.
     */
    public XyreNeighbourApi(Class<T> type, int... range) {
        super(type, range);
        if (!TextUtils.isEmpty(GlobalConstants.token)) {
            super.headers("Authorization", GlobalConstants.token);
        }
    }

    @Override
    protected String getRootUrl() {
        // Appends port 8080 and a slash to the configured O2O server URL, so relative paths such
        // as active/actives resolve under it; the configured URL must therefore carry no port or
        // trailing slash of its own.
        return MainApplication.getInstance().getConfig().getServerURLO2O() + ":8080/";
    }

    /**
     * Lists activities for the community id held in
     * GlobalConstants.SHARED_PREF_FILE_ATTES_COMMUNITY_ID, sent as the communityId query value. An
     * empty token only logs an error; the request is still built and returned.
     */
    public static BaseProtocol<ActiveListResponse> getCampaignList() {
        BaseProtocol<ActiveListResponse> req = new XyreO2oApi<ActiveListResponse>(ActiveListResponse.class).method(AQuery.METHOD_GET).url("active/actives?communityId=" + GlobalConstants.SHARED_PREF_FILE_ATTES_COMMUNITY_ID);
        if (TextUtils.isEmpty(GlobalConstants.token)) {
            Log.e(TAG, "getCampaignList parm error");
        }

        return req;
    }
    public static BaseProtocol<ActiveDetailResponse> getCampaignDetail(Long uuid) {
        // The query fixes page_num=1 and page_size=30 for the detail call. A null uuid is
        // concatenated as the text null, giving the path active/actives/null.
        BaseProtocol<ActiveDetailResponse> req = new XyreO2oApi<ActiveDetailResponse>(ActiveDetailResponse.class).method(AQuery.METHOD_GET).url("active/actives/" + uuid + "?page_num=1&page_size=30");
        if (TextUtils.isEmpty(uuid + "")) {
            Log.e(TAG, "getCampaignList parm error");
        }

        return req;
    }
    /**
     * Serialises the ActiveCreate with a default Gson, so the JSON keys are the snake_case field
     * names and null fields are left out. It then posts the result as a UTF-8 application/json
     * body to active/actives.
     */
    public static BaseProtocol<O2oResponse> createCampaign(ActiveCreate acrequest) {
        BaseProtocol<O2oResponse> req = new XyreO2oApi<O2oResponse>(O2oResponse.class).method(AQuery.METHOD_POST).url("active/actives");
        if (TextUtils.isEmpty(GlobalConstants.token)) {
            Log.e(TAG, "getCampaignList parm error");
        }
        req.postString(new Gson().toJson(acrequest), "UTF-8", "application/json");

        return req;
    }
    
    /**
     * Builds exactly the same POST to active/actives as createCampaign, so the server sees only
     * the ActiveCreate contents. An object from the four-argument constructor sends no title,
     * begin_time or location, because Gson drops null fields.
     */
    public static BaseProtocol<O2oResponse> createShared(ActiveCreate shareCreate) {
        BaseProtocol<O2oResponse> req = new XyreO2oApi<O2oResponse>(O2oResponse.class).method(AQuery.METHOD_POST).url("active/actives");
        if (TextUtils.isEmpty(GlobalConstants.token)) {
            Log.e(TAG, "getCampaignList parm error");
        }
        req.postString(new Gson().toJson(shareCreate), "UTF-8", "application/json");

        return req;
    }
    
    public static BaseProtocol<O2oResponse> JoinCampaign(Long uuid) {
        // Posts with no body; the bare join flag after the uuid path selects the action, so uuid
        // 42 gives active/actives/42?join.
        BaseProtocol<O2oResponse> req = new XyreO2oApi<O2oResponse>(O2oResponse.class).method(AQuery.METHOD_POST).url("active/actives/" + uuid + "?join");
        return req;
    }

    public static BaseProtocol<O2oResponse> deleteCampaign(Long uuid) {

        // Deletes by uuid through HTTP DELETE on the activity's own path, with no body.
        BaseProtocol<O2oResponse> req = new XyreO2oApi<O2oResponse>(O2oResponse.class).method(AQuery.METHOD_DELETE).url("active/actives/" + uuid);

        return req;
    }

    public static BaseProtocol<likeResultResponse> likeCampaign(Long uuid) {

        // A like is a POST with the bare favour flag; the reply is parsed into likeResultResponse,
        // whose data is a whole Active.
        BaseProtocol<likeResultResponse> req = new XyreO2oApi<likeResultResponse>(likeResultResponse.class).method(AQuery.METHOD_POST).url("active/actives/" + uuid + "?favour");

        return req;
    }

    public static BaseProtocol<ActiveListResponse> getAkindOfCampaignList(long category_uuid) {

        // Filters by category and community in one query; category_uuid is a primitive long, so it
        // cannot be null, and 0 is sent as is.
        BaseProtocol<ActiveListResponse> req = new XyreO2oApi<ActiveListResponse>(ActiveListResponse.class).method(AQuery.METHOD_GET).url("active/actives?category_uuid=" + category_uuid+"&communityId="+ GlobalConstants.SHARED_PREF_FILE_ATTES_COMMUNITY_ID);

        return req;
    }

    public static BaseProtocol<ActiveListResponse> getAllMyJoinedCampaignList() {

        // Unlike getCampaignList and getAkindOfCampaignList, no communityId is added; the myJoined
        // flag alone selects the list.
        BaseProtocol<ActiveListResponse> req = new XyreO2oApi<ActiveListResponse>(ActiveListResponse.class).method(AQuery.METHOD_GET).url("active/actives?myJoined");

        return req;
    }

    public static BaseProtocol<ActiveListResponse> getAllMyPublishedCampaignList() {

        // Same form as the joined list, with the myPublished flag selecting the activities.
        BaseProtocol<ActiveListResponse> req = new XyreO2oApi<ActiveListResponse>(ActiveListResponse.class).method(AQuery.METHOD_GET).url("active/actives?myPublished");

        return req;
    }

    public static BaseProtocol<IsJoinedActiveResponse> isJoinCampaign(Long uuid) {
        // Parsed into IsJoinedActiveResponse, whose data.joined carries the server's answer as an
        // int.
        BaseProtocol<IsJoinedActiveResponse> req = new XyreO2oApi<IsJoinedActiveResponse>(IsJoinedActiveResponse.class).method(AQuery.METHOD_GET).url("active/actives/" + uuid + "?isJoined");

        return req;
    }

    public static BaseProtocol<ActivityCategoryListResponse> getAllCampaignCategories() {
        // page_size=0 is fixed in the query string of the category list request.
        BaseProtocol<ActivityCategoryListResponse> req = new XyreO2oApi<ActivityCategoryListResponse>(ActivityCategoryListResponse.class).method(AQuery.METHOD_GET).url("active/activeCategories?page_size=0");


        return req;
    }
    public static BaseProtocol<ActiveListResponse> getOneCampaignCategorie(Long category_uuid) {
        // Queries the categories path with a category_uuid filter, but the reply is parsed as an
        // ActiveListResponse, so its content is read from data.active_list.
        BaseProtocol<ActiveListResponse> req = new XyreO2oApi<ActiveListResponse>(ActiveListResponse.class).method(AQuery.METHOD_GET).url("active/activeCategories?category_uuid=" + category_uuid);

        return req;
    }
    public static BaseProtocol<O2oResponse> addOneCampaignCategorie(String category_name) {
        // Sends the name as a multipart form part encoded in UTF-8 rather than as JSON. If
        // building the part throws UnsupportedEncodingException, the error is only logged and the
        // entity is posted without that part.
        BaseProtocol<O2oResponse> req = new XyreO2oApi<O2oResponse>(O2oResponse.class).method(AQuery.METHOD_POST).url("active/activeCategories");
        Charset charset = Charset.forName("UTF-8");
        MultipartEntity mpEntity = new MultipartEntity();
        try {
            mpEntity.addPart("category_name", new StringBody(category_name, charset));
        } catch (UnsupportedEncodingException e) {
            DebugLog.e(TAG, "", e);
        }
        req.postEntity(mpEntity);

        return req;
    }
    public static BaseProtocol<O2oResponse> deleteOneCampaignCategorie(Long category_uuid) {
        // Removes a category by uuid with DELETE on its own path.
        BaseProtocol<O2oResponse> req = new XyreO2oApi<O2oResponse>(O2oResponse.class).method(AQuery.METHOD_DELETE).url("active/activeCategories/" + category_uuid);

        return req;
    }
    public static BaseProtocol<ActiveCommentListResponse> getOneCampaignAllComments(Long active_uuid) {
        // Reads comments from the activeComments collection with an active_uuid filter; the
        // reply's data.comment_list holds the ActiveComment entries.
        BaseProtocol<ActiveCommentListResponse> req = new XyreO2oApi<ActiveCommentListResponse>(ActiveCommentListResponse.class).method(AQuery.METHOD_GET).url("active/activeComments/?active_uuid=" + active_uuid);

        return req;
    }
    public static BaseProtocol<UserListResponse> getOneCampaignAllUserImgs(Long active_uuid) {
        // The commentedUsers flag on the activity path returns users, each a User with uuid,
        // nickname and user_logo.
        BaseProtocol<UserListResponse> req = new XyreO2oApi<UserListResponse>(UserListResponse.class).method(AQuery.METHOD_GET).url("active/actives/" + active_uuid + "?commentedUsers");

        return req;
    }
    
    public static BaseProtocol<O2oResponse> addCampaignComment(ActiveComment acRequest) {
        
        BaseProtocol<O2oResponse> req = new XyreO2oApi<O2oResponse>(O2oResponse.class).method(AQuery.METHOD_POST).url("active/activeComments");
        
        // Gson writes the nested user and active objects as JSON objects. It writes uuid as a
        // number even while it is still 0, because primitive fields are never null.
        req.postString(new Gson().toJson(acRequest), "UTF-8", "application/json");

        return req;
    }

    /**
     * Adds paging to any request: the first value becomes page_num and the second page_size.
     * Values past the second are ignored, and a null or empty range adds nothing. For example,
     * addRange(req, 2, 10) sets page_num=2 and page_size=10, while addRange(req, 3) sets only
     * page_num=3.
     */
    public static void addRange(BaseProtocol req, int... range) {
        if (null != range && range.length > 0) {
            req.params("page_num", range[0]);
            if (range.length > 1) {
                req.params("page_size", range[1]);
            }
        }
    }


    /**
     * The Interface TransformCallback.
     * 数据解析回调接口
     */
    public interface TransformCallback {
        /**
         * Receives the object produced by the parent's transform, on the same thread and before
         * transform returns.
         */
        void transformCallBack(Object result);
    }

    /**
     * Held weakly so the request does not keep its listener alive; once the listener is collected,
     * get() returns null and parsing goes on without a callback.
     */
    private WeakReference<TransformCallback> transformCallback;

    public void setTransformCallback(TransformCallback transformCallback) {
        // Each call replaces the previous listener. Passing null stores a reference that yields
        // null, which transform treats as no callback.
        this.transformCallback = new WeakReference<TransformCallback>(transformCallback);
    }


    @Override
    public <T> T transform(String url, Class<T> type, String encoding, byte[] data, AjaxStatus status) {
        Object result = null;
        TransformCallback callback = null;
        if (transformCallback != null) {
            callback = transformCallback.get();
        }
        Log.d(TAG, "url=" + url);
        // Logs the URL and the raw body; for the log the bytes are decoded with the platform
        // default charset, not with the encoding argument.
        Log.i(TAG, "[prot " + type + "] return: " + new String(data));

        // Parsing is identical in both branches; a live callback additionally gets the result
        // before it is returned.
        if (null != callback) {
            result = super.transform(url, type, encoding, data, status);
            callback.transformCallBack(result);
        } else {
            result = super.transform(url, type, encoding, data, status);
        }
        // The unchecked cast hands back the parent's result as the requested type.
        return (T) result;
    }
}
