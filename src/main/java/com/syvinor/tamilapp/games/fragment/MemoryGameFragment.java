/*
 * Runs one round of a find-the-pair card game. It reads the grid size, difficulty and image names
 * from the host activity's intent, picks half as many images as there are cards, and deals each
 * image onto two face-down cards. A timed intro, posted on one shared Handler, deals, reveals,
 * hides and shuffles the cards before they accept taps. Taps turn up to two cards through the
 * shared anim1/anim2 flip, whose end callback acts on state flags: matching tags send the pair
 * through a blurred presentation with its audio, and any other pair flips back. HARD and EXTREME
 * finish the last pair automatically, EXTREME adds a two-minute time bar, and each round ends in a
 * star-rated congratulation screen or a time-over dialog.
 */
package com.syvinor.tamilapp.games.fragment;

import android.animation.TimeInterpolator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.syvinor.tamilapp.R;
import com.syvinor.tamilapp.application.AppController;
import com.syvinor.tamilapp.blurview.BlurAlgorithm;
import com.syvinor.tamilapp.blurview.BlurAnimationLayout;
import com.syvinor.tamilapp.blurview.BlurApi31Algorithm;
import com.syvinor.tamilapp.blurview.BlurLegacyAlgorithm;
import com.syvinor.tamilapp.customview.CustomTextView;
import com.syvinor.tamilapp.dialog.ActiveInternetDialog;
import com.syvinor.tamilapp.dialog.BaseDialogFragment;
import com.syvinor.tamilapp.games.Utility.GameCountDownTimer;
import com.syvinor.tamilapp.games.Utility.GameDbWorker;
import com.syvinor.tamilapp.games.Utility.SoundPlayer;
import com.syvinor.tamilapp.games.Utility.ThreadUtils;
import com.syvinor.tamilapp.games.activity.MemoryGameActivity;
import com.syvinor.tamilapp.learning.manager.LearningConstants;
import com.syvinor.tamilapp.learning.model.LActGameObj;
import com.syvinor.tamilapp.learning.model.LGameItems;
import com.syvinor.tamilapp.learning.model.LMemoryGameObj;
import com.syvinor.tamilapp.learning.util.ActivityScreenshots;
import com.syvinor.tamilapp.manager.ActivityNavigator;
import com.syvinor.tamilapp.manager.AnalyticsManager;
import com.syvinor.tamilapp.manager.AssetFileManager;
import com.syvinor.tamilapp.manager.DisplayHelper;
import com.syvinor.tamilapp.manager.LayoutParamsHelper;
import com.syvinor.tamilapp.manager.SharedComponentsManager;
import com.syvinor.tamilapp.roomdb.progressreportdb.MyActivity;
import com.syvinor.tamilapp.roomdb.progressreportdb.ProgressTrackingTask;
import com.syvinor.tamilapp.service.SoundService;
import com.syvinor.tamilapp.utility.DeviceConfig;
import com.syvinor.tamilapp.utility.GeneralUtils;
import com.syvinor.tamilapp.utility.PreferenceData;
import com.syvinor.tamilapp.utility.TamilFontEncoding;

import logging.Logger;

import listeners.DialogButtonListener;
import listeners.GameCompletionListener;

import callbacks.BaseListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Objects;
import java.util.Random;

import org.jetbrains.annotations.NotNull;

/**
 * Acts as its own click listener for the cards, animation listener for the two shared flip
 * animations, and listener for the dialogs and end screens it opens, so most callbacks land on the
 * fields below.
 */
public class MemoryGameFragment extends Fragment implements View.OnClickListener, Animation.AnimationListener, MediaPlayer.OnCompletionListener, DialogButtonListener, GameCompletionListener, BaseListener {

    /**
     * Tag passed to Logger for this class's debug output.
     */
    private static final String LOG = "MemoryGameFragment";
    /**
     * Static, so every instance of this fragment synchronizes its card selection in onClick on the
     * same monitor.
     */
    private static final Object lock = new Object();
    /**
     * Cleared while a win is being played out; refreshCard and showLevelCompletedDialog set it
     * again.
     */
    public boolean mBackEnable = true;
    /**
     * Set by onBackButtonClicked on HARD and EXTREME and cleared by onQuitDialogCancelClicked;
     * while it is set, onGameResume does not raise the EXTREME resume prompt.
     */
    public boolean isBackClicked = false;
    /**
     * Zero-based level index; level n plays the slice of mImageName from n*(mTotalImages/2) up to,
     * but not including, (n+1)*(mTotalImages/2).
     */
    private int mLevelNo;
    /**
     * Number of grid slots already computed. The deal step and onGameResume both fill slots from
     * this index, so a resume during the intro finishes only the slots the deal had not reached;
     * refreshCard resets it to 0.
     */
    private int count;
    /**
     * Stars for the round, taken from time, mismatches or progress; refreshCard resets it.
     */
    private int mNoOfStars;
    /**
     * Maps a card name to the text shown under a matched multi-character pair; stays null when the
     * intent has no sprites extra or reading it throws.
     */
    private HashMap<String, String> mSpriteData = null;

    /**
     * Set once the last pair is found or the last turn starts; onClick ignores taps while it is
     * true.
     */
    private boolean isGameWon;
    /**
     * How many full levels mImageName can fill, by integer division, so names past the last full
     * level are never dealt.
     */
    private int mNoOfLevels;
    /**
     * Set by onNotificationDialogShown and cleared by onGameResume and the next and retry buttons;
     * mWinForEasyAndMedium holds back the congratulation screen while it is set.
     */
    private boolean isPaused;
    /**
     * Countdown for EXTREME rounds; replaced on each start and cancelled on pause, back press, win
     * and refresh.
     */
    public GameCountDownTimer mCountDownTimer;
    private RelativeLayout screenLayout;
    private int mNoOfRows;
    private int mNoOfColumns;
    private int mScreenWidth;
    private int mScreenHeight;
    private int mImageWidth;
    private int mImageHeight;
    /**
     * Face-down card background, from the mode folder's CardBack.png or else the shared
     * CardBg.png.
     */
    private Drawable mCardDrawable = null;

    /**
     * Per-slot positions indexed by slot number (row * columns + column): mLeftMargin and
     * mTopMargin are offsets inside the grid, and tempLeftMargin and tempTopMargin add the grid
     * origin, giving the on-screen spot a card is sent to.
     */
    private int[] mLeftMargin, mTopMargin, tempTopMargin, tempLeftMargin;
    /**
     * mCardsList, mCardsImageList, mCardsTextList and mImagesToSet are parallel: index i is the
     * card in slot i with its face image, label and drawable. ArrangeAfterShuffle swaps all four
     * at once, and matched cards are removed from the three view lists.
     */
    private ArrayList<RelativeLayout> mCardsList;
    /**
     * Top-left corner of the grid in screen pixels, computed in setCards.
     */
    private int mTempLeftMargin, mTempTopMargin;
    private ArrayList<ImageView> mCardsImageList;
    private ArrayList<TextView> mCardsTextList;
    /**
     * Face drawables, one per card; setPlayableImage adds each image twice, so a pair sits at two
     * adjacent indices before the shuffle.
     */
    private ArrayList<Drawable> mImagesToSet;
    /**
     * One entry per cleared pair (its first card only), so its size counts the pairs found.
     */
    private ArrayList<RelativeLayout> mGameCleared;
    /**
     * Cards turned up by the player: mFirstCard is filled on the first tap, mSecondCard on the
     * second, and both are cleared 300 ms after the pair is resolved.
     */
    private RelativeLayout mFirstCard, mSecondCard;
    /**
     * True from a mismatch until onWrongCard has flipped the pair back; taps are ignored
     * meanwhile.
     */
    private boolean isWrongCards = false;
    /**
     * Every timed step of the game is posted here, so removeCallbacksAndMessages(null) on refresh,
     * destroy and most pauses cancels the whole pending sequence. The no-argument constructor
     * binds it to the looper of the thread that creates the fragment.
     */
    private Handler handler = new Handler();
    /**
     * Mismatched pairs this round; rates EASY and MEDIUM rounds and feeds the stars on exit.
     */
    private int mFailureClicks;
    private long mCountDownTime;
    /**
     * Pairs matched this round, used for the stars on exit.
     */
    private int totalCardsCompleted;
    /**
     * Holds the eight fill segments of the time bar that startTimer shrinks; null until setTimeBar
     * runs.
     */
    private RelativeLayout mSeekRelative;
    /**
     * Shared flip halves: anim1 (to_middle) turns a card edge-on and anim2 (from_middle) turns it
     * back. The face is swapped in onAnimationEnd for anim1, between the two halves.
     */
    private Animation anim1, anim2;
    /**
     * True until the intro ends; onGameResume uses it to decide between rebuilding the grid and
     * resuming play.
     */
    private boolean isStart = true;
    private View myView;
    /**
     * Index of the time bar segment that is draining now.
     */
    private int seekOldValue = 0;
    /**
     * Current horizontal scale of the draining segment, 1 when full.
     */
    private float max = 1.0f;
    /**
     * Countdown warning sound, recreated for each round in getImage.
     */
    private MediaPlayer mCountdownSound;
    /**
     * Face-up backgrounds: mWhiteToSetTxt for cards whose label is longer than one character,
     * mWhiteToSet for the rest, including single-character cards, whose label is a single space.
     */
    private Drawable mWhiteToSet, mWhiteToSetTxt;
    /**
     * Cards in the grid, rows * columns; each round uses half as many images.
     */
    private int mTotalImages;
    /**
     * Shuffle passes done so far (three in all) and the delay before the next one: 6100 ms before
     * the first pass of the first round, 6000 after refreshCard, then 600 between passes.
     */
    private int shuffleCount = 0;
    private long shuffleTime = 6100;
    /**
     * Column pitch as a multiple of card width, leaving a 5% gap between columns.
     */
    private float CardLeftMarginRatio = 1.05f;
    /**
     * Set by onClick so that the next anim1 end is handled as the player's flip.
     */
    private boolean isSelectedCardOpened = false;
    /**
     * Large sprite text shown at the bottom during a multi-character pair presentation.
     */
    private CustomTextView mCardEngText;
    /**
     * Difficulty from LMemoryGameObj; the code compares it with EASY, MEDIUM, HARD and EXTREME.
     */
    private String mSelectedLevel = "";
    /**
     * HARD and EXTREME only: set when one pair is left, so the reveal turns up the remaining cards
     * and takes them off automatically.
     */
    private boolean mLastTurn = false;
    /**
     * True while a regroup from mArrangeCardsAgain is pending; onGameResume calls it again when
     * set.
     */
    private boolean mSwapOnLast = false;
    /**
     * These two make the next anim1 end reveal all cards or hide all cards.
     */
    private boolean isAllCardsFlipped = false;
    private boolean isAllCardsClosed = false;
    /**
     * Lets the first card's face be shown once per pair even though the same branch also runs for
     * the second card's flip.
     */
    private boolean isTouchedSeparately = true;
    /**
     * True from the second card's reveal until the match result is decided, so onGameResume can
     * run checkImages again if its posted step was dropped.
     */
    private boolean toCheck = false;
    /**
     * Intro phase flags: isRotateAnimPlaying covers the deal up to the reveal, and
     * isSwapAnimPlaying covers the reveal, close and shuffle until the cards take taps. Dialog
     * callbacks do not restart the timer while either is set.
     */
    private boolean isSwapAnimPlaying;
    private boolean isRotateAnimPlaying;
    /**
     * Remaining countdown time at the last tick; used to resume the timer and to rate HARD and
     * EXTREME rounds.
     */
    private long mCountdownPauseTime;
    /**
     * Playback position of the countdown sound when paused, 0 when there is none.
     */
    private int mSoundPos;

