package com.calnovan.xinleju.business.p2p;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.calnovan.im.EngineConfiguration;
import com.calnovan.xinleju.GlobalConstants;
import com.calnovan.xinleju.R;
import com.calnovan.xinleju.business.account.entity.UserInfoResponse;
import com.calnovan.xinleju.business.index.Views;
import com.calnovan.xinleju.business.p2p.bean.investments;
import com.calnovan.xinleju.business.p2p.ui.P2pMainAct;
import com.calnovan.xinleju.common.utils.POPUtils;
import com.calnovan.xinleju.common.utils.SharedPreferencesUtil;
import com.calnovan.xinleju.testsupport.Host;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshWebView;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.time.Duration;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * What the P2P tests share: the stand-ins with the P2P server's data (src/test/resources/p2p/routes.json), a stored
 * login, the custody gateway's pages run as the WebView would run them, and a few view look-ups.
 */
final class P2pStage {

	/** The path prefix of every P2P request (P2pRequestBeen.P2P_BASE, XyreP2pApi.url). */
	static final String P2P = "/CreditMarket-1.0-SNAPSHOT/mobile";
	static final String USER = "{\"code\":\"success\",\"user_info\":{\"uuid\":\"u1\",\"nickname\":\"小李\"},"
			+ "\"current_domain\":{\"community_id\":1,\"group_id\":\"2\",\"room_id\":1},"
			+ "\"user_domain\":[{\"community_id\":1,\"group_id\":\"2\",\"room_id\":1}]}";
	/** An open product of another user, with the fields the list and detail screens read. */
	static final String PRODUCT = "{\"productId\":\"P001\",\"loanId\":\"L001\",\"name\":\"首付贷一号\",\"rate\":\"12\","
			+ "\"period\":\"6\",\"status\":\"OPENED\",\"amount\":\"50000\",\"raisedAmount\":\"20000\","
			+ "\"upsetInvestAmount\":\"100\",\"repayMethod\":\"MonthlyInterest\",\"type\":\"INITIAL\","
			+ "\"userId\":\"u-owner\",\"telephone\":\"4001234567\",\"imnumber\":\"g9\",\"description\":\"装修首付贷款\"}";

	private P2pStage() {
	}

	/** Each P2P test starts the stand-ins with the P2P data and stops them after. */
	public abstract static class Staged {
		protected Host host;

		@Before
		public void setUp() throws Exception {
			host = start();
		}

		@After
		public void tearDown() {
			stop(host);
		}
	}

	static Host start() throws Exception {
		awaitFree(EngineConfiguration.getIMServerPort());
		Host host = new Host("src/test/resources/start/routes.json");
		host.backend.loadRoutes(new File("src/test/resources/p2p/routes.json"));
		return host;
	}

	/**
	 * Waits (at most 3 s) until the XMPP stand-in's port can be bound again: the listener of the previous test, closed
	 * while its accept thread was blocked, can take a moment to go.
	 */
	private static void awaitFree(int port) throws Exception {
		for (int i = 0; i < 30; i++) {
			ServerSocket probe = new ServerSocket();
			try {
				probe.setReuseAddress(true);
				probe.bind(new InetSocketAddress(InetAddress.getByName(System.getProperty("stub.host", "127.0.0.1")), port));
				return;
			} catch (BindException e) {
				Thread.sleep(100);
			} finally {
				probe.close();
			}
		}
	}

	/** Closes the app's one shared popup (a static of POPUtils) while its window still exists, then stops the stand-ins. */
	static void stop(Host host) {
		POPUtils.dissMiss();
		host.stop();
	}

	/** A login stored by an earlier run, read into the app's statics as SplashActivity does. */
	static void login(Host host) {
		host.storeLogin("t1", USER, "1", "幸福小区");
		GlobalConstants.userInfoResponse = new Gson().fromJson(USER, UserInfoResponse.class);
		GlobalConstants.initUserAuthType(GlobalConstants.userInfoResponse);
	}

