package com.calnovan.xinleju.common.view.im;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.support.v4.content.LocalBroadcastManager;

import com.calnovan.im.BroadCastManager;
import com.calnovan.im.XYREIMService;

import com.calnovan.imsdk.XYREIMEngine;
import com.calnovan.xinleju.R;
import com.calnovan.xinleju.business.index.ui.IndexActivity;
import com.calnovan.xinleju.business.index.ui.InitActivity;
import com.calnovan.xinleju.testsupport.Host;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

/**
 * What the IM screens' tests share: the stand-ins, the app started with a stored login whose user the IM
 * engine logs in (uuid "u1", the SSO token "t1" as its password), second users, and waits.
 */
public abstract class ImTestBase {

	static final String ME = "u1";
	static final String TOKEN = "t1";
	static final String MY_PHONE = "13800000001";

	Host host;
	/** The activities the app started while the test waited, not yet taken by waitForStart. */
	final List<Activity> started = new ArrayList<Activity>();
	private final List<Peer> peers = new ArrayList<Peer>();

	@Before
	public void startHost() throws Exception {
		newProcess();
		host = new Host(null);
		host.xmpp.addUser(ME, TOKEN);
	}

	@After
	public void stopHost() {
		for (Peer p : peers) {
			p.stop();
		}
		host.stop();
	}

	/**
	 * A new process for this test, as far as the IM engine is concerned: the engine's service outlives the
	 * Application between tests in one JVM, so the connection callbacks that earlier tests' applications
	 * registered (each of which registers its own NotificationReceiver when the IM user logs in) are dropped,
	 * and the local broadcasts start afresh on this application.
	 */
	private static void newProcess() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Field field = XYREIMService.class.getDeclaredField("connectionCallbacks");
		field.setAccessible(true);
		Set<?> callbacks = (Set<?>) field.get(null);
		for (Iterator<?> it = callbacks.iterator(); it.hasNext();) {
			if (!refersTo(it.next(), app, 3)) {
				it.remove();
			}
		}
		field = LocalBroadcastManager.class.getDeclaredField("mInstance");
		field.setAccessible(true);
		field.set(null, null);
		BroadCastManager.init(app);
	}

	/** Whether the object, or what its fields hold (to that depth), is the target. */
	private static boolean refersTo(Object o, Object target, int depth) throws Exception {
		if (o == target) {
			return true;
		}
		if (o == null || depth == 0) {
			return false;
		}
		for (Class<?> c = o.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				if (!f.getType().isPrimitive() && !Modifier.isStatic(f.getModifiers()) && f.isSynthetic()) {
					f.setAccessible(true);
					if (refersTo(f.get(o), target, depth - 1)) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/** A second user, online. */
	Peer peer(String uuid) throws Exception {
		Peer p = new Peer(host.xmpp, uuid);
		peers.add(p);
		return p;
	}

	/** A second user who is already the app user's friend, with the profile the SSO server keeps of him. */
	Peer friend(String uuid, String nickname, String phone) throws Exception {
		Peer p = peer(uuid);
		Peer.befriend(host.xmpp, ME, TOKEN, p);
		profile(uuid, nickname, phone);
		return p;
	}

	/** The SSO server's answers about a user: by uuid, by phone number, and in batch lists. */
	void profile(String uuid, String nickname, String phone) {
		String info = userInfo(uuid, nickname, phone);
		host.backend.route("GET", "/v1/user_info").query("uuid", uuid).reply(200, "{\"user_info\":" + info + "}");
		host.backend.route("GET", "/v1/user_info").query("phone_number", phone).reply(200, "{\"user_info\":" + info + "}");
		batch.add(info);
		host.backend.route("GET", "/v1/user_batch_list").reply(200, "{\"user_list\":" + batch + "}");
	}

	private final List<String> batch = new ArrayList<String>();

	static String userInfo(String uuid, String nickname, String phone) {
		return "{\"uuid\":\"" + uuid + "\",\"nickname\":\"" + nickname + "\",\"username\":\"" + uuid
				+ "\",\"phone_number\":\"" + phone + "\",\"gender\":1,\"birthday\":\"1990-01-01\",\"status\":0}";
	}

	/** From the launcher with a stored login to the main screen, once the IM engine has logged in. */
	IndexActivity start() throws Exception {
		return start(ME);
	}

	/** The same for the SSO user of that uuid; the IM engine logs in as the uuid, lower-cased as XMPP does. */
	IndexActivity start(final String me) throws Exception {
		host.storeLogin(TOKEN, "{\"code\":\"success\",\"user_info\":" + userInfo(me, "小李", MY_PHONE) + ","
				+ "\"current_domain\":{\"community_id\":1,\"group_id\":\"2\",\"room_id\":1},"
				+ "\"user_domain\":[{\"community_id\":1,\"group_id\":\"2\",\"room_id\":1}]}", "1", "幸福小区");
		host.launch(InitActivity.class);
		IndexActivity index = host.runUntil(IndexActivity.class);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return me.equalsIgnoreCase(XYREIMEngine.getInstance().getUserId());
			}
		});
		return index;
	}

	/** The message home, opened from the main screen's header IM button. */
	IMHomeActivity openHome() throws Exception {
		IndexActivity index = start();
		index.findViewById(R.id.main_header_right_button).performClick();
		IMHomeActivity home = host.runUntil(IMHomeActivity.class);
		foreground(home);
		return home;
	}

	/** Lets the app run until the condition holds (at most 10 s); keeps the activities it starts. */
	void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!Boolean.TRUE.equals(condition.call())) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Activity a = host.run(50);
			if (a != null) {
				started.add(a);
			}
		}
	}

	/** Waits until the app starts an activity of the class (one not returned before), and returns it. */
	<T extends Activity> T waitForStart(final Class<T> cls) throws Exception {
		final Activity[] found = new Activity[1];
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				for (Activity a : started) {
					if (cls.isInstance(a)) {
						found[0] = a;
						return true;
					}
				}
				return false;
			}
		});
		started.remove(found[0]);
		return cls.cast(found[0]);
	}

	/** Waits until a toast with that text shows. */
	void waitForToast(final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ShadowToast.showedToast(text);
			}
		});
	}

	/** Waits until the screen shows that text. */
	void waitForText(final Activity activity, final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return Host.texts(activity).contains(text);
			}
		});
	}

	/** The system's task list with this screen on top, as a device reports it. */
	static void foreground(Activity activity) {
		ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
		top.topActivity = new ComponentName(activity, activity.getClass());
		ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.ACTIVITY_SERVICE);
		shadowOf(am).setTasks(Collections.singletonList(top));
	}
}
