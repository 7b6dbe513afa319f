/*
 * Shows a centred dialog for editing a folder HomeItem: renaming it, reordering its children in a
 * four-column grid by long-press drag, and dragging a child onto one of two drop zones to delete
 * it or move it out of the folder. The grid adapter is given the folder's own child list, and
 * removals edit that list directly, so the HomeItem changes in place. FolderListener is how the
 * caller learns of these changes. An ItemTouchHelper callback records, on each drag frame, which
 * zone lies under the dragged item's centre and acts on it when the drag ends. Saving applies the
 * trimmed name and rebuilds the folder thumbnail from its first four children before notifying the
 * caller.
 */
package com.norvanex.rainhome.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import app.grid.span.SpanSize;
import app.home.cards.HomeAdapter;

import app.grid.span.SpannedGridLayoutManager;
import com.norvanex.modulerainhome.R;
import com.norvanex.rainhome.beans.HomeItem;
import com.norvanex.rainhome.beans.HomeItemExtra;

import java.util.ArrayList;

import per.goweii.anylayer.dialog.DialogLayer;

import per.goweii.anylayer.AnyLayer;

/**
 * 文件夹编辑对话框
 * 支持修改文件夹名称、拖拽排序、删除单个子项
 * 布局来自 dialog_folder.xml
 */
public class FolderEditDialog {

    private final Context context;
    private final HomeItem folderItem;
    private boolean darkMode;
    private final FolderListener listener;
    /**
     * Passed unchanged to the grid layout manager's setItemAspectRatio.
     */
    private final float spacing;

    /**
     * Every call into the listener is guarded by a null check, so it may be null.
     */
    public interface FolderListener {
        void onFolderChanged();           // 文件夹内容变化（重命名、排序、删除）
        void onItemClicked(HomeItem item); // 点击子项
        void onItemRemoved(HomeItem item);// 子项被拖到移除区域，移出文件夹
    }

    public FolderEditDialog(Context context, float spacing, HomeItem folderItem, boolean darkMode, FolderListener listener) {
        this.context = context;
        this.folderItem = folderItem;
        this.darkMode = darkMode;
        this.listener = listener;
        this.spacing = spacing;
    }

