/*
 * A dialog for writing, running, saving, updating and deleting a user script. getInstance keeps a
 * single shared dialog. initDialog builds the views and shows them. showEdit, showWithData and
 * showWithBean fill the form. The editingBean field decides between add mode and edit mode.
 * buildBean turns the form into a MySptBean, and saveBean stores it through MySptDao, then swaps
 * the matching entry in the SettingsCache script list. Closing through saveAndDismiss keeps
 * non-empty editor text as a draft in BookmarkPrefs, and loadFromPref restores that draft in add
 * mode.
 */
package com.norvanex.moduleuser.ui.view;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.example.moduledatabase.sql.model.JSForListViewNetBean;
import com.example.moduledatabase.sql.model.JSFromNetBean;
import com.example.moduledatabase.sql.model.MySptBean;
import com.norvanex.modulebase.globalvariable.GlobalConstants;
import com.norvanex.modulecommon.BaseSimpleDialog;
import com.norvanex.modulefunc.activitys.BaseApplication;
import com.norvanex.modulefunc.utils.SettingsCache;
import com.norvanex.modulewebbase.utils.BrowserUrlUtils;
import com.norvanex.moduleuser.R;

import java.util.ArrayList;

import app.prefs.BookmarkPrefs;
import app.util.AppUtils;
import app.util.HashUtils;
import app.util.ToastUtils;
import app.database.dao.MySptDao;
import browser.api.BrowserActivity;

public class JsEditDialog extends BaseSimpleDialog {

    /**
     * Shared across callers and reset to null by clearInstance, so the next getInstance call
     * builds a fresh dialog.
     */
    public static JsEditDialog instance;

    private LinearLayout container;

    private EditText contentEdit;

    private Context activityContext;

    /**
     * The context is used only when no instance exists. Later calls return the existing dialog,
     * still bound to the first context, until clearInstance runs.
     */
    public static synchronized JsEditDialog getInstance(Context context) {
        if (instance == null) {
            instance = new JsEditDialog(context);
        }
        return instance;
    }

    @Override
    public void clearInstance() {
        super.clearInstance();
        instance = null;
    }

    @Override
    protected void initDialog() {
        initViews();
        // initViews must run first, because every other method reads contentView, contentEdit and
        // the buttons it assigns.
        showDialog();
    }

    @Override
    public void show() {
        super.show();
        // The title colour is chosen again on every show, from the app's night-mode flag at that
        // moment.
        TextView tvTitle = contentView.findViewById(R.id.tv_title);
        tvTitle.setTextColor(BaseApplication.getAppContext().isNightMode() ? Color.WHITE : Color.BLACK);
    }

    public JsEditDialog(Context context) {
        super();
        // Both context fields hold the same object. The run button casts activityContext to
        // BrowserActivity.
        this.activityContext = context;
        this.context = context;
    }

    /**
     * Set only by showWithData, and copied into the script's course field by buildBean.
     */
    private String course = "";

