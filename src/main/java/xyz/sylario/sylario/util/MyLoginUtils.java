/*
 * Starts an OAuth authorization for the given platform through the Umeng social service; the
 * outcome reaches the caller only through authListener.
 */
package xyz.sylario.sylario.util;

import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;

public class MyLoginUtils {
    public static void login(Context context, UMSocialService mController, SHARE_MEDIA platform, SocializeListeners.UMAuthListener authListener) {
        mController.doOauthVerify(context, platform, authListener);
    }
}
