/*
 * Checks the neighbour-circle tab of the home screen and the screens it opens: the category grid,
 * the post feed, one category's list, and a post's detail with join, group chat, like and comment.
 * Each test gets a fresh Host on the neighbour routes, with an XMPP user u100 whose token tok100
 * later shows up as the feed request's Authorization header. neighbourTab signs in, or sets up a
 * guest, opens the tab, waits, and returns the NeighbourFragment's view; feed takes its
 * pull-to-refresh list. Tests then tap rows or buttons and check toasts, shown text and the
 * requests the backend recorded.
 */
package com.calnovan.xinleju.business.neighbor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.calnovan.stubs.backend.RecordedRequest;
import com.calnovan.xinleju.R;
import com.calnovan.xinleju.business.account.Ui;
import com.calnovan.xinleju.business.index.ui.IndexActivity;
import com.calnovan.xinleju.business.neighbor.ui.NeighbourFragment;
import com.calnovan.xinleju.business.neighbor.ui.O2oNeighborsCotereCategoryListShow;
import com.calnovan.xinleju.business.neighbor.ui.O2oNeighborsCoterieEventDetailActivity;
import com.calnovan.xinleju.common.view.im.chat.ChatActivity;
import com.calnovan.xinleju.testsupport.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The neighbour-circle feed, one category's posts, a post or event: join, group chat, like, comment. */
@RunWith(RobolectricTestRunner.class)
public class NeighbourFeedTest {

	private Host host;

	@Before
	public void setUp() throws Exception {
		host = new Host("src/test/resources/neighbor/routes.json");
		// The token registered here is the one the feed request is expected to carry as its
		// Authorization header.
		host.xmpp.addUser("u100", "tok100");
	}

	@After
	public void tearDown() {
		host.stop();
	}

	/** The neighbour tab of the home screen, as the given user (null: a guest who picked community 1). */
	private View neighbourTab(String user) throws Exception {
		IndexActivity index;
		if (user == null) {
			// A guest has no login to take a community from, so community 1 is written straight
			// into the "common" preferences before the home screen launches.
			com.calnovan.framework.util.SharedPreferencesUtil.setString("common", "community_id", "1");
			index = host.launch(IndexActivity.class);
		} else {
			index = Ui.home(host, user);
		}
		Ui.click(index, R.id.index_tab_neighbour);
		// Runs 800 ms so the tab's category and post lists are loaded before the fragment is
		// looked up.
		host.run(800);
		for (Fragment f : index.getSupportFragmentManager().getFragments()) {
			if (f instanceof NeighbourFragment) {
				return f.getView();
			}
		}
		// Fails the test when the home screen holds no NeighbourFragment after the tab is tapped.
		throw new AssertionError("no neighbour tab");
	}

	private static View feed(View tab) {
		return tab.findViewById(R.id.common_ptrlistview);
	}

	@Test
	public void feedShowsCategoriesAndPosts() throws Exception {
		View tab = neighbourTab(Ui.USER);
		GridView grid = (GridView) tab.findViewById(R.id.gridview);
		// The grid shows 4 categories at first and 7 after the spread control is tapped.
		assertEquals(4, grid.getAdapter().getCount());
		tab.findViewById(R.id.o2o_neighborsCoterie_spread_tv).performClick();
		assertEquals("all categories but the two parents", 7, grid.getAdapter().getCount());

		RecordedRequest sent = host.backend.lastRequest("/active/actives");
		assertEquals("1", sent.query("communityId"));
		assertEquals("tok100", sent.header("Authorization"));
		// Row 0 is an event by another user and row 1 is the signed-in user's own share; the later
		// checks depend on this order.
		assertEquals(2, Ui.rows(feed(tab)));
		View event = Ui.row(feed(tab), 0);
		List<String> texts = Ui.texts(event);
		assertTrue(texts.toString(), texts.contains("老张") && texts.contains("来自幸福小区") && texts.contains("周末羽毛球")
				&& texts.contains("时间：2015-06-06 09:00:00") && texts.contains("地点：小区会所") && texts.contains("运动")
				&& texts.contains("赞(5)") && texts.contains("报名(3)") && texts.contains("留言(1)"));
		// Delete is hidden on another user's event but shown on the user's own share, and the
		// share has no join button.
		assertEquals(View.GONE, event.findViewById(R.id.o2o_neighborsCoterie_listViewItem_DeleteInfo_tv).getVisibility());
		View share = Ui.row(feed(tab), 1);
		assertEquals("my own post can be deleted", View.VISIBLE,
				share.findViewById(R.id.o2o_neighborsCoterie_listViewItem_DeleteInfo_tv).getVisibility());
		assertEquals(View.GONE, share.findViewById(R.id.join_btn).getVisibility());
	}

