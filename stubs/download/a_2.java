// Stand-in for jeffmony VideoDownloader's DownloadListener (com.jeffmony.downloader.listener),
// under the obfuscated name the callers import: the task events the manager (l4.h_2) reports.
package download;

import p4.e_2;

public interface a_2 {
    /** Task added, nothing done yet. */
    void a(e_2 task);

    /** Download failed. */
    void b(e_2 task);

    /** Paused. */
    void c(e_2 task);

    /** Waiting for a free slot. */
    void d(e_2 task);

    /** Preparing (playlist being read). */
    void e(e_2 task);

    /** Progress: percent in n(), speed text in q(), size in f(). */
    void f(e_2 task);

    /** Started. */
    void g(e_2 task);

    /** Finished: the output file is i(). */
    void h(e_2 task);

    /** An error outside any one task. */
    void i(Exception e);

    /** Task deleted. */
    void j(e_2 task);

    /** Merging segments, progress 0..100. */
    void k(e_2 task, float progress);
}
