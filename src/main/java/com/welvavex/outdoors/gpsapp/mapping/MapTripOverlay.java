/*
 * Paints the recorder's trips over a map: track positions as line segments, points of interest as
 * icons, navigation points as coloured dots, and start, pause or stop, opponent and
 * current-position markers. paintMapOverlay drives each repaint and calls drawTrack for the
 * followed trip first, then the current trip. drawTrack records the first and last drawn positions
 * in shared fields, and the markers drawn later in the same paint read those fields. Touch regions
 * for POIs and navigation points are rebuilt while painting and handed out by the getters.
 * setLastPressed makes later paints highlight the region containing that point until
 * clearLastPressed is called.
 */
package com.welvavex.outdoors.gpsapp.mapping;

import com.welvavex.mobile.config.ConfigurationManager;
import com.welvavex.mobile.math.Matrix;
import com.welvavex.mobile.ui.GraphicsWrapper;
import com.welvavex.mobile.ui.ImageWrapper;
import com.welvavex.mobile.ui.Pixel;
import com.welvavex.mobile.ui.StyleSheet;
import com.welvavex.mobile.ui.TouchRegion;
import com.welvavex.mobile.ui.font.CustomFont;
import com.welvavex.mobile.ui.mapping.MapControl;
import com.welvavex.mobile.ui.mapping.MapOverlay;
import com.welvavex.mobile.ui.mapping.TileSystem;
import com.welvavex.mobile.ui.resources.ResourceManager;
import com.welvavex.mobile.util.ImageUtil;
import com.welvavex.outdoors.gpsapp.AllSportStyleSheet;
import com.welvavex.outdoors.gpsapp.dao.PointOfInterest;
import com.welvavex.outdoors.gpsapp.dao.Track;
import com.welvavex.outdoors.gpsapp.dao.Trip;
import com.welvavex.outdoors.gpsapp.tracking.ActivityRecorder;
import com.welvavex.outdoors.gpsapp.tracking.GpsPosition;
import com.welvavex.outdoors.gpsapp.tracking.Recorder;

import java.util.Vector;

/**
 * Draws tracks and POIs on the map.
 */
public class MapTripOverlay implements MapOverlay
{
    /**
     * Position supplied by setCurrentPosition; the triangle marker is drawn only while it is
     * non-null and has position data.
     */
    private GpsPosition currentPosition;
    /**
     * When true, paintMapOverlay draws only the current trip's current track instead of every
     * track of the current trip.
     */
    private boolean drawCurrentTrackOnly = false;
    /**
     * Set by setLastPressed and cleared by clearLastPressed; while true, each paint fills the
     * background of any POI or nav point touch region containing lastPressedX/lastPressedY.
     */
    private boolean highlightMatchedItem;
    private int lastPressedX;
    private int lastPressedY;
    /**
     * Assigned dotIcon in paintMapOverlay just before drawMe centres it on the marker.
     */
    private ImageWrapper positionIcon;
    // GPS position of where we started the track
    private GpsPosition startPosition;
    // GPS position of where we stopped the track
    private GpsPosition stopPosition;

    /**
     * Total pixels added around a POI or nav point to enlarge its touch region.
     */
    private final int TOUCH_BUFFER = 20;
    private CustomFont smallFont;
    /**
     * True only when the configured app type is 1; in that mode nav points are never enabled.
     */
    boolean showFitnessFeatures;
    private ActivityRecorder recorder;
    private ImageWrapper startIcon;
    private ImageWrapper pauseIcon;
    private ImageWrapper stopIcon;
    private ImageWrapper opponentIcon;
    private ImageWrapper poiIcon;
    private ImageWrapper dotIcon;
    /**
     * Half the dot icon's width, used to size the heading triangle; stays 0 if the dot icon could
     * not be loaded.
     */
    private int markerRadius;

    /**
     * Nav point touch regions in screen coordinates; cleared and refilled only when nav points are
     * painted, so otherwise they keep the previous paint's contents.
     */
    private Vector navPointTouchRegions;

    /**
     * POI touch regions in screen coordinates, one per POI drawn in the latest paint.
     */
    private Vector poiTouchRegions;

    /**
     * Starts from whether the current trip has nav points; paintMapOverlay may set it to true but
     * no shown code sets it back to false.
     */
    private boolean hasNavPoints;

