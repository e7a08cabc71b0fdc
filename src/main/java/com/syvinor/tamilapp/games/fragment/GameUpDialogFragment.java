/*
 * Shows a full-screen, non-cancelable result dialog whose panel, title, message text, two buttons
 * and animated character are all sized from device dimensions and the panel background's aspect
 * ratio. onCreate sets the frameless style, onCreateView inflates the layout into rootView, and
 * onViewCreated then runs InitializeLayoutView. That method must compute the panel width and
 * height fields first, because setCongButtons and setGameHArlo read them. A button click plays a
 * sound, dismisses the dialog and then tells the registered GameCompletionListener which choice
 * was made.
 */
package com.syvinor.tamilapp.games.fragment;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.DialogFragment;

import com.syvinor.tamilapp.R;
import com.syvinor.tamilapp.application.AppController;
import com.syvinor.tamilapp.customview.CustomTextView;
import com.syvinor.tamilapp.dialog.BaseDialogFragment;
import com.syvinor.tamilapp.games.Utility.SoundPlayer;
import com.syvinor.tamilapp.manager.LayoutParamsHelper;
import com.syvinor.tamilapp.utility.DeviceConfig;

import appstate.AppState;
import localization.LanguageUtils;
import listeners.GameCompletionListener;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public class GameUpDialogFragment extends BaseDialogFragment implements View.OnClickListener {

    /**
     * Kept so the layout methods can look up child views; it is only set once onCreateView has
     * run.
     */
    private View rootView;

    private GameCompletionListener mGameUpListener;
    public static final String mDialogTag = "GameUpDialogFragment";

    private TextView mGameWonText;
    /**
     * Panel size in pixels, written by InitializeLayoutView and read by the button and character
     * layout methods.
     */
    private int mGameOverPanelBgWidth, mGameOverPanelBgHeight;

    @Override
    public @NotNull View onCreateView(
            @NotNull LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {

        rootView = inflater.inflate(R.layout.dialog_gameup, container, false);

        return rootView;
    }

    @Override
    public void onViewCreated(@NotNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        InitializeLayoutView();
    }

    public void InitializeLayoutView() {
        mGameWonText = rootView.findViewById(R.id.id_game_over_txt);

        Drawable mGameOverBgPanel = ResourcesCompat.getDrawable(getResources(),R.drawable.ic_game_up_dialog_bg, null);
        ImageView mGameOverPanel = rootView.findViewById(R.id.id_game_up_panel);

        // When DeviceRatio exceeds mDefaultRatio, the panel fills the screen height and its width
        // follows the background's aspect; otherwise it fills the width. For example, height 1080
        // with a background 800 wide and 600 high gives width 1080 / 600 * 800 = 1440.
        if (DeviceConfig.DeviceRatio > DeviceConfig.mDefaultRatio) {
            mGameOverPanelBgHeight = DeviceConfig.Height;
            mGameOverPanelBgWidth = (int) (((float)mGameOverPanelBgHeight /(mGameOverBgPanel != null? mGameOverBgPanel.getIntrinsicHeight():0)) * mGameOverBgPanel.getIntrinsicWidth());
        }else {
            mGameOverPanelBgWidth = DeviceConfig.Width;
            mGameOverPanelBgHeight = (int) (((float)mGameOverPanelBgWidth /(mGameOverBgPanel != null? mGameOverBgPanel.getIntrinsicWidth():0)) * mGameOverBgPanel.getIntrinsicHeight());
        }

        RelativeLayout mGameOverTitleLayoutHolder = rootView.findViewById(R.id.id_gameover_title_lyt);
        CustomTextView mTitleTextView = rootView.findViewById(R.id.id_gameover_title_txt);

        // The title uses a smaller fraction of panel height for the "ta" locale: a 1000 px panel
        // gives 58 px instead of 74 px, and the message text below is 90% of that.
        float mGameOverLayoutTextSize = mGameOverPanelBgHeight * (LanguageUtils.getLocaleLanguage().equals("ta")? 0.058f : 0.074f);
        mTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mGameOverLayoutTextSize);

        mGameWonText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)(mGameOverLayoutTextSize * 0.9));

        // The title holder is 45.3% of the panel wide and 16% high, centred across the full screen
        // width, with its top at 44.4% of panel height; a 1440 px panel gives a holder 652 px
        // wide.
        int mGameWonPanelWidth = (int) (mGameOverPanelBgWidth * 0.453);
        int mGameWonPanelHeight = (int)(mGameOverPanelBgHeight * 0.16);
        int mLeftMargin = (DeviceConfig.Width - mGameWonPanelWidth)/2;
        int mTopMargin = (int) (mGameOverPanelBgHeight* 0.444f);

        LayoutParamsHelper.INSTANCE.initParams(mGameOverTitleLayoutHolder,mGameWonPanelWidth,mGameWonPanelHeight,mLeftMargin,mTopMargin);

        LayoutParamsHelper.INSTANCE.setRelativeLayoutParams(mGameOverPanel, mGameOverPanelBgWidth, mGameOverPanelBgHeight);
        setCongButtons();
        setGameHArlo();
    }

    private void setCongButtons() {
        int mPanelHeight = mGameOverPanelBgHeight;
        // The message's bottom margin is about 60% of panel height.
        int mBottomMargin = (int) (mPanelHeight / 1.66f);
        LayoutParamsHelper.INSTANCE.setRelativeLayoutParams(mGameWonText, 0, 0, 0, mBottomMargin);
        Drawable mButtonsLayout = ResourcesCompat.getDrawable(AppController.getInstance().getResources(), R.drawable.ic_playagain_active, null);
        LinearLayout mButtonsHolder = rootView.findViewById(R.id.id_buttonslayout);

        // The button row is placed between a top margin of panel height / 3.41 and a bottom margin
        // of panel height / 1.41.
        int mTopMarginButtons = (int) (mPanelHeight / 3.41f);
        int mBottomMarginButtons = (int) (mPanelHeight / 1.41);
        LayoutParamsHelper.INSTANCE.setRelativeLayoutParams(mButtonsHolder, 0, mTopMarginButtons, 0, mBottomMarginButtons);

        ImageView mGameOverBackToLevels = rootView.findViewById(R.id.id_backtolevels);
        mGameOverBackToLevels.setOnClickListener(this);

        ImageView mGameOverPlayAgain = rootView.findViewById(R.id.id_playagain);
        mGameOverPlayAgain.setOnClickListener(this);

        // Both buttons are a quarter of panel height, with width scaled to keep the play-again
        // image's aspect ratio. Play again also gets an extra value of panel width / 17.3, about
        // 83 px for a 1440 px panel.
        int mButtonHeightStatic = (int) (mPanelHeight / 4f);
        float mScalingFactor = ((float)mButtonHeightStatic /(mButtonsLayout != null? mButtonsLayout.getIntrinsicHeight():0));
        Objects.requireNonNull(mButtonsLayout);
        int mButtonWidthStatic = (int) (mScalingFactor * mButtonsLayout.getIntrinsicWidth());
        LayoutParamsHelper.INSTANCE.setLinearLayoutParams(mGameOverBackToLevels, mButtonWidthStatic, mButtonHeightStatic);
        LayoutParamsHelper.INSTANCE.setLinearLayoutParams(mGameOverPlayAgain, mButtonWidthStatic, mButtonHeightStatic, (int) (mGameOverPanelBgWidth / 17.3f));

    }

    @Override
    public void onStart() {
        try {
            // Window animations are turned off before the dialog is shown. The background is made
            // transparent so only the drawables appear, and cancelling is turned off so only the
            // two buttons close the dialog. Any exception here is printed and then ignored.
            getDialog().getWindow().setWindowAnimations(0);
            super.onStart();
            Window window = getDialog().getWindow();
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            getDialog().setCancelable(false);
            if(getDialog() != null){
                getDialog().getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        SoundPlayer.playSound(R.raw.gamebuttonclicked);
        int mId = view.getId();
        // Going back to levels also sets AppState.mAppBgUnPause; play again leaves that flag
        // alone. In both cases the listener is called after dismiss.
        if (mId == R.id.id_backtolevels) {
            AppState.mAppBgUnPause = true;
            dismiss();
            if (mGameUpListener != null) {
                mGameUpListener.onGameBackToLevelsButtonClick();
            }
        } else if (mId == R.id.id_playagain) {
            dismiss();
            if (mGameUpListener != null) {
                mGameUpListener.onGameUpPlayAgainClick();
            }
        }
    }

    /**
     * A null argument is ignored, so the listener set earlier stays in place.
     */
    public void setGameUpListener(GameCompletionListener mGameUpListener) {
        if(mGameUpListener != null)
            this.mGameUpListener = mGameUpListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int style = DialogFragment.STYLE_NO_FRAME, theme = R.style.MY_DIALOG;
        setStyle(style, theme);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }


    /**
     * Sizes and starts the animated character, then plays a sound. The view's background must be
     * an AnimationDrawable for the cast below to work.
     */
    public void setGameHArlo() {
        Drawable mChuchuDrawable = ResourcesCompat.getDrawable(getResources(),R.drawable.game_chuchu_1, null);

        int mChuchuHeight = (int) (mGameOverPanelBgHeight /2.48f);

        float mScalingFactor = (float)mChuchuHeight / (mChuchuDrawable != null? mChuchuDrawable.getIntrinsicHeight() : 0);
        Objects.requireNonNull(mChuchuDrawable);
        int mChuchuWidth = (int) (mScalingFactor * mChuchuDrawable.getIntrinsicWidth());

        ImageView mGameHarlo = rootView.findViewById(R.id.id_game_harlo);

        // This puts the character so that it mostly sits above the panel's upper region. With
        // panel height 1080 the character is 435 px tall, and the top margin is 387 - 385 = 2 px.
        int mTopMargin = (int) (mGameOverPanelBgHeight/2.79f - mChuchuHeight/1.13f);

        LayoutParamsHelper.INSTANCE.setRelativeLayoutParams(mGameHarlo,mChuchuWidth,mChuchuHeight,0,mTopMargin);

        AnimationDrawable mGameHarloAnimDrawable  = (AnimationDrawable) mGameHarlo.getBackground();
        mGameHarloAnimDrawable.start();

        SoundPlayer.playSound(R.raw.gametimesup);


    }
}
