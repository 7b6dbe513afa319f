package browser.view;

import com.norvanex.modulebase.events.HomeActivityEvent;

import i9.c_2;

class PostMenuEventTask implements Runnable {
    final ItemClickListener itemClickListener;

    PostMenuEventTask(final ItemClickListener listener) {
        this.itemClickListener = listener;
    }

    @Override
    public void run() {
        c_2.c().j(new HomeActivityEvent(HomeActivityEvent.Type.DIFINEDFUC, this.itemClickListener.adapter.loader.customBox.menuItems.get(this.itemClickListener.position).getId() + ""));
    }
}
