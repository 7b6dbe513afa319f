/*
 * Binds chat messages to RecyclerView rows with avatar, nickname, text and per-row actions. Rows
 * with a web panel get a NewV2View that is built once per message, cached in webViews by message
 * time and reattached on later binds; web-search rows parse their HTML on a worker thread and post
 * the result back. Row actions call back into the hosting ChatActivity, which context is cast to,
 * or reach the main screen through sticky EventBus events. Opening or closing a panel changes a
 * flag on the message and calls notifyItemChanged, so onBindViewHolder redraws the row from that
 * state.
 */
package com.norvanex.modulechat.adapter;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.example.modulewebExposed.views.NewV2View;
import com.norvanex.modulebase.events.HomeActivityEvent;
import com.norvanex.modulechat.R;
import com.norvanex.modulechat.beans.ChatMessage;
import com.norvanex.modulechat.ui.ChatActivity;
import com.norvanex.modulefunc.beans.NewsV2Bean;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.analytics.Analytics;
import app.image.FeedbackDialog;

import app.util.ActivityLauncher;
import app.util.AppUtils;
import app.util.DeviceUtils;
import app.util.ScreenUtils;

import html.HtmlParser;

import app.image.ImageLoader;

public class ChatMessageAdapter extends RecyclerView.Adapter<ChatMessageAdapter.ChatViewHolder> {
    private Context context;
    private List<ChatMessage> messages;
    private final ArrayList<NewsV2Bean> newsBeans;
    private final ArrayList<NewsV2Bean> recommendBeans;
    /**
     * Web panels keyed by ChatMessage.getTime(); two messages with equal times share one panel.
     * This class only adds entries and never removes them, and getWebViewMap hands out this same
     * map.
     */
    HashMap<Long, NewV2View> webViews = new HashMap<>();

    public HashMap<Long, NewV2View> getWebViewMap() {
        return webViews;
    }

    public ChatMessageAdapter(Context context, List<ChatMessage> messages,
                              ArrayList<NewsV2Bean> newsBeans, ArrayList<NewsV2Bean> recommendBeans) {
        this.context = context;
        this.messages = messages;
        this.newsBeans = newsBeans;
        this.recommendBeans = recommendBeans;
    }

    /**
     * Returns the message TextView only when the last attached child is the row of the last
     * message. It returns null when messages is null or empty, or when the list is scrolled so
     * that the final row is not the last child.
     */
    public TextView findLastMessageView(RecyclerView recyclerView) {
        if (messages != null && messages.size() > 0) {
            int pos = messages.size() - 1;
            View v = recyclerView.getChildAt(recyclerView.getChildCount() - 1);
            if (recyclerView.getChildAdapterPosition(v) == pos) {
                return v.findViewById(R.id.messageTextView);
            }
            return null;
        }
        return null;
    }

