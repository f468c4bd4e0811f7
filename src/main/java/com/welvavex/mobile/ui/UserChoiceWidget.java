/*
 * Shows a modal alert whose single choices vector mixes check boxes and named choice buttons, and
 * reports the user's picks to a UserChoiceListener. paint lays out the check boxes in a column and
 * then wraps the buttons into rows below them. It also rebuilds one touch region per item. Key and
 * pointer handlers move currentChoiceIndex, which paint reads for highlighting, and then act on
 * that item: a choice notifies the listener and closes the dialog, while a check box toggles and
 * reports its new state.
 */
package com.welvavex.mobile.ui;

import com.welvavex.mobile.Application;
import com.welvavex.mobile.UserChoiceListener;
import com.welvavex.mobile.keys.Keys;
import com.welvavex.mobile.ui.widgets.CheckBoxWidget;

import java.util.Vector;

/**
 * Similar to AlertWidget, this dialog displays a message to the user and 
 * prompts for what selection is appropriate from a list on the bottom. 
 */
public class UserChoiceWidget extends AlertWidget {
	/**
	 * Choice pairs a display name with an opaque identifier, and both are handed back to the
	 * listener through userSelected.
	 */
	public class Choice {
		public String choiceName;
		public Object identifier;
		
		public Choice(String name, Object ident) {
			choiceName = name;
			identifier = ident;
		}
	}
	
	private UserChoiceListener listener;
	/**
	 * Touch regions are cleared and refilled on every paint, all check boxes first and then all
	 * buttons, so hit tests only match what was last drawn.
	 */
	private Vector touchRegions = new Vector();

	/**
	 * Index into choices shared by paint, the key handler and the pointer handlers; it starts at
	 * the first element.
	 */
	private int currentChoiceIndex = 0;
	
	public UserChoiceWidget(String title, String message,
						UserChoiceListener listener) 
	{
		super (title, message, false);
		this.setStandardAlertWidget(false);
		this.listener = listener;
		// paint sizes the box from wF, so with maxWidth 300 the box is 240 wide.
		wF = 0.8;
	}

	/**
	 * Matches names case-insensitively and returns the first check box added under that name, or
	 * null when none matches.
	 */
	private CheckBoxWidget getcheckBoxByName(String name)
	{
		for (int i=0; i < choices.size(); i++)
		{
			Object obj = choices.elementAt(i);
			if (obj instanceof CheckBoxWidget)
			{
				CheckBoxWidget cw = (CheckBoxWidget)obj;
				if (cw.getCheckboxName().equalsIgnoreCase(name))
					return cw;
			}
		}
		
		return null;
	}
	/**
	 * Add checkBoxes below the title
	 */
	public void addCheckBoxes(String name, String parent, boolean selected){
		CheckBoxWidget cw = new CheckBoxWidget(name);
		cw.setChecked(selected);
		choices.addElement(cw);
		
		if (parent != null)
		{
			// The parent must already have been added; otherwise the lookup returns null and that
			// null is passed as the parent.
			CheckBoxWidget parentCW = getcheckBoxByName(parent);
			cw.setParentCheckBox(parentCW);
		}
	}
	
	public void addChoice(String choiceName, Object identifier) {
		choices.addElement(new Choice(choiceName, identifier));
	}
	
	public Vector getChoices() {
		// Returns the widget's own vector, so changes made through it show up on the next paint.
		return choices;
	}

	public UserChoiceListener getListener() {
		return listener;
	}

