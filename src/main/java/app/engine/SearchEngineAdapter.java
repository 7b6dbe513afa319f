/*
 * Binds search engines into RecyclerView rows showing icon, name and selection state. The selected
 * row is the index stored in SearchEngineManager, and styling switches between day drawable
 * resources and night backgrounds built in code. Tapping a row stores its position as the
 * selection, rebinds every row so the highlight moves, and reports the choice to the hosting
 * BrowserActivity.
 */
package app.engine;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.image.ImageLoader;
import app.util.ScreenUtils;
import app.util.UrlUtils;

import browser.api.BrowserActivity;

import com.norvanex.modulefunc.activitys.BaseApplication;
import com.norvanex.modulenetrequest.model.SearchEnigneBean;
import com.norvanex.modulesearch.R;
import com.norvanex.modulewebbase.utils.SearchEngineManager;

import java.util.ArrayList;

/**
 * The list and context are kept as given; the context must be a BrowserActivity for taps to reach
 * onEngineSelected, otherwise the cast fails and is only logged.
 */
public class SearchEngineAdapter extends RecyclerView.Adapter<SearchEngineAdapter.EngineViewHolder> {

    private final ArrayList<SearchEnigneBean> engines;
    private final Context context;

    public SearchEngineAdapter(ArrayList<SearchEnigneBean> engines, Context context) {
        this.engines = engines;
        this.context = context;
    }

    @Override
    public EngineViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.yj_search_engine_list, parent, false);

        return new EngineViewHolder(view);
    }

    @Override
    public void onBindViewHolder(EngineViewHolder holder, int position) {
        //加载图标
        String imgUrl = engines.get(position).getIconUrl();
        // When an engine has only the generic placeholder icon, one is derived from its search URL
        // with the %s query placeholder removed; if that throws, the placeholder stays.
        if (TextUtils.equals(imgUrl, "https://api.app.example/static/images/webicon.png")) {
            try {
                imgUrl = UrlUtils.getIconUrl(engines.get(position).getUrl().replaceAll("%s", ""));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        ImageLoader.getInstance().loadUrl(context, imgUrl, holder.iconView, 5);

        //设置文字
        holder.nameView.setText(engines.get(position).getName());
        // Read on every bind, so a night mode change shows as rows are rebound.
        final boolean isNightMode = BaseApplication.getAppContext().getNightModeParent();

        //设置选中状态样式
        if (position == SearchEngineManager.getInstance(context).getSelectedIndex()) {
            if (isNightMode) {
                holder.nameView.setTextColor(Color.parseColor("#60A5FA"));
                // Night selected style: dark fill, 12 dp corners and a 1 dp blue outline.
                GradientDrawable nightSelected = new GradientDrawable();
                nightSelected.setColor(Color.parseColor("#1F2937"));
                nightSelected.setCornerRadius(ScreenUtils.dpToPx(12.0F));
                nightSelected.setStroke(ScreenUtils.dpToPx(1.0F), Color.parseColor("#60A5FA"));
                holder.containerView.setBackground(nightSelected);
            } else {
                holder.nameView.setTextColor(Color.parseColor("#3148D9"));
                holder.containerView.setBackgroundResource(R.drawable.bg_engine_item_selected);
            }
            holder.nameView.setTypeface(null, Typeface.BOLD);
            holder.selectedIcon.setVisibility(View.VISIBLE);
        } else {
            if (isNightMode) {
                holder.nameView.setTextColor(Color.parseColor("#9CA3AF"));
                // Same shape with a grey outline, so only outline and text colour mark the
                // difference from the selected row.
                GradientDrawable nightNormal = new GradientDrawable();
                nightNormal.setColor(Color.parseColor("#1F2937"));
                nightNormal.setCornerRadius(ScreenUtils.dpToPx(12.0F));
                nightNormal.setStroke(ScreenUtils.dpToPx(1.0F), Color.parseColor("#374151"));
                holder.containerView.setBackground(nightNormal);
            } else {
                holder.nameView.setTextColor(Color.parseColor("#4B5563"));
                holder.containerView.setBackgroundResource(R.drawable.bg_engine_item_normal);
            }
            holder.nameView.setTypeface(null, Typeface.NORMAL);
            holder.selectedIcon.setVisibility(View.GONE);
        }

        //设置点击事件
        holder.containerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // The index is stored before the full refresh so each rebound row compares
                    // against the new selection; the host hears last. position is the value this
                    // row was bound with.
                    SearchEngineManager.getInstance(context).setSelectedIndex(position);
                    //通知其他Holder刷新UI
                    notifyDataSetChanged();
                    ((BrowserActivity) context).onEngineSelected(position);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return engines.size();
    }

    /**
     * Looks up the four child views once per inflated row so binding does not repeat findViewById.
     */
    public class EngineViewHolder extends RecyclerView.ViewHolder {
        ImageView iconView;
        TextView nameView;
        ImageView selectedIcon;
        LinearLayout containerView;

        public EngineViewHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.iv_icon);
            nameView = itemView.findViewById(R.id.tv_name);
            containerView = itemView.findViewById(R.id.ll_bg);
            selectedIcon = itemView.findViewById(R.id.iv_selected);
        }
    }
}
