/*
 * Fills in the house entrust, publish and recommend forms as an owner or as staff, and checks both
 * the refusal each form gives and the fields the stub backend records. The sale and rent forms run
 * in two steps. Robolectric only records the activities a screen starts, so each test launches the
 * recorded intent itself and, where the later screen returns, feeds its result back with
 * receiveResult. The helpers pick a community, a house type and a photo the way a user would.
 * fillHouse combines them into a valid first step that tests then alter field by field. A photo is
 * uploaded to /submit before the publish request, which refers to it by the returned id.
 */
package com.calnovan.xinleju.business.apartment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.NumberPicker;

import com.calnovan.stubs.backend.RecordedRequest;
import com.calnovan.xinleju.GlobalConstants;
import com.calnovan.xinleju.R;
import com.calnovan.xinleju.business.apartment.bean.CommunityList;
import com.calnovan.xinleju.common.view.AdActivity;
import com.calnovan.xinleju.testsupport.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/** Entrusting or publishing a house for sale or rent, recommending a house source, the rewards page. */
@RunWith(RobolectricTestRunner.class)
public class EntrustTest extends Ui.OwnerScreens {

	/**
	 * Prefix of the second-hand house API paths whose requests the tests read back.
	 */
	private static final String ESF = "/xinleju-web/api/esf/";

	/** Picks 幸福小区 in the community screen that the view opens, and hands its answer back. */
	private void pickCommunity(Activity form, int id) throws Exception {
		Ui.click(form, id);
		// The click only records the picker's intent, so the picker is launched here from that
		// same intent. After the pick it must finish with a result for the form.
		Intent asked = Ui.nextStarted();
		Activity select = host.launch(SelectCommunityActivity.class, asked);
		Ui.await(host, select, "幸福小区");
		Ui.pickItem(select.getWindow().getDecorView(), "幸福小区");
		assertTrue(select.isFinishing());
		// The same intent is handed back with the picker's result code and data, as the form would
		// receive it.
		shadowOf(form).receiveResult(asked, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
	}

	/** Turns the house type wheels to 3室2厅1卫 and confirms. */
	private static void pickHouseType(Activity form, int id) {
		Ui.click(form, id);
		// Each wheel sits in the dialog the click opened. The three values 3, 2 and 1 later go out
		// as apartmentOne, apartmentTwo and apartmentThree.
		Ui.turn((NumberPicker) Ui.dialog().findViewById(R.id.np_apartment_one), 3);
		Ui.turn((NumberPicker) Ui.dialog().findViewById(R.id.np_apartment_two), 2);
		Ui.turn((NumberPicker) Ui.dialog().findViewById(R.id.np_apartment_three), 1);
		Ui.dialog().findViewById(R.id.sure).performClick();
	}

	/** Taps the "+" cell and picks one photo from the gallery. */
	private static void pickPhoto(Activity form) throws Exception {
		// The grid's last cell is the add cell, so its position is the grid count minus one. The
		// click opens a popup whose gallery item starts a GET_CONTENT request.
		GridView grid = (GridView) form.findViewById(R.id.o2o_shop_product_release_img_gridview);
		grid.performItemClick(grid.getChildAt(grid.getCount() - 1), grid.getCount() - 1, 0);
		Ui.click(Ui.popup(), "从相册选择");
		Intent gallery = shadowOf(form).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
		// A five-byte file room.jpg is written to the app's cache dir and returned as the
		// gallery's answer, so the form has a local file to upload.
		File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "room.jpg");
		FileOutputStream out = new FileOutputStream(photo);
		out.write(new byte[] { (byte) 0xFF, (byte) 0xD8, 1, 2, 3 });
		out.close();
		shadowOf(form).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
	}

