package com.welvavex.ix.utilities.ui;

import com.welvavex.mobile.ui.GraphicsWrapper;

/**
 * IxGraphicItem provides a base class for an item to be rendered onto an
 * IxContainer.
 */
public abstract class IxGraphicItem
{
	private boolean highlighted = false;
	/**
	 * x and y are in the coordinate space of the graphics passed to paintItem, which translates by
	 * them before rendering.
	 */
	private int x, y;
	private int width, height;

	/**
	 * Returns the bottom point of the item.
	 * 
	 * @return The bottom point.
	 */
	public final int getBottom()
	{
		// Example: y 10 and height 20 give 30, the first row below the item.
		return this.y + this.height;
	}

	/**
	 * Returns the height of the item.
	 * 
	 * @return The height.
	 */
	public final int getHeight()
	{
		return this.height;
	}

	/**
	 * Returns the top point of the item.
	 * 
	 * @return The top point.
	 */
	public final int getTop()
	{
		return this.y;
	}

	/**
	 * Returns the width of the item.
	 * 
	 * @return The width.
	 */
	public final int getWidth()
	{
		return this.width;
	}

	/**
	 * Returns the x-coordinate of the item.
	 * 
	 * @return The x-coordinate.
	 */
	public final int getX()
	{
		return this.x;
	}

	/**
	 * Returns the y-coordinate of the item.
	 * 
	 * @return The y-coordinate.
	 */
	public final int getY()
	{
		return this.y;
	}

	/**
	 * Returns if the item is currently highlighted.
	 * 
	 * @return True if highlighted, false otherwise.
	 */
	public final boolean isHighlighted()
	{
		return highlighted;
	}

	/**
	 * Paints the item.
	 * 
	 * @param g
	 *            The graphics context.
	 */
	public final void paintItem(GraphicsWrapper g)
	{
		// Translate first so renderItem draws from (0,0). The clip is saved under that same
		// translation and restored before translating back, so the saved values match when
		// restored.
		final int startX, startY;
		startX = x;
		startY = y;

		g.translate(startX, startY);

		// Set the clip
		final int currentX, currentY, currentWidth, currentHeight;
		currentX = g.getClipX();
		currentY = g.getClipY();
		currentWidth = g.getClipWidth();
		currentHeight = g.getClipHeight();

		// clipRect intersects with the current clip, so the item cannot paint outside its own
		// bounds or the caller's clip; a zero width or height paints nothing.
		g.clipRect(0, 0, width, height);

		// Paint the item
		renderItem(g);

		// Restore the clip
		g.setClip(currentX, currentY, currentWidth, currentHeight);
		g.translate(-startX, -startY);
	}

	/**
	 * Renders the item onto a graphic context.
	 * 
	 * @param g
	 *            The graphics context.
	 */
	protected abstract void renderItem(GraphicsWrapper g);

	/**
	 * Sets the height of the item.
	 * 
	 * @param height
	 *            The height.
	 */
	public final void setHeight(int height)
	{
		this.height = height;
	}

	/**
	 * Sets whether the item is highlighted or not.
	 * 
	 * @param highlighted
	 *            True if it should be highlighted, false otherwise.
	 */
	public final void setHighlighted(boolean highlighted)
	{
		this.highlighted = highlighted;
	}

	/**
	 * Sets the position of the item.
	 * 
	 * @param x
	 *            The x-coordinate of the item.
	 * @param y
	 *            The y-coordinate of the item.
	 */
	public final void setPosition(int x, int y)
	{
		this.x = x;
		this.y = y;
	}

	/**
	 * Sets the width of the item.
	 * 
	 * @param width
	 *            The width of the item.
	 */
	public final void setWidth(int width)
	{
		this.width = width;
	}

	/**
	 * Sets the x-coordinate of the item.
	 * 
	 * @param x
	 *            The x-coordinate.
	 */
	public final void setX(int x)
	{
		this.x = x;
	}

	/**
	 * Sets the y-coordinate of the item.
	 * 
	 * @param y
	 *            The y-coordinate.
	 */
	public final void setY(int y)
	{
		this.y = y;
	}
}
