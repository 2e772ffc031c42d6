/*
 * Drives login and the restore of user data that follows it. onCodeResult and onDetailResult route
 * a credential by type to the matching UserDataRequest token fetch. A 296 success stores the token
 * and full user profile, then starts three follow-up fetches with that token (306 thumbs-up, 316
 * music likes, 336 bookmarks), whose results come back through onSuccess and are stored locally.
 * Successes 306 and 316 each post LoginMessageEvent 2000, so a subscriber can see two success
 * events per login, while 336 posts none; any error or failure posts 2001. The codes used in
 * saveUserToken must match the cases in onSuccess.
 */
package com.CallaVan.CallaVan.presenter.impl;

import android.content.Context;
import android.content.SharedPreferences;

import com.CallaVan.CallaVan.R;
import com.CallaVan.CallaVan.bean.Article;
import com.CallaVan.CallaVan.bean.BookMark;
import com.CallaVan.CallaVan.bean.LoginMessageEvent;
import com.CallaVan.CallaVan.bean.ResponseBookMark;
import com.CallaVan.CallaVan.bean.ResponseLoginEntity;
import com.CallaVan.CallaVan.bean.ResponseMusicLike;
import com.CallaVan.CallaVan.bean.ResponseThumbsUp;
import com.CallaVan.CallaVan.bean.Song;
import com.CallaVan.CallaVan.bean.User;
import com.CallaVan.CallaVan.bean.UserToken;
import com.CallaVan.CallaVan.callback.CodedCallback;
import com.CallaVan.CallaVan.model.UserDataCallback;
import com.CallaVan.CallaVan.model.impl.UserDataRequest;
import com.CallaVan.CallaVan.presenter.StatusListener;
import com.CallaVan.CallaVan.util.AppHelper;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;

/**
 * presenter层，处理好的数据通过EventBus发送到View层
 */
public class LoginPresenter implements CodedCallback<Object>, StatusListener {
    private Context context = null;
    private UserDataCallback model = null;

    public LoginPresenter(Context context) {
        this.context = context;
        this.model = new UserDataRequest(this);
    }

