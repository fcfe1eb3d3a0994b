/*
 * Reaches the housing hub from the home grid and checks which screen each tile opens for a guest,
 * an authenticated owner and staff. Each test gets a new Host built from Ui.ROUTES, which is
 * stopped after the test. The first test starts the app from InitActivity with a stored login and
 * the routes file, so the hub shows the server's hot new houses and its two-image carousel.
 */
package com.calnovan.xinleju.business.apartment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;

import com.calnovan.xinleju.GlobalConstants;
import com.calnovan.xinleju.R;
import com.calnovan.xinleju.business.account.login.TipLoginDialog;
import com.calnovan.xinleju.business.account.mine.ui.MyMoreActivity;
import com.calnovan.xinleju.business.apartment.tenement.HouseCheckHomeActivity;
import com.calnovan.xinleju.business.apartment.tenement.HouseManagerActivity;
import com.calnovan.xinleju.business.apartment.tenement.UserManagerActivity;
import com.calnovan.xinleju.business.index.ui.IndexActivity;
import com.calnovan.xinleju.business.index.ui.InitActivity;
import com.calnovan.xinleju.testsupport.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.time.Duration;
import java.util.List;

/** The housing hub, from the home screen's grid, with its tiles per role. */
@RunWith(RobolectricTestRunner.class)
public class HousingHubTest {

	private Host host;

	@Before
	public void setUp() throws Exception {
		// Each test builds its own host, so routes added in one test are not seen by another.
		host = new Host(Ui.ROUTES);
	}

	@After
	public void tearDown() {
		// JUnit runs this after every test, whether it passed or failed, so the host is always
		// stopped.
		host.stop();
	}

	@Test
	public void homeGridOpensTheHubWithTheServersHotNewHouses() throws Exception {
		// Routes from the start resources file supply the replies that the start-up and home
		// screens read.
		host.backend.loadRoutes(new File("src/test/resources/start/routes.json"));
		host.storeLogin("t1", "{\"code\":\"success\",\"user_info\":{\"uuid\":\"u1\",\"nickname\":\"小李\"},"
				+ "\"current_domain\":{\"community_id\":1,\"group_id\":\"2\",\"room_id\":1},"
				+ "\"user_domain\":[{\"community_id\":1,\"group_id\":\"2\",\"room_id\":1}]}", "1", "幸福小区");
		host.launch(InitActivity.class);
		IndexActivity index = host.runUntil(IndexActivity.class);
		Ui.settle(host);
		// The text 房屋租售 sits inside a grid cell. The loop climbs parents up to the cell that is
		// the grid's direct child, which performItemClick needs along with its position.
		View cell = Ui.find(index.getWindow().getDecorView(), "房屋租售");
		while (!(cell.getParent() instanceof GridView)) {
			cell = (View) cell.getParent();
		}
		GridView grid = (GridView) cell.getParent();
		grid.performItemClick(cell, grid.getPositionForView(cell), 0);
		ApartmentMainActivity hub = host.runUntil(ApartmentMainActivity.class);
		Ui.settle(host);

		List<String> texts = Host.texts(hub);
		assertTrue(texts.toString(), texts.contains("阳光花园") && texts.contains("[滨江]") && texts.contains("3000元/套"));
		// Tapping a hot house opens its detail screen with the house's id as houseid.
		Ui.click(hub, "阳光花园");
		Intent detail = Ui.nextStarted();
		assertEquals(NewHouseDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("h1", detail.getStringExtra("houseid"));

		// the carousel: the reply's two images, the next one shown every two seconds
		ViewPager carousel = (ViewPager) hub.findViewById(R.id.apartment_main_viewpager);
		assertEquals(2, carousel.getAdapter().getCount());
		// The main looper is idled for 4100 ms, after which the carousel must show its second
		// item. Tapping that page's image opens house h2.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4100));
		assertEquals(1, carousel.getCurrentItem());
		carousel.getChildAt(1).findViewById(R.id.iv_header_item).performClick();
		assertEquals("h2", Ui.nextStarted().getStringExtra("houseid"));
	}

	@Test
	public void tilesAskGuestsToLogInAndLeadStaffToManagement() throws Exception {
		// A guest tapping a tile gets the login dialog, and no screen starts.
		ApartmentMainActivity hub = host.launch(ApartmentMainActivity.class);
		Ui.click(hub, R.id.apartment_main_will_buyhouse);
		assertTrue(Ui.dialog() instanceof TipLoginDialog);
		assertEquals(null, Ui.nextStarted());

		// An authenticated owner's tiles open the sale form with tag "buy", the rent form, the
		// recommend form and the more screen.
		Ui.login(GlobalConstants.ID_AUTH_OWNER);
		Ui.click(hub, R.id.apartment_main_will_buyhouse);
		Intent sale = Ui.nextStarted();
		assertEquals(WillSaleHouseActivity.class.getName(), sale.getComponent().getClassName());
		assertEquals("buy", sale.getStringExtra("tag"));
		Ui.click(hub, R.id.apartment_main_will_rent);
		assertEquals(WillRentActivity.class.getName(), Ui.nextStarted().getComponent().getClassName());
		Ui.click(hub, R.id.apartment_main_recommend_house);
		assertEquals(RecommendHouseSourceActivity.class.getName(), Ui.nextStarted().getComponent().getClassName());
		Ui.click(hub, R.id.apartment_main_personal);
		assertEquals(MyMoreActivity.class.getName(), Ui.nextStarted().getComponent().getClassName());

		// A new hub is launched after the staff login, and its first tile reads 房屋管理. The same
		// three tiles then open the staff screens named below instead of the forms.
		Ui.login(GlobalConstants.ID_WUYE);
		hub = host.launch(ApartmentMainActivity.class);
		assertEquals("房屋管理", Ui.text(hub, R.id.text_change_one));
		Ui.click(hub, R.id.apartment_main_will_buyhouse);
		assertEquals(HouseManagerActivity.class.getName(), Ui.nextStarted().getComponent().getClassName());
		Ui.click(hub, R.id.apartment_main_will_rent);
		assertEquals(HouseCheckHomeActivity.class.getName(), Ui.nextStarted().getComponent().getClassName());
		Ui.click(hub, R.id.apartment_main_recommend_house);
		assertEquals(UserManagerActivity.class.getName(), Ui.nextStarted().getComponent().getClassName());
	}
}
