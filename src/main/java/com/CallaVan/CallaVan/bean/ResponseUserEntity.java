package com.CallaVan.CallaVan.bean;

/**
 * Reply of the bind requests: the updated user.
 */
public class ResponseUserEntity {
    private int code;
    private String msg;
    private User data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public User getData() {
        return data;
    }
}
