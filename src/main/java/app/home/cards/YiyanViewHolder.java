/*
 * Shows a quote card whose text comes from an HTTP JSON service at the URL stored under the
 * QUOTESERVER key, with a settings dialog for the text color. bind themes the card, hooks its
 * click to the dialog and starts fetchQuote only when no request is running and the text is empty
 * or the fixed placeholder. Fetched text is cached in the quote field, which the dialog reuses
 * instead of fetching again. In the dialog, a picked color flows through ColorPickedCallback into
 * applyColor and setPreviewColor, which records it in textColor; Save writes that color and the
 * blur flag into the item's extra and calls the update listener.
 */
package app.home.cards;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.background.KvStore;
import app.util.ThemeUtils;

import com.norvanex.modulebase.globalvariable.BaseApplication;
import com.norvanex.modulerainhome.R;
import com.norvanex.rainhome.beans.HomeItem;
import com.norvanex.rainhome.beans.HomeItemExtra;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

import per.goweii.anylayer.Layer;

import per.goweii.anylayer.AnyLayer;

public class YiyanViewHolder extends RecyclerView.ViewHolder {

    /**
     * Fixed day-mode palette; in night mode each use swaps in a ThemeUtils color instead.
     */
    private static final int titleColor = Color.parseColor("#1F2937") ;
    private static final int secondaryTextColor = Color.parseColor("#555555");
    private static final int bodyTextColor = Color.parseColor("#333333");

    private static final int cardBackground = Color.parseColor("#F3F4F6");
    private static final int surfaceColor = Color.parseColor("#F8F9FA");
    private static final int buttonBackground = Color.parseColor("#F3F4F6");
    private static final int dividerColor = Color.parseColor("#EEEEEE");

    private OkHttpClient client;
    private TextView quoteView;
    /**
     * Last successfully fetched quote text; written on OkHttp callback threads and read on the
     * main thread when the dialog opens or Save is pressed.
     */
    private String quote;
    /**
     * True while fetchQuote's request is pending, so bind does not start a second request when the
     * holder is rebound.
     */
    private boolean loading = false;
    /**
     * Color last shown in the dialog's preview circle, as an ARGB int; setPreviewColor is its only
     * writer and Save reads it.
     */
    int textColor = 0;
    /**
     * Notified once after Save has written the new color and blur flag into the item.
     */
    public interface OnUpdateListener {
        void onUpdate();
    }
    private OnUpdateListener updateListener;
    
    public YiyanViewHolder(@NonNull View itemView, OkHttpClient client) {
        super(itemView);
        this.client = client;
        quoteView = itemView.findViewById(R.id.tv_yiyan);
    }

    // Used by ColorPickedCallback to apply the picked color
    static void applyColor(YiyanViewHolder holder, View view, int color) {
        holder.setPreviewColor(view, color);
    }

    /**
     * Uses the quote's direct parent as the card surface when it exists and is a View, otherwise
     * the whole item view, and gives it a day or night stroked background; the text color comes
     * from resolveTextColor.
     */
    private void applyTheme(HomeItem item) {
        boolean isNightMode = BaseApplication.getAppContext().getNightModeParent();
        View cardContainer = itemView.findViewById(R.id.tv_yiyan) != null
                && quoteView.getParent() instanceof View
                ? (View) quoteView.getParent()
                : itemView;
        if (cardContainer != null) {
            cardContainer.setBackground(ThemeUtils.createStrokedRect(
                    isNightMode ? ThemeUtils.colorNearBlack : Color.WHITE,
                    28,
                    1,
                    isNightMode ? ThemeUtils.colorDark2A : cardBackground));
        }
        quoteView.setTextColor(resolveTextColor(item, isNightMode));
    }

