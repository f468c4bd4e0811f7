/*
 * Stores trips in two record stores: an index store whose records hold text of the form
 * "id|timestamp" (or just a timestamp), and a trip store holding serialized trips under that id.
 * When the index gives no id, the index record's own id is used instead. Each static operation
 * opens both stores, walks or looks up index records, deserializes trips with Trip.deserialize,
 * calls Trip.postDeserialization, then closes the stores in a finally block. Two caches keyed by
 * the index record id as a decimal string, one of index strings and one of whole trips, each keep
 * least-recently-used order in a parallel Vector. After any record is deleted, removeFromCaches
 * must be called so stale entries are not served.
 */
package com.welvavex.outdoors.gpsapp;

import com.welvavex.mobile.Application;
import com.welvavex.mobile.config.ConfigurationManager;
import com.welvavex.mobile.debug.Debug;
import com.welvavex.mobile.file.InvalidRecordIDException;
import com.welvavex.mobile.file.RecordEnumeration;
import com.welvavex.mobile.file.RecordStore;
import com.welvavex.mobile.file.RecordStoreException;
import com.welvavex.mobile.util.Sort;
import com.welvavex.outdoors.gpsapp.dao.Media;
import com.welvavex.outdoors.gpsapp.dao.PointOfInterest;
import com.welvavex.outdoors.gpsapp.dao.Track;
import com.welvavex.outdoors.gpsapp.dao.Trip;
import com.welvavex.outdoors.gpsapp.dao.TripManager;
import com.welvavex.outdoors.gpsapp.util.DateComparator;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

public class RMSTripManager extends TripManager 
{
	// Keys
	public static final String KEY_TRIP_ID = "tripId";
	public static final String KEY_SIZE_AVAILABLE = "sizeAvailable";
	public static final String KEY_SIZE = "size";
	public static final String KEY_VERSION = "version";

	/**
	 * Not final because the static initializer below may replace this name and TRIP_STORE
	 * together, based on appType.
	 */
	public static String TRIP_INDEX = "GPSAPP_TRIP_INDEX";
	public static String TRIP_STORE = "GPSAPP_TRIP_STORE";
	/**
	 * Shared holder for the raw bytes of the last trip record read by any method. Each operation
	 * sets it back to null when done, so the bytes do not outlive the call.
	 */
	private static byte[] tripRecord = null;

	/**
	 * Filled only by getTrip and read by the delete methods. tripCacheVector holds the same keys,
	 * oldest first, so getTrip can evict from the front once the size passes TRIP_CACHE_SIZE.
	 */
	private static final Hashtable tripCache = new Hashtable();
	private static final Vector tripCacheVector = new Vector();
	/**
	 * With one, only the most recently fetched trip stays cached. With zero, getTrip's trim loop
	 * evicts each entry right after adding it, so the cache never hits.
	 */
	private static int TRIP_CACHE_SIZE = 1;

	static
	{
		if (ConfigurationManager.Bugs.lowMemory.get())
		{
			TRIP_CACHE_SIZE = 0;
		}

		// Both store names are switched together, so trip ids read from the index still address
		// records in the matching trip store.
		if (ConfigurationManager.appType.get() == 2L)
		{
			TRIP_INDEX = "OUTDOORS_TRIP_INDEX";
			TRIP_STORE = "OUTDOORS_TRIP_STORE";
		}
	}

	/**
	 * Limit for tripIndexCache. The order of its keys is kept in tripIndexCacheVector and trimmed
	 * in getTripIndexRecord.
	 */
	private static final int TRIP_INDEX_CACHE_SIZE = 30;
	private static final Hashtable tripIndexCache = new Hashtable();
	private static final Vector tripIndexCacheVector = new Vector();

