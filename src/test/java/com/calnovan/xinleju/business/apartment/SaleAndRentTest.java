/*
 * Robolectric tests drive the second-hand and rental list, detail and booking screens through the
 * Ui helpers. Each test gets a fresh Host from Ui.OwnerScreens, loaded with the apartment routes
 * and an owner login. The tests check what the app sent to the backend and what the screens show.
 * After any action that sends a request, Ui.settle must run before host.backend.lastRequest is
 * read or the screen texts are checked. Otherwise the reply may not have been handled yet.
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
import android.widget.NumberPicker;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.calnovan.stubs.backend.RecordedRequest;
import com.calnovan.xinleju.GlobalConstants;
import com.calnovan.xinleju.R;
import com.calnovan.xinleju.business.account.login.TipLoginDialog;
import com.calnovan.xinleju.business.index.ui.IndexActivity;
import com.calnovan.xinleju.common.view.im.chat.ChatActivity;
import com.calnovan.xinleju.common.view.im.entity.Person;
import com.calnovan.xinleju.testsupport.Host;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Second-hand and rental listings, their details, booking a viewing and chatting with the publisher. */
@RunWith(RobolectricTestRunner.class)
public class SaleAndRentTest extends Ui.OwnerScreens {

	/**
	 * Prefix of every endpoint checked here; requests are looked up as ESF plus the endpoint name,
	 * for example ESF + "index.tjson".
	 */
	private static final String ESF = "/xinleju-web/api/esf/";

	/**
	 * Extras that the detail and booking screens are launched with. Tests pass sourceType "1" with
	 * sale details, "2" with rent details and "3" in the case whose booking bar must be gone.
	 */
	private static Intent listing(String propertyId, String sourceType) {
		return new Intent().putExtra("propertyId", propertyId).putExtra("title", "幸福小区").putExtra("sourceType", sourceType);
	}

