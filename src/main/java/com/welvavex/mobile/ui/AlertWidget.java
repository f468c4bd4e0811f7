/*
 * Draws a modal alert box with an optional title, a word-wrapped message, optional checkbox
 * choices, and an OK button. paint sizes the box against the available area, draws it, and records
 * where the OK button landed in ok_Region. Key and pointer handlers use that region and
 * alertOkSelected to decide when to notify the listener with (true, "ok") and close the dialog.
 * alertOkSelected is shared state: pointer presses set it, paint draws the highlight from it, and
 * pointer activation clears it. Subclasses can switch off the standard OK button and use the
 * protected layout fields.
 */
package com.welvavex.mobile.ui;

import com.welvavex.mobile.Application;
import com.welvavex.mobile.IConfirmationListener;
import com.welvavex.mobile.config.ConfigurationManager;
import com.welvavex.mobile.keys.Keys;
import com.welvavex.mobile.ui.font.CustomFont;
import com.welvavex.mobile.ui.widgets.CheckBoxWidget;
import com.welvavex.mobile.util.TextUtil;

import java.util.Vector;

public class AlertWidget implements Widget {
	
	public final static int ALERT_MODE_NONE = 0;
	public final static int ALERT_MODE_NORMAL = 1;
	public final static int ALERT_MODE_CONFIRM = 2;
	public final static int ALERT_MODE_WAIT = 3;
	private String title, message;
	private boolean blocking;
	private boolean active;
	private IConfirmationListener alertListener;
	protected boolean supportsTouch;
	protected TouchRegion ok_Region;
	/**
	 * Starts from the autoSelect setting, so OK can appear highlighted before any interaction.
	 */
	protected boolean alertOkSelected;
	private boolean standardAlertWidget = true;
	
	protected CustomFont buttonFont, messageFont;
	protected int highlightExtra = 3;
	protected int horizontalPadding = StyleSheet.PaddingAlertButtonHorizontal;
	protected int verticalPadding = StyleSheet.PaddingAlertButtonVertical;
	/**
	 * After paint, this is the y of the button row, just under the message text.
	 */
	protected int currentY;
	protected int boxX;
	protected int boxY;
	protected int button_w;
	protected int button_h;
	protected int ok_x = 0;
	protected int ok_y = 0;
	protected Vector choices = new Vector();
	protected boolean showAtBottom;
	protected int boxWidth;
	protected int boxHeight;
	protected double wF;
	protected double hF;

	/**
	 * Delegates to the non-blocking constructor, then attaches the listener.
	 */
	public AlertWidget(String in_title, String in_message,	IConfirmationListener in_alertListener) {
		this(in_title, in_message, false);
		this.alertListener = in_alertListener;
	}

	public AlertWidget(String in_title, String in_message, boolean blocking) {
		this.title = in_title;
		this.message = in_message;
		this.blocking = blocking;		
		supportsTouch = Application.getPlatformProvider().supportsTouchEvents();
		alertOkSelected = ConfigurationManager.autoSelect.get();
		if ( !supportsTouch )
			buttonFont = StyleSheet.FontLarge;
		else
			buttonFont = StyleSheet.FontSmall;
		messageFont = StyleSheet.FontAlertMessage;
		// Touch screens get a wider highlight margin, 6 pixels each side instead of 4.
		highlightExtra = (supportsTouch) ? 6 : 4;
	}


	/**
	 * The returned height always includes the highlight margin, whether or not the button is
	 * highlighted. With g null nothing is drawn, so callers use this to measure a button slot.
	 */
	protected int drawButton(GraphicsWrapper g, CustomFont font, String text, int x, int y, int w, int h, boolean highlighted) {
		System.out.println("drawButton");
		// For example, h 20 with highlightExtra 4 gives 20 + 8 + 1 = 29.
		int height = h + (highlightExtra * 2) + 1;
		int width = w + (highlightExtra * 2) + 1;
		if ( g != null ) {
			if ( highlighted ) {
				System.out.println("drawButton highlight = true");
				System.out.println(StyleSheet.ColorAlertHighlight);
				g.setColor(StyleSheet.ColorAlertHighlight);
				// The highlight extends highlightExtra beyond each edge of the button. Corner
				// radii are a third of the button's width and height.
				g.fillRoundRect(x - highlightExtra, y - highlightExtra, width, height, w/3, h/3);
			}
			g.setColor(StyleSheet.ColorAlertButtonBackground);
			g.fillRoundRect(x, y, w, h, w/3, h/3);
			g.setColor(StyleSheet.ColorTitlebarBorder);
			g.drawRoundRect(x, y, w, h, w/3, h/3);
			font.drawString(g, text, x + (w - buttonFont.stringWidth(text)) / 2, y + verticalPadding + 3, 20); // left | top
			// Updated only on real draws, so ok_Region picks up the size of the button just drawn.
			button_w = w + 2;
			button_h = h + 2;
		}
		return height;
	}

