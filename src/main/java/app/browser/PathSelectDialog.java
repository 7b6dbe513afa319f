/*
 * Bottom sheet that offers two download locations, an internal path (type 0) and a public path
 * (type 1), and reports the choice to an OnPathChosenListener. initDialog inflates the layout into
 * mMDrawercontentView, fills in both paths, themes it, marks the initial type and wires the rows
 * and buttons; selectType, applyTheme and the view helpers all look views up in that content view.
 * Colours are picked from the night-mode flag each time they are applied, and showSheet repeats
 * that work so a sheet shown again after a mode change matches it. selectedType is the only
 * selection state.
 */
package app.browser;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvanex.modulecommon.BaseBottomSheet;
import com.norvanex.modulecommon.R;
import com.norvanex.modulefunc.activitys.BaseApplication;

import app.util.DeviceUtils;
import app.util.FileUtils;
import app.util.ScreenUtils;
import app.util.ThemeUtils;

public class PathSelectDialog extends BaseBottomSheet {

    public interface OnPathChosenListener {
        /**
         * selectedPath is publicPath when pathType is 1 and internalPath otherwise.
         */
        void onPathChosen(int pathType, String selectedPath);
    }

    /**
     * Starts as the constructor's initialType and is overwritten by every selectType call.
     */
    private int selectedType;
    private String internalPath;
    private String publicPath;
    private OnPathChosenListener listener;

    public PathSelectDialog(Context context, int initialType,
                            String internalPath, String publicPath,
                            OnPathChosenListener listener) {
        this.mContext = context;
        this.selectedType = initialType;
        this.internalPath = internalPath;
        this.publicPath = publicPath;
        this.listener = listener;
    }

    private boolean isNightMode5() {
        return BaseApplication.getAppContext().getNightModeParent();
    }

