/*
 * Runs two seconds after all bookmarks are deleted. It dismisses the tip dialog, then shows a
 * message with the tip and change-success strings whose OK button quits the app.
 */
package bookmarks;

import androidx.appcompat.app.AppCompatActivity;

import com.kongzue.dialog.v3.MessageDialog;
import com.kongzue.dialog.v3.TipDialog;
import com.norvanex.moduleuser.R;

class SyncRestartDelayedTask implements Runnable {
        final SyncStartClickListener startListener;

        SyncRestartDelayedTask(SyncStartClickListener startListener) {
            this.startListener = startListener;
        }

        @Override
        public void run() {
            TipDialog.dismiss();
            MessageDialog dialog = MessageDialog.show(
                    (AppCompatActivity) startListener.menuListener.fragment.context,
                    startListener.menuListener.fragment.context.getResources()
                            .getString(R.string.tip),
                    startListener.menuListener.fragment.context.getResources()
                            .getString(R.string.change_success_app));
            dialog.setOnOkButtonClickListener(
                    new SyncQuitClickListener(this));
            // The message is not cancelable, so the OK button is its only way out.
            dialog.setCancelable(false);
        }
    }
