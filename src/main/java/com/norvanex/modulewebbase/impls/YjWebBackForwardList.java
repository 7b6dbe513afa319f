package com.norvanex.modulewebbase.impls;

/**
 * Engine-neutral back/forward history of a web view. It declares no methods of its own.
 */
public interface YjWebBackForwardList {
}
