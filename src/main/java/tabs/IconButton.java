/*
 * Contract for a clickable icon: its image, tint, visibility and rotation can be set, click and
 * single-tap-up listeners can be registered, and an action id can be assigned through seAction.
 */
package tabs;

import android.view.View;

public interface IconButton {
    public void setImageResource(int resid);

    public void onSingleTapUp(View.OnClickListener onClickListener);

    public void setColorFilter(int color);

    public void setOnClickListener(View.OnClickListener onClickListener);

    public   void setVisibility(int visibility);

    public   void setRotation(int rotation);

    public void seAction(int id);
}
