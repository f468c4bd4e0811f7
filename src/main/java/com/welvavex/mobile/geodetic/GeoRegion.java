/*
 * Holds a latitude and longitude box in degrees, grows it to cover other boxes, and answers
 * center-point and containment queries from its four bounds.
 */
package com.welvavex.mobile.geodetic;

/**
 * Encapsulates a rectangular geographic region.
 */
public class GeoRegion {

  private double northLat;
  private double southLat;
  private double eastLng;
  private double westLng;


  /**
   * Bounds are stored exactly as given, in the order north, south, east, west.
   */
  public GeoRegion(double northLat, double southLat, double eastLng, double westLng) {
    this.northLat = northLat;
    this.southLat = southLat;
    this.eastLng = eastLng;
    this.westLng = westLng;
  }

  /**
   * Each bound grows on its own to give the union box, and a null region leaves this one
   * unchanged.
   */
  public void expand(GeoRegion otherRegion) {
    if (otherRegion != null) {
      if (otherRegion.getNorthBoundary() > northLat) {
        northLat = otherRegion.getNorthBoundary();
      }
      if (otherRegion.getSouthBoundary() < southLat) {
        southLat = otherRegion.getSouthBoundary();
      }
      if (otherRegion.getEastBoundary() > eastLng) {
        eastLng = otherRegion.getEastBoundary();
      }
      if (otherRegion.getWestBoundary() < westLng) {
        westLng = otherRegion.getWestBoundary();
      }
    }
  }

  public GeodeticCoordinate getCenterPoint() {
    // Midpoint of each range: south 10 and north 20 give 15, west -5 and east 5 give 0.
    double lat = southLat + ((northLat-southLat)/2);
    double lng = westLng + ((eastLng-westLng)/2);
    // The two-argument constructor leaves altitude at 0.
    GeodeticCoordinate gcoord = new GeodeticCoordinate(lat, lng);
    return gcoord;
  }

  public double getEastBoundary() {
    return eastLng;
  }

  public double getNorthBoundary() {
    return northLat;
  }

  public double getSouthBoundary() {
    return southLat;
  }

  public double getWestBoundary() {
    return westLng;
  }

  public boolean isInRegion(GeodeticCoordinate coordinate) {
    boolean isInRegion = false;
    // All four comparisons are inclusive, so a point on any edge counts as inside.
    if ((coordinate.getLatitude() <= northLat && coordinate.getLatitude() >= southLat)
        && (coordinate.getLongitude() <= eastLng && coordinate.getLongitude() >= westLng)) {
      isInRegion = true;
    }
    return isInRegion;
  }

}
