/*
 * Binds download records to RecyclerView rows, splits them visually into in-progress and completed
 * runs, styles each row for night or day mode, and keeps a per-position selection list for batch
 * actions. Row taps, long presses, the menu button and the pause/resume button each look up the
 * holder's current adapter position and call back into Downloadedv2Activity. That activity also
 * hears onAllSelected whenever setSelectedAt changes a flag. The items list and the selected list
 * stay parallel by index: the constructor and setItems rebuild the flags, while the selection-mode
 * methods and toggleSelectAll refill them and rebind every row.
 */
package browser.adapter;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import browser.ui.activities.Downloadedv2Activity;

import com.example.moduledatabase.sql.model.DownloadV2Bean;
import com.norvanex.modulefunc.activitys.BaseApplication;
import com.norvanex.modulemain.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import com.bumptech.glide.request.RequestOptions;

import app.urls.ApiUrls;

import app.util.FileOpener;
import app.util.FileUtils;
import app.util.ScreenUtils;

import com.bumptech.glide.Glide;

import app.database.dao.DownloadDao;

/**
 * Lists downloads split into an in-progress section and a completed section.
 */
public class DownloadAdapter extends RecyclerView.Adapter<DownloadAdapter.DownloadViewHolder> {
    /**
     * Positions in this list also index the selected list, and getItems hands out this same
     * reference.
     */
    protected ArrayList<DownloadV2Bean> items;
    protected Downloadedv2Activity activity;
    protected FileOpener fileHelper;
    /**
     * When true, every row shows its checkbox and a row tap toggles selection instead of opening
     * the file.
     */
    public boolean selectionMode;
    private LayoutInflater inflater;
    private SimpleDateFormat dateFormat;
    private DownloadDao listener;
    /**
     * One flag per item at the same index; only resetSelection resizes it, so it has to be rebuilt
     * whenever items is replaced.
     */
    private List<Boolean> selected;
    /**
     * Set by updateFlags: whether any item is unfinished, and whether any item is completed.
     */
    private boolean hasInProgress = false;
    private boolean hasCompleted = false;
    /**
     * Night-mode palette shared by every row; day mode uses drawable resources and inline colors
     * instead.
     */
    private static final int darkCardColor = Color.parseColor("#181818");
    private static final int darkSurfaceColor = Color.parseColor("#303030");
    private static final int lightTextColor = Color.parseColor("#F2F3F5");
    private static final int grayTextColor = Color.parseColor("#A6A6A6");
    private static final int darkIconColor = Color.parseColor("#555555");
    private static final int darkStrokeColor = Color.parseColor("#2A2A2A");
    private static final int accentColor = Color.parseColor("#0A84FF");

    /**
     * The list is used as given and the selection flags are sized to it before the first bind, so
     * items must be non-null here.
     */
    public DownloadAdapter(Downloadedv2Activity activity, ArrayList<DownloadV2Bean> items, DownloadDao listener) {
        this.items = items;
        this.activity = activity;
        this.inflater = LayoutInflater.from(this.activity);
        // Completion times are shown as month-day hour:minute.
        this.dateFormat = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA);
        this.fileHelper = new FileOpener(this.activity);

