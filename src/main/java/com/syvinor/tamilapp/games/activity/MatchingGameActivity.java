/*
 * Hosts the matching game: it reads the game object passed in the intent, picks the easy, medium
 * or hard fragment by its difficulty and places it in the game scene. The header, back button and
 * background are styled from images in the game's pack folder, with built-in drawables and the
 * object's background colour as fallbacks. Back presses, end-screen results and resume are passed
 * to whichever of the three fragments is added. Leaving saves fragment data, restores the music
 * volume and finishes with RESULT_CANCELED. A pack file watcher ends the screen through
 * ActivityNavigator if the pack is deleted, and GameDbWorker runs from onCreate until onDestroy.
 */
package com.syvinor.tamilapp.games.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.view.WindowManager;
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
import com.syvinor.tamilapp.games.fragment.MatchingEasyFragment;
import com.syvinor.tamilapp.games.fragment.MatchingGameHardFragment;
import com.syvinor.tamilapp.games.fragment.MatchingMediumFragment;
import com.syvinor.tamilapp.learning.model.LActGameObj;
import com.syvinor.tamilapp.learning.model.LMatchingGameObj;
import com.syvinor.tamilapp.learning.util.PackUtil;
import com.syvinor.tamilapp.learning.viewmodel.PackFileWatcherViewModel;
import com.syvinor.tamilapp.manager.ActivityNavigator;
import com.syvinor.tamilapp.manager.LayoutParamsHelper;
import com.syvinor.tamilapp.manager.SharedComponentsManager;
import com.syvinor.tamilapp.service.SoundService;
import com.syvinor.tamilapp.utility.PreferenceData;
import com.syvinor.tamilapp.utility.BackgroundMusicPlayer;
import com.syvinor.tamilapp.utility.DeviceConfig;
import com.syvinor.tamilapp.utility.RegexValidator;

import java.io.File;

import callbacks.BaseListener;
import common.BitmapLoader;
import logging.Logger;
import appstate.AppState;

public class MatchingGameActivity extends BaseGameActivity implements View.OnClickListener, BaseListener {
    /**
     * myFragment, myFragment1 and myFragment2 are the easy, medium and hard fragments; onCreate
     * creates all three but commits only the one matching mLevel.
     */
    private MatchingEasyFragment myFragment;
    private MatchingMediumFragment myFragment1;

    public ImageView mBackButton;
    private String mLevel = "";
    private CustomTextDesign mTitleImageView;
    private MatchingGameHardFragment myFragment2 ;
    private PackFileWatcherViewModel mLPackWatcherVm;

    /**
     * Time of the last accepted tap, used by onClick to drop taps that come less than 600 ms
     * apart.
     */
    private long mLastClickTimeDownload;
    /**
     * Runs when the pack file watcher reports a path: it removes this activity's observers from
     * the file data so it acts once, then lets ActivityNavigator set the pack-delete result.
     */
    private Observer<String> onFileDeletedObserver = path -> {
        if (mLPackWatcherVm != null) {
            mLPackWatcherVm.getMFileData().removeObservers(this);
        }
        ActivityNavigator.getInstance().setPackDeleteResult(this);
    };

    /**
     * Reads mBackEnable from the first added fragment, checked easy, then medium, then hard; if
     * none is added, back is allowed. When allowed, the added fragment gets its back callback and
     * OnCancelBtnClickListener saves and finishes; otherwise only the click sound plays.
     */
    private void onBackPress() {
        SoundPlayer.playSound(R.raw.game_click_game_home);

        boolean mBackEnable;

        if (myFragment.isAdded()) {
            mBackEnable = myFragment.mBackEnable;
        } else if (myFragment1.isAdded()) {
            mBackEnable = myFragment1.getMBackEnable();
        } else if (myFragment2.isAdded()) {
            mBackEnable = myFragment2.mBackEnable;
        } else {
            mBackEnable = true;
        }

        Logger.log("update check ", mBackEnable + "");

        if (mBackEnable) {
            if (myFragment.isAdded()) {
                myFragment.clickBackPressed();
            }
            if (myFragment1.isAdded()) {
                myFragment1.clickBackPressed();
            }
            if (myFragment2.isAdded()) {
                myFragment2.onBackButtonClicked();
            }
            OnCancelBtnClickListener(0);
        }

    }

