package com.welvavex.mobile.geodetic;

import com.welvavex.mobile.gps.GpsFixData;
import com.welvavex.mobile.gps.legacy.GeoFunctions;
import com.welvavex.mobile.ui.resources.ResourceManager;
import com.welvavex.mobile.util.MathUtil;

import java.util.Vector;

/**
 * This class provides utilities for different representations of Geodetic Coordinates.
 *
 */

public class GeodeticUtil {

	//coordinate lengths
	public static final int POSITION_HEM = 0;

	/**
	 * These index the arrays returned by formatGeodeticCoordinate; POSITION_HEM, POSITION_LAT,
	 * POSITION_UTM and POSITION_NORTHING all share index 0.
	 */
	public static final int POSITION_DEG = 1;

	public static final int POSITION_MIN = 2;

	public static final int POSITION_SEC = 3;

	public static final int POSITION_UTM = 0;

	public static final int POSITION_LAT = 0;

	public static final int POSITION_LON = 1;
	
	public static final int POSITION_NORTHING = 0;
	
	public static final int POSITION_EASTING = 1;
	
	public static final int POSITION_GRIDZONE= 2;
	
    /**
     * Directions are in degrees clockwise from north. findPointAtDistanceFrom accepts only the
     * four cardinal values.
     */
    public static final int DIRECTION_NORTH = 0;

    public static final int DIRECTION_NORTHEAST = 45;

    public static final int DIRECTION_EAST = 90;

    public static final int DIRECTION_SOUTHEAST = 135;

    public static final int DIRECTION_SOUTH = 180;

    public static final int DIRECTION_SOUTHWEST = 225;

    public static final int DIRECTION_WEST = 270;

    public static final int DIRECTION_NORTHWEST = 315;

	// last geodetic-to-UTM conversion, reused when the same position is requested again
	private static UTMCoordinate cachedUTM = null;
	/**
	 * This static cache is shared by every caller of geodeticToUTM.
	 */
	private static GeodeticCoordinate cachedUTMBasis = null; 

	private static Datum cachedUTMDatum = null;

	// k0 is the UTM scale factor along the central meridian
	private final static double k0 = 0.9996;
	/**
	 * d2r = 2 * PI / 360 d2r - conversion from degrees to radians r2d = 360 / 2
	 * * PI r2d - conversion from radians to degrees
	 */
	private final static double d2r = Math.PI / 180;

	private final static double r2d = 180.0 / Math.PI;

	private final static String UTM_ROW = "CDEFGHJKLMNPQRSTUVWX";
	
	private static final String FORMAT_DEG_DEC = "%.6f";
	
	private static final String FORMAT_MIN_DEC = "%.3f";
	
	private static final String FORMAT_SEC = "%.1f";
	
    public static final String metricSystem = "metric"; //$NON-NLS-1$
    
    /**
     * Unit strings are looked up once at class initialization. When the lookup returns the key
     * wrapped in '#', the plain abbreviation is used instead.
     */
    public static final String meters = "#unitM#".equals(ResourceManager.getString("unitM"))? "m" : ResourceManager.getString("unitM");//$NON-NLS-1$//$NON-NLS-2$
    
    public static final String kilometers = "#unitKm#".equals(ResourceManager.getString("unitKm")) ? "km" : ResourceManager.getString("unitKm");//$NON-NLS-1$//$NON-NLS-2$ //$NON-NLS-3$
    
    public static final String kilometersPerHour = "#unitKph#".equals(ResourceManager.getString("unitKph")) ? "kph" : ResourceManager.getString("unitKph");//$NON-NLS-1$//$NON-NLS-2$ //$NON-NLS-3$
    
    public static final String metersPerSecond = "m/s"; //$NON-NLS-1$
    
    public static final String englishSystem = "english"; //$NON-NLS-1$
    
    public static final String feet = "#unitFt#".equals(ResourceManager.getString("unitFt")) ? "ft" : ResourceManager.getString("unitFt");//$NON-NLS-1$//$NON-NLS-2$ //$NON-NLS-3$
    
    public static final String miles = "#unitMi#".equals(ResourceManager.getString("unitMi"))? "mi" : ResourceManager.getString("unitMi");//$NON-NLS-1$//$NON-NLS-2$ //$NON-NLS-3$
    
    public static final String milesPerHour = "#unitMph#".equals(ResourceManager.getString("unitMph")) ? "mph" : ResourceManager.getString("unitMph");//$NON-NLS-1$//$NON-NLS-2$ //$NON-NLS-3$

    public static final String nauticalSystem = "nautical";//$NON-NLS-1$
    
    public static final String knots="kt";//$NON-NLS-1$

