package com.welvavex.mobile.ui.mapping;

import com.welvavex.mobile.geodetic.GeodeticCoordinate;
import com.welvavex.mobile.ui.Pixel;
import com.welvavex.mobile.util.MathUtil;

/**
 * Spherical Mercator tile math. Pixel coordinates are absolute at one level, on a square map of
 * TileSize << level pixels.
 */
public abstract class TileSystem {
//	Epsg900913 conversions

	private static final double EarthRadius = 6378137; 
	/**
	 * At this latitude the Mercator map is square. Clipping keeps the log below finite.
	 */
	private static final double MinLatitude = -85.05112878; 
	private static final double MaxLatitude = 85.05112878; 
	private static final double MinLongitude = -180;
	private static final double MaxLongitude = 180;
	
	public static final int TileSize = 256;

	
	/// Clips a number to the specified minimum and maximum values.
	/// @param n The number to clip.
	/// @param minValue Minimum allowable value.
	/// @param maxValue Maximum allowable value.
	/// @return The clipped value.
	private static double Clip(double n, double minValue, double maxValue) 
	{
		return Math.min(Math.max(n, minValue), maxValue);
	}
		
	
	
	public static String GetTileName(String quadKey, char mapStyle)
	{
		return mapStyle + quadKey;
	}
	
	/// Determines the ground resolution (in meters per pixel) at a specified
	/// latitude and level of detail.
	/// @param latitude Latitude (in degrees) at which to measure the ground resolution.
	/// @param levelOfDetail Level of detail, from 1 (lowest detail) to 23 (highest detail).
	/// @return The ground resolution, in meters per pixel.
	public static double GroundResolution(double latitude, int levelOfDetail)
	{
		latitude = Clip(latitude, MinLatitude, MaxLatitude);
		// E.g. equator, level 1: 2π·6378137/512 ≈ 78271.52 m per pixel.
		return Math.cos(latitude * Math.PI / 180) * 2 * Math.PI * (EarthRadius) / MapSize(levelOfDetail);
	}
	
	/// Converts a point in latitude/longitude WGS-84 coordinates (in degrees)
	/// into pixel XY coordinates at a specified level of detail.
	/// @param latitude Latitude of the point, in degrees.
	/// @param longitude Longitude of the point, in degrees.
	/// @param levelOfDetail Level of detail, from 1 (lowest detail) to 23 (highest detail).
	/// @return A Pixel object containing the pixel XY coordinates of the point. 
	public static Pixel LatLongToPixelXY(double latitude, double longitude, int levelOfDetail)
	{
		latitude = Clip(latitude, MinLatitude, MaxLatitude);
		longitude = Clip(longitude, MinLongitude, MaxLongitude);
			
		double x = (longitude + 180) / 360; 
		double sinLatitude = Math.sin(latitude * Math.PI / 180);
		// y runs from 0 at the north edge to 1 at the south edge. The equator gives 0.5.
		double y = 0.5 - MathUtil.log((1 + sinLatitude) / (1 - sinLatitude)) / (4 * Math.PI);

		long mapSize = MapSize(levelOfDetail);
		
		 // +0.5 rounds before the int truncation, and the clip keeps results in 0..mapSize-1.
		 // Level 1, longitude 0: 0.5·512+0.5 = 256.5, giving 256.
		 double newX = Clip(x * mapSize + 0.5, 0, mapSize - 1);
		 double newY = Clip(y * mapSize + 0.5, 0, mapSize - 1); 
		 
		return new Pixel((int)newX, (int)newY);
	}
	
	/// Returns the map scale on the dot of the monitor.
	/// @param latitude Latitude (in degrees) at which to measure the map scale.
	/// @param levelOfDetail Level of detail, from 1 (lowest detail) to 23 (highest detail).
	/// @param screenDpi Resolution of the screen, in dots per inch.
	/// @return The map scale expressed as the denominator N of the ratio 1 : N.
	public static double MapScale(double latitude, int levelOfDetail, int screenDpi)
	{
		// 0.0254 meters per inch turns meters per pixel times dpi into the scale denominator.
		return GroundResolution(latitude, levelOfDetail) * screenDpi / 0.0254;
	}
	
	/// Determines the map width and height (in pixels) at a specified level
	/// of detail.
	/// @param levelOfDetail Level of detail, from 1 (lowest detail) to 23 (highest detail).
	/// @return The map width and height in pixels.
	public static long MapSize(int levelOfDetail)
	{
		// Long because level 23 gives 256<<23 = 2,147,483,648, beyond int range. Level 1 gives
		// 512.
		return (long) TileSize << levelOfDetail;
	}
	
	/// Converts a pixel from pixel XY coordinates at a specified level of detail
	/// into latitude/longitude WGS-84 coordinates (in degrees).
	/// @param pixelX X coordinate of the point, in pixels.
	/// @param pixelY Y coordinates of the point, in pixels.
	/// @param levelOfDetail Level of detail, from 1 (lowest detail) to 23 (highest detail).
	/// @return The coordinate holding the latitude and longitude in degrees.
	public static GeodeticCoordinate PixelXYToLatLong(int pixelX, int pixelY, int levelOfDetail)
	{
		double mapSize = MapSize(levelOfDetail);
		double x = (Clip(pixelX, 0, mapSize - 1) / mapSize) - 0.5;
		double y = 0.5 - (Clip(pixelY, 0, mapSize - 1) / mapSize);

		double latitude = 90 - 360 * MathUtil.atan(MathUtil.exp(-y * 2 * Math.PI)) / Math.PI;
		double longitude = 360 * x;
		
		return new GeodeticCoordinate(latitude, longitude);
	}
	
