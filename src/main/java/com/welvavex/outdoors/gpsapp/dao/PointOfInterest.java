/*
 * Holds one point of interest on top of a geodetic coordinate and converts it to and from a
 * compact field-by-field binary form for syncing with a server. Each setter that takes a dirty
 * argument records one flag in a Flags mask. serialize walks those flags in FLAG_DIRTY_ order with
 * getNextFlag and writes only the dirty fields unless a full snapshot is requested, then appends
 * any media object. deserialize reads the fields back in the same order and then consumes any
 * media objects that follow. merge keeps locally dirty fields and takes the rest from a server
 * copy, and the upload and download callbacks clear the mask afterwards.
 */
package com.welvavex.outdoors.gpsapp.dao;

import com.welvavex.mobile.debug.Debug;
import com.welvavex.mobile.geodetic.GeodeticCoordinate;
import com.welvavex.mobile.network.Serializable;
import com.welvavex.mobile.network.Serialization;
import com.welvavex.mobile.util.Flags;
import com.welvavex.mobile.util.ObjectInputStream;
import com.welvavex.mobile.util.ObjectOutputStream;

import java.io.DataOutputStream;
import java.io.IOException;

public class PointOfInterest extends GeodeticCoordinate implements Serializable {
	/**
	 * Flag indices, in the exact order serialize and merge read them with getNextFlag; renumbering
	 * one shifts which field each call tests.
	 */
	public static final int FLAG_DIRTY_TIMESTAMP = 0;
	public static final int FLAG_DIRTY_LAT = 1;
	public static final int FLAG_DIRTY_LONG = 2;
	public static final int FLAG_DIRTY_ALT = 3;
	public static final int FLAG_DIRTY_ORDER = 4;
	public static final int FLAG_DIRTY_NAME = 5;
	public static final int FLAG_DIRTY_DESCRIPTION = 6;
	public static final int FLAG_DIRTY_MEDIA = 7;
	public static final int FLAG_DIRTY_TYPE = 8;

	public static final int TYPE_WAYPOINT = 1;
	public static final int TYPE_BLOODTRAIL = 2;
	public static final int TRAIL_HEAD_SUBTYPE = 7;

	/**
	 * Marker for ids and a subtype not yet assigned. serialize only sends serverId when it is
	 * above zero, so both this value and 0 go out as absent.
	 */
	public static final int UNINITIALIZED = -1;

	private int serverId = UNINITIALIZED;
	private int id = UNINITIALIZED;
	private long timestamp;
	private int orderInTrip = UNINITIALIZED;
	private String name;
	private String description;
	private Media media;
	/**
	 * Dirty mask plus the read cursor that getNextFlag advances. Every method that walks the
	 * cursor resets it in a finally block, so the next walk starts at flag 0.
	 */
	private Flags dirty_flags;
	private int type = TYPE_WAYPOINT;
	private int subType = UNINITIALIZED;
	private boolean toDelete = false;
	private boolean deletedOnWeb = false;

	public static final int BLOODTRAIL_SHOT = 1;
	public static final int BLOODTRAIL_HIT = 2;
	public static final int BLOODTRAIL_KILL = 3;
	public static final int BLOODTRAIL_TRACE = 4;
	public static final int BLOODTRAIL_MOD = 5;
	public static final int BLOODTRAIL_HEAVY = 6;

	/**
	 * Wire names for type and subtype. Indices 1 to 6 match the BLOODTRAIL_ constants and index 7
	 * matches TRAIL_HEAD_SUBTYPE, so the subtype value doubles as the array index.
	 */
	public static final String[] poiTypes = { "Unknown", "BloodTrailShot", "BloodTrailHit", "BloodTrailKill",
	       "BloodTrailTrace", "BloodTrailModerate",  "BloodTrailHeavy", "TrailHead" };

	public PointOfInterest() {
		dirty_flags = new Flags();
	}

	public PointOfInterest(double latitude, double longitude, int alt) {
		super(latitude, longitude, alt);
		// Uses Flags(Integer.MAX_VALUE) rather than the no-argument Flags that deserialize uses,
		// so a point made from coordinates begins with a nonzero dirty mask.
		dirty_flags = new Flags(Integer.MAX_VALUE);
	}

