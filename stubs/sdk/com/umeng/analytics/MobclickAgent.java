// Stand-in for the Umeng analytics SDK (com.umeng.analytics.MobclickAgent): no app key is configured,
// so nothing is recorded or sent, as with an unconfigured SDK.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void onPageStart(String pageName) {
    }

    public static void onPageEnd(String pageName) {
    }
}
