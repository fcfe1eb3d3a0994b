/*
 * Checks the system notifications the app posts after login for new messages and friend requests.
 * A message is titled with the sender's profile name, and tapping it opens the chat with that
 * sender. A friend request opens the requests screen. Nothing is posted while the sender's chat is
 * in front. A failed name lookup must not block later notifications. Every test finds its
 * notification by exact ticker text.
 */
package com.calnovan.xinleju.common.view.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.calnovan.xinleju.common.view.im.chat.ChatActivity;
import com.calnovan.xinleju.common.view.im.contacts.BuddyRequestActivity;
import com.calnovan.xinleju.common.view.im.entity.Person;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.Callable;

/** System notifications: new messages and friend requests, unless their screen is in front. */
@RunWith(RobolectricTestRunner.class)
public class NotificationTest extends ImTestBase {

	@Test
	public void messageFromAFriendIsNotifiedUnderHisNameAndOpensTheChat() throws Exception {
		Peer wang = friend("u2", "小王", "13800000002");
		start();
		wang.send(ME, false, 1, "晚上好", null);
		Notification n = waitForNotification("收到一条小王消息");
		assertEquals("来自 小王 的消息", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("晚上好", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(ChatActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("u2", ((Person) open.getParcelableExtra("chat_person")).getUserID());
		// The sender's name is looked up by uuid on the SSO server.
		assertEquals("u2", host.backend.lastRequest("/v1/user_info").query("uuid"));
	}

	@Test
	public void friendRequestIsNotifiedAndOpensTheRequests() throws Exception {
		// peer() routes no profile for u3, so the request title shows the raw uuid.
		Peer zhang = peer("u3");
		start();
		zhang.invite(ME, "我是小张");
		Notification n = waitForNotification("好友请求");
		assertEquals("u3请求添加您为好友", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("我是小张", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(BuddyRequestActivity.class.getName(),
				shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void openChatWithTheSenderPostsNothing() throws Exception {
		Peer wang = friend("u2", "小王", "13800000002");
		start();
		wang.send(ME, false, 1, "晚上好", null);
		Notification n = waitForNotification("收到一条小王消息");
		// Opens the chat from the notification's own intent and puts it in front.
		ChatActivity chat = host.launch(ChatActivity.class, shadowOf(n.contentIntent).getSavedIntent());
		foreground(chat);
		// Clears the first notification, so the emptiness check below only counts new ones.
		manager().cancelAll();
		wang.send(ME, false, 1, "在吗", null);
		waitForText(chat, "在吗");
		// Extra run time for any notification that could come after the text shows.
		host.run(500);
		assertTrue(notifications().isEmpty());
	}

	@Test
	public void unknownSenderWhoseNameCannotBeFoundDoesNotSilenceLaterNotifications() throws Exception {
		Peer stranger = peer("u5");
		// The lookup for u5 fails with 404.
		host.backend.route("GET", "/v1/user_info").query("uuid", "u5").reply(404, "{}");
		Peer zhang = peer("u3");
		start();
		stranger.send(ME, false, 1, "你好", null);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return host.backend.lastRequest("/v1/user_info") != null;
			}
		});
		// Lets the app handle the failed answer before the next event.
		host.run(500); // its answer
		zhang.invite(ME, "我是小张");
		// The friend request must still be notified after the failed lookup.
		waitForNotification("好友请求");
	}

	private static NotificationManager manager() {
		return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	private static List<Notification> notifications() {
		return shadowOf(manager()).getAllNotifications();
	}

	/**
	 * Returns the first posted notification whose ticker equals the given text exactly;
	 * notifications with no ticker are skipped.
	 */
	private Notification waitForNotification(final String ticker) throws Exception {
		final Notification[] found = new Notification[1];
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				for (Notification n : notifications()) {
					if (n.tickerText != null && ticker.equals(n.tickerText.toString())) {
						found[0] = n;
						return true;
					}
				}
				return false;
			}
		});
		return found[0];
	}
}
