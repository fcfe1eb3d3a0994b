/*
 * Runs the app from InitActivity against the start routes, waiting with host.runUntil for each
 * screen in turn. Without a stored login the splash leads to the guide. With one it reaches
 * IndexActivity and loads the home data for community 1. Two back presses on the main screen bring
 * back the InitActivity below it, which then finishes.
 */
package com.calnovan.xinleju.business.index;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.KeyEvent;

import com.androidquery.util.AQUtility;

import com.calnovan.xinleju.GlobalConstants;
import com.calnovan.xinleju.business.index.ui.GuideActivity;
import com.calnovan.xinleju.business.index.ui.IndexActivity;
import com.calnovan.xinleju.business.index.ui.InitActivity;
import com.calnovan.xinleju.business.index.ui.SplashActivity;
import com.calnovan.xinleju.testsupport.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The start from the launcher (InitActivity) against the stand-ins, and the exit through it. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	private Host host;

	@Before
	public void setUp() throws Exception {
		host = new Host("src/test/resources/start/routes.json");
	}

	@After
	public void tearDown() {
		host.stop();
	}

	@Test
	public void freshInstallShowsTheGuide() throws Exception {
		host.launch(InitActivity.class);
		// Nothing is stored in a fresh host, so the splash goes on to the guide.
		host.runUntil(SplashActivity.class);
		host.runUntil(GuideActivity.class);
	}

	@Test
	public void storedLoginReachesTheHomeTabWithTheServersData() throws Exception {
		host.storeLogin("t1", Login.user(GlobalConstants.ID_AUTH_OWNER), "1", "幸福小区");
		host.launch(InitActivity.class);
		host.runUntil(SplashActivity.class);
		IndexActivity index = host.runUntil(IndexActivity.class);
		host.run(1500);
		List<String> texts = Host.texts(index);
		assertTrue(texts.toString(), texts.contains("幸福小区"));
		assertTrue(texts.toString(), texts.contains("中秋游园会"));
		// The community id goes out as a request header, not a query parameter.
		assertTrue("index/index sent the community", "1".equals(
				host.backend.lastRequest("/index/index").header("target_community_id")));
	}

	@Test
	public void backTwiceOnTheMainScreenExitsThroughTheLauncherBelowIt() throws Exception {
		host.storeLogin("t1", Login.user(GlobalConstants.ID_AUTH_OWNER), "1", "幸福小区");
		InitActivity init = host.launch(InitActivity.class);
		IndexActivity index = host.runUntil(IndexActivity.class);
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		index.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		index.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		// The activity started by the exit intent of the second press.
		Activity reached = host.startNext();
		// stops short of the System.exit that InitActivity has posted
		AQUtility.getHandler().removeCallbacksAndMessages(null);
		// The exit reaches the existing InitActivity instance rather than a new one, and the main
		// screen above it is destroyed.
		assertSame(init, reached);
		assertTrue(init.isFinishing());
		assertTrue(index.isDestroyed());
	}
}
