package com.welvavex.outdoors.gpsapp.tracking;

import com.welvavex.mobile.debug.Debug;
import com.welvavex.mobile.gps.GpsFixData;
import com.welvavex.mobile.network.Serializable;
import com.welvavex.mobile.network.Serialization;
import com.welvavex.mobile.ui.Pixel;
import com.welvavex.mobile.ui.resources.ResourceManager;
import com.welvavex.mobile.util.ObjectInputStream;
import com.welvavex.mobile.util.ObjectOutputStream;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Represents a position in a track
 */
public class GpsPosition implements Serializable {
	/**
	 * Cached Pixel objects, one for each of up to 23 zoom levels.
	 */
	public Pixel[] cachedPixelLocations = new Pixel[23];
	/**
	 * Type codes are written as one byte in serialize and read back unchanged; deserialize uses
	 * TYPE_ACTIVE when the field is absent.
	 */
	public static final int TYPE_ACTIVE = 1;
	public static final int TYPE_RESTING = 2;
	public static final int TYPE_PAUSED = 3;
	public static final int TYPE_UNACCOUNTED = 4;
	public static final int TYPE_REDUNDANT = 5;

	// values for navAction
	public static final String NAV_ACTION_TURN_LEFT = "TurnLeft";
	public static final String NAV_ACTION_TURN_RIGHT = "TurnRight";
	public static final String NAV_ACTION_UTURN = "UTurn";
	public static final String NAV_ACTION_SHARP_LEFT = "SharpLeft";
	public static final String NAV_ACTION_SHARP_RIGHT = "SharpRight";
	public static final String NAV_ACTION_BEAR_LEFT = "BearLeft";
	public static final String NAV_ACTION_BEAR_RIGHT = "BearRight";
	public static final String NAV_ACTION_STRAIGHT = "Straight";
	public static final String NAV_ACTION_STOP = "Stop";
	public static final String NAV_ACTION_START = "Start";
	public static final String NAV_ACTION_POINT_OF_INTEREST = "PointOfInterest";
	public static final String NAV_ACTION_NONE = "None";

	private double relativeDistance; // distance along a Track
	private GpsFixData gpsFixData; // GPS data associated with this position
	private int relativeTime; // time along a Track
	private int type = TYPE_ACTIVE; // type of this position
	private String navAction = NAV_ACTION_NONE;
	private String navLabel;

	public static final String AUTO_POINT = ResourceManager
			.getString("autoNavPoint");

	private int zoomLevel;

	/**
	 * Constructor specifying a GpsFixData object
	 * 
	 * @param gpsFixData
	 *            GpsFixData object to associate with this position
	 */
	public GpsPosition(GpsFixData gpsFixData) {
		setGpsFixData(gpsFixData);
	}

	/**
	 * Constructor specifying a GpsFixData and type
	 * 
	 * @param gpsFixData
	 *            GpsFixData object to associate with this position
	 */
	public GpsPosition(GpsFixData gpsFixData, int type) {
		setGpsFixData(gpsFixData);
		setType(type);
	}

	/**
	 * Returns the relative distance along the Track
	 * 
	 * @return The relative distance along the Track in meters
	 */
	public double getDistance() {
		return relativeDistance;
	}

	/**
	 * Returns the GpsFixData associated with this position
	 * 
	 * @return GpsFixData object associated with this position
	 */
	public GpsFixData getGpsFixData() {
		return gpsFixData;
	}
	
	/**
	 * Returns the NavAction associated with this position
	 * 
	 * @return String of Nav Action
	 */	

	public String getNavAction() {
		return navAction;
	}

	public String getNavLabel() {
		return navLabel;
	}

	/**
	 * Returns the relative time along the Track
	 * 
	 * @return The relative time along the Track in seconds
	 */
	public int getTime() {
		return relativeTime;
	}

	/**
	 * Returns the type for this position
	 */
	public int getType() {
		return type;
	}

	public int getZoomLevel() {
		return zoomLevel;
	}

	/**
	 * returns whether this GPS Position has GPS data
	 * 
	 * @return boolean value of it has the data or not
	 */

	public boolean hasPositionData() {
		// This is a reference comparison with the BAD_FIX sentinel, so only that exact instance
		// counts as having no position data.
		return (gpsFixData != GpsFixData.BAD_FIX);
	}

	public boolean isNavPoint() {
		// A position is a nav point if it has any action other than None, or if it has a label
		// that does not start with the automatic-point text. An auto-labelled point with no action
		// is not a nav point.
		return !NAV_ACTION_NONE.equals(navAction)
				|| ((navLabel != null) && (!navLabel.startsWith(AUTO_POINT)));
	}

