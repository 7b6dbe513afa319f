/*
 * Lists the other installed apps that can view an http link and orders them by a comma-joined key
 * list kept in private shared preferences. The ordered list goes to DownloaderAdapter in a
 * horizontal RecyclerView. The constructor loads and sorts once, and each tap moves that app's key
 * to the front of the saved order. The new order only shows the next time this view loads.
 * Download URL, click listener and selection are pushed to the adapter when set, and setPackName
 * needs a later notifyDatachange before rows show the new check.
 */
package com.norvanex.modulebase.views.DownloaderSelectView;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norvanex.modulebase.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class DownloaderSelectView extends LinearLayout {
    private RecyclerView recyclerView;
    private DownloaderAdapter adapter;
    private Context context;
    private static final String PREF_NAME = "preferred_downloaders";
    private static final String KEY_ORDER = "downloader_order";
    private String downloadUrl;
    private OnDownloaderClickListener clickListener;

    private List<ResolveInfo> appList = new ArrayList<>();

    public DownloaderSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    /**
     * Builds the saved-order key: empty for no package, the bare package when there is no class,
     * otherwise the component's short flattened form. For example, package a.b with class a.b.Main
     * gives a.b/.Main.
     */
    private String buildActivityKey(String packageName, String className) {
        if (TextUtils.isEmpty(packageName)) {
            return "";
        }
        if (TextUtils.isEmpty(className)) {
            return packageName;
        }
        return new ComponentName(packageName, className).flattenToShortString();
    }

    private String buildActivityKey(ResolveInfo info) {
        if (info == null || info.activityInfo == null) {
            return "";
        }
        return buildActivityKey(info.activityInfo.packageName, info.activityInfo.name);
    }

    /**
     * An empty or missing preference gives an empty list; the result is a fresh mutable list, so
     * callers can remove and insert.
     */
    private List<String> getSavedDownloaderOrder() {
        String savedOrder = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
                .getString(KEY_ORDER, "");
        if (savedOrder.isEmpty()) {
            return new ArrayList<>();
        }
        return new ArrayList<>(Arrays.asList(savedOrder.split(",")));
    }

    private void init() {
        LayoutInflater.from(context).inflate(R.layout.view_downloader_select, this, true);
        recyclerView = findViewById(R.id.downloaderRecycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        loadDownloaders();
    }

    private void loadDownloaders() {
        PackageManager packageManager = context.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The sample link and wildcard type only serve to find activities that view http links;
        // MATCH_ALL asks the package manager not to filter the results.
        intent.setDataAndType(Uri.parse("http://example.com/test.apk"), "*/*");
        List<ResolveInfo> apps = packageManager.queryIntentActivities(intent, PackageManager.MATCH_ALL);

        // 移除自身
        String selfPkg = context.getPackageName();
        Iterator<ResolveInfo> it = apps.iterator();
        while (it.hasNext()) {
            // Drops this app's own handlers so it never lists itself as a downloader.
            if (selfPkg.equals(it.next().activityInfo.packageName)) {
                it.remove();
            }
        }

        // 获取用户排序
        List<String> savedOrder = getSavedDownloaderOrder();

        // 排序：按保存的顺序，先匹配组件名，再匹配包名
        Collections.sort(apps, new Comparator<ResolveInfo>() {
            @Override
            public int compare(ResolveInfo a, ResolveInfo b) {
                String pkgA = a.activityInfo.packageName;
                String pkgB = b.activityInfo.packageName;
                String activityKeyA = buildActivityKey(a);
                String activityKeyB = buildActivityKey(b);
                int indexA = savedOrder.indexOf(activityKeyA);
                int indexB = savedOrder.indexOf(activityKeyB);
                // A component key is tried first and a bare package entry second, so package-only
                // entries still rank their activities.
                if (indexA == -1) indexA = savedOrder.indexOf(pkgA);
                if (indexB == -1) indexB = savedOrder.indexOf(pkgB);

                // 没有记录的排在后面
                if (indexA == -1) indexA = Integer.MAX_VALUE;
                if (indexB == -1) indexB = Integer.MAX_VALUE;
                // Apps missing from the saved order all compare equal at MAX_VALUE and keep query
                // order after the saved ones, since Collections.sort is stable. For example, saved
                // order b.pkg/.Main,a.pkg puts that b activity first, any a.pkg activity second,
                // then the rest.
                return Integer.compare(indexA, indexB);
            }
        });

        appList.clear();
        appList.addAll(apps);

        // downloadUrl and clickListener are still unset while the constructor runs, so the adapter
        // gets them later through the setters.
        adapter = new DownloaderAdapter(context, appList,downloadUrl, new DownloaderAdapter.OnDownloaderSelectedListener() {
            @Override
            public void onDownloaderSelected(String packageName, String activityName) {
                // 把用户点击的放到最前面
                List<String> updatedOrder = getSavedDownloaderOrder();
                String activityKey = buildActivityKey(packageName, activityName);
                updatedOrder.remove(activityKey);
                // Removing both the component key and the bare package leaves one entry for the
                // tapped app before it goes to index 0.
                updatedOrder.remove(packageName);
                updatedOrder.add(0, activityKey);
                saveDownloaderOrder(updatedOrder);
            }
        });
        adapter.setOnDownloaderClickListener(clickListener);
        recyclerView.setAdapter(adapter);
    }

    private void saveDownloaderOrder(List<String> order) {
        context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
                .edit()
                .putString(KEY_ORDER, TextUtils.join(",", order))
                .apply();
    }

    public void notifyDatachange() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
        if (adapter != null) {
            adapter.setDownloadUrl(downloadUrl);
        }
    }

    public void setOnDownloaderClickListener(OnDownloaderClickListener listener) {
        this.clickListener = listener;
        if (adapter != null) {
            adapter.setOnDownloaderClickListener(listener);
        }
    }

    public void setPackName(String downloader, String label) {
        setPackName(downloader, null, label);
    }

    public void setPackName(String downloader, String activityName, String label) {
        if (adapter != null) {
            adapter.setSelectedDownloader(downloader, activityName, label);
        }
    }

    public interface OnDownloaderClickListener {
        void onDownloaderClick(String packageName, String activityName, String label);
    }
}
