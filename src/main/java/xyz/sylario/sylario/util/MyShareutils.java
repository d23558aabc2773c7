/*
 * Shares an image either through the system send intent or through the Umeng share panel, chosen
 * by the stored suffix flag. Each public share call first reports the image id to the backend
 * service. When the flag is off, it sends the file to a plain ACTION_SEND intent. When the flag is
 * on, it sets the umImage field from the file and registers per-platform content for WeChat,
 * WeChat Moments, QQ and QZone before opening the panel. The content builders read umImage, so
 * they must run after share has set it.
 */
package xyz.sylario.sylario.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.UMEmoji;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

import java.io.File;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import xyz.sylario.sylario.net.YJServiceUtil;
import xyz.sylario.sylario.net.model.MyImages;
import xyz.sylario.sylario.net.model.UploadResponse;
import xyz.sylario.sylario.net.model.UserInfo;

public class MyShareutils {

    /**
     * Image built by share from the resolved file and reused by the Moments still-image branch and
     * by the QQ and QZone content; it stays null until a share call gets past its null-file check.
     */
    private UMImage umImage = null;

    public WeiXinShareContent getWXShareContent(Context context, MyImages.MyImage myImage, File f) {
        WeiXinShareContent weixinContent = new WeiXinShareContent();
        // More than one frame marks an animated image, which is wrapped as UMEmoji; a single frame
        // is shared as a plain UMImage built from the file path.
        if (myImage.getImage_frames() > 1) {
            Log.e("MyShareutils", "GIF format");
            UMImage umImage = new UMEmoji(context, f);
            weixinContent.setShareImage(umImage);
        } else {
            Log.e("MyShareutils", "NOT GIF format");
            UMImage umImage = new UMImage(context, f.getAbsolutePath());
            weixinContent.setShareImage(umImage);
        }

        return weixinContent;
    }

    public CircleShareContent getWXCircleShareContent(Context context, MyImages.MyImage myImage, File f) {
        CircleShareContent circleMedia = new CircleShareContent();
        if (myImage.getImage_frames() > 1) {
            Log.e("MyShareutils", "GIF format");
            UMImage umImage = new UMEmoji(context, f);
            circleMedia.setShareImage(umImage);
        } else {
            Log.e("MyShareutils", "NOT GIF format");
            // Unlike getWXShareContent, the still-image branch reuses the umImage field rather
            // than building a new image from f.
            circleMedia.setShareImage(umImage);
        }
        circleMedia.setTitle("这个图片真事笑死我了，快来看看");

        return circleMedia;
    }

    public QQShareContent getQQShareContent(Context context, File f) {
        QQShareContent qqShareContent = new QQShareContent();
        // Default title, replaced by one built from the stored nickname when a user is logged in;
        // getUserInfo returns null when no user id is stored.
        String user_prefix = "来自 天天斗图";
        UserInfo userInfo = SharedPreferenceUtil.getUserInfo(context);
        if (userInfo != null) {
            String nickname = userInfo.getNickname();
            if (nickname != null) {
                user_prefix = nickname + " 亲自制作";
            }
        }
        qqShareContent.setTitle(user_prefix);
        qqShareContent.setShareImage(umImage);
        qqShareContent.setTargetUrl("http://share.example");
        return qqShareContent;
    }

    public QZoneShareContent getQZoneShareContent(Context context, File f, String url) {
        QZoneShareContent qzone = new QZoneShareContent();
        qzone.setShareContent("这个图片笑死我了，快来看看");
        qzone.setTargetUrl(url);
        qzone.setTitle("天天斗图分享");
        qzone.setShareImage(umImage);
        return qzone;
    }

    /**
     * Wraps a bare URL in a MyImage with id -1 and size 0; the id -1 makes the panel path of share
     * use the string from getAppropriatedUrl() directly as a file path instead of looking it up in
     * the cache.
     */
    public void shareUrl(Context context,
                          String image_url,
                          int frames,
                          UMSocialService mController){
        MyImages.MyImage myImage = new MyImages.MyImage();
        myImage.setImage_url(image_url);
        myImage.setFile_size(0);
        myImage.setImage_frames(frames);
        myImage.setId(-1);

        share(context,myImage,mController);
    }

