/*
 * Keeps one shared registry of extension WebViews keyed by extension id, loads unpacked extensions
 * from the extension directory, and passes messages into those WebViews by evaluating JavaScript
 * calls. loadAllCrx walks the directory and calls loadCrx for each entry; loadCrx parses the
 * manifest, starts a local HTTP server on the next port and appends a bean to the application's
 * extension list. Callers register WebViews with putWebView, and showCrxDialog later finds both
 * the bean and the WebView under the same key. It moves that WebView into a full-screen dialog and
 * records it in mWebView, which every iframe-targeting method then uses. release destroys all
 * WebViews and drops the singleton and the list.
 */
package browser.utils;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.ValueCallback;

import androidx.appcompat.app.AppCompatActivity;

import com.kongzue.dialog.interfaces.OnDismissListener;
import com.kongzue.dialog.v3.FullScreenDialog;
import com.norvanex.modulebase.globalvariable.BaseApplication;
import com.norvanex.modulecomom.elonen.CrxHttpServer;
import com.norvanex.modulecomom.elonen.HttpServer;
import com.norvanex.moduleuser.R;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.Semaphore;

import app.prefs.BookmarkPrefs;

import app.util.FileUtils;

import app.browser.nav.SubscribeWebView;

public class VellaNexCrxUtil {
    /**
     * Set back to null by release, so the next getInstance builds a fresh object with an empty map
     * and PORT back at its start value.
     */
    static VellaNexCrxUtil mInstance;
    /**
     * Last dialog bound by showCrxDialog, closed by dismissDialog.
     */
    FullScreenDialog mDialog;
    /**
     * WebView currently placed in the dialog; it is assigned only in showCrxDialog's delayed bind
     * step, so the methods that use it do nothing before a dialog has been shown.
     */
    SubscribeWebView mWebView;
    /**
     * Keys are matched against the bean id in showCrxDialog, so they must be the same id strings.
     */
    HashMap<String, SubscribeWebView> webmap = new  HashMap<String, SubscribeWebView> ();
    /**
     * Next port to hand out; each successfully parsed extension takes the current value and then
     * increments it.
     */
    public int PORT = CrxHttpServer.startPort;
    WeakHashMap<String, String> weakMap = new WeakHashMap<>();
    Semaphore semp = new Semaphore(1);

    /**
     * Lazy singleton; synchronized so that two threads calling at once cannot each create an
     * instance.
     */
    public synchronized static VellaNexCrxUtil getInstance() {
        if (mInstance == null) {
            mInstance = new VellaNexCrxUtil();
        }
        return mInstance;
    }


    /**
     * A second put with the same id overwrites the earlier entry in the map.
     */
    public void putWebView(String id, SubscribeWebView webView) {
        webmap.put(id, webView);
    }

    /**
     * Destroys every registered WebView but leaves the entries in this map; dropping mInstance
     * makes the next getInstance start over with an empty map.
     */
    public void release() {
        for (Map.Entry<String, SubscribeWebView> entry : webmap.entrySet()) {
            entry.getValue().destroy();
        }
        mInstance = null;
        BaseApplication.getAppContext().getCrxList().clear();
    }


    /**
     * Reloads the extension's WebView, then waits 1000 ms on the application handler before
     * opening the dialog. An unknown key returns at once, and any exception is swallowed.
     */
    public void reloadAndShow(Context mct, String jskey) {
       try {
           if (webmap == null || webmap.get(jskey) == null)
               return;
           webmap.get(jskey).reload();
           com.norvanex.modulefunc.activitys.BaseApplication.getAppContext().getHandler().postDelayed(new Runnable() {
               @Override
               public void run() {
                   showCrxDialog(mct, jskey);
               }
           }, 1000);
       }catch (Exception ignored){

       }
    }


    /**
     * Treats each direct child of the extension directory as one extension. A missing directory or
     * a null listing loads nothing, and an exception ends the loop silently.
     */
    public void loadAllCrx(Context context) {
        try {
            File extensionFolder = new File(FileUtils.getCrxDir());
            if (extensionFolder.exists()) {
                File[] files = extensionFolder.listFiles();
                if (files != null) {
                    for (int i = 0; i < files.length; i++) {
                        loadCrx(files[i], extensionFolder);

                    }
                }
            }
        }catch (Exception ignored){

        }
    }

