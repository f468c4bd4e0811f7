package com.soldario.aiCharts.Base;

import java.util.Calendar;
import java.util.Date;

/**
 * Maps axis values to 0..1 coefficients and back. Four kinds of bounds are kept: user bounds (null
 * means automatic), data bounds from computeRange, real bounds (data or user bounds plus margin)
 * and visible bounds (real bounds narrowed by zoom).
 */
public final class ChartAxisScale {
    /** The no margin. */
    public static final double MARGIN_NONE = 0;
    /** The margin interval. */
    public static final double MARGIN_INTERVAL = -1;
    /** The margin point. */
    public static final double MARGIN_POINT = -2;
    
    /** The divs. */
    private static final double[] c_intervalDivs = new double[] { 1.0, 2.0, 2.5, 5.0, 10.0 };
    
    /** The date intervals. */
    private static final double[] c_dateIntervals = new double[] { 1, 1000, 1000 * 60, 1000 * 60 * 60, 1000 * 60 * 60 * 24,
            1000.0 * 60 * 60 * 24 * 30, 1000.0 * 60 * 60 * 24 * 365 };

    /** The date interval types. */
    private static final int[] c_dateIntervalTypes = new int[] { Calendar.MILLISECOND, Calendar.SECOND, Calendar.MINUTE,
            Calendar.HOUR, Calendar.DAY_OF_MONTH, Calendar.MONTH, Calendar.YEAR };

    /** The m_minimum. */
    private Double m_minimum = null;
    
    /** The m_maximum. */
    private Double m_maximum = null;
    
    /** The interval. */
    private Double m_interval = null;
    
    /** The interval type. */
    private IntervalType m_intervalType = null;
    
    /** The zoom size. */
    private double m_zoomSize = Double.NaN;
    
    /** The zoom position. */
    private double m_zoomPosition = Double.NaN;
    
    /** The current minimum. */
    private double m_currentMinimum = 0.0;
    
    /** The current maximum. */
    private double m_currentMaximum = 0.0;
    
    /** The real minimum. */
    private double m_realMinimum = 0.0;
    
    /** The real maximum. */
    private double m_realMaximum = 0.0;
    
    /** The visible minimum. */
    private double m_visibleMinimum = 0.0;
    
    /** The visible maximum. */
    private double m_visibleMaximum = 1.0;
    
    /** The visible interval. */
    private double m_visibleInterval = 1;
    
    /** The visible interval type. */
    private int m_visibleIntervalType = 0;

    /** The desired interval count. */
    private int m_desiredIntervalCount = 4;
    
    /** The margin. */
    private double m_margin = MARGIN_POINT;

    /** The inverted. */
    private boolean m_inverted = false;
    
    /** The m_start. */
    private double m_start = 0.0;
    
    /** The length. */
    private double m_length = 1.0;
    
    /** The one perlength. */
    private double m_onePerlength = 1.0;
    
    /** The m_axis. */
    private final ChartAxis m_axis;

    /**
     * Instantiates a new chart axis scale.
     *
     * @param axis the m_axis
     */
    protected ChartAxisScale(ChartAxis axis) {
        this.m_axis = axis;
    }

    /**
     * Ensure refresh.
     */
    private void ensureRefresh() {
        ChartArea area = m_axis.getArea();
        if (area != null) {
            area.ensureRefresh();
        }
    }

    /**
     * Round date interval.
     *
     * @param interval the interval
     * @param result the result
     */
    private static void roundDateInterval(double interval, int[] result) {
        // Picks the largest unit not above the interval and rounds the count of that unit. For 90
        // minutes = 5,400,000 ms, the unit is the hour, 1.5 rounds to 2, and the result is {2,
        // HOUR}. Below 1 ms, or on zero, negative or NaN input, nothing matches and result is left
        // as it was.
        for (int i = c_dateIntervals.length - 1; i >= 0; i--) {
            if (interval >= c_dateIntervals[i]) {
                // The int cast truncates, so a rounded 2.5 becomes 2.
                result[0] = (int) roundInterval(interval / c_dateIntervals[i]);
                result[1] = c_dateIntervalTypes[i];

                break;
            }
        }
    }