	public LayoutInfo paint(GraphicsWrapper graphics, int left, int top,
								int maxWidth, int maxHeight) {
		
		super.paint(graphics,left,top,maxWidth,maxHeight);
		
		int totalWidth = 0;
		int maxCheckBoxWidth = 0;
		
		boxWidth = (int)(maxWidth * wF);
		touchRegions.removeAllElements();
		
		for (int i=0; i < choices.size(); i++){
			Object obj = choices.elementAt(i);
			if (obj instanceof CheckBoxWidget){
				CheckBoxWidget cb = (CheckBoxWidget)obj;
				String choiceName = cb.getCheckboxName();
				maxCheckBoxWidth = Math.max(maxCheckBoxWidth, cb.getWidth());
			}
		}
		
		//Check box positioning
		int x = boxX + boxWidth/3 - maxCheckBoxWidth /2 - 3;
		int y = currentY;
		
		for (int i=0; i < choices.size(); i++){
			Object obj = choices.elementAt(i);
			if (obj instanceof CheckBoxWidget){
				
				CheckBoxWidget cb = (CheckBoxWidget)obj;
				String choiceName = cb.getCheckboxName();
				
				boolean highlighted = (i == currentChoiceIndex);
				
				cb.paint(graphics,x,y,maxWidth,cb.getHeight()+3);
				
				if (highlighted)
					graphics.drawRect(x-2,y-2,cb.getWidth()+6, cb.getHeight()+3);
				
				int gap = 3 * 2;
				// The hit area is 6 wider and 3 taller than the check box, so for example a 100x20
				// box gets a 106x23 region.
				TouchRegion region = new TouchRegion(x, y, cb.getWidth()+gap, cb.getHeight()+gap/2);
				touchRegions.addElement(region);
				y += cb.getHeight() + 3;
			}
			
		}
		
		for (int i=0; i < choices.size(); i++){
			
			Object obj = choices.elementAt(i);
			
			if (obj instanceof Choice){
				Choice choice = (Choice)obj;
				String choiceName = choice.choiceName;
				totalWidth += buttonFont.stringWidth(choiceName) + horizontalPadding * 2;
			}
			
		}
		
		//Button positioning, below the check boxes
		int xOffset = Math.abs(boxWidth - totalWidth);
		String lastButton = null;
		
		x = 0;
		
		x += boxX + xOffset/3;
		
		drawButton(null, buttonFont, "test", x, y, true);
		
		if(x < boxX + highlightExtra + horizontalPadding)
			x = boxX + highlightExtra + horizontalPadding;
		
		for (int i=0; i < choices.size(); i++){
			Object obj = choices.elementAt(i);
			if (obj instanceof Choice){
				
				Choice choice = (Choice)obj;
				String choiceName = choice.choiceName;
				
				// Advances past the previous button's text plus four paddings, so spacing depends
				// on the previous label, not the current one.
				if(lastButton != null)
					x += buttonFont.stringWidth(lastButton) + horizontalPadding * 4;
				
				// When the label would cross the box's right edge, the button moves down one row;
				// if it is the vector's last element it is centred, e.g. text 60 in a 240 box
				// starts at boxX + 90.
				if(x + buttonFont.stringWidth(choiceName) > boxX + boxWidth){
					
					y += button_h + 3;
					x = boxX + xOffset/3;
					
					if(i == (choices.size() - 1))
						x = boxX + (boxWidth - buttonFont.stringWidth(choiceName))/2;
					
				}
				
				boolean highlighted = (i == currentChoiceIndex);
				drawButton(graphics, buttonFont, choiceName, x, y, highlighted);
				
				TouchRegion region = new TouchRegion(x, y, button_w, button_h);
				touchRegions.addElement(region);
				lastButton = ((Choice)obj).choiceName;
			}
			
		}
		
		return new LayoutInfo(left, currentY + top, maxWidth, maxHeight - currentY * 2);
	}
	
	public void setListener(UserChoiceListener listener) {
		this.listener = listener;
	}

