/*
 * Keeps process-wide app state in static fields: the login token, the user's identity type, the
 * latest user-info and home-module responses, company info and three category lists. It also names
 * the SharedPreferences files and keys. saveMyInfo and the three save*Category methods set the
 * in-memory value and also write it to SharedPreferences as Gson JSON. initCategoryFromSharePref
 * reads the category JSON back. initUserAuthType derives idType, idTypeName and the community list
 * from a user-info response. The domain and user getters read userInfoResponse, so they return
 * null or -1 until a response has been stored.
 */
package com.calnovan.xinleju;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.calnovan.framework.util.SharedPreferencesUtil;
import com.calnovan.xinleju.business.account.entity.CompanyInfo;
import com.calnovan.xinleju.business.account.entity.DomainInfo;
import com.calnovan.xinleju.business.account.entity.UserInfo;
import com.calnovan.xinleju.business.account.entity.UserInfoResponse;
import com.calnovan.xinleju.business.around.merchant.entity.MerchantCategory;
import com.calnovan.xinleju.business.around.merchant.entity.MerchantCategoryList;
import com.calnovan.xinleju.business.index.entity.IndexModulesResponse;
import com.calnovan.xinleju.business.neighbor.entity.ActiveCategory;
import com.calnovan.xinleju.business.neighbor.entity.ActiveCategoryList;
import com.calnovan.xinleju.business.shop.entity.ShoppingCategory;
import com.calnovan.xinleju.business.shop.entity.ShoppingCategoryList;
import com.calnovan.xinleju.framework.util.DebugLog;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * 类名: GlobalConstants<br/>
 * 描述: 全局配置.包括 Sharedpreference Key 以及多数常量字段<br/>
 *
 */
public final class GlobalConstants {
    public static final String ProjectName = "xyre";

    public static final int DesignScreenWidth = 750;

    public static int IM_Init = -1;

    public static final String IM_appid = "Dlocal";
    public static final String IM_secret = "YOUR_IM_SECRET";

    public static String DefaultDownloadDirectory;

    /** 登陆注册 */
    public static final String SHARED_PREF_FILE_COMMON = "common";
    public static final String SHARED_PREF_FIRST_ENTER = "isFristEnter";
    public static final String SHARED_PREF_TOKEN = "token";
    public static final String SHARED_PREF_ISSPLASH = "isSplash";

    /**
     * When these are non-null they must hold decimal integers, because getCurrentCityId and
     * getCurrentCommunityId parse them with Integer.valueOf.
     */
    public static String SHARED_PREF_FILE_ATTES_CITY_ID;
    public static String SHARED_PREF_FILE_ATTES_COMMUNITY_ID;
    public static String SHARED_PREF_FILE_ATTES_COMMUNITY_NAME;

    public static final String SHARED_PREF_UPDATE = "update";

    public static final String SHARED_PREF_UPDATE_IGNORE = "IgnoreVersion";

    public static final String SHARED_PREF_USERINFO = "userinfo";

    public static final String SHARED_PREF_MERCHANT_CATAGORY = "merchant_catagory";

    public static final String SHARED_PREF_SHOPPING_CATAGORY = "shopping_catagory";

    public static final String SHARED_PREF_ACTIVE_CATAGORY = "active_catagory";

    public static final String SHARED_PREF_FILE_IM_CONTACTS = "im_contacts";

    public static final String SHARED_PREF_COVERURL = "CoverUrl";
    public static final String SHARED_PREF_HOMEURL = "homeurl";

    /** 身份类型 **/
    public static final String[] IdNames = new String[] { "游客", "用户", "房主", "家人", "租户", "物业", "商家", "管理员", "客服" };
    public static final int ID_GUEST = 0;
    public static final int ID_REGISTER = 1;
    public static final int ID_AUTH_OWNER = 2;
    public static final int ID_AUTH_FAMILY = 3;
    public static final int ID_AUTH_LESSEE = 4;
    public static final int ID_WUYE = 5;
    public static final int ID_SHANGJIA = 6;
    public static final int ID_ADMIN = 7;
    public static final int ID_KEFU = 8;
    public static String token;
    /**
     * Starts as ID_GUEST. initUserAuthType only ever stores values from 0 to 8 here.
     */
    public static int idType = ID_GUEST;
    public static String idTypeName;
    /**
     * Community ids that isAuthCommunity treats as authorised. The array starts with the values 1
     * to 4, and initUserAuthType replaces it with the community_id of every user_domain entry.
     */
    private static int[] authCommunities = { ID_REGISTER, ID_AUTH_OWNER, ID_AUTH_FAMILY,
            ID_AUTH_LESSEE };

    public static IndexModulesResponse indexModulesResponse;

    public static CompanyInfo companyInfo;

