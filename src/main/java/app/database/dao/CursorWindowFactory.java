/*
 * Builds a named CursorWindow of a caller-chosen byte size through the platform constructor.
 */
package app.database.dao;

import android.database.CursorWindow;

/**
 * 创建 {@link CursorWindow} 的工厂方法。
 */
public final class CursorWindowFactory {

    /**
     * 创建一个指定名称和大小的 CursorWindow。
     */
    public static CursorWindow create(String name, long windowSizeBytes) {
        return new CursorWindow(name, windowSizeBytes);
    }
}
