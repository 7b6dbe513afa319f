/*
 * Builds a complaint dialog whose title wraps the given title. The user types a reason and can
 * open an image file chooser, and the reason is posted to a server as a form. The constructor
 * inflates the custom view and configures one InputDialog, and show() reuses that dialog because
 * initView returns early once the view exists. Pressing OK with text calls submit, which appends
 * the session email if there is one and sends an asynchronous OkHttp POST. When the response
 * arrives, submit shows a tip dialog and closes the input dialog on the UI thread. The Activity
 * passed in must be an AppCompatActivity, because it is cast to one when the dialog is built and
 * again when the response arrives.
 */
package com.norvanex.modulenetrequest.utils;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.menu.UserSession;
import com.kongzue.dialog.interfaces.OnInputDialogButtonClickListener;
import com.kongzue.dialog.util.BaseDialog;
import com.kongzue.dialog.v3.InputDialog;
import com.kongzue.dialog.v3.MessageDialog;
import com.norvanex.modulebase.R;
import com.norvanex.modulebase.events.UserMsgBean;
import com.norvanex.modulebase.utils.FileUtil;
import app.util.ToastUtils;
import com.norvanex.modulenetrequest.ServiceApi;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class TousuUtil {

    private final Activity mContext;
    InputDialog mBuild;
    private final String mTitle;
    private View mMDrawercontentView;
    private String mFileUrl = "";
    private TextView mTv_pic;
    /**
     * Read only while the dialog is being built, and the constructor builds it while this is still
     * null, so the default tousu_4 message is what appears.
     */
    String startMsg = null;

    private static TousuUtil mInstance = null;


    public TousuUtil(Activity activity, String title) {
        this.mContext = activity;
        this.mTitle = title;
        init();
    }


    public void init() {
        initView();
    }


    private void initView() {
        // Makes initView idempotent, so calling show() repeatedly reuses the first dialog and its
        // listeners instead of building new ones.
        if (mMDrawercontentView != null) {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(mContext);
        mMDrawercontentView = inflater.inflate(R.layout.tousu_layout, null);
        mTv_pic = (TextView) mMDrawercontentView.findViewById(R.id.tv_pic);
        mTv_pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FileUtil.openFileChooser(mContext, "image/*", mContext.getString(R.string.permission_tousu));
            }
        });

        // Runs from the constructor, so a host that is not an AppCompatActivity fails with
        // ClassCastException as soon as the object is created.
        mBuild = InputDialog.build((AppCompatActivity) mContext);
        mBuild.setCustomView(mMDrawercontentView)
                //传入自定义布局与布局内的处理对象用于对弹窗进行必要的控件事件绑定和方法调用
                .setTitle(mContext.getString(R.string.tousu_1) + mTitle + mContext.getString(R.string.tousu_2))
                //标题
                .setMessage(TextUtils.isEmpty(startMsg) ? mContext.getString(R.string.tousu_4) : startMsg)
                //提示文本
                .setOkButton(R.string.sure, new OnInputDialogButtonClickListener() {
                    @Override
                    public boolean onClick(BaseDialog baseDialog, View v, String inputStr) {
                        //v是按钮的视图对象，inputStr是输入框中的文本
                        if (TextUtils.isEmpty(inputStr)) {
                            // Empty input only shows a toast, and the dialog stays open for
                            // another try.
                            ToastUtils.showEventBus(mContext.getString(R.string.cannotnull));
                        } else {
                            submit(inputStr);
                        }
                        // Because of this, the dialog stays open after submit too; it is closed
                        // only by dismiss() when the server response arrives.
                        return false; //false则点击按钮后不会关闭对话框，true为关闭
                    }
                })
                .setCancelButton(R.string.cancel)
                .setCancelable(true);
    }

    /**
     * Clears the message text and hides the picture button but leaves the dialog showing; startMsg
     * is reset only if the dialog was never built.
     */
    public void hide() {
        if (mBuild != null) {
            mBuild.setMessage(null);
            mBuild.refreshView();
        } else {
            startMsg = null;
        }
        mTv_pic.setVisibility(View.GONE);
    }

    /**
     * Sets the input field's hint text, not the dialog title.
     */
    public void setEtTitle(String title) {
        mBuild.setHintText(title);
    }

    public void dismiss() {
        // The isShow check skips doDismiss when the dialog is not currently on screen.
        if (mBuild != null && mBuild.isShow) {
            mBuild.doDismiss();
        }
    }

    public void show() {
        initView();
        mBuild.show();
    }

    public void submit(String s) {
        try {
            UserMsgBean userInfo = UserSession.getUserInfo();
            if (userInfo != null) {
                String mailbox = userInfo.getMailbox();
                s = s + "-email:" + mailbox;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // mFileUrl starts as "" and nothing shown here assigns it. The "img" field is therefore
        // sent as an empty value unless something else sets it.
        RequestBody formBody = new FormBody.Builder()
                .add("liyou", s)
                .add("title", mTitle)
                .add("img", mFileUrl)
                .build();

        final Request request = new Request.Builder()
                .url(ServiceApi.getTousu2())
                .post(formBody)
                .build();

        // A new client is created for each submit.
        final OkHttpClient mClient = new OkHttpClient();
        final Call call = mClient.newCall(request);
        call.enqueue(new Callback() {
            // Failures are ignored, so the dialog stays open with no message.
            @Override
            public void onFailure(Call call, IOException e) {
                //失败的回调
            }

            //请求成功
            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // The body is read and discarded, and the status code is not checked, so any
                // response that arrives shows the tip.
                response.body().string();
                MessageDialog.show((AppCompatActivity) mContext, mContext.getString(R.string.tip), mContext.getResources().getString(R.string.tousu));

                //在主线程中的操作 UI线程
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismiss();
                    }
                });
            }
        });
    }

}
