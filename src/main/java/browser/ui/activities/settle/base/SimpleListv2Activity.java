/*
 * Shows a settings-style list in the v2 layout, with an animated header and a status bar coloured
 * by the parent night-mode flag. onCreate sets useWhiteTheme, inflates the layout, runs initViews
 * and then onInitialized, where a subclass fills settleBeans and calls refresh or bindAdapter.
 * bindAdapter always makes the list end in an SBLIT row before binding. Scroll callbacks reach
 * onListScrolled until allLoaded is true. The protected helpers recolour an AnyLayer dialog and a
 * search popup for night mode, and showChangeSuccessDialog offers to quit the app.
 */
package browser.ui.activities.settle.base;

import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.kongzue.dialog.interfaces.OnDialogButtonClickListener;
import com.kongzue.dialog.util.BaseDialog;
import com.kongzue.dialog.v3.MessageDialog;
import com.norvanex.modulebase.adapters.SettleAdapter;
import com.norvanex.modulebase.adapters.Settlev2Adapter;
import com.norvanex.modulebase.beans.SettleActivityBean;
import com.norvanex.modulebase.views.CustomNewUiv2Header;
import com.norvanex.modulefunc.activitys.BaseApplication;
import browser.ui.activities.BaseBackActivity;
import com.norvanex.modulefunc.utils.SettingsCache;
import com.norvanex.modulemain.R;

import java.util.ArrayList;

import app.util.ThemeUtils;

public class SimpleListv2Activity extends BaseBackActivity {

    protected CustomNewUiv2Header header;
    public Settlev2Adapter adapter;
    protected ArrayList<SettleActivityBean> settleBeans;
    public boolean allLoaded = false;
    public static String selectOneKey = "SELECTONE";


