package com.soldario.aiCharts.Base;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.soldario.aiCharts.Enums.CoordinateSystem;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Defines a chart area that is found in rendered chart image. The chart area
 * represents a rectangular area in which points are plotted. The chart area
 * has its own axes and lays out its series and axes inside its bounds.
 */
public final class ChartArea extends ChartElement implements INamedChartItem, ILayout.IElement {
    /**
     * Repair flags stored in m_flags; FLAG_ALL asks for both a series refresh and a relayout on
     * the next draw.
     */
    protected static final int FLAG_NONE = 0;
    protected static final int FLAG_RELAYOUT = 1;
    protected static final int FLAG_REFRESH = 2;
    protected static final int FLAG_ALL = FLAG_RELAYOUT | FLAG_REFRESH;

    private String m_name = null;
    private ChartAxis m_defaultXAxis = null;
    private ChartAxis m_defaultYAxis = null;
    private ChartCollection<ChartAxis> m_allAxes = null;

    private Drawable m_background = null;
    private Drawable m_gridBackground = null;

    protected ChartSeries m_primarySeries = null;
    protected final ArrayList<ChartSeries> m_visibleSeries = new ArrayList<ChartSeries>();

    private double m_minXDistance = Double.NaN;

    private boolean m_autoLayout = true;

    private final Rect m_padding = new Rect();
    private final Rect m_bounds = new Rect();
    private final Rect m_seriesBounds = new Rect(0, 0, 0, 0);

    private boolean m_updating = false;
    private ChartEngine m_chart = null;
    /**
     * Starts as FLAG_ALL, so the first ensureLayout() both refreshes the series list and lays out
     * the area.
     */
    private int m_flags = FLAG_ALL;
    private ArrayList<SideBySideItem> m_sbsItems;
    protected final Hashtable<Region, Object> Regions = new Hashtable<Region, Object>();

    /** Notifications processing. */
    private final INotificationListener m_notificationListener = new INotificationListener() {
        @Override
        public void onNotify(int reason) {
            switch (reason) {
            // Only these two notification codes mark the area outdated, and they force both a
            // refresh and a relayout; every other code is ignored.
            case ChartEngine.NOTIFY_SERIES:
            case ChartSeries.NOTIFY_PROPERTY:
                invalidate(FLAG_REFRESH | FLAG_RELAYOUT);
                break;
            default:
                break;
            }
        }
    };

    /** structure to represent side-by-side items. */
    static class SideBySideItem {
        public final ChartSeries series;
        public final Class<? extends ChartType> type;
        public final String group;

        public SideBySideItem(final ChartSeries sourceSeries) {
            ChartType sourceType = sourceSeries.getType();

            // stacked series are grouped by type and stack group, not by series
            this.series = sourceType.isStacked() ? null : sourceSeries;
            this.type = sourceType.getClass();
            this.group = sourceSeries.getAttribute(ChartType.INTERNAL_STACK_GROUP);
        }

        /**
         * Non-stacked items match only the same series instance. Stacked items match on chart type
         * class and stack group. A ChartSeries argument is tested by the same rule, using its own
         * type and stack group attribute.
         */
        @Override
        public boolean equals(Object o) {
            boolean result = false;

            if (o instanceof SideBySideItem) {
                SideBySideItem other = (SideBySideItem) o;

                if (series != null) {
                    result = series == other.series;
                } else if (type != other.type) {
                    result = false;
                } else {
                    result = group == null ? other.group == null : group.equals(other.group);
                }
            } else if (o instanceof ChartSeries) {
                ChartSeries other = (ChartSeries) o;

                if (series != null) {
                    result = series == other;
                } else if (type != other.getType().getClass()) {
                    result = false;
                } else {
                    String otherGroup = other.getAttribute(ChartType.INTERNAL_STACK_GROUP);
                    result = group == null ? otherGroup == null : group.equals(otherGroup);
                }
            }

            return result;
        }
    };

    /**
     * Initializes a new instance of the ChartArea class
     */
    public ChartArea() {
        // The default axes are placed X at the bottom and Y on the left.
        this(new ChartAxis(ChartAxis.Position.Bottom), new ChartAxis(ChartAxis.Position.Left));
    }

