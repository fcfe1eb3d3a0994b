package com.calnovan.xinleju.business.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Looper;
import android.view.View;

import com.calnovan.xinleju.GlobalConstants;
import com.calnovan.xinleju.R;
import com.calnovan.xinleju.business.account.mine.ui.MyMoreActivity;
import com.calnovan.xinleju.business.index.Login;
import com.calnovan.xinleju.business.index.Views;
import com.calnovan.xinleju.business.index.ui.IndexActivity;
import com.calnovan.xinleju.business.index.ui.InitActivity;
import com.calnovan.xinleju.framework.util.Environment;
import com.calnovan.xinleju.testsupport.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

/**
 * Check for an update from "more" (or at the main screen's start) and install it: the file comes from the
 * server and goes to the installer.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

	private static final byte[] APK = "PK\u0003\u0004 update 1.2".getBytes();

	private Host host;
	private MyMoreActivity more;
	private File apk;

	@Before
	public void setUp() throws Exception {
		host = new Host("src/test/resources/start/routes.json");
		Login.as(host, GlobalConstants.ID_AUTH_OWNER);
		host.backend.route("GET", "/app.apk").reply(200, "application/vnd.android.package-archive", APK);
		host.backend.route("GET", "/gone.apk").reply(404, "text/plain", "Not Found");
		apk = new File(Environment.getInstance().getSDPath() + "/update/updata.apk");
		apk.delete();
		more = host.launch(MyMoreActivity.class);
	}

	@After
	public void tearDown() {
		host.stop();
	}

	private void serverOffers(String version, String file) {
		host.backend.route("GET", "/index/checkversion").reply(200, "{\"code\":1,\"data\":{\"v_num\":\"" + version
				+ "\",\"log\":\"修复问题\",\"update_type\":0,\"update_url\":\"${base}/" + file + "\"}}");
	}

	/** The package manager reads the downloaded archive as this app's package, signed with {@code key}. */
	private void archiveSignedWith(String key) {
		PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
		String name = RuntimeEnvironment.getApplication().getPackageName();
		shadowOf(pm).getInternalMutablePackageInfo(name).signatures = new Signature[] { new Signature("0a0b") };
		PackageInfo archive = new PackageInfo();
		archive.packageName = name;
		archive.versionName = "1.2";
		archive.signatures = new Signature[] { new Signature(key) };
		shadowOf(pm).setPackageArchiveInfo(apk.getAbsolutePath(), archive);
	}

	/** Asks for the update from "more" and taps 更新 in the dialog that offers it. */
	private Dialog update() throws Exception {
		more.findViewById(R.id.my_more_upgrade_layout).performClick();
		host.run(600);
		Dialog dialog = ShadowDialog.getLatestDialog();
		Views.text(dialog.getWindow().getDecorView(), "有更新版本：V1.2\n更新内容：\n修复问题");
		Views.tap(dialog.getWindow().getDecorView(), "更新");
		return dialog;
	}

	/** Lets downloads finish without consuming started activities (the installer is not an activity of the app). */
	private void idle(long millis) throws Exception {
		for (long t = 0; t < millis; t += 50) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(20);
		}
	}

	@Test
	public void newerVersionIsDownloadedAndHandedToTheInstaller() throws Exception {
		serverOffers("1.2", "app.apk");
		archiveSignedWith("0a0b");
		Dialog dialog = update();
		idle(1500);
		Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(apk.getAbsolutePath(), install.getData().getPath());
		assertEquals(APK.length, apk.length());
		assertFalse(dialog.isShowing());
		assertEquals("Android", host.backend.lastRequest("/index/checkversion").query("userAgent"));
		assertEquals("1.0", host.backend.lastRequest("/index/checkversion").query("version"));
	}

	@Test
	public void mainScreenOffersAForcedUpdateAtStartWhoseExitLeavesTheApp() throws Exception {
		serverOffers("1.2", "app.apk");
		host.launch(IndexActivity.class);
		host.run(800);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertFalse(shadowOf(dialog).isCancelable());
		Views.tap(dialog.getWindow().getDecorView(), "退出");
		assertFalse(dialog.isShowing());
		Intent exit = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(InitActivity.class.getName(), exit.getComponent().getClassName());
	}

	@Test
	public void sameMajorAndMinorVersionIsCurrent() throws Exception {
		serverOffers("1.0.9", "app.apk");
		more.findViewById(R.id.my_more_upgrade_layout).performClick();
		host.run(600);
		assertEquals("当前已经是最新版本", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void foreignSignatureOrGoneFileEndsInAnErrorNotTheInstaller() throws Exception {
		serverOffers("1.2", "app.apk");
		archiveSignedWith("0c0d");
		Dialog dialog = update();
		idle(1500);
		Views.text(dialog.getWindow().getDecorView(), "下载出错了");
		assertFalse(apk.exists());
		assertEquals(View.VISIBLE, Views.text(dialog.getWindow().getDecorView(), "更新").getVisibility());
		serverOffers("1.2", "gone.apk");
		dialog = update();
		idle(1500);
		Views.text(dialog.getWindow().getDecorView(), "下载地址已经失效");
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() == null);
	}
}
