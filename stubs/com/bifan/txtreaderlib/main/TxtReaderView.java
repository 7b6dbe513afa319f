// Stand-in for com.bifan.txtreaderlib (txt reader library, not served): the reader view. A plain
// ScrollView with one selectable TextView: the text is split into paragraphs (lines) and chapters
// (heading lines such as "第十二章 ..." or "Chapter 3"), a page is one screen height of scrolling,
// taps on the left/right third turn pages, the middle third reports a center click. The position
// (first paragraph on screen) is saved per loaded text and restored when the same text is loaded.
package com.bifan.txtreaderlib.main;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.text.Layout;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bifan.txtreaderlib.bean.TxtChapter;
import com.bifan.txtreaderlib.bean.TxtChar;
import com.bifan.txtreaderlib.bean.TxtMsg;
import com.bifan.txtreaderlib.interfaces.CenterAreaClickListener;
import com.bifan.txtreaderlib.interfaces.Chapter;
import com.bifan.txtreaderlib.interfaces.LoadListener;
import com.bifan.txtreaderlib.interfaces.PageChangeListener;
import com.bifan.txtreaderlib.interfaces.PageEdgeListener;
import com.bifan.txtreaderlib.interfaces.SliderListener;
import com.bifan.txtreaderlib.interfaces.TextSelectListener;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class TxtReaderView extends FrameLayout {

    public interface PageEndMoveListener {
        void onPageEndMove();
    }

    private static final Pattern CHAPTER_HEADING = Pattern.compile(
            "^(第[0-9０-９零〇一二两三四五六七八九十百千万]+[章节回卷集部篇]|[Cc]hapter\\s*\\d+|序章|楔子|引子|尾声|番外).*");
    private static final int MAX_HEADING_LENGTH = 50;

    private final TxtReaderContext readerContext;
    private final ScrollView scrollView;
    private final TextView textView;
    private final StringBuilder text = new StringBuilder();
    private final List<Chapter> chapters = new ArrayList<>();
    private final GestureDetector gestureDetector;
    private String progressKey;
    private int pendingScrollOffset = -1;
    private int reachedEndAtCharNum = -1;

    private PageEndMoveListener pageEndMoveListener;
    private PageEdgeListener pageEdgeListener;
    private PageChangeListener pageChangeListener;
    private CenterAreaClickListener centerAreaClickListener;
    private TextSelectListener textSelectListener;
    private SliderListener sliderListener;

    public TxtReaderView(Context context) {
        this(context, null);
    }

    public TxtReaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readerContext = new TxtReaderContext(TxtConfig.load(context));
        scrollView = new ScrollView(context);
        textView = new TextView(context) {
            @Override
            protected void onSelectionChanged(int selStart, int selEnd) {
                super.onSelectionChanged(selStart, selEnd);
                onTextSelection(selStart, selEnd);
            }
        };
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        textView.setPadding(padding, padding, padding, padding);
        textView.setTextIsSelectable(true);
        scrollView.addView(textView, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(scrollView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        scrollView.setOnScrollChangeListener((v, x, y, oldX, oldY) -> onScrolled());
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                onTap(e.getX() / Math.max(1, getWidth()));
                return true;
            }
        });
        applyConfig();
    }

    public TxtReaderContext getTxtReaderContext() {
        return readerContext;
    }

    // ---- loading ----

    public void loadText(String content, LoadListener listener) {
        if (content == null || content.trim().isEmpty()) {
            listener.onFail(TxtMsg.NoData);
            return;
        }
        text.setLength(0);
        text.append(content);
        readerContext.getParagraphData().setText(content);
        splitChapters();
        textView.setText(text);
        reachedEndAtCharNum = -1;
        progressKey = "text_" + content.hashCode();
        int saved = progressPrefs().getInt(progressKey, 0);
        scrollToParagraph(Math.min(saved, readerContext.getParagraphData().getParagraphNum() - 1));
        listener.onSuccess();
    }

    /** Adds the text as new paragraphs after the current ones; the position stays. */
    public void appendText(String content, LoadListener listener) {
        if (content == null || content.isEmpty()) {
            listener.onFail(TxtMsg.NoData);
            return;
        }
        String added = text.length() > 0 && text.charAt(text.length() - 1) != '\n' ? "\n" + content : content;
        text.append(added);
        readerContext.getParagraphData().setText(text.toString());
        splitChapters();
        int scrollY = scrollView.getScrollY();
        textView.setText(text);
        scrollView.scrollTo(0, scrollY);
        listener.onSuccess();
    }

    /**
     * A paragraph that matches the heading rule starts a chapter; text before the first heading
     * (or a text with none) is a chapter too, named by its first line.
     */
    private void splitChapters() {
        chapters.clear();
        ParagraphData data = readerContext.getParagraphData();
        for (int i = 0; i < data.getParagraphNum(); i++) {
            String line = data.getParagraphStr(i).trim();
            if (line.length() <= MAX_HEADING_LENGTH && CHAPTER_HEADING.matcher(line).matches()) {
                chapters.add(new TxtChapter(chapters.size(), line, i, data.getParagraphStartCharIndex(i)));
            } else if (chapters.isEmpty() && !line.isEmpty()) {
                chapters.add(new TxtChapter(0, line, 0, 0));
            }
        }
    }

    public List<Chapter> getChapters() {
        return chapters;
    }

    /** The chapter holding the first paragraph on screen. */
    public Chapter getCurrentChapter() {
        return chapterAtChar(readerContext.getParagraphData().getParagraphStartCharIndex(currentParagraph()));
    }

    /** The chapter at the given percentage (0..100) of the text. */
    public Chapter getChapterFromProgress(int progress) {
        return chapterAtChar((int) ((long) readerContext.getParagraphData().getCharNum() * progress / 100));
    }

    /** Blank lines before the first chapter belong to it. */
    private Chapter chapterAtChar(int charIndex) {
        Chapter found = chapters.isEmpty() ? null : chapters.get(0);
        for (Chapter chapter : chapters) {
            if (chapter.getStartIndex() <= charIndex) found = chapter;
            else break;
        }
        return found;
    }

    public String getCurrentFirstLines() {
        Layout layout = textView.getLayout();
        if (layout == null || text.length() == 0) return "";
        int line = layout.getLineForVertical(Math.max(0, scrollView.getScrollY() - textView.getTotalPaddingTop()));
        return text.substring(layout.getLineStart(line), layout.getLineEnd(line));
    }

    // ---- position ----

    private int currentParagraph() {
        return readerContext.getPageData().getCurrentPage().getFirstChar().paragraphIndex;
    }

    public void scrollToParagraph(int paragraphIndex) {
        scrollToOffset(readerContext.getParagraphData().getParagraphStartCharIndex(Math.max(0, paragraphIndex)));
    }

    public void loadFromProgress(int paragraphIndex, int charIndex) {
        scrollToOffset(readerContext.getParagraphData().getParagraphStartCharIndex(paragraphIndex) + charIndex);
    }

    public void loadFromPercent(int percent) {
        scrollView.scrollTo(0, scrollRange() * percent / 100);
        onScrolled();
    }

    private void scrollToOffset(int offset) {
        Layout layout = textView.getLayout();
        if (layout == null) {
            pendingScrollOffset = offset;
            int paragraph = readerContext.getParagraphData().findParagraphIndexByCharIndex(offset);
            readerContext.getPageData().setCurrentPage(paragraph, 0);
            return;
        }
        pendingScrollOffset = -1;
        int line = layout.getLineForOffset(Math.min(offset, text.length()));
        scrollView.scrollTo(0, layout.getLineTop(line) + textView.getTotalPaddingTop());
        onScrolled();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (pendingScrollOffset >= 0 && textView.getLayout() != null) {
            scrollToOffset(pendingScrollOffset);
        }
    }

    private int scrollRange() {
        return Math.max(0, textView.getHeight() - scrollView.getHeight());
    }

    private void onScrolled() {
        Layout layout = textView.getLayout();
        if (layout != null && text.length() > 0) {
            int line = layout.getLineForVertical(Math.max(0, scrollView.getScrollY() - textView.getTotalPaddingTop()));
            int offset = layout.getLineStart(line);
            ParagraphData data = readerContext.getParagraphData();
            int paragraph = data.findParagraphIndexByCharIndex(offset);
            readerContext.getPageData().setCurrentPage(paragraph, offset - data.getParagraphStartCharIndex(paragraph));
        }
        int range = scrollRange();
        if (pageChangeListener != null) {
            pageChangeListener.onPageChanged(range == 0 ? 1f : Math.min(1f, (float) scrollView.getScrollY() / range));
        }
        int charNum = readerContext.getParagraphData().getCharNum();
        if (charNum > 0 && scrollView.getScrollY() >= range && reachedEndAtCharNum != charNum) {
            reachedEndAtCharNum = charNum;
            if (pageEdgeListener != null) pageEdgeListener.onReachEnd();
        }
    }

    public void saveProgress() {
        if (progressKey != null) {
            progressPrefs().edit().putInt(progressKey, currentParagraph()).apply();
        }
    }

    private SharedPreferences progressPrefs() {
        return getContext().getSharedPreferences("TxtReaderProgress", Context.MODE_PRIVATE);
    }

    // ---- paging ----

    private int pageStep() {
        return Math.max(1, scrollView.getHeight() - textView.getLineHeight());
    }

    public void nextPage() {
        if (scrollView.getScrollY() >= scrollRange()) {
            if (pageEndMoveListener != null) pageEndMoveListener.onPageEndMove();
            if (pageEdgeListener != null) pageEdgeListener.onReachEnd();
            return;
        }
        scrollView.scrollBy(0, pageStep());
        onScrolled();
    }

    public void prePage() {
        if (scrollView.getScrollY() <= 0) {
            if (pageEdgeListener != null) pageEdgeListener.onReachStart();
            return;
        }
        scrollView.scrollBy(0, -pageStep());
        onScrolled();
    }

    public void jumpToPreChapter() {
        Chapter current = getCurrentChapter();
        if (current != null && current.getIndex() > 0) {
            scrollToParagraph(chapters.get(current.getIndex() - 1).getStartParagraphIndex());
        } else {
            prePage();
        }
    }

    public void jumpToNextChapter() {
        Chapter current = getCurrentChapter();
        int next = current == null ? 0 : current.getIndex() + 1;
        if (next < chapters.size()) {
            scrollToParagraph(chapters.get(next).getStartParagraphIndex());
        } else {
            nextPage();
        }
    }

    private void onTap(float widthPercent) {
        if (widthPercent > 1f / 3 && widthPercent < 2f / 3) {
            if (centerAreaClickListener != null) centerAreaClickListener.onCenterClick(widthPercent);
            return;
        }
        if (centerAreaClickListener != null && centerAreaClickListener.onOutSideCenterClick(widthPercent)) {
            return;
        }
        if (widthPercent <= 1f / 3) prePage();
        else nextPage();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        gestureDetector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    // ---- selection ----

    private void onTextSelection(int selStart, int selEnd) {
        int start = Math.min(selStart, selEnd), end = Math.max(selStart, selEnd);
        if (start < 0 || end <= start || end > text.length()) {
            if (sliderListener != null) sliderListener.onReleaseSlider();
            return;
        }
        String selected = text.substring(start, end);
        if (textSelectListener != null) {
            textSelectListener.onSelectRange(charAt(start), charAt(end - 1));
            textSelectListener.onSelecting(selected);
            textSelectListener.onSelected(selected);
        }
        if (sliderListener != null) {
            sliderListener.onSliderMove(charAt(end - 1));
            sliderListener.onShowSlider(selected);
        }
    }

    private TxtChar charAt(int offset) {
        ParagraphData data = readerContext.getParagraphData();
        int paragraph = data.findParagraphIndexByCharIndex(offset);
        return new TxtChar(paragraph, offset - data.getParagraphStartCharIndex(paragraph));
    }

    public void releaseSelectedState() {
        textView.clearFocus();
        if (textView.getText() instanceof android.text.Spannable) {
            android.text.Selection.removeSelection((android.text.Spannable) textView.getText());
        }
        if (sliderListener != null) sliderListener.onReleaseSlider();
    }

    // ---- style ----

    private void applyConfig() {
        TxtConfig config = readerContext.getTxtConfig();
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, config.textSize);
        textView.setTypeface(config.bold ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        textView.setTextColor(config.textColor);
        setBackgroundColor(config.backgroundColor);
    }

    private void updateConfig() {
        readerContext.getTxtConfig().save(getContext());
        applyConfig();
    }

    public int getTextSize() {
        return readerContext.getTxtConfig().textSize;
    }

    public void setTextSize(int textSize) {
        readerContext.getTxtConfig().textSize = textSize;
        updateConfig();
    }

    public void setTextBold(boolean bold) {
        readerContext.getTxtConfig().bold = bold;
        updateConfig();
    }

    public int getBackgroundColor() {
        return readerContext.getTxtConfig().backgroundColor;
    }

    public void setStyle(int backgroundColor, int textColor) {
        readerContext.getTxtConfig().backgroundColor = backgroundColor;
        readerContext.getTxtConfig().textColor = textColor;
        updateConfig();
    }

    public void setPageSwitchByCover() {
        readerContext.getTxtConfig().pageSwitchMode = TxtConfig.PAGE_SWITCH_COVER;
        updateConfig();
    }

    public void setPageSwitchByTranslate() {
        readerContext.getTxtConfig().pageSwitchMode = TxtConfig.PAGE_SWITCH_TRANSLATE;
        updateConfig();
    }

    public void setPageSwitchByShear() {
        readerContext.getTxtConfig().pageSwitchMode = TxtConfig.PAGE_SWITCH_SHEAR;
        updateConfig();
    }

    // ---- listeners ----

    public void setOnPageEndMoveListener(PageEndMoveListener listener) {
        pageEndMoveListener = listener;
    }

    public void setOnPageEdgeListener(PageEdgeListener listener) {
        pageEdgeListener = listener;
    }

    public void setPageChangeListener(PageChangeListener listener) {
        pageChangeListener = listener;
    }

    public void setOnCenterAreaClickListener(CenterAreaClickListener listener) {
        centerAreaClickListener = listener;
    }

    public void setOnTextSelectListener(TextSelectListener listener) {
        textSelectListener = listener;
    }

    public void setOnSliderListener(SliderListener listener) {
        sliderListener = listener;
    }
}