    /**
     * Initializes a new instance of the ChartArea class
     * 
     * @param xAxis
     * @param yAxis
     */
    public ChartArea(ChartAxis xAxis, ChartAxis yAxis) {
        // Keeps each axis's area back-reference in step with membership: added axes point at this
        // area, removed ones are detached.
        m_allAxes = new ChartCollection<ChartAxis>(new ChartCollection.IChangeListener<ChartAxis>() {
            /** {@inheritDoc} */
            @Override
            public void onChanged(ChartAxis newItem, ChartAxis oldItem, int index) {
                if (newItem != null) {
                    newItem.setArea(ChartArea.this);
                }

                if (oldItem != null) {
                    oldItem.setArea(null);
                }
            }
        });

        this.m_defaultXAxis = xAxis;
        this.m_defaultYAxis = yAxis;

        // Added through the collection so the listener above assigns this area to both default
        // axes.
        m_allAxes.add(this.m_defaultXAxis);
        m_allAxes.add(this.m_defaultYAxis);
    }

    /**
     * Initializes a new instance of the ChartArea class
     * 
     * @param name
     */
    public ChartArea(String name) {
        this();
        setName(name);
    }

    /**
     * Gets the axes of this area.
     * 
     * @return the axes
     */
    public List<ChartAxis> getAxes() {
        return m_allAxes;
    }

    /**
     * Gets the grid background.
     * 
     * @return the background
     */
    public Drawable getBackground() {
        return m_gridBackground;
    }

    /**
     * Gets the bounds of the area.
     * 
     * @return the bounds
     */
    public Rect getBounds() {
        return m_bounds;
    }

    /**
     * Gets the parent chart.
     * 
     * @return the chart parent
     */
    @Override
    protected ChartEngine getChart() {
        return m_chart;
    }

    /**
     * Gets the coordinate system required by the primary series of this area.
     * 
     * @return the coordinateSystem
     */
    public CoordinateSystem getCoordinateSystem() {
        // None when no series targets this area, which turns off axis hit-testing, axis ranging
        // and layout.
        return m_primarySeries == null ? CoordinateSystem.None : m_primarySeries.getType()
                .getRequiredCoordinateSystem();
    }

    /**
     * Gets or sets the default X axis.
     * 
     * @return the defaultXAxis
     */
    public ChartAxis getDefaultXAxis() {
        return m_defaultXAxis;
    }

    /**
     * Gets or sets the default Y axis.
     * 
     * @return the defaultYAxis
     */
    public ChartAxis getDefaultYAxis() {
        return m_defaultYAxis;
    }

    /**
     * Gets or sets the grid background.
     * 
     * @return the gridBackground
     */
    public Drawable getGridBackground() {
        return m_gridBackground;
    }

    /**
     * gets minimum distance between neighbouring X values of visible series.
     * 
     * @return distance
     */
    double getMinXDistance() {
        // Cached. NaN marks the cache stale, and refresh() resets it to NaN. Steps are taken
        // between consecutive cached points, and repeated X values are skipped. For X = 1, 1, 3, 4
        // the steps are 2 and 1, so the result is 1. With no two distinct X values it stays
        // Double.MAX_VALUE.
        if (Double.isNaN(m_minXDistance)) {
            double distance = Double.MAX_VALUE;

            for (int index = 0, length = m_visibleSeries.size(); index < length; index++) {
                ChartPoint[] series = m_visibleSeries.get(index).getPointsCache();
                ChartPoint prev = null;

                for (ChartPoint point : series) {
                    if (prev != null && prev.m_x != point.m_x) {
                        distance = Math.min(point.m_x - prev.m_x, distance);
                    }

                    prev = point;
                }
            }

            m_minXDistance = distance;
        }

        return m_minXDistance;
    }

    /**
     * Gets or sets the area name. Used to identify one ChartArea object from
     * another. The name is used in the element collection and to associate
     * Series objects with the ChartArea.
     * 
     * @return the name
     */
    @Override
    public String getName() {
        return m_name;
    }

    /**
     * Copies the padding into the given rectangle.
     * 
     * @param value
     *            the rectangle to fill
     */
    public void getPadding(Rect value) {
        if (value != null) {
            value.set(m_padding);
        }
    }

