/*
 * Formats distance, elevation, speed, pace and time with the labels of the configured unit system.
 * It also converts temperature and weight between "english" and "metric". init caches the unit
 * system and its labels. Only getDistanceInCurrentUnit and getSpeedInCurrentUnit reload them, so
 * the other getters reflect the setting as of the last reload.
 */
package com.welvavex.outdoors.gpsapp.util;

import com.welvavex.mobile.config.ConfigurationManager;
import com.welvavex.mobile.geodetic.GeodeticUtil;
import com.welvavex.mobile.ui.resources.ResourceManager;
import com.welvavex.mobile.util.DateTime;
import com.welvavex.mobile.util.MathUtil;

public class UnitFormatter {
    private String  distanceUnits;
    private String  elevationUnits;
    private String  unitSystem;
    private String  speedUnits;
    
    public UnitFormatter(){
        init();
    }
    
    public static double convertTemperature(String fromNotation, String toNotation, double inValue) throws IllegalArgumentException {
    	// A mismatched pair is rejected only when fromNotation is one of the two names. Any other
    	// fromNotation passes and returns -999.99. A null notation throws NullPointerException
    	// from equals.
    	if ((fromNotation.equals("english") && !toNotation.equals("metric")) || 
    		(fromNotation.equals("metric") && !toNotation.equals("english")))
    		throw new IllegalArgumentException("UF::GWV Incorrect parameters!");
    	
        double convertedValue = -999.99;
        
        try{
            // Example: 212 english to metric gives (212 − 32) × 5/9 = 100.
            if (fromNotation.equals("english") && toNotation.equals("metric"))
                convertedValue = (inValue - 32.0) * 5.0/9.0;
            else if (fromNotation.equals("metric") && toNotation.equals("english"))
                convertedValue = inValue * 9.0/5.0 + 32;
        }catch(Throwable t) {}
        
        return convertedValue;		
    }    
    
    public static String convertWeight(String fromNotation, String toNotation, String inValue) throws IllegalArgumentException {
    	if ((fromNotation.equals("english") && !toNotation.equals("metric")) || 
    		(fromNotation.equals("metric") && !toNotation.equals("english")))
    		throw new IllegalArgumentException("UF::GWV Incorrect parameters!");
    	
        double convertedValue = 0;
        
        try{
            // A non-numeric or null inValue is caught, and the method returns "0.0". For example,
            // "10" metric to english returns "22.0462262".
            convertedValue = Double.parseDouble(inValue);
            if (fromNotation.equals("english") && toNotation.equals("metric"))
                convertedValue /= 2.20462262;
            else if (fromNotation.equals("metric") && toNotation.equals("english"))
                convertedValue *= 2.20462262;
        }catch(Throwable t) {}
        
        return String.valueOf(convertedValue);		
    }
    
    public static String getUnitForTemperature(String notation) {
        // Any notation other than the two names gives an empty label.
        String units = ""; 
        if (notation.equals("english"))
            units = "\u00b0F";
        else if (notation.equals("metric"))
            units = "\u00b0C";
        return units;
    }
    
    public static String getUnitsForWeight(String notation) {
        String units = ""; 
        if (notation.equals("english"))
            units = ResourceManager.getString("lbs");
        else if (notation.equals("metric"))
            units = ResourceManager.getString("kg");
        return units;
    }
    
    private void init(){
        unitSystem = ConfigurationManager.unitSystem.get();
        
        distanceUnits = GeodeticUtil.getUnitsForLongDistance(unitSystem);
        elevationUnits = GeodeticUtil.getUnitsForAltitude(unitSystem);
        speedUnits = GeodeticUtil.getUnitsForSpeed(unitSystem);
    }
    
    public String getDirectionValue(int direction){
        return GeodeticUtil.getDirectionString(direction);
    }
    
    public String getDisplayDistanceValue(double distanceInMeters){
        // Uses the cached unitSystem without reloading it.
        return GeodeticUtil.getDisplayDistance(distanceInMeters, true,unitSystem);
    } 
    
    public double getDistanceInCurrentUnit(double inDistance){
        // The reload keeps getDistanceValue consistent, because concatenation evaluates the
        // number, which triggers this reload, before it reads distanceUnits.
        init();
        return MathUtil.round(GeodeticUtil.convert(inDistance, GeodeticUtil.meters, distanceUnits), 2);
    }
    
    public String getDistanceUnits(){
        return distanceUnits;
    }
    
    public String getDistanceValue(double inDistance){
        return getDistanceValueWithoutUnit(inDistance) + " " + distanceUnits;
    }
    
    public String getDistanceValueWithoutUnit(double inDistance){
        return (new Double(getDistanceInCurrentUnit(inDistance))).toString();
    } 
    
    public String getElevationUnits(){
        return elevationUnits;
    }
    
    public String getElevationValue(double meters){
        return getElevationValueWithoutUnit(meters) + " " + elevationUnits;
    }
    
    public double getElevationValueInCurrentUnits(double meters){
        // No reload happens here, so elevation uses the labels from the last init.
        return MathUtil.round(GeodeticUtil.convert(meters, GeodeticUtil.meters, elevationUnits));
    }
    
    public String getElevationValueWithoutUnit(double meters){
        // The int cast drops any fraction, so the text has no decimal point.
        return (new Integer((int)getElevationValueInCurrentUnits(meters))).toString();
    }
    
    public double getPaceInCurrentUnit(double minPerKM) {
    	double value = minPerKM;
        // For "english", minutes per kilometre are multiplied by 1.609344, so 5 becomes 8.04672.
        // Other systems return the value unchanged.
        if (unitSystem.equals("english")) {
        	value = value * 1.609344;
        }
        return value;
    }
    
    public String getPaceUnits(){
    	return "min/" + distanceUnits;
    }
    
    public String getPaceValue(double minPerKM) {
    	// No space goes before the unit, unlike the distance and speed values.
    	return getPaceValueWithoutUnit(minPerKM) + getPaceUnits();
    }
    
    public String getPaceValueWithoutUnit(double minPerKM) {
        // The cast truncates the pace, so 8.04672 becomes 8 before DateTime.getTimeString formats
        // it.
        return DateTime.getTimeString((long)getPaceInCurrentUnit(minPerKM));    	
    }
    
    public String getRaceValue(int deltaTime, boolean interval){
        // Zero counts as a lead ("won" or "ahead"). Only a negative delta gives "lost" or
        // "behind", and interval chooses the wording.
        String lead = deltaTime < 0 ? (interval?ResourceManager.getString("lost"):ResourceManager.getString("behind")) : (interval?ResourceManager.getString("won"):ResourceManager.getString("ahead"));
        // The label already carries the sign, so only the magnitude is formatted.
        deltaTime = Math.abs(deltaTime);
        return lead + " " + this.getTimeValue(deltaTime);
    }
    
    public double getSpeedInCurrentUnit(double inSpeed){
        init();
        // Input is taken as kilometres per hour and rounded with one decimal place, after a reload
        // of the speed label.
        return MathUtil.round(GeodeticUtil.convert(inSpeed, GeodeticUtil.kilometersPerHour, speedUnits), 1);
    }
    
    public String getSpeedUnits(){
        return speedUnits;
    }
    
    public String getSpeedValue(double inSpeed){
        return getSpeedValueWithoutUnit(inSpeed) + " " + speedUnits;
    }
    
    public String getSpeedValueWithoutUnit(double inSpeed){
        return (new Double(getSpeedInCurrentUnit(inSpeed))).toString();
    }
    
    public String getTimeValue(long inTime){
        return DateTime.getTimeString(inTime);
    } 
}
