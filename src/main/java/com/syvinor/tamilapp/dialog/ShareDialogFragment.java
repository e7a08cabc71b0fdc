/*
 * Shows a centered share panel whose size comes from the screen dimensions and drawable aspect
 * ratios, with a title, a close button and a vertical column of share buttons. onCreate works out
 * every pixel size into fields, and onViewCreated then applies those sizes to the inflated views.
 * A share button tap returns through onButtonClick with its row id, logs an event, and then either
 * sends the app's store link to one target package, shows a not-installed notice, or opens mail.
 * The close button reports to the listener given to setCloseButtonClickedListener, and a tap on
 * the full layout checks connectivity.
 */
package com.syvinor.tamilapp.dialog;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.viewmodel.CreationExtras;

import callbacks.ButtonClickListener;
import callbacks.SettingsCallbackListener;

import com.syvinor.tamilapp.R;
import com.syvinor.tamilapp.application.AppController;
import com.syvinor.tamilapp.customview.ActionButtonView;
import com.syvinor.tamilapp.manager.LayoutParamsHelper;
import com.syvinor.tamilapp.manager.SharedComponentsManager;
import com.syvinor.tamilapp.utility.DeviceConfig;
import com.syvinor.tamilapp.utility.GeneralUtils;
import com.syvinor.tamilapp.utility.MailHelper;
import com.syvinor.tamilapp.utility.NetworkUtils;
import com.syvinor.tamilapp.utility.SoundUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public class ShareDialogFragment extends Fragment implements View.OnClickListener, ButtonClickListener {

    /**
     * Panel size in pixels, set in initDrawable; it stays 0 if that method throws.
     */
    private int mSharePanelWidth;
    private int mSharePanelHeight;
    private int mSharePanelTMargin;
    private int mSharePanelMargin;
    /**
     * Offsets that center the panel on the screen, reused to place the title and close button.
     */
    private int mPanelLeftMrg;
    private int mPanelTopMrg;
    private RelativeLayout mShareLyt;
    private RelativeLayout mBtnViewLyt;
    private int mShareBtnWidth;
    private int mShareBtnHeight;
    /**
     * Button ids handed to each ActionButtonView and matched again in onButtonClick.
     */
    private final int FACEBOOK = 1101;
    private final int TWITTER = 1102;
    private final int WHATSAPP = 1103;
    private final int MAIL = 1104;
    /**
     * Stays null until setCloseButtonClickedListener is called; the close tap dereferences it.
     */
    private SettingsCallbackListener mSettingsCallbackListener;

    public ShareDialogFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sizes are computed here, before any view exists, so the layout steps in onViewCreated
        // can read them.
        initDrawable();
    }

    @Override
    public View onCreateView(@NotNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mDialogView = inflater.inflate(R.layout.share_dialog_fragment, container, false);
        // Passing null still marks the root clickable, so touches stop here instead of reaching
        // views underneath.
        mDialogView.setOnClickListener(null);
        return mDialogView;
    }

    @Override
    public void onViewCreated(@NotNull final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // setUpView must run first because the next two steps size mShareLyt and mBtnViewLyt,
        // which it looks up.
        setUpView(view);
        setPanelLytParams();
        setBtnLayoutParam();
        setCloseBtnLytParam(view);
        setRestoreLayoutParam(view);
        SetTittleTxtLayoutParam(view);
    }

    private void SetTittleTxtLayoutParam(View view) {

        TextView tittleTxt = (TextView) view.findViewById(R.id.id_share_tittle_txt);
        String text = tittleTxt.getText().toString();
        tittleTxt.setText(text.toUpperCase());
        // Title is panel width / 1.19 wide and panel height / 7.8 tall, inset by the inner
        // margins; a 771x900 panel gives 647x115.
        LayoutParamsHelper.INSTANCE.setRelativeLayoutParams(tittleTxt,
                (int) ((float) mSharePanelWidth / (1.19f)),
                (int) ((float) mSharePanelHeight / 7.8f),
                mPanelLeftMrg + mSharePanelMargin,
                mPanelTopMrg + mSharePanelTMargin,
                0, 0, 0, 0, 0, 0);
        // Text size is half the title height, e.g. 115 * 0.5 = 57.5 px.
        tittleTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) ((float) mSharePanelHeight / 7.8f) * 0.5f);

    }

    private void initDrawable() {
        try {
            // requireNonNull throws if the fragment is detached; the catch below then leaves every
            // size at 0.
            Drawable drawable = ResourcesCompat.getDrawable(Objects.requireNonNull(getActivity()).getResources(), R.drawable.ic_settings_bg, null);

            // Tall-ratio screens fix the height and wider ones fix the width, and the other side
            // keeps the background drawable's ratio from the GeneralUtils helpers; with Height
            // 1080 and a 600x700 drawable, height = 900 and width = 900 / 700 * 600 = 771.
            if (DeviceConfig.DeviceRatio > DeviceConfig.mDefaultRatio) {
                mSharePanelHeight = (int) ((float) DeviceConfig.Height / 1.20f);
                mSharePanelWidth = (int) (((float) mSharePanelHeight / GeneralUtils.setDrawableHeight(drawable)) * GeneralUtils.setDrawableWidth(drawable));
            } else {
                mSharePanelWidth = (int) ((float) DeviceConfig.Width / 2.23f);
                mSharePanelHeight = (int) (((float) mSharePanelWidth / GeneralUtils.setDrawableWidth(drawable)) * GeneralUtils.setDrawableHeight(drawable));
            }

            // Inner horizontal and vertical padding as fractions of the panel, e.g. 771 / 21.9 =
            // 35 and 900 / 168 = 5.
            mSharePanelMargin = (int) ((float) mSharePanelWidth / (21.9f));
            mSharePanelTMargin = (int) ((float) mSharePanelHeight / (168f));

            // With Width 1920 and panel width 771, left = (1920 - 771) / 2 = 574.
            mPanelLeftMrg = (DeviceConfig.Width - mSharePanelWidth) / 2;
            mPanelTopMrg = (DeviceConfig.Height - mSharePanelHeight) / 2;

            Drawable settingsBtnDrawable = ResourcesCompat.getDrawable(getActivity().getResources(), R.drawable.ic_settings_btn_blue, null);

            // Button area height (panel / 1.27) split into 4.5 rows; 900 gives 157.
            int shareBtnHeight = (int) ((float) mSharePanelHeight / 1.27f / 4.5f);
            // Compound assignment casts back to int, so 157 * 0.85 = 133.45 becomes 133.
            shareBtnHeight *= 0.85f;
            mShareBtnHeight = shareBtnHeight;

            // Width follows the blue button drawable's aspect ratio at that height.
            mShareBtnWidth = (int) (((float) mShareBtnHeight / GeneralUtils.setDrawableHeight(settingsBtnDrawable)) * GeneralUtils.setDrawableWidth(settingsBtnDrawable));

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void setCloseBtnLytParam(View view) {
        Drawable closeBtnDrawable = ResourcesCompat.getDrawable(Objects.requireNonNull(getActivity()).getResources(), R.drawable.selector_clear_btn, null);

        // Close button is 10% of screen height, or 7% when the device ratio is under 1.5; for 1080
        // that is 108 or 75.
        int height = (int) (DeviceConfig.Height * 0.1f);
        if (DeviceConfig.DeviceRatio < 1.5f)
            height = (int) (DeviceConfig.Height * 0.07f);

        int width = (int) ((float) height / GeneralUtils.setDrawableHeight(closeBtnDrawable) * GeneralUtils.setDrawableWidth(closeBtnDrawable));
        // Negative left margin shifts the button by panel width / 8.95 plus half its own width; a
        // panel of 771 and a width of 108 give -(86 + 54) = -140.
        int marginLeft = -(int) ((float) mSharePanelWidth / 8.95f + ((float) width / 2.0f));
        // Raises the button by height / 2.4 above the panel's inner top so that it overlaps that
        // edge.
        int marginTop = (int) ((float) (mPanelTopMrg + mSharePanelTMargin) - ((float) height / (2.4f)));
        ImageButton mCloseBtn = view.findViewById(R.id.id_close_btn);
        view.findViewById(R.id.id_close_btn).setOnClickListener(this);

        LayoutParamsHelper.INSTANCE.setRelativeLayoutParams(mCloseBtn, width, height, marginLeft, marginTop);

    }



    private void setRestoreLayoutParam(View view) {

        RelativeLayout mRestoreProgressBarLyt = view.findViewById(R.id.id_btn_view_lyt);
        // Holds four slots, so the names array must have no more than four entries.
        final ActionButtonView[] mActionBtnView = new ActionButtonView[4];

        // Each row gives the id (column 0) and the icon (column 2) passed to a button; the row
        // order must match the order of the names.
        int settings_btn_ids[][] = {
                {FACEBOOK, R.drawable.selector_settings_blue, R.drawable.ic_share_fb},
                {TWITTER, R.drawable.selector_settings_blue, R.drawable.ic_share_twitter},
                {WHATSAPP, R.drawable.selector_settings_blue, R.drawable.ic_share_whatsapp},
                {MAIL, R.drawable.selector_settings_blue, R.drawable.ic_share_mail},
        };

        ArrayList<String> shareBtnName = getButtonNames();
        int count = shareBtnName.size();

        LinearLayout linearLayout = new LinearLayout(getActivity());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        linearLayout.setLayoutParams(layoutParams);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setGravity(Gravity.CENTER);
        // Buttons stack in a centered vertical LinearLayout inside the button area.
        mRestoreProgressBarLyt.addView(linearLayout);

        for (int i = 0; i < count; i++) {
            mActionBtnView[i] = new ActionButtonView(getActivity());
            mActionBtnView[i].setOnClickListener(this);
            linearLayout.addView(mActionBtnView[i]);

            int marginTop = 0;
            // The first button has no top gap, and later ones are spaced panel height / 40.52
            // apart, e.g. 900 gives 22.
            if (i > 0) marginTop = (int) ((float) (mSharePanelHeight) / (40.52f));

            // Passing this as the ButtonClickListener routes taps back to onButtonClick with the
            // row's id.
            mActionBtnView[i].setAttributes(getActivity(),
                    mShareBtnWidth, mShareBtnHeight,
                    this,
                    settings_btn_ids[i][2],
                    settings_btn_ids[i][0],
                    shareBtnName.get(i),
                    R.array.settings_blue_drawable,
                    0,
                    marginTop,
                    0, 0);

        }

    }

    private void setUpView(View view) {

        view.findViewById(R.id.id_close_btn).setOnClickListener(this);

        mShareLyt = view.findViewById(R.id.id_share_full_lyt);
        mBtnViewLyt = view.findViewById(R.id.id_btn_view_lyt);

        mShareLyt.setOnClickListener(this);

    }

    private ArrayList<String> getButtonNames() {
        // Copies the resource array into a mutable list, in resource order.
        return new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.settings_share_button_names)));
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        // Views with other ids fall through and do nothing.
        switch (v.getId()) {
            case R.id.id_close_btn:
                // 1000 is the code the host receives for a close.
                mSettingsCallbackListener.onButtonClicked(1000);
                break;
            case R.id.id_share_full_lyt:
                // Shows the notice only when there is no connection, and does nothing when online.
                if (!NetworkUtils.getInstance().checkInternetConnection(getActivity())) {
                    SharedComponentsManager.getInstance().getSubscriptionValidation()
                            .setActiveInternetView(getActivity(),
                                    getString(R.string.al_act_internet_req_title),
                                    "",
                                    getString(R.string.al_internet_req_try_again_msg),
                                    getString(R.string.al_ok_btn),
                                    "",
                                    null, 1029);
                }
                break;
        }

    }

    @Override
    public void onButtonClick(int btnId) {
        // Ids that match no case are ignored.
        switch (btnId) {

            case FACEBOOK:
                AppController.getInstance().trackFbEvent("UI_Action", "Settings Share Facebook", "Settings Share Facebook", "Settings Share", true);
                // The second argument picks which not-installed message shareUrl shows.
                shareUrl("com.facebook.katana", 1);
                return;
            case TWITTER:
                AppController.getInstance().trackFbEvent("UI_Action", "Settings Share Twitter", "Settings Share Twitter", "Settings Share", true);
                shareUrl("com.twitter.android", 2);
                return;
            case WHATSAPP:
                AppController.getInstance().trackFbEvent("UI_Action", "Settings Share WhatsApp", "Settings Share WhatsApp", "Settings Share", true);
                shareUrl("com.whatsapp", 3);
                return;

            case MAIL:
                AppController.getInstance().trackFbEvent("UI_Action", "Settings Share Mail", "Settings Share Mail", "Settings Share", true);
                this.shareWithMail();
                return;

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
     * Plays the click sound first, then sends only when the target package has a launch intent;
     * otherwise i chooses the notice, and values outside 1 to 3 show nothing.
     */
    private void shareUrl(String packageName, int i) {
        SoundUtils.playSound(R.raw.gamebuttonclicked);
        if (isAppInstalled(packageName)) {
            final Intent intent = new Intent(android.content.Intent.ACTION_SEND);
            intent.setType("text/plain");
            // The shared text is this app's store page, built from its own package name.
            intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + Objects.requireNonNull(getActivity()).getPackageName());
            // Limiting the intent to one package keeps the chooser to that app.
            intent.setPackage(packageName);
            startActivity(Intent.createChooser(intent, getString(R.string.txt_share_link)));
        } else if (i == 1) {
            SharedComponentsManager.getInstance().getSubscriptionValidation().setActiveInternetView(getActivity(), getString(R.string.al_configuration_title), "", getString(R.string.fb_not_installed_msg), getString(R.string.al_ok_btn), "", null, 1029);
        } else if (i == 2) {
            SharedComponentsManager.getInstance().getSubscriptionValidation().setActiveInternetView(getActivity(), getString(R.string.al_configuration_title), "", getString(R.string.twitter_not_installed_msg), getString(R.string.al_ok_btn), "", null, 1029);

        } else if (i == 3) {
            SharedComponentsManager.getInstance().getSubscriptionValidation().setActiveInternetView(getActivity(), getString(R.string.al_configuration_title), "", getString(R.string.whats_app_not_installed_msg), getString(R.string.al_ok_btn), "", null, 1029);
        }
    }

    private void shareWithMail() {
        SoundUtils.playSound(R.raw.gamebuttonclicked);
        // Mail body is the same store link, and the two trailing arguments are passed as null.
        MailHelper.Companion.sendMail(getActivity(), getString(R.string.support_mail_subject), "https://play.google.com/store/apps/details?id=" + Objects.requireNonNull(getActivity()).getPackageName(), null, null);
    }

    private boolean isAppInstalled(String packageName) {
        // A null launch intent is treated as not installed, which also covers a package with no
        // launcher activity.
        return Objects.requireNonNull(getActivity()).getPackageManager().getLaunchIntentForPackage(packageName) != null;
    }


    /**
     * Must be called before the close button is tapped, or onClick dereferences null.
     */
    public void setCloseButtonClickedListener(SettingsCallbackListener settingsCallbackListener) {
        this.mSettingsCallbackListener = settingsCallbackListener;
    }

    private void setBtnLayoutParam() {
        // Button area is panel width / 1.19 by panel height / 1.27, with its left margin at the
        // inner padding and its top at panel height / 6.9.
        LayoutParamsHelper.INSTANCE.setRelativeLayoutParams(mBtnViewLyt,
                (int) ((float) mSharePanelWidth / 1.19f),
                (int) ((float) mSharePanelHeight / 1.27f),
                mSharePanelMargin,
                (int) ((float) mSharePanelHeight / 6.9f),
                0, 0, 0, 0, 0, 0);
    }

    private void setPanelLytParams() {
        // Places the panel at its centered offsets with the size computed in initDrawable.
        LayoutParamsHelper.INSTANCE.setRelativeLayoutParams(mShareLyt, mSharePanelWidth, mSharePanelHeight, mPanelLeftMrg, mPanelTopMrg);
    }


    /**
     * Takes no arguments, so all state comes from the device configuration and resources.
     */
    public static ShareDialogFragment newInstance() {
        return new ShareDialogFragment();
    }

}