    /**
     * Returns the parsed bean, or null when no manifest is found, parsing yields null, or any step
     * throws. Every extension gets its own CrxHttpServer on PORT, serving the whole
     * extensionFolder rather than just item.
     */
    public com.norvanex.modulebase.beans.VellaNexCrxBean loadCrx(File item, File extensionFolder) {
       try {
           // A null folder falls back to the default extension directory, so callers loading one
           // item can pass null.
           if (extensionFolder == null)
               extensionFolder = new File(FileUtils.getCrxDir());
           File file_manifest = VellaNexCrxMainFestUtil.findManifest(item);
           File file_locale = VellaNexCrxMainFestUtil.findLocalesMessages(item);
           if (file_manifest != null) {
               String manifest = FileUtils.readText(file_manifest);
               com.norvanex.modulebase.beans.VellaNexCrxBean bean = VellaNexCrxMainFestUtil.parseManifest(manifest, file_locale);
               if (bean != null) {
                   // Restores the stored enabled state, looked up by the extension's name.
                   bean.setLocalStatus(BookmarkPrefs.getCrxStatus(bean.getName()));
                   HttpServer nanoHTTPD = new CrxHttpServer(PORT, extensionFolder);
                   try {
                       // A failed start is only printed; the bean still receives this port and is
                       // still added to the list.
                       nanoHTTPD.start();
                   } catch (Exception e) {
                       e.printStackTrace();
                   }
                   bean.setPort(PORT);
                   bean.setManifestString(manifest);
                   bean.setPath(item.getPath());
                   item.getPath();
                   BaseApplication.getAppContext().getCrxList().add(bean);
                   // PORT advances only on success. For example, with three folders where the
                   // middle one has no manifest, the two loaded extensions get startPort and
                   // startPort+1.
                   PORT++;
                   return bean;
               }
           }
       }catch (Exception ignored){

       }
       return null;
    }


