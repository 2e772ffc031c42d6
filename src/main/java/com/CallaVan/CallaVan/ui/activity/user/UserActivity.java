/*
 * Shows the user's profile and account links from the "User" shared preferences and lets the user
 * change them. refreshUserInfo reads the preferences on every resume and fills the views, greying
 * out each link (phone, WEIXIN, QQ, SINA) that is already stored. Edit taps open other activities.
 * The three social buttons start an OAuth login through UMShareAPI, and authListener hands the
 * resulting token to a BindPresenter. The outcome returns as a BindMessageEvent on the event bus,
 * where a success code refreshes the screen. Views, preferences, share API and presenter are all
 * set in onCreate, and every handler depends on that having run.
 */
package com.CallaVan.CallaVan.ui.activity.user;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.CallaVan.CallaVan.R;
import com.CallaVan.CallaVan.bean.BindMessageEvent;
import com.CallaVan.CallaVan.presenter.StatusListener;
import com.CallaVan.CallaVan.presenter.impl.BindPresenter;
import com.CallaVan.CallaVan.ui.activity.VerificationCodeActivity;
import com.CallaVan.CallaVan.ui.activity.base.BaseEventActivity;
import com.squareup.picasso.Picasso;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 用户个人信息设置
 */
public class UserActivity extends BaseEventActivity {

    private static final String TAG = "AcountSecurityActivity";

    @Bind(R.id.txt_sex_user)
    TextView tvSex;
    @Bind(R.id.txt_nickname_user)
    TextView tvNickname;
    @Bind(R.id.img_avatar_user)
    ImageView img_avatar;
    @Bind(R.id.toolbar)
    Toolbar toolbar;
    @Bind(R.id.toolbar_title)
    TextView toolbarTitle;
    @Bind(R.id.txt_phone_user)
    TextView tvPhone;
    @Bind(R.id.txt_pwd_user)
    TextView tvPWD;
    @Bind(R.id.btn_bind_phone_user)
    Button btnBindPhone;
    @Bind(R.id.btn_bind_wechat_user)
    Button btnBindWechat;
    @Bind(R.id.btn_bind_qq_user)
    Button btnBindQQ;
    @Bind(R.id.btn_bind_sina_user)
    Button btnBindSina;

    /**
     * The "User" preferences file; the keys read here are phone, nickname, sex, avatar, wechat, qq
     * and sina.
     */
    SharedPreferences userPrefs;
    private ProgressDialog progressDialog;
    private UMShareAPI mShareAPI = null;
    /**
     * Receives the tokens from authListener. It is typed as StatusListener but created as a
     * BindPresenter in onCreate.
     */
    private StatusListener binder = null;
    private final int authRequestCode = 123;

