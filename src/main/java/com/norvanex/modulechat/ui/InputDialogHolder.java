package com.norvanex.modulechat.ui;

import android.view.View;

import com.kongzue.dialog.interfaces.OnDialogButtonClickListener;
import com.kongzue.dialog.util.BaseDialog;
import com.kongzue.dialog.v3.InputDialog;
import com.norvanex.modulechat.R;
import com.norvanex.modulechat.adapter.QuickCommandAdapter;

import java.util.List;

/**
 * The quick-command dialog's add button: asks for the new command's text in an input dialog.
 */
class InputDialogHolder implements OnDialogButtonClickListener {
    final ChatActivity activity;
    final List<String> commands;
    final QuickCommandAdapter adapter;

    InputDialogHolder(ChatActivity activity, List<String> commands, QuickCommandAdapter adapter) {
        this.activity = activity;
        this.commands = commands;
        this.adapter = adapter;
    }

    @Override
    public boolean onClick(BaseDialog baseDialog, View v) {
        InputDialog.build(activity)
                .setTitle(activity.getString(R.string.add_zl))
                .setOkButton(activity.getString(R.string.add_zl), new InputDialogClickListener(this))
                .setCancelButton(activity.getString(R.string.cancel))
                .show();
        // Returning true keeps the command list open behind the input dialog.
        return true;
    }
}
