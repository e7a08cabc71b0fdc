/*
 * Shows a keypad gate that either asks the user to type a random four-digit number spelled out in
 * words, or runs a set-then-confirm or enter flow for a stored parent PIN. The mode comes from the
 * "parental_screen_from" intent extra. Value 2 selects the spelled-number challenge, and other
 * values use the PIN flow driven by passCount and reset. onCreate sizes every view from one scaled
 * background image, then builds the digit keypad and one entry slot per expected digit. Keypad
 * taps go through onClick into assignValue, which checks the whole entry once the last slot fills,
 * and results go back through ActivityNavigator.
 */
package com.syvinor.tamilapp.timer;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.util.Pair;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.FragmentManager;

import appstate.AppState;
import com.syvinor.tamilapp.R;
import com.syvinor.tamilapp.activity.AppBaseActivity;
import com.syvinor.tamilapp.application.AppController;
import com.syvinor.tamilapp.customview.CustomTextView;
import com.syvinor.tamilapp.dialog.ParentalControlDialog;
import com.syvinor.tamilapp.games.Utility.SoundPlayer;
import com.syvinor.tamilapp.manager.ActivityNavigator;
import com.syvinor.tamilapp.manager.LayoutParamsHelper;
import com.syvinor.tamilapp.utility.DeviceConfig;
import com.syvinor.tamilapp.utility.GeneralUtils;
import logging.Logger;
import com.syvinor.tamilapp.timer.ViewSizeHelper;
import com.syvinor.tamilapp.timer.ParentModeStore;
import com.syvinor.tamilapp.timer.ColorHelper;

import java.util.ArrayList;
import java.util.Random;

public class ParentalControlActivity extends AppBaseActivity implements View.OnClickListener, ParentalControlDialog.SubmitListener {
	private final String log = "ParentalControlActivity";

	private final static String NUM = "0123456789";
	/**
	 * Set true once a new PIN has been typed for the first time in this session, and sent back as
	 * "ScreenOpenFrom" so the caller can tell a freshly set PIN from one that was only entered.
	 */
	boolean IsHomeScreenDataFirstTimeCall = false;
	/**
	 * Word forms of the digits, indexed by digit value, so NUMBER[7] is the text shown for 7. It
	 * is loaded in onCreate before createFourDigit reads it.
	 */
	private String[] NUMBER;
	/**
	 * Pixel sizes worked out once in InitializeDrawable and the layout setters. Most other sizes
	 * in this class are fractions of mViewsBgWidth and mViewsBgHeight.
	 */
	private int mViewsBgWidth, mViewsBgHeight, mEnterInnerTxtLytWidth, mEnterTxtLytHeight, mRemainHeight;
	private LinearLayout mTotalDigitsLayout, mTotalDigitsInnerLayout, mGrownUpsLayout, mAccessInfoTxtLayout, mEnterTxtInnerLyt;
	private CustomTextView mHintTxt;
	private ImageButton mBackImg, mCloseBtn;
	private ImageView mParentBackBtn, mBgViewsImg;
	private Drawable mFullBgDrawable, mDeleteDigitsDrawable;
	private RelativeLayout mEnterTxtLayout, mTotalLockerLayout, mBgViewsLyt, mBackImgLyt;
	/**
	 * Keypad labels in button order, 1 to 9 then 0. Each label also becomes its button's tag.
	 */
	private ArrayList<String> mDigitsList;
	/**
	 * One text view per entry slot, in left-to-right order; mCount indexes into this list.
	 */
	private ArrayList<CustomTextView> mEditText = new ArrayList<>();
	private CustomTextView mForgot_pin;
	/**
	 * The value the entry is checked against. It holds the random challenge in mode 2 and the
	 * first typed PIN during set or reset, and its length fixes how many slots setAnswerParams
	 * builds.
	 */
	private String mFourDigit = null;
	private Handler mHandler = new Handler();
	/**
	 * passCount is 0 while the first PIN entry is expected and 1 while a confirm or enter is
	 * expected. reset becomes 1 after the forgot-PIN dialog is submitted. mCount is the index of
	 * the slot the next digit fills.
	 */
	private int passCount = 0, reset = 0, mCount = 0;
	/**
	 * Digits typed so far, in order, compared against mFourDigit when the last slot fills.
	 */
	private String combine = "";
	/**
	 * Caller's mode code; it is 1 when the extra is missing.
	 */
	private int fromScreen;
	private CustomTextView mAccessText;

