/*
 * Shows a settings panel whose size and child layout are worked out in code from the screen size
 * and the intrinsic size of the panel background drawable. onCreate computes the panel size,
 * margins and centering offsets into fields once. onViewCreated then applies them through a fixed
 * chain of layout helpers. One boolean preference drives both the switch image and the visibility
 * and text of a download quality label. Taps on the switch, the root view and the close button all
 * come back to this fragment, and a close tap reports code 1000 to an optional
 * SettingsCallbackListener.
 */
package com.syvinor.tamilapp.dialog;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import callbacks.SettingsCallbackListener;
import com.syvinor.tamilapp.R;
import com.syvinor.tamilapp.application.AppController;
import com.syvinor.tamilapp.customview.CustomTextView;
import com.syvinor.tamilapp.manager.LayoutParamsHelper;
import com.syvinor.tamilapp.utility.DeviceConfig;
import com.syvinor.tamilapp.utility.GeneralUtils;
import com.syvinor.tamilapp.utility.PreferenceData;
import com.syvinor.tamilapp.utility.SoundUtils;
import com.syvinor.tamilapp.utility.ValueCalculator;
import receiver.RequestReceiver;

/**
 * Acts as its own click and touch listener for the root view, the switch images and the close
 * button.
 */
public class PreferenceDialogFragment extends Fragment implements View.OnClickListener, View.OnTouchListener {

    /**
     * Pixel sizes and offsets derived in initDrawable; mInnerLytHeight is the height of one option
     * row and is set later, in setBtnLayoutParam.
     */
    private int mPanelHeight,mPanelWidth, mPanelTMargin, mPanelBMargin, mPanelRMargin, mPanelMargin, mPanelLeftMrg,
    mPanelTopMrg,mInnerLytHeight;
    /**
     * Stays null until setCloseButtonClickedListener is called, and close taps are then ignored.
     */
    private SettingsCallbackListener mSettingsCallbackListener;
    private ImageView hdSwitchImg;
    private CustomTextView mDownloadedQualityText,mParentControlTextView;

    private RequestReceiver mRequestReceiver = new RequestReceiver();
    private ValueCalculator mCalculateRatio = ValueCalculator.getInstance();
    /**
     * Loaded once in onCreate and used both to measure the panel and as its background.
     */
    private Drawable mShareBgDrawable;

    public static synchronized PreferenceDialogFragment newInstance() {

        PreferenceDialogFragment tempCustomAlertManager = new PreferenceDialogFragment();

        return tempCustomAlertManager;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs in onCreate so every size field is ready before onViewCreated reads it; it needs
        // getActivity() to be non-null at this point.
        initDrawable();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a null parent, the layout_ attributes on the XML root are not applied.
        View view = inflater.inflate(R.layout.dialog_preference_fragment, null);
        // The clickable root takes taps on empty panel space; onClick passes them to
        // onToggleButtonTouch, which ignores any id other than the switch.
        view.setOnClickListener(this);
        return view;
    }

