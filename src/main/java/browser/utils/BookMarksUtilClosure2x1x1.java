/*
 * Runs the bookmark import itself. It writes the list held by parent.owner through
 * BookmarkDao.importTree, with "0" and false as the first arguments after the list, then posts the
 * next step to the application handler. Any exception stops the chain and shows the book_error
 * toast.
 */
package browser.utils;

import dao.BookmarkDao;
import app.util.ToastUtils;
import com.norvanex.modulefunc.activitys.BaseApplication;
import com.norvanex.modulemain.R;

class BookMarksUtilClosure2x1x1 implements Runnable {
    final BookMarksUtilClosure2x1 parent;

    BookMarksUtilClosure2x1x1(final BookMarksUtilClosure2x1 parent) {
        super();
        this.parent = parent;
    }

    @Override  // java.lang.Runnable
    public void run() {
        try {
            BookmarkDao.importTree(this.parent.owner.importBookBean, "0", false, null, null);
            BaseApplication.getInstance().getHandler().post(new BookMarksUtilClosure2x1x1x1(this));
        }
        catch(Exception e) {
            ToastUtils.showError(this.parent.owner.context.getString(R.string.book_error));
            e.printStackTrace();
        }
    }
}
