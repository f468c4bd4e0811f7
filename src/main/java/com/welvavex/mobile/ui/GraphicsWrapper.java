package com.welvavex.mobile.ui;

import java.util.Vector;

/**
 * A platform drawing surface in the style of J2ME <code>Graphics</code>. Colours are RGB without
 * alpha. Image anchors are the J2ME bit flags: 1 horizontal center, 2 vertical center, 4 left,
 * 8 right, 0x10 top, 0x20 bottom, 0x40 baseline. Text is drawn through CustomFont, not here.
 */
public interface GraphicsWrapper {

	/**
	 * Intersects the current clip with the given rectangle.
	 */
	public void clipRect(int x, int y, int width, int height);

	public void drawArc(int x, int y, int width, int height, int startAngle, int arcAngle);

	public void drawImage(ImageWrapper image, int x, int y, int anchor);

	public void drawLine(int x1, int y1, int x2, int y2);

	public void drawLine(int x1, int y1, int x2, int y2, int lineWidth);

	/**
	 * Strokes a polyline through the Integer coordinates of both vectors.
	 */
	public void drawPath(Vector xs, Vector ys);

	public void drawRGB(int[] rgbData, int offset, int scanlength, int x, int y, int width, int height, boolean processAlpha);

	public void drawRect(int x, int y, int width, int height);

	public void drawRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight);

	public void fillArc(int x, int y, int width, int height, int startAngle, int arcAngle);

	public void fillRect(int x, int y, int width, int height);

	public void fillRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight);

	public void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3);

	public void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3, int color);

	public int getClipHeight();

	public int getClipWidth();

	public int getClipX();

	public int getClipY();

	public int getColor();

	/**
	 * @return the native surface (an android.graphics.Canvas on Android), or null where nothing
	 *         is drawn
	 */
	public Object getWrapped();

	/**
	 * Replaces the current clip with the given rectangle.
	 */
	public void setClip(int x, int y, int width, int height);

	public void setColor(int rgb);

	/**
	 * @param style 0 solid, 1 dotted
	 */
	public void setStrokeStyle(int style);

	public void translate(int x, int y);
}