	/**
	 * Every key is consumed, because the method always returns true. With an empty choices vector,
	 * select calls elementAt(0) and throws.
	 */
	public boolean widgetKeyPressed(int keyCode) {

		if (keyCode == Keys.KEY_CODE_SELECT.keyCode)
		{
			if (listener != null)
			{
				if(choices.elementAt(currentChoiceIndex) instanceof Choice){
					
					Choice choice = (Choice)choices.elementAt(currentChoiceIndex);
					
					// For a choice named Publish in any case, each check box's state is reported
					// before userSelected, so the listener has the selections when it handles the
					// choice.
					if(choice.choiceName.equalsIgnoreCase("Publish"))
					{
						for(int i=0; i < choices.size(); i++)
						{
							Object obj = choices.elementAt(i);
							if(obj instanceof CheckBoxWidget)
							{
								CheckBoxWidget cb = (CheckBoxWidget)obj;
								listener.userCheckBoxSelections(cb.getCheckboxName(), cb.isChecked());
							}
						}
					}
					
					listener.userSelected(choice.choiceName, choice.identifier);
					Application.getApplicationContainer().closeModalDialog(this);
					
				}
				
				else if(choices.elementAt(currentChoiceIndex) instanceof CheckBoxWidget){
					
					CheckBoxWidget cw = (CheckBoxWidget)choices.elementAt(currentChoiceIndex);
					// A check box toggles only if it is enabled and its parent is checked;
					// otherwise select does nothing and the dialog stays open.
					if(cw.isEnabled() &&  cw.isParentChecked())
					{
						cw.toggle();
						listener.userCheckBoxSelections(cw.getCheckboxName(), cw.isChecked());
					}
					
				}
				
			}
				
		}
		else if(keyCode == Keys.KEY_CODE_LEFT.keyCode){
			// Wraps around: with three items, left from index 0 goes to 2, and right from 2 goes
			// back to 0.
			currentChoiceIndex--;
			if(currentChoiceIndex < 0)
				currentChoiceIndex = choices.size() - 1;
			Application.getApplicationContainer().repaint();
		}
		else if(keyCode == Keys.KEY_CODE_RIGHT.keyCode){
			currentChoiceIndex++;
			if(currentChoiceIndex >= choices.size())
				currentChoiceIndex = 0;
			Application.getApplicationContainer().repaint();
		}
		else if(keyCode == Keys.KEY_CODE_BACK.keyCode){
			Application.getApplicationContainer().closeModalDialog(this);
		}
		
		return true;
	}

	/**
	 * The region's position is used directly as an index into choices, so it only lines up when
	 * every check box was added before any choice.
	 */
	public boolean widgetPointerActivated(int x, int y) {
		boolean eventHandled = false;
		boolean line = false;

		TouchRegion region = null;
		for(int i = 0; i < touchRegions.size() && line == false; i++) {
			region = (TouchRegion) touchRegions.elementAt(i);
			
			if(region != null && region.contains(x, y)) {
				eventHandled = true;
				currentChoiceIndex = i;
				
				//Only notify when a listener is set
				if(listener != null) {
				
					if(choices.elementAt(currentChoiceIndex) instanceof Choice){
						Choice choice = (Choice)choices.elementAt(currentChoiceIndex);
						
						if(choice.choiceName.equalsIgnoreCase("Publish"))
						{
							for(int k = 0; k < choices.size(); k++)
							{
								Object obj = choices.elementAt(k);
								if(obj instanceof CheckBoxWidget)
								{
									CheckBoxWidget cb = (CheckBoxWidget)obj;
									listener.userCheckBoxSelections(cb.getCheckboxName(), cb.isChecked());
								}
							}
						}
						listener.userSelected(choice.choiceName, choice.identifier);
					}
					else if(choices.elementAt(currentChoiceIndex) instanceof CheckBoxWidget){
						
						CheckBoxWidget cw = (CheckBoxWidget)choices.elementAt(currentChoiceIndex);
						if(cw.isEnabled() &&  cw.isParentChecked())
						{
							cw.toggle();
							listener.userCheckBoxSelections(cw.getCheckboxName(), cw.isChecked());
						}
						
					}
				}
				
				Application.getPlatformProvider().generateTactileFeedback();
				Application.repaint();
				// Any hit closes the dialog, including a check box toggle and the case with no
				// listener set.
				Application.getApplicationContainer().closeModalDialog(this);
				break;
			}
		}

		return eventHandled;
	}

	/**
	 * A press only moves the highlight to the touched item; no listener call happens until
	 * activation.
	 */
	public boolean widgetPointerPressed(int x, int y) {
		boolean eventHandled = false;
		boolean line = false;
		
		TouchRegion region = null;
		for(int i = 0; i < touchRegions.size() && line == false; i++) {
			region = (TouchRegion) touchRegions.elementAt(i);
			
			if(region != null && region.contains(x, y)) {
				eventHandled = true;
				currentChoiceIndex = i;
				Application.getPlatformProvider().generateTactileFeedback();
				Application.repaint();
				break;
			}
		}
		
		
		return eventHandled;
	}
}
