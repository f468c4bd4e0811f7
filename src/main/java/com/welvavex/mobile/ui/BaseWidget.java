/*
 * Supplies default Widget behaviour so subclasses need only implement paint: no icon path, a zero
 * Y offset, an active flag that setActive and isActive share, and key and pointer handlers that
 * all return false, reporting each event as not handled.
 */
package com.welvavex.mobile.ui;

/**
 * general implementation of { @link Widget } which sub-classes can extend
 * to shorten their classes.
 */
public abstract class BaseWidget implements Widget {
    protected String title = null;
    protected boolean visibility = true;
	protected boolean active;

	public String getIconPath() {
		return null;
	}

	public int getYOffset() {
		return 0;
	}
	
	/* (non-Javadoc)
	 * @see com.welvavex.mobile.ui.Widget ##isActive()
	 */
	public boolean isActive() {
        return this.active;
	}
	
	public abstract LayoutInfo paint(GraphicsWrapper g, int x, int y, int width, int height);

	public void setActive(boolean active) {
		this.active = active;
	}

	/**
	 * Returning false tells the caller the key was not consumed; subclasses override only the
	 * events they handle.
	 */
	public boolean widgetKeyPressed(int keyCode) {
		return false;
	}

	public boolean widgetKeyReleased(int keyCode) {
		return false;
	}

	public boolean widgetKeyRepeated(int keyCode) {
		return false;
	}

	public boolean widgetPointerActivated(int x, int y) {
		return false;
	}

	public boolean widgetPointerDragged(int x, int y) {
		return false;
	}

	public boolean widgetPointerPressed(int x, int y) {
		return false;
	}

	public boolean widgetPointerReleased(int x, int y) {
		return false;
	}

}
