/*
 * Shows a full-screen, frameless dialog that lists the app's languages in a RecyclerView and, when
 * a row is tapped, switches the app locale and refreshes the visible texts. onViewCreated runs the
 * sizing helpers in a fixed order, because each one reads fields the earlier ones set: background
 * size, then header height, text layout height, title and row sizes, and finally the close button
 * and list. The inner adapter uses the same shared fields for row height, text size and the
 * selected index. saveLanguage reads that index from the same position in LanguageManager's id and
 * localization arrays, so those arrays and the adapter's name list must line up.
 */
package com.syvinor.tamilapp.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.util.Log;
import android.util.StateSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.ColorInt;
import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import callbacks.BaseListener;
import callbacks.ButtonClickListener;
import com.syvinor.tamilapp.R;
import com.syvinor.tamilapp.activity.SettingsActivity;
import com.syvinor.tamilapp.application.AppController;
import com.syvinor.tamilapp.customview.CustomTextDesign;
import com.syvinor.tamilapp.customview.CustomTextView;
import com.syvinor.tamilapp.manager.LayoutParamsHelper;
import com.syvinor.tamilapp.manager.LocaleContextWrapper;
import com.syvinor.tamilapp.model.LanguageManager;
import com.syvinor.tamilapp.utility.DeviceConfig;
import com.syvinor.tamilapp.utility.DrawableUtil;
import com.syvinor.tamilapp.utility.GeneralUtils;
import com.syvinor.tamilapp.utility.SoundUtils;
import localization.LanguageUtils;
import resourceutil.DrawableHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public class LanguagePreferenceDialog extends BaseDialogFragment implements ButtonClickListener, BaseListener, RecyclerView.OnItemTouchListener {
    public static final String TAG = "LanguagePreferenceDialog";
    private View rootView;
    private CustomTextView mLangTittleTxtView;
    private int mIconHeight;
    private int mIconWidth;
    private int mTextLytHeight;
    private int mViewsBgWidth;
    private int mViewsBgHeight;
    /**
     * Index of the selected row, and also into LanguageManager's languageIdsList and
     * LocalizationCode. The adapter constructor replaces the 0 default with the index of the
     * current locale code, which is -1 when that code is absent.
     */
    private int mSelectedItemPos = 0;
    /**
     * Zero until setCommonHeader runs; setTitleTextParams then takes 80% of it as the title
     * height.
     */
    private int mCommonHeaderHeight = 0;
    /**
     * The default of 30 is replaced by 29% of mIconHeight in setTitleTextParams. It is used as the
     * row text size in pixels and as the compound drawable padding.
     */
    private int mItemTextSize = 30;

    public LanguagePreferenceDialog() {
    }

    /**
     * Needs mViewsBgWidth and mViewsBgHeight from setParentBg. For example, a 900x700 background
     * gives a 500x100 text layout, and mTextLytHeight = 100 later sets the title text to 40px.
     */
    private void InitializeViews() {
        RelativeLayout mTxtLyt = rootView.findViewById(R.id.id_language_pref_Whats_new_text_lyt);
        int mTxtLytWidth = (int) (mViewsBgWidth / 1.80);
        mTextLytHeight = mViewsBgHeight / 7;
        LayoutParamsHelper.INSTANCE.setRelativeParams(mTxtLyt, mTxtLytWidth, mTextLytHeight);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses no frame and the app's own dialog theme; onStart then makes the window transparent
        // and full screen.
        setStyle(STYLE_NO_FRAME, R.style.MY_DIALOG);
    }

    @Nullable
    @Override
    public View onCreateView(@NotNull LayoutInflater inflater, @Nullable ViewGroup container,
                             Bundle savedInstanceState) {

        // attachToRoot is false because the DialogFragment adds the view itself. rootView is kept
        // for every findViewById in the sizing helpers.
        rootView = inflater.inflate(R.layout.languagepreference,
                container, false);
        return rootView;
    }

    @Override
    public void onStart() {
        // Window animations are cleared before super.onStart shows the dialog. Any exception is
        // printed, and the steps after the throwing line are skipped.
        try {
            getDialog().getWindow().setWindowAnimations(0);
            super.onStart();
            // Colour 0 is fully transparent, so only the inflated background drawable is visible.
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
            getDialog().setCancelable(false);
            if (getDialog() != null) {
                getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onButtonClick(int viewId) {

        // Only plays the click sound; viewId is not used.
        SoundUtils.playSound(R.raw.gamebuttonclicked);
    }

    /**
     * Runs after the click handler has stored the new index in mSelectedItemPos. It logs the id,
     * sets the locale code at that same index, then refreshes the activity's locale so that later
     * getString calls return the new language.
     */
    private void saveLanguage() {

        SoundUtils.playSound(R.raw.gamebuttonclicked);

        String langId = LanguageManager.getInstance().languageIdsList[mSelectedItemPos];
        AppController.getInstance().trackFbEvent("AppLanguage", langId, langId, "Settings", true);

        LanguageUtils.setLocaleLanguage(LanguageManager.getInstance()
                .LocalizationCode[mSelectedItemPos]);

        LocaleContextWrapper.refreshLocale(Objects.requireNonNull(getActivity()), LanguageUtils.getLocaleLanguage());
        // The title is read again after the locale refresh so that it shows in the chosen
        // language.
        mLangTittleTxtView.setText(getString(R.string.lang_pref_title).toUpperCase());

        // The style argument is 1 for the "ta" and "hi" codes and 0 for the rest.
        mLangTittleTxtView.setTypeface(ResourcesCompat.getFont(getActivity(), R.font.vagroundedblackssibold),
                (LanguageManager.getInstance()
                        .LocalizationCode[mSelectedItemPos].equals("ta") ||
                        LanguageManager.getInstance()
                                .LocalizationCode[mSelectedItemPos].equals("hi")) ? 1 : 0);


        // Only a SettingsActivity host gets its buttons re-laid out, the language-changed flag set
        // and its title text rewritten in the new locale.
        if (getActivity() != null && getActivity() instanceof SettingsActivity) {

            ((SettingsActivity) getActivity()).setButtonsLayoutParam();
            ((SettingsActivity) getActivity()).setLanguageChanged(true);

            CustomTextDesign mSettingsTitle = getActivity().findViewById(R.id.id_settings_text_img);
            mSettingsTitle.setTextAttributes(mSettingsTitle, getString(R.string.al_settings_btn).toUpperCase());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    /**
     * Scales the background drawable while keeping its aspect ratio, then centres it horizontally.
     * Every later size is derived from mViewsBgWidth and mViewsBgHeight, so this must run first.
     */
    private void setParentBg() {

        RelativeLayout mBgLayout = (RelativeLayout) rootView.findViewById(R.id.id_language_pref_bg);
        Drawable mViewDrawable = ContextCompat.getDrawable(Objects.requireNonNull(getActivity()), R.drawable.common_whats_new_bg);


        // When DeviceRatio is above the default ratio, the size is driven by height: 88% of the
        // screen height, with width from the drawable's aspect. For example, on a 2000x1000 screen
        // with a 1000x800 drawable, height = 880, ratio = 1.1, width = 1100. Otherwise the size is
        // driven by width at 89% of the screen width. A missing drawable ends in a
        // NullPointerException from requireNonNull.
        if (DeviceConfig.mDefaultRatio < DeviceConfig.DeviceRatio) {
            mViewsBgHeight = (int) (DeviceConfig.Height * 0.88);
            float mHeightRatio = (float) mViewsBgHeight
                    / (mViewDrawable != null ? mViewDrawable.getIntrinsicHeight() : 0);
            this.mViewsBgWidth = (int) (mHeightRatio * Objects.requireNonNull(mViewDrawable).getIntrinsicWidth());
        } else {
            mViewsBgWidth = (int) (DeviceConfig.Width * 0.89);
            float mWidthRatio = (float) mViewsBgWidth
                    / (mViewDrawable != null ? mViewDrawable.getIntrinsicWidth() : 0);
            this.mViewsBgHeight = (int) (mWidthRatio * Objects.requireNonNull(mViewDrawable).getIntrinsicHeight());
        }

        // Below a ratio of 1.5, both earlier results are replaced: height becomes 70% of the
        // screen height and width follows the drawable's aspect.
        if (DeviceConfig.DeviceRatio < 1.5) {
            mViewsBgHeight = (int) (DeviceConfig.Height * 0.70);
            mViewsBgWidth = (int) ((float) mViewsBgHeight / mViewDrawable.getIntrinsicHeight()
                    * (float) mViewDrawable.getIntrinsicWidth());
        }

        Log.d(" Size", " dh=" + DeviceConfig.Height + " vh=" + mViewsBgHeight);

        mBgLayout.setBackground(mViewDrawable);

        // Half the leftover width is the left margin; in the 2000-wide example, (2000 - 1100) / 2
        // = 450.
        int margin = (DeviceConfig.Width - mViewsBgWidth) / 2;
        LayoutParamsHelper.INSTANCE.setRelativeParams(mBgLayout, mViewsBgWidth, mViewsBgHeight, margin, 0);

    }

    /**
     * The header is 74% of the background width, and its height keeps the drawable's aspect. For
     * example, a width of 1100 gives 814, and an 800x200 drawable gives a height of 814 / 800 *
     * 200 = 203. The top margin is 1.5% of the background height.
     */
    private void setCommonHeader() {

        ImageView mImgHeader = (ImageView) rootView.findViewById(R.id.id_language_pref_header);
        Drawable mHeaderDrawable = ContextCompat.getDrawable(Objects.requireNonNull(getActivity()), R.drawable.common_whats_new_header);
        int mHeaderWidth = (int) (mViewsBgWidth * 0.74);
        mCommonHeaderHeight = (int) (mHeaderWidth * 1f / mHeaderDrawable.getIntrinsicWidth() * mHeaderDrawable.getIntrinsicHeight());
        mImgHeader.setBackground(mHeaderDrawable);
        int margins = (int) (mViewsBgHeight * 0.015);
        LayoutParamsHelper.INSTANCE.setRelativeLayoutParams(mImgHeader, mHeaderWidth, mCommonHeaderHeight, 0, margins);
    }

    /**
     * Makes the close button 10% of the screen height, or 7% below a ratio of 1.5, with width from
     * the selector drawable's aspect. A tap plays the click sound and dismisses the dialog.
     */
    private void setCloseBtnParams() {

        Drawable mCloseBtnDrawable = ResourcesCompat.getDrawable(getActivity().getResources(), R.drawable.selector_clear_btn, null);
        int mCloseImgHeight = (int) (DeviceConfig.Height * 0.10f);

        if (DeviceConfig.DeviceRatio < 1.5f) {
            mCloseImgHeight = (int) (DeviceConfig.Height * 0.07f);
        }
        int mCloseImgWidth = (int) ((float) mCloseImgHeight / GeneralUtils.setDrawableHeight(mCloseBtnDrawable) * GeneralUtils.setDrawableWidth(mCloseBtnDrawable));

        ImageButton closeBtn = (ImageButton) rootView.findViewById(R.id.id_close_btn);
        closeBtn.setBackground(mCloseBtnDrawable);
        closeBtn.setOnClickListener(v -> {
            SoundUtils.playSound(R.raw.gamebuttonclicked);
            dismiss();
        });

        // The negative left margin shifts the button outward by half its width plus 1/64 of the
        // background width. For example, a 1100 background and a 100-wide button give -(17 + 50) =
        // -67.
        int mCloseBtnLeftParams = -(mViewsBgWidth / 64 + mCloseImgWidth / 2);
        // The vertical gap above the centred background, minus half the button height, puts the
        // button's centre on the background's top edge. For example, (1000 - 880) / 2 = 60, then
        // 60 - 50 = 10.
        int marginTop = (int) (DeviceConfig.Height - mViewsBgHeight) / 2;
        LayoutParamsHelper.INSTANCE.setRelativeLayoutParams(closeBtn, mCloseImgWidth, mCloseImgHeight, mCloseBtnLeftParams, (int) (marginTop - mCloseImgHeight * 0.5f));
    }

    /**
     * Sets the sizes shared with the adapter. With a background height of 880, mIconHeight = 880 /
     * 6.5 = 135 and mItemTextSize = 135 * 0.29 = 39. The title height comes from
     * mCommonHeaderHeight and its text size from mTextLytHeight, so setCommonHeader and
     * InitializeViews must run earlier.
     */
    private void setTitleTextParams() {
        mLangTittleTxtView = (CustomTextView) rootView.findViewById(R.id.id_language_pref_Whats_new_Text);
        mIconWidth = (int) (mViewsBgWidth / 2f);
        mIconHeight = (int) (mViewsBgHeight / 6.5f);
        LayoutParamsHelper.INSTANCE.setRelativeParams(mLangTittleTxtView, mIconWidth, (int) (mCommonHeaderHeight * 0.8f));

        mItemTextSize = (int) (mIconHeight * 0.29f);

        mLangTittleTxtView.setText(getString(R.string.lang_pref_title).toUpperCase());
        mLangTittleTxtView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextLytHeight * 0.4f);
        mLangTittleTxtView.setTextColor(ContextCompat.getColor(Objects.requireNonNull(getActivity()), R.color.jukebox_text_color));
    }

    private void setRecyclerParams() {

        // Twice mIconWidth at 80% gives about 80% of the background width. The height is 80.6% of
        // what remains after the title height set in setTitleTextParams.
        int langLayoutWidth = (int) (mIconWidth * 2 * 0.8f);
        RelativeLayout langLayout = rootView.findViewById(R.id.id_lang_content_area);
        int langLayoutHeight = (int) ((mViewsBgHeight - mLangTittleTxtView.getLayoutParams().height) * 0.806f);
        LayoutParamsHelper.INSTANCE.setRelativeParams(langLayout, langLayoutWidth, langLayoutHeight);

        RecyclerView mRecyclerView = rootView.findViewById(R.id.recyclerView);
        // The touch callbacks here do nothing and never intercept, so taps still reach the row
        // click listeners.
        mRecyclerView.addOnItemTouchListener(this);

        // Draws 1dp separator lines in the white_alpha_30 colour. The next statement turns off
        // change animations, so the two notifyItemChanged calls after a selection swap redraw rows
        // without a crossfade.
        mRecyclerView.addItemDecoration(new LineItemDecoration(getActivity(),
                ContextCompat.getColor(Objects.requireNonNull(getActivity()), R.color.white_alpha_30), 1));

        ((SimpleItemAnimator) Objects.requireNonNull(mRecyclerView.getItemAnimator())).setSupportsChangeAnimations(false);
        // With multiple languages the list is a two-column grid at full width; otherwise it is a
        // single column at half width.
        if (LanguageUtils.IS_MULTIPLE_LANGUAGE) {
            LayoutParamsHelper.INSTANCE.setRelativeParams(mRecyclerView, langLayoutWidth, 0, 0, 0);
            mRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        } else {
            int singleLangWidth = (int) (langLayoutWidth * 0.5f);
            LayoutParamsHelper.INSTANCE.setRelativeParams(mRecyclerView, singleLangWidth, 0, 0, 0);
            mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        }
        mRecyclerView.setAdapter(new LanguageAdapter());
    }

    @Override
    public boolean onInterceptTouchEvent(@NotNull RecyclerView rv, @NotNull MotionEvent e) {
        // Returning false leaves every gesture with the RecyclerView and its rows.
        return false;
    }

    @Override
    public void onTouchEvent(@NotNull RecyclerView rv, @NotNull MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    @Override
    public void OnCancelBtnClickListener(int vId) {
    }
    @Override
    public void OnDialogDownloadBtnClickListener(int vId) {
    }

    /**
     * The helper order matters: each step reads sizes or views stored by the steps before it, and
     * the adapter built in setRecyclerParams reads mIconHeight and mItemTextSize.
     */
    @Override
    public void onViewCreated(@NotNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setParentBg();
        setCommonHeader();
        InitializeViews();
        setTitleTextParams();
        setCloseBtnParams();
        setRecyclerParams();
    }

    /**
     * Adds a gap to the right and bottom of each row and draws a horizontal line in the bottom
     * gap.
     */
    public class LineItemDecoration extends RecyclerView.ItemDecoration {
        private final Paint mPaint = new Paint();


        public LineItemDecoration( @NonNull Context context, @ColorInt int color, @FloatRange(from = 0, fromInclusive = false) float width) {
            mPaint.setColor(color);

            // Converts the dp width to pixels; 1dp at density 2 gives a 2px stroke.
            mPaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, width, context.getResources().getDisplayMetrics()));

        }

        @Override
        public void getItemOffsets(@NotNull Rect outRect, @NotNull View view, @NotNull RecyclerView parent,
                                   @NotNull RecyclerView.State state) {
            // The stroke is cast to int before multiplying, so a 2.625px stroke gives 2 * 8 = 16px
            // right and 2px bottom. Rows whose adapter position is not below the item count get no
            // offset.
            if (((RecyclerView.LayoutParams) view.getLayoutParams()).getViewAdapterPosition() < state.getItemCount()) {
                outRect.set(0, 0, (int) mPaint.getStrokeWidth() * 8, (int) mPaint.getStrokeWidth());
            } else {
                outRect.setEmpty();
            }
        }

        @Override
        public void onDraw(@NotNull Canvas canvas, @NotNull RecyclerView parent, @NotNull RecyclerView.State state) {
            int top;
            // Drawing at the child's bottom plus half the stroke centres the line in the bottom
            // gap; a 2px stroke is drawn at bottom + 1.
            int offset = (int) (mPaint.getStrokeWidth() / 2);
            for (int i = 0; i < parent.getChildCount(); i++) {
                View child = parent.getChildAt(i);

                if (((RecyclerView.LayoutParams) child.getLayoutParams()).getViewAdapterPosition() < state.getItemCount()) {
                    top = child.getBottom() + offset;
                    canvas.drawLine(child.getLeft(), top, child.getRight(), top, mPaint);
                }
            }
        }
    }

    private class LanguageAdapter extends RecyclerView.Adapter<LanguageAdapter.LanguageViewHolder> {
        /**
         * Filled once in the constructor. A position here must match the same index in
         * LanguageManager's id and code arrays.
         */
        List<String> languageNames = new ArrayList<>();

        class LanguageViewHolder extends RecyclerView.ViewHolder {
            CustomTextView mTxt;
            private int mItemPadding = 10;

            private LanguageViewHolder(View view) {
                super(view);
                mTxt = (CustomTextView) view;
                mTxt.setMaxLines(1);
                // Reads mItemTextSize and mIconHeight, so holders must be created after
                // setTitleTextParams. The row height is 81% of mIconHeight, for example 135 * 0.81
                // = 109.
                mTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, mItemTextSize);

                mTxt.setHeight((int) (mIconHeight * 0.81f));
                mTxt.setGravity(Gravity.CENTER_VERTICAL);
                view.setPadding(mItemPadding, 0, mItemPadding, 0);
            }
        }

        private LanguageAdapter() {
            // Selects the row for the current locale, or -1 if no code matches, in which case no
            // row starts selected.
            mSelectedItemPos = Arrays.asList(LanguageManager.getInstance().LocalizationCode).
                    indexOf(LanguageUtils.getLocaleLanguage());
            Collections.addAll(languageNames, LanguageManager.languageSettingNames);
        }

        @Override
        public void onBindViewHolder(@NonNull LanguageAdapter.LanguageViewHolder holder,
                                     @SuppressLint("RecyclerView") final int position) {

            // In single-language mode only position 0 and LANGUAGE_APP_INDEX are shown; every
            // other row falls to the else branch and collapses to 0x0.
            if (LanguageUtils.IS_MULTIPLE_LANGUAGE ||
                    (!LanguageUtils.IS_MULTIPLE_LANGUAGE &&
                            (position == 0 || position == LanguageUtils.LANGUAGE_APP_INDEX))) {

                // Captured at bind time; the click listener below checks this value, which is
                // refreshed when notifyItemChanged rebinds the row.
                boolean isSelOpt = mSelectedItemPos == position;

                String itemTxt = languageNames.get(position);
                holder.mTxt.setText(itemTxt);

                if (!LanguageUtils.IS_MULTIPLE_LANGUAGE) {
                    Log.d("Language ", "itemTxt => " + itemTxt);
                    // The single-column view drops the "(World)" suffix and fixes the row width at
                    // 80% of mIconWidth.
                    itemTxt = itemTxt.replace("(World)", "");
                    holder.mTxt.setText(itemTxt);
                    holder.mTxt.setVisibility(View.VISIBLE);
                    holder.itemView.setLayoutParams(new RecyclerView.LayoutParams((int) (mIconWidth * 0.8f), ViewGroup.LayoutParams.WRAP_CONTENT));
                }

                // Style 1 is applied only to the last name in the list; all others get 0.
                holder.mTxt.setTypeface(ResourcesCompat.getFont(Objects.requireNonNull(getActivity()), R.font.vagroundedblackssibold),
                        position != (languageNames.size() - 1) ? 0 : 1);

                holder.mTxt.setSelected(isSelOpt);

                // Drawable sizes scale with the text size in pixels. With 39px text, the flag gets
                // 97 and 68 and the selected oval gets 87 and 68.
                int mTxtHeight = (int) holder.mTxt.getTextSize();
                int drawableId = LanguageManager.getInstance().getLangFlag(getActivity(), LanguageManager.getInstance()
                        .languageIdsList[position], "oval");


                Drawable selOptBg = null;

                if (isSelOpt) {
                    selOptBg = DrawableHelper.instance.createDrawable(getActivity(),
                            R.drawable.language_selected_oval,(int) (mTxtHeight * 2.25),(int) (mTxtHeight * 1.75));

                }

                Drawable languageFlag = DrawableHelper.instance.createDrawable(getActivity(),
                        drawableId,(int) (mTxtHeight * 2.5), (int) (mTxtHeight * 1.75));

                DrawableHelper.instance.applyCompoundDrawables(holder.mTxt, languageFlag, null,
                        selOptBg, null);
                // Uses mItemTextSize as the padding, and falls back to the rendered text size only
                // when it is negative.
                holder.mTxt.setCompoundDrawablePadding(mItemTextSize < 0 ? (int) holder.mTxt.getTextSize() : mItemTextSize);

                // The radius is 7% of the background height and fills all eight corner values, two
                // per corner.
                int radii = (int) (mViewsBgHeight * 0.07f);
                holder.mTxt.setTextColor(DrawableUtil.color(Color.WHITE, Color.WHITE,
                        ContextCompat.getColor(getActivity(), R.color.clr_app_language_sel_txt)));
                holder.mTxt.setOnClickListener(v -> {


                    if (isSelOpt) {
                        return;
                    }

                    boolean hasOptionChanged = mSelectedItemPos != position;
                    Log.d("mSelectedItemPos ", "mSelectedItemPos = " + mSelectedItemPos + ", position = " + position);
                    // Both the new and the old rows are refreshed so that each rebinds with a
                    // fresh isSelOpt. The old row is skipped when it was -1.
                    if (hasOptionChanged) {
                        int oldSelPos = mSelectedItemPos;
                        mSelectedItemPos = position;
                        saveLanguage();
                        notifyItemChanged(mSelectedItemPos);
                        if (oldSelPos != -1)
                            notifyItemChanged(oldSelPos);
                    }

                });
                // Pressed and selected rows get the rounded highlight; any other state falls
                // through to the transparent drawable.
                holder.mTxt.setBackground(createStateDrawable(DrawableUtil.draw(Color.TRANSPARENT, 0),
                        DrawableUtil.draw(getActivity(), ContextCompat.getColor(getActivity(), R.color.clr_app_language_bg_sel), new float[]{radii, radii, radii, radii, radii, radii, radii, radii}),
                        DrawableUtil.draw(getActivity(), ContextCompat.getColor(getActivity(), R.color.clr_app_language_bg_sel), new float[]{radii, radii, radii, radii, radii, radii, radii, radii})));

            } else {
                holder.mTxt.setVisibility(View.GONE);
                holder.itemView.setLayoutParams(new RecyclerView.LayoutParams(0, 0));
            }
        }

        @NonNull
        @Override
        public LanguageAdapter.LanguageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Row views are built in code and fill the column width; sizing is done by
            // LanguageViewHolder and onBindViewHolder.
            CustomTextView textView = new CustomTextView(getActivity());
            textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            return new LanguageViewHolder(textView);
        }

        @Override
        public int getItemCount() {
            // languageNames is set where the field is declared, so this returns its size.
            return languageNames != null ? languageNames.size() : 0;
        }

        /**
         * StateListDrawable uses the first state that matches, so pressed is checked before
         * selected. The wildcard goes last as the fallback, and null arguments add no state.
         */
        private StateListDrawable createStateDrawable(Drawable normalDrawable,
                                                      Drawable pressedDrawable,
                                                      Drawable selectedDrawable) {
            StateListDrawable sld = new StateListDrawable();
            // Pressed state
            if (pressedDrawable != null) {
                sld.addState(new int[]{android.R.attr.state_pressed}, pressedDrawable);
            }

            if (selectedDrawable != null) {
                // Selected state
                sld.addState(new int[]{android.R.attr.state_selected}, selectedDrawable);
            }
            // Default state
            if (normalDrawable != null) {
                sld.addState(StateSet.WILD_CARD, normalDrawable);
            }

            return sld;
        }
    }
}
