/*
 * Builds and controls one row of a bookmark folder tree shown through TreeNode. Each node's value
 * is an IconTreeItem whose id is the folder's database id as a string. createNodeView inflates the
 * row: the folder icon and the arrow both expand or collapse the node, the add button's dialog
 * inserts a child folder and adds it to the tree, and the rename button's dialog stores the new
 * name, starts a cloud sync and updates the label. toggle turns the arrow to match expansion, and
 * setHighlightMode swaps the row background.
 */
package com.norvanex.moduleuser.beans;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.kongzue.dialog.interfaces.OnDismissListener;
import com.kongzue.dialog.interfaces.OnInputDialogButtonClickListener;
import com.kongzue.dialog.interfaces.OnShowListener;
import com.kongzue.dialog.util.BaseDialog;
import com.kongzue.dialog.v3.InputDialog;
import com.norvanex.modulefunc.activitys.BaseApplication;
import com.norvanex.moduleuser.R;
import com.norvanex.moduleuser.ui.view.atv.model.TreeNode;
import com.norvanex.moduleuser.utils.BookmarkCloudSync;

import custom.BookmarkManager;

import app.util.ThemeUtils;
import app.util.DeviceUtils;

import dao.BookmarkDao;

public class IconTreeItemHolder extends TreeNode.NodeViewHolder<IconTreeItemHolder.IconTreeItem> {
    private TextView tvValue;
    private View mRowView;
    private ImageView arrowView;
    /**
     * Chosen by theme in createNodeView and used whenever no highlight is active.
     */
    private int mDefaultBgRes;

    /**
     * Values for setHighlightMode; any value other than MATCH or CURRENT falls back to the default
     * background.
     */
    public static final int HIGHLIGHT_NONE = 0;
    public static final int HIGHLIGHT_MATCH = 1;
    public static final int HIGHLIGHT_CURRENT = 2;
    private int mHighlightMode = HIGHLIGHT_NONE;
    /**
     * The same context passed to the parent; used to open the keyboard after a dialog appears.
     */
    Context mContext;

    public IconTreeItemHolder(Context context) {
        super(context);
        mContext= context;
    }

    /**
     * Payload of one tree node: an icon, a label and the folder id as a string, which is passed to
     * BookmarkDao as the parent or target id.
     */
    public static class IconTreeItem {
        public int icon;
        public String text;
        public String id;

        public IconTreeItem(int icon, String text, String id) {
            this.icon = icon;
            this.text = text;
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }

