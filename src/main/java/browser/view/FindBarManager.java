/*
 * Runs the find-in-page bar for the current web tab. On its first call, show inflates the bar from
 * a ViewStub and wires the input, clear, close, previous and next controls; later calls only make
 * the bar visible and raise the keyboard. Each text change calls performFind, which attaches a
 * result listener to the current tab, starts an asynchronous search and updates the match counter,
 * while previous, next and Enter are handed to the caller's FindBarCallback. hide slides the bar
 * out, hides the keyboard and notifies the callback, and one shared instance is kept until release
 * clears it.
 */
package browser.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import browser.api.FindListener;
import browser.api.WebTab;
import browser.ui.activities.HomeActivity;

import com.norvanex.modulemain.R;

public class FindBarManager {
    /**
     * performFind casts this to HomeActivity to reach the tab manager, so it must be a
     * HomeActivity.
     */
    private Context context;

    /**
     * Only the first call creates the instance; contexts passed on later calls are ignored until
     * release clears it.
     */
    public static synchronized FindBarManager getInstance(Context context) {
        if (instance == null) {
            instance = new FindBarManager(context);
        }
        return instance;
    }

    public void onDestroy() {

    }

    /**
     * The bar only forwards previous, next and close to these methods and does not step between
     * matches itself.
     */
    public interface FindBarCallback {
        void last();

        void next();

        void dismiss();
    }


    /**
     * False before the first show, because the bar view is created lazily.
     */
    public boolean isVisible() {
        return searchBarView != null && searchBarView.getVisibility() == View.VISIBLE;
    }

    private static FindBarManager instance;
    public FindBarManager(Context context) {
        this.context = context;
    }

    /**
     * Hides the bar, which also notifies the callback, then drops the shared instance so the next
     * getInstance builds a new one.
     */
    public void release() {
        if (instance != null) {
            hide();
            instance = null;
        }
    }



    public void hide() {
        try {
            if (searchBarView != null) {
                Animation animation = AnimationUtils.loadAnimation(context, com.norvanex.modulecolorful.R.anim.abc_slide_out_bottom);
                searchBarView.startAnimation(animation);
                searchBarView.setVisibility(View.GONE);
            }

            if (findInput != null) {
                // The keyboard is hidden through the input's window token, which exists only once
                // show has inflated the bar.
                InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(context.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(findInput.getWindowToken(), 0);
            }
            if (callback != null) callback.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The listener is attached again on each call so results reach this bar's counter; exceptions
     * are caught and printed.
     */
    public  void performFind() {
        try {
        WebTab webTab = ((HomeActivity)context).tabManager.getCurrentTab();
        if(webTab!=null) {
            webTab.setFindListener(new FindListener() {
                @Override
                public void onFindResultReceived(int activeMatchOrdinal, int numberOfMatches, boolean isDoneCounting) {
                    // Only final counts are shown; activeMatchOrdinal is zero-based, so the first
                    // of five matches reads "1/5", and no matches reads "0/0".
                    if (isDoneCounting) {
                        if (numberOfMatches != 0) {
                            countText.setText(String.format("%d/%d", activeMatchOrdinal + 1, numberOfMatches));
                        } else {
                            countText.setText("0/0");
                        }
                    }
                }
            });
        }

        CharSequence word = findInput.getText();

        // Previous and next are enabled only while there is text; an empty query disables them and
        // clears the tab's highlighted matches.
        if (word.length() != 0) {
            webTab.findAllAsync(word.toString());
            previousButton.setEnabled(true);
            nextButton.setEnabled(true);
        } else {
            previousButton.setEnabled(false);
            nextButton.setEnabled(false);
            if (webTab != null)
                webTab.clearMatches();
        }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private View searchBarView;
    private FindBarCallback callback;
    private EditText findInput;
    private TextView countText;
    private ImageView  previousButton, nextButton;
    ViewGroup parentGroup;
    private boolean findStarted = false;

    /**
     * On the first call the group must contain the vs_searchbar stub; later calls reuse the
     * inflated bar and only replace the callback.
     */
    public void show(ViewGroup group, FindBarCallback callback) {

        // The button listeners read FindBarManager.this.callback at click time, so they always
        // reach the callback from the latest show.
        this.callback = callback;
        if (searchBarView == null) {
            View v  = group.findViewById(R.id.vs_searchbar);
            ViewStub viewStub = (ViewStub) v;
            viewStub.inflate();
            // Once inflated, the stub is replaced in the hierarchy, so the bar is looked up by its
            // own id.
            searchBarView = group.findViewById(R.id.ll_search_bar_card);
            parentGroup = group;
            countText = searchBarView.findViewById(R.id.tv_num);
            previousButton = searchBarView.findViewById(R.id.find_previous);
            previousButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FindBarManager.this.callback.last();
                }
            });
            nextButton = searchBarView.findViewById(R.id.find_next);
            nextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FindBarManager.this.callback.next();
                }

            });
            ImageView i = searchBarView.findViewById(R.id.find_close);
            i.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hide();
                }
            });
            View clear = searchBarView.findViewById(R.id.find_clear);
            clear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clearing the text fires onTextChanged, which hides this button and runs
                    // performFind with an empty query.
                    findInput.setText("");

                }
            });

            findInput = searchBarView.findViewById(R.id.find_value);
            findInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                    try {
                        // The clear button is visible only while there is text, and every change,
                        // deletions included, starts a new search.
                        if (TextUtils.isEmpty(charSequence.toString())) {
                            clear.setVisibility(View.GONE);
                        } else {

                            clear.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    performFind();
                }

                @Override
                public void afterTextChanged(Editable editable) {
                }
            });
            findInput.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Only the key-down of Enter is consumed, as a request for the next match;
                    // other keys and actions fall through.
                    if ((keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
                        FindBarManager.this.callback.next();
                        return true;
                    }
                    return false;
                }
            });
            // Text already present in the field is selected in full and searched at once;
            // otherwise previous and next start disabled.
            CharSequence text = findInput.getText();
            if (text.length() > 0) {
                findInput.setSelection(0, text.length());
                performFind();
            } else {
                previousButton.setEnabled(false);
                nextButton.setEnabled(false);
            }

        }
        // Runs on every show: the bar becomes visible, the input takes focus and the keyboard is
        // requested implicitly.
        searchBarView.setVisibility(View.VISIBLE);
        findInput.requestFocus();
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(context.INPUT_METHOD_SERVICE);
        inputMethodManager.showSoftInput(findInput, InputMethodManager.SHOW_IMPLICIT);
    }
}
