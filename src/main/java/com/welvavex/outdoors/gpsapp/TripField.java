/*
 * Holds one trip statistic for display: an id, full and short names, a value text and a unit
 * label, plus a flag reported by isRealTime. The value starts as BLANK with an empty unit, and
 * setting it to null returns it to that state.
 */
package com.welvavex.outdoors.gpsapp;

public class TripField {
    
    /**
     * Public and not final, so assigning it changes the placeholder used by all later
     * constructions and null sets.
     */
    public static String BLANK = "----";
    
    private int id;
    private String name;
    private String shortName;
    private String value;
    private String unitLabel;
    private boolean realTimeOnly;
    
    public TripField(int id, String name, String shortName, boolean realTimeOnly) {
        this.id = id;
        this.name = name;
        this.shortName = shortName;
        this.value = BLANK;
        this.unitLabel = "";
        this.realTimeOnly = realTimeOnly;
    }
    
    public TripField(int id, String name, boolean realTimeOnly) {
        // The short name defaults to the full name.
        this(id, name, name, realTimeOnly);
    }
    
    public int getId() {
        return id;
    }
    
    public String getName() {
        return name;
    }
    
    public String getShortName() {
        return shortName;
    }
    
    public String getUnitLabel() {
        return unitLabel;
    }
    
    public String getValue() {
        return value;
    }
    
    public boolean isRealTime() {
        return realTimeOnly;
    }
    
    public void setName(String n) {
        name = n;
    }
    
    public void setShortName(String n) {
        shortName = n;
    }
    
    public void setValue(String v) {
        // Clears the unit label along with setting the value.
        setValue(v, "");
    }
    
    public void setValue(String v, String u) {
        // A null value resets both fields, whatever unit is passed.
        if (v == null) {
            value = BLANK;
            unitLabel = "";
        } else {
            value = v;
            unitLabel = u;
        }
    }
    
    public String toString() {
        // Returns the full name, not the value.
        return name;
    }
    
}