    @Override
    public View createNodeView(TreeNode node, IconTreeItem value) {
        final View view = LayoutInflater.from(context).inflate(R.layout.layout_folder_node, null, false);
        boolean nightMode = BaseApplication.getAppContext().getNightModeParent();
        // Stored before updateRowBackground so a mode set earlier through setHighlightMode is
        // applied as soon as the row exists.
        mRowView = view;
        mDefaultBgRes = nightMode ? R.drawable.bg_collect_folder_node_night : R.drawable.bg_collect_folder_node;
        updateRowBackground();
        tvValue = view.findViewById(R.id.node_value);
        tvValue.setText(value.text);
        ImageView iv = view.findViewById(R.id.icon);
        // Always the folder drawable; the icon field of IconTreeItem is not read here.
        iv.setImageResource(R.drawable.ic_collect_tree_folder);
        iv.setColorFilter(nightMode ? ThemeUtils.colorOrange : Color.parseColor("#F59E0B"));
        // Tapping the folder icon does the same as tapping the arrow: it expands a collapsed node
        // and collapses an expanded one.
        iv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (!node.isExpanded()) {
                    getTreeView().expandNode(node);
                } else {
                    getTreeView().collapseNode(node);
                }

            }
        });
        arrowView = view.findViewById(R.id.arrow_icon);
        arrowView.setColorFilter(nightMode ? ThemeUtils.colorMidGray : Color.parseColor("#9CA3AF"));
        // INVISIBLE rather than GONE keeps the arrow's space in the layout for folders without
        // children.
        if (node.getChildren().size() == 0)
            arrowView.setVisibility(View.INVISIBLE);
        else
            arrowView.setVisibility(View.VISIBLE);

        arrowView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (!node.isExpanded()) {
                    getTreeView().expandNode(node);
                } else {
                    getTreeView().collapseNode(node);
                }

            }
        });
        view.findViewById(R.id.btn_addFolder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both dialogs cast the context to AppCompatActivity, so this holder must be built
                // with one.
                InputDialog.show((AppCompatActivity) context, context.getString(R.string.input_document_text), null)
                        .setOkButton(R.string.sure)
                        .setOnOkButtonClickListener(new OnInputDialogButtonClickListener() {
                            @Override
                            public boolean onClick(BaseDialog baseDialog, View v, String inputText) {
                                // An empty name becomes the default new-folder string.
                                if (TextUtils.isEmpty(inputText))
                                    inputText = context.getString(R.string.newfolder);
                                // Writes the child to the database under this node's folder id.
                                // The returned row id, turned into a string, becomes the new
                                // node's id, so later adds and renames under that node target the
                                // right row.
                                long id = BookmarkDao.insertSimple(inputText, null, ((IconTreeItem) node.getValue()).getId());
                                TreeNode newItem = new TreeNode(new IconTreeItem(R.drawable.download_documnet, inputText, id + ""));
                                getTreeView().addNode(node, newItem);
                                // This node now has a child, so its arrow is shown even if it was
                                // hidden as a leaf.
                                arrowView.setVisibility(View.VISIBLE);
                                return false;
                            }
                        })
                        .setInputText(context.getString(R.string.newfolder))
                        .setOnDismissListener(new OnDismissListener() {
                            @Override
                            public void onDismiss() {
                            }

                        })
                        .setCancelButton(R.string.cancel)
                        .setCancelable(false)
                        .setOnShowListener(new OnShowListener() {
                            @Override
                            public void onShow(BaseDialog dialog) {
                                if (dialog instanceof InputDialog) {
                                    InputDialog inputDialog = (InputDialog) dialog;
                                    //对话框显示后延迟弹出键盘
                                    BaseApplication.getAppContext().getHandler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            inputDialog.showKeyBord((AppCompatActivity) mContext);
                                        }
                                    }, 500);
                                }
                            }
                        });
            }
        });
        ImageView btnRename = view.findViewById(R.id.btn_renameFolder);
        ImageView btnAdd = view.findViewById(R.id.btn_addFolder);
        int iconTint = nightMode ? ThemeUtils.colorMidGray : Color.parseColor("#9CA3AF");
        btnAdd.setColorFilter(iconTint);
        btnRename.setColorFilter(iconTint);
        tvValue.setTextColor(nightMode ? ThemeUtils.colorLight : Color.parseColor("#1F2937"));
        // Stays 0 when reading the node's id throws, so the rename check at the end still has a
        // value to compare.
        String nid = "0";
        try {
            nid = ((IconTreeItem) node.getValue()).getId();
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        btnRename.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputDialog.show((AppCompatActivity) context, context.getString(R.string.input_document_text), null)
                        .setOkButton(R.string.sure)
                        .setOnOkButtonClickListener(new OnInputDialogButtonClickListener() {
                            @Override
                            public boolean onClick(BaseDialog baseDialog, View v, String inputText) {
                                if (TextUtils.isEmpty(inputText))
                                    inputText = context.getString(R.string.newfolder);
                                IconTreeItem folderItem = (IconTreeItem) node.getValue();

                                // DeviceUtils.isEnabled picks between BookmarkManager.notifyChange
                                // and a direct BookmarkDao update; either way a sync is then
                                // triggered with the folder_manager_rename tag.
                                if (DeviceUtils.isEnabled()) {
                                    BookmarkManager.notifyChange(folderItem.getId(), inputText, null);
                                } else {
                                    BookmarkDao.updateParent(folderItem.getId(), inputText, null, null);
                                }
                                BookmarkCloudSync.triggerSync((AppCompatActivity) context, "folder_manager_rename");
                                // Only the label changes on screen; the node's IconTreeItem text
                                // keeps its old value.
                                tvValue.setText(inputText);
                                return false;
                            }
                        })
                        .setInputText(tvValue.getText().toString())
                        .setOnDismissListener(new OnDismissListener() {
                            @Override
                            public void onDismiss() {
                            }

                        })
                        .setCancelButton(R.string.cancel)
                        .setCancelable(false)
                        .setOnShowListener(new OnShowListener() {
                            @Override
                            public void onShow(BaseDialog dialog) {
                                if (dialog instanceof InputDialog) {
                                    InputDialog inputDialog = (InputDialog) dialog;
                                    //对话框显示后延迟弹出键盘
                                    BaseApplication.getAppContext().getHandler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            inputDialog.showKeyBord((AppCompatActivity) mContext);
                                        }
                                    }, 500);
                                }
                            }
                        });
            }
        });
        //重命名
        if (node.getLevel() == 1 || TextUtils.equals(nid, "-2"))
            btnRename.setVisibility(View.GONE);
        // Rename is hidden for level-1 nodes and for the folder whose id is -2, while the add
        // button stays on every row.
        return view;
    }

    @Override
    public void toggle(boolean expanded) {
        // Needs createNodeView to have run first, since arrowView is set there; rotation is 0 when
        // expanded and -90 when collapsed.
        arrowView.setImageResource(R.drawable.ic_collect_tree_arrow);
        arrowView.setRotation(expanded ? 0 : -90);
    }

    /**
     * Can be called before createNodeView; the mode is kept and applied once the row is built.
     */
    public void setHighlightMode(int mode) {
        mHighlightMode = mode;
        updateRowBackground();
    }

    private void updateRowBackground() {
        // With no row yet, the mode waits in mHighlightMode until createNodeView calls this again.
        if (mRowView == null) {
            return;
        }
        if (mHighlightMode == HIGHLIGHT_CURRENT) {
            mRowView.setBackgroundResource(R.drawable.bg_collect_folder_node_current);
        } else if (mHighlightMode == HIGHLIGHT_MATCH) {
            mRowView.setBackgroundResource(R.drawable.bg_collect_folder_node_match);
        } else {
            mRowView.setBackgroundResource(mDefaultBgRes);
        }
    }

}
