package browser.utils;

import com.norvanex.modulebase.globalvariable.BaseApplication;

/** Turns arrays of string resource ids into the strings menus and dialogs show. */
public class StringUtil {

    public static String[] getStrings(int[] resIds) {
        String[] strings = new String[resIds.length];
        for (int i = 0; i < resIds.length; i++) {
            strings[i] = BaseApplication.getAppContext().getString(resIds[i]);
        }
        return strings;
    }

    public static String[] toStrings(int[] resIds) {
        return getStrings(resIds);
    }
}
