/*
 * Shows a "what's new" screen once per app version, as a scrollable rich-text message with a bold
 * heading followed by release text chosen by app type. execute compares the running version with
 * the stored last version and stores the new one. It then displays the screen only when the
 * username is not empty and the text resource differs from the literal "#newFeatures#"; otherwise
 * it reports success at once. The OK menu item, the touch button drawn in paintTop, a form command
 * and widget selection each end the screen through the listener.
 */
package com.welvavex.outdoors.gpsapp.init;

import com.welvavex.mobile.Application;
import com.welvavex.mobile.SuccessFailListener;
import com.welvavex.mobile.actions.Action;
import com.welvavex.mobile.actions.ActionSequence;
import com.welvavex.mobile.config.ConfigurationManager;
import com.welvavex.mobile.ui.DecorativeScrollableContainer;
import com.welvavex.mobile.ui.GraphicsWrapper;
import com.welvavex.mobile.ui.ImageWrapper;
import com.welvavex.mobile.ui.LayoutInfo;
import com.welvavex.mobile.ui.ListWidget;
import com.welvavex.mobile.ui.MenuListener;
import com.welvavex.mobile.ui.PopupMenu;
import com.welvavex.mobile.ui.StyleSheet;
import com.welvavex.mobile.ui.TouchRegion;
import com.welvavex.mobile.ui.Widget;
import com.welvavex.mobile.ui.font.CustomFont;
import com.welvavex.mobile.ui.resources.ResourceManager;
import com.welvavex.mobile.ui.widgets.CustomForm;
import com.welvavex.mobile.ui.widgets.CustomFormCommand;
import com.welvavex.mobile.ui.widgets.RichTextWidget;
import com.welvavex.mobile.util.ImageUtil;

public class NewFeatures extends DecorativeScrollableContainer implements Action, PopupMenu
{
	/**
	 * Prefix and separator placed around the heading in the rich text built by the constructor.
	 */
	private static final String BOLD = "face:monospace;size:large;style:bold;|";
	private static final String NEWEMPTYLINE = "\n|\n";
	private static final String WHAT_IS_NEW = ResourceManager.getString("newFeaturesLabel");
	/**
	 * menuItemSelected compares with ==, so it matches only this same String object, such as the
	 * one widgetPointerActivated passes.
	 */
	private static final String label = ResourceManager.getString("okayLabel");
	private String newFeaturesKey;

	ImageWrapper fwdImg = ImageUtil.getCacheImage(ResourceManager.getString("img_icon_fwd"));
	private TouchRegion buttonRegion = new TouchRegion();
	private boolean buttonTouched = false;
	protected SuccessFailListener listener;
	private RichTextWidget message;
	
	public NewFeatures()
	{
		super(WHAT_IS_NEW, null);
		// app type 2 uses the "newFeatures" text, all others "newFeaturesAS"
		if(ConfigurationManager.appType.get()==2L)
			newFeaturesKey = "newFeatures";
		else
			newFeaturesKey = "newFeaturesAS";

		message = new RichTextWidget("", back);
		setScrollableWidget(message);
		// The message text is built once at construction from the key chosen above.
		message.setRichText(BOLD + WHAT_IS_NEW + NEWEMPTYLINE + ResourceManager.getString(newFeaturesKey));
	}

	public void addMenuItems(ListWidget listWidget)
	{
		listWidget.append(label);
	}

	public void commandAction(CustomFormCommand command, CustomForm form)
	{
		listener.success(this);
	}

