package com.norvanex.modulefunc.activitys;

import android.app.AlertDialog;
import android.view.View;

import com.norvanex.modulefunc.R;

/**
 * The "more" button of a song row: opens the song's menu (delete, play, cancel, rename), whose
 * choice MusicMenuClickListener handles.
 */
class MusicMoreClickListener implements View.OnClickListener {

    final MusixActivity.MusicAdapter adapter;
    final int position;

    MusicMoreClickListener(MusixActivity.MusicAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        new AlertDialog.Builder(adapter.activity.context)
                .setItems(R.array.music_more_menu, new MusicMenuClickListener(this))
                .show();
    }
}
