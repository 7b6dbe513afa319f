/*
 * Shows a bottom sheet where the user picks what handles download links: the built-in option or an
 * activity from another app that answers a VIEW intent. The constructor loads the saved package,
 * activity and label from BookmarkPrefs. onAttach then themes the sheet, caps its height, fills
 * resolveInfos and packageCounts from the package manager and attaches an adapter that reads both.
 * The three selected* fields decide which row shows a check mark. saveSelection writes a new
 * choice back to those fields and the preferences before notifying the listener, and every click
 * on a row also dismisses the sheet.
 */
package app.dialog;

import android.animation.Animator;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norvanex.modulefunc.activitys.BaseApplication;
import com.norvanex.modulemain.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import anim.AnimatorFactory;
import app.prefs.BookmarkPrefs;
import app.prefs.FeatureKeys;
import app.util.ScreenUtils;
import app.util.ThemeUtils;
import per.goweii.anylayer.Layer;
import per.goweii.anylayer.dialog.DialogLayer;

public class DownloaderSelectDialog extends DialogLayer {

    /**
     * Receives a finished choice; for the built-in option all three arguments are empty strings.
     */
    public interface SelectionListener {
        void onSelected(String packageName, String activityName, String label);
    }

    private SelectionListener listener;
    /**
     * An empty package means the built-in downloader is the current choice.
     */
    private String selectedPackage;
    /**
     * May be empty when only a package was saved, in which case isSelectedItem falls back to
     * matching by label.
     */
    private String selectedActivity;
    private String selectedLabel;
    /**
     * Activities found by loadResolveActivities, minus this app's own; each one is one adapter
     * row.
     */
    private List<ResolveInfo> resolveInfos = new ArrayList<>();
    /**
     * Number of resolved activities per package, filled in the same pass as resolveInfos and
     * cleared with it; a count above 1 changes both subtitle text and matching rules.
     */
    private final Map<String, Integer> packageCounts = new HashMap<>();

    public DownloaderSelectDialog(Context context) {
        super(context);
        // The scrim colour is chosen from night mode here and chosen again by applyNightMode on
        // each attach.
        contentView(R.layout.dialog_downloader_select_v2)
                .gravity(Gravity.BOTTOM)
                .backgroundColorInt(isNightMode() ? ThemeUtils.colorOverlay : ThemeUtils.colorShadow)
                .contentAnimator(new Layer.AnimatorCreator() {
                    @Override
                    public Animator createInAnimator(View targetView) {
                        return AnimatorFactory.slideIn(targetView).setDuration(200);
                    }

                    @Override
                    public Animator createOutAnimator(View targetView) {
                        return AnimatorFactory.slideOut(targetView).setDuration(200);
                    }
                })
                .cancelableOnTouchOutside(true)
                .cancelableOnClickKeyBack(true);

        // Load saved preferences
        selectedPackage = BookmarkPrefs.getString(FeatureKeys.downloadPackageNameKey, "");
        // Missing keys default to "", which reads as the built-in option.
        selectedActivity = BookmarkPrefs.getString(FeatureKeys.downloadActivityNameKey, "");
        selectedLabel = BookmarkPrefs.getString(FeatureKeys.downloadAppNameKey, "");
    }

    /**
     * Returns this for chaining; with no listener set, saveSelection only persists the choice.
     */
    public DownloaderSelectDialog setListener(SelectionListener listener) {
        this.listener = listener;
        return this;
    }

    // ==================== 内部逻辑 ====================

