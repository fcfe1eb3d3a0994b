/*
 * Runs the group screens end to end under Robolectric. friends() sets up two peers who are already
 * friends, and the invite, chat, group detail, rename, create and group list screens are then
 * driven by clicks. The base class's waitForStart takes each started activity once, so each screen
 * hand-off is followed in order. Results from the invite and rename screens are passed back to the
 * detail screen by hand with receiveResult. Outcomes are checked on screen, through the engine's
 * group member counts, and through what the peers receive.
 */
package com.calnovan.xinleju.common.view.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.calnovan.imsdk.XYREIMEngine;
import com.calnovan.imsdk.entity.Contact;
import com.calnovan.imsdk.entity.Group;
import com.calnovan.xinleju.R;
import com.calnovan.xinleju.business.index.ui.IndexActivity;
import com.calnovan.xinleju.common.view.im.chat.ChatActivity;
import com.calnovan.xinleju.common.view.im.contacts.InviteActivity;
import com.calnovan.xinleju.common.view.im.entity.Person;
import com.calnovan.xinleju.common.view.im.group.CreateGroupActivity;
import com.calnovan.xinleju.common.view.im.group.GroupDetailActivity;
import com.calnovan.xinleju.common.view.im.group.GroupListActivity;
import com.calnovan.xinleju.testsupport.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

