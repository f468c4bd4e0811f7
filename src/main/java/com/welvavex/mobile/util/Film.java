package com.welvavex.mobile.util;

import com.welvavex.mobile.ui.GraphicsWrapper;
import com.welvavex.mobile.ui.ImageWrapper;

/**
 * Utility that lays a film over an image
 */
public class Film
{
    /**
     * Loaded once when the class initialises. The tiling loops step by these images' dimensions.
     */
    protected static ImageWrapper whiteout =
        ImageUtil.getCacheImage("/com/welvavex/mobile/images/whiteout.png");
    protected static ImageWrapper grayout =
        ImageUtil.getCacheImage("/com/welvavex/mobile/images/grayout.png");

    /**
     * Grays out the bounded rectangle by tiling the grayout image over it.
     */
    public static void grayOut(int originX, int originY, int width, int height, GraphicsWrapper g){

        // To tile out a bound we need these 2 variables...
        int i = originX, j = originY;
        // The division happens in int before wrapping in Double, so fractions are already gone:
        // height 100 over a 30-pixel image gives 3.
        Double d = new Double(height/grayout.getHeight());
        Double d2 = new Double(width/grayout.getWidth());
        int intHeight = Math.max(1, d.intValue());
        int intWidth = Math.max(1, d2.intValue());

        ImageWrapper grayTile = ImageUtil.resize(grayout, intHeight, intWidth, true);

        while (i < (originX + width)) {
            while (j < (originY + height)){
                // anchor 20 is top-left
                g.drawImage(grayTile, i, j, 20);
                j+=intHeight;
            }
            i+=intWidth;
            // Each new column restarts at originY.
            j = originY;
        }
    }

    /**
     * Grays out the area from the top-left corner to the given width and height
     */
    public static void grayOut(int width, int height, GraphicsWrapper g) {

        grayOut(0,0,width,height,g);
    }

    /**
     * Whites out the current screen
     * @param displayWidth
     * @param displayHeight
     * @param g
     */
    public static void whiteOut(int displayWidth, int displayHeight, GraphicsWrapper g){
        int imageHeight = Film.whiteout.getHeight();
        int startY = 0;

        int imageWidth = Film.whiteout.getWidth();
        int startX = 0;

        // Whole tiles are drawn from (0,0) until both dimensions are covered, so the last row and
        // column may overhang the edge. The whiteout image must have non-zero size, or the loops
        // never advance.
        while (displayWidth - startX > 0) {
            while ((displayHeight - startY) > 0) {
                // anchor 20 is top-left
                g.drawImage(Film.whiteout, startX, startY, 20);
                startY += imageHeight;
            }
            startX += imageWidth;
            startY = 0;
        }
    }
}
