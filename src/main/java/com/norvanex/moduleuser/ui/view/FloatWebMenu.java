/*
 * Builds and shows a dimmed, cancelable dialog that lists web-menu entries as an expandable tree,
 * under a header that shows the current page title or URL and its icon. items() and the debounced
 * reloadPlug() feed FruitVegetableBean lists into generateLayout. generateLayout rebuilds the
 * AndroidTreeView and puts it in a ScrollView that is created once and then reused. Leaf clicks go
 * to OnItemClickListener with the item's pos and menu id, and clicks on parent nodes expand or
 * collapse them. The context must be an Activity that is also a browser.api.BrowserActivity,
 * because the layout code casts it to both.
 */
package com.norvanex.moduleuser.ui.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ShapeDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.example.moduledatabase.sp.UserPreference;
import com.google.gson.Gson;
import com.norvanex.modulebase.utils.AppAllUseUtil;
import com.norvanex.modulebase.utils.DebounceTask;
import com.norvanex.modulebase.utils.IntentUtil;
import app.util.HashUtils;
import app.util.ScreenUtils;
import com.norvanex.modulebase.utils.UrlUtils;
import com.norvanex.modulebase.views.expandedMenu.FruitVegetableBean;
import com.norvanex.modulefunc.activitys.BaseApplication;
import com.norvanex.moduleuser.R;
import com.norvanex.moduleuser.beans.IconTreeItemMenuHolder;
import com.norvanex.moduleuser.ui.view.atv.model.TreeNode;
import com.norvanex.moduleuser.ui.view.atv.view.AndroidTreeView;
import com.norvanex.modulewebbase.impls.HomeActivityImpl;

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import per.goweii.anylayer.AnyLayer;
import per.goweii.anylayer.Layer;
import per.goweii.anylayer.dialog.DialogLayer;

public class FloatWebMenu {
    private String title;
    private DialogLayer mDialogLayer;
    private Context context;
    /**
     * Pixel width for 180dp, computed once in the constructor and passed to generateLayout by
     * items().
     */
    private final int DEFAULT_MENU_WIDTH;
    /**
     * Current top-level entries: items() replaces them, addItem appends to them, and the reload
     * task removes pos -1 entries and appends plug items before hashing and rendering.
     */
    private List<FruitVegetableBean> menuItemList;
    private ScrollView mScrollView;
    private PopupWindow.OnDismissListener mOnDismissListener;
    /**
     * Recreated on every generateLayout call, and addItem uses it, so a layout must exist before
     * addItem is called.
     */
    private AndroidTreeView mTView;
    /**
     * Inflated once, then moved from layout to layout by getHeadView.
     */
    private View mHeadView;
    private OnItemClickListener onItemClickListener;
    /**
     * Rounded backgrounds for night and day mode, each created on first use and then reused.
     */
    private ShapeDrawable mBlackRadiuView;
    private ShapeDrawable mWhiteRadiuView;
    /**
     * Wrapper that holds a 1px spacer and the ScrollView, built together with the ScrollView on
     * the first layout.
     */
    private LinearLayout mLinearLayout;
    /**
     * Built on the first reloadPlug call and reused afterwards.
     */
    private DebounceTask mTask;
    /**
     * Latest list passed to reloadPlug; the task reads this field when it runs, so the most recent
     * assignment is what gets merged.
     */
    private ArrayList<FruitVegetableBean> mPlugItems;

    //为了判断内容的变化
    private String mOriginmd5;

    //判断是否展示着
    public boolean isShow() {
        if (mDialogLayer != null)
            return mDialogLayer.isShown();
        return false;
    }

    public void addItem(FruitVegetableBean item) {
        // Appends to the data list and adds a node under the current root with the three-argument
        // IconTreeItem constructor, unlike generateLayout; mOriginmd5 is not recomputed.
        this.menuItemList.add(item);
        TreeNode node = new TreeNode(new IconTreeItemMenuHolder.IconTreeItem(-1
                , item.getTitle(), item.getPos() + ""));
        mTView.addNode(mTView.getRoot(), node);
    }

    public void setOnDismissListener(PopupWindow.OnDismissListener onDismissListener) {
        this.mOnDismissListener = onDismissListener;
    }

    public void setTitle(String currenturl) {
        // Inputs longer than 60 characters keep only their first 59, so a 75-character URL becomes
        // 59 characters, while a 60-character one is kept whole.
        this.title = currenturl.length() > 60 ? currenturl.substring(0, 59) : currenturl;
    }


