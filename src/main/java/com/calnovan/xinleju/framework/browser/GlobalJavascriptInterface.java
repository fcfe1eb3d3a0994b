/*
 * Exposes app functions to the JavaScript of pages shown in a BrowserView, called from the page
 * under the names of its public annotated methods. The host activity or fragment calls one of the
 * onCreate methods to supply the activity and view, and onDestroy clears them. Every bridge method
 * reads those two fields, so calls arriving after onDestroy do nothing. The token and the settings
 * store are gated by isOwnPage, which checks the view's current page URL. Payment, login prompt,
 * index navigation and chat open other screens from the held activity.
 */
package com.calnovan.xinleju.framework.browser;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.webkit.JavascriptInterface;

import com.calnovan.framework.util.SharedPreferencesUtil;
import com.calnovan.xinleju.GlobalConstants;
import com.calnovan.xinleju.MainApplication;
import com.calnovan.xinleju.business.account.login.TipLoginDialog;
import com.calnovan.xinleju.business.account.mine.ui.MyMoreActivity;
import com.calnovan.xinleju.business.index.ui.IndexActivity;
import com.calnovan.xinleju.business.shop2.Shop2Manager;
import com.calnovan.xinleju.common.pay.PaySelectActivity;
import com.calnovan.xinleju.common.view.im.chat.ChatActivity;
import com.calnovan.xinleju.config.IConfig;
import com.calnovan.xinleju.framework.util.DebugLog;

import org.json.JSONObject;

public class GlobalJavascriptInterface implements IJavascriptInterface {

	private static final String TAG = GlobalJavascriptInterface.class.getSimpleName();

	/**
	 * Set by onCreate and cleared by onDestroy; bridge methods check it for null before use.
	 */
	private Activity activity;

	private BrowserView browserView;