    /**
     * context must be an Activity, because each evaluation is posted to its UI thread. A null
     * WebView ends the loop with return, so entries after it are not reached.
     */
    public void evaluateJsOnAll(Context context, String js) {
        for(Map.Entry<String, SubscribeWebView> entry : webmap.entrySet()){
            SubscribeWebView value = entry.getValue();
            if (entry.getValue() == null)
                return;
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    value.evaluateJavascript(js, new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {
                        }
                    });
                }
            });

        }
    }

    public void dismissDialog(){
        if (mDialog != null){
            mDialog.doDismiss();
        }
    }
    /**
     * Runs only in the WebView currently shown in the dialog; the result is ignored.
     */
    public void evaluateJs(String js) {
        if (mWebView == null)
            return;
        mWebView.evaluateJavascript(js, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String s) {
            }
        });
    }

    /**
     * Calls onVellaNexKjCrxCreatePort in the top document of every registered WebView. id and
     * portid are wrapped in double quotes while tabId is inserted bare, so tabId must already be a
     * JavaScript literal such as a number. One exception stops the remaining entries.
     */
    public void notifyCreatePort(String id, String tabId, String portid) {
        try {
            for(Map.Entry<String, SubscribeWebView> entry : webmap.entrySet()){
                System.out.println("Key = " + entry.getKey() + ", Value = " + entry.getValue());
                SubscribeWebView value = entry.getValue();
                value.evaluateJavascript("javascript:onVellaNexKjCrxCreatePort(\"" + id + "\"," + tabId + ",\"" + portid + "\")", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String s) {
                    }
                });

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Makes the same call inside each iframe of the dialog WebView. The in-script try/catch skips
     * any iframe where the call throws, so one failing frame does not stop the others.
     */
    public void notifyIframesCreatePort(String id, String tabId, String portid) {
        if (mWebView == null)
            return;
        String script = "javascript:(function () {var iframes = document.querySelectorAll(\"iframe\");for(var m=0;m<iframes.length;m++){try{iframes[m].contentWindow.onVellaNexKjCrxCreatePort(\"" + id + "\"," + tabId + ",\"" + portid + "\")}catch(e){}}})()";
        mWebView.evaluateJavascript(script, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String s) {
            }
        });

    }


    /**
     * msg is evaluated exactly as given in every registered WebView, so it must already be
     * complete JavaScript.
     */
    public void postMessageToAll(String msg) {
        try {
            String fullMsg = msg;
            for(Map.Entry<String, SubscribeWebView> entry : webmap.entrySet()){
                System.out.println("Key = " + entry.getKey() + ", Value = " + entry.getValue());
                entry.getValue().evaluateJavascript(fullMsg, new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String s) {

                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The literal string "null" as name means broadcast to every registered WebView; any other
     * name targets only that map entry. id is Java-escaped so it can sit inside a double-quoted
     * JavaScript string, while ff is inserted bare.
     */
    public void notifyConnect(String id, String name, String portid, String ff) {
        try {
            String idd = org.apache.commons.lang3.StringEscapeUtils.escapeJava(id);
            if (TextUtils.equals(name, "null")) {
                for(Map.Entry<String, SubscribeWebView> entry : webmap.entrySet()){
                    System.out.println("Key = " + entry.getKey() + ", Value = " + entry.getValue());
                    String jsCode = "javascript:onVellaNexKjCrxOnConnect(\"" + idd + "\",\"" + portid + "\"," + ff + ")";
                    // The port id "-99999" turns the broadcast into
                    // onVellaNexKjCrxonMessage(id,-1,1000). The iframe script for the dialog
                    // WebView sits inside the loop, so it runs once per registered entry.
                    if (TextUtils.equals(portid, "-99999")) {
                         jsCode = "javascript:onVellaNexKjCrxonMessage(\"" + idd + "\",-1,1000)";
                        if (mWebView != null) {
                            String script = "javascript:(function () {var iframes = document.querySelectorAll(\"iframe\");for(var m=0;m<iframes.length;m++){try{iframes[m].contentWindow.onVellaNexKjCrxonMessage(\"" + idd + "\",-1,1000)}catch(e){}}})()";
                            mWebView.evaluateJavascript(script, new ValueCallback<String>() {
                                @Override
                                public void onReceiveValue(String s) {
                                }
                            });
                        }
                    }
                    entry.getValue().evaluateJavascript(jsCode, new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String value) {
                        }
                    });
                }
            } else {
                // A name with no registered WebView sends nothing.
                SubscribeWebView  webView = webmap.get(name);
                if (webView == null)
                    return;
                String jsCode = "javascript:onVellaNexKjCrxOnConnect(\"" + idd + "\",\"" + portid + "\"," + ff + ")";
                webView.evaluateJavascript(jsCode, new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * First calls onVellaNexKjCrxOnConnect in every iframe of the dialog WebView with the escaped
     * id, name and ff. Its result callback then runs a second pass that passes s, the first
     * evaluation's result string, as the id and leaves out the third argument.
     */
    public void notifyIframesConnect(String id, String key, String name, String ff) {
       try {
           if (mWebView != null) {
               String idd = org.apache.commons.lang3.StringEscapeUtils.escapeJava(id);
               String jsCode = "javascript:(function () {var iframes = document.querySelectorAll(\"iframe\");for(var m=0;m<iframes.length;m++){try{iframes[m].contentWindow.onVellaNexKjCrxOnConnect(\"" + idd + "\",\"" + name + "\"," + ff + ")}catch(e){}}})()";
               mWebView.evaluateJavascript(jsCode, new ValueCallback<String>() {
                   @Override
                   public void onReceiveValue(String s) {
                       if (mWebView != null) {
                           String script = "javascript:(function () {var iframes = document.querySelectorAll(\"iframe\");for(var m=0;m<iframes.length;m++){try{iframes[m].contentWindow.onVellaNexKjCrxOnConnect(\"" + s + "\",\"" + name + "\")}catch(e){}}})()";
                           mWebView.evaluateJavascript(script, new ValueCallback<String>() {
                               @Override
                               public void onReceiveValue(String value) {
                               }
                           });
                       }
                   }
               });
           }
       }catch (Exception ignored){
           ignored.printStackTrace();
       }
    }

    /**
     * The WebView is destroyed before it is removed from the map. A null or unknown key does
     * nothing, and mWebView is not touched here.
     */
    public void removeWebView(String webkey) {
        if (webkey == null)
            return;
        try {
            SubscribeWebView subscribeWebView = webmap.get(webkey);
            if (subscribeWebView != null) {
                subscribeWebView.destroy();
                webmap.remove(webkey);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Opens the dialog for the first bean whose id equals jskey, then returns. context must be an
     * AppCompatActivity because of the cast at the show call.
     */
    public void showCrxDialog(Context context, String jskey) {
       try {
           for (com.norvanex.modulebase.beans.VellaNexCrxBean crx : BaseApplication.getAppContext().getCrxList()) {
               if (TextUtils.equals(crx.getID(), jskey)) {
                   String localeJson = null;
                   try {
                       localeJson = Locale.getDefault().toString();
                   }catch (Exception ignored){

                   }
                   String languageJson = org.apache.commons.lang3.StringEscapeUtils.escapeJava(crx.getLocales_string());
                   String manifestJson = org.apache.commons.lang3.StringEscapeUtils.escapeJava(crx.getManifest_string());
                   FullScreenDialog.show((AppCompatActivity) context, R.layout.layout_full_webview_x5, new FullScreenDialog.OnBindView() {
                       @Override
                       public void onBind(FullScreenDialog dialog, View rootView) {
                           // Kept so dismissDialog can close this dialog later.
                           mDialog = dialog;
                           // The WebView is moved into the dialog 300 ms after binding rather than
                           // during onBind.
                           rootView.postDelayed(new Runnable() {
                               @Override
                               public void run() {
                                   try {
                                       SubscribeWebView mWebView = webmap.get(jskey);
                                       VellaNexCrxUtil.this.mWebView = mWebView;
                                       if (mWebView != null) {
                                           // A view can have only one parent, and Android throws
                                           // if a view that already has one is added again, so the
                                           // WebView is detached from its old container first; it
                                           // is then added at full width and 1500 px high.
                                           ViewParent parent = mWebView.getView().getParent();
                                           if (parent != null) {
                                               ((ViewGroup) parent).removeView(mWebView.getView());
                                           }
                                           ((ViewGroup) rootView.findViewById(com.norvanex.modulemain.R.id.v_root))
                                                   .addView(mWebView.getView(), -1, 1500);
                                           // The popup path from browser_action is resolved
                                           // through getBaseUrl. The injected script adds a
                                           // viewport meta tag, full-size styling and an iframe
                                           // pointing at that URL, so the popup runs inside an
                                           // iframe, which is why the notifyIframes methods target
                                           // iframes.
                                           String s = crx.getBrowser_action().getDefault_popup();
                                           String path = "var meta = document.createElement(\"meta\");meta.name = 'viewport';meta.content='width=device-width,initial-scale=1.0,minimum-scale=1.0,maximum-scale=1.0';document.head.appendChild(meta); " +
                                                   " var style = document.createElement(\"style\");\n" +
                                                   "style.innerHTML = \"iframe{border:0;height:100%;width:100%} html,body{height:100%;margin:0px;width:100%}\";\n" +
                                                   "document.head.appendChild(style); var iframe = document.createElement(\"iframe\");iframe.src = \"" + crx.getBaseUrl(s) + "\";document.body.appendChild(iframe);";
                                           mWebView.runScript(path);
                                       }
                                   } catch (Exception ignored) {
                                   }
                               }
                           }, 300);
                       }
                   }).setOkButton(R.string.close)
                           .setOnDismissListener(new OnDismissListener() {
                               @Override
                               public void onDismiss() {
                                   // On close, the container's children are cleared and the page's
                                   // iframes are removed, while the WebView stays in webmap for
                                   // later reuse. Nothing happens if the view has no parent at
                                   // that point.
                                   SubscribeWebView mWebView = webmap.get(jskey);
                                   if (mWebView != null) {
                                       if (mWebView.getView().getParent() != null) {
                                           ((ViewGroup) mWebView.getView().getParent()).removeAllViews();
                                           String path = "(()=>{var iframes=document.querySelectorAll(\"iframe\");if(iframes){for(var m=0;m<iframes.length;m++){iframes[m].remove()}}})();\n";
                                           mWebView.evaluateJavascript(path, null);
                                       }
                                   }
                               }
                           })
                           .setTitle(crx.getBrowser_action().getDefault_title());
                   return;
               }
           }
       }catch (Exception ignored){

       }
    }

    public static class VellaNexCrxBean {
        String path;
        String duankkou;
    }
}
