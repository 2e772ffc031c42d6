// Stand-in for Mob's SMSSDK verification page (not served by any registry): a plain dialog, built
// in code, that asks a phone number and the code SMSSDK sends to it. On a verified code it closes
// and hands the verified data to the register callback.
package cn.smssdk.gui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

public class RegisterPage {
    /**
     * The country is fixed at +86 in this stub, unlike the SDK's page, which lets the user choose
     * a country.
     */
    private static final String COUNTRY = "+86";

    private EventHandler registerCallback;

    public RegisterPage() {
    }

    public void setRegisterCallback(EventHandler callback) {
        registerCallback = callback;
    }

    /**
     * Views carry the tags "phone", "send", "code", "submit" and "status".
     */
    public void show(Context context) {
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(padding, padding, padding, 0);

        final EditText phoneEdit = new EditText(context);
        phoneEdit.setHint("手机号 (" + COUNTRY + ")");
        phoneEdit.setInputType(InputType.TYPE_CLASS_PHONE);
        phoneEdit.setTag("phone");
        Button sendButton = new Button(context);
        sendButton.setText("获取验证码");
        sendButton.setTag("send");
        final EditText codeEdit = new EditText(context);
        codeEdit.setHint("验证码");
        codeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        codeEdit.setTag("code");
        Button submitButton = new Button(context);
        submitButton.setText("提交");
        submitButton.setTag("submit");
        final TextView statusText = new TextView(context);
        statusText.setTag("status");
        layout.addView(phoneEdit);
        layout.addView(sendButton);
        layout.addView(codeEdit);
        layout.addView(submitButton);
        layout.addView(statusText);

        final AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle("验证手机号")
                .setView(layout)
                .setNegativeButton("取消", null)
                .create();

        final EventHandler pageHandler = new EventHandler() {
            @Override
            public void afterEvent(int event, int result, Object data) {
                if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
                    statusText.setText(result == SMSSDK.RESULT_COMPLETE ? "验证码已发送" : "发送失败，请检查手机号");
                } else if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {
                    if (result != SMSSDK.RESULT_COMPLETE) {
                        statusText.setText("验证码错误");
                        return;
                    }
                    dialog.dismiss();
                    if (registerCallback != null) {
                        registerCallback.afterEvent(event, result, data);
                    }
                }
            }
        };
        SMSSDK.registerEventHandler(pageHandler);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                SMSSDK.unregisterEventHandler(pageHandler);
            }
        });

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SMSSDK.getVerificationCode(COUNTRY, phoneEdit.getText().toString().trim());
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SMSSDK.submitVerificationCode(COUNTRY, phoneEdit.getText().toString().trim(),
                        codeEdit.getText().toString().trim());
            }
        });
        dialog.show();
    }
}