    /** collection of side-by-side items. */
    ArrayList<SideBySideItem> getSbsItems() {
        // Built lazily and dropped by refresh(). Only side-by-side types count, and equal items
        // collapse. Two stacked series in one group plus one plain series of the same type give 2
        // items.
        if (m_sbsItems == null) {
            m_sbsItems = new ArrayList<ChartArea.SideBySideItem>();

            // build list of side-by-side items
            for (ChartSeries series : m_visibleSeries) {
                if (!series.getType().isSideBySide()) {
                    continue;
                }

                SideBySideItem item = new SideBySideItem(series);
                if (!m_sbsItems.contains(item)) {
                    m_sbsItems.add(item);
                }
            }
        }

        return m_sbsItems;
    }

    /**
     * Gets the bounds where series are drawn.
     * 
     * @return the series bounds
     */
    public Rect getSeriesBounds() {
        // May refresh the series list and relayout before the bounds are returned.
        ensureLayout();

        return m_seriesBounds;
    }

    /**
     * Axes come first, and only when a coordinate system is active. Region owners follow. Regions
     * are refilled on each draw, so hits reflect the last drawn frame.
     */
    protected List<Object> hitTest(int x, int y) {
        ArrayList<Object> res = new ArrayList<Object>();

        CoordinateSystem coordinateSystem = getCoordinateSystem();
        if (coordinateSystem != CoordinateSystem.None) {
            // Check Axis collision
            for (ChartAxis axis : m_allAxes) {
                if (axis.getBounds().contains(x, y)) {
                    res.add(axis);
                }
            }
        }

        for (Region item : this.Regions.keySet()) {
            if (item.contains(x, y)) {
                res.add(this.Regions.get(item));
            }
        }

        return res;
    }

    /** {@inheritDoc} */
    @Override
    protected void inflateAttributes(Resources resources, String attrName, int attrID, AttributeSet attrs) {

        // Attribute names match without regard to case. A missing resource id (-1) or null
        // resources leaves the drawable unchanged. The name is stored directly, with no validation
        // or invalidation.
        if ("name".equalsIgnoreCase(attrName)) {
            m_name = attrs.getAttributeValue(attrID);
        } else if ("grid".equalsIgnoreCase(attrName)) {
            int drawableId = attrs.getAttributeResourceValue(attrID, -1);
            if (drawableId != -1 && resources != null) {
                m_gridBackground = resources.getDrawable(drawableId);
            }
        } else if ("background".equalsIgnoreCase(attrName)) {
            int drawableId = attrs.getAttributeResourceValue(attrID, -1);
            if (drawableId != -1 && resources != null) {
                m_background = resources.getDrawable(drawableId);
            }
        }
    }

    /** {@inheritDoc} */
    @Override
    protected ChartElement inflateBeginTag(String name) {
        // Child tags configure the existing default axes; any other tag yields null.
        return "area.xaxis".equalsIgnoreCase(name) ? m_defaultXAxis : ("area.yaxis".equalsIgnoreCase(name)
                ? m_defaultYAxis : null);
    }

    /**
     * sets element as outdated.
     * 
     * @param repairFlag
     *            int value.
     */
    protected void invalidate(int repairFlag) {
        // Do not invalidate on update time
        if (!m_updating) {
            // Flags accumulate until ensureRefresh() and ensureLayout() clear them; the chart is
            // only asked to redraw.
            m_flags |= repairFlag;

            if (m_chart != null) {
                m_chart.invalidate(0);
            }
        }
    }

    /**
     * Gets or sets value indicating whether the use AutoLayout.
     * 
     * @return value indicating
     */
    protected boolean isAutoLayout() {
        return m_autoLayout;
    }

    @Override
    public void layout(Rect bounds) {
        // The rectangle is copied. A relayout is flagged even when the bounds are unchanged, but
        // the chart is not invalidated here.
        m_bounds.set(bounds);

        // Cleanup on bounds changed
        m_flags |= FLAG_RELAYOUT;
    }

    /** {@inheritDoc} */
    @Override
    public void measure(Point maxSize) {
    }

