/*
 * Shows a settings panel centred on the screen, with on/off switches for game sound and background
 * music and a close button. onCreate reads the two stored boolean preferences and loads the panel
 * drawable. After the layout is inflated, onViewCreated looks up the child views, sets the switch
 * images from the flags, then sizes the panel from the drawable and screen and places the title,
 * the sound and music rows, and the close button relative to it. Clicks flip a preference, swap
 * its switch image, and play a click sound or stop or resume music; the close button pops the back
 * stack.
 */
package com.syvinor.tamilapp.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import com.syvinor.tamilapp.R;
import com.syvinor.tamilapp.customview.CustomTextView;
import com.syvinor.tamilapp.manager.LayoutParamsHelper;
import com.syvinor.tamilapp.utility.BackgroundMusicPlayer;
import com.syvinor.tamilapp.utility.DeviceConfig;
import com.syvinor.tamilapp.utility.GeneralUtils;
import com.syvinor.tamilapp.utility.PreferenceData;
import com.syvinor.tamilapp.utility.SoundUtils;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public class GameSettingsFragment extends Fragment implements View.OnClickListener {

    private ImageView mGameSettingsPanelBgImg, mSoundSwitchBtn, mMusicSwitchBtn;
    /**
     * Panel size in pixels, set by setGameSettingsParams and read by every other layout method, so
     * those methods give wrong sizes until it has run.
     */
    private int mSettingsPanelWidth;
    private int mSettingsPanelHeight;
    private View gameSelectionView;
    private Drawable mGameSettingsDrawable;
    /**
     * Half of the vertical space left around the panel, used as the panel's top offset by the
     * title, rows and close button.
     */
    private int mTopRemainingHeight;
    private  int leftMargin;
    private LinearLayout mSoundMusicLayout, mMusicLayout, mSoundLayout;


    public GameSettingsFragment() {
    }

    /**
     * Cached copies of the stored preferences; onClick rereads the preference before toggling, so
     * the stored value, not this cache, decides the new state.
     */
    private boolean isSoundFlag, isMusicFlag;


    /*
     *   initialize the member variables
     */
    private void Initialize() {
        // Runs from onCreate, before any view exists, so only preferences and the drawable are
        // loaded here; requireNonNull throws if the fragment has no activity yet.
        isSoundFlag = PreferenceData.getInstance().getBooleanData("Game_sound_key");
        isMusicFlag = PreferenceData.getInstance().getBooleanData("Game_music_key");
        mGameSettingsDrawable = ResourcesCompat.getDrawable(Objects.requireNonNull(getActivity()).getResources(),
                R.drawable.ic_game_settings_panel, null);
    }

    /*
     *  set the params sound and music
     */
    private void mSoundMusicLayout() {

        // Row container is panel width / 1.36 by panel height / 1.94, with a top margin of panel
        // height / 3.02 plus the top offset; for an 800x600 panel with offset 60 that is 588x309
        // at top 198 + 60 = 258.
        LayoutParamsHelper.INSTANCE.setRelativeLayoutParams(mSoundMusicLayout,
                (int) (mSettingsPanelWidth / 1.36f), (int) (mSettingsPanelHeight / 1.94f),
                0, (int) ((mSettingsPanelHeight / 3.02f)) + mTopRemainingHeight);

        Drawable mDrawable = ResourcesCompat.getDrawable(Objects.requireNonNull(getActivity()).getResources(),
                R.drawable.ic_music_sound_bg, null);

        // Both rows share one size: width is panel width / 2.1 (800 gives 380), and height follows
        // the drawable's ratio, so a 300x100 drawable gives 380 / 300 * 100 = 126. With no
        // drawable the float division by 0 gives infinity, times 0 gives NaN, which casts to a
        // height of 0.
        int mSoundMusicLayoutWidth = (int) ((mSettingsPanelWidth / 2.1f));
        // keep the drawable's aspect ratio for the given width
        int mSoundMusicLayoutHeight = (int) ((float) mSoundMusicLayoutWidth
                / (mDrawable != null ? mDrawable.getIntrinsicWidth() : 0)
                * (mDrawable != null ? mDrawable.getIntrinsicHeight() : 0));

        LayoutParamsHelper.INSTANCE.setLinearLayoutParams(mSoundLayout, mSoundMusicLayoutWidth,
                mSoundMusicLayoutHeight);

        // The first child of each row is cast to CustomTextView, so the layout must keep the label
        // first; its text size is 37% of the row height in pixels (126 gives about 46).
        CustomTextView soundText = (CustomTextView) mSoundLayout.getChildAt(0);
        soundText.setAutoTextSize(TypedValue.COMPLEX_UNIT_PX,
                mSoundMusicLayoutHeight * 0.37f);


        // The music row gets the same size plus a top margin of panel height / 25 (24 px for a 600
        // px panel) to separate it from the sound row.
        LayoutParamsHelper.INSTANCE.setLinearLayoutParams(mMusicLayout, mSoundMusicLayoutWidth,
                mSoundMusicLayoutHeight, 0, (int) (mSettingsPanelHeight / 25f));

        CustomTextView musicText = (CustomTextView) mMusicLayout.getChildAt(0);
        musicText.setAutoTextSize(TypedValue.COMPLEX_UNIT_PX,
                mSoundMusicLayoutHeight * 0.37f);

    }

    /*
     *   set the params for the close button
     */
    private void setCloseButtonParams() {
        Drawable drawable = ResourcesCompat.getDrawable(Objects.requireNonNull(getActivity()).getResources(), R.drawable.selector_clear_btn, null);
        int drawableHeight;
        // Button height is 10% of screen height, or 7% when DeviceRatio is below 1.5; width keeps
        // the drawable's ratio through the GeneralUtils helpers.
        drawableHeight = (int) ((DeviceConfig.Height * 0.1f));
        if (DeviceConfig.DeviceRatio < 1.5f)
            drawableHeight = (int) ((DeviceConfig.Height * 0.07f));
        int drawableWidth = (int) (((float) drawableHeight / GeneralUtils.setDrawableHeight(drawable))
                * GeneralUtils.setDrawableWidth(drawable));

        ImageButton backButton = (ImageButton) gameSelectionView.findViewById(R.id.id_close_btn);
        backButton.setOnClickListener(this);
        // Horizontal margin is negative: panel width / 7.46 plus half the button width. For an
        // 800x600 panel, offset 60 and a 108x108 button: -(107 + 54) = -161, and top = 60 + 89.7 -
        // 43.2, which truncates to 106.
        LayoutParamsHelper.INSTANCE.setRelativeLayoutParams(backButton, drawableWidth,
                drawableHeight, (int) (-(mSettingsPanelWidth / 7.46f + (drawableWidth / 2f))),
                (int) ((mTopRemainingHeight + (mSettingsPanelHeight / 6.69f)) - (drawableHeight / 2.5f)));

    }

    /*
     *   set the params for the game settings panel
     */
    private void setGameSettingsParams() {

        // If the screen is taller than the drawable, its intrinsic size is used; otherwise height
        // becomes screen height / 1.08 and width keeps the ratio, e.g. an 800 px screen with a
        // 1200x900 drawable gives 740 and 986.
        if (DeviceConfig.Height > mGameSettingsDrawable.getIntrinsicHeight()) {
            mSettingsPanelHeight = mGameSettingsDrawable.getIntrinsicHeight();
            mSettingsPanelWidth = mGameSettingsDrawable.getIntrinsicWidth();
        }else {
            mSettingsPanelHeight = (int) (DeviceConfig.Height / 1.08f);
            mSettingsPanelWidth = (int) ((mSettingsPanelHeight /
                    (float) mGameSettingsDrawable.getIntrinsicHeight()) *
                    mGameSettingsDrawable.getIntrinsicWidth());
        }

        // Equal margins on each side centre the panel on both axes.
        leftMargin = (int)( (DeviceConfig.Width - mSettingsPanelWidth)/2f);
        mTopRemainingHeight = (int)((DeviceConfig.Height - mSettingsPanelHeight)/2f);

        LayoutParamsHelper.INSTANCE.setRelativeLayoutParams(mGameSettingsPanelBgImg, mSettingsPanelWidth,
                mSettingsPanelHeight,leftMargin);

        // These must run after the fields above are assigned, since they all read the panel size
        // and margins.
        setSelectYourProfileTxtImgParams();
        mSoundMusicLayout();
        setCloseButtonParams();

    }

    /*
     *    set the params for the settings title and upper-case its text
     */
    private void setSelectYourProfileTxtImgParams() {
        RelativeLayout mSettingsTitleLayout = (RelativeLayout) gameSelectionView.findViewById(R.id.id_settings_title_lyt);
        // Title is panel width / 1.36 by panel height / 5.39, shifted right by panel width / 7.4
        // and down by panel height / 6.89 from the panel's corner.
        LayoutParamsHelper.INSTANCE.setRelativeLayoutParams(mSettingsTitleLayout,
                (int) ((mSettingsPanelWidth / 1.36f)), (int) ((mSettingsPanelHeight / 5.39f)),
                (int) (leftMargin + (mSettingsPanelWidth / 7.4)),
                (int) (mTopRemainingHeight + (mSettingsPanelHeight / 6.89f)));

        CustomTextView custTextView = (CustomTextView) gameSelectionView.findViewById(R.id.id_id_settings_title_txt);
        // toUpperCase with no argument uses the default locale.
        String capsText = custTextView.getText().toString().toUpperCase();
        custTextView.setText(capsText);
    }

    /*
     *   set the sound and music switch button based on the preference value
     */
    private void setSoundMusicSwitchButton() {

        // Reflects the flags loaded in Initialize, so the switches match the stored settings when
        // the panel opens.
        if (isSoundFlag) {
            mSoundSwitchBtn.setBackground(ResourcesCompat.getDrawable(Objects.requireNonNull(getActivity()).getResources(),
                    R.drawable.ic_switch_on, null));
        } else {
            mSoundSwitchBtn.setBackground(ResourcesCompat.getDrawable(Objects.requireNonNull(getActivity()).getResources(),
                    R.drawable.ic_switch_off, null));
        }

        if (isMusicFlag) {
            mMusicSwitchBtn.setBackground(ResourcesCompat.getDrawable(getActivity().getResources(),
                    R.drawable.ic_switch_on, null));
        } else {
            mMusicSwitchBtn.setBackground(ResourcesCompat.getDrawable(getActivity().getResources(),
                    R.drawable.ic_switch_off, null));
        }

    }

    /*
     *   initialize all the settings views (views that are present on the game settings panel)
     */
    public void initializeSettingsViews() {

        // Requires gameSelectionView, assigned in onCreateView, so this must not run before the
        // view is inflated.
        mGameSettingsPanelBgImg = (ImageView) gameSelectionView.findViewById(R.id.id_game_settings_panel_img);

        mSoundSwitchBtn = (ImageView) gameSelectionView.findViewById(R.id.id_switch_sound_img);
        mMusicSwitchBtn = (ImageView) gameSelectionView.findViewById(R.id.id_switch_music_img);

        gameSelectionView.findViewById(R.id.id_switch_music_img).setOnClickListener(this);
        gameSelectionView.findViewById(R.id.id_switch_sound_img).setOnClickListener(this);

        mSoundMusicLayout = (LinearLayout) gameSelectionView.findViewById(R.id.id_sound_music_layout);

        mSoundLayout = (LinearLayout) gameSelectionView.findViewById(R.id.id_sound_layout);
        mMusicLayout = (LinearLayout) gameSelectionView.findViewById(R.id.id_music_layout);

    }

    /*
     *   handle all the onClick actions for all the view
     */
    @Override
    public void onClick(View view) {

        // Clicks whose id matches none of these cases, such as those on the root view, do nothing.
        switch (view.getId()) {

            case R.id.id_close_btn:
                SoundUtils.playSound(R.raw.gamebuttonclicked);
                Objects.requireNonNull(getActivity()).getSupportFragmentManager().popBackStack();
                break;

            case R.id.id_switch_sound_img:
                // Inverts the stored sound setting, writes it back and rereads it into the cache;
                // the click sound is played only on the branch that turns sound on, after the
                // preference is set.
                isSoundFlag = PreferenceData.getInstance().getBooleanData("Game_sound_key");
                if (isSoundFlag) {
                    mSoundSwitchBtn.setBackground(ResourcesCompat.getDrawable(Objects.requireNonNull(getActivity()).getResources(),
                            R.drawable.ic_switch_off, null));
                    PreferenceData.getInstance().setBooleanData("Game_sound_key", false);
                    isSoundFlag = PreferenceData.getInstance().getBooleanData("Game_sound_key");
                } else {
                    mSoundSwitchBtn.setBackground(ResourcesCompat.getDrawable(Objects.requireNonNull(getActivity()).getResources(),
                            R.drawable.ic_switch_on, null));
                    PreferenceData.getInstance().setBooleanData("Game_sound_key", true);
                    isSoundFlag = PreferenceData.getInstance().getBooleanData("Game_sound_key");
                    SoundUtils.playSound(R.raw.gamebuttonclicked);
                }

                break;

            case R.id.id_switch_music_img:

                // Unlike the sound switch, the click sound is played before the toggle, so it
                // plays in both directions.
                SoundUtils.playSound(R.raw.gamebuttonclicked);

                isMusicFlag = PreferenceData.getInstance().getBooleanData("Game_music_key");
                if (isMusicFlag) {
                    PreferenceData.getInstance().setBooleanData("Game_music_key", false);
                    mMusicSwitchBtn.setBackground(ResourcesCompat.getDrawable(Objects.requireNonNull(getActivity()).getResources(),
                            R.drawable.ic_switch_off, null));
                    isMusicFlag = PreferenceData.getInstance().getBooleanData("Game_music_key");
                    // Turning music off stops the background player at once, and turning it on
                    // resumes it with the activity, so the change takes effect without a restart.
                    BackgroundMusicPlayer.getInstance().stopMusic();

                } else {
                    PreferenceData.getInstance().setBooleanData("Game_music_key", true);
                    mMusicSwitchBtn.setBackground(ResourcesCompat.getDrawable(Objects.requireNonNull(getActivity()).getResources(),
                            R.drawable.ic_switch_on, null));
                    isMusicFlag = PreferenceData.getInstance().getBooleanData("Game_music_key");
                    BackgroundMusicPlayer.getInstance().resumeMusic(getActivity());
                }

                break;

        }

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Preferences and drawable are loaded before onCreateView and onViewCreated, which depend
        // on them.
        Initialize();
    }

    @Nullable
    @Override
    public View onCreateView(@NotNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        gameSelectionView = inflater.inflate(R.layout.games_settings_lyt, container, false);

        // Registering the root view's click listener means taps on it reach onClick, where no case
        // matches.
        gameSelectionView.setOnClickListener(this);
        return gameSelectionView;
    }

    @Override
    public void onViewCreated(@NotNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views must be looked up before the switch images are set and the layout sizes are
        // applied, as both steps use these fields.
        initializeSettingsViews();
        setSoundMusicSwitchButton();

        setGameSettingsParams();

    }

}