    public FloatWebMenu(Activity activity) {
        // Uses the activity's content root as the root view.
        this(activity, activity.findViewById(android.R.id.content));
    }

    public FloatWebMenu(Context context, View v) {//v为根布局
        // Dimmed background, and tapping outside or pressing back dismisses the dialog.
        mDialogLayer = AnyLayer.dialog(context)
                .backgroundColorInt(Color.parseColor("#5C0C0C0C"))
                .avoidStatusBar(true)
                .cancelableOnTouchOutside(true)
                .cancelableOnClickKeyBack(true);

        mDialogLayer.onDismissListener(new Layer.OnDismissListener() {
            @Override
            public void onDismissing(Layer layer) {

            }

            @Override
            public void onDismissed(Layer layer) {
                // Forwards the layer's dismissal to the listener from setOnDismissListener only
                // once it has fully dismissed, not during the dismissing phase.
                if (mOnDismissListener != null) {
                    mOnDismissListener.onDismiss();
                }
            }
        });
        this.context = context;
        DEFAULT_MENU_WIDTH = ScreenUtils.dp2px(180);
        menuItemList = new ArrayList<>();
    }

    public <T extends FruitVegetableBean> void items(List<T> menuItemList) {
        // Copies the given entries instead of keeping the caller's list, then rebuilds the whole
        // tree and header.
        this.menuItemList.clear();
        this.menuItemList.addAll(menuItemList);
        generateLayout(DEFAULT_MENU_WIDTH);
    }

