/*
 * Drives a countdown-timer dialog whose widgets live in the view passed to addDisplayTimerWindow.
 * That call must come first, because it finds the widgets and sizes them from the dialog
 * background drawable and the DeviceConfig screen size. The field mode switches the dialog between
 * two states. In mode 0 it shows the running countdown, kept current by TriggerTick. In mode 1 it
 * shows a seek bar with minus/plus buttons for choosing 1 to 120 minutes.
 * setStartTimerButtonVisibility picks the starting mode from AppState.Timer_started. onButtonClick
 * then moves between the modes, starts or cancels the CountdownTimerHelper, stores the chosen
 * minutes in PreferenceData and reports to TimerDialogCallback.
 */
package com.syvinor.tamilapp.customview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.syvinor.tamilapp.R;
import com.syvinor.tamilapp.application.AppController;
import com.syvinor.tamilapp.manager.LayoutParamsHelper;
import com.syvinor.tamilapp.utility.CountdownTimerHelper;
import com.syvinor.tamilapp.utility.DeviceConfig;
import com.syvinor.tamilapp.utility.GeneralUtils;
import com.syvinor.tamilapp.utility.PreferenceData;
import com.syvinor.tamilapp.utility.SoundUtils;

import appstate.AppState;
import callbacks.ButtonClickListener;

public class TimerDialogView extends RelativeLayout implements CountdownTimerHelper.TimerTickListener, ButtonClickListener {

    private View view;
    /**
     * Stays -1 until setStartTimerButtonVisibility sets it. While it is -1, both buttons in
     * onButtonClick only play the click sound, because neither mode branch matches.
     */
    private int mode = -1; // 0 - > Normal Mode , 1- > Change Mode
    public CustomButtonView mStart;
    public CustomButtonView mStop;
    private TextView mMinuteTxt;
    /**
     * Remaining value shown while the timer runs, always one more than the value received from the
     * timer or AppState.REMAIN_VALUE. It is shown again when the stop button leaves change mode.
     */
    private int previousTime = 0;
    /**
     * Preference key under which the last started limit is saved in mode 1 and read back when the
     * dialog opens or enters change mode.
     */
    private String PREVIOUS_TIME = "previous_time";
    public TextView mTimeCountTxt;
    private Drawable mSetLimitsDialogDrawable, mCloseBtnDrawable;
    private int mTitleSize;
    public CustomTextView mTimeTitle;
    private int mSetLimitsDialogWidth;
    private TimerDialogCallback timerDialogCallback;
    private RelativeLayout mProgressBarLyt;
    /**
     * Currently selected minutes. The plus/minus buttons and the seek bar listener keep it within
     * 1..TIMER_MAX_PROGRESS, and this value is passed to startTimer.
     */
    private int tempProgress = 1;
    /**
     * True when the dialog opened with a timer already running. A later start press is then logged
     * and reported with the timer_changed message instead of timer_started.
     */
    private boolean isUpdateTxt = false;

    /**
     * Upper bound for the seek bar (set in InitializeLayoutParams) and for the increment button.
     */
    public static final int TIMER_MAX_PROGRESS = 120;
    public SeekBar mTimerSeekBar;

    public CountdownTimerHelper countDownTimer;

    public RelativeLayout mFullLayout;

    public TimerDialogView(Context context) {
        super(context);
    }

