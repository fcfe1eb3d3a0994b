// Stand-in for the Umeng social SDK (com.umeng.socialize.controller.UMServiceFactory): hands out an
// unconfigured share service.
package com.umeng.socialize.controller;

public class UMServiceFactory {

    public static UMSocialService getUMSocialService(String descriptor) {
        return new UMSocialService();
    }
}
