/*
 * Media holds one media item's metadata, syncs it with a server and loads the item's bytes.
 * serialize writes the fields in a fixed order into an object stream, and deserialize reads them
 * back in that same order. Changes go out field by field through dirty bits in a Flags cursor;
 * serialize and merge walk that cursor in field order and rewind it afterwards. merge takes server
 * values for fields that are not dirty, and onDownloadComplete or onUploadComplete clear the bits
 * once a sync is done. The content comes from the trip manager, a platform file or a record store,
 * depending on filename and platform.
 */
package com.welvavex.outdoors.gpsapp.dao;

import com.welvavex.mobile.Application;
import com.welvavex.mobile.config.ConfigurationManager;
import com.welvavex.mobile.debug.Debug;
import com.welvavex.mobile.file.RecordStoreException;
import com.welvavex.mobile.network.Serializable;
import com.welvavex.mobile.network.Serialization;
import com.welvavex.mobile.ui.resources.ResourceManager;
import com.welvavex.mobile.util.Flags;
import com.welvavex.mobile.util.ObjectInputStream;
import com.welvavex.mobile.util.ObjectOutputStream;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Media DAO with serialization support
 */
public class Media implements Serializable {

	/**
	 * Constants
	 */
	public final static String FROM_TRIP_MANAGER = "tmanager";
	/**
	 * Record store read by getMediaContent when filename holds a record number rather than a path.
	 */
	public static final String TOUT_MEDIA_STORE = "TOUT_MEDIA_STORE";
	/**
	 * The type values are looked up through ResourceManager when the class loads, so code compares
	 * type against these constants; getMediaContent checks TYPE_PHOTO with equals.
	 */
	public static final String TYPE_PHOTO = ResourceManager.getString("photo");
	public static final String TYPE_VIDEO = ResourceManager.getString("video");
	public static final String TYPE_AUDIO = ResourceManager.getString("audio");
	/**
	 * serialize sends serverId only when it is above 0, so both this value and 0 go out as an
	 * absent field.
	 */
	public static final int UNINITIALIZED = -1;

	public static final String IMAGE_SIZE_640x480 = "Size640x480";
	public static final String IMAGE_SIZE_265x180 = "Size265x180";
	public static final String IMAGE_SIZE_120x120 = "Size120x120";
	public static final String IMAGE_SIZE_100x80 = "Size100x80";
	public static final String IMAGE_SIZE_97x97 = "Size97x97";
	public static final String IMAGE_SIZE_69x54 = "Size69x54";
	public static final String IMAGE_SIZE_48x48 = "Size48x48";
	public static final String IMAGE_SIZE_32x32 = "Size32x32";

	/**
	 * Internal media ID
	 */
	private int poi_id = UNINITIALIZED;
	/**
	 * Server ID
	 */
	private int serverId;
	/**
	 * Name of author
	 */
	private String author;
	/**
	 * one of Media.TYPE_*
	 */
	private String type;
	/**
	 * mime type
	 */
	private String contentType;
	/**
	 * copyright text
	 */
	private String copyright;
	/**
	 * Held as a long but written as an int through Serialization.serializeTime and read back
	 * through deserializeTime.
	 */
	private long timestamp;
	/**
	 * Bits for dirty fields
	 */
	private Flags dirty_flags;
	/**
	 * File name or record store index
	 */
	private String filename;
	/**
	 * File size
	 */
	private int size;

	/**
	 * YouTube media id
	 */
	public String youTubeMediaID;

	/**
	 * When set, serialize negates the sent server id and writes every other field as absent unless
	 * all fields are requested; onUploadComplete clears it.
	 */
	private boolean toDelete;

	/**
	 * Default constructor
	 */
	public Media() {
		// Setters only assign and never set dirty bits, so values filled in after this
		// constructor, as deserialize does, count as dirty only if the caller marks them.
		serverId = UNINITIALIZED;
		dirty_flags = new Flags();
	}

	public Media(final String type) {
		serverId = UNINITIALIZED;
		this.type = type;
		this.dirty_flags = new Flags();
	}

	/**
	 * Creates a media with all fields marked dirty.
	 *
	 * @param filename
	 * @param type
	 */
	public Media(String filename, String type) {
		serverId = UNINITIALIZED;
		this.type = type;
		this.filename = filename;
		// Integer.MAX_VALUE sets bits 0 through 30, covering the seven field bits from author to
		// size that serialize and merge walk.
		dirty_flags = new Flags(Integer.MAX_VALUE);
	}

