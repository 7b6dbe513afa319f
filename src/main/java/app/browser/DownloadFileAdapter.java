/*
 * Shows a list of downloads as rows with a checkbox, file name and URL, and tracks which rows are
 * ticked so a caller can collect the chosen ones through getSelectedItems. The constructor builds
 * checkedStates parallel to downloads with every entry true. Each bind restores a row's tick from
 * that list and installs a listener that writes changes back to the same index. Tapping a row's
 * URL copies it to the clipboard, and text colours follow the application's night-mode flag at
 * bind time.
 */
package app.browser;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.example.moduledatabase.sql.model.DownloadV2Bean;
import com.norvanex.modulecommon.R;
import com.norvanex.modulefunc.activitys.BaseApplication;

import java.util.ArrayList;
import java.util.List;

import app.util.ClipboardHelper;
import app.util.ToastUtils;

public class DownloadFileAdapter extends RecyclerView.Adapter<DownloadFileAdapter.FileViewHolder> {

    private List<DownloadV2Bean> downloads;
    /**
     * One flag per download, index-aligned with downloads and sized once in the constructor, so
     * every row starts selected.
     */
    private List<Boolean> checkedStates = new ArrayList<Boolean>();

    public DownloadFileAdapter(List<DownloadV2Bean> downloads) {
        this.downloads = downloads;
        for (int i = 0; i < downloads.size(); i++) {
            checkedStates.add(true);
        }
    }

    @NonNull
    @Override
    public FileViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_multi_download_file, parent, false);
        return new FileViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull FileViewHolder holder, int position) {
        DownloadV2Bean download = downloads.get(position);
        boolean checked = checkedStates.get(position);
        holder.nameView.setText(download.getFileName());
        holder.urlView.setText(download.getUrl());
        // drop the listener of a recycled holder before restoring the state
        holder.selectBox.setOnCheckedChangeListener(null);
        // Without the null listener above, setChecked would fire the listener left over from the
        // holder's previous position and write this row's value into that other slot.
        holder.selectBox.setChecked(checked);

        //夜间模式
        if (BaseApplication.getAppContext().getNightModeParent()) {
            holder.nameView.setTextColor(Color.parseColor("#FFFFFF"));
            holder.urlView.setTextColor(Color.parseColor("#9CA3AF"));
        } else {
            holder.nameView.setTextColor(Color.parseColor("#111827"));
            holder.urlView.setTextColor(Color.parseColor("#6B7280"));
        }

        holder.urlView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardHelper.copyText(v.getContext(), download.getUrl());
                ToastUtils.showShortToast(v.getContext(), v.getContext().getString(R.string.copyok));
            }
        });

        holder.selectBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // position is the one captured at bind time, so the flag lands at the same index that
            // getSelectedItems later reads.
            checkedStates.set(position, isChecked);
        });
    }

    /**
     * Walks both lists by index and returns a new list in display order; for example, with three
     * downloads and only the second unticked it returns the first and third. An empty adapter
     * gives an empty list.
     */
    public List<DownloadV2Bean> getSelectedItems() {
        List<DownloadV2Bean> selectedItems = new ArrayList<>();
        for (int i = 0; i < downloads.size(); i++) {
            if (checkedStates.get(i)) {
                selectedItems.add(downloads.get(i));
            }
        }
        return selectedItems;
    }

    @Override
    public int getItemCount() {
        return downloads.size();
    }

    static class FileViewHolder extends RecyclerView.ViewHolder {

        CheckBox selectBox;
        TextView nameView;
        TextView urlView;

        FileViewHolder(@NonNull View itemView) {
            super(itemView);
            selectBox = itemView.findViewById(R.id.cb_file_select);
            nameView = itemView.findViewById(R.id.tv_file_name);
            urlView = itemView.findViewById(R.id.tv_file_url);
        }
    }
}
