/*
 * Verifies a phone number with the SMSSDK code service and moves on once the code is accepted.
 * onCreate reads the "type" and "phone" extras, adjusts the layout for that type and registers an
 * SMS event handler. The two button handlers start SDK calls whose outcome arrives in that
 * handler. A successful code request starts a one-second timer whose ticks travel through EventBus
 * to refreshEventBus, which updates the send button and re-enables sending; a failure travels the
 * same way and ends as a toast. A progress dialog spans each request, and dismissing it cancels
 * every network request tagged with TAG.
 */
package com.CallaVan.CallaVan.ui.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.CallaVan.CallaVan.BaseApplication;
import com.CallaVan.CallaVan.R;
import com.CallaVan.CallaVan.bean.RefreshViewMessageEvent;
import com.CallaVan.CallaVan.ui.activity.base.BaseEventActivity;
import com.CallaVan.CallaVan.ui.activity.user.UpdatePasswordActivity;
import com.CallaVan.CallaVan.util.AppHelper;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Verifies a phone number by SMS code, then routes by the "type" extra: 0 goes to
 * RegisterActivity, 1 and 2 go to UpdatePasswordActivity. For type 1 with a logged-in user the
 * number is first bound to that account through bindPhone.
 */
public class VerificationCodeActivity extends BaseEventActivity {
    @Bind(R.id.toolbar)
    Toolbar toolbar;

    @Bind(R.id.toolbar_title)
    TextView toolbarTitle;

    @Bind(R.id.edt_phone_code)
    EditText edtPhone;

    @Bind(R.id.edt_verification_code)
    EditText edtVerificationCode;

    @Bind(R.id.btn_sent_code)
    Button btnSentVerificationCode;

    @Bind(R.id.tv_tips_code)
    TextView tvTips;

    @Bind(R.id.tv_phone_code)
    TextView tvPhone;

    /**
     * Created anew for each countdown as a daemon timer, so it does not keep the process alive;
     * the zero tick and onDestroy cancel it.
     */
    private Timer countdownTimer;
    private TimerTask countdownTask;

    /**
     * Cleared when a code has been sent and set again when the countdown reaches zero, so
     * sentCodeOnclick ignores taps for about a minute after each successful send.
     */
    private boolean canSendCode = true;

    /**
     * Lowered by the timer thread, whose ticks carry its value to refreshEventBus; set to 60
     * before each countdown starts.
     */
    private int secondsLeft;

    /**
     * Also the Volley tag of bindPhone's request, which is what the dialog's dismiss listener
     * cancels by.
     */
    private final static String TAG = "VerCodeActivity";

    /**
     * Shared by both SDK calls and bindPhone; it is created in onCreate, so the null checks only
     * matter before that.
     */
    ProgressDialog progressDialog;

    /**
     * Filled from the "phone" extra and then from the visible field on submit; the success handler
     * reads the number from the SDK's data instead.
     */
    private String phone = "";

    /**
     * refreshEventBus tells ticks from failures only by these values, so they must stay distinct
     * from each other.
     */
    private final static int MSG_COUNTDOWN_END = 22222;
    private final static int MSG_COUNTDOWN_TICK = 23333;
    private final static int MSG_SEND_FAILED = 404;

    private final int requestCode = 123;

    //0.注册 1.绑定手机号（已登录）或找回密码（未登录） 2.验证当前手机号
    private int type = 0;

    @OnClick(R.id.btn_sent_code)
    void sentCodeOnclick() {
        // Ignored while a countdown runs. With type 2 the number is the one passed in and shown in
        // tvPhone, since the edit field is hidden; otherwise the typed number is used, in both
        // cases with the fixed +86 country code. The dialog stays up until afterEvent reports the
        // result.
        if (canSendCode) {
            if (progressDialog != null && !progressDialog.isShowing())
                progressDialog.show();
            if (type == 2)
                SMSSDK.getVerificationCode("+86", tvPhone.getText().toString());
            else
                SMSSDK.getVerificationCode("+86", edtPhone.getText().toString());
        }
    }

