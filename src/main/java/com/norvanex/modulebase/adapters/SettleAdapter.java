/*
 * A ListView adapter that renders settings rows from SettleActivityBean items and picks which
 * widgets show from each bean's ItemType. It copies the input list at construction and refills
 * that copy in notifyDataSetChanged, so later edits to the caller's own list appear only after
 * that call. getView inflates a fresh row each time and applies the icon, type layout, intro text
 * and night or light colors. It then greys out disabled rows and paints red the row whose pos
 * matches mCheckOne. The icon choice follows the application flag, while text colors follow the
 * injected NightModeChecker.
 */
package com.norvanex.modulebase.adapters;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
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
import com.norvanex.modulebase.globalvariable.BaseApplication;

import java.util.ArrayList;

public class SettleAdapter extends BaseAdapter {

    /**
     * Supplies the night-mode decision for text, chevron and divider colors; with a null checker,
     * getView uses light colors.
     */
    public interface NightModeChecker {
        boolean isNightMode();
    }

    ArrayList<SettleActivityBean> settleActivityBeans;
    private Context mContext;
    NightModeChecker settleAdapterCtrol;
    /**
     * The bean pos value to paint red; it stays -1 with the three-argument constructor.
     */
    private int mCheckOne = -1;

    public SettleAdapter(ArrayList<SettleActivityBean> settleActivityBeans, Context context, NightModeChecker back) {
        // Copied so the adapter owns its list; a null argument throws here.
        this.settleActivityBeans = new ArrayList<>(settleActivityBeans);
        mContext = context;
        this.settleAdapterCtrol = back;
    }

    public SettleAdapter(ArrayList<SettleActivityBean> settleActivityBeans, Context context, NightModeChecker back, int mCheckOne) {
        this.settleActivityBeans = new ArrayList<>(settleActivityBeans);
        mContext = context;
        this.settleAdapterCtrol = back;
        this.mCheckOne = mCheckOne;
    }

    @Override
    public int getCount() {
        return settleActivityBeans.size();
    }

    /**
     * Returns the internal copy, not the list passed in; getView reads it at each redraw.
     */
    public ArrayList<SettleActivityBean> getSettleActivityBeans() {
        return settleActivityBeans;
    }

