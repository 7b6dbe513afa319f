package com.norvanex.modulebase.events;

public class UserMsgBean {
    private String userId;
    private String account;
    private String token;
    private String email;
    private String primaryUrl;
    private String fallbackUrl;
    private String uid;
    private String phone;
    private boolean login;
    private String userKey;
    private String nickname;
    private String avatar;
    private String avatarUrl;
    private String cookie;
    private String key;
    private String mailbox;
    private String wechat;
    private String id;
    private String qq;
    private String keySeed;
    private String backupKeySeed;
    private String name;
    private String loginKey;

    public String getUserId() {
        return userId;
    }

    public String getAccount() {
        return account;
    }

    public String getToken() {
        return token;
    }

    public String getEmail() {
        return email;
    }

    public String getPrimaryUrl() {
        return primaryUrl;
    }

    public String getFallbackUrl() {
        return fallbackUrl;
    }

    public String getUid() {
        return uid;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public boolean isLogin() {
        return login;
    }

    public String getUserKey() {
        return userKey;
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

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public String getCookie() {
        return cookie;
    }

    public String getKey() {
        return key;
    }

    public String getMailbox() {
        return mailbox;
    }

    public String getWechat() {
        return wechat;
    }

    public String getId() {
        return id;
    }

    public String getQq() {
        return qq;
    }

    public String getKeySeed() {
        return keySeed;
    }

    public String getBackupKeySeed() {
        return backupKeySeed;
    }

    public String getName() {
        return name;
    }

    public String getLoginKey() {
        return loginKey;
    }
}
