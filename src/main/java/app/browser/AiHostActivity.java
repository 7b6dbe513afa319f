package app.browser;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.example.moduledatabase.sql.model.JSFromNetBean;
import com.norvanex.modulecommon.views.IconEditDialog;

/**
 * What views, dialogs and players ask of the browser's main activity: the root container, the AI
 * help panel, the floating player, page saving and the tab list.
 */
public interface AiHostActivity {

    void loadUrlAt(String urlRaw, int scrollY);

    void onDownloadRequested(String title, String url, String userAgent, String cookie, long loadId, String fileName, String mMimetype, boolean miniType);

    void onLongPress(boolean isLongPress, boolean isAnchor);

    void updatePageInfo(String title, String originalUrl, String url);

    String getPageState();

    ViewPager getViewPager();

    /**
     * Remembers a closed tab so it can be reopened; url is passed twice, as the page and the
     * original address.
     */
    void recordClosedTab(String title, String url, String originalUrl);

    ViewGroup getRootContainer();

    View getAiHelpView();

    void setAiHelpView(View view);

    View getAiWebView();

    String getIncognitoHint();

    void saveOfflinePage();

    void openPermissionSettings();

    void addToHomeScreen();

    void applyBean(JSFromNetBean bean);

    void onTabMoved(int from, int to);

    void setIconEditDialog(IconEditDialog dialog);

    void onBookmarkAdded();

    void switchFloatPlayer();

    void updatePlayerState(boolean playing, boolean fromUser);

    void closeFloatPlayer();

    String getUrl();

    void downloadFile(String url, String userAgent, String contentDisposition, String mimeType, long contentLength,
                      String cookie, String referer, boolean fromFloat);
}
