package com.welvavex.mobile.geodetic;

import com.welvavex.mobile.gps.legacy.LightweightPosition;

/**
 * A geographic coordinate given by latitude and longitude in decimal degrees
 * and an altitude in meters.
 */
public class GeodeticCoordinate {
	public static final int LOCATION_FORMAT_DD = 0;
	public static final int LOCATION_FORMAT_DMM = 1;
	public static final int LOCATION_FORMAT_DMS = 2;
	public static final int LOCATION_FORMAT_UTM = 3;
	/** This type is a fixed string, it should not be changed. */
	public static final int TYPE_LOCKED = 0;

	/** This type can be changed, and only takes integer inputs. */
	public static final int TYPE_INT = 1;

	/** A character, only one is used. */
	public static final int TYPE_CHAR = 2;

	/** A Hemisphere value for latitude. */
	public static final int TYPE_HEM_LAT = 4;

	/** A Hemisphere value for longitude. */
	public static final int TYPE_HEM_LON = 5;

	/** This is a UTM Northing value */
	public static final int TYPE_GRID_NORTH = 6;

	/** This is a UTM Easting value */
	public static final int TYPE_GRID_EAST = 7;

	public static int[][] LOCATION_FORMAT_MASKS;

	/** Latitude with format YY.YYYY. */
	protected double latitude = 0.0;
  // By default, this is set to zero, but if the active constructor sets it, it
  // will be non-zero
	protected int altitude = 0;
	/** Longitude with format YYY.YYYY. */
	protected double longitude = 0.0;

	/**
	 * Constructor which instantiates the internal data with no values
	 */
	public GeodeticCoordinate() {

		// Public constructor for instantiating the object
	}

	/**
	 * Constructor which sets up the geographic coordinates
	 *
	 * @param lat The latitude
	 * @param lon The longitude
	 */
	public GeodeticCoordinate(double lat, double lon) {

		this();
		latitude = lat;
		longitude = lon;
	}

	/**
	 * Constructor which sets up the geographic coordinates
	 *
	 * @param lat The latitude
	 * @param lon The longitude
	 * @param alt The altitude
	 */
	public GeodeticCoordinate(double lat, double lon, int alt) {

		this(lat, lon);
		altitude = alt;
	}

	/**
	 * 6E06 is 60 minutes times 100000, so 45.5 degrees becomes 273000000. The cast truncates
	 * toward zero.
	 */
	public LightweightPosition ToLightweightPosition() {
		return new LightweightPosition(
					(long)(latitude * 6E06),
					(long)(longitude * 6E06),
					altitude);
	}

	/**
	 * Formats a double into a String with at least integerWidth digits in
	 * integer part and exactly floatingWidth digits in floating part.
	 * Implemented to avoid inclusion of java.text.DecimalFormat
	 *
	 * @param number A double containing the number to be formatted
	 * @return the formatted number, as a string
	 */
	public String formatDouble(double number, int integerWidth,
			int floatingWidth	) {

		// Double.toString gives plain notation only for magnitudes from 1e-3 up to 1e7, so other
		// values are rewritten into plain notation first.
		String formatedString = GeodeticUtil.toPlainString(number);
		int floatingNumberStartIndex =
				formatedString.indexOf('.');
		int floatingNumberWidth =
				formatedString.length() - floatingNumberStartIndex - 1;
		if (floatingNumberWidth > floatingWidth) {
			// Extra digits are cut, not rounded, e.g. 44.123456 to 5 places gives "44.12345". With
			// floatingWidth 0 the point is kept, so 44.7 gives "44.".
			formatedString = formatedString.substring(0,
				floatingNumberStartIndex + floatingWidth + 1);
		} else {
			while (floatingNumberWidth < floatingWidth) {
				formatedString = formatedString + "0";
				floatingNumberWidth++;
			}
		}

		// The point index equals the count of integer digits for non-negative input, e.g. 5.5 at
		// width 2 gives "05.5".
		while (floatingNumberStartIndex < integerWidth) {
			formatedString = "0" + formatedString;
			floatingNumberStartIndex++;
		}

		return formatedString;
	}

	/**
	 * Formats position information in the given format and datum.
	 *
	 * @param format - one of LOCATION_FORMAT_DD,
	 *                LOCATION_FORMAT_DMM,
	 *                LOCATION_FORMAT_DMS,
	 *                LOCATION_FORMAT_UTM.
	 * @param datum The Datum object, representing the datum to apply to this
	 *  coordinate
	 * @param separator The String representation of the separator to use
	 *  (UTM output always uses ",")
	 * @return A formatted string representing the location data
	 */
	public String formatLocation(int format, Datum datum, String separator) {
    GeodeticCoordinate formatCoordinate = this;

    // This coordinate is taken as WGS84 and is shifted into datum only for the non-UTM formats.
    if (format != LOCATION_FORMAT_UTM) {
      // just make sure we convert the coordinate into the appropriate datum
      formatCoordinate =
        Datum.shiftDatums(Datum.WGS84, datum, this);

      return formatCoordinate.formatLocation(format, separator);
    } else {
      // in this case we need to convert the coordinates into a UTM string
      UTMCoordinate utmCoord =
        GeodeticUtil.geodeticToUTM(getLatitude(), getLongitude(), datum);

      // The separator argument is ignored here, and "," is always used.
      return utmCoord.formatUTMCoordinate(",");
    }
	}


