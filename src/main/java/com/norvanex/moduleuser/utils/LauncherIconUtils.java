/*
 * Moves launcher icons in and out of the icon store. cacheLauncherIcons re-encodes locally stored
 * icon images as PNGs in an "icon" folder under the app root and zips that folder to the given
 * path. filterAndSaveIcons inserts the incoming icons whose URL is not already in the local list,
 * pointing their stored image paths at this app's package.
 */
package com.norvanex.moduleuser.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import com.example.moduledatabase.sql.model.LauncherIconBean;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import app.database.dao.LauncherIconDao;
import app.util.BitmapUtils;
import app.util.FileUtils;
import app.util.ZipUtils;

public class LauncherIconUtils {
    /**
     * Only images whose path starts with "/" are copied; other sources are left out of the zip.
     * Each copy is sampled to about 400x400 and saved as PNG at quality 100 under its original
     * file name, replacing an earlier copy of the same name. Files already in the folder are
     * zipped too, and the folder is zipped even if nothing was copied. I/O errors propagate to the
     * caller.
     */
    public static void cacheLauncherIcons(ArrayList<LauncherIconBean> list, String path, Context context) throws Exception {
        String filedir = FileUtils.getRootDir() + "/icon";
        File nowfile = new File(filedir);
        if (!nowfile.exists()) {
            nowfile.mkdirs();
        }
        for (LauncherIconBean bean : list) {
            String src = bean.getTitle().getImg();
            // 只处理本地文件路径的图标
            if (src.startsWith("/")) {
                File file = new File(src);
                Bitmap bitmap = BitmapUtils.decodeSampledBitmap(context, 400, 400, Uri.parse(src));
                File iconFile = new File(filedir, file.getName());
                if (!iconFile.exists())
                    iconFile.createNewFile();
                FileOutputStream fileOutputStream = new FileOutputStream(iconFile);
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
                fileOutputStream.flush();
                fileOutputStream.close();
            }
        }
        ZipUtils.zipFolder(filedir, path);
    }


    public static void filterAndSaveIcons(ArrayList<LauncherIconBean> list, ArrayList<LauncherIconBean> localList, Context context,
                                          ArrayList<LauncherIconBean> oList) {
        // A URL match in localList jumps straight to the next incoming icon; TextUtils.equals
        // treats two null URLs as equal.
        out:
        for (LauncherIconBean bean : list
        ) {
            for (LauncherIconBean bean2 : localList
            ) {
                if (TextUtils.equals(bean2.getUrl(), bean.getUrl())) {
                    continue out;
                }
            }
            String img = bean.getTitle().getImg();
            // Paths beginning "/sto" that embed any of several other package names get that name
            // replaced with the running package name, so the path points into this app's
            // directory.
            if (img.startsWith("/sto")) {
                String packageName = context.getPackageName();
                img = img.replace("com.yjllqint.kito", packageName)
                        .replace("com.norvanex.kito", packageName)
                        .replace("com.vellanex.ResideMenuDemo", packageName)
                        .replace("com.rainsee.create", packageName)
                        .replace("com.norvanex.internet", packageName);
                bean.getTitle().setImg(img);
            }
            // The title object is stored as JSON together with the URL; oList, when non-null,
            // collects each bean that was inserted.
            LauncherIconDao.insertBookmarkWithRecord(new Gson().toJson(bean.getTitle()),
                    bean.getUrl());
            if (oList != null)
                oList.add(bean);
        }
    }
}
