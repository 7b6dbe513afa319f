/*
 * Bottom sheet offering two mutually exclusive modes, software and strong. Tapping a row marks it
 * selected, reports 0 or 1 to the OnModeSelectedListener, and dismisses the sheet. The constructor
 * builds the whole view through initDialog, which reads night mode once and tints backgrounds and
 * text only when night mode is on. showSheet then sets the background and layout params and shows
 * mBuild. show2 constructs the sheet and shows it in window mode in a single call.
 */
package incognito;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvanex.modulecommon.BaseBottomSheet;
import com.norvanex.modulefunc.activitys.BaseApplication;
import com.norvanex.modulemain.R;

public class IncognitoModeDialog extends BaseBottomSheet {

    /**
     * mode is 0 for the software row and 1 for the strong row; no other values are passed.
     */
    public interface OnModeSelectedListener {
        void onModeSelected(int mode);
    }

    private OnModeSelectedListener listener;

    /**
     * Passes true, so the window flag in showSheet is always applied on this path.
     */
    public static void show2(Context context, OnModeSelectedListener listener) {
        IncognitoModeDialog dialog = new IncognitoModeDialog(context, listener);
        // 显示底部抽屉
        dialog.showSheet(true);
    }

    /**
     * mContext must be set before initDialog, because inflation and colour lookups use it.
     * listener is read from the field at tap time, so a null listener only skips the callback.
     */
    public IncognitoModeDialog(Context context, OnModeSelectedListener listener) {
        this.mContext = context;
        this.listener = listener;
        initDialog();
    }

