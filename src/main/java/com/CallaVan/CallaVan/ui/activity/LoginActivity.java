/*
 * Sign-in screen that accepts a phone number and password or an authorization through QQ, WeChat
 * or Sina. onCreate sets up the views, a progress dialog, a UMShareAPI for the third-party
 * authorization and a LoginPresenter, reached through StatusListener, for the login call. Each
 * login path shows the dialog and passes credentials or access tokens to the presenter. The
 * outcome arrives as a LoginMessageEvent on the main thread, which closes the dialog and then
 * either finishes with RESULT_LOGIN_SUCCESS or shows the message. Dismissing the dialog and
 * stopping the activity both call BaseApplication.cancelAll with TAG.
 */
package com.CallaVan.CallaVan.ui.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.CallaVan.CallaVan.BaseApplication;
import com.CallaVan.CallaVan.R;
import com.CallaVan.CallaVan.bean.LoginMessageEvent;
import com.CallaVan.CallaVan.presenter.StatusListener;
import com.CallaVan.CallaVan.presenter.impl.LoginPresenter;
import com.CallaVan.CallaVan.ui.activity.base.BaseEventActivity;
import com.CallaVan.CallaVan.util.AppHelper;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LoginActivity extends BaseEventActivity {

    /**
     * Passed to BaseApplication.cancelAll when the dialog is dismissed and in onStop.
     */
    private static final String TAG = "LoginActivity";
    /**
     * These are inclusive bounds checked in clickLogin: passwords of 6 and 18 characters pass,
     * while 5 and 19 fail.
     */
    private static final int MIN_PASSWORD_LENGTH = 6;
    private static final int MAX_PASSWORD_LENGTH = 18;

    /**
     * Result codes for the caller.
     */
    private static final int RESULT_LOGIN_SUCCESS = 1;
    /**
     * RESULT_LOGIN_FAILED is set whenever the user backs out, including through the toolbar up
     * arrow.
     */
    private static final int RESULT_LOGIN_FAILED = 2;


    @Bind(R.id.edt_username_login)
    EditText edt_username;

    @Bind(R.id.edt_password_login)
    EditText edt_password;

    @Bind(R.id.toolbar)
    Toolbar toolbar;
    @Bind(R.id.toolbar_title)
    TextView toolbarTitle;

    @Bind(R.id.txt_register_login)
    TextView txtRegister;

    /**
     * Shared by all four login paths. It is dismissed by authListener on error or cancel, or by
     * loginEventBus once a result arrives.
     */
    ProgressDialog progressDialog;

    private String  pendingUsername = "";
    /**
     * Assigned in onCreate; only onCodeResult and onDetailResult are called on it here.
     */
    private StatusListener loginApi = null;
    private UMShareAPI shareApi = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Binding must follow setContentView so the views exist, and setSupportActionBar below
        // needs the bound toolbar.
        ButterKnife.bind(this);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        progressDialog = new ProgressDialog(this,R.style.AppCompatAlertDialogStyle);
        progressDialog.setMessage(getString(R.string.loading));
        // Any dismissal, whether from code or from the user cancelling the dialog, calls cancelAll
        // with TAG, so closing the dialog abandons the pending login.
        progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                BaseApplication.getInstance().cancelAll(TAG);
            }
        });
        shareApi = UMShareAPI.get(this);
        loginApi = new LoginPresenter(this);

        // Clears the default titles so only the toolbarTitle text view shows one.
        toolbar.setTitle("");
        setTitle("");
        toolbarTitle.setText("登录");
        // setFlags replaces the paint's flags with the underline flag alone.
        txtRegister.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow behaves like back, so it also sets RESULT_LOGIN_FAILED and shows the
        // failure toast.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @OnClick(R.id.imgBtn_qq_login)
    void loginQQ() {
        // The outcome is reported to authListener, which forwards the token to the presenter.
        shareApi.doOauthVerify(LoginActivity.this, SHARE_MEDIA.QQ, authListener);

        // The isShowing check stops repeated taps from showing an already visible dialog again.
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }
    }


    @OnClick(R.id.imgBtn_wechat_login)
    void loginWechat() {
        shareApi.doOauthVerify(LoginActivity.this, SHARE_MEDIA.WEIXIN, authListener);

        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }
    }


    @OnClick(R.id.imgBtn_sina_login)
    void loginSina() {
        shareApi.doOauthVerify(LoginActivity.this, SHARE_MEDIA.SINA, authListener);

        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    @OnClick(R.id.btn_login_login)
    public void clickLogin() {
        // The phone format is checked first, then the password length, and the request is sent
        // only when both pass. For example, a valid phone with a 5-character password gets the
        // password_illegal toast and no request.
        if (AppHelper.isValidPhone(edt_username.getText().toString())) {
            if (edt_password.getText().toString().length() >= MIN_PASSWORD_LENGTH && edt_password.getText().toString().length() <= MAX_PASSWORD_LENGTH) {
                try {
                    // The password reaches the presenter only after AppHelper.encryptPassword, and
                    // the numeric arguments are passed unchanged.
                    loginApi.onDetailResult(1004,296,edt_username.getText().toString(), AppHelper.encryptPassword(edt_password.getText().toString()));
                } catch (Exception e) {
                }
                if (progressDialog != null && !progressDialog.isShowing()) {
                    progressDialog.show();
                }
            } else {
                Toast.makeText(this, R.string.password_illegal, Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, R.string.phone_illegal, Toast.LENGTH_SHORT).show();
        }
    }

    @OnClick(R.id.txt_register_login)
    public void clickRegister(){
        // Starts verification with type 0 and finishes this screen, so no result is set and going
        // back from there does not return here.
        Intent intent = new Intent(this, VerificationCodeActivity.class);
        intent.putExtra("type",0);
        startActivity(intent);
        finish();
    }

    private UMAuthListener authListener = new UMAuthListener() {


        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            // Sina and QQ pass only the access token through onCodeResult, while WeChat also
            // passes the openid through onDetailResult. The dialog stays up until loginEventBus
            // handles the response.
            if (platform.equals(SHARE_MEDIA.SINA)) {
                loginApi.onCodeResult(1001,296,data.get("access_token"));
                Log.d("data", data.keySet().toString());
            }
            if (platform.equals(SHARE_MEDIA.WEIXIN)) {
                loginApi.onDetailResult(1003,296,data.get("access_token"),data.get("openid"));
            }
            if (platform.equals(SHARE_MEDIA.QQ)) {
                loginApi.onCodeResult(1002,296,data.get("access_token"));
            }
        }


        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            // Failure and cancel end the flow here, so the dialog is dismissed, which also fires
            // the cancelAll listener set in onCreate.
            Toast.makeText(getApplicationContext(), "授权失败", Toast.LENGTH_SHORT).show();
            progressDialog.dismiss();
        }


        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            Toast.makeText(getApplicationContext(), "授权取消", Toast.LENGTH_SHORT).show();
            progressDialog.dismiss();
        }

    };


    @Override
    public void onBackPressed() {
        // Back always reports RESULT_LOGIN_FAILED, because a successful login finishes through
        // loginEventBus instead.
        setResult(RESULT_LOGIN_FAILED);
        Toast.makeText(this, getString(R.string.login_fail), Toast.LENGTH_SHORT).show();
        super.onBackPressed();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cancels pending work once the screen is no longer visible, the same as dismissing the
        // dialog does.
        BaseApplication.getInstance().cancelAll(TAG);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Forwards activity results to UMShareAPI so authorization flows that ran in another
        // activity can report back to authListener.
        shareApi.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    protected boolean useEventBus() {
        // Opts into the event bus handled by BaseEventActivity, which loginEventBus needs in order
        // to receive events.
        return true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void loginEventBus(LoginMessageEvent event){
        Log.d("loginEventBus","event = "+event.code);
        // A code of 2000 counts as success: the dialog closes and the activity finishes with
        // RESULT_LOGIN_SUCCESS. Any other code closes the dialog and shows event.msg, leaving the
        // user on this screen to try again.
        if (event.code == 2000){
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            setResult(RESULT_LOGIN_SUCCESS);
            finish();
        } else {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            Toast.makeText(this,event.msg, Toast.LENGTH_SHORT).show();
        }
    }

}
