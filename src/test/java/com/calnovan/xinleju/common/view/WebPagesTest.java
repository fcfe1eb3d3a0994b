/*
 * Robolectric tests for two web screens. AdActivity is reached from the referral screen's header
 * button and loads PROTOCOL. Its WebViewClient and WebChromeClient are then called directly to
 * test loading state, tel, chat and merchant links, full-screen video with back handling, and
 * location prompts. WebAct is launched with a name and URL, and its link handling keeps navigation
 * inside the same web view.
 */
package com.calnovan.xinleju.common.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.calnovan.xinleju.GlobalConstants;
import com.calnovan.xinleju.R;
import com.calnovan.xinleju.business.apartment.RecommendHouseSourceActivity;
import com.calnovan.xinleju.business.around.merchant.ui.AroundShopDetailActivity;
import com.calnovan.xinleju.business.index.Login;
import com.calnovan.xinleju.business.index.Views;
import com.calnovan.xinleju.common.view.im.chat.ChatActivity;
import com.calnovan.xinleju.testsupport.Host;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Web page with video, tel and deep links (AdActivity); plain web page (WebAct). */
@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {

	/**
	 * The URL the ad page is expected to load first.
	 */
	private static final String PROTOCOL = "http://www.estate.example/new/html/2015/Relatedprotocol_0716/135.html";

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

	/** The referral screen's "关于奖励" opens the reward terms page. */
	private AdActivity openAdPage() throws Exception {
		RecommendHouseSourceActivity referral = host.launch(RecommendHouseSourceActivity.class);
		referral.findViewById(R.id.apartment_header_right_text).performClick();
		AdActivity page = host.runUntil(AdActivity.class);
		// A short run lets the page attach its web view and start loading.
		host.run(100);
		return page;
	}

	private static WebView web(AdActivity page) {
		// The WebView is looked up inside the ad_webview container, not taken as that id itself.
		return Views.first(page.findViewById(R.id.ad_webview), WebView.class);
	}

	private static Intent next() {
		// Each call consumes one started intent; null when none is left.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void adPageLoadsItsUrlAndOpensAMerchantFromAnAroundLink() throws Exception {
		AdActivity page = openAdPage();
		WebView web = web(page);
		assertEquals(PROTOCOL, shadowOf(web).getLastLoadedUrl());
		WebViewClient client = shadowOf(web).getWebViewClient();
		// Finishing the page load hides the loading dialog.
		client.onPageFinished(web, PROTOCOL);
		assertEquals(View.GONE, page.findViewById(R.id.loadingDialog).getVisibility());
		assertTrue(client.shouldOverrideUrlLoading(web, "happyleju://around?tag=food&id=12"));
		AroundShopDetailActivity shop = host.runUntil(AroundShopDetailActivity.class);
		assertEquals(12L, shop.getIntent().getLongExtra("uuid", -1));
	}

	@Test
	public void adPageLinksCallChatOrStayInThePage() throws Exception {
		AdActivity page = openAdPage();
		WebView web = web(page);
		WebViewClient client = shadowOf(web).getWebViewClient();
		// A tel link is taken over and first asks for confirmation in a dialog naming the number.
		assertTrue(client.shouldOverrideUrlLoading(web, "tel:4000000000"));
		Views.text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定拨打电话：4000000000？");
		assertTrue(client.shouldOverrideUrlLoading(web, "happyleju://im?type=1&id=u2"));
		assertEquals(ChatActivity.class.getName(), next().getComponent().getClassName());
		// An around link without id and a plain http link are left to the web view, and neither
		// starts an activity.
		assertFalse(client.shouldOverrideUrlLoading(web, "happyleju://around"));
		assertFalse(client.shouldOverrideUrlLoading(web, "http://127.0.0.1/protocol/155.html"));
		assertNull(next());
		page.onBackPressed();
		assertTrue(page.isFinishing());
	}

	@Test
	public void videoGoesFullScreenAndBack() throws Exception {
		AdActivity page = openAdPage();
		WebView web = web(page);
		ViewGroup content = (ViewGroup) page.findViewById(R.id.ad_content_layout);
		ViewGroup full = (ViewGroup) page.findViewById(R.id.fullscreenlayout);
		View video = new View(page);
		final boolean[] hidden = { false };
		// Showing a custom view moves the video into fullscreenlayout and takes ad_webview out of
		// the hierarchy, so findViewById returns null.
		web.getWebChromeClient().onShowCustomView(video, new WebChromeClient.CustomViewCallback() {
			@Override
			public void onCustomViewHidden() {
				hidden[0] = true;
			}
		});
		assertEquals(View.VISIBLE, full.getVisibility());
		assertSame(full, video.getParent());
		assertNull(page.findViewById(R.id.ad_webview));
		// Hiding reverses it: fullscreenlayout is gone, the web view is back under
		// ad_content_layout, and the callback is told.
		web.getWebChromeClient().onHideCustomView();
		assertEquals(View.GONE, full.getVisibility());
		assertSame(content, page.findViewById(R.id.ad_webview).getParent());
		assertTrue(hidden[0]);
	}

	@Test
	public void backDuringFullScreenVideoOnlyLeavesFullScreen() throws Exception {
		AdActivity page = openAdPage();
		ViewGroup full = (ViewGroup) page.findViewById(R.id.fullscreenlayout);
		final boolean[] hidden = { false };
		web(page).getWebChromeClient().onShowCustomView(new View(page), new WebChromeClient.CustomViewCallback() {
			@Override
			public void onCustomViewHidden() {
				hidden[0] = true;
			}
		});
		// Back while the video is full screen only leaves full screen; the page stays open.
		page.onBackPressed();
		assertEquals(View.GONE, full.getVisibility());
		assertTrue(hidden[0]);
		assertFalse(page.isFinishing());
	}

	@Test
	public void aPageGetsTheLocationOnlyWhenTheUserAllowsIt() throws Exception {
		WebChromeClient chrome = shadowOf(web(openAdPage())).getWebChromeClient();
		final List<String> answers = new ArrayList<String>();
		GeolocationPermissions.Callback callback = new GeolocationPermissions.Callback() {
			@Override
			public void invoke(String origin, boolean allow, boolean retain) {
				answers.add(origin + " " + allow);
			}
		};
		chrome.onGeolocationPermissionsShowPrompt("http://a.example", callback);
		// The callback is not answered until the user picks a button in the dialog naming the
		// origin.
		assertTrue(answers.isEmpty());
		assertEquals("http://a.example 想要获取您的位置", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		chrome.onGeolocationPermissionsShowPrompt("http://b.example", callback);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Negative answers false and positive answers true, each for its own origin, in order.
		host.run(100);
		assertEquals(Arrays.asList("http://a.example false", "http://b.example true"), answers);
	}

	@Test
	public void plainPageShowsItsNameAndFollowsLinksInPlace() throws Exception {
		// "name" becomes the visible title and "data" the loaded URL.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebAct.class)
				.putExtra("name", "借款协议").putExtra("data", "http://127.0.0.1/p2p/agreement.html");
		WebAct page = host.launch(WebAct.class, intent);
		WebView web = (WebView) page.findViewById(R.id.web);
		assertTrue(Host.texts(page).contains("借款协议"));
		assertEquals("http://127.0.0.1/p2p/agreement.html", shadowOf(web).getLastLoadedUrl());
		// A link is taken over, and that URL is then loaded in the same web view.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://127.0.0.1/p2p/rule.html"));
		assertEquals("http://127.0.0.1/p2p/rule.html", shadowOf(web).getLastLoadedUrl());
	}
}
