/*
 * Bottom sheet that lists devices in a vertical RecyclerView and marks the entry at the given
 * position through the adapter. When a device is tapped, it reports that position to the caller
 * and then closes itself. The constructor stores its inputs and then builds the whole view through
 * initDialog. That method themes the sheet for day or night mode, wires the list and close button,
 * and has the parent build the dialog held in mBuild. show rebuilds the dialog only while mBuild
 * is null and then shows it; dismiss acts only once mBuild exists.
 */
package com.norvanex.moduleuser.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norvanex.modulebase.beans.HuLianListBean;
import com.norvanex.modulecommon.BaseBottomSheet;
import com.norvanex.modulefunc.activitys.BaseApplication;
import com.norvanex.moduleuser.R;

import java.util.List;

import app.util.ThemeUtils;

public class DeviceSelectorDialog extends BaseBottomSheet {

    /**
     * Callback for a tap; position is the value the adapter hands back, so the caller can index
     * its own copy of the device list.
     */
    public interface DeviceSelectListener {
        void onDeviceSelected(int position);
    }

    private final List<HuLianListBean.DataBean> devices;
    private final int selectedPosition;
    private final DeviceSelectListener listener;


    /**
     * Fields are assigned before initDialog runs because that method reads devices,
     * selectedPosition and listener to build the adapter.
     */
    public DeviceSelectorDialog(Context mContext, List<HuLianListBean.DataBean> devices,
                                int selectedPosition, DeviceSelectListener listener) {
        this.mContext = mContext;
        this.devices = devices;
        this.selectedPosition = selectedPosition;
        this.listener = listener;
        initDialog();
    }

    @Override
    protected void initDialog() {
        mMDrawercontentView = LayoutInflater.from(mContext)
                .inflate(R.layout.dialog_sync_device_selector, null);

        // Night mode is read only while building, so the sheet keeps the theme it was built with
        // until initDialog runs again.
        boolean nightMode = BaseApplication.getAppContext().getNightModeParent();

        TextView tvTitle = mMDrawercontentView.findViewById(R.id.tv_title);
        View flClose = mMDrawercontentView.findViewById(R.id.fl_close);
        if (nightMode) {
            mMDrawercontentView.setBackgroundResource(R.drawable.bg_sync_bottom_sheet_night);
            if (tvTitle != null) tvTitle.setTextColor(ThemeUtils.colorLight);
            if (flClose != null) {
                flClose.setBackgroundResource(R.drawable.ic_sync_close_bg_night);
                // The close control is expected to be a ViewGroup whose first child is the icon;
                // night mode tints it white, and day mode clears the tint.
                ImageView closeIcon = (ImageView) ((ViewGroup) flClose).getChildAt(0);
                if (closeIcon != null) {
                    closeIcon.setColorFilter(0xFFFFFFFF);
                }
            }
        } else {
            mMDrawercontentView.setBackgroundResource(R.drawable.bg_sync_bottom_sheet);
            if (tvTitle != null) tvTitle.setTextColor(Color.parseColor("#111827"));
            if (flClose != null) {
                flClose.setBackgroundResource(R.drawable.ic_sync_close_bg);
                ImageView closeIcon = (ImageView) ((ViewGroup) flClose).getChildAt(0);
                if (closeIcon != null) {
                    closeIcon.clearColorFilter();
                }
            }
        }

        // 设置RecyclerView
        RecyclerView rvDevices = mMDrawercontentView.findViewById(R.id.rv_devices);
        rvDevices.setLayoutManager(new LinearLayoutManager(mContext));

        // A tap notifies the listener, if any, before dismissing, so the listener runs while the
        // sheet is still showing.
        DeviceAdapter adapter = new DeviceAdapter(devices, selectedPosition, position -> {
            if (listener != null) {
                listener.onDeviceSelected(position);
            }
            dismiss();
        });
        rvDevices.setAdapter(adapter);

        // 关闭按钮点击
        if (flClose != null) {
            flClose.setOnClickListener(v -> dismiss());
        }

        // Build dialog via parent
        buildDialog();
        // The overlay colour behind the sheet follows the same night-mode flag as the content.
        if (mBuild != null) {
            mBuild.backgroundColorInt(nightMode ? ThemeUtils.colorOverlay : ThemeUtils.colorShadow);
        }
    }

    @Override
    public void show() {
        if (mBuild == null) {
            initDialog();
        }
        // Inflating with a null parent leaves the view without layout params, so a MATCH_PARENT by
        // WRAP_CONTENT pair is supplied before showing; existing params are kept.
        android.view.ViewGroup.LayoutParams lp = mMDrawercontentView.getLayoutParams();
        if (lp == null) {
            lp = new android.view.ViewGroup.LayoutParams(
                    android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                    android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        mMDrawercontentView.setLayoutParams(lp);
        if (mBuild != null) {
            mBuild.show();
        }
    }

    @Override
    public void dismiss() {
        if (mBuild != null) {
            mBuild.dismiss();
        }
    }
}
