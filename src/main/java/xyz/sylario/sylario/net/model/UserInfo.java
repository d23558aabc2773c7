/*
 * Holds the signed-in user's profile, either decoded or built locally with setters. errcode is the
 * one field without a setter, so it only gets a value by decoding.
 */
package xyz.sylario.sylario.net.model;

/**
 * The signed-in user; id is the server's, userId the sign-in platform's.
 */
public class UserInfo {

    /**
     * The two sign-in platforms a user can come from; platform stays null until it is set.
     */
    public enum Platform {
        QQ, WEIXIN
    }

    private int id;
    private String userId;
    private Platform platform;
    /**
     * Kept as a raw int; no values for it are defined here.
     */
    private int gender;
    private String nickname;
    private String avatar;
    private int errcode;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public Platform getPlatform() {
        return platform;
    }

    public void setPlatform(Platform platform) {
        this.platform = platform;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public int getErrcode() {
        return errcode;
    }
}
