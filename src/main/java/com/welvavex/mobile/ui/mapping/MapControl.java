package com.welvavex.mobile.ui.mapping;

import com.welvavex.mobile.Application;
import com.welvavex.mobile.config.ConfigurationManager;
import com.welvavex.mobile.debug.Debug;
import com.welvavex.mobile.geodetic.GeodeticCoordinate;
import com.welvavex.mobile.geodetic.GeodeticUtil;
import com.welvavex.mobile.gps.GpsFixData;
import com.welvavex.mobile.keys.Keys;
import com.welvavex.mobile.ui.GraphicsWrapper;
import com.welvavex.mobile.ui.ImageWrapper;
import com.welvavex.mobile.ui.LayoutInfo;
import com.welvavex.mobile.ui.Pixel;
import com.welvavex.mobile.ui.StyleSheet;
import com.welvavex.mobile.ui.TouchRegion;
import com.welvavex.mobile.ui.Widget;
import com.welvavex.mobile.ui.font.CustomFont;
import com.welvavex.mobile.ui.resources.ResourceManager;
import com.welvavex.mobile.ui.throwing.Thrower;
import com.welvavex.mobile.util.ImageUtil;

import java.util.Vector;

/**
 * Map control that provides a scrollable map with tiles and command buttons 
 */
public class MapControl implements Widget {
	/** Status identifier that the map is not ready to be drawn. */
	static public final int STATUS_NOT_READY = 0;

	/** Status identifier that the map is ready to be drawn. */
	static public final int STATUS_READY = 1;

	/** Status identifier that the map is getting a view. */
	static public final int STATUS_GETTING_MAP = 2;
	
	/** Minimum zoom level */
	static public final int MIN_ZOOM_LEVEL = 1;
	
	/** Maximum zoom level */
	static public final int MAX_ZOOM_LEVEL = 23;

	/** Meters to millimeters */
	static public final int M_TO_MM = 1000;
	
	/** Index of latitude */
	static final int LAT_IDX = 0;
	
	/** Index of longitude */
	static final int LNG_IDX = 1;
	
	/** Index of x */
	static final int X_IDX = 0;
	
	/** Index of y */
	static final int Y_IDX = 1;

	/** Pixels moved per arrow key pan */
	private static final int PAN_DELTA = 20;

	/** Left coordinate of map */
	public int left;

	/** Top of map */
	public int top;

	/** Width of map */
	public int width;

	/** Height of map */
	public int height;
	
	/** Map type*/
	protected char mapType;
	
	/** Tile overlay */
	public MapTileOverlay mapTileOverlay;
	
	/** Centered latitude of the map */
	double centerLat;
	
	/** Centered longitude of the map */
	double centerLng;
	
	/** Detail (zoom) level of the map */
	public int levelOfDetail;

	/** X where pointer last pressed */
	private int lastPressedX;
	
	/** Y where pointer last pressed */
	private int lastPressedY;

	/**
	 * Drag state captured in widgetPointerPressed. Each drag step is measured from this fixed
	 * start, not from the previous step, so integer rounding does not build up over a long drag.
	 */
	private int dragStartCenterAbsX;
	private int dragStartCenterAbsY;
	private int dragStartX;
	private int dragStartY;
	private int dragLevelOfDetail;
	
	GeodeticCoordinate dragStartCoord;

	/** Map status */
	protected int status = STATUS_NOT_READY;

	/** List of overlays */
	protected Vector overlays = new Vector();

	/** Zoom in region */
	private TouchRegion zoomInRegion = new TouchRegion();
	
	/** Zoom out region */
	private TouchRegion zoomOutRegion = new TouchRegion();
	
	/** My location region */
	private TouchRegion myLocationRegion = new TouchRegion();
	
	/** Pan region */
	private TouchRegion panRegion = new TouchRegion();
	
	/** Crosshair image */
	private ImageWrapper crosshairImage;
	
	/** Fonts */
	private CustomFont font = StyleSheet.FontBlack;
	private CustomFont fontInverse = StyleSheet.FontWhite;
	private CustomFont smallFont = StyleSheet.FontSmallBlack;
	private CustomFont smallFontInverse = StyleSheet.FontSmallWhite;

	/** Zoom in touched flag */
	private boolean zoomInTouched;
	
	/** Zoom out touched flag */
	private boolean zoomOutTouched;

	/** My location touched flag */
	private boolean myLocationTouched;

