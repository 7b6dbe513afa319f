/*
 * Shows a bottom popup that describes the page element picked in the web tab, whose details the
 * activity keeps in domInfo, and offers actions on it. show fills the fields from domInfo, dims
 * the window, resets the page's zoomHistory array and displays the popup. refreshRuleInfo
 * highlights the element with an injected style, and dismiss restores the window alpha and removes
 * that style. The parent and child buttons run page script that moves the page variable intouDom
 * and reports the new node through JSInterface.touedDom. The block and remove buttons turn the
 * shown data into ad rules through AdBlockManager, and refreshRuleInfo reads domInfo afresh on
 * each call, so it can redraw the popup whenever domInfo changes.
 */
package browser.view;

import android.annotation.SuppressLint;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.adblock.AdBlockManager;
import app.util.ScreenUtils;
import app.util.ToastUtils;
import app.util.UrlUtils;

import browser.ui.activities.HomeActivity;

import com.google.gson.Gson;
import com.norvanex.modulemain.R;

public class DomBlockPopup {

    private PopupWindow popupWindow;
    private HomeActivity activity;
    private LayoutInflater inflater;
    private final View rootPopup;
    private final View anchor;
    /**
     * Holds the generated element-hiding rule; the user may edit it, and the remove button applies
     * whatever text it holds when that text is non-empty.
     */
    private final EditText mReadExamEt;

    private final TextView id;
    private final TextView clz;
    /**
     * Shows the element's link behind an "href::" prefix, which the block button strips off again
     * before applying it.
     */
    private final TextView url;
    private final TextView msg;
    private final LinearLayout parent;
    private final TextView block;

