/*
 * Limits an EditText to at most six numeric characters shown as a password, and hands the text to
 * a listener whenever an edit leaves exactly six. The listener is set separately and may be
 * absent, in which case a full entry is ignored.
 */
package com.tencent.qcloud.tuikit.timcommon.component;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * A pay-password field of exactly 6 hidden digits. Once the sixth digit is entered the listener's
 * passwordFull receives the whole password.
 */
public class PasswordEditText extends EditText {
    private static final int LENGTH = 6;
    private PasswordFullListener listener;

    public interface PasswordFullListener {
        void passwordFull(String password);
    }

    public PasswordEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        // The length filter blocks input past six, so the equality test in afterTextChanged is the
        // check for a complete entry.
        setFilters(new InputFilter[] {new InputFilter.LengthFilter(LENGTH)});
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                // This runs again after each edit that lands on six characters, including text set
                // in code.
                if (s.length() == LENGTH && listener != null) {
                    listener.passwordFull(s.toString());
                }
            }
        });
    }

    public void setPasswordFullListener(PasswordFullListener listener) {
        this.listener = listener;
    }
}
