/*
 * Drives the engine singleton through login, contacts, one-to-one and group messages against an
 * XmppServer started once per class, with seven users whose password is the name plus "-pw". Each
 * test initializes the engine, waits for the init callback, and logs out afterwards. Cross-user
 * checks poll with waitFor, which idles the main looper every 20 ms for up to ten seconds. Result
 * turns the engine's async callbacks into a value to await: code 0 and result on success, the
 * failure code and reason otherwise.
 */
package com.calnovan.imsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.util.Xml;

import com.calnovan.im.EngineConfiguration;
import com.calnovan.im.database.IMDatabaseUtils;
import com.calnovan.im.xmppstack.groupchat.GroupChat;
import com.calnovan.imsdk.entity.BuddyRequest;
import com.calnovan.imsdk.entity.Contact;
import com.calnovan.imsdk.entity.Message;
import com.calnovan.imsdk.entity.TextMessage;
import com.calnovan.stubs.xmpp.XmppServer;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.concurrent.Callable;

/**
 * The IM engine as the app drives it (XYREIMEngine), against the XMPP stand-in. The engine holds one
 * user at a time, so each side of a conversation logs in in turn.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
// A sandbox of its own (the graphics mode is part of its key), so the engine starts as in a new process and not
// with the service and databases that earlier tests' Applications left in the JVM.
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class XYREIMEngineTest {

	private static XmppServer xmpp;
	private XYREIMEngine engine;

	@BeforeClass
	public static void startServer() throws Exception {
		// On the engine's configured port, where its service (which may outlive one test) connects.
		xmpp = new XmppServer("im.example", EngineConfiguration.getIMServerPort());
		// Users are named after the test that uses them; each password is the name followed by
		// "-pw", as login() passes it.
		for (String u : new String[] {"login-a", "friend-a", "friend-b", "chat-a", "chat-b", "group-a", "group-b"}) {
			xmpp.addUser(u, u + "-pw");
		}
		xmpp.start();
	}

	@AfterClass
	public static void stopServer() {
		xmpp.stop();
	}

	/** The engine's service is bound by the host (testsupport.ShadowServiceBinding). */
	@Before
	public void startEngine() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		engine = XYREIMEngine.getInstance();
		Result init = new Result();
		// The init callback is awaited before any test step touches the engine.
		engine.initUCFIMEngie(app, init);
		init.await();
	}

	@After
	public void logout() {
		// Logging out after each test frees the singleton for the next test's user.
		engine.logout();
	}

	@Test
	public void loginAndRejectedPassword() throws Exception {
		login("login-a", "login-a-pw");
		assertEquals("login-a", engine.getUserId());
		engine.logout();

		Result wrong = new Result();
		// The wrong password must fail with code 401 reported through onFailed.
		engine.login("P0001", "secret", "login-a", "bad", wrong);
		assertEquals(401, wrong.await().code);
	}

	@Test
	public void logoutWithoutNetworkEndsTheSession() throws Exception {
		login("login-a", "login-a-pw");
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		// The current network info is kept to be restored in finally; with no active network,
		// logout must still clear the user id.
		shadowOf(cm).setActiveNetworkInfo(null);
		try {
			engine.logout();
			waitFor(new Callable<Boolean>() {
				@Override
				public Boolean call() {
					return engine.getUserId() == null;
				}
			});
		} finally {
			shadowOf(cm).setActiveNetworkInfo(network);
		}
	}

	@Test
	public void friendRequestAnsweredMakesBothContacts() throws Exception {
		login("friend-a", "friend-a-pw");
		Result invite = new Result();
		engine.getContactMgr().inviteContact("friend-b", "我是friend-a", invite);
		// Code 0 only confirms the invitation was sent; friend-b checks it after logging in.
		assertEquals(0, invite.await().code);
		engine.logout();

		login("friend-b", "friend-b-pw");
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				ArrayList<BuddyRequest> reqs = engine.getContactMgr().getAllContactInvitations();
				// Exactly one invitation, from friend-a, at status 3.
				return reqs != null && reqs.size() == 1 && reqs.get(0).getStatus() == 3
						&& "friend-a".equals(reqs.get(0).getContactId());
			}
		});
		Result accept = new Result();
		engine.getContactMgr().acceptContactInvite("friend-a", accept);
		assertEquals(0, accept.await().code);
		// Accepting adds friend-a to friend-b's contacts; friend-a's side is checked after it logs
		// back in.
		waitFor(hasContact("friend-a"));
		engine.logout();

		login("friend-a", "friend-a-pw");
		waitFor(hasContact("friend-b"));
	}

	@Test
	public void textMessageDeliveredStoredAndMarkedByReceipts() throws Exception {
		login("chat-a", "chat-a-pw");
		final String id = engine.getMessageMgr().sendTextMessage("chat-b", false, "你好");
		assertNotNull(id);
		// The sender's copy must reach status 4 before chat-a logs out.
		waitFor(status(id, 4));
		engine.logout();

		login("chat-b", "chat-b-pw");
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				Message m = engine.getMessageMgr().getMessageByMessageId(id);
				// The receiver stores the message under the same id, marked incoming, with chat-a
				// as contact and a creation time.
				return m instanceof TextMessage && m.getIsIncoming() && "chat-a".equals(m.getContactId())
						&& "你好".equals(((TextMessage) m).getMessageBody()) && m.getCreateDataTime() != null;
			}
		});
		// The receipt goes out after the message is stored; give it time to leave before logging out.
		Thread.sleep(1000);
		engine.logout();

		login("chat-a", "chat-a-pw");
		// After chat-b's receipt, chat-a's copy moves from status 4 to 5 once chat-a logs back in.
		waitFor(status(id, 5));
	}

	@Test
	public void groupCreatedMemberInvitedMessageDelivered() throws Exception {
		login("group-a", "group-a-pw");
		Result create = new Result();
		engine.getGroupChatMgr().createGroup("邻居群", "", true, true, 100, create);
		// The group id is the success result of createGroup; the code assertion follows the await.
		final String gid = create.await().result;
		assertEquals(0, create.code);
		Result invite = new Result();
		engine.getGroupChatMgr().inviteUserToGroup(gid, new String[] {"group-b"}, "", invite);
		assertEquals(0, invite.await().code);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				ArrayList<Contact> members = engine.getGroupChatMgr().getAllGroupMembers(gid);
				// Two members: the creator and the invited group-b.
				return members != null && members.size() == 2;
			}
		});
		final String id = engine.getMessageMgr().sendTextMessage(gid, true, "大家好");
		waitFor(status(id, 4));
		assertTrue(engine.getMessageMgr().getMessageByMessageId(id).isGroupMsg());
		engine.logout();

		login("group-b", "group-b-pw");
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The new member must hold exactly this one group message, incoming and marked as
				// a group message.
				ArrayList<Message> msgs = engine.getMessageMgr().getConverstaionByGroupId(gid);
				return msgs.size() == 1 && msgs.get(0).getIsIncoming() && msgs.get(0).isGroupMsg()
						&& "大家好".equals(((TextMessage) msgs.get(0)).getMessageBody());
			}
		});
	}

	@Test
	public void groupListThatFailsToParseKeepsTheOldVersion() throws Exception {
		login("group-a", "group-a-pw");
		Result update = new Result();
		engine.updateGroupAsync(update);
		update.await();
		// The group version stored by the update above, which the failed parse must leave
		// untouched.
		String before = IMDatabaseUtils.getInstance().getGroupVersion();
		// the stand-in always sends members_max; here one group lacks it
		XmlPullParser parser = Xml.newPullParser();
		// Namespace processing lets the parser resolve the element's xmlns as GroupChat's
		// namespace.
		parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
		parser.setInput(new StringReader("<group xmlns='" + GroupChat.NAMESPACE + "'><get_group ver='99' replace='1'>"
				+ "<groups group_id='1234567890123' group_name='邻居群' replace='1'/></get_group></group>"));
		// next() moves onto the opening group tag, where parseIQ starts reading.
		parser.next();
		try {
			// The parse must throw NumberFormatException; reaching fail() means it did not.
			new GroupChat().parseIQ(parser);
			fail();
		} catch (NumberFormatException expected) {
		}
		assertEquals(before, IMDatabaseUtils.getInstance().getGroupVersion());
	}

	private void login(String user, String password) throws Exception {
		Result r = new Result();
		engine.login("P0001", "secret", user, password, r);
		// The failure reason becomes the assertion message, so a failed login shows why.
		assertEquals(r.reason, 0, r.await().code);
	}

	private Callable<Boolean> hasContact(final String id) {
		return new Callable<Boolean>() {
			@Override
			public Boolean call() {
				for (Contact c : engine.getContactMgr().getAllContacts()) {
					if (id.equals(c.getContactId())) {
						return true;
					}
				}
				return false;
			}
		};
	}

	private Callable<Boolean> status(final String id, final int status) {
		return new Callable<Boolean>() {
			@Override
			public Boolean call() {
				Message m = engine.getMessageMgr().getMessageByMessageId(id);
				// Null means the message is not stored yet, which keeps waitFor polling.
				return m != null && m.getMessageStatus() == status;
			}
		};
	}

	private static void waitFor(Callable<Boolean> condition) throws Exception {
		long deadline = System.currentTimeMillis() + 10000;
		// Boolean.TRUE.equals treats a null from the condition as false, so polling continues.
		while (!Boolean.TRUE.equals(condition.call())) {
			// The check comes before idling, so a condition that never holds fails with "timed
			// out" after ten seconds.
			assertTrue("timed out", System.currentTimeMillis() < deadline);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	/** A callback that the test waits for: code 0 on success. */
	private static class Result extends XYREASyncTaskCallBack {
		volatile boolean done;
		/**
		 * Starts at -1, so a Result read before any callback never looks successful.
		 */
		volatile int code = -1;
		volatile String result;
		volatile String reason;

		@Override
		public void onSuccess(String r) {
			result = r;
			code = 0;
			done = true;
		}

		@Override
		public void onFailed(int c, String why) {
			reason = why;
			code = c;
			done = true;
		}

		@Override
		public void onProgress(int progress) {
		}

		Result await() throws Exception {
			waitFor(new Callable<Boolean>() {
				@Override
				public Boolean call() {
					return done;
				}
			});
			return this;
		}
	}
}
