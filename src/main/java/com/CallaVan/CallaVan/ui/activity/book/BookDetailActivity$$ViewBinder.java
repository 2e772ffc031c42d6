/*
 * Connects the five view fields of BookDetailActivity to the views in its layout, and clears them
 * again. bind looks up each id through the Finder, casts the view to the field's type and assigns
 * it. unbind sets the same five fields to null, so the activity stops holding those views.
 */
package com.CallaVan.CallaVan.ui.activity.book;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.CallaVan.CallaVan.R;

public class BookDetailActivity$$ViewBinder<T extends BookDetailActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, T target, Object source) {
        // Each lookup passes the id and a field label, so a missing required view or a view of the
        // wrong type is reported under the field's name.
        target.rv = finder.castView(finder.findRequiredView(source, R.id.rv_book_detail, "field 'rv'"), R.id.rv_book_detail, "field 'rv'");
        target.rl_cover = finder.castView(finder.findRequiredView(source, R.id.rl_cover_book_detail, "field 'rl_cover'"), R.id.rl_cover_book_detail, "field 'rl_cover'");
        target.toolbar = finder.castView(finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'"), R.id.toolbar, "field 'toolbar'");
        target.toolbarTitle = finder.castView(finder.findRequiredView(source, R.id.toolbar_title, "field 'toolbarTitle'"), R.id.toolbar_title, "field 'toolbarTitle'");
        target.cover = finder.castView(finder.findRequiredView(source, R.id.cover_book_detail, "field 'cover'"), R.id.cover_book_detail, "field 'cover'");
    }

    @Override
    public void unbind(T target) {
        target.rv = null;
        target.rl_cover = null;
        target.toolbar = null;
        target.toolbarTitle = null;
        target.cover = null;
    }
}
