package app.clipboard;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

/**
 * Two-button confirm dialog: the listener hears which button closed it.
 */
public class ConfirmDialogBuilder {

    public interface ConfirmListener {
        void onOk();

        void onCancel();
    }

    private final Context context;
    private String title;
    private String message;
    private String okText;
    private String cancelText;
    private ConfirmListener listener;

    public ConfirmDialogBuilder(Context context) {
        this.context = context;
    }

    public ConfirmDialogBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    public ConfirmDialogBuilder setMessage(String message) {
        this.message = message;
        return this;
    }

    public ConfirmDialogBuilder setOkText(String okText) {
        this.okText = okText;
        return this;
    }

    public ConfirmDialogBuilder setCancelText(String cancelText) {
        this.cancelText = cancelText;
        return this;
    }

    public ConfirmDialogBuilder setListener(ConfirmListener listener) {
        this.listener = listener;
        return this;
    }

    public AlertDialog show() {
        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(okText, (dialog, which) -> {
                    if (listener != null) listener.onOk();
                })
                .setNegativeButton(cancelText, (dialog, which) -> {
                    if (listener != null) listener.onCancel();
                })
                .show();
    }
}
