// Stand-in for com.baoyz.bigbang.segment.Callback of the BigBang library (baoyz/BigBang): result of a
// word-segmentation request.
package com.baoyz.bigbang.segment;

public interface Callback<T> {
    void onFail(Exception error);

    void onSuccess(T result);
}
