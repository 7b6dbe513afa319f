/*
 * Builds the pad-style top bar: it inflates a header layout, pins it to the top of the activity's
 * root view, and wires its buttons to navigation, bookmark, menu and event-bus actions. When the
 * PADUSERPCPAGE preference is on (it defaults to true), it also keeps a horizontal tab strip in
 * step with the tab manager. The strip is driven by mList, which holds one entry per tab at the
 * same index, and by mWebviewAdapter, which renders it. The constructor runs initView first, and
 * every other method relies on the mRootView it creates. initTabView then builds the strip, the
 * onTabView* callbacks keep it aligned, and setText refreshes the address text and the current
 * tab's entry.
 */
package com.norvanex.modulecolorful.MainCtrolView.TopView;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.moduledatabase.sp.BaseMmkv;
import com.example.moduledatabase.sp.UserPreferenceDefault;
import com.example.moduledatabase.sql.NewBookmarksProviderWrapper;
import com.norvanex.modulebase.events.HomeActivityEvent;
import app.util.ActionType;
import app.util.StatusBarUtils;
import com.norvanex.modulebase.utils.OsUtil;
import app.util.ScreenUtils;
import com.norvanex.modulebase.views.WrapContentLinearLayoutManager;
import com.norvanex.modulebase.views.pullListView.FloatMenu;
import com.norvanex.modulecolorful.MainCtrolView.BottomView.BaseBottom;
import com.norvanex.modulecolorful.MainCtrolView.BottomView.impls.BottomCallback;
import com.norvanex.modulecolorful.MainCtrolView.TopView.impl.PadTabCtroller;
import com.norvanex.modulecolorful.MainCtrolView.ball.MutiFunImageView;
import app.floatball.BadgeRenderer;
import com.norvanex.modulecolorful.R;
import com.norvanex.modulefunc.activitys.BaseApplication;
import com.norvanex.modulefunc.utils.AppAllUseUtil;
import com.norvanex.modulenetrequest.model.YjSearchResultBean;
import com.norvanex.modulewebbase.impls.YjWebViewImpls;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Top bar that also acts as the tab-strip controller: the tab manager's add, select and remove
 * callbacks arrive here as onTabViewAdd, onTabViewSelected and onTabViewRemove, with tab indexes
 * as positions.
 */
public class TopViewOrignal extends TopView implements PadTabCtroller {
    View mIvGoforward;
    /**
     * One entry per open tab, index-aligned with the tab manager's list; weight 1 marks the
     * selected tab and 0 the others. Stays null until onTabViewAdd runs with the strip preference
     * on.
     */
    ArrayList<YjSearchResultBean> mList;
    WebviewAdapter mWebviewAdapter;
    /**
     * Last known tab count, drawn into the new-tab badge; callers pass -1 to redraw with this
     * stored value.
     */
    int mNumber;
    RecyclerView mRvMuti;
    LinearLayout mLlPlugs;
    private View mIvHome;
    private TextView mTv_url;
    /**
     * Title from the last setText call; getText falls back to the current tab's list entry when
     * this is empty.
     */
    private String mName;
    View mIvFresh;
    ImageView mIvCollect;
    private View mIv_video;
    private View mIv_book;
    private View mIv_qrcode;
    public MutiFunImageView mNewTabButton;
    /**
     * Last type applied by setFirstButtonVisibility, which skips repeated calls. Because it starts
     * at NONE, a first call with NONE changes nothing.
     */
    protected BaseBottom.FirstButtonType mFirstTag = BaseBottom.FirstButtonType.NONE;
    private final HashMap<String, plugTopView> mViewId = new HashMap<>();

    /**
     * The context is cast to Activity, so any other Context fails here with a ClassCastException;
     * the view tree is built at once.
     */
    public TopViewOrignal(Context context) {
        super((Activity) context);
        initView();
    }