    /**
     * Returns null, after a toast, when the name or content is empty in add mode. In edit mode
     * empty fields are allowed through.
     */
    public MySptBean buildBean() {

        String name1 = ((EditText) contentView.findViewById(R.id.et_name)).getText().toString();
        String intro = ((EditText) contentView.findViewById(R.id.et_intro)).getText().toString();
        String host = ((EditText) contentView.findViewById(R.id.et_host)).getText().toString();

        String temp = "";
        String content = getContentText();
        // Host rule, traced: "*" gives an empty condition, "example.com" becomes
        // ".*example.com.*", "*.example.com" is kept as typed, and an empty host stays empty.
        if (host.equals("*")) {
            temp = "";
        } else {
            if (!TextUtils.isEmpty(host)) {
                if (!host.contains("*")) {
                    temp = ".*" + host + ".*";
                } else {
                    temp = host;
                }
            }
        }

        if (TextUtils.isEmpty(intro)) {
            // A blank description is replaced by a fixed default text.
            intro = "这个人很懒，没有描述";
        }

        // In edit mode an empty body passes this check, and saveBean then copies the stored body
        // back in.
        if ((TextUtils.isEmpty(content) || TextUtils.isEmpty(name1)) && editingBean == null) {
            ToastUtils.showShortToastText(activityContext.getString(R.string.please_set_message));
            return null;
        }
        String scriptBody = content;
        if (content.startsWith("yjok")) {
            scriptBody = content.replace("yjok", "");
        }
        JSFromNetBean jsBean = new JSFromNetBean();
        jsBean.setJsname(name1);
        jsBean.setJsintroduce(intro);
        jsBean.setJsconttent(scriptBody);
        jsBean.setJscourse(course);
        jsBean.setJscondition(temp);
        jsBean.setJssimpletitie(name1);
        // The key is the MD5 of the name alone, so renaming a script while editing changes its
        // key. saveBean therefore passes the old key to MySptDao.save.
        jsBean.setJskey(HashUtils.md5(name1));
        jsBean.setJsdefault("0");
        jsBean.setJseffective("0");
        jsBean.setId((int) -System.currentTimeMillis() / 1000);
        RadioGroup rg = contentView.findViewById(R.id.rg_pos);
        // Radio choice to stored position code: before gives 3, in gives 1, anything else gives 2.
        if (rg.getCheckedRadioButtonId() == R.id.tv_before) {
            jsBean.setPosition(3);
        } else if (rg.getCheckedRadioButtonId() == R.id.tv_in) {
            jsBean.setPosition(1);
        } else {
            jsBean.setPosition(2);
        }
        MySptBean sptBean = new MySptBean(jsBean.getId(), -1, jsBean, HashUtils.md5(name1), "0", System.currentTimeMillis() + "");
        return sptBean;
    }

    public void saveAndDismiss() {
        String content = getContentText();
        // Empty text never overwrites the draft, so clearing the editor and closing keeps the
        // previous draft.
        if (!TextUtils.isEmpty(content)) {
            BookmarkPrefs.setString(GlobalConstants.JS_EDIT_DRAFT, content);
        }
        dismiss();
    }

    public String getContentText() {
        String content = contentEdit.getText().toString();
        if (TextUtils.isEmpty(content)) {
            return "";
        }
        // Removes every "yjok" occurrence from the editor text, not only a leading one.
        return content.replaceAll("yjok", "");
    }

    protected void loadFromPref() {
        contentEdit.setText("");
        // Add mode restores the saved draft. Edit mode reloads the stored script by the key of the
        // item being edited and fills the form from it.
        if (editingBean == null) {
            String content = BookmarkPrefs.getString(GlobalConstants.JS_EDIT_DRAFT, "");
            if (!TextUtils.isEmpty(content)) {
                contentEdit.setText(content);
            }
            return;
        } else {
            MySptBean bean = MySptDao.getByMd5(editingBean.getMd5());
            fillFields(bean);
        }

    }