	public static Media deserialize(ObjectInputStream objectStream,
			boolean convertToLocal) throws IOException {
		final Media media = new Media();
		objectStream.startReadingObject();

		if (objectStream.nextFieldPresent())
			media.setServerId(objectStream.readInt());

		if (objectStream.nextFieldPresent())
			media.setAuthor(objectStream.readUTF());

		if (objectStream.nextFieldPresent())
			media.setType(objectStream.readUTF());

		if (objectStream.nextFieldPresent())
			media.setContentType(objectStream.readUTF());

		if (objectStream.nextFieldPresent())
			media.setCopyright(objectStream.readUTF());

		if (objectStream.nextFieldPresent())
			media.setTimestamp(Serialization.deserializeTime(objectStream
					.readInt()));

		if (objectStream.nextFieldPresent()) {
			// On Android the filename is only applied when convertToLocal is set; it is read
			// either way so the fields after it stay in step.
			String filename = objectStream.readUTF();
			if (convertToLocal || !ConfigurationManager.isAndroid.get()) {
				media.setFilename(filename);
			}
		}
		if (objectStream.nextFieldPresent())
			media.setSize(objectStream.readInt());

		if (objectStream.nextFieldPresent()) {
			media.setYouTubeMediaID(objectStream.readUTF());
		}

		objectStream.doneReadingObject();

		// skip trailing objects of unknown type
		boolean endDeserialize = false;
		// Skips whole objects until peek shows a type Serialization knows, so the caller's next
		// read starts at a recognised object.
		while (!endDeserialize) {
			if (!Serialization.isKnownType(objectStream.peek()))
				objectStream.skipObject();
			else
				endDeserialize = true;
		}
		Util.checkForLowMemory();
		return media;
	}

	public String getAuthor() {
		return author;
	}

	public String getContentType() {
		return contentType;
	}

	public String getCopyright() {
		return copyright;
	}

	/**
	 * Gets the specified dirty flag.
	 *
	 * @param offsetBitIndex
	 * @return T or F
	 */
	public boolean getDirtyFlag(int offsetBitIndex) {
		return dirty_flags.getFlag(offsetBitIndex);
	}

	/**
	 * Gets all dirty flags as an integer
	 *
	 * @return
	 */
	public int getDirtyFlags() {
		// Zero means nothing is dirty; serialize then returns an empty array unless all fields are
		// requested or the media is marked for deletion.
		return dirty_flags.getIntegerValue();
	}

	/**
	 * Get media file name
	 *
	 * @return
	 */
	public String getFilename() {
		return filename;
	}

	public InputStream getInputStream() {
		// A filename containing the trip-manager marker makes TripManager read by poi_id, so
		// setPoiId must have been called; any other name opens a platform file. Returns null on a
		// null filename or an IOException; the caller closes the stream.
		InputStream in = null;
		try {
			if (filename != null) {
				if (filename.indexOf(FROM_TRIP_MANAGER) != -1) {
					in = TripManager.getInstance().getMedia(poi_id);
				} else {
					in = Application.getPlatformProvider()
							.getFileAsInputStream(filename);
				}
			}
		} catch (IOException e) {
		}
		return in;
	}

	/**
	 * Returns the media content bytes
	 *
	 * @return
	 */
	public byte[] getMediaContent() {

		byte[] fileData = null;

		try {
			if (filename != null) {
				if (filename.indexOf(FROM_TRIP_MANAGER) != -1) {
					ByteArrayOutputStream bao = new ByteArrayOutputStream();
					// Copies the stream 1024 bytes at a time; the finally closes it even if a read
					// fails.
					byte[] buffer = new byte[1024];
					int read;
					InputStream in = TripManager.getInstance().getMedia(poi_id);
					try {
						while ((read = in.read(buffer, 0, buffer.length)) != -1) {
							bao.write(buffer, 0, read);
						}
					} finally {
						try {
							in.close();
						} catch (IOException e) {
						}
					}
					fileData = bao.toByteArray();
				} else {
					if (ConfigurationManager.isAndroid.get()) {
						fileData = Application.getPlatformProvider().getFile(
								this.filename);

					} else {
						if (ConfigurationManager.isBlackberry.get()
								&& type.equals(TYPE_PHOTO)) {
							fileData = Application.getPlatformProvider()
									.getFile("file://" + filename);
						} else {
							// Example: filename "7" reads record 7; a path here throws
							// NumberFormatException and the method returns null.
							fileData = Application.getPlatformProvider()
									.openRecordStore(
											Media.TOUT_MEDIA_STORE, false)
									.getRecord(Integer.parseInt(filename));
						}
					}

				}
			}
		} catch (RecordStoreException rse) {
		} catch (IOException ioe) {
		} catch (NumberFormatException nfe) {
		}
		return fileData;
	}

