/*
 * Shows one of two full-screen dialog layouts, picked by the int argument "isSpotifyAdFlag": 2
 * gives the Spotify connect screen, any other value gives the server-supplied ad image with a
 * "click here" button. onCreate reads the flag, onCreateView inflates the matching layout, and
 * onViewCreated runs either setConnectBtn or setDownloadBtn. Those methods size each view from
 * drawable intrinsic sizes and the DeviceConfig screen size. Every tap ends in
 * CustomAdsListener.OnCustomAdsBtnClicked on the host, and isClosed is true only for the close
 * button. In the ad layout, imgWidth receives the loaded image, sizes the frame, shows the panel
 * and updates the stored "spotify_follow_key".
 */
package com.syvinor.tamilapp.dialog

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import callbacks.ButtonClickListener
import com.syvinor.tamilapp.R
import com.syvinor.tamilapp.application.AppController
import com.syvinor.tamilapp.customview.CustomButtonView
import com.syvinor.tamilapp.learning.customview.GlideImageView
import com.syvinor.tamilapp.games.Utility.ThreadUtils
import com.syvinor.tamilapp.manager.LayoutParamsHelper
import com.syvinor.tamilapp.manager.SharedComponentsManager
import com.syvinor.tamilapp.model.LanguageManager
import com.syvinor.tamilapp.utility.CustomAdHolder
import com.syvinor.tamilapp.utility.DeviceConfig
import com.syvinor.tamilapp.utility.NetworkUtils
import com.syvinor.tamilapp.utility.PreferenceData
import com.syvinor.tamilapp.utility.SoundUtils
import localization.LanguageUtils
import logging.Logger
import ui.resources.ViewIds
import resourceutil.DrawableHelper

/*
    Dialog that shows a custom ad, or the Spotify connect screen when isSpotifyAdFlag is 2.
*/

