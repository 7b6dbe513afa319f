/*
 * Shows the toolbox entries in a RecyclerView, one row per SettleActivityBean, each with the
 * bean's name and an icon chosen from its pos code, styled for night or day mode. Taps send the
 * pos code, not the row index, to the ActionListener, which ActionHandler implements to run the
 * matching action. The list, context and listener are set once in the constructor.
 */
package com.norvanex.modulefunc.safe;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norvanex.modulebase.beans.SettleActivityBean;
import com.norvanex.modulefunc.R;
import com.norvanex.modulefunc.activitys.BaseApplication;

import java.util.ArrayList;

import app.util.ThemeUtils;

public class SafeActionAdapter extends RecyclerView.Adapter<SafeActionAdapter.ActionViewHolder> {

    private ArrayList<SettleActivityBean> items;
    private Context context;
    private ActionListener listener;

    public SafeActionAdapter(ArrayList<SettleActivityBean> items, Context context, ActionListener listener) {
        this.items = items;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(ActionViewHolder holder, int position) {
        SettleActivityBean item = items.get(position);
        holder.title.setText(item.getName());
        // Codes 13 and 16 share the permission icon, and any code not listed falls back to the
        // shortcut icon.
        int iconResId = 0;
        switch (item.getPos()) {
            case 2:
                iconResId = R.drawable.ic_toolbox_safe;
                break;
            case 3:
                iconResId = R.drawable.ic_toolbox_whois;
                break;
            case 4:
                iconResId = R.drawable.ic_toolbox_beian;
                break;
            case 5:
                iconResId = R.drawable.ic_toolbox_ip;
                break;
            case 6:
                iconResId = R.drawable.ic_toolbox_clean;
                break;
            case 8:
                iconResId = R.drawable.ic_toolbox_offline;
                break;
            case 9:
                iconResId = R.drawable.ic_toolbox_translate;
                break;
            case 10:
                iconResId = R.drawable.ic_toolbox_qr;
                break;
            case 11:
                iconResId = R.drawable.ic_toolbox_link;
                break;
            case 12:
                iconResId = R.drawable.ic_toolbox_shortcut;
                break;
            case 19:
                iconResId = R.drawable.ic_toolbox_cookie;
                break;
            case 17:
                iconResId = R.drawable.ic_toolbox_cert;
                break;
            case 13:
            case 16:
                iconResId = R.drawable.ic_toolbox_perm;
                break;
            case 21:
                iconResId = R.drawable.ic_toolbox_pwa;
                break;
            default:
                iconResId = R.drawable.ic_toolbox_shortcut;
                break;
        }
        if (iconResId != 0) {
            holder.icon.setImageResource(iconResId);
        }
        // Both branches set the background, tint and text color, so a recycled row never keeps
        // styling from the other theme.
        if (BaseApplication.getAppContext().getNightModeParent()) {
            ((View) holder.icon.getParent()).setBackground(
                ThemeUtils.createStrokedRect(ThemeUtils.colorDark30, 12, 1, ThemeUtils.colorDark2A)
            );
            holder.icon.setColorFilter(ThemeUtils.colorLight);
            holder.title.setTextColor(ThemeUtils.colorGray);
        } else {
            ((View) holder.icon.getParent()).setBackgroundResource(R.drawable.bg_toolbox_action_icon);
            holder.icon.clearColorFilter();
            holder.title.setTextColor(Color.parseColor("#4B5563"));
        }
        // The lambda captures this row's bean, and taps are ignored while the listener is null.
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onActionClick(item.getPos());
            }
        });
    }

    @Override
    public ActionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with attachToRoot false uses the parent's layout params but leaves attaching
        // the row to RecyclerView.
        View view = LayoutInflater.from(context).inflate(R.layout.item_safe_action, parent, false);
        return new ActionViewHolder(view);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty rather than throwing.
        return items == null ? 0 : items.size();
    }

    /**
     * Looks up the icon and title views once per inflated row so binding does not search the
     * layout again.
     */
    public static class ActionViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView title;

        public ActionViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.iv_icon);
            title = itemView.findViewById(R.id.tv_name);
        }
    }

    /**
     * Receives the tapped entry's pos code, which ActionHandler maps to an action.
     */
    public interface ActionListener {
        void onActionClick(int pos);
    }
}
