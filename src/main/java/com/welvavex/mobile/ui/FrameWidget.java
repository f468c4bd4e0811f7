/*
 * Hosts one PrimaryWidget inside an ApplicationContainer, draws the frame around it and routes key
 * and pointer input. Drawing covers the title bar, the soft-key bar, a side bar and a border, plus
 * overlays on top: the head modal dialog, the open menu list, debug markers, a release notice and
 * toasts. Open menus live in parallel stacks: listWidgetStack holds each rendered ListWidget,
 * menuStack and contextMenuStack hold the matching PopupMenu or ContextMenu, and menuListener
 * points at the one on top. Input goes first to the head of modalDialogQueue, then to the top menu
 * list, then to the hosted widget, and last to soft-key handling. The soft-key labels come from
 * updateSoftkeyCommand and their static touch regions are rebuilt on each draw, so pointer
 * hit-tests use the regions from the last paint. On touch devices without the Android flag, a long
 * press opens a context menu through a chain of java.util.Timer tasks.
 */
package com.welvavex.mobile.ui;

import com.welvavex.mobile.Application;
import com.welvavex.mobile.config.ConfigurationManager;
import com.welvavex.mobile.config.SettingsValueListScreen;
import com.welvavex.mobile.debug.Debug;
import com.welvavex.mobile.debug.DebugScreen;
import com.welvavex.mobile.keys.Keys;
import com.welvavex.mobile.ui.resources.ResourceManager;
import com.welvavex.mobile.ui.widgets.MultiWidget;
import com.welvavex.mobile.util.Film;
import com.welvavex.mobile.util.TextUtil;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Stack;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

public class FrameWidget {
    /**
     * Border colour for the next drawFrame call; hideFrameBorders sets it to the background colour
     * and drawFrame resets it after drawing, so hiding lasts for one frame only.
     */
    private int frameBorderColor = StyleSheet.ColorFrameBorder;

    /**
     * Key code last seen by widgetKeyPressed, printed in the overlay while Debug is enabled.
     */
    private int debugLastKeyPressed = 0;

    protected boolean active = false;
    protected MenuListener menuListener = null;

    /**
     * PopupMenu to ListWidget cache filled by setupMenu; refreshMenu empties it when no popup menu
     * is open, and setupMenu prunes it once it holds more than 20 entries.
     */
    private Hashtable menuCache = new Hashtable();
    /**
     * Milliseconds between the row becoming highlighted and the long-press context menu opening.
     */
    private final int CONTEXT_MENU_LONG_PRESS_TIME = 2000;
    /**
     * Milliseconds an auto-opened context menu stays up before the close task runs, used only on
     * the manufacturer branch in ContextMenuTimerTask.
     */
    private final int CONTEXT_MENU_SELECTION_TIME = 4000;

    /**
     * When false, pressing the menu key on a menu with one plain item runs that item at once
     * instead of opening a one-row list.
     */
    public static boolean SHOW_MENU_WITH_SINGLE_ITEM = false;
    /**
     * Values compared with menuOrientation in drawOverlays to place the popup list at the top or
     * bottom of the overlay.
     */
    public static boolean MENU_TOP = true;
    public static boolean MENU_BOTTOM = false;

    /**
     * Sentinel meaning titleYCoordinate has not been set, so drawTitle keeps its own computed y.
     */
    public static final int INITIAL_TITLE_Y_COORDINATE = -1000;
    
	/**
	 * Set when a press lands while a menu is open, so the activation that follows skips soft keys
	 * and the widget; widgetPointerActivated clears it at its end and each press clears it first.
	 */
	private boolean suppressPointerActivating;
	
    public static boolean drawTextBox = true;

    public static int titleYCoordinate = INITIAL_TITLE_Y_COORDINATE;

	/**
	 * Bit flags for the frame parts; the FRAME_MODE values below combine them, for example
	 * FRAME_MODE_NO_TABS is 0x01 | 0x04 = 0x05.
	 */
	protected static final int FRAME_TITLE = 0x01;
	protected static final int FRAME_TABS = 0x02;
	protected static final int FRAME_SOFTKEYS = 0x04;

    public static final int FRAME_MODE_ALL = (FRAME_TITLE | FRAME_TABS | FRAME_SOFTKEYS);
    public static final int FRAME_MODE_NO_TABS = (FRAME_TITLE | FRAME_SOFTKEYS);
    public static final int FRAME_MODE_SOFTKEY_ONLY = FRAME_SOFTKEYS;
    public static final int FRAME_MODE_NONE = 0;

    protected int originalFrameMode;

    /**
     * Static, so one full-screen toggle applies to every frame; drawTitle draws nothing while it
     * is set.
     */
    protected static boolean fullScreen = false;

    /**
     * Touch regions rebuilt while drawing and read by the pointer handlers; null means that part
     * is not present. Being static, they hold the last frame drawn.
     */
    protected static TouchRegion leftSoftKeyRegion = null;
    protected static TouchRegion rightSoftKeyRegion = null;
    protected static TouchRegion centerSoftkeyRegion = null;
    /**
     * Strips at the top and bottom edge used by useDebugScreen to detect the debug gesture.
     */
    protected static TouchRegion debugTopRegion = null;
    protected static TouchRegion debugBottomRegion = null;
    protected static TouchRegion bottomBarRegion = null;
    protected static TouchRegion titleBarRegion = null;

    protected PrimaryWidget widget;
    /**
     * A fresh Timer is made for each scheduled step and the previous one is cancelled first.
     */
    private Timer contextMenuTimer;
    private ContextMenuTimerTask contextMenuTimerTask;
    /**
     * Overlay bounds saved by drawOverlays so coordinatesWithinContextMenuBoundaries can rebuild
     * the menu rectangle outside a paint.
     */
    private int drawOverlaysHeight;
    private int drawOverlaysLeft;
	private int drawOverlaysTop;
	private int drawOverlaysWidth;
	/**
	 * Debug-only copies of pointer positions, drawn as coloured squares by drawOverlays.
	 */
	private int lastPointActivatedx;
	private int lastPointActivatedy;
	private int lastPointPressedx;
	private int lastPointPressedy;
	private int lastPointReleasedx;
	private int lastPointReleasedy;
	private int lastPointScrolledx;
	private int lastPointScrolledy;
	/**
	 * Menu list rectangle computed in drawOverlays and recomputed for context-menu hit-tests.
	 */
	private int menuHeight;
	private int menuWidth;
	private int menuX;
	private int menuY;
	/**
	 * Position of the current press, used for the long-press drag threshold and to see where a
	 * release gesture began.
	 */
	private int pointerPressX;
	private int pointerPressY;
	/**
	 * Labels set by updateSoftkeyCommand and drawn by drawSoftKeyCommand; null or empty hides that
	 * key.
	 */
	private String centerSoftKeyLabel;
	private String leftKeyText;
	/**
	 * Custom horizontal label centres from configuration; -1 selects the default edge placement.
	 */
	private int landscapeLeftSoftkeyOffset;
	private int landscapeRightSoftkeyOffset;
	private int portraitLeftSoftkeyOffset;
	private int portraitRightSoftkeyOffset;
    private String rightKeyText;
    /**
     * Whether updateSoftkeyCommand actually swapped the labels last time; key and touch handlers
     * use it to decide which soft key opens the menu and which goes back.
     */
    private boolean softkeysFlipped;
	
    private static int POPUP_BORDER_WIDTH = 1;
    private static boolean menuOrientation = MENU_BOTTOM;
    /**
     * drawSoftKeyCommand and drawTitle lay out differently for the values 32 and 8; any other
     * value draws no soft keys and leaves their regions as they were.
     */
    protected int softkeyBarAnchor;
    /**
     * Flip requested by configuration or setSoftkeyFlip, as opposed to softkeysFlipped, which
     * records whether the flip happened.
     */
    private boolean flipSoftkeys;
    private boolean supportsTouch;
    /**
     * Only element 0 is painted and receives input; later dialogs wait until earlier ones are
     * removed.
     */
    private Vector modalDialogQueue = new Vector();
    /**
     * Element 0 is painted until its display time completes, then it is dropped during a paint.
     */
    private Vector toastMessageQueue = new Vector();
    /**
     * Set by handleBackEvent; the next setWidget or displayModalDialog clears the selection on the
     * incoming widget and resets this flag.
     */
    private boolean backPressedSelected;
    /**
     * contextMenuStack and menuStack hold menu objects in the same push order as the lists in
     * listWidgetStack.
     */
    private Stack contextMenuStack;
    private Stack listWidgetStack;
    /**
     * Shared with ContextMenuTimerTask: whether the long-press chain may open a menu and whether
     * the close task may close it.
     */
    private boolean allowMenuToBeOpened;
	private boolean allowMenuToBeClosed;
	private Stack menuStack;
	/**
	 * Chooses plain ListWidget rows over numbered ones and turns on the selection reset in
	 * resetSelectedElement.
	 */
	private boolean pureTouchScreenHandset;
	/**
	 * Loaded from ResourceManager on first use and then kept.
	 */
	private String notAvailableForPublicRelease;
    protected ApplicationContainer parent;
	
	/**
	 * Set when a press moves past the touch threshold, which stops the long-press menu; reset at
	 * each press.
	 */
	private boolean draggedBeyondDragThreshold;
	protected int childIndex = 0;
	
    /**
     * Progress through the debug gesture, 0 to 4, advanced by useDebugScreen.
     */
    private int state = 0;
    /**
     * Rounded title box height: the frame top margin less the title-bar margin above and below.
     */
    private final int TITLE_HEIGHT = StyleSheet.MarginFrameTop - StyleSheet.MarginTitleBar * 2;
    
