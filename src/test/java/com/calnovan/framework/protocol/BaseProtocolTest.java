/*
 * Builds requests with the app's request factories, runs them through BaseProtocol and a real
 * AQuery against the recording backend, then checks what the backend received and what the
 * callback got. send is the shared driver: it attaches a Reply callback, executes, and pumps the
 * main looper until the callback sets done or ten seconds pass. setUp stores a login with token
 * t1, which the checks expect in the authorization header of O2O, SSO and upload requests alike.
 * The last test goes through a real screen instead, to see a server error message reach a toast.
 */
package com.calnovan.framework.protocol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.calnovan.stubs.backend.RecordedRequest;
import com.calnovan.xinleju.GlobalConstants;
import com.calnovan.xinleju.business.account.mine.entity.PostImageResponse;
import com.calnovan.xinleju.business.apartment.bean.CityList;
import com.calnovan.xinleju.business.apartment.protocol.XyreApartment_V2Api;
import com.calnovan.xinleju.business.around.merchant.MerchantRequest;
import com.calnovan.xinleju.business.around.merchant.entity.Merchant;
import com.calnovan.xinleju.business.around.merchant.entity.MerchantListResponse;
import com.calnovan.xinleju.business.around.merchant.ui.AroundShopDetailActivity;
import com.calnovan.xinleju.business.neighbor.XyreNeighbourApi;
import com.calnovan.xinleju.business.shop.ShopRequest;
import com.calnovan.xinleju.business.shop.ShopTests;
import com.calnovan.xinleju.business.shop.entity.ShopingListResponse;
import com.calnovan.xinleju.common.bean.o2o.O2oResponse;
import com.calnovan.xinleju.common.protocol.XyreO2oApi;
import com.calnovan.xinleju.common.protocol.XyreResApi;
import com.calnovan.xinleju.R;
import com.calnovan.xinleju.testsupport.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Calendar;

/** BaseProtocol and its server classes: URL, method, params, headers and body as sent; the reply as parsed. */
@RunWith(RobolectricTestRunner.class)
public class BaseProtocolTest {

	private Host host;
	private AQuery aq;

	@Before
	public void setUp() throws Exception {
		host = new Host(null);
		host.storeLogin("t1", "{\"code\":\"success\",\"user_info\":{\"uuid\":\"u1\"}}", "1", "幸福小区");
		// The static community id is set directly so the target_community_id check below can
		// expect "1".
		GlobalConstants.SHARED_PREF_FILE_ATTES_COMMUNITY_ID = "1";
		// An AQuery on the application context, since these requests run without any screen.
		aq = new AQuery(RuntimeEnvironment.getApplication());
	}

	@After
	public void tearDown() {
		host.stop();
	}

	@Test
	public void urlJoinsRootPrefixAndPathAndGetParamsFollowAQueryInThePath() throws Exception {
		host.backend.route("GET", "/merchant/merchants").reply(200, "{\"code\":1,\"data\":{\"page_num\":1,"
				+ "\"merchant_list\":[{\"uuid\":9,\"merchant_name\":\"老王面馆\",\"status\":\"ENABLE\","
				+ "\"create_time\":\"2015-03-04 05:06:07\"}]}}");
		// as a list page asks for its first page (O2oListViewUtils.getData)
		BaseProtocol<MerchantListResponse> list = MerchantRequest.getMerchantListByStatus(7, true);
		// addRange appends the paging params page_num=1 and page_size=10 to the request.
		XyreO2oApi.addRange(list, 1, 10);
		MerchantListResponse merchants = send(list).object;

		RecordedRequest sent = host.backend.lastRequest("/merchant/merchants");
		assertEquals(8080, sent.port);
		// The bare word bystatus comes first, then status, category 7 and the paging params, in
		// exactly this order, all in the query of the GET.
		assertEquals("bystatus&status=ENABLE&category_uuid=7&page_num=1&page_size=10", sent.rawQuery);
		assertEquals("t1", sent.header("authorization"));
		assertEquals("1", sent.header("target_community_id"));
		Merchant merchant = merchants.data.merchant_list.get(0);
		assertEquals("老王面馆", merchant.merchant_name);
		assertEquals(Merchant.MerchantStatus.ENABLE, merchant.status);
		Calendar created = Calendar.getInstance();
		created.setTime(merchant.create_time);
		// create_time is read in the default time zone: "05:06:07" must come back as hour of day
		// 5.
		assertEquals(5, created.get(Calendar.HOUR_OF_DAY));

		// an O2O path with a leading "/" after the root's "/"
		send(MerchantRequest.getHouseOwnerPhone(1, 2));
		sent = host.backend.lastRequest("/property/owner/phone");
		// Expecting exactly /property/owner/phone checks that the root's trailing slash and the
		// path's leading slash are joined into one.
		assertEquals("/property/owner/phone", sent.path);
		assertEquals("comm_id=1&room_id=2", sent.rawQuery);

		// the SSO server's "/v1/" prefix
		host.backend.route("GET", "/v1/city_list").reply(200, "{\"code\":\"success\",\"city_list\":[{\"id\":\"3\","
				+ "\"city_name\":\"杭州\"}]}");
		// The city list is an SSO call: its path gains the /v1/ prefix, and its reply uses code
		// "success" instead of the numeric code of O2O replies.
		CityList cities = send(XyreApartment_V2Api.cityList("3")).object;
		sent = host.backend.lastRequest("/v1/city_list");
		assertEquals("/v1/city_list", sent.path);
		assertEquals("city_id=3", sent.rawQuery);
		assertEquals("t1", sent.header("authorization"));
		assertEquals("杭州", cities.city_list.get(0).city_name);
	}

