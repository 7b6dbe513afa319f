// Stand-in for com.bifan.txtreaderlib (txt reader library, not served): one character position of the text.
package com.bifan.txtreaderlib.bean;

public class TxtChar {
    public int paragraphIndex;
    /** Index of the character inside its paragraph. */
    public int charIndex;

    public TxtChar(int paragraphIndex, int charIndex) {
        this.paragraphIndex = paragraphIndex;
        this.charIndex = charIndex;
    }
}
