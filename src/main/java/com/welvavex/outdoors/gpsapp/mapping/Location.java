/*
 * Holds a place's address parts, coordinates and time-zone name, filled either through setters or
 * by deserialize, which reads them from an ObjectInputStream in a fixed order. getDisplayString
 * turns the locality and admin district into short text, unless an explicit display string was
 * set, and falls back to rounded coordinates when both are empty. toString dumps every stored
 * field except the display string for debugging.
 */
package com.welvavex.outdoors.gpsapp.mapping;

import com.welvavex.mobile.util.MathUtil;
import com.welvavex.mobile.util.ObjectInputStream;

import java.io.IOException;

public class Location
{
    private String addressLine;
    private String adminDistrict;
    private String displayString;
    private String district;
    private double latitude;
    private String locality;
    private double longitude;
    private String postalCode;
    private String PostalTown;
    private String timeZoneName;

    /**
     * Each field is guarded by nextFieldPresent, so an absent field keeps its current value, which
     * is null or 0.0 on a new instance. The read order, addressLine through timeZoneName, must
     * match the stream's layout; reordering these calls would assign values to the wrong fields.
     * displayString is never read here.
     */
    public void deserialize(ObjectInputStream oin) throws IOException
    {
        oin.startReadingObject();
        if(oin.nextFieldPresent())
            this.setAddressLine(oin.readUTF());
        if(oin.nextFieldPresent())
            this.setLocality(oin.readUTF());
        if(oin.nextFieldPresent())
            this.setPostalTown(oin.readUTF());
        if(oin.nextFieldPresent())
            this.setAdminDistrict(oin.readUTF());
        if(oin.nextFieldPresent())
            this.setDistrict(oin.readUTF());
        if(oin.nextFieldPresent())
            this.setPostalCode(oin.readUTF());
        if(oin.nextFieldPresent())
            this.setLatitude(oin.readDouble());
        if(oin.nextFieldPresent())
            this.setLongitude(oin.readDouble());
        if(oin.nextFieldPresent())
            this.setTimeZoneName(oin.readUTF());
        oin.doneReadingObject();
    }

    public String getAddressLine()
    {
        return addressLine;
    }

    public String getAdminDistrict()
    {
        return adminDistrict;
    }

    /**
     * Returns a display string for a location, for example, "City, State".
     * @return The display string for the location.
     */
    public String getDisplayString()
    {
        // A value given to setDisplayString wins; the built string is not stored, so it is rebuilt
        // on every call.
        if(displayString != null)
            return displayString;

        StringBuffer accuCity = new StringBuffer();
        if(this.getLocality() != null)
            accuCity.append(this.getLocality());
        // adminDistrict may be null here when it was absent from the stream.
        if(this.getAdminDistrict() != null && this.getAdminDistrict().length() > 0)
        {
            // Prevents a leading separator: locality null with adminDistrict "CO" yields "CO",
            // while "Boulder" and "CO" yield "Boulder, CO".
            if(accuCity.length() > 0)
                accuCity.append(", ");
            accuCity.append(this.getAdminDistrict());
        }

        // Fall back to the rounded coordinates
        if(accuCity.length() == 0)
            accuCity.append(MathUtil.round(latitude, 3) + ", " + MathUtil.round(longitude, 3));

        return accuCity.toString();
    }

    public String getDistrict()
    {
        return district;
    }

    public double getLatitude()
    {
        return latitude;
    }

    public String getLocality()
    {
        return locality;
    }

    public double getLongitude()
    {
        return longitude;
    }

    public String getPostalCode()
    {
        return postalCode;
    }

    public String getPostalTown()
    {
        return PostalTown;
    }

    public String getTimeZoneName()
    {
        return timeZoneName;
    }

    public void setAddressLine(String newAddressLine)
    {
        addressLine = newAddressLine;
    }

    public void setAdminDistrict(String newAdminDistrict)
    {
        adminDistrict = newAdminDistrict;
    }

    /**
     * A non-null value overrides the text getDisplayString would build; passing null brings back
     * the built text.
     */
    public void setDisplayString(String newDisplayString)
    {
        this.displayString = newDisplayString;
    }

    public void setDistrict(String newDistrict)
    {
        district = newDistrict;
    }

    /**
     * Latitude is not range-checked here; an unset value stays 0.0, which the display fallback
     * then shows.
     */
    public void setLatitude(double newLatitude)
    {
        latitude = newLatitude;
    }

    public void setLocality(String newLocality)
    {
        locality = newLocality;
    }

    public void setLongitude(double newLongitude)
    {
        longitude = newLongitude;
    }

    public void setPostalCode(String newPostalCode)
    {
        postalCode = newPostalCode;
    }

    public void setPostalTown(String newPostalTown)
    {
        PostalTown = newPostalTown;
    }

    public void setTimeZoneName(String newTimeZoneName)
    {
        timeZoneName = newTimeZoneName;
    }

    /**
     * Null fields print as the word null through string concatenation; coordinates never set print
     * as 0.0.
     */
    public String toString()
    {
        String myString = "addressLine: " +  this.getAddressLine();
        myString += " locality: " + this.getLocality();
        myString += " postalTown: " + this.getPostalTown();
        myString += " adminDist: " + this.getAdminDistrict();
        myString += " Dist: " + this.getDistrict();
        myString += " postalCode: " + this.getPostalCode();
        myString += " lat: " + this.getLatitude();
        myString += " lon: " + this.getLongitude();
        myString += " tz: " + this.getTimeZoneName();
        return myString;
    }
}
