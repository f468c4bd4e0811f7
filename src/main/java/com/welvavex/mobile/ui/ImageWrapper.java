package com.welvavex.mobile.ui;

/**
 * A platform image.
 */
public interface ImageWrapper {

	/**
	 * @return a surface that draws into this image
	 */
	public GraphicsWrapper getGraphics();

	public int getHeight();

	public void getRGB(int[] rgbData, int offset, int scanlength, int x, int y, int width, int height);

	public int getWidth();

	/**
	 * @param transform 3 rotates by 180 degrees (J2ME Sprite.TRANS_ROT180)
	 * @return a transformed copy of this image
	 */
	public ImageWrapper rotate(int transform);
}
