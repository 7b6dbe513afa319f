/*
 * Glide request listener for a bookmark's web icon that acts only on failure. It then posts
 * IconLoadFailRunnable to the app handler, so the dialog's views are changed there and not on
 * Glide's callback.
 */
package com.norvanex.moduleuser.ui.view;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.load.engine.GlideException;
import com.norvanex.modulefunc.activitys.BaseApplication;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

class IconLoadListener implements RequestListener<Drawable> {

    IconLoadListener(final BookmarkEditDialog editDialog, final View container, final TextView errorLabel) {
        this.dialog = editDialog;
        this.rowView = container;
        this.errorView = errorLabel;
    }

    final BookmarkEditDialog dialog;
    final View rowView;
    final TextView errorView;

    @Override
    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
        // Returning false lets Glide go on and set the loaded drawable on the target as usual.
        return false;
    }

    @Override
    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
        BaseApplication.getAppContext().getHandler().post(new IconLoadFailRunnable(this));
        // Returning false also keeps Glide's own failure handling, such as an error placeholder,
        // in place.
        return false;
    }
}
