/*
 * Runs an AI chat screen: it loads saved history and quick prompts on pool threads, sends the
 * user's text with recent context to a remote service, and reveals each streamed answer in the
 * last list row one character per tick. sendMessage adds a user row and an empty answer row, then
 * hands the query to ApiClient.sendKeyQuery. Streamed chunks arrive through appendAnswer, which
 * grows the matching answer and restarts messageHandler; that handler reveals, filters, renders
 * HTML and saves the history once the answer is fully shown. The messages list is shared with the
 * adapter and with the pool tasks. initViews must run before loadChatData, because the loaders
 * fill the recyclers that initViews looks up.
 */
package com.norvanex.modulechat.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.prefs.BookmarkPrefs;
import app.urls.ApiUrls;
import app.util.ActivityLauncher;
import app.util.BrowserConfig;
import app.util.DeviceUtils;
import app.util.KeyboardUtils;
import app.util.ToastUtils;

import com.example.modulewebExposed.views.NewV2View;
import com.geek.thread.GeekThreadPools;
import com.google.gson.reflect.TypeToken;
import com.kongzue.dialog.interfaces.OnMenuItemClickListener;
import com.kongzue.dialog.util.DialogSettings;
import com.kongzue.dialog.v3.BottomMenu;
import com.kongzue.dialog.v3.MessageDialog;
import com.norvanex.modulebase.views.WrapContentLinearLayoutManager;
import com.norvanex.modulechat.R;
import com.norvanex.modulechat.adapter.ChatMessageAdapter;
import com.norvanex.modulechat.adapter.QuickCommandAdapter;
import com.norvanex.modulechat.adapter.QuickPromptAdapter;
import com.norvanex.modulechat.beans.ChatMessage;
import com.norvanex.modulechat.beans.ContentBean;
import com.norvanex.modulecommon.activitys.LightAppBaseActivity;
import com.norvanex.modulefunc.activitys.BaseApplication;
import com.norvanex.modulefunc.beans.NewsV2Bean;
import com.norvanex.modulefunc.utils.CloudApiClient;
import com.norvanex.modulefunc.utils.ViewHelper;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import html.HtmlParser;
import app.image.ImageLoader;
import scroll.ScrollViewProvider;
import stream.ChatStreamClient;

public class ChatActivity extends LightAppBaseActivity implements ScrollViewProvider {

    /**
     * Set first in onCreate; anonymous classes use it where this would mean the inner object.
     */
    Context activityContext;
    /**
     * Null until the history task in loadChatData assigns a new list. The adapter holds this same
     * list, so each add or clear must be followed by a matching notify call.
     */
    List<ChatMessage> messages;

    ChatMessageAdapter messageAdapter;

    /**
     * Turned on when the version flag request returns exactly "2" and off when the user sends
     * "8023"; passed to sendKeyQuery and used to choose the streaming mode.
     */
    boolean searchEnabled = false;
    private List<String> quickCommands;

    // URL-encoded words, decoded in place by loadChatData
    private String[] sensitiveWords = new String[]{"%E4%B9%A0%E8%BF%91%E5%B9%B3", "xijinping", "%E5%A4%A9%E5%AE%89%E9%97%A8",
            "tiananmen", "%E5%85%AD%E5%9B%9B", "%E8%97%8F%E5%8D%97"
            , "%E5%85%B1%E4%BA%A7%E5%85%9A"};


    /**
     * Horizontal row of saved quick prompts, filled by loadQuickCommands.
     */
    private RecyclerView quickRecycler;

    RecyclerView chatRecycler;
    /**
     * Both news lists are assigned in the fetchNewsList callback and handed to ChatMessageAdapter
     * when setupAdapter builds it.
     */
    ArrayList<NewsV2Bean> newsList;
    ArrayList<NewsV2Bean> fetchedNews;


    private NewV2View aiView;

    EditText edittext;
    ImageView send;


    /**
     * True while a finger is down on the chat list and for 1000 ms after it lifts, or for 500 ms
     * after an auto-scroll; while it is true, the reveal loop does not scroll.
     */
    boolean userScrolling = false;
    /**
     * Holds only the runnable that resets userScrolling; each post is preceded by
     * removeCallbacksAndMessages, so at most one reset is pending.
     */
    Handler scrollHandler = new Handler();

