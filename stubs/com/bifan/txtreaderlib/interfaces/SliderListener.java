// Stand-in for com.bifan.txtreaderlib (txt reader library, not served): selection handles.
package com.bifan.txtreaderlib.interfaces;

import com.bifan.txtreaderlib.bean.TxtChar;

public interface SliderListener {
    void onSliderMove(TxtChar txtChar);

    void onShowSlider(String currentSelectedText);

    void onReleaseSlider();
}
