package com.soldario.aiCharts;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.soldario.aiCharts.Base.ChartArea;
import com.soldario.aiCharts.Base.ChartCollection;
import com.soldario.aiCharts.Base.ChartEngine;
import com.soldario.aiCharts.Base.ChartLegend;
import com.soldario.aiCharts.Base.ChartNamedCollection;
import com.soldario.aiCharts.Base.ChartPalette;
import com.soldario.aiCharts.Base.ChartSeries;
import com.soldario.aiCharts.Base.ChartTitle;
import com.soldario.aiCharts.Base.IInvalidateListener;

import java.util.List;

/**
 * View which paint ChartEngine to canvas.
 */
public class ChartView extends View {
    /**
     * Panning disabled.
     */
    public static final int PANNING_NONE = ChartGestureListener.NONE_FLAG;

    /**
     * Animated horizontal axis panning enabled.
     */
    public static final int PANNING_HORIZONTAL = ChartGestureListener.HORIZONTAL_PANNING_FLAG
            | ChartGestureListener.ANIMATED_PANNING_FLAG;

    /**
     * Animated vertical axis panning enabled.
     */
    public static final int PANNING_VERTICAL = ChartGestureListener.VERTICAL_PANNING_FLAG
            | ChartGestureListener.ANIMATED_PANNING_FLAG;

    /**
     * Horizontal and vertical axis panning enabled.
     */
    public static final int PANNING_BOTH = PANNING_HORIZONTAL | PANNING_VERTICAL;

    /**
     * Gesture listener.
     */
    private ChartGestureListener m_gestureListener;

    /**
     * Gesture detector.
     */
    private GestureDetector m_gestureDetector;

    /**
     * ChartEngine to be plotted.
     */
    private ChartEngine m_chart = null;

    /**
     * Instantiates a new chart view.
     *
     * @param context the current context
     * @param chartId the resource identifier of the chart schema
     */
    public ChartView(Context context, int chartId) {
        // -1 serves both as the default style and as the marker for "no schema resource".
        this(context, null, -1, chartId);
    }

    /**
     * Instantiates a new chart view.
     *
     * @param context the current context
     */
    public ChartView(Context context) {
        this(context, null);
    }

    /**
     * Instantiates a new chart view.
     *
     * @param context the current context
     * @param attrs   the attribute set
     */
    public ChartView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    /**
     * Instantiates a new chart view.
     *
     * @param context      the current context
     * @param attrs        the attribute set
     * @param defStyle     the style resource identifier
     * @param schemaSource the schema resource identifier
     */
    private ChartView(Context context, AttributeSet attrs, int defStyle, int schemaSource) {
        super(context, attrs, defStyle);

        // A "chart" attribute (no namespace) in the layout XML overrides the schema id passed in.
        if (attrs != null) {
            schemaSource = attrs.getAttributeResourceValue(null, "chart", schemaSource);
        }

        // Without a schema an empty engine is used. m_chart is therefore never null once
        // construction completes.
        if (schemaSource != -1) {
            setChart(schemaSource);
        } else {
            setChart(new ChartEngine());
        }
    }

