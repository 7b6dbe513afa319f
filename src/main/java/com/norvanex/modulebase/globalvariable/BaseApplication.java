/*
 * Acts as the process-wide Application and as a store of shared state. A static reference to
 * itself is set in onCreate and read back through getAppContext. It keeps weak references to live
 * activities so that quit can finish them all and then kill the process. It also hands out lazily
 * created Handlers, which destoryHandler clears, and it holds mutable fields that other code sets
 * and reads through plain getters and setters. Some getters are synchronized, so lazy creation of
 * crxList and the handlers happens under the instance lock.
 */
package com.norvanex.modulebase.globalvariable;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import com.norvanex.modulebase.beans.VellaNexCrxBean;

import com.norvanex.modulecomom.elonen.FileHttpServer;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BaseApplication extends Application {
    /**
     * Weak references let finished activities be garbage-collected. An entry whose activity is
     * gone stays in the list until removed.
     */
    private static List<WeakReference<Activity>> activities = new ArrayList<>();
    /**
     * Stays null until onCreate runs, so getAppContext returns null before then.
     */
    private static BaseApplication mAppContext;

    HashSet set;
    HashMap<String,String> postMap = new HashMap<>();
    ArrayList<FileHttpServer> mFileServers;
    HashMap<String, Handler> debounceHandler;
    boolean isUcCore = false;
    String copyText;
    String copyText2;
    public Object sGeckoRuntime;
    View geckoView;
    Handler mHomePageHandler;
    Handler mVideoHandler;
    Handler mHandler;
    Object newPage;
    boolean reloadByChrome = false;
    boolean extensionSystemInited = false;
    ArrayList<VellaNexCrxBean> crxList;
    public boolean nightMode;

    boolean mustInit = false;

    public static BaseApplication getAppContext() {
        return mAppContext;
    }


    /**
     * There is no duplicate check, so adding the same activity twice creates two entries, and
     * removeActivity removes only one of them.
     */
    public void addActivity(Activity activity) {
        activities.add(new WeakReference<>(activity));
    }

    /**
     * The list is created on the first add, so getFileServers returns null until then.
     */
    public void addFileList(FileHttpServer fileServer) {
        if (mFileServers == null) {
            mFileServers = new ArrayList<>();
        }
        mFileServers.add(fileServer);
    }

    /**
     * Each handler has its pending posts removed and is set to null, so the next matching getter
     * builds a fresh one. The debounce map is emptied rather than set to null.
     */
    public void destoryHandler() {
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
        if (mHomePageHandler != null) {
            mHomePageHandler.removeCallbacksAndMessages(null);
            mHomePageHandler = null;
        }
        if (debounceHandler != null) {
            for (Map.Entry<String, Handler> entry : debounceHandler.entrySet()) {
                if (entry != null) {
                    if (entry.getValue() != null) {
                        entry.getValue().removeCallbacksAndMessages(null);
                    }
                }
            }
            debounceHandler.clear();
        }
        if (mVideoHandler != null) {
            mVideoHandler.removeCallbacksAndMessages(null);
            mVideoHandler = null;
        }
    }

    public List<WeakReference<Activity>> getActivities() {
        return activities;
    }

    public Object getCeckoRuntime() {
        return sGeckoRuntime;
    }

    /**
     * The loaded extensions (VellaNexCrxUtil.loadCrx adds to it, release clears it).
     */
    synchronized public ArrayList<VellaNexCrxBean> getCrxList() {
        // The list is created under the lock so that concurrent first callers share a single list.
        if (crxList == null) crxList = new ArrayList<>();
        return crxList;
    }

    /**
     * Returns one handler per key. For example, two calls with the same key get the same Handler,
     * so removing its callbacks cancels what earlier callers posted. Handler() binds to the
     * calling thread's Looper, so the first call for a key must come from a thread that has one.
     */
    synchronized public Handler getDebounceHandler(String key) {
        if (debounceHandler == null) {
            debounceHandler = new HashMap<>();
        }
        Handler cUrrent = debounceHandler.get(key);
        if (cUrrent == null) {
            cUrrent = new Handler();
            debounceHandler.put(key, cUrrent);
        }
        return cUrrent;
    }

    public ArrayList<FileHttpServer> getFileServers() {
        return mFileServers;
    }

    public View getGeckoView() {
        return geckoView;
    }

    synchronized public Handler getHandler() {
        if (mHandler == null) {
            // Bound to the main looper, so this handler posts to the UI thread whichever thread
            // calls the method first.
            mHandler = new Handler(android.os.Looper.getMainLooper());
        }
        return mHandler;
    }

    public String getLastCopyText() {
        return copyText;
    }


    public String getLastCopyText2() {
        return copyText2;
    }


    public Set<String> getNeedCoreChangeBack() {
        if (set == null) {
            set = new HashSet();
        }
        return set;
    }

    public Object getNewPage() {
        return newPage;
    }

    public boolean getNightModeParent() {
        return nightMode;
    }

    public HashMap<String, String> getPostMap() {
        return postMap;
    }

    synchronized public Handler getVideoFullHandler() {
        if (mVideoHandler == null) {
            // Created with Handler(), so it uses the Looper of the thread that makes the first
            // call.
            mVideoHandler = new Handler();
        }
        return mVideoHandler;
    }

    synchronized public Handler getmHomePageHandler() {
        if (mHomePageHandler == null) {
            mHomePageHandler = new Handler();
        }
        return mHomePageHandler;
    }

    /**
     * The comparison uses the exact class, so an instance of a subclass does not count. Cleared
     * weak references are skipped.
     */
    public Boolean isExist(Class<?> clazz) {
        boolean isExist = false;
        for (WeakReference<Activity> a : activities) {
            if (a != null && a.get() != null) {
                if (a.get().getClass() == clazz) {
                    isExist = true;
                    break;
                }
            }
        }
        return isExist;
    }

    public boolean isExtensionSystemInited() {
        return this.extensionSystemInited;
    }

    public boolean isMustInit() {
        return mustInit;
    }

    public boolean isReloadByChrome() {
        return reloadByChrome;
    }

    public boolean isUcCore() {
        return isUcCore;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Publishes this instance for getAppContext.
        mAppContext = this;
    }

    /**
     * 结束整个进程
     */
    public void quit() {
        //关闭所有Activity
        if (activities != null) {
            // a.get() is null for an activity already collected; such entries are skipped.
            for (WeakReference<Activity> a : activities) {
                Activity activity = a.get();
                if (activity != null) activity.finish();
            }
            // After this, the activity list is null, so removeActivity ends up in its catch block.
            activities = null;
        }
        //结束进程
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    public void removeActivity(Activity activity) {
        try {
            // Matches by identity. Breaking right after remove means the iterator is not advanced
            // again over the modified list. Any exception is printed and swallowed.
            for (WeakReference<Activity> a : activities) {
                if (a.get() != null && a.get() == activity) {
                    activities.remove(a);
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void seCreateNewPage(Object page) {
        this.newPage = page;
    }

    public void setExtensionSystemInited(boolean extensionSystemInited) {
        this.extensionSystemInited = extensionSystemInited;
    }

    public void setGeckoView(View geckoView) {
        this.geckoView = geckoView;
    }

    public void setLastCopyText(String text) {
        copyText = text;
    }

    public void setLastCopyText2(String text) {
        copyText2 = text;
    }

    public void setMustInit(boolean mustInit) {
        this.mustInit = mustInit;
    }

    public void setNightMode(boolean nightMode) {
        this.nightMode = nightMode;
    }

    /**
     * Replaces the map reference itself, so a map that a caller obtained earlier from getPostMap
     * is no longer the stored one.
     */
    public void setPostMap(HashMap<String, String> map) {
        postMap = map;
    }

    public void setReloadByChrome(boolean reloadByChrome) {
        this.reloadByChrome = reloadByChrome;
    }

    public void setUcCore(boolean tag) {
        isUcCore = tag;
    }

    public void setsGeckoRuntime(Object geckoRuntime) {
        sGeckoRuntime = geckoRuntime;
    }

    /**
     * Looks up crxList by id; null when the list was never set or no id matches.
     */
    public VellaNexCrxBean getCrxList(String id) {
        // Reads the field without the lock and without creating the list. TextUtils.equals treats
        // two nulls as equal, so a null id matches an entry whose ID is null.
        ArrayList<VellaNexCrxBean> list = crxList;
        if (list != null) {
            for (VellaNexCrxBean crx : list) {
                if (TextUtils.equals(crx.getID(), id))
                    return crx;
            }
        }
        return null;
    }
}
