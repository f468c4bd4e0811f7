/*
 * Handles a choice in the program picker: sets ProgramEditActivity.program to a new or stored
 * program, builds the edit screen and closes the picker.
 */
package com.welvavex.allsport.tools;

import android.content.DialogInterface;

import com.welvavex.allsport.map.R;
import com.welvavex.mobile.android.user.SQLiteUserProfileManager;
import com.welvavex.outdoors.gpsapp.init.UserProfileManager;
import com.welvavex.outdoors.gpsapp.tracking.ProgramWorkout;

class ProgramSelectListener implements DialogInterface.OnClickListener {
    final ProgramEditActivity activity;

    private final CharSequence[] programNames;

    private final long[] programIds;

    ProgramSelectListener(final ProgramEditActivity programEditActivity,
            final CharSequence[] programNames, final long[] programIds) {
        this.activity = programEditActivity;
        this.programNames = programNames;
        this.programIds = programIds;
    }

    /*
     * (non-Javadoc)
     * @see android.content.DialogInterface.OnClickListener#onClick(android.content.DialogInterface, int)
     */
    public void onClick(DialogInterface dialog, int which) {

        // the last entry is the "new program" item
        if (which == programNames.length - 1) {
            // The last item means a new program, given the default name and the predefined
            // PROGRAM_MILE_SPLIT triggers.
            ProgramEditActivity.program = new ProgramWorkout(activity.getString(R.string.default_program_name),
                    ProgramWorkout.getPredefinedTriggers(ProgramWorkout.PROGRAM_MILE_SPLIT));
        }
        else {
            // Any other position indexes programIds, which was filled in the same order as the
            // names.
            ProgramEditActivity.program = ((SQLiteUserProfileManager) UserProfileManager.getInstance())
                    .getProgram(programIds[which]);
        }

        activity.setupProgram();

        try {
            // Id 1 equals the picker's AUTO_LAP_EDIT id; IllegalArgumentException means it was not
            // a managed open dialog and is ignored.
            activity.dismissDialog(1);
        }
        catch (IllegalArgumentException e) {
            // already closed
        }

    }
}
