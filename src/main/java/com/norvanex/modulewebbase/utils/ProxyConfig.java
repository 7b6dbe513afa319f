/*
 * Points this app's network traffic at an HTTP proxy and later removes it again. setProxy and
 * clearProxy pass the application's class name to a private worker. Each worker first sets or
 * clears the WebView proxy override where the WebView supports it, then writes or removes the
 * JVM's http and https proxy system properties. Finally it reaches the app's registered receivers
 * by reflection and calls onReceive on any proxy-change listener, so the listener handles a proxy
 * change without a broadcast being sent. A worker returns true once that listener pass completes,
 * and false when one of the listed reflective steps fails.
 */
package com.norvanex.modulewebbase.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.ArrayMap;

import androidx.webkit.ProxyController;
import androidx.webkit.WebViewFeature;

import com.norvanex.modulebase.globalvariable.BaseApplication;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Properties;
import java.util.concurrent.Executor;

public class ProxyConfig {

    /**
     * 只影响该app
     */
    public static boolean setProxy(String host, int port) {
        // The runtime class of the application context is used later by reflection to look up its
        // public field mLoadedApk.
        String classname = BaseApplication.getAppContext().getClass().getName();
        return setProxyAndNotify(host, port, classname);
    }

    /**
     * 全局清除该app
     */
    public static boolean clearProxy() {
        String classname = BaseApplication.getAppContext().getClass().getName();
        // An empty name returns true without touching the WebView override or the system
        // properties.
        if (TextUtils.isEmpty(classname)) {
            return true;
        }
        return clearProxyAndNotify(classname);
    }

    /**
     * 设置代理并通知ProxyChangeListener
     */
    @SuppressLint("NewApi")
    private static boolean setProxyAndNotify(String host, int port, String classname) {
        // WebViews without PROXY_OVERRIDE get only the system properties and the listener pass.
        if (WebViewFeature.isFeatureSupported(WebViewFeature.PROXY_OVERRIDE)) {
            // Host "proxy" with port 8080 gives the rule "proxy:8080". addDirect adds a
            // direct-connection rule after the proxy rule.
            androidx.webkit.ProxyConfig proxyConfig =
                    new androidx.webkit.ProxyConfig.Builder()
                            .addProxyRule(host + ":" + port)
                            .addDirect()
                            .build();
            // The executor given here discards the command it receives, so the Runnable passed
            // after it is not run.
            ProxyController.getInstance()
                    .setProxyOverride(
                            proxyConfig,
                            new Executor() {
                                @Override
                                public void execute(Runnable command) {
                                    // 回调不做处理
                                }
                            },
                            new Runnable() {
                                @Override
                                public void run() {
                                    // 回调不做处理
                                }
                            });
        }
        // 获取系统上下文
        Context ctx = com.norvanex.modulefunc.activitys.BaseApplication.getAppContext().getApplicationContext();
        // 设置系统代理
        System.setProperty("http.proxyHost", host);
        // The port is turned into text, for example 8080 becomes "8080". The http and https keys
        // get the same host and port, and these properties apply to the whole process.
        System.setProperty("http.proxyPort", port + "");
        System.setProperty("https.proxyHost", host);
        System.setProperty("https.proxyPort", port + "");
        // The chain of steps is: the application class's mLoadedApk field, read from ctx, then the
        // LoadedApk's private mReceivers field.
        try {
            // 通过反射 获取LoadedApk中的mReceivers对象
            Class ActivityThread = Class.forName(classname);
            Field mLoadedApkfield = ActivityThread.getField("mLoadedApk");
            mLoadedApkfield.setAccessible(true);
            Object mLoadedApk = mLoadedApkfield.get(ctx);
            Class LoadedApkClass = Class.forName("android.app.LoadedApk");
            Field mReceiversfield = LoadedApkClass.getDeclaredField("mReceivers");
            mReceiversfield.setAccessible(true);
            // mReceivers is treated as a map whose values are themselves maps keyed by registered
            // receiver objects.
            ArrayMap mReceivers = (ArrayMap) mReceiversfield.get(mLoadedApk);
            // 遍历这个mReceivers集合 找到我们的代理广播
            for (Object map : mReceivers.values()) {
                for (Object iReceiver : ((ArrayMap) map).keySet()) {
                    Class receiverClass = iReceiver.getClass();
                    /*
                        代理广播的action是android.intent.action.PROXY_CHANGE
                        找到注册android.intent.action.PROXY_CHANGE这个广播的类为ProxyChangeListener
                        ProxyChangeListener并非公开的 但是我们可以获得它的class 遍历到它 并调用它的onReceive
                     */
                    if (receiverClass.getName().contains("ProxyChangeListener")) {
                        // Any receiver whose class name merely contains "ProxyChangeListener"
                        // matches. getDeclaredMethod finds onReceive only when it is declared on
                        // that exact class.
                        Method onReceiveMethod =
                                receiverClass.getDeclaredMethod(
                                        "onReceive", Context.class, Intent.class);
                        // The intent carries only the action and no extras.
                        Intent intent = new Intent("android.intent.action.PROXY_CHANGE");
                        // 最后便是调用ProxyChangeListener的onReceive方法 传入intent
                        onReceiveMethod.invoke(iReceiver, ctx, intent);
                    }
                }
            }
            // True is returned even when no matching listener was found.
            return true;
        } catch (ClassNotFoundException e) {
            // Each of the six listed reflective exceptions ends in a return of false. Exceptions
            // of other types are not caught and reach the caller.
            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            sw.toString();
            e.getMessage();
        } catch (NoSuchFieldException e) {
            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            sw.toString();
            e.getMessage();
        } catch (IllegalAccessException e) {
            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            sw.toString();
            e.getMessage();
        } catch (IllegalArgumentException e) {
            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            sw.toString();
            e.getMessage();
        } catch (NoSuchMethodException e) {
            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            sw.toString();
            e.getMessage();
        } catch (InvocationTargetException e) {
            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            sw.toString();
            e.getMessage();
        }
        return false;
    }