	/**
	 * Walks every index record, resolves the trip id, and gets the Trip from the cache or the trip
	 * store so it can check the uploaded flag and reach media files. When keepNotUploaded is true,
	 * only trips whose isUploaded returns true are removed. When it is false, every readable trip
	 * is removed.
	 */
	public static void deleteAllTrips(boolean keepNotUploaded) 
	{
		RecordStore index = null;
		RecordStore trips = null;
		RecordEnumeration re = null;

		try 
		{
			index = Application.getPlatformProvider().openRecordStore(TRIP_INDEX, true);
			trips = Application.getPlatformProvider().openRecordStore(TRIP_STORE, true);

			int tripId = -1;

			try 
			{
				re = index.enumerateRecords(false);
				while (re.hasNextElement()) 
				{
					boolean delete = false;
					tripId = -1;

					int recordId = re.nextRecordId();

					String indexVal = getTripIndexRecord(index, recordId);
					// Example: the index string "12|5000" gives tripId 12. A string with no '|'
					// leaves tripId at -1, and the index record id is used below.
					int offset = indexVal.indexOf('|');
					if (offset != -1)
					{
						try 
						{
							tripId = Integer.parseInt(indexVal.substring(0, offset));
						}
						catch (NumberFormatException e1) 
						{
							Debug.debugWrite("Trip setIdAndTimeStamp nfex" + e1.toString(), true);
							// The rethrown exception is caught by the catch around the loop, which
							// ends the walk for all remaining records.
							throw e1;
						}
						
					}
					
					if (tripId == -1)
					{
						tripId = recordId;						
					}
					
					Trip trip = null;
					
					// The cache is keyed by the index record id, not by the trip id.
					if (tripCache.containsKey(recordId + ""))
					{	
						trip = (Trip) tripCache.get(recordId + "");
					}
					else
					{	
						try
						{
							tripRecord = trips.getRecord(tripId);
							trip = Trip.deserialize(true, tripRecord);
							trip.setId(tripId);
							trip.setIndexId(recordId);
						}
						catch (Throwable t2)
						{
							Debug.debugWrite("TM::DAT Failed to read trip " + tripId + " from RMS");
							// A trip that cannot be read or deserialized is skipped, and its index
							// and trip records are both left in place.
							continue;
						}
					}
					
					if (keepNotUploaded) 
					{
						if (trip.isUploaded())
						{
							delete = true;
						}
					}
					else 
					{
						delete = true;
					}

					if (delete) 
					{
						// Both records are removed before the caches are cleared, so later calls
						// to getTripIndexRecord or getTrip cannot return the deleted entry.
						index.deleteRecord(recordId);
						trips.deleteRecord(tripId);
						removeFromCaches(recordId);
						
						if (trip != null && ConfigurationManager.deleteMediaOnTripDelete.get())
						{
							deleteTripMedia(trip);
						}
					}
				}
			}
			catch (Throwable t1) 
			{
				Debug.debugWrite("TM::DAT Failed to delete trip " + tripId + " from RMS");
			}
			
			// Called once after the whole walk, even when the walk ended early on an error.
			Trip.postDeserialization();
		}
		catch (Throwable t) 
		{
			Debug.debugWrite("TM::DAT Error while deleting trips from RMS");
		}
		finally 
		{
			// The enumeration is destroyed before the store it walks is closed.
			if (re != null)
			{
				re.destroy();
			}
			if (index != null) 
			{
				try 
				{
					index.closeRecordStore();
				}
				catch (Throwable t) 
				{
				}
			}
			if (trips != null) 
			{
				try 
				{
					trips.closeRecordStore();
				}
				catch (Throwable t) 
				{
				}
			}
		}
		
		tripRecord = null;
	}

