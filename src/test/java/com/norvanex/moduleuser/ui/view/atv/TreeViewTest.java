package com.norvanex.moduleuser.ui.view.atv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import org.robolectric.RuntimeEnvironment;

import com.norvanex.moduleuser.ui.view.atv.model.TreeNode;
import com.norvanex.moduleuser.ui.view.atv.view.AndroidTreeView;
import com.norvanex.moduleuser.ui.view.atv.view.TreeView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The bookmark folder picker's tree (BookmarkEditDialog) and the menu tree (FloatWebMenu). */
@RunWith(RobolectricTestRunner.class)
public class TreeViewTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private static View row(TreeNode node) {
        return ((ViewGroup) node.getViewHolder().getView()).getChildAt(0);
    }

    @Test
    public void pickerRowClickReportsNodeButDoesNotOpenIt() {
        TreeNode root = TreeNode.createRoot();
        TreeNode pw = new TreeNode("pw");
        pw.addChild(new TreeNode("secret"));
        root.addChild(pw);
        TreeView tree = new TreeView(context, root);
        final TreeNode[] clicked = new TreeNode[1];
        tree.setOnTreeNodeClickListener(new TreeNode.OnTreeNodeClickListener() {
            @Override
            public void onClick(TreeNode node, Object value) {
                clicked[0] = node;
            }
        });
        tree.getView();

        row(pw).performClick();
        assertSame(pw, clicked[0]);
        assertFalse(pw.isExpanded());

        // the password folder opens once unlocked
        tree.selectNode(pw, true);
        assertTrue(pw.isExpanded());
        assertEquals(1, pw.getViewHolder().getNodeItemsView().getChildCount());
        assertEquals(View.VISIBLE, pw.getViewHolder().getNodeItemsView().getVisibility());
    }

    @Test
    public void menuTreeAddsRowsToOpenFolderAndExpandsOneLevel() {
        TreeNode root = TreeNode.root();
        TreeNode a = new TreeNode("a");
        TreeNode a1 = new TreeNode("a1");
        a1.addChild(new TreeNode("a11"));
        a.addChild(a1);
        root.addChildren(a);
        AndroidTreeView tree = new AndroidTreeView(context, root);
        tree.getView();
        assertEquals(1, a.getLevel());

        tree.expandLevel(1);
        assertTrue(a.isExpanded());
        assertFalse(a1.isExpanded());

        tree.addNode(a, new TreeNode("a2"));
        assertEquals(2, a.getViewHolder().getNodeItemsView().getChildCount());

        // with auto toggle a row click opens and closes the node
        row(a1).performClick();
        assertTrue(a1.isExpanded());
        row(a1).performClick();
        assertFalse(a1.isExpanded());
        assertEquals(View.GONE, a1.getViewHolder().getNodeItemsView().getVisibility());
    }
}
