/*
 * Builds a compound position-entry widget whose child text boxes and hemisphere buttons depend on
 * the format fixed at construction, and converts between their text and a geodetic position.
 * setWGS84Location formats a position through GeodeticUtil, splits the result into the fields and
 * remembers the exact latitude and longitude. getPosition reverses this: it returns the remembered
 * values while nothing has changed, converts UTM fields through the datum, or sums the degree,
 * minute, second and decimal parts via getLatitude and getLongitude. paint first measures the
 * hemisphere and degree widgets offscreen so the columns line up, then lays the children out in a
 * latitude row and a longitude row, recording each child's vertical offset under the index it was
 * added with.
 */
package com.welvavex.mobile.ui;

import com.welvavex.mobile.geodetic.Datum;
import com.welvavex.mobile.geodetic.GeodeticCoordinate;
import com.welvavex.mobile.geodetic.GeodeticUtil;
import com.welvavex.mobile.geodetic.UTMCoordinate;
import com.welvavex.mobile.ui.font.CustomFont;
import com.welvavex.mobile.ui.resources.ResourceManager;
import com.welvavex.mobile.ui.widgets.CustomTextBoxWidget;
import com.welvavex.mobile.ui.widgets.MultiWidget;
import com.welvavex.mobile.ui.widgets.UserInputWidget;
import com.welvavex.mobile.util.TextUtil;

import java.util.Vector;

/**
 * A LocationTextBox displays a block of entry widgets that let the user enter a position
 * in the format chosen at construction: hemisphere buttons plus degree, minute, second and
 * decimal fields for latitude and longitude, or grid zone, easting and northing fields for UTM.
 * The entry widgets are provided as public members.
 */
public class LocationTextBox extends MultiWidget implements UserInputWidget {
	
	// settings used for user input textboxes:
	private static int DEG_DECIMAL_DIGITS = 6,
    					MIN_DECIMAL_DIGITS = 4,
    					SEC_DECIMAL_DIGITS = 2;
	
    /**
     * Exact position last given to setWGS84Location; getPosition returns these while isChanged()
     * is false, so an untouched box keeps full precision instead of the rounded digits shown in
     * the fields. Both stay 0.0 if setWGS84Location was never called.
     */
    private double originalLat;
    private double originalLon;
	
    // "global" variables used by paint()
	private int x, y;
	
	/**
	 * Which of these are created depends on format; the rest stay null. Hemisphere, degree and
	 * decimal widgets exist for every format except UTM, minutes for DMM and DMS, seconds only for
	 * DMS, and the grid zone, easting and northing boxes only for UTM.
	 */
	public RadioButtonHorizontalWidget latHem=null, lonHem=null;
	public CustomTextBoxWidget
			latDeg=null,latMin=null,latSec=null,latDec=null,
			lonDeg=null,lonMin=null,lonSec=null,lonDec=null,
			gridZone=null,northing=null,easting=null;
	
    /**
     * Chooses which widgets exist, how the decimal field is scaled in getLatitude and
     * getLongitude, and which layout paint uses; it never changes after construction.
     */
    private int format;
    /**
     * Used both to format positions into UTM text and to convert UTM text back to a geodetic
     * position.
     */
    private Datum datum;
	private CustomFont font;
    
