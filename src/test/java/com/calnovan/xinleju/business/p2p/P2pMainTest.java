/*
 * Robolectric tests that drive the P2P screens end to end against the stub backend in `host`. Each
 * test starts from the home screen, the list screen or a detail screen, taps views, lets the main
 * looper run for a set time, then checks shown texts, started intents, toasts and the requests the
 * backend recorded. `P2pStage.Staged` gives each test a fresh `host` with the P2P routes loaded.
 * Extra routes a test adds before launching a screen change that screen's replies. The static
 * `mPager` of the detail screens is how their tabs are switched.
 */
package com.calnovan.xinleju.business.p2p;

import static com.calnovan.xinleju.business.p2p.P2pStage.P2P;
import static com.calnovan.xinleju.business.p2p.P2pStage.dialogWith;
import static com.calnovan.xinleju.business.p2p.P2pStage.find;
import static com.calnovan.xinleju.business.p2p.P2pStage.started;
import static com.calnovan.xinleju.business.p2p.P2pStage.tagged;
import static com.calnovan.xinleju.business.p2p.P2pStage.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.calnovan.stubs.backend.RecordedRequest;
import com.calnovan.xinleju.R;
import com.calnovan.xinleju.business.index.ui.IndexActivity;
import com.calnovan.xinleju.business.index.ui.InitActivity;
import com.calnovan.xinleju.business.p2p.ui.P2pEmptyAct;
import com.calnovan.xinleju.business.p2p.ui.P2pItemDTLAct;
import com.calnovan.xinleju.business.p2p.ui.P2pItemDTLAct2;
import com.calnovan.xinleju.business.p2p.ui.P2pMainAct;
import com.calnovan.xinleju.business.p2p.ui.P2pSearchAct;
import com.calnovan.xinleju.business.p2p.ui.P2pTextAct;
import com.calnovan.xinleju.common.utils.SharedPreferencesUtil;
import com.calnovan.xinleju.common.view.WebAct;
import com.calnovan.xinleju.testsupport.Host;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The product list (from the start), a product's details, an invested product, the search placeholder. */
@RunWith(RobolectricTestRunner.class)
public class P2pMainTest extends P2pStage.Staged {

	/**
	 * Goes from a stored login through the splash and home screens into the list, accepting the
	 * agreement on the way, then checks the first page's rows and the two requests the list sends.
	 */
	@Test
	public void homeGridOpensTheProductListAfterTheAgreement() throws Exception {
		// Token "t1" is what the list request must carry in its header, as asserted below.
		host.storeLogin("t1", P2pStage.USER, "1", "幸福小区");
		host.launch(InitActivity.class);
		IndexActivity index = host.runUntil(IndexActivity.class);
		// Gives the home screen time to load its grid before it is tapped.
		host.run(1500);
		GridView grid = (GridView) find(index.getWindow().getDecorView(), R.id.home_grid);
		tapRow(grid, 0);
		P2pMainAct main = host.runUntil(P2pMainAct.class);
		// The agreement dialog is found by its checkbox, since it is the showing dialog that holds
		// one.
		Dialog agreement = dialogWith(R.id.cb);
		agreement.findViewById(R.id.cb).performClick();
		// The tick must come before the confirm; without it the dialog stays open, as the
		// agreement test shows.
		agreement.findViewById(R.id.p2p_dialog_iv).performClick();
		assertFalse(agreement.isShowing());
		host.run(1000);
		List<String> texts = Host.texts(main);
		// Each text is checked on its own, so a failure names the missing text and lists all shown
		// texts.
		for (String t : new String[] {"钛理财", "1288.50", "首付贷一号", "12%", "按月付息到期还本", "首付贷", "剩30000/5.0万",
				"100元起投", "抵押贷二号", "满标"}) {
			assertTrue(t + " in " + texts, texts.contains(t));
		}
		View first = ((ListView) main.findViewById(R.id.p2p_main_lv)).getChildAt(0);
		assertEquals("2 ", ((TextView) first.findViewById(R.id.p2p_main_lv_item_tv_td)).getText().toString());
		assertEquals("2 ", ((TextView) first.findViewById(R.id.p2p_main_lv_item_tv_tm)).getText().toString());
		assertEquals("30 ", ((TextView) first.findViewById(R.id.p2p_main_lv_item_tv_ts)).getText().toString());
		RecordedRequest list = host.backend.lastRequest(P2P + "/product/list");
		assertEquals("product.list", list.field("header.faceCode"));
		assertEquals("t1", list.field("header.token"));
		// A fresh list asks for page 1 with the default maximum rate of 100.
		assertEquals("1", list.field("body.pageStart"));
		assertEquals("100", list.field("body.queryConditions.maxRate"));
		assertEquals("user.incomeInfo", host.backend.lastRequest(P2P + "/user/incomeInfo").field("header.faceCode"));
		// Accepting leaves the flag false; the close button in the agreement test leaves it true
		// instead.
		assertFalse(SharedPreferencesUtil.getFirstListenUnderstand(main));
	}

