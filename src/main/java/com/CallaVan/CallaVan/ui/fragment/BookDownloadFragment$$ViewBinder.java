/*
 * Fills BookDownloadFragment's view fields from the inflated layout on bind and clears them on
 * unbind. Each lookup uses the field name as the description in any error.
 */
package com.CallaVan.CallaVan.ui.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.CallaVan.CallaVan.R;

public class BookDownloadFragment$$ViewBinder<T extends BookDownloadFragment> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // A required lookup fails, rather than leaving the field null, when the id is missing from
        // the layout.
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