    /**
     * Creates the entry widgets for the given coordinate format.
     * @param inputFormat Specifies the type of geodetic coordinate system to use:
     * 1 for decimal minutes, 2 for degrees/minutes/seconds, 3 for UTM,
     * any other value for decimal degrees.
     * @param _datum The geodetic datum to which the coordinates' values relate.
     */ 
    public LocationTextBox(
    		int inputFormat,
    		Datum _datum )
    {
        // Any value other than the DMM, DMS and UTM constants falls into the switch's default
        // branch and gets the decimal-degree layout.
        format = inputFormat;
        datum = _datum;
        font = StyleSheet.FontDefault;
      
        // every format except UTM (3) uses hemisphere buttons and degree fields
        if (format != GeodeticCoordinate.LOCATION_FORMAT_UTM) {
	        // setWGS84Location compares formatted hemisphere text against these same resource
	        // strings, so both places must use the same keys.
	        String northLabel = ResourceManager.getString("northLabelShort"),
	  		    eastLabel = ResourceManager.getString("eastLabelShort"),
	  		    westLabel = ResourceManager.getString("westLabelShort"),
	  		    southLabel = ResourceManager.getString("southLabelShort");
	        // Identifiers 1 and -1 become the sign multiplier in getLatitude; north is appended
	        // first, so it is selection index 0, which setWGS84Location relies on.
	        latHem = new RadioButtonHorizontalWidget(1,false);
	        latHem.append(new Object[]{northLabel},new Integer(1));
	        latHem.append(new Object[]{southLabel},new Integer(-1));
	        // East is index 0 with sign 1, west is index 1 with sign -1, matching the selections
	        // made in setWGS84Location.
	        lonHem = new RadioButtonHorizontalWidget(1,false);
	        lonHem.append(new Object[]{eastLabel},new Integer(1));
	        lonHem.append(new Object[]{westLabel},new Integer(-1));
	        // degree widgets are common to all formats:
	        latDeg = new CustomTextBoxWidget("Latitude Degrees",null,2, CustomTextBoxWidget.NUMERIC_MODE);
	        // Longitude degrees get three digits against two for latitude, since longitudes reach
	        // 180; paint uses the resulting width difference to right-align the two degree fields.
	        lonDeg = new CustomTextBoxWidget("Longitude Degrees",null,3, CustomTextBoxWidget.NUMERIC_MODE);
	        latDeg.allowTextboxToShrink();
	        lonDeg.allowTextboxToShrink();
        }
        // The default branch comes first but still only runs when format matches none of the other
        // cases.
        switch(format) {
        // decimal degrees
		default:
			// Decimal fields hold only the digits after the point; getLatitude and getLongitude
			// prefix "0." when reading them.
			latDec = new CustomTextBoxWidget("Latitude Decimal Degrees",null,DEG_DECIMAL_DIGITS, CustomTextBoxWidget.NUMERIC_MODE);
	        lonDec = new CustomTextBoxWidget("Longitude Decimal Degrees",null,DEG_DECIMAL_DIGITS, CustomTextBoxWidget.NUMERIC_MODE);
	        latDec.allowTextboxToShrink();
	        lonDec.allowTextboxToShrink();

	        // The order of addWidget calls defines each child's index, and paint passes the same
	        // indices to SetWidgetPosition (0 to 5 here), so both orders must change together.
	        addWidget(latHem);
	        addWidget(latDeg);
	        addWidget(latDec);
	        addWidget(lonHem);
	        addWidget(lonDeg);
	        addWidget(lonDec);
		    break;        	

        // decimal minutes
        case GeodeticCoordinate.LOCATION_FORMAT_DMM:
        	// In this format the decimal fields hold fractional minutes, scaled by 1/60 when read
        	// back.
        	latMin = new CustomTextBoxWidget("Latitude Minutes",null,2, CustomTextBoxWidget.NUMERIC_MODE);
             lonMin = new CustomTextBoxWidget("Longitude Minutes",null,2, CustomTextBoxWidget.NUMERIC_MODE);
             latDec = new CustomTextBoxWidget("Latitude Decimal Minutes",null,MIN_DECIMAL_DIGITS, CustomTextBoxWidget.NUMERIC_MODE);
             lonDec = new CustomTextBoxWidget("Longitude Decimal Minutes",null,MIN_DECIMAL_DIGITS, CustomTextBoxWidget.NUMERIC_MODE);
             latMin.allowTextboxToShrink();
             latDec.allowTextboxToShrink();
             lonMin.allowTextboxToShrink();
             lonDec.allowTextboxToShrink();

             // Indices 0 to 7, used again by paint in the DMM branch.
             addWidget(latHem);
             addWidget(latDeg);
             addWidget(latMin);
             addWidget(latDec);
             addWidget(lonHem);
             addWidget(lonDeg);
             addWidget(lonMin);
             addWidget(lonDec);
        	break;
        	
        // degrees, minutes, seconds
        case GeodeticCoordinate.LOCATION_FORMAT_DMS:
        	// Here the decimal fields hold fractional seconds, scaled by 1/3600 when read back.
        	latMin = new CustomTextBoxWidget("Latitude Minutes",null,2, CustomTextBoxWidget.NUMERIC_MODE);
            latSec = new CustomTextBoxWidget("Latitude Seconds",null,2, CustomTextBoxWidget.NUMERIC_MODE);
            latDec = new CustomTextBoxWidget("Latitude Decimal Seconds",null,SEC_DECIMAL_DIGITS, CustomTextBoxWidget.NUMERIC_MODE);
            lonMin = new CustomTextBoxWidget("Longitude Minutes",null,2, CustomTextBoxWidget.NUMERIC_MODE);
            lonSec = new CustomTextBoxWidget("Longitude Seconds",null,2, CustomTextBoxWidget.NUMERIC_MODE);
            lonDec = new CustomTextBoxWidget("Longitude Decimal Seconds",null,SEC_DECIMAL_DIGITS, CustomTextBoxWidget.NUMERIC_MODE);
            latMin.allowTextboxToShrink();
            latSec.allowTextboxToShrink();
            latDec.allowTextboxToShrink();
            lonMin.allowTextboxToShrink();
            lonSec.allowTextboxToShrink();
            lonDec.allowTextboxToShrink();

            // Indices 0 to 9, matching the DMS branch of paint.
            addWidget(latHem);
            addWidget(latDeg);
            addWidget(latMin);
            addWidget(latSec);
            addWidget(latDec);
            addWidget(lonHem);
            addWidget(lonDeg);
            addWidget(lonMin);
            addWidget(lonSec);
            addWidget(lonDec);
        	break;
        	
        // UTM
        case GeodeticCoordinate.LOCATION_FORMAT_UTM:
        	// The grid zone box uses alpha mode because a zone contains a band letter; easting and
        	// northing allow seven digits.
        	gridZone = new CustomTextBoxWidget(ResourceManager.getString("gridZone"),null,3,  CustomTextBoxWidget.ALPHA_MODE);
        	easting = new CustomTextBoxWidget(ResourceManager.getString("easting"),null,7,  CustomTextBoxWidget.NUMERIC_MODE);
        	northing = new CustomTextBoxWidget(ResourceManager.getString("northing"),null,7, CustomTextBoxWidget.NUMERIC_MODE);
            
        	// Indices 0 to 2; the UTM branch of paint stacks the fields in this order.
        	addWidget(gridZone);
        	addWidget(easting);
        	addWidget(northing);
        	break;
        }
    }

