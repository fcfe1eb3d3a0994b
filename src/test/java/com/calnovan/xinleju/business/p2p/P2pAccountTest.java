/*
 * Robolectric tests of the P2P account area. Each test starts logged in through P2pStage, opens a
 * screen either by tapping through from the list or account screen or by launching it directly,
 * and then checks two things: what the screen shows, and what it sent to the stub backend in
 * host.backend. The helpers open the account screen, assert shown texts, close refusal dialogs and
 * collect the bid types that were asked for. Failure cases set their replies on the backend before
 * the tap that sends the matching request.
 */
package com.calnovan.xinleju.business.p2p;

import static com.calnovan.xinleju.business.p2p.P2pStage.P2P;
import static com.calnovan.xinleju.business.p2p.P2pStage.find;
import static com.calnovan.xinleju.business.p2p.P2pStage.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.calnovan.stubs.backend.RecordedRequest;
import com.calnovan.xinleju.R;
import com.calnovan.xinleju.business.p2p.ui.P2pBankFundCollcatiobnOpenUserActivity;
import com.calnovan.xinleju.business.p2p.ui.P2pBankVoucherActivity;
import com.calnovan.xinleju.business.p2p.ui.P2pBankVoucherDepositActivity;
import com.calnovan.xinleju.business.p2p.ui.P2pBidRecordActivity;
import com.calnovan.xinleju.business.p2p.ui.P2pMainAct;
import com.calnovan.xinleju.business.p2p.ui.P2pOpenHtmlActivity;
import com.calnovan.xinleju.business.p2p.ui.P2pRcvPayPlanActivity;
import com.calnovan.xinleju.business.p2p.ui.P2pUserInfoAct;
import com.calnovan.xinleju.business.p2p.ui.p2pFundRecordActivity;
import com.calnovan.xinleju.business.p2p.ui.p2pFundRecordDetailsActivity;
import com.calnovan.xinleju.testsupport.Host;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * My P2P account, my custody account, recharge, withdraw, fund records, bid records and their
 * contracts, the repayment plan.
 */
@RunWith(RobolectricTestRunner.class)
public class P2pAccountTest extends P2pStage.Staged {

	/**
	 * Runs before each test, so every test in this class starts with P2pStage's login applied to
	 * the shared host.
	 */
	@Before
	public void logIn() {
		P2pStage.login(host);
	}

	/** The account screen as the list's income entry opens it, its figures loaded. */
	private P2pUserInfoAct openAccount() throws Exception {
		// Running the host for 600 after the launch lets the account screen's own requests be
		// answered, so callers can read its figures at once.
		P2pUserInfoAct account = host.launch(P2pUserInfoAct.class);
		host.run(600);
		return account;
	}

	/**
	 * Fails on the first expected text that is not among the texts Host collects from the screen,
	 * naming it along with the whole shown list. List.contains needs an exact match, so a text
	 * shown only inside a longer string does not count.
	 */
	private static void assertShows(Activity screen, String... texts) {
		List<String> shown = Host.texts(screen);
		for (String t : texts) {
			assertTrue(t + " in " + shown, shown.contains(t));
		}
	}

	@Test
	public void theListsIncomeEntryOpensMyAccountWithItsFigures() throws Exception {
		P2pMainAct main = P2pStage.openList(host);
		// Tapping the list's info area, rather than launching the screen, checks the navigation to
		// the account as well as its contents.
		main.findViewById(R.id.p2p_main_ll_info).performClick();
		P2pUserInfoAct account = host.runUntil(P2pUserInfoAct.class);
		host.run(600);
		assertShows(account, "我的账户", "小李", "8000.00", "5000", "0.00", "3000.00", "6000.00", "120.00", "1288.50");
		// The faceCode header names the backend operation, so this ties the figures shown to the
		// user.assets request.
		assertEquals("user.assets", host.backend.lastRequest(P2P + "/user/assets").field("header.faceCode"));
	}