    /**
     * Recolours the dialog for dark mode; each view is looked up by id and skipped when the layout
     * lacks it.
     */
    private void applyDarkStyle(View view) {
        // 第一个子视图若为 CardView 则着暗色背景
        if (view instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) view;
            if (vg.getChildCount() > 0) {
                View c = vg.getChildAt(0);
                if (c instanceof CardView) {
                    ((CardView) c).setCardBackgroundColor(Color.parseColor("#1E1E1E"));
                }
            }
        }
        // 标题输入
        EditText et = view.findViewById(R.id.et_folder_name);
        if (et != null) {
            et.setTextColor(0xFFFFFFFF);
            et.setHintTextColor(Color.parseColor("#888888"));
        }
        ImageView iv = view.findViewById(R.id.iv_edit_folder_name);
        if (iv != null) {
            iv.setImageTintList(ColorStateList.valueOf(Color.parseColor("#BBBBBB")));
        }
        // 取消
        Button cancel = view.findViewById(R.id.btn_cancel);
        if (cancel != null) cancel.setTextColor(Color.parseColor("#CCCCCC"));
    }

    /**
     * Views are looked up from the layer's content view after show() returns, and all wiring
     * happens in this one call.
     */
    public void showFolderDialog() {
        // A null child list is replaced with an empty list before the adapter receives it, so
        // removals and the thumbnail loop always have a list to work on.
        if (folderItem.getChild() == null) {
            folderItem.setChild(new ArrayList<>());
        }

        DialogLayer dialog = AnyLayer.dialog(context)
                .contentView(R.layout.dialog_folder)
                .backgroundColorInt(Color.parseColor("#370C0C0C"))
                .gravity(Gravity.CENTER)
                .cancelableOnTouchOutside(true)
                .cancelableOnClickKeyBack(true);
        dialog.show();

        View view = dialog.getContentView();
        if (darkMode) applyDarkStyle(view);

        // The name field, grid, drop zones and save button are used without null checks, unlike
        // the edit icon and the cancel button, so dialog_folder must contain them.
        EditText etFolderName = view.findViewById(R.id.et_folder_name);
        ImageView ivEdit = view.findViewById(R.id.iv_edit_folder_name);
        RecyclerView rvFolderItems = view.findViewById(R.id.rv_folder_items);
        TextView tvDeleteZone = view.findViewById(R.id.tv_delete_zone);
        TextView tvRemoveZone = view.findViewById(R.id.tv_remove_zone);
        Button btnSave = view.findViewById(R.id.btn_save);
        Button btnCancel = view.findViewById(R.id.btn_cancel);

        // 设置文件夹名称
        etFolderName.setText(folderItem.getTitle());

        // 编辑按钮点击后选中文本
        if (ivEdit != null) {
            ivEdit.setOnClickListener(v -> {
                etFolderName.requestFocus();
                // Selection is posted so it runs after the focus request has been handled.
                etFolderName.post(() -> etFolderName.selectAll());
            });
        }

        // 创建文件夹子项适配器
        HomeAdapter adapter = new HomeAdapter(context,
                folderItem.getChild(), 64, 37.5f, "#333333", 93, null, null, darkMode, darkMode);

        // Four columns and a 1x1 cell for every child, so children fill rows of four in list
        // order.
        int span = 4;
        
        SpannedGridLayoutManager gridLayoutManager = new SpannedGridLayoutManager(
                SpannedGridLayoutManager.Orientation.VERTICAL, span
        );
        gridLayoutManager.setItemAspectRatio(spacing);
        gridLayoutManager.setSpanSizeLookup(new SpannedGridLayoutManager.SpanSizeLookup(position -> new SpanSize(1, 1)));
        rvFolderItems.setLayoutManager(gridLayoutManager);
        rvFolderItems.setAdapter(adapter);
        // Clipping is off so a dragged child, scaled to 110% on pickup, can draw outside the grid
        // and its padding.
        rvFolderItems.setClipChildren(false);
        rvFolderItems.setClipToPadding(false);

        // 启用拖拽排序：使用简单的RecyclerView拖拽实现
        ItemTouchHelper touchHelper = new ItemTouchHelper(new ItemTouchHelper.Callback() {
            // Set on every drag frame in onChildDraw() and read when the drag ends in clearView(); it must
            // be reset there or the next drag would inherit it.
            private int dragAction = 0; // 0: 无操作, 1: 删除, 2: 移除
            // Set by onMove during a drag; clearView uses it to report a pure reorder once per
            // drag rather than once per swap.
            private boolean moved = false;
            
            // Returning zero while over a zone stops the released item from gliding back to its
            // cell before clearView removes it.
            @Override
            public long getAnimationDuration(RecyclerView recyclerView, int viewHolderState, float dX, float dY) {
                // 落入删除/移除区域时不做回位动画
                if (dragAction != 0) return 0;
                return super.getAnimationDuration(recyclerView, viewHolderState, dX, dY);
            }
            // Drag is allowed in all four directions and the swipe flags are zero, so swiping
            // never starts and onSwiped stays empty.
            @Override
            public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                // 启用上下左右拖拽
                int dragFlags = ItemTouchHelper.Callback.makeMovementFlags(
                        ItemTouchHelper.UP | ItemTouchHelper.DOWN |
                                ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, 0);
                return dragFlags;
            }
            
            @Override
            public boolean isLongPressDragEnabled() {
                return true;
            }

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
                // Positions are read at move time; the adapter reorders the shared child list, and
                // the listener is told when the drag ends.
                int fromPos = source.getAdapterPosition();
                int toPos = target.getAdapterPosition();
                adapter.moveItem(fromPos, toPos);
                // Recorded so the end of the drag reports a reorder; returning true tells
                // ItemTouchHelper the move took place.
                moved = true;
                return true;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                // 不使用滑动删除
            }
            
            @Override
            public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
                super.onSelectedChanged(viewHolder, actionState);
                
                // Only the start of a drag is handled here; both zones appear half-faded, and
                // onChildDraw makes a zone fully opaque only while the item hovers over it.
                if (actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
                    if (viewHolder != null) {
                        // 当拖拽开始时，添加视觉反馈
                        viewHolder.itemView.setScaleX(1.1f);
                        viewHolder.itemView.setScaleY(1.1f);
                    }
                    // 显示所有删除区域
                    tvDeleteZone.setVisibility(View.VISIBLE);
                    tvRemoveZone.setVisibility(View.VISIBLE);
                    tvDeleteZone.setAlpha(0.7f);
                    tvRemoveZone.setAlpha(0.7f);
                }
            }
            
            // Runs once when the dragged item is released: it undoes the drag styling, then acts
            // on the last zone that onChildDraw recorded.
            @Override
            public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                super.clearView(recyclerView, viewHolder);
                viewHolder.itemView.setScaleX(1.0f);
                viewHolder.itemView.setScaleY(1.0f);
                viewHolder.itemView.setAlpha(1.0f);
                // 隐藏所有区域
                tvDeleteZone.setVisibility(View.GONE);
                tvRemoveZone.setVisibility(View.GONE);

                // 检查删除操作
                if (dragAction == 1) {
                    // 拖入了删除区域
                    int pos = viewHolder.getAdapterPosition();
                    // The position is read again and range-checked; if the check fails, nothing is
                    // removed, but the state is still reset below.
                    if (pos != RecyclerView.NO_POSITION && 
                        folderItem.getChild() != null && 
                        pos < folderItem.getChild().size()) {
                        folderItem.getChild().remove(pos);
                        adapter.notifyItemRemoved(pos);
                        Toast.makeText(context, context.getString(R.string.msg_deleted), Toast.LENGTH_SHORT).show();
                        
                        // Removing the last child closes the dialog, and the listener is still
                        // notified afterwards.
                        if (folderItem.getChild().isEmpty()) {
                            dialog.dismiss();
                        }
                        
                        if (listener != null) {
                            listener.onFolderChanged();
                        }
                    }
                } else if (dragAction == 2) {
                    // 拖入了移除区域
                    int pos = viewHolder.getAdapterPosition();
                    if (pos != RecyclerView.NO_POSITION && 
                        folderItem.getChild() != null && 
                        pos < folderItem.getChild().size()) {
                        // The child is read before removal so it can be handed to onItemRemoved;
                        // this path reports onItemRemoved instead of onFolderChanged.
                        HomeItem item = folderItem.getChild().get(pos);
                        folderItem.getChild().remove(pos);
                        adapter.notifyItemRemoved(pos);
                        Toast.makeText(context, context.getString(R.string.msg_removed_from_folder), Toast.LENGTH_SHORT).show();
                        
                        if (folderItem.getChild().isEmpty()) {
                            dialog.dismiss();
                        }
                        
                        if (listener != null) {
                            listener.onItemRemoved(item);
                        }
                    }
                }
                
                // A reorder is reported only when no zone was hit, so a drag that swapped items
                // and then ended over a zone reports only that zone's callback.
                if (moved && dragAction == 0 && listener != null) {
                    listener.onFolderChanged();
                }

                // 重置状态
                dragAction = 0;
                moved = false;
            }

            @Override
            public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                                    float dX, float dY, int actionState, boolean isCurrentlyActive) {
                super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
                
                if (actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
                    // The tested point is the centre of the dragged view, offset by the grid's own
                    // position so it can be compared with the zones' getX/getY; a grid at x=20,
                    // child left 100, width 80 and dX 50 give touchX = 20+100+50+40 = 210.
                    View v = viewHolder.itemView;
                    // 拖拽时高亮对应区域
                    float touchX = recyclerView.getX() + v.getLeft() + dX + v.getWidth() / 2f;
                    float touchY = recyclerView.getY() + v.getTop() + dY + v.getHeight() / 2f;
                    
                    // 检查删除区域
                    if (isTouchInside(tvDeleteZone, touchX, touchY)) {
                        // The delete zone is tested first, so where the two zones overlap the
                        // delete zone wins.
                        dragAction = 1;
                        tvDeleteZone.setAlpha(1.0f);
                        tvDeleteZone.setScaleX(1.1f);
                        tvDeleteZone.setScaleY(1.1f);
                        // 更新文本提示
                        tvDeleteZone.setText(context.getString(R.string.label_delete_zone_release));
                        
                        // 其他区域变淡
                        tvRemoveZone.setAlpha(0.7f);
                        tvRemoveZone.setScaleX(1.0f);
                        tvRemoveZone.setScaleY(1.0f);
                        tvRemoveZone.setText(context.getString(R.string.label_remove_zone));
                    } 
                    // 检查移除区域
                    else if (isTouchInside(tvRemoveZone, touchX, touchY)) {
                        dragAction = 2;
                        tvRemoveZone.setAlpha(1.0f);
                        tvRemoveZone.setScaleX(1.1f);
                        tvRemoveZone.setScaleY(1.1f);
                        // 更新文本提示
                        tvRemoveZone.setText(context.getString(R.string.label_remove_zone_release));
                        
                        // 其他区域变淡
                        tvDeleteZone.setAlpha(0.7f);
                        tvDeleteZone.setScaleX(1.0f);
                        tvDeleteZone.setScaleY(1.0f);
                        tvDeleteZone.setText(context.getString(R.string.delete));
                    } else {
                        // Leaving both zones clears the pending action, so releasing outside them
                        // is a plain drop.
                        dragAction = 0;
                        // 恢复所有区域
                        tvDeleteZone.setAlpha(0.7f);
                        tvDeleteZone.setScaleX(1.0f);
                        tvDeleteZone.setScaleY(1.0f);
                        tvDeleteZone.setText(context.getString(R.string.delete));
                        
                        tvRemoveZone.setAlpha(0.7f);
                        tvRemoveZone.setScaleX(1.0f);
                        tvRemoveZone.setScaleY(1.0f);
                        tvRemoveZone.setText(context.getString(R.string.label_remove_zone));
                    }
                    
                    // 悬停在区域上时降低原视图透明度
                    viewHolder.itemView.setAlpha(dragAction != 0 ? 0.5f : 1.0f);
                }
            }
            
            /**
             * 检查触摸点是否在视图内
             */
            private boolean isTouchInside(View targetView, float x, float y) {
                // Hidden zones never match; the bounds test includes the edges and uses the
                // unscaled width and height, so the 1.1 scale on a highlighted zone does not
                // enlarge its hit area.
                if (targetView == null) return false;
                if (targetView.getVisibility() != View.VISIBLE) return false;
                
                float viewX = targetView.getX();
                float viewY = targetView.getY();
                return x >= viewX && x <= viewX + targetView.getWidth() &&
                        y >= viewY && y <= viewY + targetView.getHeight();
            }
        });
        // Attaching the helper turns on long-press drag for the grid's children.
        touchHelper.attachToRecyclerView(rvFolderItems);

        // Tapping a child closes the dialog before the child is reported.
        adapter.setOnItemClickListener((itemData, p) -> {
            dialog.dismiss();
            if (listener != null) listener.onItemClicked(itemData);
        });

        // 取消按钮
        if (btnCancel !=null)btnCancel.setOnClickListener(v -> dialog.dismiss());

        // 保存按钮
        btnSave.setOnClickListener(v -> {
            // Blank or whitespace-only input keeps the current title, while the thumbnail and
            // listener steps still run.
            String newName = etFolderName.getText().toString().trim();
            if (!newName.isEmpty()) {
                folderItem.setTitle(newName);
            }
            
            // 更新 thumbnail
            if (folderItem.getChild() != null) {
                // 生成 thumbnail：取前 4 个子项的背景色和标记
                java.util.List<HomeItemExtra.ThumbnailItem> thumbnailList = new java.util.ArrayList<>();
                // At most four children feed the thumbnail, so a folder with two children gets a
                // two-entry list.
                int limit = Math.min(folderItem.getChild().size(), 4);
                for (int i = 0; i < limit; i++) {
                    HomeItem child = folderItem.getChild().get(i);
                    HomeItemExtra.ThumbnailItem thumb = new HomeItemExtra.ThumbnailItem();
                    // A child without an extra or a background colour falls back to a fixed
                    // default colour.
                    String bgColor = (child.getExtra() != null && child.getExtra().getBgColor() != null)
                            ? child.getExtra().getBgColor() : "#CCCCCC";
                    // The mark is the child's default mark, else the first character of its title,
                    // else an empty string; a child with no extra and the title "Maps" gets "M".
                    String mark = (child.getExtra() != null && child.getExtra().getDefaultMark() != null)
                            ? child.getExtra().getDefaultMark()
                            : ((child.getTitle() != null && !child.getTitle().isEmpty())
                                ? child.getTitle().substring(0, 1) : "");
                    thumb.setBackground(bgColor);
                    thumb.setDefaultMark(mark);
                    thumbnailList.add(thumb);
                }

                // The extra is created when missing, and any earlier thumbnail list is replaced.
                if (folderItem.getExtra() == null) folderItem.setExtra(new HomeItemExtra());
                folderItem.getExtra().setThumbnail(thumbnailList);
            }

            // Save always reports onFolderChanged, even when neither the name nor the children
            // changed, and then closes the dialog.
            if (listener != null) listener.onFolderChanged();
            dialog.dismiss();
        });
    }
}