	@Test
	public void methodCodesMapToPostPutAndDelete() throws Exception {
		// One wildcard route answers every method and path, so only what was sent and how the
		// reply parses are checked.
		host.backend.route("*", "/*").reply(200, "{\"code\":1,\"msg\":\"ok\"}");

		send(MerchantRequest.searchMerchant("面馆"));
		RecordedRequest sent = host.backend.lastRequest("/merchant/merchants");
		assertEquals("POST", sent.method);
		// The query holds only the word search, while keyword travels in the POST form body.
		assertEquals("search", sent.rawQuery);
		assertEquals("面馆", sent.field("keyword"));

		O2oResponse reply = send(ShopRequest.updateShoppingStatus(9, "PASS")).object;
		sent = host.backend.lastRequest("/shopping/shoppings/9");
		assertEquals("PUT", sent.method);
		// The header itself is the failure message; startsWith accepts a charset suffix after the
		// content type.
		assertTrue(sent.header("content-type"), sent.header("content-type").startsWith("application/json"));
		// The PUT body is JSON text holding the audit status.
		assertEquals("{\"audit_status\":\"PASS\"}", sent.bodyText());
		assertEquals("ok", reply.msg);

		// A DELETE carries no body to check, only the path with the id and the token header.
		send(XyreNeighbourApi.deleteCampaign(5L));
		sent = host.backend.lastRequest("/active/actives/5");
		assertEquals("DELETE", sent.method);
		assertEquals("t1", sent.header("authorization"));
	}

	@Test
	public void paramsOfARequestWithABodyGoToTheQueryString() throws Exception {
		host.backend.route("POST", "/shopping/shoppings").reply(200, "{\"code\":1,\"data\":{\"page_num\":2}}");
		// a category of the group-buy list, as its list asks for page 2
		BaseProtocol<ShopingListResponse> list = ShopRequest.getShoppingCategorieList(5);
		XyreO2oApi.addRange(list, 2, 10);
		ShopingListResponse page = send(list).object;

		RecordedRequest sent = host.backend.lastRequest("/shopping/shoppings");
		assertEquals("POST", sent.method);
		// Even for a POST, paging params added by addRange stay in the query string while the
		// category field is sent form-encoded in the body.
		assertEquals("page_num=2&page_size=10", sent.rawQuery);
		assertEquals("category_uuid=5", sent.bodyText());
		assertEquals(2, page.data.page_num);
	}

	@Test
	public void aMultipartUploadReachesTheImageServerAndItsReplyIsParsed() throws Exception {
		File image = File.createTempFile("upload", ".png");
		// Known bytes let the test compare what the image server stored byte for byte.
		Files.write(image.toPath(), "png bytes".getBytes(StandardCharsets.UTF_8));

		PostImageResponse uploaded = send(XyreResApi.postImage(image.getPath())).object;

		RecordedRequest sent = host.backend.lastRequest("/submit");
		assertTrue(sent.header("content-type"), sent.header("content-type").startsWith("multipart/form-data"));
		assertEquals("t1", sent.header("authorization"));
		assertNotNull(uploaded.fid);
		// The fid from the parsed reply names the stored file, whose content must equal the bytes
		// written above.
		assertArrayEquals("png bytes".getBytes(StandardCharsets.UTF_8), host.backend.file(uploaded.fid));
	}