	public static void deleteTrip(int tripId, int recordId) 
	{
		RecordStore index = null;
		RecordStore trips = null;
		
		try 
		{
			index = Application.getPlatformProvider().openRecordStore(TRIP_INDEX, true);
			trips = Application.getPlatformProvider().openRecordStore(TRIP_STORE, true);
			
			// When tripId is -1, the stored id is read from the index and used by the deletes
			// below, or the record id when the index holds no id.
			if (tripId == -1)
			{
				Vector values = getIdAndTimestamp(index, recordId);
				int id = ((Integer)values.elementAt(0)).intValue();
				// An index record with no stored id falls back to the record id, the same rule
				// getTrip uses to find the trip record.
				if (id == -1)
				{
					Debug.debugWrite("TM deleteTrip data error tripId " + tripId + " id " + id);
					id = recordId;
				}
				tripId = id;
			}
			
			// The trip is loaded before its records are deleted, so its media file names are still
			// known for deleteTripMedia. With restoreMedia true, the cached copy may be returned.
			Trip trip = getTrip(recordId, true);
			// delete the trip from the index
			index.deleteRecord(recordId);
			// delete the saved trip
			trips.deleteRecord(tripId);
			// Must follow getTrip, which has just placed this record id into the trip cache and
			// its order list.
			removeFromCaches(recordId);
			
			if (trip != null && ConfigurationManager.deleteMediaOnTripDelete.get())
			{
				deleteTripMedia(trip);
			}
			
		}
		catch (Throwable t) 
		{
			Debug.debugWrite("TM::DT Error while deleting trip from RMS: " + t.toString());
		}
		finally 
		{
			if (index != null) 
			{
				try 
				{
					index.closeRecordStore();
				}
				catch (Throwable t) 
				{
					Debug.debugWrite("TM::DT unable to close trip index record store: " + t.toString());
				}
			}
			if (trips != null) 
			{
				try 
				{
					trips.closeRecordStore();
				}
				catch (Throwable t) 
				{
					Debug.debugWrite("TM::DT unable to close trip store record store: " + t.toString());
				}
			}		
		}
		
		tripRecord = null;
		
		
	}

	/**
	 * Deletes the file of each point of interest that has media. If one file fails with an
	 * IOException, the failure is logged and the loop goes on to the next point.
	 */
	private static void deleteTripMedia(Trip trip) 
	{
		for (int p = 0; p < trip.getPoints().size(); p++)
		{
			PointOfInterest poi = (PointOfInterest) trip.getPoints().elementAt(p);
			
			if (poi.getMedia() != null)
			{
				Media media = poi.getMedia();
				
				try
				{
					Application.getPlatformProvider().deleteFile(media.getFilename());
				}
				catch (IOException ioe)
				{
					Debug.debugWrite("TM:deleteTripMedia Unable to delete File: " + media.getFilename() + " from TripId=" + trip.getId() + " Name= " + trip.getName());
				}
			}
		}
	}

	/**
	 * Deletes each trip whose index timestamp is strictly less than date. Index records without
	 * '|' keep timestamp Long.MIN_VALUE and are never deleted here.
	 */
	public static void deleteTripsOlderThan(long date) 
	{
		RecordEnumeration re = null;
		RecordStore index = null;
		RecordStore trips = null;

		try 
		{
			index = Application.getPlatformProvider().openRecordStore(TRIP_INDEX, true);
			trips = Application.getPlatformProvider().openRecordStore(TRIP_STORE, true);
			re = index.enumerateRecords(false);
			while (re.hasNextElement()) 
			{
				int recordId = re.nextRecordId();

				String indexVal = getTripIndexRecord(index, recordId);
				int offset = indexVal.indexOf('|');
				int tripId = -1;
				long timestamp = Long.MIN_VALUE;
				if (offset != -1) 
				{
					try 
					{
						tripId = Integer.parseInt(indexVal.substring(0, offset));
						timestamp = Long.parseLong(indexVal.substring(offset + 1));
					}
					catch (NumberFormatException e1) 
					{
						Debug.debugWrite("Trip setIdAndTimeStamp nfex" + e1.toString(), true);
						throw e1;
					}
				}
				if (tripId == -1)
				{
					tripId = recordId;
				}
				// Example: with date 5000, the index string "7|4000" deletes trip 7 and its index
				// record, while "8|5000" is kept.
				if (timestamp != Long.MIN_VALUE && timestamp < date)
				{
					// delete the trip
					Trip t = null;
					// The trip is loaded only to learn its media before deletion. A missing trip
					// record is logged, and the index delete below still runs in its own try. Any
					// other throwable ends the whole walk.
					try 
					{
						if (tripCache.containsKey(recordId + "")) 
						{
							t = (Trip) tripCache.get(recordId + "");
						}
						else 
						{							
							tripRecord = trips.getRecord(tripId);
							t = Trip.deserialize(true, tripRecord);
							t.setId(tripId);
							t.setIndexId(recordId);
						}
						// delete the saved trip
						trips.deleteRecord(tripId);
					}
					catch (InvalidRecordIDException irie) 
					{
						Debug.debugWrite("TM::DTOTdeleteTripsOlderThan Failed to delete trip " + tripId + " from RMS");
					}
					try 
					{
						// delete the trip from the index
						index.deleteRecord(recordId);
					}
					catch (InvalidRecordIDException irie) 
					{
						Debug.debugWrite("TM::DTOTdeleteTripsOlderThan Failed to delete tripIndex " + recordId + " from RMS");
					}
					// Runs even when either delete failed, so cached data for this record id is
					// dropped in every case.
					removeFromCaches(recordId);
					
					if (t != null && ConfigurationManager.deleteMediaOnTripDelete.get())
					{
						deleteTripMedia(t);
					}
				}
			}
		}
		catch (Throwable t) 
		{
			Debug.debugWrite("TM::DTOT Error while deleting trips from RMS");
		}
		finally 
		{
			if (re != null)
			{
				re.destroy();
			}
			if (index != null) 
			{
				try 
				{
					index.closeRecordStore();
				}
				catch (Throwable t) 
				{
				}
			}
			if (trips != null) 
			{
				try 
				{
					trips.closeRecordStore();
				}
				catch (Throwable t) 
				{
				}
			}
		}
		tripRecord = null;
	}

