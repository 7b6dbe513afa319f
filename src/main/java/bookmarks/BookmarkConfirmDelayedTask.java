/*
 * Runs after the confirm listener's delay and calls toggleSearch on that listener's fragment with
 * that listener's enable flag.
 */
package bookmarks;

class BookmarkConfirmDelayedTask implements Runnable {
        final BookmarkConfirmClickListener clickListener;

        BookmarkConfirmDelayedTask(BookmarkConfirmClickListener clickListener) {
            this.clickListener = clickListener;
        }

        @Override
        public void run() {
            BookmarkConfirmClickListener cl = clickListener;
            cl.fragment.toggleSearch(cl.enable);
        }
    }
