package com.CallaVan.CallaVan.bean;

/**
 * The reply data of a login: the token and the user.
 */
public class UserToken {
    private String usertoken;
    private User user;

    public String getUsertoken() {
        return usertoken;
    }

    public User getUser() {
        return user;
    }
}
