/*
 * Robolectric tests for the shop tab of the main screen and for a goods item's detail screen, run
 * against routes that each test declares. setUp creates a Host without a route file, registers the
 * category list, the goods list and the detail of item 7, and clears the cached category list.
 * Tests then replace single routes before opening a screen and check visible texts, toasts,
 * started activities and recorded requests. RICE is the shared goods fixture; ShopBuyTest reuses
 * it, and tests vary it with string replacement, and list() wraps items in the list reply
 * envelope.
 */
package com.calnovan.xinleju.business.shop;

import static com.calnovan.xinleju.business.shop.ShopTests.find;
import static com.calnovan.xinleju.business.shop.ShopTests.tap;
import static com.calnovan.xinleju.business.shop.ShopTests.tapRow;
import static com.calnovan.xinleju.business.shop.ShopTests.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.calnovan.imsdk.entity.Group;
import com.calnovan.stubs.backend.RecordedRequest;
import com.calnovan.xinleju.GlobalConstants;
import com.calnovan.xinleju.R;
import com.calnovan.xinleju.business.index.ui.IndexActivity;
import com.calnovan.xinleju.business.shop.ui.O2oShopProductDetailActivity;
import com.calnovan.xinleju.common.view.im.chat.ChatActivity;
import com.calnovan.xinleju.common.view.im.entity.Person;
import com.calnovan.xinleju.testsupport.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The group-buy tab (鑫商城) of the main screen, its goods list and a goods item's detail. */
@RunWith(RobolectricTestRunner.class)
public class ShopBrowseTest {

	/**
	 * Goods fixture with uuid 7, matching the /shopping/shoppings/7 routes; market_price 59 is
	 * shown as "59.0元", and the publisher uuid is compared against ShopTests.ME by the self-chat
	 * and self-purchase checks.
	 */
	static final String RICE = "{\"uuid\":7,\"goods_name\":\"有机大米\",\"goods_description\":\"五常稻花香\","
			+ "\"goods_images\":\"g1\",\"market_price\":59,\"my_price\":39.9,\"inventory\":20,\"limit_count\":5,"
			+ "\"delivery_method\":\"DELIVERY_HOME\",\"end_time\":\"2030-01-01 20:00:00\","
			+ "\"publish_time\":\"2015-06-01 10:00:00\",\"shopping_category\":{\"uuid\":2,\"category_name\":\"生鲜\"},"
			+ "\"publisher\":{\"uuid\":\"u-seller\",\"nickname\":\"老王\",\"image\":\"a1\"},"
			+ "\"buy_count\":3,\"like_count\":2,\"comment_count\":1,"
			+ "\"comment_list\":[{\"content\":\"很好吃\",\"publisher\":{\"nickname\":\"小张\"},"
			+ "\"publish_time\":\"2015-06-02 10:00:00\"}]}";

	private Host host;

	@Before
	public void setUp() throws Exception {
		// A null route file means every route the screens need is the one registered here or
		// inside a test.
		host = new Host(null);
		host.backend.route("GET", "/shopping/shoppingCategories").reply(200,
				"{\"code\":1,\"data\":{\"category_list\":[{\"uuid\":2,\"category_name\":\"生鲜\"}]}}");
		host.backend.route("GET", "/shopping/shoppings").reply(200, list(RICE));
		host.backend.route("GET", "/shopping/shoppings/7").reply(200,
				"{\"code\":1,\"data\":{\"shoppingGroupId\":\"grp7\",\"shopping\":" + RICE + "}}");
		// The categories are cached in a static field; clearing it makes each test fetch the route
		// above instead of reusing a previous test's list.
		GlobalConstants.shopping_category_list = null;
	}

	@After
	public void tearDown() {
		host.stop();
	}