	@Test
	public void homeBannerLinkOpensTheProductList() throws Exception {
		// A home reply with one banner whose url is a scheme link; a tap on the pager must lead to
		// the list screen.
		host.backend.route("GET", "/index/index").reply(200, "{\"code\":1,\"msg\":\"\",\"data\":{"
				+ "\"ad_list\":[{\"image\":\"banner1\",\"description\":\"\",\"uuid\":1,\"url\":\"Happyleju://rc\"}],"
				+ "\"active_list\":[],\"hwg_list\":[],\"ttg_list\":[],\"pw_list\":[],"
				+ "\"current_domain\":{\"community_id\":1,\"group_id\":2,\"wuye_id\":1,\"city_id\":1,\"room_id\":1}}}");
		host.storeLogin("t1", P2pStage.USER, "1", "幸福小区");
		host.launch(InitActivity.class);
		IndexActivity index = host.runUntil(IndexActivity.class);
		host.run(1500);
		find(index.getWindow().getDecorView(), R.id.viewpager_image).performClick();
		host.runUntil(P2pMainAct.class);
	}

	/**
	 * Launched without setting the flag, so the agreement dialog shows.
	 */
	@Test
	public void agreementNeedsTheTickAndItsCloseLeavesTheList() throws Exception {
		P2pMainAct main = host.launch(P2pMainAct.class);
		Dialog agreement = dialogWith(R.id.cb);
		// Confirming without the tick only toasts, and the dialog stays showing.
		agreement.findViewById(R.id.p2p_dialog_iv).performClick();
		assertEquals("请认真阅读协议,并同意", ShadowToast.getTextOfLatestToast());
		assertTrue(agreement.isShowing());
		// The agreement's text opens the platform terms in a web screen, named and pointed at the
		// contract path.
		agreement.findViewById(R.id.p2p_dialog_tv).performClick();
		WebAct term = host.runUntil(WebAct.class);
		assertEquals("平台协议", term.getIntent().getStringExtra("name"));
		assertTrue(term.getIntent().getStringExtra("data").endsWith(P2P + "/contract/term"));
		// The close button finishes the list screen and leaves the flag true.
		agreement.findViewById(R.id.p2p_dialog_iv_1).performClick();
		assertTrue(main.isFinishing());
		assertTrue(SharedPreferencesUtil.getFirstListenUnderstand(main));
	}

	@Test
	public void filtersAskForTheirRangesAndResetTheOtherLabels() throws Exception {
		P2pMainAct main = P2pStage.openList(host);
		// One row per filter: the tab's id, the popup row's tag, then the expected queryType,
		// minRate, maxRate, minMonth, maxMonth and type. For example, picking "9-15%" sends RATE
		// with rates 9 to 15, while months stay at 0 to 100 and type stays "0".
		String[][] picks = {
				{"" + R.id.p2p_main_tv_tab1, "9-15%", "RATE", "9", "15", "0", "100", "0"},
				{"" + R.id.p2p_main_tv_tab12, "12以上", "PERIOD", "0", "100", "12", "100", "0"},
				{"" + R.id.p2p_main_tv_tab3, "抵押贷", "TYPE", "0", "100", "0", "100", "MORTGAGE"}};
		for (String[] pick : picks) {
			main.findViewById(Integer.parseInt(pick[0])).performClick();
			// The filter popup is the application's latest popup window; its rows carry their text
			// as a tag.
			View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
			tagged(popup, pick[1]).performClick();
			// Time for the new request to be sent and recorded before it is read.
			host.run(400);
			RecordedRequest list = host.backend.lastRequest(P2P + "/product/list");
			assertEquals(pick[2], list.field("body.queryType"));
			assertEquals(pick[3], list.field("body.queryConditions.minRate"));
			assertEquals(pick[4], list.field("body.queryConditions.maxRate"));
			assertEquals(pick[5], list.field("body.queryConditions.minMonth"));
			assertEquals(pick[6], list.field("body.queryConditions.maxMonth"));
			assertEquals(pick[7], list.field("body.queryConditions.type"));
			// Every filter change starts again from page 1.
			assertEquals("1", list.field("body.pageStart"));
		}
		assertEquals("年利率", ((TextView) main.findViewById(R.id.p2p_main_tv_tab1)).getText().toString());
		assertEquals("期限", ((TextView) main.findViewById(R.id.p2p_main_tv_tab12)).getText().toString());
		assertEquals("抵押贷", ((TextView) main.findViewById(R.id.p2p_main_tv_tab13)).getText().toString());
	}

