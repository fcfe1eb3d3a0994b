// Stand-in for the Umeng social SDK (com.umeng.socialize.controller.listener.SocializeListeners): the
// share listener the app implements. The unconfigured stand-in shares nothing: it reports each share as failed.
package com.umeng.socialize.controller.listener;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;

public class SocializeListeners {

    public interface SnsPostListener {

        void onStart();

        void onComplete(SHARE_MEDIA platform, int resultCode, SocializeEntity entity);
    }
}
