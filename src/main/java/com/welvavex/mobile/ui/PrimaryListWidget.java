package com.welvavex.mobile.ui;

import com.welvavex.mobile.Application;
import com.welvavex.mobile.config.ConfigurationManager;

/**
 * This is a primary list widget that combines the features from PrimaryWidget
 * and ListWidget
 */
public abstract class PrimaryListWidget extends ListWidget implements
		PrimaryWidget {
	public static final boolean NONE_SELECTED_RETURN_VALUE = false;

	/**
	 * Let's keep track of the back screen.
	 */
	protected PrimaryWidget back;

	/**
	 * verifies if the handset is pure touch screen handset
	 */
	protected boolean pureTouchScreenHandset;

	public PrimaryListWidget(int style, boolean selectable,
			PrimaryWidget backWidget) {
		super(style, selectable);
		this.back = backWidget;
		// Read once here; a configuration change after construction is not seen by this widget.
		pureTouchScreenHandset = ConfigurationManager.getPureTouchHandset();
	}

	public PrimaryListWidget(ApplicationContainer container, int style,
			boolean selectable, PrimaryWidget backWidget) {
		this(style, selectable, backWidget);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see PrimaryWidget#back()
	 */
	public void back() {
		// Without a back screen this does nothing, and getBackText returns null, so no back label
		// is offered.
		if (back != null) {
			Application.setWidget(back);
		}
	}

	/**
	 * Override source from PrimaryWidget
	 */
	public PopupMenu getMenu() {
		// No options menu unless a subclass overrides this.
		return null;
	}

	public String getMenuLabel() {
		return MenuListener.DEFAULT_MENU_LABEL;
	}

	public String getCenterSoftkeyText() {

		return "";
	}

	public ContextMenu getContextMenu() {
		return null;

	}

	public String getBackText() {
		if (back != null) {

			return MenuListener.DEFAULT_BACK_LABEL;

		}

		else {

			return null;
		}

	}

	public String getTitle() {
		return title;
	}

	public boolean showTitle() {
		return true;
	}

	public boolean showMenuBar() {
		return true;
	}

}
