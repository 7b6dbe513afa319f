package app.search;

/**
 * 延迟关闭浮层并复位全屏请求标志。
 */
class AskLayerDismissTask implements Runnable {
    final PermissionCheckTask task;
    final s9.a_2 layer;

    AskLayerDismissTask(PermissionCheckTask task, s9.a_2 layer) {
        this.task = task;
        this.layer = layer;
    }

    @Override
    public void run() {
        layer.i();
        task.bridge.fullScreenBusy = false;
    }
}
