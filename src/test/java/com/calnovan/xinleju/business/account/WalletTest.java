/*
 * Drives the signed-in user's wallet screens under Robolectric and checks both what the screens
 * show and the fields, headers and counts the stub backend records. Each test reaches the wallet
 * from the home screen's mine menu through the more screen. The test runs the host until the next
 * activity appears to move from screen to screen. Results go back to earlier screens by hand with
 * Ui.deliverResult, so the order of those calls follows the back stack from the innermost screen
 * outward.
 */
package com.calnovan.xinleju.business.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;

import com.calnovan.stubs.backend.RecordedRequest;
import com.calnovan.xinleju.R;
import com.calnovan.xinleju.business.account.mine.ui.AddBankActivity;
import com.calnovan.xinleju.business.account.mine.ui.BankListActivity;
import com.calnovan.xinleju.business.account.mine.ui.DrawCashActivity;
import com.calnovan.xinleju.business.account.mine.ui.DrawCashPasswordActivity;
import com.calnovan.xinleju.business.account.mine.ui.MyMoreActivity;
import com.calnovan.xinleju.business.account.mine.ui.MyWalletActivity;
import com.calnovan.xinleju.business.account.mine.ui.WalletDetaiActivity;
import com.calnovan.xinleju.business.account.mine.ui.WithdrawCashActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.List;

/**
 * Wallet overview, monthly income details, bank cards, withdraw commission to a bank card (with its
 * password re-check), withdrawal records.
 */
@RunWith(RobolectricTestRunner.class)
public class WalletTest extends Ui.Stage {

	/**
	 * Path prefix shared by the wallet and login API calls that the tests look up in the backend's
	 * record, joined for example as API + "wallet/iProfitList.tjson".
	 */
	private static final String API = "/xinleju-web/api/";

	/**
	 * The more screen reached by the first wallet call. JUnit builds a new test instance for each
	 * test method, so this starts null in every test and is only reused within one test.
	 */
	private MyMoreActivity more;

	/**
	 * Opens the wallet from the more screen and returns it after host.run(600). The first call
	 * also taps the home screen's mine entry to reach the more screen. Later calls, as in
	 * withdrawalGatesAndRefusals, tap the wallet entry again on that same more screen, so a route
	 * changed between calls is read by the new wallet.
	 */
	private MyWalletActivity wallet() throws Exception {
		if (more == null) {
			Ui.click(Ui.home(host), R.id.index_menu_mine);
			more = host.runUntil(MyMoreActivity.class);
		}
		Ui.click(more, R.id.my_more_wallet_layout);
		MyWalletActivity wallet = host.runUntil(MyWalletActivity.class);
		host.run(600);
		return wallet;
	}

	@Test
	public void walletShowsEveryIncome() throws Exception {
		MyWalletActivity wallet = wallet();
		assertEquals("1150.00", Ui.text(wallet, R.id.home_user_total_income_text));
		assertEquals("12.50", Ui.text(wallet, R.id.home_user_licai_income_text));
		assertEquals("120.00", Ui.text(wallet, R.id.home_user_yunjin_income_text));
		assertEquals("30.00", Ui.text(wallet, R.id.home_user_leftmoney_text));
		assertEquals("8.50", Ui.text(wallet, R.id.home_user_wallet_text));
		// The shopping request made on the way must carry the stored token as its Authorization
		// header.
		assertEquals("tok100", host.backend.lastRequest("/shopping/shoppings").header("Authorization"));
	}