	/**
	 * The new version is stored before the choice is made, so the screen appears at most once per
	 * version even if it is never confirmed.
	 */
	public void execute(ActionSequence sequence)
	{
		String currentVersion = Application.getInstance().getVersion();
		if (!currentVersion.equals(ConfigurationManager.lastVersion.get()))
		{
			ConfigurationManager.lastVersion.set(Application.getInstance().getVersion());

			// For example, an empty username or a resource equal to "#newFeatures#" skips the
			// screen and reports success.
			if (!("".equals(ConfigurationManager.username.get()))
					&& !"#newFeatures#".equals(ResourceManager.getString(newFeaturesKey)))
				Application.setWidget(this);
			else
				listener.success(this);
		}
		else
			listener.success(this);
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

	// /////////////////////////////////////////////////////////////////////////
	// PopupMenu implementation
	// /////////////////////////////////////////////////////////////////////////

	public int menuItemSelected(int index, Object itemData)
	{
		// Without a listener, confirming falls back to back().
		if (label == itemData)
		{
			if (listener != null)
				listener.success(this);
			else
				back();
		}
		return 0;
	}

	protected LayoutInfo paintBottom(GraphicsWrapper graphicsWrapper, int x, int y, int width, int height)
	{
		return new LayoutInfo(y, x, 0, 0);
	}

	protected LayoutInfo paintTop(GraphicsWrapper graphicsWrapper, int x, int y, int width, int height)
	{
		// There is no header when the label is null or the platform lacks touch support.
		if (label == null || !Application.getPlatformProvider().supportsTouchEvents())
			return new LayoutInfo(y, x, 0, 0);
		else
		{
			graphicsWrapper.setColor(StyleSheet.ColorBackground);
			graphicsWrapper.fillRect(x, y, width, height);
			graphicsWrapper.setColor(StyleSheet.ColorMenuBorder);
			CustomFont font = StyleSheet.FontDefault;
			int nextRight = x + width - 8;
			int nextTop = y + 8;
			// The button is sized for the literal "OK" with a 3 px margin. With a 16 px icon and
			// "OK" 14 px wide, nextWidth = 32, and the box starts at x + width - 43 and is 38 px
			// wide.
			int nextWidth = font.stringWidth("OK") + 2 + fwdImg.getWidth();
			int nextHeight = Math.max(fwdImg.getHeight(), font.getHeight());

			if (buttonTouched)
				graphicsWrapper.fillRect(nextRight - nextWidth - 3, nextTop - 3,
						nextWidth + (3 * 2), nextHeight + (3 * 2));
			else
				graphicsWrapper.drawRect(nextRight - nextWidth - 3, nextTop - 3,
						nextWidth + (3 * 2), nextHeight + (3 * 2));

			buttonRegion.setX(nextRight - nextWidth - 3);
			buttonRegion.setY(nextTop - 3);
			buttonRegion.setRegionWidth(nextWidth + (3 * 2));
			buttonRegion.setRegionHeight(nextHeight + (3 * 2));
			// anchor 20 = top | left
			font.drawString(graphicsWrapper, "OK", nextRight - nextWidth, nextTop, 20);
			graphicsWrapper
					.drawImage(fwdImg, nextRight - fwdImg.getWidth(), nextTop, 20);
			
			// The divider's position uses the icon height only. With y = 0 and a 16 px icon,
			// lineYpos = 8 + 16 + 7 = 31, and the header is reported as 32 high.
			int lineYpos = nextTop + fwdImg.getHeight() + 7;
			graphicsWrapper.setColor(StyleSheet.ColorWhite);
			graphicsWrapper.drawLine(x + 2, lineYpos, (width - 4) + x, lineYpos);
			return new LayoutInfo(x, y, width, lineYpos + 1);
		}
	}

	public void setListener(SuccessFailListener listener)
	{
		this.listener = listener;
	}

	/**
	 * A tap inside the button acts like choosing the OK menu item.
	 */
	public boolean widgetPointerActivated(int xpos, int ypos)
	{
		buttonTouched = false;
		boolean returnValue = false;
		if (buttonRegion.contains(xpos, ypos))
		{
			menuItemSelected(0, label);
			returnValue = true;
		}
		else
			returnValue = super.widgetPointerActivated(xpos, ypos);
		return returnValue;
	}

	/**
	 * Pressing only highlights the button and repaints; the action waits for activation.
	 */
	public boolean widgetPointerPressed(int xpos, int ypos)
	{
		boolean returnValue = false;
		if (buttonRegion.contains(xpos, ypos))
		{
			buttonTouched = true;
			Application.repaint();
			returnValue = true;
		}
		else
			returnValue = super.widgetPointerPressed(xpos, ypos);
		return returnValue;
	}

	public boolean widgetPointerReleased(int xpos, int ypos)
	{
		buttonTouched = false;
		return true;
	}

	/**
	 * Selecting the message widget also ends the screen with success.
	 */
	public void widgetSelected(Widget widget)
	{
		listener.success(this);
	}

}
