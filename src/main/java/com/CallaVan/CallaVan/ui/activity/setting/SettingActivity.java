/*
 * A settings screen with four rows: account security, picture quality, text size and cache
 * clearing. onCreate binds the views through ButterKnife, then initSettingViews reads the current
 * picture quality and text size from the default SharedPreferences, shows them in the row labels
 * and in the radio buttons of two prebuilt dialogs, and measures cache plus files storage with
 * getDirSize. A click on a row shows one of those dialogs, whose radio groups write the new choice
 * back to preferences and update the label. Account security goes through LoginActivity when no
 * token is held, and onActivityResult completes that path. The row handlers rely on the dialogs
 * created during onCreate.
 */
package com.CallaVan.CallaVan.ui.activity.setting;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.CallaVan.CallaVan.R;
import com.CallaVan.CallaVan.ui.activity.AccountSecurityActivity;
import com.CallaVan.CallaVan.ui.activity.LoginActivity;
import com.CallaVan.CallaVan.ui.activity.base.BaseActivity;
import com.CallaVan.CallaVan.util.AppHelper;

import java.io.File;

/**
 * 通用设置
 */
public class SettingActivity extends BaseActivity {

    @Bind(R.id.toolbar)
    Toolbar toolbar;
    @Bind(R.id.toolbar_title)
    TextView toolbarTitle;
    @Bind(R.id.txt_picture_quality)
    TextView txtPictureQuality;
    @Bind(R.id.txt_clean_cache)
    TextView txtCleanCache;
    @Bind(R.id.txt_text_size)
    TextView txtTextSize;

    /**
     * Built once in initSettingViews and reused on every click, so the checked radio button
     * persists between openings.
     */
    private Dialog pictureQualityDialog;
    private Dialog textSizeDialog;

    /**
     * Passed as the request code when LoginActivity is started, and also the value
     * onActivityResult compares the result code against.
     */
    private static final int REQUEST_ACCOUNT_SECURITY = 1;
    private static final int REQUEST_SECONDARY = 2;

    /**
     * Set in initSettingViews and read again by cleanCache to recompute the size shown after
     * clearing.
     */
    private File cacheDir;
    private File filesDir;

    /**
     * Logged in, opens the account security screen at once; otherwise asks for a login first, and
     * onActivityResult opens the screen when LoginActivity comes back with its success code.
     */
    @OnClick(R.id.rl_account_security)
    void accountSecurity() {
        // A null token is treated as not logged in.
        if (AppHelper.getToken() != null) {
            startActivity(new Intent(this, AccountSecurityActivity.class));
        } else {
            startActivityForResult(new Intent(this, LoginActivity.class), REQUEST_ACCOUNT_SECURITY);
        }
    }

    @OnClick(R.id.rl_picture_quality)
    void pictureQuality() {
        // Only shows the prebuilt dialog; saving the choice happens in the radio group listener
        // set in initSettingViews.
        pictureQualityDialog.show();
    }

    @OnClick(R.id.rl_text_size)
    void textSize() {
        textSizeDialog.show();
    }

