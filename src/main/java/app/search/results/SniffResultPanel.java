/*
 * Shows a bottom sheet listing resources found on the current page, lets the user filter them by
 * kind and open, play, download, share or block each one. The constructor builds an AnyLayer
 * dialog, shows it and then wires its views in setupViews, which themes the sheet and fills a
 * NewItemAdapter from the caller's list. Tab clicks go through filterItems, which swaps the
 * adapter's data and refreshes the count label. Taps and long presses on a row open viewers, a
 * popup menu, or probeMediaInfo on a worker thread before handing a download back to the host
 * BrowserActivity, which the host activity must be.
 */
package app.search.results;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.kongzue.dialog.interfaces.OnInputDialogButtonClickListener;
import com.kongzue.dialog.util.BaseDialog;
import com.kongzue.dialog.v3.InputDialog;
import com.norvanex.modulebase.beans.VideoFormat;
import com.norvanex.modulebase.events.HomeActivityEvent;
import com.norvanex.modulefunc.R;
import com.norvanex.modulefunc.activitys.BaseApplication;
import com.norvanex.modulefunc.adapters.NewItemAdapter;
import com.tencent.smtt.sdk.TbsVideo;

import browser.api.BrowserActivity;
import cast.RemotePlayLauncher;
import player.PlayerType;
import app.adblock.AdBlockManager;
import app.download.task.DownloadInfo;
import app.download.task.ResourceRequest;
import app.util.ActivityLauncher;
import app.util.AppUtils;
import app.util.FileUtils;
import app.util.HttpHelper;
import app.util.ScreenUtils;
import app.util.ThemeUtils;
import app.util.ToastUtils;
import app.util.UrlUtils;
import app.util.VideoFormatUtils;
import per.goweii.anylayer.AnyLayer;
import anim.AnimatorFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SniffResultPanel {

    /**
     * Bottom-anchored layer holding the sheet; every view lookup and show/dismiss goes through it.
     */
    private final per.goweii.anylayer.dialog.DialogLayer dialog;
    private Activity activity;
    /**
     * The caller's list, kept by reference, so items the caller adds later show up after
     * refreshFilter; all filters read from it.
     */
    ArrayList<DownloadInfo> sourceItems;
    private View panelView;
    /**
     * Full height in pixels applied by expandPanel; collapsePanel uses a fixed 200dp instead.
     */
    private int panelHeight;
    /**
     * Filled once from sourceItems in setupViews and passed to the adapter; later filtering hands
     * new lists to the adapter through setData rather than editing this one.
     */
    ArrayList<DownloadInfo> items = new ArrayList<>();   // 内部适配器使用的数据
    private NewItemAdapter adapter;
    private TextView resultCountView;

    /**
     * Index of the last chosen tab (0 all, 1 pictures, 2 videos, 3 others, 4 the last tab), reused
     * by refreshFilter.
     */
    private int filterType = 0;
    /**
     * Starts true; the size button flips it after each press, so the first press calls expandPanel
     * and the second collapsePanel.
     */
    boolean expanded = true;
    private ListView resultList;

    /**
     * The list is stored unchecked as a raw ArrayList, so it must hold DownloadInfo items or the
     * adapter and filters will fail when they read it.
     */
    public SniffResultPanel(Activity activity, int height, ArrayList sourceItems) {
        this.panelHeight = height;
        this.activity = activity;
        this.sourceItems = sourceItems;
        // Night mode is read once here for the scrim colour; later theme changes do not restyle
        // the open scrim.
        boolean night = BaseApplication.getAppContext().getNightModeParent();
        dialog = AnyLayer.dialog(activity)
                .contentView(R.layout.sniff_result)
                .avoidStatusBar(true)
                .gravity(Gravity.BOTTOM)
                .backgroundColorInt(night ? ThemeUtils.colorOverlay : ThemeUtils.colorShadow)
                .cancelableOnTouchOutside(true)
                .cancelableOnClickKeyBack(true)
                .contentAnimator(new per.goweii.anylayer.Layer.AnimatorCreator() {
                    @Override
                    public android.animation.Animator createInAnimator(View view) {
                        return AnimatorFactory.createInAnimator(view);
                    }

                    @Override
                    public android.animation.Animator createOutAnimator(View contentView) {
                        return AnimatorFactory.createOutAnimator(contentView);
                    }
                });
        // setupViews looks up its views through the dialog, so it runs after the dialog has been
        // shown.
        showPanel();
        setupViews();
    }

    /**
     * 显示输入对话框，允许用户输入/编辑广告拦截规则
     */
    private void showEditRuleDialog(String initialValue) {
        // The cast means this panel must be opened from an AppCompatActivity, and the OK handler's
        // cast further needs a BrowserActivity.
        InputDialog.show(
                (AppCompatActivity) activity,
                activity.getString(R.string.tip),
                activity.getString(R.string.input_rule)
        )
                .setInputText(initialValue)
                .setOkButton(activity.getString(R.string.sure), new OnInputDialogButtonClickListener() {
                    @Override
                    public boolean onClick(final BaseDialog baseDialog, final View v, final String inputStr) {
                        // Empty input only shows a toast; nothing is applied.
                        if (TextUtils.isEmpty(inputStr)) {
                            ToastUtils.showShortToast(activity, activity.getString(R.string.cannotnull));
                        } else {
                            // Applies the typed text as block rules, then tells the activity,
                            // passing the value the dialog was opened with rather than the edited
                            // text.
                            AdBlockManager.getInstance().applyRules(inputStr);
                            ((BrowserActivity) activity).onBlockRuleChanged(initialValue);
                        }
                        return false;
                    }
                });
    }

    /**
     * Restyles all five tabs so exactly the one at selectedIndex looks selected; an index outside
     * 0 to 4 leaves all five unselected.
     */
    private void updateFilterTabs(TextView tvAll, TextView tvPic, TextView tvMovie,
                                  TextView tvOthers, TextView tvBlock, int selectedIndex,
                                  boolean night) {
        List<TextView> tabs = new ArrayList<>();
        tabs.add(tvAll);
        tabs.add(tvPic);
        tabs.add(tvMovie);
        tabs.add(tvOthers);
        tabs.add(tvBlock);

        // The list order fixes the index mapping: 0 all, 1 pictures, 2 videos, 3 others, 4 the
        // last tab, matching the numbers filterItems uses.
        for (int i = 0; i < tabs.size(); i++) {
            TextView tv = tabs.get(i);
            boolean isSelected = i == selectedIndex;

            // Night colours come from ThemeUtils, day colours from fixed hex strings; both paths
            // use the same 15 corner radius.
            if (night) {
                int bg = isSelected ? ThemeUtils.colorLight : ThemeUtils.colorDark30;
                int textColor = isSelected ? Color.parseColor("#111827") : ThemeUtils.colorGray;
                tv.setBackground(ThemeUtils.createRoundRect(bg, 15));
                tv.setTextColor(textColor);
            } else {
                String bg = isSelected ? "#111827" : "#F3F4F6";
                String textColor = isSelected ? "#FFFFFF" : "#6B7280";
                tv.setBackground(ThemeUtils.createRoundRect(Color.parseColor(bg), 15));
                tv.setTextColor(Color.parseColor(textColor));
            }
        }
    }

    /**
     * Colours the sheet, title, count, picture-mode button and the two round header icons for day
     * or night; it runs once in setupViews, so switching night mode later restyles only the tabs.
     */
    private void applyTheme(View root,
                            TextView title,
                            TextView countText,
                            View filterBtnBg,
                            ImageView filterIcon,
                            TextView filterText,
                            ImageView topLeft,
                            ImageView topRight,
                            boolean night) {
        int bgColor = night ? ThemeUtils.colorNearBlack : Color.parseColor("#FFFFFF");
        int titleColor = night ? ThemeUtils.colorLight : Color.parseColor("#111827");
        int countColor = night ? ThemeUtils.colorGray : Color.parseColor("#9CA3AF");
        int iconBg = night ? ThemeUtils.colorDark30 : Color.parseColor("#F3F4F6");
        int iconColor = night ? ThemeUtils.colorGray : Color.parseColor("#6B7280");
        String filterBg = night ? "#1C3556" : "#EFF6FF";
        String filterColor = night ? "#8EC5FF" : "#3B82F6";
        int divider = night ? Color.parseColor("#3B3B3D") : Color.parseColor("#E5E7EB");

        // Only the top corners are rounded so the sheet sits flush against the bottom edge.
        root.setBackground(createTopRoundedBackground(bgColor, 24));
        title.setTextColor(titleColor);
        countText.setTextColor(countColor);
        filterBtnBg.setBackground(ThemeUtils.createRoundRect(Color.parseColor(filterBg), 15));
        filterIcon.setColorFilter(Color.parseColor(filterColor));
        filterText.setTextColor(Color.parseColor(filterColor));
        topLeft.setBackground(ThemeUtils.createCircle(iconBg));
        topRight.setBackground(ThemeUtils.createCircle(iconBg));
        topLeft.setColorFilter(iconColor);
        topRight.setColorFilter(iconColor);
    }

    /**
     * Builds a solid background whose radius is given in dp and converted to pixels first.
     */
    private GradientDrawable createTopRoundedBackground(int color, int radiusDp) {
        float rPx = ScreenUtils.dpToPxFloat(radiusDp);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(color);
        // GradientDrawable takes x/y pairs for top-left, top-right, bottom-right and bottom-left,
        // so the first four values round the top corners and the zeros keep the bottom square; for
        // 24dp at density 2 the top radii are 48px.
        bg.setCornerRadii(new float[]{rPx, rPx, rPx, rPx, 0, 0, 0, 0});
        return bg;
    }

    /**
     * Sets the panel to the height passed to the constructor; the layout params must be
     * ConstraintLayout ones or the cast throws.
     */
    private void expandPanel() {
        ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) panelView.getLayoutParams();
        lp.height = panelHeight;
        panelView.setLayoutParams(lp);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void setupViews() {
        boolean night = BaseApplication.getAppContext().getNightModeParent();

        View root = dialog.getView(R.id.ll_root);
        TextView title = dialog.getView(R.id.textView4);
        resultCountView = dialog.getView(R.id.tv_result_count);
        View filterBtnBg = dialog.getView(R.id.iv_picturemode);
        ImageView filterIcon = dialog.getView(R.id.iv_picturemode_icon);
        TextView filterText = dialog.getView(R.id.tv_picturemode);
        ImageView topLeft = dialog.getView(R.id.iv_full);
        ImageView topRight = dialog.getView(R.id.newItemBottomCancelButton);
        TextView tvAll = dialog.getView(R.id.tv_all);
        TextView tvPic = dialog.getView(R.id.tv_pic);
        TextView tvMovie = dialog.getView(R.id.tv_movie);
        TextView tvOthers = dialog.getView(R.id.tv_others);
        TextView tvBlock = dialog.getView(R.id.tv_block);

        applyTheme(root, title, resultCountView, filterBtnBg, filterIcon, filterText, topLeft, topRight, night);
        // Starts with the all tab selected, matching the initial filterType of 0 and the full list
        // loaded below.
        updateFilterTabs(tvAll, tvPic, tvMovie, tvOthers, tvBlock, 0, night);

        // Each tab reads night mode again on click, so tab colours follow a mode change made while
        // the sheet is open.
        tvAll.setOnClickListener(v ->
        {
            filterItems(0);
            updateFilterTabs(tvAll, tvPic, tvMovie, tvOthers, tvBlock, 0, BaseApplication.getAppContext().getNightModeParent());
        });
        tvPic.setOnClickListener(v ->
        {
            updateFilterTabs(tvAll, tvPic, tvMovie, tvOthers, tvBlock, 1, BaseApplication.getAppContext().getNightModeParent());
            filterItems(1);
        });
        tvMovie.setOnClickListener(v ->
        {
            updateFilterTabs(tvAll, tvPic, tvMovie, tvOthers, tvBlock, 2, BaseApplication.getAppContext().getNightModeParent());
            filterItems(2);
        });
        tvOthers.setOnClickListener(v ->
        {
            updateFilterTabs(tvAll, tvPic, tvMovie, tvOthers, tvBlock, 3, BaseApplication.getAppContext().getNightModeParent());
            filterItems(3);
        });
        tvBlock.setOnClickListener(v ->
        {
            updateFilterTabs(tvAll, tvPic, tvMovie, tvOthers, tvBlock, 4, BaseApplication.getAppContext().getNightModeParent());
            filterItems(4);
        });


        // Tapping this background view closes the sheet.
        panelView = dialog.getView(R.id.v_bg);
        panelView.setOnClickListener(v -> dismissPanel());


        resultList = dialog.getView(R.id.newItemListView);
        // The adapter starts with every source item; resultCountView is already set above, so
        // updateCount can show the total straight away.
        items.addAll(sourceItems);
        // The adapter's callback opens the same row menu as a long press.
        adapter = new NewItemAdapter(activity, items, (view, position) -> {
            showItemMenu(view, position);
        });
        resultList.setAdapter(adapter);
        updateCount();
        // A tap acts by media type: pictures open the photo viewer, videos the video activity, and
        // other kinds post a sticky event to the home activity.
        resultList.setOnItemClickListener((parent, view, position, id) -> {

            // Reads the adapter's current list, so the position refers to the filtered rows on
            // screen, not sourceItems.
            NewItemAdapter adapter = (NewItemAdapter) resultList.getAdapter();
            DownloadInfo item = adapter.getItem(position);
            if (item.getMediaType() == ResourceRequest.MediaType2.PICTURE) {

                // Collects every picture in the current list and remembers where the tapped one
                // falls; for a list of video, picA, picB with picB tapped, pics is picA, picB and
                // start is 1.
                ArrayList<DownloadInfo> origin = adapter.getList();
                if (origin != null && origin.size() > 0) {
                    ArrayList<DownloadInfo> pics = new ArrayList<>();
                    int start = 0;
                    for (int i = 0; i < origin.size(); i++) {
                        if (origin.get(i).getMediaType() == ResourceRequest.MediaType2.PICTURE) {
                            // Matching is by title (the URL), so when several pictures share a
                            // title the viewer starts at the last of them.
                            if (TextUtils.equals(origin.get(i).getTitle(), item.getTitle())) {
                                start = pics.size();
                            }
                            pics.add(origin.get(i));
                        }
                    }
                    String[] images = new String[pics.size()];
                    for (int i = 0; i < pics.size(); i++) {
                        images[i] = pics.get(i).getTitle();
                    }
                    ActivityLauncher.startPhotoSortWithUrls(activity, images, start);
                } else {
                    ActivityLauncher.startPhotoSortWithUrl(activity, item.getTitle());
                }
                return;
            } else if (item.getMediaType() == ResourceRequest.MediaType2.VIDEO) {
                ActivityLauncher.startVideoActivity(activity, item.getTitle(), item.getFileName());
                return;
            } else if (item.getMediaType() == ResourceRequest.MediaType2.OTHERS) {
                // Posted sticky so the home activity still receives it if it registers after this
                // call.
                org.greenrobot.eventbus.EventBus.getDefault().postSticky(new HomeActivityEvent(HomeActivityEvent.Type.NEWINTENT, "LightApp", item.getTitle()));
            }
        });
        resultList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false leaves scrolling and item clicks to the list's own handling.
                return false;
            }
        });
        // The menu method returns true, so a long press is consumed and no tap follows it.
        resultList.setOnItemLongClickListener((parent, view, position, id) -> showItemMenu(view, position));

        ImageView topRightBtn = (ImageView) dialog.getView(R.id.newItemBottomCancelButton);
        topRightBtn.setOnClickListener(v -> dismissPanel());

        // Opens every picture in the current filtered list from the first one; when the list is
        // empty it shows a toast instead.
        dialog.getView(R.id.iv_picturemode).setOnClickListener(v -> {
            ArrayList<DownloadInfo> origin = adapter.getList();
            if (origin != null && origin.size() > 0) {
                ArrayList<DownloadInfo> items = new ArrayList<>();
                for (int i = 0; i < origin.size(); i++) {
                    if (origin.get(i).getMediaType() == ResourceRequest.MediaType2.PICTURE) {
                        items.add(origin.get(i));
                    }
                }
                String[] images = new String[items.size()];
                for (int i = 0; i < items.size(); i++) {
                    images[i] = items.get(i).getTitle();
                }
                ActivityLauncher.startPhotoSortWithUrls(activity, images, 0);
            } else {
                ToastUtils.showToastResource(R.string.find_no_img);
            }
        });
        ImageView btnFull = (ImageView) dialog.getView(R.id.iv_full);
        // Rotating the icon 180 degrees marks the expanded state; the flag flips after the size
        // change.
        btnFull.setOnClickListener(v -> {
            if (expanded) {
                expandPanel();
                btnFull.setRotation(180f);
            } else {
                collapsePanel();
                btnFull.setRotation(0f);
            }
            expanded = !expanded;
        });
    }

    /**
     * Builds and shows a popup for one row; the item ids pick the action in the click handler, and
     * whether the URL already matches a block record switches the block entry between block and
     * unblock.
     */
    private boolean showItemMenu(View view, int position) {
        NewItemAdapter adapter = (NewItemAdapter) resultList.getAdapter();
        DownloadInfo item = adapter.getItem(position);

        DownloadInfo info = adapter.getItem(position);

        Context wrapper = activity;
        // On devices from that manufacturer the popup is built with a themed context using the
        // NoPopupAnimation style; elsewhere the activity is used directly.
        if ("huawei".equalsIgnoreCase(android.os.Build.MANUFACTURER)) {
            wrapper = new ContextThemeWrapper(activity, R.style.NoPopupAnimation);
        }


        PopupMenu popupMenu = new PopupMenu(wrapper, view, Gravity.CENTER);


        Menu menu = popupMenu.getMenu();
        // The item id doubles as the sort order. The switch below dispatches on these ids, so ids
        // must stay unique.
        menu.add(Menu.NONE, 0, 0, R.string.savelocal);
        menu.add(Menu.NONE, 3, 3, R.string.copydownlink);
        menu.add(Menu.NONE, 7, 7, R.string.useother);
        // The title field holds the resource URL throughout this class; it is what gets copied,
        // shared, played or blocked.
        String url = info.getTitle();
        String host = "";
        try {
            host = UrlUtils.getHost2(url);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Looks the URL up against the current page; a non-null record means an existing rule
        // already covers it.
        Object record = AdBlockManager.getInstance().lookup(((BrowserActivity) activity).getCurrentUrl(), url);

        if (record != null) {
            // Videos add player choices (ids 2, 4, 5, 6, 8, 10); other kinds add only a preview
            // under id 2. The block entry always uses id 1.
            if (info.getMediaType() == ResourceRequest.MediaType2.VIDEO) {
                menu.add(Menu.NONE, 1, 1, R.string.noblock);
                menu.add(Menu.NONE, 2, 2, R.string.innerplayer);
                menu.add(Menu.NONE, 4, 4, R.string.dlan);
                menu.add(Menu.NONE, 5, 5, R.string.x5players);
                menu.add(Menu.NONE, 6, 6, R.string.player_select);
                menu.add(Menu.NONE, 8, 8, R.string.smallwindows);
                menu.add(Menu.NONE, 10, 10, R.string.player_other);
            } else {
                menu.add(Menu.NONE, 1, 1, R.string.noblock);
                menu.add(Menu.NONE, 2, 2, R.string.yulan);
            }
        } else {


            if (info.getMediaType() == ResourceRequest.MediaType2.VIDEO) {
                menu.add(Menu.NONE, 1, 1, R.string.block);
                menu.add(Menu.NONE, 2, 2, R.string.innerplayer);
                menu.add(Menu.NONE, 4, 4, R.string.dlan);
                menu.add(Menu.NONE, 5, 5, R.string.x5players);
                menu.add(Menu.NONE, 6, 6, R.string.player_select);
                menu.add(Menu.NONE, 8, 8, R.string.smallwindows);
                menu.add(Menu.NONE, 10, 10, R.string.player_other);
            } else {
                menu.add(Menu.NONE, 1, 1, R.string.block);
                menu.add(Menu.NONE, 2, 2, R.string.yulan);
            }
        }


        // Every branch returns true, so the menu treats each click as handled.
        popupMenu.setOnMenuItemClickListener(item1 -> {
            switch (item1.getItemId()) {
                case 0:
                    // Without storage permission the save action stops here; probing and
                    // downloading only run once permission is held.
                    if (!FileUtils.checkStoragePermission(activity, activity.getString(R.string.permission_video))) {
                        return true;
                    }
                    probeMediaInfo(info);
                    break;
                case 3:
                    AppUtils.copyText(activity, info.getTitle(), activity.getString(R.string.copyok));
                    break;
                case 4:
                    // Hands the URL to the remote play launcher for casting.
                    new RemotePlayLauncher().launch(info.getTitle(), "browser.example", activity);
                    break;
                case 5:
                    // Plays the URL in the Tencent TBS video player.
                    TbsVideo.openVideo(activity, info.getTitle());
                    break;
                case 6:
                    ((BrowserActivity) activity).openVideo(info.getTitle(), PlayerType.VIDEOSLECT.getState());
                    break;
                case 8:
                    ((BrowserActivity) activity).openVideo(info.getTitle(), PlayerType.SMALLPLAYER.getState());
                    break;
                case 10:
                    ((BrowserActivity) activity).openVideo(info.getTitle(), PlayerType.OTHERPLAYER.getState());
                    break;
                case 1:
                    // With a matching record the hit is recorded and the activity is told the
                    // rules changed; without one a second popup asks how to block.
                    if (record != null) {
                        AdBlockManager.getInstance().recordRegHit(record);
                        ((BrowserActivity) activity).onBlockRuleChanged(info.getTitle());
                    } else {

                        PopupMenu blockPopup = new PopupMenu(activity, view, Gravity.CENTER);


                        Menu blockMenu = blockPopup.getMenu();
                        blockMenu.add(Menu.NONE, 0, 0, R.string.blockhost);
                        blockMenu.add(Menu.NONE, 1, 1, R.string.blockurl);
                        // Ids 1 and 2 share order 1; the switch goes by id, so both still dispatch
                        // correctly.
                        blockMenu.add(Menu.NONE, 2, 1, R.string.blockdom);
                        blockPopup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {


                            @Override
                            public boolean onMenuItemClick(MenuItem item2) {
                                switch (item2.getItemId()) {
                                    case 0:
                                        try {
                                            // Pre-fills the rule dialog with just the host; a URL
                                            // that cannot be parsed only logs and opens no dialog.
                                            String host = UrlUtils.getHost2(item.getTitle());
                                            showEditRuleDialog(host);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        return true;
                                    case 1:
                                        try {
                                            // Pre-fills the rule dialog with the whole URL.
                                            String host = item.getTitle();
                                            showEditRuleDialog(host);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        return true;
                                    case 2:
                                        ((BrowserActivity) activity).blockPageElement(info.getTitle());
                                        return true;

                                }
                                return false;
                            }
                        });
                        blockPopup.show();


                    }
                    break;
                case 2:
                    // Preview follows the same media-type split as a plain tap, except videos open
                    // in the built-in player through the activity.
                    if (info.getMediaType() == ResourceRequest.MediaType2.PICTURE) {
                        ActivityLauncher.startPhotoSortWithUrl(activity, info.getTitle());
                    } else if (info.getMediaType() == ResourceRequest.MediaType2.VIDEO) {
                        ((BrowserActivity) activity).openVideo(info.getTitle(), PlayerType.MYPLAYER.getState());
                    } else if (info.getMediaType() == ResourceRequest.MediaType2.OTHERS) {
                        org.greenrobot.eventbus.EventBus.getDefault().postSticky(new HomeActivityEvent(HomeActivityEvent.Type.NEWINTENT, "LightApp", info.getTitle()));
                    }
                    break;
                case 7:
                    // Shares the URL as text with a fixed subject line.
                    AppUtils.shareText(activity, "晴川资源分析", info.getTitle());
                    break;

            }
            return true;
        });
        popupMenu.show();
        return true;
    }

    /**
     * Rebuilds the adapter data from sourceItems for the given tab and saves the index for
     * refreshFilter; the count label is updated on every path.
     */
    private void filterItems(int type) {
        filterType = type;
        if (type == 0) {
            // 全部
            adapter.setData(sourceItems);
            adapter.notifyDataSetChanged();
        } else {
            // Keeps only entries whose isPaused() is true.
            if (type == 4) {
                ArrayList<DownloadInfo> items = new ArrayList<>();
                for (int i = 0; i < sourceItems.size(); i++) {
                    if (sourceItems.get(i).isPaused()) {
                        items.add(sourceItems.get(i));
                    }
                }
                adapter.setData(items);
            } else {
                // PICTURE is the fallback, so any type other than 0 to 4 (for example 7) filters
                // to pictures.
                ResourceRequest.MediaType2 mediaType = ResourceRequest.MediaType2.PICTURE;
                switch (type) {
                    case 1:
                        mediaType = ResourceRequest.MediaType2.PICTURE;
                        break;
                    case 2:
                        mediaType = ResourceRequest.MediaType2.VIDEO;
                        break;
                    case 3:
                        mediaType = ResourceRequest.MediaType2.OTHERS;
                        break;

                }
                ArrayList<DownloadInfo> items = new ArrayList<>();
                for (int i = 0; i < sourceItems.size(); i++) {
                    if (sourceItems.get(i).getMediaType() == mediaType) {
                        items.add(sourceItems.get(i));
                    }
                }
                adapter.setData(items);
            }
        }
        updateCount();
    }

    /**
     * Shrinks the panel to a fixed 200dp regardless of the constructor height.
     */
    private void collapsePanel() {
        ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) panelView.getLayoutParams();
        lp.height = ScreenUtils.dpToPx(200.0F);
        panelView.setLayoutParams(lp);
    }


    /**
     * Runs on a new thread because it may make a network call; every call back into the activity
     * goes through runOnUiThread.
     */
    private void probeMediaInfo(DownloadInfo info) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String RealVideoUrl = info.getTitle();
                    Map<String, List<String>> headers = null;
                    // Video items skip the probe and download under their stored file name with
                    // empty mime type and size 0.
                    if (info.getMediaType() == ResourceRequest.MediaType2.VIDEO) {
                        // 已经是视频，直接使用原始URL，无需再探测
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ((BrowserActivity) activity).downloadFile(info.getTitle(), "", "filename=" + info.getFileName(), "", 0, "", "", false);
                            }
                        });
                        return;
                    }
                    try {
                        // Replaces the stored URL with the final URL from the fetch, so the list
                        // entry keeps the updated URL even if a later check stops the download.
                        HttpHelper.HttpResult result = HttpHelper.fetchResult(info.getTitle());
                        RealVideoUrl = result.getUrl();
                        info.setTitle(RealVideoUrl);
                        headers = result.getHeaders();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        // A failed fetch only logs; the user gets no message and no download
                        // starts.
                        return;
                    }


                    // Missing headers, Content-Type or Content-Length each end the task quietly
                    // without a download.
                    if (headers == null) return;
                    if (!headers.containsKey("Content-Type")) return;

                    VideoFormat videoFormat = VideoFormatUtils.detectFormat(
                            RealVideoUrl,
                            headers.get("Content-Type").toString());

                    if (!headers.containsKey("Content-Length")) return;
                    if (headers.get("Content-Length").size() <= 0) return;

                    // Takes the first Content-Length value, e.g. a header value of 1048576 gives
                    // fs = 1048576; a non-numeric value throws and is caught by the outer catch.
                    long fs = Long.parseLong(headers.get("Content-Length").get(0));
                    info.setSourceUrl(videoFormat.getFormat());
                    info.setFileSize(fs);

                    String finalFileSize2 = "";
                    try {
                        // Maps the detected format to a mime type; on failure an empty string is
                        // passed to the download.
                        finalFileSize2 = FileUtils.getMimeType(videoFormat.getFormat());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // A separate final copy is needed because finalFileSize2 is reassigned in the
                    // try block and cannot be captured by the inner class.
                    String finalFileSize = finalFileSize2;


                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ((BrowserActivity) activity).downloadFile(info.getTitle(), "", "filename=" + FileUtils.guessFileName(info.getTitle(), "", ""), finalFileSize, fs, "", "", false);
                        }
                    });

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * The null checks let this run safely before setupViews has created the label or the adapter;
     * it shows the adapter's current row count.
     */
    private void updateCount() {
        if (resultCountView != null && adapter != null) {
            resultCountView.setText(String.valueOf(adapter.getCount()));
        }
    }

    /**
     * Public controls for the host: show, dismiss, query visibility, and refreshFilter to reapply
     * the saved tab after the shared source list changes.
     */
    public void dismissPanel() {
        dialog.dismiss();
    }

    public boolean isPanelShowing() {
        return dialog.isShown();
    }

    /**
     * Reapplies the last chosen tab, e.g. after the caller adds items to the shared source list.
     */
    public void refreshFilter() {
        filterItems(filterType);
    }

    public void showPanel() {
        dialog.show();
    }
}