    /**
     * Round date start.
     *
     * @param start the start
     * @param intervalType the interval type
     * @return the calendar
     * @throws IllegalArgumentException the illegal argument exception
     */
    private static Calendar roundDateStart(double start, final int intervalType) {
        // Builds a time that keeps only the chosen field and every coarser field of start, with
        // finer fields left at their epoch values.
        Calendar res = Calendar.getInstance(), v = Calendar.getInstance();

        v.setTimeInMillis((long) start);
        res.setTimeInMillis(0);

        switch (intervalType) {
            case -1:
                // -1 is the non-date interval type and has no calendar field to round to.
                throw new IllegalArgumentException("intervalType");

            // The cases fall through on purpose, so each case also copies every coarser field
            // below it.
            case (Calendar.MILLISECOND):
                res.set(Calendar.MILLISECOND, v.get(Calendar.MILLISECOND));

            case (Calendar.SECOND):
                res.set(Calendar.SECOND, v.get(Calendar.SECOND));

            case (Calendar.MINUTE):
                res.set(Calendar.MINUTE, v.get(Calendar.MINUTE));

            case (Calendar.HOUR):
                res.set(Calendar.HOUR_OF_DAY, v.get(Calendar.HOUR_OF_DAY));

            case (Calendar.DATE):
                res.set(Calendar.DATE, v.get(Calendar.DATE));

            case Calendar.MONTH:
                res.set(Calendar.MONTH, v.get(Calendar.MONTH));

            case Calendar.YEAR:
                res.set(Calendar.YEAR, v.get(Calendar.YEAR));
        }

        // Truncating moved the time back, so step one unit forward to keep the first tick at or
        // after start.
        if (res.getTimeInMillis() < start) {
            res.add(intervalType, 1);
        }

        return res;
    }

    /**
     * Round interval.
     *
     * @param interval the interval
     * @return the double
     */
    private static double roundInterval(double interval) {
        // Normalises the value to a mantissa in [1, 10) and takes the smallest of 1, 2, 2.5, 5, 10
        // that is not below it. For 37, exp = 10, m = 3.7, and the result is 50. Zero gives a NaN
        // mantissa and a negative value a NaN exponent, so no step matches and the input comes
        // back unchanged.
        double exp = Math.pow(10, Math.floor(Math.log10(interval)));
        double m = interval / exp;

        for (double div : c_intervalDivs) {
            if (m <= div) {
                interval = div * exp;

                break;
            }
        }

        return interval;
    }

    /**
     * Coefficient to value.
     *
     * @param coefficient the coefficient
     * @return the double
     */
    public double coefficientToValue(double coefficient) {
        // This is the inverse of valueToCoefficient. When inverted, m_start is the visible maximum
        // and m_length is negative.
        return m_start + m_length * coefficient;
    }

    /**
     * Compute interval.
     *
     * @return the double
     */
    protected double computeInterval() {
        // For dates the visible interval is a count of calendar units, converted here to
        // approximate milliseconds.
        if (m_axis.getValueTypeInternal() == ChartAxis.c_dateValues) {
            switch (m_visibleIntervalType) {
                case Calendar.MILLISECOND:
                    return m_visibleInterval;
                case Calendar.SECOND:
                    return m_visibleInterval * 1000;
                case Calendar.MINUTE:
                    return m_visibleInterval * 1000 * 60;
                case Calendar.HOUR:
                    return m_visibleInterval * 1000 * 60 * 60;
                case Calendar.DAY_OF_MONTH:
                    return m_visibleInterval * 1000 * 60 * 60 * 24;
                case Calendar.MONTH:
                    return m_visibleInterval * 1000 * 60 * 60 * 24 * 30;
                case Calendar.YEAR:
                    return m_visibleInterval * 1000 * 60 * 60 * 24 * 365;
                default:
                    break;
            }
        }

        return m_visibleInterval;
    }

    /**
     * Compute range.
     *
     * @param minimum the minimum
     * @param maximum the maximum
     */
    protected void computeRange(double minimum, double maximum) {
        m_currentMinimum = minimum;
        m_currentMaximum = maximum;

        this.recalculate();
        
        this.m_axis.onScaleChanged();
    }

    /**
     * Contains.
     *
     * @param value the value
     * @return true, if successful
     */
    public boolean contains(double value) {
        return value >= m_visibleMinimum && value <= m_visibleMaximum;
    }