    /**
     * Rebuilds the list of visible series of this area and recomputes the
     * ranges of auto-scaled axes.
     */
    public void refresh() {
        // Caches are cleared before the detached-chart return, so an area with no chart has no
        // series and draws only its background.
        m_primarySeries = null;
        m_visibleSeries.clear();
        m_minXDistance = Double.NaN;
        m_sbsItems = null;

        if (m_chart == null) {
            return;
        }

        final ChartNamedCollection<ChartSeries> series = m_chart.getSeries();
        int cnt = series.size();
        // Refresh series cache and visible series list
        for (int index = 0; index < cnt; index++) {
            final ChartSeries item = series.get(index);
            // Target series to this area
            if (item.getAreaInst() != this) {
                continue;
            }

            // The first series targeting this area becomes primary and fixes the coordinate
            // system. Later series join only if compatibility holds both ways. Incompatible series
            // are skipped and not drawn.
            if (m_primarySeries == null) {
                m_primarySeries = item;
                m_visibleSeries.add(item);
            } else if (m_primarySeries.getType().isCompatible(item.getType())
                    && item.getType().isCompatible(m_primarySeries.getType())) {
                m_visibleSeries.add(item);
            }
        }

        // Auto ranges are computed only for areas whose primary type needs axes; fixed-scale axes
        // are left as set.
        if (m_primarySeries != null && m_primarySeries.getType().getRequiredCoordinateSystem() != CoordinateSystem.None) {
            // Prepare axis scaling enabled as Auto
            for (ChartAxis axis : m_allAxes) {
                if (axis.getScale().isAuto()) {
                    computeAxisRange(axis);
                }
            }
        }
    }

    /**
     * Sets the grid background.
     * 
     * @param background
     *            the background to set
     */
    public void setBackground(Drawable background) {
        this.m_gridBackground = background;
    }

    /**
     * Sets the bounds of the area; null turns auto layout on.
     * 
     * @param bounds
     *            the bounds to set
     */
    public void setBounds(Rect bounds) {
        // Null re-enables auto layout but keeps the last bounds. A non-null rectangle is laid out
        // at once and pins the area.
        if (bounds == null) {
            m_autoLayout = true;
        } else {
            layout(bounds);

            m_autoLayout = false;
        }

        if (m_chart != null) {
            m_chart.invalidate(1);
        }
    }

    /**
     * invoked when Chart attribute is set to this chart area and redraw-event
     * will not come to it, so area has to prepare itself to draw.
     * 
     * @param parent
     *            The new chart
     */
    protected void setChart(ChartEngine parent) {
        // Same parent is a no-op, so the listener is never registered twice on one chart.
        if (m_chart == parent) {
            return;
        }

        if (m_chart != null) {
            m_chart.removeNotificationListener(m_notificationListener);
        }

        m_chart = parent;
        // update self, for first time
        m_flags = FLAG_ALL;

        if (m_chart != null) {
            m_chart.addNotificationListener(m_notificationListener);
        }
    }

    /**
     * Gets or sets the default X axis.
     * 
     * @param value
     *            the defaultXAxis to set
     */
    public void setDefaultXAxis(ChartAxis value) {
        // The axis is not added to getAxes(). Polar layout and drawing single out the axis by
        // comparing against this reference.
        this.m_defaultXAxis = value;
    }

    /**
     * Gets or sets the default Y axis.
     * 
     * @param value
     *            the defaultYAxis to set
     */
    public void setDefaultYAxis(ChartAxis value) {
        this.m_defaultYAxis = value;
    }

    /**
     * Gets or sets the grid background.
     * 
     * @param background
     *            the gridBackground to set
     */
    public void setGridBackground(Drawable background) {
        this.m_gridBackground = background;
    }

    /** {@inheritDoc} */
    @Override
    public void setName(String value) {
        // The name is checked by the chart's area collection only when attached, and before it is
        // stored.
        if (m_chart != null) {
            m_chart.getAreas().validateName(value);
        }

        this.m_name = value;
        this.invalidate(FLAG_ALL);
    }

    /**
     * Sets the same padding on all sides.
     * 
     * @param padding
     *            the padding, in pixels
     */
    public void setPadding(int padding) {
        m_padding.set(padding, padding, padding, padding);

        invalidate(FLAG_RELAYOUT);
    }

    /**
     * Set the padding. Padding is used for computing how much space the border
     * and background occupy around the view
     * 
     * @param left
     *            the left padding, in pixels
     * @param top
     *            the top padding, in pixels
     * @param right
     *            the right padding, in pixels
     * @param bottom
     *            the bottom padding, in pixels
     */
    public void setPadding(int left, int top, int right, int bottom) {
        m_padding.set(left, top, right, bottom);

        invalidate(FLAG_RELAYOUT);
    }