	protected int drawButton(GraphicsWrapper g, CustomFont font, String text, int x, int y, boolean highlighted) {
		// The button size comes from the text plus padding, e.g. font height 14 with vertical
		// padding 3 gives h 20.
		int h = font.getHeight() + (verticalPadding*2);
		int w = font.stringWidth(text) + (horizontalPadding*2);
		return drawButton(g, font, text, x, y, w, h, highlighted);
	}

	public IConfirmationListener getAlertListener() {
		return alertListener;
	}

	public String getMessage() {
		return message;
	}

	public String getTitle() {
		return title;
	}

	public int getYOffset(){
		return 0;
	}
	
	public boolean isActive() {
		return active;
	}

	public boolean isAlertOkSelected() {
		return alertOkSelected;
	}

	public boolean isBlocking() {
		return blocking;
	}


	public LayoutInfo paint(GraphicsWrapper g, int x, int y, int width, int height) { 
		Vector lines;	
		boxWidth = 0;
		boxHeight = 0;
		// Reserves one measured button slot. More than two choices reserve a second row, plus 6
		// pixels.
		int buttonSize = drawButton(null, buttonFont, "", 0, 0, true);
		int titleSize = 0, titleWidth = 0;
		if (choices.size() > 2){
			int tempHeight = drawButton(null, buttonFont, "", 0, 0, true);
			int tempWidth = (3 * 2);
			buttonSize += tempHeight + 6;
		}
		if (title != null){			
			// Title height is the font height plus 6 pixels of padding plus the 2-pixel rule drawn
			// under it.
			titleSize = messageFont.getHeight() + (3 * 2) + 2;
			titleWidth = messageFont.stringWidth(title);
		}
		hF = 1;
		wF = .80;
		Double widthFactor =  new Double(.90);
		Double heightFactor = new Double(.70);
		// Starts at 80% of the width and widens 5% per pass while wF stays under 0.90 and the box
		// is taller than 70% of the height. For example, width 240 gives boxWidth 192 and a wrap
		// width of 186.
		do {
			boxWidth = (int) (width * wF);
			int textWidth = boxWidth - (3 * 2);
			lines = TextUtil.getLines(getMessage(), messageFont, textWidth, textWidth);
			int maxWidth = titleWidth;
			for (int i = 0; i < lines.size(); ++i)
				maxWidth = Math.max(maxWidth , messageFont.stringWidth((String)lines.elementAt(i)));
			// A line or title wider than the wrap width widens the box to fit it, and the message
			// is rewrapped at that width.
			if (maxWidth > textWidth){
				int textPadding = (3 * 2);
				boxWidth = maxWidth + textPadding;						
				lines = TextUtil.getLines(message, messageFont, maxWidth, maxWidth);
			}								
			int textHeight = (lines.size() * messageFont.getHeight()) + (3 * 2);			
			boxHeight = textHeight + titleSize;
			if (choices.size() > 0){
				for (int i=0; i < choices.size(); i++){
					Object o = choices.elementAt(i);
					if (o instanceof CheckBoxWidget){
						// Each checkbox choice adds its own height. Other kinds of choice add
						// nothing here.
						boxHeight += ((CheckBoxWidget) o).getHeight();
					}
				}
			}
			
			// When shown at the bottom, no space is reserved for the buttons.
			if (!showAtBottom) boxHeight += highlightExtra + buttonSize;
				
			hF = boxHeight / (double) height;
			wF += .05;
		} while (wF < widthFactor && hF > heightFactor);
		
		boxX = (width - boxWidth) / 2;
		// Centred, then raised by twice the highlight margin. showAtBottom instead puts the box's
		// bottom edge at the bottom of the given area.
		boxY = (height - boxHeight) / 2 - (highlightExtra * 2);
		if (showAtBottom){
			boxY = (y + height - boxHeight);
		}

		// this draws the main dialog
		g.setColor(0x444444);
		// A shadow offset by 4 pixels is drawn first, so the box covers all but its right and
		// bottom edges.
		g.fillRect(boxX+4, boxY+4, boxWidth, boxHeight);
		g.setColor(StyleSheet.ColorAlertBackground);
		g.fillRect(boxX, boxY, boxWidth, boxHeight);
		g.setColor(StyleSheet.ColorMenuBorder);
		g.drawRect(boxX, boxY, boxWidth, boxHeight);		
		currentY = boxY + 3;
		if (title != null){
			messageFont.drawString(g, title, boxX + (boxWidth / 2), currentY, 17); // hcenter | top
			currentY += messageFont.getHeight() + 3;
			g.setColor(StyleSheet.ColorTitlebarBorder);
			g.fillRect(boxX, currentY, boxWidth, 2);
			currentY = currentY + 3 + 2;
		}
		
		for (int i = 0; i < lines.size(); ++i) {			
			messageFont.drawString(g, (String)lines.elementAt(i), boxX + 3, currentY, 20); // left | top
			currentY += messageFont.getHeight();
		}
        
		currentY += 3; //space between the text and the buttons.
		// When false, paint neither draws OK nor updates ok_Region, which leaves any button to the
		// subclass.
		if( standardAlertWidget ) {
			ok_x = boxX + boxWidth/2;
			ok_x -= (buttonFont.stringWidth("OK") + (horizontalPadding*2)) / 2;
			ok_y = currentY; //just under the text.
			drawButton(g, buttonFont, "OK", ok_x, ok_y, alertOkSelected);
			ok_Region = new TouchRegion(ok_x, ok_y, button_w, button_h);		
		}

		// Reports the box height, not the full height it was given.
		return new LayoutInfo(x, y, width, boxHeight);
	}

