package com.welvavex.mobile.ui;

import com.welvavex.mobile.config.ConfigurationManager;
import com.welvavex.mobile.gps.GpsFixData;
import com.welvavex.mobile.gps.LocationListener;
import com.welvavex.mobile.gps.LocationManager;
import com.welvavex.mobile.util.ImageUtil;

/**
 * Adds a GPS Indicator to the title of the frame. Must also register
 * as a listener to the <code>LocationManager</code>
 * 
 */
public class GpsFrameWidget extends FrameWidget implements LocationListener {

    public GpsFrameWidget(ApplicationContainer parent) {
        super(parent);
    }

    /** The gps status reported by the last status change */

    private static int gpsStatus = -99;
    public static int indicatorWidth;

    /** The result of the last quality gps fix */
    private static int lastGpsQuality = 0;

    public static final int NETWORK_IO_ICON_SIZE = 25;

    /** The waiting time reported by the last status change */
    private long waitingUntil = -99;

    /**
     * Draws nothing for a non-positive size or in full screen. When the fix has not been updated,
     * the last drawn quality is reused.
     */
    public static void drawGPSBars(GraphicsWrapper g, int x, int y, int width, int height) {
        if (height <= 0 || width <= 0 || fullScreen) {
            return;
        }
        GpsFixData currFixData = GpsFixData.BAD_FIX;
        if (LocationManager.getActiveLocationManager() != null) {
            currFixData = LocationManager.getActiveLocationManager().getPosition();
        }
        int quality;
        // Keep the last known quality while the fix has not been updated
        if (currFixData == GpsFixData.FIX_NOT_UPDATED) {
            quality = lastGpsQuality;
        } else {
            quality = (currFixData != null) ? (int) currFixData.getQuality() : 0;
        }
        // Suppress the GPS bars while the provider is unavailable
        int status = LocationManager.getActiveLocationManager().getGpsStatus();
        // These status codes force zero quality and are recorded in gpsStatus; otherwise a
        // suppressed dispatch also forces zero.
        if (status == LocationManager.GPS_BAD_NOT_CONFIGURED || status == LocationManager.GPS_UNINITIALIZED) {
            gpsStatus = status;
            quality = 0;
        } else if (status == LocationManager.GPS_BAD_FIX_UNATAINABLE) {
            gpsStatus = status;
            quality = 0;
        } else if (LocationManager.isDispatchingSuppressed()) {
            // Check if the dispatching is suppressed and suppress the gps signal
            quality = 0;
        }
        lastGpsQuality = quality;
        // Draw 4 bars getting bigger representing a greater signal strength
        int outsideWidth = (int) (width / (4 + 0.5));
        int borderWidth = Math.max(1, outsideWidth / 5);
        ImageWrapper gpsImg = ImageUtil.getCacheImage("/com/welvavex/mobile/images/gps.png");
        int imageHeight = gpsImg.getHeight();
        int heightSpace = 1;
        int yOffset = 2;
        // Height left under the icon, e.g. height 40 with a 10 high icon leaves 40-10-1-4 = 25.
        // The bar step is then (12+1)/3 = 4.
        int totalHeight = height - imageHeight - heightSpace - 2 * yOffset;
        // vertical step between the tops of neighbouring bars
        int barStep = (totalHeight / 2 + 1) / (4 - 1);
        int imageY = y + yOffset;
        int barsTop = imageY + imageHeight + heightSpace;
        int right = x + width;
        int fillColor;
        int emptyColor;
        // At zero quality fill and empty colours are the same, so every bar shows the same colour.
        if (quality == 0) {
            fillColor = emptyColor = 0xFF0000;
        } else if (quality < 25) {
            fillColor = 0xEEF52B;
            emptyColor = 0x989898;
        } else {
            fillColor = 0x6FBE44;
            emptyColor = 0x989898;
        }
        // Bar 0 is the rightmost and tallest, and bar 3 the leftmost and shortest. Bar 3 fills at
        // quality above 0, and bar 0 only above 75.
        for (int i = 0; i < 4; i++) {
            int barTop = barsTop + barStep * i;
            int barRight = right - outsideWidth * i;
            int barBottom = barsTop + totalHeight;
            int barLeft = barRight - outsideWidth;
            // Draw the outside of the bar in black
            g.setColor(0);
            g.fillRect(barLeft, barTop, barRight - barLeft, barBottom - barTop);
            // Fill with the quality color if the quality has reached this bar
            // Quality thresholds are set at 25%, 50%, 75%, and 100% respectively
            if (quality > (3 - i) * 25) {
                g.setColor(fillColor);
            } else {
                g.setColor(emptyColor);
            }
            g.fillRect(barLeft + borderWidth, barTop + borderWidth, barRight - barLeft - borderWidth * 2,
                    barBottom - barTop - borderWidth * 2);
        }
        g.drawImage(gpsImg, right - outsideWidth, imageY, 24);
    }

