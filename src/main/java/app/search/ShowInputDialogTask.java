/*
 * Runs on the UI thread and shows a cancelable dialog whose input box is prefilled with the short
 * link. The copy button hands off to CopyInputListener, and cancel simply closes the dialog.
 */
package app.search;

import androidx.appcompat.app.AppCompatActivity;

import com.example.modulewebExposed.R;
import com.kongzue.dialog.v3.InputDialog;

/**
 * 主线程弹出带短链接的输入框。
 */
class ShowInputDialogTask implements Runnable {
    /**
     * Supplies the context, which is cast to AppCompatActivity when the dialog is built.
     */
    final ShortLinkCallback callback;
    final String shortLink;

    ShowInputDialogTask(ShortLinkCallback callback, String shortLink) {
        this.callback = callback;
        this.shortLink = shortLink;
    }

    @Override
    public void run() {
        InputDialog.build((AppCompatActivity) callback.context)
                .setTitle(R.string.tip)
                .setMessage(callback.context.getString(R.string.getshort))
                .setInputText(shortLink)
                .setOkButton(R.string.copy, new CopyInputListener(this))
                .setCancelButton(R.string.cancel)
                .setCancelable(true)
                .show();
    }
}
