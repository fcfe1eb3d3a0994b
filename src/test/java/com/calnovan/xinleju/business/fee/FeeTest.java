/*
 * Drives the maintenance-fee screen end to end under Robolectric, checking both what the screen
 * shows and which requests the backend recorded. Each test gets a fresh Host loaded with the fee
 * routes and logs in, either through a stored login and InitActivity or through the ServicesUi
 * login helper. It then walks the screen by clicking visible texts. The paying tests share one
 * path: select a bill, press pay, pick a channel, then answer as the payment screen would. The fee
 * activity then confirms the payment with the server and shows the records. Routes registered
 * inside a test supply the replies that case needs.
 */
package com.calnovan.xinleju.business.fee;

import static com.calnovan.xinleju.testsupport.ServicesUi.byId;
import static com.calnovan.xinleju.testsupport.ServicesUi.click;
import static com.calnovan.xinleju.testsupport.ServicesUi.find;
import static com.calnovan.xinleju.testsupport.ServicesUi.login;
import static com.calnovan.xinleju.testsupport.ServicesUi.texts;
import static com.calnovan.xinleju.testsupport.ServicesUi.top;
import static com.calnovan.xinleju.testsupport.ServicesUi.userInfo;
import static com.calnovan.xinleju.testsupport.ServicesUi.waitFor;
import static com.calnovan.xinleju.testsupport.ServicesUi.waitForRequest;
import static com.calnovan.xinleju.testsupport.ServicesUi.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.calnovan.stubs.backend.RecordedRequest;
import com.calnovan.xinleju.GlobalConstants;
import com.calnovan.xinleju.R;
import com.calnovan.xinleju.business.fee.ui.MaintenanceFeeActivity;
import com.calnovan.xinleju.business.index.Views;
import com.calnovan.xinleju.business.index.ui.IndexActivity;
import com.calnovan.xinleju.business.index.ui.InitActivity;
import com.calnovan.xinleju.business.shop.ui.O2oMpayActivity;
import com.calnovan.xinleju.framework.ui.pullable.PullToRefreshLayout;
import com.calnovan.xinleju.testsupport.Host;
import com.umpay.quickpay.UmpayQuickPayActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** Property fees, against the backend stand-in's O2O property routes. */
@RunWith(RobolectricTestRunner.class)
public class FeeTest {

	/**
	 * Toast expected whenever the logged-in owner has no room; feesNeedAnOwnersRoom compares it
	 * both when the screen opens and when pay is pressed.
	 */
	private static final String NOT_OWNER = "您不是业主，不能执行此操作，请进行认证后再操作，谢谢！";

	/**
	 * Created in setUp and stopped in tearDown for every test; its backend records the requests
	 * the assertions read back.
	 */
	private Host host;

	@Before
	public void setUp() throws Exception {
		// Every test starts from the fee routes file; the home-grid test loads the home routes on
		// top of it.
		host = new Host("src/test/resources/services/fee.json");
	}

	@After
	public void tearDown() {
		// JUnit runs this after failing tests too, so the host never outlives its test.
		host.stop();
	}