	@Test
	public void monthlyIncomeDetails() throws Exception {
		// The detail screen first asks for the current month. Calendar.MONTH counts from zero, so
		// in January the request must carry monty "1". The page number starts at "1".
		Ui.click(wallet(), R.id.cleanness_order_cleanners_time2);
		WalletDetaiActivity detail = host.runUntil(WalletDetaiActivity.class);
		host.run(600);
		Calendar now = Calendar.getInstance();
		RecordedRequest sent = host.backend.lastRequest(API + "wallet/iProfitList.tjson");
		assertEquals(String.valueOf(now.get(Calendar.YEAR)), sent.field("year"));
		assertEquals(String.valueOf(now.get(Calendar.MONTH) + 1), sent.field("monty"));
		assertEquals("1", sent.field("currentPageNum"));
		View list = detail.findViewById(R.id.list_flow);
		assertEquals(1, Ui.rows(list));
		assertTrue(Ui.texts(Ui.row(list, 0)).contains("二手房成交佣金"));

		// Tapping back one month must request the previous month, year included. In January the
		// expected pair becomes the prior year and monty "12".
		Ui.click(detail, R.id.tv_up);
		host.run(600);
		// The expected date is set to the first of the month and then moved back one month, which
		// lands in the previous month from any day. The year is read only after that step.
		now.set(Calendar.DAY_OF_MONTH, 1);
		now.add(Calendar.MONTH, -1);
		sent = host.backend.lastRequest(API + "wallet/iProfitList.tjson");
		assertEquals(String.valueOf(now.get(Calendar.YEAR)), sent.field("year"));
		assertEquals(String.valueOf(now.get(Calendar.MONTH) + 1), sent.field("monty"));
	}

	@Test
	public void pullUpAddsTheNextPageOfIncome() throws Exception {
		// Reply template: the first %s is the page number and the second is the single row's
		// profit name. maxPageNum is fixed at 2, so page 2 is the last page the screen may load.
		String page = "{\"result\":\"1\",\"data\":{\"currentPageNum\":\"%s\",\"maxPageNum\":\"2\",\"moneylist\":[{\"profitname\":\"%s\"}]}}";
		// This route has no field filter and serves the first-page request. The next route is tied
		// to currentPageNum "2".
		host.backend.route("POST", API + "wallet/iProfitList.tjson").reply(200, String.format(page, "1", "二手房成交佣金"));
		host.backend.route("POST", API + "wallet/iProfitList.tjson").field("currentPageNum", "2").reply(200, String.format(page, "2", "租房佣金"));
		Ui.click(wallet(), R.id.cleanness_order_cleanners_time2);
		WalletDetaiActivity detail = host.runUntil(WalletDetaiActivity.class);
		host.run(600);
		PullToRefreshListView list = (PullToRefreshListView) detail.findViewById(R.id.list_flow);
		// A pull-up at the list's end asks for page 2. Its row is appended after page 1's row
		// rather than replacing it, and the refresh indicator must be off again afterwards.
		pullUp(list);
		host.run(600);
		assertEquals("2", host.backend.lastRequest(API + "wallet/iProfitList.tjson").field("currentPageNum"));
		assertEquals(2, Ui.rows(list));
		assertTrue(Ui.texts(Ui.row(list, 0)).contains("二手房成交佣金"));
		assertTrue(Ui.texts(Ui.row(list, 1)).contains("租房佣金"));
		assertFalse(list.isRefreshing());

		// A page 3 route is set so that any request past maxPageNum would add a 第三页 row. The
		// unchanged count of 2 and the 已加载全部 toast show the screen stops at page 2.
		host.backend.route("POST", API + "wallet/iProfitList.tjson").field("currentPageNum", "3").reply(200, String.format(page, "3", "第三页"));
		pullUp(list);
		host.run(600);
		assertEquals("已加载全部", Ui.toast());
		assertEquals(2, Ui.rows(list));
		assertFalse(list.isRefreshing());
	}

