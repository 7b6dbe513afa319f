/*
 * Input-dialog button handler that appends typed text to a shared quick-command list, refreshes
 * its adapter and persists the list through the activity.
 */
package com.norvanex.modulechat.ui;

import android.text.TextUtils;
import android.view.View;

import com.kongzue.dialog.interfaces.OnInputDialogButtonClickListener;
import com.kongzue.dialog.util.BaseDialog;

import java.util.ArrayList;

// Adds a non-empty input to the command list and saves the list
class InputDialogClickListener implements OnInputDialogButtonClickListener {
    private final InputDialogHolder holder;

    InputDialogClickListener(final InputDialogHolder holder) {
        this.holder = holder;
    }

    @Override
    public boolean onClick(BaseDialog baseDialog, View v, String inputStr) {
        // Null or empty input is ignored, so nothing is stored or saved.
        if (!TextUtils.isEmpty(inputStr)) {
            holder.commands.add(inputStr);
            holder.adapter.notifyDataSetChanged();
            // The cast requires holder.commands to be an ArrayList at runtime.
            holder.activity.saveQuickCommands((ArrayList<String>) holder.commands);
        }
        return false;
    }
}
