/*
 * Shows a list of playback-history entries as themed cards, each with a cover, title, description,
 * duration, date label and an optional select checkbox. The constructor and init() read the
 * night-mode flag, pick the colours and fix the dates for today and yesterday. onBindViewHolder
 * reads that cached state for each row. refresh() and setItems() re-run init() before
 * notifyDataSetChanged(), so theme changes and date labels only update through them.
 * setSelectMode() shows or hides the checkboxes, whose checked state comes from the shared
 * selectedIds set.
 */
package app.bookmark;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.norvanex.modulebase.beans.HistoryChildBean;
import com.norvanex.modulefunc.activitys.BaseApplication;
import com.norvanex.moduleuser.R;
import com.norvanex.moduleuser.beans.HistoryPlayerItem;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import app.image.ImageLoader;
import app.util.ScreenUtils;
import app.util.ThemeUtils;

public class HistoryAdapter3 extends RecyclerView.Adapter<HistoryAdapter3.HistoryViewHolder> {

    /**
     * Caches the row's child views once per inflated layout, so binding does not search the view
     * tree again.
     */
    static class HistoryViewHolder extends RecyclerView.ViewHolder {
        View coverContainer;
        ImageView coverView;
        TextView titleView;
        TextView descView;
        TextView durationView;
        TextView dateView;
        CheckBox selectBox;

        HistoryViewHolder(View itemView) {
            super(itemView);
            coverContainer = itemView.findViewById(R.id.fl_cover_container);
            coverView = itemView.findViewById(R.id.iv_cover);
            titleView = itemView.findViewById(R.id.tv_title);
            descView = itemView.findViewById(R.id.tv_desc);
            durationView = itemView.findViewById(R.id.tv_duration);
            dateView = itemView.findViewById(R.id.tv_date);
            selectBox = itemView.findViewById(R.id.cb_select);
        }
    }

    public interface OnHistoryClickListener {
        void onItemClick(HistoryChildBean item);
    }

    private List<HistoryChildBean> items;
    private OnHistoryClickListener listener;
    private boolean selectMode = false;
    /**
     * Holds the ids of checked rows. It is only read here, and getSelectedIds hands out this same
     * set, so a caller's changes show on the next bind.
     */
    private HashSet<Long> selectedIds = new HashSet<>();

    // 夜间模式
    private boolean nightMode;
    // 夜间文字颜色
    private int nightTitleColor;
    private int nightDescColor;
    private int nightDateColor;
    // 白天文字颜色：深色 / 深色 50% / 深色 50%
    private int dayTitleColor;
    private int dayDescColor;         // 深色 50%
    private int dayDateColor;         // 深色 50%

    // 日期格式
    private SimpleDateFormat fullDateFormat;
    private SimpleDateFormat shortDateFormat;
    private String todayDate;
    private String yesterdayDate;

    /**
     * Keeps at most maxLength characters and adds "..." when cut, so a 600-character title becomes
     * 512 characters plus "...", 515 in all. Null or empty input is returned as it is.
     */
    private String ellipsize(String s, int maxLength) {
        if (TextUtils.isEmpty(s)) return s;
        if (s.length() <= maxLength) return s;
        return s.substring(0, maxLength) + "...";
    }

    /**
     * Text containing "<font" is parsed as HTML so its colour spans render. If parsing throws, the
     * raw string is shown instead. Empty results clear the view so a recycled row shows no old
     * text.
     */
    private void setTruncatedText(TextView tv, String text, int maxLen) {
        String t = ellipsize(text, maxLen);
        if (TextUtils.isEmpty(t)) {
            tv.setText("");
            return;
        }
        if (t.contains("<font")) {
            try {
                tv.setText(Html.fromHtml(t));
                return;
            } catch (Exception ignored) {}
        }
        tv.setText(t);
    }

    public HistoryAdapter3(List<HistoryChildBean> items) {
        this.items = items;
        init();
    }

    /**
     * Caches theme and date state for binding. Today and yesterday are fixed at call time, so the
     * labels stay as computed until refresh() or setItems() runs init() again.
     */
    private void init() {
        nightMode = BaseApplication.getAppContext().getNightModeParent();

        //夜间模式
        nightTitleColor = ThemeUtils.colorLight;
        // Night description and date text share the same gray.
        nightDateColor = nightDescColor = ThemeUtils.colorGray;
        //白天模式
        dayTitleColor = Color.parseColor("#1C1F4A");
        // The day description and date colours add a leading 80 alpha byte to the title colour,
        // giving the 50% shade.
        dayDescColor = Color.parseColor("#801C1F4A");
        dayDateColor = Color.parseColor("#801C1F4A");

        // 日期格式
        fullDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        shortDateFormat = new SimpleDateFormat("MM-dd");

        Date now = new Date();
        todayDate = fullDateFormat.format(now);

        Calendar cal = Calendar.getInstance();
        cal.setTime(now);
        // Subtracting through Calendar handles month and year boundaries, which plain string or
        // day arithmetic would not.
        cal.add(Calendar.DAY_OF_YEAR, -1);
        yesterdayDate = fullDateFormat.format(cal.getTime());
    }

