/*
 * Tests the "My" page, the profile editor and the welcome replay for a stored login made by
 * Ui.home (token tok100, user u100 from Ui.USER). myPage goes from the home tab to MyMoreActivity
 * and profile goes on to MyInfoActivity, so every test starts by walking through the app. Profile
 * edits are checked by reading the latest recorded /v1/user_update request, its fields and
 * headers, along with the toast that follows. Popups are reached as the application's latest popup
 * window and dialogs through ShadowDialog, so each lookup must come right after the click that
 * opened it. Failure cases reroute backend paths in the middle of a test to change their replies.
 */
package com.calnovan.xinleju.business.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.calnovan.framework.util.SharedPreferencesUtil;
import com.calnovan.framework.widget.HorizonListView;
import com.calnovan.stubs.backend.RecordedRequest;
import com.calnovan.xinleju.GlobalConstants;
import com.calnovan.xinleju.R;
import com.calnovan.xinleju.business.account.login.LoginActivity;
import com.calnovan.xinleju.business.account.mine.ui.MyInfoActivity;
import com.calnovan.xinleju.business.account.mine.ui.MyMoreActivity;
import com.calnovan.xinleju.business.account.mine.ui.WelcomeActivity;
import com.calnovan.xinleju.common.view.im.chat.ChatActivity;
import com.calnovan.xinleju.framework.browser.BrowserActivity;
import com.calnovan.xinleju.testsupport.Host;
import com.calnovan.xinleju.testsupport.ServicesUi;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.List;

/** View and edit my profile, log out; the "My" page; replay the welcome pages. */
@RunWith(RobolectricTestRunner.class)
public class MineTest extends Ui.Stage {

	@Before
	public void addImUser() {
		// Runs before each test; the token matches the one Ui.home stores, so any IM login the app
		// starts can succeed.
		host.xmpp.addUser("u100", "tok100");
	}

	private MyMoreActivity myPage() throws Exception {
		Ui.click(Ui.home(host), R.id.index_menu_mine);
		MyMoreActivity more = host.runUntil(MyMoreActivity.class);
		// The extra 600 ms after the page starts lets its data requests, such as the wallet call,
		// be answered before tests read the page.
		host.run(600);
		return more;
	}

	private MyInfoActivity profile() throws Exception {
		Ui.click(myPage(), R.id.my_more_myinfo_layout);
		return host.runUntil(MyInfoActivity.class);
	}

	/**
	 * Returns whichever popup was shown last, so each call must follow the click that opened the
	 * wanted popup; a later click replaces what this returns.
	 */
	private static PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	@Test
	public void myPageShowsMeAndMyIncome() throws Exception {
		MyMoreActivity more = myPage();
		List<String> texts = Host.texts(more);
		assertTrue(texts.toString(), texts.contains("小王") && texts.contains("13800000001"));
		// Amounts are shown with two decimals and 元; the total 132.50 equals 12.50 plus 120.00.
		assertEquals("132.50元", Ui.text(more, R.id.home_user_total_income_text));
		assertEquals("12.50元", Ui.text(more, R.id.home_user_licai_income_text));
		assertEquals("120.00元", Ui.text(more, R.id.home_user_yunjin_income_text));
		// The wallet call sends the token in an sso-token header, while the /v1 calls in these
		// tests send it as Authorization.
		assertEquals("tok100", host.backend.lastRequest("/xinleju-web/api/wallet/iWalletInfo.tjson").header("sso-token"));
	}

	@Test
	public void myPageRowsOpenHelpAboutAndTheServiceChat() throws Exception {
		MyMoreActivity more = myPage();
		Ui.click(more, R.id.my_more_help_layout);
		Activity help = host.runUntil(BrowserActivity.class);
		// The URL is read from the Bundle extra "args" under "url"; only its ending is checked, so
		// the base address may differ.
		assertTrue(help.getIntent().getBundleExtra("args").getString("url").endsWith("/help.html"));
		Ui.click(more, R.id.my_more_about_layout);
		Activity about = host.runUntil(BrowserActivity.class);
		assertTrue(about.getIntent().getBundleExtra("args").getString("url").endsWith("/about.html"));

		Ui.click(more, R.id.my_more_feedback_layout);
		host.runUntil(ChatActivity.class);
		// Feedback first looks up the service account by phone 14100000000 and only then opens the
		// chat.
		assertEquals("14100000000", host.backend.lastRequest("/v1/user_info").query("phone_number"));

		// A later route for the same path and query changes its reply: an empty uuid gives 客服忙！,
		// and a 404 gives 未找到客服！, and in both cases no chat is expected.
		host.backend.route("GET", "/v1/user_info").query("phone_number", "14100000000")
				.reply(200, "{\"code\":\"success\",\"user_info\":{\"uuid\":\"\",\"nickname\":\"客服\"}}");
		Ui.click(more, R.id.my_more_feedback_layout);
		host.run(500);
		assertEquals("客服忙！", Ui.toast());
		host.backend.route("GET", "/v1/user_info").query("phone_number", "14100000000").reply(404, "{\"code\":\"not_found\"}");
		Ui.click(more, R.id.my_more_feedback_layout);
		host.run(500);
		assertEquals("未找到客服！", Ui.toast());
	}

