/*
 * Binds search result records to rows of a pull-to-refresh list. getView reuses a row's cached
 * holder, tints the row and title for night or day mode, and fills the title and intro from HTML,
 * the bottom text and an optional image. It also wires two actions. A report link shows a
 * confirmation dialog and then posts a NEWINTENT HomeActivityEvent carrying a site-search URL for
 * the result's host. A long press on the image opens the image URL in a full-screen web view. Rows
 * hold no data of their own, and every callback reads the shared list by position.
 */
package com.norvanex.modulemovie.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.kongzue.dialog.interfaces.OnDialogButtonClickListener;
import com.kongzue.dialog.util.BaseDialog;
import com.kongzue.dialog.v3.FullScreenDialog;
import app.util.AppUtils;
import com.norvanex.modulebase.utils.UrlUtils;
import app.util.ScreenUtils;
import com.norvanex.modulebase.events.HomeActivityEvent;
import com.norvanex.modulebase.views.FreeCopyTextView;
import com.norvanex.modulebase.views.MimicryLinnerLayout;
import com.norvanex.modulebase.views.pullListView.PulmBaseAdapter;
import com.norvanex.modulefunc.activitys.BaseApplication;
import com.norvanex.modulefunc.syswebview.SysWebView;
import com.norvanex.modulemovie.R;
import app.image.ImageLoader;
import com.norvanex.modulenetrequest.model.YjSearchResultBean;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

public class YjVideoSearchAdapter extends PulmBaseAdapter {

    private FreeCopyTextView mTv_current;
    /**
     * Holds the caller's list by reference rather than a copy, so every callback reads whatever
     * the list contains at the moment it runs.
     */
    private List<YjSearchResultBean> data_list;
    public LayoutInflater mInflater;
    Context mContext;
    private final int mWhiteColor;
    private final int mBlackcolor;



    private int mLeft;
    private int choosePos;

    public int getChoosePos() {
        return choosePos;
    }


    public YjVideoSearchAdapter(Context context, List<YjSearchResultBean> list) {
        super();
        this.data_list = list;
        mInflater = LayoutInflater.from(context);

        mContext = context;
        // Despite the name this is a light grey used for titles in the mode where isNightMode() is true;
        // mBlackcolor is the matching row background.
        mWhiteColor = Color.parseColor("#728195");
        mBlackcolor = Color.parseColor("#202327");

        // 80dp converted to pixels once at construction, so the value follows the device density.
        mLeft = ScreenUtils.dp2px(80f);
    }

    /**
     * <p>
     * 功能：获取数据数量
     *
     * @return int:数据集合中包含的数据条数
     */
    @Override
    public int getCount() {
        // The list must be non-null, because this dereferences it directly.
        return data_list.size();
    }

    /**
     * 获取某个数据项
     */
    @Override
    public Object getItem(int position) {
        return data_list.get(position);
    }

    /**
     * 获取数据对应的ID
     */
    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids do not stay attached to an item when the list is
        // reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {


        final VideoSearchHolder holder;
        // A recycled row already carries the holder that was stored in its tag below, so the child
        // views are not looked up again.
        if (convertView != null) {
            holder = (VideoSearchHolder) convertView.getTag();
        } else {
            // Inflated with no parent, so the item layout's root layout params are not applied
            // against the list.
            convertView = View.inflate(mContext, R.layout.yj_videosearch_card_item, null);
            holder = new VideoSearchHolder();
            holder.title = convertView.findViewById(R.id.tv_title);
            holder.intro = convertView.findViewById(R.id.tv_intro);
            holder.bottom = convertView.findViewById(R.id.tv_bottom);
            holder.image = convertView.findViewById(R.id.iv_img);
            holder.report = convertView.findViewById(R.id.tv_jubao);
            holder.statusBtn = (TextView) convertView.findViewById(R.id.status_btn);


            convertView.setTag(holder);

        }
        try {
            // An exact class comparison, so a subclass of MimicryLinnerLayout would not be tinted.
            if (convertView.getClass() == MimicryLinnerLayout.class) {
               ((MimicryLinnerLayout) convertView).setInnerColor(BaseApplication.getAppContext().isNightMode() ? mBlackcolor
                        : mContext.getResources().getColor(R.color.daygray));
            }

            holder.intro.setMaxLines(5);

            // If any step below throws, the rest of the row keeps whatever a recycled view showed
            // for its previous position.
            try {

                holder.title
                        .setTextColor(BaseApplication.getAppContext().isNightMode() ? mWhiteColor : Color.BLACK);
                // Html.fromHtml renders any markup in the title and intro as styled text rather
                // than showing raw tags.
                holder.title.setText(Html.fromHtml(data_list.get(position).getTitle()));
                holder.intro.setText(Html.fromHtml(data_list.get(position).getIntroduction()));
                // A null bottom text is shown as empty so the remaining bind steps still run.
                String bottomText = data_list.get(position).getBottom();
                holder.bottom.setText(bottomText == null ? "" : bottomText.trim());
                // The listener is replaced on every bind, so a recycled row reports the result at
                // its current position.
                holder.report.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AppUtils.showMessage(mContext, -1, R.string.tip, R.string.baidujubao, new OnDialogButtonClickListener() {
                            @Override
                            public boolean onClick(BaseDialog baseDialog, View v) {

                                try {
                                    // Open a site search for the result's host so it can be reported
                                    String target = UrlUtils.getHost(data_list.get(position).getUrl());
                                    // %3A is the encoded colon, so the query reads site: followed
                                    // by the host.
                                    String s = "https://www.baidu.com/s?wd=site%3A" + target;
                                    EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.NEWINTENT, "LightApp", s));

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }


                                return false;
                            }
                        });
                    }
                });
                // A null image URL is treated as empty, so the image is hidden.
                String imgUrl = data_list.get(position).getImgurl();
                // Trimming first means a URL made only of whitespace also hides the image.
                if (imgUrl == null || TextUtils.isEmpty(imgUrl.trim())) {
                    holder.image.setVisibility(View.GONE);
                } else {
                    holder.image.setVisibility(View.VISIBLE);
                    // The image loads from the untrimmed URL, while the web view below loads the
                    // trimmed one.
                    ImageLoader.getInstance().loadUrl(holder.image.getContext(), data_list.get(position).getImgurl(), holder.image, 15);
                    holder.image.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {


                            // The cast needs the adapter's context to be an AppCompatActivity. Any
                            // other context throws when the long press fires, and that happens
                            // outside getView's try blocks.
                            FullScreenDialog.show((AppCompatActivity) mContext, R.layout.layout_full_webview, new FullScreenDialog.OnBindView() {
                                @Override
                                public void onBind(final FullScreenDialog dialog, View rootView) {
                                    SysWebView webView = rootView.findViewById(R.id.webView);
                                    webView.initWebViewSettings();
                                    webView.loadUrl(data_list.get(position).getImgurl().trim());


                                }
                            }).setOkButton(R.string.close, new OnDialogButtonClickListener() {
                                @Override
                                public boolean onClick(BaseDialog baseDialog, View v) {
                                    return false;
                                }
                            }).setTitle(mContext.getString(R.string.image));

                            // Returning true consumes the long press, so no ordinary click is
                            // dispatched after it.
                            return true;
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {

            e.printStackTrace();
        }


        return convertView;


    }

    /**
     * Caches the row's child views in the row's tag, so binding a recycled row skips the
     * findViewById lookups.
     */
    static class VideoSearchHolder {

        TextView title, intro, bottom, statusBtn, report;
        ImageView image;

    }


}
