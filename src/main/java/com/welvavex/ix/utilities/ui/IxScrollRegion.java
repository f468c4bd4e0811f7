package com.welvavex.ix.utilities.ui;

import com.welvavex.mobile.ui.GraphicsWrapper;

/**
 * IxScrollRegion provides a base class to work with scroll regions. The data in
 * a region can be either explicitly set, or a renderer may be configured to
 * render the region data. This class also provides GUI elements to allow a user
 * to see scroll bars and move these bars with relative data. The visible part
 * of the region is moved with the setStartX/setStartY methods, or for keypad
 * devices with the leftAction, rightAction, upAction, & downAction methods.
 */
public class IxScrollRegion extends IxGraphicItem
{
	/**
	 * The 3-pixel elevator sits inside the 5-pixel track with a 1-pixel margin on each side: 1 + 3
	 * + 1 = 5.
	 */
	public static final int ELEVATOR_COLOR = 0xC8C2CC;
	public static final int ELEVATOR_WIDTH = 0x00000003;
	private static final int ELEVATOR_X_START_X = 0x00000001;

	public static final int SCROLL_COLOR = 0x626068;
	public static final int SCROLL_WIDTH = 0x00000005;
	private static final int SCROLL_X_START_X = 0x00000000;
	/**
	 * Track and elevator geometry in region-local pixels; only layout sets these, so it must run
	 * before rendering.
	 */
	private int SCROLL_X_START_Y;
	private int SCROLL_X_LENGTH;
	private int ELEVATOR_X_START_Y;
	private int ELEVATOR_X_LENGTH;
	private int ELEVATOR_Y_START_X;
	private int ELEVATOR_Y_START_Y;
	private int ELEVATOR_Y_LENGTH;
	private int SCROLL_Y_START_X;
	private int SCROLL_Y_START_Y;
	private int SCROLL_Y_LENGTH;

	protected int availableHeight;

	protected int availableWidth;

	protected int clipHeight = 0x00000000;
	protected int clipWidth = 0x00000000;
	protected int clipX = 0x00000000;
	protected int clipY = 0x00000000;
	private IxRegionRenderer regionRenderer = null;
	protected boolean scrollableX = false;
	protected boolean scrollableY = false;

	protected int translateX = 0x00000000;
	protected int translateY = 0x00000000;

	protected int viewableHeight;
	protected int viewableWidth;

	private void renderXScrollBar(GraphicsWrapper g)
	{
		// Prepare to render the x-axis elevator
		final int ELEVATOR_LENGTH, ELEVATOR_X_START;
		// Elevator length and offset scale with the visible share of the content. Example:
		// viewableWidth 100, inner track 98 and availableWidth 300 give length 32, and at
		// translateX 150 an offset of 49. Integer division truncates; availableWidth must be
		// nonzero.
		ELEVATOR_LENGTH = (viewableWidth * ELEVATOR_X_LENGTH) / availableWidth;
		ELEVATOR_X_START = (translateX * ELEVATOR_X_LENGTH) / availableWidth;

		g.setColor(SCROLL_COLOR);
		g.fillRect(SCROLL_X_START_X, SCROLL_X_START_Y, SCROLL_X_LENGTH, SCROLL_WIDTH);

		g.setColor(ELEVATOR_COLOR);
		g.fillRect(ELEVATOR_X_START_X + ELEVATOR_X_START, ELEVATOR_X_START_Y, ELEVATOR_LENGTH, ELEVATOR_WIDTH);
	}

