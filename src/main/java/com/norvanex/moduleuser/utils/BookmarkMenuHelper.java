/*
 * Builds and shows a bottom action sheet for one bookmark or bookmark folder. The sheet has a
 * header with the title, the URL or a folder label, an icon, the date added and a clickable
 * breadcrumb path, followed by actions that depend on whether the entry has a URL and on the
 * hidePath flag. An entry counts as a folder only when its URL is empty. The breadcrumb walks
 * parent ids upward through BookmarkDao and turns each folder into a span; a tap sends that folder
 * and its id chain from the root to PathClickListener. Some actions act directly through EventBus,
 * prefs, the DAO or the clipboard, and others go to BookmarkActionCallback or open an edit dialog.
 */
package com.norvanex.moduleuser.utils;

import android.app.Activity;
import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.example.moduledatabase.sql.model.NewBookmarkBean;
import com.geek.thread.GeekThreadPools;
import com.kongzue.dialog.v3.InputDialog;
import com.kongzue.dialog.v3.MessageDialog;
import com.kongzue.dialog.v3.TipDialog;
import com.kongzue.dialog.v3.WaitDialog;
import com.norvanex.modulebase.events.HomeActivityEvent;
import com.norvanex.modulebase.events.UpdateGridFirstEvent;
import com.norvanex.modulebase.views.ActionSheet;
import com.norvanex.modulefunc.activitys.BaseApplication;
import com.norvanex.moduleuser.R;
import com.norvanex.moduleuser.ui.view.BookmarkEditDialog;

import custom.BookmarkManager;

import dao.BookmarkDao;
import app.database.dao.LauncherIconDao;
import app.prefs.BookmarkPrefs;
import app.util.AppUtils;
import app.util.DeviceUtils;
import app.util.RoundedCornerTransform;
import app.util.ThemeUtils;
import app.util.UrlUtils;
import app.util.WebUtils;

import java.util.ArrayList;

import com.bumptech.glide.request.RequestOptions;

/**
 * 书签操作菜单帮助类 用于显示书签的操作菜单
 */
public class BookmarkMenuHelper {

    /**
     * Receives a breadcrumb tap. The folder bean carries only id and title, and pathIds lists ids
     * from the root down to and including that folder.
     */
    public interface PathClickListener {
        void onPathClick(NewBookmarkBean folder, ArrayList<String> pathIds);
    }

    /** 回调接口，用于处理需要外部逻辑的操作 */
    public interface BookmarkActionCallback {
        /** 删除操作 */
        void onDelete(NewBookmarkBean bookmark);

        /** 刷新列表 */
        void onRefresh(NewBookmarkBean bookmark);

        /** 预览操作 */
        void onPreview(String url);
    }

    /**
     * One breadcrumb segment: key is the folder id passed back on click, label is the text shown
     * in the path.
     */
    private static class PathItem {
        final String key;
        final String label;

        PathItem(String key, String label) {
            this.key = key;
            this.label = label;
        }
    }

    /**
     * 显示书签操作菜单（普通版本）
     *
     * @param anchor 菜单关闭后重新获取焦点的View
     * @param context 上下文
     * @param bookmark 书签数据
     * @param callback 回调接口
     * @param hidePath 是否隐藏路径
     * @param updateGridFirstEmitter 新标签页打开后执行的回调
     */
    public static void showBookmarkMenu(
            View anchor,
            Context context,
            NewBookmarkBean bookmark,
            BookmarkActionCallback callback,
            boolean hidePath,
            Runnable updateGridFirstEmitter) {
        // Passing a null PathClickListener still shows the breadcrumb text, but its segments get
        // no click spans.
        showBookmarkMenuWithPath(anchor, context, bookmark, callback, hidePath, updateGridFirstEmitter, null);
    }

