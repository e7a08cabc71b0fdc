/*
 * Runs one screen in one of two modes, chosen by the class of the serializable argument:
 * flood-fill colouring of an outline picture (LActCBObj) or free drawing on a CustomDrawingView
 * (LActFreeDrawObj). onCreateView sizes every panel from the screen height split into seven rows.
 * onViewCreated then adds the tool column and palette and slides them in. In colouring mode each
 * tap starts a FloodFillTask on a pool thread; it edits scaledBitmap under mFillLock and keeps an
 * undo history in allTouchPointsList, with mUndoPoints marking the current step, while free
 * drawing leaves its history to the drawing view. Saving first zooms the picture into a preview
 * with save and share buttons, and the done button writes the picture to the pack folder when
 * there is something drawn, sets the activity result and finishes.
 */
package com.syvinor.tamilapp.coloringbook.fragment;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.lifecycle.viewmodel.CreationExtras;

import resourceutil.DrawableHelper;

import com.syvinor.tamilapp.R;
import com.syvinor.tamilapp.animation.BaseViewAnimator;
import com.syvinor.tamilapp.application.AppController;
import com.syvinor.tamilapp.coloringbook.customview.ColorPalettes;
import com.syvinor.tamilapp.coloringbook.customview.CustomDrawingView;
import com.syvinor.tamilapp.coloringbook.customview.DrawingToolsView;
import com.syvinor.tamilapp.coloringbook.customview.TouchImageView;
import com.syvinor.tamilapp.coloringbook.model.CppMethodCall;
import com.syvinor.tamilapp.coloringbook.utility.FloodFillData;
import com.syvinor.tamilapp.customview.CustomButtonView;
import com.syvinor.tamilapp.customview.CustomTextView;
import com.syvinor.tamilapp.dialog.ParentalControlDialog2;
import com.syvinor.tamilapp.fragment.BaseFragment;
import com.syvinor.tamilapp.games.Utility.ImageResizer;
import com.syvinor.tamilapp.games.Utility.SoundPlayer;
import com.syvinor.tamilapp.learning.model.LActCBObj;
import com.syvinor.tamilapp.learning.model.LActFreeDrawObj;
import com.syvinor.tamilapp.learning.util.ActivityScreenshots;
import com.syvinor.tamilapp.learning.util.PackUtil;
import com.syvinor.tamilapp.manager.FileManager;
import com.syvinor.tamilapp.manager.LayoutParamsHelper;
import com.syvinor.tamilapp.manager.SharedComponentsManager;
import com.syvinor.tamilapp.roomdb.progressreportdb.MyActivity;
import com.syvinor.tamilapp.roomdb.progressreportdb.ProgressTrackingTask;
import com.syvinor.tamilapp.utility.DeviceConfig;
import com.syvinor.tamilapp.utility.GeneralUtils;
import com.syvinor.tamilapp.utility.PreferenceData;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Objects;

import callbacks.BaseListener;
import callbacks.ButtonClickListener;

import logging.Logger;
import appstate.AppState;
import localization.LanguageUtils;
import zoomstate.ZoomState;

import org.jetbrains.annotations.NotNull;

/**
 * Callbacks arrive from several places: the drawing view (undo and redo availability), the tool
 * column, the palette, the dialogs raised through SharedComponentsManager (statuses 150, 151 and
 * 1030 in OnDialogDownloadBtnClickListener) and the share buttons (index 0 or 1 in onButtonClick).
 */