    /**
     * Colors each dialog control for day or night mode; every argument is null-checked, so a
     * layout without one of these views is simply skipped.
     */
    private void applyCardStyle(View root,
                                View card,
                                View divider,
                                TextView dialogTitle,
                                TextView currentLabel,
                                TextView quote,
                                TextView textColorLabel,
                                TextView blurLabel,
                                CheckBox blurOption,
                                Button refreshButton,
                                Button saveButton,
                                ImageView closeButton,
                                boolean isNightMode) {
        if (root != null) {
            root.setBackgroundColor(Color.TRANSPARENT);
        }
        if (card != null) {
            card.setBackground(ThemeUtils.createStrokedRect(
                    isNightMode ? ThemeUtils.colorNearBlack : Color.WHITE,
                    28,
                    1,
                    isNightMode ? ThemeUtils.colorDark2A : cardBackground));
        }
        if (divider != null) {
            divider.setBackgroundColor(isNightMode ? ThemeUtils.colorDark2A : dividerColor);
        }
        int primaryTextColor = isNightMode ? ThemeUtils.colorLight : bodyTextColor;
        int sectionLabelColor = isNightMode ? ThemeUtils.colorGray : bodyTextColor;
        int mutedTextColor = isNightMode ? ThemeUtils.colorGray : secondaryTextColor;
        if (dialogTitle != null) {
            dialogTitle.setTextColor(primaryTextColor);
        }
        if (currentLabel != null) {
            currentLabel.setTextColor(primaryTextColor);
        }
        if (textColorLabel != null) {
            textColorLabel.setTextColor(sectionLabelColor);
        }
        if (blurLabel != null) {
            blurLabel.setTextColor(sectionLabelColor);
        }
        if (quote != null) {
            quote.setTextColor(mutedTextColor);
            quote.setBackground(ThemeUtils.createStrokedRect(
                    isNightMode ? ThemeUtils.colorDark24 : surfaceColor,
                    16,
                    1,
                    isNightMode ? ThemeUtils.colorDark2A : cardBackground));
        }
        if (blurOption != null) {
            blurOption.setTextColor(sectionLabelColor);
            blurOption.setButtonTintList(ColorStateList.valueOf(isNightMode ? ThemeUtils.colorBlue : Color.parseColor("#007BFF")));
        }
        if (refreshButton != null) {
            refreshButton.setTextColor(isNightMode ? ThemeUtils.colorLight : bodyTextColor);
            refreshButton.setBackground(ThemeUtils.createRoundRect(
                    isNightMode ? ThemeUtils.colorDark30 : buttonBackground,
                    18));
            // getCompoundDrawablesRelative returns start, top, end and bottom; only the start icon
            // is tinted, and mutate keeps the tint from reaching other users of the same drawable.
            if (refreshButton.getCompoundDrawablesRelative().length > 0
                    && refreshButton.getCompoundDrawablesRelative()[0] != null) {
                refreshButton.getCompoundDrawablesRelative()[0]
                        .mutate()
                        .setColorFilter(isNightMode ? ThemeUtils.colorGray : secondaryTextColor, android.graphics.PorterDuff.Mode.SRC_IN);
            }
        }
        if (saveButton != null) {
            saveButton.setTextColor(Color.WHITE);
            saveButton.setBackgroundTintList(ColorStateList.valueOf(isNightMode ? ThemeUtils.colorBlue : Color.parseColor("#007BFF")));
        }
        if (closeButton != null) {
            closeButton.setColorFilter(isNightMode ? ThemeUtils.colorMidGray : secondaryTextColor, android.graphics.PorterDuff.Mode.SRC_IN);
            closeButton.setBackground(ThemeUtils.createCircle(isNightMode ? ThemeUtils.colorDark30 : buttonBackground));
        }
    }


