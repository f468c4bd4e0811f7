package com.welvavex.mobile.ui;

import com.welvavex.mobile.DisplayScreen;
import com.welvavex.mobile.IConfirmationListener;

import java.util.Vector;

/**
 * The window that hosts the current primary widget with its modal dialogs, menus and softkeys,
 * paints them on a DisplayScreen and hands them its key and pointer input.
 */
public interface ApplicationContainer {

	/**
	 * @return the alert shown, or null where the container shows none
	 */
	public AlertWidget alert(String title, String message);

	public void alert(String title, String message, IConfirmationListener listener);

	public void closeMenu();

	public void closeModalDialog(Widget dialog);

	public void confirm(String title, String message, IConfirmationListener listener, String actionTag);

	public void dismissProgressDialog();

	public void displayModalDialog(Widget dialog);

	public void displayProgressDialog();

	public DisplayScreen getDisplayScreen();

	public int getHeight();

	public Vector getModalDialogQueue();

	public PrimaryWidget getWidget();

	public int getWidth();

	public boolean isContextMenuOpen();

	public boolean isLandscape();

	public boolean isModalDialogShown();

	public boolean isShown();

	public boolean keyPressed(int keyCode);

	public boolean keyReleased(int keyCode);

	public boolean keyRepeated(int keyCode);

	public void paint(GraphicsWrapper g);

	public void pointerActivated(int x, int y);

	public void pointerDragged(int x, int y);

	public void pointerPressed(int x, int y);

	public void pointerReleased(int x, int y);

	public void refreshMenu();

	public void repaint();

	public void setContextMenuOpen(boolean open);

	public void setWidget(PrimaryWidget widget);
}
