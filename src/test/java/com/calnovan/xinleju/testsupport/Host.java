package com.calnovan.xinleju.testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calnovan.framework.util.SharedPreferencesUtil;
import com.calnovan.im.EngineConfiguration;
import com.calnovan.stubs.backend.BackendServer;
import com.calnovan.stubs.xmpp.XmppServer;
import com.calnovan.xinleju.GlobalConstants;
import com.calnovan.xinleju.business.index.ui.IndexActivity;
import com.calnovan.xinleju.business.index.ui.InitActivity;
import com.calnovan.xinleju.common.utils.POPUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The host's part of a run under Robolectric: the stand-ins on the ports the app's settings name (the backend on
 * 8080, the XMPP server on the IM engine's port), and the activities the app starts, each created as the system would.
 */
public class Host {

	public final BackendServer backend;
	public final XmppServer xmpp;
	private final List<ActivityController<? extends Activity>> controllers = new ArrayList<ActivityController<? extends Activity>>();

	/** Starts the backend stand-in on the app's configured port (8080) and the XMPP stand-in on a free port. */
	public Host(String routesFile) throws Exception {
		backend = new BackendServer();
		if (routesFile != null) {
			backend.loadRoutes(new File(routesFile));
		}
		backend.start(BackendServer.DEFAULT_PORT);
		xmpp = new XmppServer(EngineConfiguration.serviceName, EngineConfiguration.getIMServerPort());
		try {
			xmpp.start();
		} catch (Exception e) {
			backend.stop();
			throw e;
		}
		// The app's IM service is bound once the main looper runs, as after a real start.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// A fresh start: the app's statics outlive the Application between tests in one JVM.
		IndexActivity.clearLogin();
		GlobalConstants.token = SharedPreferencesUtil.getString("common", "token", "");
		// an exit that an earlier test began, and that no InitActivity received, does not carry over
		Field exit = InitActivity.class.getDeclaredField("isExit");
		exit.setAccessible(true);
		exit.set(null, false);
	}

	/**
	 * A login stored by an earlier run, as the app keeps it: the token and the user info JSON (an SSO
	 * /v1/user_get reply) in "common", the community chosen for that token, and the guide already seen. The
	 * token is also read into GlobalConstants, as MainApplication does at start.
	 */
	public void storeLogin(String token, String userInfoJson, String communityId, String communityName) {
		SharedPreferencesUtil.setString("common", "token", token);
		SharedPreferencesUtil.setString("common", "userinfo", userInfoJson);
		SharedPreferencesUtil.setString("common", token + "community_id", communityId);
		SharedPreferencesUtil.setString("common", token + "community_name", communityName);
		SharedPreferencesUtil.setString("common", token + "city_id", "1");
		SharedPreferencesUtil.setBoolean("isFristEnter", "isFristEnter", false);
		GlobalConstants.token = token;
	}

	public void stop() {
		for (ActivityController<? extends Activity> c : controllers) {
			finish(c);
		}
		// The app keeps one popup in a static; a popup left showing would break the next test's.
		POPUtils.dissMiss();
		backend.stop();
		xmpp.stop();
	}

	public <T extends Activity> T launch(Class<T> cls) {
		return launch(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
	}

	public <T extends Activity> T launch(Class<T> cls, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
		controllers.add(c);
		return c.get();
	}

	/**
	 * Lets the main looper and the clock run for the given time (network replies arrive on other threads), and
	 * creates each activity the app starts meanwhile. Returns the last activity created, or null.
	 */
	public Activity run(long millis) throws Exception {
		Activity last = null;
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			Activity started = step();
			if (started != null) {
				last = started;
			}
		}
		return last;
	}

	/** Runs until the app starts an activity of the given class (at most 15 s) and returns it. */
	@SuppressWarnings("unchecked")
	public <T extends Activity> T runUntil(Class<T> cls) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			Activity started = step();
			if (started != null && cls.isInstance(started)) {
				return (T) started;
			}
		}
		throw new AssertionError(cls.getSimpleName() + " was not started");
	}

	/** 50 ms of main looper and clock, then the activity the app started meanwhile, if any. */
	private Activity step() throws Exception {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		Activity started = startNext();
		Thread.sleep(10);
		return started;
	}

	/** Creates the next activity the app has asked to start, as the system would; null if none. */
	@SuppressWarnings({"unchecked", "rawtypes"})
	public Activity startNext() throws Exception {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		if (intent == null || intent.getComponent() == null) {
			return null;
		}
		Class cls = Class.forName(intent.getComponent().getClassName());
		if (!Activity.class.isAssignableFrom(cls)) {
			return null;
		}
		if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
			Activity reached = clearTop(cls, intent);
			if (reached != null) {
				return reached;
			}
		}
		return launch(cls, intent);
	}

	/**
	 * FLAG_ACTIVITY_CLEAR_TOP as the system does it: the activities above the newest live one of the class are
	 * finished and destroyed; a singleTop one (flag or manifest) gets the intent in onNewIntent and is returned.
	 * Otherwise it is finished too and null is returned, so that a new one is made.
	 */
	private Activity clearTop(Class<?> cls, Intent intent) throws Exception {
		for (int i = controllers.size() - 1; i >= 0; i--) {
			Activity target = controllers.get(i).get();
			if (!cls.isInstance(target) || target.isFinishing() || target.isDestroyed()) {
				continue;
			}
			for (int j = controllers.size() - 1; j > i; j--) {
				finish(controllers.get(j));
			}
			ActivityInfo info = target.getPackageManager().getActivityInfo(target.getComponentName(), 0);
			if ((intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0
					|| info.launchMode == ActivityInfo.LAUNCH_SINGLE_TOP) {
				controllers.get(i).newIntent(intent);
				return target;
			}
			finish(controllers.get(i));
			return null;
		}
		return null;
	}

	private static void finish(ActivityController<? extends Activity> c) {
		try {
			c.get().finish();
			c.pause().stop().destroy();
		} catch (RuntimeException e) {
			// already finished
		}
	}

	/** The texts a screen shows: every visible TextView's text, in layout order. */
	public static List<String> texts(Activity activity) {
		return texts(activity.getWindow().getDecorView());
	}

	/** The texts of the visible TextViews under root, trimmed, in layout order. */
	public static List<String> texts(View root) {
		List<String> out = new ArrayList<String>();
		collect(root, out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView) {
			CharSequence t = ((TextView) v).getText();
			if (t != null && t.toString().trim().length() > 0) {
				out.add(t.toString().trim());
			}
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collect(g.getChildAt(i), out);
			}
		}
	}
}