    /**
     * Creates the iterator.
     *
     * @return the interval iterator
     */
    protected IntervalIterator createIterator() {
        // Date ticks step in whole calendar units, so the interval is truncated to int.
        return this.m_axis.getValueTypeInternal() == ChartAxis.c_dateValues ? new DateIterator(
                m_visibleMinimum, m_visibleMaximum, (int) m_visibleInterval, m_visibleIntervalType) : new DoubleIterator(
                m_visibleMinimum, m_visibleMaximum, m_visibleInterval);
    }

    /**
     * Gets the desired interval count.
     *
     * @return the desired interval count
     */
    public int getDesiredIntervalCount() {
        return m_desiredIntervalCount;
    }

    /**
     * Gets the interval.
     *
     * @return the interval
     */
    public Double getInterval() {
        return m_interval;
    }

    /**
     * Gets the interval type.
     *
     * @return the interval type
     */
    public IntervalType getIntervalType() {
        return m_intervalType;
    }

    /**
     * Gets the margin.
     *
     * @return the margin
     */
    public double getMargin() {
        return m_margin;
    }

    /**
     * Gets the real maximum.
     *
     * @return the real maximum
     */
    public double getRealMaximum() {
        return m_realMaximum;
    }

    /**
     * Gets the real minimum.
     *
     * @return the real minimum
     */
    public double getRealMinimum() {
        return m_realMinimum;
    }

    /**
     * Gets the real size.
     *
     * @return the real size
     */
    public double getRealSize() {
        return m_realMaximum - m_realMinimum;
    }

    /**
     * Gets the visible interval.
     *
     * @return the visible interval
     */
    public double getVisibleInterval() {
        return m_visibleInterval;
    }

    /**
     * Gets the visible interval type.
     *
     * @return the visible interval type
     */
    public IntervalType getVisibleIntervalType() {
        switch (m_visibleIntervalType) {
            case Calendar.MILLISECOND:
                return IntervalType.Miliseconds;
            case Calendar.SECOND:
                return IntervalType.Seconds;
            case Calendar.MINUTE:
                return IntervalType.Minutes;
            case Calendar.HOUR:
                return IntervalType.Hours;
            case Calendar.DAY_OF_MONTH:
                return IntervalType.Days;
            case Calendar.MONTH:
                return IntervalType.Mounth;
            case Calendar.YEAR:
                return IntervalType.Years;
            default:
                return IntervalType.Double;
        }
    }

    /**
     * Gets the visible maximum.
     *
     * @return the visible maximum
     */
    public double getVisibleMaximum() {
        return m_visibleMaximum;
    }

    /**
     * Gets the visible minimum.
     *
     * @return the visible minimum
     */
    public double getVisibleMinimum() {
        return m_visibleMinimum;
    }

    /**
     * Gets the visible size.
     *
     * @return the visible size
     */
    public double getVisibleSize() {
        return m_visibleMaximum - m_visibleMinimum;
    }

    /**
     * Gets the zoom position.
     *
     * @return the zoom position
     */
    public Double getZoomPosition() {
        return m_zoomPosition;
    }

    /**
     * Gets the zoom size.
     *
     * @return the zoom size
     */
    public Double getZoomSize() {
        return m_zoomSize;
    }

    /**
     * Checks if is auto.
     *
     * @return true, if is auto
     */
    protected boolean isAuto() {
        // The scale counts as automatic when either bound is left free.
        return m_minimum == null || m_maximum == null;
    }

    /**
     * Checks if is inverted.
     *
     * @return true, if is inverted
     */
    public boolean isInverted() {
        return m_inverted;
    }

    /**
     * Mul zoom.
     *
     * @param factor the factor
     */
    public void mulZoom(double factor) {
        ensureRefresh();
        // This holds the sum of the bounds, not the centre; halving it in the setZoom call keeps
        // the centre fixed. Visible 10..20 with factor 0.5 gives setZoom(12.5, 5).
        final double position = (m_visibleMinimum + m_visibleMaximum);
        final double size = factor * (m_visibleMaximum - m_visibleMinimum);

        setZoom(position / 2.0 - size / 2, size);
    }

