/*
 * Sorts Trip objects by getTimeStamp, newest first.
 */
package com.welvavex.outdoors.gpsapp.util;

import com.welvavex.mobile.util.Comparator;
import com.welvavex.outdoors.gpsapp.dao.Trip;

public class DateComparator implements Comparator {
	/**
	 * Orders trips by time stamp, newest first.
	 */
	@Override
	public int compareTo(Object obj1, Object obj2) {
		
		long start = ((Trip) obj1).getTimeStamp(); 
		long end = ((Trip) obj2).getTimeStamp();
		
		// A later first time stamp returns -1, so 200 against 100 puts the first trip ahead.
		long substract = start - end;
		
		if(substract == 0){
			return 0;
		} else {
			if(substract > 0){
				return -1;
			} else {
				return 1;
			}
		}
	}
}
