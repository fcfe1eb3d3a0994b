/*
 * Exercises the new-house screens against the routed backend: the project list with its type
 * filter and paging, the project detail and its sub-screens, recommending customers, the share
 * activities and the invite screen. Screens that need a project get the row built by project() in
 * the housebean extra. Sharing is checked through UMSocialService.getLastPosted, and a share the
 * platform confirms is simulated by calling its listener directly. PhoneContacts answers the
 * contacts queries so the contact picker has rows to show.
 */
package com.calnovan.xinleju.business.apartment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ListView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.calnovan.stubs.backend.RecordedRequest;
import com.calnovan.xinleju.R;
import com.calnovan.xinleju.business.account.login.TipLoginDialog;
import com.calnovan.xinleju.business.apartment.bean.NewHouseBean;
import com.calnovan.xinleju.business.apartment.bean.NewHouseContacts;
import com.calnovan.xinleju.business.index.ui.IndexActivity;
import com.calnovan.xinleju.common.widget.LazyViewPager;
import com.calnovan.xinleju.framework.share.ShareDialog;
import com.calnovan.xinleju.testsupport.Host;
import com.calnovan.xinleju.testsupport.Provider;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMSocialService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** New-house projects, their details, recommending customers, the activities and invitations. */
@RunWith(RobolectricTestRunner.class)
public class NewHouseTest extends Ui.OwnerScreens {

	/**
	 * Common prefix; endpoints under listings, recommended and share are appended to it.
	 */
	private static final String API = "/xinleju-web/api/";

	/** The project row as the hub builds it for the detail and recommend screens. */
	private static NewHouseBean.HouseList project() {
		// HouseList is an inner class, so it needs a NewHouseBean instance to be created; only id
		// h1, title, area and two amount fields are set.
		NewHouseBean.HouseList house = new NewHouseBean().new HouseList();
		house.houseid = "h1";
		house.housetitle = "阳光花园";
		house.floorArea = "滨江";
		house.hireGold = "3000";
		house.prizeWithout = "500";
		return house;
	}

	@Test
	public void projectListShowsTheServersProjectsFiltersByTypeAndPages() throws Exception {
		NewHouseActivity screen = host.launch(NewHouseActivity.class);
		Ui.settle(host);
		List<String> texts = Host.texts(screen);
		assertTrue(texts.toString(), texts.contains("阳光花园") && texts.contains("开盘特惠"));

		Ui.click(screen, "建筑类型");
		ListView types = (ListView) Ui.popup().findViewById(R.id.lv_list);
		// The popup's third row (position 2) is clicked straight on the ListView. The list is then
		// asked for again with typeId 2 from page 1, and its rows replace the first page's
		// projects.
		types.performItemClick(types.getChildAt(2), 2, 2);
		Ui.settle(host);
		RecordedRequest sent = host.backend.lastRequest(API + "listings/listingsList.tjson");
		assertEquals("2", sent.field("typeId"));
		assertEquals("1", sent.field("pageNum"));
		texts = Host.texts(screen);
		assertTrue(texts.toString(), texts.contains("洋房") && texts.contains("江南公寓") && !texts.contains("阳光花园"));

		// The first pull-up asks for page 2. The second pull finds no further page, so the count
		// stays at two requests: the filter's page 1 and this page 2.
		Ui.pull(true, (PullToRefreshBase<?>) screen.findViewById(R.id.new_house_listview));
		Ui.settle(host);
		assertEquals("2", host.backend.lastRequest(API + "listings/listingsList.tjson").field("pageNum"));
		Ui.pull(true, (PullToRefreshBase<?>) screen.findViewById(R.id.new_house_listview));
		Ui.settle(host);
		assertEquals("past the last page nothing is asked", 2, host.backend.requests(API + "listings/listingsList.tjson").size());

		// The row's 马上推荐 button opens the recommend screen with that row's project, h3 in the
		// routed data, serialized in housebean.
		Ui.click(screen, "马上推荐");
		Intent recommend = Ui.nextStarted();
		assertEquals(NewHouseRecommendActivity.class.getName(), recommend.getComponent().getClassName());
		assertEquals("h3", ((NewHouseBean.HouseList) recommend.getSerializableExtra("housebean")).houseid);
	}

