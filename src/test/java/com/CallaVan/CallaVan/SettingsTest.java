/*
 * Robolectric tests that open the settings, feedback, about and pay screens from MainActivity's
 * fourth tab and check what each one stores, shows and starts. Before each test Backend is
 * started, the active network is named as mobile data, and MainActivity is built with tab index 3
 * selected. Then open() taps a row, checks which activity the tap started and builds it from that
 * same intent. The checks read preferences, toasts, dialogs, the share log and started intents.
 * The update test also points the http.proxyPort system property at a local socket and then puts
 * the saved value back.
 */
package com.CallaVan.CallaVan;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.CallaVan.CallaVan.ui.activity.MainActivity;
import com.CallaVan.CallaVan.ui.activity.PayActivity;
import com.CallaVan.CallaVan.ui.activity.setting.AboutActivity;
import com.CallaVan.CallaVan.ui.activity.setting.FeedbackActivity;
import com.CallaVan.CallaVan.ui.activity.setting.SettingActivity;
import com.CallaVan.CallaVan.ui.fragment.ExternalFragment;
import com.CallaVan.CallaVan.util.AppHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.net.ServerSocket;
import java.net.Socket;

import static com.CallaVan.CallaVan.Screens.click;
import static com.CallaVan.CallaVan.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Built fresh in openMeTab for each test; open() starts every screen from its rows.
     */
    private MainActivity main;

    @Before
    public void openMeTab() throws Exception {
        Backend.start();
        // a named network, as a phone reports it (AppHelper.isWifi reads the type name)
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Reflection writes the type name into the NetworkInfo object that Robolectric returns, so
        // getActiveNetworkInfo must not be null in the default environment.
        ReflectionHelpers.setField(cm.getActiveNetworkInfo(), "mTypeName", "MOBILE");
        main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        ((TabLayout) main.findViewById(R.id.main_tab_layout)).getTabAt(3).select();
    }

    /**
     * Fails if the row started another activity, and throws if it started none.
     * getNextStartedActivity consumes the intent, and the new activity is built from that same
     * intent so any extras reach it.
     */
    private <T extends Activity> T open(int row, Class<T> type) {
        click(main.findViewById(row));
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().visible().get();
    }

    /**
     * The preference key is the text of the string resource. Values are stored as strings, so
     * choices come back as "3" or "150", and an unset key gives null.
     */
    private static String pref(int key) {
        Application app = RuntimeEnvironment.getApplication();
        return PreferenceManager.getDefaultSharedPreferences(app).getString(app.getString(key), null);
    }

    @Test
    public void pictureQualityIsStoredAndImageUrlsFollowIt() {
        SettingActivity setting = open(R.id.rl_setting_my, SettingActivity.class);
        // 自动 on mobile data loads the smaller banner
        assertEquals("/b_640x360.jpg", AppHelper.formatThumbUrl("/b.jpg"));
        // Choosing radioButton4 stores "3" and shows 高清模式. After that, "/t.jpg" becomes
        // "/t_640x480.jpg".
        click(setting.findViewById(R.id.rl_picture_quality));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.radioButton4));
        assertEquals("3", pref(R.string.picture_quality_key));
        assertEquals("高清模式", text(setting, R.id.txt_picture_quality));
        assertEquals("/t_640x480.jpg", AppHelper.getThumbUrl("/t.jpg"));
    }

    @Test
    public void textSizeIsStored() {
        SettingActivity setting = open(R.id.rl_setting_my, SettingActivity.class);
        click(setting.findViewById(R.id.rl_text_size));
        // The fifth text-size option stores "150" and shows the label 特大.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.radioButton5_text_size));
        assertEquals("150", pref(R.string.text_size_key));
        assertEquals("特大", text(setting, R.id.txt_text_size));
    }

    @Test
    public void cacheIsCleared() throws Exception {
        // The file must exist before the settings screen opens, because its size label is checked
        // right after it opens.
        File cached = new File(main.getCacheDir(), "page.html");
        try (RandomAccessFile f = new RandomAccessFile(cached, "rw")) {
            // setLength gives 3 * 1024 * 1024 = 3145728 bytes without writing them, and the screen
            // shows this as "3MB".
            f.setLength(3 * 1024 * 1024);
        }
        SettingActivity setting = open(R.id.rl_setting_my, SettingActivity.class);
        assertEquals("3MB", text(setting, R.id.txt_clean_cache));
        click(setting.findViewById(R.id.rl_clean_cache));
        // The cast is needed because getButton belongs to the support-library dialog.
        click(((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals("清除成功", ShadowToast.getTextOfLatestToast());
        assertFalse(cached.exists());
        assertEquals("0KB", text(setting, R.id.txt_clean_cache));
    }

    @Test
    public void feedbackReachesTheServer() throws Exception {
        final FeedbackActivity feedback = open(R.id.rl_feedback_my, FeedbackActivity.class);
        ((EditText) feedback.findViewById(R.id.edt_feedback)).setText("夜间模式太暗");
        // After the six typed characters the counter reads 194, which fits a count of characters
        // left out of 200.
        assertEquals("194", text(feedback, R.id.txt_edit_count_feedback));
        ((EditText) feedback.findViewById(R.id.edt_phone_feedback)).setText("13800000001");
        click(feedback.findViewById(R.id.rb_program_error));
        // performClick is called directly, not through click(), so the main looper is not idled
        // before the loading dialog is checked.
        feedback.findViewById(R.id.btn_enter_feedback).performClick();
        // the loading dialog stays up until the reply
        assertTrue(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // The screen finishing marks that the reply arrived; the toast and the closed dialog are
        // checked after it.
        Backend.waitFor(feedback::isFinishing);
        assertEquals("感谢您的反馈", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aboutShowsTheVersionSharesAndHops() {
        AboutActivity about = open(R.id.rl_about_my, AboutActivity.class);
        assertEquals("1.0", text(about, R.id.txt_app_version_name));
        click(about.findViewById(R.id.btn_share));
        PopupWindow share = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(share.isShowing());
        // The first platform in the share popup logs as WEIXIN.
        click(((ViewGroup) share.getContentView().findViewById(R.id.ll_platform_share)).getChildAt(0));
        assertTrue(Screens.lastShare().startsWith("shared to WEIXIN from AboutActivity: 分享九霄志APP / "));
        View icon = about.findViewById(R.id.img_app_icon);
        // Eleven taps leave the icon with no animation; the twelfth tap, at 240, starts one.
        for (int i = 0; i < 11; i++) {
            click(icon);
        }
        assertEquals(null, icon.getAnimation());
        click(icon);
        assertNotNull(icon.getAnimation());
    }

    /** Taps 检查更新 and returns the offer of the newer version. */
    private static AlertDialog offer(AboutActivity about) throws Exception {
        // Kept so the wait can tell a newly shown dialog from an offer already shown earlier in
        // the same test; the comparison is by identity.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        click(about.findViewById(R.id.btn_update));
        Backend.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void updateCheckOffersTheNewerVersionAndDownloadsIt() throws Exception {
        final AboutActivity about = open(R.id.rl_about_my, AboutActivity.class);
        AlertDialog offer = offer(about);
        assertTrue(shadowOf(offer).getMessage().toString().contains("新增夜间阅读模式"));
        // a download that breaks off after its first bytes fails
        String backend = System.getProperty("http.proxyPort");
        // Port 0 takes any free port. The thread serves exactly one connection.
        ServerSocket cut = new ServerSocket(0);
        new Thread(() -> {
            try (ServerSocket server = cut; Socket s = server.accept()) {
                BufferedReader request = new BufferedReader(new InputStreamReader(s.getInputStream()));
                // Reads the request headers up to the blank line that ends them.
                while (!request.readLine().isEmpty()) {
                }
                // Sends a chunked reply with one two-byte chunk and then closes without the final
                // zero-length chunk, so the body ends early.
                s.getOutputStream().write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n2\r\nPK\r\n".getBytes());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }).start();
        // The download's connection now goes to the cutting socket; the backend port was saved at
        // 258 so it can be restored at 275.
        System.setProperty("http.proxyPort", String.valueOf(cut.getLocalPort()));
        click(offer.getButton(DialogInterface.BUTTON_POSITIVE));
        // Toast counts add up over the test, so this waits for the first failure and 280 waits for
        // the second.
        Backend.waitFor(() -> ShadowToast.shownToastCount() == 1);
        assertEquals("下载失败", ShadowToast.getTextOfLatestToast());
        // so does one with no storage to save it to
        System.setProperty("http.proxyPort", backend);
        File storage = new File(AppHelper.SD_ROOT), away = new File(storage.getPath() + "-away");
        // With the storage root renamed away, the download has nowhere to be saved.
        assertTrue(storage.renameTo(away));
        try {
            click(offer(about).getButton(DialogInterface.BUTTON_POSITIVE));
            Backend.waitFor(() -> ShadowToast.shownToastCount() == 2);
        } finally {
            // Runs even if the wait fails, so the storage root is back in place for the next step
            // and later tests.
            assertTrue(away.renameTo(storage));
        }
        assertEquals("下载失败", ShadowToast.getTextOfLatestToast());
        // Neither failed download started an install.
        assertEquals(null, shadowOf(about).getNextStartedActivity());
        // the next one is saved under the storage root and installed
        click(offer(about).getButton(DialogInterface.BUTTON_POSITIVE));
        // A one-element array is used because the lambda can only capture effectively final
        // locals. It keeps the intent the wait consumes so the checks below can read it.
        final Intent[] install = new Intent[1];
        Backend.waitFor(() -> (install[0] = shadowOf(about).getNextStartedActivity()) != null);
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        assertTrue(install[0].getData().getPath().startsWith(AppHelper.SD_ROOT + AppHelper.APP_FOLDER));
        assertTrue(new File(install[0].getData().getPath()).length() > 0);
    }

    @Test
    public void updateCheckSaysUpToDateWhenNotNewer() throws Exception {
        // Set before About opens so the update check compares against version code 2. The check
        // treats the offered version as not newer, so it shows a toast and no dialog.
        shadowOf(main.getPackageManager()).getInternalMutablePackageInfo(main.getPackageName()).versionCode = 2;
        AboutActivity about = open(R.id.rl_about_my, AboutActivity.class);
        click(about.findViewById(R.id.btn_update));
        Backend.waitFor(() -> "已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void payOpensTheOnlinePaymentScreen() {
        PayActivity pay = open(R.id.rl_pay_my, PayActivity.class);
        // The payment screen's content is an ExternalFragment placed in content_pay.
        assertTrue(pay.getSupportFragmentManager().findFragmentById(R.id.content_pay) instanceof ExternalFragment);
    }
}
