/*
 * Renders the bookmarks screen as one RecyclerView from a flat list of BookmarkRow entries, where
 * each row's type picks its layout: folder header, horizontal folder cards, a section header with
 * a delete icon, a bookmark card, or an empty state. The caller builds the rows and passes them to
 * setItems; setNetItems adds per-bookmark HTTP status badges. Selection state is selectMode plus a
 * set of bookmark ids: toggleSelection changes the set and reports the new count to the bookmark
 * listener, and leaving select mode clears it. Clicks are passed out through the four listener
 * interfaces set by the caller, which may be null at any time.
 */
package app.bookmark;

import android.graphics.Color;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.moduledatabase.sql.model.NewBookmarkBean;
import com.norvanex.modulebase.beans.BookNetItem;
import com.norvanex.modulefunc.activitys.BaseApplication;
import com.norvanex.moduleuser.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.prefs.BookmarkPrefs;
import app.util.ActivityLauncher;
import app.util.RoundedCornerTransform;
import app.util.ScreenUtils;
import app.util.ThemeUtils;
import app.util.UrlUtils;

/**
 * Bookmarks-only adapter.
 * Reuses FolderAdapter for the folder list and BookmarkAdapter.BookmarkItemHolder for bookmark
 * items.
 */
public class BookmarkAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Each row's type field must hold one of these six values, because getItemViewType returns it
     * unchanged and onCreateViewHolder throws for any other value.
     */
    private static final int TYPE_FOLDER_HEADER = 0;
    private static final int TYPE_FOLDER_CARDS = 1;
    private static final int TYPE_SECTION_HEADER_DELETABLE = 2;
    private static final int TYPE_BOOKMARK = 3;
    private static final int TYPE_EMPTY = 4;
    private static final int TYPE_SECTION_HEADER_NON_DELETABLE = 5;

    /**
     * Model class for the adapter
     */
    public static class BookmarkRow {
        /**
         * Chooses the view type. Only the fields that type's bind branch reads need values: title
         * for section headers, bookmark for bookmark rows, bookmarks for folder cards, and
         * emptyTitle/emptySubtitle for the empty state.
         */
        public int type;
        public String title;
        public NewBookmarkBean bookmark;
        /**
         * The list given to the nested FolderAdapter of a TYPE_FOLDER_CARDS row.
         */
        public List<NewBookmarkBean> bookmarks; // For FolderAdapter
        public boolean selectable;
        public String emptyTitle;
        public String emptySubtitle;

        public BookmarkRow(int type) {
            this.type = type;
        }
    }

    private List<BookmarkRow> items = new ArrayList<>();
    /**
     * Status results keyed by bookmark id. A null map or a missing key hides that bookmark's
     * status badge.
     */
    private HashMap<String, BookNetItem> netItems;
    private BookmarkViews.BookmarkListener bookmarkListener;
    private FolderAdapter.FolderClickListener folderListener;
    private DeleteListener deleteListener;
    private ManageFoldersListener manageFoldersListener;

    // Selection state
    private boolean selectMode = false;
    /**
     * Ids from NewBookmarkBean.getId() of the bookmarks currently selected. Bind reads it to
     * choose the check or uncheck icon.
     */
    private Set<String> selectedKeys = new HashSet<>();

    public interface DeleteListener {
        void onDeleteAll();

        void onDeleteItem();
    }

    public interface ManageFoldersListener {
        void onManageFolders();
    }

    public void setDeleteListener(DeleteListener l) {
        this.deleteListener = l;
    }

    public void setFolderListener(FolderAdapter.FolderClickListener l) {
        this.folderListener = l;
    }

    public void setListener(BookmarkViews.BookmarkListener l) {
        this.bookmarkListener = l;
    }

    public void setManageFoldersListener(ManageFoldersListener l) {
        this.manageFoldersListener = l;
    }

    /**
     * Get bookmark at given position, or null if not a bookmark
     */
    public NewBookmarkBean getBookmarkAt(int position) {
        // Any index outside 0..size-1, and any row that is not a bookmark, returns null instead of
        // throwing.
        if (position >= 0 && position < items.size()) {
            BookmarkRow row = items.get(position);
            if (row != null && row.type == TYPE_BOOKMARK) {
                return row.bookmark;
            }
        }
        return null;
    }

    /**
     * Get selected bookmark keys
     */
    public Set<String> getSelectedKeys() {
        // Returns the live field, not a copy, so it reflects later toggles and is emptied when
        // select mode is turned off.
        return selectedKeys;
    }

    public void setItems(List<BookmarkRow> rows) {
        // Copies the rows into the adapter's own list, so later changes to the caller's list are
        // not shown. Null leaves the adapter empty.
        items.clear();
        if (rows != null) items.addAll(rows);
        notifyDataSetChanged();
    }

    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
        // Only leaving select mode clears the selection. Entering it keeps whatever set is already
        // there.
        if (!selectMode) {
            selectedKeys.clear();
        }
        notifyDataSetChanged();
    }

    public void setNetItems(HashMap<String, BookNetItem> netItems) {
        this.netItems = netItems;
        notifyDataSetChanged(); // Refresh to show status codes
    }

    /**
     * Toggle selection for a bookmark
     */
    public void toggleSelection(NewBookmarkBean bookmark) {
        // Toggles by id, so two bean objects with the same id share one selection state. For
        // example, toggling ids a, b, then a again leaves {b}, and the listener receives 2 and
        // then 1.
        String key = bookmark.getId();
        if (selectedKeys.contains(key)) {
            selectedKeys.remove(key);
        } else {
            selectedKeys.add(key);
        }
        // Rebinds every row because any bookmark card could need a new check icon. The count is
        // reported after the set has changed.
        notifyDataSetChanged();
        if (bookmarkListener != null) {
            bookmarkListener.onSelectionChanged(selectedKeys.size());
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).type;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // One holder class per view type. Both section-header types use the same layout and differ
        // only in the deletable flag stored in the holder.
        switch (viewType) {
            case TYPE_FOLDER_HEADER: {
                View v =
                        inflater.inflate(
                                R.layout.item_bookmark_main_folder_header, parent, false);
                return new FolderHeaderHolder(v);
            }
            case TYPE_FOLDER_CARDS: {
                View v =
                        inflater.inflate(R.layout.item_bookmark_main_folder_cards, parent, false);
                return new FolderCardsHolder(v);
            }
            case TYPE_SECTION_HEADER_DELETABLE: {
                View v =
                        inflater.inflate(
                                R.layout.item_bookmark_main_section_header, parent, false);
                return new SectionHeaderHolder(v, true);
            }
            case TYPE_SECTION_HEADER_NON_DELETABLE: {
                View v =
                        inflater.inflate(
                                R.layout.item_bookmark_main_section_header, parent, false);
                return new SectionHeaderHolder(v, false);
            }
            case TYPE_BOOKMARK: {
                View v = inflater.inflate(R.layout.item_bookmark_list, parent, false);
                return new BookmarkAdapter.BookmarkItemHolder(v);
            }
            case TYPE_EMPTY: {
                View v = inflater.inflate(R.layout.item_bookmark_main_empty_state, parent, false);
                return new EmptyStateHolder(v);
            }
            default:
                // Only reached when a row's type is not one of the constants above.
                throw new IllegalArgumentException("Unknown view type: " + viewType);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        BookmarkRow row = items.get(position);
        // The night-mode flag is read on every bind, so a theme change shows after the next
        // rebind, for example after notifyDataSetChanged.
        boolean n = BaseApplication.getAppContext().getNightModeParent();

        // Each branch below matches one holder class and returns, so a holder is styled by exactly
        // one branch.
        if (holder instanceof FolderHeaderHolder) {
            FolderHeaderHolder h = (FolderHeaderHolder) holder;
            h.titleView.setTextColor(n ? ThemeUtils.colorGray : Color.parseColor("#9CA3AF"));
            h.manageView.setTextColor(n ? ThemeUtils.colorBlue : Color.parseColor("#3148D9"));
            h.manageView.setOnClickListener(
                    (v) -> {
                        if (manageFoldersListener != null) {
                            manageFoldersListener.onManageFolders();
                        }
                    });
            return;
        }

        if (holder instanceof FolderCardsHolder) {
            FolderCardsHolder h = (FolderCardsHolder) holder;
            // Each cards holder owns its own FolderAdapter, so every bind replaces that adapter's
            // folders and listener with the current row's values.
            h.folderAdapter.setFolders(row.bookmarks);
            h.folderAdapter.setListener(folderListener);
            return;
        }

        if (holder instanceof SectionHeaderHolder) {
            SectionHeaderHolder h = (SectionHeaderHolder) holder;
            h.titleView.setText(row.title);
            h.titleView.setTextColor(n ? ThemeUtils.colorGray : Color.parseColor("#9CA3AF"));
            // The flag read here was fixed when the holder was created. A
            // TYPE_SECTION_HEADER_DELETABLE header calls onDeleteItem, and a non-deletable header
            // calls onDeleteAll.
            h.deleteView.setOnClickListener(
                    (v) -> {
                        if (deleteListener != null) {
                            if (h.deletable) {
                                deleteListener.onDeleteItem();
                            } else {
                                deleteListener.onDeleteAll();
                            }
                        }
                    });
            if (n) {
                h.deleteView.setColorFilter(ThemeUtils.colorGray);
            } else {
                h.deleteView.setColorFilter(Color.parseColor("#9CA3AF"));
            }
            return;
        }

        if (holder instanceof BookmarkAdapter.BookmarkItemHolder) {
            BookmarkAdapter.BookmarkItemHolder h = (BookmarkAdapter.BookmarkItemHolder) holder;
            NewBookmarkBean b = row.bookmark;
            // The selection check uses the same id key as toggleSelection.
            boolean isSelected = selectedKeys.contains(b.getId());

            // Apply card background styling
            h.itemView.setBackground(ThemeUtils.createRoundRect(n ? ThemeUtils.colorNearBlack : Color.WHITE, 16));

            // Apply card margins
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) h.itemView.getLayoutParams();
            // Margins are set again on every bind, because recycled holders share layout params
            // with whatever row used them last. RecyclerView's layout params extend
            // MarginLayoutParams, so the cast holds.
            lp.leftMargin = ScreenUtils.dpToPx(24.0F);
            lp.rightMargin = ScreenUtils.dpToPx(24.0F);
            lp.bottomMargin = ScreenUtils.dpToPx(12.0F);
            h.itemView.setLayoutParams(lp);

            String title = b.getDisplayTitle();
            // Text containing a "<font" tag is parsed as HTML so its colour spans show. Any other
            // text, including null or empty, is set as plain text.
            if (!TextUtils.isEmpty(title) && title.contains("<font")) {
                h.titleView.setText(Html.fromHtml(title));
            } else {
                h.titleView.setText(title);
            }
            h.titleView.setTextColor(n ? ThemeUtils.colorLight : Color.parseColor("#111827"));

            String url = b.getDisplayUrl();
            if (!TextUtils.isEmpty(url) && url.contains("<font")) {
                h.urlView.setText(Html.fromHtml(url));
            } else {
                h.urlView.setText(url);
            }
            h.urlView.setTextColor(n ? ThemeUtils.colorGray : Color.parseColor("#6B7280"));

            // Bind net item (status code)
            if (this.netItems != null && this.netItems.containsKey(b.getId())) {
                // Colour bands by status code: 404 gives red, 301 yellow, 200 green, and anything
                // up to 199 (for example 0 or 100) gray. Each check is a strict greater-than, so
                // 400, 300 and 200 fall into the red, yellow and green bands.
                BookNetItem netItem = this.netItems.get(b.getId());
                h.statusView.setVisibility(View.VISIBLE);
                if (netItem.getStatusCode() > 399) {
                    h.statusView.setBackgroundResource(R.drawable.ignore_button_red);
                    h.statusView.setTextColor(Color.parseColor("#cc000a"));
                } else if (netItem.getStatusCode() > 299) {
                    h.statusView.setBackgroundResource(R.drawable.ignore_button_yellow);
                    h.statusView.setTextColor(Color.parseColor("#ff8800"));
                } else if (netItem.getStatusCode() > 199) {
                    h.statusView.setBackgroundResource(R.drawable.ignore_button_green);
                    h.statusView.setTextColor(Color.parseColor("#31a87e"));
                } else {
                    h.statusView.setBackgroundResource(R.drawable.ignore_button_gray);
                    h.statusView.setTextColor(Color.parseColor("#666666"));
                }
                h.statusView.setText("#" + netItem.getStatusCode());
                h.statusView.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Opens the detail screen for this bookmark's id and passes the
                                // card view along with the context.
                                ActivityLauncher.startNetCodeDetailActivity(
                                        v.getContext(), b.getId(), h.itemView);
                            }
                        });
            } else {
                // Hiding the badge here also clears a badge left by a bookmark that used this
                // recycled holder earlier.
                h.statusView.setVisibility(View.GONE);
            }

            // Selection UI - show check/uncheck icons instead of menu button
            h.checkView.setVisibility(selectMode ? View.VISIBLE : View.GONE);
            h.menuView.setVisibility(selectMode ? View.GONE : View.VISIBLE);
            // extraView is hidden in both modes.
            h.extraView.setVisibility(View.GONE);

            // Set check/uncheck icon based on selection state
            int iconRes = isSelected ? R.drawable.ic_bm_check_circle : R.drawable.ic_bm_uncheck_circle;
            h.checkView.setImageResource(iconRes);

            // Night mode tint
            if (n) {
                h.menuView.setColorFilter(ThemeUtils.colorGray);
            } else {
                h.menuView.clearColorFilter();
            }

            // Show starred badge for starred bookmarks
            if (h.starBadge != null) {
                // Starred state is read from preferences on each bind, keyed by bookmark id.
                boolean isStarred = BookmarkPrefs.isBookmarkStarred(b.getId());
                h.starBadge.setVisibility(isStarred ? View.VISIBLE : View.GONE);
            }

            // Forward clicks on the click area to the item
            if (h.clickArea != null) {
                // Sends taps on the click area to itemView's click listener below, so select-mode
                // toggling and onItemClick behave the same wherever the card is tapped.
                h.clickArea.setOnClickListener(
                        (v) -> h.itemView.performClick());

                // Always consumes the long press and opens the item menu, anchored to the menu
                // view, whether or not select mode is on.
                h.clickArea.setOnLongClickListener(
                        (v) -> {
                            if (bookmarkListener != null) {
                                bookmarkListener.onItemMenu(h.menuView, b);
                            }
                            return true;
                        });
            }

            // Load icon - use default placeholder when no icon URL
            final int defaultIcon = n ? com.norvanex.modulefunc.R.drawable.net_white : com.norvanex.modulefunc.R.drawable.net;
            // Icon sources in order: the stored favicon URL, then a URL derived from the
            // bookmark's URL, then the first letter of the title, and finally the default
            // drawable.
            String iconUrl = b.getFavIconUrl();
            if (TextUtils.isEmpty(iconUrl)) {
                // Try to derive icon URL from bookmark URL
                iconUrl = UrlUtils.getIconUrl(b.getUrl());
            }
            if (!TextUtils.isEmpty(iconUrl)) {
                h.letterView.setVisibility(View.GONE);
                h.iconView.setVisibility(View.VISIBLE);
                // Glide shows the night or day default drawable both while loading and when
                // loading fails, and crops the image to rounded corners.
                com.bumptech.glide.request.RequestOptions myOptions =
                        new com.bumptech.glide.request.RequestOptions()
                                .placeholder(defaultIcon)
                                .transform(
                                        new RoundedCornerTransform(
                                                h.iconView.getContext(), 20))
                                .error(defaultIcon)
                                .skipMemoryCache(false);
                com.bumptech.glide.Glide.with(h.iconView.getContext())
                        .load(iconUrl)
                        .apply(myOptions)
                        .into(h.iconView);
            } else if (!TextUtils.isEmpty(title)) {
                // Use title first letter as fallback
                h.letterView.setText(title.substring(0, 1).toUpperCase());
                h.letterView.setVisibility(View.VISIBLE);
                h.iconView.setVisibility(View.GONE);
            } else {
                // Use default placeholder icon
                h.letterView.setVisibility(View.GONE);
                h.iconView.setVisibility(View.VISIBLE);
                h.iconView.setImageResource(defaultIcon);
            }

            h.itemView.setOnClickListener(
                    (v) -> {
                        // In select mode a tap only toggles selection. Otherwise it opens the
                        // bookmark through the listener, if one is set.
                        if (selectMode) {
                            toggleSelection(b);
                        } else if (bookmarkListener != null) {
                            bookmarkListener.onItemClick(b);
                        }
                    });

            h.itemView.setOnLongClickListener(
                    (v) -> {
                        // In select mode the long press returns false, so it is not consumed and
                        // the menu does not open.
                        if (bookmarkListener != null && !selectMode) {
                            bookmarkListener.onItemMenu(h.menuView, b);
                            return true;
                        }
                        return false;
                    });

            h.menuView.setOnClickListener(
                    (v) -> {
                        // The menu button is hidden in select mode, and the check here also
                        // ignores its clicks in that state.
                        if (bookmarkListener != null && !selectMode) {
                            bookmarkListener.onItemMenu(v, b);
                        }
                    });
            return;
        }

        if (holder instanceof EmptyStateHolder) {
            EmptyStateHolder h = (EmptyStateHolder) holder;
            // Texts come from the row itself, so each empty-state row can show its own message.
            h.titleView.setText(row.emptyTitle);
            h.subtitleView.setText(row.emptySubtitle);

            h.containerView.setBackground(ThemeUtils.createRoundRect(
                    n ? ThemeUtils.colorNearBlack : Color.WHITE, 16));

            h.titleView.setTextColor(n ? ThemeUtils.colorLight : Color.parseColor("#111827"));
            h.subtitleView.setTextColor(n ? ThemeUtils.colorGray : Color.parseColor("#6B7280"));
            return;
        }
    }

    // ViewHolder for folder header section
    static class FolderHeaderHolder extends RecyclerView.ViewHolder {
        /**
         * Holds the folder-section title and the text view that calls ManageFoldersListener when
         * tapped.
         */
        TextView titleView;
        TextView manageView;

        public FolderHeaderHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_folder_title);
            manageView = itemView.findViewById(R.id.tv_manage_folders);
        }
    }

    // ViewHolder for folder cards - reuses FolderAdapter
    static class FolderCardsHolder extends RecyclerView.ViewHolder {
        RecyclerView cardList;
        FolderAdapter folderAdapter;

        /**
         * The inflated root view itself is cast to RecyclerView, so the cards layout's root must
         * be a RecyclerView.
         */
        public FolderCardsHolder(View itemView) {
            super(itemView);
            cardList = (RecyclerView) itemView;
            // The folder cards scroll horizontally inside the vertical bookmark list.
            cardList.setLayoutManager(new LinearLayoutManager(itemView.getContext(),
                    LinearLayoutManager.HORIZONTAL, false));
            folderAdapter = new FolderAdapter();
            cardList.setAdapter(folderAdapter);
        }
    }

    // ViewHolder for section headers
    static class SectionHeaderHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        ImageView deleteView;
        /**
         * Fixed for the lifetime of the holder. The bind step uses it to choose onDeleteItem or
         * onDeleteAll.
         */
        boolean deletable;

        public SectionHeaderHolder(View itemView, boolean deletable) {
            super(itemView);
            this.deletable = deletable;
            titleView = itemView.findViewById(R.id.tv_section_title);
            deleteView = itemView.findViewById(R.id.iv_delete);
        }
    }

    // ViewHolder for empty state
    static class EmptyStateHolder extends RecyclerView.ViewHolder {
        /**
         * The view that gets the rounded card background, which may differ from the holder's root
         * view.
         */
        View containerView;
        TextView titleView;
        TextView subtitleView;

        public EmptyStateHolder(View itemView) {
            super(itemView);
            containerView = itemView.findViewById(R.id.ll_empty_container);
            titleView = itemView.findViewById(R.id.tv_empty_title);
            subtitleView = itemView.findViewById(R.id.tv_empty_subtitle);
        }
    }
}
