// Stand-in for com.bifan.txtreaderlib (txt reader library, not served): taps on the reader.
package com.bifan.txtreaderlib.interfaces;

public interface CenterAreaClickListener {
    /** A tap in the middle third; widthPercentInView is the tap x as a fraction of the width. */
    boolean onCenterClick(float widthPercentInView);

    /** A tap on either side; returning false lets the reader turn the page. */
    boolean onOutSideCenterClick(float widthPercentInView);
}