    /**
     * Gets the latitude value represented by the entered
     * lat degrees and minutes values.
     */ 
    public double getLatitude(boolean validateFields) {
    	// sign stays 0 when there are no hemisphere buttons, which makes the result 0 regardless
    	// of the fields.
    	int sign = 0;
    	double deg = 0, min = 0, sec = 0, dec = 0;
    	if (latHem != null) {
    		// The selected button's identifier is the Integer 1 or -1 appended in the constructor.
    		sign = ((Integer)latHem.getIdentifier(latHem.getSelected())).intValue();
    	}
    	// An empty field counts as 0; non-numeric text makes Double.parseDouble throw
    	// NumberFormatException even when validateFields is false.
    	if (latDeg != null && !latDeg.getText().equals("")) {
    		deg = Double.parseDouble(latDeg.getText());
    	}
    	if (latMin != null && !latMin.getText().equals("")) {
    		min = Double.parseDouble(latMin.getText()) / 60.0;
    	}
    	if (latSec != null && !latSec.getText().equals("")) {
    		sec = Double.parseDouble(latSec.getText()) / 3600.0;
    	}
    	if (latDec != null && !latDec.getText().equals("")) {
    		// Prefixing "0." turns the digits into a fraction: "5" becomes 0.5, then 0.5/60 of a
    		// degree in DMM or 0.5/3600 in DMS, while decimal-degree format uses it unscaled.
    		dec = Double.parseDouble("0." + latDec.getText());
    		switch(format) {
    		case GeodeticCoordinate.LOCATION_FORMAT_DMS:
    			dec = dec / 3600.0;
       			break;
    		case GeodeticCoordinate.LOCATION_FORMAT_DMM:
    			dec = dec / 60.0;
       			break;
    		}
    	}
    	// Example in DMM, south selected, degrees 45, minutes 30, decimal "5": -1 × (45 + 0.5 +
    	// 0.008333) = -45.508333.
    	double val = sign * (deg + min + sec + dec);
    	// The range check runs only when asked and uses the signed value, so -91 is rejected but
    	// -90 passes.
    	if (validateFields == true && (val < -90.0 || val > 90.0)){
			throw new IllegalArgumentException(ResourceManager.getString("latConstraintMsg"));
		}
    	return val;
	}

    /**
     * Gets the longitude value represented by the entered
     * lon degrees and minutes values.
     */ 
	public double getLongitude(boolean validateFields) {
    	// Mirrors getLatitude with the longitude widgets, the east/west sign and a ±180 range.
    	int sign = 0;
    	double deg = 0, min = 0, sec = 0, dec = 0;
    	if (lonHem != null) {
    		sign = ((Integer)lonHem.getIdentifier(lonHem.getSelected())).intValue();
    	}
    	if (lonDeg != null && !lonDeg.getText().equals("")) {
    		deg = Double.parseDouble(lonDeg.getText());
    	}
    	if (lonMin != null && !lonMin.getText().equals("")) {
    		min = Double.parseDouble(lonMin.getText()) / 60.0;
    	}
    	if (lonSec != null && !lonSec.getText().equals("")) {
    		sec = Double.parseDouble(lonSec.getText()) / 3600.0;
    	}
    	if (lonDec != null && !lonDec.getText().equals("")) {
    		// Example in decimal degrees, west selected, degrees 122, decimal "4194": -1 × (122 +
    		// 0.4194) = -122.4194; DMM and DMS scale the fraction by 1/60 or 1/3600 first.
    		dec = Double.parseDouble("0." + lonDec.getText());
    		switch(format) {
    		case GeodeticCoordinate.LOCATION_FORMAT_DMS:
    			dec = dec / 3600.0;
       			break;
    		case GeodeticCoordinate.LOCATION_FORMAT_DMM:
    			dec = dec / 60.0;
       			break;
    		}
    	}
    	double val = sign * (deg + min + sec + dec);
    	// Out-of-range values throw IllegalArgumentException carrying the localized constraint
    	// message, and only when validateFields is true.
    	if (validateFields == true && (val < -180.0 || val > 180.0)){
			throw new IllegalArgumentException(ResourceManager.getString("lonConstraintMsg"));
		}
    	return val;
	}