@Keep
public class CBDrawFragment extends BaseFragment implements View.OnClickListener, View.OnTouchListener, CustomDrawingView.UndoRedoListener, BaseListener, ButtonClickListener,
        View.OnLongClickListener, ParentalControlDialog2.DialogListener, DrawingToolsView.DrawingToolsViewCallback, ColorPalettes.PaletteCallback {

    private final String TAG = "ColorDrawFragment";
    /**
     * Sent as the rating in storeDataToDataBase; this class never changes it from 0.
     */
    int rating = 0;
    /**
     * True when the crayon was the last drawing tool, so picking a colour while the eraser is
     * active returns to the crayon rather than the brush.
     */
    private boolean crayon = false;
    /**
     * isUndoClick and isRedoClick are copied by each new FloodFillTask when it is constructed, and
     * they choose between fill, undo and redo. isFirstClickCompleted blocks a second save or done
     * tap until onResume or the end of a zoom animation clears it. isLongPressed records that a
     * long press showed the hint, so the next hint tap hides it.
     */
    private boolean isUndoClick = false, isRedoClick = false,
            isFirstClickCompleted = false, isLongPressed = false;
    private RelativeLayout mRectangleSeekLayout;
    private Activity activity;
    private CustomDrawingView mWorkAreaLayout;
    private DrawingToolsView drawingToolView;
    private long mLastClickTimeDownload;
    private ColorPalettes colorPalette;
    private TouchImageView mTouchImg;
    private ImageView mOriginalImage, mHintImage, mOriginalEmbossImage;
    private RelativeLayout mFlColorBody, mParentCustomLayout, mSaveShareLyt, mHintTextLyt,
            mHintColorSaveLayout;
    /**
     * isColoring fixes the mode for the life of the fragment. isSaveColoring is true while the
     * colouring picture is editable and false while the save preview is up; onBackPressed uses it
     * to choose between leaving and zooming back.
     */
    private boolean isColoring, isSaveColoring;
    private String ColoringImageName;
    private LActCBObj mCbPackObj;
    /**
     * Working copy of the colouring picture. Fills, undo and redo all run on this bitmap, and the
     * save preview bakes the outline into it.
     */
    private Bitmap scaledBitmap;
    /**
     * Most recent fill record. The undo and redo branches act only when it is non-null, which
     * holds once at least one fill has run in this fragment.
     */
    private FloodFillData mPathPixels;
    private LinearLayout mLeftController, mShareBtnLayout;
    private LActFreeDrawObj mFreeDrawPackObj;
    private String catDirectory, mOriginalPath;
    private View mDrawColorView;
    private SeekBar mSeekBar;
    private Intent resultIntent;
    /**
     * Brush sizes are kept per tool, so switching tools restores each tool's last size.
     * mSingleViewHeight is one seventh of the screen height and is the unit for the tool rows, the
     * slider and the buttons. mLastSelected is the active tool: 0 brush, 1 crayon, 2 eraser.
     * tempPos is the palette index currently selected.
     */
    private int mCrayonBrushSize = 45, mSingleViewHeight,
            mShareBtnLayoutHeight, mBgWidth, mBgHeight, mBackEraserLayoutWidth,
            mParentCustomLayoutWidth, mBrushSize = 15, mEraseBrushSize = 15, mRectangleSeekLayoutHeight,
            mLastSelected = 0, tempPos;
    /**
     * Time of the last accepted back press, used for the 800 ms guard in onBackPressed.
     */
    private long mLastClickTime = 0;
    /**
     * Labels of the share buttons; index i matches child i of mShareBtnLayout and the button id i.
     */
    private ArrayList<String> mShareBtnList = new ArrayList<>();
    /**
     * Fill history in colouring mode. Entries from index mUndoPoints onward are redo steps.
     */
    private ArrayList<FloodFillData> allTouchPointsList = new ArrayList();
    /**
     * In colouring mode, the number of fills currently applied, from 0 to
     * allTouchPointsList.size(). In free-draw mode undoIsAvailable sets it to 1 or 0 as a
     * has-content flag. Both onBackPressed and the done button read it.
     */
    private int mUndoPoints;
    private int targetColor = Color.parseColor("#ff3399");
    /**
     * saveImageAvailable becomes true once a saved image is loaded into the canvas, and it sets
     * the initial state of the tool view and palette. isSavedToGallery and isSaveImageModified let
     * the Save button drop its saved label once the picture changes after a gallery save.
     * isSubscribeCalled is set by dialog status 1030 and checked in onResume.
     */
    private boolean saveImageAvailable = false, isSavedToGallery = false,
            isSaveImageModified = false, isSubscribeCalled = false;
    /**
     * Screenshot id from saveScreenShot; 0 means no screenshot is waiting to be recorded in the
     * database.
     */
    private Long mId = 0L;
    private String mActType = "";
    /**
     * Last tapped point in the touch image's coordinates. Undo and redo tasks receive it too, but
     * only the fill branch reads it.
     */
    private int currentX, currentY;
    private boolean isHintClicked = false;
    /**
     * Last task started. A new tap, undo, redo or clear cancels it if it is still running before
     * replacing it.
     */
    private FloodFillTask mTheTask;
    /**
     * Held by the whole body of doInBackground and by the clear branch of
     * OnDialogDownloadBtnClickListener. Fills, undo steps, redo steps and a reset therefore never
     * touch scaledBitmap and the history at the same time.
     */
    private final Object mFillLock = new Object();
    /**
     * Counts touch events on the picture and completed redos to the end. It is reset to 0 on clear
     * and when undo empties the history, and is passed to the palette in setAttributes.
     */
    private int colorChoosed = 0;
    private boolean isColorPalleteSelected = false;

    public CBDrawFragment() {
    }

    /**
     * The arguments are read back in two places: the pack type in onCreate, and the pack object in
     * onCreateView, where its class picks colouring or free drawing.
     */
    public static CBDrawFragment getInstance(String _pack_type, Serializable _object) {
        CBDrawFragment mFragment = new CBDrawFragment();
        Bundle mBundle = new Bundle(2);
        mBundle.putString("learn_pack_type", _pack_type);
        mBundle.putSerializable("learn_activity_obj", _object);
        mFragment.setArguments(mBundle);
        return mFragment;
    }

    /**
     * Maps seek progress 0 to 100 linearly onto the active tool's size range and applies it. The
     * crayon range is 8 to 24 on API 28 and up and 30 to 60 below; brush and eraser use 12 to 40.
     * Example, brush at progress 50: round(50 * 28 / 100) = 14, plus 12 gives 26; progress 0 gives
     * 12 and 100 gives 40. The eraser branch also calls setErase(true), so the new size applies to
     * erasing.
     */
    private void callBrushSize(int _seekValue) {
        int mFirst;
        int mLast;
        if (mLastSelected == 1) {
            if (Build.VERSION.SDK_INT >= 28) {
                mFirst = 8;
                mLast = 24;
            } else {
                mFirst = 30;
                mLast = 60;
            }
        } else {
            mFirst = 12;
            mLast = 40;
        }

        // The product is an int and is divided as a float before rounding. For the crayon on API
        // 28 and up at progress 50, round(50 * 16 / 100.0) = 8, so the size is 16.
        int mTempForProgress = (int) ((double) (Math.round((_seekValue * (mLast - mFirst)) / 100.0f)) + mFirst);

        if (mLastSelected == 1) {
            mCrayonBrushSize = mTempForProgress;
            mWorkAreaLayout.setTextureBitmap(true, mCrayonBrushSize);

        } else if (mLastSelected == 2) {
            mEraseBrushSize = mTempForProgress;
            mWorkAreaLayout.setSizeForBrush(mEraseBrushSize);
            mWorkAreaLayout.setErase(true);

        } else {
            mBrushSize = mTempForProgress;
            mWorkAreaLayout.setSizeForBrush(mBrushSize);
        }

    }

    /**
     * Switches the active tool, or hides the size slider when the same tool is tapped again while
     * the slider shows. The previous tool's icon returns to its normal image, and the new tool is
     * set in the drawing view. The slider then moves next to the new tool's row, and
     * seekBarFunction loads that tool's range and current size.
     */
    private void disablePreviousMode(int pos) {
        if (mLastSelected == pos && mRectangleSeekLayout.getVisibility() == View.VISIBLE) {
            seekBarLayoutShow(false);
        } else {
            if (2 != pos && mLastSelected == 0) {
                brushIconMode(false);
            }
            if (2 != pos && mLastSelected == 1) {
                crayonIconMode(false);
            }
            // Coming from the eraser, the two checks above did nothing. So the drawing tool not
            // being picked gets its normal icon here, and the picked one is set active below.
            if (mLastSelected != pos && mLastSelected == 2) {
                eraseIconMode(false);
                if (pos == 0) {
                    crayonIconMode(false);
                } else {
                    brushIconMode(false);
                }
            }
            mLastSelected = pos;

            // The brush turns off the crayon texture and restores the brush's own size; the eraser
            // below keeps a separate size.
            if (pos == 0) {
                crayon = false;
                brushIconMode(true);
                mWorkAreaLayout.setTextureBitmap(false, mBrushSize);
                mWorkAreaLayout.setSizeForBrush(mBrushSize);

            } else if (pos == 1) {
                crayon = true;
                crayonIconMode(true);
                mWorkAreaLayout.setTextureBitmap(true, mCrayonBrushSize);

            } else if (pos == 2) {
                eraseIconMode(true);
                mWorkAreaLayout.setSizeForBrush(mEraseBrushSize);
                mWorkAreaLayout.setErase(true);
                mWorkAreaLayout.invalidate();

            }

            // Top of the slider: one row down per tool position, plus half the spare row height to
            // centre it. Example with 100 px rows: the slider is 70 px tall, so the eraser (pos 2)
            // gives 3 * 100 + 15 = 315.
            int mNewTop = ((pos + 1) * mSingleViewHeight) + ((mSingleViewHeight - mRectangleSeekLayoutHeight) / 2);
            sliderViewParams(mNewTop);
            seekBarFunction(mLastSelected);
        }
    }

    /**
     * Computes the shared layout numbers that every later setup step uses, so it must run first in
     * onCreateView. Example on a 1920 x 1080 screen with an icon size of 100: rows are 154 px,
     * each side column is 130 px, and the drawing area is 1920 - 260 = 1660 px wide.
     */
    private void applyWorkAreaBg() {
        mBgWidth = DeviceConfig.Width;
        mBgHeight = DeviceConfig.Height;
        mSingleViewHeight = (int) (mBgHeight / 7.0f);
        int _size = (int) (LayoutParamsHelper.INSTANCE.iconSize() * 1.3f);
        mBackEraserLayoutWidth = _size;
        int mContentWidth = _size;
        mParentCustomLayoutWidth = mBgWidth - (mContentWidth * 2);
        LayoutParamsHelper.INSTANCE.setRelativeLayoutParams((RelativeLayout) mDrawColorView.findViewById(R.id.id_freedraw_parent_bglayout), mBgWidth, mBgHeight);
        setLeftFrameViews();
    }

    /**
     * Free-draw only: puts the pack's blank or saved drawing into the drawing view. Colouring mode
     * returns at once, since setFloodFillParams has already loaded its picture.
     */
    private void argumentsGetFromBitmap() {
        if (isColoring) {
            return;
        }
        mWorkAreaLayout.mRecyclerPositionView = 0;
        getBitmapFromFolder(0);
    }

    private void brushIconMode(boolean isActive) {
        String _icon = isActive ? "ic_cb_work_paintbrush_active" : "ic_cb_work_paintbrush";
        drawingToolView.setPaintBrushDrawable(_icon);
    }

    /**
     * Inverse of callBrushSize, truncating. A brush of 15 in 12..40 gives (3 * 100) / 28 = 10, and
     * progress 10 maps back to round(2.8) + 12 = 15. The callers' ranges always have num3 greater
     * than num2.
     */
    private int calculateProgress(int num1, int num2, int num3) {
        return (num1 - num2) * 100 / (num3 - num2);
    }

    private boolean checkVisibility() {
        return mRectangleSeekLayout.getVisibility() == View.VISIBLE;
    }

    private void crayonIconMode(boolean isActive) {
        String _icon = isActive ? "ic_cb_work_crayon_active" : "ic_cb_work_crayon";
        drawingToolView.setCrayonDrawable(_icon);
    }

    private void eraseIconMode(boolean isActive) {
        String _icon = isActive ? "ic_cb_work_eraser_active" : "ic_cb_work_eraser";
        drawingToolView.setEraserDrawable(_icon);
    }

    /**
     * Background for the size slider, with a square left end and a rounded right end. It is a
     * rectangle up to width - r plus a circle of radius height / 2 at the right edge.
     */
    private Bitmap drawRoundRect(int width, int height) {
        Bitmap result;
        result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint bgPaint = new Paint();
        bgPaint.setColor(Color.parseColor("#381669"));
        float r = height / 2.0f;
        canvas.drawCircle(width - r, r, r, bgPaint);
        canvas.drawRect(0.0f, 0.0f, width - r, height, bgPaint);
        return result;
    }

    /**
     * Loads the free-draw pack's blank path. If the file is missing or unreadable, createFromPath
     * returns null, and the view keeps its current content with saveImageAvailable unchanged.
     */
    private void getBitmapFromFolder(int _pos) {
        String currentPicPathFreeDraw = mFreeDrawPackObj.getCbBlankPath();
        Drawable d = Drawable.createFromPath(currentPicPathFreeDraw);
        Logger.log(TAG, "current cp path = " + currentPicPathFreeDraw);
        if (d != null) {
            Bitmap temp = ((BitmapDrawable) d).getBitmap();
            saveImageAvailable = true;
            mWorkAreaLayout.setBitmap(temp);
        }
        Logger.log(TAG, "current path exists");
        mWorkAreaLayout.invalidate();
    }

    /**
     * Returns the view's drawing cache. The caller must call destroyDrawingCache on the same view
     * when done, as saveBitmap, shareSocialMedia and savePicToDirectory do.
     */
    private Bitmap getBitmapFromView(View view) {
        view.setDrawingCacheEnabled(true);
        return view.getDrawingCache();
    }

    /**
     * Draws the first bitmap and then the second on a new mBgHeight square, so the second lies on
     * top. This puts a white base under the outline when starting blank, and bakes the outline
     * over the fills for the save preview.
     */
    private Bitmap getCombinedImage(Bitmap _fillBitmap, Bitmap _outLineBitmap) {
        Bitmap[] overlay = new Bitmap[]{_fillBitmap, _outLineBitmap};
        int i_width = mBgHeight;
        int i_height = mBgHeight;
        Bitmap bmOverlay = Bitmap.createBitmap(i_width, i_height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmOverlay);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);

        for (Bitmap bitmapToDraw : overlay) {
            canvas.drawBitmap(bitmapToDraw, 0.0f, 0.0f, paint);
        }
        return bmOverlay;
    }

    /**
     * Decides whether a tapped pixel may be filled. A pixel whose red, green and blue are each 236
     * is refused whatever its alpha, and -1 (opaque white) is accepted. Any other colour is
     * accepted only if the palette reports it as one of its own, so only blank or already-coloured
     * regions change.
     */
    private boolean getRgbSameLessThan100(int pixel) {
        int red;
        int green;
        int blue;
        red = (pixel >> 16) & 0xFF;
        green = (pixel >> 8) & 0xFF;
        blue = (pixel >> 0) & 0xFF;
        Logger.log(TAG, ">>> " + pixel + " >>>  red " + red + " green " + green + " blue " + blue);
        if (red == 236 && green == 236 && blue == 236) {
            return false;
        }
        if (pixel != -1 && !colorPalette.isColorAvailable(pixel)) {
            return false;
        }
        return true;
    }

    /**
     * Reads an image at ImageResizer's size and throws NullPointerException if that fails, which
     * setFloodFillParams catches. It returns an ARGB_8888 copy scaled to an mBgHeight square, the
     * size every colouring layer shares, so fill coordinates line up across layers.
     */
    private Bitmap getScaledBitmap(String path) {
        File file = new File(path);
        Bitmap fileBitmap;
        fileBitmap = ImageResizer.resizeBitmapFile(file);
        Objects.requireNonNull(fileBitmap);
        Bitmap mutableBitmap = fileBitmap.copy(Bitmap.Config.ARGB_8888, true);
        return Bitmap.createScaledBitmap(mutableBitmap, mBgHeight, mBgHeight, true);
    }

    /**
     * Dims every share button to 20 percent opacity, or restores full opacity. It is used when a
     * free user reaches the 50-save limit and again after a subscription; the limit itself is
     * applied in onButtonClick.
     */
    private void hideShareLayout(boolean isVisible) {
        for (int i = 0; i < mShareBtnList.size(); i++) {
            if (isVisible) {
                mShareBtnLayout.getChildAt(i).setAlpha(1.0f);
            } else {
                mShareBtnLayout.getChildAt(i).setAlpha(0.2f);
            }
        }
    }

    /**
     * Right-hand column for the hint and palette, one column wide and full height, with a colour
     * background matching the left column.
     */
    private void hintColorSaveLayout() {
        mHintColorSaveLayout = (RelativeLayout) mDrawColorView.findViewById(R.id.id_hintcolorlayout);
        mHintColorSaveLayout.setBackgroundColor(DrawableHelper.ColorResolver.resolveColor(activity, R.color.colorbackgroud));
        LayoutParamsHelper.INSTANCE.setRelativeLayoutParams(mHintColorSaveLayout, mBackEraserLayoutWidth, mBgHeight, 0, 0, -mBackEraserLayoutWidth);
    }

    /**
     * Shows the hint picture in place of the editable picture; hintSelectorNormal reverses it.
     * While the hint shows, the touch image is gone, so no fill can start.
     */
    private void hintSelector() {
        isHintClicked = true;
        colorPalette.setHintSelection(2);
        mHintImage.setVisibility(View.VISIBLE);
        mTouchImg.setVisibility(View.GONE);
    }

    private void hintSelectorNormal() {
        colorPalette.setHintSelection(1);
        mHintImage.setVisibility(View.GONE);
        mTouchImg.setVisibility(View.VISIBLE);
    }

    /**
     * Relabels the first share button. It relies on that button being a RelativeLayout whose
     * second child is its text view.
     */
    private void mSetTextToSaved(boolean isSaved) {
        RelativeLayout _layout = (RelativeLayout) mShareBtnLayout.getChildAt(0);
        CustomTextView _btnTxtView = (CustomTextView) _layout.getChildAt(1);

        if (isSaved) {
            _btnTxtView.setText(getString(R.string.cb_saved_to_gallery_btn));
        } else {
            _btnTxtView.setText(mShareBtnList.get(0));
        }
    }

    /**
     * Refreshes the stored device metrics whenever the system bars' visibility changes.
     */
    private void mNavigationDetector() {
        if (activity != null && activity.getWindow() != null) {
            (activity).getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(visibility -> {
                AppController.getInstance().getDeviceMetrics();
            });
        }
    }

    /**
     * Runs the action picked by status: 101 saves to the gallery and 102 opens the share sheet.
     * Both onButtonClick and the parental dialog's submit callback come through here, and other
     * codes do nothing.
     */
    private void parentalResult(int status) {
        if (status == 101) {
            saveToGallery();
        } else if (status == 102) {
            shareSocialMedia();
        }
    }

    /**
     * Builds the size slider panel: 40 percent of the drawing area's width and 70 percent of a
     * row's height, on the rounded background. Its height is stored because disablePreviousMode
     * uses it to centre the panel on a row, and the drawing view is handed the panel.
     */
    private void rectangleSeekBar() {
        mRectangleSeekLayout = mDrawColorView.findViewById(R.id.id_rectangleseekbar);
        int mLeftLayoutWidth = (int) ((mParentCustomLayoutWidth) * 0.4f);
        int mLeftLayoutHeight = (int) (mSingleViewHeight * 0.70f);
        mRectangleSeekLayoutHeight = mLeftLayoutHeight;
        Bitmap roundRect = drawRoundRect(mLeftLayoutWidth, mLeftLayoutHeight);
        Drawable d = new BitmapDrawable(getResources(), roundRect);
        mRectangleSeekLayout.setBackground(d);
        LayoutParamsHelper.INSTANCE.setRelativeLayoutParams(mRectangleSeekLayout, mLeftLayoutWidth, mRectangleSeekLayoutHeight);
        mWorkAreaLayout.rectangleseeklayout(mRectangleSeekLayout);
    }

    /**
     * With toPackFolder true the image goes to the pack folder under the level id, and its path and
     * time are recorded. With toPackFolder false a timestamped copy goes to the gallery and the
     * screen is marked as saved.
     */
    private void saveBitmap(View view, boolean toPackFolder) {
        try {
            Logger.log("savePicToDirectory", " Count Exceeded mUndoPoints " + this.mUndoPoints + " ColoringImageName " + this.ColoringImageName + " catDirectory " + this.catDirectory + " mCbPackObj.getParentId()" + mCbPackObj.getParentId());
            String filePath;
            File rootDir;
            File file2;
            if (toPackFolder) {
                // The pack copy is named by the level id, so each save overwrites the previous
                // saved colouring of this level.
                rootDir = mCbPackObj.getMRooDir();
                if (!rootDir.exists()) {
                    rootDir.mkdirs();
                }
                filePath = rootDir + File.separator + ColoringImageName;
                file2 = new File(filePath);
                Logger.log("savePicToDirectory", " Count Exceeded mUndoPoints " + this.mUndoPoints + " filePath " + filePath);
            } else {
                rootDir = new File(FileManager.getInstance().getExtStoragePath(), FileManager.getInstance().CB_SavedColoring);
                if (!rootDir.isDirectory()) {
                    rootDir.mkdirs();
                }
                // Gallery copies get a time-stamped name, so every gallery save makes a new file.
                filePath = rootDir + File.separator + "Flood_" + getDateFormat() + ".png";
                file2 = new File(filePath);
            }
            Logger.log("savePicToDirectory", " Count Exceeded mUndoPoints " + this.mUndoPoints + " isFlag " + toPackFolder);
            Logger.log("savePicToDirectory", " Count Exceeded mUndoPoints " + this.mUndoPoints + " rootColoringDir " + rootDir);
            Logger.log("savePicToDirectory", " Count Exceeded mUndoPoints " + this.mUndoPoints + " filePath " + filePath);
            // The drawing cache taken here is released at the end, on both success and failure.
            Bitmap _img = getBitmapFromView(view);
            FileOutputStream fileOutputStream2 = new FileOutputStream(filePath);
            _img.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream2);
            fileOutputStream2.close();
            if (toPackFolder) {
                // The recorded path makes the next opening of this level load the saved colouring.
                // The done handler returns RESULT_OK whenever it is set.
                mCbPackObj.setCbSavedPath(filePath);
                mCbPackObj.setLastModified(file2.lastModified());
            }
            if (!toPackFolder) {
                mSetTextToSaved(true);
                isSavedToGallery = true;
                isSaveImageModified = false;
            }
            if (!toPackFolder) {
                addImageToGallery(filePath, activity.getApplicationContext());
            }
        } catch (Exception e) {
            // Any failure is only logged; the recorded path and saved state then stay as they
            // were.
            Logger.log("savePicToDirectory", " Count Exceeded mUndoPoints " + this.mUndoPoints + " ColoringImageName " + e.toString());
            e.printStackTrace();
        }
        view.destroyDrawingCache();
    }

    /**
     * Only colouring-book pack types get a screenshot of the whole id_bg view. The returned id
     * goes into mId for storeDataToDataBase.
     */
    private void saveScreenShot() {
        if (activity == null) {
            return;
        }
        if (PackUtil.Companion.isCBPack(mActType)) {
            ActivityScreenshots.Companion ac = ActivityScreenshots.Companion;
            View view = activity.findViewById(R.id.id_bg);
            Bitmap bmp = ac.takescreenshot(view);
            mId = ac.storeScreenshot(bmp, mId);
        }
    }

    /**
     * Adds the written file to shared media storage, then confirms the save with a snackbar.
     */
    private void addImageToGallery(final String filePath, Context context) {
        PackUtil.Companion.saveMediaToStorage(context, filePath);
        showSnackBar(getString(R.string.al_cb_save_image_success), ContextCompat.getColor(requireContext(), R.color.clr_flag_english_dd));
    }

    private void saveShareRelative() {
        mSaveShareLyt = (RelativeLayout) mDrawColorView.findViewById(R.id.id_backview_lyt);
        mSaveShareLyt.setVisibility(View.GONE);
        setSaveBackBtn();
    }

    /**
     * Allows one gallery copy per saved state. After a gallery save, further taps only show a
     * notice, until a change sets isSaveImageModified and the next preview resets
     * isSavedToGallery.
     */
    private void saveToGallery() {
        if (!isSavedToGallery) {
            if (isColoring) {
                saveBitmap(mTouchImg, false);

            } else {
                savePicToDirectory(false);

            }
        } else {
            showSnackBar(getString(R.string.al_img_already_saved), ContextCompat.getColor(requireContext(), R.color.clr_flag_english_dd));
        }
    }

    /**
     * Sets the slider's look for the given tool, and sets its position from the active tool's
     * current size through calculateProgress. The size itself changes only in onStopTrackingTouch,
     * once per drag. Example, the crayon at its API 28 default of 16: (16 - 8) * 100 / 16 = 50.
     */
    private void seekBarFunction(int selectedTool) {
        Drawable drawable;
        if (selectedTool == 1) {
            drawable = DrawableHelper.ColorResolver.resolveDrawable(activity, R.drawable.seekbar_crayon);
        } else if (selectedTool == 2) {
            drawable = DrawableHelper.ColorResolver.resolveDrawable(activity, R.drawable.seekbar_eraser);
        } else {
            drawable = DrawableHelper.ColorResolver.resolveDrawable(activity, R.drawable.seekbar_sketch);
        }
        mSeekBar.setProgressDrawable(drawable);
        mSeekBar.getThumb().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
        mSeekBar.setMax(100);
        if (mLastSelected == 1) {
            int mFirst;
            int mLast;
            if (Build.VERSION.SDK_INT >= 28) {
                mFirst = 8;
                mLast = 24;
            } else {
                mFirst = 30;
                mLast = 60;
            }
            mSeekBar.setProgress(calculateProgress(mCrayonBrushSize, mFirst, mLast));
        } else if (mLastSelected == 2) {
            mSeekBar.setProgress(calculateProgress(mEraseBrushSize, 12, 40));
        } else {
            mSeekBar.setProgress(calculateProgress(mBrushSize, 12, 40));
        }
        mSeekBar.setThumbOffset(2);
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean z) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                callBrushSize(seekBar.getProgress());
            }
        });
    }

    private void seekBarLayoutShow(boolean show) {
        if (show) {
            mRectangleSeekLayout.setVisibility(View.VISIBLE);
        } else {
            mRectangleSeekLayout.setVisibility(View.GONE);
        }
    }

    /**
     * With loadSavedImage true a previously saved colouring is loaded. With loadSavedImage false
     * (after clear) the canvas restarts from the blank outline.
     */
    @SuppressLint({"ClickableViewAccessibility"})
    private void setFloodFillParams(boolean loadSavedImage) {
        // The colour body is hidden in free-draw mode, which draws on the drawing view instead.
        mFlColorBody = (RelativeLayout) mDrawColorView.findViewById(R.id.flColorBody);
        if (!isColoring) {
            mFlColorBody.setVisibility(View.GONE);
            return;
        }
        Logger.log(TAG, "colo  setFloodFillParams " + mParentCustomLayoutWidth + " mBgHeight " + mBgHeight + " isColoring " + isColoring);
        // The body is an mBgHeight square, centred horizontally by a margin of (width - height) /
        // 2: 420 px on a 1920 x 1080 screen.
        LayoutParamsHelper.INSTANCE.setRelativeLayoutParams(mFlColorBody, mBgHeight, mBgHeight, (mBgWidth - mBgHeight) / 2);
        isSaveColoring = true;
        // The four image views are made once and reused when clear calls this again. In this order
        // of adding, the editable picture lies at the bottom, with the outline, hint and emboss
        // layers above it.
        if (mTouchImg == null) {
            mTouchImg = new TouchImageView(activity);
            mFlColorBody.addView(mTouchImg);
            mOriginalImage = new ImageView(activity);
            mFlColorBody.addView(mOriginalImage);
            mHintImage = new ImageView(activity);
            mFlColorBody.addView(mHintImage);
            mOriginalEmbossImage = new ImageView(activity);
            mFlColorBody.addView(mOriginalEmbossImage);
        }
        try {
            String mCanvasImgPath = "";
            String hintColoringpath;
            ColoringImageName = mCbPackObj.getLevelId();
            catDirectory = mCbPackObj.getTitle();

            // Only the first setup loads the saved colouring. Clear passes false, so the picture
            // restarts from the blank outline.
            if (mCbPackObj.getCbSavedPath() != null && loadSavedImage) {
                saveImageAvailable = true;
                mCanvasImgPath = mCbPackObj.getCbSavedPath();
            }
            mOriginalPath = mCbPackObj.getCbBlankPath();
            Bitmap tempBitmap = null;
            // With no saved picture, start from a white square; the outline is drawn over it
            // below, so fills have a plain background.
            if (GeneralUtils.isNullOrEmpty(mCanvasImgPath)) {
                mCanvasImgPath = mOriginalPath;
                tempBitmap = Bitmap.createBitmap(mBgHeight, mBgHeight, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(tempBitmap);
                canvas.drawColor(Color.WHITE);
            }
            Bitmap _outLineBitmap = getScaledBitmap(mOriginalPath);
            mOriginalImage.setImageBitmap(_outLineBitmap);
            mOriginalEmbossImage.setImageBitmap(_outLineBitmap);
            hintColoringpath = FileManager.getInstance().getFileExtension(mCbPackObj.getCbHintPath());
            Logger.log(TAG, " mColoringPath=   " + mCanvasImgPath);
            Logger.log(TAG, "mOriginalPath  " + mOriginalPath);
            Logger.log(TAG, " mHintPath=   " + hintColoringpath);
            Logger.log(TAG, " ColoringImageName=   " + ColoringImageName);
            Logger.log(TAG, " catDirectory=   " + catDirectory);
            if (mCanvasImgPath != null) {
                scaledBitmap = getScaledBitmap(mCanvasImgPath);
            }
            // The hint picture is loaded hidden and shown only by hintSelector.
            if (!GeneralUtils.isNullOrEmpty(hintColoringpath)) {
                Bitmap _tempHint = getScaledBitmap(hintColoringpath);
                mHintImage.setImageBitmap(_tempHint);
                mHintImage.setVisibility(View.GONE);
            }
            if (tempBitmap != null) {
                scaledBitmap = getCombinedImage(tempBitmap, scaledBitmap);
            }
            mTouchImg.setImageBitmap(scaledBitmap);
            GeneralUtils.setBitmapNull(tempBitmap);

        } catch (Exception e) {
            // A failed load is only logged, and the view keeps whatever it showed. The native
            // state and the touch listener are still set up below.
            Logger.log(TAG, "catct = " + e.getMessage());
        }
        // Runs on every setup, including after clear, before any fill can start.
        CppMethodCall.constructor();
        mTouchImg.setOnTouchListener(new FloodFillTouchListener());
    }

    /**
     * Left tool column, one column wide and full height.
     */
    private void setLeftFrameViews() {
        mLeftController = (LinearLayout) mDrawColorView.findViewById(R.id.id_left_controller);
        mLeftController.setBackgroundColor(DrawableHelper.ColorResolver.resolveColor(activity, R.color.colorbackgroud));
        LayoutParamsHelper.INSTANCE.setRelativeLayoutParams(mLeftController, mBackEraserLayoutWidth, mBgHeight, -mBackEraserLayoutWidth);
    }

    /**
     * Builds the long-press tip bubble beside the tool column. It is 60 percent of a row tall and
     * sits (h - 0.6h) / 2 = 0.2h from the top, centred in the first row. The text is 40 percent of
     * a row height, or 28 percent for ta, pt and es. The background is a pill of two end circles
     * and a rectangle between them, 1.1 times the measured text width.
     */
    private void setHintText() {
        mHintTextLyt = (RelativeLayout) mDrawColorView.findViewById(R.id.id_hint_text_lyt);
        int mHeight = (int) (mSingleViewHeight * 0.60f);
        LayoutParamsHelper.INSTANCE.setRelativeLayoutParams(mHintTextLyt, 0, 0, 0, 0, mBackEraserLayoutWidth, (mSingleViewHeight - mHeight) / 2);
        mHintTextLyt.setVisibility(View.GONE);
        CustomTextView _text = (CustomTextView) mDrawColorView.findViewById(R.id.id_hint_text);
        _text.setText(activity.getResources().getString(R.string.cb_drawing_long_press));
        _text.setTextColor(Color.WHITE);
        float f = mSingleViewHeight;
        float size = f * 0.40f;
        String lang = LanguageUtils.getLocaleLanguage();


        if (lang.equals("ta") || lang.equals("pt") || lang.equals("es")) {
            size = f * 0.28f;

        }
        _text.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        // measure(0, 0) asks for the text's natural size with no limit, and that measured width
        // sets the bubble width.
        _text.measure(0, 0);
        int measuredWidth = _text.getMeasuredWidth();
        int measuredHeight = _text.getMeasuredHeight();
        int mWidth = (int) (_text.getMeasuredWidth() * 1.1f);
        Bitmap bitmap = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint bgPaint = new Paint();
        bgPaint.setColor(Color.MAGENTA);
        canvas.drawCircle(mWidth - (mHeight / 2.0f), mHeight / 2.0f, mHeight / 2.0f, bgPaint);
        canvas.drawCircle(mHeight / 2.0f, mHeight / 2.0f, mHeight / 2.0f, bgPaint);
        canvas.drawRect(mHeight / 2.0f, 0.0f, mWidth - (mHeight / 2.0f), mHeight, bgPaint);
        Drawable d = new BitmapDrawable(getResources(), bitmap);
        mHintTextLyt.setBackground(d);
    }

    /**
     * The free-draw container fills the area between the two columns; colouring mode hides it.
     */
    private void setParentLayoutView() {
        mParentCustomLayout = (RelativeLayout) mDrawColorView.findViewById(R.id.id_parentcustomlayout);
        if (isColoring) {
            mParentCustomLayout.setVisibility(View.GONE);
        } else {
            LayoutParamsHelper.INSTANCE.setRelativeLayoutParams(mParentCustomLayout, mParentCustomLayoutWidth, mBgHeight);
        }
    }

    /**
     * Back and done buttons are one row square with 17.5 percent padding, for example 154 px
     * buttons with 26 px padding. Both send their clicks to onClick.
     */
    private void setSaveBackBtn() {
        int mHeight = mSingleViewHeight;
        int mTempMargin = (int) (mHeight * 0.175f);
        ImageView mSaveBack = (ImageView) mDrawColorView.findViewById(R.id.id_save_backbtn);
        ImageView mSaveDone = (ImageView) mDrawColorView.findViewById(R.id.id_save_savebtn);
        LayoutParamsHelper.INSTANCE.initParams(mSaveBack, mHeight, mHeight);
        LayoutParamsHelper.INSTANCE.initParams(mSaveDone, mHeight, mHeight);
        LayoutParamsHelper.INSTANCE.padding(mSaveBack, mTempMargin);
        LayoutParamsHelper.INSTANCE.padding(mSaveDone, mTempMargin);
        mSaveBack.setImageResource(R.drawable.game_selector_backbutton);
        mSaveDone.setImageResource(R.drawable.selector_done);
        mSaveBack.setOnClickListener(this);
        mSaveDone.setOnClickListener(this);
    }

    /**
     * Makes one button per label, each screen width / 4.4 wide and as tall as the pink drawable's
     * aspect ratio gives. Example: a 1920 px screen gives 436 px buttons and a 74 px gap before
     * each button after the first. The button ids are the list indexes.
     */
    private void setShareBtn() {
        Drawable d = DrawableHelper.ColorResolver.resolveDrawable(activity, R.drawable.ic_pink_normal);
        int mWidth = (int) (((float) DeviceConfig.Width) / 4.4f);
        int mHeight = (int) (((mWidth * 1.0f) / GeneralUtils.setDrawableWidth(d)) * GeneralUtils.setDrawableHeight(d));
        for (int i = 0; i < mShareBtnList.size(); i++) {
            CustomButtonView mButton = new CustomButtonView(activity);
            mButton.setId(i);
            mButton.setAttributes(activity, mWidth, mHeight, this, mShareBtnList.get(i), R.array.pink_drawable, mWidth * 0.09f);
            mShareBtnLayout.addView(mButton);
            mButton.setOnClickListener(this);
            if (i > 0) {
                LayoutParamsHelper.INSTANCE.setLinearLayoutParams(mButton, 0, 0, (int) (mWidth / 5.87f));
            }
        }
    }

    /**
     * Animates one translation property from startY to endY, with a duration proportional to the
     * start distance; a start of 242 px runs for about 400 ms. Despite the parameter names, the
     * values also drive translationX.
     */
    private void setTranslateAnimation(View view, String dir, int startY, int endY) {
        int duration = (int) (Math.abs(startY) * 1.6528926f);
        ObjectAnimator translateAnimator = ObjectAnimator.ofFloat(view, dir, startY, endY);
        translateAnimator.setDuration(duration);
        translateAnimator.start();
    }

    /**
     * Share button strip, as wide as the drawing area and two rows tall, with its content centred
     * (gravity 17 is Gravity.CENTER). Its height is the distance the zoom listener slides it.
     */
    private void shareBtnLayout() {
        mShareBtnLayout = (LinearLayout) mDrawColorView.findViewById(R.id.id_share_lyt);
        mShareBtnLayoutHeight = mSingleViewHeight * 2;
        mShareBtnLayout.setGravity(17);
        LayoutParamsHelper.INSTANCE.setRelativeLayoutParams(mShareBtnLayout, mParentCustomLayoutWidth, mShareBtnLayoutHeight, 0, 0, 0, -mShareBtnLayoutHeight);
    }

    /**
     * Save is always offered, and Share only in parent mode. Clearing first keeps the labels from
     * doubling if this runs again.
     */
    private void shareBtnList() {
        if (mShareBtnList.size() > 0) {
            mShareBtnList.clear();
        }
        mShareBtnList.add(getString(R.string.cb_save_to_gallery_btn));
        if (LanguageUtils.isParentMode()) {
            mShareBtnList.add(getString(R.string.settings_share).toUpperCase());
        }
    }


    /**
     * Writes the visible picture as a time-stamped PNG in the external cache. It then hands the
     * file to a share chooser through the FileProvider authority, with read permission granted.
     * Failures are only logged, and either way the drawing cache is released.
     */
    @SuppressLint({"SetWorldReadable"})
    private void shareSocialMedia() {
        Bitmap _img;
        if (isColoring) {
            _img = getBitmapFromView(mTouchImg);
        } else {
            _img = getBitmapFromView(mWorkAreaLayout);
        }
        OutputStream out = null;
        try {
            File file = new File(activity.getExternalCacheDir(), "share" + getDateFormat() + ".png");
            // A file of the same name, which only arises within the same second, is replaced.
            if (file.exists()) {
                file.delete();
                file.createNewFile();
            }
            out = new FileOutputStream(file);
            _img.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();

            file.setReadable(true, false);
            Intent sharingIntent = new Intent("android.intent.action.SEND");
            sharingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            sharingIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(activity, getString(R.string.file_provider), file));
            sharingIntent.setType("image/png");
            Intent shareIntent = Intent.createChooser(sharingIntent, getString(R.string.txt_share_img_via));
            startActivity(shareIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (isColoring) {
            mTouchImg.destroyDrawingCache();
        } else {
            mWorkAreaLayout.destroyDrawingCache();
        }
    }

    /**
     * Places the slider one column in from the left at the given top, and shows it.
     */
    private void sliderViewParams(int top) {
        LayoutParamsHelper.INSTANCE.setRelativeLayoutParams(mRectangleSeekLayout, 0, 0, mBackEraserLayoutWidth, top);
        mRectangleSeekLayout.setVisibility(View.VISIBLE);

    }

    /**
     * Free-draw canvas: a square as wide as the area between the columns. It is touchable, reports
     * undo and redo changes to this fragment, and starts with targetColor.
     */
    private void workSpaceDrawArea() {
        mWorkAreaLayout = mDrawColorView.findViewById(R.id.id_custom_drawingview);
        mWorkAreaLayout.setOnClickListener(this);
        LayoutParamsHelper.INSTANCE.setRelativeLayoutParams(mWorkAreaLayout, mParentCustomLayoutWidth, mParentCustomLayoutWidth);
        mWorkAreaLayout.setTouchable(true);
        mWorkAreaLayout.setListener(this);
        mWorkAreaLayout.setColor(targetColor);
    }

    @Override
    public void OnCancelBtnClickListener(int status) {
    }

    /**
     * The parental dialog passes back the status it was opened with, 101 or 102.
     */
    @Override
    public void OnSubmitBtnClickListener(int status) {
        parentalResult(status);
    }

    /**
     * Handles the yes answer of the dialogs opened by this fragment. 150 is the exit confirmation
     * from onBackPressed, and 151 the clear confirmation from onClearBtnClicked. 1030 sets
     * isSubscribeCalled, so onResume can restore the share buttons.
     */
    @Override
    public void OnDialogDownloadBtnClickListener(int status) {

        switch (status) {
            case 150:
                quitView();
                break;
            case 151:
                // Free draw: clear the canvas and keep the active drawing tool's icon highlighted.
                if (!isColoring) {
                    if (saveImageAvailable)
                        saveImageAvailable = false;
                    clearFunction();
                    if (mLastSelected == 0) {
                        brushIconMode(true);
                    } else if (mLastSelected == 1) {
                        crayonIconMode(true);
                    }
                } else {
                    // Colouring: reset only when a saved picture was loaded or at least one fill
                    // is applied.
                    if (saveImageAvailable || mUndoPoints >= 1) {
                        // Cancel any running task, then take the lock, so a task already inside
                        // its locked section finishes before the history and picture are reset.
                        if (mTheTask != null && mTheTask.getStatus() == AsyncTask.Status.RUNNING) {
                            mTheTask.cancel(true);
                        }
                        synchronized (mFillLock) {
                            isUndoClick = false;
                            isRedoClick = false;
                            CppMethodCall.constructor();
                            isHintClicked = false;
                            isColorPalleteSelected = false;
                            colorChoosed = 0;
                            if (mTouchImg != null && scaledBitmap != null) {
                                allTouchPointsList.clear();
                                if (saveImageAvailable)
                                    saveImageAvailable = false;

                                undoIsAvailable(false);
                                redoIsAvailable(false);
                                // Reloads from the blank outline, which rebuilds scaledBitmap and
                                // restarts the native state.
                                setFloodFillParams(false);
                            }
                        }
                    }
                }
                break;
            case 1030:
                isSubscribeCalled = true;
                break;
        }

    }

    /**
     * Empties the drawing view while keeping its colour and crayon texture. It resets the eraser
     * icon and hides clear and eraser, since nothing is left to act on. A current colour of -1 is
     * passed over, and the view's mSelectedColor is used instead.
     */
    public void clearFunction() {
        mWorkAreaLayout.clearAnnotation();
        if (mWorkAreaLayout.getCurrentColor() != -1) {
            mWorkAreaLayout.setColor(mWorkAreaLayout.getCurrentColor());
        } else {
            mWorkAreaLayout.setColor(mWorkAreaLayout.mSelectedColor);
        }
        if (mWorkAreaLayout.crayonMode) {
            mWorkAreaLayout.setTextureBitmap(true, mCrayonBrushSize);
        }

        eraseIconMode(false);
        drawingToolView.setClearVisibility(false);
        drawingToolView.setEraserVisibility(false);
    }

    /**
     * Leaves eraser mode and goes back to the palette colour at tempPos, unless a saved image was
     * loaded. The tempPos >= 0 test skips the colour when no position is set.
     */
    @Override
    public void eraseIconNormal() {
        if (!saveImageAvailable) {
            mWorkAreaLayout.setErase(false);
            if (tempPos >= 0) {
                mWorkAreaLayout.setColor(colorPalette.getColor(tempPos));
            }

            eraseIconMode(false);
            undoIsAvailable(true);
        }
    }

    /**
     * After a gallery save, any new change marks the picture modified, so the next preview lets it
     * be saved again.
     */
    @Override
    public void imageAlreadySaved() {
        if (isSavedToGallery)
            isSaveImageModified = true;
    }

    @Override
    public void onBackBtnClicked() {
        if (isAdded()) {
            if (activity != null) {
                onBackPressed();
            }
        }

    }

    /**
     * Taps within 800 ms of the last accepted one are ignored. In colouring mode while editing, it
     * leaves at once when nothing is filled and otherwise asks with dialog 150; in the save
     * preview, it re-enables fills and zooms back to full size. Free draw follows the same
     * pattern, with the canvas's touchable flag marking the preview: not touchable means the
     * preview is showing.
     */
    @SuppressLint({"ClickableViewAccessibility"})
    public void onBackPressed() {
        Logger.log(TAG, " allTouchPointsList.size() onBackPressed " + allTouchPointsList.size()+" isSaveColoring "+isSaveColoring+" isColoring "+isColoring);
        if (SystemClock.elapsedRealtime() - mLastClickTime < 800) {
            return;
        }
        SoundPlayer.playSound(R.raw.game_click_game_home);
        mLastClickTime = SystemClock.elapsedRealtime();
        if (isColoring) {
            if (isSaveColoring) {
                if (mUndoPoints > 0 && allTouchPointsList.size() > 0) {
                    SharedComponentsManager.getInstance().getSubscriptionValidation().setActiveInternetView(getActivity(),
                            getString(R.string.al_exit_title), "",
                            getString(R.string.al_exit_msg), getString(R.string.al_yes_btn),
                            getString(R.string.al_no_btn), this, 150);
                } else {
                    quitView();
                }
            } else {
                // Touch was removed when the preview opened in onSaveBtnClicked, so it is put back
                // here.
                mTouchImg.setOnTouchListener(new FloodFillTouchListener());
                new ZoomAnimationListener(mFlColorBody, 0, 1.0f, 1.0f, 2);
            }
        } else {
            if (mWorkAreaLayout == null) {
                return;
            }
            if (!mWorkAreaLayout.isTouchable()) {
                new ZoomAnimationListener(mParentCustomLayout, 0, 1.0f, 1.0f, 2);
            } else {
                if (mUndoPoints > 0 && mWorkAreaLayout.paths.size() > 0) {
                    SharedComponentsManager.getInstance().getSubscriptionValidation().setActiveInternetView(getActivity(),
                            getString(R.string.al_exit_title), "",
                            getString(R.string.al_exit_msg),
                            getString(R.string.al_yes_btn),
                            getString(R.string.al_no_btn), this, 150);
                } else {
                    quitView();

                }
            }
        }
    }

    /**
     * Free users in free-draw mode who have saved 50 or more pictures get neither save nor share.
     * Index 0 is save to gallery and 1 is share, matching the order in shareBtnList.
     */
    @Override
    public void onButtonClick(int index) {
        SoundPlayer.playSound(R.raw.gamebuttonclicked);

        if (!isColoring && LanguageUtils.isFreeUser() && PreferenceData.getInstance().getData("cbfreedrawsavecountkey") >= 50) {
            return;
        }
        switch (index) {
            case 0:
                parentalResult(101);
                break;
            case 1:
                parentalResult(102);
                break;
        }
    }

    /**
     * Asks for confirmation with status 151; the wording differs between the modes. The actual
     * clear happens in OnDialogDownloadBtnClickListener.
     */
    @Override
    public void onClearBtnClicked() {
        if (!isColoring) {
            if (mRectangleSeekLayout.getVisibility() == View.VISIBLE) {
                seekBarLayoutShow(false);
            }
        }
        SoundPlayer.playSound(R.raw.game_click_game_home);
        if (!isColoring) {
            SharedComponentsManager.getInstance().getSubscriptionValidation().setActiveInternetView(getActivity(),
                    getString(R.string.al_alert_title),
                    "",
                    getString(R.string.al_cb_clear_message),
                    getString(R.string.al_yes_btn),
                    getString(R.string.al_no_btn), this, 151);
        } else {
            SharedComponentsManager.getInstance().getSubscriptionValidation().setActiveInternetView(getActivity()
                    , getString(R.string.al_reset_all_title),
                    ""
                    , getString(R.string.al_cb_color_fill_clear_message)
                    , getString(R.string.al_yes_btn)
                    , getString(R.string.al_no_btn)
                    , this, 151);
        }
    }

    /**
     * Any click outside the slider and the views with ids 1, 2 or 3 hides the slider.
     */
    @Override
    @SuppressLint({"NonConstantResourceId"})
    public void onClick(View view) {
        if (view.getId() != 1 && view.getId() != 2 && view.getId() != 3 && view.getId() != R.id.id_rectangleseekbar) {
            if (checkVisibility()) {
                seekBarLayoutShow(false);
            }

        }
        switch (view.getId()) {
            case R.id.id_save_backbtn:
                if (isAdded()) {
                    if (activity != null) {
                        onBackPressed();
                    }
                }
                break;
            case R.id.id_save_savebtn:
                SoundPlayer.playSound(R.raw.game_click_game_home);
                // Guards against a second tap while the first one is finishing the activity.
                if (!isFirstClickCompleted) {
                    isFirstClickCompleted = true;
                    if (!isColoring) {
                        // Writes only when the canvas has content. The first pack save names the
                        // file and sets the blank path, which decides the result below.
                        if (mWorkAreaLayout.currentIndex > 0) {
                            savePicToDirectory(true);
                        }
                        if (mFreeDrawPackObj.getCbBlankPath() != null) {
                            mFreeDrawPackObj.getId();
                            resultIntent.putExtra("learn_activity_obj", mFreeDrawPackObj);
                            requireActivity().setResult(Activity.RESULT_OK, resultIntent);
                        } else {
                            requireActivity().setResult(Activity.RESULT_CANCELED, resultIntent);
                        }
                        storeDataToDataBase();

                        activity.finish();

                    } else {
                        Logger.log("savePicToDirectory" + mCbPackObj.getId(), " id_save_savebtn" + mCbPackObj.getParentId());
                        Logger.log("savePicToDirectorymActType" + mCbPackObj.getId(), " id_save_savebtn" + mCbPackObj.getParentId() + " -- " + mActType);
                        // Colouring-book packs record completion in progress tracking before
                        // saving.
                        if (PackUtil.Companion.isCBPack(mActType)) {
                            ProgressTrackingTask ps = new ProgressTrackingTask();
                            ps.execute(mCbPackObj.getParentId(), mCbPackObj.getId(), mCbPackObj.getUniqueId(), "Activity FloodFill Completed");
                        }
                        Logger.log("savePicToDirectory", " Count Exceeded mUndoPoints " + mUndoPoints);
                        // Writes only if at least one fill is applied. The result is OK whenever a
                        // saved path exists, from this session or an earlier one.
                        if (mUndoPoints > 0) {
                            saveBitmap(mTouchImg, true);
                        }
                        if (mCbPackObj.getCbSavedPath() != null) {
                            resultIntent.putExtra("learn_activity_obj", mCbPackObj);
                            activity.setResult(Activity.RESULT_OK, resultIntent);
                        } else {
                            activity.setResult(Activity.RESULT_CANCELED, resultIntent);
                        }
                        storeDataToDataBase();
                        activity.finish();

                    }
                    break;
                }
        }
    }

    @Override
    public void onCrayonBtnClicked() {
        SoundPlayer.playSound(R.raw.game_click_game_home);
        disablePreviousMode(1);
    }

    /**
     * Seeds the free-draw save counter at 0 the first time, so later reads in onButtonClick and
     * the zoom listener always find a value.
     */
    @Override
    public void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        activity = getActivity();
        if (!PreferenceData.getInstance().IsKeyContains("cbfreedrawsavecountkey")) {
            PreferenceData.getInstance().setData("cbfreedrawsavecountkey", 0);
        }
        if (getArguments() != null && getArguments().containsKey("learn_pack_type")) {
            mActType = getArguments().getString("learn_pack_type", mActType);
            Logger.log(TAG, "mActType " + mActType);
        }

    }

    /**
     * The argument's class picks the mode. Setup order matters: applyWorkAreaBg computes the sizes
     * the rest use, and the drawing view must exist before argumentsGetFromBitmap and
     * rectangleSeekBar. The share strip must exist before its buttons, and the slider panel before
     * seekBarFunction. Missing arguments throw.
     */
    @Override
    @Nullable
    public View onCreateView(@NotNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle bundle) {
        if (getArguments() != null && getArguments().getSerializable("learn_activity_obj") != null) {
            Serializable _packObject = getArguments().getSerializable("learn_activity_obj");
            if (_packObject instanceof LActCBObj) {
                mCbPackObj = (LActCBObj) _packObject;
                isColoring = true;
            } else {
                mFreeDrawPackObj = (LActFreeDrawObj) _packObject;
                isColoring = false;
            }
            resultIntent = new Intent();
            Logger.log(TAG, "mCbPackObj " + mCbPackObj);
            if (!isColoring) {
                ColoringImageName = mFreeDrawPackObj.getId();
            }
            mDrawColorView = inflater.inflate(R.layout.activity_freedraw, container, false);
            mNavigationDetector();
            (activity).getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            shareBtnList();
            targetColor = Color.parseColor("#ff3399");
            mSeekBar = (SeekBar) mDrawColorView.findViewById(R.id.idseekbarid);
            // On API 28 and up the crayon starts at 16, the middle of its 8 to 24 range. The field
            // default of 45 is the middle of the 30 to 60 range used below that level.
            if (Build.VERSION.SDK_INT >= 28) {
                mCrayonBrushSize = 16;
            }
            applyWorkAreaBg();
            setHintText();
            saveShareRelative();
            setParentLayoutView();
            workSpaceDrawArea();
            // true loads the pack's saved colouring when one exists.
            setFloodFillParams(true);
            shareBtnLayout();
            setShareBtn();
            argumentsGetFromBitmap();
            rectangleSeekBar();
            // The brush, tool 0, is active at the start.
            seekBarFunction(0);
            hintColorSaveLayout();
            return mDrawColorView;
        }
        throw new NullPointerException("LEARN_ACTIVITY_OBJ must not be null");
    }

    /**
     * Drops the outline bitmaps from the colouring views.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (isColoring) {
            mOriginalImage.setImageBitmap(null);
            mOriginalEmbossImage.setImageBitmap(null);
        }

    }

    @Override
    public void onEraserBtnClicked() {
        SoundPlayer.playSound(R.raw.game_click_game_home);
        disablePreviousMode(2);
    }

    /**
     * Action 1, a long press, shows the hint picture. Any other action hides the hint if a long
     * press showed it. Otherwise it shows the long-press tip, which stays for 2 s and fades over 1
     * s. It is then hidden and reset to full opacity for next time.
     */
    @Override
    public void onHintBtnClicked(int action) {
        Logger.log("CBColors", " onHintBtnClicked");
        if (action == 1) {
            mHintTextLyt.setVisibility(View.GONE);
            isLongPressed = true;
            hintSelector();
        } else {
            if (isLongPressed) {
                hintSelectorNormal();
                isLongPressed = false;
            } else {
                SoundPlayer.playSound(R.raw.gamebuttonclicked);
                mHintTextLyt.setVisibility(View.VISIBLE);
                mHintTextLyt.setAlpha(1.0f);
                mHintTextLyt.animate().alpha(0.0f).setDuration(1000).setStartDelay(2000).withEndAction(() -> {
                    mHintTextLyt.setAlpha(1.0f);
                    mHintTextLyt.setVisibility(View.GONE);
                });
            }
        }
    }

    /**
     * Acts like a long press on the hint button; returning false lets the view handle the event
     * too.
     */
    @Override
    public boolean onLongClick(View view) {
        mHintTextLyt.setVisibility(View.GONE);
        isLongPressed = true;
        hintSelector();
        return false;
    }

    @Override
    public void onPaintBrushBtnClicked() {
        SoundPlayer.playSound(R.raw.game_click_game_home);
        disablePreviousMode(0);
    }

    /**
     * Free draw redoes in the drawing view. Colouring sets isRedoClick before making the task,
     * because the task copies the flag when it is constructed; the fill colour passed is not read
     * on this path.
     */
    @Override
    public void onRedoBtnClicked() {
        SoundPlayer.playSound(R.raw.game_click_game_home);
        if (!isColoring) {
            if (mRectangleSeekLayout.getVisibility() == View.VISIBLE) {
                seekBarLayoutShow(false);
            }
            mWorkAreaLayout.redoAnnotation();
        } else {
            isRedoClick = true;
            if (mTheTask != null && mTheTask.getStatus() == AsyncTask.Status.RUNNING) {
                mTheTask.cancel(true);
            }
            mTheTask = new FloodFillTask();
            mTheTask.setParameters(scaledBitmap, new Point(currentX, currentY), Color.BLACK, Color.WHITE, currentX, currentY);
            mTheTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Re-enables save and done on returning to the screen. In free draw, after a subscription made
     * through dialog 1030, the share buttons return to full opacity.
     */
    @Override
    public void onResume() {
        super.onResume();
        isFirstClickCompleted = false;
        if (!isColoring) {
            if (isSubscribeCalled) {
                if (LanguageUtils.isSubscribedUser()) {
                    isSubscribeCalled = false;
                    hideShareLayout(true);
                }
            }
        }
    }

    @Override
    public void redoIsAvailable(boolean isAvailable) {
        drawingToolView.setRedoVisibility(isAvailable);
    }

    /**
     * Opens the save preview when the palette allows saving. The picture shrinks to fit 75 percent
     * of the screen height with a margin factor of 1.1, and moves by half the height difference.
     * Example, 1080 px tall: 810 / 1.1 / 1080 ≈ 0.68, and a move of (810 - 1080) / 2 = -135 px.
     */
    @Override
    @SuppressLint({"ClickableViewAccessibility"})
    public void onSaveBtnClicked() {
        Logger.log("CBColors", " onSaveBtnClicked");

        if (!isFirstClickCompleted && colorPalette.canSave()) {

            SoundPlayer.playSound(R.raw.game_click_game_home);
            isFirstClickCompleted = true;
            float mHeight = (int) (DeviceConfig.Height * 0.75f);
            // A picture changed after its gallery save gets its Save label back.
            if (isSavedToGallery && isSaveImageModified) {
                isSavedToGallery = false;
                mSetTextToSaved(false);
            }
            saveScreenShot();
            if (isColoring) {
                // The outline is baked into the filled picture, so the preview and later saves
                // show it. Touch is removed, so no fill starts during the preview.
                scaledBitmap = getCombinedImage(scaledBitmap, getScaledBitmap(mOriginalPath));
                mTouchImg.setImageBitmap(scaledBitmap);
                float mScale = (mHeight / 1.10f) / mBgHeight;
                ZoomState.endscale = mScale;
                mTouchImg.setOnTouchListener(null);
                new ZoomAnimationListener(mFlColorBody, (int) ((mHeight - mBgHeight) / 2), mScale, mScale, 1);
            } else {
                seekBarLayoutShow(false);
                float mScale = (mHeight / 1.10f) / mBgHeight;
                ZoomState.endscale = mScale;
                // The x scale is rounded to whole pixels of the area width: 0.6818 * 1660 = 1131.8
                // becomes 1131 / 1660 ≈ 0.6813.
                new ZoomAnimationListener(mParentCustomLayout, (int) (((mHeight - mBgHeight) / 2)), ((int) (mScale * mParentCustomLayoutWidth)) / (mParentCustomLayoutWidth * 1.0f), mScale, 1);
            }
        }
    }

    /**
     * Sets the paint colour from the palette. If the eraser was active, it switches back to
     * whichever of crayon or brush was used last; only the brush gets its size back here. The
     * palette highlight moves only when the position changes, and the parameter hides the field of
     * the same name.
     */
    @Override
    public void onSelectedClr(int tempPos) {
        SoundPlayer.playSound(R.raw.gamebuttonclicked);
        Logger.log("CBColors", " onSelectedClr pos=" + tempPos);
        targetColor = colorPalette.getColor(tempPos);
        isColorPalleteSelected = true;
        if (checkVisibility()) {
            seekBarLayoutShow(false);
        }
        mWorkAreaLayout.setColor(targetColor);
        if (this.mLastSelected == 2) {
            mWorkAreaLayout.setErase(false);
            eraseIconMode(false);
            if (this.crayon) {
                this.mLastSelected = 1;
            } else {
                this.mLastSelected = 0;
                mWorkAreaLayout.setSizeForBrush(this.mBrushSize);
            }
        }
        if (this.tempPos != tempPos) {
            colorPalette.setSelection(this.tempPos, tempPos);
            this.tempPos = tempPos;
        }

    }

    /**
     * Press feedback for views with ids 0, 4, 5 and 6: half opacity while down and full on
     * release. It always returns false, so the view's own click handling still runs.
     */
    @Override
    @SuppressLint({"ClickableViewAccessibility"})
    public boolean onTouch(View view, MotionEvent motionEvent) {
        switch (view.getId()) {
            case 0: {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    view.setAlpha(0.5f);
                } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    view.setAlpha(1.0f);
                    return false;
                }
                break;
            }
            case 4: {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    view.setAlpha(0.5f);
                } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    view.setAlpha(1.0f);
                    return false;
                }
                break;
            }
            case 5: {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    view.setAlpha(0.5f);
                } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    view.setAlpha(1.0f);
                    return false;
                }
                break;
            }
            case 6: {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    view.setAlpha(0.5f);
                } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    view.setAlpha(1.0f);
                    return false;
                }
                break;
            }
            default: {
            }
        }
        return false;
    }

    /**
     * Mirrors onRedoBtnClicked: free draw undoes in the drawing view, and colouring sets
     * isUndoClick before building the task.
     */
    @Override
    public void onUndoBtnClicked() {
        SoundPlayer.playSound(R.raw.game_click_game_home);
        if (!isColoring) {
            if (mRectangleSeekLayout.getVisibility() == View.VISIBLE) {
                seekBarLayoutShow(false);
            }
            mWorkAreaLayout.undoAnnotation();
        } else {
            isUndoClick = true;
            if (mTheTask != null && mTheTask.getStatus() == AsyncTask.Status.RUNNING) {
                mTheTask.cancel(true);
            }
            mTheTask = new FloodFillTask();
            mTheTask.setParameters(scaledBitmap, new Point(currentX, currentY), Color.BLACK, Color.WHITE, currentX, currentY);
            mTheTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Builds the tool column and palette now that the layout sizes and saveImageAvailable are
     * known. After 200 ms it slides both columns from one column width on one side to one column
     * width on the other.
     */
    @Override
    public void onViewCreated(@NotNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ArrayList<String> toolsList = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.cb_draw_tools_name)));
        drawingToolView = new DrawingToolsView(activity);
        drawingToolView.setMode(isColoring);
        drawingToolView.setSaveImageAvailable(saveImageAvailable);
        drawingToolView.setData(toolsList);
        drawingToolView.setCellSize(mBackEraserLayoutWidth, mSingleViewHeight);
        drawingToolView.initializeView();
        drawingToolView.setCallbackListener(this);
        mLeftController.removeAllViews();
        mLeftController.addView(drawingToolView);
        new Handler().postDelayed(() -> setTranslateAnimation(mLeftController, "translationX", -mBackEraserLayoutWidth, mBackEraserLayoutWidth), 200);
        colorPalette = (ColorPalettes) mDrawColorView.findViewById(R.id.id_colorPallette);

        colorPalette.setAttributes(activity, isColoring, saveImageAvailable, colorChoosed, mBackEraserLayoutWidth, mSingleViewHeight);
        colorPalette.setCallbackListener(this);
        new Handler().postDelayed(() -> setTranslateAnimation(mHintColorSaveLayout, "translationX", mBackEraserLayoutWidth, -mBackEraserLayoutWidth), 200);
        Logger.log(TAG, " CBDrawFragment onViewCreated saveImageAvailable=" + saveImageAvailable);
    }

    /**
     * Free-draw save: isFlag true writes into the pack folder, and false into a gallery folder. A
     * name of NEW means the drawing was never saved. Its pack copy then gets a Draw_ plus time
     * name that is stored as the pack id, so later pack saves overwrite that file, while each
     * gallery copy gets its own time-stamped name. A drawing that already has a name keeps it in
     * both places, so its gallery saves overwrite the same file.
     */
    public void savePicToDirectory(boolean isFlag) {
        if (mFreeDrawPackObj == null) {
            return;
        }
        Logger.log(TAG, "ColoringImageName   " + ColoringImageName);
        String fileName = "";
        File file2;
        if (ColoringImageName.equals("NEW")) {
            String currentDate = getDateFormat();
            if (isFlag) {
                ColoringImageName = "Draw_" + currentDate + ".PNG";
                File _rootDir = mFreeDrawPackObj.getMRootDir();
                if (!_rootDir.exists()) {
                    _rootDir.mkdirs();
                }
                file2 = new File(_rootDir, ColoringImageName);
                mFreeDrawPackObj.setId(file2.getName());
                mFreeDrawPackObj.setTitle("FREEDRAW");

            } else {
                // A new drawing's gallery copy goes in CB_SaveToGallery, while a named drawing's
                // goes in CB_SavedDrawing.
                file2 = new File(FileManager.getInstance().getExtStoragePath(), FileManager.getInstance().CB_SaveToGallery);
                if (!file2.isDirectory()) {
                    file2.mkdirs();
                }
                fileName = "Draw_" + currentDate + ".PNG";
                file2 = new File(file2, fileName);
            }

        } else {
            if (isFlag) {

                File _rootDir = mFreeDrawPackObj.getMRootDir();
                if (!_rootDir.exists()) {
                    _rootDir.mkdir();
                }
                file2 = new File(_rootDir, ColoringImageName);
            } else {

                File file = new File(FileManager.getInstance().getExtStoragePath(),
                        FileManager.getInstance().CB_SavedDrawing);
                if (!file.isDirectory()) {
                    file.mkdirs();
                }
                file2 = new File(file, ColoringImageName);

            }

        }

        // The first pack save sets the blank path, which later reopens this drawing and makes the
        // done button return RESULT_OK.
        if (mFreeDrawPackObj.getCbBlankPath() == null && isFlag) {
            mFreeDrawPackObj.setCbBlankPath(file2.toString());
        }
        Bitmap _fileBitmap = getBitmapFromView(mWorkAreaLayout);
        // Nothing is written when the drawing cache could not be built or is recycled.
        if (_fileBitmap != null && !_fileBitmap.isRecycled()) {

            Logger.log(TAG, "  ColoringImageName   " + ColoringImageName + " imageFile " + file2.toString());

            try {
                OutputStream _stream;
                _stream = new FileOutputStream(file2);
                _fileBitmap.compress(Bitmap.CompressFormat.PNG, 100, _stream);
                mFreeDrawPackObj.setLastModified(file2.lastModified());
                Logger.log(TAG, " Drawing Name = 1 " + ColoringImageName + " imageName=" + file2.toString());
                if (!isFlag) {
                    mSetTextToSaved(true);
                    isSavedToGallery = true;
                    isSaveImageModified = false;
                }
                // Only pack saves by free users count towards the 50-save limit.
                if (isFlag) {
                    if (LanguageUtils.isFreeUser()) {
                        PreferenceData.getInstance().setData("cbfreedrawsavecountkey", (PreferenceData.getInstance().getData("cbfreedrawsavecountkey") + 1));
                    }
                }
                _stream.flush();
                _stream.close();
            } catch (Exception e) {
                // On failure the gallery step is skipped; the pack object may already hold the new
                // blank path.
                Logger.log(TAG, "Image saved Exception ");
                mWorkAreaLayout.destroyDrawingCache();
                return;
            }
            if (!isFlag)
                addImageToGallery(file2.toString(), activity.getApplicationContext());
            Logger.log(TAG, "Image saved to folder  " + file2.toString() + "  mFreeDrawPackObj.getCbBlankPath() " + mFreeDrawPackObj.getCbBlankPath());
            Logger.log(TAG, "Image saved to folder    imageFile.toString()" + file2.toString());
        }
        mWorkAreaLayout.destroyDrawingCache();
    }

    /**
     * Records the screenshot taken by saveScreenShot as a MyActivity row. It does so only for
     * colouring-book pack types and only when an id is waiting. Resetting mId to 0 makes a second
     * call do nothing until a new screenshot is taken.
     */
    public void storeDataToDataBase() {
        if (PackUtil.Companion.isCBPack(mActType) && mId != 0) {
            ActivityScreenshots.Companion ac = ActivityScreenshots.Companion;
            MyActivity activity = new MyActivity(mId, isColoring ? mCbPackObj.getId() : "", isColoring ? mCbPackObj.getParentId() : "", isColoring ? "வரைபடத்தாள்" : " ", mId.toString(), rating, mId);
            ac.addToDataBase(activity);
            mId = 0L;
        }
    }

    /**
     * Called by the drawing view and by FloodFillTask. The undo, eraser and clear buttons and the
     * palette's save button all follow one flag. Only in free-draw mode does it also set
     * mUndoPoints, to 1 or 0.
     */
    @Override
    public void undoIsAvailable(boolean isAvailable) {
        if (!isColoring) {
            if (isAvailable) {
                mUndoPoints = 1;
            } else {
                mUndoPoints = 0;
            }
        }

        drawingToolView.setUndoVisibility(isAvailable);
        drawingToolView.setEraserVisibility(isAvailable);
        drawingToolView.setClearVisibility(isAvailable);
        colorPalette.setSaveImageVisibility(isAvailable, saveImageAvailable);

    }

    /**
     * Day, month, year and time to the second, in the default time zone; two saves in the same
     * second get the same name.
     */
    @SuppressLint("SimpleDateFormat")
    private String getDateFormat() {
        SimpleDateFormat sdf = new SimpleDateFormat("ddMMyyyy_HHmmss");
        return sdf.format(new Date());
    }

    @NotNull
    @Override
    public CreationExtras getDefaultViewModelCreationExtras() {
        return super.getDefaultViewModelCreationExtras();
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    /**
     * Runs one of three jobs on a pool thread, picked by the shared flags: a new fill at
     * (currentX, currentY), one undo step or one redo step. The flags are read when the task is
     * made, so they must be set before it is constructed. Progress values 1 to 4 switch
     * buttons on the UI thread: 1 shows undo, 2 hides undo, 3 shows redo, 4 hides redo.
     */
    @SuppressLint("StaticFieldLeak")
    private class FloodFillTask extends AsyncTask<Void, Integer, Void> {
        /**
         * replacementColor is the colour a new fill paints; undo and redo pass white, but their
         * branches never read it.
         */
        private Point pt;
        private int replacementColor, targetColor, currentX, currentY;
        private Bitmap bmp;
        // Taken when the task is made, so a fill still running never takes a later undo or redo.
        private final boolean isUndo = isUndoClick, isRedo = isRedoClick;

        /**
         * Must be called before execution. Callers pass scaledBitmap itself, so every task works
         * on the same bitmap object as the fragment.
         */
        private void setParameters(Bitmap bmp, Point pt, int targetColor, int replacementColor, int currentX, int currentY) {
            this.bmp = bmp;
            this.pt = pt;
            this.replacementColor = replacementColor;
            this.targetColor = targetColor;
            this.currentX = currentX;
            this.currentY = currentY;
        }

        @Override
        protected Void doInBackground(Void... params) {
            Thread.currentThread().setPriority(Thread.MAX_PRIORITY);

            synchronized (mFillLock) {
                // Undo and redo skip this whole branch. The positive-coordinate test repeats the
                // touch listener's own check.
                if (!isUndo && !isRedo) {
                    if (currentY > 0 && currentX > 0) {
                        try {
                            int mOriginalPixelColor = bmp.getPixel(currentX, currentY);
                            // Color.BLACK is 0xFF000000, opaque black. Tapping an outline pixel does
                            // nothing, and the same value is passed to floodFill as the colour the
                            // fill must not cross.
                            if (mOriginalPixelColor != Color.BLACK) {
                                // Only blank or palette-coloured pixels are filled, and tapping a
                                // region already in the fill colour does nothing.
                                if (getRgbSameLessThan100(mOriginalPixelColor)) {
                                    if (mOriginalPixelColor != replacementColor) {
                                        boolean _hasRemovedAny = false;
                                        // A new fill drops the redo tail. Example: after five
                                        // fills and two undos, mUndoPoints is 3. This loop removes
                                        // the last two entries, the new fill is added as the
                                        // fourth, mUndoPoints becomes 4, and redo is hidden.
                                        while (mUndoPoints < allTouchPointsList.size()) {
                                            allTouchPointsList.remove(allTouchPointsList.size() - 1);
                                            _hasRemovedAny = true;
                                        }
                                        if (_hasRemovedAny) {
                                            publishProgress(4);
                                        }
                                        Logger.log("LOGG ", " colo   doInBackground ");
                                        CppMethodCall.floodFill(bmp, currentX, currentY, replacementColor, Color.BLACK, 80);
                                        mPathPixels = new FloodFillData(activity);
                                        // The record keeps the tap point, the fill colour and the
                                        // pixel's previous colour, so undo and redo can refill
                                        // from the same point.
                                        mPathPixels.setPathPixels1(currentX, currentY, replacementColor, mOriginalPixelColor);
                                        allTouchPointsList.add(mPathPixels);
                                        mUndoPoints = allTouchPointsList.size();
                                        if (isSavedToGallery) {
                                            isSaveImageModified = true;
                                        }
                                        // Undo becomes available on the first fill only; later
                                        // fills leave it showing.
                                        if (mUndoPoints == 1) {
                                            publishProgress(1);
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Undo steps mUndoPoints back by one and refills that entry's region from its
                // stored point. Example with three fills and none undone: redo is shown,
                // mUndoPoints becomes 2, and entry 2 (the third fill) is refilled.
                if (isUndo) {
                    isUndoClick = false;
                    if (mUndoPoints > 0) {
                        if (mUndoPoints == allTouchPointsList.size()) {
                            publishProgress(3);
                        }
                        mUndoPoints--;
                        if (mUndoPoints < allTouchPointsList.size()) {
                            FloodFillData pathPixels = allTouchPointsList.get(mUndoPoints);
                            if (mPathPixels != null) {
                                CppMethodCall.floodFill(bmp, pathPixels.getmXPixels(), pathPixels.getmYPixels(), pathPixels.getmBitmapClr(), Color.BLACK, 50);
                                // Back at the start, the hint, palette and counter flags reset and
                                // undo is hidden.
                                if (mUndoPoints < 1) {
                                    isHintClicked = false;
                                    isColorPalleteSelected = false;
                                    colorChoosed = 0;
                                    publishProgress(2);
                                }
                            }
                        }
                    }
                }
                // Redo reapplies the entry at mUndoPoints and steps forward; when the last entry
                // is reapplied, redo is hidden. Undo is shown first if nothing was applied before.
                if (isRedo) {
                    isRedoClick = false;
                    if (mUndoPoints == 0) {
                        publishProgress(1);
                    }
                    if (mUndoPoints < allTouchPointsList.size()) {
                        FloodFillData pathPixels = allTouchPointsList.get(mUndoPoints);
                        if (mPathPixels != null) {
                            CppMethodCall.floodFill(bmp, pathPixels.getmXPixels(), pathPixels.getmYPixels(), pathPixels.getmTargetClr(), Color.BLACK, 50);
                            mUndoPoints++;
                            if (mUndoPoints == allTouchPointsList.size()) {
                                colorChoosed++;
                                publishProgress(4);
                            }
                        }
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Back on the UI thread, the task's bitmap is shown so the change appears. Any flag
            // still set is cleared, and the buttons follow the final mUndoPoints.
            mTouchImg.setImageBitmap(bmp);
            if (isUndoClick) {
                isUndoClick = false;
            }
            if (isRedoClick) {
                isRedoClick = false;
            }
            Logger.log(TAG, " colo onPostExecute mUndoPoints = " + mUndoPoints);
            undoIsAvailable(mUndoPoints != 0);
            cancel(true);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            if (values[0] == 1) {
                undoIsAvailable(true);
            } else if (values[0] == 2) {
                undoIsAvailable(false);
            } else if (values[0] == 3) {
                redoIsAvailable(true);
            } else if (values[0] == 4) {
                redoIsAvailable(false);
            }
        }
    }

    /**
     * Starts a fill on each finger lift at a positive point, cancelling a running task first. The
     * point is taken in the touch view's coordinates and used directly as a pixel of scaledBitmap,
     * which is the same mBgHeight square. It returns true to keep every event, and colorChoosed
     * counts every event, not only lifts.
     */
    private class FloodFillTouchListener implements View.OnTouchListener {
        private FloodFillTouchListener() {
        }

        @Override
        @SuppressLint({"ClickableViewAccessibility"})
        public boolean onTouch(View v, MotionEvent event) {
            try {
                Logger.log(TAG, " onSelectedClr pos=");
                colorChoosed++;
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // A lift in the same millisecond as the last accepted one is dropped.
                    if (SystemClock.elapsedRealtime() - mLastClickTimeDownload >= 1) {
                        mLastClickTimeDownload = SystemClock.elapsedRealtime();
                        currentX = (int) event.getX();
                        currentY = (int) event.getY();
                        // Clearing both flags before the task is built makes it a fill.
                        isUndoClick = false;
                        isRedoClick = false;
                        // The fragment's current colour becomes the fill colour passed below.
                        int targetColor = CBDrawFragment.this.targetColor;
                        if (currentX > 0 && currentY > 0) {
                            if (mTheTask != null && mTheTask.getStatus() == AsyncTask.Status.RUNNING) {
                                mTheTask.cancel(true);
                            }
                            mTheTask = new FloodFillTask();
                            mTheTask.setParameters(scaledBitmap, new Point(currentX, currentY), Color.BLACK, targetColor, currentX, currentY);
                            mTheTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }
    }

    /**
     * Plays the zoom as soon as it is constructed. mAnimEndId 1 zooms into the save preview and 2
     * zooms back to editing. The tool columns slide out at the start of 1 and back at the start of
     * 2. The share strip slides up at the end of 1 and down at the start of 2.
     */
    private class ZoomAnimationListener extends BaseViewAnimator {
        int mAnimEndId;

        ZoomAnimationListener(View animatedView, int translate, float scale, float endScale, int e) {
            mAnimEndId = e;
            playZoomAnimation(animatedView, translate, scale, endScale);
        }

        /**
         * Re-enables the save and done buttons. Free draw has no id check: a touchable canvas
         * means it was zooming in, so the preview opens and the canvas stops taking touches;
         * otherwise editing resumes. Free users at the 50-save limit see the share buttons dimmed.
         */
        @Override
        public void onAnimationEnd(@NotNull Animator animation) {
            isFirstClickCompleted = false;
            if (isColoring) {
                if (mAnimEndId == 1) {
                    isSaveColoring = false;
                    mSaveShareLyt.setVisibility(View.VISIBLE);
                    setTranslateAnimation(mShareBtnLayout, "translationY", mShareBtnLayoutHeight, -mShareBtnLayoutHeight);
                } else {
                    isSaveColoring = true;
                }
            } else {
                if (mWorkAreaLayout.isTouchable()) {
                    mSaveShareLyt.setVisibility(View.VISIBLE);
                    if (LanguageUtils.isFreeUser() && PreferenceData.getInstance().getData("cbfreedrawsavecountkey") >= 50) {
                        hideShareLayout(false);
                    }

                    mWorkAreaLayout.setTouchable(false);
                    setTranslateAnimation(mShareBtnLayout, "translationY", mShareBtnLayoutHeight, -mShareBtnLayoutHeight);
                } else {
                    mWorkAreaLayout.setTouchable(true);
                    mWorkAreaLayout.setEnabled(true);
                }
            }

        }

        /**
         * In free draw it returns early when the canvas view is missing. A touchable canvas means
         * zooming into the preview, so the canvas is disabled and the columns slide out. Otherwise
         * the share strip hides and the columns slide back.
         */
        @Override
        public void onAnimationStart(Animator animation) {
            super.onAnimationStart(animation);
            if (isColoring) {
                if (mAnimEndId == 1) {
                    setTranslateAnimation(mLeftController, "translationX", mBackEraserLayoutWidth, -mBackEraserLayoutWidth);
                    setTranslateAnimation(mHintColorSaveLayout, "translationX", -mBackEraserLayoutWidth, mBackEraserLayoutWidth);
                } else {
                    mSaveShareLyt.setVisibility(View.GONE);
                    setTranslateAnimation(mShareBtnLayout, "translationY", -mShareBtnLayoutHeight, mShareBtnLayoutHeight);
                    setTranslateAnimation(mLeftController, "translationX", -mBackEraserLayoutWidth, mBackEraserLayoutWidth);
                    setTranslateAnimation(mHintColorSaveLayout, "translationX", mBackEraserLayoutWidth, -mBackEraserLayoutWidth);
                }
            } else {
                if (mWorkAreaLayout == null) {
                    return;
                }
                if (mWorkAreaLayout.isTouchable()) {
                    mWorkAreaLayout.setEnabled(false);
                    setTranslateAnimation(mLeftController, "translationX", mBackEraserLayoutWidth, -mBackEraserLayoutWidth);
                    setTranslateAnimation(mHintColorSaveLayout, "translationX", -mBackEraserLayoutWidth, mBackEraserLayoutWidth);
                } else {
                    mSaveShareLyt.setVisibility(View.GONE);
                    setTranslateAnimation(mShareBtnLayout, "translationY", -mShareBtnLayoutHeight, mShareBtnLayoutHeight);
                    setTranslateAnimation(mLeftController, "translationX", -mBackEraserLayoutWidth, mBackEraserLayoutWidth);
                    setTranslateAnimation(mHintColorSaveLayout, "translationX", mBackEraserLayoutWidth, -mBackEraserLayoutWidth);
                }
            }

        }
    }

    /**
     * Takes a screenshot if none is waiting, records it and slides the columns out. After 200 ms
     * it finishes with RESULT_CANCELED, but only while the app is in the foreground and the
     * fragment still has a manager.
     */
    private void quitView() {
        if (PackUtil.Companion.isCBPack(mActType) && mId  == 0) {
            saveScreenShot();
        }
        storeDataToDataBase();
        setTranslateAnimation(mHintColorSaveLayout, "translationX", -mBackEraserLayoutWidth, mBackEraserLayoutWidth);
        mLeftController.animate().x(-mBackEraserLayoutWidth).setDuration(200).withEndAction(() -> {
            if (AppState.IsAppInForeground && getFragmentManager() != null) {
                activity.setResult(Activity.RESULT_CANCELED, resultIntent);
                activity.finish();

            }
        }).start();
    }

}
