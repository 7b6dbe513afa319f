/*
 * Handles the OK button of the short-link dialog by copying the link to the clipboard with a
 * confirmation text taken from resources.
 */
package app.search;

import android.view.View;

import com.example.modulewebExposed.R;
import com.kongzue.dialog.interfaces.OnInputDialogButtonClickListener;
import com.kongzue.dialog.util.BaseDialog;

import app.util.AppUtils;

/**
 * 点击确定时把短链接复制到剪贴板。
 */
class CopyInputListener implements OnInputDialogButtonClickListener {
    final ShowInputDialogTask task;

    CopyInputListener(ShowInputDialogTask task) {
        this.task = task;
    }

    @Override
    public boolean onClick(BaseDialog baseDialog, View v, String inputStr) {
        // inputStr is ignored, so the copied text is always the link fetched earlier, even if the
        // user edited the box.
        AppUtils.copyText(
                task.callback.context,
                task.shortLink,
                task.callback.context.getString(R.string.copyok)
        );
        return false;
    }
}
