package com.welvavex.mobile.ui.throwing;

import com.welvavex.mobile.ui.Widget;

/**
 * Runs one throw. Each tick it feeds a synthetic drag to the widget, and it ends with a synthetic
 * release.
 */
public class ThrowerThread extends Thread {

    private int x;

    private int y;

    private int xDirection = 1;

    private int yDirection = 1;

    private double xPixPerMilli;

    private double yPixPerMilli;

    /**
     * Package-visible so Thrower can poll it. Only run() sets it true.
     */
    volatile boolean running = false;

    private Widget widget;
    
    private int upperLimit = Integer.MAX_VALUE;

    // This object is used to locked when the thread run() method is
    // about to return.
    Object waitingObject = new Object();

    /**
     * Handles in the thread scrolling motion after the user releases the
     * dragging gesture. The motion mimics the freewheeling of a sized-down-over
     * -time magic carpet that has been flung by the user's drag gesture.
     */
    public void run() {
        int count = 0;
        running = true;
        while (running) {
            long pauseTime = 100;
            try {
                sleep(pauseTime);
            } catch (InterruptedException e) { /* interruptable */ }

            // Each 100 ms tick takes 0.08 px/ms off both speeds. A 0.65 px/ms throw moves 57, 49,
            // ... 1 px, then stops after eight moves.
            xPixPerMilli -= .0008 * pauseTime;
            yPixPerMilli -= .0008 * pauseTime;
            if (xPixPerMilli <= 0) {
                xPixPerMilli = 0;
            }

            if (yPixPerMilli <= 0) {
                yPixPerMilli = 0;
            }

            // Ends when both axes reach zero or when upperLimit steps have been taken.
            if ((xPixPerMilli <= 0 && yPixPerMilli <= 0) || count >= upperLimit) {
                // Thrower is finished when the horizontal and vertical
                // velocities have reached zero
                stopRunning();
            } else {
                // Speeds are stored as magnitudes, so the sign saved in setup is reapplied here.
                x += (int) (xDirection * xPixPerMilli * pauseTime);
                y += (int) (yDirection * yPixPerMilli * pauseTime);

                widget.widgetPointerDragged(x, y);
                count++;
            }

        }
        // Sent whether the throw decayed naturally or was stopped, so the widget always sees the
        // gesture end.
        widget.widgetPointerReleased(x, y);
        synchronized (waitingObject) {
            // notifies that run() method about to return
            waitingObject.notifyAll();
        }
    }

    /**
     * Configures the thread for the throw that is about to start.
     * 
     * @param x
     *            The starting position for the horizontal axis.
     * @param y
     *            The starting position for the vertical axis.
     * @param xPixPerMilli
     *            How fast to scroll the view in the x axis.
     * @param yPixPerMilli
     *            How fast to scroll the view in the y axis.
     * @param view
     *            The view to scroll.
     * @param upperLimit
     *            allows limiting or extending the throw length
     */
    public void setup(int x, int y, double xPixPerMilli, double yPixPerMilli,
            Widget view, int upperLimit) {
        this.x = x;
        this.y = y;
        // Splits each velocity into a sign and a magnitude, so the decay in run() can clamp at
        // zero.
        xDirection = xPixPerMilli < 0 ? -1 : 1;
        yDirection = yPixPerMilli < 0 ? -1 : 1;
        this.xPixPerMilli = Math.abs(xPixPerMilli);
        this.yPixPerMilli = Math.abs(yPixPerMilli);
        this.widget = view;
        this.upperLimit = upperLimit;
    }
    
    /**
     * Properly stops this thread.
     */
    public void stopRunning() {
        if(running) {
            running = false;
        }
    }

}