	/**
	 * Formats position information in the given format.
	 *
	 * @param format - one of LOCATION_FORMAT_DD,
	 *                LOCATION_FORMAT_DMM,
	 *                LOCATION_FORMAT_DMS.
	 * @param separator The separator string to be used between the latitude and
	 *          longitude values
	 * @return A formatted string containing the latitude and longitude values
	 */
	public String formatLocation(int format, String separator) {
		// An unknown format returns the empty string.
		String span = "";

		if (format == LOCATION_FORMAT_DD) {
			// A latitude of exactly 0 prints N, but a longitude of exactly 0 prints W because that
			// test is > 0.
			span = span + ( latitude >= 0 ? "N" : "S");
			span = span + " ";
			span = span + formatDouble(Math.abs(latitude), 2, 5);		// format: "44.12345"

			span = span + separator;

			span = span + (longitude > 0 ? "E" : "W");
			span = span + " ";
			span = span + formatDouble(Math.abs(longitude), 3, 5);	// format: "111.12345"

		} else if (format == LOCATION_FORMAT_DMM) {
			span = span + ( latitude >= 0 ? "N" : "S");
			span = span + " ";
			// Degree fields use floatingWidth 0, so they keep a trailing point, e.g. "44.".
			span = span + formatDouble(Math.abs(latitude), 2, 0);		// XX
			span = span + " ";
			// Minutes are the fractional degrees times 60, e.g. 44.5 gives "30.000".
			span = span +
					formatDouble((Math.abs(latitude) -
						(int)Math.abs(latitude)) * 60, 2, 3);	// XX.XXX

			span = span + separator;

			span = span + (longitude > 0 ? "E" : "W");
			span = span + " ";
			span = span + formatDouble(Math.abs(longitude), 3, 0);	// XXX
			span = span + " ";
			span = span +
					formatDouble((Math.abs(longitude) -
						(int)Math.abs(longitude)) * 60, 2, 3);	// XX.XXX

		} else if ( format == LOCATION_FORMAT_DMS) {

			span = span + ( latitude >= 0 ? "N" : "S");
			span = span + " ";
			span = span + formatDouble(Math.abs(latitude), 2, 0);	// XX
			span = span + " ";
			span = span + formatDouble((Math.abs(latitude) -
				(int) Math.abs(latitude)) * 60, 2, 0);												// XX
			span = span + " ";
			// 44.5125 gives 30.75 minutes, which prints as "30" plus "45.00" seconds. Truncation
			// means 59.999 shows as 59.99 and never carries.
			span = span + formatDouble((((Math.abs(latitude) -
				(int) Math.abs(latitude)) * 60) -
				(int) ((Math.abs(latitude) -
					(int) Math.abs(latitude)) * 60)) * 60, 2, 2);			// XX.XX

			span = span + separator;

			span = span + (longitude > 0 ? "E" : "W");
			span = span + " ";
			span = span + formatDouble(Math.abs(longitude), 3, 0);	// XXX
			span = span + " ";
			span = span +
					formatDouble((Math.abs(longitude) - (int) Math.abs(longitude)) * 60,
					2, 0);
			span = span + " ";
			span = span + formatDouble(((Math.abs(longitude) -
				(int) Math.abs(longitude)) * 60 -
				(int) ((Math.abs(longitude) -
					(int) Math.abs(longitude)) * 60)) * 60,
				2, 2);																										// XX.XX
		}
		return span;
	}
	/**
	 * Gets altitude value (in meters).
	 *
	 * @return an int value representing the altitude in meters
	 */
	public int getAltitude() {
		return altitude;
	}

  /**
   * Returns the latitude in units of 1/100,000 of a minute
   * @return int
   */
  public int getLatSubMin() {
    // The largest magnitude, 180 * 6E06 = 1.08e9, fits in an int.
    return (int)(getLatitude() * 6E06);
  }

	/**
	 * Returns degrees value of latitude
	 *
	 * @return double
	 */
	public double getLatitude() {
		return latitude;
	}

  /**
   * Returns the longitude in units of 1/100,000 of a minute
   * @return int
   */
  public int getLonSubMin() {
    return (int)(getLongitude() * 6E06);
  }

	/**
	 * Returns degrees value of longitude
	 *
	 * @return double
	 */
	public double getLongitude() {
		return longitude;
	}

	/**
	 * Sets altitude value (in meters).
	 * @param alt an int value representing the altitude in meters
	 */
	public void setAltitude(int alt) {
		altitude = alt;
	}

