/*
 * Home page variant that inflates the likechrome layout and adds no behavior of its own beyond
 * that. Theme changes reach the parent only once the view exists.
 */
package app.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norvanex.modulemain.R;

import home.HomeSearchEntryView;
import app.slide.SlideCallback;

public class ChromeHomeFragment extends HomeSearchEntryView implements SlideCallback {

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // rootView caches the inflated view, so later calls return it without inflating or calling
        // attachHomeRoot again.
        if (this.rootView == null) {
            this.rootView = layoutInflater.inflate(R.layout.home_page_likechrome, viewGroup, false);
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
