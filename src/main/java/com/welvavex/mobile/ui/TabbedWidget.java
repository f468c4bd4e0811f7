package com.welvavex.mobile.ui;

/**
 * A tab page of a TabbedCollectionWidget.
 */
public interface TabbedWidget extends PrimaryWidget {

	public String getIconPath();

	public String getLabel();
}
