/*
 * Drives the owner's listing screens under Robolectric against the routed backend, checking both
 * the form fields each action sends and what the screens show. Each test launches a screen through
 * the inherited host, lets pending work finish with Ui.settle, then reads the last request
 * recorded for an endpoint. The edit tests start the edit screens directly with the extras built
 * by ownListing, so they need no pass through the list. The status extra chosen there decides
 * which stop action the edit screen offers.
 */
package com.calnovan.xinleju.business.apartment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.calnovan.stubs.backend.RecordedRequest;
import com.calnovan.xinleju.R;
import com.calnovan.xinleju.business.account.mine.ui.MyMoreActivity;
import com.calnovan.xinleju.business.apartment.tenement.UserManagerStatusActivity;
import com.calnovan.xinleju.testsupport.Host;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Editing my listings, my listings, my bookings and recommended customers, my recommendations, my network. */
@RunWith(RobolectricTestRunner.class)
public class MyHousingTest extends Ui.OwnerScreens {

	/**
	 * Path prefix for the listing endpoints asserted here; each test appends the endpoint name, as
	 * in ESF + "updateStatus.json".
	 */
	private static final String ESF = "/xinleju-web/api/esf/";

	/**
	 * Builds the extras an edit screen is started with: listing id, audit status, listing status
	 * and flag "source", the flag the list screen also sets when it opens one of the owner's own
	 * listings, as the first test checks.
	 */
	private static Intent ownListing(String propertyId, String auditStatus, String status) {
		return new Intent().putExtra("propertyId", propertyId).putExtra("auditStatus", auditStatus)
				.putExtra("status", status).putExtra("flag", "source");
	}

	/**
	 * The list opens from the more screen and first asks for type 1, the sale tab. Only the s1 row
	 * opens the sale editor; picking the other row is expected to start nothing.
	 */
	@Test
	public void myListingsShowMineAndOpenMyOwnForEditing() throws Exception {
		Activity more = host.launch(MyMoreActivity.class);
		Ui.click(more, R.id.my_more_house_layout);
		Activity mine = host.startNext();
		assertTrue(mine instanceof MyHouseSourceActivity);
		Ui.settle(host);
		RecordedRequest sent = host.backend.lastRequest(ESF + "myProperties.tjson");
		assertEquals("1", sent.field("type"));
		List<String> texts = Host.texts(mine);
		assertTrue(texts.toString(), texts.contains("幸福小区") && texts.contains("和谐家园"));

		Ui.pickItem(mine.getWindow().getDecorView(), "幸福小区");
		Intent edit = Ui.nextStarted();
		assertEquals(SecondhandEditHouseSourceActivity.class.getName(), edit.getComponent().getClassName());
		assertEquals("s1", edit.getStringExtra("propertyId"));
		assertEquals("source", edit.getStringExtra("flag"));
		Ui.pickItem(mine.getWindow().getDecorView(), "和谐家园");
		assertNull("only the owner's own listings open", Ui.nextStarted());

		// Walks up from the matched text to the row whose parent is the list, so the click on 删除
		// is searched only inside that row and cannot hit a button in another row.
		View row = Ui.find(mine.getWindow().getDecorView(), "和谐家园");
		while (!(row.getParent() instanceof AdapterView)) {
			row = (View) row.getParent();
		}
		Ui.click(row, "删除");
		Ui.settle(host);
		// The row walked to is listing s3, and deleting sends auditStatus 5 instead of a status
		// value.
		sent = host.backend.lastRequest(ESF + "updateStatus.json");
		assertEquals("an unpublished listing has only 删除 in its menu", "s3", sent.field("propertyId"));
		assertEquals("5", sent.field("auditStatus"));
		// Two requests are expected: the first load and the reload after the delete.
		assertEquals("the list reloads", 2, host.backend.requests(ESF + "myProperties.tjson").size());

		// Switching to the rental tab reloads with type 2, against type 1 for sales.
		Ui.click(mine, "租房");
		Ui.settle(host);
		assertEquals("2", host.backend.lastRequest(ESF + "myProperties.tjson").field("type"));
	}

