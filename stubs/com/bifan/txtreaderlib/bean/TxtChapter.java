// Stand-in for com.bifan.txtreaderlib (txt reader library, not served): a chapter found by the heading rule.
package com.bifan.txtreaderlib.bean;

import com.bifan.txtreaderlib.interfaces.Chapter;

public class TxtChapter implements Chapter {
    private final int index;
    private final String title;
    private final int startParagraphIndex;
    private final int startIndex;

    public TxtChapter(int index, String title, int startParagraphIndex, int startIndex) {
        this.index = index;
        this.title = title;
        this.startParagraphIndex = startParagraphIndex;
        this.startIndex = startIndex;
    }

    @Override
    public int getIndex() {
        return index;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public int getStartParagraphIndex() {
        return startParagraphIndex;
    }

    @Override
    public int getStartIndex() {
        return startIndex;
    }
}
