package com.norvanex.moduleadblockview;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.geek.thread.GeekThreadPools;
import com.kongzue.dialog.interfaces.OnInputDialogButtonClickListener;
import com.kongzue.dialog.util.BaseDialog;
import com.kongzue.dialog.v3.InputDialog;
import com.norvanex.moduleadblock.ad.AdManager;
import com.norvanex.moduleadblock.ad.AdUtils;
import com.norvanex.modulebase.views.PointPopupMenu;

import app.util.ToastUtils;

/**
 * The add menu of the subscription screen: 0 subscribes to a rule list at a URL the user types,
 * 1 picks a local file, which the activity's onActivityResult imports.
 */
class MenuClickListener implements PointPopupMenu.OnItemClickListener {
    final AdDingyueSettleActivity activity;

    MenuClickListener(AdDingyueSettleActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(int position) {
        if (position == 0) {
            InputDialog.build(activity)
                    .setTitle(activity.getString(R.string.input_rule))
                    .setInputText("")
                    .setOkButton(R.string.sure, new OnInputDialogButtonClickListener() {
                        @Override
                        public boolean onClick(BaseDialog baseDialog, View v, String url) {
                            // Only an http or https address is fetched; anything else shows a hint.
                            if (url == null || !url.trim().startsWith("http")) {
                                ToastUtils.show(activity, activity.getString(R.string.input_right));
                                return false;
                            }
                            subscribe(url.trim());
                            return false;
                        }
                    })
                    .setCancelButton(R.string.cancel)
                    .setHintText(R.string.please_input)
                    .setCancelable(true)
                    .show();
        } else {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("*/*");
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            activity.startActivityForResult(intent, 1);
        }
    }

    /**
     * Downloads the list and stores it as a new subscription named after the URL's file name, on
     * the thread pool; the import dialog follows the engine's progress reports.
     */
    void subscribe(final String url) {
        activity.startImport(activity.getString(R.string.from_net));
        GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
            @Override
            public void run() {
                String name = AdUtils.getFileName(url);
                if (TextUtils.isEmpty(name)) {
                    name = activity.getString(R.string.ad_subscription_unnamed_rule);
                }
                final boolean success = AdManager.INSTANCE.importRuleContent(name, url, null, true,
                        activity.createRuleProcessListener());
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.reloadRules();
                        activity.finishImport(success, activity.getString(success
                                ? R.string.ad_import_summary_import_completed
                                : R.string.ad_import_summary_import_failed));
                    }
                });
            }
        });
    }
}
