// Stands in for the umeng social SDK's UMSocialService (com.umeng.socialize, not served): a plain
// share panel and sign-in.
// Share: setShareMedia keeps each content under its platform in the public map `shareContents`;
// openShare shows nothing and counts the opening in the public field `openCount`.
// Sign-in: doOauthVerify signs in only the account the system property `sylario.signin` names
// ("userId:nickname" or "userId", the nickname then being the userId): onStart, then onComplete
// with a Bundle holding "uid" and "screen_name". Unset or empty: onStart, then onError.
package com.umeng.socialize.controller;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.media.BaseShareContent;

import java.util.EnumMap;
import java.util.Map;

public class UMSocialService {

    public final Map<SHARE_MEDIA, BaseShareContent> shareContents = new EnumMap<SHARE_MEDIA, BaseShareContent>(SHARE_MEDIA.class);
    public int openCount;
    private final SocializeConfig config = new SocializeConfig();

    public void setShareMedia(BaseShareContent content) {
        shareContents.put(content.platform, content);
    }

    public SocializeConfig getConfig() {
        return config;
    }

    public void openShare(Activity activity, boolean forceShowPanel) {
        openCount++;
    }

    public void doOauthVerify(Context context, SHARE_MEDIA platform, SocializeListeners.UMAuthListener listener) {
        listener.onStart(platform);
        String account = System.getProperty("sylario.signin");
        if (account == null || account.isEmpty()) {
            listener.onError(new SocializeException("no account to sign in (sylario.signin unset)"), platform);
            return;
        }
        int colon = account.indexOf(':');
        Bundle info = new Bundle();
        info.putString("uid", colon < 0 ? account : account.substring(0, colon));
        info.putString("screen_name", colon < 0 ? account : account.substring(colon + 1));
        listener.onComplete(info, platform);
    }
}
