/*
 * Turns each toolbox menu choice into an action on the shared BookmarkLayer. Destructive choices
 * (duplicate cleanup, clearing stars, clearing data) first show a confirmation message. Each
 * carries its own dialog-button listener, and that listener reaches the layer back through this
 * object. Adding a bookmark opens a URL input dialog, and UrlInputListener takes over from there.
 */
package app.bookmark;

import androidx.appcompat.app.AppCompatActivity;

import com.kongzue.dialog.v3.InputDialog;
import com.norvanex.modulebase.events.HomeActivityEvent;
import com.norvanex.moduleuser.R;

import org.greenrobot.eventbus.EventBus;

import app.urls.ApiUrls;

import app.util.AppUtils;

class MenuListener implements ToolboxDialog.ToolboxListener {
    /**
     * Package-visible so the confirm and input listeners can reach the layer through this object.
     */
    final BookmarkLayer layer;
    MenuListener(BookmarkLayer layer) { this.layer = layer; }
    @Override
    public void onCheckLinks() { layer.checkAllLinks(); }
    @Override
    public void onExport() { layer.exportHtml(); }
    @Override
    public void onSmartAction() {
        AppUtils.showMessage(layer.getActivity(), -1, R.string.tip, R.string.you_sure,
                new ConfirmClearListener(this));
    }
    @Override
    public void onImport() {
        // The event is posted sticky, so a subscriber that registers after this call still
        // receives the URL. The layer is dismissed right after posting.
        EventBus.getDefault().postSticky(new HomeActivityEvent(HomeActivityEvent.Type.TOURL, ApiUrls.getImportBookmarkUrl()));
        layer.dismissLayer();
    }
    @Override
    public void onSort() { layer.importBookmarks(); }
    @Override
    public void onClearMarks() {
        AppUtils.showMessage(layer.getActivity(), -1, R.string.tip,
                R.string.bookmark_clear_marks_confirm, new ClearMarksListener(this));
    }
    @Override
    public void onClear() {
        AppUtils.showMessage(layer.getActivity(), -1, R.string.tip, R.string.db_clear_error,
                new ClearErrorListener(this));
    }
    @Override
    public void onAddBookmark() {
        // The cast requires the layer's activity to be an AppCompatActivity; otherwise this throws
        // ClassCastException.
        InputDialog.build((AppCompatActivity) layer.getActivity())
                .setTitle(R.string.inpt_line)
                .setMessage(null)
                .setOkButton(com.norvanex.modulewebbase.R.string.sure, new UrlInputListener(this))
                .setCancelButton(com.norvanex.modulewebbase.R.string.cancel)
                .setHintText(com.norvanex.modulewebbase.R.string.please_input)
                .setCancelable(true)
                .show();
    }
}
