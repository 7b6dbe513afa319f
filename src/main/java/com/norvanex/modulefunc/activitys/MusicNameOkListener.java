package com.norvanex.modulefunc.activitys;

import android.content.DialogInterface;
import android.text.TextUtils;

import com.example.moduledatabase.dao.MusicDao;
import com.example.moduledatabase.sql.model.MusicBean;
import com.norvanex.modulebase.views.TwoEditDialog;

/**
 * OK of the rename dialog: a non-empty name is stored for the song and shown in the list.
 */
class MusicNameOkListener implements DialogInterface.OnClickListener {

    final MusicMenuClickListener menuListener;
    final TwoEditDialog.Builder builder;

    MusicNameOkListener(MusicMenuClickListener menuListener, TwoEditDialog.Builder builder) {
        this.menuListener = menuListener;
        this.builder = builder;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String name = builder.getFirstText().trim();
        if (!TextUtils.isEmpty(name)) {
            MusixActivity.MusicAdapter adapter = menuListener.moreListener.adapter;
            MusicBean bean = adapter.activity.musicList.get(menuListener.moreListener.position);
            bean.setName(name);
            MusicDao.updateName(bean.getId(), name);
            adapter.notifyDataSetChanged();
        }
        dialog.dismiss();
    }
}
