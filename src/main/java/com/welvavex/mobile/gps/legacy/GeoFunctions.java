package com.welvavex.mobile.gps.legacy;

import com.welvavex.mobile.geodetic.GeodeticCoordinate;
import com.welvavex.mobile.geodetic.GeodeticUtil;
import com.welvavex.mobile.util.MathUtil;

/**
* The Geographic functions functions class provides methods for supporting the Geographic functions of the Welvavex Mobile GPS library.
* The methods in this class can be used to
* find the distance between two geodetic points or to find a point located at a specified distance from the given basis point.
*/
public class GeoFunctions
{

    private static final double DEG_TO_RAD = 0.017453292519943295;
    private static final double EARTH_RADIUS_METERS = 6378137.0;

    /**
     * The ellipsoid terms are set on every initialize call. W, M, N and the two scale factors
     * depend on the current basis.
     */
    private double D_GEO_A;
    private double D_GEO_F_INVERSE;
    private double D_GEO_F;
    private double D_GEO_E_SQUARED;        
    private double D_GEO_W;
    private double D_GEO_M;
    private double D_GEO_N;
    
    /**
     * Distance per degree of latitude and of longitude at the basis. Both stay 0.0 until a basis
     * is set.
     */
    public double d_latitude;
    public double d_longitude;

    private static GeoFunctions instance = null;
        
    private GeodeticCoordinate basis = null;
    
    /**
     * Private constructor; instances are obtained through getGeoFunctions or createWithBasis.
     */
    private GeoFunctions() {
        initialize();
    }
    
    /**
     * Creates a new instance initialized with the given basis.
     * @param basis the geodetic coordinate basis
     * @return the new instance
     */
    public static GeoFunctions createWithBasis(GeodeticCoordinate basis) {
        // initialize runs first in the constructor without a basis, then again through updateBasis
        // with it.
        GeoFunctions result = new GeoFunctions();
        result.updateBasis(basis);
        return result;
    }
    
    /**
     * Computes bearing between two geodetic coordinates
     * @param latA latitude of first geodetic coordinate
     * @param lonA longitude of first geodetic coordinate
     * @param latB latitude of second geodetic coordinate
     * @param lonB longitude of second geodetic coordinate
     * @return returns bearing between to geodetic coordinates
     */
    public static double findTc(double latA, double lonA,
                                double latB, double lonB)
    {
        double latARad = Math.toRadians(latA);
        double lonARad = Math.toRadians(lonA);
        double latBRad = Math.toRadians(latB);
        double lonBRad = Math.toRadians(lonB);
        
        double Tc;
        
        // With the usual atan2 convention, a point due east on the equator gives π/2, reported as
        // 90°.
        Tc = MathUtil.atan2(Math.sin(lonBRad - lonARad) * 
                            Math.cos(latBRad),
                  (Math.cos(latARad) * Math.sin(latBRad)) - 
                            Math.sin(latARad) * 
                            Math.cos(latBRad) * 
                            Math.cos(lonBRad - lonARad));

        Tc = Tc % (2 * Math.PI); // keep within one full turn

        Tc = Math.toDegrees(Tc);
        
        // Negative results are shifted so the bearing lies from 0 up to 360 degrees.
        if (Tc < 0) Tc+=360;
        
        return Tc;
    }
    