	/**
	 * writeToParcel stores nothing, so an instance rebuilt here has no activity or view until
	 * onCreate runs again.
	 */
	public static final Parcelable.Creator<GlobalJavascriptInterface> CREATOR = new Parcelable.Creator<GlobalJavascriptInterface>() {

		@Override
		public GlobalJavascriptInterface createFromParcel(Parcel source) {
			return new GlobalJavascriptInterface();
		}

		@Override
		public GlobalJavascriptInterface[] newArray(int size) {
			return new GlobalJavascriptInterface[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {}

	@Override
	public void onCreate(BrowserActivity browserActivity, BrowserView browserView,
			Bundle savedInstanceState) {
		this.activity = browserActivity;
		this.browserView = browserView;
	}

	@Override
	public void onCreate(BrowserFragment browserFragment, BrowserView browserView,
			Bundle savedInstanceState) {
		// The activity is taken once, when the fragment creates the bridge.
		this.activity = browserFragment.getActivity();
		this.browserView = browserView;
	}

	@Override
	public void onDestroy() {
		this.activity = null;
		this.browserView = null;
	}

	// The login token and the settings are only for the app's own pages: the page now shown must be
	// on the host of the shop, help or about URL from server_config. Other pages (ads, partners) get
	// nothing.
	private boolean isOwnPage() {
		// Read the field once so a concurrent onDestroy cannot null it between the check and the
		// use.
		BrowserView view = browserView;
		String url = view != null ? view.pageUrl : null;
		// A null URL or a URL without a host yields a false result. The comparison ignores case,
		// port and path.
		String host = url != null ? Uri.parse(url).getHost() : null;
		IConfig config = MainApplication.getInstance().getConfig();
		return host != null && (host.equalsIgnoreCase(Uri.parse(config.getURLShopBase()).getHost())
				|| host.equalsIgnoreCase(Uri.parse(config.getURLCustomerServiceCenter()).getHost())
				|| host.equalsIgnoreCase(Uri.parse(config.getURLAbout()).getHost()));
	}

	@JavascriptInterface
	public String getToken() {
		DebugLog.d(TAG, "getToken()");
		return isOwnPage() ? GlobalConstants.token : null;
	}

	@JavascriptInterface
	public String getCommunityId() {
		DebugLog.d(TAG, "getCommunityId()");
		// The current community id is returned as text; this call is not gated by isOwnPage.
		return GlobalConstants.getCurrentCommunityId() + "";
	}

	@JavascriptInterface
	public void save(String key, String value) {
		DebugLog.d(TAG, "save() key = " + key + ", value = " + value);
		// On other pages the write is dropped without any error reaching the page.
		if (isOwnPage())
			MainApplication.getInstance().getSetting().setSetting(key, value);
	}

	@JavascriptInterface
	public String read(String key) {
		DebugLog.d(TAG, "read() key = " + key);
		return isOwnPage() ? MainApplication.getInstance().getSetting().getString(key) : null;
	}

	@JavascriptInterface
	public void performPay(String jsonStr) {
		DebugLog.d(TAG, "performPay() jsonStr = " + jsonStr);
		// A missing key or a non-numeric total_price throws, is logged, and no pay screen opens.
		// org.json also accepts a numeric string, so "12.5" becomes 12.5.
		try {
			JSONObject jsonObject = new JSONObject(jsonStr);
			String orderPayNo = jsonObject.getString("order_pay_no");
			String orderNum = jsonObject.getString("order_num");
			double totalPrice = jsonObject.getDouble("total_price");

			Intent intent = new Intent(activity, PaySelectActivity.class);
			intent.putExtra("order_num", orderNum);
			intent.putExtra("order_pay_no", orderPayNo);
			intent.putExtra("total_price", totalPrice);
			activity.startActivity(intent);
		} catch (Exception e) {
			DebugLog.e(TAG, "performPay()", e);
		}
	}

	@JavascriptInterface
	public void finishBrowser() {
		DebugLog.d(TAG, "finishBrowser()");
		// isFinishing keeps a second call from finishing an activity that is already closing.
		if (activity != null && !activity.isFinishing())
			activity.finish();
	}

	@JavascriptInterface
	public void showTipLoginDialog(final String id) {
		DebugLog.d(TAG, "showTipLoginDialog()" + id);
		// The runnable captures this local copy, so a later onDestroy does not null it mid-run.
		final Activity activity = this.activity;
		if (activity != null && !activity.isFinishing()) {
			// bridge methods run on the WebView's own thread: the dialog is made and shown on the UI thread
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					TipLoginDialog dialog = new TipLoginDialog(activity);
					dialog.show();
					// The callback only sets the IndexActivity flag and stores the given id under
					// common/tempGoodsDetailId.
					dialog.setClickLoginCallback(new TipLoginDialog.ClickLoginCallback() {
						@Override
						public void clickLogin() {
							IndexActivity.bDetail = true;
							SharedPreferencesUtil.setString("common", "tempGoodsDetailId",
									id);
						}
					});
				}
			});

		}
	}

	@JavascriptInterface
	public void enterIndex(int tabIndex) {
		DebugLog.d(TAG, "enterIndex() tabIndex = " + tabIndex);
		if (activity != null && !activity.isFinishing()) {
			// When Shop2Manager holds a MyMoreActivity, the browser just closes and tabIndex is
			// ignored.
			if (Shop2Manager.activity instanceof MyMoreActivity){
				activity.finish();
			}else {
				// Bring the index screen to the front on the requested tab
				Intent intent = new Intent(activity, IndexActivity.class);
				// CLEAR_TOP with SINGLE_TOP removes activities above an existing IndexActivity and
				// hands it this intent instead of creating a new instance.
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
				intent.putExtra("EXTRA_INDEX_TAB_INDEX", tabIndex);
				activity.startActivity(intent);
			}

		}
	}

	@JavascriptInterface
	public void startOne2OneChat(String memberId, String remindName) {
		// No log is written here, and a finishing or missing activity makes the call a no-op.
		if (activity != null && !activity.isFinishing())
			ChatActivity.startOne2OneChat(activity, memberId, remindName);
	}
}
