package com.welvavex.mobile.gps.legacy;

import com.welvavex.mobile.geodetic.GeodeticUtil;

/**
 * Static helpers for positions stored as degrees × 6,000,000. The last geodetic-to-UTM result is
 * kept in static fields and shared by all callers.
 */
public abstract class ConvertUtil {

	private static final double d2r = 0.017453292519943295;

	private static final double r2d = 57.29577951308232;

	private final static double k0 = 0.9996;

	private static final String UTM_ROW = "CDEFGHJKLMNPQRSTUVWX";

	private static LightweightPosition cachedUTMBasis = null;

	private static UTMCoordinates cachedUTM = null;

	public static LightweightPosition UTMToGeodetic( UTMCoordinates utm, Datum datumToUse)
	{
		return UTMToGeodeticCLDC(utm, datumToUse);
	}
	
	/**
	 * Converts UTM Coordinates to Geodetic Coordinates.
	 *
	 * @param utm
	 *            The UTM coordinates to converted.
	 * @param datumToUse
	 *            The Datum to use for transformation.
	 * @return The Latitude, Longitude position in crazy number format (degrees * 6,000,000).
	 */
	private static LightweightPosition UTMToGeodeticCLDC( UTMCoordinates utm,
			Datum datumToUse)
	{
		// Easting and northing must be whole-number strings. The grid zone must be a zone number
		// followed by one row letter, such as "33T". Any other text throws NumberFormatException.
		long easting = Long.parseLong(utm.getEasting());
		long northing = Long.parseLong(utm.getNorthing());

		// Retrieving grid zone and grid row from the passed is grid zone.
		String gridZone = utm.getGridZone();

		// obtaining grid row from this string.
		char gridRow = gridZone.charAt(gridZone.length() - 1);
		// Upper-casing lets lowercase row letters match UTM_ROW.
		gridRow = Character.toUpperCase(gridRow);

		//assigning zone with numeric value
		int zone = Integer.parseInt(gridZone.substring(0, gridZone.length() - 1));

		// Removing the 500,000 m false easting makes x the offset from the zone's central
		// meridian.
		double x = easting - 500000L;
		// Rows C to M (index below 10) are southern, so 10,000,000 m is taken off the northing. A
		// letter not in UTM_ROW gives -1 and is also handled as southern.
		double y = northing;

		// If the southern Hemisphere  then over 10,000,000 the South value
		// subracted off.
		if ( (UTM_ROW.indexOf(gridRow)) < 10)
			y = y - 1.0e7;

		// Obtaining the Constants from the passed Datum Type
		double semiMajorAxis = datumToUse.getA();
		double eSquared = datumToUse.getE2();
		double ePrimeSquared = datumToUse.getEprime2();
		double r0 = datumToUse.getR0();
		double j1prime = datumToUse.getJ1prime();
		double j2prime = datumToUse.getJ2prime();

		// Central meridian in degrees: zone 33 gives 15 and zone 1 gives -177.
		double Longitude = (6.0 * zone) - 183.0;

		// Rectifying latitude in radians, corrected below into the footprint latitude by the
		// j1prime and j2prime series.
		double rectifyingLatitude = y / r0;
		double sinLatitude = Math.sin(rectifyingLatitude);
		double cosLatitude = Math.cos(rectifyingLatitude);

		// footprint latitude
		double tempLatitude = rectifyingLatitude
				+ ((j1prime + (j2prime * (cosLatitude * cosLatitude))) * (sinLatitude * cosLatitude));

		double footSinLat = Math.sin(tempLatitude);
		double footCosLat = Math.cos(tempLatitude);
		double footCosSquared = footCosLat * footCosLat;
		double footSinCos = footSinLat * footCosLat;

		// eSinSquared is e²sin²φ. The factor (eSinSquared*(1+3eSinSquared/4)/2+1) is the series 1 + x/2 + 3x²/8
		// for 1/sqrt(1-x), so the divisor below is the prime-vertical radius scaled by k0.
		double eSinSquared = (eSquared * (footSinLat * footSinLat));

		// easting scaled by the radius of curvature at the footprint latitude
		double scaled = x / (footCosLat * ((eSinSquared * (1.0 + 3.0 * eSinSquared / 4.0) / 2.0 + 1.0) * semiMajorAxis * k0));
		double scaledSquared = scaled * scaled;

		double c1 = ePrimeSquared * footCosSquared;

		// Both results are in radians. They are converted to degrees × 6,000,000 and truncated
		// toward zero by the long cast.
		return new LightweightPosition((long) (((((c1 + 2.0) * footCosSquared + 3.0) * scaledSquared / 12.0 - 1.0)
				* ((1.0 + c1) * footSinCos * scaledSquared) / 2.0 + tempLatitude) * r2d * 6e6),
				(long) ((Longitude * d2r + scaled * (1.0 - (2.0 - (1.0 - c1) * footCosSquared) * scaledSquared / 6.0))
				* r2d * 6e6));
	}

