/*
 * Binds LauncherIconBean items into flat grid cells for app theme 0, loading icons through
 * ImageLoader with a corner radius read from preferences when the adapter is built. As in the card
 * adapter, taps and long presses post sticky HomeFragmentChange or ItemClickEvent depending on
 * mTag. Icon loading branches on the bean id and on the img prefix, while the later icon/subtitle
 * visibility depends on img alone. Binding runs in two try blocks; if the first one throws, the
 * cell is returned before the badge and visibility are updated.
 */
package com.norvanex.moduletheme.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.image.ImageLoader;
import app.prefs.MmkvPrefs;
import app.util.BrowserConfig;
import app.util.DeviceUtils;

import com.example.moduledatabase.sql.model.LauncherIconBean;
import com.example.moduledatabase.sql.model.LauncherIconTitleBean;
import com.google.gson.Gson;
import com.norvanex.modulebase.events.HomeFragmentChange;
import com.norvanex.modulefunc.activitys.BaseApplication;
import com.norvanex.moduletheme.R;

import com.norvanex.modulebase.events.ItemClickEvent;

import java.util.ArrayList;

public class HomeGridFlatAdapter extends HomeGridBaseAdapter {

    /**
     * Corner radius passed to every ImageLoader call. It is read once in the constructor through
     * getRadius, so a changed preference only applies after getRadius runs again or a new adapter
     * is built.
     */
    private int mRadius;

    public HomeGridFlatAdapter(Context mContext, ArrayList<LauncherIconBean> list, int tag) {
        super(mContext, list, tag);
        getRadius();
    }

    @Override
    public int getCount() {
        // The count follows the list size directly, so every bean gets a cell and no item limit is
        // applied here.
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so an item's id changes when items before it are added or
        // removed.
        return position;
    }

