/*
 * Builds and shows a popup list of text items anchored to a view, all within the constructor. It
 * inflates a card layout, colours it by the app's night-mode flag, fills its list through an
 * inline adapter, picks a placement from the int argument and shows the layer at once. Tapping a
 * row passes the row's position to the listener and then dismisses the popup.
 */
package com.norvanex.modulebase.views.pullListView;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.norvanex.modulebase.R;
import com.norvanex.modulebase.globalvariable.BaseApplication;

import per.goweii.anylayer.dialog.DialogLayer;

import app.util.ScreenUtils;

import per.goweii.anylayer.AnyLayer;

import align.Alignment;
import align.Direction;

import anim.AnimatorFactory;

public class FloatMenu {

    /**
     * Kept in a field so the item-click lambda, registered before the layer is built, can dismiss
     * it; every placement branch assigns it before show is called.
     */
    private DialogLayer popupLayer;

    public FloatMenu(View v, String[] items, OnMenuItemClickListener listener) {
        // Delegates with placement 0, which reaches the final else branch: a popup on v with no
        // alignment or animator set.
        new FloatMenu(v, items, listener,0);
    }

    public FloatMenu(View v, String[] items, OnMenuItemClickListener listener, int i) {

        Context context = v.getContext();

        View view_ = LayoutInflater.from(context).inflate(R.layout.float_menu, null);
        CardView ll_bg = view_.findViewById(R.id.ll_bg);
        ListView lv_menu = view_.findViewById(R.id.lv_menu);
        // Read once here; both the card background and each row's text colour follow it, swapping
        // black and white so the text contrasts with the card.
        boolean nightMode = BaseApplication.getAppContext().nightMode;
        if (nightMode) {
            ll_bg.setCardBackgroundColor(Color.BLACK);
        } else {
            ll_bg.setCardBackgroundColor(Color.WHITE);
        }


        BaseAdapter adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return items.length;
            }

            @Override
            public Object getItem(int position) {
                // Returns the position itself rather than the label; the click handler below works
                // from positions only.
                return position;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // convertView is not reused, so every call inflates a new row view.
                TextView textView = (TextView) View.inflate(context, R.layout.float_menu_item, null);
                if (nightMode) {
                    textView.setTextColor(Color.WHITE);
                } else {
                    textView.setTextColor(Color.BLACK);
                }
                textView.setText(items[position]);
                return textView;
            }
        };

        lv_menu.setDivider(new ColorDrawable(context.getResources().getColor(R.color.divider)));
        // The divider is 2 dp, converted to pixels by ScreenUtils.
        lv_menu.setDividerHeight(ScreenUtils.dpToPx((float) 2));
        lv_menu.setAdapter(adapter);
        lv_menu.setOnItemClickListener((parent, view, position, id) -> {
            // The listener runs before dismiss, so it is called while the popup is still shown.
            listener.onItemClick(position);
            popupLayer.dismiss();
        });
        // i selects the placement: 1 aligns right, 2 opens above the anchor with show and hide
        // animators, 3 places it to the left, and any other value uses the layer's default
        // placement.
        if(i == 1) {
            popupLayer = AnyLayer.popup(v)
                    .horizontal(Alignment.ALIGN_RIGHT)
                    .contentView(view_);
        }
        else
        if(i == 2) {

            popupLayer = AnyLayer.popup(v)
                    .vertical(Direction.ABOVE)
                    .contentView(view_)
                    .contentAnimator(new per.goweii.anylayer.Layer.AnimatorCreator() {
                        @Override
                        public Animator createInAnimator(View target) {
                            return AnimatorFactory.createShowAnimator(target);
                        }

                        @Override
                        public Animator createOutAnimator(View target) {
                            return AnimatorFactory.createHideAnimator(target);

                        }
                    })  ;
        }
        else
        if(i == 3 ){
            popupLayer = AnyLayer.popup(v)
                    .horizontal(Alignment.TO_LEFT)
                    .contentView(view_);
        }
        else {
            popupLayer = AnyLayer.popup(v)
                    .contentView(view_);
        }

            // Shown straight from the constructor; the class offers no public method to dismiss
            // the popup later.
            popupLayer.show();

    }


    /**
     * Receives the zero-based index into the items array of the tapped row.
     */
    public interface OnMenuItemClickListener {
        void onItemClick(int position);
    }
}
