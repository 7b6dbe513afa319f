/*
 * Drives a single shared tab-switcher panel that is shown in an AnyLayer popup or dialog over a
 * browser activity. showPreview is the entry point: its first call stores the URL and bitmap, runs
 * init() to inflate the layout, builds a ViewPager of local and other tab fragments, and builds
 * the layer. Later calls reuse that layer and push the current tab list into the first fragment.
 * The lastStyle and mode fields keep the day/night restyling from running again when the theme has
 * not changed. destroyInstance tears down the fragments and clears the shared instance, and
 * createCard places a floating tab card over the panel at a given view's screen position.
 */
package com.norvanex.modulefunc.utils;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.geek.thread.GeekThreadPools;
import com.norvanex.modulefunc.R;
import com.norvanex.modulefunc.activitys.BaseApplication;
import com.norvanex.modulefunc.adapters.ModulePagerAdapter;

import app.browser.tabs.LocalTabsFragment;
import app.browser.tabs.OtherTabsFragment;
import app.image.ImageLoader;
import app.prefs.BookmarkPrefs;
import app.prefs.BrowserSettings;
import app.util.BrowserConfig;
import app.util.DeviceUtils;
import app.util.StatusBarUtils;
import browser.api.BrowserActivity;
import browser.api.TabContainer;
import browser.api.WebTab;
import com.norvanex.modulewebbase.utils.BrowserCallback;
import app.browser.AiHostActivity;
import per.goweii.anylayer.AnyLayer;
import anim.AnimatorFactory;

import java.io.File;
import java.util.List;

/**
 * Holds the panel state on top of the base-class fields it uses (activity, rootView, viewPager,
 * adapter, titleTextView, otherTextView).
 */
public class PanelUtils extends HuLianTabListBase {
    /**
     * Shared instance; getInstance keeps the activity from the first call until destroyInstance
     * sets this back to null.
     */
    private static PanelUtils instance;
    /**
     * The card most recently added by createCard; it is removed from the root before a new one is
     * inflated, so at most one card from this field is attached.
     */
    private View cardView;

    TextView tipView;
    /**
     * Null until the first showPreview runs init(); showLayer replaces it with a freshly built
     * layer on every call, including after each dismissal.
     */
    public per.goweii.anylayer.dialog.DialogLayer layer;
    /**
     * Last theme applied by showPreview (1 night, 2 day); -1 makes the first showPreview always
     * restyle.
     */
    int lastStyle = -1;

    /**
     * URL and bitmap captured only by the first showPreview and handed to the adapter constructor
     * in initLayout.
     */
    String pendingUrl;
    Bitmap pendingBitmap;
    /**
     * Current theme for applyNightTheme/applyDayTheme (1 day, 0 night); starting at 1 makes
     * applyDayTheme a no-op until night has been applied once.
     */
    private int mode = 1;
    /**
     * Set at the end of init(); until then both theme methods return immediately.
     */
    private boolean initialized = false;
    boolean hidden = false;
    private View gridButton, listButton, btnContainer;
    private ImageView closeButton;
    private LinearLayout bgContainer;

    private boolean isPad2() {
        return BrowserSettings.isPadMode();
    }

    public PanelUtils(Activity activity) {
        this.activity = activity;
    }

