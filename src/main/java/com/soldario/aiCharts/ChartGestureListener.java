/*
 * Turns touch gestures on the chart view into panning of the default X and Y axes of the Cartesian
 * area under the gesture's first touch point. A scroll shifts each axis's zoom position directly,
 * by the drag distance as a fraction of the series bounds. A fling hands the axes to the inner
 * runnable, which drives a Scroller and reposts itself on the view until the animation stops. The
 * flag bits pick which axes move and whether flings are animated. Each scroll first stops a
 * running fling, so its pending step finds the scroller finished.
 */
package com.soldario.aiCharts;

import android.content.Context;
import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.Scroller;

import com.soldario.aiCharts.Base.ChartArea;
import com.soldario.aiCharts.Base.ChartAxis;
import com.soldario.aiCharts.Base.ChartAxisScale;
import com.soldario.aiCharts.Base.MathUtils;
import com.soldario.aiCharts.Enums.CoordinateSystem;

import java.util.Iterator;

class ChartGestureListener implements GestureDetector.OnGestureListener {
    /**
     * The Constant HORIZONTAL_PANNING_FLAG.
     */
    public static final int HORIZONTAL_PANNING_FLAG = 0x02;

    /**
     * The Constant VERTICAL_PANNING_FLAG.
     */
    public static final int VERTICAL_PANNING_FLAG = 0x01;

    /**
     * Animation enable flag.
     */
    public static final int ANIMATED_PANNING_FLAG = 0x04;

    /**
     * No panning
     */
    public static final int NONE_FLAG = 0x00;

    /**
     * Exposed Chart.
     */
    private final ChartView m_chart;

    /**
     * Flags that control behavior.
     */
    private int m_flags = HORIZONTAL_PANNING_FLAG | VERTICAL_PANNING_FLAG | ANIMATED_PANNING_FLAG;

    /**
     * Fling runner.
     */
    private final AxisFlingRunnable m_flingRunnable;

    /**
     * One fling runner is created per listener and reused for every fling.
     */
    public ChartGestureListener(ChartView chart) {
        m_chart = chart;
        m_flingRunnable = new AxisFlingRunnable(chart.getContext());
    }

    /**
     * Gets the toched area.
     *
     * @param chart the Chart
     * @param e     the MotionEvent
     * @return the toched area
     */
    private static ChartArea getTochedArea(ChartView chart, MotionEvent e) {
        ChartArea area = null;
        Iterator<ChartArea> iterator = chart.getAreas().iterator();

        while (iterator.hasNext()) {
            ChartArea a = iterator.next();
            // Only Cartesian areas qualify, and the first one in collection order whose bounds
            // contain the truncated touch point wins.
            if (a.getCoordinateSystem() == CoordinateSystem.Cartesian && a.getBounds().contains((int) e.getX(),
                    (int) e.getY())) {
                area = a;
                break;
            }
        }

        return area;
    }

    private static void moveAxis(ChartAxis axis, float offset) {
        ChartAxisScale scale = axis.getScale();
        Double zoomSize = scale.getZoomSize();

        if (zoomSize != null) {
            // The offset is a fraction of the visible extent, so multiplying by the zoom size
            // gives a value delta. The clamp keeps the window [position, position + zoomSize]
            // inside the real range. An axis with no zoom size (not zoomed) is left alone.
            double delta = -offset * zoomSize.doubleValue();
            double newValue = MathUtils.clamp(scale.getZoomPosition().doubleValue() + delta, scale.getRealMinimum(),
                    scale.getRealMaximum() - zoomSize.doubleValue());

            scale.setZoomPosition(newValue);
        }
    }

