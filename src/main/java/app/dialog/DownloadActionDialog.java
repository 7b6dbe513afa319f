/*
 * Shows a bottom action sheet for one downloaded file, with a header holding its name, a size and
 * date line and its full path, and menu rows to share it, return to its source page, copy the
 * download link, open it with another app and delete it. The constructor builds everything once
 * from the DownloadV2Bean. The header's rename icon opens an input dialog whose OK button runs
 * renameFile, which renames the file on disk, saves the bean through DownloadDao and refreshes the
 * header texts. Delete and rename results reach the caller through DownloadActionListener, which
 * setListener may set after construction because the callbacks read the field only when they are
 * clicked.
 */
package app.dialog;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.example.moduledatabase.sql.model.DownloadV2Bean;
import com.geek.thread.GeekThreadPools;
import com.kongzue.dialog.interfaces.OnInputDialogButtonClickListener;
import com.kongzue.dialog.util.BaseDialog;
import com.kongzue.dialog.v3.InputDialog;
import com.norvanex.modulebase.events.HomeActivityEvent;
import com.norvanex.modulebase.globalvariable.BaseApplication;
import com.norvanex.modulebase.views.ActionSheet;
import com.norvanex.modulemain.R;

import documentfile.DocumentFileCompat;

import org.greenrobot.eventbus.EventBus;

import java.io.File;

import app.util.AppUtils;
import app.util.FileOpener;
import app.util.FileUtils;
import app.util.ThemeUtils;
import app.util.ToastUtils;

import per.goweii.anylayer.AnyLayer;

import app.database.dao.DownloadDao;

public class DownloadActionDialog extends ActionSheet {

    // 颜色常量
    private static final int COLOR_SLATE_800 = Color.parseColor("#1F2937");
    private static final int COLOR_RED_500 = Color.parseColor("#EF4444");
    private static final int COLOR_GRAY_900 = Color.parseColor("#111827");
    private static final int COLOR_GRAY_500 = Color.parseColor("#6B7280");
    private static final int COLOR_INDIGO_600 = Color.parseColor("#3148D9");

    /**
     * The record shown in the sheet, kept by reference: renameFile changes its file name in place,
     * so the object the caller passed in ends up with the new name.
     */
    private final DownloadV2Bean bean;
    /**
     * Optional: when it is null, delete only closes the sheet, while rename still changes the file
     * on disk and in the database.
     */
    private DownloadActionListener listener;

    /**
     * onDelete only reports the request, since the sheet deletes nothing itself; onRename fires
     * after both the file and the stored record already carry the new name.
     */
    public interface DownloadActionListener {
        void onDelete(DownloadV2Bean bean);
        void onRename(DownloadV2Bean bean, String newName);
    }