	/**
	 * Deserializes every trip listed in the index, in enumeration order. If any record fails, the
	 * scan stops and the returned Vector holds only the trips read before the failure.
	 */
	public static Vector getAllTrips() 
	{
		Vector trips = new Vector();
		RecordStore index = null;
		RecordStore tripsStore = null;
		RecordEnumeration re = null;

		try 
		{
			index = Application.getPlatformProvider().openRecordStore(TRIP_INDEX, true);
			tripsStore = Application.getPlatformProvider().openRecordStore(TRIP_STORE, true);

			Trip t = new Trip();

			re = index.enumerateRecords(false);
			while (re.hasNextElement()) 
			{
				final int indexId = re.nextRecordId();
				String tripIndexRecord = getTripIndexRecord(index, indexId);
				// A new Trip object parses each index record, then is replaced by the deserialized
				// trip. Any throwable stops the scan and returns the trips read so far.
				t = new Trip();
				t.setIdAndTimeStamp(tripIndexRecord, indexId);
				
				final int id = t.getId();
				
				// The id comes from the index string parsed just above, so the trip store is
				// addressed by trip id, not by index record id.
				tripRecord = tripsStore.getRecord(id);
				t = Trip.deserialize(true, tripRecord, true);
				t.setId(id);
				t.setIndexId(indexId);
				
				trips.addElement(t);
			}
			
			// Runs only when every record was read. An error skips it and goes straight to the
			// catch.
			Trip.postDeserialization();
		}
		catch (Throwable t2) 
		{
			Debug.debugWrite("TM::GAT Error while retrieving trips from RMS: " + t2.toString());
		}
		finally 
		{
			if (re != null)
			{
				re.destroy();
			}
			if (index != null) 
			{
				try 
				{
					index.closeRecordStore();
				}
				catch (Throwable t) 
				{
				}
			}
			if (tripsStore != null) 
			{
				try 
				{
					tripsStore.closeRecordStore();
				}
				catch (Throwable t) 
				{
				}
			}
		}
		tripRecord = null;
		return trips;
	}

	/**
	 * Gets the trip id and timestamp from the index record ("id|timestamp",
	 * or only "timestamp", in which case the id is -1).
	 * 
	 * @param index
	 * @param indexId
	 * @return a vector holding the trip id (Integer) and the timestamp (Long)
	 * @throws RecordStoreException
	 */
	public static Vector getIdAndTimestamp(
			RecordStore index, 
			int indexId) throws RecordStoreException 
	{
		// Element 0 is always the Integer id and element 1 the Long timestamp. For example,
		// "12|5000" gives [12, 5000] and "5000" gives [-1, 5000].
		Vector values = new Vector(2);
		String data = getTripIndexRecord(index, indexId);
		int offset = data.indexOf('|');
		if (offset != -1) 
		{
			try 
			{
				int id = Integer.parseInt(data.substring(0, offset));
				values.addElement(new Integer(id));
				
				long timeStamp = Long.parseLong(data.substring(offset + 1));
				values.addElement(new Long(timeStamp));
			}
			catch (NumberFormatException e1) 
			{
				Debug.debugWrite("Trip setIdAndTimeStamp nfex" + e1.toString(), true);
				// NumberFormatException is unchecked, so it reaches the caller even though only
				// RecordStoreException is declared.
				throw e1;
			}
		}
		else 
		{
			try 
			{
				values.addElement(new Integer(-1));

				long timeStamp = Long.parseLong(data);
				values.addElement(new Long(timeStamp));
			}
			catch (NumberFormatException e1) 
			{
				Debug.debugWrite("Trip setIdAndTimeStamp nfex" + e1.toString(), true);
				throw e1;
			}
		}
		return values;
	}

