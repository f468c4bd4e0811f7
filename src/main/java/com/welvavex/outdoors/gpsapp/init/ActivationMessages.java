/*
 * Runs a first-launch walkthrough on a scrollable rich-text screen that steps through welcome,
 * website and privacy messages, adds a Wi-Fi/GPS message on Android, and then reports to a
 * SuccessFailListener. The stage field holds the current step. Menu selection, the select key and
 * the on-screen next button move it forward, while back and the back button move it back. After
 * each move, nextStage either shows the matching text or, at the done or exit stage, calls the
 * listener. Accepting the privacy message records agreement in configuration, and finishing clears
 * the first-launch flag. On touch platforms, paintTop draws back and next buttons and records
 * their hit areas for the pointer handlers.
 */
package com.welvavex.outdoors.gpsapp.init;

import com.welvavex.mobile.Application;
import com.welvavex.mobile.SuccessFailListener;
import com.welvavex.mobile.actions.Action;
import com.welvavex.mobile.actions.ActionSequence;
import com.welvavex.mobile.config.ConfigurationManager;
import com.welvavex.mobile.debug.Debug;
import com.welvavex.mobile.keys.Keys;
import com.welvavex.mobile.ui.DecorativeScrollableContainer;
import com.welvavex.mobile.ui.GraphicsWrapper;
import com.welvavex.mobile.ui.ImageWrapper;
import com.welvavex.mobile.ui.LayoutInfo;
import com.welvavex.mobile.ui.ListWidget;
import com.welvavex.mobile.ui.MenuListener;
import com.welvavex.mobile.ui.PopupMenu;
import com.welvavex.mobile.ui.StyleSheet;
import com.welvavex.mobile.ui.TouchRegion;
import com.welvavex.mobile.ui.font.CustomFont;
import com.welvavex.mobile.ui.resources.ResourceManager;
import com.welvavex.mobile.ui.widgets.RichTextWidget;
import com.welvavex.mobile.util.ImageUtil;

public class ActivationMessages extends DecorativeScrollableContainer implements Action, PopupMenu
{
	/**
	 * The stage values only need to be distinct; the Android Wi-Fi step has the highest number
	 * even though it is shown after privacy.
	 */
	private static final int STAGE_NONE = 1;
	private static final int STAGE_WELCOME_MESSAGE = 2;
	private static final int STAGE_WEBSITE_MESSAGE = 3;
	private static final int STAGE_PRIVACY_MESSAGE = 4;
	private static final int STAGE_DONE = 5;
	private static final int STAGE_EXIT = 6;
	private static final int STAGE_ANDROID_WIFI_MESSAGE = 7;
	/**
	 * These labels are read once at class load and serve both as menu text and as the item data
	 * that menuItemSelected matches with equals.
	 */
	private static final String LABEL_NEXT = ResourceManager.getString("labelNext");
	private static final String LABEL_AGREE = ResourceManager.getString("agreeLabel");
	
	ImageWrapper backImg = ImageUtil
	.getCacheImage(ResourceManager.getString("img_icon_back"));
	ImageWrapper fwdImg = ImageUtil
			.getCacheImage(ResourceManager.getString("img_icon_fwd"));
	/**
	 * Hit areas rewritten by every touch-platform paintTop and tested by the pointer handlers.
	 */
	private TouchRegion backRegion = new TouchRegion();
	private TouchRegion fwdRegion = new TouchRegion();
	/**
	 * Pressed-state flags set by widgetPointerPressed and cleared on activation or release; while
	 * one is set, paintTop fills that button box instead of outlining it.
	 */
	private boolean backTouched;
	private boolean nextTouched;

	protected SuccessFailListener listener;
	private RichTextWidget richTextWidget;

	private int stage = STAGE_NONE;

	public ActivationMessages()
	{
		super("", null);

		richTextWidget = new RichTextWidget("", null);
		setScrollableWidget(richTextWidget);
	}

