/*
 * Full-screen dialog where the user picks a download quality, either for one video or as a general
 * default when no video id is given. onCreate reads videoId and videoTitle from the arguments,
 * onCreateView inflates the layout into rootView, and onViewCreated builds it. Most sizes come
 * from a panel size derived from DeviceConfig.Height, and one button is created per entry of a
 * string array. A non-empty videoId switches on the title, thumbnail, per-quality file sizes and a
 * preference checkbox. Choosing a quality checks connectivity, stores LD, SD or HD in preferences,
 * notifies the listener and dismisses; a static flag blocks a second show while one is open.
 */
package com.syvinor.tamilapp.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.viewmodel.CreationExtras;

import com.syvinor.tamilapp.R;
import com.syvinor.tamilapp.customview.CustomTextDesign;
import com.syvinor.tamilapp.customview.CustomTextView;
import com.syvinor.tamilapp.manager.AnalyticsManager;
import com.syvinor.tamilapp.manager.LayoutParamsHelper;
import com.syvinor.tamilapp.manager.SharedComponentsManager;
import com.syvinor.tamilapp.model.VideoLibrary;
import com.syvinor.tamilapp.model.VideoPropertyVO;
import com.syvinor.tamilapp.utility.DeviceConfig;
import com.syvinor.tamilapp.utility.GeneralUtils;
import com.syvinor.tamilapp.utility.GlideImageLoader;
import com.syvinor.tamilapp.utility.NetworkUtils;
import com.syvinor.tamilapp.utility.PreferenceData;
import com.syvinor.tamilapp.utility.SoundUtils;
import com.syvinor.tamilapp.utility.StorageUtils;

import java.util.Locale;

import logging.Logger;
import org.jetbrains.annotations.NotNull;
import resourceutil.DrawableHelper;

public class DownloadSizeDialogFragment extends BaseDialogFragment implements View.OnClickListener {
    public static final String mDialogTag = "DataUsageDialogFragment";
    /**
     * Static, so it is shared by every instance: show() sets it and onDismiss() clears it, which
     * keeps a second instance from opening while one is displayed.
     */
    private static boolean isShown = false;
    /**
     * Computed in setBackgroundBg; every later sizing step reads these two fields, so they are
     * zero until that method runs.
     */
    private int mPanelWidth;
    private int mPanelHeight;
    /**
     * Loaded only when videoId is non-empty, which is also the only case where the checkbox is
     * made visible.
     */
    private Drawable mCheckBoxNormal;
    private Drawable mCheckBoxActive;
    private View rootView;
    private DownloadSizeDialogListener mDownloadSizeDialogListener;
    /**
     * Checkbox state, toggled in onClick; when true a quality choice sends an analytics event and
     * turns the show-dialog preference off.
     */
    private boolean isNeedToShow = false;
    private ImageButton chkPref;
    private String videoId;
    private String videoTitle;
    /**
     * Comma-split sizes from VideoLibrary; entry i is shown under button i.
     */
    private String[] videoSizes;

    /**
     * The order matters because setBackgroundBg sets the panel size that the other steps scale
     * from. Any exception stops the remaining steps and is only printed, leaving the view partly
     * laid out.
     */
    private void InitializeLayoutView() {
        try {

            setBackgroundBg();
            setTextLabels();
            Logger.debug("Videoid", "->" + videoId + ", InitializeLayoutView->" + videoTitle);
            if (!GeneralUtils.isNullOrEmpty(videoId)) {

                mCheckBoxActive = ContextCompat.getDrawable(getActivity(), R.drawable.ic_preference_check_box_active);
                mCheckBoxNormal = ContextCompat.getDrawable(getActivity(), R.drawable.ic_preference_check_box_normal);

                setImagePanel();
                setPreferencesParams();
            }
            setDownloadButtons();
            setCloseButtonParams();

            setAvailableLabelParams();


        } catch (Exception exception) {
            exception.printStackTrace();

        }
    }