	/**
	 * Field order must mirror serialize: server id, timestamp, latitude, longitude, altitude,
	 * order, name, description, hasMedia, id, type name. Absent fields keep their defaults. Server
	 * id, order, name and description go through setters that leave the dirty flags alone.
	 */
	public static PointOfInterest deserialize(ObjectInputStream oin, boolean isFullSync) throws java.io.IOException {
		PointOfInterest poi = new PointOfInterest();
		oin.startReadingObject();
		if (oin.nextFieldPresent()) {
			poi.setServerId(oin.readInt());
		}
		if (oin.nextFieldPresent()) {
			poi.setTimestamp(Serialization.deserializeTime(oin.readInt()));
		}
		if (oin.nextFieldPresent()) {
			poi.setLatitude(Serialization.deserializeCoordinate(oin.readInt()));
		}
		if (oin.nextFieldPresent()) {
			poi.setLongitude(Serialization.deserializeCoordinate(oin.readInt()));
		}
		if (oin.nextFieldPresent()) {
			poi.setAltitude((int)Serialization.deserializeDistance(oin.readInt()));
		}
		if (oin.nextFieldPresent()) {
			poi.setOrderInTrip(oin.readInt());
		}
		if (oin.nextFieldPresent()) {
			poi.setName(oin.readUTF());
		}
		if (oin.nextFieldPresent()) {
			poi.setDescription(oin.readUTF());
			 }
		// The hasMedia boolean is read only to advance the stream; media is picked up from the
		// objects that follow, not from this value.
		if (oin.nextFieldPresent()) {
			//hasMedia
			oin.readBoolean();
		}
		if (oin.nextFieldPresent()) {
			poi.setId(oin.readInt());
		}
		if (oin.nextFieldPresent()) {
			poi.setSubTypeEnum(oin.readUTF());
		}
		oin.doneReadingObject();

		// After the point object the stream may hold media objects and objects of unknown type.
		// The loop peeks one type byte at a time and stops at the first known non-media type,
		// leaving that byte unread for the caller.
		boolean doneSerializingMedia = false;
		while (!doneSerializingMedia){
			int peekedByte =oin.peek();
			Debug.debugWrite("POI:des() objectType=" + peekedByte);
			if (peekedByte == Serialization.TYPE_MEDIA) {
				// Consumes the peeked type byte before Media.deserialize reads the body. If
				// several media objects follow, the last one replaces the earlier ones.
				oin.read();
				Media med = Media.deserialize(oin, isFullSync);
				poi.media = med;
				Debug.debugWrite("media.fileName="+med.getFilename() + "media.type="+med.getType());
			} else if (!Serialization.isKnownType(peekedByte)) {
				// Unrecognised objects are skipped whole, so they do not end the media loop.
				oin.skipObject();
			} else {
				doneSerializingMedia = true;
			}
	        Util.checkForLowMemory();
		}
		return poi;
	}
	
	/**
	 * Maps a wire type name back to type and subtype. For example "BloodTrailHit" gives
	 * TYPE_BLOODTRAIL with subtype 2, while "TrailHead" gives TYPE_WAYPOINT with subtype 7. A
	 * string that matches none of the names, null included, still sets TYPE_BLOODTRAIL but leaves
	 * subType as it was.
	 */
	private void setSubTypeEnum(final String subTypeString) {
		if (poiTypes[0].equals(subTypeString)) {
			//This is a Waypoint (unknown BT).
			setType(TYPE_WAYPOINT);
			setSubType(UNINITIALIZED);
		} else if (poiTypes[TRAIL_HEAD_SUBTYPE].equals(subTypeString)) {
			//This is a trail head POI.
			setType(TYPE_WAYPOINT);  
			setSubType(TRAIL_HEAD_SUBTYPE);						
		} else {
			//This is a BT POI.
			setType(TYPE_BLOODTRAIL);
			//Strings are not switchable using 1.3/1.4 phones so use if/else if instead.
			if (poiTypes[BLOODTRAIL_SHOT].equals(subTypeString)) {
				setSubType(BLOODTRAIL_SHOT);
			} else if (poiTypes[BLOODTRAIL_HIT].equals(subTypeString)) {
				setSubType(BLOODTRAIL_HIT);
			} else if (poiTypes[BLOODTRAIL_KILL].equals(subTypeString)) {
				setSubType(BLOODTRAIL_KILL);
			} else if (poiTypes[BLOODTRAIL_TRACE].equals(subTypeString)) {
				setSubType(BLOODTRAIL_TRACE);
			} else if (poiTypes[BLOODTRAIL_MOD].equals(subTypeString)) {
				setSubType(BLOODTRAIL_MOD);
			} else if (poiTypes[BLOODTRAIL_HEAVY].equals(subTypeString)) {
				setSubType(BLOODTRAIL_HEAVY);
			}
		}
	}

