/*
 * Robolectric tests of investing in a product. The main flow goes from the product list through
 * details and the confirmation screen to the tender, the gateway page and the result page. Other
 * tests launch a screen directly with P2pStage.product to check the login gate, the
 * custody-account states, the amount checks, the contract downloads, the gateway returns and the
 * password reset. There is no shared login step: tests that expect the login screen start logged
 * out, and the others call login themselves where it is needed.
 */
package com.calnovan.xinleju.business.p2p;

import static com.calnovan.xinleju.business.p2p.P2pStage.P2P;
import static com.calnovan.xinleju.business.p2p.P2pStage.PRODUCT;
import static com.calnovan.xinleju.business.p2p.P2pStage.product;
import static com.calnovan.xinleju.business.p2p.P2pStage.started;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Environment;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.calnovan.stubs.backend.RecordedRequest;
import com.calnovan.xinleju.R;
import com.calnovan.xinleju.business.p2p.ui.P2pItemDTLAct;
import com.calnovan.xinleju.business.p2p.ui.P2pMainAct;
import com.calnovan.xinleju.business.p2p.ui.P2pOpenHtmlActivity;
import com.calnovan.xinleju.business.p2p.ui.P2pPostInfoAct;
import com.calnovan.xinleju.business.p2p.ui.P2pSuccessAct;
import com.calnovan.xinleju.common.view.WebAct;
import com.calnovan.xinleju.testsupport.Host;
import com.handmark.pulltorefresh.library.PullToRefreshWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

/** Investing in a product (custody-account gates, the tender, the gateway page, the result page), the password reset. */
@RunWith(RobolectricTestRunner.class)
public class P2pInvestTest extends P2pStage.Staged {

	@Test
	public void investingEndsInTheResultPageWhoseBackReturnsToTheList() throws Exception {
		P2pStage.login(host);
		P2pMainAct main = P2pStage.openList(host);
		P2pStage.tapRow((ListView) main.findViewById(R.id.p2p_main_lv), 0);
		P2pItemDTLAct details = host.runUntil(P2pItemDTLAct.class);
		details.findViewById(R.id.p2p_btn_post).performClick();
		P2pPostInfoAct post = host.runUntil(P2pPostInfoAct.class);
		// Pressing invest asks for the custody status before the confirmation screen opens.
		assertEquals("user.userStatus", host.backend.lastRequest(P2P + "/ump/userStatus").field("header.faceCode"));
		host.run(600);
		((EditText) post.findViewById(R.id.p2p_post_info_amount_text)).setText("1000");
		host.run(600);
		List<String> texts = Host.texts(post);
		for (String t : new String[] {"投资确认", "首付贷一号", "P001", "12%", "100", "30000", "5000", "12.00", "3.50"}) {
			assertTrue(t + " in " + texts, texts.contains(t));
		}
		RecordedRequest profit = host.backend.lastRequest(P2P + "/user/profit");
		// The profit request carries the typed amount and the product id under the lower-case key
		// loanid.
		assertEquals("1000", profit.field("body.amount"));
		assertEquals("P001", profit.field("body.loanid"));
		post.findViewById(R.id.p2p_post_lay).performClick();
		P2pOpenHtmlActivity gateway = host.runUntil(P2pOpenHtmlActivity.class);
		RecordedRequest tender = host.backend.lastRequest(P2P + "/pay/tender");
		assertEquals("product.tender", tender.field("header.faceCode"));
		assertEquals("P001", tender.field("body.loanId"));
		assertEquals("1000", tender.field("body.amount"));
		P2pStage.followGateway(host, gateway);
		assertEquals("投标成功！", ShadowToast.getTextOfLatestToast());
		P2pSuccessAct result = host.runUntil(P2pSuccessAct.class);
		assertTrue(gateway.isFinishing());
		assertTrue(Host.texts(result).contains("投资成功"));
		assertTrue(Host.texts(result).contains("首付贷一号"));
		// The result page's back key finishes the result, confirmation and details screens
		// together, leaving only the list.
		result.findViewById(R.id.back_gbtn_left).performClick();
		assertTrue(result.isFinishing());
		assertTrue(post.isFinishing());
		assertTrue(details.isFinishing());
		assertFalse(main.isFinishing());
	}

