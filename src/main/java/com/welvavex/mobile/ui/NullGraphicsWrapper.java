package com.welvavex.mobile.ui;

import java.util.Vector;

/**
 * A surface that draws nothing. Widgets are painted into it to measure the space they use.
 * Colour and clip are kept, so code that saves and restores them behaves as on a real surface.
 */
public class NullGraphicsWrapper implements GraphicsWrapper {

	private int color;
	private int clipX, clipY, clipWidth, clipHeight;

	public void clipRect(int x, int y, int width, int height) {
		int right = Math.min(clipX + clipWidth, x + width);
		int bottom = Math.min(clipY + clipHeight, y + height);
		clipX = Math.max(clipX, x);
		clipY = Math.max(clipY, y);
		clipWidth = Math.max(0, right - clipX);
		clipHeight = Math.max(0, bottom - clipY);
	}

	public void drawArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
	}

	public void drawImage(ImageWrapper image, int x, int y, int anchor) {
	}

	public void drawLine(int x1, int y1, int x2, int y2) {
	}

	public void drawLine(int x1, int y1, int x2, int y2, int lineWidth) {
	}

	public void drawPath(Vector xs, Vector ys) {
	}

	public void drawRGB(int[] rgbData, int offset, int scanlength, int x, int y, int width, int height, boolean processAlpha) {
	}

	public void drawRect(int x, int y, int width, int height) {
	}

	public void drawRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
	}

	public void fillArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
	}

	public void fillRect(int x, int y, int width, int height) {
	}

	public void fillRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
	}

	public void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3) {
	}

	public void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3, int color) {
	}

	public int getClipHeight() {
		return clipHeight;
	}

	public int getClipWidth() {
		return clipWidth;
	}

	public int getClipX() {
		return clipX;
	}

	public int getClipY() {
		return clipY;
	}

	public int getColor() {
		return color;
	}

	/**
	 * Null, so that fonts draw no text here.
	 */
	public Object getWrapped() {
		return null;
	}

	public void setClip(int x, int y, int width, int height) {
		clipX = x;
		clipY = y;
		clipWidth = width;
		clipHeight = height;
	}

	public void setColor(int rgb) {
		color = rgb;
	}

	public void setStrokeStyle(int style) {
	}

	/**
	 * The clip follows the origin, as on a real surface.
	 */
	public void translate(int x, int y) {
		clipX -= x;
		clipY -= y;
	}
}
