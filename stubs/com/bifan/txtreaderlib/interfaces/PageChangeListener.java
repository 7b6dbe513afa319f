// Stand-in for com.bifan.txtreaderlib (txt reader library, not served): reading progress 0..1.
package com.bifan.txtreaderlib.interfaces;

public interface PageChangeListener {
    void onPageChanged(float progress);
}
