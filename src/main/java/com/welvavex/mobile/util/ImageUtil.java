package com.welvavex.mobile.util;

import com.welvavex.mobile.Application;
import com.welvavex.mobile.debug.Debug;
import com.welvavex.mobile.ui.GraphicsWrapper;
import com.welvavex.mobile.ui.ImageWrapper;
import com.welvavex.mobile.ui.resources.ResourceManager;

import java.io.IOException;
import java.util.Hashtable;

/**
 * Provides utilities to help work with images
 */
public class ImageUtil {
    /**
     * The cache of images
     */
    private static Hashtable rmsIsSlowImgCache = new Hashtable();

    /**
     * Remove all the images from the image cache
     */
    public synchronized static void clearImageCache() {
        // Later getCacheImage calls recreate each image from its path.
        rmsIsSlowImgCache.clear();
    }

    /**
     * Draws a radial Gradiant
     *
     * @param g           Graphics
     * @param startColor  int color to start gradiant from
     * @param endColor    int color to end gradiant with
     * @param toofarout   int how far should the gradiant go out
     * @param x           int top left corner of the circle/oval
     * @param y           int top left corner of the circle/oval
     * @param width       int width of the circle/oval
     * @param height      int height of the circle/oval
     * @param startArc    int arc angle to start at
     * @param filledArc   int arc angle to span
     */
    public static void drawRadialGradiant(GraphicsWrapper g, int startColor, int endColor, int toofarout,
                                          int x, int y,
                                          int width, int height, int startArc, int filledArc) {
        int temp = g.getColor();
        // Colours are read as 0xRRGGBB, e.g. 0x336699 gives R=51, G=102, B=153.
        int startR = (startColor / (256 * 256)) % 256;
        int startG = (startColor / (256)) % 256;
        int startB = (startColor / (1)) % 256;

        int endR = (endColor / (256 * 256)) % 256;
        int endG = (endColor / (256)) % 256;
        int endB = (endColor / (1)) % 256;

        int counter = 0;
        int topx = x;
        int topy = y;
        int bottomx = width;
        int bottomy = height;
        // One ring is drawn per step, each inset by 1 pixel on every side. A width of 100 with
        // toofarout 10 gives 40 rings, and a count of zero or less draws nothing.
        counter = bottomx / 2 - toofarout;
        for (int i = 0; i < counter; i++) {
            // This is linear interpolation by i/counter. Ring 0 is exactly startColor and the last
            // ring stops one step short of endColor.
            int endColor1 = 256 * 256 * (startR + (endR - startR) * i / counter) + 256 * (startG + (endG - startG) * i / counter) + (startB + (endB - startB) * i / counter);
            g.setColor(endColor1);
            g.fillArc(topx + i, topy + i, bottomx - i * 2, bottomy - i * 2, startArc, filledArc);
        }
        // Restores the caller's colour. drawVerticalGradient does not, and leaves the colour of
        // its last row.
        g.setColor(temp);
    }