    @Override
    protected void onAttach() {
        super.onAttach();
        boolean isNight = isNightMode();

        // 关闭按钮
        getView(R.id.iv_close).setOnClickListener(v -> dismiss());

        // 夜间模式适配
        applyNightMode(isNight);

        // 内置下载选项
        View rlBuiltIn = getView(R.id.rl_built_in);
        // The built-in row is checked exactly when no package is saved.
        updateBuiltInItem(TextUtils.isEmpty(selectedPackage), isNight);
        rlBuiltIn.setOnClickListener(v -> {
            // Empty strings are how the built-in downloader is stored and reported to the
            // listener.
            saveSelection("", "", "");
            dismiss();
        });

        // 限制最大高度为屏幕60%
        View svContainer = getView(R.id.sv_downloader_select);
        if (svContainer != null) {
            // Caps the container at 60% of screen height, e.g. a 2400 px tall screen gives 1440
            // px.
            int maxHeight = (int) (getActivity().getResources().getDisplayMetrics().heightPixels * 0.6);
            // Posted so the check runs after layout, when the measured height is real; the cap
            // only shrinks, so a shorter container keeps its own height.
            svContainer.post(() -> {
                if (svContainer.getMeasuredHeight() > maxHeight) {
                    ViewGroup.LayoutParams lp = svContainer.getLayoutParams();
                    lp.height = maxHeight;
                    svContainer.setLayoutParams(lp);
                }
            });
        }

        // 第三方App列表
        RecyclerView rvList = getView(R.id.rv_third_party);
        rvList.setLayoutManager(new LinearLayoutManager(getActivity()));

        // Must run before the adapter is set, since item count, subtitles and selection all read
        // resolveInfos and packageCounts.
        loadResolveActivities();
        AppListAdapter adapter = new AppListAdapter();
        rvList.setAdapter(adapter);
    }

    /**
     * Switches the sheet's fixed views between night colours and day resources; each view lookup
     * is null-checked, so a layout without one of these ids is skipped rather than failing.
     */
    private void applyNightMode(boolean isNight) {
        backgroundColorInt(isNight ? ThemeUtils.colorOverlay : ThemeUtils.colorShadow);

        View llContainer = getView(R.id.ll_container);
        if (llContainer != null) {
            if (isNight) {
                // Only the top corners are rounded (32 dp), matching a sheet anchored to the
                // bottom.
                llContainer.setBackground(createRoundedBackground(ThemeUtils.colorNearBlack, 32));
            } else {
                llContainer.setBackgroundResource(R.drawable.bg_common_bottom_sheet_white);
            }
        }

        View vDragHandle = getView(R.id.v_drag_handle);
        if (vDragHandle != null) {
            if (isNight) {
                vDragHandle.setBackground(ThemeUtils.createRoundRect(ThemeUtils.colorDark30, 3));
            } else {
                vDragHandle.setBackgroundResource(R.drawable.bg_common_handle_gray);
            }
        }

        setTextColorById(R.id.tv_dialog_title, isNight ? ThemeUtils.colorLight : Color.parseColor("#111827"));
        setTextColorById(R.id.tv_section_system, isNight ? ThemeUtils.colorGray : Color.parseColor("#6B7280"));
        setTextColorById(R.id.tv_section_third_party, isNight ? ThemeUtils.colorGray : Color.parseColor("#6B7280"));
        setTextColorById(R.id.tv_built_in_name, isNight ? ThemeUtils.colorLight : Color.parseColor("#111827"));
        setTextColorById(R.id.tv_built_in_desc, isNight ? ThemeUtils.colorGray : Color.parseColor("#6B7280"));

        ImageView ivClose = getView(R.id.iv_close);
        if (ivClose != null) {
            if (isNight) {
                ivClose.setBackground(ThemeUtils.createCircle(ThemeUtils.colorDark30));
                ivClose.setColorFilter(ThemeUtils.colorMidGray);
            } else {
                ivClose.setBackgroundResource(getSelectableBackgroundRes());
                ivClose.setColorFilter(Color.parseColor("#6B7280"));
            }
        }
    }

    private void updateBuiltInItem(boolean isSelected, boolean isNight) {
        ImageView ivCheck = getView(R.id.iv_built_in_check);
        View rlBuiltIn = getView(R.id.rl_built_in);
        View flIcon = getView(R.id.fl_built_in_icon);
        ImageView ivIcon = getView(R.id.iv_built_in_icon);

        if (ivCheck != null) {
            ivCheck.setVisibility(isSelected ? View.VISIBLE : View.GONE);
        }

        // Uses the same styling helper as the list rows so the built-in row looks like one of
        // them.
        styleItem(rlBuiltIn, flIcon, isSelected, isNight);
        if (ivIcon != null) {
            // At night a selected icon sits on a blue tile, so it turns white; in every other case
            // it keeps the fixed tint.
            ivIcon.setColorFilter(isNight && isSelected ? Color.WHITE : Color.parseColor("#3B82F6"));
        }
    }

