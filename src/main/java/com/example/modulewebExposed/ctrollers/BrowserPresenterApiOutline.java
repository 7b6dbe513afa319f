/*
 * Declares an empty final class that has no members and holds no state.
 */
package com.example.modulewebExposed.ctrollers;

public final class BrowserPresenterApiOutline {
}
