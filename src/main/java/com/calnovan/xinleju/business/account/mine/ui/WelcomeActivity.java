/*
 * Guide screen that shows images in a horizontal pager with a page indicator, plus a back button
 * that closes it. A scroll listener keeps two flags to detect that the user has reached the last
 * image and then dragged again while there. Only then does it write false to the isFristEnter
 * preference.
 */
package com.calnovan.xinleju.business.account.mine.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.androidquery.AQuery;
import com.calnovan.framework.util.SharedPreferencesUtil;
import com.calnovan.framework.widget.HorizonListView;
import com.calnovan.framework.widget.ImageIndicator;
import com.calnovan.xinleju.R;
import com.calnovan.xinleju.business.index.ui.GuideImageAdapter;
import com.calnovan.xinleju.common.utils.HeaderUtils;

/**
 * 欢迎页
 * 
 */
public class WelcomeActivity extends Activity {
    private static final String TAG = WelcomeActivity.class.getSimpleName();
    private HorizonListView imageListView;
    private GuideImageAdapter appListAdapter;
    private AQuery aq;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.welcome);
        aq = new AQuery(this);
        initDisplay();
    }

    private void initDisplay() {
        new HeaderUtils(aq, "欢迎页").setLeftImage(R.drawable.back,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
        imageListView = (HorizonListView) aq.id(R.id.image_gallery).getView();
        appListAdapter = new GuideImageAdapter();
        imageListView.setAdapter(appListAdapter);
        imageListView.setPageIndicator((ImageIndicator) aq.id(
                R.id.image_bottom_pager).getView());

        // 最后一页的屏幕滑动监听
        imageListView
                .setOnScrollListener(new HorizonListView.OnScrollListener() {
                    // Set by onScrollStateChanged when a touch drag starts, but only after
                    // disLastPage is already true.
                    Boolean lastPageTouchFlag = false;
                    // Set once the last image becomes the first visible item.
                    Boolean disLastPage = false;

                    @Override
                    public void onScrollStateChanged(HorizonListView view,
                            HorizonListView.OnScrollListener.ScrollState scrollState) {
                        // Compares the scroll state by its enum name string. Any other state
                        // leaves the flag as it is.
                        if (scrollState.name().equals("SCROLL_STATE_TOUCH_SCROLL")
                                && disLastPage) {
                            lastPageTouchFlag = true;
                        }
                    }

                    @Override
                    public void onScroll(HorizonListView view,
                            int firstVisibleItem, int visibleItemCount,
                            int totalItemCount) {
                        // With three images totalItemCount is 3, so index 2 is the last page. The
                        // first arrival there sets only disLastPage. The preference is written on
                        // a later scroll event there, after a drag has set lastPageTouchFlag, and
                        // again on each such event after that.
                        if (firstVisibleItem == (totalItemCount - 1)
                                && lastPageTouchFlag) {
                                SharedPreferencesUtil.setBoolean("isFristEnter","isFristEnter",false);
                        } else if (firstVisibleItem == (totalItemCount - 1)) {
                            disLastPage = true;
                        }
                    }
                });
        imageListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
            }
        });

    }

}
