/*
 * Drives the community library screens under Robolectric against a Host whose backend serves the
 * library routes, records every request, and can have single routes replaced with scripted
 * replies. Each test builds a fresh Host in setUp and stops it in tearDown. A test signs in with a
 * role constant, opens a screen, waits for text, taps by text, and then checks what is shown and
 * the method, fields or headers of the last recorded request. The role decides the actions on
 * offer: the staff role gets 编辑 and 添加新书 and no 借阅, while the lessee gets neither staff action.
 */
package com.calnovan.xinleju.business.library;

import static com.calnovan.xinleju.testsupport.ServicesUi.PHONE;
import static com.calnovan.xinleju.testsupport.ServicesUi.click;
import static com.calnovan.xinleju.testsupport.ServicesUi.find;
import static com.calnovan.xinleju.testsupport.ServicesUi.login;
import static com.calnovan.xinleju.testsupport.ServicesUi.texts;
import static com.calnovan.xinleju.testsupport.ServicesUi.userInfo;
import static com.calnovan.xinleju.testsupport.ServicesUi.waitFor;
import static com.calnovan.xinleju.testsupport.ServicesUi.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import com.calnovan.stubs.backend.RecordedRequest;
import com.calnovan.xinleju.GlobalConstants;
import com.calnovan.xinleju.R;
import com.calnovan.xinleju.business.index.ui.IndexActivity;
import com.calnovan.xinleju.business.index.ui.InitActivity;
import com.calnovan.xinleju.business.library.ui.O2oLibraryActivity;
import com.calnovan.xinleju.business.library.ui.O2oLibraryAddBookActivity;
import com.calnovan.xinleju.business.library.ui.O2oLibraryBookBorrowActivity;
import com.calnovan.xinleju.business.library.ui.O2oLibraryEditBookActivity;
import com.calnovan.xinleju.testsupport.Host;
import com.calnovan.xinleju.testsupport.Provider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** The community library, against the backend stand-in's O2O library routes and its image server. */
@RunWith(RobolectricTestRunner.class)
public class LibraryTest {

	private Host host;

	@Before
	public void setUp() throws Exception {
		// Every test starts from the library routes file; tests that need more load extra routes
		// on top, or replace one route before acting.
		host = new Host("src/test/resources/services/library.json");
		// bImClick is static, so launching a new activity does not clear it; it is set back to
		// false here so each test starts from the same value.
		O2oLibraryActivity.bImClick = false;
	}

	@After
	public void tearDown() {
		// Pairs with the new Host built in setUp, so no test shares a host with another.
		host.stop();
	}

	@Test
	public void browseTheBookshelfFromTheHomeGrid() throws Exception {
		// The home grid needs its own routes before IndexActivity can show the 图书馆 entry.
		host.backend.loadRoutes(new File("src/test/resources/services/home.json"));
		// The login is stored before InitActivity is launched, so the start-up path already runs
		// as a lessee of community 1.
		host.storeLogin("t1", userInfo(GlobalConstants.ID_AUTH_LESSEE, 1), "1", "幸福小区");
		host.launch(InitActivity.class);
		host.runUntil(IndexActivity.class);
		waitFor(host, "图书馆");
		click("图书馆");
		Activity library = waitFor(host, "百年孤独");
		assertTrue(library instanceof O2oLibraryActivity);
		// The shelf shows a score, an author and stock, shelf and borrowed counts; both 借阅 and 已借完
		// appear, so at least one listed book can be borrowed and at least one cannot.
		assertTrue(texts().contains("豆瓣评分9.2"));
		assertTrue(texts().contains("作者：马尔克斯"));
		assertTrue(texts().contains("库存(2)"));
		assertTrue(texts().contains("书架(2)"));
		assertTrue(texts().contains("已借(1)"));
		assertTrue(texts().contains("借阅"));
		assertTrue(texts().contains("已借完"));
		// A lessee sees neither staff action: no 编辑 and no 添加新书.
		assertTrue(find("编辑") == null && find("添加新书") == null);
		// The community picked at login is sent as the target_community_id header on the book list
		// request.
		assertEquals("1", host.backend.lastRequest("/library/books").header("target_community_id"));
	}

