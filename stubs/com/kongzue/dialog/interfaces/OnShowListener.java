// Stand-in for Kongzue DialogV3 (com.kongzue.dialog), which no registry serves: listener interface.
package com.kongzue.dialog.interfaces;

import com.kongzue.dialog.util.BaseDialog;

public interface OnShowListener {
    void onShow(BaseDialog dialog);
}
