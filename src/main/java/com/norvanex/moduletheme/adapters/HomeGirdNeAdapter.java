/*
 * Binds each LauncherIconBean in the list into a card-style grid cell with a title, subtitle, icon
 * and "new" badge, and turns taps and long presses into sticky EventBus posts. The list, context
 * and mTag come from HomeGridBaseAdapter; HomeThemeManager creates this adapter when the app theme
 * is not 0. The icon or the subtitle is shown depending on whether an icon was actually loaded, so
 * one is visible and the other hidden. Any exception while binding is printed, and the view is
 * returned partly filled.
 */
package com.norvanex.moduletheme.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.image.ImageLoader;
import app.util.BrowserConfig;
import app.util.DeviceUtils;

import com.example.moduledatabase.sql.model.LauncherIconBean;
import com.example.moduledatabase.sql.model.LauncherIconTitleBean;
import com.google.gson.Gson;
import com.norvanex.modulebase.events.HomeFragmentChange;
import com.norvanex.modulebase.views.MimicryLayout;
import com.norvanex.modulefunc.activitys.BaseApplication;
import com.norvanex.moduletheme.R;

import com.norvanex.modulebase.events.ItemClickEvent;

import java.util.ArrayList;

public class HomeGirdNeAdapter extends HomeGridBaseAdapter {

    public HomeGirdNeAdapter(Context mContext, ArrayList<LauncherIconBean> list, int tag) {
        super(mContext, list, tag);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Recycled cells already carry their holder as the tag, which is set only at inflation, so
        // findViewById runs once per view.
        ViewHolder holder;
        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            convertView = View.inflate(mContext, R.layout.grid_sc_item_card, null);
            holder = new ViewHolder();
            holder.titleView =  convertView
                    .findViewById(R.id.item_title);
            holder.imageLayout =  convertView
                    .findViewById(R.id.item_image);
            holder.subtitleView =  convertView
                    .findViewById(R.id.tv_simple);
            holder.iconView =  convertView
                    .findViewById(R.id.civ_img);
            holder.newBadge =  convertView
                    .findViewById(R.id.v_new);
            convertView.setTag(holder);
        }
        try {
            final LauncherIconTitleBean launcherIconTitleBean = list.get(position)
                    .getTitle();
            // Listeners are reset on every bind, so the captured position always matches the row a
            // recycled view currently shows.
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view1) {
                    //0是主页
                    if (mTag == 0) {
                        // With tag 0 the whole bean is serialized to JSON. The last argument is 0
                        // for a tap and 1 for a long press, the same split ItemClickEvent gets in
                        // its first argument. Sticky posts stay on the bus for subscribers that
                        // register later.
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
                    if (mTag == 0) {
                        Gson gson = BrowserConfig.getInstance().getGson();
                        org.greenrobot.eventbus.EventBus.getDefault().postSticky(new HomeFragmentChange(HomeFragmentChange.Type.onItemClick, gson.toJson(list.get(position)), 1));
                    } else {
                        org.greenrobot.eventbus.EventBus.getDefault().postSticky(new ItemClickEvent(1, position));
                    }
                    // Returning true consumes the long press, so the tap listener does not fire as
                    // well.
                    return true;
                }
            });

            if (launcherIconTitleBean != null) {
                String title = launcherIconTitleBean.getTitle();
                holder.titleView.setText(title);
                holder.subtitleView.setText(launcherIconTitleBean.getStitle());
                // A subtitle colour of -1 is treated as unset and replaced by a fixed colour.
                if (launcherIconTitleBean.getColorstitle() == -1) {
                    holder.subtitleView.setTextColor(0xE84167FF);
                } else {
                    holder.subtitleView.setTextColor(launcherIconTitleBean.getColorstitle());
                }

                // hasImage drives the icon/subtitle swap below. It stays false for an empty img,
                // for the "bd" prefix, and when an exception is thrown before it is set.
                boolean hasImage = false;
                try {
                    if (!TextUtils.isEmpty(launcherIconTitleBean.getImg())) {
                        // Beans with id -1 are default bookmarks. An img starting with "http" is
                        // fetched with Glide; anything else is a drawable name looked up with
                        // getIdentifier, set directly when DeviceUtils.isEnabled() and through
                        // Glide otherwise.
                        if (list.get(position).getId() == -1) {
                            //默认书签
                            if (launcherIconTitleBean.getImg().startsWith("http")) {
                                com.bumptech.glide.Glide.with(holder.iconView.getContext()).load(launcherIconTitleBean.getImg()).into(holder.iconView);
                            } else {
                                //本地图标
                                if (DeviceUtils.isEnabled())
                                    holder.iconView.setImageResource(mContext.getResources().getIdentifier(launcherIconTitleBean.getImg(), "drawable", mContext.getPackageName()));
                                else
                                    com.bumptech.glide.Glide.with(holder.iconView.getContext()).load(mContext.getResources().getIdentifier(launcherIconTitleBean.getImg(), "drawable", mContext.getPackageName())).into(holder.iconView);
                            }
                            hasImage = true;
                        } else if (launcherIconTitleBean.getImg().startsWith("bd")) {
                            //不加载图标
                        } else {
                            // Other beans load http icons through ImageLoader with radius 0 and
                            // treat any other img as a file path decoded with BitmapFactory.
                            if (launcherIconTitleBean.getImg().startsWith("http")) {
                                hasImage = true;
                                ImageLoader.getInstance()
                                        .loadUrl(
                                                holder.iconView.getContext(),
                                                launcherIconTitleBean.getImg(),
                                                holder.iconView, 0);
                            } else {
                                String file = launcherIconTitleBean.getImg();
                                try {
                                    Bitmap bitmap = BitmapFactory.decodeFile(file, null);
                                    holder.iconView.setImageBitmap(bitmap);
                                    hasImage = true;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // INVISIBLE keeps the hidden view's space so the cell does not change size,
                // whereas the badge below uses GONE.
                if (!hasImage) {
                    holder.iconView.setVisibility(View.INVISIBLE);
                    holder.subtitleView.setVisibility(View.VISIBLE);
                } else {
                    holder.iconView.setVisibility(View.VISIBLE);
                    holder.subtitleView.setVisibility(View.INVISIBLE);
                }
                if (launcherIconTitleBean.isNew()) {
                    holder.newBadge.setVisibility(View.VISIBLE);
                } else {
                    holder.newBadge.setVisibility(View.GONE);
                }

                // In night mode the MimicryLayout's inner colour comes from BrowserConfig; in day
                // mode it comes from the daygray resource.
                if (BaseApplication.getAppContext().isNightMode()) {
                    holder.imageLayout.setInnerColor(BrowserConfig.getInstance().getColor());
                } else {
                    holder.imageLayout.setInnerColor(mContext.getResources().getColor(R.color.daygray));
                }

                // The secondary grid (tag 1) uses the nightgraytext colour for titles, while the
                // home grid uses the bean's own title colour.
                if (mTag == 1) {
                    holder.titleView.setTextColor(mContext.getResources().getColor(R.color.nightgraytext));
                } else {
                    holder.titleView.setTextColor(launcherIconTitleBean.getColortitle());
                }
                GradientDrawable gradientDrawable = new GradientDrawable();
                gradientDrawable.setColor(launcherIconTitleBean.getColorbg());
            }


        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return convertView;
    }

    static class ViewHolder {
        TextView titleView;
        TextView subtitleView;
        ImageView iconView;
        MimicryLayout imageLayout;
        View newBadge;
    }

}