	/** Fills the first step of the sale (or rent) form with good values, community and house type included. */
	private void fillHouse(Activity form) throws Exception {
		// Values that later assertions rely on: community 幸福小区 gives regionId 101, the price is
		// 128, the current floor is 5 of 18, the building is 3 and the room is 501.
		pickCommunity(form, R.id.secend_house_add_deal_community_tv);
		Ui.type(form, R.id.ownername_edittext, "陈先生");
		Ui.type(form, R.id.ownertel_edittext, "13900000000");
		pickHouseType(form, R.id.housetype_relativelayout);
		Ui.click(form, R.id.secend_house_add_deal_house_direction_tv);
		Ui.clickInDialog("东南");
		Ui.type(form, R.id.secend_house_add_deal_house_price_tv, "128");
		Ui.type(form, R.id.secend_house_add_deal_house_area, "89");
		Ui.type(form, R.id.secend_house_add_deal_house_unit_num, "2");
		Ui.type(form, R.id.secend_house_add_deal_house_floor_edit1, "5");
		Ui.type(form, R.id.secend_house_add_deal_house_floor_edit, "18");
		Ui.type(form, R.id.secend_house_add_deal_house_code_edit1, "3");
		Ui.type(form, R.id.secend_house_add_deal_house_code_edit, "501");
	}

	@Test
	public void entrustingASaleSendsTheHouseWithItsUploadedPhoto() throws Exception {
		// The tag extra "buy" opens the owner's entrust flow, which ends with 委托成功; the staff
		// flow, launched without a tag, ends with 发布成功.
		WillSaleHouseActivity step1 = host.launch(WillSaleHouseActivity.class, new Intent().putExtra("tag", "buy"));
		fillHouse(step1);
		Ui.click(step1, R.id.secend_house_add_deal_next_btn);
		Intent next = Ui.nextStarted();
		ScendHouseAddSourceActivity step2 = host.launch(ScendHouseAddSourceActivity.class, next);
		// Step two needs a photo, a house type, a decoration and the agreement. A tag is ticked
		// here as well and goes out as tags.0.
		pickPhoto(step2);
		Ui.click(step2, R.id.secend_house_add_deal_housesource_tv);
		Ui.clickInDialog("公寓");
		Ui.click(step2, R.id.secend_house_add_deal_decorate_tv);
		Ui.clickInDialog("毛坯");
		((CheckBox) step2.findViewById(R.id.tag_three)).setChecked(true);
		((CheckBox) step2.findViewById(R.id.cb_protocal)).setChecked(true);
		Ui.click(step2, R.id.publish_textview);
		Ui.settle(host);

		// The photo goes to /submit as a part named file before the publish request. The id
		// returned for it is sent both as the first picture and as the head picture.
		RecordedRequest upload = host.backend.lastRequest("/submit");
		assertEquals("file", upload.files.get(0).name);
		RecordedRequest sent = host.backend.lastRequest(ESF + "publishSale.tjson");
		String fid = sent.field("pics.0.picId");
		assertTrue(host.backend.file(fid) != null);
		assertEquals(fid, sent.field("headPicId"));
		assertEquals("101", sent.field("regionId"));
		assertEquals("13900000000", sent.field("ownerTel"));
		assertEquals("3", sent.field("apartmentOne"));
		assertEquals("2", sent.field("apartmentTwo"));
		assertEquals("1", sent.field("apartmentThree"));
		assertEquals("3", sent.field("faceCode"));
		// The price typed as 128 is sent multiplied by 10000, as 1280000. The rent test sends its
		// 3500 unchanged.
		assertEquals("1280000", sent.field("price"));
		assertEquals("18", sent.field("totalFloor"));
		assertEquals("501", sent.field("room"));
		assertEquals("2", sent.field("houseType"));
		assertEquals("2", sent.field("decoration"));
		assertEquals("3", sent.field("tags.0"));
		assertEquals("委托成功", Ui.toast());
		assertTrue(step2.isFinishing());
		// Step one only closes once step two's result code reaches it.
		shadowOf(step1).receiveResult(next, shadowOf(step2).getResultCode(), null);
		assertTrue("the first step closes too", step1.isFinishing());
	}