	/**
	 * A first page with an empty banner list and maxnum 1 must still fill the project list.
	 */
	@Test
	public void projectListShowsTheProjectsWhenThereAreNoBanners() throws Exception {
		host.backend.route("POST", API + "listings/firstListingsPage.tjson").reply(200, "{\"result\":\"1\",\"data\":{\"maxnum\":\"1\","
				+ "\"imglist\":[],\"houselist\":[{\"houseid\":\"h1\",\"housetitle\":\"阳光花园\",\"floorArea\":\"滨江\"}]}}");
		NewHouseActivity screen = host.launch(NewHouseActivity.class);
		Ui.settle(host);
		assertTrue(Host.texts(screen).contains("阳光花园"));
	}

	/**
	 * The detail loads by the houseid extra. The phone text opens a dialog listing the number, and
	 * choosing it starts ACTION_CALL with a tel: URI of the same digits.
	 */
	@Test
	public void projectDetailShowsTheProjectAndCallsTheSalesOffice() throws Exception {
		Intent intent = new Intent().putExtra("houseid", "h1").putExtra("housebean", project());
		NewHouseDetailActivity detail = host.launch(NewHouseDetailActivity.class, intent);
		Ui.settle(host);
		assertEquals("h1", host.backend.lastRequest(API + "listings/listingsDetails.tjson").field("houseid"));
		List<String> texts = Host.texts(detail);
		assertTrue(texts.toString(), texts.contains("阳光花园") && texts.contains("(阳光置业)")
				&& texts.contains("2015-09-01至2015-10-01") && texts.contains("A户型"));

		Ui.click(detail, R.id.new_house_tel_textview);
		Ui.clickInDialog("057188888888");
		Intent call = Ui.nextStarted();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:057188888888", call.getDataString());
	}

	@Test
	public void projectDetailLeadsToItsMapItsInformationAndItsHouseTypes() throws Exception {
		Intent intent = new Intent().putExtra("houseid", "h1").putExtra("housebean", project());
		NewHouseDetailActivity detail = host.launch(NewHouseDetailActivity.class, intent);
		Ui.settle(host);

		// The location screen centres the map on 30.2, 120.1 with one overlay; the doubles are
		// compared within 1e-9.
		Ui.click(detail, R.id.new_house_building_location_linearlayout);
		NewHouseDetailLocationActivity map = (NewHouseDetailLocationActivity) host.startNext();
		BaiduMap baiduMap = ((MapView) map.findViewById(R.id.myMapView)).getMap();
		assertEquals(1, baiduMap.getOverlays().size());
		assertEquals(30.2, baiduMap.getCenter().latitude, 1e-9);
		assertEquals(120.1, baiduMap.getCenter().longitude, 1e-9);

		Ui.click(detail, R.id.new_house_building_info_linearlayout);
		Activity info = host.startNext();
		Ui.settle(host);
		assertEquals("h1", host.backend.lastRequest(API + "listings/listingsInfo.tjson").field("houseid"));
		assertTrue(Host.texts(info).contains("阳光置业有限公司"));

		// The house-type pager starts with one page, and tapping the 三室 tab makes it two.
		Ui.click(detail, "A户型");
		Activity types = host.startNext();
		Ui.settle(host);
		assertEquals("h1", host.backend.lastRequest(API + "listings/getListingsTypePic.tjson").field("houseid"));
		LazyViewPager pager = (LazyViewPager) types.findViewById(R.id.vp_house_type);
		assertEquals(1, pager.getAdapter().getCount());
		Ui.click(types, "三室");
		assertEquals(2, pager.getAdapter().getCount());
	}

