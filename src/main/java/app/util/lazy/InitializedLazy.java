/*
 * Lazy whose value is given up front, so getValue returns it directly and isInitialized is always
 * true; toString prints null as "null".
 */
package app.util.lazy;

import java.io.Serializable;

public final class InitializedLazy<T> implements Lazy<T>, Serializable {
    private final T value;
    
    public InitializedLazy(T value) {
        this.value = value;
    }
    
    @Override
    public T getValue() {
        return value;
    }

    public boolean isInitialized() {
        return true;
    }
    
    @Override
    public String toString() {
        return String.valueOf(getValue());
    }
}
