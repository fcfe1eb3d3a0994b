/*
 * UI tests that walk the house authentication wizard, the gate dialog shown to a user without a
 * house, and the my-houses pages, checking toasts, visible texts and the query and form fields of
 * the backend requests. REGISTERED is a user_get reply with no house domains; Ui.USER is used
 * where a user with houses is needed. myPage opens the mine page from the home screen with
 * user_get answering the given user. toRoleStep picks the first community, then the first room,
 * and arrives at the role step where each test chooses a role.
 */
package com.calnovan.xinleju.business.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;

import com.calnovan.stubs.backend.RecordedRequest;
import com.calnovan.xinleju.GlobalConstants;
import com.calnovan.xinleju.R;
import com.calnovan.xinleju.business.account.auth.AuthActivity;
import com.calnovan.xinleju.business.account.auth.AuthInfoActivity;
import com.calnovan.xinleju.business.account.auth.HouseManagerActivity;
import com.calnovan.xinleju.business.account.mine.ui.MyMoreActivity;
import com.calnovan.xinleju.business.index.ui.IndexActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * Owner / family / tenant authentication (and the authentication gate, TipAuthDialog), my authenticated
 * houses, manage a room's members.
 */
@RunWith(RobolectricTestRunner.class)
public class AuthTest extends Ui.Stage {

	/** A registered user who has not authenticated a house (idType 1). */
	private static final String REGISTERED = "{\"code\":\"success\",\"user_info\":{\"uuid\":\"u103\",\"nickname\":\"新人\","
			+ "\"phone_number\":\"13800000003\",\"company_id\":\"0\"},\"current_domain\":{\"id\":0,\"community_id\":1,"
			+ "\"group_id\":\"1\"},\"user_domain\":[]}";


	private MyMoreActivity myPage(String user) throws Exception {
		// user_get answers with the given user, so the mine page shows that user's state.
		host.backend.route("GET", "/v1/user_get").reply(200, user);
		Ui.click(Ui.home(host, user), R.id.index_menu_mine);
		return host.runUntil(MyMoreActivity.class);
	}

	private ListView list(AuthActivity auth, int id) {
		return (ListView) auth.findViewById(id);
	}

	private AuthActivity toRoleStep(AuthActivity auth) throws Exception {
		// Gives the community list time to load before its first row is tapped.
		host.run(600);
		Ui.tapRow(list(auth, R.id.select_city_community_activity_community_list_view), 0);
		Ui.click(auth, R.id.select_city_community_activity_next_btn);
		// The longer wait covers the building, unit and room requests that follow choosing a
		// community.
		host.run(800);
		Ui.tapRow(list(auth, R.id.select_build_activity_house_list_view), 0);
		Ui.click(auth, R.id.select_build_activity_next_btn);
		host.run(100);
		return auth;
	}

	@Test
	public void ownerAuthenticatesAHouse() throws Exception {
		Ui.click(myPage(REGISTERED), R.id.my_more_authinfo_layout);
		AuthActivity auth = host.runUntil(AuthActivity.class);
		host.run(600);
		ListView communities = list(auth, R.id.select_city_community_activity_community_list_view);
		// A single community row, as the assertion message says: only communities with property
		// service are listed.
		assertEquals("only communities with property service", 1, Ui.rows(communities));
		assertEquals("幸福小区", Ui.texts(Ui.row(communities, 0)).get(0));
		toRoleStep(auth);
		// The building 11 and unit 21 chosen on the way are sent to the unit and room lists.
		assertEquals("11", host.backend.lastRequest("/v1/unit_list").query("building_id"));
		assertEquals("21", host.backend.lastRequest("/v1/room_list").query("unit_id"));
		assertEquals("深圳市 幸福小区 1-1-501", Ui.text(auth, R.id.select_role_activity_location_tv));

		((RadioButton) auth.findViewById(R.id.select_role_activity_role_fangzhu)).setChecked(true);
		Ui.type(auth, R.id.select_role_activity_idcardnumber_et, "440301199001011234");
		// After success the app reloads the user, and this reply gives it a user with houses.
		host.backend.route("GET", "/v1/user_get").reply(200, Ui.USER);
		Ui.click(auth, R.id.select_role_activity_finish_btn);
		host.run(600);
		RecordedRequest sent = host.backend.lastRequest("/property/owner/authenticate");
		// The owner request carries room 501, community 1 and the ID number as query params.
		assertEquals("501", sent.query("room_id"));
		assertEquals("1", sent.query("comm_id"));
		assertEquals("440301199001011234", sent.query("id_code"));
		assertEquals("认证成功", Ui.toast());
		assertEquals(GlobalConstants.ID_AUTH_OWNER, GlobalConstants.idType);
		assertTrue(auth.isFinishing());
	}