/**
 * Group chat; start a chat or create a group by picking contacts; manage a group; rename a group;
 * create a group by name.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupTest extends ImTestBase {

	/**
	 * Peers u2 and u3, set by friends(); tests that never call it leave both null.
	 */
	private Peer wang;
	private Peer zhang;

	@Test
	public void pickTwoFriendsToCreateAGroupAndChatInIt() throws Exception {
		final ChatActivity chat = createGroupWithWangAndZhang();
		assertTrue(Host.texts(chat).toString(), Host.texts(chat).contains("小王,小张群"));
		// For a group chat the chat_person extra holds a Group, while a one-to-one chat holds a
		// Person.
		String gid = ((Group) chat.getIntent().getSerializableExtra("chat_person")).getGroupId();
		((EditText) chat.findViewById(R.id.et_sendmessage)).setText("大家好");
		chat.findViewById(R.id.btn_send).performClick();
		// Both peers must receive the text, and u3's copy must carry the groupchat type, which
		// shows it went through the group rather than directly.
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				String m = zhang.lastMessage("大家好");
				return m != null && m.contains("groupchat") && wang.lastMessage("大家好") != null;
			}
		});
		// The reply goes to the group address as type 1 text with no file token, and it must show
		// up in the open chat.
		wang.send(gid, true, 1, "好啊", null);
		waitForText(chat, "好啊");
	}

	@Test
	public void pickingNoneRefusesSearchFiltersAndPickingOneOpensAChat() throws Exception {
		friends();
		InviteActivity invite = openInvite();
		// Confirming with nothing ticked must be refused with a toast instead of opening a chat.
		invite.findViewById(R.id.contacts_invite_ok).performClick();
		assertEquals("未选取好友！", ShadowToast.getTextOfLatestToast());
		((EditText) invite.findViewById(R.id.contacts_search_editView)).setText("xiaozh");
		ListView list = (ListView) invite.findViewById(R.id.contacts_listview);
		assertEquals(1, list.getAdapter().getCount());
		((EditText) invite.findViewById(R.id.contacts_search_editView)).setText("王");
		assertEquals("小王", ((Person) list.getAdapter().getItem(0)).getName());
		((EditText) invite.findViewById(R.id.contacts_search_editView)).setText("");
		pick(invite, "小张");
		invite.findViewById(R.id.contacts_invite_ok).performClick();
		ChatActivity chat = waitForStart(ChatActivity.class);
		// A single pick opens a one-to-one chat with a Person extra for u3, not a group.
		assertEquals("u3", ((Person) chat.getIntent().getParcelableExtra("chat_person")).getUserID());
	}

	@Test
	public void aPickedFriendHiddenBySearchIsStillTheOneChattedWith() throws Exception {
		friends();
		InviteActivity invite = openInvite();
		pick(invite, "小张");
		((EditText) invite.findViewById(R.id.contacts_search_editView)).setText("王");
		invite.findViewById(R.id.contacts_invite_ok).performClick();
		ChatActivity chat = waitForStart(ChatActivity.class);
		assertEquals("u3", ((Person) chat.getIntent().getParcelableExtra("chat_person")).getUserID());
	}

	@Test
	public void ownerAddsAndRemovesMembersRenamesAndLeavesTheGroup() throws Exception {
		ChatActivity chat = createGroupWithWangAndZhang();
		// u4 becomes a friend only after the group exists, so he is the one friend who is not a
		// member.
		friend("u4", "小刘", "13800000004");
		chat.findViewById(R.id.chat_group_detail).performClick();
		final GroupDetailActivity detail = waitForStart(GroupDetailActivity.class);
		final GridView grid = (GridView) detail.findViewById(R.id.group_member_gridview);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Three members plus two extra cells make five, with the owner at position 0.
				// Position 3, just past the members, opens the add screen. Once there are four
				// members, position 5 opens removal.
				return grid.getAdapter().getCount() == 5;
			}
		});
		assertEquals(ME, ((Contact) grid.getAdapter().getItem(0)).getContactId());

		// add a member
		grid.performItemClick(null, 3, 3);
		InviteActivity add = waitForStart(InviteActivity.class);
		waitForText(add, "小刘");
		// The add screen offers only friends who are not yet members.
		assertFalse(Host.texts(add).contains("小王"));
		pick(add, "小刘");
		add.findViewById(R.id.contacts_invite_ok).performClick();
		waitForToast("添加群成员成功");
		// Passes the add screen's result back to the detail screen, which then reloads to six
		// cells.
		shadowOf(detail).receiveResult(add.getIntent(), shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return grid.getAdapter().getCount() == 6;
			}
		});

		// remove a member
		grid.performItemClick(null, 5, 5);
		final InviteActivity remove = waitForStart(InviteActivity.class);
		assertTrue(Host.texts(remove).contains("删除群成员"));
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Four members minus the owner leaves three removable rows.
				return ((ListView) remove.findViewById(R.id.contacts_listview)).getAdapter().getCount() == 3;
			}
		});
		pickId(remove, "u4");
		remove.findViewById(R.id.contacts_invite_ok).performClick();
		waitForToast("删除群成员成功");
		shadowOf(detail).receiveResult(remove.getIntent(), shadowOf(remove).getResultCode(),
				shadowOf(remove).getResultIntent());
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return grid.getAdapter().getCount() == 5;
			}
		});

		// rename
		detail.findViewById(R.id.group_detail_name_layout).performClick();
		RenameActivity rename = waitForStart(RenameActivity.class);
		EditText name = (EditText) rename.findViewById(R.id.common_edit);
		assertEquals("小王,小张群", name.getText().toString());
		// A name made only of spaces must be refused just like an empty one.
		name.setText("  ");
		rename.findViewById(R.id.common_button).performClick();
		assertEquals("名称不能为空", ShadowToast.getTextOfLatestToast());
		name.setText("邻居群");
		rename.findViewById(R.id.common_button).performClick();
		waitForToast("修改成功");
		// A successful rename closes its own screen.
		assertTrue(rename.isFinishing());
		shadowOf(detail).receiveResult(rename.getIntent(), shadowOf(rename).getResultCode(),
				shadowOf(rename).getResultIntent());
		assertTrue(Host.texts(detail).contains("邻居群"));

		// leave; the owner hands the group over first
		detail.findViewById(R.id.contacts_group_quit).performClick();
		// The trailing spaces are part of the toast text, and showedToast matches the text
		// exactly.
		waitForToast("退出成功！  ");
		waitForStart(GroupListActivity.class);
		assertTrue(detail.isFinishing());
	}

	@Test
	public void ownerLeavingBeforeTheMembersLoadKeepsTheGroup() throws Exception {
		ChatActivity chat = createGroupWithWangAndZhang();
		// a slow device: the member list's load waits until the owner has tapped leave
		final List<Runnable> loads = new ArrayList<Runnable>();
		// Holds every AsyncTask runnable instead of running it, so the member list is still
		// unloaded when leave is tapped.
		ShadowPausedAsyncTask.overrideExecutor(new Executor() {
			@Override
			public void execute(Runnable load) {
				loads.add(load);
			}
		});
		chat.findViewById(R.id.chat_group_detail).performClick();
		GroupDetailActivity detail = waitForStart(GroupDetailActivity.class);
		detail.findViewById(R.id.contacts_group_quit).performClick();
		// Leaving before the members are known must fail rather than hand the group to no one.
		waitForToast("退出失败！ ");
		// Restores normal execution first, then runs the held loads by hand.
		ShadowPausedAsyncTask.overrideExecutor(null);
		for (Runnable load : loads) {
			load.run();
		}
		final GridView grid = (GridView) detail.findViewById(R.id.group_member_gridview);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Five cells means all three members are still there.
				return grid.getAdapter().getCount() == 5;
			}
		});
		assertFalse(detail.isFinishing());
	}

	@Test
	public void createAGroupByNameFromMyGroups() throws Exception {
		friends();
		IMHomeActivity home = openHome();
		home.findViewById(R.id.im_popu).performClick();
		// The popup's friend entry opens the contacts screen, whose row 0 is the my-groups entry.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.iv_myfriend).performClick();
		IMContactsActivity contacts = waitForStart(IMContactsActivity.class);
		waitForText(contacts, "我的群组");
		((ListView) contacts.findViewById(R.id.contacts_listview)).performItemClick(null, 0, 0);
		GroupListActivity groups = waitForStart(GroupListActivity.class);
		groups.findViewById(R.id.header_right_text).performClick();
		CreateGroupActivity create = waitForStart(CreateGroupActivity.class);
		// An empty group name is refused before anything is created.
		create.findViewById(R.id.common_button).performClick();
		assertEquals("群名称不能为空！", ShadowToast.getTextOfLatestToast());
		((EditText) create.findViewById(R.id.common_edit)).setText("羽毛球群");
		create.findViewById(R.id.common_button).performClick();
		// Creating the group opens the invite screen with the new group in its group_info extra.
		InviteActivity invite = waitForStart(InviteActivity.class);
		assertTrue(ShadowToast.showedToast("创建群成功"));
		waitForText(invite, "小王");
		pick(invite, "小王");
		invite.findViewById(R.id.contacts_invite_ok).performClick();
		waitForToast("添加群成员成功");
		final Group g = (Group) invite.getIntent().getSerializableExtra("group_info");
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				List<Contact> members = XYREIMEngine.getInstance().getGroupChatMgr().getAllGroupMembers(g.getGroupId());
				// Two members are the owner and the one friend picked.
				return members != null && members.size() == 2;
			}
		});

		// my groups list it and open its chat
		groups.finish();
		GroupListActivity again = host.launch(GroupListActivity.class);
		waitForText(again, "羽毛球群");
		((ListView) again.findViewById(R.id.group_listview)).performItemClick(null, 0, 0);
		ChatActivity chat = waitForStart(ChatActivity.class);
		assertTrue(Host.texts(chat).contains("羽毛球群"));
	}

	@Test
	public void groupNotKnownHereIsSyncedBeforeItsChatOpens() throws Exception {
		IndexActivity index = start();
		// The group id is unknown locally, so startGroupChat returns false. The chat still opens,
		// shows the raw id and is flagged as a group chat.
		assertFalse(ChatActivity.startGroupChat(index, "1234567890123"));
		ChatActivity chat = waitForStart(ChatActivity.class);
		assertTrue(Host.texts(chat).contains("1234567890123"));
		assertTrue(chat.getIntent().getBooleanExtra("group_chat", false));
	}

	private void friends() throws Exception {
		wang = friend("u2", "小王", "13800000002");
		zhang = friend("u3", "小张", "13800000003");
	}

	private InviteActivity openInvite() throws Exception {
		IMHomeActivity home = openHome();
		home.findViewById(R.id.im_popu).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.iv_send).performClick();
		InviteActivity invite = waitForStart(InviteActivity.class);
		// The list loads asynchronously, so waiting for u3's row ensures pick can find it.
		waitForText(invite, "小张");
		return invite;
	}

	private ChatActivity createGroupWithWangAndZhang() throws Exception {
		friends();
		InviteActivity invite = openInvite();
		pick(invite, "小张");
		pick(invite, "小王");
		// Two picks create a group, with a toast, and open its chat.
		invite.findViewById(R.id.contacts_invite_ok).performClick();
		ChatActivity chat = waitForStart(ChatActivity.class);
		assertTrue(ShadowToast.showedToast("创建群成功"));
		// Reports the chat as the top task, as a device would while it is open.
		foreground(chat);
		final String gid = ((Group) chat.getIntent().getSerializableExtra("chat_person")).getGroupId();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				List<Contact> members = XYREIMEngine.getInstance().getGroupChatMgr().getAllGroupMembers(gid);
				// Three members are the owner and the two picked friends.
				return members != null && members.size() == 3;
			}
		});
		return chat;
	}

	/** Ticks the row of that name, as a tap on it does. */
	private static void pick(InviteActivity invite, String name) {
		// Matches the Person's name through the adapter. getView with no recycled view builds a
		// fresh row, and clicking that row runs the row's own click handling.
		ListView list = (ListView) invite.findViewById(R.id.contacts_listview);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (name.equals(((Person) list.getAdapter().getItem(i)).getName())) {
				list.getAdapter().getView(i, null, list).performClick();
				return;
			}
		}
		throw new AssertionError(name + " not listed");
	}

	private static void pickId(InviteActivity invite, String id) {
		ListView list = (ListView) invite.findViewById(R.id.contacts_listview);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Same as pick, but matches on user id.
			if (id.equals(((Person) list.getAdapter().getItem(i)).getUserID())) {
				list.getAdapter().getView(i, null, list).performClick();
				return;
			}
		}
		throw new AssertionError(id + " not listed");
	}
}
