/*
 * Each required lookup casts the found view to its field's type, RecyclerView or TextView, and
 * fails with the field's name when the id is absent; unbind nulls both fields again.
 */
package com.CallaVan.CallaVan.ui.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.CallaVan.CallaVan.R;

/**
 * Sets the list and the empty hint fields from the inflated layout.
 */
public class MusicDownloadFragment$$ViewBinder<T extends MusicDownloadFragment> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        target.recyclerView = finder.castView(finder.findRequiredView(source, R.id
                .rv_music_download, "field 'recyclerView'"), R.id
                .rv_music_download, "field 'recyclerView'");
        target.tvTine = finder.castView(finder.findRequiredView(source, R.id
                .tv_tine_download, "field 'tvTine'"), R.id
                .tv_tine_download, "field 'tvTine'");
    }

    @Override
    public void unbind(T target) {
        target.recyclerView = null;
        target.tvTine = null;
    }
}