	@Test
	public void likeAndDeleteFromTheFeed() throws Exception {
		View tab = neighbourTab(Ui.USER);
		View event = Ui.row(feed(tab), 0);
		// A like POSTs to the post's path and raises the shown count from 赞(5) to 赞(6).
		event.findViewById(R.id.like_rbtn).performClick();
		host.run(500);
		assertEquals("POST", host.backend.lastRequest("/active/actives/301").method);
		assertEquals("赞(6)", ((android.widget.TextView) event.findViewById(R.id.like_rbtn)).getText().toString());
		// A second like gets code -1 from the replaced route, and the server's message is shown as
		// a toast.
		host.backend.route("POST", "/active/actives/301?favour").reply(200, "{\"code\":-1,\"msg\":\"已经赞过了\"}");
		event.findViewById(R.id.like_rbtn).performClick();
		host.run(500);
		assertEquals("已经赞过了", Ui.toast());

		int loads = host.backend.requests("/active/actives").size();
		Ui.row(feed(tab), 1).findViewById(R.id.o2o_neighborsCoterie_listViewItem_DeleteInfo_tv).performClick();
		PopupWindow confirm = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		confirm.getContentView().findViewById(R.id.sure_to_delete_tv).performClick();
		host.run(600);
		assertEquals("DELETE", host.backend.lastRequest("/active/actives/302").method);
		assertEquals("已删除", Ui.toast());
		// Deleting reloads the feed exactly once, so the list request count goes up by one.
		assertEquals("the feed reloads", loads + 1, host.backend.requests("/active/actives").size());
	}

	@Test
	public void guestMustLogInToLike() throws Exception {
		View tab = neighbourTab(null);
		Ui.row(feed(tab), 0).findViewById(R.id.like_rbtn).performClick();
		assertTrue(Ui.dialogShows("此功能只对登录用户开放，快去登录吧"));
		// The guest's like stops at the log-in dialog and sends nothing for post 301.
		assertEquals(0, host.backend.requests("/active/actives/301").size());
	}

	@Test
	public void oneCategorysPosts() throws Exception {
		View tab = neighbourTab(Ui.USER);
		GridView grid = (GridView) tab.findViewById(R.id.gridview);
		// The first grid cell is built from the adapter and its inner item view is clicked, which
		// opens that category's list.
		grid.getAdapter().getView(0, null, grid).findViewById(R.id.neighborCoterie_gridview_item).performClick();
		O2oNeighborsCotereCategoryListShow list = host.runUntil(O2oNeighborsCotereCategoryListShow.class);
		host.run(600);
		// The category's uuid 11 and name 运动 reach the list screen, whose request carries
		// category_uuid 11 and communityId 1.
		assertEquals(11L, list.getIntent().getLongExtra("category_uuid", 0));
		assertEquals("运动", Ui.text(list, R.id.header_title));
		RecordedRequest sent = host.backend.lastRequest("/active/actives");
		assertEquals("11", sent.query("category_uuid"));
		assertEquals("1", sent.query("communityId"));
		View rows = list.findViewById(R.id.common_ptrlistview);
		assertEquals(1, Ui.rows(rows));
		assertTrue(Ui.texts(Ui.row(rows, 0)).contains("周末羽毛球"));
		Ui.click(list, R.id.header_left_button);
		// The header's left button closes the category list.
		assertTrue(list.isFinishing());
	}

