/*
 * Draws a round compass face whose cardinal letters and ticks rotate against the current heading
 * and, when a navigation target is set, a filled arrow pointing toward it with the distance text
 * at the centre. Callers push state in through setLastValidLocationFix, setNavPoint and
 * setDistanceToNext, and paint reads it. The heading comes from the device orientation sensor when
 * the magnetic compass is enabled and available, otherwise from the last GPS fix. The widget
 * handles no input.
 */
package com.welvavex.mobile.ui.widgets;

import com.welvavex.mobile.config.ConfigurationManager;
import com.welvavex.mobile.geodetic.GeodeticCoordinate;
import com.welvavex.mobile.geodetic.GeodeticUtil;
import com.welvavex.mobile.gps.GpsFixData;
import com.welvavex.mobile.gps.LocationManager;
import com.welvavex.mobile.math.Matrix;
import com.welvavex.mobile.ui.GraphicsWrapper;
import com.welvavex.mobile.ui.LayoutInfo;
import com.welvavex.mobile.ui.StyleSheet;
import com.welvavex.mobile.ui.Widget;
import com.welvavex.mobile.ui.font.CustomFont;
import com.welvavex.mobile.ui.resources.ResourceManager;
import com.welvavex.mobile.util.ImageUtil;

public class CompassWidget implements Widget {

    public static final int MAX_COMPASS_SIZE = 150;
    public static final int DIRECTION_NORTH = 0;
    public static final int DIRECTION_EAST = 90;
    public static final int DIRECTION_SOUTH = 180;
    public static final int DIRECTION_WEST = 270;
    public static final int DIRECTION_NORTHEAST = 45;
    public static final int DIRECTION_SOUTHEAST = 135;
    public static final int DIRECTION_SOUTHWEST = 225;
    public static final int DIRECTION_NORTHWEST = 315;
    /**
     * Colours and direction letters are static, so they are read from the style sheet and
     * resources once when the class is first loaded; each letter is the first character of its
     * short label.
     */
    private static final int compassTickColor = StyleSheet.ColorCompassForeground;
    private static final int compassBgColorOuter = StyleSheet.ColorCompassBackgroundOuter;
    private static final int compassBgColorInner = StyleSheet.ColorCompassBackgroundInner;
    private static final int arrowColor = StyleSheet.ColorCompassArrow;
    private static final char letterNorth = ResourceManager.getString("northLabelShort").charAt(0);
    private static final char letterSouth = ResourceManager.getString("southLabelShort").charAt(0);
    private static final char letterEast = ResourceManager.getString("eastLabelShort").charAt(0);
    private static final char letterWest = ResourceManager.getString("westLabelShort").charAt(0);
    private CustomFont compassFont = StyleSheet.FontCompassDirection;
    private CustomFont smallFont = StyleSheet.FontSmallBlack;
    private GeodeticCoordinate navPoint = null;
    private GpsFixData lastValidLocationFix = null;
    private String distanceToNext = "";
    /**
     * Diameter of the compass from the last paint; zero until the first paint, so getYOffset
     * returns 0 before then.
     */
    private int widgetHeight = 0;
    /**
     * Last heading in degrees, kept between paints so the dial stays where it was when no new
     * reading is available.
     */
    private int heading = 0;

    public int getYOffset() {
        return widgetHeight / 2;
    }

    public boolean isActive() {
        return false;
    }

