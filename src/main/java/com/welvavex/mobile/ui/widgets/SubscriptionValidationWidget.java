package com.welvavex.mobile.ui.widgets;

import com.welvavex.mobile.Application;
import com.welvavex.mobile.SuccessFailListener;
import com.welvavex.mobile.actions.Action;
import com.welvavex.mobile.actions.ActionSequence;
import com.welvavex.mobile.config.ConfigurationManager;
import com.welvavex.mobile.ui.ContextMenu;
import com.welvavex.mobile.ui.GraphicsWrapper;
import com.welvavex.mobile.ui.LayoutInfo;
import com.welvavex.mobile.ui.ListWidget;
import com.welvavex.mobile.ui.MenuItemHandler;
import com.welvavex.mobile.ui.MenuListener;
import com.welvavex.mobile.ui.PopupMenu;
import com.welvavex.mobile.ui.PrimaryWidget;
import com.welvavex.mobile.ui.font.CustomFont;

/**
 * This is a simple widget that will display a screen for users to enter a subscription code
 * and then choose Next or Close from the menu.
 *
 */
public class SubscriptionValidationWidget extends MultiWidget implements Action, PrimaryWidget, PopupMenu {
	private SuccessFailListener listener;
	private MenuItemHandler menuItemHandler;
	public static final String  LABEL_CMD_CLOSE  = "Close";
	public static final String LABEL_CMD_NEXT  = "Next";
	public static final String LABEL_CMD_TRY  = "Try";
	public static final String LABEL_CMD_EXIT  = "Exit";
	public static final String LABEL_CMD_BACK   = "Back";
	public static boolean SHOW_TITLE = true;
	public static boolean SHOW_MENU_BAR = true;
	private String subscriptionCode;

	private int backgroundColor = 0xFFFFFF;
	protected String backButtonLabel = LABEL_CMD_BACK;
	private String title;
	
	private UserInputWidget subscriptionCodeInputBox;
	
	public SubscriptionValidationWidget(String title, String labelText, String defaultText, int maxLength) {
		// A null input title becomes an empty string.
		this("", title, labelText, null, defaultText, maxLength, null, true);
	}
		
	public SubscriptionValidationWidget(String inputWidgetTitle, String title, String labelText, CustomFont labelFont, String defaultText, int maxLength,
			CustomFont textBoxFont, boolean showNumbersOnly) {
		
		backButtonLabel = LABEL_CMD_BACK;
		this.title = title;
		SimpleTextWidget label;
		
		if(labelFont != null) {
			label = new SimpleTextWidget(labelText, labelFont);
		} else {
			label = new SimpleTextWidget(labelText);
		}
		addWidget(label);
		String text = "";
		if(inputWidgetTitle != null) {
			text = inputWidgetTitle;
		} 
		// Touch platforms get a numeric CustomTextBoxWidget; other platforms get a
		// NumericTextBoxWidget.
		if(Application.getPlatformProvider().supportsTouchEvents()) {
			subscriptionCodeInputBox = (UserInputWidget)new CustomTextBoxWidget(labelText, text, maxLength, CustomTextBoxWidget.NUMERIC_MODE);
		}
		else {
			subscriptionCodeInputBox = (UserInputWidget)
				new NumericTextBoxWidget(labelText, text, maxLength);
			subscriptionCodeInputBox.setActive(true);
		}
		addWidget(subscriptionCodeInputBox);
		// Activating and focusing the input box sends typed keys straight to it.
		subscriptionCodeInputBox.setActive(true);
		setFocusedWidget(subscriptionCodeInputBox);
	}
	

	/**
	 * Both branches use LABEL_CMD_CLOSE as the identifier, so handlers see the same id whether the
	 * label reads Close or Exit.
	 */
	public void addMenuItems(ListWidget menu) {
		menu.append(new Object[]{LABEL_CMD_NEXT},LABEL_CMD_NEXT);
		if ( Application.getPlatformProvider().getManufacturerName().equals("Research In Motion")){
			menu.append(new Object[]{LABEL_CMD_CLOSE},LABEL_CMD_CLOSE);
		}else{
			menu.append(new Object[]{LABEL_CMD_EXIT},LABEL_CMD_CLOSE);
		}
	}
	
	/**
	 * Handles the back button action.
	 */
	public void back() {
		if(menuItemHandler!= null) {
			menuItemHandler.handleMenuItem(new Object[] {this, backButtonLabel}, 0);
		}
	}
	
	/* (non-Javadoc)
	 * @see com.welvavex.mobile.actions.Action#execute(com.welvavex.mobile.actions.ActionSequence)
	 */
	public void execute(ActionSequence actionSequence) {
		Application.setWidget(this);
	}

	/**
	 * Returns an empty string while removeOrRestoreBackButton(true) is in effect.
	 */
	public String getBackText() {
		return backButtonLabel;
	}
	public String getCenterSoftkeyText() {
		return "";
	}
	public ContextMenu getContextMenu() {
		return null; //not needed, context menu not supported on this screen
	}
	public PopupMenu getMenu() {
		return this;
	}
	public String getMenuLabel() {
		return MenuListener.DEFAULT_MENU_LABEL;
	}
	
	public String getSubscriptionCode(){
		return this.subscriptionCode;
	}
	public String getTitle() {
		return title;
	}
	public int menuItemSelected(int index, Object id) {
		// The entered text is stored before the handler runs, so the handler can read it from the
		// configuration.
		ConfigurationManager.subscriptionCode.set(subscriptionCodeInputBox.getText());
		if(menuItemHandler != null) {
			Object[] menuItemDetails = new Object[] {this, id};
			menuItemHandler.handleMenuItem(menuItemDetails, index);
			// A handler can replace element 1 with "Error" to stop the success callback.
			if((menuItemDetails[1] instanceof String) && "Error".equals(menuItemDetails[1])) {
//				do nothing, they have hit an error and will review error message
			} else if(listener != null) {
				listener.success(this);
			}
		} else if(listener != null) {
			listener.success(this);
		}
		
		
		/* Close the popup without changing the current widget. */
		return 3;
	}
	public LayoutInfo paint(GraphicsWrapper g, int x, int y, int width, int height) {
		g.setColor(backgroundColor);
		g.fillRect(x, y, width, height);
		// The whole area is filled first, then the child widgets are drawn 3 px right and 3 px
		// down.
		return super.paint(g, x + 3, y + 3, width, height);
	}
	/**
	 * Call this method to remove or restore the back button.
	 * @param remove if true, removes the back button. If false, restores it
	 */
	public void removeOrRestoreBackButton(boolean remove){
		if (remove) {
			backButtonLabel = "";
		} else {
			backButtonLabel = LABEL_CMD_BACK;
		}
		// The menu is refreshed so the new back label shows at once.
		Application.getApplicationContainer().refreshMenu();
	}
	/**
	 * Sets the background color
	 * @param color any integer color value for the background of this widget
	 */
	public void setBackgroundColor(int color){
		backgroundColor = color;
		Application.getApplicationContainer().repaint();
	}
	/**
	 * Set a listener to know if the user successfully entered valid input.
	 */
	public void setListener(SuccessFailListener listener){
		this.listener = listener;
	}
	
	/**
	 * Sets the handler invoked when a menu item is selected or the back button is pressed.
	 */
	
	public void setMenuItemHandler(MenuItemHandler menuItemHandler) {
		this.menuItemHandler = menuItemHandler;
		
	}

	public boolean showMenuBar() {
		return SHOW_MENU_BAR;
	}
	public boolean showTitle() {
		return SHOW_TITLE;
	}
}
