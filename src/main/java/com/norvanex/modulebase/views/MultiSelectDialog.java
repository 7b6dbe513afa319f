package com.norvanex.modulebase.views;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.norvanex.modulebase.R;

import java.util.ArrayList;

/**
 * Check-box list dialog that shows itself on construction. Each box starts from the given state;
 * confirming hands the positions still checked, in list order, to the listener.
 */
public class MultiSelectDialog {

    public interface OnSelectionConfirmedListener {
        void onSelectionConfirmed(ArrayList<Integer> selected);
    }

    private final boolean[] checked;
    private OnSelectionConfirmedListener listener;
    private final AlertDialog dialog;

    public MultiSelectDialog(Context context, String[] items, boolean[] selected) {
        this.checked = selected.clone();
        dialog = new AlertDialog.Builder(context)
                .setMultiChoiceItems(items, checked, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which, boolean isChecked) {
                        checked[which] = isChecked;
                    }
                })
                .setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        ArrayList<Integer> result = new ArrayList<>();
                        for (int i = 0; i < checked.length; i++) {
                            if (checked[i]) {
                                result.add(i);
                            }
                        }
                        if (listener != null) {
                            listener.onSelectionConfirmed(result);
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create();
        dialog.show();
    }

    public void setOnSelectionConfirmedListener(OnSelectionConfirmedListener listener) {
        this.listener = listener;
    }
}