	public void setActive(boolean active) {
		this.active = active;		
	}

	public void setAlertListener(IConfirmationListener alertListener) {
		this.alertListener = alertListener;
	}

	public void setAlertOkSelected(boolean alertOkSelected) {
		this.alertOkSelected = alertOkSelected;
	}

	public void setBlocking(boolean blocking) {
		this.blocking = blocking;
	}

	public void setMessage(String message) {
		this.message = message;
	}
	
	protected void setStandardAlertWidget(boolean standardAlertWidget) {
		this.standardAlertWidget = standardAlertWidget;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public boolean widgetKeyPressed(int keyCode) {
		// Every key is consumed, since the method returns true, but only select and back confirm
		// and close.
		if( keyCode == Keys.KEY_CODE_SELECT.keyCode || 
				keyCode == Keys.KEY_CODE_BACK.keyCode ) {
			if ( alertListener != null ) {			
				alertListener.confirmAction(true, "ok");
			}
			Application.getApplicationContainer().closeModalDialog(this);
		}
		return true;
	}
	
	public boolean widgetKeyReleased(int keyCode) {
		return false;
	}
	
	public boolean widgetKeyRepeated(int keyCode) {
		return false;
	}

	public boolean widgetPointerActivated(int x, int y) {
		boolean ret = false;
		if ( ok_Region != null ) {
			if ( ok_Region.contains(x, y) ) {
				// Confirms only if the preceding press landed on OK. Selection is cleared either
				// way, so releasing off the button cancels the press.
				if ( alertOkSelected ) {
					ret = true;
					if ( alertListener != null ) {
						alertListener.confirmAction(true, "ok");
					}		
					Application.getApplicationContainer().closeModalDialog(this);
				}				
			}
		}		
		alertOkSelected = false;
		return ret;
	}

	public boolean widgetPointerDragged(int x, int y) {
		if ( ok_Region != null ) {
			return ok_Region.contains(x, y);
		}
		return false;		
	}

	public boolean widgetPointerPressed(int x, int y) {
		boolean ret = false;
		if ( ok_Region != null ) {
			if ( ok_Region.contains(x, y) ) {		
				// Marks OK for highlighting on the repaint and for confirmation on activation.
				alertOkSelected = true;			
				ret = true;
				Application.getPlatformProvider().generateTactileFeedback();
				Application.repaint();
			}
		}
		return ret;
	}


	public boolean widgetPointerReleased(int x, int y) {
		if ( ok_Region != null ) {
			return ok_Region.contains(x, y);
		}
		return false;		
	}

}
