/*
 * Opens a titled bottom menu of four choices when the floating full-screen prompt is tapped. Item
 * clicks go to MenuItemListener, and closing the menu goes to MenuDismissListener, which resets
 * the bridge's busy flag.
 */
package app.search;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.example.modulewebExposed.R;
import com.kongzue.dialog.v3.BottomMenu;

/**
 * 浮层点击回调：弹出全屏授权菜单。
 * host — 当前页面的 host，用于保存授权结果。
 */
class AskLayerCallback implements per.goweii.anylayer.Layer.OnClickListener {
    final PermissionCheckTask task;
    /**
     * Host of the requesting page, passed on so that the two permanent choices can store their
     * record under it.
     */
    final String host;

    AskLayerCallback(PermissionCheckTask task, String host) {
        this.task = task;
        this.host = host;
    }

    @Override
    public void onClick(per.goweii.anylayer.Layer layer, View view) {
        // The array order fixes the indices MenuItemListener switches on: 0 allow once, 1 deny
        // once, 2 always allow, 3 always deny. The context must be an AppCompatActivity for this
        // cast.
        BottomMenu.show(
                (AppCompatActivity) task.bridge.context,
                new String[]{
                        task.bridge.context.getString(R.string.agreethis),
                        task.bridge.context.getString(R.string.denythis),
                        task.bridge.context.getString(R.string.foreveragree),
                        task.bridge.context.getString(R.string.forverdeny)
                },
                new MenuItemListener(this, layer)
        ).setOnDismissListener(new MenuDismissListener(this))
                .setTitle(task.bridge.context.getResources().getString(R.string.web_req_full));
    }
}
