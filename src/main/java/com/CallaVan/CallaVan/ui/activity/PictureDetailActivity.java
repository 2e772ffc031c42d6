/*
 * Full-screen image viewer: Picasso loads the url extra into one ImageView and shows the loading
 * mipmap until it arrives, while the up arrow closes the screen through onBackPressed.
 */
package com.CallaVan.CallaVan.ui.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.ImageView;

import com.CallaVan.CallaVan.R;
import com.CallaVan.CallaVan.ui.activity.base.BaseActivity;
import com.squareup.picasso.Picasso;

/**
 * Shows one picture of a book chapter, the one at extra "url", across the whole screen.
 */
public class PictureDetailActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picture_detail);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ImageView imageView = (ImageView) findViewById(R.id.img_picture_detail);
        // With no url extra the path is null, and Picasso then shows only the placeholder without
        // making any request.
        Picasso.with(this).load(getIntent().getStringExtra("url")).placeholder(R.mipmap.loading).into(imageView);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
