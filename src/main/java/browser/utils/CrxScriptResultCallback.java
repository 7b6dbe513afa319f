package browser.utils;

import android.webkit.ValueCallback;

/**
 * The result of the script CrxScriptRunTask runs in an extension page: it is added to the
 * task's results and releases the thread waiting on the task's latch.
 */
class CrxScriptResultCallback implements ValueCallback<String> {
    final CrxScriptRunTask task;

    CrxScriptResultCallback(CrxScriptRunTask task) {
        this.task = task;
    }

    @Override
    public void onReceiveValue(String value) {
        task.objects.add(value);
        task.latch.countDown();
    }
}
