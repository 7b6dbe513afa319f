/*
 * Drives an in-page translation panel for the current browser tab: it picks an engine and a target
 * language, sends page text to a translation service and writes the results back into the page.
 * Tabs whose core is GECKOVIEW or CHROMEVIEW get a JSON command and report progress back through
 * onStatusMessage. Other tabs get the bundled web_translate.js injected, and its collect call
 * returns id/text pairs; the Java side deduplicates and batches those texts, translates them on a
 * four-thread pool and applies each result by id. The requestId counter ties these asynchronous
 * steps together: each action that starts or cancels work increments it, and a callback drops its
 * result unless the id it captured is still current. Engine, target language and custom endpoint
 * settings persist in BookmarkPrefs, and UI state changes happen on the main thread through
 * mainHandler.
 */
package browser.translate;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import browser.ui.activities.HomeActivity;

import app.menu.UserSession;
import app.prefs.BookmarkPrefs;
import app.prefs.BrowserSettings;

import com.kongzue.dialog.interfaces.OnMenuItemClickListener;
import com.kongzue.dialog.v3.BottomDialog;
import com.kongzue.dialog.v3.BottomMenu;
import com.norvanex.modulebase.events.UserMsgBean;
import com.norvanex.modulemain.R;

import app.core.CoreType;
import browser.api.WebTab;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

public final class WebTranslator {
    /**
     * Parallel to langLabels and to the names in languageName: index i in all three describes the
     * same language, so a new language must go at the same position in each.
     */
    private static final String[] langCodes = {"zh-CN", "zh-TW", "en", "ja", "ko", "fr", "de", "es", "ru", "it", "pt", "ar", "th", "vi"};
    private static final int[] langLabels = {R.string.web_translate_lang_zh_cn, R.string.web_translate_lang_zh_tw, R.string.web_translate_lang_en, R.string.web_translate_lang_ja, R.string.web_translate_lang_ko, R.string.web_translate_lang_fr, R.string.web_translate_lang_de, R.string.web_translate_lang_es, R.string.web_translate_lang_ru, R.string.web_translate_lang_it, R.string.web_translate_lang_pt, R.string.web_translate_lang_ar, R.string.web_translate_lang_th, R.string.web_translate_lang_vi};
    private static final MediaType jsonMediaType = MediaType.parse("application/json; charset=UTF-8");
    private final HomeActivity activity;
    final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Up to four translation batches run at once; each task makes a blocking HTTP call and posts
     * its result back to the main thread.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(4);
    /**
     * Base client only; sendRequest derives a client for each call with its own timeouts, so these
     * values are overridden for every request made here.
     */
    private final OkHttpClient httpClient = new OkHttpClient.Builder().connectTimeout(15, TimeUnit.SECONDS).readTimeout(60, TimeUnit.SECONDS).build();
    boolean active;
    private boolean panelVisible;
    private LinearLayout rootLayout;
    private ImageView engineIcon;
    private TextView targetLabel;
    private TextView originalButton;
    private TextView translationButton;
    /**
     * Tab the panel currently works on; batch callbacks receive their tab as a parameter instead,
     * and close clears this field.
     */
    WebTab currentWebView;
    String pageUrl = "";
    private String targetLang;
    private TranslateEngine engine;
    /**
     * True while the page shows its original text; it decides which tab button is selected and
     * whether reopening the panel or reselecting the engine must start a new translation.
     */
    boolean showingOriginal = true;
    boolean translating;
    /**
     * Generation counter for asynchronous work. translatePage, showTranslation, showOriginal and
     * close increment it, callbacks compare their captured value against it, and sendCommand sends
     * it so onStatusMessage can ignore replies to older commands.
     */
    int requestId;
    /**
     * Cached asset text of web_translate.js; empty means it has not been loaded yet or loading
     * failed, in which case loadScript tries again on the next call.
     */
    private String scriptSource = "";
    /**
     * Token for the MICROSOFT engine and its expiry in epoch milliseconds; both are read and
     * written only under this object's monitor, through fetchToken and the reset block in
     * translateViaMicrosoft.
     */
    private String authToken = "";
    private long tokenExpiry;

    /**
     * Posted by scheduleReset with a 1500 ms delay, and removed whenever a new action begins or
     * the panel closes.
     */
    private final Runnable resetTask = new TranslatePollTask(this);

    /**
     * Restores the saved target language and engine; an unknown or missing engine id falls back to
     * MICROSOFT through TranslateEngine.from.
     */
    public WebTranslator(HomeActivity activity) {
        this.activity = activity;
        targetLang = BookmarkPrefs.getString("web_translate_target", "zh-CN");
        engine = TranslateEngine.from(BookmarkPrefs.getString("web_translate_engine", TranslateEngine.MICROSOFT.id));
    }

    /**
     * Inflates the panel layout once and wires its buttons; later calls return at once because
     * rootLayout is already set. Must run before showPanel, which does nothing while rootLayout is
     * null.
     */
    private void ensureViews() {
        if (rootLayout != null) {
            return;
        }
        ViewStub stub = activity.findViewById(R.id.vs_tranlate);
        // After the first inflate the stub is gone from the hierarchy, so the lookup returns null
        // and the views are found directly.
        if (stub != null) {
            stub.inflate();
        }
        rootLayout = activity.findViewById(R.id.ll_transroot);
        engineIcon = activity.findViewById(R.id.iv_translate_engine);
        targetLabel = activity.findViewById(R.id.tv_translate_target);
        originalButton = activity.findViewById(R.id.tv_translate_original);
        translationButton = activity.findViewById(R.id.tv_translate_translation);
        View closeButton = activity.findViewById(R.id.iv_close_trans);
        engineIcon.setOnClickListener(view -> showEngineMenu());
        targetLabel.setOnClickListener(view -> showLanguageMenu());
        originalButton.setOnClickListener(view -> showOriginal());
        translationButton.setOnClickListener(view -> showTranslation());
        closeButton.setOnClickListener(view -> close());
        // Brings icon, label and selected tab in line with state loaded in the constructor or
        // changed before the views existed.
        updateEngineIcon();
        updateTargetLabel();
        updateTabSelection();
    }