    /**
     * Create a MapTripOverlay for the supplied ActivityRecorder.
     * 
     * @param recorder
     */
    public MapTripOverlay(ActivityRecorder recorder)
    {
        smallFont = StyleSheet.SmallBlackFont;

        // App type 1 selects fitness mode, which turns off nav point drawing below.
        showFitnessFeatures = ConfigurationManager.appType.get() == 1L;

        this.recorder = recorder;

        startIcon = ImageUtil.getCacheImage(ResourceManager.getString("img_icon_play"));
        pauseIcon = ImageUtil.getCacheImage(ResourceManager.getString("img_icon_pause"));
        stopIcon = ImageUtil.getCacheImage(ResourceManager.getString("img_icon_stop"));
        opponentIcon = ImageUtil.getCacheImage(ResourceManager.getString("img_icon_dot2"));
        poiIcon = ImageUtil.getCacheImage(ResourceManager.getString("img_icon_poi"));
        dotIcon = ImageUtil.getCacheImage(ResourceManager.getString("img_icon_dot"));
        // Without the dot icon, markerRadius keeps its default of 0.
        if (dotIcon != null)
        {
            markerRadius = dotIcon.getWidth() / 2;
        }

        navPointTouchRegions = new Vector();
        poiTouchRegions = new Vector();

        if (showFitnessFeatures)
        {
            hasNavPoints = false;
        } else
        {
            // In non-fitness mode the initial nav point flag comes from the recorder's current
            // trip.
            hasNavPoints = recorder.getCurrentTrip().hasNavPoints();
        }
    }

    /**
     * Draw position icon.
     * 
     * @param g
     * @param x
     * @param y
     * @param heading
     */
    private void drawMe(GraphicsWrapper g, int x, int y, int heading)
    {

        double[][] coord;

        // draw triangle
        double[][] mat = Matrix.build2DRotationMatrix(heading);
        // The tip lies on the y axis at markerRadius * (1 + 1/1.2) before rotation; for
        // markerRadius 8 that is about 14.67 pixels from the centre.
        coord = Matrix.coordinateToMatrix(0.0, markerRadius + markerRadius / 1.2);
        double[][] tip = Matrix.multiply(coord, mat);

        // left corner
        coord = Matrix.coordinateToMatrix(-markerRadius * 0.7, 0.0 + markerRadius / 1.3);
        double[][] left = Matrix.multiply(coord, mat);

        // right corner
        coord = Matrix.coordinateToMatrix(markerRadius * 0.7, 0.0 + markerRadius / 1.3);
        double[][] right = Matrix.multiply(coord, mat);

        g.setColor(AllSportStyleSheet.ColorMapPositionMarker);
        // Rotated y values are subtracted because screen y grows downward while the matrix
        // coordinates treat positive y as up.
        g.fillTriangle(x + (int) Matrix.getX(tip), y - (int) Matrix.getY(tip), x + (int) Matrix.getX(left), y
                - (int) Matrix.getY(left), x + (int) Matrix.getX(right), y - (int) Matrix.getY(right));

        // The dot icon is drawn after the triangle, so it covers the triangle's base and leaves
        // the tip showing as a heading pointer.
        g.drawImage(positionIcon, x, y, 3);

    }

    /**
     * Draws one POI icon and optional label, and appends its enlarged touch region, so
     * poiTouchRegions must be cleared before the POIs of a paint are drawn.
     */
    private void drawPoi(MapControl map, PointOfInterest poi, GraphicsWrapper g, int x, int y, int width, int height)
    {
        // get pixel coordinates of poi within whole map
        Pixel p = map.getPixelCoordinate(poi.getLatitude(), poi.getLongitude());

        // The region starts one icon height above the point and grows by TOUCH_BUFFER / 2 on each
        // side; for a 16x16 icon at screen point (100, 200) it is x 90, y 174, 36 wide and 36
        // high.
        TouchRegion poiTR = new TouchRegion(p.x + x - TOUCH_BUFFER / 2, p.y + y - poiIcon.getHeight() - TOUCH_BUFFER / 2,
                poiIcon.getWidth() + TOUCH_BUFFER, poiIcon.getHeight() + TOUCH_BUFFER);

        poiTouchRegions.addElement(poiTR);

        // The highlight is filled before the icon, so the icon stays visible on top of it, and the
        // previous colour is restored afterwards.
        if (highlightMatchedItem && poiTR.contains(lastPressedX, lastPressedY))
        {
            int tempColor = g.getColor();
            g.setColor(StyleSheet.ColorMenuBorder);
            g.fillRect(poiTR.getX(), poiTR.getY(), poiTR.getRegionWidth(), poiTR.getRegionHeight());
            g.setColor(tempColor);
        }

        g.drawImage(poiIcon, p.x + x, p.y + y, 36);
        if ((ConfigurationManager.Maps.showLabels.get()) && (poi.getName() != null))
        {
            // The label is offset 6 pixels right of and 6 pixels above the POI point.
            smallFont.drawString(g, poi.getName(), p.x + x + 6, p.y + y - 6, 20);
        }
    }