	/**
	 * Page 1 has 30 rows and says more follow; page 2 has one product and says none follow.
	 */
	@Test
	public void draggingToTheEndLoadsTheNextPageUntilTheLast() throws Exception {
		routeAFullFirstPage();
		host.backend.route("POST", P2P + "/product/list").field("body.pageStart", "2")
				.reply(200, P2pStage.ok("{\"pageMore\":\"0\",\"investments\":[" + P2pStage.PRODUCT + "]}"));
		P2pMainAct main = P2pStage.openList(host);
		ListView list = (ListView) main.findViewById(R.id.p2p_main_lv);
		// All 30 products of the full first page are shown before any drag.
		assertEquals(30, list.getAdapter().getCount());
		for (int drag = 0; drag < 2; drag++) {
			dragToTheEnd(main);
		}
		List<RecordedRequest> asked = host.backend.requests(P2P + "/product/list");
		// Two drags yet only two list requests, page 1 and page 2: after page 2 reported no more,
		// the second drag asks for nothing.
		assertEquals(2, asked.size());
		assertEquals("2", asked.get(1).field("body.pageStart"));
		assertEquals("0", asked.get(1).field("body.queryConditions.type"));
		// 30 from page 1 plus the 1 from page 2.
		assertEquals(31, list.getAdapter().getCount());
		main.findViewById(R.id.p2p_main_tv_tab1).performClick();
		tagged(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "0-9%").performClick();
		host.run(600);
		assertEquals("1", host.backend.lastRequest(P2P + "/product/list").field("body.pageStart"));
		// The new filter asks for page 1 again, and its 30 rows replace the 31 rather than adding
		// to them.
		assertEquals(30, list.getAdapter().getCount());
	}

	@Test
	public void aFailedNextPageIsAskedForAgainOnTheNextDrag() throws Exception {
		routeAFullFirstPage();
		host.backend.route("POST", P2P + "/product/list").field("body.pageStart", "2").reply(200,
				"{\"header\":{\"errorCode\":\"500\",\"errorMsg\":\"系统维护中\",\"respCode\":\"false\"},\"body\":{}}");
		P2pMainAct main = P2pStage.openList(host);
		ListView list = (ListView) main.findViewById(R.id.p2p_main_lv);
		for (int drag = 0; drag < 2; drag++) {
			// The working page-2 route is added only before the second drag, so the first drag
			// meets the error reply.
			if (drag == 1) {
				host.backend.route("POST", P2P + "/product/list").field("body.pageStart", "2")
						.reply(200, P2pStage.ok("{\"pageMore\":\"0\",\"investments\":[" + P2pStage.PRODUCT + "]}"));
			}
			dragToTheEnd(main);
		}
		// Page 1, the failed page 2 and the repeated page 2 make three requests; 30 + 1 rows
		// result.
		assertEquals(3, host.backend.requests(P2P + "/product/list").size());
		assertEquals(31, list.getAdapter().getCount());
	}