	/**
	 * Scales the background art to the screen while keeping its aspect ratio. When the device
	 * ratio exceeds the default ratio the height fills the screen, otherwise the width does. For
	 * example, 1000 by 500 art in the width branch on a 1920 wide screen gets height 1920 / 1000 *
	 * 500 = 960.
	 */
	private void InitializeDrawable() {
		mFullBgDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_parental_bg, null);
		Pair<Integer, Integer> viewSize = ViewSizeHelper.Companion.getViewSize(ParentalControlActivity.this,
				R.drawable.ic_parental_views_bg);
		mDeleteDigitsDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_delete_active, null);
		if (DeviceConfig.mDefaultRatio < DeviceConfig.DeviceRatio) {
			mViewsBgHeight = DeviceConfig.Height;
			mViewsBgWidth = (int) (((float) mViewsBgHeight / (float) viewSize.second) * ((float) viewSize.first));
		} else {
			mViewsBgWidth = DeviceConfig.Width;
			mViewsBgHeight = (int) (((float) mViewsBgWidth / (float) viewSize.first) * ((float) viewSize.second));
		}
		// Leftover vertical space, held at 0 when the scaled art is taller than the screen.
		// setGrownupsLayoutParam uses half of it as a margin.
		mRemainHeight = DeviceConfig.Height - mViewsBgHeight;
		if (mRemainHeight < 0) {
			mRemainHeight = 0;
		}
	}

	/**
	 * Binds views and listeners, sizes the back image from the shared icon size and the drawable's
	 * aspect ratio, and fills the keypad labels. It must run after InitializeDrawable, which
	 * supplies mFullBgDrawable.
	 */
	private void SetUpView() {
		mTotalDigitsLayout = findViewById(R.id.id_total_digits_llyt);
		mTotalLockerLayout = findViewById(R.id.id_total_locker_text_rlyt);
		mEnterTxtLayout = findViewById(R.id.id_enter_txt__rlyt);
		findViewById(R.id.id_delete_digits_img_btn).setOnClickListener(this);
		findViewById(R.id.id_parental_close_btn).setOnClickListener(this);
		findViewById(R.id.id_parental_back_btn).setOnClickListener(this);
		findViewById(R.id.id_parental_full_bg_rlyt).setBackground(mFullBgDrawable);
		mBgViewsImg = findViewById(R.id.id_parental_views_bg_img);
		mBgViewsLyt = findViewById(R.id.id_parental_views_bg_lyt);
		mBgViewsLyt.setBackground(ContextCompat.getDrawable(this, R.drawable.ic_parental_views_bg));
		mGrownUpsLayout = findViewById(R.id.id_growns_ups_rlyt);
		mAccessInfoTxtLayout = findViewById(R.id.id_access_txt_rlyt);
		mHintTxt = findViewById(R.id.id_numbers_txt);
		mEnterTxtInnerLyt = findViewById(R.id.id_enter_txt_inner_lyt);
		mAccessText = findViewById(R.id.id_info_access_txt);
		mTotalDigitsInnerLayout = findViewById(R.id.id_total_digits_inner_llyt);
		mBackImg = findViewById(R.id.id_back_button);
		Drawable drawable = ResourcesCompat.getDrawable(AppController.getInstance().getResources(), R.drawable.login_back_normal, null);

		int height = LayoutParamsHelper.INSTANCE.iconSize();
		int topMargin = (int) (0.1f * height);
		Logger.info("ParentalControl2", "->" + height);
		int width = (int) (((float) (height) / GeneralUtils.setDrawableHeight(drawable))
				* GeneralUtils.setDrawableWidth(drawable));
		Logger.info("ParentalControl3", "->" + GeneralUtils.setDrawableHeight(drawable) + ","
				+ GeneralUtils.setDrawableWidth(drawable));
		LayoutParamsHelper.INSTANCE.setRelativeParams(mBackImg, width, height, topMargin, topMargin,
				topMargin, 0);
		// The tap area around the back image is 3.5 times its width and 3 times its height, so the
		// larger layout catches taps. Both views start hidden.
		LayoutParamsHelper.INSTANCE.setRelativeParams(mBackImgLyt = (RelativeLayout) findViewById(R.id.id_Lyt_Back),
				(int) (3.5 * width), 3 * height, topMargin, topMargin,
				topMargin, 0);
		mBackImgLyt.setOnClickListener(this);
		mBackImg.setOnClickListener(this);
		mBackImg.setVisibility(View.GONE);
		mBackImgLyt.setVisibility(View.GONE);
		mForgot_pin = findViewById(R.id.id_forgot_pin);
		mForgot_pin.setVisibility(View.GONE);
		mForgot_pin.setOnClickListener(this);
		mCloseBtn = findViewById(R.id.id_parental_close_btn);
		mParentBackBtn = findViewById(R.id.id_parental_back_btn);

		// With a PIN already stored, the first-entry step is skipped, so the next full entry is
		// checked against the stored PIN.
		if (ParentModeStore.isParentModePinExist()) {

			passCount = 1;
			Logger.debug("mAccessText", ", ->" + getString(R.string.confirm_pin));

		}
		if (mDigitsList == null) {
			mDigitsList = new ArrayList<>();
		}
		// Appended in keypad order; setNumberButtonsParam lays these out three per row.
		mDigitsList.add("1");
		mDigitsList.add("2");
		mDigitsList.add("3");
		mDigitsList.add("4");
		mDigitsList.add("5");
		mDigitsList.add("6");
		mDigitsList.add("7");
		mDigitsList.add("8");
		mDigitsList.add("9");
		mDigitsList.add("0");

	}

	/**
	 * Builds a new random challenge and shows it as comma-separated words. For example, digits 3,
	 * 0, 7, 1 become NUMBER[3] + ", " + NUMBER[0] + ", " + NUMBER[7] + ", " + NUMBER[1]. This
	 * replaces mFourDigit, so any kept first PIN entry is overwritten.
	 */
	private void createFourDigit() {
		String mHint = null;
		char[] mDigits = generatePassword();
		mFourDigit = new String(mDigits);
		for (int nPos = 0; nPos < mDigits.length; nPos++) {
			// Each char is one decimal digit from generatePassword, so parseInt gives 0 to 9, a
			// valid NUMBER index.
			int nPosNum = Integer.parseInt("" + mDigits[nPos]);
			if (nPos == 0) {

				mHint = NUMBER[nPosNum];
			} else {
				mHint = mHint + ", " + NUMBER[nPosNum];
			}
		}
		mHintTxt.setText(mHint);
		Logger.debug(log, "Len = " + mDigits.length + ", " + new String(mDigits) + ", " + mHint);
	}

	@Override
	public void OnDateTimeChanged() {
	}

	@Override
	public void OnNetworkChanged(boolean isConnected) {
		super.OnNetworkChanged(isConnected);
		Logger.debug(log, "OnNetworkChanged video 1 " + isConnected + ", " + AppState.mInternetDialogIsShown);
	}

	/**
	 * Reports a result code through ActivityNavigator. A cancel coming from caller code 1803 is
	 * reported as 1804 instead of RESULT_CANCELED.
	 */
	private void finishScreen(int code){
		Logger.info("111AppTimerAppBaseActivity", "onActivityResult:: Parentcontrolactivity resultCode:: " + code);
		if (code == RESULT_CANCELED && fromScreen == 1803) {
			code = 1804;
		}
		ActivityNavigator.getInstance().setActivityResult(this, code, null);
	}
	@Override
	public void onBackPressed() {

		SoundPlayer.playSound(R.raw.game_click_game_home);
		finishScreen(RESULT_CANCELED);
	}

	@Override
	public void onClick(View mClick) {
		// The parental back button goes to onBackPressed, which plays its own sound, so the
		// generic click sound is skipped for it.
		if (mClick.getId() != R.id.id_parental_back_btn) {
			SoundPlayer.playSound(R.raw.gamebuttonclicked);
		}
		// Keypad buttons carry their digit as a tag, and a tagged view's tag is fed to assignValue
		// as typed input.
		if (mClick.getTag() != null) {
			assignValue(mClick.getTag().toString());
		}
		Logger.debug("close button", "->" + mClick.getId());
		// Keypad buttons are created in code without ids, so after assignValue they fall through
		// to default.
		switch (mClick.getId()) {
			case R.id.id_parental_close_btn:
				Logger.debug("close button if", "->" + mClick.getId());
				finishScreen(RESULT_CANCELED);
				break;
			case R.id.id_forgot_pin:
				// Forgot PIN opens a dialog whose submit calls onSubmitBtnClickListener on this
				// activity.
				ParentalControlDialog dialogFragment = new ParentalControlDialog();
				FragmentManager fm = getSupportFragmentManager();
				dialogFragment.setDialogListener(this);
				dialogFragment.show(fm, dialogFragment.getMDialogTag());
				Logger.debug("Forgot pin ", "->clicked");
				break;
			// Returns to the first-entry step of setting or resetting a PIN, restores the matching
			// prompt and clears typed digits.
			case R.id.id_Lyt_Back:
				passCount = 0;
				if (reset == 1) {
					mAccessText.setText(getString(R.string.reset_pin));
				} else {

					mAccessText.setText(getString(R.string.set_pin));
					reset = 0;
				}
				clearText();
				mBackImg.setVisibility(View.GONE);
				mBackImgLyt.setVisibility(View.GONE);

				Logger.debug("Forgot pin ", "->clicked");
				break;
			case R.id.id_delete_digits_img_btn:

				clearTextsOnClickDelete();

				break;
			case R.id.id_parental_back_btn:
				onBackPressed();

				break;
			default:
				break;

		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.parental_control_lyt);
		Intent in = getIntent();
		fromScreen = in.getIntExtra("parental_screen_from",
				1);
		Logger.debug("fromScreenVal", "->" + fromScreen);
		NUMBER = getResources().getStringArray(R.array.zero_to_nine_num_text);
		InitializeDrawable();
		SetUpView();
		Logger.debug("storedKey", "->" + (ParentModeStore.getParentSavedPinNumber() != null));
		setLayoutParams();
		createFourDigit();
		setAnswerParams();

	}

	@Override
	protected void onDestroy() {
		Logger.debug(log, "onDestroy");
		super.onDestroy();
	}


	@Override
	protected void onResume() {
		super.onResume();
		// When the times-up flag is set, typed digits are cleared. A new challenge is made only in
		// mode 2 or while no first PIN entry is kept, so a kept first entry in mFourDigit
		// survives.
		if (AppState.isTimesUpScreenCalled) {
			clearText();
			if (fromScreen == 2 || passCount == 0) {
				createFourDigit();
			}
		}

	}

	@Override
	protected void onStart() {
		super.onStart();
		Logger.debug(log, "onStart");
	}

	@Override
	protected void onStop() {
		super.onStop();
		Logger.debug(log, "onStop");
	}

	@Override
	protected void onPause() {
		super.onPause();
		Logger.debug(log, "onPause");
	}

	/**
	 * setEnterTextLayoutParam must run before setAnswerParams because it computes
	 * mEnterInnerTxtLytWidth and mEnterTxtLytHeight. setAccessInfoLayoutParam also sets prompt
	 * text and visibility, not just sizes.
	 */
	private void setLayoutParams() {

		setGrownupsLayoutParam();
		setParentalControlBgParam();
		setNumberButtonsParam();
		setTotalLockerLayoutParam();
		setAccessInfoLayoutParam();
		setEnterTextLayoutParam();
		setCloseButtonLayoutParam();
		setParentBackButtonLayoutParam();

	}

	/**
	 * Close button height is the shared icon size, and its width follows the drawable's aspect
	 * ratio.
	 */
	private void setCloseButtonLayoutParam() {
		Drawable drawable = ResourcesCompat.getDrawable(AppController.getInstance().getResources(), R.drawable.selector_clear_btn, null);
		int height = LayoutParamsHelper.INSTANCE.iconSize();
		int topMargin = (int) (height * 0.1);
		int width = (int) (((float) (height) / GeneralUtils.setDrawableHeight(drawable))
				* GeneralUtils.setDrawableWidth(drawable));
		LayoutParamsHelper.INSTANCE.setRelativeParams(mCloseBtn, width, height, 0, topMargin, topMargin, 0);

	}

	/**
	 * Rebuilds the entry row with one slot per char of mFourDigit; each slot is a vertical layout
	 * holding a text view over an underline image. Slot width is inner width / 7 with two margins
	 * of 4%. With inner width 700, a slot takes 100 + 28 + 28 = 156, and four slots take 624,
	 * inside 700.
	 */
	private void setAnswerParams() {
		char[] mAns = mFourDigit.toCharArray();
		if (mEnterTxtInnerLyt.getChildCount() > 0) {
			mEnterTxtInnerLyt.removeAllViews();
		}
		if (fromScreen == 2) {
			mHintTxt.setVisibility(View.VISIBLE);
		} else {
			mHintTxt.setVisibility(View.GONE);
		}
		Logger.debug(log, "setParentalType mAns:" + mAns.length);
		// Typed state is reset along with the slots so mCount and combine match the empty row.
		mCount = 0;
		combine = "";
		if (!mEditText.isEmpty()) {
			mEditText.clear();
		}
		for (int nPos = 0; nPos < mAns.length; nPos++) {
			LinearLayout linearLayout = new LinearLayout(this);
			mEnterTxtInnerLyt.addView(linearLayout);
			linearLayout.setOrientation(LinearLayout.VERTICAL);
			linearLayout.setGravity(Gravity.CENTER);
			LayoutParamsHelper.INSTANCE.setLinearLayoutParams(linearLayout,
					(int) (mEnterInnerTxtLytWidth / 7.0f),
					(int) (mEnterTxtLytHeight / 3.19f),
					(int) (mEnterInnerTxtLytWidth * 0.04f),
					0,
					(int) (mEnterInnerTxtLytWidth * 0.04f));
			CustomTextView editText = new CustomTextView(this);
			editText.setTextColor(ContextCompat.getColor(ParentalControlActivity.this,
					R.color.access_txt_color));
			editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			// Text height is 60% of the slot height.
			editText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					(mEnterTxtLytHeight / 3.19f) * 0.6f);
			linearLayout.addView(editText);
			LayoutParamsHelper.INSTANCE.setLinearLayoutParams(editText,
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			mEditText.add(editText);

			ImageView underLine = new ImageView(this);
			linearLayout.addView(underLine);
			LayoutParamsHelper.INSTANCE.setLinearLayoutParams(underLine,
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT, 0, 0, 0, 0,
					Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
			underLine.setImageDrawable(ContextCompat.getDrawable(this,
					R.drawable.ic_parental_line));

		}
	}

	/**
	 * Entry sizes are fractions of the background. A background width of 2000 gives width 975,
	 * inner width 445 and a delete icon width of 110.
	 */
	private void setEnterTextLayoutParam() {
		int width = (int) (mViewsBgWidth / 2.05f);
		mEnterTxtLytHeight = (int) (mViewsBgHeight / 3.21f);
		LayoutParamsHelper.INSTANCE.setRelativeParams(mEnterTxtLayout, width, mEnterTxtLytHeight);
		mEnterInnerTxtLytWidth = (int) (width / 2.19f);
		int enterTxtInnerLytHeight = (int) (mEnterTxtLytHeight / 3.19f);
		int leftMargin = (int) (width / 4.52f);
		int topMargin = (int) ((mEnterTxtLytHeight - enterTxtInnerLytHeight) / 2.1f);
		LayoutParamsHelper.INSTANCE.setRelativeParams(mEnterTxtInnerLyt, mEnterInnerTxtLytWidth,
				enterTxtInnerLytHeight, leftMargin, topMargin);
		LayoutParamsHelper.INSTANCE.setRelativeParams((RelativeLayout) findViewById(R.id.id_forgot_pin_lyt),
				width, enterTxtInnerLytHeight, leftMargin, 0);
		mForgot_pin.setPadding(0, 0, (int) (width * 0.18f), 0);
		int paddingDel = (int) (width / 8.81f);
		int delImgWidth = paddingDel;
		int delImgHeight = (int) (((float) paddingDel / (float) mDeleteDigitsDrawable.getIntrinsicWidth()) * mDeleteDigitsDrawable
				.getIntrinsicHeight());
		// The delete button is taken as child index 1 of mEnterTxtLayout, so the layout's child
		// order must keep it there. Its height follows the drawable's aspect ratio.
		LayoutParamsHelper.INSTANCE.setRelativeParams(mEnterTxtLayout.getChildAt(1), delImgWidth, delImgHeight,
				(int) (width / 1.48f + (int) (paddingDel / 2.4f)),
				(int) ((mEnterTxtLytHeight - delImgHeight) / 2.25f));
	}

	/**
	 * Text sizes depend on whether DeviceRatio is below 1.5. The parent-login codes 1800 to 1803
	 * and 1805 hide the hint. They show the enter-PIN prompt with an underlined forgot link when a
	 * PIN is stored, or the set-PIN prompt otherwise. Other codes keep the prompt text from the
	 * layout.
	 */
	private void setAccessInfoLayoutParam() {
		LayoutParamsHelper.INSTANCE.setRelativeParams(mAccessInfoTxtLayout, (int) (mViewsBgWidth / 2.05f),
				(int) (mViewsBgHeight / 3.0f));
		if (DeviceConfig.DeviceRatio < 1.5) {
			mAccessText.setPadding(0, 0, 0, 0);
			mHintTxt.setAutoTextSize(TypedValue.COMPLEX_UNIT_PX,
					(int) (mViewsBgHeight / 4.0f * 0.2f));

		} else {
			mAccessText.setPadding((int) (mViewsBgWidth * 0.01),
					0,
					(int) (mViewsBgWidth * 0.01),
					0);
			mHintTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					(int) (mViewsBgHeight / 3.0f * 0.16f));
		}

		LayoutParamsHelper.INSTANCE.setLinearLayoutParams(mAccessText, 0, 0, 0, (int) (mViewsBgHeight / 3.0f / 20.0f));
		if (fromScreen == 1800
				|| fromScreen == 1802
				|| fromScreen == 1803
				|| fromScreen == 1801
				|| fromScreen == 1805) {


			mHintTxt.setVisibility(View.GONE);

			if (DeviceConfig.DeviceRatio < 1.5) {
				mAccessText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						(int) (mViewsBgHeight / 4.0f * 0.2f));
				mForgot_pin.setAutoTextSize(TypedValue.COMPLEX_UNIT_PX,
						(int) (mViewsBgHeight / 4.0f * 0.2f));
			} else {
				mAccessText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						(int) (mViewsBgHeight / 3.0f * 0.18f));
				mForgot_pin.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						(int) (mViewsBgHeight / 3.0f * 0.12f));
			}
			if (ParentModeStore.isParentModePinExist()) {
				mForgot_pin.setPaintFlags(mForgot_pin.getPaintFlags()
						| Paint.UNDERLINE_TEXT_FLAG);
				mAccessText.setText(getString(R.string.enter_pin));
				mCloseBtn.setVisibility(View.GONE);
				mForgot_pin.setVisibility(View.VISIBLE);
			} else {

				mAccessText.setText(getString(R.string.set_pin));
				mCloseBtn.setVisibility(View.GONE);
				mForgot_pin.setVisibility(View.GONE);
			}
		} else {
			if (DeviceConfig.DeviceRatio < 1.5) {
				mAccessText.setAutoTextSize(TypedValue.COMPLEX_UNIT_PX,
						(int) (mViewsBgHeight / 4.0f * 0.25f));
				mForgot_pin.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						(int) (mViewsBgHeight / 4.0f * 0.1f));
			} else {
				mAccessText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						(int) (mViewsBgHeight / 3.0f * 0.18f));
				mForgot_pin.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						(int) (mViewsBgHeight / 3.0f * 0.08f));
			}
			mAccessText.setTextColor(ColorHelper.Companion.getColor(ParentalControlActivity.this,
					R.color.access_txt_color));
			LayoutParamsHelper.INSTANCE
					.setLinearLayoutParams(mHintTxt, 0, 0, 0, (int) (mViewsBgHeight / 3.0f / 20.0f));
			mHintTxt.setPadding(
					(int) (mViewsBgWidth * 0.02),
					0,
					(int) (mViewsBgWidth * 0.02),
					0);
		}

	}

	/**
	 * Lays out ten labels three per row. New rows start at indexes 0, 3, 6 and 9, so there are
	 * four rows, and the last holds only 0, centered. FrameWidth is a third of the keypad inner
	 * width. With background width 2000 the inner width is 440.5 and FrameWidth 146, so each
	 * button is 116 with 13 margins per side.
	 */
	private void setNumberButtonsParam() {
		int FrameWidth = (int) ((mViewsBgWidth / 4.54f) / 3.0f);
		LinearLayout mInnerLayout = null;
		for (int nPosition = 0; nPosition < mDigitsList.size(); nPosition++) {
			if (nPosition % 3 == 0) {
				mInnerLayout = new LinearLayout(this);
				mInnerLayout.setOrientation(LinearLayout.HORIZONTAL);
				mInnerLayout.setGravity(Gravity.CENTER);
				mTotalDigitsInnerLayout.addView(mInnerLayout);
				LayoutParamsHelper.INSTANCE
						.setLinearLayoutParams(mInnerLayout, FrameWidth * 3, FrameWidth);
			}
			RelativeLayout buttonsLayout = new RelativeLayout(this);
			Drawable drawable = ResourcesCompat.getDrawable(AppController.getInstance().getResources(),
					R.drawable.selector_parental_digits_bg, null);
			buttonsLayout.setBackground(drawable);
			if (mInnerLayout != null) {
				mInnerLayout.addView(buttonsLayout);
				LayoutParamsHelper.INSTANCE.setLinearLayoutParams(buttonsLayout,
						(int) (FrameWidth * 0.80f), (int) (FrameWidth * 0.80f),
						(int) (FrameWidth * 0.09f), (int) (FrameWidth * 0.09f),
						(int) (FrameWidth * 0.09f), (int) (FrameWidth * 0.09f));
			}
			buttonsLayout.setOnClickListener(this);
			// This tag is what onClick turns into typed input.
			buttonsLayout.setTag(mDigitsList.get(nPosition));
			CustomTextView numberText = new CustomTextView(this);
			numberText.setText(mDigitsList.get(nPosition));
			numberText.setTextColor(Color.WHITE);
			numberText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					FrameWidth * 0.40f);
			buttonsLayout.addView(numberText);
			LayoutParamsHelper.INSTANCE.setRelativeLayoutParams(numberText,
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT, 0, 0, 0, 0,
					RelativeLayout.CENTER_IN_PARENT);
		}
	}

	private void setParentBackButtonLayoutParam() {
		LayoutParamsHelper.INSTANCE.backBtnStandaloneParams(mParentBackBtn);
	}

	private void setTotalLockerLayoutParam() {
		LayoutParamsHelper.INSTANCE.setRelativeParams(mTotalLockerLayout, (int) (mViewsBgWidth / 2.04f),
				(int) (mViewsBgHeight / 1.55f), (int) (mViewsBgWidth / 8.24f), (int) (mViewsBgHeight / 4.35f));

	}

	/**
	 * Sizes and places the keypad container and its inner area as fixed fractions of the
	 * background so they scale with it.
	 */
	private void setParentalControlBgParam() {
		LayoutParamsHelper.INSTANCE.setRelativeParams(mBgViewsLyt, mViewsBgWidth, mViewsBgHeight);
		LayoutParamsHelper.INSTANCE.setRelativeParams(mTotalDigitsLayout, (int) (mViewsBgWidth / 3.69f),
				(int) (mViewsBgHeight / 1.74f), (int) (mViewsBgWidth / 1.64f),
				(int) (mViewsBgHeight / 3.76f));
		LayoutParamsHelper.INSTANCE.setLinearLayoutParams(mTotalDigitsInnerLayout, (int) (mViewsBgWidth / 4.54f),
				(int) (mViewsBgHeight / 1.91f), (int) ((mViewsBgWidth / 3.69f) / 13.19f),
				(int) ((mViewsBgHeight / 1.74f) / 21.37f));

	}

	/**
	 * Header height is background height / 4.37, and one margin is half of mRemainHeight, so 200
	 * px of leftover height gives 100. For parent-login codes the limit text turns INVISIBLE,
	 * keeping its space, and the title text changes.
	 */
	private void setGrownupsLayoutParam() {
		int height = (int) (mViewsBgHeight / 4.37f);
		LayoutParamsHelper.INSTANCE
				.setRelativeParams(mGrownUpsLayout, (int) (mViewsBgWidth * 0.8f), height, 0,
						(int) (mRemainHeight / 2.0f));
		CustomTextView limitTxt = findViewById(R.id.id_limit_txt);
		LayoutParamsHelper.INSTANCE.setLinearLayoutParams(limitTxt, (int) (mViewsBgWidth * 0.8f),
				(int) (height / 2.5f));
		limitTxt.setAutoTextSize(TypedValue.COMPLEX_UNIT_PX , (int)(height * 0.35f));
		CustomTextView mGrownUpsTxt = findViewById(R.id.id_grownups_txt);
		if (fromScreen == 1800
				|| fromScreen == 1802
				|| fromScreen == 1803
				|| fromScreen == 1801
				|| fromScreen == 1805) {
			limitTxt.setVisibility(View.INVISIBLE);
			mGrownUpsTxt.setText(getString(R.string.parent_login_title));

		}
		// Back shows and close hides for every mode; setAccessInfoLayoutParam hides close again
		// for parent-login codes.
		mParentBackBtn.setVisibility(View.VISIBLE);
		mCloseBtn.setVisibility(View.GONE);
		LayoutParamsHelper.INSTANCE.setLinearLayoutParams(limitTxt, (int) (mViewsBgWidth * 0.8f),
				(int) (height / 2.5f));
		LayoutParamsHelper.INSTANCE.setLinearLayoutParams(mGrownUpsTxt, 0,
				(int) (height / 2.5f));
		mGrownUpsTxt.setAutoTextSize(TypedValue.COMPLEX_UNIT_PX , (int)(height * 0.3f));

		mGrownUpsTxt.setVisibility(View.VISIBLE);


	}

	/**
	 * Fills the slot at mCount. mCount advances only for slots before the last, so on the last
	 * slot it stays at size - 1 and the full entry is checked. For example, with four slots, taps
	 * 5, 2 and 9 fill slots 0 to 2 and leave mCount at 3. A tap on 1 then fills slot 3, making
	 * combine "5291", which is compared.
	 */
	public void assignValue(String val) {
		if (!val.isEmpty()) {
			if (mCount < mEditText.size() - 1) {
				mEditText.get(mCount).setText(val);
				mCount++;
				combine = combine + val.trim();
			} else {
				mEditText.get(mCount).setText(val);
				combine = combine + val;

				// In mode 2 the entry is compared with the challenge. A match returns RESULT_OK,
				// and a mismatch shakes the row and clears it.
				if (fromScreen == 2) {
					if (mFourDigit.trim().equals(combine.trim())) {
						finishScreen(RESULT_OK);
					} else {
						Animation anim = AnimationUtils.loadAnimation(this, R.anim.anim_shake);
						mEnterTxtInnerLyt.startAnimation(anim);
						clearText();
					}
				} else if (passCount == 0) {
					mFourDigit = combine;
					clearText();
					IsHomeScreenDataFirstTimeCall = true;
					mAccessText.setText(getString(R.string.confirm_pin));
					mBackImg.setVisibility(View.GONE);
					mBackImgLyt.setVisibility(View.GONE);
					passCount++;
				} else {
					// When a PIN is stored and no reset is in progress, the entry is checked
					// against the stored PIN. During reset or first setup it is checked against
					// the first entry.
					if (ParentModeStore.isParentModePinExist()
							&& reset != 1) {
						mFourDigit = ParentModeStore.getParentSavedPinNumber();
						Logger.debug("storedKeyIf", "->" + combine.length());
					}

					if (mFourDigit.equals(combine)) {
						Logger.debug("assignValue",
								"->isParentMode:" + ParentModeStore.isParentMode()
										+ ", fromScreen->" + fromScreen);
						// Code 1800 maps to next screen 20184. Any code other than 1800, 1802 and
						// 1803 turns parent mode on and maps to 20192, and 1802 and 1803 keep
						// their own code. The result code stays fromScreen, so 1801 gives result
						// 1801 with NextScreen 20192.
						int NEXT_SCREEN_CODE = fromScreen;
						if (fromScreen == 1800) {
							NEXT_SCREEN_CODE = 20184;
						}
						if (fromScreen != 1800
								&& fromScreen != 1802
								&& fromScreen != 1803) {
							ParentModeStore.setParentMode(true);
							Logger.debug("assignValue",
									"->isParentMode:" + ParentModeStore.isParentMode());
							NEXT_SCREEN_CODE = 20192;
						}
						// Saving here stores a new PIN; on a plain enter it writes back the same
						// stored value.
						ParentModeStore.setParentSavedPinNumber(combine);
						Logger.debug("ScreenOpenFrom", "::->NEXT_SCREEN_CODE -> "
								+ NEXT_SCREEN_CODE + ", PARENT_LOGIN_SCREEN_RESULT_CODE->20192");
						Intent intent = new Intent();
						intent.putExtra("ScreenOpenFrom", IsHomeScreenDataFirstTimeCall);
						intent.putExtra("NextScreen", NEXT_SCREEN_CODE);
						ActivityNavigator.getInstance().setActivityResult(this, fromScreen, intent);
					} else {

						Animation anim = AnimationUtils.loadAnimation(this, R.anim.anim_shake);
						mEnterTxtInnerLyt.startAnimation(anim);
						clearText();
					}
				}

			}
		}

	}

	/**
	 * Removes the digit before mCount. With "12" typed, mCount is 2, so slot 1 is cleared, mCount
	 * becomes 1 and combine becomes "1". Nothing happens when no digit is typed.
	 */
	public void clearTextsOnClickDelete() {
		Logger.debug("setParentalType", "->Delete:" + mCount);
		if (mCount > 0) {
			if (mEditText.get(mCount - 1).length() > 0) {
				mEditText.get(mCount - 1).setText("");
				mCount--;
				Logger.debug("setParentalType", "->combine:" + combine.length());
				combine = combine.substring(0, combine.length() - 1);
			}
		}
	}

	// Picks a random slot of the array that is still empty
	private static int getNextIndex(Random rand, int len, char[] ar) {
		int ndx;
		// The loop exits only on an empty slot, so the caller must leave at least one slot holding
		// char 0. Digits '0' to '9' are nonzero chars, so filled slots never count as empty.
		for (; ; ) {
			ndx = rand.nextInt(len);
			if (ar[ndx] == 0)
				break;
		}
		return ndx;
	}

	/**
	 * nextInt(1) always returns 0, so length is always 4. Four passes of getNextIndex fill four
	 * distinct empty slots, so every slot gets a random digit, and digits may repeat.
	 */
	public static char[] generatePassword() {
		Random rand = new Random();
		int randomLenghth = 1;
		int length = 4 + rand.nextInt(randomLenghth);

		char[] finalNumber = new char[length];
		for (int i = 0; i < 4; i++) {
			int loc = getNextIndex(rand, length, finalNumber);
			finalNumber[loc] = NUM.charAt(rand.nextInt(10));
		}
		return finalNumber;
	}

	@Override
	public void onSubmitBtnClickListener() {
		passCount = 0;
		reset = 1;
		mAccessText.setText(getString(R.string.reset_pin));
		mForgot_pin.setVisibility(View.GONE);
		clearText();
	}

	/**
	 * Clearing runs 50 ms later on a new Handler bound to the calling thread's looper, so the last
	 * digit stays visible briefly. mCount and combine are reset together with the slots.
	 */
	private void clearText() {
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {

				for (CustomTextView editText : mEditText) {
					editText.setText("");
				}
				mCount = 0;
				combine = "";
			}
		}, 50);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (20184 == resultCode
				&& !ParentModeStore.isSubscribedUser()) {
			ActivityNavigator.getInstance().setActivityResult(this, 20184, null);
		}
	}
}
