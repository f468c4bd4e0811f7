/*
 * Lets the user enter a position in a text box laid out in one of three coordinate formats, then
 * hands the result to a caller. The format commands rebuild the text box in the new format and
 * carry over the position just parsed from the old box, kept in lat and lon. Next passes the
 * registered callback command to the parent set by setCallBack. Backing out asks for confirmation
 * once any change has been seen.
 */
package com.welvavex.mobile.ui;

import com.welvavex.mobile.Application;
import com.welvavex.mobile.IConfirmationListener;
import com.welvavex.mobile.geodetic.Datum;
import com.welvavex.mobile.geodetic.GeodeticCoordinate;
import com.welvavex.mobile.ui.widgets.CustomForm;
import com.welvavex.mobile.ui.widgets.CustomFormCommand;
import com.welvavex.mobile.ui.widgets.CustomFormListener;

public class LocationInputForm extends CustomForm implements CustomFormListener, IConfirmationListener {

	private Datum datum;
	private LocationTextBox maskedTextBox;

	private CustomFormListener parent = null;
	private CustomFormCommand callBackCommand = null;

	public CustomFormCommand cmdSelect;
	private CustomFormCommand cmdDegree;
	private CustomFormCommand cmdDegreeMinute;
	private CustomFormCommand cmdDegreeMinuteSecond;

	/**
	 * Sticky change flag: each command and each back ORs in isChanged, so once set it is never
	 * cleared.
	 */
	private boolean changed;
	private double lat = 0;
	private double lon = 0;

    public LocationInputForm(String title, PrimaryWidget backWidget, int mode, Datum datum) {
		super(title, backWidget);

		this.datum = datum;
		maskedTextBox = new LocationTextBox(mode, datum);
		append(maskedTextBox);

		int cmdIndex = 100;
		cmdSelect = new CustomFormCommand("Next", CustomFormCommand.ITEM, cmdIndex++);
		cmdDegree = new CustomFormCommand("DD", CustomFormCommand.SCREEN, cmdIndex++);
		cmdDegreeMinute = new CustomFormCommand("DMM", CustomFormCommand.SCREEN, cmdIndex++);
		cmdDegreeMinuteSecond = new CustomFormCommand("DMS", CustomFormCommand.SCREEN, cmdIndex++);
		addCommand(cmdSelect);
		addCommand(cmdDegree);
		addCommand(cmdDegreeMinute);
		addCommand(cmdDegreeMinuteSecond);
		setCommandListener(this);
	}

	public void back() {
		// see if the mask is different and do a confirmation popup
		changed |= isChanged();
		if(!changed){
			Application.setWidget(back);
		}else{
			Application.getApplicationContainer().confirm("Discard Changes?", "Your changes have not been saved.\nDo you wish to discard changes?", this, "discard");
		}
	}

	public void commandAction(CustomFormCommand cmd, CustomForm display) {

		// Parsing the current entry first means an invalid entry shows an alert and leaves the
		// form unchanged for every command, including Next.
		try{
			setLocation(maskedTextBox.getPosition(true).getLatitude(), maskedTextBox.getPosition(true).getLongitude());
		}catch(IllegalArgumentException ex){
			Application.getApplicationContainer().alert("Invalid Format", ex.getMessage());
			return;
		}
		changed |= isChanged();
		setLocation(maskedTextBox.getPosition(true).getLatitude(), maskedTextBox.getPosition(true).getLongitude());
		if (cmd == cmdDegree) {
			maskedTextBox = new LocationTextBox(GeodeticCoordinate.LOCATION_FORMAT_DD, datum);
		} else if (cmd == cmdDegreeMinute) {
			maskedTextBox = new LocationTextBox(GeodeticCoordinate.LOCATION_FORMAT_DMM, datum);
		} else if (cmd == cmdDegreeMinuteSecond) {
			maskedTextBox = new LocationTextBox(GeodeticCoordinate.LOCATION_FORMAT_DMS, datum);
		} else if (cmd == cmdSelect) {
			// parent is only set by setCallBack, which must be called before Next is used.
			parent.commandAction(callBackCommand, this);
			return;
		}
		// Writes the saved position into the new text box before it replaces the old one on the
		// form.
		setLocation(lat, lon);
		removeAllWidgets();
		append(maskedTextBox);
		Application.repaint();
	}

	public void confirmAction(boolean ok, String tag) {
		// Only a confirmed discard leaves the form; the tag is not checked.
		if(ok){
			Application.setWidget(back);
		}
	}

	public GeodeticCoordinate getPosition(boolean wgs84) {
		return maskedTextBox.getPosition(wgs84);
	}


	public void setCallBack(CustomFormListener callback, CustomFormCommand command) {
		this.parent = callback;
		this.callBackCommand = command;
	}

	/**
	 * Set Position in WGS84
	 * @param latitude
	 * @param longitude
	 */
	public void setLocation(double latitude, double longitude) {
		// The values are kept so a later format switch can restore them into a new text box.
		lat = latitude;
		lon = longitude;
		maskedTextBox.setWGS84Location(latitude, longitude);
	}

	public boolean widgetKeyRepeated(int keyCode) {
		return widgetKeyPressed(keyCode);
	}
}
