/*
 * Clears the bridge's fullScreenBusy flag whenever the permission menu closes, whichever item was
 * picked.
 */
package app.search;

import com.kongzue.dialog.interfaces.OnDismissListener;

/**
 * 菜单关闭时复位全屏请求标志。
 */
class MenuDismissListener implements OnDismissListener {
    final AskLayerCallback callback;

    MenuDismissListener(AskLayerCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onDismiss() {
        callback.task.bridge.fullScreenBusy = false;
    }
}
