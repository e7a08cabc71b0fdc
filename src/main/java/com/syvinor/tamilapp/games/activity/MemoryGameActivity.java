/*
 * Hosts the memory game. initialize reads the game object from the intent, builds the pack folder
 * path from its game mode, styles the header, back button and background from pack images with
 * built-in fallbacks, and commits one MemoryGameFragment. The back button and hardware back both
 * go through BackPressed, which follows the fragment's mBackEnable. Leaving cancels the fragment's
 * countdown timer, saves its data, restores the music volume and finishes with RESULT_CANCELED.
 * End-screen results go to the fragment, a pack file watcher ends the screen if the pack is
 * deleted, and onDestroy stops both the watcher and GameDbWorker.
 */
package com.syvinor.tamilapp.games.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.syvinor.tamilapp.R;
import com.syvinor.tamilapp.customview.CustomTextDesign;
import com.syvinor.tamilapp.games.Utility.GameDbWorker;
import com.syvinor.tamilapp.games.Utility.SoundPlayer;
import com.syvinor.tamilapp.games.fragment.MemoryGameFragment;
import com.syvinor.tamilapp.learning.manager.LearningConstants;
import com.syvinor.tamilapp.learning.model.LActGameObj;
import com.syvinor.tamilapp.learning.viewmodel.PackFileWatcherViewModel;
import com.syvinor.tamilapp.manager.ActivityNavigator;
import com.syvinor.tamilapp.manager.LayoutParamsHelper;
import com.syvinor.tamilapp.manager.SharedComponentsManager;
import com.syvinor.tamilapp.service.SoundService;
import com.syvinor.tamilapp.utility.BackgroundMusicPlayer;
import com.syvinor.tamilapp.utility.DeviceConfig;
import com.syvinor.tamilapp.utility.RegexValidator;

import java.io.File;

import callbacks.BaseListener;
import common.BitmapLoader;
import appstate.AppState;

public class MemoryGameActivity extends BaseGameActivity implements View.OnClickListener, BaseListener {

    private MemoryGameFragment myFragment;
    public RelativeLayout mRoot, mHeader;
    public ImageView mBackButton;
    private CustomTextDesign mTitleImageView;
    private PackFileWatcherViewModel mLPackWatcherVm;
    /**
     * Set in onPause and cleared again in onResume.
     */
    private boolean isPaused
            = false;

    /**
     * Time of the last accepted tap; onClick drops taps less than 600 ms after it.
     */
    private long mLastClickTimeDownload;

    /**
     * Pack folder for the current game mode, set in initialize and used to build the back button
     * and background image paths.
     */
    String mGameModePath;

    /**
     * Runs when the pack file watcher reports a path: it removes this activity's observers so it
     * acts once, then lets ActivityNavigator set the pack-delete result.
     */
    private Observer<String> onFileDeletedObserver = path -> {
        if (mLPackWatcherVm != null) {
            mLPackWatcherVm.getMFileData().removeObservers(this);
        }
        ActivityNavigator.getInstance().setPackDeleteResult(this);
    };

    @Override
    public void onClick(View v) {

        // For example, if the last accepted tap was at 1000 ms, a tap at 1500 ms is dropped and
        // one at 1600 ms goes through.
        if (SystemClock.elapsedRealtime() - mLastClickTimeDownload < 600)
            return;
        mLastClickTimeDownload = SystemClock.elapsedRealtime();
        switch (v.getId()) {
            case R.id.id_backbutton:
                BackPressed();
                break;
        }
    }

    /**
     * Both the back button and hardware back land here, so both are ignored while the internet
     * dialog shows. When the fragment has back disabled nothing happens, not even the click sound.
     */
    private void BackPressed() {
        if (AppState.mInternetDialogIsShown) return;
        if (myFragment.mBackEnable) {
            SoundPlayer.playSound(R.raw.game_click_game_home);
            myFragment.onBackButtonClicked();
            OnCancelBtnClickListener(0);
        }
    }