    /**
     * This method gets the distance between two points using the Haversine formula
     *
     * It uses values based on the WGS84 ellipsoid 
     * @param latA Latitude of pointA in degrees.
     * @param lonA Longitude of pointA in degrees.
     * @param latB Latitude of pointB in degrees.
     * @param lonB longitude of pointB in degrees.
     * @return The distance in Meters
     */
    public static double getAccurateDistance(double latA, double lonA, double latB, double lonB)
    {
        double distance = 0.0;
    
        // if the pts are the same throw a 0
        boolean isSamePosition = (latA == latB) && (lonA == lonB);
        // Only exact equality short-circuits; nearly equal points still go through the formula.
        if (isSamePosition) {
            distance = 0.0;
        }
        else {
            // local variables
            double deltaLat, deltaLon;   

            deltaLat = (latB - latA) * DEG_TO_RAD;    // delta in Radians
            deltaLon = (lonB - lonA) * DEG_TO_RAD;    // delta in Radians
                        
            // Spherical model using the WGS84 equatorial radius. One degree along a meridian is
            // about 111,319 m.
            double radiusInMeters = EARTH_RADIUS_METERS;            

            latA = latA * DEG_TO_RAD;
            latB = latB * DEG_TO_RAD;
            
            double
                    a = Math.sin(deltaLat/2) * Math.sin(deltaLat/2) +
                            Math.cos(latA) * Math.cos(latB) *
                                    Math.sin(deltaLon/2) * Math.sin(deltaLon/2);
            
            // c is the central angle in radians.
            double c = 2 * MathUtil.atan2(Math.sqrt(a), Math.sqrt(1-a));
            distance = radiusInMeters * c;
        }
        
        return distance;
    }

    /**
     * This method gets the distance between two points
     *
     * It uses values based on the WGS84 ellipsoid 
     * @param latA Latitude of pointA in degrees.
     * @param lonA Longitude of pointA in degrees.
     * @param latB Latitude of pointB in degrees.
     * @param lonB longitude of pointB in degrees.
     * @return The distance in Meters
     */
    public static long getDistance(double latA, double lonA, double latB, double lonB)
    {
        // Truncates toward zero, so 111,319.49 m becomes 111,319.
        return (long) (getAccurateDistance(latA, lonA, latB, lonB));
    }

    /**
     * Provides the Singleton instance of this class.
     * @return the Singleton instance of this class.
     */
    public static synchronized GeoFunctions getGeoFunctions() {
        // The shared instance starts without a basis. Calling updateBasis on it changes d_latitude
        // and d_longitude for every holder.
        if(instance == null) {
            instance = new GeoFunctions();
        }
        return instance;
    }

    /**
     * Finds a geodetic coordinate at the specified distance from the given geodetic coordinate along the specified bearing.
     * @param startLat Initial latitude in degrees
     * @param startLon Initial longitude in degrees
     * @param distance the distance from the initial point.
     * @param bearing the bearing from the initial point.
     * @return the new geodetic coordinate
     */
    public GeodeticCoordinate findPointAtDistance(double startLat, double startLon, long distance, int bearing)
    {
        double newLat = startLat;
        double newLon = startLon;
        
        // Only the four cardinal bearings move the point; any other value returns the start
        // unchanged. The scale comes from the basis latitude, not startLat: 1,000 north with
        // d_latitude near 110,570 adds about 0.009°.
        switch(bearing) {
        case GeodeticUtil.DIRECTION_NORTH:
            newLat += (distance/d_latitude);
            break;
        case GeodeticUtil.DIRECTION_EAST:
            newLon += (distance/d_longitude);
            break;
        case GeodeticUtil.DIRECTION_SOUTH:
            newLat -= (distance/d_latitude);
            break;
        case GeodeticUtil.DIRECTION_WEST:
            newLon -= (distance/d_longitude);
            break;
        }
        return new GeodeticCoordinate(newLat, newLon);
    }


