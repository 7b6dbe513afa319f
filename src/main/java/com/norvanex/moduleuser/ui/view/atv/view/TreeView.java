package com.norvanex.moduleuser.ui.view.atv.view;

import android.content.Context;

import com.norvanex.moduleuser.ui.view.atv.model.TreeNode;

/**
 * The tree view under the names the bookmark folder picker uses. Rows do not toggle on a click:
 * the row's own arrow/icon expands it, or a selectNode call (the password folder once unlocked).
 * While updates are suppressed, expanding a node whose rows were already built shows those same
 * rows again, so their holders keep their state (search highlights).
 */
public class TreeView extends AndroidTreeView {
    private boolean suppressUpdate;

    public TreeView(Context context, TreeNode root) {
        super(context, root);
        setUseAutoToggle(false);
    }

    public void setSuppressUpdate(boolean suppressUpdate) {
        this.suppressUpdate = suppressUpdate;
    }

    @Override
    protected boolean rebuildOnExpand(TreeNode node) {
        return !suppressUpdate;
    }

    public void setStyle(int style) {
        setDefaultContainerStyle(style);
    }

    public void setSelectionEnabled(boolean enabled) {
        setSelectionModeEnabled(enabled);
    }

    public void setOnTreeNodeClickListener(TreeNode.OnTreeNodeClickListener listener) {
        setDefaultNodeClickListener(listener);
    }

    public void setOnTreeNodeLongClickListener(TreeNode.OnTreeNodeLongClickListener listener) {
        setDefaultNodeLongClickListener(listener);
    }

    @Override
    public void selectNode(TreeNode node, boolean selected) {
        node.setSelected(selected);
        if (selected) {
            expandNode(node);
        }
    }
}
