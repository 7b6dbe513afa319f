package com.norvanex.modulewebbase.impls;

/**
 * Scroll-change callback of an inner web view. It declares no methods; callers pass an empty one.
 */
public interface ScrollChangeCallBack {
}