	/**
	 * The price field shows 128 from the loaded listing, and typing 125 is sent as 1250000, that
	 * is 125 × 10000. Pictures, head picture, tags and room are not touched and are expected back
	 * as loaded. A successful save shows 编辑成功 and returns RESULT_OK.
	 */
	@Test
	public void editingASaleSendsTheChangedListing() throws Exception {
		SecondhandEditHouseSourceActivity edit = host.launch(SecondhandEditHouseSourceActivity.class,
				ownListing("s1", "1", "1"));
		Ui.await(host, edit, "幸福小区");
		assertEquals("128", Ui.text(edit, R.id.secend_house_add_deal_house_price_tv));
		Ui.type(edit, R.id.edudescription_edittext, "实验小学");
		Ui.type(edit, R.id.decorationdescription_edittext, "全新装修");
		Ui.type(edit, R.id.secend_house_add_deal_house_price_tv, "125");
		Ui.click(edit, R.id.btn_save);
		Ui.settle(host);

		RecordedRequest sent = host.backend.lastRequest(ESF + "updateSale.tjson");
		assertEquals("s1", sent.field("propertyId"));
		assertEquals("1250000", sent.field("price"));
		assertEquals("f1", sent.field("pics.0.picId"));
		assertEquals("f1", sent.field("headPicId"));
		assertEquals("1", sent.field("tags.0"));
		assertEquals("501", sent.field("room"));
		assertEquals("编辑成功", Ui.toast());
		assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
	}

	/**
	 * The stop action depends on the status extra. With status 1 a reason dialog sends status 3
	 * for 暂时不卖了 or 2 for 已出售, and the screen finishes. With status 3 it sends status 1 at once.
	 * With status 2 it only shows 房屋已出售.
	 */
	@Test
	public void pausingSellingAndDeletingASaleSendItsNewStatus() throws Exception {
		SecondhandEditHouseSourceActivity edit = host.launch(SecondhandEditHouseSourceActivity.class,
				ownListing("s1", "1", "1"));
		Ui.click(edit, R.id.edit_housesource_stop);
		Ui.clickInDialog("暂时不卖了");
		Ui.settle(host);
		RecordedRequest sent = host.backend.lastRequest(ESF + "updateStatus.json");
		assertEquals("1", sent.field("type"));
		assertEquals("3", sent.field("status"));
		assertEquals("暂时不卖了", sent.field("stopReason"));
		assertEquals("操作成功", Ui.toast());
		assertTrue(edit.isFinishing());

		edit = host.launch(SecondhandEditHouseSourceActivity.class, ownListing("s1", "1", "1"));
		Ui.click(edit, R.id.edit_housesource_stop);
		Ui.clickInDialog("已出售");
		Ui.settle(host);
		assertEquals("2", host.backend.lastRequest(ESF + "updateStatus.json").field("status"));

		edit = host.launch(SecondhandEditHouseSourceActivity.class, ownListing("s1", "1", "3"));
		Ui.click(edit, R.id.edit_housesource_stop);
		Ui.settle(host);
		assertEquals("paused resumes", "1", host.backend.lastRequest(ESF + "updateStatus.json").field("status"));

		edit = host.launch(SecondhandEditHouseSourceActivity.class, ownListing("s1", "1", "2"));
		Ui.click(edit, R.id.edit_housesource_stop);
		assertEquals("房屋已出售", Ui.toast());

		// The reply is rerouted to code 0, so the delete shows the server's message and the screen
		// stays open, unlike the successful stop above, which finished it.
		host.backend.route("POST", ESF + "updateStatus.json").reply(200, "{\"code\":\"0\",\"message\":\"房源审核中\"}");
		Ui.click(edit, R.id.edit_housesource_delete);
		Ui.settle(host);
		assertEquals("5", host.backend.lastRequest(ESF + "updateStatus.json").field("auditStatus"));
		assertEquals("房源审核中", Ui.toast());
		assertFalse(edit.isFinishing());
	}

	/**
	 * The lease detail is routed with every field filled so the save has a value to send back for
	 * each one. The typed rent of 3300 goes out unchanged, with no ×10000 as for a sale price.
	 */
	@Test
	public void editingMyRentalSendsItWithoutTheHiddenCommission() throws Exception {
		host.backend.route("POST", ESF + "infoLease.json").reply(200, "{\"code\":\"1\",\"result\":{\"regionId\":\"101\","
				+ "\"regionName\":\"幸福小区\",\"ownerName\":\"陈先生\",\"ownerTel\":\"13900000000\",\"pics\":[{\"picId\":\"f2\"}],"
				+ "\"rentType\":\"1\",\"rentTypeName\":\"押一付一\",\"facilities\":[{\"id\":\"9\"}],\"houseDescription\":\"拎包入住\","
				+ "\"tags\":[{\"id\":\"19\"}],\"leaseType\":\"1\",\"leaseTypeName\":\"整租\",\"price\":\"3500\",\"floor\":\"3\","
				+ "\"totalFloor\":\"6\",\"faceCode\":\"2\",\"decoration\":\"1\",\"decorationName\":\"精装修\",\"houseType\":\"1\","
				+ "\"houseTypeName\":\"普通住宅\",\"apartmentOne\":\"2\",\"apartmentTwo\":\"1\",\"apartmentThree\":\"1\","
				+ "\"meterSquare\":\"70\",\"unitNo\":\"1\",\"buildingNo\":\"2\",\"room\":\"301\"}}");
		RentEditHouseSourceActivity edit = host.launch(RentEditHouseSourceActivity.class, ownListing("r1", "1", "1"));
		Ui.await(host, edit, "幸福小区");
		Ui.type(edit, R.id.secend_house_add_deal_house_price_tv, "3300");
		Ui.click(edit, R.id.btn_save);
		Ui.settle(host);

		RecordedRequest sent = host.backend.lastRequest(ESF + "updateLease.tjson");
		assertEquals("r1", sent.field("propertyId"));
		assertEquals("3300", sent.field("price"));
		assertEquals("f2", sent.field("pics.0.picId"));
		assertEquals("9", sent.field("facilities.0"));
		assertEquals("19", sent.field("tags.0"));
		assertEquals("编辑成功", Ui.toast());

		// Stopping a rental sends type 2 where a sale sends type 1, and 已租 maps to status 2.
		RentEditHouseSourceActivity stop = host.launch(RentEditHouseSourceActivity.class, ownListing("r1", "1", "1"));
		Ui.click(stop, R.id.edit_housesource_stop);
		Ui.clickInDialog("已租");
		Ui.settle(host);
		sent = host.backend.lastRequest(ESF + "updateStatus.json");
		assertEquals("2", sent.field("type"));
		assertEquals("2", sent.field("status"));
	}

