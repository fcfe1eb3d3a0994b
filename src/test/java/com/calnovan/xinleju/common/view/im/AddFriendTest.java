/*
 * Drives the add-friend screens end to end under Robolectric, on top of the shared IM test base.
 * Each test seeds server profiles or friends, routes stubbed backend replies, opens screens by
 * real clicks from the IM home, then waits on texts, toasts, the packets a stub peer receives, or
 * the contact manager. The search screen leads to the confirm screen, which sends a subscribe
 * presence carrying the greeting. The profile screen sends the same request, and the
 * new-neighbours card stack is fed by paged user_list replies. The helpers at the end open the
 * search screen, type a number and tap search, or open a found user's profile.
 */
package com.calnovan.xinleju.common.view.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.calnovan.imsdk.XYREIMEngine;
import com.calnovan.xinleju.R;
import com.calnovan.xinleju.common.view.im.chat.ChatActivity;
import com.calnovan.xinleju.common.view.im.chat.neighbor.CardView;
import com.calnovan.xinleju.common.view.im.chat.neighbor.MyImNewNeighboutActivity;
import com.calnovan.xinleju.common.view.im.contacts.AddFriendActivity;
import com.calnovan.xinleju.common.view.im.contacts.AddFriendConfirmActivity;
import com.calnovan.xinleju.common.view.im.contacts.BuddyRequestActivity;
import com.calnovan.xinleju.common.widget.WeiXinLoadingDialog;
import com.calnovan.xinleju.testsupport.Host;

import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/** Find a user by phone and send a friend request; a person's profile; the "new neighbours" cards. */
@RunWith(RobolectricTestRunner.class)
public class AddFriendTest extends ImTestBase {

