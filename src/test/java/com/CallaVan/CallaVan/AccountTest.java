/*
 * Robolectric tests that drive the account flows through the real screens, from MainActivity's tab
 * at index 3, which holds the user row, settings row and logout button. Login, registration, SMS
 * verification, third-party login, phone binding and profile edits are all covered. Each step
 * clicks a view, pulls the next started intent with next() and builds that screen. Work that
 * finishes asynchronously is awaited with Backend.waitFor before the test checks toasts, view
 * texts or the "User" shared preferences. SMS codes are never hard-coded: smsCode reads the last
 * one logged under the SMSSDK tag, so the SMS send must happen before the code is typed.
 */
package com.CallaVan.CallaVan;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;

import com.CallaVan.CallaVan.ui.activity.AccountSecurityActivity;
import com.CallaVan.CallaVan.ui.activity.LoginActivity;
import com.CallaVan.CallaVan.ui.activity.MainActivity;
import com.CallaVan.CallaVan.ui.activity.RegisterActivity;
import com.CallaVan.CallaVan.ui.activity.VerificationCodeActivity;
import com.CallaVan.CallaVan.ui.activity.setting.SettingActivity;
import com.CallaVan.CallaVan.ui.activity.user.UpdateNicknameActivity;
import com.CallaVan.CallaVan.ui.activity.user.UpdatePasswordActivity;
import com.CallaVan.CallaVan.ui.activity.user.UpdateSexActivity;
import com.CallaVan.CallaVan.ui.activity.user.UploadAvatarActivity;
import com.CallaVan.CallaVan.ui.activity.user.UserActivity;
import com.CallaVan.CallaVan.util.AppHelper;
import com.soundcloud.android.crop.CropImageActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;