    public DownloadActionDialog(Context context, DownloadV2Bean bean) {
        super(context);
        this.bean = bean;

        // 判断夜间模式
        boolean nightMode = BaseApplication.getAppContext().getNightModeParent();
        // Every row except delete uses menuTextColor; the delete row uses the red variant of the
        // same night or day choice.
        int menuTextColor = nightMode ? ThemeUtils.colorLight : COLOR_SLATE_800;
        int deleteTextColor = nightMode ? ThemeUtils.colorRed : COLOR_RED_500;

        // 设置样式
        setCornerRadius(0.05f).setDimColor(nightMode ? ThemeUtils.colorOverlay : ThemeUtils.colorShadow);

        // 添加自定义头部
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated without a parent; setHeaderView below attaches it to the sheet.
        View header = inflater.inflate(R.layout.layout_download_action_header, null);

        TextView tvTitle = header.findViewById(R.id.tv_header_title);
        TextView tvSubtitle = header.findViewById(R.id.tv_header_subtitle);
        TextView tvSubtitle2 = header.findViewById(R.id.tv_header_sub_subtitle);
        ImageView ivRename = header.findViewById(R.id.iv_rename);

        // 处理文件大小和日期
        String fileSize;
        // Starts empty so that a failed parse leaves the subtitle without a date.
        String dateTime = "";

        try {
            // The text from bean.getSize() must parse as a long before it is formatted as a size. If it
            // does not, the catch block shows the raw text instead.
            long millis = Long.parseLong(bean.getSize().trim());
            fileSize = FileUtils.formatFileSize(millis);
            // The three appended zeros multiply bean.getDate() by 1000. For example, "1700000000"
            // becomes 1700000000000.
            dateTime = DateUtils.formatDateTime(
                    context,
                    Long.parseLong(bean.getDate() + "000"),
                    65561
            );
        } catch (Exception e) {
            // If either parse fails, the size falls back to the raw bean.getSize() text. This also
            // replaces a size that was already formatted when only the date parse failed. dateTime
            // stays empty, so the subtitle below shows the size alone.
            fileSize = bean.getSize();
        }

        // With a formatted date, the subtitle is the string resource filled with the size and then
        // the date; otherwise it is the size text alone.
        String subTitle = !TextUtils.isEmpty(dateTime)
                ? context.getString(R.string.download_action_file_info, fileSize, dateTime)
                : fileSize;

        // The full path is the folder from bean.getSavePath() joined to the file name from bean.getFileName(). The
        // share, open and rename actions build the same path.
        String path = bean.getSavePath() + File.separator + bean.getFileName();

        tvTitle.setText(bean.getFileName());
        tvSubtitle.setText(subTitle);
        tvSubtitle2.setText(path);

        // 设置文字颜色
        applyTextColors(nightMode, tvTitle, tvSubtitle, tvSubtitle2);

        // 路径点击复制
        tvSubtitle2.setOnClickListener(v ->
                AppUtils.copyText(context, path, context.getString(R.string.copyok)));

        // 重命名
        ivRename.setOnClickListener(v -> showRenameDialog(context, tvTitle, tvSubtitle2));

        setHeaderView(header);

        // 菜单项：分享文件
        addMenu(R.drawable.ic_share_blue, R.drawable.bg_circle_blue_50, 10,
                context.getString(R.string.download_action_share_file), menuTextColor, false,
                sheet -> {
                    // Shares the file name together with the same full path that the header shows.
                    FileOpener fileOpener = new FileOpener(context);
                    fileOpener.shareFile(bean.getFileName(), bean.getSavePath() + File.separator + bean.getFileName());
                    sheet.dismiss();
                });

        // 菜单项：返回原网页
        addMenu(R.drawable.ic_web_indigo, R.drawable.bg_circle_indigo_50, 10,
                context.getString(R.string.openorigin), menuTextColor, false,
                sheet -> {
                    // With no source page URL only a toast appears; in both branches the sheet is
                    // dismissed afterwards.
                    if (!TextUtils.isEmpty(bean.getWeburl())) {
                        // Posts a TOURL event carrying the page URL on the default EventBus, then
                        // finishes the hosting activity when one is still attached.
                        EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.TOURL, bean.getWeburl()));
                        if (getActivity() != null) {
                            getActivity().finish();
                        }
                    } else {
                        Toast.makeText(context, R.string.download_action_no_original_page, Toast.LENGTH_SHORT).show();
                    }
                    sheet.dismiss();
                });

        // 菜单项：复制下载链接
        addMenu(R.drawable.ic_link_amber, R.drawable.bg_circle_amber_50, 10,
                context.getString(R.string.copydownlink), menuTextColor, false,
                sheet -> {
                    AppUtils.copyText(context, bean.getUrl(), context.getString(R.string.copyok));
                    sheet.dismiss();
                });

        // 菜单项：用其他应用打开
        addMenu(R.drawable.ic_open_purple, R.drawable.bg_circle_purple_50, 10,
                context.getString(R.string.download_action_open_with_other_apps), menuTextColor, true,
                sheet -> {
                    // The MIME type lookup runs on the GeekThread pool, off the UI thread, and the
                    // result goes back to the UI thread for openWithOtherApp; if the sheet's
                    // activity is gone by then, nothing opens.
                    GeekThreadPools.executeWithGeekThreadPool(() -> {
                        String mimeType = FileUtils.getMimeType(bean.getSavePath() + File.separator + bean.getFileName());
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(() -> {
                                FileUtils.openWithOtherApp(mimeType, getActivity());
                            });
                        }
                    });
                    // Runs right away, without waiting for the background lookup to finish.
                    sheet.dismiss();
                });

        // 菜单项：删除文件
        addMenu(R.drawable.ic_delete_red, R.drawable.bg_circle_red_50, 10,
                context.getString(R.string.download_action_delete_file), deleteTextColor, false,
                sheet -> {
                    // 先关闭ActionSheet再回调删除
                    sheet.dismiss();
                    if (listener != null) {
                        listener.onDelete(bean);
                    }
                });
    }

    /**
     * 应用文字颜色（统一处理夜间/日间模式颜色）
     */
    private void applyTextColors(boolean isNightMode, TextView titleTextView, TextView subtitleTextView, TextView subtitle2TextView) {
        // Title, size and date line, and path each take the night ThemeUtils color or the matching
        // day constant.
        titleTextView.setTextColor(isNightMode ? ThemeUtils.colorLight : COLOR_GRAY_900);
        subtitleTextView.setTextColor(isNightMode ? ThemeUtils.colorGray : COLOR_GRAY_500);
        subtitle2TextView.setTextColor(isNightMode ? ThemeUtils.colorBlue : COLOR_INDIGO_600);
    }

    /**
     * 显示重命名对话框
     */
    private void showRenameDialog(Context context, TextView tvTitle, TextView tvSubtitle2) {
        // 获取 AppCompatActivity：优先使用 activity 上下文，其次使用传入的 context
        androidx.appcompat.app.AppCompatActivity activity = null;
        // getActivity() is tried first and the constructor's context second, because
        // InputDialog.build is given an AppCompatActivity; with neither, a rename-failed toast
        // shows and no dialog opens.
        if (getActivity() instanceof androidx.appcompat.app.AppCompatActivity) {
            activity = (androidx.appcompat.app.AppCompatActivity) getActivity();
        } else if (context instanceof androidx.appcompat.app.AppCompatActivity) {
            activity = (androidx.appcompat.app.AppCompatActivity) context;
        }

        if (activity == null) {
            // 无法获取 AppCompatActivity 时，给出提示
            android.widget.Toast.makeText(context, R.string.download_action_rename_failed, android.widget.Toast.LENGTH_SHORT).show();
            return;
        }

        // The input starts with the current file name, and the OK listener returns renameFile's
        // result unchanged.
        com.kongzue.dialog.v3.InputDialog.build(activity)
                .setTitle(R.string.tip)
                .setMessage(R.string.copyfilename)
                .setHintText(R.string.please_input)
                .setInputText(bean.getFileName())
                .setCancelable(true)
                .setCancelButton(R.string.cancel)
                .setOkButton(R.string.sure, new com.kongzue.dialog.interfaces.OnInputDialogButtonClickListener() {
                    @Override
                    public boolean onClick(com.kongzue.dialog.util.BaseDialog baseDialog, android.view.View v, String inputStr) {
                        return renameFile(context, tvTitle, tvSubtitle2, inputStr);
                    }
                })
                .show();
    }

    /**
     * 重命名文件
     */
    private boolean renameFile(Context context, TextView tvTitle, TextView tvSubtitle2, String newFileName) {
        // A null input counts as empty and surrounding whitespace is dropped, so "  a.txt "
        // becomes "a.txt".
        String finalFileName = newFileName == null ? "" : newFileName.trim();

        if (TextUtils.isEmpty(finalFileName)) {
            // An empty name returns true like every other rejection or failure path below.
            android.widget.Toast.makeText(context, R.string.download_action_file_name_empty, android.widget.Toast.LENGTH_SHORT).show();
            return true;
        }

        // 如果文件名没有改变，直接返回
        if (finalFileName.equals(bean.getFileName())) {
            // An unchanged name returns false, with no disk, database, listener or UI work.
            return false;
        }

        // 检查下载完成状态
        if (!bean.getStatus().equals("taskComplete") && !"100".equals(bean.getPercent())) {
            // Reached only when the status is not "taskComplete" and the percent is not "100";
            // either one on its own lets the rename go ahead, e.g. status "downloading" with
            // percent "100".
            ToastUtils.showGlobalToast(context.getString(R.string.wait_downloaded));
            return true;
        }

        // The target stays in the same folder, so only the name changes.
        File destFile = new File(bean.getSavePath() + File.separator + finalFileName);

        // 检查文件是否已存在
        if (destFile.exists()) {
            // An existing file at the target name stops the rename before anything on disk is
            // touched.
            AnyLayer.toast()
                    .message(context.getString(R.string.file_exise))
                    .textColorInt(android.graphics.Color.WHITE)
                    .backgroundColorRes(R.color.colorAccent)
                    .gravity(android.view.Gravity.CENTER)
                    .show();
            return true;
        }

        try {
            boolean renamed;
            // Save paths outside this app's own Android/data folder under the storage root are
            // renamed through a document URI, and paths inside it with File.renameTo; for package
            // p, a path under "<root>/Android/data/p" takes the File branch.
            if (!bean.getSavePath().startsWith(FileUtils.getStorageRoot() + "/Android/data/" + BaseApplication.getAppContext().getPackageName())) {
                // SAF 模式重命名
                String fileUri = FileUtils.getDocumentUri(bean.getSavePath() + File.separator + bean.getFileName());
                // An empty URI means no document was found for the current path, so the rename
                // stops with a toast.
                if (TextUtils.isEmpty(fileUri)) {
                    ToastUtils.showGlobalToast(context.getString(R.string.save_sd_card_fail));
                    return true;
                }

                DocumentFileCompat df = DocumentFileCompat.fromUri(
                        BaseApplication.getAppContext(),
                        Uri.parse(fileUri)
                );

                // A null DocumentFileCompat counts as a failed rename.
                renamed = df != null && df.renameTo(finalFileName);
            } else {
                // 普通文件重命名
                renamed = new File(bean.getSavePath() + File.separator + bean.getFileName()).renameTo(destFile);
            }
            if (!renamed) {
                android.widget.Toast.makeText(context, R.string.download_action_rename_failed, android.widget.Toast.LENGTH_SHORT).show();
                return true;
            }

            // 更新数据
            bean.setFileName(finalFileName);
            // The bean gets the new name before dao.update so that the stored record matches the
            // disk, and the listener then receives that updated bean.
            DownloadDao dao = new DownloadDao(context);
            dao.update(bean);

            if (listener != null) {
                listener.onRename(bean, finalFileName);
            }

            // 更新UI
            tvTitle.setText(finalFileName);
            // The path is rebuilt the same way as in the constructor, using the new name.
            tvSubtitle2.setText(bean.getSavePath() + File.separator + finalFileName);

            // False marks success, the same result as the unchanged-name case.
            return false;

        } catch (Exception e) {
            // Exceptions from the URI lookup, either rename or the database update end here; if
            // only dao.update throws, the in-memory bean already carries the new name.
            e.printStackTrace();
            android.widget.Toast.makeText(context, R.string.download_action_rename_failed, android.widget.Toast.LENGTH_SHORT).show();
            return true;
        }
    }

    /**
     * Returns this so it can be chained onto the constructor.
     */
    public DownloadActionDialog setListener(DownloadActionListener listener) {
        this.listener = listener;
        return this;
    }
}
