/*
 * Three constants, in ordinal order STRICT, LOG, QUIET.
 */
package androidx.window.core;

public enum j_2 {
   STRICT,
   LOG,
   QUIET;
}
