/*
 * Handles the OK button of the custom-engine input dialog. It saves the typed text, rebuilds the
 * manager's engine list from the built-in engines plus entries parsed from that text, and reopens
 * the engine switcher with the context, icon view and listener held by the binder. The text is
 * read as one engine per line, each either a bare URL template or a name and URL joined by '$'.
 * Each rebuilt list ends with an entry whose URL is empty, which the item listener treats as the
 * row that reopens this dialog.
 */
package com.norvanex.modulewebbase.utils;

import android.text.TextUtils;
import android.view.View;

import com.kongzue.dialog.interfaces.OnInputDialogButtonClickListener;
import com.kongzue.dialog.util.BaseDialog;
import com.norvanex.modulenetrequest.model.SearchEnigneBean;
import com.norvanex.modulewebbase.R;

import java.util.ArrayList;

import app.prefs.BrowserSettings;
import app.util.StringTools;
import app.util.ToastUtils;

/**
 * Holds the item listener only to reach its binder, which carries the manager, context, icon view
 * and selection listener this handler reuses.
 */
class EngineInputClickListener implements OnInputDialogButtonClickListener {
    final EngineItemClickListener itemListener;

    EngineInputClickListener(EngineItemClickListener itemListener) {
        this.itemListener = itemListener;
    }

    @Override
    public boolean onClick(BaseDialog baseDialog, View v, String inputStr) {
        // Starts from a copy of the built-in engines so custom entries are added afresh rather
        // than piling onto the current list; if copying throws, the list starts empty.
        ArrayList<SearchEnigneBean> beans = new ArrayList<>();
        try {
            beans.addAll(itemListener.binder.manager.builtinEngines);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Empty input clears the saved text and restores what the manager builds when nothing is
        // saved: the built-in engines plus one placeholder entry with an empty URL.
        if (TextUtils.isEmpty(inputStr)) {
            BrowserSettings.setString("engine_0", "");
            itemListener.binder.manager.engines.clear();
            itemListener.binder.manager.engines.addAll(beans);
            itemListener.binder.manager.engines.add(new SearchEnigneBean(
                    itemListener.binder.manager.context.getResources().getString(R.string.custom_I),
                    "",
                    SearchEngineManager.WEB_ICON));
            itemListener.binder.manager.showEngineSwitcher(
                    itemListener.binder.context,
                    itemListener.binder.iconView,
                    itemListener.binder.listener);
        } else {
            try {
                // The raw text is saved before parsing, under the key the manager and item
                // listener read back, so the dialog reopens with it even if parsing later fails.
                BrowserSettings.setString("engine_0", inputStr);
                // Multiple lines become one entry each; unlike the manager's own parsing there is
                // no per-line catch here, so a line that throws sends control to the outer catch
                // and the engine list is left unchanged.
                if (inputStr.contains("\n")) {
                    String[] split = StringTools.splitByDelimiters(inputStr, "\n");

                    for (int i = 0; i < split.length; i++) {
                        String user = split[i];
                        if (user.contains("$")) {
                            String[] split2 = StringTools.splitByDelimitersLimit(user, "$", 2);
                            // The part after '$' is the URL template; %s is appended when absent
                            // so the query always has a placeholder.
                            if (!split2[1].contains("%s")) {
                                split2[1] += "%s";
                            }
                            beans.add(new SearchEnigneBean(split2[0], split2[1], SearchEngineManager.WEB_ICON));
                        } else {
                            if (!user.contains("%s")) {
                                user += "%s";
                            }
                            // Unnamed lines are labelled with the custom_h string plus the line
                            // index, so the third line gets the suffix 2.
                            beans
                                    .add(new SearchEnigneBean(
                                            itemListener.binder.context.getString(R.string.custom_h) + i, user,
                                            SearchEngineManager.WEB_ICON));
                        }
                    }
                } else {
                    String custom = itemListener.binder.manager.context.getResources().getString(R.string.custom_I);
                    if (inputStr.contains("$")) {
                        String[] split2 = StringTools.splitByDelimitersLimit(inputStr, "$", 2);
                        String name = split2[0];
                        if (!split2[1].contains("%s")) {
                            split2[1] += "%s";
                        }
                        beans.add(
                                new SearchEnigneBean(name, split2[1], SearchEngineManager.WEB_ICON));
                    } else {
                        String user = inputStr;
                        if (!inputStr.contains("%s")) {
                            user += "%s";

                        }
                        beans.add(
                                new SearchEnigneBean(itemListener.binder.context.getString(R.string.custom1), user, SearchEngineManager.WEB_ICON));
                    }
                }
                // The closing empty-URL entry keeps the last position reserved for reopening this
                // dialog.
                beans
                        .add(new SearchEnigneBean(
                                itemListener.binder.manager.context.getString(R.string.edit_jk),
                                "",
                                SearchEngineManager.WEB_ICON));
                // The manager's list is cleared and refilled in place, so anything holding that
                // same list object sees the new entries.
                itemListener.binder.manager.engines.clear();
                itemListener.binder.manager.engines.addAll(beans);
                itemListener.binder.manager.showEngineSwitcher(
                        itemListener.binder.context,
                        itemListener.binder.iconView,
                        itemListener.binder.listener);
            } catch (Exception e2) {
                e2.printStackTrace();
                // On failure a toast is shown and true is returned; every other path returns
                // false.
                ToastUtils.showLongToastResource(itemListener.binder.manager.context, R.string.search__tp2);
                return true;
            }
        }
        return false;
    }
}
