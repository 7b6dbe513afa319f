// Stand-in for Kongzue DialogV3 (com.kongzue.dialog), which no registry serves: listener interface.
package com.kongzue.dialog.interfaces;

public interface OnMenuItemClickListener {
    void onClick(String text, int index);
}
