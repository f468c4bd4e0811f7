package com.welvavex.mobile.geodetic;

/**
 * This class represents a position in the Universal Transverse Mercator
 * projection system: a grid zone (zone number and latitude band letter), an
 * easting measured in meters from the zone's central meridian, which is given
 * an easting value of 500,000 meters, and a northing, which in the Southern
 * Hemisphere includes a false northing of 10,000,000 meters.
 */
public class UTMCoordinate {

    private String easting;

    private String northing;

    private String gridZone;

    /**
     * This left-pads with zeros to len characters and leaves longer strings unchanged, so "500000"
     * with 7 gives "0500000".
     */
    public static String formatUTM(String coord, int len) {
        while (coord.length() < len) {
            coord = "0" + coord;
        }
        return coord;
    }

    /**
     * Values are stored as given. UTMToGeodetic and validateUTM parse easting and northing as
     * decimal longs and expect gridZone as a zone number followed by one band letter, such as
     * "33T".
     */
    public UTMCoordinate(String easting, String northing, String gridZone) {
        this.easting = easting;
        this.northing = northing;
        this.gridZone = gridZone;
    }

    public String formatUTMCoordinate() {
        return formatUTMCoordinate("\n"); //$NON-NLS-1$
    }

    public String formatUTMCoordinate(String lineBreak) {
        // With the default break the output looks like "33T\n0500000E\n5207000N".
        return new StringBuffer().append(gridZone).append(lineBreak).append(formatUTM(easting, 7)).append("E").append( //$NON-NLS-1$
                lineBreak).append(formatUTM(northing, 7)).append("N").toString(); //$NON-NLS-1$
    }

    public String getEasting() {
        return easting;
    }

    public String getGridZone() {
        return gridZone;
    }

    public String getNorthing() {
        return northing;
    }

    /**
     * Returns UTM coordinate as arranged for display. Easting and northing
     * are zero-padded to at least seven digits. String should appear as:
     * 
     * gridZone eastingE northingN
     * 
     * @return String containing UTM coordinate formatted as shown above
     */
    @Override
    public String toString() {
        return new StringBuffer().append(gridZone).append(" ").append(formatUTM(easting, 7)).append("E ").append(
                formatUTM(northing, 7)).append("N").toString();
    }

}
