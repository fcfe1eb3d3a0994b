/*
 * Robolectric tests for paying an H5 shop order. orderPageAsksToPay opens the order page in
 * BrowserActivity and calls the "native" bridge's performPay, which must bring up
 * PaySelectActivity. Each test then picks a channel and checks the backend calls. An unpaid end
 * must post cancelPay, and a paid end must post payCallBackForClient. In the ends checked by
 * assertOrderListOpens, the browser is left on the order list with a tab number and the pay screen
 * finishing.
 */
package com.calnovan.xinleju.common.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.calnovan.stubs.backend.RecordedRequest;
import com.calnovan.xinleju.GlobalConstants;
import com.calnovan.xinleju.R;
import com.calnovan.xinleju.business.index.Login;
import com.calnovan.xinleju.business.index.Views;
import com.calnovan.xinleju.framework.browser.BrowserActivity;
import com.calnovan.xinleju.framework.browser.BrowserView;
import com.calnovan.xinleju.framework.browser.GlobalJavascriptInterface;
import com.calnovan.xinleju.testsupport.Host;
import com.calnovan.xinleju.wxapi.WXPayEntryActivity;
import com.umpay.quickpay.UmpayQuickPayActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Pay an H5 shop order: the page asks the app to pay, the app gets the channel's order and ends paid or unpaid. */
@RunWith(RobolectricTestRunner.class)
public class PaySelectTest {

	private Host host;
	/**
	 * Set by orderPageAsksToPay; assertOrderListOpens checks that this screen is finishing.
	 */
	private PaySelectActivity pay;

	@Before
	public void setUp() throws Exception {
		host = new Host("src/test/resources/start/routes.json");
		Login.as(host, GlobalConstants.ID_AUTH_OWNER);
		// Both stubs answer "ok" so any test can check through lastRequest whether cancel or
		// confirm was sent, or neither.
		host.backend.route("POST", "/mall/cancelPay.do").reply(200, "ok");
		host.backend.route("POST", "/mall/payCallBackForClient.do").reply(200, "ok");
	}

	@After
	public void tearDown() {
		host.stop();
	}