	/**
	 * Reads an object representation of the GpsPosition from a stream.
	 * 
	 * @param input
	 *            stream containing the serialized GpsPosition object.
	 * @param includeZoom
	 *            whether the zoom level field is read
	 */
	public static GpsPosition deserialize(ObjectInputStream input,
			boolean includeZoom) throws IOException {
		// These are the defaults for absent fields. A position written without position data comes
		// back at 0,0 with altitude 0 and speed -1.
		int type = TYPE_ACTIVE;
		long time = 0;
		double lat = 0;
		double lon = 0;
		int alt = 0;
		double speed = -1;

		// Fields must be read in exactly the order serialize writes them: type, time, latitude,
		// longitude, altitude, speed, navAction, navLabel, then zoom. Each field is guarded by its
		// own presence flag.
		input.startReadingObject();

		// Get type
		if (input.nextFieldPresent()) {
			type = input.readByte();
		}

		// Get time
		if (input.nextFieldPresent()) {
			time = Serialization.deserializeTime(input.readInt());
		}

		// Get latitude
		if (input.nextFieldPresent()) {
			lat = Serialization.deserializeCoordinate(input.readInt());
		}

		// Get longitude
		if (input.nextFieldPresent()) {
			lon = Serialization.deserializeCoordinate(input.readInt());
		}

		// Get altitude
		if (input.nextFieldPresent()) {
			alt = (int) Serialization.deserializeDistance(input.readInt());
		}

		// Get speed
		if (input.nextFieldPresent()) {
			speed = Serialization.deserializeSpeed(input.readInt());
		}
		String navAction = NAV_ACTION_NONE;
		String navLabel = null;
		// Get navAction & Label
		if (input.nextFieldPresent()) {
			navAction = input.readUTF();
		}
		if (input.nextFieldPresent()) {
			navLabel = input.readUTF();
		}

		int zoomValue = 0;
		if (includeZoom) {
			// Zoom is read only when the caller says the stream carries it. Both sides must pass
			// the same includeZoom, or the reading falls out of step.
			zoomValue = input.nextFieldPresent() ? input.readInt() : 0;
		}

		// Done reading object
		input.doneReadingObject();

		// if this is not a known type, skip it
		boolean kt = false;
		// Any following objects whose leading byte is not a known type are skipped, so the stream
		// is left at the next object a reader can handle.
		while (!kt) {
			// peek at next byte
			int b = input.peek();
			if (Serialization.isKnownType(b)) {
				kt = true;
			} else {
				input.skipObject();
			}
		}

		GpsPosition trav;
		trav = new GpsPosition(GpsFixData.create(lat, lon, alt, speed, time),
				type);
		trav.setNavAction(navAction);
		trav.setNavLabel(navLabel);
		if (includeZoom) {
			trav.setZoomLevel(zoomValue);
		}
		return trav;

	}

	public void setNavAction(String navAction) {
		this.navAction = navAction;
	}

	public void setNavLabel(String navLabel) {
		this.navLabel = navLabel;
	}

	/**
	 * Sets the relative distance along the Track
	 * 
	 * @param relativeDistance
	 *            Relative distance along the Track in meters
	 */
	public void setDistance(double relativeDistance) {
		this.relativeDistance = relativeDistance;
	}

	/**
	 * Sets the GpsFixData associated with this position
	 * 
	 * @param gpsFixData
	 *            GpsFixData object to associate with this position
	 */
	public void setGpsFixData(GpsFixData gpsFixData) {
		this.gpsFixData = gpsFixData;
	}

	/**
	 * Sets the relative time along the Track
	 * 
	 * @param relativeTime
	 *            Relative time along the Track in seconds
	 */
	public void setTime(int relativeTime) {
		this.relativeTime = relativeTime;
	}

	/**
	 * Sets the type for this position
	 */
	public void setType(int type) {
		this.type = type;
	}

	public void setZoomLevel(int zoomLevel) {
		this.zoomLevel = zoomLevel;
	}

	/**
	 * Returns an object serialized representation of the GpsPosition as a
	 * byte array.
	 * 
	 * @return object serialize representation of the GpsPosition.
	 */
	@Override
	public byte[] serialize(boolean includeZoom) throws IOException {

		ObjectOutputStream oos = new ObjectOutputStream();

		DataOutputStream output = new DataOutputStream(oos);

		try {
			// Readers identify a GpsPosition object by the tag 3.
			oos.startObject(Serialization.TYPE_POINT);

			oos.addField();
			// write type
			output.writeByte((byte) type);

			// Time is always written, so gpsFixData must be non-null even when it is BAD_FIX.
			oos.addField();
			// write time
			output.writeInt(Serialization.serializeTime(gpsFixData
					.getSystemTimestamp()));

			// Without position data, latitude, longitude, altitude and speed are all flagged
			// absent. The reader then falls back to its defaults.
			oos.addField(hasPositionData());
			// write latitude
			if (hasPositionData()) {
				output.writeInt(Serialization.serializeCoordinate(gpsFixData
						.getLatitude()));
			}

			oos.addField(hasPositionData());
			// write longitude
			if (hasPositionData()) {
				output.writeInt(Serialization.serializeCoordinate(gpsFixData
						.getLongitude()));
			}

			oos.addField(hasPositionData());
			// write altitude
			if (hasPositionData()) {
				output.writeInt(Serialization.serializeDistance(gpsFixData
						.getAltitude()));
			}

			oos.addField(hasPositionData());
			// write speed
			if (hasPositionData()) {
				output.writeInt(Serialization.serializeSpeed(gpsFixData
						.getSpeed()));
			}

			// navAction and navLabel share the isNavPoint flag, and navLabel is written only when
			// set. For non-nav points both are dropped, and the reader restores None and a null label.
			oos.addField(isNavPoint());
			// write navAction
			if (isNavPoint()) {
				output.writeUTF(navAction);
			}
			oos.addField(isNavPoint() && navLabel != null);
			// write navLabel
			if (isNavPoint() && navLabel != null) {
				output.writeUTF(navLabel);
			}

			// Zoom goes last and has no presence flag of its own beyond addField. It must match
			// the includeZoom passed to deserialize.
			if (includeZoom) {
				oos.addField();
				// write zoomLevel
				output.writeInt(zoomLevel);
			}

			oos.endObject();
		} finally {
			// Close failures are only logged, so bytes already written are still returned.
			try {
				output.close();
				oos.close();
			} catch (IOException e) {
				Debug.debugWrite("GP::S Error closing output stream: " + e);
			}
		}

		return oos.toByteArray();
	}

}
