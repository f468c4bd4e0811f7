package com.welvavex.mobile.gps;

import com.welvavex.mobile.util.DateTime;
import com.welvavex.mobile.util.TextUtil;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Converts NMEA sentences either into field maps keyed by the names in nmeaMetaData, or into
 * GpsFixData from RMC, or from GGA plus VTG. The index constants match the position of each field
 * after splitting on commas, with index 0 holding the sentence ID.
 */
public class NMEAUtil {
	/**
	 * Maps a three-letter sentence type such as "RMC" to its field names in sentence order. Entry
	 * 0 is always "ID". Only VTG, GGA and RMC are known, so parseNMEA returns null for any other
	 * type.
	 */
	private static Hashtable nmeaMetaData = new Hashtable();
	private static final int VTG_ID = 0;
	private static final int VTG_TRUE_COURSE = 1;
	private static final int VTG_TRUE_COURSE_INDICATOR = 2;
	private static final int VTG_MAGNETIC_COURSE = 3;
	private static final int VTG_SPEED_KNOTS = 5;
	private static final int VTG_SPEED_KNOTS_INDICATOR = 6;
	private static final int VTG_SPEED_KMH = 7;
	private static final int VTG_SPEED_KMH_INDICATOR = 8;
	private static final int VTG_MAGNETIC_COURSE_INDICATOR = 4;
	private static final int GGA_ID = 0;
	private static final int GGA_TIMESTAMP = 1;
	private static final int GGA_LATITUDE = 2;
	private static final int GGA_LATITUDE_DIRECTION = 3;
	private static final int GGA_LONGITUDE = 4;
	private static final int GGA_LONGITUDE_DIRECTION = 5;
	private static final int GGA_QUALITY = 6;
	private static final int GGA_NUMSATS = 7;
	private static final int GGA_DILUTION = 8;
	private static final int GGA_ALTITUDE = 9;
	private static final int GGA_ALTITUDE_UNITS = 10;
	private static final int GGA_SEPARATION = 11;
	private static final int GGA_SEPARATION_UNITS = 12;
	private static final int GGA_DIFFERENTIAL_AGE = 13;
	private static final int GGA_DIFFERENTIAL_STATION = 14;
	private static final int RMC_ID = 0;
	private static final int RMC_TIMESTAMP = 1;
	private static final int RMC_STATUS = 2;
	private static final int RMC_LATITUDE = 3;
	private static final int RMC_LATITUDE_DIRECTION = 4;
	private static final int RMC_LONGITUDE = 5;
	private static final int RMC_LONGITUDE_DIRECTION = 6;
	private static final int RMC_SPEED_KNOTS = 7;
	// knots in NMEA data multiplied by 1.852 to get KM/H
	private static final double SPEED_CONVERSION_FACTOR = 1.852;
	private static final int RMC_TRUE_COURSE = 8;
	private static final int RMC_DATE = 9;
	private static final int RMC_MAGNETIC_VARIATION = 10;
	private static final int RMC_MAGNETIC_VARIATION_DIRECTION = 11;
	static {
		// VTG: Velocity and Track
		nmeaMetaData.put("VTG", new String[] { "ID", /* Message ID name */
		"TRUE_COURSE", /* Course over ground, true - 359 degrees */
		"TRUE_COURSE_INDICATOR", /*
								 * Always set to T (True course over ground -
								 * fixed)
								 */
		"MAGNETIC_COURSE", /* 000 - 359 degrees */
		"MAGNETIC_COURSE_INDICATOR", /* Always set to M (Magnetic course) */
		"SPEED_KNOTS", /* Speed over ground, 0 - 999.0 knots */
		"SPEED_KNOTS_INDICATOR", /*
								 * Always set to N (Speed over ground, knots -
								 * fixed)
								 */
		"SPEED_KMH", /*
					 * Speed over ground, kilometers/hr, 0-1851.8 Km/hr
					 * (expressed in units of Km to 1 decimal)
					 */
		"SPEED_KMH_INDICATOR" }); /*
								 * Always set to K (Speed over ground,
								 * Kilometers/hr - fixed)
								 */

		// Global Positioning System Fix Data
		nmeaMetaData
				.put("GGA", new String[] { "ID", /* Message ID name */
				"TIMESTAMP", /* Universal Time Coordinated (UTC) */
				"LATITUDE", /* ddmm.mmmm - variable length from 4 to 9 bytes */
				"LATITUDE_DIRECTION", /* N or S */
				"LONGITUDE", /*
							 * dddmm.mmmm - variable length from 5 to 10 bytes
							 */
				"LONGITUDE_DIRECTION", /* E or W */
				"QUALITY", /*
							 * GPS Quality Indicator. Note: Because of
							 * differential service availability, the quality
							 * value may be wrong in some cases. 0 - GPS not
							 * available 1 - GPS available 2 - Differential GPS
							 * available
							 */
				"NUMSATS", /*
							 * Number of satellites used in computation (00-12),
							 * (GPS mode only) - varies from 1 to 2 bytes if no
							 * visible and 2 to 4 bytes otherwise
							 */
				"DILUTION", /* Horizontal Dilution of Precision (HDOP). */
				"ALTITUDE", /*
							 * Antenna altitude above/below mean sea level
							 * (Geoid). Note: All altitude data is assumed to be
							 * based on the WGS-84(World Geodetic System)
							 * ellipsoid
							 */
				"ALTITUDE_UNITS", /* meters */
				"SEPARATION", /* -9999.9 to 3111.3 (In meters) */
				"SEPARATION_UNITS", /* In meters */
				"DIFFERENTIAL_AGE", /* In seconds; Null when DGPS not used */
				"DIFFERENTIAL_STATION" }); /* 0000 to 1024 */

		// Recommended Minimum Navigation Information
		nmeaMetaData
				.put("RMC", new String[] { "ID", /* Message ID name */
				"TIMESTAMP", /* Universal Time Coordinated (UTC) time */
				"STATUS", /* A - Valid, V - Invalid */
				"LATITUDE", /* ddmm.mmmmmm - varies from 7 to 12 bytes */
				"LATITUDE_DIRECTION", /* N or S */
				"LONGITUDE", /*
							 * dddmm.mmmmmm - varies from 8 to 13 bytes
							 */
				"LONGITUDE_DIRECTION", /* E or W */
				"SPEED_KNOTS", /* 0-999 knots */
				"TRUE_COURSE", /* true 000 - 359 degrees */
				"DATE", /* ddmmyy */
				"MAGNETIC_VARIATION" }); /* with respect to true north */
	}