    /**
     * With no stored phone the verification screen opens with type 1. With a stored phone it gets
     * type 2 plus the number, the same extras updatePwd sends. Once refreshUserInfo has marked the
     * phone as bound, this button no longer responds to taps.
     */
    @OnClick(R.id.btn_bind_phone_user)
    void bindingPhone() {
        try {
            String phone = userPrefs.getString("phone", null);
            Intent intent = new Intent(this, VerificationCodeActivity.class);
            if (phone == null) {
                intent.putExtra("type", 1);
            } else {
                intent.putExtra("type", 2);
                intent.putExtra("phone", phone);
            }
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only starts the QQ authorization; the token arrives later through authListener, not here.
     */
    @OnClick(R.id.btn_bind_qq_user)
    void bindingQQ() {
        mShareAPI.doOauthVerify(this, SHARE_MEDIA.QQ, authListener);
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    @OnClick(R.id.btn_bind_sina_user)
    void bindingSina() {
        mShareAPI.doOauthVerify(this, SHARE_MEDIA.SINA, authListener);
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    @OnClick(R.id.btn_bind_wechat_user)
    void bindingWechat() {
        mShareAPI.doOauthVerify(this, SHARE_MEDIA.WEIXIN, authListener);
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    @OnClick(R.id.rl_sex_user)
    void updateSex() {
        startActivity(new Intent(this, UpdateSexActivity.class));
    }

    @OnClick(R.id.img_avatar_user)
    void uploadAvatar() {
        startActivity(new Intent(this, UploadAvatarActivity.class));
    }

    @OnClick(R.id.rl_nickname_user)
    void updateNickname() {
        startActivity(new Intent(this, UpdateNicknameActivity.class));
    }

    /**
     * Does nothing when no phone is stored, so a user without a bound phone cannot reach the reset
     * screen from this row.
     */
    @OnClick(R.id.rl_pwd_user)
    void updatePwd() {
        String phone = userPrefs.getString("phone", null);
        if (phone != null) {
            Intent intent = new Intent(this, VerificationCodeActivity.class);
            intent.putExtra("type", 2);
            intent.putExtra("phone", phone);
            startActivity(intent);
        }
    }

    /**
     * Created along with the activity, before onCreate, but only called after a click, by which
     * time binder exists. Each platform's access_token goes to binder with the fixed codes shown.
     * WEIXIN also passes its openid and uses onDetailResult instead of onCodeResult. Any platform
     * other than these three is ignored.
     */
    private UMAuthListener authListener = new UMAuthListener() {
        /**
         * @desc 授权成功的回调
         * @param platform 平台名称
         * @param action 行为序号，开发者用不上
         * @param data 用户资料返回
         */
        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            Log.d("data", "data =" + data.toString());
            if (platform.equals(SHARE_MEDIA.SINA)) {
                binder.onCodeResult(1001, 296, data.get("access_token"));
            }
            if (platform.equals(SHARE_MEDIA.WEIXIN)) {
                binder.onDetailResult(1003, 296, data.get("access_token"), data.get("openid"));
            }
            if (platform.equals(SHARE_MEDIA.QQ)) {
                binder.onCodeResult(1002, 296, data.get("access_token"));
            }

        }

        /**
         * @desc 授权失败的回调
         * @param platform 平台名称
         * @param action 行为序号，开发者用不上
         * @param t 错误原因
         */
        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            // Failure and cancel only show a toast. No event is posted, so nothing else on the
            // screen changes.
            Log.d("data", "onError");
            Toast.makeText(getApplicationContext(), "Authorize fail", Toast.LENGTH_SHORT).show();
        }

        /**
         * @desc 授权取消的回调
         * @param platform 平台名称
         * @param action 行为序号，开发者用不上
         */
        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            Log.d("data", "onCancel");
            Toast.makeText(getApplicationContext(), "Authorize cancel", Toast.LENGTH_SHORT).show();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user);
        // Must follow setContentView, since binding searches the inflated layout for each required
        // id.
        ButterKnife.bind(this);

        //toolbar
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The toolbar's own title is blanked so that only toolbarTitle's text shows as the
        // heading.
        toolbar.setTitle("");
        setTitle("");
        toolbarTitle.setText("编辑资料");

        userPrefs = getSharedPreferences("User", MODE_PRIVATE);

        mShareAPI = UMShareAPI.get(this);
        binder = new BindPresenter(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume makes values saved to the "User" preferences while another
        // screen was in front show up on return.
        refreshUserInfo();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow arrives as android.R.id.home and is handled as back. super still
        // runs for every item, including this one.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    private void refreshUserInfo() {
        //从SP中恢复
        String nickname = userPrefs.getString("nickname", getResources().getString(R.string.not_login));
        int sex = userPrefs.getInt("sex", 0);
        String avatar = userPrefs.getString("avatar", null);
        String phone = userPrefs.getString("phone", null);
        String wechat = userPrefs.getString("wechat", null);
        String qq = userPrefs.getString("qq", null);
        String sina = userPrefs.getString("sina", null);

        // A stored literal "null" string counts as unbound, the same as a missing key. Marking a
        // link bound greys its button and makes it unclickable. Nothing here re-enables it, so it
        // stays disabled for this activity's life even if the key is later removed.
        if (phone != null && !phone.equals("null")) {
            tvPhone.setText(phone);
            btnBindPhone.setText(getString(R.string.bound));
            btnBindPhone.setBackground(ContextCompat.getDrawable(this, R.drawable.corners_gray));
            btnBindPhone.setClickable(false);
            // With a bound phone, the password row is relabelled as a reset; updatePwd only acts
            // in that case.
            tvPWD.setText("重置密码");
        }
        if (wechat != null && !wechat.equals("null")) {
            btnBindWechat.setText(getString(R.string.bound));
            btnBindWechat.setBackground(ContextCompat.getDrawable(this, R.drawable.corners_gray));
            btnBindWechat.setClickable(false);
        }
        if (qq != null && !qq.equals("null")) {
            btnBindQQ.setText(getString(R.string.bound));
            btnBindQQ.setBackground(ContextCompat.getDrawable(this, R.drawable.corners_gray));
            btnBindQQ.setClickable(false);
        }
        if (sina != null && !sina.equals("null")) {
            btnBindSina.setText(getString(R.string.bound));
            btnBindSina.setBackground(ContextCompat.getDrawable(this, R.drawable.corners_gray));
            btnBindSina.setClickable(false);
        }
        tvNickname.setText(nickname);
        // Sex codes: 0 shows 秘密, 1 shows 男, and any other value, e.g. 2 or -1, shows 女.
        if (sex == 0) {
            tvSex.setText("秘密");
        } else if (sex == 1) {
            tvSex.setText("男");
        } else {
            tvSex.setText("女");
        }

        // A missing or empty avatar URL shows the bundled loading image itself. Otherwise that
        // image is only a placeholder until the URL has loaded.
        if (avatar == null || avatar.isEmpty()) {
            //使用默认头像
            Picasso.with(this).load(R.mipmap.loading).into(img_avatar);
        } else {
            Picasso.with(this).load(avatar).placeholder(R.mipmap.loading).into(img_avatar);
        }

    }

    @Override
    protected boolean useEventBus() {
        // Returning true opts into BaseEventActivity's event-bus handling, through which
        // bindEventBus receives BindMessageEvent.
        return true;
    }

    /**
     * Runs on the main thread, so it may update views directly. Code 2002 reloads from preferences
     * and shows 绑定成功; any other code only shows event.msg.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void bindEventBus(BindMessageEvent event) {
        Log.d("bindEventBus", "event = " + event.code);
        if (event.code == 2002) {
            if (progressDialog != null  && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            refreshUserInfo();
            Toast.makeText(this, "绑定成功", Toast.LENGTH_SHORT).show();
        } else {
            if (progressDialog != null  && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            Toast.makeText(this, event.msg, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every result to the share API so the authorization screens it launched can
        // report their outcome to authListener.
        mShareAPI.onActivityResult(requestCode, resultCode, data);
    }
}
