/*
 * Builds the row view for one node of a tree-shaped menu and holds the per-entry data that row
 * shows. createNodeView inflates the row and picks a color category from the entry's menu type and
 * position. That category gives the icon's rounded background and tint, with a separate night
 * palette. The icon comes from a drawable resource, a bitmap or a URL loaded through ImageLoader,
 * and tapping it expands or collapses the node through the tree view. setExpanded rotates the
 * arrow captured during createNodeView, so it only works after that call.
 */
package com.norvanex.moduleuser.beans;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.rainsee.widget.DividerView;

import com.norvanex.modulebase.R;
import com.norvanex.modulefunc.activitys.BaseApplication;
import com.norvanex.moduleuser.ui.view.atv.model.TreeNode;

import java.util.List;

import app.image.ImageLoader;
import app.util.ScreenUtils;
import app.util.ThemeUtils;

public class IconTreeItemMenuHolder extends TreeNode.NodeViewHolder<IconTreeItemMenuHolder.IconTreeItem> {

    /**
     * tvValue and arrowView are overwritten by every createNodeView call, so setExpanded acts on
     * the arrow of the row built most recently by this holder.
     */
    private TextView tvValue;

    private ImageView arrowView;

    /**
     * Kept apart from the base class's context, which the inflater uses; this copy is the one
     * handed to ImageLoader.
     */
    Context mContext;

