package com.norvanex.moduleuser.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.norvanex.modulewebbase.utils.SearchEngineManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Icon of the current search engine. Every attached instance is redrawn by refresh() after the
 * engine is changed in settings.
 */
public class SearchEngineView extends AppCompatImageView {

    private static final ArrayList<WeakReference<SearchEngineView>> sViews = new ArrayList<>();

    public SearchEngineView(Context context) {
        super(context);
    }

    public SearchEngineView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        sViews.add(new WeakReference<>(this));
        SearchEngineManager.getInstance(getContext()).applyCurrentEngine(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Iterator<WeakReference<SearchEngineView>> it = sViews.iterator();
        while (it.hasNext()) {
            SearchEngineView v = it.next().get();
            if (v == null || v == this) it.remove();
        }
    }

    public static void refresh() {
        for (WeakReference<SearchEngineView> ref : new ArrayList<>(sViews)) {
            SearchEngineView v = ref.get();
            if (v != null) {
                SearchEngineManager.getInstance(v.getContext()).applyCurrentEngine(v);
            }
        }
    }
}