    /**
     * Set on each tick and by onBackButtonClicked, cleared at finish, refresh and quit-cancel. A
     * resume restarts the timer only when it is set, and mSetOnclickListenerAndStart starts one
     * only when it is clear.
     */
    private boolean isCountdownRunning;
    /**
     * Card names in the same order as mImagesToSet at build time, each name twice.
     */
    private ArrayList<String> mImageNameToUse;
    /**
     * True while the EXTREME resume prompt is open, so the prompt is not raised twice.
     */
    private boolean isResumed = false;
    /**
     * True while a matched pair is in the blurred presentation; pauses then keep their posted
     * steps.
     */
    private boolean isPairPresenting = false;

    /**
     * Set when the countdown runs out before the win; it blocks the last-turn shortcut and the
     * resume prompt.
     */
    private boolean isTimeOver = false;
    /**
     * Ordered pool of names to deal: demo images first, then the shuffled item names minus the
     * demo and used ones.
     */
    private ArrayList<String> mImageName = new ArrayList<>();
    private ArrayList<String> mDemoImages;
    /**
     * When set, getImage deals the demo images first; OnNextButtonClick clears it.
     */
    private boolean firstTime;

    /**
     * Level number reported to analytics: starts at the number of full levels in the used list and
     * grows by one each round.
     */
    private int mFbLevel;
    /**
     * Analytics category; for game mode EASY it reads "Memory Easy Game".
     */
    private String mFbCategory;

    private String value;
    boolean multiChar;

    /**
     * Game definition from the intent extra learn_activity_obj; its items give the image names,
     * image path and audio path.
     */
    private LActGameObj gameObj;
    private LGameItems gameItems;
    /**
     * Id of the screenshot taken when the cards close; 0 means no progress record is pending.
     */
    private Long mId=0L;

    /**
     * The game setup is read here, so the host activity's intent must carry it before the fragment
     * is created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate (savedInstanceState);
        initialize ();
    }

    /**
     * Folder of per-mode card art, rebuilt by getImage for each round.
     */
    String mGameModePath;
    @Override
    public View onCreateView(@NotNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate (savedInstanceState);
        // Inflated without attaching; getImage looks up the card area in this view.
        myView = inflater.inflate (R.layout.fragment_memorygame, container, false);
        return myView;
    }

    /**
     * Builds and starts the first round once the view exists; it is reported as Initiated.
     */
    @Override
    public void onViewCreated(@NotNull View view, Bundle savedInstanceState) {
        super.onViewCreated (view, savedInstanceState);
        getImage (true,true);
    }

    /**
     * Resets pause and animation state and, when the intent has extras, reads the game definition
     * and builds the image pool. getImage relies on the arrays and lists created here.
     */
    private void initialize() {
        isSwapAnimPlaying = false;
        isRotateAnimPlaying = false;
        isPaused = false;
        mCountdownPauseTime = 0L;
        mSoundPos = 0;
        // Without extras it returns here, leaving gameObj, the pool and the position arrays unset.
        if (Objects.requireNonNull (getActivity ()).getIntent ().getExtras () == null)
            return;
        else {
            gameObj = (LActGameObj) getActivity ().getIntent ().getSerializableExtra ("learn_activity_obj");
            gameItems = gameObj.getMItemsDetails();
            LMemoryGameObj memoryGameObj = (LMemoryGameObj) gameObj.getGameType();
            mNoOfRows = memoryGameObj.getRow ();
            mNoOfColumns = memoryGameObj.getColumn ();
            mSelectedLevel = memoryGameObj.getDifficulty ();
            mLevelNo = 0;
        }
        mDemoImages = new ArrayList<> ();
        mFbCategory = "Memory " + gameObj.getGameMode().substring(0, 1).toUpperCase() + gameObj.getGameMode().substring(1).toLowerCase() + " Game";
        // Demo images lead the pool, so level 0 deals them first.
        mDemoImages.addAll (Objects.requireNonNull (getActivity ()).getIntent ().getStringArrayListExtra ("ImageList"));
        mImageName. addAll (mDemoImages);
        ArrayList<String> mImageList = new ArrayList<>(Objects.requireNonNull (gameItems.getMImageName()));
        ArrayList<String> mUsedImagesList = Objects.requireNonNull (getActivity ()).getIntent ().getStringArrayListExtra("UsedList");
        // Removing the demo and used names keeps them from appearing twice in the pool and from
        // repeating earlier rounds.
        if (mDemoImages != null && !mDemoImages.isEmpty())
            mImageList.removeAll (mDemoImages);
        if (mUsedImagesList != null && !mUsedImagesList.isEmpty())
            mImageList.removeAll (mUsedImagesList);
        Collections.shuffle (mImageList);
        mImageName.addAll (mImageList);

        // Example: a 3 x 4 grid gives 12 cards and 6 images per level; a pool of 20 names gives 20
        // / 6 = 3 levels with 2 names left over, and a used list of 12 names gives mFbLevel 2
        // before getImage adds 1.
        mTotalImages = mNoOfColumns * mNoOfRows;
        mNoOfLevels = mImageName.size () / ((mNoOfRows * mNoOfColumns) / 2);
        mFbLevel = (mUsedImagesList != null ? mUsedImagesList.size () : 0) / (mTotalImages / 2);
        mTopMargin = new int[mTotalImages];
        mLeftMargin = new int[mTotalImages];
        tempTopMargin = new int[mTotalImages];
        tempLeftMargin = new int[mTotalImages];
        mCountDownTime = 120000L;
        // Both animations report to this fragment, so onAnimationEnd sees the end of every flip
        // started with them.
        anim1 = AnimationUtils.loadAnimation (getActivity (), R.anim.to_middle);
        anim1.setAnimationListener (this);
        anim2 = AnimationUtils.loadAnimation (getActivity (), R.anim.from_middle);
        anim2.setAnimationListener (this);

        // The sprite map is optional; any failure reading it leaves mSpriteData null.
        try{
            if(getActivity ().getIntent () != null && getActivity ().getIntent ().getExtras () != null && getActivity ().getIntent ()
                    .getExtras ().containsKey ("sprites_activity_obj")) {
                mSpriteData = (HashMap<String, String>) getActivity ().getIntent ()
                        .getSerializableExtra("sprites_activity_obj");
            }
        }catch (Exception ex){
        }
    }

