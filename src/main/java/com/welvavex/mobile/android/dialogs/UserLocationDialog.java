/*
 * Lets the user pick a preferred location from the saved list, delete saved entries, or add a new
 * one. The list comes from a cursor owned by this fragment. The row with id 0 stands for the
 * current location and gets a fixed name and no delete button. Picking a row, or its checkbox,
 * stores it as preferred and finishes the hosting activity, returning the id as the locationId
 * extra. A delete first asks for confirmation through an alert whose answer arrives in
 * onActivityResult; meanwhile the pending id is held in locationToDelete.
 */
package com.welvavex.mobile.android.dialogs;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.welvavex.mobile.android.OutdoorsApplication;
import com.welvavex.mobile.android.R;
import com.welvavex.mobile.android.locations.UserLocation;
import com.welvavex.mobile.android.locations.UserLocationManager;

public class UserLocationDialog extends DialogActivityFragment {

	private Cursor locationCursor;
	/**
	 * Entry with id 0 that matches the list's current-location row. It is used as the preferred
	 * location when none is stored or when the preferred one is deleted.
	 */
	private final UserLocation currentLocation = new UserLocation(0, "<Current Location>", 0, 0, null);
	private UserLocation preferredLocation;
	/**
	 * Id awaiting delete confirmation, or -1 when none is pending.
	 */
	private long locationToDelete;
	private ListView locationListView;
	private UserLocationManager locationManager;

	private void deleteLocation(long id) {
		locationToDelete = id;
		getOutdoorsActivity().showAlertDialog(this, OutdoorsApplication.DIALOG_DELETE_LOCATION, R.string.delete_location_title, "", R.string.ok_button,
				R.string.cancel_button);
	}

	private void locationSelected(long locationId) {
		setPreferredLocation(locationId);
	}

	private void reallyDeleteLocation(long locationID) {
		// Deletes only while a confirmed delete is pending; the pending id is reset to -1 in
		// either case.
		if (locationToDelete != -1) {
			locationManager.deleteLocation(locationID);
			// Deleting the preferred location falls back to id 0, the current location, both in
			// the manager and in this fragment.
			if (locationID == preferredLocation.getId()) {
				locationManager.setPreferredLocation(0);
				preferredLocation = currentLocation;
			}
			updateList();
		}
		locationToDelete = -1;
	}

	private void setPreferredLocation(long locationId) {
		locationManager.setPreferredLocation(locationId);
		Intent intent = new Intent();
		intent.putExtra("locationId", locationId);
		getActivity().setResult(Activity.RESULT_OK, intent);
		getActivity().finish();
	}

	private void setupListView() {
		locationCursor = locationManager.getLocationsCursor();
		locationListView = (ListView) getActivity().findViewById(R.id.location_list);
		locationListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
				locationSelected(id);
			}
		});
		SimpleCursorAdapter adapter = new SimpleCursorAdapter(getActivity(), R.layout.item_location_checkable, locationCursor,
				new String[] { "name" }, new int[] { R.id.location_name }) {

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {

				View vi = convertView;
				if (convertView == null) {
					LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

					vi = inflater.inflate(R.layout.item_location_checkable, null);
				}

				TextView locText = (TextView) vi.findViewById(R.id.location_name);
				CheckBox currentLocationCB = (CheckBox) vi.findViewById(R.id.default_check);
				ImageButton deleteButton = (ImageButton) vi.findViewById(R.id.delete_button);

				// The overridden getView bypasses the adapter's own binding, so the cursor is
				// moved by hand and read by column: 0 is the id and 1 the name.
				locationCursor.moveToPosition(position);
				final long id = locationCursor.getLong(0);

				currentLocationCB.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						setPreferredLocation(id);
					}
				});

				if (id == 0) { // it's the "current location"
					deleteButton.setVisibility(View.INVISIBLE);
					locText.setText(currentLocation.getName());
					// With a preferred id of 5, only the row with id 5 is checked. The
					// current-location row is checked only while the preferred location has id 0.
					currentLocationCB.setChecked(currentLocation.getId() == preferredLocation.getId());
				} else {
					locText.setText(locationCursor.getString(1));
					currentLocationCB.setChecked(id == preferredLocation.getId());
					deleteButton.setVisibility(View.VISIBLE);
					deleteButton.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							deleteLocation(id);
						}
					});
				}

				return vi;
			}
		};
		locationListView.setAdapter(adapter);
	}

	private void updateList() {
		// Requery reloads the rows so additions and deletions appear. After onDestroy the cursor
		// is null and this does nothing.
		if (locationCursor != null)
			locationCursor.requery();
	}

	@Override
	public void configureContainer(DialogActivityContainer container) {
		container.configureOKButton(getString(R.string.ok_button));
		container.configureCancelButton(getString(R.string.cancel_button));
		container.configureOtherButton(R.drawable.button_add, getString(R.string.add_button));
		container.setTitle("Locations");
	}

	@Override
	protected int dialogLayout() {
		return R.layout.dialog_locations;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The manager and the preferred location have to be set before setupListView, since the
		// cursor and each row's checkbox state depend on them.
		locationManager = getOutdoorsApplication().getUserLocationManager();
		preferredLocation = locationManager.getPreferredLocation();
		if (preferredLocation == null) // no preferred location stored, fall back to the current location
		{
			preferredLocation = currentLocation;
		}
		setupListView();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case OutdoorsApplication.DIALOG_DELETE_LOCATION:
			// Any answer other than positive, including cancel, drops the pending id.
			if (resultCode == AlertDialogActivity.RESULT_POSITIVE) {
				reallyDeleteLocation(locationToDelete);
			} else {
				locationToDelete = -1;
			}
			break;

		default:
			super.onActivityResult(requestCode, resultCode, data);
			break;
		}

	}

	@Override
	public void onPause() {
		super.onPause();
		// The cursor is deactivated while paused, requeried on resume and closed for good in
		// onDestroy.
		if (locationCursor != null)
			locationCursor.deactivate();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (locationCursor != null)
			locationCursor.requery();
	}

	@Override
	public void onDestroy() {
		if (locationCursor != null) {
			locationCursor.close();
			locationCursor = null;
		}
		super.onDestroy();
	}

	@Override
	public void otherClicked() {
		AddLocationDialogFragment dialog = new AddLocationDialogFragment();
		dialog.setLocationManager(locationManager);
		// The list is refreshed when the add dialog closes, through the listener that
		// WelvavexDialogFragment forwards.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface pDialog) {
				updateList();
			}
		});
		showDialog(dialog);
	}
}
