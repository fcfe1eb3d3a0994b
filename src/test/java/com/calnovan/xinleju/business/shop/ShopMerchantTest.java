/*
 * Robolectric tests drive the merchant's shop screens against the stub backend held by Host. Each
 * test taps views and popups, then checks the toast shown and the fields of the last request the
 * backend recorded. setUp signs in as a merchant and routes the order list, the merchant's item
 * list, order 31 with its PUT and the pending counts, so every test starts from the same data.
 * Tests add or override routes before acting, and expect a later route for the same method and
 * path to take over from an earlier one. Some reach the group-buy screen through openGroupBuy;
 * others launch a detail screen directly with an Order parsed from ShopBuyTest.ORDER.
 */
package com.calnovan.xinleju.business.shop;

import static com.calnovan.xinleju.business.shop.ShopTests.click;
import static com.calnovan.xinleju.business.shop.ShopTests.deliverResult;
import static com.calnovan.xinleju.business.shop.ShopTests.find;
import static com.calnovan.xinleju.business.shop.ShopTests.pickPopup;
import static com.calnovan.xinleju.business.shop.ShopTests.tap;
import static com.calnovan.xinleju.business.shop.ShopTests.tapRow;
import static com.calnovan.xinleju.business.shop.ShopTests.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.calnovan.stubs.backend.RecordedRequest;
import com.calnovan.xinleju.GlobalConstants;
import com.calnovan.xinleju.R;
import com.calnovan.xinleju.business.neighbor.ui.O2oNeighborsCoterieActiveReleaseRange;
import com.calnovan.xinleju.business.shop.ui.O2oShopProductExamDetailActivity;
import com.calnovan.xinleju.business.shop.ui.O2oShopProductReleaseActivity;
import com.calnovan.xinleju.business.shop.ui.OrderDetailActivity;
import com.calnovan.xinleju.business.shop.ui.OrderMangerActivity;
import com.calnovan.xinleju.common.view.ShopMangerActivity;
import com.calnovan.xinleju.testsupport.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;


/** The merchant: move an order's status on, manage group-buy orders and items, audit and publish an item. */
@RunWith(RobolectricTestRunner.class)
public class ShopMerchantTest {

	/**
	 * Built anew in each setUp and stopped in tearDown; its backend both serves the routed replies
	 * and keeps the requests, which assertions read back by path.
	 */
	private Host host;

	@Before
	public void setUp() throws Exception {
		host = new Host(null);
		// The merchant identity is needed before any screen opens, since groupBuyIsTheMerchants
		// shows the group-buy tile refusing other identities.
		ShopTests.signIn(host, GlobalConstants.ID_SHANGJIA);
		// A single page whose only entry is ShopBuyTest.ORDER, so manageGroupBuyOrders expects the
		// order tab count to read one.
		host.backend.route("GET", "/shopping/orders/byPayStatus").reply(200,
				"{\"code\":1,\"data\":{\"page_num\":1,\"has_more\":false,\"total_count\":1,\"order_list\":["
						+ ShopBuyTest.ORDER + "]}}");
		// Only the merchant listing (path_type merchant) is routed; audit_status WAITING is
		// spliced in right after the rice item's uuid, which puts the item in the pending-audit
		// tab.
		host.backend.route("GET", "/shopping/shoppings").query("path_type", "merchant").reply(200,
				ShopBrowseTest.list(ShopBrowseTest.RICE.replace("\"uuid\":7", "\"uuid\":7,\"audit_status\":\"WAITING\"")));
		// Lets the detail screen reload order 31; the PUT below accepts any status change unless a
		// test reroutes it.
		host.backend.route("GET", "/shopping/orders/31").reply(200,
				"{\"code\":1,\"data\":{\"order\":" + ShopBuyTest.ORDER + "}}");
		host.backend.route("PUT", "/shopping/orders/31").reply(200, "{\"code\":1}");
		// Feeds the manager screen's pending badge; openGroupBuy expects the badge for one item,
		// matching unaudited_shopping.
		host.backend.route("GET", "/property/getCount").reply(200, "{\"unaudited_merchant\":2,\"unaudited_shopping\":1}");
	}

	@After
	public void tearDown() {
		host.stop();
	}

	/**
	 * Goes the way a user does: launch the manager, let the count request answer, check the badge,
	 * tap the group-buy tile and wait for the order manager; the last 1000 ms run lets its list
	 * requests answer before tests look for rows.
	 */
	private OrderMangerActivity openGroupBuy() throws Exception {
		Activity manager = host.launch(ShopMangerActivity.class);
		host.run(300);
		find(manager, "1个待审核");
		click(manager, R.id.shopping_group_buy_lay);
		OrderMangerActivity groupBuy = host.runUntil(OrderMangerActivity.class);
		host.run(1000);
		return groupBuy;
	}

