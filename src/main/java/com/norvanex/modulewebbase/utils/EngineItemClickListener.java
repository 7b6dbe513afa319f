/*
 * Handles a tap in the engine switcher. The last row opens a text dialog prefilled with the saved
 * custom-engine text, whose OK button goes to EngineInputClickListener; any other row stores that
 * engine's URL as the search prefix, refreshes the icon view if there is one and notifies the
 * selection listener if there is one.
 */
package com.norvanex.modulewebbase.utils;

import android.view.View;
import android.widget.AdapterView;

import androidx.appcompat.app.AppCompatActivity;

import com.kongzue.dialog.v3.InputDialog;
import com.norvanex.modulewebbase.R;

import com.norvanex.modulefunc.utils.SettingsCache;
import app.prefs.MmkvPrefs;

class EngineItemClickListener implements AdapterView.OnItemClickListener {
    final EngineSwitcherBinder binder;
    final per.goweii.anylayer.Layer dialog;

    EngineItemClickListener(EngineSwitcherBinder binder, per.goweii.anylayer.Layer dialog) {
        this.binder = binder;
        this.dialog = dialog;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int pos, long descr) {
        // The switcher is dismissed first in both branches.
        dialog.dismiss();
        // The last-row test uses the size of the dialog's snapshot list, while the URL below is
        // read from the manager's live list at the same position.
        if (pos == binder.engineList.size() - 1) {
            String s = MmkvPrefs.getString("engine_0", "");
            InputDialog.show((AppCompatActivity) binder.context, binder.context.getString(R.string.tip),
                            binder.context.getString(R.string.input_search_head))
                    .setInputText(s).setOkButton(binder.context.getString(R.string.start_use),
                            new EngineInputClickListener(EngineItemClickListener.this));
        } else {

            SettingsCache.getInstance().setSearchUrlPrefix(binder.manager.engines.get(pos).getUrl(), true);
            if (binder.iconView != null) {
                binder.manager.applyCurrentEngine(binder.iconView);
            }
            if (binder.listener != null) {
                binder.listener.onSelected();
            }
        }
    }
}