    @Override
    public void onSuccess(int requestCode, Object result) {
        // 此判断主要为根据不同的requestCode处理不同的事务
        switch (requestCode) {
            // Token result: nothing is posted yet, success is announced only when the follow-up
            // fetches return.
            case 296:
                ResponseLoginEntity loginResult = (ResponseLoginEntity) result;
                saveUserToken(loginResult.getData());
                break;
            case 306:
                // Casts rely on the model pairing each code with its response type; a mismatch
                // throws ClassCastException.
                ResponseThumbsUp thumbsUpResult = (ResponseThumbsUp) result;
                saveThumbsUp(thumbsUpResult.getData());
                //告知View层登录成功
                EventBus.getDefault().post(new LoginMessageEvent(2000, thumbsUpResult.getMsg()));
                break;
            case 316:
                ResponseMusicLike musicLikeResult = (ResponseMusicLike) result;
                saveMusicLikes(musicLikeResult.getData());
                EventBus.getDefault().post(new LoginMessageEvent(2000, musicLikeResult.getMsg()));
                break;
            case 336:
                ResponseBookMark bookMarkResult = (ResponseBookMark) result;
                // Each bookmark is appended to its book's stored list unless the list holds its id.
                for (int i = 0; i < bookMarkResult.getData().size(); i++) {
                    // Stored lists are read and saved per book id, so bookmarks of different books
                    // never mix.
                    ArrayList<BookMark> bookMarks = AppHelper.getBookMarks(bookMarkResult
                            .getData().get(i).getBook().getId());
                    boolean held = false;
                    for (BookMark bookMark : bookMarks) {
                        // held stays true once any stored bookmark has the same id. Example:
                        // stored ids [a, b]; incoming b leaves the list unchanged, incoming c
                        // gives [a, b, c].
                        held = held || bookMark.getId().equals(bookMarkResult.getData().get(i).getId());
                    }
                    if (!held) {
                        bookMarks.add(bookMarkResult.getData().get(i));
                    }
                    // Saved back on every pass, even when nothing was added.
                    AppHelper.saveBookMarks(bookMarks, bookMarkResult
                            .getData().get(i).getBook().getId());
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onError(String errorMsg) {
        EventBus.getDefault().post(new LoginMessageEvent(2001, errorMsg));
    }

    @Override
    public void onFailure(String failureMsg) {
        EventBus.getDefault().post(new LoginMessageEvent(2001, failureMsg));
    }

    @Override
    public void onCodeResult(int type, int requestCode, String credential) {
        // Same type codes as BindPresenter's: 1001 Sina, 1002 QQ (1003 WeChat, 1004 phone below).
        switch (type) {
            case 1001:
                model.fetchSinaToken(requestCode, credential);
                break;
            case 1002:
                model.fetchQqToken(requestCode, credential);
                break;
            default:
                break;
        }
    }

    @Override
    public void onDetailResult(int type, int requestCode, String credential, String extra) {
        // WeChat and phone logins carry a second value in extra, so they arrive through this
        // method rather than onCodeResult.
        switch (type) {
            case 1003:
                model.fetchWechatToken(requestCode, credential, extra);
                break;
            case 1004:
                model.fetchPhoneToken(requestCode, credential, extra);
                break;
            default:
                break;
        }
    }

    private void saveUserToken(UserToken newToken) {
        /**
         * 根据存储key获得参数SharedPreferences 对象
         */
        SharedPreferences tokenPreferences = context.getSharedPreferences(context
                .getString(R.string.token_key), Context.MODE_PRIVATE);
        // Token and profile are kept in separate preference files named by string resources.
        SharedPreferences userPreferences = context.getSharedPreferences(context.getString(R.string.user_key), Context.MODE_PRIVATE);
        /**
         * 由SharedPreferences 对象得到一个 SharedPreferences.edit
         */
        SharedPreferences.Editor tokenEditor = tokenPreferences.edit();
        String token = newToken.getUsertoken();
        // Token is stored before the follow-up fetches below, which reuse the same value directly.
        tokenEditor.putString("token", token);
        tokenEditor.apply();

        User newUser = newToken.getUser();
        SharedPreferences.Editor userEditor = userPreferences.edit();
        // Unlike BindPresenter.saveUser, every field is written unconditionally, replacing
        // whatever an earlier login or bind stored.
        userEditor.putString("nickname", newUser.getNickname());
        userEditor.putString("username", newUser.getUsername());
        userEditor.putString("avatar", newUser.getAvatar());
        userEditor.putInt("coin", newUser.getCoin());
        userEditor.putInt("age", newUser.getAge());
        userEditor.putInt("sex", newUser.getSex());
        userEditor.putInt("integral", newUser.getIntegral());
        userEditor.putString("phone", newUser.getPhone());
        userEditor.putString("wechat", newUser.getWeChatNickName());
        userEditor.putString("qq", newUser.getQqNickName());
        userEditor.putString("sina", newUser.getWeiboNickName());
        userEditor.putInt("userLv", newUser.getUserLv());
        userEditor.apply();

        // Follow-up fetches start only after login data is saved; each reply returns to onSuccess
        // under the code given here.
        model.fetchThumbsUp(306, token);
        model.fetchMusicLike(316, token);
        model.fetchBookMark(336, token);
    }

    private void saveThumbsUp(ArrayList<Article> data) {
        // Only article ids are kept. A null list stores an empty list, clearing earlier likes;
        // articles with ids x and y store [x, y].
        ArrayList<String> likes = new ArrayList<>();
        if (data != null) {
            for (int i = 0; i < data.size(); i++) {
                likes.add(data.get(i).getId());
            }
        }
        AppHelper.saveStringList(context.getString(R.string.thumbs_up_key), likes);
    }

    private void saveMusicLikes(ArrayList<Song> data) {
        // Same as saveThumbsUp: song ids only, and a null list stores an empty list.
        ArrayList<String> likes = new ArrayList<>();
        if (data != null) {
            for (int i = 0; i < data.size(); i++) {
                likes.add(data.get(i).getId());
            }
        }
        AppHelper.saveStringList(context.getString(R.string.music_like_key), likes);
    }
}
