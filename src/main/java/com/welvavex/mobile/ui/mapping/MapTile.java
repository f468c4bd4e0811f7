package com.welvavex.mobile.ui.mapping;

import com.welvavex.mobile.Application;
import com.welvavex.mobile.debug.Debug;
import com.welvavex.mobile.network.Serializable;
import com.welvavex.mobile.network.Serialization;
import com.welvavex.mobile.ui.GraphicsWrapper;
import com.welvavex.mobile.ui.ImageWrapper;
import com.welvavex.mobile.util.ObjectInputStream;
import com.welvavex.mobile.util.ObjectOutputStream;
import com.welvavex.mobile.util.PositionalInputStream;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * One tile, identified by map type and quad key. img is used for drawing, while imgData is written
 * only by serialize. Deserializing fills img, never imgData.
 */
public class MapTile implements Serializable {

	public char mapType;
	public String quadKey;
	public int tileX;
	public int tileY;
	public String url;
	public ImageWrapper img = null;
	public byte[] imgData;
	
	public MapTile() {
	}
	
	/**
	 * tileX and tileY come from the quad key, whose length is the level. A digit outside 0-3 makes
	 * QuadKeyToTileXY throw IllegalArgumentException.
	 */
	public MapTile(char map, String quad) 
	{
		this.mapType = map;
		this.quadKey = quad;
		int[] xy = TileSystem.QuadKeyToTileXY(this.quadKey);
		this.tileX = xy[0];
		this.tileY = xy[1];
		this.url = TileSystem.getTileUrl(quadKey, map);
	}
	
	/**
	 * This method deserializes an ObjectInputStream into a MapTile object.
	 * The stream must be positioned immediately before the serialized MapTile object.
	 * This method calls doneReadingObject(), so the stream will be left after the object on exit.
	 * Note that doneReadingObject will skip fields that are not read.
	 * @param ois			ObjectInputStream serialized message
	 * @return				MapTile object
	 * @throws IOException	Invalid message format
	 */
	public static MapTile deserialize(ObjectInputStream ois) throws IOException {
	    // Built with the empty constructor, so tileX, tileY and url stay 0 and null. Only mapType,
	    // quadKey and img are restored.
	    MapTile rc = new MapTile();

	    // Start reading
	    ois.startReadingObject();

	    // Property 0x01: char mapType
	    if (ois.nextFieldPresent()) {
	    	// A missing field leaves mapType as '\0'. An unrecognized name becomes 's'.
	    	rc.mapType = TileSystem.getMapTypeChar(ois.readUTF());
	    }

	    // Property 0x02: String quadKey
	    if (ois.nextFieldPresent()) {
	    	rc.quadKey = ois.readUTF();
	    }

	    // Property 0x03: Tile image data
	    if (ois.nextFieldPresent()) {
	    	int p_Size = ois.readInt();
	    	// Rejected before allocation, since a negative length would otherwise fail in new
	    	// byte[].
	    	if (p_Size < 0) {
	    		throw new IOException("Invalid tile image size: " + p_Size);
	    	}
	    	byte[] p_Data = new byte[p_Size];
	        ois.read(p_Data);
	        rc.img = Application.getPlatformProvider().createImage(p_Data, 0, p_Data.length);
	    }

	    // Done reading
	    ois.doneReadingObject();

	    return rc;
	}

	/**
	 * This method deserializes a network byte array into a MapTile object.
	 * The stream must be positioned at the beginning of the stream, not past the version number.
	 * This method calls close() on the stream, therefore all resources will be cleaned up on exit.
	 * 
	 * @param data			Byte array of the serialized MapTile object.
	 * @return				MapTile object.
	 * @throws IOException	Invalid message format
	 */
	public static MapTile deserialize(byte[] data) throws IOException {
	    // Create stream around data[]
	    PositionalInputStream pis = new PositionalInputStream(data);
	    ObjectInputStream ois = new ObjectInputStream(pis);

	    try {
	        // Verify object type is correct
	    	Serialization.verifyType(ois, Serialization.TYPE_MAP_TILE);

	        // Deserialize MapTile object
	        return MapTile.deserialize(ois);
	    } finally {
	        // Close the stream
	        try {
	            ois.close();
	            pis.close();
	        } catch (IOException ioe) {
	            Debug.debugWrite("T::DS Error closing input stream: " + ioe);
	        }
	    }
	}	
	
