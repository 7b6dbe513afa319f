/*
 * A text view whose text can be selected through SelectableTextHelper, with colored selection
 * handles and a highlight. Choosing an entry in the selection menu reports the selected text and
 * the entry's id. An id of -2 calls the ActionCallback. Any id other than -1 and -2 is wrapped in
 * a YjMenuBean and posted on the default EventBus. An id of -1 triggers nothing here.
 */
package com.norvanex.modulebase.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.jaeger.library.SelectableTextHelper;
import com.norvanex.modulebase.R;
import com.norvanex.modulebase.beans.YjMenuBean;

import org.greenrobot.eventbus.EventBus;
import selection.TextSelectListener;

public class FreeCopyTextView extends AppCompatTextView {

    private SelectableTextHelper mMSelectableTextHelper;
    private ActionCallback mCallback;
    public FreeCopyTextView(Context context) {
        this(context, null);
    }

    /**
     * The one-argument constructor chains here, so the helper is built on every path.
     */
    public FreeCopyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SelectableTextHelper getHelp() {
        return mMSelectableTextHelper;
    }

    public void init(Context context) {
        // The handles are 20 dp, colored with colorPrimary, and the selection is highlighted in
        // holo_purple_dark.
        mMSelectableTextHelper = new SelectableTextHelper.Builder(this)
                .setCursorHandleColor(context.getResources().getColor(R.color.colorPrimary))
                .setCursorHandleSizeInDp(20)
                .setSelectedColor(context.getResources().getColor(R.color.holo_purple_dark))
                .build();
        mMSelectableTextHelper.setSelectListener(new TextSelectListener() {
            @Override
            public void onSelected(CharSequence s, int vID) {
                if (vID == -1) {
                } else if (vID == -2) {
                    // mCallback is read when a selection happens, so setCallBack may be called
                    // after construction; with no callback, -2 does nothing.
                    if (mCallback != null) {
                        mCallback.onAction();
                    }
                } else {
                    YjMenuBean keyEventCodeYjMenuBean = new YjMenuBean();
                    keyEventCodeYjMenuBean.setText((String) s);
                    keyEventCodeYjMenuBean.setId(vID);
                    // Subscribers receive the selected text and the menu id together in one
                    // YjMenuBean.
                    EventBus.getDefault().post(keyEventCodeYjMenuBean);
                }
            }
        });
    }

    public void setCallBack(ActionCallback callBack) {
        mCallback = callBack;
    }

    /**
     * Passes the offset straight through to the helper's menu positioning.
     */
    public void setOff(int off) {
        mMSelectableTextHelper.setMenuOffset(off);
    }

    public void showSelectView() {
        getHelp().showSelectView();
    }

    public interface ActionCallback {
        void onAction();
    }
}
