/*
 * Runs the home page search box. Text changes start background suggestion queries, and their
 * results come back on the UI thread into historyItems, which fills a swipeable list inside
 * historyPanel. Focus changes, the enter and back keys, and taps on the root view switch the go
 * button icon, show or collapse the panel, and toggle loseFocusButton. Submitting runs searchFor
 * and saves the query on a pool thread. Swiping removes an entry from the list and from stored
 * history. setHistoryItems touches views, so worker threads reach it only through
 * postHistoryItems.
 */
package home;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;

import browser.adapter.HomePageSearchdapter;
import browser.ui.activities.HomeActivity;

import com.geek.thread.GeekThreadPools;
import com.norvanex.modulebase.events.HomeActivityEvent;
import com.norvanex.modulebase.events.HomeHistoryBean;
import com.norvanex.modulebase.views.SlideCutListView;
import com.norvanex.modulefunc.activitys.BaseApplication;
import com.norvanex.modulefunc.utils.SettingsCache;
import com.norvanex.modulemain.R;
import com.norvanex.moduletheme.views.HomeRootView;
import com.norvanex.moduleuser.utils.SearchHistoryManager;

import java.util.ArrayList;
import java.util.List;

import app.db.SearchHistoryDao;
import org.greenrobot.eventbus.EventBus;
import per.goweii.anylayer.AnyLayer;
import app.prefs.BookmarkPrefs;
import app.prefs.BrowserSettings;
import app.prefs.FeatureKeys;
import app.util.DeviceUtils;
import app.util.KeyboardUtils;

public class HomeSearchSuggestView extends HomeFragment {
    /**
     * The ml_lt1 container if the layout has one, otherwise whatever slideListView held when
     * bindViews ran; it is faded in by showHistoryPanel and hidden by resetTouchState or a tap on
     * the root view.
     */
    private View historyPanel;

    /**
     * The adapter is built over this same list object, so it is refilled in place rather than
     * replaced, and notifyDataSetChanged is enough to redraw it.
     */
    private List<HomeHistoryBean> historyItems = new ArrayList<>();

    private void applyVisibility(View view, int visible) {
        view.setVisibility(visible);
    }

