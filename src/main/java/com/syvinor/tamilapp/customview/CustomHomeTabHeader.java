/*
 * Builds the home-screen header bar: a logo, a row of tappable menu tabs and a language drop-down,
 * all sized from AppState.mMenuHeaderHeight and the DeviceConfig width and ratio. setMenuHeaders
 * is the entry point and must run before the other methods. It sets the bar height, derives the
 * drop-down width from the flag drawable and sizes the logo, then configures the drop-down, which
 * reads both widths, and finally builds one tab per menu name. Tab clicks and drop-down events are
 * passed to the FragmentCallback, and onClick and onItemChanged share mLastClickTime to drop rapid
 * repeats. refreshLangDD and SetSelectedHeader later restyle the drop-down colours and the
 * highlighted tab.
 */
package com.syvinor.tamilapp.customview;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.ColorUtils;

import com.syvinor.tamilapp.R;
import com.syvinor.tamilapp.application.AppController;
import com.syvinor.tamilapp.manager.LayoutParamsHelper;
import com.syvinor.tamilapp.model.LanguageManager;
import com.syvinor.tamilapp.model.VideoLibrary;
import com.syvinor.tamilapp.utility.DeviceConfig;
import com.syvinor.tamilapp.utility.DrawableUtil;

import appstate.AppState;
import callbacks.FragmentCallback;
import localization.LanguageUtils;
import logging.Logger;
import resourceutil.DrawableHelper;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Child views are found by id on this layout, so the header's layout must already be inflated into
 * it before setMenuHeaders is called.
 */
public class CustomHomeTabHeader extends RelativeLayout implements View.OnClickListener, View.OnTouchListener, CustomYTDropDownTextView.OnDropDownListener {

    /**
     * mMenuNamesParams is the bar whose height and background colour are set here; mDropDownLytBg
     * is a backdrop that is visible only while the language list is open.
     */
    private RelativeLayout mMenuNamesParams, mDropDownLytBg;
    private FragmentCallback mHomeTabListener;
    private ArrayList<String> mMenuNames = new ArrayList<String>();
    private LinearLayout mMenuTextLayout;
    private CustomYTDropDownTextView mCustomDropDownTxt;
    /**
     * Computed in setDropdownMenu: the backdrop is mDropDownWidth plus three item paddings wide,
     * and its margin is placed so it ends where the drop-down ends.
     */
    public int mDdBgMargin, mDdBgWidth;
    /**
     * Set by setMenuHeaders and setTabChuChuLogoParams before setDropdownMenu reads them.
     */
    private int mDropDownWidth, mChuChuLogoWidth;
    /**
     * mSelectedTag is the index of the white tab and starts at 0; mTabTxtSize is the tab text size
     * in pixels, reused when SetSelectedHeader restyles tabs.
     */
    private int mSelectedTag, mTabTxtSize;
    /**
     * elapsedRealtime in milliseconds of the last click or language change that got through the
     * debounce.
     */
    private long mLastClickTime = 0;
    /**
     * The text view inside tab index 1, kept so it can be registered as a help target.
     */
    private View helpTextView;

    /**
     * 3% of the drop-down width, set in setDropdownMenu and also used by setMenuHeaders for the
     * tab row width.
     */
    public int mItemPadding;

    public ImageView mChuChuLogo;

    public CustomHomeTabHeader(Context context) {
        super(context);
    }

    public CustomHomeTabHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    /**
     * Returns null until setMenuHeaders has built at least two tabs.
     */
    public View getHeadertHelpView(){
        return helpTextView;
    }

    public void resetLogoParams() {
    }

