/*
 * Exercises login with Robolectric: each test starts from InitActivity or opens IndexActivity
 * directly, types into the login fields, clicks, and then checks the next activity, the latest
 * toast, SharedPreferencesUtil values, the static GlobalConstants.token and idType, and the
 * requests the host's backend recorded. Host comes from Ui.Stage, which builds it fresh before
 * each test and stops it after. Login results are read from several places at once: memory,
 * preferences, request headers and the IM engine. The guest and login-gate tests check the paths
 * that never create a token.
 */
package com.calnovan.xinleju.business.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.calnovan.framework.util.SharedPreferencesUtil;
import com.calnovan.imsdk.XYREIMEngine;
import com.calnovan.xinleju.GlobalConstants;
import com.calnovan.xinleju.R;
import com.calnovan.xinleju.business.account.login.LoginActivity;
import com.calnovan.xinleju.business.attestationcity.AttestationSelectCityActivity;
import com.calnovan.xinleju.business.index.ui.IndexActivity;
import com.calnovan.xinleju.business.index.ui.InitActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Log in, enter as a guest, and the login gate (TipLoginDialog) other screens use. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest extends Ui.Stage {

	@Before
	public void seenGuide() {
		// Runs before every test; loginScreenFromStart expects InitActivity to go on to
		// LoginActivity with this flag false.
		SharedPreferencesUtil.setBoolean("isFristEnter", "isFristEnter", false);
	}

	private LoginActivity loginScreenFromStart() throws Exception {
		host.launch(InitActivity.class);
		return host.runUntil(LoginActivity.class);
	}

	/**
	 * Ui.type replaces each field's text, so calling this again on the same screen starts from the
	 * new values only, as loginChecksItsInputAndShowsTheServersRefusal does.
	 */
	private void logIn(Activity login, String phone, String password) throws Exception {
		Ui.type(login, R.id.o2o_login_name_text, phone);
		Ui.type(login, R.id.o2o_login_password_text, password);
		Ui.click(login, R.id.o2o_login_btn);
	}

	@Test
	public void logInFromTheStartOpensHomeInTheUsersCommunityAndLogsInToIm() throws Exception {
		// Registers u100 with token tok100 on the IM side so the IM login after the app login can
		// succeed; the loop at the end waits for it.
		host.xmpp.addUser("u100", "tok100");
		LoginActivity login = loginScreenFromStart();
		// The password has a space on each side, and this test still expects login to succeed.
		logIn(login, "13800000001", " secret1 ");
		IndexActivity index = host.runUntil(IndexActivity.class);
		// The extra 800 ms lets the home page's own requests be recorded before the asserts read
		// them.
		host.run(800);
		assertEquals("幸福小区", Ui.text(index, R.id.main_header_area_text));
		assertEquals("1", host.backend.lastRequest("/index/index").header("target_community_id"));
		// Community values are stored under keys prefixed with the token, e.g. "tok100" +
		// "community_id" gives "tok100community_id", so each token keeps its own saved community.
		assertEquals("1", SharedPreferencesUtil.getString("common", "tok100community_id", null));
		assertEquals("幸福小区", SharedPreferencesUtil.getString("common", "tok100community_name", null));
		assertTrue(login.isFinishing());
		assertEquals("tok100", GlobalConstants.token);
		assertEquals("tok100", SharedPreferencesUtil.getString("common", "token", ""));
		assertEquals("tok100", host.backend.lastRequest("/v1/user_get").header("Authorization"));
		assertEquals(GlobalConstants.ID_AUTH_OWNER, GlobalConstants.idType);
		assertTrue(SharedPreferencesUtil.getString("common", "userinfo", "").contains("u100"));
		// IM login completes later than the screen change, so the test polls for up to 10 s of
		// wall clock, running the host in 200 ms steps; on timeout the assert below fails and
		// shows the actual user id.
		long end = System.currentTimeMillis() + 10000;
		while (!"u100".equals(XYREIMEngine.getInstance().getUserId()) && System.currentTimeMillis() < end) {
			host.run(200);
		}
		assertEquals("u100", XYREIMEngine.getInstance().getUserId());
	}

	@Test
	public void loginChecksItsInputAndShowsTheServersRefusal() throws Exception {
		LoginActivity login = loginScreenFromStart();
		// Empty phone, a 7-digit phone and an empty password are each refused on the screen; the
		// zero create_token count proves none of them reached the backend.
		logIn(login, "", "secret1");
		assertEquals("请输入手机号！", Ui.toast());
		logIn(login, "1380000", "secret1");
		assertEquals("请输入正确手机号！", Ui.toast());
		logIn(login, "13800000001", "");
		assertEquals("请输入密码！", Ui.toast());
		assertEquals(0, host.backend.requests("/v1/create_token").size());

		// From here each attempt reaches the backend: an unknown number and a wrong password each
		// get their own refusal toast.
		logIn(login, "13900000009", "secret1");
		host.run(500);
		assertEquals("不存在此用户", Ui.toast());
		logIn(login, "13800000001", "bad");
		host.run(500);
		assertEquals("您输入的密码不正确", Ui.toast());

		// Rerouting /v1/user_get to a 500 makes login fail after the credentials pass; the message
		// from the error body is shown, and the login screen stays open.
		host.backend.route("GET", "/v1/user_get").reply(500, "{\"code\":\"error\",\"message\":\"用户服务暂停\"}");
		logIn(login, "13800000001", "secret1");
		host.run(800);
		assertEquals("用户服务暂停", Ui.toast());
		assertTrue(!login.isFinishing());
	}

	@Test
	public void registeredUserWithoutCommunityPicksTheCity() throws Exception {
		// The user has current_domain id 0 and an empty user_domain list, so instead of home the
		// app is expected to open city selection with isLogin true and idType ID_REGISTER.
		host.backend.route("GET", "/v1/user_get").reply(200, "{\"code\":\"success\",\"user_info\":{\"uuid\":\"u101\","
				+ "\"nickname\":\"新人\",\"company_id\":\"0\"},\"current_domain\":{\"id\":0,\"group_id\":\"1\"},"
				+ "\"user_domain\":[]}");
		logIn(loginScreenFromStart(), "13800000001", "secret1");
		Activity city = host.runUntil(AttestationSelectCityActivity.class);
		assertTrue(city.getIntent().getBooleanExtra("isLogin", false));
		assertEquals(GlobalConstants.ID_REGISTER, GlobalConstants.idType);
	}

	@Test
	public void guestEntersWithoutLoginAndPicksTheCity() throws Exception {
		// A stale token is put both in preferences and in memory, so the later assert that token
		// is "" shows the guest button clears it.
		SharedPreferencesUtil.setString("common", "token", "old");
		GlobalConstants.token = "old";
		LoginActivity login = loginScreenFromStart();
		Ui.click(login, R.id.o2o_login_tourist);
		Activity city = host.runUntil(AttestationSelectCityActivity.class);
		assertTrue(city.getIntent().getBooleanExtra("isLogin", false));
		assertTrue(login.isFinishing());
		assertEquals("", GlobalConstants.token);
		assertEquals(GlobalConstants.ID_GUEST, GlobalConstants.idType);
		assertEquals(0, host.backend.requests("/v1/create_token").size());
	}

	@Test
	public void guestAskedToLogInGoesToTheLoginScreen() throws Exception {
		// Home is opened directly with no stored login, so the user counts as a guest; the mine
		// tab then shows the login gate, and its button text contains a space.
		IndexActivity index = host.launch(IndexActivity.class);
		Ui.click(index, R.id.index_menu_mine);
		assertTrue(Ui.dialogShows("此功能只对登录用户开放，快去登录吧"));
		Ui.clickInDialog("登 录");
		host.runUntil(LoginActivity.class);
		assertTrue(index.isFinishing());
	}
}
