/*
 * Dialog button handler that, on click, posts a TOURL HomeActivityEvent containing a fixed
 * share-page URL to the default EventBus for a subscriber to load.
 */
package browser.utils;

import android.view.View;

import com.kongzue.dialog.interfaces.OnDialogButtonClickListener;
import com.kongzue.dialog.util.BaseDialog;
import com.norvanex.modulebase.events.HomeActivityEvent;

import org.greenrobot.eventbus.EventBus;

class OpenSharePageCListener2 implements OnDialogButtonClickListener {
    DownloadUtil outer;

    @Override
    public boolean onClick(BaseDialog dialog, View v) {
        EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.TOURL, "https://downloads.example/share-c"));
        return false;
    }
}