	@Test
	public void saleFormChecksEachFieldInTurn() throws Exception {
		WillSaleHouseActivity step1 = host.launch(WillSaleHouseActivity.class, new Intent().putExtra("tag", "buy"));
		// With nothing filled in, the community is the first thing checked.
		Ui.click(step1, R.id.secend_house_add_deal_next_btn);
		assertEquals("请选择小区", Ui.toast());
		fillHouse(step1);
		// Each round empties one more field and refills none, so each toast names the field
		// checked before all those already empty. After room and building are both empty, the
		// toast asks for the building, so the building is checked before the room. These arrays
		// therefore list the check order backwards.
		int[] fields = { R.id.secend_house_add_deal_house_code_edit, R.id.secend_house_add_deal_house_code_edit1,
				R.id.secend_house_add_deal_house_floor_edit, R.id.secend_house_add_deal_house_floor_edit1,
				R.id.secend_house_add_deal_house_unit_num, R.id.secend_house_add_deal_house_area,
				R.id.secend_house_add_deal_house_price_tv, R.id.ownertel_edittext, R.id.ownername_edittext };
		String[] toasts = { "请输入房间号", "请输入楼号", "请输入楼层数", "请输入所在楼层", "请输入单元号", "请输入面积", "请输入价格",
				"请输入业主电话", "请输入业主姓名" };
		for (int i = 0; i < fields.length; i++) {
			Ui.type(step1, fields[i], "");
			Ui.click(step1, R.id.secend_house_add_deal_next_btn);
			assertEquals(toasts[i], Ui.toast());
		}
		// After refilling, a 10-digit phone number is refused for its format.
		fillHouse(step1);
		Ui.type(step1, R.id.ownertel_edittext, "1390000000");
		Ui.click(step1, R.id.secend_house_add_deal_next_btn);
		assertEquals("电话号码格式错误", Ui.toast());
		Ui.type(step1, R.id.ownertel_edittext, "13900000000");
		// A current floor of 19, above the 18 total floors, is refused. Floor 0 is refused too,
		// with a different message.
		Ui.type(step1, R.id.secend_house_add_deal_house_floor_edit1, "19");
		Ui.click(step1, R.id.secend_house_add_deal_next_btn);
		assertEquals("请正确输入所在楼层", Ui.toast());
		Ui.type(step1, R.id.secend_house_add_deal_house_floor_edit1, "0");
		Ui.click(step1, R.id.secend_house_add_deal_next_btn);
		assertEquals("请正确输入楼层信息", Ui.toast());
		// None of the refused clicks started step two.
		assertNull(Ui.nextStarted());
	}

	@Test
	public void saleSecondStepNeedsPhotoTypeDecorationAndTheAgreementAndShowsFailures() throws Exception {
		WillSaleHouseActivity step1 = host.launch(WillSaleHouseActivity.class, new Intent().putExtra("tag", "buy"));
		fillHouse(step1);
		Ui.click(step1, R.id.secend_house_add_deal_next_btn);
		ScendHouseAddSourceActivity step2 = host.launch(ScendHouseAddSourceActivity.class, Ui.nextStarted());
		// Step two checks photo, house type, decoration and agreement in that order. No tag is
		// ticked in this test, yet publishing goes past the checks on to the upload.
		Ui.click(step2, R.id.publish_textview);
		assertEquals("请选择图片", Ui.toast());
		pickPhoto(step2);
		Ui.click(step2, R.id.publish_textview);
		assertEquals("请选择房源类型", Ui.toast());
		Ui.click(step2, R.id.secend_house_add_deal_housesource_tv);
		Ui.clickInDialog("公寓");
		Ui.click(step2, R.id.publish_textview);
		assertEquals("请选择装修类型", Ui.toast());
		Ui.click(step2, R.id.secend_house_add_deal_decorate_tv);
		Ui.clickInDialog("毛坯");
		Ui.click(step2, R.id.publish_textview);
		assertEquals("请同意协议内容", Ui.toast());
		((CheckBox) step2.findViewById(R.id.cb_protocal)).setChecked(true);

		// A failing upload stops the flow before the publish request is sent.
		host.backend.route("POST", "/submit").reply(500, "{}");
		Ui.click(step2, R.id.publish_textview);
		Ui.settle(host);
		assertEquals("上传图片失败，网络连接异常！", Ui.toast());
		assertNull(host.backend.lastRequest(ESF + "publishSale.tjson"));

		// With the upload succeeding, a publish reply with code "0" has its message shown, and
		// step two stays open.
		host.backend.route("POST", "/submit").reply(200, "{\"fid\":\"9,abc\"}");
		host.backend.route("POST", ESF + "publishSale.tjson").reply(200, "{\"code\":\"0\",\"message\":\"房源已存在\"}");
		Ui.click(step2, R.id.publish_textview);
		Ui.settle(host);
		assertEquals("房源已存在", Ui.toast());
		assertFalse(step2.isFinishing());
	}

