/*
 * Drives drag-to-reorder and drag-to-merge for the home grid's RecyclerView by sharing state with
 * RainHomeView. chooseDropTarget records an item under the dragged app's center as
 * potentialMergeTarget. onMove then either promotes that holder to mergeTarget with a highlight or
 * reorders the adapter, and clearView acts on the result. ItemTouchHelper calls onSelectedChanged
 * at drag start, chooseDropTarget and onMove while moving, then getAnimationDuration and clearView
 * on release, so a mergeTarget set during the move is still present when the drop is resolved. The
 * moved flag carries across that sequence to decide whether an upload is needed.
 */
package com.norvanex.rainhome.widget;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.norvanex.rainhome.beans.HomeItem;

import java.util.List;

// 拖拽回调
class DragCallback extends ItemTouchHelper.Callback {
    /**
     * Owner whose adapter, dataList and merge-target fields this callback reads and writes;
     * highlights, borders, merges and uploads go through its static do* helpers.
     */
    final RainHomeView rainHomeView;
    /**
     * True once onMove has reordered at least one item in the current drag; cleared when a new
     * drag starts.
     */
    private boolean moved = false;

    DragCallback(final RainHomeView v) {
        super();
        this.rainHomeView = v;
    }

    /**
     * Swipe flags are 0, so no swipe gesture starts; the drag flags 15 combine ItemTouchHelper's
     * UP, DOWN, LEFT and RIGHT bits (1+2+4+8).
     */
    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // 上下左右均可拖动，不可滑动
        return ItemTouchHelper.Callback.makeMovementFlags(
                15,
                0
        );
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // 不处理滑动删除
    }


    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        // -1 (NO_POSITION) means a holder has no current adapter position, so refusing the move
        // avoids indexing with it.
        int fromPos = source.getAdapterPosition();
        int toPos = target.getAdapterPosition();

        if (fromPos == -1 || toPos == -1) {
            return false;
        }

        // 检查是否可以合并文件夹
        if (rainHomeView.potentialMergeTarget == target) {
            // 如果是同一个目标，不需要更新
            if (rainHomeView.mergeTarget != target) {
                // 恢复之前的目标
                if (rainHomeView.mergeTarget != null) {
                    RainHomeView.doRestoreView(rainHomeView, rainHomeView.mergeTarget.itemView);
                }
                // 设置新目标并高亮显示
                rainHomeView.mergeTarget = target;
                RainHomeView.doHighlightView(rainHomeView, rainHomeView.mergeTarget.itemView);
            }
            // Returning false tells ItemTouchHelper no move happened, so the dragged item keeps
            // its slot while hovering over a merge candidate instead of swapping with it.
            return false;
        }

        // 如果之前有合并目标但现在不可以合并，恢复显示并清空合并目标
        if (rainHomeView.mergeTarget != null) {
            // Leaving a highlighted holder clears its highlight before reordering, so at most one
            // holder stays highlighted.
            RainHomeView.doRestoreView(rainHomeView, rainHomeView.mergeTarget.itemView);
            rainHomeView.mergeTarget = null;
        }


        // 更新数据
        rainHomeView.adapter.moveItem(fromPos, toPos);

        // 标记已移动
        moved = true;


        // Returning true lets ItemTouchHelper treat the swap as done and keep tracking from the
        // new position.
        return true;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        // With long-press dragging off, a drag begins only when startDrag is called on the
        // ItemTouchHelper.
        return false;
    }

    @Override
    public RecyclerView.ViewHolder chooseDropTarget(RecyclerView.ViewHolder selected,
                                                    List<RecyclerView.ViewHolder> dropTargets,
                                                    int curX, int curY) {
        // 重置潜在合并目标
        rainHomeView.potentialMergeTarget = null;

        // 检查选中项是否是有效的应用项
        int fromPos = selected.getAdapterPosition();
        // Only type 0 items get merge handling; any other type, or a position outside dataList,
        // falls back to the library's default choice with no merge candidate.
        if (fromPos == -1 || fromPos >= rainHomeView.dataList.size() ||
                rainHomeView.dataList.get(fromPos).getType() != 0) {
            // 如果不是应用项，使用默认行为
            RecyclerView.ViewHolder target = super.chooseDropTarget(selected, dropTargets, curX, curY);
            // 如果之前有合并目标但现在不可能合并，恢复显示并清空合并目标
            if (target != rainHomeView.mergeTarget && rainHomeView.mergeTarget != null) {
                RainHomeView.doRestoreView(rainHomeView, rainHomeView.mergeTarget.itemView);
                rainHomeView.mergeTarget = null;
            }
            return target;
        }

        // 检查所有可能的目标，找到第一个包含选中项中心点的有效目标
        RecyclerView.ViewHolder bestTarget = null;
        // curX and curY are the dragged view's current left and top, so adding half its size gives
        // its center; e.g. curX 100 and width 80 give a center x of 140, which falls inside a
        // target spanning 120 to 200.
        int selectedCenterX = curX + selected.itemView.getWidth() / 2;
        int selectedCenterY = curY + selected.itemView.getHeight() / 2;

        for (RecyclerView.ViewHolder target : dropTargets) {
            int pos = target.getAdapterPosition();
            // Skip unbound holders, positions past dataList and the dragged item itself.
            if (pos == -1 || pos >= rainHomeView.dataList.size() ||
                    target == selected) {
                continue;
            }

            HomeItem targetItem = rainHomeView.dataList.get(pos);
            // Only type 0 and type 1 items can receive a merge.
            if (targetItem.getType() != 1 && targetItem.getType() != 0) {
                continue;
            }

            int targetLeft = target.itemView.getLeft();
            int targetTop = target.itemView.getTop();
            int targetRight = target.itemView.getRight();
            int targetBottom = target.itemView.getBottom();

            if (selectedCenterX >= targetLeft && selectedCenterX <= targetRight &&
                    selectedCenterY >= targetTop && selectedCenterY <= targetBottom) {
                // The first match in dropTargets order wins; edges count as inside, so a center on
                // a shared border picks whichever holder comes first.
                bestTarget = target;
                break;
            }
        }

        if (bestTarget != null) {
            // 更新潜在合并目标
            rainHomeView.potentialMergeTarget = bestTarget;
            // 如果之前有合并目标但现在不可能合并，恢复显示并清空合并目标
            if (rainHomeView.mergeTarget != null && rainHomeView.mergeTarget != bestTarget) {
                RainHomeView.doRestoreView(rainHomeView, rainHomeView.mergeTarget.itemView);
                rainHomeView.mergeTarget = null;
            }
            // The returned holder reaches onMove, where matching potentialMergeTarget turns it
            // into mergeTarget instead of causing a reorder.
            return bestTarget;
        }

        // No candidate contains the center, so potentialMergeTarget stays null and onMove will
        // reorder with whatever the default choice returns.
        RecyclerView.ViewHolder target = super.chooseDropTarget(selected, dropTargets, curX, curY);
        // 如果之前有合并目标但现在没有合适的目标，恢复显示并清空合并目标
        if (target != rainHomeView.mergeTarget && rainHomeView.mergeTarget != null) {
            RainHomeView.doRestoreView(rainHomeView, rainHomeView.mergeTarget.itemView);
            rainHomeView.mergeTarget = null;
        }
        return target;
    }


    @Override
    public void onSelectedChanged(
            RecyclerView.ViewHolder viewHolder,
            int actionState
    ) {
        super.onSelectedChanged(viewHolder, actionState);
        // 2 为拖拽状态，0 为空闲状态
        if (actionState == 2) {
            // Drag start: clear moved and any merge target left from a previous drag before the
            // border is added.
            RainHomeView.setItemDragging(rainHomeView, true);
            if (rainHomeView.adapter != null) {
                rainHomeView.adapter.setDragMode(true);
            }
            moved = false;
            // 重置合并目标
            rainHomeView.mergeTarget = null;
            if (viewHolder != null) {
                RainHomeView.doAddDragBorder(rainHomeView, viewHolder.itemView);
            }
        } else if (actionState == 0) {
            // 拖拽结束时立即重置状态
            RainHomeView.setItemDragging(rainHomeView, false);
        }
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // clearView runs after the drop animation; when mergeTarget is set, getAnimationDuration
        // made that animation zero-length.
        super.clearView(recyclerView, viewHolder);

        // 移除拖动边框
        RainHomeView.doRemoveDragBorder(rainHomeView, viewHolder.itemView);

        // A merge takes precedence: when a merge target is set, doUploadData is not called here
        // even if moved is true.
        if (rainHomeView.mergeTarget != null) {
            // 处理合并
            int fromPos = viewHolder.getAdapterPosition();
            int toPos = rainHomeView.mergeTarget.getAdapterPosition();

            // 恢复目标项的外观
            RainHomeView.doRestoreView(rainHomeView, rainHomeView.mergeTarget.itemView);

            // If either position is no longer bound, the merge is dropped, but the highlight and
            // mergeTarget are still cleared.
            if (fromPos != -1 && toPos != -1) {
                RainHomeView.doHandleMerge(rainHomeView, fromPos, toPos);
            }

            rainHomeView.mergeTarget = null;
        } else if (moved) {
            // 只有在数据确实发生了移动时才上传
            RainHomeView.doUploadData(rainHomeView);
        }

        // 使所有图标不再处于拖拽效果
        if (rainHomeView.adapter != null) {
            // Drag mode is switched off for every drop, merged or not.
            rainHomeView.adapter.setDragMode(false);
        }
        // 这里也同样立即重置状态
        RainHomeView.setItemDragging(rainHomeView, false);

        // 在下一个消息循环中刷新适配器
        recyclerView.post(() -> {
            if (rainHomeView.adapter != null) {
                // Posting defers the full refresh until clearView and the helper's own cleanup
                // have returned.
                rainHomeView.adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public long getAnimationDuration(
            RecyclerView recyclerView,
            int animationType,
            float animateDx,
            float animateDy
    ) {
        // 8 为拖拽结束的动画类型
        if (rainHomeView.mergeTarget != null && animationType == 8) {
            // 取消掉落动画
            return 0;
        }
        // With a merge target set, the drag-release animation gets 0 ms, so the dragged view does
        // not slide back to its slot before clearView merges it.
        return super.getAnimationDuration(recyclerView, animationType, animateDx, animateDy);
    }
}
