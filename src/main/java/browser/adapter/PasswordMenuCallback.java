/*
 * Handles the item menu for one password row. It reads the row's snapshot through the
 * PasswordMoreClickListener that created it. The three copy actions put the username, password or
 * origin on the clipboard with the success message. Delete passes the row's position to the
 * adapter's callback.
 */
package browser.adapter;

import app.dialog.ItemMenuDialog;

import app.util.AppUtils;

class PasswordMenuCallback implements ItemMenuDialog.ItemMenuListener {

    final PasswordMoreClickListener listener;

    PasswordMenuCallback(final PasswordMoreClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCopyUsername() {
        AppUtils.copyText(listener.adapter.mContext, listener.username,
                listener.adapter.mContext.getString(com.norvanex.modulecommon.R.string.copysuccess));
    }

    @Override
    public void onCopyPassword() {
        AppUtils.copyText(listener.adapter.mContext, listener.password,
                listener.adapter.mContext.getString(com.norvanex.modulecommon.R.string.copysuccess));
    }

    @Override
    public void onCopyUrl() {
        // The url action copies origin, not the url shown in the row.
        AppUtils.copyText(listener.adapter.mContext, listener.origin,
                listener.adapter.mContext.getString(com.norvanex.modulecommon.R.string.copysuccess));
    }

    @Override
    public void onDelete() {

        // With no callback set, delete does nothing.
        if (listener.adapter.mCallBack !=null){
            listener.adapter.mCallBack.onVerifySuccess(listener.position);
        }

    }

}
