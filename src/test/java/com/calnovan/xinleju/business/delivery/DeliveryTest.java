/*
 * Tests the parcel flows of residents and property staff through the real screens, against routes
 * from delivery.json and the files the backend receives. The flows are tracking and signing for
 * parcels, booking home delivery, asking the office to collect, and staff logging, signing and
 * dispatching parcels. Picks made on other screens, such as the origin list or the barcode
 * scanner, are brought back with deliver. Each flow is checked by the status and fields of the PUT
 * or POST it sends to /collection/collectionItems. The last test checks which logins
 * SwitchUtils.switchDelivery lets through.
 */
package com.calnovan.xinleju.business.delivery;

import static com.calnovan.xinleju.testsupport.ServicesUi.PHONE;
import static com.calnovan.xinleju.testsupport.ServicesUi.byId;
import static com.calnovan.xinleju.testsupport.ServicesUi.click;
import static com.calnovan.xinleju.testsupport.ServicesUi.deliver;
import static com.calnovan.xinleju.testsupport.ServicesUi.find;
import static com.calnovan.xinleju.testsupport.ServicesUi.login;
import static com.calnovan.xinleju.testsupport.ServicesUi.pickPhoto;
import static com.calnovan.xinleju.testsupport.ServicesUi.texts;
import static com.calnovan.xinleju.testsupport.ServicesUi.userInfo;
import static com.calnovan.xinleju.testsupport.ServicesUi.waitFor;
import static com.calnovan.xinleju.testsupport.ServicesUi.waitForRequest;
import static com.calnovan.xinleju.testsupport.ServicesUi.waitForToast;
import static com.calnovan.xinleju.testsupport.ServicesUi.waitForTop;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.calnovan.stubs.backend.RecordedRequest;
import com.calnovan.xinleju.GlobalConstants;
import com.calnovan.xinleju.R;
import com.calnovan.xinleju.business.delivery.ui.O2oDeliveryCollectTimeActivity;
import com.calnovan.xinleju.business.delivery.ui.O2oDeliveryGoodCollectionActivity;
import com.calnovan.xinleju.business.delivery.ui.O2oDeliveryListActivity;
import com.calnovan.xinleju.business.delivery.ui.O2oMyDeliveryActivity;
import com.calnovan.xinleju.business.delivery.ui.O2oMyDeliveryConfirmReplaceGetActivity;
import com.calnovan.xinleju.business.delivery.ui.O2oMyDeliveryMangerActivity;
import com.calnovan.xinleju.business.index.ui.IndexActivity;
import com.calnovan.xinleju.business.index.ui.InitActivity;
import com.calnovan.xinleju.common.view.SwitchUtils;
import com.calnovan.xinleju.framework.zxing.MipcaActivityCapture;
import com.calnovan.xinleju.testsupport.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Parcels, against the backend stand-in's O2O collection routes and its image server. */
@RunWith(RobolectricTestRunner.class)
public class DeliveryTest {

	private Host host;

	@Before
	public void setUp() throws Exception {
		host = new Host("src/test/resources/services/delivery.json");
		// Both flags are static, so they are set to false before each test instead of keeping a
		// value from an earlier test.
		O2oMyDeliveryActivity.bImClick = false;
		O2oMyDeliveryMangerActivity.bImClick = false;
	}

	@After
	public void tearDown() {
		host.stop();
	}

	@Test
	public void trackMyParcelsFromTheHomeGrid() throws Exception {
		host.backend.loadRoutes(new File("src/test/resources/services/home.json"));
		// Login t1 in community 1; the parcel list request names that community in its
		// target_community_id header.
		host.storeLogin("t1", userInfo(GlobalConstants.ID_AUTH_OWNER, 1), "1", "幸福小区");
		host.launch(InitActivity.class);
		host.runUntil(IndexActivity.class);
		waitFor(host, "快递");
		click("快递");
		Activity parcels = waitFor(host, "SF1001");
		assertTrue(parcels instanceof O2oMyDeliveryActivity);
		// The tab title counts the unsigned parcels, and each row shows its last event with date
		// and time plus the action it allows.
		assertTrue(texts().contains("未签收（2）"));
		assertTrue(texts().contains("物业录入 03-05 10:00"));
		assertTrue(texts().contains("送货预订 03-06 09:00"));
		assertTrue(texts().contains("送货上门"));
		assertTrue(texts().contains("查看预订"));
		assertEquals("1", host.backend.lastRequest("/collection/collectionItems").header("target_community_id"));

		// The signed tab loads its own list, here one parcel signed by the owner.
		click("已签收");
		waitFor(host, "ZT5005");
		assertTrue(texts().contains("已签收（1）"));
		assertTrue(texts().contains("业主签收 02-02 18:30"));
	}

