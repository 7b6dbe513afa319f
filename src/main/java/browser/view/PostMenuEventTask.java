/*
 * Posts a HomeActivityEvent of type DIFINEDFUC to the default EventBus, carrying the id of the
 * clicked menu item as a string.
 */
package browser.view;

import com.norvanex.modulebase.events.HomeActivityEvent;

import org.greenrobot.eventbus.EventBus;

class PostMenuEventTask implements Runnable {
    final MenuItemClickListener itemClickListener;

    PostMenuEventTask(final MenuItemClickListener listener) {
        this.itemClickListener = listener;
    }

    @Override
    public void run() {
        // The item is found by following listener, adapter, loader and box to menuItems, indexed
        // by the listener's position.
        EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.DIFINEDFUC, this.itemClickListener.adapter.loader.customBox.menuItems.get(this.itemClickListener.position).getId() + ""));
    }
}