    public static final String nauticalMiles = "nm";//$NON-NLS-1$

	/**
	 * Converts geodetic coordinates from a UTM gridzone.
	 * 
	 * After converting, point is represented in latitude and
	 * longitude
	 * 
	 * @param utm
	 *            location represented by gridzone and true easting and northing
	 *            values.
	 * @param datum
	 *            geodedic datum in which the conversion should occur
	 * @return location represented by latitude and longitude from equator and
	 *         prime meridian
	 */
	public static GeodeticCoordinate UTMToGeodetic(UTMCoordinate utm, Datum datum) {

		GeodeticCoordinate coord = null;
		// Easting and northing must be decimal integer strings, and gridZone must be a zone number
		// followed by one band letter, such as "33T". Otherwise parsing throws
		// NumberFormatException or StringIndexOutOfBoundsException.
		long easting = Long.parseLong(utm.getEasting());
		long northing = Long.parseLong(utm.getNorthing());
		String gridZone = utm.getGridZone();
		// all values in meters
		char gridZoneRow = Character.toUpperCase(gridZone.charAt(gridZone.length() - 1));
		String tmpzone = gridZone.substring(0, gridZone.length() - 1);
		int gridZoneNumber = Integer.parseInt(tmpzone);

		// adjust values to deal with false values
		double adjEasting = easting - 500000;
		double adjNorthing = northing;

		// Southern Hemisphere rows carry a false northing
		if (UTM_ROW.indexOf(gridZoneRow) < 10) {
			adjNorthing = adjNorthing - 10000000;
		}

		// all values in meters
		double a = datum.getA();
		double e2 = datum.getE2();

		// Rectifying Radius
		double r0 = datum.getR0();

		double ePrime2 = datum.getEprime2();

		double j1Prime = datum.getJ1prime();
		double j2Prime = datum.getJ2prime();

		// footpoint latitude
		double fPrime = adjNorthing / r0;
		double sinFPrime = Math.sin(fPrime);
		double cosFPrime = Math.cos(fPrime);
		double PrimeLati = fPrime + (j1Prime + j2Prime * (cosFPrime * cosFPrime)) * (sinFPrime * cosFPrime);
		double sinPrimeLati = Math.sin(PrimeLati);
		double cosPrimeLati = Math.cos(PrimeLati);
		double cosSquared = cosPrimeLati * cosPrimeLati;
		double e2Sin2 = e2 * (sinPrimeLati * sinPrimeLati);
		// D is the easting divided by k0·N·cos(lat) at the footpoint latitude, with N taken from
		// the same series as in geodeticToUTM.
		double D = adjEasting / (cosPrimeLati * ((e2Sin2 * (1.0 + 3.0 * e2Sin2 / 4.0) / 2.0 + 1.0) * a * k0));
		double D2 = D * D;
		double Eta2 = ePrime2 * cosSquared;
		double utmLati = (((Eta2 + 2.0) * cosSquared + 3.0) * D2 / 12.0 - 1.0)
				* ((1.0 + Eta2) * (sinPrimeLati * cosPrimeLati) * D2) / 2.0 + PrimeLati;

		// The central meridian is zone * 6 - 183 degrees, so zone 33 gives 15° and zone 1 gives
		// -177°.
		double utmLong = (gridZoneNumber * 6 - 183) * d2r + D * (1.0 - (2.0 - (1.0 - Eta2) * cosSquared) * D2 / 6.0);
		// Only the datum's ellipsoid constants are used; no datum shift is applied to the result.
		coord = new GeodeticCoordinate((utmLati * r2d), (utmLong * r2d));

		return coord;
	}

