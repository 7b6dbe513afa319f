/*
 * Routes a back press through an activity's fragments. It scans from the end of the fragment list,
 * and the first visible fragment that implements BackPressInterceptor and reports the press
 * handled consumes it. If none does, one back-stack entry is popped. A false result means nothing
 * consumed the press.
 */
package fragments;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.util.List;

public class FragmentUtils {

    /**
     * 分发返回键事件
     * @param activity FragmentActivity
     * @return 是否消费了返回键
     */
    public static boolean handleBackPress(FragmentActivity activity) {
        return handleBackPressInManager(activity.getSupportFragmentManager());
    }

    /**
     * 分发返回键事件到 FragmentManager 中的 Fragment
     * @param fm FragmentManager
     * @return 是否消费了返回键
     */
    public static boolean handleBackPressInManager(FragmentManager fm) {
        List<Fragment> fragments = fm.getFragments();
        if (fragments == null) return false;

        // Because the scan starts at the last index, fragments later in the list get the first
        // chance, and the loop stops at the first one that consumes the press.
        for (int i = fragments.size() - 1; i >= 0; i--) {
            if (isDialogShowing(fragments.get(i))) {
                // Fragment 已消费返回键
                return true;
            }
        }

        // 执行默认返回栈操作
        if (fm.getBackStackEntryCount() > 0) {
            // popBackStack is asynchronous, so when true is returned the pop has been queued
            // rather than done.
            fm.popBackStack();
            return true;
        }

        return false;
    }

    /**
     * 检查 Fragment 是否可见并消费了返回键
     * @param fragment Fragment 对象
     * @return 是否消费了返回键
     */
    public static boolean isDialogShowing(Fragment fragment) {
        // Short-circuiting means isBackHandled is called only on non-null, visible, user-visible
        // interceptors, so hidden fragments never see the press.
        return fragment != null && fragment.isVisible()
                && fragment.getUserVisibleHint()
                && fragment instanceof BackPressInterceptor
                && ((BackPressInterceptor) fragment).isBackHandled();
    }
}
