/*
 * Runnable that, when run, posts a TOURLDECTIP HomeActivityEvent carrying the stored URL on the
 * default EventBus. The post happens on whichever thread runs it.
 */
package com.norvanex.modulerainai;

import com.norvanex.modulebase.events.HomeActivityEvent;

import org.greenrobot.eventbus.EventBus;

class TipEventRunnable implements Runnable {
    final AiHelpView aiHelpView;
    final String url;

    TipEventRunnable(final AiHelpView aiHelpView, final String url) {
        this.aiHelpView = aiHelpView;
        this.url = url;
    }

    @Override
    public void run() {
        EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.TOURLDECTIP, url));
    }
}