	/**
	 * Method to convert between different units listed in conversion factors.
	 * 
	 * Presently, supports conversions between meters feet km and mi.
	 * 
	 * @param value
	 *            value to be converted
	 * @param currentUnit
	 *            unit to convert from
	 * @param newUnit
	 *            unit to convert to
	 * @return value converted to new units
	 */
	public static double convert(double value, String currentUnit, String newUnit) {
		double result = value;
		// Equal units return the value unchanged, even for a pair with no case below. Units are
		// matched by equals against this class's constants, and neither argument may be null.
		if (!newUnit.equals(currentUnit)) {
			if (currentUnit.equals(meters) && newUnit.equals(feet)) {
				// 3.2808399 is 1 / 0.3048, the inverse of the feet-to-meters factor below.
				result *= 3.2808399;
			} else if (currentUnit.equals(feet) && newUnit.equals(meters)) {
				result *= 0.3048;
			} else if (currentUnit.equals(kilometers) && newUnit.equals(meters)) {
				result *= 1000;
			} else if (currentUnit.equals(kilometers) && newUnit.equals(miles)) {
				result *= 0.621371192;
			} else if (currentUnit.equals(miles) && newUnit.equals(meters)) {
				result *= 1609.344;
			} else if (currentUnit.equals(miles) && newUnit.equals(kilometers)) {
				result *= 1.609344;
			} else if (currentUnit.equals(meters) && newUnit.equals(miles)) {
				result *= 0.000621371192;
			} else if (currentUnit.equals(meters) && newUnit.equals(kilometers)) {
				result *= 0.001;
			} else if (currentUnit.equals(meters) && newUnit.equals(nauticalMiles)) {
				result *= 0.000539956803;
			} else if (currentUnit.equals(kilometersPerHour) && newUnit.equals(milesPerHour)) {
				result *= 0.621371192;
			} else if (currentUnit.equals(kilometersPerHour) && newUnit.equals(knots)) {
				result *= 0.539956803;
			} else if (currentUnit.equals(milesPerHour) && newUnit.equals(kilometersPerHour)) {
				result *= 1.609344;
			} else {
				// Only the listed directions exist; feet to miles or knots to kilometers per hour,
				// for example, reach this exception.
				throw new IllegalArgumentException("The conversion requested is not implemented in GeodeticUtil.convert"); //$NON-NLS-1$
			}
		}
		return result;
	}

	/**
	 * Finds the index of the closest GPS fix in a list, based on distance.
	 * 
	 * @param coords
	 *            vector containing gps fixes
	 * @param point
	 *            point to be compared to
	 * @return index of closest point, -1 if point is null or coords is empty
	 */
	public static int findClosestPosition(Vector coords, GpsFixData point) {
		int i;
		int position_index = -1;
		long distance = -1;
		long min = -1;
		// A null point or an empty vector yields -1, and min of -1 marks that nothing has been
		// measured yet. Later matches need a strictly smaller distance, so ties keep the lowest
		// index. Every element must be a GpsFixData, or the cast throws ClassCastException.
		if (point != null) {
			for (i = 0; i < coords.size(); i++) {
				distance = getDistance(point, (GpsFixData) coords.elementAt(i));
				if (min == -1) {
					min = distance;
					position_index = i;
				} else if (distance < min) {
					min = distance;
					position_index = i;
				}
			}
		}
		return position_index;
	}

	/**
	 * Get Geodetic Coordinates
	 * 
	 * @param referencePoint
	 * @param bearingPoint
	 * @return heading
	 */
	public static String findDirectionString(GeodeticCoordinate referencePoint, GeodeticCoordinate bearingPoint) {
		int bearing;
		String direction;
		// Adding 720 keeps findTc results down to -720° non-negative before the modulo. The int
		// cast truncates first, so -90.4 gives 629 % 360 = 269, which is W.
		bearing = (int) (GeoFunctions.findTc(referencePoint.getLatitude(), referencePoint.getLongitude(), bearingPoint
				.getLatitude(), bearingPoint.getLongitude()) + 720) % 360;

		// Each name covers a 45° sector centred on its point. Because bearing is an int, "< 22.5"
		// behaves as "<= 22", and 338 to 359 wrap back to N.
		if (bearing < 22.5)
			direction = "N"; //$NON-NLS-1$
		else if (bearing < 67.5)
			direction = "NE"; //$NON-NLS-1$
		else if (bearing < 112.5)
			direction = "E"; //$NON-NLS-1$
		else if (bearing < 157.5)
			direction = "SE"; //$NON-NLS-1$
		else if (bearing < 202.5)
			direction = "S"; //$NON-NLS-1$
		else if (bearing < 247.5)
			direction = "SW"; //$NON-NLS-1$
		else if (bearing < 292.5)
			direction = "W"; //$NON-NLS-1$
		else if (bearing < 337.5)
			direction = "NW"; //$NON-NLS-1$
		else
			direction = "N"; //$NON-NLS-1$

		return direction;
	}

