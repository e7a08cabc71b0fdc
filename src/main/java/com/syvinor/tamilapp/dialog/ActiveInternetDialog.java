/*
 * Shows a full-screen dialog panel with a title, an optional plan heading, content text, one or
 * two buttons, and, for some screen codes, a checkbox row and a close button. Button taps go to a
 * BaseListener as a download or cancel callback, chosen by a numeric screen code. Callers set the
 * screen code and listener and fill the static ActiveInternetTexts fields before the view is
 * created, because onViewCreated builds the layout from them. Every size is derived from the panel
 * width and height, which SetActiveInternetBgLayout computes first from DeviceConfig and the panel
 * drawable's proportions.
 */
package com.syvinor.tamilapp.dialog;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import callbacks.BaseListener;
import logging.Logger;

import com.syvinor.tamilapp.R;
import com.syvinor.tamilapp.application.AppController;
import com.syvinor.tamilapp.customview.CustomTextView;
import com.syvinor.tamilapp.manager.ActivityNavigator;
import com.syvinor.tamilapp.manager.LayoutParamsHelper;
import com.syvinor.tamilapp.utility.DeviceConfig;
import com.syvinor.tamilapp.utility.GeneralUtils;
import com.syvinor.tamilapp.utility.PreferenceData;
import com.syvinor.tamilapp.utility.SoundUtils;

import org.jetbrains.annotations.NotNull;

/**
 * Dialog fragment whose behaviour depends on ScreenResultCode. Each button maps the code to a
 * listener callback or to a settings screen. The same code can map in opposite directions on the
 * two buttons: 150 makes button 1 call the download callback and button 2 call the cancel
 * callback, while 108 does the reverse.
 */
@SuppressLint("ValidFragment")
public class ActiveInternetDialog extends BaseDialogFragment {

    public static final String mInternetDialogTag = "InternetDialog";
    public static final String mDialogTag = "Dialog";

    /**
     * Receives the button results; set through setInfoDialogButtonClickListener and cleared by
     * unregisterListener, so it must be set before any button whose code maps to a callback is
     * tapped.
     */
    private BaseListener infoDialogListener;
    /**
     * Selects which callback each button calls, whether the checkbox row is shown (22052017 only)
     * and whether the close button appears; it is read during onViewCreated, so setScreenCode must
     * be called before the view is created.
     */
    private int ScreenResultCode;
    /**
     * Kept across calls so onCreateView inflates the layout only once and hands back the same view
     * afterwards.
     */
    private View rootView;
    /**
     * Panel size in pixels, written by SetActiveInternetBgLayout and read by every other layout
     * method, which is why that method runs first.
     */
    private int mActiveInternetPanelWidth,mActiveInternetPanelHeight;
    /**
     * Assigned in SetActiveInternetConnectNowButtonLayout; chkBoxListener changes its background,
     * so the icon follows the stored preference.
     */
    private ImageButton chkBoxImg;


    /**
     * Second-button handler: dismisses first, then plays the click sound, logs, and maps the code.
     * Codes with no case are dismissed with nothing else done; for example, 1044 dismisses and
     * then calls OnDialogDownloadBtnClickListener(1044).
     */
    private View.OnClickListener button2ClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // For 1027 the dialog stays open while the app navigates to account settings; 1028
            // does the same navigation but dismisses first.
            if (ScreenResultCode != 1027){
                getDialog().dismiss();
            }

