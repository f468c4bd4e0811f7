/*
 * Factory that chooses the DrmType implementation from the configured drmType string. The flag is
 * lowercased first. It is then compared with fixed lowercase names, or case-insensitively with the
 * public constants. Any value that matches nothing falls back to EmptyDrm.
 */
package com.welvavex.mobile.drm;

import com.welvavex.mobile.config.ConfigurationManager;

/**
 * Trueup here around how to get the right DrmType class. 
 * Search for DrmType usages for an idea of whats going on.
 * 
 *
 */
public class Drm {
	public static final String VERIZON_APP_STORE_ALPHA = "VERIZON_APP_STORE_ALPHA";
	public static final String TMOBILE_UNWRAPPED = "TMOBILE_UNWRAPPED";
	public static final String TMOBILE_WRAPPED = "TMOBILE_WRAPPED";
	public static final String BB_APP_WORLD = "BLACKBERRY_APP_WORLD";
	public static final String HANDMARK_MONTHLY = "HANDMARK_MONTHLY";
	public static final String HANDMARK_ANNUAL = "HANDMARK_ANNUAL";
	public static final String HANDMARK_PERPETUAL = "HANDMARK_PERPEPTUAL";
	
	public static final String SPRINT = "SPRINT";
	
	public static DrmType getDrmType(){
		DrmType drmType;
		// Lowercasing still lets the uppercase constants match, because those branches use
		// equalsIgnoreCase.
		String drmTypeFlag = ConfigurationManager.Drm.drmType.get().toLowerCase();
		// For example, a flag of "NONE" becomes "none" and yields FreeDrm, which needs no server
		// check.
		if (drmTypeFlag.equals("none") || drmTypeFlag.equals("android")) 
			drmType = new FreeDrm();
		else if (drmTypeFlag.equals("30_day_trial")) 
			drmType = new FreeTrial(30);
		else if (drmTypeFlag.equals("60_day_trial")) 
			drmType = new FreeTrial(60);
		else if (drmTypeFlag.equals("90_day_trial")) 
			drmType = new FreeTrial(90);
		else if (drmTypeFlag.equals("qpass_media_mall_blackberry")) 
			drmType = new QPassDrm("mediaMallBlackberry");
		else if (drmTypeFlag.equals("qpass_media_mall_midp")) 
			drmType = new QPassDrm("mediaMallMidp");
		else if (drmTypeFlag.equals("qpass_preload_opt_in")) 
			drmType = new QPassDrm("preloadOptIn");
		else if (drmTypeFlag.equals("qpass_android_preload_opt_in")) 
			drmType = new QPassDrm("androidPreloadOptIn");
		else if (drmTypeFlag.equals("qpass_preload_opt_out")) 
			drmType = new QPassDrm("preloadOptOut");
		else if (drmTypeFlag.equals("self_destruct")) 
			drmType = new SelfDestruct(90);
        else if (TMOBILE_UNWRAPPED.equalsIgnoreCase(drmTypeFlag)) 
            drmType = new TMobileDrm();
        else if (TMOBILE_WRAPPED.equalsIgnoreCase(drmTypeFlag)) {
            // Wrapped T-Mobile builds, like Sprint below, use FreeDrm.
            drmType = new FreeDrm();
        }
        else if (VERIZON_APP_STORE_ALPHA.equalsIgnoreCase(drmTypeFlag)) 
        	drmType = new VerizonAppStoreAlpha();
        else if(HANDMARK_MONTHLY.equalsIgnoreCase(drmTypeFlag)
        		|| HANDMARK_ANNUAL.equalsIgnoreCase(drmTypeFlag)
        		|| HANDMARK_PERPETUAL.equalsIgnoreCase(drmTypeFlag)){
        	try{    
	        	// Loaded by name at run time, so a build without this class still runs; any
	        	// Exception during loading, instantiation or the cast falls back to EmptyDrm.
	        	drmType = (DrmType)Class.forName("com.welvavex.mobile.drm.handmark.HandmarkDrm").newInstance();
        	}catch(Exception error){
        		drmType = new EmptyDrm();
        	}
        } else if (BB_APP_WORLD.equalsIgnoreCase(drmTypeFlag)) 
        	drmType = new BBAppWorldDrm();
        else if (SPRINT.equalsIgnoreCase(drmTypeFlag)) 
        	drmType = new FreeDrm();
        else 
        	drmType = new EmptyDrm();
        
        // Every branch assigns a value, so the result is never null.
        return drmType;
			
	}
}
