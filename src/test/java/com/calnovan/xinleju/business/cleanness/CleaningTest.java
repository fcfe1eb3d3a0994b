/*
 * Walks the home-cleaning flows through the real screens against routes loaded from cleaning.json,
 * checking the requests each step sends. The flows are booking from the home grid, choosing a
 * cleaner and reading her reviews, paying by WeChat or UnionPay, following and rating orders, the
 * form's checks and the resident-only gate. Tests either start from InitActivity with a stored
 * login, or log in through ServicesUi and launch one screen with the extras it needs.
 * launchPayOrder opens the pay screen for order N009 with fee id o9. The payment tests look for
 * those values in the payOrder, cancelPay and payCallBack requests.
 */
package com.calnovan.xinleju.business.cleanness;

import static com.calnovan.xinleju.testsupport.ServicesUi.byId;
import static com.calnovan.xinleju.testsupport.ServicesUi.click;
import static com.calnovan.xinleju.testsupport.ServicesUi.deliver;
import static com.calnovan.xinleju.testsupport.ServicesUi.find;
import static com.calnovan.xinleju.testsupport.ServicesUi.login;
import static com.calnovan.xinleju.testsupport.ServicesUi.texts;
import static com.calnovan.xinleju.testsupport.ServicesUi.userInfo;
import static com.calnovan.xinleju.testsupport.ServicesUi.waitFor;
import static com.calnovan.xinleju.testsupport.ServicesUi.waitForRequest;
import static com.calnovan.xinleju.testsupport.ServicesUi.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.RatingBar;

import com.calnovan.stubs.backend.RecordedRequest;
import com.calnovan.xinleju.GlobalConstants;
import com.calnovan.xinleju.R;
import com.calnovan.xinleju.business.cleanness.entity.Cleaner;
import com.calnovan.xinleju.business.cleanness.ui.CleanersActivity;
import com.calnovan.xinleju.business.cleanness.ui.CleannessActivity;
import com.calnovan.xinleju.business.cleanness.ui.CommentOrderActivity;
import com.calnovan.xinleju.business.cleanness.ui.CommentsActivity;
import com.calnovan.xinleju.business.cleanness.ui.PayOrderActivity;
import com.calnovan.xinleju.business.index.ui.IndexActivity;
import com.calnovan.xinleju.business.index.ui.InitActivity;
import com.calnovan.xinleju.testsupport.Host;
import com.calnovan.xinleju.wxapi.WXPayEntryActivity;
import com.google.gson.Gson;
import com.umpay.quickpay.UmpayQuickPayActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/** Home cleaning, against the backend stand-in's O2O cleaning routes. */
@RunWith(RobolectricTestRunner.class)
public class CleaningTest {

	/**
	 * Cleaner c1 as JSON for Gson. my_count 1 and comment_count 3 show up as 我预约过1次 and 3条评价, and
	 * the pay tests pass this cleaner as the order's cleaner.
	 */
	private static final String C1 = "{\"uuid\":\"c1\",\"name\":\"王阿姨\",\"age\":40,\"native_place\":\"安徽\","
			+ "\"service_count\":12,\"my_count\":1,\"star_level\":4,\"image\":\"\",\"comment_count\":3}";

	private Host host;

	@Before
	public void setUp() throws Exception {
		// Each test starts from the cleaning routes; single tests add or override routes on
		// host.backend.
		host = new Host("src/test/resources/services/cleaning.json");
	}

	@After
	public void tearDown() {
		host.stop();
	}

