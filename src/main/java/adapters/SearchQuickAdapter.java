package adapters;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.norvanex.modulefunc.activitys.BaseApplication;
import com.norvanex.moduleuser.R;
import com.norvanex.moduleuser.ui.activitys.SearchBaseActivity.SuggestionItem;

import java.net.URLEncoder;
import java.util.List;

import app.util.ClipboardHelper;
import app.util.KeyboardUtils;
import app.util.ToastUtils;

/**
 * Horizontal chip row under the search input. Chip types come from
 * SearchBaseActivity.buildSuggestionItems: 0 edit, 1 copy, 2 paste, 3 URL fragment inserted at the
 * cursor, 4 news source whose url is a template taking the encoded input. A last "more" chip opens
 * the news source settings.
 */
public class SearchQuickAdapter extends RecyclerView.Adapter<SearchQuickAdapter.ChipHolder> {

    public interface ActionCallback {
        void onTextApplied(String name);

        void onMoreClicked();

        void onItemSaved(String url, String bookmarkName);

        void onSearchFinished();

        void onQuerySubmitted(String query);
    }

    private final Context context;
    private final EditText input;
    private final ActionCallback callback;
    private List<SuggestionItem> items;

    public SearchQuickAdapter(Context context, List<SuggestionItem> items, EditText input, ActionCallback callback) {
        this.context = context;
        this.items = items;
        this.input = input;
        this.callback = callback;
    }

    public void setItems(List<SuggestionItem> items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        // One extra position for the trailing "more" chip.
        return (items == null ? 0 : items.size()) + 1;
    }

    @NonNull
    @Override
    public ChipHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_search_quick, parent, false);
        return new ChipHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ChipHolder holder, int position) {
        boolean night = BaseApplication.getAppContext().getNightModeParent();
        holder.name.setTextColor(night ? Color.parseColor("#94A3B8") : Color.parseColor("#374151"));
        if (position >= (items == null ? 0 : items.size())) {
            holder.name.setText(R.string.more);
            holder.itemView.setOnClickListener(v -> callback.onMoreClicked());
            return;
        }
        SuggestionItem item = items.get(position);
        holder.name.setText(item.label);
        holder.itemView.setOnClickListener(v -> onChipClicked(item));
    }

    private void onChipClicked(SuggestionItem item) {
        switch (item.type) {
            case 0:
                input.requestFocus();
                input.setSelection(input.getText().length());
                KeyboardUtils.showKeyboard(input);
                break;
            case 1:
                ClipboardHelper.copy(context, input.getText().toString());
                ToastUtils.showShortToast(context, context.getResources().getString(R.string.copyok));
                break;
            case 2: {
                String text = ClipboardHelper.readText(context);
                if (!TextUtils.isEmpty(text)) {
                    input.setText(text);
                    input.setSelection(input.getText().length());
                    callback.onTextApplied(text);
                }
                break;
            }
            case 3: {
                // Replaces the selection (or inserts at the cursor) with the fragment.
                Editable editable = input.getText();
                int start = Math.max(0, Math.min(input.getSelectionStart(), input.getSelectionEnd()));
                int end = Math.max(0, Math.max(input.getSelectionStart(), input.getSelectionEnd()));
                editable.replace(start, end, item.label);
                break;
            }
            case 4: {
                String query = input.getText().toString().trim();
                if (TextUtils.isEmpty(query) || TextUtils.isEmpty(item.url)) {
                    return;
                }
                String url = item.url.replace("%s", URLEncoder.encode(query));
                callback.onQuerySubmitted(query);
                callback.onItemSaved(url, item.label);
                KeyboardUtils.hideKeyboard(input);
                callback.onSearchFinished();
                break;
            }
            default:
                break;
        }
    }

    static class ChipHolder extends RecyclerView.ViewHolder {
        final TextView name;

        ChipHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.tv_name);
        }
    }
}
