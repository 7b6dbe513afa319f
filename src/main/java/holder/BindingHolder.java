package holder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A row holder that binds one item at its absolute list index.
 */
public abstract class BindingHolder extends RecyclerView.ViewHolder {

    public BindingHolder(View itemView) {
        super(itemView);
    }

    public abstract void bind(BindingHolder holder, Object item, int index);
}