            SoundUtils.playSound(R.raw.gamebuttonclicked);
            Logger.log("active_internet ", "ScreenResultCode 2 " + ScreenResultCode);
            // Hands the screen code back to the listener as a download or cancel action
            switch (ScreenResultCode) {
                case 150:
                    infoDialogListener.OnCancelBtnClickListener(150);
                    break;
                case 151:
                    infoDialogListener.OnCancelBtnClickListener(151);
                    break;
                case 1044:
                    infoDialogListener.OnDialogDownloadBtnClickListener(1044);
                    break;
                case 1045:
                    infoDialogListener.OnDialogDownloadBtnClickListener(1045);
                    break;
                case 8201:
                    infoDialogListener.OnCancelBtnClickListener(8201);
                    break;
                case 8202:
                    infoDialogListener.OnCancelBtnClickListener(8202);
                    break;
                case 20202:
                    infoDialogListener.OnDialogDownloadBtnClickListener(20202);
                    break;
                case 20203:
                    infoDialogListener.OnDialogDownloadBtnClickListener(20203);
                    break;
                case 108:
                    infoDialogListener.OnDialogDownloadBtnClickListener(108);
                    break;
                case 110:
                    infoDialogListener.OnCancelBtnClickListener(110);
                    break;
                case 201:
                    infoDialogListener.OnCancelBtnClickListener(201);
                    break;
                case 211:
                    infoDialogListener.OnDialogDownloadBtnClickListener(211);
                    break;
                case 900:
                    infoDialogListener.OnDialogDownloadBtnClickListener(900);
                    break;
                case 1035:
                    infoDialogListener.OnDialogDownloadBtnClickListener(1035);
                    break;
                case 1037:
                    infoDialogListener.OnDialogDownloadBtnClickListener(1037);
                    break;
                case 1039:
                    infoDialogListener.OnDialogDownloadBtnClickListener(1039);
                    break;
                case 1806:
                    infoDialogListener.OnDialogDownloadBtnClickListener(1806);
                    break;
                case 40003:
                    infoDialogListener.OnDialogDownloadBtnClickListener(40003);
                    break;
                case 201827:
                    infoDialogListener.OnCancelBtnClickListener(201827);
                    break;
                case 22052017:
                    infoDialogListener.OnCancelBtnClickListener(22052017);
                    break;
                // ScreenResultCode equals 1026 here, so this passes the same value as a literal
                // would.
                case 1026:
                    infoDialogListener.OnDialogDownloadBtnClickListener(ScreenResultCode);
                    break;
                // Codes 1027 and 1028 do not notify the listener at all; they only open account
                // settings through ActivityNavigator.
                case 1027:
                    ActivityNavigator.getInstance().setNavigation2AccountSettings(getActivity());
                    break;
                case 1028:
                    ActivityNavigator.getInstance().setNavigation2AccountSettings(getActivity());
                    break;
                case 1030:
                    infoDialogListener.OnDialogDownloadBtnClickListener(1030);
                    break;
                case 1031:
                    infoDialogListener.OnDialogDownloadBtnClickListener(1031);
                    break;
                case 1032:
                    infoDialogListener.OnDialogDownloadBtnClickListener(1032);
                    break;
                case 10006:
                    infoDialogListener.OnCancelBtnClickListener(10006);
                    break;
                case 10007:
                    infoDialogListener.OnDialogDownloadBtnClickListener(10007);
                    break;
                case 10008:
                    infoDialogListener.OnDialogDownloadBtnClickListener(10008);
                    break;
                case 10009:
                    infoDialogListener.OnDialogDownloadBtnClickListener(10009);
                    break;
                case 201810:
                    infoDialogListener.OnDialogDownloadBtnClickListener(201810);
                    break;
                case 201811:
                    infoDialogListener.OnDialogDownloadBtnClickListener(201811);
                    break;
                case 201812:
                    infoDialogListener.OnDialogDownloadBtnClickListener(201812);
                    break;
                case 201813:
                    infoDialogListener.OnDialogDownloadBtnClickListener(201813);
                    break;
                case 201814:
                    infoDialogListener.OnDialogDownloadBtnClickListener(201814);
                    break;
                case 201815:
                    infoDialogListener.OnDialogDownloadBtnClickListener(201815);
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * Shared by the checkbox row and its icon. It reads the stored "DontShowSubsExpDialog" flag
     * rather than a local field, flips it, and shows the matching icon: stored true becomes false
     * with the normal icon, otherwise true with the active icon.
     */
    private View.OnClickListener chkBoxListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            SoundUtils.playSound(R.raw.gamebuttonclicked);

            if (PreferenceData.getInstance().getBooleanData("DontShowSubsExpDialog")) {

                PreferenceData.getInstance().setBooleanData("DontShowSubsExpDialog", false);
                chkBoxImg.setBackground(ContextCompat.getDrawable(v.getContext(), R.drawable.ic_preference_check_box_normal));

            } else {

                PreferenceData.getInstance().setBooleanData("DontShowSubsExpDialog", true);
                chkBoxImg.setBackground(ContextCompat.getDrawable(v.getContext(), R.drawable.ic_preference_check_box_active));
            }
        }
    };



    /**
     * First-button handler, mirroring the second: it dismisses unless the code is 201827, then
     * logs, plays the sound, and maps the code; codes with no case are only dismissed.
     */
    private View.OnClickListener button1ClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // For 201827 the dialog stays open and the download callback fires. For 1027 the
            // dialog is dismissed before the app navigates to Wi-Fi settings, unlike the second
            // button's 1027 case.
            if (ScreenResultCode != 201827){
                getDialog().dismiss();
            }

            Logger.log("active_internet ", "ScreenResultCode 1 " + ScreenResultCode);
            SoundUtils.playSound(R.raw.gamebuttonclicked);
            // Hands the screen code back to the listener as a download or cancel action
            switch (ScreenResultCode) {

                case 107:
                    infoDialogListener.OnDialogDownloadBtnClickListener(107);
                    break;
                case 108:
                    infoDialogListener.OnCancelBtnClickListener(108);
                    break;
                case 109:
                    infoDialogListener.OnDialogDownloadBtnClickListener(109);
                    break;
                case 110:
                    infoDialogListener.OnDialogDownloadBtnClickListener(110);
                    break;
                case 150:
                    infoDialogListener.OnDialogDownloadBtnClickListener(150);
                    break;
                case 151:
                    infoDialogListener.OnDialogDownloadBtnClickListener(151);
                    break;
                case 200:
                    infoDialogListener.OnDialogDownloadBtnClickListener(ScreenResultCode);
                    break;
                case 201:
                    infoDialogListener.OnDialogDownloadBtnClickListener(201);
                    break;
                case 211:
                    infoDialogListener.OnCancelBtnClickListener(211);
                    break;
                case 1026:
                    infoDialogListener.OnCancelBtnClickListener(ScreenResultCode);
                    break;
                case 1027:
                    ActivityNavigator.getInstance().setNavigation2wifiSettings(getActivity());
                    break;
                case 1030:
                    infoDialogListener.OnCancelBtnClickListener(1030);
                    break;
                case 1031:
                    infoDialogListener.OnCancelBtnClickListener(1031);
                    break;
                case 1032:
                    infoDialogListener.OnCancelBtnClickListener(1032);
                    break;
                case 1034:
                    infoDialogListener.OnCancelBtnClickListener(1034);
                    break;
                case 1035:
                    infoDialogListener.OnCancelBtnClickListener(1035);
                    break;
                case 1036:
                    infoDialogListener.OnDialogDownloadBtnClickListener(1036);
                    break;
                case 1037:
                    infoDialogListener.OnCancelBtnClickListener(1037);
                    break;
                case 1039:
                    infoDialogListener.OnDialogDownloadBtnClickListener(1039);
                    break;
                case 1045:
                    infoDialogListener.OnCancelBtnClickListener(1045);
                    break;
                case 4000:
                    infoDialogListener.OnCancelBtnClickListener(4000);
                    break;
                case 8201:
                    infoDialogListener.OnDialogDownloadBtnClickListener(8201);
                    break;
                case 8202:
                    infoDialogListener.OnDialogDownloadBtnClickListener(8202);
                    break;
                case 10006:
                    infoDialogListener.OnDialogDownloadBtnClickListener(10006);
                    break;
                case 10007:
                    infoDialogListener.OnCancelBtnClickListener(10007);
                    break;
                case 10008:
                    infoDialogListener.OnCancelBtnClickListener(10008);
                    break;
                case 10009:
                    infoDialogListener.OnCancelBtnClickListener(10009);
                    break;
                case 20201:
                    infoDialogListener.OnCancelBtnClickListener(20201);
                    break;
                case 20202:
                    infoDialogListener.OnCancelBtnClickListener(20202);
                    break;
                case 20203:
                    infoDialogListener.OnCancelBtnClickListener(20203);
                    break;
                case 20204:
                    infoDialogListener.OnCancelBtnClickListener(20204);
                    break;
                case 201810:
                    infoDialogListener.OnCancelBtnClickListener(201810);
                    break;
                case 201811:
                    infoDialogListener.OnCancelBtnClickListener(201811);
                    break;
                case 201815:
                    infoDialogListener.OnCancelBtnClickListener(201815);
                    break;
                case 201827:
                    infoDialogListener.OnDialogDownloadBtnClickListener(201827);
                    break;
                case 22052017:
                    infoDialogListener.OnDialogDownloadBtnClickListener(22052017);
                    break;
                case 29012018:
                    infoDialogListener.OnDialogDownloadBtnClickListener(29012018);
                    break;
                default:
                    break;
            }

        }
    };

    /**
     * Order matters: the background step sets mActiveInternetPanelWidth and
     * mActiveInternetPanelHeight, which the title, content, button and close-button steps all
     * scale from.
     */
    private void InitializeLayoutView() {

        SetActiveInternetBgLayout();

        SetActiveInternetTittleLayout();

        SetActiveInternetContentLayout();

        SetActiveInternetConnectNowButtonLayout();

        setCloseBtnParams();
    }

    /**
     * When DeviceRatio exceeds mDefaultRatio the panel height is fixed and the width follows the
     * drawable's proportions; otherwise the width is fixed and the height follows. Example: Height
     * 1080 gives 1080/1.3 = 830; with a drawable reported as 400x300, the width is 830/300*400 =
     * 1106.
     */
    private void SetActiveInternetBgLayout() {

        Drawable activeInternetBgDrawable = ContextCompat.getDrawable(rootView.getContext(), R.drawable.ic_active_internet_panel);

        if(DeviceConfig.DeviceRatio > DeviceConfig.mDefaultRatio) {
            mActiveInternetPanelHeight = (int)((float)DeviceConfig.Height / 1.3F);
            mActiveInternetPanelWidth = (int)((float) mActiveInternetPanelHeight /GeneralUtils.setDrawableHeight(activeInternetBgDrawable) * GeneralUtils.setDrawableWidth(activeInternetBgDrawable));
        }else {
            mActiveInternetPanelWidth = (int)((float)DeviceConfig.Width / 1.2F);
            mActiveInternetPanelHeight = (int)((float) mActiveInternetPanelWidth /GeneralUtils.setDrawableWidth(activeInternetBgDrawable) *GeneralUtils.setDrawableHeight(activeInternetBgDrawable));
        }

        // Centres the panel on the screen: with Width 1920 and Height 1080, the 1106x830 panel
        // gets left 407 and top 125.
        int left = (int)((DeviceConfig.Width - mActiveInternetPanelWidth) / 2F);
        int top = (int)((DeviceConfig.Height - mActiveInternetPanelHeight) / 2F);

        RelativeLayout fullLayout = (RelativeLayout) rootView.findViewById(R.id.id_active_internet_full_lyt);
        fullLayout.setBackground(activeInternetBgDrawable);

        LayoutParamsHelper.INSTANCE.setRelativeLayoutParams(fullLayout,mActiveInternetPanelWidth,mActiveInternetPanelHeight,left,top);
    }

    /**
     * Sizes the button row, checkbox row and labels. The whole body is inside one try, so an
     * exception part-way (for example, a failed cast of a child view) is printed and the remaining
     * steps, including the click-listener wiring, are not done.
     */
    private void SetActiveInternetConnectNowButtonLayout() {

        try {
            Drawable buttonBgDrawable = ContextCompat.getDrawable(requireActivity(), R.drawable.white_plain_button_normal);


            // Example with panel height 830: height = 153 and row height = 130. A button drawable
            // of 200x100 intrinsic size gives width 260 and spacing 26.
            int height = (int) ((float) mActiveInternetPanelHeight / 5.40F);
            int collectionLayoutHeight = (int) (height * 0.85F);
            int width = (int)((float) collectionLayoutHeight / buttonBgDrawable.getIntrinsicHeight() * buttonBgDrawable.getIntrinsicWidth());
            int btnSpacing = (int) ( width * 0.10f);

            LinearLayout connectNowBtnLayout = (LinearLayout) rootView.findViewById(R.id.id_active_internet_connect_lyt);

            // The row is always sized for two buttons plus spacing, 546 in the example, even when
            // only one button ends up visible.
            int collectionLayoutWidth = (width * 2) + btnSpacing;

            // The left margin divides the free width by 1.41 rather than 2, which places the row
            // right of centre: (1106-546)/1.41 = 397. The top margin is half the row height, 65.
            LayoutParamsHelper.INSTANCE.initParams(
                    connectNowBtnLayout,
                    collectionLayoutWidth,
                    collectionLayoutHeight,
                    (int)((float)(mActiveInternetPanelWidth - collectionLayoutWidth) / 1.41F),
                    (int)((float)collectionLayoutHeight * 0.50F));

            LinearLayout chkBoxLayout = (LinearLayout) rootView.findViewById(R.id.id_prefs_check_box_txt_lyt);
            // The checkbox row is about half the panel width and half the button height, with its
            // top placed height/1.8 above the panel's bottom edge.
            LayoutParamsHelper.INSTANCE.setRelativeLayoutParams(chkBoxLayout, (int)((float)mActiveInternetPanelWidth / 1.89F),height / 2 ,(int) ((float)(mActiveInternetPanelWidth - (mActiveInternetPanelWidth / 1.89F)) / 1.40F), (int)((float)(mActiveInternetPanelHeight) - ((float) height / 1.80F)));

            chkBoxLayout.setOnClickListener(chkBoxListener);

            // Only code 22052017 makes the row visible; for other codes the row keeps whatever
            // visibility the layout file gives it.
            if(22052017 == getScreenResultCode()) {
                chkBoxLayout.setVisibility(View.VISIBLE);
            }

            int textTopMargin = (int) (collectionLayoutHeight / 23.6f);
            int txtHeight = (int) (collectionLayoutHeight / 1.30f);
            int txtWidth = (int) (width / 1.240f);

            // An empty or null second label selects the one-button layout. The first child is
            // tinted and labelled, and the second child is hidden with GONE so it takes no space.
            if (GeneralUtils.isNullOrEmpty(ActiveInternetTexts.mActiveInternetConnectBtn2Txt)) {

                RelativeLayout button1Layout = (RelativeLayout) connectNowBtnLayout.getChildAt(0);
                LayoutParamsHelper.INSTANCE.setLinearLayoutParams(button1Layout,width,collectionLayoutHeight);
                // MULTIPLY blends the alert-button colour into the white button background.
                button1Layout.getBackground().setColorFilter(ContextCompat.getColor(getActivity(), R.color.clr_alert_dialog_button),
                        PorterDuff.Mode.MULTIPLY);

                CustomTextView button1Txt = (CustomTextView) button1Layout.getChildAt(0);
                LayoutParamsHelper.INSTANCE.setRelativeLayoutParams(button1Txt,txtWidth, txtHeight, 0, textTopMargin);
                // Unit 0 is TypedValue.COMPLEX_UNIT_PX, so this size is raw pixels: 42% of the
                // label height.
                button1Txt.setAutoTextSize(0,(float) txtHeight * 0.42f);
                button1Txt.setText(ActiveInternetTexts.mActiveInternetConnectBtn1Txt);

                connectNowBtnLayout.getChildAt(1).setVisibility(View.GONE);

            } else {

                // Two-button layout: each child gets the same size, and every child after the
                // first gets btnSpacing as an extra argument. Labels use 38% of the label height
                // through setTextSize, whereas the one-button case uses setAutoTextSize at 42%.
                for (int i = 0; i < connectNowBtnLayout.getChildCount(); i++) {

                    RelativeLayout btnLayout = (RelativeLayout) connectNowBtnLayout.getChildAt(i);
                    LayoutParamsHelper.INSTANCE.setLinearLayoutParams(btnLayout, width, collectionLayoutHeight, i > 0 ? btnSpacing : 0);
                    btnLayout.getBackground().setColorFilter(ContextCompat.getColor(getActivity(), R.color.clr_alert_dialog_button),
                            PorterDuff.Mode.MULTIPLY);

                    CustomTextView connectBtnTxt = (CustomTextView) btnLayout.getChildAt(0);
                    LayoutParamsHelper.INSTANCE.setRelativeLayoutParams(connectBtnTxt, txtWidth,  txtHeight, 0, textTopMargin);
                    connectBtnTxt.setTextSize(0,(float)txtHeight * 0.38f);

                    if (i == 0) {
                        connectBtnTxt.setText(ActiveInternetTexts.mActiveInternetConnectBtn1Txt);
                    } else {
                        connectBtnTxt.setText(ActiveInternetTexts.mActiveInternetConnectBtn2Txt);
                    }
                }
            }

            // Both listeners are attached by id in both branches, so the hidden second button
            // still has its handler.
            rootView.findViewById(R.id.id_active_internet_connect_btn1).setOnClickListener(button1ClickListener);
            rootView.findViewById(R.id.id_active_internet_connect_btn2).setOnClickListener(button2ClickListener);

            chkBoxImg = (ImageButton) rootView.findViewById(R.id.id_preference_check_box_img_btn);

            // The checkbox icon is square, height/2.4 on each side (63 when height is 153), and
            // height/10 is passed as the last argument.
            int imgHeight = (int) (height / 2.40f);
            int callbackImgParamsLeftMargin = (height / 10);
            LayoutParamsHelper.INSTANCE.setLinearLayoutParams(chkBoxImg, imgHeight, imgHeight, 0, 0, callbackImgParamsLeftMargin);

            chkBoxImg.setOnClickListener(chkBoxListener);

            CustomTextView txtTxt = (CustomTextView) rootView.findViewById(R.id.id_remember_my_prefs_txt);

            // The label comes from a string resource, not from ActiveInternetTexts, so it is the
            // same for every screen code.
            txtTxt.setText(getResources().getString(R.string.dont_show_subs_exp_notify_txt));
            txtTxt.setAutoTextSize(0,height / 3.5f);


        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Example with a 1106x830 panel: the content box is 585x436, its left margin is
     * (1106-585.19)/1.4 = 372 and its top margin is 830/3.64 = 228. The title gets 35% of the
     * height and the content gets 65%.
     */
    private void SetActiveInternetContentLayout() {

        LinearLayout contentLayout = (LinearLayout) rootView.findViewById(R.id.id_active_internet_inner_lyt);

        int height = (int) ((float) mActiveInternetPanelHeight / 1.90f);
        int width = (int) ((float) mActiveInternetPanelWidth / 1.890f);

        LayoutParamsHelper.INSTANCE.setRelativeLayoutParams(contentLayout, width, height, (int) ((float) (mActiveInternetPanelWidth - (mActiveInternetPanelWidth / 1.890f)) / 1.40f), (int) ((float) mActiveInternetPanelHeight / 3.64f));

        CustomTextView planTittle = (CustomTextView) rootView.findViewById(R.id.id_active_internet_inner_tittle_txt);
        CustomTextView planContent = (CustomTextView) rootView.findViewById(R.id.id_active_internet_inner_content_txt);

        LayoutParamsHelper.INSTANCE.setLinearLayoutParams(planTittle, width,((int)(height * 0.35f)));
        LayoutParamsHelper.INSTANCE.setLinearLayoutParams(planContent, width,((int)(height * 0.65f)));
        planContent.setText(ActiveInternetTexts.mActiveInternetPlanContent);
        // The content text and its size are set before the branch, so they apply whether or not a
        // plan title exists.
        planContent.setAutoTextSize(0,height * 0.125F);

        // With no plan title, the title view is hidden and the content is centred and recoloured.
        // The container and content are re-laid with a width argument of 0 and about 65% of the
        // height.
        if (GeneralUtils.isNullOrEmpty(ActiveInternetTexts.mActiveInternetPlan)) {

            planTittle.setVisibility(View.GONE);
            planContent.setGravity(Gravity.CENTER);
            LayoutParamsHelper.INSTANCE.setRelativeLayoutParams(contentLayout,0,((int)(height * 0.65f)));
            LayoutParamsHelper.INSTANCE.setLinearLayoutParams(planContent,0, (int) ((float) height * 0.630f));
            planContent.setTextColor(ContextCompat.getColor(requireActivity(), R.color.clr_app_features_dlg_bullet));

        } else {

            // Every property is set explicitly in this branch, so the view reaches its plan-title
            // state regardless of what the other branch did before.
            planTittle.setVisibility(View.VISIBLE);
            planContent.setGravity(Gravity.CENTER_HORIZONTAL);
            planTittle.setText(ActiveInternetTexts.mActiveInternetPlan);
            planTittle.setAutoTextSize(0,height * 0.130F);
            planContent.setTextColor(ContextCompat.getColor(requireActivity(), android.R.color.white));
        }


    }

    /**
     * Example with a 1106x830 panel: the title box is 691x149, at left (1106-691.25)/1.3 = 319 and
     * top 830/11.39 = 72.
     */
    private void SetActiveInternetTittleLayout() {

        RelativeLayout tittleLayout = (RelativeLayout) rootView.findViewById(R.id.id_active_internet_lyt);
        LayoutParamsHelper.INSTANCE.setRelativeLayoutParams(tittleLayout, (int) ((float) mActiveInternetPanelWidth / 1.60f), (int) ((float) mActiveInternetPanelHeight / 5.55f), (int) ((float) (mActiveInternetPanelWidth - (mActiveInternetPanelWidth / 1.60f)) / 1.30f), (int) ((float) mActiveInternetPanelHeight / 11.390f));

        CustomTextView tittleTxt = (CustomTextView) rootView.findViewById(R.id.id_active_internet_tittle_txt);
        LayoutParamsHelper.INSTANCE.setRelativeLayoutParams(tittleTxt, (int) ((float) mActiveInternetPanelWidth / 1.60f), (int) ((float) mActiveInternetPanelHeight / 5.55f));
        // Computed from the unrounded title height: 830/5.55*0.43 = 64 px; unit 0 in setTextSize
        // means pixels.
        int textSize = (int)(mActiveInternetPanelHeight / 5.55f * 0.43f);
        tittleTxt.setTextSize(0,textSize);
        tittleTxt.setText(ActiveInternetTexts.mActiveInternetTittle);

    }

    private void setCloseBtnParams() {

        // Only these four codes show a close button; for others the button keeps its layout-file
        // state and gets no listener.
        if(getScreenResultCode() == 29012018
                || getScreenResultCode() == 201811
                || getScreenResultCode() == 8202
                || getScreenResultCode() == 109 ) {

            Drawable closeDrawable = ContextCompat.getDrawable(AppController.getInstance().getApplicationContext(), R.drawable.selector_clear_btn);

            // The button takes 10% of the screen height, or 7% when DeviceRatio is below 1.5, with
            // its width taken from the drawable's proportions.
            int imageHeight = (int) (DeviceConfig.Height * 0.1f);
            if (DeviceConfig.DeviceRatio < 1.5f) {
                imageHeight = (int) (DeviceConfig.Height * 0.07f);
            }

            int imageWidth = (int) ((float)imageHeight / GeneralUtils.setDrawableHeight(closeDrawable)
                    * GeneralUtils.setDrawableWidth(closeDrawable));

            // Centres the button horizontally on the panel's right edge: panel left 407 + 1106 -
            // 108/2 = 1459 for a 108-wide image. The top margin aligns it with the panel's top
            // edge, 125.
            int leftMargin = (int) ((DeviceConfig.Width - mActiveInternetPanelWidth) / 2F + mActiveInternetPanelWidth - imageWidth / 2F);
            int topMargin = (int) ((DeviceConfig.Height - mActiveInternetPanelHeight) / 2F);

            ImageButton imgButton = (ImageButton) rootView.findViewById(R.id.id_close_btn);

            LayoutParamsHelper.INSTANCE.setRelativeLayoutParams(imgButton, imageWidth, imageHeight, leftMargin, topMargin);

            imgButton.setVisibility(View.VISIBLE);

            imgButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SoundUtils.playSound(R.raw.gamebuttonclicked);
                    // Dismisses for all four codes, but only 29012018 also reports a cancel, and
                    // only when a listener is still registered.
                    dismiss();
                    if (infoDialogListener != null && getScreenResultCode() == 29012018) {
                        infoDialogListener.OnCancelBtnClickListener(29012018);
                    }
                }
            });
        }
    }

    @Override
    public void onCreate(Bundle outState) {
        super.onCreate(outState);
        // 2 is DialogFragment.STYLE_NO_FRAME; setStyle has to run in onCreate, before the dialog
        // is built, to take effect.
        setStyle(2, R.style.MY_DIALOG);
    }

    @Override
    public View onCreateView(@NotNull LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view itself.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.dialog_active_internet, parent, false);
        }

        return rootView;
    }

    @Override
    public void onStart() {

        super.onStart();

        // Makes the window transparent and full-screen with no animation, so the panel margins
        // computed from DeviceConfig place it on the screen. setCancelable(false) means back
        // presses and outside touches do not close it; only the buttons do.
        try {
            if (getDialog() != null && getDialog().getWindow() != null) {
                getDialog().getWindow().setWindowAnimations(0);
                getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                getDialog().setCancelable(false);
                getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onViewCreated(@NotNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Builds the layout each time the view is created, reading ScreenResultCode and the static
        // texts at that moment.
        InitializeLayoutView();
    }

    /**
     * Drops the listener reference so the fragment no longer holds the caller; callbacks triggered
     * after this find no listener.
     */
    public void unregisterListener() {
        if (infoDialogListener != null) {
            infoDialogListener = null;
        }
    }


    //Static class holding the texts shown in the dialog
    public static class ActiveInternetTexts{

        /**
         * Static fields shared by every instance; they keep their values until reassigned, so each
         * caller should set all of them before showing the dialog.
         */
        public static String mActiveInternetTittle ;
        /**
         * A null or empty value hides the plan title and switches the content to the centred
         * style.
         */
        public static String mActiveInternetPlan ;
        public static String mActiveInternetPlanContent ;
        public static String mActiveInternetConnectBtn1Txt ;
        /**
         * A null or empty value switches the dialog to the one-button layout.
         */
        public static String mActiveInternetConnectBtn2Txt ;
    }


    public int getScreenResultCode() {
        return ScreenResultCode;
    }

    public void setInfoDialogButtonClickListener(BaseListener baseListener) {
        infoDialogListener = baseListener;
    }

    /**
     * Must be called before the view is created; a later change still affects which callback the
     * button handlers use, but not the layout already built.
     */
    public void setScreenCode(int _ScreenResultCode) {
        ScreenResultCode = _ScreenResultCode;
    }
}
