package com.welvavex.mobile.android;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * Base view that tracks at most one dialog it showed itself; lastDialog is replaced by each new
 * showDialog.
 */
public abstract class WelvavexAndroidView extends LinearLayout {
	
	//  A reference to any possible current dialog.  Once dismissed, it is nulled.
	private Dialog lastDialog;

	public WelvavexAndroidView(final Context context) {
		super(context);
	}

	public WelvavexAndroidView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * Call back for dismissing the dialog
	 * @param id - dialog id
	 */
	protected void dismissDialog(final int id) {
		// The id is ignored; this always acts on the last dialog shown through showDialog, and
		// does nothing if none is tracked.
		if (lastDialog != null) {
			lastDialog.dismiss();
			lastDialog = null;
		}
	}
	
	/**
	 * Convenience method to get the base activity of the {@link WelvavexAndroidView} object.
	 * 
	 * @return The {@link Activity} of the {@link WelvavexAndroidView}.
	 */
	protected final Activity getBaseActivity() {
		// Assumes the view was inflated with an Activity as its context; any other context throws
		// ClassCastException.
		return ((Activity) getContext());
	}

	/**
	 * Convenience method to get a {@link String} resource with the given id.
	 * 
	 * @param resourceId
	 *            The id of the {@link String} resource to retrieve.
	 * @return The {@link String} with the given resource id.
	 */
	public String getString(final int resourceId) {
		return getContext().getString(resourceId);
	}
	
	/**
	 * Callback for creating the dialog
	 * @param id - dialog id
	 * @return the created dialog (null if none)
	 */
	protected Dialog onCreateDialog(int id) {
		return null;
	}

	/**
	 * Convenience method to notify a view that the activity is being destroyed.
	 */
	public void onDestroy() {
	}
	
	/**
	 * Convenience method to notify a view that the activity is being shown.
	 */
	public void onResume() {
	}

	/**
	 * Convenience method to notify a view that the activity is being hidden.
	 */
	public void onPause() {
	}
	
	/**
	 * Removes a given dialog 
	 * @param id - dialog id to remove
	 */
	protected void removeDialog(final int id) {
		// Same as dismissDialog: the id is ignored and only the tracked dialog is dismissed.
		if (lastDialog != null) {
			lastDialog.dismiss();
			lastDialog = null;
		}
	}
	
	/**
	 * Convenience method that sets up the menu button used for navigating to other {@link Activity}s.
	 * 
	 * @param viewId
	 *            The id of the {@link View} to use.
	 * @param activityClass
	 *            The {@link Class} of the activity that should be opened when the button is clicked.
	 */
	protected void setupMenuButton(final int viewId, final Class activityClass) {
		// The view id must refer to a Button in this layout, otherwise the cast fails or the
		// listener call throws.
		final Button button = (Button) findViewById(viewId);
		button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(final View v) {
				getBaseActivity().startActivity(new Intent(getBaseActivity(), activityClass));
			}
		});
	}
	
	
	/**
	 * Shows the specified dialog.
	 * 
	 * @param id
	 *            dialog id
	 */
	protected void showDialog(final int id) {
		// When onCreateDialog returns null, nothing is shown and lastDialog keeps its previous
		// value.
		final Dialog dialog = onCreateDialog(id);
		if (dialog != null) {
			lastDialog = dialog;
			dialog.setOwnerActivity(getBaseActivity());
			dialog.show();
		}
	}
	
	
	/**
	 * Convenience method to quickly pop-up a dialog to the user.
	 * 
	 * @param title
	 *            {@link String} resource id of the title of the dialog to display to the user.
	 * @param message
	 *            {@link String} resource id of the message of the dialog to display to the user.
	 */
	protected void showDialog(final int title, final int message) {
		((WelvavexBaseActivity) getBaseActivity()).showDialog(title, message);
	}

	
	/**
	 * Convenience method to quickly pop-up a dialog to the user.
	 * 
	 * @param title
	 *            {@link String} value of the title of the dialog to display to the user.
	 * @param message
	 *            {@link String} value of the message of the dialog to display to the user.
	 */
	protected void showDialog(final String title, final String message) {
		((WelvavexBaseActivity) getBaseActivity()).showDialog(title, message);
	}
	
	/**
	 * Convenience method to display a progress dialog to the user.
	 * 
	 * @param message
	 *            The message to be displayed on the progress dialog.
	 */
	protected void showProgressDialog(final String message) {
		((WelvavexBaseActivity) getBaseActivity()).showProgressDialog(message);
	}
	
	/**
	 * Convenience method to quickly show a toast to the user.
	 * 
	 * @param message
	 *            {@link String} resource id of the message to display to the user.
	 */
	protected void showToast(final int message) {
		((WelvavexBaseActivity) getBaseActivity()).showToast(message);
	}
	
	/**
	 * Convenience method to quickly show a toast to the user.
	 * 
	 * @param message
	 *            {@link String} value of the message to display to the user.
	 */
	protected void showToast(final String message) {
		((WelvavexBaseActivity) getBaseActivity()).showToast(message);
	}
}
