/*
 * Binds a list of search result beans to rows of a pull list and routes each row's clicks and long
 * presses. getView fills a cached ViewHolder and chooses the row's extra buttons by checking text
 * markers in the title or bottom text, in a fixed order. It also loads the thumbnail and the small
 * source icon. A long press on any of the three text views records that view in mTv_current and
 * calls charge, whose bottom menu later reads it back. Actions go out through the two listener
 * interfaces and through EventBus events, and the casts in charge and the image dialog require the
 * context to be a BrowserActivity that is also an AppCompatActivity.
 */
package com.example.modulewebExposed.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import browser.api.BrowserActivity;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.kongzue.dialog.interfaces.OnDialogButtonClickListener;
import com.kongzue.dialog.interfaces.OnMenuItemClickListener;
import com.kongzue.dialog.util.BaseDialog;
import com.kongzue.dialog.v3.BottomMenu;
import com.kongzue.dialog.v3.FullScreenDialog;
import com.norvanex.modulebase.events.DownloadEvent;
import com.norvanex.modulebase.events.HomeActivityEvent;
import com.norvanex.modulebase.events.QuickEvent;
import com.norvanex.modulebase.views.FreeCopyTextView;
import com.norvanex.modulebase.views.MimicryLinnerLayout;
import com.norvanex.modulebase.views.pullListView.PulmBaseAdapter;
import com.norvanex.modulefunc.activitys.BaseApplication;
import com.norvanex.modulefunc.syswebview.SysWebView;
import com.norvanex.modulefunc.utils.SettingsCache;
import com.norvanex.modulenetrequest.model.YjSearchResultBean;
import com.norvanex.modulesearch.R;
import com.norvanex.moduletheme.HomeThemeManager;

import org.greenrobot.eventbus.EventBus;

import app.image.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import com.bumptech.glide.Glide;

import com.bumptech.glide.request.RequestOptions;

import com.bumptech.glide.request.target.ViewTarget;

import com.bumptech.glide.request.transition.Transition;

import app.util.ActivityLauncher;
import app.util.AppUtils;
import app.util.ScreenUtils;
import app.util.UrlUtils;
import app.util.WebUtils;

/**
 * Adapter over a caller-owned list of result beans; the list is read on every bind and its beans
 * are mutated in place when a subscribe button is tapped.
 */
public class YjSearchAdapter extends PulmBaseAdapter {
    /**
     * Receives subscribe and unsubscribe requests from rows whose bottom text carries the ya_1
     * marker.
     */
    private final SubscribeListener mDycb;
    public LayoutInflater mInflater;
    Context mContext;
    /**
     * Receives open, open-in-new-tab and shortcut requests for a row's URL.
     */
    private final ResultActionListener mActionListener;
    /**
     * Title color used in night mode when the app theme is not 0.
     */
    private final int mWhiteColor;
    /**
     * Background color for both card and mimicry layouts in night mode.
     */
    private final int mBlackcolor;
    /**
     * Pixel value of 80dp, computed once, passed to the intro view's setOff when a row with an
     * icon also has a thumbnail.
     */
    private int mLeft;
    /**
     * Held by reference, so changes the caller makes to the list, and weights set here, are seen
     * on the next bind.
     */
    private List<YjSearchResultBean> data_list;
    private int choosePos;
    /**
     * The text view whose long press opened the menu; each long press overwrites it, and menu
     * option 0 acts on it.
     */
    private FreeCopyTextView mTv_current;
    /**
     * Title color used when the app theme is 0, in day or night mode.
     */
    private final int mTitle_color;
    private final int mBottom_color;

    /**
     * Colors and the 80dp offset are computed once here rather than on every bind.
     */
    public YjSearchAdapter(Context context, List<YjSearchResultBean> data_list, ResultActionListener respListener, SubscribeListener subscribeListener) {
        this.data_list = data_list;
        this.mInflater = LayoutInflater.from(context);
        this.mContext = context;
        this.mActionListener = respListener;
        this.mDycb = subscribeListener;
        this.mWhiteColor = Color.parseColor("#728195");
        this.mBlackcolor = Color.parseColor("#202327");
        mLeft = ScreenUtils.dpToPx(80.0F);
        mTitle_color = Color.parseColor("#1558d6");
        mBottom_color = Color.parseColor("#3c4043");
    }

