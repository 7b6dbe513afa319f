// Stand-in for the scroll helper library's interface (package scroll), which no registry serves:
// a screen that hands out the view that scrolls its content.
package scroll;

import android.view.View;

public interface ScrollViewProvider {
    View getScrollView();
}