    /**
     * Instantiates a new chart view.
     *
     * @param context  the current context
     * @param attrs    the attribute set
     * @param defStyle the style
     */
    public ChartView(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs, defStyle, -1);
    }

    /**
     * Add area to chart.
     *
     * @return the chart area
     */
    public ChartArea addArea() {
        // Returns null only if no engine is set; the new area is appended to the engine's
        // collection.
        ChartArea area = null;

        if (m_chart != null) {
            area = new ChartArea();
            m_chart.getAreas().add(area);
        }

        return area;
    }

    /**
     * Gets the areas.
     *
     * @return the areas
     */
    public ChartCollection<ChartArea> getAreas() {
        return m_chart != null ? m_chart.getAreas() : null;
    }

    /**
     * Gets the chart.
     *
     * @return the chart
     */
    public ChartEngine getChart() {
        return m_chart;
    }

    /**
     * Gets the legends.
     *
     * @return the legends
     */
    public ChartCollection<ChartLegend> getLegends() {
        return m_chart != null ? m_chart.getLegends() : null;
    }

    /**
     * Gets the palette.
     *
     * @return the palette
     */
    public ChartPalette getPalette() {
        return m_chart != null ? m_chart.getPalette() : null;
    }

    /**
     * Gets the series.
     *
     * @return the series
     */
    public ChartNamedCollection<ChartSeries> getSeries() {
        return m_chart != null ? m_chart.getSeries() : null;
    }

    /**
     * Gets the titles.
     *
     * @return the titles
     */
    public ChartCollection<ChartTitle> getTitles() {
        return m_chart != null ? m_chart.getTitles() : null;
    }

    /**
     * Hit test chart elements (such as annotations, series points, etc.) at the specified x and y coordinates.
     *
     * @param x the x coordinate
     * @param y the y coordinate
     * @return all elements where position is the hit location.
     */
    public List<Object> hitTest(int x, int y) {
        return m_chart != null ? m_chart.hitTest(x, y) : null;
    }

    /**
     * Checks if hit testing is enabled.
     *
     * @return true, if hit testing is enabled
     */
    public boolean isHitTestEnabled() {
        return m_chart != null ? m_chart.isHitTestEnabled() : false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (m_chart != null) {
            m_chart.draw(canvas);
        }

        super.onDraw(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (m_chart != null) {
            // Passes padded content edges. A 200 px wide view with 10 px padding on each side
            // gives left 10 and third argument 190.
            int cLeft = getPaddingLeft();
            int cTop = getPaddingTop();
            int cRight = (right - left) - getPaddingRight();
            int cBottom = (bottom - top) - getPaddingBottom();

            m_chart.setBounds(cLeft, cTop, cRight, cBottom);
        }

        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Until setPanning is called there is no detector, and default View touch handling
        // applies.
        return (m_gestureDetector != null) ? m_gestureDetector.onTouchEvent(event) : super.onTouchEvent(event);
    }

    /**
     * Sets the chart.
     *
     * @param id the resource identifier of the chart schema
     */
    public void setChart(int id) {
        // Parses the XML schema resource into a new engine, replacing the current one.
        Resources resources = getResources();
        XmlResourceParser xml = resources.getXml(id);
        setChart(new ChartEngine(resources, xml));
    }

    /**
     * Sets the chart.
     *
     * @param chart the new chart
     */
    public void setChart(ChartEngine chart) {
        if (chart == null) {
            throw new NullPointerException("chart");
        }

        // Setting the same engine again is a no-op. Otherwise the listener moves from the old
        // engine to the new one, so the old engine no longer invalidates this view.
        if (m_chart != chart) {
            if (m_chart != null) {
                m_chart.removeInvalidateListener(m_invalidateListener);
            }

            m_chart = chart;

            if (m_chart != null) {
                m_chart.addInvalidateListener(m_invalidateListener);
            }

            // A new layout pass is requested so the new engine gets its bounds through onLayout.
            requestLayout();
        }
    }

    /**
     * Enables/disables hit testing for this chart.
     *
     * @param flag If set to true, enable hit testing for this chart.
     */
    public void setHitTestEnabled(boolean flag) {
        if (m_chart != null) {
            m_chart.setHitTestEnabled(flag);
        }
    }

    /**
     * Sets the palette.
     *
     * @param palette the new palette
     */
    public void setPalette(ChartPalette palette) {
        if (m_chart != null) {
            m_chart.setPalette(palette);
        }
    }

    /**
     * Enable panning (Animated).
     *
     * @param flags the behavior flag
     */
    public void setPanning(int flags) {
        // The detector is created once; later calls only change the flags. PANNING_NONE still
        // creates it, but onDown then declines every gesture.
        if (m_gestureDetector == null) {
            m_gestureListener = new ChartGestureListener(this);
            m_gestureDetector = new GestureDetector(getContext(), m_gestureListener);
            // Long press is disabled so holding the finger still before dragging does not stop
            // scroll events.
            m_gestureDetector.setIsLongpressEnabled(false);
        }

        m_gestureListener.setFlags(flags);
    }

    /**
     * Chart invalidation listener.
     */
    private final IInvalidateListener m_invalidateListener = new IInvalidateListener() {
        @Override
        public void onInvalidate() {
            // Engine-side changes schedule a redraw through onDraw.
            invalidate();
        }
    };
}