	@Test
	public void bookCleaningFromTheHomeGrid() throws Exception {
		// The home page needs its own routes on top of the cleaning ones to show the 家政保洁 tile.
		host.backend.loadRoutes(new File("src/test/resources/services/home.json"));
		// Login t1 as an authenticated owner of community 1 (幸福小区); the fee request below carries
		// that id.
		host.storeLogin("t1", userInfo(GlobalConstants.ID_AUTH_OWNER, 1), "1", "幸福小区");
		host.launch(InitActivity.class);
		host.runUntil(IndexActivity.class);
		waitFor(host, "家政保洁");
		click("家政保洁");
		// The fee range 31.0 to 37.0 is 30 plus a day-of-week value from 1 to 7, the same rule the
		// price check below uses.
		Activity cleanness = waitFor(host, "31.0~37.0元/小时，3小时起");
		assertTrue(cleanness instanceof CleannessActivity);
		assertEquals("1", host.backend.lastRequest("/cleaner/cleanerFees").query("community_id"));

		// Confirming both pickers with their defaults gives 3 hours from 08:00:00, which the
		// cleaner search then carries.
		click("选择上门服务时间");
		click("确定");
		click("选择服务时长");
		click("确定");
		waitFor(host, "2位保洁");
		// Kept so the order can be checked against the same begin_time.
		RecordedRequest search = host.backend.lastRequest("/cleaner/cleaners");
		assertEquals("3", search.query("service_duration"));
		assertTrue(search.query("begin_time"), search.query("begin_time").endsWith(" 08:00:00"));

		click("2位保洁");
		Activity cleaners = host.runUntil(CleanersActivity.class);
		waitFor(host, "服务 5次");
		// Picking 赵阿姨 closes the cleaner list; deliver passes that closed list back to the booking
		// screen, after which the order names cleaner c2.
		click("赵阿姨");
		host.run(400);
		assertTrue(cleaners.isFinishing());
		deliver(cleanness, cleaners);
		click("提交订单");
		PayOrderActivity pay = host.runUntil(PayOrderActivity.class);

		RecordedRequest order = host.backend.lastRequest("/cleaner/cleanerOrders");
		assertEquals("POST", order.method);
		assertEquals("c2", order.field("cleaner.uuid"));
		assertEquals("3", order.field("service_duration"));
		assertEquals(search.query("begin_time"), order.field("begin_time"));
		// The expected rate is worked out for tomorrow. DAY_OF_WEEK runs from 1 (Sunday) to 7, so
		// if tomorrow is Tuesday the rate is 30 + 3, shown as ¥33.0/小时.
		Calendar tomorrow = Calendar.getInstance(Locale.CHINESE);
		tomorrow.add(Calendar.DAY_OF_YEAR, 1);
		String price = "¥" + (30 + tomorrow.get(Calendar.DAY_OF_WEEK)) + ".0/小时";
		// The screen's texts serve as the failure message, so a mismatch shows what was displayed.
		assertTrue(Host.texts(pay).toString(), Host.texts(pay).contains(price));
		assertTrue(Host.texts(pay).contains("赵阿姨"));
		assertTrue(Host.texts(pay).contains("90.00"));
	}

	@Test
	public void chooseACleanerAndReadHerReviews() throws Exception {
		login(GlobalConstants.ID_AUTH_OWNER, 1);
		Cleaner c1 = new Gson().fromJson(C1, Cleaner.class);
		// CleanersActivity reads its inputs from one Bundle under the args extra: start time,
		// duration 4, the chosen cleaner and an empty cleaner list.
		Bundle args = new Bundle();
		args.putString("startTime", "2016-03-05 09:00:00");
		args.putInt("remainTime", 4);
		args.putParcelable("cleaner", c1);
		args.putParcelableArrayList("cleaners", new ArrayList<Cleaner>());
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CleanersActivity.class);
		intent.putExtra("args", args);
		CleanersActivity cleaners = host.launch(CleanersActivity.class, intent);
		waitFor(host, "3条评价");
		assertTrue(texts().contains("我预约过1次"));
		// The list screen repeats the search with the start time and duration it was given.
		assertEquals("2016-03-05 09:00:00", host.backend.lastRequest("/cleaner/cleaners").query("begin_time"));
		assertEquals("4", host.backend.lastRequest("/cleaner/cleaners").query("service_duration"));

		click("3条评价");
		Activity comments = waitFor(host, "擦得很干净");
		assertTrue(comments instanceof CommentsActivity);
		assertEquals("c1", host.backend.lastRequest("/cleaner/cleanerOrderComments").query("cleaner_uuid"));
		// Closing the reviews screen leaves the cleaner list on top for the next click.
		comments.finish();

