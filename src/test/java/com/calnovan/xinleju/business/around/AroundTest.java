/*
 * Robolectric tests of the nearby-merchants list and a merchant's detail, run as a registered user
 * against canned category and merchant replies. The NOODLES merchant is the shared fixture;
 * AroundManagerTest reuses it by text replacement. The texts checked here are derived from its
 * fields, so changing the fixture changes the expected texts. The category list held in
 * GlobalConstants is cleared first, so each test starts without one from an earlier test.
 */
package com.calnovan.xinleju.business.around;

import static com.calnovan.xinleju.business.shop.ShopTests.find;
import static com.calnovan.xinleju.business.shop.ShopTests.tap;
import static com.calnovan.xinleju.business.shop.ShopTests.tapRow;
import static com.calnovan.xinleju.business.shop.ShopTests.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.calnovan.xinleju.GlobalConstants;
import com.calnovan.xinleju.R;
import com.calnovan.xinleju.business.around.merchant.ui.AroundActivity;
import com.calnovan.xinleju.business.around.merchant.ui.AroundShopDetailActivity;
import com.calnovan.xinleju.business.index.ui.IndexActivity;
import com.calnovan.xinleju.business.shop.ShopTests;
import com.calnovan.xinleju.testsupport.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Nearby merchants (周边): browse by category, call, like or dislike, and a merchant's detail. */
@RunWith(RobolectricTestRunner.class)
public class AroundTest {

	/**
	 * Derived texts: distance "200" shows as "200米", call_count 3 as "（拨打3次）", like_count 5 as
	 * "赞(5)", and images "m1|m2" give two grid pictures.
	 */
	static final String NOODLES = "{\"uuid\":9,\"merchant_name\":\"张记面馆\",\"merchant_description\":\"手工拉面\","
			+ "\"service_time\":\"8:00-21:00\",\"address\":\"幸福小区南门\",\"distance\":\"200\",\"phone\":\"01088886666\","
			+ "\"like_count\":5,\"dislike_count\":1,\"call_count\":3,\"images\":\"m1|m2\",\"status\":\"ENABLE\","
			+ "\"merchant_category\":{\"uuid\":1,\"category_name\":\"餐饮\"}}";

	private Host host;

	@Before
	public void setUp() throws Exception {
		host = new Host(null);
		ShopTests.signIn(host, GlobalConstants.ID_REGISTER);
		// With no category list held, opening the screen has to request the categories.
		GlobalConstants.merchant_category_list = null;
		host.backend.route("GET", "/merchant/merchantCategories").reply(200,
				"{\"code\":1,\"data\":{\"category_list\":[{\"uuid\":1,\"category_name\":\"餐饮\"}]}}");
		host.backend.route("GET", "/merchant/merchants").reply(200,
				"{\"code\":1,\"data\":{\"page_num\":1,\"has_more\":false,\"merchant_list\":[" + NOODLES + "]}}");
	}

	@After
	public void tearDown() {
		host.stop();
	}

	private Activity openAround() throws Exception {
		Activity around = host.launch(AroundActivity.class);
		host.run(800);
		return around;
	}

	@Test
	public void browseNearbyMerchantsByCategory() throws Exception {
		IndexActivity index = ShopTests.openIndex(host, 0);
		index.findViewById(R.id.index_tab_around).performClick();
		Activity around = host.runUntil(AroundActivity.class);
		host.run(800);

		assertTrue(Host.texts(around).contains("全部"));
		assertTrue(Host.texts(around).contains("餐饮"));
		// The first merchants request is for category "0", the 全部 tab, and the latest is for
		// category "1", 餐饮.
		assertEquals("0", host.backend.requests("/merchant/merchants").get(0).query("category_uuid"));
		assertEquals("1", host.backend.lastRequest("/merchant/merchants").query("category_uuid"));
		find(around, "张记面馆");
		find(around, "8:00-21:00");
		find(around, "（拨打3次）");
		find(around, "200米");
	}