	/**
	 * Convert the Degree, Minute, Second to crazy number format. 
	 * @param direction referring to the hemisphere and can be one of the values : N, S, E, W.
	 * @param degree the degrees
	 * @param minutes the minutes
	 * @param seconds the seconds
	 * @return a long value representing the degree, minute, second vale in crazy number format.
	 */

	public static long degMinSecToCrazyNum( String direction, String degree, String minutes, String seconds ){
		// One degree is 6,000,000, one minute 100,000 and one second 100,000/60. For example,
		// "S","12","30","30" gives 72,000,000 + 3,000,000 + 50,000, negated to -75,050,000.
		long crazyNumber;
		String degLeave, minLeave, secLeave;
		double dbldegree, dblminute, dblsecond, tempdegree, tempmin, tempsec;
		int multiplier = 1;

		// Only S or W, in either case, negate the result. A null or any other direction keeps the
		// sign of the parsed values.
		if (direction != null && (direction.equals("S") || direction.equals("s") || direction.equals("W") || direction.equals("w"))) {
			multiplier = -1;
		}

		degLeave = degree;
		minLeave = minutes;
		secLeave = seconds;

		// A null or empty part counts as zero. Other non-numeric text throws
		// NumberFormatException.
		if (degLeave == null || degLeave.equals("")) {
			degLeave = "0";
		}
		if (minLeave == null || minLeave.equals("")) {
			minLeave = "0";
		}
		if (secLeave == null || secLeave.equals("")) {
			secLeave = "0";
		}

		tempdegree = Double.parseDouble(degLeave);
		tempmin = Double.parseDouble(minLeave);
		tempsec = Double.parseDouble(secLeave);

		dbldegree = tempdegree * 6000000;
		dblminute = tempmin * 100000;
		dblsecond = tempsec * (100000.0/60.0);

		// The sum is truncated toward zero before the sign is applied.
		crazyNumber = (long)(dbldegree+dblminute+dblsecond);

		crazyNumber *= multiplier;

		return crazyNumber;
	}

	/**
	 * Takes decimal degrees, e.g. "1.5" gives 9,000,000.
	 */
	public static long degreesToCrazyNum(String degree) {
		return degMinSecToCrazyNum(null, degree, null, null);
	}

	public static int getDegrees(long degrees)
	{
		// The cast applies to degrees before the division, and ±180° (±1,080,000,000) fits in an
		// int. The quotient truncates toward zero.
		int iDegrees = (int) degrees / 6000000;
		return iDegrees;
	}

	/**
	 * Extracts the degree value from the crazy number representation.
	 * @param degrees the crazy number value
	 * @return the string value of degree with digits shifted to appropriate decimal places.
	 */

	public static String getDegreesDecimal(long degrees) {
		// For example, 75,050,000 gives "12.508333".
		return doubleToString(degrees / 6000000.0, 6);
	}

	public static int getMinutes(long nMinutes)
	{
		// The remainder keeps the sign of the input, so negative values give negative minutes.
		// 75,050,000 gives 30.
		return (int) (nMinutes % 6000000) / 100000;
	}

	public static String getMinutesDecimal(long degrees) {
		double minutes = (degrees % 6000000) / 100000.0;
		return doubleToString(minutes, 5);
	}

	/**
	 * Extracts the seconds value from a crazy number and shifts 
	 * it's decimal places.
	 * @param degrees the crazy number value
	 * @return the string value of the seconds with digits shifted to appropriate decimal places.
	 */

