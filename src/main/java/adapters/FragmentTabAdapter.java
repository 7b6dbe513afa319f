/*
 * Supplies a fixed list of fragments to a FragmentPagerAdapter and reports every page as changed,
 * so the pager re-queries items on each data-set change. Page destruction is blocked by default
 * and allowed only once per arming through setDestroyEnabled.
 */
package adapters;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;

public class FragmentTabAdapter extends FragmentPagerAdapter {
    /**
     * The list is held by reference, so changes the caller makes to it show up after the next
     * notifyDataSetChanged.
     */
    private ArrayList<Fragment> fragments;
    boolean destroyEnabled;

    public FragmentTabAdapter(FragmentManager fragmentManager, ArrayList<Fragment> f) {
        super(fragmentManager);
        this.fragments = f;
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // POSITION_NONE makes the pager treat every existing page as removed whenever
        // notifyDataSetChanged runs, so all pages are rebuilt from getItem.
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        return this.fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id comes from the fragment's hashCode, so the same fragment instance keeps the same
        // id when its position in the list changes.
        return (long) fragments.get(position).hashCode();
    }

    /**
     * 允许下一次 destroyItem 执行删除
     *
     * @param enabled
     */
    public void setDestroyEnabled(boolean enabled) {
        destroyEnabled = enabled;
    }


    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (!destroyEnabled) {
            // 不让删除的话，直接返回，不去执行删除的代码
            return;
        }
        super.destroyItem(container, position, object);
        // The flag is consumed here, so only the first destroyItem after setDestroyEnabled(true)
        // goes through and later ones return early again.
        destroyEnabled = false;
    }
}
