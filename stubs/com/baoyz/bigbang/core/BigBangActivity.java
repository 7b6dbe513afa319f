// Stand-in for the word-picking screen of the BigBang library (baoyz/BigBang), which no registry
// serves: the text of the "extra" extra split into words (a run of letters or digits, or one Han
// character), each a toggle; the copy button copies the picked words and closes the screen.
package com.baoyz.bigbang.core;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.ToggleButton;

import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayout;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BigBangActivity extends Activity {
    private static final Pattern WORD = Pattern.compile("\\p{IsHan}|[\\p{L}\\p{N}&&[^\\p{IsHan}]]+");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FlexboxLayout words = new FlexboxLayout(this);
        words.setFlexWrap(FlexWrap.WRAP);
        String text = getIntent().getStringExtra("extra");
        Matcher m = WORD.matcher(text == null ? "" : text);
        while (m.find()) {
            ToggleButton word = new ToggleButton(this);
            word.setTextOn(m.group());
            word.setTextOff(m.group());
            word.setChecked(false);
            word.setAllCaps(false);
            words.addView(word);
        }
        Button copy = new Button(this);
        copy.setText(android.R.string.copy);
        copy.setOnClickListener(v -> {
            StringBuilder picked = new StringBuilder();
            boolean lastLatin = false;
            for (int i = 0; i < words.getChildCount(); i++) {
                ToggleButton word = (ToggleButton) words.getChildAt(i);
                if (!word.isChecked()) continue;
                boolean latin = !word.getTextOn().toString().matches("\\p{IsHan}");
                if (lastLatin && latin) picked.append(' ');
                picked.append(word.getTextOn());
                lastLatin = latin;
            }
            ((ClipboardManager) getSystemService(CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("", picked));
            finish();
        });
        ScrollView scroll = new ScrollView(this);
        scroll.addView(words);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(scroll, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        root.addView(copy);
        setContentView(root);
    }
}
