package com.CallaVan.CallaVan.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.CallaVan.CallaVan.R;
import com.CallaVan.CallaVan.bean.SignLog;
import com.CallaVan.CallaVan.ui.adapter.SignLogAdapter;

import java.util.ArrayList;

/**
 * 签到记录对话框：按周七列显示本月每一天的签到状态
 */
public class SignLogDialog extends Dialog {

    private ArrayList<Object> signLogList;

    public SignLogDialog(Context context, ArrayList<Object> signLogList, int themeResId) {
        super(context, themeResId);
        this.signLogList = signLogList;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_sign_log);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.rv_sign_log);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 7));
        SignLogAdapter adapter = new SignLogAdapter(getContext());
        ArrayList<SignLog> items = new ArrayList<>();
        for (Object item : signLogList) {
            items.add((SignLog) item);
        }
        adapter.setItems(items);
        recyclerView.setAdapter(adapter);
    }
}