	@Test
	public void listAndAddBankCards() throws Exception {
		// The third wallet entry opens the bank card list. It shows the two stub cards, the first
		// with its bank and city on two lines.
		Ui.click(wallet(), R.id.cleanness_order_cleanners_time3);
		BankListActivity banks = host.runUntil(BankListActivity.class);
		host.run(600);
		ListView list = (ListView) banks.findViewById(R.id.banklist);
		assertEquals(2, Ui.rows(list));
		assertTrue(Ui.texts(Ui.row(list, 0)).contains("招商银行\n深圳"));
		// The list has an added view after its card rows, so the adapter's last position is that
		// view, not a card. Clicking the view built for it opens the add screen.
		HeaderViewListAdapter adapter = (HeaderViewListAdapter) list.getAdapter();
		adapter.getView(adapter.getCount() - 1, null, list).performClick();
		AddBankActivity add = host.runUntil(AddBankActivity.class);

		// The bank is picked by name from a dialog. The name 工商银行 later goes out as bankId "2".
		Ui.click(add, R.id.tv_choosebank);
		host.run(500);
		Ui.clickInDialog("工商银行");
		assertEquals("工商银行", Ui.text(add, R.id.tv_choosebank));
		// Asking for a code sends the logged-in user's phone number; no number is typed on this
		// screen.
		Ui.click(add, R.id.tv_getcode);
		host.run(500);
		assertEquals("13800000001", host.backend.lastRequest(API + "login/createVerificationCode.tjson").field("phoneNum"));
		Ui.type(add, R.id.edit_user, "王五");
		Ui.type(add, R.id.edit_card, "6222020000001111");
		Ui.type(add, R.id.edit_address, "深圳南山支行");
		Ui.type(add, R.id.edit_code, "1234");
		// The agreement box must be ticked before adding, as addBankCardChecksEveryField shows.
		Ui.click(add, R.id.checkbox);
		Ui.click(add, R.id.tianjiaButton);
		host.run(600);
		// Each typed value goes out as its own form field in the add request. The success toast
		// comes with the add screen finishing.
		RecordedRequest sent = host.backend.lastRequest(API + "wallet/addDepositCardPage.tjson");
		assertEquals("6222020000001111", sent.field("banknum"));
		assertEquals("王五", sent.field("bankusername"));
		assertEquals("2", sent.field("bankId"));
		assertEquals("深圳南山支行", sent.field("bank"));
		assertEquals("1234", sent.field("verifyCode"));
		assertEquals("添加成功", Ui.toast());
		assertTrue(add.isFinishing());
	}

	@Test
	public void addBankCardChecksEveryField() throws Exception {
		Ui.click(wallet(), R.id.cleanness_order_cleanners_time3);
		ListView list = (ListView) host.runUntil(BankListActivity.class).findViewById(R.id.banklist);
		HeaderViewListAdapter adapter = (HeaderViewListAdapter) list.getAdapter();
		adapter.getView(adapter.getCount() - 1, null, list).performClick();
		AddBankActivity add = host.runUntil(AddBankActivity.class);
		// Each click below adds one more valid value, so the sequence of toasts fixes the order of
		// the checks: holder, card number present, card length, bank, code requested, code
		// present, branch, agreement.
		Ui.click(add, R.id.tianjiaButton);
		assertEquals("持卡人不能为空", Ui.toast());
		Ui.type(add, R.id.edit_user, "王五");
		Ui.click(add, R.id.tianjiaButton);
		assertEquals("银行卡号不能为空", Ui.toast());
		// An 8-digit card number is refused for its length, while the 16-digit one typed next
		// passes.
		Ui.type(add, R.id.edit_card, "62220200");
		Ui.click(add, R.id.tianjiaButton);
		assertEquals("银行卡号位数不对", Ui.toast());
		Ui.type(add, R.id.edit_card, "6222020000001111");
		Ui.click(add, R.id.tianjiaButton);
		assertEquals("所选银行不能为空", Ui.toast());
		Ui.click(add, R.id.tv_choosebank);
		host.run(500);
		Ui.clickInDialog("招商银行");
		Ui.click(add, R.id.tianjiaButton);
		assertEquals("验证码未获取", Ui.toast());
		Ui.click(add, R.id.tv_getcode);
		host.run(500);
		Ui.click(add, R.id.tianjiaButton);
		assertEquals("验证码不能为空", Ui.toast());
		Ui.type(add, R.id.edit_code, "9999");
		Ui.click(add, R.id.tianjiaButton);
		assertEquals("开户行不能为空", Ui.toast());
		Ui.type(add, R.id.edit_address, "深圳南山支行");
		Ui.click(add, R.id.tianjiaButton);
		assertEquals("请同意协议", Ui.toast());
		// No add request goes out while any local check fails.
		assertEquals(0, host.backend.requests(API + "wallet/addDepositCardPage.tjson").size());
		Ui.click(add, R.id.checkbox);
		Ui.click(add, R.id.tianjiaButton);
		host.run(600);
		// Once every local check passes, the request is sent. The server's code refusal is shown
		// and the add screen stays open.
		assertEquals("验证码错误", Ui.toast());
		assertFalse(add.isFinishing());
	}

