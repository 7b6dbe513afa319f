package com.norvanex.modulebase.views;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.norvanex.modulebase.R;
import com.norvanex.modulebase.beans.MenuItem;
import com.norvanex.modulebase.globalvariable.BaseApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * A text menu popped up at a screen point (the last touch), built from MenuItem titles; a click
 * reports the item's index and closes the menu. Same look as FloatMenu.
 */
public class Float3Menu {

    public interface OnItemClickListener {
        void onItemClick(View v, int position);
    }

    private final Activity activity;
    private final List<MenuItem> items = new ArrayList<>();
    private OnItemClickListener onItemClickListener;
    private PopupWindow popupWindow;

    public Float3Menu(Activity activity) {
        this.activity = activity;
    }

    public Float3Menu items(List<MenuItem> menuItems) {
        items.clear();
        items.addAll(menuItems);
        return this;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    public void show(Point point) {
        View view = LayoutInflater.from(activity).inflate(R.layout.float_menu, null);
        CardView background = view.findViewById(R.id.ll_bg);
        ListView listView = view.findViewById(R.id.lv_menu);
        final boolean nightMode = BaseApplication.getAppContext().nightMode;
        background.setCardBackgroundColor(nightMode ? Color.BLACK : Color.WHITE);
        listView.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return items.size();
            }

            @Override
            public Object getItem(int position) {
                return items.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView textView = (TextView) View.inflate(activity, R.layout.float_menu_item, null);
                textView.setTextColor(nightMode ? Color.WHITE : Color.BLACK);
                textView.setText(items.get(position).getItem());
                return textView;
            }
        });
        // The listener is read at click time, so it may be set after show().
        listView.setOnItemClickListener((parent, itemView, position, id) -> {
            if (onItemClickListener != null) {
                onItemClickListener.onItemClick(itemView, position);
            }
            popupWindow.dismiss();
        });
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(true);
        popupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.TOP | Gravity.START, point.x, point.y);
    }
}
