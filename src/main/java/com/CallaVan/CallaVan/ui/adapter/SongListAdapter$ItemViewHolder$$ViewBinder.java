/*
 * Connects a SongListAdapter.ItemViewHolder to the five views of one song row: the number, name,
 * composer and like-count TextViews and the imgMore ImageView. bind finds each view by id inside
 * source and casts it to the field's type, failing with the quoted field name when the id is
 * absent or the type differs. unbind nulls the same five fields so the holder lets go of the
 * views.
 */
package com.CallaVan.CallaVan.ui.adapter;

import android.view.View;

import butterknife.ButterKnife;

import com.CallaVan.CallaVan.R;

public class SongListAdapter$ItemViewHolder$$ViewBinder<T extends com.CallaVan.CallaVan.ui.adapter.SongListAdapter.ItemViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_id_song_list, "field 'tvId'");
    target.tvId = finder.castView(view, R.id.tv_id_song_list, "field 'tvId'");
    view = finder.findRequiredView(source, R.id.tv_song_name_song_list, "field 'tvSongName'");
    target.tvSongName = finder.castView(view, R.id.tv_song_name_song_list, "field 'tvSongName'");
    view = finder.findRequiredView(source, R.id.tv_composer_song_list, "field 'tvComposer'");
    target.tvComposer = finder.castView(view, R.id.tv_composer_song_list, "field 'tvComposer'");
    view = finder.findRequiredView(source, R.id.tv_like_song_list, "field 'tvLike'");
    target.tvLike = finder.castView(view, R.id.tv_like_song_list, "field 'tvLike'");
    view = finder.findRequiredView(source, R.id.img_more_song_list, "field 'imgMore'");
    target.imgMore = finder.castView(view, R.id.img_more_song_list, "field 'imgMore'");
  }

  @Override
  public void unbind(T target) {
    target.tvId = null;
    target.tvSongName = null;
    target.tvComposer = null;
    target.tvLike = null;
    target.imgMore = null;
  }
}
