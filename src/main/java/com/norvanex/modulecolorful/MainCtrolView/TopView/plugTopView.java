/*
 * Small view showing a plugin icon and an optional label from one inflated item layout. The icon
 * comes from a given bitmap, or else, depending on DeviceUtils.isEnabled(), from a cached icon
 * file or a remote URL, with default drawables as fallbacks.
 */
package com.norvanex.modulecolorful.MainCtrolView.TopView;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvanex.modulecolorful.R;

import java.io.File;

import app.image.ImageLoader;
import app.image.UrlResolver;
import app.util.DeviceUtils;
import app.util.FileUtils;

public class plugTopView extends LinearLayout {

   ImageView iv_plug;
   TextView tv_plug;

    public plugTopView(Context context) {
        super(context);
        // Inflating with a null root drops the layout_ attributes of the item's root view, so the
        // item is added with default LinearLayout params.
        View itemView = LayoutInflater.from(context).inflate(R.layout.cop_pad_plug_item, null);
        addView(itemView);
        iv_plug=itemView.findViewById(R.id.iv_mplug);
        tv_plug=itemView.findViewById(R.id.tv_plug);
    }

    public void setIcon(Bitmap mBitmap) {
        if(mBitmap==null){
            iv_plug.setImageResource(R.drawable.guide_plug);
        }else{
            iv_plug.setImageBitmap(mBitmap);
        }
    }

    public void setText(String title) {
        // An empty or null title hides the text view; the text is set in either case.
        if(!TextUtils.isEmpty(title)){
            tv_plug.setVisibility(VISIBLE);
        }else{
            tv_plug.setVisibility(GONE);
        }
        tv_plug.setText(title);
    }

    public void setIcon(Bitmap mBitmap, String url) {
        // A given bitmap always wins. Otherwise, when DeviceUtils.isEnabled() is true, only a
        // cached icon file is used, falling back to defaut_icon_menu if the file is absent; when
        // it is false, the icon is fetched from the resolved URL.
        if(mBitmap==null){
            if(DeviceUtils.isEnabled()){
                // Requires the view's context to be an Activity, or this cast throws.
                File targetFile = FileUtils.getIconFile((Activity) iv_plug.getContext(),url);
                if(targetFile==null || !targetFile.exists()){
                    iv_plug.setImageResource(R.drawable.defaut_icon_menu);
                }else{
                    ImageLoader.getInstance().loadInto(iv_plug.getContext(), targetFile.getAbsolutePath(),iv_plug, 0);
                }
            }else{
                ImageLoader.getInstance().loadUrl(iv_plug.getContext(), UrlResolver.resolveUrl(url),iv_plug, 0);
            }
        }else{
            iv_plug.setImageBitmap(mBitmap);
        }
    }
}