	/**
	 * In this class it only chooses which location icon is drawn.
	 */
	private boolean followMe;
	private boolean isPanning;
	
	/** Flag to indicate whether the MapControl is active or not */
	private boolean active = false;
	private boolean supportsTouch = Application.getPlatformProvider().supportsTouchEvents();
	private boolean isAndroid = ConfigurationManager.isAndroid.get(); 

	/**
	 * Cleared on press and release.
	 */
	private boolean isDragging = false;
	
	/** Flag to indicate whether to enable the my location icon */
	private boolean showMyLocationIcon = true;

	/**
	 * Read when the location button is activated. It can be null or BAD_FIX, and then the tap is
	 * ignored.
	 */
	private GpsFixData currentLocation;

	/** Flag to indicate whether the map view has been set */
	protected boolean viewIsSet = false;
	
	/** Flag to indicate whether the crosshair should show */
	public boolean showCrossHair = true;

	
	private final static int MAX_THROWS = 12;
	
	/** Inertial throw physics engine */
	private Thrower thrower;

	
	/**
	 * Constructor
	 */
	public MapControl() {
		// Only the first character of the stored type is used, so the stored value must not be
		// empty.
		mapType = ConfigurationManager.Maps.lastMapType.get().charAt(0);
		// Tile overlay that draws the map imagery
		mapTileOverlay = new MapTileOverlay();
		crosshairImage = ImageUtil.getImage("img_icon_maps_crosshair");
		thrower = new Thrower(this);
		thrower.setThrowLimit(MAX_THROWS);
	}
	