    @Override
    public SettleActivityBean getItem(int position) {
        return settleActivityBeans.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when rows are inserted or removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is ignored, so no gravity, color or
        // visibility carries over from a row of another type.
        View v = View.inflate(mContext, R.layout.item_settle_bean, null);
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.tvTitle = v.findViewById(R.id.tv_title);
        viewHolder.tvStatus = v.findViewById(R.id.tv_status);
        viewHolder.scStatus = v.findViewById(R.id.sc_status);
        viewHolder.ivGo = v.findViewById(R.id.iv_go);
        viewHolder.tvSubtitle = v.findViewById(R.id.tv_subtitle);
        viewHolder.tvInto = v.findViewById(R.id.tv_into);
        viewHolder.tvMain = v.findViewById(R.id.tv_main);
        viewHolder.llRoot = v.findViewById(R.id.ll_root);
        viewHolder.dvDivider = v.findViewById(R.id.dv);
        viewHolder.ivIcon = v.findViewById(R.id.iv_icon);
        viewHolder.llTitleRoom = v.findViewById(R.id.ll_titleroom);
        SettleActivityBean s;
        // Any exception while binding is printed, and the row is returned as bound up to that
        // point.
        try {
            s = settleActivityBeans.get(position);
            if (s != null) {
                SettleAdapter.ItemType type = s.getType();
                int icon = s.getIcon();
                // -1 means no icon; in night mode a night icon is used when set, otherwise the day
                // icon.
                if (icon != -1) {
                    viewHolder.ivIcon.setVisibility(View.VISIBLE);
                    // The icon reads the application's nightMode field, while the text colors
                    // below use the injected checker, so the two follow separate sources.
                    if (BaseApplication.getAppContext().nightMode) {
                        if (s.getIconNight() != -1) {
                            viewHolder.ivIcon.setImageResource(s.getIconNight());
                        } else {
                            viewHolder.ivIcon.setImageResource(icon);
                        }
                    } else {
                        viewHolder.ivIcon.setImageResource(icon);
                    }
                } else {
                    viewHolder.ivIcon.setVisibility(View.GONE);
                }
                // defaults
                viewHolder.tvInto.setVisibility(View.GONE);
                // Divider visible by default
                viewHolder.dvDivider.setVisibility(View.VISIBLE);

                // BUTTOM shows only the chevron, SELECT shows status text plus chevron, SBLIT and
                // MAINTITLE show neither and center the title, and SWITCH, NONE and any other type
                // show the switch.
                if (type == SettleAdapter.ItemType.BUTTOM) {
                    viewHolder.tvStatus.setVisibility(View.GONE);
                    viewHolder.scStatus.setVisibility(View.GONE);
                    viewHolder.ivGo.setVisibility(View.VISIBLE);
                } else if (type == SettleAdapter.ItemType.SELECT) {
                    viewHolder.tvStatus.setVisibility(View.VISIBLE);
                    viewHolder.scStatus.setVisibility(View.GONE);
                    viewHolder.ivGo.setVisibility(View.VISIBLE);
                } else if (type == SettleAdapter.ItemType.SBLIT) {
                    viewHolder.tvStatus.setVisibility(View.GONE);
                    viewHolder.scStatus.setVisibility(View.GONE);
                    viewHolder.ivGo.setVisibility(View.GONE);
                    // Among all types only SBLIT also hides the divider here.
                    viewHolder.dvDivider.setVisibility(View.GONE);
                    viewHolder.tvTitle.setGravity(Gravity.CENTER);
                } else if (type == SettleAdapter.ItemType.MAINTITLE) {
                    viewHolder.tvStatus.setVisibility(View.GONE);
                    viewHolder.scStatus.setVisibility(View.GONE);
                    viewHolder.ivGo.setVisibility(View.GONE);
                    viewHolder.tvTitle.setGravity(Gravity.CENTER);

                } else {
                    viewHolder.tvStatus.setVisibility(View.GONE);
                    viewHolder.scStatus.setVisibility(View.VISIBLE);
                    viewHolder.ivGo.setVisibility(View.GONE);
                }
                // A resource-id intro wins over the string intro; with neither, tvInto stays
                // hidden from the default set above.
                if (s.getSmallIntro() != -1) {
                    viewHolder.tvInto.setVisibility(View.VISIBLE);
                    viewHolder.tvInto.setText(s.getSmallIntro());
                } else if (!TextUtils.isEmpty(s.getSmallIntroStr())) {
                    viewHolder.tvInto.setVisibility(View.VISIBLE);
                    viewHolder.tvInto.setText(s.getSmallIntroStr());
                }
                // Night colors when the control reports night mode, else light colors
                if (settleAdapterCtrol != null && settleAdapterCtrol.isNightMode()) {
                    // Primary text #FFFFFF, secondary #9CA3AF
                    viewHolder.tvTitle.setTextColor(Color.WHITE);
                    viewHolder.tvMain.setTextColor(Color.WHITE);
                    // In night mode status, intro and subtitle share one fixed secondary color.
                    viewHolder.tvStatus.setTextColor(Color.parseColor("#9CA3AF"));
                    viewHolder.tvInto.setTextColor(Color.parseColor("#9CA3AF"));
                    viewHolder.tvSubtitle.setTextColor(Color.parseColor("#9CA3AF"));
                    // Tint chevron white in night mode
                    if (viewHolder.ivGo != null) {
                        viewHolder.ivGo.setColorFilter(Color.WHITE);
                    }
                    // Divider color dark separator
                    if (viewHolder.dvDivider != null) {
                        viewHolder.dvDivider.setBackgroundColor(Color.parseColor("#374151"));
                    }
                } else {
                    // Light mode typography
                    viewHolder.tvTitle.setTextColor(Color.BLACK);
                    viewHolder.tvMain.setTextColor(Color.BLACK);
                    // Light mode sets only the title, main and status colors; intro, subtitle,
                    // chevron tint and divider keep the values from the freshly inflated layout.
                    viewHolder.tvStatus.setTextColor(Color.parseColor("#6B7280"));
                }
                // Disabled rows replace the mode color with light gray and drop the chevron, even
                // for BUTTOM and SELECT rows.
                if (!s.isEnable()) {
                    viewHolder.tvTitle.setTextColor(Color.LTGRAY);
                    viewHolder.ivGo.setVisibility(View.GONE);
                }
                // Checked after the disabled rule, so a matching row shows red even when disabled;
                // for example, with mCheckOne 3, a bean whose getPos() is 3 gets a red title.
                if (settleActivityBeans.get(position).getPos() == mCheckOne) {
                    viewHolder.tvTitle.setTextColor(Color.RED);
                }
                // The title container is shown by default and hidden again only for SBLIT.
                viewHolder.llTitleRoom.setVisibility(View.VISIBLE);
                // SBLIT shows its name as the subtitle, MAINTITLE shows it in tvMain and hides
                // llRoot and the divider, and other types use tvTitle.
                if (type == SettleAdapter.ItemType.SBLIT) {
                    viewHolder.tvSubtitle.setVisibility(View.VISIBLE);
                    viewHolder.tvSubtitle.setText(settleActivityBeans.get(position).getName());
                    viewHolder.tvTitle.setVisibility(View.GONE);
                    viewHolder.tvMain.setVisibility(View.GONE);
                    viewHolder.llTitleRoom.setVisibility(View.GONE);
                } else if (type == SettleAdapter.ItemType.MAINTITLE) {
                    viewHolder.tvSubtitle.setVisibility(View.GONE);
                    viewHolder.tvMain.setText(settleActivityBeans.get(position).getName());
                    viewHolder.tvTitle.setVisibility(View.GONE);
                    viewHolder.tvMain.setVisibility(View.VISIBLE);
                    viewHolder.llRoot.setVisibility(View.GONE);
                    viewHolder.dvDivider.setVisibility(View.GONE);
                } else {
                    viewHolder.tvSubtitle.setVisibility(View.GONE);
                    viewHolder.tvTitle.setVisibility(View.VISIBLE);
                    viewHolder.tvMain.setVisibility(View.GONE);
                }
                // The status text and the switch state both come from getIntro(): the switch is on
                // only when the intro equals "0", so "0" gives checked and "1" or null gives
                // unchecked.
                viewHolder.tvStatus.setText(settleActivityBeans.get(position).getIntro());
                viewHolder.tvTitle.setText(settleActivityBeans.get(position).getName());
                viewHolder.scStatus.setChecked(TextUtils.equals(settleActivityBeans.get(position).getIntro(), "0"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return v;
    }

    /**
     * Holds the view lookups for a single bind only; it is never attached to the row as a tag.
     */
    class ViewHolder {
        TextView tvTitle;
        TextView tvStatus;
        SwitchCompat scStatus;
        ImageView ivGo;
        TextView tvSubtitle;
        TextView tvMain;
        DividerView dvDivider;
        ImageView ivIcon;
        TextView tvInto;
        LinearLayout llRoot;
        LinearLayout llTitleRoom;
    }

    /**
     * getView gives BUTTOM, SELECT, SBLIT and MAINTITLE their own branches, while SWITCH and NONE
     * share the branch that shows the switch.
     */
    public enum ItemType {
        BUTTOM,//按钮类 - 功能直接
        SELECT,//多选类- 显示目前选中的
        SWITCH,//拨动类 - self define
        SBLIT,//分割线
        MAINTITLE, NONE
    }

    /**
     * The internal list is cleared before b1 is added, so passing the adapter's own list from
     * getSettleActivityBeans leaves it empty, and a null b1 throws after the clear.
     */
    public void notifyDataSetChanged(ArrayList<SettleActivityBean> b1) {
        settleActivityBeans.clear();
        settleActivityBeans.addAll(b1);
        super.notifyDataSetChanged();
    }
}
