/*
 * Shows a dialog that asks a random arithmetic question with three answer buttons and reports the
 * outcome through DialogListener. onCreateView inflates the layout and reads the question type.
 * onViewCreated then runs initialize, which sizes the views from DeviceConfig and fills in the
 * first question, and each option click goes to Validate. A right answer reports the screen code
 * given to setDialogListener, while a wrong one fades in an error and setButtonOption draws a new
 * question. Closing or any other dismissal reports 0 instead, and Validate and setButtonOption
 * share totValue and mLastClickedButton.
 */
package com.syvinor.tamilapp.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.widget.TextViewCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.syvinor.tamilapp.R;
import com.syvinor.tamilapp.customview.CustomTextView;
import com.syvinor.tamilapp.manager.LayoutParamsHelper;
import com.syvinor.tamilapp.utility.DeviceConfig;
import com.syvinor.tamilapp.utility.GeneralUtils;
import com.syvinor.tamilapp.utility.SoundUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Random;

import callbacks.DownloadListener;

import org.jetbrains.annotations.NotNull;

/**
 * Serves as the click listener for the close button and for all three option buttons, which
 * initialize registers.
 */
public class ParentalControlDialog2 extends BaseDialogFragment implements View.OnClickListener,
        View.OnTouchListener, View.OnFocusChangeListener, TextView.OnEditorActionListener {

    public static final String mDialogTag = "ParentalControlFragment";
    private View mRootView;
    /**
     * mScreenCode is passed back on a correct answer. mHeight is the computed dialog height, which
     * setButtonOption reuses to size the question text, so initialize must set it before calling
     * setButtonOption.
     */
    private int mScreenCode, mHeight;
    private DialogListener mDialogListener;
    /**
     * An empty mParentalType selects addition questions and any other value selects
     * multiplication; onCreateView replaces it with the ParentalControlType argument.
     */
    private String mVideoTitle, mParentalType ="";
    private TextView mErrorTxtView;
    /**
     * totValue holds the correct answer to the current question. mLastClickedButton holds the view
     * id of the last wrong option pressed, and setButtonOption keeps the correct answer off that
     * button.
     */
    private int mLastClickedButton, totValue;
    /**
     * Guards show against adding the fragment twice; it is set after a successful show and cleared
     * in onDismiss.
     */
    public boolean isShown = false;

    /**
     * Compares a button's text with totValue. Empty text or a mismatch records the button and
     * regenerates the question. A parse failure or any other exception lands in the catch, which
     * shows the same error and regenerates but leaves mLastClickedButton unchanged.
     */
    private void Validate(String Value, int buttonid) {
        try {
            if (Value.length() > 0) {
                int enteredValue = Integer.parseInt(Value);

                // Check if the entered value is the same as the result of the equation
                // getting the value from the button and compare it with the actual value
                if (totValue == enteredValue) {
                    // The listener is cleared before dismissing so that onDismiss does not also
                    // report 0 after this screen code.
                    DialogListener listener = mDialogListener;
                    mDialogListener = null;
                    dismiss();
                    // If values match, dismiss the dialog and notify the listener
                    if (listener != null) {
                        listener.OnSubmitBtnClickListener(mScreenCode);
                    }
                } else {
                    // If the options don't match show the error message and reset the options

                    mLastClickedButton = buttonid;
                    mErrorTxtView.setVisibility(View.VISIBLE);
                    mErrorTxtView.setAlpha(1.0f);
                    // Fades the error from full opacity to invisible over two seconds on a
                    // hardware layer, then removes it from layout. Setting alpha to 1 first makes
                    // a repeated wrong answer fade from full opacity again.
                    mErrorTxtView.animate().alpha(0.0f).setDuration(2000).withLayer()
                            .withEndAction(() -> {
                                mErrorTxtView.setVisibility(View.GONE);
                            })
                            .start();
                    // A new question is drawn right away, so the user gets a different question
                    // after a miss.
                    setButtonOption();
                }
            } else {
                // If the options is empty shows the error message and reset the options
                mLastClickedButton = buttonid;
                mErrorTxtView.setVisibility(View.VISIBLE);
                mErrorTxtView.setAlpha(1.0f);

                mErrorTxtView.animate().alpha(0.0f).setDuration(2000).withLayer()
                        .withEndAction(() -> {
                            mErrorTxtView.setVisibility(View.GONE);
                        })
                        .start();
                setButtonOption();
            }
        } catch (Exception ex) {
            // If the result is not a number, it shows an error message and resets the options
            mErrorTxtView.setVisibility(View.VISIBLE);
            mErrorTxtView.setAlpha(1.0f);
            mErrorTxtView.animate().alpha(0.0f).setDuration(2000).withLayer()
                    .withEndAction(() -> {
                        mErrorTxtView.setVisibility(View.GONE);
                    })
                    .start();
            setButtonOption();
        }
    }


    /**
     * Sizes and positions each view from the screen size in DeviceConfig and the intrinsic size of
     * the background drawable, then fills in the first question. The dimensions below are fixed
     * fractions of the dialog's width or height, so the layout scales with the dialog.
     */
    private void initialize() {

        Drawable bgDrawable = ResourcesCompat.getDrawable(Objects.requireNonNull(getActivity()).getResources(), R.drawable.ic_close_app_pop_up_dialog, null);
        Drawable buttonDrawable = ResourcesCompat.getDrawable(getActivity().getResources(), R.drawable.ic_parental_control_option, null);

        int width, height;

        // On screens wider than the default ratio, height is the limit: a 1080 px tall screen
        // gives mHeight = (int)(1080 / 1.3) = 830, and width follows the drawable's aspect.
        // Otherwise the width is two thirds of the screen and the height follows.
        if (DeviceConfig.DeviceRatio > DeviceConfig.mDefaultRatio) {
            mHeight = (int) (DeviceConfig.Height / 1.3f);
            height = mHeight;
            width = (int) (height / (float) bgDrawable.getIntrinsicHeight() * bgDrawable.getIntrinsicWidth());

        } else {
            width = (int) (DeviceConfig.Width / 1.5f);
            mHeight = (int) (width / (float) bgDrawable.getIntrinsicWidth() * bgDrawable.getIntrinsicHeight());
            height = mHeight;
        }
        // Called here, after mHeight is set, because setButtonOption sizes the question text from
        // mHeight. It finds its buttons through mRootView, so the option fields assigned below are
        // not needed yet.
        setButtonOption();

        int padding = (int) (width / 8.31f);
        int padding2 = (int) (height / 6.24f);

        // Centres the dialog; for example, a screen width of 1920 and a dialog width of 1280 give
        // (1920 - 1280) / 2 = 320.
        int dialogStartPosX = (int) ((DeviceConfig.Width - width) / 2.0f);
        int dialogStartPosY = (int) ((DeviceConfig.Height - height) / 2.0f);

        ImageView mBgImgView = mRootView.findViewById(R.id.id_parental_control_dialog_bg);
        LayoutParamsHelper.INSTANCE.setRelativeLayoutParams(mBgImgView, width, height, dialogStartPosX, dialogStartPosY);

        RelativeLayout mBgLayout = mRootView.findViewById(R.id.id_parental_bg_lyt);
        int layoutWidth = (int) (width / 1.32f);
        int layoutHeight = (int) (height / 2.06f);
        int layoutStartPosX = dialogStartPosX + padding;
        int layoutStartPosY = dialogStartPosY + ((int) (height / 3.12f));

        LayoutParamsHelper.INSTANCE.setRelativeLayoutParams(mBgLayout, layoutWidth, layoutHeight, layoutStartPosX, layoutStartPosY, padding);

        mErrorTxtView = mRootView.findViewById(R.id.id_parental_error_txt);
        LayoutParamsHelper.INSTANCE.setRelativeLayoutParams(mErrorTxtView, (int) (width / 1.43f));
        mErrorTxtView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (height * 0.042f));
        LayoutParamsHelper.INSTANCE.addRule(mErrorTxtView, RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);


        Drawable closeBtnDrawable = ResourcesCompat.getDrawable(getActivity().getResources(), R.drawable.selector_clear_btn, null);

        int closeBtnHeight = (int) (height * 0.14f);
        // The close button's height is 14% of the dialog height, and its width is scaled to keep
        // the drawable's proportions.
        int closeBtnWidth = (int) ((float) closeBtnHeight / GeneralUtils.setDrawableHeight(closeBtnDrawable) * GeneralUtils.setDrawableWidth(closeBtnDrawable));

        int closeBtnStartPosX = (int) (-(padding + closeBtnWidth / 2.0f));
        int closeBtnStartPosY = dialogStartPosY + ((int) ((height / (float) 6.15) - (closeBtnHeight / (float) 2.48)));

        ImageButton closeButton = mRootView.findViewById(R.id.id_close_btn);
        closeButton.setOnClickListener(this);
        LayoutParamsHelper.INSTANCE.setRelativeLayoutParams(closeButton, closeBtnWidth, closeBtnHeight, closeBtnStartPosX, closeBtnStartPosY);


        LinearLayout buttonHolderLayout = mRootView.findViewById(R.id.id_parental_btn_lyt);
        LayoutParamsHelper.INSTANCE.setRelativeLayoutParams(buttonHolderLayout, layoutWidth, 0, 0, 0, 0, (int) (padding2 / 2.0f));

        // Each child of the button row must be a Button, or the cast throws ClassCastException.
        // Each gets width layoutWidth / 5.6, a height that keeps the option drawable's aspect
        // ratio, and text at 45% of that height.
        for (int i = 0; i < ((LinearLayout) buttonHolderLayout).getChildCount(); i++) {
            Button mButton = (Button) ((LinearLayout) buttonHolderLayout).getChildAt(i);

            int btnWidth = (int) (layoutWidth / 5.6f);
            int btnHeight = (int) (btnWidth / (float) buttonDrawable.getIntrinsicWidth() * buttonDrawable.getIntrinsicHeight());

            LayoutParamsHelper.INSTANCE.setLinearLayoutParams(mButton, btnWidth, btnHeight);
            mButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, (btnHeight * 0.45f));
            TextViewCompat.setTextAppearance(mButton, R.style.CustomTextStyle);
        }
        mOption1Button = mRootView.findViewById(R.id.id_parental_option1);
        mOption2Button = mRootView.findViewById(R.id.id_parental_option2);
        // Only options 2 and 3 receive this extra value of one twelfth of the row width; option 1
        // keeps what the loop above set.
        int buttonPadding = layoutWidth / 12;
        LayoutParamsHelper.INSTANCE.setLinearLayoutParams(mOption2Button, 0, 0, buttonPadding);
        mOption3Button = mRootView.findViewById(R.id.id_parental_option3);
        LayoutParamsHelper.INSTANCE.setLinearLayoutParams(mOption3Button, 0, 0, buttonPadding);

        LinearLayout mTxtLayout = mRootView.findViewById(R.id.id_parental_txt_lyt);
        LayoutParamsHelper.INSTANCE.setRelativeLayoutParams(mTxtLayout, layoutWidth, (int) (height / 4.26f), 0, 2);

        CustomTextView customTextView = mRootView.findViewById(R.id.id_parental_title_txt);
        LayoutParamsHelper.INSTANCE.setRelativeLayoutParams(customTextView, layoutWidth, (int) (height / 5.79f), layoutStartPosX, dialogStartPosY + ((int) (height / 5.83f)));
        // The title text size is 35% of its box height, which is height / 5.79.
        customTextView.setAutoTextSize(TypedValue.COMPLEX_UNIT_PX, (((int) (height / 5.79f)) * 0.35f));

        mOption1Button.setOnClickListener(this);
        mOption2Button.setOnClickListener(this);
        mOption3Button.setOnClickListener(this);

    }

    // Method to set options with random numbers
    private void setButtonOption() {
        // Each call builds a new Random and draws a completely new question, answer and pair of
        // wrong answers.
        Random rand = new Random();

        // Addition draws operands from 10 to 25 with answers up to 50. Multiplication draws
        // operands from 4 to 10 with answers up to 99.
        int MIN = mParentalType.isEmpty() ? 10 : 4;
        int MAX = mParentalType.isEmpty() ? 25 : 10;
        int MaxValue = mParentalType.isEmpty() ? 50: 99;

        // Generate the first operand
        int firstOperand = rand.nextInt(MAX - MIN + 1) + MIN;

        // Generate the second operand
        int secondOperand  = rand.nextInt(MAX - MIN + 1) + MIN;

        // Redraws only the second operand until the result fits. For addition the largest sum is
        // 25 + 25 = 50, which never exceeds 50. For multiplication 10 × 10 = 100 exceeds 99, so a
        // first operand of 10 forces a second operand of at most 9.
        while (mParentalType.isEmpty()? (firstOperand + secondOperand > MaxValue) : (firstOperand * secondOperand > MaxValue) ) {
            secondOperand = rand.nextInt(MAX - MIN + 1) + MIN;
        }

        // Get the total values by adding or multiplying the two operands based on the parental type
        totValue = mParentalType.isEmpty() ? (firstOperand + secondOperand) : (firstOperand * secondOperand);

        // Wrong answers are drawn from 10 up to MaxValue for both types. The smallest correct
        // answer is 10 + 10 = 20 or 4 × 4 = 16, so the right answer always lies in the same range
        // as the wrong ones.
        MIN = 10;

        // Generate two distinct random incorrect options
        int option1Value = rand.nextInt(MaxValue - MIN + 1) + MIN;
        int option2Value = rand.nextInt(MaxValue - MIN + 1) + MIN;

        // Both wrong values are redrawn together until neither equals the answer and they differ
        // from each other, which gives three distinct labels.
        while (option1Value == totValue || option2Value == totValue || option1Value == option2Value) {
            option1Value = rand.nextInt(MaxValue - MIN + 1) + MIN;
            option2Value = rand.nextInt(MaxValue - MIN + 1) + MIN;
        }

        // Create an array that holds the IDs of the three buttons on the UI
        int[] buttonColorId = {
                R.id.id_parental_option1,
                R.id.id_parental_option2,
                R.id.id_parental_option3
        };

        // Create a list of the three button objects.
        List<Button> button = new ArrayList<>();

        // A list that holds unique random indices to be shuffled for the options
        List<Integer> mpinIndex = new ArrayList<>();

        // Builds a random order of 0, 1 and 2 by rejection sampling; the order decides which
        // button gets which answer.
        while (mpinIndex.size() < 3) {
            int index = rand.nextInt(3);
            if (!mpinIndex.contains(index)) {
                mpinIndex.add(index);
            }
        }

        // Find each button with the corresponding ID and add it to the button list
        for (int color : buttonColorId) {
            button.add(mRootView.findViewById(color));
        }

        // Find the TextView and set the question shown to the user
        CustomTextView customTextView = mRootView.findViewById(R.id.id_parental_question_txt);
        // The format resource is chosen by question type and receives both operands. A
        // normal-style span then covers the whole question.
        String sumStr = String.format(getString(mParentalType.isEmpty() ? R.string.al_num_sum_of_msg : R.string.al_num_multiple_of_msg), firstOperand, secondOperand);
        SpannableStringBuilder question = new SpannableStringBuilder(sumStr);
        StyleSpan noBoldSpan = new StyleSpan(android.graphics.Typeface.NORMAL);
        question.setSpan(noBoldSpan, 0, sumStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        customTextView.setText(question);
        // Uses the same height / 4.26 box as the text layout in initialize, at 35% of it.
        customTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ((mHeight / 4.26f) * 0.35f));

        // Shuffle the mpinIndex list until the first element is not equal to the ID of the previously clicked button
        while (button.get(mpinIndex.get(0)).getId() == mLastClickedButton) {
            Collections.shuffle(mpinIndex);
        }

        // set the texts of the buttons based on the corresponding indices in the mpinIndex list
        button.get(mpinIndex.get(0)).setText(String.format(Locale.ENGLISH, "%d", totValue));
        button.get(mpinIndex.get(1)).setText(String.format(Locale.ENGLISH, "%d", option1Value));
        button.get(mpinIndex.get(2)).setText(String.format(Locale.ENGLISH, "%d", option2Value));
    }

    private DownloadListener mDialogDownloadListener;

    /**
     * Drops the listener, so a later onDismiss or close click reports nothing.
     */
    public void clearListener() {
        if (mDialogListener != null) {
            mDialogListener = null;
        }
    }

    private Button mOption1Button, mOption2Button, mOption3Button;

    @Override
    public void onClick(View v) {

        // The click sound plays for every button, before any check.
        SoundUtils.playSound(R.raw.gamebuttonclicked);
        switch (v.getId()) {
            // Dismisses the dialog if it is showing and reports screen code 0 when a listener is
            // set.
            case R.id.id_close_btn:
                if (getDialog() != null && getDialog().isShowing()) {
                    getDialog().dismiss();
                }
                if (mDialogListener != null) {
                    mDialogListener.OnSubmitBtnClickListener(0);
                }
                break;
            case R.id.id_parental_option1:
                Validate(mOption1Button.getText().toString(), R.id.id_parental_option1);
                break;
            case R.id.id_parental_option2:
                Validate(mOption2Button.getText().toString(), R.id.id_parental_option2);
                break;
            case R.id.id_parental_option3:
                Validate(mOption3Button.getText().toString(), R.id.id_parental_option3);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applies the frameless MY_DIALOG style. setStyle has to run before the dialog is created,
        // which onCreate guarantees.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.MY_DIALOG);
    }

    @Override
    public View onCreateView(@NotNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.parental_control_dialog, container, false);

        // Read here, before onViewCreated, so setButtonOption sees the chosen question type on its
        // first call.
        if (getArguments() != null) {
            mParentalType = getArguments().getString("ParentalControlType");
        }
        return mRootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mOption1Button.setOnClickListener(null);
        mOption2Button.setOnClickListener(null);
        mOption3Button.setOnClickListener(null);
        if (mErrorTxtView != null) {
            // The fade's end action touches mErrorTxtView. ViewPropertyAnimator runs end actions
            // only when an animation ends normally, so cancelling here keeps that action from
            // running.
            mErrorTxtView.animate().cancel();
            mErrorTxtView = null;
        }
        mOption1Button = null;
        mOption2Button = null;
        mOption3Button = null;
        mDialogDownloadListener = null;
        // Clearing last means any dismissal after the view is gone reports nothing.
        clearListener();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Resets isShown so show can add the fragment again, then reports 0 unless the listener
        // was cleared, as Validate does on a correct answer.
        super.onDismiss(dialog);
        isShown = false;
        if (mDialogListener != null) {
            mDialogListener.OnSubmitBtnClickListener(0);
        }
    }

    @Override
    public void onStart() {
        try {
            // Turns off the window's enter and exit animations before super.onStart shows the
            // dialog; exceptions are printed rather than thrown.
            Objects.requireNonNull(getDialog().getWindow()).setWindowAnimations(0);
            super.onStart();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onViewCreated(@NotNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initialize();


    }

    /**
     * Receives the screen code passed to setDialogListener after a correct answer, or 0 when the
     * dialog is closed or otherwise dismissed.
     */
    public interface DialogListener {
        void OnSubmitBtnClickListener(int Screencode);
    }

    /**
     * The screen code is stored here and returned unchanged on success; without this call no
     * result is delivered.
     */
    public void setDialogListener(DialogListener dialogListener, int screenCode) {
        mDialogListener = dialogListener;
        mScreenCode = screenCode;
        mDialogDownloadListener = null;
    }

    /**
     * Ignores repeat calls while isShown is true. The flag is set only after super.show returns,
     * so if show throws, for example an IllegalStateException after state is saved, the exception
     * is printed and the fragment can be shown again.
     */
    @Override
    public void show(@NonNull FragmentManager manager, String tag) {
        try {
            if (isShown) {
                return;
            }
            super.show(manager, tag);
            isShown = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false leaves touches unconsumed here.
        return false;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Any focus change hides the error text at once.
        mErrorTxtView.setVisibility(View.GONE);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Returns false in every case, leaving the editor action to default handling.
        if (event != null) {
            event.getKeyCode();
        }
        return false;
    }


    @NotNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Returns the dialog built by BaseDialogFragment unchanged.
        return super.onCreateDialog(savedInstanceState);
    }
}
