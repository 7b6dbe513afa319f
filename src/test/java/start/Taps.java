package start;

import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.AdapterView;
import android.widget.TextView;

import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** What a user sees and taps in any window on screen: activities, dialogs, popups and menus. */
public final class Taps {
    private Taps() {
    }

    /** The shown windows' root views, the newest last. */
    public static List<View> windows() {
        ShadowLooper.idleMainLooper();
        return new ArrayList<>((List<View>) ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews"));
    }

    private static String ownApi;

    /** The own server's stand-in, started once on a free port of this machine: its API address. */
    public static synchronized String ownApi() throws java.io.IOException {
        if (ownApi == null) {
            int port;
            try (java.net.ServerSocket socket = new java.net.ServerSocket(0)) {
                port = socket.getLocalPort();
            }
            ownapi.OwnApiServer.main(new String[]{String.valueOf(port)});
            ownApi = "http://127.0.0.1:" + port + "/api";
        }
        return ownApi;
    }

    /** A server on this machine that answers every request with this text. */
    public static com.sun.net.httpserver.HttpServer serve(String reply) throws java.io.IOException {
        return serve("/", null, reply.getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }

    /** A server on this machine that answers the requests under path with this body, of this type where one is given. */
    public static com.sun.net.httpserver.HttpServer serve(String path, String type, byte[] out) throws java.io.IOException {
        com.sun.net.httpserver.HttpServer server = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext(path, exchange -> {
            if (type != null) exchange.getResponseHeaders().add("Content-Type", type);
            exchange.sendResponseHeaders(200, out.length);
            try (java.io.OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        });
        server.start();
        return server;
    }

    /** The newest shown text view whose trimmed text is text. */
    public static TextView text(String text) {
        List<View> roots = windows();
        for (int i = roots.size() - 1; i >= 0; i--) {
            TextView found = find(roots.get(i), text);
            if (found != null) return found;
        }
        return null;
    }

    private static TextView find(View view, String text) {
        if (!view.isShown()) return null;
        if (view instanceof TextView && ((TextView) view).getText().toString().trim().equals(text)) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = ((ViewGroup) view).getChildCount() - 1; i >= 0; i--) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Taps the shown item with this text: a list row (scrolled to), or the view (or its clickable parent). */
    public static void tap(String text) {
        View view = text(text);
        for (View root : windows()) {
            if (view == null) view = scrollTo(root, text);
        }
        if (view == null) throw new AssertionError("nothing shows \"" + text + "\"");
        while (true) {
            if (view.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) view.getParent();
                int position = list.getPositionForView(view);
                list.performItemClick(view, position, list.getItemIdAtPosition(position));
                break;
            }
            if (view.hasOnClickListeners() || !(view.getParent() instanceof View)) {
                view.performClick();
                break;
            }
            view = (View) view.getParent();
        }
        ShadowLooper.idleMainLooper();
    }

    /** Scrolls the shown lists under view, row by row, until a row shows text. */
    private static TextView scrollTo(View view, String text) {
        if (!view.isShown()) return null;
        if (view instanceof android.widget.ListView) {
            android.widget.ListView list = (android.widget.ListView) view;
            for (int i = 0; i < list.getCount(); i++) {
                list.setSelection(i);
                list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
                list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
                TextView found = find(list, text);
                if (found != null) return found;
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = scrollTo(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Types into the newest shown text box. */
    public static void type(String text) {
        List<View> roots = windows();
        for (int i = roots.size() - 1; i >= 0; i--) {
            android.widget.EditText box = editText(roots.get(i));
            if (box != null) {
                box.setText(text);
                return;
            }
        }
        throw new AssertionError("no text box shown");
    }

    private static android.widget.EditText editText(View view) {
        if (!view.isShown()) return null;
        if (view instanceof android.widget.EditText) return (android.widget.EditText) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                android.widget.EditText found = editText(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
