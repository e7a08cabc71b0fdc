/*
 * Shows an update prompt whose artwork, texts and buttons are sized from DeviceConfig's screen
 * size and the intrinsic size of each drawable. onCreate calls initialize(), which decodes two
 * particle bitmaps and lays out the screen. The update-now button sends the user to the store
 * through ExternalAppLauncher, and the later button closes the screen. The later button is hidden
 * when the "UpdateCode" extra is 2. onResume starts two self-reposting Handler loops that spawn
 * edge particles and star particles, and onPause and onDestroy clear that Handler's queue.
 */
package com.syvinor.tamilapp.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import com.syvinor.tamilapp.R;
import com.syvinor.tamilapp.application.AppController;
import com.syvinor.tamilapp.customview.CustomButtonView;
import com.syvinor.tamilapp.customview.CustomTextView;
import com.syvinor.tamilapp.manager.LayoutParamsHelper;
import com.syvinor.tamilapp.manager.LocaleContextWrapper;
import com.syvinor.tamilapp.model.LanguageManager;
import com.syvinor.tamilapp.partical.ParticleEmitter;
import com.syvinor.tamilapp.utility.DeviceConfig;
import com.syvinor.tamilapp.utility.SoundUtils;
import appstate.AppState;
import launcher.ExternalAppLauncher;
import modifiers.ParticleScaleModifier;

import java.util.Objects;
import java.util.Random;

import callbacks.ButtonClickListener;