    /**
     * Recalculate.
     */
    protected void recalculate() {
        boolean isDateValue = (this.m_axis.getValueTypeInternal() == ChartAxis.c_dateValues) ? true : false;
        // User bounds override data bounds. Default count 4: a range of 0..100 gives 25, which
        // rounds to 25.
        double minimum = m_minimum == null ? m_currentMinimum : m_minimum;
        double maximum = m_maximum == null ? m_currentMaximum : m_maximum;
        double range = (maximum - minimum) / m_desiredIntervalCount;
        double interval;
        int intervalType = -1;
        int[] dateVal = new int[] { 0, 0 };

        // An explicit interval is used as is. For dates, a missing interval type means
        // milliseconds.
        if (m_interval != null) {
            interval = m_interval;
            if (isDateValue) {
                intervalType = (m_intervalType == null) ? Calendar.MILLISECOND : m_intervalType.Field;
            } else {
                intervalType = -1;
            }
        } else if (isDateValue) {
            roundDateInterval(range, dateVal);
            interval = dateVal[0];
            intervalType = dateVal[1];
        } else {
            interval = roundInterval(range);
        }

        // Margins apply only while at least one bound is automatic.
        if (m_margin != MARGIN_NONE && (m_minimum == null || m_maximum == null)) {
            ChartArea area = this.m_axis.getArea();
            
            if (m_margin < MARGIN_NONE) {
                // Point margin pads each automatic side by the area's smallest X distance.
                // Double.MAX_VALUE means no distance is known, so no padding is added.
                if (m_margin == MARGIN_POINT && this.m_axis.isPrimaryAxis()) {
                    double step = area.getMinXDistance();
                    
                    if(step != Double.MAX_VALUE) {
                        if (m_minimum == null) {
                            minimum -= step;
                        }
    
                        if (m_maximum == null) {
                            maximum += step;
                        }
                    }
                }else {
                    // Interval margin, or point margin on a non-primary axis: automatic sides are
                    // widened outward to a multiple of the interval.
                    if (m_minimum == null) {
                        minimum = MathUtils.floorTo(minimum, interval);
                    }
    
                    if (m_maximum == null) {
                        maximum = MathUtils.cellingTo(maximum, interval);
                    }
                }
            } else {
                // A positive margin is added on both sides, fixed or not.
                minimum -= m_margin;
                maximum += m_margin;
            }
        }

        m_realMinimum = minimum;
        m_realMaximum = maximum;

        if (Double.isNaN(m_zoomSize)) {
            m_visibleMinimum = minimum;
            m_visibleMaximum = maximum;
            m_visibleInterval = interval;
            m_visibleIntervalType = intervalType;
        } else {
            // The zoom size is capped at the real range, and the position is clamped so the window
            // stays inside it. Real 0..100, size 30 and position 90 give a visible range of
            // 70..100.
            double size = Math.min(maximum - minimum, m_zoomSize);

            m_visibleMinimum = MathUtils.clamp(m_zoomPosition, minimum, maximum - size);
            m_visibleMaximum = m_visibleMinimum + size;

            // A zoomed interval is always recomputed from the visible size, ignoring any explicit
            // interval.
            if (isDateValue) {
                roundDateInterval(size / m_desiredIntervalCount, dateVal);

                m_visibleInterval = dateVal[0];
                m_visibleIntervalType = dateVal[1];
            } else {
                m_visibleInterval = roundInterval(size / m_desiredIntervalCount);
            }
        }

        if (m_inverted) {
            m_start = m_visibleMaximum;
            m_length = m_visibleMinimum - m_visibleMaximum;
        } else {
            m_start = m_visibleMinimum;
            m_length = m_visibleMaximum - m_visibleMinimum;
        }
        
        // This is infinite when the visible size is zero.
        m_onePerlength = 1 / m_length;
    }

    /**
     * Reset zoom.
     */
    public void resetZoom() {
        if (Double.isNaN(m_zoomPosition) && Double.isNaN(m_zoomPosition)) {
            return;
        }

        m_zoomPosition = m_zoomSize = Double.NaN;

        recalculate();

        this.m_axis.onScaleChanged();
    }

    /**
     * Scroll.
     *
     * @param position the position
     */
    public void scroll(double position) {
        setZoomPosition(position);
    }

    /**
     * Sets the date range.
     *
     * @param minimum the minimum
     * @param maximum the maximum
     */
    public void setDateRange(final Calendar minimum, final Calendar maximum) {
        setRange(minimum.getTimeInMillis(), maximum.getTimeInMillis());
    }

    /**
     * Sets the date range.
     *
     * @param minimum the minimum
     * @param maximum the maximum
     */
    public void setDateRange(final Date minimum, final Date maximum) {
        setRange(minimum.getTime(), maximum.getTime());
    }