    /**
     * The range is the union of the X ranges of series whose actual X axis is this axis, and of
     * the Y ranges of series whose actual Y axis is it. No data gives 0..1. A single value is
     * widened by 0.5 each way, so all points at 3 give 2.5..3.5.
     */
    private void computeAxisRange(ChartAxis axis) {
        double min = Double.MAX_VALUE;
        // Negative MAX_VALUE, because Double.MIN_VALUE is the smallest positive value.
        double max = -Double.MAX_VALUE;
        DoubleRange range = null;
        ArrayList<ChartSeries> series = m_visibleSeries;
        int count = series.size();

        for (int i = 0; i < count; i++) {
            ChartSeries item = series.get(i);

            if (item.getActualXAxis() == axis) {
                range = item.getXRange();
            } else if (item.getActualYAxis() == axis) {
                range = item.getYRange();
            }

            if (range != null) {
                if (max < range.Maximum) {
                    max = range.Maximum;
                }

                if (min > range.Minimum) {
                    min = range.Minimum;
                }
            }
        }

        if (min > max) {
            min = 0.0;
            max = 1.0;
        } else if (min == max) {
            min -= 0.5;
            max += 0.5;
        }

        axis.getScale().computeRange(min, max);
    }

    /**
     * Requires a primary series. Cartesian side axes stack outward from the series bounds in
     * collection order. With a left edge at 100 and Left axes of dimention 30 then 20, they span
     * 70..100 and 50..70. Center axes do not move the offsets.
     */
    private void doLayout() {
        float leftOffset = m_seriesBounds.left;
        float topOffset = m_seriesBounds.top;
        float rightOffset = m_seriesBounds.right;
        float bottomOffset = m_seriesBounds.bottom;
        CoordinateSystem system = m_primarySeries.getType().getRequiredCoordinateSystem();

        if (system == CoordinateSystem.Cartesian) {
            for (int index = 0, count = m_allAxes.size(); index < count; index++) {
                ChartAxis axis = m_allAxes.get(index);
                if (!axis.isVisible()) {
                    continue;
                }

                switch (axis.getPosition()) {
                case Left:
                    axis.layoutCartesian(leftOffset - axis.dimention, m_seriesBounds.top, leftOffset,
                            m_seriesBounds.bottom);

                    leftOffset -= axis.dimention;
                    break;

                case Top:
                    axis.layoutCartesian(m_seriesBounds.left, topOffset - axis.dimention, m_seriesBounds.right,
                            topOffset);

                    topOffset -= axis.dimention;
                    break;

                case Right:
                    axis.layoutCartesian(rightOffset, m_seriesBounds.top, rightOffset + axis.dimention,
                            m_seriesBounds.bottom);

                    rightOffset += axis.dimention;
                    break;

                case Bottom:
                    axis.layoutCartesian(m_seriesBounds.left, bottomOffset, m_seriesBounds.right, bottomOffset
                            + axis.dimention);

                    bottomOffset += axis.dimention;
                    break;

                case HorizontalCenter:
                    axis.layoutCartesian(m_seriesBounds.left, m_seriesBounds.centerY(), m_seriesBounds.right,
                            m_seriesBounds.centerY() + axis.dimention);
                    break;

                case VerticalCenter:
                    axis.layoutCartesian(m_seriesBounds.centerX() - axis.dimention, m_seriesBounds.top,
                            m_seriesBounds.centerX(), m_seriesBounds.bottom);
                    break;
                }
            }
        } else if (system == CoordinateSystem.Polar) {
            // Layout for Polar coordinates - other axes start at the center
            float extentX = (rightOffset - leftOffset) / 2.0F;
            float extentY = (bottomOffset - topOffset) / 2.0F;
            float centerX = leftOffset + extentX;
            float centerY = topOffset + extentY;

            if (m_defaultXAxis.isVisible()) {
                m_defaultXAxis.layoutPolar(leftOffset, topOffset, rightOffset, bottomOffset);
            }

            for (ChartAxis axis : m_allAxes) {
                if (!axis.isVisible() || axis == m_defaultXAxis) {
                    continue;
                }

                switch (axis.getPosition()) {
                case Left:
                    axis.layoutCartesian(centerX - axis.dimention, centerY - extentY, centerX, centerY);
                    break;
                case Top:
                    axis.layoutCartesian(centerX, centerY - axis.dimention, centerX + extentX, centerY);
                    break;
                case Right:
                    axis.layoutCartesian(centerX, centerY - extentY, centerX + axis.dimention, centerY);
                    break;
                case Bottom:
                    axis.layoutCartesian(centerX, centerY, centerX + extentX, centerY + axis.dimention);
                    break;
                }
            }
        }
    }

