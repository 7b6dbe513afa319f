package com.norvanex.modulemovie.ui.likedouyin;

/**
 * What ViewPagerLayoutManager reports as its pages come and go: the first page laid out, a page
 * scrolled away (isNext: the scroll went forward), and the page the scroll settled on.
 */
public interface PageChangeListener {

    void onInitComplete();

    void onPageRelease(boolean isNext, int position);

    void onPageSelected(int position, boolean isBottom);
}
