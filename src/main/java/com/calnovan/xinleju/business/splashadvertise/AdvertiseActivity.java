/*
 * Shows a downloaded splash advert and then moves on to the next screen. The launching intent
 * supplies the image file name and the display seconds, and initView loads the file from the
 * download directory. A failed load leaves at once. A finished load starts the handler's
 * one-second countdown on the skip button. Skip, failure and the end of the countdown all end in
 * goToActivity, which picks login, city attestation or the index screen from the global login
 * state.
 */
package com.calnovan.xinleju.business.splashadvertise;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.androidquery.AQuery;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.calnovan.framework.util.SharedPreferencesUtil;
import com.calnovan.xinleju.GlobalConstants;
import com.calnovan.xinleju.R;
import com.calnovan.xinleju.business.account.login.LoginActivity;
import com.calnovan.xinleju.business.attestationcity.AttestationSelectCityActivity;
import com.calnovan.xinleju.business.index.ui.IndexActivity;
import com.calnovan.xinleju.framework.util.DebugLog;

import java.io.File;

/**
 * 广告显示界面
 */
public class AdvertiseActivity extends Activity {

	private String name;

	private ImageView imageAdvertise;

	private Button btnSkip;

	private String dispalyTime;

	/**
	 * Seconds left in the countdown. It is static, so it keeps its last value when no usable time
	 * extra arrives.
	 */
	private static int count;

	private static final String TAG = AdvertiseActivity.class.getSimpleName();

	private AQuery aq;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash_advertise);
		aq = new AQuery(this);

		Intent intent = getIntent();
		dispalyTime = intent.getStringExtra("time");
		if (!TextUtils.isEmpty(dispalyTime)) {
			try {
				// The time may carry a fraction, and the cast drops it, so "3.7" gives 3 seconds.
				// Unparsable text is only logged.
				float time = Float.parseFloat(dispalyTime);
				count = (int) time;
			} catch (Exception e) {
				DebugLog.i(TAG, e.toString());
			}
		}

		name = intent.getStringExtra("name");
		initView();
	}

	private void initView() {
		imageAdvertise = aq.id(R.id.img_advertise).getImageView();
		btnSkip = aq.id(R.id.btn_skip).getButton();
		btnSkip.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				goToActivity();
			}
		});
		
		//下载的广告图片
		String imageOnDisk = Uri.fromFile(new File(GlobalConstants.DefaultDownloadDirectory, name)).toString();
		ImageLoader.getInstance().displayImage(imageOnDisk, imageAdvertise, new ImageLoadingListener() {

			@Override
			public void onLoadingStarted(String imageUri, View view) {
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				goToActivity();
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
				handler.sendEmptyMessage(0);
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
			}

		});
	}

	/**
	 * Each tick shows the seconds left, decrements the count and schedules the next tick one
	 * second later. With count 3 the label reads 3s, then 2s, then 1s, and the fourth tick, about
	 * three seconds after the first, calls goToActivity.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Skip may already have finished the activity while a tick is pending. This check
			// stops that tick from starting a second screen.
			if (!isFinishing()) {
				if (count > 0) {
					btnSkip.setText("跳过 " + count + "s");
					count--;
					handler.sendEmptyMessageDelayed(0, 1000);
				} else {
					goToActivity();
				}
			}
		}

	};

	private void goToActivity() {
		Intent intent;
		// A missing token, a guest-or-lower id type, or no user info or nickname all send the user
		// to login.
		if (TextUtils.isEmpty(GlobalConstants.token) || GlobalConstants.idType <= GlobalConstants.ID_GUEST
				|| GlobalConstants.getUserInfo() == null || TextUtils.isEmpty(GlobalConstants.getUserInfo().nickname)) {
			intent = new Intent(this, LoginActivity.class);
		} else if (GlobalConstants.idType == GlobalConstants.ID_REGISTER) {
			// A registered user with no community id saved under the token-specific key in the
			// common preferences must first pick a city.
			String attesCommunityId = SharedPreferencesUtil.getString("common",
					GlobalConstants.token + "community_id", null);
			if (TextUtils.isEmpty(attesCommunityId)) {
				intent = new Intent(this, AttestationSelectCityActivity.class);
			} else {
				intent = new Intent(this, IndexActivity.class);
			}
		} else {
			intent = new Intent(this, IndexActivity.class);
		}
		startActivity(intent);
		finish();
	}

}
