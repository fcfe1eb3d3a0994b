/*
 * Checks the property staff's screens: auditing houses recommended to the estate, managing the
 * estate's listings and moving viewings through their steps. Before each test it builds its own
 * Host from Ui.ROUTES and logs in with GlobalConstants.ID_WUYE, and it stops that host afterwards.
 * A test opens a list, picks a row, launches the intent the row started and asserts the fields of
 * the request the action sends.
 */
package com.calnovan.xinleju.business.apartment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.calnovan.stubs.backend.RecordedRequest;
import com.calnovan.xinleju.GlobalConstants;
import com.calnovan.xinleju.R;
import com.calnovan.xinleju.business.apartment.tenement.HouseCheckHomeActivity;
import com.calnovan.xinleju.business.apartment.tenement.HouseManagerActivity;
import com.calnovan.xinleju.business.apartment.tenement.UserManagerActivity;
import com.calnovan.xinleju.business.apartment.tenement.UserManagerStatusActivity;
import com.calnovan.xinleju.testsupport.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Property staff audit recommended houses, manage the estate's listings and handle viewings. */
@RunWith(RobolectricTestRunner.class)
public class PropertyStaffTest {

	private static final String ESF = "/xinleju-web/api/esf/";

	/**
	 * Replaced in every setUp and stopped in tearDown, so each test starts from the routes in
	 * Ui.ROUTES.
	 */
	private Host host;

	@Before
	public void setUp() throws Exception {
		host = new Host(Ui.ROUTES);
		Ui.login(GlobalConstants.ID_WUYE);
	}

	@After
	public void tearDown() {
		host.stop();
	}

	/**
	 * The audit list asks for type 1. Accepting recommendation a1 sends auditStatus 1 with type 1,
	 * shows 操作成功 and ends with RESULT_OK.
	 */
	@Test
	public void auditingARecommendedHouseAcceptsIt() throws Exception {
		Activity check = host.launch(HouseCheckHomeActivity.class);
		Ui.settle(host);
		RecordedRequest sent = host.backend.lastRequest(ESF + "recommend/propertyAuditList.tjson");
		assertEquals("1", sent.field("type"));
		Ui.pickItem(check.getWindow().getDecorView(), "小李");
		Intent asked = Ui.nextStarted();
		Activity audit = host.launch(HomeExamineAct.class, asked);
		List<String> texts = Host.texts(audit);
		assertTrue(texts.toString(), texts.contains("陈先生") && texts.contains("3号楼2单元501室") && texts.contains("3室2厅1卫"));
		Ui.click(audit, R.id.accept_textview);
		Ui.settle(host);

		sent = host.backend.lastRequest(ESF + "recommend/propertyAudit.tjson");
		assertEquals("a1", sent.field("recommendId"));
		assertEquals("1", sent.field("auditStatus"));
		assertEquals("1", sent.field("type"));
		assertEquals("操作成功", Ui.toast());
		assertEquals(Activity.RESULT_OK, shadowOf(audit).getResultCode());
	}

	/**
	 * Confirming the reject dialog while it is empty only prompts for a reason. Once a reason is
	 * typed, it goes out with auditStatus 2. The reply routed to code 0 shows the server's
	 * message, and the screen stays open.
	 */
	@Test
	public void rejectingAHouseNeedsAReasonAndShowsTheServersRefusal() throws Exception {
		Activity check = host.launch(HouseCheckHomeActivity.class);
		Ui.settle(host);
		Ui.pickItem(check.getWindow().getDecorView(), "小李");
		Activity audit = host.launch(HomeExamineAct.class, Ui.nextStarted());
		Ui.click(audit, R.id.nopass_textview);
		Ui.clickInDialog("确定");
		assertEquals("请输入驳回原因", Ui.toast());
		host.backend.route("POST", ESF + "recommend/propertyAudit.tjson").reply(200, "{\"code\":\"0\",\"message\":\"已审核\"}");
		Ui.typeInDialog("户型不符");
		Ui.clickInDialog("确定");
		Ui.settle(host);
		RecordedRequest sent = host.backend.lastRequest(ESF + "recommend/propertyAudit.tjson");
		assertEquals("2", sent.field("auditStatus"));
		assertEquals("户型不符", sent.field("dismissedReasons"));
		assertEquals("已审核", Ui.toast());
		assertFalse(audit.isFinishing());
	}

