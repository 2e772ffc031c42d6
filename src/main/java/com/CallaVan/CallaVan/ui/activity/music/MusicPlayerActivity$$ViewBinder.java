/*
 * Connects MusicPlayerActivity to its layout. bind finds each view by id, casts it into the
 * matching field and gives the four player buttons debounced click handlers that call the
 * activity's control methods; unbind clears the fields. It runs when the activity calls
 * ButterKnife.bind after setting activity_music_player, so every id used here must exist in that
 * layout.
 */
package com.CallaVan.CallaVan.ui.activity.music;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.CallaVan.CallaVan.R;

/**
 * T extends MusicPlayerActivity so bind can write its package-private fields and call its
 * package-private click methods; making any of them private would break this class.
 */
public class MusicPlayerActivity$$ViewBinder<T extends MusicPlayerActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // findRequiredView throws with the quoted description when an id is missing, and castView
        // throws when the view has another type, so a mismatch fails at bind time.
        target.toolbar = finder.castView(finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'"), R.id.toolbar, "field 'toolbar'");
        target.toolbarTitle = finder.castView(finder.findRequiredView(source, R.id.toolbar_title, "field 'toolbarTitle'"), R.id.toolbar_title, "field 'toolbarTitle'");
        target.tvSongName = finder.castView(finder.findRequiredView(source, R.id.tv_song_name_music_player, "field 'tvSongName'"), R.id.tv_song_name_music_player, "field 'tvSongName'");
        target.tvComposer = finder.castView(finder.findRequiredView(source, R.id.tv_composer_music_player, "field 'tvComposer'"), R.id.tv_composer_music_player, "field 'tvComposer'");
        target.tvState = finder.castView(finder.findRequiredView(source, R.id.tv_state_music_player, "field 'tvState'"), R.id.tv_state_music_player, "field 'tvState'");
        target.seekBar = finder.castView(finder.findRequiredView(source, R.id.seekbar_music_player, "field 'seekBar'"), R.id.seekbar_music_player, "field 'seekBar'");
        target.tvCurrentTime = finder.castView(finder.findRequiredView(source, R.id.tv_current_time_music_player, "field 'tvCurrentTime'"), R.id.tv_current_time_music_player, "field 'tvCurrentTime'");
        target.tvTotalTime = finder.castView(finder.findRequiredView(source, R.id.tv_total_time_music_player, "field 'tvTotalTime'"), R.id.tv_total_time_music_player, "field 'tvTotalTime'");
        // One variable is reused: each button is looked up once, stored in its field and given its
        // listener.
        View view;
        view = finder.findRequiredView(source, R.id.btn_play_type_music_player, "field 'btnPlayType' and method 'changePlayType'");
        target.btnPlayType = finder.castView(view, R.id.btn_play_type_music_player, "field 'btnPlayType'");
        // DebouncingOnClickListener drops quick repeat clicks, so a double tap does not post two
        // commands.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.changePlayType();
            }
        });
        view = finder.findRequiredView(source, R.id.btn_play_music_player, "field 'btnPlay' and method 'playOrPause'");
        target.btnPlay = finder.castView(view, R.id.btn_play_music_player, "field 'btnPlay'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.playOrPause();
            }
        });
        // Previous and next get only a listener and no field, so the activity holds no reference
        // to them.
        view = finder.findRequiredView(source, R.id.btn_previous_music_player, "method 'previous'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.previous();
            }
        });
        view = finder.findRequiredView(source, R.id.btn_next_music_player, "method 'next'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.next();
            }
        });
    }

    @Override
    public void unbind(T target) {
        // Clears the ten view fields; the click listeners set in bind stay on their views.
        target.toolbar = null;
        target.toolbarTitle = null;
        target.tvSongName = null;
        target.tvComposer = null;
        target.tvState = null;
        target.seekBar = null;
        target.tvCurrentTime = null;
        target.tvTotalTime = null;
        target.btnPlayType = null;
        target.btnPlay = null;
    }
}
