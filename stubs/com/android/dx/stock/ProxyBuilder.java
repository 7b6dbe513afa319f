// Stand-in for com.android.dx.stock.ProxyBuilder of the dexmaker library (linkedin/dexmaker), which
// writes a subclass into a dex cache at run time and routes its calls to an InvocationHandler; that
// only runs on Android's runtime. It covers what the print code asks it for: an interface (through
// java.lang.reflect.Proxy) and the print framework's layout and write result callbacks, whose
// methods are handed to the handler by name as a generated subclass would.
package com.android.dx.stock;

import android.print.PageRange;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public final class ProxyBuilder<T> {
    private final Class<T> baseClass;
    private InvocationHandler handler;

    private ProxyBuilder(Class<T> baseClass) {
        this.baseClass = baseClass;
    }

    public static <T> ProxyBuilder<T> forClass(Class<T> clazz) {
        return new ProxyBuilder<>(clazz);
    }

    /** The folder a generated class would be cached in; nothing is generated here. */
    public ProxyBuilder<T> dexCache(File dexCacheParent) {
        return this;
    }

    public ProxyBuilder<T> handler(InvocationHandler handler) {
        this.handler = handler;
        return this;
    }

    @SuppressWarnings("unchecked")
    public T build() throws IOException {
        if (handler == null) {
            throw new IllegalArgumentException("handler == null");
        }
        if (baseClass.isInterface()) {
            return (T) Proxy.newProxyInstance(baseClass.getClassLoader(), new Class<?>[]{baseClass}, handler);
        }
        if (baseClass == PrintDocumentAdapter.LayoutResultCallback.class) {
            return (T) new PrintDocumentAdapter.LayoutResultCallback() {
                @Override
                public void onLayoutFinished(PrintDocumentInfo info, boolean changed) {
                    call(this, "onLayoutFinished", new Class<?>[]{PrintDocumentInfo.class, boolean.class}, info, changed);
                }

                @Override
                public void onLayoutFailed(CharSequence error) {
                    call(this, "onLayoutFailed", new Class<?>[]{CharSequence.class}, error);
                }

                @Override
                public void onLayoutCancelled() {
                    call(this, "onLayoutCancelled", new Class<?>[0]);
                }
            };
        }
        if (baseClass == PrintDocumentAdapter.WriteResultCallback.class) {
            return (T) new PrintDocumentAdapter.WriteResultCallback() {
                @Override
                public void onWriteFinished(PageRange[] pages) {
                    call(this, "onWriteFinished", new Class<?>[]{PageRange[].class}, (Object) pages);
                }

                @Override
                public void onWriteFailed(CharSequence error) {
                    call(this, "onWriteFailed", new Class<?>[]{CharSequence.class}, error);
                }

                @Override
                public void onWriteCancelled() {
                    call(this, "onWriteCancelled", new Class<?>[0]);
                }
            };
        }
        throw new IOException("cannot generate a subclass of " + baseClass.getName() + " without dexmaker");
    }

    private void call(Object proxy, String name, Class<?>[] params, Object... args) {
        try {
            Method method = baseClass.getMethod(name, params);
            handler.invoke(proxy, method, args);
        } catch (Throwable e) {
            throw new RuntimeException(e);
        }
    }
}
