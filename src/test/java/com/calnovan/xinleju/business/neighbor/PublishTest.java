/*
 * Goes through the publishing screens of the neighbour circle against a Host on the neighbour
 * routes: an event with type, time, site, range, text and picture; a share with type, range and
 * text; site search and adding a new site; and the guest case. Helper methods open a picker
 * screen, choose a row and hand the picker's result back to the screen that asked for it with
 * Ui.deliverResult. Tests check each validation toast in the order the form tests them, then read
 * the fields of the POST the backend recorded and the result and finishing of the publishing
 * screen.
 */
package com.calnovan.xinleju.business.neighbor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.NumberPicker;

import com.calnovan.stubs.backend.RecordedRequest;
import com.calnovan.xinleju.GlobalConstants;
import com.calnovan.xinleju.R;
import com.calnovan.xinleju.business.account.Ui;
import com.calnovan.xinleju.business.index.ui.IndexActivity;
import com.calnovan.xinleju.business.neighbor.ui.O2oNeighborsCotereReleaseNotesTypeSelect;
import com.calnovan.xinleju.business.neighbor.ui.O2oNeighborsCoterieActiveReleaseRange;
import com.calnovan.xinleju.business.neighbor.ui.O2oNeighborsCoterieAddNewSite;
import com.calnovan.xinleju.business.neighbor.ui.O2oNeighborsCoterieAppointmentTypeSelect;
import com.calnovan.xinleju.business.neighbor.ui.O2oNeighborsCoterieReleaseActivity;
import com.calnovan.xinleju.business.neighbor.ui.O2oNeighborsCoterieSelectActivitySite;
import com.calnovan.xinleju.business.neighbor.ui.O2oNeighborsCoterieSharedActivity;
import com.calnovan.xinleju.testsupport.Host;
import com.calnovan.xinleju.testsupport.ServicesUi;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/** Publish an event, publish a share, pick, search or add an activity site, the publishing range. */
@RunWith(RobolectricTestRunner.class)
public class PublishTest {

	private Host host;

	@Before
	public void setUp() throws Exception {
		host = new Host("src/test/resources/neighbor/routes.json");
	}

	@After
	public void tearDown() {
		host.stop();
	}

	private O2oNeighborsCoterieReleaseActivity releaseScreen() throws Exception {
		// The event form is opened from the home screen's 约活动 entry, not launched directly.
		Ui.click(Ui.home(host), R.id.index_yue_activity);
		return host.runUntil(O2oNeighborsCoterieReleaseActivity.class);
	}

	private void pickType(O2oNeighborsCoterieReleaseActivity release) throws Exception {
		// The type picker lists 4 categories; the first is chosen and its result is handed back,
		// which sets the type to 运动.
		Ui.click(release, R.id.o2oNeighborsCoterie_ReleaseActivity_ActivityType_lt);
		O2oNeighborsCoterieAppointmentTypeSelect types = host.runUntil(O2oNeighborsCoterieAppointmentTypeSelect.class);
		ListView list = (ListView) types.findViewById(R.id.mylist);
		assertEquals("the event categories", 4, Ui.rows(list));
		Ui.row(list, 0).performClick();
		Ui.deliverResult(release, types);
	}

	/** Opens the time picker, turns the day wheel to {@code day} days ahead and confirms. */
	private void pickTime(O2oNeighborsCoterieReleaseActivity release, int day) {
		Ui.click(release, R.id.o2oNeighborsCoterie_ReleaseActivity_ActivityTime_lt);
		Dialog dialog = ShadowDialog.getLatestDialog();
		// NumberPicker.setValue does not call the value-change listener, so the listener is called
		// by hand with the old value 0 and the new day; with day 0 the wheel is left as it is.
		NumberPicker days = (NumberPicker) dialog.findViewById(R.id.date_time_picker_date);
		if (day > 0) {
			days.setValue(day);
			shadowOf(days).getOnValueChangeListener().onValueChange(days, 0, day);
		}
		dialog.findViewById(R.id.sure).performClick();
	}

	private O2oNeighborsCoterieSelectActivitySite siteScreen(O2oNeighborsCoterieReleaseActivity release) throws Exception {
		Ui.click(release, R.id.o2oNeighborsCoterie_ReleaseActivity_ActivitySite_lt);
		O2oNeighborsCoterieSelectActivitySite sites = host.runUntil(O2oNeighborsCoterieSelectActivitySite.class);
		// Runs 600 ms so the site list has loaded before rows are read or tapped.
		host.run(600);
		return sites;
	}

