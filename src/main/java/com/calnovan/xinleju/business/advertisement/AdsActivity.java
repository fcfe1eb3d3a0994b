/*
 * Shows a full-screen ad cover for three seconds, then moves on to the guide on first launch or to
 * the index screen otherwise. A touch skips the wait and goes straight to the index, and a quick
 * double back press exits. Both of these cancel the pending delayed jump so that it cannot fire
 * afterwards.
 */
package com.calnovan.xinleju.business.advertisement;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.util.AQUtility;
import com.calnovan.framework.util.SharedPreferencesUtil;
import com.calnovan.xinleju.R;
import com.calnovan.xinleju.business.index.ui.GuideActivity;
import com.calnovan.xinleju.business.index.ui.IndexActivity;
import com.calnovan.xinleju.business.index.ui.InitActivity;
import com.calnovan.xinleju.business.index.ui.SplashActivity;

import java.io.File;

/**
 * 广告页面
 */
public class AdsActivity extends FragmentActivity {
    private static final String TAG = AdsActivity.class.getSimpleName();
    private static final String COVER_IMG_NAME = "ads.jpg";
    /**
     * Time of the last back press that showed the exit toast; because it starts at 0, the first
     * press always shows the toast.
     */
    private long backPressTime = 0;
    private AQuery aq;
    /**
     * Delayed navigation posted in initDisplay; kept in a field so the touch and back handlers can
     * remove it.
     */
    private Runnable jumpTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ads_layout);
        aq = new AQuery(this);
        initDisplay();
        initData();
    }

    private void initDisplay() {
        String url = SharedPreferencesUtil.getString("CoverUrl", "CoverUrl", null);
        File file = new File(SplashActivity.getCoverPath());
        // The cached cover is shown only when a cover URL is recorded and the file exists;
        // otherwise the layout's own image stays.
        if (!TextUtils.isEmpty(url) && file != null && file.exists()) {
            aq.id(R.id.ads_image).image(file, 0);
        }

        getActionBar().hide();
        jumpTask = new Runnable() {

            @Override
            public void run() {
                Intent intent = null;
                // isFristEnter defaults to true, so a device with no stored value goes to the
                // guide.
                if (SharedPreferencesUtil.getBoolean("isFristEnter", "isFristEnter", true)) {
                    intent = new Intent(AdsActivity.this, GuideActivity.class);
                } else {
                    intent = new Intent(AdsActivity.this, IndexActivity.class);
                }
                startActivity(intent);
            }
        };
        AQUtility.postDelayed(jumpTask, 3000);
    }

    private void initData() {

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // Each finger lift cancels the timer and opens the index directly, skipping the guide
            // check.
            AQUtility.removePost(jumpTask);
            Intent intent = new Intent(this, IndexActivity.class);
            startActivity(intent);
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void onBackPressed() {
        // Two presses within 2000 ms exit: a press at 1000 ms shows the toast, a press at 2500 ms
        // (1500 later) then exits, whereas one at 3500 ms would show the toast again.
        if (System.currentTimeMillis() - backPressTime > 2000) {
            Toast.makeText(this, "再按一次退出!", Toast.LENGTH_SHORT).show();
            backPressTime = System.currentTimeMillis();
        } else {
            AQUtility.removePost(jumpTask);
            InitActivity.exit(this);
        }
    }
}