	@Test
	public void payABillFromTheHomeGridEndsUnpaidWhenWeChatAnswersCancelled() throws Exception {
		// The path through the home grid also needs the home page replies, not only the fee ones.
		host.backend.loadRoutes(new File("src/test/resources/services/home.json"));
		// The stored login has token t1, an owner with room 1 and community "1", so launching
		// InitActivity can run on to IndexActivity.
		host.storeLogin("t1", userInfo(GlobalConstants.ID_AUTH_OWNER, 1), "1", "幸福小区");
		host.launch(InitActivity.class);
		host.runUntil(IndexActivity.class);
		waitFor(host, "物业缴费");
		click("物业缴费");
		Activity fee = waitFor(host, "物业费");
		assertTrue(fee instanceof MaintenanceFeeActivity);
		// Waits for the amount to appear before reading the total view, so the assertion does not
		// race the load.
		waitFor(host, "120.5");
		// The total view's text holds a leading space before the amount.
		assertEquals(" 120.5", ((TextView) byId(R.id.maintenance_fee_activity_total)).getText().toString());
		assertTrue(texts().contains("房屋：幸福小区1号楼101"));
		assertTrue(texts().contains("01/2016"));
		// The debts request carries room 1, taken from the stored login's user info.
		assertEquals("1", host.backend.lastRequest("/property/debts").query("room_id"));

		// Selecting the bill row comes first; without it 立即缴费 only toasts, as
		// payNeedsASelectedBillAndTheServersOrder shows.
		click("物业费");
		click("立即缴费");
		click(byId(R.id.wxpay_iv));
		// The WeChat path, answered cancelled per the test name, ends by reporting to
		// callBackFromMobile; waiting on that request lets the order and callback requests both be
		// read below.
		waitForRequest(host, "/property/callBackFromMobile");
		RecordedRequest order = host.backend.lastRequest("/property/payBillFees");
		assertEquals("weixin", order.query("payType"));
		assertEquals("F1", order.query("fees_id"));
		assertEquals("F1", host.backend.lastRequest("/property/callBackFromMobile").field("fees_id"));
		// A cancelled payment is reported with the bill id but never confirmed, and the fee screen
		// closes.
		assertNull(host.backend.lastRequest("/property/confirmPay"));
		assertTrue(fee.isFinishing());
	}

	@Test
	public void theHomeGridOffersNoPropertyServicesWithoutAPropertyOffice() throws Exception {
		// An index reply with wuye_id 0 and empty lists, the community without a property office
		// named by the test.
		host.backend.route("GET", "/index/index").reply(200, "{\"code\":1,\"msg\":\"\",\"data\":{\"ad_list\":[],\"active_list\":[],"
				+ "\"current_domain\":{\"community_id\":1,\"group_id\":2,\"wuye_id\":0,\"city_id\":1,\"room_id\":1}}}");
		host.storeLogin("t1", userInfo(GlobalConstants.ID_AUTH_OWNER, 1), "1", "幸福小区");
		host.launch(InitActivity.class);
		host.runUntil(IndexActivity.class);
		// 爱心 stays in the grid, so its appearance shows the grid is built before the absences are
		// checked.
		waitFor(host, "爱心");
		// Each of these cells is missing here; the assertion message names whichever one is found.
		for (String service : new String[] {"物业缴费", "报修投诉", "快递", "图书馆", "家政保洁"}) {
			assertNull(service, find(service));
		}
	}

	@Test
	public void paidBillIsConfirmedAndTheRecordsShown() throws Exception {
		// Sets up an owner with room 1 without going through InitActivity, so the fee screen can
		// be launched directly.
		login(GlobalConstants.ID_AUTH_OWNER, 1);
		MaintenanceFeeActivity fee = host.launch(MaintenanceFeeActivity.class);
		waitFor(host, "物业费");
		click("物业费");
		click("立即缴费");
		// With the default order reply this channel leads to UmpayQuickPayActivity;
		// aBoundCardPaymentIsConfirmedAndTheRecordsShown gets O2oMpayActivity from the same click
		// after an order reply that carries an attach.
		click(byId(R.id.upay_iv));
		Activity ump = host.runUntil(UmpayQuickPayActivity.class);
		// test-only: the UMPay screen answers paid
		Intent paid = new Intent().putExtra("umpResultCode", "0000").putExtra("orderId", "TN2");
		// receiveResult hands the result to the fee activity as if the UMPay intent had returned,
		// so the fee activity's result handling runs.
		shadowOf(fee).receiveResult(ump.getIntent(), Activity.RESULT_OK, paid);
		// The success toast is already showing when the result is delivered, before confirmPay is
		// awaited.
		assertEquals("支付成功！", ShadowToast.getTextOfLatestToast());
		waitForRequest(host, "/property/confirmPay");
		RecordedRequest confirm = host.backend.lastRequest("/property/confirmPay");
		// The confirm carries the order's fields; tradeNo TN2 matches the orderId extra returned
		// above.
		assertEquals("OT2", confirm.field("outTradeNo"));
		assertEquals("TN2", confirm.field("tradeNo"));
		assertEquals("TT2", confirm.field("thirdTradeNo"));
		assertEquals("S2", confirm.field("sign"));
		waitFor(host, "票号：B001");
		// Unlike the cancelled WeChat case, a paid bill keeps the screen open to show the records.
		assertTrue(!fee.isFinishing());
	}

