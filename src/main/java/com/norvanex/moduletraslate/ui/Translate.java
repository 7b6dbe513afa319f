/*
 * Runs a translation screen: text that is typed, pasted or passed in through the launching intent
 * is posted to a translation server on a background thread, and each reply is stored through
 * HistoryDao2 and appended to an in-memory history shown in a ListView. loadHistory fills two
 * shared lists from the stored rows: records gets every row, and collectList gets each row whose
 * flag is not "0". The history list, the collection menu and the row buttons all change both lists
 * and the stored flag together. The target language comes from a spinner position saved in
 * BookmarkPrefs, which translateText reads on each call. initViews must run before loadHistory,
 * because the history load ends by attaching its adapter to the list view that initViews looks up.
 */
package com.norvanex.moduletraslate.ui;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.kongzue.dialog.interfaces.OnDialogButtonClickListener;
import com.kongzue.dialog.interfaces.OnMenuItemClickListener;
import com.kongzue.dialog.util.BaseDialog;
import com.kongzue.dialog.v3.BottomMenu;
import com.norvanex.modulebase.globalvariable.GlobalConstants;
import com.norvanex.modulecommon.activitys.LightAppBaseActivity;
import com.norvanex.moduletraslate.R;
import com.norvanex.moduletraslate.beans.MenuEntity2;

import java.util.ArrayList;
import java.util.Collections;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import app.prefs.BookmarkPrefs;
import app.search.SearchApi;
import app.util.AppUtils;
import app.util.DeviceUtils;
import app.util.KeyboardUtils;
import app.util.ToastUtils;
import app.util.WebUtils;

import app.database.dao.HistoryDao2;

/**
 * The activity; setTitleLabel, applyTheme, applyStatusBar and setThemeColor are called here but
 * defined in LightAppBaseActivity.
 */
public class Translate extends LightAppBaseActivity {

    EditText inputEdit;
    TextView searchButton;
    TextView copyButton;
    private Spinner languageSpinner;
    private RelativeLayout rootLayout;

    /**
     * 历史记录
     */
    private ListView historyListView;
    /**
     * One entry per stored history row, in query order. The history adapter reads this list
     * directly, so each change must be followed by recordAdapter.notifyDataSetChanged().
     */
    private ArrayList<TranslateRecord> records;
    /**
     * Stays null until loadHistory's background query posts back to the UI thread.
     */
    private TranlateAdapter recordAdapter;

    /**
     * 收藏弹框
     */
    private ArrayList<MenuEntity2> collectList;
    private TextView clearButton;

    /**
     * Set first thing in onCreate to this activity; the BottomMenu calls cast it back to
     * AppCompatActivity.
     */
    private Context activityContext;

    /**
     * In-memory copy of one history row. collected is true for any stored flag other than "0", as
     * loadHistory reads it.
     */
    private class TranslateRecord {
        String id;
        String question;
        String result;
        boolean collected;

        public String getId() {
            return id;
        }

        public String getResult() {
            return result;
        }

        public String getQuestion() {
            return question;
        }

        public boolean isCollected() {
            return collected;
        }

        public void setCollected(boolean d1) {
            collected = d1;
        }

        public void setId(String a1) {
            this.id = a1;
        }

        public void setResult(String c1) {
            this.result = c1;
        }

        public void setQuestion(String b1) {
            this.question = b1;
        }

    }

    /**
     * Caches a history row's child views in the row's tag, so recycled rows skip the findViewById
     * lookups.
     */
    class ViewHolder {
        EditText questionView;
        TextView resultView;
        TextView editButton; //修改
        TextView editOkButton; //修改完成
        TextView copyOkButton; //复制
        TextView collectButton; //收藏
    }

    /**
     * Builds the list shown inside the collection bottom menu, with one row per collectList entry
     * showing question above result. The adapter reads collectList live, so after that list
     * changes it needs notifyDataSetChanged to show the change.
     */
    private ListView createCollectListView() {
        ListView listView = new ListView(activityContext);
        listView.setDivider(null);
        LayoutInflater inflater = (LayoutInflater) activityContext.getSystemService(LAYOUT_INFLATER_SERVICE);
        listView.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return collectList.size();
            }

