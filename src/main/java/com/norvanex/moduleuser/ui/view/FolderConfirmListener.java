/*
 * Tree node click listener bound to a FolderBookmarkView and an item list. Every click shows a
 * confirmation message whose listener, a FolderConfirmDialogListener, receives the clicked node.
 */
package com.norvanex.moduleuser.ui.view;

import com.norvanex.moduleuser.R;
import com.norvanex.moduleuser.ui.view.atv.model.TreeNode;

import java.util.ArrayList;

import app.util.AppUtils;

class FolderConfirmListener implements TreeNode.OnTreeNodeClickListener {
    final FolderBookmarkView folderView;
    final ArrayList items;

    FolderConfirmListener(FolderBookmarkView folderView, ArrayList items) {
        this.folderView = folderView;
        this.items = items;
    }

    @Override
    public void onClick(TreeNode treeNode, Object value) {
        AppUtils.showMessage(folderView.mContext, -1, R.string.tip, R.string.ensurethis, new FolderConfirmDialogListener(this, treeNode));
    }
}
