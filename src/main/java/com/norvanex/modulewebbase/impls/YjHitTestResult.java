/*
 * Redeclares the type and extra accessors of browser.api.HitTestResult for this module's hit test
 * results.
 */
package com.norvanex.modulewebbase.impls;

public interface YjHitTestResult extends browser.api.HitTestResult {

    int getType();

    String getExtra();
}
