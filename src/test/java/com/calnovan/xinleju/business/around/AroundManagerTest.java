/*
 * Robolectric tests of the merchant manager: a merchant-role user opens it from the shop manager,
 * toggles a merchant's sale status and publishes a new merchant. setUp installs canned replies for
 * the counts and the categories. It also installs one list per status query, DISABLE holding 张记面馆
 * and ENABLE holding 李记包子, both with uuid 9. The static WuyeAroundManagerActivity.bFilterSale is
 * reset before and after each test, because its value outlives the activity.
 */
package com.calnovan.xinleju.business.around;

import static com.calnovan.xinleju.business.shop.ShopTests.click;
import static com.calnovan.xinleju.business.shop.ShopTests.find;
import static com.calnovan.xinleju.business.shop.ShopTests.pickPopup;
import static com.calnovan.xinleju.business.shop.ShopTests.tap;
import static com.calnovan.xinleju.business.shop.ShopTests.tapRow;
import static com.calnovan.xinleju.business.shop.ShopTests.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.calnovan.stubs.backend.RecordedRequest;
import com.calnovan.xinleju.GlobalConstants;
import com.calnovan.xinleju.R;
import com.calnovan.xinleju.business.around.merchant.ui.AroundShopDetailActivity;
import com.calnovan.xinleju.business.around.merchant.ui.AroundShopIssueActivity;
import com.calnovan.xinleju.business.shop.ShopTests;
import com.calnovan.xinleju.common.view.ShopMangerActivity;
import com.calnovan.xinleju.common.view.wuye.WuyeAroundManagerActivity;
import com.calnovan.xinleju.testsupport.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The merchants' manager (周边管理): put merchants on or off sale, publish a merchant. */
@RunWith(RobolectricTestRunner.class)
public class AroundManagerTest {

	private Host host;

	@Before
	public void setUp() throws Exception {
		host = new Host(null);
		ShopTests.signIn(host, GlobalConstants.ID_SHANGJIA);
		// Cleared so that a filter chosen in an earlier test does not decide which list opens
		// first.
		WuyeAroundManagerActivity.bFilterSale = false;
		// unaudited_merchant 2 is what openManager expects to see as "2个待审核".
		host.backend.route("GET", "/property/getCount").reply(200, "{\"unaudited_merchant\":2,\"unaudited_shopping\":1}");
		host.backend.route("GET", "/merchant/merchantCategories").reply(200,
				"{\"code\":1,\"data\":{\"category_list\":[{\"uuid\":1,\"category_name\":\"餐饮\"},"
						+ "{\"uuid\":3,\"category_name\":\"家政\"}]}}");
		// The list is chosen by the status query; both lists share uuid 9, so status changes from
		// either list go to PUT /merchant/merchants/9.
		host.backend.route("GET", "/merchant/merchants").query("status", "DISABLE").reply(200,
				"{\"code\":1,\"data\":{\"page_num\":1,\"has_more\":false,\"merchant_list\":["
						+ AroundTest.NOODLES.replace("ENABLE", "DISABLE") + "]}}");
		host.backend.route("GET", "/merchant/merchants").query("status", "ENABLE").reply(200,
				"{\"code\":1,\"data\":{\"page_num\":1,\"has_more\":false,\"merchant_list\":["
						+ AroundTest.NOODLES.replace("张记面馆", "李记包子") + "]}}");
	}

	@After
	public void tearDown() {
		WuyeAroundManagerActivity.bFilterSale = false;
		host.stop();
	}

	/**
	 * The path runs from the shop manager through its merchants entry; the runs give the counts
	 * and then the first list time to arrive.
	 */
	private Activity openManager() throws Exception {
		Activity shops = host.launch(ShopMangerActivity.class);
		host.run(300);
		find(shops, "2个待审核");
		click(shops, R.id.around_shopping_manger_lay);
		Activity manager = host.runUntil(WuyeAroundManagerActivity.class);
		host.run(800);
		return manager;
	}

	@Test
	public void putMerchantsOnOrOffSale() throws Exception {
		host.backend.route("PUT", "/merchant/merchants/9").reply(200, "{\"code\":1}");
		Activity manager = openManager();

		find(manager, "周边管理");
		find(manager, "张记面馆");
		find(manager, "未上架");
		tap(manager, "筛选");
		// Filter index 1 switches to the ENABLE list, which is why 李记包子 appears.
		pickPopup(1);
		host.run(500);
		find(manager, "李记包子");
		tapRow(manager, "李记包子");
		Activity detail = host.runUntil(AroundShopDetailActivity.class);
		find(detail, "已上架");
		click(detail, R.id.around_manager_confirm_text_layout);
		// Status index 0 is 未上架, which the detail shows at once, before anything is sent.
		pickPopup(0);
		find(detail, "未上架");
		click(detail, R.id.o2o_product_confirmation_submit_btn);
		host.run(500);
		assertEquals("提交成功！", toast());
		// The change goes out as a PUT with an "audit" query key and the new status in
		// merchant_status.
		RecordedRequest audit = host.backend.lastRequest("/merchant/merchants/9");
		assertTrue(audit.query.containsKey("audit"));
		assertEquals("DISABLE", audit.field("merchant_status"));
	}

	@Test
	public void anOnSaleMerchantIsNotTakenOffSaleUnasked() throws Exception {
		Activity manager = openManager();
		tap(manager, "筛选");
		pickPopup(1);
		host.run(500);
		tapRow(manager, "李记包子");
		Activity detail = host.runUntil(AroundShopDetailActivity.class);
		find(detail, "已上架");
		click(detail, R.id.o2o_product_confirmation_submit_btn);
		host.run(300);
		// Submitting the status the merchant already has sends no request.
		assertEquals(0, host.backend.requests("/merchant/merchants/9").size());
	}