	@Test
	public void aServerErrorIsToldAndWithoutANetworkNothingIsAsked() throws Exception {
		host.backend.route("POST", P2P + "/product/list").reply(200,
				"{\"header\":{\"errorCode\":\"500\",\"errorMsg\":\"系统维护中\",\"respCode\":\"false\"},\"body\":{}}");
		// False marks the agreement as accepted, so no dialog blocks the list.
		SharedPreferencesUtil.setFirstListenUnderstand(RuntimeEnvironment.getApplication(), false);
		P2pMainAct main = host.launch(P2pMainAct.class);
		host.run(800);
		// The server's errorMsg is shown as the toast, and no rows are added.
		assertEquals("系统维护中", ShadowToast.getTextOfLatestToast());
		assertEquals(0, ((ListView) main.findViewById(R.id.p2p_main_lv)).getAdapter().getCount());
		// With no active network, picking a period filter only toasts, and the request count stays
		// at the first one.
		shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		main.findViewById(R.id.p2p_main_tv_tab2).performClick();
		tagged(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "3-6个月").performClick();
		host.run(300);
		assertEquals("网络连接失败", ShadowToast.getTextOfLatestToast());
		assertEquals(1, host.backend.requests(P2P + "/product/list").size());
	}

	@Test
	public void withoutALoginTheIncomeEntryIsHidden() throws Exception {
		P2pMainAct main = P2pStage.openList(host);
		// Without a stored login the income area is gone and its request is never sent.
		assertEquals(View.GONE, main.findViewById(R.id.p2p_main_ll_info).getVisibility());
		assertTrue(host.backend.requests(P2P + "/user/incomeInfo").isEmpty());
	}

	@Test
	public void onlyOpenProductsOfOthersOpenAndAFailedOneShowsItsPage() throws Exception {
		P2pStage.login(host);
		// Three rows: the open product of another user, a finished copy, and a copy owned by "u1",
		// the user that `login` stores.
		host.backend.route("POST", P2P + "/product/list").reply(200, P2pStage.ok("{\"pageMore\":\"0\",\"investments\":["
				+ P2pStage.PRODUCT + "," + P2pStage.PRODUCT.replace("OPENED", "FINISHED") + ","
				+ P2pStage.PRODUCT.replace("u-owner", "u1") + "]}"));
		P2pMainAct main = P2pStage.openList(host);
		ListView list = (ListView) main.findViewById(R.id.p2p_main_lv);
		// Row 1 is the finished product, which opens the empty page showing its state.
		tapRow(list, 1);
		P2pEmptyAct full = host.runUntil(P2pEmptyAct.class);
		assertTrue(Host.texts(full).contains("满标"));
		// Row 2 belongs to the logged-in user, so only a toast follows and no details are asked
		// for.
		tapRow(list, 2);
		assertEquals("不能投自己发得标的", ShadowToast.getTextOfLatestToast());
		assertTrue(host.backend.requests(P2P + "/product/allInfo").isEmpty());
		// With the details reply now marked FAILED, tapping the open row leads to the empty page
		// saying the product failed.
		P2pStage.answer(host, "/product/allInfo", P2pStage.PRODUCT.replace("OPENED", "FAILED"));
		tapRow(list, 0);
		P2pEmptyAct failed = host.runUntil(P2pEmptyAct.class);
		assertTrue(Host.texts(failed).contains("该标已流标"));
	}

	@Test
	public void anOpenProductShowsItsDetailsAndInvestors() throws Exception {
		P2pStage.login(host);
		P2pMainAct main = P2pStage.openList(host);
		tapRow((ListView) main.findViewById(R.id.p2p_main_lv), 0);
		P2pItemDTLAct details = host.runUntil(P2pItemDTLAct.class);
		// The details request carries the tapped product's id.
		assertEquals("P001", host.backend.lastRequest(P2P + "/product/allInfo").field("body.productId"));
		host.run(800);
		// `mPager` is static, so the test switches the detail screen's tab through the class; page
		// 3 shows the investors.
		P2pItemDTLAct.mPager.setCurrentItem(3);
		host.run(300);
		List<String> texts = Host.texts(details);
		for (String t : new String[] {"产品详情", "首付贷一号", "100元起投", "P001", "12%", "按月付息到期还本", "首付贷",
				"20000/50000", "王**", "3000"}) {
			assertTrue(t + " in " + texts, texts.contains(t));
		}
		// The bar shows 20000 raised of 50000, that is 40 percent.
		assertEquals(40, ((ProgressBar) details.findViewById(R.id.pb)).getProgress());
		assertEquals("product.investors", host.backend.lastRequest(P2P + "/product/investors").field("header.faceCode"));
		// The top-right image opens the risk notice in a web screen.
		details.findViewById(R.id.goback_img_right).performClick();
		WebAct risk = host.runUntil(WebAct.class);
		assertTrue(risk.getIntent().getStringExtra("data").endsWith(P2P + "/contract/risk-cue"));
	}