    /**
     * Fills a dialog TextView with a fresh quote: it shows a loading text, then on success caches
     * the message in the quote field and posts it to the view. It never touches the loading flag,
     * and a non-successful response or a code other than 1 leaves the loading text in place.
     */
    private void fetchQuoteToView(TextView target) {
        if (target == null) return;
        target.setText("Loading...");
        Request request = new Request.Builder()
                .url(KvStore.getString("QUOTESERVER", "https://quotes.example/api/hulianapi/yiyan"))
                .build();
        // OkHttp runs these callbacks off the main thread, so each view update is posted back
        // through View.post.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (target != null) {
                    target.post(new Runnable() {
                        @Override
                        public void run() {
                            if (target != null) {
                                // A network failure replaces the loading text with a hard-coded
                                // failure message.
                                target.setText("获取失败");
                            }
                        }
                    });
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!response.isSuccessful() || response.body() == null) return;
                String json = response.body().string();
                try {
                    JSONObject reply = new JSONObject(json);
                    // Only a reply shaped like {"code":1,"data":{"msg":...}} is used; optString
                    // yields an empty string when msg is absent.
                    if (reply.optInt("code") == 1) {
                        JSONObject data = reply.optJSONObject("data");
                        if (data != null) {
                            final String msg = data.optString("msg");
                            quote = msg;
                            if (target != null) {
                                target.post(() -> {
                                    if (target != null) {
                                        target.setText(msg);
                                    }
                                });
                            }
                        }
                    }
                } catch (Exception e) {
                    // A malformed JSON body is only logged, leaving the view as it was.
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Refreshes the card's own text view; loading is set before the request and cleared in both
     * callbacks, so it stays true only while the call is pending.
     */
    private void fetchQuote() {
        loading = true;
        Request request = new Request.Builder()
                .url(KvStore.getString("QUOTESERVER", "https://quotes.example/api/hulianapi/yiyan"))
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                loading = false;
                if (itemView != null) {
                    itemView.post(() -> {
                        if (quoteView != null) {
                            quoteView.setText(itemView.getContext().getString(R.string.error_fetch_failed));
                        }
                    });
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                loading = false;
                // An unsuccessful response keeps the previous card text, with loading already
                // cleared so a later bind can retry.
                if (!response.isSuccessful() || response.body() == null) {
                    return;
                }
                String json = response.body().string();

                try {
                    JSONObject reply = new JSONObject(json);
                    if (reply.optInt("code") == 1) {
                        JSONObject data = reply.optJSONObject("data");
                        if (data != null) {
                            quote = data.optString("msg");

                            if (itemView != null) {
                                // The posted runnable reads the quote field when it runs on the
                                // main thread, not a value captured here.
                                itemView.post(() -> {
                                    if (quoteView != null) {
                                        quoteView.setText(quote);
                                    }
                                });
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Falls back to the mode's default title color when the item, its extra or its stored color is
     * missing, or when Color.parseColor rejects the string; for example "#FF1F2937" parses to that
     * opaque color while "not-a-color" falls back.
     */
    private int resolveTextColor(HomeItem item, boolean isNightMode) {
        if (item == null || item.getExtra() == null || item.getExtra().getTextColor() == null) {
            return isNightMode ? ThemeUtils.colorLight : titleColor;
        }
        try {
            return Color.parseColor(item.getExtra().getTextColor());
        } catch (Exception ignore) {
            return isNightMode ? ThemeUtils.colorLight : titleColor;
        }
    }

    /**
     * Builds the settings dialog and wires it inside bindData, where its views exist. Inside these
     * lambdas this is the holder, so this.quote is the cached text field while quote is the
     * dialog's TextView.
     */
    private void showSettingsDialog(Context context, HomeItem item) {
        boolean isNightMode = BaseApplication.getAppContext().getNightModeParent();
        AnyLayer.dialog(context)
                .contentView(R.layout.dialog_yiyan_settings)
                .gravity(Gravity.CENTER)
                .backgroundColorInt(isNightMode ? ThemeUtils.colorOverlay : ThemeUtils.colorShadow)
                .onDismissListener(new Layer.OnDismissListener() {
                    @Override
                    public void onDismissing(Layer layer) {}

                    @Override
                    public void onDismissed(Layer layer) {}
                })
                .onClickToDismiss(R.id.btn_close)
                .bindData(layer -> {
                    View root = layer.getView(R.id.dialog_yiyan_root);
                    View card = layer.getView(R.id.dialog_yiyan_card);
                    View divider = layer.getView(R.id.v_dialog_divider);
                    TextView title = layer.getView(R.id.tv_dialog_title);
                    TextView currentLabel = layer.getView(R.id.tv_current_label);
                    TextView quote = layer.getView(R.id.tv_current_yiyan);
                    TextView textColorLabel = layer.getView(R.id.tv_text_color_label);
                    TextView blurLabel = layer.getView(R.id.tv_blur_label);
                    View colorPreview = layer.getView(R.id.view_color_preview);
                    CheckBox blurOption = layer.getView(R.id.cb_blur);
                    Button refreshButton = layer.getView(R.id.btn_refresh);
                    Button saveButton = layer.getView(R.id.btn_save);
                    ImageView closeButton = layer.getView(R.id.btn_close);
                    // The blur checkbox is hidden, yet its checked state is still loaded from and
                    // saved to the item's extra.
                    blurOption.setVisibility(View.GONE);
                    applyCardStyle(root, card, divider, title, currentLabel, quote, textColorLabel, blurLabel,
                            blurOption, refreshButton, saveButton, closeButton, isNightMode);
                    // A stored color that fails to parse keeps this mode default; the
                    // setPreviewColor call below also sets textColor, so Save has a value even if
                    // no color is picked.
                    int previewColor = isNightMode ? ThemeUtils.colorLight : Color.BLACK;
                    if (item.getExtra() != null) {
                        if (item.getExtra().getTextColor() != null) {
                            try {
                                previewColor = Color.parseColor(item.getExtra().getTextColor());
                            } catch (Exception ignore) {
                            }
                        }
                        blurOption.setChecked(item.getExtra().isBlurBackground());
                    }
                    setPreviewColor(colorPreview, previewColor);

                    // Reuses the cached quote when there is one and fetches only when it is null
                    // or empty.
                    if (TextUtils.isEmpty(this.quote)) {
                        fetchQuoteToView(quote);
                    } else {
                        quote.setText(this.quote);
                    }

                    // Refresh always fetches into the dialog view and replaces the cached quote on
                    // success.
                    refreshButton.setOnClickListener(v -> fetchQuoteToView(quote));

                    saveButton.setOnClickListener(v -> {
                        if (item.getExtra() == null) {
                            item.setExtra(new HomeItemExtra());
                        }
                        // %08X keeps the alpha byte the picker allows, so opaque red 0xFFFF0000
                        // becomes "#FFFF0000".
                        String color = String.format("#%08X", textColor);
                        item.getExtra().setTextColor(color);
                        try {
                            quoteView.setTextColor(textColor);
                        }catch (Exception e){

                        }
                        // Copies the cached quote to the card, so a quote refreshed in the dialog
                        // also shows on the card.
                        quoteView.setText(this.quote);
                        item.getExtra().setBlurBackground(blurOption.isChecked());
                        if (updateListener != null) {
                            updateListener.onUpdate();
                        }
                        layer.dismiss();
                    });

                    // The picker opens only when the context is a FragmentActivity; its initial
                    // color comes from an Integer tag on the preview view, or black when there is
                    // none.
                    colorPreview.setOnClickListener(v -> {
                        if (context instanceof androidx.fragment.app.FragmentActivity) {
                            int initialColor = Color.BLACK;
                            Object tag = colorPreview.getTag();
                            if (tag instanceof Integer) {
                                initialColor = (Integer) tag;
                            }
                            // ColorPickedCallback ignores the dialog id, and the alpha slider lets
                            // the picked color carry transparency into the saved string.
                            com.jrummyapps.android.colorpicker.ColorPickerDialog dialog = com.jrummyapps.android.colorpicker.ColorPickerDialog.newBuilder()
                                    .setColor(initialColor)
                                    .setDialogTitle(R.string.edit_color)
                                    .setDialogId(100)
                                    .setDialogType(0)
                                    .setShowAlphaSlider(true)
                                    .setAllowPresets(false)
                                    .create();
                            // The callback paints the picked color into the preview through
                            // applyColor, which updates textColor for Save.
                            dialog.setColorPickerDialogListener(new ColorPickedCallback(this, colorPreview));
                            androidx.fragment.app.FragmentActivity activity = (androidx.fragment.app.FragmentActivity) context;
                            dialog.show(activity.getFragmentManager(), "color-picker-dialog");
                        }
                    });
                })
                .show();
    }

    /**
     * Paints the view as a filled oval of the given color and records that color in textColor.
     */
    private void setPreviewColor(View view, int color) {
        android.graphics.drawable.GradientDrawable drawable = new android.graphics.drawable.GradientDrawable();
        drawable.setShape(android.graphics.drawable.GradientDrawable.OVAL);
        drawable.setColor(color);
        view.setBackground(drawable);
        textColor = color;
    }

    /**
     * May run many times for the same holder; a fetch starts only if none is pending and the card
     * still shows no text or the fixed placeholder, so an already loaded quote is kept.
     */
    public void bind(HomeItem item) {
        applyTheme(item);
        itemView.setOnClickListener(v -> showSettingsDialog(v.getContext(), item));
        if (!loading && (quoteView.getText() == null
                || quoteView.getText().toString().equals("一言测试文本")
                || quoteView.getText().toString().isEmpty())) {
            fetchQuote();
        }
    }


    /**
     * Holds a single listener; a later call replaces the earlier one.
     */
    public void setOnUpdateListener(OnUpdateListener listener) {
        this.updateListener = listener;
    }

}