    /**
     * Sets the desired interval count.
     *
     * @param count the new desired interval count
     */
    public void setDesiredIntervalCount(int count) {
        if (m_desiredIntervalCount != count) {
            m_desiredIntervalCount = count;

            recalculate();

            this.m_axis.onScaleChanged();
        }
    }

    /**
     * Sets the interval.
     *
     * @param interval the new interval
     */
    public void setInterval(final Double interval) {
        m_interval = interval;

        recalculate();

        this.m_axis.onScaleChanged();
    }

    /**
     * Sets the interval.
     *
     * @param interval the interval
     * @param intervalType the interval type
     */
    public void setInterval(final Double interval, final IntervalType intervalType) {
        m_interval = interval;
        m_intervalType = intervalType;

        recalculate();

        this.m_axis.onScaleChanged();
    }

    /**
     * Sets the interval type.
     *
     * @param intervalType the new interval type
     */
    public void setIntervalType(IntervalType intervalType) {
        if (m_intervalType != intervalType) {
            m_intervalType = intervalType;

            recalculate();

            this.m_axis.onScaleChanged();
        }
    }

    /**
     * Sets the inverted.
     *
     * @param inverted the new inverted
     */
    public void setInverted(boolean inverted) {
        if (m_inverted != inverted) {
            m_inverted = inverted;

            recalculate();

            this.m_axis.onScaleChanged();
        }
    }

    /**
     * Sets the margin.
     *
     * @param margin the new margin
     */
    public void setMargin(double margin) {
        if (m_margin != margin) {
            m_margin = margin;

            recalculate();

            this.m_axis.onScaleChanged();
        }
    }

    /**
     * Maximum.
     *
     * @param maximum the maximum
     */
    public void setMaximum(final Double maximum) {
        m_maximum = maximum;

        recalculate();

        this.m_axis.onScaleChanged();
    }

    /**
     * Minimum.
     *
     * @param minimum the minimum
     */
    public void setMinimum(final Double minimum) {
        m_minimum = minimum;

        recalculate();

        this.m_axis.onScaleChanged();
    }

    /**
     * Sets the range.
     *
     * @param minimum the minimum
     * @param maximum the maximum
     */
    public void setRange(double minimum, double maximum) {
        m_minimum = minimum;
        m_maximum = maximum;

        recalculate();

        this.m_axis.onScaleChanged();
    }

    /**
     * Sets the zoom.
     *
     * @param position the position
     * @param size the size
     */
    public void setZoom(double position, double size) {
        // Identical values skip the recompute. NaN never compares equal, so NaN arguments always
        // go through.
        if (m_zoomPosition == position && m_zoomSize == size) {
            return;
        }

        m_zoomPosition = position;
        m_zoomSize = size;

        recalculate();

        this.m_axis.onScaleChanged();
    }

    /**
     * Sets the zoom position.
     *
     * @param position the new zoom position
     */
    public void setZoomPosition(double position) {
        // Scrolling is ignored until a zoom size is set.
        if (Double.isNaN(m_zoomSize)) {
            return;
        }

        if (m_zoomPosition != position) {
            m_zoomPosition = position;

            recalculate();

            this.m_axis.onScaleChanged();
        }
    }

    /**
     * Value to coefficient.
     *
     * @param value the value
     * @return the double
     */
    public double valueToCoefficient(double value) {
        // 0 maps to the visible minimum (or maximum when inverted) and 1 to the other end. Visible
        // 10..20 inverted: start 20, length -10, value 12 gives 0.8.
        return m_onePerlength * (value - m_start);
    }

    /**
     * Zoom.
     *
     * @param size the size
     */
    public void zoom(double size) {
        zoomToSize(size);
    }

    /**
     * Zoom.
     *
     * @param position the position
     * @param size the size
     */
    public void zoom(double position, double size) {
        setZoom(position, size);
    }

    /**
     * Zoom range.
     *
     * @param minimum the minimum
     * @param maximum the maximum
     */
    public void zoomRange(double minimum, double maximum) {
        zoomToRange(minimum, maximum);
    }

    /**
     * Zoom to factor.
     *
     * @param factor the factor
     */
    public void zoomToFactor(double factor) {
        final double position = (m_visibleMinimum + m_visibleMaximum) * 0.5;
        // The size is a fraction of the full real range, not of the current visible range; the
        // centre stays where it is.
        final double size = factor * (m_realMaximum - m_realMinimum);

        setZoom(position - size / 2, size);
    }

