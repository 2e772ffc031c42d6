/*
 * Switches the downloads screen between a music tab and a book tab, each backed by a fragment
 * placed in content_download. A tab click opens one fragment transaction that hides both fragments
 * and then adds the chosen one on first use or reshows it. The same click greys both labels,
 * whitens the chosen one, starts an indicator animation and commits the transaction. Each
 * animation's end listener swaps which tab image is visible. onCreate loads both animations before
 * opening the music tab, because the tab handlers start them.
 */
package com.CallaVan.CallaVan.ui.activity.setting;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.CallaVan.CallaVan.R;
import com.CallaVan.CallaVan.ui.activity.base.BaseActivity;
import com.CallaVan.CallaVan.ui.fragment.BookDownloadFragment;
import com.CallaVan.CallaVan.ui.fragment.MusicDownloadFragment;

/**
 * 下载页
 */
public class DownloadActivity extends BaseActivity {

    private static final String TAG = "DownloadActivity";


    @Bind(R.id.toolbar)
    Toolbar toolbar;

    @Bind(R.id.toolbar_title)
    TextView toolbarTitle;

    @Bind(R.id.rl_music_download)
    RelativeLayout rlMusic;

    @Bind(R.id.rl_book_download)
    RelativeLayout rlBook;

    @Bind(R.id.txt_book_download)
    TextView tvBook;

    @Bind(R.id.txt_music_download)
    TextView tvMusic;

    @Bind(R.id.img_music_download)
    ImageView imgMusic;

    @Bind(R.id.img_book_download)
    ImageView imgBook;

    /**
     * Loaded once in onCreate and reused on every tab switch; their end listeners decide which
     * indicator image stays visible.
     */
    private Animation moveFromRightAnimation = null;
    private Animation moveFromLeftAnimation = null;

    /**
     * Each fragment is created on the first click of its tab and then kept. Later clicks only hide
     * and show it, so its state survives tab switches.
     */
    private BookDownloadFragment bookFragment = null;
    private MusicDownloadFragment musicFragment = null;

    @OnClick(R.id.rl_music_download)
    void llMusicOnClick() {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // Both fragments are hidden before the chosen one is shown in the same transaction, so at
        // most one is visible after commit.
        hideFragments(fragmentTransaction);
        resetTabColors();

        if (musicFragment != null) {
            Log.d("onMenuTabSelected", "mainFragment != null");
            fragmentTransaction.show(musicFragment);
        } else {
            Log.d("onMenuTabSelected", "mainFragment == null");
            musicFragment = new MusicDownloadFragment();
            fragmentTransaction.add(R.id.content_download, musicFragment);
            fragmentTransaction.show(musicFragment);
        }
        tvMusic.setTextColor(ContextCompat.getColor(this,R.color.white));
        // Animates the book image; when it ends, the listener set in onCreate shows imgMusic and
        // hides imgBook, leaving the indicator on the music tab.
        imgBook.startAnimation(moveFromLeftAnimation);
        fragmentTransaction.commit();

    }

    @OnClick(R.id.rl_book_download)
    void llBookDownload() {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        hideFragments(fragmentTransaction);
        resetTabColors();

        if (bookFragment != null) {
            fragmentTransaction.show(bookFragment);
        } else {
            bookFragment = new BookDownloadFragment();
            fragmentTransaction.add(R.id.content_download, bookFragment);
            fragmentTransaction.show(bookFragment);
        }

        tvBook.setTextColor(ContextCompat.getColor(this, R.color.white));
        // Mirror of the music tab: animating imgMusic ends with imgMusic hidden and imgBook shown.
        imgMusic.startAnimation(moveFromRightAnimation);
        fragmentTransaction.commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download);
        ButterKnife.bind(this);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        moveFromRightAnimation = AnimationUtils.loadAnimation(this, R.anim.move_from_right);
        moveFromRightAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                imgMusic.setVisibility(View.INVISIBLE);
                imgBook.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        moveFromLeftAnimation = AnimationUtils.loadAnimation(this, R.anim.move_from_left);
        moveFromLeftAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                imgMusic.setVisibility(View.VISIBLE);
                imgBook.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // Must come after the animations are loaded, since llMusicOnClick starts
        // moveFromLeftAnimation. This call opens the music tab by default.
        llMusicOnClick();

        toolbar.setTitle("");
        setTitle("");
        toolbarTitle.setText("我的下载");


    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * The null checks skip a fragment that has not been created yet, so the first click hides only
     * what already exists.
     */
    private void hideFragments(FragmentTransaction fragmentTransaction) {
        if (bookFragment != null) {
            fragmentTransaction.hide(bookFragment);
        }

        if (musicFragment != null) {
            fragmentTransaction.hide(musicFragment);
        }

    }

    /**
     * Both labels return to the light colour; the calling tab handler then whitens only the
     * selected one.
     */
    private void resetTabColors() {
        tvMusic.setTextColor(ContextCompat.getColor(this,R.color.text_color_light));
        tvBook.setTextColor(ContextCompat.getColor(this, R.color.text_color_light));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home acts as back; the call still falls through to super and returns its result.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

}
