/*
 * Drives the owner, family and tenant verification screen under Robolectric against a stub
 * backend. setUp serves one path through the pickers: city 1, community 2, building 10, unit 20
 * and room 30, plus the owner phone lookup for that room. Tests open the screen, walk the chained
 * picker popups through pick and pickRoom, choose a role, and send an ID and a phone through
 * submit. They then check toasts, whether the screen finishes, and the query parameters the
 * backend recorded. Each test gets its own Host, and tests that register a route for the same
 * request expect their reply to be the one served.
 */
package com.calnovan.xinleju.common.view.o2o;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calnovan.stubs.backend.RecordedRequest;
import com.calnovan.xinleju.GlobalConstants;
import com.calnovan.xinleju.R;
import com.calnovan.xinleju.business.index.Login;
import com.calnovan.xinleju.business.index.Views;
import com.calnovan.xinleju.business.index.ui.IndexActivity;
import com.calnovan.xinleju.testsupport.Host;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Verify as owner, family or tenant: pick the community and room, the role, and send the proof. */
@RunWith(RobolectricTestRunner.class)
public class OwnerApproveTest {

	/**
	 * A new Host is built for each test in setUp, so backend routes and launched activities never
	 * carry from one test to the next.
	 */
	private Host host;
	/**
	 * pickRoom and submit both read this field, so every test assigns it before calling either.
	 */
	private O2oRegitOwnerApproveActivity approve;

	@Before
	public void setUp() throws Exception {
		// The shared start routes load first, and the lines below add the routes the verification
		// screen needs on top of them.
		host = new Host("src/test/resources/start/routes.json");
		// The login is stored before any activity is launched, so the screens read it when they
		// are created.
		Login.as(host, GlobalConstants.ID_REGISTER);
		// The picker row for this city shows province and city joined by one space, "江苏 南京", which
		// is the text pick and pickRoom match.
		host.backend.route("GET", "/v1/city_list").reply(200, "{\"city_list\":[{\"id\":\"1\",\"province_name\":\"江苏\",\"city_name\":\"南京\"}]}");
		// has_more is false, so the community picker asks for a single page unless a test
		// overrides this route.
		host.backend.route("GET", "/v1/community_list").query("city_id", "1").reply(200,
				"{\"has_more\":false,\"community_list\":[{\"id\":2,\"name\":\"阳光小区\"}]}");
		host.backend.route("GET", "/v1/building_list").query("community_id", "2").reply(200,
				"{\"building_list\":[{\"id\":10,\"name\":\"1栋\",\"community_id\":2}]}");
		host.backend.route("GET", "/v1/unit_list").query("building_id", "10").reply(200, "{\"unit_list\":[{\"id\":20,\"name\":\"2\"}]}");
		host.backend.route("GET", "/v1/room_list").query("unit_id", "20").reply(200, "{\"room_list\":[{\"id\":30,\"name\":\"301\"}]}");
		// The lookup is keyed on comm_id 2 and room_id 30, the ids that pickRoom ends on; the
		// owner test expects this number masked on screen.
		host.backend.route("GET", "/property/owner/phone").query("comm_id", "2").query("room_id", "30").reply(200,
				"{\"Message\":{\"Head\":{\"IsSucc\":\"1\",\"ErrMsg\":\"\"},\"MobilePhone\":\"13812345678\"}}");
	}

	@After
	public void tearDown() {
		host.stop();
	}

