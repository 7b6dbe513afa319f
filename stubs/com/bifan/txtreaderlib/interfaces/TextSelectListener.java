// Stand-in for com.bifan.txtreaderlib (txt reader library, not served): text selection.
package com.bifan.txtreaderlib.interfaces;

import com.bifan.txtreaderlib.bean.TxtChar;

public interface TextSelectListener {
    void onSelectRange(TxtChar firstSelectedChar, TxtChar lastSelectedChar);

    void onSelecting(String selectedText);

    void onSelected(String selectedText);
}
