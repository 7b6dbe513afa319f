// Stand-in for com.bifan.txtreaderlib (txt reader library, not served): the page on screen, as the
// first character shown.
package com.bifan.txtreaderlib.main;

import com.bifan.txtreaderlib.bean.TxtChar;

public class PageData {
    public static class Page {
        private final TxtChar firstChar;

        Page(TxtChar firstChar) {
            this.firstChar = firstChar;
        }

        public TxtChar getFirstChar() {
            return firstChar;
        }
    }

    private Page currentPage = new Page(new TxtChar(0, 0));

    public Page getCurrentPage() {
        return currentPage;
    }

    void setCurrentPage(int paragraphIndex, int charIndex) {
        currentPage = new Page(new TxtChar(paragraphIndex, charIndex));
    }
}
