/*
 * Robolectric tests drive the repair and complaint screens through the shared UI helpers, then
 * check what the recorded backend received. Each test gets a new Host loaded with the report
 * routes and stops it afterwards, so a route one test overrides does not reach the next. A test
 * logs in with an auth level and a second number, 0 or 1, that decides whether incidents may be
 * sent. It then opens MaintenanceActivity, either from the home grid or directly with a type extra
 * for complaint mode. Assertions cover toasts, visible texts and the fields or query parameters of
 * the last matching request.
 */
package com.calnovan.xinleju.business.report;

import static com.calnovan.xinleju.testsupport.ServicesUi.byId;
import static com.calnovan.xinleju.testsupport.ServicesUi.click;
import static com.calnovan.xinleju.testsupport.ServicesUi.find;
import static com.calnovan.xinleju.testsupport.ServicesUi.login;
import static com.calnovan.xinleju.testsupport.ServicesUi.pickPhoto;
import static com.calnovan.xinleju.testsupport.ServicesUi.texts;
import static com.calnovan.xinleju.testsupport.ServicesUi.top;
import static com.calnovan.xinleju.testsupport.ServicesUi.userInfo;
import static com.calnovan.xinleju.testsupport.ServicesUi.waitFor;
import static com.calnovan.xinleju.testsupport.ServicesUi.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.RatingBar;

import com.calnovan.stubs.backend.RecordedRequest;
import com.calnovan.xinleju.GlobalConstants;
import com.calnovan.xinleju.R;
import com.calnovan.xinleju.business.index.ui.IndexActivity;
import com.calnovan.xinleju.business.index.ui.InitActivity;
import com.calnovan.xinleju.business.report.ui.CommentActivity;
import com.calnovan.xinleju.business.report.ui.MaintenanceActivity;
import com.calnovan.xinleju.testsupport.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/** Repairs and complaints, against the backend stand-in's O2O incident routes and its image server. */
@RunWith(RobolectricTestRunner.class)
public class ReportTest {

	/**
	 * Compared verbatim with the latest toast, so it must match the app's text character for
	 * character.
	 */
	private static final String NOT_OWNER = "您不是业主，不能执行此操作，请进行认证后再操作，谢谢！";

	private Host host;

	@Before
	public void setUp() throws Exception {
		host = new Host("src/test/resources/services/report.json");
	}

	@After
	public void tearDown() {
		host.stop();
	}

	@Test
	public void reportAHomeRepairWithAPhotoFromTheHomeGrid() throws Exception {
		// Adds the home-screen routes on top of the report routes, so IndexActivity can render the
		// grid that holds the repair entry.
		host.backend.loadRoutes(new File("src/test/resources/services/home.json"));
		// Stores the login directly rather than going through login(), so that InitActivity starts
		// already signed in and forwards to IndexActivity.
		host.storeLogin("t1", userInfo(GlobalConstants.ID_AUTH_FAMILY, 1), "1", "幸福小区");
		host.launch(InitActivity.class);
		host.runUntil(IndexActivity.class);
		waitFor(host, "报修投诉");
		click("报修投诉");
		waitFor(host, "居家维修");
		click("居家维修");
		Activity repair = waitFor(host, "提交报修");
		assertTrue(repair instanceof MaintenanceActivity);

		((EditText) byId(R.id.maintenance_complaint_to_do_content_et)).setText("水龙头漏水");
		// Selecting a category appends its label to the typed content after a comma, which is why
		// the incident content below is the text, a comma, then the label.
		click("灯");
		AdapterView<?> photos = (AdapterView<?>) byId(R.id.maintenance_complaint_to_do_grid_view);
		// Tapping the first grid cell opens the photo source chooser; pickPhoto then hands a
		// picture back to the repair activity.
		photos.performItemClick(photos.getChildAt(0), 0, 0);
		click("从相册选择");
		pickPhoto(repair);
		click("预约上门时间");
		// Picker value 1 is read as one day after today: the reserve_date check below rebuilds
		// tomorrow's date in yyyy-MM-dd and expects exactly that.
		top(NumberPicker.class).get(0).setValue(1);
		click("确定");
		click("提交报修");
		waitFor(host, "提交成功，\n我们会尽快为您处理！");
		// Lets the post-submit work finish; the in-progress text must be gone, and the assertion
		// message carries every visible text for diagnosis.
		host.run(1000);
		assertTrue(texts().toString(), !texts().contains("提交中"));

		// The photo is uploaded on its own before the incident is posted, and exactly one file
		// must reach the upload route.
		RecordedRequest upload = host.backend.lastRequest("/submit");
		assertEquals(1, upload.files.size());
		RecordedRequest incident = host.backend.lastRequest("/property/incidents");
		assertEquals("POST", incident.method);
		assertEquals("1", incident.field("incident_type"));
		assertEquals("1", incident.field("room_id"));
		assertEquals("水龙头漏水,灯", incident.field("incident_content"));
		Calendar tomorrow = Calendar.getInstance(Locale.CHINESE);
		tomorrow.add(Calendar.DAY_OF_YEAR, 1);
		assertEquals(new SimpleDateFormat("yyyy-MM-dd", Locale.CHINESE).format(tomorrow.getTime()),
				incident.field("reserve_date"));
		String pic = incident.field("pic");
		// The pic field holds a path whose last segment is the stored file name; for "a/b/x.jpg"
		// the substring after the final '/' is "x.jpg", which the backend must have kept.
		assertTrue(pic, host.backend.file(pic.substring(pic.lastIndexOf('/') + 1)) != null);

		// Confirming the success dialog reopens MaintenanceActivity with type 1, the same value
		// sent as incident_type for a repair.
		click("确定");
		Activity history = host.runUntil(MaintenanceActivity.class);
		assertEquals(1, history.getIntent().getIntExtra("type", 0));
	}

