package com.welvavex.mobile.ui;

import com.welvavex.mobile.util.XYCoordinates;

import java.util.Vector;

/**
 * The touch regions class is used to hold and test touchable regions
 */
public class TouchRegion {
	
	/**
	 * Start X of touchable region
	 */
	private int x = 0;

	/**
	 * Start Y of touchable region
	 */
	private int y = 0;
	
    /**
     * Width of this region 
     */
    private int regionWidth = -1;
    
    /**
     * Height of this region 
     */
    private int regionHeight = -1;

    /**
     * boolean that determines whether or not the image is touchable
     */
	private boolean touchable = true;

    
    /**
     * Constructs an empty touchable region
     *
     */
    public TouchRegion() {
    }

    /**
     * Constructs a touchable region starting at x, y of width/height
     *
     * @param x top left corner of touchable region
     * @param y top left corner of touchable region
     * @param width Width of touchable region
     * @param height Height of touchable region
     */
    public TouchRegion(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.regionWidth = width;
        this.regionHeight = height;
        this.touchable = true;
    }

    /**
     * Constructs a touchable region starting at x, y of width/height and with pointer sensitivity touchable
     *
     * @param x top left corner of touchable region
     * @param y top left corner of touchable region
     * @param width Width of touchable region
     * @param height Height of touchable region
     * @param touchable boolean that determines whether or not the image is touchable
     */
    public TouchRegion(int x, int y, int width, int height, boolean touchable) {
        this.x = x;
        this.y = y;
        this.regionWidth = width;
        this.regionHeight = height;
        this.touchable = touchable;
    }

	/**
	 * Constructs a touch region with no affected area
	 * @param touchable touchable?
	 */
	public TouchRegion(boolean touchable) {
		// Width and height stay -1, so contains is never true until a region is set.
		this.touchable = touchable;
	}

    /**
     * upOrDown is used to process the movement of a pointer on the screen.
     * Multiple investigators need to process the same data so it is kept here.
     * Tells whether vertical movement has occurred, returning 0, -1
     * or 1 for no movement, movement up or movement down.
     *
     * @param x - use x & y for the current x, y location
     * @param y - use x & y for the current x, y location
     * @param minimalPixelsForYMovement of pixels for a yChange to occur
     * @param vector - a single element vector used to hold the last known location
     * @param reset - restart tracking from the current location
     * @return index identifies the type and values shown below
     *    0=no movement, 1 = movement down, -1= movement up
     */
    public static int upOrDown(
            int x, int y, 
            int minimalPixelsForYMovement,
            Vector vector,
            boolean reset) 
    {
        // The vector's first element is the anchor point. It moves only on reset or once movement
        // reaches the threshold, so slow drags add up. With threshold 10 and anchor y = 100, 104
        // and 108 give 0, and 111 gives 1 and re-anchors at 111.
        int change = 0;
        int vecY = 0;
        int diffY = 0;
        
        if (!vector.isEmpty()){
            XYCoordinates currentLocation = (XYCoordinates) vector.firstElement();
            vecY = currentLocation.getY();
            diffY = (y-vecY);            
        }
        
        // A reset always returns 0 and restarts from the current point.
        if (reset){
            vector.removeAllElements();
            vector.addElement(new XYCoordinates(x,y));
            change = 0;
        }
        else {
            // The first call on an empty vector only records the point.
            if (vector.isEmpty()){
                vector.addElement(new XYCoordinates(x,y));
                change = 0;
            }
            else
            {
                // Only y is compared; x is stored but never tested.
                if(Math.abs(diffY) >=minimalPixelsForYMovement){
                    vector.removeAllElements();
                    vector.addElement(new XYCoordinates(x,y));
                    // Screen y grows downward, so a positive difference is downward movement.
                    if (diffY > 0 ){
                        change = 1;
                    }
                    else{
                        change = -1;
                    }
                }
                else {
                    change = 0;
                }
            }
        }
        return change;
    }
    
	/**
	 * Clears this touch region.
	 */
	public void clearRegion(){
		// The -1 sizes leave an empty range, so a cleared region matches no point.
		x = 0;
		y = 0;
		regionWidth = -1;
		regionHeight = -1;
	}
	
    /**
     * Check if the given pointer coordinates are within this region's boundaries.
     *
     * @param pointerX The x location of the pointer.
     * @param pointerY The y location of the pointer.
     * @return If the pointer falls inside or outside of the region.
     */
    public boolean contains(int pointerX, int pointerY) {
        boolean inside = false;
        
        // Edges are inclusive: x = 5 with width 10 matches 5 through 15, eleven pixels. A region
        // that is not touchable never matches.
        if ((pointerX >= x) && (pointerX <= (x + regionWidth)) && (pointerY >= y) && (pointerY <= (y + regionHeight)) && (touchable)) {
        	inside = true;
        }
        return inside;
    }

    /**
     * draws the outline for this region
     * @param graphicsWrapper
     */
    public void drawRegion(GraphicsWrapper graphicsWrapper){
    	graphicsWrapper.drawRect(x, y, regionWidth, regionHeight);
    }
    
    /**
     * fills the outline for this region
     * @param graphicsWrapper
     */
    public void fillRegion(GraphicsWrapper graphicsWrapper){
    	graphicsWrapper.fillRect(x, y, regionWidth, regionHeight);
    }
    
    /**
     * get the region's height
     * @return
     */
    public int getRegionHeight() {
        return regionHeight;
    }

    /**
     * get the region's width
     * @return
     */
    public int getRegionWidth() {
        return regionWidth;
    }
    
    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }
    
	/**
	 * @return Is this touchable?
	 */
	public boolean isTouchable() {
		return touchable;
	}

    /**
     * Updates the TouchRegion with new values
     * @param x left
     * @param y top
     * @param width width
     * @param height height
     */
    public void setRegion(int x, int y, int width,
            int height
    ) {
        // Leaves the touchable flag as it was.
        this.x = x;
        this.y = y;
        this.regionWidth = width;
        this.regionHeight = height;
    }

    /**
     * Sets the region's height
     * 
     * @param height height
     */
    public void setRegionHeight(int height) {
        this.regionHeight = height;
    }

    /**
     * Sets the region's width
     * 
     * @param width width
     */
    public void setRegionWidth(int width) {
        this.regionWidth = width;
    }

    /**
     * Sets the pointer sensitivity of this image on the screen
     * @param sensitivity if true, the pointer events can be applied to this image.  If false, pointer events go to the widget below this widget's
     */
    public void setSensitivity(boolean sensitivity) {
        // False makes contains always fail while keeping the bounds.
        this.touchable = sensitivity;
    }

    /**
     * Sets the X value for the region
     * @param x
     */
    public void setX(int x) {
        this.x = x;
    }

    /**
     * Sets the Y value for the region
     * @param y
     */
    public void setY(int y) {
        this.y = y;
    }
    
}
