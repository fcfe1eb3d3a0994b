/*
 * Checks the IM home reached from the main screen's header button. The tests cover the
 * conversation list with each contact's name, newest message and unread count, and opening a
 * conversation. They also cover the popup's add-friend entry, the back button, IM login for a uuid
 * with capitals, the login prompt a guest gets instead of the home, and two static screens that
 * only show toasts.
 */
package com.calnovan.xinleju.common.view.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.widget.ListView;

import com.calnovan.xinleju.R;
import com.calnovan.xinleju.business.index.ui.IndexActivity;
import com.calnovan.xinleju.common.view.im.chat.ChatActivity;
import com.calnovan.xinleju.common.view.im.contacts.AddFriendActivity;
import com.calnovan.xinleju.business.account.login.TipLoginDialog;
import com.calnovan.xinleju.testsupport.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The message home, from the main screen's IM button; the two static screens. */
@RunWith(RobolectricTestRunner.class)
public class ImHomeTest extends ImTestBase {

	@Test
	public void homeListsAConversationByNameWithItsNewestMessageAndOpensIt() throws Exception {
		Peer wang = friend("u2", "小王", "13800000002");
		IMHomeActivity home = openHome();
		wang.send(ME, false, 1, "晚上一起散步吗", null);
		waitForText(home, "晚上一起散步吗");
		// Spaces the three messages more than a second apart on the app's clock.
		host.run(1100);
		wang.send(ME, false, 1, "七点", null);
		host.run(1100);
		wang.send(ME, false, 1, "小区门口见", null);
		waitForText(home, "小区门口见");
		waitForText(home, "小王");
		// The sender's name comes from one batch lookup, and its uuid list holds only u2.
		assertEquals("u2", host.backend.lastRequest("/v1/user_batch_list").query("uuid_list"));
		// Three unread messages are counted, and the raw uuid never shows in place of the name.
		assertTrue(Host.texts(home).toString(), Host.texts(home).contains("3") && !Host.texts(home).contains("u2"));
		// The conversation list is the first child of the message list layout.
		ListView conversations = (ListView) ((ViewGroup) home.findViewById(R.id.im_home_msglist_layout)).getChildAt(0);
		conversations.performItemClick(null, 0, 0);
		ChatActivity chat = waitForStart(ChatActivity.class);
		// The opened chat also shows the earlier messages, not just the newest one.
		waitForText(chat, "晚上一起散步吗");

		home.findViewById(R.id.im_popu).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.iv_add).performClick();
		waitForStart(AddFriendActivity.class);
		home.findViewById(R.id.im_back).performClick();
		assertTrue(home.isFinishing());
	}

	@Test
	public void userWhoseUuidHasCapitalsLogsInToIm() throws Exception {
		host.xmpp.addUser("uA1", TOKEN);
		// start matches the engine's user id without regard to case.
		start("uA1");
	}

	@Test
	public void guestIsAskedToLogInInsteadOfOpeningTheHome() throws Exception {
		IndexActivity index = host.launch(IndexActivity.class);
		host.run(300);
		index.findViewById(R.id.main_header_right_button).performClick();
		// No activity starts for a guest; a login dialog shows instead.
		assertNull(host.run(300));
		assertTrue(ShadowDialog.getLatestDialog() instanceof TipLoginDialog);
	}

	@Test
	public void staticScreensOpenAndOnlyAnswerWithToasts() throws Exception {
		IMChatContextActivity mock = host.launch(IMChatContextActivity.class);
		mock.findViewById(R.id.bt_chat_more).performClick();
		mock.findViewById(R.id.iv_send_picture).performClick();
		assertEquals("添加图片", ShadowToast.getTextOfLatestToast());
		mock.findViewById(R.id.bt_im_chatmsg_group).performClick();
		assertEquals("对方个人信息", ShadowToast.getTextOfLatestToast());
		mock.findViewById(R.id.bt_im_chatmsg_back).performClick();
		assertTrue(mock.isFinishing());

		IMAddFriends addFriends = host.launch(IMAddFriends.class);
		assertTrue(Host.texts(addFriends).toString(), addFriends.findViewById(R.id.im_add_listview) != null);
		assertFalse(addFriends.isFinishing());
	}
}
