package browser.ui.activities.settle;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.example.moduledatabase.sql.model.AutoFillBean;
import com.geek.thread.GeekThreadPools;
import com.kongzue.dialog.interfaces.OnDialogButtonClickListener;
import com.kongzue.dialog.util.BaseDialog;
import com.norvanex.modulefunc.activitys.BasePasswordListBackActivity;
import com.norvanex.modulemain.R;

import java.util.ArrayList;

import app.database.dao.AutoFillDao;
import app.util.AppUtils;
import browser.adapter.BasePwAdapter;
import browser.adapter.PwRainsAdapter;

/**
 * The saved passwords as a searchable list: a tap reveals a password after the device credential
 * is confirmed (once per visit), edit mode selects rows for deletion, Clear deletes them all.
 */
public class PassWordRainsListActivity extends BasePasswordListBackActivity {
    private static final int REQUEST_UNLOCK = 1101;

    private PwRainsAdapter adapter;
    private final ArrayList<AutoFillBean> allEntries = new ArrayList<>();
    private int pendingPosition = -1;
    private boolean unlocked = false;

    @Override
    protected void setupAdapter() {
        adapter = new PwRainsAdapter(this, new ArrayList<>(), new BasePwAdapter.OnPasswordVerifiedListener() {
            @Override
            public void onVerifySuccess(int position) {
                confirmDelete(position);
            }
        });
        listView2.setAdapter(adapter);
        listView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (adapter.inEdit) {
                    AutoFillBean entry = adapter.loginEntries.get(position);
                    if (!adapter.checkSets.remove(entry)) {
                        adapter.checkSets.add(entry);
                    }
                    adapter.notifyDataSetChanged();
                    return;
                }
                if (Build.VERSION.SDK_INT >= 23 && !unlocked) {
                    pendingPosition = position;
                    requestDeviceCredential(REQUEST_UNLOCK);
                    return;
                }
                adapter.getShowMap().add(position);
                adapter.notifyDataSetChanged();
            }
        });
        loadPasswordList();
    }

    @Override
    protected void loadPasswordList() {
        GeekThreadPools.executeWithGeekThreadPool(() -> {
            ArrayList<AutoFillBean> datas = AutoFillDao.getAllPasswords();
            runOnUiThread(() -> {
                allEntries.clear();
                allEntries.addAll(datas);
                filterPasswordList();
            });
        });
    }

    /**
     * Matches searchQuery against host, user name and url; an empty query shows every entry.
     */
    @Override
    protected void filterPasswordList() {
        ArrayList<AutoFillBean> out = new ArrayList<>();
        for (AutoFillBean data : allEntries) {
            if (TextUtils.isEmpty(searchQuery) || contains(data.getHost(), searchQuery)
                    || contains(data.getUsername(), searchQuery) || contains(data.getUrl(), searchQuery)) {
                out.add(data);
            }
        }
        adapter.loginEntries = out;
        // Revealed positions belong to the old list.
        adapter.getShowMap().clear();
        adapter.notifyDataSetChanged();
        if (emptyStateView != null) {
            emptyStateView.setVisibility(out.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }

    private static boolean contains(String value, String query) {
        return value != null && value.contains(query);
    }

    @Override
    protected void onActionButtonClicked(int action) {
        if (action == 0) {
            confirmRemove(new ArrayList<>(allEntries));
        } else if (action == 1) {
            adapter.inEdit = true;
            adapter.checkSets.clear();
            adapter.notifyDataSetChanged();
            showEditMode();
        }
    }

    @Override
    protected void onSelectionActionClicked(int action) {
        if (action == 0) {
            // Select all, or clear the selection when everything shown is already selected.
            if (adapter.checkSets.containsAll(adapter.loginEntries)) {
                adapter.checkSets.clear();
            } else {
                adapter.checkSets.addAll(adapter.loginEntries);
            }
            adapter.notifyDataSetChanged();
        } else if (action == 1) {
            if (!adapter.checkSets.isEmpty()) {
                confirmRemove(new ArrayList<>(adapter.checkSets));
            }
        } else if (action == 2) {
            leaveEditMode();
        }
    }

    private void leaveEditMode() {
        adapter.inEdit = false;
        adapter.checkSets.clear();
        adapter.notifyDataSetChanged();
        showNormalMode();
    }

    private void confirmDelete(int position) {
        ArrayList<AutoFillBean> entries = new ArrayList<>();
        entries.add(adapter.loginEntries.get(position));
        confirmRemove(entries);
    }

    private void confirmRemove(ArrayList<AutoFillBean> entries) {
        if (entries.isEmpty()) {
            return;
        }
        AppUtils.showMessage(context, -1, R.string.tip,
                R.string.download_delete_waring, new OnDialogButtonClickListener() {
                    @Override
                    public boolean onClick(BaseDialog baseDialog, View v) {
                        GeekThreadPools.executeWithGeekThreadPool(() -> {
                            for (AutoFillBean entry : entries) {
                                AutoFillDao.deleteById(entry.getId());
                            }
                            runOnUiThread(() -> {
                                if (adapter.inEdit) {
                                    leaveEditMode();
                                }
                                loadPasswordList();
                            });
                        });
                        return false;
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_UNLOCK && resultCode == Activity.RESULT_OK) {
            unlocked = true;
            if (pendingPosition >= 0) {
                adapter.getShowMap().add(pendingPosition);
                adapter.notifyDataSetChanged();
            }
        }
    }
}
