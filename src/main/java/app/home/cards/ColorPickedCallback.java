package app.home.cards;

import android.view.View;

import app.progress.ProgressListener;

/**
 * Applies the color picked in the color picker dialog to the preview view
 * of the given YiyanViewHolder.
 */
class ColorPickedCallback implements ProgressListener {
    final YiyanViewHolder holder;
    final View view;

    ColorPickedCallback(final YiyanViewHolder holder, final View view) {
        this.holder = holder;
        this.view = view;
    }

    @Override
    public void onProgress(int progress) {
        // no-op
    }

    @Override
    public void onRangeChanged(int progress, int max) {
        // The picked color arrives in the max argument; progress is ignored.
        YiyanViewHolder.applyColor(holder, view, max);
    }
}