	/**
	 * True only when typeString first occurs at index 3, right after "$" and the two-character
	 * talker. For example, "$GPGGA,..." with "GGA" gives 3. An earlier match anywhere in the
	 * sentence gives false.
	 */
	public static boolean IsOfType(String nmeaString, String typeString) {
		int typeIndex = nmeaString.indexOf(typeString);
		return typeIndex == 3;
	}

	/**
	 * A complete sentence needs both the leading "$" and the trailing newline.
	 */
	public static boolean isFullNMEAString(final String nmeaString) {
		return nmeaString.startsWith("$") && nmeaString.endsWith("\n");
	}

	/**
	 * Returns null when the split gives no fields, when the first field is 3 characters or
	 * shorter, or when the type is not in nmeaMetaData. Only commas separate fields, so the last
	 * field keeps any "*hh" checksum attached.
	 */
	public static Hashtable parseNMEA(String nmeaString) {
		Hashtable result = null;
		Vector stringElements = TextUtil.split(nmeaString, ",");
		if (stringElements.size() > 0) {
			// Requiring more than 3 characters keeps substring(3) non-empty. It drops "$" and the
			// talker, so "$GPRMC" becomes "RMC".
			if (((String) stringElements.elementAt(0)).length() > 3) {
				String elementType = ((String) stringElements.elementAt(0))
						.substring(3);
				if (nmeaMetaData.get(elementType) != null) {
					result = new Hashtable();
					String[] nmeaElementKeysSet = (String[]) nmeaMetaData
							.get(elementType);
					result.put("ID", elementType);
					// Starts at 1 because "ID" was already stored, without its prefix.
					for (int nmeaElementCounter = 1; nmeaElementCounter < nmeaElementKeysSet.length; nmeaElementCounter++) {
						String value = null;
						if (stringElements.size() > nmeaElementCounter) {
							value = (String) stringElements
									.elementAt(nmeaElementCounter);
						}
						result.put(nmeaElementKeysSet[nmeaElementCounter],
								value);
					}
				}
			}
		}
		return result;
	}

