/*
 * Declares an empty final class that has no fields, methods or behavior.
 */
package com.norvanex.extension.elonen;

public final class AppController {
}
