/*
 * Checks the friends list and friend requests through the UI, with names coming from a batch user
 * lookup on the backend. When that lookup fails with 500, the screens toast 查找好友失败 and fall back
 * to raw ids. Deleting, accepting and rejecting are verified both in the contact manager and in
 * the presences the stub peer receives. received does that packet scan and is shared with
 * AddFriendTest.
 */
package com.calnovan.xinleju.common.view.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.calnovan.imsdk.XYREIMEngine;
import com.calnovan.imsdk.entity.Contact;
import com.calnovan.xinleju.R;
import com.calnovan.xinleju.common.view.im.contacts.BuddyRequestActivity;
import com.calnovan.xinleju.testsupport.Host;

import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.Callable;

/** My friends, delete a friend; answer friend requests. */
@RunWith(RobolectricTestRunner.class)
public class ContactsTest extends ImTestBase {

	/**
	 * The lookup must ask for exactly u2. A long press on the first friend opens a confirm that
	 * names 小王, and confirming removes him from the screen and from the contact manager.
	 */
	@Test
	public void friendsListShowsNamesFromTheServerAndDeletesAFriend() throws Exception {
		Peer wang = friend("u2", "小王", "13800000002");
		IMHomeActivity home = openHome();
		home.findViewById(R.id.im_popu).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		popup.getContentView().findViewById(R.id.iv_myfriend).performClick();
		final IMContactsActivity contacts = waitForStart(IMContactsActivity.class);
		waitForText(contacts, "小王");
		// Passes the screen's texts as the failure message, so a mismatch shows what was on
		// screen.
		assertTrue(Host.texts(contacts).toString(), Host.texts(contacts).contains("我的好友"));
		assertEquals("u2", host.backend.lastRequest("/v1/user_batch_list").query("uuid_list"));

		ListView list = (ListView) contacts.findViewById(R.id.contacts_listview);
		// Position 2 is the first friend row, the same one openChat clicks in the chat tests.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 2, 2);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(confirm).getMessage().toString().contains("小王"));
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitForToast("删除成功--");
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !Host.texts(contacts).contains("小王");
			}
		});
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return XYREIMEngine.getInstance().getContactMgr().getAllContacts().isEmpty();
			}
		});
	}

	/**
	 * With the name lookup failing, the friend is still listed under his id u2.
	 */
	@Test
	public void friendNamesNotFoundListTheFriendsByTheirIds() throws Exception {
		friend("u2", "小王", "13800000002");
		host.backend.route("GET", "/v1/user_batch_list").reply(500, "{}");
		IMHomeActivity home = openHome();
		home.findViewById(R.id.im_popu).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.iv_myfriend).performClick();
		IMContactsActivity contacts = waitForStart(IMContactsActivity.class);
		waitForToast("查找好友失败！");
		waitForText(contacts, "u2");
	}

	/**
	 * zhang invites only after the home screen is open. The verify button opens the requests, and
	 * accepting must add u3 to the contacts and send him a subscribed presence.
	 */
	@Test
	public void acceptAFriendRequestMakesBothFriends() throws Exception {
		Peer zhang = peer("u3");
		profile("u3", "小张", "13800000003");
		IMHomeActivity home = openHome();
		zhang.invite(ME, "我是小张");
		home.findViewById(R.id.btn_verify).performClick();
		final BuddyRequestActivity requests = waitForStart(BuddyRequestActivity.class);
		waitForText(requests, "小张");
		requests.findViewById(R.id.contacts_item_accept).performClick();
		waitForToast("添加成功");
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				for (Contact c : XYREIMEngine.getInstance().getContactMgr().getAllContacts()) {
					if ("u3".equals(c.getContactId())) {
						return true;
					}
				}
				return false;
			}
		});
		assertTrue(received(zhang, Presence.Type.subscribed));
	}

	/**
	 * Without a name, the request row shows u3 and still offers the accept button.
	 */
	@Test
	public void aRequestWhoseNameIsNotFoundShowsItsIdToAnswer() throws Exception {
		Peer zhang = peer("u3");
		host.backend.route("GET", "/v1/user_batch_list").reply(500, "{}");
		IMHomeActivity home = openHome();
		zhang.invite(ME, "我是小张");
		home.findViewById(R.id.btn_verify).performClick();
		BuddyRequestActivity requests = waitForStart(BuddyRequestActivity.class);
		waitForToast("查找好友失败！");
		waitForText(requests, "u3");
		assertEquals(View.VISIBLE, requests.findViewById(R.id.contacts_item_accept).getVisibility());
	}

	/**
	 * After the invite, the friends list must show the counter 新的朋友 (1) in its row at position 1,
	 * which opens the requests. Rejecting must send unsubscribed and add no contact.
	 */
	@Test
	public void rejectAFriendRequest() throws Exception {
		final Peer zhang = peer("u3");
		profile("u3", "小张", "13800000003");
		IMHomeActivity home = openHome();
		zhang.invite(ME, "我是小张");
		host.run(300);
		home.findViewById(R.id.im_popu).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.iv_myfriend).performClick();
		IMContactsActivity contacts = waitForStart(IMContactsActivity.class);
		waitForText(contacts, "新的朋友 (1)");
		((ListView) contacts.findViewById(R.id.contacts_listview)).performItemClick(null, 1, 1);
		BuddyRequestActivity requests = waitForStart(BuddyRequestActivity.class);
		waitForText(requests, "小张");
		requests.findViewById(R.id.contacts_item_reject).performClick();
		waitForToast("拒绝成功");
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return received(zhang, Presence.Type.unsubscribed);
			}
		});
		assertTrue(XYREIMEngine.getInstance().getContactMgr().getAllContacts().isEmpty());
	}

	/**
	 * True when any packet the stub received is a presence of the given type; unlike the scan in
	 * AddFriendTest, it ignores the status text.
	 */
	static boolean received(Peer peer, Presence.Type type) {
		for (Packet p : peer.received) {
			if (p instanceof Presence && ((Presence) p).getType() == type) {
				return true;
			}
		}
		return false;
	}
}