		// Cleared so the wait below only sees the request sent by 我的保洁.
		host.backend.clearRequests();
		click("我的保洁");
		waitForRequest(host, "/cleaner/cleaners");
		// That request carries a my query parameter, and the list stays open, unlike after a pick.
		assertNotNull(host.backend.lastRequest("/cleaner/cleaners").query("my"));
		assertTrue(!cleaners.isFinishing());
	}

	@Test
	public void payForACleaningEndsUnpaidWhenWeChatAnswersCancelled() throws Exception {
		PayOrderActivity pay = launchPayOrder();
		click("去支付");
		// The WeChat choice sends payOrder with the order number. The flow then ends with
		// cancelPay for fee id o9, a closed pay screen and no payCallBack.
		click(byId(R.id.wxpay_iv));
		waitForRequest(host, "/cleaner/cleanerOrders/o9/cancelPay");
		assertEquals("N009", host.backend.lastRequest("/cleaner/cleanerOrders/payOrder").field("orderId"));
		assertTrue(pay.isFinishing());
		assertNull(host.backend.lastRequest("/cleaner/cleanerOrders/payCallBack"));
	}

	@Test
	public void paidCleaningIsReportedAndOpensTheOrderList() throws Exception {
		PayOrderActivity pay = launchPayOrder();
		// test-only: WeChat answers paid
		Intent paid = new Intent(RuntimeEnvironment.getApplication(), WXPayEntryActivity.class);
		// errcode 0 is WeChat's success code. The entry screen reports the payment with orderId
		// N009 and merPriv set to the login token t1, returns to CleannessActivity and closes the
		// pay screen.
		paid.putExtra("_wxapi_baseresp_errcode", 0);
		host.launch(WXPayEntryActivity.class, paid);
		host.runUntil(CleannessActivity.class);
		waitForRequest(host, "/cleaner/cleanerOrders/payCallBack");
		RecordedRequest callback = host.backend.lastRequest("/cleaner/cleanerOrders/payCallBack");
		assertEquals("N009", callback.field("orderId"));
		assertEquals("t1", callback.field("merPriv"));
		assertTrue(pay.isFinishing());
	}

	@Test
	public void unionPayCancelledOrRefusedClosesThePayment() throws Exception {
		PayOrderActivity pay = launchPayOrder();
		click("去支付");
		click(byId(R.id.upay_iv));
		Activity ump = host.runUntil(UmpayQuickPayActivity.class);
		// Before its own screen opens, UnionPay fetches the order by order_num.
		assertEquals("N009", host.backend.lastRequest("/cleaner/cleanerOrders").query("order_num"));
		// Passing the UnionPay screen back as it stands counts as a cancel: a toast, a closed pay
		// screen and a cancelPay request.
		deliver(pay, ump);
		assertEquals("您取消了支付！", ShadowToast.getTextOfLatestToast());
		assertTrue(pay.isFinishing());
		waitForRequest(host, "/cleaner/cleanerOrders/o9/cancelPay");

		// Overrides the order fetch for any pay value; a reply with code 0 has its msg shown as a
		// toast, and the pay screen closes.
		host.backend.route("GET", "/cleaner/cleanerOrders").query("pay", "*").reply(200, "{\"code\":0,\"msg\":\"订单已过期\"}");
		PayOrderActivity again = launchPayOrder();
		click("去支付");
		click(byId(R.id.upay_iv));
		waitForToast(host, "订单已过期");
		assertTrue(again.isFinishing());
	}

	@Test
	public void backingOutOfUnionPayCancelsThePayment() throws Exception {
		PayOrderActivity pay = launchPayOrder();
		click("去支付");
		click(byId(R.id.upay_iv));
		Activity ump = host.runUntil(UmpayQuickPayActivity.class);
		// RESULT_CANCELED with no data is handled the same way as the cancel above.
		org.robolectric.Shadows.shadowOf(pay).receiveResult(ump.getIntent(), Activity.RESULT_CANCELED, null);
		assertEquals("您取消了支付！", ShadowToast.getTextOfLatestToast());
		assertTrue(pay.isFinishing());
		waitForRequest(host, "/cleaner/cleanerOrders/o9/cancelPay");
	}

	@Test
	public void followMyOrdersAndFinishOne() throws Exception {
		login(GlobalConstants.ID_AUTH_OWNER, 1);
		host.launch(CleannessActivity.class);
		click("我的订单");
		waitFor(host, "待评价");
		// Each order row shows the start time with the duration in hours, and the community with
		// the address.
		assertTrue(texts().contains("2016-03-05 09:00:00 3小时"));
		assertTrue(texts().contains("幸福小区1号楼101"));

		// 取消 opens a dialog pointing to customer service; the dialog is dismissed so the later
		// clicks reach the list.
		click("取消");
		assertTrue(texts().toString(), find("联系客服") != null);
		ShadowDialog.getLatestDialog().dismiss();

		click("完成");
		click("是");
		waitForToast(host, "完成订单成功");
		// Finishing sends a PUT for order o1 with status JOB_COMPLETED; after the short run its 完成
		// button is gone.
		RecordedRequest put = host.backend.lastRequest("/cleaner/cleanerOrders/o1");
		assertEquals("PUT", put.method);
		assertEquals("JOB_COMPLETED", put.field("cleaner_order_status"));
		host.run(100);
		assertTrue(find("完成") == null);
	}

	@Test
	public void finishingAnOrderTheServerRefusesShowsItsMessage() throws Exception {
		// A reply with code 0 refuses the finish; its msg becomes the toast and the 完成 button
		// stays.
		host.backend.route("PUT", "/cleaner/cleanerOrders/o1").reply(200, "{\"code\":0,\"msg\":\"订单状态错误\"}");
		login(GlobalConstants.ID_AUTH_OWNER, 1);
		host.launch(CleannessActivity.class);
		click("我的订单");
		waitFor(host, "完成");
		click("完成");
		click("是");
		waitForToast(host, "订单状态错误");
		assertTrue(find("完成") != null);
	}

	@Test
	public void rateAFinishedCleaning() throws Exception {
		login(GlobalConstants.ID_AUTH_OWNER, 1);
		Activity cleanness = host.launch(CleannessActivity.class);
		click("我的订单");
		waitFor(host, "给个评价");
		click("给个评价");
		Activity comment = host.runUntil(CommentOrderActivity.class);
		((RatingBar) comment.findViewById(R.id.base_comment_rating)).setRating(4);
		((EditText) comment.findViewById(R.id.base_comment_content)).setText("很仔细");
		click("提交");
		waitForToast(host, "评论订单成功");
		RecordedRequest post = host.backend.lastRequest("/cleaner/cleanerOrderComments");
		assertEquals("o2", post.field("cleaner_order_uuid"));
		assertEquals("4", post.field("star_level"));
		assertEquals("很仔细", post.field("content"));
		assertTrue(comment.isFinishing());
		// Once the finished comment screen is delivered back, the order list shows the order as
		// 已完成.
		deliver(cleanness, comment);
		host.run(100);
		assertTrue(texts().contains("已完成"));
	}

	@Test
	public void orderFormChecksItsInputsAndTheServersAnswers() throws Exception {
		login(GlobalConstants.ID_AUTH_OWNER, 1);
		// A fee list holding a single day makes the screen show its no-description message with a
		// retry link.
		host.backend.route("GET", "/cleaner/cleanerFees").reply(200,
				"{\"code\":1,\"data\":{\"cleaner_fee_list\":[{\"day\":1,\"price\":30}]}}");
		host.launch(CleannessActivity.class);
		waitFor(host, "没有获取到阿姨的服务说明");
		// Cleared so the wait below proves the retry link sends a new fee request.
		host.backend.clearRequests();
		click("点我重试");
		waitForRequest(host, "/cleaner/cleanerFees");

		click("选择服务时长");
		// A duration can't be chosen before a time.
		assertEquals("请先选择上门服务时间", ShadowToast.getTextOfLatestToast());

		// An empty cleaner list gives the no-match message instead of a cleaner count.
		host.backend.route("GET", "/cleaner/cleaners").reply(200, "{\"code\":1,\"data\":{\"total_count\":0,\"cleaner_list\":[]}}");
		click("选择上门服务时间");
		click("确定");
		click("选择服务时长");
		click("确定");
		waitFor(host, "没有符合条件的阿姨，请您重新选择");
	}

	@Test
	public void cleaningIsOnlyForResidents() throws Exception {
		// A bare activity serves as the context; launchCleannessActivity returns false in each
		// case below.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Property staff get a permission toast.
		login(GlobalConstants.ID_WUYE, 1);
		assertTrue(!CleannessManager.launchCleannessActivity(activity));
		assertEquals("权限不足，无法操作", ShadowToast.getTextOfLatestToast());
		// A registered login gets a dialog asking the user to authenticate; it is dismissed so
		// that the next find sees the next dialog.
		login(GlobalConstants.ID_REGISTER, 0);
		assertTrue(!CleannessManager.launchCleannessActivity(activity));
		assertTrue(find("此功能只对认证业主开放，快去认证吧") != null);
		ShadowDialog.getLatestDialog().dismiss();
		// With no login at all, the dialog asks the user to log in.
		IndexActivity.clearLogin();
		assertTrue(!CleannessManager.launchCleannessActivity(activity));
		assertTrue(find("此功能只对登录用户开放，快去登录吧") != null);
	}

	/**
	 * Logs in as an authenticated owner and opens the pay screen for a 3-hour booking at 30 per
	 * hour, 90.0 in total. order_num N009, feeId o9 and cleaner c1 are the values the payment
	 * requests are checked against.
	 */
	private PayOrderActivity launchPayOrder() {
		login(GlobalConstants.ID_AUTH_OWNER, 1);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PayOrderActivity.class);
		intent.putExtra("startTime", "2016-03-05 09:00:00");
		intent.putExtra("remainTime", 3);
		intent.putExtra("price_per_hour", 30f);
		intent.putExtra("total_price", 90.0);
		intent.putExtra("cleaner", new Gson().fromJson(C1, Cleaner.class));
		intent.putExtra("order_num", "N009");
		intent.putExtra("feeId", "o9");
		intent.putExtra("userId", "u-1");
		intent.putExtra("callbackUrl", "http://pay.example/cb");
		return host.launch(PayOrderActivity.class, intent);
	}
}