public class ForceUpdateActivity extends AppBaseActivity
        implements ButtonClickListener {
    /**
     * Decoded once in initialize() and shared by every emitter. onDestroy recycles them.
     */
    private Bitmap bitmap, bitmapStar;
    private Random rand = new Random();
    /**
     * Both particle loops post to this one Handler, so one removeCallbacksAndMessages(null) call
     * stops both.
     */
    private Handler handler = new Handler();
    private ImageView mTopText;
    private CustomButtonView mLite, mPremium;
    /**
     * Scaled size of the background image, set by setForceUpdateBackground(). It stays 0 until
     * that method runs.
     */
    private int bgWidth, bgHeight;

    private void initialize() {
        mTopText = findViewById(R.id.id_top_welcome_txt);
        mLite = findViewById(R.id.id_lite_button);
        mPremium = findViewById(R.id.id_premium_button);
        // The default is 0. Only the value 2 hides the later button, which leaves the update-now
        // button as the only way forward.
        int updateCode = getIntent().getIntExtra("UpdateCode", 0);
        if (updateCode == 2) {
            mLite.setVisibility(View.GONE);
        }
        bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.round_50percent);
        bitmapStar = BitmapFactory.decodeResource(getResources(), R.drawable.rstar);
        setTopTextParams();
        // Must run before setVersionText, setTitleText and setButtonParams, because all three read
        // bgWidth and bgHeight.
        setForceUpdateBackground();
        setVersionText();
        setTitleText();
        setButtonParams();
    }

    /**
     * Fires four one-shot emitters, one just outside each screen edge (right, left, top, bottom).
     * All four share one random scale.
     */
    private void randomCreation() {
        // The start x falls in [W, W + W/19.2), just past the right edge. For example, W=1920
        // gives x in [1920, 2020).
        int startX = rand.nextInt((DeviceConfig.Width + (int) (DeviceConfig.Width / 19.2f)) - DeviceConfig.Width) + DeviceConfig.Width;
        int startY = rand.nextInt(DeviceConfig.Height);
        // Scale factor in [0.1, 1.0). The same value goes to all four emitters in this burst.
        float distance = 0.1f + rand.nextFloat() * 0.9f;
        new ParticleEmitter(this, 1, bitmap, 5000L, R.id.background_hook, 1)
                .setSpeedByComponentsRange(-0.1f, 0.02f, -0.1f, 0.02f)
                .setAcceleration(0.000001f, 10)
                .setInitialRotationRange(0, 360)
                .setRotationSpeed(120f)
                .setFadeOut(3000L)
                 .addModifier(new ParticleScaleModifier(distance, distance, 0L, 1500L))
                .oneShot(startX, startY, 1);
        startY = rand.nextInt(DeviceConfig.Height);
        // The left emitter starts at x = -(W/19.2), which is -100 when W=1920.
        new ParticleEmitter(this, 1, bitmap, 5000L, R.id.background_hook, 1)
                .setSpeedByComponentsRange(-0.1f, 0.06f, -0.1f, 0.03f)
                .setAcceleration(0.000001f, 30)
                .setInitialRotationRange(0, 360)
                .setRotationSpeed(120f)
                .setFadeOut(3000L)
                .addModifier(new ParticleScaleModifier(distance, distance, 0L, 1500L))
                .oneShot(-1 * (int) (DeviceConfig.Width / 19.2f), startY, 1);
        startX = rand.nextInt(DeviceConfig.Width);
        // Spawns above the top edge. For example, H=1080 gives y = -100.
        startY = -1 * (int) (DeviceConfig.Height / 10.8f);
        new ParticleEmitter(this, 1, bitmap, 5000L, R.id.background_hook, 1)
                .setSpeedByComponentsRange(-0.1f, 0.02f, 0.02f, 0.06f)
                .setAcceleration(0.000001f, 30)
                .setInitialRotationRange(0, 360)
                .setRotationSpeed(120f)
                .setFadeOut(3000L)
                 .addModifier(new ParticleScaleModifier(distance, distance, 0L, 1500L)).oneShot(startX, startY, 1);
        startX = rand.nextInt(DeviceConfig.Width);
        // The start y falls in [H, H + H/10.8), just below the bottom edge. For example, H=1080
        // gives y in [1080, 1180).
        startY = rand.nextInt((DeviceConfig.Height + (int) (DeviceConfig.Height / 10.8f)) - DeviceConfig.Height) + DeviceConfig.Height;
        new ParticleEmitter(this, 1, bitmap, 5000L, R.id.background_hook, 1)
                .setSpeedByComponentsRange(-0.1f, 0.02f, -0.1f, 0.02f)
                .setAcceleration(0.000001f, 30)
                .setInitialRotationRange(0, 360)
                .setRotationSpeed(120f)
                .setFadeOut(3000L)
                 .addModifier(new ParticleScaleModifier(distance, distance, 0L, 1500L))
                .oneShot(startX, startY, 1);
    }

    /**
     * Spawns two stars at a random x across the logo's width, at the logo's vertical centre.
     */
    private void randomStarCreation() {
        int w = mTopText.getWidth();
        // The width is 0 before layout, and nextInt needs a positive bound. Clamping to 1 puts x
        // at the logo's left edge.
        if (w <= 0) w = 1;
        int x = rand.nextInt(w) + mTopText.getLeft();
        // Stars shrink from 0.8 to 0.1 scale over the first 1000 ms.
        new ParticleEmitter(this, 2, bitmapStar, 1000L, R.id.background_hook, 1)
                .setSpeedByComponentsRange(-0.1f, 0.1f, -0.1f, 0.1f)
                .setAcceleration(0.000001f, 90)
                .setInitialRotationRange(0, 360)
                .setRotationSpeed(120f)
                .setFadeOut(2000L)
                 .addModifier(new ParticleScaleModifier(0.8f, 0.1f, 0L, 1000L))
                .oneShot(x, mTopText.getHeight() / 2 + mTopText.getTop(), 2);
    }

    private void setButtonParams() {
        Drawable drawableBg = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_pink_normal, null);
        LinearLayout mButtonParent = findViewById(R.id.id_button_parent);
        // The row's height keeps the pink drawable's aspect ratio at a width of bgWidth/4.5. The
        // row itself is bgWidth/2.21 wide.
        int width = (int) (bgWidth / 2.21f);
        int height = (int) ((bgWidth / 4.5f / (drawableBg != null ? drawableBg.getIntrinsicWidth() : 0)) * (drawableBg != null ? drawableBg.getIntrinsicHeight() : 0));
        // Adds half the gap between the screen and the background to a fraction of bgHeight. For
        // example, Height=1080 and bgHeight=1000 give 675.67 + 40, which becomes 715.
        int marginTop = (int) ((bgHeight / 1.48f) + ((DeviceConfig.Height - bgHeight) / 2));
        LayoutParamsHelper.INSTANCE.setRelativeParams(mButtonParent, width, height, 0, marginTop);
        width = (int) (bgWidth / 4.5f);
        height = (int) ((float) width / (drawableBg != null ? drawableBg.getIntrinsicWidth() : 0) * (drawableBg != null ? drawableBg.getIntrinsicHeight() : 0));
        // Each button gets this activity as its click listener, its own colour array, and a text
        // size of 9% of its width.
        mLite.setAttributes(this, width, height, this, getString(R.string.app_update_later_btn), R.array.purple_drawable, width * 0.09f);
        mPremium.setAttributes(this, width, height, this, getString(R.string.app_update_now_btn), R.array.pink_drawable, width * 0.09f);
    }

    private void setForceUpdateBackground() {
        Drawable drawableBg = ResourcesCompat.getDrawable(getResources(), R.drawable.bg_force_update, null);
        // Screens wider than the default ratio fit the background to full height. Other screens
        // fit it to full width. For example, Height=1080 with a 960x540 drawable gives bgWidth =
        // 1080/540*960 = 1920.
        if (DeviceConfig.DeviceRatio > DeviceConfig.mDefaultRatio) {
            bgHeight = DeviceConfig.Height;
            bgWidth = (int) ((bgHeight / (float) (drawableBg != null ? drawableBg.getIntrinsicHeight() : 0)) * (drawableBg != null ? drawableBg.getIntrinsicWidth() : 0));
        } else {
            bgWidth = DeviceConfig.Width;
            bgHeight = (int) ((bgWidth / (float) (drawableBg != null ? drawableBg.getIntrinsicWidth() : 0)) * (drawableBg != null ? drawableBg.getIntrinsicHeight() : 0));
        }
        ImageView imageView = findViewById(R.id.id_welcome_bg);
        LayoutParamsHelper.INSTANCE.setRelativeParams(imageView, bgWidth, bgHeight);
    }

    private void setTitleText() {
        CustomTextView mAppDescription;
        // This uses the same formula as the version block's top margin. Dividing by 1.5 below
        // places the title above that block. For example, bgHeight=1000 and Height=1080 give 502,
        // then 334.
        int topMargin = (int) ((bgHeight / 2.16f) + ((DeviceConfig.Height - bgHeight) / 2));
        mAppDescription = findViewById(R.id.force_update_title);
        LayoutParamsHelper.INSTANCE.setRelativeLayoutParams(mAppDescription).setMargins(0, (int) (topMargin / 1.5), 0, 0);

        // Unit 0 means pixels, so the text is 7% of bgHeight.
        mAppDescription.setTextSize(0, (float) (bgHeight * 0.07));
        Bundle bundle = getIntent().getExtras();
        // Throws NullPointerException when the intent carries no extras.
        Objects.requireNonNull(bundle);
        String version = bundle.getString("CurrentAppUpdateTitle", "");
        // Titles with fewer than two space-separated words fall back to the string resource. The
        // second word is drawn in pink, so "Update Available Now" colours "Available". indexOf
        // finds that word's first occurrence in the title.
        if (version== null ||version.split(" ").length < 2) {
            version = getString(R.string.app_update_title);
        }
        String str = version.split(" ")[1];
        Spannable spanText = new SpannableString(version);
        spanText.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.pinkone)), version.indexOf(str), version.indexOf(str) + str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mAppDescription.setText(spanText);
    }

    private void setTopTextParams() {
        Drawable drawable = ResourcesCompat.getDrawable(getResources(), R.drawable.img_force_chuchu_logo, null);
        int width = (int) (DeviceConfig.Width / 3.34f);
        int height = (int) ((width / (float) (drawable != null ? drawable.getIntrinsicWidth() : 0)) * (drawable != null ? drawable.getIntrinsicHeight() : 0));
        LayoutParamsHelper.INSTANCE.setRelativeParams(mTopText, width, height);
    }

    private void setVersionText() {
        String version;
        RelativeLayout mTextLayout = findViewById(R.id.id_version_text_parent);
        // The block is bgWidth/2.12 by bgHeight/5.4, at the same top offset the title is derived
        // from.
        int width = (int) (bgWidth / 2.12f);
        int height = (int) (bgHeight / 5.4f);
        int marginTop = (int) ((bgHeight / 2.16f) + ((DeviceConfig.Height - bgHeight) / 2));
        LayoutParamsHelper.INSTANCE.setRelativeParams(mTextLayout, width, height, 0, marginTop);
        version = getIntent().getStringExtra("VersionName");
        Bundle bundle = getIntent().getExtras();
        Objects.requireNonNull(bundle);
        String message;
        // When the key is present, its value is used even if it is null. Otherwise the default
        // message resource is used.
        if (bundle.containsKey("CurrentAppUpdateMessage")) {
            message = getIntent().getStringExtra("CurrentAppUpdateMessage");
        } else
            message = getString(R.string.app_update_msg1);
        CustomTextView mVersionText = findViewById(R.id.id_version_text);
        // Text size is 25% of the block height, in pixels.
        mVersionText.setTextSize(0, (float) (height * 0.25));
        String str4 = " version " + version;
        Spannable spanText = new SpannableString(str4);
        spanText.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.clr_force_update_version)), 0, str4.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The message is followed by " version <VersionName>", drawn entirely in the version
        // colour.
        mVersionText.setText(TextUtils.concat(message, spanText), TextView.BufferType.SPANNABLE);
    }

    @Override
    public void onButtonClick(int id) {
        // Update-now logs an event and opens the store link, and this screen stays open. Later
        // closes the screen. Any other id is ignored.
        switch (id) {
            case R.id.id_premium_button:
                SoundUtils.playSound(R.raw.gamebuttonclicked);
                AppController.getInstance().trackFbEvent("App_Update_Notification ", "Open Play Store", "Open Play Store");
                ExternalAppLauncher.INSTANCE.rateIntentForUrl(this, false);
                break;
            case R.id.id_lite_button:
                SoundUtils.playSound(R.raw.gamebuttonclicked);
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_force_update);
        // Applies the first entry of LocalizationCode as the locale.
        LocaleContextWrapper.refreshLocale(this, LanguageManager.getInstance().LocalizationCode[0]);
        unregisterInternetEvents();
        // Runs before initialize(), whose sizing math reads DeviceConfig.
        AppController.getInstance().getDeviceMetrics();
        initialize();
        AppController.getInstance().trackFbEvent("App_Update_Notification ", "Impression", "Impression");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The Handler queue is cleared here and in onPause, so no queued particle run reaches
        // these recycled bitmaps.
        bitmap.recycle();
        bitmapStar.recycle();
        if (handler != null)
            handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onPause() {
        // Stops both loops. onResume restarts them, so each resume leaves exactly one loop of each
        // kind running.
        super.onPause();
        if (handler != null)
            handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onBackPressed() {
        // Back press is ignored on this screen.
    }

    @Override
    protected void onResume() {
        // SplashActivity sets this flag to false.
        AppState.IsStartBgMusic = true;
        super.onResume();
        EmitPArticles();
        EmitStarPArticles();
    }
    // Each emitter re-schedules itself to keep particles flowing.
    private void EmitPArticles(){
        // The first burst comes 500 ms after resume, and each run queues the next one.
        handler.postDelayed(() -> {
            randomCreation();
            EmitPArticles();
        }, 500L);
    }
    private void EmitStarPArticles(){
        // Stars repeat every 100 ms.
        handler.postDelayed(() -> {
            randomStarCreation();
            EmitStarPArticles();
        }, 100L);
    }
}
