/*
 * Reads and writes app settings and the logged-in user's profile in one private SharedPreferences
 * file. Every setter commits synchronously before returning. login stores the profile with the
 * database id reset to -1, setId later fills in that id, and getUserInfo rebuilds a UserInfo from
 * the stored keys, returning null when no user id is stored.
 */
package xyz.sylario.sylario.util;

import android.content.Context;
import android.content.SharedPreferences;

import xyz.sylario.sylario.net.model.UserInfo;

public class SharedPreferenceUtil {

    private static String SHARED_TAG="sylario";

    public static final String USER_ID_IN_DATA_BASE = "USER_ID_IN_DATA_BASE";
    public static final String USER_ID = "userId";
    public static final String PLATFORM = "platform";
    public static final String GENDER = "gender";
    public static final String NICKNAME = "nickname";
    public static final String AVATAR = "avatar";

    public static void setDebug(Context context, Boolean debug) {
        SharedPreferences sharedPref = context.getSharedPreferences(
                SHARED_TAG, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean("debug", debug);
        editor.commit();
    }

    public static Boolean getDebug(Context context){
        SharedPreferences sharedPref = context.getSharedPreferences(
                SHARED_TAG, Context.MODE_PRIVATE);
        return sharedPref.getBoolean("debug", false);
    }

    public static void setSuffix(Context context, Boolean suffix) {
        SharedPreferences sharedPref = context.getSharedPreferences(
                SHARED_TAG, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean("suffix", suffix);
        editor.commit();
    }

    public static Boolean getSuffix(Context context){
        SharedPreferences sharedPref = context.getSharedPreferences(
                SHARED_TAG, Context.MODE_PRIVATE);
        // Defaults to true when never set; MyShareutils takes true to mean the Umeng panel and
        // false to mean the plain send intent.
        return sharedPref.getBoolean("suffix", true);
    }

    public static void setFirstUploadWX(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences(
                SHARED_TAG, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        // Stores false under UploadWX, so firstUploadWX reads true only until this has been called
        // once.
        editor.putBoolean("UploadWX", false);
        editor.commit();
    }

    public static Boolean firstUploadWX(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences(
                SHARED_TAG, Context.MODE_PRIVATE);
        return sharedPref.getBoolean("UploadWX", true);
    }


    public static void login(Context context, UserInfo user){
        SharedPreferences sharedPref = context.getSharedPreferences(
                SHARED_TAG, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        // The database id is reset on every login and stays -1 until setId stores the real one.
        editor.putInt(USER_ID_IN_DATA_BASE, -1);
        editor.putString(USER_ID, user.getUserId());
        // Passing null to putString removes the key, so a missing platform is later read back as
        // the 'QQ' default in getUserInfo.
        editor.putString(PLATFORM, user.getPlatform() == null ? null : user.getPlatform().toString());
        editor.putInt(GENDER, user.getGender());
        editor.putString(NICKNAME, user.getNickname());
        editor.putString(AVATAR, user.getAvatar());
        editor.commit();
    }

    public static UserInfo getUserInfo(Context context){
        SharedPreferences sharedPref = context.getSharedPreferences(
                SHARED_TAG, Context.MODE_PRIVATE);
        UserInfo userInfo = new UserInfo();
        userInfo.setId(sharedPref.getInt(USER_ID_IN_DATA_BASE, -1));
        userInfo.setUserId(sharedPref.getString(USER_ID, ""));
        // valueOf needs the stored string to match a Platform constant name; with no stored
        // platform it resolves 'QQ'.
        userInfo.setPlatform(UserInfo.Platform.valueOf(sharedPref.getString(PLATFORM, "QQ")));
        userInfo.setGender(sharedPref.getInt(GENDER, 0));
        userInfo.setAvatar(sharedPref.getString(AVATAR, ""));
        userInfo.setNickname(sharedPref.getString(NICKNAME, ""));

        // A missing user id reads as the empty string, which marks the logged-out state; e.g.
        // after a login with a null user id, putString removed the key and this returns null.
        if (userInfo.getUserId().equals("")) {
            return null;
        }
        return userInfo;
    }

    public static void setId(Context context, int id) {
        SharedPreferences sharedPref = context.getSharedPreferences(
                SHARED_TAG, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt(USER_ID_IN_DATA_BASE, id);
        editor.commit();
    }
}