	/**
	 * Counts index records, not trip records. The store is opened without create, so if it does
	 * not exist the open throws and the result stays 0.
	 */
	public static int getNumTrips() 
	{
		int result = 0;
		RecordStore rs = null;
		
		try 
		{
			rs = Application.getPlatformProvider().openRecordStore(TRIP_INDEX, false);
			result = rs.getNumRecords();
		}
		catch (Throwable t) 
		{
		}
		finally 
		{
			if (rs != null) 
			{
				try 
				{
					rs.closeRecordStore();
				}
				catch (Throwable t) 
				{
					Debug.debugWrite("TM getNumTrips " + t.toString(), true);
				}
			}
		}
		return result;
	}

	/**
	 * Gets persisted ID numbers.
	 * @return a list of the persisted ID numbers
	 */
	public static int[] getPersistedIdNumbers() 
	{
		// The array is sized by the index record count. If getAllTrips returns fewer trips because
		// a read failed, the trailing slots stay 0. The stored values are server ids, not local
		// ids.
		int[] idNumbers = new int[getNumTrips()];
		try 
		{
			Vector trips = getAllTrips();
			for (int x = 0;; x++) 
			{
				Trip atrip = (Trip) trips.elementAt(x);
				int id = atrip.getServerId();
				
				idNumbers[x] = id;
			}
		}
		// the loop ends on the ArrayIndexOutOfBounds
		catch (java.lang.ArrayIndexOutOfBoundsException aioob) 
		{
		}
		catch (Throwable t) 
		{
			Debug.debugWrite("TM::RGDFAT Thrown: " + t);
		}
		return idNumbers;
	}

	/**
	 * Returns a cached Trip only when restoreMedia is true. Otherwise it always rereads the
	 * stores, yet still caches the result. It never returns null: any failure, including a missing
	 * store (opened without create), yields a new empty Trip.
	 */
	public static Trip getTrip(int recordId, boolean restoreMedia) 
	{
		RecordStore trips = null;
		RecordStore index = null;

		Trip trip = null;
		
		int tripId = -1;
		
		if (restoreMedia && tripCache.containsKey(recordId + "")) 
		{
			trip = (Trip) tripCache.get(recordId + "");
		}
		else
		{
			try 
			{
				index = Application.getPlatformProvider().openRecordStore(TRIP_INDEX, false);
				trips = Application.getPlatformProvider().openRecordStore(TRIP_STORE, false);
				
				Vector values = getIdAndTimestamp(index, recordId);
				tripId = ((Integer)values.elementAt(0)).intValue();
				if (tripId == -1)
				{
					tripId = recordId;
				}
				
				tripRecord = trips.getRecord(tripId);
				trip = Trip.deserialize(true, tripRecord);
				
				Trip.postDeserialization();
				
				// The same object is cached before its ids are set, so the cached entry also
				// carries them.
				tripCache.put(recordId + "", trip);
				
				trip.setId(tripId);
				trip.setIndexId(recordId);		
			}
			catch (Throwable t) 
			{
				trip = new Trip();
				Debug.debugWrite("TM::GT Error while getting trip " + tripId + " from RMS");
			}
			finally 
			{
				if (trips != null) 
				{
					try 
					{
						trips.closeRecordStore();
					}
					catch (Throwable t) 
					{
					}
				}
				if (index != null) 
				{
					try 
					{
						index.closeRecordStore();
					}
					catch (Throwable t) 
					{
					}
				}
			}
		}
		// Touching the key moves it to the end of the order list, then entries are evicted from
		// the front. Example with size 1: fetching "3" and then "5" leaves the list as [3, 5], so
		// "3" is removed from the cache. A failed fetch also adds its key, but with no cache entry
		// behind it.
		tripCacheVector.removeElement(recordId + "");
		tripCacheVector.addElement(recordId + "");
		while (tripCacheVector.size() > TRIP_CACHE_SIZE) 
		{
			String remove = (String) tripCacheVector.elementAt(0);
			tripCache.remove(remove);
			tripCacheVector.removeElementAt(0);
		}
		tripRecord = null;
		return trip;
	}

