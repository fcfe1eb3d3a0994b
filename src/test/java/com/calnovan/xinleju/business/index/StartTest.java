package com.calnovan.xinleju.business.index;

import static org.junit.Assert.assertTrue;

import com.calnovan.xinleju.business.index.ui.GuideActivity;
import com.calnovan.xinleju.business.index.ui.IndexActivity;
import com.calnovan.xinleju.business.index.ui.SplashActivity;
import com.calnovan.xinleju.testsupport.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** H1: the start, from the launcher, against the stand-ins. */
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
		host.launch(SplashActivity.class);
		host.runUntil(GuideActivity.class);
	}

	@Test
	public void storedLoginReachesTheHomeTabWithTheServersData() throws Exception {
		host.storeLogin("t1", "{\"code\":\"success\",\"user_info\":{\"uuid\":\"u1\",\"nickname\":\"小李\"},"
				+ "\"current_domain\":{\"community_id\":1,\"group_id\":\"2\",\"room_id\":1},"
				+ "\"user_domain\":[{\"community_id\":1,\"group_id\":\"2\",\"room_id\":1}]}", "1", "幸福小区");
		host.launch(SplashActivity.class);
		IndexActivity index = host.runUntil(IndexActivity.class);
		host.run(1500);
		List<String> texts = Host.texts(index);
		assertTrue(texts.toString(), texts.contains("幸福小区"));
		assertTrue(texts.toString(), texts.contains("中秋游园会"));
		assertTrue("index/index sent the community", "1".equals(
				host.backend.lastRequest("/index/index").header("target_community_id")));
	}
}