	private void pickSite(O2oNeighborsCoterieReleaseActivity release) throws Exception {
		O2oNeighborsCoterieSelectActivitySite sites = siteScreen(release);
		Ui.tapRow(sites.findViewById(R.id.common_ptrlistview), 0);
		Ui.deliverResult(release, sites);
	}

	private void addPicture(Activity screen, int gridId) {
		GridView grid = (GridView) screen.findViewById(gridId);
		// Clicking grid position 0 opens a popup whose 从相册选择 item asks for an image.
		grid.performItemClick(null, 0, 0);
		ServicesUi.find(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "从相册选择")
				.performClick();
		shadowOf(screen).receiveResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(new File("src/main/res/drawable/waimai.png"))));
	}

	@Test
	public void publishAnEventToChosenCommunities() throws Exception {
		O2oNeighborsCoterieReleaseActivity release = releaseScreen();
		pickType(release);
		assertEquals("运动", Ui.text(release, R.id.o2o_neighborsCoterieActiveCategory_tv));
		// Day 1 is tomorrow, which is checked later against the start of begin_time.
		pickTime(release, 1);
		assertFalse(Ui.text(release, R.id.o2oNeighborsCoterie_ReleaseActivity_ActivityTime_tv).isEmpty());
		pickSite(release);
		assertEquals("小区会所", Ui.text(release, R.id.o2oNeighborsCoterie_ReleaseActivity_ActivitySite_tv));

		Ui.click(release, R.id.o2oNeighborsCoterie_ReleaseActivity_ReleaseRange_lt);
		O2oNeighborsCoterieActiveReleaseRange range = host.runUntil(O2oNeighborsCoterieActiveReleaseRange.class);
		// Choosing single communities loads the community list for city_id 1; picking rows 0 and 1
		// shows 幸福小区,和平小区 and is sent as publish_scope 1|2.
		Ui.click(range, R.id.selectCommunity_rb);
		host.run(600);
		assertEquals("1", host.backend.lastRequest("/v1/community_list").query("city_id"));
		ListView communities = (ListView) range.findViewById(R.id.o2oNeighborsCoterie_ReleaseActiveRange_lv);
		Ui.row(communities, 0).performClick();
		Ui.row(communities, 1).performClick();
		Ui.click(range, R.id.rangeSelect_ok_tv);
		Ui.deliverResult(release, range);
		assertEquals("幸福小区,和平小区", Ui.text(release, R.id.o2oNeighborsCoterie_ReleaseActivityRange_tv));

		Ui.type(release, R.id.o2oNeighborsCoterie_ReleaseActivity_NameActivity_ed, "周末羽毛球");
		Ui.type(release, R.id.o2oNeighborsCoterie_ReleaseActivity_DescribeActivity_tv, "一起打球");
		addPicture(release, R.id.o2o_shop_product_release_img_gridview);
		// Gives the picture time to be handled before the event is sent.
		host.run(200);
		Ui.click(release, R.id.o2oNeighborsCoterie_ReleaseActivity_release_tv);
		host.run(1000);

		RecordedRequest sent = host.backend.lastRequest("/active/actives");
		assertEquals("POST", sent.method);
		assertEquals("11", sent.field("active_category.uuid"));
		assertEquals("周末羽毛球", sent.field("title"));
		assertEquals("小区会所", sent.field("location"));
		assertEquals("一起打球", sent.field("content"));
		assertEquals("1|2", sent.field("publish_scope"));
		// The content_images field names a file that the backend received.
		assertTrue("the uploaded picture", host.backend.file(sent.field("content_images")) != null);
		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DAY_OF_MONTH, 1);
		// begin_time must start with tomorrow's date in yyyy-MM-dd, matching day 1 on the wheel.
		assertTrue(sent.field("begin_time").startsWith(new SimpleDateFormat("yyyy-MM-dd").format(tomorrow.getTime())));
		assertEquals("创建活动成功！", Ui.toast());
		assertEquals(Activity.RESULT_OK, shadowOf(release).getResultCode());
		// The form finishes with RESULT_OK and selectedindex 1 in its result intent.
		assertEquals(1, shadowOf(release).getResultIntent().getIntExtra("selectedindex", 0));
		assertTrue(release.isFinishing());
	}

	@Test
	public void eventTypesNotYetLoadedShowOnceFetched() throws Exception {
		O2oNeighborsCoterieReleaseActivity release = releaseScreen();
		// The cached category list is cleared after the form opens, so the type picker has to
		// fetch the categories and then show all 4.
		GlobalConstants.active_category_list = null;
		Ui.click(release, R.id.o2oNeighborsCoterie_ReleaseActivity_ActivityType_lt);
		O2oNeighborsCoterieAppointmentTypeSelect types = host.runUntil(O2oNeighborsCoterieAppointmentTypeSelect.class);
		host.run(600);
		assertEquals("the event categories", 4, Ui.rows(types.findViewById(R.id.mylist)));
	}

	@Test
	public void publishingAnEventChecksEachChoice() throws Exception {
		O2oNeighborsCoterieReleaseActivity release = releaseScreen();
		int send = R.id.o2oNeighborsCoterie_ReleaseActivity_release_tv;
		Ui.click(release, send);
		host.run(100);
		// Each send reports the first missing choice in order: type, time, site, title, content.
		assertEquals("请选择活动类型", Ui.toast());
		pickType(release);
		Ui.click(release, send);
		host.run(100);
		assertEquals("请选择活动时间", Ui.toast());
		// Day 0 leaves a time that is already past, so it is refused and the time text stays
		// empty.
		pickTime(release, 0);
		assertEquals("活动时间早于当前时间，请重新设定！", Ui.toast());
		assertEquals("", Ui.text(release, R.id.o2oNeighborsCoterie_ReleaseActivity_ActivityTime_tv));
		pickTime(release, 2);
		Ui.click(release, send);
		host.run(100);
		assertEquals("请选择活动地点", Ui.toast());
		pickSite(release);
		Ui.click(release, send);
		host.run(100);
		assertEquals("请选择活动标题", Ui.toast());
		Ui.type(release, R.id.o2oNeighborsCoterie_ReleaseActivity_NameActivity_ed, "聚餐");
		Ui.click(release, send);
		host.run(100);
		assertEquals("请输入活动内容", Ui.toast());
		// Ten characters 26 times make 260, and the box keeps 250 with a toast about the limit.
		StringBuilder longText = new StringBuilder();
		for (int i = 0; i < 26; i++) {
			longText.append("一二三四五六七八九十");
		}
		Ui.type(release, R.id.o2oNeighborsCoterie_ReleaseActivity_DescribeActivity_tv, longText.toString());
		assertEquals("您输入的字数已经超过250字上限", Ui.toast());
		assertEquals(250, Ui.text(release, R.id.o2oNeighborsCoterie_ReleaseActivity_DescribeActivity_tv).length());
		// None of the refused sends reached the backend.
		assertEquals(0, host.backend.requests("/active/actives").size());

		// The POST now answers code -1; the server's message is toasted, the screen stays open,
		// and the scope sent is the default city_1.
		host.backend.route("POST", "/active/actives").reply(200, "{\"code\":-1,\"msg\":\"发布太频繁\"}");
		Ui.click(release, send);
		host.run(600);
		assertEquals("发布太频繁", Ui.toast());
		assertEquals("the default range is my city", "city_1",
				host.backend.lastRequest("/active/actives").field("publish_scope"));
		assertFalse(release.isFinishing());
	}

	@Test
	public void publishAShareInMyCommunity() throws Exception {
		Ui.click(Ui.home(host), R.id.index_yue_share);
		O2oNeighborsCoterieSharedActivity share = host.runUntil(O2oNeighborsCoterieSharedActivity.class);
		Ui.click(share, R.id.o2o_neighborsCoterie_sharedOk_tv);
		host.run(100);
		// The share form asks first for a type and then for content.
		assertEquals("请选择分享类型", Ui.toast());

		Ui.click(share, R.id.o2o_neighborsCoterie_sharedType_lrt);
		O2oNeighborsCotereReleaseNotesTypeSelect types = host.runUntil(O2oNeighborsCotereReleaseNotesTypeSelect.class);
		ListView list = (ListView) types.findViewById(R.id.mylist);
		// The share type picker lists 2 categories.
		assertEquals("share categories, without the property notices", 2, Ui.rows(list));
		Ui.row(list, 0).performClick();
		Ui.deliverResult(share, types);
		assertEquals("晒宝贝", Ui.text(share, R.id.o2o_neighborsCoterie_sharedType_tv));
		Ui.click(share, R.id.o2o_neighborsCoterie_sharedOk_tv);
		host.run(100);
		assertEquals("请输入分享内容", Ui.toast());

		Ui.click(share, R.id.o2oNeighborsCoterie_ReleaseRange_lt);
		O2oNeighborsCoterieActiveReleaseRange range = host.runUntil(O2oNeighborsCoterieActiveReleaseRange.class);
		Ui.click(range, R.id.ourCommunity_rb);
		Ui.click(range, R.id.rangeSelect_ok_tv);
		Ui.deliverResult(share, range);
		// Choosing 本小区 as range is sent as publish_scope 1, with category 21 and no title field.
		assertEquals("本小区", Ui.text(share, R.id.o2oNeighborsCoterie_SharedRange_tv));
		Ui.type(share, R.id.o2oNeighborsCoterie_SharedContent_tv, "我家的猫");
		Ui.click(share, R.id.o2o_neighborsCoterie_sharedOk_tv);
		host.run(600);
		RecordedRequest sent = host.backend.lastRequest("/active/actives");
		assertEquals("21", sent.field("active_category.uuid"));
		assertEquals("我家的猫", sent.field("content"));
		assertEquals("1", sent.field("publish_scope"));
		assertNull(sent.field("title"));
		assertEquals("分享成功！", Ui.toast());
		assertTrue(share.isFinishing());
	}

	@Test
	public void searchSitesAndAddANewOne() throws Exception {
		O2oNeighborsCoterieReleaseActivity release = releaseScreen();
		O2oNeighborsCoterieSelectActivitySite sites = siteScreen(release);
		// Site rows show a distance such as 100米; typing 羽毛 sends it as the keyword and lists
		// 羽毛球馆.
		assertTrue(Ui.texts(Ui.row(sites.findViewById(R.id.common_ptrlistview), 0)).contains("100米"));
		Ui.type(sites, R.id.o2o_neighborsCoterie_selectActivitySite_searching_ed, "羽毛");
		host.run(600);
		assertEquals("羽毛", host.backend.lastRequest("/merchant/merchants").field("keyword"));
		assertTrue(Ui.texts(Ui.row(sites.findViewById(R.id.common_ptrlistview), 0)).contains("羽毛球馆"));

		Ui.click(sites, R.id.o2o_neighborsCoterie_addActivitySite_iv);
		O2oNeighborsCoterieAddNewSite add = host.runUntil(O2oNeighborsCoterieAddNewSite.class);
		int ok = R.id.o2o_neighborsCoterie_addNewSite_ok_tv;
		Ui.click(add, ok);
		// The new-site form reports a missing name, then address, then distance, in that order.
		assertEquals("名称不能为空", Ui.toast());
		Ui.type(add, R.id.o2o_neighborsCoterie_selectNewSite_siteName_ed, "社区球场");
		Ui.click(add, ok);
		assertEquals("地址不能为空", Ui.toast());
		Ui.type(add, R.id.o2o_neighborsCoterie_selectNewSite_detailAddr_ed, "幸福小区北门");
		Ui.click(add, ok);
		assertEquals("距离不能为空", Ui.toast());
		Ui.click(add, R.id.o2o_neighborsCoterie_addNewSite_distance_lrt);
		ListView distances = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.distance_listView);
		// Row 3 of the distance dialog shows 1公里 and is sent as distance 1000.
		Ui.row(distances, 3).findViewById(R.id.item_tv).performClick();
		assertEquals("1公里", Ui.text(add, R.id.o2o_neighborsCoterie_selectNewSite_distance_tv));
		Ui.type(add, R.id.o2o_neighborsCoterie_selectNewSite_contactNumber_tv, "0755-5555");
		Ui.type(add, R.id.o2o_neighborsCoterie_selectNewSite_openTime_tv, "8:00-22:00");

		// The first add gets HTTP 500 and the 请检查网络！ toast; the route is then switched to code 1
		// for the second try.
		host.backend.route("POST", "/merchant/merchants").reply(500, "{}");
		Ui.click(add, ok);
		host.run(500);
		assertEquals("请检查网络！", Ui.toast());
		host.backend.route("POST", "/merchant/merchants").reply(200, "{\"code\":1}");
		Ui.click(add, ok);
		host.run(500);
		assertEquals("添加活动地点成功！", Ui.toast());
		RecordedRequest sent = host.backend.lastRequest("/merchant/merchants");
		assertEquals("社区球场", sent.field("merchant_name"));
		assertEquals("幸福小区北门", sent.field("address"));
		assertEquals("1000", sent.field("distance"));
		assertEquals("1", sent.field("community_id"));
		// The new site is posted with community_id 1 and merchant_category.uuid -1.
		assertEquals("-1", sent.field("merchant_category.uuid"));
		// The result goes back up two screens in turn, from the new-site form to the site list and
		// from there to the event form.
		Ui.deliverResult(sites, add);
		Ui.deliverResult(release, sites);
		assertEquals("社区球场", Ui.text(release, R.id.o2oNeighborsCoterie_ReleaseActivity_ActivitySite_tv));
	}

	@Test
	public void guestMustLogInToPublish() throws Exception {
		IndexActivity index = host.launch(IndexActivity.class);
		Ui.click(index, R.id.index_yue_share);
		assertTrue(Ui.dialogShows("此功能只对登录用户开放，快去登录吧"));
		// A guest tapping share gets the log-in dialog and no screen is started.
		assertNull(shadowOf(index).peekNextStartedActivity());
	}
}
