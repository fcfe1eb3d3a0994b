/*
 * Loads activity categories from the neighbour API into GlobalConstants.active_category_list, then
 * turns that list into name-to-uuid maps for the two top-level categories, 约活动 and 分享.
 * fetchAllActivesCategory must finish before either create method runs, since both read the shared
 * list.
 */
package com.calnovan.xinleju.common.utils;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.calnovan.framework.protocol.BaseProtocol;
import com.calnovan.xinleju.GlobalConstants;
import com.calnovan.xinleju.business.neighbor.XyreNeighbourApi;
import com.calnovan.xinleju.business.neighbor.entity.ActiveCategory;
import com.calnovan.xinleju.business.neighbor.entity.ActivityCategoryListResponse;

import java.util.List;

public class ActiveUtils
{
    /**
     * These names match the parent category names that createActiveCategoryKV and
     * createSharedCategoryKV filter on.
     */
    public static final String[] mainCategoryName = {"约活动", "分享" };
    public static final String[] mainCategoryFilterKeyWords = { "分享" };
    public static List<ActiveCategory> utilActive_category_list;

    public static void getActiveCategoryList() {

    }

    public void fetchAllActivesCategory(AQuery aq) {
        BaseProtocol<ActivityCategoryListResponse> protocolCategory = XyreNeighbourApi.getAllCampaignCategories();
        AjaxCallback<ActivityCategoryListResponse> callCategory = new AjaxCallback<ActivityCategoryListResponse>() {
            @Override
            public void callback(String url, ActivityCategoryListResponse result,
                    AjaxStatus status) {
                if (result != null) {
                    GlobalConstants.active_category_list = result.data.category_list;
                    // backResult and backFail are empty here; a subclass overrides them to react
                    // once the shared list is updated, or once the request returns no result.
                    backResult();
                } else {
                    backFail();
                }
            }
        };
        protocolCategory.callback(callCategory);
        protocolCategory.execute(aq, -1L);
    }

    public static void createActiveCategoryKV() {
        // Throws NullPointerException if active_category_list has not been filled. Entries without
        // a parent are skipped, and each child of 约活动 is stored as its category_name mapped to its
        // uuid as a string.
        for (int i = 0; i < GlobalConstants.active_category_list.size(); i++) {
            if (GlobalConstants.active_category_list.get(i).parent_category != null) {
                if(GlobalConstants.active_category_list.get(i).parent_category.category_name.equals("约活动")) {
                    GlobalConstants.actCategoryMap.put(
                            GlobalConstants.active_category_list.get(i).category_name,
                            GlobalConstants.active_category_list.get(i).uuid + "");
                }
            }
        }
    }

    public static void createSharedCategoryKV() {
        // Same walk as createActiveCategoryKV, but collects the children of 分享 into
        // sharedCategoryMap.
        for (int i = 0; i < GlobalConstants.active_category_list.size(); i++) {
            if (GlobalConstants.active_category_list.get(i).parent_category != null) {
                if (GlobalConstants.active_category_list
                        .get(i).parent_category.category_name.equals("分享")) {
                    GlobalConstants.sharedCategoryMap.put(
                            GlobalConstants.active_category_list.get(i).category_name,
                            GlobalConstants.active_category_list.get(i).uuid + "");
                }
            }
        }
    }

    public void backResult() {
    }

    public void backFail() {
    }
}
