/*
 * Shows a folder-and-bookmark list in a RecyclerView, styles each row for day or night mode, and
 * reports taps, long presses, star presses, selection changes and drags to one
 * BookmarkItemCallback. Rows without a URL are bound as folders and the rest as bookmarks.
 * Bookmark rows also show a favicon or letter, an optional URL line and a colored HTTP status chip
 * taken from netItems. The row list, the set of selected ids and the selection-mode flag are held
 * here and read by every bind. Each click listener is set again on every bind, so it always acts
 * on the bean of the current position.
 */
package app.bookmark;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.example.moduledatabase.sql.model.NewBookmarkBean;
import com.norvanex.modulebase.beans.BookNetItem;
import com.norvanex.modulefunc.activitys.BaseApplication;
import com.norvanex.moduleuser.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import com.bumptech.glide.request.RequestOptions;

import app.prefs.BookmarkPrefs;

import app.util.ActivityLauncher;
import app.util.RoundedCornerTransform;
import app.util.ScreenUtils;
import app.util.ThemeUtils;
import app.util.ToastUtils;
import app.util.UrlUtils;

import app.image.ImageLoader;

public class BookmarkAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Fixed colors. The text pair, white and the light red stroke are used in day mode only, and
     * night mode takes those roles from ThemeUtils. The deep red, orange, green and grey
     * status-chip colors apply in both modes, and colorRed is the night stroke.
     */
    private static final int colorTextPrimary = Color.parseColor("#111827");
    private static final int colorTextSecondary = Color.parseColor("#6B7280");
    private static final int colorRedDeep = Color.parseColor("#cc000a");
    private static final int colorOrange = Color.parseColor("#ff8800");
    private static final int colorGreen = Color.parseColor("#31a87e");
    private static final int colorGrey = Color.parseColor("#666666");
    private static final int colorWhite = Color.parseColor("#FFFFFF");
    private static final int colorRedLight = Color.parseColor("#FCA5A5");
    private static final int colorRed = Color.parseColor("#EF4444");

    /**
     * Backing list for all positions. setBookmarks copies entries into it, moveItem reorders it in
     * place, and getBookmarks hands out this same list, so a caller's edits change what the
     * adapter shows.
     */
    private final List<NewBookmarkBean> bookmarks = new ArrayList<>();
    /**
     * Holds bean ids, not URLs: every add, remove and contains call keys on getId().
     */
    private final Set<String> selectedUrls = new HashSet<>();
    /**
     * While true, rows show the check and move icons instead of the menu icon, and a tap on a card
     * toggles its selection instead of opening it.
     */
    private boolean selectionMode = false;
    /**
     * Both flags are read again by refreshTheme at the start of every bind, so a theme or
     * preference change shows up on the next rebind.
     */
    private boolean nightMode;
    private boolean showUrls;
    private final RequestOptions imageOptions;
    /**
     * One dp. It is used only as the border width of starred cards.
     */
    private final int strokeWidth;
    private final int cornerRadius = ScreenUtils.dpToPx(16.0F);
    /**
     * Keyed by bean id. While this map is null, no row shows a status chip.
     */
    private HashMap<String, BookNetItem> netItems;
    /**
     * Shown while a favicon loads, when it fails, and when a row has neither an icon URL nor a
     * title.
     */
    private final Drawable defaultNightIcon;
    private final Drawable defaultIcon;

    public interface BookmarkItemCallback {
        void onBookmarkClick(NewBookmarkBean bean);
        void onFolderClick(NewBookmarkBean bean);
        void onStarClick(NewBookmarkBean bean);
        void onItemLongClick(View anchor, NewBookmarkBean bean);
        void onSelectionChanged(int count);
        void onStartDrag(RecyclerView.ViewHolder holder);
        void onDragEnd(RecyclerView.ViewHolder holder);
    }

    private BookmarkItemCallback listener;

    /**
     * Resolves the stroke width, icon options and placeholder drawables once. Stable ids come from
     * getItemId, so RecyclerView can match rows to holders across notifyDataSetChanged calls.
     */
    public BookmarkAdapter() {
        this.nightMode = BaseApplication.getAppContext().getNightModeParent();
        this.showUrls = BookmarkPrefs.getBoolean("bookurls", false);
        this.strokeWidth = ScreenUtils.dpToPx(1.0F);
        this.imageOptions = new RequestOptions()
                .transform(new RoundedCornerTransform(BaseApplication.getAppContext(), 20))
                .dontAnimate();
        this.defaultNightIcon = BaseApplication.getAppContext().getResources().getDrawable(com.norvanex.modulefunc.R.drawable.net_white);
        this.defaultIcon = BaseApplication.getAppContext().getResources().getDrawable(com.norvanex.modulefunc.R.drawable.net);
        setHasStableIds(true);
    }

    public void setListener(BookmarkItemCallback listener) {
        this.listener = listener;
    }

    private void refreshTheme() {
        nightMode = BaseApplication.getAppContext().getNightModeParent();
        showUrls = BookmarkPrefs.getBoolean("bookurls", false);
    }

    /**
     * A null argument leaves the list empty. The list is refreshed in full because no diff is
     * computed.
     */
    public void setBookmarks(List<NewBookmarkBean> items) {
        bookmarks.clear();
        if (items != null) {
            bookmarks.addAll(items);
        }
        notifyDataSetChanged();
    }

    public List<NewBookmarkBean> getBookmarks() {
        return bookmarks;
    }

    /**
     * Leaving selection mode drops every selected id but does not call onSelectionChanged.
     * Callers must reset their own count.
     */
    public void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;
        if (!selectionMode) {
            selectedUrls.clear();
        }
        notifyDataSetChanged();
    }

    public boolean isSelectionMode() {
        return selectionMode;
    }

    public Set<String> getSelectedUrls() {
        return selectedUrls;
    }

    public void setNetItems(HashMap<String, BookNetItem> netItems) {
        this.netItems = netItems;
        notifyDataSetChanged();
    }

    /**
     * Flips one id in or out of the selection. Only that row is redrawn when its position is
     * found; an empty id or an id not in the list falls back to a full refresh. The listener then
     * gets the new count. For example, with 5 ids selected, toggling a selected row reports 4.
     */
    public void toggleSelection(NewBookmarkBean bean) {
        String key = bean.getId();
        int position = indexOfBookmark(key);
        if (selectedUrls.contains(key)) {
            selectedUrls.remove(key);
        } else {
            selectedUrls.add(key);
        }

        if (position >= 0) {
            notifyItemChanged(position);
        } else {
            notifyDataSetChanged();
        }
        if (listener != null) {
            listener.onSelectionChanged(selectedUrls.size());
        }
    }


    /**
     * Decides by count alone. When the number of selected ids equals the row count, the selection
     * is cleared; otherwise every row's id is added. For example, with 2 of 3 rows selected, the
     * call ends with 3. On an empty list 0 equals 0, so the listener is told 0.
     */
    public void toggleSelectAll() {
        if (selectedUrls.size() == bookmarks.size()) {
            selectedUrls.clear();
        } else {
            for (NewBookmarkBean bean : bookmarks) {
                selectedUrls.add(bean.getId());
            }
        }
        notifyDataSetChanged();
        if (listener != null) {
            listener.onSelectionChanged(selectedUrls.size());
        }
    }

    @Override
    public int getItemCount() {
        return bookmarks.size();
    }

    /**
     * An empty or null id gives NO_ID. Any other id gives its String hashCode widened to long, so
     * the same id keeps the same item id between refreshes.
     */
    @Override
    public long getItemId(int position) {
        String key = bookmarks.get(position).getId();
        return TextUtils.isEmpty(key) ? RecyclerView.NO_ID : key.hashCode();
    }

    /**
     * Type 0 (folder) is chosen when the URL is null or empty, and type 1 (bookmark) is chosen
     * otherwise. onCreateViewHolder uses the same two values to pick a layout.
     */
    @Override
    public int getItemViewType(int position) {
        return TextUtils.isEmpty(bookmarks.get(position).getUrl()) ? 0 : 1;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == 0) {
            View view = inflater.inflate(R.layout.item_folder_list, parent, false);
            return new FolderViewHolder(view);
        }
        View view = inflater.inflate(R.layout.item_bookmark_list, parent, false);
        return new BookmarkViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Done before every bind, so the colors below match the current night mode and URL
        // preference.
        refreshTheme();
        NewBookmarkBean bean = bookmarks.get(position);
        // Selection is looked up by id, so it follows the bean when rows are moved or reloaded.
        boolean selected = selectedUrls.contains(bean.getId());
        if (holder instanceof FolderViewHolder) {
            bindFolder((FolderViewHolder) holder, bean, selected);
            return;
        }
        if (holder instanceof BookmarkViewHolder) {
            bindBookmark((BookmarkViewHolder) holder, bean, selected);
        }
    }

    /**
     * The star state is read from preferences on each bind, so the border and badge follow
     * toggleStar after the next rebind of this row.
     */
    private void bindBookmark(BookmarkViewHolder holder, NewBookmarkBean bean, boolean selected) {
        boolean isStarred = BookmarkPrefs.isBookmarkStarred(bean.getId());
        applyCardStyle(holder.itemView, isStarred); // Pass star status to apply border
        String title = bean.getDisplayTitle();
        bindTitle(holder.titleView, title);
        bindNetStatus(holder, bean);
        bindUrl(holder.urlView, bean);
        bindClicks(holder.itemView, holder.checkIcon, holder.moreIcon, holder.moveIcon, bean, selected, false, holder);
        bindIcon(holder, bean, title);

        // Star indicator
        if (holder.starIcon != null) {
            holder.starIcon.setVisibility(isStarred ? View.VISIBLE : View.GONE);
        }

        // Icon background forwards clicks to the card
        if (holder.iconBackground != null) {
            // Routing the tap through the card means the icon follows the same selection-or-open
            // choice as the rest of the row.
            holder.iconBackground.setOnClickListener(v -> {
                holder.itemView.performClick();
            });

            // Returning true consumes the long press, so releasing it does not also deliver the
            // forwarded click.
            holder.iconBackground.setOnLongClickListener(v -> {
                if (listener != null) {
                    listener.onStarClick(bean);
                }
                return true;
            });
        }
    }

    /**
     * Folder rows share the card style, title, icon forwarding and click handling with bookmark
     * rows. They have no favicon, URL or status chip, and they add a child count.
     */
    private void bindFolder(FolderViewHolder holder, NewBookmarkBean bean, boolean selected) {
        boolean isStarred = BookmarkPrefs.isBookmarkStarred(bean.getId());
        applyCardStyle(holder.itemView, isStarred); // Pass star status to apply border
        bindTitle(holder.titleView, bean.getDisplayTitle());
        if (holder.iconBackground != null) {
            holder.iconBackground.setOnClickListener(v -> {
                holder.itemView.performClick();
            });

            holder.iconBackground.setOnLongClickListener(v -> {
                if (listener != null) {
                    listener.onStarClick(bean);
                }
                return true;
            });
        }
        // A folder whose id is "-2" never shows a count. It still gets the click wiring, with
        // folder set to true.
        if (TextUtils.equals("-2", bean.getId())) {
            holder.countView.setVisibility(View.GONE);
            bindClicks(holder.itemView, holder.checkIcon, holder.moreIcon, holder.moveIcon, bean, selected, true, holder);
            return;
        }
        // A child count of -1 means the count is not known, so the size of the children list is
        // used instead, or 0 when that list is null. For example, -1 with 4 children shows "4"
        // followed by the folder-count string. Any result of 0 or below hides the count view.
        int count = bean.getChildCount();
        if (count == -1) {
            count = bean.getChildren() != null ? bean.getChildren().size() : 0;
        }
        if (count <= 0) {
            holder.countView.setVisibility(View.GONE);
        } else {
            holder.countView.setVisibility(View.VISIBLE);
            holder.countView.setText(count + holder.itemView.getContext().getString(R.string.foder_num));
            holder.countView.setTextColor(nightMode ? ThemeUtils.colorGray : colorTextSecondary);
        }
        bindClicks(holder.itemView, holder.checkIcon, holder.moreIcon, holder.moveIcon, bean, selected, true, holder);
    }

    /**
     * Sets the icons for selection mode, then sets every listener again for this bean. The folder
     * flag chooses which open callback a tap reaches.
     */
    private void bindClicks(View card, ImageView checkIcon, ImageView moreIcon, ImageView moveIcon, NewBookmarkBean bean, boolean selected, boolean folder, RecyclerView.ViewHolder holder) {
        checkIcon.setVisibility(selectionMode ? View.VISIBLE : View.GONE);
        moreIcon.setVisibility(selectionMode ? View.GONE : View.VISIBLE);
        moveIcon.setVisibility(selectionMode ? View.VISIBLE : View.GONE);
        // The check image must be set on every bind, because a recycled holder may still show
        // another row's checked state.
        checkIcon.setImageResource(selected ? R.drawable.ic_bm_check_circle : R.drawable.ic_bm_uncheck_circle);
        applyIconTint(moreIcon);
        applyIconTint(moveIcon);
        // Consumes the touch, so a tap starts the drag once, on ACTION_DOWN, and the click listener
        // does not start a second one after UP has ended it. CANCEL is reported like UP so a drag
        // that is taken over still ends.
        moveIcon.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) if(listener != null)listener.onStartDrag(holder);
            if (event.getAction() == MotionEvent.ACTION_UP||event.getAction() == MotionEvent.ACTION_CANCEL) if(listener != null)listener.onDragEnd(holder);
            return true;
        });
        moveIcon.setOnClickListener(v -> {
            if(listener != null)listener.onStartDrag(holder);
        });
        // In selection mode a tap only toggles the row and never opens it. Outside selection mode
        // it opens the folder or bookmark, if a listener is set.
        card.setOnClickListener(v -> {
            if (selectionMode) {
                toggleSelection(bean);
                return;
            }
            if (listener != null) {
                if (folder) {
                    listener.onFolderClick(bean);
                } else {
                    listener.onBookmarkClick(bean);
                }
            }
        });
        // The menu is anchored to the more icon even when the press lands elsewhere on the card.
        // Returning false in selection mode, or when no listener is set, leaves the press
        // unconsumed.
        card.setOnLongClickListener(v -> {
            if (listener != null && !selectionMode) {
                listener.onItemLongClick(moreIcon, bean);
                return true;
            }
            return false;
        });
        // A tap on the menu icon opens the same menu as a long press, but anchored to the icon
        // itself. It does nothing in selection mode.
        moreIcon.setOnClickListener(v -> {
            if (listener != null && !selectionMode) {
                listener.onItemLongClick(v, bean);
            }
        });
    }

    /**
     * Chooses what fills the icon slot. A saved favicon URL comes first; if there is none,
     * UrlUtils derives one from the page URL. If no icon URL results, the first title character is
     * shown in upper case (a title of "news" shows "N"). With no title either, the placeholder is
     * set directly.
     */
    private void bindIcon(BookmarkViewHolder holder, NewBookmarkBean bean, String title) {
        Drawable placeholder = nightMode ? defaultNightIcon : defaultIcon;
        String url = bean.getUrl();
        String iconUrl = bean.getFavIconUrl();
        if (TextUtils.isEmpty(iconUrl)) {
            iconUrl = UrlUtils.getIconUrl(url);
        }
        if (!TextUtils.isEmpty(iconUrl)) {
            holder.iconLetter.setVisibility(View.GONE);
            holder.iconView.setVisibility(View.VISIBLE);
            ImageLoader.with(holder.iconView.getContext())
                    .load(iconUrl)
                    .apply(imageOptions.placeholder(placeholder).error(placeholder))
                    .into(holder.iconView);
        } else if (!TextUtils.isEmpty(title)) {
            holder.iconLetter.setText(title.substring(0, 1).toUpperCase());
            holder.iconLetter.setVisibility(View.VISIBLE);
            holder.iconView.setVisibility(View.GONE);
        } else {
            holder.iconLetter.setVisibility(View.GONE);
            holder.iconView.setVisibility(View.VISIBLE);
            holder.iconView.setImageDrawable(placeholder);
        }
    }

    /**
     * Shows the last HTTP status for this bookmark as "#code" on a colored chip. Codes above 399
     * are red, 300–399 are yellow, 200–299 are green, and anything else, including 0 or 1xx, is
     * grey. For example, 404 is red, 301 is yellow and 200 is green. Tapping the chip opens the
     * status detail screen for this id.
     */
    private void bindNetStatus(BookmarkViewHolder holder, NewBookmarkBean bean) {
        if (netItems == null || !netItems.containsKey(bean.getId())) {
            holder.statusView.setVisibility(View.GONE);
            return;
        }
        BookNetItem item = netItems.get(bean.getId());
        // An id can be present in the map with a null value; that case hides the chip just like a
        // missing key.
        if (item == null) {
            holder.statusView.setVisibility(View.GONE);
            return;
        }

        holder.statusView.setVisibility(View.VISIBLE);
        int code = item.getStatusCode();
        if (code > 399) {
            holder.statusView.setBackgroundResource(R.drawable.ignore_button_red);
            holder.statusView.setTextColor(colorRedDeep);
        } else if (code > 299) {
            holder.statusView.setBackgroundResource(R.drawable.ignore_button_yellow);
            holder.statusView.setTextColor(colorOrange);
        } else if (code > 199) {
            holder.statusView.setBackgroundResource(R.drawable.ignore_button_green);
            holder.statusView.setTextColor(colorGreen);
        } else {
            holder.statusView.setBackgroundResource(R.drawable.ignore_button_gray);
            holder.statusView.setTextColor(colorGrey);
        }
        holder.statusView.setText("#" + code);
        holder.statusView.setOnClickListener(v -> {
            ActivityLauncher.startNetCodeDetailActivity(v.getContext(), bean.getId(), holder.itemView);
        });
    }

    /**
     * Only titles that contain "<font" are parsed as HTML. Other titles are set as plain text, so
     * characters such as "<" stay literal.
     */
    private void bindTitle(TextView view, String title) {
        if (!TextUtils.isEmpty(title) && title.contains("<font")) {
            view.setText(Html.fromHtml(title));
        } else {
            view.setText(title);
        }
        view.setTextColor(nightMode ? ThemeUtils.colorLight : colorTextPrimary);
    }

    /**
     * Hidden unless the "bookurls" preference is on. A bookmark with a file path shows "path |
     * url". When the URL holds "<font" markup, the whole joined string is parsed as HTML,
     * including the path.
     */
    private void bindUrl(TextView view, NewBookmarkBean bean) {
        if (!showUrls) {
            view.setVisibility(View.GONE);
            return;
        }
        view.setVisibility(View.VISIBLE);
        CharSequence text = bean.getDisplayUrl();
        boolean richUrl = !TextUtils.isEmpty(text) && text.toString().contains("<font");
        if (!TextUtils.isEmpty(bean.getFilePath())) {
            if (richUrl) {
                text = Html.fromHtml(bean.getFilePath() + " | " + text);
            } else {
                text = bean.getFilePath() + " | " + text;
            }
        } else if (richUrl) {
            text = Html.fromHtml(text.toString());
        }
        view.setText(text);
        view.setTextColor(nightMode ? ThemeUtils.colorGray : colorTextSecondary);
    }
    /**
     * Restyles the card's existing GradientDrawable in place, or creates one on first use, so a
     * recycled row keeps a single background. An unstarred card gets width 0 and color 0, which
     * removes any border left by an earlier starred row.
     */
    private void applyCardStyle(View card, boolean isStarred) {
        GradientDrawable drawable;
        if (card.getBackground() instanceof GradientDrawable) {
            drawable = (GradientDrawable) card.getBackground();
        } else {
            drawable = new GradientDrawable();
            card.setBackground(drawable);
        }
        drawable.setCornerRadius(cornerRadius);
        drawable.setColor(nightMode ? ThemeUtils.colorNearBlack : colorWhite);
        // Show border only if starred, regardless of selection mode
        int width = isStarred ? strokeWidth : 0;
        int strokeColor = isStarred ?
                (nightMode ? colorRed : colorRedLight) : 0;
        drawable.setStroke(width, strokeColor);
    }



    /**
     * The filter must be cleared in day mode, because a recycled icon may still carry the night
     * tint.
     */
    private void applyIconTint(ImageView img) {
        if (nightMode) {
            img.setColorFilter(ThemeUtils.colorGray);
        } else {
            img.clearColorFilter();
        }
    }

    /**
     * Moves one row by swapping it with each neighbor in turn, so the rows in between shift by
     * one. For example, moving from 1 to 4 swaps (1,2), (2,3) and (3,4); the row ends at 4 and the
     * old rows 2–4 move up to 1–3. Both positions must be valid indexes, or Collections.swap
     * throws.
     */
    public void moveItem(int fromPosition, int toPosition) {
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(bookmarks, i, i + 1);
            }
        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(bookmarks, i, i - 1);
            }
        }
        notifyItemMoved(fromPosition, toPosition);
    }

    /**
     * Flips the star in preferences, gives an 18 ms vibration and shows a toast for the new state,
     * which it returns. The vibration uses VibrationEffect on API 26 and above and the older call
     * below that. Any exception from vibration is caught, so the toast still appears. No row is
     * redrawn here.
     */
    public static boolean toggleStar(Context context, NewBookmarkBean bean) {
        boolean starred = BookmarkPrefs.toggleBookmarkStar(bean.getId());
        try {
            Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            if (vibrator != null && vibrator.hasVibrator()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    vibrator.vibrate(VibrationEffect.createOneShot(18, VibrationEffect.DEFAULT_AMPLITUDE));
                } else {
                    vibrator.vibrate(18);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        ToastUtils.showShortToast(context, context.getString(starred ? R.string.bookmark_star : R.string.bookmark_unstar));
        return starred;
    }

    /**
     * Linear scan by id. It returns -1 for an empty or null id and for an id that is not in the
     * list.
     */
    private int indexOfBookmark(String id) {
        if (TextUtils.isEmpty(id)) {
            return -1;
        }
        for (int i = 0; i < bookmarks.size(); i++) {
            if (TextUtils.equals(id, bookmarks.get(i).getId())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Views are looked up once per holder. starIcon and iconBackground may be absent from the
     * layout, so bindBookmark checks them for null.
     */
    static class BookmarkViewHolder extends RecyclerView.ViewHolder {
        ImageView checkIcon;
        ImageView moreIcon;
        ImageView moveIcon;
        ImageView iconView;
        TextView titleView;
        TextView urlView;
        TextView iconLetter;
        TextView statusView;
        View starIcon;
        FrameLayout iconBackground;

        public BookmarkViewHolder(@NonNull View itemView) {
            super(itemView);
            checkIcon = itemView.findViewById(R.id.iv_check);
            moreIcon = itemView.findViewById(R.id.iv_more);
            moveIcon = itemView.findViewById(R.id.iv_move);
            iconView = itemView.findViewById(R.id.iv_icon);
            titleView = itemView.findViewById(R.id.tv_title);
            urlView = itemView.findViewById(R.id.tv_url);
            iconLetter = itemView.findViewById(R.id.tv_icon_letter);
            statusView = itemView.findViewById(R.id.tv_status);
            starIcon = itemView.findViewById(R.id.iv_star_badge);
            iconBackground = itemView.findViewById(R.id.fl_icon_bg);
        }
    }

    /**
     * The bookmark row of the main list (BookmarkAdapter2): the same item_bookmark_list layout,
     * seen with its tap area, star badge and the check / menu icons of select mode.
     */
    static class BookmarkItemHolder extends RecyclerView.ViewHolder {
        ImageView checkView;
        ImageView menuView;
        View extraView;
        ImageView iconView;
        TextView letterView;
        TextView titleView;
        TextView urlView;
        TextView statusView;
        View starBadge;
        View clickArea;

        public BookmarkItemHolder(@NonNull View itemView) {
            super(itemView);
            checkView = itemView.findViewById(R.id.iv_check);
            menuView = itemView.findViewById(R.id.iv_more);
            extraView = itemView.findViewById(R.id.iv_move);
            iconView = itemView.findViewById(R.id.iv_icon);
            letterView = itemView.findViewById(R.id.tv_icon_letter);
            titleView = itemView.findViewById(R.id.tv_title);
            urlView = itemView.findViewById(R.id.tv_url);
            statusView = itemView.findViewById(R.id.tv_status);
            starBadge = itemView.findViewById(R.id.iv_star_badge);
            clickArea = itemView.findViewById(R.id.ll_click_area);
        }
    }

    /**
     * iconBackground may be absent from the folder layout, so bindFolder checks it for null. The
     * other views are used without a check.
     */
    static class FolderViewHolder extends RecyclerView.ViewHolder {
        ImageView checkIcon;
        ImageView moreIcon;
        ImageView moveIcon;
        TextView titleView;
        TextView countView;
        View iconBackground;


        public FolderViewHolder(@NonNull View itemView) {
            super(itemView);
            checkIcon = itemView.findViewById(R.id.iv_check);
            moreIcon = itemView.findViewById(R.id.iv_more);
            moveIcon = itemView.findViewById(R.id.iv_move);
            titleView = itemView.findViewById(R.id.tv_title);
            countView = itemView.findViewById(R.id.tv_count);
            iconBackground = itemView.findViewById(R.id.fl_icon_bg);
        }
    }
}