    /**
     * Zoom to range.
     *
     * @param minimum the minimum
     * @param maximum the maximum
     */
    public void zoomToRange(double minimum, double maximum) {
        // The bounds may be given in either order.
        setZoom(Math.min(minimum, maximum), Math.abs(maximum - minimum));
    }

    /**
     * Zoom to size.
     *
     * @param size the size
     */
    public void zoomToSize(double size) {
        final double position = (m_visibleMinimum + m_visibleMaximum) * 0.5;

        setZoom(position - size / 2, size);
    }

    /**
     * The Enum IntervalType.
     */
    public enum IntervalType {

        /** The double. */
        Double(-1),
        /** The miliseconds. */
        Miliseconds(Calendar.MILLISECOND),
        /** The seconds. */
        Seconds(Calendar.SECOND),
        /** The minutes. */
        Minutes(Calendar.MINUTE),
        /** The hours. */
        Hours(Calendar.HOUR),
        /** The days. */
        Days(Calendar.DAY_OF_MONTH),
        /** The mounth. */
        Mounth(Calendar.MONTH),
        /** The years. */
        Years(Calendar.YEAR);

        /** The calendar field. */
        protected final int Field;

        /**
         * Interval type.
         *
         * @param value the value
         */
        IntervalType(int value) {
            // Double uses -1, the same "no calendar field" value that recalculate and
            // roundDateStart use.
            Field = value;
        }
    };

    /**
     * The Interface IntervalIterator.
     */
    static interface IntervalIterator {
        
        /**
         * Current.
         *
         * @return the double
         */
        double current();

        /**
         * Next.
         *
         * @return true, if successful
         */
        boolean next();
    }

    /**
     * The Class DateIterator.
     */
    static class DateIterator implements IntervalIterator {
        
        /** The m_end. */
        private final Calendar m_end = Calendar.getInstance();
        
        /** The m_currect. */
        private final Calendar m_currect;

        /** The m_interval type. */
        private final int m_intervalType;
        
        /** The m_interval. */
        private final int m_interval;

        /**
         * Date iterator.
         *
         * @param minimum the minimum
         * @param maximum the maximum
         * @param interval the interval
         * @param intervalType the interval type
         */
        public DateIterator(double minimum, double maximum, int interval, int intervalType) {
            // The first tick is the start rounded up to the interval's unit, so current() is valid
            // before the first next().
            m_currect = roundDateStart(minimum, intervalType);
            m_end.setTimeInMillis((long) maximum);

            m_interval = interval;
            m_intervalType = intervalType;
        }

        /* (non-Javadoc)
         * @see com.soldario.aiCharts.Base.ChartAxisScale.IntervalIterator#current()
         */
        @Override
        public double current() {
            return m_currect.getTimeInMillis();
        }

        /* (non-Javadoc)
         * @see com.soldario.aiCharts.Base.ChartAxisScale.IntervalIterator#next()
         */
        @Override
        public boolean next() {
            // Calendar.add follows real month and year lengths, unlike the fixed factors in
            // computeInterval.
            m_currect.add(m_intervalType, m_interval);

            // The comparison is strict, so a tick exactly at the maximum is not reported.
            // DoubleIterator uses <= instead.
            return m_currect.before(m_end);
        }
    }

    /**
     * The Class DoubleIterator.
     */
    static class DoubleIterator implements IntervalIterator {
        
        /** The m_currect. */
        private double m_currect;
        
        /** The m_end. */
        private final double m_end;
        
        /** The m_interval. */
        private final double m_interval;

        /**
         * Double iterator.
         *
         * @param minimum the minimum
         * @param maximum the maximum
         * @param interval the interval
         */
        public DoubleIterator(double minimum, double maximum, double interval) {
            // Starts at the first multiple of the interval at or above the minimum.
            m_currect = MathUtils.cellingTo(minimum, interval);
            m_end = maximum;

            m_interval = interval;
        }

        /* (non-Javadoc)
         * @see com.soldario.aiCharts.Base.ChartAxisScale.IntervalIterator#current()
         */
        @Override
        public double current() {
            return m_currect;
        }

        /* (non-Javadoc)
         * @see com.soldario.aiCharts.Base.ChartAxisScale.IntervalIterator#next()
         */
        @Override
        public boolean next() {
            m_currect += m_interval;
            
            return m_currect <= m_end;
        }
    }
}
