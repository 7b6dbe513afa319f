// Stand-in for Kongzue DialogV3 (com.kongzue.dialog), which no registry serves: listener interface.
package com.kongzue.dialog.interfaces;

public interface OnBackClickListener {
    /** Return true when the back press is handled here and the dialog must not react to it. */
    boolean onBackClick();
}