    public int getChoosePos() {
        return this.choosePos;
    }

    @Override
    public int getCount() {
        // The row count follows the live list size, so the list must not be null.
        return this.data_list.size();
    }

    @Override
    public YjSearchResultBean getItem(int i) {
        return this.data_list.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is just the position, so ids are not stable when the list changes.
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        YjSearchAdapter.ViewHolder holder;
        if (convertView != null) {
            holder = (YjSearchAdapter.ViewHolder) convertView.getTag();
        } else {
            convertView = View.inflate(this.mContext, HomeThemeManager.getInstance().getSearchItemLayout(), (ViewGroup) null);
            holder = new YjSearchAdapter.ViewHolder();
            holder.titleView = (FreeCopyTextView) convertView.findViewById(R.id.tv_title);
            holder.introView = (FreeCopyTextView) convertView.findViewById(R.id.tv_intro);
            holder.bottomView = (FreeCopyTextView) convertView.findViewById(R.id.tv_bottom);
            holder.imageView = (ImageView) convertView.findViewById(R.id.iv_img);
            holder.seeMoreView = (TextView) convertView.findViewById(R.id.tv_seevip);
            holder.statusButton = (TextView) convertView.findViewById(R.id.status_btn);
            convertView.setTag(holder);
        }
        final YjSearchAdapter.ViewHolder viewHolder = holder;
        // The whole bind runs inside one try block, so an exception part-way through is only
        // logged and the partly bound view is still returned.
        try {
            //设置上色
            if (convertView.getClass() == MimicryLinnerLayout.class) {
                ((MimicryLinnerLayout) convertView).setInnerColor(BaseApplication.getAppContext().isNightMode() ? mBlackcolor : Color.parseColor("#f5f5f5"));
            } else {
                ((CardView) convertView).setCardBackgroundColor(BaseApplication.getAppContext().isNightMode() ? mBlackcolor : Color.WHITE);
            }
            // Stores which text view was pressed before opening the menu, so "free copy" selects
            // text in that view.
            holder.introView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    mTv_current = viewHolder.introView;
                    charge(position);
                    return true;
                }
            });
            // One callback per bind, shared by the title, intro and bottom views, opening this
            // row's URL.
            FreeCopyTextView.ActionCallback callback = new FreeCopyTextView.ActionCallback() {
                @Override
                public void onAction() {
                    mActionListener.onItemOpen(data_list.get(position).getUrl());
                }
            };
            holder.introView.setCallBack(callback);
            // Reset on every bind because a recycled view may still carry the 40-line limit from a
            // fast_cha row.
            holder.introView.setMaxLines(5);
            // Rows past position 80 never show the extra buttons. Otherwise the marker checks run
            // in order and the first match wins, so a title containing both the search_1 and
            // app_down markers takes the search_1 branch.
            if (position > 80) {
                holder.seeMoreView.setVisibility(View.GONE);
                holder.statusButton.setVisibility(View.GONE);
            } else if (data_list.get(position).getTitle().contains(mContext.getString(R.string.search_1))) {
                holder.statusButton.setVisibility(View.VISIBLE);
                holder.statusButton.setText(R.string.video_ku);
                holder.statusButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }

                });
                holder.seeMoreView.setVisibility(View.VISIBLE);
                holder.seeMoreView.setText(R.string.see_more);
                holder.seeMoreView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
            } else if (data_list.get(position).getTitle().contains(mContext.getString(R.string.fast_cha))) {
                // Rows whose title contains the fast_cha marker hide both buttons and allow up to
                // 40 intro lines instead of 5.
                holder.statusButton.setVisibility(View.GONE);
                holder.seeMoreView.setVisibility(View.GONE);
                holder.introView.setMaxLines(40);
            } else if (data_list.get(position).getTitle().contains(mContext.getString(R.string.app_down))) {
                // Rows whose title contains the app_down marker get a download button; the
                // see-more text is set but that view is hidden below.
                holder.statusButton.setVisibility(View.VISIBLE);
                holder.seeMoreView.setText(R.string.see_more);
                holder.statusButton.setText(R.string.quit_down);
                holder.statusButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DownloadEvent downloadEvent = new DownloadEvent();
                        // Strips HTML tags, removes the marker text and appends ".apk"; for a
                        // title "<b>Notes</b>" followed by the marker, the file name becomes
                        // "Notes.apk".
                        String fileName = WebUtils.stripHtmlTags(data_list.get(position).getTitle()).replace(mContext.getString(R.string.app_down), "") + ".apk";
                        downloadEvent.setFileName(fileName);
                        downloadEvent.setUrl(data_list.get(position).getUrl());
                        EventBus.getDefault().post(downloadEvent);
                    }
                });
                holder.seeMoreView.setVisibility(View.GONE);
            } else if (data_list.get(position).getBottom() != null && data_list.get(position).getBottom().contains(mContext.getString(R.string.ya_1))) {
                holder.seeMoreView.setVisibility(View.VISIBLE);
                if (data_list.get(position).getWeight() == -1) {
                    holder.seeMoreView.setText(R.string.ya_2);
                    holder.seeMoreView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The weight is changed before the listener runs; the button label
                            // only changes when the row is bound again.
                            data_list.get(position).setWeight(99);
                            // The listener gets the bottom text with the marker removed, together
                            // with the row position.
                            mDycb.onSubscribe(data_list.get(position).getBottom().replace(mContext.getString(R.string.ya_1), ""), position);
                        }
                    });
                } else {
                    holder.seeMoreView.setText(R.string.ya_3);
                    holder.seeMoreView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            data_list.get(position).setWeight(-1);
                            mDycb.onUnsubscribe(data_list.get(position).getBottom().replace(mContext.getString(R.string.ya_1), ""), position);
                        }
                    });
                }
                holder.statusButton.setVisibility(View.GONE);
            } else {
                holder.seeMoreView.setVisibility(View.GONE);
                holder.statusButton.setVisibility(View.GONE);
            }
            // Theme 0 uses a fixed title color in both day and night mode; other themes switch
            // between the night color and black.
            if (BaseApplication.getAppContext().getAppTheme() == 0) {
                holder.titleView.setTextColor(mTitle_color);
            } else {
                holder.titleView.setTextColor(BaseApplication.getAppContext().isNightMode() ? mWhiteColor : Color.BLACK);
            }
            holder.titleView.setText(Html.fromHtml(data_list.get(position).getTitle()));
            holder.introView.setText(Html.fromHtml(data_list.get(position).getIntroduction()));
            // The bottom text is set as plain trimmed text, while the title and intro are parsed
            // as HTML. A null bottom text is shown as empty.
            String bottomText = data_list.get(position).getBottom();
            holder.bottomView.setText(bottomText == null ? "" : bottomText.trim());
            // A null or blank image URL, or the paused setting, hides the thumbnail. Its click
            // handlers are then left as set by an earlier bind of this recycled view.
            String imgUrl = data_list.get(position).getImgurl();
            if (imgUrl == null || TextUtils.isEmpty(imgUrl.trim()) || SettingsCache.getInstance().isPaused()) {
                holder.imageView.setVisibility(View.GONE);
            } else {
                holder.imageView.setVisibility(View.VISIBLE);
                // The URL is trimmed again here because the check above only tested the trimmed
                // value.
                ImageLoader.getInstance().loadUrl(holder.imageView.getContext(), data_list.get(position).getImgurl().trim(), holder.imageView, 15);

                // Tapping the thumbnail opens the same URL as tapping the text.
                holder.imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mActionListener.onItemOpen(data_list.get(position).getUrl());
                    }
                });
                // A long press shows the image URL in a full-screen web view dialog, which casts
                // the context to AppCompatActivity.
                holder.imageView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        FullScreenDialog.show((AppCompatActivity) mContext, R.layout.layout_full_webview, new FullScreenDialog.OnBindView() {
                            @Override
                            public void onBind(FullScreenDialog dialog, View rootView) {
                                SysWebView webView = rootView.findViewById(R.id.webView);
                                webView.initWebViewSettings();
                                webView.loadUrl(data_list.get(position).getImgurl().trim());
                            }

                        }).setOkButton(R.string.close, new OnDialogButtonClickListener() {
                            @Override
                            public boolean onClick(BaseDialog baseDialog, View v) {
                                return false;
                            }
                        }).setTitle("PICTURE");
                        return true;
                    }
                });
            }
            // An empty or null icon clears the compound drawables, because a recycled view may
            // still show the icon of an earlier row.
            if (TextUtils.isEmpty(data_list.get(position).getIcon())) {
                holder.bottomView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            } else {
                // The icon is scaled to a 15dp square with 2px rounded corners, and only the
                // source data is cached on disk.
                RoundedCorners roundedCorners = new RoundedCorners(2);
                new RequestOptions();
                Glide.with(holder.bottomView.getContext()).load(data_list.get(position).getIcon())
                        .apply(RequestOptions.bitmapTransform(roundedCorners)
                                .diskCacheStrategy(DiskCacheStrategy.DATA)
                                .override(ScreenUtils.dpToPx(15.0F), ScreenUtils.dpToPx(15.0F)))
                        .into(new ViewTarget<TextView, Drawable>(holder.bottomView) {
                            @Override
                            public void onResourceReady(Drawable drawable, Transition<? super Drawable> transition) {
                                // The loaded icon is placed to the left of the bottom text with
                                // 6dp of padding; the final copy of the holder lets this callback
                                // reach the view.
                                viewHolder.bottomView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                                viewHolder.bottomView.setCompoundDrawablePadding(ScreenUtils.dpToPx(6.0F));
                            }

                            @Override
                            public void onLoadCleared(Drawable placeholder) {
                                // When the loaded icon is cleared, the view stops showing it. The
                                // bean keeps its icon so later binds of this item reload it.
                                viewHolder.bottomView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                                super.onLoadCleared(placeholder);
                            }
                        });

                //判断是否有缩略图
                if (!TextUtils.isEmpty(data_list.get(position).getImgurl()))
                    holder.introView.setOff(mLeft);
                else
                    holder.introView.setOff(0);
            }

            // The title and bottom views get the same open callback and the same long-press menu
            // as the intro.
            holder.titleView.setCallBack(callback);
            holder.titleView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    mTv_current = viewHolder.titleView;
                    charge(position);
                    return true;
                }
            });

            holder.bottomView.setCallBack(callback);
            holder.bottomView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    mTv_current = viewHolder.bottomView;
                    charge(position);
                    return true;
                }
            });

        } catch (Exception e) {
            // Any bind failure is only logged, so the list keeps scrolling and may show a partly
            // filled row.
            e.printStackTrace();
        }
        return convertView;
    }

    /**
     * Prepares the activity's item menu with this row's URL, then shows seven entries whose
     * positions match the switch indices below. Every tap first posts QuickEvent(10). Option 0
     * relies on mTv_current having been set by the long press that opened the menu.
     */
    private void charge(int position) {
        ((BrowserActivity) mContext).prepareItemMenu();
        ((BrowserActivity) mContext).setMenuUrl(data_list.get(position).getUrl());
        ArrayList<CharSequence> charSequences = new ArrayList<>();
        charSequences.add(mContext.getString(R.string.freecopy));
        charSequences.add(mContext.getString(R.string.newpageopen));
        charSequences.add(mContext.getString(R.string.segment_copy));
        charSequences.add(mContext.getString(R.string.copy_url));
        charSequences.add(mContext.getString(R.string.share));
        charSequences.add(mContext.getString(R.string.creatduan));
        charSequences.add(mContext.getString(R.string.jubao));
        BottomMenu.show((AppCompatActivity) mContext, charSequences, new OnMenuItemClickListener() {
            @Override
            public void onClick(String text, int index) {
                EventBus.getDefault().post(new QuickEvent(10));
                switch (index) {
                    case 0:
                        mTv_current.showSelectView();
                        break;
                    case 1:
                        mActionListener.onOpenInNewTab(data_list.get(position).getUrl());
                        break;
                    case 2:
                        try {
                            // Title and intro are joined before the tags are stripped, so the text
                            // passed on reads as one block.
                            ActivityLauncher.startBigBangActivity(mContext, WebUtils.stripHtmlTags(data_list.get(position).getTitle() + data_list.get(position).getIntroduction()));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case 3:
                        AppUtils.copyText(mContext, data_list.get(position).getUrl(), mContext.getString(R.string.copysuccess));
                        break;
                    case 4:
                        try {
                            ((BrowserActivity) mContext).startShareIntent(mContext, data_list.get(position).getTitle(), data_list.get(position).getUrl(), data_list.get(position).getIntroduction());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case 5:
                        mActionListener.onCreateShortcut(data_list.get(position).getUrl());
                        break;
                    case 6:
                        // Weight 200 shows a confirmation dialog whose button opens a site search
                        // for the row's host through a NEWINTENT event; any other weight only
                        // shows the dingyuejubao message.
                        if (data_list.get(position).getWeight() == 200) {
                            AppUtils.showMessage(mContext, -1, R.string.tip, R.string.baidujubao, new OnDialogButtonClickListener() {
                                @Override
                                public boolean onClick(BaseDialog baseDialog, View v) {
                                    try {
                                        // For a host like example.org the posted URL ends in
                                        // "wd=site%3Aexample.org", where %3A is the encoded colon;
                                        // a failure to parse the host is only logged and nothing
                                        // is posted.
                                        String host = UrlUtils.getHost2(data_list.get(position).getUrl());
                                        EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.NEWINTENT, "LightApp", "https://www.baidu.com/s?wd=site%3A" + host));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    return false;
                                }
                            });
                        } else {
                            AppUtils.showMessage(mContext, -1, R.string.tip, R.string.dingyuejubao, new OnDialogButtonClickListener() {
                                @Override
                                public boolean onClick(BaseDialog baseDialog, View v) {
                                    return false;
                                }
                            });
                        }
                        break;
                    case 7:
                        EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.YULAN, data_list.get(position).getUrl()));
                        break;
                }
            }

        });
    }

    /**
     * Caches the child views of one row so that binding a recycled view skips findViewById.
     */
    static class ViewHolder {
        FreeCopyTextView introView;
        TextView seeMoreView;
        ImageView imageView;
        TextView statusButton;
        FreeCopyTextView titleView;
        FreeCopyTextView bottomView;
    }

    /**
     * Both calls receive the bottom text without the ya_1 marker and the row position, after the
     * bean's weight has already been updated.
     */
    public interface SubscribeListener {
        void onUnsubscribe(String data, int pos);

        void onSubscribe(String data, int pos);
    }

    /**
     * What a search result page reports to the page that shows it: the row actions of this
     * adapter, and the page's own loading (start, progress, finish) and the links it opens.
     */
    public interface SearchCallback extends ResultActionListener {
        void onStart();

        void onProgress(int progress);

        void onFinish();
    }

    /**
     * This adapter calls only onItemOpen, onOpenInNewTab and onCreateShortcut; the other callbacks
     * are there for whatever implements the interface.
     */
    public interface ResultActionListener {
        void onItemRemoved(int index);

        void onItemOpen(String url);

        void onOpenInNewTab(String url);

        void onCreateShortcut(String uri);

        void onMoreClicked();

        void onClearAll();

        void onRefreshList();
    }
}
