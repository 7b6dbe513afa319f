/*
 * Binds a list of settings rows into a ListView, where each SettleActivityBean's type picks the
 * row form: BUTTOM rows show an arrow, SELECT rows an arrow and a status text, SBLIT a section
 * subtitle, MAINTITLE a main title, and SWITCH or any other type a switch. Consecutive control
 * rows (BUTTOM, SELECT, SWITCH) are drawn as one grouped card: getView checks each row's
 * neighbours with isNotContrlItem and asks setCardBackground for a fully rounded, top, bottom or
 * square-cornered piece. SettleAdapterControl.isEnabled chooses between the ThemeUtils palette
 * with drawn backgrounds and the day constants with drawable resources. The adapter keeps its own
 * copy of the list, which notifyDataSetChanged(ArrayList) replaces.
 */
package com.norvanex.modulebase.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import cn.rainsee.widget.DividerView;

import com.norvanex.modulebase.R;
import com.norvanex.modulebase.beans.SettleActivityBean;

import java.util.ArrayList;

import app.util.ScreenUtils;
import app.util.ThemeUtils;

public class Settlev2Adapter extends BaseAdapter {

    private static final int COLOR_TEXT_PRIMARY_DAY = Color.parseColor("#111827");
    private static final int COLOR_TEXT_SECONDARY_DAY = Color.parseColor("#6B7280");
    private static final int COLOR_ICON_WEAK_DAY = Color.parseColor("#9CA3AF");
    private static final int COLOR_DIVIDER_DAY = Color.parseColor("#E5E7EB");
    private static final int COLOR_DISABLED_DAY = Color.parseColor("#9CA3AF");
    private static final int COLOR_DISABLED_NIGHT = ThemeUtils.colorMidGray;
    private static final int COLOR_SELECTED_NIGHT = ThemeUtils.colorBlue;

    /**
     * Adapter-owned copy made in the constructors; getSettleActivityBeans hands out this same
     * list, so edits through it change the rows but show only after a notify.
     */
    ArrayList<SettleActivityBean> settleActivityBeans;
    private Context mContext;
    SettleAdapterControl settleAdapterCtrol;
    /**
     * pos value of the item whose title is drawn as checked; -1 by default, so no row is marked
     * unless some item's pos is -1.
     */
    private int mCheckOne = -1;

    public Settlev2Adapter(ArrayList<SettleActivityBean> settleActivityBeans, Context mContext, SettleAdapterControl settleAdapterCtrol) {
        this.settleActivityBeans = new ArrayList<>(settleActivityBeans);
        this.mContext = mContext;
        this.settleAdapterCtrol = settleAdapterCtrol;
    }

    /**
     * Same copy of the list as the other constructor, plus the pos of the item to mark as checked.
     */
    public Settlev2Adapter(ArrayList<SettleActivityBean> settleActivityBeans, Context mContext, SettleAdapterControl settleAdapterCtrol, int mCheckOne) {
        this.settleActivityBeans = new ArrayList<>(settleActivityBeans);
        this.mContext = mContext;
        this.settleAdapterCtrol = settleAdapterCtrol;
        this.mCheckOne = mCheckOne;
    }

    public interface SettleAdapterControl {
        boolean isEnabled();
    }

    @Override
    public int getCount() {
        return settleActivityBeans.size();
    }

    @Override
    public SettleActivityBean getItem(int i) {
        return settleActivityBeans.get(i);
    }