	@Test
	public void staffPublishASaleWithACommissionAndAllDescriptions() throws Exception {
		// As staff, the form is launched without a tag extra. Its title reads 发布二手房, and a
		// commission is required.
		Ui.login(GlobalConstants.ID_WUYE);
		WillSaleHouseActivity step1 = host.launch(WillSaleHouseActivity.class);
		assertTrue(Host.texts(step1).contains("发布二手房"));
		fillHouse(step1);
		Ui.click(step1, R.id.secend_house_add_deal_next_btn);
		assertEquals("请输入佣金", Ui.toast());
		// The percentage choice goes out as commissionType "2", and the typed 2 is sent as a
		// fraction: 2 / 100 = 0.02.
		Ui.click(step1, R.id.commission_relativelayout);
		Ui.clickInDialog("按成交价百分比计算");
		Ui.type(step1, R.id.commission_edittext, "2");
		Ui.click(step1, R.id.secend_house_add_deal_next_btn);
		ScendHouseAddSourceActivity step2 = host.launch(ScendHouseAddSourceActivity.class, Ui.nextStarted());
		pickPhoto(step2);
		Ui.click(step2, R.id.secend_house_add_deal_housesource_tv);
		Ui.clickInDialog("别墅");
		Ui.click(step2, R.id.secend_house_add_deal_decorate_tv);
		Ui.clickInDialog("精装修");
		Ui.click(step2, R.id.publish_textview);
		// Staff must also tick a tag and describe the house. The agreement box is never ticked in
		// this test, and the publish still succeeds.
		assertEquals("请选择房屋标签", Ui.toast());
		((CheckBox) step2.findViewById(R.id.tag_one)).setChecked(true);
		Ui.click(step2, R.id.publish_textview);
		assertEquals("请输入房屋情况", Ui.toast());
		Ui.type(step2, R.id.housedescription_edittext, "南北通透");
		Ui.type(step2, R.id.edudescription_edittext, "实验小学");
		Ui.type(step2, R.id.decorationdescription_edittext, "全新装修");
		Ui.click(step2, R.id.publish_textview);
		Ui.settle(host);

		RecordedRequest sent = host.backend.lastRequest(ESF + "publishSale.tjson");
		assertEquals("2", sent.field("commissionType"));
		assertEquals("0.02", sent.field("commission"));
		assertEquals("实验小学", sent.field("eduDescription"));
		assertEquals("发布成功", Ui.toast());
	}