    /**
     * mLevel must be exactly EASY, MEDIUM or HARD; any other value commits nothing and leaves the
     * game scene empty. Only the hard fragment is given a tag, tag_matching_game.
     */
    private void selectLevel() {
        FragmentTransaction k = getSupportFragmentManager().beginTransaction();
        switch (mLevel) {
            case "EASY":
                k.replace(R.id.id_game_scene, myFragment);
                k.commit();
                break;

            case "MEDIUM":
                k.replace(R.id.id_game_scene, myFragment1);
                k.commit();
                break;

            case "HARD":
                k.replace(R.id.id_game_scene, myFragment2, getString(R.string.tag_matching_game));
                k.commit();
                break;
        }
    }

    private void setBackButtonParams() {
        int header_height = LayoutParamsHelper.INSTANCE.iconSize();

        LayoutParamsHelper.INSTANCE.setRelativeLayoutParams((RelativeLayout) findViewById(R.id.id_game_header), 0, header_height);

        mBackButton = findViewById(R.id.id_backbutton);

        LayoutParamsHelper.INSTANCE.backBtnParams1(mBackButton);

        mBackButton.setOnClickListener(this);
        // Title text is 5.5% of the device height, truncated; a 1080-pixel height gives 59.4, so
        // 59.
        int titleTextSize = (int) (DeviceConfig.Height * 0.055f);

        LayoutParamsHelper.INSTANCE.setRelativeLayoutParams(mTitleImageView, 0, header_height);

        mTitleImageView.SetAttributes(
                MatchingGameActivity.this,
                titleTextSize,
                getString(R.string.matching_game_txt_title).toUpperCase(),
                Color.parseColor("#2119FC"));
    }


    /**
     * onBackPress calls this with 0. All three fragments exist after onCreate, so
     * storeDataToDataBase(true) is called on each of them, not only on the one shown. setOldVolume
     * undoes the reduceVolume from onCreate.
     */
    @Override
    public void OnCancelBtnClickListener(int mPurpose) {
        if (myFragment != null) {
            myFragment.storeDataToDataBase(true);
        }
        if (myFragment1 != null) {
            myFragment1.storeDataToDataBase(true);
        }
        if (myFragment2 != null) {
            myFragment2.storeDataToDataBase(true);
            myFragment2.isBackClicked = false;
        }
        BackgroundMusicPlayer.getInstance().setOldVolume();
        AppState.mAppBgUnPause = true;
        setResult(RESULT_CANCELED);
        finish();

    }