	public String getDescription() {
		return description;
	}

	public boolean getDirtyFlag(int which) {
		return dirty_flags.getFlag(which);
	}

	public final int getId() {
		return id;
	}

	public Media getMedia() {
		return media;
	}

	/**
	 * Inverse of setSubTypeEnum. A waypoint yields "TrailHead" only for subtype 7 and "Unknown"
	 * otherwise; any other type indexes poiTypes by its subtype.
	 */
	public String getPointOfInterestType() {
		String poiType = poiTypes[0];
		if (getType() == TYPE_WAYPOINT) {
			if (getSubType() == TRAIL_HEAD_SUBTYPE) {
				poiType = poiTypes[TRAIL_HEAD_SUBTYPE];
			}			
		} else {
			// Out-of-range subtypes fall back to "Unknown".
			try {
				// A blood trail still at UNINITIALIZED indexes -1 and throws
				// ArrayIndexOutOfBoundsException, a subclass of the caught type, so it falls back
				// to "Unknown".
				poiType = poiTypes[getSubType()];
			} catch (IndexOutOfBoundsException e) {
				poiType = poiTypes[0];
			}
		}
		return poiType;
	}

	public String getName() {
		return name;
	}

	public int getOrderInTrip() {
		return orderInTrip;
	}

	public int getServerId() {
		return serverId;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public boolean hasLocation() {
		// Either coordinate being exactly 0 counts as no location, so a point on the equator or on
		// the prime meridian returns false.
		return (getLatitude() != 0 && getLongitude() != 0);
	}

	public boolean isDeletedOnWeb() {
		return deletedOnWeb;
	}

	public boolean isToDelete() {
		return toDelete;
	}

	/**
	 * Clears the dirty mask and passes the call on to the media, so a freshly downloaded point is
	 * not sent back as changed.
	 */
	public void onDownloadComplete() {
		setDirtyFlags(0);
		if (media != null) {
			media.onDownloadComplete();
		}
	}

	public void onUploadComplete() {
		setDirtyFlags(0);
		// A deletion that has just been uploaded becomes deletedOnWeb. toDelete is cleared so
		// later serialize calls no longer negate the server id.
		deletedOnWeb = toDelete;
		toDelete = false;
		if (media != null) {
			media.onUploadComplete();
		}
	}

	@Override
	public byte[] serialize(boolean isFullSnapShot) throws java.io.IOException {
		Debug.debugWrite("POI" + this.id + "-" + this.serverId + ".serialize > dirtyflags = " + getDirtyFlags()); 
		
		Debug.debugWrite("POI" + this.id + "-" + this.serverId + ".serialize > toDelete = " + this.toDelete); 
		
		// Returns an empty array when nothing is dirty, no full snapshot is requested and no
		// deletion is pending.
		if ((getDirtyFlags() != 0) || isFullSnapShot || toDelete) {
			ObjectOutputStream oos = new ObjectOutputStream();
			DataOutputStream stream = new DataOutputStream(oos);
			try {
				oos.startObject(Serialization.TYPE_POINT_OF_INTEREST);
				// Example: serverId 42 with toDelete set writes -42 in an incremental sync and 42
				// in a full snapshot.
				if (this.serverId > 0) {
					int sentServerId = serverId;
					// A negative server id marks the point as deleted
					if (toDelete && !isFullSnapShot){
						// The negated value is only written to the stream, so serverId stays
						// positive after this call.
						sentServerId = (serverId * -1);
					}
					Debug.debugWrite("Poi.serialize > serverId=" + sentServerId);
					oos.addField();	
					stream.writeInt(sentServerId);
				} else {
					oos.addField(false);
				}
				//dirty flag 0
				if ((isFullSnapShot || dirty_flags.getNextFlag() && !toDelete)) {
					Debug.debugWrite("Poi.serialize > timestamp=" + this.timestamp);
					oos.addField();
					stream.writeInt(Serialization.serializeTime(this.timestamp));
				} else {
					oos.addField(false);
				}
				//dirty flag 1
				if ((isFullSnapShot || dirty_flags.getNextFlag() && !toDelete)) {
					Debug.debugWrite("Poi.serialize > latitude=" + this.latitude);
					oos.addField();
					stream.writeInt(Serialization.serializeCoordinate(this.latitude));
				} else {
					oos.addField(false);
				}
				//dirty flag 2
				if ((isFullSnapShot || dirty_flags.getNextFlag() && !toDelete)) {
					Debug.debugWrite("Poi.serialize > longitude=" + this.longitude);
					oos.addField();		// Longitude
					stream.writeInt(Serialization.serializeCoordinate(this.longitude));
				} else {
					oos.addField(false);		// Longitude
				}
				//dirty flag 3
				if ((isFullSnapShot || dirty_flags.getNextFlag() && !toDelete)) {
					Debug.debugWrite("Poi.serialize > altitude=" + this.altitude);
					oos.addField();		// Altitude
					stream.writeInt(Serialization.serializeDistance(this.altitude));
				} else {
					oos.addField(false);		// Altitude
				}
				//dirty flag 4
				if ((isFullSnapShot || dirty_flags.getNextFlag() && !toDelete)) {
					Debug.debugWrite("Poi.serialize > orderInTrip=" + this.orderInTrip);
					oos.addField();		// orderInTrip
					stream.writeInt(this.orderInTrip);
				} else {
					oos.addField(false);		// Order In Trip
				}
				//dirty flag 5
				if ((isFullSnapShot || dirty_flags.getNextFlag() && !toDelete) && this.name != null) {
					Debug.debugWrite("Poi.serialize > name=" + this.name);
					oos.addField();		// Name
					stream.writeUTF(this.name);
				} else {
					oos.addField(false);		// Name
				}
				//dirty flag 6
				if ((isFullSnapShot || dirty_flags.getNextFlag() && !toDelete) && this.description != null) {
					Debug.debugWrite("Poi.serialize > description=" + this.description);
					oos.addField();		// Description
					stream.writeUTF(this.description);
				} else {
					oos.addField(false);		// Description
				}
				//dirty flag 7
				if ((isFullSnapShot || dirty_flags.getNextFlag() && !toDelete)) {
					Debug.debugWrite("Poi.serialize > hasmedia=" + (media!=null));
					oos.addField();		// hasMedia
					stream.writeBoolean(media != null);
				} else {
					oos.addField(false);		// hasMedia
				}
				// The id field has no dirty flag and does not call getNextFlag, so the type check
				// below still reads flag 8. The id is sent only in incremental, non-deleting
				// updates with a nonzero mask and an assigned id.
				if (id != UNINITIALIZED && !toDelete && !isFullSnapShot && getDirtyFlags()!=0) {
					Debug.debugWrite("Poi.serialize > id=" + this.id);
					oos.addField();
					stream.writeInt(this.id);
				} else {
					oos.addField(false);
				}
				//dirty flag 8
				if ((isFullSnapShot || dirty_flags.getNextFlag() && !toDelete)) {	
					Debug.debugWrite("Poi.serialize > pointOfInterestType=" + this.getPointOfInterestType());
					oos.addField();		
					stream.writeUTF(this.getPointOfInterestType());
				} else {
					oos.addField(false);	
				}
				oos.endObject();
				// Media follows the closed point object in the same byte array, which is where
				// deserialize looks for it. It is left off when deleting.
				if (media != null && !toDelete) {
					stream.write(media.serialize(isFullSnapShot));
				}
			} finally {
				// Resetting the cursor here keeps the next serialize or merge starting at flag 0,
				// even if a write throws.
				dirty_flags.resetFlagIndex();
				stream.close();
				oos.close();
			}
			return oos.toByteArray();
		}

		return new byte[0];

	}

	public void setAltitude(int alt, boolean dirty) {
		altitude = alt;
		dirty_flags.setFlag(FLAG_DIRTY_ALT, dirty);
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setDescription(String description, boolean dirty) {
		this.description = description;
		dirty_flags.setFlag(FLAG_DIRTY_DESCRIPTION, dirty);
	}

	public void setDirtyFlag(int which, boolean value) {
		dirty_flags.setFlag(which, value);
	}

	public int getDirtyFlags() {
		return dirty_flags.getIntegerValue();
	}
	public void setDirtyFlags(int whichFlags) {
		// Replaces the whole mask rather than setting one flag; passing 0 clears every field, as
		// the upload and download callbacks do.
		dirty_flags = new Flags(whichFlags);
	}

	public final void setId(int locationId) {
		id = locationId;
	}

	public void setLatitude(double lat, boolean dirty) {
		latitude = lat;
		dirty_flags.setFlag(FLAG_DIRTY_LAT, dirty);
	}

	public void setLongitude(double longitude, boolean dirty) {
		this.longitude = longitude;
		dirty_flags.setFlag(FLAG_DIRTY_LONG, dirty);
	}

	public void setMedia(Media media) {
		this.media = media;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setName(String name, boolean dirty) {
		this.name = name;
		dirty_flags.setFlag(FLAG_DIRTY_NAME, dirty);
	}

	public void setOrderInTrip(int order) {
		orderInTrip = order;
	}

	public void setOrderInTrip(int order, boolean dirty) {
		orderInTrip = order;
		dirty_flags.setFlag(FLAG_DIRTY_ORDER, dirty);
	}

	public void setServerId(int serverId) {
		this.serverId = serverId;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public void setTimestamp(long timestamp, boolean dirty) {
		this.setTimestamp(timestamp);
		dirty_flags.setFlag(FLAG_DIRTY_TIMESTAMP, dirty);
	}

	public void setToDelete(boolean toDelete) {
		this.toDelete = toDelete;
		// A point that never got a server id is marked deletedOnWeb at once. The toDelete value is
		// passed on to any media.
		if (toDelete && serverId == UNINITIALIZED) {
			deletedOnWeb = true;
		}
		if (media != null) {
			media.setToDelete(toDelete);
		}		
	}
	
	public void setType(int type) {
		this.type = type;
	}
	
	public int getType() {
		return type;
	}
	
	public int getSubType() {
		return subType;
	}
	
	public void setSubType(int subType) {
		this.subType = subType;
	 }

	@Override
	public String toString() {
		return "POI:" + ", " + getName() + ", " + getDescription() + ", " + getLatitude() + ", " + getLongitude()
				+ ", " + getTimestamp();
	}

	/**
	 * Takes each field from the server copy only where the local dirty flag is clear, so unsent
	 * local edits win. Flags are walked in index order, so the order flag must be consumed even
	 * though its value is not merged. Flags 7 and 8 are not read, and media is merged whenever
	 * both sides have it.
	 */
	public void merge(PointOfInterest poi) {
		Debug.debugWrite("POI:: merging local version with server version sid " + serverId);
		try {
			if (!dirty_flags.getNextFlag()) {
				setTimestamp(poi.getTimestamp());
			}
			if (!dirty_flags.getNextFlag()) {
				setLatitude(poi.getLatitude());
			}
			if (!dirty_flags.getNextFlag()) {
				setLongitude(poi.getLongitude());
			}
			if (!dirty_flags.getNextFlag()) {
				setAltitude(poi.getAltitude());
			}
			// The order in trip is not merged; its flag is only skipped.
			dirty_flags.getNextFlag();
			if (!dirty_flags.getNextFlag()) {
				setName(poi.getName());
			}
			if (!dirty_flags.getNextFlag()) {
				setDescription(poi.getDescription());
			}
			if (media != null && poi.getMedia() != null) {
				media.merge(poi.getMedia());
			}
		} finally {
			// Resets the cursor so the next serialize starts at flag 0.
			dirty_flags.resetFlagIndex();
		}
	}

}
