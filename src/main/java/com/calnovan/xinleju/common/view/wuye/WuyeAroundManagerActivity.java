/*
 * Shows the merchant categories fetched from the server as swipeable tabs, with a synthetic "全部"
 * tab first. The header's right button opens AroundShopIssueActivity, and a dropdown filters the
 * pages by listing state. onCreate runs initDisplay before initData, because the adapter and
 * indicator built in initDisplay receive the pages once the category request succeeds. The
 * dropdown does not talk to the fragments directly: it writes the static bFilterSale and posts an
 * AroundManagerFilterEvent on the default EventBus for other code to read.
 */
package com.calnovan.xinleju.common.view.wuye;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.util.AQUtility;
import com.google.gson.Gson;
import com.viewpagerindicator.TabPageIndicator;
import com.calnovan.framework.util.CommonUtil;
import com.calnovan.xinleju.GlobalConstants;
import com.calnovan.xinleju.R;
import com.calnovan.xinleju.business.account.entity.DomainInfo;
import com.calnovan.xinleju.business.around.merchant.MerchantRequest;
import com.calnovan.xinleju.business.around.merchant.entity.MerchantCategory;
import com.calnovan.xinleju.business.around.merchant.entity.MerchantCategoryListResponse;
import com.calnovan.xinleju.business.around.merchant.ui.AroundCatagoryFragment;
import com.calnovan.xinleju.business.around.merchant.ui.AroundShopIssueActivity;
import com.calnovan.xinleju.common.event.AroundManagerFilterEvent;
import com.calnovan.xinleju.common.utils.FontSizeUtils;
import com.calnovan.xinleju.common.utils.HeaderUtils;
import com.calnovan.xinleju.common.view.CommonFragmentPageAdapter;
import com.calnovan.xinleju.common.widget.LoadingDialog;
import com.calnovan.xinleju.common.widget.MenuItem;
import com.calnovan.xinleju.common.widget.PopupMenu;
import com.calnovan.xinleju.common.widget.PopupMenu.OnItemSelectedListener;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 周边管理界面
 */

public class WuyeAroundManagerActivity extends FragmentActivity {

    private static final String TAG = WuyeAroundManagerActivity.class.getSimpleName();

    /**
     * Static, so every instance shares it and it outlives this activity within the process. The
     * dropdown sets it to false for item id 0 and to true for any other id.
     */
    public static boolean bFilterSale = false;

