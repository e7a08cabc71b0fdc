/*
 * Shows a one-line selected text with an indicator icon and, when tapped, opens a PopupWindow that
 * holds a RecyclerView list of the strings given to setDDList. setDDList copies the list into
 * ddList, the rows the adapter shows, and into tempDDList, the full set. initDD then builds the
 * popup on a later UI pass, once the view has a width, and setTextAtPos plus refresh choose the
 * shown text and rebuild ddList. Taps reach onClick, then toggleDD, then showDD or dismissDD; each
 * of the last two rotates the indicator and reports the state to the OnDropDownListener. A tap on
 * a row in DropDownAdapter updates the active position, reports onItemChanged and closes the
 * popup.
 */
package com.syvinor.tamilapp.customview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.LayoutTransition;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import androidx.annotation.ColorInt;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syvinor.tamilapp.R;
import com.syvinor.tamilapp.application.AppController;
import com.syvinor.tamilapp.manager.LayoutParamsHelper;
import com.syvinor.tamilapp.model.LanguageManager;
import com.syvinor.tamilapp.utility.CategoryNames;
import com.syvinor.tamilapp.utility.DeviceConfig;
import com.syvinor.tamilapp.utility.DrawableUtil;
import com.syvinor.tamilapp.utility.SoundUtils;

import java.util.ArrayList;
import java.util.Arrays;

import localization.LanguageUtils;
import logging.Logger;
import ui.resources.StyleableAttributes;
import resourceutil.DrawableHelper;

import org.jetbrains.annotations.NotNull;

