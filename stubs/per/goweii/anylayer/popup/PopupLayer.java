// Stand-in for AnyLayer's PopupLayer (per.goweii.anylayer.popup), which no registry serves: a
// DialogLayer whose content is placed next to a target view (below and centred by default, or as
// the Direction / Alignment given), kept on screen, with a clear background that closes it when
// touched.
package per.goweii.anylayer.popup;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;

import align.Alignment;
import align.Direction;
import per.goweii.anylayer.dialog.DialogLayer;

public class PopupLayer extends DialogLayer {

    private final View target;

    public PopupLayer(Context context, View target) {
        super(context);
        this.target = target;
        backgroundColorInt(Color.TRANSPARENT);
        gravity(Gravity.TOP | Gravity.LEFT);
    }

    /** Horizontal placement against the target. */
    public PopupLayer horizontal(Alignment alignment) {
        alignment(alignment);
        return this;
    }

    /** Vertical placement against the target. */
    public PopupLayer vertical(Direction direction) {
        direction(direction);
        return this;
    }

    @Override
    protected void onBeforeInAnimation() {
        View content = getContentView();
        int[] t = new int[2];
        target.getLocationInWindow(t);
        int[] p = new int[2];
        ((View) content.getParent()).getLocationInWindow(p);
        int tl = t[0] - p[0];
        int tt = t[1] - p[1];
        int tw = target.getWidth();
        int th = target.getHeight();
        int cw = content.getWidth();
        int ch = content.getHeight();
        Alignment a = alignment == null ? Alignment.CENTER : alignment;
        Direction d = direction == null ? Direction.BELOW : direction;
        int x;
        switch (a) {
            case TO_LEFT:
                x = tl - cw;
                break;
            case TO_RIGHT:
                x = tl + tw;
                break;
            case ALIGN_LEFT:
                x = tl;
                break;
            case ALIGN_RIGHT:
                x = tl + tw - cw;
                break;
            default:
                x = tl + (tw - cw) / 2;
                break;
        }
        int y;
        switch (d) {
            case ABOVE:
                y = tt - ch;
                break;
            case ALIGN_TOP:
                y = tt;
                break;
            case ALIGN_BOTTOM:
                y = tt + th - ch;
                break;
            case CENTER:
                y = tt + (th - ch) / 2;
                break;
            default:
                y = tt + th;
                break;
        }
        View box = (View) content.getParent();
        x = Math.max(0, Math.min(box.getWidth() - cw, x));
        y = Math.max(0, Math.min(box.getHeight() - ch, y));
        content.setX(x);
        content.setY(y);
    }
}