    /**
     * Reads configuration once here, so later changes to those settings do not reach an existing
     * frame.
     */
    public FrameWidget(ApplicationContainer parent) {
        this.parent = parent;
        // Default anchor 32, one of the two layouts drawSoftKeyCommand knows.
        softkeyBarAnchor = 32;
        flipSoftkeys = ConfigurationManager.flipSoftKeys.get();
        supportsTouch = Application.getPlatformProvider().supportsTouchEvents();
        pureTouchScreenHandset = ConfigurationManager.getPureTouchHandset();
        contextMenuStack = new Stack();
        listWidgetStack = new Stack();
        menuStack = new Stack();
        
        landscapeLeftSoftkeyOffset = (int) ConfigurationManager.landscapeLeftSoftkeyOffset.get();
        landscapeRightSoftkeyOffset = (int) ConfigurationManager.landscapeRightSoftkeyOffset.get();
        portraitLeftSoftkeyOffset = (int) ConfigurationManager.portraitLeftSoftkeyOffset.get();
        portraitRightSoftkeyOffset = (int) ConfigurationManager.portraitRightSoftkeyOffset.get();

        // define our debug regions -- we only need two at the top and the bottom due to what happens with <<Back, Back>> etc.
        debugTopRegion = new TouchRegion(0,0, parent.getWidth(), StyleSheet.MarginFrameTop);
    	// Debug strips are sized from the parent at construction time and are static, so the last
    	// constructed frame sets them.
    	debugBottomRegion = new TouchRegion(0, parent.getHeight() - StyleSheet.MarginFrameBottom, parent.getWidth(), StyleSheet.MarginFrameBottom);
    }

	/**
	 * Stops the pending timer thread and its task; the flag goes to the task's cancel, which
	 * stores it in allowMenuToBeOpened even when no task exists.
	 */
	private void cancelContextMenuTimerAndTask(boolean allowOpenMenuAfterTime) {
		if(contextMenuTimer != null) {
			contextMenuTimer.cancel();
		}

		if(contextMenuTimerTask != null) {
			contextMenuTimerTask.cancel(allowOpenMenuAfterTime);
		}
				
	}
	
    /**
     * Drops all soft-key hit regions so no soft-key tap is recognised until the next
     * drawSoftKeyCommand rebuilds them.
     */
    public void clearSoftkeyRegions() {
    	leftSoftKeyRegion = null;
    	rightSoftKeyRegion = null;
    	centerSoftkeyRegion = null;
    }
    
    private void closeMenu() {
		//if the item is unselected and still highlighted you can not select it, so lets unselect it
		if(pureTouchScreenHandset) {
			resetSelectedElement(widget);
			if (!listWidgetStack.empty()) {
				ListWidget list = (ListWidget)listWidgetStack.peek();
				resetSelectedElement(list);
			}
		}

    	// Pops the rendered list first, so isMenuOpen reflects the remaining levels.
    	if (!listWidgetStack.empty()) {
    		listWidgetStack.pop();
    	}

    	Stack stack = null;
    	// Closes a context menu if the container says one is open, otherwise a popup menu level;
    	// the context flag is cleared here.
    	if(this.parent.isContextMenuOpen()) {
    		stack = contextMenuStack;
    		this.parent.setContextMenuOpen(false);
    	} else {
    		stack = menuStack;
    	}

    	// After popping, menuListener moves to the menu below so selections there go to its own
    	// handler; with nothing below it stays null.
    	if(stack!=null && !stack.empty()) {
    		stack.pop();
    		menuListener = null;
    	}

    	if(stack!=null && !stack.empty()) {
    		menuListener = (MenuListener) stack.peek();
    	}
    	
    	// Closes one level only; callers that want every level loop while isMenuOpen.
    	parent.closeMenu();
    	parent.repaint();
    }

	/**
	 * Rebuilds the centred context-menu rectangle with the same 3/4 sizing as drawOverlays and
	 * tests the point with inclusive edges. With a last overlay of 240x320 and a list 150 tall,
	 * the box is 180x150 starting 30 across and 85 down from the overlay corner.
	 */
	private boolean coordinatesWithinContextMenuBoundaries(int x, int y) {
		boolean withinContextMenu = false;
		
		ListWidget currentContextMenu = null;
		if(!listWidgetStack.isEmpty() && this.parent.isContextMenuOpen()) {
			menuX = drawOverlaysLeft + (drawOverlaysWidth - menuWidth)/2;
			menuY = drawOverlaysTop + (drawOverlaysHeight - menuHeight)/2;
		
			menuWidth = (drawOverlaysWidth * 3)/4;
			currentContextMenu = (ListWidget) listWidgetStack.peek();
			menuHeight = Math.min((drawOverlaysHeight * 3)/4, currentContextMenu.getListHeight());
			if (x >= menuX && y >= menuY &&	x <= (menuX + menuWidth) && y <= (menuY + menuHeight)) {
				withinContextMenu = true;
			}
		}
		
		return withinContextMenu;
	}	
	
    /**
     * Removes the given dialog wherever it sits in the queue; when the queue is empty nothing is
     * refreshed or repainted.
     */
    public void closeModalDialog(Widget widget) {
    	if (modalDialogQueue.size() > 0) {
    		modalDialogQueue.removeElement(widget);
    		parent.refreshMenu();
    		parent.repaint();
    	}
	}

    /**
     * The long-press context menu applies only to touch devices without the Android flag whose
     * current widget supplies a context menu.
     */
    private boolean contextMenuTimedActivation() {
    	return supportsTouch && !ConfigurationManager.isAndroid.get() && getContextMenu() != null;
	}

    /**
     * Clears the selection on the hosted widget, and on the dialog too when back was just pressed,
     * before queueing the dialog at the end; it is shown only after earlier dialogs go. One menu
     * level is then closed.
     */
    public void displayModalDialog(Widget widget) {
    	if(!isMenuOpen()) {
    		resetSelectedElement(this.widget);
    		if(backPressedSelected) {
    			resetSelectedElement(widget);
    		}
    	}
    
    	parent.refreshMenu();
		backPressedSelected = false;
    	modalDialogQueue.addElement(widget);
    	closeMenu();
    }

    public void displayToast(ToastWidget toastMessageWidget) {
    	toastMessageQueue.addElement(toastMessageWidget);
    }

    /**
     * Fills the bars with the background colour and records their touch regions, null when a bar
     * has zero size. The side bar narrows width before the border is drawn, so the border excludes
     * it. For 0,0,240x320 with 30 px title and soft-key bars the border is drawn at (-1, 30) sized
     * 241x260.
     */
    public void drawFrame(GraphicsWrapper g, int x, int y, int width, int height, int titleBarHeight, int sideBarWidth, int softKeyBarHeight, int bottomHeight) {
        g.setColor(StyleSheet.ColorFrameBackground);

        if (0 != titleBarHeight) {
            g.fillRect(x, y, width, titleBarHeight);
            titleBarRegion = new TouchRegion(x, y, width, titleBarHeight);
        } else {
        	titleBarRegion = null;
        }

        if (0 != softKeyBarHeight) {
            g.fillRect(x, (y + height) - softKeyBarHeight, width, softKeyBarHeight);
            bottomBarRegion = new TouchRegion(x, (y + height) - softKeyBarHeight, width, softKeyBarHeight);
        } else {
        	bottomBarRegion = null;
        }

        // a bar along the right edge narrows the framed area
        if (0 != sideBarWidth) {
            g.fillRect(x + width - sideBarWidth, y, sideBarWidth, height);
            width -= sideBarWidth;
        }
        
        // draw a border around the frame if there is a title bar and/or bottom bar and/or side bar
        if (0 != titleBarHeight || 0 != softKeyBarHeight || 0 != sideBarWidth) {
            g.setColor(frameBorderColor);
    		
            g.drawRect(x-POPUP_BORDER_WIDTH, y+ titleBarHeight, width+POPUP_BORDER_WIDTH
            		, height - titleBarHeight - softKeyBarHeight);
            
        	// change the color back...for now
        	frameBorderColor = StyleSheet.ColorFrameBorder;
        }
                
    }