    public int getFlags() {
        return m_flags;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // A view that returns false for the down event gets no later events of that gesture, so
        // this gates scrolls and flings on any flag being set.
        return m_flags != NONE_FLAG;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        boolean allowed = (m_flags & ANIMATED_PANNING_FLAG) != NONE_FLAG;
        boolean xAxisAllowed = (m_flags & HORIZONTAL_PANNING_FLAG) != NONE_FLAG;
        boolean yAxisAllowed = (m_flags & VERTICAL_PANNING_FLAG) != NONE_FLAG;

        if (allowed && (xAxisAllowed || yAxisAllowed)) {
            // The area is taken from where the gesture started, not where it ended.
            ChartArea area = getTochedArea(m_chart, e1);
            if (area != null) {
                ChartAxis xAxis = xAxisAllowed ? area.getDefaultXAxis() : null;
                ChartAxis yAxis = yAxisAllowed ? area.getDefaultYAxis() : null;

                // Resetting first drops the scales and maxima left by an earlier fling before new
                // ones are set.
                m_flingRunnable.finish();
                // X velocity is negated and Y is not, matching the signs used in onScroll, so a
                // fling keeps moving the axes the same way the drag did.
                m_flingRunnable.start(xAxis, yAxis, -velocityX, velocityY);
                return true;
            }
        }

        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        boolean xAxisAllowed = (m_flags & HORIZONTAL_PANNING_FLAG) != NONE_FLAG;
        boolean yAxisAllowed = (m_flags & VERTICAL_PANNING_FLAG) != NONE_FLAG;

        m_flingRunnable.finish();
        if (xAxisAllowed || yAxisAllowed) {
            ChartArea area = getTochedArea(m_chart, e1);

            if (area != null) {
                Rect bounds = area.getSeriesBounds();

                if (xAxisAllowed) {
                    // Example: with 400 px wide series bounds, a 100 px drag to the left gives
                    // distanceX 100 and offset -0.25, so the zoom position rises by a quarter of
                    // the zoom size.
                    moveAxis(area.getDefaultXAxis(), -distanceX / bounds.width());
                }

                if (yAxisAllowed) {
                    // Screen Y grows downward, so the sign here is the opposite of the X case.
                    moveAxis(area.getDefaultYAxis(), distanceY / bounds.height());
                }

                return true;
            }
        }

        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    /**
     * Sets the flags.
     *
     * @param flags the new flags
     */
    public void setFlags(int flags) {
        // New flags apply from the next gesture; a fling already running is not stopped.
        m_flags = flags;
    }

    /**
     * Animates axis panning after a fling gesture.
     */
    class AxisFlingRunnable implements Runnable {
        private final Scroller m_scroller;
        private int m_xMax = 0;
        private int m_yMax = 0;
        private ChartAxisScale m_xScale = null;
        private ChartAxisScale m_yScale = null;

        public AxisFlingRunnable(Context context) {
            m_scroller = new Scroller(context);
        }

        private int getScrollCoeficient(ChartAxisScale scale, int max) {
            // Maps the zoom position to the scroller's pixel range [0, max]. Example: real minimum
            // 0, real size 100, zoom size 20, position 40, max 500 gives 500 * 40 / 80 = 250.
            return scale == null || scale.getZoomSize() == null ? 0 : (int) (max *
                    (scale.getZoomPosition().doubleValue() - scale.getRealMinimum()) /
                            (scale.getRealSize() - scale.getZoomSize().doubleValue()));
        }

        private int getScrollMax(float range, ChartAxisScale scale) {
            // Example: a 200 px axis with real size 100 and zoom size 20 gives a scroll range of
            // 1000 px.
            return scale == null || scale.getZoomSize() == null ? 0 :
                    (int) (range * scale.getRealSize() / scale.getZoomSize().doubleValue());
        }

        private void setScrollCoeficient(ChartAxisScale scale, int value, int max) {
            if (scale != null && scale.getZoomSize() != null) {
                double range = scale.getRealMaximum() - scale.getRealMinimum() - scale.getZoomSize().doubleValue();
                // Inverse of getScrollCoeficient. Example: value 250, max 500 and range 80 give
                // back position 40.
                scale.setZoomPosition(scale.getRealMinimum() + value * range / max);
            }
        }

        public void finish() {
            if (!m_scroller.isFinished()) {
                m_scroller.abortAnimation();
            }

            // Clearing the scales makes any step that still runs leave the axes untouched.
            m_xScale = null;
            m_yScale = null;
            m_xMax = 0;
            m_yMax = 0;
        }

        public boolean isFinised() {
            return m_scroller.isFinished();
        }

        @Override
        public void run() {
            // This returns false once the fling ends or is aborted, which ends the repost loop.
            if (m_scroller.computeScrollOffset()) {
                if (m_xScale != null) {
                    setScrollCoeficient(m_xScale, m_scroller.getCurrX(), m_xMax);
                }

                if (m_yScale != null) {
                    setScrollCoeficient(m_yScale, m_scroller.getCurrY(), m_yMax);
                }

                // Reposting to the view's message queue runs the next step on the UI thread.
                m_chart.post(this);
            }
        }

        public void start(ChartAxis xAxis, ChartAxis yAxis, float velocityX, float velocityY) {
            int currentX = 0;
            int currentY = 0;

            // With no axis, max stays 0, so the scroller's range for that dimension is [0, 0] and
            // it does not move.
            if (xAxis != null) {
                m_xScale = xAxis.getScale();
                m_xMax = getScrollMax(xAxis.getBounds().width(), m_xScale);
                currentX = getScrollCoeficient(m_xScale, m_xMax);
            }

            if (yAxis != null) {
                m_yScale = yAxis.getScale();
                m_yMax = getScrollMax(yAxis.getBounds().height(), m_yScale);
                currentY = getScrollCoeficient(m_yScale, m_yMax);
            }

            m_scroller.fling(currentX, currentY, (int) velocityX, (int) velocityY, 0, m_xMax, 0, m_yMax);
            m_chart.post(this);
        }
    }
}
