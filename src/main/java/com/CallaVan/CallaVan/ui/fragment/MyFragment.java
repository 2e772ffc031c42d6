/*
 * Shows the user's profile header (nickname, avatar, coin and integral) read from the user
 * SharedPreferences, and sends taps on its rows to the settings, about, pay, download and feedback
 * screens. refreshUserInfo redraws the header on every onResume, after logout, for login events
 * with code 2000 or 2004, and whenever the server reports an invalid token. A sign-in reply adds
 * its rewards to the stored totals, shows a result dialog and starts a timer. That timer's task
 * posts a message to DismissHandler, which closes the dialog on the handler's thread after five
 * seconds.
 */
package com.CallaVan.CallaVan.ui.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.CallaVan.CallaVan.BaseApplication;
import com.CallaVan.CallaVan.R;
import com.CallaVan.CallaVan.bean.LoginMessageEvent;
import com.CallaVan.CallaVan.bean.SignIn;
import com.CallaVan.CallaVan.bean.SignLog;
import com.CallaVan.CallaVan.util.Result;
import com.CallaVan.CallaVan.util.AppHelper;
import com.CallaVan.CallaVan.ui.activity.LoginActivity;
import com.CallaVan.CallaVan.ui.activity.PayActivity;
import com.CallaVan.CallaVan.ui.activity.setting.AboutActivity;
import com.CallaVan.CallaVan.ui.activity.setting.DownloadActivity;
import com.CallaVan.CallaVan.ui.activity.setting.FeedbackActivity;
import com.CallaVan.CallaVan.ui.activity.setting.SettingActivity;
import com.CallaVan.CallaVan.ui.activity.user.UserActivity;
import com.CallaVan.CallaVan.ui.fragment.base.BaseFragment;
import com.CallaVan.CallaVan.widget.SignLogDialog;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.squareup.picasso.Picasso;
import com.google.gson.Gson;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyFragment extends BaseFragment {
    private static final String TAG = "MyFragment";

    /**
     * Package-private, like the other bound views, so the generated binder in the same package can
     * assign them.
     */
    @Bind(R.id.img_avatar_my)
    ImageView imgAvatar;
    @Bind(R.id.txt_nickname_my)
    TextView tvNickName;
    @Bind(R.id.rl_user_my)
    RelativeLayout rlUser;
    @Bind(R.id.txt_coin_my)
    TextView txtCoin;
    @Bind(R.id.txt_integral_my)
    TextView txtIntegral;
    @Bind(R.id.btn_logout_my)
    Button btnLogout;

    @Bind(R.id.txt_remind_my)
    TextView txtRemind;
    /**
     * At most one timer is kept: each new sign-in result cancels the previous timer before
     * scheduling a fresh one.
     */
    private Timer dismissTimer;
    private TimerTask dismissTask;
    /**
     * Created with the fragment, so it uses the Looper of the thread that constructs the fragment,
     * normally the main thread.
     */
    private DismissHandler handler = new DismissHandler(this);

    /**
     * Message code sent by the dismiss task; DismissHandler ignores any other code.
     */
    private static final int MSG_DISMISS = 111;

    /**
     * When null, a sign-in reply without the invalid-token code is dropped after isSigning is
     * cleared.
     */
    private AlertDialog signInDialog = null;
    private View signInView;
    /**
     * Set back to false in each branch of a sign-in reply that parses.
     */
    private boolean isSigning = false;
    private Dialog signLogDialog = null;
    /**
     * Makes sure the loading dialog and its dismiss listener are built only once, on the first
     * call to onResume.
     */
    private boolean isFirstLoad = true;
    /**
     * Dismissing it cancels queued requests tagged TAG. That covers signIn but not loadSignInList,
     * which sets no tag.
     */
    ProgressDialog loadingDialog;

    @OnClick({R.id.btn_logout_my})
    public void logout() {
        // The positive button wipes stored user data and redraws the header; the negative button
        // only closes the dialog.
        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        dialog.setMessage("是否退出登录（将删除所有个人信息）？");
        dialog.setPositiveButton("是", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The header is redrawn only after the stored data is cleared, so it shows the
                // cleared state.
                AppHelper.clearUserInfo();
                refreshUserInfo();
            }
        });
        dialog.setNegativeButton("否", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alertDialog = dialog.create();
        alertDialog.show();
    }

    @OnClick({R.id.rl_setting_my})
    public void toSettingActivity() {
        startActivity(new Intent(getActivity(), SettingActivity.class));
    }

    @OnClick({R.id.rl_about_my})
    public void toAboutActivity() {
        startActivity(new Intent(getActivity(), AboutActivity.class));
    }

    @OnClick({R.id.rl_pay_my})
    void toPayActivity() {
        startActivity(new Intent(getActivity(), PayActivity.class));
    }

    @OnClick({R.id.rl_download_my})
    void toDownloadActivity() {
        startActivity(new Intent(getActivity(), DownloadActivity.class));
    }

    @OnClick({R.id.rl_feedback_my})
    public void toFeedbackActivity() {
        startActivity(new Intent(getActivity(), FeedbackActivity.class));
    }

    @Override
    protected void initView() {

    }

    /**
     * Returns null, so no header view is supplied.
     */
    @Override
    protected View createHeaderView() {
        return null;
    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void initEvent() {
    }

    /**
     * Posts the token to the sign-in endpoint. An invalid-token code logs the user out locally.
     * Otherwise, if signInDialog exists, the dialog is filled with the rewards (code 1) or the
     * server's msg and shown. The sign-in list is then reloaded and the five-second dismiss timer
     * is armed.
     */
    private void signIn(final String token) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, AppHelper.getBaseUrl() + "/signin/signIn",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            Log.d("Post_Sign", jsonObject.toString());
                            int code = jsonObject.getInt("code");
                            if (code == AppHelper.CODE_TOKEN_INVALID) {
                                AppHelper.clearUserInfo();
                                refreshUserInfo();
                                isSigning = false;
                            } else {
                                if (signInDialog == null) {
                                    isSigning = false;
                                    return;
                                }
                                if (jsonObject.getInt("code") == 1) {
                                    // 签到成功
                                    SignIn signIn = new Gson().fromJson(jsonObject.getString("data"), SignIn.class);

                                    SharedPreferences sharedPreferences =
                                            getActivity().getSharedPreferences(getString(R.string.user_key), Context.MODE_PRIVATE);
                                    SharedPreferences.Editor editor = sharedPreferences.edit();
                                    // Rewards are added to the stored totals, with a missing key
                                    // counting as 0. For example, a stored integral of 30 plus a
                                    // reward of 5 stores 35.
                                    editor.putInt("integral",
                                            sharedPreferences.getInt("integral", 0) + signIn.getIntegral());
                                    editor.putInt("coin",
                                            sharedPreferences.getInt("coin", 0) + signIn.getCoin());
                                    // apply updates the in-memory preferences at once and writes
                                    // to disk in the background, so the refreshUserInfo call just
                                    // after already reads the new totals.
                                    editor.apply();
                                    refreshUserInfo();

                                    // A coin reward of 0 selects the plain message, formatted with
                                    // integral only. Any other coin value selects the super
                                    // message, formatted with both integral and coin.
                                    if (signIn.getCoin() == 0) {
                                        signInDialog.setMessage(String.format(getString(R.string.sign_in_complete), signIn.getIntegral()));
                                    } else {
                                        signInDialog.setMessage(String.format(getString(R.string.super_sign_in_complete),
                                                signIn.getIntegral(), signIn.getCoin()));
                                    }
                                } else {
                                    signInDialog.setMessage(jsonObject.getString("msg"));
                                }
                                signInDialog.show();

                                loadSignInList(AppHelper.getToken());

                                dismissTask = createDismissTask();
                                // Passing true makes this a daemon timer, so its thread does not
                                // keep the process running; the one before it is cancelled.
                                if (dismissTimer != null) {
                                    dismissTimer.cancel();
                                }
                                dismissTimer = new Timer(true);
                                // The task fires once after 5000 ms and only posts a message, so
                                // the dialog itself is dismissed on the handler's thread rather
                                // than the timer's.
                                dismissTimer.schedule(dismissTask, 5000);
                                isSigning = false;
                            }
                        } catch (JSONException e) {
                            // A malformed reply ends here without touching the dialog or
                            // isSigning.
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Only closes the loading dialog; its dismiss listener then cancels the
                        // remaining requests tagged TAG.
                        if(loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                // The token travels as a form-encoded field of the POST body.
                map.put("token", token);
                return map;
            }
        };
        // The TAG tag lets the loading dialog's dismiss listener cancel this request.
        stringRequest.setTag(TAG);
        BaseApplication.getRequestQueue().add(stringRequest);
    }

    /**
     * Fetches the user's sign-in records, turns each element of data into a SignIn and passes the
     * list to showSignLogDialog. An invalid-token code instead clears user data and redraws the
     * header.
     */
    private void loadSignInList(final String token) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, AppHelper.getBaseUrl() + "/signin/getList",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            Log.d("Post_SignInList", jsonObject.toString());
                            int code = jsonObject.getInt("code");
                            if (code == AppHelper.CODE_TOKEN_INVALID) {
                                AppHelper.clearUserInfo();
                                refreshUserInfo();
                            } else {
                                // If data is missing or is not an array, getJSONArray throws and
                                // the catch below skips the rest.
                                JSONArray jsonArray = jsonObject.getJSONArray("data");
                                Gson gson = new Gson();
                                ArrayList<Object> signInList = new ArrayList<>();
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    SignIn signIn = gson.fromJson(jsonArray.get(i).toString(), SignIn.class);
                                    signInList.add(signIn);
                                }
                                showSignLogDialog(signInList);
                                new AlertDialog.Builder(getActivity())
                                        .setView(signInView)
                                        .setNegativeButton("好的", null)
                                        .create();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                map.put("token", token);
                return map;
            }
        };
        BaseApplication.getRequestQueue().add(stringRequest);
    }

    /**
     * Builds one SignLog for each day of the current month, with the date formatted as yyyy-MM-dd.
     * Days before today get state 0, today gets 1 and later days get 2. Example: on the 15th of a
     * 30-day month, days 1 to 14 get 0, day 15 gets 1 and days 16 to 30 get 2.
     */
    private void showSignLogDialog(ArrayList<Object> signInList) {
        Date date = new Date();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        String today = format.format(date);
        ArrayList<Object> dateList = new ArrayList<>();

        Calendar aCalendar = new GregorianCalendar();
        int today_int = aCalendar.get(Calendar.DATE);
        // getActualMaximum gives the real length of this month, such as 28 or 29 for February, so
        // the loop covers exactly its days.
        int MaxDate = aCalendar.getActualMaximum(Calendar.DATE);

        for (int i = 1; i <= MaxDate; i++) {
            SignLog signLog = new SignLog();

            // Only the day of month changes; year and month stay, so every formatted date falls in
            // the current month.
            aCalendar.set(Calendar.DATE, i);    // 设置日期
            signLog.setDate(format.format(aCalendar.getTime()));
            signLog.setDay(String.valueOf(i));

            if (i < today_int) {
                signLog.setState(0);
            } else if (i > today_int) {
                signLog.setState(2);
            } else {
                signLog.setState(1);
            }

            dateList.add(signLog);
        }

        signLogDialog = new SignLogDialog(getActivity(), dateList, R.style.dialog_tran);
        // Transparent window background, so only the dialog's own layout is drawn.
        signLogDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * Each call returns a new task because a TimerTask can be scheduled only once. It runs on the
     * timer's thread and only hands MSG_DISMISS to the handler.
     */
    private TimerTask createDismissTask() {
        return new TimerTask() {
            @Override
            public void run() {
                Message message = new Message();
                message.what = MSG_DISMISS;
                handler.sendMessage(message);
            }
        };
    }

    /**
     * Static, with a weak reference, so queued messages do not keep the fragment alive; once the
     * fragment is collected, messages are dropped.
     */
    private static class DismissHandler extends Handler {
        WeakReference<MyFragment> fragmentRef;

        DismissHandler(MyFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            MyFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }
            switch (msg.what) {
                case MSG_DISMISS:
                    // The isShowing check skips a dialog that the user already closed.
                    if ((fragment.signInDialog != null) && fragment.signInDialog.isShowing()) {
                        fragment.signInDialog.dismiss();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Attached to the user row while the nickname equals the not_login fallback.
     */
    private View.OnClickListener loginClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getActivity(), LoginActivity.class);
            startActivity(intent);
        }
    };
    /**
     * Attached to the user row once a nickname other than the fallback is stored.
     */
    private View.OnClickListener userClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getActivity(), UserActivity.class);
            startActivity(intent);
        }
    };

    /**
     * Reads nickname, avatar, coin and integral from the user preferences and redraws the header.
     * A missing nickname falls back to the not_login text, and that value also decides which
     * listener the row gets. The bound views must exist, since every one is used directly.
     */
    private void refreshUserInfo() {
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences(getString(R.string.user_key), Context.MODE_PRIVATE);
        String nickname = sharedPreferences.getString("nickname", getResources().getString(R.string.not_login));
        String username = sharedPreferences.getString("username", null);
        String avatar = sharedPreferences.getString("avatar", null);
        int coin = sharedPreferences.getInt("coin", 0);
        int integral = sharedPreferences.getInt("integral", 0);

        tvNickName.setText(nickname);
        txtCoin.setText(getString(R.string.coin_my, coin));
        txtIntegral.setText(getString(R.string.integral_my, integral));
        // A null or empty avatar URL loads the local loading image instead of a network image.
        if (avatar != null && !avatar.isEmpty()) {
            Picasso.with(getActivity())
                    .load(avatar)
                    .placeholder(R.mipmap.loading)
                    .into(imgAvatar);
        } else {
            Picasso.with(getActivity())
                    .load(R.mipmap.loading)
                    .into(imgAvatar);
        }

        // Logged-out state is detected by the nickname equalling the not_login fallback text.
        if (nickname.equals(getResources().getString(R.string.not_login))) {
            rlUser.setOnClickListener(loginClickListener);

        } else {
            Log.d(TAG, "设置别名回调：" + username);
            rlUser.setOnClickListener(userClickListener);
        }
        // The logout button and the remind text are swapped by whether a token exists,
        // independently of the nickname check above.
        if (AppHelper.getToken() != null) {
            txtRemind.setVisibility(View.GONE);
            btnLogout.setVisibility(View.VISIBLE);
        } else {
            txtRemind.setVisibility(View.VISIBLE);
            btnLogout.setVisibility(View.GONE);
        }
    }

    /**
     * Runs every time onResume is called, so the header is refreshed each time, before the parent class's
     * onResume runs.
     */
    @Override
    public void onResume() {
        if (isFirstLoad) {
            isFirstLoad = false;
            loadingDialog = new ProgressDialog(getActivity());
            loadingDialog.setMessage(getString(R.string.loading));
            loadingDialog.setOnDismissListener(new android.content.DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(android.content.DialogInterface dialog) {
                    // 取消请求
                    BaseApplication.getRequestQueue().cancelAll(TAG);
                }
            });
        }
        refreshUserInfo();
        super.onResume();
    }

    @Override
    protected void onMessageEvent(Result result) {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_my;
    }

    @Override
    protected void initData() {
    }

    @Override
    protected boolean isEventBusEnabled() {
        return true;
    }

    /**
     * Delivered on the main thread, so views can be touched directly. Codes 2000 and 2004 both
     * redraw the header; any other code does nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void loginEventBus(LoginMessageEvent loginMessageEvent) {
        if (loginMessageEvent.code == 2000) {
            refreshUserInfo();
        } else if (loginMessageEvent.code == 2004) {
            refreshUserInfo();
        }
    }

}
