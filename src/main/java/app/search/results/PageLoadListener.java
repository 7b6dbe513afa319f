/*
 * Receives the cloud lookup result for one event and carries the panel, the event list, the
 * event's index and the autoplay flag. Success and plain failure are moved to the UI thread
 * through InsertResultItemsTask and ResultLoadFailedTask. A failure with a message is passed to
 * ViewHelper.apply.
 */
package app.search.results;

import com.norvanex.modulefunc.utils.CloudApiClient;
import com.norvanex.modulefunc.utils.ViewHelper;

import java.util.ArrayList;

class PageLoadListener implements CloudApiClient.ApiCallback {
    final SniffVideoPanel panel;
    final ArrayList events;
    final int index;
    final boolean autoPlay;

    PageLoadListener(final SniffVideoPanel panel, final ArrayList events, final int index, final boolean autoPlay) {
    this.panel = panel;
    this.events = events;
    this.index = index;
    this.autoPlay = autoPlay;
}

    @Override
    public void onFailure2() {
        this.panel.activity.runOnUiThread(new ResultLoadFailedTask(this));
    }

    @Override
    public void onSuccess(Object object) {
        this.panel.activity.runOnUiThread(new InsertResultItemsTask(this, object));
    }

    @Override
    public void onFailureMessage(String errorMessage) {
        ViewHelper.apply(this, errorMessage);
    }
}
