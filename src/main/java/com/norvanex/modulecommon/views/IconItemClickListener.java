package com.norvanex.modulecommon.views;

import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;

/**
 * Marks the tapped cell of the icon picker grid as selected and redraws the grid's check marks.
 */
class IconItemClickListener implements AdapterView.OnItemClickListener {
    final IconPickerBindView bindView;
    final GridView gridView;

    IconItemClickListener(final IconPickerBindView bindView, final GridView gridView) {
        this.bindView = bindView;
        this.gridView = gridView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        bindView.holder.selectedIndex = position;
        BaseAdapter adapter = (BaseAdapter) gridView.getAdapter();
        if (adapter != null) {
            adapter.notifyDataSetInvalidated();
        }
    }
}