    /**
     * Solves both segments in parametric form; ua and ub are the positions of the crossing along
     * segment a and segment b. For (0,0)-(10,10) against (0,10)-(10,0), denom is -200 and na and
     * nb are -100, so ua = ub = 0.5 and the result is true. Parallel or collinear segments give
     * denom 0 and return false, even if they overlap.
     */
    private boolean segmentsIntersect(int xa1, int ya1, int xa2, int ya2, int xb1, int yb1, int xb2, int yb2)
    {
        // denominator
        double denom = ((yb2 - yb1) * (xa2 - xa1)) - ((xb2 - xb1) * (ya2 - ya1));

        // if denominator is 0 then the two lines are parallel, return false
        if (denom == 0)
        {
            return false;
        } else
        {
            // numerators, a and b are the same denominators
            double na = ((xb2 - xb1) * (ya1 - yb1)) - ((yb2 - yb1) * (xa1 - xb1));
            double nb = ((xa2 - xa1) * (ya1 - yb1)) - ((ya2 - ya1) * (xa1 - xb1));

            // set scalars for the two lines from a and b, respectively
            double ua = na / denom;
            double ub = nb / denom;

            // Only a crossing inside both segments, including their endpoints, counts.
            if (ua >= 0 && ua <= 1 && ub >= 0 && ub <= 1)
            {
                // the two segments are intersecting
                return true;
            } else
            {
                // the two segments are not intersecting
                return false;
            }
        }
    }

    /**
     * Turns off press highlighting from the next paint on; the stored coordinates are kept.
     */
    public void clearLastPressed()
    {
        highlightMatchedItem = false;
    }

    /**
     * Draw a track onto the overlay.
     * 
     * @param map
     * @param g
     * @param x
     * @param y
     * @param width
     * @param height
     * @param track
     */

    public void drawTrack(MapControl map, GraphicsWrapper g, int x, int y, int width, int height, Track track)
    {
        // Uses the non-followed style, so resting, paused and no-GPS positions get their own
        // colours.
        drawTrack(map, g, x, y, width, height, track, false);
    }