	/**
	 * Draw all the standard controls
	 * @param g
	 * @param left
	 * @param top
	 * @param width
	 * @param height
	 */
	private void drawControls(GraphicsWrapper g, int left, int top, int width, int height) {
		// Touch platforms get wider margins around the buttons.
		int spacing = (supportsTouch) ? 13 : 8;
		ImageWrapper zoomInOnImage = null;
		ImageWrapper zoomOutOnImage = null;
		ImageWrapper myLocationImage = null;
		ImageWrapper myLocationOnImage = null;
		ImageWrapper zoomInImage;
		ImageWrapper zoomOutImage;
		
		if (isAndroid) {
			zoomInImage = ImageUtil.getCacheImage(ResourceManager.getString("img_icon_g_zoomin"));
			zoomOutImage = ImageUtil.getCacheImage(ResourceManager.getString("img_icon_g_zoomout"));
			zoomInOnImage = ImageUtil.getCacheImage(ResourceManager.getString("img_icon_g_zoomin_on"));
			zoomOutOnImage = ImageUtil.getCacheImage(ResourceManager.getString("img_icon_g_zoomout_on"));
			myLocationImage = ImageUtil.getCacheImage(ResourceManager.getString("img_icon_g_myLocation"));
			myLocationOnImage = ImageUtil.getCacheImage(ResourceManager.getString("img_icon_g_myLocation_on"));
		} else {
			zoomInImage = ImageUtil.getCacheImage(ResourceManager.getString("img_icon_zoomin"));
			zoomOutImage = ImageUtil.getCacheImage(ResourceManager.getString("img_icon_zoomout"));
		}

		int buttonX = left + width - spacing;
		int buttonY = top + spacing;
		int pad = 3;
		if(supportsTouch) {
			g.setColor(StyleSheet.ColorTouchIconBackgroundActive);
			pad = 6;
			if (isAndroid) {
				// On Android both zoom buttons share x = width / 2. Zoom-out is right-anchored and
				// zoom-in left-anchored, so they sit on either side of the middle.
				buttonX = (width / 2) ;
				// This places the Android buttons above the bottom label margin and one line of
				// the default font.
				buttonY = top + height - StyleSheet.MarginLabel - StyleSheet.FontDefault.getHeight() - zoomInImage.getHeight() - spacing;
			}
		}
		
		// Touch regions are only positioned while painting. Hit tests therefore use the geometry
		// from the last paint.
		if(supportsTouch && zoomOutImage != null) {
			// The zoom-out image is right-anchored at buttonX, so its region extends leftward from
			// buttonX by the image width plus padding.
			zoomOutRegion.setX(buttonX - zoomOutImage.getWidth() - pad);
			zoomOutRegion.setY(buttonY - pad);
			zoomOutRegion.setRegionWidth(zoomOutImage.getWidth() + (pad * 2));
			zoomOutRegion.setRegionHeight(zoomOutImage.getHeight() + (pad * 2));
		}

		// Anchor 24 = right | top
		if (isAndroid) {
			if(zoomOutTouched && zoomOutOnImage != null) {
				g.drawImage(zoomOutOnImage, buttonX, buttonY, 24);
			} else {
				g.drawImage(zoomOutImage, buttonX, buttonY, 24);
			}
		} else 	if (zoomOutImage != null) {
			if(supportsTouch) {
				if(zoomOutTouched) {
					zoomOutRegion.fillRegion(g);
				} else {
					zoomOutRegion.drawRegion(g);
				} 
			}
			g.drawImage(zoomOutImage, buttonX, buttonY, 24);
		}

		if (!isAndroid) {
			// Off Android, zoom-out stays at the top-right and zoom-in moves to the top-left.
			buttonX = left + spacing;
		}
		
		if(supportsTouch && zoomInImage != null) {
			zoomInRegion.setX(buttonX - pad);
			zoomInRegion.setY(buttonY - pad);
			zoomInRegion.setRegionWidth(zoomInImage.getWidth() + (pad * 2));
			zoomInRegion.setRegionHeight(zoomInImage.getHeight() + (pad * 2));
		}

		// Anchor 20 = left | top
		if (isAndroid) {
			int zoomInButtonX = (width / 2);
			if(zoomInTouched && zoomInOnImage != null) {
				g.drawImage(zoomInOnImage, zoomInButtonX, buttonY, 20);
			} else {
				g.drawImage(zoomInImage, zoomInButtonX, buttonY, 20);
			}
		} else 	if (zoomInImage != null) {
			if(supportsTouch) {
				if(zoomInTouched) {
					zoomInRegion.fillRegion(g);
				} else {
					zoomInRegion.drawRegion(g);
				} 
			}
			g.drawImage(zoomInImage, buttonX, buttonY, 20);
		}

		if (showMyLocationIcon) {
			// myLocationImage is only loaded on Android, so elsewhere this region is never
			// positioned.
			if (supportsTouch && myLocationImage != null) {
				myLocationRegion.setX(left);
				myLocationRegion.setY(top);
				myLocationRegion.setRegionWidth(myLocationImage.getWidth() + (pad * 2));
				myLocationRegion.setRegionHeight(myLocationImage.getHeight() + (pad * 2));
			}

			if (myLocationTouched) {
				g.setColor(StyleSheet.ColorMenuBorder);
				g.fillRect(myLocationRegion.getX(), myLocationRegion.getY(), myLocationRegion.getRegionWidth(), myLocationRegion.getRegionHeight());
			}

			// The highlighted icon shows while follow-me is on or while the button is held.
			if((followMe || myLocationTouched) && myLocationOnImage != null) {
				g.drawImage(myLocationOnImage, left + pad, top + pad, 20);
			} else if (myLocationImage != null) {

				g.drawImage(myLocationImage, left + pad, top + pad, 20);
			}
		}
		
		
		// Covers the whole map. widgetPointerPressed tests it after the buttons.
		panRegion.setX(left);
		panRegion.setY(top);
		panRegion.setRegionWidth(width);
		panRegion.setRegionHeight(height);
		
	}

	/**
	 * Draws text outlined with an inverse colored font
	 * @param text String to draw
	 * @param g Graphics context
	 * @param x Left coordinate
	 * @param y Top of font
	 * @param anchor anchor
	 * @param small flag to control small font
	 */
	private void drawHighlightedText(String text, GraphicsWrapper g, int x, int y, int anchor, boolean small) {
		CustomFont f = font;
		CustomFont inverse = fontInverse;

		if (small) {
			f = smallFont;
			inverse = smallFontInverse;
		}

		// Draw highlight
		inverse.drawString(g, text, x - 1, y, anchor);
		inverse.drawString(g, text, x + 1, y, anchor);
		inverse.drawString(g, text, x, y - 1, anchor);
		inverse.drawString(g, text, x, y + 1, anchor);

		// Draw main font over highlight
		f.drawString(g, text, x, y, anchor);
	}

