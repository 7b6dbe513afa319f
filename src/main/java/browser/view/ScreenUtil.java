/*
 * Screen measurement helpers: converting dp to pixels against the application's display metrics,
 * and reading screen width, screen height and navigation bar height from an Activity's display. On
 * API 35 and later, when NavigationBarHelper reports edge-to-edge, the navigation bar checks use
 * its stored inset instead of display sizes or system resources.
 */
package browser.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.WindowManager;

import com.norvanex.modulebase.globalvariable.BaseApplication;

import java.util.concurrent.atomic.AtomicInteger;

import navbar.NavigationBarHelper;

public class ScreenUtil {
    private static final AtomicInteger nextId = new AtomicInteger(1);

    public static int dp2px(float e) {
        DisplayMetrics ds = getDisplayMetrics2();
        // Without any metrics the dp value is returned rounded, as if the density were 1.
        if (ds == null) return Math.round(e);
        // applyDimension multiplies by the density and the cast truncates, e.g. 150 dp at density
        // 2.75 gives 412 px from 412.5.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, e,ds);
    }

    public static int getNavigationBarHeight(Activity atv) {
        try {
            if (NavigationBarHelper.isEdgeToEdge(atv) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
                // Clamped so a negative inset is reported as 0.
                return Math.max(NavigationBarHelper.navBarInset, 0);
            }
            if (hasNavigationBar(atv)) {
                Resources rs = atv.getResources();
                // Looks up the system dimen by name; any failure in the lookup lands in the catch
                // and yields 0.
                int resourceId = rs.getIdentifier("navigation_bar_height",
                        "dimen", "android");
                return rs.getDimensionPixelSize(resourceId);
            }
            return 0;
        } catch (Exception e) {
        }
        return 0;
    }

    /**
     * 屏幕高度加上导航栏高度
     *
     * @param atv
     * @return
     */
    public static int getScreenHeightWithNavBar(Activity atv) {
        // getHeight gives the app-usable display height, so adding the bar height gives the full
        // height, e.g. 2280 + 120 = 2400.
        int numberHeight = atv.getWindowManager().getDefaultDisplay()
                .getHeight();
        return numberHeight + ScreenUtil.getNavigationBarHeight(atv);
    }

    /**
     * 获取屏幕宽度
     *
     * @return 宽度像素
     */
    public static int getScreenWidth(Activity atv) {
        DisplayMetrics outMetrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) atv
                .getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        display.getMetrics(outMetrics);
        return outMetrics.widthPixels;
    }

    /**
     * 部分手机没有底部虚拟navigation bar
     *
     * @param atv
     * @return
     */
    public static boolean hasNavigationBar(Activity atv) {
        if (NavigationBarHelper.isEdgeToEdge(atv) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            return NavigationBarHelper.navBarInset > 0;
        }
        Display display = atv.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        Point realSize = new Point();
        display.getSize(size);
        display.getRealSize(realSize);
        // getRealSize covers the whole display while getSize leaves out system decoration, so any
        // height difference is taken to mean a navigation bar is present.
        return realSize.y != size.y;
    }

    /**
     * 优先用 BaseApplication 保留的 Application context，拿不到时 fallback 到 Resources.getSystem()
     * （包装为 try/catch，避免抛出 RuntimeException）。返回 null 表示完全无法获取 DisplayMetrics，
     * 调用方应该兜底。不直接再调回 dp2px，避免递归。
     */
    @SuppressWarnings("deprecation")
    private static DisplayMetrics getDisplayMetrics2() {
        try {
            android.content.Context ctx = BaseApplication.getAppContext();
            if (ctx != null) {
                android.content.res.Resources res = ctx.getResources();
                if (res != null) {
                    DisplayMetrics m = res.getDisplayMetrics();
                    if (m != null) return m;
                }
            }
        } catch (Exception ignored) {
            // 走 fallback
        }
        try {
            return Resources.getSystem().getDisplayMetrics();
        } catch (Exception e) {
            return null;
        }
    }

}
