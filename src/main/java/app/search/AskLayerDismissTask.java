/*
 * Runs six seconds after the floating prompt appears. It removes the prompt and clears the
 * bridge's fullScreenBusy flag, whether or not the user tapped it.
 */
package app.search;

/**
 * 延迟关闭浮层并复位全屏请求标志。
 */
class AskLayerDismissTask implements Runnable {
    final PermissionCheckTask task;
    final per.goweii.anylayer.floats.FloatLayer layer;

    AskLayerDismissTask(PermissionCheckTask task, per.goweii.anylayer.floats.FloatLayer layer) {
        this.task = task;
        this.layer = layer;
    }

    @Override
    public void run() {
        layer.dismiss();
        task.bridge.fullScreenBusy = false;
    }
}
