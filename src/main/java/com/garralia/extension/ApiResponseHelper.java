/*
 * Declares an empty final class that has no fields, methods or behavior.
 */
package com.garralia.extension;

public final class ApiResponseHelper {
}