	@Test
	public void contactingThePlatformNeedsALoginThenDialsOrChats() throws Exception {
		// Launched with the product as the list would hand it, but with no login stored yet.
		P2pItemDTLAct details = host.launch(P2pItemDTLAct.class, P2pStage.product(P2pItemDTLAct.class, P2pStage.PRODUCT));
		details.findViewById(R.id.p2p_platform_call).performClick();
		// Without a login, the contact button only starts the login screen.
		assertTrue(started(500).getComponent().getClassName().endsWith("LoginActivity"));
		P2pStage.login(host);
		// The chat step looks up the group named by the product's imnumber, "g9".
		host.backend.route("GET", "/v1/user_list").query("group_id", "g9").reply(200, "{\"user_list\":[{\"id_name\":\"客服小张\"}]}");
		details.findViewById(R.id.p2p_platform_call).performClick();
		// Item 0 of the contact dialog dials the product's telephone.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent dial = started(500);
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:4001234567", dial.getDataString());
		details.findViewById(R.id.p2p_platform_call).performClick();
		// Item 1 starts the chat screen after asking the backend for the group's users.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent chat = started(3000);
		assertTrue(chat.getComponent().getClassName().endsWith("ChatActivity"));
		// The user lookup sends the stored token as its Authorization header.
		assertEquals("t1", host.backend.lastRequest("/v1/user_list").header("Authorization"));
	}

	@Test
	public void anInvestedProductShowsMyBidItsPlanAndItsContracts() throws Exception {
		P2pStage.login(host);
		host.launch(P2pItemDTLAct.class, P2pStage.product(P2pItemDTLAct.class, P2pStage.PRODUCT));
		// The details reply carries status "1", a changed description and a guarantee text. With
		// it, the tap on row 0 opens the invested-product screen instead of the open-product one.
		P2pStage.answer(host, "/product/allInfo", P2pStage.PRODUCT.replace("OPENED", "1").replace("装修首付贷款", "已投产品说明")
				.replace("\"description\"", "\"guaranteeInfo\":\"担保公司全额担保\",\"description\""));
		P2pStage.answer(host, "/user/bidInfo", "{\"investAmount\":\"1000\",\"alreadyReturn\":\"20.00\","
				+ "\"expectedReturn\":\"60.00\",\"valueDate\":\"2015-01-05\"}");
		P2pStage.answer(host, "/user/allPayments", "{\"pageMore\":\"0\",\"paymentlist\":[{\"name\":\"首付贷一号\","
				+ "\"productId\":\"P001\",\"investTime\":\"2015-02-05\",\"typeName\":\"利息\",\"statusStr\":\"待收\",\"investAmount\":\"10.00\"}]}");
		P2pStage.answer(host, "/product/loanContract", "{\"contract\":\"借款合同正文\"}");
		P2pMainAct main = P2pStage.openList(host);
		tapRow((ListView) main.findViewById(R.id.p2p_main_lv), 0);
		P2pItemDTLAct2 details = host.runUntil(P2pItemDTLAct2.class);
		host.run(1000);
		List<String> texts = Host.texts(details);
		for (String t : new String[] {"首付贷一号", "6个月", "1000", "20.00", "60.00", "2015-01-05", "2015-02-05", "待收"}) {
			assertTrue(t + " in " + texts, texts.contains(t));
		}
		// The payment plan is asked for by the product's id.
		assertEquals("P001", host.backend.lastRequest(P2P + "/user/allPayments").field("body.productId"));
		// Page 1 of the static pager shows the description and page 2 the guarantee.
		P2pItemDTLAct2.mPager.setCurrentItem(1);
		host.run(200);
		assertTrue(Host.texts(details).contains("已投产品说明"));
		P2pItemDTLAct2.mPager.setCurrentItem(2);
		host.run(200);
		assertTrue(Host.texts(details).contains("担保公司全额担保"));
		// The loan contract row opens a text screen with its title and the contract body from the
		// reply.
		details.findViewById(R.id.ll_loan_contract).performClick();
		P2pTextAct contract = host.runUntil(P2pTextAct.class);
		assertTrue(Host.texts(contract).contains("借款合同"));
		assertTrue(Host.texts(contract).contains("借款合同正文"));
	}

