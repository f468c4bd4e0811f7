/*
 * Prompts for the name, description and position of a point of interest that carries media, all
 * given as activity extras. initFromActivityExtras rebuilds the point and its media from those
 * extras. setupViews fills the name, description and position widgets from the point, and
 * okButtonClicked returns the edited name, description, latitude and longitude. Without extras
 * there is no point: the name and description stay blank and OK finishes with result code 2
 * instead of DIALOG_OK.
 */
package com.welvavex.mobile.android.dialogs;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.welvavex.mobile.android.R;
import com.welvavex.mobile.android.widgets.PositionEntryView;
import com.welvavex.mobile.geodetic.GeodeticCoordinate;
import com.welvavex.outdoors.gpsapp.dao.Media;
import com.welvavex.outdoors.gpsapp.dao.PointOfInterest;

/**
 * Dialog prompting for the position of a point of interest (POI).
 *
 */
public class DialogMediaPositionPromptFragment extends DialogActivityFragment {
    private TextView nameView, descView;
    private PositionEntryView positionEntry;

    /**
     * Null until initFromActivityExtras finds extras; setupViews and okButtonClicked both branch
     * on it.
     */
    protected PointOfInterest currentEditablePoi = null;

    @Override
    public void configureContainer(DialogActivityContainer container) {
        container.setTitle(getString(R.string.edit_media_waypoint_dialog_title));
        container.configureOKButton(getString(R.string.action_save));
        container.configureCancelButton(getString(R.string.cancel));

    }

    @Override
    protected int dialogLayout() {
        return R.layout.dialog_waypoint;
    }

    @Override
    public void initFromActivityExtras(Bundle extras) {
        if (extras != null) {
            // Missing numeric keys read as zero, so an absent position becomes 0.0, 0.0 at
            // altitude 0; the altitude is read as an int.
            currentEditablePoi = new PointOfInterest(extras.getDouble("poi-lat"), extras.getDouble("poi-long"),
                    extras.getInt("poi-alt"));
            currentEditablePoi.setName(extras.getString("poi-name"));
            currentEditablePoi.setDescription(extras.getString("poi-desc"));

            // Media attributes
            Media m = new Media(extras.getString("poi-media-content-uri"), extras.getString("poi-media-content-mediatype"));
            m.setSize(extras.getInt("poi-media-size"));
            m.setAuthor(extras.getString("poi-media-author"));
            m.setCopyright(extras.getString("poi-media-copyright"));
            m.setContentType(extras.getString("poi-media-content-type"));
            m.setTimestamp(extras.getLong("poi-media-content-ts"));
            // okButtonClicked returns none of these media fields or the altitude, only the name,
            // description and coordinates.
            this.currentEditablePoi.setMedia(m);
        }
    }

    @Override
    public void okButtonClicked() {
        Intent i = new Intent();

        if (currentEditablePoi != null) {
            // positionEntry is looked up in setupViews only when a point exists, which is also the
            // only case that reaches this line.
            GeodeticCoordinate gc = positionEntry.getPosition();

            i.putExtra("name", nameView.getText().toString());
            i.putExtra("desc", descView.getText().toString());
            i.putExtra("lat", gc.getLatitude());
            i.putExtra("long", gc.getLongitude());
            getActivity().setResult(DIALOG_OK, i);
        } else {
            // With no point there is nothing to return, so an empty intent goes back with result
            // code 2 rather than DIALOG_OK.
            getActivity().setResult(2, i);
        }
        getActivity().finish();

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    protected void setupViews() {
        View myView = getActivity().findViewById(R.id.name_entry);
        ((TextView) myView.findViewById(R.id.label_view)).setText("Name:");
        nameView = ((TextView) myView.findViewById(R.id.entry_view));
        // Cleared first so the fields are blank when there is no point to copy from.
        nameView.setText("");

        myView = getActivity().findViewById(R.id.desc_entry);
        ((TextView) myView.findViewById(R.id.label_view)).setText("Description:");
        descView = ((TextView) myView.findViewById(R.id.entry_view));
        descView.setText("");

        if (currentEditablePoi != null) {
            positionEntry = ((PositionEntryView) getActivity().findViewById(R.id.position_entry));

            nameView.setText(currentEditablePoi.getName());
            descView.setText(currentEditablePoi.getDescription());

            positionEntry.updatePosition(currentEditablePoi);
        }
    }

}
