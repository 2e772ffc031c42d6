/*
 * Shows which sign-in methods (phone, WeChat, QQ, Sina) are linked to the stored user and starts
 * linking for those that are not. refreshBoundState reads values from shared preferences, then
 * greys out and disables each row that is already bound. Tapping QQ, Sina or WeChat runs
 * UMShareAPI OAuth, and authListener passes the returned token to the BindPresenter with a code
 * for that platform; tapping phone opens the SMS verification page and passes on the verified
 * number. A BindMessageEvent delivered on the main thread to bindEventBus closes the progress
 * dialog, refreshes the rows on success and shows a toast. onCreate must run first, since it
 * creates the dialog, share API and presenter that the handlers use.
 */
package com.CallaVan.CallaVan.ui.activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;
import cn.smssdk.gui.RegisterPage;

import com.CallaVan.CallaVan.BaseApplication;
import com.CallaVan.CallaVan.R;
import com.CallaVan.CallaVan.bean.BindMessageEvent;
import com.CallaVan.CallaVan.presenter.StatusListener;
import com.CallaVan.CallaVan.presenter.impl.BindPresenter;
import com.CallaVan.CallaVan.ui.activity.base.BaseEventActivity;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AccountSecurityActivity extends BaseEventActivity {
    private static final String TAG = "AcountSecurityActivity";
    @Bind(R.id.btn_bind_wechat_account)
    LinearLayout btnBindWechat;
    @Bind(R.id.btn_bind_qq_account)
    LinearLayout btnBindQQ;
    @Bind(R.id.btn_bind_sina_account)
    LinearLayout btnBindSina;
    @Bind(R.id.btn_bind_phone_account)
    LinearLayout btnBindPhone;
    @Bind(R.id.toolbar)
    Toolbar      toolbar;
    @Bind(R.id.txt_nickname_account)
    TextView     txtNickname;
    @Bind(R.id.txt_phone_account)
    TextView     txtPhone;
    @Bind(R.id.txt_bind_phone_account)
    TextView     txtBindPhone;
    @Bind(R.id.img_bind_phone_account)
    ImageView    imgBindPhone;
    @Bind(R.id.img_bind_qq_account)
    ImageView    imgBindQQ;
    @Bind(R.id.txt_bind_qq_account)
    TextView     txtBindQQ;
    @Bind(R.id.img_bind_wechat_account)
    ImageView    imgBindWechat;
    @Bind(R.id.txt_bind_wechat_account)
    TextView     txtBindWechat;
    @Bind(R.id.img_bind_sina_account)
    ImageView    imgBindSina;
    @Bind(R.id.txt_bind_sina_account)
    TextView     txtBindSina;
    /**
     * Shown only by the three OAuth handlers; the phone flow never shows it.
     */
    private ProgressDialog  progressDialog;
    /**
     * Both stay null until onCreate, and the click handlers and authListener dereference them
     * without checks.
     */
    private UMShareAPI      shareApi      = null;
    private StatusListener  accountBinder = null;
    /**
     * Passed to requestPermissions so the permission result can be matched to this request.
     */
    private final int REQUEST_PERMISSION_CODE = 123;
    /**
     * One listener shared by all three OAuth buttons, and it branches on platform to choose what
     * to forward.
     */
    private UMAuthListener authListener       = new UMAuthListener() {
        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            // Logs only the key names of the result map, not the token values.
            Log.d("data", data.keySet().toString());
            // Sina and QQ pass only access_token through onCodeResult, while WeChat also needs
            // openid and uses onDetailResult. All three pass 296 as the second argument, and the
            // first is 1001 for Sina, 1002 for QQ and 1003 for WeChat.
            if (platform.equals(SHARE_MEDIA.SINA)) {
                // The dialog is left showing here; it is closed only when bindEventBus receives
                // the outcome.
                accountBinder.onCodeResult(1001, 296,
                        data.get("access_token"));
                Log.d("data", data.keySet().toString());
            }
            if (platform.equals(SHARE_MEDIA.WEIXIN)) {
                accountBinder.onDetailResult(1003, 296,
                        data.get("access_token"), data.get("openid")
                );
            }
            if (platform.equals(SHARE_MEDIA.QQ)) {
                accountBinder.onCodeResult(1002, 296,
                        data.get("access_token"));
            }
        }

        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            Log.d("data", "onError");
            Toast.makeText(getApplicationContext(), "Authorize fail", Toast.LENGTH_SHORT).show();
            // Dismissing runs the dismiss listener set in onCreate, which also cancels the queued
            // requests.
            progressDialog.dismiss();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            Log.d("data", "onCancel");
            Toast.makeText(getApplicationContext(), "Authorize cancel", Toast.LENGTH_SHORT).show();
            progressDialog.dismiss();
        }
    };

    /**
     * Any exception from SDK setup or from showing the page is caught and printed, so a failed
     * phone flow leaves the activity running with no message to the user.
     */
    @OnClick(R.id.btn_bind_phone_account)
    void bindingPhone() {
        /**
         * 短信绑定
         */
        try {
            startPhoneBinding();
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    @OnClick(R.id.btn_bind_qq_account)
    void bindingQQ() {
        /**
         * QQ
         */
        shareApi.doOauthVerify(AccountSecurityActivity.this, SHARE_MEDIA.QQ,
                authListener);
        // The dialog is shown after the OAuth flow starts. It is closed by bindEventBus, by a
        // failed or cancelled sign-in or by the user, and closing it cancels the pending requests.
        if (progressDialog != null && !progressDialog.isShowing()){
            progressDialog.show();
        }

    }

    @OnClick(R.id.btn_bind_sina_account)
    void bindingSina() {
        /**
         * 新浪
         */
        shareApi.doOauthVerify(AccountSecurityActivity.this, SHARE_MEDIA.SINA,
                authListener);
        if (progressDialog != null && !progressDialog.isShowing()){
            progressDialog.show();
        }
    }

    @OnClick(R.id.btn_bind_wechat_account)
    void bindingWechat() {
        /**
         * 微信
         */
        shareApi.doOauthVerify(AccountSecurityActivity.this, SHARE_MEDIA.WEIXIN,
                authListener);
        if (progressDialog != null && !progressDialog.isShowing()){
            progressDialog.show();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before ButterKnife.bind, because binding looks up every id in it,
        // and setSupportActionBar needs the toolbar field that bind fills.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_security);
        ButterKnife.bind(AccountSecurityActivity.this);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Dismissing this dialog by any path cancels queued requests tagged with TAG.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.loading));
        progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                BaseApplication.getRequestQueue().cancelAll(TAG);
            }
        });
        // Kept in a field because onActivityResult must pass results back to this same instance.
        shareApi = UMShareAPI.get(AccountSecurityActivity.this);
        accountBinder = new BindPresenter(AccountSecurityActivity.this);
        // Runs after bind because it writes to the bound views.
        refreshBoundState();
        setTitle("账号安全");
    }

    /**
     * Only ever marks rows as bound and never restores an unbound look, so calling it again after
     * a successful bind just greys out any newly stored platform.
     */
    private void refreshBoundState() {
        SharedPreferences preferences = getSharedPreferences(getString(R.string.user_key),
                Context.MODE_PRIVATE);
        // With no stored nickname, the not_login string is shown instead.
        String nickname = preferences.getString("nickname", getResources().getString(R
                .string.not_login));
        String phone = preferences.getString("phone", null);
        String wechat = preferences.getString("wechat", null);
        String qq = preferences.getString("qq", null);
        String sina = preferences.getString("sina", null);

        txtNickname.setText(nickname);
        // A missing key and the literal text "null" both count as unbound, so a stored "null"
        // leaves the row clickable.
        if (phone != null && !phone.equals("null")) {
            txtPhone.setText(phone);
            txtBindPhone.setText(getString(R.string.bound));
            imgBindPhone.setVisibility(View.GONE);
            btnBindPhone.setBackground(ContextCompat.getDrawable(AccountSecurityActivity.this,R.drawable.corners_gray));
            // A row that is not clickable no longer reaches its OnClick handler, so a platform
            // that is already bound cannot be linked again.
            btnBindPhone.setClickable(false);
        }
        if (wechat != null && !wechat.equals("null")) {
            txtBindWechat.setText(getString(R.string.bound));
            imgBindWechat.setVisibility(View.GONE);
            btnBindWechat.setBackground(ContextCompat.getDrawable(AccountSecurityActivity.this,R.drawable.corners_gray));
            btnBindWechat.setClickable(false);
        }
        if (qq != null && !qq.equals("null")) {
            txtBindQQ.setText(getString(R.string.bound));
            imgBindQQ.setVisibility(View.GONE);
            btnBindQQ.setBackground(ContextCompat.getDrawable(AccountSecurityActivity.this,R.drawable.corners_gray));
            btnBindQQ.setClickable(false);
        }
        if (sina != null && !sina.equals("null")) {
            txtBindSina.setText(getString(R.string.bound));
            imgBindSina.setVisibility(View.GONE);
            btnBindSina.setBackground(ContextCompat.getDrawable(AccountSecurityActivity.this,R.drawable.corners_gray));
            btnBindSina.setClickable(false);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // UMShareAPI receives the result of the OAuth screen through this call and then calls
        // authListener.
        shareApi.onActivityResult(requestCode, resultCode, data);
    }

    private void startPhoneBinding() {
        // On API 23 and above, READ_PHONE_STATE must be granted at runtime; if it is not, the
        // permission is requested and the method returns without opening the page on this tap.
        if(Build.VERSION.SDK_INT>=23){
            if(ContextCompat.checkSelfPermission(AccountSecurityActivity.this,Manifest.permission.READ_PHONE_STATE)!=PackageManager.PERMISSION_GRANTED){
                // 申请一个（或多个）权限，并提供用于回调返回的获取码（用户定义)
                ActivityCompat.requestPermissions(AccountSecurityActivity.this, new String[]{Manifest.permission.READ_PHONE_STATE},
                        REQUEST_PERMISSION_CODE);
                return;
                //进入到这里代表没有权限.
            }
            else{
                SMSSDK.initSDK(this, "YOUR_SMS_APP_KEY", "YOUR_SMS_APP_SECRET");
            }
        }
        else {
            SMSSDK.initSDK(this, "YOUR_SMS_APP_KEY", "YOUR_SMS_APP_SECRET");
        }
        /**
         * 页面
         */
        RegisterPage registerPage = new RegisterPage();
        // Only RESULT_COMPLETE is acted on; other results are ignored with no toast. On success,
        // data is cast to a HashMap holding the "country" and "phone" entries.
        registerPage.setRegisterCallback(new EventHandler() {
            @Override
            public void afterEvent(int event, int result, Object data) {
                //noinspection unchecked
                if (result == SMSSDK.RESULT_COMPLETE) {
                    //提交验证码成功
                    HashMap<String, Object> phoneMap = (HashMap<String, Object>) data;
                    String country = (String) phoneMap.get("country");
                    String phone = (String) phoneMap.get("phone");
                    // The verified phone number goes to the presenter with code 1004, using the
                    // same 296 argument as the OAuth paths.
                    accountBinder.onCodeResult(1004, 296,
                            phone);
                }
            }
        });
        // No progress dialog is shown for the phone flow, so this path has nothing to cancel on
        // dismiss.
        registerPage.show(AccountSecurityActivity.this);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow acts like the back key; super is still called for every item.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
    
    @Override
    protected boolean useEventBus(){
        return true;
    }
    
    /**
     * MAIN thread mode makes the dialog, view and toast work below run on the UI thread whatever
     * thread posted the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void bindEventBus(BindMessageEvent event){
        Log.d("bindEventBus","event = "+event.code);
        // 2002 is the only success code: the rows are refreshed from preferences, so a row turns
        // grey only if its value was stored before this event. Any other code shows event.msg
        // instead.
        if (event.code==2002) {
            if (progressDialog != null&&progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            refreshBoundState();
            Toast.makeText(AccountSecurityActivity.this, "绑定成功", Toast.LENGTH_SHORT).show();
        }
        else {
            // Dismissing on failure also triggers the request cancellation set in onCreate.
            if (progressDialog != null&&progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            Toast.makeText(AccountSecurityActivity.this, event.msg, Toast.LENGTH_SHORT).show();

        }
    }
}
