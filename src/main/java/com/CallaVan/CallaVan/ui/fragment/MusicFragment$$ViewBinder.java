/*
 * Sets MusicFragment's carousel, refresh wrapper and grid from the inflated layout, each by a
 * required lookup cast to the field's type, and nulls all three on unbind.
 */
package com.CallaVan.CallaVan.ui.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.CallaVan.CallaVan.R;

public class MusicFragment$$ViewBinder<T extends MusicFragment> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // A layout without one of these ids makes that lookup fail with the quoted field name, and
        // the later fields stay unset.
        target.vp = finder.castView(finder.findRequiredView(source, R.id.vp_music_fragment, "field 'vp'"), R.id.vp_music_fragment, "field 'vp'");
        target.refreshLayout = finder.castView(finder.findRequiredView(source, R.id.refreshLayout_music_fragment, "field 'refreshLayout'"), R.id.refreshLayout_music_fragment, "field 'refreshLayout'");
        target.recyclerView = finder.castView(finder.findRequiredView(source, R.id.recyclerView_music, "field 'recyclerView'"), R.id.recyclerView_music, "field 'recyclerView'");
    }

    @Override
    public void unbind(T target) {
        target.vp = null;
        target.refreshLayout = null;
        target.recyclerView = null;
    }
}