    /**
     * Same as showBookmarkMenu, but breadcrumb segments become tappable when pathClickListener is
     * non-null. A tap reports the folder and dismisses the sheet.
     */
    public static void showBookmarkMenuWithPath(
            View anchor,
            Context context,
            NewBookmarkBean bookmark,
            BookmarkActionCallback callback,
            boolean hidePath,
            Runnable updateGridFirstEmitter,
            PathClickListener pathClickListener) {
        // Night mode is read once here and drives every color choice below, so the sheet keeps its
        // colors if the mode changes while it is open.
        boolean isNight = BaseApplication.getAppContext().getNightModeParent();

        ActionSheet actionSheet = new ActionSheet(context);
        // After the sheet closes, focus goes back to the anchor view. A null anchor skips this
        // step.
        actionSheet.onDismissListener(
                new per.goweii.anylayer.Layer.OnDismissListener() {
                    @Override
                    public void onDismissing(per.goweii.anylayer.Layer layer) {}

                    @Override
                    public void onDismissed(per.goweii.anylayer.Layer layer) {
                        if (anchor != null) {
                            anchor.requestFocus();
                        }
                    }
                });
        // The dim color behind the sheet follows night mode, using the overlay color at night and
        // the shadow color by day.
        actionSheet.setCornerRadius(0.05f)
                .setDimColor(isNight ? ThemeUtils.colorOverlay : ThemeUtils.colorShadow);

        // 设置自定义标题 View
        android.view.View headerView =
                android.view.LayoutInflater.from(context)
                        .inflate(R.layout.layout_bookmark_action_header, null);
        // tvPath and flIconBg are null-checked below, so layouts without them still work. The
        // other views are used without checks and must exist in the layout.
        android.widget.TextView tvTitle = headerView.findViewById(R.id.tv_site_title);
        android.widget.TextView tvUrl = headerView.findViewById(R.id.tv_site_url);
        android.widget.TextView tvTime = headerView.findViewById(R.id.tv_site_time);
        android.widget.TextView tvPath = headerView.findViewById(R.id.tv_site_path);
        android.widget.ImageView ivIcon = headerView.findViewById(R.id.iv_site_icon);
        android.widget.TextView tvIconLetter = headerView.findViewById(R.id.tv_site_icon_letter);
        android.view.View flIconBg = headerView.findViewById(R.id.fl_site_icon_bg);

        tvTitle.setTextColor(isNight ? ThemeUtils.colorLight : android.graphics.Color.parseColor("#1C1F4A"));
        tvUrl.setTextColor(isNight ? ThemeUtils.colorGray : android.graphics.Color.parseColor("#1C1F4A"));
        tvTime.setTextColor(isNight ? ThemeUtils.colorGray : android.graphics.Color.parseColor("#9CA3AF"));
        if (tvPath != null) {
            tvPath.setTextColor(isNight ? ThemeUtils.colorGray : android.graphics.Color.parseColor("#6B7280"));
        }
        // The dark icon circle is set only at night, so the layout's own background is used by
        // day.
        if (flIconBg != null && isNight) {
            flIconBg.setBackground(ThemeUtils.createCircle(android.graphics.Color.parseColor("#1F2937")));
        }

        tvTitle.setText(WebUtils.stripHtmlTags(bookmark.getTitle()));
        // An empty URL marks a folder: it gets the folder drawable and label, and no letter icon.
        if (TextUtils.isEmpty(bookmark.getUrl())) {
            ivIcon.setImageResource(R.drawable.ic_bm_folder_default);
            tvIconLetter.setVisibility(android.view.View.GONE);
            tvUrl.setText(R.string.label_folder);
        } else {
            tvUrl.setText(bookmark.getUrl());
            tvUrl.setVisibility(android.view.View.VISIBLE);

            // The fallback globe drawable is picked by night mode. It serves as Glide placeholder
            // and error image, and as the icon when there is no title.
            int defaultIconRes =
                    isNight ? com.norvanex.modulefunc.R.drawable.net_white : com.norvanex.modulefunc.R.drawable.net;
            // Icon source order is the stored favicon URL, then an icon URL derived from the page
            // URL, then the title's first letter, then the default drawable.
            String iconUrl = bookmark.getFavIconUrl();
            if (TextUtils.isEmpty(iconUrl)) {
                iconUrl = UrlUtils.getIconUrl(bookmark.getUrl());
            }

            // When an icon URL exists, the image view is shown and the letter view hidden, so only
            // one of the two is visible.
            if (!TextUtils.isEmpty(iconUrl)) {
                tvIconLetter.setVisibility(android.view.View.GONE);
                ivIcon.setVisibility(android.view.View.VISIBLE);
                // Glide shows the default icon while loading and on failure, and the loaded image
                // gets rounded corners with radius 20.
                RequestOptions options =
                        new RequestOptions()
                                .placeholder(defaultIconRes)
                                .transform(new RoundedCornerTransform(context, 20))
                                .error(defaultIconRes);
                com.bumptech.glide.Glide.with(context).load(iconUrl).apply(options).into(ivIcon);
            } else {
                // The title is stripped of HTML tags before its first letter is taken, so markup
                // such as a leading tag does not become the letter.
                String title = WebUtils.stripHtmlTags(bookmark.getTitle());
                if (!TextUtils.isEmpty(title)) {
                    // The emptiness check above makes substring(0, 1) valid. For example, the
                    // title "github" shows "G".
                    tvIconLetter.setText(title.substring(0, 1).toUpperCase());
                    tvIconLetter.setTextColor(
                            isNight ? android.graphics.Color.WHITE : android.graphics.Color.parseColor("#3148D9"));
                    tvIconLetter.setVisibility(android.view.View.VISIBLE);
                    ivIcon.setVisibility(android.view.View.GONE);
                } else {
                    tvIconLetter.setVisibility(android.view.View.GONE);
                    ivIcon.setVisibility(android.view.View.VISIBLE);
                    ivIcon.setImageResource(defaultIconRes);
                }
            }
        }
        // The date is shown only when it is positive, and the value is read as milliseconds since
        // the epoch. Zero or negative hides the time view.
        if (bookmark.getDateAdded() > 0) {
            // The format uses the device's default locale, for example "2021-03-04" style output.
            java.text.SimpleDateFormat sdf = new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.getDefault());
            tvTime.setText(sdf.format(new java.util.Date(bookmark.getDateAdded())));
        } else {
            tvTime.setVisibility(android.view.View.GONE);
        }
        // The breadcrumb is bound before the header is attached. Its click spans capture
        // actionSheet so a tap can dismiss the sheet.
        bindPathSpans(tvPath, context, bookmark, hidePath, isNight, actionSheet, pathClickListener);

