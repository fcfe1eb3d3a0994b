package com.calnovan.xinleju.business.account;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import android.widget.ListView;

import java.util.List;

import com.calnovan.xinleju.business.index.ui.IndexActivity;
import com.calnovan.xinleju.business.index.ui.InitActivity;
import com.calnovan.xinleju.testsupport.Host;
import com.calnovan.xinleju.testsupport.ServicesUi;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Test helper: typing, clicking by text, the latest toast and dialog, for the account and neighbour tests. */
public final class Ui {

	/** The logged-in owner of the routes files (an SSO /v1/user_get reply), as the app stores it. */
	public static final String USER = "{\"code\":\"success\",\"user_info\":{\"uuid\":\"u100\",\"username\":\"13800000001\","
			+ "\"nickname\":\"小王\",\"phone_number\":\"13800000001\",\"id_name\":\"王五\",\"birthday\":\"1990-1-5\","
			+ "\"family_structure_id\":\"2\",\"invite_code\":\"INV100\",\"company_id\":\"0\"},"
			+ "\"current_domain\":{\"id\":1,\"community_id\":1,\"group_id\":\"2\",\"room_id\":501,\"address\":\"幸福小区1栋1单元501\"},"
			+ "\"user_domain\":[{\"id\":1,\"community_id\":1,\"group_id\":\"2\",\"room_id\":501,\"address\":\"幸福小区1栋1单元501\"},"
			+ "{\"id\":2,\"community_id\":2,\"group_id\":\"3\",\"room_id\":601,\"address\":\"和平小区2栋1单元601\"}]}";

	private Ui() {
	}

	/** Each account test starts the stand-ins with the area's routes and stops them after. */
	public abstract static class Stage {
		protected Host host;

		@Before
		public void setUp() throws Exception {
			host = new Host("src/test/resources/account/routes.json");
		}

		@After
		public void tearDown() {
			host.stop();
		}
	}

	/** A stored login of {@link #USER} (token tok100, community 1), then the start up to the home tab. */
	public static IndexActivity home(Host host) throws Exception {
		return home(host, USER);
	}

	public static IndexActivity home(Host host, String user) throws Exception {
		host.storeLogin("tok100", user, "1", "幸福小区");
		host.launch(InitActivity.class);
		return host.runUntil(IndexActivity.class);
	}

	/** The ListView of a list or of a pull-to-refresh list. */
	public static ListView list(View v) {
		return v instanceof PullToRefreshListView ? ((PullToRefreshListView) v).getRefreshableView() : (ListView) v;
	}

	/** Row {@code position} (headers not counted) as the adapter draws it, with its listeners. */
	public static View row(View listOrPtr, int position) {
		ListView lv = list(listOrPtr);
		int p = lv.getHeaderViewsCount() + position;
		return lv.getAdapter().getView(p, null, lv);
	}

	/** Taps row {@code position} (headers not counted) as the list's item listener sees it. */
	public static void tapRow(View listOrPtr, int position) {
		ListView lv = list(listOrPtr);
		int p = lv.getHeaderViewsCount() + position;
		lv.performItemClick(lv.getAdapter().getView(p, null, lv), p, lv.getItemIdAtPosition(p));
	}

	/** Number of rows (headers and footers not counted). */
	public static int rows(View listOrPtr) {
		ListView lv = list(listOrPtr);
		return lv.getAdapter() == null ? 0 : lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	/** Hands the result a finished child set back to the activity that started it for a result. */
	public static void deliverResult(Activity caller, Activity child) {
		ShadowActivity sc = Shadows.shadowOf(child);
		Shadows.shadowOf(caller).receiveResult(child.getIntent(), sc.getResultCode(), sc.getResultIntent());
	}

	/** The texts of the visible TextViews under v, in layout order. */
	public static List<String> texts(View v) {
		return Host.texts(v);
	}

	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	public static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	public static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}

	/** Clicks the view showing this text in the latest dialog. */
	public static void clickInDialog(String text) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		View v = ServicesUi.find(dialog.getWindow().getDecorView(), text);
		if (v == null) {
			throw new AssertionError("no \"" + text + "\" in the dialog");
		}
		v.performClick();
	}

	public static boolean dialogShows(String text) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog != null && dialog.isShowing() && ServicesUi.find(dialog.getWindow().getDecorView(), text) != null;
	}

	public static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}
}