	@Test
	public void joinChatLikeAndCommentOnAnEvent() throws Exception {
		View tab = neighbourTab(Ui.USER);
		Ui.row(feed(tab), 0).performClick();
		O2oNeighborsCoterieEventDetailActivity detail = host.runUntil(O2oNeighborsCoterieEventDetailActivity.class);
		host.run(800);
		List<String> texts = Host.texts(detail);
		assertTrue(texts.toString(), texts.contains("老张") && texts.contains("周末羽毛球") && texts.contains("我也去")
				&& texts.contains("赞(5)") && texts.contains("我要报名"));

		// Group chat before joining is refused with 请先报名！.
		Ui.click(detail, R.id.o2o_neighborsCoterieDetails_groupChat_button);
		assertEquals("请先报名！", Ui.toast());
		// The isJoined route is switched to joined 1 before joining, so checks made after the join
		// see the user as joined.
		host.backend.route("GET", "/active/actives/301?isJoined").reply(200, "{\"code\":1,\"data\":{\"joined\":1}}");
		Ui.click(detail, R.id.o2o_neighborsCoterieDetails_wantJoin_button);
		host.run(800);
		assertEquals("参加活动成功！", Ui.toast());
		// The recorded requests for the post must include the join POST.
		assertTrue(host.backend.requests("/active/actives/301").toString().contains("POST /active/actives/301?join"));
		assertEquals("已报名", Ui.text(detail, R.id.o2o_neighborsCoterieDetails_wantJoin_button));
		// Joining again is refused with 不能重复报名!, and group chat now opens ChatActivity.
		Ui.click(detail, R.id.o2o_neighborsCoterieDetails_wantJoin_button);
		assertEquals("不能重复报名!", Ui.toast());
		Ui.click(detail, R.id.o2o_neighborsCoterieDetails_groupChat_button);
		host.runUntil(ChatActivity.class);

		Ui.click(detail, R.id.o2o_neighborsCoterieDetails_praisecount_lrt);
		host.run(500);
		assertEquals("赞(6)", Ui.text(detail, R.id.o2o_neighborsCoterieDetails_praisecount_tv));

		// An empty comment is refused; a typed one is posted with the post's uuid 301 and its
		// text, and the box is cleared after success.
		Ui.click(detail, R.id.o2o_neighborsCoterieDetails_commentSend_btn);
		assertEquals("评论不能为空！", Ui.toast());
		Ui.type(detail, R.id.o2o_neighborsCoterieDetails_comment_et, "我报名了");
		Ui.click(detail, R.id.o2o_neighborsCoterieDetails_commentSend_btn);
		host.run(600);
		RecordedRequest comment = host.backend.lastRequest("/active/activeComments");
		assertEquals("301", comment.field("active.uuid"));
		assertEquals("我报名了", comment.field("comment_content"));
		assertEquals("评论成功", Ui.toast());
		assertEquals("", Ui.text(detail, R.id.o2o_neighborsCoterieDetails_comment_et));
	}

	@Test
	public void aShareShowsNoJoiningPart() throws Exception {
		View tab = neighbourTab(Ui.USER);
		// The share is opened through its comment button; its detail gets mainCategory true and
		// shows no join or chat part.
		Ui.row(feed(tab), 1).findViewById(R.id.comment_rbtn).performClick();
		O2oNeighborsCoterieEventDetailActivity detail = host.runUntil(O2oNeighborsCoterieEventDetailActivity.class);
		host.run(600);
		assertTrue(detail.getIntent().getBooleanExtra("mainCategory", false));
		assertEquals(View.GONE, detail.findViewById(R.id.join_chat_btn).getVisibility());
		assertTrue(Host.texts(detail).contains("我家的猫"));
		assertFalse(Host.texts(detail).contains("我要报名"));
	}
}