	/**
	 * 王五 is added to the list with tv_add, while 赵六 is left in the fields. tv_sure still sends 赵六
	 * at index 1, so confirming includes what is still typed.
	 */
	@Test
	public void recommendingCustomersSendsThemForTheProject() throws Exception {
		NewHouseRecommendActivity screen = host.launch(NewHouseRecommendActivity.class,
				new Intent().putExtra("housebean", project()));
		assertTrue(Host.texts(screen).contains("阳光花园"));
		Ui.type(screen, R.id.et_name, "王五");
		Ui.type(screen, R.id.et_tel, "13800000001");
		Ui.click(screen, R.id.tv_add);
		Ui.type(screen, R.id.et_name, "赵六");
		Ui.type(screen, R.id.et_tel, "15900000002");
		Ui.click(screen, R.id.tv_sure);
		Ui.settle(host);

		RecordedRequest sent = host.backend.lastRequest(API + "recommended/recommendedListings.tjson");
		assertEquals("h1", sent.field("listingsId"));
		assertEquals("王五", sent.field("customerList.0.customerName"));
		assertEquals("15900000002", sent.field("customerList.1.customerTel"));
		assertEquals("推荐成功", Ui.toast());
		assertTrue(screen.isFinishing());
	}

	@Test
	public void recommendChecksEachCustomerAndShowsWhomTheServerRefused() throws Exception {
		NewHouseRecommendActivity screen = host.launch(NewHouseRecommendActivity.class,
				new Intent().putExtra("housebean", project()));
		// Each row holds a name, a phone and the expected toast. The phone is checked before the
		// name: an empty phone gives a prompt, while ten digits or eleven digits starting 148 are
		// format errors. Only a valid number reaches the name check.
		String[][] cases = { { "", "", "请输入电话号码" }, { "", "1380000000", "电话号码格式错误" },
				{ "", "14800000001", "电话号码格式错误" }, { "", "13800000001", "请输入姓名" } };
		for (String[] c : cases) {
			Ui.type(screen, R.id.et_name, c[0]);
			Ui.type(screen, R.id.et_tel, c[1]);
			Ui.click(screen, R.id.tv_add);
			assertEquals(c[2], Ui.toast());
		}
		// Confirming with no valid customer added shows 名字不能为空.
		Ui.click(screen, R.id.tv_sure);
		assertEquals("名字不能为空", Ui.toast());

		// The phone's contacts picked in the contact screen replace the list.
		Ui.click(screen, R.id.tv_search_contacts);
		Intent pick = Ui.nextStarted();
		assertEquals(NewHouseSearchContactActivity.class.getName(), pick.getComponent().getClassName());
		// Ten contacts, numbered 13800000010 to 13800000019, fill the list to its limit, so the
		// next add is refused with 最多可推荐10人.
		ArrayList<NewHouseContacts> picked = new ArrayList<NewHouseContacts>();
		for (int i = 0; i < 10; i++) {
			NewHouseContacts c = new NewHouseContacts();
			c.setName("客户" + i);
			c.setNumber("1380000001" + i);
			picked.add(c);
		}
		shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("contact", picked));
		Ui.type(screen, R.id.et_name, "王五");
		Ui.type(screen, R.id.et_tel, "13900000009");
		Ui.click(screen, R.id.tv_add);
		assertEquals("最多可推荐10人", Ui.toast());

		// A reply that lists a refused customer shows its name and reason in a dialog and leaves
		// the screen open instead of finishing.
		host.backend.route("POST", API + "recommended/recommendedListings.tjson").reply(200, "{\"result\":\"1\","
				+ "\"data\":{\"failureList\":[{\"failureName\":\"客户3\",\"failureReason\":\"已被推荐\"}]}}");
		Ui.click(screen, R.id.tv_sure);
		Ui.settle(host);
		// Only indices 0 to 9 are sent; the refused eleventh add never entered the list.
		RecordedRequest ten = host.backend.lastRequest(API + "recommended/recommendedListings.tjson");
		assertEquals("客户9", ten.field("customerList.9.customerName"));
		assertNull("the eleventh is not sent", ten.field("customerList.10.customerName"));
		assertTrue(Ui.find(Ui.dialog().getWindow().getDecorView(), "客户3        已被推荐") != null);
		assertFalse(screen.isFinishing());

