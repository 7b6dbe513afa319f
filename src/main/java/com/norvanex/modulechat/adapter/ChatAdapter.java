/*
 * Binds chat messages to RecyclerView rows showing avatar, nickname, text and action buttons;
 * messages flagged for web display also get an embedded NewV2View search panel. Those panels are
 * built once per message id and kept in keyWeb, so a rebind moves the existing panel into the new
 * row instead of building it again. Robot replies are rendered from markdown, and selecting text
 * opens a custom action menu. Many click handlers cast the context to ChatActivity, so the adapter
 * must be constructed with a ChatActivity for those paths to work.
 */
package com.norvanex.modulechat.adapter;

import android.animation.Animator;
import android.animation.ValueAnimator;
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
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.example.modulewebExposed.views.NewV2View;
import com.umeng.analytics.MobclickAgent;
import com.norvanex.modulebase.events.HomeActivityEvent;
import com.norvanex.modulebase.utils.ApplicationUtils;
import com.norvanex.modulebase.utils.IntentUtil;
import com.norvanex.modulebase.utils.OsUtil;
import com.norvanex.modulebase.utils.ViewUtil;
import com.norvanex.modulechat.R;
import com.norvanex.modulechat.beans.ChatMessage;
import com.norvanex.modulechat.ui.ChatActivity;
import com.norvanex.modulefunc.beans.NewsV2Bean;
import com.norvanex.modulenetrequest.utils.TousuUtil;
import com.zzhoujay.markdown.MarkDown;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class ChatAdapter
        extends RecyclerView.Adapter<ChatAdapter.ViewHolder> {
    private Context context;
    private List<ChatMessage> messages;
    /**
     * Cache from message id to its search panel; entries are added in loadNewsView and never
     * removed here, and getKeyWeb exposes the same map to callers.
     */
    HashMap<Long, NewV2View> keyWeb = new HashMap<>();
    /**
     * Passed, together with mNet and the message's bound question, to setDataSource of each newly
     * created panel.
     */
    private final ArrayList<NewsV2Bean> mLocal;
    private final ArrayList<NewsV2Bean> mNet;


    public ChatAdapter(Context context, List<ChatMessage> messages, ArrayList<NewsV2Bean> mLocal, ArrayList<NewsV2Bean> mNet) {
        this.context = context;
        this.messages = messages;
        this.mLocal = mLocal;
        this.mNet = mNet;
    }

    /**
     * Returns null below API 23, and onBindViewHolder then keeps the text view's default selection
     * menu.
     */
    private ActionMode.Callback2 getSelectAction(Context context, TextView messageTextView) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return new ActionMode.Callback2() {
                @Override
                public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
                    MenuInflater menuInflater = actionMode.getMenuInflater();
                    menuInflater.inflate(R.menu.selection_action_menu, menu);
                    return true;
                }

                @Override
                public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
                    // Returning false means the menu inflated in onCreateActionMode is used
                    // unchanged.
                    return false;
                }

                @Override
                public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
                    try {
                        // Takes the selected range from the text view; for example, selecting
                        // "hello" in "say hello" gives start 4 and end 9, so substring yields
                        // "hello". With no selection, or a reversed range, substring throws and
                        // the catch below only logs it.
                        int start = messageTextView.getSelectionStart();
                        int end = messageTextView.getSelectionEnd();
                        String text = messageTextView.getText()
                                .toString().substring(start, end);
                        int id = menuItem.getItemId();
                        if (id == R.id.tv_menu_search) {
                            // Opens home first, then posts both events sticky so home still
                            // receives them after it registers: the URL event carries the
                            // selection, then the helper event follows.
                            IntentUtil.goHome(context, "");
                            EventBus.getDefault().postSticky(new HomeActivityEvent(HomeActivityEvent.Type.TOURL, text));
                            EventBus.getDefault().postSticky(new HomeActivityEvent(HomeActivityEvent.Type.SHOWGPTHELPER));
                            actionMode.finish();
                        } else if (id == R.id.tv_menu_ask) {
                            ((ChatActivity) context).setEditText(text);
                            actionMode.finish();

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return false;
                }

                @Override
                public void onDestroyActionMode(ActionMode actionMode) {

                }

                @Override
                public void onGetContentRect(ActionMode mode, View view, Rect outRect) {
                    super.onGetContentRect(mode, view, outRect);
                }
            };
        }
        return null;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent,
                                         int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_chat_message, parent, false);
        return new ViewHolder(view);
    }

    public HashMap<Long, NewV2View> getKeyWeb() {
        return keyWeb;
    }


    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Holders are recycled, so every branch below sets each view's visibility and listener
        // again; if one branch skipped a view, the row would keep state from an earlier message.
        ChatMessage message = messages.get(position);
        holder.avatarImageView.setImageResource(message.getAvatarResId());
        holder.nicknameTextView.setText(message.getNickname());

        /**
         * 长按自定义弹出
         */
        ActionMode.Callback2 callback2 = getSelectAction(context, holder.messageTextView);
        if (callback2 != null) {
            holder.messageTextView.setCustomSelectionActionModeCallback(callback2);
        }

        // Retry resends the question bound to this message.
        if (message.isError()) {
            holder.tv_error.setVisibility(View.VISIBLE);
            holder.tv_error.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((ChatActivity) context).restry(message.getBindQue());
                }
            });
        } else {
            holder.tv_error.setVisibility(View.GONE);
        }

        if (message.isShowWeb()) {
            boolean viewDestory = message.isViewDestory();
            holder.ll_WebRoot.setVisibility(View.VISIBLE);
            // Empties the container first, because a recycled row may still hold another message's
            // panel, and a view can only have one parent.
            holder.ll_WebRoot2.removeAllViews();
            // A destroyed panel shows a placeholder instead; tapping it clears the flag and loads
            // the panel in place, with no item rebind.
            if (viewDestory) {
                holder.tv_destory.setVisibility(View.VISIBLE);
                holder.ll_WebRoot2.setVisibility(View.GONE);
                holder.tv_destory.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        holder.tv_destory.setVisibility(View.GONE);
                        holder.ll_WebRoot2.setVisibility(View.VISIBLE);
                        message.setViewDestory(false);
                        loadNewsView(holder, message, position);
                    }
                });
            } else {
                holder.ll_WebRoot2.setVisibility(View.VISIBLE);
                holder.tv_destory.setVisibility(View.GONE);
                loadNewsView(holder, message, position);
            }
            holder.tv_search.setVisibility(View.GONE);
        } else {
            holder.ll_WebRoot.setVisibility(View.GONE);
            holder.ll_WebRoot2.removeAllViews();
            // Tapping search sets the flag and rebinds the row so the web branch runs, then
            // scrolls after 500 ms so the list scrolls to the row after the rebind.
            holder.tv_search.setVisibility(View.VISIBLE);
            holder.tv_search.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    message.setShowWeb(true);
                    notifyItemChanged(position);
                    v.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ((ChatActivity) context).getRvChat().smoothScrollToPosition(position);
                        }
                    }, 500);
                }
            });
        }

        // Robot replies get the control bar and web-search action; the edit icon is only for the
        // user's own messages.
        if (message.isRebot()) {
            holder.iv_pan.setVisibility(View.GONE);
            holder.tv_web_search.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    IntentUtil.goHome(context, "");
                    EventBus.getDefault().postSticky(new HomeActivityEvent(HomeActivityEvent.Type.TOURL, message.getBindQue()));
                    EventBus.getDefault().postSticky(new HomeActivityEvent(HomeActivityEvent.Type.SHOWGPTHELPER));
                }
            });
            holder.ll_contol.setVisibility(View.VISIBLE);
            String viewShowMsg = message.getViewShowMsg();
            if (!TextUtils.isEmpty(viewShowMsg)) {
                // Rendering is posted to the text view, so it runs after this bind returns rather
                // than during it.
                holder.messageTextView.post(new Runnable() {
                    @Override
                    public void run() {
                        Spanned spanned = MarkDown.fromMarkdown(viewShowMsg, new Html.ImageGetter() {
                            @Override
                            public Drawable getDrawable(String source) {
                                try {
                                    Drawable d = (Glide.with(context)
                                            .load(source)
                                            .submit()
                                            .get());
                                    // Set image bounds
                                    d.setBounds(0, 0, 400, 400);
                                    return d;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Drawable d = context.getResources().getDrawable(R.mipmap.icon_app);
                                    d.setBounds(0, 0, 400, 400);
                                    return d;
                                }
                            }
                        }, holder.messageTextView);
                        holder.messageTextView.setText(spanned);
                    }
                });
            } else {
                holder.messageTextView.setText(message.getMessage());
            }
            holder.tv_jubao.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The report dialog is built from the raw message text, and its title is set
                    // to the ai_tousu string after show and hide run.
                    TousuUtil mTousuUtil = new TousuUtil((Activity) context, message.getMessage());
                    mTousuUtil.show();
                    mTousuUtil.hide();
                    mTousuUtil.setEtTitle(context.getString(R.string.ai_tousu));

                }
            });


        } else {
            holder.iv_pan.setVisibility(View.VISIBLE);
            // Puts this message's text back into the activity's input box.
            holder.iv_pan.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((ChatActivity) context).setEditText(message.getMessage());
                }
            });
            holder.ll_contol.setVisibility(View.GONE);
            holder.messageTextView.setText(message.getMessage());
        }

        // Set for every row; it copies the raw message, not the rendered markdown.
        holder.tv_copy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ApplicationUtils.copyTextToClipboard(context, message.getMessage(), context.getString(com.norvanex.modulecommon.R.string.copysuccess));

            }
        });

    }


    /**
     * Builds the panel on first use: the constructor gets ll_WebRoot2 as its container, the panel
     * is cached before data is set, an analytics event is sent unless OsUtil's check is true, and
     * the data load starts. On later calls the cached panel is taken out of whatever container
     * holds it and added to this row. Any exception is only logged, so the row may be left with an
     * empty container.
     */
    private void loadNewsView(ViewHolder holder, ChatMessage message, int position) {
        try {
            NewV2View mNewView = keyWeb.get(message.getId());
            if (mNewView == null) {
                NewV2View finalMNewView = new NewV2View(holder.ll_WebRoot2, context, new NewV2View.CallBack() {
                    @Override
                    public void saveCache(ArrayList<NewsV2Bean> list) {

                    }

                    @Override
                    public void selectOne(int pos) {

                    }

                    @Override
                    public void onProgress(int pro) {

                    }

                    @Override
                    public void onSettle() {

                    }

                    @Override
                    public void onClick() {
                        // Uses the position captured when the panel was built; because the panel
                        // is cached, later clicks still close that original position.
                        messages.get(position).setShowWeb(false);
                        notifyItemChanged(position);
                    }

                    @Override
                    public void setCurrent(NewV2View newV2View) {
                        ((ChatActivity) context).setCurrentNewView(newV2View);
                    }

                    @Override
                    public void onTouchDown(NewV2View newV2View) {
                        // On touch, the panel's grandparent container (cast to LinearLayout) is
                        // animated to the 500 dp height and blocks focus for its children; nothing
                        // happens if the panel is detached or already at that height. If the
                        // height is WRAP_CONTENT, the animation starts from that value, -2.
                        ViewGroup parent = (ViewGroup) newV2View.getView().getParent();
                        if (parent == null) {
                            return;
                        }
                        LinearLayout parentScroll = (LinearLayout) parent.getParent();
                        parentScroll.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                        int aimheight = ViewUtil.dp2px(500);
                        ViewGroup.LayoutParams layoutParams = parentScroll.getLayoutParams();
                        int height = layoutParams.height;
                        if (layoutParams.height != aimheight) {
                            ValueAnimator animator = ValueAnimator.ofInt(height, aimheight);
                            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                @Override
                                public void onAnimationUpdate(ValueAnimator animation) {
                                    layoutParams.height = (int) animation.getAnimatedValue();
                                    parentScroll.setLayoutParams(layoutParams);
                                }
                            });
                            animator.addListener(new Animator.AnimatorListener() {
                                @Override
                                public void onAnimationStart(Animator animation) {

                                }

                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    ((ChatActivity) context).getRvChat().smoothScrollToPosition(position);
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
                });
                keyWeb.put(message.getId(), finalMNewView);
                try {
                    // Analytics failures are caught separately so setDataSource below still runs.
                    if (!OsUtil.checkIsGoogleYjOrKito(context)) {
                        Map<String, Object> m2 = new HashMap<>();
                        m2.put("key", message.getBindQue());
                        MobclickAgent.onEventObject(context, "search_chat", m2);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                finalMNewView.setDataSource(mLocal, mNet, message.getBindQue());
            } else {
                // Removes every child of the old container, which holds only this panel, so it can
                // be added to the new row.
                ViewGroup parent = ((ViewGroup) mNewView.getView().getParent());
                if (parent != null) {
                    parent.removeAllViews();
                }
                holder.ll_WebRoot2.addView(mNewView.getView());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns the message text view of the last row only when the last attached child is bound to
     * the last message; for example, with 10 messages it returns a view if that child is at
     * adapter position 9, and null if it is at position 8 or if there are no messages.
     */
    public TextView getLastItemTextView(RecyclerView recyclerView) {
        if (messages != null && messages.size() > 0) {
            int lastPosition = messages.size() - 1;
            int visibleItemCount = recyclerView.getChildCount();
            View lastItemView = recyclerView.getChildAt(visibleItemCount - 1);
            int lastPositionView = recyclerView.getChildAdapterPosition(lastItemView);
            if (lastPositionView == lastPosition) {
                return lastItemView.findViewById(R.id.messageTextView);
            }
        }
        return null;
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    /**
     * Looks up each child view once per inflated row, so binding reuses these references instead
     * of searching the layout again.
     */
    public class ViewHolder
            extends RecyclerView.ViewHolder {
        ImageView avatarImageView;
        TextView nicknameTextView;
        TextView messageTextView;
        LinearLayout ll_WebRoot;
        LinearLayout ll_WebRoot2;
        TextView tv_destory;
        TextView tv_search;
        TextView tv_web_search;
        HorizontalScrollView ll_contol;
        TextView tv_error;

        TextView tv_copy;
        TextView tv_jubao;
        ImageView iv_pan;

        public ViewHolder(View itemView) {
            super(itemView);
            avatarImageView = itemView.findViewById(R.id.avatarImageView);
            nicknameTextView = itemView.findViewById(R.id.nicknameTextView);
            messageTextView = itemView.findViewById(R.id.messageTextView);
            ll_WebRoot = itemView.findViewById(R.id.ll_WebRoot);
            ll_WebRoot2 = itemView.findViewById(R.id.ll_WebRoot2);
            ll_contol = itemView.findViewById(R.id.ll_contol);
            tv_destory = itemView.findViewById(R.id.tv_destory);
            tv_search = itemView.findViewById(R.id.tv_search);
            tv_web_search = itemView.findViewById(R.id.tv_web_search);
            tv_copy = itemView.findViewById(R.id.tv_copy);
            tv_jubao = itemView.findViewById(R.id.tv_jubao);
            iv_pan = itemView.findViewById(R.id.iv_pan);
            tv_error = itemView.findViewById(R.id.tv_error);
        }
    }
}
