// Stand-in for NiceSpinner (org.angmarch.views), which no registry serves: item-chosen callback.
package org.angmarch.views;

import android.view.View;

public interface OnSpinnerItemSelectedListener {
    void onItemSelected(NiceSpinner parent, View view, int position, long id);
}
