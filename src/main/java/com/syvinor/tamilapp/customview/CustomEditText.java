package com.syvinor.tamilapp.customview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * The search box: reports its text changes, touches and focus changes to one TextListener, and
 * shows or hides the soft keyboard on request.
 */
public class CustomEditText extends AppCompatEditText {

    public interface TextListener {
        void onBeforeTextChanged(View view, CharSequence charSequence, int start, int count, int after);

        void onTextChanged(View view, CharSequence charSequence, int start, int before, int count);

        void onAfterTextChanged(View view, Editable editable);

        void onEditTouched(View view);

        void onFocusChange(View view, boolean hasFocus);
    }

    private TextListener mTextListener;

    public CustomEditText(Context context) {
        super(context);
    }

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Starts reporting this box's text changes, touches and focus changes to listener.
     */
    @SuppressLint("ClickableViewAccessibility")
    public void init(Context context, TextListener listener) {
        mTextListener = listener;
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (mTextListener != null) {
                    mTextListener.onBeforeTextChanged(CustomEditText.this, s, start, count, after);
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (mTextListener != null) {
                    mTextListener.onTextChanged(CustomEditText.this, s, start, before, count);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (mTextListener != null) {
                    mTextListener.onAfterTextChanged(CustomEditText.this, s);
                }
            }
        });
        setOnTouchListener((v, event) -> {
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN && mTextListener != null) {
                mTextListener.onEditTouched(v);
            }
            // The touch still goes on to the edit box (cursor, focus)
            return false;
        });
        setOnFocusChangeListener((v, hasFocus) -> {
            if (mTextListener != null) {
                mTextListener.onFocusChange(v, hasFocus);
            }
        });
    }

    /**
     * Focuses the box and opens the soft keyboard for it.
     */
    public void SetShowKeyboard() {
        requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * Closes the soft keyboard; the box keeps its focus only when keepFocus is true. actionVal is
     * the caller's reason code (-1: none).
     */
    public void hideKeyboardLogic(int actionVal, boolean keepFocus) {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(getWindowToken(), 0);
        }
        if (!keepFocus) {
            clearFocus();
        }
    }
}