    /**
     * Package must match first. A saved activity name then decides alone. Without one, a package
     * with several handlers matches none of its rows, so they are not all checked; a
     * single-handler package matches when no label was saved or the label is equal. Example: saved
     * package P, empty activity, label "X": P's one row labelled "X" is checked, but if P had two
     * rows neither would be.
     */
    private boolean isSelectedItem(String packageName, String activityName, String label) {
        if (!TextUtils.equals(selectedPackage, packageName)) return false;
        if (!TextUtils.isEmpty(selectedActivity)) {
            return TextUtils.equals(selectedActivity, activityName);
        }
        if (hasDuplicatePackage(packageName)) return false;
        return TextUtils.isEmpty(selectedLabel) || TextUtils.equals(selectedLabel, label);
    }

    /**
     * Night mode builds drawables in code, with a 1-pixel blue stroke only when selected; day mode
     * uses drawable resources. Null views are left alone.
     */
    private void styleItem(View rootView, View iconView, boolean isSelected, boolean isNight) {
        if (isNight) {
            if (rootView != null) {
                rootView.setBackground(ThemeUtils.createStrokedRect(
                        isSelected ? ThemeUtils.colorDark24 : ThemeUtils.colorDark30,
                        20,
                        isSelected ? 1 : 0,
                        isSelected ? ThemeUtils.colorBlue : 0));
            }
            if (iconView != null) {
                iconView.setBackground(ThemeUtils.createRoundRect(
                        isSelected ? ThemeUtils.colorBlue : ThemeUtils.colorDark24, 12));
            }
        } else {
            if (rootView != null) {
                rootView.setBackgroundResource(isSelected
                        ? R.drawable.bg_downloader_item_selected
                        : R.drawable.bg_downloader_item_normal);
            }
            if (iconView != null) {
                iconView.setBackgroundResource(isSelected
                        ? R.drawable.bg_downloader_icon_selected
                        : R.drawable.bg_downloader_icon_normal);
            }
        }
    }

    /**
     * The activity name is added only when the package has several handlers, e.g. package
     * "com.a.b" with two activities and class "com.a.b.ui.Open" gives "com.a.b / Open".
     */
    private String buildSubtitle(String packageName, String activityName) {
        if (!hasDuplicatePackage(packageName) || TextUtils.isEmpty(activityName)) {
            return packageName;
        }
        return packageName + " / " + shortenName(packageName, activityName);
    }

    /**
     * Drops the package prefix, then a leading dot, then keeps the text after the last dot:
     * "com.a.b.ui.Open" with package "com.a.b" becomes ".ui.Open", "ui.Open", then "Open". A name
     * ending in a dot keeps its full remaining text.
     */
    private String shortenName(String packageName, String className) {
        if (TextUtils.isEmpty(className)) return "";
        String result = className;
        if (!TextUtils.isEmpty(packageName) && result.startsWith(packageName)) {
            result = result.substring(packageName.length());
        }
        if (result.startsWith(".")) {
            result = result.substring(1);
        }
        int lastDot = result.lastIndexOf('.');
        if (lastDot >= 0 && lastDot < result.length() - 1) {
            result = result.substring(lastDot + 1);
        }
        return result;
    }

    /**
     * Reads packageCounts, so it returns false for every package until loadResolveActivities has
     * run.
     */
    private boolean hasDuplicatePackage(String packageName) {
        Integer count = packageCounts.get(packageName);
        return count != null && count > 1;
    }

    private boolean isNightMode() {
        // Read on every call, so rows bound later pick up a change in the mode.
        return BaseApplication.getAppContext().getNightModeParent();
    }

    private GradientDrawable createRoundedBackground(int color, int radiusDp) {
        float radius = ScreenUtils.dpToPx(radiusDp);
        GradientDrawable d = new GradientDrawable();
        d.setColor(color);
        // Radii are x,y pairs for top-left, top-right, bottom-right and bottom-left; only the top
        // two corners are rounded.
        d.setCornerRadii(new float[]{radius, radius, radius, radius, 0, 0, 0, 0});
        return d;
    }

    private void setTextColorById(int viewId, int color) {
        TextView tv = getView(viewId);
        if (tv != null) tv.setTextColor(color);
    }