        this.listener = listener;
        this.selected = new ArrayList<>();
        resetSelection();
        updateFlags();
    }

    /**
     * A record counts as finished if its progress string is exactly "100" or its state is the
     * complete marker; "100.0" or " 100" would not match.
     */
    private boolean isCompleted(DownloadV2Bean item) {
        return "100".equals(item.getProgress()) || "taskComplete".equals(item.getState());
    }

    /**
     * Case-insensitive suffix check, and an empty or null name never matches; a match gets a
     * percent label when no total size is known.
     */
    private boolean isM3u8(DownloadV2Bean item) {
        String name = item.getFileName();
        return !TextUtils.isEmpty(name) && name.toLowerCase(Locale.ROOT).endsWith(".m3u8");
    }

    /**
     * Night mode builds a fresh rounded drawable on each call, and day mode uses the given
     * resource. The method runs once for the default and again per file type, so the last call
     * wins.
     */
    private void applyIconBackground(DownloadViewHolder holder, boolean nightMode, int lightResId) {
        if (nightMode) {
            GradientDrawable cardBg = new GradientDrawable();
            cardBg.setColor(darkSurfaceColor);
            cardBg.setCornerRadius(ScreenUtils.dpToPx(20.0F));
            holder.iconContainer.setBackground(cardBg);
        } else {
            holder.iconContainer.setBackgroundResource(lightResId);
        }
    }

    /**
     * Rebuilds the flags as one false per item, which drops any earlier selection.
     */
    private void resetSelection() {
        this.selected.clear();

        for (int i = 0; i < this.items.size(); ++i) {
            this.selected.add(Boolean.FALSE);
        }

    }

    /**
     * Scans every item once; an empty list leaves both flags false.
     */
    private void updateFlags() {
        this.hasInProgress = false;
        this.hasCompleted = false;

        for (DownloadV2Bean item : this.items) {
            if (this.isCompleted(item)) {
                this.hasCompleted = true;
            } else {
                this.hasInProgress = true;
            }
        }

    }

    /**
     * Out-of-range indexes are ignored. The activity is told only when the stored value actually
     * changes, so checking an already-checked box does not notify it again.
     */
    private void setSelectedAt(int index, boolean value) {
        if (index >= 0 && index < this.selected.size()) {
            if (this.selected.get(index) != value) {
                this.selected.set(index, value);
                this.activity.onAllSelected();
            }
        }
    }

    /**
     * Clears any old selection and rebinds all rows so that every checkbox shows unchecked.
     */
    public void enterSelectionMode() {
        this.selectionMode = true;
        Collections.fill(this.selected, false);
        notifyDataSetChanged();
    }

    public void exitSelectionMode() {
        this.selectionMode = false;
        Collections.fill(this.selected, false);
        notifyDataSetChanged();
    }

    public ArrayList<DownloadV2Bean> getItems() {
        return this.items;
    }

    /**
     * Walks the flags in order, so the result keeps list order. The bound check skips flags left
     * over if the items list shrank after the flags were sized.
     */
    public List<DownloadV2Bean> getSelectedItems() {
        List<DownloadV2Bean> result = new ArrayList<>();

        for (int i = 0; i < this.selected.size(); ++i) {
            if (this.selected.get(i) && i < this.items.size()) {
                result.add(this.items.get(i));
            }
        }

        return result;
    }

    /**
     * An empty list counts as not all selected, so toggleSelectAll on zero items fills nothing and
     * still reports false next time.
     */
    public boolean isAllSelected() {
        if (this.selected.isEmpty()) return false;
        for (Boolean b : this.selected) {
            if (!b) return false;
        }
        return true;
    }

    @Override
    public void onBindViewHolder(DownloadViewHolder holder, int position) {
        // Example: for [running, running, done], headers show at positions 0 and 2; an interleaved
        // list would show a header at every change.
        DownloadV2Bean item = this.items.get(position);
        boolean isCompleted = this.isCompleted(item);
        // a header starts each run of items with the same completed state
        boolean showSectionHeader = position == 0 || isCompleted != this.isCompleted(this.items.get(position - 1));
        // Night mode is read on every bind, so rebinding picks up a theme switch.
        boolean nightMode = BaseApplication.getAppContext().getNightModeParent();

        if (showSectionHeader) {
            holder.sectionHeader.setVisibility(View.VISIBLE);
            if (isCompleted) {
                holder.sectionTitle.setText(R.string.ad_import_stage_completed);
                holder.sectionTitle.setTextColor(nightMode ? grayTextColor : Color.parseColor("#9CA3AF"));
                holder.sectionIndicator.setVisibility(View.GONE);
            } else {
                holder.sectionTitle.setText(R.string.download_title_downloading);
                holder.sectionTitle.setTextColor(nightMode ? accentColor : Color.parseColor("#3148D9"));
                holder.sectionIndicator.setVisibility(View.VISIBLE);
                if (nightMode) {
                    GradientDrawable dot = new GradientDrawable();
                    dot.setColor(accentColor);
                    dot.setCornerRadius(ScreenUtils.dpToPx(20.0F));
                    holder.sectionIndicator.setBackground(dot);
                } else {
                    holder.sectionIndicator.setBackgroundResource(R.drawable.bg_blue_rounded_20);
                }
            }
        } else {
            holder.sectionHeader.setVisibility(View.GONE);
        }

        // The old listener is removed before setChecked, so restoring state on a recycled row does
        // not fire a listener bound for an earlier item and write a stale selection.
        holder.selectCheckBox.setOnCheckedChangeListener(null);
        if (this.selectionMode) {
            holder.selectCheckBox.setVisibility(View.VISIBLE);
            holder.selectCheckBox.setChecked(this.selected.get(position));
        } else {
            holder.selectCheckBox.setVisibility(View.GONE);
            holder.selectCheckBox.setChecked(false);
        }

        // The position is read when the click happens rather than captured, because rows move;
        // NO_POSITION means the row is being removed or is not laid out yet.
        holder.selectCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            int adapterPosition = holder.getAdapterPosition();
            if (adapterPosition == RecyclerView.NO_POSITION) return;
            setSelectedAt(adapterPosition, isChecked);
        });
        holder.itemView.setOnClickListener(v -> {
            int adapterPosition = holder.getAdapterPosition();
            if (adapterPosition == RecyclerView.NO_POSITION) return;
            // In selection mode the tap flips the checkbox, and the checkbox listener passes the
            // change to setSelectedAt.
            if (selectionMode) {
                holder.selectCheckBox.setChecked(!holder.selectCheckBox.isChecked());
                return;
            }
            DownloadV2Bean clickedItem = this.items.get(adapterPosition);
            // Plain taps on unfinished downloads do nothing; those rows are driven by the action
            // button.
            if (this.isCompleted(clickedItem)) {
                this.activity.openDownload(clickedItem);
            }
        });
        holder.itemView.setOnLongClickListener(v -> {
            int adapterPosition = holder.getAdapterPosition();
            // Returning false in selection mode leaves the long press unconsumed.
            if (adapterPosition == RecyclerView.NO_POSITION || selectionMode) return false;
            activity.showFileOptions(items.get(adapterPosition));
            return true;
        });
        holder.menuButton.setOnClickListener(v -> {
            int adapterPosition = holder.getAdapterPosition();
            if (selectionMode || adapterPosition == RecyclerView.NO_POSITION) return;
            activity.showFileOptions(items.get(adapterPosition));
        });

        holder.fileNameText.setText(item.getFileName());
        String sizeFormatted = "";

        // Example: "2048" parses and is formatted; "0" or a negative value leaves the text empty;
        // a null or non-numeric size throws, and the raw string is shown instead.
        try {
            long sizeBytes = Long.parseLong(item.getTotalSize().trim());
            if (sizeBytes > 0L) {
                sizeFormatted = FileUtils.formatSize(sizeBytes);
            }
        } catch (Exception e) {
            sizeFormatted = item.getTotalSize();
        }

        // Reset first because the failed-state branch below swaps in a red background and white
        // tint, which a recycled row would otherwise keep.
        holder.actionButton.setBackgroundResource(R.drawable.bg_gray_light_rounded);
        if (nightMode) {
            GradientDrawable card = new GradientDrawable();
            card.setColor(darkCardColor);
            card.setCornerRadius(ScreenUtils.dpToPx(20.0F));
            card.setStroke(ScreenUtils.dpToPx(1.0F), darkStrokeColor);
            holder.contentLayout.setBackground(card);
            holder.fileNameText.setTextColor(lightTextColor);
            GradientDrawable actionBg = new GradientDrawable();
            actionBg.setColor(darkSurfaceColor);
            actionBg.setCornerRadius(ScreenUtils.dpToPx(18.0F));
            holder.actionButton.setBackground(actionBg);
            holder.actionButton.setColorFilter(darkIconColor);
            holder.menuButton.setColorFilter(darkIconColor);
            holder.progressText.setTextColor(accentColor);
            holder.speedText.setTextColor(grayTextColor);
            holder.completedSizeText.setTextColor(grayTextColor);
            holder.completedTimeText.setTextColor(grayTextColor);
            holder.progressBar.setProgressTintList(ColorStateList.valueOf(accentColor));
            holder.progressBar.setProgressBackgroundTintList(ColorStateList.valueOf(darkSurfaceColor));
        } else {
            holder.contentLayout.setBackgroundResource(R.drawable.bg_white_rounded_20);
            holder.fileNameText.setTextColor(Color.parseColor("#111827"));
            holder.actionButton.setColorFilter(Color.parseColor("#6B7280"));
            holder.menuButton.setColorFilter(Color.parseColor("#9CA3AF"));
            holder.progressText.setTextColor(Color.parseColor("#3148D9"));
            holder.speedText.setTextColor(Color.parseColor("#6B7280"));
            holder.completedSizeText.setTextColor(Color.parseColor("#6B7280"));
            holder.completedTimeText.setTextColor(Color.parseColor("#6B7280"));
            holder.progressBar.setProgressTintList(null);
            holder.progressBar.setProgressBackgroundTintList(null);
        }

        // Assigned only on the in-progress path below.
        long receivedBytes;
        if (isCompleted) {
            holder.downloadingDetails.setVisibility(View.GONE);
            holder.actionButton.setVisibility(View.GONE);
            holder.completedDetails.setVisibility(View.VISIBLE);
            holder.menuButton.setVisibility(View.VISIBLE);
            holder.completedSizeText.setText(sizeFormatted);

            // Appending three zeros multiplies by 1000 as text, so "12" becomes 12000 ms; a null
            // or blank date fails to parse and clears the text.
            try {
                // the stored time is in seconds
                long time = Long.parseLong(item.getDate() + "000");
                holder.completedTimeText.setText(this.dateFormat.format(time));
            } catch (Exception e) {
                holder.completedTimeText.setText("");
            }
        } else {
            holder.completedDetails.setVisibility(View.GONE);
            holder.menuButton.setVisibility(View.GONE);
            holder.downloadingDetails.setVisibility(View.VISIBLE);
            holder.actionButton.setVisibility(View.VISIBLE);

            int progress;
            // Non-numeric or null progress falls back to 0.
            try {
                progress = Integer.parseInt(item.getProgress());
            } catch (Exception e) {
                progress = 0;
            }

            // A paused task shows the paused label in the speed slot, whatever its speed. A speed
            // of "-1" is shown as blank.
            boolean isPaused = "taskStop".equals(item.getState());
            boolean isM3u8 = this.isM3u8(item);
            String statusText = !"-1".equals(item.getSpeed()) ? item.getSpeed() : "";
            holder.speedText.setText(isPaused ? this.activity.getString(R.string.download_status_paused) : statusText);

            long totalBytes;
            try {
                String totalString = item.getTotalSize();
                // A blank or bad total counts as 0, which later selects the m3u8 or indeterminate
                // display.
                totalBytes = !TextUtils.isEmpty(totalString) ? Long.parseLong(totalString.trim()) : 0L;
            } catch (Exception ex) {
                totalBytes = 0L;
            }

            try {
                String downloadedString = item.getDownloadedSize();
                receivedBytes = !TextUtils.isEmpty(downloadedString) ? Long.parseLong(downloadedString.trim()) : 0L;
            } catch (Exception ex) {
                receivedBytes = 0L;
            }

            // Cleared first because a recycled row may still be indeterminate from the
            // unknown-size case.
            holder.progressBar.setIndeterminate(false);
            if (isPaused) {
                holder.progressBar.setProgress(progress);
                if (totalBytes > 0L) {
                    // With no stored byte count, the amount is estimated from the percentage: a
                    // total of 2000 at 25% gives 500 bytes.
                    long displayBytes = receivedBytes > 0L ? receivedBytes : totalBytes * progress / 100L;
                    String downloadedSize = FileUtils.formatSize(displayBytes);
                    holder.progressText.setText(downloadedSize + " / " + sizeFormatted);
                } else if (isM3u8) {
                    holder.progressText.setText(progress + "%");
                } else if (receivedBytes > 0L) {
                    holder.progressText.setText(FileUtils.formatSize(receivedBytes));
                } else {
                    holder.progressText.setText(this.activity.getString(R.string.download_status_paused));
                }
            } else if (totalBytes > 0L) {
                long normalizedBytes = receivedBytes > 0L ? receivedBytes : totalBytes * progress / 100L;
                holder.progressBar.setProgress(progress);
                String downloadedSize = FileUtils.formatSize(normalizedBytes);
                holder.progressText.setText(downloadedSize + " / " + sizeFormatted);
            } else if (isM3u8) {
                holder.progressBar.setProgress(progress);
                holder.progressText.setText(progress + "%");
            } else {
                holder.progressBar.setIndeterminate(true);
                if (receivedBytes > 0L) {
                    holder.progressText.setText(FileUtils.formatSize(receivedBytes));
                } else {
                    holder.progressText.setText(this.activity.getString(R.string.download_title_downloading));
                }
            }

            // The icon shows the next action: play for a stopped task, retry on a red button for a
            // failed one, pause otherwise.
            if (item.getState().equals("taskStop")) {
                holder.actionButton.setImageResource(R.drawable.ic_download_v2_play);
            } else if (item.getState().equals("taskFail")) {
                holder.actionButton.setBackgroundResource(R.drawable.bg_red_rounded);
                holder.actionButton.setColorFilter(Color.WHITE);
                holder.actionButton.setImageResource(R.drawable.ic_download_v2_retry);
            } else {
                holder.actionButton.setImageResource(R.drawable.ic_download_v2_pause);
            }

            // Only in-progress rows get this listener; completed rows hide the button, so an old
            // listener there cannot be reached.
            holder.actionButton.setOnClickListener(v -> {
                int idx = holder.getAdapterPosition();
                if (idx != RecyclerView.NO_POSITION) {
                    this.activity.toggleTaskState(this.items.get(idx));
                }
            });
        }

        // Each row starts with the image view shown on a blue container; the type branches below
        // may override both.
        String extension = this.fileHelper.getExtension(item.getFileName());
        String fullPath = item.getSavePath() + File.separator + item.getFileName();
        File file = new File(fullPath);
        holder.iconText.setVisibility(View.GONE);
        holder.iconView.setVisibility(View.VISIBLE);
        applyIconBackground(holder, nightMode, R.drawable.bg_blue_light_rounded);

        // Types are tested in this order and the first match wins. An image gets a thumbnail only
        // if the file exists; otherwise it falls through to the document and unknown checks.
        if (this.fileHelper.isApk(extension)) {
            Glide.with(this.activity).load(ApiUrls.getFileImgUrl("apk")).into(holder.iconView);
            applyIconBackground(holder, nightMode, R.drawable.bg_green_light_rounded);
        } else if (this.fileHelper.isAudio(extension)) {
            Glide.with(this.activity).load(ApiUrls.getFileImgUrl("mp3")).into(holder.iconView);
            applyIconBackground(holder, nightMode, R.drawable.bg_purple_light_rounded);
        } else if (this.fileHelper.isVideo(extension)) {
            Glide.with(this.activity).load(ApiUrls.getFileImgUrl("mp4")).into(holder.iconView);
            applyIconBackground(holder, nightMode, R.drawable.bg_purple_light_rounded);
        } else if (this.fileHelper.isZip(extension) || this.fileHelper.isRar(extension)) {
            Glide.with(this.activity).load(ApiUrls.getFileImgUrl("zip")).into(holder.iconView);
            applyIconBackground(holder, nightMode, R.drawable.bg_orange_light_rounded);
        } else if (this.fileHelper.isImage(extension) && file.exists()) {
            RequestOptions options = new RequestOptions()
                    .centerCrop();
            Glide.with(this.activity)
                    .load(file)
                    .apply(options)
                    .into(holder.iconView);
            applyIconBackground(holder, nightMode, R.drawable.bg_blue_light_rounded);
        } else if (this.fileHelper.isDocument(extension)) {
            // Documents show their extension as text in place of an image.
            holder.iconView.setVisibility(View.GONE);
            holder.iconText.setVisibility(View.VISIBLE);
            holder.iconText.setText(extension.toUpperCase());
            holder.iconText.setTextColor(Color.parseColor("#EF4444"));
            applyIconBackground(holder, nightMode, R.drawable.bg_gray_light_rounded);
        } else {
            // Fallback for any extension none of the checks above matched.
            Glide.with(this.activity).load(R.drawable.format_unknown).into(holder.iconView);
            applyIconBackground(holder, nightMode, R.drawable.bg_gray_light_rounded);
        }

    }

    @Override
    public DownloadViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = this.inflater.inflate(R.layout.item_download_v2, parent, false);
        return new DownloadViewHolder(itemView);
    }

    /**
     * Selects every row unless all are already selected, in which case it clears them all.
     */
    public void toggleSelectAll() {
        boolean select = !this.isAllSelected();
        Collections.fill(this.selected, select);
        notifyDataSetChanged();
    }

    /**
     * Replaces the list and rebuilds the flags, so any current selection is lost.
     */
    public void setItems(ArrayList<DownloadV2Bean> items) {
        this.items = items;
        resetSelection();
        updateFlags();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Returns 0 while items is null.
        return this.items != null ? this.items.size() : 0;
    }

    /**
     * Looks up the row's views once per inflated layout so that binding does not repeat the
     * lookups.
     */
    public static class DownloadViewHolder extends RecyclerView.ViewHolder {
        LinearLayout sectionHeader;
        View sectionIndicator;
        TextView sectionTitle;
        LinearLayout contentLayout;
        CheckBox selectCheckBox;
        FrameLayout iconContainer;
        ImageView iconView;
        TextView iconText;
        TextView fileNameText;
        LinearLayout downloadingDetails;
        TextView progressText;
        TextView speedText;
        ProgressBar progressBar;
        LinearLayout completedDetails;
        TextView completedSizeText;
        TextView completedTimeText;
        ImageView actionButton;
        ImageView menuButton;

        public DownloadViewHolder(View itemView) {
            super(itemView);
            this.sectionHeader = itemView.findViewById(R.id.ll_section_header);
            this.sectionIndicator = itemView.findViewById(R.id.v_section_indicator);
            this.sectionTitle = itemView.findViewById(R.id.tv_section_title);
            this.contentLayout = itemView.findViewById(R.id.ll_content);
            this.selectCheckBox = itemView.findViewById(R.id.cb_select);
            this.iconContainer = itemView.findViewById(R.id.fl_icon_container);
            this.iconView = itemView.findViewById(R.id.iv_icon);
            this.iconText = itemView.findViewById(R.id.tv_icon_text);
            this.fileNameText = itemView.findViewById(R.id.tv_filename);
            this.downloadingDetails = itemView.findViewById(R.id.ll_downloading_details);
            this.progressText = itemView.findViewById(R.id.tv_download_progress_text);
            this.speedText = itemView.findViewById(R.id.tv_download_speed);
            this.progressBar = itemView.findViewById(R.id.pb_download);
            this.completedDetails = itemView.findViewById(R.id.ll_completed_details);
            this.completedSizeText = itemView.findViewById(R.id.tv_completed_size);
            this.completedTimeText = itemView.findViewById(R.id.tv_completed_time);
            this.actionButton = itemView.findViewById(R.id.btn_download_action);
            this.menuButton = itemView.findViewById(R.id.btn_menu);
        }
    }
}