	@Test
	public void accountLinksOpenTheirPagesAndTheTitleKeyDialsThePlatform() throws Exception {
		P2pUserInfoAct account = openAccount();
		// links and pages are parallel arrays: the link at each index must start WebAct with a
		// data extra ending in the page at the same index. The last page is a portal path carrying
		// the user's uuid.
		int[] links = {R.id.p2p_user_btn_pro, R.id.p2p_user_btn_about, R.id.p2p_user_outside_pact, R.id.p2p_user_btn_his};
		String[] pages = {"http://www.p2p-help.example/new/financing/", P2P + "/contract/contact-us", P2P + "/contract/term",
				"/portal-web/wx/lyf/history?uuid=u1"};
		for (int i = 0; i < links.length; i++) {
			account.findViewById(links[i]).performClick();
			// started returns the intent the tap launched, or null when nothing is started in
			// time. Each tap is checked before the next one, so every intent is matched to its own
			// link.
			Intent page = started(500);
			assertTrue(page.getComponent().getClassName().endsWith("WebAct"));
			assertTrue(page.getStringExtra("data"), page.getStringExtra("data").endsWith(pages[i]));
		}
		// On this screen the title bar's left key dials the platform instead of going back, so it
		// is checked for ACTION_DIAL with a tel: URI.
		account.findViewById(R.id.back_gbtn_left).performClick();
		Intent dial = started(500);
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:4001234567", dial.getDataString());
	}

	@Test
	public void myCustodyAccountShowsItsDetailsMasked() throws Exception {
		openAccount().findViewById(R.id.p2p_user_btn_2).performClick();
		P2pBankFundCollcatiobnOpenUserActivity custody = host.runUntil(P2pBankFundCollcatiobnOpenUserActivity.class);
		// The custody screen masks the card number, phone numbers, name and identity number,
		// keeping only the characters left visible in these expected texts.
		assertShows(custody, "资金托管账户", "工商银行", "***************1234", "139****5678", "李**", "11010119*********4",
				"138****5678");
	}

	@Test
	public void rechargeEndsOnTheGatewaysReturn() throws Exception {
		openAccount().findViewById(R.id.p2p_rechargeable).performClick();
		P2pBankVoucherActivity recharge = host.runUntil(P2pBankVoucherActivity.class);
		// These figures come from the user/trading answer, which the next assertion ties to its
		// request by faceCode.
		assertShows(recharge, "充值", "工商银行", "1234", "20000 元", "5000 元", "无");
		assertEquals("user.trading", host.backend.lastRequest(P2P + "/user/trading").field("header.faceCode"));
		((EditText) recharge.findViewById(R.id.et_pay)).setText("500.50");
		recharge.findViewById(R.id.tv_paymoney).performClick();
		P2pOpenHtmlActivity gateway = host.runUntil(P2pOpenHtmlActivity.class);
		RecordedRequest asked = host.backend.lastRequest(P2P + "/rechargeNoPwd");
		assertEquals("user.rechargeNoPwd", asked.field("header.faceCode"));
		// The amount is sent exactly as typed, with both decimals kept.
		assertEquals("500.50", asked.field("body.amount"));
		// The recharge screen finishes as soon as the gateway page opens, so only the gateway
		// handles the return.
		assertTrue(recharge.isFinishing());
		// followGateway plays the gateway page through to its return. The success toast and the
		// gateway finishing show that the return was handled.
		P2pStage.followGateway(host, gateway);
		assertEquals("充值成功！", ShadowToast.getTextOfLatestToast());
		assertTrue(gateway.isFinishing());
	}

	@Test
	public void withdrawalEndsOnTheGatewaysReturnAndReopensMyAccount() throws Exception {
		openAccount().findViewById(R.id.p2p_getdeposit).performClick();
		P2pBankVoucherDepositActivity withdraw = host.runUntil(P2pBankVoucherDepositActivity.class);
		assertShows(withdraw, "提现", "工商银行", "1234", "5000 元");
		((EditText) withdraw.findViewById(R.id.et_deposit)).setText("200");
		withdraw.findViewById(R.id.tv_depositmoney).performClick();
		P2pOpenHtmlActivity gateway = host.runUntil(P2pOpenHtmlActivity.class);
		RecordedRequest asked = host.backend.lastRequest(P2P + "/withdrawNoPwd");
		assertEquals("user.withdrawNoPwd", asked.field("header.faceCode"));
		assertEquals("200", asked.field("body.amount"));
		P2pStage.followGateway(host, gateway);
		assertEquals("提现成功！", ShadowToast.getTextOfLatestToast());
		// Unlike recharge, a successful withdrawal opens the account screen again, and runUntil
		// must find it started.
		host.runUntil(P2pUserInfoAct.class);
	}