	/**
	 * Gets the detail level based on the maximum width and height specified 
	 * and the lat/long bounds specified.
	 * The detail level returned will be the most zoomed in allowed.
	 * 
	 * @param maxDrawWidth maximum width
	 * @param maxDrawHeight maximum height
	 * @param minLat minimum latitude (south)
	 * @param minLng minimum longitude (west)
	 * @param maxLat maximum latitude (north)
	 * @param maxLng maximum longitude (east)
	 * @return fits within the maximum dimensions specified
	 */
	public static int getEncompassingDetailLevel(int maxDrawWidth, int maxDrawHeight, double minLat, double minLng, double maxLat, double maxLng) {
		boolean fits = false;
		int level = MAX_ZOOM_LEVEL;

		// Searches from the most zoomed-in level outward. If nothing fits down to level 2, the
		// result is MIN_ZOOM_LEVEL.
		while (level > MIN_ZOOM_LEVEL && !fits) {
			// The north-west corner (maxLat, minLng) gives the smallest pixel x and y, because
			// pixel y grows southward. The south-east corner gives the largest, so dx and dy are
			// the bounds' size in pixels.
			Pixel min = TileSystem.LatLongToPixelXY(maxLat, minLng, level);
			Pixel max = TileSystem.LatLongToPixelXY(minLat, maxLng, level);
			int dx = max.x - min.x;
			int dy = max.y - min.y;

			if (dx <= maxDrawWidth && dy <= maxDrawHeight) {
				fits = true;
			} else {
				level--;
			}
		}
		return level;
	}
	
	/**
	 * Gets the lat/lng corresponding to the specific point
	 * @param x left
	 * @param y top
	 */
	private GeodeticCoordinate getGeodeticCoordinate(int x, int y) {
		return TileSystem.PixelXYToLatLong(viewXToAbsoluteX(x), viewYToAbsoluteY(y), levelOfDetail);
	}
	
	/**
	 * Pan by specific number of pixels
	 * @param dy y
	 * @param dx x
	 */
	private void pan(int dy, int dx) {
		// Before layout has run, panning is ignored.
		if (status == STATUS_READY) {
			// Get x/y center coordinates relative to upper-left corner
			Pixel centerPixel = TileSystem.LatLongToPixelXY(centerLat, centerLng, levelOfDetail);

			// Pixel y grows downward, so a positive dy lowers the y value and moves the center
			// north. Note that dy comes before dx in the parameter list.
			GeodeticCoordinate coord = TileSystem.PixelXYToLatLong(centerPixel.x + dx, centerPixel.y - dy, levelOfDetail);
			centerLat = coord.getLatitude();
			centerLng = coord.getLongitude();
		}
	}

	/**
	 * Takes absolute x and converts to view x
	 * @param absoluteX
	 * @return view x
	 */
	public int absoluteXToViewX(int absoluteX) {
		// The view's left edge sits at the center pixel minus half the width. For example, with
		// center.x 1000 and width 240 the left edge is 880, so absolute 900 gives view 20. This
		// result does not include the left offset.
		Pixel center = TileSystem.LatLongToPixelXY(centerLat, centerLng, levelOfDetail);
		int viewX = absoluteX - (center.x - (width / 2));
		return viewX;
	}

	/**
	 * Takes absolute y and converts to view y
	 * @param absoluteY
	 * @return view y
	 */
	public int absoluteYToViewY(int absoluteY) {
		Pixel center = TileSystem.LatLongToPixelXY(centerLat, centerLng, levelOfDetail);
		int viewY = absoluteY - (center.y - (height / 2));
		return viewY;
	}

	/**
	 * Adds the specified overlay to the control
	 * @param overlay
	 */
	public void addOverlay(MapOverlay overlay) {
		overlays.addElement(overlay);
	}
	
	/**
	 * Returns true if any of the control zoom buttons are touched.
	 * @return boolean true if a touch is consumed.
	 */
	public boolean controlsTouched() {
		// True from a button press until the next pointer release or activation clears the flags.
		return zoomInTouched || zoomOutTouched || myLocationTouched;
	}

	/**
	 * Returns true if a point passed is part of the map controls.
	 * @return boolean true if a touch is consumed.
	 */
	public boolean controlsTouched(int x, int y) {
		return zoomInRegion.contains(x , y) || zoomOutRegion.contains(x , y) || myLocationRegion.contains(x , y);
	}
	
	/**
	 * Disables the GPS icon
	 */
	public void disableMyLocation() {
		this.showMyLocationIcon = false;
	}
	
	/**
	 * Enables the GPS icon
	 */
	public void enableMyLocation() {
		this.showMyLocationIcon = true;
	}

	/**
	 * Gets the detail level used to draw the map
	 * @return detail level used to draw map
	 */
	public int getDetailLevel() {
		return levelOfDetail;
	}