    /**
     * dropDownWidth comes out as 27% of the screen width on every branch; only the text size
     * changes, 24% of the header height normally and 26% when DeviceRatio is below 1.5.
     */
    private void setDropdownMenu() {

        int dropDownWidth;
        int leftMargin = mChuChuLogoWidth;
        int ddTxtSize;
        if (DeviceConfig.DeviceScreenSize.equals("large")) {
            dropDownWidth = (int) (DeviceConfig.Width * 0.27);
            ddTxtSize = (int) (AppState.mMenuHeaderHeight * 0.24);
        }
        else {
            dropDownWidth = (int) (DeviceConfig.Width * 0.27);
            ddTxtSize = (int) (AppState.mMenuHeaderHeight * 0.24f);
            if (DeviceConfig.DeviceInch < 4) {
                dropDownWidth = (int) (DeviceConfig.Width * 0.27);
                ddTxtSize = (int) (AppState.mMenuHeaderHeight * 0.24);
            }
        }
        if (DeviceConfig.DeviceRatio < 1.5) {
            dropDownWidth = (int) (DeviceConfig.Width * 0.27);
            ddTxtSize = (int) (AppState.mMenuHeaderHeight * 0.26);
        }

        mItemPadding = (int) (dropDownWidth * 0.03f);
        mCustomDropDownTxt = ((CustomYTDropDownTextView) findViewById(R.id.id_lang_drop_down_txt));
        mDropDownLytBg = ((RelativeLayout) findViewById(R.id.id_cat_lang_drop_down_bg_lyt));
        RelativeLayout tempLytBg = ((RelativeLayout) findViewById(R.id.id_temp_lang_drop_down_bg_lyt));
        // Gives -1 when the current language is not in languageIdsList.
        int selLangIndex = Arrays.asList(LanguageManager.getInstance().languageIdsList).indexOf(LanguageUtils.getLanguage());
        // Example: logo 200, dropDownWidth 270, mDropDownWidth 150 gives 200 - 120 = 80, then 60
        // on screens taller than 1.78 or 65 otherwise.
        if (DeviceConfig.DeviceRatio > 1.78) {
            leftMargin -= dropDownWidth - mDropDownWidth;
            leftMargin = (int)(leftMargin * 0.75f);
        } else {
            leftMargin -= dropDownWidth - mDropDownWidth;
            leftMargin = (int)(leftMargin * 0.82f);
        }

        // With mItemPadding 8 (270 * 0.03 = 8.1) and mDropDownWidth 150 this is 174; the margin is
        // then 60 + (270 - 174) = 156, so 60 + 270 and 156 + 174 both end at 330.
        mDdBgWidth = ((int)(mDropDownWidth + mItemPadding * 3.0F));
        mDdBgMargin = leftMargin + (dropDownWidth - mDdBgWidth);
        LayoutParamsHelper.INSTANCE.setRelativeLayoutParams(mCustomDropDownTxt, dropDownWidth, (int)((double)AppState.mMenuHeaderHeight * 0.7), leftMargin);
        LayoutParamsHelper.INSTANCE.setRelativeLayoutParams(mDropDownLytBg, mDdBgWidth, (int)((double)AppState.mMenuHeaderHeight * 0.7), mDdBgMargin);
        LayoutParamsHelper.INSTANCE.setRelativeLayoutParams(tempLytBg, mDdBgWidth, (int)((double)AppState.mMenuHeaderHeight * 0.7), mDdBgMargin);
        mCustomDropDownTxt.setTag(Integer.valueOf(201826));
        // Configures the drop-down; the list is the language name array and the initial selection
        // is selLangIndex.
        mCustomDropDownTxt.setCallback(this)
                .setIndicator(ResourcesCompat.getDrawable(getContext().getResources(), R.drawable.ic_show_dropdown_arrow, null))
                .setItemHeight((int) (AppState.mMenuHeaderHeight * 0.7f)).setIndicatorColor(Color.WHITE).resizeIndicator((int)(AppState.mMenuHeaderHeight * 0.3f)).refreshIndicator().setCornerRadius((int) (AppState.mMenuHeaderHeight * 0.3f))
                .setViewTextSize(TypedValue.COMPLEX_UNIT_PX, ddTxtSize).setItemPadding(mItemPadding).setItemTextColor(Color.WHITE).setItemHighlightColor(Color.WHITE)
                .setItemTextSelColor(Color.WHITE).setViewPadding().setDividerHeight(1)
                .setDDList(new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.languageNames))), selLangIndex);
        // The first colouring goes through refreshLangDD so initial setup and later language
        // changes share one code path.
        int color = ContextCompat.getColor(getContext(), LanguageManager.getInstance().mLangPrimaryColor);
        refreshLangDD(color);

        tempLytBg.setOnClickListener(view -> mCustomDropDownTxt.callOnClick());

    }

    /**
     * Requires setDropdownMenu to have run. headerLangDDColor colours the text, the selected item,
     * the highlight and the header bar; mLangDDBgColor fills unselected items and, at alpha 30 of
     * 255, the dividers.
     */
    public void refreshLangDD(int headerLangDDColor) {

        int selLangIndex = Arrays.asList(LanguageManager.getInstance().languageIdsList).indexOf(LanguageUtils.getLanguage());
        Logger.debug("refreshLangDD", "ActiveUserType.getLanguage() " + LanguageUtils.getLanguage());
        int headerLangPrimaryColor = ContextCompat.getColor(getContext(), LanguageManager.getInstance().mLangDDBgColor);
        mCustomDropDownTxt.setIndicatorColor(Color.WHITE).refreshIndicator()
                .setTextColor(headerLangDDColor).setDividerColor(ColorUtils.setAlphaComponent(headerLangPrimaryColor, 30)).setItemBgColor(headerLangPrimaryColor).setItemBgSelColor(headerLangDDColor)
                .setItemHighlightColor(headerLangDDColor).refreshIndicator().setDrawableLeft(LanguageManager.getInstance().getLangFlag(getContext(), LanguageManager.getInstance().languageIdsList[selLangIndex], "oval"))
                .refreshBg().refresh();
        refreshLogo(selLangIndex);
        // Hidden here; onStateChange shows it again when the list opens.
        mDropDownLytBg.setVisibility(View.GONE);
        mCustomDropDownTxt.setBackgroundColor(Color.TRANSPARENT);
        // The first four radii are 30% of the header height and the last four are zero, so only
        // the first two corners in the array's order are rounded.
        mDropDownLytBg.setBackground(DrawableUtil.draw(headerLangPrimaryColor, 0, Color.WHITE, new float[]{(float)AppState.mMenuHeaderHeight * 0.3f, (float)AppState.mMenuHeaderHeight * 0.3f, (float)AppState.mMenuHeaderHeight * 0.3f, (float)AppState.mMenuHeaderHeight * 0.3f, 0.0F, 0.0F, 0.0F, 0.0F}));

        // The first call has no background yet and sets the colour directly; later calls fade from
        // the current colour. The cast expects the plain colour background that setBackgroundColor
        // leaves.
        if (mMenuNamesParams.getBackground() != null) {
            Drawable shapeDrawable = mMenuNamesParams.getBackground();
            int topColor = ((ColorDrawable)shapeDrawable).getColor();
            int bottomColor = headerLangDDColor;
            colorChangeAnimation(mMenuNamesParams, topColor, bottomColor);
        } else {
            mMenuNamesParams.setBackgroundColor(headerLangDDColor);
        }
    }

    /**
     * ofArgb interpolates each ARGB channel separately over 500 ms, and each frame writes the
     * current value as the view's background colour.
     */
    public void colorChangeAnimation(final View view, int topColor, int bottomColor) {
        final ValueAnimator colorAnimation = ValueAnimator.ofArgb(topColor, bottomColor);
        colorAnimation.setDuration(500); // milliseconds

        colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                view.setBackgroundColor((int) animator.getAnimatedValue());
            }

        });
        colorAnimation.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {

            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });

        colorAnimation.start();
    }

    /**
     * The result does not depend on langIndex; the same logo drawable is set each time, and
     * nothing happens without a context.
     */
    public void refreshLogo(int langIndex) {
        if (getContext() == null) {
            return;
        }

        Drawable drawable = DrawableHelper.INSTANCE.convertDrawable(getContext(), R.drawable.ic_tab_syvinor_logo);
        mChuChuLogo.setImageDrawable(drawable);
    }

    /**
     * Order matters: bar height, then mDropDownWidth, then logo width, then the drop-down (which
     * sets mItemPadding), and only then the tab row width that uses all of them.
     */
    public void setMenuHeaders(final Activity activity, FragmentCallback homeTabListener) {
        setOnClickListener(this);

        mHomeTabListener = homeTabListener;

        setMenuHeadParams();

        mMenuNames.clear();
        mMenuNames.addAll(Arrays.asList(getResources().getStringArray(R.array.video_header_menu_names)));

        // The flag drawable is used only for its aspect ratio.
        Drawable drawable = ContextCompat.getDrawable(AppController.getInstance().getApplicationContext(), R.drawable.ic_flag_all_oval);
        // Example: header height 100 gives 66, then 57 after the 0.87 factor; a 48x48 flag keeps
        // 57, so mDropDownWidth becomes 57 + 30 = 87.
        int size = (int)((float)(int)((int)(AppState.mMenuHeaderHeight * .66f) * 0.87f) / (drawable != null ? drawable.getIntrinsicHeight() : 0)
                * (drawable != null ? drawable.getIntrinsicWidth() : 0));

        mDropDownWidth = size + (int)(AppState.mMenuHeaderHeight * .3f);
        setTabChuChuLogoParams();

        setDropdownMenu();

        mMenuTextLayout = (LinearLayout) findViewById(R.id.menuTxtHead);
        // Example: width 1080, size 57, padding 8 and a 200 px logo give 1080 - (57 + 8 + 30 +
        // 181.8) = 803.2, stored as 803.
        int homeTabmenuTxtLytWidth = (int) (DeviceConfig.Width - (size + mItemPadding + (int)(AppState.mMenuHeaderHeight * .3f) + (mChuChuLogoWidth / 1.1f)));

        ((RelativeLayout.LayoutParams) mMenuTextLayout.getLayoutParams()).width = homeTabmenuTxtLytWidth;
        // A child count is never negative, so old tabs are always cleared and the row is rebuilt
        // on each call.
        if (mMenuTextLayout.getChildCount() >= 0)
            mMenuTextLayout.removeAllViews();
        // Defaults: with an 803 px row the margin is 10 and the text size 23.
        int lastItemRightMargin = (int) (0.013f * homeTabmenuTxtLytWidth);

        mTabTxtSize = (int) (.0297f * homeTabmenuTxtLytWidth);

        // Locales matching the first two LocalizationCode entries get 2.5% and 3.3%, for example
        // 20 and 26 on 803 px.
        if (LanguageUtils.getLocaleLanguage().equals(LanguageManager.getInstance().LocalizationCode[0]) ||
                LanguageUtils.getLocaleLanguage().equals(LanguageManager.getInstance().LocalizationCode[1])) {
            lastItemRightMargin = (int) (0.025f * homeTabmenuTxtLytWidth);
            mTabTxtSize = (int) (.033f * homeTabmenuTxtLytWidth);
        }
        // Very tall screens override both values again, to 1.1% and 2.8%, or 2.2% and 3% for those
        // two locales.
        if (DeviceConfig.DeviceRatio > 2) {
            lastItemRightMargin = (int) (0.011f * homeTabmenuTxtLytWidth);
            mTabTxtSize = (int) (.028f * homeTabmenuTxtLytWidth);

            if (LanguageUtils.getLocaleLanguage().equals(LanguageManager.getInstance().LocalizationCode[0]) ||
                    LanguageUtils.getLocaleLanguage().equals(LanguageManager.getInstance().LocalizationCode[1])) {
                lastItemRightMargin = (int) (0.022f * homeTabmenuTxtLytWidth);
                mTabTxtSize = (int) (.03f * homeTabmenuTxtLytWidth);
            }


        }

        // Each tab's tag and id equal its index; onClick depends on these ids.
        for (int i = 0; i < mMenuNames.size(); i++) {

            RelativeLayout tab = new RelativeLayout(activity);
            tab.setTag(i);
            tab.setId(i);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);

            // Only the last tab gets the right margin.
            if (mMenuNames.size() - 1 == i) {
                params.rightMargin = lastItemRightMargin;
            }

            tab.setLayoutParams(params);
            tab.setGravity(Gravity.CENTER_VERTICAL);
            mMenuTextLayout.addView(tab);

            tab.setOnClickListener(this);
            CustomTextDesign customTextDesign = new CustomTextDesign(activity);

            Logger.log("playlist name", mMenuNames.get(i));

            // Compares names, not indices, so a tab whose name matches the selected one is also
            // drawn white and becomes mSelectedTag.
            if (mMenuNames.get(i).equals(mMenuNames.get(mSelectedTag))) {
                mSelectedTag = i;
                customTextDesign.SetAttributes(activity, mTabTxtSize, mMenuNames.get(i).toUpperCase(), ContextCompat.getColor(activity, android.R.color.white), false);
            } else {
                customTextDesign.SetAttributes(activity, mTabTxtSize, mMenuNames.get(i).toUpperCase(), ContextCompat.getColor(activity, R.color.white_alpha_50), false);
            }
            tab.addView(customTextDesign);
            customTextDesign.setGravity(Gravity.CENTER_VERTICAL);
            // The margin value doubles as equal left and right padding around each label.
            customTextDesign.setPadding(lastItemRightMargin, 0, lastItemRightMargin, 0);
            // The text view of the second tab is handed to VideoLibrary as a help view.
            if(i == 1){
                helpTextView =customTextDesign.getChildAt(0);
                VideoLibrary.getInstance().addHelpView(helpTextView);
            }
        }
    }

    /**
     * Shows the drop-down only when the app has several languages and the caller asks for it; the
     * null checks let this run before setDropdownMenu.
     */
    public void setDropDownVisibility(boolean isVisible) {
        boolean needLanguageSelection = (LanguageUtils.IS_MULTIPLE_LANGUAGE && isVisible);
        if (findViewById(R.id.id_temp_lang_drop_down_bg_lyt) != null) {
            findViewById(R.id.id_temp_lang_drop_down_bg_lyt).setVisibility(needLanguageSelection ? VISIBLE : GONE);
        }
        if (mCustomDropDownTxt != null) {
            mCustomDropDownTxt.setVisibility(needLanguageSelection ? VISIBLE : GONE);
        }
    }

    /**
     * Example: header height 100 gives a logo height of 90, or 75 when DeviceRatio is below 1.5; a
     * 300x120 drawable then gives a width of 90 / 120 * 300 = 225.
     */
    public void setTabChuChuLogoParams() {
        mChuChuLogo = (ImageView) findViewById(R.id.imgLogoHead);
        int tabLogoResId = R.drawable.ic_tab_syvinor_logo;
        Drawable drawable = ContextCompat.getDrawable(getContext(), tabLogoResId);
        int height = (int) (AppState.mMenuHeaderHeight * 0.9f);
        if (DeviceConfig.DeviceRatio < 1.5) {
            height = (int) (AppState.mMenuHeaderHeight * 0.75f);
        }
        int width = (int) ((float) height / drawable.getIntrinsicHeight() * drawable.getIntrinsicWidth());
        LayoutParamsHelper.INSTANCE.setRelativeLayoutParams(mChuChuLogo, width, height);

        mChuChuLogoWidth = width;
        // Removes any click listener from the logo.
        mChuChuLogo.setOnClickListener(null);
    }

    /**
     * Changes the existing layout params in place.
     */
    public void setMenuHeadParams() {
        mMenuNamesParams = (RelativeLayout) findViewById(R.id.menuHead);
        mMenuNamesParams.getLayoutParams().height = (int) AppState.mMenuHeaderHeight;
    }

    /**
     * Returning false leaves the touch for other handlers.
     */
    @Override
    public boolean onTouch(final View v, final MotionEvent event) {
        return false;
    }

    /**
     * Clicks within 100 ms of the last accepted one are dropped; only views with ids 0 to 3, the
     * first four tabs, reach the listener.
     */
    @Override
    public void onClick(View v) {
        if (SystemClock.elapsedRealtime() - mLastClickTime < 100) {
            return;
        }
        mLastClickTime = SystemClock.elapsedRealtime();
        int id = v.getId();
        // menu tabs use their index as view id
        if (id == 0 || id == 1 || id == 2 || id == 3) {
            mHomeTabListener.onHeaderTabClick(v);
        }

        Logger.log("CustomHomeTabHeader ", "onClick ");
    }

    /**
     * The drop-down view itself is passed along as the clicked header item.
     */
    @Override
    public void onTapped(int position) {
        if (mHomeTabListener != null)
            mHomeTabListener.onHeaderTabClick(mCustomDropDownTxt);

    }

    /**
     * Uses a 400 ms window on the same timestamp as onClick, so a language pick just after a tab
     * click is ignored.
     */
    @Override
    public void onItemChanged(int appBarId, final int position, final String langBtnHeader) {
        if (SystemClock.elapsedRealtime() - mLastClickTime < 400) {
            return;
        }

        String eventLabel = LanguageManager.getInstance().languageIdsList[position];
        AppController.getInstance().trackFbEvent("Language_Menu", eventLabel, eventLabel, "Home", true);
        mLastClickTime = SystemClock.elapsedRealtime();
        if (position < LanguageManager.getInstance().languageIdsList.length)
            mHomeTabListener.onLanguageClick(position);
    }

    /**
     * Shows the backdrop while the list is open, hides it when closed, and logs each state.
     */
    @Override
    public void onStateChange(int appBarId, boolean isShown) {
        if (isShown) {
            AppController.getInstance().trackFbEvent("Language_Menu", "DropDown Open", "DropDown Open", "Home", true);

            mDropDownLytBg.setVisibility(VISIBLE);
        } else {
            AppController.getInstance().trackFbEvent("Language_Menu", "DropDown Close", "DropDown Close", "Home", true);

            mDropDownLytBg.setVisibility(GONE);
        }
        mCustomDropDownTxt.setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * Makes the tab at tag white and dims the previous one to white_alpha_50; nothing happens if
     * it is already selected. Each tab's first child must be the CustomTextDesign added in
     * setMenuHeaders.
     */
    public void SetSelectedHeader(Context context, int tag) {
        Logger.log("CustomHomeTabHeader ", "SetSelectedHeader tag = " + tag + ", mSelectedTag = " + mSelectedTag);
        if (mSelectedTag != tag) {
            RelativeLayout parent = (RelativeLayout) mMenuTextLayout.getChildAt(tag);
            CustomTextDesign customTextDesign = (CustomTextDesign) (parent).getChildAt(0);
            customTextDesign.SetSelectedColor(customTextDesign, mTabTxtSize, mMenuNames.get(tag).toUpperCase(), ContextCompat.getColor(context, android.R.color.white), false);
            CustomTextDesign customPrevTab = (CustomTextDesign) ((RelativeLayout) mMenuTextLayout.getChildAt(mSelectedTag)).getChildAt(0);
            customPrevTab.SetSelectedColor(customPrevTab, mTabTxtSize, mMenuNames.get(mSelectedTag).toUpperCase(), ContextCompat.getColor(context, R.color.white_alpha_50), false);
            mSelectedTag = tag;
        }
    }

}
