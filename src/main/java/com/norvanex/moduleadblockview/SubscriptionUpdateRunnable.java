package com.norvanex.moduleadblockview;

import android.text.TextUtils;

import com.kongzue.dialog.v3.TipDialog;
import com.norvanex.moduleadblock.ad.AdManager;
import com.norvanex.modulebase.beans.AdRuleBeans;

import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;

/**
 * Updates every subscription that has an online address, waits for all of them to answer, then
 * closes the wait dialog and reloads the list on the UI thread. Runs on the thread pool.
 */
class SubscriptionUpdateRunnable implements Runnable {
    final AdDingyueSettleActivity activity;

    SubscriptionUpdateRunnable(AdDingyueSettleActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        ArrayList<AdRuleBeans> online = new ArrayList<>();
        for (AdRuleBeans bean : new ArrayList<>(activity.rules)) {
            if (!TextUtils.isEmpty(bean.getUrl()) && bean.getUrl().startsWith("http")) {
                online.add(bean);
            }
        }
        final CountDownLatch latch = new CountDownLatch(online.size());
        for (AdRuleBeans bean : online) {
            AdManager.INSTANCE.updateSubscription(bean.getId(), new AdManager.OnUpdateListener() {
                @Override
                public void onSuccess() {
                    latch.countDown();
                }

                @Override
                public void onFailure() {
                    latch.countDown();
                }
            });
        }
        try {
            latch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TipDialog.dismiss();
                activity.reloadRules();
            }
        });
    }
}
