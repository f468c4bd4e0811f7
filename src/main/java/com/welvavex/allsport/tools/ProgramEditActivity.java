/*
 * Edits a saved interval program: its name and a list of up to ten triggers, each either a
 * distance or a time. The program being edited lives in the static field program, which it shares
 * with ProgramSelectListener. While that field is null, resuming shows a picker dialog whose
 * listener loads or creates a program and then calls setupProgram. populateTriggerList rebuilds
 * the rows from the program, and persistValues copies typed values back into it. For that reason
 * add, delete, save, resume and state saving call persistValues before their own work.
 */
package com.welvavex.allsport.tools;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.amazon.android.Kiwi;
import com.welvavex.allsport.GpsAppActivity;
import com.welvavex.allsport.map.R;
import com.welvavex.mobile.android.user.SQLiteUserProfileManager;
import com.welvavex.mobile.config.ConfigurationManager;
import com.welvavex.mobile.geodetic.GeodeticUtil;
import com.welvavex.outdoors.gpsapp.dao.ProgramTrigger;
import com.welvavex.outdoors.gpsapp.init.UserProfileManager;
import com.welvavex.outdoors.gpsapp.tracking.ProgramWorkout;
import com.welvavex.outdoors.gpsapp.util.UnitFormatter;

/**
 * Program Edit GPS Application activity
 */
public class ProgramEditActivity extends GpsAppActivity {
    /**
     * The add button is hidden once the list holds this many triggers and shown again when a
     * delete brings the count below it.
     */
    private final int MAX_TRIGGERS = 10;

    /**
     * Program under edit, or null while none is chosen; it is static so ProgramSelectListener can
     * set it and it survives a recreated activity.
     */
    static ProgramWorkout program = null;

    protected ArrayAdapter<CharSequence> adapter;