    /**
     * Scans the modules in indexModulesResponse and returns the url of the first one whose
     * module_name equals name, ignoring case; for example, "Shop" matches "shop". An empty name,
     * no stored response, no data, an empty module list or no match all return an empty string.
     */
    public static String getHomeUrl(String name) {
        if (TextUtils.isEmpty(name) || indexModulesResponse == null) {
            return "";
        }
        else {
            IndexModulesResponse.DataEntity dataEntity = indexModulesResponse.getData();
            if (dataEntity != null) {
                List<IndexModulesResponse.DataEntity.IndexModule> indexModuleList = dataEntity.getIndexModules();
                if (indexModuleList != null && !indexModuleList.isEmpty()) {
                    for (IndexModulesResponse.DataEntity.IndexModule indexModule : indexModuleList) {
                        if (name.equalsIgnoreCase(indexModule.getModule_name())) {
                            return indexModule.getUrl();
                        }
                    }
                }
            }
            return "";
        }
    }

    /**
     * Returns -1 unless both the stored city id string and a current domain exist. For example,
     * with the string "310" and a domain present, it returns 310. The domain is only checked for
     * presence; nothing is read from it.
     */
    public static int getCurrentCityId() {
        DebugLog.d(TAG, "getCurrentCityId()");
        int ret = -1;
        DomainInfo info = getDomainInfo();
        if (SHARED_PREF_FILE_ATTES_CITY_ID != null && info != null) {
            ret = Integer.valueOf(SHARED_PREF_FILE_ATTES_CITY_ID);
        }
        return ret;
    }

    /**
     * Follows the same rule as getCurrentCityId but uses the community id string. It returns -1
     * when either that string or the current domain is missing.
     */
    public static int getCurrentCommunityId() {
        DebugLog.d(TAG, "getCurrentCommunityId()");
        int ret = -1;
        DomainInfo info = getDomainInfo();
        if (SHARED_PREF_FILE_ATTES_COMMUNITY_ID != null && info != null) {
            ret = Integer.valueOf(SHARED_PREF_FILE_ATTES_COMMUNITY_ID);
        }
        return ret;
    }

    public static UserInfoResponse userInfoResponse;

    public static UserInfo getUserInfo() {
        return userInfoResponse != null ? userInfoResponse.user_info : null;
    }

    /**
     * Returns null both when there is no response and when the response has no user_info.
     */
    public static String getUserUUID() {
        return (userInfoResponse != null && userInfoResponse.user_info != null) ? userInfoResponse.user_info.uuid : null;
    }

    /**
     * Searches authCommunities in order and returns true only when community_id equals one of its
     * entries.
     */
    public static boolean isAuthCommunity(long community_id) {
        for (int i = 0; i < authCommunities.length; i++) {
            if (community_id == authCommunities[i]) {
                return true;
            }
        }
        return false;
    }

    public static DomainInfo getDomainInfo() {
        return userInfoResponse != null ? userInfoResponse.current_domain : null;
    }

    public static String getDomainAddress() {
        // companyInfo's address takes precedence when companyInfo is set. Otherwise the current
        // domain's address is used, and the result is null when neither exists.
        return companyInfo != null ? companyInfo.getAddress() : (userInfoResponse != null && userInfoResponse.current_domain != null) ? userInfoResponse.current_domain.address() : null;
    }

    /**
     * info must not be null, because current_domain is read from it straight away. The method
     * returns true only when it found and stored an identity type.
     */
    public static boolean initUserAuthType(UserInfoResponse info) {
        boolean ret = false;
        DomainInfo domainInfo = info.current_domain;
        // A non-empty token together with user_info sets idType to ID_REGISTER first. So if
        // group_id then fails to parse, idType ends up as 1 even though the method returns false.
        if (!TextUtils.isEmpty(GlobalConstants.token) && info.user_info != null) {
            GlobalConstants.idType = GlobalConstants.ID_REGISTER;
        }
        // Falls back to the first user_domain entry when the current domain is missing or has no
        // group_id. For example, with current_domain null and user_domain[0].group_id "2", the
        // method sets idType to 2 and idTypeName to IdNames[2].
        if (domainInfo == null || domainInfo.group_id == null) {
            if (info.user_domain != null && info.user_domain.length > 0) {
                domainInfo = info.user_domain[0];
            }
            else {
                domainInfo = null;
            }
        }
        if (domainInfo != null) {
            int type = -1;
            try {
                type = Integer.parseInt(domainInfo.group_id);
            }
            catch (Exception e) {
                DebugLog.e(TAG, "initUserAuthType()", e);
            }
            // Only types 0 to 8 are accepted. If group_id does not parse (type stays -1) or is 9
            // or more, idType keeps its earlier value and false is returned.
            if (type >= 0 && type <= ID_KEFU) {
                ret = true;
                GlobalConstants.idType = type;
                // The array is rebuilt only when user_domain has entries; otherwise the previous
                // array, which may still be the default 1 to 4, is kept.
                if (info.user_domain != null && info.user_domain.length > 0) {
                    authCommunities = new int[info.user_domain.length];
                    for (int i = 0; i < info.user_domain.length; i++) {
                        DomainInfo domain = info.user_domain[i];
                        authCommunities[i] = domain.community_id;
                    }
                }
                // type is already limited to 0..8 here, so this index is always within IdNames.
                GlobalConstants.idTypeName = GlobalConstants.IdNames[type];
            }
        }
        return ret;
    }