	/**
	 * Follows a request from search to the peer. The confirm screen prefills 我是小李, which is my own
	 * name as the neighbours test seeds it. 小张's stub must then receive a subscribe presence whose
	 * status is that same text.
	 */
	@Test
	public void findAUserByPhoneAndSendAFriendRequest() throws Exception {
		// Final so the anonymous Callable below can read the packets this stub receives.
		final Peer zhang = peer("u3");
		// peer plus profile makes 小张 both an IM user and findable by phone; the refusal tests use
		// profile alone to get a user the IM server does not know.
		profile("u3", "小张", "13800000003");
		AddFriendActivity add = openAddFriend();
		search(add, "13800000003");
		waitForText(add, "小张");
		add.findViewById(R.id.bt_im_add).performClick();
		AddFriendConfirmActivity confirm = waitForStart(AddFriendConfirmActivity.class);
		EditText text = (EditText) confirm.findViewById(R.id.im_friend_verify_edit);
		assertEquals("我是小李", text.getText().toString());
		confirm.findViewById(R.id.tv_send).performClick();
		waitForToast("发送邀请成功！");
		// A successful send closes the confirm screen.
		assertTrue(confirm.isFinishing());
		// The presence arrives asynchronously, so the stub's packets are polled rather than
		// checked once.
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				for (Packet p : zhang.received) {
					if (p instanceof Presence && ((Presence) p).getType() == Presence.Type.subscribe
							&& "我是小李".equals(((Presence) p).getStatus())) {
						return true;
					}
				}
				return false;
			}
		});
		// Robolectric does not pass results between activities here, so the confirm screen's
		// RESULT_OK is handed back to the search screen by hand; receiving it must close the
		// search screen as well.
		shadowOf(add).receiveResult(confirm.getIntent(), Activity.RESULT_OK, null);
		assertTrue(add.isFinishing());

		// the request waits for his answer among my friend requests
		BuddyRequestActivity requests = host.launch(BuddyRequestActivity.class);
		// The pending request shows 等待验证 in my own request list next to 小张's name.
		waitForText(requests, "等待验证");
		assertTrue(Host.texts(requests).contains("小张"));
	}

	/**
	 * Each refusal is decided in a different place. My own number and a friend's number are
	 * refused locally with an immediate toast. Only the unknown number reaches the server, which
	 * the single recorded user_info request proves.
	 */
	@Test
	public void searchRefusesMyOwnNumberAFriendsNumberAndUnknownNumbers() throws Exception {
		friend("u2", "小王", "13800000002");
		// Only this number is routed; a request for either of the other two would show up in the
		// count below.
		host.backend.route("GET", "/v1/user_info").query("phone_number", "13900000000").reply(404, "{}");
		// the friends' phone numbers come from the profiles the friends list keeps
		IMHomeActivity home = openHome();
		home.findViewById(R.id.im_popu).performClick();
		shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.iv_myfriend).performClick();
		IMContactsActivity contacts = waitForStart(IMContactsActivity.class);
		waitForText(contacts, "小王");
		// rl_hint on the home screen opens the search, after the friends list has loaded 小王's
		// profile.
		home.findViewById(R.id.rl_hint).performClick();
		AddFriendActivity add = waitForStart(AddFriendActivity.class);
		host.run(300);

		search(add, MY_PHONE);
		assertEquals("不能添加自己", ShadowToast.getTextOfLatestToast());
		search(add, "13800000002");
		assertEquals("已经是好友了", ShadowToast.getTextOfLatestToast());
		search(add, "13900000000");
		waitForToast("未找到该用户！");
		assertEquals(1, host.backend.requests("/v1/user_info").size());
	}

	/**
	 * Clearing the prefilled greeting and sending is refused locally. A non-empty greeting for a
	 * user unknown to IM fails with 用户不存在, and the confirm screen stays open so it can be sent
	 * again.
	 */
	@Test
	public void confirmNeedsATextAndNamesAnUnknownImUser() throws Exception {
		profile("u9", "小赵", "13800000009"); // known to the SSO server, never registered in IM
		AddFriendActivity add = openAddFriend();
		search(add, "13800000009");
		waitForText(add, "小赵");
		add.findViewById(R.id.bt_im_add).performClick();
		AddFriendConfirmActivity confirm = waitForStart(AddFriendConfirmActivity.class);
		// iv_delete empties the greeting field, so the send below hits the empty-text check.
		confirm.findViewById(R.id.iv_delete).performClick();
		confirm.findViewById(R.id.tv_send).performClick();
		assertEquals("请输入邀请语！", ShadowToast.getTextOfLatestToast());
		((EditText) confirm.findViewById(R.id.im_friend_verify_edit)).setText("你好");
		confirm.findViewById(R.id.tv_send).performClick();
		waitForToast("用户不存在！");
		assertFalse(confirm.isFinishing());
	}

	/**
	 * From the profile, the add button must switch to 等待确认, toast success and deliver a subscribe
	 * presence to 小张's stub.
	 */
	@Test
	public void profileFromTheSearchSendsAFriendRequest() throws Exception {
		final Peer zhang = peer("u3");
		profile("u3", "小张", "13800000003");
		final ImUserInfoActivity profile = openProfileFromTheSearch("13800000003", "小张");
		assertTrue(Host.texts(profile).contains("小张"));
		profile.findViewById(R.id.bt_add_firends_person).performClick();
		waitForText(profile, "等待确认");
		waitForToast("发送邀请成功！");
		assertTrue(ContactsTest.received(zhang, Presence.Type.subscribe));
	}

	/**
	 * After a failed request the profile must return to offering 加好友 and must not keep the pending
	 * label.
	 */
	@Test
	public void profileOfAnUnknownImUserOffersTheRequestAgainAfterItFails() throws Exception {
		profile("u9", "小赵", "13800000009"); // known to the SSO server, never registered in IM
		ImUserInfoActivity profile = openProfileFromTheSearch("13800000009", "小赵");
		profile.findViewById(R.id.bt_add_firends_person).performClick();
		waitForToast("用户不存在！");
		waitForText(profile, "加好友");
		assertFalse(Host.texts(profile).contains("等待确认"));
	}

	/**
	 * Two pages of neighbours. The first (since_id empty) holds me and an unnamed u5, with
	 * has_more and since_id s2. The second holds friend 小王. 小王 must be the top card, so the second
	 * page must be fetched, and his add button stays visible. The request must also carry
	 * community_id 1.
	 */
	@Test
	public void newNeighboursPagedCardsOpenAFriendsProfileToMessageOrRemoveHim() throws Exception {
		friend("u2", "小王", "13800000002");
		host.backend.route("GET", "/v1/user_list").query("since_id", "").reply(200, "{\"user_list\":["
				+ userInfo(ME, "小李", MY_PHONE) + "," + userInfo("u5", "", "13800000005")
				+ "],\"has_more\":true,\"since_id\":\"s2\"}");
		host.backend.route("GET", "/v1/user_list").query("since_id", "s2").reply(200, "{\"user_list\":["
				+ userInfo("u2", "小王", "13800000002") + "],\"has_more\":false}");
		IMHomeActivity home = openHome();
		home.findViewById(R.id.bt_neghbor).performClick();
		MyImNewNeighboutActivity neighbours = waitForStart(MyImNewNeighboutActivity.class);
		final CardView cards = (CardView) neighbours.findViewById(R.id.cd_caedView);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return cards.getChildCount() > 0;
			}
		});
		assertEquals("1", host.backend.lastRequest("/v1/user_list").query("community_id"));
		// The last child is taken as the top card of the stack.
		View top = cards.getChildAt(cards.getChildCount() - 1);
		assertEquals("小王", ((TextView) top.findViewById(R.id.tv_name)).getText().toString());
		assertEquals(View.VISIBLE, top.findViewById(R.id.bt_add).getVisibility());

		// Tapping the card opens 小王's profile. As a friend he is offered 解除好友; messaging opens the
		// chat; deleting turns the button back to 加好友 and leaves the contact manager empty.
		top.performClick();
		final ImUserInfoActivity profile = waitForStart(ImUserInfoActivity.class);
		waitForText(profile, "解除好友");
		profile.findViewById(R.id.bt_add_sendmsg).performClick();
		ChatActivity chat = waitForStart(ChatActivity.class);
		assertTrue(Host.texts(chat).contains("小王"));

		profile.findViewById(R.id.bt_delete_friend).performClick();
		waitForToast("删除好友成功！");
		waitForText(profile, "加好友");
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return XYREIMEngine.getInstance().getContactMgr().getAllContacts().isEmpty();
			}
		});
	}

	/**
	 * A card's add button goes straight to the confirm screen with my greeting prefilled, and the
	 * neighbours screen's search bar opens the search screen.
	 */
	@Test
	public void neighbourCardAddOpensTheRequestScreen() throws Exception {
		host.backend.route("GET", "/v1/user_list").reply(200, "{\"user_list\":["
				+ userInfo("u3", "小张", "13800000003") + "],\"has_more\":false}");
		IMHomeActivity home = openHome();
		home.findViewById(R.id.bt_neghbor).performClick();
		MyImNewNeighboutActivity neighbours = waitForStart(MyImNewNeighboutActivity.class);
		final CardView cards = (CardView) neighbours.findViewById(R.id.cd_caedView);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return cards.getChildCount() > 0;
			}
		});
		cards.getChildAt(cards.getChildCount() - 1).findViewById(R.id.bt_add).performClick();
		AddFriendConfirmActivity confirm = waitForStart(AddFriendConfirmActivity.class);
		assertEquals("我是小李", ((EditText) confirm.findViewById(R.id.im_friend_verify_edit)).getText().toString());
		neighbours.findViewById(R.id.ll_seach).performClick();
		waitForStart(AddFriendActivity.class);
	}

	/**
	 * A reply without user_list must still dismiss the loading dialog shown while the list loads.
	 */
	@Test
	public void newNeighboursAnswerWithoutAListClosesTheLoading() throws Exception {
		host.backend.route("GET", "/v1/user_list").reply(200, "{}");
		IMHomeActivity home = openHome();
		home.findViewById(R.id.bt_neghbor).performClick();
		waitForStart(MyImNewNeighboutActivity.class);
		// Read right after the screen starts, so the latest dialog is the loading one.
		final Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading instanceof WeiXinLoadingDialog);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !loading.isShowing();
			}
		});
	}

	/**
	 * rl_hint on the IM home opens the search screen.
	 */
	private AddFriendActivity openAddFriend() throws Exception {
		IMHomeActivity home = openHome();
		home.findViewById(R.id.rl_hint).performClick();
		return waitForStart(AddFriendActivity.class);
	}

	/** Searches the phone number, taps the user found and waits for his profile to offer 加好友. */
	private ImUserInfoActivity openProfileFromTheSearch(String phone, String name) throws Exception {
		AddFriendActivity add = openAddFriend();
		search(add, phone);
		waitForText(add, name);
		// The pull-to-refresh view wraps a ListView. The header count is the position of the first
		// real row, so the click hits the first search result and not a header.
		android.widget.ListView list = ((com.handmark.pulltorefresh.library.PullToRefreshListView) add
				.findViewById(R.id.common_ptrlistview)).getRefreshableView();
		list.performItemClick(null, list.getHeaderViewsCount(), 0);
		ImUserInfoActivity profile = waitForStart(ImUserInfoActivity.class);
		waitForText(profile, "加好友");
		return profile;
	}

	/**
	 * Types the number and taps search; callers then check the toast or wait for the result row.
	 */
	private void search(AddFriendActivity add, String phone) {
		((EditText) add.findViewById(R.id.contacts_search_editView)).setText(phone);
		add.findViewById(R.id.contacts_search).performClick();
	}
}
