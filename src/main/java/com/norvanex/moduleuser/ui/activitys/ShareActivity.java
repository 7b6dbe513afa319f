/*
 * Shows a web page built from a server-supplied share template and lets the user share or save a
 * screenshot of it. onCreate reads the title, webtitle and url extras. initViews then wires up the
 * WebView and both buttons, and loadShareImages fetches the template list to fill a one-row
 * GridView. Choosing a template reloads the WebView with the template URL plus the three extras as
 * query parameters, and marks that entry selected so the adapter recolors its label. Image
 * requests from the page go through one shared Glide file request, and both buttons capture the
 * full WebView into a PNG before acting on it.
 */
package com.norvanex.moduleuser.ui.activitys;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.Headers;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.norvanex.modulefunc.activitys.BaseActivity;
import com.norvanex.modulefunc.syswebview.SysWebView;
import com.norvanex.modulefunc.utils.CloudApiClient;
import com.norvanex.modulefunc.utils.DownloadUtils;
import com.norvanex.modulefunc.utils.ViewHelper;
import com.norvanex.modulenetrequest.model.ShareImgBean;
import com.norvanex.moduleuser.R;

import app.util.FileOpener;
import app.util.FileUtils;
import app.util.ToastUtils;
import app.util.UuidUtils;
import app.util.VideoFormatUtils;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Map;

import com.bumptech.glide.request.RequestOptions;
import app.image.ImageLoader;
import com.bumptech.glide.RequestBuilder;

public class ShareActivity extends BaseActivity {