    /**
     * Requires a primary series. Each visible side axis is measured against the full original
     * width and height, and the series rectangle shrinks by that amount. A 0..400 width with a
     * Left axis of 40 and a Right axis of 30 gives 40..370.
     */
    private void doMeasure(int left, int top, int right, int bottom) {
        CoordinateSystem system = m_primarySeries.getType().getRequiredCoordinateSystem();
        int requiredWidth = right - left;
        int requiredHeight = bottom - top;

        if (system == CoordinateSystem.Cartesian) {
            for (int index = 0, count = m_allAxes.size(); index < count; index++) {
                ChartAxis axis = m_allAxes.get(index);
                if (!axis.isVisible()) {
                    continue;
                }

                switch (axis.getPosition()) {
                case Left:
                    left += axis.measureCartesian(requiredWidth, requiredHeight);
                    break;

                case Top:
                    top += axis.measureCartesian(requiredWidth, requiredHeight);
                    break;

                case Right:
                    right -= axis.measureCartesian(requiredWidth, requiredHeight);
                    break;

                case Bottom:
                    bottom -= axis.measureCartesian(requiredWidth, requiredHeight);
                    break;

                case HorizontalCenter:
                case VerticalCenter:
                    axis.measureCartesian(requiredWidth, requiredHeight);
                    break;
                }
            }

            m_seriesBounds.set(left, top, right, bottom);
        } else if (system == CoordinateSystem.Polar) {
            // The radius is half the smaller side unless a visible X axis supplies it. For
            // 400x300, w=200 and h=150, so r=150, giving a centred 300x300 square.
            int w = requiredWidth >> 1;
            int h = requiredHeight >> 1;
            int centerX = left + w;
            int centerY = top + h;

            int r = Math.min(w, h);

            if (m_defaultXAxis.isVisible()) {
                r = (int) m_defaultXAxis.measurePolar(requiredWidth, requiredHeight);
            }

            for (ChartAxis axis : m_allAxes) {
                if (!axis.isVisible() || axis == m_defaultXAxis) {
                    continue;
                }

                axis.measureCartesian(w, h);
            }

            m_seriesBounds.set(centerX - r, centerY - r, centerX + r, centerY + r);
        } else {
            // Systems without axes use the whole padded rectangle.
            m_seriesBounds.set(left, top, right, bottom);
        }
    }

    /**
     * do layout, `excluding content square` is an absolute bounds of composite
     * layout.
     * 
     * @param contentRect
     *            content rect where all series and axis will be drawn
     */
    protected void doLayout(Rect contentRect) {
        // Refresh first so the primary series is current. Measuring is skipped, and the given
        // rectangle becomes the series bounds directly.
        ensureRefresh();

        m_seriesBounds.set(contentRect);
        doLayout();
    }