import static com.CallaVan.CallaVan.Screens.submitLogin;
import static com.CallaVan.CallaVan.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * Phone of an account the tests log into with password 123456; 654321 is refused for it until
     * nicknameAndPasswordChangesReachTheServer sets it.
     */
    private static final String USER = "13800000001";
    /**
     * The main screen shared by the helpers; its nickname, coin and integral texts show the effect
     * of login and logout.
     */
    private MainActivity main;

    @Before
    public void openMeTab() throws Exception {
        // Backend must be running before MainActivity is built, because setup() creates and
        // resumes the activity in one call.
        Backend.start();
        main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        ((TabLayout) main.findViewById(R.id.main_tab_layout)).getTabAt(3).select();
    }

    /**
     * performClick runs the listener at once; idling the main looper then runs what it posted, so
     * started intents, dialogs and toasts exist when the caller asserts.
     */
    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Only sets the text; nothing runs until a later click.
     */
    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * getNextStartedActivity consumes the intent, so each started screen can be taken once. A
     * missing intent fails on getComponent. The same intent is passed to the built activity so its
     * extras reach it. The controller is returned so callers can later pause, resume or destroy
     * it.
     */
    private static <T extends Activity> ActivityController<T> next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().visible();
    }

    /** The menu's check item, as a tap on it. */
    private static void submit(Activity a) {
        // The looper is advanced 100 ms before the menu action so delayed work the screen posted
        // has run first; item id 1 is the check item.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        ((Toolbar) a.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(1, 0);
    }

    /**
     * The app's "User" preferences, where the tests read phone, qq, sina, sex and avatar after
     * each flow.
     */
    private static SharedPreferences user() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("User", Context.MODE_PRIVATE);
    }

    /**
     * While logged out, the user row starts LoginActivity; when logged in it starts UserActivity
     * instead, as the binding tests show.
     */
    private LoginActivity openLogin() {
        click(main, R.id.rl_user_my);
        return next(main, LoginActivity.class).get();
    }

    /**
     * Result code 1 marks a successful login; invalidPhoneAndWrongPasswordAreRefused shows 2 after
     * a failed one.
     */
    private void login(String phone, String password) throws Exception {
        LoginActivity login = openLogin();
        submitLogin(login, phone, password);
        Backend.waitFor(login::isFinishing);
        assertEquals(1, shadowOf(login).getResultCode());
    }

    /**
     * Confirms the logout dialog with its positive button, then checks that the nickname fell back
     * to 未登录 and the token is gone.
     */
    private void logout() {
        click(main, R.id.btn_logout_my);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("是否退出登录（将删除所有个人信息）？", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("未登录", text(main, R.id.txt_nickname_my));
        assertNull(AppHelper.getToken());
    }

    /** The SMS code last sent to the phone, read from the log as a person reads it. */
    private static String smsCode(String phone) {
        // Every matching log item is scanned and the last one wins, so after a resend the newest
        // code is used; with no match the result is null.
        String code = null;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SMSSDK")) {
            if (item.msg.startsWith("verification code for +86 " + phone + ": ")) {
                // The code is whatever follows the final space, e.g. a message ending ": 4821"
                // gives "4821".
                code = item.msg.substring(item.msg.lastIndexOf(' ') + 1);
            }
        }
        return code;
    }

    /** Sends the SMS code to the screen's number and submits it. */
    private static void submitCode(VerificationCodeActivity screen, String phone) throws Exception {
        // The code is read only once the button shows its countdown label, so the log entry of
        // this send is expected to be there.
        click(screen, R.id.btn_sent_code);
        Backend.waitFor(() -> text(screen, R.id.btn_sent_code).endsWith("秒后重发"));
        type(screen, R.id.edt_verification_code, smsCode(phone));
        click(screen, R.id.btn_submit_code);
    }

    /** Submits the SMS code; the screen then closes. */
    private static void verify(ActivityController<VerificationCodeActivity> controller, String phone) throws Exception {
        // The controller is destroyed to end the screen's lifecycle, yet controller.get() stays
        // usable for reading the screen it started.
        submitCode(controller.get(), phone);
        Backend.waitFor(controller.get()::isFinishing);
        controller.pause().stop().destroy();
    }

    @Test
    public void registerLogOutAndLogInAgain() throws Exception {
        LoginActivity login = openLogin();
        click(login, R.id.txt_register_login);
        ActivityController<VerificationCodeActivity> code = next(login, VerificationCodeActivity.class);
        type(code.get(), R.id.edt_phone_code, "13900000009");
        verify(code, "13900000009");
        RegisterActivity register = next(code.get(), RegisterActivity.class).get();
        assertEquals("13900000009", text(register, R.id.edt_username_register));
        type(register, R.id.edt_nickname_register, "新读者");
        type(register, R.id.edt_password_register, "abcdef");
        type(register, R.id.edt_reenter_password_register, "abcdef");
        click(register, R.id.btn_enter_register);
        Backend.waitFor(register::isFinishing);
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        assertEquals("新读者", text(main, R.id.txt_nickname_my));

        logout();
        login("13900000009", "abcdef");
        assertEquals("新读者", text(main, R.id.txt_nickname_my));
    }

    @Test
    public void invalidPhoneAndWrongPasswordAreRefused() throws Exception {
        LoginActivity login = openLogin();
        // A number that fails the local check is refused with a toast right away, without waiting
        // for the backend.
        submitLogin(login, "12345678901", "123456");
        assertEquals("手机号码不正确", ShadowToast.getTextOfLatestToast());
        submitLogin(login, USER, "654321");
        Backend.waitFor(() -> "手机号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(AppHelper.getToken());
        // Backing out of login after a failure gives the 登录失败 toast and result code 2.
        login.onBackPressed();
        assertEquals("登录失败", ShadowToast.getTextOfLatestToast());
        assertEquals(2, shadowOf(login).getResultCode());
    }

    @Test
    public void qqBindReachesTheQqEndpoint() throws Exception {
        // Binding QQ to a phone account stores a QQ nickname under qq and leaves sina unset.
        login(USER, "123456");
        click(main, R.id.rl_user_my);
        UserActivity account = next(main, UserActivity.class).get();
        click(account, R.id.btn_bind_qq_user);
        Backend.waitFor(() -> "绑定成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("已绑定", text(account, R.id.btn_bind_qq_user));
        assertTrue(user().getString("qq", "").startsWith("QQ用户"));
        assertNull(user().getString("sina", null));
    }

    @Test
    public void weChatLoginThenPhoneBindInAccountSecurity() throws Exception {
        // logged out, 设置 → 账号与安全 asks for a login first and opens the screen after it
        click(main, R.id.rl_setting_my);
        SettingActivity setting = next(main, SettingActivity.class).get();
        click(setting, R.id.rl_account_security);
        LoginActivity login = next(setting, LoginActivity.class).get();
        click(login, R.id.imgBtn_wechat_login);
        Backend.waitFor(login::isFinishing);
        assertTrue(text(main, R.id.txt_nickname_my).startsWith("微信用户"));
        // Robolectric does not hand results between built activities by itself, so login's result
        // is given to SettingActivity directly; that result is what makes it start
        // AccountSecurityActivity.
        shadowOf(setting).receiveResult(login.getIntent(), shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();

        // The permission is granted before AccountSecurityActivity is built, so its setup already
        // runs with it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        AccountSecurityActivity security = next(setting, AccountSecurityActivity.class).get();
        assertEquals("已绑定", text(security, R.id.txt_bind_wechat_account));
        click(security, R.id.btn_bind_phone_account);
        // The bind dialog's fields and buttons are found by tag on the latest dialog's decor view.
        View page = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((EditText) page.findViewWithTag("phone")).setText("13900000002");
        page.findViewWithTag("send").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) page.findViewWithTag("code")).setText(smsCode("13900000002"));
        page.findViewWithTag("submit").performClick();
        Backend.waitFor(() -> "已绑定".equals(text(security, R.id.txt_bind_phone_account)));
        assertEquals("13900000002", text(security, R.id.txt_phone_account));

        // logged in, the row opens the screen at once
        click(setting, R.id.rl_account_security);
        AccountSecurityActivity again = next(setting, AccountSecurityActivity.class).get();
        assertEquals("13900000002", text(again, R.id.txt_phone_account));
    }

    @Test
    public void qqLoginThenPhoneBindInProfileAndPhoneLogin() throws Exception {
        LoginActivity login = openLogin();
        click(login, R.id.imgBtn_qq_login);
        Backend.waitFor(login::isFinishing);
        String nickname = text(main, R.id.txt_nickname_my);
        assertTrue(nickname.startsWith("QQ用户"));

        click(main, R.id.rl_user_my);
        ActivityController<UserActivity> account = next(main, UserActivity.class);
        assertEquals("绑定", text(account.get(), R.id.btn_bind_phone_user));

        // another account's number is refused, and no password screen follows
        click(account.get(), R.id.btn_bind_phone_user);
        ActivityController<VerificationCodeActivity> taken = next(account.get(), VerificationCodeActivity.class);
        VerificationCodeActivity takenScreen = taken.get();
        type(takenScreen, R.id.edt_phone_code, USER);
        submitCode(takenScreen, USER);
        Backend.waitFor(() -> "该手机号已被其他账号绑定".equals(ShadowToast.getTextOfLatestToast()));
        // The code screen stays open on the refusal, so the retry click below happens on the same
        // screen.
        assertTrue(!takenScreen.isFinishing());
        // a tap on 重发 while the countdown runs sends nothing and leaves no loading dialog up
        click(takenScreen, R.id.btn_sent_code);
        // The dialog checked is the latest one shown, which must be hidden again.
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(takenScreen).getNextStartedActivity());
        assertNull(user().getString("phone", null));
        taken.pause().stop().destroy();

        // a new number is bound to this account, then its password is set
        click(account.get(), R.id.btn_bind_phone_user);
        ActivityController<VerificationCodeActivity> code = next(account.get(), VerificationCodeActivity.class);
        type(code.get(), R.id.edt_phone_code, "13900000003");
        verify(code, "13900000003");
        // The phone is saved to preferences as soon as verification succeeds, before any password
        // is set.
        assertEquals("13900000003", user().getString("phone", null));
        UpdatePasswordActivity password = next(code.get(), UpdatePasswordActivity.class).get();
        type(password, R.id.edt_password_update_password, "abc123");
        type(password, R.id.edt_reenter_password_update_password, "abc123");
        submit(password);
        Backend.waitFor(password::isFinishing);
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
        // pause then resume makes UserActivity show the changed data, which the asserts rely on.
        account.pause().resume();
        assertEquals("13900000003", text(account.get(), R.id.txt_phone_user));
        assertEquals("已绑定", text(account.get(), R.id.btn_bind_phone_user));

        logout();
        login("13900000003", "abc123");
        assertEquals(nickname, text(main, R.id.txt_nickname_my));
    }

    @Test
    public void nicknameAndPasswordChangesReachTheServer() throws Exception {
        login(USER, "123456");
        click(main, R.id.rl_user_my);
        ActivityController<UserActivity> account = next(main, UserActivity.class);
        click(account.get(), R.id.rl_nickname_user);
        UpdateNicknameActivity nickname = next(account.get(), UpdateNicknameActivity.class).get();
        type(nickname, R.id.edt_nickname_update_nickname, "一二三四五六七八九十");
        submit(nickname);
        assertEquals("昵称不能超过9个字", ShadowToast.getTextOfLatestToast());
        type(nickname, R.id.edt_nickname_update_nickname, "夜读者");
        submit(nickname);
        Backend.waitFor(nickname::isFinishing);
        account.pause().resume();
        assertEquals("夜读者", text(account.get(), R.id.txt_nickname_user));

        click(account.get(), R.id.rl_pwd_user);
        ActivityController<VerificationCodeActivity> code = next(account.get(), VerificationCodeActivity.class);
        assertEquals(USER, text(code.get(), R.id.tv_phone_code));
        verify(code, USER);
        UpdatePasswordActivity password = next(code.get(), UpdatePasswordActivity.class).get();
        type(password, R.id.edt_password_update_password, "654321");
        type(password, R.id.edt_reenter_password_update_password, "654321");
        submit(password);
        Backend.waitFor(password::isFinishing);

        logout();
        assertEquals("金币：0", text(main, R.id.txt_coin_my));
        login(USER, "654321");
        assertEquals("夜读者", text(main, R.id.txt_nickname_my));
        assertEquals("金币：10", text(main, R.id.txt_coin_my));
        assertEquals("积分：120", text(main, R.id.txt_integral_my));
    }

    @Test
    public void sexChangeIsSaved() throws Exception {
        login(USER, "123456");
        click(main, R.id.rl_user_my);
        ActivityController<UserActivity> account = next(main, UserActivity.class);
        click(account.get(), R.id.rl_sex_user);
        UpdateSexActivity sex = next(account.get(), UpdateSexActivity.class).get();
        click(sex, R.id.rl_female_update_sex);
        Backend.waitFor(() -> user().getInt("sex", 0) == 2);
        submit(sex);
        Backend.waitFor(sex::isFinishing);
        account.pause().resume();
        assertEquals("女", text(account.get(), R.id.txt_sex_user));
    }

    @Test
    public void avatarIsPickedCroppedAndUploaded() throws Exception {
        login(USER, "123456");
        click(main, R.id.rl_user_my);
        UserActivity account = next(main, UserActivity.class).get();
        click(account, R.id.img_avatar_user);
        UploadAvatarActivity upload = next(account, UploadAvatarActivity.class).get();
        Intent pick = shadowOf(upload).getNextStartedActivity();
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "42");
        shadowOf(upload).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        Intent crop = shadowOf(upload).getNextStartedActivity();
        assertEquals(CropImageActivity.class.getName(), crop.getComponent().getClassName());
        assertEquals(Uri.fromFile(picture), crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        // the crop screen answers with its picture (here the app icon, which this graphics mode can show)
        Uri cropped = Uri.parse("android.resource://com.CallaVan.CallaVan/" + R.mipmap.ic_launcher);
        shadowOf(upload).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, cropped));
        submit(upload);
        Backend.waitFor(upload::isFinishing);
        assertTrue(user().getString("avatar", "").startsWith("http://server.example/APPServer/upload/avatar/"));
    }
}
