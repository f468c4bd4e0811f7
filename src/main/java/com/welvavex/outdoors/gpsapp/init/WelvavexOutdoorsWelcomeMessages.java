/*
 * Runs a paged first-launch tutorial as an Action in a sequence. execute checks the first-launch
 * configuration flag: if it is set, execute shows this widget at page 1; otherwise it reports
 * success at once. The stage field moves forward through menuItemSelected (Next, Skip, Done, also
 * reached from the touch tab drawn by paintTop) and backward through back(). Each change is
 * followed by nextStage, which either renders that page's resource text through showMessage and
 * process or, for the terminal stages, ends the tutorial. Finishing or skipping clears the flag,
 * so a later execute reports success without showing the pages.
 */
package com.welvavex.outdoors.gpsapp.init;

import com.welvavex.mobile.Application;
import com.welvavex.mobile.SuccessFailListener;
import com.welvavex.mobile.actions.Action;
import com.welvavex.mobile.actions.ActionSequence;
import com.welvavex.mobile.config.ConfigurationFlag;
import com.welvavex.mobile.config.ConfigurationManager;
import com.welvavex.mobile.debug.Debug;
import com.welvavex.mobile.ui.DecorativeScrollableContainer;
import com.welvavex.mobile.ui.GraphicsWrapper;
import com.welvavex.mobile.ui.ImageWrapper;
import com.welvavex.mobile.ui.LayoutInfo;
import com.welvavex.mobile.ui.ListWidget;
import com.welvavex.mobile.ui.MenuListener;
import com.welvavex.mobile.ui.PopupMenu;
import com.welvavex.mobile.ui.PrimaryWidget;
import com.welvavex.mobile.ui.StyleSheet;
import com.welvavex.mobile.ui.TouchRegion;
import com.welvavex.mobile.ui.font.CustomFont;
import com.welvavex.mobile.ui.resources.ResourceManager;
import com.welvavex.mobile.ui.widgets.RichTextWidget;
import com.welvavex.mobile.util.ImageUtil;
import com.welvavex.mobile.util.TextUtil;