	/**
	 * Joins the items with commas between them only and reports the item count as total_count;
	 * list(a, b) gives "[a,b]" with total 2, and list() gives "[]" with total 0.
	 */
	static String list(String... items) {
		StringBuilder sb = new StringBuilder();
		for (String item : items) {
			sb.append(sb.length() == 0 ? "" : ",").append(item);
		}
		return "{\"code\":1,\"data\":{\"page_num\":1,\"has_more\":false,\"total_count\":" + items.length
				+ ",\"shopping_list\":[" + sb + "]}}";
	}

	private IndexActivity openShopTab() throws Exception {
		// The 3 is the same tab number that the channel-link event uses for the shop further down.
		return ShopTests.openIndex(host, 3);
	}

	private O2oShopProductDetailActivity openDetail() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), O2oShopProductDetailActivity.class);
		// The long extra 7 selects the /shopping/shoppings/7 route.
		intent.putExtra("shopUuid", 7L);
		O2oShopProductDetailActivity detail = host.launch(O2oShopProductDetailActivity.class, intent);
		// Gives the detail request time to answer before callers look for its texts.
		host.run(800);
		return detail;
	}

	@Test
	public void browseGoodsByCategory() throws Exception {
		ShopTests.signIn(host, GlobalConstants.ID_REGISTER);
		// The category filter is a POST carrying category_uuid, unlike the initial GET, so this
		// route only answers a tap on the 生鲜 tab; the renamed uuid 8 item proves the list was
		// replaced.
		host.backend.route("POST", "/shopping/shoppings").field("category_uuid", "2").reply(200,
				list(RICE.replace("有机大米", "东北大米").replace("\"uuid\":7", "\"uuid\":8")));
		IndexActivity index = openShopTab();

		find(index, "鑫商城");
		find(index, "有机大米");
		find(index, "市场价：59.0元");
		find(index, "已有3人购买");
		assertTrue(Host.texts(index).contains("生鲜"));
		RecordedRequest all = host.backend.lastRequest("/shopping/shoppings");
		// The community id travels as a request header, and paging starts at page 1.
		assertEquals("1", all.header("target_community_id"));
		assertEquals("1", all.query("page_num"));
		tap(index, "生鲜");
		host.run(800);
		find(index, "东北大米");
	}

	@Test
	public void likeAnItemFromTheList() throws Exception {
		// A like is a POST to the item's own path flagged by a favour query key; the reply's
		// like_count 3 replaces the label's 2.
		host.backend.route("POST", "/shopping/shoppings/7").reply(200, "{\"code\":1,\"data\":{\"like_count\":3}}");
		IndexActivity index = openShopTab();

		tap(index, "点赞(2)");
		host.run(500);
		find(index, "点赞(3)");
		assertTrue(host.backend.lastRequest("/shopping/shoppings/7").query.containsKey("favour"));
	}

	@Test
	public void tappingAnItemShowsItsDetail() throws Exception {
		IndexActivity index = openShopTab();

		tapRow(index, "有机大米");
		Activity detail = host.runUntil(O2oShopProductDetailActivity.class);
		host.run(800);
		find(detail, "商品详情");
		find(detail, "39.9元");
		find(detail, "市场价格：59.0元");
		find(detail, "送货上门");
		find(detail, "老王");
		find(detail, "已有3人购买");
		find(detail, "很好吃");
	}

	@Test
	public void commentOnAnItem() throws Exception {
		ShopTests.signIn(host, GlobalConstants.ID_REGISTER);
		host.backend.route("POST", "/shopping/shoppingComments").reply(200, "{\"code\":1}");
		O2oShopProductDetailActivity detail = openDetail();

		((EditText) detail.findViewById(R.id.o2o_shop_product_detail_shopping_comment_et)).setText("还有货吗");
		tap(detail, "发送");
		host.run(800);
		assertEquals("评论成功", toast());
		assertEquals("{\"content\":\"还有货吗\",\"shopping_uuid\":7}",
				host.backend.lastRequest("/shopping/shoppingComments").bodyText());
		// The first request comes from opening the detail and the second is the refresh after a
		// successful comment.
		assertEquals("the comments are fetched again", 2, host.backend.requests("/shopping/shoppings/7").size());
	}

	@Test
	public void anItemTheServerNoLongerHasOffersARetry() throws Exception {
		// A code of -1 makes the detail show the retry text, and tapping it requests the item a
		// second time.
		host.backend.route("GET", "/shopping/shoppings/7").reply(200, "{\"code\":-1,\"msg\":\"商品已下架\"}");
		O2oShopProductDetailActivity detail = openDetail();

		tap(find(detail, "加载失败，点击重试"));
		host.run(800);
		assertEquals(2, host.backend.requests("/shopping/shoppings/7").size());
	}

	@Test
	public void chatWithTheSellerOrTheItemsGroup() throws Exception {
		ShopTests.signIn(host, GlobalConstants.ID_REGISTER);
		// The chat server must know the signed-in user before ChatActivity can be opened.
		host.xmpp.addUser(ShopTests.ME, "t1");
		ShopTests.openIndex(host, 3);
		O2oShopProductDetailActivity detail = openDetail();

		tap(detail, "老王");
		Activity chat = host.runUntil(ChatActivity.class);
		// The person extra carries the publisher's uuid and nickname taken from the goods JSON.
		Person seller = chat.getIntent().getParcelableExtra("chat_person");
		assertEquals("u-seller", seller.getUserID());
		assertEquals("老王", seller.getName());
		tap(detail, "群聊");
		Activity groupChat = host.runUntil(ChatActivity.class);
		assertTrue(groupChat.getIntent().getBooleanExtra("group_chat", false));
		// The group id comes from shoppingGroupId in the detail reply, which setUp's route
		// supplies.
		assertEquals("grp7", ((Group) groupChat.getIntent().getSerializableExtra("chat_person")).getGroupId());
	}

	@Test
	public void likeErrorsAreShown() throws Exception {
		// A code of -1 shows the server's msg as a toast and leaves the count at 2; an HTTP 500
		// below shows the network toast instead.
		host.backend.route("POST", "/shopping/shoppings/7").reply(200, "{\"code\":-1,\"msg\":\"今天已赞过\"}");
		IndexActivity index = openShopTab();

		tap(index, "点赞(2)");
		host.run(500);
		assertEquals("今天已赞过", toast());
		find(index, "点赞(2)");
		host.backend.route("POST", "/shopping/shoppings/7").reply(500, "{}");
		tap(index, "点赞(2)");
		host.run(500);
		assertEquals("请检查网络！", toast());
	}

	@Test
	public void overseasGoodsShowTheDomesticAndHongKongPrices() throws Exception {
		// Adding hongkong_price switches both the list and the detail from the market price label
		// to the domestic and Hong Kong price labels.
		String overseas = RICE.replace("生鲜", "海外购").replace("\"market_price\":59", "\"market_price\":59,\"hongkong_price\":45");
		host.backend.route("GET", "/shopping/shoppings").reply(200, list(overseas));
		host.backend.route("GET", "/shopping/shoppings/7").reply(200, "{\"code\":1,\"data\":{\"shopping\":" + overseas + "}}");
		IndexActivity index = openShopTab();

		find(index, "国内价：59.0元");
		find(index, "香港代购价：45.0元");
		tapRow(index, "有机大米");
		Activity detail = host.runUntil(O2oShopProductDetailActivity.class);
		host.run(500);
		find(detail, "国内价格：59.0元");
		find(detail, "香港价格：45.0元");
	}

	@Test
	public void aFailedLoadOffersARetry() throws Exception {
		// With the backend stopped the detail load fails; the backend is restarted on the default
		// port so the retry tap can succeed.
		host.backend.stop();
		O2oShopProductDetailActivity detail = openDetail();

		find(detail, "加载失败，点击重试");
		host.backend.start(com.calnovan.stubs.backend.BackendServer.DEFAULT_PORT);
		tap(detail, "加载失败，点击重试");
		host.run(800);
		find(detail, "有机大米");
	}

	@Test
	public void commentingNeedsALoginAndText() throws Exception {
		O2oShopProductDetailActivity detail = openDetail();
		EditText box = (EditText) detail.findViewById(R.id.o2o_shop_product_detail_shopping_comment_et);

		box.setText("还有货吗");
		tap(detail, "发送");
		// A guest tapping send gets the login prompt dialog and no comment is posted.
		assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog()
				instanceof com.calnovan.xinleju.business.account.login.TipLoginDialog);
		ShopTests.signIn(host, GlobalConstants.ID_REGISTER);
		// Whitespace only counts as empty and is refused before any request.
		box.setText("  ");
		tap(detail, "发送");
		assertEquals("评论内容不能为空！", toast());
		host.backend.route("POST", "/shopping/shoppingComments").reply(200, "{\"code\":-1}");
		box.setText("还有货吗");
		tap(detail, "发送");
		host.run(500);
		assertEquals("评论失败，请重试！", toast());
		host.backend.route("POST", "/shopping/shoppingComments").reply(500, "{}");
		tap(detail, "发送");
		host.run(500);
		assertEquals("请检查网络！", toast());
		// The text is kept after a failed send so the user can send it again.
		assertEquals("还有货吗", box.getText().toString());
	}

	@Test
	public void chatGates() throws Exception {
		host.backend.route("GET", "/shopping/shoppings/7").reply(200,
				"{\"code\":1,\"data\":{\"shopping\":" + RICE.replace("u-seller", ShopTests.ME) + "}}");
		O2oShopProductDetailActivity detail = openDetail();

		tap(detail, "老王");
		assertTrue("a guest is asked to log in", org.robolectric.shadows.ShadowDialog.getLatestDialog()
				instanceof com.calnovan.xinleju.business.account.login.TipLoginDialog);
		ShopTests.signIn(host, GlobalConstants.ID_REGISTER);
		tap(detail, "老王");
		assertEquals("对不起，不能和自己聊天！", toast());
		tap(detail, "群聊");
		assertEquals("群聊id为空", toast());
	}

	@Test
	public void aChannelLinkOpensTheShopOnItsCategory() throws Exception {
		// Two categories give the pager three tabs, with 全部 first, so the 海鲜 tab sits at index 2.
		host.backend.route("GET", "/shopping/shoppingCategories").reply(200, "{\"code\":1,\"data\":{\"category_list\":["
				+ "{\"uuid\":2,\"category_name\":\"生鲜\"},{\"uuid\":300,\"category_name\":\"海鲜\"}]}}");
		host.backend.route("POST", "/shopping/shoppings").field("category_uuid", "300").reply(200,
				list(RICE.replace("有机大米", "大闸蟹")));
		IndexActivity index = ShopTests.openIndex(host, 3);
		assertTrue(Host.texts(index).contains("海鲜"));

		// The event asks the main screen to switch to tab 3 and to select the named category.
		de.greenrobot.event.EventBus.getDefault().post(new com.calnovan.xinleju.common.event.MainSwitchEvent(3, "海鲜"));
		host.run(1000);
		android.support.v4.view.ViewPager pager = null;
		// Only the visible ShopFragment's pager is taken; if none is visible, pager stays null and
		// the assertion below fails with a NullPointerException.
		for (android.support.v4.app.Fragment f : index.getSupportFragmentManager().getFragments()) {
			if (f instanceof com.calnovan.xinleju.business.shop.ui.ShopFragment && f.isVisible()) {
				pager = (android.support.v4.view.ViewPager) f.getView().findViewById(R.id.common_pager);
			}
		}
		assertEquals("the 海鲜 tab (after 全部 and 生鲜)", 2, pager.getCurrentItem());
		find(index, "大闸蟹");
	}
}
