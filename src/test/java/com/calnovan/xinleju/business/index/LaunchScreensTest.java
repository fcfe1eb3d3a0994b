/*
 * Covers the screens between InitActivity and the main screen: the first-run guide, the launch ad
 * fed by /index/flash, the cover ad drawn from a stored cover file, and the double back press on
 * the splash. setUp reads the test PNG once and deletes any stored advertise.jpg. Each test
 * therefore decides whether the ad image is already on disk, either by writing it or by serving it
 * for download.
 */
package com.calnovan.xinleju.business.index;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.AdapterView;
import android.widget.Button;

import com.calnovan.framework.util.SharedPreferencesUtil;
import com.calnovan.xinleju.GlobalConstants;
import com.calnovan.xinleju.R;
import com.calnovan.xinleju.business.account.login.LoginActivity;
import com.calnovan.xinleju.business.advertisement.AdsActivity;
import com.calnovan.xinleju.business.index.ui.GuideActivity;
import com.calnovan.xinleju.business.index.ui.IndexActivity;
import com.calnovan.xinleju.business.index.ui.InitActivity;
import com.calnovan.xinleju.business.index.ui.SplashActivity;
import com.calnovan.xinleju.business.splashadvertise.AdvertiseActivity;
import com.calnovan.xinleju.testsupport.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** Guide, launch ad, cover ad, exit: the screens between the launcher and the main screen. */
@RunWith(RobolectricTestRunner.class)
public class LaunchScreensTest {

	private Host host;
	/**
	 * Written as the stored ad or cover image, or served as the downloadable ad file.
	 */
	private byte[] png;

	@Before
	public void setUp() throws Exception {
		host = new Host("src/test/resources/start/routes.json");
		png = Files.readAllBytes(new File("src/test/resources/home/ad.png").toPath());
		// With the file gone, a missing ad image is the starting state.
		new File(GlobalConstants.DefaultDownloadDirectory, "advertise.jpg").delete();
	}

	@After
	public void tearDown() {
		host.stop();
	}

	/**
	 * One flash entry with the given image name, a show time of "3" and an end date far ahead.
	 */
	private void flash(String image) {
		host.backend.route("GET", "/index/flash").reply(200, "{\"code\":1,\"msg\":\"\",\"data\":{\"flash_list\":[{\"id\":1,"
				+ "\"flash_image\":\"" + image + "\",\"show_time\":\"3\",\"end_date\":\"2099-12-31\",\"end_time\":\"23:59:59\"}]}}");
	}

	@Test
	public void guideLastPageTapLeavesForLoginAndIsNotShownAgain() throws Exception {
		host.launch(InitActivity.class);
		GuideActivity guide = host.runUntil(GuideActivity.class);
		AdapterView<?> pages = (AdapterView<?>) guide.findViewById(R.id.image_gallery);
		// Position 3 is the guide's last page, per the test name.
		pages.performItemClick(null, 3, 3);
		assertTrue(guide.isFinishing());
		assertNotNull(host.runUntil(LoginActivity.class));
		// After the guide the first-enter flag is stored false, so the guide is not shown again.
		assertFalse(SharedPreferencesUtil.getBoolean("isFristEnter", "isFristEnter", true));
	}

	@Test
	public void launchAdShowsTheStoredImageWithSkipCountdown() throws Exception {
		host.storeLogin("t1", Login.user(GlobalConstants.ID_AUTH_OWNER), "1", "幸福小区");
		flash("ad1");
		File stored = new File(GlobalConstants.DefaultDownloadDirectory, "advertise.jpg");
		stored.getParentFile().mkdirs();
		// With the image already on disk the splash opens the ad screen with it.
		Files.write(stored.toPath(), png);
		host.launch(InitActivity.class);
		AdvertiseActivity ad = host.runUntil(AdvertiseActivity.class);
		// The flash entry's show_time arrives as the "time" extra.
		assertEquals("3", ad.getIntent().getStringExtra("time"));
		host.run(500);
		Button skip = (Button) ad.findViewById(R.id.btn_skip);
		// After 500 ms the countdown still reads between 1 and 3 seconds.
		assertTrue(skip.getText().toString(), skip.getText().toString().matches("跳过 [123]s"));
		skip.performClick();
		assertNotNull(host.runUntil(IndexActivity.class));
	}

	@Test
	public void splashDownloadsAMissingAdImageAndGoesStraightOn() throws Exception {
		host.storeLogin("t1", Login.user(GlobalConstants.ID_AUTH_OWNER), "1", "幸福小区");
		// Serves the image under the name ad2, which the splash downloads to advertise.jpg.
		host.backend.putFile("ad2", "ad.png", "image/png", png);
		flash("ad2");
		host.launch(InitActivity.class);
		assertNotNull(host.runUntil(IndexActivity.class));
		assertNotNull(host.backend.lastRequest("/img//ad2"));
		assertTrue(new File(GlobalConstants.DefaultDownloadDirectory, "advertise.jpg").exists());
	}

	@Test
	public void storedCoverShowsBeforeTheMainScreen() throws Exception {
		host.storeLogin("t1", Login.user(GlobalConstants.ID_AUTH_OWNER), "1", "幸福小区");
		// The cover url and file are reset in finally, even when an assertion fails.
		SharedPreferencesUtil.setString("CoverUrl", "CoverUrl", "http://cover");
		File cover = new File(SplashActivity.getCoverPath());
		cover.getParentFile().mkdirs();
		Files.write(cover.toPath(), png);
		try {
			host.launch(InitActivity.class);
			AdsActivity ads = host.runUntil(AdsActivity.class);
			assertNotNull(host.runUntil(IndexActivity.class));
			// The cover screen is still not destroyed once the main screen is up.
			assertFalse(ads.isDestroyed());
		} finally {
			cover.delete();
			SharedPreferencesUtil.setString("CoverUrl", "CoverUrl", "");
		}
	}

	@Test
	public void secondBackWithinTwoSecondsExits() throws Exception {
		SplashActivity splash = host.launch(SplashActivity.class);
		// The first back press only toasts and starts nothing.
		splash.onBackPressed();
		assertEquals("再次点击退出!", ShadowToast.getTextOfLatestToast());
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() == null);
		splash.onBackPressed();
		Intent exit = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(InitActivity.class.getName(), exit.getComponent().getClassName());
		// The second press starts InitActivity with CLEAR_TOP, the exit path StartTest follows to
		// the end.
		assertTrue((exit.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
	}
}