	/**
	 * Builds a fix from an RMC sentence. BAD_FIX is returned unless the status field is exactly
	 * "A". A latitude or longitude that fails to parse silently stays 0.0.
	 */
	public static GpsFixData parsePositionNMEA(String aRMCnmeaString) {
		GpsFixData result = GpsFixData.BAD_FIX;
		Vector aRMCStringElements = TextUtil.split(aRMCnmeaString, ",");
		double parsedLatitudeValue = 0.0;
		double parsedLongitudeValue = 0.0;
		int fixStatus = 0;
		// For any other sentence type the position stays 0 and fixStatus stays 0, so BAD_FIX is
		// returned. Course and speed below are still read by index.
		if(((String) aRMCStringElements.elementAt(RMC_ID)).endsWith("RMC")){
			String latitudeValue = (String) aRMCStringElements.elementAt(RMC_LATITUDE);
			String latitudeDirection = (String) aRMCStringElements.elementAt(RMC_LATITUDE_DIRECTION);
			try {
				// ddmm.mmmm, for example "4807.038" gives 48 + 7.038 / 60 = 48.1173 degrees. South
				// makes it negative.
				parsedLatitudeValue = Double.parseDouble(latitudeValue.substring(0, 2));
				parsedLatitudeValue += Double.parseDouble(latitudeValue.substring(2)) / 60.0;
				if (latitudeDirection.equals("S") || latitudeDirection.equals("s")) {
					parsedLatitudeValue *= -1.0;
				}
			} catch (Exception e) {
			}
			String longitudeValue = (String) aRMCStringElements.elementAt(RMC_LONGITUDE);
			String longitudeDirection = (String) aRMCStringElements
					.elementAt(RMC_LONGITUDE_DIRECTION);
			try {
				// Longitude has three degree digits, for example "01131.000" gives 11 + 31 / 60 =
				// 11.5167 degrees. West makes it negative.
				parsedLongitudeValue = Double.parseDouble(longitudeValue.substring(0, 3));
				parsedLongitudeValue += Double.parseDouble(longitudeValue.substring(3)) / 60.0;
				if (longitudeDirection.equals("W") || longitudeDirection.equals("w")) {
					parsedLongitudeValue *= -1.0;
				}
			} catch (Exception e) {
			}
			if (((String)aRMCStringElements.elementAt(RMC_STATUS)).equals("A")){
				fixStatus = 100;
			}
		}
		double speed = 0.0;
		// -1 marks an absent course, for example when the field is empty.
		int trueCourse = -1;
		try {
			trueCourse = (int) Double.parseDouble((String) aRMCStringElements.elementAt(RMC_TRUE_COURSE));
		} catch (Exception e){
			// true course not available, keep -1
		}
		boolean hasSpeed = true;
		try {
			// RMC speed is in knots. For example, 10 knots * 1.852 = 18.52 km/h. An empty field
			// clears hasSpeed.
			speed = SPEED_CONVERSION_FACTOR * Double.parseDouble((String) aRMCStringElements.elementAt(RMC_SPEED_KNOTS));
		} catch (Exception e) {
			hasSpeed = false;
		}
		// The 100 set for status "A" is passed on as the fix quality.
		if (fixStatus > 0) {
			long timestamp = parseTimeStamp((String) aRMCStringElements.elementAt(RMC_TIMESTAMP));
			// RMC carries no altitude, accuracy or satellite count. The 4 in the satellite-count
			// slot is marked absent by hasSatCount false.
			result = GpsFixData.create(parsedLatitudeValue, parsedLongitudeValue,
					0, 0, 0, 0, 4, speed, 
					trueCourse, timestamp, (short) fixStatus, hasSpeed, false, false, false, System.currentTimeMillis());
		}
		return result;
	}

