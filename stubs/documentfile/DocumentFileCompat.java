// Stand-in for DocumentFileCompat (com.lazygeniouz.dfc.file.DocumentFileCompat), under the package
// the callers import: a document uri from the storage access framework that can be renamed.
package documentfile;

import android.content.Context;
import android.net.Uri;
import android.provider.DocumentsContract;

public class DocumentFileCompat {
    private final Context context;
    private Uri uri;

    private DocumentFileCompat(Context context, Uri uri) {
        this.context = context;
        this.uri = uri;
    }

    public static DocumentFileCompat fromUri(Context context, Uri uri) {
        return new DocumentFileCompat(context, uri);
    }

    /** Renames the document in place; false when the provider refuses. */
    public boolean renameTo(String name) {
        try {
            Uri renamed = DocumentsContract.renameDocument(context.getContentResolver(), uri, name);
            if (renamed != null) {
                uri = renamed;
            }
            return renamed != null;
        } catch (Exception e) {
            return false;
        }
    }
}
