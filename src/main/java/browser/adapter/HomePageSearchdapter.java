package browser.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norvanex.modulebase.events.HomeHistoryBean;
import com.norvanex.modulemain.R;

import java.util.List;

/**
 * Search history rows shown under the home page search box. Each row shows the keyword, or the
 * title when the item has no keyword, in the text colour the home theme sets.
 */
public class HomePageSearchdapter extends BaseAdapter {
    private final List<HomeHistoryBean> data_list;
    private final LayoutInflater mInflater;
    private int textColor;
    private boolean hasTextColor;

    public HomePageSearchdapter(Context context, List<HomeHistoryBean> data_list) {
        this.data_list = data_list;
        this.mInflater = LayoutInflater.from(context);
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
        this.hasTextColor = true;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data_list.size();
    }

    /** The text the row searches for: the keyword, or the title when there is none. */
    @Override
    public String getItem(int position) {
        HomeHistoryBean bean = data_list.get(position);
        return bean.getKeyword() == null ? bean.getTitle() : bean.getKeyword();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.home_search_history_item, parent, false);
        }
        TextView title = convertView.findViewById(R.id.name);
        title.setText(getItem(position));
        if (hasTextColor) {
            title.setTextColor(textColor);
        }
        return convertView;
    }
}