    /**
     * Builds one round: resets the round lists, loads the card art, picks the level's images into
     * mImagesToSet and then calls setCards. The two flags only choose the analytics label: b true
     * with initial false reports Replay, every other pair reports Initiated.
     */
    private void getImage(boolean b, boolean initial) {
        try {
            mFbLevel++;
            trackAnalytics(b && !initial ? " Replay" : " Initiated");
            screenLayout = myView.findViewById (R.id.id_screenlayout);
            // Releasing the previous round's player before creating a new one keeps a single
            // countdown player per round.
            if (mCountdownSound != null)
                mCountdownSound.release ();
            mCountdownSound = MediaPlayer.create (getActivity (), R.raw.countdown);
            isGameWon = false;
            mGameCleared = new ArrayList<> ();
            mCardsList = new ArrayList<> ();
            mCardsImageList = new ArrayList<> ();
            mCardsTextList = new ArrayList<> ();
            mImagesToSet = new ArrayList<> ();
            mImageNameToUse = new ArrayList<> ();
            // Mode folder: learning dir, game id, then Assets//Android/ and the mode name; an
            // unknown mode leaves the path with no mode subfolder.
            mGameModePath = LearningConstants.Companion.getLearningDir(requireActivity())+File.separator+gameObj.getId()+"/Assets//Android/";
            switch (gameObj.getGameMode()){
                case "EASY":
                    mGameModePath +="EASY/";
                    break;
                case "MEDIUM":
                    mGameModePath +="MEDIUM/";
                    break;
                case "HARD":
                    mGameModePath +="HARD/";
                    break;
                case "EXTREME":
                    mGameModePath +="EXTREME/";
                    break;
            }
            // Files in the mode folder take precedence over the bundled drawables.
            if(new File(mGameModePath+"CardEmpty2.png").exists()){
                mWhiteToSet = Drawable.createFromPath (mGameModePath+"CardEmpty2.png");
            }else{
                mWhiteToSet = ResourcesCompat.getDrawable (getResources (), R.drawable.memory_whitecard_shadow, null);
            }
            if(new File(mGameModePath+"CardEmpty1.png").exists()){
                mWhiteToSetTxt = Drawable.createFromPath (mGameModePath+"CardEmpty1.png");
            }else{
                mWhiteToSetTxt = ResourcesCompat.getDrawable (getResources (), R.drawable.memory_whitecard_txt, null);
            }
            // flag is the pool index of this level's first image; level 1 of a 12-card grid starts
            // at 6.
            int flag = mLevelNo * (mTotalImages / 2);
            // Each demo image that loads advances flag, so the loop below fills only the remaining
            // places.
            if (mDemoImages != null && !mDemoImages.isEmpty () && b && firstTime) {
                for (int i = 0; i < mDemoImages.size (); i++)
                    if (AssetFileManager.INSTANCE.getDrawableFromFolder(mDemoImages.get (i), Objects.requireNonNull (gameItems.getMImagePath()))!=null) {
                        setPlayableImage (mDemoImages.get (i));
                        flag++;
                    }
            }
            // Runs until flag leaves this level's slice, adding one image (two cards) per pass:
            // level 1 of a 12-card grid reads indices 6 to 11.
            while (flag >= (mTotalImages / 2) * (mLevelNo) && flag < (mTotalImages / 2) * (mLevelNo + 1)) {
                // A name whose drawable does not load is swapped for a random pool name; flag
                // still advances, so the level keeps its image count.
                if (AssetFileManager.INSTANCE.getDrawableFromFolder(mImageName.get (flag), Objects.requireNonNull (gameItems.getMImagePath()))==null) {
                    Logger.debug(LOG,"NullPointer drawable null. . . . .. . . ." + mLevelNo);
                    Random r = new Random ();
                    int image3Rd = r.nextInt (mImageName.size ());
                    // Pick a random image that is not part of the current level, when other images exist
                    while (mImageName.size () > mTotalImages / 2 && image3Rd >= (mTotalImages / 2) * (mLevelNo) && image3Rd < (mTotalImages / 2) * (mLevelNo + 1)) {
                        image3Rd = r.nextInt (mImageName.size ());
                    }
                    setPlayableImage (mImageName.get (image3Rd));
                } else {
                    Logger.debug(LOG,"NullPointer. . . . .. . . ." + flag);
                    setPlayableImage (mImageName.get (flag));
                }
                flag++;
            }
            setCards ();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Calls the loader twice and adds the name twice, so both cards of a pair carry the same
     * String instance.
     */
    private void setPlayableImage(String imageName) {
        mImagesToSet.add (AssetFileManager.INSTANCE.getDrawableFromFolder(imageName, Objects.requireNonNull (gameItems.getMImagePath())));
        mImagesToSet.add (AssetFileManager.INSTANCE.getDrawableFromFolder(imageName, Objects.requireNonNull (gameItems.getMImagePath())));
        mImageNameToUse.add (imageName);
        mImageNameToUse.add (imageName);
    }

    /**
     * Creates one card view per entry of mImagesToSet, sizes each card's face and label, then
     * schedules the intro timeline.
     */
    private void setCards() {


        if(new File(mGameModePath+"CardBack.png").exists()){
            mCardDrawable = Drawable.createFromPath (mGameModePath+"CardBack.png");
        }else{
            mCardDrawable = Drawable.createFromPath (LearningConstants.Companion.getLearningDir(requireActivity()).toString()+File.separator+gameObj.getId()+"/Assets//Android/CardBg.png");
        }

        mScreenWidth = DeviceConfig.Width;
        mScreenHeight = DeviceConfig.Height - LayoutParamsHelper.INSTANCE.iconSize();

        // These values are used to fit all the card inside the screen following aspect ratios.
        float heightReducedPercentage = 0.85f;
        // The game area keeps the screen's aspect ratio at 85% of the usable height: a 2000 x 1000
        // usable area gives 1700 x 850.
        int gameAreaHeight = (int) (heightReducedPercentage * mScreenHeight);
        int gameAreaWidth = (int) ((float) gameAreaHeight / mScreenHeight * mScreenWidth);
        // A single row takes the card width from the column count; otherwise the card height comes
        // from the row count, and the other side follows the card back's proportions. With 3 rows
        // in 850 px each card is 283 px high, and a 200 x 300 back makes it 188 px wide.
        if (mNoOfRows == 1) {
            mImageWidth = gameAreaWidth / mNoOfColumns;
            mImageHeight = (int)((float) mImageWidth  / GeneralUtils.setDrawableWidth(mCardDrawable) * GeneralUtils.setDrawableHeight(mCardDrawable));
        }else {
            mImageHeight = gameAreaHeight / mNoOfRows;
            mImageWidth = (int)((float) mImageHeight  / GeneralUtils.setDrawableHeight(mCardDrawable) * GeneralUtils.setDrawableWidth(mCardDrawable));
        }

        // EXTREME centers 90% of the grid height inside the game area; other levels center the
        // full grid in the usable height (3 rows of 283 in 1000 px leave 75 px). Both add the
        // header icon size.
        if(mSelectedLevel.equals("EXTREME")) {
            mTempTopMargin = (int) ((mScreenHeight - gameAreaHeight) / 2.0f + (gameAreaHeight  - mImageHeight * mNoOfRows * 0.9f ) / 2.0f)+ LayoutParamsHelper.INSTANCE.iconSize();
        }else {
            mTempTopMargin = (mScreenHeight - mImageHeight * mNoOfRows) / 2 + LayoutParamsHelper.INSTANCE.iconSize();
        }
        // Centers a grid budgeted at 1.1 card widths per column, then shifts it right by 0.15 of a
        // card width: 4 columns of 188 px in 2000 px give 586 + 28 = 614.
        mTempLeftMargin = (int) ((mScreenWidth - (mImageWidth * mNoOfColumns * 1.1f)) / 2 + (mImageWidth * 0.3f/2));
        Logger.info ("surprise","mTempTopMargin "+mTempTopMargin);
        Logger.info ("surprise","mTempTopMargin "+mTempLeftMargin);
        getResources().getBoolean (R.bool.is_mobile);
        for (int i = 0; i < mTotalImages; i++) {
            RelativeLayout mCard = new RelativeLayout (getActivity ());  //creating a card,image , textview
            screenLayout.addView (mCard);
            mCard.setBackground (mCardDrawable);
            // Each card starts at the screen center, so the deal animates it out from the middle.
            LayoutParamsHelper.INSTANCE.setRelativeLayoutParams (mCard ,  mImageWidth, mImageHeight, mScreenWidth / 2 - mImageWidth / 2, mScreenHeight / 2 - mImageHeight / 2);
            new RelativeLayout (getActivity ());
            ImageView images = new ImageView (getActivity ());
            // Child order matters: the face ImageView is child 0 and the label is child 1, and the
            // flip, match and reset code read them by index.
            mCard.addView (images);
            TextView text = new CustomTextView (getActivity ());
            mCard.addView (text);
            int tempImageWidth = 0;
            int tempImageHeight = 0;
            // The face fills 1/1.75 of the card along the image's longer side and keeps its own
            // aspect ratio: a 400 x 200 image on a 188 px wide card becomes 107 x 53.
            if(mImagesToSet.get (i).getIntrinsicWidth () > mImagesToSet.get (i).getIntrinsicHeight ()) {
                tempImageWidth = (int)(mImageWidth / 1.75f);
                float scaleHeight = (float)tempImageWidth / (float)mImagesToSet.get(i).getIntrinsicWidth() * (float)mImagesToSet.get(i).getIntrinsicHeight();
                tempImageHeight = (int)scaleHeight;
            }else {
                tempImageHeight = (int)(mImageHeight / 1.75f);
                float scaleHeight = (float)tempImageHeight / (float)mImagesToSet.get(i).getIntrinsicHeight() * (float)mImagesToSet.get(i).getIntrinsicWidth();
                tempImageWidth = (int)scaleHeight;
            }
            images.setImageDrawable (mImagesToSet.get (i)); //setting image ,text
            // Single-character names get a blank, hidden label and a vertically centered face;
            // longer names keep the label and get a face 1.4 times taller, moved up to make room.
            if (TamilFontEncoding.Companion.isSingleCharacter(mImageNameToUse.get (i))) {
                text.setText (" ");
                text.setVisibility (View.GONE);
                LayoutParamsHelper.INSTANCE.setRelativeLayoutParams (images,  tempImageWidth, tempImageHeight, (int)(tempImageWidth * 0.1), (int)((mImageHeight / 1.12f / 2) - (tempImageHeight / 2)), (int)(tempImageWidth * 0.1), 0, RelativeLayout.CENTER_HORIZONTAL);
            }else {
                text.setText (mImageNameToUse.get (i));
                LayoutParamsHelper.INSTANCE.setRelativeLayoutParams (images,  tempImageWidth, (int)(tempImageHeight * 1.4), 0, (int)((mImageHeight - (tempImageHeight  * 1.8)) / 2), 0, 0, RelativeLayout.CENTER_HORIZONTAL);
            }
            // Font size depends on the level, the name length (over 4 characters on HARD and
            // EXTREME, over 5 otherwise) and tablet or phone; a short name on a phone with 283 px
            // cards gets 283 * 0.3 * 0.35, about 30 px.
            int mSetText = mImageNameToUse.get (i).length ();
            if (mSelectedLevel.equals ("HARD") || mSelectedLevel.equals ("EXTREME")) {
                if (mSetText > 4) {
                    if (DisplayHelper.INSTANCE.isTablet()) {
                        text.setTextSize (TypedValue.COMPLEX_UNIT_PX, mImageHeight*0.27f*0.20f);
                    } else {
                        text.setTextSize (TypedValue.COMPLEX_UNIT_PX, mImageHeight*0.25f*0.23f);
                    }
                } else {
                    if (DisplayHelper.INSTANCE.isTablet()) {
                        text.setTextSize (TypedValue.COMPLEX_UNIT_PX, mImageHeight*0.3f*0.25f);
                    } else {
                        text.setTextSize (TypedValue.COMPLEX_UNIT_PX, mImageHeight*0.3f*0.35f);
                    }
                }
            } else if (mSelectedLevel.equals ("MEDIUM")) {
                if (mSetText > 5) {
                    if (DisplayHelper.INSTANCE.isTablet()) {
                        text.setTextSize (TypedValue.COMPLEX_UNIT_PX, mImageHeight*0.3f*0.20f);
                    } else {
                        text.setTextSize (TypedValue.COMPLEX_UNIT_PX, mImageHeight*0.25f*0.23f);
                    }
                } else {
                    if (DisplayHelper.INSTANCE.isTablet()) {
                        text.setTextSize (TypedValue.COMPLEX_UNIT_PX, mImageHeight*0.3f*0.25f);
                    } else {
                        text.setTextSize (TypedValue.COMPLEX_UNIT_PX, mImageHeight*0.3f*0.35f);
                    }
                }
            } else {
                if (mSetText > 5) {
                    if (DisplayHelper.INSTANCE.isTablet()) {
                        text.setTextSize (TypedValue.COMPLEX_UNIT_PX, mImageHeight*0.3f*0.18f);
                    } else {
                        text.setTextSize (TypedValue.COMPLEX_UNIT_PX, mImageHeight*0.25f*0.235f);
                    }
                } else {
                    if (DisplayHelper.INSTANCE.isTablet()) {
                        text.setTextSize (TypedValue.COMPLEX_UNIT_PX, mImageHeight*0.3f*0.25f);
                    } else {
                        text.setTextSize (TypedValue.COMPLEX_UNIT_PX, mImageHeight*0.3f*0.35f);
                    }
                }
            }
            // The label is aligned to the card's bottom edge, 95% of the card's width and 20% of
            // its height, as one bold white line.
            LayoutParamsHelper.INSTANCE.addRule (text, RelativeLayout.ALIGN_PARENT_BOTTOM);
            LayoutParamsHelper.INSTANCE.setRelativeLayoutParams (text,  (int)(mImageWidth * 0.95), (int)(mImageHeight * 0.2), 0, 0, 0, (int)(mImageHeight * 0.2 * 0.2), RelativeLayout.CENTER_IN_PARENT);
            text.setGravity (Gravity.CENTER_HORIZONTAL);
            text.setTextAlignment (View.TEXT_ALIGNMENT_CENTER);
            text.setTextColor (Color.parseColor ("#ffffff"));
            text.setMaxLines (1);
            text.setTypeface (Typeface.defaultFromStyle (Typeface.BOLD));

            // Faces start hidden. Both views are tagged with the card's name String, which is what
            // checkImages compares.
            images.setVisibility (View.INVISIBLE);
            text.setVisibility (View.INVISIBLE);//setting invisijble to text and Image
            images.setTag (mImageNameToUse.get (i));
            text.setTag (mImageNameToUse.get (i));
            mCardsImageList.add (images);
            mCardsTextList.add (text);
            mCardsList.add (mCard); // addingallimages to mcardlist
        }
        // Posts the intro relative to now on handler: deal at 1000 ms, switch to layout positions
        // at 3000, reveal at 3100, close at 4600, shuffle passes from 6100 ms onward (600 ms
        // apart), and taps enabled at 9200.
        arrangeCardsAnimation ();
        correctlyArrangedCards ();
        showAllCardsAnimation (3100);
        closeAllCardsAnimation ();
        shuffleTheCardsAnimation ();
        mSetOnclickListenerAndStart (10000 - 800, true);

    }

    /**
     * Posts the deal: after 1000 ms each card, in row-major order, gets its slot and animates
     * there with an overshoot over 1000 ms.
     */
    private void arrangeCardsAnimation() {
        int k = 1000;
        handler.postDelayed (new Runnable () {
            @Override
            public void run() {
                isRotateAnimPlaying = true;
                SoundPlayer.playSound(R.raw.card_open_sound);
                for (int i = 0; i < mNoOfRows; i++) {
                    // count stops the loop once every slot is filled.
                    if (count < mTotalImages) {
                        for (int j = 0; j < mNoOfColumns; j++) {
                            // Example: column 2 with 188 px cards gives an offset of 188 * 2 *
                            // 1.05 = 394.
                            mLeftMargin[count] = (int) (mImageWidth * j * CardLeftMarginRatio);
                            mTopMargin[count] = mImageHeight * i;
                            tempLeftMargin[count] = mLeftMargin[count] + mTempLeftMargin;
                            tempTopMargin[count] = mTopMargin[count] + mTempTopMargin;
                            // The id is the row digits followed by the column digits, so row 1,
                            // column 2 becomes 12 and row 0, column 3 becomes 3.
                            mCardsList.get (count).setId (Integer.parseInt (i + "" + j));
                            // animate().x and .y move the card through its translation, leaving
                            // its layout position unchanged until correctlyArrangedCardsFunc.
                            mCardsList.get (count).animate ().x (tempLeftMargin[count]).y (tempTopMargin[count]).setDuration (1000).setInterpolator (new OvershootInterpolator ()).start ();
                            count++;
                        }
                    } else
                        break;
                }
            }
        },k);
    }

    /**
     * Posts correctlyArrangedCardsFunc at 3000 ms, after the deal's 1000 ms animation has ended.
     */
    private void correctlyArrangedCards() {
        int k = 11000 - 8000;
        handler.postDelayed (new Runnable () {
            @Override
            public void run() {
                correctlyArrangedCardsFunc();
            }
        },k);
    }

    /**
     * Resets each card's X and Y to the screen center where it was first placed, then hands its
     * slot to LayoutParamsHelper as its margins, so the slot is held by the layout rather than by
     * the animation.
     */
    private void correctlyArrangedCardsFunc() {
        for (int i = 0; i < mTotalImages; i++) {
            mCardsList.get (i).setX (mScreenWidth / 2.0f - mImageWidth / 2.0f);
            mCardsList.get (i).setY (mScreenHeight / 2.0f - mImageHeight / 2.0f);
            LayoutParamsHelper.INSTANCE.setRelativeLayoutParams (mCardsList.get (i), 0, 0, tempLeftMargin[i], tempTopMargin[i]);
        }
    }

    /**
     * Reveals every face after k ms: each card runs anim1, and isAllCardsFlipped makes its end
     * turn all faces up. Called with 3100 in the intro and with 200 for the last turn.
     */
    private void showAllCardsAnimation(long k) {
        handler.postDelayed (new Runnable () {
            @Override
            public void run() {
                // The deal is over at this point; the swap phase lasts until
                // mSetOnclickListenerAndStart.
                isRotateAnimPlaying = false;
                isStart = false;
                isSwapAnimPlaying = true;
                SoundPlayer.playSound(R.raw.cardflip);
                for (int j = 0; j < mCardsList.size (); j++) {
                    mCardAnimation (mCardsList.get (j), anim1);
                }
                isAllCardsFlipped = true;
            }
        },k);
    }

    /**
     * Posts the hiding of all faces at 4600 ms, after taking the round's screenshot while the
     * faces are still up.
     */
    private void closeAllCardsAnimation() {
        int k = 12600 - 8000;
        handler.postDelayed (new Runnable () {
            @Override
            public void run() {
                SoundPlayer.playSound(R.raw.cardflip);
                ((MemoryGameActivity) getActivity()).mBackButton.setVisibility (View.GONE);
                // The back button is hidden only for the capture; the returned id is kept in mId
                // for storeDataToDataBase.
                mId = ActivityScreenshots.Companion.storeScreenshot(ActivityScreenshots.Companion.takescreenshot(Objects.requireNonNull (getActivity ()).findViewById (R.id.game_root)), 0L);
                ((MemoryGameActivity) getActivity()).mBackButton.setVisibility (View.VISIBLE);
                for (int j = 0; j < mTotalImages; j++) {
                    mCardAnimation (mCardsList.get (j), anim1);
                }
                isAllCardsClosed = true;
            }
        },k);
    }


    /**
     * Runs three shuffle passes, each posted after shuffleTime and scheduling the next until
     * shuffleCount reaches 3. The shuffle sound plays on the first pass only, and the last pass
     * moves more slowly (1200 ms) with an overshoot.
     */
    private void shuffleTheCardsAnimation() {
        Logger.debug("Shuffle", "shuffleTheCardsAnimation");
        if (shuffleCount < 3) {
            handler.postDelayed (new Runnable () {
                @Override
                public void run() {
                    if (shuffleCount == 0)
                        SoundService.Companion.playSound(getActivity (), R.raw.shuffle);
                    for (int i = 0; i < mImagesToSet.size (); i++) {
                        if(shuffleCount == 2)
                        {
                            shuffleAnimateCards (i, 1200, new OvershootInterpolator ());
                        }
                        else {
                            shuffleAnimateCards (i, 600, new DecelerateInterpolator ());
                        }

                    }
                    // After the first pass the gap between passes drops to 600 ms.
                    shuffleCount++;
                    shuffleTime = 600;
                    shuffleTheCardsAnimation ();
                }
            },shuffleTime);
        }
    }

    /**
     * One step of a Fisher-Yates shuffle: swaps the card at index count with a random card at
     * index count or later, animating each to the other's slot. Example: with 12 cards and count 3
     * the partner is drawn from 3 to 11; drawing 3 itself leaves the card where it is.
     */
    private void shuffleAnimateCards(int count, int k, TimeInterpolator decelerateInterpolator) {
        Logger.debug("Shuffle", "shuffleAnimateCards");
        int aryInt = new Random ().nextInt (mImagesToSet.size () - count) + count;
        mCardsList.get (count).animate ().x (tempLeftMargin[aryInt]).y (tempTopMargin[aryInt]).setDuration (k).setInterpolator (decelerateInterpolator).start ();
        mCardsList.get (aryInt).animate ().x (tempLeftMargin[count]).y (tempTopMargin[count]).setDuration (k).setInterpolator (decelerateInterpolator).start ();
        // Swapping the list entries means the card animated into slot count is now stored at index
        // count.
        ArrangeAfterShuffle (count, aryInt);
    }

    /**
     * Same swap as shuffleAnimateCards but limited to the first count cards: random is the index
     * being placed, and its partner is drawn from random to count - 1; the move takes 1000 ms.
     */
    private void shuffleAnimateCardsAfter(int count, int random, TimeInterpolator dependsInterpolator) {
        int aryInt = new Random ().nextInt (count - random) + random;
        mCardsList.get (random).animate ().x (tempLeftMargin[aryInt]).y (tempTopMargin[aryInt]).setDuration (1000).setInterpolator (dependsInterpolator).start ();
        mCardsList.get (aryInt).animate ().x (tempLeftMargin[random]).y (tempTopMargin[random]).setDuration (1000).setInterpolator (dependsInterpolator).start ();
        ArrangeAfterShuffle (random, aryInt);
    }

    /**
     * Swaps the entries at count and aryInt in all four parallel lists, then gives the card now at
     * count the margins of slot aryInt and the card now at aryInt the margins of slot count.
     */
    private void ArrangeAfterShuffle(int count, int aryInt) {
        Logger.debug("Shuffle", "ArrangeAfterShuffle");
        RelativeLayout relative = mCardsList.get (count);
        Drawable drawableToSet = mImagesToSet.get (count);
        ImageView imageToSet = mCardsImageList.get (count);
        TextView textToSet = mCardsTextList.get (count);
        mImagesToSet.set (count,mImagesToSet.get (aryInt));
        mImagesToSet.set (aryInt,drawableToSet);
        mCardsImageList.set (count,mCardsImageList.get (aryInt));
        mCardsImageList.set (aryInt,imageToSet);
        mCardsTextList.set (count,mCardsTextList.get (aryInt));
        mCardsTextList.set (aryInt,textToSet);
        mCardsList.set (count,mCardsList.get (aryInt));
        mCardsList.set (aryInt, relative);
        RelativeLayout.LayoutParams relativeCount = (RelativeLayout.LayoutParams) mCardsList.get (count).getLayoutParams ();
        relativeCount.leftMargin = tempLeftMargin[aryInt];
        relativeCount.topMargin = tempTopMargin[aryInt];
        mCardsList.get (count).setLayoutParams (relativeCount);
        RelativeLayout.LayoutParams relativeAry = (RelativeLayout.LayoutParams) mCardsList.get (aryInt).getLayoutParams ();
        relativeAry.leftMargin = tempLeftMargin[count];
        relativeAry.topMargin = tempTopMargin[count];
        mCardsList.get (aryInt).setLayoutParams (relativeAry);
    }

    /**
     * Records the tapped card as the first or second pick and starts its flip. Taps are ignored
     * while a mismatch is flipping back, after the win, and while two cards are already picked.
     */
    @Override
    public void onClick(View v) {
        if(!isWrongCards) {
            if(!isGameWon) {
                synchronized (lock) { //lock the current thread, the second thread waits here until the lock is released by the thread holding it
                    Logger.debug(LOG, "Twocards selected..not isWrongCards ");
                    if (mFirstCard == null || mSecondCard == null) {


                        if (mFirstCard == null) {
                            mFirstCard = (RelativeLayout) v;
                        } else {
                            mSecondCard = (RelativeLayout) v;
                        }
                        // isSelectedCardOpened routes this flip's end to the single-card branch of
                        // onAnimationEnd.
                        mCardAnimation ((RelativeLayout) v, anim1);
                        isSelectedCardOpened = true;
                    }else{
                        Logger.debug(LOG, "Twocards selected..not null");
                    }
                }
            }
        }
    }

    /**
     * Restarts the given animation on the card; clearing first drops any flip still running on it.
     */
    private void mCardAnimation(RelativeLayout rl, Animation anim1) {
        rl.clearAnimation ();
        rl.setAnimation (anim1);
        rl.startAnimation (anim1);
    }

    /**
     * When anim1 starts outside the last turn, the picked cards stop taking clicks and touches, so
     * a face-up card cannot be picked again; onWrongCard turns clicks back on.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onAnimationStart(Animation animation) {
        if(animation==anim1 && !mLastTurn) {
            if (mFirstCard != null) {
                mFirstCard.setClickable (false);
                mFirstCard.setOnTouchListener (null);
            }
            if (mSecondCard != null) {
                mSecondCard.setClickable (false);
                mSecondCard.setOnTouchListener (null);
            }
        }
    }

    /**
     * Checks the flags in a fixed order, so only one branch runs: reveal all, the player's card,
     * hide all, then the mismatch flip-back. Only anim1 ends are handled; anim2 ends do nothing.
     * Any exception is logged and dropped.
     */
    @Override
    public void onAnimationEnd(Animation animation) {
        try {
            if (animation == anim1) {
                // Intro reveal or last turn: every card gets its face-up background by label
                // length, shows its face and label, and finishes turning with anim2.
                if (isAllCardsFlipped) {
                    for (int i = 0; i < mCardsList.size (); i++) {
                        if (((TextView) mCardsList.get (i).getChildAt (1)).getText ().toString ().length () > 1) {
                            ((RelativeLayout) mCardsList.get (i)).setBackground (mWhiteToSetTxt);
                        } else {
                            ((RelativeLayout) mCardsList.get (i)).setBackground (mWhiteToSet);
                        }
                        mCardsImageList.get (i).setVisibility (View.VISIBLE);
                        mCardsTextList.get (i).setVisibility (View.VISIBLE);
                        mCardAnimation (mCardsList.get (i), anim2);
                    }
                    isAllCardsFlipped = false;
                    // Last turn: with the remaining cards face up, the first card's audio plays;
                    // 500 ms later the cards at index 0 and 1 spin off to the left and right, and
                    // the win follows 1000 ms after that.
                    if (mLastTurn) {
                        for (int i = 0; i < mCardsList.size (); i++) {
                            ((RelativeLayout) mCardsList.get (i)).getChildAt (1).setVisibility (View.VISIBLE);
                        }
                        SoundPlayer.playSound(AssetFileManager.INSTANCE.getAudioFile(mCardsList.get (0).getChildAt (0).getTag ().toString (), Objects.requireNonNull (gameItems.getMAudioPath())));
                        handler.postDelayed (new Runnable () {
                            @Override
                            public void run() {
                                mLastTurn = false;
                                Animation translate_anim_right = AnimationUtils.loadAnimation (Objects.requireNonNull (getActivity ()).getApplicationContext (), R.anim.translate_anim_right);
                                Animation translate_anim_left = AnimationUtils.loadAnimation (getActivity ().getApplicationContext (), R.anim.translate_anim_left);
                                Animation match_rotate_anim = AnimationUtils.loadAnimation (getActivity ().getApplicationContext (), R.anim.match_rotate_anim);
                                for (int i = 0; i < mCardsList.size (); i++) {
                                    if (i == 0) {
                                        mCardsList.get(i).startAnimation(setAnimRotateTrans(match_rotate_anim, translate_anim_left));
                                        mCardsList.get (i).setVisibility (View.INVISIBLE);
                                    } else if (i == 1) {
                                        mCardsList.get (i).startAnimation (setAnimRotateTrans (match_rotate_anim, translate_anim_right));
                                        mCardsList.get (i).setVisibility (View.INVISIBLE);
                                    }
                                }
                                mWinForEasyAndMedium (1000);
                            }
                        },500);
                    }
                } else if (isSelectedCardOpened) {
                    // The first card's face is shown once; isTouchedSeparately stays false until
                    // the pair is resolved, so the second card's flip does not redo it.
                    if (mFirstCard != null && isTouchedSeparately) {
                        if (((TextView) mFirstCard.getChildAt (1)).getText ().toString ().length () > 1) {
                            mFirstCard.setBackground (mWhiteToSetTxt);
                        } else {
                            mFirstCard.setBackground (mWhiteToSet);
                        }
                        mFirstCard.getChildAt (0).setVisibility (View.VISIBLE);
                        mFirstCard.getChildAt(1).setVisibility(View.VISIBLE);
                        mCardAnimation (mFirstCard, anim2);
                        isTouchedSeparately = false;
                    }
                    // Once the second card is face up, the pair is checked.
                    if (mSecondCard != null) {
                        if (((TextView) mSecondCard.getChildAt (1)).getText ().toString ().length () > 1) {
                            mSecondCard.setBackground (mWhiteToSetTxt);
                        } else {
                            mSecondCard.setBackground (mWhiteToSet);
                        }
                        mSecondCard.getChildAt (0).setVisibility (View.VISIBLE);
                        mSecondCard.getChildAt(1).setVisibility(View.VISIBLE);
                        mCardAnimation (mSecondCard, anim2);
                        toCheck = true;
                        checkImages ();
                    }
                    SoundPlayer.playSound(R.raw.cardflip);
                    isSelectedCardOpened = false;
                } else if (isAllCardsClosed) {
                    for (int i = 0; i < mCardsList.size (); i++) {
                        mCardsImageList.get (i).setVisibility (View.INVISIBLE);
                        mCardsTextList.get (i).setVisibility (View.INVISIBLE);
                        mCardAnimation (mCardsList.get (i), anim2);
                        mCardsList.get(i).setBackground(mCardDrawable);
                        isAllCardsClosed = false;
                    }
                } else if (isWrongCards) {
                    onWrongCard();
                }
            }
        }
        catch (Exception e) {
            Logger.error("MemoryGameFragment", "");
        }
    }

    /**
     * Combines a rotation and a translation into one animation that uses the set's interpolator
     * (true), for the exit of the last pair.
     */
    private AnimationSet setAnimRotateTrans(Animation rotateAnim, Animation translateAnim) {
        AnimationSet animationSet = new AnimationSet (true);
        animationSet.addAnimation (rotateAnim);
        animationSet.addAnimation (translateAnim);
        return animationSet;
    }

    /**
     * Turns the picked cards face down. When a second card is present, it also makes every card
     * tappable again and clears the selection and mismatch state.
     */
    private void onWrongCard() {
        if (mFirstCard != null) {
            mFirstCard.getChildAt (0).setVisibility (View.INVISIBLE);
            mFirstCard.setBackground (mCardDrawable);
            mCardAnimation (mFirstCard, anim2);
        }
        if (mSecondCard != null) {
            mSecondCard.getChildAt(0).setVisibility(View.INVISIBLE);
            mSecondCard.setBackground (mCardDrawable);
            mCardAnimation (mSecondCard, anim2);
            for (int j = 0; j < mCardsList.size (); j++) {
                mCardsList.get (j).setClickable (true);
            }
            makeCardsNull();
            isTouchedSeparately = true;
            isWrongCards = false;
        }
    }

    /**
     * Hides both labels at once and clears the picks 300 ms later; until then onClick still finds
     * both set and ignores taps. Both cards must be non-null when this is called.
     */
    private void makeCardsNull() {
        mFirstCard.getChildAt (1).setVisibility (View.INVISIBLE);
        mSecondCard.getChildAt (1).setVisibility (View.INVISIBLE);
        handler.postDelayed (new Runnable () {
            @Override
            public void run() {
                mFirstCard = null;
                mSecondCard = null;
            }
        }, 300);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    /**
     * Frees the player this callback fires for.
     */
    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        mediaPlayer.reset();
        mediaPlayer.release();
    }

    /**
     * Waits 500 ms so that the second face is visible, then decides the pair.
     */
    private void checkImages() {
        if (mFirstCard.getChildAt (0) != null && mSecondCard.getChildAt (0) != null) {
            handler.postDelayed (() -> {
                // Tags are compared by reference; both cards of a pair carry the same String from
                // setPlayableImage, so equal references mean a pair.
                if (mFirstCard.getChildAt (0).getTag () == mSecondCard.getChildAt (0).getTag ()) {
                    // EXTREME pauses the game through onNotificationDialogShown for the
                    // presentation; the countdown is restarted when it ends.
                    if (mSelectedLevel.equals ("EXTREME")) {
                        onNotificationDialogShown();
                    }
                    isPairPresenting = true;
                    String uriStr = AssetFileManager.INSTANCE.getStringAudioFile(mFirstCard.getChildAt (0).getTag ().toString(), Objects.requireNonNull (gameItems.getMAudioPath()));
                    mFirstCard.bringToFront ();
                    mSecondCard.bringToFront ();
                    // The pair leaves the grid lists and the layout at once and moves into a
                    // full-screen blurred overlay for the presentation.
                    mCardsList.remove (mFirstCard);
                    mCardsList.remove (mSecondCard);
                    screenLayout.removeView (mFirstCard);
                    screenLayout.removeView (mSecondCard);
                    BlurAnimationLayout mAnimRLayout = new BlurAnimationLayout (getContext ());
                    screenLayout.addView (mAnimRLayout);
                    // Presentation spots: on a 2000 x 1000 screen with 188 x 283 cards, top is
                    // (1000 - 283) / 1.6 = 448, the first card goes to x = 718 + 56 = 774, and the
                    // second goes 1.6 card widths further, to 1074.
                    int topM  = (int)((mScreenHeight - mImageHeight) / 1.6);
                    int rightX = (int)((mScreenWidth - (mImageWidth*3)) / 2 + (mImageWidth * 0.3));
                    int leftX = (int)(rightX + ((mImageWidth + (mImageWidth * 0.6))));
                    Drawable windowBackground = getActivity ().getWindow ().getDecorView ().getBackground ();
                    // API 31 and up uses BlurApi31Algorithm and older versions use
                    // BlurLegacyAlgorithm; the overlay blurs the activity root with radius 25.
                    BlurAlgorithm mAlgorithm = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? new BlurApi31Algorithm () : new BlurLegacyAlgorithm (getContext ());
                    mAnimRLayout.setupWith (((MemoryGameActivity) getActivity ()).mRoot, mAlgorithm).setFrameClearDrawable (windowBackground).setBlurRadius (25f);
                    LayoutParamsHelper.INSTANCE.initParams (mAnimRLayout,DeviceConfig.Width, DeviceConfig.Height);
                    mAnimRLayout.addView (mFirstCard);
                    mAnimRLayout.addView (mSecondCard);
                    // multiChar records whether the sprite text was added, so the exit step knows
                    // to remove it.
                    multiChar=false;
                    // Multi-character cards show their sprite text while the pair is presented
                    if (!TamilFontEncoding.Companion.isSingleCharacter(mFirstCard.getChildAt (0).getTag ().toString ()) && (mSpriteData != null && mSpriteData.containsKey("" + mFirstCard.getChildAt (0).getTag ().toString ()))) {
                        value = mSpriteData.get (""+mFirstCard.getChildAt (0).getTag ().toString ());
                        multiChar=true;
                        mCardEngText = new CustomTextView (getContext ());
                        mCardEngText.setTextSize (TypedValue.COMPLEX_UNIT_PX,DeviceConfig.Height*0.07f);
                        mCardEngText.setTextColor (Color.WHITE);
                        mCardEngText.setGravity (Gravity.CENTER_HORIZONTAL);
                        mCardEngText.setShadowLayer (3.0f, 0.0f, 0.0f, Color.BLACK);
                        mCardEngText.setTypeface (ResourcesCompat.getFont (getContext (), R.font.vagroundedblackssibold), Typeface.BOLD);
                        mCardEngText.setText (value);
                        LayoutParamsHelper.INSTANCE.setRelativeLayoutParams (mCardEngText, DeviceConfig.Width);
                        mCardEngText.setPadding ((int)(DeviceConfig.Width * 0.05),(int)(DeviceConfig.Width * 0.05),(int)(DeviceConfig.Width * 0.05),(int)(DeviceConfig.Width * 0.05));
                        RelativeLayout.LayoutParams params =new RelativeLayout.LayoutParams (ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        params.addRule (RelativeLayout.ALIGN_PARENT_BOTTOM);
                        params.addRule (RelativeLayout.CENTER_HORIZONTAL);
                        mCardEngText.setLayoutParams (params);
                        screenLayout.addView (mCardEngText);
                    }

                    ((MemoryGameActivity) getActivity()).mHeader.setVisibility (View.GONE);
                    // Sequence: both cards grow to 1.4x and move in over 1000 ms; at the start a
                    // chime plays, 2000 ms later the pair's audio plays, 1000 ms after the audio
                    // ends both cards spin off screen, and the pair's bookkeeping runs when the
                    // second card's exit ends.
                    mFirstCard.animate ().x (rightX).y (topM).setDuration (1000).scaleX (1.4f).scaleY (1.4f).withStartAction (new Runnable () {
                        @Override
                        public void run() {
                            SoundPlayer.playSound(R.raw.cb_download_complete);
                            handler.postDelayed (new Runnable () {
                                @Override
                                public void run() {
                                    MediaPlayer mp = MediaPlayer.create (AppController.getInstance ().getApplicationContext (), Uri.fromFile(new File(uriStr)));
                                    mp.setOnCompletionListener (mediaPlayer -> {
                                        mediaPlayer.release ();
                                        handler.postDelayed (new Runnable () {
                                            @Override
                                            public void run() {
                                                if (multiChar){
                                                    value="";
                                                    mCardEngText.setText (value);
                                                    mCardEngText.setVisibility (View.GONE);
                                                    screenLayout.removeView (mCardEngText);
                                                }
                                                mFirstCard.animate ().x ((float)-(mImageWidth*1.5)).y (topM).rotation (360).setDuration (1000).setInterpolator (new OvershootInterpolator ()).start ();
                                                mSecondCard.animate ().x (DeviceConfig.Width + mImageWidth).y (topM).rotation (360).setDuration (1000).withEndAction (new Runnable () {
                                                    @Override
                                                    public void run() {
                                                        screenLayout.removeView (mAnimRLayout);
                                                        isPairPresenting = false;
                                                        ((MemoryGameActivity) getActivity ()).mHeader.setVisibility (View.VISIBLE);
                                                        // The pair's face and label views are dropped from
                                                        // their lists here, later than the cards left
                                                        // mCardsList.
                                                        mCardsImageList.remove (mFirstCard.getChildAt (0));
                                                        mCardsImageList.remove (mSecondCard.getChildAt (0));
                                                        mCardsTextList.remove (mFirstCard.getChildAt (1));
                                                        mCardsTextList.remove (mSecondCard.getChildAt (1));
                                                        totalCardsCompleted++;
                                                        // mGameCleared already holds this pair. HARD and
                                                        // EXTREME start the last turn when one pair is left
                                                        // and time remains (5 cleared out of 6); other
                                                        // levels win once all 6 are cleared. Either way the
                                                        // window stops taking touches.
                                                        if (mSelectedLevel.equals ("HARD") || mSelectedLevel.equals ("EXTREME")) {
                                                            if (!isTimeOver && mGameCleared.size () >= (mTotalImages / 2) - 1) {
                                                                mLastTurn = true;
                                                                mSwapOnLast = false;
                                                                isGameWon = true;
                                                                mBackEnable = false;
                                                                getActivity ().getWindow ().setFlags (
                                                                        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                                                                        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                                                                showAllCardsAnimation (200);
                                                            }
                                                        } else {
                                                            if (mGameCleared.size () >= mTotalImages / 2) {
                                                                getActivity ().getWindow ().setFlags (
                                                                        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                                                                        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                                                                mBackEnable = false;
                                                                isGameWon = true;
                                                                mWinForEasyAndMedium (200);
                                                            }
                                                        }
                                                        // isResumed() here is the Fragment method, not the
                                                        // field; while the fragment is resumed, EXTREME
                                                        // restarts the countdown that was paused when the
                                                        // presentation began.
                                                        if (mSelectedLevel.equals ("EXTREME") && isResumed ()) {
                                                            isPaused = false;
                                                            isResumed = true;
                                                            OnDialogDownloadBtnClickListener (10007);
                                                        }
                                                        makeCardsNull();
                                                        isTouchedSeparately = true;
                                                    }
                                                }).setInterpolator (new OvershootInterpolator ()).start ();
                                                // Added before the exit ends, so the end action
                                                // already sees this pair in mGameCleared.
                                                mGameCleared.add (mFirstCard);
                                            }
                                        },1000);

                                    });
                                    mp.start ();
                                }
                            },2000);

                        }
                    }).setInterpolator (new OvershootInterpolator ()).start ();

                    mSecondCard.animate ().x (leftX).y (topM).setDuration (1000).scaleX (1.4f).scaleY (1.4f).setInterpolator (new OvershootInterpolator ()).start ();
                } else {
                    // Mismatch: counts a failure and flips both cards with anim1; isWrongCards
                    // makes the end of that flip call onWrongCard.
                    SoundPlayer.playSound(R.raw.dingwrong);
                    mFailureClicks++;
                    if (mFirstCard != null)
                        mCardAnimation (mFirstCard, anim1);
                    if (mSecondCard != null)
                        mCardAnimation (mSecondCard, anim1);
                    isWrongCards = true;
                }
                toCheck = false;
            }, 500);
        }
    }

    /**
     * Yes on the resume prompt (id 10007), also called after each EXTREME pair. With time saved
     * from a running countdown and the intro over, it restarts the timer from that time and, if
     * game sound is on, resumes the countdown sound where it stopped; otherwise it enables taps at
     * once and starts the timer if needed.
     */
    @Override
    public void OnDialogDownloadBtnClickListener(int aDialogId) {
        isResumed = false;
        if (mCountdownPauseTime > 0 && isCountdownRunning && !isSwapAnimPlaying && !isRotateAnimPlaying) {
            long tempT = mCountdownPauseTime;
            mCountDownTimer = null;
            startTimer(tempT);
            if (mSoundPos > 0) {
                if (PreferenceData.getInstance().getBooleanData("Game_sound_key")) {
                    mCountdownSound.seekTo(mSoundPos);
                    mCountdownSound.start();
                    mSoundPos = 0;
                }
            }
        } else {
            mSetOnclickListenerAndStart(0, true);
        }
    }

    /**
     * Closes the activity.
     */
    @Override
    public void OnCancelBtnClickListener(int aDialogId) {
        Activity mActivity = getActivity();
        Objects.requireNonNull(mActivity);
        mActivity.finish();
    }

    /**
     * Moves to the next level; past the last one it wraps to level 0 with the full, unshuffled
     * item list, which again includes the demo and used names. Example: with 3 levels, index 2
     * becomes 3, which wraps to 0.
     */
    @Override
    public void OnNextButtonClick() {
        isPaused = false;
        firstTime = false;
        if (++mLevelNo >= mNoOfLevels) {
            mLevelNo = 0;
            mImageName.clear();
            mImageName.addAll(Objects.requireNonNull(gameItems.getMImageName()));
            mNoOfLevels = mImageName.size() / ((mNoOfRows * mNoOfColumns) / 2);
        }
        refreshCard(false);
    }

    /**
     * Replays the same level, reported as Replay.
     */
    @Override
    public void OnRetryButtonClick() {
        isPaused = false;
        refreshCard(true);
    }

    @Override
    public void OnExitClicked() {
        finishActivity();
    }

    /**
     * Clears every round field, the window's touch block, all views, the timer and every pending
     * step, then builds a new round with getImage(b, false).
     */
    private void refreshCard(boolean b) {
        mBackEnable = true;
        dismissAllDialogs();
        Objects.requireNonNull(getActivity ()).getWindow ().clearFlags (WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        screenLayout.removeAllViews ();
        mFailureClicks = 0;
        totalCardsCompleted = 0;
        mFirstCard = null;
        mSecondCard = null;
        shuffleCount = 0;
        // Resetting count to 0 lets the deal fill slots from the first one.
        count = 0;
        shuffleTime = 6000;
        isGameWon = false;
        isPairPresenting = false;
        mLastTurn = false;
        isTimeOver = false;
        mSwapOnLast = false;
        isStart = true;
        isCountdownRunning = false;
        mCountdownPauseTime = 0;
        seekOldValue = 0;
        max = 1.0f;
        mImagesToSet.clear ();
        mCardsList.clear ();
        mNoOfStars = 0;

        ((MemoryGameActivity) getActivity()).mHeader.setVisibility (View.VISIBLE);
        ((MemoryGameActivity) getActivity()).mBackButton.setVisibility (View.VISIBLE);
        if (mSelectedLevel.equals ("EXTREME")) {
            if (mSeekRelative != null && mSeekRelative.getChildCount () > 0)
                mSeekRelative.removeAllViews ();
        }
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel ();
        }
        // Drops any intro or presentation step still pending from the old round.
        handler.removeCallbacksAndMessages(null);

        getImage (b,false);
    }

    /**
     * Sends an analytics event with the round's level and its category plus status; only
     * Initiated, Partially Completed and Completed also start a ProgressTrackingTask, so a Replay
     * is not recorded as progress.
     */
    private void trackAnalytics(String requestStatus) {
        AnalyticsManager.Companion.getInstance().setEventName ("Learning_Activities")
                .setId(gameObj.getLevelId())
                .setCategory(mFbCategory + requestStatus)
                .setVariant(gameObj.getParentId())
                .setItemName("Find The Pair Game")
                .setLevel(mFbLevel)
                .startTracking();
        if (requestStatus.equals(" Initiated") || requestStatus.equals(" Partially Completed") || requestStatus.equals(" Completed")) {
            new ProgressTrackingTask().execute(gameObj.getParentId(), gameObj.getLevelId(), gameObj.getUniqueId(), requestStatus);
        }
    }

    /**
     * Leaving the screen pauses the game the same way a notification does.
     */
    @Override
    public void onPause(){
        super.onPause();
        onNotificationDialogShown ();
    }

    /**
     * Cancels pending steps before releasing the countdown player, so none of them runs after the
     * fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        if (mCountdownSound != null)
            mCountdownSound.release();
        super.onDestroy();
    }

    /**
     * Play again in the time-over dialog replays the level.
     */
    @Override
    public void onGameUpPlayAgainClick() {
        refreshCard(true);
    }

    /**
     * Registers this fragment as the dialog's game-up listener right after showing it.
     */
    private void showTimeOverDialog() {
        GameUpDialogFragment gameUpDialog = new GameUpDialogFragment ();

        FragmentActivity activity = getActivity();
        Objects.requireNonNull(activity);
        gameUpDialog.show (activity.getSupportFragmentManager (), "GameUpDialogFragment");

        gameUpDialog.setGameUpListener (this);
    }

    /**
     * Dismisses the dialog tagged Dialog, if there is one; does nothing when the fragment is
     * detached.
     */
    private void dismissAllDialogs() {
        if (getActivity () == null)
            return;

        BaseDialogFragment aFragment = (ActiveInternetDialog)getActivity ().getSupportFragmentManager ().findFragmentByTag ("Dialog");
        if (aFragment != null) {
            aFragment.dismiss ();
        }
    }

    @Override
    public void onGameBackToLevelsButtonClick() {
        finishActivity();
    }

    /**
     * Returns RESULT_OK to the caller and closes the activity.
     */
    private void finishActivity() {
        Objects.requireNonNull(getActivity ()).setResult (Activity.RESULT_OK);
        getActivity ().finish ();
    }



    /**
     * Ends a won round: reports Completed, rates it (by time on HARD and EXTREME, by mismatches on
     * EASY and MEDIUM), stores the progress record, saves the round's distinct names and opens the
     * congratulation screen.
     */
    private void showLevelCompletedDialog() {
        trackAnalytics(" Completed");
        if (mSelectedLevel.equals ("HARD") || mSelectedLevel.equals ("EXTREME")) {
            mNoOfStars = mStarLogic();
        } else {
            mNoOfStars = getFailureClicksStar();
        }
        storeDataToDataBase(false);
        // The HashSet removes each name's duplicate; the saved order is whatever the set yields.
        HashSet<String> hashSet = new HashSet<>(mImageNameToUse);
        mImageNameToUse.clear();
        mImageNameToUse.addAll(hashSet);
        // The last argument tells GameDbWorker whether this was the last level.
        GameDbWorker.INSTANCE.saveGameArray(gameObj.getLevelId(), mImageNameToUse, (mLevelNo + 1) >= mNoOfLevels);
        mBackEnable = true;
        Objects.requireNonNull(getActivity ()).setResult (Activity.RESULT_OK);
        ActivityNavigator.getInstance ().setCongratulation(getActivity(), mNoOfStars, true);
    }

    /**
     * Stars from the time left at the last tick: with 120000 ms, 80000 or more gives 3, 40000 up
     * to 79999 gives 2, and less gives 1. Example: 50000 ms gives 2.
     */
    private int mStarLogic() {
        if (mCountdownPauseTime >= mCountDownTime / 3 && mCountdownPauseTime < (mCountDownTime * 2) / 3) {
            return 2;
        } else if (mCountdownPauseTime >= (mCountDownTime * 2) / 3) {
            return 3;
        } else {
            return 1;
        }
    }

    /**
     * Stars from mismatches: EASY gives 3 for up to 3, 2 for 4 or 5 and 1 above 5; MEDIUM gives 3
     * for up to 4, 2 for 5 or 6 and 1 above 6. Other levels get 0.
     */
    private int getFailureClicksStar() {
        int starValue = 0;
        if (mSelectedLevel.equals("EASY")) {
            if (mFailureClicks > 5) {
                starValue = 1;
            }
            else if (mFailureClicks <= 5 && mFailureClicks > 3) {
                starValue = 2;
            }
            else if (mFailureClicks <= 3) {
                starValue = 3;
            }
        }
        if (mSelectedLevel.equals("MEDIUM")) {
            if (mFailureClicks > 6) {
                starValue = 1;
            }
            else if (mFailureClicks <= 6 && mFailureClicks > 4) {
                starValue = 2;
            }
            else if (mFailureClicks <= 4) {
                starValue = 3;
            }
        }
        return starValue;
    }

    /**
     * Stars for leaving early: HARD and EXTREME get 2 with 6 or fewer cards left, else 1. Other
     * levels get 0 with no pair, 1 with one pair, and with two or more pairs 2 if there were fewer
     * than 2 mismatches, else 1.
     */
    private int getStarOnExit() {
        int starOnExit = 0;
        if (mSelectedLevel.equals("HARD") || mSelectedLevel.equals("EXTREME")) {
            if (mCardsList.size() <= 6)
                starOnExit = 2;
            else
                starOnExit = 1;
        } else if (totalCardsCompleted > 0 && totalCardsCompleted < 2) {
            starOnExit = 1;
        } else if (totalCardsCompleted >= 2) {
            starOnExit = mFailureClicks < 2 ? 2 : 1;
        }
        return starOnExit;
    }

    //Stops the countdown and shows the level completed dialog after the given delay
    private void mWinForEasyAndMedium(long mTime) {
        // Also ends the last turn on HARD and EXTREME. A task given to ThreadUtils.invoke sleeps
        // mTime ms and then returns through invokeOnUiThread; if the game was paused in between,
        // the board stays and onGameResume later calls this again with 0.
        Logger.info("mWinForEasyAndMedium", "mtime"+mTime);
        try {
            mBackEnable = false;
            if (mCountdownSound!=null && mCountdownSound.isPlaying()) {
                mCountdownSound.stop();
                mCountdownSound.release();
            }
            isGameWon = true;
            if (mCountDownTimer != null) {
                mCountDownTimer.cancel();
            }
            ThreadUtils.invoke (()->{
                try {
                    Thread.sleep (mTime, 0);
                } catch (InterruptedException e) {
                    e.printStackTrace ();
                }
                ThreadUtils.invokeOnUiThread (() -> {
                    if(!isPaused) {
                        screenLayout.removeAllViews();
                        showLevelCompletedDialog();
                    }
                });
            });

        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    //Method to stop the timer and stop the game when notifications are shown
    public void onNotificationDialogShown() {
        try {
            // This drops every pending intro, match and close step, except while a matched pair is
            // presented, whose steps run on. onGameResume rebuilds the game from the flags instead
            // of replaying them.
            if (!isPairPresenting)
                handler.removeCallbacksAndMessages(null);
            // While isPaused is set, the congratulation screen is held back and onGameResume has
            // work to do.
            isPaused=true;
            // Saves the countdown sound's position so that a resume can seek back to it; skipped
            // after a win.
            if (!isGameWon && mCountdownSound.isPlaying()) {
                mSoundPos = mCountdownSound.getCurrentPosition();
                mCountdownSound.pause();
            }
            if (mCountDownTimer != null) {
                mCountDownTimer.cancel();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //Method to resume the game after it was paused
    public void onGameResume() {
        // Acts only after a pause. During the intro it rebuilds: it finishes the slots the deal
        // had not reached, snaps cards to layout positions if the deal had started, reshuffles
        // them face down and enables taps at once. During play it finishes whatever the dropped
        // steps left half done.
        if (isPaused) {
            isPaused = false;
            if(isStart)
            {
                Logger.debug(LOG, "onResume mNoOfRows = " + mNoOfRows + ", count = " + count + ", mTotalImages = " + mTotalImages + ", mCardsList = " + mCardsList.size ());
                // Same slot math as arrangeCardsAnimation, without animation, from count onward.
                for (int i = 0; i < mNoOfRows; i++) {
                    if (count < mTotalImages) {
                        for (int j = 0; j < mNoOfColumns; j++) {
                            mLeftMargin[count] = (int) (mImageWidth * j * CardLeftMarginRatio);
                            mTopMargin[count] = mImageHeight * i;
                            tempLeftMargin[count] = mLeftMargin[count] + mTempLeftMargin;
                            tempTopMargin[count] = mTopMargin[count] + mTempTopMargin;
                            if(mCardsList.size() > count)
                                mCardsList.get(count).setId(Integer.parseInt(i + "" + j));
                            count++;
                        }
                    } else
                        break;
                }
                if(isRotateAnimPlaying) {
                    correctlyArrangedCardsFunc();
                }
                setCardsAfterResume();
                // HARD and EXTREME enable taps without starting the timer here; on EXTREME the
                // resume prompt leads to the timer start instead.
                if (mSelectedLevel.equals ("HARD") || mSelectedLevel.equals ("EXTREME")) {
                    mSetOnclickListenerAndStart(0, false);
                } else {
                    mSetOnclickListenerAndStart(0, true);
                }
            }
            else
            {
                // The posted match check was dropped, so it runs again.
                if(toCheck)
                    checkImages();
                else if(mFirstCard != null && mSecondCard != null && !isPairPresenting)
                {
                    // Both cards are picked but no check is pending: a mismatch is flipped back,
                    // and the picks are cleared either way.
                    if(isWrongCards)
                    {
                        onWrongCard();
                    }
                    makeCardsNull();
                }
                // A pause during the reveal, close or shuffle reshuffles the cards face down and
                // enables taps.
                if(isSwapAnimPlaying) {
                    setCardsAfterResume();
                    if (mSelectedLevel.equals ("HARD") || mSelectedLevel.equals ("EXTREME")) {
                        mSetOnclickListenerAndStart(0, false);
                    } else {
                        mSetOnclickListenerAndStart(0, true);
                    }
                }
                if(mSwapOnLast)
                {
                    mArrangeCardsAgain();
                }
                else if(isGameWon)
                {
                    mWinForEasyAndMedium(0);
                }
            }

            // EXTREME asks whether to continue when more than one pair remains and nothing else is
            // in progress; the dialog reports back to this fragment with id 10007.
            if (mSelectedLevel.equals ("EXTREME")) {
                if(!isBackClicked && mGameCleared.size () < (mTotalImages / 2) - 1 && !isTimeOver && !isGameWon && !isResumed && !isPairPresenting) {
                    isResumed = true;
                    SharedComponentsManager.getInstance().getSubscriptionValidation().setActiveInternetView(getActivity(), getString(R.string.al_resume_game_title),
                            "", getString(R.string.al_resume_game_content), getString(R.string.al_no_btn), getString(R.string.al_yes_btn), this, 10007);
                }
            }
        }
    }

    /* Reshuffles the remaining cards and turns them all face down */
    private void setCardsAfterResume() {
        // Each step swaps index i with a random index from i to the end through
        // ArrangeAfterShuffle, with no animation, then clears any running flip and hides the face
        // and label.
        for (int i = 0; i < mCardsList.size(); i++) {
            int randomPosition = i + new Random().nextInt(mCardsList.size() - i);
            ArrangeAfterShuffle (i,randomPosition);
            mCardsList.get(i).clearAnimation();
            mCardsList.get(i).setBackground(mCardDrawable);
            mCardsImageList.get(i).setVisibility(View.INVISIBLE);
            mCardsTextList.get(i).setVisibility(View.INVISIBLE);
        }
    }

    /* Starts the countdown that drives the time bar */
    private void startTimer(long mTime) {
        // One tick per second. Each tick drains the time bar, records the remaining time for
        // pausing and star rating, and at 14 seconds left starts the countdown sound when game
        // sound is on.
        mCountDownTimer = new GameCountDownTimer (mTime, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                try {
                    // Segment index from whole seconds left: 120 and 119 give 7, 100 gives 6, 15
                    // gives 0; segment 7 drains first.
                    int pos = (int) ((millisUntilFinished / 1000) / 16);
                    ImageView imageMax;
                    imageMax = (ImageView) mSeekRelative.getChildAt(pos);
                    // On entering a new segment: segments 0 to pos are recolored with
                    // seekImage(pos) (except when entering segment 7), a segment left partly full
                    // is scaled to 0, and the new one starts full.
                    if (seekOldValue != pos) {
                        seekOldValue = pos;
                        if (seekOldValue < 7) {
                            int i = seekImage(seekOldValue);
                            for (int j = 0; j <= seekOldValue; j++) {
                                ImageView imageView = (ImageView) mSeekRelative.getChildAt(j);
                                imageView.setImageResource(i);
                            }
                        }
                        if (max > 0 && max < 0.9) {
                            max = 0;
                            mSeekRelative.getChildAt(seekOldValue + 1).animate().scaleX(max).setDuration(1000).start();
                        }
                        max = 1;
                    }
                    // Segment 7 spans 8 seconds and loses 0.125 per tick, while the others span 16
                    // seconds and lose 0.0625. In segment 0 a value of 0.0625 snaps to 0.
                    if (max > 0) {
                        if (seekOldValue == 7)
                            max -= 0.125f;
                        else {
                            max -= 0.0625f;
                            if (seekOldValue == 0 && max == 0.0625f)
                                max = 0;
                        }
                    }
                    // The pivot sits at the left edge, so the fill shrinks toward its start.
                    imageMax.setPivotX(0);
                    imageMax.animate().scaleX(max).setDuration(1000).start();
                } catch (Exception e) {
                    Logger.debug("error timer ", "" + e.getLocalizedMessage());
                }
                isCountdownRunning = true;
                mCountdownPauseTime = millisUntilFinished;
                if ((millisUntilFinished / 1000) == 14) {
                    if (PreferenceData.getInstance().getBooleanData ("Game_sound_key")) {
                        mCountdownSound.start();
                    }
                }
            }

            // If the time runs out before the win, it marks the time as over, finishes shrinking
            // the first segment and shows the time-over dialog.
            @Override
            public void onFinish() {
                isCountdownRunning = false;
                if (!isGameWon) {
                    isTimeOver = true;
                    if (max > 0) {
                        ImageView imageView = (ImageView) mSeekRelative.getChildAt(0);
                        imageView.setPivotX(0);
                        imageView.animate().scaleX(max).setDuration(1000).start();
                    }
                    showTimeOverDialog ();
                }
            }
        }.start();
    }

    /**
     * Maps a segment index to its fill drawable: 0 to 6 give seekbar_8 down to seekbar_2, and any
     * other index gives seekbar_1.
     */
    private int seekImage(int oldPos) {
        int seekResId = 0;
        switch (oldPos) {
            case 0:
                seekResId = R.drawable.ic_memory_seekbar_8;
                break;
            case 1:
                seekResId = R.drawable.ic_memory_seekbar_7;
                break;
            case 2:
                seekResId = R.drawable.ic_memory_seekbar_6;
                break;
            case 3:
                seekResId = R.drawable.ic_memory_seekbar_5;
                break;
            case 4:
                seekResId = R.drawable.ic_memory_seekbar_4;
                break;
            case 5:
                seekResId = R.drawable.ic_memory_seekbar_3;
                break;
            case 6:
                seekResId = R.drawable.ic_memory_seekbar_2;
                break;
            default:
                seekResId = R.drawable.ic_memory_seekbar_1;
        }
        return seekResId;
    }

    /**
     * Builds the EXTREME time bar: a white background holding eight empty cells, with
     * mSeekRelative on top holding eight fill images, which startTimer reads as children 0 to 7.
     */
    private void setTimeBar() {
        Drawable mWhite = ResourcesCompat.getDrawable (getResources (), R.drawable.ic_seekbar_whitebg, null);
        Drawable mImage = ResourcesCompat.getDrawable (getResources (), R.drawable.ic_memory_seekbar_bg, null);
        int mWhiteBgWidth = (int) (mScreenWidth / 2.0f);
        int mWhiteBgHeight;
        int mTimeBarWidth;
        int mTimeBarHeight;
        // The cell width is 1/8 of half the screen width, and the gap is 1/8 of a cell; a 2000 px
        // width gives 125 and 15, and a bar 1000 + 125 + 15 = 1140 px wide.
        int mCustM = mWhiteBgWidth / 8;
        int mCustW = mCustM / 8;
        mTimeBarWidth = mWhiteBgWidth + mCustM + mCustW;
        // Heights follow the drawables' aspect ratios.
        mWhiteBgHeight = (int) (((float) mTimeBarWidth / ((mWhite != null)?mWhite.getIntrinsicWidth ():0) * ((mWhite != null)?
                mWhite.getIntrinsicHeight (): 0)));
        mTimeBarHeight = (int) (((float) mCustM / ((mImage != null)?mImage.getIntrinsicWidth (): 0 ) * ((mImage != null) ?
                mImage.getIntrinsicHeight () : 0)));
        mSeekRelative = new RelativeLayout (getActivity ());
        RelativeLayout mBgWhiteRel = new RelativeLayout (getActivity ());
        screenLayout.addView (mBgWhiteRel);
        mBgWhiteRel.setBackgroundResource (R.drawable.ic_seekbar_whitebg);
        int mWhiteBgTopM =  (int) (LayoutParamsHelper.INSTANCE.iconSize() * 1.15f);

        // Where is_mobile is false, the bar sits a little lower.
        if (!(getResources().getBoolean (R.bool.is_mobile))) {
            mWhiteBgTopM = (int) (LayoutParamsHelper.INSTANCE.iconSize() * 1.3f);
        }
        LayoutParamsHelper.INSTANCE.setRelativeLayoutParams (mBgWhiteRel,  mTimeBarWidth, mWhiteBgHeight, 0, mWhiteBgTopM, 0, 0,RelativeLayout.CENTER_HORIZONTAL);
        screenLayout.addView (mSeekRelative);

        LayoutParamsHelper.INSTANCE.setRelativeLayoutParams (mSeekRelative,  mTimeBarWidth, mWhiteBgHeight, 0, mWhiteBgTopM, 0, 0,RelativeLayout.CENTER_HORIZONTAL);

        int currentPos = 0;
        for (int i = 0; i < 8; i++) {
            currentPos += mCustW;
            ImageView mCustImage = new ImageView (getActivity ());
            mCustImage.setImageResource(R.drawable.ic_memory_seekbar_bg);
            // Cell i starts after (i + 1) gaps plus i cells: 15 for the first and 155 for the
            // second in the example above.
            mCustImage.setX(currentPos + (mCustM * i));
            ImageView mCustImage1 = new ImageView (getActivity ());
            mCustImage1.setImageResource(R.drawable.ic_memory_seekbar_1);
            mCustImage1.setX(currentPos + (mCustM * i));
            mBgWhiteRel.addView(mCustImage);
            mSeekRelative.addView(mCustImage1);
            LayoutParamsHelper.INSTANCE.setRelativeLayoutParams (mCustImage, mCustM, mTimeBarHeight, 0, mCustW / 2);
            LayoutParamsHelper.INSTANCE.setRelativeLayoutParams (mCustImage1, mCustM, mTimeBarHeight, 0, mCustW / 2);
        }
    }

    /**
     * Posts, after 1000 ms, a regroup: visible cards move to the first slots in list order and
     * hidden ones to the last slots from the end, then the visible group is shuffled in place. At
     * 1500 ms all cards take clicks again and the pending flag clears.
     */
    private void mArrangeCardsAgain() {
        mSwapOnLast = true;
        handler.postDelayed (new Runnable () {
            @Override
            public void run() {
                int firstCardsInvi = mCardsList.size () - 1;
                int firstCardsVisi = 0;
                for (int i = 0; i < mCardsList.size (); i++) {
                    if (mCardsList.get(i).getVisibility () == View.VISIBLE) {
                        mCardsList.get(i).animate().x(tempLeftMargin[firstCardsVisi]).y(tempTopMargin[firstCardsVisi]).setDuration(500).setInterpolator(new DecelerateInterpolator()).start();
                        mCardsList.get(i).setLeft(tempLeftMargin[firstCardsVisi]);
                        mCardsList.get(i).setTop(tempTopMargin[firstCardsVisi]);
                        LayoutParamsHelper.INSTANCE.setRelativeLayoutParams(mCardsList.get(i), 0, 0, tempLeftMargin[firstCardsVisi], tempTopMargin[firstCardsVisi]);
                        firstCardsVisi++;
                    } else {
                        mCardsList.get(i).animate().x(tempLeftMargin[firstCardsInvi]).y(tempTopMargin[firstCardsInvi]).setDuration(500).setInterpolator(new DecelerateInterpolator()).start();
                        LayoutParamsHelper.INSTANCE.setRelativeLayoutParams(mCardsList.get(i), 0, 0, tempLeftMargin[firstCardsInvi], tempTopMargin[firstCardsInvi]);
                        firstCardsInvi--;
                    }
                }
                SoundService.Companion.playSound(getActivity (), R.raw.shuffle);
                // Each pass places index i by swapping it with a random visible card at i or
                // later.
                for (int i = 0; i < firstCardsVisi; i++) {
                    shuffleAnimateCardsAfter(firstCardsVisi, i, new DecelerateInterpolator());
                }
            }
        },1000);
        handler.postDelayed (new Runnable () {
            @Override
            public void run() {
                for (int i = 0; i < mCardsList.size (); i++) {
                    mCardsList.get (i).setClickable (true);
                }
                mSwapOnLast = false;
            }
        },1500);
    }

    //Resumes the timer after the quit dialog is cancelled
    public void onQuitDialogCancelClicked() {
        // EXTREME only. After the intro, it resumes the countdown sound where it was paused, if
        // game sound is on, and restarts the timer: a new bar and the full time if the timer never
        // ran, otherwise the saved time. During the intro it only clears the flags and leaves the
        // start to mSetOnclickListenerAndStart.
        if(mSelectedLevel.equals ("EXTREME")) {
            if (!isSwapAnimPlaying && !isRotateAnimPlaying) {
                isCountdownRunning = false;
                mCountDownTimer = null;
                isBackClicked = false;
                if (mSoundPos>0) {
                    if (PreferenceData.getInstance().getBooleanData("Game_sound_key")) {
                        mCountdownSound.seekTo(mSoundPos);
                        mCountdownSound.start();
                        mSoundPos = 0;
                    }
                }
                if (mCountdownPauseTime <= 0) {
                    setTimeBar();
                    startTimer(mCountDownTime);
                } else
                    startTimer(mCountdownPauseTime);
            } else {
                isCountdownRunning = false;
                mCountDownTimer = null;
                isBackClicked = false;
            }
        }
    }

    /**
     * Reports Partially Completed; on HARD and EXTREME it marks the back press, pauses the
     * countdown sound and cancels the timer.
     */
    public void onBackButtonClicked() {
        trackAnalytics(" Partially Completed");
        if (mSelectedLevel.equals ("HARD") || mSelectedLevel.equals ("EXTREME")) {
            isBackClicked = true;
            // Setting isCountdownRunning keeps mSetOnclickListenerAndStart from starting a timer
            // while the quit prompt is open; onQuitDialogCancelClicked clears it.
            isCountdownRunning = true;
            if(!isGameWon) {
                if (mCountdownSound.isPlaying()){
                    mSoundPos = mCountdownSound.getCurrentPosition();
                    mCountdownSound.pause();
                }
            }
            if (mCountDownTimer != null) {
                mCountDownTimer.cancel();
            }
        }
    }

    /**
     * Writes one progress record for the round's screenshot, with a fixed Tamil title and mId as
     * its ids, then sets mId to 0 so the record is written once. On a back press the round is
     * first rated with getStarOnExit.
     */
    public void storeDataToDataBase(boolean backPress) {
        if(mId!=0L) {
            if (backPress) {
                mNoOfStars = getStarOnExit();
            }
            ActivityScreenshots.Companion.addToDataBase(
                    new MyActivity(mId, gameObj.getLevelId(), gameObj.getParentId(),
                            "ஜோடி சேர்க்கும் ஆட்டம்", mId.toString(), mNoOfStars, mId));
            mId=0L;
        }
    }

    /**
     * Posts the end of the intro after k ms: every card takes taps with this fragment as listener,
     * the face images are hidden, the intro flags clear, and on EXTREME a time bar and a full
     * countdown start when timerStart is set and no countdown is running.
     */
    private void mSetOnclickListenerAndStart(long k, boolean timerStart) {
        handler.postDelayed (new Runnable () {
            @Override
            public void run() {
                for (int i = 0; i < mCardsList.size (); i++) {
                    mCardsList.get (i).setOnClickListener (MemoryGameFragment.this);
                    mCardsImageList.get (i).setVisibility (View.INVISIBLE);
                }
                if (timerStart && mSelectedLevel.equals ("EXTREME") && !isCountdownRunning) {
                    setTimeBar ();
                    startTimer (mCountDownTime);
                }
                isSwapAnimPlaying = false;
                isRotateAnimPlaying = false;
                isStart = false;
            }
        },k);
    }

}
