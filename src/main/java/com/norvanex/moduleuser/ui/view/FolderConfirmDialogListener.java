package com.norvanex.moduleuser.ui.view;

import android.view.View;

import com.kongzue.dialog.interfaces.OnDialogButtonClickListener;
import com.kongzue.dialog.util.BaseDialog;
import com.norvanex.moduleuser.beans.IconTreeItemHolder;
import com.norvanex.moduleuser.ui.view.atv.model.TreeNode;

/**
 * OK of the move confirmation: moves the selected bookmarks into the folder of the picked tree
 * node.
 */
class FolderConfirmDialogListener implements OnDialogButtonClickListener {
    final FolderConfirmListener confirmListener;
    final TreeNode treeNode;

    FolderConfirmDialogListener(FolderConfirmListener confirmListener, TreeNode treeNode) {
        this.confirmListener = confirmListener;
        this.treeNode = treeNode;
    }

    @Override
    public boolean onClick(BaseDialog baseDialog, View v) {
        IconTreeItemHolder.IconTreeItem item = (IconTreeItemHolder.IconTreeItem) treeNode.getValue();
        confirmListener.folderView.moveSelectedBookmarksToParentV2(confirmListener.items, item.getId());
        return false;
    }
}
