/*
 * A minimal ApplicationContainer that holds one PrimaryWidget and the platform DisplayScreen,
 * forwarding key and pointer events to that widget and painting it over a full-screen background.
 * Size, visibility and repaint requests all go through displayScreen. Dialog, menu, frame and
 * toast methods are empty or return null or false, so alerts, confirmations and modal dialogs do
 * nothing here.
 */
package com.welvavex.mobile.ui;

import com.welvavex.mobile.DisplayScreen;
import com.welvavex.mobile.IConfirmationListener;

import java.util.Vector;

/**
 * A default implementation/specification of ApplicationContainer
 *
 */
public class DefaultExternalContainer implements ApplicationContainer{
    protected PrimaryWidget widget;
    protected DisplayScreen displayScreen;
    
    /**
     * @param displayScreen the underlying display provided by the platform
     */
    public DefaultExternalContainer(DisplayScreen displayScreen){
        // displayScreen must not be null, since getWidth, getHeight, isShown and repaint
        // dereference it.
        this.displayScreen = displayScreen;       
    }
    
    public AlertWidget alert(String title, String message) {
		// Returns null rather than a widget, so callers must not use the result.
		return null;
	}

	public void alert(AlertWidget a) {
	}

	public void alert(String title, String message, IConfirmationListener listener) {
	}

	public void blockingAlert(String title, String message) {
	}

	public void closeMenu() {
	}

	public void closeModalDialog(Widget alertWidget) {
	}

    public void confirm(String title, String message, IConfirmationListener listener, String confirmAction) {
	}

	public void dismissProgressDialog() {
	}

	public void displayModalDialog(Widget alertWidget) {
	}

	public void displayProgressDialog() {
	}

	public ContextMenu getContextMenu() {
    	
        return null;
    }

	public DisplayScreen getDisplayScreen() {
		return displayScreen;
	}

	public FrameWidget getFrameWidget() {
		return null;
	}

	public int getHeight() {
		return displayScreen.getHeight();
	}

	public Vector getModalDialogQueue() {
		// Returns null, not an empty Vector.
		return null;
	}

	public PrimaryWidget getWidget() {
		return widget;
	}

	public int  getWidth() {
		return displayScreen.getWidth();
	}

	public void hideFrameBorders() {
	}

	public boolean isBrokenHorizontalTraversal() {
		return false;
	}

	public boolean isContextMenuOpen() {
		return false;
	}

	public boolean isLandscape() {
		// Square screens count as portrait; 320 by 240 reports true.
		return getWidth() > getHeight();
	}

    public boolean isMenuOpen() {
		return false;
	}

    public boolean isModalDialogShown() {
    	return false;
    }
    
    public boolean isShown() {
		return displayScreen.isShown();
	}

	/**
	 * Presses and releases are synchronized on the container but repeats are not; with no widget
	 * every key reports unhandled.
	 */
	public synchronized boolean keyPressed(int keyCode) {
		return widget != null ? widget.widgetKeyPressed(keyCode) : false;
	}

	public synchronized boolean keyReleased(int keyCode) {
		return widget != null ? widget.widgetKeyReleased(keyCode) : false;
	}

	public boolean keyRepeated(int keyCode) {
		return widget != null ? widget.widgetKeyRepeated(keyCode) : false;
	}

	public void openContextMenu() {
	}

	/**
	 * The background is filled first so any area the widget leaves unpainted shows
	 * StyleSheet.ColorBackground, and the widget is offered the whole screen.
	 */
	public void paint(GraphicsWrapper g) {
		int w = getWidth(), h = getHeight();
		g.setColor(StyleSheet.ColorBackground);
		g.fillRect(0, 0, w, h);
	
		if (widget != null) {
			widget.paint(g, 0, 0, w, h);
		}
	}

	/**
	 * Pointer forwarding discards the widget's handled result.
	 */
	public void pointerActivated(int x, int y) {
		if (widget != null) {
			widget.widgetPointerActivated(x, y);
		}
	}

	public void pointerDragged(int x, int y) {
		if (widget != null) {
			widget.widgetPointerDragged(x, y);
		}
	}

	public void pointerPressed(int x, int y) {
		if (widget != null) {
			widget.widgetPointerPressed(x, y);
		}
	}

	public void pointerReleased(int x, int y) {
		if (widget != null) {
			widget.widgetPointerReleased(x, y);
		}
	}

	public void refreshMenu() {
	}

	public void repaint() {
		displayScreen.repaint();
	}

	/**
	 * The rectangle is ignored and the whole screen is repainted.
	 */
	public void repaintRegion(int x, int y, int w, int h) {
		displayScreen.repaint();
	}

	public void resetSelectedElement() {
	}

	public void setContextMenuOpen(boolean isOpen) {
	}

	public void setDisplayScreen(DisplayScreen screen) {
        displayScreen = screen;
	}

	public void setFrameWidget(FrameWidget frame) {
	}

	public void setSelectedChild(int selectedChild) {
	}

	public void setTitle(String title) {
	}

	public void setWaitMessage(String message) {
	}

	/**
	 * Replaces the widget without repainting; the next event or paint uses it.
	 */
	public void setWidget(PrimaryWidget widget) {
        this.widget = widget;
	}

	public void toast(String title, String text, int displayTime) {
	}

}