    @OnClick(R.id.btn_submit_code)
    void submitOnclick() {
        // afterEvent dismisses this dialog, except in the logged-in type 1 case, where bindPhone's
        // reply does.
        if (progressDialog != null && !progressDialog.isShowing())
            progressDialog.show();
        if (type == 2)
            phone = tvPhone.getText().toString();
        else
            phone = edtPhone.getText().toString();
        Log.d(TAG, "phone = " + phone);
        // Sends the typed code with the same fixed country code; the result comes back to
        // afterEvent as EVENT_SUBMIT_VERIFICATION_CODE.
        SMSSDK.submitVerificationCode("+86", phone, edtVerificationCode.getText().toString());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verification_code);
        // Views must be bound before the toolbar and the type-specific views below are touched.
        ButterKnife.bind(this);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // An empty system title leaves toolbarTitle as the only heading.
        setTitle("");
        toolbarTitle.setText("验证手机号");

        Intent intent = getIntent();
        phone = intent.getStringExtra("phone");
        // A missing type falls back to 0. In case 2 the passed number is shown read-only in
        // tvPhone and the edit field is hidden; cases 0 and 1 hide tvPhone and keep the edit
        // field.
        type = intent.getIntExtra("type", 0);
        switch (type) {
            case 0:
                tvTips.setText(getString(R.string.verification_code_tips_register));
                tvPhone.setVisibility(View.GONE);
                break;
            case 1:
                tvPhone.setVisibility(View.GONE);
                break;
            case 2:
                tvPhone.setText(phone);
                edtPhone.setVisibility(View.GONE);
                break;
            default:
                break;
        }

