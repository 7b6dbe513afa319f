/*
 * Runs a horizontal scroll animation off the UI thread, posting a ScrollStepTask with each step's
 * offset to the owner's activity; an interrupt or any other exception ends it early.
 */
package com.norvanex.modulewebbase.utils;

import android.app.Activity;

class SmoothScrollTask implements Runnable {

    final YjWebViewBase owner;
    final int startX;
    final int targetX;
    final int targetY;

    SmoothScrollTask(final YjWebViewBase owner, final int startX, final int targetX, final int targetY) {
        this.owner = owner;
        this.startX = startX;
        this.targetX = targetX;
        this.targetY = targetY;
    }

    @Override
    public void run() {
        try {

            // The distance is halved into steps and each offset doubled: startX 0 and targetX 100
            // give 50 steps with offsets 0 to 98, each after a 2 ms sleep.
            for (int i = 0; i < Math.abs(startX - targetX) / 2; i++) {
                //使用Thread.sleep()  为了能有滚动的动画效果
                Thread.sleep(2);
                //再使用  runOnUiThread() 方法刷新View
                final int finalI = i;
                ((Activity) owner.mContext).runOnUiThread(new ScrollStepTask(this, finalI * 2));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }


    }
}