	@Test
	public void entrustingARentalSendsTheHouseItsTermsAndFacilities() throws Exception {
		// The rent form reuses fillHouse and then overwrites the price with 3500. It also needs a
		// payment way and then a lease type, checked in that order.
		WillRentActivity step1 = host.launch(WillRentActivity.class, new Intent().putExtra("tag", "rent"));
		fillHouse(step1);
		Ui.type(step1, R.id.secend_house_add_deal_house_price_tv, "3500");
		Ui.click(step1, R.id.secend_house_add_deal_next_btn);
		assertEquals("请选择交租方式", Ui.toast());
		Ui.click(step1, R.id.paytype_textview);
		Ui.clickInDialog("押一付三");
		Ui.click(step1, R.id.secend_house_add_deal_next_btn);
		assertEquals("请选择出租类型", Ui.toast());
		Ui.click(step1, R.id.leasetype_textview);
		Ui.clickInDialog("合租");
		Ui.click(step1, R.id.secend_house_add_deal_next_btn);
		Intent next = Ui.nextStarted();
		// Rental step two needs a tag and then a facility before the agreement. Each ticked box
		// goes out as its own indexed field: tags.0, facilities.0 and facilities.1.
		RentHouseAddSourceActivity step2 = host.launch(RentHouseAddSourceActivity.class, next);
		pickPhoto(step2);
		Ui.click(step2, R.id.secend_house_add_deal_housesource_tv);
		Ui.clickInDialog("普通住宅");
		Ui.click(step2, R.id.secend_house_add_deal_decorate_tv);
		Ui.clickInDialog("精装修");
		Ui.click(step2, R.id.publish_textview);
		assertEquals("请选择房屋标签", Ui.toast());
		((CheckBox) step2.findViewById(R.id.tag_two)).setChecked(true);
		Ui.click(step2, R.id.publish_textview);
		assertEquals("请选择房屋设施", Ui.toast());
		((CheckBox) step2.findViewById(R.id.facility_one)).setChecked(true);
		((CheckBox) step2.findViewById(R.id.facility_five)).setChecked(true);
		Ui.click(step2, R.id.publish_textview);
		assertEquals("请同意协议内容", Ui.toast());
		((CheckBox) step2.findViewById(R.id.cb_protocal)).setChecked(true);
		Ui.click(step2, R.id.publish_textview);
		Ui.settle(host);

		// The pay type 押一付三 and the lease type 合租 are sent as codes "6" and "2". The region again
		// comes from the picked community.
		RecordedRequest sent = host.backend.lastRequest(ESF + "publishLease.tjson");
		assertEquals("3500", sent.field("price"));
		assertEquals("6", sent.field("payType"));
		assertEquals("2", sent.field("leaseType"));
		assertEquals("101", sent.field("regionId"));
		assertEquals("20", sent.field("tags.0"));
		assertEquals("9", sent.field("facilities.0"));
		assertEquals("13", sent.field("facilities.1"));
		assertEquals(host.backend.lastRequest(ESF + "publishLease.tjson").field("headPicId"), sent.field("pics.0.picId"));
		assertEquals("委托成功", Ui.toast());
		assertTrue(step2.isFinishing());
		shadowOf(step1).receiveResult(next, shadowOf(step2).getResultCode(), null);
		assertTrue(step1.isFinishing());
	}

	@Test
	public void recommendingAHouseSourceSendsTheOwnersHouse() throws Exception {
		// Choosing 租房 makes the recommendation type "2". The next test never makes that choice and
		// sends type "1".
		RecommendHouseSourceActivity form = host.launch(RecommendHouseSourceActivity.class);
		Ui.click(form, "租房");
		pickCommunity(form, R.id.community_textview);
		pickHouseType(form, R.id.type_textview);
		Ui.type(form, R.id.ownername_edittext, "陈先生");
		Ui.type(form, R.id.ownertel_edittext, "13900000000");
		Ui.type(form, R.id.house_unit_num, "2");
		Ui.type(form, R.id.house_code_edit1, "3");
		Ui.type(form, R.id.house_code_edit, "501");
		// For a rental, the lease type is checked after the house fields.
		Ui.click(form, R.id.look_house_order_now_textview);
		assertEquals("请选择出租类型", Ui.toast());
		Ui.click(form, R.id.rent_house_textview);
		Ui.clickInDialog("整租");
		Ui.click(form, R.id.look_house_order_now_textview);
		Ui.settle(host);

		// buildingNo carries the value typed into house_code_edit1, and ownerName the typed name.
		RecordedRequest sent = host.backend.lastRequest(ESF + "recommend/create.tjson");
		assertEquals("2", sent.field("type"));
		assertEquals("1", sent.field("leaseType"));
		assertEquals("101", sent.field("regionId"));
		assertEquals("陈先生", sent.field("ownerName"));
		assertEquals("3", sent.field("buildingNo"));
		assertEquals("推荐成功", Ui.toast());
		assertTrue(form.isFinishing());
	}

