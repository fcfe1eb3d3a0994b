/*
 * Opens shop pages in the in-app BrowserActivity. Each launcher gets a URL from the app config and
 * passes it to launchBrowser. launchBrowser remembers the calling activity in a static field and
 * starts the browser with the URL wrapped in a nested Bundle.
 */
package com.calnovan.xinleju.business.shop2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.calnovan.xinleju.MainApplication;
import com.calnovan.xinleju.framework.browser.BrowserActivity;

public final class Shop2Manager {
	private final static String TAG = Shop2Manager.class.getSimpleName();
	    
	    /**
	     * These constants are the tabIndex values passed to launchShoppingOrderList.
	     */
	    public static final int INDEX_ALL = 0;
	    public static final int INDEX_to_pay = 1;
	    public static final int INDEX_payed = 2;
	    
	    /**
	     * Overwritten by every launchBrowser call, so it holds the most recent caller.
	     */
	    public static Activity activity;
	    public static void launchShoppingOrderList(Activity activity,int tabIndex) {
	    	launchBrowser(activity,MainApplication.getInstance().getConfig().getURLShoppingOrderList(tabIndex));
	    }
	    public static void launchShoppingHome(Activity activity) {
	    	launchBrowser(activity,MainApplication.getInstance().getConfig().getURLShop());
	    }
		public static void launchBrowser(Activity activity, String url) {
			Shop2Manager.activity = activity;
			Intent intent = new Intent(activity, BrowserActivity.class);
			// With NEW_TASK, CLEAR_TOP and SINGLE_TOP, an existing BrowserActivity in the task has
			// the activities above it cleared and receives the intent through onNewIntent instead
			// of a new instance starting.
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
			Bundle bundle = new Bundle();
			bundle.putString("url", url);
			// The receiver has to read the Bundle extra "args" first and then its "url" string.
			intent.putExtra("args", bundle);
			activity.startActivity(intent);
		}


}
