package com.syvinor.tamilapp.learning.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.Property;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the reveal values of the views of one RevealViewGroup. The native reveal is used unless
 * overrideNativeAnimator says otherwise; then dispatchCreateAnimator animates the clip radius and
 * transform clips the child to that circle while it runs.
 */
public class RevealViewManager {

  private final Map<View, RevealInfo> targets = new HashMap<>();

  public boolean overrideNativeAnimator() {
    return false;
  }

  public Animator dispatchCreateAnimator(final RevealInfo info) {
    ObjectAnimator animator = ObjectAnimator.ofFloat(info, RevealInfo.RADIUS, info.startRadius, info.endRadius);
    animator.addListener(new AnimatorListenerAdapter() {
      @Override
      public void onAnimationStart(Animator animation) {
        info.clipping = true;
        targets.put(info.target, info);
      }

      @Override
      public void onAnimationEnd(Animator animation) {
        info.clipping = false;
        targets.remove(info.target);
        info.target.invalidate();
      }
    });
    return animator;
  }

  /** Clips the canvas to the child's reveal circle; false when the child is not being revealed. */
  public boolean transform(Canvas canvas, View child) {
    RevealInfo info = targets.get(child);
    if (info == null || !info.clipping) return false;
    info.path.reset();
    info.path.addCircle(child.getX() + info.centerX, child.getY() + info.centerY, info.radius, Path.Direction.CW);
    canvas.clipPath(info.path);
    return true;
  }

  public static final class RevealInfo {
    static final Property<RevealInfo, Float> RADIUS = new Property<RevealInfo, Float>(Float.class, "radius") {
      @Override
      public Float get(RevealInfo info) {
        return info.radius;
      }

      @Override
      public void set(RevealInfo info, Float value) {
        info.radius = value;
        info.target.invalidate();
      }
    };

    public final View target;
    public final int centerX;
    public final int centerY;
    public final float startRadius;
    public final float endRadius;
    float radius;
    boolean clipping;
    final Path path = new Path();

    public RevealInfo(View target, int centerX, int centerY, float startRadius, float endRadius) {
      this.target = target;
      this.centerX = centerX;
      this.centerY = centerY;
      this.startRadius = startRadius;
      this.endRadius = endRadius;
      this.radius = startRadius;
    }
  }

  /**
   * Gives the view the requested layer type while the reveal runs and puts its own type back at
   * the end.
   */
  public static class RevealListener extends AnimatorListenerAdapter {
    private final RevealInfo info;
    private final int layerType;
    private int originalLayerType;

    public RevealListener(RevealInfo info, int layerType) {
      this.info = info;
      this.layerType = layerType;
    }

    @Override
    public void onAnimationStart(Animator animation) {
      originalLayerType = info.target.getLayerType();
      info.target.setLayerType(layerType, null);
    }

    @Override
    public void onAnimationEnd(Animator animation) {
      info.target.setLayerType(originalLayerType, null);
    }

    @Override
    public void onAnimationCancel(Animator animation) {
      info.target.setLayerType(originalLayerType, null);
    }
  }
}
