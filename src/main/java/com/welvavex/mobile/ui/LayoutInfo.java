package com.welvavex.mobile.ui;

/**
 * The area a widget actually used when it painted. Containers stack widgets by it.
 */
public class LayoutInfo {

	private int top;
	private int left;
	private int width;
	private int height;

	/**
	 * Note the order: y before x.
	 */
	public LayoutInfo(int top, int left, int width, int height) {
		this.top = top;
		this.left = left;
		this.width = width;
		this.height = height;
	}

	public int getHeight() {
		return height;
	}

	public int getLeft() {
		return left;
	}

	public int getTop() {
		return top;
	}

	public int getWidth() {
		return width;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public void setLeft(int left) {
		this.left = left;
	}

	public void setTop(int top) {
		this.top = top;
	}

	public void setWidth(int width) {
		this.width = width;
	}
}
