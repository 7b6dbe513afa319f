package com.norvanex.moduleuser.ui.view;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norvanex.modulebase.beans.HuLianListBean;
import com.norvanex.modulefunc.activitys.BaseApplication;
import com.norvanex.moduleuser.R;

import java.util.List;

import app.util.ThemeUtils;

/**
 * Rows of the device picker: the device name, with a check on the selected device. A tap reports
 * the row's position.
 */
class DeviceAdapter extends RecyclerView.Adapter<DeviceAdapter.DeviceHolder> {

    interface OnDeviceClickListener {
        void onDeviceClick(int position);
    }

    private final List<HuLianListBean.DataBean> devices;
    private final int selectedPosition;
    private final OnDeviceClickListener listener;

    DeviceAdapter(List<HuLianListBean.DataBean> devices, int selectedPosition, OnDeviceClickListener listener) {
        this.devices = devices;
        this.selectedPosition = selectedPosition;
        this.listener = listener;
    }

    @Override
    public DeviceHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sync_device, parent, false);
        return new DeviceHolder(view);
    }

    @Override
    public void onBindViewHolder(DeviceHolder holder, int position) {
        boolean night = BaseApplication.getAppContext().getNightModeParent();
        holder.nameView.setText(devices.get(position).getName());
        holder.nameView.setTextColor(night ? ThemeUtils.colorLight : Color.parseColor("#111827"));
        holder.checkView.setVisibility(position == selectedPosition ? View.VISIBLE : View.INVISIBLE);
        holder.itemView.setOnClickListener(v -> {
            int pos = holder.getAdapterPosition();
            if (listener != null && pos != RecyclerView.NO_POSITION) {
                listener.onDeviceClick(pos);
            }
        });
    }

    @Override
    public int getItemCount() {
        return devices == null ? 0 : devices.size();
    }

    static class DeviceHolder extends RecyclerView.ViewHolder {
        final TextView nameView;
        final ImageView checkView;

        DeviceHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tv_device_name);
            checkView = itemView.findViewById(R.id.iv_device_check);
        }
    }
}
