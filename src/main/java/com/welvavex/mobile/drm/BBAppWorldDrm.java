/*
 * License check for App World builds. Unless an earlier keyed check set skipAuhorizationCheck,
 * execute() shows a menu offering a trial, license key entry or closing the app. Choosing the
 * trial, or submitting a key in LicenseKeyForm, starts a background thread. That thread runs
 * isValid(), which uses DrmType's server check. handleActionSequenceFlow then continues the action
 * sequence, shows a DrmNotification, or returns to the menu. The menu reports to this object as a
 * ListEventListener and the key form as a CallbackHandler.
 */
package com.welvavex.mobile.drm;

import com.welvavex.mobile.Application;
import com.welvavex.mobile.actions.ActionSequence;
import com.welvavex.mobile.config.ConfigurationManager;
import com.welvavex.mobile.ui.CallbackHandler;
import com.welvavex.mobile.ui.ListEventListener;
import com.welvavex.mobile.ui.PrimaryListWidget;
import com.welvavex.mobile.ui.resources.ResourceManager;
import com.welvavex.mobile.ui.widgets.drm.DrmNotification;
import com.welvavex.mobile.ui.widgets.drm.LicenseKeyForm;

/**
 * 
 * This class holds all of the BB implementation specific code and
 * the data flow methods
 * 
 * 
 */

