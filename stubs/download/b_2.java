// Stand-in for jeffmony VideoDownloader's IDownloadInfosCallback, under the obfuscated name the
// callers import: receives the manager's list of known tasks.
package download;

import java.util.List;

import p4.e_2;

public interface b_2 {
    void a(List<e_2> tasks);
}
