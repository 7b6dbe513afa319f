package com.norvanex.modulebase.views;

import android.app.Activity;

import androidx.appcompat.app.AppCompatActivity;

import com.kongzue.dialog.interfaces.OnMenuItemClickListener;
import com.kongzue.dialog.v3.BottomMenu;
import com.norvanex.modulebase.R;

/**
 * Asks whether a site may have a permission. The listener gets the choice: 0 allow this time,
 * 1 deny this time, 2 always allow, 3 always deny.
 */
public class PermissionChoiceDialog {
    public static final int ALLOW_ONCE = 0;
    public static final int DENY_ONCE = 1;
    public static final int ALLOW_ALWAYS = 2;
    public static final int DENY_ALWAYS = 3;

    public interface ChoiceListener {
        void onChoice(int choice);
    }

    public static void show(Activity activity, String host, final ChoiceListener listener) {
        String[] items = new String[]{
                activity.getString(R.string.pos_tip1),
                activity.getString(R.string.pos_tip2),
                activity.getString(R.string.pos_tip3),
                activity.getString(R.string.pos_tip4)};
        BottomMenu.show((AppCompatActivity) activity, host, items, new OnMenuItemClickListener() {
            @Override
            public void onClick(String text, int index) {
                listener.onChoice(index);
            }
        });
    }
}
