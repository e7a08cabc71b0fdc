package com.syvinor.commons.overscroll;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.EdgeEffect;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A RecyclerView whose content can be dragged past its first or last item and springs back when
 * the finger lifts, in place of the edge glow. RecyclerView itself works out how far a drag goes
 * past an edge and hands that to the edge effects made here; they move the content by
 * DRAG_RESISTANCE of that distance and, on release, OverscrollSpringController (Rebound) brings
 * it back to rest. The offset is applied when drawing, so the layout manager's positions are
 * never disturbed.
 */
public class RecyclerViewBouncy extends RecyclerView implements OverscrollSpringController.OverscrollListener {
	
	/** Share of the finger's travel past an edge that the content follows. */
	private static final float DRAG_RESISTANCE = 0.4f;
	
	private OverscrollSpringController springController;
	
	/** Offset of the content in pixels: positive when pulled from the left/top edge. */
	private float offsetX;
	private float offsetY;
	
	/** True while the spring moves the content back; a new pull takes the offset over again. */
	private boolean bouncing;
	
	public RecyclerViewBouncy(@NonNull Context context) {
		super(context);
		init();
	}
	
	public RecyclerViewBouncy(@NonNull Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public RecyclerViewBouncy(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	private void init() {
		// Negative values select the controller's default spring.
		springController = new OverscrollSpringController(-1, -1, this);
		setEdgeEffectFactory(new EdgeEffectFactory() {
			@NonNull
			@Override
			protected EdgeEffect createEdgeEffect(@NonNull RecyclerView view, int direction) {
				return new BounceEdgeEffect(view.getContext(), direction);
			}
		});
	}
	
	public boolean isOverscrolled() {
		return offsetX != 0 || offsetY != 0;
	}
	
	private void setOffset(float x, float y) {
		if (x != offsetX || y != offsetY) {
			offsetX = x;
			offsetY = y;
			invalidate();
		}
	}
	
	@Override
	public void draw(Canvas canvas) {
		if (offsetX == 0 && offsetY == 0) {
			super.draw(canvas);
			return;
		}
		int save = canvas.save();
		canvas.translate(offsetX, offsetY);
		super.draw(canvas);
		canvas.restoreToCount(save);
	}
	
	@Override
	public void onOffsetChanged(int newX, int newY) {
		if (bouncing) {
			setOffset(newX, newY);
		}
	}
	
	@Override
	public void onSettled() {
		if (bouncing) {
			bouncing = false;
			setOffset(0, 0);
		}
	}
	
	/**
	 * The edge effect of one edge. Its "distance" (as RecyclerView reads it) is the finger's travel
	 * past that edge as a share of the list's width or height; the content shows it as an offset.
	 */
	private class BounceEdgeEffect extends EdgeEffect {
		
		private final int direction;
		
		BounceEdgeEffect(Context context, int direction) {
			super(context);
			this.direction = direction;
		}
		
		private boolean isHorizontal() {
			return direction == EdgeEffectFactory.DIRECTION_LEFT || direction == EdgeEffectFactory.DIRECTION_RIGHT;
		}
		
		/** +1 when this edge pulls the content right/down, -1 when left/up. */
		private int sign() {
			return direction == EdgeEffectFactory.DIRECTION_LEFT || direction == EdgeEffectFactory.DIRECTION_TOP ? 1 : -1;
		}
		
		private float size() {
			int size = isHorizontal() ? getWidth() : getHeight();
			return Math.max(1, size) * DRAG_RESISTANCE;
		}
		
		/** This edge's part of the current offset, as a share of the list's size. */
		private float currentDistance() {
			float offset = (isHorizontal() ? offsetX : offsetY) * sign();
			return offset > 0 ? offset / size() : 0;
		}
		
		/** Moves the offset by deltaDistance (never below 0) and returns what was used of it. */
		private float pull(float deltaDistance) {
			float distance = currentDistance();
			float newDistance = Math.max(0, distance + deltaDistance);
			if (newDistance != distance) {
				// The finger takes over from a bounce that is still running.
				bouncing = false;
				springController.start();
				float offset = newDistance * size() * sign();
				if (isHorizontal()) {
					setOffset(offset, offsetY);
				} else {
					setOffset(offsetX, offset);
				}
			}
			return newDistance - distance;
		}
		
		@Override
		public void onPull(float deltaDistance) {
			pull(deltaDistance);
		}
		
		@Override
		public void onPull(float deltaDistance, float displacement) {
			pull(deltaDistance);
		}
		
		@Override
		public float onPullDistance(float deltaDistance, float displacement) {
			return pull(deltaDistance);
		}
		
		@Override
		public float getDistance() {
			return currentDistance();
		}
		
		@Override
		public void onRelease() {
			if (currentDistance() > 0 && !bouncing) {
				bouncing = true;
				springController.setStartPosition(Math.round(offsetX), Math.round(offsetY));
			}
		}
		
		@Override
		public void onAbsorb(int velocity) {
			// A fling that reaches the edge stops there.
		}
		
		@Override
		public boolean isFinished() {
			return currentDistance() == 0;
		}
		
		@Override
		public void finish() {
			// The spring, not RecyclerView, ends the offset.
		}
		
		@Override
		public boolean draw(Canvas canvas) {
			// Nothing to draw: the list draws its content at the offset.
			return false;
		}
	}
}
