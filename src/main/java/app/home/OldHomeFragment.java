/*
 * Classic home page variant that inflates home_page once into rootView. It makes the left area a
 * shortcut into search, routed by the SEARCHSTYLE preference. Theme changes are forwarded to the
 * parent only after the view exists.
 */
package app.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norvanex.modulebase.events.HomeActivityEvent;
import com.norvanex.modulemain.R;

import app.prefs.BookmarkPrefs;
import home.HomeSearchEntryView;
import org.greenrobot.eventbus.EventBus;
import app.slide.SlideCallback;
import com.norvanex.moduleuser.utils.ActivityNavigator;

public class OldHomeFragment extends HomeSearchEntryView implements SlideCallback {

    @Override
    public void bindListeners() {
        // The parent's listeners are bound first. flLeft's handler is assigned afterward, so it
        // replaces any click listener the parent set on that view.
        super.bindListeners();
        // SEARCHSTYLE 0 posts DIFINEDFUC with "25". Any other value, including the default 1 when
        // unset, opens the search page with an empty query.
        this.flLeft.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (BookmarkPrefs.getInt("SEARCHSTYLE", 1) == 0) {
                    EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.DIFINEDFUC, "25"));
                } else {
                    ActivityNavigator.getInstance().openSearch(context, "");
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // Later calls return the cached view without inflating again.
        if (this.rootView == null) {
            this.rootView = layoutInflater.inflate(R.layout.home_page, viewGroup, false);
            attachHomeRoot();
        }
        return this.rootView;
    }


    @Override
    public void applyNightTheme(boolean isNightMode) {
        if (this.rootView == null) {
            return;
        }
        super.applyNightTheme(isNightMode);

    }
}
