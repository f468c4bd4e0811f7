/*
 * Wraps an Android Bitmap as the framework's ImageWrapper. getGraphics draws onto the bitmap
 * through an AndroidGraphicsWrapper, while rotate returns a new wrapper and leaves this one
 * unchanged.
 */
package com.welvavex.mobile.android.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;

import com.welvavex.mobile.ui.GraphicsWrapper;
import com.welvavex.mobile.ui.ImageWrapper;

import java.io.InputStream;

public class AndroidImageWrapper implements ImageWrapper {

	Bitmap image;
	
	public AndroidImageWrapper(Bitmap image)
	{
		this.image = image;
	}
	public AndroidImageWrapper(InputStream is)
	{
		// BitmapFactory.decodeStream returns null for undecodable data, leaving image null.
		image = BitmapFactory.decodeStream(is); 
	}
	@Override
	public GraphicsWrapper getGraphics() {
		// A Canvas can only be built on a mutable bitmap, so this needs an image that allows
		// drawing.
		GraphicsWrapper gw = new AndroidGraphicsWrapper(new Canvas(image));
		return gw;
	}

	@Override
	public int getHeight() {
		return image.getHeight();
	}

	public Bitmap getImage() {
		return image;
	}

	@Override
	public void getRGB(int[] rgbData, int offset, int scanlength, int x, int y,
			int width, int height) {
		image.getPixels(rgbData, offset, scanlength, x, y, width, height);
	}

	@Override
	public int getWidth() {
		return image.getWidth();
	}

	@Override
	public ImageWrapper rotate(int transform) {
		Matrix matrix = new Matrix();

		// 3 = rotation by 180 degrees
		if(transform == 3)
		{
			// Rotation is about the bitmap's centre; any other transform value keeps an identity
			// matrix, so an unrotated copy is returned.
			matrix.setRotate(180, image.getWidth()/2f, image.getHeight()/2f);
		}
		
		// The final true enables filtering when the matrix transforms the pixels.
		return new AndroidImageWrapper(Bitmap.createBitmap(image, 0, 0, image.getWidth(), image.getHeight(), matrix, true));
	}

}