        // Must run before either button can call into SMSSDK.
        SMSSDK.initSDK(this, "YOUR_SMSSDK_APP_KEY", "YOUR_SMSSDK_APP_SECRET");

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.loading));
        // Dismissal by any path, including the back key cancelling the dialog, cancels pending
        // requests tagged TAG, which here is only bindPhone's.
        progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                BaseApplication.getRequestQueue().cancelAll(TAG);
            }
        });

        // Receives each SMSSDK result: event names the call that finished, result tells success,
        // and data is a map on success or a Throwable on failure, as the casts below assume.
        EventHandler eventHandler = new EventHandler() {
            @Override
            public void afterEvent(int event, int result, Object data) {
                // A logged-in type 1 submit goes on to bindPhone, and the dialog stays up for its
                // reply: dismissing it now would cancel that request through the dismiss listener.
                boolean binding = type == 1 && result == SMSSDK.RESULT_COMPLETE
                        && event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE && AppHelper.getToken() != null;
                if (!binding && progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if (result == SMSSDK.RESULT_COMPLETE) {
                    if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {
                        Log.d(TAG, "提交验证码成功" + data.toString());
                        // This local phone comes from the SDK's reply map and shadows the field.
                        String phone = (String) ((HashMap) data).get("phone");
                        Log.d(TAG, "phone = " + phone);
                        Log.d(TAG, "type = " + type);
                        if (type == 0) {
                            Intent intent = new Intent(VerificationCodeActivity.this, RegisterActivity.class);
                            intent.putExtra("phone", phone);
                            startActivity(intent);
                            finish();
                        }
                        if (type == 1) {
                            Log.d(TAG, "type1");
                            // Logged in (UserActivity's phone bind), the number goes to this
                            // account; otherwise it is the "找回密码" check for that number.
                            String token = AppHelper.getToken();
                            if (token != null) {
                                bindPhone(token, phone);
                            } else {
                                Intent intent = new Intent(VerificationCodeActivity.this, UpdatePasswordActivity.class);
                                intent.putExtra("phone", phone);
                                startActivity(intent);
                                finish();
                            }
                        }
                        // Type 2 opens UpdatePasswordActivity without a phone extra.
                        if (type == 2) {
                            Intent intent = new Intent(VerificationCodeActivity.this, UpdatePasswordActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    } else if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
                        // A code was sent: block resends and restart the countdown from 60.
                        canSendCode = false;
                        Log.d(TAG, "获取验证码成功");
                        secondsLeft = 60;

                        // An older task still scheduled is cancelled, so two tasks never lower
                        // secondsLeft together.
                        if (countdownTask != null) {
                            countdownTask.cancel();
                            countdownTask = null;
                        }

                        countdownTask = createCountdownTask();
                        countdownTimer = new Timer(true);
                        // With zero delay the first tick runs at once: 60 becomes 59 and shows
                        // immediately, and the tick carrying 0 arrives about 59 seconds later.
                        countdownTimer.schedule(countdownTask, 0, 1000);

                    }
                } else {
                    //操作失败，通知界面提示
                    EventBus.getDefault().post(new RefreshViewMessageEvent(MSG_SEND_FAILED, ""));
                    ((Throwable) data).printStackTrace();
                }
            }
        };

        // Registered once per onCreate; onDestroy removes it with unregisterAllEventHandler.
        SMSSDK.registerEventHandler(eventHandler);
    }

    /**
     * Posts the token and phone as form parameters. On code 1 the phone is saved under "phone" in
     * the "User" preferences before opening UpdatePasswordActivity; on code 0 the server's msg is
     * shown. Each reply closes the loading dialog.
     */
    private void bindPhone(final String token, final String phone) {
        // Form-encoded POST: getParams supplies the body, and the tag set below ties the request
        // to the dialog's cancel.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, AppHelper.getBaseUrl() + "/user/phone/bind", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                parseResponse(response);
            }

            public void parseResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // A reply lacking msg or code throws JSONException, which is only printed, so
                    // the dismiss and routing below are skipped.
                    Log.d(TAG, jsonObject.getString("msg"));
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    int code = jsonObject.getInt("code");
                    if (code == 1) {
                        SharedPreferences sp = getSharedPreferences("User", MODE_PRIVATE);
                        SharedPreferences.Editor editor = sp.edit();
                        editor.putString("phone", phone);
                        editor.apply();
                        Intent intent = new Intent(VerificationCodeActivity.this, UpdatePasswordActivity.class);
                        startActivity(intent);
                        finish();
                    } else if (code == 0) {
                        Toast.makeText(VerificationCodeActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network or server errors only close the dialog; nothing else is shown.
                Log.d("onErrorResponse", error.toString());
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                map.put("token", token);
                map.put("phone", phone);
                return map;
            }
        };
        stringRequest.setTag(TAG);
        BaseApplication.getRequestQueue().add(stringRequest);
    }

    /**
     * Each run lowers secondsLeft by one and posts its new value on the timer thread;
     * refreshEventBus handles it on the main thread.
     */
    private TimerTask createCountdownTask() {
        return new TimerTask() {
            @Override
            public void run() {
                // The new value travels inside the event as a string, so refreshEventBus never
                // reads this field itself.
                secondsLeft--;
                //send message to change UI
                EventBus.getDefault().post(new RefreshViewMessageEvent(MSG_COUNTDOWN_TICK, String.valueOf(secondsLeft)));
            }
        };
    }

    @Override
    protected boolean useEventBus() {
        // Tick and failure messages reach refreshEventBus through EventBus, so this flag is kept
        // true.
        return true;
    }

    /**
     * MAIN delivery runs this on the main thread, so ticks posted from the timer thread may change
     * the button.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshEventBus(RefreshViewMessageEvent event) {
        if (event.code == MSG_COUNTDOWN_TICK) {
            // Stops both the timer and the task at the tick that carries zero (or a later one),
            // then restores the normal button look and allows sending again.
            if (Integer.valueOf(event.msg) <= 0) {
                countdownTimer.cancel();
                countdownTask.cancel();
                btnSentVerificationCode.setBackground(ContextCompat.getDrawable(this, R.drawable.circle_theme));
                btnSentVerificationCode.setTextColor(ContextCompat.getColor(this, R.color.white));
                String text = getResources().getString(R.string.sent_verification_code);
                btnSentVerificationCode.setText(text);
                canSendCode = true;
            } else {
                btnSentVerificationCode.setBackground(ContextCompat.getDrawable(this, R.drawable.circle_gray));
                btnSentVerificationCode.setTextColor(ContextCompat.getColor(this, R.color.theme));
                String text = getResources().getString(R.string.sent_verification_code_timing);
                // For a tick carrying "42" the button shows sent_verification_code_timing
                // formatted with 42, on the gray background that marks it as unavailable.
                btnSentVerificationCode.setText(String.format(text, Integer.valueOf(event.msg)));
            }
        } else if (event.code == MSG_SEND_FAILED) {
            // Posted for any failed SDK event, whether requesting or submitting a code, so both
            // show this same toast.
            Toast.makeText(VerificationCodeActivity.this, "发送失败，请检查手机号是否正确", Toast.LENGTH_SHORT).show();
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home arrow enabled in onCreate acts as back.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops SDK results and timer ticks from reaching the screen after it is destroyed.
        SMSSDK.unregisterAllEventHandler();
        if (countdownTimer != null) countdownTimer.cancel();
        if (countdownTask != null) countdownTask.cancel();
    }


}
