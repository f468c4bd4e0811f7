/*
 * Orders PrivateMessage objects by their int getDate value, latest first.
 */
package com.welvavex.outdoors.gpsapp.util;

import com.welvavex.mobile.network.restapi.PrivateMessage;
import com.welvavex.mobile.util.Comparator;

public class MessageDateComparator implements Comparator {
	/**
	 * Compare the two PMs with respect to message arrival dates
	 */
	@Override
	public int compareTo(Object obj1, Object obj2) {
		
		int start = ((PrivateMessage) obj1).getDate(); 
		int end = ((PrivateMessage) obj2).getDate();
		
		// A positive difference returns -1, so the later message sorts ahead. Equal dates return
		// 0.
		int substract = start - end;
		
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
