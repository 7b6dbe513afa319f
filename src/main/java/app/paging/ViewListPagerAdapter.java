/*
 * Pages through a fixed list of ready-made Views, adding each to the pager container on demand and
 * using the View itself as the page key.
 */
package app.paging;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class ViewListPagerAdapter extends PagerAdapter {
    private List<View> views;

    public ViewListPagerAdapter(List<View> views) {
        this.views = views;
        // A null list is replaced by an empty one, which gives a count of 0.
        if (views == null) {
            this.views = new ArrayList<>();
        }
    }

    @Override
    public int getCount() {
        return views.isEmpty() ? 0 : views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // An identity check is enough because instantiateItem returns the View it added.
        return view == object;
    }

    /**
     * Nothing is removed here, so a page's View stays in the container until instantiateItem
     * handles it again.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        int actualPosition = position % views.size();
        View view = views.get(actualPosition);
        // A View that already has a parent cannot be added again, so one still attached to this
        // container is detached first.
        if (container.equals(view.getParent())) {
            container.removeView(view);
        }
        container.addView(view);
        return view;
    }
}