	private void renderYScrollBar(GraphicsWrapper g)
	{
		// Prepare to render the y-axis elevator
		final int ELEVATOR_LENGTH, ELEVATOR_Y_START;
		// Same scaling as the x-axis bar; availableHeight must be nonzero.
		ELEVATOR_LENGTH = (viewableHeight * ELEVATOR_Y_LENGTH) / availableHeight;
		ELEVATOR_Y_START = (translateY * ELEVATOR_Y_LENGTH) / availableHeight;

		g.setColor(SCROLL_COLOR);
		g.fillRect(SCROLL_Y_START_X, SCROLL_Y_START_Y, SCROLL_WIDTH, SCROLL_Y_LENGTH);

		g.setColor(ELEVATOR_COLOR);
		g.fillRect(ELEVATOR_Y_START_X, ELEVATOR_Y_START_Y + ELEVATOR_Y_START, ELEVATOR_WIDTH, ELEVATOR_LENGTH);
	}

	/**
	 * Processes a down action. This can be called when a keypad device has the
	 * down arrow pressed. If the scroll region can scroll down, then the region
	 * will be scrolled by a third a page length.
	 */
	public void downAction()
	{
		if (scrollableY)
		{
			// Steps a third of the visible height, e.g. 90 moves 30; below 3 pixels the step is
			// zero. The clamp keeps the view bottom at or above availableHeight.
			translateY += (viewableHeight / 0x00000003);
			if ((translateY + viewableHeight) > availableHeight)
			{
				translateY = (availableHeight - viewableHeight);
			}
		}
	}

	/**
	 * Returns the starting horizontal position for the region.
	 * 
	 * @return The starting horizontal position.
	 */
	public final int getStartX()
	{
		return translateX;
	}

	/**
	 * Returns the starting vertical position for the region.
	 * 
	 * @return The starting vertical position.
	 */
	public final int getStartY()
	{
		return translateY;
	}

	/**
	 * Returns the total height of the region. If the region is scrollable into
	 * the y-axes, then this will match the dimensions of the region. If the
	 * region is not scrollable, then this will be the same as
	 * getViewableHeight().
	 * 
	 * @return The total height of the region.
	 */
	public int getTotalHeight()
	{
		return availableHeight;
	}

	/**
	 * Returns the total width of the region. If the region is scrollable into
	 * the x-axes, then this will match the dimensions of the region. If the
	 * region is not scrollable, then this will be the same as
	 * getViewableWidth().
	 * 
	 * @return The total width of the region.
	 */
	public int getTotalWidth()
	{
		return availableWidth;
	}

	/**
	 * Returns the bottom point of the view. This is the y-coordinate plus the
	 * height.
	 * 
	 * @return The bottom point of the view.
	 */
	public int getViewBottom()
	{
		return  translateY + viewableHeight;
	}

	/**
	 * Returns the left point of the view. This is the x-coordinate.
	 * 
	 * @return The left point of the view.
	 */
	public int getViewLeft()
	{
		return  translateX;
	}

	/**
	 * Returns the right point of the view. This is the x-coordinate plus the
	 * width.
	 * 
	 * @return The right point of the view.
	 */
	public int getViewRight()
	{
		return  translateX + viewableWidth;
	}

	/**
	 * Returns the top point of the view. This is the y-coordinate.
	 * 
	 * @return The top point of the view.
	 */
	public int getViewTop()
	{
		return  translateY;
	}

	/**
	 * Returns the height of the region that is viewable. This will take into
	 * account any scroll bars.
	 * 
	 * @return The height.
	 */
	public final int getViewableHeight()
	{
		return viewableHeight;
	}

	/**
	 * Returns the width of the region that is viewable. This will take into
	 * account any scroll bars.
	 * 
	 * @return The width.
	 */
	public final int getViewableWidth()
	{
		return viewableWidth;
	}

	/**
	 * Returns whether or not the content can be scrolled vertically.
	 * 
	 * @return True if it can be scrolled, false otherwise.
	 */
	public boolean isVerticallyScrollable()
	{
		return scrollableY;
	}