public class BBAppWorldDrm extends DrmType implements ListEventListener,
												CallbackHandler{
	/**
	 * These labels are both the visible menu text and the item identifiers that onItemActivated
	 * compares by reference.
	 */
	private final String LABEL_TRY_TRIAL_VERSION = ResourceManager.getString("labelTryTrialVersion");
	private final String LABEL_ENTER_LICENSE_KEY = ResourceManager.getString("labEnterLinceseKey");
	private final String LABEL_CLOSE_APP = ResourceManager.getString("closeLabel");
    
	private PrimaryListWidget drmTryEnterLicenseKeyOptionsMenu;
	private LicenseKeyForm licenseKeyForm;


	private final String DRM_NAME = "BB_APP_WORLD";
	/**
	 * Sent to the server as the trialDuration parameter.
	 */
	private final int DURATION = 7; //7 days trial in App World
	
	
	public BBAppWorldDrm() {
		
		name = DRM_NAME;
		
		// set drm parameters
		parameters.put("trialDuration", new Integer(DURATION).toString());
		// Entries in parameters are appended to the request body by checkAuthorization.
		parameters.put("hardwareId", Application.getPlatformProvider().getDeviceId());
		
		//Initialize drmTryOptionsMenu
		drmTryEnterLicenseKeyOptionsMenu = new DrmTryEnterLicenseKeyOptionsMenu();
		// Menu activations arrive in onItemActivated.
		drmTryEnterLicenseKeyOptionsMenu.setListEventListener(this);
		drmTryEnterLicenseKeyOptionsMenu.setTitle(ResourceManager.getString("labelLicenseKey"));
		drmTryEnterLicenseKeyOptionsMenu.append(new Object[]{LABEL_TRY_TRIAL_VERSION}, LABEL_TRY_TRIAL_VERSION);
		drmTryEnterLicenseKeyOptionsMenu.append(new Object[]{LABEL_ENTER_LICENSE_KEY}, LABEL_ENTER_LICENSE_KEY);
		drmTryEnterLicenseKeyOptionsMenu.append(new Object[]{LABEL_CLOSE_APP}, LABEL_CLOSE_APP);
		
		//Initialize LicenseKeyForm
		licenseKeyForm = new LicenseKeyForm(
                    ResourceManager.getString("licenseInfo"),
                    ConfigurationManager.unlockCode.get(),
                    10,
                    ResourceManager.getString("plsEnterBBAppWorldLicenseKey"),
                    drmTryEnterLicenseKeyOptionsMenu);
		// The key form calls callbackAction on this when a key is submitted; it was given the menu
		// as its previous screen.
		licenseKeyForm.registerCallback(this);
	}
	
    /**
     * Resets cancelled and shows the working screen, then runs the network check off the UI thread
     * so the screen stays responsive.
     */
    private void launchAuhorizationCheckingThread(){
        cancelled = false;
        working.start();
        new Thread(){
            public void run(){
                handleActionSequenceFlow(isValid());
            }
        }.start();        
    }
	
	public boolean callbackAction(Object source, String action) {
		boolean actionTaken = false;
		// Only the key form starts a check; callbacks from other sources return false.
		if(source==licenseKeyForm){
			actionTaken = true;
            launchAuhorizationCheckingThread();
		}
		return actionTaken;
	}
	
	public void execute(ActionSequence sequence) {
		this.sequence = sequence;
		// The skip flag is set by isValid after a valid check with a non-empty unlock code, so
		// licensed users go straight to success.
		if(!ConfigurationManager.skipAuhorizationCheck.get()){
			Application.setWidget(drmTryEnterLicenseKeyOptionsMenu);
		} else {
			listener.success(this);
		}
	}	
	
	/**
	 * The argument is the validity result from isValid. Valid with a message: a notification is
	 * queued after this action and the sequence continues. Invalid with a message: the
	 * notification is shown, then the menu. Valid without a message: success. Invalid without a
	 * message: back to the menu.
	 */
	protected void handleActionSequenceFlow(boolean executedOnce) {

		if(null!=message && message.length() > 0){
			
			if (executedOnce) {
				
				// the authorization check went fine but some message came back:
				// show it after this action and continue.
				DrmNotification notification = new DrmNotification(this, true);

				sequence.addActionAfter(this, notification );				
				
				listener.success(this);
			} else {
				
				// pause so the user can see the message, then return to the Try / Enter options.
				DrmNotification notification = new DrmNotification(this, false, drmTryEnterLicenseKeyOptionsMenu);
				Application.setWidget(notification);
			}
		} else if(executedOnce){
			//If we're continuing and there wasnt a specific message then we can continue without displaying.
			listener.success(this);
		} else {
			//We're pausing but have nothing else to display other then Try / Enter options
			Application.setWidget(drmTryEnterLicenseKeyOptionsMenu);
		}
	}

    public boolean isValid(){
        // Reads the code saved by the key form, or the empty code set for a trial.
        unlockCode = ConfigurationManager.unlockCode.get();
        
        boolean valid = checkAuthorization();
		// A trial (empty code) never sets the skip flag, so trial users see the menu again on the
		// next start.
		if(valid && unlockCode.length()>0){
			ConfigurationManager.skipAuhorizationCheck.set(true);
		}
		return valid;
    }
    
	///////////////////////////////////////////////////////////////
	// -- Menu listener 
	///////////////////////////////////////////////////////////////
	public void onItemActivated() {
		// Reference comparison against the label objects used as identifiers in the constructor.
		if(LABEL_TRY_TRIAL_VERSION == drmTryEnterLicenseKeyOptionsMenu.getSelectedIdentifier()){
			
			//set unlock code to empty string.
			ConfigurationManager.unlockCode.set("");
			launchAuhorizationCheckingThread();
			
		}else if(LABEL_ENTER_LICENSE_KEY == drmTryEnterLicenseKeyOptionsMenu.getSelectedIdentifier()){
			
			//external licensing access
			String attr = Application.getPlatformProvider().getAppLicenseKey(Application.getInstance().getName());
			
			// A platform-provided key is used only when no code is stored, so a key the user typed
			// earlier is not overwritten.
			if(ConfigurationManager.unlockCode.get().length()==0 && attr!=null && attr.length()>0)
				ConfigurationManager.unlockCode.set(attr);
			
			Application.setWidget(licenseKeyForm);
			
		}else if(LABEL_CLOSE_APP == drmTryEnterLicenseKeyOptionsMenu.getSelectedIdentifier()){
			Application.close();
		}
	}
	public void onItemSelected() {
	}
	
	public void onItemUnselected() {
		
	}
	
	private class DrmTryEnterLicenseKeyOptionsMenu extends PrimaryListWidget{
		public DrmTryEnterLicenseKeyOptionsMenu() {
			super(1, false, null);
		}
		
	}
}
