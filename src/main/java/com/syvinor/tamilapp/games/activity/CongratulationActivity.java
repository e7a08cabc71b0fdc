/*
 * Shows an end-of-level congratulation panel sized to the screen, then reveals one to three stars
 * in turn, each with a bounce animation, a sound and a particle effect. initialize reads the star
 * count and button flag from the intent extras, lays out the panel and starts the star chain. The
 * field first drives the chain: setBounceAnimation animates the current star, starView has
 * handleFinishedCallback advance after 750 ms, and the last step either finishes the activity or
 * leaves the buttons waiting. A button click returns a result code to the caller and closes the
 * screen.
 */
package com.syvinor.tamilapp.games.activity;

import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import appstate.AppState;

import com.syvinor.tamilapp.R;
import com.syvinor.tamilapp.application.AppController;
import com.syvinor.tamilapp.customview.CustomTextView;
import com.syvinor.tamilapp.games.Utility.DampedCosineInterpolator;
import com.syvinor.tamilapp.games.Utility.ParticleEffects;
import com.syvinor.tamilapp.games.Utility.SoundPlayer;
import com.syvinor.tamilapp.games.Utility.ThreadUtils;
import com.syvinor.tamilapp.manager.LayoutParamsHelper;
import com.syvinor.tamilapp.utility.DeviceConfig;
import com.syvinor.tamilapp.utility.GeneralUtils;
import com.syvinor.tamilapp.utility.PreferenceData;

public class CongratulationActivity extends  BaseGameActivity implements Animation.AnimationListener,View.OnClickListener{

	private ImageView mLeftStar,mCenterStar ,mRightStar ;
	private TextView mYouWonTheText;
	/**
	 * Carries the delayed star steps; onPause can clear them.
	 */
	private Handler mHandler = new Handler();
	private int mLevelNo,mNoOfLevels , mCongPanelBgHeight,mCongPanelBgWidth;
	private MediaPlayer mClapSound;
	private Animation animation;
	/**
	 * Star step from 1 to 3: which star setBounceAnimation animates next.
	 */
	private int first = 1;
	/**
	 * Stars earned, taken from the extras; 0 or 1 still animates the left star, because step 1
	 * always runs.
	 */
	private int mNoOfStars=0;
	/**
	 * When extras exist but lack this key, Bundle returns false and the panel finishes by itself;
	 * with no extras at all, the buttons show.
	 */
	private boolean mShowCongButtons = true;
	/**
	 * This empty override ignores back, so the screen closes only through a button or the
	 * automatic finish.
	 */
	@Override
	public void onBackPressed() {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_congratulation);

		unregisterInternetEvents();