	@Test
	public void authenticationStepsCheckTheChoicesAndShowTheRefusal() throws Exception {
		Ui.click(myPage(REGISTERED), R.id.my_more_authinfo_layout);
		AuthActivity auth = host.runUntil(AuthActivity.class);
		host.run(600);
		// Next with no community chosen is refused with a toast before any request.
		Ui.click(auth, R.id.select_city_community_activity_next_btn);
		assertEquals("请选择小区", Ui.toast());
		ListView cities = list(auth, R.id.select_city_community_activity_city_list_view);
		// City row 1 has no community, which the next click refuses.
		Ui.tapRow(cities, 1);
		host.run(500);
		Ui.click(auth, R.id.select_city_community_activity_next_btn);
		assertEquals("所选城市没有可用的小区，请重新选择", Ui.toast());
		Ui.tapRow(cities, 0);
		host.run(500);
		Ui.tapRow(list(auth, R.id.select_city_community_activity_community_list_view), 0);
		Ui.click(auth, R.id.select_city_community_activity_next_btn);
		host.run(800);
		Ui.click(auth, R.id.select_build_activity_next_btn);
		assertEquals("请选择室号", Ui.toast());
		// Row 1 is room 502, as the last authentication request confirms.
		Ui.tapRow(list(auth, R.id.select_build_activity_house_list_view), 1);
		Ui.click(auth, R.id.select_build_activity_next_btn);
		host.run(100);

		Ui.click(auth, R.id.select_role_activity_finish_btn);
		assertEquals("请选择身份！", Ui.toast());
		((RadioButton) auth.findViewById(R.id.select_role_activity_role_jiaren)).setChecked(true);
		// A ten-digit ID is refused locally, so no family authentication request is sent.
		Ui.type(auth, R.id.select_role_activity_idcardnumber_et, "4403011990");
		Ui.click(auth, R.id.select_role_activity_finish_btn);
		assertEquals("请输入正确的身份证号！", Ui.toast());
		assertEquals(0, host.backend.requests("/property/owner/family/authenticate").size());
		((RadioButton) auth.findViewById(R.id.select_role_activity_role_fangzhu)).setChecked(true);
		// This ID passes the local check; the server's refusal message is toasted and the screen
		// stays open.
		Ui.type(auth, R.id.select_role_activity_idcardnumber_et, "000000000000000000");
		Ui.click(auth, R.id.select_role_activity_finish_btn);
		host.run(600);
		assertEquals("身份证号与房主不符", Ui.toast());
		assertFalse(auth.isFinishing());
		// A 500 with a non-JSON body leads to the generic failure toast.
		host.backend.route("GET", "/property/owner/authenticate").reply(500, "oops");
		Ui.type(auth, R.id.select_role_activity_idcardnumber_et, "440301199001011234");
		Ui.click(auth, R.id.select_role_activity_finish_btn);
		host.run(600);
		assertEquals("认证失败", Ui.toast());
		assertEquals("502", host.backend.lastRequest("/property/owner/authenticate").query("room_id"));
	}