	@Test
	public void recommendFormChecksEachFieldAndShowsTheServersRefusal() throws Exception {
		RecommendHouseSourceActivity form = host.launch(RecommendHouseSourceActivity.class);
		Ui.click(form, R.id.look_house_order_now_textview);
		assertEquals("请选择小区", Ui.toast());
		pickCommunity(form, R.id.community_textview);
		Ui.click(form, R.id.look_house_order_now_textview);
		assertEquals("请选择户型", Ui.toast());
		pickHouseType(form, R.id.type_textview);
		// Each round clicks with field i still empty and expects that field's toast, then fills
		// the field, so the array order is the check order. The phone is first given as
		// 23900000000, an eleven-digit value the form refuses for its format, before the valid
		// number is typed.
		int[] fields = { R.id.ownername_edittext, R.id.ownertel_edittext, R.id.house_unit_num, R.id.house_code_edit1,
				R.id.house_code_edit };
		String[] values = { "陈先生", "13900000000", "2", "3", "501" };
		String[] toasts = { "请输入姓名", "请输入电话号码", "请输入单元号", "请输入楼号", "请输入房间号" };
		for (int i = 0; i < fields.length; i++) {
			Ui.click(form, R.id.look_house_order_now_textview);
			assertEquals(toasts[i], Ui.toast());
			Ui.type(form, fields[i], i == 1 ? "23900000000" : values[i]);
			if (i == 1) {
				Ui.click(form, R.id.look_house_order_now_textview);
				assertEquals("电话号码格式错误", Ui.toast());
				Ui.type(form, fields[i], values[i]);
			}
		}
		// A reply with code "0" has its message shown as a toast, and the form stays open.
		host.backend.route("POST", ESF + "recommend/create.tjson").reply(200, "{\"code\":\"0\",\"message\":\"该房源已被推荐\"}");
		Ui.click(form, R.id.look_house_order_now_textview);
		Ui.settle(host);
		assertEquals("1", host.backend.lastRequest(ESF + "recommend/create.tjson").field("type"));
		assertEquals("该房源已被推荐", Ui.toast());
		assertFalse(form.isFinishing());
	}

	@Test
	public void communityPickerListsTheCitiesThatAnsweredWhenOneFails() throws Exception {
		// Two cities are listed, and the community list for city 2 fails with a 500 reply. The
		// picker must still show 幸福小区 and return it with id 101.
		host.backend.route("GET", "/v1/city_list").reply(200,
				"{\"city_list\":[{\"id\":\"1\",\"city_name\":\"杭州\"},{\"id\":\"2\",\"city_name\":\"南京\"}]}");
		host.backend.route("GET", "/v1/community_list").query("city_id", "2").reply(500, "");
		Activity select = host.launch(SelectCommunityActivity.class);
		Ui.await(host, select, "幸福小区");
		Ui.pickItem(select.getWindow().getDecorView(), "幸福小区");
		// The picker's result carries the picked community as the Serializable extra community.
		assertEquals("101", ((CommunityList.Community) shadowOf(select).getResultIntent().getSerializableExtra("community")).id);
	}

	@Test
	public void aboutRewardsOpensTheRewardsPage() throws Exception {
		RecommendHouseSourceActivity form = host.launch(RecommendHouseSourceActivity.class);
		// The 关于奖励 link starts AdActivity with the rewards page url.
		Ui.click(form, "关于奖励");
		Intent page = Ui.nextStarted();
		assertEquals(AdActivity.class.getName(), page.getComponent().getClassName());
		assertTrue(page.getStringExtra("url").endsWith("Relatedprotocol_0716/135.html"));
	}
}
