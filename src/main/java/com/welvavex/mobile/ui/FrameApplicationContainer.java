package com.welvavex.mobile.ui;

import com.welvavex.mobile.Application;
import com.welvavex.mobile.DisplayScreen;
import com.welvavex.mobile.IConfirmationListener;
import com.welvavex.mobile.config.ConfigurationManager;
import com.welvavex.mobile.debug.Debug;
import com.welvavex.mobile.ui.resources.ResourceManager;
import com.welvavex.mobile.ui.widgets.TransparentWidget;
import com.welvavex.mobile.util.Film;
import com.welvavex.mobile.util.ImageUtil;

import java.util.Vector;

/**
 * The container that wraps the Application Frame to display the widgets and frame elements.
 * 
 */
public class FrameApplicationContainer implements ApplicationContainer {

    protected FrameWidget frames;
    /** if the UI is currently in full screen mode */
    protected boolean isFullScreenMode = !ConfigurationManager.suppressFullScreenMode.get();

    protected boolean softKeysEnabled;
    protected boolean isContextMenuOpen;
    protected DisplayScreen canvas;

    protected int[] menuBarEdges;
    protected int currentOrientation;

    /**
     * if we are in low memory mode
     */
    protected boolean lowMem = ConfigurationManager.Bugs.lowMemory.get();

    /**
     * Tells whether the tab sizes are already set or not.
     */
    protected boolean tabSizesSet;

    /**
     * Tells whether this application container is running or not.
     */
    private volatile boolean running = true;

    private boolean softkeyNeedsUpdated = true;

    /**
     * A counter used to keep track of how many times the paint has been performed. The garbage collector will be
     * performed every 15 paints in low memory mode.
     */
    private int performGCCounter = 1;

    /**
     * For slow painting devices, prevent a flood of paint requests from occurring.
     */
    private final int MINIMUM_PAINT_REQUEST_THRESHOLD = 200;
    /**
     * For slow painting devices, the maximum time threshold for where a paint must occur.
     */
    private final int MAXIMUM_PAINT_OCCURANCE_THRESHOLD = 2500;

    private long lastPaintRequest;
    private long lastActualPaint;
    private Thread delayedPaintThread;
    private volatile boolean paintRequested;

    private synchronized boolean keepDelayedPaint(Thread worker) {
        if (paintRequested) {
            return true;
        }
        if (delayedPaintThread == worker) {
            delayedPaintThread = null;
        }
        return false;
    }

    /**
     * Both orientations start with a menu-bar edge of 32; index 0 is portrait and index 1 is
     * landscape, matching the orientation value computed in paint.
     */
    public FrameApplicationContainer(DisplayScreen canvas) {
        this.canvas = canvas;
        canvas.setContainer(this);
        canvas.setFullScreenMode(isFullScreenMode);
        canvas.initFonts();
        setFrameWidget(new FrameWidget(this));
        softKeysEnabled = true;
        menuBarEdges = new int[2];
        menuBarEdges[0] = 32;
        menuBarEdges[1] = 32;
        currentOrientation = 0;
    }

    /**
     * False when full screen, soft keys are disabled, no widget is set, or the widget itself
     * declines a menu bar.
     */
    private boolean showMenuBar() {
        return !frames.isFullScreen() && softKeysEnabled && frames.getWidget() != null
                && frames.getWidget().showMenuBar();
    }

    public AlertWidget alert(String title, String message) {
        return alert(title, message, false);
    }

    public AlertWidget alert(String title, String message, boolean blocking) {
        AlertWidget alertDialogWidget = new AlertWidget(title, message, blocking);
        displayModalDialog(alertDialogWidget);
        return alertDialogWidget;
    }

    public void alert(AlertWidget alertWidget) {
        displayModalDialog(alertWidget);
    }

    public void alert(String title, String message, IConfirmationListener confirmationListener) {
        displayModalDialog(new AlertWidget(title, message, confirmationListener));
    }

    public void blockingAlert(String title, String message) {
        alert(title, message, true);
    }

    public void closeMenu() {
        if (isContextMenuOpen()) {
            this.setContextMenuOpen(false);
        }

    }

    public void closeModalDialog(Widget alertDialogWidget) {
        frames.closeModalDialog(alertDialogWidget);
    }

    public void confirm(String title, String message, IConfirmationListener confirmationListener, String confirmAction) {
        ConfirmationWidget widget =
                new ConfirmationWidget(title, message, confirmationListener, confirmAction);
        displayModalDialog(widget);
    }

