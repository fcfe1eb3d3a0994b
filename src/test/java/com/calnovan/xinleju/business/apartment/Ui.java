package com.calnovan.xinleju.business.apartment;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.androidquery.callback.AbstractAjaxCallback;
import com.calnovan.xinleju.GlobalConstants;
import com.calnovan.xinleju.business.account.entity.UserInfoResponse;
import com.calnovan.xinleju.testsupport.Host;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.concurrent.ThreadPoolExecutor;

/** What a user does on the housing screens: log in as a role, find and tap texts, type, turn wheels. */
final class Ui {

	static final String ROUTES = "src/test/resources/apartment/routes.json";

	private Ui() {
	}

	/** Each test of these screens starts the stand-ins with the area's routes and an owner's login, and stops them. */
	public abstract static class OwnerScreens {
		protected Host host;

		@Before
		public void setUp() throws Exception {
			host = new Host(ROUTES);
			login(GlobalConstants.ID_AUTH_OWNER);
		}

		@After
		public void tearDown() {
			host.stop();
		}
	}

	/** A stored login of the given role (group_id: 2 owner, 5 property staff), as the app keeps it after login. */
	static void login(int groupId) {
		GlobalConstants.token = "t1";
		UserInfoResponse info = new Gson().fromJson("{\"user_info\":{\"uuid\":\"u1\",\"nickname\":\"小李\","
				+ "\"invite_code\":\"YQ8888\"},\"current_domain\":{\"community_id\":1,\"group_id\":\"" + groupId
				+ "\"}}", UserInfoResponse.class);
		GlobalConstants.saveMyInfo(info);
		GlobalConstants.initUserAuthType(info);
	}

	/** The first view (visible or not) showing exactly this text, or null. */
	static TextView find(View root, String text) {
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString().trim())) {
			return (TextView) root;
		}
		if (root instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) root;
			for (int i = 0; i < g.getChildCount(); i++) {
				TextView found = find(g.getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	static void click(Activity activity, String text) {
		click(activity.getWindow().getDecorView(), text);
	}

	/** Taps a text: the tap reaches the nearest view around it that listens for clicks. */
	static void click(View root, String text) {
		View v = find(root, text);
		if (v == null) {
			throw new AssertionError("no view shows " + text);
		}
		tap(v);
	}

	static void click(Activity activity, int id) {
		tap(activity.findViewById(id));
	}

	private static void tap(View v) {
		while (!v.isClickable() && v.getParent() instanceof View) {
			v = (View) v.getParent();
		}
		v.performClick();
	}

	/**
	 * Lets the app run until its requests are answered and their replies handled: no AQuery request queued or in
	 * flight for a few turns of the main looper (at most 6 s).
	 */
	static void settle(Host host) throws Exception {
		Field f = AbstractAjaxCallback.class.getDeclaredField("fetchExe");
		f.setAccessible(true);
		int quiet = 0;
		for (int i = 0; i < 200 && quiet < 3; i++) {
			host.run(30);
			ThreadPoolExecutor requests = (ThreadPoolExecutor) f.get(null);
			boolean idle = requests == null || requests.getTaskCount() == requests.getCompletedTaskCount();
			quiet = idle ? quiet + 1 : 0;
		}
	}

	/** Lets the app run until a view shows this text (at most 5 s), and returns the view. */
	static TextView await(Host host, Activity activity, String text) throws Exception {
		for (int i = 0; i < 50; i++) {
			TextView v = find(activity.getWindow().getDecorView(), text);
			if (v != null) {
				return v;
			}
			host.run(100);
		}
		throw new AssertionError("no view came to show " + text);
	}

	static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	/** Taps the row of a list (any AdapterView) that shows this text. */
	static void pickItem(View root, String text) {
		View row = find(root, text);
		if (row == null) {
			throw new AssertionError("no row shows " + text);
		}
		while (!(row.getParent() instanceof AdapterView)) {
			row = (View) row.getParent();
		}
		AdapterView<?> list = (AdapterView<?>) row.getParent();
		int position = list.getPositionForView(row);
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
	}

	/** The content of the popup window shown last. */
	static View popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	/** Taps a row of the dialog shown last (a bottom list, a picker). */
	static void clickInDialog(String text) {
		click(dialog().getWindow().getDecorView(), text);
	}

	/** Types into the first text field of the dialog shown last. */
	static void typeInDialog(String text) {
		editText(dialog().getWindow().getDecorView()).setText(text);
	}

	private static EditText editText(View v) {
		if (v instanceof EditText) {
			return (EditText) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				EditText e = editText(((ViewGroup) v).getChildAt(i));
				if (e != null) {
					return e;
				}
			}
		}
		return null;
	}

	static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Turns a wheel to a value as a finger does: the picker's change listener hears of it. */
	static void turn(NumberPicker picker, int value) {
		int old = picker.getValue();
		picker.setValue(value);
		shadowOf(picker).getOnValueChangeListener().onValueChange(picker, old, value);
	}

	/** A pull-up (or pull-down) on a pull-to-refresh list, released past the threshold: the list's listener hears of it. */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	static void pull(boolean up, PullToRefreshBase list) throws Exception {
		Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
		f.setAccessible(true);
		PullToRefreshBase.OnRefreshListener2 listener = (PullToRefreshBase.OnRefreshListener2) f.get(list);
		if (up) {
			listener.onPullUpToRefresh(list);
		} else {
			listener.onPullDownToRefresh(list);
		}
	}

	/** The next activity the app asked for, without creating it (the host's run would). */
	static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}
}