    /**
     * Draws a Vertical Gradient
     *
     * @param g          Graphics
     * @param x1         int top left corner x
     * @param y1         int top left corner y
     * @param x2         int bottom right corner x
     * @param y2         int bottom right corner y
     * @param startColor int color to start the gradient
     * @param endColor   int color to end the gradient
     */
    public static void drawVerticalGradient(GraphicsWrapper g, int x1, int y1,
                                            int x2, int y2, int startColor, int endColor) {
        int topx = x1;
        int topy = y1;
        int bottomx = x2;
        int bottomy = y2;

        int counter = 0;
        int colorDepth = bottomy - topy;
        int upColorDepth = 0;

        int startR = (startColor / (256 * 256)) % 256;
        int startG = (startColor / (256)) % 256;
        int startB = (startColor / (1)) % 256;

        int endR = (endColor / (256 * 256)) % 256;
        int endG = (endColor / (256)) % 256;
        int endB = (endColor / (1)) % 256;


        int deltaR = endR - startR;
        int deltaG = endG - startG;
        int deltaB = endB - startB;
        // The height is split in two bands: the first counter rows fade from start to end, and the
        // remaining upColorDepth rows fade back to start. A height of 11 gives counter 6 and
        // upColorDepth 5.
        upColorDepth = colorDepth / 2;

        counter = colorDepth - upColorDepth;

        for (int i = 0; i < counter; i++) {

            int endColor1 = 256 * 256 * (startR + (deltaR) * i / counter) + 256 * (startG + (deltaG) * i / counter) + ((startB + (deltaB) * i / counter));

            g.setColor(endColor1);
            g.drawLine(topx, topy + i, bottomx, topy + i);
        }

        // For a height of 1, upColorDepth is 0 and this loop never runs, so it never divides by
        // zero.
        for (int i = 0; i < upColorDepth; i++) {

            int endColor1 = 256 * 256 * (endR - (deltaR) * i / upColorDepth) + 256 * (endG - (deltaG) * i / upColorDepth) + ((endB - (deltaB) * i / upColorDepth));
            g.setColor(endColor1);
            g.drawLine(topx, topy + i + counter, bottomx, topy + i + counter);
        }
    }

    /**
     * Gets an image that may already be cached.  If the image is not cached the path is used to create
     * one and then the image is cached and returned.  If the image cache does not contain the key path
     * and the image cannot be created, a sub unknown(missing) image is returned
     *
     * @param path String Key to look for in the image cache and if not found is used to create image
     * @return ImageWrapper Image from cache, new or sub image if not available
     */
    public static synchronized ImageWrapper getCacheImage(String path) {
        ImageWrapper image;
        // The cache is keyed by path, so a hit returns the same instance every time.
        if (rmsIsSlowImgCache.containsKey(path)) {
            image = (ImageWrapper) rmsIsSlowImgCache.get(path);
        } else {
            // create a new image if it has not already been cached
            try {

                // Only images created successfully are cached. On failure the fallback is returned
                // uncached, so a bad path is tried again on each call.
                image = Application.getPlatformProvider().createImage(path);
                //we cache any kind of image
                rmsIsSlowImgCache.put(path, image);

            } catch (IOException ioe) {
                Debug.debugWrite("IU::GCI -> caught: " + ioe + "  -> bad image path or data: " + path, true);
                try {
                    // The fallback order is the missing-image resource, then a blank 1x1 image.
                    image = Application.getPlatformProvider().createImage(ResourceManager.getString("img_icon_missing_img"));
                } catch (IOException ioe2) {
                    Debug.debugWrite("MMS::CON error creating missing image -> ioe2: " + ioe2.toString(), true);
                    image = Application.getPlatformProvider().createImage(1, 1);
                }
            }
        }

        return image;
    }

    /**
     * Returns the Iamge for the resource String defined by resourcePath
     *
     * @param imagePath String Key into the ResourceManager
     * @return ImageWrapper New Image or sub unknown(missing) image if not available
     */
    public static ImageWrapper getImage(String imagePath) {
        ImageWrapper image;
        try {
            // Unlike getCacheImage, imagePath is a ResourceManager key rather than a path, and
            // nothing is cached.
            image = Application.getPlatformProvider().createImage(ResourceManager.getString(imagePath));
        } catch (IOException ioe) {
            Debug.debugWrite("IU::GI error creating image: " + imagePath + " ioe1: " + ioe.toString(), true);
            try {
                image = Application.getPlatformProvider().createImage(ResourceManager.getString("img_icon_missing_img"));
            } catch (IOException ioe2) {
                Debug.debugWrite("IU::GI error creating missing image -> ioe2: " + ioe2.toString(), true);
                image = Application.getPlatformProvider().createImage(1, 1);
            }
        }

        return image;
    }