    public LayoutInfo paint(GraphicsWrapper g, int x, int y, int width, int height) {
        // The compass is square: e.g. a 200 by 120 area gives a 120-pixel diameter, and a 300 by
        // 300 area is capped at 150, giving a radius of 75.
        int size = Math.min(width, height);
        int centerXY = Math.min(size, MAX_COMPASS_SIZE);
        widgetHeight = centerXY;

        centerXY /= 2;

        g.setColor(compassTickColor);
        // The full disc is filled in the tick colour and the gradient is drawn 2 pixels inside it,
        // leaving a 2-pixel ring as the border.
        g.fillArc(x, y, widgetHeight, widgetHeight, DIRECTION_NORTH, 360);

        ImageUtil.drawRadialGradiant(g, compassBgColorOuter, compassBgColorInner, widgetHeight / 3,
                x + 2, y + 2, widgetHeight - 4, widgetHeight - 4, DIRECTION_NORTH, 360);

        if (null != lastValidLocationFix) {
            if (ConfigurationManager.useMagneticCompass.get()
                    && LocationManager.getActiveLocationManager().getOrientation() != null) {
                this.heading = (int) LocationManager.getActiveLocationManager().getOrientation()
                        .getCompassAzimuth();
                // add magnetic declination if needed
                if (LocationManager.getActiveLocationManager().getOrientation()
                        .isOrientationMagnetic()) {
                    // Magnetic readings are shifted by the configured declination so they can be
                    // compared with the true course returned by findTC.
                    this.heading += ConfigurationManager.magneticDeclination.get();
                }
            } else {
                this.heading = lastValidLocationFix.getHeading();
            }

            if (null != navPoint) {
                int nextTrueCourseDeg = (int) GeodeticUtil.findTC(lastValidLocationFix, navPoint);
                // Adding 720 keeps the left side non-negative for differences down to -720, so the
                // result lies in 0 to 359; e.g. course 30 and heading 350 give (30 - 350 + 720) %
                // 360 = 40.
                int compassOffset = (nextTrueCourseDeg - heading + 720) % 360;

                g.setColor(arrowColor);
                // Arrow length is four fifths of the radius, e.g. 60 pixels for a radius of 75.
                int xLength = 4 * centerXY / 5;
                double[][] rotationMatrix = Matrix.build2DRotationMatrix(compassOffset);

                // Arrow points are built in compass coordinates with y pointing up, rotated by the
                // offset, then placed relative to the centre; their y is subtracted because screen
                // y grows downward.
                double[][] a = Matrix.multiply(Matrix.coordinateToMatrix(-xLength / 2, xLength / 2),
                        rotationMatrix);

                double[][] b = Matrix.multiply(Matrix.coordinateToMatrix(0, xLength),
                        rotationMatrix);

                double[][] c = Matrix.multiply(Matrix.coordinateToMatrix(xLength / 2, xLength / 2),
                        rotationMatrix);

                // Arrowhead: tip at (0, L) and base corners at (-L/2, L/2) and (L/2, L/2), where L
                // is xLength.
                g.fillTriangle(x + centerXY + (int) Matrix.getX(a), y + centerXY
                        - (int) Matrix.getY(a), x + centerXY + (int) Matrix.getX(b), y + centerXY
                        - (int) Matrix.getY(b), x + centerXY + (int) Matrix.getX(c), y + centerXY
                        - (int) Matrix.getY(c), arrowColor);

                double[][] d = Matrix.multiply(
                        Matrix.coordinateToMatrix(-xLength / 4, -xLength * 3 / 4), rotationMatrix);

                double[][] e = Matrix.multiply(Matrix.coordinateToMatrix(xLength / 4, xLength / 2),
                        rotationMatrix);

                double[][] f = Matrix.multiply(
                        Matrix.coordinateToMatrix(xLength / 4, -xLength * 3 / 4), rotationMatrix);

                // The shaft is the rectangle from (-L/4, -3L/4) to (L/4, L/2), filled as two
                // triangles that share the diagonal from d to e.
                g.fillTriangle(x + centerXY + (int) Matrix.getX(d), y + centerXY
                        - (int) Matrix.getY(d), x + centerXY + (int) Matrix.getX(e), y + centerXY
                        - (int) Matrix.getY(e), x + centerXY + (int) Matrix.getX(f), y + centerXY
                        - (int) Matrix.getY(f), arrowColor);

                double[][] d2 = Matrix.multiply(Matrix.coordinateToMatrix(-xLength / 4, xLength / 2),
                        rotationMatrix);

                g.fillTriangle(x + centerXY + (int) Matrix.getX(d), y + centerXY
                        - (int) Matrix.getY(d), x + centerXY + (int) Matrix.getX(e), y + centerXY
                        - (int) Matrix.getY(e), x + centerXY + (int) Matrix.getX(d2), y + centerXY
                        - (int) Matrix.getY(d2), arrowColor);

            }
        } else {
            // With no fix there is no arrow; the heading comes only from the sensor, and otherwise
            // keeps its previous value.
            if (ConfigurationManager.useMagneticCompass.get()
                    && LocationManager.getActiveLocationManager().getOrientation() != null) {
                this.heading = (int) LocationManager.getActiveLocationManager().getOrientation()
                        .getCompassAzimuth();
            }
        }
        int angle;
        for (angle = DIRECTION_NORTH; angle < 360; angle += 90) {
            // Paint primary direction ticks
            double[][] compassRotation = Matrix.build2DRotationMatrix(angle - heading);
            // Each primary tick runs from the rim to three quarters of the radius, and its letter
            // is centred on the inner end b.
            double[][] a = Matrix.multiply(Matrix.coordinateToMatrix(0, centerXY), compassRotation);
            double[][] b = Matrix.multiply(
                    Matrix.coordinateToMatrix(0, centerXY * 3 / 4), compassRotation);

            g.setColor(compassTickColor);
            g.drawLine(x + centerXY + (int) Matrix.getX(a), y + centerXY - (int) Matrix.getY(a), x
                    + centerXY + (int) Matrix.getX(b), y + centerXY - (int) Matrix.getY(b));

            char directionChar = ' ';
            if (angle == DIRECTION_NORTH) {
                directionChar = letterNorth;
            } else if (angle == DIRECTION_EAST) {
                directionChar = letterEast;
            } else if (angle == DIRECTION_SOUTH) {
                directionChar = letterSouth;
            } else if (angle == DIRECTION_WEST) {
                directionChar = letterWest;
            }

            // anchor 20: left | top
            compassFont.drawString(g, new String(new char[] { directionChar }), x + centerXY
                    + (int) Matrix.getX(b) - compassFont.charWidth(directionChar) / 2, y + centerXY
                    - (int) Matrix.getY(b) - compassFont.getHeight() / 2, 20);
            // paint secondary direction ticks
            g.setColor(compassTickColor);
            int i;
            // Minor ticks every 15 degrees run from the rim to five sixths of the radius; the one
            // at i = 0 lies under the primary tick.
            for (i = 0; i < 90; i += 15) {
                compassRotation = Matrix.build2DRotationMatrix(angle + i - heading);
                a = Matrix.multiply(Matrix.coordinateToMatrix(0, centerXY), compassRotation);
                b = Matrix.multiply(Matrix.coordinateToMatrix(0, centerXY * 5 / 6),
                        compassRotation);

                g.drawLine(x + centerXY + (int) Matrix.getX(a), y + centerXY - (int) Matrix.getY(a),
                        x + centerXY + (int) Matrix.getX(b), y + centerXY - (int) Matrix.getY(b));
            }
        }

        if (navPoint != null) {
            // Raising the text by half the font height centres it vertically on the compass
            // centre.
            int yString = y + centerXY - (smallFont.getHeight() / 2);
            // anchor 17: horizontal center | top
            smallFont.drawString(g, distanceToNext, x + centerXY, yString, 17);

        }

        return new LayoutInfo(y, x, widgetHeight, widgetHeight);
    }

    public void setActive(boolean active) {
    }

    public void setDistanceToNext(String distanceToNext) {
        this.distanceToNext = distanceToNext;
    }

    public void setLastValidLocationFix(GpsFixData fix) {
        lastValidLocationFix = fix;
    }

    public void setNavPoint(GeodeticCoordinate navPoint) {
        this.navPoint = navPoint;
    }

    public boolean widgetKeyPressed(int keyCode) {
        // compass handles no input
        return false;
    }

    public boolean widgetKeyReleased(int keyCode) {
        // compass handles no input
        return false;
    }

    public boolean widgetKeyRepeated(int keyCode) {
        // compass handles no input
        return false;
    }

    public boolean widgetPointerActivated(int x, int y) {
        // compass handles no input
        return false;
    }

    public boolean widgetPointerDragged(int x, int y) {
        // compass handles no input
        return false;
    }

    public boolean widgetPointerPressed(int x, int y) {
        // compass handles no input
        return false;
    }

    public boolean widgetPointerReleased(int x, int y) {
        // compass handles no input
        return false;
    }
}