    public IconTreeItemMenuHolder(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    public void setExpanded(boolean expanded) {
        arrowView.setImageResource(R.drawable.arrow_right);
        arrowView.setRotation(expanded ? 90f : 0f);
    }

    // Maps a menu entry to a color category; 0 is the neutral category
    private int resolveCategory(int menutype, int pos) {
        // Categories run 0 to 7 and pick the same slot in the background, text and night palettes
        // below. Unlisted positions and MENU_TYPE_GENERIC fall to 0. For example, LINK pos 3 and
        // pos 10 both give 5, and IMAGE pos 13 falls through to the 5 of pos 14.
        if (menutype == IconTreeItem.MENU_TYPE_LINK) {
            switch (pos) {
                case 0:  return 4;
                case 1:  return 2;
                case 3:  return 5;
                case 4:  return 6;
                case 6:  return 3;
                case 9:  return 1;
                case 10: return 5;
                case 19: return 7;
                default: return 0;
            }
        } else if (menutype == IconTreeItem.MENU_TYPE_IMAGE) {
            switch (pos) {
                case 1:  return 5;
                case 6:  return 2;
                case 7:  return 3;
                case 10: return 1;
                case 11: return 4;
                case 12: return 6;
                case 13:
                case 14: return 5;
                default: return 0;
            }
        } else if (menutype == IconTreeItem.MENU_TYPE_OTHER) {
            switch (pos) {
                case 0:  return 4;
                default: return 0;
            }
        }
        return 0;
    }

    /**
     * Light-mode background for the icon container; it shares category numbers with
     * categoryTextColor, so a row's background and tint come from the same slot.
     */
    private int categoryBackgroundColor(int menutype, int pos) {
        switch (resolveCategory(menutype, pos)) {
            case 1: return Color.parseColor("#EEF2FF");
            case 2: return Color.parseColor("#EFF6FF");
            case 3: return Color.parseColor("#F0FDFA");
            case 4: return Color.parseColor("#FAF5FF");
            case 5: return Color.parseColor("#FDF2F8");
            case 6: return Color.parseColor("#FFF7ED");
            case 7: return Color.parseColor("#ECFDF5");
            default: return Color.parseColor("#F3F4F6");
        }
    }

    private int categoryTextColor(int menutype, int pos) {
        switch (resolveCategory(menutype, pos)) {
            case 1: return Color.parseColor("#4F46E5");
            case 2: return Color.parseColor("#2563EB");
            case 3: return Color.parseColor("#0D9488");
            case 4: return Color.parseColor("#9333EA");
            case 5: return Color.parseColor("#DB2777");
            case 6: return Color.parseColor("#EA580C");
            case 7: return Color.parseColor("#059669");
            default: return Color.parseColor("#4B5563");
        }
    }

    /**
     * Night palette, used as the icon background while the tint switches to white. Category 0 gets
     * no single color here: it spreads entries over six colors by position.
     */
    private int categoryNightColor(int menutype, int pos) {
        switch (resolveCategory(menutype, pos)) {
            case 1: return ThemeUtils.blue;
            case 2: return Color.parseColor("#4A90E2");
            case 3: return ThemeUtils.green;
            case 4: return Color.parseColor("#BF5AF2");
            case 5: return ThemeUtils.red;
            case 6: return ThemeUtils.orange;
            case 7: return Color.parseColor("#059669");
            default:
                int[] fallback = {
                    ThemeUtils.blue, ThemeUtils.green, ThemeUtils.orange,
                    Color.parseColor("#BF5AF2"), ThemeUtils.red, ThemeUtils.dark30
                };
                // For example, a LINK entry at pos 8 resolves to category 0 and takes fallback[8 %
                // 6 = 2], ThemeUtils.orange; a negative pos such as the default -1 takes index 0.
                return fallback[safeModulo(pos, fallback.length)];
        }
    }

    private int safeModulo(int value, int divisor) {
        // Returns 0 for a negative value or a divisor of 0 or 1, which keeps the array index in
        // range and avoids dividing by zero; otherwise it returns value % divisor, e.g. 13 with 6
        // gives 1.
        if (value < 0 || divisor <= 1) return 0;
        return Math.abs(value) % divisor;
    }

    @Override
    public View createNodeView(final TreeNode node, IconTreeItem value) {
        // Inflated without a parent, so the root's layout params in the XML are not applied here.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_icon_menu_node, null, false);
        tvValue = (TextView) view.findViewById(R.id.node_value);
        tvValue.setText(value.text);
        // Null or empty text hides the label entirely instead of leaving a blank line.
        if (TextUtils.isEmpty(value.text)) {
            tvValue.setVisibility(View.GONE);
        } else {
            tvValue.setVisibility(View.VISIBLE);
        }

        ImageView iconImageView = (ImageView) view.findViewById(R.id.icon);
        View iconContainer = view.findViewById(R.id.fl_icon_container);

        // Night mode is read once per build; a row keeps these colors until it is built again.
        boolean isNight = BaseApplication.getAppContext().getNightModeParent();
        int bgColor = isNight ? categoryNightColor(value.getMenuType(), value.getPos()) : categoryBackgroundColor(value.getMenuType(), value.getPos());
        // At night the tint is white over the stronger night background; by day it is the
        // category's text color.
        int txtColor = isNight ? Color.WHITE : categoryTextColor(value.getMenuType(), value.getPos());
        iconContainer.setBackground(ThemeUtils.createRoundRect(bgColor, 12));

        // icon -1 marks an entry without a drawable resource. A bitmap wins over a URL, and an
        // empty URL hides the icon slot. A URL equal to the parent's iconurl is also hidden, so a
        // child does not repeat its parent's icon.
        if (value.icon == -1) {
            if (value.bitmap != null) {
                iconImageView.setImageBitmap(value.bitmap);
                // Bitmaps and URL images are shown without a color filter, unlike resource icons,
                // which are tinted below.
                iconImageView.clearColorFilter();
                iconContainer.setVisibility(View.VISIBLE);
            } else if (TextUtils.isEmpty(value.getIconUrl())) {
                iconContainer.setVisibility(View.GONE);
            } else {
                TreeNode parentNode = node.getParent();
                if (parentNode != null) {
                    // The cast assumes every parent node in the tree holds an IconTreeItem value.
                    IconTreeItem parentValue = (IconTreeItem) parentNode.getValue();
                    if (parentValue != null && TextUtils.equals(parentValue.iconurl, value.getIconUrl())) {
                        iconContainer.setVisibility(View.GONE);
                    } else {
                        iconImageView.clearColorFilter();
                        ImageLoader.getInstance().loadUrl(mContext, value.getIconUrl(), iconImageView, 0);
                        iconContainer.setVisibility(View.VISIBLE);
                    }
                } else {
                    // A node without a parent has nothing to compare with, so its URL is always
                    // loaded.
                    iconImageView.clearColorFilter();
                    ImageLoader.getInstance().loadUrl(mContext, value.getIconUrl(), iconImageView, 0);
                    iconContainer.setVisibility(View.VISIBLE);
                }
            }
        } else {
            iconImageView.setImageResource(value.icon);
            // Resource icons are tinted with txtColor so the glyph matches the category, or is
            // white at night.
            iconImageView.setColorFilter(txtColor);
            iconContainer.setVisibility(View.VISIBLE);
        }

        // Tapping the icon flips the node's current expanded state through the owning tree view.
        iconImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!node.isExpanded()) {
                    getTreeView().expandNode(node);
                } else {
                    getTreeView().collapseNode(node);
                }
            }
        });

        arrowView = (ImageView) view.findViewById(R.id.arrow_icon);
        // The arrow shows only for nodes with at least one child; a null or empty child list hides
        // it.
        if (node.getChildren() != null && node.getChildren().size() > 0) {
            arrowView.setVisibility(View.VISIBLE);
        } else {
            arrowView.setVisibility(View.GONE);
        }
        arrowView.setColorFilter(isNight ? ThemeUtils.midGray : Color.parseColor("#9CA3AF"));

        tvValue.setTextColor(isNight ? ThemeUtils.light : Color.parseColor("#111827"));

        View divider = view.findViewById(R.id.divider);
        if (divider instanceof DividerView) {
            DividerView dv = (DividerView) divider;
            dv.setDividerColor(isNight ? ThemeUtils.dark2A : Color.parseColor("#F3F4F6"));
            // The 46dp horizontal margin applies only to DividerView; a plain View divider just
            // gets the color.
            dv.setHorizontalMargin(ScreenUtils.dpToPx(46f));
        } else if (divider != null) {
            divider.setBackgroundColor(isNight ? ThemeUtils.dark2A : Color.parseColor("#F3F4F6"));
        }

        // The last child of its parent hides its divider so the group ends without a line; a node
        // without a parent keeps the layout's default visibility.
        TreeNode parent = node.getParent();
        if (parent != null && parent.getChildren() != null) {
            List siblings = parent.getChildren();
            if (siblings.get(siblings.size() - 1) == node) {
                divider.setVisibility(View.GONE);
            } else {
                divider.setVisibility(View.VISIBLE);
            }
        }

        return view;
    }

    /**
     * Value object for one menu entry; mPos drives both the color category and the string id.
     */
    public static class IconTreeItem {

        public static final int MENU_TYPE_LINK = 1;
        public static final int MENU_TYPE_IMAGE = 2;
        public static final int MENU_TYPE_GENERIC = 0;
        public static final int MENU_TYPE_OTHER = 3;

        public static final int STYLE_DEFAULT = 0;
        public static final int STYLE_PREVIEW = 1;
        public static final int STYLE_NEW_OPEN = 2;
        public static final int STYLE_BACKGROUND_OPEN = 3;
        public static final int STYLE_FREE_COPY = 4;
        public static final int STYLE_COPY = 5;
        public static final int STYLE_SHARE = 6;
        public static final int STYLE_QRCODE = 7;
        private int mPos = -1;//菜单位置
        private int menuType = MENU_TYPE_GENERIC;

        public Bitmap bitmap;

        /**
         * A drawable resource id, or -1 to use bitmap or iconurl instead.
         */
        public int icon;
        public String iconurl;

        public String text;

        public String id;

        public String menuId;

        public String getIconUrl() {
            return iconurl;
        }

        public String getId() {
            return id;
        }

        public String getMenuId() {
            return menuId;
        }

        public int getMenuType() {
            return menuType;
        }

        public int getPos() {
            return mPos;
        }

        public IconTreeItem(int icon, String text, int pos, int menuType) {
            // Every constructor ends up here, so id is always the decimal form of pos, e.g. pos 12
            // gives id "12".
            this.icon = icon;
            this.text = text;
            this.id = String.valueOf(pos);
            mPos = pos;
            this.menuType = menuType;
        }

        public IconTreeItem(int icon, String text, int pos, int menuType, Bitmap bitmap, String menuId) {
            this(icon, text, pos, menuType);
            this.bitmap = bitmap;
            this.menuId = menuId;
        }

        /**
         * A plain entry: pos is the position as text, parsed back into an int.
         */
        public IconTreeItem(int icon, String text, String pos) {
            // Integer.parseInt throws NumberFormatException for null or non-numeric text. The
            // entry always gets MENU_TYPE_GENERIC, and so color category 0.
            this(icon, text, Integer.parseInt(pos), MENU_TYPE_GENERIC);
        }

        /**
         * An entry whose icon is loaded from iconurl (icon -1).
         */
        public IconTreeItem(String text, String pos, String iconurl, String menuId) {
            // Passing icon -1 sends createNodeView down the bitmap/URL path; bitmap stays null
            // here, so iconurl decides what is shown.
            this(-1, text, pos);
            this.iconurl = iconurl;
            this.menuId = menuId;
        }
    }
}
