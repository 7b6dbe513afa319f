/*
 * Lists news items saved through NewCollectDao and lets the user reopen or delete them. Tapping a
 * row, or choosing the first popup entry on long press, posts a SearchInputEvent with the saved
 * URL on EventBus and then starts the main activity with an empty URL. The popup is placed at the
 * raw screen coordinates of the last touch-down, which dispatchTouchEvent records before child
 * views see the event. With no saved items a dialog is shown whose OK button closes the screen.
 */
package com.norvanex.modulenews;

import android.graphics.Point;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.example.moduledatabase.dao.NewCollectDao;
import com.example.moduledatabase.sql.model.NewCollectBean;
import com.kongzue.dialog.interfaces.OnDialogButtonClickListener;
import com.kongzue.dialog.util.BaseDialog;
import com.kongzue.dialog.v3.MessageDialog;
import com.norvanex.modulebase.events.SearchInputEvent;
import app.util.ActivityLauncher;
import app.util.ToastUtils;
import com.norvanex.modulebase.views.PointPopupMenu;
import com.norvanex.modulefunc.activitys.BaseActivity;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;

public class NewsHistoryActivity extends BaseActivity {
    private ArrayList<NewCollectBean> history;
    private BaseAdapter adapter;
    private LayoutInflater inflater;
    /**
     * Raw screen coordinates of the most recent ACTION_DOWN, used as the popup anchor.
     */
    private Point touchPoint = new Point();

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Only the down event is recorded, so the anchor stays where the long press began even if
        // the finger drifts.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            touchPoint.x = (int) event.getRawX();
            touchPoint.y = (int) event.getRawY();
        }
        return super.dispatchTouchEvent(event);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_history);
        applyStatusBar(true, -1);
        ListView lv_content = (ListView) findViewById(R.id.lv_content);
        lv_content.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each saved item's extra carries the url, title and description used on this
                // screen.
                String real_url = history.get(position).getExtra().url;
                SearchInputEvent searchInputEvent = new SearchInputEvent();
                searchInputEvent.setUrl(real_url);
                EventBus.getDefault().post(searchInputEvent);
                // The URL travels in the event posted just above; the launch itself passes an
                // empty URL.
                ActivityLauncher.startMainActivityWithUrl(NewsHistoryActivity.this, "");
            }
        });
        lv_content.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int mmposition, long id) {
                PointPopupMenu pingbiMenu2 = new PointPopupMenu(NewsHistoryActivity.this);
                // Popup indices follow this order: 0 opens, 1 deletes.
                pingbiMenu2.setItems("浏览器打开", "删除");
                pingbiMenu2.showAtPoint(touchPoint);
                pingbiMenu2.setOnItemClickListener(new PointPopupMenu.OnItemClickListener() {
                    @Override
                    public void onItemClick(int position) {

                        switch (position) {
                            case 0:
                                String real_url = history.get(mmposition).getExtra().url;
                                SearchInputEvent searchInputEvent = new SearchInputEvent();
                                searchInputEvent.setUrl(real_url);
                                EventBus.getDefault().post(searchInputEvent);
                                ActivityLauncher.startMainActivityWithUrl(NewsHistoryActivity.this, "");
                                break;
                            case 1:
                                // Deletes by id from storage, then removes the same index from the
                                // in-memory list, so list and rows stay aligned before the adapter
                                // refreshes.
                                NewCollectDao.delete(history.get(mmposition).getId());
                                history.remove(mmposition);
                                adapter.notifyDataSetChanged();
                                ToastUtils.show(NewsHistoryActivity.this, "删除成功");
                                break;
                            default:
                                break;
                        }
                    }
                });
                return true;
            }
        });
        // The listeners above read history only on user interaction, so loading it after they are
        // set is enough.
        history = NewCollectDao.getAll();
        // Null and empty results are both treated as no data; no adapter is created in that case.
        if (history == null || history.size() == 0) {
            MessageDialog.show(this, R.string.tip, R.string.current_no).
                    setOnOkButtonClickListener(new OnDialogButtonClickListener() {
                        @Override
                        public boolean onClick(BaseDialog baseDialog, View v) {
                            finish();
                            return false;
                        }
                    });

        } else {
            inflater = LayoutInflater.from(this);
            adapter = new BaseAdapter() {
                @Override
                public int getCount() {
                    return history.size();
                }

                @Override
                public Object getItem(int position) {
                    return history.get(position);
                }

                @Override
                public long getItemId(int position) {
                    return position;
                }

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    // Inflates a fresh row on every call, ignoring convertView, and fills title
                    // and description from the item's extra.
                    View v = inflater.inflate(R.layout.news_row, parent, false);
                    TextView tv_Title = (TextView) v.findViewById(R.id.tv_Title);
                    TextView tv_des = (TextView) v.findViewById(R.id.tv_des);
                    tv_Title.setText(history.get(position).getExtra().title);
                    tv_des.setText(history.get(position).getExtra().description);
                    return v;
                }
            };
            lv_content.setAdapter(adapter);
        }
    }
}
