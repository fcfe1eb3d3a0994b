/*
 * Exercises the one-to-one chat against a stub friend 小王 and the stubbed backend. Photo, video,
 * file and voice each upload through /submit and reach the stub as messages, which the tests
 * recognise by a type value in the stub's last message text. Refusals show toasts instead.
 * openChat reaches the chat through the home popup and the friends list, creating the wang peer
 * only when a test has not already done so. microphone writes bytes into the recorder's output
 * file by reflection, and file makes zero-filled files of a given size in the cache directory.
 */
package com.calnovan.xinleju.common.view.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.calnovan.im.EngineConfiguration;
import com.calnovan.imsdk.IMessageMgr;
import com.calnovan.imsdk.XYREIMEngine;
import com.calnovan.xinleju.R;
import com.calnovan.xinleju.common.view.im.chat.ChatActivity;
import com.calnovan.xinleju.common.view.im.chat.PhotoViewerActivity;
import com.calnovan.xinleju.common.view.im.chat.VideoSelectActivity;
import com.calnovan.stubs.backend.RecordedRequest;
import com.calnovan.xinleju.testsupport.Host;
import com.calnovan.xinleju.testsupport.Provider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/** One-to-one chat: text and emoji, photo, video, file and voice through the file store, and its refusals. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest extends ImTestBase {

	/**
	 * The friend's stub. A test that must seed it before the engine starts sets it itself;
	 * otherwise openChat creates it.
	 */
	private Peer wang;

	/**
	 * Picking the first emoji appends a surrogate pair to the typed text. The peer must receive
	 * the combined string, his reply must show in the chat, and tapping the avatar opens his
	 * profile.
	 */
	@Test
	public void textWithEmojiGoesToTheFriendAndHisAnswerShows() throws Exception {
		final ChatActivity chat = openChat();
		assertTrue(Host.texts(chat).contains("小王"));
		chat.findViewById(R.id.switch_expression).performClick();
		host.run(100);
		EditText edit = (EditText) chat.findViewById(R.id.et_sendmessage);
		edit.setText("你好");
		// The emoji grid is nested somewhere inside the pager, so find walks the view tree for the
		// first GridView.
		GridView faces = find((ViewGroup) chat.findViewById(R.id.expression_pager), GridView.class);
		faces.performItemClick(null, 0, 0);
		assertEquals("你好\uD83D\uDE00", edit.getText().toString());
		chat.findViewById(R.id.btn_send).performClick();
		waitForPeerMessage("你好\uD83D\uDE00");
		wang.send(ME, false, 1, "好的", null);
		waitForText(chat, "好的");
		assertTrue(Host.texts(chat).contains("你好\uD83D\uDE00"));
		chat.findViewById(R.id.chat_item_icon).performClick();
		ImUserInfoActivity profile = waitForStart(ImUserInfoActivity.class);
		assertTrue(Host.texts(profile).contains("小王"));
	}

	/**
	 * Item index 1 of the picture dialog must start an ACTION_PICK. The returned content URI
	 * resolves through the Gallery provider to the 300-byte file, and the upload must carry
	 * exactly those 300 bytes.
	 */
	@Test
	public void photoFromTheGalleryIsUploadedAndSent() throws Exception {
		File photo = file("a.png", 300);
		Provider.Gallery.serve(photo.getAbsolutePath());
		ChatActivity chat = openChat();
		chat.findViewById(R.id.send_picture).performClick();
		AlertDialog choose = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(choose).clickOnItem(1);
		Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(chat).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/1")));
		waitForPeerMessage("type='2'");
		assertEquals(300, host.backend.lastRequest("/submit").files.get(0).data.length);
	}

	@Test
	public void pictureTheGalleryCannotFindIsRefused() throws Exception {
		// Registered under the authority media, which the content URI below names, so the chat's
		// query lands in EmptyGallery.
		Robolectric.buildContentProvider(EmptyGallery.class).create("media");
		ChatActivity chat = openChat();
		chat.findViewById(R.id.send_picture).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
		shadowOf(chat).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/1")));
		assertEquals("找不到图片", ShadowToast.getTextOfLatestToast());
		// Besides the toast, the chat must close the empty cursor it was given.
		assertTrue(EmptyGallery.cursor.isClosed());
	}

	/**
	 * Three uploads run in sequence, each waited for before the next starts, so the final /submit
	 * count is exactly 3.
	 */
	@Test
	public void videoFileAndVoiceAreUploadedAndSent() throws Exception {
		ChatActivity chat = openChat();
		chat.findViewById(R.id.send_video).performClick();
		VideoSelectActivity select = waitForStart(VideoSelectActivity.class);
		Intent pickVideo = shadowOf(select).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, pickVideo.getData());
		shadowOf(select).receiveResult(pickVideo, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(file("v.mp4", 400))));
		// The video picker finishes with a result, which is forwarded to the chat by hand with the
		// picker's own code and intent.
		assertTrue(select.isFinishing());
		shadowOf(chat).receiveResult(select.getIntent(), shadowOf(select).getResultCode(),
				shadowOf(select).getResultIntent());
		waitForPeerMessage("type='3'");

		chat.findViewById(R.id.send_file).performClick();
		Intent pickFile = shadowOf(chat).getNextStartedActivityForResult().intent;
		shadowOf(chat).receiveResult(pickFile, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(file("f.pdf", 500))));
		waitForPeerMessage("type='5'");

		chat.findViewById(R.id.switch_voice_mode).performClick();
		View record = chat.findViewById(R.id.btn_record);
		assertEquals(View.VISIBLE, record.getVisibility());
		// Pressing starts recording; the 600 bytes and the 2000 of host time before release pass
		// the length check that the next test fails by releasing at once.
		record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		microphone(chat, 600);
		host.run(2000);
		record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
		waitForPeerMessage("type='4'");
		assertEquals(3, host.backend.requests("/submit").size());
	}

	/**
	 * Records every percentage the message manager reports. The listener is unregistered before
	 * asserting, so the engine singleton does not keep feeding this list.
	 */
	@Test
	public void fileUploadReportsTheRealPercentage() throws Exception {
		ChatActivity chat = openChat();
		// Synchronized because the callbacks and the assertion may run on different threads.
		final List<Integer> progress = Collections.synchronizedList(new ArrayList<Integer>());
		IMessageMgr.MessageListener listener = new IMessageMgr.MessageListener() {
			@Override
			public void onNewMessage(String msgid, boolean incoming) {
			}

			@Override
			public void onMessageStatusChange(String msgid, int status) {
			}

			@Override
			public void onMessageSyncProgress(String msgid, int percent) {
				progress.add(percent);
			}
		};
		XYREIMEngine.getInstance().getMessageMgr().registerMessageListener(listener);
		chat.findViewById(R.id.send_file).performClick();
		Intent pickFile = shadowOf(chat).getNextStartedActivityForResult().intent;
		// written in blocks of 8192 bytes: 40%, 81%, 100%
		shadowOf(chat).receiveResult(pickFile, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(file("g.pdf", 20000))));
		waitForPeerMessage("type='5'");
		XYREIMEngine.getInstance().getMessageMgr().unregisterMessageListener(listener);
		// 8192 of 20000 is 40.96% and 16384 of 20000 is 81.92%, so the expected list pins that
		// percentages are truncated, not rounded, and that no 0 or repeated value is reported.
		assertEquals(Arrays.asList(40, 81, 100), progress);
	}

	/**
	 * The first press is released at once and must toast 录音时间过短. The second is held for 2000 and
	 * slid to y -50, which shows the cancel hint, then released there. Nothing may be uploaded or
	 * sent.
	 */
	@Test
	public void voiceTooShortOrSlidUpIsNotSent() throws Exception {
		ChatActivity chat = openChat();
		chat.findViewById(R.id.switch_voice_mode).performClick();
		View record = chat.findViewById(R.id.btn_record);
		record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		microphone(chat, 600);
		record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
		assertEquals("录音时间过短！", ShadowToast.getTextOfLatestToast());

		record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		microphone(chat, 600);
		host.run(2000);
		record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, -50, 0));
		assertTrue(Host.texts(chat).contains("松开手指，取消发送"));
		record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, -50, 0));
		// Runs the clock before checking, so a late upload would have time to appear.
		host.run(500);
		assertTrue(host.backend.requests("/submit").isEmpty());
		assertNull(wang.lastMessage("type='4'"));
	}

	/**
	 * Moving back to y 10 restores the 手指上滑 hint, and releasing there sends the voice.
	 */
	@Test
	public void voiceSlidUpAndBackDownIsSent() throws Exception {
		ChatActivity chat = openChat();
		chat.findViewById(R.id.switch_voice_mode).performClick();
		View record = chat.findViewById(R.id.btn_record);
		record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		microphone(chat, 600);
		host.run(2000);
		record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, -50, 0));
		record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, 10, 0));
		assertTrue(Host.texts(chat).contains("手指上滑，取消发送"));
		record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
		waitForPeerMessage("type='4'");
	}

	/**
	 * Starting a chat with my own id is refused. A text one character over the engine's limit gets
	 * the server-error toast. A content URI the chat cannot turn into a path toasts 文件路径解析失败.
	 */
	@Test
	public void chatRefusesMyselfOverlongTextAndUnreadableFiles() throws Exception {
		ChatActivity chat = openChat();
		ChatActivity.startOne2OneChat(chat, ME, "小李");
		assertEquals("对不起，不能和自己聊天！", ShadowToast.getTextOfLatestToast());

		StringBuilder text = new StringBuilder();
		// i runs from 0 to the limit inclusive, so the text is MESSAGE_TEXT_MEG_MAX_LEN + 1
		// characters.
		for (int i = 0; i <= EngineConfiguration.MESSAGE_TEXT_MEG_MAX_LEN; i++) {
			text.append('字');
		}
		((EditText) chat.findViewById(R.id.et_sendmessage)).setText(text);
		chat.findViewById(R.id.btn_send).performClick();
		assertEquals("服务器错误，请稍后再试", ShadowToast.getTextOfLatestToast());

		chat.findViewById(R.id.send_file).performClick();
		Intent pickFile = shadowOf(chat).getNextStartedActivityForResult().intent;
		shadowOf(chat).receiveResult(pickFile, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/file/9")));
		assertEquals("文件路径解析失败", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * wang is set and the engine started before the 20 messages arrive, and openChat reuses that
	 * peer. The chat must first show fewer than 20 messages, then all 20 after a pull-down.
	 */
	@Test
	public void chatShowsTheLatestMessagesAndEarlierOnesOnPullingDown() throws Exception {
		wang = friend("u2", "小王", "13800000002");
		start();
		for (int i = 1; i <= 20; i++) {
			wang.send(ME, false, 1, "第" + i + "条", null);
		}
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return XYREIMEngine.getInstance().getMessageMgr().getConverstaionCountByContactId("u2") == 20;
			}
		});
		ChatActivity chat = openChat();
		final ListView list = (ListView) chat.findViewById(R.id.chat_listview);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return list.getAdapter().getCount() > 0;
			}
		});
		assertTrue(list.getAdapter().getCount() < 20);
		// y takes 10, 110, 210 and 310: DOWN at 10, MOVE at 110 and 210, UP at 310, a 300-pixel
		// downward drag on the list.
		for (int y = 10; y <= 310; y += 100) {
			list.dispatchTouchEvent(MotionEvent.obtain(0, 0, y == 10 ? MotionEvent.ACTION_DOWN
					: y == 310 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE, 10, y, 0));
		}
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return list.getAdapter().getCount() == 20;
			}
		});
	}

	/**
	 * The file is stored under 3,01ab while the message body names it 3_01ab with name and length.
	 * Requests to /3,01ab show that the chat maps one form onto the other. Tapping the photo opens
	 * the viewer on a local file that exists, and at least one fetch must ask for width 200.
	 */
	@Test
	public void incomingPhotoIsFetchedFromTheFileStore() throws Exception {
		ChatActivity chat = openChat();
		byte[] png = android.util.Base64.decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg==", android.util.Base64.DEFAULT);
		host.backend.putFile("3,01ab", "p.png", "image/png", png);
		wang.send(ME, false, 2, "[图片]", "3_01ab:p.png:" + png.length + ":");
		waitForView(chat, R.id.chat_item_photo).performClick();
		PhotoViewerActivity viewer = waitForStart(PhotoViewerActivity.class);
		assertTrue(new File(viewer.getIntent().getStringExtra("path")).exists());
		boolean thumbnail = false;
		for (RecordedRequest r : host.backend.requests("/3,01ab")) {
			// |= keeps the flag true once any recorded request had width 200.
			thumbnail |= "200".equals(r.query("width"));
		}
		assertTrue(thumbnail);
	}

	/** A gallery that has no such picture: its cursor is empty. */
	public static class EmptyGallery extends Provider {
		/**
		 * Static so the test can check afterwards that the chat closed it; each query replaces it.
		 */
		static Cursor cursor;

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Only the DATA column and no rows, so the chat finds no path for the picture.
			cursor = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
			return cursor;
		}
	}

	/**
	 * Goes home, opens the popup's friends entry and waits for 小王, then clicks position 2, the
	 * first friend row; in ContactsTest, position 1 opens the friend requests.
	 */
	private ChatActivity openChat() throws Exception {
		if (wang == null) {
			wang = friend("u2", "小王", "13800000002");
		}
		IMHomeActivity home = openHome();
		home.findViewById(R.id.im_popu).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.iv_myfriend).performClick();
		IMContactsActivity contacts = waitForStart(IMContactsActivity.class);
		waitForText(contacts, "小王");
		ListView list = (ListView) contacts.findViewById(R.id.contacts_listview);
		list.performItemClick(null, 2, 2);
		ChatActivity chat = waitForStart(ChatActivity.class);
		foreground(chat);
		return chat;
	}

	private void waitForPeerMessage(final String containing) throws Exception {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return wang.lastMessage(containing) != null;
			}
		});
	}

	/**
	 * Polls until the view exists and is visible, then looks it up again to return it.
	 */
	private View waitForView(final Activity activity, final int id) throws Exception {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				View v = activity.findViewById(id);
				return v != null && v.getVisibility() == View.VISIBLE;
			}
		});
		return activity.findViewById(id);
	}

	/** The microphone: the recorder's output file gets sound. */
	private static void microphone(ChatActivity chat, int bytes) throws Exception {
		Field f = ChatActivity.class.getDeclaredField("filePath");
		f.setAccessible(true);
		FileOutputStream out = new FileOutputStream((String) f.get(chat));
		out.write(new byte[bytes]);
		out.close();
	}

	/**
	 * Overwrites any earlier file of the same name.
	 */
	private static File file(String name, int bytes) throws Exception {
		File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		FileOutputStream out = new FileOutputStream(f);
		out.write(new byte[bytes]);
		out.close();
		return f;
	}

	/**
	 * Depth-first, in child order. Returns the first view of the class, checking a group itself
	 * before its children, or null when there is none.
	 */
	private static <T extends View> T find(ViewGroup parent, Class<T> cls) {
		for (int i = 0; i < parent.getChildCount(); i++) {
			View v = parent.getChildAt(i);
			if (cls.isInstance(v)) {
				return cls.cast(v);
			}
			if (v instanceof ViewGroup) {
				T t = find((ViewGroup) v, cls);
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}
}
