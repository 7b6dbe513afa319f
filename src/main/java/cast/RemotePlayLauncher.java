/*
 * Casts a media address to a screen-cast receiver. Http and https addresses go straight to
 * ScreenCastLauncher, and any other path is first served as a local file over http. launch stores
 * the context that castUrl reads, so launch must run before castUrl.
 */
package cast;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.norvanex.modulebase.globalvariable.BaseApplication;
import com.norvanex.modulecomom.elonen.FileHttpServer;
import com.norvanex.modulecomom.elonen.HttpServer;

import java.io.File;
import java.io.IOException;

import app.screencast.ScreenCastLauncher;
import app.util.RandomUtil;
import com.kongzue.dialog.v3.WaitDialog;
import androidx.appcompat.app.AppCompatActivity;
import app.util.WebUtils;

public class RemotePlayLauncher {
    private Context context;


    public void launch(String url, String title, Context context) {
        this.context = context;
        castUrl(url, title);
    }

    public void castUrl(String finalPath, String title) {
        if (TextUtils.isEmpty(finalPath)) {
            Toast.makeText(context, "投屏功能暂不可用", Toast.LENGTH_SHORT).show();
            return;
        } else if (!finalPath.startsWith("https://") && !finalPath.startsWith("http://")) {
            // local file: serve it over http on a random port
            int port = RandomUtil.nextInRange(10625, 21011);
            HttpServer nanoHTTPD = new FileHttpServer(port, new File(finalPath.replace("file://", "")));
            try {
                nanoHTTPD.start();
            } catch (IOException e) {
                e.printStackTrace();
            }
            finalPath = "http://" + WebUtils.getWifiIpAddress(BaseApplication.getAppContext()) + ":" + port + finalPath.replace("file://", "");
        }
        // The stored context must be an AppCompatActivity, or this cast throws ClassCastException.
        WaitDialog.show((AppCompatActivity) context, "");
        ScreenCastLauncher.launch(context, finalPath);
    }
}