    private void setAvailableLabelParams() {

        CustomTextView txtAvailLbl = (CustomTextView) rootView.findViewById(R.id.txt_avail_lbl);

        // getString inserts the formatted free space into the message after commas are turned into
        // dots.
        String avail_space = StorageUtils.formatSize(StorageUtils.getInstance().getAvailableMemory());

        String txtAvailaSpace = String.format(getString(R.string.download_free_space_msg, avail_space.replace(",", ".")), Locale.ENGLISH);

        Logger.debug("mpanelheight", "->" + avail_space + ", format:: " + txtAvailaSpace);
        txtAvailLbl.setText(txtAvailaSpace);
        // Text is 3.2% of the screen height in pixels; a 1080 px height gives 34.56 px.
        txtAvailLbl.setTextSize(TypedValue.COMPLEX_UNIT_PX, DeviceConfig.Height * 0.032f);
        LinearLayout.LayoutParams txtAvailLblParams = (LinearLayout.LayoutParams)txtAvailLbl.getLayoutParams();
        // With a video the label sits 0.8% of the panel height below the buttons, otherwise 7.5%,
        // since the generic layout has fewer rows above it.
        if(!GeneralUtils.isNullOrEmpty(videoId))
            txtAvailLblParams.topMargin = (int)(mPanelHeight* 0.008f);
        else
            txtAvailLblParams.topMargin = (int)(mPanelHeight* 0.075f);

        Logger.debug("mpanelheight","->"+mPanelHeight+", "+mPanelWidth+" mem:"+ StorageUtils.getInstance().getAvailableMemory());

    }

    private void setBackgroundBg() {

        LinearLayout relativeBgLayout = rootView.findViewById(R.id.id_download_sizes_bg);

        // The panel is taller when a video is shown. On a 1080 px screen that gives height 950 and
        // width (int)(950 × 1.3595) = 1291; without a video it gives 810 and 1101.
        if (!GeneralUtils.isNullOrEmpty(videoId))
            mPanelHeight = (int) (DeviceConfig.Height * 0.88f);
        else
            mPanelHeight = (int) (DeviceConfig.Height * 0.75f);

        mPanelWidth = (int) (mPanelHeight * 1.3595);
        LayoutParamsHelper.INSTANCE.setRelativeParams(relativeBgLayout, mPanelWidth, mPanelHeight);
    }

    private void setCloseButtonParams() {
        Drawable drawable = DrawableHelper.Companion.getDrawable(getActivity(), R.drawable.selector_clear_btn);
        int imgBtnHeight = (int) (DeviceConfig.Height * 0.1f);
        // Height is 10% of the screen, and the width keeps the drawable's proportions as reported
        // by the two GeneralUtils helpers.
        int imgBtnWidth = (int) ((float) imgBtnHeight / GeneralUtils.setDrawableHeight(drawable) * GeneralUtils.setDrawableWidth(drawable));
        ImageButton imgBtnClose = rootView.findViewById(R.id.id_close_btn);
        imgBtnClose.setOnClickListener(this);
        // (screen height − panel height)/2 − half the button height; with 1080, 950 and a 108 px
        // button this is 65 − 54 = 11.
        int margin = (DeviceConfig.Height - mPanelHeight)/2 - (imgBtnHeight/2);
        LayoutParamsHelper.INSTANCE.setRelativeParams(imgBtnClose, imgBtnWidth, imgBtnHeight, -(int)(imgBtnWidth/2f), margin);

    }

