/*
 * Edits a track's name and description. The two strings arrive as activity extras and are shown in
 * two text fields. On OK they are sent back under the same extra keys with a DIALOG_OK result, and
 * the activity finishes.
 */
package com.welvavex.mobile.android.dialogs;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import com.welvavex.mobile.android.R;

/**
 * Dialog for editing track details
 *
 */
public class DialogEditTrackFragment extends DialogActivityFragment {

    private String trackName;
    private String description;

    @Override
    public void configureContainer(DialogActivityContainer container) {
        container.setTitle(getString(R.string.edit_track_details));
        container.configureOKButton(getString(R.string.ok_button));
        container.configureCancelButton(getString(R.string.cancel));
    }

    @Override
    protected int dialogLayout() {
        return R.layout.dialog_track_edit;
    }

    /**
     * Null extras end the host activity at once; otherwise a missing key leaves its field null, as
     * Bundle.getString returns null for absent keys.
     */
    @Override
    public void initFromActivityExtras(Bundle extras) {
        if (extras == null) {
            getActivity().finish();
        } else {
            trackName = extras.getString("trackName");
            description = extras.getString("trackDesc");
        }
    }

    @Override
    public void okButtonClicked() {
        // Returns whatever the fields hold now, edited or not, under the same keys the extras
        // used, so callers read one key pair in both directions.
        Intent i = new Intent();
        i.putExtra("trackName", nameField.getText().toString());
        i.putExtra("trackDesc", descriptionField.getText().toString());
        getActivity().setResult(DIALOG_OK, i);
        getActivity().finish();
    }

    protected EditText nameField, descriptionField;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    protected void setupViews() {

        nameField = (EditText) getActivity().findViewById(R.id.TitleEditView);
        descriptionField = (EditText) getActivity().findViewById(R.id.DescriptionEditView);

        // Relies on initFromActivityExtras having run first; otherwise trackName and description
        // are still null here.
        nameField.setText(trackName);
        descriptionField.setText(description);
    }
}
