// Stand-in for com.bifan.txtreaderlib (txt reader library, not served): the loaded text split into
// paragraphs (lines). Each paragraph keeps its line break, so the paragraphs joined give the text.
package com.bifan.txtreaderlib.main;

import java.util.ArrayList;
import java.util.List;

public class ParagraphData {
    private final List<String> paragraphs = new ArrayList<>();
    private final List<Integer> starts = new ArrayList<>();
    private int charNum = 0;

    void setText(String text) {
        paragraphs.clear();
        starts.clear();
        charNum = 0;
        append(text);
    }

    void append(String text) {
        int from = 0;
        while (from < text.length()) {
            int end = text.indexOf('\n', from);
            end = end < 0 ? text.length() : end + 1;
            starts.add(charNum);
            paragraphs.add(text.substring(from, end));
            charNum += end - from;
            from = end;
        }
    }

    public int getParagraphNum() {
        return paragraphs.size();
    }

    public String getParagraphStr(int index) {
        return paragraphs.get(index);
    }

    public int getParagraphStartCharIndex(int index) {
        return index >= starts.size() ? charNum : starts.get(index);
    }

    public int getCharNum() {
        return charNum;
    }

    /** The paragraph holding the character at charIndex (the last one for an index past the end). */
    public int findParagraphIndexByCharIndex(int charIndex) {
        int low = 0, high = starts.size() - 1;
        while (low < high) {
            int mid = (low + high + 1) >>> 1;
            if (starts.get(mid) <= charIndex) low = mid;
            else high = mid - 1;
        }
        return low;
    }

    void clear() {
        setText("");
    }
}