	@Test
	public void withdrawCommissionAfterThePasswordCheck() throws Exception {
		MyWalletActivity wallet = wallet();
		// The withdraw button opens the draw screen. It shows the default card's bank and its 尾号
		// label from the default-card reply.
		Ui.click(wallet, R.id.cleanness_order_cleanners_commit_btn);
		DrawCashActivity draw = host.runUntil(DrawCashActivity.class);
		host.run(600);
		assertEquals("招商银行", Ui.text(draw, R.id.tv_bankname));
		assertEquals("尾号1234", Ui.text(draw, R.id.tv_bankcard));
		Ui.type(draw, R.id.jineEditText, "150");
		Ui.click(draw, R.id.xiayibuButton);
		DrawCashPasswordActivity password = host.runUntil(DrawCashPasswordActivity.class);
		// The password is first checked with /v1/create_token under the user's phone number. Then
		// the withdraw request goes out with the same password, the default card's id b1 and the
		// typed amount.
		Ui.type(password, R.id.edit_word, "secret1");
		Ui.click(password, R.id.ensure);
		host.run(800);
		RecordedRequest check = host.backend.lastRequest("/v1/create_token");
		assertEquals("13800000001", check.field("username"));
		assertEquals("secret1", check.field("password"));
		RecordedRequest sent = host.backend.lastRequest(API + "wallet/doWithdrawPage.tjson");
		assertEquals("secret1", sent.field("password"));
		assertEquals("b1", sent.field("bankid"));
		assertEquals("150", sent.field("money"));
		assertEquals("提现成功", Ui.toast());
		// A successful withdrawal ends the password screen with RESULT_OK.
		assertEquals(Activity.RESULT_OK, org.robolectric.Shadows.shadowOf(password).getResultCode());

		// The wallet info loads are counted before any result is passed back, so the final
		// assertion sees exactly the one reload caused by the draw screen's result.
		int loads = host.backend.requests(API + "wallet/iWalletInfo.tjson").size();
		// Results travel outward. The password screen's result closes the draw screen, and the
		// draw screen's result makes the wallet load its info again.
		Ui.deliverResult(draw, password);
		assertTrue(draw.isFinishing());
		Ui.deliverResult(wallet, draw);
		host.run(500);
		assertEquals("the wallet reloads", loads + 1, host.backend.requests(API + "wallet/iWalletInfo.tjson").size());
	}

