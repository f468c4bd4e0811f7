/*
 * Represents one selectable activity and stores which trip fields it shows as one text record per
 * activity in the activity field store, in the form "id,field,field;usage". getFields reads that
 * record lazily through getActivityRecordId and falls back to ActivityManager defaults. setFields
 * caches a new list and writes or overwrites the record, and it also saves the in-memory usage
 * counter that ActivityManager loads and compareTo sorts by, highest first.
 */
package com.welvavex.outdoors.gpsapp;

import com.welvavex.mobile.Application;
import com.welvavex.mobile.debug.Debug;
import com.welvavex.mobile.file.RecordEnumeration;
import com.welvavex.mobile.file.RecordStore;
import com.welvavex.mobile.util.Comparator;
import com.welvavex.mobile.util.TextUtil;

import java.util.Vector;

public class Activity implements Comparator {
	private int id;
	private int usageCounter;
	private String name;
	private String activityIconName;
	private boolean usesPace;
	/**
	 * Null until getFields or setFields runs; after that getFields keeps it as a cache.
	 */
	private Vector fields;
		
	public Activity(String name, int id, boolean usesPace) {
		this(name, "",id, usesPace);
	}
	
	public Activity(String name, String activityIconName, int id, boolean usesPace) {
		this.usesPace = usesPace;
		this.id = id;
		this.name = name;
		this.activityIconName = activityIconName;
	}
	
	/**
	 * Parses the text before the first comma of every record as an activity id and returns the
	 * matching record id, or -1 if no record belongs to this activity; the enumeration is
	 * destroyed even when parsing throws.
	 */
	private int getActivityRecordId(RecordStore recordStore) throws Exception {
		int recordId = -1;
		RecordEnumeration recordEnum = recordStore.enumerateRecords(false);
		try {
		while (recordEnum.hasNextElement()) {
			int currentId = recordEnum.nextRecordId();
			byte[] entry = recordStore.getRecord(currentId);
			
			String entryString = new String(entry);
			
			int id = Integer.parseInt(entryString.substring(0, entryString.indexOf(",")));
			
			if (id == this.getId()) {
				recordId = currentId;
				break;
			}
		}
		} finally {
			recordEnum.destroy();
		}
		return recordId;
	}
	
	/**
	 * Implementation of Comparator
	 * 
	 * @param activity1
	 * @param activity2
	 * @return sorting comparison int
	 */
	public int compareTo(Object activity1, Object activity2) {
		// With counts 5 and 2, compareTo(a5, b2) returns 2 - 5 = -3, so the more used activity
		// sorts first.
		return ((Activity)activity2).usageCounter - ((Activity)activity1).usageCounter; // descending order
	}
	
	public Vector getFields() {
		if(fields == null) {
			//we have never had a change to get the fields or there were no fields for this activity
			RecordStore store = null;
			try {
				store = Application.getPlatformProvider().openRecordStore(ActivityManager.ACTIVITY_FIELD_STORE, true);
				
				int recordId = getActivityRecordId(store);

				if (recordId != -1) {
					fields = new Vector();
					byte[] entry = store.getRecord(recordId);

					String entryString = new String(entry);

					Vector splitValues = TextUtil.split(entryString, ";");

					String values = (String)splitValues.elementAt(0); // the first entry is always the value

					Vector strFieldIds = TextUtil.split(values, ",");

					// Starts at 1 because token 0 is the activity id itself; ids of -1 are
					// skipped.
					for(int i=1; i<strFieldIds.size(); i++) {
						int fieldId = Integer.parseInt((String)strFieldIds.elementAt(i));
						
						if(fieldId != -1) {
							fields.addElement(TripFieldManager.getFieldById(fieldId));
						}
					}
				} else {
					//we've never saved fields for this activity, load the defaults
					fields = ActivityManager.getDefaultFields(this.getId());
				}
			} catch (Exception e) {
				// Any read or parse failure caches the defaults, so later calls reuse them instead
				// of reading the store again.
				fields = ActivityManager.getDefaultFields(this.getId());
				Debug.debugWrite("Error while getting trip fields from RMS");
			} finally {
				try {
					if(store != null)
						store.closeRecordStore();
				} catch(Exception e) {
					
				}
			}
		} else {
			//we already have a loaded list of fields that we can reuse
			Vector tempFields = new Vector(fields.size());
			// Each cached field is looked up again by id through TripFieldManager, and the rebuilt
			// list replaces the cache.
			for(int i=0; i<fields.size(); i++) {
				tempFields.addElement(TripFieldManager.getFieldById(((TripField)fields.elementAt(i)).getId()));
			}
			
			fields = tempFields;
		}
		
		return fields;
	}
	
	public int getId() {
		return id;
	}
	
	public String getImagePath() {
		return activityIconName;
	}
	
	public String getName() {
		return name;
	}
	
	public void incrementUsage() {
		usageCounter++;
	}
	
	public void setFields(Vector fields) {
		//this method should be used for altering and persisting fields
		this.fields = fields;
		RecordStore store = null;
		try {
			store = Application.getPlatformProvider().openRecordStore(ActivityManager.ACTIVITY_FIELD_STORE, true);
			// For id 3, fields 10 and 12 and usage 4 this builds "3,10,12;4". The cache is already
			// set at this point, so it changes even if the write fails.
			StringBuffer entryString = new StringBuffer(this.getId() + ",");

			for(int i=0; i<fields.size(); i++) {
				TripField tripField = (TripField)fields.elementAt(i);
				entryString.append(tripField.getId() + ",");
			}
			
			if(fields.size() > 0)
				entryString.deleteCharAt(entryString.length()-1);
			
			entryString.append(";" + this.usageCounter);
			byte[] entry = entryString.toString().getBytes();
		
			int recordId = getActivityRecordId(store);
			
			// Overwriting the existing record keeps one record per activity id; only an activity
			// with no record gets a new one appended.
			if (recordId != -1) {
				store.setRecord(recordId, entry, 0, entry.length);
			} else {
				store.addRecord(entry, 0, entry.length);
			}
		} catch (Exception e) {
			Debug.debugWrite("Failed to persist trip fields to record store");
		} finally {
			try {
				if(store != null)
					store.closeRecordStore();
			} catch(Exception e) {
				
			}
		}
	}
	
	public void setUsage(int usageCounter) {
		this.usageCounter = usageCounter;
	}

	public boolean usesPace() {
		return usesPace;
	}
	
}
