package app.database.dao;

/**
 * 空操作工具类。
 */
public final class Noop {

    /** 执行无操作。 */
    public static void doNothing() {
    }
}
