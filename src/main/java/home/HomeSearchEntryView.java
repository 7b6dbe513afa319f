/*
 * Extends the home fragment so that a tap on the ll_view element either posts a home event or
 * opens the search page with an empty query, chosen by the stored SEARCHSTYLE preference. The
 * parent's bindViews runs first, before rootView is used.
 */
package home;

import android.view.View;

import com.norvanex.modulebase.events.HomeActivityEvent;
import com.norvanex.modulemain.R;

import app.prefs.BookmarkPrefs;
import org.greenrobot.eventbus.EventBus;
import com.norvanex.moduleuser.utils.ActivityNavigator;

public class HomeSearchEntryView extends HomeFragment {

    @Override
    public void bindViews() {
        super.bindViews();
        rootView.findViewById(R.id.ll_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // SEARCHSTYLE defaults to 1. Only 0 posts the DIFINEDFUC event; any other value
                // opens the search page with an empty query.
                if (BookmarkPrefs.getInt("SEARCHSTYLE", 1) == 0) {
                    EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.DIFINEDFUC,"25"));
                } else {
                    ActivityNavigator.getInstance()
                            .openSearch(context, "");
                }
            }
        });
    }
}
