/*
 * Builds a JSON message that describes the element under a context-menu click and sends it over
 * the tab's port. It reads the hit element, the selected text and the page URL from the activity
 * reached through menuTask. The optional fields are added only when they are non-empty. The
 * message always carries the menu id and the editable flag.
 */
package browser.ui.activities;

import android.text.TextUtils;

import com.norvanex.modulebase.beans.DomBean;

import org.json.JSONObject;

import app.util.BrowserConfig;

class ContextMenuMessageTask implements Runnable {
    final PlugMenuItemRunnable menuTask;
    final String menuId;

    ContextMenuMessageTask(final PlugMenuItemRunnable menuTask, final String menuId) {
        this.menuTask = menuTask;
        this.menuId = menuId;
    }

    @Override
    public void run() {
        try {
            String mediaType = "";
            boolean editable = false;
            String class_name = menuTask.homeActivity.domInfo.class_name;
            // img, video and audio map to mediaType. input marks the target editable instead. Any
            // other tag leaves mediaType empty and editable false.
            if (TextUtils.equals(class_name, "img")) {
                mediaType = "image";
            } else if (TextUtils.equals(class_name, "video")) {
                mediaType = "video";
            } else if (TextUtils.equals(class_name, "audio")) {
                mediaType = "audio";
            } else if (TextUtils.equals(class_name, "input")) {
                editable = true;
            }
            String text = menuTask.homeActivity.webTab.getSelectText();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("yujianmenuId", menuId);

            // An empty mediaType omits the key entirely rather than sending an empty string.
            if (!TextUtils.isEmpty(mediaType))
                jsonObject.put("mediaType", mediaType);
            DomBean hitDom = menuTask.homeActivity.domInfo;
            if (hitDom != null) {
                // The element's href goes out under both linkUrl and srcUrl.
                if (!TextUtils.isEmpty(hitDom.href)) {
                    jsonObject.put("linkUrl", menuTask.homeActivity.domInfo.href);
                    jsonObject.put("srcUrl", menuTask.homeActivity.domInfo.href);
                }
            }
            if (!TextUtils.isEmpty(menuTask.homeActivity.currentUrl))
                jsonObject.put("pageUrl", menuTask.homeActivity.currentUrl);
            if (!TextUtils.isEmpty(text))
                jsonObject.put("selectionText", text);
            // editable is always included, even when false, unlike the optional keys above.
            jsonObject.put("editable", editable);
            menuTask.homeActivity.webTab.sendPortMsg(jsonObject.toString());
        } catch (Exception e) {
            // On any JSON or tab failure the trace is printed and no message is sent.
            e.printStackTrace();
        }
    }
}
