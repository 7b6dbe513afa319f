// Stand-in for Kongzue DialogV3 (com.kongzue.dialog), which no registry serves: global settings.
package com.kongzue.dialog.util;

public class DialogSettings {

    public enum STYLE {
        STYLE_MATERIAL, STYLE_KONGZUE, STYLE_IOS, STYLE_MIUI
    }

    /** Style new dialogs start with. */
    public static STYLE style = STYLE.STYLE_MATERIAL;
}
