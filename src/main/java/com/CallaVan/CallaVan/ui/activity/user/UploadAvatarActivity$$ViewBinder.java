/*
 * Binds UploadAvatarActivity's result image, toolbar title and toolbar through ButterKnife. bind
 * throws if any of the three ids is missing from the layout, and unbind sets the same three fields
 * back to null. The activity calls bind right after setContentView, before it uses the toolbar.
 */
package com.CallaVan.CallaVan.ui.activity.user;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.CallaVan.CallaVan.R;

public class UploadAvatarActivity$$ViewBinder<T extends UploadAvatarActivity> implements ButterKnife.ViewBinder<T> {

	@Override public void bind(ButterKnife.Finder finder,
			T target, Object source) {
		View view;
		view = finder.findRequiredView(source, R.id.img_result_upload_avatar, "field 'imgResult'");
		target.imgResult = finder.castView(view, R.id.img_result_upload_avatar, "field 'imgResult'");
		view = finder.findRequiredView(source, R.id.toolbar_title, "field 'toolbarTitle'");
		target.toolbarTitle = finder.castView(view, R.id.toolbar_title, "field 'toolbarTitle'");
		view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
		target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
	}

	@Override public void unbind(T target) {
		target.imgResult = null;
		target.toolbarTitle = null;
		target.toolbar = null;
	}

}
