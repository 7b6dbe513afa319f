package browser.view;

import android.view.View;

import com.norvanex.modulefunc.activitys.BaseApplication;

/**
 * A click on a side-menu grid item: the item's action code goes to the home screen as a
 * DIFINEDFUC event (PostMenuEventTask), posted on the main handler.
 */
class MenuItemClickListener implements View.OnClickListener {
    final MenuAdapter adapter;
    final int position;

    MenuItemClickListener(final MenuAdapter adapter, final int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        BaseApplication.getAppContext().getHandler().post(new PostMenuEventTask(this));
    }
}