	@Test
	public void fileAComplaint() throws Exception {
		login(GlobalConstants.ID_AUTH_OWNER, 1);
		// The type extra switches the screen into complaint mode, which changes its heading and
		// submit button text.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MaintenanceActivity.class).putExtra("type", ReportManager.TYPE_COMPLAINT);
		host.launch(MaintenanceActivity.class, intent);
		assertTrue(texts().contains("我要投诉"));
		((EditText) byId(R.id.maintenance_complaint_to_do_content_et)).setText("楼道太吵");
		click("提交投诉");
		waitFor(host, "提交成功，\n我们会尽快为您处理！");
		RecordedRequest incident = host.backend.lastRequest("/property/incidents");
		assertEquals("3", incident.field("incident_type"));
		// No category was picked, so the category part after the comma is empty but the comma is
		// still sent.
		assertEquals("楼道太吵,", incident.field("incident_content"));
		// The complaint flow picks no appointment, so reserve_date falls back to today's date in
		// the same format.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd", Locale.CHINESE).format(new Date()),
				incident.field("reserve_date"));
		assertNull(incident.field("pic"));
	}

	@Test
	public void myRepairHistory() throws Exception {
		login(GlobalConstants.ID_AUTH_OWNER, 1);
		host.launch(MaintenanceActivity.class);
		click("报修记录");
		waitFor(host, "维修单号：I1");
		RecordedRequest list = host.backend.lastRequest("/property/incidents");
		// The history list is a GET whose filter travels as query parameters rather than form
		// fields.
		assertEquals("1", list.query("incident_type"));
		assertEquals("1", list.query("room_id"));
		assertTrue(texts().contains("03-01 10:00"));
		// Each record's content stays hidden (find returns null) until its dropdown indicator is
		// clicked.
		assertTrue(find("水管漏水,水管") == null);
		click(byId(R.id.maintain_complaint_history_list_ltem_dropdown_indicator));
		assertTrue(texts().toString(), find("水管漏水,水管") != null);
	}

	@Test
	public void rateAFinishedRepair() throws Exception {
		login(GlobalConstants.ID_AUTH_OWNER, 1);
		host.launch(MaintenanceActivity.class);
		click("报修记录");
		waitFor(host, "维修单号：I2");
		click("评价");
		Activity comment = host.runUntil(CommentActivity.class);
		((RatingBar) comment.findViewById(R.id.base_comment_rating)).setRating(5);
		((EditText) comment.findViewById(R.id.base_comment_content)).setText("修得快");
		click("提交");
		waitForToast(host, "评论成功");
		// The rating is sent as a query parameter, so setRating(5) arrives as the string "5"
		// beside the comment text.
		RecordedRequest rate = host.backend.lastRequest("/property/incidents/I2");
		assertEquals("5", rate.query("appraise_content"));
		assertEquals("修得快", rate.query("cust_comments"));
	}

	@Test
	public void repairFormChecksItsInputs() throws Exception {
		login(GlobalConstants.ID_AUTH_OWNER, 1);
		host.launch(MaintenanceActivity.class);
		EditText content = (EditText) byId(R.id.maintenance_complaint_to_do_content_et);
		// Five runs of ten characters plus one more make 51; the field keeps the first 50 and
		// raises the limit toast.
		content.setText("一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十多");
		assertEquals("输入字数不能超过50个", ShadowToast.getTextOfLatestToast());
		assertEquals(50, content.getText().length());

		// Checks run in order: category first, then appointment time, and while either fails no
		// incident request is recorded.
		click("提交报修");
		assertEquals("请选择维修种类", ShadowToast.getTextOfLatestToast());
		click("水管");
		click("提交报修");
		assertEquals("请选择预约上门时间", ShadowToast.getTextOfLatestToast());
		assertNull(host.backend.lastRequest("/property/incidents"));
	}

	@Test
	public void incidentsNeedAnOwnersRoomAndTheServersYes() throws Exception {
		// A second argument of 0 makes the submit fail locally with NOT_OWNER; after logging in
		// with 1 below, the request reaches the server.
		login(GlobalConstants.ID_AUTH_OWNER, 0);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MaintenanceActivity.class).putExtra("type", ReportManager.TYPE_COMPLAINT);
		host.launch(MaintenanceActivity.class, intent);
		click("提交投诉");
		assertEquals(NOT_OWNER, ShadowToast.getTextOfLatestToast());

		login(GlobalConstants.ID_AUTH_OWNER, 1);
		// The reply is HTTP 200 but IsSucc 0, so the app must show ErrMsg as a toast and must not
		// show the success dialog.
		host.backend.route("POST", "/property/incidents").reply(200,
				"{\"Message\":{\"Head\":{\"IsSucc\":0,\"ErrMsg\":\"房屋信息有误\"}}}");
		click("提交投诉");
		waitForToast(host, "房屋信息有误");
		assertNull(find("提交成功，\n我们会尽快为您处理！"));

		// A plain activity is built only to give the static launcher a context; for ID_ADMIN it
		// refuses, returns false and toasts insufficient permission.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		login(GlobalConstants.ID_ADMIN, 1);
		assertTrue(!ReportManager.launchMaintenanceComplaintMainActivity(activity));
		assertEquals("权限不足，无法操作", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void historyAcceptsASingleRecordAndShowsServerErrors() throws Exception {
		login(GlobalConstants.ID_AUTH_OWNER, 1);
		// List is a single object instead of an array, and the history must still render that one
		// record.
		host.backend.route("GET", "/property/incidents").reply(200, "{\"Message\":{\"Head\":{\"IsSucc\":1},\"Lists\":{\"List\":"
				+ "{\"IncidentID\":\"I5\",\"SignDate\":\"2016-03-01 10:00:00\",\"DealState\":\"协调中\",\"IncidentContent\":\"噪音\"}}}}");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MaintenanceActivity.class).putExtra("type", ReportManager.TYPE_COMPLAINT);
		host.launch(MaintenanceActivity.class, intent);
		click("投诉记录");
		waitFor(host, "投诉单号：I5");

		// After the route is swapped for a failing reply, leaving the history tab and reopening it
		// makes the list be requested again, and ErrMsg becomes the toast.
		host.backend.route("GET", "/property/incidents").reply(200, "{\"Message\":{\"Head\":{\"IsSucc\":0,\"ErrMsg\":\"系统维护中\"}}}");
		click("我要投诉");
		host.run(100);
		click("投诉记录");
		waitForToast(host, "系统维护中");
	}
}