	/**
	 * Cache key, e.g. 'a' and "0231" give "a:0231".
	 */
	public static String getKey(char mapType, String quadKey) {
		return mapType + ":" + quadKey;
	}
	
	
	
	public String getFilename() {
		return TileSystem.GetTileName(quadKey, mapType);
	}
	
	
	
	public boolean isOnMap(MapControl maps) {
		// The level of detail is the key length and must equal the map's levelOfDetail.
		int detailLevel = quadKey.length();
		
		int[] tilePixels = TileSystem.TileXYToPixelXY(tileX, tileY);
		
		int absoluteX = tilePixels[0];
		int absoluteY = tilePixels[1];
		
		int screenX = maps.absoluteXToViewX(absoluteX);
		int screenY = maps.absoluteYToViewY(absoluteY);	
		
		// Check if it is on something close to the visible screen (visible scree + or - the height of tile)
		// Check if in the visible screen and than if on the same zoom level.
		boolean xOn = (((screenX + TileSystem.TileSize) <= 0 && screenX <= 0) || (screenX >= maps.width && (screenX + TileSystem.TileSize) >= maps.width)) ? false : true;
		boolean yOn = (((screenY + TileSystem.TileSize) <= 0 && screenY <= 0) || (screenY >= maps.height && (screenY + TileSystem.TileSize) >= maps.height)) ? false : true;
		boolean levelOn = maps.levelOfDetail == detailLevel;
		
		// If new tile is on the same level and somewhere close to the visible screen, do not remove it from cache
		boolean on = (xOn && yOn && levelOn);
		
		return on;
	}
	
	public void paintMapOverlay(MapControl maps, GraphicsWrapper g, int screenOffsetX, int screenOffsetY, int screenWidth, int screenHeight, double actualLat, double actualLng, int actualOfDetail) 
	{		
		int[] tilePixels = TileSystem.TileXYToPixelXY(tileX, tileY);
		
		int absoluteX = tilePixels[0];
		int absoluteY = tilePixels[1];
				
		if (img != null) {
			int screenX = maps.absoluteXToViewX(absoluteX) + screenOffsetX;
			int screenY = maps.absoluteYToViewY(absoluteY) + screenOffsetY;
			
			// Anchor: left | top
			g.drawImage(img, screenX, screenY, 20);
		}
	}
	
	public void serialize(ObjectOutputStream oos) throws IOException
	{
	    // Field order must mirror deserialize: mapType name, quadKey, then the optional image as
	    // an int length followed by the bytes.
	    DataOutputStream s = new DataOutputStream(oos);
	    
	    try {
	        // Start object
	        oos.startObject(Serialization.TYPE_MAP_TILE);

	        // char mapType
	        oos.addField();
	        s.writeUTF(TileSystem.getMapTypeString(mapType));

	        // String quadKey
	        oos.addField();
	        s.writeUTF(quadKey);

	        // Without imgData only two fields are written, and the tile reads back with img null.
	        if (imgData != null){
	        	int p_Size = imgData.length;
	            //Place the size of the array in Data Output Stream
	        	oos.addField();
	            s.writeInt(p_Size);
	            //Write the byte array in Data Output Stream
	            s.write(imgData);
	        }

	        // End object
	        oos.endObject();
	    } finally {
	        // Close the stream
	        try {
	            s.close();
	            oos.close();
	        } catch (IOException ioe) {
	            Debug.debugWrite("MT::S Error closing output stream: " + ioe);
	        }
	    }
	}

	public byte[] serialize(boolean cleanup) throws IOException
	{
	    ObjectOutputStream oos = new ObjectOutputStream();

	    // Serialize the object
	    this.serialize(oos);

	    return oos.toByteArray();
	}
}