    private void initDrawable() {
        try{
            mShareBgDrawable = ResourcesCompat.getDrawable(getActivity().getResources(), R.drawable.ic_game_settings_panel,null);
            // A screen taller than the drawable keeps its native size; otherwise the height
            // becomes screen/1.08, e.g. a 720 px screen gives 666 px and the width is scaled by
            // 666 over the intrinsic height.
            if (DeviceConfig.Height > mShareBgDrawable.getIntrinsicHeight()){
                mPanelHeight = mShareBgDrawable.getIntrinsicHeight();
                mPanelWidth = mShareBgDrawable.getIntrinsicWidth();
            }else{
                // Scale the panel down to fit the screen height, keeping its aspect ratio
                mPanelHeight = (int) ((float)DeviceConfig.Height / 1.08f);
                mPanelWidth = (int) (mShareBgDrawable.getIntrinsicWidth() * ((float)mPanelHeight/(float)mShareBgDrawable.getIntrinsicHeight()));
            }
            // For a 1000 x 666 panel these come to 46, 134, 3 and 46 px.
            mPanelMargin =  (int) ((float)mPanelWidth / 21.39f);
            mPanelRMargin = (int) ((float)mPanelWidth / 7.46f);
            mPanelTMargin = (int) ((float)mPanelHeight / 201.6f);
            mPanelBMargin = (int) ((float)mPanelHeight / 14.4f);
            // Centering offsets, e.g. (1280 - 1000) / 2 = 140 left and (720 - 666) / 2 = 27 top.
            mPanelLeftMrg = (int)((float)(DeviceConfig.Width - mPanelWidth)/2f);
            mPanelTopMrg = (int)((float)(DeviceConfig.Height - mPanelHeight)/2f);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Order matters: setBtnLayoutParam sets mInnerLytHeight and mDownloadedQualityText, which
        // setSwitchingLayout reads, and setSwitchingLayout sets hdSwitchImg, which
        // setDownloadQualityStatus reads.
        setPreferencePanelParams(view);
        setBtnLayoutParam(view);
        setSwitchingLayout(view);
        SetTittleTxtLayoutParam(view);
        setCloseBtnLytParam(view);
        setDownloadQualityStatus();
    }

    private void setPreferencePanelParams(View view) {
        ImageView bgImageView;
        bgImageView = (ImageView) view.findViewById(R.id.id_preference_bg);
        bgImageView.setBackground(mShareBgDrawable);
        // Only the vertical offset is passed here, with 0 as the horizontal value, while the title
        // and scroll view add mPanelLeftMrg themselves.
        LayoutParamsHelper.INSTANCE.setRelativeLayoutParams(bgImageView,mPanelWidth,mPanelHeight,0,mPanelTopMrg);
    }

    private void setBtnLayoutParam(View view) {
        ScrollView scrollView;
        scrollView = view.findViewById(R.id.id_scrollview);
        // Splits about 68% of the panel height into five rows, e.g. (int)(666 / 1.46) = 456, then
        // 456 / 5 = 91 px by integer division.
        mInnerLytHeight = (int) (mPanelHeight / 1.46) / 5;
        // For the 1000 x 666 example this is 735 x 343 px at left 140 + 137 = 277 and top 220 + 27
        // = 247.
        LayoutParamsHelper.INSTANCE.setRelativeParams(scrollView,(int)(mPanelWidth/1.36f),(int)(mPanelHeight/1.94f), mPanelLeftMrg+(int) ((float)mPanelWidth/7.29f) ,(int)(mPanelHeight / 3.02f)+mPanelTopMrg);
        mDownloadedQualityText = (CustomTextView) view.findViewById(R.id.id_download_quality);
        CustomTextView showDownloadText;
        showDownloadText = (CustomTextView) view.findViewById(R.id.id_show_download);
        LayoutParamsHelper.INSTANCE.initParams(showDownloadText,(int)(mPanelWidth/1.89f), mInnerLytHeight);
        // A pixel text size tied to row height makes the text scale with the panel, e.g. 91 * 0.28
        // = 25.48 px.
        showDownloadText.setTextSize(TypedValue.COMPLEX_UNIT_PX,mInnerLytHeight*0.28f);
        showDownloadText.setGravity(Gravity.CENTER_VERTICAL);
        LayoutParamsHelper.INSTANCE.initParams(mDownloadedQualityText,(int)(mPanelWidth/1.89f), mInnerLytHeight);
        mDownloadedQualityText.setTextSize(TypedValue.COMPLEX_UNIT_PX,mInnerLytHeight*0.26f);
    }



    private void SetTittleTxtLayoutParam(View view) {
        TextView shareTextview;
        shareTextview = (TextView) view.findViewById(R.id.id_share_tittle_txt);
        // Uppercases the title text from the layout at runtime, using the default locale.
        shareTextview.setText(shareTextview.getText().toString().toUpperCase());
        LayoutParamsHelper.INSTANCE.setRelativeLayoutParams(shareTextview,(int)((float)mPanelWidth/1.36f),(int)((float)mPanelHeight/5.39f),
                (int)(mPanelLeftMrg + mPanelWidth / 7.4), (int)(mPanelTopMrg + mPanelHeight / 6.89f));

    }

    private void setCloseBtnLytParam(View view) {
        Drawable closeBtnDrawable;
        int closeBtnWidth, closeBtnHeight;
        closeBtnDrawable = ResourcesCompat.getDrawable(getActivity().getResources(),R.drawable.selector_clear_btn,null);
        // 10% of screen height, or 7% when DeviceRatio is below 1.5, e.g. 72 px or 50 px on a 720
        // px screen; the width keeps the drawable's aspect ratio.
        closeBtnHeight = (int) ((float)DeviceConfig.Height*0.1f);
        if (DeviceConfig.DeviceRatio < 1.5f)
            closeBtnHeight = (int) ((float)DeviceConfig.Height*0.07f);

        closeBtnWidth = (int) (GeneralUtils.setDrawableWidth(closeBtnDrawable)*((float)closeBtnHeight/(float)GeneralUtils.setDrawableHeight(closeBtnDrawable)));
        ImageButton closeBtn;
        closeBtn = (ImageButton) view.findViewById(R.id.id_close_btn);
        closeBtn.setOnClickListener(this);
        // The top value is the panel top plus mPanelHeight / 6.69 minus 40% of the button height,
        // e.g. 27 + 99.55 - 28.8 gives 97 px.
        LayoutParamsHelper.INSTANCE.setRelativeLayoutParams(closeBtn,closeBtnWidth,closeBtnHeight
                ,-(int)( mPanelRMargin+((float)closeBtnWidth/2f)),(int)(mPanelTopMrg+((float)mPanelHeight/6.69f)-((float)closeBtnHeight/2.5f)));
    }

    private void setSwitchingLayout(View view) {
        ViewGroup btnParentLyt, tempViewGroup;
        LinearLayout tempTxtLayout;
        CustomTextView tempTxtView;
        ImageView tempImageView;
        int switchHeight, switchWidth;


        hdSwitchImg = (ImageView) view.findViewById(R.id.switch_vq_hd);
        Drawable imgDrawable = ResourcesCompat.getDrawable(AppController.getInstance().getResources(),R.drawable.ic_switch_on,null);
        // Switches are 90% of row height (81 px for a 91 px row), with width scaled by the
        // drawable's aspect ratio.
        switchHeight = (int) ((float)mInnerLytHeight*0.9f);
        switchWidth = (int) (imgDrawable.getIntrinsicWidth()*((float)switchHeight/(float)(imgDrawable != null ? imgDrawable.getIntrinsicHeight():0)));
        btnParentLyt = (ViewGroup) view.findViewById(R.id.id_btn_bg_lyt);
        // Even children are option rows (label + switch), odd children are divider lines
        for (int j = 0; j < btnParentLyt.getChildCount(); j++) {
            if (j % 2 == 0) {
                tempViewGroup = (ViewGroup) btnParentLyt.getChildAt(j);
                // Rows and dividers are given the same mPanelWidth / 26 value (38 px for a 1000 px
                // panel).
                LayoutParamsHelper.INSTANCE.setLinearLayoutParams(tempViewGroup,0,ViewGroup.LayoutParams.WRAP_CONTENT, (int)((float)mPanelWidth/26f),0);
                // The HD row wraps its label in an extra LinearLayout, so its label sits one level
                // deeper than in the other rows.
                if (tempViewGroup.getId() == R.id.id_hd_video_lyt) {
                    tempTxtLayout = (LinearLayout) tempViewGroup.getChildAt(0);
                    LayoutParamsHelper.INSTANCE.setLinearLayoutParams(tempTxtLayout,(int)((float)mPanelWidth/1.9f),0);
                    tempTxtView = (CustomTextView) tempTxtLayout.getChildAt(0);
                    tempTxtView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mInnerLytHeight*0.36f);
                    // The quality label is shown only while the stored value is false.
                    if (!PreferenceData.getInstance().getBooleanData("show_download_dialog_preference_key")) {
                            mDownloadedQualityText.setVisibility(View.VISIBLE);
                    }
                }else{
                    tempTxtView = (CustomTextView) tempViewGroup.getChildAt(0);
                    LayoutParamsHelper.INSTANCE.setLinearLayoutParams(tempTxtView,(int)((float)mPanelWidth/1.9f),0);
                    tempTxtView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mInnerLytHeight*0.36f);
                    }

                // The second child of each row is its switch image, which gets both touch and
                // click handling.
                tempImageView = (ImageView) tempViewGroup.getChildAt(1);
                tempImageView.setOnTouchListener(this);
                tempImageView.setOnClickListener(this);
                LayoutParamsHelper.INSTANCE.setLinearLayoutParams(tempImageView,switchWidth,switchHeight);
            } else {
                View tempView = btnParentLyt.getChildAt(j);
                // Divider width is the label width plus the switch drawable's intrinsic width (not
                // the scaled switch width), with a height of 2 px.
                LayoutParamsHelper.INSTANCE.setLinearLayoutParams(tempView,(int)(mPanelWidth/1.9f + imgDrawable.getIntrinsicWidth()),2, (int)((float)mPanelWidth/26f),2);
            }
        }

    }

    private void setDownloadQualityStatus() {
        try {
            // An absent key counts as a first run: true is stored and the switch shows on. A
            // stored false fills the quality text and shows off, and a stored true shows on.
            if (!PreferenceData.getInstance().IsKeyContains("show_download_dialog_preference_key")) {
                PreferenceData.getInstance().setBooleanData("show_download_dialog_preference_key", true);
                hdSwitchImg.setBackgroundResource(R.drawable.ic_switch_on);
            } else {
                if (!PreferenceData.getInstance().getBooleanData("show_download_dialog_preference_key")) {
                    setmDownloadedQualityText();
                    hdSwitchImg.setBackgroundResource(R.drawable.ic_switch_off);

                } else {
                    hdSwitchImg.setBackgroundResource(R.drawable.ic_switch_on);

                }
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only ACTION_UP toggles. Returning true takes every event of the gesture, so each touch
        // sequence acts at most once.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            onToggleButtonTouch(v);
        }
        return true;
    }

    /**
     * Every tap on the switch plays the click sound, but the preference, the image and the label
     * change only when the stored value is false.
     */
    private void onToggleButtonTouch(View v) {
        if (v.getId() == R.id.switch_vq_hd) {
            SoundUtils.playSound(R.raw.gamebuttonclicked);
                if (!PreferenceData.getInstance().getBooleanData("show_download_dialog_preference_key")) {
                    hdSwitchImg.setBackgroundResource(R.drawable.ic_switch_on);
                    PreferenceData.getInstance().setBooleanData("show_download_dialog_preference_key", true);
                    // Hiding the label here mirrors setSwitchingLayout, which shows it only while
                    // the value is false.
                    mDownloadedQualityText.setVisibility(View.GONE);
                }
        }

    }

    private void setmDownloadedQualityText() {
        // getString needs the fragment to be attached, so nothing is set when it is not.
        if (isAdded()) {
            String mSelectQuality = PreferenceData.getInstance().getStringData("@selected_video_quality");
            String mSelectedQualityStr = "";

            // Maps the stored code to a localized quality word placed into the
            // download_selected_quality format, e.g. SD uses media_quality_medium; any other code
            // leaves the text empty.
            switch (mSelectQuality) {
                case "HD":
                    mSelectedQualityStr = getString(R.string.media_quality_high);
                    mSelectedQualityStr = getString(R.string.download_selected_quality, mSelectedQualityStr);
                    break;
                case "SD":
                    mSelectedQualityStr = getString(R.string.media_quality_medium);
                    mSelectedQualityStr = getString(R.string.download_selected_quality, mSelectedQualityStr);
                    break;
                case "LD":
                    mSelectedQualityStr = getString(R.string.media_quality_low);
                    mSelectedQualityStr = getString(R.string.download_selected_quality, mSelectedQualityStr);
                    break;
            }
            mDownloadedQualityText.setText(mSelectedQualityStr);
        }
    }

    @Override
    public void onClick(View v) {
        // Every click goes to onToggleButtonTouch first, which acts only for the switch id; a
        // click on the close button then notifies the listener.
        onToggleButtonTouch(v);
        switch (v.getId()) {
            case R.id.id_close_btn:
                if(mSettingsCallbackListener!=null)
                    mSettingsCallbackListener.onButtonClicked(1000);
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Replaces any earlier listener; passing null stops close notifications.
     */
    public void setCloseButtonClickedListener(SettingsCallbackListener mCloseButtonClickedListener) {
        this.mSettingsCallbackListener = mCloseButtonClickedListener;
    }
}
