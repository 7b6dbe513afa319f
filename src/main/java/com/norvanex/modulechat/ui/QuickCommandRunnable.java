/*
 * Puts the quick command at index in the click listener's list into the activity's input without
 * sending it; an out-of-range index is caught and logged.
 */
package com.norvanex.modulechat.ui;

class QuickCommandRunnable implements Runnable {
    final QuickCommandItemClickListener outer;
    final int index;

    QuickCommandRunnable(final QuickCommandItemClickListener outer, final int index) {
        this.outer = outer;
        this.index = index;

    }

    @Override
    public void run() {
        try {
            this.outer.activity.fillInputText(this.outer.list.get(this.index));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