	@Test
	public void saleListShowsListingsFiltersByPriceAndOpensOne() throws Exception {
		// Launch alone does not wait for the reply; settle returns once AQuery's fetch executor
		// has shown no pending task on three checks in a row, 30 ms apart.
		SecondhandHouseActivity screen = host.launch(SecondhandHouseActivity.class);
		Ui.settle(host);
		RecordedRequest sent = host.backend.lastRequest(ESF + "index.tjson");
		// The sale list asks for type "1" and starts at page "1".
		assertEquals("1", sent.field("type"));
		assertEquals("1", sent.field("pageNum"));
		List<String> texts = Host.texts(screen);
		assertTrue(texts.toString(), texts.contains("[杭州]幸福小区") && texts.contains("128") && texts.contains("佣金2%")
				&& texts.contains("满五唯一") && texts.contains("3室2厅1卫"));

		// The short run lets the filter popup be shown, so Ui.popup() reads this popup and not an
		// older one.
		Ui.click(screen, "总价");
		host.run(100);
		Ui.pickItem(Ui.popup(), "100-150万");
		Ui.settle(host);
		sent = host.backend.lastRequest(ESF + "index.tjson");
		// The sale range is picked in 万, so "100-150万" is sent as 100 × 10000 = 1000000 and 150 ×
		// 10000 = 1500000; a new filter also restarts at page "1".
		assertEquals("1000000", sent.field("priceMin"));
		assertEquals("1500000", sent.field("priceMax"));
		assertEquals("1", sent.field("pageNum"));

		// The title text is not clickable itself; Ui.click climbs to the nearest clickable
		// ancestor, the row, and nextStarted reads the intent without creating the detail screen.
		Ui.click(screen, "[杭州]幸福小区");
		Intent detail = Ui.nextStarted();
		assertEquals(SecondhandHouseDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("s1", detail.getStringExtra("propertyId"));
	}

	@Test
	public void listFiltersByRegionAndMoreAndPagesToTheLast() throws Exception {
		SecondhandHouseActivity screen = host.launch(SecondhandHouseActivity.class);
		Ui.settle(host);
		// The region filter takes two popups, a city and then a district; each needs a short run
		// before the next popup is read.
		Ui.click(screen, "区域");
		host.run(100);
		Ui.pickItem(Ui.popup(), "杭州");
		host.run(100);
		Ui.pickItem(Ui.popup(), "滨江区");
		Ui.settle(host);
		assertEquals("11", host.backend.lastRequest(ESF + "index.tjson").field("sectionId"));

		Ui.click(screen, "更多");
		host.run(100);
		Ui.pickItem(Ui.popup(), "面积");
		host.run(100);
		Ui.pickItem(Ui.popup(), "70-90平米");
		Ui.settle(host);
		RecordedRequest sent = host.backend.lastRequest(ESF + "index.tjson");
		assertEquals("3", sent.field("meterSquareType"));
		// sectionId from the earlier region pick is still sent, so filters add up rather than
		// replace each other.
		assertEquals("11", sent.field("sectionId"));

		// Ui.pull calls the list's refresh listener directly, as a released pull would.
		PullToRefreshBase<?> list = (PullToRefreshBase<?>) screen.findViewById(R.id.secondhand_house_listview);
		Ui.pull(true, list);
		Ui.settle(host);
		// Pulling up asks for page "2", and its rows are appended: listings from both pages are
		// shown.
		assertEquals("2", host.backend.lastRequest(ESF + "index.tjson").field("pageNum"));
		List<String> texts = Host.texts(screen);
		assertTrue(texts.toString(), texts.contains("[杭州]幸福小区") && texts.contains("[杭州]和谐家园"));
		Ui.pull(true, list);
		Ui.settle(host);
		// The next pull-up is expected to report that every page is loaded.
		assertEquals("已加载全部", Ui.toast());
		Ui.pull(false, list);
		Ui.settle(host);
		// Pulling down reloads from page "1" and replaces the rows, so the page-2 listing is gone.
		assertEquals("1", host.backend.lastRequest(ESF + "index.tjson").field("pageNum"));
		assertFalse(Host.texts(screen).contains("[杭州]和谐家园"));
	}

	@Test
	public void rentListShowsMonthlyRentsAndOpensOne() throws Exception {
		RentHouseActivity screen = host.launch(RentHouseActivity.class);
		Ui.settle(host);
		// The rent list asks for type "2" on the same endpoint as sales.
		assertEquals("2", host.backend.lastRequest(ESF + "index.tjson").field("type"));
		List<String> texts = Host.texts(screen);
		assertTrue(texts.toString(), texts.contains("3500") && texts.contains("物业托管") && texts.contains("佣金半月房租"));

		Ui.click(screen, "总价");
		host.run(100);
		Ui.pickItem(Ui.popup(), "1000-1500元");
		Ui.settle(host);
		RecordedRequest sent = host.backend.lastRequest(ESF + "index.tjson");
		// Rent ranges are in 元 and are sent unscaled: "1000-1500元" gives 1000 and 1500, unlike the
		// 万 ranges of sales.
		assertEquals("1000", sent.field("priceMin"));
		assertEquals("1500", sent.field("priceMax"));

		Ui.click(screen, "[杭州]幸福小区");
		Intent detail = Ui.nextStarted();
		assertEquals(RentHouseDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("r1", detail.getStringExtra("propertyId"));
	}

	@Test
	public void saleDetailShowsTheListingItsHistoryAndItsPlaceOnTheMap() throws Exception {
		SecondhandHouseDetailActivity detail = host.launch(SecondhandHouseDetailActivity.class, listing("s1", "1"));
		Ui.settle(host);
		// A sale detail loads from infoSale.json with the propertyId from its intent.
		assertEquals("s1", host.backend.lastRequest(ESF + "infoSale.json").field("propertyId"));
		List<String> texts = Host.texts(detail);
		assertTrue(texts.toString(), texts.contains("128万") && texts.contains("2%(预计25700元)") && texts.contains("南北通透")
				&& texts.contains("变价历史(1)") && texts.contains("直降2万元") && texts.contains("预约记录(1)")
				&& texts.contains("1381234****带客预约看房,已预约") && texts.contains("类似房源(1)") && texts.contains("和谐家园"));
		// The map is centred on the listing's coordinates, within 1e-9, and holds one overlay.
		BaiduMap map = ((MapView) detail.findViewById(R.id.myMapView)).getMap();
		assertEquals(30.25, map.getCenter().latitude, 1e-9);
		assertEquals(120.15, map.getCenter().longitude, 1e-9);
		assertEquals(1, map.getOverlays().size());

		// Tapping the address opens the location screen, with the latitude passed as the string
		// "30.25".
		Ui.click(detail, "滨江区江南大道8号");
		Intent location = Ui.nextStarted();
		assertEquals(NewHouseDetailLocationActivity.class.getName(), location.getComponent().getClassName());
		assertEquals("30.25", location.getStringExtra("lat"));
		// The similar-listings link starts DetailMoreActivity tagged "similar", with the listing's
		// city.
		Ui.click(detail, R.id.similar_house_source_click);
		Intent more = Ui.nextStarted();
		assertEquals("similar", more.getStringExtra("tag"));
		assertEquals("1", more.getStringExtra("cityId"));
	}

	@Test
	public void similarListingsPageTheServersListWithoutThisOne() throws Exception {
		// Same tag and city as the detail's link, plus an area of 89 square metres and the current
		// listing's id.
		Intent intent = new Intent().putExtra("tag", "similar").putExtra("meterSquare", "89").putExtra("cityId", "1")
				.putExtra("type", "1").putExtra("propertyId", "s1");
		Activity more = host.launch(DetailMoreActivity.class, intent);
		Ui.settle(host);
		RecordedRequest sent = host.backend.lastRequest(ESF + "index.tjson");
		// The current listing is excluded on the server. An area of 89 is sent as meterSquareType
		// "3", the same value the list's "70-90平米" filter sends, since 89 falls within 70 to 90.
		assertEquals("s1", sent.field("excludePropertyId"));
		assertEquals("1", sent.field("cityCode"));
		assertEquals("3", sent.field("meterSquareType"));
		assertTrue(Host.texts(more).contains("[杭州]幸福小区"));
	}

	@Test
	public void rentDetailShowsTheRentTheFacilitiesAndTheMap() throws Exception {
		RentHouseDetailActivity detail = host.launch(RentHouseDetailActivity.class, listing("r1", "2"));
		Ui.settle(host);
		// A rent detail loads from infoLease.json instead of infoSale.json.
		assertEquals("r1", host.backend.lastRequest(ESF + "infoLease.json").field("propertyId"));
		List<String> texts = Host.texts(detail);
		assertTrue(texts.toString(), texts.contains("3500元/月") && texts.contains("押一付一") && texts.contains("整租")
				&& texts.contains("拎包入住") && texts.contains("宽带") && texts.contains("床"));
		BaiduMap map = ((MapView) detail.findViewById(R.id.myMapView)).getMap();
		assertEquals(30.26, map.getCenter().latitude, 1e-9);
	}

	@Test
	public void rentDetailWithoutADescriptionHidesTheDescriptionBlock() throws Exception {
		// The route is replaced before launch, so the first detail request already gets an empty
		// description and empty picture and facility lists.
		host.backend.route("POST", ESF + "infoLease.json").reply(200, "{\"code\":\"1\",\"result\":{\"regionName\":\"幸福小区\","
				+ "\"pics\":[],\"facilities\":[],\"houseDescription\":\"\"}}");
		RentHouseDetailActivity detail = host.launch(RentHouseDetailActivity.class, listing("r1", "2"));
		Ui.settle(host);
		// An empty description hides its whole block rather than showing it empty.
		assertEquals(View.GONE, detail.findViewById(R.id.house_detail_linearlayout).getVisibility());
	}

	@Test
	public void bookingAViewingSendsTheCustomerAndTheTime() throws Exception {
		SecondhandHouseDetailActivity detail = host.launch(SecondhandHouseDetailActivity.class, listing("s1", "1"));
		Ui.settle(host);
		Ui.click(detail, R.id.secondhand_house_detail_lookhouse);
		// Unlike Ui.nextStarted, startNext creates the booking screen so it can be filled in.
		LookHouseWithGuestActivity book = (LookHouseWithGuestActivity) host.startNext();
		assertTrue(Host.texts(book).contains("幸福小区"));
		Ui.type(book, R.id.name_edittext, "王五");
		Ui.type(book, R.id.tel_edittext, "13800000001");
		Ui.click(book, R.id.lookhouse_time_textview);
		// Ui.turn also calls the change listener, which setValue alone would not; index 1 picks a
		// later date than the default.
		Ui.turn((NumberPicker) Ui.dialog().findViewById(R.id.date_time_picker_date), 1);
		Ui.clickInDialog("确定");
		// The time is read back as the screen formats it, so the check does not depend on the
		// clock or the format.
		String time = Ui.text(book, R.id.lookhouse_time_textview);
		Ui.click(book, R.id.look_house_order_now_textview);
		Ui.settle(host);

		RecordedRequest sent = host.backend.lastRequest(ESF + "reserve/create.tjson");
		assertEquals("s1", sent.field("propertyId"));
		assertEquals("1", sent.field("type"));
		assertEquals("王五", sent.field("customerName"));
		assertEquals("13800000001", sent.field("customerTel"));
		assertEquals(time, sent.field("visitTime"));
		assertEquals("预约成功", Ui.toast());
		assertTrue(book.isFinishing());
		// A successful booking closes the screen with RESULT_OK, so the opener can tell it went
		// through.
		assertEquals(Activity.RESULT_OK, shadowOf(book).getResultCode());
	}

	@Test
	public void bookingChecksEachFieldAndShowsTheServersRefusal() throws Exception {
		// Tag "2" with a rental makes the form ask for a rent type before anything else.
		Intent intent = listing("r1", "2").putExtra("tag", "2").putExtra("region", "幸福小区").putExtra("area", "70");
		LookHouseWithGuestActivity book = host.launch(LookHouseWithGuestActivity.class, intent);
		Ui.click(book, R.id.look_house_order_now_textview);
		assertEquals("请选择出租类型", Ui.toast());
		Ui.click(book, R.id.renttype_textview);
		Ui.clickInDialog("合租");
		// Each row is a name, a phone number and the first message expected. Every submit reports
		// only the first failing field, so the rows fill the form one field further each time.
		String[][] cases = { { "", "", "请输入姓名" }, { "王五", "", "请输入电话号码" }, { "王五", "12800000001", "电话号码格式错误" },
				{ "王五", "13800000001", "请输入看房时间" } };
		for (String[] c : cases) {
			Ui.type(book, R.id.name_edittext, c[0]);
			Ui.type(book, R.id.tel_edittext, c[1]);
			Ui.click(book, R.id.look_house_order_now_textview);
			assertEquals(c[2], Ui.toast());
		}
		Ui.click(book, R.id.lookhouse_time_textview);
		NumberPicker hour = (NumberPicker) Ui.dialog().findViewById(R.id.date_time_picker_hour);
		// Moves the hour wheel back one from its shown value, staying at 0 if it is already 0, so
		// that the chosen time lies before now.
		Ui.turn(hour, hour.getValue() == 0 ? 0 : hour.getValue() - 1);
		Ui.clickInDialog("确定");
		Ui.click(book, R.id.look_house_order_now_textview);
		assertEquals("看房时间不能小于当前时间", Ui.toast());
		// While any check fails, no booking request has been sent at all.
		assertNull(host.backend.lastRequest(ESF + "reserve/create.tjson"));

		// A reply with code "0" carries the server's refusal; its message is shown as a toast.
		host.backend.route("POST", ESF + "reserve/create.tjson").reply(200, "{\"code\":\"0\",\"message\":\"该房源已下架\"}");
		Ui.click(book, R.id.lookhouse_time_textview);
		// Date index 2 moves the visit to a later day, so the time check passes and the request is
		// sent.
		Ui.turn((NumberPicker) Ui.dialog().findViewById(R.id.date_time_picker_date), 2);
		Ui.clickInDialog("确定");
		Ui.click(book, R.id.look_house_order_now_textview);
		Ui.settle(host);
		assertEquals("2", host.backend.lastRequest(ESF + "reserve/create.tjson").field("type"));
		assertEquals("该房源已下架", Ui.toast());
		// A refused booking leaves the form open.
		assertFalse(book.isFinishing());
	}

	@Test
	public void chatOpensAConversationWithThePublisher() throws Exception {
		RentHouseDetailActivity detail = host.launch(RentHouseDetailActivity.class, listing("r1", "2"));
		Ui.settle(host);
		Ui.click(detail, R.id.chat_textview);
		Intent chat = Ui.nextStarted();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		// The publisher travels as a Person parcel under "chat_person", with the id and name of
		// the listing's publisher.
		Person publisher = chat.getParcelableExtra("chat_person");
		assertEquals("u9", publisher.getUserID());
		assertEquals("房东老陈", publisher.getName());
	}

	@Test
	public void guestsAndOwnListingsGetNoBookingOrChat() throws Exception {
		// With no login, chat shows the login prompt dialog and booking starts no screen.
		IndexActivity.clearLogin();
		SecondhandHouseDetailActivity detail = host.launch(SecondhandHouseDetailActivity.class, listing("s1", "1"));
		Ui.settle(host);
		Ui.click(detail, R.id.chat_textview);
		assertTrue(Ui.dialog() instanceof TipLoginDialog);
		Ui.click(detail, R.id.secondhand_house_detail_lookhouse);
		assertNull(Ui.nextStarted());

		Ui.login(GlobalConstants.ID_AUTH_OWNER);
		// The visibility is checked right after launch, without a settle.
		detail = host.launch(SecondhandHouseDetailActivity.class, listing("s1", "3"));
		assertEquals(View.GONE, detail.findViewById(R.id.lookhouse_linearlayout).getVisibility());
		Ui.login(GlobalConstants.ID_WUYE);
		RentHouseDetailActivity rent = host.launch(RentHouseDetailActivity.class, listing("r1", "2"));
		// A property-staff login also gets no booking bar on a rental.
		assertEquals(View.GONE, rent.findViewById(R.id.lookhouse_linearlayout).getVisibility());
	}
}