    public void share(Context context,
                      MyImages.MyImage myImage,
                      UMSocialService mController) {
        // The backend share call is issued asynchronously, and its reply does not affect anything
        // that follows.
        share(context,myImage.getId());
        // getSuffix defaults to true, so the Umeng panel is used unless the flag was stored as
        // false.
        if (!SharedPreferenceUtil.getSuffix(context)) {
            String uriString = myImage.getAppropriatedUrl();
            File f = FrescoUtils.getCachedImageOnDisk(Uri.parse(uriString));
            // A null file means the image is not in either Fresco disk cache yet, so the user is
            // asked to share again later.
            if (f == null) {
                ToastUtil.show(context, "稍后分享");
                return;
            }
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            Log.e("share directly", f.getAbsolutePath());
            sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + f.getAbsolutePath()));
            sendIntent.setType("image/*");

            context.startActivity(sendIntent);
            return;
        }

        String uriString = myImage.getAppropriatedUrl();
        File f = null;
        String image_url = myImage.getImage_url();
        // Ids other than -1 are looked up in the Fresco disk cache; -1 marks an image built by
        // shareUrl whose URL is already a local path.
        if (myImage.getId() != -1) {
            f = FrescoUtils.getCachedImageOnDisk(Uri.parse(uriString));
        } else {
            f = new File(uriString);
        }

        if (f == null) {
            Toast.makeText(context, "拼命加载中，请重新分享", Toast.LENGTH_SHORT).show();
            return;
        } else {
            // Must be set before the content builders below, because they read this field.
            umImage = new UMImage(context, f);
        }

        mController.setShareMedia(getWXShareContent(context, myImage, f));
        mController.setShareMedia(getWXCircleShareContent(context, myImage, f));
        mController.setShareMedia(getQQShareContent(context, f));
        mController.setShareMedia(getQZoneShareContent(context, f,image_url));

        // Removes the TENCENT platform and limits the panel to the five listed platforms.
        mController.getConfig()
                .removePlatform(SHARE_MEDIA.TENCENT);

        mController.getConfig()
                .setPlatforms(SHARE_MEDIA.QQ, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QZONE, SHARE_MEDIA.SINA);
        // openShare needs an Activity, so callers must pass an Activity as the context here.
        mController.openShare((Activity) context, false);
    }

    private void share(Context context, long mId) {
        YJServiceUtil.createService(context).share(mId, new Callback<UploadResponse>() {
            @Override
            public void success(UploadResponse uploadResponse, Response response) {

            }

            @Override
            public void failure(RetrofitError error) {

            }
        });
    }

    /**
     * Same two paths as the MyImage overload, but the caller supplies the file, so no cache lookup
     * happens; the QZone target is the image's own URL.
     */
    public void share(Context context,
                      File f,
                      MyImages.MyImage myImage,
                      UMSocialService mController) {
        share(context,myImage.getId());
        if (!SharedPreferenceUtil.getSuffix(context)) {
            if (f == null) {
                ToastUtil.show(context, "稍后分享");
                return;
            }
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            Log.e("share directly", f.getAbsolutePath());
            sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + f.getAbsolutePath()));
            sendIntent.setType("image/*");

            context.startActivity(sendIntent);
            return;
        }

        if (f == null) {
            Toast.makeText(context, "拼命加载中，请重新分享", Toast.LENGTH_SHORT).show();
            return;
        } else {
            umImage = new UMImage(context, f);
        }

        mController.setShareMedia(getWXShareContent(context, myImage, f));
        mController.setShareMedia(getWXCircleShareContent(context, myImage, f));
        mController.setShareMedia(getQQShareContent(context, f));
        mController.setShareMedia(getQZoneShareContent(context, f,myImage.getImage_url()));

        mController.getConfig()
                .removePlatform(SHARE_MEDIA.TENCENT);

        mController.getConfig()
                .setPlatforms(SHARE_MEDIA.QQ, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QZONE, SHARE_MEDIA.SINA);
        mController.openShare((Activity) context, false);
    }
}
