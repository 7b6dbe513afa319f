/*
 * Handles a choice from a song's item menu: the tapped entry either deletes the song, plays it, or
 * opens a two-field dialog to rename it. Both the song's position and the MusixActivity that owns
 * the lists are reached through the MusicMoreClickListener passed in.
 */
package com.norvanex.modulefunc.activitys;

import android.content.DialogInterface;

import com.music.player.lib.d.MusicPlayerManager;
import com.norvanex.modulebase.views.TwoEditDialog;
import com.norvanex.modulefunc.R;

class MusicMenuClickListener implements DialogInterface.OnClickListener {

    /**
     * Supplies the row position and, through its adapter, the activity whose lists, context and
     * deleteSong are used here.
     */
    final MusicMoreClickListener moreListener;

    MusicMenuClickListener(final MusicMoreClickListener moreListener) {
        this.moreListener = moreListener;
    }

    @Override
    public void onClick(DialogInterface arg0, int arg1) {
        // arg1 is the index of the chosen menu entry; index 2 and any other value fall to default
        // and do nothing.
        switch (arg1) {
            case 0:
                moreListener.adapter.activity.deleteSong(moreListener.position);
                break;
            case 1:
                // Plays by position in the player's list, which the activity keeps in the same
                // order as musicList, also after deletes.
                MusicPlayerManager.getInstance().startPlayMusic(moreListener.position);
                break;
            case 3:
                TwoEditDialog.Builder myBuilder = new TwoEditDialog.Builder(moreListener.adapter.activity.context);
                // The first field is prefilled with the song's current name and the second starts
                // empty; the button listeners get this listener and the builder.
                final TwoEditDialog twoEditCustomDialog = myBuilder
                        .setTitle(R.string.inputsongname)
                        .setMessage("not show")
                        .setFirstText(moreListener.adapter.activity.musicList.get(moreListener.position).getName())
                        .setSecondText("")
                        .setPositiveButton(R.string.sure, new MusicNameOkListener(this, myBuilder))
                        .setNegativeButton(R.string.cancel, new MusicNameCancelListener(this)).create();
                // An outside tap does not close the dialog.
                twoEditCustomDialog.setCanceledOnTouchOutside(false);
                twoEditCustomDialog.show();
                break;
            default:
                break;
        }
    }
}