public class WelvavexOutdoorsWelcomeMessages extends DecorativeScrollableContainer implements
        Action, PopupMenu {

	/**
	 * Holds the whole text of the current page; it is set as the scrollable child so long pages
	 * scroll.
	 */
	private RichTextWidget richTextWidget;

	/**
	 * When null (the parent-constructor path), terminal stages return to the back widget instead
	 * of reporting.
	 */
	protected SuccessFailListener listener;

	private static final String SINGLEEMPTYLINE = "\n";
	/**
	 * Markup separators used by showMessage when building RichTextWidget text; the style strings
	 * end in '|' and precede the segment they style.
	 */
	private static final String NEWEMPTYLINE = "\n|\n";
	private static final String BOLD = "face:monospace;size:large;style:bold;|";
	private static final String PLAIN = "style:plain;size:small;|";

	/**
	 * Loaded once at class initialisation; the same strings are the menu items' metadata, compared
	 * with equals in menuItemSelected.
	 */
	private static final String LABEL_NEXT = ResourceManager.getString("labelNext");
	private static final String LABEL_SKIP =  ResourceManager.getString("labelSkip");
	private static final String LABEL_DONE =  ResourceManager.getString("doneLabel");


	/**
	 * First-launch flag read by execute and cleared when the tutorial is finished or skipped, but
	 * not on exit through back.
	 */
	private static final ConfigurationFlag isfirstTimeLaunched = new ConfigurationFlag("gpsAppFirstTime", true, true);

	// stages taught by this class
	private static final int STAGE_NONE = 0;

	/**
	 * Pages 1 to 6 are shown in order and their numbers appear in the title. DONE is 10, EXIT 11
	 * and SKIP 12, outside the page range, so nextStage treats them as endings.
	 */
	private static final int STAGE_WELCOME_MESSAGE = 1;
	private static final int STAGE_MAINMENU_MESSAGE = STAGE_WELCOME_MESSAGE + 1;
	private static final int STAGE_FIRSTTRIP_MESSAGE = STAGE_MAINMENU_MESSAGE + 1;
	private static final int STAGE_STORE_TRIPS = STAGE_FIRSTTRIP_MESSAGE + 1;
	private static final int STAGE_WHATELSE_MESSAGE = STAGE_STORE_TRIPS + 1;
	private static final int STAGE_GUIDE_MESSAGE = STAGE_WHATELSE_MESSAGE + 1;
	private static final int STAGE_DONE = STAGE_GUIDE_MESSAGE + 4;
	private static final int STAGE_EXIT = STAGE_DONE + 1;
	private static final int STAGE_SKIP = STAGE_EXIT + 1;

	ImageWrapper backImg = ImageUtil.getCacheImage(ResourceManager.getString("img_icon_back"));
	ImageWrapper fwdImg = ImageUtil.getCacheImage(ResourceManager.getString("img_icon_fwd"));

	/**
	 * Stays STAGE_NONE until the first nextStage call, which moves it to page 1.
	 */
	private int stage = STAGE_NONE;

	/**
	 * Bounds of the back and next tabs, rewritten on each paintTop so hit tests match what was
	 * last drawn.
	 */
	private TouchRegion backRegion = new TouchRegion();
	private TouchRegion fwdRegion = new TouchRegion();

	// number of stages
	int STAGES = 6;

	/**
	 * Set on a press inside a tab so paintTop fills it; cleared on activation or release.
	 */
	private boolean nextTouched;
	private boolean backTouched;

	/**
	 * Constructor
	 */
	public WelvavexOutdoorsWelcomeMessages() {
    	super("", null);

        richTextWidget = new RichTextWidget("", null);
        setScrollableWidget(richTextWidget);
    }

    public WelvavexOutdoorsWelcomeMessages(PrimaryWidget parent) {
        super("", parent);

        richTextWidget = new RichTextWidget("", parent);
        setScrollableWidget(richTextWidget);
        // This constructor renders page 1 immediately; the no-argument one waits for execute.
        nextStage();
    }

	/**
	 * Shows dialogs in order.
	 */
	private void nextStage() {
		String messageTitle = "";
		String messagePrefix = "";
		int count = 1;
		switch (stage) {
		// No break: after setting page 1 it falls through to render the welcome page.
		case STAGE_NONE:
			stage = STAGE_WELCOME_MESSAGE;
		case STAGE_WELCOME_MESSAGE:
			// count is how many numbered heading/body pairs the page has in resources.
			count = 5;
			messageTitle = ResourceManager.getString("welcome");
			messagePrefix = "trWelcomeMessage";
			showMessage(messageTitle, messagePrefix, count);
			break;
		case STAGE_MAINMENU_MESSAGE:
			count = 1;
			messageTitle = ResourceManager.getString("mainMenu");
			messagePrefix = "trMainMenuMessage";
			showMessage(messageTitle, messagePrefix, count);
			break;
		case STAGE_FIRSTTRIP_MESSAGE:
			count = 5;
			messageTitle = ResourceManager.getString("firstTrip");
			messagePrefix = "trFirstStepMessage";
			showMessage(messageTitle, messagePrefix, count);
			break;
		case STAGE_STORE_TRIPS:
			count = 1;
			messageTitle = ResourceManager.getString("storemaps");
			messagePrefix = "trStoreMapsMessage";
			showMessage(messageTitle, messagePrefix, count);
			break;
		case STAGE_WHATELSE_MESSAGE:
			count = 5;
			messageTitle = ResourceManager.getString("whatelse");
			messagePrefix = "trWhatElseMessage";
			showMessage(messageTitle, messagePrefix, count);
			break;
		case STAGE_GUIDE_MESSAGE:
			count = 2;
			messageTitle = ResourceManager.getString("guide");
			messagePrefix = "trUsingGuideTripMessage";
			showMessage(messageTitle, messagePrefix, count);
			break;
		// DONE and SKIP both clear the flag and report success, while EXIT (back from page 1)
		// reports failure with a null second argument. Without a listener, each of them just shows
		// the back widget.
		case STAGE_DONE:
            if (listener != null) {
                isfirstTimeLaunched.set(false);
                listener.success(this);
            } else if (this.back != null) {
                Application.setWidget(this.back);
            }

			break;
		case STAGE_SKIP:
            if (listener != null) {
            	isfirstTimeLaunched.set(false);
                listener.success(this);
            } else if (this.back != null) {
                Application.setWidget(this.back);
            }
			break;
		case STAGE_EXIT:
            if (listener != null) {
                listener.failure(this, null);
            } else if (this.back != null) {
                Application.setWidget(this.back);
            }
		}
	}

	private String process(String text){
		String applicationName = "AllSportGPS";
		String website = "appmaker.example";
		if(("WelvavexOutdoorsBP").equalsIgnoreCase(ConfigurationManager.applicationName.get())){
			website = "partnermag.example";
			applicationName = ResourceManager.getString("backpacker");
		}else if (("WelvavexOutdoors").equalsIgnoreCase(ConfigurationManager.applicationName.get())) {
			applicationName = ResourceManager.getString("welvavexOutdoors");
        }
		text = TextUtil.replace(text, "@applicationName@", applicationName);
		text = TextUtil.replace(text, "@website@", website);

		Debug.debugWrite("process =" + text);
		return text;
	}

	/**
	 * Shows the given message pages under a numbered title.
	 */
	private void showMessage(String title, String message, int count) {
		// The title carries the page and the total, e.g. "Welcome (1/6)" on the welcome page.
		this.title = title + " (" + stage + "/" + STAGES + ")";

		StringBuffer sb = new StringBuffer();
		for (int i = 1; i <= count; i++) {
			// Headings are optional: an empty string for message + "Heading" + i adds nothing. For
			// prefix "trMainMenuMessage" and count 1, the keys read are
			// "trMainMenuMessageHeading1" and "trMainMenuMessage1".
			if(!"".equals(ResourceManager.getString(message + "Heading" + i))){
				sb.append(BOLD);
				sb.append(process(ResourceManager.getString(message + "Heading" + i)));
				// Only the first heading gets the wider NEWEMPTYLINE gap.
				if(i == 1){
					sb.append(NEWEMPTYLINE);
				}else{
					sb.append(SINGLEEMPTYLINE);
				}
			}
			sb.append(PLAIN);
			sb.append(process(ResourceManager.getString(message + i)));
			sb.append(NEWEMPTYLINE);
		}
		richTextWidget.setRichText(sb.toString());

		// New page text starts at the top instead of keeping the previous page's scroll offset.
		scrollToTop();

		Application.getApplicationContainer().refreshMenu();
		Application.repaint();
	}

	/**
	 * Adds the menu items for the current stage.
	 */
	public void addMenuItems(ListWidget menu) {
		// The last page offers only Done; every other page offers Next and Skip.
		if (stage == STAGE_GUIDE_MESSAGE) {
			menu.append(new Object[] { LABEL_DONE }, LABEL_DONE);
		} else {
			menu.append(new Object[] { LABEL_NEXT }, LABEL_NEXT);
			menu.append(new Object[] { LABEL_SKIP }, LABEL_SKIP);
		}
	}

	public void back() {
		// Back from page 1 ends the tutorial as EXIT. Any stage outside 1..6 is left as is, and
		// nextStage runs its handling again.
		if (stage == STAGE_WELCOME_MESSAGE) {
			stage = STAGE_EXIT;
		} else if (stage == STAGE_MAINMENU_MESSAGE) {
			stage = STAGE_WELCOME_MESSAGE;
		} else if (stage == STAGE_FIRSTTRIP_MESSAGE) {
			stage = STAGE_MAINMENU_MESSAGE;
		} else if (stage == STAGE_STORE_TRIPS) {
			stage = STAGE_FIRSTTRIP_MESSAGE;
		} else if (stage == STAGE_WHATELSE_MESSAGE) {
			stage = STAGE_STORE_TRIPS;
		} else if (stage == STAGE_GUIDE_MESSAGE) {
			stage = STAGE_WHATELSE_MESSAGE;
		}
		nextStage();
	}

	public void execute(ActionSequence sequence) {
        // With the no-argument constructor, stage is still NONE here, so nextStage starts at page
        // 1.
        if(isfirstTimeLaunched.get()){
        	Application.setWidget(this);
        	nextStage();
        }else{
        	listener.success(this);
        }
	}

    public void setListener(SuccessFailListener listener) {
        this.listener = listener;
    }

	public String getBackText() {
		return super.getBackText();
	}

	public String getCenterSoftkeyText() {
		return null;
	}

    /**
     * Get the menu that this widget defines
     *
     * @return the popup menu
     */
    public PopupMenu getMenu() {
        return this;
    }

    /**
     * Get the label to use for the menu for this widget
     *
     * @return the menu label for this widget
     */
    public String getMenuLabel() {
        return MenuListener.DEFAULT_MENU_LABEL;
    }

    /**
     * Handle a selection of the given menu item
     *
     * @param id
     *            the id of the menu item selected
     * @param metaData
     *            the label of the menu item selected
     * @return 0 when not handled, 1 when handled
     */
    public int menuItemSelected(int id, Object metaData) {
    	Debug.debugWrite("menuItemSelected() id = " + metaData);
    	// Any non-null metadata counts as handled, even an unknown label, which just re-renders
    	// the current page. id is ignored, so touch calls pass 0.
    	int result = 1;

    	if (metaData == null) {
    		result = 0;
    	} else {
    		if (LABEL_NEXT.equals(metaData)) {
    			if (stage == STAGE_WELCOME_MESSAGE) {
    				stage = STAGE_MAINMENU_MESSAGE;
    			} else if (stage == STAGE_MAINMENU_MESSAGE) {
    				stage = STAGE_FIRSTTRIP_MESSAGE;
    			} else if (stage == STAGE_FIRSTTRIP_MESSAGE) {
    				stage = STAGE_STORE_TRIPS;
    			} else if (stage == STAGE_STORE_TRIPS) {
    				stage = STAGE_WHATELSE_MESSAGE;
    			} else if (stage == STAGE_WHATELSE_MESSAGE) {
    				stage = STAGE_GUIDE_MESSAGE;
    			} else if (stage == STAGE_GUIDE_MESSAGE) {
    				// Next on the last page behaves like Done.
    				stage = STAGE_DONE;
    			}
    		}else if (LABEL_SKIP.equals(metaData)) {
    			stage = STAGE_SKIP;
    		}else if (LABEL_DONE.equals(metaData)) {
    			stage = STAGE_DONE;
    		}
    		nextStage();
    	}
    	return result;
    }

	protected LayoutInfo paintBottom(GraphicsWrapper graphics, int left, int top,
			int width, int height) {

		return new LayoutInfo(top, left, 0, 0);
	}

	// anchor 20 = TOP|LEFT
	protected LayoutInfo paintTop(GraphicsWrapper g, int left, int top, int width,
			int height) {
		// Non-touch platforms get no tab bar and a zero-size layout.
		if(!Application.getPlatformProvider().supportsTouchEvents()){
			return new LayoutInfo(top, left, 0, 0);
		}
		g.setColor(StyleSheet.ColorBackground);
		g.fillRect(left, top, width, height);

		CustomFont font = StyleSheet.FontDefault;

		String backString = ResourceManager.getString("backLabel");

		Debug.debugWrite("paintTop stage=" + stage);
		int x = left + 8;
		int y = top + 8;

	    // Tab width is icon, 2 px gap and label. With a 16 px icon and a 40 px label it is 58; the
	    // outline and touch region add 3 px on each side, giving 64.
	    int leftIconWidth = backImg.getWidth() + 2 + font.stringWidth(backString);
	    int backImageTabHeight = Math.max(backImg.getHeight(), font.getHeight());

	    g.setColor(StyleSheet.ColorMenuBorder);
	    if (backTouched) {
	        g.fillRect(x - 3, y - 3, leftIconWidth + 6, backImageTabHeight + 6);
	    } else {
	        g.drawRect(x - 3, y - 3, leftIconWidth + 6, backImageTabHeight + 6);
	    }

	    backRegion.setX(x - 3);
	    backRegion.setY(y - 3);
	    backRegion.setRegionWidth(leftIconWidth + 6);
	    backRegion.setRegionHeight(backImageTabHeight + 6);


		g.drawImage(backImg, x, y, 20);
		font.drawString(g, backString, x + backImg.getWidth() + 2, y,
				20);

		String nextString = ResourceManager.getString("labelNext");

		// The right tab is laid out from its right end, 8 px in from the right edge.
		x = left + width - 8;
		y = top + 8;

	    int rightIconWidth = font.stringWidth(nextString) + 2 + fwdImg.getWidth();
	    int fwdImageTabHeight = Math.max(fwdImg.getHeight(), font.getHeight());

	    g.setColor(StyleSheet.ColorMenuBorder);
	    if (nextTouched) {
	        g.fillRect(x - rightIconWidth - 3, y - 3, rightIconWidth + 6, fwdImageTabHeight + 6);
	    } else {
	        g.drawRect(x - rightIconWidth - 3, y - 3, rightIconWidth + 6, fwdImageTabHeight + 6);
	    }

	    fwdRegion.setX(x - rightIconWidth - 3);
	    fwdRegion.setY(y - 3);
	    fwdRegion.setRegionWidth(rightIconWidth + 6);
	    fwdRegion.setRegionHeight(fwdImageTabHeight + 6);


		// Label first, then the forward icon flush with the tab's right end.
		font.drawString(g, nextString, x - rightIconWidth, y, 20);

		g.drawImage(fwdImg, x - fwdImg.getWidth(), y, 20);

		// draw horizontal line below top menu bar
		int lastY = y + (fwdImageTabHeight + 6) + 2;
		// The separator sits 2 px below the tabs' bottom border.
		g.setColor(StyleSheet.ColorWhite);
		g.drawLine(left + 2, lastY, left + width - 4, lastY);

		// The reported height ends just past the separator line.
		return new LayoutInfo(left, top, width, lastY + 1);
	}
    /**
     * A press only highlights a tab and repaints; the action runs on activation.
     */
    public boolean widgetPointerPressed(int x, int y) {
        boolean handled = false;
        if (fwdRegion.contains(x, y)) {
            nextTouched = true;
            Application.repaint();
            handled = true;
        } else if (backRegion.contains(x, y)) {
            backTouched = true;
            Application.repaint();
            handled = true;
        } else {
            handled = super.widgetPointerPressed(x, y);
        }
        return handled;
    }

    /** 
     * Handles a pointer activation.
     * 
     * @param x The x-coordinate of the pointer
     * @param y The y-coordinate of the pointer
     * @returns a boolean indicating whether or not the event was handled by the widget.
     */
    public boolean widgetPointerActivated(int x, int y) {
        boolean handled = false;

        // Highlights are cleared before dispatch so the next paint shows normal tabs.
        backTouched = false;
        nextTouched = false;

        if (fwdRegion.contains(x, y)) {
        	Debug.debugWrite("fwd pressed x= " + x + "y= " + y);
           // The forward tab goes through the same path as the Next menu item.
           menuItemSelected(0, LABEL_NEXT);
            handled = true;
        } else if (backRegion.contains(x, y)) {
        	Debug.debugWrite("back pressed x= " + x + "y= " + y);
    	   back();
            handled = true;
        } else {
            handled = super.widgetPointerActivated(x, y);
        }
        return handled;
    }
    
    /**
     * Callback called when the pointer is released.
     *
     * @param x the x position of the pointer
     * @param y the y position of the pointer
     * @return whether the event was handled
     */
    public boolean widgetPointerReleased(int x, int y) {
    	
        // A release always clears both highlights and reports handled, wherever it lands.
        backTouched = false;
        nextTouched = false;

        return true;
    }
}
