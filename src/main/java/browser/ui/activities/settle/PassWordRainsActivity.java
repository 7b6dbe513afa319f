/*
 * Shows the logins saved in the local autofill store in a searchable list. A password is revealed
 * only after the device credential screen confirms the user, and entries can also be deleted,
 * exported to CSV or imported from a picked CSV file. Cloud sync has two steps: syncFromCloud
 * fetches a token and restoreFromJson decrypts it and saves each entry locally, and only after
 * that does requestPasswordAccess upload the local passwords. Database and file work runs on
 * GeekThreadPools workers and goes back through runOnUiThread before it touches dialogs or the
 * list. onActivityResult routes results by request code, and the shared fields (adapter,
 * searchKey, exportPath, pendingPosition, unlocked) carry state between those steps.
 */
package browser.ui.activities.settle;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.database.dao.AutoFillDao;
import app.menu.UserSession;
import app.prefs.BookmarkPrefs;
import app.util.AppUtils;
import app.util.BrowserConfig;
import app.util.DesCipher;
import app.util.FileUtils;
import app.util.HashUtils;
import app.util.ToastUtils;
import app.util.UrlUtils;

import browser.adapter.BasePwAdapter;
import browser.adapter.PwRainsAdapter;
import browser.utils.PwCsvRiansTool;

import com.example.moduledatabase.sql.model.AutoFillBean;
import com.geek.thread.GeekThreadPools;
import com.google.gson.reflect.TypeToken;
import com.kongzue.dialog.interfaces.OnDialogButtonClickListener;
import com.kongzue.dialog.util.BaseDialog;
import com.kongzue.dialog.v3.MessageDialog;
import com.kongzue.dialog.v3.TipDialog;
import com.kongzue.dialog.v3.WaitDialog;
import com.norvanex.modulefunc.activitys.BasePasswordBackActivity;
import com.norvanex.modulefunc.utils.CloudApiClient;
import com.norvanex.modulefunc.utils.ViewHelper;
import com.norvanex.modulefunc.utils.PasswordUploader;
import com.norvanex.modulemain.R;

import custom.FirefoxCacheChecker;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import com.opencsv.CSVWriter;
import com.opencsv.ICSVWriter;

public class PassWordRainsActivity extends BasePasswordBackActivity {

    /**
     * Replaced by a new instance on each refreshList, and null until the first refresh posts its
     * result, which is why onBackPressed checks it for null.
     */
    private PwRainsAdapter adapter;
    /**
     * An empty value means no filter. Otherwise refreshList keeps entries whose host, username or
     * url contains it, and onBackPressed clears it before doing anything else.
     */
    private String searchKey = "";

    //带回调的同步（先从云端拉取，再回调）
    public static void syncFromCloud(CloudApiClient.ApiCallback callback) {
        CloudApiClient.getInstance().fetchUserToken(new CloudApiClient.ApiCallback() {
            @Override
            public void onSuccess(Object result) {
                // The fetched result is cast to String and handed to restoreFromJson. An exception
                // from the restore is caught here, so the caller's onSuccess still runs with the
                // same raw token.
                String token = (String) result;
                try {
                    restoreFromJson(token);
                } catch (Exception e) {
                }
                if (callback != null) {
                    callback.onSuccess(result);
                }
            }

            @Override
            public void onFailureMessage(String errorMsg) {
                // Only onFailure2 is forwarded to the caller. An error message is shown here and
                // is not passed on to the caller's callback.
                ViewHelper.apply(this,errorMsg);
            }

            @Override
            public void onFailure2() {
                if (callback != null) {
                    callback.onFailure2();
                }
            }
        });
    }