	@Test
	public void investingAsksForALoginThenFollowsTheCustodyAccountState() throws Exception {
		// Launched logged out, the invest tap starts the login screen instead of checking the
		// status.
		P2pItemDTLAct details = host.launch(P2pItemDTLAct.class, product(P2pItemDTLAct.class, PRODUCT));
		details.findViewById(R.id.p2p_btn_post).performClick();
		assertTrue(started(500).getComponent().getClassName().endsWith("LoginActivity"));
		P2pStage.login(host);
		// Each status leads to its own screen. These are checked as started intents, so the
		// details screen stays in front for the next tap.
		String[][] states = {{"NEED_REGISTER", "P2pNotOpenFundActivity"}, {"NEED_BAND_CARD", "P2pBindBankcardActivity"}};
		for (String[] state : states) {
			P2pStage.answerStatus(host, state[0]);
			details.findViewById(R.id.p2p_btn_post).performClick();
			assertTrue(state[0], started(3000).getComponent().getClassName().endsWith(state[1]));
		}
		// An HTTP 500 on the status request shows the cannot-reach-server toast.
		host.backend.route("POST", P2P + "/ump/userStatus").reply(500, "{}");
		details.findViewById(R.id.p2p_btn_post).performClick();
		host.run(800);
		assertEquals("无法连接服务器，请重试！", ShadowToast.getTextOfLatestToast());
		// NEED_AUTHORIZATION sends a bindAgreement request, opens the gateway at the agreement
		// page, and finishes the details screen.
		P2pStage.answerStatus(host, "NEED_AUTHORIZATION");
		details.findViewById(R.id.p2p_btn_post).performClick();
		Intent agreement = started(3000);
		assertTrue(agreement.getComponent().getClassName().endsWith("P2pOpenHtmlActivity"));
		assertTrue(agreement.getStringExtra("url").endsWith("/ump/agreement.html"));
		assertEquals("user.bindAgreement", host.backend.lastRequest(P2P + "/bindAgreement").field("header.faceCode"));
		assertTrue(details.isFinishing());
	}

	@Test
	public void theAmountIsCheckedBeforeTheTenderAndAFailedTenderSaysSo() throws Exception {
		P2pPostInfoAct post = host.launch(P2pPostInfoAct.class, product(P2pPostInfoAct.class, PRODUCT));
		post.findViewById(R.id.p2p_post_lay).performClick();
		// The tender button also needs a login before anything else is checked.
		assertTrue(started(500).getComponent().getClassName().endsWith("LoginActivity"));
		P2pStage.login(host);
		host.run(600);
		P2pStage.answer(host, "/pay/tender", "{}");
		// In order: empty, a non-whole amount, 6000 (over the balance), 50 (below the starting
		// amount), and a valid 100 whose empty tender answer fails. Only 100 reaches the backend,
		// so only it gets the longer run.
		String[][] inputs = {{"", "请输入投资金额！"}, {"100.5", "输入投资金额错误！"}, {"6000", "您的现金余额不足，请充值"},
				{"50", "投资金额必须大于起投金额"}, {"100", "投资失败！"}};
		for (String[] input : inputs) {
			((EditText) post.findViewById(R.id.p2p_post_info_amount_text)).setText(input[0]);
			post.findViewById(R.id.p2p_post_lay).performClick();
			host.run(input[0].equals("100") ? 800 : 50);
			// The input is the assertion message, so a failure names the amount that gave the
			// wrong toast.
			assertEquals(input[0], input[1], ShadowToast.getTextOfLatestToast());
		}
		List<RecordedRequest> tenders = host.backend.requests(P2P + "/pay/tender");
		// A single tender request, carrying 100, shows that none of the four refusals reached the
		// backend.
		assertEquals(1, tenders.size());
		assertEquals("100", tenders.get(0).field("body.amount"));
		assertFalse(post.isFinishing());
	}

