// Stand-in for the FloatMenu library (JavaNoober FloatMenu: a popup list shown at a touch point),
// which is not served; only the members the callers use.
package com.norvanex.modulebase.views;

import android.app.Activity;
import android.graphics.Point;
import android.view.Gravity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

public class FloatMenu {

    public interface OnItemClickListener {
        void onClick(View v, int position);
    }

    private final Activity activity;
    private final PopupWindow popupWindow;
    private final ListView listView;
    private OnItemClickListener listener;

    public FloatMenu(Activity activity) {
        this.activity = activity;
        listView = new ListView(activity);
        popupWindow = new PopupWindow(listView, android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT, true);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            popupWindow.dismiss();
            if (listener != null) listener.onClick(view, position);
        });
    }

    public void items(String... items) {
        listView.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, items));
    }

    /** Shows the menu with its top left corner at the given screen point. */
    public void show(Point point) {
        popupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.TOP | Gravity.START, point.x, point.y);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }
}