    @SuppressLint("StaticFieldLeak")
    private void loadSuggestions(String query) {
        GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
            @Override
            public void run() {
                SearchHistoryManager.getInstance().querySuggestions(query, new SearchHistoryManager.ResultCallback() {
                    @Override
                    public void onResult(String searchWord, ArrayList<HomeHistoryBean> suggestions, int loseFocusBut) {
                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Results for an older query are dropped. For example, the result
                                // for "ab" that arrives after the box reads "abc" fails this check
                                // and is ignored.
                                if (TextUtils.equals(searchInput.getText().toString(), searchWord))
                                    postHistoryItems(suggestions);
                            }
                        });

                    }
                });
            }
        });

    }

    @Override
    public void bindViews() {
        // The parent binding runs first; searchInput, goButton and rootView are used below.
        super.bindViews();

        // Falls back to whatever slideListView holds at this point; the lookup below assigns slideListView
        // afterwards.
        this.historyPanel = rootView.findViewById(R.id.ml_lt1) != null
           ? rootView.findViewById(R.id.ml_lt1) : slideListView;

        slideListView = (SlideCutListView) rootView.findViewById(R.id.homepage_Lt);
        if (rootView instanceof HomeRootView) {
            // The touch listener is attached only when the root is a HomeRootView.
            slideListView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    if (rootView instanceof HomeRootView) {
                        HomeRootView homeIndependentModeView = (HomeRootView) rootView;
                        // On ACTION_DOWN the root's home reference is cleared, and on ACTION_UP it
                        // is set back to this view. Returning false lets the list still scroll and
                        // handle clicks.
                        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN)
                            homeIndependentModeView.setHome(null);
                        else if (motionEvent.getAction() == MotionEvent.ACTION_UP)
                            homeIndependentModeView.setHome(HomeSearchSuggestView.this);

                    }
                    return false;
                }
            });
        }

        searchInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The application records every focus change, before any branch below can return.
                BaseApplication.getAppContext().setHomeClick(hasFocus);
                 if (!hasFocus) {
                    try {
                        // The resumeTextKey preference defaults to true. Only when it is false
                        // does losing focus collapse the panel, reset the icon and return early.
                        if (!BookmarkPrefs.getBoolean(FeatureKeys.resumeTextKey, true)) {
                            try {
                                resetTouchState();
                            } catch (Exception e) {
                            }
                            goButton.setImageResource(R.drawable.homepage_dele);
                            // The typed text is wiped only when the home container is hidden.
                            if (((HomeActivity) context).homeContainer.getVisibility() != View.VISIBLE)
                                searchInput.setText("");
                            searchFocused = false;
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // The remaining focus handling applies only while the home container is visible.
                if (((HomeActivity) context).homeContainer.getVisibility() == View.VISIBLE) {
                    if (hasFocus) {

                        // searchFocused keeps a repeated focus gain from re-running this setup. An
                        // empty box reloads the full history through onHomeResumed; non-empty text
                        // switches the icon to go.
                        if (!searchFocused) {
                            try {
                                if (SettingsCache.getInstance().isHideOnSearchFocus()) {
                                    loseFocusButton.setVisibility(View.INVISIBLE);
                                }
                                searchFocused = true;
                                if (TextUtils.isEmpty(searchInput.getText())) {
                                    onHomeResumed();
                                } else {
                                    goButton.setImageResource(R.drawable.homepage_go_card);
                                }

                            } catch (Exception e) {

                            }

                        }
                    } else {
                        try {
                            // When focus is lost with home visible, the panel collapses and the
                            // icon resets, but the text is kept.
                            resetTouchState();
                        } catch (Exception e) {
                        }
                        try {
                            searchFocused = false;
                            goButton.setImageResource(R.drawable.homepage_dele);

                        } catch (Exception e) {
                        }
                    }
                }
            }
        });


    }

    @Override
    public void bindListeners() {
        super.bindListeners();
        if (null != rootView) {
            rootView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // A tap on the root view does something only while the panel is showing.
                    if (historyPanel != null && historyPanel.getVisibility() == View.VISIBLE) {
                        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.scale_out_bottom);
                        animation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                try {
                                    // The panel is set to GONE only when the animation ends, so
                                    // the scale-out animation stays visible.
                                    applyVisibility(historyPanel, View.GONE);
                                    if (BrowserSettings.isLogoShown())
                                        loseFocusButton.setVisibility(View.VISIBLE);
                                    // Clearing focus triggers the focus listener above.
                                    searchInput.clearFocus();

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }
                        });
                        historyPanel.startAnimation(animation);
                    }
                }
            });
        }
    }


    @Override
    public void onHomeResumed() {
        super.onHomeResumed();
         GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
            @Override
            public void run() {
                // A null query fetches unfiltered history. Unlike loadSuggestions, this result is
                // applied without comparing it to the input.
                SearchHistoryManager.getInstance().querySuggestions(null, new SearchHistoryManager.ResultCallback() {
                    @Override
                    public void onResult(String searchWord, ArrayList<HomeHistoryBean> suggestions, int loseFocusBut) {
                          HomeSearchSuggestView.this.postHistoryItems(suggestions);

                    }
                });
            }
        });
    }

    @Override
    public void bindEditGesture() {
        super.bindEditGesture();
        searchInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Enter is acted on at key-up only. It hides the keyboard, submits through
                // clearSearchFocus and consumes the key.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
                    InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    clearSearchFocus();
                    return true;
                } else if (keyCode == KeyEvent.KEYCODE_BACK) {
                    // Back clears focus unless the keep-focus setting is on. The key is consumed
                    // either way, even when the box has no focus.
                    if (searchInput.isFocused()) {
                        if (!SettingsCache.getInstance().isKeepFocusOnBack()) {
                            searchInput.clearFocus();
                        }
                    }
                    return true;
                }
                return false;
            }
        });
        if (loseFocusButton != null)
            loseFocusButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    searchInput.clearFocus();
                }
            });
        //监听搜索栏的内容变化
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                System.out.println("beforeTextChanged");
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                System.out.println("onTextChanged");
            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    // If the cast or the lookup throws, the exception is printed and processing
                    // continues.
                    if (((HomeActivity) context).homeContainer.getVisibility() != View.VISIBLE)
                        //隐藏的就不管了
                        return;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                System.out.println("afterTextChanged");
                try {
                    // The icon and the query use trimmed text, so "   " shows the delete icon and
                    // loads suggestions for "".
                    String searchText = searchInput.getText().toString().trim();
                    //设置按钮的图标
                    if (TextUtils.isEmpty(searchText)) {
                        goButton.setImageResource(R.drawable.homepage_dele);
                    } else {
                        goButton.setImageResource(R.drawable.homepage_go_card);
                    }
                    //加载搜索建议
                    loadSuggestions(searchText);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        searchInput.addTextChangedListener(watcher);
    }

    @Override
    public void clearSearchFocus() {
        // The empty check uses untrimmed text, so "  " goes to searchFor instead of posting
        // QRCODE.
        super.clearSearchFocus();
        if (TextUtils.isEmpty(searchInput.getText().toString())) {
            //若搜索内容为空

            EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.QRCODE));

        } else {
            //若搜索内容不为空
            searchFor(searchInput.getText().toString());
            //把搜索内容新增为历史搜索记录
              GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Saving happens only when isOpenIncognitog returns 0. The text is read
                        // again on the worker thread.
                        if (BaseApplication.getAppContext().isOpenIncognitog() == 0) {
                            SearchHistoryManager.getInstance().clearHistory();
                            SearchHistoryDao.saveSearch(searchInput.getText().toString());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * If DeviceUtils.isEnabled, a relayout is requested first. The fade-in is posted with a 150 ms
     * delay and re-checks for GONE when it runs, so several calls in that window animate only
     * once: the first sets VISIBLE and the rest skip.
     */
    public synchronized void showHistoryPanel() {
        try {
            if (DeviceUtils.isEnabled()) {
                rootView.requestLayout();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        if (historyPanel != null) {
            historyPanel.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (historyPanel != null && historyPanel.getVisibility() == View.GONE) {
                        historyPanel.startAnimation(
                                AnimationUtils.loadAnimation(getContext(), R.anim.animal_alpha_show)
                        );
                        historyPanel.setVisibility(View.VISIBLE);
                    }
                }
            }, 150);
        }
    }

    /**
     * Must run on the UI thread. The argument must not be historyItems itself, because clear()
     * would empty it before addAll; onItemRemove passes a copy for this reason.
     */
    public void setHistoryItems(List<HomeHistoryBean> items) {
        historyItems.clear();
        historyItems.addAll(items);
        // The first call creates the adapter and wires the list listeners. Later calls only notify
        // the existing adapter.
        if (adapterName == null) {
            adapterName = new HomePageSearchdapter(getContext(), historyItems);
            slideListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    // A long press only shows the rightdelete toast and consumes the event; it
                    // removes nothing.
                    AnyLayer.toast().message(getString(R.string.rightdelete)).textColorInt(Color.WHITE).backgroundColorRes(R.color.colorPrimary).gravity(Gravity.CENTER).show();
                    return true;
                }
            });
            slideListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position,
                                        long id) {
                    // The entry's keyword is searched, or its title when the keyword is null. An
                    // empty string hides the keyboard but searches nothing.
                    HomeHistoryBean item = historyItems.get(position);
                    String searchTxt = item.getKeyword();
                    if (item.getKeyword() == null) {
                        searchTxt = item.getTitle();
                    }
                    KeyboardUtils.hideKeyboard(searchInput);
                    if (searchTxt.length() > 0) {
                        searchFor(searchTxt);
                    }
                }
            });

            // Swipe removals come back through onItemRemove.
            slideListView.setRemoveListener(this);
            slideListView.setAdapter(adapterName);
        } else {
            adapterName.notifyDataSetChanged();
        }

        // A non-empty list fades the panel in unless searchPending is set; otherwise the panel
        // collapses.
        if (historyItems.size() > 0 && !searchPending) {
            showHistoryPanel();
        } else {
            resetTouchState();
        }
    }


    /**
     * Worker threads pass results through here so that setHistoryItems runs on the UI thread.
     */
    public void postHistoryItems(final ArrayList<HomeHistoryBean> list) {
        ((Activity)context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                 setHistoryItems(list);
            }
        });
    }

    @Override
    public void onItemRemove(SlideCutListView.RemoveCallback removeCallback, int position) {
        try {
            // Positions outside the current list are ignored.
            if (position < historyItems.size()) {
                final HomeHistoryBean item = historyItems.get(position);
                // The adapter item's string form is the key used to find the stored row's date.
                final String value = adapterName.getItem(position).toString();
                GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
                     public void run() {
                        try {
                            // When isUseLishi is off, nothing is deleted from storage and an empty
                            // list is posted, which collapses the panel. This can land after the
                            // local update below.
                            if (!SettingsCache.getInstance().isUseLishi()) {
                                postHistoryItems(new ArrayList<HomeHistoryBean>());
                                return;
                            }
                            SearchHistoryDao.deleteByDate(SearchHistoryDao.getDateBySearch(value));
                            SearchHistoryManager.getInstance().removeHistory(item);
                        } catch (Exception e) {
                            e.printStackTrace();
                         }
                    }
                });
                // The list on screen changes right away, without waiting for the worker. For
                // example, removing position 1 of three items leaves two, and the panel stays
                // shown.
                List<HomeHistoryBean> newItems = new ArrayList<>(historyItems);
                newItems.remove(position);
                setHistoryItems(newItems);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void resetTouchState() {
        // Nothing happens when the panel is already GONE, so loseFocusButton's fade-in is not
        // replayed.
        if (historyPanel.getVisibility() != View.GONE) {
            historyPanel.setVisibility(View.GONE);
            // loseFocusButton comes back only when BrowserSettings.isLogoShown is true.
            if (BrowserSettings.isLogoShown()) {
                loseFocusButton.startAnimation(
                        AnimationUtils.loadAnimation(getContext(), R.anim.animal_alpha_show)
                );
                loseFocusButton.setVisibility(View.VISIBLE);
            }
        }
    }

}
