/*
 * Specialises the history adapter for player history rows. Children are cast to HistoryPlayerItem
 * and shown in a player row layout with title, URL, duration and an origin-link button that posts
 * a sticky event to open that URL in a new tab. It keeps its own selection-mode flag by overriding
 * isSelectionMode and setSelectionMode, while reusing the parent's selection sets.
 */
package adapters;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatCheckBox;

import app.util.PageUtils;

import com.norvanex.modulebase.beans.HistoryChildBean;
import com.norvanex.modulebase.beans.HistoryGroupBean;
import com.norvanex.modulebase.events.HomeActivityEvent;
import com.norvanex.modulefunc.activitys.BaseApplication;
import com.norvanex.moduleuser.R;
import com.norvanex.moduleuser.beans.HistoryPlayerItem;

import java.util.List;

public class HistoryExpandableAdapter extends HistoryAdapter {

    /**
     * All binding in this class reads this flag; the inherited selectionMode field is never set
     * through this class's setSelectionMode.
     */
    boolean selectionMode2 = false;

    /**
     * Unlike the parent, counts the children of every group whether it is expanded or not.
     * Example: A(a1), B(b1) gives A=1, a1=2, B=3, b1=4 → wait, removing b1 returns 3, which is
     * b1's zero-based flat position A0, a1 1, B2, b1 3.
     */
    @Override
    public int removeChildById(Long id) {
        int index = 0;
        if (groups == null) return -1;
        for (HistoryGroupBean group : groups) {
            List<HistoryChildBean> childBeans = group.getChildList();
            index++;
            if (childBeans != null) {

                for (HistoryChildBean childBean : childBeans) {
                    if (childBean.getId() == id) {
                        childBeans.remove(childBean);
                        return index;
                    }
                        index++;
                }
            }
        }

        return -1;
    }

    public HistoryExpandableAdapter(List<HistoryGroupBean> groups2) {
        super(groups2);
    }


    @Override
    public boolean isSelectionMode() {
        return selectionMode2;
    }

    /**
     * Extends ChildViewHolder so it can be returned from onCreateChildViewHolder; its own fields
     * point at the player row's views.
     */
    static class PlayerViewHolder extends HistoryAdapter.ChildViewHolder {
        TextView title2, url2;
        TextView duration, originUrl;
        AppCompatCheckBox checkBox2;

        PlayerViewHolder(@NonNull View itemView) {
            super(itemView);
            title2 = itemView.findViewById(R.id.HistoryRow_Title);
            url2 = itemView.findViewById(R.id.HistoryRow_Url);
            duration = itemView.findViewById(R.id.during);
            originUrl = itemView.findViewById(R.id.tv_originurl);
            checkBox2 = itemView.findViewById(R.id.acb_select);
        }
    }

    @Override
    public ChildViewHolder onCreateChildViewHolder(ViewGroup parent, int viewType) {
        return new  PlayerViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.history_player_row, parent, false));
    }

    @Override
    public void onBindChildViewHolder(ChildViewHolder childViewHolder, HistoryGroupBean group, HistoryChildBean child) {
        // Both casts assume onCreateChildViewHolder always produces a PlayerViewHolder and every
        // child is a HistoryPlayerItem; any other type throws ClassCastException.
        PlayerViewHolder playerHolder = (PlayerViewHolder) childViewHolder;
        HistoryPlayerItem item = (HistoryPlayerItem) child;
        playerHolder.title2.setText((item).getRawTitle());
        playerHolder.title2.setTextColor(BaseApplication.getAppContext().isNightMode() ? Color.WHITE : Color.BLACK);
        // If getDescUrl throws, the duration is not set either; the exception is printed and
        // binding continues.
        try {
            playerHolder.url2.setText(item.getDescUrl());
            playerHolder.duration.setText(item.getDuration());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Calls PageUtils.beforeOpen with an empty string, then posts a sticky TOURLADDTAB event,
        // so a subscriber that registers later still receives the origin URL.
        playerHolder.originUrl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PageUtils.beforeOpen(playerHolder.originUrl.getContext(), "");
                org.greenrobot.eventbus.EventBus.getDefault().postSticky(new HomeActivityEvent(HomeActivityEvent.Type.TOURLADDTAB, item.getOriginUrl()));
            }
        });

        if (selectionMode2) {
            playerHolder.checkBox2.setVisibility(View.VISIBLE);
            playerHolder.checkBox2.setChecked(selectedIds.contains(child.getId()));
        } else {
            playerHolder.checkBox2.setVisibility(View.GONE);
        }

        // The origin button shows only for a non-empty URL starting with "http", which also covers
        // "https".
        if (!TextUtils.isEmpty((item).getOriginUrl()) && (item).getOriginUrl().startsWith("http")) {
            playerHolder.originUrl.setVisibility(View.VISIBLE);
        } else {
            playerHolder.originUrl.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBindGroupViewHolder(GroupViewHolder groupViewHolder, HistoryGroupBean group, boolean isExpand) {
        groupViewHolder.title.setText(group.getName());
        groupViewHolder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (HistoryExpandableAdapter.this.listener != null) {
                    HistoryExpandableAdapter.this.listener.onGroupClick(group, true);
                }
            }
        });
        // The checked state is rebuilt from selectedTitles on each bind, as in the parent.
        groupViewHolder.checkBox.setChecked(selectedTitles.contains(group.getName()));
        groupViewHolder.checkBox.setVisibility(selectionMode2 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setSelectionMode(boolean b) {
        selectionMode2 = b;
        notifyDataSetChanged();
    }


}
