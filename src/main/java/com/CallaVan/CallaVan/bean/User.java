/*
 * Read-only Gson view of the user: profile fields, coin and integral balances, level, and the
 * nicknames of linked WeChat, QQ and Weibo accounts. It arrives inside UserToken after a login and
 * inside ResponseUserEntity after a bind.
 */
package com.CallaVan.CallaVan.bean;

/**
 * The signed-in user, parsed by Gson.
 */
public class User {
    private String nickname;
    private String username;
    private String avatar;
    private int coin;
    private int age;
    private int sex;
    private int integral;
    private String phone;
    /**
     * Each of the three linked-account nicknames is null when the reply leaves it out.
     */
    private String weChatNickName;
    private String qqNickName;
    private String weiboNickName;
    private int userLv;

    public String getNickname() {
        return nickname;
    }

    public String getUsername() {
        return username;
    }

    public String getAvatar() {
        return avatar;
    }

    public int getCoin() {
        return coin;
    }

    public int getAge() {
        return age;
    }

    public int getSex() {
        return sex;
    }

    public int getIntegral() {
        return integral;
    }

    public String getPhone() {
        return phone;
    }

    public String getWeChatNickName() {
        return weChatNickName;
    }

    public String getQqNickName() {
        return qqNickName;
    }

    public String getWeiboNickName() {
        return weiboNickName;
    }

    public int getUserLv() {
        return userLv;
    }
}