    public TimerDialogView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TimerDialogView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

    }


    // touch listener on main layout
    private OnTouchListener mFullLayoutOnTouchListener = new OnTouchListener() {
        @SuppressLint("ClickableViewAccessibility")

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Returning true consumes every touch that reaches the full dialog layout, so it is
            // not passed on.
            return true;
        }
    };


    // initialize drawable ...
    private void initializeDrawable() {

        // InitializeLayoutParams derives every size from these drawables' intrinsic sizes, so they
        // must be loaded just before it runs.
        mSetLimitsDialogDrawable = ContextCompat.getDrawable(getContext(),R.drawable.ic_set_the_limits_dialog);
        mCloseBtnDrawable = ContextCompat.getDrawable(getContext(),R.drawable.selector_clear_btn);

    }

    /**
     * Adds one minute and stops at TIMER_MAX_PROGRESS. setProgress also fires
     * onSeekBarChangeListener when the value changes; minuteSetText then applies the same
     * singular/plural label.
     */
    private OnClickListener incrementBtnClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            SoundUtils.playSound(R.raw.gamebuttonclicked);
            if (tempProgress < TIMER_MAX_PROGRESS) {
                tempProgress++;
                mTimerSeekBar.setProgress(tempProgress);
                mTimeCountTxt.setText(String.valueOf(tempProgress));
                minuteSetText(tempProgress, false);
            }
        }
    };

    /**
     * Removes one minute and stops at 1, so the selection never reaches 0.
     */
    private OnClickListener decrementBtnClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            SoundUtils.playSound(R.raw.gamebuttonclicked);
            if (tempProgress > 1) {
                tempProgress--;
                mTimerSeekBar.setProgress(tempProgress);
                mTimeCountTxt.setText(String.valueOf(tempProgress));
                minuteSetText(tempProgress, false);
            }
        }
    };

    private OnClickListener CloseBtnClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Clears both texts and calls setListenerNull on the timer helper, creating one if
            // none existed yet. The countdown itself is not cancelled here before the close is
            // reported.
            SoundUtils.playSound(R.raw.gamebuttonclicked);
            mTimeCountTxt.setText("");
            mMinuteTxt.setText("");
            getCountDownTimer().setListenerNull();
            timerDialogCallback.onSetTimerCloseBtnPressed();

        }
    };

    private SeekBar.OnSeekBarChangeListener onSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            // Seek bar progress starts at 0, but a zero-minute limit is not kept. Progress 0 and
            // progress 1 both set tempProgress to 1 with the singular label, while the thumb stays
            // where it is. For example, progress 5 shows "5" with the plural label.
            if (progress == 0) {
                tempProgress = 1;
                mTimeCountTxt.setText(String.valueOf(tempProgress));
                mMinuteTxt.setText(getContext().getString(R.string.timer_minute));
            } else if (progress > 1) {
                mTimeCountTxt.setText(String.valueOf(progress));
                mMinuteTxt.setText(getContext().getString(R.string.timer_minutes));
                tempProgress = progress;
            } else {
                tempProgress = 1;
                mTimeCountTxt.setText(String.valueOf(tempProgress));
                mMinuteTxt.setText(getContext().getString(R.string.timer_minute));
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };




    /**
     * Creates the helper lazily on first use. The mode 1 start branch calls this only for that
     * side effect and then uses the field directly.
     */
    public CountdownTimerHelper getCountDownTimer() {
        if (countDownTimer == null) {
            countDownTimer = new CountdownTimerHelper();
        }
        return countDownTimer;
    }


    @Override
    public void TriggerTick(int timeLeft) {
        // Ticks redraw the display only in mode 0. In mode 1 the text shows the user's selection
        // and must not be overwritten. A tick of 0 displays "1" with the singular "left" label.
        if (mode == 0) {
            previousTime = timeLeft + 1;
            mTimeCountTxt.setText(String.valueOf(previousTime));
            minuteSetText(previousTime, true);
        }
    }


    // set minutes as plural or singular based on the value received
    private void minuteSetText(int tempProgress, boolean isRunning) {
        // isRunning picks the "left" string variants. Any value above 1 gets the plural form, and
        // 1 or less the singular.
        if (isRunning) {
            if (tempProgress > 1)
                mMinuteTxt.setText(getContext().getString(R.string.timer_minutes_left));
            else
                mMinuteTxt.setText(getContext().getString(R.string.timer_minute_left));
        } else {
            if (tempProgress > 1)
                mMinuteTxt.setText(getContext().getString(R.string.timer_minutes));
            else
                mMinuteTxt.setText(getContext().getString(R.string.timer_minute));
        }
    }


    // get view and listener
    public void addDisplayTimerWindow(View view, TimerDialogCallback timerDialogCallback) {
        // Stores the inflated view and callback that every later method uses, then loads drawables
        // before laying out. No other public method works before this call.
        this.view = view;
        this.timerDialogCallback = timerDialogCallback;
        initializeDrawable();
        InitializeLayoutParams();

    }

    // initialize all the layout and view params of views
    public void InitializeLayoutParams() {
        this.mSetLimitsDialogWidth = mSetLimitsDialogDrawable.getIntrinsicWidth();
        int mDialogHeight = mSetLimitsDialogDrawable.getIntrinsicHeight();
        // scale the dialog down to fit the screen height
        if (mSetLimitsDialogDrawable.getIntrinsicHeight() > DeviceConfig.Height) {
            mDialogHeight = DeviceConfig.Height;
            // Scales the width by the same factor as the height to keep the aspect ratio. For
            // example, a 1000×800 (h×w) drawable on a 720-px-tall screen becomes 720 high and
            // (720/1000)*800 = 576 wide.
            mSetLimitsDialogWidth = (int) ((DeviceConfig.Height / (float) mSetLimitsDialogDrawable.getIntrinsicHeight()) * mSetLimitsDialogDrawable.getIntrinsicWidth());

        }
        // Margins centre the dialog on screen. Only the height is clamped above, so the width
        // margin is negative when the dialog is wider than the screen.
        int mDialogHeightMargin = (int) ((DeviceConfig.Height - mDialogHeight) / 2f);
        int mDialogWidthMargin = (int) ((DeviceConfig.Width - mSetLimitsDialogWidth) / 2f);

        mTimeCountTxt = (TextView) this.view.findViewById(R.id.id_set_time_limit_txt);
        mMinuteTxt = (TextView) this.view.findViewById(R.id.id_timer_minutes_txt);

        mTimeTitle = (CustomTextView) this.view.findViewById(R.id.id_time_is_up_tittle_txt);

        mStart = (CustomButtonView) this.view.findViewById(R.id.id_start_timer_img_btn);
        mStop = (CustomButtonView) this.view.findViewById(R.id.id_stop_timer_img_btn);

        mFullLayout = (RelativeLayout) this.view.findViewById(R.id.id_whole_set_limits_rlyt);
        this.view.findViewById(R.id.id_whole_set_limits_rlyt).setOnTouchListener(mFullLayoutOnTouchListener);
        this.view.findViewById(R.id.id_progress_min_img_btn).setOnClickListener(decrementBtnClicked);
        this.view.findViewById(R.id.id_progress_max_img_btn).setOnClickListener(incrementBtnClicked);

        mTimerSeekBar = (SeekBar) this.view.findViewById(R.id.id_timer_seekbar);
        mTimerSeekBar.setOnSeekBarChangeListener(onSeekBarChangeListener);
        // Max is set before progress so the value 1 is checked against 120. Moving from the
        // default 0 to 1 fires the listener, which is safe because the text views were already
        // found above.
        mTimerSeekBar.setMax(TIMER_MAX_PROGRESS);
        mTimerSeekBar.setProgress(1);

        ImageView mSetLimitsDialog = (ImageView) this.view.findViewById(R.id.id_set_limits_bg_dialog_img);
        LayoutParamsHelper.INSTANCE.setRelativeParams(mSetLimitsDialog, mSetLimitsDialogWidth, mDialogHeight, mDialogWidthMargin, mDialogHeightMargin, 0, 0);

        // Title text size is 40% of the title box height, which is the dialog height divided by
        // 6.75.
        mTitleSize = (int) ((mDialogHeight / 6.75f) * 0.4f);
        // The title box is offset inside the dialog by width/10.35 horizontally and height/8.6
        // vertically, added to the centring margins.
        LayoutParamsHelper.INSTANCE.setRelativeParams(mTimeTitle, (int) (mSetLimitsDialogWidth / 1.24f), (int) (mDialogHeight / 6.75f), (int) (((DeviceConfig.Width - mSetLimitsDialogWidth) / 2f) + (int) (mSetLimitsDialogWidth / 10.35f)), (int) (((DeviceConfig.Height - mDialogHeight) / 2f) + (int) (mDialogHeight / 8.6f)), 0, 0);
        mTimeTitle.setVisibility(VISIBLE);

        RelativeLayout mTimeUpRlyt = (RelativeLayout) this.view.findViewById(R.id.id_time_up_rlyt);
        // This box and the ones below share a left inset of width/10.5 plus the margin. They stack
        // downward at height/3.53, /2.63, /1.92 and /1.459.
        LayoutParamsHelper.INSTANCE.setRelativeParams(mTimeUpRlyt, (int) (mSetLimitsDialogWidth / 1.26f), (int) (mDialogHeight / 10.59f), (int) ((mSetLimitsDialogWidth / 10.5f) + mDialogWidthMargin), (int) ((mDialogHeight / 3.53f) + mDialogHeightMargin), 0, 0);
        CustomTextView mTimeUpTxt = (CustomTextView) this.view.findViewById(R.id.id_time_is_up_txt);
        mTimeUpTxt.setAutoTextSize(TypedValue.COMPLEX_UNIT_PX, (0.093f * mDialogHeight));
        mTimeUpTxt.setPadding((int) (0.09 * mSetLimitsDialogWidth), 0, (int) (0.09 * mSetLimitsDialogWidth), 0);
        LayoutParamsHelper.INSTANCE.setRelativeParams(mTimeUpTxt, 0, (int) (mDialogHeight / 10.59f));

        RelativeLayout mTimeTxtRlyt = (RelativeLayout) this.view.findViewById(R.id.id_time_txt_rlyt);
        LayoutParamsHelper.INSTANCE.setRelativeParams(mTimeTxtRlyt, (int) (mSetLimitsDialogWidth / 1.23f), (int) (mDialogHeight / 6.6f), (int) ((mSetLimitsDialogWidth / 10.5f) + mDialogWidthMargin), (int) ((mDialogHeight / 2.63f) + mDialogHeightMargin), 0, 0);


        mProgressBarLyt = (RelativeLayout) this.view.findViewById(R.id.id_progress_bar_rlyt);
        LayoutParamsHelper.INSTANCE.setRelativeParams(mProgressBarLyt, (int) (mSetLimitsDialogWidth / 1.23f), (int) (mDialogHeight / 7.5f), (int) ((mSetLimitsDialogWidth / 10.5f) + mDialogWidthMargin), (int) ((mDialogHeight / 1.92f) + mDialogHeightMargin), 0, 0);


        LinearLayout mProgressLlyt = (LinearLayout) this.view.findViewById(R.id.id_progress_bar_llyt);
        LayoutParamsHelper.INSTANCE.setRelativeParams(mProgressLlyt, (int) (mSetLimitsDialogWidth / 1.5f), (int) (mDialogHeight / 7.96f));


        Drawable SeekBarBgDrawable = ContextCompat.getDrawable(this.view.getContext(),R.drawable.selector_max_progress_btn);
        ImageButton minusImgBtn = (ImageButton) this.view.findViewById(R.id.id_progress_min_img_btn);
        // The minus/plus buttons are 70% of the progress row height, and their width keeps the
        // seek-bar button drawable's aspect ratio.
        int CloseBtnSize = (int) ((int) (mDialogHeight / 7.96f) * 0.7f);
        int closeBtnWidth = (int) (((float) CloseBtnSize / GeneralUtils.setDrawableHeight(SeekBarBgDrawable)) * GeneralUtils.setDrawableWidth(SeekBarBgDrawable));
        LayoutParamsHelper.INSTANCE.initParams(minusImgBtn, closeBtnWidth, CloseBtnSize);
        LayoutParamsHelper.INSTANCE.initParams((ImageButton) this.view.findViewById(R.id.id_progress_max_img_btn), closeBtnWidth, CloseBtnSize);

        RelativeLayout mSeekBarBg = (RelativeLayout) this.view.findViewById(R.id.id_seek_bar_bg);
        // Seek bar background width is the progress row width (dialog width / 1.5) less 1/3.4 of
        // that. Its height is the row height divided by 2.85.
        LayoutParamsHelper.INSTANCE.setRelativeParams(mSeekBarBg, (int) ((mSetLimitsDialogWidth / 1.5f) - ((mSetLimitsDialogWidth / 1.5f) / 3.4f)), (int) ((mDialogHeight / 7.96f) / 2.85f));
        mSeekBarBg.setBackgroundColor(Color.TRANSPARENT);

        LinearLayout CancelStartLlyt = (LinearLayout) this.view.findViewById(R.id.id_cancel_start_timer_llyt);

        LayoutParamsHelper.INSTANCE.setRelativeParams(CancelStartLlyt, (int) (mSetLimitsDialogWidth / 1.23f), (int) (mDialogHeight / 5.14f), (int) ((mSetLimitsDialogWidth / 10.5f) + mDialogWidthMargin), (int) ((mDialogHeight / 1.459f) + mDialogHeightMargin), 0, 0);

        Drawable mBtnDrawable = ContextCompat.getDrawable(this.view.getContext(),R.drawable.ic_pink_normal);
        // Each start/stop button is 41% of the button row width, with height from the pink
        // drawable's aspect ratio. Text size is passed as 12% of the width.
        int btnWidth = (int) ((int) (mSetLimitsDialogWidth / 1.23f) * 0.41f);
        int btnHeight = (int) ((btnWidth / (float) mBtnDrawable.getIntrinsicWidth()) * mBtnDrawable.getIntrinsicHeight());

        // This view is passed as the ButtonClickListener, so presses on both buttons arrive in
        // onButtonClick with their view id.
        mStart.setAttributes(this.view.getContext(), btnWidth, btnHeight, this,
                this.view.getContext().getString(R.string.timer_start_btn), R.array.blue_drawable, btnWidth * 0.12f);
        mStop.setAttributes(this.view.getContext(), btnWidth, btnHeight, this,
                this.view.getContext().getString(R.string.timer_stop_btn), R.array.pink_drawable, btnWidth * 0.12f);

        int minusImgBtnMarginTop = (int) ((mDialogHeight / 8.7f) + mDialogHeightMargin);
        int minusImgBtnMarginLeft = (int) ((mSetLimitsDialogWidth / 1.1f) + mDialogWidthMargin);


        // Close button height is 10% of screen height, or 7% when DeviceConfig.DeviceRatio is
        // below 1.5. Its width follows the close drawable's aspect ratio.
        int CloseMargin = (int) (DeviceConfig.Height * 0.1f);
        if (DeviceConfig.DeviceRatio < 1.5f)
            CloseMargin = (int) (DeviceConfig.Height * 0.07f);
        int mCloseBtnWidth = (int) (((float) CloseMargin / GeneralUtils.setDrawableHeight(mCloseBtnDrawable)) * GeneralUtils.setDrawableWidth(mCloseBtnDrawable));
        ImageButton mCloseBtn = (ImageButton) this.view.findViewById(R.id.id_limts_dialog_close_btn);

        this.view.findViewById(R.id.id_limts_dialog_close_btn).setOnClickListener(CloseBtnClicked);


        // Places the close button near the dialog's top-right. Its left edge is width/1.1 plus the
        // margin, moved left by two-thirds of the button width. Its top is height/8.7 plus the
        // margin, raised by CloseMargin/2.6.
        LayoutParamsHelper.INSTANCE.setRelativeParams(mCloseBtn, mCloseBtnWidth, CloseMargin, minusImgBtnMarginLeft - (int) (mCloseBtnWidth / 1.5f), minusImgBtnMarginTop - (int) (CloseMargin / 2.6f), 0, 0);

        mTimeCountTxt.setText(String.valueOf(tempProgress));
        // The close drawable reference is dropped after use. Any later run of
        // InitializeLayoutParams therefore needs initializeDrawable to run before it, as
        // addDisplayTimerWindow does.
        mCloseBtnDrawable = null;
    }

    @Override
    @SuppressLint("NonConstantResourceId")
    public void onButtonClick(int id) {

        // Both buttons act differently per mode. In mode 0 they mean change/stop, and in mode 1
        // they mean start-or-save/cancel, matching the labels set elsewhere.
        switch (id) {
            case R.id.id_start_timer_img_btn:
                SoundUtils.playSound(R.raw.gamebuttonclicked);
                // Change pressed while running: enters mode 1, shows the seek bar, relabels the
                // buttons save/cancel and preloads the selection from the saved limit.
                if (mode == 0) {
                    mode = 1;
                    mProgressBarLyt.setVisibility(VISIBLE);
                    mStart.setText(getContext().getString(R.string.save_btn));
                    mStop.setText(getContext().getString(R.string.cancel_btn));

                    int mPreviousTime = PreferenceData.getInstance().getData(PREVIOUS_TIME);
                    tempProgress = mPreviousTime;
                    mTimerSeekBar.setProgress(mPreviousTime);
                    mTimeCountTxt.setText(String.valueOf(tempProgress));
                    minuteSetText(tempProgress, false);
                } else if (mode == 1) {
                    // Start or save: any running timer is cancelled first so two never run
                    // together. A new one starts for tempProgress minutes, the value is saved as
                    // the next default, and the event is logged before the callback.
                    getCountDownTimer();
                    if (AppState.Timer_started) {
                        AppState.Timer_started = false;
                        countDownTimer.cancelTimer();
                    }
                    countDownTimer.startTimer(tempProgress, AppController.getInstance().getCurrentActivity());
                    PreferenceData.getInstance().setData(PREVIOUS_TIME, tempProgress);
                    String msg;
                    if (isUpdateTxt) {
                        AppController.getInstance().trackFbEvent("UI_Action", "Player Update lock Time Limit", "Player Update lock Time Limit", "VideoPlayer", true);
                        msg = getContext().getString(R.string.timer_changed);

                    } else {
                        AppController.getInstance().trackFbEvent("UI_Action", "Player Start lock Time Limit", "Player Start lock Time Limit", "VideoPlayer", true);

                        msg = getContext().getString(R.string.timer_started);
                    }
                    timerDialogCallback.onSetTimerStartBtnPressed(tempProgress, msg);


                }
                break;
            case R.id.id_stop_timer_img_btn:
                SoundUtils.playSound(R.raw.gamebuttonclicked);
                // Stop while running resets the selection to 1, clears the running flag, cancels
                // the timer if the helper exists and notifies the callback.
                if (mode == 0) {
                    tempProgress = 1;
                    mTimerSeekBar.setProgress(tempProgress);
                    if (AppState.Timer_started) {
                        AppState.Timer_started = false;
                    }
                    if (countDownTimer != null)
                        countDownTimer.cancelTimer();
                    AppController.getInstance().trackFbEvent("UI_Action", "Player Stop lock Time Limit", "Player Stop lock Time Limit", "VideoPlayer", true);
                    timerDialogCallback.onSetTimerStopBtnPressed();
                } else if (mode == 1) {
                    mode = 0;
                    mProgressBarLyt.setVisibility(GONE);
                    mTimeCountTxt.setText(String.valueOf(previousTime));
                    minuteSetText(previousTime, true);
                    mStart.setText(getContext().getString(R.string.timer_change_btn));
                    mStop.setText(getContext().getString(R.string.timer_stop_btn));


                }
                break;
        }

    }


    /**
     * Prepares the dialog each time it is shown, after addDisplayTimerWindow. A running timer gets
     * mode 0 with the remaining time (REMAIN_VALUE + 1), and this view is re-registered as tick
     * listener. Otherwise the dialog gets mode 1 with the stop button hidden and the selection
     * taken from the saved limit, or 1 when none is saved.
     */
    public void setStartTimerButtonVisibility() {
        if (AppState.Timer_started) {
            previousTime = AppState.REMAIN_VALUE + 1;
            mTimeCountTxt.setText(String.valueOf(previousTime));
            minuteSetText(previousTime, true);
            getCountDownTimer().setListener(this);
            mTimeTitle.setText(getContext().getString(R.string.al_timer_running_title));
            mTimeTitle.setAutoTextSize(TypedValue.COMPLEX_UNIT_PX, mTitleSize);
            mStart.setText(getContext().getString(R.string.timer_change_btn));
            mStop.setText(getContext().getString(R.string.timer_stop_btn));

            mStop.setVisibility(VISIBLE);
            isUpdateTxt = true;
            mode = 0;
            mProgressBarLyt.setVisibility(GONE);

        } else {
            mode = 1;
            mTimeTitle.setText(getContext().getString(R.string.set_time_limit));
            mTimeTitle.setAutoTextSize(TypedValue.COMPLEX_UNIT_PX, mTitleSize);
            mProgressBarLyt.setVisibility(VISIBLE);
            mStart.setText(getContext().getString(R.string.timer_start_btn));
            mStop.setVisibility(GONE);

            int mPreviousTime = 1;
            if (PreferenceData.getInstance().IsKeyContains(PREVIOUS_TIME)) {
                mPreviousTime = PreferenceData.getInstance().getData(PREVIOUS_TIME);
            }
            tempProgress = mPreviousTime;
            mTimerSeekBar.setProgress(mPreviousTime);
            mTimeCountTxt.setText(String.valueOf(tempProgress));
            minuteSetText(tempProgress, false);
            isUpdateTxt = false;

        }
    }


    /**
     * Receives the dialog's outcomes, and the host decides what to do with the dialog after each
     * one.
     */
    public interface TimerDialogCallback {

        /**
         * time is the selected minute count also passed to startTimer, and timeUpdateText is
         * either the timer_started or timer_changed string.
         */
        public void onSetTimerStartBtnPressed(int time, String timeUpdateText);

        public void onSetTimerStopBtnPressed();

        public void onSetTimerCloseBtnPressed();
    }

}