    protected void initViews() {

        contentView = (ViewGroup) View.inflate(activityContext, R.layout.dialog_edit, null);
        container = contentView.findViewById(R.id.linearLayout);
        contentEdit = contentView.findViewById(R.id.et_content);
        deleteButton = (TextView) contentView.findViewById(R.id.tv_delete);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deleting works only in edit mode. The record is removed from the DAO and from
                // the cached script list by key, then the dialog closes through saveAndDismiss,
                // which also keeps the current text as a draft.
                if (editingBean == null) return;
                String targetMd5 = editingBean.getMd5();
                MySptDao.deleteByMd5(targetMd5);

                ArrayList<JSFromNetBean> temp = SettingsCache.getInstance().getJsCache();
                for (int i = 0; i < temp.size(); i++) {
                    String md5 = temp.get(i).getMd5();
                    if (!TextUtils.isEmpty(md5)) {
                        if (md5.equals(targetMd5)) {
                            SettingsCache.getInstance().getJsCache().remove(i);

                        }
                    }

                }

                ToastUtils.showShortToastText(activityContext.getString(R.string.delete_success));
                JsEditDialog.this.saveAndDismiss();
            }
        });

        ((TextView) contentView.findViewById(R.id.tv_ok)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Runs the editor text in the current tab as a javascript: URL after template
                    // filling. Any exception, including a failed cast when the context is not a
                    // BrowserActivity, only shows a toast.
                    String contentText = BrowserUrlUtils.fillTemplateForView(((BrowserActivity) activityContext).getCurrentTab(), getContentText());
                    ((BrowserActivity) activityContext).getCurrentTab().loadUrl("javascript:" + contentText);
                } catch (Exception e) {
                    ToastUtils.showLongToastResource(activityContext, R.string.you_can_debug_reside);
                    e.printStackTrace();
                }
            }
        });

        contentView.findViewById(R.id.newItemBottomCancelButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveAndDismiss();
            }
        });


        ((TextView) contentView.findViewById(R.id.tv_copy)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = getContentText();
                if (!TextUtils.isEmpty(text))
                    AppUtils.copyText(activityContext, text, activityContext.getString(R.string.copyok));
            }
        });
        ((TextView) contentView.findViewById(R.id.tv_parse)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pasting replaces the whole editor text with the first clipboard item.
                ClipboardManager cmb = (ClipboardManager) activityContext.getSystemService(Context.CLIPBOARD_SERVICE);
                final ClipData clipData = cmb.getPrimaryClip();
                // nothing to paste when the clipboard is empty or holds no text
                if (clipData == null || clipData.getItemCount() == 0 || clipData.getItemAt(0).getText() == null) {
                    return;
                }
                String text = clipData.getItemAt(0).getText().toString();
                contentEdit.setText(text);
            }
        });
        contentView.findViewById(R.id.tv_clear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                contentEdit.setText("");
            }
        });

        saveButton = contentView.findViewById(R.id.tv_save);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveBean();
            }
        });
    }

    public void saveBean() {
        MySptBean sptBean = buildBean();
        if (sptBean != null) {
            if (editingBean != null) {
                try {
                    // An empty body in edit mode, for example after a body over 50000 characters
                    // was not loaded into the editor, is refilled from the stored record. The icon
                    // is set here too.
                    if (TextUtils.isEmpty(sptBean.getDetail().getJsconttent())) {
                        MySptBean old = MySptDao.getByMd5(editingBean.getMd5());
                        sptBean.getDetail().setJsconttent(old.getDetail().getJsconttent());
                        sptBean.getDetail().setIcon(icon);
                    }
                } catch (Exception r) {
                    r.printStackTrace();
                }
                // Saving against the old key lets a renamed script replace its earlier record. The
                // dialog closes only when the DAO reports a positive count, and otherwise stays
                // open.
                int effect = MySptDao.save(sptBean, editingBean.getMd5());
                JSFromNetBean jsitem = new JSFromNetBean();
                jsitem.setJsdefault("0");
                // The key is copied onto the detail so that later cache lookups by getMd5, such as
                // the delete button's, find this entry.
                sptBean.getDetail().setMd5(sptBean.getMd5());
                // Removes only the first cached entry with the old key. The new detail is added
                // below.
                for (int i = 0; i < SettingsCache.getInstance().getJsCache().size(); i++) {
                    if (TextUtils.equals(SettingsCache.getInstance().getJsCache().get(i).getMd5(), editingBean.getMd5())) {
                        SettingsCache.getInstance().getJsCache().remove(i);
                        break;
                    }
                }
                // The listener receives the saved bean before the cache is updated.
                if (callback != null) {
                    callback.onEdited(sptBean);
                }
                SettingsCache.getInstance().addJsScript(sptBean.getDetail());
                if (effect > 0) {
                    ToastUtils.showLongToastResource(activityContext, R.string.editsuccess);
                    saveAndDismiss();
                }
            } else {
                sptBean.getDetail().setIcon(icon);
                // In add mode the record is inserted or updated by its name-based key, so a new
                // script with an existing name overwrites that record.
                int newstatus = MySptDao.upsertByMd5(sptBean);
                JSFromNetBean jsitem = new JSFromNetBean();
                jsitem.setJsdefault("0");
                sptBean.getDetail().setMd5(sptBean.getMd5());
                SettingsCache.getInstance().addJsScript(sptBean.getDetail());

                if (newstatus > 0) {
                    ToastUtils.showLongToastResource(activityContext, R.string.addsuccess);
                    saveAndDismiss();
                }
            }
        } else {
            // On invalid input the edit panel stays visible so the user can correct the fields.
            showEditPanel();
        }
    }

    private JSForListViewNetBean editingBean;

    private String icon;
    private OnEditListener callback;
    TextView deleteButton;
    TextView saveButton;

    public interface OnEditListener {
        void onEdited(MySptBean newBean);
    }

    /**
     * setEditingBean must come before loadFromPref, because loadFromPref branches on editingBean.
     */
    public void showEdit(JSForListViewNetBean item, OnEditListener cb) {
        this.callback = cb;
        setEditingBean(item);
        loadFromPref();
        TextView tv_title = contentView.findViewById(R.id.tv_title);
        tv_title.setText(R.string.edit);
    }

    /**
     * Shows the delete button even for a null item. refreshDeleteButton later sets the visibility
     * to match editingBean.
     */
    public void setEditingBean(JSForListViewNetBean item) {
        this.editingBean = item;
        // 编辑模式可删除
        if (deleteButton != null) {
            deleteButton.setVisibility(View.VISIBLE);
        }
    }

    public void fillFields(MySptBean bean) {
        ((EditText) contentView.findViewById(R.id.et_name)).setText(bean.getDetail().getJsname());

        ((EditText) contentView.findViewById(R.id.et_intro)).setText(bean.getDetail().getJsintroduce());
        // A body longer than 50000 characters is not put into the editor. A hint is shown instead,
        // and the editor stays empty.
        if (bean.getDetail().getJsconttent().length() > 50000) {
            contentEdit.setText("");
            contentEdit.setHint(R.string.data_long);
        } else {
            contentEdit.setText(bean.getDetail().getJsconttent());
        }
        ((EditText) contentView.findViewById(R.id.et_host)).setText(bean.getDetail().getJscondition());

        try {
            // Outside edit mode the radio selection is left unchanged.
            if (editingBean != null) {
                // The stored position code picks the radio button; any unknown number selects "end".
                switch (editingBean.getPosition()) {
                    case 0:
                    case 3:
                        ((RadioButton) contentView.findViewById(R.id.tv_before)).setChecked(true);
                        break;
                    case 1:
                        ((RadioButton) contentView.findViewById(R.id.tv_in)).setChecked(true);
                        break;
                    case 2:
                    default:
                        ((RadioButton) contentView.findViewById(R.id.rb_end)).setChecked(true);
                        break;
                }
            }
            refreshDeleteButton();
        } catch (Exception e) {
            e.printStackTrace();
        }
        showEditPanel();
    }

    /**
     * Edit mode shows delete and the update label. Otherwise delete is hidden and the save label
     * is restored.
     */
    private void refreshDeleteButton() {
        if (editingBean != null && deleteButton != null) {
            deleteButton.setVisibility(View.VISIBLE);
            if (saveButton != null) {
                saveButton.setText(R.string.update);
            }
        } else if (deleteButton != null) {
            deleteButton.setVisibility(View.GONE);
            if (saveButton != null) {
                saveButton.setText(R.string.item_appsettle_text_2);
            }
        }
    }

    /**
     * Fills the form in add mode. The icon is kept for saveBean, which attaches it to the saved
     * script.
     */
    public void showWithData(String content, String name, String icon, String intro, String course, String host) {
        this.course = course;
        ((EditText) contentView.findViewById(R.id.et_name)).setText(name);

        ((EditText) contentView.findViewById(R.id.et_intro)).setText(intro);
        contentEdit.setText(content);
        ((EditText) contentView.findViewById(R.id.et_host)).setText(host);
        showEditPanel();
        this.icon = icon;
    }

    public void showWithBean(String content, String name, String icon, String intro, String course, String host, JSForListViewNetBean bean) {
        setEditingBean(bean);
        // Switches to edit mode for the given item, fills the other fields through showWithData,
        // then sets the host field itself and refreshes the buttons.
        showWithData(content, name, icon, intro, course, "");
        ((EditText) contentView.findViewById(R.id.et_host)).setText(host);
        refreshDeleteButton();
    }

    /**
     * Every fill path ends here so the edit area is visible.
     */
    public void showEditPanel() {
        contentView.findViewById(R.id.cl_edit).setVisibility(View.VISIBLE);
    }
}
