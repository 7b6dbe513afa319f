/*
 * A horizontally scrolling RecyclerView of mode previews. setItems builds a fresh
 * ModePreviewAdapter with a preselected index and attaches it. A touch that starts here stops
 * ancestors from intercepting the rest of the gesture.
 */
package browser.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.norvanex.modulebase.adapters.ModePreviewAdapter;
import com.norvanex.modulebase.beans.IntStringBean;
import com.norvanex.modulebase.views.WrapContentLinearLayoutManager;

import java.util.ArrayList;

public class SelectHorzView extends RecyclerView {

    ModePreviewAdapter adapter;
    private Context context;

    /**
     * defStyleAttr is dropped; this constructor delegates to the two-argument one.
     */
    public SelectHorzView(@NonNull Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs);
    }

    public SelectHorzView(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayoutManager(context);
    }

    private void initLayoutManager(Context context) {
        WrapContentLinearLayoutManager layoutManager =
                new WrapContentLinearLayoutManager(context);
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        setLayoutManager(layoutManager);
        this.context = context;
    }

    /**
     * Every call replaces the adapter. The context used here is the one stored when the layout
     * manager was set up in the constructor.
     */
    public void setItems(ArrayList<IntStringBean> items, int defaultindex, ModePreviewAdapter.ModeSelectCallback callback) {

        adapter = new ModePreviewAdapter(items, context, callback);
        adapter.setSelectedPosition(defaultindex);
        setAdapter(adapter);
        adapter.setRecyclerView(this);
    }

    /**
     * On ACTION_DOWN, asks the parent chain not to intercept, so a horizontal drag here is not
     * taken over by a scrolling ancestor; the request lasts for the current gesture.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        //如果用户触摸事件开始，则禁止父控件滑动事件
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            if (getParent() != null)
                getParent().requestDisallowInterceptTouchEvent(true);
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Returns null until setItems has been called.
     */
    public ModePreviewAdapter getWebviewLeftAdapter(){
        return adapter;
    }
}