    /**
     * Paints layers in order: grayed content and head modal, menu list, debug text and markers,
     * release notice, then the toast on top. The bounds are saved for later context-menu
     * hit-tests.
     */
    public void drawOverlays(GraphicsWrapper g, int overlayBoundsLeft,
			int overlayBoundsTop, int overlayWidth, int overlayHeight) {

    	if (modalDialogQueue.size() > 0) {
    		Film.grayOut(overlayBoundsLeft, overlayBoundsTop,
					overlayWidth, overlayHeight, g);

    		Widget currentModal = (Widget)modalDialogQueue.elementAt(0);
    		currentModal.paint(g, overlayBoundsLeft, overlayBoundsTop,
					overlayWidth, overlayHeight);
    	}	
    	
    	this.drawOverlaysLeft = overlayBoundsLeft;
		this.drawOverlaysTop = overlayBoundsTop;
		this.drawOverlaysWidth = overlayWidth;
		this.drawOverlaysHeight = overlayHeight;

		if (!listWidgetStack.empty()) {
			ListWidget list = (ListWidget) listWidgetStack.peek();
			
			// Menu width is 3/4 of the overlay and height is 3/4 of the overlay or the list
			// height, whichever is smaller; 240x320 with a 150 px list gives 180x150.
			menuX = 0;
			menuY = 0;

			menuWidth = (drawOverlaysWidth * 3)/4;
			menuHeight = Math.min((drawOverlaysHeight * 3)/4, list.getListHeight());

			// Context menus are centred and scroll only when the rows, measured by row 0's height,
			// exceed the box; 5 rows of 30 px in a 240 px box give 150, so no scrolling. Only
			// context menus get an explicit touch region here.
			if(this.parent.isContextMenuOpen()) {
				menuX = (drawOverlaysWidth - menuWidth)/2 + overlayBoundsLeft;
				menuY = (drawOverlaysHeight - menuHeight)/2 + overlayBoundsTop;

				if((list.getSize() * list.getRowHeight(0)) <= menuHeight) {
					list.setScrollable(false, false);
				} else {
					list.setScrollable(false, true);
				}

				list.setTouchRegion(menuX, menuY, menuWidth, menuHeight);
			} else {
				// Popup menus are centred with the Android flag set and right-aligned otherwise.
				if (ConfigurationManager.isAndroid.get()) {
					menuX = (drawOverlaysWidth - menuWidth)/2 + overlayBoundsLeft;
				} else {
					menuX = overlayBoundsLeft + drawOverlaysWidth - menuWidth;
				}
				
				if(menuOrientation == MENU_TOP) {
					menuY = overlayBoundsTop;
				} else {
					// With anchor 8, unless only the portrait flip is active, the list hangs just
					// below the top margin; otherwise it sits on the overlay bottom, and flipped
					// anchor 32 or the isBlackberry flag moves it to x 0.
					if ((8 == softkeyBarAnchor && !softkeysFlipped)
							|| (8 == softkeyBarAnchor && ConfigurationManager.landscapeFlipSoftKeys.get())) {
						menuY = StyleSheet.MarginFrameTop + overlayBoundsTop;
					}
					else {
						menuY = overlayBoundsTop + overlayHeight - menuHeight;
						
						if((softkeysFlipped && 32 == softkeyBarAnchor) || ConfigurationManager.isBlackberry.get()) {
							menuX = 0;
						}						
					}
				}
			}

			// Clips to the menu rectangle so the list cannot paint outside it, then restores the
			// clip so later overlays draw normally.
			int oldClipX = g.getClipX();
			int oldClipY = g.getClipY();
			int oldClipW = g.getClipWidth();
			int oldClipH = g.getClipHeight();
			g.setClip(menuX, menuY, menuWidth, menuHeight);          

			list.paint(g, menuX, menuY, menuWidth,
					menuHeight);

			g.setClip(oldClipX, oldClipY, oldClipW, oldClipH);
		}

		// If we are in debug, put something on the screen to indicate this
		
    	if (Debug.isEnabled() || ConfigurationManager.memoryInfoEnabled.get()) {
    		// Builds the key code and, when enabled, total and free heap in KiB, so 2097152 bytes
    		// shows as t=2048, then boxes it at the overlay's bottom-right using width and height
    		// without the overlay offset.
    		g.setColor(0);
    		String text = "";
    		if (Debug.isEnabled()) {
        		text += (Integer.toString(debugLastKeyPressed));
        	} 
        	if (ConfigurationManager.memoryInfoEnabled.get()) {
        		text += " t=" + 
        			(Runtime.getRuntime().totalMemory()/1024) +
        			" f=" +	(Runtime.getRuntime().freeMemory()/1024);
        	}
        	
            int dbgTextWidth = StyleSheet.FontSoftKey.stringWidth(text);
            int dbgTextHeight = StyleSheet.FontSoftKey.getHeight();
        	g.fillRect(overlayWidth - dbgTextWidth, overlayHeight - dbgTextHeight, dbgTextWidth, dbgTextHeight);
            StyleSheet.FontSoftKey.drawString(g, text, overlayWidth - dbgTextWidth, overlayHeight , 36);
    	}

        if (Debug.isEnabled() && supportsTouch) {
        	// if we have regions, draw them
        	g.setColor(0x00ff00ff);
        	if (null != leftSoftKeyRegion) {
        		leftSoftKeyRegion.drawRegion(g);
        	}
        	if (null != rightSoftKeyRegion) {
        		rightSoftKeyRegion.drawRegion(g);
        	}
        	if (null != centerSoftkeyRegion) {
        		centerSoftkeyRegion.drawRegion(g);
        	}
        	
        	// display the last point touched
    		g.setColor(0x00000000);
    		// Nested square sizes 20, 10, 6 and 4 keep every marker visible when all four points
    		// coincide.
    		g.fillRect(lastPointPressedx - 10, lastPointPressedy - 10, 20, 20); 
    		g.setColor(0x00ffffff);
    		g.fillRect(lastPointActivatedx - 5, lastPointActivatedy - 5, 10, 10); 
    		g.setColor(0x00ff0000);
    		g.fillRect(lastPointReleasedx - 3, lastPointReleasedy - 3, 6, 6); 
    		g.setColor(0x00ff00);
    		g.fillRect(lastPointScrolledx - 2, lastPointScrolledy - 2, 4, 4); 
    	}
        
        //display not available for public release
    	if (!ConfigurationManager.availableForPublicRelease.get()) {
    		if(notAvailableForPublicRelease == null) {
    			notAvailableForPublicRelease = ResourceManager.getString("notAvailableForPublicRelease");
    		}
    		int failureTextWidth = StyleSheet.SmallBoldRedFont.stringWidth(notAvailableForPublicRelease);
    		// Centred when the text plus 4 px fits, otherwise placed at x 2; a 100 px string on a
    		// 240 px overlay starts at 70, at half the overlay height.
    		TextUtil.writeTextSafely(g, (failureTextWidth + 4) < overlayWidth ? (int)((overlayWidth - failureTextWidth) / 2) : 2, (int)(overlayHeight / 2), overlayWidth, overlayHeight, StyleSheet.SmallBoldRedFont, notAvailableForPublicRelease);
    	}   	
    	
    	if (toastMessageQueue.size() > 0) {
    		ToastWidget currentToast =(ToastWidget) toastMessageQueue.elementAt(0);
    		// startDisplay is called on every paint of the head toast; when its time is up it is
    		// removed and the next one is painted in the same pass, so toasts advance only when
    		// repaints happen.
    		currentToast.startDisplay();

    		if(currentToast.isDisplayTimeCompleted()) {
    			currentToast = null;
    			toastMessageQueue.removeElementAt(0);

    			if(toastMessageQueue.size() > 0) {
    				currentToast = (ToastWidget)toastMessageQueue.elementAt(0);

    			}
    		}

    		if(currentToast != null) {
    			// Toasts use the area between the top margin and the same margin measured from the
    			// bottom.
    			currentToast.paint(g, overlayBoundsLeft, StyleSheet.MarginFrameTop, overlayWidth, overlayHeight - (2 * StyleSheet.MarginFrameTop));
    		}
    	}		    	
	}

    /**
     * Draws the labels set by updateSoftkeyCommand and rebuilds their touch regions; a zero height
     * draws nothing and keeps the old regions. The centre key shows only when the display
     * orientation is 0.
     */
    public void drawSoftKeyCommand(GraphicsWrapper g, Widget view, int x, int y, int width, int height) {

    	if (0 != height) {
    		boolean showLeftSoftKey = isNotEmpty(leftKeyText);
    		boolean showRightSoftKey = isNotEmpty(rightKeyText);
    		boolean showCenterSoftkey = isNotEmpty(centerSoftKeyLabel) && Application.getApplicationContainer().getDisplayScreen().getOrientation() == 0;

    		// Vertically centres the label text within the bottom margin strip.
    		int labelY = (y + (height)) - (StyleSheet.MarginFrameBottom/2) - (StyleSheet.FontSoftKey.getHeight() / 2);

    		if (32 == softkeyBarAnchor) {
				if (showLeftSoftKey) {
					boolean supressLeftSoftkey = false;					
					boolean leftSoftKeyButtonReservedForContext = false;					
					
					// For the manufacturer matched below, while a menu is open the left label is
					// hidden and its region widens to half the bar width.
					String manufacturer = ConfigurationManager.manufacturer.get();
												
					//if left soft key text is hidden, then all the space is reserved for the context menu 
					if (isNotEmpty(leftKeyText) && manufacturer != null
							&& manufacturer.equalsIgnoreCase("Nokia") && isMenuOpen()) {
						supressLeftSoftkey = true;
						leftSoftKeyButtonReservedForContext = true;
					}

					int leftSoftKeyWidth = StyleSheet.FontSoftKey
							.stringWidth(leftKeyText);
					// Determine if we are using the custom offsets
					int leftSoftkeyOffset = width < height ? portraitLeftSoftkeyOffset
							: landscapeLeftSoftkeyOffset;

					if (leftSoftkeyOffset == -1) {
						if (!supressLeftSoftkey) {
							StyleSheet.FontSoftKey.drawString(g, leftKeyText,
									StyleSheet.MarginSoftkey, labelY,
									20);
						}
						leftSoftKeyRegion = new TouchRegion(0, y + height
								- StyleSheet.MarginFrameBottom, leftSoftKeyButtonReservedForContext ? ((width / 2))
								: (leftSoftKeyWidth + 20),
								StyleSheet.MarginFrameBottom);
					} else {
						if (!supressLeftSoftkey) {
							StyleSheet.FontSoftKey.drawString(g, leftKeyText,
									leftSoftkeyOffset, labelY, 17);
						}
						leftSoftKeyRegion = new TouchRegion(leftSoftkeyOffset
								- (leftSoftKeyWidth / 2) - 20, y+ height - StyleSheet.MarginFrameBottom,
								(leftSoftKeyButtonReservedForContext ? ((width / 2)) : (leftSoftKeyWidth + 2 * 20)), StyleSheet.MarginFrameBottom);
					}
				} else {
					// set the region to null
					leftSoftKeyRegion = null;
				}

				if (showRightSoftKey) {
					int rightSoftKeyWidth = StyleSheet.FontSoftKey	.stringWidth(rightKeyText);
					int rightSoftkeyOffset = width < height ? portraitRightSoftkeyOffset	: landscapeRightSoftkeyOffset;

					// Mirrors the left key from the right edge; with offset -1 the label is
					// right-aligned at the margin and the region is the text width plus 20 flush
					// against the right edge.
					if (rightSoftkeyOffset == -1) {
						StyleSheet.FontSoftKey.drawString(g, rightKeyText, x + width - StyleSheet.MarginSoftkey, labelY, 24);

						rightSoftKeyRegion = new TouchRegion(x + width - rightSoftKeyWidth - 20, y + height - StyleSheet.MarginFrameBottom, rightSoftKeyWidth + 20, StyleSheet.MarginFrameBottom);
					} else {
						StyleSheet.FontSoftKey.drawString(g, rightKeyText, x + width - rightSoftkeyOffset, labelY, 17);

						rightSoftKeyRegion = new TouchRegion(x + width	- rightSoftkeyOffset - (rightSoftKeyWidth / 2) - 20,	y + height - StyleSheet.MarginFrameBottom, rightSoftKeyWidth + 2 * 20, StyleSheet.MarginFrameBottom);
					}
				} else {
					rightSoftKeyRegion = null;
				}
				
				if (showCenterSoftkey) {
					// Draw the center button
					int centerSoftkeyWidth = StyleSheet.FontSoftKey	.stringWidth(centerSoftKeyLabel);
					StyleSheet.FontSoftKey.drawString(g, centerSoftKeyLabel, x + width/2, labelY , 17);
					centerSoftkeyRegion = new TouchRegion((width/2) + x - centerSoftkeyWidth / 2, 
							y + height - StyleSheet.MarginFrameBottom, centerSoftkeyWidth, StyleSheet.MarginFrameBottom);
				} else {
					centerSoftkeyRegion = null;
				}
			} else if (8 == softkeyBarAnchor) {
				// Anchor 8 stacks the keys in a vertical strip, each right-aligned with a 3 px
				// margin; the landscape flip setting swaps which of left and right sits at the top
				// (y+1) and which at the bottom.
				int softkeyBufferMargin = 3;
				int maxSoftkeyHeight = StyleSheet.FontSoftKey.getHeight() + 2;
				int topLeftSoftkeyRegionY = 0;
				int topRightSoftkeyRegionY = 0;
				int middleSoftkeyRegionY = 0;
				
				if (ConfigurationManager.landscapeFlipSoftKeys.get()) {
					topLeftSoftkeyRegionY = y+1;
					topRightSoftkeyRegionY = height - maxSoftkeyHeight;
					middleSoftkeyRegionY = topRightSoftkeyRegionY;
				}
				else {
					// A slot is the font height plus 2; with height 240 and 16 px text the bottom
					// slot starts at 222 and the centre key at 120 - 9 = 111.
					topLeftSoftkeyRegionY = height - maxSoftkeyHeight;
					topRightSoftkeyRegionY = y+1;
					middleSoftkeyRegionY = topRightSoftkeyRegionY;
				}

				if (showLeftSoftKey) {
					int leftSoftKeyWidth = StyleSheet.FontSoftKey
							.stringWidth(leftKeyText);
					int leftSoftKeyY = topLeftSoftkeyRegionY;

					int leftSoftKeyX = width - softkeyBufferMargin
							- leftSoftKeyWidth;
					g.setColor(StyleSheet.ColorFrameBackground);

					StyleSheet.FontSoftKey.drawString(g, leftKeyText,
							leftSoftKeyX, leftSoftKeyY + 1, 20);
					leftSoftKeyRegion = new TouchRegion(leftSoftKeyX,
							leftSoftKeyY + 1, StyleSheet.FontSoftKey
									.stringWidth(leftKeyText),
							StyleSheet.FontSoftKey.getHeight());
				} else {
					// set the region to null
					leftSoftKeyRegion = null;
				}

				if (showRightSoftKey) {
					int rightSoftKeyWidth = StyleSheet.FontSoftKey.stringWidth(rightKeyText);
					int rightSoftKeyY = topRightSoftkeyRegionY;

					int rightSoftKeyX = width - softkeyBufferMargin - rightSoftKeyWidth;

					g.setColor(StyleSheet.ColorFrameBackground);

					StyleSheet.FontSoftKey.drawString(g, rightKeyText, rightSoftKeyX, rightSoftKeyY, 20);

					rightSoftKeyRegion = new TouchRegion(rightSoftKeyX, rightSoftKeyY, rightSoftKeyWidth, StyleSheet.FontSoftKey.getHeight());
				} else {
					rightSoftKeyRegion = null;
				}
				
				if (showCenterSoftkey) {
					int centerSoftKeyWidth = StyleSheet.FontSoftKey.stringWidth(centerSoftKeyLabel);
					int centerSoftKeyY = height / 2 - maxSoftkeyHeight / 2;
					int centerSoftKeyX = width - softkeyBufferMargin - centerSoftKeyWidth;
					
					StyleSheet.FontSoftKey.drawString(g, centerSoftKeyLabel, centerSoftKeyX, centerSoftKeyY, 20);

					centerSoftkeyRegion = new TouchRegion(centerSoftKeyX, centerSoftKeyY, centerSoftKeyWidth, maxSoftkeyHeight);
				} else {
					centerSoftkeyRegion = null;
				}

			}
    	}
    }

