/*
 * Final class with no declared members.
 */
package androidx.window.layout;

public final class m_2 {
}