	public static String getSecondsDecimal(long degrees)
	{
		// 75,050,000 leaves 50,000 after both remainders, which is about 30 seconds.
		double seconds = ((degrees % 6000000) % 100000) / (100000.0/60.0);
		return doubleToString(seconds, 3);
	}

	/**
	 * Truncates and never rounds: (1.23456, 3) gives "1.234", and (30.5, 5) is padded to
	 * "30.50000". With nDecPlaces 0 the result ends in the point.
	 */
	public static String doubleToString(double value, int nDecPlaces)
	{
		int decimalLocation, decimalPlacesFound;
		
		// Conversion to string.
		String vStr = GeodeticUtil.toPlainString(value);
		
		decimalLocation = vStr.indexOf(".");
		if (decimalLocation < 0)
		{
			// No decimal point. add one.
			vStr = vStr + ".";
			// For finite values Double.toString always contains a point, so this branch runs only
			// for NaN and infinities.
			decimalLocation = vStr.length() - 1;
		}
		
		decimalPlacesFound = vStr.length() - 1 - decimalLocation;
		
		// Pad with zeros.
		for (int i = decimalPlacesFound; i < nDecPlaces; i++)
		{
			vStr = vStr + "0";
		}
		
		return vStr.substring(0, decimalLocation + 1 + nDecPlaces);
	}

	/**
	 * When latitude and longitude equal the last call's, the same cached object is returned to
	 * every caller.
	 */
	private static UTMCoordinates geodeticToUTMCLDC( long latitude,
			long longitude, Datum datumToUse )
	{
		double	a;
		double	eSquared;
		double	ePrimeSquared;
		double	chigh;
		double	clow;
		double	aprime;
		double	fprime;
		double	gprime;

		int zone;
		double latRad;
		double lonRad;
		double northing = 0.0;
		double easting = 0.0;

		int grdRow;

		double nu;

		double sinLatRad;
		double cosLatRad;
		double sinSquared;
		double eSinSquared;

		double deltaLongitude;

		double pp;

		// If the parameters are the same as the cached parameters then
		// return the cached UTM Values.
		if ((cachedUTM == null) || (cachedUTMBasis == null) ||
				(cachedUTMBasis.getLatitude() != latitude) ||
				(cachedUTMBasis.getLongitude() != longitude)) {

			double cLatitude = latitude / 6e6;
			double cLongitude = longitude / 6e6;

			/*-------- convert DDDDDD back to degrees (.dddddd) ------*/
			latRad = cLatitude * d2r;
			lonRad = d2r * cLongitude;

			// The int cast comes before the division. Longitude 15° gives 201/6 = 33. 180° gives
			// 61, which is wrapped to 1.
			zone = (int)(186.0 + (cLongitude)) / 6;
			if (zone < 1) {
				zone = 60;
			}
			if (zone > 60) {
				zone = 1;
			}

			// Latitude 45° gives 125/8 = 15, row 'T'. Values outside the table are clamped to 'C'
			// or 'X'.
			grdRow = (int)(80.0 + (cLatitude)) / 8;

			if (grdRow < 0){
				grdRow = 0;
			}

			if (grdRow > 19){
				grdRow = 19;
			}

			a = datumToUse.getA();
			eSquared = datumToUse.getE2();
			ePrimeSquared = datumToUse.getEprime2();

			aprime = datumToUse.getAprime();
			fprime = datumToUse.getFprime();
			gprime = datumToUse.getGprime();

			sinLatRad = Math.sin(latRad);
			cosLatRad = Math.cos(latRad);
			sinSquared = sinLatRad * sinLatRad;
			eSinSquared = eSquared * sinSquared;

			/*---- nu = a/sqrt(1-(e*sin(lat))**2, as a series ----*/
			nu = (eSinSquared * (1.0 + 3.0 * eSinSquared / 4.0) / 2.0 + 1.0) * a;

			// longitude offset from the zone's central meridian, in radians
			deltaLongitude = (cLongitude - zone * 6 + 183.0) * d2r;

			pp = deltaLongitude * deltaLongitude;

			/*------------- meridian arc (latitude in degrees) plus series term -----------*/
			chigh = aprime * cLatitude + (fprime + gprime * sinSquared) * (sinLatRad * cosLatRad);
			clow = (pp * (cosLatRad * cosLatRad * 6.0 - 1.0) / 12.0 + 1.0) * (nu * (sinLatRad * cosLatRad) * pp);
			northing = (chigh + clow / 2.0) * k0;

			/*------------- put northing between limits -----------------*/
			if (cLatitude < 0.0) {
				northing += 1e7; // southern hemisphere
			}

			easting = ((((cosLatRad * cosLatRad * (2.0 + ePrimeSquared * cosLatRad * cosLatRad) - 1.0) / 6.0
					+ pp / 60.0) * pp + 1.0) * (deltaLongitude * (cosLatRad * (k0 * nu))) + 500000.0);

			// Easting and northing are truncated to whole metres and stored as strings. The zone
			// is not zero-padded, e.g. "4Q" or "33T".
			cachedUTM = new UTMCoordinates(Long.toString((long)easting),
					Long.toString((long)northing),
					(Integer.toString(zone) +
							UTM_ROW.charAt(grdRow)));
			cachedUTMBasis = new LightweightPosition(latitude, longitude);
		}

		return cachedUTM;
	}

