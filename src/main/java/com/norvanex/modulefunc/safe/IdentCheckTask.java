/*
 * Runs a two-stage site check. First, five lookup requests are started in parallel through
 * IdentProbe objects that share one OkHttp client, a response array and a latch. run() waits for
 * all five, then parses the JSON replies into display strings and form fields. The parsed values
 * go to checker.safeUtil.infoItems and the grid on the UI thread. The collected fields are then
 * posted to an analysis endpoint, and its reply chooses the banner text and the safe or danger
 * styling. A missing, failed or unparseable reply falls back to default string resources instead
 * of stopping the task.
 */
package com.norvanex.modulefunc.safe;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.geek.thread.GeekThreadPools;
import com.norvanex.modulefunc.R;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * 网站标识检查任务
 */
class IdentCheckTask implements Runnable {
    /**
     * Supplies the URL, title and views this task reads, plus safeUtil, whose context and shared
     * result state it updates.
     */
    final IdentChecker checker;
    final String host;
    
    IdentCheckTask(IdentChecker checker,String host) {
        this.checker = checker;
        this.host = host;
    }

    @Override
    public void run() {
        try {
            // 并行执行5个IO请求
            String[] responses = new String[5];
            // Position in this array is the slot index passed to each probe. The parsing below
            // reads responses[0] as ICP through responses[4] as Baidu, so the two orders must stay
            // in step.
            String[] apis = {"/safe/getIcp", "/safe/getWhois", "/safe/getPing", "/safe/getWxfh", "/safe/getBaidu"};
            // The count of 5 must match the array sizes and the loop bound. With no timeout given,
            // await below returns only once the count reaches zero or the thread is interrupted.
            CountDownLatch latch = new CountDownLatch(5);
            
            // One client with 15-second connect and read timeouts is shared by all five probes,
            // and it is later derived for the analysis call.
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(15, TimeUnit.SECONDS)
                    .build();
            
            for (int i = 0; i < 5; i++) {
                final int index = i;
                GeekThreadPools.executeWithGeekThreadPool(new IdentProbe(this, apis, index, client, responses, latch));
            }
            
            // On interruption the task goes on with whatever slots are filled. Null or empty slots
            // are skipped by the isEmpty checks and keep their defaults.
            try {
                latch.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            
            // 各项结果的默认显示文本
            String resIcp = checker.safeUtil.mContext.getString(R.string.safe_ident_no_icp_record);
            String resCert = checker.safeUtil.mContext.getString(R.string.unknow);
            if (checker.url.startsWith("https")) {
                resCert = checker.safeUtil.mContext.getString(R.string.safe_ident_secure_connection);
            } else if (checker.url.startsWith("http")) {
                resCert = checker.safeUtil.mContext.getString(R.string.safe_ident_unencrypted_connection);
            }
            String resWhois = checker.safeUtil.mContext.getString(R.string.unknow);
            String resPing = checker.safeUtil.mContext.getString(R.string.unknow);
            String resWxfh = checker.safeUtil.mContext.getString(R.string.unknow);
            String resBaidu = checker.safeUtil.mContext.getString(R.string.unknow);
            
            // ICP 对应 index 0
            String icpDisplay = "";
            String icpResultToSend = "";
            String domainToSend = "";
            try {
                if (!TextUtils.isEmpty(responses[0])) {
                    JSONObject json = new JSONObject(responses[0]);
                    // Only the ICP reply is gated on code 200. Any other code leaves all ICP
                    // values at their defaults, including an empty domain for the analysis
                    // request.
                    if (json.optInt("code") == 200) {
                        JSONObject data = json.optJSONObject("data");
                        if (data != null) {
                            icpResultToSend = data.optString("icpResult", "");
                            // optString with the current value as fallback keeps the default text
                            // when the key is absent.
                            resIcp = data.optString("iteminfo", resIcp);
                            resCert = data.optString("cert_display", resCert);
                            icpDisplay = data.optString("display_text", "");
                            domainToSend = data.optString("domain", "");
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            
            // 其余各项共用一个异常处理，任一项解析出错时不再解析其后的各项
            String whoisDisplay = "";
            String whoisResultToSend = "";
            String pingDisplay = "";
            String pingResultToSend = "";
            String wxfhDisplay = "";
            String wxfhResultToSend = "";
            String baiduDisplay = "";
            String baiduResultToSend = "";
            try {
                // WHOIS 对应 index 1
                if (!TextUtils.isEmpty(responses[1])) {
                    JSONObject json = new JSONObject(responses[1]);
                    // Unlike ICP, these replies are used whenever a data object is present,
                    // regardless of their code field.
                    JSONObject data = json.optJSONObject("data");
                    if (data != null) {
                        whoisResultToSend = data.optString("whoisResult", "");
                        whoisDisplay = data.optString("display_text", "");
                        resWhois = data.optString("iteminfo", resWhois);
                    }
                }
            
                // PING 对应 index 2
                if (!TextUtils.isEmpty(responses[2])) {
                    JSONObject json = new JSONObject(responses[2]);
                    JSONObject data = json.optJSONObject("data");
                    if (data != null) {
                        pingResultToSend = data.optString("pingResult", "");
                        pingDisplay = data.optString("display_text", "");
                        resPing = data.optString("iteminfo", resPing);
                    }
                }
            
                // WXFH 对应 index 3
                if (!TextUtils.isEmpty(responses[3])) {
                    JSONObject json = new JSONObject(responses[3]);
                    JSONObject data = json.optJSONObject("data");
                    if (data != null) {
                        wxfhResultToSend = data.optString("wxfhResult", "");
                        wxfhDisplay = data.optString("display_text", "");
                        resWxfh = data.optString("iteminfo", resWxfh);
                    }
                }

                // BAIDU 对应 index 4
                if (!TextUtils.isEmpty(responses[4])) {
                    JSONObject json = new JSONObject(responses[4]);
                    JSONObject data = json.optJSONObject("data");
                    if (data != null) {
                        baiduResultToSend = data.optString("baiduResult", "");
                        baiduDisplay = data.optString("display_text", "");
                        resBaidu = data.optString("iteminfo", resBaidu);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            
            // Final copies are needed because the lambda below can only capture effectively final
            // locals, and these were reassigned while parsing.
            final String fIcpDisplay = icpDisplay;
            final String fWhoisDisplay = whoisDisplay;
            final String fPingDisplay = pingDisplay;
            final String fWxfhDisplay = wxfhDisplay;
            final String fBaiduDisplay = baiduDisplay;
            final String fResIcp = resIcp;
            final String fResCert = resCert;
            final String fResWhois = resWhois;
            final String fResPing = resPing;
            final String fResWxfh = resWxfh;
            final String fResBaidu = resBaidu;
            ((Activity) checker.safeUtil.mContext).runOnUiThread(() -> {
                    // Marked finished as soon as the lookup results are in, before the analysis
                    // reply arrives; the second UI block sets it again.
                    checker.safeUtil.identFinished = true;
                    // The AI text shows a loading message while the analysis request below is
                    // still running.
                    checker.aiView.setText(R.string.safe_ident_ai_loading);
                    
                    // 更新表格数据
                    checker.safeUtil.infoItems.get(0).value = fResIcp;
                    checker.safeUtil.infoItems.get(0).message = fIcpDisplay;
                    
                    checker.safeUtil.infoItems.get(1).value = fResCert;
                    // The certificate message is built by formatting the cert text into the
                    // safe_ident_ssl_cert_detail string resource.
                    checker.safeUtil.infoItems.get(1).message = checker.safeUtil.mContext.getString(R.string.safe_ident_ssl_cert_detail, fResCert);
                    
                    checker.safeUtil.infoItems.get(2).value = fResWhois;
                    checker.safeUtil.infoItems.get(2).message = fWhoisDisplay;
                    
                    checker.safeUtil.infoItems.get(3).value = fResPing;
                    checker.safeUtil.infoItems.get(3).message = fPingDisplay;
                    
                    checker.safeUtil.infoItems.get(4).value = fResWxfh;
                    checker.safeUtil.infoItems.get(4).message = fWxfhDisplay;

                    checker.safeUtil.infoItems.get(5).value = fResBaidu;
                    checker.safeUtil.infoItems.get(5).message = fBaiduDisplay;
                    
                    // 刷新Grid
                    checker.safeUtil.identGridAdapter.notifyDataSetChanged();
                    
                    // 显示结果Layout
                    checker.resultLayout.setVisibility(View.VISIBLE);
                    // Banner and summary stay hidden until the analysis reply arrives, when the
                    // second UI block shows them again.
                    checker.bannerLayout.setVisibility(View.GONE);
                    checker.summaryView.setVisibility(View.GONE);
            });
            
            // 发送到AI进行分析
            // 分析请求沿用原client，超时时间延长到30秒
            OkHttpClient apiClient = client.newBuilder()
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .build();
                    
            // Fields left empty by a missing or failed lookup are still sent, so the endpoint
            // always receives all seven keys.
            FormBody requestBody = new FormBody.Builder()
                    .add("domain", domainToSend)
                    .add("title", checker.title)
                    .add("icpResult", icpResultToSend)
                    .add("whoisResult", whoisResultToSend)
                    .add("pingResult", pingResultToSend)
                    .add("wxfhResult", wxfhResultToSend)
                    .add("baiduResult", baiduResultToSend)
                    .build();
                    
            Request request = new Request.Builder()
                    .url("https://api.example/safe/analyze")
                    .post(requestBody)
                    .build();
            
            String bodyStr = "";
            // try-with-resources closes the response. A non-2xx status, a missing body or any
            // exception leaves bodyStr empty, which the UI block treats as no analysis.
            try (Response response = apiClient.newCall(request).execute()) {
                if (response.isSuccessful() && response.body() != null) {
                    bodyStr = response.body().string();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            final String fBodyStr = bodyStr;
            ((Activity) checker.safeUtil.mContext).runOnUiThread(() -> {
                    checker.safeUtil.identFinished = true;
                    // The loading layout is hidden only here, after both stages have finished, and
                    // the status view is made visible.
                    checker.loadingLayout.setVisibility(View.GONE);
                    checker.bannerLayout.setVisibility(View.VISIBLE);
                    checker.summaryView.setVisibility(View.VISIBLE);
                    checker.statusView.setVisibility(View.VISIBLE);
                    
                    // Defaults stand unless the body parses with code 200 and has a data object.
                    // For example {"code":200,"data":{"isDangerous":true}} gives danger styling
                    // with the default title, description and summary.
                    boolean isDangerous = false;
                    String title = checker.safeUtil.mContext.getString(R.string.safe_ident_default_banner_title);
                    String desc = checker.safeUtil.mContext.getString(R.string.safe_ident_default_banner_desc);
                    String summary = checker.safeUtil.mContext.getString(R.string.safe_ident_default_summary);
                    
                    try {
                        if (!TextUtils.isEmpty(fBodyStr)) {
                            JSONObject json = new JSONObject(fBodyStr);
                            if (json.optInt("code") == 200) {
                                JSONObject data = json.optJSONObject("data");
                                if (data != null) {
                                    isDangerous = data.optBoolean("isDangerous", false);
                                    title = data.optString("bannerTitle", title);
                                    desc = data.optString("bannerDesc", desc);
                                    summary = data.optString("summary", summary);
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    
                    checker.titleView.setText(title);
                    checker.descView.setText(desc);
                    checker.summaryView.setText(summary);
                    
                    // The status text, color and background are stored on safeUtil as well as
                    // applied to the views here, so they remain available after this task ends.
                    if (isDangerous) {
                        checker.bannerLayout.setBackgroundResource(R.drawable.bg_ident_banner_danger);
                        checker.iconView.setImageResource(R.drawable.ic_alert_triangle);
                        checker.iconView.setBackgroundResource(R.drawable.bg_circle_red);
                        checker.titleView.setTextColor(android.graphics.Color.parseColor("#991B1B"));
                        checker.descView.setTextColor(android.graphics.Color.parseColor("#DC2626"));
                        checker.safeUtil.statusText = checker.safeUtil.mContext.getString(R.string.safe_ident_status_ai_risk);
                        checker.safeUtil.statusColor = checker.safeUtil.getDangerColor();
                        checker.safeUtil.statusBackground = R.drawable.bg_ident_status_red;
                    } else {
                        checker.bannerLayout.setBackgroundResource(R.drawable.bg_ident_banner_safe);
                        checker.iconView.setImageResource(R.drawable.ic_check_circle);
                        checker.iconView.setBackgroundResource(R.drawable.bg_circle_green);
                        checker.titleView.setTextColor(android.graphics.Color.parseColor("#166534"));
                        checker.descView.setTextColor(android.graphics.Color.parseColor("#16A34A"));
                        checker.safeUtil.statusText = checker.safeUtil.mContext.getString(R.string.safe_ident_status_ai_safe);
                        checker.safeUtil.statusColor = checker.safeUtil.getSafeColor();
                        checker.safeUtil.statusBackground = R.drawable.bg_ident_status_green;
                    }
                    // 应用样式到 banner 的各元素上
                    checker.safeUtil.applyBannerStyle(checker.bannerLayout, checker.iconView, checker.titleView, checker.descView, isDangerous);
                    // statusText is assigned in both branches above, so the view always gets the
                    // value chosen by this reply.
                    checker.statusView.setText(checker.safeUtil.statusText);
                    checker.safeUtil.applyStatusStyle(checker.statusView);
            });
        } catch (Exception e) {
            // This catch covers only work on this thread. When run() is off the UI thread, the
            // posted lambdas run later and their exceptions are not caught here.
            e.printStackTrace();
        }
    }
}
