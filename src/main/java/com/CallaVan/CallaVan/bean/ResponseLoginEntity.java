package com.CallaVan.CallaVan.bean;

/**
 * Reply of the login requests; code 1 is success.
 */
public class ResponseLoginEntity {
    private int code;
    private String msg;
    private UserToken data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public UserToken getData() {
        return data;
    }
}
