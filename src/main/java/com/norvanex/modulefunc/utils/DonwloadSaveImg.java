/*
 * Writes images and downloaded data to storage and reports progress as events on EventBus.
 * donwloadImg copies its arguments into static fields and runs the shared saveFileRunnable on a
 * new thread. That runnable asks FileUtil.withSafDownload for a target directory, fetches the URL
 * with hand-driven 302 handling and retries, and writes the body, posting PicInputEvent progress.
 * GenerateImage decodes a data URI into a file. saveFileInputStream and saveFileByteBuffer write
 * to an app-local path or to a tree URI chosen in UserPreference. saveFileInputStream throttles
 * progress reports per URL hash through timeCache and sizeCache, and stops when deleteFile has set
 * stopFlag for its path.
 */
package com.norvanex.modulefunc.utils;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.util.LruCache;
import android.webkit.URLUtil;

import androidx.documentfile.provider.DocumentFile;

import com.example.moduledatabase.sp.UserPreference;
import com.norvanex.modulebase.events.InJiexiInputEvent;
import com.norvanex.modulebase.events.PicInputEvent;
import com.norvanex.modulebase.utils.FileUtil;
import app.util.HashUtils;
import app.util.ToastUtils;
import com.norvanex.modulefunc.activitys.BaseApplication;
import com.norvanex2.modulefunc.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

public class DonwloadSaveImg {




  /**
   * saveFileInputStream calls this with -1 values when no output stream opens, with throttled
   * progress while copying, and with 100 at the end; current is the read count times 1000.
   */
  public interface CallBack {
    void res(int progress,String speed,long current);
  }



  private static String netUrl;
  private static String sName;
  private static String sPath;
  private static String sCookie;
  private static String sRefer;
  /**
   * Set to the success string at the start of each run and replaced with save_file_fail on any
   * caught error; the final value is what the toast shows.
   */
  private static String mSaveMessage="失败";

  private static Context context;