	public int getServerId() {
		return serverId;
	}

	public int getSize() {
		return size;
	}

	/**
	 * Timestamp
	 *
	 * @return
	 */
	public long getTimestamp() {
		return timestamp;
	}

	/**
	 * Get the type
	 *
	 * @return the type one of Media.TYPE_*
	 */
	public String getType() {
		return type;
	}

	public String getYouTubeMediaID() {
		return youTubeMediaID;
	}

	/**
	 * Takes the server values of all fields that are not locally dirty.
	 *
	 * @param remote
	 */
	public void merge(Media remote) {
		Debug.debugWrite("Media:: merging local version with server version sid "
				+ serverId);

		try {
			if (!dirty_flags.getNextFlag()) {
				this.setAuthor(remote.getAuthor());
			}

			// type not merged in
			dirty_flags.getNextFlag(); // skip it

			// contentType not merged in
			dirty_flags.getNextFlag(); // skip it

			// 3
			if (!dirty_flags.getNextFlag()) {
				this.setCopyright(remote.getCopyright());
			}

			// 4
			if (!dirty_flags.getNextFlag()) {
				this.setTimestamp(remote.getTimestamp());
			}

			// filename - not merged in
			dirty_flags.getNextFlag(); // skip it

		} finally {
			// Rewinds the cursor so the next merge or serialize starts again at the author bit,
			// even after an exception.
			dirty_flags.resetFlagIndex();
		}
	}

	public void onDownloadComplete() {
		// With every bit clear, the next partial serialize returns an empty array unless the media
		// is marked for deletion.
		setDirtyFlags(0);
	}

	public void onUploadComplete() {
		setDirtyFlags(0);
		// Clearing toDelete makes later serializes send the positive server id again.
		toDelete = false;
	}