    /**
     * For the medium game, the animated help line is drawn unless the help_line preference is
     * stored as true; if that key was never stored, the line is drawn. For the hard game, the quit
     * dialog's cancel is passed on.
     */
    @Override
    public void OnDialogDownloadBtnClickListener(int purpose) {
        if (myFragment1.isAdded()) {
            if (PreferenceData.getInstance().IsKeyContains("help_line")) {
                if (!PreferenceData.getInstance().getBooleanData("help_line")) {
                    myFragment1.drawAnimatedLine();
                }
            } else {
                myFragment1.drawAnimatedLine();
            }
        }
        if (myFragment2.isAdded()) {
            myFragment2.onQuitDialogCancelClicked();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Result of the game's end screen: 2001 retry, 2002 next, 2003 exit
        if (requestCode == 904) {
            // Only the first added fragment, checked easy, medium, hard, receives the action; any
            // other result code is ignored.
            switch (resultCode) {
                case 2001:
                    if (myFragment.isAdded()) {
                        myFragment.OnRetryButtonClick();
                    } else if (myFragment1.isAdded()) {
                        myFragment1.OnRetryButtonClick();
                    } else if (myFragment2.isAdded()) {
                        myFragment2.OnRetryButtonClick();
                    }
                    break;
                case 2002:
                    if (myFragment.isAdded()) {
                        myFragment.OnNextButtonClick();
                    } else if (myFragment1.isAdded()) {
                        myFragment1.OnNextButtonClick();
                    } else if (myFragment2.isAdded()) {
                        myFragment2.OnNextButtonClick();
                    }
                    break;
                case 2003:
                    if (myFragment.isAdded()) {
                        myFragment.OnExitClicked();
                    } else if (myFragment1.isAdded()) {
                        myFragment1.OnExitClicked();
                    } else if (myFragment2.isAdded()) {
                        myFragment2.OnExitClicked();
                    }
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Hardware back does nothing while the internet dialog is showing.
        if (AppState.mInternetDialogIsShown) return;

        onBackPress();
    }

    @Override
    public void onClick(View v) {
        // Taps are debounced. A tap 400 ms after the last accepted one is dropped, and the stored
        // time moves only on accepted taps. Taps every 100 ms therefore get through once every 600
        // ms.
        if (SystemClock.elapsedRealtime() - mLastClickTimeDownload < 600)
            return;
        mLastClickTimeDownload = SystemClock.elapsedRealtime();
        switch (v.getId()) {

            case R.id.id_backbutton:
                onBackPress();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_matchinggame);
        mLPackWatcherVm = new ViewModelProvider(this).get(PackFileWatcherViewModel.class);

        LActGameObj lActGameObj = (LActGameObj) getIntent().getSerializableExtra("learn_activity_obj");
        // Without the game object the activity finishes at once, before the volume is lowered, the
        // worker is started or any fragment is created.
        if (lActGameObj == null) {
            finish();
            return;
        }
        BackgroundMusicPlayer.getInstance().reduceVolume();
        // The fragments save the played images through this worker; onDestroy stops it.
        GameDbWorker.INSTANCE.init("Game", lActGameObj.getLevelId(), null);
        // The observer is bound to this activity's lifecycle; see onFileDeletedObserver for what
        // it does.
        mLPackWatcherVm.watch(lActGameObj).observe(this, onFileDeletedObserver);
        LMatchingGameObj mGame = (LMatchingGameObj) lActGameObj.getGameType();
        mLevel = mGame.getDifficulty();
        mTitleImageView = findViewById(R.id.id_Title);
        ImageView myGameImg = findViewById(R.id.bg_image);
        myFragment = new MatchingEasyFragment();
        myFragment1 = new MatchingMediumFragment();
        myFragment2 = new MatchingGameHardFragment();

        // Pack folder for this game's mode; the image file names below are appended to it
        // directly.
        String mGamePath = PackUtil.Companion.getGameModePath(lActGameObj, this);

        mBackButton = findViewById(R.id.id_backbutton);

        //Image From PAck
        String mBackUrl = mGamePath + "MatchingBackButton.png";
        // The pack's MatchingBackButton.png replaces the built-in selector drawable only when the
        // file exists.
        if (new File(mBackUrl).exists()) {
            mBackButton.setBackground(Drawable.createFromPath(mBackUrl));
        } else
            mBackButton.setBackground(ContextCompat.getDrawable(this, R.drawable.game_selector_backbutton));

        String mBgPhotoNamePath = mGamePath + "MatchingBg1.png";
        if (new File(mBgPhotoNamePath).exists()) {
            // The pack background is loaded scaled to the device size. Without it, the header and
            // scene take the game object's background colour, or learn_root_bg when
            // returnValidColor does not accept that colour.
            myGameImg.setImageBitmap(BitmapLoader.Companion.loadBitmap(mBgPhotoNamePath, DeviceConfig.Width, DeviceConfig.Height));
        } else {
            findViewById(R.id.id_game_header).setBackgroundColor(RegexValidator.INSTANCE.returnValidColor(lActGameObj.getBgColor(), ContextCompat.getColor(MatchingGameActivity.this, R.color.learn_root_bg)));
            findViewById(R.id.id_game_scene).setBackgroundColor(RegexValidator.INSTANCE.returnValidColor(lActGameObj.getBgColor(), ContextCompat.getColor(MatchingGameActivity.this, R.color.learn_root_bg)));
        }
        setBackButtonParams();

        selectLevel();

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes any subscription dialog opened for this activity and stops the worker started in
        // onCreate.
        SharedComponentsManager.getInstance().getSubscriptionValidation().closeActiveDialogView(this);
        GameDbWorker.INSTANCE.destroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops game sound effects whenever the screen leaves the foreground.
        SoundService.Companion.stop(getApplicationContext());
    }

    @Override
    protected void onResume() {
        // Set before super.onResume() runs; afterwards only the added fragment is told to resume
        // its game.
        AppState.IsStartBgMusic = true;

        super.onResume();
        if (myFragment.isAdded()) {
            myFragment.onGameResume();
        } else if (myFragment1.isAdded()) {
            myFragment1.onGameResume();
        } else if (myFragment2.isAdded()) {
            myFragment2.onGameResume();
        }
    }
}