class CustomAdsDialog : BaseDialogFragment(), View.OnClickListener,
    ButtonClickListener, GlideImageView.ImageSizeCallback {
    /**
     * Captured in onCreate, so the drawable lookups below find null before that point.
     */
    private var hostActivity: Activity? = null
    /**
     * Set in onAttach, so every host context must implement CustomAdsListener.
     */
    private var callBackListener: CustomAdsListener? = null
    /**
     * Stays 0 when no arguments are given, which selects the ad layout.
     */
    private var isSpotifyAdFlag = 0
    interface CustomAdsListener {
        /**
         * isClosed is true only when the close button was tapped; every other tap passes false and
         * leaves the dialog open.
         */
        fun OnCustomAdsBtnClicked(isClosed : Boolean, dialog: CustomAdsDialog)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The non-null cast throws ClassCastException at attach time if the host does not
        // implement the interface.
        callBackListener = context as CustomAdsListener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The style has to be set in onCreate, before the dialog is built, for STYLE_NO_FRAME to
        // apply.
        setStyle(STYLE_NO_FRAME, R.style.MY_DIALOG)
        hostActivity = activity
        val bundle = arguments
        if (bundle != null) {
            // Read here because onCreateView and onViewCreated branch on it later.
            isSpotifyAdFlag = bundle.getInt("isSpotifyAdFlag", 0)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(
            if (isSpotifyAdFlag == 2) R.layout.dialog_spotify_view else R.layout.dialog_custom_ads_display,
            container, false
        )
    }

    override fun onStart() {
        super.onStart()
        // The window exists only once the dialog has been created, so these settings are applied
        // in onStart rather than in onCreate.
        dialog?.setCancelable(true)
        dialog?.window?.setWindowAnimations(0)
        // A transparent background and a MATCH_PARENT size let the inflated layout cover the whole
        // screen with no frame.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog?.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    fun setDownloadBtn() {
        // mViewsWidth is set only in the first branch below.
        var mViewsWidth = 0
        var mViewsHeight = 0
        val fullViewDrawable = hostActivity?.let {
            ContextCompat.getDrawable(it, R.drawable.bg2_spotify)
        }
        val normalLook = hostActivity?.let {
            ContextCompat.getDrawable(it, R.drawable.btn_peek_play_normal)
        }
        Logger.debug(
            TAG, "height:: " + fullViewDrawable?.intrinsicHeight + "  width:: " + fullViewDrawable?.intrinsicWidth
        )
        // When the device ratio is above the default, height drives the size. For example, a
        // screen Height of 1080 and a 1200x800 drawable give a height of 1036 and a width of
        // 1036/800*1200 = 1554.
        if (DeviceConfig.mDefaultRatio < DeviceConfig.DeviceRatio) {
            mViewsHeight = (DeviceConfig.Height * 0.96).toInt()
            mViewsWidth = (mViewsHeight.toFloat() / (fullViewDrawable?.intrinsicHeight ?: 0)
                    * (fullViewDrawable?.intrinsicWidth ?: 0)).toInt()
        } else {
            // Otherwise width drives the size. For example, a Width of 1920 gives 1804, and
            // 1804/1200*800 = 1202 for the height.
            mViewsHeight = ((DeviceConfig.Width * 0.94f).toInt().toFloat()
                    / (fullViewDrawable?.intrinsicWidth ?: 0) * (fullViewDrawable?.intrinsicHeight ?: 0)).toInt()
        }

        // The size callback is registered before the load is posted, so it is in place when the
        // image arrives.
        requireView().findViewById<GlideImageView>(ViewIds.frame)?.callBack(this)
        ThreadUtils.invokeOnUiThread {
            // The URL comes from CustomAdHolder on each access and is null when no ad details are
            // held.
            requireView().findViewById<GlideImageView>(ViewIds.frame)
                ?.load(imageFromServer)
        }

        requireView().findViewById<GlideImageView>(ViewIds.frame)?.setOnClickListener(this)

        // The button is one eighth of mViewsHeight and keeps the drawable's aspect. For example, a
        // height of 1036 gives 129, and a 250x100 drawable gives a width of 129/100*250 = 322.
        val mButtonHeight = (mViewsHeight / 8f).toInt()
        val mButtonWidth =
            ((mButtonHeight.toFloat() / (normalLook?.intrinsicHeight ?: 0))
                    * (normalLook?.intrinsicWidth ?: 0)).toInt()
        Logger.debug(TAG, "mButtonWidth $mButtonWidth, $mButtonHeight")
        requireView().findViewById<CustomButtonView>(ViewIds.id_download_app)?.setAttributes(
            requireActivity(),
            mButtonWidth,
            mButtonHeight,
            this,
            "click here",
            R.array.drawable_peek_play,
            (mButtonWidth * 0.075f)
        )
        // The non-null cast needs the button to exist inside a ConstraintLayout, otherwise it
        // throws.
        val params =
            requireView().findViewById<CustomButtonView>(ViewIds.id_download_app)?.layoutParams as ConstraintLayout.LayoutParams
        params.width = mButtonWidth
        params.height = mButtonHeight
        // The bottom margin is half the button height.
        params.bottomMargin = (mButtonHeight * 0.5f).toInt()
        requireView().findViewById<CustomButtonView>(ViewIds.id_download_app)?.layoutParams = params
        requireView().findViewById<ImageView>(ViewIds.id_close_btn)?.setOnClickListener(this)

        val close_BtnParams =
            requireView().findViewById<ImageView>(ViewIds.id_close_btn)?.layoutParams as ConstraintLayout.LayoutParams
        // The close button is sized to 70% of the shared icon size.
        close_BtnParams.width = (LayoutParamsHelper.iconSize() * 0.7f).toInt()
        close_BtnParams.height = (LayoutParamsHelper.iconSize() * 0.7f).toInt()
    }

    /**
     * Reached through the listener passed to CustomButtonView.setAttributes. The click sound plays
     * first, even for ids with no branch.
     */
    override fun onButtonClick(btnId: Int) {
        SoundUtils.playSound(R.raw.gamebuttonclicked)
        when (btnId) {
            R.id.id_app_btn -> {
                // The app button reports the tap only when the internet is reachable; otherwise a
                // notice about the missing connection is shown instead.
                if(NetworkUtils.getInstance().checkInternetConnection(AppController.getInstance())){
                    callBackListener?.OnCustomAdsBtnClicked(false, this)
                } else {
                    SharedComponentsManager.getInstance().getSubscriptionValidation().setActiveInternetView(hostActivity as? FragmentActivity,
                        getString(R.string.al_act_internet_req_title), "",
                        getString(R.string.al_spotify_internet_required_msg), getString(R.string.al_ok_btn),
                        "", null, 1029)
                }

            }
            R.id.id_download_app -> {
                // The download button reports the tap without checking the network.
                callBackListener?.OnCustomAdsBtnClicked(false, this)
            }
            else -> {

            }
        }

    }

    override fun onClick(view: View) {
        SoundUtils.playSound(R.raw.gamebuttonclicked)
        when (view.id) {
            // The close button reports isClosed = true before dismissing, so the listener still
            // gets this dialog instance.
            R.id.id_close_btn -> {
                callBackListener?.OnCustomAdsBtnClicked(true, this)
                dialog?.dismiss()
            }
            R.id.id_download_app -> {
                callBackListener?.OnCustomAdsBtnClicked(false, this)
            }
            // A tap on the ad image is treated the same as the download button.
            R.id.frame -> {
                callBackListener?.OnCustomAdsBtnClicked(false, this)
            }
            else -> {

            }
        }
    }

    private val imageFromServer: String?
        get() = CustomAdHolder.customadDetails?.ImageName

    /**
     * requireView() in the setup methods is valid only from here on, after the view exists.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (isSpotifyAdFlag == 2) {
            setConnectBtn()
        } else {
            setDownloadBtn()
        }
    }

    /**
     * Lays out the Spotify screen from fractions of the screen size. Choosing between the en and
     * ta drawables and ratios depends on checkAppLangEng.
     */
    @SuppressLint("UseCompatLoadingForDrawables")
    fun setConnectBtn() {
        val mViewsBgWidth: Int
        val mViewsBgHeight: Int
        val mBottomViewHeight: Int
        val mBottomViewWidth: Int
        val mButtonWidth: Int
        val mButtonHeight:Int

        // The !! uses below throw if hostActivity is null or a drawable is missing.
        val fullViewDrawable: Drawable? = hostActivity?.let { ContextCompat.getDrawable(it, R.drawable.bg1_spotify) };
        val normalLook: Drawable? = hostActivity?.let { ContextCompat.getDrawable(it, R.drawable.ic_spotify_connect_normal_ta) };
        Logger.debug(TAG, "height:: " + fullViewDrawable?.intrinsicHeight + "  width:: " + fullViewDrawable?.intrinsicWidth);
        mViewsBgHeight = DeviceConfig.Height;
        // The background fills the screen height, and its width follows the aspect of the
        // bg1_spotify drawable.
        mViewsBgWidth = (mViewsBgHeight.toFloat() / (fullViewDrawable?.intrinsicHeight ?: 0) * (fullViewDrawable?.intrinsicWidth ?: 0)).toInt();
        Logger.debug(TAG, "Device Metrics Width:" + DeviceConfig.Width + ", Height:" + DeviceConfig.Height + ", mViewsBgWidth: " + mViewsBgWidth + ", mViewsBgHeight:" + mViewsBgHeight);

        // For example, a Height of 1080 gives a button height of 260 when checkAppLangEng is true,
        // and 227 otherwise.
        val mBottomViewRatioHeight = if (checkAppLangEng()) {
            (DeviceConfig.Height.toFloat() * 0.241f).toInt();
        } else {
            (DeviceConfig.Height.toFloat() * 0.211f).toInt();
        }
        mButtonHeight=mBottomViewRatioHeight;
        mButtonWidth = (mButtonHeight / normalLook!!.intrinsicHeight.toFloat() * (normalLook.intrinsicWidth)).toInt();
        Logger.debug(TAG, "mButtonWidth $mButtonWidth, $mButtonHeight");

        requireView().findViewById<CustomButtonView>(ViewIds.id_app_btn)
            .setAttributes(
                hostActivity,
                mButtonWidth,
                mButtonHeight,
                this,
                "",
                if (checkAppLangEng()) R.array.spotify_drawable_en else R.array.spotify_drawable_ta,
                (mButtonWidth * 0.075f)
            );

        // Both values derive from the background height. With 1080 they are 444 and 634.
        mBottomViewHeight = (mViewsBgHeight * 0.412f).toInt();
        mBottomViewWidth = (mViewsBgHeight * 0.5879f).toInt();
        Logger.debug(TAG, "bottomBgHeight $mBottomViewHeight, $mBottomViewWidth");

        // This works out to 5% of the width, for example 54 on a screen 1080 wide.
        val mContainerX = ((DeviceConfig.Width - DeviceConfig.Width * 0.90f) / 2).toInt()
        LayoutParamsHelper.initParams(
            requireView().findViewById<ImageView>(ViewIds.id_spotify_top),
            0,
            0,
            mContainerX
        )

        val centerLogoDrawable = DrawableHelper.getDrawable(
            hostActivity,
            if (checkAppLangEng()) R.drawable.bg_logo_spotify_en else R.drawable.bg_logo_spotify_ta
        )
        // Centres the logo horizontally by its intrinsic width. For example, a 600-wide logo on
        // 1080 gives 240, which is passed on both sides.
        val center_logo = (DeviceConfig.Width - centerLogoDrawable!!.intrinsicWidth) / 2f

        LayoutParamsHelper.initParams(
            requireView().findViewById(ViewIds.id_center_logo),
            0,
            0,
            center_logo.toInt(),
            (mBottomViewHeight + mBottomViewWidth * 0.10f).toInt(),
            center_logo.toInt()
        )

        requireView().findViewById<ImageView>(ViewIds.id_center_logo).background =
            centerLogoDrawable

        // Centres the button horizontally. Its vertical offset is (634 - 260)/1.75 + 444 = 657 in
        // the example.
        val mConnectBtnX = (DeviceConfig.Width - mButtonWidth) / 2f;
        LayoutParamsHelper.initParams(requireView().findViewById<CustomButtonView>(ViewIds.id_app_btn),
            0,
            0,
            mConnectBtnX.toInt(),
            ((mBottomViewWidth - mButtonHeight) / 1.75f + mBottomViewHeight).toInt()
        );
        LayoutParamsHelper.initParams(
            requireView().findViewById<ImageView>(ViewIds.id_spotify_bottom_bg),
            DeviceConfig.Width,
            mBottomViewWidth,
            0,
            mBottomViewHeight
        )

        val spotifyBottomDrawable = DrawableHelper.getDrawable(
            hostActivity,
            if (checkAppLangEng()) R.drawable.bg3_spotify_desclaimer_en else R.drawable.bg3_spotify_desclaimer_ta
        )
        // Centres the disclaimer by its drawable width, while its view width is 98.4% of the
        // background width.
        val mBottomX = (DeviceConfig.Width - (spotifyBottomDrawable!!.intrinsicWidth)) / 2f
        // The strip height is 6.6% of the background height when checkAppLangEng is true and
        // 11.57% otherwise. For example, 1080 gives 71 or 124.
        val react_middle_ratio_height = if (checkAppLangEng()) {
            (mViewsBgHeight.toFloat() * 0.066f).toInt();
        } else {
            (mViewsBgHeight.toFloat() * 0.1157f).toInt();
        }

        LayoutParamsHelper.initParams(
            requireView().findViewById<ImageView>(ViewIds.id_spotify_bottom),
            (mViewsBgWidth * 0.984f).toInt(),
            react_middle_ratio_height,
            mBottomX.toInt(),
            (mBottomViewHeight
                    + mBottomViewWidth * (if (checkAppLangEng()) 0.85f else 0.75f)).toInt()
        );// Bottom Layout

        requireView().findViewById<ImageView>(ViewIds.id_spotify_bottom).background =
            spotifyBottomDrawable;
        requireView().findViewById<ImageView>(ViewIds.id_close_btn)?.setOnClickListener(this)
        requireView().findViewById<CustomButtonView>(ViewIds.id_app_btn).setOnClickListener(this)
        // The close button is 105% of the icon size, with a margin of 10% on two sides.
        val margin = (LayoutParamsHelper.iconSize() * 0.1f).toInt()
        LayoutParamsHelper.initParams(
            requireView().findViewById<ImageView>(ViewIds.id_close_btn),
            (LayoutParamsHelper.iconSize() * 1.05f).toInt(),
            (LayoutParamsHelper.iconSize() * 1.05f).toInt(),
            0, margin, margin
        )

    }

    /**
     * Returns true when the current locale language starts with the first LocalizationCode entry.
     * The !! throws if no locale language is returned.
     */
    fun checkAppLangEng(): Boolean {
        return LanguageUtils.getLocaleLanguage()!!
            .startsWith(LanguageManager.getInstance().LocalizationCode[0])
    }

    /**
     * Read from CustomAdHolder on each access and null when no ad details are held.
     */
    private val getType : String?
        get() = CustomAdHolder.customadDetails?.Type

    companion object {
        val TAG = "CustomAdsDisplayDialog"
    }

    /**
     * A null drawable leaves both sizes at 0.
     */
    override fun imgWidth(drawable: Drawable?) {
        val mViewsWidth:Float      = drawable?.intrinsicWidth?.toFloat() ?: 0.0f
        val mViewsHeight:Float     = drawable?.intrinsicHeight?.toFloat() ?: 0.0f


        Logger.debug(TAG, "imgWidth $mViewsWidth, $mViewsHeight")
        val frame_layout_params =
            requireView().findViewById<GlideImageView>(ViewIds.frame).getLayoutParams() as? ConstraintLayout.LayoutParams
        var iframeWidth: Int;
        var iframeHeight: Int;

        // The image width is scaled so the frame height becomes 80% of the screen height, and the
        // result is held in iframeHeight.
        val height = (DeviceConfig.Height * 0.80).toInt()
        iframeHeight = ((DeviceConfig.Height * 0.80) / mViewsHeight * mViewsWidth).toInt()
        // If that width is wider than the screen, the width becomes 80% of the screen width and the
        // height follows the image ratio. With screen Width 1080, the frame is 864 wide and 864 /
        // 500 * 250 = 432 high. Otherwise the frame is 1600 wide and 800 high.
        if (iframeHeight > DeviceConfig.Width) {
            iframeWidth = (DeviceConfig.Width * 0.80).toInt()
            frame_layout_params?.width = iframeWidth
            frame_layout_params?.height = (iframeWidth / mViewsWidth * mViewsHeight).toInt()
        } else {
            iframeWidth = iframeHeight
            iframeHeight = height
            frame_layout_params?.height = iframeHeight
            frame_layout_params?.width = iframeWidth
        }
        // The ad panel is shown only after the frame has been sized.
        requireView().findViewById<ConstraintLayout>(ViewIds.id_kinder_app_panel)
            .visibility = View.VISIBLE
        // Because && binds tighter than ||, the type is stored when it is "artist" and no key
        // exists yet, or when it is "playlist" and the stored key is "artist". The key therefore
        // moves from unset to "artist" to "playlist", and never goes back.
        if (getType.equals("artist", true) && PreferenceData.getInstance()
                .getStringData("spotify_follow_key") == null || getType.equals(
                "playlist",
                true
            ) && PreferenceData.getInstance()
                .getStringData("spotify_follow_key").equals("artist", true)
        ) PreferenceData.getInstance()
            .setStringData("spotify_follow_key", getType)

    }

}