	@Test
	public void withdrawalGatesAndRefusals() throws Exception {
		// A default-card reply with result "0" leaves the draw screen with no card. The screen
		// then shows the add-card prompt and refuses the next step.
		host.backend.route("POST", API + "wallet/usrDefaultBankInfo.tjson").reply(200, "{\"result\":\"0\",\"message\":\"\"}");
		Ui.click(wallet(), R.id.cleanness_order_cleanners_commit_btn);
		DrawCashActivity draw = host.runUntil(DrawCashActivity.class);
		host.run(600);
		assertEquals("请添加银行卡", Ui.text(draw, R.id.tv_bankname));
		Ui.type(draw, R.id.jineEditText, "150");
		Ui.click(draw, R.id.xiayibuButton);
		assertEquals("银行卡不能为空", Ui.toast());

		// Picking the second card in the bank list and passing the list's result back fills in the
		// card. Its id b2 is what the withdraw request later carries.
		Ui.click(draw, R.id.lyt_bank);
		BankListActivity pick = host.runUntil(BankListActivity.class);
		host.run(600);
		Ui.tapRow(pick.findViewById(R.id.banklist), 1);
		Ui.deliverResult(draw, pick);
		assertEquals("建设银行", Ui.text(draw, R.id.tv_bankname));
		// The clear button empties the amount, so the next step is refused for a missing amount.
		Ui.click(draw, R.id.shanchuImageView);
		Ui.click(draw, R.id.xiayibuButton);
		assertEquals("金额不能为空", Ui.toast());

		// The draw screen passes an amount of 99999 on to the password screen. The refusal for it
		// comes only after the withdraw request is sent.
		Ui.type(draw, R.id.jineEditText, "99999");
		Ui.click(draw, R.id.xiayibuButton);
		DrawCashPasswordActivity password = host.runUntil(DrawCashPasswordActivity.class);
		// An empty password is refused on the screen. A wrong password fails the token check, and
		// no withdraw request goes out.
		Ui.click(password, R.id.ensure);
		assertEquals("请输入密码", Ui.toast());
		Ui.type(password, R.id.edit_word, "bad");
		Ui.click(password, R.id.ensure);
		host.run(600);
		assertEquals("密码错误", Ui.toast());
		assertEquals(0, host.backend.requests(API + "wallet/doWithdrawPage.tjson").size());
		Ui.type(password, R.id.edit_word, "secret1");
		Ui.click(password, R.id.ensure);
		host.run(800);
		// The refused withdrawal leaves the password screen open.
		assertEquals("余额不足", Ui.toast());
		assertEquals("b2", host.backend.lastRequest(API + "wallet/doWithdrawPage.tjson").field("bankid"));
		assertFalse(password.isFinishing());

		// The wallet info reply is changed before the wallet is reopened, so the new wallet reads
		// 99.5 of commission. Its withdraw button then refuses an amount under 100 with a toast.
		host.backend.route("GET", API + "wallet/iWalletInfo.tjson").reply(200,
				"{\"data\":{\"profitaccout\":99.5,\"accountmoney\":0}}");
		Ui.click(wallet(), R.id.cleanness_order_cleanners_commit_btn);
		assertEquals("佣金小于100，无法提现！", Ui.toast());
	}

	@Test
	public void withdrawalRecordsInBothTabs() throws Exception {
		// The fourth entry opens the records screen, whose first tab asks with auditStatus "0".
		// Checking the second radio button asks again with auditStatus "1" and fills the second
		// tab's list.
		Ui.click(wallet(), R.id.cleanness_order_cleanners_time4);
		WithdrawCashActivity records = host.runUntil(WithdrawCashActivity.class);
		host.run(600);
		assertEquals("0", host.backend.lastRequest(API + "wallet/withdrawRecordList.tjson").field("auditStatus"));
		assertTrue(rowTexts(records, 0).contains("150元"));
		((RadioButton) records.findViewById(R.id.withdraw_cashalready_radiobutton)).setChecked(true);
		host.run(600);
		assertEquals("1", host.backend.lastRequest(API + "wallet/withdrawRecordList.tjson").field("auditStatus"));
		List<String> done = rowTexts(records, 1);
		assertTrue(done.toString(), done.contains("已到账") && done.contains("200元"));
		Ui.click(records, R.id.withdraw_cash_header_left_button);
		assertTrue(records.isFinishing());
	}

	/** The user's pull-up at the end of a short list: dragged from near its bottom to its top and let go. */
	private static void pullUp(View list) {
		// Builds five touch points 20 ms apart at x 100: a press 8 pixels above the bottom, three
		// moves upward, and a release 10 pixels from the top. For a height of 400, the y values
		// are 392, 372, 272, 172 and 10.
		int h = list.getHeight();
		int[] ys = {h - 8, h - 28, h - 128, h - 228, 10};
		for (int i = 0; i < ys.length; i++) {
			// The first point is the press, the last is the release, and the points between are
			// moves.
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == ys.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			list.dispatchTouchEvent(MotionEvent.obtain(0, i * 20, action, 100, ys[i], 0));
		}
	}

	/**
	 * Returns the texts of the single row in the given tab's list. It takes the tab's fragment by
	 * its index in the fragment manager and fails unless that list holds exactly one row.
	 */
	private List<String> rowTexts(WithdrawCashActivity records, int tab) {
		Fragment fragment = records.getSupportFragmentManager().getFragments().get(tab);
		View list = fragment.getView().findViewById(R.id.user_manager_listview);
		assertEquals(1, Ui.rows(list));
		return Ui.texts(Ui.row(list, 0));
	}
}
