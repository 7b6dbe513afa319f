package com.norvanex.modulewebbase.utils;

/**
 * One step of a SmoothScrollTask on the UI thread: the page is moved offset pixels from the start
 * position towards the target.
 */
class ScrollStepTask implements Runnable {
    final SmoothScrollTask task;
    final int offset;

    ScrollStepTask(final SmoothScrollTask task, final int offset) {
        this.task = task;
        this.offset = offset;
    }

    @Override
    public void run() {
        int x = task.startX > task.targetX ? task.startX - offset : task.startX + offset;
        task.owner.scrollTo(x, task.targetY);
    }
}