    public void dismissProgressDialog() {
    }

    /**
     * For a blocking alert the caller's thread is held here, polling every 250 ms, until the alert
     * leaves the modal queue or the container stops running. Interrupts do not end the wait.
     */
    public void displayModalDialog(Widget alertDialogWidget) {
        frames.displayModalDialog(alertDialogWidget);
        if (alertDialogWidget instanceof AlertWidget) {
            AlertWidget alertWidget = (AlertWidget) alertDialogWidget;
            if (alertWidget.isBlocking()) {
                while (running && frames.getModalDialogQueue().contains(alertDialogWidget)) {
                    try {
                        // Poll until the blocking alert has been dismissed.
                        Thread.sleep(250);
                    } catch (InterruptedException e) {
                        // Intentionally ignore this.
                    }
                }
            }
        }
    }

    public void displayProgressDialog() {
    }

    public void flipSoftKeys(boolean flip) {
        frames.setSoftkeyFlip(flip);
    }

    public ContextMenu getContextMenu() {
        return null;
    }

    public DisplayScreen getDisplayScreen() {
        return canvas;
    }

    public FrameWidget getFrameWidget() {
        return frames;
    }

    public int getHeight() {
        return canvas.getHeight();
    }

    public int getMenubarEdge() {
        return frames.getSoftkeyBarAnchor();
    }

    public Vector getModalDialogQueue() {
        return frames.getModalDialogQueue();
    }

    public PrimaryWidget getWidget() {
        return frames.getWidget();
    }

    public int getWidth() {
        return canvas.getWidth();
    }

    public void hideFrameBorders() {
        frames.hideFrameBorders();
    }

    public boolean isContextMenuOpen() {
        return isContextMenuOpen;
    }

    public boolean isLandscape() {
        return getWidth() > getHeight();
    }

    public boolean isMenuOpen() {
        return frames.isMenuOpen();
    }

    public boolean isModalDialogShown() {
        return frames.isModalDialogShown();
    }

    public boolean isShown() {
        return canvas.isShown();
    }

    public boolean keyPressed(int keyCode) {
        // put the check for the Debugging key codes first, otherwise
        // it gets swallowed by the widgetRepeated methods.
        boolean processed = Debug.checkDebugKeyCodeSequence(keyCode);
        if (!processed) {
            processed = frames.widgetKeyPressed(keyCode);
        }

        return processed;
    }

    public boolean keyReleased(int keyCode) {
        return frames.widgetKeyReleased(keyCode);
    }

    public boolean keyRepeated(int keyCode) {
        return frames.widgetKeyRepeated(keyCode);
    }

    public void openContextMenu() {
        frames.openContextMenu();
    }

