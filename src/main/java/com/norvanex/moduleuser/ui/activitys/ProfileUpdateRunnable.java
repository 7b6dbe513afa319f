/*
 * Applies a finished profile update on the UI thread using the type and value held by its
 * ProfileUpdateCallback: it either loads a new avatar image or sets the nickname text, then writes
 * the same value into the cached UserMsgBean from UserSession and notifies the activity through
 * onUserMsgChanged.
 */
package com.norvanex.moduleuser.ui.activitys;

import com.bumptech.glide.request.RequestOptions;

import com.norvanex.modulebase.events.UserMsgBean;
import com.norvanex.modulefunc.activitys.BaseApplication;
import com.norvanex.moduleuser.R;

import app.image.ImageLoader;

import app.menu.UserSession;

class ProfileUpdateRunnable implements Runnable {
    final ProfileUpdateCallback callback;

    ProfileUpdateRunnable(final ProfileUpdateCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        try {
            // Type 0 selects the avatar branch; every other type is handled as a nickname.
            if (callback.type == 0) {
                // Update avatar
                RequestOptions options = new RequestOptions()
                        .placeholder(R.drawable.nologintitle)
                        .error(R.drawable.nologintitle)
                        .circleCrop();
                // The value is used as an image URL, cropped to a circle, with the same
                // placeholder shown while loading and on error.
                ImageLoader.with(BaseApplication.getAppContext()).load(callback.value).apply(options).into(callback.activity.avatarView);

                UserMsgBean userMsgBean = UserSession.getUserMsg();
                // With no cached session user, the view still changes but no cached data is
                // updated and onUserMsgChanged is not called.
                if (userMsgBean != null) {
                    userMsgBean.setAvatar(callback.value);
                    callback.activity.onUserMsgChanged();
                }
            } else {
                // Update nickname
                callback.activity.nicknameView.setText(callback.value);
                UserMsgBean userMsgBean = UserSession.getUserMsg();
                if (userMsgBean != null) {
                    userMsgBean.setNickname(callback.value);
                    callback.activity.onUserMsgChanged();
                }
            }
        } catch (Exception e) {
            // Any exception is only logged, so a failed update leaves the UI unchanged without
            // telling the user.
            e.printStackTrace();
        }
    }
}