    public void getRadius() {
        // Reads "HOMERADIUS" from MMKV preferences, or 100 when the key is absent. It returns
        // nothing and only stores the value in mRadius.
        mRadius = MmkvPrefs.getInt("HOMERADIUS", 100);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            convertView = View.inflate(mContext, R.layout.grid_sc_item, null);
            holder = new ViewHolder();
            holder.titleView =  convertView
                    .findViewById(R.id.item_title);
            holder.subtitleView =  convertView
                    .findViewById(R.id.tv_simple);
            holder.iconView =  convertView
                    .findViewById(R.id.civ_img);
            holder.newBadge =  convertView
                    .findViewById(R.id.v_new);
            convertView.setTag(holder);
        }
        LauncherIconTitleBean launcherIconTitleBean;
        try {
            launcherIconTitleBean = list.get(position)
                    .getTitle();
            // Listeners are reset on every bind, so the captured position matches the row a
            // recycled view currently shows.
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view1) {
                    //0是主页
                    if (mTag == 0) {
                        Gson gson = BrowserConfig.getInstance().getGson();
                        org.greenrobot.eventbus.EventBus.getDefault().postSticky(new HomeFragmentChange(HomeFragmentChange.Type.onItemClick, gson.toJson(list.get(position)), 0));
                    } else {
                        org.greenrobot.eventbus.EventBus.getDefault().postSticky(new ItemClickEvent(0, position));
                    }
                }
            });
            convertView.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View view) {
                    // Unlike the tap listener, the long-press posting is wrapped in a try, so any
                    // exception is printed instead of thrown. True is still returned, which
                    // consumes the press.
                    try {

                        if (mTag == 0) {
                            Gson gson = BrowserConfig.getInstance().getGson();
                            org.greenrobot.eventbus.EventBus.getDefault().postSticky(new HomeFragmentChange(HomeFragmentChange.Type.onItemClick, gson.toJson(list.get(position)), 1));
                        } else {
                            org.greenrobot.eventbus.EventBus.getDefault().postSticky(new ItemClickEvent(1, position));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return true;
                }
            });

            // A bean without a title object returns before text, icon, badge and visibility are
            // touched, so the cell keeps whatever content it held from an earlier binding.
            if (launcherIconTitleBean == null)
                return convertView;
            String title = launcherIconTitleBean.getTitle();
            holder.titleView.setText(title);
            // Secondary-grid titles are white at night and black by day; the home grid uses the
            // bean's title colour.
            if (mTag == 1) {
                holder.titleView.setTextColor(BaseApplication.getAppContext().isNightMode() ? Color.WHITE : Color.BLACK);
            } else {
                holder.titleView.setTextColor(launcherIconTitleBean.getColortitle());
            }
            holder.subtitleView.setText(launcherIconTitleBean.getStitle());
            holder.subtitleView.setTextColor(launcherIconTitleBean.getColorstitle());


            if (!TextUtils.isEmpty(launcherIconTitleBean.getImg())) {
                // For default bookmarks (id -1), http icons use loadUrlImmediate when
                // DeviceUtils.isEnabled() and loadUrl otherwise. Any other img is a drawable name
                // resolved with getIdentifier.
                if (list.get(position).getId() == -1) {
                    //默认书签
                    if (launcherIconTitleBean.getImg().startsWith("http")) {

                        if (DeviceUtils.isEnabled()) {
                            ImageLoader.getInstance().loadUrlImmediate(holder.iconView.getContext(), launcherIconTitleBean.getImg(), holder.iconView, mRadius);
                        } else {
                            ImageLoader.getInstance().loadUrl(holder.iconView.getContext(), launcherIconTitleBean.getImg(), holder.iconView, mRadius);
                        }
                    } else {
                        int drawableId = mContext.getResources().getIdentifier(launcherIconTitleBean.getImg(), "drawable", mContext.getPackageName());
                        // When enabled, a rounded bitmap is built synchronously, and loadResource
                        // is only the fallback if that returns null.
                        if (DeviceUtils.isEnabled()) {
                            Bitmap bitmap = ImageLoader.getInstance().roundedBitmap(mContext, drawableId, mRadius);
                            if (bitmap != null)
                                holder.iconView.setImageBitmap(bitmap);
                            else
                                ImageLoader.getInstance().loadResource(mContext, drawableId, holder.iconView, mRadius);
                        } else {
                            ImageLoader.getInstance().loadResource(mContext, drawableId, holder.iconView, mRadius);
                        }
                    }
                } else if (launcherIconTitleBean.getImg().startsWith("bd")) {
                    // Beans whose img starts with "bd" show a mipmap named "icon_" plus img. For
                    // example, img "bdx" resolves "icon_bdx", which is loaded the same way as the
                    // drawable case above.
                    try {
                        if (DeviceUtils.isEnabled()) {
                            int drawableId = mContext.getResources().getIdentifier("icon_" + launcherIconTitleBean.getImg(), "mipmap", mContext.getPackageName());
                            Bitmap bitmap = ImageLoader.getInstance().roundedBitmap(mContext, drawableId, mRadius);
                            if (bitmap != null)
                                holder.iconView.setImageBitmap(bitmap);
                            else
                                ImageLoader.getInstance().loadResource(mContext, drawableId, holder.iconView, mRadius);
                        } else {
                            ImageLoader.getInstance().loadResource(mContext, mContext.getResources().getIdentifier("icon_" + launcherIconTitleBean.getImg(), "mipmap", mContext.getPackageName()), holder.iconView, mRadius);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // For any other bean, http icons load as they do for default bookmarks. Other
                    // values are treated as a file path, decoded with BitmapFactory and then
                    // rounded by loadBitmap.
                    if (launcherIconTitleBean.getImg().startsWith("http")) {
                        if (DeviceUtils.isEnabled()) {
                            ImageLoader.getInstance().loadUrlImmediate(holder.iconView.getContext(), launcherIconTitleBean.getImg(), holder.iconView, mRadius);
                        } else {
                            ImageLoader.getInstance().loadUrl(holder.iconView.getContext(), launcherIconTitleBean.getImg(), holder.iconView, mRadius);
                        }
                    } else {
                        try {
                            String file = launcherIconTitleBean.getImg();
                            Bitmap bitmap = BitmapFactory.decodeFile(file, null);
                            ImageLoader.getInstance().loadBitmap(mContext, bitmap, holder.iconView, mRadius);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // An exception anywhere above skips the badge and visibility updates below.
            return convertView;
        }

        try {
            if (launcherIconTitleBean.isNew()) {
                holder.newBadge.setVisibility(View.VISIBLE);
            } else {
                holder.newBadge.setVisibility(View.GONE);
            }

            // Visibility depends only on img, not on the id. An empty img shows just the subtitle,
            // a "bd" prefix shows both icon and subtitle, and anything else shows just the icon.
            // INVISIBLE keeps the hidden view's space in the cell.
            if (TextUtils.isEmpty(launcherIconTitleBean.getImg())) {
                holder.iconView.setVisibility(View.INVISIBLE);
                holder.subtitleView.setVisibility(View.VISIBLE);
            } else if (launcherIconTitleBean.getImg().startsWith("bd")) {
                holder.iconView.setVisibility(View.VISIBLE);
                holder.subtitleView.setVisibility(View.VISIBLE);
            } else {
                holder.iconView.setVisibility(View.VISIBLE);
                holder.subtitleView.setVisibility(View.INVISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    static class ViewHolder {
        TextView titleView;
        TextView subtitleView;
        ImageView iconView;
        View newBadge;
    }

}
