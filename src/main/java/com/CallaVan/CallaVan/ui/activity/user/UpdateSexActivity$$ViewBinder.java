/*
 * Binds the views and click handlers of an UpdateSexActivity through ButterKnife. bind looks up
 * each required view in source, casts it into the matching target field and wires the three row
 * views to the activity's click methods, while unbind clears only the view fields. bind has to run
 * before the activity touches any of those fields.
 */
package com.CallaVan.CallaVan.ui.activity.user;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.CallaVan.CallaVan.R;

public class UpdateSexActivity$$ViewBinder<T extends UpdateSexActivity> implements ButterKnife.ViewBinder<T> {

	@Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
		View view;
		// findRequiredView throws an exception naming the quoted field when the id is missing from
		// the layout, so every listed id must exist.
		view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
		target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
		view = finder.findRequiredView(source, R.id.toolbar_title, "field 'toolbarTitle'");
		target.toolbarTitle = finder.castView(view, R.id.toolbar_title, "field 'toolbarTitle'");
		view = finder.findRequiredView(source, R.id.img_secret_update_sex, "field 'imgSecret'");
		target.imgSecret = finder.castView(view, R.id.img_secret_update_sex, "field 'imgSecret'");
		view = finder.findRequiredView(source, R.id.img_male_update_sex, "field 'imgMale'");
		target.imgMale = finder.castView(view, R.id.img_male_update_sex, "field 'imgMale'");
		view = finder.findRequiredView(source, R.id.img_female_update_sex, "field 'imgFemale'");
		target.imgFemale = finder.castView(view, R.id.img_female_update_sex, "field 'imgFemale'");
		view = finder.findRequiredView(source, R.id.rl_secret_update_sex, "method 'rlSecretOnclick'");
		// The debouncing listener drops a click that arrives before the frame after a handled
		// click, so a fast double tap triggers at most one request.
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override public void doClick(View clickedView) {
				target.rlSecretOnclick();
			}
		});
		view = finder.findRequiredView(source, R.id.rl_male_update_sex, "method 'rlMaleOnclick'");
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override public void doClick(View clickedView) {
				target.rlMaleOnclick();
			}
		});
		view = finder.findRequiredView(source, R.id.rl_female_update_sex, "method 'rlFemaleOnclick'");
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override public void doClick(View clickedView) {
				target.rlFemaleOnclick();
			}
		});
	}

	/**
	 * The listeners set in bind stay on the row views; only the five field references are dropped.
	 */
	@Override public void unbind(T target) {
		target.toolbar = null;
		target.toolbarTitle = null;
		target.imgSecret = null;
		target.imgMale = null;
		target.imgFemale = null;
	}
}