	/**
	 * Returns the raw index string for recordId, either from tripIndexCache or by reading the
	 * record's bytes as a String with the platform's default charset. Every call, hit or miss,
	 * marks the key as most recent.
	 */
	public static String getTripIndexRecord(
			RecordStore index, 
			int recordId) throws RecordStoreException 
	{
		String data = (String) tripIndexCache.get(recordId + "");
		if (data == null)
		{
			try
			{
				index = Application.getPlatformProvider().openRecordStore(TRIP_INDEX, true);				
				data = new String(index.getRecord(recordId));
				tripIndexCache.put(recordId + "", data);
			}
			catch (RecordStoreException rse) 
			{
				Debug.debugWrite("Trip getIdAndTimestamp ex: " + rse.toString());
				throw rse;
			}
		}
		else
		{
			Debug.debugWrite("getTripIndexRecord  cache hit for " + recordId);
		}
		
		tripIndexCacheVector.removeElement(recordId + "");
		tripIndexCacheVector.addElement(recordId + "");
		
		// Keeps at most TRIP_INDEX_CACHE_SIZE strings. The 31st distinct key evicts the oldest
		// one.
		while (tripIndexCacheVector.size() > TRIP_INDEX_CACHE_SIZE) 
		{
			String remove = (String) tripIndexCacheVector.elementAt(0);
			tripIndexCache.remove(remove);
			tripIndexCacheVector.removeElementAt(0);
		}
			
		return data;
	}

	/**
	 * Returns the trip store's size in bytes as reported by RecordStore.getSize, or 0 if opening
	 * or querying the store fails.
	 */
	public static int getTripRecordsSize() 
	{
		RecordStore rs = null;
		int size = 0;
		try 
		{
			rs = Application.getPlatformProvider().openRecordStore(TRIP_STORE, true);
			size = rs.getSize();
		}
		catch (Throwable t) 
		{
			Debug.debugWrite("TM::GTRI Error while calculating trip store size: " + t.getMessage());
		}
		finally 
		{
			if (rs != null) 
			{
				try
				{
					rs.closeRecordStore();
				}
				catch (Throwable t) 
				{
				}
			}
		}
		return size;
	}

