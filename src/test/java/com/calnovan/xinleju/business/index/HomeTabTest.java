/*
 * Tests the main screen's home tab against the start routes. openHome logs in through Login.as,
 * launches IndexActivity directly and runs the clock so the home page reply is shown. Tests then
 * tap texts, grid cells, the header, the banner or ad links, and check the activity reached with
 * host.runUntil or the next started intent taken from the application shadow. Some tests change
 * GlobalConstants statics (idType, the attested community id, the module response) between taps;
 * these are read when a cell or link is tapped, so one test can walk several gating outcomes in
 * turn.
 */
package com.calnovan.xinleju.business.index;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.calnovan.framework.util.SharedPreferencesUtil;
import com.calnovan.xinleju.GlobalConstants;
import com.calnovan.xinleju.R;
import com.calnovan.xinleju.business.account.entity.CommunityInfo;
import com.calnovan.xinleju.business.advertisement.Ad;
import com.calnovan.xinleju.business.apartment.SecondhandHouseActivity;
import com.calnovan.xinleju.business.attestationcity.AttestationSelectCityActivity;
import com.calnovan.xinleju.business.attestationcity.AttestationSelectCommunityActivity;
import com.calnovan.xinleju.business.cleanness.ui.CleannessActivity;
import com.calnovan.xinleju.business.delivery.ui.O2oMyDeliveryActivity;
import com.calnovan.xinleju.business.index.entity.IndexModulesResponse;
import com.calnovan.xinleju.business.index.ui.IndexActivity;
import com.calnovan.xinleju.business.index.ui.TipNotAuthDialog;
import com.calnovan.xinleju.business.neighbor.ui.O2oNeighborsCoterieEventDetailActivity;
import com.calnovan.xinleju.business.account.auth.TipAuthDialog;
import com.calnovan.xinleju.framework.browser.BrowserActivity;
import com.calnovan.xinleju.testsupport.Host;
import com.google.gson.Gson;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Home page, community switch, function grid, banner and ad links: the home tab of the main screen. */
@RunWith(RobolectricTestRunner.class)
public class HomeTabTest {

	private Host host;
	/**
	 * Set by openHome; every view-searching helper reads it, so openHome must run first.
	 */
	private IndexActivity index;

	@Before
	public void setUp() throws Exception {
		host = new Host("src/test/resources/start/routes.json");
	}

	@After
	public void tearDown() {
		host.stop();
	}

	/**
	 * Login.as waits for the IM engine and stores an owner in community 1; the 1200 ms run lets
	 * the home page load and lay out.
	 */
	private void openHome(int groupId) throws Exception {
		Login.as(host, groupId);
		index = host.launch(IndexActivity.class);
		host.run(1200);
	}

	/**
	 * Each call takes one started intent off Robolectric's queue, so consecutive calls see
	 * successive starts; null means nothing else was started.
	 */
	private static Intent next() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Taps the function grid cell with that title, as the grid's page delivers a tap. */
	private void tapCell(String title) {
		// Fails with the cell title when no grid holds it.
		assertTrue("grid cell " + title, cell(title, true));
	}

