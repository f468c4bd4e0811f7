package com.welvavex.mobile.android.ui;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;

import com.welvavex.mobile.ui.GraphicsWrapper;
import com.welvavex.mobile.ui.ImageWrapper;

import java.util.Vector;

public class AndroidGraphicsWrapper implements GraphicsWrapper {

	Canvas canvas;
	int color;
	Paint paint;
	Path path;
	/**
	 * Instantiates a new android graphics wrapper.
	 * 
	 * @param as
	 *            the canvas
	 */
	public AndroidGraphicsWrapper(Canvas as){
		canvas = as;
		color = 0;
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(color);
		path = new Path();
	}

	@Override
	public void clipRect(int x, int y, int width, int height) {
		// Canvas takes right and bottom edges, not sizes. For example, x=10 and width=5 give
		// right=15.
		canvas.clipRect(x,y,x+width,y+height);
	}

	@Override
	public void drawArc(int x, int y, int width, int height, int startAngle,
			int arcAngle) {
		paint.setStyle(Paint.Style.STROKE);
		canvas.drawArc(new RectF(x,y,x+width,y+height),startAngle, arcAngle, false, paint);
	}

	@Override
	public void drawImage(ImageWrapper iw, int x, int y, int anchor) {

		// Null wrappers or bitmaps draw nothing. Any other ImageWrapper implementation fails the
		// cast.
		if(iw!=null&&((AndroidImageWrapper)iw).getImage()!=null)
		{
			int[] location = translateToTopLextXy(x, y, iw.getWidth(), iw.getHeight(), anchor);
			canvas.drawBitmap(((AndroidImageWrapper)iw).getImage(), location[0], location[1], null);
		}
	}

	@Override
	public void drawLine(int x1, int y1, int x2, int y2) {
		paint.setStyle(Paint.Style.STROKE);
		canvas.drawLine(x1, y1, x2, y2, paint);
	}
	@Override
	public void drawLine(int x1, int y1, int x2, int y2, int lineWidth) {
		paint.setStyle(Paint.Style.STROKE);
		// The Paint is shared by all draws, so the width is reset to 0 (hairline) afterwards. The
		// round cap stays set.
		paint.setStrokeWidth(lineWidth);
		paint.setStrokeCap(Paint.Cap.ROUND);
		canvas.drawLine(x1, y1, x2, y2, paint);
		paint.setStrokeWidth(0);
	}
	
	@Override
	public void drawPath(Vector ptsx, Vector ptsy)
	{
		Path path = new Path();
		
		paint.setAntiAlias(true);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(4);
		for(int i = 0;i < ptsx.size();i++)
		{
			if(i == 0)
				path.moveTo(((Integer) ptsx.elementAt(i)), ((Integer)ptsy.elementAt(i)));
			else
				path.lineTo(((Integer) ptsx.elementAt(i)), ((Integer)ptsy.elementAt(i)));
		}
		canvas.drawPath(path,paint);		
		paint.setStrokeWidth(0);
	}

	@Override
	public void drawRGB(int[] rgbData, int offset, int scanlength, int x,
			int y, int width, int height, boolean processAlpha) {
		paint.setStyle(Paint.Style.STROKE);
	
		canvas.drawBitmap(rgbData, offset, scanlength, x, y, width, height, processAlpha, null);
	}
	@Override
	public void drawRect(int x, int y, int width, int height) {
		paint.setStyle(Paint.Style.STROKE);
		canvas.drawRect(x,y,x+width,y+height,paint);
	}

	@Override
	public void drawRoundRect(int x, int y, int width, int height,
			int arcWidth, int arcHeight) {
		paint.setStyle(Paint.Style.STROKE);
		// Integer division: a width of 80 and height of 10 give 80/8=10, so the radii are 5 and
		// 10. A width of 79 gives 9 and uses arcWidth and arcHeight instead.
		if(width/8>=height)
		canvas.drawRoundRect(new RectF(x, y, x+width, y+height), height / 2.0F, height, paint);
		else
			canvas.drawRoundRect(new RectF(x, y, x+width, y+height), arcWidth, arcHeight, paint);
	}

	@Override
	public void fillArc(int x, int y, int width, int height, int startAngle,
			int arcAngle) {
		paint.setStyle(Paint.Style.FILL);
		// useCenter=true fills a pie wedge; drawArc passes false so only the outline of the arc is
		// stroked.
		canvas.drawArc(new RectF(x,y,x+width,y+height),startAngle, arcAngle, true, paint);
		
	}