	/**
	 * Returns the position in geodetic degrees whatever the entry format; with validateFields set,
	 * invalid input surfaces as IllegalArgumentException, and latitude is checked before
	 * longitude.
	 */
	public GeodeticCoordinate getPosition (boolean validateFields) {
    	GeodeticCoordinate position;
		if (!isChanged()) {
			position = new GeodeticCoordinate(originalLat, originalLon);
    	}
		else if (format == GeodeticCoordinate.LOCATION_FORMAT_UTM) {
			// The UTM fields are passed as raw text; GeodeticUtil does the validation and
			// conversion using the datum given at construction.
			UTMCoordinate utmCoord = new UTMCoordinate( easting.getText(), northing.getText(), gridZone.getText() );
			if ( validateFields == true && GeodeticUtil.validateUTM(utmCoord) == false ){
				throw new IllegalArgumentException( ResourceManager.getString("invalidUTMCoords") );
			}
			position = GeodeticUtil.UTMToGeodetic( utmCoord, datum );
		}
		else {
			position = new GeodeticCoordinate(getLatitude(validateFields), getLongitude(validateFields));
		}
		return position;
	}

	/**
	 * Returns the format code fixed at construction, for callers that must interpret the fields.
	 */
	public int getPositionFormat () {
		return format;
	}

    /**
     * Always returns null.
     */ 
   public String getText() {
        return null;
    }
    
