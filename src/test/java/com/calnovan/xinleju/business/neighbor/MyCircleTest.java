/*
 * Opens the user's own neighbour-circle screen from the home screen and checks its two tabs,
 * joined posts and published posts, against a Host loaded with the neighbour routes. openMyCircle
 * walks home → 我的 → 我的邻居圈 and waits for loading, list finds a tab's fragment by class and returns
 * its pull-to-refresh list, and delete taps the first published row's delete action and confirms
 * it in a popup. Tests replace single backend routes to script a failed delete or a post with
 * missing fields before acting.
 */
package com.calnovan.xinleju.business.neighbor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.view.View;

import com.calnovan.xinleju.R;
import com.calnovan.xinleju.business.account.Ui;
import com.calnovan.xinleju.business.account.mine.ui.MyMoreActivity;
import com.calnovan.xinleju.business.account.mine.ui.MyNeighbourCircleActivity;
import com.calnovan.xinleju.business.account.mine.ui.MyNeighbourCircleInvolvedFragment;
import com.calnovan.xinleju.business.account.mine.ui.MyNeighbourCirclePublishFragment;
import com.calnovan.xinleju.business.neighbor.ui.O2oNeighborsCoterieEventDetailActivity;
import com.calnovan.xinleju.testsupport.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** My neighbour-circle posts (joined and published), delete my own. */
@RunWith(RobolectricTestRunner.class)
public class MyCircleTest {

	private Host host;

	@Before
	public void setUp() throws Exception {
		host = new Host("src/test/resources/neighbor/routes.json");
	}

	@After
	public void tearDown() {
		host.stop();
	}

	/**
	 * Both tabs are fragments of one activity, so the fragment manager is searched by class; if no
	 * fragment of that class is attached, an AssertionError names the tab.
	 */
	private View list(MyNeighbourCircleActivity circle, Class<? extends Fragment> tab) {
		for (Fragment f : circle.getSupportFragmentManager().getFragments()) {
			if (tab.isInstance(f)) {
				return f.getView().findViewById(R.id.common_ptrlistview);
			}
		}
		throw new AssertionError("no tab " + tab.getSimpleName());
	}

	/** Home → 我的 → 我的邻居圈, once its lists have loaded. */
	private MyNeighbourCircleActivity openMyCircle() throws Exception {
		Ui.click(Ui.home(host), R.id.index_menu_mine);
		Ui.click(host.runUntil(MyMoreActivity.class), R.id.my_more_campagin_layout);
		MyNeighbourCircleActivity circle = host.runUntil(MyNeighbourCircleActivity.class);
		// Runs 800 ms so both tab lists have their replies before a test reads rows.
		host.run(800);
		return circle;
	}

	private void delete(View published) {
		// The confirm button is not in the activity's views but in the latest popup window, taken
		// from the shadow application.
		Ui.row(published, 0).findViewById(R.id.o2o_neighborsCoterie_listViewItem_DeleteInfo_tv).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.sure_to_delete_tv).performClick();
	}

	@Test
	public void myJoinedAndPublishedPostsThenDeleteMine() throws Exception {
		MyNeighbourCircleActivity circle = openMyCircle();
		View joined = list(circle, MyNeighbourCircleInvolvedFragment.class);
		assertEquals(1, Ui.rows(joined));
		assertTrue(Ui.texts(Ui.row(joined, 0)).contains("周末羽毛球"));
		View published = list(circle, MyNeighbourCirclePublishFragment.class);
		assertEquals(1, Ui.rows(published));
		assertTrue(Ui.texts(Ui.row(published, 0)).contains("我家的猫"));
		assertTrue(Ui.texts(Ui.row(published, 0)).contains("来自幸福小区"));

		// The first delete gets HTTP 500 and must show the network toast; the route is then
		// switched to code 1 for the second try.
		host.backend.route("DELETE", "/active/actives/302").reply(500, "{}");
		delete(published);
		host.run(500);
		assertEquals("请检查网络连接", Ui.toast());
		host.backend.route("DELETE", "/active/actives/302").reply(200, "{\"code\":1}");
		// The list loads are counted before the successful delete, so a reload after it shows up
		// as a larger count.
		int loads = host.backend.requests("/active/actives").size();
		delete(published);
		host.run(600);
		assertEquals("已删除", Ui.toast());
		assertTrue("my posts reload", host.backend.requests("/active/actives").size() > loads);

		Ui.row(joined, 0).performClick();
		O2oNeighborsCoterieEventDetailActivity detail = host.runUntil(O2oNeighborsCoterieEventDetailActivity.class);
		// Tapping the joined row opens the detail screen with the post's uuid, 301, passed as
		// activeUuid.
		assertEquals(301L, detail.getIntent().getLongExtra("activeUuid", 0));
	}

	@Test
	public void joinedPostWithoutPublisherIsListed() throws Exception {
		// The joined list reply here has a post with no publisher fields, and the row must still
		// be listed with its title.
		host.backend.route("GET", "/active/actives?myJoined").reply(200, "{\"code\":1,\"msg\":\"\",\"data\":{\"page_num\":1,"
				+ "\"has_more\":false,\"active_list\":[{\"uuid\":301,\"title\":\"周末羽毛球\",\"content\":\"一起打球\","
				+ "\"content_images\":\"\",\"publish_time\":\"2015-06-01 10:00:00\",\"like_count\":0,\"join_count\":0,"
				+ "\"comment_count\":0,\"community_name\":\"幸福小区\"}]}}");
		MyNeighbourCircleActivity circle = openMyCircle();
		View joined = list(circle, MyNeighbourCircleInvolvedFragment.class);
		assertEquals(1, Ui.rows(joined));
		assertTrue(Ui.texts(Ui.row(joined, 0)).contains("周末羽毛球"));
	}
}
