/*
 * Home page variant inflated from home_page_likequk that hides flLeft and draws ll_view as an
 * inset rounded shape in the configured bar color. onKuanColorChanged builds that shape and picks
 * a light or dark camera icon from the color's weighted brightness. bindViews and applyNightTheme
 * both call it, so the bar and icon follow color and theme changes.
 */
package app.home;

import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norvanex.modulemain.R;

import app.prefs.BrowserSettings;
import app.util.ScreenUtils;
import home.HomeSearchEntryView;
import app.slide.SlideCallback;

public class QuarkHomeFragment extends HomeSearchEntryView implements SlideCallback {


    @Override
    public void bindViews() {
        super.bindViews();
        // Runs after the parent binds, then hides flLeft for this layout.
        onKuanColorChanged();
        flLeft.setVisibility(View.GONE);
    }

    @Override
    public void onKuanColorChanged() {
        super.onKuanColorChanged();
        // 2 dp and 20 dp are converted to pixels and passed with the color to
        // createInsetRoundedDrawable.
        int dp2 = ScreenUtils.dpToPx(2.0F);
        int dp = ScreenUtils.dpToPx(20.0F);
        int kuanQkColor = BrowserSettings.getKuanQkColor();
        // In night mode with no custom background, the bar is forced to opaque white.
        if (com.norvanex.modulefunc.activitys.BaseApplication.getAppContext().isNightMode() && android.text.TextUtils.isEmpty(BrowserSettings.getBg())) {
            kuanQkColor = Color.WHITE;
        }
        ShapeDrawable insetRoundedDrawable = ScreenUtils.createInsetRoundedDrawable(dp2, dp, kuanQkColor);
        int red = Color.red(kuanQkColor); // 获取红色分量
        int green = Color.green(kuanQkColor); // 获取绿色分量
        int blue = Color.blue(kuanQkColor); // 获取蓝色分量
        // The weights sum to 0.991, so white scores 252.7 and takes the white icon. Gray 128
        // scores 126.8 and takes the regular icon. An even gray needs about 194 per channel to
        // reach the 192 cutoff.
        double grayscale = red * 0.299 + green * 0.578 + blue * 0.114; // 计算灰度值
        if (grayscale >= 192) {
            goButton.setImageResource(R.drawable.home_camera_white);
        } else {
            goButton.setImageResource(R.drawable.home_camera);
        }

        // Requires rootView to be inflated and to contain ll_view.
        this.rootView.findViewById(R.id.ll_view).setBackground(insetRoundedDrawable);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        if (this.rootView == null) {
            this.rootView = layoutInflater.inflate(R.layout.home_page_likequk, viewGroup, false);
            attachHomeRoot();
        }
        return this.rootView;
    }

    @Override
    public void applyNightTheme(boolean isNightMode) {
        if (this.rootView == null) {
            return;
        }
        ScreenUtils.dpToPx(2.0F);
        ScreenUtils.dpToPx(20.0F);

        // onKuanColorChanged runs next and reselects the icon from the bar color, so its choice is
        // the one that remains.
        if (isNightMode) {
            goButton.setImageResource(R.drawable.home_camera_white);
        } else {
            goButton.setImageResource(R.drawable.home_camera);
        }
        onKuanColorChanged();
        super.applyNightTheme(isNightMode);
    }
}