    /**
     * The flag and the real visibility must agree: during hidePanel's fade the view is still
     * VISIBLE but panelVisible is already false, so translatePage refuses to start then.
     */
    final boolean isPanelShown() {
        return panelVisible && rootLayout != null && rootLayout.getVisibility() == View.VISIBLE;
    }

    /**
     * Cancelling the running animation first stops a pending fade-out from ending in the middle of
     * this one; the panel then fades in from 8 dp lower at 98% scale over 220 ms.
     */
    private void showPanel() {
        if (rootLayout == null) {
            return;
        }
        panelVisible = true;
        rootLayout.animate().cancel();
        rootLayout.setVisibility(View.VISIBLE);
        rootLayout.setAlpha(0f);
        rootLayout.setTranslationY(dp(8));
        rootLayout.setScaleX(0.98f);
        rootLayout.setScaleY(0.98f);
        rootLayout.animate()
                .alpha(1f)
                .translationY(0f)
                .scaleX(1f)
                .scaleY(1f)
                .setDuration(220)
                .start();
    }

    private void hidePanel() {
        if (rootLayout == null) {
            return;
        }
        rootLayout.animate().cancel();
        rootLayout.animate()
                .alpha(0f)
                .translationY(dp(8))
                .scaleX(0.98f)
                .scaleY(0.98f)
                .setDuration(180)
                .withEndAction(() -> {
                    // The end action checks the flag because showPanel may have reopened the panel
                    // while this fade was running; in that case the view must stay visible.
                    if (!panelVisible) {
                        rootLayout.setVisibility(View.GONE);
                    }
                })
                .start();
    }

    /**
     * Converts density-independent pixels to pixels; for example 8 dp at a density of 2.0 gives
     * 16.0.
     */
    private float dp(int value) {
        return value * activity.getResources().getDisplayMetrics().density;
    }

    private void setButtonsEnabled(boolean enabled) {
        if (originalButton != null) {
            originalButton.setEnabled(true);
        }
        if (translationButton != null) {
            translationButton.setEnabled(true);
        }
    }

    /**
     * The two buttons act as a pair of tabs: exactly one of them is marked selected, driven only
     * by showingOriginal.
     */
    private void updateTabSelection() {
        if (originalButton != null) {
            originalButton.setSelected(showingOriginal);
        }
        if (translationButton != null) {
            translationButton.setSelected(!showingOriginal);
        }
    }

    /**
     * MICROSOFT's drawable is the default and is replaced for RAINSEE or CUSTOM; the RAINSEE icon
     * is drawn without padding, the others get 6 dp on every side.
     */
    private void updateEngineIcon() {
        if (engineIcon == null) {
            return;
        }
        int resId = R.drawable.ic_web_translate_microsoft;
        if (engine == TranslateEngine.RAINSEE) {
            resId = R.mipmap.ic_web_translate_rainsee_app;
        }
        if (engine == TranslateEngine.CUSTOM) {
            resId = R.drawable.ic_web_translate_custom;
        }
        engineIcon.setImageResource(resId);
        int padding = engine == TranslateEngine.RAINSEE ? 0 : (int) dp(6);
        engineIcon.setPadding(padding, padding, padding, padding);
        engineIcon.setContentDescription(activity.getString(engine.label));
    }

    /**
     * Lists every engine plus one extra entry at the end, whose index equals engines.length, for
     * editing the custom endpoint settings.
     */
    private void showEngineMenu() {
        TranslateEngine[] engines = TranslateEngine.values();
        String[] labels = new String[engines.length + 1];
        boolean[] selected = new boolean[labels.length];
        for (int i = 0; i < engines.length; i++) {
            labels[i] = activity.getString(engines[i].label);
            selected[i] = engines[i] == engine;
        }
        labels[engines.length] = activity.getString(R.string.web_translate_config_custom);
        BottomMenu.show(activity, activity.getString(R.string.web_translate_select_engine), labels, new OnMenuItemClickListener() {
            @Override
            public void onClick(String text, int index) {
                if (index == engines.length) {
                    showConfigDialog();
                    return;
                }
                TranslateEngine selectedItem = engines[index];
                // Choosing CUSTOM before a base URL, key and model are saved opens the settings
                // dialog instead of switching; saving there switches engines and translates.
                if (selectedItem == TranslateEngine.CUSTOM && !hasCustomConfig()) {
                    showConfigDialog();
                    return;
                }
                // Picking the engine already in use does nothing only while a translation is
                // shown; while the original is shown the same choice starts a fresh translation.
                if (selectedItem == engine && !showingOriginal) {
                    return;
                }
                engine = selectedItem;
                BookmarkPrefs.setString("web_translate_engine", engine.id);
                updateEngineIcon();
                translatePage();
            }
        }).setIsCheckeds(selected).setShowCancelButton(false);
    }

