/*
 * Adds one optional dismiss listener to a support DialogFragment. The listener runs after the
 * framework's own dismiss handling, and a later setOnDismissListener call replaces it.
 */
package com.welvavex.mobile.android.dialogs;

import android.content.DialogInterface;
import android.support.v4.app.DialogFragment;

public class WelvavexDialogFragment extends DialogFragment {

	protected DialogInterface.OnDismissListener onDismissListener;

	@Override
	public void onDismiss(DialogInterface pDialog) {
		super.onDismiss(pDialog);
		if (onDismissListener!=null){
			onDismissListener.onDismiss(pDialog);
		}
	}

	public void setOnDismissListener(DialogInterface.OnDismissListener pOnDismissListener) {
		onDismissListener = pOnDismissListener;
	}
}
