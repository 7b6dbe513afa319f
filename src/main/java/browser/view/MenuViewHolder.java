/*
 * Holds a menu grid item view together with the MenuAdapter that created it.
 */
package browser.view;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

class MenuViewHolder extends RecyclerView.ViewHolder {
    final MenuAdapter adapter;

    MenuViewHolder(final MenuAdapter adapter, View itemView) {
        super(itemView);
        this.adapter = adapter;
    }
}
