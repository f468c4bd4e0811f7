package com.welvavex.mobile.ui;

/**
 * An absolute map pixel at one zoom level.
 */
public class Pixel {

	public final int x;
	public final int y;

	public Pixel(int x, int y) {
		this.x = x;
		this.y = y;
	}
}