	/**
	 * Acts on the stage its caller has already chosen rather than advancing it: it shows the text
	 * for a message stage or ends the flow at the done or exit stage.
	 */
	private void nextStage()
	{
		switch (stage)
		{
		// There is no break here, so the first call turns STAGE_NONE into the welcome stage and
		// falls through to show the welcome message.
		case STAGE_NONE:
			stage = STAGE_WELCOME_MESSAGE;
		case STAGE_WELCOME_MESSAGE:
			showMessage(ResourceManager.getString("welcome"), ResourceManager.getString("welcomeMessage"));
			break;
		case STAGE_WEBSITE_MESSAGE:
			showMessage(ResourceManager.getString("website"), ResourceManager.getString("websiteMessage"));
			break;
		case STAGE_PRIVACY_MESSAGE:
			showMessage(ResourceManager.getString("privacy"), ResourceManager.getString("privacyMessage"));
			break;
		case STAGE_DONE:
			// Clearing the flag makes execute skip the walkthrough on later launches.
			ConfigurationManager.isfirstTimeLaunched.set(false);
			listener.success(this);
			break;
		case STAGE_EXIT:
			// Reached only when back is used on the welcome stage; the failure carries a null
			// cause.
			listener.failure(this, null);
			break;
		case STAGE_ANDROID_WIFI_MESSAGE:
			showMessage(ResourceManager.getString("wifiGps"), ResourceManager.getString("wifiGpsMessage"));
			break;
		}
	}

	/**
	 * Resets the scroll position so a new message does not open at the previous one's offset. It
	 * then repaints and refreshes the menu so the menu items match the new stage.
	 */
	private void showMessage(String label, String text)
	{
		this.title = label;
		richTextWidget.setRichText(text);
		scrollToTop();
		Application.getApplicationContainer().repaint();
		Application.getApplicationContainer().refreshMenu();
	}

	/**
	 * Adds one item per message stage, whose data is the label string itself; the done and exit
	 * stages get no item.
	 */
	public void addMenuItems(ListWidget listWidget)
	{
		switch (stage)
		{
		case STAGE_WELCOME_MESSAGE:
		case STAGE_WEBSITE_MESSAGE:
		case STAGE_ANDROID_WIFI_MESSAGE:
			listWidget.append(new Object[] { LABEL_NEXT }, LABEL_NEXT);
			break;
		case STAGE_PRIVACY_MESSAGE:
			listWidget.append(new Object[] { LABEL_AGREE }, LABEL_AGREE);
			break;
		}
	}

	/**
	 * Moves one step back. From welcome it goes to exit, so nextStage reports failure, and the
	 * Wi-Fi step returns to privacy. Any other stage keeps its value, and nextStage acts on it
	 * again.
	 */
	public void back()
	{
		if (stage == STAGE_WELCOME_MESSAGE)
			stage = STAGE_EXIT;
		else if (stage == STAGE_WEBSITE_MESSAGE)
			stage = STAGE_WELCOME_MESSAGE;
		else if (stage == STAGE_PRIVACY_MESSAGE)
			stage = STAGE_WEBSITE_MESSAGE;
		else if (stage == STAGE_ANDROID_WIFI_MESSAGE)
			stage = STAGE_PRIVACY_MESSAGE;
		
		nextStage();
	}

	/**
	 * Shows the walkthrough only on first launch and otherwise reports success at once, so the
	 * listener must be set before this runs.
	 */
	public void execute(ActionSequence actionSequence)
	{
		if (ConfigurationManager.isfirstTimeLaunched.get())
		{
			Application.setWidget(this);
			nextStage();
		}
		else
			listener.success(this);
	}

	/**
	 * Override back text to say exit on main screen
	 */
	public String getBackText()
	{
		// On the welcome stage, back leaves the flow, so the label reads as exit there.
		return stage == STAGE_WELCOME_MESSAGE ? ResourceManager.getString("exitLabel") : super.getBackText();
	}

	public String getCenterSoftkeyText()
	{
		return null;
	}

	public PopupMenu getMenu()
	{
		return this;
	}

	public String getMenuLabel()
	{
		return MenuListener.DEFAULT_MENU_LABEL;
	}

