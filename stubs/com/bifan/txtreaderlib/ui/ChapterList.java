// Stand-in for com.bifan.txtreaderlib (txt reader library, not served): the chapter list popup.
package com.bifan.txtreaderlib.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bifan.txtreaderlib.interfaces.Chapter;

import java.util.List;

public class ChapterList extends PopupWindow {
    private final ListView listView;
    private final ChapterAdapter adapter;
    private final int allCharNum;
    private int currentIndex = -1;

    public ChapterList(Context context, int height, List<Chapter> chapters, int allCharNum) {
        super(ViewGroup.LayoutParams.MATCH_PARENT, height);
        this.allCharNum = allCharNum;
        listView = new ListView(context);
        listView.setBackgroundColor(Color.WHITE);
        adapter = new ChapterAdapter(chapters);
        listView.setAdapter(adapter);
        setContentView(listView);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
    }

    public ListView getListView() {
        return listView;
    }

    public BaseAdapter getAdapter() {
        return adapter;
    }

    public int getAllCharNum() {
        return allCharNum;
    }

    /** Marks the chapter being read and brings it into view. */
    public void setCurrentIndex(int index) {
        currentIndex = index;
        if (index >= 0 && index < adapter.getCount()) listView.setSelection(index);
    }

    public void notifyDataSetChanged() {
        adapter.notifyDataSetChanged();
    }

    public void onDestroy() {
        listView.setAdapter(null);
    }

    private class ChapterAdapter extends BaseAdapter {
        private final List<Chapter> chapters;

        ChapterAdapter(List<Chapter> chapters) {
            this.chapters = chapters;
        }

        @Override
        public int getCount() {
            return chapters.size();
        }

        @Override
        public Object getItem(int position) {
            return chapters.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView view = (TextView) convertView;
            if (view == null) {
                view = new TextView(parent.getContext());
                int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14, parent.getResources().getDisplayMetrics());
                view.setPadding(padding, padding, padding, padding);
            }
            view.setText(chapters.get(position).getTitle());
            view.setTextColor(position == currentIndex ? Color.parseColor("#3F7FBF") : Color.parseColor("#333333"));
            return view;
        }
    }
}
