// Stand-in for the runtime proxy generator that PdfPrintHelper uses (it writes a subclass of an
// abstract class into a dex cache at run time; no served package does that on the JVM). It covers
// the two classes it is asked for, the print framework's layout and write result callbacks: each
// callback method is handed to the InvocationHandler by name, as a generated proxy would.
package proxy;

import android.print.PageRange;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

public class ProxyFactory {
    private final Class<?> type;
    private InvocationHandler handler;

    private ProxyFactory(Class<?> type) {
        this.type = type;
    }

    public static ProxyFactory forClass(Class<?> type) {
        return new ProxyFactory(type);
    }

    /** The folder a generated class would be cached in; nothing is generated here. */
    public ProxyFactory dexCache(File dir) {
        return this;
    }

    public ProxyFactory handler(InvocationHandler handler) {
        this.handler = handler;
        return this;
    }

    public Object build() throws IOException {
        if (type == PrintDocumentAdapter.LayoutResultCallback.class) {
            return new PrintDocumentAdapter.LayoutResultCallback() {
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
        if (type == PrintDocumentAdapter.WriteResultCallback.class) {
            return new PrintDocumentAdapter.WriteResultCallback() {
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
        throw new IOException("no proxy for " + type.getName());
    }

    private void call(Object proxy, String name, Class<?>[] params, Object... args) {
        try {
            Method method = type.getMethod(name, params);
            handler.invoke(proxy, method, args);
        } catch (Throwable e) {
            throw new RuntimeException(e);
        }
    }
}
