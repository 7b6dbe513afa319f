/*
 * Creates a ShortcutInfo builder for the given context and id, leaving every other field unset.
 */
package app.shortcut;

import android.content.Context;
import android.content.pm.ShortcutInfo;

public final class ShortcutBuilders {
    public static ShortcutInfo.Builder newBuilder(Context context, String id) {
        return new ShortcutInfo.Builder(context, id);
    }
}
