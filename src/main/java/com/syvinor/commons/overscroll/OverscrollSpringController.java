package com.syvinor.commons.overscroll;

import z2.b_2;
import z2.d_2;
import z2.e_2;
import z2.f_2;
import z2.i_2;

public class OverscrollSpringController extends d_2 {
	
	private static final f_2 DEFAULT_SPRING = new f_2(1000, 200);
	
	private final e_2 xSpring;
	private final e_2 ySpring;
	
	private OverscrollListener listener;
	
	public OverscrollSpringController(double tension, double friction, OverscrollListener listener) {
		b_2 springSystem = i_2.g();
		
		f_2 config = DEFAULT_SPRING;
		if(!(tension < 0) && !(friction < 0)) {
			config = new f_2(tension, friction);
		}
		
		this.xSpring = springSystem.c().m(config);
		this.ySpring = springSystem.c().m(config);
		
		this.xSpring.a(this);
		this.ySpring.a(this);
		
		this.listener = listener;
	}
	
	@Override
	public void a(e_2 spring) {
		if(listener != null && isAtRest()) {
			listener.onSettled();
		}
	}
	
	@Override
	public void d(e_2 spring) {
		if(listener != null) {
			listener.onOffsetChanged(getX(), getY());
		}
	}

	public void setStartPosition(int x, int y) {
		this.xSpring.j(x);
		this.ySpring.j(y);
		
		this.xSpring.l(0.0);
		this.ySpring.l(0.0);
	}
	
	public void start() {
		if(!xSpring.g()) {
			xSpring.i();
		}
		
		if(!ySpring.g()) {
			ySpring.i();
		}
	}
	
	public int getX() {
		return (int) Math.round(xSpring.c());
	}
	
	public int getY() {
		return (int) Math.round(ySpring.c());
	}
	
	public boolean isAtRest() {
		return xSpring.g() && ySpring.g();
	}
	
	public interface OverscrollListener {
		void onOffsetChanged(int newX, int newY);
		void onSettled();
	}
	
}