	@Test
	public void publishAMerchant() throws Exception {
		host.backend.route("POST", "/merchant/merchants").reply(200, "{\"code\":1}");
		Activity manager = openManager();
		// The header button opens the publish screen once a community is set.
		click(manager, R.id.header_right_button);
		Activity issue = host.runUntil(AroundShopIssueActivity.class);

		// The first category is preselected and is later sent as merchant_category.uuid "1".
		find(issue, "餐饮");
		((EditText) issue.findViewById(R.id.around_issue_shopname_edit)).setText("王姐家政");
		((EditText) issue.findViewById(R.id.around_issue_shoptime_edit)).setText("全天");
		((EditText) issue.findViewById(R.id.around_issue_shopphone_edit)).setText("13900001111");
		((EditText) issue.findViewById(R.id.around_issue_shopaddr_edit)).setText("幸福小区3栋");
		((EditText) issue.findViewById(R.id.around_issue_shopdesc_edit)).setText("保洁、做饭");
		// Distance index 2 shows "500米" and is sent as "500".
		click(issue, R.id.around_issue_shop_distance_layout);
		pickPopup(2);
		find(issue, "500米");
		ShopTests.pickPhoto(issue, R.id.around_issue_shopimg_grid);
		host.run(200);
		click(issue, R.id.header_right_text);
		host.run(1000);

		assertEquals("提交成功！", toast());
		RecordedRequest create = host.backend.lastRequest("/merchant/merchants");
		assertEquals("POST", create.method);
		assertEquals("1", create.field("community_id"));
		assertEquals("1", create.field("merchant_category.uuid"));
		assertEquals("王姐家政", create.field("merchant_name"));
		assertEquals("500", create.field("distance"));
		// The images field must name a file the backend stored, so the photo upload has to finish
		// before the merchant is created.
		assertTrue("the photo was uploaded first", host.backend.file(create.field("images")) != null);
		assertTrue(issue.isFinishing());
	}

	@Test
	public void theCurrentSaleStatusIsNotSentAgainAndErrorsAreShown() throws Exception {
		// A code of -1 is a refusal; its msg is what the toast must show.
		host.backend.route("PUT", "/merchant/merchants/9").reply(200, "{\"code\":-1,\"msg\":\"无权操作\"}");
		Activity manager = openManager();

		tapRow(manager, "张记面馆");
		Activity detail = host.runUntil(AroundShopDetailActivity.class);
		// 张记面馆 comes from the DISABLE list, so it starts as 未上架, and submitting it unchanged sends
		// nothing.
		find(detail, "未上架");
		click(detail, R.id.o2o_product_confirmation_submit_btn);
		host.run(300);
		assertEquals(0, host.backend.requests("/merchant/merchants/9").size());
		click(detail, R.id.around_manager_confirm_text_layout);
		// Index 1 picks 上架, sent as ENABLE, and the error reply still reaches the user.
		pickPopup(1);
		click(detail, R.id.o2o_product_confirmation_submit_btn);
		host.run(500);
		assertEquals("无权操作", toast());
		assertEquals("ENABLE", host.backend.lastRequest("/merchant/merchants/9").field("merchant_status"));
	}

	@Test
	public void aMerchantIsCheckedBeforeItIsPublished() throws Exception {
		host.backend.route("POST", "/merchant/merchants").reply(200, "{\"code\":-1}");
		Activity manager = openManager();
		// Without a current community, publishing is refused before the screen opens; signing in
		// again restores it.
		com.calnovan.xinleju.GlobalConstants.userInfoResponse.current_domain = null;
		click(manager, R.id.header_right_button);
		assertEquals("您还没有指定小区，不能发布商家信息", toast());
		ShopTests.signIn(host, GlobalConstants.ID_SHANGJIA);
		click(manager, R.id.header_right_button);
		Activity issue = host.runUntil(AroundShopIssueActivity.class);

		// boxes and missing run in parallel: each submit reports the first empty field, and the
		// loop then fills that field with "x" plus its index.
		int[] boxes = { R.id.around_issue_shopname_edit, R.id.around_issue_shoptime_edit, R.id.around_issue_shopphone_edit,
				R.id.around_issue_shopaddr_edit, R.id.around_issue_shopdesc_edit };
		String[] missing = { "请输入商家名称", "请输入服务时间", "请输入联系方式", "请输入地址", "请输入详细描述信息" };
		for (int i = 0; i < boxes.length; i++) {
			click(issue, R.id.header_right_text);
			assertEquals(missing[i], toast());
			// At the address step, the category is switched to popup index 1 (家政, uuid 3), and the
			// test then expects a price prompt.
			if (i == 3) {
				click(issue, R.id.around_issue_shopname_layout);
				pickPopup(1);
				click(issue, R.id.header_right_text);
				assertEquals("家政 asks for a price", "请输入价格", toast());
			}
			((EditText) issue.findViewById(boxes[i])).setText("x" + i);
		}
		click(issue, R.id.header_right_text);
		host.run(800);
		// With every field filled, a reply code of -1 reports failure and keeps the screen open;
		// the switched category uuid "3" was sent.
		assertEquals("提交失败！", toast());
		assertEquals("3", host.backend.lastRequest("/merchant/merchants").field("merchant_category.uuid"));
		assertTrue(!issue.isFinishing());

		// Once a photo is picked, the upload to /submit comes first, and a 500 there stops
		// publishing with its own message.
		host.backend.route("POST", "/submit").reply(500, "");
		ShopTests.pickPhoto(issue, R.id.around_issue_shopimg_grid);
		click(issue, R.id.header_right_text);
		host.run(800);
		assertEquals("上传图片失败！", toast());
	}
}
