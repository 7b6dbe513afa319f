/*
 * Shows a list of prompt strings as tappable rows. Tapping a row passes its text to the host
 * ChatActivity's fillInputText, so context must be that activity or the cast in the click handler
 * throws ClassCastException. The list is held by reference, and its owner must notify this adapter
 * after changing it.
 */
package com.norvanex.modulechat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.norvanex.modulechat.R;
import com.norvanex.modulechat.ui.ChatActivity;

import java.util.List;

public class QuickPromptAdapter extends RecyclerView.Adapter<QuickPromptAdapter.QuickReplyViewHolder> {
    private final Context context;
    private final List<String> items;

    public QuickPromptAdapter(Context context, List<String> items) {
        this.context = context;
        this.items = items;
    }


    @Override
    public void onBindViewHolder(@NonNull QuickReplyViewHolder holder, int position) {
        // The text is captured on every bind, so a recycled holder's listener uses the string of
        // the row it now shows.
        String text = items.get(position);
        holder.textView.setText(text);
        holder.textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ChatActivity chatActivity = (ChatActivity) context;
                chatActivity.fillInputText(text);
            }
        });
    }

    @NonNull
    @Override
    public QuickReplyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates with the stored context rather than the parent's, passing attachToRoot false
        // because RecyclerView adds the row view itself.
        View view = LayoutInflater.from(context).inflate(R.layout.item_quick, parent, false);
        return new QuickReplyViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class QuickReplyViewHolder extends RecyclerView.ViewHolder {
        /**
         * Looked up once per inflated row from the id textView in item_quick.
         */
        TextView textView;

        public QuickReplyViewHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.textView);
        }
    }
}