    /**
     * Builds the text-selection menu with search and ask actions. Below API 23 (M) it returns
     * null, and onBindViewHolder then keeps the default selection menu.
     */
    private ActionMode.Callback2 createSelectionCallback(Context context, TextView textView) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? new ActionMode.Callback2() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                mode.getMenuInflater().inflate(R.menu.selection_action_menu, menu);
                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {

                // false: the menu is left as created.
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                try {
                    // The selected text is cut from the view's current text by the selection
                    // bounds; any exception in this handler is caught and printed.
                    int start = textView.getSelectionStart();
                    int end = textView.getSelectionEnd();
                    String selectedText = textView.getText().toString().substring(start, end);

                    int itemId = item.getItemId();
                    if (itemId == R.id.tv_menu_search) {
                        // Opens the main activity with an empty URL, then posts sticky events with
                        // the selection; being sticky, they are still delivered when that activity
                        // registers later.
                        ActivityLauncher.startMainActivityWithUrl(context, "");
                        EventBus.getDefault().postSticky(new HomeActivityEvent(HomeActivityEvent.Type.TOURL, selectedText));
                        EventBus.getDefault().postSticky(new HomeActivityEvent(HomeActivityEvent.Type.SHOWGPTHELPER));
                        mode.finish();
                    } else if (itemId == R.id.tv_menu_ask) {

                        // Assumes the context is a ChatActivity; any other host throws
                        // ClassCastException, which the catch below absorbs.
                        ChatActivity chatActivity = (ChatActivity) context;
                        chatActivity.fillInputText(selectedText);
                        mode.finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Returns false in both branches, even after the mode has been finished.
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {

            }

            @Override
            public void onGetContentRect(ActionMode mode, View view, Rect outRect) {
                super.onGetContentRect(mode, view, outRect);
            }
        } : null;
    }


    /**
     * Attaches the message's web panel to holder.webContainer. On the first bind for a message
     * time it creates a NewV2View for that container, caches it, logs a search event and loads
     * data for the message's query. On later binds it detaches the cached panel's root from its
     * old parent and adds it to this holder. The listeners capture pos as it was when the panel
     * was created, so they keep using that index. Any exception is caught and printed.
     */
    private void bindWebView(ChatViewHolder holder, ChatMessage message, int pos) {
        try {
            NewV2View aiView = webViews.get(message.getTime());
            if (aiView == null) {

                aiView = new NewV2View(holder.webContainer, (Activity) context, new NewV2View.ActionListener() {
                    @Override
                    public void onPageSwitched(int pos) {

                    }

                    @Override
                    public void onTabChanged(int pos) {

                    }

                    @Override
                    public void onWebOpened(NewV2View aiView) {
                        // The panel reaches the activity here only when DeviceUtils.isEnabled() is
                        // true; onBeforeOpen below passes it with no such check.
                        if (DeviceUtils.isEnabled()) {
                            ChatActivity chatActivity = (ChatActivity) context;
                            chatActivity.setAiView(aiView);
                        }
                        // Walks two parents up from the panel root to the LinearLayout whose
                        // height is animated; the casts depend on that nesting.
                        ViewGroup vp = (ViewGroup) aiView.getRootView().getParent();
                        if (vp != null) {
                            LinearLayout ll = (LinearLayout) vp.getParent();
                            // Stops focus from passing into the panel's child views.
                            ll.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                            int height = ll.getLayoutParams().height;
                            // The target height is 500 dp in pixels. If the layout already has
                            // that height, no animation runs and no scroll follows.
                            int end = ScreenUtils.dpToPx(500);
                            ViewGroup.LayoutParams layoutParams = ll.getLayoutParams();
                            if (height != end) {
                                ValueAnimator animator = ValueAnimator.ofInt(height, end);
                                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                    @Override
                                    public void onAnimationUpdate(ValueAnimator animation) {
                                        // Writes each animated value into the same LayoutParams
                                        // object and reapplies it, so the layout is redone on
                                        // every frame.
                                        layoutParams.height = (int) animation.getAnimatedValue();
                                        ll.setLayoutParams(layoutParams);
                                    }
                                });
                                animator.addListener(new Animator.AnimatorListener() {
                                    @Override
                                    public void onAnimationStart(Animator animation) {

                                    }

                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        // Once the panel reaches full height, the chat list
                                        // scrolls to this row.
                                        ChatActivity chatActivity = (ChatActivity) context;
                                        chatActivity.getChatRecycler().smoothScrollToPosition(pos);
                                    }

                                    @Override
                                    public void onAnimationCancel(Animator animation) {

                                    }

                                    @Override
                                    public void onAnimationRepeat(Animator animation) {

                                    }
                                });
                                animator.start();
                            }
                        }

                    }

                    @Override
                    public void onNewsLoaded(ArrayList<NewsV2Bean> newsBeans1) {

                    }

                    @Override
                    public void onClick() {
                        //说明是从当前webview点击退出的 需要改变数据
                        ChatMessage chatMessage = messages.get(pos);
                        // Uses the pos captured when the panel was created to find the message
                        // whose flag is cleared.
                        chatMessage.setWebOpened(false);
                        // The row is notified as changed, so it rebinds with the web panel closed.
                        notifyItemChanged(pos);
                    }

                    @Override
                    public void onBeforeOpen(NewV2View aiView) {
                        ChatActivity chatActivity = (ChatActivity) context;
                        // Hands the panel to the activity before it opens, whatever
                        // DeviceUtils.isEnabled() returns.
                        chatActivity.setAiView(aiView);
                    }
                });
                // Cached before the analytics call and the data load, so later binds reuse this
                // panel even if either of those steps throws.
                webViews.put(message.getTime(), aiView);
                try {
                    // The search_chat event with the query is logged only when a panel is first
                    // created and logging is not disabled; its own catch keeps a failure here from
                    // stopping the data load.
                    if (!DeviceUtils.isLoggingDisabled(context)) {
                        Map<String, Object> dd = new HashMap<>();
                        dd.put("key", message.getQuery());
                        Analytics.logEvent(context, "search_chat", dd);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Feeds the shared news and recommendation lists and this message's query into the
                // new panel.
                aiView.setDataWithKeyword(newsBeans, recommendBeans, message.getQuery());
            } else {
                // Reuse path: the cached root may still sit in another row's container. Since a
                // View can have only one parent, removeAllViews on that parent frees it; otherwise
                // addView would throw IllegalStateException.
                ViewGroup viewGroup = (ViewGroup) aiView.getRootView().getParent();
                if (viewGroup != null)
                    viewGroup.removeAllViews();
                holder.webContainer.addView(aiView.getRootView());

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @NonNull
    @Override
    public ChatViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Every message uses this one layout; viewType is ignored.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chat_message, parent, false);
        return new ChatViewHolder(view);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull ChatViewHolder holder, @SuppressLint("RecyclerView") int position) {
        ChatMessage message = messages.get(position);
        // Clearing the tag invalidates any HTML parse still running for the message this holder
        // showed before; that parse's posted result checks the tag and is dropped.
        holder.message.setTag(null);
        //头像
        holder.avatar.setImageResource(message.getAvatarRes());
        holder.nickname.setText(message.getNickname());
        // 设置自定义的操作模式
        ActionMode.Callback2 abc = createSelectionCallback(context, holder.message);
        if (abc != null)
            holder.message.setCustomSelectionActionModeCallback(abc);
        //是否显示错误
        if (message.isError()) {
            holder.errorText.setVisibility(View.VISIBLE);
            // Retry sends the message's original query again through the activity.
            holder.errorText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((ChatActivity) context).sendQuickText(message.getQuery());
                }
            });
        } else {
            holder.errorText.setVisibility(View.GONE);
        }
        // Three states: panel closed (show the reopen button, hide the container), panel open
        // (bind the web view), or no panel (offer the search button).
        if (message.hasWebView()) {
            boolean isClose = message.isWebClosed();
            holder.webRoot.setVisibility(View.VISIBLE);
            // Emptied first because a recycled holder may still hold another message's panel;
            // bindWebView then attaches the right one.
            holder.webContainer.removeAllViews();
            if (isClose) {
                holder.destroyButton.setVisibility(View.VISIBLE);
                holder.webContainer.setVisibility(View.GONE);
                holder.destroyButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        holder.destroyButton.setVisibility(View.GONE);
                        holder.webContainer.setVisibility(View.VISIBLE);
                        message.setWebClosed(false);
                        // Reopening clears the closed flag and binds the panel directly, without a
                        // notify, using the position captured at bind.
                        bindWebView(holder, message, position);
                    }
                });
            } else {
                holder.webContainer.setVisibility(View.VISIBLE);
                holder.destroyButton.setVisibility(View.GONE);
                bindWebView(holder, message, position);
            }
            holder.searchButton.setVisibility(View.GONE);
        } else {
            holder.webRoot.setVisibility(View.GONE);
            // Emptied so a recycled row cannot keep showing a panel from an earlier message.
            holder.webContainer.removeAllViews();
            holder.searchButton.setVisibility(View.VISIBLE);
            holder.searchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    message.setWebOpened(true);
                    // Sets the message's flag and rebinds the row, so onBindViewHolder redraws it
                    // from the changed state.
                    notifyItemChanged(position);
                    // The 500 ms delay lets the rebind from notifyItemChanged lay out before the list
                    // scrolls to the row.
                    v.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ChatActivity chatActivity = (ChatActivity) context;
                            chatActivity.getChatRecycler().smoothScrollToPosition(position);
                        }
                    }, 500);

                }
            });
        }


        // Web-search replies show the controls bar and hide panImage. Other messages show
        // panImage, which passes the text to fillInputText, and hide the controls.
        if (message.isWebSearch()) {
            holder.panImage.setVisibility(View.GONE);
            holder.webSearchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same path as the selection search action, but it carries the message's whole
                    // query.
                    ActivityLauncher.startMainActivityWithUrl(context, "");
                    EventBus.getDefault().postSticky(new HomeActivityEvent(HomeActivityEvent.Type.TOURL, message.getQuery()));
                    EventBus.getDefault().postSticky(new HomeActivityEvent(HomeActivityEvent.Type.SHOWGPTHELPER));

                }
            });
            holder.controls.setVisibility(View.VISIBLE);
            String htmlText = message.getHtml();
            if (!TextUtils.isEmpty(htmlText)) {
                // The HTML parse runs on a worker thread because the image getter blocks on
                // loading each image; the result is posted back to the view.
                holder.message.setText(message.getText());
                // A new token per bind marks which bind owns the TextView. If the holder is
                // rebound before the parse ends, the tag no longer matches and the stale result is
                // thrown away, while the plain text set just above stays shown.
                final Object token = new Object();
                holder.message.setTag(token);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Spanned spanned = HtmlParser.parse(htmlText, new Html.ImageGetter() {
                            @Override
                            public Drawable getDrawable(String source) {
                                try {
                                    // Blocks this worker thread until the image loads and sizes it
                                    // to fixed 400 by 400 bounds. On any failure the app icon is
                                    // returned at the same size, so the span still gets a
                                    // drawable.
                                    Drawable drawable = ImageLoader.with(context).load(source).submit().get();
                                    drawable.setBounds(0, 0, 400, 400);
                                    return drawable;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Drawable drawable = context.getResources().getDrawable(R.mipmap.icon_app);
                                    drawable.setBounds(0, 0, 400, 400);
                                    return drawable;
                                }
                            }
                        }, holder.message);
                        // post runs setText on the main thread, where views may be changed.
                        holder.message.post(new Runnable() {
                            @Override
                            public void run() {
                                if (holder.message.getTag() == token)
                                    holder.message.setText(spanned);
                            }
                        });
                    }
                }).start();
            } else {
                holder.message.setText(message.getText());
            }
            holder.reportButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens a feedback dialog with the message text, then calls reset and sets the
                    // complaint hint after show.
                    FeedbackDialog feedbackDialog = new FeedbackDialog((Activity) context, message.getText());
                    feedbackDialog.show();
                    feedbackDialog.reset();
                    feedbackDialog.setHint(context.getString(R.string.ai_tousu));
                }
            });
        } else {
            holder.panImage.setVisibility(View.VISIBLE);
            holder.panImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ChatActivity chatActivity = (ChatActivity) context;
                    chatActivity.fillInputText(message.getText());
                }
            });
            holder.controls.setVisibility(View.GONE);
            holder.message.setText(message.getText());
        }
        // Copy is bound on every row. It copies the plain message text, not the parsed HTML, and
        // passes the copy-success string to AppUtils.copyText.
        holder.copyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.copyText(context, message.getText(), context.getString(com.norvanex.modulecommon.R.string.copysuccess));
            }
        });
    }

    @Override
    public int getItemCount() {
        // Reads the shared list directly, so whoever changes it must notify this adapter.
        return messages.size();
    }

    /**
     * Holds one row's views, looked up once per inflated row. webRoot is the whole web area and
     * webContainer is where panels attach; destroyButton reopens a closed panel, and searchButton
     * opens one.
     */
    public class ChatViewHolder extends RecyclerView.ViewHolder {
        ImageView avatar;
        TextView nickname, message, destroyButton, searchButton, copyButton, reportButton, webSearchButton;
        LinearLayout webRoot, webContainer;

        HorizontalScrollView controls;

        ImageView panImage;
        TextView errorText;

        public ChatViewHolder(View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.avatarImageView);
            nickname = itemView.findViewById(R.id.nicknameTextView);
            message = itemView.findViewById(R.id.messageTextView);
            webRoot = itemView.findViewById(R.id.ll_WebRoot);
            webContainer = itemView.findViewById(R.id.ll_WebRoot2);
            controls = itemView.findViewById(R.id.ll_contol);
            destroyButton = itemView.findViewById(R.id.tv_destory);
            searchButton = itemView.findViewById(R.id.tv_search);
            webSearchButton = itemView.findViewById(R.id.tv_web_search);
            copyButton = itemView.findViewById(R.id.tv_copy);
            reportButton = itemView.findViewById(R.id.tv_jubao);
            panImage = itemView.findViewById(R.id.iv_pan);
            errorText = itemView.findViewById(R.id.tv_error);
        }
    }
}