	/**
	 * Returns one page of trips. First it builds a light Trip for every index record, holding only
	 * its ids and timestamp. It sorts these with DateComparator, then deserializes only the sorted
	 * positions startIndex through endIndex, both inclusive.
	 */
	public static synchronized Vector getTrips(int startIndex, int endIndex) 
	{
		Vector tripIds = new Vector();
		Vector trips = new Vector();
		
		RecordStore indexStore = null;
		RecordStore tripStore = null;
		RecordEnumeration enu = null;

		try 
		{
			indexStore = Application.getPlatformProvider().openRecordStore(TRIP_INDEX, true);
			tripStore = Application.getPlatformProvider().openRecordStore(TRIP_STORE, true);
			
			enu = indexStore.enumerateRecords(false);

			//Enumerate the trip index and build the vector of trip ids
			while (enu.hasNextElement()) 
			{
				Trip t = new Trip();
				final int indexId = enu.nextRecordId();
				
				t.setIndexId(indexId);					
				t.setIdAndTimeStamp(getTripIndexRecord(indexStore, indexId), indexId);
				tripIds.addElement(t);
				
			}
			
			Sort.sort(tripIds, new DateComparator());
			
			//Load the trips and add to the returning vector
			for (int i = 0; 
					i < tripIds.size() &&
					startIndex >= 0 && 
					startIndex <= endIndex && 
					startIndex <= tripIds.size() && 
					i <= endIndex;
					i++)
			{
				if (i >= startIndex)
				{
					int loadTripId = ((Trip)tripIds.elementAt(i)).getId();
					int indexId = ((Trip)tripIds.elementAt(i)).getIndexId();
					
					Trip loadTrip = null;
					
					try
					{
						tripRecord = tripStore.getRecord(loadTripId);
						loadTrip = Trip.deserialize(true, tripRecord, true);
						loadTrip.setId(loadTripId);
						loadTrip.setIndexId(indexId);
						trips.addElement(loadTrip);						
					}
					catch (InvalidRecordIDException irie)
					{
						Debug.debugWrite("getTrips Failed to get trip " + loadTripId + " from RMS " + irie.toString(), true);
						// Removing the entry shifts the next one into position i. Decrementing i
						// means it is still visited, so the page stays full where entries remain.
						// The index record that points at the missing trip is then deleted.
						tripIds.removeElementAt(i);
						i--;
						
						if (loadTrip != null)
						{
							trips.removeElement(loadTrip);
						}
						
						try
						{
							indexStore.deleteRecord(indexId);
						}
						catch (InvalidRecordIDException irie2)
						{
							Debug.debugWrite("getTrips Failed to delete trip index " + indexId  + " from RMS " + irie2.toString(), true);
						}
					}
					catch (Throwable t1)
					{
						Debug.debugWrite("TM::GTS Failed to get trip " + loadTripId + " from RMS -> thrown: " + t1 );
						Debug.debugWrite("getTrips trips size after addElement " + trips.size() + " tripId " + loadTripId , false);
					}
				}
			}
			
			Trip.postDeserialization();
			tripRecord = null;
		}
		catch (Throwable t3) 
		{
			Debug.debugWrite("TM::GTS Error while retrieving trips from RMS -> thrown: " + t3);
		}
		finally 
		{
			if (enu != null)
			{
				enu.destroy();
			}
			if (indexStore != null) 
			{
				try
				{
					indexStore.closeRecordStore();
				}
				catch (Throwable t) 
				{
				}
			}
			if (tripStore != null) 
			{
				try 
				{
					tripStore.closeRecordStore();
				}
				catch (Throwable t) 
				{
				}
			}
		}
		return trips;
	}

	/**
	 * Returns trips whose index timestamp lies in from through to, both inclusive. Index records
	 * without '|' are skipped.
	 */
	public static Vector getTripsByDate(long from, long to) 
	{
		Vector trips = new Vector();
		Vector tripIds = new Vector();
		RecordStore rs = null;
		RecordStore trs = null;
		RecordEnumeration enu = null;
		
		try 
		{
			rs = Application.getPlatformProvider().openRecordStore(TRIP_INDEX, true);
			trs = Application.getPlatformProvider().openRecordStore(TRIP_STORE, true);
			enu = rs.enumerateRecords(false);
			while (enu.hasNextElement()) 
			{
				int recordId = enu.nextRecordId();

				String indexVal = getTripIndexRecord(rs, recordId);
				int offset = indexVal.indexOf('|');
				int tripId = -1;
				long timestamp = Long.MIN_VALUE;
				if (offset != -1) 
				{
					try 
					{
						tripId = Integer.parseInt(indexVal.substring(0, offset));
						timestamp = Long.parseLong(indexVal.substring(offset + 1));
					}
					catch (NumberFormatException e1) 
					{
						Debug.debugWrite("Trip setIdAndTimeStamp nfex" + e1.toString(), true);
						throw e1;
					}
					
				}
				if (tripId == -1)
				{
					tripId = recordId;
				}
				// Example: with from 100 and to 200, the string "4|150" loads trip 4, and "5|200"
				// loads trip 5 because the upper bound is inclusive.
				if (timestamp != Long.MIN_VALUE && from <= timestamp && timestamp <= to) 
				{
					tripIds.addElement(new Integer(tripId));
				}
				for (int i = 0; i < tripIds.size(); i++) 
				{
					int loadTripId = ((Integer) tripIds.elementAt(i)).intValue();
					try 
					{
						tripRecord = trs.getRecord(loadTripId);
						Trip trip = Trip.deserialize(true, tripRecord, true);
					
						trip.setId(loadTripId);
						trip.setIndexId(recordId);
						trips.addElement(trip);
					}
					catch (InvalidRecordIDException irie)
					{
						Debug.debugWrite("getTripsByDate Failed to get trip " + loadTripId + " from RMS " + irie.toString(), true);
						// The index record that points at the missing trip is deleted so later
						// scans do not reach it again.
						tripIds.removeElementAt(i);
						
						try
						{
							rs.deleteRecord(recordId);
						}
						catch (InvalidRecordIDException irie2)
						{
							Debug.debugWrite("Failed to delete trip index " + recordId  + " from RMS " + irie2.toString(), true);
						}
					}
					catch (Throwable t1) 
					{
						Debug.debugWrite("TM::GTBD Failed to get trip " + loadTripId + " from RMS");
					}
				}
				// each matching trip is loaded only for its own index record
				tripIds.removeAllElements();
				
				// Runs once per index record here, whereas getAllTrips calls it once after its
				// whole scan.
				Trip.postDeserialization();
				tripRecord = null;
			}
		}
		catch (Throwable t2) 
		{
			Debug.debugWrite("TM::GTBD Error while retrieving trips from RMS");
		}
		finally 
		{
			if (enu != null)
			{
				enu.destroy();
			}
			if (rs != null) 
			{
				try
				{
					rs.closeRecordStore();
				}
				catch (Throwable t) 
				{
				}
			}
			if (trs != null) 
			{
				try 
				{
					trs.closeRecordStore();
				}
				catch (Throwable t) 
				{
				}
			}
		}
		return trips;
	}