	@Test
	public void unauthenticatedUserIsSentToAuthenticateAndBack() throws Exception {
		host.backend.route("GET", "/v1/user_get").reply(200, REGISTERED);
		IndexActivity index = Ui.home(host, REGISTERED);
		Ui.click(index, R.id.index_yue_activity);
		// As a registered user without a house, this entry opens the gate dialog instead of its
		// feature.
		assertTrue(Ui.dialogShows("此功能只对认证业主开放，快去认证吧"));
		Ui.clickInDialog("认 证");
		AuthActivity auth = host.runUntil(AuthActivity.class);
		toRoleStep(auth);
		((RadioButton) auth.findViewById(R.id.select_role_activity_role_zuhu)).setChecked(true);
		// The tenant role hides the ID field, so nothing is typed before finishing.
		assertEquals(View.GONE, auth.findViewById(R.id.select_role_activity_idcardnumber_et).getVisibility());
		Ui.click(auth, R.id.select_role_activity_finish_btn);
		// Finishing as tenant returns to the main screen; the lessee request still carries room
		// 501.
		host.runUntil(IndexActivity.class);
		RecordedRequest sent = host.backend.lastRequest("/property/lessee/authenticate");
		assertEquals("501", sent.query("room_id"));
		assertTrue(auth.isFinishing());
	}

	@Test
	public void myHousesAndTheMembersOfARoom() throws Exception {
		Ui.click(myPage(Ui.USER), R.id.my_more_authinfo_layout);
		AuthInfoActivity houses = host.runUntil(AuthInfoActivity.class);
		ListView list = (ListView) houses.findViewById(R.id.my_auth_list_view);
		// Two authenticated houses, each row showing its contact and its address.
		assertEquals(2, Ui.rows(list));
		List<String> first = Ui.texts(Ui.row(list, 0));
		assertTrue(first.toString(), first.contains("联系人：小王") && first.contains("房屋：幸福小区1栋1单元501"));
		assertTrue(Ui.texts(Ui.row(list, 1)).contains("房屋：和平小区2栋1单元601"));
		Ui.click(houses, R.id.my_auth_newhouse);
		host.runUntil(AuthActivity.class);

		Ui.tapRow(list, 0);
		HouseManagerActivity room = host.runUntil(HouseManagerActivity.class);
		host.run(600);
		assertEquals("幸福小区", Ui.text(room, R.id.my_auth_house_manager_community_text));
		// The room screen asks for the members of room 501.
		assertEquals("501", host.backend.lastRequest("/v1/user_list").query("room_id"));
		ListView members = (ListView) room.findViewById(R.id.my_auth_house_manager_list_view);
		assertEquals(2, Ui.rows(members));
		assertTrue(Ui.texts(Ui.row(members, 1)).contains("小李(家人)"));
		// Deleting row 1 sends the member's domain id 8, toasts success and removes the row.
		Ui.row(members, 1).findViewById(R.id.my_auth_house_manager_item_delete_btn).performClick();
		host.run(600);
		assertEquals("8", host.backend.lastRequest("/v1/user_domain_delete").field("id"));
		assertEquals("删除【小李】成功", Ui.toast());
		assertEquals(1, Ui.rows(members));
		// Deleting the remaining member fails, and the row stays.
		Ui.row(members, 0).findViewById(R.id.my_auth_house_manager_item_delete_btn).performClick();
		host.run(600);
		assertEquals("删除失败", Ui.toast());
		assertEquals(1, Ui.rows(members));

		Ui.tapRow(list, 1);
		room = host.runUntil(HouseManagerActivity.class);
		host.run(600);
		assertEquals("和平小区", Ui.text(room, R.id.my_auth_house_manager_community_text));
		// The second house has no members, which the room screen reports by toast.
		assertEquals("没有室成员", Ui.toast());
	}
}
