/*
 * Turns the page shown in a browser tab into a PDF, either by handing it to the system print
 * dialog or by writing it straight to a file without any dialog. showPrintMenu lets the user pick
 * one route. Direct saving goes through saveAsPdf, then an asynchronous layout callback, then
 * writePdf, then a write callback that notifies the caller. These steps share the adapter, file
 * descriptor, page ranges and callback through instance fields, so one save must finish its layout
 * before another call overwrites them. Paper size and colour mode come from stored preferences,
 * and the same index into a fixed list of media sizes is used on both routes.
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

import app.database.dao.DownloadDao;
import app.prefs.BookmarkPrefs;
import app.util.FileUtils;

import browser.api.BrowserView;
import browser.api.WebTab;

import com.example.moduledatabase.sql.model.DownloadV2Bean;
import com.kongzue.dialog.interfaces.OnDialogButtonClickListener;
import com.kongzue.dialog.interfaces.OnMenuItemClickListener;
import com.kongzue.dialog.util.BaseDialog;
import com.kongzue.dialog.v3.BottomMenu;
import com.kongzue.dialog.v3.MessageDialog;
import com.norvanex.modulefunc.utils.DownloadUtils;
import com.norvanex.modulewebbase.R;

import app.core.CoreType;

import com.android.dx.stock.ProxyBuilder;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PdfPrintHelper {

    /**
     * Opened by saveAsPdf on the target file and read later by writePdf once layout has finished.
     */
    private ParcelFileDescriptor pdfDescriptor;
    /**
     * The WebView's adapter that saveAsPdf drives by hand, calling onStart, then onLayout, and
     * onWrite from writePdf.
     */
    private PrintDocumentAdapter printAdapter;
    /**
     * Directory where ProxyBuilder caches the classes it generates at runtime; saveAsPdf sets it
     * before any proxy is built.
     */
    private File dexDir;
    /**
     * Pages to write, computed in saveAsPdf from the tab's content height and the chosen paper
     * height.
     */
    private PageRange[] pageRanges;
    /**
     * Replaced on every saveAsPdf call, even when the tab is null, and run when the PDF write
     * finishes.
     */
    DoneCallback callback;
    private DoneCallback extraCallback;
    /**
     * Holder for getInstance; guarded by the class lock through the synchronized method.
     */
    private static PdfPrintHelper sInstance;
    private final Context context;


    /**
     * The most recent caller's context is kept until a call passes a different one, which
     * replaces the instance.
     */
    public synchronized static PdfPrintHelper getInstance(Context context) {
        // The check uses reference identity, so any other Context object, even one for the same
        // screen, builds a fresh helper and drops the old one's fields.
        if (sInstance == null || sInstance.context != context)
            sInstance = new PdfPrintHelper(context);
        return sInstance;
    }

    public PdfPrintHelper(Context context) {
        this.context = context;
    }

    /**
     * ProxyBuilder generates a subclass of the callback class at runtime and sends every method
     * call to the handler, so the handler must tell callbacks apart by method name.
     */
    public static PrintDocumentAdapter.LayoutResultCallback createLayoutCallback(final InvocationHandler handler, File dexDir) throws IOException {
        return ProxyBuilder.forClass(PrintDocumentAdapter.LayoutResultCallback.class).dexCache(dexDir).handler(handler).build();
    }

    public static PrintDocumentAdapter.WriteResultCallback createWriteCallback(final InvocationHandler handler, File dexDir) throws IOException {
        return ProxyBuilder.forClass(PrintDocumentAdapter.WriteResultCallback.class).dexCache(dexDir).handler(handler).build();
    }

    /**
     * Called from the layout-finished callback, so printAdapter, pdfDescriptor, pageRanges and
     * dexDir must already be set by saveAsPdf; saveToDownloads and url are the values saveAsPdf
     * chose for the output file.
     */
    private void writePdf(final boolean saveToDownloads, final String url) throws IOException {
        PrintDocumentAdapter.WriteResultCallback callback1 = createWriteCallback(new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                // Only onWriteFinished triggers work; any other callback method, such as a failure
                // or cancellation, falls through and returns null without notifying anyone.
                if (method.getName().equals("onWriteFinished")) {
                    if (callback != null)
                        callback.onDone();
                    if (extraCallback != null)
                        extraCallback.onDone();
                    // When set, copies the content behind the Uri stored under the downloadUrl
                    // preference into a file in the public download directory that has the same
                    // name as the written PDF.
                    if (saveToDownloads) {
                        String filename = new File(url).getName();
                        File destFile = new File(FileUtils.getPublicDownloadDir() + "/" + filename);
                        FileUtils.copyUriToFile(Uri.parse(BookmarkPrefs.getString(BookmarkPrefs.downloadUrl, "")), destFile, context, filename, null);
                    }
                }
                return null;
            }
        }, dexDir.getAbsoluteFile());
        //write pdf page
        CancellationSignal cancellationSignal = new CancellationSignal();
        // The CancellationSignal is created here and never cancelled, so the write can only end
        // through the adapter's own callbacks.
        printAdapter.onWrite(pageRanges, pdfDescriptor, cancellationSignal, callback1);
    }

    /**
     * Shows an explanatory dialog when there is no usable page, otherwise a two-item bottom menu.
     * Item 0 saves a PDF and item 1 opens the system print dialog.
     */
    public void showPrintMenu(WebTab tab, DoneCallback callback) {
        // Home pages and pages for which checkIsYJsearch is true are treated like a missing tab
        // and get the message dialog instead of the menu.
        if (tab == null || tab.checkIsHomePage() || tab.checkIsYJsearch()) {
            MessageDialog.show((AppCompatActivity) context, R.string.tip, R.string.this_is_yjview2).setOnOkButtonClickListener(new OnDialogButtonClickListener() {
                @Override
                public boolean onClick(BaseDialog baseDialog, View v) {
                    return false;
                }
            });
            return;
        }
        String[] list = new String[]{context.getResources().getString(R.string.newpdf), context.getResources().getString(R.string.oldpdf)};
        // Widens the root element to the full width before any choice is made, so both routes lay
        // out the page at the viewport width.
        tab.loadJs("document.querySelector('html').style.width=\"100%\"");
        BottomMenu.show((AppCompatActivity) context, list, new OnMenuItemClickListener() {
            @Override
            public void onClick(String text, int index) {
                try {
                    // GeckoView tabs save through the tab's own printPdf with an empty listener,
                    // so the caller's callback is never run on that path; other cores use
                    // saveAsPdf, which does receive it.
                    if (tab.getCoreTag() == CoreType.GECKOVIEW.getState()) {
                        if (index == 0) {
                            tab.printPdf(new WebTab.PrintPdfListener() {
                            });
                        } else if (index == 1) {
                            printDocument(tab);
                        }
                    } else {
                        if (index == 0) {
                            saveAsPdf(tab, callback);
                        } else if (index == 1) {
                            printDocument(tab);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The adapter comes back asynchronously through the listener, and only then is the print job
     * started.
     */
    public void printDocument(WebTab tab) {
        if (tab == null) {
            return;
        }

        tab.getCurrentChild().createPrintDocumentAdapter(tab.getUrl(),new BrowserView.PrintAdapterListener() {
            @Override
            public void onPrintDocumentAdapter(PrintDocumentAdapter printAdapter) {
                // The job name is the title, an underscore, and the month, day, hour and minute
                // joined by dashes. A title "My Page" gives "MyPage_" followed by that timestamp,
                // because every space is removed afterwards.
                String jobName = tab.getTitle() + "_" + new SimpleDateFormat(
                        "MM-dd-HH-mm").format(new Date(System
                        .currentTimeMillis()));
                jobName = jobName.replaceAll(" ", "");
                printViaPrintManager(jobName, printAdapter);

            }
        });
    }

    /**
     * Opens the system print dialog with defaults taken from preferences. The user can still
     * change the paper, colour and other settings there.
     */
    public void printViaPrintManager(String name, PrintDocumentAdapter printAdapter) {
        PrintManager printManager = (PrintManager) context.getSystemService(Context.PRINT_SERVICE);
        List<PrintAttributes.MediaSize> list = new ArrayList<>();
        list.add(PrintAttributes.MediaSize.ISO_A0);
        list.add(PrintAttributes.MediaSize.ISO_A1);
        list.add(PrintAttributes.MediaSize.ISO_A2);
        list.add(PrintAttributes.MediaSize.ISO_A3);
        list.add(PrintAttributes.MediaSize.ISO_A4);
        list.add(PrintAttributes.MediaSize.ISO_A5);
        list.add(PrintAttributes.MediaSize.ISO_A6);
        list.add(PrintAttributes.MediaSize.ISO_A7);
        list.add(PrintAttributes.MediaSize.ISO_A8);
        list.add(PrintAttributes.MediaSize.ISO_A9);
        list.add(PrintAttributes.MediaSize.ISO_A10);
        list.add(PrintAttributes.MediaSize.ISO_B0);
        list.add(PrintAttributes.MediaSize.ISO_B1);
        list.add(PrintAttributes.MediaSize.ISO_B2);
        list.add(PrintAttributes.MediaSize.ISO_B3);
        list.add(PrintAttributes.MediaSize.ISO_B4);
        list.add(PrintAttributes.MediaSize.ISO_B5);
        list.add(PrintAttributes.MediaSize.ISO_B6);
        list.add(PrintAttributes.MediaSize.ISO_B7);
        list.add(PrintAttributes.MediaSize.ISO_B8);
        list.add(PrintAttributes.MediaSize.ISO_B9);
        list.add(PrintAttributes.MediaSize.ISO_B10);
        list.add(PrintAttributes.MediaSize.ISO_C0);
        list.add(PrintAttributes.MediaSize.ISO_C1);
        list.add(PrintAttributes.MediaSize.ISO_C2);
        list.add(PrintAttributes.MediaSize.ISO_C3);
        list.add(PrintAttributes.MediaSize.ISO_C4);
        list.add(PrintAttributes.MediaSize.ISO_C5);
        list.add(PrintAttributes.MediaSize.ISO_C6);
        list.add(PrintAttributes.MediaSize.ISO_C7);
        list.add(PrintAttributes.MediaSize.ISO_C8);
        list.add(PrintAttributes.MediaSize.ISO_C9);
        list.add(PrintAttributes.MediaSize.ISO_C10);
        list.add(PrintAttributes.MediaSize.NA_LETTER);
        list.add(PrintAttributes.MediaSize.NA_LEGAL);
        list.add(PrintAttributes.MediaSize.NA_LEDGER);
        list.add(PrintAttributes.MediaSize.NA_TABLOID);
        list.add(PrintAttributes.MediaSize.NA_INDEX_3X5);
        list.add(PrintAttributes.MediaSize.NA_INDEX_4X6);
        list.add(PrintAttributes.MediaSize.NA_INDEX_5X8);
        list.add(PrintAttributes.MediaSize.NA_MONARCH);
        list.add(PrintAttributes.MediaSize.NA_QUARTO);
        list.add(PrintAttributes.MediaSize.NA_FOOLSCAP);
        list.add(PrintAttributes.MediaSize.ROC_8K);
        list.add(PrintAttributes.MediaSize.ROC_16K);
        list.add(PrintAttributes.MediaSize.PRC_1);
        list.add(PrintAttributes.MediaSize.PRC_2);
        list.add(PrintAttributes.MediaSize.PRC_3);
        list.add(PrintAttributes.MediaSize.PRC_4);
        list.add(PrintAttributes.MediaSize.PRC_5);
        list.add(PrintAttributes.MediaSize.PRC_6);
        list.add(PrintAttributes.MediaSize.PRC_7);
        list.add(PrintAttributes.MediaSize.PRC_8);
        list.add(PrintAttributes.MediaSize.PRC_9);
        list.add(PrintAttributes.MediaSize.PRC_10);
        list.add(PrintAttributes.MediaSize.PRC_16K);
        list.add(PrintAttributes.MediaSize.OM_PA_KAI);
        list.add(PrintAttributes.MediaSize.OM_DAI_PA_KAI);
        list.add(PrintAttributes.MediaSize.OM_JUURO_KU_KAI);
        list.add(PrintAttributes.MediaSize.JIS_B10);
        list.add(PrintAttributes.MediaSize.JIS_B9);
        list.add(PrintAttributes.MediaSize.JIS_B8);
        list.add(PrintAttributes.MediaSize.JIS_B7);
        list.add(PrintAttributes.MediaSize.JIS_B6);
        list.add(PrintAttributes.MediaSize.JIS_B5);
        list.add(PrintAttributes.MediaSize.JIS_B4);
        list.add(PrintAttributes.MediaSize.JIS_B3);
        list.add(PrintAttributes.MediaSize.JIS_B2);
        list.add(PrintAttributes.MediaSize.JIS_B1);
        list.add(PrintAttributes.MediaSize.JIS_B0);
        list.add(PrintAttributes.MediaSize.JIS_EXEC);
        list.add(PrintAttributes.MediaSize.JPN_CHOU4);
        list.add(PrintAttributes.MediaSize.JPN_CHOU3);
        list.add(PrintAttributes.MediaSize.JPN_CHOU2);
        list.add(PrintAttributes.MediaSize.JPN_HAGAKI);
        list.add(PrintAttributes.MediaSize.JPN_OUFUKU);
        list.add(PrintAttributes.MediaSize.JPN_KAHU);
        list.add(PrintAttributes.MediaSize.JPN_KAKU2);
        list.add(PrintAttributes.MediaSize.JPN_YOU4);

        // The stored index points into the list above, so reordering the list changes every saved
        // choice. The default 4 is ISO_A4. An index outside the list throws here.
        PrintAttributes printAttributes = new PrintAttributes.Builder().setMediaSize(list.get(BookmarkPrefs.getInt("USERPREFERENCE_pdf_zhiv2", 4))).
                setResolution(new PrintAttributes.Resolution("id", "print", 200, 200)).
                setColorMode(BookmarkPrefs.getInt("USERPREFERENCE_pdf_color", PrintAttributes.COLOR_MODE_COLOR)).setMinMargins(PrintAttributes.Margins.NO_MARGINS).
                build();
        printManager.print(name, printAdapter, printAttributes);
    }


    /**
     * Writes the current tab to a PDF with no dialog. It records a finished download entry first
     * and removes that entry again if anything inside the try block throws.
     */
    public void saveAsPdf(WebTab tab, DoneCallback doneCallback) {
        callback = doneCallback;
        if (tab == null) {
            return;
        }

        // The cast needs the tab's current child to be a WebView; on another core it throws
        // ClassCastException before the try block is reached.
        final WebView pView = (WebView) tab.getCurrentChild();

        // Mode 0 keeps the directory private to the app. getDir normally creates it, and the
        // exists check covers the case where it was not created.
        dexDir = context.getDir("dex", 0x0000); //Creating an internal dir;
        if (!dexDir.exists()) {
            dexDir.mkdir();
        }

        String downloadDir = DownloadUtils.getDownloadDir();
        String pdfName = toFileName(tab.getTitle()) + ".pdf";
        // Inserts a download entry already marked as complete, with the time in seconds since the
        // epoch. parseInt throws if that value ever exceeds the int range.
        DownloadV2Bean downloadV2Bean = new DownloadV2Bean(-1, "-1", "100",
                Integer.parseInt(String.valueOf(System.currentTimeMillis() / 1000)), tab.getUrl(), "", "", downloadDir
                , "taskComplete", pdfName, "", tab.getUrl(), "");
        DownloadDao downloadDao = new DownloadDao(context);
        long recordId = downloadDao.insert(downloadV2Bean);
        boolean saveToDownloads = false;
        String path = downloadDir + "/" + pdfName;

        try {
            // A download directory inside this app's own external data folder is used as it is.
            // Any other location redirects the PDF to the public download directory and sets
            // saveToDownloads, which the write callback reads later.
            if (!path.startsWith(FileUtils.getExternalStorageRoot() + "/Android/data/" + context.getPackageName())) {
                path = FileUtils.getPublicDownloadDir() + "/" + pdfName;
                saveToDownloads = true;
            }

            // Final copies let the anonymous layout handler capture the path and the flag.
            final String pathCopy = path;
            final boolean pathCopy2 = saveToDownloads;

            File pdfDir0 = new File(path); //Creating a pdf file here
            // An existing file is removed and recreated empty, so an older, longer PDF with the
            // same title leaves no trailing bytes after the new write.
            if (pdfDir0.exists()) {
                pdfDir0.delete();
            }
            pdfDir0.createNewFile();
            pdfDescriptor = ParcelFileDescriptor.open(pdfDir0, ParcelFileDescriptor.MODE_READ_WRITE);
            List<PrintAttributes.MediaSize> list = new ArrayList<>();
            list.add(PrintAttributes.MediaSize.ISO_A0);
            list.add(PrintAttributes.MediaSize.ISO_A1);
            list.add(PrintAttributes.MediaSize.ISO_A2);
            list.add(PrintAttributes.MediaSize.ISO_A3);
            list.add(PrintAttributes.MediaSize.ISO_A4);
            list.add(PrintAttributes.MediaSize.ISO_A5);
            list.add(PrintAttributes.MediaSize.ISO_A6);
            list.add(PrintAttributes.MediaSize.ISO_A7);
            list.add(PrintAttributes.MediaSize.ISO_A8);
            list.add(PrintAttributes.MediaSize.ISO_A9);
            list.add(PrintAttributes.MediaSize.ISO_A10);
            list.add(PrintAttributes.MediaSize.ISO_B0);
            list.add(PrintAttributes.MediaSize.ISO_B1);
            list.add(PrintAttributes.MediaSize.ISO_B2);
            list.add(PrintAttributes.MediaSize.ISO_B3);
            list.add(PrintAttributes.MediaSize.ISO_B4);
            list.add(PrintAttributes.MediaSize.ISO_B5);
            list.add(PrintAttributes.MediaSize.ISO_B6);
            list.add(PrintAttributes.MediaSize.ISO_B7);
            list.add(PrintAttributes.MediaSize.ISO_B8);
            list.add(PrintAttributes.MediaSize.ISO_B9);
            list.add(PrintAttributes.MediaSize.ISO_B10);
            list.add(PrintAttributes.MediaSize.ISO_C0);
            list.add(PrintAttributes.MediaSize.ISO_C1);
            list.add(PrintAttributes.MediaSize.ISO_C2);
            list.add(PrintAttributes.MediaSize.ISO_C3);
            list.add(PrintAttributes.MediaSize.ISO_C4);
            list.add(PrintAttributes.MediaSize.ISO_C5);
            list.add(PrintAttributes.MediaSize.ISO_C6);
            list.add(PrintAttributes.MediaSize.ISO_C7);
            list.add(PrintAttributes.MediaSize.ISO_C8);
            list.add(PrintAttributes.MediaSize.ISO_C9);
            list.add(PrintAttributes.MediaSize.ISO_C10);
            list.add(PrintAttributes.MediaSize.NA_LETTER);
            list.add(PrintAttributes.MediaSize.NA_LEGAL);
            list.add(PrintAttributes.MediaSize.NA_LEDGER);
            list.add(PrintAttributes.MediaSize.NA_TABLOID);
            list.add(PrintAttributes.MediaSize.NA_INDEX_3X5);
            list.add(PrintAttributes.MediaSize.NA_INDEX_4X6);
            list.add(PrintAttributes.MediaSize.NA_INDEX_5X8);
            list.add(PrintAttributes.MediaSize.NA_MONARCH);
            list.add(PrintAttributes.MediaSize.NA_QUARTO);
            list.add(PrintAttributes.MediaSize.NA_FOOLSCAP);
            list.add(PrintAttributes.MediaSize.ROC_8K);
            list.add(PrintAttributes.MediaSize.ROC_16K);
            list.add(PrintAttributes.MediaSize.PRC_1);
            list.add(PrintAttributes.MediaSize.PRC_2);
            list.add(PrintAttributes.MediaSize.PRC_3);
            list.add(PrintAttributes.MediaSize.PRC_4);
            list.add(PrintAttributes.MediaSize.PRC_5);
            list.add(PrintAttributes.MediaSize.PRC_6);
            list.add(PrintAttributes.MediaSize.PRC_7);
            list.add(PrintAttributes.MediaSize.PRC_8);
            list.add(PrintAttributes.MediaSize.PRC_9);
            list.add(PrintAttributes.MediaSize.PRC_10);
            list.add(PrintAttributes.MediaSize.PRC_16K);
            list.add(PrintAttributes.MediaSize.OM_PA_KAI);
            list.add(PrintAttributes.MediaSize.OM_DAI_PA_KAI);
            list.add(PrintAttributes.MediaSize.OM_JUURO_KU_KAI);
            list.add(PrintAttributes.MediaSize.JIS_B10);
            list.add(PrintAttributes.MediaSize.JIS_B9);
            list.add(PrintAttributes.MediaSize.JIS_B8);
            list.add(PrintAttributes.MediaSize.JIS_B7);
            list.add(PrintAttributes.MediaSize.JIS_B6);
            list.add(PrintAttributes.MediaSize.JIS_B5);
            list.add(PrintAttributes.MediaSize.JIS_B4);
            list.add(PrintAttributes.MediaSize.JIS_B3);
            list.add(PrintAttributes.MediaSize.JIS_B2);
            list.add(PrintAttributes.MediaSize.JIS_B1);
            list.add(PrintAttributes.MediaSize.JIS_B0);
            list.add(PrintAttributes.MediaSize.JIS_EXEC);
            list.add(PrintAttributes.MediaSize.JPN_CHOU4);
            list.add(PrintAttributes.MediaSize.JPN_CHOU3);
            list.add(PrintAttributes.MediaSize.JPN_CHOU2);
            list.add(PrintAttributes.MediaSize.JPN_HAGAKI);
            list.add(PrintAttributes.MediaSize.JPN_OUFUKU);
            list.add(PrintAttributes.MediaSize.JPN_KAHU);
            list.add(PrintAttributes.MediaSize.JPN_KAKU2);
            list.add(PrintAttributes.MediaSize.JPN_YOU4);
            //generate pdf print-attributes
            PrintAttributes attributes = new PrintAttributes.Builder().setMediaSize(list.get(BookmarkPrefs.getInt("USERPREFERENCE_pdf_zhiv2", 4))).
                    setResolution(new PrintAttributes.Resolution("id", "print", 200, 200)).
                    setColorMode(BookmarkPrefs.getInt("USERPREFERENCE_pdf_color", PrintAttributes.COLOR_MODE_COLOR)).setMinMargins(PrintAttributes.Margins.NO_MARGINS).
                    build();

            // The page count comes from the content height times 240, divided by the paper height
            // in thousandths of an inch. With content height 1000 on ISO_A4 (11690 mils), 240000 /
            // 11690 truncates to 20, so the range covers pages 0 to 20.
            int inch = tab.getContentHeight() * 240;
            int height = inch / list.get(BookmarkPrefs.getInt("USERPREFERENCE_pdf_zhiv2", 4)).getHeightMils();
            pageRanges = new PageRange[]{new PageRange(0, height)};

            // A new adapter is created on every save and replaces the one in the field, which
            // writePdf will use.
            printAdapter = pView.createPrintDocumentAdapter(tab.getUrl());

            // onStart must come before onLayout, following the order the PrintDocumentAdapter
            // lifecycle expects.
            printAdapter.onStart();

            // The same attributes are passed as both old and new, so the adapter lays out from
            // scratch with the chosen paper and colour.
            printAdapter.onLayout(attributes, attributes, new CancellationSignal(), createLayoutCallback(new InvocationHandler() {
                @Override
                public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                    // Only onLayoutFinished goes on to write. Any other callback method, for
                    // example a layout failure or cancellation, shows the failure toast, and the
                    // download entry is kept.
                    if (method.getName().equals("onLayoutFinished")) {
                        writePdf(pathCopy2, pathCopy);
                    } else
                        Toast.makeText(context, R.string.out_fail, Toast.LENGTH_SHORT).show();

                    return null;
                }
            }, dexDir.getAbsoluteFile()), new Bundle());

        } catch (Exception e) {
            e.printStackTrace();
            DownloadDao.deleteById((int) recordId);
            Toast.makeText(context, R.string.out_fail, Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Turns slashes and backslashes into underscores so a title cannot add directory levels, for
     * example "a/b\c" becomes "a_b_c". A null title becomes the text "null" because of
     * String.valueOf.
     */
    private static String toFileName(String title) {
        return String.valueOf(title).replace('/', '_').replace('\\', '_');
    }

    /**
     * Run on the thread that delivers onWriteFinished, before any copy to the public download
     * directory starts.
     */
    public interface DoneCallback {
        void onDone();
    }

}
