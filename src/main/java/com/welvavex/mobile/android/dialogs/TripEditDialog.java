/*
 * Builds an alert dialog around an inflated form whose name and description fields start with the
 * given trip's values. The dialog never writes to the trip: callers read the edited text through
 * getName and getDescription and attach the OK button's handler with setButtonListener.
 */
package com.welvavex.mobile.android.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.welvavex.mobile.android.R;
import com.welvavex.outdoors.gpsapp.dao.Trip;

public class TripEditDialog extends AlertDialog{

	protected EditText nameField;
	protected EditText descriptionField;

	protected View view;

	public TripEditDialog(Context context, Trip trip) {
		super(context);
		setupDialog(context, trip);
	}

	public String getDescription(){
		return descriptionField.getText().toString();
	}
	public String getName(){
		return nameField.getText().toString();
	}

	public void setButtonListener(android.view.View.OnClickListener listener)
	{
		((Button) view.findViewById(R.id.ButtonOk)).setOnClickListener(listener);
	}

	/**
	 * Runs from the constructor, so the view and both fields exist before any getter or
	 * setButtonListener call.
	 */
	protected void setupDialog(Context context, Trip trip) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = inflater.inflate(R.layout.trip_edit_detail, null);

		nameField = (EditText) view.findViewById(R.id.TitleEditView);
		descriptionField = (EditText) view.findViewById(R.id.DescriptionEditView);

		nameField.setText(trip.getName());
		descriptionField.setText(trip.getDescription());

		this.setMessage(context.getString(R.string.action_edit_details));
		this.setView(view);

	}
}
