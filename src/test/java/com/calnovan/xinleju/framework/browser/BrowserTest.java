/*
 * Robolectric tests of the in-app browser, run against a Host started from a routes file with the
 * owner logged in. Each test either launches BrowserActivity directly with an "args" bundle
 * holding "title_text" and "url", or reaches it by clicking through MyMoreActivity. It then finds
 * the BrowserView and drives its WebViewClient, WebChromeClient, key handling and the "native"
 * JavaScript interface by hand. Where the bridge's answer depends on the current page, the test
 * first reports a page start through started(). tearDown stops the host and clears the shop's
 * remembered screen so tests don't leak into one another.
 */
package com.calnovan.xinleju.framework.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebViewClient;

import com.calnovan.xinleju.GlobalConstants;
import com.calnovan.xinleju.MainApplication;
import com.calnovan.xinleju.R;
import com.calnovan.xinleju.business.account.login.TipLoginDialog;
import com.calnovan.xinleju.business.account.mine.ui.MyMoreActivity;
import com.calnovan.xinleju.business.index.Login;
import com.calnovan.xinleju.business.index.Views;
import com.calnovan.xinleju.business.index.ui.IndexActivity;
import com.calnovan.xinleju.business.shop2.Shop2Manager;
import com.calnovan.xinleju.testsupport.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** The in-app browser for H5 pages, with the JavaScript bridge the pages call ("native"). */
@RunWith(RobolectricTestRunner.class)
public class BrowserTest {

	private Host host;
	/**
	 * Replaced on every open() or runUntil(), so after a second open the assertions see only the
	 * newest activity.
	 */
	private BrowserActivity browser;
	private BrowserView web;

	@Before
	public void setUp() throws Exception {
		host = new Host("src/test/resources/start/routes.json");
		// The tests expect this login to give the bridge token "t1" and community id "1".
		Login.as(host, GlobalConstants.ID_AUTH_OWNER);
	}

	@After
	public void tearDown() {
		host.stop();
		// the shop remembers the screen it was last opened from, for the whole process
		Shop2Manager.activity = null;
	}

