package com.calnovan.xinleju.business.shop;

import static com.calnovan.xinleju.business.shop.ShopTests.click;
import static com.calnovan.xinleju.business.shop.ShopTests.deliverResult;
import static com.calnovan.xinleju.business.shop.ShopTests.find;
import static com.calnovan.xinleju.business.shop.ShopTests.pickPopupRow;
import static com.calnovan.xinleju.business.shop.ShopTests.tap;
import static com.calnovan.xinleju.business.shop.ShopTests.tapRow;
import static com.calnovan.xinleju.business.shop.ShopTests.toast;
import static com.calnovan.xinleju.testsupport.ServicesUi.waitForRequest;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.androidquery.AQuery;
import com.calnovan.stubs.backend.RecordedRequest;
import com.calnovan.xinleju.GlobalConstants;
import com.calnovan.xinleju.R;
import com.calnovan.xinleju.business.shop.ui.O2oMpayActivity;
import com.calnovan.xinleju.business.shop.ui.O2oMpayResultActivity;
import com.calnovan.xinleju.business.shop.ui.O2oShopProductConfirmationActivity;
import com.calnovan.xinleju.business.shop.ui.O2oShopProductDetailActivity;
import com.calnovan.xinleju.business.shop.ui.OrderDetailActivity;
import com.calnovan.xinleju.business.shop.ui.OrderMyListActivity;
import com.calnovan.xinleju.business.shop.ui.PayShopActivity;
import com.calnovan.xinleju.common.bean.o2o.Trade;
import com.calnovan.xinleju.testsupport.Host;
import com.umpay.quickpay.UmpayQuickPayActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The buyer: order a goods item, pay at the checkout, see the result, my paid orders and an order's detail. */
@RunWith(RobolectricTestRunner.class)
public class ShopBuyTest {

	/**
	 * Order fixture for uuid 31 with two of the RICE goods; its order number NO1001 is what the
	 * list row shows and is tapped by.
	 */
	static final String ORDER = "{\"uuid\":31,\"order_num\":\"NO1001\",\"quantity\":2,\"order_status\":\"DELIVERYING\","
			+ "\"ordering_time\":\"2015-06-03 09:00:00\",\"delivery_time\":\"2015-06-04 09:00:00\","
			+ "\"buyer_name\":\"小李\",\"buyer_address\":\"幸福小区1栋101\",\"shopping\":" + ShopBrowseTest.RICE + "}";

	private Host host;

	@Before
	public void setUp() throws Exception {
		host = new Host(null);
		ShopTests.signIn(host, GlobalConstants.ID_REGISTER);
		host.backend.route("GET", "/shopping/shoppings/7").reply(200,
				"{\"code\":1,\"data\":{\"shoppingGroupId\":\"grp7\",\"shopping\":" + ShopBrowseTest.RICE + "}}");
		// The * matches any path below /shopping/orders/, which includes the cancelPay calls the
		// tests look for.
		host.backend.route("POST", "/shopping/orders/*").reply(200, "{\"code\":1}");
	}

	@After
	public void tearDown() {
		host.stop();
	}