            @Override
            public Object getItem(int position) {
                return collectList.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A new view is inflated on every call without reusing convertView; position is captured
                // so the click handlers use the row they were built for.
                convertView = inflater.inflate(R.layout.item_yuyin_item, null);
                TextView textView = convertView.findViewById(R.id.tv_head);
                TextView textView2 = convertView.findViewById(R.id.tv_intro);
                textView.setText(collectList.get(position).getQuestion());
                textView2.setText(collectList.get(position).getResult());
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Tapping a row opens a second menu, where the index selects the action: 0
                        // copies and 1 removes the row from the collection.
                        BottomMenu.show((AppCompatActivity) activityContext, new String[]{"复制结果", "删除本记录"}, new OnMenuItemClickListener() {
                            @Override
                            public void onClick(String text, int index) {
                                switch (index) {
                                    case 1:
                                        //删除本记录
                                        HistoryDao2.update(collectList.get(position).getId(), collectList.get(position).getQuestion(), collectList.get(position).getResult(), "0");
                                        // The row stays in history, with its stored flag set to
                                        // "0". This loop finds the history entry with the same id,
                                        // clears its collected mark and refreshes the history
                                        // list, stopping at the first match.
                                        for (int i = 0; i < records.size(); i++) {
                                            if (TextUtils.equals(records.get(i).getId(), collectList.get(position).getId())) {
                                                records.get(i).setCollected(false);
                                                recordAdapter.notifyDataSetChanged();
                                                break;
                                            }
                                        }
                                        // Removed only after the loop, because the loop still
                                        // reads collectList.get(position).
                                        collectList.remove(position);
                                        ((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
                                        break;
                                    // Index 0 copies this item's result to the clipboard and shows
                                    // it in a toast.
                                    case 0:
                                        //复制
                                        ClipboardManager cmFirst = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                                        cmFirst.setPrimaryClip(ClipData.newPlainText("label", collectList.get(position).getResult()));
                                        Toast.makeText(Translate.this, collectList.get(position).getResult(), Toast.LENGTH_SHORT).show();
                                        break;

                                }
                            }
                        }).setTitle(R.string.collect);
                    }
                });
                return convertView;
            }
        });
        return listView;
    }

    /**
     * Starts over with new empty lists and fills them from HistoryDao2.queryAll() on a new thread,
     * reading columns by index as id, question, result and collected flag. The adapter is created
     * in the runnable posted back to the UI thread, so recordAdapter stays null until that runs.
     */
    private void loadHistory() {
        records = new ArrayList<>();
        collectList = new ArrayList<>();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Cursor cursor = HistoryDao2.queryAll();
                    if (cursor != null) {
                        if (cursor.moveToFirst()) {
                            do {
                                TranslateRecord record = new TranslateRecord();
                                record.setId(cursor.getString(0));
                                record.setQuestion(cursor.getString(1));
                                record.setResult(cursor.getString(2));
                                // Any flag except "0" counts as collected, and such rows also get
                                // a MenuEntity2 in collectList, so a collected row appears in both
                                // lists.
                                if (cursor.getString(3).equals("0")) {
                                    record.setCollected(false);
                                } else {
                                    record.setCollected(true);
                                    MenuEntity2 menuEntity = new MenuEntity2();
                                    menuEntity.id = cursor.getString(0);
                                    menuEntity.question = cursor.getString(1);
                                    menuEntity.result = cursor.getString(2);
                                    collectList.add(menuEntity);

                                }
                                records.add(record);
                            }
                            while (cursor.moveToNext());
                        }
                    }
                    // Reverses collectList so it runs opposite to query order, while records keeps
                    // query order.
                    Collections.reverse(collectList);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            recordAdapter = new TranlateAdapter(Translate.this);
                            historyListView.setAdapter(recordAdapter);
                            // Scrolls to the last row, the end of records, which is where
                            // translateText also appends new results.
                            historyListView.setSelection(recordAdapter.getCount() - 1);
                        }
                    });
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Looks up the views and wires their listeners, so it needs setContentView to have run first.
     */
    private void initViews() {
        historyListView = (ListView) findViewById(R.id.lv_translate);
        historyListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // The list position indexes records directly, since the adapter maps positions one
                // to one onto that list.
                showDeleteDialog(position);
                return true;
            }
        });
        inputEdit = (EditText) findViewById(R.id.et_fy_name);
        searchButton = (TextView) findViewById(R.id.bt_fy_search);
        copyButton = (TextView) findViewById(R.id.bt_fy_copy);
        clearButton = (TextView) findViewById(R.id.bt_fy_clear);
        //清除历史记录
        findViewById(R.id.bt_fy_clearall).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Removes every stored row, collected or not, then empties both in-memory lists so
                // the screen matches storage.
                HistoryDao2.clearAll();
                if (records != null) {
                    records.clear();
                }
                if (collectList != null) {
                    collectList.clear();
                }
                // recordAdapter is assigned only after loadHistory's background query completes,
                // so it can still be null here.
                if (recordAdapter != null) {
                    recordAdapter.notifyDataSetChanged();
                }
            }
        });
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                search();
            }
        });
        copyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Pastes the clipboard's first item into the input. With no clip nothing
                    // changes, and any exception, such as getText() returning null for an item
                    // with no text, is swallowed.
                    ClipboardManager cmFirst = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clipDataFirst = cmFirst.getPrimaryClip();
                    if (clipDataFirst != null) {
                        ClipData.Item itemFirstRead = clipDataFirst.getItemAt(0);
                        String item = itemFirstRead.getText().toString();
                        inputEdit.setText(item);
                    }
                } catch (Exception e1) {

                }
            }
        });
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                inputEdit.setText("");
                // Focus plus showKeyboard leaves the field ready to type into again.
                inputEdit.setFocusable(true);
                inputEdit.requestFocus();
                KeyboardUtils.showKeyboard(inputEdit);
            }
        });
        inputEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                // Acting only on ACTION_UP keeps the key's down and up events from starting two
                // searches.
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    switch (keyEvent.getAction()) {
                        case KeyEvent.ACTION_UP:
                            search();
                            return true;
                    }
                }
                return false;
            }
        });

        // Four choices whose positions, 0 to 3, are the type values that translateText maps to
        // language codes.
        languageSpinner = findViewById(R.id.spinner);
        String[] items = {activityContext.getResources().getString(R.string.Translate_tip1),
                activityContext.getResources().getString(R.string.Translate_tip2),
                activityContext.getResources().getString(R.string.Translate_tip3),
                activityContext.getResources().getString(R.string.Translate_tip4)
        };
        ArrayAdapter<String> arr_adapter = new ArrayAdapter<String>(this, R.layout.simple_list_white_item, items);
        languageSpinner.setAdapter(arr_adapter);
        // Restores the saved position, or 0 when none is stored.
        languageSpinner.setSelection(BookmarkPrefs.getInt(GlobalConstants.TRANSLATE_TYPE, 0));
        languageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Saved before translateText runs, because translateText reads the language from
                // BookmarkPrefs rather than taking it as an argument. A non-empty input is then
                // translated again into the new language.
                BookmarkPrefs.setInt(GlobalConstants.TRANSLATE_TYPE, position);
                if (!TextUtils.isEmpty(inputEdit.getText().toString())) {
                    translateText(inputEdit.getText().toString());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Opens the collection menu: its one entry clears all collections, and the collection list is
     * shown as its custom view.
     */
    private void showCollectMenu() {
        String[] menus;
        menus = new String[]{
                getString(R.string.clear_collect),
        };
        BottomMenu.show((AppCompatActivity) activityContext, menus, new OnMenuItemClickListener() {
            @Override
            public void onClick(String text, int index) {
                // The single menu entry un-marks every collected row, in storage and in the
                // in-memory lists.
                for (MenuEntity2 entity : collectList) {
                    HistoryDao2.update(entity.getId(), entity.getQuestion(), entity.getResult(), "0");
                }
                collectList.clear();
                for (TranslateRecord record : records) {
                    record.setCollected(false);
                }
                if (recordAdapter != null) {
                    recordAdapter.notifyDataSetChanged();
                }
            }
        }).setCustomView(createCollectListView()).setTitle(R.string.collect);

    }


    /**
     * Asks for confirmation before deleting one history row. On confirm the row is deleted from
     * storage by id, then removed from records at the same position.
     */
    private void showDeleteDialog(final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.mipmap.icon_app); //设置图标
        builder.setTitle(activityContext.getResources().getString(R.string.tip));
        builder.setMessage(activityContext.getResources().getString(R.string.Translate_tip9));
        builder.setPositiveButton(activityContext.getResources().getString(R.string.sure),
                (dialog, which) -> {
                    HistoryDao2.delete(records.get(position).getId());
                    records.remove(position);
                    recordAdapter.notifyDataSetChanged();
                });
        builder.setNegativeButton(activityContext.getResources().getString(R.string.close),
                (dialog, which) -> dialog.dismiss());
        builder.show();
    }

    /**
     * Does nothing on empty input. Otherwise it hides the keyboard and translates the text, or,
     * when DeviceUtils.isResideMenuDemo is true, first asks SearchApi.searchByTemplate and
     * translates only if the answer is "1".
     */
    public void search() {
        String text = inputEdit.getText().toString();
        if (TextUtils.isEmpty(text)) {
            return;
        }
        KeyboardUtils.hideKeyboard(inputEdit);
        if (!DeviceUtils.isResideMenuDemo(activityContext)) {
            translateText(text);
        } else {
            SearchApi.getInstance().searchByTemplate(text, new SearchApi.StringCallback() {
                @Override
                public void onResult(String appType) {
                    if (TextUtils.equals(appType, "1")) {
                        translateText(text);
                    } else {
                        // Any other answer shows a notice instead, and its button empties the
                        // input.
                        AppUtils.showMessage(activityContext, -1, R.string.tip, R.string.no_trans_q, new OnDialogButtonClickListener() {
                            @Override
                            public boolean onClick(BaseDialog baseDialog, View v) {
                                if (inputEdit != null) {
                                    inputEdit.setText("");
                                }
                                return false;
                            }
                        });
                    }
                }
            });
        }
        // Runs at once, not after the asynchronous check answers.
        inputEdit.clearFocus();
    }

    public CharSequence replaceSpaces(CharSequence input) {
        if (input instanceof Spanned) {
            return TextUtils.replace(input, new String[]{" "}, new CharSequence[]{"\u00A0"});
        } else {
            return input.toString().replaceAll(" ", "\u00A0");
        }
    }

    /**
     * Runs the request on a new thread. On a non-empty reply it stores the reply and appends a
     * record on the UI thread.
     */
    public void translateText(String text) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                int type = BookmarkPrefs.getInt(GlobalConstants.TRANSLATE_TYPE, 0);
                // The target kept when English is chosen and the text has no Chinese.
                String to = "zh";
                String selected;
                // Maps the saved spinner position to a language code: 0 zh, 1 en, 2 jp, 3 fra, and
                // anything else en.
                switch (type) {
                    case 0:
                        selected = "zh";
                        break;
                    case 1:
                        selected = "en";
                        break;
                    case 2:
                        selected = "jp";
                        break;
                    case 3:
                        selected = "fra";
                        break;
                    default:
                        selected = "en";
                        break;
                }
                // Worked cases: with English chosen, "hello" skips this block and keeps "zh",
                // while Chinese text gives "en". With Chinese chosen, Chinese-only text gives "en"
                // instead of the same language. With Japanese chosen, any text gives "jp".
                if (WebUtils.containsChinese(text) || !selected.equals("en")) {
                    to = WebUtils.isChineseOnly(text) && selected.equals("zh") ? "en" : selected;
                }
                String apiBody = null;
                try {
                    OkHttpClient client = new OkHttpClient().newBuilder()
                            .build();
                    MediaType mediaType = MediaType.parse("text/plain");
                    MultipartBody body = new MultipartBody.Builder()
                            .setType(MultipartBody.FORM)
                            .addFormDataPart("text", text)
                            .build();
                    // Sends the text by POST as multipart form field "text". The server address
                    // comes from BookmarkPrefs key "TRANSLATESERVER", with a built-in default, and
                    // the query asks for source auto and the chosen target.
                    Request request = new Request.Builder()
                            .url(BookmarkPrefs.getString("TRANSLATESERVER", "https://api.lighttranslate.example/public/lightrans.php") + "?from=auto&to=" + to)
                            .method("POST", body)
                            .build();
                    // execute() blocks until the reply arrives, which is why this runs off the UI
                    // thread.
                    Response response = client.newCall(request).execute();
                    apiBody = response.body().string();
                    // An empty reply shows a notice and stops; nothing is added to history.
                    if (TextUtils.isEmpty(apiBody)) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.showLongToast(Translate.this, activityContext.getResources().getString(R.string.Translate_tip6));
                            }
                        });
                        return;
                    }

                    // Stores the untrimmed reply with flag "0", while the in-memory record below
                    // holds the trimmed text.
                    HistoryDao2.insert(text, apiBody, "0");


                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A request or read that throws before the body is read leaves apiBody null, and
                // then nothing is added.
                if (apiBody != null) {
                    String finalApiBody = apiBody;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            TranslateRecord record = new TranslateRecord();
                            record.setQuestion(text);
                            record.setResult(finalApiBody.trim());
                            record.setCollected(false);
                            // The id comes from HistoryDao2.getLastId() after the insert, so later
                            // updates and deletes on this record can find its stored row.
                            record.setId(HistoryDao2.getLastId());
                            records.add(record);
                            recordAdapter.notifyDataSetChanged();
                            historyListView.setSelection(recordAdapter.getCount() - 1);
                        }
                    });
                }
            }
        });
        thread.start();
    }


    /**
     * activityContext and the preference migration are set up before super.onCreate, and views are
     * wired before loadHistory, whose UI-thread callback uses historyListView.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        activityContext = this;
        BookmarkPrefs.migrateFromPrefs(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_translate);
        setTitleLabel(activityContext.getString(R.string.qing_trans));
        applyTheme(false, Color.BLACK);
        applyStatusBar(false, Color.BLACK);
        setThemeColor(0xFF0B001D);
        initViews();
        loadHistory();
        // Intent extras prefill the input. TRANSLATE_TEXT is applied second, so it wins when both
        // extras are present.
        if (!TextUtils.isEmpty(getIntent().getStringExtra("url"))) {
            inputEdit.setText(getIntent().getStringExtra("url"));
        }
        if (!TextUtils.isEmpty(getIntent().getStringExtra(GlobalConstants.TRANSLATE_TEXT))) {
            inputEdit.setText(getIntent().getStringExtra(GlobalConstants.TRANSLATE_TEXT));
        }
        inputEdit.requestFocus();
        rootLayout = findViewById(R.id.rl);
        // moreButton opens the collection menu.
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showCollectMenu();
            }
        });
    }

    /**
     * Adapter over records. Each row shows the question in quote marks, the result, and buttons
     * for copy, edit and collect, whose changes go to records and to storage.
     */
    public class TranlateAdapter extends BaseAdapter {
        private final LayoutInflater mLayoutInflater;

        public TranlateAdapter(Context context) {
            mLayoutInflater = LayoutInflater.from(context);
        }

        public int getCount() {
            return records.size();
        }

        public Object getItem(int position) {
            return records.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Listeners are set again on every bind, so a recycled view acts on its new position.
         */
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.list_translate_item, parent, false);
                holder = new ViewHolder();
                holder.questionView = (EditText) convertView.findViewById(R.id.et_fy_question);
                holder.resultView = (TextView) convertView.findViewById(R.id.et_fy_result);
                holder.editButton = (TextView) convertView.findViewById(R.id.tv_edit);
                holder.editOkButton = (TextView) convertView.findViewById(R.id.tv_edit_ok);
                holder.copyOkButton = (TextView) convertView.findViewById(R.id.tv_copy_ok);
                holder.collectButton = (TextView) convertView.findViewById(R.id.tv_collect);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            try {
                // The question is wrapped in “ ” marks, which editOkButton strips before
                // translating again.
                holder.questionView.setText("“" + records.get(position).getQuestion() + "”");
                // The result is trimmed, then its spaces are turned into no-break spaces.
                holder.resultView.setText(replaceSpaces(records.get(position).getResult().trim()));
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (records.get(position).isCollected()) {
                holder.collectButton.setText(activityContext.getResources().getString(R.string.havecollect));
            } else {
                holder.collectButton.setText(activityContext.getResources().getString(R.string.collect));
            }

            ViewHolder finalHolder = holder;
            holder.copyOkButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Copies the result as currently shown. An empty result shows notice tip6
                    // instead.
                    if (!TextUtils.isEmpty(finalHolder.resultView.getText().toString())) {
                        ClipboardManager myClipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                        ClipData myClip = ClipData.newPlainText("label", finalHolder.resultView.getText().toString());
                        myClipboard.setPrimaryClip(myClip);
                        ToastUtils.showLongToast(Translate.this, activityContext.getResources().getString(R.string.Translate_tip5) + finalHolder.resultView.getText().toString());

                    } else {
                        ToastUtils.showLongToast(Translate.this, activityContext.getResources().getString(R.string.Translate_tip6));
                    }
                }
            });
            holder.editButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Edit unlocks the question field and swaps the edit button for the done
                    // button.
                    finalHolder.questionView.setEnabled(true);
                    finalHolder.editButton.setVisibility(View.GONE);
                    finalHolder.editOkButton.setVisibility(View.VISIBLE);
                }
            });
            holder.editOkButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Done locks the field, clears the shown result and sends the edited question,
                    // without quote marks, through translateText. That appends a new record and
                    // leaves this row's stored entry as it was.
                    finalHolder.resultView.setText("");
                    finalHolder.questionView.setEnabled(false);
                    finalHolder.editButton.setVisibility(View.VISIBLE);
                    finalHolder.editOkButton.setVisibility(View.GONE);
                    if (!TextUtils.isEmpty(finalHolder.questionView.getText())) {
                        try {
                            translateText(finalHolder.questionView.getText().toString().replace("“", "").replace("”", ""));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
            holder.collectButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggles collection: the label and in-memory flag change at once, and the
                    // stored flag, "0" or "1", is written on a new thread.
                    if (records.get(position).isCollected()) {
                        finalHolder.collectButton.setText(activityContext.getResources().getString(R.string.collect));
                        records.get(position).setCollected(false);
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                HistoryDao2.update(records.get(position).getId(), records.get(position).getQuestion(), records.get(position).getResult(), "0");
                                // Removes the first collectList entry that has this row's id.
                                for (int i = 0; i < collectList.size(); i++) {
                                    if (TextUtils.equals(records.get(position).getId(), collectList.get(i).getId())) {
                                        collectList.remove(i);
                                        break;
                                    }
                                }
                            }
                        }).start();

                    } else {
                        finalHolder.collectButton.setText(activityContext.getResources().getString(R.string.havecollect));
                        records.get(position).setCollected(true);
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                HistoryDao2.update(records.get(position).getId(), records.get(position).getQuestion(), records.get(position).getResult(), "1");
                                // The collectList addition is posted to the UI thread only after
                                // the stored flag is written.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        MenuEntity2 menuEntity1 = new MenuEntity2();
                                        menuEntity1.setId(records.get(position).getId());
                                        menuEntity1.setQuestion(records.get(position).getQuestion());
                                        menuEntity1.setResult(records.get(position).getResult());
                                        collectList.add(menuEntity1);
                                    }
                                });
                            }
                        }).start();

                    }
                }
            });
            return convertView;
        }
    }
}
