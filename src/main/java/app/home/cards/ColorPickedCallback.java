package app.home.cards;

import android.view.View;

import com.jrummyapps.android.colorpicker.ColorPickerDialogListener;

/**
 * Applies the color picked in the color picker dialog to the preview view
 * of the given YiyanViewHolder.
 */
class ColorPickedCallback implements ColorPickerDialogListener {
    final YiyanViewHolder holder;
    final View view;

    ColorPickedCallback(final YiyanViewHolder holder, final View view) {
        this.holder = holder;
        this.view = view;
    }

    @Override
    public void onDialogDismissed(int dialogId) {
        // no-op
    }

    @Override
    public void onColorSelected(int dialogId, int color) {
        // The dialog id is ignored.
        YiyanViewHolder.applyColor(holder, view, color);
    }
}
