// Stand-in for com.baoyz.bigbang.segment.SimpleParser of the BigBang library (baoyz/BigBang): splits a
// text into words and reports them to the callback.
package com.baoyz.bigbang.segment;

public abstract class SimpleParser {
    public abstract void parse(String text, Callback<String[]> callback);
}
