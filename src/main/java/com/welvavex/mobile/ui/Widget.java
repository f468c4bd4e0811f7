package com.welvavex.mobile.ui;

/**
 * Anything that paints itself and takes key and pointer input. The input handlers return true
 * when they consumed the event.
 */
public interface Widget {

	/**
	 * @return the y of the focused part, so that a container can scroll it into view
	 */
	public int getYOffset();

	public boolean isActive();

	/**
	 * @return the space the widget actually used
	 */
	public LayoutInfo paint(GraphicsWrapper g, int x, int y, int width, int height);

	public void setActive(boolean active);

	public boolean widgetKeyPressed(int keyCode);

	public boolean widgetKeyReleased(int keyCode);

	public boolean widgetKeyRepeated(int keyCode);

	public boolean widgetPointerActivated(int x, int y);

	public boolean widgetPointerDragged(int x, int y);

	public boolean widgetPointerPressed(int x, int y);

	public boolean widgetPointerReleased(int x, int y);
}