    /**
     * The GC counter starts at 1 and is checked before it is incremented, so the collection runs
     * on the 15th, 30th, and so on paint. The counter advances even when low memory mode is off.
     */
    public void paint(GraphicsWrapper g) {
        // Only perform GC every 15 paints in low memory mode.
        if (ConfigurationManager.Bugs.lowMemory.get()) {

            if (performGCCounter % 15 == 0) {

                System.gc();

            }
        }
        performGCCounter++;
        // reset any clipping set by Graphics wrapper
        g.setClip(0, 0, this.getWidth(), this.getHeight());
        boolean isLandscape = getWidth() > getHeight();
        // 1 for landscape, 0 for portrait
        int orientation = isLandscape ? 1 : 0;
        // A change between portrait and landscape forces the soft-key commands to be rebuilt later
        // in this paint.
        if (orientation != currentOrientation) {
            currentOrientation = orientation;
            softkeyNeedsUpdated = true;
        }

        // The anchor is re-applied on every paint so it follows the edge stored for the current
        // orientation.
        frames.setSoftkeyBarAnchor(menuBarEdges[currentOrientation]);
        int titleHeight = showTitle() ? StyleSheet.MarginFrameTop : 0;
        int menuBarHeight = showMenuBar() ? StyleSheet.MarginFrameBottom : 0;

        if (!(frames.getWidget() instanceof TransparentWidget)) {
            // Transparent widgets keep what is behind them, all others get the background redrawn

            g.setColor(StyleSheet.ColorBackground);
            g.fillRect(0, 0, this.getWidth(), this.getHeight());
        }

        int sizeX = getWidth();
        PrimaryWidget widget = frames.getWidget();
        // The widget gets the space between title and menu bar, e.g. 320 high with a 20 title and
        // 30 menu gives a 270 high area starting at y=20.
        int sizeY = getHeight() - titleHeight - menuBarHeight;
        g.setClip(0, titleHeight, sizeX, sizeY);
        if (widget != null) {
            // Any failure inside a widget's paint is logged and swallowed, so the frame, soft keys
            // and overlays are still drawn.
            try {
                if (widget instanceof TabbedCollectionWidget) {
                    ((TabbedCollectionWidget) widget).setFullScreen(frames.isFullScreen());
                }
                widget.paint(g, 0, titleHeight, sizeX, sizeY);
            } catch (Throwable e) {
                Debug.debugWrite("Error Painting Widget: " + e);
            }
        }
        // reset clip region
        g.setClip(0, 0, this.getWidth(), this.getHeight());
        // Grayout if android and during an active menu
        if (ConfigurationManager.isAndroid.get() && frames.isMenuOpen()) {
            Film.grayOut(getWidth(), getHeight(), g);
        }

        // determine if we need to update the softkeys based on size change
        if (softkeyNeedsUpdated) {
            softkeyNeedsUpdated = false;
            frames.updateSoftkeyCommand();
        }

        // Draw Title
        if (!frames.isFullScreen()) {
            frames.drawFrame(g, 0, 0, getWidth(), getHeight(), titleHeight, 0, menuBarHeight, 0);
            if (showTitle()) {
                frames.drawTitle(g, widget.getTitle(), (widget instanceof TabbedCollectionWidget)
                        && !Application.getPlatformProvider().supportsTouchEvents(), 0,
                        0, getWidth(), StyleSheet.MarginFrameTop);
            } else if (!ConfigurationManager.showAppTitleBar.get() && widget != null) {
                setTitle(widget.getTitle());
            }
            // Draw softkeys if enabled
            if (showMenuBar()) {
                frames.drawSoftKeyCommand(g, widget, 0, 0, getWidth(), getHeight());
            } else { // allows widget to be resized if there is no menu
                frames.clearSoftkeyRegions();
            }
        }

        // By default overlays cover everything above the menu bar. A modal dialog starts below the
        // title and spans the full height, unless it is a PopupMenu that shows both a menu bar and
        // a title.
        int layersHeight = getHeight() - menuBarHeight;
        int layersTop = 0;
        if (isModalDialogShown()) {
            // Only the dialog at the front of the queue decides the overlay bounds.
            Widget modalDialog = (Widget) frames.getModalDialogQueue().elementAt(0);
            layersTop = titleHeight;
            layersHeight = getHeight();
            if (modalDialog instanceof PrimaryWidget && modalDialog instanceof PopupMenu
                    && ((PrimaryWidget) modalDialog).showMenuBar()
                    && ((PrimaryWidget) modalDialog).showTitle()) {
                layersHeight -= menuBarHeight;
                layersHeight -= titleHeight;
            }
        } else if (isContextMenuOpen()) {
            layersTop = 0;
            layersHeight = getHeight();
        }

        frames.drawOverlays(g, 0, layersTop, getWidth(), layersHeight);
    }

    public void pointerActivated(int x, int y) {
        frames.widgetPointerActivated(x, y);
    }

    public void pointerDragged(int x, int y) {
        frames.widgetPointerDragged(x, y);
    }

    public void pointerPressed(int x, int y) {
        frames.widgetPointerPressed(x, y);
    }

    public void pointerReleased(int x, int y) {
        frames.widgetPointerReleased(x, y);
    }
    
    public void refreshMenu() {
        frames.refreshMenu();
        softkeyNeedsUpdated = true;
    }

