package com.welvavex.mobile.vending.licensing;

import android.content.Context;

import com.android.vending.licensing.Obfuscator;
import com.android.vending.licensing.Policy;
import com.android.vending.licensing.ResponseData;
import com.android.vending.licensing.ServerManagedPolicy;

public class WelvavexServerManagedPolicy extends ServerManagedPolicy {
	
	//Preference names. 
	private static final String ALLOWED = "allowed";
	private static final String NOT_ALLOWED = "notAllowed";
	private static final String PREF_PREVIOUSLY_ALLOWED = "previouslyAllowed";
	private int lastResponseCode;
	private final int NO_RESPONSE_FROM_SERVER=-1;

	public WelvavexServerManagedPolicy(Context context, Obfuscator obfuscator) {
		super(context, obfuscator);
	}
	
	@Override
	public boolean allowAccess() {
		boolean allowAccess =  super.allowAccess();
		//If we are not already allowed to access and if we were previously allowed to access
		if (!allowAccess && mPreferences.getString(PREF_PREVIOUSLY_ALLOWED, NOT_ALLOWED).equals(ALLOWED)
				&& mLastResponse.equals(Policy.LicenseResponse.RETRY)){
			//If the server could not be contacted, failed, or gave no response then allow
			if (lastResponseCode == 257 || 
					lastResponseCode == 4 || 
					lastResponseCode == NO_RESPONSE_FROM_SERVER){
				allowAccess = true;
			}
		}
		//set the preference of previously allowed.
		if(allowAccess){
			mPreferences.putString(PREF_PREVIOUSLY_ALLOWED, ALLOWED);
			mPreferences.commit();
		}
		return allowAccess;
	}
	
	@Override
	public void processServerResponse(Policy.LicenseResponse response,
			ResponseData rawData) {
		this.lastResponseCode = rawData != null ? rawData.responseCode : NO_RESPONSE_FROM_SERVER;
		super.processServerResponse(response, rawData);
	}

}