    private AQuery aq;
    private TabPageIndicator mPageIndicator;
    private ViewPager mViewPager;
    private CommonFragmentPageAdapter mPagerAdapter;
    /**
     * Stays null until getCategory succeeds. It is then sent to AroundShopIssueActivity as an
     * extra, so it is still null if the header button is tapped before the load finishes.
     */
    private ArrayList<MerchantCategory> category_list;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Must come before setContentView, because Android rejects window feature requests once
        // content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wuye_around_manager);
        aq = new AQuery(this);
        initDisplay();
        initData();
    }

    private void initDisplay() {
        new HeaderUtils(aq, "周边管理").setLeftImage(R.drawable.header_back, new OnClickListener() {
            public void onClick(View arg0) {
                finish();
            }

        }).setRightImage(R.drawable.o2o_titlebar_right_btn, new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Publishing needs a chosen community, and GlobalConstants holds it. Without one
                // the user only gets a toast.
                DomainInfo domainInfo = GlobalConstants.getDomainInfo();
                if (domainInfo != null) {
                    Intent intent = new Intent(WuyeAroundManagerActivity.this, AroundShopIssueActivity.class);
                    // 第一页为“全部”，分类下标需减一
                    intent.putExtra("index", mViewPager.getCurrentItem() != 0 ? mViewPager.getCurrentItem() - 1 : 0);
                    // The "index" extra set above maps pager position p to p-1 and clamps page 0
                    // to 0, so pages 0 and 1 both give 0 and page 3 gives 2. This matches
                    // category_list, which has no "全部" entry.
                    intent.putExtra("category_list", category_list);
                    startActivity(intent);
                } else {
                    CommonUtil.toast(Toast.LENGTH_SHORT, "您还没有指定小区，不能发布商家信息");
                }
            }
        });

        aq.id(R.id.wuye_around_manager_select_layout).clicked(new OnClickListener() {
            @Override
            public void onClick(View view) {
                PopupMenu mPopupMenu = new PopupMenu(WuyeAroundManagerActivity.this);
                mPopupMenu.setOnItemSelectedListener(new OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(MenuItem item) {
                        // The same item id is posted in the event, so subscribers and readers of
                        // bFilterSale see the same choice.
                        bFilterSale = item.getItemId() == 0 ? false : true;
                        EventBus.getDefault().post(new AroundManagerFilterEvent(item.getItemId()));
                    }
                });
                mPopupMenu.addItems(new String[] { "未上架", "已上架" });

                // Width is the drawn width of one three-character label at size 28 plus a 10-unit
                // margin converted to px. Both labels have three characters.
                mPopupMenu.setWidth((int) (FontSizeUtils.getTextWidth("未上架", 28) + FontSizeUtils.getPx(10)));
                mPopupMenu.setTextSize(FontSizeUtils.getPx(28));
                mPopupMenu.showDropdown(view);
            }
        });

        mPagerAdapter = new CommonFragmentPageAdapter(getSupportFragmentManager());
        mPageIndicator = (TabPageIndicator) aq.id(R.id.common_indicator).getView();
        mViewPager = (ViewPager) aq.id(R.id.common_pager).getView();
        mViewPager.setAdapter(mPagerAdapter);
        mPageIndicator.setViewPager(mViewPager);
        // The listener only logs; it does not drive any loading or filtering.
        mPageIndicator.setOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
                Log.d(TAG, "onPageScrolled(" + i + ")");
            }

            @Override
            public void onPageScrollStateChanged(int i) {
                Log.d(TAG, "onPageScrollStateChanged(" + i + ")");
            }

            @Override
            public void onPageSelected(int i) {
                Log.d(TAG, "onPageSelected(" + i + ")");
            }
        });
    }

    private void initData() {
        LoadingDialog loadingDialog = (LoadingDialog) aq.id(R.id.loadingDialog).getView();
        loadingDialog.show();
        getCategory(loadingDialog);
    }

    /**
     * Success means a result with non-null data. Anything else turns the loading dialog into a
     * retry prompt whose click calls getCategory again with the same dialog, so retries continue
     * until data arrives.
     */
    private void getCategory(final LoadingDialog loadingDialog) {
        MerchantRequest.getMerchantCategoryList().callback(new AjaxCallback<MerchantCategoryListResponse>() {
            @Override
            public void callback(String url, MerchantCategoryListResponse result, AjaxStatus status) {
                if (AQUtility.isDebug()) {
                    Log.i(TAG, "getMerchantCategoryList return from " + status.getSource() + ".\n"
                            + new Gson().toJson(result));
                }
                if (result != null && result.data != null) {
                    // The category data is saved globally before the pages are built.
                    GlobalConstants.saveMerchantCategory(result.data);
                    loadingDialog.cancel();
                    category_list = new ArrayList<MerchantCategory>();
                    category_list.addAll(result.data.category_list);
                    // initPager appends pages without clearing the adapter. Success is reached at
                    // most once per activity, because a retry only follows a failure.
                    initPager(category_list);
                } else {
                    loadingDialog.fail(new LoadingDialog.ClickListener() {
                        @Override
                        public void onClick() {
                            getCategory(loadingDialog);
                        }
                    });
                }
            }
        }).execute(aq);
    }

    private void initPager(List<MerchantCategory> categoryList) {
        Log.i(TAG, "initPager");
        // Id 0 with the name "全部" always becomes page 0, which is why the header button subtracts
        // one from the pager position.
        MerchantCategory catagoryAll = new MerchantCategory(0L, "全部");
        mPagerAdapter.add(AroundCatagoryFragment.instantiate(catagoryAll, true), catagoryAll.category_name);
        for (MerchantCategory category : categoryList) {
            mPagerAdapter.add(AroundCatagoryFragment.instantiate(category, true), category.category_name);
        }

        // The adapter is refreshed before the indicator, so the tabs rebuild from the adapter's
        // new page titles.
        mPagerAdapter.notifyDataSetChanged();
        mPageIndicator.notifyDataSetChanged();
    }
}
