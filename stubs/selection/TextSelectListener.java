// Stand-in for selection.TextSelectListener of the unserved SelectableTextView library
// (com.jaeger.library): receives the selected text and the id of the chosen menu item
// (-1: the selection only changed).
package selection;

public interface TextSelectListener {
    void onSelected(CharSequence s, int vID);
}
