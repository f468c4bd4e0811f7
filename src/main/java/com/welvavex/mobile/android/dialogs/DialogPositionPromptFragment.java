/*
 * Prompts for a waypoint's name, description and position, starting from coordinates passed as
 * activity extras. initFromActivityExtras stores the position and any name and description already
 * given. setupViews fills the widgets from them, and okButtonClicked returns the edited values
 * with DIALOG_OK. onSaveInstanceState writes the current name and description under the keys
 * initFromActivityExtras reads.
 */
package com.welvavex.mobile.android.dialogs;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.welvavex.mobile.android.R;
import com.welvavex.mobile.android.widgets.PositionEntryView;
import com.welvavex.mobile.geodetic.GeodeticCoordinate;
import com.welvavex.outdoors.gpsapp.dao.PointOfInterest;

/**
 * Dialog prompting for the position of a point of interest (POI).
 *
 */
public class DialogPositionPromptFragment extends DialogActivityFragment {
    private TextView nameView, descView;
    private PositionEntryView positionEntry;

    /**
     * Starting coordinates; null when the activity has no extras, in which case setupViews does
     * not update the position widget and the name stays "current position".
     */
    private GeodeticCoordinate localcurrentWaypointPosition;

    /**
     * Non-null only when the extras held a poi-name; a null name makes setupViews build one from
     * the trip's next point id.
     */
    private String poiName;
    private String poiDesc;

    @Override
    public void configureContainer(DialogActivityContainer container) {
        container.setTitle(getString(R.string.waypoint_dialog_title));
        container.configureOKButton(getString(R.string.mark_button));
        container.configureCancelButton(getString(R.string.cancel));

    }

    @Override
    protected int dialogLayout() {
        return R.layout.dialog_waypoint;
    }

    @Override
    public void initFromActivityExtras(Bundle extras) {
        if (extras != null) {
            localcurrentWaypointPosition = new GeodeticCoordinate(extras.getDouble("lat"), extras.getDouble("long"));

            // The description is taken only together with a name, so a poi-desc without a poi-name
            // is ignored.
            if (extras.getString("poi-name") != null) {
                poiName = extras.getString("poi-name");
                poiDesc = extras.getString("poi-desc");
            }

        }
    }

    @Override
    public void okButtonClicked() {
        // positionEntry is always set here because setupViews looks it up unconditionally.
        GeodeticCoordinate gc = positionEntry.getPosition();
        Intent i = new Intent();
        i.putExtra("name", nameView.getText().toString());
        i.putExtra("desc", descView.getText().toString());
        i.putExtra("lat", gc.getLatitude());
        i.putExtra("long", gc.getLongitude());
        getActivity().setResult(DIALOG_OK, i);
        getActivity().finish();

    }

    @Override
    protected void setupViews() {
        View myView = getActivity().findViewById(R.id.name_entry);
        ((TextView) myView.findViewById(R.id.label_view)).setText("Name:");
        nameView = ((TextView) myView.findViewById(R.id.entry_view));
        nameView.setText("current position");

        myView = getActivity().findViewById(R.id.desc_entry);
        ((TextView) myView.findViewById(R.id.label_view)).setText("Description:");
        descView = ((TextView) myView.findViewById(R.id.entry_view));
        descView.setText("");

        positionEntry = ((PositionEntryView) getActivity().findViewById(R.id.position_entry));

        if (localcurrentWaypointPosition != null) {
            positionEntry.updatePosition(localcurrentWaypointPosition);

            // for a new POI, name it after the next point id of the current trip
            if (poiName == null) {
                // For example, a next waypoint point id of 7 gives the name "POI 7".
                final int nextPointId = getOutdoorsApplication().getActivityRecorder().getCurrentTrip().getNextPointId(PointOfInterest.TYPE_WAYPOINT);
                String poiMessage = "POI " + nextPointId;

                nameView.setText(poiMessage);
            } else {
                nameView.setText(poiName);
                descView.setText(poiDesc);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        // stores the work in progress if user is halfway through the dialog
        outState.putString("poi-name", nameView.getText().toString());
        // Same keys as initFromActivityExtras reads, so the typed text is stored in the form that
        // method understands.
        outState.putString("poi-desc", descView.getText().toString());
        super.onSaveInstanceState(outState);
    }

}