    @OnClick(R.id.rl_clean_cache)
    void cleanCache() {
        AlertDialog.Builder builder = new AlertDialog.Builder(SettingActivity.this);
        builder.setMessage("是否所有缓存信息？");
        builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // The returned flag picks the toast; on success the label is recomputed from what
                // is actually left on disk rather than set to zero.
                boolean cleared = AppHelper.clearCache();
                if (cleared) {
                    Log.d("onCreate", "getDirSize=" + getDirSize(cacheDir));
                    // Integer division truncates, e.g. 5,000 bytes left gives 5000 / 1024 = 4KB,
                    // and anything under 1,024 bytes shows 0KB.
                    txtCleanCache.setText((getDirSize(cacheDir) + getDirSize(filesDir)) / 1024 + "KB");
                    Toast.makeText(SettingActivity.this, "清除成功", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(SettingActivity.this, "清除失败", Toast.LENGTH_SHORT).show();
                }
            }
        });

        builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // A new confirmation dialog is built on each click, unlike the two settings dialogs.
        builder.create().show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        // Must run before anything touching the bound fields, since setSupportActionBar and
        // initSettingViews both read them.
        ButterKnife.bind(this);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // 初始化视图
        initSettingViews();
        // Both titles are blanked so the toolbar shows only the toolbarTitle text set next.
        toolbar.setTitle("");
        setTitle("");
        toolbarTitle.setText("通用设置");
    }

    /**
     * 初始化视图
     */
    private void initSettingViews() {
        // 缓存计算
        cacheDir = getCacheDir();
        filesDir = getFilesDir();
        // Byte counts are summed and then divided twice with integer division, e.g. 3,500,000
        // bytes gives 3417 KB and then 3 MB; anything under 1,048,576 bytes shows 0MB.
        txtCleanCache.setText((getDirSize(cacheDir) + getDirSize(filesDir)) / 1024 / 1024 + "MB");

        // 图片质量设置
        pictureQualityDialog = new Dialog(this);
        // Window features must be requested before setContentView, or Android rejects the request.
        pictureQualityDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        pictureQualityDialog.setContentView(R.layout.dialog_picture_quality);
        pictureQualityDialog.findViewById(R.id.btn_cannel_picture_quality).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pictureQualityDialog.dismiss();
            }
        });
        final String pictureQualityKey = getResources().getString(R.string.picture_quality_key);
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(SettingActivity.this);
        // The preference is stored as a string and must parse as an integer, or Integer.valueOf
        // throws; an absent key falls back to "0".
        int picture_quality = Integer.valueOf(sharedPreferences.getString(pictureQualityKey, "0"));
        RadioGroup rgPictureQuality = (RadioGroup) pictureQualityDialog.findViewById(R.id.rg_picture_quality);
        // A value outside 0 to 3 matches no case, leaving no button checked and the label as the
        // layout set it.
        switch (picture_quality) {
            case 0:
                ((RadioButton) pictureQualityDialog.findViewById(R.id.radioButton1)).setChecked(true);
                txtPictureQuality.setText("智能模式");
                break;
            case 1:
                ((RadioButton) pictureQualityDialog.findViewById(R.id.radioButton2)).setChecked(true);
                txtPictureQuality.setText("无图模式");
                break;
            case 2:
                ((RadioButton) pictureQualityDialog.findViewById(R.id.radioButton3)).setChecked(true);
                txtPictureQuality.setText("极速模式");
                break;
            case 3:
                ((RadioButton) pictureQualityDialog.findViewById(R.id.radioButton4)).setChecked(true);
                txtPictureQuality.setText("高清模式");
                break;
        }
        // One editor serves every later selection; each selection puts a single value and then
        // applies it.
        final SharedPreferences.Editor editor = sharedPreferences.edit();
        // Registered after the saved choice was checked above, so restoring it does not fire this
        // listener and rewrite the preference; tapping the already checked button raises no
        // change, so the dialog then stays open until cancelled.
        rgPictureQuality.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                pictureQualityDialog.dismiss();
                switch (checkedId) {
                    case R.id.radioButton1:
                        editor.putString(pictureQualityKey, "0");
                        txtPictureQuality.setText("智能模式");
                        break;
                    case R.id.radioButton2:
                        editor.putString(pictureQualityKey, "1");
                        txtPictureQuality.setText("无图模式");
                        break;
                    case R.id.radioButton3:
                        editor.putString(pictureQualityKey, "2");
                        txtPictureQuality.setText("极速模式");
                        break;
                    case R.id.radioButton4:
                        editor.putString(pictureQualityKey, "3");
                        txtPictureQuality.setText("高清模式");
                        break;
                }
                // apply saves asynchronously and runs for any checkedId; an id matching no case
                // puts nothing, so nothing new is saved.
                editor.apply();
            }
        });

        // 文本大小设置
        textSizeDialog = new Dialog(this);
        textSizeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        textSizeDialog.setContentView(R.layout.dialog_text_size);
        textSizeDialog.findViewById(R.id.btn_cannel_picture_quality).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                textSizeDialog.dismiss();
            }
        });
        final String textSizeKey = getResources().getString(R.string.text_size_key);
        SharedPreferences textSizeSP = PreferenceManager.getDefaultSharedPreferences(SettingActivity.this);
        // The switch below compares strings, so only the exact five values match; an absent key
        // falls back to "100", which checks the third button.
        String text_size = textSizeSP.getString(textSizeKey, "100");
        RadioGroup rgTextSize = (RadioGroup) textSizeDialog.findViewById(R.id.rg_text_size);
        switch (text_size) {
            case "80":
                ((RadioButton) textSizeDialog.findViewById(R.id.radioButton1_text_size)).setChecked(true);
                txtTextSize.setText("极小");
                break;
            case "90":
                ((RadioButton) textSizeDialog.findViewById(R.id.radioButton2_text_size)).setChecked(true);
                txtTextSize.setText("小");
                break;
            case "100":
                ((RadioButton) textSizeDialog.findViewById(R.id.radioButton3_text_size)).setChecked(true);
                txtTextSize.setText("普通");
                break;
            case "125":
                ((RadioButton) textSizeDialog.findViewById(R.id.radioButton4_text_size)).setChecked(true);
                txtTextSize.setText("大");
                break;
            case "150":
                ((RadioButton) textSizeDialog.findViewById(R.id.radioButton5_text_size)).setChecked(true);
                txtTextSize.setText("特大");
                break;
        }
        final SharedPreferences.Editor textSizeEditor = textSizeSP.edit();
        // Same pattern as picture quality: set after the saved size is checked, so the initial
        // check does not write back.
        rgTextSize.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                textSizeDialog.dismiss();
                switch (checkedId) {
                    case R.id.radioButton1_text_size:
                        textSizeEditor.putString(textSizeKey, "80");
                        txtTextSize.setText("极小");
                        break;
                    case R.id.radioButton2_text_size:
                        textSizeEditor.putString(textSizeKey, "90");
                        txtTextSize.setText("小");
                        break;
                    case R.id.radioButton3_text_size:
                        textSizeEditor.putString(textSizeKey, "100");
                        txtTextSize.setText("普通");
                        break;
                    case R.id.radioButton4_text_size:
                        textSizeEditor.putString(textSizeKey, "125");
                        txtTextSize.setText("大");
                        break;
                    case R.id.radioButton5_text_size:
                        textSizeEditor.putString(textSizeKey, "150");
                        txtTextSize.setText("特大");
                        break;
                }
                textSizeEditor.apply();
            }
        });
    }

    /**
     * 选项监听器
     *
     * @param item 传入菜单
     * @return 返回监听结果
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home arrow closes the screen through onBackPressed; super is still called and its
        // result returned for every item.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /*******************************Activity结果回调****************************************/

    /**
     * Activity返回结果回调
     *
     * @param requestCode 请求码
     * @param resultCode  返回码
     * @param data        返回数据
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result code equal to REQUEST_ACCOUNT_SECURITY opens the account security screen; any
        // other result code does nothing.
        switch (resultCode) {
            case REQUEST_ACCOUNT_SECURITY:
                startActivity(new Intent(this, AccountSecurityActivity.class));
                break;
        }
    }

    /**
     * 获取文件夹大小
     *
     * @param file File实例
     * @return long 单位为字节
     */
    public static long getDirSize(File file) {
        // Null yields 0, and so does a plain file, because only a directory is measured, by
        // walking its children.
        if (file == null) {
            return 0;
        }
        if (file.isDirectory()) {
            long dirSize = 0;
            for (File child : file.listFiles()) {
                if (child.isFile()) {
                    dirSize += child.length();
                } else if (child.isDirectory()) {
                    // A subdirectory adds its own entry length plus its contents through
                    // recursion, e.g. a 4096-byte subfolder holding one 100-byte file adds 4096 +
                    // 100 = 4196.
                    dirSize += child.length();
                    dirSize += getDirSize(child);
                }
            }
            return dirSize;
        } else {
            return 0;
        }
    }

}