    /**
     * Resolves the theme's borderless ripple and returns its resource id for
     * setBackgroundResource.
     */
    private int getSelectableBackgroundRes() {
        TypedValue outValue = new TypedValue();
        getActivity().getTheme().resolveAttribute(
                android.R.attr.selectableItemBackgroundBorderless, outValue, true);
        return outValue.resourceId;
    }

    private void loadResolveActivities() {
        PackageManager pm = getActivity().getPackageManager();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Probe intent: an http URI ending in .apk with a wildcard MIME type, so apps that open
        // such download links are listed.
        intent.setDataAndType(Uri.parse("http://example.com/test.apk"), "*/*");
        // MATCH_ALL asks for all matching activities rather than the default filtered set.
        List<ResolveInfo> resInfos = pm.queryIntentActivities(intent, PackageManager.MATCH_ALL);

        String selfPkg = getActivity().getPackageName();
        resolveInfos.clear();
        packageCounts.clear();
        for (ResolveInfo info : resInfos) {
            // Skips this app's own activities so it never lists itself as an external handler.
            if (selfPkg.equals(info.activityInfo.packageName)) continue;
            resolveInfos.add(info);
            String pkg = info.activityInfo.packageName;
            Integer count = packageCounts.get(pkg);
            // Counts per package, e.g. two activities from one package leave a count of 2.
            packageCounts.put(pkg, count == null ? 1 : count + 1);
        }
    }

    /**
     * Updates the in-memory choice first, then persists it under the same three keys the
     * constructor reads, then notifies the listener.
     */
    private void saveSelection(String packageName, String activityName, String label) {
        selectedPackage = packageName;
        selectedActivity = activityName;
        selectedLabel = label;

        BookmarkPrefs.setString(FeatureKeys.downloadPackageNameKey, packageName);
        BookmarkPrefs.setString(FeatureKeys.downloadActivityNameKey, activityName);
        BookmarkPrefs.setString(FeatureKeys.downloadAppNameKey, label);

        if (listener != null) {
            listener.onSelected(packageName, activityName, label);
        }
    }

    // ==================== RecyclerView Adapter ====================

    private class AppListAdapter extends RecyclerView.Adapter<AppListAdapter.AppViewHolder> {
        @Override
        public AppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_downloader_v2, parent, false);
            return new AppViewHolder(v);
        }

        @Override
        public void onBindViewHolder(AppViewHolder h, int position) {
            // Label and icon are loaded from the package manager on each bind rather than cached.
            ResolveInfo info = resolveInfos.get(position);
            PackageManager pm = getActivity().getPackageManager();
            String label = info.loadLabel(pm).toString();
            String packageName = info.activityInfo.packageName;
            String className = info.activityInfo.name;

            h.nameView.setText(label);
            h.icon.setImageDrawable(info.loadIcon(pm));
            h.packageView.setText(buildSubtitle(packageName, className));

            // Selection is recomputed per bind from the current selected* fields and
            // packageCounts.
            boolean isSelected = isSelectedItem(packageName, className, label);
            boolean isNight = isNightMode();

            h.checkView.setVisibility(isSelected ? View.VISIBLE : View.GONE);
            styleItem(h.itemView, h.icon, isSelected, isNight);

            h.nameView.setTextColor(isNight ? ThemeUtils.colorLight : Color.parseColor("#111827"));
            h.packageView.setTextColor(isNight ? ThemeUtils.colorGray : Color.parseColor("#6B7280"));

            // The lambda captures this bind's values, so a click saves exactly the package,
            // activity and label this row shows.
            h.itemView.setOnClickListener(v -> {
                saveSelection(packageName, className, label);
                dismiss();
            });
        }

        @Override
        public int getItemCount() {
            return resolveInfos.size();
        }

        /**
         * Caches the row's icon, name, subtitle and check views so binding does no lookups.
         */
        class AppViewHolder extends RecyclerView.ViewHolder {
            ImageView icon;
            TextView nameView;
            TextView packageView;
            ImageView checkView;

            AppViewHolder(View v) {
                super(v);
                icon = v.findViewById(R.id.iv_app_icon);
                nameView = v.findViewById(R.id.tv_app_name);
                packageView = v.findViewById(R.id.tv_app_pkg);
                checkView = v.findViewById(R.id.iv_check);
            }
        }
    }
}