    public synchronized void reloadPlug(ArrayList<FruitVegetableBean> menuItemList) {
        this.mPlugItems = menuItemList;
        // The first call only builds the task with a 500 ms value; later calls invoke mTask.run().
        // The task reads mPlugItems when it runs.
        if (mTask == null) {
            this.mTask = DebounceTask.build(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Does nothing while the menu is hidden or while the ENABLEPLUGMENNU
                        // preference is off, which is the default.
                        if (!isShow()) return;
                        if (!UserPreference.read("ENABLEPLUGMENNU", false)) return;
                        Gson gson = AppAllUseUtil.getInstance().getGson();
                        Iterator<FruitVegetableBean> stringIterator = FloatWebMenu.this.menuItemList.iterator();
                        while (stringIterator.hasNext()) {
                            FruitVegetableBean selected = stringIterator.next();
                            // Removes pos -1 entries before appending mPlugItems, so if plug items
                            // carry pos -1, a repeated reload replaces them instead of stacking
                            // copies.
                            if (selected.getPos() == -1) {
                                stringIterator.remove();
                            }
                        }
                        FloatWebMenu.this.menuItemList.addAll(mPlugItems);
                        // Hashes the merged list's JSON and rebuilds only when the hash differs
                        // from the one stored by the last generateLayout; sending the same plug
                        // list twice gives the same JSON and no rebuild.
                        String nowmd5 = HashUtils.md5(gson.toJson(FloatWebMenu.this.menuItemList));
                        if (!TextUtils.equals(nowmd5, mOriginmd5)) {
                            generateLayout(0);
                        }
                    } catch (Exception e) {
                    }
                }
            }, 500);
        } else {
            mTask.run();
        }
    }

    /**
     * Builds the tree recursively, depth first: each child's subtree is filled before the child is
     * attached to parent, and getChilds() must be non-null at every level.
     */
    void fillChild(TreeNode parent, ArrayList<FruitVegetableBean> children) {
        children.forEach(item -> {
            TreeNode childNode = new TreeNode(new IconTreeItemMenuHolder.IconTreeItem(item.getTitle()
                    , item.getPos() + "", item.getIcon(), item.getMenuId()));
            if (item.getChilds().size() > 0)
                fillChild(childNode, item.getChilds());
            parent.addChildren(childNode);
        });
    }

    /**
     * Rebuilds the tree from menuItemList and refreshes mOriginmd5, so later reloads compare
     * against what is shown.
     */
    private void generateLayout(int i) {
        final TreeNode root = TreeNode.root();
        Gson gson = AppAllUseUtil.getInstance().getGson();
        mOriginmd5 = HashUtils.md5(gson.toJson(menuItemList));
        for (FruitVegetableBean item : menuItemList) {
            TreeNode computerRoot = new TreeNode(new IconTreeItemMenuHolder.IconTreeItem(item.getTitle()
                    , item.getPos() + "", item.getIcon(), item.getMenuId()));
            root.addChildren(computerRoot);
            if (item.getChilds().size() > 0)
                fillChild(computerRoot, item.getChilds());
        }
        mTView = new AndroidTreeView(context, root);
        mTView.setDefaultAnimation(true);
        mTView.setDefaultViewHolder(IconTreeItemMenuHolder.class);
        mTView.setDefaultContainerStyle(R.style.TreeNodeStyleCustom);
        // Auto-toggle is off, so the click listener below does the expanding and collapsing
        // itself.
        mTView.setUseAutoToggle(false);
        mTView.setDefaultNodeClickListener(new TreeNode.TreeNodeClickListener() {
            @Override
            public void onClick(TreeNode node, Object value) {
                // A node with no children is a leaf: its pos string is parsed back to an int and
                // sent with the menu id, with null as the view. A non-numeric pos or an exception
                // from the listener is caught and printed.
                if (node.getChildren() == null || node.getChildren().size() <= 0) {
                    IconTreeItemMenuHolder.IconTreeItem mvalue = ((IconTreeItemMenuHolder.IconTreeItem) node.getValue());
                    String name = mvalue.getId();
                    String menuid = mvalue.getMenuId();
                    if (onItemClickListener != null) {
                        try {
                            onItemClickListener.onClick(null, Integer.parseInt(name), menuid);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    if (!node.isExpanded()) {
                        mTView.expandNode(node);
                    } else {
                        mTView.collapseNode(node);
                    }
                }
            }
        });

        mTView.setDefaultNodeLongClickListener(new TreeNode.TreeNodeLongClickListener() {
            @Override
            public boolean onLongClick(TreeNode node, Object value) {
                // Returning false leaves long presses unconsumed.
                return false;
            }
        });
        // The estimate counts only top-level rows at 38dp each and ignores expanded children. For
        // example, at 3x density a row is 114px, so 12 rows give 1368px; on a 1920px-tall screen
        // that exceeds the 1280px cap, and the height is fixed at 1280px.
        int itemHieght = ScreenUtils.dp2px(38);
        int size = root.getChildren().size();
        int aimHeight = itemHieght * size;
        int mmaxHeight = (ScreenUtils.getScreenSize((Activity) context).y) * 2 / 3;
        // Tablets get a 300dp-wide panel, while phones fill the width minus the margins.
        int mmwidth = ScreenUtils.isTablet() ? ScreenUtils.dp2px(300) : ViewGroup.LayoutParams.MATCH_PARENT;
        // The ScrollView and its wrappers are built only once; later calls clear the ScrollView
        // and adjust only its height.
        if (mScrollView == null) {
            mScrollView = new ScrollView(context);
            mLinearLayout = new LinearLayout(context);
            // 底部透明层
            mLinearLayout.setBackgroundColor(Color.TRANSPARENT);
            mLinearLayout.setOrientation(LinearLayout.VERTICAL);
            View tView = new View(context);
            // 1px spacer placed above the ScrollView.
            mLinearLayout.addView(tView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
            LinearLayout.LayoutParams mlp = new LinearLayout.LayoutParams(mmwidth, ViewGroup.LayoutParams.WRAP_CONTENT);
            if (aimHeight >= mmaxHeight) {
                mlp = new LinearLayout.LayoutParams(mmwidth, ViewGroup.LayoutParams.MATCH_PARENT);
                mlp.height = (ScreenUtils.getScreenSize((Activity) context).y) * 2 / 3;
            }
            int w = ScreenUtils.dp2px(45);
            // A 45dp margin on every side leaves a transparent border around the panel.
            mlp.setMargins(w, w, w, w);
            mLinearLayout.addView(mScrollView, mlp);
            LinearLayout linearLayout = new LinearLayout(context);
            // Taps on the transparent area around the panel close the menu.
            linearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            linearLayout.addView(mLinearLayout);
            linearLayout.setBackgroundColor(Color.TRANSPARENT);
            mDialogLayer.contentView(linearLayout);
        } else {
            // Clears the old content, because a ScrollView holds a single child.
            mScrollView.removeAllViews();
            LinearLayout.LayoutParams mlp = ((LinearLayout.LayoutParams) mScrollView.getLayoutParams());
            if (aimHeight >= mmaxHeight) {
                mlp.height = (ScreenUtils.getScreenSize((Activity) context).y) * 2 / 3;
            } else {
                mlp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            }
        }

        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        // getHeadView detaches the reused header from its previous parent before it is added here.
        View v = getHeadView();
        linearLayout.addView(v);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentUtil.goWebMenu(context);
            }
        });
        TextView tv_head = v.findViewById(R.id.tv_head);
        ImageView iv_icon = v.findViewById(R.id.iv_icon);
        ImageView iv_settle = v.findViewById(R.id.iv_settle);
        if (BaseApplication.getAppContext().isNightMode()) {
            iv_settle.setImageResource(R.drawable.menu_edit_white);
            tv_head.setTextColor(Color.WHITE);

        } else {
            iv_settle.setImageResource(R.drawable.menu_edit);
            tv_head.setTextColor(0xff515151);
        }
        // Needs the context to be a BrowserActivity; the current URL serves both as the fallback
        // title and for the icon lookup.
        String safeurl = ((browser.api.BrowserActivity) context).getCurrentUrl();
        try {
            if (!TextUtils.isEmpty(title))
                tv_head.setText(title);
            else {
                // Same 59-character cut as setTitle. A null URL throws here and is caught, which
                // leaves the text unset.
                if (safeurl.length() > 60) safeurl = safeurl.substring(0, 59);
                tv_head.setText(safeurl);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            int defaultIcon = BaseApplication.getAppContext().isNightMode() ? com.norvanex.modulefunc.R.drawable.net_white : com.norvanex.modulefunc.R.drawable.net;
            // Uses the default icon for the current mode when there is no URL or no icon URL, and
            // Glide uses that same icon as placeholder and error image.
            if (TextUtils.isEmpty(safeurl)) {
                iv_icon.setImageResource(defaultIcon);
            } else {
                String url = UrlUtils.getIconByUrlNet(safeurl);
                if (TextUtils.isEmpty(url)) {
                    iv_icon.setImageResource(defaultIcon);
                } else {
                    RequestOptions options = new RequestOptions()
                            .placeholder(defaultIcon)
                            .error(defaultIcon)
                            .skipMemoryCache(false);
                    Glide.with(iv_icon.getContext())
                            .load(url)
                            .apply(options)
                            .into(iv_icon);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        View tView1 = new View(context);
        tView1.setBackgroundResource(R.color.line);
        LinearLayout.LayoutParams mtlp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ScreenUtils.dp2px(1));
        linearLayout.addView(tView1, mtlp);
        linearLayout.addView(mTView.getView());
        mScrollView.addView(linearLayout);
        // The background is picked on every rebuild from the current night-mode flag, so a mode
        // change between rebuilds switches to the other cached drawable.
        if (mScrollView != null) {
            // 设置ScrollView的背景为圆角
            int cornerRadius = ScreenUtils.dp2px(10);
            boolean isnight = com.norvanex.modulebase.globalvariable.BaseApplication.getAppContext().getNightModeParent();
            if (isnight) {
                if (mBlackRadiuView == null)
                    mBlackRadiuView = ScreenUtils.createRoundedDrawable(cornerRadius, Color.BLACK);
                mScrollView.setBackgroundDrawable(mBlackRadiuView);
            } else {
                if (mWhiteRadiuView == null)
                    mWhiteRadiuView = ScreenUtils.createRoundedDrawable(cornerRadius, Color.WHITE);
                mScrollView.setBackgroundDrawable(mWhiteRadiuView);
            }

        }
    }

    private View getHeadView() {
        if (mHeadView == null) {
            mHeadView = LayoutInflater.from(context).inflate(R.layout.dialog_head_menu, null);
        } else {
            // A view can have only one parent, so before reuse the cached header is detached by
            // clearing whatever layout held it.
            ViewGroup parent = (ViewGroup) mHeadView.getParent();
            if (parent != null) parent.removeAllViews();
        }
        return mHeadView;
    }

    public void show(Point point) {
        // Same as show(); placement comes from the dialog layer.
        show();
    }


    public void dismiss() {
        if (mDialogLayer != null)
            mDialogLayer.dismiss();
    }

    public void show() {
        if (mDialogLayer != null)
            mDialogLayer.show();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        /**
         * Receives the leaf's pos and menu id. generateLayout passes null for v and catches
         * anything thrown, including MalformedURLException.
         */
        public void onClick(View v, int pos, String menuId) throws MalformedURLException;
    }

}