    /**
     * lat and lon are decimal-degree strings. distance is in the length unit of d_latitude. The
     * result is in degrees × 6,000,000, truncated toward zero. Any other bearing returns the input
     * point converted.
     */
    public LightweightPosition findPointAtDistance(String lat, String lon, String distance, int bearing )
    {
        double newLat;
        double newLon;
        switch(bearing) {

        case GeodeticUtil.DIRECTION_NORTH:
            newLat = Double.parseDouble(lat) + ((Double.parseDouble(distance)) / d_latitude);

            return new LightweightPosition(ConvertUtil.degMinSecToCrazyNum(null,Double.toString(newLat), null, null), 
                    ConvertUtil.degMinSecToCrazyNum(null, lon, null, null));
        case GeodeticUtil.DIRECTION_EAST:
            newLon = Double.parseDouble(lon) + ((Double.parseDouble(distance)) / d_longitude);
            return new LightweightPosition(ConvertUtil.degMinSecToCrazyNum(null, lat, null, null),
                    ConvertUtil.degMinSecToCrazyNum(null, Double.toString(newLon), null, null));
        case GeodeticUtil.DIRECTION_SOUTH:
            newLat = Double.parseDouble(lat) - ((Double.parseDouble(distance)) / d_latitude);
            return new LightweightPosition(ConvertUtil.degMinSecToCrazyNum(null, Double.toString(newLat), null, null), 
                    ConvertUtil.degMinSecToCrazyNum(null, lon, null, null));
        case GeodeticUtil.DIRECTION_WEST:
            newLon = Double.parseDouble(lon) - ((Double.parseDouble(distance)) / d_longitude);
            return new LightweightPosition(ConvertUtil.degMinSecToCrazyNum(null, lat, null, null),
                    ConvertUtil.degMinSecToCrazyNum(null, Double.toString(newLon), null, null));
        default:
            return new LightweightPosition(ConvertUtil.degMinSecToCrazyNum(null, lat, null, null), 
                    ConvertUtil.degMinSecToCrazyNum(null, lon, null, null));
        }            
    }

    public GeodeticCoordinate getBasis()
    {
        return basis;
    }
    
    /**
     * Finds the distance between two geodetic coordinates
     * @param lat1 Latitude of the first geodetic coordinate
     * @param lon1 Longitude of the first geodetic coordinate
     * @param lat2 Latitude of the second geodetic coordinate
     * @param lon2 Longitude of the second geodetic coordinate
     * @return the distance
     */
    public long getDistance(String lat1, String lon1, String lat2, String lon2) {
        return getDistance(Double.parseDouble(lat1), Double.parseDouble(lon1),
                Double.parseDouble(lat2), Double.parseDouble(lon2));
    }
    
    /**
     * updateBasis calls this again, and the ellipsoid terms are recomputed each time.
     */
    public void initialize()
    {
        // ellipsoid parameters
        D_GEO_A= 6378137;
        D_GEO_F_INVERSE= 298.257223563;              
        D_GEO_F= 1 / D_GEO_F_INVERSE;               
        D_GEO_E_SQUARED= ((2 * D_GEO_F) - ((this.pow(D_GEO_F, 2))));
          
        // Without a basis the scale factors keep their previous values, which are 0.0 on a new
        // instance.
        if (basis != null) {
        
        double currentLatitude = basis.getLatitude();
        
            // basis dependent data        
            D_GEO_W= Math.sqrt(1 - (this.D_GEO_E_SQUARED * this.pow(Math.sin(currentLatitude * Math.PI / 180), 2)));
            // M is the meridional radius and N the prime-vertical radius at the basis latitude.
            D_GEO_M= (D_GEO_A * (1 - (this.D_GEO_E_SQUARED)) / 
                    this.pow(this.D_GEO_W, 3));                                            
            D_GEO_N= (D_GEO_A / this.D_GEO_W);
    
            // basis dependent equations    
            this.d_longitude= (this.D_GEO_N + basis.getAltitude()) * 
                    (Math.cos(currentLatitude * Math.PI / 180)) * Math.PI / 180;
            // At the equator with altitude 0, d_longitude is 6,378,137 × π/180 ≈ 111,319 per
            // degree, and d_latitude is roughly 110,570.
            this.d_latitude= (this.D_GEO_M + basis.getAltitude()) * 
                    Math.PI / 180;
        }
       
    }
    
    /**
     * Integer powers by repeated multiplication; an exp of zero or below returns 1.
     */
    public double pow(double base, int exp)
    {
        double answer = 1;
        for (int i= 0; i < exp; i++)
        {
            answer = answer * base;
        }        
        
        return answer;
    }

    /**
     * This method is used to initialize the geodetic coordinate basis for this object
     * @param aBasis the new basis to be used.
     */
    public void updateBasis(GeodeticCoordinate aBasis) {
        // Replaces the basis and recomputes both scale factors from it.
        this.basis = aBasis;
        this.initialize();
    }
}
