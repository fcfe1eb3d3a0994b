/*
 * Drives the pick of a city and then a community through the real screens, against backend replies
 * registered in setUp. There are two cities, 南京 with id 1 and 苏州 with id 3. For city_id 1 there
 * are two communities, 阳光小区 with id 2 and 月亮湾 with id 4. The tests check what a pick leaves in
 * shared preferences and in later requests. Each test builds a fresh Host in setUp and stops it in
 * tearDown.
 */
package com.calnovan.xinleju.business.attestationcity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.calnovan.framework.util.SharedPreferencesUtil;
import com.calnovan.xinleju.GlobalConstants;
import com.calnovan.xinleju.MainApplication;
import com.calnovan.xinleju.R;
import com.calnovan.xinleju.business.account.login.LoginActivity;
import com.calnovan.xinleju.business.index.Login;
import com.calnovan.xinleju.business.index.Views;
import com.calnovan.xinleju.business.index.ui.IndexActivity;
import com.calnovan.xinleju.business.index.ui.InitActivity;
import com.calnovan.xinleju.testsupport.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Choose my city and community (the city list, the community list, the search, the located city). */
@RunWith(RobolectricTestRunner.class)
public class ChooseCommunityTest {

	/**
	 * Built per test from the start routes file; its backend field takes the extra routes
	 * registered below.
	 */
	private Host host;

	@Before
	public void setUp() throws Exception {
		host = new Host("src/test/resources/start/routes.json");
		// Only these two cities are listed, so a located city outside them, such as 上海市 below, is
		// refused.
		host.backend.route("GET", "/v1/city_list").reply(200, "{\"city_list\":["
				+ "{\"id\":\"1\",\"province_name\":\"江苏\",\"city_name\":\"南京\"},"
				+ "{\"id\":\"3\",\"province_name\":\"江苏\",\"city_name\":\"苏州\"}]}");
		// Answers only when the query carries city_id=1, the id of 南京 above; has_more false marks
		// this as the whole list.
		host.backend.route("GET", "/v1/community_list").query("city_id", "1").reply(200,
				"{\"has_more\":false,\"community_list\":[{\"id\":2,\"name\":\"阳光小区\"},{\"id\":4,\"name\":\"月亮湾\"}]}");
	}

	@After
	public void tearDown() {
		host.stop();
	}

	@Test
	public void userWithoutCommunityPicksOneAtStartAndReachesItsHomePage() throws Exception {
		// Stores login token t1 for a registered user with empty community fields; the test then
		// expects InitActivity to go on to the city list.
		host.storeLogin("t1", Login.user(GlobalConstants.ID_REGISTER), "", "");
		host.launch(InitActivity.class);
		AttestationSelectCityActivity cities = host.runUntil(AttestationSelectCityActivity.class);
		host.run(600);
		Views.tap(cities, "南京");
		AttestationSelectCommunityActivity communities = host.runUntil(AttestationSelectCommunityActivity.class);
		host.run(600);
		// The community screen names the city that was tapped.
		Views.text(communities, "当前选择城市：南京");
		Views.tap(communities, "阳光小区");
		// Hands the community screen's intent back to the city list as an OK result, after which
		// the city list must finish itself.
		shadowOf(cities).receiveResult(communities.getIntent(), Activity.RESULT_OK, null);
		assertTrue(cities.isFinishing());
		IndexActivity index = host.runUntil(IndexActivity.class);
		host.run(800);
		// Stored keys are the login token t1 followed by the field name; 2 is the id of 阳光小区 in
		// the community reply.
		assertEquals("2", SharedPreferencesUtil.getString("common", "t1community_id", null));
		assertEquals("南京", SharedPreferencesUtil.getString("common", "t1city_name", null));
		assertTrue(Host.texts(index).contains("阳光小区"));
		// The home page request names the picked community in its target_community_id header.
		assertEquals("2", host.backend.lastRequest("/index/index").header("target_community_id"));
	}

	@Test
	public void searchFiltersByNameAndReturnsThePick() throws Exception {
		Login.as(host, GlobalConstants.ID_REGISTER);
		// Opens the community screen directly with the extras the city list passes; cityId 1
		// matches the community route.
		AttestationSelectCommunityActivity communities = host.launch(AttestationSelectCommunityActivity.class,
				new Intent(RuntimeEnvironment.getApplication(),
						AttestationSelectCommunityActivity.class).putExtra("cityId", "1").putExtra("cityName", "南京"));
		host.run(600);
		communities.findViewById(R.id.tv_search).performClick();
		AttestationSearchActivity search = host.runUntil(AttestationSearchActivity.class);
		((EditText) search.findViewById(R.id.search_text)).setText("月");
		ListView results = (ListView) search.findViewById(R.id.searchListView);
		// Of 阳光小区 and 月亮湾, only the second contains 月, so the filter leaves one row.
		assertEquals(1, results.getAdapter().getCount());
		// Clicking that row stores id 4 and its name under the t1 keys and closes the search
		// screen.
		results.performItemClick(results.getAdapter().getView(0, null, results), 0, 0);
		assertTrue(search.isFinishing());
		assertEquals("4", SharedPreferencesUtil.getString("common", "t1community_id", null));
		assertEquals("月亮湾", SharedPreferencesUtil.getString("common", "t1community_name", null));
	}

	@Test
	public void locatedCityOpensItsCommunitiesOnlyWhenListed() throws Exception {
		Login.as(host, GlobalConstants.ID_REGISTER);
		// lbs_city holds the located city, which the city list offers as a tappable entry.
		MainApplication.getInstance().getSetting().setSetting("lbs_city", "上海市");
		AttestationSelectCityActivity cities = host.launch(AttestationSelectCityActivity.class);
		host.run(600);
		Views.tap(cities, "上海市");
		// 上海市 matches neither 南京 nor 苏州, so a toast is shown.
		assertEquals("当前地区未开放", ShadowToast.getTextOfLatestToast());
		MainApplication.getInstance().getSetting().setSetting("lbs_city", "南京市");
		cities = host.launch(AttestationSelectCityActivity.class);
		host.run(600);
		// 南京市 is matched to the listed 南京, so the community screen opens with that city's id 1.
		Views.tap(cities, "南京市");
		AttestationSelectCommunityActivity communities = host.runUntil(AttestationSelectCommunityActivity.class);
		assertEquals("1", communities.getIntent().getStringExtra("cityId"));
		MainApplication.getInstance().getSetting().setSetting("lbs_city", "");
	}

	@Test
	public void backFromTheCityListOpenedAtLoginReturnsToLogin() throws Exception {
		// isLogin true marks a city list opened from the login flow; backing out of it leads to
		// LoginActivity.
		AttestationSelectCityActivity cities = host.launch(AttestationSelectCityActivity.class,
				new Intent(RuntimeEnvironment.getApplication(),
						AttestationSelectCityActivity.class).putExtra("isLogin", true));
		cities.onBackPressed();
		assertTrue(cities.isFinishing());
		assertTrue(host.runUntil(LoginActivity.class) != null);
	}
}