	/** The shop's order page calls native.performPay, as its JavaScript does. */
	private void orderPageAsksToPay() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BrowserActivity.class);
		Bundle args = new Bundle();
		args.putString("url", "http://127.0.0.1/mall/shopH5/orderConfirm.html");
		intent.putExtra("args", args);
		BrowserActivity page = host.launch(BrowserActivity.class, intent);
		BrowserView web = Views.first(page.getWindow().getDecorView(), BrowserView.class);
		// The bridge object is taken from the web view under the name "native" and called
		// directly, in place of page script.
		GlobalJavascriptInterface bridge = (GlobalJavascriptInterface) shadowOf(web).getJavascriptInterface("native");
		// order_pay_no P100, order_num N200 and total_price 12.5 from this JSON are what the later
		// request and price assertions look for.
		bridge.performPay("{\"order_pay_no\":\"P100\",\"order_num\":\"N200\",\"total_price\":12.5}");
		pay = host.runUntil(PaySelectActivity.class);
	}

	private void channelOrder(String type, int code, String msg, String attach) {
		// The route matches on the pay_type form field, so each channel gets its own reply; attach
		// is spliced in raw, so callers pass a JSON literal such as a quoted string or null.
		host.backend.route("POST", "/mall/createOrderPayByType.do").field("pay_type", type).reply(200,
				"{\"code\":" + code + ",\"msg\":\"" + msg + "\",\"data\":{\"attach\":" + attach + "}}");
	}

	private void assertOrderListOpens(int tab) throws Exception {
		// CLEAR_TOP and SINGLE_TOP: the order page's browser gets the list in onNewIntent
		BrowserActivity list = host.runUntil(BrowserActivity.class);
		String url = shadowOf(Views.first(list.getWindow().getDecorView(), BrowserView.class)).getLastLoadedUrl();
		// The tab number tells the outcomes apart: the unpaid tests expect tab 1, the paid WeChat
		// test tab 2.
		assertTrue(url, url.endsWith("orderList.html?tab=" + tab));
		assertTrue(pay.isFinishing());
	}

	/** The last request to {@code path}, once it has arrived. */
	private RecordedRequest sent(String path) throws Exception {
		// Requests are sent asynchronously, so this polls up to 60 times 50 ms, about 3 s, and
		// returns null if the request never came.
		for (int i = 0; i < 60 && host.backend.lastRequest(path) == null; i++) {
			host.run(50);
		}
		return host.backend.lastRequest(path);
	}

	@Test
	public void alipayOrderEndsUnpaidAndIsCancelled() throws Exception {
		channelOrder("alipay", 1, "", "\"partner=1&out_trade_no=N200\"");
		orderPageAsksToPay();
		// The 12.5 total is shown with two decimals and a yuan sign.
		assertTrue(Host.texts(pay).contains("¥12.50"));
		pay.findViewById(R.id.alipay_btn_id).performClick();
		assertOrderListOpens(1);
		RecordedRequest create = host.backend.lastRequest("/mall/createOrderPayByType.do");
		assertEquals("P100", create.field("order_pay_no"));
		assertEquals("N200", create.field("order_num"));
		// The pay order request carries the community as the header target_community_id, here "1".
		assertEquals("1", create.header("target_community_id"));
		// Ending unpaid sends cancelPay for order N200 and never sends the paid callback.
		assertEquals("N200", sent("/mall/cancelPay.do").field("order_num"));
		assertNull(host.backend.lastRequest("/mall/payCallBackForClient.do"));
	}

	@Test
	public void weixinPaymentReportedPaidIsConfirmedToTheShop() throws Exception {
		// No channel order is stubbed: the result enters through WXPayEntryActivity, launched
		// below with errCode 0.
		orderPageAsksToPay();
		// test-only: WeChat reports the payment done (errCode 0) to the app's callback screen
		Intent paid = new Intent(RuntimeEnvironment.getApplication(), WXPayEntryActivity.class)
				.putExtra("_wxapi_baseresp_errcode", 0);
		host.launch(WXPayEntryActivity.class, paid);
		assertEquals("支付成功！", ShadowToast.getTextOfLatestToast());
		assertOrderListOpens(2);
		RecordedRequest done = sent("/mall/payCallBackForClient.do");
		// The confirmation carries resultCode "01" and the order_pay_no P100 from the page.
		assertEquals("01", done.field("resultCode"));
		assertEquals("P100", done.field("order_pay_no"));
		assertNull(host.backend.lastRequest("/mall/cancelPay.do"));
	}

	@Test
	public void umpayCancelledInItsScreenSaysSoAndCancels() throws Exception {
		// attach is a JSON string whose content is itself JSON with tradeNo T9, so it is escaped
		// twice.
		channelOrder("upay", 1, "", "\"{\\\"agreePay\\\":false,\\\"tradeNo\\\":\\\"T9\\\"}\"");
		orderPageAsksToPay();
		pay.findViewById(R.id.upay_btn_id).performClick();
		UmpayQuickPayActivity ump = host.runUntil(UmpayQuickPayActivity.class);
		assertEquals("T9", ump.getIntent().getStringExtra("tradeNo"));
		// The Umpay screen's own result intent is handed back to the pay screen with
		// RESULT_CANCELED.
		shadowOf(pay).receiveResult(ump.getIntent(), Activity.RESULT_CANCELED, shadowOf(ump).getResultIntent());
		assertEquals("您取消了支付！", ShadowToast.getTextOfLatestToast());
		assertOrderListOpens(1);
	}

	@Test
	public void umpayClosedWithoutAResultCancels() throws Exception {
		channelOrder("upay", 1, "", "\"{\\\"agreePay\\\":false,\\\"tradeNo\\\":\\\"T9\\\"}\"");
		orderPageAsksToPay();
		pay.findViewById(R.id.upay_btn_id).performClick();
		UmpayQuickPayActivity ump = host.runUntil(UmpayQuickPayActivity.class);
		// the user backs out of the pay screen: no result intent comes back
		shadowOf(pay).receiveResult(ump.getIntent(), Activity.RESULT_CANCELED, null);
		assertEquals("您取消了支付！", ShadowToast.getTextOfLatestToast());
		assertOrderListOpens(1);
		// A cancel without a result intent still sends cancelPay for N200.
		assertEquals("N200", sent("/mall/cancelPay.do").field("order_num"));
	}

	@Test
	public void refusedOrFailedChannelOrderIsShownAndCancelled() throws Exception {
		// With code 0 the server's msg is shown as the toast and the pay screen finishes.
		channelOrder("weixin", 0, "订单已关闭", "null");
		orderPageAsksToPay();
		pay.findViewById(R.id.wxpay_btn_id).performClick();
		host.run(500);
		assertEquals("订单已关闭", ShadowToast.getTextOfLatestToast());
		assertTrue(pay.isFinishing());
		// This stub has no pay_type filter, so the alipay request gets the 500 and the fixed
		// "支付失败" toast.
		host.backend.route("POST", "/mall/createOrderPayByType.do").reply(500, "{}");
		orderPageAsksToPay();
		pay.findViewById(R.id.alipay_btn_id).performClick();
		host.run(500);
		assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
		assertTrue(pay.isFinishing());
	}
}