	/**
	 * Performs necessary layout operations for the region.
	 */
	public void layout()
	{
		// Update the viewing dimensions
		viewableHeight = getHeight();

		if (scrollableX)
		{
			viewableHeight -= SCROLL_WIDTH;
		}

		// Calculate the starting points and lengths for the scroll bar and
		// elevator for the x-axis
		if (scrollableX)
		{
			// The x-axis track lies directly below the visible area and spans viewableWidth, which
			// setScroll must have set before layout.
			SCROLL_X_START_Y = viewableHeight;
			ELEVATOR_X_START_Y = SCROLL_X_START_Y + 0x00000001;

			SCROLL_X_LENGTH = viewableWidth;
			ELEVATOR_X_LENGTH = SCROLL_X_LENGTH - 0x00000002;
		}

		// Calculate the starting points and lengths for the scroll bar and
		// elevator for the y-axis
		if (scrollableY)
		{
			// Keeping availableHeight at least viewableHeight stops the setStartY clamp from going
			// negative.
			availableHeight = (availableHeight < viewableHeight) ? viewableHeight : availableHeight;
			SCROLL_Y_START_Y = 0x0;
			ELEVATOR_Y_START_Y = SCROLL_Y_START_Y + 0x00000001;

			// The y-axis track lies just right of the visible area.
			SCROLL_Y_START_X = viewableWidth;
			ELEVATOR_Y_START_X = SCROLL_Y_START_X + 0x00000001;

			SCROLL_Y_LENGTH = viewableHeight;
			ELEVATOR_Y_LENGTH = SCROLL_Y_LENGTH - 0x00000002;

			if (scrollableX)
			{
				// With both bars, the vertical track also covers the bottom-right corner square.
				SCROLL_Y_LENGTH += SCROLL_WIDTH;
			}
		}
		else
		{
			availableHeight = viewableHeight;
		}

		// Make sure the scroll has been updated, and that the elevator is
		// positioned correctly
		setStartX(translateX);
		// Re-clamps both offsets against the new sizes, e.g. after the region shrinks.
		setStartY(translateY);
	}

	/**
	 * Processes a left action. This can be called when a keypad device has the
	 * left arrow pressed. If the scroll region can scroll left, then the region
	 * will be scrolled by a third a page length.
	 */
	public void leftAction()
	{
		if (scrollableX)
		{
			// Steps a third of viewableWidth and stops at 0.
			translateX -= (viewableWidth / 0x00000003);

			if (translateX < 0)
			{
				translateX = 0;
			}
		}
	}

	/**
	 * Renders the item onto a graphic context.
	 * 
	 * @param g
	 *            The graphics context.
	 */
	protected void renderItem(GraphicsWrapper g)
	{
		if (scrollableX)
		{
			renderXScrollBar(g);
		}

		if (scrollableY)
		{
			renderYScrollBar(g);
		}

		if (regionRenderer != null)
		{
			// The bars are already drawn in region-local coordinates. Translating by the scroll
			// offset lets the renderer draw in content coordinates; the clip at (translateX,
			// translateY) is then local (0,0), so content never covers the bars.
			g.translate(-translateX, -translateY);
			// Set the clip
			final int currentX, currentY, currentWidth, currentHeight;
			currentX = g.getClipX();
			currentY = g.getClipY();
			currentWidth = g.getClipWidth();
			currentHeight = g.getClipHeight();

			g.clipRect(translateX, translateY, viewableWidth, viewableHeight);

			// Paint the region data
			regionRenderer.paintRegion(g, translateX, translateY, viewableWidth, viewableHeight);

			// Restore the clip
			g.setClip(currentX, currentY, currentWidth, currentHeight);
			// The clip is restored before the translation is undone, matching how it was saved.
			g.translate(translateX, translateY);
		}
	}

	/**
	 * Processes a right action. This can be called when a keypad device has the
	 * right arrow pressed. If the scroll region can scroll right, then the
	 * region will be scrolled by a third a page width.
	 */
	public void rightAction()
	{
		if (scrollableX)
		{
			translateX += (viewableWidth / 0x00000003);
			if ((translateX + viewableWidth) > availableWidth)
			{
				translateX = (availableWidth - viewableWidth);
			}
		}
	}

