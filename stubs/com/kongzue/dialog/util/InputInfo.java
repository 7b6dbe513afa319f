// Stand-in for Kongzue DialogV3 (com.kongzue.dialog), which no registry serves: settings of the
// input box of an InputDialog (its input type).
package com.kongzue.dialog.util;

import android.text.InputType;

public class InputInfo {
    private int inputType = InputType.TYPE_CLASS_TEXT;

    public int getInputType() {
        return inputType;
    }

    public InputInfo setInputType(int inputType) {
        this.inputType = inputType;
        return this;
    }
}