    /**
     * Views are looked up before the intent is read. If the game object is missing, the activity
     * finishes and returns before the worker, pack images or fragment are set up.
     */
    private void initialize() {
        mTitleImageView = findViewById(R.id.id_Title);
        mRoot = findViewById(R.id.game_root);
        ImageView myGameImg = findViewById(R.id.bg_image);
        mHeader = findViewById(R.id.id_game_header);

        mBackButton = findViewById(R.id.id_backbutton);

        LayoutParamsHelper.INSTANCE.backBtnParams1(mBackButton);

        mBackButton.setOnClickListener(this);
        mLPackWatcherVm = new ViewModelProvider(this).get(PackFileWatcherViewModel.class);

        LActGameObj lActGameObj = (LActGameObj) getIntent().getSerializableExtra("learn_activity_obj");
        if (lActGameObj == null) {
            finish();
            return;
        }
        // The fragment saves the played images through this worker; onDestroy stops it.
        GameDbWorker.INSTANCE.init("Game", lActGameObj.getLevelId(), null);

        // Asset root for this game: the learning directory, the game id, then Assets//Android/.
        String mModelPath = LearningConstants.Companion.getLearningDir(this) + File.separator +
                lActGameObj.getId() + "/Assets//Android/";


        // Known modes add their own subfolder, so HARD gives .../Assets//Android/HARD/; any other
        // mode uses the asset root itself.
        switch (lActGameObj.getGameMode()) {
            case "EASY":
                mGameModePath = mModelPath + "EASY" + "/";
                break;

            case "MEDIUM":
                mGameModePath = mModelPath + "MEDIUM" + "/";
                break;

            case "HARD":
                mGameModePath = mModelPath + "HARD" + "/";
                break;

            case "EXTREME":
                mGameModePath = mModelPath + "EXTREME" + "/";
                break;

            default:
                mGameModePath = mModelPath;
        }

        //Image From PAck
        String mBackUrl = mGameModePath + "MemoryBackButton.png";
        // The pack's MemoryBackButton.png replaces the built-in selector drawable only when the
        // file exists.
        if (new File(mBackUrl).exists()) {
            mBackButton.setBackground(Drawable.createFromPath(mBackUrl));
        } else
            mBackButton.setBackground(ContextCompat.getDrawable(this, R.drawable.game_selector_backbutton));

        String mBgPhotoNamePath = mGameModePath + "MemoryBg1.png";
        // The pack background is loaded scaled to the device size. Without it, the header and
        // scene take the game object's colour, or learn_root_bg when returnValidColor does not
        // accept it.
        if (new File(mBgPhotoNamePath).exists()) {
            myGameImg.setImageBitmap(BitmapLoader.Companion.loadBitmap(mBgPhotoNamePath, DeviceConfig.Width, DeviceConfig.Height));
        } else {
            findViewById(R.id.id_game_header).setBackgroundColor(RegexValidator.INSTANCE.returnValidColor(lActGameObj.getBgColor(), ContextCompat.getColor(MemoryGameActivity.this, R.color.learn_root_bg)));
            findViewById(R.id.id_game_scene).setBackgroundColor(RegexValidator.INSTANCE.returnValidColor(lActGameObj.getBgColor(), ContextCompat.getColor(MemoryGameActivity.this, R.color.learn_root_bg)));
        }
        mLPackWatcherVm.watch(lActGameObj).observe(this, onFileDeletedObserver);
        myFragment = new MemoryGameFragment();
        // The fragment is tagged tag_memory_game, and replace drops anything already in the game
        // scene.
        FragmentTransaction k = getSupportFragmentManager().beginTransaction();
        k.replace(R.id.id_game_scene, myFragment, getString(R.string.tag_memory_game));
        k.commit();

        setBackButtonParams();

    }

    private void setBackButtonParams() {
        int header_height = LayoutParamsHelper.INSTANCE.iconSize();

        LayoutParamsHelper.INSTANCE.setRelativeLayoutParams((RelativeLayout) findViewById(R.id.id_game_header), 0, header_height);
        // Title text is 4% of the device height. The title view is 60% of the device width and 90%
        // of the header height, so a 1920-pixel width and a 100-pixel header give 1152 by 90.
        int titleTextSize = (int) (DeviceConfig.Height * 0.04f);

        LayoutParamsHelper.INSTANCE.setRelativeLayoutParams(mTitleImageView, (int) (DeviceConfig.Width * .6), (int) (header_height * 0.9f));

        mTitleImageView.SetAttributes(
                MemoryGameActivity.this,
                titleTextSize,
                getString(R.string.memory_game_txt_title).toUpperCase(),
                Color.parseColor("#2119FC"));
    }

    @Override
    public void OnCancelBtnClickListener(int mPurpose) {
        myFragment.isBackClicked = false;
        AppState.mAppBgUnPause = true;
        // The fragment's countdown timer is cancelled, when present, before its data is saved.
        // setOldVolume undoes the reduceVolume from onCreate.
        if (myFragment.mCountDownTimer != null)
            myFragment.mCountDownTimer.cancel();
        BackgroundMusicPlayer.getInstance().setOldVolume();
        myFragment.storeDataToDataBase(true);
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void OnDialogDownloadBtnClickListener(int purpose) {
        myFragment.onQuitDialogCancelClicked();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result of the game's end screen: 2001 retry, 2002 next, 2003 exit
        if (requestCode == 904) {
            // Each action runs only while the fragment is added; any other result code is ignored.
            switch (resultCode) {
                case 2001:
                    if (myFragment.isAdded()) {
                        myFragment.OnRetryButtonClick();
                    }
                    break;
                case 2002:
                    if (myFragment.isAdded()) {
                        myFragment.OnNextButtonClick();
                    }
                    break;
                case 2003:
                    if (myFragment.isAdded()) {
                        myFragment.OnExitClicked();
                    }
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        BackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_memorygame);
        initialize();
        // The volume is lowered after initialize, and OnCancelBtnClickListener restores it with
        // setOldVolume.
        BackgroundMusicPlayer.getInstance().reduceVolume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        SharedComponentsManager.getInstance().getSubscriptionValidation().closeActiveDialogView(this);
        // Removes this activity's observers, stops the watcher and drops the reference, then stops
        // the worker started in initialize.
        if (mLPackWatcherVm != null) {
            mLPackWatcherVm.getMFileData().removeObservers(this);
            mLPackWatcherVm.stop();
            mLPackWatcherVm = null;
        }

        GameDbWorker.INSTANCE.destroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        isPaused = true;
        // Stops game sound effects whenever the screen leaves the foreground.
        SoundService.Companion.stop(getApplicationContext());
    }

    @Override
    protected void onResume() {
        // Set before super.onResume() runs; afterwards the fragment is told to resume its game.
        AppState.IsStartBgMusic = true;
        super.onResume();
        myFragment.onGameResume();
        if (isPaused) {
            isPaused = false;
        }
    }
}