    public static List<ActiveCategory> active_category_list;
    public static List<MerchantCategory> merchant_category_list;
    public static List<ShoppingCategory> shopping_category_list;

    /**
     * Replaces the in-memory response and also stores it as JSON under key userinfo in file
     * common, so the two copies match after the call.
     */
    public static void saveMyInfo(UserInfoResponse info) {
        userInfoResponse = info;
        Gson gson = new Gson();
        String json = gson.toJson(info);
        SharedPreferencesUtil.setString(SHARED_PREF_FILE_COMMON, SHARED_PREF_USERINFO, json);
    }

    /**
     * Does nothing when data or its list is null, so the previous list and stored JSON stay as
     * they were. The whole wrapper is saved in a preferences file whose name is the same as its
     * key, and initCategoryFromSharePref reads it back using that same pair.
     */
    public static void saveMerchantCategory(MerchantCategoryList data) {
        if (data != null && data.category_list != null) {
            merchant_category_list = data.category_list;
            Gson gson = new Gson();
            String json = gson.toJson(data);
            SharedPreferencesUtil.setString(SHARED_PREF_MERCHANT_CATAGORY, SHARED_PREF_MERCHANT_CATAGORY, json);
        }
    }

    /**
     * Works the same way as saveMerchantCategory, but for the shopping categories.
     */
    public static void saveShoppingCategory(ShoppingCategoryList data) {
        if (data != null && data.category_list != null) {
            shopping_category_list = data.category_list;
            Gson gson = new Gson();
            String json = gson.toJson(data);
            SharedPreferencesUtil.setString(SHARED_PREF_SHOPPING_CATAGORY, SHARED_PREF_SHOPPING_CATAGORY, json);
        }
    }

    public static void saveActiveCategory(ActiveCategoryList data) {
        if (data != null && data.category_list != null) {
            active_category_list = data.category_list;
            Gson gson = new Gson();
            String json = gson.toJson(data);
            SharedPreferencesUtil.setString(SHARED_PREF_ACTIVE_CATAGORY, SHARED_PREF_ACTIVE_CATAGORY, json);
        }
    }

    /**
     * Restores the three category lists from the JSON written by the save*Category methods. The
     * default "" stands for a missing key; in that case the list keeps its current value, which is
     * null if nothing has set it yet.
     */
    public static void initCategoryFromSharePref() {
        String json = SharedPreferencesUtil.getString(SHARED_PREF_MERCHANT_CATAGORY, SHARED_PREF_MERCHANT_CATAGORY, "");
        if (!TextUtils.isEmpty(json)) {
            Gson gson = new Gson();
            MerchantCategoryList data = gson.fromJson(json, MerchantCategoryList.class);
            merchant_category_list = data.category_list;
        }
        json = SharedPreferencesUtil.getString(SHARED_PREF_SHOPPING_CATAGORY, SHARED_PREF_SHOPPING_CATAGORY, "");
        if (!TextUtils.isEmpty(json)) {
            Gson gson = new Gson();
            ShoppingCategoryList data = gson.fromJson(json, ShoppingCategoryList.class);
            shopping_category_list = data.category_list;
        }
        json = SharedPreferencesUtil.getString(SHARED_PREF_ACTIVE_CATAGORY, SHARED_PREF_ACTIVE_CATAGORY, "");
        if (!TextUtils.isEmpty(json)) {
            Gson gson = new Gson();
            ActiveCategoryList data = gson.fromJson(json, ActiveCategoryList.class);
            active_category_list = data.category_list;
        }
    }

    /**
     * Returns the first active category whose category_name equals name, ignoring case. It returns
     * null for a null name, a missing list or no match.
     */
    public static ActiveCategory getActiveCategory(String name) {
        if (name != null && active_category_list != null) {
            for (ActiveCategory info : active_category_list) {
                if (info.category_name.equalsIgnoreCase(name)) {
                    return info;
                }
            }
        }
        return null;
    }

    /**
     * A uuid of 0 or less returns null straight away, without searching.
     */
    public static ActiveCategory getActiveCategory(long uuid) {
        if (uuid > 0 && active_category_list != null) {
            for (ActiveCategory info : active_category_list) {
                if (info.uuid == uuid) {
                    return info;
                }
            }
        }
        return null;
    }

    public static ShoppingCategory getShoppingCategory(String name) {
        if (name != null && shopping_category_list != null) {
            for (ShoppingCategory info : shopping_category_list) {
                if (info.category_name.equalsIgnoreCase(name)) {
                    return info;
                }
            }
        }
        return null;
    }

    public static MerchantCategory getMerchantCategory(String name) {
        if (name != null && merchant_category_list != null) {
            for (MerchantCategory info : merchant_category_list) {
                if (info.category_name.equalsIgnoreCase(name)) {
                    return info;
                }
            }
        }
        return null;
    }

    public static HashMap<String, String> actCategoryMap = new HashMap<String, String>();
    public static HashMap<String, String> sharedCategoryMap = new HashMap<String, String>();

    /**
     * Tag for the DebugLog calls in getCurrentCityId, getCurrentCommunityId and initUserAuthType.
     */
    private static final String TAG = GlobalConstants.class.getSimpleName();
}