    /**
     * Makes an image that fits within the maximum height and width, retaining the aspect ration of the original.
     *
     * @param image     the image to resize
     * @param maxWidth  the maximum number of pixels that the image should take up horizontally
     * @param maxHeight the maximum number of pixels that the image should take up vertically
     * @param keepAlpha ignored; the resized image is always created without alpha
     * @return the resized image
     */
    public static ImageWrapper makeImageThatFits(ImageWrapper image, int maxWidth, int maxHeight, boolean keepAlpha) {
        // A null image is returned as null, and an image already within both bounds is returned
        // unchanged.
        if (image != null) {
            //if the image needs resizing
            if (image.getWidth() > maxWidth || image.getHeight() > maxHeight) {
                //calculate the width and height to make the icon out of the available space
                int width = image.getWidth() * 1000 / maxWidth;
                // Size-to-bound ratios are scaled by 1000. A 200x100 image into 50x50 gives 4000
                // and 2000, so maxHeight becomes 100*1000/4000 = 25 and the result is 50x25.
                int height = image.getHeight() * 1000 / maxHeight;
                if (width > height) {
                    // The dimension that overflows more keeps its bound, and the other is scaled
                    // by the same factor.
                    maxHeight = image.getHeight() * 1000 / width;
                } else {
                    maxWidth = image.getWidth() * 1000 / height;
                }

                //resize the image to fill the icon area
                image = resize(image, maxHeight, maxWidth, false);
            }
        }

        return image;
    }

    /**
     * Shrinks an image to the specified size using getRGB() and createImage().
     * <p>
     * Keep in mind that only shrinking is supported, so the newHeight and newWidth parameters must not
     * be greater than the size of the image.
     *
     * @param image     the image to resize
     * @param newHeight the new image height, in pixels
     * @param newWidth  the new image width, in pixels
     * @param keepAlpha if true, the alpha is retained from the original image in the resized image. Usually,
     *                  it is better to leave this false, as the cost of keeping the alpha data is significant
     *                  while the real use is limited.
     * @return the resized image
     * @throws IllegalArgumentException if newHeight or newWidth are greater than the old height or width
     */
    public static ImageWrapper resize(ImageWrapper image, int newHeight, int newWidth, boolean keepAlpha) {
        int oldWidth = image.getWidth();
        int oldHeight = image.getHeight();

        //check for invalid arguments
        if (newHeight > oldHeight || newWidth > oldWidth) {
            // Equal sizes are allowed. Only a larger target is rejected.
            throw new IllegalArgumentException("You can only shrink images.");
        }


        //ratios of old to new dimensions, scaled by 1000
        int xRatio = oldWidth * 1000 / newWidth;
        // Source column i maps to i*1000/xRatio. For 100 to 40 pixels, xRatio is 2500 and column 5
        // maps to 2. A new size of 0 divides by zero here.
        int yRatio = oldHeight * 1000 / newHeight;
        int[] row = new int[oldWidth];
        int[] newData = new int[newHeight * newWidth];
        int x = 0;
        int y = 0;

        //go through each line
        for (int j = 0; j < oldHeight; j++) {
            //integer math is exclusive: round down to allow conservative math
            if ((j * 1000 / yRatio) < y || y >= newHeight) {
                // Keeps only the first source row that maps to each target row, and skips
                // everything once newHeight rows are filled.
                continue;
            }
            //get the line
            image.getRGB(row, 0, oldWidth, 0, j, oldWidth, 1);

            x = 0;    //reset the x position for each line
            for (int i = 0; i < oldWidth; i++) {
                if ((i * 1000 / xRatio) < x) {
                    continue;
                }

                if (x >= newWidth) {
                    break;
                }
                int newIndex = (y) * newWidth + (x);

                // Stops before writing past the pixel array.
                if (newIndex >= newData.length) {
                    break;
                }
                newData[newIndex] = row[i];

                x++;
            }
            y++;
        }

        // keepAlpha is passed on to createImage and not applied to the copied pixels.
        return Application.getPlatformProvider().createImage(newData, newWidth, newHeight, keepAlpha);
    }
}
