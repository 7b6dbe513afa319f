/*
 * Delayed task that opens the soft keyboard for an input dialog. It uses the menu listener's
 * fragment context, which must be an AppCompatActivity or the cast throws.
 */
package bookmarks;

import androidx.appcompat.app.AppCompatActivity;

import com.kongzue.dialog.v3.InputDialog;

class InputDialogKeyboardTask implements Runnable {
            final InputDialogShowListener showListener;
            final InputDialog inputDialog;

            InputDialogKeyboardTask(final InputDialogShowListener showListener, InputDialog inputDialog) {
                this.showListener = showListener;
                this.inputDialog = inputDialog;
            }

            @Override
            public void run() {
                inputDialog.showKeyBord(
                        (AppCompatActivity) showListener.menuListener.fragment.context);
            }
        }