    //获取token，上传密码，应该获取到密码先，在进行操作
    @Override
    public void requestPasswordAccess(Activity activity, CloudApiClient.ApiCallback callback) {
        // Without a signed-in user nothing is fetched or uploaded, and the callback is never
        // called.
        if (UserSession.getCurrentUser() == null) {
            ToastUtils.showGlobalToast(activity.getString(R.string.YunBookmarksListActivity_tip3));
            return;
        }
        // The wait dialog appears only when a callback is given. Both the success path and the
        // onFailure2 path later call TipDialog.dismiss on the UI thread.
        if (callback != null)
            WaitDialog.show((AppCompatActivity) activity, R.string.inupload);
        GeekThreadPools.executeWithGeekThreadPool(() -> {
            PassWordRainsActivity.syncFromCloud(new CloudApiClient.ApiCallback() {
                @Override
                public void onSuccess(Object result) {
                    // The upload starts only after syncFromCloud reports success. It runs on the
                    // thread that delivered onSuccess; only the caller's callback and the dismiss
                    // are posted to the UI thread.
                    PasswordUploader.uploadPasswords(activity);
                    activity.runOnUiThread(() -> {
                        if (callback != null) {
                            callback.onSuccess(null);
                        }
                        TipDialog.dismiss();
                    });
                }

                @Override
                public void onFailureMessage(String errorMsg) {
                    ViewHelper.apply(this,errorMsg);
                }

                @Override
                public void onFailure2() {
                    activity.runOnUiThread(() -> {
                        if (callback != null) {
                            callback.onFailure2();
                        }
                        TipDialog.dismiss();
                    });
                }
            });
        });
    }

