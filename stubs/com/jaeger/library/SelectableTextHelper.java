// Stand-in for com.jaeger.library.SelectableTextHelper (SelectableTextView library, not served):
// long-press selection of a TextView's text. The builder takes the cursor handle colour, the
// handle size in dp and the colour of the selected text's background. setMenuOffset sets the
// vertical offset of the menu, showSelectView shows the selection (the whole text) and reports it
// with id -1.
package com.jaeger.library;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;
import android.widget.TextView;

import selection.TextSelectListener;

public class SelectableTextHelper {
    private final TextView mTextView;
    private final int mCursorHandleColor;
    private final int mCursorHandleSize;
    private final int mSelectedColor;
    private TextSelectListener mSelectListener;
    private int mOffset;
    private BackgroundColorSpan mSpan;

    public SelectableTextHelper(Builder builder) {
        mTextView = builder.mTextView;
        mCursorHandleColor = builder.mCursorHandleColor;
        mCursorHandleSize = builder.mCursorHandleSize;
        mSelectedColor = builder.mSelectedColor;
        mTextView.setOnLongClickListener(v -> {
            showSelectView();
            return true;
        });
    }

    public void setSelectListener(TextSelectListener listener) {
        mSelectListener = listener;
    }

    public void setMenuOffset(int off) {
        mOffset = off;
    }

    public void showSelectView() {
        CharSequence text = mTextView.getText();
        Spannable spannable = text instanceof Spannable ? (Spannable) text : new SpannableString(text);
        if (mSpan != null) {
            spannable.removeSpan(mSpan);
        }
        mSpan = new BackgroundColorSpan(mSelectedColor);
        spannable.setSpan(mSpan, 0, spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (spannable != text) {
            mTextView.setText(spannable);
        }
        if (mSelectListener != null) {
            mSelectListener.onSelected(text.toString(), -1);
        }
    }

    public static class Builder {
        private final TextView mTextView;
        private int mCursorHandleColor = 0xFF1379D6;
        private int mCursorHandleSize = 24;
        private int mSelectedColor = 0xFFAFE1F4;

        public Builder(TextView textView) {
            mTextView = textView;
        }

        public Builder setCursorHandleColor(int color) {
            mCursorHandleColor = color;
            return this;
        }

        public Builder setCursorHandleSizeInDp(float sizeDp) {
            mCursorHandleSize = (int) sizeDp;
            return this;
        }

        public Builder setSelectedColor(int color) {
            mSelectedColor = color;
            return this;
        }

        public SelectableTextHelper build() {
            return new SelectableTextHelper(this);
        }
    }
}
