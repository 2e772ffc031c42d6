/*
 * A Dialog built from a context and a theme resource; the constructor passes only those two to
 * Dialog.
 */
package com.CallaVan.CallaVan.widget;

import android.app.Dialog;
import android.content.Context;

import java.util.ArrayList;

/**
 * 签到记录对话框：只有MyFragment未被调用的签到代码创建它，因此只保留它所需的构造方法
 */
public class SignLogDialog extends Dialog {

    public SignLogDialog(Context context, ArrayList<Object> signLogList, int themeResId) {
        super(context, themeResId);
    }
}