	/**
	 * Builds a fix from GGA, with speed and course taken from an optional VTG. Without GGA, or
	 * with a quality of 0 or an unparsable quality, the result is BAD_FIX.
	 */
	public static GpsFixData parsePositionNMEA(String aGGAnmeaString, String aVTGnmeaString) {
		double parsedLatitudeValue;
		double parsedLongitudeValue;
		// Stays -1 if the quality field does not parse, which leads to BAD_FIX.
		short fixStatus = -1;
		int satCount = -1;
		int altitude = -1;
		GpsFixData result;
		if (aGGAnmeaString != null) {
			parsedLatitudeValue = 0.0;
			parsedLongitudeValue = 0.0;
			Vector aGGAStringElements = TextUtil.split(aGGAnmeaString, ",");
			if (((String) aGGAStringElements.elementAt(GGA_ID)).endsWith("GGA")) {
				String latitudeValue = (String) aGGAStringElements
						.elementAt(GGA_LATITUDE);
				String latitudeDirection = (String) aGGAStringElements
						.elementAt(GGA_LATITUDE_DIRECTION);
				try {
					parsedLatitudeValue = Double.parseDouble(latitudeValue
							.substring(0, 2));
					parsedLatitudeValue += Double.parseDouble(latitudeValue
							.substring(2)) / 60.0;
					if (latitudeDirection.equals("S")
							|| latitudeDirection.equals("s")) {
						parsedLatitudeValue *= -1.0;
					}
				} catch (Exception e) {
				}
				String longitudeValue = (String) aGGAStringElements
						.elementAt(GGA_LONGITUDE);
				String longitudeDirection = (String) aGGAStringElements
						.elementAt(GGA_LONGITUDE_DIRECTION);
				try {
					parsedLongitudeValue = Double.parseDouble(longitudeValue
							.substring(0, 3));
					parsedLongitudeValue += Double.parseDouble(longitudeValue
							.substring(3)) / 60.0;
					if (longitudeDirection.equals("W")
							|| longitudeDirection.equals("w")) {
						parsedLongitudeValue *= -1.0;
					}
				} catch (Exception e) {
				}
				try {
					fixStatus = Short.parseShort((String) aGGAStringElements
							.elementAt(GGA_QUALITY));
				} catch (NumberFormatException e) {
				}
				// number of satellites
				try {
					satCount = Integer
							.parseInt((String) aGGAStringElements.elementAt(GGA_NUMSATS));
				} catch (NumberFormatException e) {
				}
				try {
					// Altitude is truncated to whole units. It stays -1 if the field is empty or
					// invalid.
					altitude = (int) Double.parseDouble((String) aGGAStringElements.elementAt(GGA_ALTITUDE));
				} catch (Exception e) {
				}
			}
			double speed = 0.0;
			boolean hasSpeed = false;
			int trueCourse = -1;
			// Without a VTG sentence the speed is 0, hasSpeed is false and the course is -1.
			if (aVTGnmeaString != null) {
				Vector aVTGStringElements = TextUtil.split(aVTGnmeaString, ",");
				if (((String) aVTGStringElements.elementAt(VTG_ID))
						.endsWith("VTG")) {
					try {
						trueCourse = (int) Double.parseDouble((String) aVTGStringElements.elementAt(VTG_TRUE_COURSE));
					} catch (Throwable e) {
						// could fail if no heading data
					}
					// hasSpeed is set before parsing and cleared again if the km/h field fails.
					// VTG speed is already in km/h, so no conversion is applied.
					hasSpeed = true;
					try {
						speed = Double.parseDouble((String) aVTGStringElements.elementAt(VTG_SPEED_KMH));
					} catch (Throwable e) {
						//could fail when speed is not supported
						hasSpeed = false;
					}
				}
			}
			if (fixStatus > 0) {
				long timestamp = parseTimeStamp((String) aGGAStringElements.elementAt(GGA_TIMESTAMP));
				// hasSatCount is true only when the satellite field parsed.
				result = GpsFixData.create(parsedLatitudeValue, parsedLongitudeValue,
						altitude, 0, 0, 0,
						satCount, speed,
						trueCourse, timestamp, fixStatus, hasSpeed, satCount != -1, false, false, System.currentTimeMillis());
			} else {
				result = GpsFixData.BAD_FIX;
			}
		} else {
			result = GpsFixData.BAD_FIX;
		}
		return result;
	}

	/**
	 * Parsing the timestamp in the format "hhmmss"
	 * 
	 * @param hhmmss
	 *            String The string value to parse
	 * @return long The calculated time stamp
	 */
	private static long parseTimeStamp(String hhmmss) {
		// Reads hhmmss as UTC. Any fractional seconds are ignored, so "123519.00" gives 12:35:19.
		int hh = Integer.parseInt(hhmmss.substring(0, 2));
		int mm = Integer.parseInt(hhmmss.substring(2, 4));
		int ss = Integer.parseInt(hhmmss.substring(4, 6));
		long currentTimeMillis = System.currentTimeMillis();
		// Anchors the time of day to the current UTC day by flooring the epoch milliseconds to
		// whole days. 12:35:19 adds 45,319,000 ms. A 23:59:59 fix read just after midnight
		// therefore lands almost a day later than it was taken.
		return (currentTimeMillis / DateTime.MILLIS_PER_DAY) * DateTime.MILLIS_PER_DAY + hh * 60 * 60 * 1000
				+ mm * 60 * 1000 + ss * 1000;
	}
}
