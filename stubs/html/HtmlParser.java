// Stand-in for the HTML-to-Spanned library (package html) the chat uses, which no registry serves:
// parses with android.text.Html and loads images through the given getter.
package html;

import android.text.Html;
import android.text.Spanned;
import android.widget.TextView;

public class HtmlParser {
    public static Spanned fromHtml(String html, Html.ImageGetter imageGetter, TextView textView) {
        return parse(html, imageGetter, textView);
    }

    public static Spanned parse(String html, Html.ImageGetter imageGetter, TextView textView) {
        return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY, imageGetter, null);
    }
}
