/*
 * Robolectric tests of opening a custody account and binding a bank card. The main flow goes from
 * the account screen through the not-opened screen, identity entry and the gateway page, then on
 * to card binding. Other tests launch the identity or card screen directly and give it incomplete
 * input or failing backend answers. Each check pairs the fields of the request the stub backend
 * recorded with the toast shown and with whether the screen finished.
 */
package com.calnovan.xinleju.business.p2p;

import static com.calnovan.xinleju.business.p2p.P2pStage.P2P;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calnovan.stubs.backend.RecordedRequest;
import com.calnovan.xinleju.R;
import com.calnovan.xinleju.business.p2p.ui.P2pBindBankcardActivity;
import com.calnovan.xinleju.business.p2p.ui.P2pBindIdentityActivity;
import com.calnovan.xinleju.business.p2p.ui.P2pNotOpenFundActivity;
import com.calnovan.xinleju.business.p2p.ui.P2pOpenHtmlActivity;
import com.calnovan.xinleju.business.p2p.ui.P2pUserInfoAct;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Opening a custody account (identity, then the authorisation page), binding a bank card. */
@RunWith(RobolectricTestRunner.class)
public class P2pCustodyTest extends P2pStage.Staged {

	/**
	 * Runs before each test, so every test starts logged in and the register request can be
	 * checked for the user id u1.
	 */
	@Before
	public void logIn() {
		P2pStage.login(host);
	}

	/**
	 * Sets the text of the EditText with the given id; the cast throws if the view is of another
	 * type.
	 */
	private static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	@Test
	public void openingACustodyAccountAuthorisesThenAsksForTheCard() throws Exception {
		// With the status NEED_REGISTER, the custody button leads to the not-opened screen instead
		// of the account details.
		P2pStage.answerStatus(host, "NEED_REGISTER");
		P2pUserInfoAct account = host.launch(P2pUserInfoAct.class);
		account.findViewById(R.id.p2p_user_btn_2).performClick();
		P2pNotOpenFundActivity notOpen = host.runUntil(P2pNotOpenFundActivity.class);
		notOpen.findViewById(R.id.p2p_bank_fund_collcatiobn_user_open_btn).performClick();
		P2pBindIdentityActivity identity = host.runUntil(P2pBindIdentityActivity.class);
		// The not-opened screen finishes once identity entry starts, so it does not stay under the
		// rest of the flow.
		assertTrue(notOpen.isFinishing());
		type(identity, R.id.et_identity_username, "李小龙");
		type(identity, R.id.et_identity_identityNum, "110101199001011234");
		identity.findViewById(R.id.btn_p2p_identitySubmit).performClick();
		P2pOpenHtmlActivity gateway = host.runUntil(P2pOpenHtmlActivity.class);
		RecordedRequest register = host.backend.lastRequest(P2P + "/ump/register");
		assertEquals("user.identityAuth", register.field("header.faceCode"));
		assertEquals("u1", register.field("body.userId"));
		assertEquals("李小龙", register.field("body.userName"));
		// documentType 1 is sent alongside the identity number as typed.
		assertEquals("1", register.field("body.documentType"));
		assertEquals("110101199001011234", register.field("body.idCode"));
		assertTrue(identity.isFinishing());
		P2pStage.followGateway(host, gateway);
		// After the gateway reports success, the authorisation toast shows and the flow goes on to
		// card binding.
		assertEquals("业务授权成功！", ShadowToast.getTextOfLatestToast());
		host.runUntil(P2pBindBankcardActivity.class);
	}

