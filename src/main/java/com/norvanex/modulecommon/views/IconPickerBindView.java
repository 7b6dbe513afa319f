/*
 * Binds the content of the icon picker bottom dialog. It restores the current selection from the
 * bean's title image and attaches the cancel, confirm and item-click listeners, all of which share
 * this object. It then fills the grid with 19 icons. The holder's selectedIndex is the selection
 * state that the confirm listener and IconGridAdapter read.
 */
package com.norvanex.modulecommon.views;

import android.content.Context;
import android.view.View;
import android.widget.GridView;

import com.example.moduledatabase.sql.model.LauncherIconBean;
import com.kongzue.dialog.v3.BottomDialog;
import com.norvanex.modulecommon.R;

import java.util.ArrayList;
import java.util.List;

class IconPickerBindView implements BottomDialog.OnBindView {
    final LauncherIconHolder holder;
    final LauncherIconBean bean;
    final LauncherIconHolder.IconSelectListener listener;
    final Context context;

    IconPickerBindView(final LauncherIconHolder holder, final LauncherIconBean bean, final LauncherIconHolder.IconSelectListener listener, final Context context) {
        this.holder = holder;
        this.bean = bean;
        this.listener = listener;
        this.context = context;
    }

    @Override
    public void onBind(final BottomDialog dialog, View v) {
        String mode = bean.getTitle().getImg();
        View btnConfirm = v.findViewById(R.id.btn_selectPositive);
        View btnCancel = v.findViewById(R.id.btn_selectCancel);
        btnCancel.setOnClickListener(new CancelIconClickListener(this, dialog));

        List<Integer> iconIdList = new ArrayList<>();
        // 19 is the grid size, so ConfirmIconClickListener treats index 18 as the last entry.
        btnConfirm.setOnClickListener(new ConfirmIconClickListener(this, 19, dialog));
        GridView gridView = (GridView) v.findViewById(R.id.gv_bg);
        try {
            // A title image like "bd7" sets selectedIndex to 7, and other values leave it
            // unchanged. A non-numeric suffix, or a null image, ends in the catch block and is
            // only logged.
            if (mode.startsWith("bd")) {
                String p = mode.replace("bd", "");
                holder.selectedIndex = Integer.parseInt(p);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        gridView.setOnItemClickListener(new IconItemClickListener(this, gridView));
        // The entries hold "0" to "18"; the adapter uses only the array length and its positions.
        String[] icons = new String[19];
        for (int i = 0; i <= 18; i++) {
            icons[i] = i + "";
        }
        gridView.setAdapter(new IconGridAdapter(this, icons));
    }
}
