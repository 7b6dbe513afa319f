/*
 * Card-style home page built on the suggestion search view. onCreateView inflates home_page_card
 * once and caches it in rootView. bindViews and applyNightTheme then tint the card backgrounds
 * through setInnerColor: the theme-mode color at night and daygray by day. The go button leaves
 * search mode while the search box has focus. Otherwise it posts a QRCODE event on the default
 * EventBus. applyNightTheme returns early until rootView exists, because its view lookups start
 * from it.
 */
package app.home;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.norvanex.modulebase.events.HomeActivityEvent;
import com.norvanex.modulebase.views.MimicryLayout;
import com.norvanex.modulebase.views.MimicryLinnerLayout;
import com.norvanex.modulefunc.activitys.BaseApplication;
import com.norvanex.modulefunc.utils.SettingsCache;
import com.norvanex.modulemain.R;
import com.norvanex.moduletheme.views.newmimcry.MimicryLayoutNoFresh;

import home.HomeSearchSuggestView;
import org.greenrobot.eventbus.EventBus;
import app.slide.SlideCallback;

public class DefaultHomeFragment extends HomeSearchSuggestView implements SlideCallback {
    @Override
    public void bindViews() {
        // Only the night tint is set here. The daygray tint comes only from applyNightTheme.
        // rootView must already be inflated, or the lookups throw NullPointerException.
        if (BaseApplication.getAppContext().isNightMode()) {
            ((MimicryLayoutNoFresh) this.rootView.findViewById(R.id.ll_view)).setInnerColor(SettingsCache.getInstance().getThemeMode());
            ((MimicryLayout) this.rootView.findViewById(R.id.ml_lt1)).setInnerColor(SettingsCache.getInstance().getThemeMode());
        }
        super.bindViews();
    }

    @Override
    public void bindListeners() {
        super.bindListeners();
        // Assigned after super.bindListeners(), so it replaces any click listener the parent set
        // on goButton.
        this.goButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With focus, a tap exits search mode. The icon is picked from the current text:
                // the delete drawable when it is empty, the go drawable otherwise. Focus is then
                // cleared and the soft keyboard hidden, and no event is posted.
                if (DefaultHomeFragment.this.searchFocused) {
                    if (TextUtils.isEmpty(DefaultHomeFragment.this.searchInput.getText().toString())) {
                        DefaultHomeFragment.this.goButton.setImageResource(R.drawable.homepage_dele);
                    } else {
                        DefaultHomeFragment.this.goButton.setImageResource(R.drawable.homepage_go_card);
                    }
                    DefaultHomeFragment.this.clearSearchFocus();
                    ((InputMethodManager) DefaultHomeFragment.this.getContext().getSystemService("input_method")).hideSoftInputFromWindow(DefaultHomeFragment.this.searchInput.getWindowToken(), 0);
                    return;
                }
                // Without focus, the tap posts a QRCODE request to whatever subscribes on the
                // default bus, then resets the icon to the delete drawable.
                EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.QRCODE));
                DefaultHomeFragment.this.goButton.setImageResource(R.drawable.homepage_dele);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        System.currentTimeMillis();
        // Inflation and attachHomeRoot run only while rootView is null. Repeated calls reuse one
        // view.
        if (this.rootView == null) {
            this.rootView = layoutInflater.inflate(R.layout.home_page_card, viewGroup, false);
            attachHomeRoot();
        }
        return this.rootView;
    }

    @Override
    public void applyNightTheme(boolean isNightMode) {
        if (this.rootView == null) {
            return;
        }
        // Looked up once for both branches. The cast requires mll_notice to be a
        // MimicryLinnerLayout in home_page_card.
        MimicryLinnerLayout mimicryLinnerLayout = (MimicryLinnerLayout) this.rootView.findViewById(R.id.mll_notice);

        if (isNightMode) {
            ((MimicryLayoutNoFresh) this.rootView.findViewById(R.id.ll_view)).setInnerColor(SettingsCache.getInstance().getThemeMode());
            ((MimicryLayout) this.rootView.findViewById(R.id.ml_lt1)).setInnerColor(SettingsCache.getInstance().getThemeMode());
            // Walks the grid's current children. Cells without an item_image view are skipped, and
            // an empty grid does nothing.
            for (int i = 0; i < this.gridView.getChildCount(); i++) {
                if (gridView.getChildAt(i).findViewById(R.id.item_image) != null) {
                    ((MimicryLayout) ((ViewGroup) this.gridView.getChildAt(i)).findViewById(R.id.item_image)).setInnerColor(SettingsCache.getInstance().getThemeMode());
                }
            }
            // A notice that is GONE or INVISIBLE is left with its previous color.
            if (mimicryLinnerLayout.getVisibility() == View.VISIBLE) {
                mimicryLinnerLayout.setInnerColor(SettingsCache.getInstance().getThemeMode());
            }

        } else {
            ((MimicryLayoutNoFresh) this.rootView.findViewById(R.id.ll_view)).setInnerColor(this.context.getResources().getColor(R.color.daygray));
            ((MimicryLayout) this.rootView.findViewById(R.id.ml_lt1)).setInnerColor(this.context.getResources().getColor(R.color.daygray));
            // Same walk as the night branch, using the daygray resource color.
            for (int childIndex = 0; childIndex < this.gridView.getChildCount(); childIndex++) {
                if (gridView.getChildAt(childIndex).findViewById(R.id.item_image) != null) {
                    ((MimicryLayout) ((ViewGroup) this.gridView.getChildAt(childIndex)).findViewById(R.id.item_image)).setInnerColor(this.context.getResources().getColor(R.color.daygray));
                }
            }

            if (mimicryLinnerLayout.getVisibility() == View.VISIBLE) {
                mimicryLinnerLayout.setInnerColor(this.context.getResources().getColor(R.color.daygray));
            }
        }

        // The parent's theme handling runs after this class's own tints.
        super.applyNightTheme(isNightMode);
    }
}