	@Test
	public void aBoundCardPaymentIsConfirmedAndTheRecordsShown() throws Exception {
		// Matches only payType=upay; attach is a string holding single-quoted JSON that describes
		// a bound card, ending with trade number TN3.
		host.backend.route("GET", "/property/payBillFees").query("payType", "upay").reply(200, "{\"code\":1,\"msg\":\"\",\"data\":{"
				+ "\"out_trade_no\":\"OT3\",\"trade_no\":\"TN3\",\"third_trade_no\":\"TT3\",\"sign\":\"S3\",\"attach\":\"{'agreePay':true,"
				+ "'retCode':'0000','retMsg':'','gateId':'1','gateName':'工商银行','lastFourCardid':'1234','tradeState':'','tradeNo':'TN3'}\"}}");
		login(GlobalConstants.ID_AUTH_OWNER, 1);
		MaintenanceFeeActivity fee = host.launch(MaintenanceFeeActivity.class);
		waitFor(host, "物业费");
		click("物业费");
		click("立即缴费");
		click(byId(R.id.upay_iv));
		Activity mpay = host.runUntil(O2oMpayActivity.class);
		// as the bound-card screen answers a confirmed payment
		shadowOf(fee).receiveResult(mpay.getIntent(), Activity.RESULT_OK, new Intent().putExtra("pay_success", true));
		waitForRequest(host, "/property/confirmPay");
		assertEquals("OT3", host.backend.lastRequest("/property/confirmPay").field("outTradeNo"));
		// outTradeNo OT3 and sign S3 in the confirm are the ones from the order reply set up
		// above.
		assertEquals("S3", host.backend.lastRequest("/property/confirmPay").field("sign"));
		waitFor(host, "票号：B001");
	}

	@Test
	public void allBillsByMonth() throws Exception {
		login(GlobalConstants.ID_AUTH_OWNER, 1);
		host.launch(MaintenanceFeeActivity.class);
		// The all-bills tab loads its list from /property/fees.
		click("全部账单");
		waitForRequest(host, "/property/fees");
		waitFor(host, "应收：");
		assertTrue(texts().contains("01/2016"));
		assertEquals("鑫苑物业", host.backend.lastRequest("/property/fees").query("corp_name"));
		// A bill's detail lines stay collapsed until its dropdown indicator is clicked, so 水费 is
		// absent at first.
		assertTrue(find("水费") == null);
		click(byId(R.id.maintenance_fee_all_bill_list_item_dropdown_indicator));
		// On failure the message lists every shown text.
		assertTrue(texts().toString(), find("水费") != null && find("20.5") != null);
	}

	@Test
	public void myPaymentRecords() throws Exception {
		login(GlobalConstants.ID_AUTH_OWNER, 1);
		host.launch(MaintenanceFeeActivity.class);
		click("缴费记录");
		waitFor(host, "票号：B001");
		assertTrue(texts().contains("100.0"));
		// The records list starts at page 1.
		assertEquals("1", host.backend.lastRequest("/property/feesPaid").query("page_num"));
		click(byId(R.id.maintenance_fee_pay_history_list_item_dropdown_indicator));
		// Expanding a record shows its date.
		assertTrue(texts().toString(), find("2015-12-31") != null);
	}

