/*
 * Runs on the UI thread after a successful cloud lookup, with the result given as a DownloadInfo
 * array. The first element is written into the event at the listener's index. Each further element
 * becomes a copied event inserted directly after it, in both the grid adapter's list and the
 * browser's input history. The task then refreshes the grid, dismisses the tip dialog and starts
 * playback.
 */
package app.search.results;

import com.kongzue.dialog.v3.TipDialog;
import com.norvanex.modulebase.events.UpdateInputEvent;
import com.norvanex.modulefunc.adapters.NewItemVideoAdapter;

import browser.api.BrowserActivity;

import java.util.ArrayList;

import app.download.task.DownloadInfo;

class InsertResultItemsTask implements Runnable {
    final PageLoadListener listener;
    final Object results;

    InsertResultItemsTask(final PageLoadListener listener, final Object results) {
    this.listener = listener;
    this.results = results;
}

    @Override
    public void run() {
            // segments[0] is read without a length check, so the result must hold at least one
            // element.
            DownloadInfo[] segments = (DownloadInfo[]) this.results;
            final PageLoadListener owner = this.listener;
            UpdateInputEvent event = (UpdateInputEvent) owner.events.get(owner.index);
            this.listener.panel.applyResultFields(event, segments[0]);

            NewItemVideoAdapter adapter = (NewItemVideoAdapter) this.listener.panel.gridView.getAdapter();
            ArrayList<UpdateInputEvent> list = adapter.getList();
            ArrayList<UpdateInputEvent> inputList = ((BrowserActivity) this.listener.panel.activity).getInputHistory().getUpdateInputs();
            int adapterIndex = list.indexOf(event);
            // indexOf returns -1 when the event is absent, and the loop then skips inserting into
            // that list.
            int inputIndex = inputList.indexOf(event);

            // the first result fills the existing entry, the others are inserted right after it
            for (int i = 1; i < segments.length; i++) {
                UpdateInputEvent segmentEvent = this.listener.panel.copyEventWithResult(event, segments[i]);
                if (adapterIndex >= 0) {
                    list.add(adapterIndex + i, segmentEvent);
                }
                if (inputIndex >= 0) {
                    inputList.add(inputIndex + i, segmentEvent);
                }
            }

            adapter.notifyDataSetChanged();
            TipDialog.dismiss();
            // Playback starts from the original index in the listener's event list.
            owner.panel.startPlayback(owner.index, owner.events, owner.autoPlay);
        }
}
