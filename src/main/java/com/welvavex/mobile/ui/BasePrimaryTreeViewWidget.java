/*
 * A tree-view screen that acts as a primary widget with a fixed title, the default back label and
 * no menus. back returns the application to the widget given at construction.
 */
package com.welvavex.mobile.ui;

import com.welvavex.mobile.Application;

public class BasePrimaryTreeViewWidget extends TreeView implements PrimaryWidget {

	protected PrimaryWidget back;
	private String title;
	
	public BasePrimaryTreeViewWidget(PrimaryWidget back, String title){
		this.back = back;
		this.title = title;
	}

	public void back() {
		// With no previous widget, back does nothing.
		if(back != null){
			Application.setWidget(back);
		}
	}

	public String getBackText() {
		return MenuListener.DEFAULT_BACK_LABEL;
	}

	public String getCenterSoftkeyText() {
		return null;
	}

	public ContextMenu getContextMenu() {
		return null;
	}

	public PopupMenu getMenu() {
		return null;
	}

	public String getTitle() {
		return title;
	}

	public boolean showMenuBar() {
		return true;
	}

	public boolean showTitle() {
		return true;
	}

}