		// With result 0 the server's message is shown as a toast.
		host.backend.route("POST", API + "recommended/recommendedListings.tjson").reply(200,
				"{\"result\":\"0\",\"message\":\"楼盘已下架\"}");
		Ui.click(screen, R.id.tv_sure);
		Ui.settle(host);
		assertEquals("楼盘已下架", Ui.toast());
	}

	/**
	 * The direct-recommend list first asks with typeId 0, and choosing 高层 asks again with typeId
	 * 5. The first row's project, 江南公寓, is then handed to the recommend screen.
	 */
	@Test
	public void directRecommendListsProjectsByTypeToRecommendFor() throws Exception {
		NewHouseRecommentNowActivity screen = host.launch(NewHouseRecommentNowActivity.class);
		Ui.settle(host);
		assertEquals("0", host.backend.lastRequest(API + "listings/listingsList.tjson").field("typeId"));
		Ui.click(screen, R.id.ll_building_type);
		Ui.clickInDialog("高层");
		Ui.settle(host);
		assertEquals("5", host.backend.lastRequest(API + "listings/listingsList.tjson").field("typeId"));
		ListView list = (ListView) screen.findViewById(R.id.lv_buildingsource_select);
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent recommend = Ui.nextStarted();
		assertEquals(NewHouseRecommendActivity.class.getName(), recommend.getComponent().getClassName());
		assertEquals("江南公寓", ((NewHouseBean.HouseList) recommend.getSerializableExtra("housebean")).housetitle);
	}

	/**
	 * Choosing a platform only posts the share text, which holds the reward left and a link to the
	 * project's detail page with listingsId h1. Nothing is reported to the server until the
	 * listener hears a completed share.
	 */
	@Test
	public void activitiesListProjectsToShareAndReportAConfirmedShare() throws Exception {
		AmusementActivity screen = host.launch(AmusementActivity.class);
		Ui.settle(host);
		List<String> texts = Host.texts(screen);
		assertTrue(texts.toString(), texts.contains("阳光花园") && texts.contains("还剩奖励500元") && texts.contains("砸金蛋"));

		Ui.click(screen, "分享");
		assertTrue(Ui.dialog() instanceof ShareDialog);
		Ui.clickInDialog("微信朋友圈");
		UMSocialService shared = UMSocialService.getLastPosted();
		assertEquals(SHARE_MEDIA.WEIXIN_CIRCLE, shared.getPlatform());
		assertTrue(shared.getShareContent(), shared.getShareContent().contains("还剩奖励500元")
				&& shared.getShareContent().contains("listingsDetails.do?listingsId=h1"));
		Ui.settle(host);
		assertTrue("an unconfigured platform shares nothing", host.backend.requests(API + "share/shareListings.tjson").isEmpty());

		// A platform that confirms the share: the app reports it and shows the reward left.
		shared.getListener().onComplete(SHARE_MEDIA.WEIXIN_CIRCLE, 200, null);
		// For WEIXIN_CIRCLE the report carries shareWay 1, and the row's reward then reads 450
		// instead of 500.
		Ui.settle(host);
		RecordedRequest report = host.backend.lastRequest(API + "share/shareListings.tjson");
		assertEquals("h1", report.field("listingsId"));
		assertEquals("1", report.field("shareWay"));
		assertTrue(Host.texts(screen).contains("还剩奖励450元"));

		ListView list = ((PullToRefreshBase<ListView>) screen.findViewById(R.id.mlistview_amuse)).getRefreshableView();
		View row = Ui.find(list, "阳光花园");
		// Walks up to the list's direct child, the view getPositionForView can place.
		while (row.getParent() != list) {
			row = (View) row.getParent();
		}
		list.performItemClick(row, list.getPositionForView(row), 0);
		Intent intent = Ui.nextStarted();
		assertEquals("amusement", intent.getStringExtra("tag"));
		assertEquals("h1", intent.getStringExtra("houseid"));
		// The row opens the detail with tag amusement. Sharing from there starts with the title
		// and the reward after the report, 450.
		NewHouseDetailActivity detail = host.launch(NewHouseDetailActivity.class, intent);
		Ui.settle(host);
		Ui.click(detail, R.id.new_house_share_textview);
		Ui.clickInDialog("QQ好友");
		assertTrue(UMSocialService.getLastPosted().getShareContent().startsWith("阳光花园 还剩奖励450元"));
	}

	/** The phone's contacts, as the contacts provider of a device answers. */
	public static class PhoneContacts extends Provider {
		/**
		 * Returns the same two rows for any query, built on the caller's projection.
		 * MatrixCursor.addRow needs one value per column, so the projection must have three
		 * columns. The numbers carry spaces, dashes and a +86 prefix, and the picker test expects
		 * 15900000002 on screen.
		 */
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			MatrixCursor cursor = new MatrixCursor(projection);
			cursor.addRow(new Object[] { "王五", "W", "138 0000 0001" });
			cursor.addRow(new Object[] { "赵六", "Z", "+86 159-0000-0002" });
			return cursor;
		}
	}

	@Test
	public void contactPickerHandsBackThePhoneContactsChosen() throws Exception {
		// Registers PhoneContacts under the contacts authority so the picker's queries reach it.
		Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
		NewHouseRecommendActivity screen = host.launch(NewHouseRecommendActivity.class,
				new Intent().putExtra("housebean", project()));
		Ui.type(screen, R.id.et_name, "王五");
		Ui.type(screen, R.id.et_tel, "13800000001");
		Ui.click(screen, R.id.tv_add);
		Ui.click(screen, R.id.tv_search_contacts);
		Intent asked = Ui.nextStarted();
		Activity picker = host.launch(NewHouseSearchContactActivity.class, asked);
		// The picker is started knowing the one customer already added, so picking 赵六 makes two.
		// Its result is handed back to the recommend screen with receiveResult.
		assertTrue(Host.texts(picker).contains("已添加 (1人)"));
		Ui.pickItem(picker.getWindow().getDecorView(), "赵六");
		Ui.click(picker, "已添加  (2人)");
		shadowOf(screen).receiveResult(asked, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		host.run(100);
		List<String> texts = Host.texts(screen);
		assertTrue(texts.toString(), texts.contains("王五") && texts.contains("赵六") && texts.contains("15900000002"));
	}

	/**
	 * The list's banner opens the detail with tag autopager for h2, and the activities banner
	 * loads the backend's game.html in the web view.
	 */
	@Test
	public void bannersOpenTheProjectOrTheGame() throws Exception {
		NewHouseActivity list = host.launch(NewHouseActivity.class);
		Ui.settle(host);
		list.findViewById(R.id.iv_header_item).performClick();
		Intent project = Ui.nextStarted();
		assertEquals(NewHouseDetailActivity.class.getName(), project.getComponent().getClassName());
		assertEquals("autopager", project.getStringExtra("tag"));
		assertEquals("h2", project.getStringExtra("houseid"));

		AmusementActivity games = host.launch(AmusementActivity.class);
		Ui.settle(host);
		games.findViewById(R.id.iv_header_item).performClick();
		AmusementWebViewActivity game = (AmusementWebViewActivity) host.startNext();
		assertEquals(host.backend.getBaseUrl() + "/game.html",
				shadowOf((android.webkit.WebView) game.findViewById(R.id.webView)).getLastLoadedUrl());
	}

	/**
	 * The invite screen shows the user's code, YQ8888, and puts it in the shared text.
	 */
	@Test
	public void invitingFriendsSharesMyInviteCode() throws Exception {
		AwardsActivity screen = host.launch(AwardsActivity.class);
		assertTrue(Host.texts(screen).contains("YQ8888"));
		Ui.click(screen, R.id.tv_awards);
		Ui.clickInDialog("微信好友");
		assertTrue(UMSocialService.getLastPosted().getShareContent().contains("注册时输入我的邀请码：YQ8888"));
	}

	/**
	 * With the login cleared, each of the three entry points shows TipLoginDialog, and nothing is
	 * started.
	 */
	@Test
	public void guestsAreAskedToLogInBeforeRecommendingSharingOrInviting() throws Exception {
		IndexActivity.clearLogin();
		NewHouseActivity list = host.launch(NewHouseActivity.class);
		Ui.settle(host);
		Ui.click(list, "直接推荐");
		assertTrue(Ui.dialog() instanceof TipLoginDialog);
		Ui.click(list, R.id.new_house_awards);
		assertTrue(Ui.dialog() instanceof TipLoginDialog);
		Ui.click(list, "马上推荐");
		assertTrue(Ui.dialog() instanceof TipLoginDialog);
		assertNull(Ui.nextStarted());
	}
}
