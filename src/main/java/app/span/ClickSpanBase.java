/*
 * Abstract clickable text span that adds nothing to the platform class.
 */
package app.span;

import android.text.style.ClickableSpan;

public abstract class ClickSpanBase extends ClickableSpan {
}