    /**
     * Dismisses the panel and removes both tab fragments in one transaction, committed only if at
     * least one fragment exists; any exception, such as a context that is not an
     * AppCompatActivity, is printed and the shared instance is still cleared.
     */
    public static void destroyInstance(Context context) {
        try {
            FragmentManager fragmentManager = ((AppCompatActivity) context).getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            if (instance != null) {
                instance.dismissLayer();
                if (instance.adapter != null) {
                    boolean hasRemovals = false;
                    LocalTabsFragment firstFragment = instance.adapter.getFirstFragment();
                    if (firstFragment != null) {
                        transaction.remove(firstFragment);
                        hasRemovals = true;
                    }
                    OtherTabsFragment secondFragment = instance.adapter.getSecondFragment();
                    if (secondFragment != null) {
                        transaction.remove(secondFragment);
                        hasRemovals = true;
                    }
                    if (hasRemovals) {
                        transaction.commit();
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        instance = null;
    }

    /**
     * Lazily creates the instance; a later call with a different activity still gets the instance
     * bound to the first one.
     */
    public static synchronized PanelUtils getInstance(Activity act) {
        if (instance == null) {
            instance = new PanelUtils(act);
        }
        return instance;
    }

    /**
     * Requires the activity to implement BrowserCallback, otherwise the cast throws.
     */
    private TabContainer getTabController() {
        return ((BrowserCallback) activity).getWebConfig();
    }

    /**
     * Inflates the panel, wires the pager, the grid/list toggle and the close button; must run
     * before showLayer, which uses rootView as the layer content.
     */
    private void initLayout() {
        LayoutInflater inflater = LayoutInflater.from(activity);
        
        // Check settings for pad style
        int style = BookmarkPrefs.getInt("TABSTYLEv2", 0);
        
        // The pad layout is used only in pad mode with TABSTYLEv2 equal to 0, the same condition
        // that makes showLayer use an anchored popup.
        if (isPad2() && style == 0) {
            rootView = inflater.inflate(R.layout.muti_layout_normal_pad, null);
        } else {
             rootView = inflater.inflate(R.layout.muti_layout_normal, null);
        }

        viewPager = rootView.findViewById(R.id.viewPager);

        // The adapter gets the pending URL and bitmap here, which is why showPreview skips
        // loadTabs on the call that creates the panel.
        adapter = new ModulePagerAdapter(((AppCompatActivity) activity).getSupportFragmentManager(), activity, pendingUrl, pendingBitmap);
        viewPager.setAdapter(adapter);
        // Keeps pages within five positions of the current one attached instead of being destroyed
        // when swiping.
        viewPager.setOffscreenPageLimit(5);

        // Restyles the two header labels so the selected page's label gets the rounded primary
        // background with white text and the other turns transparent and gray; page 0 also slides
        // the grid/list buttons in, and any other page slides them out.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                if (position == 0) {
                    //第一个主页
                    boolean nightMode = isNightOrIncognito(activity);
                    titleTextView.setBackgroundResource(nightMode ? R.drawable.bg_primary_rounded_16_night : R.drawable.bg_primary_rounded_16);
                    titleTextView.setTextColor(Color.WHITE);
                    otherTextView.setBackgroundColor(Color.TRANSPARENT);
                    otherTextView.setTextColor(nightMode ? Color.parseColor("#6B7280") : Color.parseColor("#9CA3AF"));

                    if (btnContainer != null) {
                        btnContainer.setVisibility(View.VISIBLE);
                        Animation animationSetIn = AnimationUtils.loadAnimation(activity, R.anim.slide_in_right);
                        btnContainer.startAnimation(animationSetIn);
                    }

                } else {
                    //第二个主页
                    boolean nightMode = isNightOrIncognito(activity);
                    otherTextView.setBackgroundResource(nightMode ? R.drawable.bg_primary_rounded_16_night : R.drawable.bg_primary_rounded_16);
                    otherTextView.setTextColor(Color.WHITE);
                    titleTextView.setBackgroundColor(Color.TRANSPARENT);
                    titleTextView.setTextColor(nightMode ? Color.parseColor("#6B7280") : Color.parseColor("#9CA3AF"));

                    if (btnContainer != null) {
                        btnContainer.setVisibility(View.GONE);
                        Animation animationSetOut = AnimationUtils.loadAnimation(activity, R.anim.slide_out_right);
                        btnContainer.startAnimation(animationSetOut);
                    }
                    
                    // History logic
                    BaseApplication.getAppContext().getHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                PanelUtils.this.buildHistoryGroups();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, 300);
                }
            }
        });

        tipView = rootView.findViewById(R.id.tv_ysmsg);

        bgContainer = rootView.findViewById(R.id.ll_bg);