	/**
	 * With tap false it only reports whether a cell with that title exists.
	 */
	private boolean cell(String title, boolean tap) {
		// Every view with the home_grid id is searched, so cells on each grid page are found.
		for (View v : find(index.getWindow().getDecorView(), R.id.home_grid)) {
			GridView grid = (GridView) v;
			for (int i = 0; i < grid.getAdapter().getCount(); i++) {
				// Cells are built from the adapter with no recycled view, not read from laid-out
				// children, so off-screen cells are found too.
				View cell = grid.getAdapter().getView(i, null, grid);
				if (title.equals(((TextView) cell.findViewById(R.id.home_grid_item_text)).getText().toString())) {
					if (tap) {
						// Fires the grid's item click listener with position and id both set to i,
						// as a tap does.
						grid.performItemClick(cell, i, i);
					}
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Depth-first over the tree, including the root itself; an empty list when no view has the id.
	 */
	private static List<View> find(View v, int id) {
		List<View> out = new java.util.ArrayList<View>();
		if (v.getId() == id) {
			out.add(v);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				out.addAll(find(((ViewGroup) v).getChildAt(i), id));
			}
		}
		return out;
	}

	@Test
	public void homePageShowsTheServersBlocksAndOpensAnActivity() throws Exception {
		openHome(GlobalConstants.ID_AUTH_OWNER);
		List<String> texts = Host.texts(index);
		// Texts from the home page reply in the start routes: community name, greeting and the
		// activity block.
		for (String shown : new String[] { "幸福小区", "欢迎回家", "中秋游园会", "物业小王", "小区花园", "3人报名" }) {
			assertTrue(shown + " in " + texts, texts.contains(shown));
		}
		Views.tap(index, "中秋游园会");
		O2oNeighborsCoterieEventDetailActivity detail = host.runUntil(O2oNeighborsCoterieEventDetailActivity.class);
		// The detail screen receives activeUuid 1 and mainCategory false; the true default makes
		// the second check fail if the extra is missing.
		assertEquals(1L, detail.getIntent().getLongExtra("activeUuid", 0));
		assertFalse(detail.getIntent().getBooleanExtra("mainCategory", true));
	}

	@Test
	public void homePageWithoutAdsOrActivitiesHidesThemAndNonPropertyCommunityGetsTheShortGrid() throws Exception {
		// Empty ad and activity lists and wuye_id 0.
		host.backend.route("GET", "/index/index").reply(200, "{\"code\":1,\"data\":{\"ad_list\":[],\"active_list\":[],"
				+ "\"current_domain\":{\"community_id\":1,\"group_id\":2,\"wuye_id\":0,\"city_id\":1,\"room_id\":1}}}");
		openHome(GlobalConstants.ID_AUTH_OWNER);
		// With no activities the whole campaign block is gone.
		assertEquals(View.GONE, index.findViewById(R.id.home_campaign_layout).getVisibility());
		// The banner still has a background with no ads.
		assertTrue(index.findViewById(R.id.home_banner_view).getBackground() != null);
		assertTrue(cell("爱心", false));
		// The message names the reason the fee cell must be missing.
		assertFalse("only a property-managed community gets fees", cell("物业缴费", false));
	}

	@Test
	public void headerSwitchesToTheCommunityPickedFromTheCityList() throws Exception {
		// Routes for one pick: city 南京 with id 1, then community 2 in it, the switch to 2, and a
		// user reply whose own domain lists only community 1.
		host.backend.route("GET", "/v1/city_list").reply(200, "{\"city_list\":[{\"id\":\"1\",\"province_name\":\"江苏\",\"city_name\":\"南京\"}]}");
		host.backend.route("GET", "/v1/community_list").query("city_id", "1").reply(200,
				"{\"has_more\":false,\"community_list\":[{\"id\":2,\"name\":\"阳光小区\"}]}");
		host.backend.route("GET", "/index/changeCommunity").query("target_community_id", "2").reply(200,
				"{\"code\":1,\"data\":{\"ad_list\":[],\"active_list\":[],"
						+ "\"current_domain\":{\"community_id\":2,\"group_id\":1,\"wuye_id\":0,\"city_id\":1}}}");
		host.backend.route("GET", "/v1/user_get").reply(200, "{\"code\":\"success\",\"user_info\":{\"uuid\":\"u1\",\"nickname\":\"小李\"},"
				+ "\"current_domain\":{\"community_id\":2,\"group_id\":\"1\"},\"user_domain\":[{\"community_id\":1,\"group_id\":\"2\"}]}");
		openHome(GlobalConstants.ID_AUTH_OWNER);
		// Tapping the header opens the city picker.
		index.findViewById(R.id.main_header_area_lay).performClick();
		AttestationSelectCityActivity cities = host.runUntil(AttestationSelectCityActivity.class);
		host.run(800);
		Views.tap(cities, "南京");
		AttestationSelectCommunityActivity communities = host.runUntil(AttestationSelectCommunityActivity.class);
		host.run(800);
		Views.tap(communities, "阳光小区");
		assertTrue(communities.isFinishing());
		// The picked community's result is delivered to the city screen by hand with
		// receiveResult.
		shadowOf(cities).receiveResult(communities.getIntent(), Activity.RESULT_OK, null);
		host.run(1500);
		assertEquals("阳光小区", ((TextView) index.findViewById(R.id.main_header_area_text)).getText().toString());
		assertEquals("2", host.backend.lastRequest("/index/changeCommunity").query("target_community_id"));
		// The switched community id is stored under a key prefixed by the token t1.
		assertEquals("2", SharedPreferencesUtil.getString("common", "t1community_id", null));
		// idType follows group_id "1" in the user reply's current_domain.
		assertEquals(1, GlobalConstants.idType);
		Dialog tip = ShadowDialog.getLatestDialog();
		assertTrue(tip instanceof TipNotAuthDialog);
		// The not-authenticated tip names the picked community.
		Views.text(tip.getWindow().getDecorView(), "您没有认证<阳光小区>小区,部分功能无法使用");
	}

	@Test
	public void failedSwitchKeepsTheCommunityAndAsksToRetry() throws Exception {
		host.backend.route("GET", "/index/changeCommunity").reply(500, "{}");
		openHome(GlobalConstants.ID_AUTH_OWNER);
		CommunityInfo picked = new CommunityInfo();
		picked.id = 2;
		picked.name = "阳光小区";
		// Posting a CommunityInfo on the default EventBus skips the pickers and requests a switch
		// to community 2, which fails here.
		EventBus.getDefault().post(picked);
		host.run(800);
		assertEquals("切换小区失败,请重新切换", ShadowToast.getTextOfLatestToast());
		assertEquals("幸福小区", ((TextView) index.findViewById(R.id.main_header_area_text)).getText().toString());
		// After a failed switch the user info is not reloaded.
		assertNull(host.backend.lastRequest("/v1/user_get"));
	}

	@Test
	public void homePageStillReloadsOnARefreshAfterItsViewIsRebuilt() throws Exception {
		openHome(GlobalConstants.ID_AUTH_OWNER);
		FragmentManager fm = index.getSupportFragmentManager();
		// index_tab_0 is the tag of the home tab's fragment.
		Fragment home = fm.findFragmentByTag("index_tab_0");
		// Detach and attach recreate the fragment's view while keeping the same fragment instance,
		// the rebuild named by the test.
		fm.beginTransaction().detach(home).commit();
		fm.executePendingTransactions();
		fm.beginTransaction().attach(home).commit();
		fm.executePendingTransactions();
		host.run(800);
		// The count is taken after the rebuild, so only the refresh's own request is counted.
		int loads = host.backend.requests("/index/index").size();
		// The "refresh" event on the default EventBus must cause exactly one more home page load.
		EventBus.getDefault().post("refresh");
		host.run(800);
		assertEquals(loads + 1, host.backend.requests("/index/index").size());
	}

	@Test
	public void gridCellOpensItsFunction() throws Exception {
		openHome(GlobalConstants.ID_AUTH_OWNER);
		tapCell("送水");
		BrowserActivity browser = host.runUntil(BrowserActivity.class);
		String url = browser.getIntent().getBundleExtra("args").getString("url");
		// The goods list url carries token t1, community 1 and the goods category of the 送水 cell.
		assertTrue(url, url.endsWith("goodsList.html?token=t1&community_id=1&gc_uuid=10004&xljFrom=1"));
	}

	@Test
	public void gridWebCellsOpenTheServersModuleUrlOrSayItIsMissing() throws Exception {
		openHome(GlobalConstants.ID_AUTH_OWNER);
		// With no module response a web cell has no url, so it only toasts and starts nothing.
		GlobalConstants.indexModulesResponse = null;
		tapCell("外卖");
		assertEquals("服务器没有配置url！", ShadowToast.getTextOfLatestToast());
		assertNull(next());
		// A module list whose only entry is ticket; the 票务酒店 cell opens it with the module name as
		// the title.
		GlobalConstants.indexModulesResponse = new Gson().fromJson("{\"code\":1,\"data\":{\"module_list\":["
				+ "{\"module_name\":\"火车票\",\"module_key\":\"ticket\",\"url\":\"http://127.0.0.1/ticket.html\"}]}}",
				IndexModulesResponse.class);
		tapCell("票务酒店");
		Intent browser = next();
		assertEquals(BrowserActivity.class.getName(), browser.getComponent().getClassName());
		assertEquals("火车票", browser.getBundleExtra("args").getString("title_text"));
		assertEquals("http://127.0.0.1/ticket.html", browser.getBundleExtra("args").getString("url"));
	}

	@Test
	public void expressCellIsGatedByRoleAndCommunity() throws Exception {
		openHome(GlobalConstants.ID_AUTH_OWNER);
		tapCell("快递");
		assertEquals(O2oMyDeliveryActivity.class.getName(), next().getComponent().getClassName());
		// An attested community other than the current one makes the express cell refuse with a
		// toast.
		GlobalConstants.SHARED_PREF_FILE_ATTES_COMMUNITY_ID = "9";
		tapCell("快递");
		assertEquals("权限不足", ShadowToast.getTextOfLatestToast());
		// A merely registered user gets the authentication tip instead, and no screen starts.
		GlobalConstants.idType = GlobalConstants.ID_REGISTER;
		tapCell("快递");
		assertTrue(ShadowDialog.getLatestDialog() instanceof TipAuthDialog);
		// The first tap's intent was taken above, so null shows that neither later tap started
		// anything.
		assertNull(next());
	}

	@Test
	public void bannerShopLinkSwitchesToTheShopTab() throws Exception {
		openHome(GlobalConstants.ID_AUTH_OWNER);
		// The first banner image; a click on it switches to the shop tab, per the test name.
		View banner = find(index.findViewById(R.id.home_banner_view), R.id.viewpager_image).get(0);
		banner.performClick();
		host.run(300);
		assertTrue(index.findViewById(R.id.index_tab_shop).isSelected());
		assertFalse(index.findViewById(R.id.index_tab_home).isSelected());
	}

	@Test
	public void adLinksOpenTheScreenTheirSchemeAndAuthorityName() throws Exception {
		openHome(GlobalConstants.ID_AUTH_OWNER);
		// An http link opens the browser with the link as its url.
		Ad.launch(index, "http://127.0.0.1/news.html");
		Intent web = next();
		assertEquals(BrowserActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("http://127.0.0.1/news.html", web.getBundleExtra("args").getString("url"));
		Ad.launch(index, "Happyleju://moment?id=5");
		// A moment link passes its id on as activeUuid.
		assertEquals(5L, next().getLongExtra("activeUuid", 0));
		Ad.launch(index, "Happyleju://rent?type=2");
		assertEquals(SecondhandHouseActivity.class.getName(), next().getComponent().getClassName());
		// hm opens the cleaning screen for an owner.
		Ad.launch(index, "Happyleju://hm");
		assertEquals(CleannessActivity.class.getName(), next().getComponent().getClassName());
		// For property staff the same hm link only toasts.
		GlobalConstants.idType = GlobalConstants.ID_WUYE;
		Ad.launch(index, "Happyleju://hm");
		assertEquals("权限不足，无法操作", ShadowToast.getTextOfLatestToast());
		// Neither the lower-case scheme nor rc with an id starts a screen; the single null check
		// below covers both.
		Ad.launch(index, "happyleju://rc");
		Ad.launch(index, "Happyleju://rc?id=3");
		assertNull(next());
	}
}
