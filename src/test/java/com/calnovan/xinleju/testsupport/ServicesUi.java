package com.calnovan.xinleju.testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.TextView;

import com.calnovan.xinleju.GlobalConstants;
import com.calnovan.xinleju.business.account.entity.UserInfoResponse;
import com.google.gson.Gson;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The property services' tests: a login held in memory as the app holds it after the start, and the user's part on
 * the screens (all windows: activities, dialogs, pop-ups), found by the texts they show.
 */
public final class ServicesUi {

	/** The user's phone number in {@link #login}. */
	public static final String PHONE = "13800000001";

	private ServicesUi() {
	}

	/** The user info JSON of a resident (or staff, by idType) of community 1 with the given room. */
	public static String userInfo(int idType, int roomId) {
		String domain = "{\"community_id\":1,\"group_id\":\"" + idType + "\",\"room_id\":" + roomId
				+ ",\"address\":\"幸福小区1号楼101\"}";
		return "{\"code\":\"success\",\"user_info\":{\"uuid\":\"u-1\",\"username\":\"" + PHONE + "\",\"nickname\":\"小李\","
				+ "\"phone_number\":\"" + PHONE + "\",\"id_name\":\"李明\"},\"current_domain\":" + domain
				+ ",\"user_domain\":[" + domain + "]}";
	}

	/** A login as the start leaves it (token, user info, identity from group_id, current community 1). */
	public static void login(int idType, int roomId) {
		UserInfoResponse info = new Gson().fromJson(userInfo(idType, roomId), UserInfoResponse.class);
		GlobalConstants.token = "t1";
		GlobalConstants.userInfoResponse = info;
		GlobalConstants.companyInfo = null;
		GlobalConstants.SHARED_PREF_FILE_ATTES_CITY_ID = "1";
		GlobalConstants.SHARED_PREF_FILE_ATTES_COMMUNITY_ID = "1";
		GlobalConstants.initUserAuthType(info);
	}

	/** Runs the app until a view shows the text (at most 10 s); returns the last activity started meanwhile. */
	public static Activity waitFor(Host host, String text) throws Exception {
		Activity last = null;
		long end = System.currentTimeMillis() + 10000;
		while (find(text) == null) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("not shown: " + text + " in " + texts());
			}
			Activity started = host.run(50);
			if (started != null) {
				last = started;
			}
		}
		return last;
	}

	/** Runs the app until the topmost window (a dialog, a pop-up) shows the text (at most 10 s). */
	public static void waitForTop(Host host, String text) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (find(roots().get(roots().size() - 1), text) == null) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("not shown on top: " + text + " in " + texts());
			}
			host.run(50);
		}
	}

	/** Runs the app until a toast with the text is shown (at most 10 s). */
	public static void waitForToast(Host host, String text) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!ShadowToast.showedToast(text)) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("no toast: " + text + ", last: " + ShadowToast.getTextOfLatestToast());
			}
			host.run(50);
		}
	}

	/** Runs the app until the backend has been sent a request to the path (at most 10 s). */
	public static void waitForRequest(Host host, String path) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (host.backend.lastRequest(path) == null) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("not sent: " + path);
			}
			host.run(50);
		}
	}

	/** Taps the view showing the text: a list row through its list, anything else through itself or its clickable parent. */
	public static void click(String text) {
		View view = find(text);
		if (view == null) {
			throw new AssertionError("not shown: " + text + " in " + texts());
		}
		click(view);
	}

	public static void click(View view) {
		View v = view;
		while (v != null) {
			ViewParent parent = v.getParent();
			if (v.isClickable() || v.hasOnClickListeners()) {
				v.performClick();
				return;
			}
			if (parent instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) parent;
				int position = list.getPositionForView(v);
				list.performItemClick(v, position, list.getItemIdAtPosition(position));
				return;
			}
			v = parent instanceof View ? (View) parent : null;
		}
		view.performClick();
	}

	/** The shown view whose text is the given one, in the topmost window that has one (finished screens left out). */
	public static View find(String text) {
		List<View> roots = roots();
		for (int i = roots.size() - 1; i >= 0; i--) {
			View found = find(roots.get(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The view with the id in the topmost window that has one. */
	public static View byId(int id) {
		List<View> roots = roots();
		for (int i = roots.size() - 1; i >= 0; i--) {
			View found = roots.get(i).findViewById(id);
			if (found != null) {
				return found;
			}
		}
		throw new AssertionError("no view with id " + id + " in " + texts());
	}

	/** The first visible TextView under v showing exactly this text (trimmed), or null. */
	public static TextView find(View v, String text) {
		if (v.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString().trim())) {
			return (TextView) v;
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				TextView found = find(g.getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Every text shown, in all open windows. */
	public static List<String> texts() {
		List<String> out = new ArrayList<String>();
		for (View root : roots()) {
			out.addAll(Host.texts(root));
		}
		return out;
	}

	/** The root views of the open windows, oldest first, without those of finishing activities. */
	@SuppressWarnings("unchecked")
	public static List<View> roots() {
		List<View> out = new ArrayList<View>();
		try {
			Object global = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null);
			java.lang.reflect.Field field = global.getClass().getDeclaredField("mViews");
			field.setAccessible(true);
			for (View root : new ArrayList<View>((List<View>) field.get(global))) {
				Activity activity = activityOf(root.getContext());
				if (root.isShown() && (activity == null || !activity.isFinishing())) {
					out.add(root);
				}
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		return out;
	}

	private static Activity activityOf(Context context) {
		while (context instanceof ContextWrapper) {
			if (context instanceof Activity) {
				return (Activity) context;
			}
			context = ((ContextWrapper) context).getBaseContext();
		}
		return null;
	}

	/** The views of the type in the topmost window, in layout order (e.g. a dialog's pickers). */
	public static <T extends View> List<T> top(Class<T> type) {
		List<View> roots = roots();
		List<T> out = new ArrayList<T>();
		collect(roots.get(roots.size() - 1), type, out);
		return out;
	}

	private static <T extends View> void collect(View v, Class<T> type, List<T> out) {
		if (type.isInstance(v)) {
			out.add(type.cast(v));
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), type, out);
			}
		}
	}

	/** Answers the gallery the app has just opened (for a result) with the test photo, as the gallery app would. */
	public static void pickPhoto(Activity activity) {
		Intent pick = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		if (pick == null || !Intent.ACTION_GET_CONTENT.equals(pick.getAction())) {
			throw new AssertionError("the gallery was not opened: " + pick);
		}
		File photo = new File("src/test/resources/services/photo.png").getAbsoluteFile();
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
	}

	/** Hands a finished screen's result to the screen that started it for a result, as the system does. */
	public static void deliver(Activity caller, Activity callee) {
		shadowOf(caller).receiveResult(callee.getIntent(), shadowOf(callee).getResultCode(),
				shadowOf(callee).getResultIntent());
	}
}