	@Test
	public void borrowABook() throws Exception {
		login(GlobalConstants.ID_AUTH_OWNER, 1);
		host.launch(O2oLibraryActivity.class);
		waitFor(host, "借阅");
		click("借阅");
		// runUntil hands back the borrow screen, which is kept so the test can check at the end
		// that it finishes.
		Activity borrow = host.runUntil(O2oLibraryBookBorrowActivity.class);
		// The screen shows short dates such as 3-08 and 3-22, while the request carries them in
		// full as 2016-03-08 00:00 and 2016-03-22 00:00.
		waitFor(host, "3-08");
		assertTrue(texts().contains("3-22"));
		assertTrue(texts().contains("借阅人：李明"));
		assertTrue(texts().contains("百年孤独"));
		click("确认借阅");
		// The success text is given with its line break, as it is shown on screen.
		waitFor(host, "借阅申请已提交，\n请按时到物业领取图书。");
		RecordedRequest post = host.backend.lastRequest("/library/borrowRequests");
		assertEquals("POST", post.method);
		// Fields are read by the keys the form posts, with dotted keys such as book.uuid kept as
		// they are.
		assertEquals("b1", post.field("book.uuid"));
		assertEquals("2016-03-08 00:00", post.field("reservation_time"));
		assertEquals("2016-03-22 00:00", post.field("return_time"));
		// The borrow screen finishes only after the success dialog is dismissed with 确定.
		click("确定");
		assertTrue(borrow.isFinishing());
	}

	@Test
	public void aDoubleTapOnConfirmSendsOneBorrowRequest() throws Exception {
		login(GlobalConstants.ID_AUTH_OWNER, 1);
		host.launch(O2oLibraryActivity.class);
		waitFor(host, "借阅");
		click("借阅");
		host.runUntil(O2oLibraryBookBorrowActivity.class);
		waitFor(host, "3-08");
		click("确认借阅");
		click("确认借阅");
		waitFor(host, "借阅申请已提交，\n请按时到物业领取图书。");
		// Runs 500 ms more after the success message, so any later second POST would be recorded
		// before the count is taken.
		host.run(500);
		int posts = 0;
		// Only POSTs are counted, so other requests on this path do not affect the result of 1.
		for (RecordedRequest request : host.backend.requests("/library/borrowRequests")) {
			posts += "POST".equals(request.method) ? 1 : 0;
		}
		assertEquals(1, posts);
	}

	@Test
	public void aRefusedBorrowShowsTheServersMessage() throws Exception {
		// The reply keeps HTTP 200 but carries code -1 and a message in its body; the route is
		// replaced before login and launch, so the first borrow attempt already gets it.
		host.backend.route("POST", "/library/borrowRequests").reply(200, "{\"code\":-1,\"msg\":\"您已借满5本\"}");
		login(GlobalConstants.ID_AUTH_FAMILY, 1);
		host.launch(O2oLibraryActivity.class);
		waitFor(host, "借阅");
		click("借阅");
		Activity borrow = host.runUntil(O2oLibraryBookBorrowActivity.class);
		waitFor(host, "3-08");
		click("确认借阅");
		// The refusal arrives as a toast with the server's own text; no success dialog appears and
		// the borrow screen stays open.
		waitForToast(host, "您已借满5本");
		assertNull(find("借阅申请已提交，\n请按时到物业领取图书。"));
		assertTrue(!borrow.isFinishing());
	}