    /**
     * Draws all UI components making up this widget
     * and records the position of each entry widget.
     */
    public LayoutInfo paint(GraphicsWrapper gw, int left, int top, int maxWidth, int maxHeight) {
    	// Labels and the first row are inset from the top-left corner by the style sheet's label
    	// margin.
    	int labelXBase = left + StyleSheet.MarginLabel, labelYBase = top + StyleSheet.MarginLabel;
    	this.x = left;
    	this.y = top;
    	int maxBottom = top + maxHeight;
    	int dyHemCompensation = 0;
        int dyDegCompensation = 0;
		int dyMaxRowHeight = 0;
		int degreeColX = 0;
		int hemisphereColX = 0;
		 
        // UTM has no hemisphere or degree widgets, so the measurement is skipped and all offsets
        // stay 0.
        if (format != GeodeticCoordinate.LOCATION_FORMAT_UTM) {
	    	
	        // The hemisphere and degree widgets are measured with a fake paint.
	
	    	int originalClipX = gw.getClipX();
	    	// The current clip is saved so it can be restored after the measuring paints below.
	    	int originalClipY = gw.getClipY();
	    	int originalClipWidth = gw.getClipWidth();
	    	int originalClipHeight = gw.getClipHeight();
	    	
	        // must go offscreen so we can compare the heights of the hemisphere widget and the degree widget:
	        gw.setClip(0, 0, 0, 0);
	    	// With a zero-sized clip the paint draws nothing visible but still returns the
	    	// widget's size; the 1000 by 1000 bounds keep the measurement from being cut short.
	    	LayoutInfo testHemLayout = latHem.paint( gw, 0, 0, 1000, 1000);
	    	int testRowHeight = testHemLayout.getHeight();
	    	int testRowWidth = Math.max( testHemLayout.getWidth(), lonHem.paint( gw, 0, 0, 1000, 1000).getWidth() );
	    	// right margin of 4 after the hemisphere buttons
	    	hemisphereColX = testRowWidth + 4;
	    	// Example: hemisphere rows 40 wide, lon degrees 30, lat degrees 20 gives
	    	// hemisphereColX 44 and degreeColX 54, so lat degrees spans 54 to 74 and lon degrees
	    	// 44 to 74.
	    	LayoutInfo testDegLayout = latDeg.paint( gw, 0, 0, 1000, 1000);
	    	// lat degrees is shifted so it ends where the wider lon degrees field ends
	    	degreeColX = lonDeg.paint( gw, 0, 0, 1000, 1000).getWidth() + hemisphereColX - testDegLayout.getWidth();
	    	// Restoring the clip is required before real drawing; without it every later paint
	    	// would be invisible.
	    	gw.setClip(originalClipX, originalClipY, originalClipWidth, originalClipHeight);
	
			// Half the height difference centres the shorter widget: hemisphere 30 high and
			// degrees 20 gives a degree offset of 5; hemisphere 20 and degrees 30 instead shifts
			// the hemisphere down by 5.
			dyDegCompensation = (testRowHeight - testDegLayout.getHeight()) / 2 ;
	        if (dyDegCompensation > 0) {
	            dyHemCompensation = 0;
	        } else {
	        	dyHemCompensation = -dyDegCompensation;
	            dyDegCompensation = 0;
	        }
			// Row height is the taller of the two after offsets, 30 in both cases above, and is
			// used to step from the latitude row to the longitude row.
			dyMaxRowHeight = Math.max( testHemLayout.getHeight() + dyHemCompensation, testDegLayout.getHeight() + dyDegCompensation );
        }

        // local y shadows the field; the field is only used for the returned layout
        int xFieldIn, y;

        // text anchor 20 is left|top
    	switch(format) {

        // decimal degrees
		default:
	        // Each non-UTM branch draws a latitude label, a row of hemisphere and value fields,
	        // then the same for longitude.
	        font.drawString(gw, ResourceManager.getString("lat"), labelXBase, labelYBase, 20);
	        y = labelYBase + font.getHeight() + 1;

	        latHem.paint(gw, labelXBase, y + dyHemCompensation, maxWidth-labelXBase, maxBottom - y);
	        // Offsets are relative to top, and the index is the one this widget was added with in
	        // the constructor.
	        SetWidgetPosition(y+dyHemCompensation-top,0);
	        xFieldIn = labelXBase + degreeColX;

			y = y + dyDegCompensation ;
	        LayoutInfo layoutInfo1 = latDeg.paint(gw, xFieldIn, y, maxWidth*4/5, maxBottom - y);
	        SetWidgetPosition( y-top,1 /* index */);

			// The point is drawn between the whole-degree and decimal fields, offset half a font
			// height down, and the decimal field starts one character width further right.
			font.drawString(gw, ".", xFieldIn+layoutInfo1.getWidth(), y + font.getHeight()/2, 20);
	        latDec.paint(gw, xFieldIn+layoutInfo1.getWidth()+font.charWidth('.'), y, maxWidth*4/5, maxBottom - y);
	        SetWidgetPosition( y-top, 2 );

	        // Removing the degree offset and adding the full row height brings y to the bottom of
	        // the latitude row.
	        y = y - dyDegCompensation + dyMaxRowHeight;
	        // Uses the field x, set above to left, so the longitude label lines up with the
	        // latitude label at labelXBase.
	        xFieldIn = x + StyleSheet.MarginLabel;
	        font.drawString(gw, ResourceManager.getString("lon"), xFieldIn, y, 20);
	        y += font.getHeight() + 1;

	        lonHem.paint(gw, xFieldIn, y + dyHemCompensation, maxWidth - xFieldIn, maxBottom - y);
	        SetWidgetPosition( y+dyHemCompensation-top,3 );

	        // Longitude fields start right after the hemisphere column; the wider lon degrees
	        // field therefore ends where lat degrees ends.
	        xFieldIn += hemisphereColX;
	        y = y + dyDegCompensation ;

	        LayoutInfo layoutInfo6 = lonDeg.paint(gw, xFieldIn, y, maxWidth*4/5, maxBottom - y);
	        SetWidgetPosition( y-top, 4 );

			font.drawString(gw, ".", xFieldIn+layoutInfo6.getWidth(), y + font.getHeight()/2, 20);
	        lonDec.paint(gw, xFieldIn+layoutInfo6.getWidth()+font.charWidth('.'), y, maxWidth*4/5, maxBottom - y);
	        SetWidgetPosition( y-top, 5 );

	        // Leaves y at the bottom of the longitude row, which sets the returned height.
	        y = y - dyDegCompensation + dyMaxRowHeight;
	        
			break;

		// decimal minutes
		case GeodeticCoordinate.LOCATION_FORMAT_DMM:
	        font.drawString(gw, ResourceManager.getString("lat"), labelXBase, labelYBase, 20);
	        y = labelYBase + font.getHeight() + 1;

	        latHem.paint(gw, labelXBase, y + dyHemCompensation, maxWidth-labelXBase, maxBottom - y);
	        SetWidgetPosition(y+dyHemCompensation-top,0);
	        xFieldIn = labelXBase + degreeColX;

			y = y + dyDegCompensation;
	        // Degrees, minutes and decimal get a quarter, a fifth and two fifths of maxWidth, and
	        // each field starts where the previous one ended.
	        LayoutInfo layoutInfo2 = latDeg.paint(gw, xFieldIn, y, maxWidth/4, maxBottom - y);
	        SetWidgetPosition( y-top,1 /* index */);
	        LayoutInfo layoutInfo3 = latMin.paint(gw, xFieldIn+layoutInfo2.getWidth(), y, maxWidth/5, maxBottom - y);
	        SetWidgetPosition( y-top,2 /* index */);
			// The point follows the minutes field, so its x is the sum of the degree and minute
			// widths.
			font.drawString(gw, ".", xFieldIn+layoutInfo3.getWidth()+layoutInfo2.getWidth(), y + font.getHeight()/2, 20);
	        latDec.paint(gw, xFieldIn+layoutInfo3.getWidth()+layoutInfo2.getWidth()+
								  font.charWidth('.'), y, maxWidth*2/5, maxBottom - y);
	        SetWidgetPosition( y-top,3 /* index */);

	        y = y - dyDegCompensation + dyMaxRowHeight;
	        xFieldIn = x + StyleSheet.MarginLabel;
	        font.drawString(gw, ResourceManager.getString("lon"), xFieldIn, y, 20);
	        y += font.getHeight() + 1;

	        lonHem.paint(gw, xFieldIn, y + dyHemCompensation, maxWidth - xFieldIn, maxBottom - y);
	        SetWidgetPosition( y+dyHemCompensation-top,4 );

	        xFieldIn += hemisphereColX;
	        y = y + dyDegCompensation;

	        LayoutInfo layoutInfo7 = lonDeg.paint(gw, xFieldIn, y, maxWidth/4, maxBottom - y);
	        SetWidgetPosition( y-top,5 /* index */);
	        LayoutInfo layoutInfo8 = lonMin.paint(gw, xFieldIn+layoutInfo7.getWidth(), y, maxWidth/5, maxBottom - y);
	        SetWidgetPosition( y-top,6 /* index */);
			font.drawString(gw, ".", xFieldIn+layoutInfo7.getWidth()+layoutInfo8.getWidth(), y + font.getHeight()/2, 20);
	        lonDec.paint(gw, xFieldIn+layoutInfo7.getWidth()+layoutInfo8.getWidth()+
								  font.charWidth('.'), y, maxWidth*2/5, maxBottom - y);
	        SetWidgetPosition( y-top,7 /* index */);

	        y = y - dyDegCompensation + dyMaxRowHeight;

			break;

        // degrees, minutes, seconds
        case GeodeticCoordinate.LOCATION_FORMAT_DMS:
	        font.drawString(gw, ResourceManager.getString("lat"), labelXBase, labelYBase, 20);
	        y = labelYBase + font.getHeight() + 1;

	        latHem.paint(gw, labelXBase, y + dyHemCompensation, maxWidth-labelXBase, maxBottom - y);
	        SetWidgetPosition(y+dyHemCompensation-top,0);
	        xFieldIn = labelXBase + degreeColX;

			y = y + dyDegCompensation;
	        // DMS places degrees, minutes and seconds side by side, then the point and fractional
	        // seconds after the sum of the three widths.
	        LayoutInfo layoutInfo20 = latDeg.paint(gw, xFieldIn, y, maxWidth/4, maxBottom - y);
	        SetWidgetPosition( y-top,1 /* index */);
	        LayoutInfo layoutInfo21 = latMin.paint(gw, xFieldIn+layoutInfo20.getWidth(), y, maxWidth/5, maxBottom - y);
	        SetWidgetPosition( y-top,2 /* index */);
	        LayoutInfo layoutInfo22 = latSec.paint(gw, xFieldIn+layoutInfo20.getWidth()+layoutInfo21.getWidth(), y, maxWidth*2/5, maxBottom - y);
	        SetWidgetPosition( y-top,3 /* index */);
			font.drawString(gw, ".", xFieldIn+layoutInfo20.getWidth()+layoutInfo21.getWidth()+layoutInfo22.getWidth(), y + font.getHeight()/2, 20);
	        latDec.paint(gw, xFieldIn+layoutInfo20.getWidth()+layoutInfo21.getWidth()+layoutInfo22.getWidth()+
	  							  font.charWidth('.'), y, maxWidth*2/5, maxBottom - y);
	        SetWidgetPosition( y-top,4 /* index */);

	        y = y - dyDegCompensation + dyMaxRowHeight;
	        xFieldIn = x + StyleSheet.MarginLabel;
	        font.drawString(gw, ResourceManager.getString("lon"), xFieldIn, y, 20);
	        y += font.getHeight() + 1;

	        lonHem.paint(gw, xFieldIn, y + dyHemCompensation, maxWidth - xFieldIn, maxBottom - y);
	        SetWidgetPosition( y+dyHemCompensation-top,5 );

	        xFieldIn += hemisphereColX;
	        y = y + dyDegCompensation;

	        LayoutInfo layoutInfo24 = lonDeg.paint(gw, xFieldIn, y, maxWidth/4, maxBottom - y);
	        SetWidgetPosition( y-top,6 /* index */);
	        LayoutInfo layoutInfo25 = lonMin.paint(gw, xFieldIn+layoutInfo24.getWidth(), y, maxWidth/5, maxBottom - y);
	        SetWidgetPosition( y-top,7 /* index */);
	        LayoutInfo layoutInfo26 = lonSec.paint(gw, xFieldIn+layoutInfo24.getWidth()+layoutInfo25.getWidth(), y, maxWidth*2/5, maxBottom - y);
	        SetWidgetPosition( y-top,8 /* index */);
			font.drawString(gw, ".", xFieldIn+layoutInfo24.getWidth()+layoutInfo25.getWidth()+layoutInfo26.getWidth(), y + font.getHeight()/2, 20);
	        lonDec.paint(gw, xFieldIn+layoutInfo24.getWidth()+layoutInfo25.getWidth()+layoutInfo26.getWidth()+
								  font.charWidth('.'), y, maxWidth*2/5, maxBottom - y);
	        SetWidgetPosition( y-top,9 /* index */);

	        y = y - dyDegCompensation + dyMaxRowHeight;
        	
        	break;

        // UTM
        case GeodeticCoordinate.LOCATION_FORMAT_UTM:
        	// UTM stacks label and field three times down the full width, with no columns to
        	// align.
        	font.drawString(gw, ResourceManager.getString("gridZone"), labelXBase, labelYBase, 20);
        	y = labelYBase + font.getHeight() + 1;
        	LayoutInfo layoutInfo = gridZone.paint(gw, labelXBase, y, maxWidth, maxBottom-y);
            SetWidgetPosition(y-top,0);
            // Each field's own height advances y, so the block grows to fit whatever the text
            // boxes need.
            y += layoutInfo.getHeight();

            font.drawString(gw, ResourceManager.getString("easting"), labelXBase, y, 20);
        	y += font.getHeight() + 1;
        	layoutInfo = easting.paint(gw, labelXBase, y, maxWidth, maxBottom-y);
            SetWidgetPosition(y-top,1);
            y += layoutInfo.getHeight();

            font.drawString(gw, ResourceManager.getString("northing"), labelXBase, y, 20);
        	y += font.getHeight() + 1;
        	layoutInfo = northing.paint(gw, labelXBase, y, maxWidth, maxBottom-y);
            SetWidgetPosition(y-top,2);
            y += layoutInfo.getHeight();

        	break;
    	}
        // Latitude and longitude each hold half the children, so DMS with ten children gives 5 per
        // row; UTM's three children give 1.
        this.colsPerRow = widgets.size()/2;
    
        // The height is the distance from top to the final y, covering both rows or all three UTM
        // fields.
        return new LayoutInfo(this.y, this.x, maxWidth, y-top);
    }