    /**
     * Menu index i maps to langCodes[i] and langLabels[i], so the parallel arrays must keep the
     * same order.
     */
    private void showLanguageMenu() {
        String[] labels = new String[langLabels.length];
        boolean[] selected = new boolean[labels.length];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = activity.getString(langLabels[i]);
            selected[i] = langCodes[i].equals(targetLang);
        }
        BottomMenu.show(activity, activity.getString(R.string.web_translate_select_language), labels, new OnMenuItemClickListener() {
            @Override
            public void onClick(String text, int index) {
                // Reselecting the current language neither saves nor retranslates.
                if (langCodes[index].equals(targetLang)) {
                    return;
                }
                targetLang = langCodes[index];
                BookmarkPrefs.setString("web_translate_target", targetLang);
                updateTargetLabel();
                translatePage();
            }
        }).setIsCheckeds(selected).setShowCancelButton(false);
    }

    private void showConfigDialog() {
        // Single-element arrays let the setup lambda store the inflated views so that the OK
        // lambda can read them later.
        final EditText[] baseUrlView = new EditText[1];
        final EditText[] apiKeyView = new EditText[1];
        final EditText[] modelView = new EditText[1];
        final RadioButton[] responsesView = new RadioButton[1];
        BottomDialog.show(activity, R.layout.dialog_web_translate_config, (dialog, view) -> {
                    baseUrlView[0] = view.findViewById(R.id.et_translate_base_url);
                    apiKeyView[0] = view.findViewById(R.id.et_translate_api_key);
                    modelView[0] = view.findViewById(R.id.et_translate_model);
                    responsesView[0] = view.findViewById(R.id.rb_translate_responses);
                    baseUrlView[0].setText(BookmarkPrefs.getString("web_translate_custom_base_url", ""));
                    apiKeyView[0].setText(BookmarkPrefs.getString("web_translate_custom_api_key", ""));
                    modelView[0].setText(BookmarkPrefs.getString("web_translate_custom_model", "gpt-4o-mini"));
                    // The radio button stands for the responses API; any other saved type,
                    // including the default chat, leaves it unchecked.
                    responsesView[0].setChecked("responses".equals(BookmarkPrefs.getString("web_translate_custom_api_type", "chat")));
                })
                .setTitle(R.string.web_translate_custom_title)
                .setCancelButton(android.R.string.cancel)
                .setOkButton(android.R.string.ok, (dialog, view) -> {
                    String baseUrl = baseUrlView[0] == null ? "" : baseUrlView[0].getText().toString().trim();
                    String apiKey = apiKeyView[0] == null ? "" : apiKeyView[0].getText().toString().trim();
                    String model = modelView[0] == null ? "" : modelView[0].getText().toString().trim();
                    // All three fields are required; on incomplete input nothing is saved, a toast
                    // is shown and the handler returns true instead of the false returned after
                    // saving.
                    if (TextUtils.isEmpty(baseUrl) || TextUtils.isEmpty(apiKey) || TextUtils.isEmpty(model)) {
                        showToastRes(R.string.web_translate_custom_incomplete);
                        return true;
                    }
                    BookmarkPrefs.setString("web_translate_custom_base_url", baseUrl);
                    BookmarkPrefs.setString("web_translate_custom_api_key", apiKey);
                    BookmarkPrefs.setString("web_translate_custom_model", model);
                    // Saving always switches to the CUSTOM engine and translates the page with the
                    // new settings.
                    BookmarkPrefs.setString("web_translate_custom_api_type", responsesView[0] != null && responsesView[0].isChecked() ? "responses" : "chat");
                    engine = TranslateEngine.CUSTOM;
                    BookmarkPrefs.setString("web_translate_engine", engine.id);
                    updateEngineIcon();
                    translatePage();
                    return false;
                });
    }

    /**
     * Shows the localized name for a known code; a code outside langCodes is shown as its raw
     * text.
     */
    private void updateTargetLabel() {
        if (targetLabel == null) {
            return;
        }
        for (int i = 0; i < langCodes.length; i++) {
            if (langCodes[i].equals(targetLang)) {
                targetLabel.setText(langLabels[i]);
                return;
            }
        }
        targetLabel.setText(targetLang);
    }

    /**
     * Entry point for opening the panel. Only tabs showing a web page whose URL starts with http
     * are accepted.
     */
    public void open2() {
        WebTab webView = getCurrentWebView();
        if (webView == null || !webView.checkIsWeb() || !getWebUrl(webView).startsWith("http")) {
            showToastRes(R.string.web_translate_unsupported);
            return;
        }
        ensureViews();
        // The panel is shown before translatePage is reached because translatePage refuses to run
        // while isPanelShown is false.
        showPanel();
        // Reopening on the same tab while its translation is still displayed just shows the panel
        // again without another request.
        if (currentWebView == webView && !showingOriginal) {
            return;
        }
        currentWebView = webView;
        pageUrl = getWebUrl(webView);
        translatePage();
    }

    /**
     * Starts a full translation of the current tab, replacing any earlier one: it claims a new
     * requestId, marks the translated tab as selected and schedules resetTask before any result
     * arrives.
     */
    final void translatePage() {
        WebTab webView = getCurrentWebView();
        if (!isPanelShown() || !canTranslate(webView)) {
            return;
        }
        if (engine == TranslateEngine.CUSTOM && !hasCustomConfig()) {
            showConfigDialog();
            return;
        }
        int currentRequest = ++requestId;
        mainHandler.removeCallbacks(resetTask);
        translating = true;
        showingOriginal = false;
        currentWebView = webView;
        pageUrl = getWebUrl(webView);
        setButtonsEnabled(true);
        updateTabSelection();
        scheduleReset();
        // Scripting cores do the work inside the page and report back through onStatusMessage; a
        // command that cannot be delivered is turned into a failure at once.
        if (supportsScripting(webView)) {
            if (!sendCommand(webView, "translate")) {
                failTranslation(currentRequest, activity.getString(R.string.web_translate_script_failed));
            }
            return;
        }
        // Other cores first undo any earlier translation in the page; the guard makes this a no-op
        // when the helper script has not been injected. Collection only starts if no newer action
        // has taken over meanwhile.
        evaluateScript(webView, "window.__rainseeTranslate&&window.__rainseeTranslate.revert()", (result) -> {
            if (currentRequest == requestId) {
                collectAndTranslate(webView, currentRequest);
            }
        });
    }

    /**
     * Switching to the original bumps requestId so that batches still in flight for the old
     * request are not applied over the restored text.
     */
    private void showOriginal() {
        WebTab webView = currentWebView;
        if (webView == null) {
            return;
        }
        requestId++;
        translating = false;
        showingOriginal = true;
        mainHandler.removeCallbacks(resetTask);
        setButtonsEnabled(false);
        updateTabSelection();
        if (supportsScripting(webView)) {
            sendCommand(webView, "show_original");
        } else {
            evaluateScript(webView, "window.__rainseeTranslate&&window.__rainseeTranslate.showOriginal()", (result) -> {
            });
        }
        scheduleReset();
    }

    /**
     * Without a current tab there is nothing to restore, so this falls back to a full translation.
     */
    private void showTranslation() {
        WebTab webView = currentWebView;
        if (webView == null) {
            translatePage();
            return;
        }
        int currentRequest = ++requestId;
        translating = true;
        setButtonsEnabled(true);
        if (supportsScripting(webView)) {
            showingOriginal = false;
            updateTabSelection();
            if (!sendCommand(webView, "show_translation")) {
                failTranslation(currentRequest, activity.getString(R.string.web_translate_script_failed));
            }
            return;
        }
        // The page helper restores translations it still holds and returns how many; zero or an
        // unparsable result means nothing was kept, so the whole page is translated again.
        evaluateScript(webView, "window.__rainseeTranslate&&window.__rainseeTranslate.showTranslation()", (restored) -> {
            if (currentRequest != requestId) {
                return;
            }
            if (parseCount(restored) <= 0) {
                translating = false;
                translatePage();
                return;
            }
            showingOriginal = false;
            updateTabSelection();
            // After restoring, only texts that the helper reports as still pending are collected
            // and sent to the engine; none pending ends the request.
            evaluateScript(currentWebView, "window.__rainseeTranslate&&window.__rainseeTranslate.collectPending()", (result) -> {
                if (currentRequest != requestId) {
                    return;
                }
                List<TextItem> items = parseItems(result);
                if (items.isEmpty()) {
                    translating = false;
                    setButtonsEnabled(false);
                    scheduleReset();
                    return;
                }
                translateBatches(currentWebView, items, currentRequest, true);
            });
        });
    }

    /**
     * Injects the helper script on every run, then asks it for the page texts; both steps are
     * asynchronous and each one checks that its request is still current.
     */
    private void collectAndTranslate(final WebTab webView, final int currentRequest) {
        String script = loadScript();
        if (TextUtils.isEmpty(script)) {
            failTranslation(currentRequest, activity.getString(R.string.web_translate_script_failed));
            return;
        }
        evaluateScript(webView, script, (initResult) -> {
            if (currentRequest != requestId) {
                return;
            }
            evaluateScript(webView, "window.__rainseeTranslate&&window.__rainseeTranslate.collect()", (result) -> {
                if (currentRequest != requestId) {
                    return;
                }
                List<TextItem> items = parseItems(result);
                // An empty or unparsable collection result ends the request with an empty-page
                // toast.
                if (items.isEmpty()) {
                    translating = false;
                    setButtonsEnabled(false);
                    showToastRes(R.string.web_translate_empty);
                    return;
                }
                translateBatches(webView, items, currentRequest, true);
            });
        });
    }

    /**
     * Translates the items in parallel batches and applies each batch to the page as soon as it is
     * ready, so batches may land in any order; results are keyed by item id, so order does not
     * matter. The shared counters let onBatchDone detect when the last batch has finished, whether
     * it succeeded or failed.
     */
    final void translateBatches(final WebTab webView, List<TextItem> items, int currentRequest, boolean showFailureToast) {
        final List<List<TextGroup>> batches = buildBatches(items);
        if (batches.isEmpty()) {
            return;
        }
        final AtomicInteger remaining = new AtomicInteger(batches.size());
        final AtomicInteger translatedCount = new AtomicInteger();
        final String[] firstError = new String[]{""};
        for (final List<TextGroup> currentBatch : batches) {
            executor.execute(() -> {
                try {
                    List<String> texts = new ArrayList<>();
                    for (TextGroup group : currentBatch) {
                        texts.add(group.text);
                    }
                    List<String> translated = translateTexts(texts);
                    final JSONObject result = new JSONObject();
                    for (int i = 0; i < currentBatch.size(); i++) {
                        TextGroup group = currentBatch.get(i);
                        // A missing or empty translation keeps the source text, so every id in the
                        // batch still receives a value.
                        String translation = i < translated.size() && !TextUtils.isEmpty(translated.get(i)) ? translated.get(i) : group.text;
                        for (Integer id : group.ids) {
                            // Every id in a deduplicated group gets the same translation; for
                            // example a group holding ids 3 and 9 for the text Home yields one
                            // JSON object with keys "3" and "9" mapped to the same string.
                            result.put(String.valueOf(id), translation);
                        }
                        translatedCount.addAndGet(group.ids.size());
                    }
                    mainHandler.post(() -> {
                        // Results that come back after the user switched to the original,
                        // restarted or closed the panel are dropped here without reaching
                        // onBatchDone.
                        if (currentRequest != requestId) {
                            return;
                        }
                        evaluateScript(webView, "window.__rainseeTranslate&&window.__rainseeTranslate.apply(" + result + ")", (applied) -> {
                            onBatchDone(currentRequest, remaining, translatedCount.get(), firstError[0], showFailureToast);
                        });
                    });
                } catch (Exception e) {
                    // Only the first failure message is kept, synchronised because several pool
                    // threads may fail at the same time.
                    synchronized (firstError) {
                        if (TextUtils.isEmpty(firstError[0])) {
                            firstError[0] = errorText(e);
                        }
                    }
                    final JSONArray failedIds = new JSONArray();
                    for (TextGroup group : currentBatch) {
                        for (Integer id : group.ids) {
                            failedIds.put(id.intValue());
                        }
                    }
                    mainHandler.post(() -> {
                        if (currentRequest != requestId) {
                            return;
                        }
                        // On failure the helper is told to clear these ids, and the batch still
                        // counts as done so the final step runs.
                        evaluateScript(webView, "window.__rainseeTranslate&&window.__rainseeTranslate.clear(" + failedIds + ")", (cleared) -> {
                            onBatchDone(currentRequest, remaining, translatedCount.get(), firstError[0], showFailureToast);
                        });
                    });
                }
            });
        }
    }

    /**
     * Only the call that brings remaining to zero for the still-current request acts; it ends the
     * translating state, shows the first error if any, and schedules resetTask when at least one
     * id was handled by a successful batch while the translated view is shown.
     */
    private void onBatchDone(int currentRequest, AtomicInteger remaining, int translatedCount, String error, boolean showFailureToast) {
        if (remaining.decrementAndGet() == 0 && currentRequest == requestId) {
            if (showFailureToast) {
                translating = false;
                setButtonsEnabled(false);
            }
            if (!TextUtils.isEmpty(error)) {
                showToast(error);
            }
            if (translatedCount > 0 && !showingOriginal) {
                scheduleReset();
            }
        }
    }

    /**
     * Removing before posting keeps at most one pending resetTask and restarts its 1500 ms delay.
     */
    private void scheduleReset() {
        mainHandler.removeCallbacks(resetTask);
        mainHandler.postDelayed(resetTask, 1500);
    }

    /**
     * Reverts the UI to the original view and shows the message, unless a newer action has already
     * replaced this request.
     */
    private void failTranslation(int currentRequest, String message) {
        if (currentRequest != requestId) {
            return;
        }
        translating = false;
        showingOriginal = true;
        setButtonsEnabled(false);
        updateTabSelection();
        showToast(message);
    }

    /**
     * Runs on a pool thread and blocks; it returns one string per input in the same order, or
     * throws with a message meant for a toast.
     */
    private List<String> translateTexts(List<String> texts) throws Exception {
        if (engine == TranslateEngine.RAINSEE) {
            return translateViaHostedLlm(texts);
        }
        if (engine == TranslateEngine.CUSTOM) {
            return translateViaCustom(texts);
        }
        return translateViaMicrosoft(texts);
    }

    private List<String> translateViaMicrosoft(List<String> texts) throws Exception {
        String token = fetchToken();
        // The service expects script-based Chinese codes, so zh-CN becomes zh-Hans and zh-TW
        // becomes zh-Hant; the other codes pass through unchanged.
        String apiTarget = "zh-CN".equals(targetLang) ? "zh-Hans" : ("zh-TW".equals(targetLang) ? "zh-Hant" : targetLang);
        JSONArray body = new JSONArray();
        for (String text : texts) {
            body.put(new JSONObject().put("Text", text));
        }
        okhttp3.Response response = sendRequest("https://translate.service.example/translate?api-version=3.0&to=" + URLEncoder.encode(apiTarget, "UTF-8"), "POST", body.toString(), "Bearer " + token, 30000);
        // A rejected token is dropped from the cache and the request is sent once more with a
        // newly fetched token; a second rejection falls through to the status check below and
        // throws.
        if (response.code() == 401 || response.code() == 403) {
            response.close();
            synchronized (this) {
                authToken = "";
                tokenExpiry = 0;
            }
            response = sendRequest("https://translate.service.example/translate?api-version=3.0&to=" + URLEncoder.encode(apiTarget, "UTF-8"), "POST", body.toString(), "Bearer " + fetchToken(), 30000);
        }
        String value = response.body() == null ? "" : response.body().string();
        int code = response.code();
        response.close();
        if (code < 200 || code >= 300) {
            throw new Exception(httpErrorMessage(code));
        }
        JSONArray result = new JSONArray(value);
        List<String> translated = new ArrayList<>();
        // The reply is matched to the input by position; an entry that is absent or has no
        // translations keeps the source text.
        for (int i = 0; i < texts.size(); i++) {
            String value2 = texts.get(i);
            if (i < result.length()) {
                JSONArray translations = result.getJSONObject(i).optJSONArray("translations");
                if (translations != null && translations.length() > 0) {
                    value2 = translations.getJSONObject(0).optString("text", value2);
                }
            }
            translated.add(value2);
        }
        return translated;
    }

    private List<String> translateViaHostedLlm(List<String> texts) throws Exception {
        UserMsgBean user = UserSession.getCurrentUser();
        JSONArray textArray = new JSONArray();
        for (String text : texts) {
            textArray.put(text);
        }
        // The hosted endpoint takes the device id and the user key, which is empty when nobody is
        // signed in; title and description are always sent empty here.
        JSONObject body = new JSONObject()
                .put("texts", textArray)
                .put("target", targetLang)
                .put("devid", BrowserSettings.getDeviceId())
                .put("userkey", user == null ? "" : user.getUserKey())
                .put("title", "")
                .put("description", "");
        okhttp3.Response response = sendRequest("https://api.service.example/api/Translate/translate", "POST", body.toString(), "", 60000);
        String value = response.body() == null ? "" : response.body().string();
        int code = response.code();
        response.close();
        if (code < 200 || code >= 300) {
            throw new Exception(httpErrorMessage(code));
        }
        JSONObject json = new JSONObject(value);
        // A reply counts as success only when its code is 0; the service's msg becomes the error
        // text, with a generic message if it has none.
        if (json.optInt("code", -1) != 0) {
            throw new Exception(json.optString("msg", activity.getString(R.string.web_translate_failed)));
        }
        JSONObject data = json.optJSONObject("data");
        JSONArray translations = data == null ? null : data.optJSONArray("translations");
        // The count must match the input exactly, because translations are assigned back to texts
        // by index.
        if (translations == null || translations.length() != texts.size()) {
            throw new Exception(activity.getString(R.string.web_translate_bad_response));
        }
        List<String> result = new ArrayList<>();
        for (int i = 0; i < texts.size(); i++) {
            result.add(translations.optString(i, texts.get(i)));
        }
        return result;
    }

    private List<String> translateViaCustom(List<String> texts) throws Exception {
        String baseUrl = BookmarkPrefs.getString("web_translate_custom_base_url", "").trim().replaceAll("/+$", "");
        if (!baseUrl.matches(".*?/v\\d+$")) {
            baseUrl += "/v1";
        }
        boolean responsesApi = "responses".equals(BookmarkPrefs.getString("web_translate_custom_api_type", "chat"));
        String url = baseUrl + (responsesApi ? "/responses" : "/chat/completions");
        String prompt = buildPrompt(texts);
        JSONObject body = new JSONObject()
                .put("model", BookmarkPrefs.getString("web_translate_custom_model", "gpt-4o-mini"))
                .put("stream", false)
                .put("temperature", 0);
        // The responses API takes the prompt as an input_text item; the chat API takes it as a
        // user message and asks for a JSON object reply.
        if (responsesApi) {
            JSONArray content = new JSONArray().put(new JSONObject().put("type", "input_text").put("text", prompt));
            body.put("input", new JSONArray().put(new JSONObject().put("role", "user").put("content", content)));
        } else {
            body.put("messages", new JSONArray().put(new JSONObject().put("role", "user").put("content", prompt)));
            body.put("response_format", new JSONObject().put("type", "json_object"));
        }
        String auth = "Bearer " + BookmarkPrefs.getString("web_translate_custom_api_key", "");
        okhttp3.Response response = sendRequest(url, "POST", body.toString(), auth, 45000);
        String value = response.body() == null ? "" : response.body().string();
        int code = response.code();
        response.close();
        if (code < 200 || code >= 300) {
            throw new Exception(httpErrorMessage(code));
        }
        JSONObject json = new JSONObject(value);
        // The reply text is looked for in three places in turn: a top-level output_text, the first
        // chat choice's message content, and finally the concatenated text parts of the responses
        // output array.
        String outputText = json.optString("output_text", "");
        if (TextUtils.isEmpty(outputText)) {
            JSONArray choices = json.optJSONArray("choices");
            if (choices != null && choices.length() > 0) {
                outputText = choices.getJSONObject(0).optJSONObject("message").optString("content", "");
            }
        }
        if (TextUtils.isEmpty(outputText)) {
            outputText = extractResponseText(json);
        }
        // The model's reply must contain a JSON object whose translations array has exactly as
        // many entries as the input; anything else is a bad-response error.
        List<String> translations = parseTranslations(outputText, texts.size());
        if (translations == null) {
            throw new Exception(activity.getString(R.string.web_translate_bad_response));
        }
        return translations;
    }

    /**
     * Embeds the inputs as a JSON array so the model can count and order them; for two texts and
     * target ja the first line reads Translate each input into Japanese (ja). and the last line is
     * the array itself.
     */
    private String buildPrompt(List<String> texts) {
        JSONArray input = new JSONArray();
        for (String text : texts) {
            input.put(text);
        }
        return "Translate each input into " + languageName(targetLang) + " (" + targetLang + ").\n"
                + "Output ONLY JSON: {\"translations\":[\"...\",\"...\"]}. Keep the same length and order. Preserve placeholders, URLs, HTML entities, code and identifiers. Do not add explanations.\n"
                + "Input (" + texts.size() + " items):\n" + input;
    }

    /**
     * Uses the same index order as langCodes; an unknown code is returned unchanged and then
     * appears in the prompt as it is.
     */
    private String languageName(String code) {
        String[] names = new String[]{"Simplified Chinese", "Traditional Chinese", "English", "Japanese", "Korean", "French", "German", "Spanish", "Russian", "Italian", "Portuguese", "Arabic", "Thai", "Vietnamese"};
        for (int i = 0; i < langCodes.length; i++) {
            if (langCodes[i].equals(code)) {
                return names[i];
            }
        }
        return code;
    }

    private List<String> parseTranslations(String text, int count) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        // Strips an optional markdown code fence, such as a leading ```json and a trailing ```,
        // before looking for the JSON object.
        String value = text.trim().replaceFirst("(?s)^```(?:json)?\\s*", "").replaceFirst("(?s)\\s*```$", "");
        try {
            // Takes the text from the first opening brace to the last closing brace, which drops
            // any prose around the object; with no braces substring throws and the catch returns
            // null.
            int start = value.indexOf('{');
            int end = value.lastIndexOf('}');
            JSONArray translations = new JSONObject(value.substring(start, end + 1)).optJSONArray("translations");
            if (translations == null || translations.length() != count) {
                return null;
            }
            List<String> result = new ArrayList<>();
            for (int i = 0; i < count; i++) {
                // A null or missing entry becomes empty, which translateBatches then replaces with
                // the source text.
                result.add(translations.optString(i, ""));
            }
            return result;
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * Concatenates every text part of every output item in order; items or parts without text add
     * nothing.
     */
    private String extractResponseText(JSONObject json) {
        StringBuilder builder = new StringBuilder();
        JSONArray output = json.optJSONArray("output");
        if (output == null) {
            return "";
        }
        for (int i = 0; i < output.length(); i++) {
            JSONArray content = output.optJSONObject(i) == null ? null : output.optJSONObject(i).optJSONArray("content");
            if (content == null) {
                continue;
            }
            for (int j = 0; j < content.length(); j++) {
                builder.append(content.optJSONObject(j).optString("text", ""));
            }
        }
        return builder.toString();
    }

    /**
     * Runs synchronously on the calling thread. The connect timeout is the read timeout capped at
     * 15000 ms, and the caller owns the returned response and must close it.
     */
    private okhttp3.Response sendRequest(String url, String method, String body, String authorization, int readTimeoutMs) throws Exception {
        OkHttpClient client = httpClient.newBuilder()
                .connectTimeout(Math.min(readTimeoutMs, 15000), TimeUnit.MILLISECONDS)
                .readTimeout(readTimeoutMs, TimeUnit.MILLISECONDS)
                .build();
        Request.Builder builder = new Request.Builder().url(url);
        // An empty authorization value sends no Authorization header, as the hosted and token
        // endpoints use it.
        if (!TextUtils.isEmpty(authorization)) {
            builder.header("Authorization", authorization);
        }
        if ("POST".equals(method)) {
            builder.post(RequestBody.create(jsonMediaType, body));
        } else {
            builder.get();
        }
        return client.newCall(builder.build()).execute();
    }

    /**
     * Synchronised so that parallel batches share one token request instead of each fetching their
     * own.
     */
    private synchronized String fetchToken() throws Exception {
        long now = System.currentTimeMillis();
        // A cached token is reused only while more than 60 seconds of its lifetime remain.
        if (!TextUtils.isEmpty(authToken) && tokenExpiry > now + 60000) {
            return authToken;
        }
        okhttp3.Response response = sendRequest("https://translate.service.example/translate/auth", "GET", "", "", 15000);
        String value = response.body() == null ? "" : response.body().string().trim();
        int code = response.code();
        response.close();
        if (code != 200 || TextUtils.isEmpty(value)) {
            throw new Exception(activity.getString(R.string.web_translate_token_failed));
        }
        authToken = value;
        // The token counts as valid for 8 minutes from when the request started, so with the
        // 60-second margin it is reused for about 7 minutes.
        tokenExpiry = now + 8 * 60 * 1000;
        return authToken;
    }

    // Deduplicates texts, then splits them into batches limited by item count and total length.
    private List<List<TextGroup>> buildBatches(List<TextItem> items) {
        // The MICROSOFT engine accepts larger batches; every other engine gets at most 15 groups
        // and 6000 characters per batch, with single texts cut to 8000 characters.
        int maxItems = engine == TranslateEngine.MICROSOFT ? 100 : 15;
        int maxChars = engine == TranslateEngine.MICROSOFT ? 40000 : 6000;
        int maxLength = engine == TranslateEngine.MICROSOFT ? 40000 : 8000;
        Map<String, TextGroup> groups = new LinkedHashMap<>();
        for (TextItem item : items) {
            // Truncated texts are grouped by their truncated form, so two long texts that share
            // the first maxLength characters share one translation.
            String key = item.text.length() > maxLength ? item.text.substring(0, maxLength) : item.text;
            TextGroup group = groups.get(key);
            if (group == null) {
                group = new TextGroup(key);
                groups.put(key, group);
            }
            group.ids.add(item.itemId);
        }
        List<List<TextGroup>> batches = new ArrayList<>();
        List<TextGroup> currentBatch = new ArrayList<>();
        int currentChars = 0;
        for (TextGroup group : groups.values()) {
            // A batch closes when it is full or when the next group would push it past maxChars; a
            // single group longer than maxChars still gets a batch of its own because the check
            // needs a non-empty batch. With the 6000 limit, groups of 4000 and 3000 characters
            // land in separate batches.
            if (currentBatch.size() >= maxItems || (!currentBatch.isEmpty() && currentChars + group.text.length() > maxChars)) {
                batches.add(currentBatch);
                currentBatch = new ArrayList<>();
                currentChars = 0;
            }
            currentBatch.add(group);
            currentChars += group.text.length();
        }
        if (!currentBatch.isEmpty()) {
            batches.add(currentBatch);
        }
        return batches;
    }

    /**
     * Same test open2 uses before showing the panel: a web page whose URL starts with http.
     */
    final boolean canTranslate(WebTab webView) {
        return webView != null && webView.checkIsWeb() && getWebUrl(webView).startsWith("http");
    }

    /**
     * Only these two cores take the command path; every other core, and a null tab, uses script
     * injection.
     */
    final boolean supportsScripting(WebTab webView) {
        if (webView == null) {
            return false;
        }
        int core = webView.getCoreTag();
        return core == CoreType.GECKOVIEW.getState() || core == CoreType.CHROMEVIEW.getState();
    }

    /**
     * Any failure while looking up the tab is treated as no tab.
     */
    final WebTab getCurrentWebView() {
        try {
            return activity.getCurrentTab();
        } catch (Exception ignored) {
            return null;
        }
    }

    final String getWebUrl(WebTab webView) {
        try {
            return webView.getUrl() == null ? "" : webView.getUrl();
        } catch (Exception ignored) {
            return "";
        }
    }

    /**
     * Receives the script result after cleanJsResult, on the main thread.
     */
    interface ScriptCallback {
        void onResult(String value);
    }

    /**
     * Always posts to the main thread, where evaluateJavascript is called. With a null tab the
     * callback never runs, so a callback chain simply stops; if the call itself throws, the
     * callback gets an empty string.
     */
    final void evaluateScript(WebTab webView, String script, ScriptCallback callback) {
        if (webView == null) {
            return;
        }
        mainHandler.post(() -> {
            try {
                webView.evaluateJavascript(script, (result) -> {
                    callback.onResult(cleanJsResult(result));
                });
            } catch (Exception ignored) {
                callback.onResult("");
            }
        });
    }

    /**
     * Reads the asset once and caches it; a failed read leaves the cache empty, so the next call
     * retries and the caller reports a script failure.
     */
    private String loadScript() {
        if (!TextUtils.isEmpty(scriptSource)) {
            return scriptSource;
        }
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(activity.getAssets().open("web_translate.js"), StandardCharsets.UTF_8))) {
            StringBuilder builder = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                builder.append(line).append('\n');
            }
            scriptSource = builder.toString();
        } catch (Exception ignored) {
            scriptSource = "";
        }
        return scriptSource;
    }

    /**
     * evaluateJavascript returns JSON text: a string result arrives quoted and escaped, so it is
     * decoded by parsing it as the only element of a JSON array, while null and undefined become
     * empty. Numbers and other non-string values come back unchanged.
     */
    private String cleanJsResult(String value) {
        if (value == null || "null".equals(value) || "undefined".equals(value)) {
            return "";
        }
        if (value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
            try {
                return new JSONArray("[" + value + "]").getString(0);
            } catch (Exception ignored) {
            }
        }
        return value;
    }

    /**
     * Builds a WEB_TRANSLATE command carrying the current requestId, target, engine and user
     * details, plus the custom settings when the CUSTOM engine is active, and returns whether it
     * was handed over; any exception yields false.
     */
    final boolean sendCommand(WebTab webView, String action) {
        try {
            UserMsgBean user = UserSession.getCurrentUser();
            JSONObject command = new JSONObject()
                    .put("type", "WEB_TRANSLATE")
                    .put("action", action)
                    .put("requestId", requestId)
                    .put("target", targetLang)
                    .put("engine", engine.id)
                    .put("devid", BrowserSettings.getDeviceId())
                    .put("userkey", user == null ? "" : user.getUserKey());
            if (engine == TranslateEngine.CUSTOM) {
                command.put("custom", new JSONObject()
                        .put("baseUrl", BookmarkPrefs.getString("web_translate_custom_base_url", ""))
                        .put("apiKey", BookmarkPrefs.getString("web_translate_custom_api_key", ""))
                        .put("model", BookmarkPrefs.getString("web_translate_custom_model", "gpt-4o-mini"))
                        .put("apiType", BookmarkPrefs.getString("web_translate_custom_api_type", "chat")));
            }
            // GECKOVIEW tabs take the command directly; any other core goes through the activity's
            // message channel.
            if (webView.getCoreTag() == CoreType.GECKOVIEW.getState()) {
                return webView.sendWebTranslateCommand(command.toString());
            }
            return activity.postWebTranslateMessage(command.toString());
        } catch (Exception ignored) {
            return false;
        }
    }

    /**
     * May be called from any thread; the work moves to the main thread, and messages that arrive
     * while the panel is hidden, with no current tab, or for an older requestId are ignored.
     */
    public void onStatusMessage(String message) {
        mainHandler.post(() -> {
            if (!isPanelShown() || currentWebView == null || TextUtils.isEmpty(message)) {
                return;
            }
            try {
                JSONObject data = new JSONObject(message);
                if (data.optInt("requestId", -1) != requestId) {
                    return;
                }
                String status = data.optString("status");
                // An interim status only keeps the translating state; any other status ends it.
                if ("translating".equals(status)) {
                    translating = true;
                    setButtonsEnabled(true);
                    return;
                }
                translating = false;
                setButtonsEnabled(false);
                if ("original".equals(status)) {
                    showingOriginal = true;
                    updateTabSelection();
                } else if ("translated".equals(status)) {
                    showingOriginal = false;
                    updateTabSelection();
                    // A translated status may still carry an error code, which is shown as a toast
                    // while the translated tab stays selected.
                    String error = data.optString("error");
                    if (!TextUtils.isEmpty(error)) {
                        showErrorCode(error);
                    }
                    scheduleReset();
                } else if ("error".equals(status)) {
                    showingOriginal = true;
                    updateTabSelection();
                    // An error status without a code is shown as the generic failure.
                    showErrorCode(data.optString("error", "FAILED"));
                }
            } catch (Exception ignored) {
            }
        });
    }

    /**
     * Maps error codes from the page side to toast texts; HTTP:<status> shows the numeric status,
     * so HTTP:404 gives the HTTP failure text with 404, while an unparsable number or an unknown
     * code falls back to the generic failure.
     */
    private void showErrorCode(String code) {
        if ("EMPTY".equals(code))
            showToastRes(R.string.web_translate_empty);
        else if ("TOKEN".equals(code))
            showToastRes(R.string.web_translate_token_failed);
        else if ("QUOTA".equals(code))
            showToastRes(R.string.web_translate_quota_failed);
        else if ("AUTH".equals(code))
            showToastRes(R.string.web_translate_auth_failed);
        else if ("RATE".equals(code))
            showToastRes(R.string.web_translate_rate_failed);
        else if ("SERVER".equals(code))
            showToastRes(R.string.web_translate_server_failed);
        else if (code != null && code.startsWith("HTTP:")) {
            try {
                showToast(activity.getString(R.string.web_translate_http_failed, Integer.parseInt(code.substring(5))));
            } catch (Exception ignored) {
                showToastRes(R.string.web_translate_failed);
            }
        } else if ("BAD_RESPONSE".equals(code))
            showToastRes(R.string.web_translate_bad_response);
        else
            showToastRes(R.string.web_translate_failed);
    }

    /**
     * Uses the exception message when there is one, since the translate methods throw with
     * readable text, and the generic failure text otherwise.
     */
    private String errorText(Exception exception) {
        return TextUtils.isEmpty(exception.getMessage()) ? activity.getString(R.string.web_translate_failed) : exception.getMessage();
    }

    /**
     * 401 and 403 map to authorisation, 402 to quota, 429 to rate limiting, any 5xx to server
     * failure, and everything else to the generic HTTP text with the code.
     */
    private String httpErrorMessage(int code) {
        if (code == 401 || code == 403)
            return activity.getString(R.string.web_translate_auth_failed);
        if (code == 429)
            return activity.getString(R.string.web_translate_rate_failed);
        if (code == 402)
            return activity.getString(R.string.web_translate_quota_failed);
        if (code >= 500)
            return activity.getString(R.string.web_translate_server_failed);
        return activity.getString(R.string.web_translate_http_failed, code);
    }

    /**
     * The API type is not checked here because it defaults to chat.
     */
    private boolean hasCustomConfig() {
        return !TextUtils.isEmpty(BookmarkPrefs.getString("web_translate_custom_base_url", ""))
                && !TextUtils.isEmpty(BookmarkPrefs.getString("web_translate_custom_api_key", ""))
                && !TextUtils.isEmpty(BookmarkPrefs.getString("web_translate_custom_model", ""));
    }

    /**
     * One text node reported by the page helper, identified by the id the helper uses when results
     * are applied or cleared.
     */
    private static final class TextItem {
        final int itemId;
        final String text;

        TextItem(int itemId, String text) {
            this.itemId = itemId;
            this.text = text;
        }
    }

    /**
     * Expects a JSON array of objects with id and text; on the first malformed entry parsing stops
     * and the items read so far are returned, and invalid input yields an empty list.
     */
    final List<TextItem> parseItems(String json) {
        List<TextItem> result = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                result.add(new TextItem(object.getInt("id"), object.getString("text")));
            }
        } catch (Exception ignored) {
        }
        return result;
    }

    /**
     * Quotes are stripped so that both a number and a quoted number parse; anything else counts as
     * zero.
     */
    private int parseCount(String json) {
        try {
            return Integer.parseInt(json.replace("\"", "").trim());
        } catch (Exception ignored) {
            return 0;
        }
    }

    /**
     * A distinct text together with every item id that shares it, so each text is sent to the
     * engine only once.
     */
    private static final class TextGroup {
        final String text;
        final List<Integer> ids = new ArrayList<>();

        TextGroup(String text) {
            this.text = text;
        }
    }

    /**
     * The id is what gets persisted and sent in page commands; label is the string resource shown
     * in menus and as the icon description.
     */
    private enum TranslateEngine {
        MICROSOFT("microsoft", R.string.web_translate_engine_microsoft),
        RAINSEE("rainsee-llm", R.string.web_translate_engine_rainsee),
        CUSTOM("custom-llm", R.string.web_translate_engine_custom);

        final String id;
        final int label;

        TranslateEngine(String id, int label) {
            this.id = id;
            this.label = label;
        }

        /**
         * Unknown, empty or null ids fall back to MICROSOFT.
         */
        static TranslateEngine from(String id) {
            for (TranslateEngine engine : values()) {
                if (engine.id.equals(id)) {
                    return engine;
                }
            }
            return MICROSOFT;
        }
    }

    /**
     * Empty messages are skipped; error texts are shown for the long duration.
     */
    private void showToast(String message) {
        if (!TextUtils.isEmpty(message)) {
            Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
        }
    }

    private void showToastRes(int resId) {
        Toast.makeText(activity, resId, Toast.LENGTH_SHORT).show();
    }

    /**
     * Cancels pending work by bumping requestId, tells the page to close or revert, clears the tab
     * and URL and fades the panel out; the fade runs last, so the state is already reset when it
     * ends.
     */
    public void close() {
        panelVisible = false;
        requestId++;
        translating = false;
        active = false;
        mainHandler.removeCallbacks(resetTask);
        setButtonsEnabled(false);
        WebTab webView = currentWebView;
        if (webView != null) {
            if (supportsScripting(webView)) {
                sendCommand(webView, "close");
            } else {
                evaluateScript(webView, "window.__rainseeTranslate&&window.__rainseeTranslate.revert()", (result) -> {
                });
            }
        }
        currentWebView = null;
        pageUrl = "";
        showingOriginal = true;
        updateTabSelection();
        hidePanel();
    }

    /**
     * shutdownNow interrupts running batch tasks and the pool takes no new work afterwards, so
     * this object must not be used again.
     */
    public void destroy() {
        close();
        executor.shutdownNow();
    }
}