	@Test
	public void rechargeAndWithdrawalAmountsAreChecked() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), P2pBankVoucherActivity.class);
		// Launching with the userInfoMsg array skips the trading request. The array holds the
		// bank, the card number, an empty entry, then the figures the screen shows and checks
		// amounts against.
		intent.putExtra("userInfoMsg", new String[] {"工商银行", "6222020200001234", "", "20000", "5000", "3000.00"});
		P2pBankVoucherActivity recharge = host.launch(P2pBankVoucherActivity.class, intent);
		assertShows(recharge, "3000.00");
		// Each pair is an input and the refusal text expected for it. Empty input, three decimals,
		// 30000 (above the array's 20000) and zero are all refused before any request is sent.
		String[][] inputs = {{"", "请输入充值金额!"}, {"12.345", "充值金额输入有误，请重新输入!"},
				{"30000", "充值金额输入有误，请重新输入!"}, {"0", "充值金额输入有误，请重新输入!"}};
		for (String[] input : inputs) {
			((EditText) recharge.findViewById(R.id.et_pay)).setText(input[0]);
			recharge.findViewById(R.id.tv_paymoney).performClick();
			assertRefused(input[1]);
		}
		// An empty JSON body is the answer for the valid amount 100. The recharge then fails with
		// a toast, exactly one request is recorded (the 100 attempt alone), and the screen stays
		// open.
		P2pStage.answer(host, "/rechargeNoPwd", "{}");
		((EditText) recharge.findViewById(R.id.et_pay)).setText("100");
		recharge.findViewById(R.id.tv_paymoney).performClick();
		host.run(800);
		assertEquals("充值失败！", ShadowToast.getTextOfLatestToast());
		assertEquals(1, host.backend.requests(P2P + "/rechargeNoPwd").size());
		assertFalse(recharge.isFinishing());

		intent = new Intent(RuntimeEnvironment.getApplication(), P2pBankVoucherDepositActivity.class);
		intent.putExtra("userInfoMsg", new String[] {"工商银行", "6222020200001234", "", "2.00", "5000"});
		P2pBankVoucherDepositActivity withdraw = host.launch(P2pBankVoucherDepositActivity.class, intent);
		// For withdrawal the array's last two entries are 2.00 and 5000. Empty input, 6000 (above
		// the 5000) and zero written with decimals are refused.
		inputs = new String[][] {{"", "请输入提现金额!"}, {"6000", "提现金额输入有误，请重新输入!"}, {"0.00", "提现金额输入有误，请重新输入!"}};
		for (String[] input : inputs) {
			((EditText) withdraw.findViewById(R.id.et_deposit)).setText(input[0]);
			withdraw.findViewById(R.id.tv_depositmoney).performClick();
			assertRefused(input[1]);
		}
		// No refused input sends a withdrawal request.
		assertTrue(host.backend.requests(P2P + "/withdrawNoPwd").isEmpty());
	}

	/** The refusal dialog says why, and its one button closes it. */
	private static void assertRefused(String why) {
		Dialog refusal = P2pStage.dialogWith(R.id.tv_title1);
		assertEquals(why, ((TextView) refusal.findViewById(R.id.tv_title1)).getText().toString());
		refusal.findViewById(R.id.tv_button3).performClick();
		assertFalse(refusal.isShowing());
	}

	@Test
	public void movingMoneyNeedsAnOpenCustodyAccountAndTheCardsDetails() throws Exception {
		P2pUserInfoAct account = openAccount();
		// With the status answered as NEED_REGISTER, recharge stops at a toast before the trading
		// request is made.
		P2pStage.answerStatus(host, "NEED_REGISTER");
		account.findViewById(R.id.p2p_rechargeable).performClick();
		host.run(800);
		assertEquals("请先开通资金托管账户！", ShadowToast.getTextOfLatestToast());
		assertTrue(host.backend.requests(P2P + "/user/trading").isEmpty());
		// Now the status answers SUCCESS, but trading answers respCode false with errorCode 501.
		// Its errorMsg becomes the toast, and no screen is started.
		host.backend.route("POST", P2P + "/ump/userStatus").reply(200, "{\"header\":{\"errorCode\":\"200\",\"errorMsg\":\"\",\"respCode\":\"true\"},\"body\":{\"status\":\"SUCCESS\"}}");
		host.backend.route("POST", P2P + "/user/trading").reply(200, "{\"header\":{\"errorCode\":\"501\",\"errorMsg\":\"未绑定银行卡\",\"respCode\":\"false\"},\"body\":{}}");
		account.findViewById(R.id.p2p_getdeposit).performClick();
		host.run(1000);
		assertEquals("未绑定银行卡", ShadowToast.getTextOfLatestToast());
		assertNull(started(100));
	}

	@Test
	public void fundRecordsListAndOpenOne() throws Exception {
		openAccount().findViewById(R.id.p2p_user_btn_fund_record).performClick();
		p2pFundRecordActivity records = host.runUntil(p2pFundRecordActivity.class);
		host.run(600);
		RecordedRequest asked = host.backend.lastRequest(P2P + "/user/fundRecords");
		assertEquals("user.fundRecords", asked.field("header.faceCode"));
		// The first page of records is asked for with pageStart 1 and pageSize 30.
		assertEquals("1", asked.field("body.pageStart"));
		assertEquals("30", asked.field("body.pageSize"));
		assertShows(records, "充值", "2015-01-02 10:00:00", "+500.00");
		PullToRefreshListView list = (PullToRefreshListView) records.findViewById(R.id.p2pFundRecordListView);
		// Pulling to refresh is switched off on this list.
		assertEquals(PullToRefreshBase.Mode.DISABLED, list.getMode());
		P2pStage.tapRow(list.getRefreshableView(), 1);
		p2pFundRecordDetailsActivity record = host.runUntil(p2pFundRecordDetailsActivity.class);
		assertShows(record, "网银充值", "2015-01-02 10:00:00", "工商银行充值", "+500.00");
	}

	@Test
	public void bidRecordsByStateWithTheirContracts() throws Exception {
		// Contract downloads need mounted external storage. Both PDF routes are set before the
		// screen opens, so the contract taps below each get a file back.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		host.backend.route("GET", P2P + "/contract/invest/P003").reply(200, "application/pdf", "%PDF-1.4".getBytes("UTF-8"));
		host.backend.route("GET", P2P + "/contract/brokerage/L003").reply(200, "application/pdf", "%PDF-1.4".getBytes("UTF-8"));
		openAccount().findViewById(R.id.p2p_user_btn_bid_record).performClick();
		P2pBidRecordActivity bids = host.runUntil(P2pBidRecordActivity.class);
		host.run(800);
		// the pager's first two pages ask at once, in either order
		assertTrue(bidTypes().toString(), bidTypes().contains("0"));
		assertShows(bids, "投标记录", "抵押贷三号", "P003", "10%", "按月等额本金", "2000", "40.00", "50.00", "2015-01-10");
		// The row is looked up from the window's decor view, so it is found wherever the pager
		// placed it.
		View row = find(bids.getWindow().getDecorView(), R.id.p2p_ll_cop);
		assertEquals(View.VISIBLE, row.getVisibility());
		// Each entry holds a view id as text, the contract path, and the faceCode its download
		// must carry. The id is parsed back to an int to tap the link in the row.
		String[][] contracts = {{"" + R.id.p2p_item_dtl2_tv_c1, "/contract/invest/P003", "contract.invest.get"},
				{"" + R.id.p2p_item_dtl2_tv_c3, "/contract/brokerage/L003", "contract.brokerage.get"}};
		for (String[] c : contracts) {
			row.findViewById(Integer.parseInt(c[0])).performClick();
			// Each download must end in a viewer intent of type application/pdf. Its GET request
			// must carry faceCode and the logged-in token t1 as query parameters.
			Intent viewer = started(3000);
			assertEquals("application/pdf", viewer.getType());
			RecordedRequest download = host.backend.lastRequest(P2P + c[1]);
			assertEquals(c[2], download.query("faceCode"));
			assertEquals("t1", download.query("token"));
		}
		// Selecting the backing tab must make the pager ask for bid type 3.
		bids.findViewById(R.id.p2p_bidrecord_tabs_backing).performClick();
		host.run(600);
		assertTrue(bidTypes().toString(), bidTypes().contains("3"));
	}

	@Test
	public void bidRecordsAndTheRepaymentPlanAreRestoredWithTheirTabsAfterRecreation() throws Exception {
		// Both screens are set up through controllers, and their first requests are cleared. Only
		// the requests made after recreate are counted.
		ActivityController<P2pBidRecordActivity> bids = Robolectric.buildActivity(P2pBidRecordActivity.class).setup();
		ActivityController<P2pRcvPayPlanActivity> plan = Robolectric.buildActivity(P2pRcvPayPlanActivity.class).setup();
		host.run(800);
		host.backend.clearRequests();
		bids.recreate();
		plan.recreate();
		host.run(800);
		// bidTypes is sorted, so the exact string [0, 1] holds whichever page asks first.
		assertEquals("[0, 1]", bidTypes().toString());
		List<RecordedRequest> asked = host.backend.requests(P2P + "/repayment/list");
		assertEquals(2, asked.size());
		// The TreeSet sorts the two statuses, so the check does not depend on the order in which
		// the requests arrive.
		assertEquals("[REPAYED, UNDUE]", new TreeSet<String>(Arrays.asList(
				asked.get(0).field("body.status"), asked.get(1).field("body.status"))).toString());
		assertShows(plan.get(), "抵押贷三号", "2/3", "2015-03-10", "待还", "683.33");
		// Driving both controllers to destroy ends the lifecycles that setup started.
		bids.pause().stop().destroy();
		plan.pause().stop().destroy();
	}

	@Test
	public void listsWithoutThePageMoreFieldStillShowTheirRows() throws Exception {
		// Each of the three answers holds rows only, with no field saying whether more pages
		// follow, yet every list must still show its row.
		P2pStage.answer(host, "/repayment/list", "{\"paymentlist\":[{\"loanTitle\":\"抵押贷三号\",\"serial\":\"2/3\","
				+ "\"repayDate\":\"2015-03-10\",\"status\":\"待还\",\"amountInterest\":\"683.33\"}]}");
		P2pStage.answer(host, "/user/allBids", "{\"investments\":[{\"productId\":\"P003\",\"loanId\":\"L003\",\"name\":\"抵押贷三号\","
				+ "\"rate\":\"10\",\"period\":\"3\",\"status\":\"SETTLED\",\"repayMethod\":\"EqualPrincipal\",\"type\":\"MORTGAGE\","
				+ "\"investAmount\":\"2000\",\"alreadyReturn\":\"40.00\",\"expectedReturn\":\"50.00\",\"valueDate\":\"2015-01-10\"}]}");
		P2pStage.answer(host, "/user/fundRecords", "{\"fundlist\":[{\"type\":\"充值\",\"typeStr\":\"网银充值\","
				+ "\"createTime\":\"2015-01-02 10:00:00\",\"amount\":\"+500.00\",\"color\":\"#FF6600\"}]}");
		P2pRcvPayPlanActivity plan = host.launch(P2pRcvPayPlanActivity.class);
		host.run(800);
		assertShows(plan, "抵押贷三号", "2/3", "683.33");
		P2pBidRecordActivity bids = host.launch(P2pBidRecordActivity.class);
		host.run(800);
		assertShows(bids, "P003", "2000");
		p2pFundRecordActivity records = host.launch(p2pFundRecordActivity.class);
		host.run(600);
		assertShows(records, "+500.00");
	}

	/**
	 * Collects body.type from every allBids request recorded so far, sorted. Duplicates collapse,
	 * so the set tells which types were asked for, not how often.
	 */
	private Set<String> bidTypes() {
		Set<String> types = new TreeSet<String>();
		for (RecordedRequest asked : host.backend.requests(P2P + "/user/allBids")) {
			types.add(asked.field("body.type"));
		}
		return types;
	}

	@Test
	public void repaymentPlanListsWhatIsDueAndWhatIsRepaid() throws Exception {
		openAccount().findViewById(R.id.p2p_user_btn_rcvplan).performClick();
		P2pRcvPayPlanActivity plan = host.runUntil(P2pRcvPayPlanActivity.class);
		host.run(800);
		// The plan screen sends two requests, one for each status, and shows the undue instalment.
		List<RecordedRequest> asked = host.backend.requests(P2P + "/repayment/list");
		assertEquals(2, asked.size());
		assertEquals("[REPAYED, UNDUE]", new TreeSet<String>(Arrays.asList(
				asked.get(0).field("body.status"), asked.get(1).field("body.status"))).toString());
		assertShows(plan, "抵押贷三号", "2/3", "2015-03-10", "待还", "683.33");
	}
}
