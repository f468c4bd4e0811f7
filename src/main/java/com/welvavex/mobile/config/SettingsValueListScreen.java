package com.welvavex.mobile.config;

import com.welvavex.mobile.Application;
import com.welvavex.mobile.keys.Keys;
import com.welvavex.mobile.ui.ContextMenu;
import com.welvavex.mobile.ui.ListWidget;
import com.welvavex.mobile.ui.MenuListener;
import com.welvavex.mobile.ui.PopupMenu;
import com.welvavex.mobile.ui.PrimaryWidget;
import com.welvavex.mobile.ui.Widget;
import com.welvavex.mobile.ui.WidgetHandler;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * SettingsValueListScreen can be launched from an item on a
 * SettingScreen to allow a user to select a particular value for
 * that setting from list.
 * 
 */
public abstract class SettingsValueListScreen extends ListWidget implements PopupMenu, PrimaryWidget
{
	/**
	 * The container for the values for this list
	 */
	protected Hashtable values;
	
	/**
	 * The setting represented by this screen. Will have its value
	 * set when an item is selected.
	 */
	protected ConfigurationItem configItem;
	
	/**
	 * The value of the setting when the screen was created, used to
	 * preselect the matching list entry.
	 */
	private String originalValue;
	
	/**
	 * Primary widget to which we return back to when 'back' is called. 
	 */
	private PrimaryWidget back;
	
	/**
	 * The widget handler that launched this screen, if any.
	 */
	private Widget widgetHandler;
	
	/**
	 * Construct a new screen to represent a list of values for a
	 * particular configuration setting.
	 * 
	 * @param back the parent widget to which we should return to 
	 * when this screen is done
	 * @param e the configuration setting that requested to see our list
	 * @param s the name of this list
	 * @param v the values for this list, as described by the keys of 
	 * the Hashtable
	 */
	public SettingsValueListScreen(PrimaryWidget back, ConfigurationItem e,
			String s, Hashtable v) {
		// Hashtable keys are the row labels and the values are the strings written to the setting.
		// Rows follow Hashtable enumeration order, so a row index only maps back to a value
		// through its label.
		super(1, false);
		setTitle(s);
		
		this.back = back;
		configItem = e;
		values = v;
		Enumeration en = values.keys();
        // toString returns the raw stored string, so an encrypted setting is compared in its
        // stored form.
        originalValue = e.toString();
		int i = 0;
		while(en.hasMoreElements()){
			String v1 = en.nextElement().toString();
			this.append(new Object[]{v1}, null);
			// If several values match, the last one enumerated stays selected. If none match, the
			// list's own default selection is kept.
			if(values.get(v1).toString().equals(originalValue)){
				setSelectedIndex(i);
			}
			i++;
		}
	}
	
	/**
     * All ListWidget Forms can have a popup menu that contains
     * actions specific to this display. Add menu items to the menu
     * that will be displayed on this screen.
     * 
     * @see com.welvavex.mobile.ui.PopupMenu#addMenuItems(com.welvavex.mobile.ui.ListWidget)
     */
    public void addMenuItems(ListWidget menu) {
        
        // Each label is also used as its item's cookie. menuItemSelected returns 0 for every item.
        menu.append(new Object[] {MenuListener.DEFAULT_BACK_LABEL}, 
			MenuListener.DEFAULT_BACK_LABEL);
        
        menu.append(new Object[] {MenuListener.DEFAULT_SAVE_LABEL}, 
			MenuListener.DEFAULT_SAVE_LABEL);
    }

	/**
     * @see com.welvavex.mobile.ui.PrimaryWidget#back()
     */
    public void back() {

    	// With no back target, the screen stays displayed.
    	if( back != null) {
    		Application.setWidget(back);
    	}
    }

	/**
	 * @see com.welvavex.mobile.ui.Widget#forceWidgetToggleDisplay()
	 */
	public boolean forceWidgetToggleDisplay() {
		return false;
	}

	/**
     * @see com.welvavex.mobile.ui.PrimaryWidget#getBackText()
     */
    public String getBackText()
    {
        return MenuListener.DEFAULT_BACK_LABEL;
    }

    /**
	 * @see com.welvavex.mobile.ui.PrimaryWidget#getCenterSoftkeyText()
	 */
	public String getCenterSoftkeyText() {
		return "";
	}

	/**
	 * @see com.welvavex.mobile.ui.Widget#getContextMenu()
	 */
	public com.welvavex.mobile.ui.ContextMenu getContextMenu() {
		return null;
	}

	/**
	 * @see com.welvavex.mobile.ui.PrimaryWidget#getMenu()
	 */
	public PopupMenu getMenu()
	{
		return null;
	}

	public String getMenuLabel() {
		return null;
	}

	public Widget getWidgetHandler() {
		return widgetHandler;
	}

	public int menuItemSelected(int id, Object cookie) {
		return 0;
	}

	/**
	 * @see com.welvavex.mobile.ui.PrimaryWidget#showMenuBar()
	 */
	public boolean showMenuBar() {
		return true;
	}

	/**
	 * @see com.welvavex.mobile.ui.PrimaryWidget#showTitle()
	 */
	public boolean showTitle() {
		return true;
	}
	
	/**
	 * @see com.welvavex.mobile.ui.ListWidget#widgetKeyPressed(int)
	 */
	public boolean widgetKeyPressed(int keyCode) {
		// Select is acted on only when the list did not already consume the key.
		boolean handled = super.widgetKeyPressed(keyCode);
	
		if(!handled){
			if(keyCode == Keys.KEY_CODE_SELECT.keyCode)
			{
				// The selected row's label is looked up to get its value. Writing through
				// setStringValue means no subclass set(), such as validation or encryption, is
				// run. The handler is told before back() switches widgets.
				configItem.setStringValue(values.get(getValue(getSelectedIndex(),0))
					.toString());
				
				// if this screen was launched by a widget handler, tell it that
				// we have closed
				if( widgetHandler != null ){
					((WidgetHandler)widgetHandler).closed(this);
				}
				
				// go back to whatever launched this screen:
				back();				
				handled = true;
			}
		}
		return handled;
	}
	
	/**
	 * @see com.welvavex.mobile.ui.Widget#setWidgetHandler(com.welvavex.mobile.ui.Widget)
	 */
	public void setWidgetHandler(Widget widgetHandler) {
		this.widgetHandler = widgetHandler;
	}
}