	/**
	 * Bookings open on recommended customers (recommentdType 1), and picking a customer fetches
	 * its detail by id c1 and shows its status block. The drop-down then switches to viewings of
	 * second-hand houses, asked for with type 1 and reserveStatus 0.
	 */
	@Test
	public void myBookingsShowTheViewingsAndTheRecommendedCustomers() throws Exception {
		Activity bookings = host.launch(MyOrderLookHouse.class);
		Ui.settle(host);
		RecordedRequest sent = host.backend.lastRequest("/xinleju-web/api/broker/myRecommendPage.tjson");
		assertEquals("1", sent.field("recommentdType"));
		assertTrue(Host.texts(bookings).contains("王五"));
		Ui.pickItem(bookings.getWindow().getDecorView(), "王五");
		Activity customer = host.startNext();
		Ui.settle(host);
		assertEquals("c1", host.backend.lastRequest(ESF + "broker/myRecommendUsrDetail.tjson").field("recommendid"));
		assertTrue(Host.texts(customer).contains("小李"));
		assertEquals(View.VISIBLE, customer.findViewById(R.id.zhuangtai_linear).getVisibility());

		Ui.click(bookings, R.id.dropdown_list);
		Ui.click(Ui.popup(), "二手房");
		Ui.settle(host);
		sent = host.backend.lastRequest(ESF + "reserve/myReserve.tjson");
		assertEquals("1", sent.field("type"));
		assertEquals("0", sent.field("reserveStatus"));
		Ui.pickItem(bookings.getWindow().getDecorView(), "幸福小区");
		Intent booking = Ui.nextStarted();
		assertEquals(UserManagerStatusActivity.class.getName(), booking.getComponent().getClassName());
		assertEquals("reserve", booking.getStringExtra("tag"));
		// Launching the captured intent shows the viewing as the list would open it; with tag
		// reserve the confirm button is hidden.
		Activity status = host.launch(UserManagerStatusActivity.class, booking);
		assertTrue(Host.texts(status).contains("王五"));
		assertEquals("read only", View.GONE, status.findViewById(R.id.ensure).getVisibility());
	}

	/**
	 * The recommendation list asks for type 1 and shows each house with its audit result.
	 */
	@Test
	public void myRecommendationsShowTheirAudit() throws Exception {
		Activity mine = host.launch(MyRecommendHouseActivity.class);
		Ui.settle(host);
		assertEquals("1", host.backend.lastRequest(ESF + "myRecommendProperties.tjson").field("type"));
		List<String> texts = Host.texts(mine);
		assertTrue(texts.toString(), texts.contains("和谐家园") && texts.contains("审核未通过"));
	}

	/**
	 * The friend list starts at page 1; a pull-up when nothing more is left only shows 已加载全部.
	 */
	@Test
	public void myNetworkShowsMyFriendsAndWhatTheyEarned() throws Exception {
		Activity network = host.launch(MyRenmaiActivity.class);
		Ui.settle(host);
		assertEquals("1", host.backend.lastRequest("/xinleju-web/api/broker/friendsRelationPage.tjson").field("currentPageNum"));
		List<String> texts = Host.texts(network);
		assertTrue(texts.toString(), texts.contains("张三") && texts.contains("¥200元"));
		Ui.pull(true, (PullToRefreshBase<?>) network.findViewById(R.id.my_renmai_listview));
		Ui.settle(host);
		assertEquals("已加载全部", Ui.toast());
	}
}