	/**
	 * Sets the region renderer for displaying data.
	 * 
	 * @param regionRenderer
	 *            The renderer to use. Null if no renderer is needed.
	 */
	public final void setRegionRenderer(IxRegionRenderer regionRenderer)
	{
		this.regionRenderer = regionRenderer;
	}

	/**
	 * Sets the scrolls for the region.
	 * 
	 * @param scrollableX
	 *            True if the region is scrollable horizontally, false otherwise.
	 * @param scrollableY
	 *            True if the region is scrollable vertically, false otherwise.
	 * @param viewableWidth
	 *            The width of the region.
	 * @param availableWidth
	 *            The available width of the region. If it does not scroll
	 *            horizontally, then this will have no effect.
	 */
	public final void setScroll(boolean scrollableX, boolean scrollableY, int viewableWidth, int availableWidth)
	{
		this.scrollableX = scrollableX;
		this.scrollableY = scrollableY;
		// The full width, bars included, becomes the item width; a vertical bar takes SCROLL_WIDTH
		// from the viewable width, e.g. 240 becomes 235.
		setWidth(viewableWidth);

		this.viewableWidth = this.scrollableY ? viewableWidth - SCROLL_WIDTH : viewableWidth;

		if (scrollableX)
		{
			// availableWidth is kept at least viewableWidth so setStartX never clamps to a
			// negative offset. Layout is not run here.
			this.availableWidth = (availableWidth < this.viewableWidth) ? this.viewableWidth : availableWidth;
		}
		else
		{
			this.availableWidth = this.viewableWidth;
		}
	}

	/**
	 * Sets the starting horizontal position for the region.
	 * 
	 * @param startX
	 *            The horizontal point.
	 */
	public void setStartX(int startX)
	{
		// Clamps the offset to 0 through availableWidth - viewableWidth; e.g. 300 and 100 allow 0
		// to 200.
		translateX = (startX < 0 ? 0x0 : startX);

		if (translateX + viewableWidth > availableWidth)
		{
			translateX = availableWidth - viewableWidth;
		}
	}

	/**
	 * Sets the starting vertical position for the region.
	 * 
	 * @param startY
	 *            The vertical point.
	 */
	public void setStartY(int startY)
	{
		translateY = (startY < 0 ? 0 : startY);

		if (translateY + viewableHeight > availableHeight)
		{
			translateY = (availableHeight - viewableHeight);
		}
	}

	/**
	 * Sets the total available height of the region. This method is used when
	 * the region is scrollable vertically.
	 * 
	 * @param totalHeight
	 *            The total height of the regions.
	 */
	public final void setTotalHeight(int totalHeight)
	{
		// No clamp or relayout here; call layout afterwards so availableHeight stays at least
		// viewableHeight and translateY is re-clamped.
		this.availableHeight = totalHeight;
	}

	/**
	 * Sets the view such that its bottom coordinate is this value.
	 * 
	 * @param bottom
	 *            The bottom coordinate.
	 */
	public void setViewBottom(int bottom)
	{
		// Example: availableHeight 500, viewableHeight 100 and bottom 520 give translateY 400; a
		// bottom under 100 gives 0. Applies even when not vertically scrollable.
		bottom = bottom > availableHeight ? availableHeight : bottom;

		translateY = bottom - viewableHeight;

		if (translateY < 0)
		{
			translateY = 0;
		}
	}

	/**
	 * Processes a up action. This can be called when a keypad device has the
	 * up arrow pressed. If the scroll region can scroll up, then the region
	 * will be scrolled by a third a page length.
	 */
	public void upAction()
	{
		if (scrollableY)
		{
			translateY -= (viewableHeight / 0x00000003);
			if (translateY < 0)
			{
				translateY = 0;
			}
		}
	}
}
