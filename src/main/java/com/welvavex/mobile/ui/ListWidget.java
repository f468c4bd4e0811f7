/*
 * Shows a list of choices and turns touches and key presses into selection changes and
 * activations. getRowIndex maps a point to a row, which touch handling either selects or, when it
 * is already selected, activates through the ListEventListener. Keys move the highlight with up
 * and down actions and activate on select, and the application is repainted whenever input is
 * captured.
 */
package com.welvavex.mobile.ui;

import com.welvavex.mobile.Application;
import com.welvavex.mobile.keys.Keys;

/**
 * The ListWidget is used wherever a List of choices needs to be displayed.
 */
public class ListWidget extends List implements Widget {
	
    /**
     * Sentinel returned by getRowIndex for a visible row that cannot be selected; NOT_ON_LIST
     * marks a point outside every visible row.
     */
    public static int NOT_SELECTABLE = -1;
    public static int NOT_ON_LIST = -2;
    protected String title = "";
    protected boolean active = false;
    private ListEventListener listListener;
    
	
	public ListWidget(int style, boolean autoSize) {
		super(style, autoSize);
	}
	
    /**
     * The container argument is unused, so construction is the same as the two-argument form.
     */
    public ListWidget(ApplicationContainer applicationContainer, int style, boolean autoSize) {
        this (style, autoSize);
    }
    
    /**
     * Returns the row that the specified coordinates are located at.
     * 
     * @param x the x coordinate
     * @param y the y coordinate
     * @return the row index that the coordinates are located at or 
     * ListWidget.NOT_SELECTABLE or ListWidget.NOT_ON_LIST
     */
    public int getRowIndex(int x, int y) {
    	int row = ListWidget.NOT_ON_LIST;
    	
    	if (getRegions() != null) {
    		for (int i = 0; i < getRegions().size(); i++) {
    			TouchRegion tr = (TouchRegion)getRegions().elementAt(i);
    			// Region i is matched to row i, and the first visible row whose region holds the
    			// point decides the result; hidden rows are skipped, so the search goes on past
    			// them.
    			if (tr.contains(x, y)) {
    				if (!isVisible(i)) {
    					continue;
    				}
    				if (isSelectable(i)) {
    					row = i;
    				} else {
    					row = ListWidget.NOT_SELECTABLE;
    				}
    				break;
    			}
    		}
    	}
    	
    	return row;
    }
    
    /**
     * Gets the title
     * 
     * @return the title
     */
    public String getTitle() {
        return title;
    }
    
    public boolean isActive() {
		return active;
	}
	
	protected boolean pressed(int x, int y) {
        boolean handled = false;
        int row;
        
        row = getRowIndex(x, y);
        // A touch on a non-selectable row is reported as handled so it goes no further, even
        // though nothing changes.
        if (row == NOT_SELECTABLE) {
        	handled = true;
        } else if (row != ListWidget.NOT_ON_LIST) {
        	// Touching the already selected row activates it. With no listener the select key is
        	// tried instead, which this class does not capture but a subclass such as
        	// MultiListWidget can.
        	if (row == getSelectedIndex()) {
        		if (listListener != null) {
            		listListener.onItemActivated();
            		handled = true;
            	} else if (!handled && widgetKeyPressed(Keys.KEY_CODE_SELECT.keyCode)) {
            		handled = true;
            	} else {
                	Application.repaint();
            	}
            } else {
        		setSelectedIndex(row);
        		Application.repaint();
        		handled = true;
        	}
        }
        
        return handled;
    }

    public boolean scrollPointerActivated(int x, int y) {
        return pressed(x, y);
	}

	public boolean scrollPointerDragged(int x, int y) {
    	return true;
    }

    /**
     * Pressing selects a selectable row with tactile feedback, so a later activation at the same
     * point finds it selected and activates it.
     */
    public boolean scrollPointerPressed(int x, int y) {
        boolean handled = false;
        int row = getRowIndex(x, y);
        
        if (row != ListWidget.NOT_SELECTABLE && row != ListWidget.NOT_ON_LIST) {
		    Application.getPlatformProvider().generateTactileFeedback();
        	
        	setSelectedIndex(row);
        	Application.repaint();
        	handled = true;
        }
        return handled;
    }

    public boolean scrollPointerReleased(int x, int y) {
        return true;
    }

    public void setActive(boolean active) {
    	this.active = active;
    	if (!this.active) {
    		// Deactivating clears the highlight, and activating with nothing selected highlights
    		// the first row.
    		setSelectedIndex(DEFAULT_UNSELECTED_INDEX);
    		Application.repaint();
    	} else if (getSelectedIndex() == DEFAULT_UNSELECTED_INDEX) {
    		setSelectedIndex(0);
    	}
	}

	public void setListEventListener(ListEventListener listListener) {
		this.listListener = listListener;
	}
	
	/**
     * Sets the title
     * 
     * @param title the title
     */
    public void setTitle(String title) {
        this.title = title;
    }
	
	public boolean widgetKeyPressed(int keyCode) {
		boolean captured = false;
		
		if(keyCode == Keys.KEY_CODE_UP.keyCode || keyCode == Keys.KEY_CODE_LEFT.keyCode) {
			captured=upAction();
		} else if(keyCode == Keys.KEY_CODE_DOWN.keyCode || keyCode==Keys.KEY_CODE_RIGHT.keyCode){
			captured=downAction();
		} else if(keyCode == Keys.KEY_CODE_SELECT.keyCode && listListener != null) {
			captured=true;
			listListener.onItemActivated();	
		} 
		if(captured){
			Application.repaint();
		}
		return captured;
	}

	public boolean widgetKeyRepeated(int keyCode) {
		return widgetKeyPressed(keyCode);
	}
	
	public boolean widgetKeyReleased(int keyCode) {
		return false;
	}
}
