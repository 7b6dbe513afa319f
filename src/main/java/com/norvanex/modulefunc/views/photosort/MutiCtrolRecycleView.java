/*
 * A RecyclerView that shows a small grid of icon-and-label buttons and switches between fixed
 * button sets. Each show method builds a list of IntStringBean pairs, then on the UI thread
 * replaces the layout manager with a grid that has one column per button and installs a new
 * IconAdapter. A tap on a button is reported by its position through the listener given to
 * setPosCallBack. The adapter reads that listener when the tap happens, so it can be set before or
 * after a mode is shown.
 */
package com.norvanex.modulefunc.views.photosort;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.norvanex.modulebase.beans.IntStringBean;
import com.norvanex.modulebase.views.WrapContentGridLayoutManager;
import com.norvanex2.modulefunc.R;

import java.util.ArrayList;

public class MutiCtrolRecycleView extends RecyclerView {
    /**
     * Set once in init. Each show method casts it to Activity and passes it to the new adapter.
     */
    private Context context;

    public MutiCtrolRecycleView(Context context) {
        super(context);
        init(context);
    }

    public MutiCtrolRecycleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MutiCtrolRecycleView(Context context, AttributeSet attrs, int defStyleAttr) {
        // Delegates to the two-argument constructor, so defStyleAttr never reaches super, and init
        // runs exactly once.
        this(context, attrs);
    }

    private void init(Context context) {
        // 初始化逻辑
        setLayoutManager(new WrapContentGridLayoutManager(context, 4));
        // The starting four-column grid has no adapter, and each show method replaces it.
        this.context = context;
    }

    /**
     * Replaced on every show call, so it always holds the adapter of the most recently shown mode.
     */
    private IconAdapter adapter;

    public void showEditMode() {
        // The list is built on the calling thread and captured by the Runnable, and only the
        // layout and adapter swap is posted to the UI thread. If context is not an Activity, the
        // cast throws ClassCastException.
        ArrayList<IntStringBean> arrayList = new ArrayList<>();
        arrayList.add(new IntStringBean(R.drawable.collect_selectall_white, getContext().getString(R.string.select_all)));
        arrayList.add(new IntStringBean(R.mipmap.bar_download_white, getContext().getString(R.string.save)));
        arrayList.add(new IntStringBean(R.drawable.back_white, getContext().getString(R.string.back)));
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                WrapContentGridLayoutManager mLayoutManager = new WrapContentGridLayoutManager(
                        getContext(),
                        3);
                setLayoutManager(mLayoutManager);
                // Reported positions index this list: 0 is select all, 1 is save and 2 is back.
                adapter = new IconAdapter(arrayList, context, "initEdit");
                setAdapter(adapter);
            }
        });
    }

    public void showEditAllMode() {
        ArrayList<IntStringBean> arrayList = new ArrayList<>();
        // Uses the same icons and order as edit mode, so positions 0 to 2 refer to the same slots;
        // only the first label changes.
        arrayList.add(new IntStringBean(R.drawable.collect_selectall_white, getContext().getString(R.string.label_select_none)));
        arrayList.add(new IntStringBean(R.mipmap.bar_download_white, getContext().getString(R.string.save)));
        arrayList.add(new IntStringBean(R.drawable.back_white, getContext().getString(R.string.back)));
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                WrapContentGridLayoutManager mLayoutManager = new WrapContentGridLayoutManager(
                        getContext(),
                        3);
                setLayoutManager(mLayoutManager);
                adapter = new IconAdapter(arrayList, context, "initEditAll");
                setAdapter(adapter);
            }
        });
    }

    public void showHistoryMode() {
        ArrayList<IntStringBean> arrayList = new ArrayList<>();
        arrayList.add(new IntStringBean(R.mipmap.bar_download_white, getContext().getString(R.string.save)));
        // The order here differs from edit mode: 0 is save, 1 is multi-save and 2 is see-all. A
        // listener has to know which mode is showing to read a position correctly.
        arrayList.add(new IntStringBean(R.drawable.collect_selectall_white, getContext().getString(R.string.save_muti)));
        arrayList.add(new IntStringBean(R.mipmap.bar_capture_white, getContext().getString(R.string.see_all_mode)));
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                WrapContentGridLayoutManager mLayoutManager = new WrapContentGridLayoutManager(
                        getContext(),
                        3);
                setLayoutManager(mLayoutManager);
                adapter = new IconAdapter(arrayList, context, "initHistoryData");
                setAdapter(adapter);
            }
        });
    }

    /**
     * Two buttons in two columns, where 0 is multi-save and 1 is single-picture mode. It passes
     * the same mode string as showHistoryMode, but its positions point to different buttons.
     */
    public void showCompactHistory() {
        ArrayList<IntStringBean> arrayList = new ArrayList<>();
        arrayList.add(new IntStringBean(R.drawable.collect_selectall_white, getContext().getString(R.string.save_muti)));
        arrayList.add(new IntStringBean(R.drawable.pic_line_white, getContext().getString(R.string.single_pic_mode)));
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                WrapContentGridLayoutManager mLayoutManager = new WrapContentGridLayoutManager(
                        getContext(),
                        2);
                setLayoutManager(mLayoutManager);
                adapter = new IconAdapter(arrayList, context, "initHistoryData");
                setAdapter(adapter);
            }
        });
    }


    public interface CallBack {
    }

    public void setCallBack(CallBack callBack) {

    }

    public void setPosCallBack(OnPosClickListener callBack) {
        this.posCallBack = callBack;
    }

    /**
     * Package-private, and read by IconAdapter at click time. While it is null, taps are ignored.
     */
    OnPosClickListener posCallBack;

    public interface OnPosClickListener {
        void onItemClick(int position);
    }

    /**
     * An inner, non-static class, which lets click handlers reach the enclosing view's
     * posCallBack.
     */
    public class IconAdapter extends RecyclerView.Adapter<IconAdapter.IconViewHolder> {

        private final ArrayList<IntStringBean> items;
        private final Context context;
        private final String mode;

        public IconAdapter(ArrayList<IntStringBean> items, Context context, String mode) {
            this.items = items;
            this.context = context;
            this.mode = mode;
        }

        @Override
        public void onBindViewHolder(@NonNull IconViewHolder holder, int position) {
            // IntStringBean supplies the drawable id through getIcon() and the label text through getText().
            IntStringBean item = items.get(position);
            holder.iconView.setImageResource(item.getIcon());
            holder.titleView.setText(item.getText());
            holder.titleView.setTextColor(Color.WHITE);
            // Each bind installs a new listener that captures the bound position. That position
            // stays correct because no item list is changed after its adapter is built.
            holder.rootView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (posCallBack != null)
                        posCallBack.onItemClick(position);
                }
            });
        }

        @NonNull
        @Override
        public IconViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Inflating with the parent but without attaching lets the grid's layout params apply,
            // leaving the RecyclerView to add the view itself.
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_simple_icon_txt_small2, parent, false);
            return new IconViewHolder(view);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        public class IconViewHolder extends RecyclerView.ViewHolder {
            View rootView;
            ImageView iconView;
            TextView titleView;

            public IconViewHolder(@NonNull View itemView) {
                super(itemView);
                // All three ids must exist in the item layout. If one is missing, findViewById
                // returns null and onBindViewHolder throws a NullPointerException.
                rootView = itemView.findViewById(R.id.ll_root);
                iconView = itemView.findViewById(R.id.tv_icon);
                titleView = itemView.findViewById(R.id.tv_txt);
            }
        }
    }
}