	@Override
	public void fillRect(int x, int y, int width, int height) {
		paint.setStyle(Paint.Style.FILL);
		canvas.drawRect(x,y,x+width,y+height,paint);
	}

	@Override
	public void fillRoundRect(int x, int y, int width, int height,
			int arcWidth, int arcHeight) {
		paint.setStyle(Paint.Style.FILL);
		if(width/8>=height)
			canvas.drawRoundRect(new RectF(x, y, x+width, y+height), height / 2.0F, height, paint);
			else
				canvas.drawRoundRect(new RectF(x, y, x+width, y+height), arcWidth, arcHeight, paint);
	}

	@Override
	public void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3) {
		// A fresh path stops earlier triangles from being redrawn; the seven-argument overload
		// resets and draws the shared path field.
		Path triangle = new Path();
		path = triangle;
		fillTriangle(x1,y1,x2,y2,x3,y3,getColor());

	}

	@Override
	public void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3,
			int triangleColor) {

		paint.setStyle(Paint.Style.FILL);
		paint.setColor(0xFF000000|triangleColor);
		path.reset();
		path.moveTo(x1,y1);
		path.lineTo(x2,y2);
		path.lineTo(x3,y3);
		path.close();
		canvas.drawPath(path,paint);
		paint.setColor(color);

	}
	
	@Override
	public int getClipHeight() {
		return canvas.getClipBounds().bottom-canvas.getClipBounds().top;
	}

	@Override
	public int getClipWidth() {
		return canvas.getClipBounds().right-canvas.getClipBounds().left;
	}

	@Override
	public int getClipX() {
		return canvas.getClipBounds().left;
	}

	@Override
	public int getClipY() {
		return canvas.getClipBounds().top;
	}

	@Override
	public int getColor() {
		return color;
	}

	@Override
	public Object getWrapped() {
		return canvas;
	}

	@Override
	public void setClip(int x, int y, int width, int height) {
		canvas.clipRect(x,y,x+width,y+height,Region.Op.INTERSECT);
		canvas.clipRect(x,y,x+width,y+height,Region.Op.UNION);
	}

	@Override
	public void setColor(int rgb) {
		// Forces full alpha. For example, 0x336699 becomes 0xFF336699, and any alpha bits in rgb
		// are overwritten.
		color = 0xFF000000|rgb;
		paint.setColor(color);

	}

	@Override
	public void setStrokeStyle(int style) {
		//Nothing to do, no native representation of this is available
	}

	@Override
	public void translate(int x, int y) {
		canvas.translate(x, y);
	}
	
	/**
	 * Determines the top left x,y of a line that is the length of dashWidth.<br/>
	 * Mostly this is useful for determining the top left to an image, given some anchor and x,y.
	 * 
	 * @param x x such that this x is translated to the top left, according to the anchor
	 * @param y y such that this y is translated to the top left, according to the anchor
	 * @param dashWidth the length of a line starting with an x,y passed in to this method
	 * @param dashHeight (Same purpose as the width). The height will usually be 1, 
	 * unless a particular sized bitmap is passed in (as is the case with DrawImage).
	 * @param anchor the anchor that x and y are relative to. For example, if Graphics.RIGHT is
	 * used, the line will be returned such that the top left to the object it represents would
	 * be at <br/>[(x - dashWidth), y]
	 * @return the 2 element array. index 0 is the x value of the top left, index 1 is the y value of the top
	 * left.
	 */
	protected int[] translateToTopLextXy(int x, int y, int dashWidth, int dashHeight, int anchor)
	{
		// 0x10 = TOP, 0x20 = BOTTOM, 2 = VCENTER
		if ((anchor & 0x10) != 0x10)
		{
			if ((anchor & 0x20) == 0x20)
			{	
				y -= dashHeight;
			}
			else if ((anchor & 2) == 2)
			{
				y -= dashHeight / 2;
			}
		}
	
		// 8 = RIGHT, 1 = HCENTER
		if ((anchor & 8) == 8)
		{
			x -= dashWidth;
		}
		else if ((anchor & 1) == 1)
		{
			// Odd sizes round toward the anchor, so a width of 21 shifts x by 10.
			x -= dashWidth / 2;
		}
	
		
		int[] ret = {x, y};
		return ret;
	}

}
