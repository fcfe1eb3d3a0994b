/*
 * Robolectric tests open the main screen on the mall tab, or the account's more screen, against
 * Host's stub backend. They check what the mall home request carried, what the tab shows and which
 * URL the in-app browser loads. setUp signs in as a registered user in community 1 with token t1,
 * values that reappear in the requests and URLs asserted. shownUrl reads the browser's last loaded
 * URL after findWebView locates the WebView in its view tree.
 */
package com.calnovan.xinleju.business.shop2;

import static com.calnovan.xinleju.business.shop.ShopTests.find;
import static com.calnovan.xinleju.business.shop.ShopTests.tap;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.calnovan.stubs.backend.RecordedRequest;
import com.calnovan.xinleju.GlobalConstants;
import com.calnovan.xinleju.R;
import com.calnovan.xinleju.business.account.mine.ui.MyMoreActivity;
import com.calnovan.xinleju.business.index.ui.IndexActivity;
import com.calnovan.xinleju.business.shop.ShopTests;
import com.calnovan.xinleju.framework.browser.BrowserActivity;
import com.calnovan.xinleju.testsupport.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The online mall tab (商城) of the main screen, and the mall's pages in the in-app browser. */
@RunWith(RobolectricTestRunner.class)
public class MallTest {

	private Host host;

	@Before
	public void setUp() throws Exception {
		host = new Host(null);
		// A registered, non-merchant identity is enough for the mall.
		ShopTests.signIn(host, GlobalConstants.ID_REGISTER);
	}

	@After
	public void tearDown() {
		host.stop();
	}

	/** The URL the in-app browser shows. */
	public static String shownUrl(Activity browser) {
		return shadowOf(findWebView(browser.getWindow().getDecorView())).getLastLoadedUrl();
	}

	/**
	 * Depth-first over the view tree, returning the first WebView in child order, or null when
	 * there is none.
	 */
	private static WebView findWebView(View v) {
		if (v instanceof WebView) {
			return (WebView) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				WebView found = findWebView(((ViewGroup) v).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Test
	public void browseTheOnlineMall() throws Exception {
		host.backend.route("GET", "/mall/appIndex.do").reply(200, "{\"code\":1,\"data\":{\"page_num\":1,\"has_more\":false,"
				+ "\"ad_list\":[],\"goodsclass_list\":[{\"gc_uuid\":5,\"gc_name\":\"水果\",\"goods_list\":["
				+ "{\"goods_uuid\":51,\"goods_name\":\"红富士\",\"goods_price\":12,\"store_price\":9.5,\"goods_url\":\"${base}/p51.png\"}]}]}}");
		host.backend.route("GET", "/index/index").reply(200, "{\"code\":1,\"data\":{\"ad_list\":[]}}");
		IndexActivity index = ShopTests.openIndex(host, 2);

		RecordedRequest home = host.backend.lastRequest("/mall/appIndex.do");
		// The mall home is fetched for the stored community and first page, with the stored token
		// sent bare as the Authorization header.
		assertEquals("1", home.query("community_id"));
		assertEquals("1", home.query("page_num"));
		assertEquals("t1", home.header("Authorization"));
		find(index, "商城");
		find(index, "水果");
		// store_price 9.5 is what the row shows, with two decimals, rather than goods_price 12.
		find(index, "¥9.50");
		tap(index, "红富士");
		Activity browser = host.runUntil(BrowserActivity.class);
		// A goods tap opens the H5 detail page on the backend's base URL with the goods uuid and
		// xljFrom=1.
		assertEquals(host.backend.getBaseUrl() + "/mall/shopH5/goodsDetail.html?goods_uuid=51&xljFrom=1",
				shownUrl(browser));
	}

	@Test
	public void myMallOrdersOpenInTheBrowser() throws Exception {
		Activity more = host.launch(MyMoreActivity.class);
		more.findViewById(R.id.my_more_order_layout).performClick();
		Activity browser = host.runUntil(BrowserActivity.class);
		assertEquals(host.backend.getBaseUrl() + "/mall/shopH5/orderList.html?tab=0", shownUrl(browser));
	}

	@Test
	public void aGoodsClassOpensItsListAndErrorsAreShown() throws Exception {
		host.backend.route("GET", "/mall/appIndex.do").reply(200, "{\"code\":1,\"data\":{\"page_num\":1,"
				+ "\"goodsclass_list\":[{\"gc_uuid\":5,\"gc_name\":\"水果\",\"goods_list\":["
				+ "{\"goods_uuid\":51,\"goods_name\":\"红富士\",\"store_price\":9.5,\"goods_url\":\"p51\"}]}]}}");
		IndexActivity index = ShopTests.openIndex(host, 2);

		tap(index, "水果");
		Activity browser = host.runUntil(BrowserActivity.class);
		// A class tap builds a list URL that also carries the token and community id.
		assertEquals(host.backend.getBaseUrl() + "/mall/shopH5/goodsList.html?token=t1&community_id=1&gc_uuid=5&xljFrom=1",
				shownUrl(browser));
		// After rerouting to code -1, a fresh main screen shows the server's msg on the tab.
		host.backend.route("GET", "/mall/appIndex.do").reply(200, "{\"code\":-1,\"msg\":\"商城维护中\"}");
		find(ShopTests.openIndex(host, 2), "商城维护中");
	}

	@Test
	public void theMallNeedsACommunityAndMyOrdersALogin() throws Exception {
		com.calnovan.xinleju.business.index.ui.IndexActivity.clearLogin();
		// With the login cleared, the tab shows a toast and sends no mall request at all.
		IndexActivity index = ShopTests.openIndex(host, 2);
		assertEquals("请重新选择小区", ShopTests.toast());
		assertEquals(0, host.backend.requests("/mall/appIndex.do").size());

		Activity more = host.launch(MyMoreActivity.class);
		more.findViewById(R.id.my_more_order_layout).performClick();
		// My orders asks for login through the tip dialog instead of opening the browser.
		org.junit.Assert.assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog()
				instanceof com.calnovan.xinleju.business.account.login.TipLoginDialog);
	}
}