    /**
     * Inflates the layout, wires every button and configures the PopupWindow; nothing appears
     * until show is called.
     */
    @SuppressLint("ParserError")
    public DomBlockPopup(HomeActivity activity, View anchor) {
        this.activity = activity;
        this.anchor = anchor;
        inflater = activity.getLayoutInflater();
        rootPopup = inflater.inflate(R.layout.window_dom_block, null);
        parent = rootPopup.findViewById(R.id.cl_root);
        mReadExamEt = (EditText) rootPopup.findViewById(R.id.et_exam);
        id = rootPopup.findViewById(R.id.et_rule_id);
        id.setOnClickListener(v -> {

        });
        clz = rootPopup.findViewById(R.id.et_rule_class);
        clz.setOnClickListener(v -> {

        });
        url = rootPopup.findViewById(R.id.et_rule_url);
        url.setOnClickListener(v -> {

        });
        msg = rootPopup.findViewById(R.id.et_rule_msg);
        msg.setOnClickListener(v -> {

        });

        TextView tv_parent = rootPopup.findViewById(R.id.tv_parent);
        tv_parent.setOnClickListener(v -> {
            // Saves the current node, climbs to its parent and pushes the saved node onto
            // window.zoomHistory only when a parent exists, so the child button can step back down
            // the same path; the node is then reported to the app through JSInterface.touedDom.
            activity.webTab.loadJs("javascript:var selectedElement = intouDom; intouDom=intouDom.parentElement;if(intouDom){window.zoomHistory.push(selectedElement);};JSInterface.touedDom(JSON.stringify(target_to_rules(intouDom)));");
        });
        TextView tv_child = rootPopup.findViewById(R.id.tv_child);
        tv_child.setOnClickListener(v -> {
            // Going down prefers the last node pushed by the parent button; only with an empty
            // history does it fall back to the first child of intouDom, and with neither,
            // intouDom is left unchanged.
            activity.webTab.loadJs("javascript:    var element ;\n" +
                    "            if (window.zoomHistory.length > 0) {\n" +
                    "                const previousElement = window.zoomHistory.pop(); // 从记录中取出上一个元素\n" +
                    "                element = previousElement;\n" +
                    "            } else if (intouDom && intouDom.children.length > 0) {\n" +
                    "                element = intouDom.children[0]; // 选中第一个子元素\n" +
                    "            }     if(element){\n" +
                    "         intouDom=element;\n" +
                    "JSInterface.touedDom(JSON.stringify(target_to_rules(intouDom)));\n" +
                    "     }");
        });


        block = rootPopup.findViewById(R.id.tv_block);
        block.setOnClickListener(v -> {
            String s = url.getText().toString().substring(6);
            AdBlockManager.getInstance().applyRules(s);
            activity.onAdRuleAdded();
            ToastUtils.showShortToastResource(activity, R.string.addsuccess);
        });
        TextView tv_quit = rootPopup.findViewById(R.id.tv_quit);
        tv_quit.setOnClickListener(v -> {
            dismiss();
        });
        TextView tv_remove = rootPopup.findViewById(R.id.tv_removead);
        tv_remove.setOnClickListener(v -> {
            // The element is detached on the page first; any exception in the rule work below is
            // swallowed, so the popup still closes.
            activity.webTab.loadJs("javascript:intouDom.remove();");
            try {
                String url = UrlUtils.getHost2(activity.webTab.getUrl());
                // The host is stored in domInfo before serialization, so the JSON handed to
                // removeAdByUserMarkRule carries it; the host is also passed on its own,
                // JSON-encoded into a quoted script string.
                activity.domInfo.setOrigin_host(url);
                String data = new Gson().toJson(activity.domInfo);
                activity.webTab.loadJs("javascript:removeAdByUserMarkRule( eval(" + data + ")," + new Gson().toJson(url) + ")");
                // The possibly edited rule text is applied as well, but only when the field is not
                // empty.
                String s = mReadExamEt.getText().toString();
                if (!TextUtils.isEmpty(s)) {
                    AdBlockManager.getInstance().applyRules(s);
                }
            } catch (Exception e) {

            }
            dismiss();
        });

        popupWindow = new PopupWindow(rootPopup, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // A non-null background, together with the outside-touchable and focusable flags below,
        // lets the PopupWindow close on an outside touch or Back.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // Closing by outside touch or Back bypasses the buttons, so the listener also goes through
        // dismiss to restore the alpha and remove the page highlight.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                dismiss();
            }
        });
        popupWindow.setAnimationStyle(R.style.BottomPopupWindow);// 设置动画
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.update();
        // The root must be focusable in touch mode to receive key events; Menu then closes a
        // showing popup, and other keys pass through unhandled.
        rootPopup.setFocusableInTouchMode(true);
        rootPopup.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_MENU && popupWindow.isShowing()) {
                    dismiss();
                    return true;
                }
                return false;
            }
        });
    }


    /**
     * Undoes show: the activity window alpha returns from 0.6 to 1, the highlight style element is
     * deleted by its id if present, then the window closes.
     */
    public void dismiss() {

        ScreenUtils.animateWindowAlpha(activity, 0.6f, 1f);
        activity.webTab.loadJs("javascript:(function(){let yjelemnt_idntify_css_old = document.querySelector(\"#yjelemnt_idntify_css\");if(yjelemnt_idntify_css_old){yjelemnt_idntify_css_old.remove();};})();");
        popupWindow.dismiss();
    }

    public boolean isShowing() {
        if (popupWindow != null) {
            return popupWindow.isShowing();
        }
        return false;
    }

    /**
     * Any exception is printed, and the fields after the failing step keep their previous values.
     */
    public void refreshRuleInfo() {
        try {
            id.setText("id::" + (!TextUtils.isEmpty(activity.domInfo.getId()) ? activity.domInfo.getId() : "此节点没有"));
            clz.setText("class::" + (!TextUtils.isEmpty(activity.domInfo.getClass_name()) ? activity.domInfo.getClass_name() : "此节点没有"));
            // href is preferred; src is used only when href is empty.
            String link = !TextUtils.isEmpty(activity.domInfo.getHref()) ? activity.domInfo.getHref() : activity.domInfo.getSrc();
            url.setText("href::" + link);
            if (TextUtils.isEmpty(link)) {
                block.setVisibility(View.GONE);
            } else {
                block.setVisibility(View.VISIBLE);
            }
            // convertRule yields a CSS selector S; with base URL B the rule reads "|B##S", and an
            // empty selector clears the field instead.
            String s = AdBlockManager.convertRule(activity.domInfo.getAll());
            if (!TextUtils.isEmpty(s)) {
                String rule = "|" + AdBlockManager.getInstance().getBaseUrl(activity.getCurrentTab().getUrl()) + "##" + s;
                mReadExamEt.setText(rule);
            } else {
                mReadExamEt.setText("");
            }

            // The message turns green when the element has an id or a class, and red when it has
            // neither.
            if (!TextUtils.isEmpty(activity.domInfo.getId()) || !TextUtils.isEmpty(activity.domInfo.getClass_name())) {
                msg.setText(R.string.dom_select_1);
                msg.setTextColor(activity.getResources().getColor(com.norvanex.modulefunc.R.color.button_green));
                msg.setBackgroundResource(R.drawable.ignore_button_green);
            } else {
                msg.setText(R.string.dom_select_0);
                msg.setTextColor(activity.getResources().getColor(com.norvanex.modulefunc.R.color.red));
                msg.setBackgroundResource(R.drawable.ignore_button_red);
            }

            // Any earlier highlight style is removed before the new one is added, so repeated
            // refreshes do not stack styles; Gson encodes "S {background…}" as a quoted JavaScript
            // string literal.
            String javascript = "(function(){let yjelemnt_idntify_css_old = document.querySelector(\"#yjelemnt_idntify_css\");if(yjelemnt_idntify_css_old){yjelemnt_idntify_css_old.remove();};" +
                    "var yjelemnt_idntify_css = document.createElement(\"style\");\n" +
                    "        yjelemnt_idntify_css.id = 'yjelemnt_idntify_css';\n" +
                    "        yjelemnt_idntify_css.innerText = " +
                    new Gson().toJson(s + " {background: #d1bffb!important;border:5px solid red!important}") + ";\n" +
                    "        document.getElementsByTagName('head')[0].appendChild(yjelemnt_idntify_css);\n" +
                    "})();";
            activity.webTab.loadJs(javascript);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Fields are filled before the window appears; resetting zoomHistory on each show keeps the
     * child button from walking back through nodes from an earlier session and ensures the array
     * exists for both scripts.
     */
    public void show() {
        refreshRuleInfo();
        ScreenUtils.animateWindowAlpha(activity, 1f, 0.6f);
        popupWindow.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
        activity.webTab.loadJs("javascript:window.zoomHistory = []");

    }
}