    /**
     * Draw a track onto the overlay.
     * 
     * @param map
     * @param g
     * @param x
     * @param y
     * @param width
     * @param height
     * @param track
     * @param isFollowedTrip
     */
    public void drawTrack(MapControl map, GraphicsWrapper g, int x, int y, int width, int height, Track track,
            boolean isFollowedTrip)
    {
        // in screen coordinates from map origin (NOT within map!)
        int lastX = 0;
        // Screen position of the previous drawn point, used as the start of the next line segment.
        int lastY = 0;

        // Stays null until the first drawable position, so no line is ever drawn from the initial
        // 0,0.
        GpsPosition lastLoc = null;
        // draw the trip
        Vector locs = track.getPositions();
        int zoomLevel = map.getDetailLevel();
        // middle of map
        Pixel tempPixel = TileSystem
                .LatLongToPixelXY(map.getViewCenterLat(), map.getViewCenterLng(), zoomLevel);

        for (int cnt = 0; cnt < locs.size(); cnt++)
        {
            GpsPosition pos = (GpsPosition) locs.elementAt(cnt);
            // A nonzero zoom level on a position hides it when that level is greater than the
            // map's current level; level 0 shows at every zoom.
            if ((pos.getZoomLevel() != 0) && (pos.getZoomLevel() > zoomLevel))
            {
                continue;
            }

            // The colour is reset for each position, so each segment takes the colour of its end
            // position.
            g.setColor(isFollowedTrip ? AllSportStyleSheet.ColorTrackFollowed : AllSportStyleSheet.ColorTrackDefault);

            // if it has a gpsfixdata, it's a position
            if (pos != null && pos.hasPositionData())
            {
                if (!isFollowedTrip)
                {
                    if (pos.getType() == GpsPosition.TYPE_RESTING)
                    {
                        g.setColor(AllSportStyleSheet.ColorTrackResting);
                    } else if (pos.getType() == GpsPosition.TYPE_PAUSED)
                    {
                        g.setColor(AllSportStyleSheet.ColorTrackPaused);
                    } else if (pos.getType() == GpsPosition.TYPE_UNACCOUNTED)
                    {
                        g.setColor(AllSportStyleSheet.ColorTrackNoGps);
                    }
                }

                // get the pixel coordinates of each position in Mercator
                // try temporary field first, then create
                Pixel pixel = pos.cachedPixelLocations[zoomLevel - 1];
                if (pixel == null)
                {
                    pixel = TileSystem.LatLongToPixelXY(pos.getGpsFixData().getLatitude(), pos.getGpsFixData()
                            .getLongitude(), zoomLevel);
                    // cache for repaints
                    pos.cachedPixelLocations[zoomLevel - 1] = pixel;
                }

                // convert them to screen pixels, 0,0 relative
                int modelX = pixel.x - (tempPixel.x - width / 2);
                int modelY = pixel.y - (tempPixel.y - height / 2);

                // add the drawable origin
                modelX += x;
                modelY += y;

                // only draw if changed
                if (lastLoc != null && (modelX != lastX || modelY != lastY))
                {
                    // draw the line on the drawing surface
                    if (
                    // in bounds
                            (modelX >= x && modelX < x + width && modelY >= y && modelY < y + height)
                                    || (lastX >= x && lastX < x + width && lastY >= y && lastY < y + height) ||
                                    // segment intersections with bounds
                                    segmentsIntersect(lastX, lastY, modelX, modelY, x, y, x, y + height)
                                    || segmentsIntersect(lastX, lastY, modelX, modelY, x, y, x + width, y)
                                    || segmentsIntersect(lastX, lastY, modelX, modelY, x + width, y, x + width, y
                                            + height)
                                    || segmentsIntersect(lastX, lastY, modelX, modelY, x, y + height, x + width, y
                                            + height))
                    {

                        g.drawLine(lastX, lastY, modelX, modelY, 3);
                    }
                }

                // update your last position
                lastX = modelX;
                lastY = modelY;

                // update cur pos
                if (startPosition == null)
                {
                    startPosition = pos;
                }
                stopPosition = pos;
                // update last location
                lastLoc = pos;
            }
        }

    }

    /**
     * Returns the live vector, whose contents are replaced during painting.
     */
    public Vector getNavPointTouchRegions()
    {
        return navPointTouchRegions;
    }

    public Vector getPoiTouchRegions()
    {
        return poiTouchRegions;
    }

