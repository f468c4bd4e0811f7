package com.welvavex.mobile.android.dialogs;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welvavex.mobile.android.ITripEditActivity;
import com.welvavex.mobile.android.OutdoorsApplication;
import com.welvavex.mobile.android.OutdoorsBaseActivity;
import com.welvavex.mobile.android.WelvavexFragment;

/**
 * Abstract class intended to encapsulate behavior for a fragment that provides OK/Cancel buttons
 * and forwards the respective result types to the calling activity.  Subclasses should implement
 * customizable behavior in okButtonClicked(), cancelButtonClicked(), and setupViews().
 *
 */
public abstract class DialogActivityFragment extends WelvavexFragment {
    /**
     * These are passed to setResult. They differ from Activity.RESULT_OK (-1) and RESULT_CANCELED
     * (0), so callers must compare against these constants.
     */
    public final static int DIALOG_OK = 1;
    public final static int DIALOG_CANCEL = 2;

    /**
     * The hosting activity must implement this, because onActivityCreated casts to it and would
     * throw ClassCastException otherwise.
     */
    public interface DialogActivityContainer {
        public void configureOKButton(String title);
        public void configureCancelButton(String title);
        public void configureOtherButton(String title);
        public void configureOtherButton(int iconId, String title);
        public void setTitle(String title);
    }

    public void cancelButtonClicked() {
        getActivity().setResult(DIALOG_CANCEL);
        getActivity().finish();
    }

    public abstract void configureContainer(DialogActivityContainer container);

    protected abstract int dialogLayout();
    
    /**
     * These casts hold only when the host activity and application are of those types.
     */
    protected OutdoorsBaseActivity getOutdoorsActivity() {
    	return (OutdoorsBaseActivity) getActivity();
    }
    
    protected OutdoorsApplication getOutdoorsApplication() {
    	return (OutdoorsApplication) getActivity().getApplication();
    }
    
    protected ITripEditActivity getTripEditActivity() {
    	return (ITripEditActivity) getActivity();
    }

    /**
     * Override to extract any special configuration info desired from standard
     * activity extras bundle. 
     *
     * @param extras
     */
    public void initFromActivityExtras(Bundle extras) {

    }

    public void okButtonClicked() {
        getActivity().setResult(DIALOG_OK);
        getActivity().finish();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The container is configured before setupViews runs, and the fragment's view already
        // exists from onCreateView.
        configureContainer(((DialogActivityContainer) getActivity()));

        setupViews();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view itself.
        return inflater.inflate(dialogLayout(), container, false);
    }

    public void otherClicked() {}

    /**
     * Subclasses should implement to configure any desired functionality for
     * views in the fragment.
     */
    protected void setupViews() {

    }

    /**
     * Uses a FragmentTransaction to add a DialogFragment. This Dialog will be
     * displayed with the Activity.
     * 
     * @param dialog
     *            the DialogFragment to be shown
     */
    protected void showDialog(DialogFragment dialog) {
        showDialog(dialog, "dialog");
    }

    /**
     * Uses a FragmentTransaction to add a DialogFragment without a title. This
     * Dialog will be displayed with the Activity.
     * 
     * @param dialog
     *            the DialogFragment to be shown
     * @param id
     *            the id of the dialog
     */
    protected void showDialog(DialogFragment dialog, String id) {
        // The style must be set before show(). A theme of 0 keeps the default theme.
        dialog.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        dialog.show(getFragmentManager(), id);
    }

}