        actionSheet.setHeaderView(headerView);

        int defaultTextColor = isNight ? ThemeUtils.colorLight : android.graphics.Color.parseColor("#1F2937");

        // URL entries get the full bookmark menu. Folders get a shorter set, chosen further below
        // by hidePath.
        if (!TextUtils.isEmpty(bookmark.getUrl())) {
            // --- 书签条目 ---
            actionSheet.addMenu(
                    R.drawable.ic_bm_menu_open_new,
                    R.drawable.shape_circle_indigo_50,
                    10,
                    context.getString(R.string.newpageopen),
                    defaultTextColor,
                    false,
                    s -> {
                        // A sticky event asks the home activity to open the URL in a new tab.
                        // Because it is sticky, a subscriber that registers later still receives
                        // it.
                        org.greenrobot.eventbus.EventBus.getDefault().postSticky(
                                new HomeActivityEvent(
                                        HomeActivityEvent.Type.TOURLADDTAB, bookmark.getUrl()));
                        // The sheet is dismissed before updateGridFirstEmitter runs. The emitter
                        // is optional and skipped when null.
                        s.dismiss();
                        if (updateGridFirstEmitter != null) {
                            updateGridFirstEmitter.run();
                        }
                    });

            // Star state is read once when the menu is built, so the label shows the state at
            // opening time. The handler then flips it.
            boolean isStarred = BookmarkPrefs.isBookmarkStarred(bookmark.getId());
            actionSheet.addMenu(
                    R.drawable.ic_star_mark,
                    R.drawable.shape_circle_red_50,
                    10,
                    context.getString(isStarred ? R.string.bookmark_unstar : R.string.bookmark_star),
                    defaultTextColor,
                    false,
                    s -> {
                        // The tip flag is read before toggling. The first star toggle, in either
                        // direction, shows the tip; showStarTip then sets the flag, so later
                        // toggles skip it.
                        boolean showTip = !BookmarkPrefs.getBoolean("BOOKMARK_STAR_TIP_SHOWN", false);
                        BookmarkPrefs.toggleBookmarkStar(bookmark.getId());
                        // The sheet is dismissed before the refresh callback, so the list redraws
                        // with the new star state while the sheet closes.
                        s.dismiss();
                        if (callback != null) {
                            callback.onRefresh(bookmark);
                        }
                        if (showTip) {
                            showStarTip(context);
                        }
                    });

            actionSheet.addMenu(
                    R.drawable.ic_bm_menu_copy,
                    R.drawable.shape_circle_amber_50,
                    10,
                    context.getString(R.string.Main_MenuCopyLinkUrl),
                    defaultTextColor,
                    false,
                    s -> {
                        // The URL is copied to the clipboard, and the given success text is passed
                        // along for display.
                        AppUtils.copyText(context, bookmark.getUrl(), context.getString(R.string.copyok));
                        s.dismiss();
                    });

            actionSheet.addMenu(
                    R.drawable.ic_bm_menu_share,
                    R.drawable.shape_circle_green_50,
                    10,
                    context.getString(R.string.Main_MenuShareLinkUrl),
                    defaultTextColor,
                    false,
                    s -> {
                        // context is cast to Activity here, so this menu must be opened from an
                        // Activity context.
                        AppUtils.shareText((android.app.Activity) context, bookmark.getTitle(), bookmark.getUrl());
                        s.dismiss();
                    });

            // hidePath decides between edit and download. A URL entry gets edit when the path is
            // shown and download when it is hidden, never both.
            if (!hidePath) {
                actionSheet.addMenu(
                        R.drawable.ic_bm_menu_edit,
                        R.drawable.shape_circle_purple_50,
                        10,
                        context.getString(R.string.editshuqian),
                        defaultTextColor,
                        false,
                        s -> {
                            // The dialog gets the current URL, title, parent id and id. Its
                            // finisher triggers onRefresh after the edit, so the caller's list
                            // reloads.
                            BookmarkEditDialog dialog =
                                    new BookmarkEditDialog(
                                            (android.app.Activity) context,
                                            bookmark.getUrl(),
                                            bookmark.getTitle(),
                                            bookmark.getParentId(),
                                            bookmark.getId());
                            dialog.setActivityFinisher(
                                    () -> {
                                        if (callback != null) {
                                            callback.onRefresh(bookmark);
                                        }
                                    });
                            dialog.show();
                            s.dismiss();
                        });
            }

            // The single entry is wrapped in a list because downloadBookmarks imports whole lists
            // of beans.
            if (hidePath) {
                actionSheet.addMenu(
                        R.drawable.ic_bm_menu_download,
                        R.drawable.shape_circle_blue_50,
                        10,
                        context.getString(R.string.bookmark_download_to_local),
                        defaultTextColor,
                        false,
                        s -> {
                            ArrayList<NewBookmarkBean> downloadList = new ArrayList<>();
                            downloadList.add(bookmark);
                            downloadBookmarks(context, downloadList);
                            s.dismiss();
                        });
            }

            actionSheet.addMenu(
                    R.drawable.ic_bm_menu_home,
                    R.drawable.shape_circle_orange_50,
                    10,
                    context.getString(R.string.addhome),
                    defaultTextColor,
                    false,
                    s -> {
                        // A launcher icon is inserted with the tag-stripped title and the URL. A
                        // sticky UpdateGridFirstEvent then tells the home grid to reload.
                        LauncherIconDao.insertBookmarkWithRecord(
                                WebUtils.stripHtmlTags(bookmark.getTitle()), bookmark.getUrl());
                        org.greenrobot.eventbus.EventBus.getDefault().postSticky(new UpdateGridFirstEvent());
                        s.dismiss();
                    });

            actionSheet.addMenu(
                    R.drawable.ic_bm_menu_preview,
                    R.drawable.shape_circle_blue_50,
                    10,
                    context.getString(R.string.yulan),
                    defaultTextColor,
                    false,
                    s -> {
                        // Preview is handed entirely to the callback. With a null callback the
                        // sheet just closes.
                        if (callback != null) {
                            callback.onPreview(bookmark.getUrl());
                        }
                        s.dismiss();
                    });
            actionSheet.addMenu(
                    R.drawable.ic_bm_menu_back_open,
                    R.drawable.shape_circle_slate_50,
                    10,
                    context.getString(R.string.backopen),
                    defaultTextColor,
                    true,
                    s -> {
                        // Posts OPENINBACK with the URL, so the home activity handles the
                        // background open. The sheet closes right after.
                        org.greenrobot.eventbus.EventBus.getDefault().postSticky(
                                new HomeActivityEvent(
                                        HomeActivityEvent.Type.OPENINBACK, bookmark.getUrl()));
                        s.dismiss();
                    });

            // Delete text is red by day and ThemeUtils.colorRed at night, unlike the other items.
            // The actual delete runs in callback.onDelete.
            actionSheet.addMenu(
                    R.drawable.ic_bm_menu_delete,
                    R.drawable.shape_circle_red_50,
                    10,
                    context.getString(R.string.deletefavorites),
                    isNight ? ThemeUtils.colorRed : android.graphics.Color.parseColor("#EF4444"),
                    false,
                    s -> {
                        if (callback != null) {
                            callback.onDelete(bookmark);
                        }
                        s.dismiss();
                    });
        } else {
            // --- 文件夹条目 ---
            boolean isStarred = BookmarkPrefs.isBookmarkStarred(bookmark.getId());
            // The folder star item works like the bookmark one above, using the folder's own id as
            // the star key.
            actionSheet.addMenu(
                    R.drawable.ic_star_mark,
                    R.drawable.shape_circle_red_50,
                    10,
                    context.getString(isStarred ? R.string.bookmark_unstar : R.string.bookmark_star),
                    defaultTextColor,
                    false,
                    s -> {
                        boolean showTip = !BookmarkPrefs.getBoolean("BOOKMARK_STAR_TIP_SHOWN", false);
                        BookmarkPrefs.toggleBookmarkStar(bookmark.getId());
                        s.dismiss();
                        if (callback != null) {
                            callback.onRefresh(bookmark);
                        }
                        if (showTip) {
                            showStarTip(context);
                        }
                    });

            // For folders, hidePath leaves only star and download. A shown path gives star,
            // rename, add to home and delete.
            if (hidePath) {
                actionSheet.addMenu(
                        R.drawable.ic_bm_menu_download,
                        R.drawable.shape_circle_blue_50,
                        10,
                        context.getString(R.string.bookmark_download_folder_to_local),
                        defaultTextColor,
                        false,
                        s -> {
                            ArrayList<NewBookmarkBean> downloadList = new ArrayList<>();
                            downloadList.add(bookmark);
                            downloadBookmarks(context, downloadList);
                            s.dismiss();
                        });
            } else {
                actionSheet.addMenu(
                        R.drawable.ic_bm_menu_edit,
                        R.drawable.shape_circle_purple_50,
                        10,
                        context.getString(R.string.bookmark_edit_folder),
                        defaultTextColor,
                        false,
                        s -> {
                            // The rename dialog casts context to AppCompatActivity. It is
                            // pre-filled with the current title through setInputText.
                            InputDialog.show(
                                            (AppCompatActivity) context,
                                            context.getString(R.string.input_document_text),
                                            null)
                                    .setOkButton(com.norvanex.modulebase.R.string.sure)
                                    .setOnOkButtonClickListener(
                                            (baseDialog, v, inputStr) -> {
                                                // An empty name falls back to the default new-folder
                                                // string, so a folder never gets an empty title from
                                                // here.
                                                if (TextUtils.isEmpty(inputStr)) {
                                                    inputStr = context.getString(com.norvanex.modulebase.R.string.newfolder);
                                                }
                                                // DeviceUtils.isEnabled() chooses the write path:
                                                // BookmarkManager.notifyChange when true,
                                                // BookmarkDao.updateParent when false. Both get the
                                                // folder id and the new name.
                                                if (DeviceUtils.isEnabled()) {
                                                    BookmarkManager.notifyChange(bookmark.getId(), inputStr, null);
                                                } else {
                                                    BookmarkDao.updateParent(bookmark.getId(), inputStr, null, null);
                                                }
                                                // A cloud sync with the "folder_rename" tag runs
                                                // only when context is an Activity.
                                                if (context instanceof android.app.Activity) {
                                                    BookmarkCloudSync.triggerSync((android.app.Activity) context, "folder_rename");
                                                }
                                                // onRefresh receives the bean, whose title still
                                                // holds the old name. Readers must reload from
                                                // storage to see the rename.
                                                if (callback != null) callback.onRefresh(bookmark);
                                                return false;
                                            })
                                    .setInputText(bookmark.getTitle())
                                    .setCancelButton(com.norvanex.modulebase.R.string.cancel)
                                    .show();
                            // The sheet is dismissed right after the input dialog is shown, so the
                            // input dialog stays open on its own.
                            s.dismiss();
                        });

                actionSheet.addMenu(
                        R.drawable.ic_bm_menu_home,
                        R.drawable.shape_circle_orange_50,
                        10,
                        context.getString(R.string.addhome),
                        defaultTextColor,
                        true,
                        s -> {
                            LauncherIconDao.insertBookmarkWithRecord(
                                    WebUtils.stripHtmlTags(bookmark.getTitle()),
                                    "ktllq://bookmarks/" + bookmark.getId());
                            org.greenrobot.eventbus.EventBus.getDefault().postSticky(new UpdateGridFirstEvent());
                            s.dismiss();
                        });

                actionSheet.addMenu(
                        R.drawable.ic_bm_menu_delete,
                        R.drawable.shape_circle_red_50,
                        10,
                        context.getString(R.string.bookmark_delete_folder),
                        isNight ? ThemeUtils.colorRed : android.graphics.Color.parseColor("#EF4444"),
                        false,
                        s -> {
                            if (callback != null) {
                                callback.onDelete(bookmark);
                            }
                            s.dismiss();
                        });
            }
        }
        // The sheet is shown only after the header and every menu item are in place.
        actionSheet.show();
    }

    /**
     * Fills tvPath with root-first folder names separated by " / ". When a listener is given, each
     * name gets its own ClickableSpan.
     */
    private static void bindPathSpans(
            TextView tvPath,
            Context context,
            NewBookmarkBean bookmark,
            boolean hidePath,
            boolean isNight,
            ActionSheet actionSheet,
            PathClickListener pathClickListener) {
        // The path view is hidden when hidePath is set, the bookmark is null, or the view is
        // missing. The null check protects the hide call.
        if (tvPath == null || bookmark == null || hidePath) {
            if (tvPath != null) {
                tvPath.setVisibility(android.view.View.GONE);
            }
            return;
        }
        // An empty path means the entry sits at the root or its parent could not be resolved, so
        // the row is hidden.
        ArrayList<PathItem> path = buildPath(context, bookmark);
        if (path.isEmpty()) {
            tvPath.setVisibility(android.view.View.GONE);
            return;
        }
        SpannableStringBuilder sb = new SpannableStringBuilder();
        // Link color is a light blue at night and a darker blue by day. updateDrawState applies it
        // to every segment.
        int pathColor = android.graphics.Color.parseColor(isNight ? "#93C5FD" : "#3148D9");
        for (int i = 0; i < path.size(); i++) {
            // Separators go in before every label except the first. They lie outside any span, so
            // tapping " / " does nothing.
            if (i > 0) {
                sb.append(" / ");
            }
            PathItem item = path.get(i);
            // start and end cover only this label's characters. SPAN_EXCLUSIVE_EXCLUSIVE keeps the
            // span from growing onto later appended text.
            int start = sb.length();
            sb.append(item.label);
            int end = sb.length();
            if (pathClickListener != null) {
                // The loop index is copied into an effectively final local so the span's onClick
                // can capture it.
                int index = i;
                sb.setSpan(
                        new ClickableSpan() {
                            @Override
                            public void onClick(android.view.View widget) {
                                // The listener gets a new bean that holds only id and title, not a
                                // database record.
                                NewBookmarkBean folder = new NewBookmarkBean();
                                folder.setId(item.key);
                                folder.setTitle(item.label);
                                // For example, in path [A, B, C], tapping B gives B's bean and the
                                // ids from root through B.
                                pathClickListener.onPathClick(folder, pathIdsUpTo(path, index));
                                actionSheet.dismiss();
                            }

                            @Override
                            public void updateDrawState(android.text.TextPaint ds) {
                                super.updateDrawState(ds);
                                ds.setColor(pathColor);
                                ds.setUnderlineText(false);
                            }
                        },
                        start,
                        end,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        tvPath.setText(sb);
        tvPath.setVisibility(android.view.View.VISIBLE);
        // LinkMovementMethod is what sends taps to ClickableSpans; without it the spans draw but
        // never fire. The transparent highlight removes the press tint.
        if (pathClickListener != null) {
            tvPath.setMovementMethod(LinkMovementMethod.getInstance());
            tvPath.setHighlightColor(android.graphics.Color.TRANSPARENT);
        }
    }

    /**
     * Returns folder segments from the root down to the entry's folder. For a URL entry this is
     * its parent chain; for a folder it includes the folder itself.
     */
    private static ArrayList<PathItem> buildPath(Context context, NewBookmarkBean bookmark) {
        ArrayList<PathItem> path = new ArrayList<>();
        if (bookmark == null) {
            return path;
        }
        // Folders start from their own id so they appear as the last segment. Bookmarks start from
        // their parent id.
        boolean isFolder = TextUtils.isEmpty(bookmark.getUrl());
        String currentId = isFolder ? bookmark.getId() : bookmark.getParentId();
        // visited stops the walk at an id already seen, which prevents an endless loop on a cyclic
        // parent chain. guard caps the walk at 20 steps.
        java.util.HashSet<String> visited = new java.util.HashSet<>();
        int guard = 0;
        // 沿父文件夹向上查找，遇到根目录、重复节点或超过 20 层时停止
        while (!TextUtils.isEmpty(currentId)
                && !TextUtils.equals("0", currentId)
                && visited.add(currentId)
                && guard++ < 20) {
            // For example, a bookmark with parent "7", where folder 7 has parent "5" and folder 5
            // has parent "0", gives [5, 7].
            NewBookmarkBean parent;
            // Id "-2" is never looked up. A synthetic folder titled from R.string.add_pw is built
            // with parent "0", which ends the walk after it.
            if (TextUtils.equals("-2", currentId)) {
                parent = new NewBookmarkBean();
                parent.setId("-2");
                parent.setTitle(context.getString(R.string.add_pw));
                parent.setParentId("0");
            } else {
                // When the walk starts on a folder, the folder bean itself is used at the first
                // step, which saves a DAO lookup.
                parent =
                        isFolder && TextUtils.equals(currentId, bookmark.getId())
                                ? bookmark
                                : BookmarkDao.findById(currentId, context);
            }
            // The walk stops at a missing record or at a record that has a URL, since only folders
            // go in the path. Segments found so far are kept.
            if (parent == null || !TextUtils.isEmpty(parent.getUrl())) {
                break;
            }
            // Titles are tag-stripped. An empty title falls back to the generic folder label, so
            // no segment is blank.
            String label = WebUtils.stripHtmlTags(parent.getTitle());
            if (TextUtils.isEmpty(label)) {
                label = context.getString(R.string.label_folder);
            }
            // Each folder is inserted at index 0 because the walk goes upward. This leaves the
            // list in root-first order.
            path.add(0, new PathItem(currentId, label));
            currentId = parent.getParentId();
        }
        return path;
    }

    /**
     * Builds the id chain for a tapped segment: root "0" first, unless the path starts at "-2",
     * then the keys from index 0 through index.
     */
    private static ArrayList<String> pathIdsUpTo(ArrayList<PathItem> path, int index) {
        ArrayList<String> pathIds = new ArrayList<>();
        // A null or empty path or a negative index gives an empty list.
        if (path == null || path.isEmpty() || index < 0) {
            return pathIds;
        }
        // For example, path keys [5, 7, 9] with index 1 give ["0", "5", "7"]. Keys ["-2", 8] with
        // index 1 give ["-2", "8"].
        if (!TextUtils.equals("-2", path.get(0).key)) {
            pathIds.add("0");
        }
        // An index past the end is clamped to the last segment, so it cannot cause an
        // out-of-bounds read.
        int end = Math.min(index, path.size() - 1);
        for (int i = 0; i <= end; i++) {
            pathIds.add(path.get(i).key);
        }
        return pathIds;
    }

    /**
     * 下载书签到本地
     *
     * @param context 上下文
     * @param waitList 要下载的书签列表
     */
    private static void downloadBookmarks(
            Context context, ArrayList<NewBookmarkBean> waitList) {
        // The wait dialog casts context to AppCompatActivity. Later steps cast it to Activity to
        // post back to the UI thread.
        WaitDialog.show((AppCompatActivity) context, context.getString(R.string.please_wait));
        if (DeviceUtils.isEnabled()) {
            // Counts are taken on a pool thread before the import. The import itself runs on the
            // UI thread with those lists. Counts are taken again on a pool thread, and the result
            // dialog is shown on the UI thread.
            GeekThreadPools.executeWithGeekThreadPool(
                    () -> {
                        // The before lists are also passed to importTree, so existing folders and
                        // URL bookmarks are part of that call.
                        ArrayList<NewBookmarkBean> bookmarksList = BookmarkDao.listFolders();
                        ArrayList<NewBookmarkBean> userBooksList =
                                BookmarkDao.listUrlBookmarks();
                        int beforeSize = bookmarksList.size();
                        int beforeUserBooksSize = userBooksList.size();
                        ((Activity) context)
                                .runOnUiThread(
                                        () -> {
                                            // The entries are converted to BookGeckoBean trees and
                                            // imported under root "0".
                                            BookmarkDao.importTree(
                                                    toGeckoBeans(waitList),
                                                    "0",
                                                    true,
                                                    bookmarksList,
                                                    userBooksList);
                                            GeekThreadPools.executeWithGeekThreadPool(
                                                    () -> {
                                                        ArrayList<NewBookmarkBean> bookmarksListAfter =
                                                                BookmarkDao.listFolders();
                                                        ArrayList<NewBookmarkBean> userBooksListAfter =
                                                                BookmarkDao.listUrlBookmarks();
                                                        int afterSize = bookmarksListAfter.size();
                                                        int afterUserBooksSize = userBooksListAfter.size();
                                                        // The first argument is the change in URL bookmarks
                                                        // and the second the change in folders. For example,
                                                        // 10 and 3 before with 12 and 4 after give (2, 1).
                                                        String combineTip =
                                                                String.format(
                                                                        context.getString(com.norvanex.modulebase.R.string.combine_tip),
                                                                        afterUserBooksSize - beforeUserBooksSize,
                                                                        afterSize - beforeSize);
                                                        ((Activity) context)
                                                                .runOnUiThread(
                                                                        () -> {
                                                                            // TipDialog.dismiss() runs before the message dialog
                                                                            // with the counts is shown.
                                                                            TipDialog.dismiss();
                                                                            MessageDialog.show(
                                                                                    (AppCompatActivity) context,
                                                                                    context.getString(com.norvanex.modulebase.R.string.tip),
                                                                                    combineTip);
                                                                        });
                                                    });
                                        });
                    });
        } else {
            // The same count, import, recount and report steps run when DeviceUtils.isEnabled() is
            // false.
            GeekThreadPools.executeWithGeekThreadPool(
                    () -> {
                        ArrayList<NewBookmarkBean> bookmarksList = BookmarkDao.listFolders();
                        ArrayList<NewBookmarkBean> userBooksList =
                                BookmarkDao.listUrlBookmarks();
                        int beforeSize = bookmarksList.size();
                        int beforeUserBooksSize = userBooksList.size();
                        ((Activity) context)
                                .runOnUiThread(
                                        () -> {
                                            BookmarkDao.importTree(
                                                    toGeckoBeans(waitList),
                                                    "0",
                                                    true,
                                                    bookmarksList,
                                                    userBooksList);
                                            GeekThreadPools.executeWithGeekThreadPool(
                                                    () -> {
                                                        ArrayList<NewBookmarkBean> bookmarksListAfter =
                                                                BookmarkDao.listFolders();
                                                        ArrayList<NewBookmarkBean> userBooksListAfter =
                                                                BookmarkDao.listUrlBookmarks();
                                                        int afterSize = bookmarksListAfter.size();
                                                        int afterUserBooksSize = userBooksListAfter.size();
                                                        String combineTip =
                                                                String.format(
                                                                        context.getString(com.norvanex.modulebase.R.string.combine_tip),
                                                                        afterUserBooksSize - beforeUserBooksSize,
                                                                        afterSize - beforeSize);
                                                        ((Activity) context)
                                                                .runOnUiThread(
                                                                        () -> {
                                                                            TipDialog.dismiss();
                                                                            MessageDialog.show(
                                                                                    (AppCompatActivity) context,
                                                                                    context.getString(com.norvanex.modulebase.R.string.tip),
                                                                                    combineTip);
                                                                        });
                                                    });
                                        });
                    });
        }
    }

    /** Convert NewBookmarkBean list to BookGeckoBean list. */
    private static ArrayList<com.example.moduledatabase.sql.model.BookGeckoBean> toGeckoBeans(
            ArrayList<NewBookmarkBean> raw) {
        // Recursively copies url, title, parentId, id and children into BookGeckoBean. A null list
        // gives an empty list, so a leaf's null children become an empty list.
        ArrayList<com.example.moduledatabase.sql.model.BookGeckoBean> result = new ArrayList<>();
        if (raw == null) {
            return result;
        }
        for (NewBookmarkBean b : raw) {
            // The try covers one element. If an element throws, for example a null entry, it is
            // logged and skipped, and its siblings are still converted.
            try {
                com.example.moduledatabase.sql.model.BookGeckoBean gecko =
                        new com.example.moduledatabase.sql.model.BookGeckoBean();
                gecko.setUrl(b.getUrl());
                // Children are converted before the bean is added, so each result holds its whole
                // subtree.
                gecko.setChildren(toGeckoBeans(b.getChildren()));
                gecko.setTitle(b.getTitle());
                gecko.setParentId(b.getParentId());
                gecko.setId(b.getId());
                result.add(gecko);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Sets the shown flag before showing the dialog. The tip is therefore not offered again, even
     * when context is not an AppCompatActivity or the dialog throws.
     */
    private static void showStarTip(Context context) {
        BookmarkPrefs.setBoolean("BOOKMARK_STAR_TIP_SHOWN", true);
        // The dialog is shown only for AppCompatActivity contexts, and any exception from it is
        // caught and logged so the star toggle still completes.
        if (context instanceof AppCompatActivity) {
            try {
                MessageDialog.show(
                                (AppCompatActivity) context,
                                context.getString(com.norvanex.modulebase.R.string.tip),
                                context.getString(R.string.bookmark_star_tip))
                        .setOkButton(com.norvanex.modulebase.R.string.i_know);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