	@Test
	public void callAMerchant() throws Exception {
		host.backend.route("GET", "/merchant/merchantCategories/9").reply(200, "{\"code\":1}");
		Activity around = openAround();

		tap(around, "01088886666");
		// Tapping the number asks for confirmation; only 呼叫 in that dialog starts the call.
		Dialog dialog = ShadowDialog.getLatestDialog();
		find(dialog.getWindow().getDecorView(), "呼叫").performClick();
		Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:01088886666", call.getDataString());
		host.run(300);
		// After the call, a GET on the category path with a "call" key records it.
		assertTrue("the call is counted",
				host.backend.lastRequest("/merchant/merchantCategories/9").query.containsKey("call"));
	}

	@Test
	public void likeAndDislikeAMerchant() throws Exception {
		// Routes include the query, so favour and trample get separate replies; their counts
		// replace the shown ones, giving 赞(6) and 踩(2).
		host.backend.route("POST", "/merchant/merchants/9?favour").reply(200,
				"{\"code\":1,\"data\":{\"like_count\":6,\"dislike_count\":1}}");
		host.backend.route("POST", "/merchant/merchants/9?trample").reply(200,
				"{\"code\":1,\"data\":{\"like_count\":6,\"dislike_count\":2}}");
		Activity around = openAround();

		tap(around, "赞(5)");
		host.run(500);
		assertEquals("提交成功！", toast());
		find(around, "赞(6)");
		tap(around, "踩(1)");
		host.run(500);
		assertEquals("提交成功！", toast());
		find(around, "踩(2)");
	}

	@Test
	public void aMerchantsDetail() throws Exception {
		Activity around = openAround();

		tapRow(around, "张记面馆");
		Activity detail = host.runUntil(AroundShopDetailActivity.class);
		host.run(300);
		find(detail, "手工拉面");
		find(detail, "幸福小区南门");
		find(detail, "01088886666");
		// The two grid items come from the fixture's "m1|m2"; for a non-manager the status confirm
		// block is hidden.
		assertEquals(2, ((android.widget.GridView) detail.findViewById(R.id.around_detail_grid)).getAdapter().getCount());
		assertEquals(android.view.View.GONE, detail.findViewById(R.id.around_manager_confirm_layout).getVisibility());
	}

	@Test
	public void attitudeAnswersAreShown() throws Exception {
		// The favour reply returns the same like count of 5, and the test expects the "already
		// expressed" message for it.
		host.backend.route("POST", "/merchant/merchants/9?favour").reply(200,
				"{\"code\":1,\"data\":{\"like_count\":5,\"dislike_count\":1}}");
		host.backend.route("POST", "/merchant/merchants/9?trample").reply(200, "{\"code\":-1,\"msg\":\"请先登录\"}");
		Activity around = openAround();

		tap(around, "赞(5)");
		host.run(500);
		assertEquals("您已发表过态度了", toast());
		tap(around, "踩(1)");
		host.run(500);
		// An error reply shows its msg and leaves the count at 踩(1).
		assertEquals("请先登录", toast());
		find(around, "踩(1)");
	}

	@Test
	public void failedCategoriesOfferARetry() throws Exception {
		// With the backend down, the category load fails and a retry row is offered; restarting on
		// the default port lets the retry fill the list.
		host.backend.stop();
		Activity around = openAround();

		find(around, "加载失败，点击重试");
		host.backend.start(com.calnovan.stubs.backend.BackendServer.DEFAULT_PORT);
		tap(around, "加载失败，点击重试");
		host.run(800);
		find(around, "张记面馆");
	}

	@Test
	public void aDetailOpenedByIdIsLoadedAndItsCallIsNotCounted() throws Exception {
		host.backend.route("GET", "/merchant/merchants/9").reply(200, "{\"code\":1,\"data\":" + NOODLES + "}");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AroundShopDetailActivity.class);
		// The uuid is a long, and only the id is given, so the detail loads the merchant itself.
		intent.putExtra("uuid", 9L);
		Activity detail = host.launch(AroundShopDetailActivity.class, intent);
		host.run(500);

		find(detail, "手工拉面");
		tap(detail, "01088886666");
		find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "呼叫").performClick();
		assertEquals("tel:01088886666",
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
		host.run(300);
		// A call made from a detail opened by id sends no call-count request.
		assertEquals(0, host.backend.requests("/merchant/merchantCategories/9").size());
	}
}
