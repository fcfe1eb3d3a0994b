/*
 * Robolectric tests for the checkstand's bottom payment chooser. payWithAlipay launches
 * PayShopActivity with a Trade, a 12.5 price and a name, opens the chooser and picks Alipay. That
 * path posts a form to /alipay/createOrder, stubbed per test. The tests then check the posted
 * fields and the toast that follows, including when the default locale uses a decimal comma.
 */
package com.calnovan.xinleju.common.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;

import com.calnovan.stubs.backend.RecordedRequest;
import com.calnovan.xinleju.GlobalConstants;
import com.calnovan.xinleju.R;
import com.calnovan.xinleju.business.index.Login;
import com.calnovan.xinleju.business.shop.ui.PayShopActivity;
import com.calnovan.xinleju.common.bean.o2o.Trade;
import com.calnovan.xinleju.testsupport.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;

/** Pay through the bottom payment chooser; its own Alipay path asks the payment server for the order. */
@RunWith(RobolectricTestRunner.class)
public class PayChooseTest {

	/**
	 * Created per test with the shared routes file and signed in as an authenticated owner.
	 */
	private Host host;

	@Before
	public void setUp() throws Exception {
		host = new Host("src/test/resources/start/routes.json");
		Login.as(host, GlobalConstants.ID_AUTH_OWNER);
	}

	@After
	public void tearDown() {
		host.stop();
	}

	/** Opens the checkstand for a 12.5 order, as the shop's confirmation screen does, and picks Alipay in the chooser. */
	private void payWithAlipay() throws Exception {
		// orderId and userId on the Trade reappear as the orderId and userId form fields of the
		// payment order request.
		Trade trade = new Trade();
		trade.orderId = "O1";
		trade.userId = "u1";
		trade.notifyUrl = "http://127.0.0.1/notify";
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PayShopActivity.class)
				.putExtra(PayShopActivity.KEY_TRADE, trade).putExtra(PayShopActivity.KEY_SHOP_PRICE, 12.5)
				.putExtra(PayShopActivity.KEY_SHOP_NAME, "水果");
		PayShopActivity checkstand = host.launch(PayShopActivity.class, intent);
		checkstand.findViewById(R.id.shop_checkstand_pay_btn).performClick();
		Dialog chooser = ShadowDialog.getLatestDialog();
		assertTrue(chooser.isShowing());
		chooser.findViewById(R.id.alipay_iv).performClick();
		// Choosing Alipay must dismiss the chooser; run(800) then lets the order request and its
		// reply complete.
		assertFalse(chooser.isShowing());
		host.run(800);
	}

	@Test
	public void alipayOrderFromThePaymentServerEndsUnpaid() throws Exception {
		host.backend.route("POST", "/alipay/createOrder").reply(200,
				"{\"code\":\"SUCCESS\",\"message\":\"\",\"payInfo\":\"partner=1&out_trade_no=O1\"}");
		payWithAlipay();
		RecordedRequest order = host.backend.lastRequest("/alipay/createOrder");
		// The amount is sent with two decimals: 12.5 becomes "12.50".
		assertEquals("12.50", order.field("totalFee"));
		assertEquals("O1", order.field("orderId"));
		assertEquals("u1", order.field("userId"));
		assertEquals("水果", order.field("subject"));
		// Even a SUCCESS reply with payInfo ends in the "支付失败" toast here; showedToast matches any
		// toast shown, not only the latest.
		assertTrue(ShadowToast.showedToast("支付失败"));
	}

	@Test
	public void aCommaLocaleStillSendsTheAmountWithADot() throws Exception {
		host.backend.route("POST", "/alipay/createOrder").reply(200, "{\"code\":\"FAIL\",\"message\":\"\"}");
		Locale locale = Locale.getDefault();
		// Under the German locale a default format would give "12,50"; the finally block restores
		// the old default so later tests keep it.
		Locale.setDefault(Locale.GERMANY);
		try {
			payWithAlipay();
		} finally {
			Locale.setDefault(locale);
		}
		assertEquals("12.50", host.backend.lastRequest("/alipay/createOrder").field("totalFee"));
	}

	@Test
	public void refusedOrFailedPaymentOrderIsReported() throws Exception {
		host.backend.route("POST", "/alipay/createOrder").reply(200, "{\"code\":\"FAIL\",\"message\":\"商户无效\"}");
		payWithAlipay();
		// The toast is a fixed text, not the server's message "商户无效".
		assertEquals("接受订单信息失败", ShadowToast.getTextOfLatestToast());
		// The second call reuses the same host: a 502 reply gives the network-error toast instead.
		host.backend.route("POST", "/alipay/createOrder").reply(502, "{}");
		payWithAlipay();
		assertEquals("网络异常，请重试！", ShadowToast.getTextOfLatestToast());
	}
}