	@Test
	public void manageGroupBuyOrders() throws Exception {
		OrderMangerActivity groupBuy = openGroupBuy();

		find(groupBuy, "团购");
		find(groupBuy, "订单（1）");
		find(groupBuy, "审核（1）");
		find(groupBuy, "NO1001");
		find(groupBuy, "幸福小区1栋101");
		// tap climbs from the status label to the nearest clickable view; popup index 2 is the
		// signed status, as the SIGNED field asserted below shows.
		tap(groupBuy, "配送中");
		pickPopup(2);
		host.run(500);
		assertEquals("修改订单状态成功", toast());
		assertEquals("SIGNED", host.backend.lastRequest("/shopping/orders/31").field("order_status"));
		// The row is relabelled only after the PUT reply reports success.
		find(groupBuy, "已签收");
	}

	@Test
	public void theMerchantMovesAnOrdersStatusOn() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderDetailActivity.class);
		// The detail screen takes the order as an extra, parsed with the same date pattern the
		// backend's time strings use.
		intent.putExtra("order", new com.google.gson.GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create()
				.fromJson(ShopBuyTest.ORDER, com.calnovan.xinleju.common.bean.o2o.Order.class));
		Activity detail = host.launch(OrderDetailActivity.class, intent);
		host.run(500);

		// The total-price row opens the status popup on this screen; picking alone sends nothing,
		// and only the submit button sends the PUT.
		click(detail, R.id.o2o_product_confirmation_total_price_lay);
		pickPopup(2);
		click(detail, R.id.o2o_product_confirmation_submit_btn);
		host.run(500);
		assertEquals("修改订单状态成功", toast());
		RecordedRequest put = host.backend.lastRequest("/shopping/orders/31");
		assertEquals("PUT", put.method);
		assertEquals("SIGNED", put.field("order_status"));
	}

	@Test
	public void theOrderDetailShowsTheLoadedOrdersStepTimes() throws Exception {
		// Only the reload reply is signed with a sign time while the extra stays in delivery, so
		// the time shown proves the screen uses the GET result over its extra.
		host.backend.route("GET", "/shopping/orders/31").reply(200, "{\"code\":1,\"data\":{\"order\":" + ShopBuyTest.ORDER
				.replace("\"DELIVERYING\"", "\"SIGNED\",\"signed_time\":\"2015-06-05 10:00:00\"") + "}}");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderDetailActivity.class);
		intent.putExtra("order", new com.google.gson.GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create()
				.fromJson(ShopBuyTest.ORDER, com.calnovan.xinleju.common.bean.o2o.Order.class));
		Activity detail = host.launch(OrderDetailActivity.class, intent);
		host.run(500);

		// The sign time is shown as month-day hour:minute, dropping the year and seconds of the
		// reply's timestamp.
		assertEquals("06-05 10:00", ((TextView) detail.findViewById(R.id.o2o_shop_manger_order_detail_delivery_sign_time_tv)).getText().toString());
	}

	@Test
	public void setAnItemsAuditStatus() throws Exception {
		host.backend.route("GET", "/shopping/shoppings/7").reply(200,
				"{\"code\":1,\"data\":{\"shopping\":" + ShopBrowseTest.RICE + "}}");
		host.backend.route("PUT", "/shopping/shoppings/7").reply(200, "{\"code\":1}");
		OrderMangerActivity groupBuy = openGroupBuy();

		// The pending tab label must be present before tapRow climbs from it to its list row.
		find(groupBuy, "待审核");
		tapRow(groupBuy, "待审核");
		Activity exam = host.runUntil(O2oShopProductExamDetailActivity.class);
		host.run(500);
		find(exam, "团购详情");
		find(exam, "生鲜");
		find(exam, "¥39.9");
		click(exam, R.id.o2o_product_confirmation_total_price_lay);
		// Index 1 of the audit popup is the pass choice, confirmed by the label check and the PASS
		// field below.
		pickPopup(1);
		find(exam, "审核通过");
		// Counting listing requests before submitting lets the final assertion demand exactly one
		// reload after the audit succeeds and the screen finishes.
		int listed = host.backend.requests("/shopping/shoppings").size();
		click(exam, R.id.o2o_product_confirmation_submit_btn);
		host.run(800);
		assertEquals("状态修改成功", toast());
		assertEquals("PASS", host.backend.lastRequest("/shopping/shoppings/7").field("audit_status"));
		assertTrue(exam.isFinishing());
		assertEquals("the audit list is reloaded", listed + 1, host.backend.requests("/shopping/shoppings").size());
	}

	@Test
	public void publishAGoodsItem() throws Exception {
		// Clears the cached categories so the release screen must fetch them from the route below
		// instead of reusing another test's list.
		GlobalConstants.shopping_category_list = null;
		host.backend.route("GET", "/shopping/shoppingCategories").reply(200,
				"{\"code\":1,\"data\":{\"category_list\":[{\"uuid\":2,\"category_name\":\"生鲜\"}]}}");
		// Matches the create POST by its goods_name field, keeping it apart from the GET listings
		// on the same path.
		host.backend.route("POST", "/shopping/shoppings").field("goods_name", "*").reply(200, "{\"code\":1}");
		OrderMangerActivity groupBuy = openGroupBuy();
		click(groupBuy, R.id.header_right_button);
		Activity release = host.runUntil(O2oShopProductReleaseActivity.class);
		host.run(300);

		find(release, "商品发布");
		click(release, R.id.o2o_shop_product_release_shopping_type_lay);
		host.run(100);
		tapRow(release, "生鲜");
		((EditText) release.findViewById(R.id.o2o_shop_product_release_shopping_goods_name)).setText("土鸡蛋");
		((EditText) release.findViewById(R.id.o2o_shop_product_release_shopping_price)).setText("25.5");
		((EditText) release.findViewById(R.id.o2o_shop_product_release_shopping_market_price)).setText("30");
		((EditText) release.findViewById(R.id.o2o_shop_product_release_desc)).setText("农家散养");
		click(release, R.id.o2o_shop_product_release_shopping_get_delivery_methord_lay);
		// Picking self pickup here is what the request below reports as PROPERTY_RECEIVE.
		click(release, R.id.o2o_shop_product_release_shopping_get_delivery_methord_choose_oneself_lay);
		click(release, R.id.o2o_shop_product_release_shopping_delivery_time_lay);
		// Each date dialog is confirmed with its default value, which passes the form's time
		// checks.
		ShadowDialog.getLatestDialog().findViewById(R.id.common_date_dialog_sure).performClick();
		click(release, R.id.o2o_shop_product_release_shopping_end_time_lay);
		ShadowDialog.getLatestDialog().findViewById(R.id.common_date_dialog_sure).performClick();
		((EditText) release.findViewById(R.id.o2o_shop_product_release_shopping_limit_num_tv)).setText("2");
		((EditText) release.findViewById(R.id.o2o_shop_product_release_shopping_num_tv)).setText("50");
		click(release, R.id.o2o_shop_product_release_shopping_delivery_scope_lay);
		// The range picker is started for a result, and Robolectric does not hand that result back
		// on its own, so deliverResult passes it to the release screen, which then shows the
		// community scope and sends publish_scope 1.
		Activity range = host.runUntil(O2oNeighborsCoterieActiveReleaseRange.class);
		click(range, R.id.ourCommunity_rb);
		click(range, R.id.rangeSelect_ok_tv);
		deliverResult(release, range);
		find(release, "本小区");
		// Writes a small PNG and returns it as the gallery pick, so the publish first uploads it.
		ShopTests.pickPhoto(release, R.id.o2o_shop_product_release_img_gridview);
		host.run(300);

		tap(release, "发布");
		host.run(1000);
		assertEquals("发布商品成功", toast());
		RecordedRequest create = host.backend.lastRequest("/shopping/shoppings");
		assertEquals("土鸡蛋", create.field("goods_name"));
		assertEquals("2", create.field("shopping_category.uuid"));
		assertEquals("25.5", create.field("my_price"));
		assertEquals("PROPERTY_RECEIVE", create.field("delivery_method"));
		assertEquals("ONLINE", create.field("payment_type"));
		assertEquals("1", create.field("publish_scope"));
		String fid = create.field("goods_images");
		// goods_images holds the id the upload returned; backend.file finds it only if the photo
		// reached the backend before the create request.
		assertTrue("the photo was uploaded first: " + fid, host.backend.file(fid) != null);
		assertTrue(release.isFinishing());
	}

	@Test
	public void groupBuyIsTheMerchants() throws Exception {
		Activity manager = host.launch(ShopMangerActivity.class);
		// The identity switches after the manager has opened, so the tile checks the identity at
		// tap time.
		ShopTests.signIn(host, GlobalConstants.ID_REGISTER);
		click(manager, R.id.shopping_group_buy_lay);
		assertEquals("权限不足", toast());
		// With no login at all, the same tile shows the login tip dialog instead of the toast.
		com.calnovan.xinleju.business.index.ui.IndexActivity.clearLogin();
		click(manager, R.id.shopping_group_buy_lay);
		assertTrue(ShadowDialog.getLatestDialog() instanceof com.calnovan.xinleju.business.account.login.TipLoginDialog);
		host.run(100);
		// Neither tap started another activity.
		assertEquals(null, host.startNext());
	}

	@Test
	public void anOrdersStatusOnlyMovesForward() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderDetailActivity.class);
		intent.putExtra("order", new com.google.gson.GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create()
				.fromJson(ShopBuyTest.ORDER, com.calnovan.xinleju.common.bean.o2o.Order.class));
		Activity detail = host.launch(OrderDetailActivity.class, intent);
		host.run(500);

		// Submitting before any status is picked is refused with a toast.
		click(detail, R.id.o2o_product_confirmation_submit_btn);
		assertEquals("请选择订单状态!", toast());
		click(detail, R.id.o2o_product_confirmation_total_price_lay);
		// Index 0 is the ordered status, and moving back from delivery is refused as soon as it is
		// picked.
		pickPopup(0);
		assertEquals("此订单为配送中，不可更改为下单状态！", toast());
		// The PUT first answers code -1; the failure leaves the order in delivery, so the same
		// submit succeeds once the route is restored.
		host.backend.route("PUT", "/shopping/orders/31").reply(200, "{\"code\":-1}");
		click(detail, R.id.o2o_product_confirmation_total_price_lay);
		pickPopup(2);
		click(detail, R.id.o2o_product_confirmation_submit_btn);
		host.run(500);
		assertEquals("修改订单状态失败", toast());
		host.backend.route("PUT", "/shopping/orders/31").reply(200, "{\"code\":1}");
		click(detail, R.id.o2o_product_confirmation_submit_btn);
		host.run(500);
		assertEquals("修改订单状态成功", toast());
		// After the success the screen treats the order as signed, so both earlier statuses are
		// refused.
		click(detail, R.id.o2o_product_confirmation_total_price_lay);
		pickPopup(1);
		assertEquals("此订单为已签收，不可更改为配送状态！", toast());
		click(detail, R.id.o2o_product_confirmation_total_price_lay);
		pickPopup(0);
		assertEquals("此订单为已签收，不可更改为下单状态！", toast());
	}

	@Test
	public void theOrderListRefusesBackwardMovesAndShowsServerErrors() throws Exception {
		// The list shows the server's msg on failure rather than a fixed text.
		host.backend.route("PUT", "/shopping/orders/31").reply(200, "{\"code\":-1,\"msg\":\"订单已关闭\"}");
		OrderMangerActivity groupBuy = openGroupBuy();

		tap(groupBuy, "配送中");
		pickPopup(0);
		assertEquals("此订单为配送中，不可更改为下单状态！", toast());
		tap(groupBuy, "配送中");
		pickPopup(2);
		host.run(500);
		assertEquals("订单已关闭", toast());
		// The row keeps its delivery label, so a failed PUT leaves the display unchanged.
		find(groupBuy, "配送中");
	}

	@Test
	public void auditErrorsAreShown() throws Exception {
		host.backend.route("GET", "/shopping/shoppings/7").reply(200,
				"{\"code\":1,\"data\":{\"shopping\":" + ShopBrowseTest.RICE + "}}");
		host.backend.route("PUT", "/shopping/shoppings/7").reply(200, "{\"code\":-1}");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), O2oShopProductExamDetailActivity.class);
		intent.putExtra("shopping", new com.calnovan.xinleju.business.shop.entity.Shopping());
		((com.calnovan.xinleju.business.shop.entity.Shopping) intent.getSerializableExtra("shopping")).uuid = 7L;
		Activity exam = host.launch(O2oShopProductExamDetailActivity.class, intent);
		host.run(500);

		click(exam, R.id.o2o_product_confirmation_total_price_lay);
		// Index 2 is the reject choice, as the REJECT field shows.
		pickPopup(2);
		click(exam, R.id.o2o_product_confirmation_submit_btn);
		host.run(500);
		assertEquals("状态修改失败", toast());
		assertEquals("REJECT", host.backend.lastRequest("/shopping/shoppings/7").field("audit_status"));
		// A 500 reply is reported as a network error rather than an audit failure, and the screen
		// stays open for another try.
		host.backend.route("PUT", "/shopping/shoppings/7").reply(500, "{}");
		click(exam, R.id.o2o_product_confirmation_submit_btn);
		host.run(500);
		assertEquals("请检查网络！", toast());
		assertTrue(!exam.isFinishing());
	}

	@Test
	public void aGoodsItemIsCheckedBeforeItIsPublished() throws Exception {
		GlobalConstants.shopping_category_list = null;
		host.backend.route("GET", "/shopping/shoppingCategories").reply(200, "{\"code\":1,\"data\":{\"category_list\":["
				+ "{\"uuid\":2,\"category_name\":\"生鲜\"},{\"uuid\":4,\"category_name\":\"海外购\"}]}}");
		// The create answers code -1, so once all checks pass the test sees the failure toast
		// while still reading the request sent.
		host.backend.route("POST", "/shopping/shoppings").field("goods_name", "*").reply(200, "{\"code\":-1}");
		Activity release = host.launch(O2oShopProductReleaseActivity.class);
		host.run(300);

		// Messages in the order the form checks its fields; each pass taps publish, expects the
		// next message, then fills only the field it names, so every check is reached in turn.
		String[] missing = { "请选择商品分类！", "请填写商品名称！", "请填写商品描述！", "请选择快递形式！", "请选择截止时间！",
				"请选择发货时间！", "限购数必须大于等于1！", "商品数必须大于等于1！", "限购数不能大于商品数！", "请选择发布范围！" };
		for (int step = 0; step < missing.length; step++) {
			tap(release, "发布");
			assertEquals(missing[step], toast());
			switch (step) {
			case 0:
				click(release, R.id.o2o_shop_product_release_shopping_type_lay);
				host.run(100);
				// The overseas category hides the market price row and asks for mainland and Hong
				// Kong prices, which the request below sends as market_price and hongkong_price.
				tapRow(release, "海外购");
				assertEquals(android.view.View.GONE,
						release.findViewById(R.id.o2o_shop_product_release_shopping_market_price_lay).getVisibility());
				((EditText) release.findViewById(R.id.o2o_shop_product_release_shopping_china_price)).setText("100");
				((EditText) release.findViewById(R.id.o2o_shop_product_release_shopping_hongkong_price)).setText("80");
				break;
			case 1:
				((EditText) release.findViewById(R.id.o2o_shop_product_release_shopping_goods_name)).setText("奶粉");
				break;
			case 2:
				((EditText) release.findViewById(R.id.o2o_shop_product_release_desc)).setText("原装进口");
				break;
			case 3:
				click(release, R.id.o2o_shop_product_release_shopping_get_delivery_methord_choose_home_lay);
				break;
			case 4:
				click(release, R.id.o2o_shop_product_release_shopping_end_time_lay);
				ShadowDialog.getLatestDialog().findViewById(R.id.common_date_dialog_sure).performClick();
				break;
			case 5:
				click(release, R.id.o2o_shop_product_release_shopping_delivery_time_lay);
				ShadowDialog.getLatestDialog().findViewById(R.id.common_date_dialog_sure).performClick();
				break;
			case 6:
				((EditText) release.findViewById(R.id.o2o_shop_product_release_shopping_limit_num_tv)).setText("3");
				break;
			case 7:
				((EditText) release.findViewById(R.id.o2o_shop_product_release_shopping_num_tv)).setText("2");
				break;
			case 8:
				((EditText) release.findViewById(R.id.o2o_shop_product_release_shopping_num_tv)).setText("30");
				break;
			default:
				break;
			}
		}
		click(release, R.id.o2o_shop_product_release_shopping_delivery_scope_lay);
		Activity range = host.runUntil(O2oNeighborsCoterieActiveReleaseRange.class);
		// The city choice is sent as city_1, matching the city id 1 stored at sign in.
		click(range, R.id.ourCity_rb);
		click(range, R.id.rangeSelect_ok_tv);
		deliverResult(release, range);
		find(release, "本城市");
		tap(release, "发布");
		host.run(800);
		assertEquals("发布商品失败，请重新发布！", toast());
		RecordedRequest create = host.backend.lastRequest("/shopping/shoppings");
		// Prices go out as doubles, so typed 100 and 80 come back as 100.0 and 80.0.
		assertEquals("100.0", create.field("market_price"));
		assertEquals("80.0", create.field("hongkong_price"));
		assertEquals("DELIVERY_HOME", create.field("delivery_method"));
		assertEquals("city_1", create.field("publish_scope"));
		// A failed create keeps the form open.
		assertTrue(!release.isFinishing());
	}
}