	/**
	 * A non-null item equal to either label advances one step, and any other non-null item reruns
	 * the current stage unchanged. From privacy, the next stage is the Wi-Fi message on Android
	 * and done elsewhere. The method returns 0 in every case.
	 */
	public int menuItemSelected(int index, Object text)
	{
		if (text != null)
		{
			if (LABEL_NEXT.equals(text) || LABEL_AGREE.equals(text))
			{
				if (stage == STAGE_WELCOME_MESSAGE)
					stage = STAGE_WEBSITE_MESSAGE;
				else if (stage == STAGE_WEBSITE_MESSAGE)
					stage = STAGE_PRIVACY_MESSAGE;
				else if (stage == STAGE_PRIVACY_MESSAGE)
				{
					// Agreement is stored before leaving the privacy step, so it is recorded even
					// if the Wi-Fi step follows.
					ConfigurationManager.agreedToPrivacy.set(true);
					if (ConfigurationManager.isAndroid.get())
						stage = STAGE_ANDROID_WIFI_MESSAGE;
					else
						stage = STAGE_DONE;
				}
				else if (stage == STAGE_ANDROID_WIFI_MESSAGE)
					stage = STAGE_DONE;
			}
			nextStage();
		}
		return 0;
	}

	protected LayoutInfo paintBottom(GraphicsWrapper graphicsWrapper, int x, int y, int width, int height)
	{
		// Reserves no space at the bottom.
		return new LayoutInfo(y, x, 0, 0);
	}

	protected LayoutInfo paintTop(GraphicsWrapper graphicsWrapper, int x, int y, int width, int height)
	{
		LayoutInfo returnValue = null;
		
		// Non-touch platforms get no header buttons and navigate with the menu and the select key
		// instead.
		if (!Application.getPlatformProvider().supportsTouchEvents())
			return new LayoutInfo(y, x, 0, 0);
		else
		{
			graphicsWrapper.setColor(StyleSheet.ColorBackground);
			graphicsWrapper.fillRect(x, y, width, height);
			
			CustomFont font = StyleSheet.FontDefault;
			String backText = ResourceManager.getString("backLabel");
			Debug.debugWrite("paintTop stage=" + stage);
			if (stage == STAGE_WELCOME_MESSAGE)
				backText="Quit";
			graphicsWrapper.setColor(StyleSheet.ColorMenuBorder);
			// Each box sits 8 px in from its corner with a 5 px margin. For example, with an icon
			// 16 px wide and text 40 px wide, backWidth = 2 + 40 + 16 = 58, and the box starts at
			// x + 3 and is 68 px wide.
			int backStartX = x + 8;
			int backStartY = y + 8;
			int backWidth = 2 + font.stringWidth(backText) + backImg.getWidth();
			int backHeight = Math.max(backImg.getHeight(), font.getHeight());
			if (backTouched)
				graphicsWrapper.fillRect(backStartX - 5, backStartY - 5, backWidth + (5 * 2), backHeight + (5 * 2));
			else
				graphicsWrapper.drawRect(backStartX - 5, backStartY - 5, backWidth + (5 * 2), backHeight + (5 * 2));
			// The hit area equals the drawn box, so a tap anywhere inside the outline counts.
			backRegion.setX(backStartX - 5);
			backRegion.setY(backStartY - 5);
			backRegion.setRegionWidth(backWidth + (5 * 2));
			backRegion.setRegionHeight(backHeight + (5 * 2));
			// anchor 20 = top | left
			graphicsWrapper.drawImage(backImg, backStartX, backStartY, 20);
			font.drawString(graphicsWrapper, backText, backStartX + backImg.getWidth() + 2, backStartY, 20);
			
			String nextText = ResourceManager.getString("labelNext");
			// The next button's text follows the menu and reads as agree on the privacy stage.
			if (stage == STAGE_PRIVACY_MESSAGE)
				nextText = ResourceManager.getString("agreeLabel");

			// The next box is right-aligned, with its outer edge at nextRight + 5, that is, x +
			// width - 3.
			int nextRight = x + width - 8;
			int nextTop = y + 8;
			int nextWidth = font.stringWidth(nextText) + 2 + fwdImg.getWidth();
			int nextHeight = Math.max(fwdImg.getHeight(), font.getHeight());
			graphicsWrapper.setColor(StyleSheet.ColorMenuBorder);
			if (nextTouched)
				graphicsWrapper.fillRect(nextRight - nextWidth - 5, nextTop - 5, nextWidth + (5 * 2), nextHeight + (5 * 2));
			else
				graphicsWrapper.drawRect(nextRight - nextWidth - 5, nextTop - 5, nextWidth + (5 * 2), nextHeight + (5 * 2));

			fwdRegion.setX(nextRight - nextWidth - 5);
			fwdRegion.setY(nextTop - 5);
			fwdRegion.setRegionWidth(nextWidth + (5 * 2));
			fwdRegion.setRegionHeight(nextHeight + (5 * 2));
			
			// The text starts at the box's inner left edge, and the icon sits flush against the
			// inner right edge.
			font.drawString(graphicsWrapper, nextText, nextRight - nextWidth, nextTop, 20);
			graphicsWrapper.drawImage(fwdImg, nextRight - fwdImg.getWidth(), nextTop, 20);

			// The divider lies 12 px below the taller of icon and font. With y = 0 and nextHeight
			// = 20, lineYpos = 8 + 20 + 12 = 40, and the header is reported as 41 high.
			int lineYpos = nextTop + nextHeight + 10 + 2;
			graphicsWrapper.setColor(StyleSheet.ColorWhite);
			graphicsWrapper.drawLine(x + 2, lineYpos, (width - 4) + x, lineYpos);
			returnValue = new LayoutInfo(x, y, width, lineYpos + 1);
		}
		
		return returnValue;
	}