    /**
     * Overrides super method to paint the gps status.
     * 
     */
    public void drawTitle(GraphicsWrapper g, String title, boolean drawCommandKeys, int x, int y, int width,
            int indicatorHeight) {
        // The indicator is square: its width equals the title height. The network I/O icon
        // reserves 25 pixels, taken from the left when it is placed there.
        indicatorWidth = indicatorHeight;
        if (ConfigurationManager.networkIoIcon.get() || ConfigurationManager.networkIoIconInLeft.get()) {
            width -= NETWORK_IO_ICON_SIZE;
            if (ConfigurationManager.networkIoIconInLeft.get()) {
                x += NETWORK_IO_ICON_SIZE;
            }
        }
        // Do not paint the GPS bars if there is no LocationManager yet
        if (LocationManager.getActiveLocationManager() == null
                || !LocationManager.getActiveLocationManager().isTracking()) {
            super.drawTitle(g, title, drawCommandKeys, x, y, width, indicatorHeight);
        } else {
            // Draw Title
            int titleX = x;
            int drawableWidth = width - indicatorWidth;
            // Any anchor other than 32, the container's default edge, counts as a menu bar on the
            // right.
            boolean menubarOnRight = softkeyBarAnchor != 32;
            // If the menubar is on the right, draw the gps indicator on the left
            // and shift the title right (else the indicator goes to the right)
            if (menubarOnRight) {
                titleX += indicatorWidth;
            } else {
                // x now points at the indicator slot at the right end of the title area.
                x += drawableWidth;
            }
            super.drawTitle(g, title, drawCommandKeys, titleX, y, drawableWidth, indicatorHeight);
            // draw the gps indicator
            if (!fullScreen) {
                GpsFrameWidget.drawGPSBars(g, x, y, indicatorWidth, indicatorHeight);
            }
        }
    }

    /**
     * Whenever the gps status or waiting time changes, repaint to show the current status
     */
    public void gpsStatusChange(int statusCode, long time) {
        // gpsStatus is static and is also written while drawing the bars. A repaint happens only
        // on a real change and only while the container is shown.
        if (GpsFrameWidget.gpsStatus != statusCode || waitingUntil != time) {
            GpsFrameWidget.gpsStatus = statusCode;
            waitingUntil = time;
            if (parent.isShown()) {
                parent.repaint();
            }
        }
    }

    /**
     * Repaints the container when a new position arrives and it is shown
     */
    public void positionChanged(GpsFixData fixData) {
        if (parent.isShown()) {
            parent.repaint();
        }

    }

    public void rawPositionChanged(GpsFixData fixData) {
        if (parent.isShown()) {
            parent.repaint();
        }

    }

    /**
     * Overrides setActive to add/remove this object to LocationManager
     * as a listener when this frame is/isn't active
     */
    public void setActive(boolean isActive) {
        // super runs first so that isActive() reflects the new state before the listener is added
        // or removed.
        super.setActive(isActive);
        if (isActive()) {
            LocationManager.addListener(this);
        } else {
            LocationManager.removeListener(this);
        }
    }

}
