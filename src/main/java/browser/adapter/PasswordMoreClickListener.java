/*
 * Holds a snapshot of one row's adapter, url, username, origin, password and position, taken when
 * getView binds the row. A click builds an ItemMenuDialog titled with the url's host and the
 * username, and PasswordMenuCallback reads this snapshot to answer the menu's actions.
 */
package browser.adapter;

import android.view.View;

import app.dialog.ItemMenuDialog;

import app.util.UrlUtils;

class PasswordMoreClickListener implements View.OnClickListener {

    final BasePwAdapter adapter;
    final String url;
    final String username;
    final String origin;
    final String password;
    /**
     * The row's position at bind time; it goes to the delete callback.
     */
    final int position;

    PasswordMoreClickListener(final BasePwAdapter adapter, final String url,
                              final String username, final String origin,
                              final String password, final int position) {
        this.adapter = adapter;
        this.url = url;
        this.username = username;
        this.origin = origin;
        this.password = password;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        String host = UrlUtils.getHostWithPort(url);
        new ItemMenuDialog(adapter.mContext, host, username)
                .setListener(new PasswordMenuCallback(this))
                .dismissImmediately();
    }

}
