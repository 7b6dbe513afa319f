/*
 * Acts on the four-choice full-screen menu. It always removes the floating prompt first, then
 * either enters full screen or clears the busy flag. For the permanent choices it also stores a
 * "FIR" record for the page host.
 */
package app.search;

import com.example.modulewebExposed.R;
import com.kongzue.dialog.interfaces.OnMenuItemClickListener;

import app.permissions.PermissionManager;
import app.util.ToastUtils;
import browser.api.BrowserActivity;

/**
 * 全屏授权菜单：同意 / 拒绝 / 永久同意 / 永久拒绝。
 */
class MenuItemListener implements OnMenuItemClickListener {
    final AskLayerCallback callback;
    final per.goweii.anylayer.Layer layer;

    MenuItemListener(AskLayerCallback callback, per.goweii.anylayer.Layer layer) {
        this.callback = callback;
        this.layer = layer;
    }

    @Override
    public void onClick(String text, int which) {
        // The layer is dismissed for every index, including values outside 0..3, which reach the
        // empty default.
        layer.dismiss();
        switch (which) {
            case 0:
                // Allow once: full screen is entered through the bridge and nothing is stored.
                callback.task.bridge.showFullScreen(callback.task.target);
                return;
            case 1:
                callback.task.bridge.fullScreenBusy = false;
                return;
            case 2:
                callback.task.bridge.showFullScreen(callback.task.target);
                // The current tab's title is stored with the record. This cast requires the bridge
                // context to be a BrowserActivity.
                String tagv = ((BrowserActivity) callback.task.bridge.context).getCurrentTab().getTitle();
                try {
                    // 0 marks the permanent allow here and 1 marks the permanent deny below. A
                    // failure is only logged, after full screen has already been entered.
                    PermissionManager.upsertRecord(callback.host, tagv, "FIR", 0);
                    ToastUtils.showShortToast(callback.task.bridge.context,
                            callback.task.bridge.context.getResources().getString(R.string.white_full));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            case 3:
                // The busy flag is reset before the record is saved, so a storage failure still
                // leaves it cleared.
                callback.task.bridge.fullScreenBusy = false;
                String tagv2 = ((BrowserActivity) callback.task.bridge.context).getCurrentTab().getTitle();
                try {
                    PermissionManager.upsertRecord(callback.host, tagv2, "FIR", 1);
                    ToastUtils.showShortToast(callback.task.bridge.context,
                            callback.task.bridge.context.getResources().getString(R.string.black_full));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            default:
        }
    }
}