	/** The list screen as the home grid opens it, for a user who has accepted the agreement before; its rows loaded. */
	static P2pMainAct openList(Host host) throws Exception {
		SharedPreferencesUtil.setFirstListenUnderstand(RuntimeEnvironment.getApplication(), false);
		P2pMainAct main = host.launch(P2pMainAct.class);
		ListView list = (ListView) main.findViewById(R.id.p2p_main_lv);
		for (int i = 0; i < 40 && list.getAdapter().getCount() == 0; i++) {
			host.run(100);
		}
		return main;
	}

	/** A P2P server reply: its header (errorCode, respCode) and the given body. */
	static String ok(String body) {
		return "{\"header\":{\"errorCode\":\"200\",\"errorMsg\":\"\",\"respCode\":\"true\"},\"body\":" + body + "}";
	}

	static void answer(Host host, String path, String body) {
		host.backend.route("POST", P2P + path).reply(200, ok(body));
	}

	static void answerStatus(Host host, String status) {
		answer(host, "/ump/userStatus", "{\"status\":\"" + status + "\"}");
	}

	/** The extra "data" as the list screen hands it on: the product parsed by fastjson. */
	static Intent product(Class<? extends Activity> screen, String json) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
		intent.putExtra("data", JSON.parseObject(json, investments.class));
		return intent;
	}

	/**
	 * The gateway page that P2pOpenHtmlActivity was asked to load, as a WebView would run it: fetched from the
	 * stand-in, and its link followed through the screen's WebViewClient.
	 */
	static void followGateway(Host host, Activity html) throws Exception {
		host.run(200);
		WebView web = ((PullToRefreshWebView) html.findViewById(R.id.ad_webview)).getRefreshableView();
		String page = read(shadowOf(web).getLastLoadedUrl());
		Matcher link = Pattern.compile("href=\"([^\"]+)\"").matcher(page);
		if (!link.find()) {
			throw new AssertionError("no link in " + page);
		}
		web.getWebViewClient().shouldOverrideUrlLoading(web, link.group(1));
	}

	private static String read(String url) throws Exception {
		InputStream in = new URL(url).openStream();
		try {
			Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A");
			return s.hasNext() ? s.next() : "";
		} finally {
			in.close();
		}
	}

	/** The next intent the app starts (an outside app's too), without creating it; null if none within ms. */
	static Intent started(long ms) throws Exception {
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (intent != null) {
				return intent;
			}
			Thread.sleep(10);
		}
		return null;
	}

	/** The showing dialog that holds a view of this id. */
	static Dialog dialogWith(int id) {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.isShowing() && d.findViewById(id) != null) {
				return d;
			}
		}
		throw new AssertionError("no dialog with " + id);
	}

	/** The first view of this id under v. */
	static View find(View v, int id) {
		if (v.getId() == id) {
			return v;
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				View f = find(g.getChildAt(i), id);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}

	/** The view whose tag is this text: a row of a POPUtils list. */
	static View tagged(View v, String tag) {
		if (tag.equals(v.getTag())) {
			return v;
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				View f = tagged(g.getChildAt(i), tag);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}

	/** The rows a pull-to-refresh list shows (its headers and footers left out). */
	static int rows(View pullToRefreshList) {
		ListView list = ((PullToRefreshListView) pullToRefreshList).getRefreshableView();
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** The user's pull-up at the end of a pull-to-refresh list: scrolled to its last row, dragged up and let go. */
	static void pullUp(View pullToRefreshList) {
		ListView list = ((PullToRefreshListView) pullToRefreshList).getRefreshableView();
		for (int i = 0; i < 100 && list.getLastVisiblePosition() < list.getCount() - 1; i++) {
			list.scrollListBy(list.getHeight() / 2);
		}
		Views.dragUp(pullToRefreshList);
	}

	/** A tap on row {@code position} of a list, with the row view as the list would pass it. */
	static void tapRow(AdapterView<?> list, int position) {
		View row = list.getAdapter().getView(position, null, list);
		list.performItemClick(row, position, position);
	}
}
