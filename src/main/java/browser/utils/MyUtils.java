package browser.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

public class MyUtils {

    /**
     * Draws the view as it is laid out now into a new bitmap of its size. A view that has not been
     * laid out yet (zero width or height) gives null.
     */
    public static Bitmap viewToBitmap(View view) {
        if (view.getWidth() <= 0 || view.getHeight() <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }
}