  /**
   * Reads every s-prefixed field, netUrl and context, so it must only run after donwloadImg has
   * set them, inside the lock on this object.
   */
  private static Runnable saveFileRunnable = new Runnable() {
    @Override
    public void run() {
      try {
        // Optimistic default; the catch blocks below overwrite it on failure.
        mSaveMessage = context.getString(R.string.save_img_success);
        if (!TextUtils.isEmpty(netUrl)) {
          FileUtil.withSafDownload(netUrl, sName, new FileUtil.safTrueDownload() {
            @Override
            public void done(String path) {
              try {

                URL url = new URL(netUrl);
                // Progress 10 is posted before any connection opens, so listeners see the download
                // start even if every attempt fails.
                EventBus.getDefault().post(new PicInputEvent(url.toString(), 10));
                HttpURLConnection conn = null;
                int maxTime = 0;
                // Each pass opens a fresh connection; after 10 passes a failure event is posted
                // and the loop exits. For example, a 403 with both Referer and Cookie set retries
                // once without Referer, once more without Cookie, then exits with that third
                // response.
                do {
                  if (++maxTime > 10) {
                    mSaveMessage = context.getString(R.string.save_file_fail);
                    EventBus.getDefault().post(new PicInputEvent(netUrl, -1));
                    break;
                  }
                  conn = (HttpURLConnection) url.openConnection();
                  conn.setConnectTimeout(10000);
                  String ua = "Mozilla/5.0 (Linux; Android 9; 16s Build/PKQ1.190202.001; wv) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/70.0.3538.111 Mobile Safari/537.36 YJBrowser5.8.0";
                  conn.setRequestProperty("User-Agent", ua);
                  // Redirects are handled by hand so Set-Cookie headers on the 302 can be added to
                  // sCookie before the next request. Only 302 is followed; other 3xx codes fall
                  // into the else branch below.
                  conn.setInstanceFollowRedirects(false);
                  if (!TextUtils.isEmpty(sRefer)) {
                    conn.setRequestProperty("Referer", sRefer);
                  }
                  if (!TextUtils.isEmpty(sCookie)) {
                    conn.setRequestProperty("Cookie", sCookie);
                  }
                  int code = conn.getResponseCode();
                  if (code == 200) {
                    break;
                  } else if (code == 302) {
                    String host = url.getHost();
                    try {
                      // Index 0 holds the status line, which has no key, so the scan starts at 1
                      // and stops at the first missing header.
                      for (int iter = 1; conn.getHeaderField(iter) != null; ++iter) {

                        try {


                          // Each Set-Cookie value is appended with a trailing ";" to whatever was
                          // gathered before.
                          if (conn.getHeaderFieldKey(iter).equalsIgnoreCase("set-cookie")) {
                            sCookie = (TextUtils.isEmpty(sCookie) ? "" : sCookie) + conn.getHeaderField(iter) + ";";
                          } else if (conn.getHeaderFieldKey(iter).equalsIgnoreCase("location")) {
                            // A relative Location throws MalformedURLException here; the empty
                            // catch keeps the old url, and the next pass requests it again.
                            url = new URL(conn.getHeaderField(iter));
                          }
                        } catch (Exception e2) {
                        }

                      }
                    } catch (Exception e2) {
                    }
                    // A redirect to another host gets none of the cookies gathered so far.
                    if (!host.equalsIgnoreCase(url.getHost())) {
                      sCookie = null;
                    }

                  } else {
                    // Failing responses strip one request header per retry, Referer first and then
                    // Cookie, and stop once neither is left.
                    if (!TextUtils.isEmpty(sRefer)) {
                      sRefer = null;
                    } else if (!TextUtils.isEmpty(sCookie)) {
                      sCookie = null;
                    } else {
                      break;
                    }
                  }


                } while (true);

                // conn is the response the loop exited on. A status of 400 or above makes
                // getInputStream throw, which the catch below turns into a -1 event.
                InputStream inputStream = conn.getInputStream();
                OutputStream downloadFile = null;
                long size = 0;
                try {
                  // A missing or unparsable Content-Length leaves size at 0, which turns off the
                  // progress events in the copy loop.
                  String ContentLength = conn.getHeaderField("Content-Length");
                  if (!TextUtils.isEmpty(ContentLength)) {
                    size = Long.parseLong(ContentLength);
                  }


                } catch (Exception e) {
                }

                byte[] bytes = new byte[1024];
                int index = 0;
                int lastSize = 0;
                long sum = 0;
                // resolveInDir throws if sName would lead outside path; the catch then reports
                // failure.
                downloadFile = new FileOutputStream(resolveInDir(path, sName));
                while ((index = inputStream.read(bytes)) != -1) {
                  downloadFile.write(bytes, 0, index);
                  downloadFile.flush();
                  sum += index;
                  if (size > 0) {
                    // Gives the completed tenth: 350 of 1000 bytes is 35%, which gives 3. An event
                    // for 30 is posted only when that tenth changes, and 100 is never posted from
                    // here.
                    int mess = (int) ((sum * 1.f / (size * 1.f)) * 100) / 10;
                    if (mess != lastSize) {
                      lastSize = mess;
                      Log.e("lastSize", lastSize + "");
                      int m = lastSize * 10;
                      if (m != 100) {
                        EventBus.getDefault().post(new PicInputEvent(url.toString(), m));
                      }
                    }
                  }
                }
                downloadFile.close();
                inputStream.close();
              } catch (Exception e) {
                mSaveMessage = context.getString(R.string.save_file_fail);
                EventBus.getDefault().post(new PicInputEvent(netUrl, -1));
                e.printStackTrace();
              }
            }
          }, sPath);

        }


        // Posted once withSafDownload has returned, whether or not the transfer above succeeded.
        EventBus.getDefault().post(new PicInputEvent(netUrl));
        // Share downloads skip both this output step and the toast at the end.
        if (!AppAllUseUtil.getInstance().isShareDownload(netUrl))
          FileUtil.imgorvideoOutput(sPath, context);


      } catch (Exception e) {
        mSaveMessage = context.getString(R.string.save_file_fail);
        e.printStackTrace();

      }
      if (!AppAllUseUtil.getInstance().isShareDownload(netUrl))
        ToastUtils.showEventBus(mSaveMessage);
    }
  };