	/**
	 * Finds a GeodeticCoordinate distance meters directly in specified direction of
	 * referencePoint.
	 * 
	 * Uses the approximate relationship, not the
	 * rigorous relationship between distance and angular difference.
	 * 
	 * Currently only allows for four basic directions:
	 * 
	 * NORTH EAST SOUTH WEST
	 * 
	 * @param referencePoint
	 *            the GeodeticCoordinate in which the search originates
	 * @param distance
	 *            the distance in meters
	 * @param direction
	 *            the direction to search in (multiple of 90)
	 * @return GeoetideCoordinate at distance meters in specified direction, 
	 * null if direction is invalid
	 */
	public static GeodeticCoordinate findPointAtDistanceFrom(GeodeticCoordinate referencePoint, double distance, int direction) {

		double distancePerDegreeLat, distancePerDegreeLon;

		// The basis is taken from referencePoint only when none is set, so an existing basis from
		// an earlier position is kept. setInitialGeodeticCoordinate replaces the basis
		// unconditionally.
		if (GeoFunctions.getGeoFunctions().getBasis() == null) {
			GeoFunctions.getGeoFunctions().updateBasis(referencePoint);
		}

		// The distance is divided by these factors and the quotient is added straight to the
		// coordinate, so they act as meters per unit of latitude and longitude.
		distancePerDegreeLat = GeoFunctions.getGeoFunctions().d_latitude;
		distancePerDegreeLon = GeoFunctions.getGeoFunctions().d_longitude;
		GeodeticCoordinate searchPoint = new GeodeticCoordinate();
		// Only 0, 90, 180 and 270 are handled; diagonals such as DIRECTION_NORTHEAST return null.
		switch (direction) {
			case DIRECTION_NORTH:
				searchPoint.setLatitude(referencePoint.latitude + (distance / distancePerDegreeLat));
				searchPoint.setLongitude(referencePoint.longitude);
				break;
			case DIRECTION_EAST:
				searchPoint.setLatitude(referencePoint.latitude);
				searchPoint.setLongitude(referencePoint.longitude + (distance / distancePerDegreeLon));
				break;
			case DIRECTION_SOUTH:
				searchPoint.setLatitude(referencePoint.latitude - (distance / distancePerDegreeLat));
				searchPoint.setLongitude(referencePoint.longitude);
				break;
			case DIRECTION_WEST:
				searchPoint.setLatitude(referencePoint.latitude);
				searchPoint.setLongitude(referencePoint.longitude - (distance / distancePerDegreeLon));
				break;
			default:
				searchPoint = null;
		}

		return searchPoint;
	}

	/**
	 * Gets the true course between two GeodeticCoordinates.
	 * 
	 * @param origin Starting point.
	 * @param target Destination point.
	 * @return The true course in degrees.
	 */
	public static double findTC(GeodeticCoordinate origin, GeodeticCoordinate target) {
		return GeoFunctions.findTc(origin.getLatitude(), origin.getLongitude(),
				target.getLatitude(), target.getLongitude());
	}

