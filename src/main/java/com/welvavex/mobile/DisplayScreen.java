package com.welvavex.mobile;

import com.welvavex.mobile.ui.ApplicationContainer;

/**
 * The platform's drawing surface that shows an ApplicationContainer.
 */
public interface DisplayScreen {

	/**
	 * @return the width in pixels
	 */
	public int getWidth();

	/**
	 * @return the height in pixels
	 */
	public int getHeight();

	/**
	 * @return 0 for portrait, 1 for landscape
	 */
	public int getOrientation();

	/**
	 * Sets up the platform's base fonts.
	 */
	public void initFonts();

	/**
	 * @return true if the screen is visible
	 */
	public boolean isShown();

	/**
	 * Requests a repaint of the container.
	 */
	public void repaint();

	/**
	 * @param container
	 *            the container painted on this screen and given its input
	 */
	public void setContainer(ApplicationContainer container);

	/**
	 * Makes this screen the one shown.
	 */
	public void setCurrent();

	/**
	 * @param fullScreen
	 *            true to hide the platform's status areas
	 */
	public void setFullScreenMode(boolean fullScreen);
}
