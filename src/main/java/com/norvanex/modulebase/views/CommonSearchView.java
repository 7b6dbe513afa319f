/*
 * A horizontal, rounded search bar that inflates an input field, a search icon and a cancel label
 * into itself. Every edit shows or hides the cancel label and forwards the full text to the
 * TextChangeListener, if one is set. Tapping cancel empties the field, drops focus, hides the
 * keyboard and then notifies the CancelListener. Tapping the search icon, or pressing search, go
 * or enter on the keyboard, runs performSearch, which trims the text and hides the keyboard.
 */
package com.norvanex.modulebase.views;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvanex.modulebase.R;

import app.util.KeyboardUtils;

public class CommonSearchView extends LinearLayout {

    private EditText etSearch;
    private ImageView ivSearch;
    private TextView tvCancel;
    private ImageView ivClose;
    
    // 配置选项
    private boolean showSearchButton;
    
    // 回调接口
    public interface SearchListener {
    }
    
    /**
     * onCancel runs after the field has been emptied and the keyboard hidden, so getSearchText
     * returns "" inside it.
     */
    public interface CancelListener {
        void onCancel();
    }
    
    /**
     * Receives the untrimmed current text on every edit, including "" when the field is cleared by
     * cancel, clearSearch or setSearchText("").
     */
    public interface TextChangeListener {
        void onTextChanged2(String text);
    }
    
    private SearchListener mSearchListener;
    private CancelListener mCancelListener;
    private TextChangeListener mTextChangeListener;
    
    public CommonSearchView(Context context) {
        this(context, null);
    }
    
    public CommonSearchView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    
    /**
     * The shorter constructors all chain here, so init runs exactly once however the view is
     * created.
     */
    public CommonSearchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }
    
    private void init(Context context, AttributeSet attrs) {
        // 设置背景和样式
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundResource(R.drawable.ignore_gray_circle);
        
        // 加载布局
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this as the root attaches the children directly to this layout, which is
        // why findViewById below can find them.
        inflater.inflate(R.layout.custom_search_view, this);

        
        // 初始化控件
        etSearch = findViewById(R.id.et_search);
        ivSearch = findViewById(R.id.iv_search);
        tvCancel = findViewById(R.id.tv_cancel);
        // 设置默认状态
        ivSearch.setVisibility(View.VISIBLE);
        
        // 设置点击事件
        tvCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting "" fires the TextWatcher first, so cancel is hidden and "" is reported
                // to the text listener before onCancel runs.
                etSearch.setText("");
                etSearch.clearFocus();
                KeyboardUtils.hideKeyboard(etSearch);
                if (mCancelListener != null) {
                    mCancelListener.onCancel();
                }
            }
        });
        

        ivSearch.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                performSearch();
            }
        });
        
        // 设置文本变化监听
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The check uses the raw length before any trim, so "a" shows cancel, deleting it
                // hides cancel, and "  " still shows it.
                if (s.length() > 0) {
                    tvCancel.setVisibility(View.VISIBLE);
                } else {
                    tvCancel.setVisibility(View.GONE);
                }
                if (mTextChangeListener != null) {
                    mTextChangeListener.onTextChanged2(s.toString());
                }
            }
            
            @Override
            public void afterTextChanged(Editable s) {}
        });
        
        // 设置键盘搜索按钮
        etSearch.setOnEditorActionListener(new android.widget.TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(android.widget.TextView v, int actionId, android.view.KeyEvent event) {
                // Returning true consumes the action so the editor's default handling does not
                // also run; other actions return false and pass through.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || 
                    actionId == EditorInfo.IME_ACTION_GO ||
                    (event != null && event.getKeyCode() == android.view.KeyEvent.KEYCODE_ENTER)) {
                    performSearch();
                    return true;
                }
                return false;
            }
        });
    }
    
    private void performSearch() {
        // Trimmed the same way as getSearchText, so "  abc " becomes "abc".
        String searchText = etSearch.getText().toString().trim();
        if (!TextUtils.isEmpty(searchText)) {
        }
        KeyboardUtils.hideKeyboard(etSearch);
    }
    
    /**
     * The field is unfocused before the layout itself, and the keyboard is hidden after both.
     */
    @Override
    public void clearFocus() {
        etSearch.clearFocus();
        super.clearFocus();
        KeyboardUtils.hideKeyboard(etSearch);
    }
    
    // 公共方法
    public String getSearchText() {
        return etSearch.getText().toString().trim();
    }
    
    public void setSearchText(String text) {
        // Programmatic text also goes through the TextWatcher, so cancel visibility and the text
        // listener update as with typing.
        etSearch.setText(text);
    }
    
    public void setHint(String hint) {
        etSearch.setHint(hint);
    }

    public void setShowSearchButton(boolean showSearchButton) {
        this.showSearchButton = showSearchButton;
    }
    
    public void setOnSearchListener(SearchListener listener) {
    }
    
    public void setOnCancelListener(CancelListener listener) {
        mCancelListener = listener;
    }
    
    public void setOnTextChangeListener(TextChangeListener listener) {
        mTextChangeListener = listener;
    }

    /**
     * Unlike the cancel tap, this neither hides the keyboard nor calls the CancelListener; the
     * TextWatcher still reports "".
     */
    public void clearSearch() {
        etSearch.setText("");
    }
    
    /**
     * Focus is requested before the keyboard is shown so the input method attaches to this field.
     */
    public void showInput() {
        etSearch.requestFocus();
        KeyboardUtils.showKeyboard(etSearch);
    }
    
    /**
     * Listeners added through this field run alongside the ones installed in init.
     */
    public EditText getEditText() {
        return etSearch;
    }
}
