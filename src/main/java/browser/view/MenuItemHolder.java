/*
 * Binds one menu item bean to a paged-menu cell. Q caches the icon, title and background views and
 * forces the cell's layout params, and P uses those cached views to set the title, pick the active
 * or plain icon, tint text and background for day or night, and attach click and long-click
 * listeners. Colors come from the menu view's context, reached through the factory's refresh
 * chain.
 */
package browser.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.norvanex.modulebase.beans.MenuItemBean;
import com.norvanex.modulebase.views.MimicryLinnerLayout;
import com.norvanex.modulefunc.activitys.BaseApplication;
import com.norvanex.modulemain.R;

class MenuItemHolder extends com.stx.xhb.pagemenulibrary.b.a<MenuItemBean> {
    private ImageView iconView;
    private TextView titleView;
    private ViewGroup backgroundView;
    final MenuItemViewFactory factory;

    MenuItemHolder(final MenuItemViewFactory factory, View itemView) {
        super(itemView);
        this.factory = factory;
    }

    @Override
    protected void Q(View itemView) {
        iconView = itemView.findViewById(R.id.iv_icon);
        titleView = itemView.findViewById(R.id.tv_title);
        backgroundView = itemView.findViewById(R.id.ll_bg);
        // Replaces the inflated params so each cell spans the parent's width and takes only its
        // content's height.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        itemView.setLayoutParams(layoutParams);
    }

    @Override
    public void P(RecyclerView.ViewHolder holder, final MenuItemBean data, int pos) {
        titleView.setText(data.getName());
        boolean night = BaseApplication.getInstance().isNightMode();
        // An active bean shows its resolved icon instead of the plain one, so an active flag set
        // on the bean shows up on the next bind.
        if (data.isActive()) {
            iconView.setImageResource(data.getResolvedIcon());
        } else {
            iconView.setImageResource(data.getIcon());
        }
        titleView.setTextColor(factory.refresh.loader.menu.mContext.getResources().getColor(night ? R.color.nightgraytext : R.color.left_fonts_color));
        // A MimicryLinnerLayout root takes the fill color itself; otherwise only a CardView
        // background is tinted, and any other background keeps its color.
        if (holder.itemView instanceof MimicryLinnerLayout) {
            ((MimicryLinnerLayout) holder.itemView).setInnerColor(factory.refresh.loader.menu.mContext.getResources().getColor(BaseApplication.getInstance().isNightMode() ? R.color.nightgray : R.color.daygray));
        } else if (backgroundView != null) {
            if (backgroundView instanceof CardView) {
                CardView cardView = (CardView) backgroundView;
                cardView.setCardBackgroundColor(factory.refresh.loader.menu.mContext.getResources().getColor(BaseApplication.getInstance().isNightMode() ? R.color.nightgray : R.color.daygray));
            }
        }
        // Listeners are set anew on every bind, so a recycled view always carries its current
        // position.
        holder.itemView.setOnClickListener(new ItemClickListener(this, pos));
        holder.itemView.setOnLongClickListener(new LongClickListener(this));
    }
}
