/*
 * Re-runs the injection through the bridge's executeInTab with the saved mode and style text,
 * logging and dropping any exception.
 */
package app.search;

/**
 * 延迟重试：等页面加载完再注入。
 */
class ScriptInjectRetry implements Runnable {
    final ScriptInjectTask task;

    ScriptInjectRetry(ScriptInjectTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        try {
            task.bridge.executeInTab(task.mode, task.script);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