	/**
	 * Get last position pressed on the map.
	 * 
	 * @return the lat/lng points
	 */
	public GeodeticCoordinate getLastPressedPosition() {
		Debug.debugWrite("getLastPressedPosition() abs x=" + lastPressedX + " abs y=" + lastPressedY +
				" left=" + left + " top=" + top + " poi.x=" + (lastPressedX-left) + " poi.y=" + (lastPressedY-top));
		// Removes the map's left/top offset so the point is in view coordinates, which is what
		// getPosition expects.
		GeodeticCoordinate coord = getPosition(lastPressedX - left, lastPressedY - top);
		return coord;
	}

	/**
	 * Gets the map type being used to draw imagery
	 * @return map type being used to draw imagery
	 */
	public char getMapType() {
		return mapType;
	}
	
	/**
	 * Converts a lat/lng point to an on screen point
	 * @param latitude 
	 * @param longitude 
	 * @return the given lat/lng point as an on screen point
	 */
	public Pixel getPixelCoordinate(double latitude, double longitude) {
		// Convert lat lng to x y
		Pixel point = TileSystem.LatLongToPixelXY(latitude, longitude, levelOfDetail);
		
		// Get the position pixel coordinates of center
		Pixel pCenter = TileSystem.LatLongToPixelXY(centerLat, centerLng, levelOfDetail);
		// subtract center of screen and center of position to get relative position
		Pixel ret = new Pixel(point.x - (pCenter.x - (width / 2)), 
								point.y - (pCenter.y - (height / 2)));
		return ret;
	}

	/**
	 * Get the geodetic coordinate corresponding to the specified coordinates
	 * @param viewX left coordinate of specified point
	 * @param viewY top coordinate of specified point
	 * @return geodetic coordinate corresponding to the specified coordinates
	 */
	public GeodeticCoordinate getPosition(int viewX, int viewY) {
		return TileSystem.PixelXYToLatLong(viewXToAbsoluteX(viewX), viewYToAbsoluteY(viewY), levelOfDetail);
	}

	/**
	 * Gets the view center latitude
	 * @return view center latitude
	 */
	public double getViewCenterLat() {
		return centerLat;
	}

	/**
	 * Gets the view center longitude
	 * @return view center longitude
	 */
	public double getViewCenterLng() {
		return centerLng;
	}

	/**
	 * Gets the y offset in pixels the widget requires. In this case map control always returns half its height
	 *
	 * @return y offset in pixels
	 */
	@Override
	public int getYOffset() {
		return height / 2;
	}
	
	@Override
	public boolean isActive() {
		return this.active;
	}

	/**
	 * Layout the control based on display specs
	 * @param left Left coordinate of map
	 * @param top Top coordinate of map
	 * @param width Width in pixels
	 * @param height Height in pixels
	 */
	public void layout(int left, int top, int width, int height) {
		this.left = left;
		this.top = top;
		this.width = width;
		this.height = height;
		// Pan and drag stay inert until this has run once.
		this.status = STATUS_READY;
	}

