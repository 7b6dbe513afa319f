/*
 * A simpler search bar that inflates the same search layout and gives itself the gray rounded
 * background. The cancel label is visible only while the field holds text. Tapping cancel empties
 * the field, removes its focus and hides the keyboard.
 */
package com.norvanex.modulebase.views;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvanex.modulebase.R;

import app.util.KeyboardUtils;

/**
 * Unlike CommonSearchView, this bar has no search icon handling and no cancel or text listeners.
 */
public class CustomSearchView extends LinearLayout {
    private EditText etSearch;
    private TextView tvCancel;

    public CustomSearchView(Context context) {
        super(context);
        init(context);
    }

    public CustomSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CustomSearchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * All three constructors call this, so the layout is inflated once per instance.
     */
    private void init(Context context) {
        // 加载布局
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this as the root places the children directly inside this layout, so
        // findViewById can find them.
        inflater.inflate(R.layout.custom_search_view, this);

        // 初始化控件
        etSearch = findViewById(R.id.et_search);
        tvCancel = findViewById(R.id.tv_cancel);
        setBackgroundResource(R.drawable.ignore_gray_circle);
        // 设置取消按钮点击事件
        tvCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 清空输入框
                etSearch.setText("");
                // 移除焦点
                etSearch.clearFocus();
                // 隐藏键盘
                KeyboardUtils.hideKeyboard(etSearch);
            }
        });

        // 设置搜索框文本变化监听器
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // 不需要实现
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Uses the raw length, so a field containing only spaces still shows cancel.
                if (s.length() > 0) {
                    tvCancel.setVisibility(View.VISIBLE);
                } else {
                    tvCancel.setVisibility(View.GONE);
                }

                if (callback != null) {
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // 不需要实现
            }
        });
    }
    
    public interface SearchCallback {
    }

    private SearchCallback callback;

    public void addCallBack(SearchCallback callback) {
    }
}