    /**
     * drawTitle
     *
     * Renders the title bar, with triangular title keys on either end when command keys are drawn.
     *
     * @param g The Graphics context used to draw with.
     * @param title the title string that appears between the title keys.
     * @param drawCommandKeys whether the triangular title keys are drawn
     * @param titleX left edge of the title area
     * @param titleY top edge of the title area
     * @param titleWidth width of the title area
     * @param titleHeight height of the title area, nothing is drawn when 0
     */

    public void drawTitle(GraphicsWrapper g, String title, boolean drawCommandKeys, int titleX, int titleY, int titleWidth, int titleHeight) {
    	// Draws nothing when the height is 0 or in full screen. Anchor 8 shifts the title 20 px
    	// right; only anchor 32 gets the rounded box, other anchors draw plain text offset by 3
    	// px.
    	if ((0 != titleHeight) && !fullScreen) {
    		int x = titleX + StyleSheet.MarginTitleBar;
    		if (8 == softkeyBarAnchor) {
    			x += 20;
    		}
    		int y = titleY + StyleSheet.MarginTitleBar;
    		int width = titleWidth - (2 * StyleSheet.MarginTitleBar);

    		boolean drawTransparentGradient = 32 != softkeyBarAnchor;

    		if (!drawTransparentGradient) {
    			g.setColor(StyleSheet.ColorTitlebarBackground);
    			g.fillRoundRect(x, y, width, TITLE_HEIGHT, TITLE_HEIGHT, TITLE_HEIGHT);
    			g.setColor(StyleSheet.ColorTitlebarBorder);
    			g.drawRoundRect(x, y, width, TITLE_HEIGHT, TITLE_HEIGHT, TITLE_HEIGHT);
    		}

    		g.setColor(StyleSheet.FontTitle.getColor());

    		// draw a triangle on each left and right side
    		if (drawCommandKeys && !drawTransparentGradient && !supportsTouch) {
    			// Triangles sit 6 px in from each end with 4 px vertical inset; the text area then
    			// shrinks by a triangle and margin on both sides. With TITLE_HEIGHT 24, triWidth
    			// is 16, the text moves right 22 and loses 44 in width.
    			int triWidth = (TITLE_HEIGHT - (4 * 2));

    			g.fillTriangle(x + 6,
    					y + (TITLE_HEIGHT/2),
    					x + 6 + triWidth/2,
    					y + 4,
    					x + 6 + triWidth/2,
    					y + 4 + triWidth);

    			g.fillTriangle((x + width) - 6,
    					y + (TITLE_HEIGHT/2),
    					(x + width) - 6 - triWidth/2,
    					y + 4,
    					(x + width) - 6 - triWidth/2,
    					y + 4 + triWidth);

    			x += 6 + triWidth;
    			width -= (triWidth * 2) + (6 * 2);
    		}

    		if (null != title && title.length() > 0) {
    			// Once other code sets titleYCoordinate, the text follows it instead of the box
    			// position.
    			int tempYCoordinate = titleYCoordinate;
    			// reset the y location if it changed
    			if(INITIAL_TITLE_Y_COORDINATE != tempYCoordinate &&
    					(y !=  tempYCoordinate + StyleSheet.MarginTitleBar) ) {
    				y = tempYCoordinate + StyleSheet.MarginTitleBar;
    			}

    			// do we draw with transparent gradient?
    			if (drawTransparentGradient) {
    				StyleSheet.FontTitle.drawString(g, title, x+3, y+3, 20);
    			} else {
    				// Centres the text horizontally when it fits, else starts at x; vertical
    				// centring uses the baseline position rather than the full font height.
    				TextUtil.writeTextSafely(g, (width > StyleSheet.FontTitle.stringWidth(title)) ? x + (width - StyleSheet.FontTitle.stringWidth(title)) / 2 : x, (TITLE_HEIGHT > StyleSheet.FontTitle.getBaselinePosition()) ? y +  (TITLE_HEIGHT - StyleSheet.FontTitle.getBaselinePosition()) / 2 : y, width, TITLE_HEIGHT, StyleSheet.FontTitle, title);
    			}
    		}
    	}
    }

    /**
     * Cancels any pending step with opening allowed, then runs the task on a new Timer thread
     * after delay milliseconds.
     */
    private void startContextMenuTimer(long delay, int task) {
		cancelContextMenuTimerAndTask(true);
		
		contextMenuTimer = new Timer();
		contextMenuTimerTask = new ContextMenuTimerTask(task);
		contextMenuTimer.schedule(contextMenuTimerTask, delay);
	}

	public String getIconPath() {
        return null;
    }

    /**
     * Returns the live queue, so callers that change it change what this frame shows.
     */
    public Vector getModalDialogQueue() {
		return modalDialogQueue;
	}

    public int getSoftkeyBarAnchor() {
        return softkeyBarAnchor;
    }

    public String getTitle() {
        return null;
    }

    public PrimaryWidget getWidget() {
        return widget;
    }
    
    public void hideFrameBorders() {
    	frameBorderColor = StyleSheet.ColorFrameBackground;
    }

    public synchronized boolean isActive() {
        return active;
    }

    public boolean isFullScreen() {
        return fullScreen;
    }

    /**
     * True while any list is stacked, context menus included.
     */
    public boolean isMenuOpen() {
    	return !listWidgetStack.empty();
    }

    public boolean isModalDialogShown() {
		return modalDialogQueue.size()>0;
	}


