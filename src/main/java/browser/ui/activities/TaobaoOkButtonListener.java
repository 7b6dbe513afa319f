package browser.ui.activities;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.kongzue.dialog.interfaces.OnDialogButtonClickListener;
import com.kongzue.dialog.util.BaseDialog;
import com.kongzue.dialog.v3.TipDialog;
import com.norvanex.modulecommon.ApiClient;

/**
 * The user agreed to open the shopping app: the link's coupon (rebate) link is looked up behind a
 * loading tip, and TaobaoLinkCallback opens what comes back.
 */
class TaobaoOkButtonListener implements OnDialogButtonClickListener {
    final ShowTaobaoTipTask task;

    TaobaoOkButtonListener(final ShowTaobaoTipTask task) {
        this.task = task;
    }

    @Override
    public boolean onClick(BaseDialog baseDialog, View v) {
        TipDialog tipDialog = TipDialog.build((AppCompatActivity) task.homeActivity.context);
        tipDialog.setMessage("loading...");
        tipDialog.showNoAutoDismiss();
        ApiClient.getInstance().getShareUrl(task.url, new TaobaoLinkCallback(this));
        return false;
    }
}
