package com.welvavex.mobile.ui.widgets;

import com.welvavex.mobile.ui.GraphicsWrapper;
import com.welvavex.mobile.ui.LayoutInfo;

/**
 * Content painted and driven by a ScrollContainer. Pointer coordinates arrive already shifted by
 * the scroll offset.
 */
public interface ScrollableWidget {

	/**
	 * Called twice per paint: first on a NullGraphicsWrapper to measure, then for real.
	 * 
	 * @return the space the content used
	 */
	public LayoutInfo scrollPaint(GraphicsWrapper g, int x, int y, int width, int height);

	public boolean scrollPointerActivated(int x, int y);

	public boolean scrollPointerDragged(int x, int y);

	public boolean scrollPointerPressed(int x, int y);

	public boolean scrollPointerReleased(int x, int y);
}