	private void open(String title, String url) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BrowserActivity.class);
		Bundle args = new Bundle();
		args.putString("title_text", title);
		args.putString("url", url);
		intent.putExtra("args", args);
		// Reassigning both fields here is what lets one test open two pages in a row.
		browser = host.launch(BrowserActivity.class, intent);
		web = Views.first(browser.getWindow().getDecorView(), BrowserView.class);
	}

	private GlobalJavascriptInterface bridge() {
		// Valid only after browser and web are set. The cast fails if anything other than the
		// bridge is registered under "native".
		return (GlobalJavascriptInterface) shadowOf(web).getJavascriptInterface("native");
	}

	/** The page start the WebView reports (the test WebView reports none by itself). */
	private void started(String url) {
		shadowOf(web).getWebViewClient().onPageStarted(web, url, null);
	}

	private static Intent next() {
		// Pops the next recorded activity start, or returns null when none is pending; the last
		// test relies on that null.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void helpPageOpensWithItsTitleAndThePageReadsTheLoginThroughTheBridge() throws Exception {
		MyMoreActivity more = host.launch(MyMoreActivity.class);
		more.findViewById(R.id.my_more_help_layout).performClick();
		// The help item opens the browser itself, so the test waits for the activity rather than
		// calling open().
		browser = host.runUntil(BrowserActivity.class);
		web = Views.first(browser.getWindow().getDecorView(), BrowserView.class);
		assertTrue(Host.texts(browser).toString(), Host.texts(browser).contains("帮助"));
		assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/help.html"));
		// The bridge answers only for a page it saw start, so the help page's start is reported
		// before reading the token.
		started(shadowOf(web).getLastLoadedUrl());
		GlobalJavascriptInterface bridge = bridge();
		assertEquals("t1", bridge.getToken());
		assertEquals("1", bridge.getCommunityId());
		bridge.save("cart", "3");
		assertEquals("3", bridge.read("cart"));
		bridge.finishBrowser();
		assertTrue(browser.isFinishing());
	}

	@Test
	public void aPageFromAnotherHostGetsNeitherTheLoginNorTheSettings() throws Exception {
		String shop = MainApplication.getInstance().getConfig().getURLShop();
		// Seeded directly in the settings so the foreign page's read and save below can be checked
		// against a known "3".
		MainApplication.getInstance().getSetting().setSetting("cart", "3");
		open(null, shop);
		started(shop);
		assertEquals("t1", bridge().getToken());
		// After a page from another host starts, the token and the settings are withheld. The save
		// is ignored too, so the stored value stays "3".
		started("http://www.ad.example/sale.html");
		assertNull(bridge().getToken());
		assertNull(bridge().read("cart"));
		bridge().save("cart", "9");
		assertEquals("3", MainApplication.getInstance().getSetting().getString("cart"));
	}

	@Test
	public void aPageAskingForTheLoginTipFromTheBridgeThreadGetsTheDialog() throws Exception {
		open("商城", MainApplication.getInstance().getConfig().getURLShop());
		Thread bridgeThread = new Thread(new Runnable() {
			@Override
			public void run() {
				// Called off the main thread, as a page's bridge call would be; the dialog must be
				// posted to the main thread rather than shown here.
				bridge().showTipLoginDialog("7");
			}
		});
		bridgeThread.start();
		bridgeThread.join();
		// Lets the main looper run the posted work, which is why the dialog exists only after this
		// step.
		host.run(100);
		Dialog tip = ShadowDialog.getLatestDialog();
		assertTrue(tip instanceof TipLoginDialog && tip.isShowing());
		Views.text(tip.getWindow().getDecorView(), "此功能只对登录用户开放，快去登录吧");
	}

	@Test
	public void withoutTitleTheHeaderIsHiddenAndWithoutUrlThePageCloses() throws Exception {
		open(null, "http://127.0.0.1/mall/shopH5/index.html");
		// A null title hides the whole header.
		assertEquals(View.GONE, browser.findViewById(R.id.base_activity_head).getVisibility());
		// An empty URL closes the page at once and shows a toast.
		open("商城", "");
		assertTrue(browser.isFinishing());
		assertEquals("无效的URL", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void pageTelLinksAlertsAndLoadErrorsAreHandledByTheApp() throws Exception {
		open("客服", "http://127.0.0.1/help.html");
		ShadowWebView shadow = shadowOf(web);
		// Returning true means the app handles the link itself, here with a confirmation dialog
		// quoting the number.
		assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(web, "tel:4000000000"));
		Views.text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定拨打电话：4000000000？");
		// This number is not taken over, so the WebView is left to load it.
		assertFalse(shadow.getWebViewClient().shouldOverrideUrlLoading(web, "tel:110"));
		// Single-element array so the anonymous receiver can record the result.
		final boolean[] confirmed = { false };
		web.getWebChromeClient().onJsAlert(web, "http://127.0.0.1/help.html", "已加入购物车",
				new JsResult(new JsResult.ResultReceiver() {
					@Override
					public void onJsResultComplete(JsResult result) {
						confirmed[0] = result.getResult();
					}
				}));
		Dialog alert = ShadowDialog.getLatestDialog();
		Views.text(alert.getWindow().getDecorView(), "已加入购物车");
		// Tapping the confirm button of the app's own alert dialog completes the JsResult with
		// true.
		Views.tap(alert.getWindow().getDecorView(), "确定");
		assertTrue(confirmed[0]);
		// The failing URL is remembered, so the reload button below loads it again rather than the
		// starting page.
		shadow.getWebViewClient().onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "host lookup", "http://127.0.0.1/gone.html");
		web.findViewById(R.id.reLoad_btn).performClick();
		assertEquals("http://127.0.0.1/gone.html", shadow.getLastLoadedUrl());
	}

	@Test
	public void backOnShopPagesFollowsTheShopsPathAndEnterIndexReturnsWhereTheShopWasOpened() throws Exception {
		open(null, "http://127.0.0.1/mall/shopH5/orderConfirm.html");
		// Back on the order confirmation page loads the cart page instead of going back in the
		// WebView history.
		assertTrue(web.onKeyDown(KeyEvent.KEYCODE_BACK, null));
		assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("mall/shopH5/goodsCart.html?xljFrom=1"));
		assertTrue(web.onKeyDown(KeyEvent.KEYCODE_BACK, null));
		// A second back, from the cart, leaves the shop for the index screen on tab 3.
		Intent home = next();
		assertEquals(IndexActivity.class.getName(), home.getComponent().getClassName());
		assertEquals(3, home.getIntExtra(IndexActivity.EXTRA_INDEX_TAB_INDEX, 0));
		MyMoreActivity more = host.launch(MyMoreActivity.class);
		more.findViewById(R.id.my_more_order_layout).performClick();
		browser = host.runUntil(BrowserActivity.class);
		web = Views.first(browser.getWindow().getDecorView(), BrowserView.class);
		// The shop was opened from MyMoreActivity this time, so entering the index just finishes
		// the browser and starts nothing new.
		bridge().enterIndex(0);
		assertTrue(browser.isFinishing());
		assertNull(next());
	}

	@Test
	public void onlyBackStepsTheShopPagesAndTheAddressListReadsItsOwnParameter() throws Exception {
		open(null, "http://127.0.0.1/mall/shopH5/orderConfirm.html");
		// Keys other than back leave the page where it is.
		web.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
		assertEquals("http://127.0.0.1/mall/shopH5/orderConfirm.html", shadowOf(web).getLastLoadedUrl());
		open(null, "http://127.0.0.1/mall/shopH5/addressList.html?xljFrom=1&addressListNum=0");
		assertTrue(web.onKeyDown(KeyEvent.KEYCODE_BACK, null));
		// The address list's back target is the confirmation page without the xljFrom parameter
		// that the cart page kept above.
		assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("mall/shopH5/orderConfirm.html"));
	}
}
