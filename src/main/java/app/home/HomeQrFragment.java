/*
 * Home page variant with a rounded search card and a scan button whose icon follows the card
 * colour. The layout is inflated once and reused. initView caches the scan button and hint view,
 * and applyTheme restyles both after the parent's theming. Hiding the home page reapplies the
 * theme and hides the hint.
 */
package app.home;

import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.prefs.BrowserSettings;
import app.util.ScreenUtils;

import app.slide.SlideCallback;

import com.norvanex.modulefunc.activitys.BaseApplication;
import com.norvanex.modulemain.R;

import home.BaseHomeFragment;

public class HomeQrFragment extends BaseHomeFragment implements SlideCallback {

    /** The scan button at the end of the search card, and the page-dots hint under the grid. */
    private ImageView qrImage;
    private View hintView;

    /**
     * Runs only on the first inflation, so the cached views stay tied to that single rootView.
     */
    private void initView() {
        attachHomeRoot();
        qrImage = rootView.findViewById(R.id.homepage_go);
        hintView = rootView.findViewById(R.id.iv_points);
    }

    @Override
    public void onHomeHidden() {
        super.onHomeHidden();
        applyTheme();
        // Hide hint
        hintView.setVisibility(View.GONE);
    }

    @Override
    public void applyTheme() {
        super.applyTheme();
        int strokeWidthDp1 = ScreenUtils.dpToPx(1.0f);              // 1dp
        int cornerRadiusDp7 = ScreenUtils.dpToPx(30.0f);             // 30dp
        int nt_background = BrowserSettings.getKuanViaColor();
        // In night mode without a custom background image, the card is forced to white.
        if (BaseApplication.getAppContext().isNightMode() && TextUtils.isEmpty(BrowserSettings.getBg())) {
            nt_background = Color.WHITE;
        }
        ShapeDrawable drawable = ScreenUtils.createInsetRoundedDrawable(
                strokeWidthDp1,
                cornerRadiusDp7,
                nt_background
        );

        // Weighted brightness of the card colour. Example: white gives 255 × 0.991 ≈ 252.7, at
        // least 192, so the white-variant icon is used; black gives 0 and the plain icon.
        double brightness = Color.red(nt_background) * 0.299 + Color.green(nt_background) * 0.578 + Color.blue(nt_background) * 0.114;
        if (brightness >= 192) {
            qrImage.setImageResource(R.drawable.scrren_qrcode_white);
        } else {
            qrImage.setImageResource(R.drawable.scrren_qrcode);
        }
        rootView.findViewById(R.id.ll_view).setBackground(drawable);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.home_page_likevia, container, false);
            initView();
        }
        return rootView;
    }


    @Override
    public void onVisibilityChanged(boolean visible) {
        // Returns before touching any view when the layout has not been inflated yet.
        if (rootView == null) return;
        if (visible) {
            qrImage.setImageResource(R.drawable.scrren_qrcode_white);
        } else {
            qrImage.setImageResource(R.drawable.scrren_qrcode);
        }
        // applyTheme runs afterwards and sets the icon again from the card brightness.
        applyTheme();
        super.onVisibilityChanged(visible);

    }
}