    public ArrayList<SettleActivityBean> getSettleActivityBeans() {
        return settleActivityBeans;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SettleViewHolder holder;
        // A recycled view is reused only if it carries a SettleViewHolder tag; any other view is
        // replaced by a fresh inflation, which stores its holder as the tag.
        if (convertView == null || !(convertView.getTag() instanceof SettleViewHolder)) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_settle_beanv2, parent, false);
            holder = new SettleViewHolder();
            holder.titleView = convertView.findViewById(R.id.tv_title);
            holder.statusView = convertView.findViewById(R.id.tv_status);
            holder.switchView = convertView.findViewById(R.id.sc_status);
            holder.goIcon = convertView.findViewById(R.id.iv_go);
            holder.subtitleView = convertView.findViewById(R.id.tv_subtitle);
            holder.intoView = convertView.findViewById(R.id.tv_into);
            holder.mainTitleView = convertView.findViewById(R.id.tv_main);
            holder.rootLayout = convertView.findViewById(R.id.ll_root);
            holder.divider = convertView.findViewById(R.id.dv);
            holder.iconView = convertView.findViewById(R.id.iv_icon);
            holder.iconBgView = convertView.findViewById(R.id.fl_icon_bg);
            holder.titleRoom = convertView.findViewById(R.id.ll_titleroom);
            convertView.setTag(holder);
        } else {
            holder = (SettleViewHolder) convertView.getTag();
        }
        // Any exception while binding is printed and swallowed, and the view is returned bound as
        // far as it got.
        try {
            SettleActivityBean tmp = settleActivityBeans.get(position);
            if (tmp != null) {
                SettleAdapter.ItemType type = tmp.getType();
                // Recycled rows keep state from their previous item, so background, divider and
                // gravity are reset first; rows that are not control rows end with no background.
                holder.rootLayout.setBackgroundResource(0);
                holder.divider.setVisibility(View.GONE);
                holder.titleView.setGravity(android.view.Gravity.CENTER_VERTICAL);

                // Control rows form card groups broken by any other type. For types [SBLIT,
                // SWITCH, SELECT, SBLIT, BUTTOM]: row 1 has a non-control row before it and a
                // control row after it, so it gets shape 1 with a divider; row 2 has SBLIT after
                // it, so it gets shape 2; row 4 is last and follows SBLIT, so it gets shape 0.
                if (type == SettleAdapter.ItemType.BUTTOM
                        || type == SettleAdapter.ItemType.SELECT
                        || type == SettleAdapter.ItemType.SWITCH) {
                    boolean enabled = settleAdapterCtrol.isEnabled();
                    // The last row has no next item; it is a lone card only after a SBLIT, and
                    // otherwise closes a group with bottom corners. In a one-item list there is no
                    // previous row, so that item takes the bottom-corner shape.
                    if (position == settleActivityBeans.size() - 1) {
                        SettleActivityBean preTmp = position > 0 ? settleActivityBeans.get(position - 1) : null;
                        if (preTmp != null && preTmp.getType() == SettleAdapter.ItemType.SBLIT) {
                            setCardBackground(holder.rootLayout, enabled, 0);
                        } else {
                            setCardBackground(holder.rootLayout, enabled, 2);
                            holder.divider.setVisibility(View.GONE);
                        }
                    } else if (position > 0) {
                        // 中间的卡片逻辑
                        SettleActivityBean preTmp = settleActivityBeans.get(position - 1);
                        SettleActivityBean nextTmp = settleActivityBeans.get(position + 1);

                        // Middle rows look both ways: non-control on both sides gives a lone card,
                        // only before starts a group, only after ends it, and neither gives a
                        // square middle piece. The divider shows exactly when the next row is a
                        // control row.
                        if (isNotContrlItem(preTmp) && isNotContrlItem(nextTmp)) {
                            setCardBackground(holder.rootLayout, enabled, 0);
                            holder.divider.setVisibility(View.GONE);
                        } else if (isNotContrlItem(preTmp)) {
                            setCardBackground(holder.rootLayout, enabled, 1);
                            holder.divider.setVisibility(View.VISIBLE);
                        } else if (isNotContrlItem(nextTmp)) {
                            setCardBackground(holder.rootLayout, enabled, 2);
                            holder.divider.setVisibility(View.GONE);
                        } else {
                            setCardBackground(holder.rootLayout, enabled, 3);
                            holder.divider.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // First row of a longer list: with no previous item, it is a lone card
                        // when the next row is not a control row, and otherwise it opens a group.
                        if (isNotContrlItem(settleActivityBeans.get(position + 1))) {
                            setCardBackground(holder.rootLayout, enabled, 0);
                        } else {
                            setCardBackground(holder.rootLayout, enabled, 1);
                            holder.divider.setVisibility(View.VISIBLE);
                        }
                    }
                }

                // -1 means no icon, which hides the icon background frame; otherwise the frame is
                // tinted from the item's pos.
                int ico = tmp.getIcon();
                if (ico != -1) {
                    holder.iconBgView.setVisibility(View.VISIBLE);
                    holder.iconView.setImageResource(ico);
                    setIconColorByPos(holder, tmp.getPos());
                } else {
                    holder.iconBgView.setVisibility(View.GONE);
                }

                // The intro text starts hidden on each bind and is shown below only when a
                // resource id or a non-empty string is present; the resource id wins when both
                // exist.
                holder.intoView.setVisibility(View.GONE);
                if (type == SettleAdapter.ItemType.BUTTOM) {
                    holder.statusView.setVisibility(View.GONE);
                    holder.switchView.setVisibility(View.GONE);
                    holder.goIcon.setVisibility(View.VISIBLE);
                } else if (type == SettleAdapter.ItemType.SELECT) {
                    holder.statusView.setVisibility(View.VISIBLE);
                    holder.switchView.setVisibility(View.GONE);
                    holder.goIcon.setVisibility(View.VISIBLE);
                } else if (type == SettleAdapter.ItemType.SBLIT) {
                    holder.statusView.setVisibility(View.GONE);
                    holder.switchView.setVisibility(View.GONE);
                    holder.goIcon.setVisibility(View.GONE);
                    holder.titleView.setGravity(android.view.Gravity.CENTER);
                } else if (type == SettleAdapter.ItemType.MAINTITLE) {
                    holder.statusView.setVisibility(View.GONE);
                    holder.switchView.setVisibility(View.GONE);
                    holder.goIcon.setVisibility(View.GONE);
                    holder.titleView.setGravity(android.view.Gravity.CENTER);
                } else {
                    holder.statusView.setVisibility(View.GONE);
                    holder.switchView.setVisibility(View.VISIBLE);
                    holder.goIcon.setVisibility(View.GONE);
                }

                if (tmp.getSmallIntro() != -1) {
                    holder.intoView.setVisibility(View.VISIBLE);
                    holder.intoView.setText(tmp.getSmallIntro());
                } else if (!TextUtils.isEmpty(tmp.getSmallIntroStr())) {
                    holder.intoView.setVisibility(View.VISIBLE);
                    holder.intoView.setText(tmp.getSmallIntroStr());
                }

                // Base palette: ThemeUtils colors when the control reports enabled, the *_DAY
                // constants otherwise. A null control counts as not enabled here.
                boolean isEnable = settleAdapterCtrol != null && settleAdapterCtrol.isEnabled();
                if (isEnable) {
                    holder.titleView.setTextColor(ThemeUtils.colorLight);
                    holder.mainTitleView.setTextColor(ThemeUtils.colorLight);
                    holder.statusView.setTextColor(ThemeUtils.colorGray);
                    holder.intoView.setTextColor(ThemeUtils.colorGray);
                    holder.subtitleView.setTextColor(ThemeUtils.colorGray);
                    holder.goIcon.setColorFilter(ThemeUtils.colorMidGray);
                    holder.divider.setDividerColor(ThemeUtils.colorDark2A);
                } else {
                    holder.titleView.setTextColor(COLOR_TEXT_PRIMARY_DAY);
                    holder.mainTitleView.setTextColor(COLOR_TEXT_PRIMARY_DAY);
                    holder.statusView.setTextColor(COLOR_TEXT_SECONDARY_DAY);
                    holder.intoView.setTextColor(COLOR_TEXT_SECONDARY_DAY);
                    holder.subtitleView.setTextColor(COLOR_TEXT_SECONDARY_DAY);
                    holder.goIcon.setColorFilter(COLOR_ICON_WEAK_DAY);
                    holder.divider.setDividerColor(COLOR_DIVIDER_DAY);
                }

                // Runs after the palette, so it overrides the intro color for this one pos value
                // only.
                if (tmp.getPos() == 481) {
                    holder.intoView.setTextColor(Color.parseColor("#EF4444"));
                }

                // A bean marked not enabled gets a muted title and loses its arrow. The muted
                // color follows the same enabled flag as the palette.
                if (!tmp.isEnable()) {
                    holder.titleView.setTextColor(isEnable ? COLOR_DISABLED_NIGHT : COLOR_DISABLED_DAY);
                    holder.goIcon.setVisibility(View.GONE);
                }

                // Checked last among the title colors, so a checked row's color wins over the
                // disabled color.
                if (settleActivityBeans.get(position).getPos() == mCheckOne) {
                    holder.titleView.setTextColor(isEnable ? COLOR_SELECTED_NIGHT : Color.RED);
                }

                // SBLIT rows show only the subtitle; every other type shows the root row again,
                // undoing what a recycled SBLIT view had hidden.
                if (type == SettleAdapter.ItemType.SBLIT) {
                    holder.subtitleView.setVisibility(View.VISIBLE);
                    holder.rootLayout.setVisibility(View.GONE);
                } else {
                    holder.subtitleView.setVisibility(View.GONE);
                    holder.rootLayout.setVisibility(View.VISIBLE);
                }

                // titleRoom is made visible for every row and hidden again only for SBLIT, again
                // because views are reused.
                holder.titleRoom.setVisibility(View.VISIBLE);
                if (type == SettleAdapter.ItemType.SBLIT) {
                    holder.subtitleView.setVisibility(View.VISIBLE);
                    holder.subtitleView.setText(settleActivityBeans.get(position).getName());
                    holder.titleView.setVisibility(View.GONE);
                    holder.mainTitleView.setVisibility(View.GONE);
                    holder.titleRoom.setVisibility(View.GONE);
                } else if (type == SettleAdapter.ItemType.MAINTITLE) {
                    // MAINTITLE shows its name in mainTitleView and hides the root row, so it has
                    // neither a card nor controls.
                    holder.subtitleView.setVisibility(View.GONE);
                    holder.mainTitleView.setText(settleActivityBeans.get(position).getName());
                    holder.titleView.setVisibility(View.GONE);
                    holder.mainTitleView.setVisibility(View.VISIBLE);
                    holder.rootLayout.setVisibility(View.GONE);
                } else {
                    holder.subtitleView.setVisibility(View.GONE);
                    holder.titleView.setVisibility(View.VISIBLE);
                    holder.mainTitleView.setVisibility(View.GONE);
                }

                // The status text and the switch state both come from getIntro: the switch is on
                // only when the intro equals "0", and a null intro leaves it off.
                holder.statusView.setText(settleActivityBeans.get(position).getIntro());
                holder.titleView.setText(settleActivityBeans.get(position).getName());
                holder.switchView.setChecked(TextUtils.equals(settleActivityBeans.get(position).getIntro(), "0"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    /**
     * Caches the row's views so a recycled row is rebound without repeated findViewById lookups.
     */
    class SettleViewHolder {

        LinearLayout rootLayout;
        TextView titleView;
        TextView statusView;
        ImageView goIcon;
        SwitchCompat switchView;
        LinearLayout titleRoom;
        TextView subtitleView;
        TextView mainTitleView;
        TextView intoView;
        DividerView divider;
        View iconBgView;
        ImageView iconView;
    }

    /**
     * True for SBLIT, MAINTITLE, any other type outside the three control types, and a null type.
     * getView uses it to find where a card group starts and ends.
     */
    public boolean isNotContrlItem(SettleActivityBean tmp) {
        return (tmp.getType() != SettleAdapter.ItemType.BUTTOM
                && tmp.getType() != SettleAdapter.ItemType.SELECT
                && tmp.getType() != SettleAdapter.ItemType.SWITCH);
    }

    /**
     * Replaces the contents of the adapter's own copy of the list, so the caller's list is not
     * kept. The new items are copied before clearing, so this adapter's own list from
     * getSettleActivityBeans() may be passed back.
     */
    public void notifyDataSetChanged(ArrayList<SettleActivityBean> newBeans) {
        ArrayList<SettleActivityBean> copy = new ArrayList<>(newBeans);
        this.settleActivityBeans.clear();
        this.settleActivityBeans.addAll(copy);
        // Makes the ListView call getView again so it shows the new contents.
        super.notifyDataSetChanged();
    }

    /**
     * Here position is a shape code, not a list index: 0 rounds all corners, 1 the top corners, 2
     * the bottom corners, 3 none. Any other code gives an unrounded drawn card when enabled and
     * leaves the background untouched otherwise.
     */
    private void setCardBackground(View view, boolean isEnabled, int position) {
        if (isEnabled) {
            GradientDrawable background = new GradientDrawable();
            background.setColor(ThemeUtils.colorNearBlack);
            background.setStroke(ScreenUtils.dpToPx(1.0F), ThemeUtils.colorDark2A);
            float radius = ScreenUtils.dpToPx(24.0F);

            switch (position) {
                case 0:
                    background.setCornerRadius(radius);
                    break;
                case 1:
                    // Radii come in x/y pairs clockwise from top-left, so the first four values
                    // round the top-left and top-right corners.
                    background.setCornerRadii(new float[]{radius, radius, radius, radius, 0, 0, 0, 0});
                    break;
                case 2:
                    background.setCornerRadii(new float[]{0, 0, 0, 0, radius, radius, radius, radius});
                    break;
                case 3:
                    background.setCornerRadius(0);
                    break;
            }
            view.setBackground(background);
        } else {
            // When not enabled, prebuilt drawables supply the same four shapes.
            switch (position) {
                case 0:
                    view.setBackgroundResource(R.drawable.bg_settings_card);
                    break;
                case 1:
                    view.setBackgroundResource(R.drawable.bg_settings_card_top);
                    break;
                case 2:
                    view.setBackgroundResource(R.drawable.bg_settings_card_bottom);
                    break;
                case 3:
                    view.setBackgroundResource(R.drawable.bg_settings_card_center);
                    break;
            }
        }
    }

    // Night-mode icon background color for an item id
    private int resolveNightIconBg(int pos) {
        // Groups pos 1 and 6, then 2, 4 and 5, then 3, the same way the first cases of
        // setIconColorByPos do; any other pos falls back to colorIconDefault.
        switch (pos) {
            case 1:
            case 6:
                return ThemeUtils.colorPink;
            case 2:
            case 4:
            case 5:
                return ThemeUtils.colorBlue;
            case 3:
                return ThemeUtils.colorCyan;
            default:
                return ThemeUtils.colorIconDefault;
        }
    }

    /**
     * Picks a background and icon color resource pair from the item's pos; any pos not listed
     * keeps the gray pair. For example, pos 94 selects the green pair and pos 7 stays gray. Case
     * 499 is the only one that uses the accent background with a white icon.
     */
    private void setIconColorByPos(SettleViewHolder holder, int pos) {
        int bgColor = R.color.icon_gray_bg;
        int iconColor = R.color.icon_gray;

        switch (pos) {
            case 1:
            case 6:
                bgColor = R.color.icon_pink_bg;
                iconColor = R.color.icon_pink;
                break;
            case 2:
            case 4:
            case 5:
                bgColor = R.color.icon_blue_bg;
                iconColor = R.color.icon_blue;
                break;
            case 3:
                bgColor = R.color.icon_cyan_bg;
                iconColor = R.color.icon_cyan;
                break;
            case 16:
            case 18:
            case 34:
            case 322:
            case 343:
            case 365:
            case 481:
                bgColor = R.color.icon_blue_bg;
                iconColor = R.color.icon_blue;
                break;
            case 20:
            case 31:
            case 98:
            case 300:
                bgColor = R.color.icon_orange_bg;
                iconColor = R.color.icon_orange;
                break;
            case 94:
                bgColor = R.color.icon_green_bg;
                iconColor = R.color.icon_green;
                break;
            case 95:
                bgColor = R.color.icon_orange_bg;
                iconColor = R.color.icon_orange;
                break;
            case 96:
                bgColor = R.color.icon_pink_bg;
                iconColor = R.color.icon_pink;
                break;
            case 100:
            case 310:
                bgColor = R.color.icon_purple_bg;
                iconColor = R.color.icon_purple;
                break;
            case 102:
                bgColor = R.color.icon_red_bg;
                iconColor = R.color.icon_red;
                break;
            case 302:
            case 329:
            case 376:
                bgColor = R.color.icon_green_bg;
                iconColor = R.color.icon_green;
                break;
            case 304:
            case 475:
            case 503:
                bgColor = R.color.icon_cyan_bg;
                iconColor = R.color.icon_cyan;
                break;
            case 413:
                bgColor = R.color.icon_pink_bg;
                iconColor = R.color.icon_pink;
                break;
            case 498:
                bgColor = R.color.icon_purple_bg;
                iconColor = R.color.icon_purple;
                break;
            case 499:
                bgColor = R.color.settings_accent;
                iconColor = android.R.color.white;
                break;
            case 500:
                bgColor = R.color.icon_pink_bg;
                iconColor = R.color.icon_pink;
                break;
            case 494:
                bgColor = R.color.icon_indigo_bg;
                iconColor = R.color.icon_indigo;
                break;
            case 306:
            case 307:
                bgColor = R.color.icon_blue_bg;
                iconColor = R.color.icon_blue;
                break;
            default:
                break;
        }

        // mutate gives this view its own drawable state, so recoloring does not spread to other
        // views that share the inflated background. A view without a GradientDrawable gets a new
        // one, which starts with no corner radius.
        Drawable bg = holder.iconBgView.getBackground();
        GradientDrawable shape;
        if (bg instanceof GradientDrawable) {
            shape = (GradientDrawable) bg.mutate();
        } else {
            shape = new GradientDrawable();
            holder.iconBgView.setBackground(shape);
        }
        shape.setColor(mContext.getResources().getColor(bgColor));
        // The radius is set on every bind because a newly created shape has none.
        shape.setCornerRadius(ScreenUtils.dpToPx(14.0F));
        holder.iconView.setColorFilter(mContext.getResources().getColor(iconColor));
    }
}
