/*
 * Lays out navigation detail items as grid cells, each with an icon, a name and a coloured card.
 * The constructor appends a back entry to the caller's list unless the last item already marks
 * one. getView inflates a fresh themed cell on each call. The back entry gets a go-back icon on a
 * black card, and every other item loads its image from b() and parses its card colour from a().
 */
package browser.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import browser.utils.NavigateBean;

import com.norvanex.modulemain.R;
import com.norvanex.moduletheme.HomeThemeManager;

import java.util.ArrayList;

import app.image.ImageLoader;

public class NavigateDeatilGirdViewAdapter extends BaseAdapter {
    Context mContext;
    /**
     * Refers to the same list object that was passed in, so the appended back entry also shows up
     * in the caller's list.
     */
    ArrayList<NavigateBean.Detail.Lists> list;
    private final LayoutInflater mInflater;

    public NavigateDeatilGirdViewAdapter(
            Context mContext,
            ArrayList<NavigateBean.Detail.Lists> strings
    ) {
        this.mContext = mContext;
        // The list must not be empty: the check below reads its last element, and an empty list
        // throws IndexOutOfBoundsException.
        this.list = strings;

        // Append a "back" entry unless the list already ends with one
        if (!list.get(list.size() - 1).b().equals("back")) {
            NavigateBean navigateBean = new NavigateBean();
            NavigateBean.Detail detail = navigateBean.new Detail();
            NavigateBean.Detail.Lists lists = detail.new Lists();
            lists.d("back");
            lists.f("");
            lists.e("返回");
            strings.add(lists);
        }

        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public NavigateBean.Detail.Lists getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        try {
            // The layout comes from HomeThemeManager and is inflated on every call without reusing
            // convertView, so a theme change shows up on the next bind.
            view = mInflater.inflate(HomeThemeManager.getInstance().getNavigateItemLayout(), null);
            ImageView iv = (ImageView) view.findViewById(R.id.iv_icon);
            TextView tv = (TextView) view.findViewById(R.id.tv_name);
            tv.setText(list.get(position).c());
            if (list.get(position).b().equals("back")) {
                iv.setImageResource(R.mipmap.goback);
                ((CardView) view.findViewById(R.id.cv_bg)).setCardBackgroundColor(Color.BLACK);
            } else {
                ImageLoader.with(mContext)
                        .load(list.get(position).b())
                        .into(iv);
                ((CardView) view.findViewById(R.id.cv_bg)).setCardBackgroundColor(Color.parseColor(list.get(position).a()));
            }

        } catch (Exception e) {
        }
        // Exceptions above are dropped, so a bad colour string from a() leaves the returned cell
        // without its card colour.
        return view;
    }


}