    @NonNull
    @Override
    public HistoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_history_video_layer, parent, false);
        return new HistoryViewHolder(view);
    }

    /**
     * 格式化日期显示：今天/昨天/其他显示月-日
     */
    private String formatDateLabel(long timeMillis) {
        // Compares full year-month-day strings, so the same month and day in another year is not
        // labelled today. Dates older than yesterday fall back to month-day only.
        Date date = new Date(timeMillis);
        String dateStr = fullDateFormat.format(date);
        if (dateStr.equals(todayDate)) {
            return "今天";
        } else if (dateStr.equals(yesterdayDate)) {
            return "昨天";
        } else {
            return shortDateFormat.format(date);
        }
    }

    private GradientDrawable createRoundedBackground(int color, int radiusDp) {
        GradientDrawable drawable = new GradientDrawable();
        float radius = ScreenUtils.dpToPx(radiusDp);
        drawable.setColor(color);
        // The eight values are x/y radius pairs for top-left, top-right, bottom-right and
        // bottom-left, so only the top corners are rounded.
        drawable.setCornerRadii(new float[]{radius, radius, radius, radius, 0, 0, 0, 0});
        return drawable;
    }

    private GradientDrawable createNightCardBackground() {
        return ThemeUtils.createRoundRect(ThemeUtils.colorNearBlack,24);
    }

    @Override
    public void onBindViewHolder(@NonNull HistoryViewHolder holder, int position) {
        HistoryChildBean item = items.get(position);
        // The cast requires every list entry to be a HistoryPlayerItem.
        HistoryPlayerItem item2 = (HistoryPlayerItem) item;

        // 标题和描述截断到 512 个字符并加省略号
        setTruncatedText(holder.titleView, item2.getTitle(), 512);
        setTruncatedText(holder.descView, item2.getDesc(), 512);
        holder.durationView.setText(item2.getDuration());

        holder.dateView.setText(formatDateLabel(item2.getTime()));

        // 夜间/白天模式
        if (nightMode) {
            holder.titleView.setTextColor(nightTitleColor);
            holder.descView.setTextColor(nightDescColor);
            holder.dateView.setTextColor(nightDateColor);
            // 日期标签圆角背景
            int dateBgColor = ThemeUtils.colorDark30;
            GradientDrawable dateBg = ThemeUtils.createRoundRect(dateBgColor,8);
            holder.dateView.setBackground(dateBg);
            // 封面区域圆角背景
            holder.coverContainer.setBackground(createRoundedBackground(dateBgColor, 24));
            // 卡片：近黑背景圆角
            holder.itemView.setBackground(createNightCardBackground());
            // Night cards are flat, while day cards below get a 2dp shadow.
            holder.itemView.setElevation(0);
        } else {
            holder.titleView.setTextColor(dayTitleColor);
            holder.descView.setTextColor(dayDescColor);
            holder.dateView.setTextColor(dayDateColor);
            // 日期标签背景
            holder.dateView.setBackgroundResource(R.drawable.bg_video_date);
            // 封面占位背景
            holder.coverContainer.setBackgroundResource(R.drawable.bg_video_cover_placeholder);
            // 白天卡片背景
            holder.itemView.setBackgroundResource(R.drawable.bg_history_card);
            // 白天卡片阴影
            holder.itemView.setElevation(ScreenUtils.dpToPx(2.0F));
        }

        ImageLoader.getInstance().loadUrl(holder.coverView.getContext(),
                item2.getCoverUrl(),
                holder.coverView,
                0);

        // 多选模式
        if (selectMode) {
            holder.selectBox.setVisibility(View.VISIBLE);
            // 多选框样式：夜间/白天
            int checkboxDrawable = nightMode
                    ? R.drawable.sel_history_checkbox_night
                    : R.drawable.sel_history_checkbox;
            holder.selectBox.setButtonDrawable(checkboxDrawable);
            // setChecked is applied on every bind in select mode so a recycled checkbox does not
            // carry another row's state.
            holder.selectBox.setChecked(selectedIds.contains(item2.getId()));
        } else {
            // GONE rather than INVISIBLE frees the checkbox's space when not selecting.
            holder.selectBox.setVisibility(View.GONE);
        }
        holder.itemView.setOnClickListener(v -> {
            // The listener field is read at click time, so setListener after binding still takes
            // effect. The click passes the original list item, not the cast copy.
            if (listener != null) listener.onItemClick(item);
        });
    }

    /**
     * Re-reads night mode and recomputes the today and yesterday dates, then rebinds every row.
     */
    public void refresh() {
        init();
        notifyDataSetChanged();
    }

    /**
     * Replaces the list reference without copying it. Later changes to that list show only after a
     * notify call.
     */
    public void setItems(List<HistoryChildBean> newItems) {
        this.items = newItems;
        init();
        notifyDataSetChanged();
    }


    public List<HistoryChildBean> getItems() {
        return items;
    }

    public void setSelectMode(boolean mode) {
        this.selectMode = mode;
        // Rebinds every row so each checkbox appears or hides. selectedIds is left as it is when
        // the mode changes.
        notifyDataSetChanged();
    }

    public void setListener(OnHistoryClickListener l) {
        this.listener = l;
    }

    public HashSet<Long> getSelectedIds() {
        return selectedIds;
    }

    public boolean isSelectMode() {
        return selectMode;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can exist before data arrives.
        return items == null ? 0 : items.size();
    }
}