    /**
     * draw for whole area (series, axis, etc...)
     * 
     * @param canvas
     *            The {@link Canvas} to draw on.
     */
    protected void draw(Canvas canvas) {
        // Draw order is background, grid, strip lines, clipped series, axes, then unclipped
        // markers.
        ensureLayout();

        // clean all regions
        Regions.clear();

        // draw area background
        if (m_background != null) {
            m_background.setBounds(m_bounds);
            m_background.draw(canvas);
        }

        // Draw for null-series - do not draw anything.
        if (m_primarySeries == null) {
            return;
        }

        // System of current area
        CoordinateSystem system = m_primarySeries.getType().getRequiredCoordinateSystem();
        ChartCollection<ChartAxis> axes = m_allAxes;
        int axescount = axes.size();

        // Horizontal and vertical grid and stripe lines
        if (system == CoordinateSystem.Cartesian) {
            if (m_gridBackground != null) {
                m_gridBackground.setBounds(m_seriesBounds);

                m_gridBackground.draw(canvas);
            }

            // grid lines might be drawn as layer beneath the data
            for (int index = 0; index < axescount; index++) {
                ChartAxis axis = axes.get(index);
                if (axis.getGridVisible()) {
                    axis.drawCartesianGrid(canvas, m_seriesBounds);
                }
            }

            // Draw stripe lines after grids
            for (int index = 0; index < axescount; index++) {
                axes.get(index).drawStriplines(canvas, m_seriesBounds);
            }
        } else if (system == CoordinateSystem.Polar) {
            if (m_gridBackground != null) {
                // Draw circular grids
                Path path = new Path();
                // The grid background is clipped to the circle inscribed in the series square.
                float circleRadius = 0.5F * Math.min(m_seriesBounds.width(), m_seriesBounds.height());

                path.addCircle(m_seriesBounds.centerX(), m_seriesBounds.centerY(), circleRadius, Path.Direction.CW);

                canvas.save(Canvas.CLIP_SAVE_FLAG);
                canvas.clipPath(path);
                {
                    m_gridBackground.setBounds(m_seriesBounds);
                    m_gridBackground.draw(canvas);
                }
                canvas.restore();
            }

            // grid lines might be drawn as layer beneath the data
            for (int index = 0; index < axescount; index++) {
                ChartAxis axis = axes.get(index);
                if (axis.getGridVisible()) {
                    axis.drawPolarGrid(canvas, m_seriesBounds, axis == m_defaultXAxis);
                }
            }
        }

        // render series
        {
            // prepare & render main charts
            ChartRenderArgs[] renderers = new ChartRenderArgs[m_visibleSeries.size()];
            for (int index = 0, count = m_visibleSeries.size(); index < count; index++) {
                renderers[index] = ChartRenderArgs.create(canvas, m_visibleSeries.get(index), m_seriesBounds);
            }

            // draw content (lines, pies, etc...)
            canvas.save(Canvas.CLIP_SAVE_FLAG);
            canvas.clipRect(m_seriesBounds);

            for (int index = 0, count = renderers.length; index < count; index++) {
                renderers[index].draw();
            }

            canvas.restore();

            // Draw axis
            if (system == CoordinateSystem.Cartesian) {
                for (int index = 0; index < axescount; index++) {
                    ChartAxis axis = axes.get(index);
                    if (axis.isVisible()) {
                        axis.drawCartesian(canvas);
                    }
                }
            } else if (system == CoordinateSystem.Polar) {
                for (int index = 0; index < axescount; index++) {
                    ChartAxis axis = axes.get(index);
                    if (axis == m_defaultXAxis) {
                        if (axis.isVisible()) {
                            axis.drawPolar(canvas);
                        }
                    } else if (axis.isVisible()) {
                        axis.drawCartesian(canvas);
                    }
                }
            }

            // draw markers in new layer
            for (int index = 0, count = renderers.length; index < count; index++) {
                // Markers go on top of the axes and outside the series clip, so markers on the
                // plot edge are not cut.
                renderers[index].drawMarkers();
            }
        }
    }

    /**
     * m_updating blocks invalidate() while measuring and laying out, so axis changes made here do
     * not re-flag the area.
     */
    protected void ensureLayout() {
        ensureRefresh();
        m_updating = true;

        if ((m_flags & FLAG_RELAYOUT) == FLAG_RELAYOUT) {
            if (m_primarySeries != null) {
                // Aliases m_bounds when there is no background. It is read here, never written.
                Rect viewport = m_bounds;

                // area background must be drawn inside of central (series)
                // layout square.
                if (m_background != null) {
                    viewport = new Rect();
                    m_background.getPadding(viewport);

                    viewport.left = m_bounds.left + viewport.left;
                    viewport.top = m_bounds.top + viewport.top;
                    viewport.right = m_bounds.right - viewport.right;
                    viewport.bottom = m_bounds.bottom - viewport.bottom;
                }

                // Area padding is applied inside the background's own padding. Bounds 0,0,500,400
                // with background padding 10 and area padding 5 measure 15,15,485,385.
                doMeasure(viewport.left + m_padding.left, viewport.top + m_padding.top, viewport.right
                        - m_padding.right, viewport.bottom - m_padding.bottom);

                doLayout();
            }

            // XOR runs only after the bit was seen set, so it clears it. It is cleared even with
            // no primary series, which leaves m_seriesBounds as before.
            m_flags ^= FLAG_RELAYOUT;
        }

        m_updating = false;
    }

    protected void ensureRefresh() {
        if ((m_flags & FLAG_REFRESH) == FLAG_REFRESH) {
            refresh();

            // XOR runs only after the bit was seen set, so it clears it.
            m_flags ^= FLAG_REFRESH;
        }
    }
}
