// Stand-in for the Umeng social SDK (com.umeng.socialize.controller.UMSocialService): an unconfigured
// share service; its config holds no platform.
package com.umeng.socialize.controller;

import com.umeng.socialize.bean.SocializeConfig;

public class UMSocialService {

    private final SocializeConfig config = new SocializeConfig();

    UMSocialService() {
    }

    public SocializeConfig getConfig() {
        return config;
    }
}
