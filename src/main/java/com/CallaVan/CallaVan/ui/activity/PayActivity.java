/*
 * Hosts ExternalFragment in content_pay under a toolbar whose title is shown in a custom TextView,
 * with the up arrow acting as Back.
 */
package com.CallaVan.CallaVan.ui.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;

import com.CallaVan.CallaVan.R;
import com.CallaVan.CallaVan.ui.activity.base.BaseActivity;
import com.CallaVan.CallaVan.ui.fragment.ExternalFragment;

/**
 * 在线支付：显示在线支付主界面 ExternalFragment
 */
public class PayActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setTitle("");
        setTitle("");
        ((TextView) findViewById(R.id.toolbar_title)).setText("在线支付");
        // Adding only on a fresh start avoids a second ExternalFragment after rotation, since the
        // FragmentManager restores the first one itself.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.content_pay, new ExternalFragment())
                    .commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up only triggers Back; the result is still whatever the superclass returns.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