	/**
	 * Formats a GeodeticCoordinate for display. Allows formatting into decimal
	 * degrees, degrees decimal minutes, degrees minutes seconds and UTM.
	 * 
	 * @param position A geodetic coordinate to format for display.
	 * @param fix_type type of display format: 0 = DD, 1 = DMM, 2 = DMS, 3 = UTM.
	 * @param datum datum to display the position in
	 * @return String[][] array of Strings containing formatted position,
	 *         hemisphere, degrees, minutes, seconds; null for an unknown format
	 */
	public static String[][] formatGeodeticCoordinate(GeodeticCoordinate position, int fix_type, Datum datum) {

		String[][] latLon = null;
		String hemLat;
		String hemLon;
		double deg;
		double min;
		double sec;
		double latitude;
		double longitude;
		double absLatitude;
		double absLongitude;

		// UTM is converted in the given datum directly, other formats are shifted from WGS84
		if (fix_type != GeodeticCoordinate.LOCATION_FORMAT_UTM)
			position = Datum.shiftDatums(Datum.WGS84, datum, position);

		latitude = position.getLatitude();
		longitude = position.getLongitude();
		// A latitude or longitude of exactly zero counts as N or E.
		hemLat = latitude >= 0 ? "N" : "S"; //$NON-NLS-1$ //$NON-NLS-2$
		hemLon = longitude >= 0 ? "E" : "W"; //$NON-NLS-1$ //$NON-NLS-2$
		absLatitude = Math.abs(latitude);
		absLongitude = Math.abs(longitude);

		// Degrees, minutes and seconds come from the absolute value; 12.5125 gives 12°, 30.75' and
		// 45.0". The minute and second strings are unrounded doubles.
		deg = Math.floor(absLatitude);
		min = (absLatitude - Math.floor(absLatitude)) * 60;
		sec = (min - Math.floor(min)) * 60;

		// setup decimal display strings for lat
		String latDeg = String.valueOf(MathUtil.round(absLatitude, 6));
		// setup degree, minute, second display strings for lat
		String latDegreeInt = String.valueOf((int) deg);
		String latMin = String.valueOf(min);
		String latMinInt = String.valueOf((int) Math.floor(min));
		String latSec = String.valueOf(sec);

		deg = Math.floor(absLongitude);
		min = (absLongitude - Math.floor(absLongitude)) * 60;
		sec = (min - Math.floor(min)) * 60;
		
		// setup decimal display strings for lon
		String lonDeg = String.valueOf(MathUtil.round(absLongitude, 6));
		// setup degree, minute, second display strings for lon
		String lonDegreeInt = String.valueOf((int) deg);
		String lonMin = String.valueOf(min);
		String lonMinInt = String.valueOf((int) Math.floor(min));
		String lonSec = String.valueOf(sec);

		// The row length depends on fix_type: 2 for DD, 3 for DMM, 4 for DMS, and a single row of
		// 3 for UTM, indexed by POSITION_NORTHING, POSITION_EASTING and POSITION_GRIDZONE. Any
		// other fix_type returns null.
		switch (fix_type) {
			case GeodeticCoordinate.LOCATION_FORMAT_DD: // return lat lon in DD
				latLon = new String[2][2];
				latLon[GeodeticUtil.POSITION_LAT][GeodeticUtil.POSITION_HEM] = hemLat;
				latLon[GeodeticUtil.POSITION_LAT][GeodeticUtil.POSITION_DEG] = latDeg;
				latLon[GeodeticUtil.POSITION_LON][GeodeticUtil.POSITION_HEM] = hemLon;
				latLon[GeodeticUtil.POSITION_LON][GeodeticUtil.POSITION_DEG] = lonDeg;
				break;
			case GeodeticCoordinate.LOCATION_FORMAT_DMM: // return lat/lon in DMM
				latLon = new String[2][3];
				latLon[GeodeticUtil.POSITION_LAT][GeodeticUtil.POSITION_HEM] = hemLat;
				latLon[GeodeticUtil.POSITION_LAT][GeodeticUtil.POSITION_DEG] = latDegreeInt;
				latLon[GeodeticUtil.POSITION_LAT][GeodeticUtil.POSITION_MIN] = latMin;
				latLon[GeodeticUtil.POSITION_LON][GeodeticUtil.POSITION_HEM] = hemLon;
				latLon[GeodeticUtil.POSITION_LON][GeodeticUtil.POSITION_DEG] = lonDegreeInt;
				latLon[GeodeticUtil.POSITION_LON][GeodeticUtil.POSITION_MIN] = lonMin;
                break;
			case GeodeticCoordinate.LOCATION_FORMAT_DMS: // return lat/lon in DMS
				latLon = new String[2][4];
				latLon[GeodeticUtil.POSITION_LAT][GeodeticUtil.POSITION_HEM] = hemLat;
				latLon[GeodeticUtil.POSITION_LAT][GeodeticUtil.POSITION_DEG] = latDegreeInt;
				latLon[GeodeticUtil.POSITION_LAT][GeodeticUtil.POSITION_MIN] = latMinInt;
				latLon[GeodeticUtil.POSITION_LAT][GeodeticUtil.POSITION_SEC] = latSec;
				latLon[GeodeticUtil.POSITION_LON][GeodeticUtil.POSITION_HEM] = hemLon;
				latLon[GeodeticUtil.POSITION_LON][GeodeticUtil.POSITION_DEG] = lonDegreeInt;
				latLon[GeodeticUtil.POSITION_LON][GeodeticUtil.POSITION_MIN] = lonMinInt;
				latLon[GeodeticUtil.POSITION_LON][GeodeticUtil.POSITION_SEC] = lonSec;
				break;
			case GeodeticCoordinate.LOCATION_FORMAT_UTM: // return in UTM
				latLon = new String[1][3];
				UTMCoordinate utm = GeodeticUtil.geodeticToUTM(latitude, longitude, datum);
				latLon[GeodeticUtil.POSITION_UTM][GeodeticUtil.POSITION_NORTHING] = utm.getNorthing();
				latLon[GeodeticUtil.POSITION_UTM][GeodeticUtil.POSITION_EASTING] = utm.getEasting();
				latLon[GeodeticUtil.POSITION_UTM][GeodeticUtil.POSITION_GRIDZONE] = utm.getGridZone();
				break;
			default:
				break;
		}

		return latLon;
	}