	@Test
	public void confirmAParcelReceived() throws Exception {
		login(GlobalConstants.ID_AUTH_OWNER, 1);
		host.launch(O2oMyDeliveryActivity.class);
		waitFor(host, "SF1001");
		// Counts the list loads so far, to show later that confirming reloads the list.
		int loads = host.backend.requests("/collection/collectionItems").size();
		click("确认收货");
		waitForToast(host, "收货成功！");
		RecordedRequest put = host.backend.lastRequest("/collection/collectionItems/7");
		assertEquals("PUT", put.method);
		// Confirming sends a PUT for item 7 with status OWNER_SIGNED and keeps the item's origin,
		// 顺丰.
		assertEquals("OWNER_SIGNED", put.field("collection_status"));
		assertEquals("顺丰", put.field("itemOrigin.name"));
		host.run(300);
		assertTrue(host.backend.requests("/collection/collectionItems").size() > loads);
	}

	@Test
	public void bookHomeDeliveryOfAParcel() throws Exception {
		login(GlobalConstants.ID_AUTH_OWNER, 1);
		Activity parcels = host.launch(O2oMyDeliveryActivity.class);
		waitFor(host, "SF1001");
		click("送货上门");
		Activity book = host.runUntil(O2oDeliveryCollectTimeActivity.class);
		assertTrue(texts().contains("顺丰"));
		click("确认送货");
		// Without a time the form refuses to send.
		assertEquals("请选择送货时间！", ShadowToast.getTextOfLatestToast());
		// Opening the time picker and confirming its default gives today at 08:00:00, which is
		// checked below.
		click(byId(R.id.o2o_delivery_time_show_lay));
		click("确定");
		click("确认送货");
		waitForToast(host, "请求发送成功！");
		RecordedRequest put = host.backend.lastRequest("/collection/collectionItems/7");
		assertEquals("REQUIRE_TO_HOME", put.field("collection_status"));
		String today = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINESE).format(new Date());
		assertEquals(today + " 08:00:00", put.field("delivery_schedule_time"));
		assertTrue(book.isFinishing());
		// Cleared so the reload after returning to the list is the only list request; it asks with
		// request_type 1.
		host.backend.clearRequests();
		deliver(parcels, book);
		waitForRequest(host, "/collection/collectionItems");
		assertEquals("1", host.backend.lastRequest("/collection/collectionItems").query("request_type"));
	}

	@Test
	public void viewMyDeliveryBooking() throws Exception {
		login(GlobalConstants.ID_AUTH_OWNER, 1);
		host.launch(O2oMyDeliveryActivity.class);
		waitFor(host, "YT2002");
		click("查看预订");
		Activity view = host.runUntil(O2oDeliveryCollectTimeActivity.class);
		// type 2 opens the delivery screen for viewing: it loads item 8, hides the confirm button
		// and shows the booked 03-06 09:00.
		assertEquals(2, view.getIntent().getIntExtra("type", 0));
		assertTrue(host.backend.lastRequest("/collection/collectionItems/8") != null);
		assertTrue(texts().toString(), find("确认送货") == null);
		assertTrue(texts().contains("圆通"));
		String booked = texts().toString();
		assertTrue(booked, booked.contains("03-06") && booked.contains("09:00"));
	}

	@Test
	public void askTheOfficeToCollectAParcel() throws Exception {
		login(GlobalConstants.ID_AUTH_OWNER, 1);
		host.launch(O2oMyDeliveryActivity.class);
		waitFor(host, "SF1001");
		click("申请代收");
		Activity request = host.runUntil(O2oMyDeliveryConfirmReplaceGetActivity.class);
		click("发送代收请求");
		// An empty request shows a general toast and the missing-origin toast; showedToast checks
		// every toast shown, not just the latest.
		assertEquals("请先完善信息！", ShadowToast.getTextOfLatestToast());
		assertTrue(ShadowToast.showedToast("请选择物品来源！"));

		click(byId(R.id.o2o_my_delivery_confirm_replace_get_choose_delivery_variety));
		Activity origins = host.runUntil(O2oDeliveryListActivity.class);
		// Waits until the origin list is on top; picking 顺丰 gives origin o1.
		waitForTop(host, "圆通");
		click("顺丰");
		deliver(request, origins);
		click("发送代收请求");
		assertTrue(ShadowToast.showedToast("请选择物品种类！"));

		click(byId(R.id.o2o_my_delivery_confirm_replace_get_choose_product_variety));
		// The category list is waited for on top in the same way; 文件 gives category k1.
		waitForTop(host, "生鲜");
		click("文件");
		click("发送代收请求");
		waitFor(host, "代收请求已发送，\n物业收到物品后会通知您。");
		RecordedRequest post = host.backend.lastRequest("/collection/collectionItems");
		assertEquals("POST", post.method);
		assertEquals("o1", post.field("item_origin.uuid"));
		assertEquals("k1", post.field("item_category.uuid"));
		// The request carries the logged-in user's own phone, PHONE, and status REQUIRING.
		assertEquals(PHONE, post.field("phone_number"));
		assertEquals("REQUIRING", post.field("collection_status"));
		// Closing the success dialog also closes the request screen.
		click("确定");
		assertTrue(request.isFinishing());
	}

	@Test
	public void aRefusedCollectionRequestAsksToSendAgain() throws Exception {
		// Code -1 with an empty msg is a refusal: the fixed retry toast shows and the screen stays
		// open.
		host.backend.route("POST", "/collection/collectionItems").reply(200, "{\"code\":-1,\"msg\":\"\"}");
		login(GlobalConstants.ID_AUTH_OWNER, 1);
		Activity request = host.launch(O2oMyDeliveryConfirmReplaceGetActivity.class);
		click(byId(R.id.o2o_my_delivery_confirm_replace_get_choose_delivery_variety));
		Activity origins = host.runUntil(O2oDeliveryListActivity.class);
		waitForTop(host, "顺丰");
		click("顺丰");
		deliver(request, origins);
		click(byId(R.id.o2o_my_delivery_confirm_replace_get_choose_product_variety));
		waitForTop(host, "文件");
		click("文件");
		click("发送代收请求");
		waitForToast(host, "请求失败，请重新提交请求！");
		assertTrue(!request.isFinishing());
	}

	@Test
	public void staffHandlePendingRequests() throws Exception {
		login(GlobalConstants.ID_WUYE, 1);
		host.launch(O2oMyDeliveryMangerActivity.class);
		waitFor(host, "老王");
		// Staff see the pending items counted, with both collection requests and delivery requests
		// listed.
		assertTrue(texts().contains("待处理（2）"));
		assertTrue(texts().contains("代收请求"));
		assertTrue(texts().contains("送货请求"));
		assertTrue(texts().contains("YT4004"));
		click("发货");
		waitFor(host, "确认现在发货吗？");
		click("确定");
		waitForToast(host, "发送货物成功！");
		// Dispatching item 10 sends status DELIVERING.
		assertEquals("DELIVERING", host.backend.lastRequest("/collection/collectionItems/10").field("collection_status"));
	}

	@Test
	public void staffLogAnArrivedParcel() throws Exception {
		login(GlobalConstants.ID_WUYE, 1);
		host.launch(O2oMyDeliveryMangerActivity.class);
		waitFor(host, "老王");
		click("物品收取");
		Activity collect = host.runUntil(O2oDeliveryGoodCollectionActivity.class);
		click("确认收取");
		// Without an image the form refuses to send.
		assertEquals("请选择图片！", ShadowToast.getTextOfLatestToast());

		click("相册");
		pickPhoto(collect);
		click("扫码");
		MipcaActivityCapture scanner = host.runUntil(MipcaActivityCapture.class);
		// The scanner decodes SF8888, and delivering it back fills the waybill field.
		scanner.handleDecode("SF8888");
		deliver(collect, scanner);
		assertEquals("SF8888", ((EditText) collect.findViewById(R.id.o2o_delivery_goods_collect_good_waybill_num_tv))
				.getText().toString());
		click("物品来源");
		Activity origins = host.runUntil(O2oDeliveryListActivity.class);
		waitForTop(host, "圆通");
		click("圆通");
		deliver(collect, origins);
		click("物品种类");
		waitForTop(host, "生鲜");
		click("生鲜");
		// The field with user_name in its id holds the recipient's phone number.
		EditText phone = (EditText) collect.findViewById(R.id.o2o_delivery_goods_collect_goods_user_name_tv);
		phone.setText("13900000009");
		click("确认收取");
		waitForToast(host, "添加代收成功！");

		RecordedRequest post = host.backend.lastRequest("/collection/collectionItems");
		assertEquals("o2", post.field("item_origin.uuid"));
		assertEquals("k2", post.field("item_category.uuid"));
		assertEquals("13900000009", post.field("phone_number"));
		assertEquals("WUYE_SIGNED", post.field("collection_status"));
		assertEquals("SF8888", post.field("waybill_num"));
		// image names a file the backend received, so the picked photo was uploaded for this POST.
		assertTrue(post.field("image"), host.backend.file(post.field("image")) != null);
		assertTrue(collect.isFinishing());
	}

	@Test
	public void staffConfirmACollectionRequest() throws Exception {
		login(GlobalConstants.ID_WUYE, 1);
		Activity manager = host.launch(O2oMyDeliveryMangerActivity.class);
		waitFor(host, "老王");
		click("签收");
		Activity collect = host.runUntil(O2oDeliveryGoodCollectionActivity.class);
		// Signing a pending request opens the collection screen filled with that item's waybill,
		// SF3003.
		assertEquals("SF3003", ((EditText) collect.findViewById(R.id.o2o_delivery_goods_collect_good_waybill_num_tv))
				.getText().toString());
		click("相册");
		pickPhoto(collect);
		click("确认收取");
		waitForToast(host, "确认收货成功！");
		RecordedRequest post = host.backend.lastRequest("/collection/collectionItems");
		// The POST updates item 9 with the phone from that request, 13900000002, and status
		// WUYE_SIGNED.
		assertEquals("9", post.field("uuid"));
		assertEquals("13900000002", post.field("phone_number"));
		assertEquals("WUYE_SIGNED", post.field("collection_status"));
		assertTrue(collect.isFinishing());
		host.backend.clearRequests();
		deliver(manager, collect);
		waitForRequest(host, "/collection/collectionItems");
	}

	@Test
	public void loggingAParcelChecksTheScanOriginAndPhone() throws Exception {
		login(GlobalConstants.ID_WUYE, 1);
		Activity collect = host.launch(O2oDeliveryGoodCollectionActivity.class);
		click("扫码");
		MipcaActivityCapture scanner = host.runUntil(MipcaActivityCapture.class);
		// An empty decode result counts as a failed scan.
		scanner.handleDecode("");
		deliver(collect, scanner);
		assertEquals("扫码失败！", ShadowToast.getTextOfLatestToast());

		click("相册");
		pickPhoto(collect);
		click("确认收取");
		waitForToast(host, "请选择物品来源！");
		click("物品来源");
		Activity origins = host.runUntil(O2oDeliveryListActivity.class);
		waitForTop(host, "顺丰");
		click("顺丰");
		deliver(collect, origins);
		click("确认收取");
		// Once an origin is set, an empty phone is refused.
		waitForToast(host, "手机号不能为空！");
		((EditText) collect.findViewById(R.id.o2o_delivery_goods_collect_goods_user_name_tv)).setText(PHONE);
		click("确认收取");
		// The staff member's own phone is refused as recipient, and none of these refusals sends a
		// POST.
		waitForToast(host, "代收人不能为自己！");
		assertNull(host.backend.lastRequest("/collection/collectionItems"));
	}

	@Test
	public void staffBrowseAllParcels() throws Exception {
		login(GlobalConstants.ID_WUYE, 1);
		host.launch(O2oMyDeliveryMangerActivity.class);
		waitFor(host, "老王");
		click("全部物品");
		waitFor(host, "A-001");
		assertTrue(texts().contains("全部物品（1）"));
		assertTrue(texts().contains("EMS6006"));
		assertTrue(texts().contains("业主签收 02-03 08:00"));
		// The all-items tab asks with request_type 4.
		assertEquals("4", host.backend.lastRequest("/collection/collectionItems").query("request_type"));
	}

	@Test
	public void parcelsAreForResidentsAndStaffOfTheCurrentCommunity() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		login(GlobalConstants.ID_WUYE, 1);
		SwitchUtils.switchDelivery(activity, null, 0);
		// Property staff are sent to the manager screen.
		assertTrue(host.runUntil(O2oMyDeliveryMangerActivity.class) != null);
		login(GlobalConstants.ID_SHANGJIA, 1);
		SwitchUtils.switchDelivery(activity, null, 0);
		// A merchant login gets a permission toast, the first toast shown.
		assertEquals("权限不足", ShadowToast.getTextOfLatestToast());
		login(GlobalConstants.ID_AUTH_OWNER, 1);
		// With the static community id set to 2, the owner's call adds the second toast; the
		// static keeps that value for the calls below.
		GlobalConstants.SHARED_PREF_FILE_ATTES_COMMUNITY_ID = "2";
		SwitchUtils.switchDelivery(activity, null, 0);
		assertEquals(2, ShadowToast.shownToastCount());
		login(GlobalConstants.ID_AUTH_OWNER, 1);
		// A third argument of 1 adds the third toast.
		SwitchUtils.switchDelivery(activity, null, 1);
		assertEquals(3, ShadowToast.shownToastCount());
		login(GlobalConstants.ID_REGISTER, 0);
		SwitchUtils.switchDelivery(activity, null, 0);
		// A registered login gets a dialog asking the user to authenticate.
		assertTrue(find("此功能只对认证业主开放，快去认证吧") != null);
	}
}