    /*** Implementation of the MapOverlay interface ********************************************************************/
    @Override
    public void paintMapOverlay(MapControl map, GraphicsWrapper g, int x, int y, int width, int height,
            double topLeftLat, double topLeftLon, int zoom, boolean isLoading)
    {
        // reset position beginning and end position before track drawing
        startPosition = null;
        stopPosition = null;

        // While loading, no tracks are drawn, so startPosition and stopPosition stay null and no
        // start or stop marker appears; POIs, nav points and the other markers are still painted.
        if ((!isLoading) && (recorder.getFollowedTrip() != null))
        {
            // get followed trip in past

            Trip trip = recorder.getFollowedTrip();
            for (int cnt = 0; cnt < trip.getTracks().size(); cnt++)
            {
                Track track = (Track) trip.getTracks().elementAt(cnt);
                if (track != null)
                {
                    drawTrack(map, g, x, y, width, height, track, true);
                }
            }

        }

        // get current trip the user is on now
        if (!isLoading)
        {
            if (drawCurrentTrackOnly)
            {
                drawTrack(map, g, x, y, width, height, recorder.getCurrentTrip().getCurrentTrack());
            } else
            {
                for (int cnt = 0; cnt < recorder.getCurrentTrip().getTracks().size(); cnt++)
                {
                    Track track = (Track) recorder.getCurrentTrip().getTracks().elementAt(cnt);
                    if (track != null)
                    {
                        drawTrack(map, g, x, y, width, height, track);
                    }
                }
            }
        }

        // POI touch regions are cleared on every paint and rebuilt only inside this branch.
        poiTouchRegions.removeAllElements();
        // POIs are drawn only when the setting is on and either the current or the followed trip
        // has at least one point.
        if ((ConfigurationManager.Maps.showPois.get())
                && ((recorder.getCurrentTrip().getPoints().size() > 0) || ((recorder.getFollowedTrip() != null) && (recorder
                        .getFollowedTrip().getPoints().size() > 0))))
        {

            poiTouchRegions.removeAllElements();

            Vector points = recorder.getCurrentTrip().getPoints();

            for (int cnt = 0; cnt < points.size(); cnt++)
            {
                PointOfInterest poi = (PointOfInterest) points.elementAt(cnt);
                drawPoi(map, poi, g, x, y, width, height);
            }

            if (recorder.getFollowedTrip() != null)
            {
                points = recorder.getFollowedTrip().getPoints();
                for (int cnt = 0; cnt < points.size(); cnt++)
                {
                    PointOfInterest poi = (PointOfInterest) points.elementAt(cnt);
                    drawPoi(map, poi, g, x, y, width, height);
                }
            }
        }

        // A followed trip may bring nav points, so its presence enables nav point drawing outside
        // fitness mode.
        if ((recorder.getFollowedTrip() != null) && !showFitnessFeatures)
        {
            // a followed trip may have nav points, so check on every paint
            hasNavPoints = true;
        }

        // Nav points come from the followed trip's tracks when there is one, otherwise from the
        // current trip's tracks.
        if ((ConfigurationManager.Maps.showNavPoints.get()) && (hasNavPoints))
        {
            // The caller's colour is restored after all nav points are drawn.
            int savedColor = g.getColor();

            int color = StyleSheet.ColorNavPointDefault;
            boolean currentFound = false;
            Vector tracks = recorder.getCurrentTrip().getTracks();
            GpsPosition opponent = null;
            navPointTouchRegions.removeAllElements();
            if (recorder != null)
            {
                // Points before the opponent's point use the Previous colour, or the Next colour
                // when following backwards.
                color = StyleSheet.ColorNavPointPrevious;
                if (recorder.getFollowBackwards())
                {
                    color = StyleSheet.ColorNavPointNext;
                }
                opponent = recorder.getOpponentPosition();
                if (recorder.getFollowedTrip() != null)
                {
                    tracks = recorder.getFollowedTrip().getTracks();
                }
            }
            for (int i = 0; i < tracks.size(); i++)
            {
                Vector navigationPoints = ((Track) tracks.elementAt(i)).getAvailableNavPoints();

                for (int currentPoint = 0; currentPoint < navigationPoints.size(); currentPoint++)
                {
                    GpsPosition pos = (GpsPosition) navigationPoints.elementAt(currentPoint);

                    // currentFound carries across tracks, so every point after the opponent's
                    // point, in later tracks too, uses the Next colour, or Previous when following
                    // backwards.
                    if (currentFound)
                    {
                        color = StyleSheet.ColorNavPointNext;
                        if (recorder != null && recorder.getFollowBackwards())
                        {
                            color = StyleSheet.ColorNavPointPrevious;
                        }
                    } else if (pos.equals(opponent) && recorder != null && !recorder.isRaceOver())
                    {
                        // find the opponent position in the track
                        currentFound = true;
                        color = StyleSheet.ColorNavPointCurrent;
                    }

                    Pixel p = map.getPixelCoordinate(pos.getGpsFixData().getLatitude(), pos.getGpsFixData()
                            .getLongitude());

                    g.setColor(color);

                    // Each nav point is an 8x8 dot centred on its position, with a 28x28 touch
                    // region; at screen point (50, 60) the dot starts at (46, 56) and the region
                    // at (36, 46).
                    int navPointWidth = 8;
                    int navPointHeight = 8;
                    int navPointX = (p.x + x) - (navPointWidth / 2);
                    int navPointY = (p.y + y) - (navPointHeight / 2);

                    TouchRegion pointTR = new TouchRegion(navPointX - TOUCH_BUFFER / 2, navPointY - TOUCH_BUFFER / 2,
                            navPointWidth + TOUCH_BUFFER, navPointHeight + TOUCH_BUFFER);

                    if (highlightMatchedItem && pointTR.contains(lastPressedX, lastPressedY))
                    {
                        int previousColor = g.getColor();
                        g.setColor(StyleSheet.ColorMenuBorder);
                        g.fillRect(pointTR.getX(), pointTR.getY(), pointTR.getRegionWidth(),
                                pointTR.getRegionHeight());
                        g.setColor(previousColor);
                    }

                    g.fillArc(navPointX, navPointY, navPointWidth, navPointHeight, 0, 360);
                    // The region is added after drawing, in the same order as the dots are
                    // painted.
                    navPointTouchRegions.addElement(pointTR);

                    if ((ConfigurationManager.Maps.showLabels.get()) && (pos.getNavLabel() != null))
                    {
                        // navPointX + navPointWidth / 2 is the dot's centre, so the label sits 6
                        // pixels right of and 6 pixels above it.
                        smallFont.drawString(g, pos.getNavLabel(), navPointX + navPointWidth / 2 + 6, navPointY
                                + navPointHeight / 2 - 6, 20);
                    }
                }
            }

            g.setColor(savedColor);
        }

        // draw begin and end markers after track
        if (startPosition != null)
        {
            // The start icon marks the first position drawn during this paint.
            Pixel pixel = map.getPixelCoordinate(startPosition.getGpsFixData().getLatitude(), startPosition
                    .getGpsFixData().getLongitude());
            g.drawImage(startIcon, pixel.x + x, pixel.y + y, 3);
        }

        // draw opponent if racing
        if (recorder != null && recorder.isRacing())
        {
            // The opponent icon is drawn only while racing and an opponent position exists.
            GpsPosition opponentPosition = recorder.getOpponentPosition();
            if (opponentPosition != null)
            {
                Pixel opponentPixel = map.getPixelCoordinate(opponentPosition.getGpsFixData().getLatitude(),
                        opponentPosition.getGpsFixData().getLongitude());
                g.drawImage(opponentIcon, opponentPixel.x + x, opponentPixel.y + y, 3);

            }

        }

        // draw position marker
        if ((currentPosition != null) && currentPosition.hasPositionData())
        {
            // The dot icon is reloaded into positionIcon on each paint; if it is missing, no
            // position marker is drawn.
            positionIcon = dotIcon;
            if (positionIcon != null)
            {
                Pixel pixel = map.getPixelCoordinate(currentPosition.getGpsFixData().getLatitude(), currentPosition
                        .getGpsFixData().getLongitude());

                // The GPS heading rotates the triangle drawn under the dot.
                drawMe(g, pixel.x + x, pixel.y + y, currentPosition.getGpsFixData().getHeading());
            }
        }

        ImageWrapper iconToUse = null;

        // draw paused icon
        if (recorder != null && recorder.getStatus() == Recorder.STATE_PAUSED)
        {
            // A paused recorder shows the pause icon at the last drawn position; any other status
            // shows the stop icon.
            iconToUse = pauseIcon;
        } else
        // draw stop icon if stop position
        {
            iconToUse = stopIcon;
        }

        // stopPosition is reset at the start of each paint, so it only holds a position drawn in this paint.
        if (stopPosition != null && iconToUse != null)
        {
            Pixel pixel = map.getPixelCoordinate(stopPosition.getGpsFixData().getLatitude(), stopPosition
                    .getGpsFixData().getLongitude());
            g.drawImage(iconToUse, pixel.x + x, pixel.y + y, 3);
        }
    }

    /**
     * The new position is used from the next paint on.
     */
    public void setCurrentPosition(GpsPosition fd)
    {
        currentPosition = fd;
    }

    /**
     * The coordinates are compared against touch regions in screen coordinates, and the matching
     * POI or nav point is highlighted from the next paint on.
     */
    public void setLastPressed(int x, int y)
    {
        lastPressedX = x;
        lastPressedY = y;
        highlightMatchedItem = true;
    }
}