public class CustomYTDropDownTextView extends RelativeLayout
    implements View.OnClickListener, PopupWindow.OnDismissListener, View.OnTouchListener {
  private final String TAG = "CustomYTDropDownTextView";
  private CustomTextView mDDTxt;
  /**
   * Public flag; while it is true, onClick ignores taps completely. Nothing in this class sets it,
   * so the caller owns it.
   */
  public boolean isRViewScrollStateChanged = false;
  private PopupWindow mPopupWindow;
  private RecyclerView mPopupRecyclerView;
  private ImageView mDDIndicator;
  private DropDownAdapter mAdapter;
  private OnDropDownListener callback;
  private RectF mViewRect;
  private int mCornerRadius;
  /**
   * Vertical offset passed to showAsDropDown; set through setYOffSet.
   */
  int mYOffset = 0;
  private boolean mDDShowByDefault;
  /**
   * ddList is what the adapter shows and can leave out the selected text when mShowSelectedItem is
   * false. tempDDList keeps the full list from setDDList and drives the tap rule and popup sizing.
   */
  private ArrayList<String> ddList, tempDDList;
  /**
   * mItemActivePos is the index of the selected row. It starts as the current language's index in
   * LanguageManager's id list, which is -1 if that language is absent.
   */
  private int mMaxItemsToShow, mItemHeight, mDividerHeight, mItemTextSize, mItemPadding, viewId, mItemActivePos, mTickBgColor;

  /**
   * Integer.MIN_VALUE marks a color as unset; the drawing code checks for this value and uses a
   * default color in its place.
   */
  @ColorInt private int mIndicatorColor, mTxtColor, mBgColor, mStrokeColor, mItemBgColor, mItemBgSelColor, mItemHighlightColor, mItemTextColor, mItemTextSelColor, mItemTextHighlightColor, mDividerColor;
  private Drawable mIndicator;
  private boolean mCanShowDDOnTapped, mDDWrapAnimate, mIsLangPopup, mShowSelectedItem;
  /**
   * minPopupCount makes the popup and its rows size as though there were at least four items, even
   * for shorter lists.
   */
  private int mStrokeSize = 0, mPopUpWidth = 0, popupHeight = 0, minPopupCount = 4;
  private boolean mShowDDLeftDrawable, isDDTxtWithAll;

  /**
   * The defaults are assigned before initAttrs because every attribute read there falls back to
   * the field's current value.
   */
  public CustomYTDropDownTextView(Context context, AttributeSet attrs) {
    super(context, attrs);

    mTickBgColor = Integer.MIN_VALUE;
    mIndicatorColor = Integer.MIN_VALUE;
    mTxtColor = Integer.MIN_VALUE;
    mBgColor = Integer.MIN_VALUE;
    mStrokeColor = Integer.MIN_VALUE;
    mCornerRadius = 0;
    mDDShowByDefault = false;
    ddList = new ArrayList<>();
    tempDDList = new ArrayList<>();
    mMaxItemsToShow = -1;
    mItemHeight = 0;
    mItemBgColor = Integer.MIN_VALUE;
    mItemBgSelColor = Integer.MIN_VALUE;
    mItemHighlightColor = Integer.MIN_VALUE;
    mItemTextColor = Integer.MIN_VALUE;
    mItemTextSelColor = Integer.MIN_VALUE;
    mItemTextHighlightColor = Integer.MIN_VALUE;
    mDividerColor = Integer.MIN_VALUE;
    mDividerHeight = 0;
    mItemTextSize = -1;
    mItemPadding = 0;
    viewId = -1;
    mItemActivePos = 0;
    mCanShowDDOnTapped = true;
    mDDWrapAnimate = false;
    mIsLangPopup = false;
    mShowSelectedItem = true;
    mPopUpWidth = 0;
    popupHeight = 0;
    minPopupCount = 4;

    Logger.log(TAG, "CustomYTDropDownTextView::");

    // Attributes must be read before initView, because initView applies mTxtColor, mIndicator and
    // mIndicatorColor to the inflated children. initViewRect only posts work, so it measures the
    // view after the first layout.
    initAttrs(attrs);
    initView();
    initViewRect();
  }

  /**
   * Rotates the indicator to 180 when opening and to 360 when closing. For example, closing goes
   * from 180 to 360, which looks the same as 0, and onAnimationEnd then resets the rotation to 0
   * with no visible jump, so the next opening again turns from 0 to 180.
   */
  private void animateDDIndicator(boolean popupClosing) {
    if (mDDIndicator != null) {
      // Stops any rotation still running, so a quick open and close does not run two animations on
      // the same view.
      mDDIndicator.animate().cancel();
      mDDIndicator.animate()
              .rotation(!popupClosing ? 180 : 360)
              .setDuration(getResources().getInteger(android.R.integer.config_mediumAnimTime))
              .setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                  super.onAnimationEnd(animation);
                  if (popupClosing)
                    mDDIndicator.setRotation(0);
                }

                @Override
                public void onAnimationStart(Animator animation) {
                  super.onAnimationStart(animation);
                  // When wrap animation is on, the text layout change starts together with the
                  // rotation.
                  if (mDDWrapAnimate)
                    wrapAnimate(popupClosing);
                }
              });
    }
  }

  /**
   * Does nothing until initDD has created the recycler. Vertical padding is 2.5% of the popup
   * width, so a width of 400 gives 10 px at the top and bottom. The list is shifted up by
   * mStrokeSize pixels.
   */
  private void drawDDBackground() {
    if (mPopupRecyclerView != null) {
      int padding = (int) (0.025f * mPopUpWidth);
      LayoutParamsHelper.INSTANCE.setRelativeLayoutParams(mPopupRecyclerView, mPopUpWidth, popupHeight);
      mPopupRecyclerView.setPadding(0, padding, 0, padding);
      mPopupRecyclerView.setTranslationY(-mStrokeSize);
    }
  }

  /**
   * Each value is read by index from the styleable array. Except for the last two booleans, each
   * default is the field's current value, so attributes left out of the XML keep the constructor
   * defaults. recycle is needed once the reads are done.
   */
  private void initAttrs(AttributeSet attrs) {
    TypedArray typedArray = getContext().obtainStyledAttributes(attrs, StyleableAttributes.CustomDropDownTextView, 0, 0);
    if (typedArray != null) {
      mIndicator = typedArray.getDrawable(8);
      mIndicatorColor = typedArray.getColor(7, mIndicatorColor);
      mTxtColor = typedArray.getColor(24, mTxtColor);
      mBgColor = typedArray.getColor(0, mBgColor);
      mStrokeSize = typedArray.getDimensionPixelSize(23, mStrokeSize);
      mStrokeColor = typedArray.getColor(22, mStrokeColor);
      mCornerRadius = typedArray.getDimensionPixelSize(1, mCornerRadius);
      mMaxItemsToShow = typedArray.getInteger(18, mMaxItemsToShow);
      mDDShowByDefault = typedArray.getBoolean(19, mDDShowByDefault);
      mDDWrapAnimate = typedArray.getBoolean(21, mDDWrapAnimate);
      mItemHeight = typedArray.getDimensionPixelSize(11, mItemHeight);
      mItemBgColor = typedArray.getColor(9, mItemBgColor);
      mItemBgSelColor = typedArray.getColor(10, mItemBgSelColor);
      mItemHighlightColor = typedArray.getColor(12, mItemHighlightColor);
      mItemTextColor = typedArray.getColor(14, mItemTextColor);
      mItemTextSelColor = typedArray.getColor(16, mItemTextSelColor);
      mItemTextHighlightColor = typedArray.getColor(15, mItemTextHighlightColor);
      mDividerColor = typedArray.getColor(2, mDividerColor);
      mDividerHeight = typedArray.getDimensionPixelSize(3, mDividerHeight);
      mItemTextSize = typedArray.getDimensionPixelSize(17, mItemTextSize);
      mItemPadding = typedArray.getDimensionPixelSize(13, mItemPadding);
      mIsLangPopup = typedArray.getBoolean(6, mIsLangPopup);
      mShowSelectedItem = typedArray.getBoolean(20, mShowSelectedItem);
      mShowDDLeftDrawable = typedArray.getBoolean(26, true);
      isDDTxtWithAll = typedArray.getBoolean(27, false);
      typedArray.recycle();
    }
  }

  /**
   * The old popup references are dropped first. The build is posted because getWidth() is 0 before
   * layout, and the popup width depends on it.
   */
  private void initDD() {
    if (mPopupWindow != null)
      mPopupWindow = null;

    if (mPopupRecyclerView != null)
      mPopupRecyclerView = null;

    post(() -> {
      mAdapter = new DropDownAdapter();

      // A value of -1 means no item limit and gives WRAP_CONTENT, which is negative and is
      // replaced below. With a limit of 5, an item height of 60, a stroke of 2 and a corner of 10,
      // eight items give 5*60+2+5 = 307, and three items give 3*60+2+5 = 187.
      if (mMaxItemsToShow == -1) {
        popupHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
      } else {
        if (ddList.size() > mMaxItemsToShow)
          popupHeight = (mMaxItemsToShow * mItemHeight) + mStrokeSize + (mCornerRadius / 2);
        else {
          popupHeight = (ddList.size() * mItemHeight) + mStrokeSize + (mCornerRadius / 2);
        }
      }

      mPopupRecyclerView = new RecyclerView(getContext());
      final ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
              ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
      mPopupRecyclerView.setLayoutParams(params);
      mPopupRecyclerView.setOverScrollMode(OVER_SCROLL_NEVER);

      Logger.log(TAG, "width\t"+getWidth());
      // The width is taken from the view only the first time. Later setDDList calls reuse the
      // stored mPopUpWidth even if the view has been resized since.
      if(mPopUpWidth==0) {
        mPopUpWidth = getWidth();
      }

      // Wrap-content height: size the popup from its width and the item count
      if(popupHeight < 0){
        // With mPopUpWidth 400, a list of 3 is raised to the minimum of 4, giving 400*0.24*4 =
        // 384. A list of 6 gives 576.
        if(tempDDList.size() < minPopupCount){
          popupHeight = (int) (mPopUpWidth*0.24f*minPopupCount);
        }else{
          popupHeight = (int) (mPopUpWidth*0.24f*tempDDList.size());
        }
      }

      params.width = (int) (1.0f*mPopUpWidth);
      params.height = (int) (1.0f*popupHeight);

      mPopupRecyclerView.setLayoutParams(params);

      Logger.log(TAG, "popupHeight" + "\t" + popupHeight+", mPopUpWidth:: " +mPopUpWidth);
      // The window takes the view's current width, while the recycler uses mPopUpWidth.
      mPopupWindow = new PopupWindow(mPopupRecyclerView, getWidth(), popupHeight);
      mPopupWindow.setBackgroundDrawable(DrawableHelper.Companion.getDrawable(getContext(), R.drawable.dd_bg_panel));
      mPopupWindow.setOutsideTouchable(true);
      // Routes the popup's touches to onTouch, so an outside tap on this view can be consumed
      // there.
      mPopupWindow.setTouchInterceptor(this);
      // Any dismissal, including one from an outside touch, reaches onDismiss and then dismissDD,
      // which does the closing work.
      mPopupWindow.setOnDismissListener(this);

      drawDDBackground();
      final LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
      layoutManager.setOrientation(RecyclerView.VERTICAL);
      mPopupRecyclerView.setLayoutManager(layoutManager);

      // A divider is added only when both its color and its height have been set.
      if (mDividerColor != Integer.MIN_VALUE && mDividerHeight != 0) {
        final DividerItemDecoration decor = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
        decor.setDrawable(DrawableUtil.draw(mDividerHeight, mDividerColor));
        mPopupRecyclerView.addItemDecoration(decor);
      }

      mPopupRecyclerView.setAdapter(mAdapter);

      // Opening by default happens once; the flag is then cleared so later setDDList calls do not
      // reopen the popup. Both branches apply the closed-state wrap layout when wrap animation is
      // on.
      if (mDDShowByDefault) {
        showDD();
        mDDShowByDefault = false;
        if (mDDWrapAnimate)
          wrapAnimate(true);
      } else {
        if (mDDWrapAnimate)
          wrapAnimate(true);
      }
    });
  }

  /**
   * Inflates R.layout.view_dropdown into this layout and configures the shown text and indicator.
   */
  private void initView() {
    final View view = inflate(getContext(), R.layout.view_dropdown, this);
    mDDTxt = view.findViewById(R.id.selectedTxt);
    mDDIndicator = view.findViewById(R.id.indicator);
    mItemActivePos = Arrays.asList(LanguageManager.getInstance().languageIdsList).indexOf(LanguageUtils.getLanguage());
    if (mDDTxt != null) {
      mDDTxt.setMaxLines(1);
      mDDTxt.setEllipsize(TextUtils.TruncateAt.END);
      // White is the fallback text color when no text color attribute was given.
      mDDTxt.setTextColor(mTxtColor == Integer.MIN_VALUE ? ContextCompat.getColor(getContext(), android.R.color.white) : mTxtColor);
    }
    setOnClickListener(this);
    setGravity(Gravity.CENTER_VERTICAL);
    // viewId is captured once, here; a later setId does not change the id passed to the callbacks.
    viewId = getId();
    refreshIndicator();
    drawViewBackground(mDDShowByDefault);
    // Animates changes to the child layout, such as the rule changes made in wrapAnimate.
    setLayoutTransition(new LayoutTransition());
  }

  private void toggleDD() {
    // An empty list never opens the popup.
    if (ddList == null || ddList.isEmpty())
      return;
    if (isDDVisible())
      dismissDD();
    else
      showDD();
  }

  /**
   * While the popup is open, or always for a language popup, the text loses its ALIGN_PARENT_LEFT
   * rule; otherwise the rule is added back.
   */
  private void wrapAnimate(boolean isDDOpen) {

    if(mDDTxt == null)
      return;

    RelativeLayout.LayoutParams params =
            (RelativeLayout.LayoutParams) mDDTxt.getLayoutParams();
    if (mIsLangPopup || isDDOpen) {
      params.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
    } else {
      params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, R.id.indicator);
    }
    mDDTxt.setLayoutParams(params);
  }

  /**
   * Since dismiss() leads to onDismiss(), which calls this method again, the isDDVisible() check
   * leaves the closing work to that second pass so it runs only once.
   */
  public void dismissDD() {
    if (isDDVisible()) {
      mPopupWindow.dismiss();
      return;
    }
    // The closing steps run even if the popup was never shown: the indicator rotates back, the
    // background is redrawn and the listener gets onStateChange(viewId, false).
    animateDDIndicator(true);

    drawViewBackground(false);
    OnDropDownListener callback = this.callback;
    if (callback != null)
      callback.onStateChange(viewId, false);
  }

  @Override
  public void onClick(View v) {
    // Each tap that passes this check calls onTapped, even when the popup cannot open.
    if(isRViewScrollStateChanged){
      return;
    }
    if (callback != null)
      callback.onTapped(viewId);
    if (mCanShowDDOnTapped) {
      // Only lists with more than one item open. A single-item list stays a plain label, matching
      // the hidden indicator in setDDList.
      if (tempDDList != null && tempDDList.size() > 1)
        toggleDD();
    }
  }

  @Override
  public void onDismiss() {
    dismissDD();
  }

  @Override
  public boolean onTouch(View v, MotionEvent event) {
    // Raw coordinates are screen-absolute, matching the getLocationOnScreen values stored in
    // mViewRect. That rect is taken once after the first layout.
    final int touchedX = (int) event.getRawX();
    final int touchedY = (int) event.getRawY();
    // Consume outside touches that land on this view so the popup is not dismissed and reopened
    if (event.getAction() == MotionEvent.ACTION_OUTSIDE)
      return mViewRect.left <= touchedX && mViewRect.right >= touchedX && mViewRect.top <= touchedY && mViewRect.bottom >= touchedY;
    return false;
  }

  /**
   * Rebuilds ddList from the full tempDDList. remove(Object) deletes the first entry equal to the
   * shown text and does nothing if no entry matches.
   */
  public void refresh() {
    if (ddList != null && tempDDList != null) {
      ddList.clear();
      ddList.addAll(tempDDList);
      if (!mShowSelectedItem)
        ddList.remove(mDDTxt.getText().toString());
    }
    if (mAdapter != null)
      mAdapter.notifyDataSetChanged();
  }

  /**
   * While the popup is open, the first four of eight radii get mCornerRadius and the rest get 0;
   * while it is closed, one uniform radius is used.
   */
  public CustomYTDropDownTextView refreshBg() {
    if (isDDVisible()) {
      final int borderColor = mBgColor;
      final int strokeWidth = mStrokeSize;
      final int strokeColor = mStrokeColor;
      final float[] radires = new float[]{mCornerRadius, mCornerRadius, mCornerRadius, mCornerRadius, 0, 0, 0, 0};
      final Drawable drawable = DrawableUtil.draw(borderColor, strokeWidth, strokeColor, radires);
      setBackground(drawable);
    } else
      setBackground(DrawableUtil.draw(mBgColor, mStrokeSize, mStrokeColor, mCornerRadius));
    drawDDBackground();
    return this;
  }

  /**
   * The indicator setters only store values, so this method must be called to apply them. SRC_IN
   * tints the image with the color while keeping its shape.
   */
  public CustomYTDropDownTextView refreshIndicator() {
    if (mDDIndicator == null)
      return this;
    if (mIndicatorColor != Integer.MIN_VALUE)
      mDDIndicator.setColorFilter(mIndicatorColor, PorterDuff.Mode.SRC_IN);
    if (mIndicator != null)
      mDDIndicator.setImageDrawable(mIndicator);
    return this;
  }

  /**
   * A null list is ignored. initDD's posted work reads ddList later, so the list is already filled
   * when the popup is sized.
   */
  public CustomYTDropDownTextView setDDList(ArrayList<String> list, int activePos) {
    if (list == null)
      return this;
    if (ddList == null)
      ddList = new ArrayList<>();
    ddList.clear();
    ddList.addAll(list);

    tempDDList.clear();
    tempDDList.addAll(list);
    initDD();

    // INVISIBLE keeps the indicator's space in the layout, and a single item is centred instead of
    // start-aligned.
    if (mDDIndicator != null)
      mDDIndicator.setVisibility(tempDDList.size() > 1 ? VISIBLE : INVISIBLE);
    mDDTxt.setGravity(tempDDList.size() > 1 ? (Gravity.START | Gravity.CENTER_VERTICAL) : Gravity.CENTER);
    // setTextAtPos must run before refresh, because refresh can remove the newly shown text from
    // ddList.
    setTextAtPos(activePos).refresh();

    return this;
  }

  public CustomYTDropDownTextView setDDWrap(boolean mDDWrapAnimate) {
    this.mDDWrapAnimate = mDDWrapAnimate;
    // Applies the layout at once: true removes the left-align rule, false adds it back.
    wrapAnimate(mDDWrapAnimate);
    return this;
  }

  public CustomYTDropDownTextView setDividerColor(@ColorInt final int dividerColor) {
    this.mDividerColor = dividerColor;
    // Only an existing first decoration is redrawn, with a height argument of 1. Without a
    // decoration the color is stored and used on the next initDD.
    if (mPopupRecyclerView != null && mPopupRecyclerView.getItemDecorationCount() > 0) {
      DividerItemDecoration decor =
              (DividerItemDecoration) mPopupRecyclerView.getItemDecorationAt(0);
      if (decor != null)
        decor.setDrawable(DrawableUtil.draw(1, dividerColor));
    }
    return this;
  }

  public CustomYTDropDownTextView setDrawableLeft(int resId, int width, int height, int padding) {
    if (mDDTxt != null) {
      mDDTxt.setCompoundDrawablePadding(padding);
      Drawable drawable = DrawableHelper.Companion.getResizedDrawable(getContext(), resId, width, height);
      DrawableHelper.Companion.setCompoundDrawables(mDDTxt, drawable, null, null, null);
    }
    return this;
  }

  public CustomYTDropDownTextView setTextAtPos(int pos) {
    // Out-of-range positions leave everything unchanged; with 3 items, pos 3 fails because 2 < 3.
    // The index is into ddList, which can be shorter than tempDDList.
    if (ddList == null || ((ddList.size() - 1) < pos))
      return this;
    if (pos < 0)
      return this;
    mItemActivePos = pos;
    // A language popup shows no text in the header.
    mDDTxt.setText(mIsLangPopup ? "" :
            CategoryNames.INSTANCE.getCategoryDisplayName(LanguageUtils.getLanguage(), ddList.get(pos)));
    return this;
  }

  public CustomYTDropDownTextView setTextColor(@ColorInt int color) {
    this.mTxtColor = color;
    if (mDDTxt != null)
      mDDTxt.setTextColor(color);
    return this;
  }

  /**
   * With mItemPadding 20, the text gets 10 px on each side, and the layout gets 10 px on the left
   * and 20 px on the right.
   */
  public CustomYTDropDownTextView setViewPadding() {
    if (mDDTxt != null)
      mDDTxt.setPadding(mItemPadding / 2, 0, mItemPadding / 2, 0);
    super.setPadding(mItemPadding / 2, 0, mItemPadding, 0);
    return this;
  }

  public void setYOffSet(int yOffSet){
    this.mYOffset = yOffSet;
  }

  /**
   * The popup is anchored below this view, shifted by mYOffset. The animation, background and
   * callback run even if no popup exists yet.
   */
  public void showDD() {
    animateDDIndicator(false);
    if (mPopupWindow != null && !isDDVisible())
      mPopupWindow.showAsDropDown(this,0, mYOffset);
    drawViewBackground(true);
    OnDropDownListener callback = this.callback;
    if (callback != null)
      callback.onStateChange(viewId, true);
  }

  private void drawViewBackground(boolean isDDShowing) {
    drawDDBackground();
  }

  private void initViewRect() {
    // Posted so the position and size are read after layout; until then mViewRect is null.
    post(() -> {
      final int[] point = new int[2];
      getLocationOnScreen(point);
      mViewRect = new RectF(point[0], point[1], point[0] + getWidth(), point[1] + getHeight());
    });
  }

  public boolean canShowDDOnTapped() {
    return mCanShowDDOnTapped;
  }

  /**
   * Before any selection this may still be the language index set in initView, including -1.
   */
  public int getDDPosition() {
    return mItemActivePos;
  }

  public String getDDTxt() {
    return mDDTxt.getText().toString();
  }

  public View getRecycler() {
    return mPopupRecyclerView;
  }

  public boolean isDDVisible() {
    return mPopupWindow != null && mPopupWindow.isShowing();
  }

  public boolean isDDWrap() {
    return mDDWrapAnimate;
  }

  public CustomYTDropDownTextView resizeIndicator(int size) {
    LayoutParamsHelper.INSTANCE.initParams(mDDIndicator, size, size);
    return this;
  }

  /**
   * Stores the value only; it is applied the next time refreshBg runs.
   */
  public CustomYTDropDownTextView setBgColor(final int bgColor) {
    this.mBgColor = bgColor;
    return this;
  }

  public CustomYTDropDownTextView setCallback(OnDropDownListener listener) {
    this.callback = listener;
    return this;
  }

  /**
   * Stores the value only; it is used in the next popup height calculation, in refreshBg and in
   * row backgrounds.
   */
  public CustomYTDropDownTextView setCornerRadius(int cornerRadius) {
    this.mCornerRadius = cornerRadius;
    return this;
  }

  public CustomYTDropDownTextView setDividerHeight(int dividerSize) {
    this.mDividerHeight = dividerSize;
    return this;
  }

  public CustomYTDropDownTextView setIndicator(Drawable indicator) {
    this.mIndicator = indicator;
    return this;
  }

  public CustomYTDropDownTextView setIndicatorColor(@ColorInt final int indicatorColor) {
    this.mIndicatorColor = indicatorColor;
    return this;
  }

  public CustomYTDropDownTextView setItemBgColor(@ColorInt final int normalColor) {
    this.mItemBgColor = normalColor;
    return this;
  }

  public CustomYTDropDownTextView setItemBgSelColor(@ColorInt final int selectedColor) {
    this.mItemBgSelColor = selectedColor;
    return this;
  }

  /**
   * Stores the value only; it affects popup height in initDD, rows created after the call, and
   * setDrawableLeft(int).
   */
  public CustomYTDropDownTextView setItemHeight(int height) {
    this.mItemHeight = height;
    return this;
  }

  public CustomYTDropDownTextView setItemHighlightColor(@ColorInt final int highlightColor) {
    this.mItemHighlightColor = highlightColor;
    return this;
  }

  public CustomYTDropDownTextView setItemPadding(int padding) {
    this.mItemPadding = padding;
    return this;
  }

  public CustomYTDropDownTextView setItemTextColor(@ColorInt final int normalColor) {
    this.mItemTextColor = normalColor;
    return this;
  }

  public CustomYTDropDownTextView setItemTextSelColor(@ColorInt final int selectedColor) {
    this.mItemTextSelColor = selectedColor;
    return this;
  }

  public CustomYTDropDownTextView setItemTextSize(int size) {
    this.mItemTextSize = size;
    return this;
  }

  /**
   * With false, taps still reach onTapped but the popup is not toggled.
   */
  public CustomYTDropDownTextView setShowDDOnTapped(boolean canShowDDOnTapped) {
    this.mCanShowDDOnTapped = canShowDDOnTapped;
    return this;
  }

  public CustomYTDropDownTextView setStrokeColor(@ColorInt final int strokeColor) {
    this.mStrokeColor = strokeColor;
    return this;
  }

  public CustomYTDropDownTextView setStrokeWidth(int strokeSize) {
    this.mStrokeSize = strokeSize;
    return this;
  }

  public CustomYTDropDownTextView setViewTextSize(final int unit, final float size) {
    mDDTxt.setTextSize(unit, size);
    return this;
  }

  public CustomYTDropDownTextView setTickBgColor(int color) {
    mTickBgColor = color;
    return this;
  }

  /**
   * The icon is 65% of the item height, with its width scaled to keep its shape. For an item
   * height of 80 and a 24x48 drawable, height = 52 and width = 52/48*24 = 26.
   */
  public CustomYTDropDownTextView setDrawableLeft(int resId) {
    Drawable mDrawable = ContextCompat.getDrawable(
            AppController.getInstance().getApplicationContext(), resId);
    if (mDDTxt != null && mDrawable != null) {
      int height = (int) (0.65f*mItemHeight);
      int width = (int) (((float) height/mDrawable.getIntrinsicHeight()) * mDrawable.getIntrinsicWidth());
      Drawable drawable = DrawableHelper.Companion.getResizedDrawable(getContext(), resId, width, height);
      DrawableHelper.Companion.setCompoundDrawables(mDDTxt, drawable, null, null, null);
    }
    return this;
  }

  /**
   * onItemChanged gets the new position and the text after the name substitutions in the row
   * listener; onStateChange reports open and close; onTapped fires on each accepted click.
   */
  public interface OnDropDownListener {
    void onItemChanged(int viewId, int dropDownPos, String selectedText);

    void onStateChange(int viewId, boolean isDDOpen);

    void onTapped(int viewId);
  }

  /**
   * Binds the rows of ddList into the popup's RecyclerView and handles row taps.
   */
  private class DropDownAdapter extends RecyclerView.Adapter<DropDownAdapter.ItemViewHolder> {

    /**
     * StateListDrawable uses the first state that matches, so pressed comes before selected and
     * the empty catch-all comes last; a pressed selected row shows the highlight.
     */
    private StateListDrawable draw(Drawable normal, Drawable highlighted, Drawable selected) {
      final StateListDrawable stateListDrawable = new StateListDrawable();
      if (highlighted != null) {
        stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, highlighted);
      }
      if (selected != null) {
        stateListDrawable.addState(new int[]{android.R.attr.state_selected}, selected);
      }
      if (normal != null) {
        stateListDrawable.addState(new int[]{}, normal);
      }
      return stateListDrawable;
    }

    @Override
    public int getItemCount() {
      return ddList != null ? ddList.size() : 0;
    }

    @Override
    public void onBindViewHolder(@NotNull ItemViewHolder holder, @SuppressLint("RecyclerView") int position) {
      String itemTxt = CategoryNames.INSTANCE.getCategoryDisplayName(LanguageUtils.getLanguage(), ddList.get(position));
      holder.mTxt.setText(itemTxt);

      // A negative mItemTextSize means unset, so rows use the header's text size in pixels.
      holder.mTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, mItemTextSize < 0 ? mDDTxt.getTextSize() : mItemTextSize);

      holder.mTxt.setTextColor
              (DrawableUtil
                      .color((mItemTextColor == Integer.MIN_VALUE ? ContextCompat.getColor(getContext(), R.color.clr_dd_item_sel_bg) : mItemTextColor),
                              (mItemTextHighlightColor == Integer.MIN_VALUE ? Color.WHITE : mItemTextHighlightColor),
                              mItemTextSelColor == Integer.MIN_VALUE ? Color.WHITE : mItemTextSelColor));

      // In this mode the backgrounds use a radius of half mCornerRadius, selection follows the row
      // position, and only the active row shows the tick.
      if (mIsLangPopup || !mShowDDLeftDrawable) {

        holder.mParentDDLyt
                .setBackground
                        (draw((DrawableUtil.draw(mItemBgColor == Integer.MIN_VALUE ? ContextCompat.getColor(getContext(), R.color.clr_transparent) : mItemBgColor, 0f)),
                                (DrawableUtil.draw((mItemHighlightColor == Integer.MIN_VALUE ? Color.WHITE : mItemHighlightColor), 0.5f * mCornerRadius)),
                                (DrawableUtil.draw((mItemBgSelColor == Integer.MIN_VALUE ? Color.WHITE : mItemBgSelColor), 0.5f * mCornerRadius))));

        Logger.log(TAG, "mCornerRadius:: " + mCornerRadius + ", tempDDList.get(position):: " + tempDDList.get(position));

        holder.mParentDDLyt.setSelected(mItemActivePos == position);

        holder.mTickImg.setVisibility(mItemActivePos == position ? VISIBLE : GONE);

        String resName = "";
        int resId;
        // The drawable resource is looked up by the raw entry string, with "Learning" mapped to a
        // lower-case name.
        if(ddList.get(position).equals("Learning")){
          resName = "learning";
          resId = DrawableHelper.Companion.getDrawableResId(holder.mParentDDLyt.getContext(), resName);
        }else{
          resName = ddList.get(position);
          resId = DrawableHelper.Companion.getDrawableResId(holder.mParentDDLyt.getContext(), resName);
        }

        holder.mTickImg.setBackground(
                DrawableUtil.cornered((mTickBgColor == Integer.MIN_VALUE ? mItemBgColor : mTickBgColor), (int) (0.6f * mItemHeight)));

        Logger.log(TAG, "mCornerRadius:: resId:: " + resId);

        Drawable mDrawable = ContextCompat.getDrawable(
                AppController.getInstance().getApplicationContext(), resId);
        // With an item height of 100, the icon is 55 high with a fallback width of 68. A 40x40
        // drawable gives a width of 55 and padding of 30.
        int height = (int) (0.55f * mItemHeight);
        int width = (int) (1.25f * height);
        if (mDrawable != null) {
          width = (int) (((float) height / mDrawable.getIntrinsicHeight()) * mDrawable.getIntrinsicWidth());
        }
        Drawable drawable = DrawableHelper.Companion.getResizedDrawable(getContext(), resId, width, height);
        DrawableHelper.Companion.setCompoundDrawables(holder.mTxt, drawable, null, null, null);
        holder.mTxt.setCompoundDrawablePadding((int) (0.55f * width));

      } else {
        holder.itemView
                .setBackground
                        (DrawableUtil.draw((mItemBgColor == Integer.MIN_VALUE ? ContextCompat.getColor(getContext(), R.color.clr_yt_cat_dd_bg) : mItemBgColor),
                                (mItemHighlightColor == Integer.MIN_VALUE ? Color.WHITE : mItemHighlightColor),
                                (mItemBgSelColor == Integer.MIN_VALUE ? Color.WHITE : mItemBgSelColor)));
        // Here selection is matched by comparing the row text with the header text, not by
        // position.
        holder.itemView.setSelected(mDDTxt.getText().equals(itemTxt));
      }

      // The divider is hidden only on the first row.
      if (tempDDList.size()>0 && position>0) {
        holder.divider.setVisibility(VISIBLE);
      } else {
        holder.divider.setVisibility(GONE);
      }

      // position and itemTxt are captured at bind time; RecyclerView rebinds rows after
      // notifyDataSetChanged, so the values stay current.
      holder.itemView.setOnClickListener(v -> {

        // Tapping the row already selected only plays a sound. In both cases the popup then
        // closes.
        if (!mDDTxt.getText().equals(itemTxt)) {
          mItemActivePos = position;
          // refresh runs after the text changes, so a hidden selected row is taken out of the new
          // ddList.
          setTextAtPos(position).refresh();
          if (callback != null) {
            String selectedTxt = itemTxt;
            // Only the first rule that matches applies, and replace changes every occurrence of
            // that phrase in the text.
            if(selectedTxt.contains("New")){
              selectedTxt = selectedTxt.replace("New", "Recent");
            } else if(selectedTxt.contains("Stories & Shows")){
              selectedTxt = selectedTxt.replace("Stories & Shows", "Cartoon Shows");
            }
            callback.onItemChanged(viewId, getDDPosition(), selectedTxt);
          }
        } else {
          SoundUtils.playSound(R.raw.gamebuttonclicked);
        }
        dismissDD();
      });

    }

    @NotNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NotNull ViewGroup parent, int viewType) {
      // The inflated params are replaced so that each row fills the list's width.
      final View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_custom_dd_item, parent, false);
      itemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
      return new ItemViewHolder(itemView);
    }

    /**
     * Sizes are fixed when a row is created, from mItemHeight, mPopUpWidth, popupHeight and the
     * size of tempDDList.
     */
    class ItemViewHolder extends RecyclerView.ViewHolder {
      private CustomTextView mTxt;
      private RelativeLayout mParentDDLyt;
      private ImageView mTickIndicator;
      private ImageView mTickImg;
      private RelativeLayout root;
      private ImageView divider;

      private ItemViewHolder(View itemView) {
        super(itemView);
        mTxt = itemView.findViewById(R.id.txt);
        mTickImg = itemView.findViewById(R.id.tick);
        mParentDDLyt = itemView.findViewById(R.id.id_parent_dd_lyt);
        root = itemView.findViewById(R.id.player_parent);
        divider = itemView.findViewById(R.id.divider);

        mTxt.setMaxLines(1);
        mTxt.setHeight((int)(0.8f*mItemHeight));
        mTxt.setGravity(Gravity.CENTER_VERTICAL);

        int padding = (int) (1.0f*mItemPadding/3);
        // With a popup width of 400, rows are 376 wide, with margins of (400-376)/2 = 12 on each
        // side; the inner layout is then 368 by 78.
        int itemWidth = (int) (0.94f * mPopUpWidth);

        // With popupHeight 384 and 3 items, the divisor is raised to 4: 0.975*384/4 = 93.6, which
        // becomes 93.
        int itemHeight = (int) (0.975f * popupHeight/ (tempDDList.size() < minPopupCount ? minPopupCount : tempDDList.size()));

        LayoutParamsHelper.INSTANCE.initParams(mTxt, 0, 0, padding);
        LayoutParamsHelper.INSTANCE.initParams(divider, itemWidth, 0, padding, 0, padding);

        LayoutParamsHelper.INSTANCE.initParams(root, itemWidth, itemHeight,
                (mPopUpWidth-itemWidth)/2, 0, (mPopUpWidth-itemWidth)/2);

        LayoutParamsHelper.INSTANCE.initParams(mParentDDLyt, (int)(0.98f*itemWidth), (int)(0.84f*itemHeight));

        setTickParams();

        // When a left drawable is shown, the whole row is padded; otherwise only the text gets
        // right padding.
        if (!mIsLangPopup && mShowDDLeftDrawable) {
          itemView.setPadding(mItemPadding, 0, mItemPadding, 0);
        } else {
          mTxt.setPadding(0, 0, padding, 0);
        }

      }

      private void setTickParams() {
        // With an item height of 100 on a screen that is not large, the tick is 58 high and 69
        // wide, with horizontal padding of 11.
        int size = DeviceConfig.DeviceScreenSize.equals("large") ? (int) (0.53f * mItemHeight) : (int) (0.58f * mItemHeight);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mTickImg.getLayoutParams();
        params.height = size;
        params.width = (int) (1.20f * size);
        params.rightMargin = mItemPadding / 3;
        mTickImg.setImageResource(com.syvinor.tamilapp.R.drawable.ic_tick);
        mTickImg.setPadding((int) (0.2f * size), 0, (int) (0.2f * size), 0);
      }

    }
  }
}
