/*
 * Robolectric tests for the property-staff and merchant consoles and the nearby-merchant manager.
 * Each test logs in with a role, opens a screen from the side menu or directly, and checks labels
 * built from the /property/getCount reply. It also checks the screens each row opens and the
 * "权限不足" toast when the role does not match the console. The manager tests cover category tabs,
 * the sale filter popup, publishing and retrying a failed category load.
 */
package com.calnovan.xinleju.common.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calnovan.xinleju.GlobalConstants;
import com.calnovan.xinleju.R;
import com.calnovan.xinleju.business.around.merchant.entity.MerchantCategory;
import com.calnovan.xinleju.business.around.merchant.ui.AroundShopIssueActivity;
import com.calnovan.xinleju.business.delivery.ui.O2oMyDeliveryMangerActivity;
import com.calnovan.xinleju.business.index.Login;
import com.calnovan.xinleju.business.index.Views;
import com.calnovan.xinleju.business.index.ui.IndexActivity;
import com.calnovan.xinleju.business.shop.ui.OrderMangerActivity;
import com.calnovan.xinleju.common.view.wuye.WuyeAroundManagerActivity;
import com.calnovan.xinleju.testsupport.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Property-staff console, merchant console, nearby-merchant management (from the main screen's side menu). */
@RunWith(RobolectricTestRunner.class)
public class ConsolesTest {

	/**
	 * Shared count reply: unaudited_collection 3 and unaudited_borrow_request 2 feed the staff
	 * console's rows, unaudited_merchant 4 and unaudited_shopping 5 the merchant console's.
	 */
	private static final String COUNTS = "{\"unaudited_merchant\":4,\"unaudited_collection\":3,"
			+ "\"unaudited_borrow_request\":2,\"unaudited_shopping\":5}";

	private Host host;

	@Before
	public void setUp() throws Exception {
		// No login here: each test logs in with the role it needs.
		host = new Host("src/test/resources/start/routes.json");
	}

	@After
	public void tearDown() {
		host.stop();
	}

	/**
	 * Reads a TextView's text by id; used for the pending-review labels.
	 */
	private static String text(android.app.Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void propertyStaffConsoleShowsPendingReviewsAndOpensParcelManagement() throws Exception {
		Login.as(host, GlobalConstants.ID_WUYE);
		host.backend.route("GET", "/property/getCount").reply(200, COUNTS);
		IndexActivity index = host.launch(IndexActivity.class);
		index.findViewById(R.id.index_menu_wuye).performClick();
		WuyeMangerActivity console = host.runUntil(WuyeMangerActivity.class);
		host.run(500);
		assertTrue(Host.texts(console).contains("物业管理"));
		// Each count is shown as the number followed by "个待审核".
		assertEquals("3个待审核", text(console, R.id.delivery_manger_tv));
		assertEquals("2个待审核", text(console, R.id.book_manger_tv));
		// The count request sends the login token t1 as the Authorization header.
		assertEquals("t1", host.backend.lastRequest("/property/getCount").header("Authorization"));
		console.findViewById(R.id.delivery_manger_lay).performClick();
		assertTrue(host.runUntil(O2oMyDeliveryMangerActivity.class) != null);
	}

	@Test
	public void merchantConsoleShowsPendingReviewsAndOpensGroupBuyOrders() throws Exception {
		Login.as(host, GlobalConstants.ID_SHANGJIA);
		host.backend.route("GET", "/property/getCount").reply(200, COUNTS);
		IndexActivity index = host.launch(IndexActivity.class);
		index.findViewById(R.id.index_menu_shop).performClick();
		ShopMangerActivity console = host.runUntil(ShopMangerActivity.class);
		host.run(500);
		assertEquals("4个待审核", text(console, R.id.around_shopping_manger_tv));
		assertEquals("5个待审核", text(console, R.id.shopping_group_buy_tv));
		console.findViewById(R.id.shopping_group_buy_lay).performClick();
		assertTrue(host.runUntil(OrderMangerActivity.class) != null);
	}

	@Test
	public void consolesReportAFailedCountAndGateTheirRowsByRole() throws Exception {
		Login.as(host, GlobalConstants.ID_WUYE);
		// A 500 on the count shows the "请检查网络！" toast and leaves the rows clickable.
		host.backend.route("GET", "/property/getCount").reply(500, "{}");
		ShopMangerActivity shop = host.launch(ShopMangerActivity.class);
		host.run(500);
		assertEquals("请检查网络！", ShadowToast.getTextOfLatestToast());
		shop.findViewById(R.id.shopping_group_buy_lay).performClick();
		// A staff login tapping a merchant row gets "权限不足" instead of a new screen.
		assertEquals("权限不足", ShadowToast.getTextOfLatestToast());
		// The role is switched on the same host before opening the staff console.
		Login.as(host, GlobalConstants.ID_SHANGJIA);
		WuyeMangerActivity wuye = host.launch(WuyeMangerActivity.class);
		host.run(300);
		wuye.findViewById(R.id.delivery_manger_lay).performClick();
		assertEquals("权限不足", ShadowToast.getTextOfLatestToast());
		// Neither denied tap started an activity; getNextStartedActivity consumes started intents,
		// so this checks all of them.
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() == null);
	}

	@Test
	public void nearbyMerchantManagementShowsACategoryTabEachAndPublishesInOne() throws Exception {
		Login.as(host, GlobalConstants.ID_SHANGJIA);
		ShopMangerActivity console = host.launch(ShopMangerActivity.class);
		console.findViewById(R.id.around_shopping_manger_lay).performClick();
		WuyeAroundManagerActivity manager = host.runUntil(WuyeAroundManagerActivity.class);
		host.run(600);
		List<String> texts = Host.texts(manager);
		// The manager shows a "全部" tab next to the category tabs such as "餐饮".
		assertTrue(texts.toString(), texts.contains("全部") && texts.contains("餐饮"));
		manager.findViewById(R.id.wuye_around_manager_select_layout).performClick();
		PopupWindow filter = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		Views.tap(filter.getContentView(), "已上架");
		// The filter choice lands in the static bFilterSale: true after "已上架", false after "未上架".
		assertTrue(WuyeAroundManagerActivity.bFilterSale);
		manager.findViewById(R.id.wuye_around_manager_select_layout).performClick();
		Views.tap(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "未上架");
		assertFalse(WuyeAroundManagerActivity.bFilterSale);
		manager.findViewById(R.id.header_right_button).performClick();
		AroundShopIssueActivity publish = host.runUntil(AroundShopIssueActivity.class);
		// Publishing from the first tab passes index 0 and the category list, whose first entry is
		// "餐饮".
		assertEquals(0, publish.getIntent().getIntExtra("index", -1));
		@SuppressWarnings("unchecked")
		List<MerchantCategory> categories = (List<MerchantCategory>) publish.getIntent().getSerializableExtra("category_list");
		assertEquals("餐饮", categories.get(0).category_name);
	}

	@Test
	public void nearbyMerchantCategoriesRetryAfterAFailure() throws Exception {
		Login.as(host, GlobalConstants.ID_SHANGJIA);
		// With the category request failing, no tabs are built, so "全部" is missing.
		host.backend.route("GET", "/merchant/merchantCategories").reply(500, "{}");
		WuyeAroundManagerActivity manager = host.launch(WuyeAroundManagerActivity.class);
		host.run(500);
		assertFalse(Host.texts(manager).contains("全部"));
		// The route is re-stubbed before the retry tap so the retry gets the success reply with
		// category "家政".
		host.backend.route("GET", "/merchant/merchantCategories").reply(200,
				"{\"code\":1,\"data\":{\"page_num\":1,\"has_more\":false,\"category_list\":[{\"uuid\":7,\"category_name\":\"家政\"}]}}");
		View retry = manager.findViewById(R.id.loaddialog_retry_layout);
		assertEquals(View.VISIBLE, retry.getVisibility());
		retry.performClick();
		host.run(500);
		assertTrue(Host.texts(manager).toString(), Host.texts(manager).contains("家政"));
	}
}