    @Override
    protected void initDialog() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_select_path, null);
        mMDrawercontentView = view;

        TextView tvInternal = view.findViewById(R.id.tv_path_internal);
        TextView tvPublic = view.findViewById(R.id.tv_path_public);

        tvInternal.setText(FileUtils.getDisplayPath(internalPath));
        tvPublic.setText(FileUtils.getDisplayPath(publicPath));

        // When DeviceUtils.isEnabled() is true, the public row's title switches to the
        // download_tip2 string.
        if (DeviceUtils.isEnabled())
            ((TextView) view.findViewById(R.id.tv_public_title)).setText(mContext.getString(R.string.download_tip2));

        // 应用主题
        applyTheme();

        selectType(selectedType);

        // Tapping a row both selects it and confirms, so the sheet closes on one tap; the confirm
        // button only matters for the preselected type.
        view.findViewById(R.id.rl_internal).setOnClickListener(v -> {
            selectType(0);
            confirmSelection();
        });
        view.findViewById(R.id.rl_public).setOnClickListener(v -> {
            selectType(1);
            confirmSelection();
        });
        view.findViewById(R.id.tv_cancel).setOnClickListener(v -> dismiss());
        view.findViewById(R.id.tv_confirm).setOnClickListener(v -> confirmSelection());

        buildDialog();

        // Runs after buildDialog; it does nothing while mBuild is null.
        applyDialogBackground();
    }

    @Override
    public void showSheet(boolean show) {
        super.showSheet(show);
        // Reapplies theme, row highlight and overlay colour after the base class shows or hides
        // the sheet, picking up any night-mode switch; the null check skips selectType if
        // initDialog has not run yet.
        applyTheme();
        // 重新应用选中状态以匹配主题
        if (mMDrawercontentView != null) selectType(selectedType);
        applyDialogBackground();
    }

    /**
     * Shows the chosen row's check mark and gives that row the highlighted background and the
     * other row the plain one; 0 selects internal and every other value selects public. Night mode
     * builds the drawables in code, with a stroked rectangle for the chosen row, while day mode
     * uses drawable resources.
     */
    private void selectType(int type) {
        View parent = mMDrawercontentView;
        selectedType = type;

        ImageView ivCheck1 = parent.findViewById(R.id.iv_check_1);
        ImageView ivCheck2 = parent.findViewById(R.id.iv_check_2);
        View rlInternal = parent.findViewById(R.id.rl_internal);
        View rlPublic = parent.findViewById(R.id.rl_public);

        boolean nightMode = isNightMode5();

        if (type == 0) {
            ivCheck1.setVisibility(View.VISIBLE);
            ivCheck2.setVisibility(View.GONE);
            if (nightMode) {
                int primaryColor = ThemeUtils.colorBlue;
                ivCheck1.setBackground(ThemeUtils.createCircle(primaryColor));
                rlInternal.setBackground(ThemeUtils.createStrokedRect(
                        ThemeUtils.colorDark24, 18, 1, primaryColor));
                rlPublic.setBackground(ThemeUtils.createRoundRect(
                        ThemeUtils.colorDark30, 18));
            } else {
                ivCheck1.setBackgroundResource(R.drawable.bg_circle_primary);
                rlInternal.setBackgroundResource(R.drawable.bg_button_blue_soft);
                rlPublic.setBackgroundResource(R.drawable.bg_input_field);
            }
        } else {
            ivCheck1.setVisibility(View.GONE);
            ivCheck2.setVisibility(View.VISIBLE);
            if (nightMode) {
                int primaryColor = ThemeUtils.colorBlue;
                ivCheck2.setBackground(ThemeUtils.createCircle(primaryColor));
                rlInternal.setBackground(ThemeUtils.createRoundRect(
                        ThemeUtils.colorDark30, 18));
                rlPublic.setBackground(ThemeUtils.createStrokedRect(
                        ThemeUtils.colorDark24, 18, 1, primaryColor));
            } else {
                ivCheck2.setBackgroundResource(R.drawable.bg_circle_primary);
                rlInternal.setBackgroundResource(R.drawable.bg_input_field);
                rlPublic.setBackgroundResource(R.drawable.bg_button_blue_soft);
            }
        }
    }

    private void confirmSelection() {
        if (listener != null) {
            // Only type 1 maps to publicPath, and any other value yields internalPath; the sheet
            // is dismissed even when there is no listener.
            String newPath = (selectedType == 1) ? publicPath : internalPath;
            listener.onPathChosen(selectedType, newPath);
        }
        dismiss();
    }

    /**
     * Sets the overlay colour behind the sheet, chosen by night mode.
     */
    private void applyDialogBackground() {
        if (mBuild != null) {
            if (isNightMode5()) {
                mBuild.backgroundColorInt(ThemeUtils.colorOverlay);
            } else {
                mBuild.backgroundColorInt(ThemeUtils.colorShadow);
            }
        }
    }

    private void applyTheme() {
        // Nothing to colour before initDialog has inflated the view.
        if (mMDrawercontentView == null) return;

        if (isNightMode5()) {
            mMDrawercontentView.setBackground(createRoundedBackground(ThemeUtils.colorNearBlack, 32));
            setTextColorById(R.id.tv_cancel, ThemeUtils.colorGray);
            setTextColorById(R.id.tv_select_path_title, ThemeUtils.colorLight);
            setTextColorById(R.id.tv_confirm, ThemeUtils.colorBlue);
            setTextColorById(R.id.tv_internal_title, ThemeUtils.colorLight);
            setTextColorById(R.id.tv_public_title, ThemeUtils.colorLight);
            setTextColorById(R.id.tv_path_internal, ThemeUtils.colorGray);
            setTextColorById(R.id.tv_path_public, ThemeUtils.colorGray);
            setTextColorById(R.id.tv_warning_title, ThemeUtils.colorOrange);
            setTextColorById(R.id.tv_warning_desc, ThemeUtils.colorGray);
            // Day mode fades the warning text to 0.7 alpha, so night mode must set it back to 1.0
            // or a later switch to night would leave it faded.
            setViewAlpha(R.id.tv_warning_desc, 1.0f);
            setViewBackgroundColor(R.id.v_header_divider, ThemeUtils.colorDark2A);
            setViewBackground(R.id.ll_warning_box,
                    ThemeUtils.createStrokedRect(ThemeUtils.colorDark24, 16, 1, ThemeUtils.colorOrange));
            // Night calls pass bgRes 0, so setIconTint draws a circle in the first colour and
            // tints the icon white.
            setIconTint(R.id.iv_icon_1, ThemeUtils.colorBlue, Color.WHITE, 0);
            setIconTint(R.id.iv_icon_2, ThemeUtils.colorOrange, Color.WHITE, 0);
            setIconTint(R.id.iv_warning, ThemeUtils.colorOrange, Color.WHITE, 0);
        } else {
            mMDrawercontentView.setBackgroundResource(R.drawable.bg_download_sheet);
            setTextColorById(R.id.tv_cancel, Color.parseColor("#9CA3AF"));
            setTextColorById(R.id.tv_select_path_title, Color.parseColor("#111827"));
            setTextColorById(R.id.tv_confirm, Color.parseColor("#3148D9"));
            setTextColorById(R.id.tv_internal_title, Color.parseColor("#1F2937"));
            setTextColorById(R.id.tv_public_title, Color.parseColor("#111827"));
            setTextColorById(R.id.tv_path_internal, Color.parseColor("#9CA3AF"));
            setTextColorById(R.id.tv_path_public, Color.parseColor("#6B7280"));
            setTextColorById(R.id.tv_warning_title, Color.parseColor("#C2410C"));
            setTextColorById(R.id.tv_warning_desc, Color.parseColor("#EA580C"));
            setViewAlpha(R.id.tv_warning_desc, 0.7f);
            setViewBackgroundColor(R.id.v_header_divider, Color.parseColor("#F9FAFB"));
            setViewBackgroundRes(R.id.ll_warning_box, R.drawable.bg_warning_box);
            // Day calls pass a background resource, so the night colour argument 0 is ignored and
            // only the tint applies.
            setIconTint(R.id.iv_icon_1, 0, Color.parseColor("#3B82F6"), R.drawable.bg_circle_blue);
            setIconTint(R.id.iv_icon_2, 0, Color.parseColor("#CA8A04"), R.drawable.bg_circle_yellow);
            setIconTint(R.id.iv_warning, 0, Color.parseColor("#F97316"), R.drawable.bg_circle_yellow);
        }
    }

    /**
     * Rounds only the top two corners: the radii array holds x/y pairs for top-left, top-right,
     * bottom-right and bottom-left, and the last four zeros keep the bottom edge square.
     */
    private GradientDrawable createRoundedBackground(int color, int radiusDp) {
        float radius = ScreenUtils.dpToPx(radiusDp);
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadii(new float[]{
                radius, radius, radius, radius,
                0, 0, 0, 0
        });
        return drawable;
    }

    private void setTextColorById(int viewId, int color) {
        View v = mMDrawercontentView.findViewById(viewId);
        // The instanceof test also skips a missing view, since findViewById returns null for an id
        // that is not in the layout.
        if (v instanceof TextView) ((TextView) v).setTextColor(color);
    }

    private void setViewAlpha(int viewId, float alpha) {
        View v = mMDrawercontentView.findViewById(viewId);
        if (v != null) v.setAlpha(alpha);
    }

    private void setViewBackground(int viewId, GradientDrawable drawable) {
        View v = mMDrawercontentView.findViewById(viewId);
        if (v != null) v.setBackground(drawable);
    }

    private void setViewBackgroundColor(int viewId, int color) {
        View v = mMDrawercontentView.findViewById(viewId);
        if (v != null) v.setBackgroundColor(color);
    }

    private void setViewBackgroundRes(int viewId, int resId) {
        View v = mMDrawercontentView.findViewById(viewId);
        if (v != null) v.setBackgroundResource(resId);
    }

    /**
     * The background comes from bgRes when it is non-zero, and otherwise from a circle in
     * tintColorOnNight; tintColor is applied as a colour filter in both cases. Views that are
     * missing or are not ImageViews are skipped.
     */
    private void setIconTint(int viewId, int tintColorOnNight, int tintColor, int bgRes) {
        View v = mMDrawercontentView.findViewById(viewId);
        if (!(v instanceof ImageView)) return;
        ImageView iv = (ImageView) v;

        if (bgRes != 0) {
            iv.setBackgroundResource(bgRes);
        } else {
            iv.setBackground(ThemeUtils.createCircle(tintColorOnNight));
        }
        iv.setColorFilter(tintColor);
    }
}
