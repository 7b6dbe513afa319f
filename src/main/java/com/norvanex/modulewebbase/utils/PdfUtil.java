/*
 * Exports the page shown in a browser tab as a PDF, either by writing a file directly or through
 * the system print dialog. printPdf turns away the home and search pages, then shows a two-item
 * menu. Choice 0 goes to the GeckoView core's own export or to webViewToPdf, and choice 1 goes to
 * printPdfOld. webViewToPdf drives the WebView's PrintDocumentAdapter by hand: onStart, then
 * onLayout, then, once the generated layout callback reports onLayoutFinished, onWrite from
 * onLayoutSuccess. The adapter, page ranges, descriptor and caller callback sit in fields so that
 * second step can reach them, and a newer export on the shared instance replaces them.
 */
package com.norvanex.modulewebbase.utils;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.dx.stock.ProxyBuilder;
import com.example.moduledatabase.sp.UserPreference;
import com.example.moduledatabase.sql.DownloadV3ProviderWrapper;
import com.example.moduledatabase.sql.model.DownloadV2Bean;
import com.kongzue.dialog.interfaces.OnDialogButtonClickListener;
import com.kongzue.dialog.interfaces.OnMenuItemClickListener;
import com.kongzue.dialog.util.BaseDialog;
import com.kongzue.dialog.v3.BottomMenu;
import com.kongzue.dialog.v3.MessageDialog;
import com.norvanex.modulefunc.utils.DownloadUtils;
import com.norvanex.modulewebbase.R;
import app.core.CoreType;
import app.database.dao.DownloadDao;
import com.norvanex.modulewebbase.impls.YjInerWebview;
import com.norvanex.modulewebbase.impls.YjWebViewImpls;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class PdfUtil {
    private final Context mContext;
    /**
     * Single shared instance handed out by getInstance, rebuilt whenever the caller's Context
     * differs by reference.
     */
    private static PdfUtil mInstance = null;
    /**
     * Pages to write, set by webViewToPdf before layout and read by onLayoutSuccess when onWrite
     * is called.
     */
    private PageRange[] ranges;
    /**
     * Read-write descriptor of the target PDF file, opened in webViewToPdf and handed to onWrite,
     * so it must be set before the layout callback fires.
     */
    private ParcelFileDescriptor descriptor;
    /**
     * Adapter created by webViewToPdf; onLayoutSuccess calls onWrite on this same object, because
     * onWrite must follow onLayout on one adapter.
     */
    private PrintDocumentAdapter printAdapter;
    /**
     * App-private directory where ProxyBuilder stores the callback subclasses it generates; both
     * proxy factories need it.
     */
    private File mDexCacheFile;
    /**
     * Callback of the latest webViewToPdf call, notified once the PDF write finishes.
     */
    CallBack mCb;
    private CallBack mMcb1;


    /**
     * Keeps the Context of the latest caller; a call with a different context replaces the
     * instance. printPdf casts it to AppCompatActivity, so that context must be one.
     */
    public static synchronized PdfUtil getInstance(Context context) {
        if (mInstance == null || mInstance.mContext != context) {
            mInstance = new PdfUtil(context);
        }
        return mInstance;
    }

    public PdfUtil(Context context) {
        mContext = context;
    }

    /**
     * Entry point for the export menu; mContext must be an AppCompatActivity because both dialogs
     * cast it.
     */
    public void printPdf(YjWebViewImpls mCurrentWebView, CallBack mcb) {
        if (mCurrentWebView == null
                || mCurrentWebView.checkIsHomePage()
                || mCurrentWebView.checkIsYJsearch()) {
            // A null tab, the home page and the search page are not exported; the user gets a tip
            // dialog and no menu is shown.
            MessageDialog.show((AppCompatActivity) mContext, R.string.tip, R.string.this_is_yjview2
            ).setOnOkButtonClickListener(new OnDialogButtonClickListener() {
                @Override
                public boolean onClick(BaseDialog baseDialog, View v) {
                    return false;
                }
            });
            return;
        }
        String[] provices = new String[2];
        provices[0] = mContext.getResources().getString(R.string.newpdf);
        provices[1] = mContext.getResources().getString(R.string.oldpdf);
        // Forces the document width to 100% before layout, so the printed page width follows the
        // viewport width.
        mCurrentWebView.loadJs("document.querySelector('html').style.width=\"100%\"");

        // The menu index selects the path: 0 is the first string (newpdf) and 1 is the second
        // (oldpdf), matching the two switch cases below.
        BottomMenu.show((AppCompatActivity) mContext, provices, new OnMenuItemClickListener() {
            @Override
            public void onClick(String text, int index) {
                try {
                    // The GeckoView core exports through its own printPdf, so webViewToPdf, which
                    // needs an Android WebView, runs only for other cores.
                    if (mCurrentWebView.getCoreTag() == CoreType.GECKOVIEW.getState()) {
                        switch (index) {
                            case 0:
                                // Hands the export to the tab itself with an empty callback, so
                                // mcb is not notified on this path.
                                mCurrentWebView.printPdf(new YjWebViewImpls.CallbackPdfinterface() {


                                });
                                break
                                        ;
                            case 1:
                                printPdfOld(mCurrentWebView);
                                break
                                        ;
                        }
                    } else {
                        switch (index) {
                            case 0:
                                // Writes the PDF straight to a file; mcb is told when the write
                                // finishes.
                                webViewToPdf(mCurrentWebView, mcb

                                );
                                break;
                            case 1:
                                printPdfOld(mCurrentWebView);
                                break;

                        }
                    }

                } catch (Exception ignored) {
                    ignored.printStackTrace();
                }
            }
        });

    }

    /**
     * Opens the system print UI for the tab; the adapter comes back asynchronously through
     * PrintCallBack, so the job starts only when res runs.
     */
    public void printPdfOld(YjWebViewImpls mCurrentWebView) {
        if (mCurrentWebView == null) {
            return;
        }
        mCurrentWebView.getCurrentChild().createPrintDocumentAdapter(mCurrentWebView.getUrl(), new YjInerWebview.PrintCallBack() {
            @Override
            public void res(PrintDocumentAdapter adapter) {
                String title = mCurrentWebView.getTitle();
                SimpleDateFormat formatter = new SimpleDateFormat("MM-dd-HH-mm");
                Date curDate = new Date(System.currentTimeMillis()); // 获取当前时间
                // Job name is the page title, an underscore, then month, day, hour and minute
                // joined by dashes; for example, title "My Page" gives "MyPage_" followed by that
                // stamp once spaces are removed.
                String name = title + "_" + formatter.format(curDate);
                // Removes every space, including those in the timestamp-free title part.
                name = name.replaceAll(" ", "");
                printPdfOld_(name, adapter);
            }
        });
    }

    /**
     * Starts a system print job with preselected attributes; the user can still change them in the
     * print dialog before saving or printing.
     */
    public void printPdfOld_(String jobName, PrintDocumentAdapter adapter) {
        PrintManager printManager = (PrintManager) mContext
                .getSystemService(Context.PRINT_SERVICE);

        // Must stay in the same order as the list in webViewToPdf, because the same stored index
        // selects from both.
        ArrayList<PrintAttributes.MediaSize> mediaSizes = new ArrayList<>();
        mediaSizes.add(PrintAttributes.MediaSize.ISO_A0);
        mediaSizes.add(PrintAttributes.MediaSize.ISO_A1);
        mediaSizes.add(PrintAttributes.MediaSize.ISO_A2);
        mediaSizes.add(PrintAttributes.MediaSize.ISO_A3);
        mediaSizes.add(PrintAttributes.MediaSize.ISO_A4);
        mediaSizes.add(PrintAttributes.MediaSize.ISO_A5);
        mediaSizes.add(PrintAttributes.MediaSize.ISO_A6);
        mediaSizes.add(PrintAttributes.MediaSize.ISO_A7);
        mediaSizes.add(PrintAttributes.MediaSize.ISO_A8);
        mediaSizes.add(PrintAttributes.MediaSize.ISO_A9);
        mediaSizes.add(PrintAttributes.MediaSize.ISO_A10);
        mediaSizes.add(PrintAttributes.MediaSize.ISO_B0);
        mediaSizes.add(PrintAttributes.MediaSize.ISO_B1);
        mediaSizes.add(PrintAttributes.MediaSize.ISO_B2);
        mediaSizes.add(PrintAttributes.MediaSize.ISO_B3);
        mediaSizes.add(PrintAttributes.MediaSize.ISO_B4);
        mediaSizes.add(PrintAttributes.MediaSize.ISO_B5);
        mediaSizes.add(PrintAttributes.MediaSize.ISO_B6);
        mediaSizes.add(PrintAttributes.MediaSize.ISO_B7);
        mediaSizes.add(PrintAttributes.MediaSize.ISO_B8);
        mediaSizes.add(PrintAttributes.MediaSize.ISO_B9);
        mediaSizes.add(PrintAttributes.MediaSize.ISO_B10);
        mediaSizes.add(PrintAttributes.MediaSize.ISO_C0);
        mediaSizes.add(PrintAttributes.MediaSize.ISO_C1);
        mediaSizes.add(PrintAttributes.MediaSize.ISO_C2);
        mediaSizes.add(PrintAttributes.MediaSize.ISO_C3);
        mediaSizes.add(PrintAttributes.MediaSize.ISO_C4);
        mediaSizes.add(PrintAttributes.MediaSize.ISO_C5);
        mediaSizes.add(PrintAttributes.MediaSize.ISO_C6);
        mediaSizes.add(PrintAttributes.MediaSize.ISO_C7);
        mediaSizes.add(PrintAttributes.MediaSize.ISO_C8);
        mediaSizes.add(PrintAttributes.MediaSize.ISO_C9);
        mediaSizes.add(PrintAttributes.MediaSize.ISO_C10);
        mediaSizes.add(PrintAttributes.MediaSize.NA_LETTER);
        mediaSizes.add(PrintAttributes.MediaSize.NA_LEGAL);
        mediaSizes.add(PrintAttributes.MediaSize.NA_LEDGER);
        mediaSizes.add(PrintAttributes.MediaSize.NA_TABLOID);
        mediaSizes.add(PrintAttributes.MediaSize.NA_INDEX_3X5);
        mediaSizes.add(PrintAttributes.MediaSize.NA_INDEX_4X6);
        mediaSizes.add(PrintAttributes.MediaSize.NA_INDEX_5X8);
        mediaSizes.add(PrintAttributes.MediaSize.NA_MONARCH);
        mediaSizes.add(PrintAttributes.MediaSize.NA_QUARTO);
        mediaSizes.add(PrintAttributes.MediaSize.NA_FOOLSCAP);
        mediaSizes.add(PrintAttributes.MediaSize.ROC_8K);
        mediaSizes.add(PrintAttributes.MediaSize.ROC_16K);
        mediaSizes.add(PrintAttributes.MediaSize.PRC_1);
        mediaSizes.add(PrintAttributes.MediaSize.PRC_2);
        mediaSizes.add(PrintAttributes.MediaSize.PRC_3);
        mediaSizes.add(PrintAttributes.MediaSize.PRC_4);
        mediaSizes.add(PrintAttributes.MediaSize.PRC_5);
        mediaSizes.add(PrintAttributes.MediaSize.PRC_6);
        mediaSizes.add(PrintAttributes.MediaSize.PRC_7);
        mediaSizes.add(PrintAttributes.MediaSize.PRC_8);
        mediaSizes.add(PrintAttributes.MediaSize.PRC_9);
        mediaSizes.add(PrintAttributes.MediaSize.PRC_10);
        mediaSizes.add(PrintAttributes.MediaSize.PRC_16K);
        mediaSizes.add(PrintAttributes.MediaSize.OM_PA_KAI);
        mediaSizes.add(PrintAttributes.MediaSize.OM_DAI_PA_KAI);
        mediaSizes.add(PrintAttributes.MediaSize.OM_JUURO_KU_KAI);
        mediaSizes.add(PrintAttributes.MediaSize.JIS_B10);
        mediaSizes.add(PrintAttributes.MediaSize.JIS_B9);
        mediaSizes.add(PrintAttributes.MediaSize.JIS_B8);
        mediaSizes.add(PrintAttributes.MediaSize.JIS_B7);
        mediaSizes.add(PrintAttributes.MediaSize.JIS_B6);
        mediaSizes.add(PrintAttributes.MediaSize.JIS_B5);
        mediaSizes.add(PrintAttributes.MediaSize.JIS_B4);
        mediaSizes.add(PrintAttributes.MediaSize.JIS_B3);
        mediaSizes.add(PrintAttributes.MediaSize.JIS_B2);
        mediaSizes.add(PrintAttributes.MediaSize.JIS_B1);
        mediaSizes.add(PrintAttributes.MediaSize.JIS_B0);
        mediaSizes.add(PrintAttributes.MediaSize.JIS_EXEC);
        mediaSizes.add(PrintAttributes.MediaSize.JPN_CHOU4);
        mediaSizes.add(PrintAttributes.MediaSize.JPN_CHOU3);
        mediaSizes.add(PrintAttributes.MediaSize.JPN_CHOU2);
        mediaSizes.add(PrintAttributes.MediaSize.JPN_HAGAKI);
        mediaSizes.add(PrintAttributes.MediaSize.JPN_OUFUKU);
        mediaSizes.add(PrintAttributes.MediaSize.JPN_KAHU);
        mediaSizes.add(PrintAttributes.MediaSize.JPN_KAKU2);
        mediaSizes.add(PrintAttributes.MediaSize.JPN_YOU4);

        // The stored preference is an index into mediaSizes, and the default 4 is ISO_A4.
        // Reordering or inserting entries changes the size existing users get, and an index past
        // the end throws.
        PrintAttributes attributes = new PrintAttributes.Builder()
                .setMediaSize(mediaSizes.get(UserPreference.read("USERPREFERENCE_pdf_zhiv2", 4)))
                .setResolution(new PrintAttributes.Resolution("id", "print", 200, 200))
                .setColorMode(UserPreference.read("USERPREFERENCE_pdf_color", PrintAttributes.COLOR_MODE_COLOR))
                .setMinMargins(PrintAttributes.Margins.NO_MARGINS)
                .build();

        printManager.print(jobName, adapter, attributes);
    }

    /**
     * Saves the current page as a PDF without the print dialog, into the download directory or,
     * through a cache copy, to the stored download URI.
     */
    public void webViewToPdf(YjWebViewImpls mCurrentWebView, CallBack mcb

    ) {
        // Stored before the null check, so even a call that returns early replaces the callback
        // used by a pending write.
        mCb = mcb;

        if (mCurrentWebView == null) {
            return;
        }
        // The current child must be an Android WebView; this cast is outside the try, so a failure
        // reaches printPdf's catch and no record is created.
        WebView webView = (WebView) mCurrentWebView.getCurrentChild();
        // Mode 0 is MODE_PRIVATE; getDir creates the directory when needed, and the exists check
        // covers any other case.
        mDexCacheFile = mContext.getDir("dex", 0);
        if (!mDexCacheFile.exists()) {
            mDexCacheFile.mkdir();
        }
        String rootPath = "";
        rootPath = DownloadUtils.getDownloadDir();
        // File name comes from the page title with path separators replaced, for example "a/b"
        // gives "a_b.pdf".
        String pdfName = toFileName(mCurrentWebView.getTitle()) + ".pdf";

        // The record is stored as complete with progress "100" before anything is written; the
        // timestamp is seconds since the epoch, kept as an int.
        DownloadV2Bean downloading = new DownloadV2Bean(-1,
                "-1",
                "100",
                Integer.parseInt(String.valueOf(System.currentTimeMillis() / 1000)),
                mCurrentWebView.getUrl(),
                "",
                "",
                rootPath,
                "taskComplete",
                pdfName,
                "",
                mCurrentWebView.getUrl(),
                "");


        // The id returned here is the only handle used to remove the record if the export fails
        // below.
        long recordId = new DownloadV3ProviderWrapper(mContext).set(downloading);

        // Final target path; it changes again below when the directory lies outside the app's
        // external data folder.
        rootPath = rootPath + "/" + pdfName;

        boolean copy = false;


        try {

            // Outside the app's own storage: write into the cache first, copy to the chosen directory later
            if (!rootPath.startsWith("/storage/emulated/0/Android/data/" + mContext.getPackageName())) {
                copy = true;
                // The PDF goes into the cache directory under the same name; onLayoutSuccess
                // rebuilds this same cache path from the file name to find the source for the
                // copy.
                rootPath = com.norvanex.modulebase.utils.FileUtil.getClearCache() + "/" + pdfName;
            }
            File file = new File(rootPath);
            // An existing file of the same name is deleted and recreated, so a repeated export of
            // one title overwrites the earlier PDF.
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();


            // Read-write mode is opened here but used only later by onWrite, so the descriptor
            // stays open across the asynchronous layout.
            descriptor = ParcelFileDescriptor.open(file,
                    ParcelFileDescriptor.MODE_READ_WRITE);
            // Same list and order as in printPdfOld_; index 4 (ISO_A4) is the default for the
            // stored page-size preference.
            ArrayList<PrintAttributes.MediaSize> mediaSizes = new ArrayList<>();
            mediaSizes.add(PrintAttributes.MediaSize.ISO_A0);
            mediaSizes.add(PrintAttributes.MediaSize.ISO_A1);
            mediaSizes.add(PrintAttributes.MediaSize.ISO_A2);
            mediaSizes.add(PrintAttributes.MediaSize.ISO_A3);
            mediaSizes.add(PrintAttributes.MediaSize.ISO_A4);
            mediaSizes.add(PrintAttributes.MediaSize.ISO_A5);
            mediaSizes.add(PrintAttributes.MediaSize.ISO_A6);
            mediaSizes.add(PrintAttributes.MediaSize.ISO_A7);
            mediaSizes.add(PrintAttributes.MediaSize.ISO_A8);
            mediaSizes.add(PrintAttributes.MediaSize.ISO_A9);
            mediaSizes.add(PrintAttributes.MediaSize.ISO_A10);
            mediaSizes.add(PrintAttributes.MediaSize.ISO_B0);
            mediaSizes.add(PrintAttributes.MediaSize.ISO_B1);
            mediaSizes.add(PrintAttributes.MediaSize.ISO_B2);
            mediaSizes.add(PrintAttributes.MediaSize.ISO_B3);
            mediaSizes.add(PrintAttributes.MediaSize.ISO_B4);
            mediaSizes.add(PrintAttributes.MediaSize.ISO_B5);
            mediaSizes.add(PrintAttributes.MediaSize.ISO_B6);
            mediaSizes.add(PrintAttributes.MediaSize.ISO_B7);
            mediaSizes.add(PrintAttributes.MediaSize.ISO_B8);
            mediaSizes.add(PrintAttributes.MediaSize.ISO_B9);
            mediaSizes.add(PrintAttributes.MediaSize.ISO_B10);
            mediaSizes.add(PrintAttributes.MediaSize.ISO_C0);
            mediaSizes.add(PrintAttributes.MediaSize.ISO_C1);
            mediaSizes.add(PrintAttributes.MediaSize.ISO_C2);
            mediaSizes.add(PrintAttributes.MediaSize.ISO_C3);
            mediaSizes.add(PrintAttributes.MediaSize.ISO_C4);
            mediaSizes.add(PrintAttributes.MediaSize.ISO_C5);
            mediaSizes.add(PrintAttributes.MediaSize.ISO_C6);
            mediaSizes.add(PrintAttributes.MediaSize.ISO_C7);
            mediaSizes.add(PrintAttributes.MediaSize.ISO_C8);
            mediaSizes.add(PrintAttributes.MediaSize.ISO_C9);
            mediaSizes.add(PrintAttributes.MediaSize.ISO_C10);
            mediaSizes.add(PrintAttributes.MediaSize.NA_LETTER);
            mediaSizes.add(PrintAttributes.MediaSize.NA_LEGAL);
            mediaSizes.add(PrintAttributes.MediaSize.NA_LEDGER);
            mediaSizes.add(PrintAttributes.MediaSize.NA_TABLOID);
            mediaSizes.add(PrintAttributes.MediaSize.NA_INDEX_3X5);
            mediaSizes.add(PrintAttributes.MediaSize.NA_INDEX_4X6);
            mediaSizes.add(PrintAttributes.MediaSize.NA_INDEX_5X8);
            mediaSizes.add(PrintAttributes.MediaSize.NA_MONARCH);
            mediaSizes.add(PrintAttributes.MediaSize.NA_QUARTO);
            mediaSizes.add(PrintAttributes.MediaSize.NA_FOOLSCAP);
            mediaSizes.add(PrintAttributes.MediaSize.ROC_8K);
            mediaSizes.add(PrintAttributes.MediaSize.ROC_16K);
            mediaSizes.add(PrintAttributes.MediaSize.PRC_1);
            mediaSizes.add(PrintAttributes.MediaSize.PRC_2);
            mediaSizes.add(PrintAttributes.MediaSize.PRC_3);
            mediaSizes.add(PrintAttributes.MediaSize.PRC_4);
            mediaSizes.add(PrintAttributes.MediaSize.PRC_5);
            mediaSizes.add(PrintAttributes.MediaSize.PRC_6);
            mediaSizes.add(PrintAttributes.MediaSize.PRC_7);
            mediaSizes.add(PrintAttributes.MediaSize.PRC_8);
            mediaSizes.add(PrintAttributes.MediaSize.PRC_9);
            mediaSizes.add(PrintAttributes.MediaSize.PRC_10);
            mediaSizes.add(PrintAttributes.MediaSize.PRC_16K);
            mediaSizes.add(PrintAttributes.MediaSize.OM_PA_KAI);
            mediaSizes.add(PrintAttributes.MediaSize.OM_DAI_PA_KAI);
            mediaSizes.add(PrintAttributes.MediaSize.OM_JUURO_KU_KAI);
            mediaSizes.add(PrintAttributes.MediaSize.JIS_B10);
            mediaSizes.add(PrintAttributes.MediaSize.JIS_B9);
            mediaSizes.add(PrintAttributes.MediaSize.JIS_B8);
            mediaSizes.add(PrintAttributes.MediaSize.JIS_B7);
            mediaSizes.add(PrintAttributes.MediaSize.JIS_B6);
            mediaSizes.add(PrintAttributes.MediaSize.JIS_B5);
            mediaSizes.add(PrintAttributes.MediaSize.JIS_B4);
            mediaSizes.add(PrintAttributes.MediaSize.JIS_B3);
            mediaSizes.add(PrintAttributes.MediaSize.JIS_B2);
            mediaSizes.add(PrintAttributes.MediaSize.JIS_B1);
            mediaSizes.add(PrintAttributes.MediaSize.JIS_B0);
            mediaSizes.add(PrintAttributes.MediaSize.JIS_EXEC);
            mediaSizes.add(PrintAttributes.MediaSize.JPN_CHOU4);
            mediaSizes.add(PrintAttributes.MediaSize.JPN_CHOU3);
            mediaSizes.add(PrintAttributes.MediaSize.JPN_CHOU2);
            mediaSizes.add(PrintAttributes.MediaSize.JPN_HAGAKI);
            mediaSizes.add(PrintAttributes.MediaSize.JPN_OUFUKU);
            mediaSizes.add(PrintAttributes.MediaSize.JPN_KAHU);
            mediaSizes.add(PrintAttributes.MediaSize.JPN_KAKU2);
            mediaSizes.add(PrintAttributes.MediaSize.JPN_YOU4);
            // Built like printPdfOld_'s attributes and passed to onLayout as both the old and the
            // new attributes.
            PrintAttributes attributes = new PrintAttributes.Builder()
                    .setMediaSize(mediaSizes.get(UserPreference.read("USERPREFERENCE_pdf_zhiv2", 4)))
                    .setResolution(new PrintAttributes.Resolution("id", "print", 200, 200))
                    .setColorMode(UserPreference.read("USERPREFERENCE_pdf_color", PrintAttributes.COLOR_MODE_COLOR))
                    .setMinMargins(PrintAttributes.Margins.NO_MARGINS)
                    .build();

            // Page count is content height times 240 divided by the paper height in mils. For
            // ISO_A4 (11690 mils) and a height of 5000: 5000 * 240 = 1,200,000, divided by 11690
            // gives 102 in integer math.
            int contentHeight = mCurrentWebView.getContentHeight();
            int PIXELS_PER_INCH = 240;
            int imgHeight = mediaSizes.get(UserPreference.read("USERPREFERENCE_pdf_zhiv2", 4)).getHeightMils();

            int num = contentHeight * PIXELS_PER_INCH / imgHeight;
            // PageRange ends are inclusive, so a num of 102 asks for pages 0 through 102, which is
            // 103 pages.
            ranges = new PageRange[]{new PageRange(0, num)};
            // The adapter comes from the Android WebView itself, using the page URL as the
            // document name.
            printAdapter = webView.createPrintDocumentAdapter(mCurrentWebView.getUrl());
            // The adapter lifecycle needs onStart before onLayout, and onLayout before the onWrite
            // in onLayoutSuccess.
            printAdapter.onStart();
            // Copies into effectively final locals so the anonymous handler can capture them.
            boolean finalCopy = copy;
            String finalRootPath = rootPath;
            // Layout runs with a fresh CancellationSignal that is never cancelled and an empty
            // metadata Bundle; the result arrives through a generated proxy callback.
            printAdapter.onLayout(attributes, attributes, new CancellationSignal(), getLayoutResultCallback(new InvocationHandler() {
                @Override
                public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                    // Only onLayoutFinished continues to the write step; every other method
                    // invoked on the proxy, such as a failure or cancel, shows the failure toast.
                    if (method.getName().equals("onLayoutFinished")) {
                        onLayoutSuccess(finalCopy, finalRootPath);
                    } else {
                        Toast.makeText(mContext, R.string.out_fail, Toast.LENGTH_SHORT).show();
                    }
                    return null;
                }
            }, mDexCacheFile.getAbsoluteFile()), new Bundle());
        } catch (Exception e) {
            e.printStackTrace();
            DownloadDao.deleteById((int) recordId);
            Toast.makeText(mContext, R.string.out_fail, Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Notified once the PDF file has been written, so callers can announce the finished download.
     */
    public interface CallBack {
        void downloadSnackBar();
    }

    private static String toFileName(String title) {
        // String.valueOf turns a null title into "null", and both slash kinds become underscores
        // so the title cannot add directory levels, for example "a/b\c" gives "a_b_c".
        return String.valueOf(title).replace('/', '_').replace('\\', '_');
    }

    /**
     * Second step after a finished layout: writes the ranges into the open descriptor, and when
     * output is true copies the cached file to the download location.
     */
    private void onLayoutSuccess(boolean output, String rootPath) throws IOException {
        PrintDocumentAdapter.WriteResultCallback callback = getWriteResultCallback(new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                // Only a finished write notifies callbacks and copies; any other callback method
                // does nothing and returns null.
                if (method.getName().equals("onWriteFinished")) {
                    if (mCb != null) {
                        mCb.downloadSnackBar();
                    }
                    if (mMcb1 != null) {
                        mMcb1.downloadSnackBar();
                    }
                    // output is the copy flag from webViewToPdf; when it is false the PDF was
                    // already written to its final place.
                    if (output) {
                        String filename = new File(rootPath).getName();
                        File source = new File(com.norvanex.modulebase.utils.FileUtil.getClearCache() + "/" + filename);
                        // The copy destination is the download URI stored in preferences, with an
                        // empty string as default.
                        String path = UserPreference.read(UserPreference.UP_DOWNLOAD_URL, "");
                        com.norvanex.modulebase.utils.FileUtil.copyUriToFile(Uri.parse(path), source, mContext, filename, null);
                    }

                }
                return null;
            }
        }, mDexCacheFile.getAbsoluteFile());

        // Uses the fields set by webViewToPdf, so this must run only after that call on the same
        // instance.
        printAdapter.onWrite(ranges, descriptor, new CancellationSignal(), callback);
    }


    /**
     * LayoutResultCallback cannot be subclassed directly from app code, so ProxyBuilder generates
     * a subclass at runtime whose methods all go to invocationHandler; the generated code is
     * cached in dexCacheDir.
     */
    public static PrintDocumentAdapter.LayoutResultCallback getLayoutResultCallback(InvocationHandler
                                                                                            invocationHandler, File dexCacheDir)
            throws IOException {
        return ProxyBuilder.forClass(PrintDocumentAdapter.LayoutResultCallback.class)
                .dexCache(dexCacheDir).handler(invocationHandler).build();
    }

    /**
     * Same runtime proxy approach for WriteResultCallback, whose onWriteFinished, onWriteFailed
     * and onWriteCancelled all reach the handler by method name.
     */
    public static PrintDocumentAdapter.WriteResultCallback getWriteResultCallback(InvocationHandler
                                                                                          invocationHandler, File dexCacheDir)
            throws IOException {
        return ProxyBuilder.forClass(PrintDocumentAdapter.WriteResultCallback.class)
                .dexCache(dexCacheDir).handler(invocationHandler).build();
    }


}
