// Stand-in for the Umeng social SDK (com.umeng.socialize.controller.UMSocialService): an unconfigured
// share service; its config holds no platform. It keeps what it was last asked to share, so that a test can read it.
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
    private static UMSocialService lastPosted;

    private String content;
    private UMImage media;
    private SHARE_MEDIA platform;
    private SocializeListeners.SnsPostListener listener;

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
        this.platform = platform;
        this.listener = listener;
        lastPosted = this;
        if (listener != null) {
            listener.onStart();
            listener.onComplete(platform, NOT_CONFIGURED, null);
        }
    }

    /** The service last asked to share, or null (read by tests). */
    public static UMSocialService getLastPosted() {
        return lastPosted;
    }

    public String getShareContent() {
        return content;
    }

    public SHARE_MEDIA getPlatform() {
        return platform;
    }

    /** The listener the app handed over with the share, or null. */
    public SocializeListeners.SnsPostListener getListener() {
        return listener;
    }
}