  /**
   * The name argument is stored as sPath and path as sName. sName becomes the file name for
   * withSafDownload and resolveInDir, and sPath the directory argument.
   */
  public static void donwloadImg(Context mcontext, String murl, String name,
                                 String path, String cookie, String refer) {
    // All state lives in static fields read by one shared Runnable, so each thread sets them and
    // saves under the Runnable's lock: a second call waits until the first save has finished.
    new Thread(new Runnable() {
      @Override
      public void run() {
        synchronized (saveFileRunnable) {
          context = mcontext;
          netUrl = murl;
          sName = path;
          sPath = name;
          sCookie = cookie;
          sRefer = refer;
          saveFileRunnable.run();
        }
      }
    }).start();
  }

  /**
   * tip posts a sticky InJiexiInputEvent at progress 50 before decoding. A data URI that does not
   * split into exactly two parts on "," returns early without any PicInputEvent.
   */
  public static void GenerateImage(String from, String base64ImageData, String path, String name, boolean tip) {

    try {
      if (tip) {
        InJiexiInputEvent inJiexiInputEvent = new InJiexiInputEvent();
        inJiexiInputEvent.setUrl(from);
        inJiexiInputEvent.setProgress(50);
        EventBus.getDefault().postSticky(inJiexiInputEvent);

      }
      try {
        // 分割前缀
        String[] parts = base64ImageData.split(",");

        if (parts.length != 2) {
          System.err.println("Invalid data URI format.");
          return;
        }

        String prefix = parts[0];
        String data = parts[1];

        // 提取媒体类型
        String mediaType = prefix.substring(5); // 移除开头的"data:"

        // 判断是否是Base64编码
        boolean isBase64 = mediaType.contains("base64");

        EventBus.getDefault().post(new PicInputEvent(from, 20));

        FileUtil.withSafDownload(from, name, new FileUtil.safTrueDownload() {
          @Override
          public void done(String dir) {
            try {
              // 解码数据
              byte[] b;
              if (isBase64) {
                b = Base64.decode(data, Base64.DEFAULT);
              } else {
                // URL解码
                String decodedData = URLDecoder.decode(data, StandardCharsets.UTF_8.toString());
                b = decodedData.getBytes(StandardCharsets.UTF_8);
              }

              for (int i = 0; i < b.length; ++i) {
                if (b[i] < 0)
                {
                  b[i] += 256;
                }
              }
              // 创建新的文件，将字节数组写入其中
              File currentFile = resolveInDir(dir, name);
              OutputStream fos = new FileOutputStream(currentFile);

              fos.write(b);
              fos.flush();
              fos.close();
              EventBus.getDefault().post(new PicInputEvent(from, 100));


            } catch (Exception e) {
              EventBus.getDefault().post(new PicInputEvent(from, -1));
              e.printStackTrace();
            }
          }
        }, path);


      } catch (Exception e) {
        System.err.println("无法解码base64数据：" + e.getMessage());
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

  }


  /**
   * Resolves both the target and dir to canonical paths and requires the target to start with dir
   * plus a separator. A name such as "../x.png" throws IOException. The added separator stops
   * "/a/dirX/f" from matching a dir of "/a/dir".
   */
  private static File resolveInDir(String dir, String name) throws IOException {
    File target = new File(dir + "/" + name);
    String basePath = new File(dir + "/").getCanonicalPath();
    String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
    if (!target.getCanonicalPath().startsWith(prefix)) {
      throw new IOException("Invalid file name: " + name);
    }
    return target;
  }

  /**
   * Deletes nothing itself: it marks filePath in stopFlag, and saveFileInputStream checks that
   * mark at its progress ticks and stops copying.
   */
  public static void deleteFile(String filePath) {
    try {
      stopFlag.put(filePath, true);

    } catch (Exception e) {
    }

  }

  /**
   * Empties every stop mark, so later saves to paths marked before are no longer stopped.
   */
  public static void clearStopFlag() {
    try {
      stopFlag.clear();

    } catch (Exception e) {
    }
  }

  /**
   * timeCache and sizeCache are keyed by the MD5 of the URL and hold the time and read count of
   * the last progress report. stopFlag is keyed by output path.
   */
  static HashMap<String, Long> timeCache = new HashMap<>();
  static HashMap<String, Long> sizeCache = new HashMap<>();
  static HashMap<String, Boolean> stopFlag = new HashMap<>();


  /**
   * totalLength is treated as bytes, while chunkLength counts reads, each taken as about 1000
   * bytes. With totalLength 10,000,000 and 5,000 reads, progress is 1000*100*5000/10,000,000 = 50.
   * Stop marks and progress are checked only when mcb is non-null.
   */
  public static void saveFileInputStream(InputStream inputStream, String pathname, String url, long totalLength, Context context, CallBack mcb) {
    try {
      // A zero length becomes 100 so the progress division never divides by zero.
      if (totalLength == 0) totalLength = 100;
      byte[] bytes = new byte[1024];
      int index = 0;
      long chunkLength = 0;
      OutputStream downloadFile = null;
      String filename = URLUtil.guessFileName(pathname, "", "");
      // Paths inside this app's own external data folder are opened directly; any other path
      // writes a file named by guessFileName into the tree URI saved in preferences.
      if (pathname.startsWith("/storage/emulated/0/Android/data/" + context.getPackageName())) {
        downloadFile = new FileOutputStream(pathname);
      } else {
        downloadFile = getOutputStream(context, filename);
      }
      if (downloadFile == null) {
        if (mcb != null)
          mcb.res(-1, "-1", -1);

        ToastUtils.showEventBus(BaseApplication.getAppContext().getString(R.string.errorpath));
        return;
      }

      while ((index = inputStream.read(bytes)) != -1) {
        downloadFile.write(bytes, 0, index);
        downloadFile.flush();
        chunkLength = chunkLength + 1;
        if (mcb != null) {
          String md5url = HashUtils.md5(url);

          // The first read for a URL with no timeCache entry reports at once through the else
          // branch; after that, reports come at most once per second.
          if (timeCache.containsKey(md5url)) {
            if ((System.currentTimeMillis() - timeCache.get(md5url)) > 1000) {
              if (stopFlag.containsKey(pathname) && stopFlag.get(pathname)) {

                break;

              }
              long progess = 1000 * 100 * chunkLength / totalLength;
              Log.e("flength", chunkLength + "::" + progess);
              if (sizeCache.containsKey(md5url)) {
                long diff = chunkLength - sizeCache.get(md5url);
                long timediff = System.currentTimeMillis() - timeCache.get(md5url);
                // diff reads times 1000 bytes times 1000 ms per second, divided by elapsed ms. For
                // example, 2000 reads in 1000 ms gives 2,000,000 bytes per second.
                long speed = (1000 * 1000 * diff / timediff);
                String currentSpeed = FileUtil.formatFileSize(speed) + "/s";
                try {
                  mcb.res((int) progess, currentSpeed, chunkLength * 1000);
                } catch (Exception e) {

                }
              }
              timeCache.put(md5url, System.currentTimeMillis());
              sizeCache.put(md5url, chunkLength);

              // Only values in 1..100 reach the snackbar, and the update is posted to the
              // application handler rather than run on this thread.
              if (progess > 0 && progess <= 100) {
                try {
                  BaseApplication.getAppContext().getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                      try {
                        SnackUtil.getInstance().setDownloadProgress(context, progess + "");
                      } catch (Exception e) {

                      }
                    }
                  });

                } catch (Exception e) {
                  e.printStackTrace();
                }
              }


            }
          } else {
            if (stopFlag.containsKey(pathname) && stopFlag.get(pathname)) {

              break;

            }
            long progess = 1000 * 100 * chunkLength / totalLength;
            Log.e("flength", chunkLength + "::" + progess);
            if (sizeCache.containsKey(md5url)) {
              long diff = chunkLength - sizeCache.get(md5url);
              long timediff = System.currentTimeMillis() - timeCache.get(md5url);
              long speed = (1000 * 1000 * diff / timediff);
              String currentSpeed = FileUtil.formatFileSize(speed) + "/s";
              try {
                mcb.res((int) progess, currentSpeed, chunkLength * 1000);
              } catch (Exception e) {

              }
            }
            timeCache.put(md5url, System.currentTimeMillis());
            sizeCache.put(md5url, chunkLength);

            if (progess > 0 && progess <= 100) {
              try {
                BaseApplication.getAppContext().getHandler().post(new Runnable() {
                  @Override
                  public void run() {
                    try {
                      SnackUtil.getInstance().setDownloadProgress(context, progess + "");
                    } catch (Exception e) {

                    }
                  }
                });

              } catch (Exception e) {
                e.printStackTrace();
              }
            }

          }
        }
      }
      if (mcb != null)
        mcb.res(100, "", chunkLength * 1000);
      downloadFile.close();
      inputStream.close();
      String preViewFileName = com.norvanex.modulebase.utils.AppAllUseUtil.getInstance().getPreViewFileName();

      // When the file is the one being previewed, its URL stays in the download cache; otherwise
      // the entry is removed.
      if (TextUtils.equals(preViewFileName, filename)) {
        return;
      }
      //删除缓存

      LruCache cache = com.norvanex.modulebase.utils.AppAllUseUtil.getInstance().getDownloadCache();
      cache.remove(url);

    } catch (Exception e) {
      e.printStackTrace();
    }
  }


  /**
   * Returns null when the saved tree URI gives no DocumentFile path, when createFile fails, or on
   * any exception, so callers must check for null.
   */
  private static OutputStream getOutputStream(Context context, String filename) {
    OutputStream downloadFile = null;
    try {
      String savedDirUri = UserPreference.read(UserPreference.UP_DOWNLOAD_URL, "");
      String extension = null;
      Uri sDir = Uri.parse(savedDirUri);
      DocumentFile sDirFile = DocumentFile.fromTreeUri(BaseApplication.getAppContext(), sDir);
      if (sDirFile != null) {
        extension = FileUtil.getExtension(filename);
        DocumentFile fileResult =
                sDirFile.createFile(FileUtil.getMimeTypeFromExtension(extension), filename);
        if (null == fileResult) {
          return null;
        }
        downloadFile = BaseApplication.getAppContext().getContentResolver().openOutputStream(fileResult.getUri());
      }

    } catch (Exception e) {
      e.printStackTrace();
    }
    return downloadFile;
  }


  /**
   * Writes the buffer's remaining bytes from its current position and leaves the buffer at its
   * limit. The file at pathname is created first in every case, even when the data goes to the
   * tree URI. A null stream from getOutputStream throws inside the try, and the catch prints it.
   */
  public static void saveFileByteBuffer(
          ByteBuffer byteBuffer, String pathname, String url, long length, Context context) {
    File file = new File(pathname);
    if (!file.exists()) {
      try {
        file.createNewFile();
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    OutputStream outputStream = null;
    try {
      String defaultDownload = FileUtil.getDownloadPath();
      String filename = file.getName();
      String parent = file.getParent();
      if (TextUtils.equals(parent, defaultDownload)) {
        outputStream = new FileOutputStream(pathname);
      } else {
        outputStream = getOutputStream(context, filename);
      }


      byte[] data = new byte[byteBuffer.remaining()];
      byteBuffer.get(data);
      outputStream.write(data);

    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      if (outputStream != null) {
        try {
          outputStream.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }

    // The URL is removed from the download cache whether or not the write succeeded.
    LruCache cache = com.norvanex.modulebase.utils.AppAllUseUtil.getInstance().getDownloadCache();

    cache.remove(url);

  }


}
