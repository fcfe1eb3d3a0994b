// Stand-in for the Umeng social SDK (com.umeng.socialize.controller.UMSocialService): an unconfigured
// share service; its config holds no platform.
package com.umeng.socialize.controller;

import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMImage;

public class UMSocialService {

    /** The result code of a share to a platform that is not configured (success is 200). */
    public static final int NOT_CONFIGURED = -1;

    private final SocializeConfig config = new SocializeConfig();
    private String content;
    private UMImage media;

    UMSocialService() {
    }

    public SocializeConfig getConfig() {
        return config;
    }

    public void setShareContent(String content) {
        this.content = content;
    }

    public void setShareMedia(UMImage media) {
        this.media = media;
    }

    /**
     * No platform is configured, so nothing is shared: the listener hears of a failed share.
     */
    public void postShare(Context context, SHARE_MEDIA platform, SocializeListeners.SnsPostListener listener) {
        if (listener != null) {
            listener.onStart();
            listener.onComplete(platform, NOT_CONFIGURED, null);
        }
    }
}