    //解密云端数据并保存到本地
    public static void restoreFromJson(String cloudToken) {
        try {
            // Decrypts the hex token to JSON and parses it into AutoFillBean entries, then saves
            // each one with the "onSubmitForm" tag. Any exception from decrypting, parsing or
            // saving is printed and stops the loop, and entries saved before the failure stay
            // saved. A null parse result throws in the loop and lands in the same catch.
            DesCipher desCipher = new DesCipher("");
            String json = desCipher.decryptHex(cloudToken);

            // The TypeToken keeps the element type that erasure would drop, so Gson builds
            // AutoFillBean objects rather than generic maps.
            ArrayList<AutoFillBean> datas = BrowserConfig.getInstance().getGson().fromJson(json, new TypeToken<ArrayList<AutoFillBean>>() {
            }.getType());
            for (AutoFillBean autoFillBean : datas) {
                AutoFillDao.save(autoFillBean, "onSubmitForm");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void exportCsv() {
        // Writes the header and then one row per saved password, and the row values must follow
        // the header order. The url column gets the origin, the realm, form-action and guid
        // columns stay blank, and all three time columns get the same export time.
        ArrayList<AutoFillBean> list = AutoFillDao.getAllPasswords();
        String[] col = {"url", "username", "password", "httpRealm",
                "formActionOrigin", "guid", "timeCreated",
                "timeLastUsed", "timePasswordChanged",};

        // Taken once, so every row carries the same millisecond timestamp as a string.
        String init = System.currentTimeMillis() + "";
        DateFormat dt = new SimpleDateFormat("");
        // Kept in a field because the file is copied later, in onActivityResult, after the folder
        // picker returns.
        exportPath = dt.format(new Date(System.currentTimeMillis())) + ".csv";
        exportPath = FileUtils.getAppDir() + "/" + exportPath;
        try (ICSVWriter csvWriter = new CSVWriter(new FileWriter(exportPath))) {//列名，要确保 csv中键值一一对应
            csvWriter.writeNext(col);
            for (AutoFillBean absentPw : list) {
                String origin = "";
                // A row whose origin lookup throws is skipped, and the remaining rows are still
                // written.
                try {
                    origin = UrlUtils.getOrigin(absentPw.getUrl());
                    csvWriter.writeNext(new String[]{origin, absentPw.getUsername(), absentPw.getPassword(), "", "", "", init, init, init});
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            System.out.println("CSV 文件写入成功！");
            // Reached only when writing succeeded. An IOException skips the folder request, so no
            // copy to the chosen folder follows.
            FileUtils.requestFolderPermission(REQUEST_CODE_CSV, context);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    @Override
    protected void switchTopList(int pos) {
        // Tab 1 opens PassWordRainsListActivity instead of switching in place; every other
        // position goes to the base class.
        if (pos == 1) {
            Intent s = new Intent(context, PassWordRainsListActivity.class);
            context.startActivity(s);
            return;
        }
        super.switchTopList(pos);
    }


    /**
     * 确认设备凭据
     */
    @Override
    public void requestDeviceCredential(int code) {
        // The result returns to onActivityResult with the given code. There, 1101 reveals the
        // pending row and 1102 starts the CSV export.
        Intent authIntent = keyguardManager.createConfirmDeviceCredentialIntent(null, null);
// 如果 authIntent 为 null，则表示设备未设置密码/指纹
        if (authIntent != null) {
            // 启动确认页面
            startActivityForResult(authIntent, code);
        } else {
            Toast.makeText(this, R.string.please_set_pw, Toast.LENGTH_LONG).show();
        }
    }


    //同步到云端
    @Override
    protected void onExtraAction() {
        // After the user confirms, the upload runs on a worker straight away, without the cloud
        // fetch and restore that requestPasswordAccess performs first.
        AppUtils.showMessage(context, -1, R.string.tip,
                R.string.yunduan_no_tip, new OnDialogButtonClickListener() {
                    @Override
                    public boolean onClick(BaseDialog baseDialog, View v) {
                        GeekThreadPools.executeWithGeekThreadPool(() -> {
                            PasswordUploader.uploadPasswords(context);
                        });
                        return false;
                    }
                });
    }

    /**
     * The row waiting on the credential result. It is read only when request code 1101 returns.
     */
    int pendingPosition = -1;
    /**
     * Once true, later taps reveal rows without asking again for as long as this activity instance
     * lives.
     */
    boolean unlocked = false;


    //删除
    private void confirmDelete(int position) {
        // The chosen row leaves the adapter list at once and the list is notified. The external
        // login record and the local database row are deleted afterwards on a worker. position
        // must be a valid index into the adapter's current list.
        AppUtils.showMessage(context, -1, R.string.tip,
                R.string.download_delete_waring, new OnDialogButtonClickListener() {
                    @Override
                    public boolean onClick(BaseDialog baseDialog, View v) {
                        // 转为 ArrayList 以便修改
                        ArrayList<AutoFillBean> loginEntries = (ArrayList<AutoFillBean>) adapter.getList();
                        // 获取要删除的条目
                        AutoFillBean entryToRemove = loginEntries.get(position);
                        loginEntries.remove(position);
                        String s;
                        try {
                            s = HashUtils.md5(entryToRemove.toString());

                            String mapValue = values.get(s);
                        } catch (Exception e) {
                        }


                        GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // The external login is looked up by the URL's origin; an
                                    // empty origin falls back to the entry's host.
                                    String mapValue = UrlUtils.getOrigin(entryToRemove.getUrl());
                                    if (TextUtils.isEmpty(mapValue)) {
                                        mapValue = entryToRemove.getHost() + "";
                                    }
                                    if (FirefoxCacheChecker.isAvailable()) {
                                        FirefoxCacheChecker.getInstance(null).deleteLogin(mapValue, entryToRemove.getUsername(), entryToRemove.getPassword());
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // Runs even when the external deletion throws, because it sits
                                // outside that try.
                                AutoFillDao.deleteById(entryToRemove.getId());
                            }
                        });
                        // 通知适配器数据已更新
                        adapter.notifyDataSetChanged();
                        return false;
                    }
                });
    }

    //刷新列表
    protected void refreshList() {
        // Loads every entry on a worker. With no search key and an empty store, it shows a toast
        // and switches to top tab 0 without building an adapter. An empty search result falls
        // through and builds an adapter with no rows.
        GeekThreadPools.executeWithGeekThreadPool(() -> {
            ArrayList<AutoFillBean> datas = AutoFillDao.getAllPasswords();
            ArrayList<AutoFillBean> out = new ArrayList<>();
            if (TextUtils.isEmpty(searchKey)) {
                if (datas.size() == 0) {
                    ToastUtils.showGlobalToast(getString(R.string.no_save_login));
                    runOnUiThread(() -> {
                        showTopSettleList(0);
                    });
                    return;
                }
                out.addAll(datas);
            } else {
                for (AutoFillBean data : datas) {
                    try {
                        // The match is a case-sensitive substring test: key "mail" matches
                        // "gmail.com" but not "Mail.com". An entry with a null field throws and is
                        // skipped.
                        if (data.getHost().contains(searchKey) || data.getUsername().contains(searchKey) || data.getUrl().contains(searchKey)) {
                            out.add(data);
                        }
                    } catch (Exception e) {

                    }
                }
                if (out.size() == 0) {
                    if (TextUtils.isEmpty(searchKey)) {
                        ToastUtils.showGlobalToast(getString(R.string.no_save_login));
                        return;
                    }
                }
            }
            runOnUiThread(() -> {
                // The adapter reports a verified row through onVerifySuccess, and that leads to
                // the delete confirmation.
                adapter = new PwRainsAdapter((Activity) context, out, new BasePwAdapter.OnPasswordVerifiedListener() {
                    @Override
                    public void onVerifySuccess(int position) {
                        confirmDelete(position);
                    }
                });
                listView.setAdapter(adapter);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                        // In edit mode a tap only toggles the row's membership in checkSets;
                        // nothing is revealed.
                        if (adapter.inEdit) {
                            AutoFillBean absentPw = adapter.loginEntries.get(position);
                            if (adapter.checkSets.contains(absentPw)) {
                                adapter.checkSets.remove(absentPw);
                            } else {
                                adapter.checkSets.add(absentPw);
                            }
                            adapter.notifyDataSetChanged();
                            return;
                        }
                        // On API 23 and later a reveal needs the device credential. Below that, a
                        // tap goes straight to the delete confirmation.
                        if (Build.VERSION.SDK_INT >= 23) {
                            if (unlocked) {
                                adapter.getShowMap().add(position);
                                adapter.notifyDataSetChanged();
                                return;
                            }
                            // Fetched lazily, because requestDeviceCredential uses it.
                            if (keyguardManager == null) {
                                keyguardManager = getSystemService(KeyguardManager.class);
                            }
                            requestDeviceCredential(1101);
                            // Setting this after the request is enough: the result arrives later
                            // in onActivityResult on the UI thread, after this handler has
                            // returned.
                            pendingPosition = position;
                            return;
                        }
                        confirmDelete(position);
                    }
                });
            });

        });
    }


    /**
     * Request code for the folder picker opened after an export, matched in onActivityResult.
     */
    private static final int REQUEST_CODE_CSV = 848461;

    /**
     * Absolute path of the exported CSV in the app directory, written by exportCsv and read by
     * onActivityResult.
     */
    private String exportPath;

    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                 Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_CSV && resultCode == RESULT_OK) {
            Uri uri = data.getData();
            // Copies the export into the chosen tree under the same file name. It then builds a
            // display path: a tree path "/tree/primary:Download" becomes the external root plus
            // "/Download/" plus the file name.
            File f = new File(exportPath);
            FileUtils.copyToTreeUri(uri, f, context, f.getName());
            String exportPath2;
            exportPath2 = uri.getPath().replace("/tree/primary:", FileUtils.getExternalRoot() + "/");
            exportPath2 = exportPath2 + "/" + f.getName();
            // Only paths starting with "/storage/" are remembered under LASTSAVEDATA and shown in
            // the dialog. Any other path returns without the dialog or the list refresh.
            if (exportPath2.startsWith("/storage/")) {
                BookmarkPrefs.setString("LASTSAVEDATA", exportPath2);
            } else {
                return;
            }
            final String savedPath = exportPath2;
            MessageDialog.show((AppCompatActivity) context, getString(R.string.tip),
                            getString(R.string.out_put_success) + savedPath)
                    .setOnOkButtonClickListener(new OnDialogButtonClickListener() {
                        @Override
                        public boolean onClick(BaseDialog baseDialog, View v) {
                            FileUtils.openFile(savedPath, context);
                            return false;
                        }
                    }).setOkButton(R.string.open).setCancelButton(R.string.cancel);
            refreshSettleList();
        } else if (requestCode == FileUtils.REQUEST_PICK_FILE) {
            // The picker branch does not check resultCode; a null intent or a null uri ends the
            // work quietly.
            GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
                @Override
                public void run() {


                    if (data == null) {
                        return;
                    }
                    Uri uri = data.getData();
                    if (uri == null) {
                        return;
                    }
                    try {
                        GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
                            @Override
                            public void run() {
                                InputStream is = null;
                                try {
                                    is = context.getContentResolver().openInputStream(uri);
                                    // The picked content is first copied to a timestamped temp CSV
                                    // in the app directory, because PwCsvRiansTool reads from a
                                    // file path.
                                    File tempCsv = new File(FileUtils.getAppDir() + "/temp" + System.currentTimeMillis() + ".csv");
                                    FileUtils.copyStream(is, new FileOutputStream(tempCsv));
                                    List<AutoFillBean> list = PwCsvRiansTool.importFromCsv(tempCsv.getAbsolutePath());
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Shows how many entries were parsed. The entries are
                                            // saved only when the user presses OK.
                                            MessageDialog.show((AppCompatActivity) context, context.getString(R.string.tip),
                                                            context.getString(R.string.detect_pw_size) + list.size())
                                                    .setOnOkButtonClickListener(new OnDialogButtonClickListener() {
                                                        @Override
                                                        public boolean onClick(BaseDialog baseDialog, View v) {
                                                            GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    int i = 0;
                                                                    for (AutoFillBean bean : list) {
                                                                        AutoFillDao.save(bean, "onSubmitForm");
                                                                        i++;
                                                                        // A toast follows each save with the running count,
                                                                        // so the third save shows 3. The trailing figure is
                                                                        // always the literal 0.
                                                                        ToastUtils.showGlobalToast(getString(R.string.success_import) + i + "|" + getString(R.string.local_have) + 0);
                                                                    }
                                                                }
                                                            });
                                                            return false;
                                                        }
                                                    }).setCancelButton(new OnDialogButtonClickListener() {
                                                        @Override
                                                        public boolean onClick(BaseDialog baseDialog, View v) {
                                                            return false;
                                                        }
                                                    }).setCancelButton(R.string.cancel).show();

                                        }
                                    });

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

        } else if (requestCode == 1101) {
            // 解锁结果处理
            if (resultCode == RESULT_OK) {
                // 解锁成功，执行操作
                adapter.getShowMap().add(pendingPosition);
                // On a cancelled or failed unlock neither the pending row nor unlocked changes, so
                // the row stays hidden.
                adapter.notifyDataSetChanged();
                // 记住这次解锁状态
                unlocked = true;
            }
        } else if (requestCode == 1102) {
            if (resultCode == RESULT_OK) {
                // The export runs only after the device credential is confirmed.
                exportCsv();
            }
        }
    }

    //点击返回键
    @Override
    public void onBackPressed() {
        // Back steps out one level at a time. A search is cleared first and tab 1 is shown, then
        // edit mode is left, then a visible list returns to tab 0, and only after that does the
        // activity finish.
        if (!TextUtils.isEmpty(searchKey)) {
            searchKey = "";
            showTopSettleList(1);
            return;
        }
        if (adapter != null && adapter.inEdit) {
            adapter.inEdit = false;
            adapter.notifyDataSetChanged();
            // The list is rebuilt from the database 500 ms later, with a fresh adapter.
            listView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshList();
                }
            }, 500);
            return;
        }
        if (listView.getVisibility() == View.VISIBLE) {
            showTopSettleList(0);
            return;
        }
        this.finish();
    }

}
