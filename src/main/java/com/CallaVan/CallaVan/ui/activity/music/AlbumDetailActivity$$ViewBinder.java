/*
 * Binds the album detail screen's five annotated view fields from a source, which may be the
 * activity or a view, and releases them again. bind looks up each id with findRequiredView, which
 * fails with the quoted field description when the layout lacks that view, then casts the result
 * to the field's declared type. unbind sets the same five fields to null so the target no longer
 * holds its views after teardown.
 */
package com.CallaVan.CallaVan.ui.activity.music;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.CallaVan.CallaVan.R;

public class AlbumDetailActivity$$ViewBinder<T extends AlbumDetailActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    target.rv = finder.castView(finder.findRequiredView(source, R.id.rv_album_detail, "field 'rv'"), R.id.rv_album_detail, "field 'rv'");
    target.rl_cover = finder.castView(finder.findRequiredView(source, R.id.cover_album_detail, "field 'rl_cover'"), R.id.cover_album_detail, "field 'rl_cover'");
    target.toolbar = finder.castView(finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'"), R.id.toolbar, "field 'toolbar'");
    target.toolbarTitle = finder.castView(finder.findRequiredView(source, R.id.toolbar_title, "field 'toolbarTitle'"), R.id.toolbar_title, "field 'toolbarTitle'");
    target.imgCover = finder.castView(finder.findRequiredView(source, R.id.img_cover_album_detail, "field 'imgCover'"), R.id.img_cover_album_detail, "field 'imgCover'");
  }

  @Override public void unbind(T target) {
    target.rv = null;
    target.rl_cover = null;
    target.toolbar = null;
    target.toolbarTitle = null;
    target.imgCover = null;
  }
}