	/**
	 * Converts a location represented in latitude and longitude into a UTM
	 * gridzone.
	 * 
	 * <p>Latitude and longitude must be taken from the given datum.
	 * Using cached value instead if the location is the same.
	 * 
	 * @param latitude location represented in degrees from equator
	 * @param longitude location represented in degrees from prime meridian
	 * @param datum geodedic datum in which the coordinate originates
	 * @return information about UTM coordinate
	 */
	public static UTMCoordinate geodeticToUTM(double latitude, double longitude, Datum datum) {
		long row;
		double easting;
		double northing;
		int northernGridZoneNumber;
		char northernGridZoneRow;
		double lonRad;
		UTMCoordinate UTM;

		// The cache holds one entry keyed on exact latitude, longitude and datum.
		if (cachedUTM != null && cachedUTMBasis != null && cachedUTMDatum == datum) {
			if (cachedUTMBasis.getLatitude() == latitude 
					&& cachedUTMBasis.getLongitude() == longitude) {
				return cachedUTM;
			}
		}
		
		// latRad (rad) = latitude (deg) * p / 180 (deg/rad)
		double latRad = latitude * d2r;

		// calculate grid zone number (keep longitude values from -180 to 180)
		// grid zone number = (ln (deg) + 186) / 6 (zones USUALLY 6 degrees)
		northernGridZoneNumber = (int) (new Double(longitude + 186.0).doubleValue()) / 6;
		if (northernGridZoneNumber < 1) {
			northernGridZoneNumber = 60;
		} else if (northernGridZoneNumber > 60) {
			northernGridZoneNumber = 01;
		}

		// calculate grid zone row (keep latitude values from -90 to 90)
		// grid zone row = (lat (deg) + 80) / 8 (zones USUALLY 8 degrees)
		row = (int) (new Double(latitude + 80).doubleValue()) / 8;
		if (row < 0) {
			row = 0;
		} else if (row > 19) {
			row = 19;
		}

		double a = datum.getA();
		double e2 = datum.getE2();
		double ePrime2 = datum.getEprime2();
		double arcLength = datum.getAprime();
		double j4 = datum.getFprime();
		double j6 = datum.getGprime();
		double sinLat = Math.sin(latRad);
		double cosLat = Math.cos(latRad);
		double sinLatSquared = sinLat * sinLat;
		double e2Sin2 = e2 * sinLatSquared;
		// This is the series 1 + x/2 + 3x²/8 for 1/sqrt(1 - x) with x = e2·sin²(lat), so N
		// approximates the prime vertical radius without a square root. UTMToGeodetic uses the
		// same expansion.
		double N = a * (1 + (e2Sin2 * (1 + 0.75 * e2Sin2)) / 2);
		double crossTermEResult = (j4 + j6 * sinLatSquared) * (sinLat * cosLat);
		//longitude from the zone's central meridian (rad)
		lonRad = ((longitude - (northernGridZoneNumber * 6) + 183) * d2r);
		double longitudeRad_squared = lonRad * lonRad;
		northernGridZoneRow = UTM_ROW.charAt((int) row);
		//N coordinate calculation
		northing = arcLength * latitude + crossTermEResult + N * (sinLat * cosLat) * longitudeRad_squared
				* (1 + (cosLat * cosLat * 6 - 1) * longitudeRad_squared / 12) / 2;
		// apply the central meridian scale factor,
		// plus false value (10000000) if Southern Hemisphere
		northing = northing * k0;
		// The false northing is chosen by the sign of the latitude. This agrees with the band test
		// in UTMToGeodetic because bands C to M cover -80° up to the equator, and the equator
		// falls in band N.
		if (latRad < 0)
			northing += 10000000;
		// easting calculation
		easting = (((cosLat * cosLat * (ePrime2 * cosLat * cosLat + 2) - 1) / 6 + longitudeRad_squared / 60)
				* longitudeRad_squared + 1) * (lonRad * (k0 * N * cosLat)) + 500000;
		// The (long) casts truncate toward zero rather than round, so an easting of 500000.9 is
		// stored as "500000".
		UTM = new UTMCoordinate(Long.toString((long) easting), Long.toString((long) northing), new StringBuffer().append(
				Integer.toString(northernGridZoneNumber)).append(northernGridZoneRow).toString());
		cachedUTMBasis = new GeodeticCoordinate(latitude, longitude);
		cachedUTMDatum = datum;
		cachedUTM = UTM;
		return UTM;
	}

	/**
	 * Returns distance (top to bottom of sphere) between two coordinates
	 * 
	 * 1 degree of Longitude at equator = 111319m, distance decreases at higher
	 * latitudes 1 min latitude = 1nm 1/10min latitude = 1380 ft 1 degree
	 * latitude = 60nm = 111120m = 68.7mi 1 second = 100 ft[1]
	 * 
	 * @param coord1
	 *            The position from which to find the distance
	 * @param coord2
	 *            The position to which to find the distance
	 * @return distance distance in meters between two coordinates
	 */
	public static double getAccurateDistance(GeodeticCoordinate coord1, GeodeticCoordinate coord2) {
		// Get GeoFunctions
		GeoFunctions instance = GeoFunctions.getGeoFunctions();

		return instance.getAccurateDistance(coord1.getLatitude(), coord1.getLongitude(),
				coord2.getLatitude(), coord2.getLongitude());
	}