	/**
	 * Sets latitude value
	 *
	 * @param val double value representing latitude
	 */
	public void setLatitude(double val) {
		latitude = val;
	}

  /**
   * Set's the latitude in integer form (sub-minutes)
   * @param val int value representing latitude
   */
  public void setLatitude(int val)
  {
    // Dividing by the double 6E06 keeps the fraction, e.g. 273000000 gives 45.5.
    setLatitude(val/6E06);
  }

	/**
	 * Sets location information for a coordinate
	 *
	 * @param locationString	A string which is formatted in one of the
	 * 				supported formats. For instance, in LOCATION_FORMAT_DD, the
	 * 				string could be set to "N 45.12345 W 121.53452".
	 * @param format	Defines format for the string extracted.<br>
	 * 				Valid values are :
	 * 					LOCATION_FORMAT_DD,
	 * 					LOCATION_FORMAT_DMM,
	 * 					LOCATION_FORMAT_DMS.
	 * @param validate	Whether or not to check preconditions (e.g. latitude between -90 and 90)
	 */
	public void setLocationFromString(String locationString,
			int format, boolean validate) {

		double
			latdeg = 0,
			latmin = 0,
			latsec = 0,
			latSign = 1,
			londeg = 0,
			lonmin = 0,
			lonsec = 0,
			lonSign = 1,
			newLatitude,
			newLongitude;

		// Fields are read by fixed column. For DD the layout is "N 45.12345 W 121.53452", which
		// formatLocation yields with a one-character separator. For DMS it is "N 45 07 24.44 W 121
		// 32 04.27". An unknown format leaves 0, 0.
		switch (format) {
			case LOCATION_FORMAT_DD:
				// Any first character other than n or N, e.g. "S", makes the value negative.
				latSign = locationString.
						substring(0, 1).toLowerCase().
							equals("n") ? 1.0 : -1.0;
				// A short string throws StringIndexOutOfBoundsException and a non-numeric field
				// throws NumberFormatException, both before any field changes.
				latdeg = Double.parseDouble(locationString.substring(2, 10));

				lonSign = locationString.
								substring(11, 12).toLowerCase().
									equals("e") ? 1.0 : -1.0;

				londeg = Double.parseDouble(locationString.substring(13, 22));
				break;
			case LOCATION_FORMAT_DMM:
				latSign = locationString.
						substring(0, 1).toLowerCase().
							equals("n") ? 1.0 : -1.0;
				latdeg = Double.parseDouble(locationString.substring(2, 4));
				latmin = Double.parseDouble(locationString.substring(5, 11));

				lonSign = locationString.
								substring(12, 13).toLowerCase().
									equals("e") ? 1.0 : -1.0;
				londeg = Double.parseDouble(locationString.substring(14, 17));
				lonmin = Double.parseDouble(locationString.substring(18, 24));
				break;
			case LOCATION_FORMAT_DMS:
				latSign = locationString.
						substring(0, 1).toLowerCase().
							equals("n") ? 1.0 : -1.0;
				latdeg = Double.parseDouble(locationString.substring(2, 4));
				latmin = Double.parseDouble(locationString.substring(5, 7));
				latsec = Double.parseDouble(locationString.substring(8, 13));

				lonSign = locationString.
								substring(14, 15).toLowerCase().
									equals("e") ? 1.0 : -1.0;
				londeg = Double.parseDouble(locationString.substring(16, 19));
				lonmin = Double.parseDouble(locationString.substring(20, 22));
				lonsec = Double.parseDouble(locationString.substring(23, 28));
				break;
		}

		// For example, 45 degrees 07.200 minutes gives 45.12.
		newLatitude = latSign *
				(latmin / 60D + latdeg + latsec / 3600D);
		newLongitude = lonSign *
					(lonmin / 60D + londeg + lonsec / 3600D);
		// With validate false, out-of-range values are stored as they are.
		if (validate && (newLatitude < -90 || newLatitude > 90)) {
			throw new IllegalArgumentException("Latitude must be between -90 and 90");
		}

		if (validate && (newLongitude < -180 || newLongitude > 180)) {
			throw new IllegalArgumentException("Longitude must be between -180 and 180");
		}
		// Both fields are assigned only after parsing and the checks pass, so a rejected string
		// leaves this coordinate unchanged.
		latitude = newLatitude;
		longitude = newLongitude;
	}

	/**
	 * Sets longitude value
	 *
	 * @param val double value representing longitude
	 */
	public void setLongitude(double val) {
		longitude = val;
	}

  /**
   * Set's the longitude in integer form (sub-minutes)
   * @param val int value representing longitude
   */
  public void setLongitude(int val)
  {
    setLongitude(val/6E06);
  }

	/**
	 * Returns a string with the latitude and longitude of this coordinate
	 *
	 * @return Returns a string that represents the coordinate
	 */
	public String toString() {
		// Altitude is not included.
		return "lat:" + latitude + " long: " + longitude;
	}
}