		this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
		ThreadUtils.invokeOnUiThread(new Runnable() {
            @Override
            public void run() {
                initialize() ;
            }
        }, 1);

	}

	private void initialize() {

		// The clap plays only when Game_sound_key is set; onDestroy releases the player.
		if(PreferenceData.getInstance().getBooleanData("Game_sound_key")) {
			mClapSound=MediaPlayer.create(this, R.raw.clapsound);
			if(mClapSound!=null && !mClapSound.isPlaying()) {
				mClapSound.start();
			}
		}

		if( getIntent().getExtras()!= null) {
			mNoOfStars = getIntent().getExtras().getInt("mNoOfStars");
			mShowCongButtons = getIntent().getExtras().getBoolean("mShowCongButtons");
		}
		mYouWonTheText = findViewById(R.id.id_won_the_level_txt);
		Drawable gameBackground = ContextCompat.getDrawable(AppController.getInstance().getApplicationContext(), R.drawable.bg_transparent);

		RelativeLayout rl_root_view = findViewById(R.id.id_game_cong_root_view);
		rl_root_view.setBackground(gameBackground);

		Drawable mCongPanelBg = ContextCompat.getDrawable(AppController.getInstance().getApplicationContext(), R.drawable.ic_congratulation_bg);
		ImageView congPanelBg = findViewById(R.id.id_congratulation_panel);
		// Screens wider than the default ratio fit the panel to full height, the others to full
		// width, and the other side keeps the drawable's proportions. Example: height 1000, with
		// setDrawableHeight 500 and setDrawableWidth 800, gives width (1000/500)*800 = 1600.
		if(DeviceConfig.DeviceRatio > DeviceConfig.mDefaultRatio){

			mCongPanelBgHeight  = DeviceConfig.Height;
	 		mCongPanelBgWidth  = (int) (((float)mCongPanelBgHeight/GeneralUtils.setDrawableHeight(mCongPanelBg))*GeneralUtils.setDrawableWidth(mCongPanelBg));

		}else {
			mCongPanelBgWidth  = DeviceConfig.Width;
			mCongPanelBgHeight  = (int) (((float)mCongPanelBgWidth/GeneralUtils.setDrawableWidth(mCongPanelBg))*GeneralUtils.setDrawableHeight(mCongPanelBg));
		}

		CustomTextView mCongratsText = findViewById(R.id.id_congrats_txt);
		// Text sizes are in pixels and scale with the panel height: a 1000 px panel gives 87 px
		// and 75 px.
		mCongratsText.setTextSize(TypedValue.COMPLEX_UNIT_PX,0.087f *mCongPanelBgHeight);
		mYouWonTheText.setTextSize(TypedValue.COMPLEX_UNIT_PX,0.075f *mCongPanelBgHeight);

		int mCongWidth = (int) (0.447 * mCongPanelBgWidth);
		int mCongHeight = (int) (0.160f * mCongPanelBgHeight);

		int mPaddingTop = (int) (0.29f*mCongPanelBgHeight);
		LayoutParamsHelper.INSTANCE.initParams(mCongratsText, mCongWidth, mCongHeight, 0, mPaddingTop, 0, 0);

		int mPanelWidth = mCongPanelBgWidth;
		int mPanelHeight = mCongPanelBgHeight;
		LayoutParamsHelper.INSTANCE.setRelativeLayoutParams(congPanelBg, mPanelWidth, mPanelHeight);

		int mYouWonWidth = (int) (0.5f*mCongPanelBgWidth);
		int mYouWonHeight = (int) (0.21f*mCongPanelBgHeight);
		int mYouPadding = (int)(0.45f*mCongPanelBgHeight);
		LayoutParamsHelper.INSTANCE.setRelativeLayoutParams(mYouWonTheText, mYouWonWidth, mYouWonHeight,0,mYouPadding);

		congPanelBg.setImageDrawable(mCongPanelBg);

		if(mShowCongButtons)
			setCongButtons();

		// This must follow the panel sizing, because star sizes and offsets are derived from
		// mCongPanelBgHeight and mCongPanelBgWidth.
		initializeStarVariables();
	}

	private void initializeStarVariables(){
		mLeftStar = findViewById(R.id.id_leftstar);
		mCenterStar = findViewById(R.id.id_centerstar);
		mRightStar = findViewById(R.id.id_rightstar);

		animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bounce_anim);
		animation.setAnimationListener(this);

		Drawable leftStarDrawable = ResourcesCompat.getDrawable(AppController.getInstance().getResources(), R.drawable.ic_leftstar, null);
		Drawable centerStarDrawable = ResourcesCompat.getDrawable(AppController.getInstance().getResources(), R.drawable.ic_centerstar, null);

		// The left and right stars share one size, and the centre star is larger: a 1000 px panel
		// gives heights of 259 and 292.
		int mLeftStarHeight = (int) (this.mCongPanelBgHeight/3.85f);
		int mLeftStarWidth = (int) (((float)mLeftStarHeight/GeneralUtils.setDrawableHeight(leftStarDrawable))*GeneralUtils.setDrawableWidth(leftStarDrawable));

		int mCenterStarHeight = (int) (this.mCongPanelBgHeight/3.42f);
		int mCenterStarWidth = (int) (((float)mCenterStarHeight/GeneralUtils.setDrawableHeight(centerStarDrawable))*GeneralUtils.setDrawableWidth(centerStarDrawable));

		mLeftStar.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_leftstar,null));
		mCenterStar.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_centerstar,null));
		mRightStar.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_rightstar,null));

		// Draws the centre star over its neighbours; onAnimationEnd repeats this, because each
		// animated star is brought to the front.
		mCenterStar.bringToFront();
		setStarsParam(mLeftStarWidth,mLeftStarHeight,mCenterStarWidth,mCenterStarHeight);

		setBounceAnimation();
	}

	/**
	 * Swaps in the active drawable and replays the one shared Animation on this star, setting a
	 * new interpolator on it each time.
	 */
	private void mStarAnimation(ImageView starImge, int drawableId){
		starImge.setImageDrawable(ResourcesCompat.getDrawable(getResources(), drawableId,null));
		starImge.bringToFront();
		DampedCosineInterpolator interpolator = new DampedCosineInterpolator(0.40,20);
		animation.setInterpolator(interpolator);
		starImge.startAnimation(animation);
	}

	private void setBounceAnimation() {
		// Only the first step is delayed here (100 ms); later steps already arrive through the 750
		// ms post in handleFinishedCallback.
		if(first == 1) {
			mHandler.postDelayed(() -> {
				mStarAnimation(mLeftStar, R.drawable.ic_leftstar_active);
				SoundPlayer.playSound(R.raw.color_fill);
				starView(mLeftStar);
			}, 100);
		} else if(first == 2){
			// Stops the previous star's animation before the shared Animation starts on the next
			// view.
			mLeftStar.clearAnimation();
			mStarAnimation(mCenterStar, R.drawable.ic_centerstar_active);
			SoundPlayer.playSound(R.raw.color_fill);
			starView(mCenterStar);
		} else if(first == 3){
			mCenterStar.clearAnimation();
			mStarAnimation(mRightStar, R.drawable.ic_rightstar_active);
			SoundPlayer.playSound(R.raw.color_fill);
			starView(mRightStar);
		}

	}
	private void setCongButtons() {
		LinearLayout mCongBtnLayout = findViewById(R.id.id_buttonslayout);
		mCongBtnLayout.setVisibility(View.VISIBLE);
		LayoutParamsHelper.INSTANCE.setRelativeLayoutParams(mCongBtnLayout,0, (int) (this.mCongPanelBgHeight/3.41f), 0, (int)(this.mCongPanelBgHeight/1.52));

		Drawable mBackToLevel = ResourcesCompat.getDrawable(AppController.getInstance().getResources(), R.drawable.ic_playagain_active, null);
		ImageView mBackToLevelBtn = findViewById(R.id.id_backtolevels);
		mBackToLevelBtn.setOnClickListener(this);

		ImageView mPlayAgainBtn = findViewById(R.id.id_playagain);
		mPlayAgainBtn.setOnClickListener(this);

		ImageView mPlayNextBtn = findViewById(R.id.id_playnext);

		// All three buttons take the size of ic_playagain_active: a 1000 px panel gives height
		// 250. Play again and play next get an extra value of panel width/17.3, which is 92 for a
		// 1600 px panel.
		int mBtnHeight = (int) (this.mCongPanelBgHeight/4.00f);
		int mBtnWidth = (int) (((float)mBtnHeight/GeneralUtils.setDrawableHeight(mBackToLevel))*GeneralUtils.setDrawableWidth(mBackToLevel));

		LayoutParamsHelper.INSTANCE.setLinearLayoutParams(mBackToLevelBtn, mBtnWidth, mBtnHeight);
		LayoutParamsHelper.INSTANCE.setLinearLayoutParams(mPlayAgainBtn, mBtnWidth, mBtnHeight, (int)(this.mCongPanelBgWidth/17.3f));
		mPlayNextBtn.setOnClickListener(this);
		LayoutParamsHelper.INSTANCE.setLinearLayoutParams(mPlayNextBtn, mBtnWidth, mBtnHeight, (int)(this.mCongPanelBgWidth/17.3f));
	}

	private void setStarsParam(int mLeftStarWidth,int mLeftStarHeight,int mCenterStarWidth,int mCenterStarHeight ) {

		RelativeLayout mStarParentLayout = findViewById(R.id.id_stars_layout);
		LayoutParamsHelper.INSTANCE.setRelativeLayoutParams(mStarParentLayout,0,
				(int)(this.mCongPanelBgHeight/3.42f),0,(int)(this.mCongPanelBgHeight/15.1f));

		LayoutParamsHelper.INSTANCE.setRelativeLayoutParams(mLeftStar, mLeftStarWidth, mLeftStarHeight,0,(int)(this.mCongPanelBgHeight/22.04f));
		LayoutParamsHelper.INSTANCE.setRelativeLayoutParams(mCenterStar, mCenterStarWidth, mCenterStarHeight,(int)(this.mCongPanelBgWidth/11.9f));
		// The right star reuses the left star's size.
		LayoutParamsHelper.INSTANCE.setRelativeLayoutParams(mRightStar, mLeftStarWidth, mLeftStarHeight,(int)(this.mCongPanelBgWidth/5.75f),(int)(this.mCongPanelBgHeight/22.04f));
	}

	@Override
	public void onClick(View v) {
		SoundPlayer.playSound(R.raw.gamebuttonclicked);
		// The result code tells the caller which button closed the screen; the click sound plays
		// before any of them.
		switch(v.getId()) {
			case R.id.id_backtolevels:
				AppState.mAppBgUnPause = true;
				setResult(2003);
				finish();
			break;
			case R.id.id_playagain:
				AppState.mAppBgUnPause = true;
				setResult(2001);
				finish();
			break;
			case R.id.id_playnext:
				AppState.mAppBgUnPause = true;
				setResult(2002);
				finish();
			break;
		}

	}

	@Override
	public void onAnimationEnd(Animation arg0) {

		mCenterStar.bringToFront();
	}

	@Override
	public void onAnimationRepeat(Animation arg0) {

	}

	@Override
	public void onAnimationStart(Animation arg0) {

	}

	private boolean isPaused = false;
	@Override
	protected void onPause() {
		super.onPause();

		try {
			isPaused= true;
			if(mClapSound != null && mClapSound.isPlaying()){
				mClapSound.pause();
				// Pending star steps are removed only if the clap was playing at the moment of
				// pausing.
				mHandler.removeCallbacksAndMessages(null);
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		// Cleared before super.onResume(), so the base class's resume already sees it as false.
		AppState.IsStartBgMusic = false;
		super.onResume();
		// After a pause, handleFinishedCallback posts the next star step again, starting from the
		// current value of first.
		if(isPaused){
			isPaused = false;
			handleFinishedCallback();
		}
	}

	@Override
	protected void onDestroy() {
		if(mClapSound != null) {
			mClapSound.release();
			mClapSound = null;
		}
		super.onDestroy();
	}

	public void starView(ImageView imageView){
		ParticleEffects.getInstance().particalFunctionScale(imageView, this);
		handleFinishedCallback();
	}

	/**
	 * After 750 ms, advances first and animates the next star while earned stars remain; otherwise
	 * it finishes when the buttons are hidden. Example: with mNoOfStars 2, the left and centre
	 * stars animate, then the third post finds first at 2 with mNoOfStars not above 2, and the
	 * chain ends.
	 */
	private void handleFinishedCallback() {
		mHandler.postDelayed(() -> {
			if(mNoOfStars > 1 && first == 1) {
				first = 2;
				setBounceAnimation();
			}else if(mNoOfStars > 2 && first == 2) {
				first = 3;
				setBounceAnimation();
			} else {
				if(!mShowCongButtons)
					finish();
			}
		}, 750);
	}

}