	@Test
	public void librarianAddsABook() throws Exception {
		login(GlobalConstants.ID_WUYE, 1);
		File photo = new File("src/test/resources/services/photo.png").getAbsoluteFile();
		// The photo file is handed to Provider.Gallery before the add screen starts, so it is in
		// place when the test answers the image pick.
		Provider.Gallery.serve(photo.getPath());
		host.launch(O2oLibraryActivity.class);
		waitFor(host, "编辑");
		// The staff role gets 编辑 and does not get 借阅.
		assertTrue(find("借阅") == null);
		click("添加新书");
		Activity add = host.runUntil(O2oLibraryAddBookActivity.class);
		click("点击上传书籍封面");
		// Tapping the cover area starts an ACTION_PICK intent; the test takes it from the shadow
		// application and answers it itself.
		Intent pick = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// Delivers RESULT_OK with a content URI to the add screen, in the way a picked gallery
		// image would come back.
		shadowOf(add).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/1")));
		// The cover upload has finished, shown by its toast, before the form is filled and sent.
		waitForToast(host, "书籍封面上传成功！");
		fill(add, "活着", "9.1", "余华", "小说", "一个人的一生", "25.5", "3");
		click("确定");
		waitForToast(host, "添加图书成功！");
		RecordedRequest post = host.backend.lastRequest("/library/books");
		assertEquals("POST", post.method);
		assertEquals("活着", post.field("name"));
		assertEquals("9.1", post.field("douban_score"));
		assertEquals("25.5", post.field("price"));
		assertEquals("3", post.field("stock"));
		// The cover field names a file that the backend holds; the field's value is used as the
		// failure message.
		assertTrue(post.field("cover"), host.backend.file(post.field("cover")) != null);
		assertTrue(add.isFinishing());
	}

	@Test
	public void bookFormChecksItsInputs() throws Exception {
		login(GlobalConstants.ID_WUYE, 1);
		Activity add = host.launch(O2oLibraryAddBookActivity.class);
		// The contact phone field starts filled with the signed-in user's PHONE.
		assertEquals(PHONE,
				((EditText) add.findViewById(R.id.et_set_phonenum)).getText().toString());
		// Each step changes one value and expects its toast: score 10 and 9.155 are both refused,
		// price 10000 is refused against 25, and count 0 is refused against 3 and 1.
		fill(add, "活着", "10", "余华", "小说", "简介", "25", "3");
		click("确定");
		assertEquals("评分输入有误！", ShadowToast.getTextOfLatestToast());
		fill(add, "活着", "9.155", "余华", "小说", "简介", "25", "3");
		click("确定");
		assertEquals("评分输入有误！", ShadowToast.getTextOfLatestToast());
		fill(add, "活着", "9.1", "余华", "小说", "简介", "10000", "3");
		click("确定");
		assertEquals("价格输入有误！", ShadowToast.getTextOfLatestToast());
		fill(add, "活着", "9.1", "余华", "小说", "简介", "25", "0");
		click("确定");
		assertEquals("图书至少一本！", ShadowToast.getTextOfLatestToast());
		// An empty author gives the missing-data toast rather than any range message.
		fill(add, "活着", "9.1", "", "小说", "简介", "25", "1");
		click("确定");
		assertEquals("有资料未填写！", ShadowToast.getTextOfLatestToast());
		// With every text field filled, the form still reports missing data; in this test no cover
		// has been picked.
		fill(add, "活着", "9.1", "余华", "小说", "简介", "25", "1");
		click("确定");
		assertEquals("有资料未填写！", ShadowToast.getTextOfLatestToast());
		// Gives any stray send time to reach the backend before the test checks that no book
		// request was recorded.
		host.run(100);
		assertNull(host.backend.lastRequest("/library/books"));
	}