	/**
	 * Paints the map
	 * @param g graphics context
	 * @param left left of map
	 * @param top top of map
	 * @param width width of map
	 * @param height height of map
	 */
	@Override
	public LayoutInfo paint(GraphicsWrapper g, int left, int top, int width, int height) {
		// A tile failure is logged and painting continues, so the other overlays, controls and
		// scale bar are still drawn. The other overlays are not guarded this way.
		try {
			// First make sure imagery gets drawn
			mapTileOverlay.paintMapOverlay(this, g, left, top, width, height, centerLat, centerLng, levelOfDetail, false);
		} catch (Exception e) {
			Debug.debugWrite("Tile Overlay Exception:" + e.toString(), true);
		}
		// Draw all the other overlays
		for (int i = 0; i < overlays.size(); i++) {
			MapOverlay mo = (MapOverlay)overlays.elementAt(i);
			mo.paintMapOverlay(this, g, left, top, width, height, centerLat, centerLng, levelOfDetail, false);
		}

		int textX = left + StyleSheet.MarginLabel;
		int textY = top + height - StyleSheet.MarginLabel;

		// Draw controls when active
		if (active || supportsTouch) {
			drawControls(g, left, top, width, height);
		}
		// Draw highlighted font, anchor 36 = bottom | left
		if (!active && !ConfigurationManager.isAndroid.get() && !supportsTouch) {
			String text = ResourceManager.getString("selectLabel") + ": " + ResourceManager.getString("controlMap");
			drawHighlightedText(text, g, textX, textY, 36, true);
		}

		int h = font.getBaselinePosition() + 2;
		

		double groundRes = TileSystem.GroundResolution(centerLat, levelOfDetail);
		
		
		// Draw cross-hair
		if (!supportsTouch && active && crosshairImage != null && showCrossHair) {
			try {
				// Draw centered
				g.drawImage(crosshairImage, (width - crosshairImage.getWidth()) / 2 + left, (height - crosshairImage.getHeight()) / 2 + top, 20);
			} catch (Throwable e) {
				Debug.debugWrite("Exception drawing crosshair: " + e.toString(), true);
			}
		}

		// Draw scale bar
		final double bars = 1.0;
		// The scale bar is 30 pixels wide. Its label is the ground distance those pixels cover: at
		// 2.5 m per pixel, 30 pixels gives 75 m.
		final int width1x = (int)bars * 30;
		final int barHeight = 7;
		final int space = 2;
		final int edge = 3;

		String label = GeodeticUtil.getDisplayDistance(groundRes * width1x, true, ConfigurationManager.unitSystem.get());

		// The outline adds 2 pixels, so the box is 32 by 9.
		int totalWidth = width1x + space;
		int totalHeight = barHeight + space;
		int scaleLeft = left + width - StyleSheet.MarginLabel - totalWidth;
		// Room of one font line plus 2 pixels is left under the bar for the label, which is drawn
		// top-anchored at the bar's bottom edge.
		int scaleTop = top + height - StyleSheet.MarginLabel - totalHeight - h;

		// Draw background
		g.setColor(StyleSheet.ColorWhite);
		// White left and right edges and a bottom strip form a backing for the black bracket drawn
		// next.
		g.fillRect(scaleLeft, scaleTop, edge, totalHeight);
		g.fillRect(scaleLeft + totalWidth - edge, scaleTop, edge, totalHeight);
		g.fillRect(scaleLeft, scaleTop + totalHeight - edge, totalWidth, edge);

		// Draw black
		g.setColor(StyleSheet.ColorBlack);
		g.drawLine(scaleLeft + 1, scaleTop + totalHeight - 2, scaleLeft + totalWidth - 2, scaleTop + totalHeight - 2);

		g.drawLine(scaleLeft + 1, scaleTop + 1, scaleLeft + 1, scaleTop + totalHeight - 2);
		g.drawLine(scaleLeft + totalWidth - 2, scaleTop + 1, scaleLeft + totalWidth - 2, scaleTop + totalHeight - 2);

		// Anchor 24 = right | top
		drawHighlightedText(label, g, scaleLeft + totalWidth, scaleTop + totalHeight, 24, false);
		
		return new LayoutInfo(top, left, width, height);
	}

	/**
	 * Pans down
	 */
	public void panDown() {
		pan(-PAN_DELTA, 0);
	}

	/**
	 * Pans left
	 */
	public void panLeft() {
		pan(0, -PAN_DELTA);
	}

	/**
	 * Pans right
	 */
	public void panRight() {
		pan(0, PAN_DELTA);
	}

	/**
	 * Pans up
	 */
	public void panUp() {
		pan(PAN_DELTA, 0);
	}

	/**
	 * Removes all overlays
	 */
	public void removeAllOverlays() {
		overlays.removeAllElements();
	}

	/**
	 * Removes the specified overlay
	 * @param overlay overlay to remove
	 */
	public void removeOverlay(MapOverlay overlay) {
		overlays.removeElement(overlay);
	}

	/**
	 * Sets whether the map control is active
	 * @param active flag to indicate whether the map control is active
	 */
	@Override
	public void setActive(boolean active) {
		this.active = active;
	}

	public void setCurrentLocation(GpsFixData location) {
		this.currentLocation = location;
	}

	public void setFollowMeMode(boolean setIt) {
		this.followMe = setIt;
	}

	/**
	 * Sets the map type to use to draw imagery
	 * @param mapType map type to use
	 */
	public void setMapType(char mapType) {
		// The choice is saved so the next MapControl starts with this type.
		this.mapType = mapType;
		ConfigurationManager.Maps.lastMapType.set(String.valueOf(mapType));
		// Repaint to use new map type
		Application.repaint();
	}

