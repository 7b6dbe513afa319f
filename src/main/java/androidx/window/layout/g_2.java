/*
 * Declares a single method a that maps an f_2 to an f_2.
 */
package androidx.window.layout;

public interface g_2 {
   f_2 a(f_2 input);
}
