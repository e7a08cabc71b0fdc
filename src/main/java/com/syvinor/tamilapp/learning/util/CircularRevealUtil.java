/*
 * Builds circular reveal animators, using the platform animator unless the parent's reveal manager
 * asks to override it.
 */
package com.syvinor.tamilapp.learning.util;

import android.animation.Animator;
import android.view.View;
import android.view.ViewAnimationUtils;

import reveal.RevealViewGroup;

public final class CircularRevealUtil {
  private static final boolean LOLLIPOP_PLUS;

  static  {
      LOLLIPOP_PLUS = true;
  }

  public static Animator createCircularReveal(View view, int x, int y, float radius0, float radius1) {
    // Defaults the layer type to 1, which equals View.LAYER_TYPE_SOFTWARE.
    return createCircularReveal(view, x, y,   radius0,  radius1, 1);
  }

  public static Animator createCircularReveal(View view, int x, int y, float radius0, float radius1, int layerType) {
    // The view's direct parent must implement RevealViewGroup, or an IllegalArgumentException is
    // thrown.
    if(!(view.getParent() instanceof RevealViewGroup)) {
      throw new IllegalArgumentException("Parent must be instance of RevealViewGroup");
    }

    RevealViewManager vg = ((RevealViewGroup) view.getParent()).getViewRevealManager();
    // LOLLIPOP_PLUS is always true, so the native animator is used whenever the manager does not
    // override it.
    if(!vg.overrideNativeAnimator() && LOLLIPOP_PLUS) {
      return ViewAnimationUtils.createCircularReveal(view, x, y,  radius0,  radius1);
    }

    RevealViewManager.RevealInfo info =   new  RevealViewManager.RevealInfo(view, x, y, radius0, radius1);
    Animator animator  =  vg.dispatchCreateAnimator(info);
    // A layer-type listener is attached only when the requested type differs from the view's
    // current one.
    if (layerType == view.getLayerType()) {
      return animator;
    }
    animator.addListener(new  RevealViewManager.RevealListener(info, layerType));
    return animator;
  }
}
