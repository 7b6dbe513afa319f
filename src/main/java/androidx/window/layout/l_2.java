/*
 * Interface that declares no members.
 */
package androidx.window.layout;

public interface l_2 {
}