	/**
	 * Method to format a double value into a string
	 * used for converting the units to correct units
	 * This method converts value to a string and limits the artificial precision
	 * by truncating it to the given number of decimal places.
	 * @param value the double value to format
	 * @param roundup true to append the unit name
	 * @param currentUnit the units of the value passed in
	 * @param newUnit the measurement units to use
	 * @param decimals the number of decimal points of precision
	 * @return the string with given units
	 */
	public static String getConversionDisplay(double value, boolean roundup, String currentUnit, String newUnit, int decimals) {
		String stringValue;
		int length;
		int dotIndex;

		// An unsupported unit pair makes convert throw IllegalArgumentException, which propagates
		// from here.
		value = GeodeticUtil.convert(value, currentUnit, newUnit);
		
		if (Double.isNaN(value)) {
			value = 0;
		}
		
		stringValue = toPlainString(value);
		dotIndex = stringValue.indexOf(".");
		length = stringValue.length();
		
		// Digits are cut, not rounded: 1234.5678 with 2 decimals gives "1234.56", and with 0
		// decimals gives "1234".
		if(dotIndex >= 0){
			if(decimals > 0){
				length = decimals + dotIndex + 1;
			} else {
				length = dotIndex;
			}
		}
		
		// Shorter values are not padded, so 2.5 with 3 decimals stays "2.5".
		if (length > stringValue.length()) {
			length = stringValue.length();
		}
		// roundup only decides whether a space and newUnit are appended.
		if( roundup ) {
			stringValue = stringValue.substring(0, length) + " " + newUnit;
		}else {
			stringValue = stringValue.substring(0, length);
		}
		return stringValue;
	}

	/**
	 * Double.toString in plain notation: "6.0E-4" becomes "0.00060" and "1.2345E7" becomes
	 * "12345000.0".
	 */
	public static String toPlainString(double value) {
		String s = Double.toString(value);
		int e = s.indexOf('E');
		if (e < 0) {
			return s;
		}
		String mantissa = s.substring(0, e);
		int exp = Integer.parseInt(s.substring(e + 1));
		boolean neg = mantissa.startsWith("-");
		if (neg) {
			mantissa = mantissa.substring(1);
		}
		int dot = mantissa.indexOf('.');
		String digits = mantissa.substring(0, dot) + mantissa.substring(dot + 1);
		int point = dot + exp;
		StringBuffer sb = new StringBuffer();
		if (neg) {
			sb.append('-');
		}
		if (point <= 0) {
			sb.append("0.");
			for (int i = 0; i < -point; i++) {
				sb.append('0');
			}
			sb.append(digits);
		} else if (point >= digits.length()) {
			sb.append(digits);
			for (int i = digits.length(); i < point; i++) {
				sb.append('0');
			}
			sb.append(".0");
		} else {
			sb.append(digits.substring(0, point)).append('.').append(digits.substring(point));
		}
		return sb.toString();
	}

	/**
	 * Method to get direction string
	 * @param angle the angle in degrees
	 * @return the string of the direction
	 */
	public static String getDirectionString(int angle) {

		String directionStr = "";

		// Angles from 0 to 360 inclusive map to 45° sectors with inclusive upper bounds, so 22 is
		// N and 23 is NE. Any other angle returns an empty string.
		if ((angle > 337 && angle <= 360) || (angle >= 0 && angle <= 22)) {
			directionStr = "N"; //$NON-NLS-1$
		} else if (angle > 22 && angle <= 67) {
			directionStr = "NE"; //$NON-NLS-1$
		} else if (angle > 67 && angle <= 112) {
			directionStr = "E"; //$NON-NLS-1$
		} else if (angle > 112 && angle <= 157) {
			directionStr = "SE"; //$NON-NLS-1$
		} else if (angle > 157 && angle <= 202) {
			directionStr = "S"; //$NON-NLS-1$
		} else if (angle > 202 && angle <= 247) {
			directionStr = "SW"; //$NON-NLS-1$
		} else if (angle > 247 && angle <= 292) {
			directionStr = "W"; //$NON-NLS-1$
		} else if (angle > 292 && angle <= 337) {
			directionStr = "NW"; //$NON-NLS-1$
		}

		return directionStr;

	}


