/*
 * Declares binding a Sina, WeChat, QQ or phone account; each call carries a caller-chosen request
 * code.
 */
package com.CallaVan.CallaVan.model;

public interface AccountBindCallback {
    void bindSina(int requestCode,String accessToken);

    void bindWechat(int requestCode,String accessToken,String openid);

    void bindQq(int requestCode,String accessToken);

    void bindPhone(int requestCode,String phone);

}
