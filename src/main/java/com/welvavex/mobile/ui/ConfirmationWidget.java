/*
 * Shows an alert with Yes and No buttons and reports the choice, with the confirmAction tag, to an
 * IConfirmationListener. The alertYesSelected and alertNoSelected flags are shared by the key and
 * pointer handlers and read by paint to highlight a button. paint places both buttons and rebuilds
 * their touch regions, which the pointer handlers test, so touch input only works after a first
 * paint.
 */
package com.welvavex.mobile.ui;

import com.welvavex.mobile.Application;
import com.welvavex.mobile.IConfirmationListener;
import com.welvavex.mobile.config.ConfigurationManager;
import com.welvavex.mobile.keys.Keys;
import com.welvavex.mobile.ui.resources.ResourceManager;

/**
 * { @link AlertWidget } which has both a "Yes" and a "No"
 * A @link com.welvavex.mobile#IConfirmationListener listener 
 * is setup to take action upon either of those selections.
 */
public class ConfirmationWidget extends AlertWidget {
	protected int no_x = 0;
	protected int no_y = 0;
	protected int yes_x = 0;
	protected int yes_y = 0;
	private String noText = ResourceManager.getString("no");
	private String yesText = ResourceManager.getString("yes");
	private IConfirmationListener listener;
	private String confirmAction;
	/**
	 * Set by a press or an arrow key, and cleared after every pointer activation.
	 */
	private boolean alertYesSelected; // on the fly
	private boolean alertNoSelected; // on the fly
	/**
	 * Null until paint first runs, which is why each pointer handler checks for null before
	 * calling contains.
	 */
	private TouchRegion yes_Region;
	private TouchRegion no_Region;
	
	/**
	 * Creates an alert widget with a "Yes" and a "No"
	 * @param title the title for the widget
	 * @param text the text for the widget
	 * @param listener where to send confirmation feedback
	 * @param confirmAction call-back action ("tag")
	 */
	public ConfirmationWidget(String title, String text, IConfirmationListener listener, String confirmAction) {
		super(title, text, false);
		setStandardAlertWidget(false);
		this.listener = listener;
		this.confirmAction = confirmAction;
		// With autoSelect on, Yes starts selected; otherwise neither button starts highlighted.
		if (ConfigurationManager.autoSelect.get()) {
			alertYesSelected = true;
			alertNoSelected = !alertYesSelected;
		}
	}
	
    
	
	/**
	 * @return call-back action ("tag")
	 */
	public String getConfirmAction() {
    	return confirmAction;
    }
	public IConfirmationListener getListener() {
    	return listener;
    }
	
	public String getNoText() {
    	return noText;
    }
	
	public String getYesText() {
    	return yesText;
    }
	public LayoutInfo paint(GraphicsWrapper g, int x, int y, int width, int height) {
    	// The height passed up is widened by 2*highlightExtra, and the same highlightExtra offset
    	// places the buttons below currentY, leaving room for the highlight.
    	super.paint(g, x, y, width, height + 2* highlightExtra);
		
		int w = buttonFont.stringWidth(yesText) + 2*horizontalPadding;
		int h = buttonFont.getHeight() + 2*verticalPadding;
		// s is the width left after both buttons, and a third of it goes before each button,
		// leaving the last third on the right; for boxWidth 200 and both labels padding out to 40,
		// s is 120, so Yes sits at boxX+40 and No at boxX+120.
		int s = boxWidth - (buttonFont.stringWidth(yesText) + 2*horizontalPadding) 
									- (buttonFont.stringWidth(noText) + 2* horizontalPadding);
		yes_x= boxX + ((s/3));
		yes_y = currentY + highlightExtra;
		drawButton(g, buttonFont, yesText, yes_x, yes_y, w, h, alertYesSelected);
		
		// Regions are rebuilt on every paint from the current coordinates, but sized by the
		// inherited button_w and button_h rather than w and h.
		yes_Region = new TouchRegion(yes_x, yes_y, button_w, button_h);
		no_x= boxX + ((s/3)) + buttonFont.stringWidth(yesText) + 2*horizontalPadding + ((s/3));
		no_y = currentY + highlightExtra;
		drawButton(g, buttonFont, noText, no_x, no_y, w, h, alertNoSelected);
		no_Region = new TouchRegion(no_x, no_y, button_w, button_h);
		
		return new LayoutInfo(x, currentY + y, width, height - 2*currentY + highlightExtra*2);
    }
	
	
	
    
	/**
	 * Sets the call-back action ("tag")
	 * @param confirmAction call-back action ("tag")
	 */
	public void setConfirmAction(String confirmAction) {
    	this.confirmAction = confirmAction;
    }
	
