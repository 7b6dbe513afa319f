/*
 * Runs on the main thread after LoadAndSelectTask's reload, highlighting the label at that task's
 * position and logging any failure.
 */
package browser.ui.activities;

    class SelectTypeTask implements Runnable {
        final LoadAndSelectTask task;

        SelectTypeTask(final LoadAndSelectTask task) {
            this.task = task;
        }

        @Override
        public void run() {
            try {
                this.task.activity.highlightType(this.task.position);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
}
