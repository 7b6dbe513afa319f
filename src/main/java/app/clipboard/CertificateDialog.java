package app.clipboard;

import android.content.Context;
import android.net.http.SslCertificate;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import com.kongzue.dialog.v3.MessageDialog;
import com.norvanex.modulefunc.R;

import browser.api.WebTab;

/**
 * Shows the SSL certificate of the page in a tab: whom it was issued to and by, and its validity.
 */
public class CertificateDialog {

    public static void showCertificateInfo(Context context, WebTab tab) {
        SslCertificate cert = tab != null && tab.getCurrentChild() instanceof WebView
                ? ((WebView) tab.getCurrentChild()).getCertificate() : null;
        String detail = cert == null ? context.getString(R.string.unknow)
                : cert.getIssuedTo().getDName() + "\n" + cert.getIssuedBy().getDName() + "\n"
                + cert.getValidNotBeforeDate() + " - " + cert.getValidNotAfterDate();
        MessageDialog.show((AppCompatActivity) context, context.getString(R.string.safe_ident_label_ssl_cert),
                context.getString(R.string.safe_ident_ssl_cert_detail, detail), context.getString(R.string.sure));
    }
}
