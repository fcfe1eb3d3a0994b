/*
 * Shows a "neighbour circle" screen with two tabbed pages, one for posts the user joined and one
 * for posts the user published. onCreate removes the window title, sets the layout and calls
 * initDisplay. initDisplay builds a header whose back image closes the screen, fills a fragment
 * adapter, and links the pager to the tab indicator. The page-change listener only logs.
 */
package com.calnovan.xinleju.business.account.mine.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.Window;

import com.androidquery.AQuery;
import com.viewpagerindicator.TabPageIndicator;
import com.calnovan.xinleju.R;
import com.calnovan.xinleju.common.utils.HeaderUtils;
import com.calnovan.xinleju.common.view.CommonFragmentPageAdapter;

import java.util.List;

public class MyNeighbourCircleActivity extends FragmentActivity {
    private static final String TAG = MyNeighbourCircleActivity.class.getSimpleName();
    private AQuery aq;
    private List<Fragment> pageFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Must run before super.onCreate and setContentView, because Android rejects window
        // features requested after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_campagin);
        aq = new AQuery(this);
        initDisplay(savedInstanceState);
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initDisplay(Bundle savedInstanceState) {
        new HeaderUtils(aq, R.string.neighbour_circle).setLeftImage(R.drawable.header_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyNeighbourCircleActivity.this.finish();
            }
        });
        final CommonFragmentPageAdapter pagerAdapter = new CommonFragmentPageAdapter(getSupportFragmentManager());
        // Tab order follows add order: index 0 is "我的参与" and index 1 is "我的发布", which are the
        // indices the listener logs.
        pagerAdapter.add(new MyNeighbourCircleInvolvedFragment(), "我的参与");
        pagerAdapter.add(new MyNeighbourCirclePublishFragment(), "我的发布");
        TabPageIndicator pageIndicator = (TabPageIndicator) aq.id(R.id.common_indicator).getView();
        ViewPager viewPager = (ViewPager) aq.id(R.id.common_pager).getView();
        viewPager.setAdapter(pagerAdapter);
        // The adapter is set first because the indicator builds its tabs from the pager's adapter
        // when it is attached.
        pageIndicator.setViewPager(viewPager);
        // Set on the indicator rather than the pager, because the indicator takes the pager's
        // page-change callbacks and forwards them to this listener.
        pageIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int i, float v, int i2) {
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
    }


}
