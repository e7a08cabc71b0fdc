package com.syvinor.tamilapp.adapter.lm.smoothscroller;

import android.graphics.PointF;

import androidx.recyclerview.widget.LinearLayoutManager;

/** Scroll direction towards a position, as the linear layout manager computes it. */
public class LayoutScrollVectorDetector implements SmoothScrollerFactory.ScrollVectorDetector {
  private final LinearLayoutManager layoutManager;

  public LayoutScrollVectorDetector(LinearLayoutManager layoutManager) {
    this.layoutManager = layoutManager;
  }

  @Override
  public PointF computeScrollVectorForPosition(int targetPosition) {
    return layoutManager.computeScrollVectorForPosition(targetPosition);
  }
}
