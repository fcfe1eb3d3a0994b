/*
 * Starts the app with a stored login for user u1 and checks what an expired-token 401 does: it
 * clears the session, opens LoginActivity and leaves the main screen running. The first test
 * reaches the 401 through the city list requested by the rental screen. The second shows that 401s
 * on the start-up category requests keep the token, and only the merchant list opened from the
 * around tab logs out.
 */
package com.calnovan.framework.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Intent;

import com.calnovan.framework.util.SharedPreferencesUtil;
import com.calnovan.xinleju.GlobalConstants;
import com.calnovan.xinleju.R;
import com.calnovan.xinleju.business.account.login.LoginActivity;
import com.calnovan.xinleju.business.apartment.RentHouseActivity;
import com.calnovan.xinleju.business.index.ui.IndexActivity;
import com.calnovan.xinleju.business.index.ui.InitActivity;
import com.calnovan.xinleju.common.event.AuthFailEvent;
import com.calnovan.xinleju.testsupport.Host;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A 401 from the SSO server (XyreApi) or from an O2O list (XyreO2oApi) ends the login at the main screen. */
@RunWith(RobolectricTestRunner.class)
public class AuthFailTest {

	private static final String EXPIRED = "{\"code\":-1,\"msg\":\"token已失效\"}";

	private Host host;
	private IndexActivity index;

	@Before
	public void setUp() throws Exception {
		host = new Host(null);
		// A sticky AuthFailEvent left by an earlier test would otherwise make assertLoggedOut's
		// sticky check meaningless.
		EventBus.getDefault().removeStickyEvent(AuthFailEvent.class);
		host.storeLogin("t1", "{\"code\":\"success\",\"user_info\":{\"uuid\":\"u1\",\"nickname\":\"小李\"},"
				+ "\"current_domain\":{\"community_id\":1,\"group_id\":\"2\",\"room_id\":1},"
				+ "\"user_domain\":[{\"community_id\":1,\"group_id\":\"2\",\"room_id\":1}]}", "1", "幸福小区");
	}

	@After
	public void tearDown() {
		host.stop();
	}

	@Test
	public void ssoUnauthorizedSendsTheUserToLogin() throws Exception {
		// Every city list request now answers 401 with the expired-token body.
		host.backend.route("GET", "/v1/city_list").reply(401, EXPIRED);
		index = host.launch(IndexActivity.class);
		host.run(300);

		// The rental screen is started from the main screen, so the login screen it leads to sits
		// above an IndexActivity that assertLoggedOut checks is not finishing.
		host.launch(RentHouseActivity.class, new Intent(index, RentHouseActivity.class));
		host.runUntil(LoginActivity.class);

		assertLoggedOut();
	}

	@Test
	public void onlyAnO2oListsUnauthorizedSendsTheUserToLogin() throws Exception {
		host.backend.route("GET", "/index/index").reply(200, "{\"code\":1,\"data\":{}}");
		host.backend.route("GET", "/merchant/merchantCategories").reply(200, "{\"code\":1,\"data\":{\"page_num\":1,"
				+ "\"has_more\":false,\"category_list\":[]}}");
		host.backend.route("GET", "/merchant/merchants").reply(401, EXPIRED);
		// the start's other O2O requests (categories) answer 401 too: they keep the login
		host.backend.route("GET", "/active/activeCategories").reply(401, EXPIRED);
		host.backend.route("GET", "/shopping/shoppingCategories").reply(401, EXPIRED);
		host.launch(InitActivity.class);
		index = host.runUntil(IndexActivity.class);
		// run returns a newly reached screen or null; null here means the category 401s opened no
		// login screen within 500 ms.
		assertNull(host.run(500));
		// These checks prove the category requests really went out and got their 401, so the kept
		// token below shows those replies are ignored.
		assertNotNull(host.backend.lastRequest("/active/activeCategories"));
		assertNotNull(host.backend.lastRequest("/shopping/shoppingCategories"));
		assertEquals("t1", GlobalConstants.token);

		// the around tab: its merchant list
		index.findViewById(R.id.index_tab_around).performClick();
		host.runUntil(LoginActivity.class);

		assertLoggedOut();
	}

	private void assertLoggedOut() {
		// Logout must empty the token both in memory and in the "common" preferences file, and
		// leave no sticky AuthFailEvent behind.
		assertEquals("", GlobalConstants.token);
		assertEquals("", SharedPreferencesUtil.getString("common", "token", ""));
		assertNull(EventBus.getDefault().getStickyEvent(AuthFailEvent.class));
		// The main screen must survive the logout beneath the login screen.
		assertFalse(index.isFinishing());
	}
}