	@Test
	public void identityNeedsBothFieldsAndTheServersRefusalsAreShown() throws Exception {
		P2pBindIdentityActivity identity = host.launch(P2pBindIdentityActivity.class);
		type(identity, R.id.et_identity_username, "李小龙");
		// With only the name typed, the incomplete-data toast appears and no register request is
		// sent.
		identity.findViewById(R.id.btn_p2p_identitySubmit).performClick();
		assertEquals("资料未输入完整，请输入！", ShadowToast.getTextOfLatestToast());
		assertTrue(host.backend.requests(P2P + "/ump/register").isEmpty());
		type(identity, R.id.et_identity_identityNum, "1101");
		// A register answer with respCode false shows its errorMsg as the toast, and the agreement
		// step is never reached.
		host.backend.route("POST", P2P + "/ump/register").reply(200,
				"{\"header\":{\"errorCode\":\"200\",\"errorMsg\":\"身份证号码有误\",\"respCode\":\"false\"},\"body\":{}}");
		identity.findViewById(R.id.btn_p2p_identitySubmit).performClick();
		host.run(800);
		assertEquals("身份证号码有误", ShadowToast.getTextOfLatestToast());
		assertTrue(host.backend.requests(P2P + "/bindAgreement").isEmpty());
		// An HTTP 500 gives a toast that starts with the register-failed text; startsWith allows
		// more detail after it.
		host.backend.route("POST", P2P + "/ump/register").reply(500, "{}");
		identity.findViewById(R.id.btn_p2p_identitySubmit).performClick();
		host.run(800);
		assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("注册失败！"));
		// With an empty body, register still leads on to exactly one bindAgreement request. An
		// empty agreement answer then fails with the same toast, and the identity screen stays
		// open.
		P2pStage.answer(host, "/ump/register", "{}");
		P2pStage.answer(host, "/bindAgreement", "{}");
		identity.findViewById(R.id.btn_p2p_identitySubmit).performClick();
		host.run(1000);
		assertEquals(1, host.backend.requests(P2P + "/bindAgreement").size());
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("注册失败！"));
		assertFalse(identity.isFinishing());
	}

	@Test
	public void bindingACardEndsOnTheGatewaysReturn() throws Exception {
		P2pBindBankcardActivity bind = host.launch(P2pBindBankcardActivity.class);
		host.run(800);
		// Tapping the bank field shows the bank popup. Picking row 1 fills the field with its bank
		// and closes the popup, and the request below carries bankType 1.
		bind.findViewById(R.id.tv_bank_where).performClick();
		PopupWindow banks = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(banks.isShowing());
		pickBank(banks, 1);
		assertEquals("建设银行", ((TextView) bind.findViewById(R.id.tv_bank_where)).getText().toString());
		assertFalse(banks.isShowing());
		type(bind, R.id.et_bankID, "6217000010001234");
		bind.findViewById(R.id.bt_submitBankMes).performClick();
		P2pOpenHtmlActivity gateway = host.runUntil(P2pOpenHtmlActivity.class);
		RecordedRequest asked = host.backend.lastRequest(P2P + "/user/bankcardBind");
		assertEquals("user.bankcardBind", asked.field("header.faceCode"));
		assertEquals("建设银行", asked.field("body.bankName"));
		assertEquals("1", asked.field("body.bankType"));
		assertEquals("6217000010001234", asked.field("body.card_id"));
		assertTrue(bind.isFinishing());
		P2pStage.followGateway(host, gateway);
		assertEquals("绑卡成功！", ShadowToast.getTextOfLatestToast());
		assertTrue(gateway.isFinishing());
	}

	/** Taps the bank row at index in the banks popup. */
	private static void pickBank(PopupWindow banks, int index) {
		// Rows are the children of ll_ywd in popup order. The click goes to each row's
		// ll_business_bank view, not to the row itself.
		ViewGroup rows = (ViewGroup) banks.getContentView().findViewById(R.id.ll_ywd);
		rows.getChildAt(index).findViewById(R.id.ll_business_bank).performClick();
	}

	@Test
	public void aCardNeedsBankAndNumberAndRefusalsAreShown() throws Exception {
		P2pBindBankcardActivity bind = host.launch(P2pBindBankcardActivity.class);
		host.run(800);
		// Submitting needs both a bank and a card number. First neither and then only a bank give
		// the same toast, and no bind request is sent.
		bind.findViewById(R.id.bt_submitBankMes).performClick();
		assertEquals("有资料未填写！", ShadowToast.getTextOfLatestToast());
		bind.findViewById(R.id.tv_bank_where).performClick();
		pickBank(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow(), 0);
		bind.findViewById(R.id.bt_submitBankMes).performClick();
		assertEquals("有资料未填写！", ShadowToast.getTextOfLatestToast());
		assertTrue(host.backend.requests(P2P + "/user/bankcardBind").isEmpty());
		// An empty body for the bind request gives the bind-failed toast and leaves the screen
		// open.
		P2pStage.answer(host, "/user/bankcardBind", "{}");
		type(bind, R.id.et_bankID, "6222020200001234");
		bind.findViewById(R.id.bt_submitBankMes).performClick();
		host.run(800);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("绑定银行卡失败！"));
		assertFalse(bind.isFinishing());

		// The GET to repaymentLimit feeds the bank list here. A respCode false answer shows its
		// errorMsg and leaves the popup with no rows at all.
		host.backend.route("GET", P2P + "/repaymentLimit").reply(200,
				"{\"header\":{\"errorCode\":\"503\",\"errorMsg\":\"银行列表维护中\",\"respCode\":\"false\"},\"body\":{}}");
		P2pBindBankcardActivity again = host.launch(P2pBindBankcardActivity.class);
		host.run(800);
		assertEquals("银行列表维护中", ShadowToast.getTextOfLatestToast());
		again.findViewById(R.id.tv_bank_where).performClick();
		View banks = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		assertEquals(0, ((ViewGroup) banks.findViewById(R.id.ll_ywd)).getChildCount());
	}
}