	/** The checkout as the order confirmation opens it, for order 31 (two bags of rice). */
	private PayShopActivity openCheckout() throws Exception {
		// The amount is in hundredths: two items at 39.9 make 79.8, and 79.8 × 100 = 7980, the
		// value later sent to the quick-pay order; notifyUrl must be present or the checkout
		// refuses to pay.
		Trade trade = new Trade();
		trade.uuid = "31";
		trade.orderId = "NO1001";
		trade.userId = ShopTests.ME;
		trade.notifyUrl = "http://pay.example/notify";
		trade.amount = 7980;
		trade.orderDate = 20150603L;
		trade.sysId = "100001";
		trade.orderDesc = "有机大米";
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PayShopActivity.class);
		intent.putExtra("trade", trade);
		intent.putExtra("shopPrice", 79.8);
		intent.putExtra("shopName", "有机大米");
		intent.putExtra("to", "商户");
		return host.launch(PayShopActivity.class, intent);
	}

	/**
	 * Opens the channel dialog with the 支付 button, then clicks the given channel icon inside the
	 * dialog that was shown last.
	 */
	private void choose(Activity checkout, int payView) {
		tap(checkout, "支付");
		ShadowDialog.getLatestDialog().findViewById(payView).performClick();
	}

	@Test
	public void confirmAnOrder() throws Exception {
		// The order reply supplies the trade fields that the checkout is opened with.
		host.backend.route("POST", "/shopping/orders").reply(200, "{\"code\":1,\"data\":{\"uuid\":\"31\","
				+ "\"orderId\":\"NO1001\",\"userId\":\"u-me\",\"notifyUrl\":\"http://pay.example/notify\",\"amount\":7980}}");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), O2oShopProductDetailActivity.class);
		intent.putExtra("shopUuid", 7L);
		Activity detail = host.launch(O2oShopProductDetailActivity.class, intent);
		host.run(800);

		tap(detail, "购买");
		Activity confirm = host.runUntil(O2oShopProductConfirmationActivity.class);
		find(confirm, "确认订单");
		find(confirm, "小李");
		find(confirm, "13800000000");
		assertEquals("幸福小区1栋101",
				((EditText) confirm.findViewById(R.id.o2o_product_confirmation_adress)).getText().toString());
		// One tap raises the quantity from 1 to 2, so the total becomes 2 × 39.9 = 79.8.
		click(confirm, R.id.o2o_product_confirmation_product_add);
		find(confirm, "79.8");
		// Row 1 of the date popup and row 5 of the time popup; the time row becomes "18:00-20:00",
		// appended to the shown date text with no separator, as the to_home_time check expects.
		click(confirm, R.id.o2o_product_confirmation_deliverly_home_date_lay);
		pickPopupRow(1);
		click(confirm, R.id.o2o_product_confirmation_deliverly_home_time_lay);
		pickPopupRow(5);
		String date = ((android.widget.TextView) confirm
				.findViewById(R.id.o2o_product_confirmation_deliverly_home_date_tv)).getText().toString();
		click(confirm, R.id.o2o_product_confirmation_submit_btn);

		Activity checkout = host.runUntil(PayShopActivity.class);
		RecordedRequest order = host.backend.lastRequest("/shopping/orders");
		// The goods id is sent as a nested form field named shopping.uuid.
		assertEquals("7", order.field("shopping.uuid"));
		assertEquals("2", order.field("quantity"));
		// ONLINE is the default; tapping 货到付款 switches it to OFFLINE.
		assertEquals("ONLINE", order.field("payment_type"));
		assertEquals(date + "18:00-20:00", order.field("to_home_time"));
		assertEquals("小李", order.field("buyer_name"));
		assertEquals("13800000000", order.field("buyer_phone"));
		assertEquals("幸福小区1栋101", order.field("buyer_address"));
		find(checkout, "收银台");
		find(checkout, "79.8");
		find(checkout, "有机大米");
		find(checkout, "商户");
	}

	@Test
	public void payAtTheCheckoutEndsUnpaid() throws Exception {
		// With agreePay false, the checkout starts the Umpay SDK activity; with agreePay true
		// (next test), it opens O2oMpayActivity for SMS confirmation instead.
		host.backend.route("POST", "/ump/createOrder").reply(200, "{\"agreePay\":false,\"tradeNo\":\"T1\"}");
		PayShopActivity checkout = openCheckout();

		choose(checkout, R.id.upay_iv);
		UmpayQuickPayActivity sdk = host.runUntil(UmpayQuickPayActivity.class);
		RecordedRequest create = host.backend.lastRequest("/ump/createOrder");
		assertEquals("NO1001", create.field("orderId"));
		assertEquals("7980", create.field("amount"));
		// The checkout sends an expiry of 24 with every quick-pay order it creates.
		assertEquals("24", create.field("expireTime"));
		// The SDK screen returns no payment, so the result screen shows failure and the unpaid
		// order is cancelled.
		deliverResult(checkout, sdk);

		Activity result = host.runUntil(O2oMpayResultActivity.class);
		find(result, "支付失败");
		host.run(300);
		assertNotNull("the unpaid order is cancelled", host.backend.lastRequest("/shopping/orders/31/cancelPay"));
		assertTrue(checkout.isFinishing());
	}

	@Test
	public void confirmUmpayWithAnSmsCode() throws Exception {
		host.backend.route("POST", "/ump/createOrder").reply(200,
				"{\"agreePay\":true,\"tradeNo\":\"T1\",\"gateName\":\"工商银行\",\"lastFourCardid\":\"1234\"}");
		host.backend.route("GET", "/ump/sendSM").reply(200, "{\"retCode\":\"0000\"}");
		// retCode 0001 is a failure whose retMsg becomes the toast once the result reaches the
		// checkout.
		host.backend.route("GET", "/ump/confirmPay").reply(200, "{\"retCode\":\"0001\",\"retMsg\":\"余额不足\"}");
		PayShopActivity checkout = openCheckout();
		choose(checkout, R.id.upay_iv);

		O2oMpayActivity mpay = host.runUntil(O2oMpayActivity.class);
		find(mpay, "T1");
		// Only the last four card digits are shown, after fifteen asterisks.
		find(mpay, "银行卡号：***************1234");
		find(mpay, "¥79.80元");
		click(mpay, R.id.send_chockcode_btn);
		// Long enough for the send request to answer and for the resend countdown text to appear.
		host.run(1200);
		assertEquals("已发送验证码！", toast());
		assertTrue(Host.texts(mpay).toString(), Host.texts(mpay).toString().contains("秒后重发"));
		assertEquals("T1", host.backend.lastRequest("/ump/sendSM").query("tradeNo"));
		((EditText) mpay.findViewById(R.id.sms_chock_code)).setText("123456");
		tap(mpay, "确认支付");
		host.run(500);
		RecordedRequest confirm = host.backend.lastRequest("/ump/confirmPay");
		assertEquals("123456", confirm.query("verifyCode"));
		assertEquals(ShopTests.ME, confirm.query("userId"));
		// The SMS screen finishes once confirmPay answers with a body, even a failing one; an HTTP
		// 500 in a later test keeps it open.
		assertTrue(mpay.isFinishing());

		deliverResult(checkout, mpay);
		assertEquals("余额不足", toast());
		find(host.runUntil(O2oMpayResultActivity.class), "支付失败");
	}

	@Test
	public void thePaymentResultLeadsToMyOrders() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), O2oMpayResultActivity.class);
		intent.putExtra("pay_ok", true);
		Activity result = host.launch(O2oMpayResultActivity.class, intent);
		find(result, "支付成功");
		tap(result, "查看订单");
		host.runUntil(OrderMyListActivity.class);
		// Opening the order list closes the result screen.
		assertTrue(result.isFinishing());
	}

	@Test
	public void myPaidOrdersAndAnOrdersDetail() throws Exception {
		host.backend.route("GET", "/shopping/orders/byPayStatus").reply(200,
				"{\"code\":1,\"data\":{\"page_num\":1,\"has_more\":false,\"order_list\":[" + ORDER + "]}}");
		host.backend.route("GET", "/shopping/orders/31").reply(200, "{\"code\":1,\"data\":{\"order\":" + ORDER + "}}");
		Activity orders = host.launch(OrderMyListActivity.class);
		host.run(800);

		// The list asks only for orders whose pay status is PAY_SUCCESS.
		assertEquals("PAY_SUCCESS", host.backend.lastRequest("/shopping/orders/byPayStatus").query("payStatus"));
		find(orders, "我的订单");
		find(orders, "有机大米");
		find(orders, "NO1001");
		find(orders, "未知");
		tapRow(orders, "NO1001");
		Activity detail = host.runUntil(OrderDetailActivity.class);
		host.run(500);
		find(detail, "订单详情");
		find(detail, "幸福小区1栋101");
		find(detail, "老王");
		find(detail, "送货上门");
		// A buyer sees the order without the status controls.
		assertEquals("the status controls are the merchant's", android.view.View.GONE,
				detail.findViewById(R.id.o2o_shop_manger_order_detail_manger_lay).getVisibility());
	}

	@Test
	public void onlySignedInBuyersOfOthersGoodsReachTheOrder() throws Exception {
		// Starting as a guest: the buy tap must show the login prompt; property staff then get a
		// popup saying the feature is not open, and the seller of the goods gets a toast, with no
		// activity started in any case.
		com.calnovan.xinleju.business.index.ui.IndexActivity.clearLogin();
		host.backend.route("GET", "/shopping/shoppings/7").reply(200,
				"{\"code\":1,\"data\":{\"shopping\":" + ShopBrowseTest.RICE.replace("u-seller", ShopTests.ME) + "}}");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), O2oShopProductDetailActivity.class);
		intent.putExtra("shopUuid", 7L);
		Activity detail = host.launch(O2oShopProductDetailActivity.class, intent);
		host.run(800);

		tap(detail, "购买");
		assertTrue(ShadowDialog.getLatestDialog() instanceof com.calnovan.xinleju.business.account.login.TipLoginDialog);
		ShopTests.signIn(host, GlobalConstants.ID_WUYE);
		tap(detail, "购买");
		assertNotNull("property staff are told the function is not open", ShopTests.find(
				org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
						.getContentView(), "该功能暂未开通"));
		ShopTests.signIn(host, GlobalConstants.ID_REGISTER);
		tap(detail, "购买");
		assertEquals("不能购买自己的商品！", toast());
		host.run(200);
		assertEquals(null, host.startNext());
	}

	@Test
	public void theOrderIsCheckedBeforeItIsSent() throws Exception {
		// The item is built from RICE with inventory 2, and this route refuses the order with code
		// -1 and msg.
		host.backend.route("POST", "/shopping/orders").reply(200, "{\"code\":-1,\"msg\":\"已售罄\"}");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), O2oShopProductConfirmationActivity.class);
		intent.putExtra("product", new com.google.gson.GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create()
				.fromJson(ShopBrowseTest.RICE.replace("\"inventory\":20", "\"inventory\":2"),
						com.calnovan.xinleju.business.shop.entity.Shopping.class));
		Activity confirm = host.launch(O2oShopProductConfirmationActivity.class, intent);

		click(confirm, R.id.o2o_product_confirmation_product_add);
		// The second tap would make 3 against an inventory of 2, so it toasts and the total stays
		// at 79.8.
		click(confirm, R.id.o2o_product_confirmation_product_add);
		assertEquals("库存数量不足！", toast());
		find(confirm, "79.8");
		((EditText) confirm.findViewById(R.id.o2o_product_confirmation_adress)).setText(" ");
		click(confirm, R.id.o2o_product_confirmation_submit_btn);
		assertEquals("请先填写收货地址", toast());
		((EditText) confirm.findViewById(R.id.o2o_product_confirmation_adress)).setText("幸福小区2栋");
		click(confirm, R.id.o2o_product_confirmation_submit_btn);
		assertEquals("请选择送货上门日期", toast());
		click(confirm, R.id.o2o_product_confirmation_deliverly_home_date_lay);
		pickPopupRow(2);
		click(confirm, R.id.o2o_product_confirmation_submit_btn);
		assertEquals("请选择送货上门时间段", toast());
		click(confirm, R.id.o2o_product_confirmation_deliverly_home_time_lay);
		pickPopupRow(0);
		tap(confirm, "货到付款");
		find(confirm, "货到付款");
		click(confirm, R.id.o2o_product_confirmation_submit_btn);
		host.run(500);
		// The server's msg becomes the toast and no next activity starts, while the request still
		// carries OFFLINE and the edited address.
		assertEquals("已售罄", toast());
		RecordedRequest order = host.backend.lastRequest("/shopping/orders");
		assertEquals("OFFLINE", order.field("payment_type"));
		assertEquals("幸福小区2栋", order.field("buyer_address"));
		assertEquals(null, host.startNext());
	}

	@Test
	public void eachUserMayBuyUpToTheLimit() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), O2oShopProductConfirmationActivity.class);
		intent.putExtra("product", new com.google.gson.GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create()
				.fromJson(ShopBrowseTest.RICE.replace("\"limit_count\":5", "\"limit_count\":1"),
						com.calnovan.xinleju.business.shop.entity.Shopping.class));
		Activity confirm = host.launch(O2oShopProductConfirmationActivity.class, intent);

		// With limit_count 1, the first add is already refused with the limit toast.
		click(confirm, R.id.o2o_product_confirmation_product_add);
		assertEquals("每个用户限购数为：1", toast());
	}

	@Test
	public void theCheckoutNeedsAWholeTradeAndCancelsWhenLeft() throws Exception {
		PayShopActivity checkout = openCheckout();
		// A second checkout is launched with a trade whose notifyUrl is null, and its pay button
		// is refused before any request.
		Trade broken = (Trade) checkout.getIntent().getSerializableExtra("trade");
		broken.notifyUrl = null;
		Intent intent = new Intent(checkout.getIntent()).putExtra("trade", broken);
		PayShopActivity brokenCheckout = host.launch(PayShopActivity.class, intent);
		tap(brokenCheckout, "支付");
		assertEquals("商品信息有误，请重新选择购买！", toast());

		// Leaving the valid checkout with back cancels order 31 and finishes the screen.
		checkout.onBackPressed();
		host.run(500);
		assertNotNull(host.backend.lastRequest("/shopping/orders/31/cancelPay"));
		assertTrue(checkout.isFinishing());
	}

	@Test
	public void weChatPayEndsUnpaidUnlessPaid() throws Exception {
		// The WeChat path fetches its pay parameters by order number with pay_type W before
		// WXPayEntryActivity opens.
		host.backend.route("GET", "/shopping/orders/getTradeNo").reply(200, "{\"code\":1,\"data\":{\"appId\":\"wx1\","
				+ "\"partnerId\":\"p1\",\"prepayId\":\"pre1\",\"nonceStr\":\"n\",\"timestamp\":\"1\",\"sign\":\"s\"}}");
		host.backend.route("POST", "/shopping/orders/payCallBackForWx").reply(200, "{\"code\":1,\"msg\":\"success\"}");
		PayShopActivity checkout = openCheckout();

		choose(checkout, R.id.wxpay_iv);
		host.runUntil(com.calnovan.xinleju.wxapi.WXPayEntryActivity.class);
		host.run(500);
		RecordedRequest tradeNo = host.backend.lastRequest("/shopping/orders/getTradeNo");
		assertEquals("NO1001", tradeNo.query("order_num"));
		assertEquals("W", tradeNo.query("pay_type"));
		// Without a WeChat answer the callback reports retCode 00, the order is cancelled and the
		// checkout closes.
		assertEquals("00", host.backend.lastRequest("/shopping/orders/payCallBackForWx").field("retCode"));
		assertNotNull(host.backend.lastRequest("/shopping/orders/31/cancelPay"));
		assertTrue(checkout.isFinishing());

		// Paid, as WeChat answers a paid order (test-only: its callback screen started with errCode 0).
		PayShopActivity paid = openCheckout();
		Intent wx = new Intent(RuntimeEnvironment.getApplication(), com.calnovan.xinleju.wxapi.WXPayEntryActivity.class);
		wx.putExtra("_wxapi_baseresp_errcode", 0);
		host.launch(com.calnovan.xinleju.wxapi.WXPayEntryActivity.class, wx);
		find(host.runUntil(O2oMpayResultActivity.class), "支付成功");
		host.run(500);
		// Error code 0 reports retCode 01, shows success and closes this second checkout.
		assertEquals("01", host.backend.lastRequest("/shopping/orders/payCallBackForWx").field("retCode"));
		assertTrue(paid.isFinishing());
	}

	@Test
	public void alipayEndsUnpaid() throws Exception {
		host.backend.route("POST", "/alipay/createOrder").reply(200, "{\"code\":\"SUCCESS\",\"payInfo\":\"info\"}");
		PayShopActivity checkout = openCheckout();

		choose(checkout, R.id.alipay_iv);
		find(host.runUntil(O2oMpayResultActivity.class), "支付失败");
		RecordedRequest create = host.backend.lastRequest("/alipay/createOrder");
		// Alipay gets the amount as a decimal with two places, 79.80, not the 7980 in hundredths
		// that quick pay receives.
		assertEquals("79.80", create.field("totalFee"));
		assertEquals("NO1001", create.field("orderId"));
		host.run(500);
		assertNotNull(host.backend.lastRequest("/shopping/orders/31/cancelPay"));
		assertEquals("支付失败", toast());
	}

	@Test
	public void theSmsPaymentsChecksAndAnswers() throws Exception {
		host.backend.route("POST", "/ump/createOrder").reply(200, "{\"agreePay\":true,\"tradeNo\":\"T1\"}");
		// retCode 9999 from sendSM is a failure toast; the 500 from confirmPay gives the network
		// toast and leaves the screen open so the user can try again.
		host.backend.route("GET", "/ump/sendSM").reply(200, "{\"retCode\":\"9999\"}");
		host.backend.route("GET", "/ump/confirmPay").reply(500, "{}");
		PayShopActivity checkout = openCheckout();
		choose(checkout, R.id.upay_iv);
		O2oMpayActivity mpay = host.runUntil(O2oMpayActivity.class);

		tap(mpay, "确认支付");
		// Confirming before any code is typed is refused locally.
		assertEquals("请填写短信验证码！", toast());
		click(mpay, R.id.send_chockcode_btn);
		host.run(500);
		assertEquals("发送验证码失败，请重新获取短信验证码！", toast());
		((EditText) mpay.findViewById(R.id.sms_chock_code)).setText("123456");
		tap(mpay, "确认支付");
		host.run(500);
		assertEquals("网络异常，请重试！", toast());
		assertTrue("the code can be sent again", !mpay.isFinishing());
		// Paid (test-only: the payment server's answer given by this test).
		host.backend.route("GET", "/ump/confirmPay").reply(200, "{\"retCode\":\"0000\",\"retMsg\":\"支付成功\"}");
		tap(mpay, "确认支付");
		host.run(500);
		deliverResult(checkout, mpay);
		find(host.runUntil(O2oMpayResultActivity.class), "支付成功");
		// A successful payment must not cancel the order.
		assertEquals(null, host.backend.lastRequest("/shopping/orders/31/cancelPay"));
		assertTrue(checkout.isFinishing());

		PayShopActivity again = openCheckout();
		choose(again, R.id.upay_iv);
		O2oMpayActivity cancelled = host.runUntil(O2oMpayActivity.class);
		// Cancelling the SMS screen reports the payment as not completed once the result is
		// delivered.
		tap(cancelled, "取消");
		deliverResult(again, cancelled);
		assertEquals("支付未完成", toast());
	}

	@Test
	public void tradeStatusIsAskedOfTheShoppingOrder() throws Exception {
		// Asks for the trade status of order 31 and waits until the backend has recorded the call:
		// a GET on the order path whose raw query begins with tradeQuery.
		ShopRequest.getTradeStatus(31).execute(new AQuery(RuntimeEnvironment.getApplication()), -1L);
		waitForRequest(host, "/shopping/orders/31");
		RecordedRequest sent = host.backend.lastRequest("/shopping/orders/31");
		assertEquals("GET", sent.method);
		assertTrue(sent.rawQuery, sent.rawQuery.startsWith("tradeQuery"));
	}
}