    @Override
    protected void initDialog() {
        // The view is inflated with no parent, so its root has no layout params yet; showSheet
        // supplies them.
        mMDrawercontentView = LayoutInflater.from(mContext).inflate(R.layout.dialog_incognito_mode, null);
        // This is read once per build, and the click lambdas capture it. A theme change after
        // building is not reflected until initDialog runs again.
        boolean isNightMode = BaseApplication.getAppContext().isNightMode();

        LinearLayout llRoot = mMDrawercontentView.findViewById(R.id.ll_root);
        View viewHandle = mMDrawercontentView.findViewById(R.id.view_handle);
        TextView tvTitle = mMDrawercontentView.findViewById(R.id.tv_title);

        RelativeLayout rlSoftware = mMDrawercontentView.findViewById(R.id.rl_software);
        RelativeLayout rlStrong = mMDrawercontentView.findViewById(R.id.rl_strong);

        ImageView ivCheckSoftware = mMDrawercontentView.findViewById(R.id.iv_check_software);
        ImageView ivCheckStrong = mMDrawercontentView.findViewById(R.id.iv_check_strong);
        View flIconSoftware = mMDrawercontentView.findViewById(R.id.fl_icon_container_software);
        View flIconStrong = mMDrawercontentView.findViewById(R.id.fl_icon_container_strong);

        TextView tvTitleSoftware = mMDrawercontentView.findViewById(R.id.tv_software_title);
        TextView tvDescSoftware = mMDrawercontentView.findViewById(R.id.tv_software_desc);
        TextView tvTitleStrong = mMDrawercontentView.findViewById(R.id.tv_strong_title);
        TextView tvDescStrong = mMDrawercontentView.findViewById(R.id.tv_strong_desc);

        // 应用夜间模式样式
        if (isNightMode) {
            llRoot.setBackgroundResource(R.drawable.bg_bottom_sheet_radius_32);
            // The tint goes on the drawable that setBackgroundResource just installed, so these
            // two calls must stay in this order.
            llRoot.getBackground().setTint(mContext.getResources().getColor(R.color.incognito_night_bg));

            viewHandle.getBackground().setTint(mContext.getResources().getColor(R.color.incognito_night_handle));
            tvTitle.setTextColor(mContext.getResources().getColor(R.color.incognito_night_text_primary));

            // 夜间模式下，两个选项使用相同的默认背景色
            flIconSoftware.getBackground().setTint(mContext.getResources().getColor(R.color.incognito_night_icon_bg));
            flIconStrong.getBackground().setTint(mContext.getResources().getColor(R.color.incognito_night_icon_bg));

            tvTitleSoftware.setTextColor(mContext.getResources().getColor(R.color.incognito_night_text_primary));
            tvDescSoftware.setTextColor(mContext.getResources().getColor(R.color.incognito_night_text_secondary));

            tvTitleStrong.setTextColor(mContext.getResources().getColor(R.color.incognito_night_text_primary));
            tvDescStrong.setTextColor(mContext.getResources().getColor(R.color.incognito_night_text_secondary));

            // 初始化选项背景为默认（未选中）状态
            rlSoftware.getBackground().setTint(mContext.getResources().getColor(R.color.incognito_night_option_bg));
            rlStrong.getBackground().setTint(mContext.getResources().getColor(R.color.incognito_night_option_bg));
        }

        // 默认都不选中
        ivCheckSoftware.setSelected(false);
        rlSoftware.setSelected(false);
        ivCheckStrong.setSelected(false);
        rlStrong.setSelected(false);

        // Both rows' selected flags are set on each tap so that exactly one reads as selected. In
        // day mode no colours change here.
        rlSoftware.setOnClickListener(v -> {
            // 更新选中状态
            ivCheckSoftware.setSelected(true);
            rlSoftware.setSelected(true);
            ivCheckStrong.setSelected(false);
            rlStrong.setSelected(false);
            // 更新背景色
            if (isNightMode) {
                rlSoftware.getBackground().setTint(mContext.getResources().getColor(R.color.incognito_night_blue_option_bg));
                tvTitleSoftware.setTextColor(mContext.getResources().getColor(R.color.incognito_night_blue_text));
                // 其他选项恢复默认
                rlStrong.getBackground().setTint(mContext.getResources().getColor(R.color.incognito_night_option_bg));
                tvTitleStrong.setTextColor(mContext.getResources().getColor(R.color.incognito_night_text_primary));
            }
            // The listener runs before dismiss, while the sheet is still showing.
            if (listener != null) {
                listener.onModeSelected(0);
            }
            dismiss();
        });

        // Mirrors the software handler with the rows swapped, and reports mode 1.
        rlStrong.setOnClickListener(v -> {
            // 更新选中状态
            ivCheckSoftware.setSelected(false);
            rlSoftware.setSelected(false);
            ivCheckStrong.setSelected(true);
            rlStrong.setSelected(true);
            // 更新背景色
            if (isNightMode) {
                rlStrong.getBackground().setTint(mContext.getResources().getColor(R.color.incognito_night_blue_option_bg));
                tvTitleStrong.setTextColor(mContext.getResources().getColor(R.color.incognito_night_blue_text));
                // 其他选项恢复默认
                rlSoftware.getBackground().setTint(mContext.getResources().getColor(R.color.incognito_night_option_bg));
                tvTitleSoftware.setTextColor(mContext.getResources().getColor(R.color.incognito_night_text_primary));
            }
            if (listener != null) {
                listener.onModeSelected(1);
            }
            dismiss();
        });

        buildDialog();
    }

    @Override
    public void showSheet(boolean isWindow) {
        // A null mBuild is treated as not yet built, so the whole view is rebuilt before it is
        // shown.
        if (mBuild == null) {
            initDialog();
        }
        // Applied on every show by day; in night mode the tinted background set in initDialog
        // is kept.
        if (mMDrawercontentView != null && !BaseApplication.getAppContext().isNightMode()) mMDrawercontentView.setBackgroundResource(R.drawable.bg_bottom_sheet_radius_32);
        ViewGroup.LayoutParams params = mMDrawercontentView.getLayoutParams();
        // Existing params are kept; otherwise the sheet falls back to full width and content
        // height.
        if (params == null) {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        mMDrawercontentView.setLayoutParams(params);
        // The flag is set on mBuild only in window mode; with false it is left unchanged.
        if (isWindow) {
            mBuild.setFlags(8);
        }
        mBuild.show();
    }
}
