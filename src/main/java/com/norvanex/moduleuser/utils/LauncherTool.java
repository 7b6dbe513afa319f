/*
 * Exports launcher shortcut icons into a zip archive and imports shortcut entries into the
 * launcher store. createIconZip re-encodes each entry's local image file as a PNG in a cache
 * "icon" folder, then zips that whole folder to the target path. importAll walks the incoming
 * entries and skips any whose URL already appears in the existing list. It rewrites package names
 * in storage image paths to this app's own package, saves each new entry's title as JSON with its
 * URL, and optionally appends it to a caller-held list.
 */
package com.norvanex.moduleuser.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import com.example.moduledatabase.sql.LauncherProviderWrapper;
import com.example.moduledatabase.sql.model.LauncherIconBean;
import com.google.gson.Gson;
import app.util.BitmapUtils;
import com.norvanex.modulebase.utils.FileUtil;
import app.util.ZipUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

public class LauncherTool {

    /**
     * Images are decoded through BitmapUtils with a 400 by 400 target and written as PNG at
     * quality 100. The icon folder is never emptied here, so PNGs left from earlier calls are
     * zipped along with the new ones. Any decode or write failure propagates to the caller, and in
     * that case no zip is made.
     */
    public static void createIconZip(ArrayList<LauncherIconBean> stockLunchers, String aimPath, Context mContext) throws Exception {
        String iconFolder = FileUtil.getClearCache() + "/icon";
        File file = new File(iconFolder);
        if (!file.exists()) {
            file.mkdirs();
        }
        for (LauncherIconBean it : stockLunchers) {
            String imgurl = it.getTitle().getImg();
            // Only images given as absolute file paths are exported. Any other value, such as a
            // web address, is skipped, so that entry has no icon in the zip.
            if (imgurl.startsWith("/")) {
                File target = new File(imgurl);
                Bitmap bitmap = BitmapUtils.decodeSampledBitmap(mContext, 400, 400, Uri.parse(imgurl));
                // Icons are named by file name alone. Two entries whose images share a name in
                // different folders therefore produce one PNG, with the later entry overwriting
                // the earlier one.
                File iconFile = new File(iconFolder, target.getName());
                if (!iconFile.exists())
                    iconFile.createNewFile();
                FileOutputStream out = new FileOutputStream(iconFile);
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.flush();
                out.close();
            }
        }
        ZipUtils.zipFolder(iconFolder, aimPath);
    }


    /**
     * Entries in data whose URL matches an entry in origin are ignored. TextUtils.equals treats
     * two null URLs as equal, so a null-URL entry is also skipped when origin holds one. Entries
     * are not checked against each other, so duplicates within data are each stored.
     */
    public static void importAll(ArrayList<LauncherIconBean> data, ArrayList<LauncherIconBean> origin,
                                 Context mContext, ArrayList<LauncherIconBean> dataSourceList_sc) {
        for (LauncherIconBean it : data) {
            boolean containUrl = false;
            for (LauncherIconBean ic : origin) {
                if (TextUtils.equals(ic.getUrl(), it.getUrl())) {
                    containUrl = true;
                    break;
                }
            }
            if (!containUrl) {
                String img = it.getTitle().getImg();
                // Paths under storage embed the exporting app's package name. Replacing each
                // listed package name with this app's package makes the path point into this app's
                // own directory. For example, a path containing "/com.norvanex.kito/" becomes
                // "/<current package>/".
                if (img.startsWith("/sto")) {
                    String name = mContext.getPackageName();
                    img = img.replace("com.yjllqint.kito", name);
                    img = img.replace("com.norvanex.kito", name);
                    img = img.replace("com.vellanex.ResideMenuDemo", name);
                    img = img.replace("com.rainsee.create", name);
                    img = img.replace("com.norvanex.internet", name);

                    it.getTitle().setImg(img);
                }
                // The title object, including any rewritten image path, is stored as JSON keyed by
                // the entry's URL.
                LauncherProviderWrapper.setToLuncher(new Gson().toJson(it.getTitle()), it.getUrl());
                // A null list means the caller only wants the entries persisted, not also added to
                // an in-memory list.
                if (dataSourceList_sc != null) {
                    dataSourceList_sc.add(it);
                }

            }
        }

    }

}