	/** Taps the row showing {@code text} in the list of the picker popup now open. */
	private void pick(String text) throws Exception {
		// Lists arrive from the backend on other threads, so the helper retries up to 20 times
		// with 300 ms of looper each, about 6 s in all, before giving up.
		for (int wait = 0; wait < 20; wait++) {
			host.run(300);
			// The helper takes the newest popup, so after a pick that opens the next picker level,
			// the next call searches that level.
			PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
			ListView list = popup == null ? null : Views.first(popup.getContentView(), ListView.class);
			ListAdapter adapter = list == null ? null : list.getAdapter();
			// A missing popup, list or adapter leaves adapter null, which skips the scan and moves
			// on to the next wait.
			for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
				// A fresh row is built because convertView is null, and that row is never attached
				// to the list. The click therefore only counts if the adapter sets its own click
				// listener on the row.
				View row = adapter.getView(i, null, list);
				TextView name = (TextView) row.findViewById(R.id.o2o_regit_city_choose_item_city_name);
				if (name != null && text.equals(name.getText().toString())) {
					row.performClick();
					return;
				}
			}
		}
		// Reached when no row showed the text within the roughly 6 s of waiting.
		throw new AssertionError("no row " + text);
	}

	/** The names in the list of the picker popup opened last. */
	private List<String> rows() {
		// This expects a popup to be showing and holding a ListView, and it does not wait for the
		// list to fill. Callers poll it themselves.
		ListView list = Views.first(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), ListView.class);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			TextView name = (TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.o2o_regit_city_choose_item_city_name);
			// Rows that lack the name TextView are skipped, so the result holds picker names only.
			if (name != null) {
				names.add(name.getText().toString());
			}
		}
		return names;
	}

	/** Picks 江苏 南京 阳光小区, then building 1栋, unit 2, room 301. */
	private void pickRoom() throws Exception {
		// The community layout opens the city picker, and picking a city replaces it with that
		// city's communities.
		approve.findViewById(R.id.o2o_regit_owner_approve_community_layout).performClick();
		pick("江苏 南京");
		pick("阳光小区");
		// The house code layout opens the building picker, which then chains to unit and then
		// room.
		approve.findViewById(R.id.o2o_regit_owner_approve_house_code_layout).performClick();
		pick("1栋");
		pick("2");
		pick("301");
		// This gives the last selection and any reply it triggers time to reach the screen before
		// callers read its texts.
		host.run(300);
	}

	/**
	 * Both fields are set even when the role hides the ID field. The button is found by its text
	 * "提交".
	 */
	private void submit(String id, String phone) {
		((EditText) approve.findViewById(R.id.o2o_regit_owner_approve_idnumber_tv)).setText(id);
		((EditText) approve.findViewById(R.id.o2o_regit_owner_approve_telnumber_tv)).setText(phone);
		Views.tap(approve, "提交");
	}

	/**
	 * Goes the full route from the main screen's menu, verifies as owner, and checks both the
	 * return to the main screen and the request sent.
	 */
	@Test
	public void ownerVerifiedForTheirRoomReturnsToTheMainScreen() throws Exception {
		// IsSucc "1" is the success flag in the Message head.
		host.backend.route("GET", "/property/owner/authenticate").reply(200,
				"{\"Message\":{\"Head\":{\"IsSucc\":\"1\",\"ErrMsg\":\"\"},\"CustID\":\"C1\",\"CustName\":\"李\"}}");
		IndexActivity index = host.launch(IndexActivity.class);
		index.findViewById(R.id.index_menu_auth).performClick();
		approve = host.runUntil(O2oRegitOwnerApproveActivity.class);
		pickRoom();
		// The summary puts two spaces between the city label and the community name.
		assertTrue(Host.texts(approve).contains("江苏 南京  阳光小区"));
		// Building, unit and room names are joined with 楼, 单元 and 号 into one room line.
		assertTrue(Host.texts(approve).contains("1栋楼2单元301号"));
		approve.findViewById(R.id.o2o_regit_owner_approve_choose_role_layout).performClick();
		approve.findViewById(R.id.o2o_regit_owner_approve_owner_houseowner).performClick();
		// The phone from the lookup is shown masked. For 13812345678, the digits 1, 3, 1 and the
		// final 8 remain, giving 13x-1xxx-xxx8.
		assertTrue(Host.texts(approve).contains("13x-1xxx-xxx8"));
		submit("320102198001011234", "13812345678");
		// A successful verification starts IndexActivity and finishes this screen.
		IndexActivity back = host.runUntil(IndexActivity.class);
		assertTrue(back != null && approve.isFinishing());
		assertTrue(ShadowToast.showedToast("认证成功"));
		RecordedRequest sent = host.backend.lastRequest("/property/owner/authenticate");
		// The request carries the ids of the room and community picked, not their names.
		assertEquals("30", sent.query("room_id"));
		assertEquals("2", sent.query("comm_id"));
		assertEquals("13812345678", sent.query("phone"));
		assertEquals("320102198001011234", sent.query("id_code"));
	}

	/**
	 * Checks the guards that stop a send: no house code before a community, and no badly formed ID
	 * or phone.
	 */
	@Test
	public void submitNeedsACommunityBeforeTheRoomAndWellFormedNumbers() throws Exception {
		// The screen is launched directly, so no community has been chosen yet.
		approve = host.launch(O2oRegitOwnerApproveActivity.class);
		approve.findViewById(R.id.o2o_regit_owner_approve_house_code_layout).performClick();
		assertEquals("请先选择小区！", ShadowToast.getTextOfLatestToast());
		approve.findViewById(R.id.o2o_regit_owner_approve_owner_houseowner_family).performClick();
		// This ID has 17 digits, one short of 18, and is refused.
		submit("32010219800101123", "13812345678");
		assertEquals("请输入正确的身份证号！", ShadowToast.getTextOfLatestToast());
		approve.findViewById(R.id.o2o_regit_owner_approve_owner_renter).performClick();
		// The tenant role hides the ID field with INVISIBLE rather than GONE.
		assertEquals(View.INVISIBLE, approve.findViewById(R.id.o2o_regit_owner_approve_idnumber_tv).getVisibility());
		// This phone has 10 digits, one short of 11, and is refused.
		submit("", "1381234567");
		assertEquals("请输入正确的手机号！", ShadowToast.getTextOfLatestToast());
		// The wait gives a wrongly sent request time to arrive, so the null below proves nothing
		// was sent.
		host.run(200);
		assertNull(host.backend.lastRequest("/property/lessee/authenticate"));
	}

	/**
	 * With a valid tenant phone, the only thing missing is the room, and that is what the toast
	 * names.
	 */
	@Test
	public void submitBeforeARoomIsPickedAsksForOne() throws Exception {
		approve = host.launch(O2oRegitOwnerApproveActivity.class);
		approve.findViewById(R.id.o2o_regit_owner_approve_owner_renter).performClick();
		submit("", "13812345678");
		assertEquals("请先选择小区和房号！", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Checks the two failure paths of a tenant verification, and that the screen stays open after
	 * both.
	 */
	@Test
	public void refusedTenantVerificationShowsTheServersReason() throws Exception {
		// The two routes differ only in owner_phone. This one refuses with IsSucc "0" and a reason
		// in ErrMsg.
		host.backend.route("GET", "/property/lessee/authenticate").query("owner_phone", "13812345678").reply(200,
				"{\"Message\":{\"Head\":{\"IsSucc\":\"0\",\"ErrMsg\":\"房主手机号不符\"}}}");
		// An empty JSON object has no Message head at all, and the screen falls back to its own
		// generic failure text.
		host.backend.route("GET", "/property/lessee/authenticate").query("owner_phone", "13900000000").reply(200, "{}");
		approve = host.launch(O2oRegitOwnerApproveActivity.class);
		pickRoom();
		approve.findViewById(R.id.o2o_regit_owner_approve_owner_renter).performClick();
		submit("", "13812345678");
		// The wait lets the reply arrive on its thread and its toast be shown.
		host.run(500);
		assertEquals("房主手机号不符", ShadowToast.getTextOfLatestToast());
		assertEquals("30", host.backend.lastRequest("/property/lessee/authenticate").query("room_id"));
		submit("", "13900000000");
		host.run(500);
		assertEquals("认证失败！", ShadowToast.getTextOfLatestToast());
		// Neither failure finishes the screen, so the user can try again.
		assertFalse(approve.isFinishing());
	}

	/**
	 * Checks that pulling up on a community with no buildings does not leave the list stuck
	 * refreshing.
	 */
	@Test
	public void pullingUpACommunityWithNoBuildingsEndsTheRefresh() throws Exception {
		// This replaces setUp's building reply for community 2 with an empty list.
		host.backend.route("GET", "/v1/building_list").query("community_id", "2").reply(200, "{\"building_list\":[]}");
		approve = host.launch(O2oRegitOwnerApproveActivity.class);
		approve.findViewById(R.id.o2o_regit_owner_approve_community_layout).performClick();
		pick("江苏 南京");
		pick("阳光小区");
		// The community popup is kept so the loop below can tell when the building popup has
		// replaced it as the newest.
		PopupWindow communities = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		approve.findViewById(R.id.o2o_regit_owner_approve_house_code_layout).performClick();
		PopupWindow popup = communities;
		// The loop waits up to 20 rounds of 300 ms for a popup other than the community one to
		// appear.
		for (int wait = 0; popup == communities && wait < 20; wait++) {
			host.run(300);
			popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		}
		PullToRefreshListView buildings = Views.first(popup.getContentView(), PullToRefreshListView.class);
		// A pull-up from the end of the list asks for the next page.
		Views.dragUp(buildings);
		assertFalse(buildings.isRefreshing());
	}

	/**
	 * Checks that a paged community list loads its second page once and shows both pages in order.
	 */
	@Test
	public void aCityWithASecondPageOfCommunitiesListsBothPagesOnce() throws Exception {
		// has_more true makes the picker ask for another page.
		host.backend.route("GET", "/v1/community_list").query("city_id", "1").reply(200,
				"{\"has_more\":true,\"community_list\":[{\"id\":2,\"name\":\"阳光小区\"}]}");
		// The second page is asked for with since_id set to the id of the last community received,
		// here 2.
		host.backend.route("GET", "/v1/community_list").query("city_id", "1").query("since_id", "2").reply(200,
				"{\"has_more\":false,\"community_list\":[{\"id\":5,\"name\":\"月亮湾\"}]}");
		approve = host.launch(O2oRegitOwnerApproveActivity.class);
		approve.findViewById(R.id.o2o_regit_owner_approve_community_layout).performClick();
		pick("江苏 南京");
		// Picking 月亮湾 succeeds only once the second page has been loaded, because pick keeps
		// retrying until the row appears.
		pick("月亮湾");
		assertEquals(Arrays.asList("阳光小区", "月亮湾"), rows());
		// Exactly two requests were made, one per page, so the second page was not fetched twice.
		assertEquals(2, host.backend.requests("/v1/community_list").size());
	}

	/**
	 * Checks that pulling up the building list asks for the page after the last building shown.
	 */
	@Test
	public void pullingUpTheBuildingsAsksForThoseAfterTheLastOne() throws Exception {
		// since_id 10 is the id of the only building in the first page.
		host.backend.route("GET", "/v1/building_list").query("community_id", "2").query("since_id", "10").reply(200,
				"{\"building_list\":[{\"id\":11,\"name\":\"2栋\",\"community_id\":2}]}");
		approve = host.launch(O2oRegitOwnerApproveActivity.class);
		approve.findViewById(R.id.o2o_regit_owner_approve_community_layout).performClick();
		pick("江苏 南京");
		pick("阳光小区");
		approve.findViewById(R.id.o2o_regit_owner_approve_house_code_layout).performClick();
		// The drag only has a list to act on once the first page, holding 1栋, is shown.
		for (int wait = 0; wait < 20 && !rows().contains("1栋"); wait++) {
			host.run(300);
		}
		Views.dragUp(Views.first(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(),
				PullToRefreshListView.class));
		// The loop waits until the second page's row has been appended.
		for (int wait = 0; wait < 20 && rows().size() < 2; wait++) {
			host.run(300);
		}
		assertEquals(Arrays.asList("1栋", "2栋"), rows());
	}
}
