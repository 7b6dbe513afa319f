/*
 * Builds and runs the bookmark and history settings screen. buildSettleItems reads BookmarkPrefs
 * into a list of SettleActivityBean rows, each tagged with a numeric id, and onInitialized does
 * this on a worker thread, then shows the list and routes taps by that id. Most taps flip one
 * stored boolean; others open bottom menus, password dialogs or the encryption flow. After a
 * change the list is rebuilt by calling onInitialized again, so each row's shown value is read
 * from the prefs rather than kept in memory. Turning encryption off can pass through a confirm
 * dialog and the system credential screen, whose result comes back through onActivityResult.
 */
package browser.ui.activities.settle;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import androidx.appcompat.app.AppCompatActivity;

import browser.ui.activities.settle.base.SimpleListv2Activity;

import com.geek.thread.GeekThreadPools;
import com.kongzue.dialog.interfaces.OnInputDialogButtonClickListener;
import com.kongzue.dialog.interfaces.OnMenuItemClickListener;
import com.kongzue.dialog.util.BaseDialog;
import com.kongzue.dialog.v3.BottomMenu;
import com.kongzue.dialog.v3.InputDialog;
import com.kongzue.dialog.v3.MessageDialog;
import com.norvanex.modulebase.adapters.SettleAdapter;
import com.norvanex.modulebase.beans.AddLocalEvent;
import com.norvanex.modulebase.beans.SettleActivityBean;
import com.norvanex.modulebase.events.ShowToastMessageEvent;
import com.norvanex.moduleuser.R;
import com.norvanex.moduleuser.utils.HistoryUtils;

import custom.BookmarkManager;

import dao.BookmarkDao;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;

import app.prefs.BookmarkPrefs;
import app.prefs.FeatureKeys;

import app.util.DeviceUtils;
import app.util.HashUtils;
import app.util.ToastUtils;