	/**
	 * Sets the view centered on and encompassing the specified lat/lng bounds
	 * @param minLat minimum latitude (south)
	 * @param minLng minimum longitude (west)
	 * @param maxLat maximum latitude (north)
	 * @param maxLng maximum longitude (east)
	 */
	public void setView(char mapType, double minLat, double minLng, double maxLat, double maxLng) {
		// Centers on the midpoint of the bounds. The zoom is capped at 15, and any failure falls
		// back to 0,0 at level 15.
		double refLat = minLat + (maxLat - minLat) / 2.0;
		double refLng = minLng + (maxLng - minLng) / 2.0;

		try {
			int zoomLevel = getEncompassingDetailLevel(this.width, this.height, minLat, minLng, maxLat, maxLng);
			// Impose zoom level limit          
			if (zoomLevel > 15) {
				zoomLevel = 15;
			}
			setView(mapType, refLat, refLng, zoomLevel);
		} catch (Throwable e) {
			Debug.debugWrite("Exception in setView:" + e.toString());
			setView(mapType, 0.0, 0.0, 15);
		}
	}

	/**
	 * Sets the view specified by the center lat/lng specified and the zoom level.
	 * 
	 * @param aCenterLat center latitude 
	 * @param aCenterLng center longitude
	 * @param zoomLevel zoom level
	 */
	public synchronized void setView(char mapType, double aCenterLat, double aCenterLng, int zoomLevel) {
		// Clamps the zoom to the range MIN_ZOOM_LEVEL to MAX_ZOOM_LEVEL. Unlike setMapType, this
		// neither stores the map type in configuration nor repaints.
		if (zoomLevel > MAX_ZOOM_LEVEL) {
			zoomLevel = MAX_ZOOM_LEVEL;
		}

		if (zoomLevel < MIN_ZOOM_LEVEL) {
			zoomLevel = MIN_ZOOM_LEVEL;
		}

		centerLat = aCenterLat;
		centerLng = aCenterLng;
		levelOfDetail = zoomLevel;
		
		this.mapType = mapType;
	}

	/**
	 * Centers the map on the specified position, keeping the current map type and zoom level.
	 * 
	 * @param lat latitude of position
	 * @param lng longitude of position
	 */
	public synchronized void setView(double lat, double lng) {
		this.setView(mapType, lat, lng, levelOfDetail);
	}
	
	/**
	 * Takes x and converts to absolute x
	 * @param viewX
	 * @return absolute x
	 */
	public int viewXToAbsoluteX(int viewX) {
		// This is the inverse of absoluteXToViewX. View 20 with center.x 1000 and width 240 gives
		// absolute 900.
		Pixel center = TileSystem.LatLongToPixelXY(centerLat, centerLng, levelOfDetail);
		int absoluteX = viewX + (center.x - (width / 2));
		return absoluteX;
	}

	/**
	 * Takes y and converts to absolute y
	 * @param viewY
	 * @return absolute y
	 */
	public int viewYToAbsoluteY(int viewY) {
		Pixel center = TileSystem.LatLongToPixelXY(centerLat, centerLng, levelOfDetail);
		int absoluteY = viewY + (center.y - (height / 2));
		return absoluteY;
	}
	
	@Override
	public boolean widgetKeyPressed(int keyCode) {
		boolean untouched = true;
		// Keys are ignored while the map is inactive. A repaint happens only when a key was
		// consumed.
		if (active) {
			// Actions 27 and 29 are zoom in and zoom out
			if(Keys.performsAction(Keys.ACTION_CUSTOM_1, keyCode)) {
				zoomIn();
				untouched = false;
			} else if(Keys.performsAction(Keys.ACTION_CUSTOM_3, keyCode)) {
				zoomOut();
				untouched = false;
			} else if(keyCode == Keys.KEY_CODE_UP.keyCode) {
				panUp();
				untouched = false;
			} else if(keyCode == Keys.KEY_CODE_LEFT.keyCode) {
				panLeft();
				untouched = false;
			} else if(keyCode == Keys.KEY_CODE_RIGHT.keyCode) {
				panRight();
				untouched = false;
			} else if(keyCode == Keys.KEY_CODE_DOWN.keyCode) {
				panDown();
				untouched = false;
			}
		}
		if(!untouched) {
			Application.repaint();
		}
		return !untouched;
	}

	@Override
	public boolean widgetKeyReleased(int keyCode) {
		return false;
	}

	@Override
	public boolean widgetKeyRepeated(int keyCode) {
		return false;
	}

