/*
 * Contract for registering consumers of WindowLayoutInfo updates, delivered on a caller-supplied
 * executor, and removing them again by passing the same consumer instance.
 */
package app.window.callback;

import android.content.Context;

import androidx.window.layout.WindowLayoutInfo;

import androidx.core.util.Consumer;

import java.util.concurrent.Executor;

public interface WindowLayoutListener {
    void addListener(Context activity, Executor executor, Consumer<WindowLayoutInfo> consumer);

    void removeListener(Consumer<WindowLayoutInfo> consumer);
}