    /**
     * Reset to false by sendMessage; checkLastMessage posts only when it and searchEnabled are
     * both false, and startStreaming uses search mode if either is true.
     */
    boolean pendingReply = false;

    /**
     * Indicator shown in place of the send button while an answer is pending.
     */
    View showKeyboardView;


    // Reveals the last answer one character per tick until its full content is shown
    Handler messageHandler = new Handler() {
        // Each tick reveals one more character of the last message, for example "Hello" with
        // showLength 2 becomes 3 and renders "Hel". The next tick is scheduled 30 ms later. Ticks
        // that arrive before setupAdapter has run do nothing.
        @Override
        public void handleMessage(Message message) {
            try {
                if (messageAdapter == null || chatRecycler == null) {
                    super.handleMessage(message);
                    return;
                }

                // Always works on the last row, which sendMessage made the answer being streamed;
                // an empty list throws here and is caught by the outer catch.
                int lastPos = messages.size() - 1;
                ChatMessage lastBean = messages.get(lastPos);
                String finishContent = lastBean.getContent();
                int curLength = lastBean.getShowLength();

                // Fully shown: the history is saved and nothing is rescheduled, so the loop idles
                // until appendAnswer adds text and sends a new message.
                if (curLength >= finishContent.length()) {
                    saveChatHistory(messages);
                } else {
                    curLength++;

                    String data = finishContent.substring(0, curLength);
                    TextView item = messageAdapter.findLastMessageView(chatRecycler);
                    lastBean.setShowLength(curLength);

                    // The check runs against the full content, not the shown prefix. Any match
                    // replaces the whole answer with the error string, stops the loop and
                    // re-enables input; appendAnswer then refuses further chunks because the
                    // content equals that string.
                    if (!lastBean.isFilterDisabled()) {
                        for (String sensitiveWord : sensitiveWords) {
                            if (finishContent.contains(sensitiveWord)) {
                                lastBean.setContent(activityContext.getString(R.string.ai_error));
                                messageAdapter.notifyItemChanged(lastPos);
                                messageHandler.removeCallbacksAndMessages(null);
                                showKeyboardView.setVisibility(View.GONE);
                                send.setVisibility(View.VISIBLE);

                                edittext.setEnabled(true);
                                return;
                            }
                        }
                    }

                    // Posted through the view's own queue so it runs after any pending layout of the
                    // reused last row; the HTML is then parsed on the pool, since image loads block,
                    // and the text is set only if no later tick has moved the reveal on.
                    final int shownLength = curLength;
                    item.post(new Runnable() {
                        @Override
                        public void run() {
                          GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
                            @Override
                            public void run() {
                            Html.ImageGetter imageGetter = new Html.ImageGetter() {
                                @Override
                                public Drawable getDrawable(String source) {
                                    try {
                                        Drawable drawable = ImageLoader.with(activityContext).load(source).submit().get();
                                        drawable.setBounds(0, 0, 400, 400);
                                        return drawable;
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        Drawable drawable = getResources().getDrawable(R.mipmap.icon_app);
                                        drawable.setBounds(0, 0, 400, 400);
                                        return drawable;
                                    }
                                }
                            };
                            // Runs on the pool thread, because the image getter blocks on each
                            // image load.
                            Spanned sp = HtmlParser.fromHtml(data, imageGetter, item);
                            item.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (lastBean.getShowLength() == shownLength) {
                                        item.setText(sp);
                                    }
                                }
                            });
                            }
                          });
                        }
                    });

                    // Scrolls to the bottom, then holds userScrolling for 500 ms, so auto-scroll
                    // happens at most about once per 500 ms while characters keep arriving every
                    // 30 ms.
                    try {
                        if (!userScrolling) {
                            chatRecycler.scrollBy(0, Integer.MAX_VALUE);
                            userScrolling = true;
                            scrollHandler.removeCallbacksAndMessages(null);
                            scrollHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    userScrolling = false;
                                }
                            }, 500);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                    // Clearing before sending keeps a single pending tick even if appendAnswer has
                    // also queued one; at 30 ms per character, the reveal runs at about 33
                    // characters per second.
                    messageHandler.removeCallbacksAndMessages(null);
                    messageHandler.sendEmptyMessageDelayed(0, 30);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            // Reached on every path except the early filter return.
            super.handleMessage(message);
        }
    };

    // Messages of the last 30 minutes, newest first up to 5000 characters, returned in chat order
    private ArrayList<ContentBean> collectRecentContext() {

        // 1800000 ms is 30 minutes; older messages are left out of the context.
        long startTime = System.currentTimeMillis() - 1800000;
        ArrayList<ContentBean> sendMessages = new ArrayList<>();

        for (ChatMessage chat : messages) {
            long chatDate = chat.getTime();
            if (chatDate >= startTime) {
                // AI rows also get finishContent synced to their current content.
                if (chat.isAi()) {
                    chat.setFinishContent(chat.getContent());
                    sendMessages.add(new ContentBean("assistant", chat.getContent()));
                } else {
                    sendMessages.add(new ContentBean("user", chat.getContent()));
                }
            }
        }

        ArrayList<ContentBean> ret = new ArrayList<>();
        // The list is walked from newest to oldest, so the 5000-character budget favours recent
        // turns. For example, lengths 3000, 1500 and 1000 (oldest first) keep 1000 and then 1500
        // (2500 in total); adding 3000 would make 5500, so the scan stops. The second reverse
        // restores chat order. One over-long message ends the scan, so older messages are dropped
        // even if they would fit.
        Collections.reverse(sendMessages);
        int size = 0;
        for (ContentBean chatRequestBean : sendMessages) {
            String content = chatRequestBean.getContent();
            if (size + content.length() > 5000) {
                break;
            } else {
                ret.add(chatRequestBean);
                size += content.length();
            }
        }
        Collections.reverse(ret);
        return ret;
    }

    /**
     * Runs on the UI thread whatever thread calls it. When the list is empty, the placeholder
     * appears and each of its three sample texts sends its own text when tapped.
     */
    private void updateEmptyView() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (messages.size() == 0) {
                    findViewById(R.id.ll_empty).setVisibility(View.VISIBLE);

                    View.OnClickListener listener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            TextView textView = (TextView) v;
                            String content = textView.getText().toString();
                            edittext.setText(content);
                            sendMessage();
                        }
                    };


                    findViewById(R.id.tv_chat1).setOnClickListener(listener);
                    findViewById(R.id.tv_chat2).setOnClickListener(listener);
                    findViewById(R.id.tv_chat3).setOnClickListener(listener);
                } else {
                    findViewById(R.id.ll_empty).setVisibility(View.GONE);
                }
            }
        });


    }

    /**
     * The reveal loop is stopped first, because its tick reads the last element of messages; the
     * emptied list is then saved over the stored history.
     */
    private void clearChat() {
        messageHandler.removeCallbacksAndMessages(null);
        messages.clear();
        messageAdapter.notifyDataSetChanged();
        saveChatHistory(messages);
        updateEmptyView();
    }


    /**
     * Posts the question on a pool thread. Only a body of exactly "2" marks the AI row whose time
     * equals date as shouldSearch, then refreshes that row and scrolls to it. Any other reply, or
     * no matching row, changes nothing.
     */
    private void checkShouldSearch(long date, String content) {

        GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
            @Override
            public void run() {
                try {
                    OkHttpClient client = new OkHttpClient().newBuilder()
                            .build();
                    MediaType mediaType = MediaType.parse("text/plain");

                    RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                            .addFormDataPart("content", content)
                            .build();
                    Request request = new Request.Builder()
                            .url("https://icon2.chat-service.example/getShouldSearch.php")
                            .method("POST", body)
                            .build();
                    Response response = client.newCall(request).execute();
                    String value = response.body().string();


                    List<String> values = new ArrayList<>();
                    if (TextUtils.equals(value, "2")) {
                        int index = 0;
                        // index counts every row before the match, so it equals the adapter
                        // position of the matched answer.
                        for (ChatMessage ans : messages) {
                            if (!ans.isAi() || date != ans.getTime()) {
                                index++;
                                continue;
                            }
                            final int position = index;
                            ans.setShouldSearch(true);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        messageAdapter.notifyItemChanged(position);
                                        chatRecycler.smoothScrollToPosition(position);

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                            return;
                        }

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * The adapter receives the same list object as messages, and the scroll to the last row waits
     * 500 ms.
     */
    private void setupAdapter(final List<ChatMessage> messages) {
        messageAdapter = new ChatMessageAdapter(this, messages, newsList, fetchedNews);
        chatRecycler.setLayoutManager(new WrapContentLinearLayoutManager(this));
        chatRecycler.setAdapter(messageAdapter);
        if (messages.size() > 0) {
            chatRecycler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        chatRecycler.smoothScrollToPosition(messages.size() - 1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 500);
        }
    }

    /**
     * Starts five independent jobs: decoding the filter words, loading quick commands, fetching
     * news, fetching the version flag and loading history. Their completion order is not fixed.
     */
    private void loadChatData() {
        GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
            @Override
            public void run() {
                // Each entry is decoded in place; an entry that fails to decode stays as it was.
                for (int i = 0; i < sensitiveWords.length; i++) {
                    try {
                        sensitiveWords[i] = URLDecoder.decode(sensitiveWords[i]);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        loadQuickCommands();

        CloudApiClient.getInstance().fetchNewsList(new CloudApiClient.ApiCallback() {
            @Override
            public void onSuccess(Object newsBeanList) {
                // With newsJson empty, the else branch makes newsList the very list object that
                // fetchedNews refers to.
                fetchedNews = (ArrayList<NewsV2Bean>) newsBeanList;
                String newsJson = "";
                if (!TextUtils.isEmpty(newsJson)) {
                    try {
                        newsList = BrowserConfig.getInstance().getGson().fromJson(newsJson, new TypeToken<ArrayList<NewsV2Bean>>() {
                        }.getType());
                    } catch (Exception e) {
                        newsList = fetchedNews;
                        e.printStackTrace();
                    }
                    if (newsList == null) {
                        newsList = fetchedNews;
                    }
                } else {
                    newsList = fetchedNews;
                }

                if (newsList == null) {
                    newsList = fetchedNews;
                }

                // For each fetched item, copies title, URL and icon onto the first newsList entry
                // with the same id and marks the fetched item as added.
                for (NewsV2Bean newsV2Bean : fetchedNews) {
                    int index = newsV2Bean.getId();
                    for (NewsV2Bean bean : newsList) {
                        if (bean.getId() == index) {
                            bean.setTitle(newsV2Bean.getTitle());
                            bean.setUrl(newsV2Bean.getUrl());
                            bean.setIcon(newsV2Bean.getIcon());
                            newsV2Bean.setAdded(true);
                            break;
                        }
                    }
                }

                // Afterwards, every entry of newsList has added set to false.
                for (NewsV2Bean newsV2Bean : newsList) {
                    newsV2Bean.setAdded(false);
                }


            }

            @Override
            public void onFailure2() {

            }

            @Override
            public void onFailureMessage(String content) {
                ViewHelper.apply(this, content);
            }
        });

        CloudApiClient.getInstance().fetchVersionFlag(new CloudApiClient.ApiCallback() {
            @Override
            public void onSuccess(Object responseData) {
                // Only the exact string "2" enables search; any other value leaves searchEnabled
                // unchanged.
                if (TextUtils.equals((String) responseData, "2")) {
                    searchEnabled = true;
                }
            }

            @Override
            public void onFailure2() {

            }

            @Override
            public void onFailureMessage(String content) {
                ViewHelper.apply(this, content);
            }
        });

        GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
            @Override
            public void run() {
                // The field is replaced on the pool thread; the UI thread uses it only after the
                // runOnUiThread below.
                messages = new ArrayList<>();
                // saveChatHistory writes the Gson JSON of the message list under this same key.
                String helpPreJson = BookmarkPrefs.getString("YUJIANNEWCHATHELP", "");
                if (!TextUtils.isEmpty(helpPreJson)) {
                    ArrayList<ChatMessage> oldMessage = BrowserConfig.getInstance().getGson().fromJson(helpPreJson, new TypeToken<ArrayList<ChatMessage>>() {
                    }.getType());
                    if (oldMessage != null) {
                        messages.addAll(oldMessage);
                    }

                    // Index of the last shouldSearch row, or 0 if there is none. With flags at
                    // rows 2 and 5, row 5 stays unfolded and row 2 is folded; with no flags, every
                    // row is unfolded by the first test.
                    int lastRightIndex = 0;

                    for (int i = 0; i < messages.size(); i++) {
                        if (messages.get(i).isShouldSearch()) {
                            lastRightIndex = i;
                        }
                    }

                    // Only the last message that should search keeps its search part unfolded
                    for (int i = 0; i < messages.size(); i++) {
                        ChatMessage msg = messages.get(i);
                        // Icons are set again from isAi on each load.
                        if (msg.isAi()) {
                            msg.setIcon(R.drawable.chat_ai);
                        } else {
                            msg.setIcon(R.drawable.chat_user);
                        }
                        msg.setFinishContent(msg.getContent());
                        if (!msg.isShouldSearch() || i == lastRightIndex) {
                            msg.setSearchFolded(false);
                        } else {
                            msg.setSearchFolded(true);
                        }
                    }
                }

                // The adapter is built only here, after history loads; until then,
                // messageHandler's null check turns ticks into no-ops.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateEmptyView();
                        setupAdapter(messages);
                    }
                });


            }
        });
    }


    /**
     * Reads the saved prompt list, falling back to an empty list when it is missing or parses to
     * null. The adapter is built on the UI thread from a local reference taken on the pool thread.
     */
    private void loadQuickCommands() {
        GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
            @Override
            public void run() {
                String helpPreJson = BookmarkPrefs.getString("QUICKCHAT", "");
                if (TextUtils.isEmpty(helpPreJson)) {
                    quickCommands = new ArrayList<>();
                } else {
                    quickCommands = BrowserConfig.getInstance().getGson().fromJson(helpPreJson, new TypeToken<ArrayList<String>>() {
                    }.getType());
                    if (quickCommands == null) {
                        quickCommands = new ArrayList<>();
                    }
                }

                List<String> commands = quickCommands;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        quickRecycler.setAdapter(new QuickPromptAdapter(activityContext, commands));
                    }
                });
            }
        });
    }

    private void initViews() {
        quickRecycler = findViewById(R.id.rcv_quick);
        LinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        quickRecycler.setLayoutManager(layoutManager);

        ImageView iv_q = findViewById(R.id.iv_quick);
        iv_q.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showQuickCommandDialog();
            }
        });

        ImageView iv_clean = findViewById(R.id.iv_clean);
        iv_clean.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearChat();
            }
        });

        chatRecycler = findViewById(R.id.rv_chat);
        // The listener never intercepts (it returns false) and only watches touches. A press hides
        // the keyboard and blocks auto-scroll; a lift or cancel allows it again after 1000 ms.
        chatRecycler.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            @Override
            public void onTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
            }

            @Override
            public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    edittext.clearFocus();
                    KeyboardUtils.hideKeyboard(edittext);
                    userScrolling = true;
                    scrollHandler.removeCallbacksAndMessages(null);
                } else if (motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                    scrollHandler.removeCallbacksAndMessages(null);
                    scrollHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            userScrolling = false;
                        }
                    }, 1000);

                }
                return false;
            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean b) {

            }
        });
        View ll_empty = findViewById(R.id.ll_empty);
        showKeyboardView = findViewById(R.id.skv_bottom);

        edittext = findViewById(R.id.et_content);
        // Focus fades out the empty placeholder. Losing focus fades it back in when there are no
        // messages, and messages is still null before history loads.
        edittext.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (ll_empty.getVisibility() == View.VISIBLE) {
                        Animation animation = AnimationUtils.loadAnimation(activityContext, R.anim.animal_alpha_dismiss);
                        ll_empty.startAnimation(animation);
                        ll_empty.setVisibility(View.GONE);
                    }
                } else {
                    if (messages == null || messages.size() == 0) {
                        ll_empty.setVisibility(View.VISIBLE);
                        Animation animation = AnimationUtils.loadAnimation(activityContext, R.anim.animal_alpha_show);
                        ll_empty.startAnimation(animation);
                    }
                }
            }
        });
        send = findViewById(R.id.iv_send);
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendMessage();
            }
        });
        // Only the key-down of Enter sends and is consumed; the key-up and all other keys pass
        // through.
        edittext.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    sendMessage();
                    return true;
                }
                return false;
            }
        });

        TextView tv_x = findViewById(R.id.tv_xieyi);
        tv_x.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityLauncher.startLightSysAppByUrl(activityContext, ApiUrls.getClubUrl() + "aitxt.html");
            }
        });
    }



    /**
     * Posts the last message's content with a MessageErrorHolder tied to its time, but only when
     * pendingReply and searchEnabled are both false. An empty list makes get(-1) throw, which is
     * caught.
     */
    final void checkLastMessage() {
        try {
            int index = messages.size();
            ChatMessage ans = messages.get(index - 1);
            long lastGmtZero = ans.getTime();

            if (!pendingReply && !searchEnabled) {
                com.norvanex.modulecommon.ApiClient.getInstance().postContent(ans.getContent(), new MessageErrorHolder(this, lastGmtZero));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Serialises on a pool thread. sendMessage passes a copy, while clearChat and the reveal loop
     * pass the live list.
     */
    final void saveChatHistory(List<ChatMessage> messages) {
        GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
            @Override
            public void run() {
                if (messages.size() >= 0) {
                    String json = BrowserConfig.getInstance().getGson().toJson(messages);
                    BookmarkPrefs.setString("YUJIANNEWCHATHELP", json);
                }
            }
        });
    }


    /**
     * Appends the chunk to the first AI row whose time matches, unless that row already holds the
     * error string, then restarts the reveal after 50 ms. showLength is kept, so "Hel" plus "lo"
     * continues revealing from the fourth character of "Hello". With no matching row, nothing
     * happens.
     */
    final void appendAnswer(String answer, long time) {
        for (ChatMessage ans : messages) {
            if (!ans.isAi() || time != ans.getTime()) {
                continue;
            }

            String lo = ans.getContent();
            if (!TextUtils.equals(lo, activityContext.getString(R.string.ai_error))) {
                ans.setContent(lo + answer);
                messageHandler.removeCallbacksAndMessages(null);
                messageHandler.sendEmptyMessageDelayed(0, 50);
            }

            return;
        }

    }

    /**
     * The dialog works on a copy of quickCommands, shared by its adapter, the item-click listener
     * and the OK-button holder; the field changes only when saveQuickCommands reloads it.
     */
    private void showQuickCommandDialog() {
        MessageDialog dialog = MessageDialog.build((AppCompatActivity) activityContext);

        ListView lv = new ListView(activityContext);
        ArrayList<String> list = new ArrayList<>(quickCommands);
        QuickCommandAdapter adapter = new QuickCommandAdapter(this, list);
        lv.setAdapter(adapter);
        lv.setDividerHeight(0);
        lv.setBackgroundColor(Color.TRANSPARENT);

        lv.setOnItemClickListener(new QuickCommandItemClickListener(this,dialog, list));

        dialog.setOkButton(getString(R.string.add_zl))
                .setTitle(getString(R.string.quick_zl))
                .setStyle(DialogSettings.STYLE.STYLE_MIUI)
                .setMessage(null)
                .setOnOkButtonClickListener(new InputDialogHolder(this, list, adapter))
                .setCancelButton(R.string.cancel)
                .setCustomView(lv);
        dialog.show();
    }

    /**
     * Empty input only shows a toast. The exact text "8023" turns search off and is cleared
     * instead of being sent.
     */
    private void sendMessage() {
        String content = edittext.getText().toString();
        if (TextUtils.isEmpty(content)) {
            ToastUtils.showShortToastResource(activityContext, R.string.please_input);
            return;
        }
        if (TextUtils.equals(content, "8023")) {
            searchEnabled = false;
            ToastUtils.showShortToast(activityContext, "useXunFei");
            edittext.setText("");
            return;
        }

        // The snapshot is saved before the two new rows are added.
        saveChatHistory(new ArrayList<>(messages));

        edittext.setText("");
        edittext.clearFocus();
        KeyboardUtils.hideKeyboard(edittext);

        // Each insert reports the position its message takes, counted from the size before sending.
        int messageSizeBeforeSend = messages.size();

        ChatMessage senderBean = new ChatMessage(R.drawable.chat_user, getString(R.string.you), content, false);

        messages.add(senderBean);
        messageAdapter.notifyItemRangeInserted(messageSizeBeforeSend, 1);
        // Context is collected after the user row is added, so the question is included, and
        // before the empty answer row exists.
        ArrayList<ContentBean> sendMessages = collectRecentContext();

        ChatMessage chatAnswerBean = new ChatMessage(R.drawable.chat_ai, getString(R.string.ai_help), "", true);
        chatAnswerBean.setQuestion(content);

        // The answer row's time is the key that links stream chunks (appendAnswer), the search
        // check and the error holder back to this row.
        final long time = chatAnswerBean.getTime();
        checkShouldSearch(chatAnswerBean.getTime(), content);

        messages.add(chatAnswerBean);
        messageAdapter.notifyItemRangeInserted(messageSizeBeforeSend + 1, 1);
        chatRecycler.scrollToPosition(messages.size() - 1);
        // Input stays disabled and the indicator replaces the send button; the filter branch in
        // messageHandler restores them.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showKeyboardView.setVisibility(View.VISIBLE);
                send.setVisibility(View.GONE);
                edittext.setEnabled(false);

            }
        });
        updateEmptyView();
        pendingReply = false;

        com.norvanex.modulecommon.ApiClient.getInstance().sendKeyQuery(content, searchEnabled, new StreamRunnableHolder(this, chatAnswerBean, sendMessages, time));
    }

    /**
     * An empty context list sends nothing. Streaming uses search mode when either searchEnabled or
     * pendingReply is true.
     */
    final void startStreaming(ArrayList<ContentBean> messages, long date) {
        if (messages.size() == 0) {
            return;
        }
        StreamListener sl1 = new StreamListener(this, date);
        new ChatStreamClient().start(sl1, messages, searchEnabled ? true : (pendingReply ? true : false));
    }

    public RecyclerView getChatRecycler() {
        return chatRecycler;
    }


    /**
     * If the AI view reports that it closed its side web page, the back press ends there.
     */
    @Override
    public void onBackPressed() {
        if (aiView != null && aiView.closeRightWeb()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The night theme must be set before super.onCreate and setContentView to take effect. It
        // applies only on API 33 and up, and only when the device check passes.
        activityContext = this;
        BookmarkPrefs.migrateFromPrefs(this);
        try {
            if (DeviceUtils.isThemeSupported(this)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    boolean isDarkMode = BaseApplication.getAppContext().isNightMode();
                    if (isDarkMode) {
                        setTheme(R.style.chatThemeNight);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        setTitleLabel(activityContext.getString(R.string.ai_help));
        applyTheme(false, Color.BLACK);
        applyStatusBar(false, 0XFF0B001D);
        setThemeColor(0XFF0B001D);
        initViews();
        loadChatData();
        // The menu's single entry clears the chat.
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BottomMenu.show((AppCompatActivity) activityContext, new String[]{getString(R.string.clear_chat)}, new OnMenuItemClickListener() {
                    @Override
                    public void onClick(String text, int index) {
                        clearChat();
                    }
                }).setTitle(R.string.settle);
            }
        });
    }

    /**
     * Stops both handlers so no queued tick touches views after destruction, then releases every
     * web view the adapter holds.
     */
    @Override
    protected void onDestroy() {
        if (messageHandler != null) {
            messageHandler.removeCallbacksAndMessages(null);
        }
        if (scrollHandler != null) {
            scrollHandler.removeCallbacksAndMessages(null);
        }
        if (messageAdapter != null) {
            for (Map.Entry<Long, NewV2View> entry : messageAdapter.getWebViewMap().entrySet()) {
                entry.getValue().release();
            }
        }

        super.onDestroy();
    }

    /**
     * Puts the text in the input and sends it at once.
     */
    public void sendQuickText(String text) {
        edittext.setText(text);
        sendMessage();
    }

    /**
     * A null list skips saving, but the stored list is still reloaded into the quick row.
     */
    public void saveQuickCommands(ArrayList<String> ansList) {

        if (ansList != null) {
            BookmarkPrefs.setString("QUICKCHAT", BrowserConfig.getInstance().getGson().toJson(ansList));
        }
        loadQuickCommands();
    }


    public void setAiView(NewV2View aiView) {
        this.aiView = aiView;
    }

    /**
     * Puts the text in the input and opens the keyboard without sending, unlike sendQuickText.
     */
    public void fillInputText(String text) {
        try {
            edittext.setText(text);
            edittext.requestFocus();
            KeyboardUtils.showKeyboard(edittext);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Provides the chat list as the scroll target for ScrollViewProvider.
     */
    @Override
    public View getScrollView() {
        return this.chatRecycler;
    }
}