	/**
	 * Sets where to send confirmation feedback
	 * @param listener where to send confirmation feedback
	 */
	public void setListener(IConfirmationListener listener) {
    	this.listener = listener;
    }
	
	public void setNoText(String noText) {
    	this.noText = noText;
    }
	
	public void setYesText(String yesText) {
    	this.yesText = yesText;
    }
    
    /**
     * Key choices live in the inherited alertOkSelected: left sets it true, right sets it false,
     * and select hands it to the listener before resetting the selection to Yes and closing. Back
     * closes without notifying the listener. Every key returns true.
     */
    public boolean widgetKeyPressed(int keyCode) {
    	if (keyCode == Keys.KEY_CODE_SELECT.keyCode) {
    		if (listener != null){
    			listener.confirmAction(alertOkSelected, confirmAction);
    		}
			alertOkSelected = true;
			alertYesSelected = true;
			alertNoSelected = !alertYesSelected;
			Application.getApplicationContainer().closeModalDialog(this);
    	} else if (keyCode == Keys.KEY_CODE_BACK.keyCode) {
    		alertOkSelected = true;
    		Application.getApplicationContainer().closeModalDialog(this);
    	} else if (keyCode == Keys.KEY_CODE_LEFT.keyCode){
    		alertOkSelected = true;
    		alertYesSelected = true;
			alertNoSelected = !alertYesSelected;
			Application.getApplicationContainer().repaint();
    		
    	} else if (keyCode == Keys.KEY_CODE_RIGHT.keyCode) {
    		alertOkSelected = false;
			alertNoSelected = true;
			alertYesSelected = !alertNoSelected;
			Application.getApplicationContainer().repaint();
    	}
    	return true;
    }
	
    
    /**
     * An activation confirms only when the other button is not selected: after a press on Yes,
     * activating Yes reports true, and after a press on No, activating No finds alertYesSelected
     * false and reports false. Without a listener the dialog stays open. Both flags are cleared
     * either way.
     */
    public boolean widgetPointerActivated(int x, int y) {
    	boolean handled = false;
		if ((yes_Region != null) && yes_Region.contains(x, y)) {
			if (alertNoSelected) {
				alertNoSelected = false;
				Application.getApplicationContainer().refreshMenu();
				Application.repaint();
			} else {
				if (listener != null){
					listener.confirmAction(alertYesSelected, confirmAction);
					Application.getApplicationContainer().closeModalDialog(this);
				}
			}
			handled = true;
			
		} else if ((no_Region != null)&&(no_Region.contains(x, y))) {
			if (alertYesSelected) {
				alertYesSelected = false;
				Application.getApplicationContainer().refreshMenu();
				Application.repaint();
			} else {
				if (listener != null){
					listener.confirmAction(alertYesSelected, confirmAction);
					Application.getApplicationContainer().closeModalDialog(this);
				}
			}
			handled = true;
			
		}
		
		alertNoSelected = false;
		alertYesSelected = false;
		
		return handled;
    }
    
    
    
    /**
     * Drags inside either button are consumed but change no selection.
     */
    public boolean widgetPointerDragged(int x, int y) {
		return ((yes_Region != null)&&yes_Region.contains(x, y))||((no_Region != null)&&no_Region.contains(x, y));
    }

	/**
	 * A press selects the touched button, clears the other and triggers tactile feedback; presses
	 * outside both buttons return false.
	 */
	public boolean widgetPointerPressed(int x, int y) {
		boolean handled = false;
		if ((yes_Region != null)&&yes_Region.contains(x, y)) {
			alertYesSelected = true;
			alertNoSelected = false;
			handled = true;
			Application.getPlatformProvider().generateTactileFeedback();
			Application.repaint();
		} else if ((no_Region != null)&&no_Region.contains(x, y)) {
			alertYesSelected = false;
			alertNoSelected = true;
			handled = true;
			Application.getPlatformProvider().generateTactileFeedback();
			Application.repaint();
		} 
		return handled;
	}
	
	public boolean widgetPointerReleased(int x, int y) {
    	return ((yes_Region != null)&&yes_Region.contains(x, y))||((no_Region != null)&&no_Region.contains(x, y));
    }

    
}
