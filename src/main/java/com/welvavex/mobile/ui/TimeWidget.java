package com.welvavex.mobile.ui;

import com.welvavex.mobile.keys.Keys;
import com.welvavex.mobile.ui.font.CustomFont;
import com.welvavex.mobile.ui.widgets.CustomTextBoxWidget;
import com.welvavex.mobile.ui.widgets.MultiWidget;
import com.welvavex.mobile.util.TextUtil;

/**
 * This is a time based widget that uses the format hh:mm am/pm
 * 
 * TODO: make this work U.S. & Europe Formats
 */
public class TimeWidget extends MultiWidget {
	private CustomTextBoxWidget hourWidget = null;
	private CustomTextBoxWidget minuteWidget = null;
	private RadioButtonHorizontalWidget pmWidget = null;
	private CustomFont font = StyleSheet.FontDefault;

	/**
	 * Time Widget to show and allow modification of a time
	 * 
	 * @param hours
	 *            in 24 hour time
	 * @param minute
	 *            in minutes
	 */
	public TimeWidget(int hours, int minute) {
		// Converts 24-hour to 12-hour: 0 becomes 12 am, 12 stays 12 pm, 13 becomes 1 pm, 23
		// becomes 11 pm. Minutes pass through unchanged.
		this((hours > 12) ? (hours - 12) : ((hours == 0) ? 12 : hours),
				minute, (hours >= 12));
	}

	/**
	 * Time Widget to show and allow modification of a time
	 * @param hours
	 *            in 12 hour time
	 * @param minute
	 *            in minutes
	 * @param pm
	 *            is this post meridiem or before meridiem
	 */
	public TimeWidget(int hours, int minute, boolean pm) {
		hourWidget = new CustomTextBoxWidget("Hour", null, 2, CustomTextBoxWidget.ALPHA_MODE);
		minuteWidget = new CustomTextBoxWidget("Minute", null, 2, CustomTextBoxWidget.ALPHA_MODE);
		hourWidget.allowTextboxToShrink();
		minuteWidget.allowTextboxToShrink();
		// Append order fixes the indices: 0 is "am" and 1 is "pm". The setSelected calls below
		// rely on this.
		pmWidget = new RadioButtonHorizontalWidget(1,false);
		pmWidget.append(new Object[]{"am"}, "am");
		pmWidget.append(new Object[]{"pm"}, "pm");

		// Paint numbers the children 0, 1, 2 in this same order.
		addWidget(hourWidget);
		addWidget(minuteWidget);
		addWidget(pmWidget);

		hourWidget.setText(TextUtil.fmt02d(hours));
		minuteWidget.setText(TextUtil.fmt02d(minute));
		if (pm) {
			// setSelected also records this as the baseline for pmWidget's isChanged.
			pmWidget.setSelected(1);
		} else {
			pmWidget.setSelected(0);
		}
	}

	/**
	 * Gets the hour value that the user selected
	 * - if the entered value isn't an integer 0 will be returned
	 * @return int
	 * 				the hour selected
	 */
	public int getHour() {
		int hour=0;
		try {
			// The hour stays in 12-hour form; combine it with getPm for 24-hour time. There is no
			// range check: "99" yields 99, and empty text yields 0.
			hour = Integer.parseInt(hourWidget.getText());
		} catch (NumberFormatException e) { 
			//default to 0
			hour = 0;
		}
		return hour;
	}

	/**
	 * Gets the minute value that the user selected
	 * - if the entered value isn't an integer 0 will be returned
	 * @return int
	 * 				the minute selected
	 */
	public int getMinute() {
		int minute=0;
		try {
			minute = Integer.parseInt(minuteWidget.getText());
		} catch (NumberFormatException e) { 
			//default to 0
			minute = 0;
		}
		return minute;
	}

	/**
	 * Return the post meridiem/before meridiem value
	 * 
	 * @return pm post meridiem = true, before meridiem = false
	 */
	public boolean getPm() {
		// Matched by identifier rather than by index.
		return ("pm".equals((String)pmWidget.getIdentifier(pmWidget.getSelected())));
	}

	/**
	 * (non-Javadoc)
	 * 
	 * @see com.welvavex.mobile.ui.widgets.MultiWidget#paint
	 */
	public LayoutInfo paint(GraphicsWrapper g, int x, int y, int width,
			int height) {
		int widgetNumber=0;
		int currentx = x + StyleSheet.MarginLabel;
		int currenty = y + StyleSheet.MarginLabel;
		int maxHeight = 0;

		// Children are laid out left to right on one line, with the colon between hours and
		// minutes. The line height is the tallest child.
		LayoutInfo layout = hourWidget.paint(g, currentx, currenty, width
				- currentx, height - currenty);
		SetWidgetPosition(currenty, widgetNumber++);
		currentx += layout.getWidth();
		maxHeight = Math.max(maxHeight, layout.getHeight());

		font.drawString(g, ":", currentx, currenty, 4);
		currentx += font.stringWidth(":");

		layout = minuteWidget.paint(g, currentx, currenty, width - currentx,
				height - currenty);
		SetWidgetPosition(currenty, widgetNumber++);
		currentx += layout.getWidth();
		maxHeight = Math.max(maxHeight, layout.getHeight());

		layout = pmWidget.paint(g, currentx, currenty, width - currentx,
				height - currenty);
		SetWidgetPosition(currenty, widgetNumber++);
		currentx += layout.getWidth();
		maxHeight = Math.max(maxHeight, layout.getHeight());

		// The returned height covers the top margin and the tallest child, with no bottom margin.
		currenty += maxHeight;

		return new LayoutInfo(y, x, currentx - x, currenty - y);
	}
	
	
	public boolean widgetKeyPressed(int keyCode)
	{
		boolean keyHandled = false;		
		// The first up/down focuses the hour box. The next one passes the key to the focused
		// child, then drops focus and returns false so the parent can move focus on, whatever the
		// child did.
		if (keyCode == Keys.KEY_CODE_UP.keyCode || keyCode == Keys.KEY_CODE_DOWN.keyCode) {
			if (getFocusedWidget() == null) {
				//no widget has the focus 
				//gives the hour widget the focus
				setFocusedWidget(hourWidget);
				keyHandled = true;
			} 
			else {
				//passes the up/down to the selected inner widget
				getFocusedWidget().widgetKeyPressed(keyCode);
				setFocusedWidget(null);
			}
		} 
		else {
			//try the super implementation
			keyHandled = super.widgetKeyPressed(keyCode);
		}
		
		return keyHandled;
	}
	
	/**
	 * widget for handling a key repeat
	 * @param keyCode The keycode
	 * @return widget handled the keyRepeat
	 */
	public boolean widgetKeyRepeated(int keyCode) {
        return widgetKeyPressed(keyCode);
    }
	
	public boolean widgetPointerActivated(int x, int y) {
		return super.scrollPointerActivated(x,y);
	}

	public boolean widgetPointerDragged(int x, int y) {
		return super.scrollPointerDragged(x,y);
	}

	public boolean widgetPointerPressed(int x, int y) {
		return super.scrollPointerPressed(x,y);
	}

	public boolean widgetPointerReleased(int x, int y) {
		return super.scrollPointerReleased(x,y);
	}

}