	/// Converts pixel XY coordinates into tile XY coordinates of the tile containing
	/// the specified pixel.
	/// @param pixelX Pixel X coordinate.
	/// @param pixelY Pixel Y coordinate.
	/// @return An array containing the tile XY coordinates.
	public static int[] PixelXYToTileXY(int pixelX, int pixelY)
	{
		int[] tileXY = new int[2];
		// Integer division truncates toward zero, so -10 gives tile 0, not -1. 300 gives tile 1.
		tileXY[0] = pixelX / TileSize;
		tileXY[1] = pixelY / TileSize;
		
		return tileXY;
	}
	
	/**
	 * One digit per level, most significant first, with bit 0 for X and bit 1 for Y. "213" gives
	 * tileX 3, tileY 5, level 3. An empty key gives 0, 0, 0. The array has three elements.
	 */
	public static int[] QuadKeyToTileXY(String quadKey)
	{
		int tileX = 0;
		int tileY = 0;
		int levelOfDetail = quadKey.length();

		for (int i = levelOfDetail; i > 0; i--)
		{
			int mask = 1 << (i - 1);
			switch (quadKey.charAt(levelOfDetail - i))
			{
				case '0':
					break;

				case '1':
					tileX |= mask;
					break;

				case '2':
					tileY |= mask;
					break;
					
				case '3':
					tileX |= mask;
					tileY |= mask;
					break;

				default:
					throw new IllegalArgumentException("Invalid QuadKey digit sequence.");
			}
		}
		
		int[] tileInfo = new int[3];
		tileInfo[0] = tileX;
		tileInfo[1] = tileY;
		tileInfo[2] = levelOfDetail;

		return tileInfo;

	}
	
	/// Converts tile XY coordinates into pixel XY coordinates of the upper-left pixel
	/// of the specified tile.
	/// @param tileX Tile X coordinate.
	/// @param tileY Tile Y coordinate.
	/// @return Pixel XY coordinates of the tile
	public static int[] TileXYToPixelXY(int tileX, int tileY)
	{
		int[] pixelXY = new int[2];
		pixelXY[0] = tileX * TileSize;
		pixelXY[1] = tileY * TileSize;

		return pixelXY;
	}
	
	/// Converts tile XY coordinates into a QuadKey at a specified level of detail.
	/// @param tileX Cell X coordinate.
	/// @param tileY Cell Y coordinate.
	/// @param levelOfDetail Level of detail, from 1 (lowest detail) to 23 (highest detail).
	/// @return A string containing the QuadKey.
	public static String TileXYToQuadKey(int tileX, int tileY, int levelOfDetail)
	{
		// Inverse of QuadKeyToTileXY: digit = '0' + xbit + 2·ybit. Tile (3,5) at level 3 gives
		// "213". Bits above the level are ignored.
		StringBuffer quadKey = new StringBuffer();
		for (int i = levelOfDetail; i > 0; i--)
		{
			char digit = '0';
			int mask = 1 << (i - 1);
			if ((tileX & mask) != 0)
			{
				digit++;
			}
			if ((tileY & mask) != 0)
			{
				digit++;
				digit++;
			}
			quadKey.append(digit);
		}
		return quadKey.toString();
	}
	
	/**
	 * Case-insensitive. Null and any unlisted name, "Streets" included, give 's'.
	 */
	public static char getMapTypeChar(String pStr) {
		char mapType = 's';
		if (pStr == null) {
			mapType = 's';
		} else if (pStr.equalsIgnoreCase("Aerial")) {
			mapType = 'a';
		} else if (pStr.equalsIgnoreCase("Hybrid")) {
			mapType = 'h';
		} else if (pStr.equalsIgnoreCase("Topo")) {
			mapType = 't';
		} else if (pStr.equalsIgnoreCase("Terrain")) {
			mapType = 'r';
		} else if (pStr.equalsIgnoreCase("PublicLandUse")) {
			mapType = 'p';
		}
		
		return mapType;
	}
	
	/**
	 * Any unlisted char, including 's' and 'n', gives "Streets".
	 */
	public static String getMapTypeString(char pMapType) {
		String rc = "Streets";
		switch (pMapType) {
		case 'a': rc = "Aerial";
		break;
		case 'h': rc = "Hybrid";
		break;
		case 't': rc = "Topo";
		break;
		case 'r': rc = "Terrain";
		break;
		case 'p': rc = "PublicLandUse";
		break;
		} 
				
		return rc;
	}
	
	public static String getTileUrl(String quadKey, char mapType) {
		String mt = getMapTypeString(mapType);
	      return "Method=Mapping.GetTile&quadKey=" + quadKey + "&mapType=" + mt;
	}
	
	public TileSystem() {
		
	}
	
}
