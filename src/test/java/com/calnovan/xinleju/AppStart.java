package com.calnovan.xinleju;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.calnovan.xinleju.business.index.ui.InitActivity;
import com.calnovan.xinleju.testsupport.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: runs the app under Robolectric from its launcher, InitActivity, with the real MainApplication,
 * against the stand-ins (routes from src/test/resources/start/routes.json, or the file named by -Dstart.routes).
 * It lets the app go where it goes for -Dstart.seconds (default 12), prints each screen it reaches (class and
 * texts shown) and saves a screenshot of the last one to target/start-screen.png.
 * Run: mvn -B test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		Host host = new Host(System.getProperty("start.routes", "src/test/resources/start/routes.json"));
		try {
			Activity screen = host.launch(InitActivity.class);
			print(screen);
			long end = System.currentTimeMillis() + 1000L * Integer.getInteger("start.seconds", 12);
			while (System.currentTimeMillis() < end) {
				Activity next = host.run(200);
				if (next != null) {
					screen = next;
					print(screen);
				}
			}
			print(screen);
			screenshot(screen, new File("target/start-screen.png"));
		} finally {
			host.stop();
		}
	}

	private static void print(Activity activity) {
		System.out.println("[start] screen " + activity.getClass().getName() + " " + Host.texts(activity));
	}

	private static void screenshot(Activity activity, File file) throws Exception {
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
				Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		FileOutputStream out = new FileOutputStream(file);
		try {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} finally {
			out.close();
		}
		System.out.println("[start] screenshot " + file.getAbsolutePath());
	}
}
