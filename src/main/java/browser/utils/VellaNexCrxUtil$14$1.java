package browser.utils;

import android.webkit.ValueCallback;

/**
 * The result of the script VellaNexCrxUtil$14 runs in an extension page: it is added to the
 * task's results and releases the thread waiting on the task's latch.
 */
class VellaNexCrxUtil$14$1 implements ValueCallback<String> {
    final VellaNexCrxUtil$14 task;

    VellaNexCrxUtil$14$1(VellaNexCrxUtil$14 task) {
        this.task = task;
    }

    @Override
    public void onReceiveValue(String value) {
        task.objects.add(value);
        task.latch.countDown();
    }
}
