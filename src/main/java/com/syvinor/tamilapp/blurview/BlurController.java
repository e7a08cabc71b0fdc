/*
 * Chainable blur settings: each setter returns the controller, so radius, auto-update, overlay
 * color, frame-clear drawable and enabled state can be set in one expression.
 */
package com.syvinor.tamilapp.blurview;

import android.graphics.drawable.Drawable;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;

public interface BlurController {

    BlurController setBlurRadius(float radius);

    BlurController setBlurAutoUpdate(boolean autoUpdate);

    BlurController setOverlayColor(@ColorInt int color);

    BlurController setFrameClearDrawable(@Nullable Drawable frameClearDrawable);

    BlurController setBlurEnabled(boolean enabled);
}
