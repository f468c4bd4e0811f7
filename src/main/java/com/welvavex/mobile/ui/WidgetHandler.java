package com.welvavex.mobile.ui;

/**
 * Told when an editor widget closes.
 */
public interface WidgetHandler {

	public void closed(Widget widget);
}
