package com.welvavex.mobile.ui.throwing;

import com.welvavex.mobile.ui.Widget;

import java.util.Vector;

/**
 * This class creates a thrower thread that animates the view such that it
 * scrolls to a faraway destination based on relative gesture velocity.
 */
public class Thrower {

    private ThrowerThread throwerThread;

    /**
     * Holds at most the five most recent drag points. release() clears it.
     */
    private Vector dragLog;

    private Widget widget;

    private int upperLimit = Integer.MAX_VALUE;

    /**
     * Constructs the thrower for a given view that represents its parent.
     * 
     * @param view
     */
    public Thrower(Widget view) {
        dragLog = new Vector();
        this.widget = view;
    }

    /**
     * Blocks until the running thread's run() has finished. By then the old throw has
     * sent its final pointer release, before anything new starts.
     */
    private void stopThrowerThread() {
        if (null != throwerThread && throwerThread.running) {
            throwerThread.stopRunning();
            try {
                throwerThread.join();
            } catch (InterruptedException e) { /* interruptable */ }
        }
    }

    /**
     * Records the passed events so the final velocity of the drag gesture can
     * be determined.
     * 
     * @param x
     *            horizontal position of drag
     * @param y
     *            vertical position of drag
     */
    public void drag(int x, int y) {
        // Smooth the motion a little by only keeping last 5 events.
        PointerEvent pe = new PointerEvent(x, y, System.currentTimeMillis());
        dragLog.addElement(pe);
        while (dragLog.size() > 5) {
            dragLog.removeElementAt(0);
        }
    }

    /**
     * Indicates whether a drag gesture started an animated throw.
     * 
     * @return true if a thrower is running.
     */
    public boolean isRunning() {
        // Also counts a thread that is still alive, which covers the gap between start() and run()
        // setting running.
        return throwerThread == null ? false : throwerThread.running
                || throwerThread.isAlive();
    }

    /**
     * If a thrower is running this stops it, as this notification implies the
     * user has interrupted it with a new drag gesture.
     * 
     * @param x
     *            horizontal position of drag
     * @param y
     *            vertical position of drag
     */
    public void press(int x, int y) {
        stopThrowerThread();

    }

    /**
     * Determines thrower velocity at the finish of a drag gesture and initiates
     * a thrower thread if there was from motion.
     * 
     * @param x
     *            horizontal position of drag
     * @param y
     *            vertical position of drag
     */
    public void release(int x, int y) {
        double xPixPerMilli = 0;
        double yPixPerMilli = 0;

        // If there are less than 2 motion events, only clear the log.
        if (dragLog.size() < 2) {
            dragLog.removeAllElements();
            return;
        }

        // Determine the velocity at the end of travel by using the last
        // two gesture points.
        PointerEvent point2 = (PointerEvent) dragLog
                .elementAt(dragLog.size() - 1);
        PointerEvent point1 = (PointerEvent) dragLog
                .elementAt(dragLog.size() - 2);
        long xTimeSpan = point2.getTimestamp() - point1.getTimestamp();
        long yTimeSpan = point2.getTimestamp() - point1.getTimestamp();

        int xAxisDiff = point2.x - point1.x;
        int yAxisDiff = point2.y - point1.y;

        double newXAxis = xAxisDiff;
        double newYAxis = yAxisDiff;
        // With three points, the displacement is weighted 80/20 between the last two intervals and
        // divided by the span across both. Example: diffs of 30 px and 10 px over 40 ms give
        // (0.8*30 + 0.2*10) / 40 = 0.65 px/ms.
        if (dragLog.size() >= 3) {

            PointerEvent point0 = (PointerEvent) dragLog.elementAt(dragLog
                    .size() - 3);
            int xAxisDiffold = point1.x - point0.x;
            int yAxisDiffold = point1.y - point0.y;
            newXAxis = .80 * xAxisDiff + .20 * xAxisDiffold;
            newYAxis = .80 * yAxisDiff + .20 * yAxisDiffold;

            xTimeSpan = point2.getTimestamp() - point0.getTimestamp();
            yTimeSpan = point2.getTimestamp() - point0.getTimestamp();
        }

        // Identical timestamps leave that axis at zero speed instead of dividing by zero.
        if(xTimeSpan != 0) {
            xPixPerMilli = newXAxis / xTimeSpan;
        }
        if(yTimeSpan != 0) {
            yPixPerMilli = newYAxis / yTimeSpan;
        }
        dragLog.removeAllElements();

        // A release with no measurable motion starts no throw.
        if (xPixPerMilli != 0 || yPixPerMilli != 0) {
            stopThrowerThread();

            if (!isRunning()) {
                // Create a thrower thread and pass it the velocity
                throwerThread = new ThrowerThread();
                throwerThread.setup(x, y, xPixPerMilli, yPixPerMilli, widget,
                        upperLimit);
                throwerThread.start();
            }
        }

        dragLog.removeAllElements();
    }
    
    /**
     * Limits the number of steps of a throw.
     * @param upperLimit
     * default is Integer.MAX_VALUE
     */
    public void setThrowLimit(int upperLimit) {
        // Caps the number of 100 ms steps the thread makes, not a distance.
        this.upperLimit = upperLimit;
    }

}
