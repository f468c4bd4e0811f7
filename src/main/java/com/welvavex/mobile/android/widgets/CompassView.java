package com.welvavex.mobile.android.widgets;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.welvavex.mobile.android.R;
import com.welvavex.mobile.config.ConfigurationManager;
import com.welvavex.mobile.geodetic.GeodeticCoordinate;
import com.welvavex.mobile.geodetic.GeodeticUtil;
import com.welvavex.mobile.gps.GpsFixData;

/**
 * The Class CompassView.
 *
 */
public class CompassView extends RelativeLayout {

    /** The bearing. */
    private float bearing;

    private ImageView bearingView;
    
    private float trueNorth;

    /** The compass. */
    private ImageView roseView;

    /** The declination view. */
    private ImageView declinationView;

    /** The last magnetic bearing. */
    private float magneticNorth;

    /** The nav point. */
    private GeodeticCoordinate navPoint;
    /**
     * Indicates if gps is available. When gps is unavailable we fail over to
     * magnetic.
     */
    private boolean gpsAvailable = false;
    /** The point to true north. */
    private boolean pointToTrueNorth = true;
    /** The last fix. */
    private GpsFixData lastFix = null;

    /**
     * Instantiates a new compass view.
     *
     * @param context the context
     */
    public CompassView(Context context) {
        super(context);
        navPoint = null;
    }

    /**
     * Instantiates a new compass view.
     *
     * @param context the context
     * @param attrs the attrs
     */
    public CompassView(Context context, AttributeSet attrs) {
        super(context, attrs);
        navPoint = null;
    }
    
    /**
     * Rotates the image by 'to' degrees about its own centre.
     */
    private void rotateViewTo(ImageView iv, float to) {
        Matrix matrix = new Matrix();
        // Skip views that have not been laid out yet
        final int height = iv.getHeight()/2;
        final int width = iv.getWidth()/2;

        // Integer halving means a view 1 pixel wide or high is skipped as well.
        if (height == 0 || width == 0) return;

        // The order matters: move the centre to the origin, rotate, then move it back. Rotating
        // before the first translate would pivot on the top-left corner.
        matrix.setTranslate(-width, -height);
        matrix.postRotate(to);
        matrix.postTranslate(width, height);
        iv.setImageMatrix(matrix);
        // The image matrix only takes effect with the MATRIX scale type.
        iv.setScaleType(ImageView.ScaleType.MATRIX);
        iv.invalidate();
    }
    /**
     * Returns the last bearing to the nav point computed by updateCompass.
     *
     * @return the bearing
     */
    public float getBearing() {
        return bearing;
    }

    /**
     * Sets a flag to indicate whether gps is available.
     *
     * @param isAvailable True if gps is available
     */
    public void gpsAvailable(boolean isAvailable) {
        gpsAvailable = isAvailable;
        // Losing GPS switches to magnetic north. Getting GPS back does not switch back to true
        // north.
        if (!gpsAvailable) {
            pointToMagneticNorth();
        }
    }

     @Override
    protected void onFinishInflate() {
        roseView = (ImageView) this.findViewById(R.id.rose_view);
        bearingView = (ImageView) this.findViewById(R.id.bearing_view);
        if (null != bearingView) bearingView.setVisibility(View.GONE);
        declinationView = (ImageView) this.findViewById(R.id.declination_view);

    }

    /**
     * Changes the compass view such that the compass points to M (the magnetic
     * north variation).
     */
    public void pointToMagneticNorth() {
        pointToTrueNorth = false;
        // onFinishInflate must have found declination_view first, because it is used here without
        // a null check.
        declinationView.setVisibility(View.VISIBLE);
        updateCompass();
    }

    /**
     * Changes the compass view such that the compass points to T (true north).
     */
    public void pointToTrueNorth() {
        pointToTrueNorth = true;
        declinationView.setVisibility(View.INVISIBLE);
        updateCompass();
    }

    /**
     * Sets the last valid location fix.
     *
     * @param lastFix the new last valid location fix
     */
    public void setLastValidLocationFix(GpsFixData lastFix) {
        this.lastFix = lastFix;
    }

    /**
     * Sets the nav point.
     *
     * @param bearingPoint the new nav point
     */
    public void setNavPoint(GeodeticCoordinate bearingPoint) {
        navPoint = bearingPoint;

        if (null != navPoint && null != bearingView) { // we have an active
            // waypoint
            bearingView.setVisibility(View.VISIBLE);
        }
        else if (null != bearingView) { // no waypoint, don't show arrow
            bearingView.setVisibility(View.GONE);
        }
    }

    /**
     * Updates the compass view bearing arrow to the specified direction.
     *
     * @param trueBearing North up, clock-wise rotation angle increases. 
     */
    protected void updateBearing(float trueBearing) {
        rotateViewTo(bearingView, trueBearing);
    }

    /**
     * Redraws the compass from the current north values and nav point.
     */
    protected void updateCompass() {
        if (pointToTrueNorth) {
            updateCompassNorth(trueNorth);
        }
        else {
            updateCompassNorth(magneticNorth);
            // In magnetic mode the declination indicator is turned by the true heading.
            updateDeclination(trueNorth);
        }

        float bearing2 = 0;
        if (navPoint != null && lastFix != null) {
            bearingView.setVisibility(View.VISIBLE);
            // The arrow angle is relative to the current heading: course to the nav point minus
            // true north. For example, a course of 10 with true north 350 gives -340, and (-340 +
            // 720) % 360 = 20. Java's % keeps the sign of the dividend, so the 720 keeps results
            // in [0, 360) for differences above -720.
            bearing2 = (float)GeodeticUtil.findTC(lastFix, navPoint);
            bearing2 -= trueNorth;
            bearing2 = (bearing2 + 720.0f) % 360f;
            bearing = bearing2;
            updateBearing(bearing2);
        }
        else {
            bearingView.setVisibility(View.GONE);
        }
    }

    /**
     * Updates the compass with an explicit magnetic heading.
     *
     * @param magneticCompassNorth the heading relative to magnetic north
     */
    public void updateCompass(float magneticCompassNorth) {
        // The difference is not wrapped, so 358 then 2 counts as 356 and is accepted. Slow drift
        // builds up until it passes 5 degrees away from the last accepted value.
        float delta = Math.abs(magneticNorth - magneticCompassNorth);
        if (delta < 5.0f) {
            /* changes of less than 5 degrees should be ignored */
            return;
        }

        magneticNorth = magneticCompassNorth;

        // True north is magnetic north plus the configured declination.
        trueNorth = magneticNorth + ConfigurationManager.magneticDeclination.get();

        updateCompass();
    }

    /**
     * Updates the compass using a GpsFixData object.
     *
     * @param fix the fix
     */
    public void updateCompass(GpsFixData fix) {
        lastFix = fix;
        // With the magnetic compass on, the fix is only stored for later bearing math and nothing
        // is redrawn. With it off, fix must not be null.
        if (ConfigurationManager.useMagneticCompass.get()==false) {
            trueNorth = lastFix.getHeading();
            Log.d("heading", trueNorth+"");
            magneticNorth = lastFix.getHeading() - ConfigurationManager.magneticDeclination.get();
            updateCompass();
        }
    }

    protected void updateCompassNorth(float trueOrMagneticNorth) {        
        // The rose is turned by the negative heading, so its north mark counter-rotates as the
        // heading changes.
        rotateViewTo(roseView, -trueOrMagneticNorth);
    }

    /**
     * Rotates the declination indicator.
     *
     * @param declination the declination
     */
    protected void updateDeclination(float declination) {
        rotateViewTo(declinationView, -declination);
    }

}
