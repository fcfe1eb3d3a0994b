// Stand-in for the Umeng update SDK (com.umeng.update.UmengUpdateAgent): no app key is configured and
// nothing asks for an update, so no check runs and the listener is never called.
package com.umeng.update;

import android.content.Context;

public class UmengUpdateAgent {

    public static void setUpdateAutoPopup(boolean autoPopup) {
    }

    public static void setUpdateListener(UmengUpdateListener listener) {
    }

    public static void showUpdateDialog(Context context, UpdateResponse updateInfo) {
    }
}