    /**
     * Sets the values of the entry widgets from a position
     * given in decimal degrees.
     * @param lat The latitude in decimal degrees.
     * @param lon The longitude in decimal degrees.
     */
    public void setWGS84Location( double lat, double lon ){
    	// Wraps the raw degrees in a GeodeticCoordinate and uses the same path as the object
    	// overload.
    	setWGS84Location(new GeodeticCoordinate(lat, lon));
    }

    /**
     * Sets the values of the entry widgets to the given position,
     * formatted according to the format and datum this LocationTextBox
     * was constructed with.
     * @param geodeticPoint The position to show.
     */
    public void setWGS84Location(GeodeticCoordinate geodeticPoint) {
        // Stored before formatting so getPosition can return these exact values while the fields
        // stay unchanged.
        originalLat = geodeticPoint.getLatitude();
        originalLon = geodeticPoint.getLongitude();
        // Results are indexed by GeodeticUtil's position constants: a latitude and longitude row
        // for the angular formats, or a UTM row.
        String[][] results = GeodeticUtil.formatGeodeticCoordinate( geodeticPoint, format, datum );

        // Formatted hemisphere text equal to the north or east label selects index 0; anything
        // else selects index 1, south or west.
        if (format != GeodeticCoordinate.LOCATION_FORMAT_UTM) {
            // Set the Hemisphere selection:
        	if ( ResourceManager.getString("northLabelShort").equals(results[GeodeticUtil.POSITION_LAT][GeodeticUtil.POSITION_HEM]) ) {
        		latHem.setSelected(0);
        	} else {
        		latHem.setSelected(1);
        	}
        	if ( ResourceManager.getString("eastLabelShort").equals(results[GeodeticUtil.POSITION_LON][GeodeticUtil.POSITION_HEM]) ) {
        		lonHem.setSelected(0);
        	} else {
        		lonHem.setSelected(1);
        	}
        }

    	// Whole and fractional parts are split at "." because the decimal digits live in their own
    	// field.
    	Vector dataVector;
        switch( format ) {
		// decimal degrees
		default:
	        // Set the decimal degree values:
	    	dataVector = TextUtil.split( results[GeodeticUtil.POSITION_LAT][GeodeticUtil.POSITION_DEG], "." );
	    	// Example: "45.508333" splits into "45" for degrees and "508333" for the decimal
	    	// field; the decimal field is set only when a fractional part exists.
	    	latDeg.setText((String)dataVector.firstElement());
	        if( dataVector.size() > 1 )
	            latDec.setText((String)dataVector.elementAt(1));
	        dataVector = TextUtil.split( results[GeodeticUtil.POSITION_LON][GeodeticUtil.POSITION_DEG], "." );
	    	lonDeg.setText((String)dataVector.firstElement());
	        if( dataVector.size() > 1 )
	            lonDec.setText((String)dataVector.elementAt(1));
		    break;

		// decimal minutes
		case GeodeticCoordinate.LOCATION_FORMAT_DMM:
			//  Set the Lat values:
	        latDeg.setText(results[GeodeticUtil.POSITION_LAT][GeodeticUtil.POSITION_DEG]);
	        
	        // the minutes value is split into its whole and decimal parts
	        dataVector = TextUtil.split( results[GeodeticUtil.POSITION_LAT][GeodeticUtil.POSITION_MIN], "." );
	        // Example: minutes "30.5000" puts "30" in the minutes field and "5000" in the decimal
	        // field.
	        latMin.setText((String)dataVector.firstElement());
	        if( dataVector.size() > 1 )
	            latDec.setText((String)dataVector.elementAt(1));
	    	
	        // Set the Lon values:
	        lonDeg.setText(results[GeodeticUtil.POSITION_LON][GeodeticUtil.POSITION_DEG]);
	        dataVector = TextUtil.split( results[GeodeticUtil.POSITION_LON][GeodeticUtil.POSITION_MIN], "." );
	        lonMin.setText((String)dataVector.firstElement());
	        if( dataVector.size() > 1 )	    	
	            lonDec.setText((String)dataVector.elementAt(1));
			break;

	    // degrees, minutes, seconds
	    case GeodeticCoordinate.LOCATION_FORMAT_DMS:
	        // Set the LAT values:
	        latDeg.setText(results[GeodeticUtil.POSITION_LAT][GeodeticUtil.POSITION_DEG]);
	        // DMS splits only the seconds value; degrees and minutes are whole numbers copied as
	        // they are.
	        latMin.setText(results[GeodeticUtil.POSITION_LAT][GeodeticUtil.POSITION_MIN]);
	    	dataVector = TextUtil.split( results[GeodeticUtil.POSITION_LAT][GeodeticUtil.POSITION_SEC], "." );
	    	latSec.setText((String)dataVector.firstElement());
	        if( dataVector.size() > 1 )	    	
	    		latDec.setText((String)dataVector.elementAt(1));

	        // Set the Lon values:
	        lonDeg.setText(results[GeodeticUtil.POSITION_LON][GeodeticUtil.POSITION_DEG]);
	        lonMin.setText(results[GeodeticUtil.POSITION_LON][GeodeticUtil.POSITION_MIN]);
	    	dataVector = TextUtil.split( results[GeodeticUtil.POSITION_LON][GeodeticUtil.POSITION_SEC], "." );
	    	lonSec.setText((String)dataVector.firstElement());
	        if( dataVector.size() > 1 )	    	
	    		lonDec.setText((String)dataVector.elementAt(1));
	        break;

	    // UTM
	    case GeodeticCoordinate.LOCATION_FORMAT_UTM:
	    	// UTM text goes straight into the three boxes without splitting.
	    	gridZone.setText(results[GeodeticUtil.POSITION_UTM][GeodeticUtil.POSITION_GRIDZONE]);
	    	northing.setText(results[GeodeticUtil.POSITION_UTM][GeodeticUtil.POSITION_NORTHING]);
	    	easting.setText(results[GeodeticUtil.POSITION_UTM][GeodeticUtil.POSITION_EASTING]);
	    	break;
        }
    }

    /**
     * A held key is treated as another press, so repeats act like repeated presses.
     */
    public boolean widgetKeyRepeated( int keyCode ) {
    	return widgetKeyPressed( keyCode );
    }

    /**
     * Pointer events go to the inherited scroll handlers, and their result is returned to the
     * caller.
     */
    public boolean widgetPointerActivated( int x , int y) {
		return super.scrollPointerActivated(x, y);
	}
	
	public boolean widgetPointerDragged( int x , int y) {
		return super.scrollPointerDragged(x, y);
	}
	
	public boolean widgetPointerPressed( int x , int y) {
		return super.scrollPointerPressed(x, y);
	}
	
	public boolean widgetPointerReleased( int x , int y) {
		return super.scrollPointerReleased(x, y);
	}
}
