// Stand-in for com.bifan.txtreaderlib (txt reader library, not served): the reader hit the start or end.
package com.bifan.txtreaderlib.interfaces;

public interface PageEdgeListener {
    void onReachStart();

    void onReachEnd();
}
