/*
 * Shows each resolved downloader activity as a row with its icon and label, and checks the row
 * that matches the selection given to setSelectedDownloader. On a tap it first reports the choice
 * through the selection callback. It then either hands the tap to the optional click listener or
 * opens downloadUrl in that app. The selection and URL fields are only read at bind or tap time,
 * so new values reach visible rows only after the owner refreshes the adapter.
 */
package com.norvanex.modulebase.views.DownloaderSelectView;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.recyclerview.widget.RecyclerView;

import com.norvanex.modulebase.R;
import com.norvanex.modulebase.globalvariable.BaseApplication;

import java.util.List;

public class DownloaderAdapter extends RecyclerView.Adapter<DownloaderAdapter.DownloaderViewHolder> {

    private Context context;
    /**
     * Held by reference, not copied, so the owning view's list and this adapter share the same
     * entries.
     */
    private List<ResolveInfo> items;
    private PackageManager packageManager;
    private String packageName;
    private String activityName;
    private String label;
    private String downloadUrl;
    /**
     * Null unless set; when present it takes over the tap and the adapter starts no activity
     * itself.
     */
    private DownloaderSelectView.OnDownloaderClickListener clickListener;

    private OnDownloaderSelectedListener selectedListener;

    public DownloaderAdapter(Context context, List<ResolveInfo> items, String downloadUrl, OnDownloaderSelectedListener selectedListener) {
        this.context = context;
        this.items = items;
        this.packageManager = context.getPackageManager();
        this.downloadUrl = downloadUrl;
        this.selectedListener = selectedListener;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    /**
     * Only stores the values; rows already on screen keep their old check state until they are
     * rebound.
     */
    public void setSelectedDownloader(String packageName, String activityName, String label) {
        this.packageName = packageName;
        this.activityName = activityName;
        this.label = label;
    }

    @NonNull
    @Override
    public DownloaderViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.downloader_item, parent, false);
        return new DownloaderViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull DownloaderViewHolder holder, @SuppressLint("RecyclerView") int position) {
        ResolveInfo info = items.get(position);
        String packageName = info.activityInfo.packageName;
        String activityName = info.activityInfo.name;
        String label = info.loadLabel(packageManager).toString();
        holder.iconView.setImageDrawable(info.loadIcon(packageManager));
        holder.nameView.setText(label);

        if (BaseApplication.getAppContext().getNightModeParent()) {
            holder.nameView.setTextColor(Color.parseColor("#FFFFFF"));
        } else {
            holder.nameView.setTextColor(Color.parseColor("#111827"));

        }

        // These locals shadow the fields, so the selected values are reached through this. An
        // empty selected activity name matches any activity of the package, but the label must
        // still match. With selected package p, activity null and label L, a row is checked only
        // if its package is p and its label is L.
        boolean isSelectedPackage = TextUtils.equals(this.packageName, packageName);
        boolean isSelectedActivity = TextUtils.isEmpty(this.activityName)
                || TextUtils.equals(this.activityName, activityName);
        if (isSelectedPackage && isSelectedActivity && TextUtils.equals(this.label, label)) {
            holder.selectCheckBox.setChecked(true);
            holder.selectCheckBox.setVisibility(View.VISIBLE);
        } else {
            holder.selectCheckBox.setChecked(false);
            holder.selectCheckBox.setVisibility(View.GONE);
        }
        holder.itemView.setOnClickListener(v -> {
            // The selection callback runs first, so the tap is recorded even when the click
            // listener takes over.
            selectedListener.onDownloaderSelected(packageName, activityName);
            if (clickListener != null) {
                clickListener.onDownloaderClick(packageName, activityName, label);
                return;
            }

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.parse(downloadUrl), "*/*");

            // With an activity name the intent targets that exact component; otherwise it is
            // limited to the package and the system picks the activity.
            if (!TextUtils.isEmpty(activityName)) {
                intent.setComponent(new ComponentName(packageName, activityName));
            } else {
                intent.setPackage(packageName);
            }
            // Starting an activity from a context that may not be an Activity requires a new task.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    public static class DownloaderViewHolder extends RecyclerView.ViewHolder {
        ImageView iconView;
        TextView nameView;

        AppCompatCheckBox selectCheckBox;

        public DownloaderViewHolder(@NonNull View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.icon);
            nameView = itemView.findViewById(R.id.name);
            selectCheckBox = itemView.findViewById(R.id.acb_select);
        }
    }

    public interface OnDownloaderSelectedListener {
        void onDownloaderSelected(String packageName, String activityName);
    }

    public void setOnDownloaderClickListener(DownloaderSelectView.OnDownloaderClickListener listener) {
        this.clickListener = listener;
    }
}