	public void setListener(SuccessFailListener listener)
	{
		this.listener = listener;
	}

	/**
	 * Select advances only when the superclass did not consume the key, using the same transitions
	 * as menuItemSelected. The method still returns the superclass result, which is false even
	 * when select advanced the stage.
	 */
	public boolean widgetKeyPressed(int keyCode)
	{
		boolean returnValue = super.widgetKeyPressed(keyCode);
		if (returnValue == false && Keys.KEY_CODE_SELECT.keyCode == keyCode)
		{
			if (stage == STAGE_WELCOME_MESSAGE)
				stage = STAGE_WEBSITE_MESSAGE;
			else if (stage == STAGE_WEBSITE_MESSAGE)
				stage = STAGE_PRIVACY_MESSAGE;
			else if (stage == STAGE_PRIVACY_MESSAGE)
			{
				ConfigurationManager.agreedToPrivacy.set(true);
				if (ConfigurationManager.isAndroid.get())
					stage = STAGE_ANDROID_WIFI_MESSAGE;
				else
					stage = STAGE_DONE;
			}
			else if (stage == STAGE_ANDROID_WIFI_MESSAGE)
				stage = STAGE_DONE;

			nextStage();
		}
		return returnValue;
	}

	/**
	 * A tap on next always passes LABEL_NEXT, which menuItemSelected also accepts on the privacy
	 * stage because it checks both labels.
	 */
	public boolean widgetPointerActivated(int xpos, int ypos)
	{
		boolean returnValue = false;
		backTouched = false;
		nextTouched = false;
		if (fwdRegion.contains(xpos, ypos))
		{
			Debug.debugWrite("fwd pressed x= " + xpos + "y= " + ypos);
			menuItemSelected(0, LABEL_NEXT);
			returnValue = true;
		}
		else if (backRegion.contains(xpos, ypos))
		{
			Debug.debugWrite("back pressed x= " + xpos + "y= " + ypos);
			back();
			returnValue = true;
		}
		else
			returnValue = super.widgetPointerActivated(xpos, ypos);
		return returnValue;
	}

	/**
	 * Pressing only highlights a button and repaints; the action waits for activation.
	 */
	public boolean widgetPointerPressed(int xpos, int ypos)
	{
		boolean returnValue = false;
		if (fwdRegion.contains(xpos, ypos))
		{
			nextTouched = true;
			Application.repaint();
			returnValue = true;
		}
		else if (backRegion.contains(xpos, ypos))
		{
			backTouched = true;
			Application.repaint();
			returnValue = true;
		}
		else
			returnValue = super.widgetPointerPressed(xpos, ypos);
		return returnValue;
	}

	/**
	 * Clears both highlights without a repaint and always reports the event as handled.
	 */
	public boolean widgetPointerReleased(int xpos, int ypos)
	{
		backTouched = false;
		nextTouched = false;
		return true;
	}
}