	@Test
	public void aListReplyIsCachedForTheNextVisitButAnErrorReplyIsNot() throws Exception {
		// Both routes share one path and are told apart by the category_uuid query: 3 gets a
		// one-item list, 4 a 500 error.
		host.backend.route("GET", "/merchant/merchants").query("category_uuid", "3")
				.reply(200, "{\"code\":1,\"data\":{\"page_num\":1,\"merchant_list\":[{\"uuid\":1,\"merchant_name\":\"花店\"}]}}");
		host.backend.route("GET", "/merchant/merchants").query("category_uuid", "4")
				.reply(500, "{\"code\":-1,\"msg\":\"服务器错误\"}");
		// O2oListViewUtils shows the cached first page, then asks the server again
		BaseProtocol<MerchantListResponse> list = MerchantRequest.getMerchantList(3);
		XyreO2oApi.addRange(list, 1, 10);
		send(list);
		// A second request built the same way finds the first reply in its cache and judges it
		// younger than 60000 ms.
		BaseProtocol<MerchantListResponse> again = MerchantRequest.getMerchantList(3);
		XyreO2oApi.addRange(again, 1, 10);
		assertEquals("花店", again.getCacheResult(0).data.merchant_list.get(0).merchant_name);
		assertFalse(again.isCacheExpired(60000));

		BaseProtocol<MerchantListResponse> failing = MerchantRequest.getMerchantList(4);
		XyreO2oApi.addRange(failing, 1, 10);
		// A 500 still reaches the callback with its status, and the error body is parsed into the
		// response type, yet nothing is cached for category 4.
		Reply<MerchantListResponse> error = send(failing);
		assertEquals(500, error.status.getCode());
		assertEquals("服务器错误", error.object.msg);
		assertNull(failing.getCacheResult(0));
	}

	@Test
	public void aServerErrorBodyReachesTheScreensMessage() throws Exception {
		// A 403 whose msg the detail screen is expected to show as a toast.
		host.backend.route("PUT", "/merchant/merchants/42").reply(403, "{\"code\":-1,\"msg\":\"无权审核该商家\"}");
		Merchant merchant = new Merchant();
		merchant.uuid = 42;
		merchant.merchant_name = "老王面馆";
		merchant.status = Merchant.MerchantStatus.ENABLE;
		// Extras as the detail screen reads them: the merchant id as a long, the merchant itself
		// and bWuye set to true.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AroundShopDetailActivity.class)
				.putExtra("uuid", 42L).putExtra("merchant", merchant).putExtra("bWuye", true);
		AroundShopDetailActivity detail = host.launch(AroundShopDetailActivity.class, intent);

		// take the merchant off sale
		detail.findViewById(R.id.around_manager_confirm_text_layout).performClick();
		// Chooses the first entry of the popup opened by the click above; the request it leads to
		// sets merchant_status to DISABLE.
		ShopTests.pickPopup(0);
		detail.findViewById(R.id.o2o_product_confirmation_submit_btn).performClick();
		long end = System.currentTimeMillis() + 10000;
		// Polls in 50 ms steps for up to ten seconds until any toast appears, since the reply
		// arrives asynchronously.
		while (ShadowToast.getTextOfLatestToast() == null && System.currentTimeMillis() < end) {
			host.run(50);
		}

		RecordedRequest sent = host.backend.lastRequest("/merchant/merchants/42");
		// The bare query word audit selects the audit action on PUT /merchant/merchants/42.
		assertEquals("audit", sent.rawQuery);
		assertEquals("DISABLE", sent.field("merchant_status"));
		assertEquals("无权审核该商家", ShadowToast.getTextOfLatestToast());
	}

	/** Sends the request as its screens do (callback, then execute) and waits for the callback. */
	private <T> Reply<T> send(BaseProtocol<T> protocol) throws Exception {
		Reply<T> reply = new Reply<T>();
		// The callback is attached before execute, so the reply has a receiver when it arrives.
		protocol.callback(reply).execute(aq, -1);
		long end = System.currentTimeMillis() + 10000;
		while (!reply.done && System.currentTimeMillis() < end) {
			// AQuery delivers callbacks on the main thread, so the looper must be idled for done
			// ever to become true; the sleep gives the network thread time.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		// A timeout fails here rather than handing back a Reply whose fields are still null.
		assertTrue("no reply", reply.done);
		return reply;
	}

	/**
	 * Captures the callback's arguments for the test; done is volatile so the polling loop sees
	 * its write.
	 */
	private static class Reply<T> extends AjaxCallback<T> {
		volatile boolean done;
		T object;
		AjaxStatus status;

		@Override
		public void callback(String url, T object, AjaxStatus status) {
			this.object = object;
			this.status = status;
			// done is set last, so object and status are already assigned once the loop sees it.
			done = true;
		}
	}
}