	@Test
	public void sideLinksDownloadTheContractsOpenTheTermsAndLeadToRecharge() throws Exception {
		P2pStage.login(host);
		P2pPostInfoAct post = host.launch(P2pPostInfoAct.class, product(P2pPostInfoAct.class, PRODUCT));
		host.run(500);
		// With no storage mounted the loan contract cannot be saved, so only a toast appears.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		post.findViewById(R.id.p2p_post_info_layout_pact).performClick();
		assertEquals("内存卡不存在,无法下载！", ShadowToast.getTextOfLatestToast());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		byte[] pdf = "%PDF-1.4 借款合同".getBytes("UTF-8");
		host.backend.route("GET", P2P + "/contract/template/loan").reply(200, "application/pdf", pdf);
		post.findViewById(R.id.p2p_post_info_layout_pact).performClick();
		Intent viewer = started(3000);
		assertEquals(Intent.ACTION_VIEW, viewer.getAction());
		assertEquals("application/pdf", viewer.getType());
		assertTrue(viewer.getDataString().endsWith("/LoanContract.pdf"));
		// The viewer must open the saved LoanContract.pdf, whose bytes must equal what the backend
		// sent.
		assertArrayEquals(pdf, Files.readAllBytes(new File(viewer.getData().getPath()).toPath()));
		// No reply is set here for the brokerage template. The request is still made, but the
		// download ends in the failure toast.
		post.findViewById(R.id.p2p_post_info_layout_pact_promise).performClick();
		host.run(800);
		assertEquals("下载文件失败！", ShadowToast.getTextOfLatestToast());
		assertTrue(host.backend.lastRequest(P2P + "/contract/template/brokerage") != null);
		post.findViewById(R.id.p2p_post_info_layout_pact_out).performClick();
		WebAct terms = host.runUntil(WebAct.class);
		assertEquals("出借人服务协议", terms.getIntent().getStringExtra("name"));
		assertTrue(terms.getIntent().getStringExtra("data").endsWith(P2P + "/contract/term"));
		// The recharge link asks user/trading with the user id, then passes the bank data to the
		// recharge screen in userInfoMsg.
		post.findViewById(R.id.p2p_bank_voucher).performClick();
		Intent recharge = started(3000);
		assertTrue(recharge.getComponent().getClassName().endsWith("P2pBankVoucherActivity"));
		assertEquals("工商银行", recharge.getStringArrayExtra("userInfoMsg")[0]);
		assertEquals("u1", host.backend.lastRequest(P2P + "/user/trading").field("body.userid"));
	}

	@Test
	public void gatewayReturnsThatFailSayWhichAndOtherPagesStayInTheView() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), P2pOpenHtmlActivity.class);
		intent.putExtra("url", host.backend.getBaseUrl() + "/ump/tender.html");
		intent.putExtra("data", "首付贷一号");
		P2pOpenHtmlActivity gateway = host.launch(P2pOpenHtmlActivity.class, intent);
		host.run(200);
		WebView web = ((PullToRefreshWebView) gateway.findViewById(R.id.ad_webview)).getRefreshableView();
		// All return URLs share this prefix; the name after it picks which business's failure
		// toast is shown.
		String back = host.backend.getBaseUrl() + "/CreditMarket-1.0-SNAPSHOT/mobile-";
		// An ordinary gateway step page is not overridden, so it stays in the WebView and the
		// gateway stays open.
		assertFalse(web.getWebViewClient().shouldOverrideUrlLoading(web, host.backend.getBaseUrl() + "/ump/step2.html"));
		assertFalse(gateway.isFinishing());
		String[][] returns = {{"tenderReturn", "投标失败！"}, {"netSaveReturn", "充值失败！"}, {"withdrawReturn", "提现失败！"},
				{"bindCardReturn", "绑卡失败！"}, {"bindAgreementReturn", "业务授权失败！"}};
		for (String[] r : returns) {
			// Every return with respCode false is overridden and shows its own failure toast.
			// Afterwards the gateway is finishing and no other screen has been started.
			assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(web, back + r[0] + "?respCode=false"));
			assertEquals(r[1], ShadowToast.getTextOfLatestToast());
		}
		assertTrue(gateway.isFinishing());
		assertNull(started(100));
	}

	@Test
	public void thePaymentPasswordIsResetFromTheGatewayPage() throws Exception {
		P2pStage.login(host);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), P2pOpenHtmlActivity.class);
		intent.putExtra("url", host.backend.getBaseUrl() + "/ump/recharge.html");
		P2pOpenHtmlActivity gateway = host.launch(P2pOpenHtmlActivity.class, intent);
		// The reset button sends sendpassword with the login token t1 in its header, then toasts
		// that the password was reset.
		gateway.findViewById(R.id.p2p_restpass).performClick();
		host.run(800);
		assertEquals("密码已经重置", ShadowToast.getTextOfLatestToast());
		RecordedRequest reset = host.backend.lastRequest(P2P + "/sendpassword");
		assertEquals("user.sendpassword", reset.field("header.faceCode"));
		assertEquals("t1", reset.field("header.token"));
	}
}
