/*
 * Hides any snackbar and asks the user to confirm before opening a link in the shopping app. OK
 * goes to TaobaoOkButtonListener, and Cancel just closes the dialog.
 */
package browser.ui.activities;

import com.kongzue.dialog.v3.MessageDialog;
import com.norvanex.modulefunc.utils.SnackBarManager;
import com.norvanex.modulemain.R;

class ShowTaobaoTipTask implements Runnable {
    final HomeActivity homeActivity;
    final String url;

    ShowTaobaoTipTask(final HomeActivity activity, final String url) {
        this.homeActivity = activity;
        this.url = url;
    }

    @Override
    public void run() {
        SnackBarManager.getInstance().hide();
        MessageDialog.show((HomeActivity) homeActivity.context, R.string.tip, R.string.gototaobao)
         .setOnOkButtonClickListener(new TaobaoOkButtonListener(this)).setCancelButton(R.string.cancel);
    }
}
