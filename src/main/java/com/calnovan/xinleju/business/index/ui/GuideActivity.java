/*
 * Shows the first-run guide as a horizontal paged gallery of the four GuideImageAdapter images
 * with a page indicator. The user leaves either by starting a touch scroll once the last page has
 * been shown, or by tapping the fourth image. Either way the isFristEnter preference is set to
 * false and gotoNextActivity runs. That method opens IndexActivity for a registered user, or
 * LoginActivity otherwise, unless the intent asked for bShowGuide, in which case it only finishes.
 * On creation the isSplash preference is set to true, and pressing back twice within two seconds
 * exits through InitActivity.exit.
 */
package com.calnovan.xinleju.business.index.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.calnovan.framework.util.SharedPreferencesUtil;
import com.calnovan.framework.widget.HorizonListView;
import com.calnovan.framework.widget.ImageIndicator;
import com.calnovan.xinleju.GlobalConstants;
import com.calnovan.xinleju.R;
import com.calnovan.xinleju.business.account.login.LoginActivity;
import com.calnovan.xinleju.framework.util.DebugLog;

public final class GuideActivity extends FragmentActivity {
    private static final String TAG = GuideActivity.class.getSimpleName();

    private AQuery aq;
    private HorizonListView imageListView;
    private GuideImageAdapter appListAdapter;
    /**
     * Computed once in initDisplay from the global token and id type, so later login changes
     * during this screen are not seen.
     */
    private boolean bRegisterUser = false;
    private boolean bShowGuide = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.guide_layout);
        aq = new AQuery(this);
        initDisplay();
        initData();
    }

    private void initDisplay() {
        // Both checks are needed: a non-empty token and an id type above ID_GUEST; a guest with a
        // token still counts as unregistered.
        if (!TextUtils.isEmpty(GlobalConstants.token) && GlobalConstants.idType > GlobalConstants.ID_GUEST) {
            bRegisterUser = true;
        }
        // Defaults to false, so a launch without this extra goes on to the index or login screen
        // after the guide.
        bShowGuide = getIntent().getBooleanExtra("bShowGuide", false);

        imageListView = (HorizonListView) aq.id(R.id.image_gallery).getView();
        appListAdapter = new GuideImageAdapter();
        imageListView.setAdapter(appListAdapter);
        imageListView.setPageIndicator((ImageIndicator) aq.id(R.id.image_bottom_pager).getView());
        // A touch scroll that starts on the last page leaves the guide
        imageListView.setOnScrollListener(new HorizonListView.OnScrollListener() {
            // Two-step state: disLastPage becomes true once the last page has appeared, and only
            // then does starting a touch scroll arm lastPageTouchFlag.
            Boolean lastPageTouchFlag = false;
            Boolean disLastPage = false;

            @Override
            public void onScrollStateChanged(HorizonListView view, ScrollState scrollState) {
                // Compares the enum constant by its name string rather than by value, so renaming
                // the constant would silently stop this from matching.
                if (scrollState.name().equals("SCROLL_STATE_TOUCH_SCROLL") && disLastPage == true) {
                    lastPageTouchFlag = true;
                }
            }

            @Override
            public void onScroll(HorizonListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // With the four guide images totalItemCount is 4, so this fires when
                // firstVisibleItem is 3 and a touch scroll was armed; the first arrival on page 3
                // only sets disLastPage.
                if (firstVisibleItem == totalItemCount - 1 && lastPageTouchFlag) {
                    // Cleared before leaving so that further onScroll calls during the same
                    // gesture do not start the next activity again.
                    lastPageTouchFlag = false;
                    SharedPreferencesUtil.setBoolean("isFristEnter", "isFristEnter", false);
                    gotoNextActivity();
                } else if (firstVisibleItem == totalItemCount - 1) {
                    disLastPage = true;
                }
            }
        });
        imageListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 3 is the fourth and last guide image, so a tap on any earlier page does
                // nothing.
                if (position == 3) {
                    SharedPreferencesUtil.setBoolean("isFristEnter", "isFristEnter", false);
                    // Empties the adapter before leaving so the gallery shows nothing while the
                    // activity closes.
                    appListAdapter.clear();
                    appListAdapter.notifyDataSetChanged();
                    gotoNextActivity();
                }
            }
        });
    }

    /**
     * When bShowGuide is true no new screen is started and this activity just finishes, returning
     * to whatever launched it.
     */
    private void gotoNextActivity() {
        if (!bShowGuide) {
            if (bRegisterUser) {
                startActivity(new Intent(GuideActivity.this, IndexActivity.class));
            } else {
                startActivity(new Intent(GuideActivity.this, LoginActivity.class));
            }
        }
        GuideActivity.this.finish();
    }

    private void initData() {
        DebugLog.i(TAG, "isSplashisSplash");
        // Records that the splash/guide flow has been shown, each time this screen is created.
        SharedPreferencesUtil.setBoolean("isSplash", "isSplash", true);
    }

    /**
     * Starts at 0, so the first back press always falls into the toast branch because the time
     * difference is far above 2000.
     */
    private long backPressTime = 0;

    @Override
    public void onBackPressed() {
        long curTime = System.currentTimeMillis();
        // A press at time t shows the toast; a second press at t+1500 exits, while one at t+2500
        // shows the toast again and restarts the window.
        if (curTime - backPressTime > 2000) {
            Toast.makeText(this, "再点击一次退出程序！", Toast.LENGTH_SHORT).show();
            backPressTime = curTime;
        } else {
            InitActivity.exit(this);
        }
    }
}
