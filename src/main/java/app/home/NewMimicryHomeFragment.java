/*
 * Card-style home page on the search entry view that inflates home_page_card once into rootView.
 * It turns the search field into a launcher that never edits in place. bindViews tints the card
 * backgrounds at night and wires the field's tap. The SEARCHSTYLE preference routes that tap
 * either to an EventBus event or to the search page. applyNightTheme recolors ll_view, ml_lt1,
 * each grid item image and a visible notice, using the theme-mode color at night or daygray by
 * day. It then defers to the parent.
 */
package app.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norvanex.modulebase.events.HomeActivityEvent;
import com.norvanex.modulebase.views.MimicryLayout;
import com.norvanex.modulebase.views.MimicryLinnerLayout;
import com.norvanex.modulefunc.activitys.BaseApplication;
import com.norvanex.modulefunc.utils.SettingsCache;
import com.norvanex.modulemain.R;
import com.norvanex.moduletheme.views.newmimcry.MimicryLayoutNoFresh;

import app.prefs.BookmarkPrefs;
import home.HomeSearchEntryView;
import org.greenrobot.eventbus.EventBus;
import app.slide.SlideCallback;
import com.norvanex.moduleuser.utils.ActivityNavigator;

public class NewMimicryHomeFragment extends HomeSearchEntryView implements SlideCallback {

    @Override
    public void bindViews() {
        // Night tint is applied before the parent binds. rootView must already be inflated, or
        // findViewById throws NullPointerException.
        if (BaseApplication.getAppContext().isNightMode()) {
            ((MimicryLayoutNoFresh) this.rootView.findViewById(R.id.ll_view)).setInnerColor(SettingsCache.getInstance().getThemeMode());
            ((MimicryLayout) this.rootView.findViewById(R.id.ml_lt1)).setInnerColor(SettingsCache.getInstance().getThemeMode());
        }
        // The field listener below is set after super.bindViews(), so it replaces any click
        // listener the parent attached to searchInput.
        super.bindViews();
        // The field never takes focus, so a tap opens search elsewhere. SEARCHSTYLE 0 posts
        // DIFINEDFUC with "25". Any other value, including the default 1 when unset, opens
        // the search page with an empty query.
        this.searchInput.setFocusable(false);
        this.searchInput.setOnClickListener(new View.OnClickListener() {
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
        System.currentTimeMillis();
        // rootView caches the inflated view. Inflation and attachHomeRoot happen only on the first
        // call that finds it null.
        if (this.rootView == null) {
            this.rootView = layoutInflater.inflate(R.layout.home_page_card, viewGroup, false);
            attachHomeRoot();
        }
        return this.rootView;
    }


    @Override
    public void applyNightTheme(boolean isNightMode) {
        // Every lookup below starts from rootView, so theme calls made before inflation are
        // ignored.
        if (this.rootView == null) {
            return;
        }
        // Fetched once before the branch. Either branch tints it only while VISIBLE, so a hidden
        // notice keeps its old color.
        MimicryLinnerLayout mimicryLinnerLayout = (MimicryLinnerLayout) this.rootView.findViewById(R.id.mll_notice);

        if (isNightMode) {
            ((MimicryLayoutNoFresh) this.rootView.findViewById(R.id.ll_view)).setInnerColor(SettingsCache.getInstance().getThemeMode());
            ((MimicryLayout) this.rootView.findViewById(R.id.ml_lt1)).setInnerColor(SettingsCache.getInstance().getThemeMode());
            // Iterates the grid's current children. Cells lacking item_image are skipped, so mixed
            // cell layouts are allowed, and an empty grid changes nothing.
            for (int i = 0; i < this.gridView.getChildCount(); i++) {
                if (gridView.getChildAt(i).findViewById(R.id.item_image) != null) {
                    ((MimicryLayout) ((ViewGroup) this.gridView.getChildAt(i)).findViewById(R.id.item_image)).setInnerColor(SettingsCache.getInstance().getThemeMode());

                }
            }
            if (mimicryLinnerLayout.getVisibility() == View.VISIBLE) {
                mimicryLinnerLayout.setInnerColor(SettingsCache.getInstance().getThemeMode());
            }
        } else {
            ((MimicryLayoutNoFresh) this.rootView.findViewById(R.id.ll_view)).setInnerColor(this.context.getResources().getColor(R.color.daygray));
            ((MimicryLayout) this.rootView.findViewById(R.id.ml_lt1)).setInnerColor(this.context.getResources().getColor(R.color.daygray));
            // Mirrors the night loop, but takes daygray from resources instead of the theme-mode
            // color.
            for (int childIndex = 0; childIndex < this.gridView.getChildCount(); childIndex++) {
                if (gridView.getChildAt(childIndex).findViewById(R.id.item_image) != null) {
                    ((MimicryLayout) ((ViewGroup) this.gridView.getChildAt(childIndex)).findViewById(R.id.item_image)).setInnerColor(this.context.getResources().getColor(R.color.daygray));
                }
            }

            if (mimicryLinnerLayout.getVisibility() == View.VISIBLE) {
                mimicryLinnerLayout.setInnerColor(this.context.getResources().getColor(R.color.daygray));
            }
        }

        // Parent theme handling runs only after these tints are applied.
        super.applyNightTheme(isNightMode);
    }
}