	/**
	 * Uses the head modal's menu when that modal is a PopupMenu, else the widget's menu. An empty
	 * list does nothing and returns false. A single submenu item opens that submenu; a single
	 * plain item runs at once, through menuListener when a menu is open, unless
	 * SHOW_MENU_WITH_SINGLE_ITEM is set. Two or more items open the list.
	 */
	public boolean menuButtonPressed() {
    	PopupMenu menuToShow = null;
    	boolean widgetProcessedKeyEvent = false;

    	if (modalDialogQueue.size() > 0 && (modalDialogQueue.elementAt(0) instanceof PopupMenu)) {
    		menuToShow = ((PrimaryWidget) modalDialogQueue.elementAt(0)).getMenu();
    	}    else if (null != widget) {
        	menuToShow = widget.getMenu();
        }

    	if (menuToShow != null) {
        	ListWidget list = setupMenu(menuToShow);
	        
	        if (list.getSize() < 1) {
	        	// do nothing
	        } else if(list.getSize() == 1) {
	        	if (list.getItem(0)[0] instanceof PopupMenu) {
					openMenu(((PopupMenu)list.getItem(0)[0]), false);
				}else {
					if(!SHOW_MENU_WITH_SINGLE_ITEM ) {
						list.setSelectedIndex(0);
						if (null != menuListener) {
							if(menuListener instanceof ContextMenu) {
								((ContextMenu)menuListener).contextMenuItemSelected(1, list.getIdentifier(0));
							} else if(menuListener instanceof PopupMenu) {
								((PopupMenu)menuListener).menuItemSelected(1, list.getIdentifier(0));
							}
						} else {
							menuToShow.menuItemSelected(1, list.getIdentifier(0));
						}	
					} else {
						openMenu(menuToShow, false);
					}
				}
	        	
	        	widgetProcessedKeyEvent = true;
	        } else {
	        	openMenu(menuToShow, false);
	        	
	        	widgetProcessedKeyEvent = true;
	        }
        }
    	
    	return widgetProcessedKeyEvent;
    }


	/**
	 * On the long-press path with no context menu open, an open popup menu is closed one level
	 * instead, otherwise the current context menu from getContextMenu opens. In every other case
	 * the widget's own getContextMenu result is opened.
	 */
	public void openContextMenu() {
		if(contextMenuTimedActivation() && !this.parent.isContextMenuOpen()) {
			ContextMenu contextMenu = getContextMenu();			
			if(!menuStack.isEmpty()) {
				closeMenu();
			}  else if (null != contextMenu ) {		
				openContextMenu(contextMenu);
			}
		} else if (null != widget) {
			openContextMenu(widget.getContextMenu());
		}
	}

	/**
	 * Builds a fresh uncached list each time and pushes nothing when the menu has no items; list,
	 * menu object and listener are set together.
	 */
	public void openContextMenu(ContextMenu contextMenu) {
		if (null != contextMenu) {
			ListWidget contextMenuList = setupContextMenu(contextMenu);
			if (null != contextMenuList && contextMenuList.getSize() > 0 ) {
        		listWidgetStack.push(contextMenuList);
        		contextMenuStack.push(contextMenu);
        		menuListener = contextMenu;
        		this.parent.setContextMenuOpen(true);
        		this.parent.repaint();
        	} 
		}
	}

    /**
     * Uses the cached list and centres rows only when it has fewer than 2 and centring was asked
     * for.
     */
    public void openMenu(PopupMenu menu, boolean centerSingleElement) {
        ListWidget list = setupMenu(menu);

        if(list.rows.size() < 2 && centerSingleElement) {
        	list.centerItems(true);
        }
            	
		listWidgetStack.push(list);
		menuStack.push(menu);
		menuListener = menu;
		parent.repaint();
    }

    /**
     * Toggle: when a popup or context menu is open one level closes, otherwise the menu opens
     * centred. Returns true whenever a menu exists, whichever way it went.
     */
    public boolean openMenu() {
       	PopupMenu menuToShow;
       	boolean widgetProcessedKeyEvent = false;

        if (modalDialogQueue.size() > 0 && (modalDialogQueue.elementAt(0) instanceof PrimaryWidget) && (modalDialogQueue.elementAt(0) instanceof PopupMenu)) {
           menuToShow = (PopupMenu) modalDialogQueue.elementAt(0);
        } else {
        	menuToShow = widget.getMenu();
        }

        if (null != menuToShow) {
        	if (!menuStack.isEmpty() || this.parent.isContextMenuOpen()) { 
				closeMenu();
				this.parent.repaint();
			} else {
				openMenu(menuToShow, true);
			}
			
        	widgetProcessedKeyEvent = true;
        }
        return widgetProcessedKeyEvent;
    }

    public void pressBack() {	
		handleBackEvent();
	}    
    
    /**
     * Rebuilds each open popup list in place from its menu, pairing stack entries by index; with
     * no popup open the cache is dropped so the next setupMenu rebuilds from current items.
     */
    public void refreshMenu() {
        if(menuStack.size() > 0) {
        	for(int i = 0; i < menuStack.size(); i++) {
        		ListWidget list = ((ListWidget)listWidgetStack.elementAt(i));
        		PopupMenu menuToShow = (PopupMenu)menuStack.elementAt(i);
            
        		list.removeAll();
        		menuToShow.addMenuItems(list);   
        		list.setupYOffset();
        	}
        } else {
        	menuCache.clear();
        }
    }
    
	/**
	 * Acts only on pure-touch handsets with no menu open: plain lists lose their selection, list
	 * listeners are told the item was unselected, multi-widgets drop focus, and the container menu
	 * is refreshed.
	 */
	public void resetSelectedElement(Widget currentWidget) {
		if (!this.isMenuOpen() && pureTouchScreenHandset) {
			if (((currentWidget instanceof ListWidget) && !(currentWidget instanceof SettingsValueListScreen) && !(currentWidget instanceof RadioButtonWidget))){
				((ListWidget)currentWidget).setSelectedIndex(List.DEFAULT_UNSELECTED_INDEX);
			} else if (currentWidget instanceof ListEventListener ) {
				((ListEventListener) currentWidget).onItemUnselected();
			} else if(currentWidget instanceof MultiWidget) {
		    	((MultiWidget)currentWidget).resetFocusedWidget();
		    }
		   
		    Application.getApplicationContainer().refreshMenu();
		}
	}

    /**
     * Nothing runs while the list has no selected row. A row holding a ContextMenu or PopupMenu
     * opens it as a submenu. Otherwise the item goes to menuListener and the lowest bit of the
     * result decides closing: 3 closes every level, 2 keeps the menu open. When the listener's
     * type does not match the open kind, the result stays 0 and the menu stays open.
     */
    public void selectMenuItem() {
        boolean keepExpanding = false;
        boolean exitMenu = true;

        if(!listWidgetStack.empty()) {
            ListWidget list = ((ListWidget)listWidgetStack.peek());
			Object[] currentElement = list.getSelectedItem();

            		
			if(list.getSelectedIndex() == List.DEFAULT_UNSELECTED_INDEX) {
				keepExpanding = true;
			}

        	if(!keepExpanding && null != currentElement) {
				for (int i=0; i<currentElement.length; i++) {
					if (currentElement[i] instanceof ContextMenu) {
						keepExpanding = true;
						exitMenu = false;
						openContextMenu((ContextMenu)currentElement[i]);
						break;
					}
					else if (currentElement[i] instanceof PopupMenu) {
						keepExpanding = true;
						exitMenu = false;
						openMenu((PopupMenu)currentElement[i], false);
						break;
					}
				}
			}

			if (!keepExpanding) {
				if (null != menuListener) {
					int retval = 0;

					if(this.parent.isContextMenuOpen() && (menuListener instanceof ContextMenu)) {
						retval = ((ContextMenu)menuListener).contextMenuItemSelected( 1, list.getSelectedIdentifier());	
					} else if(isMenuOpen() && (menuListener instanceof PopupMenu)) {
						retval = ((PopupMenu)menuListener).menuItemSelected( 1, list.getSelectedIdentifier());
					}
					
					// the lowest bit of the result asks for the menu to be closed
					exitMenu = (retval & 1) == 1;

				} else {
					// Without a listener the top menu object gets the item and exitMenu stays
					// true, so every level closes.
					if(this.parent.isContextMenuOpen()) {
						ContextMenu menu = (ContextMenu) contextMenuStack.peek();
						if ( null != menu) {
							menu.contextMenuItemSelected( 1, list.getSelectedIdentifier());
						}
					} else {
						PopupMenu menu = (PopupMenu) menuStack.peek();
						if ( null != menu) {
							menu.menuItemSelected(1, list.getSelectedIdentifier());
						}
					}
				}
			}

			if (!keepExpanding && exitMenu) {
				while (isMenuOpen()) {
					closeMenu();
				}
			}
        }
    }

    public synchronized void setActive(boolean active) {
        this.active = active;
    }

    public void setSoftkeyBarAnchor(int softkeyBarAnchor) {
        this.softkeyBarAnchor = softkeyBarAnchor;
    }

	public void setSoftkeyFlip(boolean flip) {
		flipSoftkeys = flip;
	}  
    
    /**
     * Resets the incoming widget's selection after a back press, stops a pending long press
     * without letting it reopen, closes one menu level and only then swaps the widget.
     */
    public void setWidget(PrimaryWidget newWidget) {
    	if(backPressedSelected && !isMenuOpen())
    		resetSelectedElement(newWidget);
		backPressedSelected = false;
		
		if(contextMenuTimedActivation()){
			cancelContextMenuTimerAndTask(false);
		}
		
		closeMenu();
		
    	// set the correct value for the widget
    	widget = newWidget;    	
    }

    /**
     * Left shows the back text; right shows nothing for an empty menu, the first column of the
     * only item for one item, or the menu label for more, matching what menuButtonPressed does.
     * The lookup also fills the menu cache.
     */
    public void updateSoftkeyCommand() {
        rightKeyText = null;
        leftKeyText = null;
        centerSoftKeyLabel = null;
        PrimaryWidget widget2 = widget;
        
        if ( isModalDialogShown() ) {
        	Widget currentModal = (Widget)modalDialogQueue.elementAt(0);
        	
        	// a modal popup menu provides the softkeys instead of the widget
        	if (currentModal instanceof PrimaryWidget && currentModal instanceof PopupMenu) {
        		widget2 = (PrimaryWidget)currentModal;
        	}
        }

        if (null != widget2 ) {

        	leftKeyText = widget2.getBackText();
        	
        	if (widget2.getMenu() != null) {
        		ListWidget list = setupMenu(widget2.getMenu());
        		if (list.getSize() < 1) {
        			rightKeyText = null;
        		} else if (list.getSize() == 1) {
        			rightKeyText = list.getItem(0)[0].toString();
        		} else {
        			rightKeyText = widget2.getMenu().getMenuLabel();
        		}
        	} 
        	
        	// get the center softkey text
        	centerSoftKeyLabel = widget2.getCenterSoftkeyText();
        }

        // if flip softkeys is set and there is either a right menu (or soft left) we can flip
        if (flipSoftkeys && (isNotEmpty(rightKeyText) || (softkeyBarAnchor != 8)) ) {
        	String temp = rightKeyText;
        	rightKeyText = leftKeyText;
        	leftKeyText = temp;
        	softkeysFlipped = true;
        } else {
        	softkeysFlipped = false;
        }
    }

