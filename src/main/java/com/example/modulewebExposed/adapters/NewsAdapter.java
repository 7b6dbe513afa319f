/*
 * Binds search results into list rows for a pull list view and turns taps and long presses into
 * actions. getView fills a recycled row from the item at that position and sets its colours for
 * the current theme and night mode. It loads the optional image and the bottom icon with Glide and
 * wires click listeners. The listeners call back through YjSearchAdapter.Callback. A long press on
 * any text view first stores that view in mTv_current, then charge opens a bottom menu whose first
 * entry needs that stored view. Other menu entries copy, share, report or save the item to the
 * news collect table.
 */
package com.example.modulewebExposed.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.ViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.example.moduledatabase.sql.NewsProviderWrapper;
import com.example.moduledatabase.sql.model.CardEntity;
import com.example.moduledatabase.sql.model.NewCollectBean;
import com.kongzue.dialog.interfaces.OnDialogButtonClickListener;
import com.kongzue.dialog.interfaces.OnMenuItemClickListener;
import com.kongzue.dialog.util.BaseDialog;
import com.kongzue.dialog.v3.BottomMenu;
import com.kongzue.dialog.v3.FullScreenDialog;
import com.norvanex.modulebase.events.HomeActivityEvent;
import com.norvanex.modulebase.utils.ApplicationUtils;
import com.norvanex.modulebase.utils.IntentUtil;
import com.norvanex.modulebase.utils.MyUtils;
import app.util.ToastUtils;
import com.norvanex.modulebase.utils.UrlUtils;
import com.norvanex.modulebase.utils.ViewUtil;
import com.norvanex.modulebase.views.FreeCopyTextView;
import com.norvanex.modulebase.views.MimicryLinnerLayout;
import com.norvanex.modulebase.views.pullListView.PulmBaseAdapter;
import com.norvanex.modulefunc.activitys.BaseApplication;
import com.norvanex.modulefunc.syswebview.SysWebView;
import com.norvanex.modulenetrequest.model.YjSearchResultBean;
import com.norvanex.modulenetrequest.utils.GlideLoadUtils;
import com.norvanex.modulesearch.R;
import com.norvanex.moduletheme.ThemeAppUtil;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class NewsAdapter extends PulmBaseAdapter {

    /**
     * Receives item URLs on short taps and image clicks, and the share request from the menu.
     */
    private final YjSearchAdapter.Callback mCallback;
    private final int mWhiteColor;
    private List<YjSearchResultBean> data_list;
    private final int mBlackcolor;
    private int mLeft;
    /**
     * Text view last long-pressed, which must be set before charge runs so the free-copy menu
     * entry acts on the right view.
     */
    private FreeCopyTextView mTv_current;
    public LayoutInflater mInflater;
    Context mContext;
    private DingyueBack mDycb;
    private final int mTitle_color;
    private final int mBottom_color;
    private int choosePos;

    public int getChoosePos() {
        return choosePos;
    }

    public NewsAdapter(Context context, List<YjSearchResultBean> list, YjSearchAdapter.Callback callback, DingyueBack
            dycb) {
        data_list = list;
        mInflater = LayoutInflater.from(context);
        mContext = context;
        mCallback = callback;
        mWhiteColor = Color.parseColor("#728195");
        mBlackcolor = Color.parseColor("#202327");
        // Left offset of 80dp given to the intro text when a row has both an icon and an image
        // URL.
        mLeft = ViewUtil.dp2px(80);
        mTitle_color = Color.parseColor("#1558d6");
        mBottom_color = Color.parseColor("#3c4043");
    }

    @Override
    public int getCount() {
        return data_list.size();
    }

    static class ViewHolder {
        FreeCopyTextView tv_title;
        FreeCopyTextView tv_intro;
        FreeCopyTextView tv_bottom;
        ImageView iv_img;
        TextView tv_seevip;
        TextView status_btn;
    }

    @Override
    public YjSearchResultBean getItem(int position) {
        return data_list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the position itself as the id, so ids follow list order rather than item identity.
        return position;
    }


    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        // Reuses the holder stored in the row's tag when a recycled view is passed in, and only
        // inflates and looks up child views for a new row.
        ViewHolder cellHolder;
        View view = convertView;
        if (view != null) {
            cellHolder = (ViewHolder) view.getTag();
        } else {
            view = View.inflate(mContext, ThemeAppUtil.getInstance().getSearchItem(), null);
            ViewHolder cell = new ViewHolder();
            cell.tv_title = (FreeCopyTextView) view.findViewById(R.id.tv_title);
            cell.tv_intro = (FreeCopyTextView) view.findViewById(R.id.tv_intro);
            cell.tv_bottom = (FreeCopyTextView) view.findViewById(R.id.tv_bottom);
            cell.iv_img = (ImageView) view.findViewById(R.id.iv_img);
            cell.tv_seevip = (TextView) view.findViewById(R.id.tv_seevip);
            cell.status_btn = (TextView) view.findViewById(R.id.status_btn);
            view.setTag(cell);
            cellHolder = cell;
        }

        // The themed layout root must be a MimicryLinnerLayout or a CardView; any other root type
        // would fail the CardView cast.
        boolean b = view.getClass() == MimicryLinnerLayout.class;
        if (b) {
            MimicryLinnerLayout mimicryLinnerLayout = (MimicryLinnerLayout) view;
            mimicryLinnerLayout.setInnerColor(BaseApplication.getAppContext().isNightMode() ? mBlackcolor : (Color
                    .parseColor("#f5f5f5")));
        } else {
            CardView cardView = (CardView) view;
            cardView.setCardBackgroundColor(BaseApplication.getAppContext().isNightMode() ? mBlackcolor : (Color
                    .parseColor("#ffffff")));
        }
        // Listeners are set again on every bind because recycled views keep listeners from earlier
        // positions, and each new one captures the current position.
        cellHolder.tv_intro.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                mTv_current = cellHolder.tv_intro;
                charge(position);
                return true;
            }
        });
        FreeCopyTextView.Callback callback = new FreeCopyTextView.Callback() {
            @Override
            public void onShort() {
                mCallback.callback(data_list.get(position).getUrl());
            }
        };
        cellHolder.tv_intro.setCallBack(callback);
        cellHolder.tv_intro.setMaxLines(5);
        cellHolder.tv_seevip.setVisibility(View.GONE);
        cellHolder.status_btn.setVisibility(View.GONE);
        // Theme 0 always uses the fixed title colour; other themes pick between two colours by
        // night mode.
        if (BaseApplication.getAppContext().getAppTheme() == 0) {
            cellHolder.tv_title.setTextColor(mTitle_color);
        } else {
            cellHolder.tv_title.setTextColor(BaseApplication.getAppContext().isNightMode() ? mWhiteColor : Color
                    .parseColor("#000000"));
        }
        cellHolder.tv_title.setText(data_list.get(position).getTitle());
        cellHolder.tv_intro.setText(data_list.get(position).getIntroduction());
        // A null bottom text is shown as empty.
        String bottomText = data_list.get(position).getBottom();
        cellHolder.tv_bottom.setText(bottomText == null ? "" : bottomText.trim());

        // A null or whitespace-only image URL counts as empty, so the image view is hidden.
        String imgUrl = data_list.get(position).getImgurl();
        // Example: an image URL of "   " trims to empty, so the image view is hidden and no load
        // or listeners are set.
        if (imgUrl == null || TextUtils.isEmpty(imgUrl.trim())) {
            cellHolder.iv_img.setVisibility(View.GONE);
        } else {
            cellHolder.iv_img.setVisibility(View.VISIBLE);
            GlideLoadUtils.getInstance().glideLoad(cellHolder.iv_img.getContext(), data_list.get(position).getImgurl()
                    .trim(), cellHolder.iv_img, 15);
            cellHolder.iv_img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mCallback.callback(data_list.get(position).getUrl());
                }
            });
            cellHolder.iv_img.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // The context is cast to AppCompatActivity here, so the adapter must be built
                    // with an activity; the dialog's web view loads the trimmed image URL.
                    FullScreenDialog.show((AppCompatActivity) mContext, R.layout.layout_full_webview, new
                            FullScreenDialog.OnBindView() {
                                @Override
                                public void onBind(FullScreenDialog dialog, View rootView) {
                                    SysWebView webView = (SysWebView) rootView.findViewById(R.id.webView);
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


        // With no icon the compound drawables are cleared, so a recycled row never shows the icon
        // of an earlier item.
        if (TextUtils.isEmpty(data_list.get(position).getIcon())) {
            cellHolder.tv_bottom.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        } else {
            // Loads the icon as a 15dp square with 2px rounded corners, caching the source data on
            // disk.
            RoundedCorners roundedCorners = new RoundedCorners(2);
            Glide.with(cellHolder.tv_bottom.getContext()).load(data_list.get(position).getIcon()).apply
                    (RequestOptions.bitmapTransform(roundedCorners).diskCacheStrategy(DiskCacheStrategy.DATA).override
                            (ViewUtil.dp2px(15), ViewUtil.dp2px(15))).into(new ViewTarget<TextView, Drawable>
                    (cellHolder.tv_bottom) {
                @Override
                public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable>
                        transition) {
                    // Places the loaded icon left of the bottom text with 6dp padding between
                    // them.
                    cellHolder.tv_bottom.setCompoundDrawablesWithIntrinsicBounds(resource, null, null, null);
                    cellHolder.tv_bottom.setCompoundDrawablePadding(ViewUtil.dp2px(6));
                }

                @Override
                public void onLoadFailed(@Nullable Drawable errorDrawable) {
                    // Clearing the icon on failure makes the next bind of this item take the
                    // empty-icon branch and skip the load.
                    data_list.get(position).setIcon("");
                    super.onLoadFailed(errorDrawable);
                }
            });

            // The intro text is offset by mLeft only when an image URL is present; this is set
            // only in the branch where an icon exists.
            if (!TextUtils.isEmpty(data_list.get(position).getImgurl())) {
                cellHolder.tv_intro.setOff(mLeft);
            } else {
                cellHolder.tv_intro.setOff(0);
            }
        }

        // Title and bottom text share the same short-tap callback as the intro, so a tap on any of
        // them opens the item URL.
        cellHolder.tv_title.setCallBack(callback);
        cellHolder.tv_title.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                mTv_current = cellHolder.tv_title;
                charge(position);
                return true;
            }
        });
        cellHolder.tv_bottom.setCallBack(callback);
        cellHolder.tv_bottom.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                mTv_current = cellHolder.tv_bottom;
                charge(position);
                return true;
            }
        });

        return view;
    }

    /**
     * Shows a six-entry bottom menu titled with the item URL; each entry index maps to one case
     * below, so the string array and the switch must stay in the same order.
     */
    private void charge(int position) {
        BottomMenu.show((AppCompatActivity) mContext, new String[]{mContext.getString(R.string.freecopy), mContext
                .getString(R.string.segment_copy), mContext.getString(R.string.copy_url), mContext.getString(R.string
                .share), mContext.getString(R.string.jubao), mContext.getString(R.string.collect)}, new
                OnMenuItemClickListener() {
                    @Override
                    public void onClick(String text, int index) {
                        switch (index) {
                            case 0:
                                // Relies on mTv_current set by the long press that opened this
                                // menu.
                                mTv_current.showSelectView();
                                break;
                            case 1:

                                try {
                                    // Joins title and introduction, passes them through
                                    // MyUtils.delHTMLTag and hands the text to
                                    // IntentUtil.goBigBong; any exception is printed and the menu
                                    // does nothing more.
                                    IntentUtil.goBigBong(mContext, MyUtils.delHTMLTag(data_list.get(position)
                                            .getTitle() + data_list.get(position).getIntroduction()));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                break;
                            case 2:
                                ApplicationUtils.copyTextToClipboard(mContext, data_list.get(position)
                                        .getUrl(), mContext.getString(R.string.copysuccess));
                                break;
                            case 3:
                                mCallback.share();
                                break;
                            case 4:
                                // Items with weight 200 get a dialog whose confirm builds a
                                // site-restricted search URL from the item's host and posts it as
                                // a sticky NEWINTENT HomeActivityEvent; the return skips the other
                                // dialog.
                                if (data_list.get(position).getWeight() == 200) {
                                    ApplicationUtils.showYesNoDialog(mContext, -1, R.string.tip, R.string
                                            .baidujubao, new OnDialogButtonClickListener() {
                                        @Override
                                        public boolean onClick(BaseDialog baseDialog, View v) {
                                            try {
                                                String host = UrlUtils.getHost(data_list.get(position).getUrl());
                                                EventBus.getDefault().postSticky(new HomeActivityEvent(HomeActivityEvent
                                                        .Type.NEWINTENT, "LightApp", "https://www.baidu.com/s?wd=site" +
                                                        "%3A" + host));
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            return false;
                                        }
                                    });
                                    return;
                                }
                                // Every other weight gets a dialog whose button handler does
                                // nothing.
                                ApplicationUtils.showYesNoDialog(mContext, -1, R.string.tip, R.string
                                        .dingyuejubao, new OnDialogButtonClickListener() {
                                    @Override
                                    public boolean onClick(BaseDialog baseDialog, View v) {
                                        return false;
                                    }
                                });
                                break;
                            case 5:
                                // Saves only the title and URL, wrapped with id -1 and the current
                                // time in milliseconds as a string, through
                                // NewsProviderWrapper.set.
                                CardEntity cardEntity = new CardEntity();
                                cardEntity.title = data_list.get(position).getTitle();
                                cardEntity.url = data_list.get(position).getUrl();
                                NewCollectBean newCollectBean = new NewCollectBean(-1, cardEntity, "" + System
                                        .currentTimeMillis());
                                NewsProviderWrapper.set(newCollectBean);
                                // The result of set is ignored, so this toast shows even when the
                                // insert returned 0 or -1.
                                ToastUtils.show("收藏成功");
                                break;
                            default:
                                break;
                        }
                    }

                }).setTitle(data_list.get(position).getUrl());

    }

    public interface DingyueBack {
    }
}
