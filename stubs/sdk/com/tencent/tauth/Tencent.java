// Stand-in for the Tencent (QQ) open SDK (com.tencent.tauth.Tencent): an unconfigured instance; the
// app only keeps it.
package com.tencent.tauth;

import android.content.Context;

public class Tencent {

    private Tencent() {
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }
}