    public boolean widgetKeyPressed(int keyCode) {
        boolean keepGoing = false;
        debugLastKeyPressed = keyCode;
        if (Debug.isEnabled()) {
        	parent.repaint();
        }
        
        // The assignment makes keepGoing false when a menu is open or no modal is queued;
        // otherwise the head modal's own result replaces it.
        if ( keepGoing = !isMenuOpen() && modalDialogQueue.size()>0 ) {
			// process modal dialog request so it will receive a key press
        	Widget currentModal = (Widget)modalDialogQueue.elementAt(0);
			keepGoing = currentModal.widgetKeyPressed(keyCode);
			  
			if(keepGoing) {
				parent.refreshMenu();
			}
		}
        
        // While a menu is open the key is always consumed here: select runs the item, back or
        // either soft key closes one level, anything else is dropped, so the widget and the
        // soft-key logic never see it.
        if (!keepGoing && !listWidgetStack.empty()) {        	
        	ListWidget currentList = (ListWidget)listWidgetStack.peek();
        	keepGoing = currentList.widgetKeyPressed(keyCode);

            if(!keepGoing) {
    			if (keyCode == Keys.KEY_CODE_SELECT.keyCode) {
					selectMenuItem();
				} else if(keyCode == Keys.KEY_CODE_BACK.keyCode || keyCode == Keys.KEY_CODE_SOFT_LEFT.keyCode
						|| keyCode == Keys.KEY_CODE_SOFT_RIGHT.keyCode) {
    				
    				closeMenu();
    			} 

            	// report the key as handled so only the menu will get the key event
            	keepGoing = true;
            }
            
        }
       
        if (!keepGoing && ! isMenuOpen()) {
        	
        	if(widget!=null){
        		keepGoing = widget.widgetKeyPressed(keyCode);
        	}
        } 

        // The menu soft key is right normally and left when flipped; the other soft key and the
        // back key run handleBackEvent, which leaves the result false. Nothing here runs while a
        // context menu is open.
        if(!keepGoing && !parent.isContextMenuOpen()) {
	        if(!softkeysFlipped && keyCode == Keys.KEY_CODE_SOFT_RIGHT.keyCode 
				|| softkeysFlipped && keyCode == Keys.KEY_CODE_SOFT_LEFT.keyCode) {
	        	
	        	keepGoing = menuButtonPressed();
	
	        } else if((!softkeysFlipped && keyCode == Keys.KEY_CODE_SOFT_LEFT.keyCode) 
	        		|| softkeysFlipped && keyCode == Keys.KEY_CODE_SOFT_RIGHT.keyCode 
					|| keyCode == Keys.KEY_CODE_BACK.keyCode) {

	        	handleBackEvent();

	        } else {
				// full screen?
				if (Keys.performsAction(Keys.ACTION_FULLSCREEN,	keyCode)) {
					keepGoing = true;
					// Full screen is static, so all frames switch; the regions are cleared so no
					// stale soft key or bar is hit before the next draw.
					fullScreen = !fullScreen;
					if (fullScreen) {
						leftSoftKeyRegion = null;
						rightSoftKeyRegion = null;
						centerSoftkeyRegion = null;
						bottomBarRegion = null;
						titleBarRegion = null;
					}
					parent.repaint();
				}
        	}
        }

        return keepGoing;
    }

    public boolean widgetKeyReleased(int keyCode) {
        boolean keepGoing = false;

        // Same routing as key presses, minus soft-key handling; an open menu that ignores the
        // release still keeps it from the widget.
        if ( keepGoing = !isMenuOpen() && modalDialogQueue.size()>0 ) {
			// process modal dialog request so it will receive a key release
        	Widget currentModal = (Widget)modalDialogQueue.elementAt(0);
			keepGoing = currentModal.widgetKeyReleased(keyCode);
			  
			if(keepGoing) {
				parent.refreshMenu();
				parent.repaint();
			}
		}

        if (!keepGoing && !listWidgetStack.empty()) {
        	keepGoing = ((ListWidget)listWidgetStack.peek()).widgetKeyReleased(keyCode);
        }

        if (!keepGoing && ! isMenuOpen() && widget!=null) {
            keepGoing = widget.widgetKeyReleased(keyCode);
        } 

        return keepGoing;
    }

    public boolean widgetKeyRepeated(int keyCode) {
        boolean keepGoing = false;

        if ( keepGoing = !isMenuOpen() && modalDialogQueue.size()>0 ) {
			// process modal dialog request so it will receive a key repeat
        	Widget currentModal = (Widget)modalDialogQueue.elementAt(0);
			keepGoing = currentModal.widgetKeyRepeated(keyCode);
			  
			if(keepGoing) {
				parent.refreshMenu();
				parent.repaint();
			}
		}
        
        // The else branch means the widget is tried only when no list is stacked.
        if (!keepGoing && !listWidgetStack.empty()) {
        	keepGoing = ((ListWidget)listWidgetStack.peek()).widgetKeyRepeated(keyCode);
        } else if (!keepGoing && !isMenuOpen() && widget!=null) {
            keepGoing = widget.widgetKeyRepeated(keyCode);
        }

        return keepGoing;
    }    

    /**
     * Tries soft keys first (not while a context menu is open or the activation is suppressed, and
     * with a modal only when the head modal is a PopupMenu), then modal and bar absorption, then
     * the open menu, and finally the widget. A menu hit runs selectMenuItem, whose closing
     * repaints, so the repaint at the end is skipped for it.
     */
    public boolean widgetPointerActivated(int x, int y) {

       	if (Debug.isEnabled()) {
    		lastPointActivatedx = x;
    		lastPointActivatedy = y;
    		parent.repaint();
    	}
    	
        boolean handled = false;
        boolean requiresSelection = false;
    	
        if(!handled && !this.parent.isContextMenuOpen() && !suppressPointerActivating) {
        	if (isModalDialogShown()) {
        		Widget currentModal = (Widget) modalDialogQueue.firstElement();
        		if(null != currentModal) {
        			if(currentModal instanceof PopupMenu ) {
        				handled = softKeyPointerActivated(x,y);
        			}
        		}
        	} else {
        		handled = softKeyPointerActivated(x,y);
        	}
        } 
                
        if (!handled) {
			if (pointerEventAbsorbedByModalDialog("activated", x, y) ||
				pointerEventAbsorbedByTopOrBottomRegion(x, y)) 
				handled = true;
        }
        
        if (!handled && isMenuOpen()) {
        	
        	boolean selectedContext = false;
    		
        	// A long-press context menu is hit-tested against its centred box first; other menus
        	// use the top list's rows.
        	if(contextMenuTimedActivation() && this.parent.isContextMenuOpen()) {
    			selectedContext = selectedContextMenuItem(x,y);
    		}
        	
        	boolean selectedListWidgetItem = false;
    		if(!selectedContext) {
    			selectedListWidgetItem = selectedListWidgetItem((ListWidget)listWidgetStack.peek(), x, y);
    		}
        	
        	//if an item has been selected, run the menu
    		if(selectedListWidgetItem || (selectedContext && selectedContextMenuItem(x,y))) {
    			if(selectedContext) {
        			ContextMenu menu = getContextMenu();
        			
            		ListWidget currentList = null;
            		if(menu instanceof ListWidget) {
            			currentList = (ListWidget) menu;
            		}

            		if(currentList != null) {
            			// Picks the row under the original press point and selects it if none is
            			// selected yet, before running the item.
            			int selectedIndex = currentList.getRowIndex(pointerPressX, pointerPressY);
            			
            			if (currentList.getSelectedIndex() <= -1 && selectedIndex > -1 && !isModalDialogShown()) {
            				currentList.setSelectedIndex(selectedIndex);
                			parent.repaint();
            			}
            			
            			if (!isModalDialogShown()) {
            				requiresSelection = true;
            			}
            		}
    			} else if(selectedListWidgetItem) {
    				requiresSelection = true;
    			}

    			if (requiresSelection) {
   					selectMenuItem();
   					handled = true;
    			}
    		}
        } 
        
        if (!handled && !suppressPointerActivating && widget != null && !isMenuOpen() && !isModalDialogShown()) {
            handled = widget.widgetPointerActivated(x, y);
        }
        if(handled && !requiresSelection)
        	parent.repaint();
        suppressPointerActivating = false;
        return handled;
    }
    
	/**
	 * Applies only with no menu open and a modal queued, sending the event to the head modal by
	 * action name. An uncaptured event is still absorbed when the modal shows a menu bar and the
	 * point misses both soft-key regions, or when the hosted widget shows a menu bar and the modal
	 * is not a PrimaryWidget.
	 */
	private boolean pointerEventAbsorbedByModalDialog(
			String pointerAction, int x, int y) {

		boolean returnVal = false;
		
		if (!isMenuOpen() && isModalDialogShown() ) {
			// process modal dialog request so it will receive the pointer event
        	Widget currentModal = (Widget)modalDialogQueue.elementAt(0);
			
			boolean modalDialogCaptured = false;
			if (pointerAction.equalsIgnoreCase("pressed")) {
				modalDialogCaptured = currentModal.widgetPointerPressed(x, y);
			} else if (pointerAction.equalsIgnoreCase("dragged")) {
				modalDialogCaptured = currentModal.widgetPointerDragged(x, y);
			} else if (pointerAction.equalsIgnoreCase("released")) {
				modalDialogCaptured = currentModal.widgetPointerReleased(x, y);
			} else if (pointerAction.equalsIgnoreCase("activated")) {
				modalDialogCaptured = currentModal.widgetPointerActivated(x, y);
			}
			
			if (modalDialogCaptured) {
				parent.refreshMenu();
				parent.repaint();
				returnVal = true;
			} else if(currentModal instanceof PrimaryWidget 
					&& (((PrimaryWidget)currentModal).showMenuBar())
			 		&& ((rightSoftKeyRegion != null && !rightSoftKeyRegion.contains(x, y )) 
			 		&& (leftSoftKeyRegion != null && !leftSoftKeyRegion.contains(x, y)))) {
				
				returnVal = true;
			} else if(widget.showMenuBar() 
					&& !(currentModal instanceof PrimaryWidget)) {
				returnVal = true;
			}
		}
		return returnVal;
	}

