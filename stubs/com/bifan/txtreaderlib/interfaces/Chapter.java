// Stand-in for com.bifan.txtreaderlib (txt reader library, not served): a chapter of the loaded text.
package com.bifan.txtreaderlib.interfaces;

public interface Chapter {
    int getIndex();

    String getTitle();

    /** First paragraph of the chapter (its heading line). */
    int getStartParagraphIndex();

    /** Index of the chapter's first character in the whole text. */
    int getStartIndex();
}
