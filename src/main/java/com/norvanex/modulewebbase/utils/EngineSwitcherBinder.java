/*
 * Fills the search-engine switcher layer. When the layer is bound, the root and title are styled
 * for night or day mode, the shared adapter is attached to the engine list, and item clicks go to
 * an EngineItemClickListener. That listener receives this binder and the layer, so it reaches the
 * manager, engine list, icon view and select listener through these final fields.
 */
package com.norvanex.modulewebbase.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norvanex.modulefunc.activitys.BaseApplication;
import com.norvanex.modulewebbase.R;

import java.util.ArrayList;

import per.goweii.anylayer.Layer;
import app.util.ScreenUtils;

class EngineSwitcherBinder implements Layer.DataBinder {
    final SearchEngineManager manager;
    final BaseAdapter adapter;
    /**
     * A raw ArrayList, so its element type is not fixed here.
     */
    final ArrayList engineList;
    final Context context;
    final ImageView iconView;
    final SearchEngineManager.EngineSelectListener listener;

    EngineSwitcherBinder(SearchEngineManager searchEngineManager, BaseAdapter adapter, ArrayList engines, Context context, ImageView imageView, SearchEngineManager.EngineSelectListener listener) {
        this.manager = searchEngineManager;
        this.adapter = adapter;
        this.engineList = engines;
        this.context = context;
        this.iconView = imageView;
        this.listener = listener;
    }

    @Override
    public void bindData(Layer layer) {
        View ll_root = layer.getView(R.id.ll_root);
        TextView tv_title = (TextView) layer.getView(R.id.tv_title);
        ListView lv_engines = (ListView) layer.getView(R.id.lv_engines);

        // Night mode is read from the application context, not from the context field.
        if (BaseApplication.getAppContext().getNightModeParent()) {
            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setColor(Color.parseColor("#111827"));

            // only the top corners are rounded
            float radius = ScreenUtils.dp2px(32.0F);
            // The radii come in x/y pairs in the order top-left, top-right, bottom-right,
            // bottom-left, with 32dp converted to pixels.
            gradientDrawable.setCornerRadii(new float[]{
                    radius, radius,
                    radius, radius,
                    0, 0,
                    0, 0
            });
            ll_root.setBackground(gradientDrawable);
            tv_title.setTextColor(Color.parseColor("#FFFFFF"));
        } else {
            // Day mode uses a drawable resource instead of a code-built shape.
            ll_root.setBackgroundResource(R.drawable.bg_dialog_engine_switcher_bkg);
            tv_title.setTextColor(Color.parseColor("#111827"));
        }

        lv_engines.setAdapter(adapter);
        // A new listener is created on every bind, tied to this particular layer.
        lv_engines.setOnItemClickListener(new EngineItemClickListener(this,
                layer));
    }


}