	@Override
	public byte[] serialize(boolean includeAllFields) throws IOException {
		byte[] objectData;
		Debug.debugWrite("Media sid" + serverId + ".serialize > dirtyflags = "
				+ getDirtyFlags());

		// Example: flags 0, includeAllFields false and toDelete false give an empty array with no
		// object header.
		boolean serializable = (getDirtyFlags() != 0 || includeAllFields || toDelete);
		if (serializable) {
			final ObjectOutputStream objectStream = new ObjectOutputStream();
			final DataOutputStream dataStream = new DataOutputStream(
					objectStream);
			try {
				objectStream.startObject(Serialization.TYPE_MEDIA);

				// serverId
				if (serverId > 0) {
					int sentServerId = serverId;
					// a negative server id marks the media for deletion
					if (toDelete && !includeAllFields) {
						// The negated value is only written to the stream, so serverId stays
						// positive after this call.
						sentServerId = -serverId;
					}

					Debug.debugWrite("Media.serialize > serverId="
							+ sentServerId);
					objectStream.addField();
					dataStream.writeInt(sentServerId);
				} else {
					objectStream.addField(false);
				}

				// author
				boolean authorFieldDirty = (includeAllFields || (dirty_flags
						.getNextFlag() && !toDelete));
				// The dirty test runs before the null check, so a bit is consumed even when author
				// is null and later fields stay on their own bits. With includeAllFields the short
				// circuit skips getNextFlag, which does no harm because the cursor is rewound at
				// the end.
				if ((authorFieldDirty && author != null)) {
					Debug.debugWrite("Media.serialize > author="
							+ author);
					objectStream.addField();
					dataStream.writeUTF(author);
				} else {
					objectStream.addField(false);
				}

				// type
				boolean typeFieldDirty = false;
				// With toDelete set and includeAllFields false, this and every later test is
				// false, so only the negated id is sent.
				typeFieldDirty = (includeAllFields || (dirty_flags.getNextFlag() && !toDelete));
				if (typeFieldDirty) {
					Debug.debugWrite("Media.serialize > type=" + type);
					objectStream.addField();
					dataStream.writeUTF(type);
				} else {
					objectStream.addField(false);
				}

				// contentType
				boolean contentTypeFieldDirty = (includeAllFields || (dirty_flags
						.getNextFlag() && !toDelete));
				if ((contentTypeFieldDirty && contentType != null)) {
					Debug.debugWrite("Media.serialize > contentType="
							+ contentType);
					objectStream.addField();
					dataStream.writeUTF(contentType);
				} else {
					objectStream.addField(false);
				}

				// copyright
				boolean copyrightFieldDirty = (includeAllFields || (dirty_flags
						.getNextFlag()) && !toDelete);
				if (copyrightFieldDirty && copyright != null) {
					Debug.debugWrite("Media.serialize > copyright="
							+ copyright);
					objectStream.addField();
					dataStream.writeUTF(copyright);
				} else {
					objectStream.addField(false);
				}

				boolean timestampFieldDirty = (includeAllFields || (dirty_flags
						.getNextFlag() && !toDelete));
				if (timestampFieldDirty) {
					Debug.debugWrite("Media.serialize > timestamp="
							+ timestamp);
					objectStream.addField();
					dataStream
							.writeInt(Serialization.serializeTime(timestamp));
				} else {
					objectStream.addField(false);
				}

				boolean filenameFieldDirty = (includeAllFields || (dirty_flags
						.getNextFlag()) && !toDelete);
				if (filenameFieldDirty && filename != null) {
					Debug.debugWrite("Media.serialize > filename=" + filename);
					objectStream.addField();
					dataStream.writeUTF(filename);
				} else {
					objectStream.addField(false);
				}

				boolean sizeFieldDirty = (includeAllFields || (dirty_flags
						.getNextFlag() && !toDelete));
				if (sizeFieldDirty) {
					Debug.debugWrite("Media.serialize > size=" + size);
					objectStream.addField();
					dataStream.writeInt(size);
				} else {
					objectStream.addField(false);
				}

				// The YouTube id gets a slot only in full serialization; otherwise the object ends
				// after size with eight slots.
				if (includeAllFields) {
					objectStream.addField(youTubeMediaID != null);
					if (youTubeMediaID != null) {
						dataStream.writeUTF(youTubeMediaID);
					}
				}

				objectStream.endObject();
			} finally {
				// This rewinds only the cursor; the dirty bits stay until onUploadComplete or
				// onDownloadComplete clears them.
				dirty_flags.resetFlagIndex();
				dataStream.close();
				objectStream.close();
			}
			objectData = objectStream.toByteArray();
		} else {
			objectData = new byte[] {};
		}
		return objectData;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public void setCopyright(String copyright) {
		this.copyright = copyright;
	}

	/**
	 * Sets the specified dirty flag.
	 *
	 * @param offsetBitIndex
	 * @param set
	 */
	public void setDirtyFlag(int offsetBitIndex, boolean set) {
		// Setters never call this, so code that changes a field for upload must mark its bit here.
		dirty_flags.setFlag(offsetBitIndex, set);
	}

	/**
	 * set all at once
	 *
	 * @param val
	 */
	public void setDirtyFlags(int val) {
		dirty_flags = new Flags(val);
	}

	/**
	 * Set media filename
	 *
	 * @param filename
	 */
	public void setFilename(String filename) {
		this.filename = filename;
	}

	/**
	 * Sets the value of internal media ID
	 *
	 * @param poi_id
	 */
	public void setPoiId(int poi_id) {
		// TripManager.getMedia reads content by this id for trip-manager filenames; it is not in
		// the serialized form.
		this.poi_id = poi_id;
	}

	public void setServerId(int id) {
		this.serverId = id;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public void setToDelete(boolean toDelete) {
		// Takes effect at the next serialize, which negates the sent id and leaves the other
		// fields absent.
		this.toDelete = toDelete;
	}

	public void setType(String val) {
		this.type = val;
	}

	public void setYouTubeMediaID(String youTubeMediaID) {
		this.youTubeMediaID = youTubeMediaID;
	}

}