	@Override
	public boolean widgetPointerActivated(int x, int y) {
		boolean handled = false;

		// Pressed-state flags are cleared first so the button images switch back on the next
		// paint, even when nothing is handled.
		zoomOutTouched = false;
		zoomInTouched = false;
		myLocationTouched = false;

		if (!isDragging) {

			// A press that lands during a running throw is forwarded to the thrower.
			if(thrower.isRunning()) {
				thrower.press(x, y);
			}
			if(zoomInRegion.contains(x, y)) {
				zoomIn();
				handled = true;
			} else if(zoomOutRegion.contains(x, y)) {
				zoomOut();
				handled = true;
			} else if (myLocationRegion.contains(x , y)) {
				// Without a usable fix the touch is not consumed and the view does not move.
				if (currentLocation != null && currentLocation != GpsFixData.BAD_FIX) {
					this.setView(currentLocation.getLatitude(), currentLocation.getLongitude());
					handled = true;
				}
			} 

			if (handled) {
				Application.repaint();
			}

		}
		return handled;
	}

	/**
	 * Pointer dragged event. Paints the screen 
	 */
	@Override
	public boolean widgetPointerDragged(int x, int y) {
		boolean handled = false;
		
		// No longer pressed or dragging
		zoomOutTouched = false;
		zoomInTouched = false;
		
		if(isPanning || thrower.isRunning()) {
			// Nothing moves until layout has set STATUS_READY, but the move is still reported as
			// handled.
			if (status == STATUS_READY) {

				int dragX = left + x;
				int dragY = top + y;

				// Panning map
				GeodeticCoordinate coord = TileSystem.PixelXYToLatLong(dragStartCenterAbsX - (dragX - dragStartX),
						dragStartCenterAbsY - (dragY - dragStartY), dragLevelOfDetail);

				centerLat = coord.getLatitude();
				centerLng = coord.getLongitude();

				Application.repaint();

			}
			handled = true;
		}

		// The thrower is only fed drag points while no throw is running.
		if(!thrower.isRunning()) {
			thrower.drag(x, y);
		}
		
		return handled;
	}

	/**
	 * Pointer pressed event
	 */
	@Override
	public boolean widgetPointerPressed(int x, int y) {
		boolean handled = false;
		lastPressedX = x;
		lastPressedY = y;
		isDragging = false;

		if(zoomInRegion.contains(x, y)) {
			zoomInTouched = true;
			handled = true;
		} else if(zoomOutRegion.contains(x, y)) {
			zoomOutTouched = true;
			handled = true;
		} else if (myLocationRegion.contains(x , y)) {
			myLocationTouched = true;
			handled = true;
		} else if (panRegion.contains(x, y)) {
			thrower.press(x, y);
			isPanning = true;

			dragLevelOfDetail = levelOfDetail;
			dragStartX = left + x;
			dragStartY = top + y;

			// Remember the center pixel at drag start
			Pixel centerPixel = TileSystem.LatLongToPixelXY(centerLat, centerLng, dragLevelOfDetail);
			dragStartCenterAbsX = centerPixel.x;
			dragStartCenterAbsY = centerPixel.y;
		} 
		
		if (handled) {
			Application.repaint();
		}
	
		return handled;
	}

	/**
	 * Pointer released event
	 */
	@Override
	public boolean widgetPointerReleased(int x, int y) {
		zoomOutTouched = false;
		zoomInTouched = false;
		myLocationTouched = false;

		// Ends any pan started in widgetPointerPressed, so later drags only move the map if the
		// thrower is running.
		isPanning = false;
		if (isDragging) {
			isDragging = false;
			Application.repaint();
		}
		
		// The thrower gets every release. The release is always reported as handled.
		thrower.release(x, y);
		
		return true;
	}

	/**
	 * Zooms in one level of detail
	 */
	public void zoomIn() {
		// Zooms about the current center and does not repaint. Callers repaint themselves.
		levelOfDetail++;
		if (levelOfDetail > MAX_ZOOM_LEVEL) {
			levelOfDetail = MAX_ZOOM_LEVEL;
		}
	}
	
	/**
	 * Zooms out one level of detail
	 */
	public void zoomOut() {
		// Zooms about the current center and does not repaint. Callers repaint themselves.
		levelOfDetail--;
		if (levelOfDetail < MIN_ZOOM_LEVEL) {
			levelOfDetail = MIN_ZOOM_LEVEL;
		}
	}
	
}
