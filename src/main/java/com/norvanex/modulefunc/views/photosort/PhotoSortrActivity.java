/*
 * Displays one or more images full screen and lets the user save them to the pictures directory.
 * Input is either an "imgurl" string array from the intent, capped to 500 entries from the start
 * position, or a bitmap handed over through BitmapHolder. onCreate builds one PhotoView per image
 * up front and pages through them with PhotoPagerAdapter. The bottom menu switches between the
 * pager with a thumbnail strip, a see-all list, and a multi-select grid that share the rv_verticl
 * RecyclerView. Each mode installs its own menu callback, so returning to the pager must
 * re-register it. Saves run on GeekThreadPools behind a WaitDialog and resolve the target folder
 * through DownloadUtils callbacks before writing.
 */
package com.norvanex.modulefunc.views.photosort;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.Headers;

import com.geek.thread.GeekThreadPools;
import com.kongzue.dialog.v3.TipDialog;
import com.kongzue.dialog.v3.WaitDialog;
import com.norvanex.modulebase.R;
import com.norvanex.modulebase.views.SettingHeader;
import com.norvanex.modulebase.views.WrapContentGridLayoutManager;
import com.norvanex.modulebase.views.WrapContentLinearLayoutManager;
import com.norvanex.modulefunc.activitys.BaseActivity;
import com.norvanex.modulefunc.utils.BitmapHolder;
import com.norvanex.modulefunc.utils.DownloadUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import app.util.FileUtils;
import app.util.ToastUtils;

import app.image.ImageLoader;