    /**
     * Toggles only the forward button; GONE frees its space in the row rather than leaving a gap.
     */
    public void showRight(boolean show) {
        mIvGoforward.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setHengPing(boolean isHengPing) {

    }

    @Override
    public void setActive(int postion, boolean ab) {

    }

    /**
     * With incognito value 0 the theme follows night mode, and any other value forces the dark
     * theme. changetoLight returns early for positive values, so this branch keeps the two
     * consistent.
     */
    @Override
    public void setBgColorWithIncoginito() {
        if (BaseApplication.getAppContext().isOpenIncognitog() == 0) {
            if (!BaseApplication.getAppContext().isNightMode()) {
                changetoLight();
            } else {
                changetoBlack();
            }
        } else {
            changetoBlack();
        }
    }

    /**
     * A count of -1 keeps mNumber, so theme switches can redraw the badge without knowing the tab
     * count. The badge color is -1 (opaque white as an Android color int) in night or incognito
     * mode, and dark gray #515151 otherwise.
     */
    @Override
    public void setNewTabButtonNumber(int number, int incognitoNumber) {
        if (number != -1) {
            mNumber = number;
        }
        int color = -1;
        if (
                !BaseApplication.getAppContext().isNightMode() &&
                        BaseApplication.getAppContext().isOpenIncognitog() <= 0) {
            color = Color.parseColor("#515151");
        }

        // initView applies the theme before it assigns mNewTabButton, so the first call arrives
        // with this field still null and has to look the view up itself.
        if (mNewTabButton == null) {
            mNewTabButton = mRootView.findViewById(R.id.miv_tabs);
        }
        // Redraws the tab-count badge as a 22dp by 22dp bitmap in the chosen color, replacing any
        // previous image.
        mNewTabButton.setImageBitmap(BadgeRenderer.drawCutoutBadge
                (mNumber, ScreenUtils.dp2px(22), ScreenUtils.dp2px(22), color, ScreenUtils.dp2px(2)));

    }

    /**
     * Light theme is refused while incognito is positive, so a night-mode change cannot brighten
     * an incognito bar.
     */
    public void changetoLight() {
        if (BaseApplication.getAppContext().isOpenIncognitog() > 0) {
            return;
        }
        mRootView.setBackgroundColor(mContext.getResources().getColor(R.color.white));
        ((ImageView) mRootView.findViewById(R.id.iv_goback)).setImageResource(R.drawable.top_left);
        ((ImageView) mRootView.findViewById(R.id.iv_goforward)).setImageResource(R.drawable.top_left);
        ((ImageView) mRootView.findViewById(R.id.iv_fresh)).setImageResource(R.drawable.top_fresh);
        ((ImageView) mRootView.findViewById(R.id.iv_plug)).setImageResource(R.drawable.top_plug);
        ((ImageView) mRootView.findViewById(R.id.iv_fun)).setImageResource(R.drawable.top_more);
        ((ImageView) mRootView.findViewById(R.id.iv_home)).setImageResource(R.drawable.top_home);

        ((LinearLayout) mRootView.findViewById(R.id.ll_search_bar)).setBackgroundResource(R.drawable.ignore_pad);
        ((TextView) mRootView.findViewById(R.id.tv_url)).setTextColor(Color.parseColor("#5f6368"));
        // Passing -1 keeps the stored count, and the badge color is re-evaluated for the new
        // theme.
        setNewTabButtonNumber(-1, 0);
        // The adapter is still null when this runs from initView; later calls redraw the strip
        // items for the new theme.
        if (mWebviewAdapter != null) {
            mWebviewAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Unlike changetoLight there is no incognito check, because dark is valid in every mode.
     */
    public void changetoBlack() {
        mRootView.setBackgroundColor(mContext.getResources().getColor(R.color.nightgray));
        ((ImageView) mRootView.findViewById(R.id.iv_goback)).setImageResource(R.drawable.top_left_white);
        ((ImageView) mRootView.findViewById(R.id.iv_goforward)).setImageResource(R.drawable.top_left_white);
        ((ImageView) mRootView.findViewById(R.id.iv_fresh)).setImageResource(R.drawable.top_fresh_white);
        ((ImageView) mRootView.findViewById(R.id.iv_plug)).setImageResource(R.drawable.top_plug_white);
        ((ImageView) mRootView.findViewById(R.id.iv_fun)).setImageResource(R.drawable.top_more_white);
        ((ImageView) mRootView.findViewById(R.id.iv_home)).setImageResource(R.drawable.top_home_white);

        ((LinearLayout) mRootView.findViewById(R.id.ll_search_bar)).setBackgroundResource(R.drawable.ignore_pad_gray);
        ((TextView) mRootView.findViewById(R.id.tv_url)).setTextColor(Color.WHITE);
        setNewTabButtonNumber(-1, 0);
        if (mWebviewAdapter != null)
            mWebviewAdapter.notifyDataSetChanged();
    }

    int textSize = 15;

    /**
     * Order matters here: the layout is inflated without a parent, themed, given top padding,
     * attached, and only then are its child views looked up and wired.
     */
    public void initView() {
        mRootView = (LinearLayout) LayoutInflater.from
                (mContext).inflate(R.layout.cop_pad_head, null);
        // The theme is applied before any listener exists; this only works because mRootView has
        // just been assigned.
        if (BaseApplication.getAppContext().isNightMode()) {
            changetoBlack();
        } else {
            changetoLight();
        }
        mLlPlugs = mRootView.findViewById(R.id.ll_plugs);

        // Full width, natural height. The ALIGN_PARENT_TOP rule only takes effect if the activity
        // root view is a RelativeLayout.
        RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // In full-screen mode a small 5dp top inset is used; otherwise the padding equals the
        // status bar height, so the buttons sit below the status bar.
        mRootView.setPadding(0, AppAllUseUtil.getInstance().isFullScreenMode() ? ScreenUtils.dp2px(5) : StatusBarUtils.getStatusBarHeight(mContext), 0, 0);
        lp2.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        mHomeActivityImpl.getActivityRootView().addView(mRootView, lp2);
        mNewTabButton = mRootView.findViewById(R.id.miv_tabs);
        // Tapping the tab button posts the same "4" event that the "see all tabs" menu entry
        // posts.
        mNewTabButton.onSingleTapUp(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.DIFINEDFUC, "4"));
            }
        });
        mNewTabButton.seAction(ActionType.KEY_MULTI);

