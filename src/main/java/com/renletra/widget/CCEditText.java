package com.renletra.widget;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

import com.renletra.misc.DyLog2;
import com.renletra.misc.TextLengthFilter;
import com.renletra.widget.bar.InputFootBar;

public class CCEditText extends EditText {
    public static int maxEmoCount = 50;
    public static int maxTextLength = 8000;  // max characters allowed

    private Context context = null;

    private boolean textPresent = false;  // whether the input holds non-blank text

    private InputFootBar chatFootBar = null;  // notified on every text change

    public CCEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.init();
    }

    private void init() {
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Whitespace-only text counts as empty, so hasText() is false for "   ".
                if (s != null && s.toString().trim().length() > 0) {
                    textPresent = true;
                } else {
                    textPresent = false;
                }

                // Runs for every edit, including setText; setChatFootBar must have been called
                // before any text change reaches here.
                chatFootBar.onTextChanged();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // 表情/文字 不超过上限
        CCEditText.maxEmoCount = 50;
        CCEditText.maxTextLength = 8000;
        // The limits are static, so every CCEditText shares them; the filter gets copies made at
        // this moment.
        this.setFilters(new InputFilter[]{new TextLengthFilter(context, this, CCEditText.maxEmoCount, CCEditText.maxTextLength)});
    }

    public void clearText() {
        this.setText("");
    }

    public boolean hasText() {
        return this.textPresent;
    }

    public void deleteBackward() {
        // Only a key-down is sent, which is enough for the editor to delete one character before
        // the cursor.
        this.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
    }

    /**
     * The clearText argument is not read; text is always cleared and limits reset to 50 and 8000.
     */
    public void resetInput(boolean clearText) {
        this.clearText();
        this.resetFilters();
    }

    public void resetFilters() {
        this.updateFilter(50, 8000);
    }

    public void updateFilter(int maxEmo, int maxText) {
        DyLog2.info("CCEditText, updateNewFilter, maxEmo=" + maxEmo + ", maxText=" + maxText);
        // The filter is rebuilt only when a limit differs from the shared static values, so
        // another instance's update can make this one skip its own rebuild.
        if ((maxEmo != CCEditText.maxEmoCount) || (maxText != CCEditText.maxTextLength)) {
            CCEditText.maxEmoCount = maxEmo;
            CCEditText.maxTextLength = maxText;
            this.setFilters(new InputFilter[]{new TextLengthFilter(context, this, maxEmo, maxText)});
        }
    }

    public void setChatFootBar(InputFootBar footBar) {
        this.chatFootBar = footBar;
    }

}
