/*
 * Robolectric tests drive the home tab's mall teaser against a stubbed backend. setUp signs in and
 * gives the home index call an empty but successful reply. Each test then stubs
 * /mall/appSecondIndex.do before opening the home tab. The first test follows one goods item from
 * the request to its detail page. The second keeps the same IndexShopView and swaps the stubbed
 * reply before each attach call, covering an empty class, a class picture link, a code-0 message
 * and an HTTP 502.
 */
package com.calnovan.xinleju.business.shopsecond;

import static com.calnovan.xinleju.business.shop.ShopTests.find;
import static com.calnovan.xinleju.business.shop.ShopTests.tap;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;

import com.calnovan.xinleju.GlobalConstants;
import com.calnovan.xinleju.R;
import com.calnovan.xinleju.business.index.ui.IndexActivity;
import com.calnovan.xinleju.business.index.ui.IndexShopView;
import com.calnovan.xinleju.business.shop.ShopTests;
import com.calnovan.xinleju.business.shop2.MallTest;
import com.calnovan.xinleju.business.shopsecond.ui.MyShopMuch;
import com.calnovan.xinleju.framework.browser.BrowserActivity;
import com.calnovan.xinleju.testsupport.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The mall teaser on the home tab, and a jump into the mall's pages. */
@RunWith(RobolectricTestRunner.class)
public class MallTeaserTest {

	/**
	 * A new Host per test; its backend both answers the stubbed routes and records requests for
	 * the assertions.
	 */
	private Host host;

	@Before
	public void setUp() throws Exception {
		// No routes file path is passed, unlike the other test classes, so the index and mall
		// routes these tests hit are stubbed by hand.
		host = new Host(null);
		ShopTests.signIn(host, GlobalConstants.ID_REGISTER);
		// The home screen's own index call gets code 1 with empty ad and active lists, so only the
		// mall teaser has content.
		host.backend.route("GET", "/index/index").reply(200, "{\"code\":1,\"data\":{\"ad_list\":[],\"active_list\":[]}}");
	}

	@After
	public void tearDown() {
		host.stop();
	}

	@Test
	public void theHomeTabShowsTheMallTeaser() throws Exception {
		// Two prices are sent, goods_price 12 and store_price 9.5; the shown price checked below
		// is "¥9.5", the store price.
		host.backend.route("GET", "/mall/appSecondIndex.do").reply(200, "{\"code\":1,\"data\":{\"ad_list\":[],"
				+ "\"goodsclass_list\":[{\"gc_uuid\":\"5\",\"gc_name\":\"一小时送达\",\"goods_list\":["
				+ "{\"goods_uuid\":\"51\",\"goods_name\":\"红富士\",\"goods_price\":12,\"store_price\":9.5}]}]}}");
		IndexActivity index = ShopTests.openIndex(host, 0);

		// The mall request must carry the community as the query parameter community_id, here "1".
		assertEquals("1", host.backend.lastRequest("/mall/appSecondIndex.do").query("community_id"));
		find(index, "红富士");
		find(index, "¥9.5");
		tap(index, "红富士");
		Activity browser = host.runUntil(BrowserActivity.class);
		// The detail URL is the backend base URL plus goodsDetail.html with goods_uuid 51 from the
		// stub and xljFrom=1.
		assertEquals(host.backend.getBaseUrl() + "/mall/shopH5/goodsDetail.html?goods_uuid=51&xljFrom=1",
				MallTest.shownUrl(browser));
	}

	@Test
	public void aClassPictureOpensItsListAndErrorsAreShown() throws Exception {
		host.backend.route("GET", "/mall/appSecondIndex.do").reply(200, "{\"code\":1,\"data\":{"
				+ "\"goodsclass_list\":[{\"gc_uuid\":\"5\",\"gc_name\":\"一小时送达\",\"goods_list\":[]}]}}");
		IndexActivity index = ShopTests.openIndex(host, 0);
		// A class whose goods_list is empty counts as having no goods, so the no-service tip
		// becomes visible.
		assertEquals("every class is empty: the no-service tip shows", View.VISIBLE,
				index.findViewById(R.id.no_service_id).getVisibility());

		host.backend.route("GET", "/mall/appSecondIndex.do").reply(200, "{\"code\":1,\"data\":{"
				+ "\"goodsclass_list\":[{\"gc_uuid\":\"5\",\"gc_name\":\"一小时送达\",\"goods_list\":["
				+ "{\"goods_uuid\":\"51\",\"goods_name\":\"红富士\",\"store_price\":9.5}]}]}}");
		IndexShopView shopView = (IndexShopView) index.findViewById(R.id.home_shop_layout);
		// The test relies on attach re-requesting the mall data for community "1", so each new
		// stub takes effect; run(500) lets the reply arrive.
		shopView.attach("1", false);
		host.run(500);
		MyShopMuch teaser = (MyShopMuch) index.findViewById(R.id.msm_hour_send);
		// The first picture of class 5 opens goodsList.html with the session token t1,
		// community_id 1 and gc_uuid 5.
		ShopTests.tap(teaser.returnFirstLeftPIC());
		Activity browser = host.runUntil(BrowserActivity.class);
		assertEquals(host.backend.getBaseUrl() + "/mall/shopH5/goodsList.html?token=t1&community_id=1&gc_uuid=5&xljFrom=1",
				MallTest.shownUrl(browser));

		// With code 0 the server's msg text is what the toast shows.
		host.backend.route("GET", "/mall/appSecondIndex.do").reply(200, "{\"code\":0,\"msg\":\"暂无商品\"}");
		shopView.attach("1", false);
		host.run(500);
		assertEquals("暂无商品", ShopTests.toast());
		// An HTTP 502 with an empty body gives the fixed network-error toast instead of any server
		// text.
		host.backend.route("GET", "/mall/appSecondIndex.do").reply(502, "");
		shopView.attach("1", false);
		host.run(500);
		assertEquals("网络连接异常，未获得商品信息！", ShopTests.toast());
	}
}