    private void setDownloadButtons() {
        if (!GeneralUtils.isNullOrEmpty(videoId)) {
            // Sizes are fetched only for a real video id; otherwise videoSizes stays null and the
            // size texts are skipped.
            videoSizes = VideoLibrary.getInstance().getVideoPropertyList(videoId).getVideoSizes().split(",");
        }

        LinearLayout lytDownloadLayout = rootView.findViewById(R.id.lyt_btn_list);
        LinearLayout.LayoutParams layoutParamsLyt = (LinearLayout.LayoutParams) lytDownloadLayout.getLayoutParams();
        layoutParamsLyt.width = mPanelWidth;
        // The default top gap of 8.6% of the panel is replaced by 2.54% when a video is shown.
        layoutParamsLyt.topMargin = (int) (mPanelHeight * 0.086);
        if (!GeneralUtils.isNullOrEmpty(videoId))
            layoutParamsLyt.topMargin = (int) (mPanelHeight * 0.0254);

        LayoutParamsHelper.INSTANCE.setLinearLayoutParams(lytDownloadLayout,
                mPanelWidth, 0, 0, (int) (mPanelHeight * ((!GeneralUtils.isNullOrEmpty(videoId)) ? 0.0234 : 0.066))
        );

        // onClick maps ids 500, 501 and 502 to LD, SD and HD, so the first three entries of this
        // array line up with those qualities in order.
        String[] downloadSizeList = getResources().getStringArray(R.array.download_sizes_desc);

        Activity activity = getActivity();

        // Button ids are 500 + index; icon and label ids are offset by twice and three times the list length
        for (int index = 0; index < downloadSizeList.length; index++) {

            // Each button is a RelativeLayout holding an icon plus a text block, and its id is
            // what onClick switches on.
            RelativeLayout relativeLayout = new RelativeLayout(activity);
            lytDownloadLayout.addView(relativeLayout);
            relativeLayout.setGravity(Gravity.CENTER);
            relativeLayout.setBackgroundResource(R.drawable.selector_button_download);
            relativeLayout.setId(500 + index);
            relativeLayout.setOnClickListener(this);
            // Example: panel height 950 gives a 131 px button, with width (int)(131 × 2.295) =
            // 300.
            int downloadBtnHeight = (int) (mPanelHeight * 0.138f);
            int downloadBtnWidth = (int) (downloadBtnHeight * 2.295f);
            LayoutParamsHelper.INSTANCE.setLinearLayoutParams(relativeLayout,
                    downloadBtnWidth, downloadBtnHeight,
                    ((index == 0) ? index : (int) (DeviceConfig.Width * 0.022f)), 0);

            ImageView imageView = new ImageView(activity);
            // With three entries, the icon of button 1 gets 507 and its label 510, so neither
            // collides with button ids 500–502.
            imageView.setId(downloadSizeList.length * 2 + 500 + index);
            imageView.setBackgroundResource(R.drawable.download_sizes);
            relativeLayout.addView(imageView);

            LayoutParamsHelper.INSTANCE.setRelativeLayoutParams(imageView,
                    (int) (mPanelHeight * 0.051f), (int) (mPanelHeight * 0.051f)
            );
            LayoutParamsHelper.INSTANCE.addRule(imageView, RelativeLayout.CENTER_VERTICAL, -1);

            RelativeLayout lytDesc = new RelativeLayout(activity);
            lytDesc.setLayoutParams(new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT)
            );
            LayoutParamsHelper.INSTANCE.setRelativeLayoutParams(lytDesc,
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    (int) (downloadBtnWidth * 0.066f),
                    0);
            // RIGHT_OF refers to the icon's id, which is why the icon needs a unique id within the
            // button.
            LayoutParamsHelper.INSTANCE.addRule(lytDesc, RelativeLayout.RIGHT_OF,
                    downloadSizeList.length * 2 + 500 + index);
            LayoutParamsHelper.INSTANCE.addRule(lytDesc, RelativeLayout.CENTER_VERTICAL, -1);

            relativeLayout.addView(lytDesc);

            CustomTextView customTextView = new CustomTextView(activity);
            customTextView.setLayoutParams(new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT)
            );
            customTextView.setText(downloadSizeList[index]);
            // The label needs an id so the size text can be placed BELOW it.
            customTextView.setId(downloadSizeList.length * 3 + 500 + index);
            customTextView.setTextColor(getResources().getColor(android.R.color.white));
            customTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (downloadBtnHeight * 0.30f));
            lytDesc.addView(customTextView);

            // A size is shown only for indexes that videoSizes has an entry for.
            if (!GeneralUtils.isNullOrEmpty(videoId) && videoSizes!=null && videoSizes.length>index) {

                CustomTextView videoSizeTxt = new CustomTextView(activity);
                videoSizeTxt.setText(getString(R.string.video_sizes, videoSizes[index]));
                videoSizeTxt.setTextColor(getResources().getColor(android.R.color.white));
                // Size text is 2.5% of the panel height, smaller than the label's 30% of the
                // button height.
                videoSizeTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (mPanelHeight * 0.025f));
                lytDesc.addView(videoSizeTxt);

                LayoutParamsHelper.INSTANCE.setRelativeParams(videoSizeTxt, RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                // Stacks the size under the quality label inside lytDesc.
                LayoutParamsHelper.INSTANCE.addRule(videoSizeTxt, RelativeLayout.BELOW, downloadSizeList.length*3 +500+index);
            }

        }
    }

    /**
     * Builds the thumbnail frame, shown only for a video: the width is 47.1% of the panel width,
     * and the height follows the intrinsic aspect ratio of video_panel_playlist_bg. For a 1291 px
     * panel the width is 608.
     */
    private void setImagePanel() {

        RelativeLayout relativeLayout = rootView.findViewById(R.id.id_img_bg);
        relativeLayout.setVisibility(View.VISIBLE);
        LayoutParamsHelper.INSTANCE.setLinearLayoutParams(relativeLayout, 0, 0,
                0, (int) (mPanelHeight * (0.0231))
        );

        ImageView imgPanel = rootView.findViewById(R.id.id_img_panel);

        Drawable bg_drawable = ContextCompat.getDrawable(getActivity(),R.drawable.video_panel_playlist_bg);

        int width = (int)(mPanelWidth*0.471f);
        int params_height = (int)((float) width /(float)(bg_drawable != null?bg_drawable.getIntrinsicWidth():0)
                * (float) (bg_drawable!=null?bg_drawable.getIntrinsicHeight() : 0)
        );

        LayoutParamsHelper.INSTANCE.setRelativeParams(imgPanel, width, params_height);

        imgPanel.setBackgroundResource(R.drawable.whats_new_layout_border);

        ImageView imgPanelBg = rootView.findViewById(R.id.image);
        Logger.debug("Videoid", "->" + videoId + ", title->" + videoTitle);
        Logger.debug("Videoid", "->" + videoId + ", CategoryVO.getInstance().getVideoThumbUrl(videoId)->" + VideoLibrary.getInstance().getVideoThumbUrl(videoId));
        // The thumbnail URL is looked up by videoId and loaded through GlideImageLoader into the
        // inner image view.
        GlideImageLoader.getInstance().loadImage(VideoLibrary.getInstance().getVideoThumbUrl(videoId)
                ,imgPanelBg,null);
        // The inner image is 93% × 90% of the frame so the border drawable stays visible around
        // it.
        LayoutParamsHelper.INSTANCE.setRelativeParams(imgPanelBg, (int) ((float) width * 0.93f),
                (int) ((float) params_height * 0.90f)
        );


    }

    /**
     * Checkbox height is 5.67% of the panel. Both the row and the box get this fragment as click
     * listener, so tapping either the text or the box toggles the same state.
     */
    private void setPreferencesParams() {

        int chkBoxHeight = (int) (mPanelHeight * 0.0567f);
        LinearLayout linearChkLytLayout = rootView.findViewById(R.id.id_prefs_check_box_txt_lyt);
        linearChkLytLayout.setVisibility(View.VISIBLE);
        linearChkLytLayout.setOnClickListener(this);
        LayoutParamsHelper.INSTANCE.setLinearLayoutParams(linearChkLytLayout, 0, chkBoxHeight, 0, (int) (mPanelHeight * (0.0311f)));

        chkPref = rootView.findViewById(R.id.id_preference_check_box_img_btn);
        chkPref.setOnClickListener(this);
        LayoutParamsHelper.INSTANCE.setLinearLayoutParams(chkPref, chkBoxHeight, chkBoxHeight, 0, 0, (int) (mPanelWidth * (0.0114f)), 0);

        CustomTextView txtView = rootView.findViewById(R.id.id_remember_my_prefs_txt);
        txtView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (mPanelHeight * (0.0386f)));
    }

    /**
     * A video gets its title as a header at 85% × 11% of the panel; otherwise a generic hint is
     * shown. The quality label below is set in both cases.
     */
    private void setTextLabels() {
        if (!GeneralUtils.isNullOrEmpty(videoId)) {

            int width = (int) (mPanelWidth * 0.85f);
            int height = (int) (mPanelHeight * 0.11f);

            CustomTextDesign headTxtView = rootView.findViewById(R.id.id_download_sizes_head_txt);
            LayoutParamsHelper.INSTANCE.initParams(headTxtView, width, height, 0, (int) (mPanelHeight * (0.0463)));
            headTxtView.setVisibility(View.VISIBLE);
            // Text size is 43% of the header height.
            headTxtView.SetAttributes(getActivity(),
                    (int) (height * 0.43f),
                    videoTitle, Color.BLACK
            );
        } else {

            CustomTextDesign hintView = rootView.findViewById(R.id.id_download_sizes_hint);
            hintView.setVisibility(View.VISIBLE);
            hintView.SetAttributes(getActivity(),
                    (int) (DeviceConfig.Height * 0.034f),
                    getString(R.string.download_quality_section_title2),
                    Color.BLACK
            );
            LayoutParamsHelper.INSTANCE.initParams(hintView,
                    0, (int) (mPanelHeight * (0.080f)), 0, 0
            );
        }

        CustomTextDesign lblView = rootView.findViewById(R.id.id_download_sizes_lbl);
        lblView.SetAttributes(getActivity(),
                (int) (DeviceConfig.Height * (0.049)),
                getString(R.string.download_quality_title),
                Color.BLACK
        );
        // Uses the same null-or-empty test as setDownloadButtons.
        LayoutParamsHelper.INSTANCE.initParams(lblView, 0,
                (int) (mPanelHeight * ((!GeneralUtils.isNullOrEmpty(videoId)) ? 0.074f : (0.100f))),
                0,
                (int) (mPanelHeight * ((!GeneralUtils.isNullOrEmpty(videoId)) ? 0.0400 : (0.195)))
        );

    }

    private void showNetworkDialog() {

        // Shows the app's no-connection message through the shared subscription validation
        // component; 1029 is passed through unchanged.
        SharedComponentsManager.getInstance().getSubscriptionValidation().setActiveInternetView(getActivity(),
                getString(R.string.al_act_internet_req_title), "",
                getString(R.string.al_internet_req_try_again_msg), getString(R.string.al_ok_btn), "",
                null, 1029);
    }

    @Override
    public void onClick(View v) {
        // The click sound plays for every click, including checkbox toggles.
        SoundUtils.playSound(R.raw.gamebuttonclicked);

        // Per-video preference key; a null videoId is concatenated as the text "null".
        String dataQualityKey = videoId + "@selected_video_quality";

        switch (v.getId()) {
            case 500:

                // Without a connection the network message replaces the dialog, and no quality is
                // saved or reported.
                if(!NetworkUtils.getInstance().checkInternetConnection(getContext())){
                    showNetworkDialog();
                    dismiss();
                    return;
                }

                // Only for a video: unchecked box keeps the dialog appearing next time, while a
                // checked box records the choice as the default in analytics and turns the dialog
                // off.
                if(!GeneralUtils.isNullOrEmpty(videoId)) {
                    if (!isNeedToShow){
                        PreferenceData.getInstance().setBooleanData("show_download_dialog_preference_key", true);
                        Logger.debug("Show dialog","=> LD");
                    }else {
                        AnalyticsManager.Companion.getInstance().setEventName("DefaultDownloadQuality")
                                .setId("NORMAL")
                                .setCategory("Video")
                                .setLocation("KidMode")
                                .startTracking();
                        PreferenceData.getInstance().setBooleanData("show_download_dialog_preference_key", false);
                    }
                }

                // Quality is stored twice: globally and under the per-video key.
                PreferenceData.getInstance().setStringData("@selected_video_quality", "LD");
                PreferenceData.getInstance().setStringData(dataQualityKey, "LD");

                if (mDownloadSizeDialogListener != null) {
                    // The listener gets the property object for videoId and is skipped if none was
                    // set.
                    mDownloadSizeDialogListener.downloadInitiate(VideoLibrary.getInstance().getVideoPropertyList(videoId));
                }

                break;

            case 501:

                // Same steps as the LD case with SD and analytics id GOOD.
                if(!NetworkUtils.getInstance().checkInternetConnection(getContext())){
                    showNetworkDialog();
                    dismiss();
                    return;
                }

                if(!GeneralUtils.isNullOrEmpty(videoId)) {
                    if (!isNeedToShow){
                        PreferenceData.getInstance().setBooleanData("show_download_dialog_preference_key", true);
                        Logger.debug("Show dialog","=> SD");
                    }else {
                        AnalyticsManager.Companion.getInstance().setEventName("DefaultDownloadQuality")
                                .setId("GOOD")
                                .setCategory("Video")
                                .setLocation("KidMode")
                                .startTracking();
                        PreferenceData.getInstance().setBooleanData("show_download_dialog_preference_key", false);
                    }
                }

                PreferenceData.getInstance().setStringData("@selected_video_quality", "SD");
                PreferenceData.getInstance().setStringData(dataQualityKey, "SD");

                if (mDownloadSizeDialogListener != null) {
                    mDownloadSizeDialogListener.downloadInitiate(VideoLibrary.getInstance().getVideoPropertyList(videoId));
                }

                break;

            case 502:
                // Same steps as the LD case with HD and analytics id BEST.
                if(!NetworkUtils.getInstance().checkInternetConnection(getContext())){
                    showNetworkDialog();
                    dismiss();
                    return;
                }

                if(!GeneralUtils.isNullOrEmpty(videoId)) {
                    if (!isNeedToShow){
                        PreferenceData.getInstance().setBooleanData("show_download_dialog_preference_key", true);
                        Logger.debug("Show dialog","=> HD");
                    }else {
                        AnalyticsManager.Companion.getInstance().setEventName("DefaultDownloadQuality")
                                .setId("BEST")
                                .setCategory("Video")
                                .setLocation("KidMode")
                                .startTracking();
                        PreferenceData.getInstance().setBooleanData("show_download_dialog_preference_key", false);
                    }
                }

                PreferenceData.getInstance().setStringData("@selected_video_quality", "HD");
                PreferenceData.getInstance().setStringData(dataQualityKey, "HD");

                if (mDownloadSizeDialogListener != null) {
                    mDownloadSizeDialogListener.downloadInitiate(VideoLibrary.getInstance().getVideoPropertyList(videoId));
                }

                break;
        }

        // The checkbox row and image button both flip isNeedToShow and swap the box drawable; the
        // dialog stays open.
        if ((v.getId() == R.id.id_prefs_check_box_txt_lyt) || (v.getId() == R.id.id_preference_check_box_img_btn)) {
            if (!isNeedToShow) {
                chkPref.setBackground(mCheckBoxActive);
                isNeedToShow = true;
            } else {
                chkPref.setBackground(mCheckBoxNormal);
                isNeedToShow = false;
            }
            Logger.debug("Check box check", "->clicked");
        }

        // Every other click dismisses, including the close button and each quality choice that
        // passed the network check.
        if (R.id.id_prefs_check_box_txt_lyt != v.getId() && R.id.id_preference_check_box_img_btn != v.getId())
            dismiss();
    }

    /**
     * Requires an arguments bundle; videoId decides between the per-video and the generic layout
     * for all setup methods.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // No frame, custom style; set in onCreate so it applies before the dialog is created.
        setStyle(STYLE_NO_FRAME, R.style.MY_DIALOG);
        videoId = getArguments().getString("videoId");
        videoTitle = getArguments().getString("videoTitle");
        Logger.debug("Videoid", "->" + videoId + ", title->" + videoTitle);

    }

    /**
     * Clearing the static flag here lets show() open the dialog again.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        isShown = false;
    }

    /**
     * super.onStart() runs first so the base class's focus and system UI handling is applied. Then
     * animations are turned off, the background is made transparent, the back key no longer
     * cancels, and the window fills the screen.
     */
    @Override
    public void onStart() {
        super.onStart();
        try {
            if (getDialog() != null && getDialog().getWindow() != null) {
                getDialog().getWindow().setWindowAnimations(0);
                getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
                getDialog().setCancelable(false);
                getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onViewCreated(@NotNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        InitializeLayoutView();
    }

    /**
     * Returns silently while another instance is shown; isShown is set only after super.show()
     * succeeds.
     */
    @Override
    public void show(final @NonNull FragmentManager manager, final String tag) {
        if (isShown)
            return;
        else {
            super.show(manager, tag);
            isShown = true;
        }
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    /**
     * rootView is kept because every setup method looks its views up from it after onViewCreated.
     */
    @Override
    public View onCreateView(@NotNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.download_sizes_dialog, container, false);
        return rootView;
    }

    /**
     * The listener is not kept in the arguments bundle, so it must be set on each instance before
     * a quality is chosen.
     */
    public void setDownloadDialogListener(DownloadSizeDialogListener downloadSizeDialogListener) {
        this.mDownloadSizeDialogListener = downloadSizeDialogListener;
    }

    /**
     * Callback for a chosen quality; the quality itself is read from preferences, not passed.
     */
    public interface DownloadSizeDialogListener {

        void downloadInitiate(VideoPropertyVO videoPropertyVO);
    }
}
