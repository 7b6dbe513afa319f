/*
 * Singleton unit value; its toString prints "kotlin.Unit", matching Kotlin's Unit.
 */
package app.util.lazy;

public final class UnitObject {
    public static final UnitObject INSTANCE = new UnitObject();

    private UnitObject() {
    }

    @Override
    public String toString() {
        return "kotlin.Unit";
    }
}
