/*
 * Builder starts from defaults (VISIBLE snap, 500 ms seek and 500 ms snap, decelerating snap) and
 * build() copies them into the final fields, including the target position. While RecyclerView
 * seeks the target, it asks computeScrollVectorForPosition for the direction and
 * calculateTimeForScrolling for the duration of each step. Once the target view is laid out,
 * onTargetFound measures the final move through calculateDtToFit, which the snap type decides.
 */
package com.syvinor.tamilapp.adapter.lm.smoothscroller;

import android.content.Context;
import android.graphics.PointF;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Smooth scroller that seeks towards the target position (seek duration per step) and, once the
 * target view is laid out, snaps it to the start, end, centre or just into view (snap duration).
 * Built with SmoothScrollerFactory.Builder.
 */
public class SmoothScrollerFactory extends LinearSmoothScroller {

  /**
   * Lets a caller supply the seek direction when the layout manager is not a ScrollVectorProvider.
   */
  public interface ScrollVectorDetector {
    PointF computeScrollVectorForPosition(int targetPosition);
  }

  private static final int DEFAULT_SEEK_DURATION = 500;
  private static final int DEFAULT_SNAP_DURATION = 500;

  private final SnapType snapType;
  /**
   * Gap in pixels kept between the item and the box edge for START and END; CENTER and VISIBLE
   * ignore it.
   */
  private final int snapPadding;
  private final int seekDuration;
  private final int snapDuration;
  private final Interpolator snapInterpolator;
  private final ScrollVectorDetector scrollVectorDetector;

  private SmoothScrollerFactory(Context context, Builder builder) {
    super(context);
    setTargetPosition(builder.position);
    snapType = builder.snapType;
    snapPadding = builder.snapPadding;
    seekDuration = builder.seekDuration;
    snapDuration = builder.snapDuration;
    snapInterpolator = builder.snapInterpolator;
    scrollVectorDetector = builder.scrollVectorDetector;
  }

  @Override
  public PointF computeScrollVectorForPosition(int targetPosition) {
    // A detector given through the Builder takes precedence over the layout manager.
    if (scrollVectorDetector != null) {
      return scrollVectorDetector.computeScrollVectorForPosition(targetPosition);
    }
    RecyclerView.LayoutManager layoutManager = getLayoutManager();
    if (layoutManager instanceof ScrollVectorProvider) {
      return ((ScrollVectorProvider) layoutManager).computeScrollVectorForPosition(targetPosition);
    }
    // Null means no direction is known for seeking.
    return null;
  }

  @Override
  protected void onTargetFound(View targetView, RecyclerView.State state, Action action) {
    // Both calls end in calculateDtToFit below, where the snap type decides the result; the snap
    // preference passed here is not used by any branch.
    int dx = calculateDxToMakeVisible(targetView, getHorizontalSnapPreference());
    int dy = calculateDyToMakeVisible(targetView, getVerticalSnapPreference());
    // A zero move means the target already sits where the snap type wants it.
    if (dx != 0 || dy != 0) {
      // The distances are negated because calculateDtToFit returns how far the view must move,
      // while the action scrolls the content. Example with START and padding 16: a view starting
      // at 300 in a box starting at 0 gives dt = -284, the list scrolls 284 and the view ends at
      // 16.
      action.update(-dx, -dy, Math.max(1, snapDuration), snapInterpolator);
    }
  }

  @Override
  public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
    switch (snapType) {
      case START:
        return boxStart - viewStart + snapPadding;
      case END:
        return boxEnd - viewEnd - snapPadding;
      case CENTER:
        // Difference of the two centres. Example: box 0..1000 (centre 500) and view 200..400
        // (centre 300) give 200, moving the view towards the middle.
        return (boxStart + (boxEnd - boxStart) / 2) - (viewStart + (viewEnd - viewStart) / 2);
      default:
        // VISIBLE forces SNAP_TO_ANY: 0 when the view already fits, otherwise the smallest move
        // that brings it fully in.
        return super.calculateDtToFit(viewStart, viewEnd, boxStart, boxEnd, SNAP_TO_ANY);
    }
  }

  /**
   * Every step takes the same duration, whatever its distance; Math.max keeps a zero or negative
   * setting at 1 ms.
   */
  @Override
  protected int calculateTimeForScrolling(int dx) {
    // Seek steps while the target is not laid out yet.
    return Math.max(1, seekDuration);
  }

  public static class Builder {
    private int position;
    private SnapType snapType = SnapType.VISIBLE;
    private int snapPadding;
    private int seekDuration = DEFAULT_SEEK_DURATION;
    private int snapDuration = DEFAULT_SNAP_DURATION;
    /**
     * Each Builder gets its own interpolator instance.
     */
    private Interpolator snapInterpolator = new DecelerateInterpolator();
    private ScrollVectorDetector scrollVectorDetector;

    public Builder setPosition(int position) {
      this.position = position;
      return this;
    }

    public Builder setSnapType(SnapType snapType) {
      this.snapType = snapType;
      return this;
    }

    public Builder setSnapPadding(int snapPadding) {
      this.snapPadding = snapPadding;
      return this;
    }

    public Builder setSeekDuration(int seekDuration) {
      this.seekDuration = seekDuration;
      return this;
    }

    public Builder setSnapDuration(int snapDuration) {
      this.snapDuration = snapDuration;
      return this;
    }

    public Builder setSnapInterpolator(Interpolator snapInterpolator) {
      this.snapInterpolator = snapInterpolator;
      return this;
    }

    public Builder setScrollVectorDetector(ScrollVectorDetector scrollVectorDetector) {
      this.scrollVectorDetector = scrollVectorDetector;
      return this;
    }

    public SmoothScrollerFactory build(Context context) {
      return new SmoothScrollerFactory(context, this);
    }
  }
}