import u4.RecyclerTouchListener;
import u4.SelectionManager;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class PhotoSortrActivity extends BaseActivity {
    private HackyViewPager viewPager;
    private RecyclerView thumbnailList;
    private int currentIndex, totalCount, screenWidth, screenHeight, visibleTop;
    private ArrayList<PhotoView> photoViews;
    private PhotoViewAttacher photoAttacher;
    private String[] imageUrls;
    private Context context;
    private  PhotoListAdapter listAdapter;
    private  CheckablePhotoAdapter gridAdapter;
    private ViewTreeObserver layoutObserver;
    private  MutiCtrolRecycleView bottomMenu;
    private SettingHeader header;
    private String referer;
    private Bitmap bitmap;


    /**
     * Builds "YJIMG_" + yyyyMMdd_HHmmss + "_" + a four-digit number. nextInt(9000) gives 0..8999,
     * and adding 1000 shifts that to 1000..9999. Two names made in the same second differ only by
     * that random part.
     */
    private static String createFileName() {
        // 格式化当前时间为年月日_时分秒
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
        String timestamp = sdf.format(new Date(System.currentTimeMillis()));

        // 生成4位随机数（1000-9999）
        int random = new Random().nextInt(9000) + 1000;

        // 拼接最终字符串
        return "YJIMG_" + timestamp + "_" + random;
    }

    /**
     * Puts back the history-mode menu callback, because the grid and list modes replaced it with
     * setPosCallBack. It also shows the pager and thumbnail strip and hides the shared rv_verticl
     * view.
     */
    private void showViewPagerMode() {
        setupBottomMenu();
        bottomMenu.showHistoryMode();
        header.setTitle(currentIndex + "/" + totalCount);
        viewPager.setVisibility(View.VISIBLE);
        thumbnailList.setVisibility(View.VISIBLE);
        findViewById(R.id.rv_verticl).setVisibility(View.GONE);

    }


    /**
     * Needs header and totalCount set first, so onCreate calls it only after both. Every view is
     * created eagerly, one per URL, which is why onCreate caps the array at 500.
     */
    private void initPhotoViews() {
        viewPager = findViewById(R.id.vp_guide);
        header.setTitle("1/" + totalCount);
        photoViews = new ArrayList<>();
        if (imageUrls != null) {
            for (int i = 0; i < imageUrls.length; i++) {
                PhotoView photoView = new PhotoView(PhotoSortrActivity.this);
                // The field is overwritten on each pass, so after the loop it refers only to the
                // last image's attacher.
                photoAttacher = new PhotoViewAttacher(photoView);
                if (imageUrls[i].startsWith("file://")) {
                    File file = new File(imageUrls[i].replace("file://", ""));
                    ImageLoader.with(photoView.getContext()).load(file).into(photoView);
                } else {
                    if (referer != null) {
                        // When an intent "refer" value was given, each network load is wrapped in
                        // a GlideUrl that sends it as the Referer header.
                        GlideUrl imageRequestWithHeaders = new GlideUrl(imageUrls[i], new Headers() {
                            @Override
                            public Map<String, String> getHeaders() {
                                Map<String, String> map = new HashMap<>();
                                map.put("Referer", referer);
                                return map;
                            }
                        });
                        ImageLoader.with(photoView.getContext()).load(imageRequestWithHeaders).into(photoView);
                    } else {
                        ImageLoader.with(photoView.getContext()).load(imageUrls[i]).into(photoView);
                    }
                }
                photoAttacher.update();
                layoutObserver = photoView.getViewTreeObserver();
                layoutObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // The visible-frame top is captured only once, on the first global layout
                        // that still sees 0. Later layouts of any page leave it unchanged.
                        if (visibleTop == 0) {
                            Rect rect = new Rect();
                            // 获取窗口可见区域
                            getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
                            visibleTop = rect.top;
                        }
                    }
                });
                photoViews.add(photoView);
            }
        } else {
            // Bitmap input path: imageUrls is null here, so exactly one page is built from the
            // held bitmap.
            PhotoView photoView = new PhotoView(PhotoSortrActivity.this);
            photoAttacher = new PhotoViewAttacher(photoView);
            ImageLoader.with(photoView.getContext()).load(bitmap).into(photoView);
            photoAttacher.update();
            layoutObserver = photoView.getViewTreeObserver();
            layoutObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (visibleTop == 0) {
                        Rect rect = new Rect();
                        // 获取窗口可见区域
                        getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
                        visibleTop = rect.top;
                    }
                }
            });
            photoViews.add(photoView);
        }
    }

    /**
     * 下载当前图片
     */
    private void downloadCurrentPhoto() {
        // A network URL without a bitmap is handed to downloadPhotos, which also checks storage
        // permission. Only the bitmap and local-file cases continue below. The bitmap test comes
        // first, so imageUrls is not read when a bitmap is present.
        if (bitmap == null && !imageUrls[0].startsWith("file://")) {
            downloadPhotos(new String[]{imageUrls[0]});
            return;
        }
        WaitDialog.show((AppCompatActivity) context, "download...");
        GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
            @Override
            public void run() {
                try {
                    String name = createFileName();
                    if (bitmap != null) {
                        String finalName = name + ".png";
                        // 下载文件
                        DownloadUtils.downloadFileInternal("https://download.example/" + System.currentTimeMillis(), finalName, new DownloadUtils.PathCallback() {
                            @Override
                            public void onPathResolved(String downloadDirPath) {
                                try {
                                    DownloadUtils.saveBitmap(bitmap, downloadDirPath + "/" + finalName);
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            DownloadUtils.scanMediaFile(
                                                    downloadDirPath, context);
                                        }
                                    });
                                    ToastUtils.showGlobalToast(context.getString(R.string.doanloadsuccess));

                                } catch (Exception e) {
                                    e.printStackTrace();
                                } finally {
                                    // The inner finally dismisses the dialog when the callback
                                    // runs. The outer finally below also dismisses it once the
                                    // outer task ends, so both paths close the same WaitDialog.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            TipDialog.dismiss();
                                        }
                                    });
                                }
                            }
                        }, DownloadUtils.getPicturesDir());
                    } else if (imageUrls[0].startsWith("file://")) {
                        saveFileFromPath(imageUrls[0]);
                    }
                } catch (Exception e) {
                    ToastUtils.showGlobalToast(context.getString(R.string.save_file_fail));
                } finally {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            TipDialog.dismiss();
                        }
                    });
                }


            }
        });
    }

    /**
     * 下载多张
     */
    private void downloadPhotos(String[] imgUrls) {
        // If permission is not granted, it returns before showing any dialog, so nothing is saved
        // and nothing needs dismissing.
        if (!FileUtils.checkStoragePermission(context, getString(com.norvanex2.modulefunc.R.string.permission_savepic))) {
            return;
        }
        WaitDialog.show((AppCompatActivity) context, "download...");
        GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
            @Override
            public void run() {
                for (String url : imgUrls) {
                    if (url.startsWith("file://")) {
                        saveFileFromPath(url);
                    } else {

                        // The extension comes from plain substring checks on the whole URL.
                        // Anything containing "jpg" becomes jpg. Otherwise "png" or no match gives
                        // png, and "gif" only wins when neither jpg nor png appears. For example,
                        // ".../a.gif" gives gif, ".../a.webp" gives png, and ".../jpg/b.png" gives
                        // jpg.
                        String type = "jpg";
                        String name = createFileName();
                        if (!url.contains("jpg")) {
                            type = "png";
                            if (!url.contains("png")) {
                                if (url.contains("gif"))
                                    type = "gif";
                            }
                        }
                        String finalName = name + "." + type;
                        // 下载文件
                        DownloadUtils.downloadFileInternal(url, finalName, new DownloadUtils.PathCallback() {
                            @Override
                            public void onPathResolved(String downloadDirPath) {
                                try {
                                    // submit().get() blocks until the loader has the image as a
                                    // local file. That file is then copied byte for byte to the
                                    // resolved directory under finalName.
                                    FileUtils.copyFile(new java.io.FileInputStream(app.image.ImageLoader.
                                                    with(context).asFile().load(url).submit().get()),
                                            new java.io.FileOutputStream(downloadDirPath + "/" + finalName));
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            DownloadUtils.scanMediaFile(
                                                    downloadDirPath, context);
                                        }
                                    });
                                    ToastUtils.showGlobalToast(context.getString(R.string.doanloadsuccess));

                                } catch (Exception e) {
                                    e.printStackTrace();
                                } finally {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            TipDialog.dismiss();
                                        }
                                    });
                                }
                            }
                        }, DownloadUtils.getPicturesDir());
                    }

                }
                // After all URLs have been handed off, the dialog is dismissed with a value scaled
                // to the batch, for example 4 × 500 = 2000 for four images.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        TipDialog.dismiss(imgUrls.length * 500);
                    }
                });

            }
        });
    }

    private boolean saveFileFromPath(String filePath) {
        String type = "gif";
        String name = createFileName();

        try {
            File file = new File(filePath.replace("file://", ""));
            if (filePath.contains("jpg")) {
                type = "jpg";
            } else {
                type = "png";
                if (!filePath.contains("png")) {
                    if (filePath.contains("gif"))
                        type = "gif";
                }
            }

            String finalName = name + "." + type;
            String downloadDir = DownloadUtils.getPicturesDir();
            String outputPath = downloadDir + File.separator + finalName;
            File destinationFile = new File(outputPath);
            if (!DownloadUtils.checkDownloadPermission(context)) return true;
            DownloadUtils.downloadFileInternal(filePath, finalName, new DownloadUtils.PathCallback() {
                @Override
                public void onPathResolved(String downloadDirPath) {
                    // renameTo moves the original file rather than copying it. If the move fails,
                    // for example across filesystems, only the failure toast is shown and no scan
                    // happens.
                    if (!file.renameTo(new File(downloadDirPath + "/" + finalName))) {
                        ToastUtils.showGlobalToast(context.getString(R.string.save_file_fail));
                        return;
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The scan path is built from getPicturesDir plus finalName, not from
                            // downloadDirPath.
                            DownloadUtils.scanMediaFile(
                                    destinationFile.getAbsolutePath(), context);
                            ToastUtils.showGlobalToast(context.getString(R.string.doanloadsuccess));
                        }
                    });
                }
            }, DownloadUtils.getPicturesDir());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * History-mode menu: slot 0 saves the current page, slot 1 opens the multi-select grid, and
     * slot 2 toggles between the see-all list and the pager. It decides by whether the thumbnail
     * strip is currently visible.
     */
    private void setupBottomMenu() {
        bottomMenu.setPosCallBack(new MutiCtrolRecycleView.OnPosClickListener() {
            @Override
            public void onItemClick(int pos) {
                if (pos == 0) {
                    downloadPhotos(new String[]{imageUrls[currentIndex]});
                } else if (pos == 1) {
                    enterMultiSelectMode();
                } else if (pos == 2) {
                    if (thumbnailList.getVisibility() == View.VISIBLE) {
                        enterSeeAllMode();
                    } else {
                        showViewPagerMode();
                    }
                }
            }
        });
    }

    /**
     * Each entry creates a fresh CheckablePhotoAdapter, so the selection always starts empty. A
     * new SelectionManager and touch listener are also attached to the shared rv_verticl.
     */
    private void enterMultiSelectMode() {
        // 隐藏旧视图，显示多选模式视图
        header.setTitle(R.string.save_muti);
        viewPager.setVisibility(View.GONE);
        thumbnailList.setVisibility(View.GONE);
        bottomMenu.showEditMode();
        bottomMenu.setPosCallBack(new MutiCtrolRecycleView.OnPosClickListener() {
            @Override
            public void onItemClick(int pos) {
                if (pos == 0) {
                    // Acts as a select-all toggle: if every URL is already selected it clears them
                    // all, otherwise it selects all.
                    if (gridAdapter.getSelectedPositions().size() == imageUrls.length) {
                        // 如果是全选 ,取消全选
                        if (gridAdapter != null) {
                            gridAdapter.clearSelection();
                        }
                    } else {
                        if (gridAdapter != null) {
                            gridAdapter.selectAll();
                        }
                    }
                } else if (pos == 1) {
                    // Collecting into a set means identical URLs at different positions are saved
                    // only once. An index outside imageUrls is printed and skipped.
                    HashSet<String> selecedUrls = new HashSet<>();
                    for (Integer index : gridAdapter.getSelectedPositions()) {
                        try {
                            selecedUrls.add(imageUrls[index]);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    String[] selectedUrlsArr = selecedUrls.toArray(new String[selecedUrls.size()]);
                    downloadPhotos(selectedUrlsArr);
                    // Clears the adapter's live set directly and redraws, so every checkbox shows
                    // unchecked after the save starts.
                    gridAdapter.getSelectedPositions().clear();
                    gridAdapter.notifyDataSetChanged();
                } else {
                    showViewPagerMode();
                }
            }
        });
        // 初始化新视图的适配器并显示
        RecyclerView multiSelectView = findViewById(R.id.rv_verticl);
        multiSelectView.setLayoutManager(new WrapContentGridLayoutManager(PhotoSortrActivity.this, 3));
        gridAdapter = new CheckablePhotoAdapter(PhotoSortrActivity.this, imageUrls);
        multiSelectView.setAdapter(gridAdapter);
        multiSelectView.setVisibility(View.VISIBLE);

        SelectionManager selectionManager = new SelectionManager(new SelectionManager.SelectionCallbacks() {
            @Override
            public void updateSelection(int start, int end, boolean select, boolean reverseSelection) {
                // Drag ranges go through setRangeSelected, so the title count and menu state
                // update the same way as for taps.
                gridAdapter.setRangeSelected(start, end, select);
            }

            @Override
            public Set<Integer> getSelection() {
                return gridAdapter.getSelectedPositions();
            }

            @Override
            public boolean isSelected(int position) {
             return gridAdapter.getSelectedPositions().contains(position);
            }
        }).withMode(SelectionManager.SelectionMode.FirstItemDependentToggleAndUndo);

        RecyclerTouchListener touchListener = new RecyclerTouchListener()
                .withSelectionManager(selectionManager);

        multiSelectView.addOnItemTouchListener(touchListener);


        gridAdapter.setOnItemClickListener(new OnPhotoClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // A tap toggles one item. A long press starts drag selection from that item and
                // reports the press as handled.
                gridAdapter.toggleSelection(position);
            }

            @Override
            public boolean onItemLongClick(View view, int position) {
                touchListener.startDragSelection(position);
                return true;
            }
        });
    }

    /**
     * Unlike the multi-select grid, the list adapter is created once and reused on later entries.
     * It replaces whichever adapter rv_verticl held last on every entry.
     */
    private void enterSeeAllMode() {
        // 隐藏旧视图，显示查看全部视图
        header.setTitle(R.string.see_all_mode);
        viewPager.setVisibility(View.GONE);
        thumbnailList.setVisibility(View.GONE);
        bottomMenu.showCompactHistory();
        bottomMenu.setPosCallBack(new MutiCtrolRecycleView.OnPosClickListener() {
            @Override
            public void onItemClick(int pos) {
                if (pos == 0) {
                    enterMultiSelectMode();
                } else {
                    showViewPagerMode();
                }
            }
        });
        // 初始化新视图的适配器并显示
        RecyclerView seeAllView = findViewById(R.id.rv_verticl);
        if (listAdapter == null) {
            // Built from imageUrls once; later entries reuse this instance with the same array.
            listAdapter = new PhotoListAdapter(PhotoSortrActivity.this, imageUrls);
        }
        seeAllView.setLayoutManager(new WrapContentLinearLayoutManager(PhotoSortrActivity.this));
        seeAllView.setAdapter(listAdapter);
        seeAllView.setVisibility(View.VISIBLE);
    }



    /**
     * Pages are the prebuilt photoViews, and each view is also its own key object, so
     * isViewFromObject is a reference check. destroyItem only detaches a view from the container;
     * the list keeps it for when the page is instantiated again.
     */
    private class PhotoPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return photoViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            PhotoView view = photoViews.get(position);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_img_main);
        header = findViewById(R.id.sh_title);
        header.changeToNight();
        header.setBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Called after setContentView, since the header and the rest of the layout must exist
        // first.
        applyStatusBar(true, Color.BLACK);

        WindowManager windowManager = getWindowManager();
        context = this;
        screenWidth = windowManager.getDefaultDisplay().getWidth();
        screenHeight = windowManager.getDefaultDisplay().getHeight();
        Intent intent = getIntent();
        // An "imgurl" extra that is null or empty closes the screen at once; onDestroy guards for
        // the views never being set up. Without the extra, the bitmap is taken from BitmapHolder
        // instead.
        if (intent.hasExtra("imgurl")) {
            imageUrls = intent.getStringArrayExtra("imgurl");
            if (imageUrls == null || imageUrls.length == 0) {
                finish();
                return;
            }
        } else {
            bitmap = BitmapHolder.getInstance().getBitmap();
        }

        if (!TextUtils.isEmpty(intent.getStringExtra("refer"))) {
            referer = intent.getStringExtra("refer");
        }
        if (imageUrls != null) {
            currentIndex = intent.getIntExtra("position", 0);
            String[] result;
            //如果大于500张 则处理为500张图片
            if (imageUrls.length > 500) {
                if (imageUrls.length - currentIndex > 500) {
                    result = new String[500];
                } else {
                    result = new String[imageUrls.length - currentIndex];
                }
                for (int i = 0; i < result.length; i++) {
                    if (currentIndex + i < imageUrls.length) {
                        result[i] = imageUrls[currentIndex + i];
                    } else {
                        break;
                    }
                }
                imageUrls = result;
                currentIndex = 0;
            }
            totalCount = imageUrls.length;
        } else {
            // The bitmap case counts as a single page.
            totalCount = 1;
        }

        initPhotoViews();

        viewPager.setAdapter(new PhotoPagerAdapter());
        viewPager.setCurrentItem(currentIndex);

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // The index and title are updated while scrolling rather than in onPageSelected.
                // The title is 1-based, so position 0 shows "1/N". thumbnailList is null in
                // single-image mode, hence the check.
                currentIndex = position;
                header.setTitle((position + 1) + "/" + totalCount);
                if (thumbnailList != null) {
                    thumbnailList.smoothScrollToPosition(position);
                }
            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

        });

        viewPager.setCurrentItem(currentIndex);
        TextView saveButton = findViewById(R.id.tv_save);
        bottomMenu = findViewById(R.id.rv_more_settle);
        // A held bitmap or a single URL gets only a direct save button. Multi-image input gets the
        // menu and the thumbnail strip, so thumbnailList is assigned only in that branch.
        if (bitmap != null || (imageUrls != null && imageUrls.length == 1)) {
            bottomMenu.setVisibility(View.GONE);
            saveButton.setVisibility(View.VISIBLE);
            saveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    downloadCurrentPhoto();
                }
            });
        } else {

            bottomMenu.showHistoryMode();
            //设置菜单位置点击回调
            setupBottomMenu();


            thumbnailList = findViewById(R.id.rv_horizon);
            thumbnailList.setLayoutManager(new WrapContentLinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
            PhotoAdapter adapter = new PhotoAdapter(imageUrls, this, new PhotoAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    // Tapping a thumbnail jumps the pager, and the page listener then updates
                    // currentIndex and the title.
                    viewPager.setCurrentItem(position);
                }
            });
            thumbnailList.setAdapter(adapter);
            saveButton.setVisibility(View.GONE);
        }
    }


    @Override
    protected void onDestroy() {
        // onCreate 可能提前 finish，此时视图尚未初始化
        if (viewPager != null) {
            viewPager.removeAllViews();
        }
        if (photoViews != null) {
            photoViews.clear();
        }
        // Releases the shared holder's bitmap reference so it does not outlive this screen.
        BitmapHolder.getInstance().setBitmap(null);
        super.onDestroy();
    }


    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Called by CheckablePhotoAdapter after every selection change, so gridAdapter and imageUrls
     * must both be set. The edit-all menu state is shown only when the selected count equals the
     * number of URLs.
     */
    public void updateSelectAllState() {
        if (gridAdapter.getSelectedPositions().size() == imageUrls.length) {
            bottomMenu.showEditAllMode();
        } else {
            bottomMenu.showEditMode();
        }
    }

    public void updateSelectedTitle(int count) {
        // Appends the count directly to the save_muti text, for example that text followed by "3"
        // when three images are selected.
        header.setTitle(context.getString(R.string.save_muti) + count);
    }
    /**
     * Implemented by the activity for the grid: onItemClick toggles one position and
     * onItemLongClick starts drag selection. CheckablePhotoAdapter ignores the long-click result.
     */
    public interface OnPhotoClickListener {
        void onItemClick(View view, int position);
        boolean onItemLongClick(View view, int position);
    }
}
