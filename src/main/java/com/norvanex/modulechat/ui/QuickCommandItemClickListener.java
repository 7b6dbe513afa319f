package com.norvanex.modulechat.ui;

import android.view.View;
import android.widget.AdapterView;

import com.kongzue.dialog.v3.MessageDialog;

import java.util.List;

/**
 * A tapped quick command closes the dialog and goes into the input once the dialog is gone.
 */
class QuickCommandItemClickListener implements AdapterView.OnItemClickListener {
    final ChatActivity activity;
    final MessageDialog dialog;
    final List<String> list;

    QuickCommandItemClickListener(ChatActivity activity, MessageDialog dialog, List<String> list) {
        this.activity = activity;
        this.dialog = dialog;
        this.list = list;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        dialog.doDismiss();
        view.post(new QuickCommandRunnable(this, position));
    }
}
