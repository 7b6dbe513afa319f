/*
 * Handles the confirm button of the icon picker bottom dialog. It turns the grid selection kept on
 * the shared holder into an image value on the bean's title, hands the updated bean to the
 * picker's listener and closes the dialog.
 */
package com.norvanex.modulecommon.views;

import android.view.View;

import com.example.moduledatabase.sql.model.LauncherIconTitleBean;
import com.kongzue.dialog.v3.BottomDialog;

import app.util.UrlUtils;

class ConfirmIconClickListener implements View.OnClickListener {
    final IconPickerBindView bindView;
    final int position;
    final BottomDialog dialog;

    ConfirmIconClickListener(final IconPickerBindView bindView, final int position, final BottomDialog dialog) {
        this.bindView = bindView;
        this.position = position;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // With nothing picked (-1), index 5 is used as the default choice.
        if (bindView.holder.selectedIndex == -1) {
            bindView.holder.selectedIndex = 5;
        }
        LauncherIconTitleBean titleItem;
        // The last grid entry stands for the site's own icon
        if (bindView.holder.selectedIndex == position - 1) {
            // position is the grid size passed in (19 from IconPickerBindView), so only index 18
            // reaches this branch; the image becomes a URL derived from the bean's URL, with mode
            // 1.
            String sleectURL = UrlUtils.getIconUrl(bindView.bean.getUrl());
            titleItem = bindView.bean.getTitle().setImg(sleectURL);
            bindView.bean.getTitle().setMode(1);
        } else {
            // Other indices are stored as "bd" plus the number, e.g. index 3 gives "bd3", which
            // IconPickerBindView parses back into the selection when the dialog is bound again;
            // mode 0.
            titleItem = bindView.bean.getTitle().setImg(
                    "bd" + bindView.holder.selectedIndex);
            bindView.bean.getTitle().setMode(0);
        }
        bindView.bean.setTitle(titleItem);
        bindView.listener.onIconSelected(bindView.bean);
        dialog.doDismiss();
    }
}
