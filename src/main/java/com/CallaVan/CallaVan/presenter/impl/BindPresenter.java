/*
 * Binds a third-party or phone account to the current user. onCodeResult and onDetailResult map a
 * type code to the matching AccountBindRequest call; onDetailResult exists for WeChat, which needs
 * a second value. The model reports back here: on success the returned user's linked account names
 * are stored in the user preferences file and a BindMessageEvent 2002 is posted on the default
 * EventBus; error and failure both post 2003 with their text. The view learns the outcome only
 * through those events.
 */
package com.CallaVan.CallaVan.presenter.impl;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.CallaVan.CallaVan.R;
import com.CallaVan.CallaVan.bean.BindMessageEvent;
import com.CallaVan.CallaVan.bean.ResponseUserEntity;
import com.CallaVan.CallaVan.bean.User;
import com.CallaVan.CallaVan.callback.CodedCallback;
import com.CallaVan.CallaVan.model.AccountBindCallback;
import com.CallaVan.CallaVan.model.impl.AccountBindRequest;
import com.CallaVan.CallaVan.presenter.StatusListener;

import org.greenrobot.eventbus.EventBus;

public class BindPresenter implements CodedCallback<Object>, StatusListener {
    private Context context = null;
    private AccountBindCallback model = null;

    public BindPresenter(Context context) {
        this.context = context;
        this.model = new AccountBindRequest(this);
    }

    @Override
    public void onSuccess(int requestCode, Object result) {
        // The model is expected to deliver a ResponseUserEntity for every bind; any other type
        // throws ClassCastException here.
        ResponseUserEntity bindResult = (ResponseUserEntity) result;
        saveUser(bindResult.getData());
        // Posted after saveUser so subscribers reacting to 2002 can read the updated preferences.
        EventBus.getDefault().post(new BindMessageEvent(2002, bindResult.getMsg()));
    }

    @Override
    public void onError(String errorMsg) {
        EventBus.getDefault().post(new BindMessageEvent(2003, errorMsg));
    }

    @Override
    public void onFailure(String failureMsg) {
        EventBus.getDefault().post(new BindMessageEvent(2003, failureMsg));
    }

    @Override
    public void onCodeResult(int type, int requestCode, String credential) {
        // Same type codes as LoginPresenter's: 1001 Sina, 1002 QQ, 1004 phone (1003 WeChat below).
        switch (type) {
            case 1001:
                model.bindSina(requestCode, credential);
                break;
            case 1002:
                model.bindQq(requestCode, credential);
                break;
            case 1004:
                model.bindPhone(requestCode, credential);
                break;
            default:
                break;
        }
    }

    @Override
    public void onDetailResult(int type, int requestCode, String credential, String openid) {
        switch (type) {
            case 1003:
                model.bindWechat(requestCode, credential, openid);
                break;
            default:
                break;
        }
    }

    private void saveUser(User newUser) {
        Log.d("onSuccess", String.valueOf(newUser.getPhone()));

        // Same preferences file LoginPresenter fills at login, so a bind updates that stored
        // profile in place.
        SharedPreferences userPreferences = context.getSharedPreferences(context.getString(R.string.user_key), Context
                .MODE_PRIVATE);

        SharedPreferences.Editor userEditor = userPreferences.edit();
        // Both null and the literal text "null" count as unset; skipping them keeps any value
        // already stored instead of overwriting it.
        if (newUser.getPhone() != null && !newUser.getPhone().equals("null")) {
            userEditor.putString("phone", newUser.getPhone());
        }
        if (newUser.getWeChatNickName() != null && !newUser.getWeChatNickName().equals("null")) {
            userEditor.putString("wechat", newUser.getWeChatNickName());
        }
        if (newUser.getQqNickName() != null && !newUser.getQqNickName().equals("null")) {
            userEditor.putString("qq", newUser.getQqNickName());
        }
        if (newUser.getWeiboNickName() != null && !newUser.getWeiboNickName().equals("null")) {
            userEditor.putString("sina", newUser.getWeiboNickName());
        }
        // apply updates the in-memory preferences at once and writes to disk in the background.
        userEditor.apply();
    }
}