        bindViews();

        gridButton = rootView.findViewById(R.id.btn_view_grid);
        listButton = rootView.findViewById(R.id.btn_view_list);
        // The page listener reads this field when a page is selected, so assigning it after
        // registering the listener still works; the null checks cover layouts without ll_btn.
        btnContainer = rootView.findViewById(R.id.ll_btn);

        // drwpic defaults to true unless the build is a channel or official build; for example, an
        // official build with no stored value starts with the list button highlighted. The same
        // default expression is used in showLayer and createCard.
        boolean isGrid = BookmarkPrefs.getBoolean("drwpic", !(DeviceUtils.isChannelBuild(activity) || DeviceUtils.isOfficial()));
        boolean isNight = isNightOrIncognito(activity);

        if (gridButton != null && listButton != null) {
            if (isGrid) {
                gridButton.setBackgroundResource(isNight ? R.drawable.bg_primary_rounded_14_night : R.drawable.bg_primary_rounded_14);
                ((ImageView) gridButton).setColorFilter(Color.WHITE);
                listButton.setBackgroundResource(android.R.color.transparent);
                ((ImageView) listButton).setColorFilter(isNight ? Color.parseColor("#6B7280") : Color.parseColor("#9CA3AF"));
            } else {
                listButton.setBackgroundResource(isNight ? R.drawable.bg_primary_rounded_14_night : R.drawable.bg_primary_rounded_14);
                ((ImageView) listButton).setColorFilter(Color.WHITE);
                gridButton.setBackgroundResource(android.R.color.transparent);
                ((ImageView) gridButton).setColorFilter(isNight ? Color.parseColor("#6B7280") : Color.parseColor("#9CA3AF"));
            }
        }