	/**
	 * Remove specified trip from caches
	 * @param recordId
	 */
	public static void removeFromCaches(int recordId) 
	{
		tripCache.remove(recordId + "");
		tripCacheVector.removeElement(recordId + "");
		
		tripIndexCache.remove(recordId +"");
		tripIndexCacheVector.removeElement(recordId + "");
		
	}

	/**
	 * Removes the GPS data from all trips.
	 */
	public static void removeGpsDataFromAllTrips() 
	{
		try 
		{
			Vector trips = getAllTrips();
			for (int i = 0, imax = trips.size(); i < imax; ++i) 
			{
				Trip fullTrip = ((Trip) trips.elementAt(i)).getFullTrip();
				fullTrip.removeGpsData();
				removeFromCaches(fullTrip.getIndexId());
			}
		}
		catch (Throwable t) 
		{
			Debug.debugWrite("TM::RGDFAT Thrown: " + t);
		}
	}




	@Override
	public void deleteTrip(int tripId) {

	}

	@Override
	public void deleteTripsExcludingServerIds(Vector serverIds) {

	}

	@Override
	public boolean exists(int tripId) {
		return false;
	}

	/**
	 * Passes restoreMedia true, so a trip already in the cache is returned without reading the
	 * stores.
	 */
	@Override
	public Trip getFullTrip(int recordId) {
		return getTrip(recordId, true);
	}

	@Override
	public InputStream getMedia(int mediaId) {
		return null;
	}

	@Override
	public int[] getTripIdsByFlags(int[][] flags) {
		return new int[0];
	}

	@Override
	public int getTripLocalIdByServerId(int serverId) {
		return -1;
	}

	@Override
	public void removeGpsData(Trip trip) {
		// Tracks are cleared and a new empty Track becomes the current one, so the trip can still
		// record. saveAsync then persists the change.
		trip.getTracks().removeAllElements();
		trip.setCurrentTrack(new Track());
		trip.saveAsync();

	}

	@Override
	public void removePOIFromTrip(PointOfInterest poi, Trip trip) {
		// Vector.removeElement removes only the first equal element, and does nothing if the point
		// is not in the trip. The trip is saved in either case.
		trip.getPoints().removeElement(poi);
		trip.saveAsync();

	}

	@Override
	public void removeTrackFromTrip(Track track, Trip trip) {
		// Same rule as for points: only the first equal track is removed, and the trip is saved
		// either way.
		trip.getTracks().removeElement(track);
		trip.saveAsync();

	}

	@Override
	public String saveMedia(byte[] data, int tripId) {
		return null;
	}

	@Override
	public void saveThumbnail(byte[] data, int poiId, int width, int height) {

	}

	@Override
	public void saveTrip(Trip trip) {
		// Persisting is left to Trip.saveAsync; no record store is opened here.
		trip.saveAsync();
	}

	@Override
	public void setServerOwnerIdByTripId(int serverOwnerId, int tripId) {

	}
}