	/**
	 * Left-pads with zeros, so ("12345", 7) gives "0012345". Strings already that long come back
	 * unchanged.
	 */
	public static String formatUTM(String coordinate, int nLength)
	{
		String stringed;

		stringed = coordinate;

		while (stringed.length() < nLength)
		{
			stringed = "0" + stringed;
		}

		return stringed;
	}

	public static boolean validateUTM(UTMCoordinates utm)
	{
		boolean valid;

		String gridZone;
		char gridRow;
		int zone;
		long easting;
		long northing;

		valid = false;

		// Retrieving the grid zone from the object passed to the method.
		gridZone = utm.getGridZone();

		// Retrieving grid row from the passed grid zone value.
		gridRow = gridZone.charAt(gridZone.length() - 1);
		gridRow = Character.toUpperCase(gridRow);
		// Malformed zone, easting or northing text throws NumberFormatException instead of
		// returning false.
		zone = Integer.parseInt(gridZone.substring(0, gridZone.length() - 1));

		easting = Long.parseLong(utm.getEasting());
		northing = Long.parseLong(utm.getNorthing());

		// Every range bound checked below is inclusive.
		if ((zone < 1) || (zone > 60) || (UTM_ROW.indexOf(gridRow) < 0))
			valid = false;
		else
		{
			// Northern and Southern hemishpheres. can have different ranges
			if (UTM_ROW.indexOf(gridRow) < 10) {
				// Southern
				if (northing < 1061179 || northing > 10000000) {
					return false;
				}
			}
			else {
				// Northern
				if (northing < 0 || northing > 9384749) {
					return false;
				}
			}

			// Check easting range
			valid = (easting < 110358 || easting > 899640) ? false : true;
		}

		return valid;
	}


	/**
	 * Holds the three values as unparsed strings; they are parsed only where used.
	 */
	public static class UTMCoordinates
	{
		private String m_grdZone;		
		private String m_nor;			
		private String m_est;			

		/**
		 * Parameterized constructor to assign all local member variables to respective
		 * passed values.
		 * 
		 * @param e
		 *            UTM Easting coordinate of the position.
		 * @param n
		 *            UTM Northing coordinate of the position.
		 * @param gZone
		 *            UTM Grid Zone of the position.
		 */
		public UTMCoordinates( String e, String n, String gZone )
		{
			m_est = e;
			m_nor = n;
			m_grdZone = gZone;
		}

		/**
		 * @return UTM Easting coordinate of the position.
		 */
		public String getEasting()
		{
			return m_est;
		}

		/**
		 * @return UTM Grid Zone coordinate of the position.
		 */
		public String getGridZone()
		{
			return m_grdZone;
		}

		/**
		 * @return UTM Northing coordinate of the position.
		 */
		public String getNorthing()
		{
			return m_nor;
		}

		/**
		 * This method is more specifically for debug purpouses.
		 * 
		 * @return A string representation appending values within member variables.
		 */
		public String toString() {
			// Easting and northing are padded to 7 digits, e.g. "33T 0012345E 0054321N".
			String coords = m_grdZone + " " + formatUTM(m_est,7) + "E " +  formatUTM(m_nor,7) + "N";
			return coords;
		}
	}


}