	/**
	 * Method to format a distance in meters into a string
	 * in units suitable for the given measurement system.
	 * The number of decimal places depends on the size of the distance.
	 * 
	 * DO NOT USE TO CONVERT.
	 * 
	 * @param value the distance in meters
	 * @param roundup true to append the unit name
	 * @param system the measurement system to display in
	 * @return the string with given units
	 */
	public static String getDisplayDistance(double value, boolean roundup, String system) {
		int decimals = 0;
		String units = null;

		if( metricSystem.equals(system)){
			// Metric switches to kilometers from 500 m, so 500 m shows as "0.50 km".
			if (value >= 100000) {
				units = kilometers;
				decimals = 0;
			} else if (value >= 10000) {
				units = kilometers;
				decimals = 1;
			} else if (value >= 500) {
				units = kilometers;
				decimals = 2;
			} else {
				units = meters;
				decimals = 0;
			}
		} else if( englishSystem.equals(system)){
			// English thresholds are 100, 10 and 0.1 miles expressed in meters. The nautical
			// thresholds below are 100, 10 and 0.5 nautical miles, and the last is compared
			// strictly.
			if (value >= 160934.4) {
				units = miles;
				decimals = 0;
			} else if (value >= 16093.44) {
				units = miles;
				decimals = 1;
			} else if (value >= 160.9344) {
				units = miles;
				decimals = 2;
			} else {
				units = feet;
				decimals = 0;
			}
		} else if( nauticalSystem.equals(system)){
			if (value >= 185200) {
				units = nauticalMiles;
				decimals = 0;
			} else if (value >= 18520) {
				units = nauticalMiles;
				decimals = 1;
			} else if (value > 926) {
				units = nauticalMiles;
				decimals = 2;
			} else {
				units = feet;
				decimals = 0;
			}
		}

		// Every unit chosen above has a meters-to-unit case in convert. Any other system leaves
		// units null, and convert then throws NullPointerException.
		return GeodeticUtil.getConversionDisplay(value, roundup, GeodeticUtil.meters, units, decimals);

	}

	/**
	 * Get Distance
	 * 
	 * @param coord1
	 *            The position from which to find the distance
	 * @param coord2
	 *            The position to which to find the distance
	 * @return distance distance in meters between two coordinates
	 */
	public static long getDistance(GeodeticCoordinate coord1, GeodeticCoordinate coord2) {
		// Get GeoFunctions
		GeoFunctions instance = GeoFunctions.getGeoFunctions();
		return instance.getDistance(coord1.getLatitude(), coord1.getLongitude(),
				coord2.getLatitude(), coord2.getLongitude());
	}

	/**
	 * Any system other than metric, including nautical, gets feet.
	 */
	public static String getUnitsForAltitude(String system) {
		if(metricSystem.equals(system)){
			return meters;
		} else {
			return feet;
		}
	}
	
	/**
	 * An unrecognized system falls back to miles.
	 */
	public static String getUnitsForLongDistance(String system) {
		if(metricSystem.equals(system)){
			return kilometers;
		} else if(nauticalSystem.equals(system)){
			return nauticalMiles;
		} else {
			return miles;
		}
	}

	/**
	 * An unrecognized system falls back to miles per hour.
	 */
	public static String getUnitsForSpeed(String system) {
		if(metricSystem.equals(system)){
			return kilometersPerHour;
		} else if(nauticalSystem.equals(system)){
			return knots;
		} else {
			return milesPerHour;
		}
	}
	
	public static void setInitialGeodeticCoordinate(GeodeticCoordinate position) {
		GeoFunctions.getGeoFunctions().updateBasis(position);
	}

	public static boolean validateUTM(UTMCoordinate coord) {
		String gridZone = coord.getGridZone();
		boolean validated = false;
		
		char zoneLetter = gridZone.charAt(gridZone.length()-1);
		char gridZoneLetter = Character.toUpperCase(zoneLetter);
		
		String tmpzone = gridZone.substring(0, gridZone.length() - 1);
		// The band letter is matched case-insensitively. Malformed strings throw during parsing
		// instead of returning false.
		int gridZoneNumber = Integer.parseInt(tmpzone);
		
		long easting = Long.parseLong(coord.getEasting());
		long northing = Long.parseLong(coord.getNorthing());

		// Do integer check first
		if (gridZoneNumber < 1 || gridZoneNumber > 60 || (UTM_ROW.indexOf(gridZoneLetter) < 0))
			return validated;

		// Do northing check
		// Southern Hemisphere rows carry a false northing
		if (UTM_ROW.indexOf(gridZoneLetter) >= 10) {
			// Bands N to X accept northings from 0 to 9384749. Southern bands accept 1061179 to
			// 10000000, which includes the false northing. All bounds, including the easting
			// range, are inclusive.
			if (northing < 0 || northing > 9384749)
				return validated;
		} else {
			if (northing < 1061179 || northing > 10000000)
				return validated;
		}
		
		// Do easting check
		if (easting < 110358 || easting > 899640)
			return validated;
		
		return true;
	}
}