	@Test
	public void aRecordsPageThatFailedToLoadIsAskedForAgain() throws Exception {
		// Only page 2 fails with 500; page 1 still comes from the fee routes file.
		host.backend.route("GET", "/property/feesPaid").query("page_num", "2").reply(500, "{}");
		login(GlobalConstants.ID_AUTH_OWNER, 1);
		host.launch(MaintenanceFeeActivity.class);
		click("缴费记录");
		waitFor(host, "票号：B001");
		// A pull-up at the end of the list asks for page 2, which fails and shows 加载失败.
		pullUp();
		waitFor(host, "加载失败");
		// Advances the clock before the second pull-up.
		host.run(1200);
		pullUp();
		host.run(1000);
		// Three requests: page 1, the failed page 2 and the retried page 2; the last one asks for
		// page 2 again rather than page 3.
		assertEquals(3, host.backend.requests("/property/feesPaid").size());
		assertEquals("2", host.backend.lastRequest("/property/feesPaid").query("page_num"));
	}

	/** The user's pull-up at the end of the shown list: dragged up and let go. */
	private static void pullUp() {
		// Only layouts that are shown get dragged, so a hidden list is never asked for more.
		for (PullToRefreshLayout layout : top(PullToRefreshLayout.class)) {
			if (layout.isShown()) {
				Views.dragUp(layout);
			}
		}
	}

	@Test
	public void payNeedsASelectedBillAndTheServersOrder() throws Exception {
		// An order reply with code 0: the server refuses, and its msg is expected as the toast.
		host.backend.route("GET", "/property/payBillFees").query("payType", "upay").reply(200, "{\"code\":0,\"msg\":\"账单已缴\"}");
		login(GlobalConstants.ID_AUTH_OWNER, 1);
		MaintenanceFeeActivity fee = host.launch(MaintenanceFeeActivity.class);
		waitFor(host, "物业费");
		// The first press, with no bill selected, only toasts and sends no order.
		click("立即缴费");
		assertEquals("请选择要缴费的账单", ShadowToast.getTextOfLatestToast());
		click("物业费");
		click("立即缴费");
		click(byId(R.id.upay_iv));
		waitForToast(host, "账单已缴");
		// The screen stays open after a refused order.
		assertTrue(!fee.isFinishing());
	}

	@Test
	public void billsWithoutANotifyUrlCannotBePaid() throws Exception {
		// A debts reply of a different shape whose single bill lacks a notify url: pressing pay
		// stops at the error toast and the channel picker never appears.
		host.backend.route("GET", "/property/debts").reply(200, "{\"Message\":{\"Head\":{\"IsSucc\":1},\"Lists\":{\"List\":["
				+ "{\"FeesID\":\"F1\",\"CostName\":\"物业费\",\"FeesDueDate\":\"2016-01-31\",\"DebtsAmount\":120.5}]}}}");
		login(GlobalConstants.ID_AUTH_OWNER, 1);
		host.launch(MaintenanceFeeActivity.class);
		waitFor(host, "物业费");
		click("物业费");
		click("立即缴费");
		assertEquals("数据存在错误", ShadowToast.getTextOfLatestToast());
		assertNull(find("微信支付"));
	}

	@Test
	public void feesNeedAnOwnersRoom() throws Exception {
		// An owner without a room (room 0).
		login(GlobalConstants.ID_AUTH_OWNER, 0);
		host.launch(MaintenanceFeeActivity.class);
		waitForToast(host, NOT_OWNER);
		click("立即缴费");
		assertEquals(NOT_OWNER, ShadowToast.getTextOfLatestToast());
		// Without a room neither the debts list nor the total is requested.
		assertNull(host.backend.lastRequest("/property/debts"));
		assertNull(host.backend.lastRequest("/property/debtsTotal"));

		// A bare activity from which to call the static launcher.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		login(GlobalConstants.ID_SHANGJIA, 1);
		// A merchant-group login is refused before any screen starts: the launcher returns false
		// and toasts.
		assertTrue(!FeeManager.launchMaintenanceFeeActivity(activity));
		assertEquals("权限不足，无法操作", ShadowToast.getTextOfLatestToast());
	}
}
