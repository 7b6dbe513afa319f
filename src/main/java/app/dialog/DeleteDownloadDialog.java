/*
 * Shows a centered confirmation dialog with two delete actions, one removing both the download and
 * its record and one removing the record only, plus a cancel action. In night mode, onAttach
 * recolors the card, texts and three dividers. It then wires each action to dismiss the dialog
 * before calling the matching DeleteListener method.
 */
package app.dialog;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.norvanex.modulefunc.activitys.BaseApplication;
import com.norvanex.modulemain.R;

import per.goweii.anylayer.dialog.DialogLayer;

public class DeleteDownloadDialog extends DialogLayer {

    /**
     * When this is null, both delete actions only dismiss the dialog.
     */
    private DeleteListener listener;

    public interface DeleteListener {
        void onDeleteBoth();

        void onDeleteRecord();
    }

    public DeleteDownloadDialog(Context context) {
        super(context);
        contentView(R.layout.dialog_download_delete)
                .gravity(Gravity.CENTER)
                .backgroundDimDefault()
                .cancelableOnTouchOutside(true)
                .cancelableOnClickKeyBack(true);
    }

    public DeleteDownloadDialog setListener(DeleteListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    protected void onAttach() {
        super.onAttach();

        if (BaseApplication.getAppContext().isNightMode()) {
            // cv_container is cast to CardView to set its card background, so the layout must use
            // a CardView under that id. In day mode, the layout's own colors stay.
            View container = getView(R.id.cv_container);
            if (container != null) {
                ((CardView) container).setCardBackgroundColor(Color.parseColor("#1E1E1E"));
            }

            View title = getView(R.id.tv_title);
            if (title != null) {
                ((TextView) title).setTextColor(Color.parseColor("#F9FAFB"));
            }

            View desc = getView(R.id.tv_desc);
            if (desc != null) {
                ((TextView) desc).setTextColor(Color.parseColor("#9CA3AF"));
            }

            View deleteRecord = getView(R.id.tv_delete_record);
            if (deleteRecord != null) {
                ((TextView) deleteRecord).setTextColor(Color.parseColor("#F9FAFB"));
            }

            View divider1 = getView(R.id.v_divider1);
            if (divider1 != null) {
                divider1.setBackgroundColor(Color.parseColor("#374151"));
            }
            View divider2 = getView(R.id.v_divider2);
            if (divider2 != null) {
                divider2.setBackgroundColor(Color.parseColor("#374151"));
            }
            View divider3 = getView(R.id.v_divider3);
            if (divider3 != null) {
                divider3.setBackgroundColor(Color.parseColor("#374151"));
            }
        }

        // tv_delete_both is not recolored in night mode and keeps its layout color.
        View deleteBoth = getView(R.id.tv_delete_both);
        if (deleteBoth != null) {
            // dismiss is called before the callback, so the listener runs after dismissal has
            // begun.
            deleteBoth.setOnClickListener(v -> {
                dismiss();
                if (listener != null) {
                    listener.onDeleteBoth();
                }
            });
        }

        View deleteRecord = getView(R.id.tv_delete_record);
        if (deleteRecord != null) {
            deleteRecord.setOnClickListener(v -> {
                dismiss();
                if (listener != null) {
                    listener.onDeleteRecord();
                }
            });
        }

        // Cancel only dismisses and calls no DeleteListener method.
        View cancel = getView(R.id.tv_cancel);
        if (cancel != null) {
            cancel.setOnClickListener(v -> {
                dismiss();
            });
        }
    }
}