        View ll_muti = mRootView.findViewById(R.id.ll_muti);

        //判断pc模式是否打开多页签
        if (BaseMmkv.read("PADUSERPCPAGE", true)) {
            //更改多窗口按钮
            mNewTabButton.setVisibility(View.GONE);
            //显示桌面多页签
            ll_muti.setVisibility(View.VISIBLE);
        } else {
            // With the preference off, the strip stays hidden and the tab button keeps its layout
            // visibility, so the onTabView* callbacks return early.
            ll_muti.setVisibility(View.GONE);
        }

        // The more button opens the side menu through the base class.
        mRootView.findViewById(R.id.iv_fun).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doResideShow();
            }
        });

        mRootView.findViewById(R.id.iv_goback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });


        // Kept in a field so showRight and setFirstButtonVisibility can show or hide it later.
        mIvGoforward = mRootView.findViewById(R.id.iv_goforward);
        mRootView.findViewById(R.id.iv_goforward).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goForward();
            }
        });
        // The refresh and home buttons are kept so setText can hide them on the built-in homepage.
        mIvFresh = mRootView.findViewById(R.id.iv_fresh);
        mIvHome = mRootView.findViewById(R.id.iv_home);
        mIvHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Home navigation is delegated to the hosting activity.
                mHomeActivityImpl.navigateToHome();
            }
        });
        mRootView.findViewById(R.id.iv_fresh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doFresh();
            }
        });
        // Tapping the address text posts event "25" instead of editing the text in place.
        mTv_url = (TextView) mRootView.findViewById(R.id.tv_url);
        mTv_url.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.DIFINEDFUC, "25"));
            }
        });

        // The collect icon doubles as a bookmark indicator; setText swaps its image between the
        // collected and uncollected drawables.
        mIvCollect = (ImageView) mRootView.findViewById(R.id.iv_collect);
        mIvCollect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doCollect();
            }
        });
        // The QR-code button is only made visible by setText on the built-in homepage.
        mIv_qrcode = mRootView.findViewById(R.id.iv_qrcode);
        mIv_qrcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goQrcode();
            }
        });
        // The plug button is shown only under the Gecko engine; otherwise it keeps whatever
        // visibility the layout gives it.
        if (OsUtil.isGecko()) {
            mRootView.findViewById(R.id.iv_plug).setVisibility(View.VISIBLE);
        }
        mRootView.findViewById(R.id.iv_plug).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mHomeActivityImpl.showPlug();
            }
        });

        // The safe button, like the plug button, delegates entirely to the host activity.
        mRootView.findViewById(R.id.iv_safe).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mHomeActivityImpl.showSafe();
            }
        });
    }


    @Override
    public View getView() {
        return mRootView;
    }

    @Override
    public void addBookMarkView() {

    }

    /**
     * Builds the tab strip with onTabViewAdd(-1), which marks the current tab, then wires the
     * strip's add, tools, reader and sniff buttons. It finishes by reapplying the theme, which now
     * also refreshes the newly created adapter.
     */
    private void addTabView() {
        onTabViewAdd(-1);
        mRootView.findViewById(R.id.iv_doadd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doAdd();
            }
        });

        mRootView.findViewById(R.id.iv_moretool).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Labels are shown in array order, and pos is the index into that array.
                // Reordering the strings without changing the switch cases would run the wrong
                // actions.
                new FloatMenu(v, new String[]{mContext.getString(R.string.wuhen), mContext.getString(R.string.close_all_tab),
                        mContext.getString(R.string.recent_history), mContext.getString(R.string.see_all_tabs)}, new FloatMenu.OnMenuItemClickListener() {
                    @Override
                    public void onItemClick(int pos) {
                        switch (pos) {
                            case 0:
                                doIncognito();
                                break;
                            case 1:
                                doClearWeb();
                                break;
                            case 2:
                                showLatestHitsoty();
                                break;
                            case 3:
                                // Same event as a tap on the new-tab button.
                                EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.DIFINEDFUC, "4"));
                                break;
                        }
                    }
                });

            }
        });

        // The reader and video buttons are hidden or shown later by setFirstButtonVisibility.
        mIv_book = mRootView.findViewById(R.id.iv_book);
        mIv_book.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goReadMode();
            }
        });

        mIv_video = mRootView.findViewById(R.id.iv_video);
        mIv_video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goSniffMode();
            }
        });

        // Runs after the adapter exists, so the theme change also redraws the strip items.
        setBgColorWithIncoginito();
    }

    /**
     * Always reports success; the work happens in addTabView.
     */
    @Override
    public boolean initTabView() {
        addTabView();
        return true;
    }

    /**
     * Pushes the page content down below the bar. Phones subtract the status bar height and pads
     * subtract nothing; for example, a top height of 100px with a 24px status bar gives 76px of
     * padding on a phone. Nothing happens without a frame layout.
     */
    @Override
    public void initHome() {
        if (mHomeActivityImpl.getFrameLayout() != null)
            mHomeActivityImpl.getFrameLayout().setPadding(0,
                    getTopHeight() - (UserPreferenceDefault.isPad() ? 0 : StatusBarUtils.getStatusBarHeight(mContext)), 0, 0);

    }

    @Override
    public void setOnClickListener(View.OnClickListener onClickListener) {

    }

    @Override
    public void setCallback(BottomCallback bottomCallback) {

    }

    /**
     * Only the bar's root view changes; the tab strip inside it follows as a child.
     */
    @Override
    public void setVisibility(int visibility) {
        mRootView.setVisibility(visibility);
    }

    @Override
    public void setIcon(HomeActivityEvent event) {

    }

    @Override
    public void iconChangetoLight() {

    }

    @Override
    public void setmBackgroundColor(int color) {
        if (color == 0) return;
        BaseApplication.getAppContext().isOpenIncognitog();
    }

    @Override
    public void setJustBackgroundColor(int color) {

    }

    /**
     * Prefers the stored title. When it is empty, the current tab's strip entry supplies the
     * title, and any failure, such as a missing list or an index out of range, returns "".
     */
    @Override
    public String getText() {
        try {
            if (TextUtils.isEmpty(mName)) {
                return mList.get(mHomeActivityImpl.getTabsManager().indexOfCurrentTab()).getTitle();
            }
            return mName;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    @Override
    public void iconChangetoBlack() {

    }

    /**
     * BOOKS and VIDEOS show exactly one of the reader and video buttons. FORWARDS only shows the
     * forward button and leaves those two unchanged, and NONE hides all three.
     */
    @Override
    public void setFirstButtonVisibility(BaseBottom.FirstButtonType tag) {
        if (tag == mFirstTag) return;
        mFirstTag = tag;
        try {
            if (tag == BaseBottom.FirstButtonType.BOOKS) {
                mIv_book.setVisibility(View.VISIBLE);
                mIv_video.setVisibility(View.GONE);
            } else if (tag == BaseBottom.FirstButtonType.VIDEOS) {
                mIv_book.setVisibility(View.GONE);
                mIv_video.setVisibility(View.VISIBLE);
            } else if (tag == BaseBottom.FirstButtonType.FORWARDS) {
                showRight(true);
            } else if (tag == BaseBottom.FirstButtonType.NONE) {
                showRight(false);
                mIv_book.setVisibility(View.GONE);
                mIv_video.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Synchronized so overlapping title updates cannot interleave. The tab index and URL are read
     * once up front and used for every later step.
     */
    @Override
    public synchronized void setText(String title) {
        mName = title;
        String url;
        int pos;
        pos = mHomeActivityImpl.getTabsManager().indexOfCurrentTab();
        url = mHomeActivityImpl.getCurrenturl();
        try {
            // On the bundled homepage asset, the bar shows only the QR-code action, and the
            // address text becomes the localized homepage label instead of the file URL.
            if (TextUtils.equals(url, "file:///android_asset/pages/homepage.html")) {
                mIv_qrcode.setVisibility(View.VISIBLE);
                mIvFresh.setVisibility(View.GONE);
                mIvHome.setVisibility(View.GONE);
                mIvCollect.setVisibility(View.GONE);
                url = mContext.getResources().getString(R.string.homepage);
            } else if (url.startsWith("data:text/html;charset=utf-8;base64")) {
                url = mHomeActivityImpl.getCurrentWebView().getErrorUrl();
                mIvFresh.setVisibility(View.VISIBLE);
                mIv_qrcode.setVisibility(View.GONE);
                mIvHome.setVisibility(View.VISIBLE);
                mIvCollect.setVisibility(View.VISIBLE);
            } else {
                mIvFresh.setVisibility(View.VISIBLE);
                mIvHome.setVisibility(View.VISIBLE);
                mIv_qrcode.setVisibility(View.GONE);
                mIvCollect.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Updates the current tab's strip entry in place. The icon comes from the live URL,
            // not from the display text chosen above.
            if (mList != null) {
                String img_url = app.util.UrlUtils.getIconUrl(mHomeActivityImpl.getCurrenturl());
                mList.get(pos).setTitle(title);
                mList.get(pos).setUrl(mHomeActivityImpl.getCurrenturl());
                mList.get(pos).setIcon(img_url);
                if (mWebviewAdapter != null)
                    mWebviewAdapter.notifyItemChanged(pos);
            }

            if (mTv_url != null) {
                try {
                    // Percent-escapes are decoded for display, so "a%20b" shows as "a b". If
                    // decoding fails, the raw text is shown.
                    url = URLDecoder.decode(url);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mTv_url.setText(url);
            }
            // The bookmark lookup uses the same text that is displayed, and the result picks the
            // filled or outline collect icon.
            boolean is = NewBookmarksProviderWrapper.getByHUrl(url);
            if (is) {
                mIvCollect.setImageResource(R.drawable.top_collected);
            } else {
                mIvCollect.setImageResource(R.drawable.top_collect);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Always reports 0.
     */
    @Override
    public int getHeight() {
        return 0;
    }

    /**
     * The first call builds the whole list, giving weight 1 to the target position. Later calls
     * insert the tab that follows the target index; for example, with a current index of 1 and i =
     * -1, the tab at index 2 is inserted at position 2 with weight 1. Any failure rebuilds the
     * whole list from the tab manager.
     */
    @Override
    public void onTabViewAdd(int i) {
        if (!BaseMmkv.read("PADUSERPCPAGE", true)) {
            return;
        }

        List<YjWebViewImpls> mWebViews = mHomeActivityImpl.getTabsManager().getTabList();
        int pos = i;
        // -1 means "relative to the current tab".
        if (pos == -1) {
            pos = mHomeActivityImpl.getTabsManager().indexOfCurrentTab();
        }
        if (mList == null) {
            mList = new ArrayList<>();
            for (int j = 0; j < mWebViews.size(); j++) {
                YjSearchResultBean yjSearchResultBean = new YjSearchResultBean();
                // The "@yjunclose" marker is removed from titles before display.
                yjSearchResultBean.setTitle(mWebViews.get(j).getTitle().replace("@yjunclose", ""));
                String url;
                String dalyLoad = mWebViews.get(j).getDalyLoad();
                // A non-empty getDalyLoad value takes precedence over getUrl for both the stored
                // URL and the icon.
                if (!TextUtils.isEmpty(dalyLoad)) {
                    url = dalyLoad;
                } else {
                    url = mWebViews.get(j).getUrl();
                }
                yjSearchResultBean.setWeight(pos == j ? 1 : 0);
                String img_url = app.util.UrlUtils.getIconUrl(url);
                yjSearchResultBean.setUrl(url);
                yjSearchResultBean.setIcon(img_url);
                mList.add(yjSearchResultBean);
            }
        } else {
            // The new entry goes right after the reference tab.
            pos = pos + 1;
            try {
                YjWebViewImpls yjWebViewImpls = mWebViews.get(pos);
                YjSearchResultBean yjSearchResultBean = new YjSearchResultBean();
                yjSearchResultBean.setTitle(yjWebViewImpls.getTitle().replace("@yjunclose", ""));
                yjSearchResultBean.setWeight(1);
                String url;
                String dalyLoad = yjWebViewImpls.getDalyLoad();
                if (!TextUtils.isEmpty(dalyLoad)) {
                    url = dalyLoad;
                } else {
                    url = yjWebViewImpls.getUrl();
                }


                String img_url = app.util.UrlUtils.getIconUrl(url);
                yjSearchResultBean.setUrl(url);
                yjSearchResultBean.setIcon(img_url);
                // Inserting, rather than appending, keeps list positions aligned with tab indexes.
                mList.add(pos, yjSearchResultBean);
                if (mWebviewAdapter != null)
                    mWebviewAdapter.notifyItemInserted(pos);
            } catch (Exception e) {
                // Restores the reference index so the rebuilt list marks that tab as selected,
                // then redraws everything.
                pos = pos - 1;
                mList.clear();
                for (int j = 0; j < mWebViews.size(); j++) {
                    YjSearchResultBean yjSearchResultBean = new YjSearchResultBean();
                    yjSearchResultBean.setTitle(mWebViews.get(j).getTitle().replace("@yjunclose", ""));
                    yjSearchResultBean.setWeight(pos == j ? 1 : 0);
                    String url;
                    String dalyLoad = mWebViews.get(j).getDalyLoad();
                    if (!TextUtils.isEmpty(dalyLoad)) {
                        url = dalyLoad;
                    } else {
                        url = mWebViews.get(j).getUrl();
                    }
                    String img_url = app.util.UrlUtils.getIconUrl(url);
                    yjSearchResultBean.setUrl(url);
                    yjSearchResultBean.setIcon(img_url);
                    mList.add(yjSearchResultBean);
                }
                if (mWebviewAdapter != null)
                    mWebviewAdapter.notifyDataSetChanged();
            }
        }

        // The RecyclerView is configured only once; later calls reuse it and simply update mList,
        // which the adapter was built on.
        if (mWebviewAdapter == null) {
            mRvMuti = mRootView.findViewById(R.id.rv_muti);
            LinearLayoutManager ms = new WrapContentLinearLayoutManager(mContext);
            ms.setOrientation(LinearLayoutManager.HORIZONTAL);
            mRvMuti.setLayoutManager(ms);
            mWebviewAdapter = new WebviewAdapter(mList, mContext, this);
            mRvMuti.setAdapter(mWebviewAdapter);
            RecyclerView.ItemAnimator itemAnimator = new DefaultItemAnimator();
            // A zero change duration makes notifyItemChanged redraw at once, without the default
            // cross-fade.
            itemAnimator.setChangeDuration(0);
            mRvMuti.setItemAnimator(itemAnimator);
            // Attaches touch handling built from the adapter to the strip.
            ItemTouchHelper.Callback callback = new ItemTouchHelperCallback(mWebviewAdapter);
            ItemTouchHelper touchHelper = new ItemTouchHelper(callback);
            touchHelper.attachToRecyclerView(mRvMuti);
        }
        try {
            // Brings the current tab into view after every add.
            mRvMuti.scrollToPosition(mHomeActivityImpl.getTabsManager().indexOfCurrentTab());
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Moves the selection weight to index i and redraws, unless the adapter reports that it
     * handles selection itself. Either way it scrolls smoothly to the current tab 300ms later. For
     * example, with four entries and i = 2, the weights become 0, 0, 1, 0.
     */
    @Override
    public void onTabViewSelected(int i) {
        if (!BaseMmkv.read("PADUSERPCPAGE", true)) {
            return;
        }
        try {

            if (mWebviewAdapter != null) {
                if (mList == null) {
                    return;
                }
                // 适配器自行处理选中动画时不再更新权重
                if (!mWebviewAdapter.isHandleBySelf()) {
                    for (int j = 0; j < mList.size(); j++) {
                        int aim = i == j ? 1 : 0;
                        // Only entries whose weight differs are written, but the whole list is
                        // redrawn afterwards either way.
                        if (aim != mList.get(j).getWeight()) {
                            if (aim == 1) {
                                mList.get(j).setWeight(aim);
                            } else {
                                int finalJ = j;
                                try {
                                    mList.get(finalJ).setWeight(aim);
                                } catch (Exception e) {
                                }
                            }
                        }
                    }
                    try {
                        mWebviewAdapter.notifyDataSetChanged();
                    } catch (Exception e) {


                    }
                }
                // The delay lets the redraw settle before scrolling. The target is read from the
                // tab manager when the delay ends, not taken from i.
                mRootView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mRvMuti.smoothScrollToPosition(mHomeActivityImpl.getTabsManager().indexOfCurrentTab());
                    }
                }, 300);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes the entry at the removed tab's index so later positions stay aligned, then scrolls
     * to the current tab after 300ms.
     */
    @Override
    public void onTabViewRemove(int postion) {

        if (!BaseMmkv.read("PADUSERPCPAGE", true)) {
            return;
        }
        try {
            if (mWebviewAdapter != null && mList != null) {
                mList.remove(postion);
                mWebviewAdapter.notifyItemRemoved(postion);
                mRootView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mRvMuti.scrollToPosition(mHomeActivityImpl.getTabsManager().indexOfCurrentTab());
                    }
                }, 300);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Detaches the bar from its parent and calls OpearBar on the host. It then resets the frame
     * layout's top margin to 0 and lets the adapter release its resources. The cast assumes
     * RelativeLayout parameters; a different type is caught and logged.
     */
    @Override
    public void destory() {
        ((ViewGroup) mRootView.getParent()).removeView(mRootView);
        mHomeActivityImpl.OpearBar();

        try {
            RelativeLayout.LayoutParams params3 = (RelativeLayout.LayoutParams)
                    mHomeActivityImpl.getFrameLayout().getLayoutParams();
            params3.topMargin = 0;
            mHomeActivityImpl.getFrameLayout().setLayoutParams(params3);
            if (mWebviewAdapter != null) {
                mWebviewAdapter.destory();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Overwrites one strip entry with a new title, URL and derived icon, and clears its selection
     * weight. With the preference on, it needs mList and mWebviewAdapter already built by
     * onTabViewAdd, and pos must be a valid index.
     */
    public void updateTopViewMuti(int pos, String title, String url) {
        if (!BaseMmkv.read("PADUSERPCPAGE", true)) {
            return;
        }
        YjSearchResultBean yjSearchResultBean = mList.get(pos);
        yjSearchResultBean.setTitle(title);
        String img_url = app.util.UrlUtils.getIconUrl(url);
        yjSearchResultBean.setUrl(url);
        yjSearchResultBean.setIcon(img_url);
        yjSearchResultBean.setWeight(0);
        mWebviewAdapter.notifyItemChanged(pos);
    }


}