    /**
     * In slow-paint mode requests are coalesced by one background thread. It starts only if none
     * is alive. It paints only after 200 ms without a new request and no sooner than 2500 ms after
     * the previous actual paint.
     */
    public synchronized void repaint() {
        if (ConfigurationManager.Bugs.paintsSlowly.get()) {
           lastPaintRequest = System.currentTimeMillis();
           paintRequested = true;
           if (delayedPaintThread == null || !delayedPaintThread.isAlive()) {
              delayedPaintThread = new Thread() {
                 public void run() {
                    long nextPaint;
                    do {
                       //Don't paint unless the paint requests have stopped (200 ms without a paint request).
                       do {
                          long timeSinceNow = System.currentTimeMillis() - lastPaintRequest;
                          nextPaint = (MINIMUM_PAINT_REQUEST_THRESHOLD - timeSinceNow);
                          try {
                             Thread.sleep(Math.max(0, nextPaint));
                          } catch (InterruptedException e) {
                          }

                       } while (nextPaint > 0);

                       // Make sure paints don't start occurring after it's been over 2.5 seconds since
                       // the last paint.
                       while (System.currentTimeMillis() - lastActualPaint < MAXIMUM_PAINT_OCCURANCE_THRESHOLD) {
                          try {
                             Thread.sleep(MINIMUM_PAINT_REQUEST_THRESHOLD);
                          } catch (InterruptedException e) {
                          }

                       }

                       // Lets prepare to actually paint.
                       paintRequested = false;
                       canvas.repaint();
                       lastActualPaint = System.currentTimeMillis();
                       // Just keep sleeping until a lastPaintRequest comes in.
                    } while (nextPaint == 0 || keepDelayedPaint(this));
                 }
              };
              delayedPaintThread.start();
           }
        } else {
           canvas.repaint();
        }
    }

    /**
     * The region is ignored; the whole screen is repainted.
     */
    public void repaintRegion(int x, int y, int width, int height) {
        repaint();
    }

    public void resetSelectedElement() {
        frames.resetSelectedElement(frames.getWidget());
    }

    public void setContextMenuOpen(boolean contextMenuOpen) {
        isContextMenuOpen = contextMenuOpen;
    }

    public void setDisplayScreen(DisplayScreen canvas) {
        this.canvas = canvas;
    }

    /**
     * The old frame is deactivated before the new one is activated, so the active-state hooks
     * (such as location listener registration) apply only to the current frame.
     */
    public void setFrameWidget(FrameWidget frameWidget) {
        if (frames != null) {
            frames.setActive(false);
        }
        frames = frameWidget;
        frames.setActive(true);
    }

    /**
     * orientation must be 0 or 1, because it indexes menuBarEdges. The new edge takes effect at
     * once only for the current orientation; otherwise it applies on the next paint after a
     * rotation.
     */
    public void setMenuBarOrientation(int orientation, int edge) {
        menuBarEdges[orientation] = edge;
        if (orientation == currentOrientation) {
            frames.setSoftkeyBarAnchor(edge);
        }
    }

    /**
     * This method is set to do nothing for displays that do not support binding a title to the device so we do not
     * accidentally remove the title at all by setting it to "".
     */
    public void setTitle(String title) {
    }

    /**
     * Only the first WaitMessageWidget in the queue is removed, directly from the queue. A null
     * message therefore just removes the existing wait dialog.
     */
    public void setWaitMessage(String message) {
        Vector modalDialogs = frames.getModalDialogQueue();
        int modalCount = modalDialogs.size();
        for (int i = 0; i < modalCount; i++) {
            Widget widget = (Widget) modalDialogs.elementAt(i);
            if (widget instanceof WaitMessageWidget) {
                frames.getModalDialogQueue().removeElementAt(i);
                break;
            }
        }
        // if message is null, just take out the wait alerts
        if (message != null) {
            displayModalDialog(new WaitMessageWidget(ResourceManager
                    .getString("pleaseWait"), message));
        }
    }

    /**
     * The container takes over the display unless an external container is currently shown. The
     * image cache is cleared only in low memory mode and only when the widget actually changes.
     */
    public void setWidget(PrimaryWidget widget) {
        if (Application.getExternalContainer() == null || !Application.getExternalContainer().isShown()) {
            switchToSelf();
        }
        // Clear the image cache when changing screens if in low memory mode
        if (widget != frames.getWidget() && lowMem) {
            ImageUtil.clearImageCache();
        }
        frames.setWidget(widget);
        // The soft-key refresh is flagged before the repaint so the new widget's commands are
        // built in that paint.
        refreshMenu();
        repaint();
    }

    public boolean showTitle() {
        return ConfigurationManager.showAppTitleBar.get() && !frames.isFullScreen()
                && frames.getWidget() != null && frames.getWidget().showTitle();
    }

    public void switchToSelf() {
        canvas.setFullScreenMode(isFullScreenMode);
        canvas.setCurrent();
    }

    public void toast(String title, String message, int duration) {
        ToastWidget toastWidget = new ToastWidget(title, message, duration);
        this.frames.displayToast(toastWidget);
    }
}
