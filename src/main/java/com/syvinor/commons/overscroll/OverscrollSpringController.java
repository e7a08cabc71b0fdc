/*
 * Animates a two-axis overscroll offset back to zero using two Rebound springs that share one
 * config, and reports to a single listener on every animated frame and when both springs stop.
 * setStartPosition seeds the offset and sets both targets to zero, which starts the motion. getX
 * and getY round the springs' current values to whole pixels.
 */
package com.syvinor.commons.overscroll;

import com.facebook.rebound.BaseSpringSystem;
import com.facebook.rebound.SimpleSpringListener;
import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringConfig;
import com.facebook.rebound.SpringSystem;

public class OverscrollSpringController extends SimpleSpringListener {
	
	/**
	 * Used when either constructor argument is negative: tension 1000, friction 200.
	 */
	private static final SpringConfig DEFAULT_SPRING = new SpringConfig(1000, 200);
	
	private final Spring xSpring;
	private final Spring ySpring;
	
	private OverscrollListener listener;
	
	public OverscrollSpringController(double tension, double friction, OverscrollListener listener) {
		BaseSpringSystem springSystem = SpringSystem.create();
		
		SpringConfig config = DEFAULT_SPRING;
		// A custom config is built only when both values are zero or more, so one negative value
		// sends both axes to the default.
		if(!(tension < 0) && !(friction < 0)) {
			config = new SpringConfig(tension, friction);
		}
		
		this.xSpring = springSystem.createSpring().setSpringConfig(config);
		this.ySpring = springSystem.createSpring().setSpringConfig(config);
		
		// Both springs report to this object, so the callbacks below fire for either axis; they
		// read both axes rather than the spring passed in.
		this.xSpring.addListener(this);
		this.ySpring.addListener(this);
		
		this.listener = listener;
	}
	
	@Override
	public void onSpringAtRest(Spring spring) {
		// Each spring comes to rest on its own, so this check holds onSettled back until both axes
		// are at rest, not just the first to stop.
		if(listener != null && isAtRest()) {
			listener.onSettled();
		}
	}
	
	@Override
	public void onSpringUpdate(Spring spring) {
		if(listener != null) {
			listener.onOffsetChanged(getX(), getY());
		}
	}

	/**
	 * Setting the end values after the current values is what sets the springs in motion; for
	 * example, (120, -40) decays on both axes toward (0, 0).
	 */
	public void setStartPosition(int x, int y) {
		this.xSpring.setCurrentValue(x);
		this.ySpring.setCurrentValue(y);
		
		this.xSpring.setEndValue(0.0);
		this.ySpring.setEndValue(0.0);
	}
	
	/**
	 * Any spring still moving is held where it is with zero velocity, so the offset freezes at its
	 * current value instead of continuing toward zero.
	 */
	public void start() {
		if(!xSpring.isAtRest()) {
			xSpring.setAtRest();
		}
		
		if(!ySpring.isAtRest()) {
			ySpring.setAtRest();
		}
	}
	
	/**
	 * Rounds to the nearest pixel: 12.6 gives 13 and -0.4 gives 0.
	 */
	public int getX() {
		return (int) Math.round(xSpring.getCurrentValue());
	}
	
	public int getY() {
		return (int) Math.round(ySpring.getCurrentValue());
	}
	
	public boolean isAtRest() {
		return xSpring.isAtRest() && ySpring.isAtRest();
	}
	
	public interface OverscrollListener {
		void onOffsetChanged(int newX, int newY);
		void onSettled();
	}
	
}