public class BookmarkSettleActivity extends SimpleListv2Activity {
    @Override
    protected void onInitialized() {
        // The prefs are read and the rows built off the main thread; the list and its click
        // listener are touched only inside runOnUiThread.
        GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
            @Override
            public void run() {
                // settleBeans is replaced by a freshly built list on every call, so rows that are
                // added only under some conditions (390, 393) appear or disappear as the prefs
                // change.
                settleBeans = buildSettleItems(context);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refresh();
                        // The listener is set again on each rebuild and replaces the previous one,
                        // so taps always index the current settleBeans.
                        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                                // Ignores taps whose index is past the end of the current list.
                                if (settleBeans == null || settleBeans.size() <= i)
                                    return;
                                // Dispatch uses the row's id from buildSettleItems, not its
                                // position, because rows 390 and 393 are only sometimes present
                                // and shift the positions of the rows after them.
                                int pos = settleBeans.get(i).getPos();
                                switch (pos) {
                                    case 486:
                                        // Defaults to true, the same default buildSettleItems uses
                                        // for this row; switching it off also empties
                                        // BOOKMARK_LAYER_LAST_STATE, so nothing saved while it was
                                        // on stays stored.
                                        boolean on = BookmarkPrefs.getBoolean("REEMBERLASTPATH", true);
                                        BookmarkPrefs.setBoolean("REEMBERLASTPATH", !on);
                                        if (on) {
                                            BookmarkPrefs.setString("BOOKMARK_LAYER_LAST_STATE", "");
                                        }
                                        break;
                                    case 389:
                                        BookmarkPrefs.setBoolean("BOOKOPENTYPE", !BookmarkPrefs.getBoolean("BOOKOPENTYPE", false));
                                        break;
                                    case 496:
                                        BookmarkPrefs.setBoolean("UserPreference_cbtonet", !BookmarkPrefs.getBoolean("UserPreference_cbtonet", true));
                                        break;
                                    case 495:
                                        // The current value comes from isHistorySyncEnabled, the
                                        // same call buildSettleItems uses to draw row 495.
                                        BookmarkPrefs.setBoolean("HISTORYYUNSYNC", !BookmarkPrefs.isHistorySyncEnabled());
                                        break;
                                    case 509:
                                        showDefaultHomeMenu();
                                        break;
                                    case 512:
                                        toggleEncryption();
                                        break;
                                    case 514:
                                        showHistoryComponentMenu();
                                        break;
                                    case 392:
                                        BookmarkPrefs.setBoolean("CLASSTOP", !BookmarkPrefs.getBoolean("CLASSTOP", false));
                                        // The sticky AddLocalEvent tells subscribers to reload;
                                        // being sticky, it is also delivered to subscribers that
                                        // register later.
                                        EventBus.getDefault().postSticky(new AddLocalEvent());
                                        break;
                                    case 515:
                                        boolean currentState = BookmarkPrefs.getBoolean(
                                                "BOOKMARK_STAR_HAPTIC",
                                                false);
                                        BookmarkPrefs.setBoolean(
                                                "BOOKMARK_STAR_HAPTIC",
                                                !currentState);
                                        break;
                                    case 393:
                                        // Emptying LIANTONGLVXINXI also removes row 393 on the
                                        // rebuild below, since buildSettleItems adds that row only
                                        // when the string is non-empty.
                                        BookmarkPrefs.setString("LIANTONGLVXINXI", "");
                                        EventBus.getDefault().postSticky(new AddLocalEvent());
                                        ToastUtils.showGlobalToast(getString(R.string.editsuccess));
                                        break;
                                    case 492:
                                        // Only the off-to-on change runs a dedup pass; its
                                        // completion toast is posted through runOnUiThread, so it
                                        // shows on the UI thread whichever thread the callback
                                        // runs on.
                                        boolean originAutoClear = BookmarkPrefs.getBoolean(FeatureKeys.autoClearHistoryKey, false);
                                        BookmarkPrefs.setBoolean(FeatureKeys.autoClearHistoryKey, !originAutoClear);
                                        if (!originAutoClear) {
                                            HistoryUtils.removeDuplicateHistory(()->{
                                                runOnUiThread(()->{
                                                    ToastUtils.showGlobalToast(getString(R.string.dedup_success));
                                                });
                                            });
                                        }
                                        break;
                                    case 391:
                                        BookmarkPrefs.setBoolean("bookurls", !BookmarkPrefs.getBoolean("bookurls", false));
                                        EventBus.getDefault().postSticky(new AddLocalEvent());
                                        break;
                                    case 390:
                                        //修改密码
                                        changePassword();
                                        break;
                                    case 490:
                                        BookmarkPrefs.setBoolean("HISTORYOPENTYPE", !BookmarkPrefs.getBoolean("HISTORYOPENTYPE", true));
                                        break;
                                }
                                // Rebuilds the list after every tap, including taps that only
                                // opened a dialog; changes made later in those dialogs are shown
                                // by the onInitialized calls in their own handlers.
                                onInitialized();
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Asks for the current password, compares its MD5 hash with the stored bookkey, and on a match
     * asks for a new one. If no key is stored, it goes straight to setPasswordThen with no
     * follow-up action. Only hashes are ever written to bookkey.
     */
    final void changePassword() {
        // migrateFromPrefs is called before each bookkey read or write in this class.
        BookmarkPrefs.migrateFromPrefs(context);
        String pw = BookmarkPrefs.getString("bookkey", "");
        if (TextUtils.isEmpty(pw)) {
            setPasswordThen(null);
            return;
        }
        InputDialog.build((AppCompatActivity) context)
                .setTitle(R.string.tip)
                .setMessage(getString(R.string.input_pw))
                .setInputText("")
                .setOkButton(R.string.sure, new OnInputDialogButtonClickListener() {
                    @Override
                    public boolean onClick(BaseDialog baseDialog, View v, String inputText) {
                        if (TextUtils.equals(pw, HashUtils.md5(inputText))) {
                            InputDialog.build((AppCompatActivity) context)
                                    .setTitle(R.string.tip)
                                    .setMessage(R.string.pw_tip)
                                    .setInputText("")
                                    .setOkButton(R.string.sure, new OnInputDialogButtonClickListener() {
                                        @Override
                                        public boolean onClick(BaseDialog baseDialog, View v, String inputText) {
                                            // Whitespace-only input is rejected as well as empty
                                            // input; this path shows a toast and returns true,
                                            // unlike the success path, which returns false.
                                            if (TextUtils.isEmpty(inputText) || TextUtils.isEmpty(inputText.trim())) {
                                                ToastUtils.showGlobalToast(getString(R.string.please_input));
                                                return true;
                                            } else {
                                                BookmarkPrefs.migrateFromPrefs(context);
                                                BookmarkPrefs.setString("bookkey", HashUtils.md5(inputText));
                                                EventBus.getDefault().postSticky(new ShowToastMessageEvent(context.getString(R.string.editsuccess)));
                                                return false;
                                            }
                                        }
                                    })
                                    .setCancelButton(R.string.cancel)
                                    .setHintText(R.string.please_input)
                                    .setCancelable(true).show();
                        } else {
                            // A mismatch only posts a toast event, and no new-password dialog
                            // opens.
                            EventBus.getDefault().postSticky(new ShowToastMessageEvent(context.getString(R.string.pw_wrong)));
                        }
                        return false;
                    }
                }).setCancelButton(R.string.cancel)
                .setHintText(R.string.please_input)
                .setCancelable(true).show();
    }

    /**
     * The tapped menu index is stored as BOOKMARK_DEFAULT_HOME: 0 is the guide page and 1 is
     * mobile bookmarks, the same mapping getDefaultHomeLabel reads back.
     */
    final void showDefaultHomeMenu() {
        int currentMode = BookmarkPrefs.getInt("BOOKMARK_DEFAULT_HOME", 0);
        String[] items = new String[]{
                getString(com.norvanex.modulemain.R.string.bookmark_default_home_guide),
                getString(com.norvanex.modulemain.R.string.mobile_bookmarks)
        };
        boolean[] isMes = new boolean[items.length];
        // Only an in-range stored mode gets a check mark; a stored 5, for example, leaves both
        // items unchecked instead of throwing ArrayIndexOutOfBoundsException.
        if (currentMode >= 0 && currentMode < items.length) {
            isMes[currentMode] = true;
        }
        BottomMenu.show((AppCompatActivity) context, items, new OnMenuItemClickListener() {
            @Override
            public void onClick(String text, int index) {
                BookmarkPrefs.setInt("BOOKMARK_DEFAULT_HOME", index);
                // Rebuilds so the SELECT row shows the label for the new mode.
                onInitialized();
            }
        }).setIsCheckeds(isMes).setTitle(getString(com.norvanex.modulemain.R.string.bookmark_default_home));
    }

    /**
     * Same pattern as showDefaultHomeMenu for BOOKMARK_HISTORY_COMPONENTv2: index 0 is the new
     * component and 1 is the old one, matching getHistoryComponentLabel.
     */
    final void showHistoryComponentMenu() {
        int currentMode = BookmarkPrefs.getInt("BOOKMARK_HISTORY_COMPONENTv2", 0);
        String[] items = new String[]{
                getString(com.norvanex.modulemain.R.string.bookmark_history_component_new),
                getString(com.norvanex.modulemain.R.string.bookmark_history_component_old)
        };
        boolean[] isMes = new boolean[items.length];
        if (currentMode >= 0 && currentMode < items.length) {
            isMes[currentMode] = true;
        }
        BottomMenu.show((AppCompatActivity) context, items, new OnMenuItemClickListener() {
            @Override
            public void onClick(String text, int index) {
                BookmarkPrefs.setInt("BOOKMARK_HISTORY_COMPONENTv2", index);
                onInitialized();
            }
        }).setIsCheckeds(isMes).setTitle(getString(com.norvanex.modulemain.R.string.bookmark_history_component));
    }

    /**
     * Turning encryption off here needs two confirmations: this dialog, then the system credential
     * screen started by requireDeviceCredential. Stored data changes only in onActivityResult.
     */
    private void confirmDisableEncryption() {
        MessageDialog.show((AppCompatActivity) context, getString(com.norvanex.modulemain.R.string.tip),
                        getString(R.string.encrypted_bookmark_disable_confirm_message))
                .setOkButton(com.norvanex.modulemain.R.string.sure, (dialog, v) -> {
                    requireDeviceCredential();
                    return false;
                })
                .setCancelButton(com.norvanex.modulemain.R.string.cancel);
    }

    /**
     * Resets the bookmark layer to the root folder name. When DeviceUtils.isEnabled() is true, it
     * also recursively deletes the node with id "-2" and empties bookkey. It then clears the
     * encrypt flag and notifies subscribers.
     */
    private void disableEncryptedBookmarks() {
        BookmarkPrefs.resetBookmarkLayer(getString(R.string.root));
        if (DeviceUtils.isEnabled()) {
            BookmarkDao.deleteRecursive("-2");
            BookmarkPrefs.setString("bookkey", "");
        }
        BookmarkPrefs.setBookmarkEncrypt(false);
        EventBus.getDefault().postSticky(new AddLocalEvent());
    }

    /**
     * Any stored value other than 1, including out-of-range ones, shows the guide label.
     */
    private static String getDefaultHomeLabel(Context context) {
        int currentMode = BookmarkPrefs.getInt("BOOKMARK_DEFAULT_HOME", 0);
        if (currentMode == 1) {
            return context.getString(com.norvanex.modulemain.R.string.mobile_bookmarks);
        }
        return context.getString(com.norvanex.modulemain.R.string.bookmark_default_home_guide);
    }

    /**
     * Any value other than 1 shows the new-component label, as in getDefaultHomeLabel.
     */
    private static String getHistoryComponentLabel(Context context) {
        int currentMode = BookmarkPrefs.getInt(
                "BOOKMARK_HISTORY_COMPONENTv2",
                0);
        if (currentMode == 1) {
            return context.getString(com.norvanex.modulemain.R.string.bookmark_history_component_old);
        }
        return context.getString(com.norvanex.modulemain.R.string.bookmark_history_component_new);
    }

    /**
     * Static, so rows can be built from a Context alone. SWITCH rows carry "0" when the pref is on
     * and "1" when off. The default passed here for each key must match the one used when that key
     * is toggled in onItemClick; REEMBERLASTPATH, for example, defaults to true in both places.
     */
    public static ArrayList<SettleActivityBean> buildSettleItems(Context context) {
        ArrayList<SettleActivityBean> settleActivityBeans = new ArrayList<>();
        //books
        settleActivityBeans.add(new SettleActivityBean(-1, context.getString(com.norvanex.modulemain.R.string.book_history_settle), SettleAdapter.ItemType.MAINTITLE, null));

        settleActivityBeans.add(new SettleActivityBean(514, context.getString(com.norvanex.modulemain.R.string.bookmark_history_component), SettleAdapter.ItemType.SELECT, getHistoryComponentLabel(context)));

        // Rows with id -1 are titles and separators; no case in the click switch matches -1, so
        // tapping one only rebuilds the list.
        settleActivityBeans.add(new SettleActivityBean(-1, context.getString(com.norvanex.modulemain.R.string.collect), SettleAdapter.ItemType.SBLIT, null));
        settleActivityBeans.add(new SettleActivityBean(509, context.getString(com.norvanex.modulemain.R.string.bookmark_default_home), SettleAdapter.ItemType.SELECT, getDefaultHomeLabel(context)));
        settleActivityBeans.add(new SettleActivityBean(389, context.getString(com.norvanex.modulemain.R.string.collect_type), SettleAdapter.ItemType.SWITCH, BookmarkPrefs.getBoolean("BOOKOPENTYPE", false) ? "0" : "1"));
        boolean bookmarkEncryptionEnabled = BookmarkPrefs.isBookmarkEncryptEnabled();
        SettleActivityBean encryptedBookmarkSwitch = new SettleActivityBean(512, context.getString(com.norvanex.modulemain.R.string.enable_encrypted_bookmark), SettleAdapter.ItemType.SWITCH, bookmarkEncryptionEnabled ? "0" : "1");
        encryptedBookmarkSwitch.setIntro(context.getString(com.norvanex.modulemain.R.string.jiami_book));
        settleActivityBeans.add(encryptedBookmarkSwitch);
        // The change-password row exists only while encryption is on.
        if (bookmarkEncryptionEnabled) {
            settleActivityBeans.add(new SettleActivityBean(390, context.getString(com.norvanex.modulemain.R.string.change_pw), SettleAdapter.ItemType.BUTTOM, ""));
        }
        settleActivityBeans.add(new SettleActivityBean(391, context.getString(com.norvanex.modulemain.R.string.show_url), SettleAdapter.ItemType.SWITCH, BookmarkPrefs.getBoolean("bookurls", false) ? "0" : "1"));
        settleActivityBeans.add(new SettleActivityBean(392, context.getString(com.norvanex.modulemain.R.string.doc_set_top), SettleAdapter.ItemType.SWITCH, BookmarkPrefs.getBoolean("CLASSTOP", false) ? "0" : "1"));
        settleActivityBeans.add(new SettleActivityBean(515, context.getString(R.string.bookmark_star_haptic_title), SettleAdapter.ItemType.SWITCH, BookmarkPrefs.getBoolean("BOOKMARK_STAR_HAPTIC", false) ? "0" : "1"));
        settleActivityBeans.add(new SettleActivityBean(486, context.getString(com.norvanex.modulemain.R.string.remember_last_path), SettleAdapter.ItemType.SWITCH, BookmarkPrefs.getBoolean("REEMBERLASTPATH", true) ? "0" : "1"));
        settleActivityBeans.add(new SettleActivityBean(496, context.getString(com.norvanex.modulemain.R.string.book_yun_service), SettleAdapter.ItemType.SWITCH, BookmarkPrefs.getBoolean("UserPreference_cbtonet", true) ? "0" : "1"));
        // Row 393 appears only while LIANTONGLVXINXI holds a non-empty value.
        if (!TextUtils.isEmpty(BookmarkPrefs.getString("LIANTONGLVXINXI", ""))) {
            settleActivityBeans.add(new SettleActivityBean(393, context.getString(com.norvanex.modulemain.R.string.hide_statu_code), SettleAdapter.ItemType.BUTTOM, ""));
        }
        settleActivityBeans.add(new SettleActivityBean(-1, context.getString(com.norvanex.modulemain.R.string.hisotry), SettleAdapter.ItemType.SBLIT, null));
        settleActivityBeans.add(new SettleActivityBean(490, context.getString(com.norvanex.modulemain.R.string.open_in_new_history), SettleAdapter.ItemType.SWITCH, BookmarkPrefs.getBoolean("HISTORYOPENTYPE", true) ? "0" : "1"));
        settleActivityBeans.add(new SettleActivityBean(492, context.getString(com.norvanex.modulemain.R.string.auto_clear_same), SettleAdapter.ItemType.SWITCH, BookmarkPrefs.getBoolean(FeatureKeys.autoClearHistoryKey, false) ? "0" : "1"));
        settleActivityBeans.add(new SettleActivityBean(495, context.getString(com.norvanex.modulemain.R.string.history_yun), SettleAdapter.ItemType.SWITCH, BookmarkPrefs.isHistorySyncEnabled() ? "0" : "1"));

        return settleActivityBeans;
    }

    /**
     * Prompts for a new password, stores its MD5 hash as bookkey, then runs action if it is not
     * null. Cancelling stores nothing and never runs action, so toggleEncryption leaves encryption
     * off when no password is set.
     */
    private void setPasswordThen(Runnable action) {
        InputDialog.build((AppCompatActivity) context)
                .setTitle(R.string.tip)
                .setMessage(R.string.pw_tip)
                .setInputText("")
                .setOkButton(R.string.sure, new OnInputDialogButtonClickListener() {
                    @Override
                    public boolean onClick(BaseDialog baseDialog, View v, String inputText) {
                        if (TextUtils.isEmpty(inputText) || TextUtils.isEmpty(inputText.trim())) {
                            ToastUtils.showGlobalToast(getString(R.string.please_input));
                            return true;
                        }
                        BookmarkPrefs.migrateFromPrefs(context);
                        BookmarkPrefs.setString("bookkey", HashUtils.md5(inputText));
                        if (action != null) {
                            action.run();
                        }
                        return false;
                    }
                })
                .setCancelButton(R.string.cancel)
                .setHintText(R.string.please_input)
                .setCancelable(true).show();
    }

    /**
     * Turning on needs a stored bookkey. Without one, the flag is set only in setPasswordThen's
     * callback, after a password has been saved; with one, it is set at once. Turning off goes
     * through the credential confirmation when DeviceUtils.isEnabled() is true, and otherwise
     * disables immediately.
     */
    final void toggleEncryption() {
        boolean turnOn = !BookmarkPrefs.isBookmarkEncryptEnabled();
        if (turnOn) {
            BookmarkPrefs.migrateFromPrefs(context);
            if (TextUtils.isEmpty(BookmarkPrefs.getString("bookkey", ""))) {
                setPasswordThen(() -> {
                    BookmarkPrefs.setBookmarkEncrypt(true);
                    EventBus.getDefault().postSticky(new AddLocalEvent());
                    // This callback runs after the tap has already rebuilt the list, so it
                    // rebuilds again to show the switch as on and to add the change-password row.
                    onInitialized();
                    BookmarkManager.onEncryptionChanged();
                });
            } else {
                BookmarkPrefs.setBookmarkEncrypt(true);
                EventBus.getDefault().postSticky(new AddLocalEvent());
            }
        } else {
            if (DeviceUtils.isEnabled()) {
                confirmDisableEncryption();
            } else {
                disableEncryptedBookmarks();
                BookmarkManager.onEncryptionChanged();
            }
        }
    }

    private void requireDeviceCredential() {
        KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        // Without a secure lock screen no credential check can be shown, so encryption stays on
        // and the user is asked to set a lock screen credential.
        if (keyguardManager == null || !keyguardManager.isKeyguardSecure()) {
            ToastUtils.showGlobalToast(getString(com.norvanex.modulemain.R.string.please_set_pw));
            return;
        }
        // The intent can still be null, which is handled the same way as having no secure lock
        // screen.
        Intent intent = keyguardManager.createConfirmDeviceCredentialIntent(null, null);
        if (intent == null) {
            ToastUtils.showGlobalToast(getString(com.norvanex.modulemain.R.string.please_set_pw));
            return;
        }
        // request code for confirming the device credential before disabling encryption
        startActivityForResult(intent, 1512);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a confirmed credential for request code 1512 disables encryption; a cancelled
        // screen leaves everything unchanged.
        if (requestCode == 1512 && resultCode == RESULT_OK) {
            disableEncryptedBookmarks();
            onInitialized();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title is set after super.onCreate has run.
        header.setTitle(getString(com.norvanex.modulemain.R.string.book_settle));
    }
}
