package com.calnovan.xinleju.business.shop;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calnovan.xinleju.GlobalConstants;
import com.calnovan.xinleju.business.account.entity.UserInfoResponse;
import com.calnovan.xinleju.business.index.ui.IndexActivity;
import com.calnovan.xinleju.testsupport.Host;
import com.calnovan.xinleju.testsupport.ServicesUi;
import com.google.gson.Gson;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

/** Helpers of the shop, mall and nearby-merchant tests. */
public final class ShopTests {

	/** The signed-in user's uuid. */
	public static final String ME = "u-me";

	private ShopTests() {
	}

	/**
	 * A stored login of the given identity type (GlobalConstants.idType) in community 1, read back as SplashActivity
	 * does at the start.
	 */
	public static void signIn(Host host, int idType) {
		String json = "{\"user_info\":{\"uuid\":\"" + ME + "\",\"nickname\":\"小李\",\"phone_number\":\"13800000000\"},"
				+ "\"current_domain\":{\"community_id\":1,\"group_id\":\"" + idType + "\",\"room_id\":1,"
				+ "\"address\":\"幸福小区1栋101\"},\"user_domain\":[{\"community_id\":1,\"group_id\":\"" + idType
				+ "\",\"room_id\":1}]}";
		host.storeLogin("t1", json, "1", "幸福小区");
		GlobalConstants.userInfoResponse = new Gson().fromJson(json, UserInfoResponse.class);
		GlobalConstants.initUserAuthType(GlobalConstants.userInfoResponse);
		GlobalConstants.SHARED_PREF_FILE_ATTES_COMMUNITY_ID = "1";
		GlobalConstants.SHARED_PREF_FILE_ATTES_COMMUNITY_NAME = "幸福小区";
		GlobalConstants.SHARED_PREF_FILE_ATTES_CITY_ID = "1";
	}

	/**
	 * Opens the main screen on a tab (0 home, 2 mall, 3 group-buy), as the start leaves it: the app's IM service
	 * bound first.
	 */
	public static IndexActivity openIndex(Host host, int tab) throws Exception {
		host.run(100);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), IndexActivity.class);
		intent.putExtra(IndexActivity.EXTRA_INDEX_TAB_INDEX, tab);
		IndexActivity index = host.launch(IndexActivity.class, intent);
		host.run(1500);
		return index;
	}

	/** The visible TextView showing exactly this text, or null. */
	public static TextView find(View root, String text) {
		return ServicesUi.find(root, text);
	}

	public static TextView find(Activity activity, String text) {
		TextView tv = find(activity.getWindow().getDecorView(), text);
		if (tv == null) {
			throw new AssertionError("\"" + text + "\" not shown in " + Host.texts(activity));
		}
		return tv;
	}

	/** Taps the text, as a user does: the click goes to the nearest view that handles clicks. */
	public static void tap(Activity activity, String text) {
		tap(find(activity, text));
	}

	/** Taps the view, as a user does: the click goes to the nearest view that handles clicks. */
	public static void tap(View v) {
		while (!v.hasOnClickListeners() && v.getParent() instanceof View) {
			v = (View) v.getParent();
		}
		v.performClick();
	}

	/** Taps the list row that shows the text: the row's own click listener, else the list's item click. */
	public static void tapRow(Activity activity, String text) {
		View v = find(activity, text);
		while (!(v.getParent() instanceof AdapterView)) {
			v = (View) v.getParent();
		}
		if (v.hasOnClickListeners()) {
			v.performClick();
			return;
		}
		AdapterView<?> list = (AdapterView<?>) v.getParent();
		int position = list.getPositionForView(v);
		list.performItemClick(v, position, list.getItemIdAtPosition(position));
	}

	/** Picks the item of the latest popup menu. */
	public static void pickPopup(int index) {
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		((ViewGroup) popup.getContentView()).getChildAt(index).performClick();
	}

	/** Taps the text in the latest popup window. */
	public static void tapInPopup(String text) {
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		TextView tv = find(popup.getContentView(), text);
		if (tv == null) {
			throw new AssertionError("\"" + text + "\" not in the popup");
		}
		tv.performClick();
	}

	/** Picks the row of the list in the latest popup window (a date or time slot list). */
	public static void pickPopupRow(int index) {
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView list = (ListView) findList(popup.getContentView());
		list.getAdapter().getView(index, null, list).performClick();
	}

	private static View findList(View v) {
		if (v instanceof ListView) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = findList(((ViewGroup) v).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	public static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}

	/** Hands the result of a finished screen back to the screen that started it for a result, as the system does. */
	public static void deliverResult(Activity caller, Activity finished) {
		ShadowActivity shadow = shadowOf(finished);
		shadowOf(caller).receiveResult(finished.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
	}

	/** Taps the photo placeholder of the grid and picks an image from the gallery (a file the test writes). */
	public static void pickPhoto(Activity activity, int gridId) throws Exception {
		GridView grid = (GridView) activity.findViewById(gridId);
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		tapInPopup("从相册选择");
		ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
		if (!Intent.ACTION_GET_CONTENT.equals(pick.intent.getAction())) {
			throw new AssertionError("the gallery was not opened: " + pick.intent);
		}
		File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
		ImageIO.write(new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB), "png", png);
		shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
	}

	public static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}
}
