/*
 * Collects a complaint text in an input dialog and posts it as a form to
 * ApiUrls.getWhiteSet2Url(), together with the constructor's title and the current user's email
 * when one is available. The constructor builds the custom view and the dialog once through
 * initDialog, and later calls to show() reuse them. Pressing OK with non-empty input calls submit,
 * which enqueues the request on OkHttp. When a response arrives, submit shows a message dialog and
 * then dismisses this dialog on the UI thread.
 */
package app.image;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.kongzue.dialog.interfaces.OnInputDialogButtonClickListener;
import com.kongzue.dialog.util.BaseDialog;
import com.kongzue.dialog.v3.InputDialog;
import com.kongzue.dialog.v3.MessageDialog;
import com.norvanex.modulebase.events.UserMsgBean;
import com.norvanex.modulenetrequest.R;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import app.urls.ApiUrls;
import app.util.FileUtils;
import app.util.ToastUtils;

import app.menu.UserSession;

public class FeedbackDialog {

    private final Activity activity;
    private final String title;
    private View contentView;
    InputDialog dialog;
    private TextView tv_pic;
    private String imageUrl = "";
    /**
     * Body text used only while the dialog is being built. Null or empty falls back to the tousu_4
     * string. The constructor builds the dialog straight away, so assigning this later has no
     * effect on the dialog already built.
     */
    String message = null;

    /**
     * The activity must be an AppCompatActivity, because initDialog (run here through init) and
     * the response dialog in submit both cast it.
     */
    public FeedbackDialog(Activity activity, String title) {
        this.activity = activity;
        this.title = title;
        init();
    }

    private void initDialog() {
        // The constructor has already built everything, so this guard turns later calls from
        // show() into no-ops instead of inflating a second view.
        if (contentView != null) {
            return;
        }
        contentView = LayoutInflater.from(activity).inflate(com.norvanex.modulebase.R.layout.tousu_layout, null);
        tv_pic = contentView.findViewById(com.norvanex.modulebase.R.id.tv_pic);
        tv_pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FileUtils.checkStoragePermission(activity, activity.getString(R.string.permission_tousu));
            }
        });

        dialog = InputDialog.build((AppCompatActivity) activity);
        dialog.setCustomView(contentView)
                .setTitle(activity.getString(com.norvanex.modulebase.R.string.tousu_1) + title
                        + activity.getString(com.norvanex.modulebase.R.string.tousu_2))
                .setMessage(TextUtils.isEmpty(message) ? activity.getString(com.norvanex.modulebase.R.string.tousu_4) : message)
                .setOkButton(com.norvanex.modulebase.R.string.sure, new OnInputDialogButtonClickListener() {
                    @Override
                    public boolean onClick(BaseDialog baseDialog, View v, String inputStr) {
                        // Empty input only shows a toast and sends nothing.
                        if (TextUtils.isEmpty(inputStr)) {
                            ToastUtils.showGlobalToast((activity.getString(com.norvanex.modulebase.R.string.cannotnull)));
                        } else {
                            submit(inputStr);
                        }
                        return false;
                    }
                })
                .setCancelButton(com.norvanex.modulebase.R.string.cancel)
                .setCancelable(true);
    }


    public void dismiss() {
        if (dialog != null && dialog.isShow) {
            dialog.doDismiss();
        }

    }

    /**
     * When the dialog exists, its message is cleared and the view redrawn. Otherwise only the
     * field is cleared, so a later build uses the default text. In both cases the picture label is
     * hidden.
     */
    public void reset() {
        if (dialog != null) {
            dialog.setMessage(null);
            dialog.refreshView();
        }else {
            message = null;
        }
        tv_pic.setVisibility(View.GONE);
    }

    public void init() {
        initDialog();
    }

    public void setHint(String text) {
        dialog.setHintText(text);
    }

    public void show() {
        initDialog();
        dialog.show();
    }

    public void submit(String text) {
        try {
            // When a user is returned, the email is appended, so input X is sent as X-email:
            // followed by the address. An exception from the lookup is printed and the text is
            // sent unchanged.
            UserMsgBean userMsgBean = UserSession.getCurrentUser();
            if (userMsgBean != null) {
                text = text + "-email:" + userMsgBean.getEmail();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        FormBody formBody;
        formBody = new FormBody.Builder()
                .add("liyou", text)
                .add("title", title)
                .add("img", imageUrl)
                .build();
        Request request = new Request.Builder()
                .url(ApiUrls.getWhiteSet2Url())
                .post(formBody)
                .build();
        // Each submit uses a new client. On a network failure nothing is shown and the dialog
        // stays open.
        new OkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read and discarded, and string() also closes it. The success dialog
                // appears for any HTTP status.
                response.body().string();
                MessageDialog.show(
                        (AppCompatActivity) activity,
                        activity.getString(com.norvanex.modulebase.R.string.tip),
                        activity.getResources().getString(com.norvanex.modulebase.R.string.tousu)
                );
                // The callback runs on an OkHttp worker thread, so dismiss is posted to the UI
                // thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismiss();
                    }
                });
            }
        });
    }

}
