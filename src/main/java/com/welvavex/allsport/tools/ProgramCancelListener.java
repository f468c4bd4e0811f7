/*
 * Finishes the program editor when the program picker is cancelled, so the editor does not stay
 * open without a chosen program.
 */
package com.welvavex.allsport.tools;

import android.content.DialogInterface;

class ProgramCancelListener implements DialogInterface.OnCancelListener {
    final ProgramEditActivity activity;

    ProgramCancelListener(final ProgramEditActivity programEditActivity) {
        this.activity = programEditActivity;
    }

    /*
     * (non-Javadoc)
     * @see android.content.DialogInterface.OnCancelListener#onCancel(android.content.DialogInterface)
     */
    public void onCancel(DialogInterface dialog) {
        activity.finish();
    }

}