    private void initViews() {
        header = findViewById(R.id.sh_top);
        if (header != null) {
            header.animateTitle();
        }
        header.setBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        listView = findViewById(R.id.lv_main);
        // As in the v1 screen, the listener is attached only while allLoaded is false, and
        // onScroll checks the flag again on every callback.
        if (!allLoaded) {
            listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    if (allLoaded)
                        return;
                    onListScrolled();
                }
            });
        }
        // In night mode the status bar gets the cached theme colour and a first argument of false;
        // in day mode it gets settings_bg and true.
        boolean isNightMode = BaseApplication.getAppContext().getNightModeParent();
        applyStatusBar(!isNightMode, isNightMode ? SettingsCache.getInstance().getThemeMode() : getResources().getColor(R.color.settings_bg));
    }

    // ---- Dialog theming ----

    protected void applyDialogTheme(per.goweii.anylayer.Layer anyLayer, int initColor,
                                    View btnBare, View btnTM) {
        // The method returns early in day mode, so day dialogs keep the colours from their layout.
        boolean isNightMode = BaseApplication.getAppContext().getNightModeParent();
        if (!isNightMode) return;

        // Root container
        anyLayer.getView(R.id.ll_root_container).setBackground(
                makeRoundedBackground(ThemeUtils.colorNearBlack, 24, 0, 0));

        // Title
        setTextColorById(anyLayer, R.id.tv_main_title, ThemeUtils.colorLight);
        // Button titles
        setTextColorById(anyLayer, R.id.tv_tampermonkey_title, ThemeUtils.colorLight);
        setTextColorById(anyLayer, R.id.tv_old_script_title, ThemeUtils.colorLight);
        // Button subtitles
        setTextColorById(anyLayer, R.id.tv_tampermonkey_desc, ThemeUtils.colorGray);

        // Button backgrounds with selection highlight
        if (initColor == 0) {
            // initColor 0 marks btnBare as selected: it gets colorDark24 with a width-2 colorBlue
            // stroke, and btnTM gets colorDark30 with a width-1 colorDark2A stroke. Any other
            // value swaps the two looks.
            btnBare.setBackground(makeRoundedBackground(ThemeUtils.colorDark24, 12, 2, ThemeUtils.colorBlue));
            btnTM.setBackground(makeRoundedBackground(ThemeUtils.colorDark30, 12, 1, ThemeUtils.colorDark2A));
        } else {
            btnBare.setBackground(makeRoundedBackground(ThemeUtils.colorDark30, 12, 1, ThemeUtils.colorDark2A));
            btnTM.setBackground(makeRoundedBackground(ThemeUtils.colorDark24, 12, 2, ThemeUtils.colorBlue));
        }
    }

    // ---- Search bar theming ----

    protected void applySearchBarTheme(View popupView, TextView etSearchDomain) {
        // Unlike applyDialogTheme, this also acts in day mode: it restores the bg_settings_card
        // drawable and clears the icon filter instead of leaving them untouched.
        boolean isNightMode = BaseApplication.getAppContext().getNightModeParent();

        // A null popupView leaves both views null, and each step below checks for null, so in that
        // case only etSearchDomain is themed.
        View llSearchBar = popupView == null ? null : popupView.findViewById(R.id.ll_search_bar);
        android.widget.ImageView ivSearchIcon = popupView == null ? null
                : (android.widget.ImageView) popupView.findViewById(R.id.iv_search_icon);

        if (isNightMode) {
            if (llSearchBar != null)
                llSearchBar.setBackground(makeRoundedBackground(ThemeUtils.colorDark1A, 28, 0, 0));
            if (ivSearchIcon != null)
                ivSearchIcon.setColorFilter(ThemeUtils.colorMidGray);
            if (etSearchDomain != null) {
                etSearchDomain.setTextColor(ThemeUtils.colorLight);
                etSearchDomain.setHintTextColor(ThemeUtils.colorGray);
            }
        } else {
            if (llSearchBar != null)
                llSearchBar.setBackgroundResource(R.drawable.bg_settings_card);
            if (ivSearchIcon != null)
                ivSearchIcon.clearColorFilter();
        }
    }

    // ---- Drawable helpers ----

    protected GradientDrawable makeGradient(int bgColor, int radius) {
        return ThemeUtils.createRoundRect(bgColor, radius);
    }

    /**
     * Delegates to ThemeUtils.createStrokedRect. The callers here pass a stroke width of 0 with a
     * stroke colour of 0 when they want a plain rounded fill.
     */
    protected GradientDrawable makeRoundedBackground(int bgColor, int radius, int strokeWidth, int strokeColor) {
        return ThemeUtils.createStrokedRect(bgColor, radius, strokeWidth, strokeColor);
    }

    // ---- Dialog helpers ----

    protected void setTextColorById(per.goweii.anylayer.Layer anyLayer, int viewId, int textColor) {
        // The instanceof test also rejects null, so an id that is missing from the dialog layout,
        // or that names a view which is not a TextView, is skipped silently.
        View view = anyLayer.getView(viewId);
        if (view instanceof TextView) {
            ((TextView) view).setTextColor(textColor);
        }
    }

    /**
     * Opens a dialog that cannot be cancelled. The OK button moves this task to the back and then
     * calls the application's quit; the other button, labelled reload_later, only dismisses the
     * dialog.
     */
    public void showChangeSuccessDialog() {
        MessageDialog.show((AppCompatActivity) context, context.getResources().getString(com.norvanex.moduleuser.R.string.tip)
                , context.getResources().getString(R.string.change_success_app)).setOnOkButtonClickListener(new OnDialogButtonClickListener() {
            @Override
            public boolean onClick(BaseDialog baseDialog, View v) {
                SimpleListv2Activity.this.moveTaskToBack(true);
                BaseApplication.getAppContext().quit();
                return false;
            }
        }).setOtherButton(getString(R.string.reload_later)).setOnOtherButtonClickListener(new OnDialogButtonClickListener() {
            @Override
            public boolean onClick(BaseDialog baseDialog, View v) {
                baseDialog.doDismiss();
                return false;
            }
        }
        ).setCancelable(false);
    }


    protected void onInitialized() {

    }

    /**
     * Called while the list scrolls and not everything is loaded yet; subclasses load more here.
     */
    protected void onListScrolled() {

    }

    protected void refresh() {
        bindAdapter(-1);
    }

    protected void bindAdapter(int selectindex) {
        try {
            // Keeps exactly one trailing SBLIT row: for example, [A, B] becomes [A, B, SBLIT], and
            // a second refresh sees SBLIT last and adds nothing. An empty or null list throws
            // here; the exception is printed and binding goes on with the list as it is.
            if (settleBeans.get(settleBeans.size() - 1).getType() !=
                    SettleAdapter.ItemType.SBLIT)
                settleBeans.add(new SettleActivityBean(-1, "", SettleAdapter.ItemType.SBLIT, ""));
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (adapter == null) {
            // isEnabled reports the parent night-mode flag at each call, not a value captured when
            // the adapter was made.
            adapter = new Settlev2Adapter(settleBeans, context,
                    new Settlev2Adapter.SettleAdapterControl() {
                        @Override
                        public boolean isEnabled() {
                            return BaseApplication.getAppContext().getNightModeParent();
                        }
                    }, selectindex);
            listView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged(settleBeans);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so the flag is already true while the base class's onCreate
        // runs.
        useWhiteTheme = true;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settingsv2);
        initViews();
        onInitialized();
    }
}
