package androidx.window.layout;

/**
 * The type g_2 maps; declares no methods.
 */
public interface f_2 {
}
