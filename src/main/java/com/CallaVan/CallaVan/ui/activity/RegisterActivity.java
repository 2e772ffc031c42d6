/*
 * Lets a user create an account and then logs them in with the same credentials. onCreate binds
 * the views, fills the username from the launching intent and builds a progress dialog whose
 * dismissal cancels every queued request tagged TAG. clickEnter validates the form and calls
 * register; a reply with code 1 chains into fetchToken, which stores the token and the user's
 * profile in two SharedPreferences files, posts a LoginMessageEvent and closes the screen. Both
 * requests share TAG, so onStop and closing the dialog cancel whichever is pending.
 */
package com.CallaVan.CallaVan.ui.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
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

import cn.smssdk.SMSSDK;

import com.CallaVan.CallaVan.BaseApplication;
import com.CallaVan.CallaVan.R;
import com.CallaVan.CallaVan.bean.LoginMessageEvent;
import com.CallaVan.CallaVan.bean.User;
import com.CallaVan.CallaVan.ui.activity.base.BaseActivity;
import com.CallaVan.CallaVan.util.AppHelper;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends BaseActivity {
    @Bind(R.id.edt_username_register)
    TextView edt_username;
    @Bind(R.id.edt_password_register)
    EditText edt_password;
    @Bind(R.id.edt_reenter_password_register)
    EditText edt_reenter_password;
    @Bind(R.id.edt_nickname_register)
    EditText edt_nickname;
    @Bind(R.id.toolbar)
    Toolbar toolbar;
    @Bind(R.id.toolbar_title)
    TextView toolbarTitle;
    @Bind(R.id.txt_login_register)
    TextView login;
    /**
     * Created in onCreate, shown while a request is pending and dismissed when a request fails or
     * login completes.
     */
    ProgressDialog progressDialog;

    private final int requestCode;
    /**
     * Also the tag on both requests, which lets cancelAll(TAG) stop them together.
     */
    private static final String TAG = "RegisterActivity";


    public RegisterActivity() {
        requestCode = 123;
    }

    /**
     * A password is accepted only with 6 to 18 characters inclusive: 5 is rejected, 18 passes, 19
     * is rejected. A nickname may have up to 9 characters, so an empty one passes.
     */
    private static final int MIN_PASSWORD_LENGTH =6;
    private static final int MAX_PASSWORD_LENGTH =18;
    private static final int MAX_NICKNAME_LENGTH =9;

    /**
     * The checks run in order and only the first failure shows a toast; a 10-character nickname
     * shows nickname_illegal even when the passwords also differ. The username is not checked
     * here.
     */
    @OnClick(R.id.btn_enter_register)
    public void clickEnter() {
        if(edt_nickname.getText().toString().length()>MAX_NICKNAME_LENGTH){
            Toast.makeText(this,R.string.nickname_illegal,Toast.LENGTH_SHORT).show();
        }else if (edt_password.getText().toString().length() < MIN_PASSWORD_LENGTH
                || edt_password.getText().toString().length() > MAX_PASSWORD_LENGTH) {
            Toast.makeText(this,R.string.password_illegal,Toast.LENGTH_SHORT).show();
        } else if (edt_password.getText().toString().equals(edt_reenter_password.getText().toString())) {
                try {
                    // The server receives the value AppHelper.encryptPassword returns, not the
                    // typed text, and fetchToken later sends that same value.
                    register(edt_username.getText().toString(), AppHelper.encryptPassword(edt_password.getText().toString()), edt_nickname.getText().toString());
                } catch (Exception e) {

                }
            // The dialog is shown after the request is queued, but Volley hands replies to the
            // main thread later, so it is up before any handler tries to dismiss it.
            if (progressDialog!=null&&!progressDialog.isShowing()) {
                progressDialog.show();
            }
        } else {
            Toast.makeText(this,R.string.password_not_match,Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Finishing returns to whatever activity lies below in the back stack, unlike the back key,
     * which also starts LoginActivity.
     */
    @OnClick(R.id.txt_login_register)
    void goLogin() {
        finish();
    }

    /**
     * Builds a uid from the absolute value of a random int and a nickname from it, so uid "42"
     * gives "SmsSDK_User_42", then hands these with an empty avatar to SMSSDK.submitUserInfo.
     */
    private void submitSmsUserInfo(String phoneNum, String password) {
        String uid = String.valueOf(Math.abs(new Random().nextInt()));
        String nickName = "SmsSDK_User_" + uid;
        String avatar = "";
        String phone = phoneNum;
        SMSSDK.submitUserInfo(uid, nickName, avatar, phone, password);
        Toast.makeText(this, "registerUser", Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        ButterKnife.bind(this);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Intent intent = getIntent();
        // The "phone" extra becomes the username; it feeds both the register request and the check
        // in onResume.
        edt_username.setText(intent.getStringExtra("phone"));
        progressDialog=new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.loading));
        // Any dismissal cancels pending TAG requests, which is why register's success path keeps
        // the dialog open: dismissing it there would cancel the fetchToken request just queued.
        progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                BaseApplication.getRequestQueue().cancelAll(TAG);
            }
        });
        // The title is cleared on both the toolbar and the activity so that only toolbarTitle's
        // text appears.
        toolbar.setTitle("");
        setTitle("");
        toolbarTitle.setText("注册");
        // setFlags replaces the paint's existing flags rather than adding the underline to them.
        login.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);//下划线
    }

    private void register(final String username, final String password, final String nickname) {
        // The parameters from getParams are sent as a form body.
        StringRequest request = new StringRequest(Request.Method.POST, AppHelper.getBaseUrl() + "/user/register", new Response.Listener<String>() {
            @Override
            public void onResponse(String resp) {
                handleResponse(resp);
            }
            public void handleResponse(String resp) {
                try {
                    JSONObject jsonObject = new JSONObject(resp);
                    // Code 1 chains into login without closing the dialog; any other code only
                    // closes it. If the reply is not JSON or lacks "code" or "msg", the exception
                    // is just printed.
                    if(jsonObject.getInt("code") == 1) {
                        fetchToken(username, password);
                    } else {
                        if(progressDialog!=null&&progressDialog.isShowing()){
                            progressDialog.dismiss();
                        }
                    }
                    // The server's "msg" is shown for both outcomes, while fetchToken has only
                    // been queued.
                    Toast.makeText(RegisterActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network and HTTP errors only close the dialog; no message is shown.
                if(progressDialog!=null&&progressDialog.isShowing()){
                    progressDialog.dismiss();
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                map.put("username", username);
                map.put("password", password);
                map.put("nickname", nickname);
                return map;
            }
        };
        Log.d("url", request.getUrl());
        request.setTag(TAG);
        BaseApplication.getRequestQueue().add(request);
    }

    /**
     * Expects JSON whose "data" object holds a "usertoken" string and a "user" value that is read
     * as a string and parsed into User by Gson.
     */
    private void fetchToken(final String username, final String password) {
        //此方法得到nickname与token
        StringRequest request = new StringRequest(Request.Method.POST, AppHelper.getBaseUrl() + "/userToken/getToken", new Response.Listener<String>() {
            @Override
            public void onResponse(String resp) {
                handleResponse(resp);
            }
            public void handleResponse(String resp) {
                // A reply without the token or the user stores nothing and reports the failed
                // login; the account itself was registered.
                String token = "";
                User user = new User();
                try {
                    JSONObject data = (new JSONObject(resp)).getJSONObject("data");
                    token = data.getString("usertoken");
                    user = new Gson().fromJson(data.getString("user"), User.class);
                } catch (JSONException e) {
                    e.printStackTrace();
                    progressDialog.dismiss();
                    Toast.makeText(RegisterActivity.this, getString(R.string.login_fail), Toast.LENGTH_SHORT).show();
                    return;
                }
                // The token goes to the "UserToken" file under "token"; the profile goes to the
                // separate "User" file.
                SharedPreferences sharedPreferences = getSharedPreferences("UserToken", MODE_PRIVATE);
                SharedPreferences sharedPreferences1 = getSharedPreferences("User", MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("token", token);
                editor.apply();
                SharedPreferences.Editor editor1 = sharedPreferences1.edit();
                editor1.putString("nickname", user.getNickname());
                editor1.putString("avatar", user.getAvatar());
                editor1.putString("nickname", user.getNickname());
                editor1.putInt("coin", user.getCoin());
                editor1.putInt("age", user.getAge());
                editor1.putInt("integral", user.getIntegral());
                editor1.putString("phone", user.getPhone());
                // The three social account nicknames are stored under the short keys "wechat",
                // "qq" and "sina", which readers of this file must use.
                editor1.putString("wechat", user.getWeChatNickName());
                editor1.putString("qq", user.getQqNickName());
                editor1.putString("sina", user.getWeiboNickName());
                editor1.apply();
                // apply updates the in-memory preferences at once, so subscribers that read them
                // after this post see the new values before the disk write ends.
                EventBus.getDefault().post(new LoginMessageEvent(2000, ""));
                if(progressDialog!=null&&progressDialog.isShowing()){
                    progressDialog.dismiss();
                }
                Toast.makeText(RegisterActivity.this, getString(R.string.login_complete), Toast.LENGTH_SHORT).show();
                // Closing here skips onBackPressed, so no LoginActivity is started after a
                // successful login.
                finish();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if(progressDialog!=null&&progressDialog.isShowing()){
                    progressDialog.dismiss();
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                map.put("username", username);
                map.put("password", password);
                return map;
            }
        };
        Log.d("url", request.getUrl());
        request.setTag(TAG);
        BaseApplication.getRequestQueue().add(request);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow is routed to onBackPressed so it behaves like the back key, then
        // falls through to the superclass result.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Back and the up arrow both replace this screen with a new LoginActivity.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        startActivity(new Intent(this, LoginActivity.class));
        finish();

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cancelled Volley requests deliver to neither listener, so leaving the screen mid-request
        // drops the reply entirely.
        BaseApplication.getRequestQueue().cancelAll(TAG);
    }

    /**
     * Distinguishes the first onResume after creation from later ones.
     */
    private int resumeCount=0;

    @Override
    protected void onResume() {
        super.onResume();
        if(resumeCount==0) {
            resumeCount = 1;
        }else if (edt_username.getText().toString().equals("")){
            finish();
        }
    }
}