    /**
     * Set to this activity before super.onCreate and used by listeners, the adapter, file sharing
     * and image loading.
     */
    private Context context;
    private BlackAdapter adapter;
    private SysWebView webView;
    /**
     * Template list from the server, read by position; selectState 0 marks the selected entry and
     * 1 marks the others.
     */
    private ArrayList<ShareImgBean> shareImgList;
    private GridView gridView;
    /**
     * Title, webtitle and url come from the launching intent and are appended unchanged as query
     * parameters of every template URL.
     */
    private String title;
    private String webTitle;
    private String url;
    /**
     * Built once in initViews with the memory cache skipped and all results kept on disk, so file
     * loads resolve to a file on disk that the interceptor can stream.
     */
    private RequestOptions requestOptions;
    private RequestBuilder<File> requestBuilder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        context = this;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        title = getIntent().getStringExtra("title");
        webTitle = getIntent().getStringExtra("webtitle");
        url = getIntent().getStringExtra("url");
        // Views and the WebView client must exist before loadShareImages, whose callback uses
        // webView, title, webTitle and url.
        initViews();
        loadShareImages();
    }

    private void initViews() {
        requestOptions = new RequestOptions()
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.ALL);
        // Shared by the interceptor below; asFile yields the downloaded file rather than a decoded
        // bitmap.
        requestBuilder = ImageLoader.with(context).asFile().apply(requestOptions);
        ((ImageView) findViewById(R.id.iv_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        webView = findViewById(R.id.web);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public android.webkit.WebResourceResponse shouldInterceptRequest(WebView webView, WebResourceRequest request) {
                try {
                    String originUrl = request.getUrl().toString();
                    String extension = FileUtils.getUrlExtension(originUrl);
                    // Only URLs with a non-empty extension that VideoFormatUtils accepts as a
                    // static image are intercepted; everything else falls through to default
                    // loading.
                    if (!TextUtils.isEmpty(extension) && VideoFormatUtils.isStaticImageUrl(extension)) {
                        // Forwards the page's original request headers, so Glide's download
                        // carries the same headers as the WebView request.
                        GlideUrl imageRequestWithHeaders = new GlideUrl(originUrl, new Headers() {
                            @Override
                            public Map<String, String> getHeaders() {
                                return request.getRequestHeaders();
                            }
                        });
                        // Blocks until Glide returns the file, which comes from the disk cache
                        // when present.
                        File imgFile = requestBuilder.load(imageRequestWithHeaders).submit().get();
                        String mimeType = VideoFormatUtils.getImageMimeType(extension);
                        // The MIME type is derived from the same extension that passed the image
                        // check, and WebView reads the image bytes from the stream.
                        return new WebResourceResponse(mimeType, "utf-8", new FileInputStream(imgFile));
                    }
                } catch (Exception e) {
                }
                // Reached when the URL is not an image or when any step above threw, since the
                // catch is empty; the WebView then loads the resource itself.
                return super.shouldInterceptRequest(webView, request);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Returning false keeps every link navigation inside this WebView.
                return false;
            }
        });
        // A fixed initial page stays shown until the first template URL is loaded.
        webView.loadUrl("https://www.browser-share.example/");
        ((TextView) findViewById(R.id.tv_share)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The capture runs outside the try, so the fail toast only covers errors from
                // saving and sharing.
                Bitmap bitmap = captureWebViewBitmap();
                if (bitmap != null) {
                    try {
                        String filePath = saveBitmapToFile(bitmap);
                        File file = new File(filePath);
                        FileOpener fileOpener = new FileOpener(context);
                        // FileOpener receives the saved PNG's file name and full path.
                        fileOpener.shareFile(file.getName(), file.getPath());
                    } catch (Exception e) {
                        ToastUtils.show(context, "fail");
                        e.printStackTrace();
                    }
                }
            }
        });
        ((TextView) findViewById(R.id.tv_save)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bitmap bitmap = captureWebViewBitmap();
                if (bitmap != null) {
                    try {
                        String filePath = saveBitmapToFile(bitmap);
                        File file = new File(filePath);
                        // The media scan broadcast asks the system to index the new PNG so other
                        // apps can find it.
                        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
                        ToastUtils.show(context, "success");
                    } catch (Exception e) {
                        ToastUtils.show(context, "fail");
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Writes the bitmap as a PNG named by a random UUID in the DownloadUtils save directory and
     * returns the full path. It returns an empty string for a null bitmap, though both callers
     * pass only non-null bitmaps.
     */
    private String saveBitmapToFile(Bitmap bitmap) {
        String res = "";
        if (bitmap != null) {
            String tempFileName = UuidUtils.randomUuid() + ".png";
            String tempFilePath = DownloadUtils.getSaveDir() + File.separator + tempFileName;
            DownloadUtils.saveBitmap(bitmap, tempFilePath);
            res = tempFilePath;
        }
        return res;
    }

    private Bitmap captureWebViewBitmap() {
        // UNSPECIFIED specs let the WebView report its full content size rather than the visible
        // size, and laying it out at that size lets the draw below cover the whole page.
        webView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        webView.layout(0, 0, webView.getMeasuredWidth(), webView.getMeasuredHeight());
        webView.setDrawingCacheEnabled(true);
        webView.buildDrawingCache();
        // ARGB_8888 costs four bytes per pixel, so a 1080 by 5000 pixel page needs about 21.6 MB.
        Bitmap bitmap = Bitmap.createBitmap(webView.getMeasuredWidth(), webView.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        int iHeight = bitmap.getHeight();
        canvas.drawBitmap(bitmap, 0, iHeight, paint);
        // Draws the WebView's laid-out content onto the canvas backed by the new bitmap, which is
        // then returned.
        webView.draw(canvas);
        return bitmap;
    }

    /**
     * Fetches the template list. On success it builds the horizontal picker on the UI thread and
     * loads the first template.
     */
    public void loadShareImages() {
        CloudApiClient.getInstance().fetchShareImages(new CloudApiClient.ApiCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(Object datas) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // An unchecked cast; the list must hold at least one entry, since entry 0
                        // is marked selected and loaded below.
                        shareImgList = (ArrayList<ShareImgBean>) datas;
                        gridView = (GridView) findViewById(R.id.grid);
                        int size = shareImgList.size();
                        DisplayMetrics dm = new DisplayMetrics();
                        getWindowManager().getDefaultDisplay().getMetrics(dm);
                        // 整个GridView的布局参数
                        float density = dm.density;
                        // Each column is given 104 dp, converted to pixels: with 3 templates at
                        // density 2.0 the grid is 3 × 104 × 2 = 624 px wide, so the items stay in
                        // one row that can be wider than the screen.
                        int gridviewWidth = (int) (size * (100 + 4) * density);

                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(gridviewWidth, LinearLayout.LayoutParams.MATCH_PARENT);
                        gridView.setLayoutParams(layoutParams);

                        // Column width is 100 dp, which is 200 px at density 2.0; the spacing of 5
                        // is raw pixels, not dp.
                        int columnWidth = (int) (100 * density);
                        gridView.setColumnWidth(columnWidth);
                        gridView.setHorizontalSpacing(5);
                        gridView.setStretchMode(GridView.NO_STRETCH);
                        // One column per template keeps all items on a single row.
                        gridView.setNumColumns(size); // 列数
                        // Only entry 0 is set here; the other entries keep whatever selectState
                        // the server returned until the first click.
                        shareImgList.get(0).setSelectState(0);
                        adapter = new BlackAdapter();
                        gridView.setAdapter(adapter);
                        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // Query values are concatenated as they are, so a missing extra
                                // appears as the text null.
                                webView.loadUrl(shareImgList.get(position).getUrl() + "?title=" + title + "&webtitle=" + webTitle + "&url=" + url);
                                // Exactly one entry ends with state 0, the clicked one, and
                                // notifyDataSetChanged redraws the labels with the new colors.
                                for (int i = 0; i < shareImgList.size(); i++) {
                                    if (i == position) {
                                        shareImgList.get(i).setSelectState(0);
                                    } else {
                                        shareImgList.get(i).setSelectState(1);
                                    }
                                }
                                adapter.notifyDataSetChanged();
                            }
                        });

                        // Loads the first template twice, about 500 ms and 1000 ms after setup; a
                        // background thread does the sleeping and posts each load to the UI
                        // thread.
                        new Thread() {
                            @Override
                            public void run() {
                                super.run();
                                try {
                                    Thread.sleep(500);
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                // Exceptions here are swallowed, for example after
                                                // onDestroy sets webView to null, so the second
                                                // attempt still runs.
                                                webView.loadUrl(shareImgList.get(0).getUrl() + "?title=" + title + "&webtitle=" + webTitle + "&url=" + url);
                                            } catch (Exception e) {
                                            }
                                        }
                                    });
                                    Thread.sleep(500);
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                webView.loadUrl(shareImgList.get(0).getUrl() + "?title=" + title + "&webtitle=" + webTitle + "&url=" + url);
                                            } catch (Exception e) {
                                            }
                                        }
                                    });
                                } catch (Exception e) {
                                    // Mainly reached when one of the sleeps is interrupted.
                                    e.printStackTrace();
                                }
                            }
                        }.start();
                    }
                });
            }

            @Override
            public void onFailureMessage(String msg) {
                // Passes the error text and this callback to ViewHelper; the grid stays unset and
                // the WebView keeps its initial page.
                ViewHelper.apply(this, msg);
            }
        });
    }

    /**
     * Reads shareImgList directly, so changes to the list or to its selectState values show after
     * notifyDataSetChanged.
     */
    public class BlackAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return shareImgList.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself, not the bean at that position.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row view is inflated on every call, and convertView is not reused.
            View item = View.inflate(context, R.layout.item_shareimg, null);
            ImageView iv_icon = item.findViewById(R.id.iv_icon);
            TextView tv_name = item.findViewById(R.id.tv_name);
            tv_name.setText(shareImgList.get(position).getName());
            RequestOptions requestOptions = new RequestOptions()
                    .placeholder(R.mipmap.icon_app)
                    .diskCacheStrategy(DiskCacheStrategy.ALL);
            RequestOptions radiusOpt = RequestOptions.bitmapTransform(new RoundedCorners(30)).dontAnimate();
            // Loads the icon into the row with 30 px rounded corners and no fade animation.
            ImageLoader.with(iv_icon.getContext())
                    .load(shareImgList.get(position).getIcon())
                    .apply(radiusOpt)
                    .into(iv_icon);
            // State 1 means unselected and gives a black label; any other value, including 0,
            // gives the blue selected color.
            if (shareImgList.get(position).getSelectState() == 1)
                tv_name.setTextColor(Color.BLACK);
            else
                tv_name.setTextColor(Color.parseColor("#0aa0de"));
            return item;
        }
    }

    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            // Blank content and cleared history drop the loaded page before teardown.
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            webView.clearHistory();

            ((ViewGroup) webView.getParent()).removeView(webView);
            // The view is detached from its parent before it is destroyed. The field is then
            // nulled, so a delayed load that runs afterwards hits null and its catch absorbs the
            // error.
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

}
