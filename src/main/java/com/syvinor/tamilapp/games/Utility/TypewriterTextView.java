/*
 * Reveals text one character at a time by reposting characterAdder on a Handler, then may remove
 * the text again from the end. animateRemoverText resets the indexes and flags and cancels any
 * pending step before it starts, so calling it again restarts the animation. The listener from
 * setRevealAnimationListener is called when the last step ends, so it has to be set before then.
 */
package com.syvinor.tamilapp.games.Utility;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class TypewriterTextView extends AppCompatTextView {
     private CharSequence mText;
    private int mIndex;
    private int reverseIndex;
    private long mDelay = 500; //Default 500ms delay
    private boolean mReverse = false;
    private TypewriterTextView.RevealAnimListener mListener;
    private boolean shouldReverse = false;


    public TypewriterTextView(Context context) {
        super(context);
    }

    private Handler mHandler = new Handler();

    private Runnable characterAdder = new Runnable() {
        @Override
        public void run() {
            if (!mReverse) {
                // mIndex starts at 0, so for "abc" the steps show "", "a", "ab" and "abc". After
                // that mIndex is 4 and the reveal stops reposting.
                setText(mText.subSequence(0, mIndex++));
                if (mIndex <= mText.length()) {
                    mHandler.postDelayed(characterAdder, mDelay);
                }else if(shouldReverse){
                    mReverse = true;
                    // Pauses 1000 ms before removal begins. mDelay stays changed afterwards, so
                    // the next animateRemoverText starts with it instead of 500.
                    setCharacterDelay(1000);
                    mHandler.postDelayed(characterAdder, mDelay);
                }
                else{
                    mListener.onRevealAnimEnd();
                }
            } else {
                setCharacterDelay(80);
                // reverseIndex starts at the text length, so for "abc" the steps show "abc", "ab",
                // "a" and "". The removal ends once reverseIndex reaches -1.
                setText(mText.subSequence(0, reverseIndex--));
                if(reverseIndex>=0){
                    mHandler.postDelayed(characterAdder, mDelay);
                }else{
                    mListener.onRevealAnimEnd();
                }
            }

        }
    };


    public void animateRemoverText(CharSequence text, boolean needToReverse) {
        mText = text;
        mIndex = 0;
        reverseIndex = text.length();
        shouldReverse = needToReverse;
        mReverse = false;//Reveal runs first, removal only after it
        setText("");
        mHandler.removeCallbacks(characterAdder);
        mHandler.postDelayed(characterAdder, mDelay);
    }


    public TypewriterTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCharacterDelay(long m) {
        mDelay = m;
    }


    public void setRevealAnimationListener(TypewriterTextView.RevealAnimListener listener) {
        mListener = listener;
    }

    public interface RevealAnimListener {
        public void onRevealAnimEnd();
    }
}