	/**
	 * The list shows the owner and a price in 万元 and leaves out the 已删小区 row. Pushing sends m2,
	 * publishing sends m1 with status 1, and deleting sends auditStatus 5, as on the owner's own
	 * list.
	 */
	@Test
	public void managingTheEstatesListingsPublishesPushesEditsAndDeletes() throws Exception {
		Activity manage = host.launch(HouseManagerActivity.class);
		Ui.settle(host);
		assertEquals("1", host.backend.lastRequest(ESF + "propertyManage.tjson").field("type"));
		List<String> texts = Host.texts(manage);
		assertTrue(texts.toString(), texts.contains("业主:陈先生") && texts.contains("128万元") && texts.contains("未上架")
				&& texts.contains("出售中") && !texts.contains("已删小区"));

		Ui.click(manage, "推送消息");
		assertTrue(Ui.find(Ui.popup(), "和谐家园三室降价急售") != null);
		Ui.click(Ui.popup(), "发送");
		Ui.settle(host);
		RecordedRequest sent = host.backend.lastRequest(ESF + "push/pushProperty.tjson");
		assertEquals("m2", sent.field("propertyId"));
		assertEquals("发送成功", Ui.toast());

		Ui.click(manage, "发布房源");
		Ui.settle(host);
		sent = host.backend.lastRequest(ESF + "updateStatus.json");
		assertEquals("m1", sent.field("propertyId"));
		assertEquals("1", sent.field("status"));
		assertEquals("发布成功", Ui.toast());

		Ui.click(manage, "编辑房源");
		// Editing is started for a result, so the intent is read from the shadow's for-result
		// record; its flag is edit, not the owner's source.
		Intent edit = shadowOf(manage).getNextStartedActivityForResult().intent;
		assertEquals(SecondhandEditHouseSourceActivity.class.getName(), edit.getComponent().getClassName());
		assertEquals("edit", edit.getStringExtra("flag"));

		Ui.click(manage, "删除");
		Ui.settle(host);
		sent = host.backend.lastRequest(ESF + "updateStatus.json");
		assertEquals("5", sent.field("auditStatus"));

		Ui.click(manage, "添加房源");
		assertEquals(WillSaleHouseActivity.class.getName(), Ui.nextStarted().getComponent().getClassName());
	}

	/**
	 * After a successful publish the screen no longer shows 发布房源 anywhere.
	 */
	@Test
	public void aPublishedListingOffersThePushMessageInsteadOfPublish() throws Exception {
		Activity manage = host.launch(HouseManagerActivity.class);
		Ui.settle(host);
		Ui.click(manage, "发布房源");
		Ui.settle(host);
		assertEquals("发布成功", Ui.toast());
		assertTrue(Ui.find(manage.getWindow().getDecorView(), "发布房源") == null);
	}

	/**
	 * The viewing list asks for type 1. For reserve v1 the step button reads 确认预约, and tapping it
	 * sends status 1 and ends with RESULT_OK.
	 */
	@Test
	public void handlingAViewingMovesItToTheNextStep() throws Exception {
		Activity users = host.launch(UserManagerActivity.class);
		Ui.settle(host);
		RecordedRequest sent = host.backend.lastRequest(ESF + "reserve/customerAuditList.tjson");
		assertEquals("1", sent.field("type"));
		Ui.pickItem(users.getWindow().getDecorView(), "看房人:王五  13800000001");
		Intent asked = Ui.nextStarted();
		UserManagerStatusActivity step = host.launch(UserManagerStatusActivity.class, asked);
		assertEquals("确认预约", Ui.text(step, R.id.ensure));
		Ui.click(step, R.id.ensure);
		Ui.settle(host);

		sent = host.backend.lastRequest(ESF + "reserve/customerAudit.tjson");
		assertEquals("v1", sent.field("reserveId"));
		assertEquals("1", sent.field("status"));
		assertEquals("操作成功", Ui.toast());
		assertEquals(Activity.RESULT_OK, shadowOf(step).getResultCode());
	}
}