	/**
	 * Taps on the title or soft-key bar never reach content; soft-key taps are handled before this
	 * check where needed.
	 */
	private boolean pointerEventAbsorbedByTopOrBottomRegion(int x, int y) {
		if ( (bottomBarRegion != null && bottomBarRegion.contains(x, y)) 
				|| (titleBarRegion != null && titleBarRegion.contains(x, y)) ) {
			return true;
		} 
		return false;
	}
	
	/**
	 * Matches the soft key that opens the menu: right normally, left when flipped.
	 */
	private boolean pointerEventAbsorbedOptionsMenuButtonRegion(int x, int y) {
		if((!softkeysFlipped && rightSoftKeyRegion != null && rightSoftKeyRegion.contains(x,y))
				|| (softkeysFlipped && leftSoftKeyRegion != null && leftSoftKeyRegion.contains(x,y))) {
			return true;
		} 
		return false;		
	}

    
    /**
     * A hit needs an open context menu, the point inside its box and a selectable row there.
     */
    private boolean selectedContextMenuItem(int x, int y) {
		boolean selectedMenuItem = false;
		
		// if the list is empty or a context menu isn't open then we didnt select anything 
		if (!listWidgetStack.isEmpty() && this.parent.isContextMenuOpen()) {
			if (coordinatesWithinContextMenuBoundaries(x,y)) {
				ListWidget currentContextMenu = (ListWidget) listWidgetStack.peek();
				if(selectedListWidgetItem(currentContextMenu, x, y)) {
					selectedMenuItem = true;
				}
			} 
		}
				
		return selectedMenuItem;
	}
    
	
	/**
	 * An empty or null list counts as a miss, as do the NOT_ON_LIST and NOT_SELECTABLE results.
	 */
	private boolean selectedListWidgetItem(ListWidget list, int x, int y) {
    	boolean selectedElement = false;
    	int slot = ListWidget.NOT_ON_LIST;
		
    	if(null != list && list.getSize() > 0) {
			slot = list.getRowIndex(x,y);
    	}
    	
        if (ListWidget.NOT_ON_LIST != slot && ListWidget.NOT_SELECTABLE != slot) {
			selectedElement = true;
		}
        return selectedElement;
	} 
    
    /**
     * Marks the back press, then closes one menu level if any is open; otherwise the head modal
     * goes back when it is a PrimaryWidget, else the hosted widget does.
     */
    private void handleBackEvent() {
    	if (!listWidgetStack.empty()) {
    		resetSelectedElement((ListWidget)listWidgetStack.peek());
		}
		backPressedSelected = true;
		
		if(this.isMenuOpen()){
			closeMenu();
		} else {
			if (modalDialogQueue.size() > 0 && modalDialogQueue.elementAt(0) instanceof PrimaryWidget) {
		        PrimaryWidget modalDialog = (PrimaryWidget)modalDialogQueue.elementAt(0);
		          
		        modalDialog.back();
		    } else {
		    	widget.back();
		    }
		}
    }
	
	private boolean isNotEmpty(String val) {
		return (val != null && val.length() > 0);
	}

	/**
	 * Context menus use popup colours and fonts, a 2 px border, per-row borders on touch devices
	 * and a header only for a non-empty title.
	 */
	private ListWidget setupContextMenu(ContextMenu contextMenu) {
		ListWidget menu;
    	if(pureTouchScreenHandset) {
    		menu = new ListWidget(1,false);
    	} else {
    		menu = new ListWidgetNumbered(1,false);
    	}
		contextMenu.addContextMenuItems(menu);
		
		// set the list styles
		menu.bgColor = StyleSheet.ColorPopupBackground;
		menu.borderColor = StyleSheet.ColorPopupBorder;
		menu.highlightBgColor = StyleSheet.ColorPopupBackgroundActive;
		menu.itemOnFont = StyleSheet.FontPopupHighlight;
		menu.itemOffFont = StyleSheet.FontPopup;
		menu.setBorderWidth(2);

		menu.listItemBorder = supportsTouch;
		menu.setRowPadding(StyleSheet.PaddingPopupMenuItem);
		
		// check for title
		String title = contextMenu.getContextMenuTitle();
		boolean titled = (null != title && !title.equals(""));
		menu.setShowHeader(titled);
		if (titled) {
			menu.setColumnTitle(0, title);
		}
		return menu;
	}
    
    /**
     * Menus are cached by their PopupMenu key, so a cached list keeps its old items until
     * refreshMenu rebuilds or clears it.
     */
    private ListWidget setupMenu(PopupMenu menuToShow) {
        ListWidget menu;

        if (menuCache.containsKey(menuToShow)) {
            menu = (ListWidget)menuCache.get(menuToShow);
        } else {
        	if(pureTouchScreenHandset) {
        		menu = new ListWidget(1,false);
        	} else {
        		menu = new ListWidgetNumbered(1,false);
        	}
            menuToShow.addMenuItems(menu);
			menu.bgColor = StyleSheet.ColorMenuBackground;
			menu.borderColor = StyleSheet.ColorMenuBorder;
			menu.highlightBgColor = StyleSheet.ColorMenuBackgroundActive;
			menu.itemOnFont = StyleSheet.FontHighlight;
			menu.itemOffFont = StyleSheet.FontDefault;
						
			menu.setBorderWidth(POPUP_BORDER_WIDTH );
		
			if(this.supportsTouch) {
				menu.setRowPadding(StyleSheet.PaddingPopupMenuItem);
			}

            // We need to limit the cache so it doesn't grow too large...
            // When it's too big, entries are removed until about half remain
            if (menuCache.size() > 20) {
                Enumeration keys = menuCache.keys();
                while (menuCache.size() > 11 && keys.hasMoreElements()) {
                    menuCache.remove((PopupMenu)keys.nextElement());
                }
            }

            menuCache.put(menuToShow, menu);
        }
                		
        return menu;
    }
	
	/**
	 * The menu soft key gives tactile feedback and either closes an open popup level or acts as
	 * the menu button; the back soft key vibrates and goes back; the centre key vibrates and
	 * replays a select key press through the normal key routing.
	 */
	private boolean softKeyPointerActivated(int x, int y) {
		boolean handled = false;
		boolean leftOrMenuButtonPressed = ((!softkeysFlipped && rightSoftKeyRegion != null && rightSoftKeyRegion.contains(x, y))  
        		|| (softkeysFlipped && leftSoftKeyRegion != null && leftSoftKeyRegion.contains(x, y))) ;
		
        if (leftOrMenuButtonPressed) {
			Application.getPlatformProvider().generateTactileFeedback();
			if(!menuStack.isEmpty()) { 
				closeMenu();
				this.parent.repaint();
				handled = true;
			} else {
				handled = menuButtonPressed();
			}
    	} else if ((!softkeysFlipped && leftSoftKeyRegion != null && leftSoftKeyRegion.contains(x, y))  
        		|| (softkeysFlipped && rightSoftKeyRegion != null && rightSoftKeyRegion.contains(x, y)) ) {
        	Application.getPlatformProvider().vibrate(10);

        	handleBackEvent();
        	handled = true;
        } else if(centerSoftkeyRegion != null && centerSoftkeyRegion.contains(x, y)) {
        	Application.getPlatformProvider().vibrate(10);

        	widgetKeyPressed(Keys.KEY_CODE_SELECT.keyCode);
        	handled = true;
        }
        return handled;
	}   
	
    /**
     * Drags on a modal, the menu soft key or a bar are absorbed. A drag of more than the
     * configured threshold on either axis cancels a pending long press: with threshold 10, a press
     * at (100,100) dragged to (100,112) moves 12 and cancels.
     */
    public boolean widgetPointerDragged(int x, int y) {   	
       	if (Debug.isEnabled()) {
    		lastPointScrolledx = x;
    		lastPointScrolledy = y;
    		parent.repaint();
    	}
    	
    	boolean handled;
       	

		if (pointerEventAbsorbedByModalDialog("dragged", x, y) ||
			pointerEventAbsorbedOptionsMenuButtonRegion(x, y) ||
			pointerEventAbsorbedByTopOrBottomRegion(x, y)) 
			handled = true;
		else 
			handled = false;
       	
        if(contextMenuTimedActivation() && !this.parent.isContextMenuOpen() && !draggedBeyondDragThreshold) {
        	if(contextMenuTimer != null) {
        		int dragThreshhold = ConfigurationManager.touchActivationThreshold.getInt();
        		
        		if(Math.abs(x - pointerPressX) > dragThreshhold || Math.abs(y - pointerPressY) > dragThreshhold ) {
        			cancelContextMenuTimerAndTask(false);
        			draggedBeyondDragThreshold = true;
        		}
        	}
        }
        
        if (!handled && isMenuOpen()) {
        	// Dragging after a long-press context menu opened closes it one level; otherwise the
        	// top list takes the drag.
        	if(contextMenuTimedActivation() && this.parent.isContextMenuOpen() && draggedBeyondDragThreshold) {
        		closeMenu();
        	} else {
        		handled = ((ListWidget)listWidgetStack.peek()).widgetPointerDragged(x, y);
        	}
        } else if (!handled && widget!=null && !isMenuOpen() && !isModalDialogShown()) {
            handled = widget.widgetPointerDragged(x, y);
        }
        
        if(handled) {
            parent.repaint();	
        }

        return handled;
    }
    