    @SuppressLint("NewApi")
    private static boolean clearProxyAndNotify(String classname) {
        // This mirrors setProxyAndNotify and removes the WebView override when the feature is
        // supported.
        if (WebViewFeature.isFeatureSupported(WebViewFeature.PROXY_OVERRIDE)) {
            ProxyController.getInstance()
                    .clearProxyOverride(
                            new Executor() {
                                @Override
                                public void execute(Runnable command) {
                                    // 回调不做处理
                                }
                            },
                            new Runnable() {
                                @Override
                                public void run() {
                                    // 回调不做处理
                                }
                            });
        }
        // 获取Context
        Context ctx = com.norvanex.modulefunc.activitys.BaseApplication.getAppContext().getApplicationContext();
        // 获取系统配置
        Properties properties = System.getProperties();
        // 删除配置中代理相关属性
        properties.remove("http.proxyHost");
        // System.getProperties returns the live property set, so these removals take effect for
        // the whole process at once.
        properties.remove("http.proxyPort");
        properties.remove("https.proxyHost");
        properties.remove("https.proxyPort");
        // The same reflective listener pass as in setProxyAndNotify runs here, so listeners see
        // the cleared properties.
        try {
            // 通过反射 获取LoadedApk中的mReceivers对象
            Class ActivityThread = Class.forName(classname);
            Field mLoadedApkfield = ActivityThread.getField("mLoadedApk");
            mLoadedApkfield.setAccessible(true);
            Object mLoadedApk = mLoadedApkfield.get(ctx);
            Class LoadedApkClass = Class.forName("android.app.LoadedApk");
            Field mReceiversfield = LoadedApkClass.getDeclaredField("mReceivers");
            mReceiversfield.setAccessible(true);
            ArrayMap mReceivers = (ArrayMap) mReceiversfield.get(mLoadedApk);
            // 遍历这个mReceivers集合 找到我们的代理广播
            for (Object map : mReceivers.values()) {
                for (Object iReceiver : ((ArrayMap) map).keySet()) {
                    Class receiverClass = iReceiver.getClass();
                    // 找到注册android.intent.action.PROXY_CHANGE这个广播的类为ProxyChangeListener
                    if (receiverClass.getName().contains("ProxyChangeListener")) {
                        Method onReceiveMethod =
                                receiverClass.getDeclaredMethod(
                                        "onReceive", Context.class, Intent.class);
                        Intent intent = new Intent("android.intent.action.PROXY_CHANGE");
                        // 最后便是调用ProxyChangeListener的onReceive方法 传入intent
                        onReceiveMethod.invoke(iReceiver, ctx, intent);
                    }
                }
            }
            // True is returned once the loop finishes, whether or not a listener was called.
            return true;
        } catch (ClassNotFoundException e) {
            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            sw.toString();
            e.getMessage();
        } catch (NoSuchFieldException e) {
            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            sw.toString();
            e.getMessage();
        } catch (IllegalAccessException e) {
            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            sw.toString();
            e.getMessage();
        } catch (IllegalArgumentException e) {
            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            sw.toString();
            e.getMessage();
        } catch (NoSuchMethodException e) {
            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            sw.toString();
            e.getMessage();
        } catch (InvocationTargetException e) {
            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            sw.toString();
            e.getMessage();
        }
        // False is reached only through one of the six catch blocks above.
        return false;
    }

}
