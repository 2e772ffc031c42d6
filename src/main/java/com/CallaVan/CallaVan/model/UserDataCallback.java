/*
 * Declares getting a user token from a Sina, WeChat, QQ or username/password login, and fetching a
 * token's thumbs-up, music-like and bookmark lists, each call with a request code.
 */
package com.CallaVan.CallaVan.model;

public interface UserDataCallback {
    void fetchSinaToken(int requestCode,String accessToken);

    void fetchWechatToken(int requestCode,String accessToken,String openid);

    void fetchQqToken(int requestCode,String accessToken);

    void fetchPhoneToken(int requestCode,String username,String password);

    void fetchThumbsUp(int requestCode,String token);

    void fetchMusicLike(int requestCode,String token);

    void fetchBookMark(int requestCode,String token);

}