    /**
     * Builds the whole edit screen from program, so program must be set first; onResume and
     * ProgramSelectListener call it.
     */
    final void setupProgram() {
        setContentView(R.layout.program_edit_dialog);

        // A spinner position is used directly as the trigger type, so this array's order must
        // match the ProgramTrigger type numbers.
        adapter = ArrayAdapter.createFromResource(this, R.array.select_trigger_types,
                android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        Button addButton = (Button) findViewById(R.id.ButtonAdd);
        addButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                addTrigger(v);
            }
        });

        Button saveButton = (Button) findViewById(R.id.ButtonSave);
        saveButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                saveProgram(v);
            }
        });

        Button deleteButton = (Button) findViewById(R.id.ButtonDelete);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                deleteProgram(v);
            }
        });

        // An id of -1 marks a program not yet stored, which has nothing to delete.
        if (program.getId() == -1) {
            deleteButton.setVisibility(View.GONE);
        }
        if (program.getTriggers().size() >= MAX_TRIGGERS) {
            addButton.setVisibility(View.GONE);
        }

        TextView edv = (TextView) findViewById(R.id.nameField);
        edv.setText(program.getName());

        populateTriggerList();
    }

    protected BaseAdapter triggerAdapter;

    /**
     * Discards and re-inflates every row, so typed values are lost unless persistValues has run
     * first.
     */
    private void populateTriggerList() {

        LinearLayout list = (LinearLayout) findViewById(R.id.trigger_list);
        list.removeAllViews();

        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

        for (int i = 0; i < program.getTriggers().size(); i++) {
            final View itemView = inflater.inflate(R.layout.program_edit_item, null);
            // Fixed copy of the position for the delete listener; it stays valid because every add
            // or delete rebuilds all rows.
            final int index = i;

            ProgramTrigger trig = (ProgramTrigger) program.getTriggers().get(index);

            Spinner s = (Spinner) itemView.findViewById(R.id.typeSpinner);
            if (s.getAdapter() == null) {
                s.setAdapter(adapter);
            }
            s.setSelection(trig.getTriggerType());
            if (s.getOnItemSelectedListener() == null) {
                s.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                    // Only the unit label follows the selection; the typed number stays and is
                    // read under the new type by persistValues.
                    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                        TextView tv = (TextView) itemView.findViewById(R.id.valueUnit);
                        if (pos == ProgramTrigger.DISTANCE_TRIGGER) {
                            tv.setText(new UnitFormatter().getDistanceUnits());
                        }
                        else {
                            tv.setText(R.string.min);
                        }

                    }

                    public void onNothingSelected(AdapterView<?> parent) {
                    }

                });
            }
            String text = "";
            // type 0 is a distance trigger, anything else is time in minutes
            if (trig.getTriggerType() == ProgramTrigger.DISTANCE_TRIGGER) {
                // Distances are stored in meters and shown as a bare number in the user's
                // long-distance unit, with the unit name in its own label.
                UnitFormatter UF = new UnitFormatter();
                System.out.println("i=" + i + " text= " + UF.getDistanceValueWithoutUnit(trig.getTriggerValue()));
                ((EditText) itemView.findViewById(R.id.valueField)).setText(UF.getDistanceValueWithoutUnit(trig
                        .getTriggerValue()));
                ((TextView) itemView.findViewById(R.id.valueUnit)).setText(UF.getDistanceUnits());
            }
            else {
                // Time triggers are stored in seconds and shown in minutes: 150 becomes 2.5, and
                // whole minutes are shown without a fraction.
                text = trig.getTriggerValue() % 60 == 0 ? String.valueOf(trig.getTriggerValue() / 60)
                        : Double.toString(trig.getTriggerValue() / 60.0);
                ((EditText) itemView.findViewById(R.id.valueField)).setText(text);
                ((TextView) itemView.findViewById(R.id.valueUnit)).setText(R.string.min);
            }
            Button deleteButton = (Button) itemView.findViewById(R.id.ButtonDelete);
            deleteButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    deleteTrigger(v, index);
                }
            });

            list.addView(itemView);
        }
    }

    /**
     * Copies the name and each row's type and value back into program, pairing row i with trigger
     * i.
     */
    private void persistValues() {
        LinearLayout list = (LinearLayout) findViewById(R.id.trigger_list);

        TextView edv = (TextView) findViewById(R.id.nameField);
        program.setName(edv.getText().toString());

        for (int i = 0; i < program.getTriggers().size(); i++) {
            ProgramTrigger trigger = (ProgramTrigger) program.getTriggers().elementAt(i);

            View view = list.getChildAt(i);
            // If there are fewer rows than triggers, the copy stops here and the remaining
            // triggers keep their stored values.
            if (view == null) {
                break;
            }

            EditText text = (EditText) view.findViewById(R.id.valueField);

            double val = 0;
            // Text that is not a number, including an empty field, is stored as 0.
            try {
            	val = Double.parseDouble(text.getText().toString());
            }
	        catch(NumberFormatException e) {
	        	
	        }

            Spinner s = (Spinner) view.findViewById(R.id.typeSpinner);
            trigger.setTriggerType(s.getSelectedItemPosition());
            if (trigger.getTriggerType() == ProgramTrigger.DISTANCE_TRIGGER) {
                // Converts from the current long-distance unit to whole meters; with kilometers as
                // that unit, 1.5 becomes 1500.
                val = GeodeticUtil.convert(val, GeodeticUtil.getUnitsForLongDistance(ConfigurationManager.unitSystem
                        .get()), GeodeticUtil.meters);
                trigger.setTriggerValue((int) Math.round(val));
            }
            else {
                // Minutes become whole seconds: 2.5 becomes 150, and 0.26 gives 15.6, which rounds
                // to 16.
                trigger.setTriggerValue((int) Math.round(val * 60));
            }
        }
    }

    /**
     * Id of the program picker; ProgramSelectListener dismisses dialog 1 by its literal value, so
     * the two must stay equal.
     */
    private static final int AUTO_LAP_EDIT = 1;

    protected Dialog onCreateDialogProgramEditActivity(int id) {
        Dialog dialog = null;
        // return dialogs
        switch (id) {
            case AUTO_LAP_EDIT:
                SQLiteUserProfileManager sprofileMan = (SQLiteUserProfileManager) UserProfileManager.getInstance();
                long uid = sprofileMan.getIdForUser(ConfigurationManager.userId.get());
                // Column 0 of each row is read as the program id and column 1 as its name.
                Cursor programs = sprofileMan.getProgramList(uid);
                // One extra slot holds the new-program item, which is always last; its id slot
                // stays 0, and ProgramSelectListener recognises it by position.
                CharSequence[] names = new CharSequence[programs.getCount() + 1];
                long[] ids = new long[programs.getCount() + 1];
                int loc = 0;

                while (programs.moveToNext()) {
                    ids[loc] = programs.getInt(0);
                    names[loc] = programs.getString(1);
                    loc++;
                }

                programs.close();

                names[loc] = getString(R.string.new_program);

                // A choice goes to ProgramSelectListener, and cancelling finishes the activity
                // through ProgramCancelListener.
                dialog = new AlertDialog.Builder(this).setTitle(R.string.intervals).setItems(names,
                        new ProgramSelectListener(this, names, ids)).setOnCancelListener(
                        new ProgramCancelListener(this)).create();
                break;
        }
        return dialog;
    }

    public void addTrigger(View v) {
        persistValues();

        // The new trigger is a distance trigger with value 0.
        program.getTriggers().add(new ProgramTrigger(ProgramTrigger.DISTANCE_TRIGGER, 0));
        if (program.getTriggers().size() >= MAX_TRIGGERS) {
            Button addButton = (Button) findViewById(R.id.ButtonAdd);
            addButton.setVisibility(View.GONE);
        }
        populateTriggerList();
    }

    public void deleteTrigger(View v, int index) {
        persistValues();

        program.getTriggers().remove(index);
        if (program.getTriggers().size() < MAX_TRIGGERS) {
            Button addButton = (Button) findViewById(R.id.ButtonAdd);
            addButton.setVisibility(View.VISIBLE);
        }
        populateTriggerList();
    }

    public void saveProgram(View v) {
        long uid = ((SQLiteUserProfileManager) UserProfileManager.getInstance()).getIdForUser(ConfigurationManager.userId.get());
        // An unknown user (-1) ends the screen without saving.
        if (uid == -1) {
            showToast(R.string.error_login_unknown);
            finish();
        }
        else {
            persistValues();

            ((SQLiteUserProfileManager) UserProfileManager.getInstance()).saveProgramInfo(program, uid);

            // Clearing the shared program makes the next visit start from the picker.
            program = null;
            showToast(R.string.program_saved);
            finish();
        }
    }

    public void deleteProgram(View v) {
        new AlertDialog.Builder(this).setTitle(R.string.delete_program).setMessage(R.string.delete_program_confirm)
                .setNegativeButton(R.string.no, new android.content.DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        // Do nothing

                    }
                }).setPositiveButton(R.string.yes, new android.content.DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {

                        ((SQLiteUserProfileManager) UserProfileManager.getInstance()).deleteProgramInfo(program.getId());
                        // After the stored program is removed, ensureDefaultPrograms runs for the
                        // current user before the screen closes.
                        program = null;
                        showToast(R.string.program_deleted);
                        long uid = ((SQLiteUserProfileManager) UserProfileManager.getInstance()).getIdForUser(ConfigurationManager.userId.get());
                        ((SQLiteUserProfileManager) UserProfileManager.getInstance()).ensureDefaultPrograms(uid);
                        finish();
                    }
                }).setCancelable(true).create().show();
    }

    /**
     * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!Kiwi.onActivityResult(this, requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        onCreateProgramEditActivity(savedInstanceState);
        Kiwi.onCreate(this, true);
    }

    protected void onCreateProgramEditActivity(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onCreateDialog(int)
     */
    @Override
    public Dialog onCreateDialog(int id) {
        // Kiwi gets the first chance to build the dialog; only a null from it falls through to
        // this activity's own dialogs.
        Dialog retVal = Kiwi.onCreateDialog(this, id);

        return retVal != null ? retVal : onCreateDialogProgramEditActivity(id);
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onDestroy()
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Kiwi.onDestroy(this);
    }

    @Override
    public void onBackPressed() {
        // Back discards the edit: program is cleared without persistValues, so typed changes are
        // not saved.
        program = null;
        super.onBackPressed();
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onPause()
     */
    @Override
    public void onPause() {
        super.onPause();
        Kiwi.onPause(this);
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onResume()
     */
    @Override
    public void onResume() {
        onResumeProgramEditActivity();

        Kiwi.onResume(this);
    }

    protected void onResumeProgramEditActivity() {
        super.onResume();

        // With no program chosen, the picker is shown; its listener fills program and builds the
        // screen.
        if (program == null) {
            showDialog(AUTO_LAP_EDIT);
        }
        else {
            // Rows still on screen after a pause hold typed values, so they are kept first.
            if (findViewById(R.id.trigger_list) != null) {
                persistValues();
            }
            setupProgram();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Typed values go into the static program so that a recreated activity rebuilds them in
        // onResume.
        if (program != null) {
            persistValues();
        }
        else {
            // dismissDialog throws IllegalArgumentException when the picker was never shown, and
            // that case is ignored.
            try {
                dismissDialog(AUTO_LAP_EDIT);
            }
            catch (IllegalArgumentException e) {
                // already closed
            }
        }
        super.onSaveInstanceState(outState);
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onStart()
     */
    @Override
    public void onStart() {
        super.onStart();
        Kiwi.onStart(this);
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onStop()
     */
    @Override
    public void onStop() {
        super.onStop();
        Kiwi.onStop(this);
    }
}