        // Tapping grid clears MUTIGUIDESHOW, highlights grid, and toggles the first fragment only
        // if it is in list mode, so repeated taps do nothing more; drwpic itself is not written
        // here.
        if (gridButton != null) {
            gridButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BookmarkPrefs.setBoolean("MUTIGUIDESHOW", false);
                    boolean isNight = isNightOrIncognito(activity);
                    gridButton.setBackgroundResource(isNight ? R.drawable.bg_primary_rounded_14_night : R.drawable.bg_primary_rounded_14);
                    ((ImageView) gridButton).setColorFilter(Color.WHITE);
                    listButton.setBackgroundResource(android.R.color.transparent);
                    ((ImageView) listButton).setColorFilter(isNight ? Color.parseColor("#6B7280") : Color.parseColor("#9CA3AF"));

                    LocalTabsFragment fragment = adapter.getFirstFragment();
                    if (fragment != null && !fragment.isGridMode()) {
                        fragment.toggleGridMode();
                    }
                }
            });
        }

        // Mirror of the grid handler: highlights list and toggles only when the fragment is
        // currently in grid mode.
        if (listButton != null) {
            listButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BookmarkPrefs.setBoolean("MUTIGUIDESHOW", false);
                    boolean isNight = isNightOrIncognito(activity);
                    listButton.setBackgroundResource(isNight ? R.drawable.bg_primary_rounded_14_night : R.drawable.bg_primary_rounded_14);
                    ((ImageView) listButton).setColorFilter(Color.WHITE);
                    gridButton.setBackgroundResource(android.R.color.transparent);
                    ((ImageView) gridButton).setColorFilter(isNight ? Color.parseColor("#6B7280") : Color.parseColor("#9CA3AF"));

                    LocalTabsFragment fragment = adapter.getFirstFragment();
                    if (fragment != null && fragment.isGridMode()) {
                        fragment.toggleGridMode();
                    }
                }
            });
        }

        closeButton = rootView.findViewById(R.id.iv_close);

        // Pad mode shows a close icon, while other devices show a back icon.
        if (isPad2()) {
            closeButton.setImageResource(R.drawable.ic_close_24);
        } else {
            closeButton.setImageResource(R.drawable.ic_tabs_back);
        }
        
        if (closeButton != null) {
            // Closing dismisses the layer; the dismiss listener set in showLayer then detaches
            // rootView and prepares a new layer.
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissLayer();
                }
            });
        }
    }

    /**
     * Builds and configures a new layer but does not show it; showPreview calls show(). Pad mode
     * with TABSTYLEv2 equal to 0 and an available anchor view gives a transparent popup anchored
     * there, and every other case gives a centered dialog whose background depends on night or
     * incognito mode.
     */
    public void showLayer() {
        boolean isPad = isPad2();
        
        int style = BookmarkPrefs.getInt("TABSTYLEv2", 0);
        boolean isNormalStylePad = isPad && style == 0;

        // The assignment inside the condition fetches the anchor only when the normal-style pad
        // check passes, which also means the cast to BrowserActivity happens only in that case.
        View anchor;
        if (isNormalStylePad && (anchor = ((BrowserActivity) activity).getAnchorView()) != null) {
            layer = AnyLayer.popup(anchor)
                    .contentAnimator(new per.goweii.anylayer.Layer.AnimatorCreator() {
                        @Override
                        public Animator createInAnimator(View view) {
                            return AnimatorFactory.createEnterPadAnimator(view);
                        }

                        @Override
                        public Animator createOutAnimator(View view) {
                            return AnimatorFactory.createExitPadAnimator(view);
                        }
                    })
                    .backgroundColorInt(Color.TRANSPARENT);
        } else {
            boolean nightMode = isNightOrIncognito(activity);
            layer = AnyLayer.dialog(activity)
                    .gravity(Gravity.CENTER)
                    .backgroundColorInt(nightMode ? BrowserConfig.getInstance().getColor() : BaseApplication.getAppContext().getResources().getColor(R.color.tipTextColor2));
        }

        // The isPad flag here is pad mode alone, so pad devices using another tab style also get
        // the pad animators in the centered dialog.
        layer.outsideInterceptTouchEvent(false)
                .contentView(rootView)
                .avoidStatusBar(true)
                .contentAnimator(new per.goweii.anylayer.Layer.AnimatorCreator() {
                    @Override
                    public Animator createInAnimator(View target) {
                        if (isPad) {
                            return AnimatorFactory.createEnterPadAnimator(target);
                        }
                        boolean isSlide = BookmarkPrefs.getBoolean("drwpic", !(DeviceUtils.isChannelBuild(activity) || DeviceUtils.isOfficial()));
                        // In slide style the panel enters over 300 ms using the standard animator,
                        // and otherwise over 200 ms using the alternate one; exits always take 200
                        // ms.
                        return isSlide ? AnimatorFactory.createEnterAnimator(target).setDuration(300) : AnimatorFactory.createEnterAltAnimator(target).setDuration(200);
                    }

                    @Override
                    public Animator createOutAnimator(View target) {
                        if (isPad) {
                            return AnimatorFactory.createExitPadAnimator(target);
                        }
                        boolean isSlide = BookmarkPrefs.getBoolean("drwpic", !(DeviceUtils.isChannelBuild(activity) || DeviceUtils.isOfficial()));
                        return isSlide ? AnimatorFactory.createExitAnimator(target).setDuration(200) : AnimatorFactory.createExitAltAnimator(target).setDuration(200);
                    }
                })
                .cancelableOnTouchOutside(true)
                .cancelableOnClickKeyBack(true);

        // While dismissing, a non-pad BrowserActivity resyncs its tab layout. Once dismissed,
        // rootView's translation and alpha are reset and it is detached from its parent so the
        // next layer can attach it, and then showLayer builds that next layer.
        layer.onDismissListener(new per.goweii.anylayer.Layer.OnDismissListener() {
            @Override
            public void onDismissing(per.goweii.anylayer.Layer shownLayer) {
                if (PanelUtils.this.activity instanceof BrowserActivity && !isPad2()) {
                    ((BrowserActivity) PanelUtils.this.activity).syncTabLayout();
                }
            }

            @Override
            public void onDismissed(per.goweii.anylayer.Layer dismissedLayer) {
                // Keep the view for reuse but reset its state
                rootView.setTranslationY(0);
                rootView.setAlpha(1);
                if (rootView.getParent() != null) {
                    ((ViewGroup) rootView.getParent()).removeView(rootView);
                }
                
                // Re-prepare for next show
                showLayer(); 
            }
        });
    }

    /**
     * Shows the panel for the current tab: it closes any panel activity, creates the panel on
     * first use, restyles if the theme changed, shows the layer, and then refreshes both fragments
     * and the incognito hint, each step in its own try block.
     */
    public void showPreview(String url, Bitmap bitmap) {
        try {
            if (((BrowserActivity) activity).getPanelActivity() != null) {
                ((BrowserActivity) activity).getPanelActivity().finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        boolean needNotify = false;
        // First use: init() builds the layout and the layer, and needNotify marks that the adapter
        // already received url and bitmap, so loadTabs below is skipped.
        if (layer == null) {
            pendingUrl = url;
            pendingBitmap = bitmap;
            init();
            // On non-pad devices, the current tab's thumbnail in the first fragment is refreshed
            // 20 ms later, after the new pager has had a chance to create it.
            if (!BaseApplication.getAppContext().isPad()) {
                com.norvanex.modulebase.globalvariable.BaseApplication.getAppContext().getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        LocalTabsFragment fg = adapter.getFirstFragment();
                        if (fg != null) {
                            fg.refreshThumbnailAt(PanelUtils.this.getTabController().getCurrentIndex());
                        }
                    }
                }, 20);
            }
            needNotify = true;
        }
        
        try {
            boolean isNightMode = isNightOrIncognito(activity);
            // Restyles only when the theme differs from the last show; for example, lastStyle -1
            // with day mode gives status 2, so the restyle runs and stores 2, and the next
            // day-mode call skips it.
            int status = isNightMode ? 1 : 2;
            if (status != lastStyle) {
                lastStyle = status;
                
                // Update layer background
                if (isPad2()) {
                     bgContainer.setBackgroundResource(isNightMode ? com.norvanex.modulecommon.R.drawable.ignore_night : com.norvanex.modulecommon.R.drawable.ignore);
                } else {
                     layer.backgroundColorInt(isNightMode ? BrowserConfig.getInstance().getColor() : BaseApplication.getAppContext().getResources().getColor(R.color.mutigray));
                }

                TextView tab1 = rootView.findViewById(R.id.tv_other);
                TextView tab2 = rootView.findViewById(R.id.tv_title);
                
                try {
                    // Highlights whichever header label matches the current pager page: tv_title
                    // for page 0 and tv_other otherwise.
                    int currentItem = viewPager.getCurrentItem();
                    if (currentItem == 0) {
                        tab2.setBackgroundResource(R.drawable.bg_primary_rounded_16); // Title selected
                        tab2.setTextColor(Color.WHITE);
                        tab1.setBackgroundColor(Color.TRANSPARENT);
                        tab1.setTextColor(Color.parseColor("#9CA3AF"));
                    } else {
                        tab1.setBackgroundResource(R.drawable.bg_primary_rounded_16); // Other selected
                        tab1.setTextColor(Color.WHITE);
                        tab2.setBackgroundColor(Color.TRANSPARENT);
                        tab2.setTextColor(Color.parseColor("#9CA3AF"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                
                // Both theme methods also compare against mode, so on the first show in day mode
                // applyDayTheme does nothing because mode is already 1.
                if (isNightMode) {
                    applyNightTheme();
                } else {
                    applyDayTheme();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        layer.show();
        // On later shows, the first fragment reloads the current tab list together with this
        // call's URL and bitmap.
        if (!needNotify) {
            try {
                List<WebTab> tabs = ((BrowserCallback) activity).getWebConfig().getTabs();
                LocalTabsFragment firstFragment = adapter.getFirstFragment();
                if (firstFragment != null) {
                    firstFragment.loadTabs(tabs, url, bitmap);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        try {
            loadCachedBookmarks();
            fetchTabList();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Scrolls the first fragment to the current tab, then calls release on a pool thread
            // after a 200 ms sleep, so release does not run on the main thread.
            LocalTabsFragment firstFragment = adapter.getFirstFragment();
            if (firstFragment != null) {
                firstFragment.scrollTo(getTabController().getCurrentIndex());
                try {
                    GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(200);
                                firstFragment.release();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }


            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Updates the second fragment's visibility right away and resets its settle view 200
            // ms later on a pool thread.
            OtherTabsFragment secondFragment = adapter.getSecondFragment();
            if (secondFragment != null) {
                try {
                    secondFragment.updateVisibility();
                    GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(200);
                                secondFragment.resetSettleView();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The hint is shown only when incognito mode is non-zero and the activity supplies
        // non-empty text; if the cast to AiHostActivity fails, the tip keeps its previous state.
        try {
            AiHostActivity controller = (AiHostActivity) activity;
            String text = controller.getIncognitoHint();
            boolean isBrowserModeNormal = BaseApplication.getAppContext().isOpenIncognitog() == 0;
            if (isBrowserModeNormal || TextUtils.isEmpty(text)) {
                tipView.setVisibility(View.GONE);
            } else {
                tipView.setVisibility(View.VISIBLE);
                tipView.setText(text);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void selectOtherTab() {
        viewPager.setCurrentItem(1, true);
    }

    /**
     * Inflates a card for tab and places it at view's on-screen position inside rootView, which
     * must be an AbsoluteLayout. The drwpic setting picks the card layout, and the image comes
     * from the cached home bitmap, the model value, the given bitmap, or the tab's extra title
     * image.
     */
    public View createCard(View view, WebTab tab, String model, String title, Bitmap bitmap) {
        AbsoluteLayout root = (AbsoluteLayout) this.rootView;
        if (cardView != null) {
            root.removeView(cardView);
        }
        boolean abandonBox = BookmarkPrefs.getBoolean("drwpic", !(DeviceUtils.isChannelBuild(activity) || DeviceUtils.isOfficial()));
        cardView = LayoutInflater.from(activity).inflate(abandonBox ? R.layout.yj_search_web_list_normal : R.layout.popwindow_addnewpage_card, null);
        
        // Setup background for card
        View cardRoot = cardView.findViewById(R.id.ml_root);
        if (cardRoot != null) {
             cardRoot.setBackgroundResource(R.drawable.bg_white_rounded_24_shadow);
             cardRoot.setPadding(0, 0, 0, 0);
        }

        ImageView imageViewFull = cardView.findViewById(R.id.iv_full);
        TextView tvTitle = cardView.findViewById(R.id.tv_title);
        TextView tvUrl = cardView.findViewById(R.id.pageurl);
        ImageView tabIco = cardView.findViewById(R.id.iv_icon);
        
        if (tvTitle != null) {
            tvTitle.setText(title);
        }
        
        boolean isNightMode = BaseApplication.getAppContext().isNightMode();
        
        // The built-in home page uses the cached home bitmap under the app's cache/tabcache
        // directory when that file exists, and falls back to the flat home drawable.
        if (TextUtils.equals(tab.getUrl(), "file:///android_asset/pages/homepage.html")) {
            String bitmapPath = "/data/user/0/" + activity.getPackageName() + "/cache/tabcache/" + BaseApplication.getAppContext().getHomeBitmapPath(activity);
            File file = new File(bitmapPath);
            if (file.exists() && imageViewFull != null) {
                ImageLoader.getInstance().loadInto(imageViewFull.getContext(), bitmapPath, imageViewFull, 0);
            } else if (imageViewFull != null) {
                imageViewFull.setImageResource(isNightMode ? R.drawable.flat_home_night : R.drawable.flat_home);
            }
        } else {
             if (imageViewFull != null) {
                 imageViewFull.setBackgroundColor(activity.getResources().getColor(BaseApplication.getAppContext().isNightMode() ? R.color.black : R.color.daygray));
                 String screenCastPath = tab.getExtraTitleImagePath();
                 // Source priority: a non-empty model wins ("revovery" gives the recovery
                 // drawable, otherwise the given bitmap, or model itself as a load path when the
                 // bitmap is null). Next comes the tab's extra title image path with the same
                 // "revovery" check, and with neither the image is cleared.
                 if (!TextUtils.isEmpty(model)) {
                     if (TextUtils.equals("revovery", model)) {
                         ImageLoader.getInstance().loadResource(imageViewFull.getContext(), com.norvanex.modulebase.R.drawable.muti_recovery, imageViewFull, 0);
                     } else {
                         if (bitmap != null) {
                             ImageLoader.getInstance().loadBitmapSafe(imageViewFull.getContext(), bitmap, imageViewFull, 0);
                         } else {
                             ImageLoader.getInstance().loadInto(imageViewFull.getContext(), model, imageViewFull, 0);
                         }
                     }
                 } else if (!TextUtils.isEmpty(screenCastPath)) {
                     if (TextUtils.equals("revovery", screenCastPath)) {
                         ImageLoader.getInstance().loadResource(imageViewFull.getContext(), com.norvanex.modulebase.R.drawable.muti_recovery, imageViewFull, 0);
                     } else {
                         ImageLoader.getInstance().loadInto(imageViewFull.getContext(), screenCastPath, imageViewFull, 0);
                     }
                 } else {
                     imageViewFull.setImageResource(0);
                 }
             }
        }
        if (cardView.findViewById(R.id.ll_inner_container) != null) {
            cardView.findViewById(R.id.ll_inner_container).setBackgroundResource(isNightMode ? R.drawable.bg_white_rounded_24_night : R.drawable.bg_white_rounded_24);
        }

        // Copies view's measured size and screen position, shifting y up by the status bar height
        // because the layer avoids the status bar; for example, a view at screen y 300 with a 72
        // px status bar lands at y 228.
        int width = view.getMeasuredWidth();
        int height = view.getMeasuredHeight();
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        int statusBarHeight = StatusBarUtils.getStatusBarHeight(activity);
        int y = location[1] - statusBarHeight;
        AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(width, height, location[0], y);
        root.addView(cardView, params);
        cardView.setVisibility(View.VISIBLE);
        return cardView;
    }

    /**
     * Recolors the panel for night mode. mode is set before the null checks, so an early return
     * still records night, and any exception is swallowed so no restyle failure escapes.
     */
    public void applyNightTheme() {
        if (!initialized || mode == 0) return;
        mode = 0;
        try {
            if (this.rootView == null || adapter == null) return;
            
            OtherTabsFragment secondFragment = adapter.getSecondFragment();
            if (secondFragment != null) secondFragment.refresh();

            LocalTabsFragment firstFragment = adapter.getFirstFragment();
            if (firstFragment != null) {
                firstFragment.refreshAdapters();
                // The highlight follows the fragment's actual grid mode rather than the drwpic
                // preference.
                if (gridButton != null && listButton != null) {
                     if (firstFragment.isGridMode()) {
                         gridButton.setBackgroundResource(R.drawable.bg_primary_rounded_14_night);
                         ((ImageView) gridButton).setColorFilter(Color.WHITE);
                         listButton.setBackgroundResource(android.R.color.transparent);
                         ((ImageView) listButton).setColorFilter(Color.parseColor("#6B7280"));
                     } else {
                         listButton.setBackgroundResource(R.drawable.bg_primary_rounded_14_night);
                         ((ImageView) listButton).setColorFilter(Color.WHITE);
                         gridButton.setBackgroundResource(android.R.color.transparent);
                         ((ImageView) gridButton).setColorFilter(Color.parseColor("#6B7280"));
                     }
                }
            }

            if (closeButton != null) {
                 closeButton.setBackgroundResource(R.drawable.bg_white_rounded_24_shadow_night);
                 closeButton.setColorFilter(Color.parseColor("#E5E7EB"));
            }
            
            // The container of the grid button is its parent view, and the title pill is the
            // parent of tv_title; both are looked up and restyled here.
            View btnGridContainer = rootView.findViewById(R.id.btn_view_grid).getParent() instanceof View ? (View)rootView.findViewById(R.id.btn_view_grid).getParent() : null;
            if (btnGridContainer != null) btnGridContainer.setBackgroundResource(R.drawable.bg_white_rounded_24_shadow_night);
            
            TextView tvMainTitle = rootView.findViewById(R.id.tv_main_title);
            if (tvMainTitle != null) tvMainTitle.setTextColor(Color.parseColor("#F3F4F6"));
            
            View llTitle = rootView.findViewById(R.id.tv_title).getParent() instanceof View ? (View)rootView.findViewById(R.id.tv_title).getParent() : null;
            if (llTitle != null) llTitle.setBackgroundResource(R.drawable.bg_white_rounded_20_night);
            
        } catch (Exception e) {
        }
    }

    /**
     * Day-mode counterpart of applyNightTheme, restoring the light drawables and colors and
     * clearing the close button's tint.
     */
    public void applyDayTheme() {
        if (!initialized || mode == 1) return;
        mode = 1;
        if (rootView == null) return;
        
        OtherTabsFragment secondFragment = adapter.getSecondFragment();
        if (secondFragment != null) secondFragment.refresh();

        LocalTabsFragment firstFragment = adapter.getFirstFragment();
        if (firstFragment != null) {
            firstFragment.refreshAdapters();
            if (gridButton != null && listButton != null) {
                 if (firstFragment.isGridMode()) {
                     gridButton.setBackgroundResource(R.drawable.bg_primary_rounded_14);
                     ((ImageView) gridButton).setColorFilter(Color.WHITE);
                     listButton.setBackgroundResource(android.R.color.transparent);
                     ((ImageView) listButton).setColorFilter(Color.parseColor("#9CA3AF"));
                 } else {
                     listButton.setBackgroundResource(R.drawable.bg_primary_rounded_14);
                     ((ImageView) listButton).setColorFilter(Color.WHITE);
                     gridButton.setBackgroundResource(android.R.color.transparent);
                     ((ImageView) gridButton).setColorFilter(Color.parseColor("#9CA3AF"));
                 }
            }
        }

        if (closeButton != null) {
             closeButton.setBackgroundResource(R.drawable.bg_white_rounded_24_shadow);
             closeButton.clearColorFilter();
        }
        
        View btnGridContainer = rootView.findViewById(R.id.btn_view_grid).getParent() instanceof View ? (View)rootView.findViewById(R.id.btn_view_grid).getParent() : null;
        if (btnGridContainer != null) btnGridContainer.setBackgroundResource(R.drawable.bg_white_rounded_24_shadow);
        
        TextView tvMainTitle = rootView.findViewById(R.id.tv_main_title);
        if (tvMainTitle != null) tvMainTitle.setTextColor(Color.parseColor("#111827"));
        
        View llTitle = rootView.findViewById(R.id.tv_title).getParent() instanceof View ? (View)rootView.findViewById(R.id.tv_title).getParent() : null;
        if (llTitle != null) llTitle.setBackgroundResource(R.drawable.bg_white_rounded_20);
    }

    public void dismissLayer() {
        // Dismisses only a showing layer, so calling this twice or before the first show does
        // nothing.
        if (layer != null && layer.isShown()) {
            layer.dismiss();
        }
    }

    public boolean isLayerShowing() {
        return layer != null && layer.isShown();
    }

    /**
     * Order matters: showLayer needs rootView from initLayout, and initialized is set last so the
     * theme methods stay inert until both steps have run.
     */
    public void init() {
        initLayout();
        showLayer();
        initialized = true;
    }

    public interface TabSelectListener {
        void onTabSelected(int pos);
    }
}
