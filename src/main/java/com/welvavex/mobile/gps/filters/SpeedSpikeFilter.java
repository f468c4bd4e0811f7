package com.welvavex.mobile.gps.filters;

import com.welvavex.mobile.gps.GpsFixData;

/**
 *  Remove spikes from the GPS speed fix updates. Speeds that have an acceleration above the maximum possible  
 *  will be ignored unless it has been ignored more than MAX_BAD_FIXES times.  This is to prevent trying
 *  to filter a fix that is persistent.
 */
public class SpeedSpikeFilter implements GpsFixFilter {
	/** Maximum possible acceleration in m/s/s */
	private static final double MAX_ACCELERATION = 5.1;
	
	/** Minimum speed to accept in m/s */
	private static final double MIN_SPEED = 0.0;
	
	/** The maximum speed allowed in m/s*/
	private static final double MAX_SPEED  = 321.8688;
	
	/** The maximum number of bad speeds that can be encountered */
	private static final int MAX_BAD_FIXES = 10;


	/** the previously seen fix for reference */
	private GpsFixData lastFix = null;
	
	/** the last fix that was accepted */
	private GpsFixData lastGoodFix = null;
	
	/** number of fixes we have received that are more than MAX_ACCELERATION off */
	private int count = 0;
	
	/** The array to hold the 3 initial fixes */
	private GpsFixData [] initialFixes = new GpsFixData[3];
	
	/** Fix Array indexer */
	private int fixIndex = 0;
	
	/** Filter the given fix speed based on acceleration on non stale data
	 *  Compare the fix with the last good fix and lastFix
	 * @param fix the fix that is in progress to get the heading from
	 * @return the update fix or GpsFixData.FIX_NOT_UPDATED.
	 */
	@Override
	public GpsFixData getFilteredFix(GpsFixData fix) {
		GpsFixData returnFix = GpsFixData.FIX_NOT_UPDATED;
		
		// If the fix does not have a speed or the speed is NaN, return the fix 
		if((fix == null) || (fix.hasSpeed() && !Double.isNaN(fix.getSpeed()))){
			// if there is no fix or the speed is less than MIN_SPEED or greater than MAX_SPEED, return FIX_NOT_UPDATED
			if((fix == null) || (fix.getSpeed() < MIN_SPEED || fix.getSpeed() > MAX_SPEED)){
				if(fixIndex < initialFixes.length -1){
					initialFixes = new GpsFixData[3];
					fixIndex = 0;
				}
				return returnFix;
			}
			
			if (lastFix == null){
				if(fixIndex < initialFixes.length){
					initialFixes[fixIndex] = fix;
					fixIndex++;
				}else{
					double diff01 = Math.abs(initialFixes[1].getSpeed() - initialFixes[0].getSpeed());
					double diff12 = Math.abs(initialFixes[2].getSpeed() - initialFixes[1].getSpeed());
					double diff20 = Math.abs(initialFixes[0].getSpeed() - initialFixes[2].getSpeed());
					
					if (diff01 <= diff12 && diff01 <= diff20){
						lastFix = initialFixes[1];
					}else{
						lastFix = initialFixes[2];
					}
					
				}
				return returnFix;
			}
			
			//if this is the first point to come through, don't check against last good fix
			if(lastGoodFix == null){				
				long timeDiff =   (fix.getTimestamp() - lastFix.getTimestamp());				
				if (10000.0 * (fix.getSpeed() - lastFix.getSpeed()) <= MAX_ACCELERATION * timeDiff * 36.0){
					lastFix = fix;
					lastGoodFix = fix;
					return fix;
				}
			}//END - If last good fix doesn't exist
			else{
				long timeDiff =   (fix.getTimestamp() - lastGoodFix.getTimestamp());
				if (10000.0 * (fix.getSpeed() - lastGoodFix.getSpeed()) <= MAX_ACCELERATION * timeDiff * 36.0) {
					lastFix = fix;
					lastGoodFix = fix;
					count = 0;
					return fix;
				}
			}
			
			count++;
			//If MAX_BAD_FIXES is exceeded, return the fix and set count to 0
			if (count > MAX_BAD_FIXES){
				long timeDiff =   (fix.getTimestamp() - lastFix.getTimestamp());
				if (10000.0 * (fix.getSpeed() - lastFix.getSpeed()) <= MAX_ACCELERATION * timeDiff * 36.0){
					lastFix = fix;
					lastGoodFix = fix;
					count = 0;
					return fix;
				}
			}
			
			lastFix = fix;
		}else{
			return fix;
		}
		
		return returnFix;
	}

	/**
	 * Reset the spike deletion algorithm to the starting state.
	 */
	@Override
	public void reset() {
		lastFix = null;
		lastGoodFix = null;
		count = 0;
		initialFixes = new GpsFixData[3];
		fixIndex = 0;
	}
}