	@Test
	public void editMyProfileThenLogOut() throws Exception {
		MyInfoActivity info = profile();
		List<String> texts = Host.texts(info);
		// These are the nickname, id_name, family label for family_structure_id 2, birthday and
		// phone from Ui.USER.
		assertTrue(texts.toString(), texts.contains("小王") && texts.contains("王五") && texts.contains("两人世界")
				&& texts.contains("1990-1-5") && texts.contains("13800000001"));

		Ui.click(info, R.id.home_user_name_text_lay);
		((EditText) popup().getContentView().findViewById(R.id.my_info_change_name_et)).setText("小张");
		// Dismissing the popup is what submits the new nickname, since no save button is pressed;
		// the request is then read after 500 ms.
		popup().dismiss();
		host.run(500);
		assertEquals("小张", host.backend.lastRequest("/v1/user_update").field("nickname"));
		assertEquals("tok100", host.backend.lastRequest("/v1/user_update").header("Authorization"));
		assertEquals("更新用户信息成功！", Ui.toast());

		Ui.click(info, R.id.home_user_authtype_text_lay);
		ListView families = (ListView) popup().getContentView().findViewById(R.id.mylist);
		// Position 2 is sent as family_structure_id "3" and shown as 三口之家, so the id is the
		// position plus one; likewise Ui.USER's id 2 shows as 两人世界.
		families.performItemClick(null, 2, 2);
		host.run(500);
		assertEquals("3", host.backend.lastRequest("/v1/user_update").field("family_structure_id"));
		assertEquals("三口之家", Ui.text(info, R.id.home_user_authtype_text));

		Ui.click(info, R.id.home_user_birthday_text_lay);
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months count from zero, so onDateSet(1991, 1, 3) must be sent as "1991-2-3",
		// month plus one with no zero padding, like Ui.USER's "1990-1-5".
		shadowOf(picker).getOnDateSetListenerCallback().onDateSet(picker.getDatePicker(), 1991, 1, 3);
		host.run(500);
		assertEquals("1991-2-3", host.backend.lastRequest("/v1/user_update").field("birthday"));

		Ui.click(info, R.id.home_user_image_lay);
		ServicesUi.find(popup().getContentView(), "从相册选择").performClick();
		shadowOf(info).receiveResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(new File("src/main/res/drawable/waimai.png"))));
		host.run(1000);
		// The picked image goes to /submit as exactly one file; user_update's image field names a
		// file the backend holds, and its length must equal the uploaded bytes.
		RecordedRequest upload = host.backend.lastRequest("/submit");
		assertNotNull(upload);
		assertEquals(1, upload.files.size());
		assertEquals(host.backend.file(host.backend.lastRequest("/v1/user_update").field("image")).length,
				upload.files.get(0).data.length);

		// Logging out must finish the profile, open login and clear the token both in memory and
		// in preferences.
		Ui.click(info, R.id.myinfo_exit_btn);
		host.runUntil(LoginActivity.class);
		assertTrue(info.isFinishing());
		assertEquals("", GlobalConstants.token);
		assertEquals("", SharedPreferencesUtil.getString("common", "token", ""));
	}

	@Test
	public void profileEditsThatFail() throws Exception {
		MyInfoActivity info = profile();
		Ui.click(info, R.id.home_user_phone_text_lay);
		// The phone row only shows a toast and makes no request.
		assertEquals("暂不支持更换手机号！", Ui.toast());

		Ui.click(info, R.id.home_user_name_text_lay);
		((EditText) popup().getContentView().findViewById(R.id.my_info_change_name_et)).setText("");
		popup().dismiss();
		assertEquals("昵称不能为空", Ui.toast());
		Ui.click(info, R.id.home_user_name_text_lay);
		((EditText) popup().getContentView().findViewById(R.id.my_info_change_name_et)).setText("坏名字");
		popup().dismiss();
		host.run(500);
		assertEquals("更新用户信息失败！", Ui.toast());

		// With /submit failing, the upload toast appears and the user_update count stays at the
		// single refused nickname request, so a failed upload is followed by no profile update.
		host.backend.route("POST", "/submit").reply(500, "{}");
		Ui.click(info, R.id.home_user_image_lay);
		ServicesUi.find(popup().getContentView(), "从相册选择").performClick();
		shadowOf(info).receiveResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(new File("src/main/res/drawable/waimai.png"))));
		host.run(800);
		assertEquals("上传头像失败！", Ui.toast());
		assertEquals(1, host.backend.requests("/v1/user_update").size());
	}

	@Test
	public void replayTheWelcomePages() throws Exception {
		Ui.click(myPage(), R.id.my_more_welcome_layout);
		WelcomeActivity welcome = host.runUntil(WelcomeActivity.class);
		// The flag is set true after opening the pages; swiping past the last page must write it
		// back to false, as asserted after the drag.
		SharedPreferencesUtil.setBoolean("isFristEnter", "isFristEnter", true);
		HorizonListView pages = (HorizonListView) welcome.findViewById(R.id.image_gallery);
		assertTrue(pages.getCount() > 1);
		// After selecting the last page, a leftward drag at mid height goes from x 200 to 100 in
		// three steps over 60 ms.
		pages.setSelection(pages.getCount() - 1);
		host.run(100);
		int y = pages.getHeight() / 2;
		long t = SystemClock.uptimeMillis();
		pages.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, y, 0));
		pages.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 150, y, 0));
		pages.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, 100, y, 0));
		pages.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 100, y, 0));
		assertFalse(SharedPreferencesUtil.getBoolean("isFristEnter", "isFristEnter", true));
		// The header's left button must finish the welcome screen.
		Ui.click(welcome, R.id.header_left_button);
		assertTrue(welcome.isFinishing());
	}
}