	@Test
	public void librarianEditsABook() throws Exception {
		login(GlobalConstants.ID_WUYE, 1);
		host.launch(O2oLibraryActivity.class);
		waitFor(host, "编辑");
		click("编辑");
		Activity edit = host.runUntil(O2oLibraryEditBookActivity.class);
		// The edit form opens filled with the listed book's data.
		assertEquals("百年孤独", ((EditText) edit.findViewById(R.id.et_set_bookname)).getText().toString());
		((EditText) edit.findViewById(R.id.et_set_price)).setText("42");
		click("确定");
		waitForToast(host, "编辑成功！");
		// The edit is a PUT to the book's own path, carrying the new price 42 along with the
		// unchanged cover c1 and stock 2.
		RecordedRequest put = host.backend.lastRequest("/library/books/b1");
		assertEquals("PUT", put.method);
		assertEquals("42", put.field("price"));
		assertEquals("c1", put.field("cover"));
		assertEquals("2", put.field("stock"));
		assertTrue(edit.isFinishing());
	}

	@Test
	public void myBorrowRequests() throws Exception {
		login(GlobalConstants.ID_AUTH_OWNER, 1);
		host.launch(O2oLibraryActivity.class);
		waitFor(host, "百年孤独");
		// The 已借(1) tab lists the signed-in owner's own borrow requests.
		click("已借(1)");
		waitFor(host, "03-05 10:00");
		// One request shows 未知 and another shows 02-02 09:00; for an owner there is no 借出 action.
		assertTrue(texts().contains("未知"));
		assertTrue(texts().contains("02-02 09:00"));
		assertTrue(find("借出") == null);
	}

	@Test
	public void staffLendAndTakeBackBooks() throws Exception {
		login(GlobalConstants.ID_WUYE, 1);
		host.launch(O2oLibraryActivity.class);
		waitFor(host, "编辑");
		// The same tab for staff lists every borrower's requests, with the borrower's name and
		// house.
		click("已借(1)");
		waitFor(host, "借阅人：老王");
		assertTrue(texts().contains("房屋：上海 幸福小区 3号楼 2单元 201室"));
		// 借出 marks r1 as BORROWED and 归还 marks r2 as RETURNED; each step waits for its toast
		// before the recorded request is read.
		click("借出");
		waitForToast(host, "借出操作成功");
		assertEquals("BORROWED", host.backend.lastRequest("/library/borrowRequests/r1").field("borrow_status"));
		click("归还");
		waitForToast(host, "归还操作成功");
		assertEquals("RETURNED", host.backend.lastRequest("/library/borrowRequests/r2").field("borrow_status"));
	}

	@Test
	public void theLibraryAsksGuestsToLogInAndUsersToAuthenticate() throws Exception {
		// A plain set-up Activity is enough as the context LibraryManager launches from and shows
		// its prompts in.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		IndexActivity.clearLogin();
		// A guest is refused and gets the log-in prompt; a registered user is refused and gets the
		// authenticate prompt; the merchant role is let through.
		assertTrue(!LibraryManager.launchMaintenanceLibraryActivity(activity));
		assertTrue(find("此功能只对登录用户开放，快去登录吧") != null);
		login(GlobalConstants.ID_REGISTER, 0);
		assertTrue(!LibraryManager.launchMaintenanceLibraryActivity(activity));
		assertTrue(find("此功能只对认证业主开放，快去认证吧") != null);
		login(GlobalConstants.ID_SHANGJIA, 1);
		assertTrue(LibraryManager.launchMaintenanceLibraryActivity(activity));
	}

	/**
	 * Sets all seven form fields in the order the parameters are listed; every call replaces all
	 * of them, so each check in a test starts from a full set of values.
	 */
	private static void fill(Activity a, String name, String score, String author, String tag, String desc, String price,
			String count) {
		((EditText) a.findViewById(R.id.et_set_bookname)).setText(name);
		((EditText) a.findViewById(R.id.et_set_douban)).setText(score);
		((EditText) a.findViewById(R.id.et_set_author)).setText(author);
		((EditText) a.findViewById(R.id.et_set_tag)).setText(tag);
		((EditText) a.findViewById(R.id.et_set_content)).setText(desc);
		((EditText) a.findViewById(R.id.et_set_price)).setText(price);
		((EditText) a.findViewById(R.id.et_set_booknum)).setText(count);
	}
}