	@Test
	public void anInvestedProductsPlanLoadsItsNextPageOnPullUp() throws Exception {
		P2pStage.login(host);
		StringBuilder page1 = new StringBuilder();
		// Thirty plan rows, each with its own investTime, make a full first page that says more
		// follow.
		for (int i = 1; i <= 30; i++) {
			page1.append(i > 1 ? "," : "").append("{\"name\":\"首付贷一号\",\"investTime\":\"2015-02-" + i + "\"}");
		}
		host.backend.route("POST", P2P + "/user/allPayments").field("body.pageStart", "1")
				.reply(200, P2pStage.ok("{\"pageMore\":\"1\",\"paymentlist\":[" + page1 + "]}"));
		host.backend.route("POST", P2P + "/user/allPayments").field("body.pageStart", "2")
				.reply(200, P2pStage.ok("{\"pageMore\":\"0\",\"paymentlist\":[{\"name\":\"首付贷一号\",\"investTime\":\"2015-03-01\"}]}"));
		P2pItemDTLAct2 details = host.launch(P2pItemDTLAct2.class,
				P2pStage.product(P2pItemDTLAct2.class, P2pStage.PRODUCT.replace("OPENED", "1")));
		host.run(800);
		PullToRefreshListView plan = (PullToRefreshListView) find(details.getWindow().getDecorView(),
				R.id.p2p_rcvpayplan_haspay_listview);
		// Rows exclude the list's header and footer views.
		assertEquals(30, P2pStage.rows(plan));
		// Scrolls to the last row and drags up, which must ask for page 2.
		P2pStage.pullUp(plan);
		host.run(1000);
		assertEquals("2", host.backend.lastRequest(P2P + "/user/allPayments").field("body.pageStart"));
		assertEquals(31, P2pStage.rows(plan));
		// After the page that said none follow, pull-up is switched off.
		assertEquals(PullToRefreshBase.Mode.DISABLED, plan.getMode());
	}

	@Test
	public void searchOpensItsPlaceholderWhichCancels() throws Exception {
		P2pMainAct main = P2pStage.openList(host);
		main.findViewById(R.id.p2p_main_tv_tab4).performClick();
		P2pSearchAct search = host.runUntil(P2pSearchAct.class);
		host.run(200);
		// The search placeholder shows an empty list.
		assertEquals(0, P2pStage.rows(search.findViewById(R.id.p2p_bidrecord_biding_list)));
		search.findViewById(R.id.p2p_search_cancel).performClick();
		assertTrue(search.isFinishing());
		// Cancel only finishes the screen; nothing else is started within 100 ms.
		assertNull(started(100));
	}

	/** Page 1 of the product list: 30 products, more to come. */
	private void routeAFullFirstPage() {
		StringBuilder page1 = new StringBuilder();
		for (int i = 1; i <= 30; i++) {
			// Each copy gets a different name, so the 30 rows are told apart.
			page1.append(i > 1 ? "," : "").append(P2pStage.PRODUCT.replace("首付贷一号", "首付贷" + i));
		}
		host.backend.route("POST", P2P + "/product/list").field("body.pageStart", "1")
				.reply(200, P2pStage.ok("{\"pageMore\":\"1\",\"investments\":[" + page1 + "]}"));
	}

	/** Drags the main screen's scroll view to its end, as a finger does. */
	private void dragToTheEnd(P2pMainAct main) throws Exception {
		ScrollView scroll = (ScrollView) main.findViewById(R.id.p2p_main_sv);
		// Measures and lays out at a fixed 480 by 800, because the scroll view has no size under
		// the test runner until this is done.
		scroll.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		scroll.layout(0, 0, 480, 800);
		// The end is the content's height minus the view's height; content 3000 high in an 800
		// view scrolls to 2200.
		scroll.scrollTo(0, scroll.getChildAt(0).getMeasuredHeight() - scroll.getHeight());
		// One move event at (10, 10) follows the scroll, so the touch handling finds the view
		// already at its end.
		scroll.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, 10, 0));
		// Time for the next-page request and its reply to be handled.
		host.run(600);
	}
}
