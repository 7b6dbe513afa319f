/*
 * Supplies the icon picker grid. Each cell inflates a fresh item view, loads the mipmap named
 * icon_bd plus its position, and shows the selection marker when that position equals the
 * selectedIndex kept on the shared holder.
 */
package com.norvanex.modulecommon.views;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.norvanex.modulecommon.R;

import app.image.ImageLoader;

class IconGridAdapter extends BaseAdapter {
    final IconPickerBindView bindView;
    final String[] icons;

    IconGridAdapter(final IconPickerBindView bindView, final String[] icons) {
        this.bindView = bindView;
        this.icons = icons;
    }

    @Override
    public int getCount() {
        // The count is the array length (19 from IconPickerBindView); the strings themselves are
        // never read.
        return icons.length;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is not reused, so every getView call inflates a new item view.
        View view = View.inflate(bindView.context, R.layout.item_drag_bgselect, null);
        ImageView ivImg = (ImageView) view.findViewById(R.id.civ_img);
        ImageView ivSelect = (ImageView) view.findViewById(R.id.iv_select);
        // getIdentifier resolves the resource by name at runtime, e.g. position 4 looks up
        // icon_bd4; a name with no matching resource yields 0.
        ImageLoader.getInstance().loadResource(bindView.context,
                bindView.context.getResources().getIdentifier("icon_bd" + position, "mipmap",
                        bindView.context.getPackageName()), ivImg, 100);

        // The comparison with holder.selectedIndex is made on every bind, so refreshing the
        // adapter after that index changes moves the marker.
        if (position == bindView.holder.selectedIndex) {
            ivSelect.setVisibility(View.VISIBLE);
        } else {
            ivSelect.setVisibility(View.GONE);
        }

        return view;
    }
}
