/*
 * Singleton whose a() always returns j_2.QUIET.
 */
package androidx.window.core;

public final class c_2 {
   public static final c_2 a = new c_2();
   private static final j_2 b = j_2.QUIET;

   private c_2() {
   }

   public final j_2 a() {
      return b;
   }
}