    public boolean widgetPointerPressed(int x, int y) {
    	boolean handled;
    	boolean debugMenuCreated = false;
    	
       	// Per-gesture state is reset before anything else so later handlers compare against this
       	// press.
       	draggedBeyondDragThreshold = false;
       	suppressPointerActivating = false;
       	pointerPressX = x;
       	pointerPressY = y;
       	
       	if (Debug.isEnabled()) {
    		lastPointPressedx = x;
    		lastPointPressedy = y;
    		parent.repaint();
    	}
        
		if (pointerEventAbsorbedByModalDialog("pressed", x, y) ||
				pointerEventAbsorbedByTopOrBottomRegion(x, y)) 
            handled = true;
        else 
        	handled = false;
       
       	// With a menu open the press always counts as handled and the following activation is
       	// suppressed. A press outside a long-press context menu cancels the timer and closes one
       	// level, a press inside stops the auto-close, and a press outside any other menu closes
       	// every level.
       	if(isMenuOpen()) { 
        	ListWidget list = ((ListWidget)listWidgetStack.peek());
        
        	// context menu in this request?
        	boolean contextOpen = contextMenuTimedActivation() && this.parent.isContextMenuOpen();
        	handled = list.widgetPointerPressed(x, y);
        	
        	if(handled || contextOpen) {
            	if(contextOpen){
            		if(!handled) {
            			cancelContextMenuTimerAndTask(false);		
            			closeMenu();
            		} else {
            			contextMenuTimerTask.allowMenuToBeClosed(false);
            		}
            	}
        	}  else {
    			while(isMenuOpen()) {
    				closeMenu();
    			}
        	}
        	
        	// the press belonged to the menu, so the activation that follows
        	// must not reach the list items
    		suppressPointerActivating = true;
    		handled = true;

        } else if (!handled && contextMenuTimedActivation() && 
    			!this.parent.isContextMenuOpen() && null != widget) {
    		// The widget gets the press first; if it takes it, the long-press chain starts with a
    		// 250 ms highlight check.
    		handled = widget.widgetPointerPressed(x, y);
    		
    		if(handled) {
    			allowMenuToBeClosed = true;
    			allowMenuToBeOpened = true;
    			startContextMenuTimer(250, ContextMenuTimerTask.TASK_CHECK_HIGHLIGHT_STATUS);
    			suppressPointerActivating = false;
    		}
    	}
       	
       	// checking for debug screen starting touch coordinates
       	debugMenuCreated = useDebugScreen(x, y);
       	if (debugMenuCreated) {
       		handled = true;
       		parent.setWidget(new DebugScreen(widget, DebugScreen.MODE_ENGINEER));
       	}
       
		if (!handled && null != widget && !isMenuOpen() && !isModalDialogShown()) {

            handled = widget.widgetPointerPressed(x, y);
        }
        
        if(handled && !debugMenuCreated) {
        	parent.repaint();
        }
        
        return handled;
    }

    public boolean widgetPointerReleased(int x, int y) {
    	boolean handled = false;
      	
       	if (Debug.isEnabled()) {
    		lastPointReleasedx = x;
    		lastPointReleasedy = y;
    		parent.repaint();
    	}        
        
        // A release on a bar when the press began elsewhere clears the widget selection; a quick
        // release before the long press matured cancels the pending timer.
        if(pointerEventAbsorbedByModalDialog("released", x, y) ||
        		pointerEventAbsorbedOptionsMenuButtonRegion(x, y)) { 
        	handled = true;
        } else if(pointerEventAbsorbedByTopOrBottomRegion(x, y)) {
        	if(!pointerEventAbsorbedByTopOrBottomRegion(pointerPressX, pointerPressY)) {
        		resetSelectedElement(widget);
        	}
        	handled = true;
        } else if (contextMenuTimedActivation() && null != contextMenuTimer 
        		 && !this.parent.isContextMenuOpen() && !contextMenuTimerTask.waitTimeSurpassed()) {
				cancelContextMenuTimerAndTask(false);
        }
 
        if (!handled && isMenuOpen()) {
        	ListWidget list = ((ListWidget)listWidgetStack.peek());
        	handled = list.widgetPointerReleased(x, y);
        } else if (!handled && null != widget && !isMenuOpen() && !isModalDialogShown()) {
            handled = widget.widgetPointerReleased(x, y);
        }

        // An unhandled release over a list with a selected row clears that selection.
        if (!handled && (widget instanceof ListWidget) && 
        		((ListWidget)widget).getSelectedIndex() > -1) {
        	resetSelectedElement(widget);
        	parent.repaint();
        } else if(handled) {
        	parent.repaint();
        }
        
        return handled;
     }
    
    /**
     * A tabbed collection contributes its current tab's context menu when that tab is a
     * ContextMenu; otherwise the widget's own when it is one. Null also turns the long-press path
     * off.
     */
    private ContextMenu getContextMenu() {
    	ContextMenu contextMenu = null;
		if (null != widget) {
			if (widget instanceof TabbedCollectionWidget && 
					((TabbedCollectionWidget)widget).getCurrentWidget() instanceof ContextMenu) {
				contextMenu =  ((TabbedCollectionWidget)widget).getCurrentWidget().getContextMenu();
			} else if (widget instanceof ContextMenu) {
				contextMenu =  widget.getContextMenu();
			}
		}
		
		return contextMenu;
	}
    
	/**
	 * Presses must go bottom, top, bottom, top; a bottom press out of order restarts at 1 and any
	 * other press resets to 0. Bottom, top, top ends at 0, and after reaching 4 the sequence must
	 * be repeated.
	 */
	private boolean useDebugScreen(int x, int y) {
		boolean useDebugScreen = false;
		
    	boolean bottomRegion = debugBottomRegion.contains(x,y);
    	boolean topRegion = debugTopRegion.contains(x,y);
    	
    	if (state == 0 && bottomRegion) { 
    		state = 1;
    	}
    	else if (state == 1 && topRegion) {
    		state = 2;
    	}
    	else if (state == 2 && bottomRegion) {
    		state = 3;
    	}
    	else if (state == 3 && topRegion) {
    		state = 4;
    	}
    	else if (bottomRegion){
    		state = 1;
    	} else {
    		state = 0;
    	}
    	
    	if (state == 4) {
    		useDebugScreen = true;
    	}
    	
    	return useDebugScreen;
	}
    
    //create a class that extends TimerTask and defines the action 
	// that we want to happen when the timer is up 
	private class ContextMenuTimerTask extends TimerTask {
		
		/**
		 * Steps of the long-press chain: the check repeats every 500 ms until a row is
		 * highlighted, then the open runs 2000 ms later, and on one manufacturer a close follows
		 * 4000 ms after that.
		 */
		public static final int TASK_CHECK_HIGHLIGHT_STATUS = 0;
		public static final int TASK_CLOSE_MENU = 1;
		public static final int TASK_OPEN_MENU = 2;

		private int task;
		/**
		 * Set only by the close step; read through waitTimeSurpassed by the release handler.
		 */
		private boolean waitTimeSurpassed;


		public ContextMenuTimerTask(int task) {
			this.task = task;
			this.waitTimeSurpassed = false;
		}

		/**
		 * Writes the outer frame's flag, which the release and close steps read.
		 */
		public void allowMenuToBeClosed(boolean status) {
			allowMenuToBeClosed = status;
		}
		
		/**
		 * Cancels this task and sets whether a context menu may be opened afterwards.
		 */
		public boolean cancel(boolean allowMenuToBeOpened) {
			// Stores the flag in the outer frame even if the task had already run.
			FrameWidget.this.allowMenuToBeOpened = allowMenuToBeOpened; 

			return super.cancel();
		}
	
		/**
		 * While closing is disallowed this reports true, so a release does not cancel the chain.
		 */
		public boolean waitTimeSurpassed() {
			if(allowMenuToBeClosed) {
				return waitTimeSurpassed;
			} else {
				return true;
			}
		}

		/**
		 * Runs on the Timer thread, so opening and closing menus here changes the stacks outside
		 * the input handlers.
		 */
		public void run() {
			switch(task) {
				case TASK_CHECK_HIGHLIGHT_STATUS: {
					// Treats the current context menu as a ListWidget; null ends the chain.
					ListWidget list = (ListWidget)getContextMenu();
					if(null != list && allowMenuToBeOpened) {
						if(!list.isSelectedIndexHighlighted()) {
							// Rescheduling goes through startContextMenuTimer, which cancels this
							// timer and sets allowMenuToBeOpened again. A press checked at 250 ms
							// that is already highlighted opens at about 2250 ms.
							startContextMenuTimer(500, TASK_CHECK_HIGHLIGHT_STATUS);
						}  else {
							startContextMenuTimer(FrameWidget.this.CONTEXT_MENU_LONG_PRESS_TIME, TASK_OPEN_MENU);
						}
					}
					
					break;
				}
				case TASK_OPEN_MENU: {
					// Opens only if no drag passed the threshold and opening was not cancelled.
					if(contextMenuTimedActivation() && !draggedBeyondDragThreshold && allowMenuToBeOpened) {
						openContextMenu();
					}
					
					// Compares against one manufacturer name; elsewhere closing is simply
					// re-enabled.
					if("Nokia".equalsIgnoreCase(ConfigurationManager.manufacturer.get()) && allowMenuToBeClosed) {
						startContextMenuTimer(FrameWidget.this.CONTEXT_MENU_SELECTION_TIME, TASK_CLOSE_MENU);
					}  else {
						allowMenuToBeClosed = true;
					}

					allowMenuToBeOpened = true;

					break;
				}
				case TASK_CLOSE_MENU: {
					// Marks the wait as over, closes one level when allowed and then re-enables
					// closing.
					waitTimeSurpassed = true;
					if(allowMenuToBeClosed) {
						closeMenu();
					}
					allowMenuToBeClosed = true;
					break;
				}

			}
		}
	}
	
}
