package com.norvanex.modulecommon.views;

import android.view.View;

import com.kongzue.dialog.v3.BottomDialog;

/**
 * Closes the icon picker without changing the bean.
 */
class CancelIconClickListener implements View.OnClickListener {
    final IconPickerBindView bindView;
    final BottomDialog dialog;

    CancelIconClickListener(final IconPickerBindView bindView, final BottomDialog dialog) {
        this.bindView = bindView;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.doDismiss();
    }
}
