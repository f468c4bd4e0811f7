package com.soldario.aiCharts.Base;

import java.text.DateFormat;
import java.text.Format;
import java.text.MessageFormat;
import java.text.NumberFormat;
import java.util.Date;

/** Helper class to handle axis value formatting. */
final class ChartAxisFormatWrapper {
    /** Default time formatter. */
    private final static DateFormat c_timeFormat = DateFormat.getTimeInstance(DateFormat.SHORT);
    /** Default date formatter. */
    private final static DateFormat c_dateFormat = DateFormat.getDateInstance(DateFormat.SHORT);
    /** Default number formatter. */
    private final static NumberFormat c_numberFormat = NumberFormat.getInstance();

    /** parent axis. */
    private final ChartAxis m_axis;

    /** temporary date variable for calculations. */
    private final Date m_tempDate = new Date();
    /** temporary single item array to hold argument. */
    private final Object[] m_tempArray = new Object[1];

    /** is currently processing date values. */
    private boolean m_isDate = false;

    /** have to display timestamp also. */
    private boolean m_isHours = false;

    /** exposed format for Date values */
    private DateFormat m_dateFormat = null;

    /** exposed format for numbers. */
    private NumberFormat m_numberFormat = null;

    /** generalized message format for any type of data. */
    private MessageFormat m_msgFormat = null;

    /**
     * Visible scale interval, used only by the default number path.
     */
    private double m_interval;

    /** Generalized Format class. */
    private Format m_format;

    /** Build instance of axis format object. */
    public ChartAxisFormatWrapper(ChartAxis parent) {
        m_axis = parent;
    }

    /**
     * formatting method. Internal usage - supports generalized Format class.
     * 
     * @param value
     *            double value
     * @return formatted string representation
     */
    public String format(double value) {
        // Not for concurrent use: one Date, one argument array and shared static formatters are
        // reused. Date values are milliseconds since the epoch, truncated to long. A typed format
        // wins over the generic Format, and the defaults come last.
        String result;

        if (m_isDate) {
            m_tempDate.setTime((long) value);

            if (m_dateFormat != null) {
                result = m_dateFormat.format(m_tempDate);
            } else if (m_msgFormat != null) {
                m_tempArray[0] = m_tempDate;

                result = m_msgFormat.format(m_tempArray);
            } else if (m_format != null) {
                result = m_format.format(m_tempDate);
            } else {
                // Short time when the visible interval type ranks finer than days, otherwise short
                // date.
                result = m_isHours ? c_timeFormat.format(m_tempDate) : c_dateFormat.format(m_tempDate);
            }
        } else {
            if (m_numberFormat != null) {
                result = m_numberFormat.format(value);
            } else if (m_msgFormat != null) {
                m_tempArray[0] = value;

                result = m_msgFormat.format(m_tempArray);
            } else if (m_format != null) {
                result = m_format.format(value);
            } else {
                // Only the default path applies the visible interval; a caller-supplied format
                // gets the raw value.
                double formatVal = MathUtils.coerce(value, m_interval);

                result = c_numberFormat.format(formatVal);
            }
        }

        return result;
    }

    /**
     * Gets or sets the format. Assign instance of
     * {@link DateFormat}/{@link NumberFormat} or {@link java.text.Format}
     * descendant to setup desired formatting options.
     * 
     * @return the format instance.
     */
    public Format getFormat() {
        return m_format;
    }

    /**
     * executed each layout to prepeare axis format wrapper for work.
     */
    public void prepeare() {
        // Must run before format(). Until it does, values are formatted as numbers with interval
        // 0.
        m_isDate = m_axis.getValueTypeInternal() == ChartAxis.c_dateValues;
        m_interval = m_axis.getScale().getVisibleInterval();
        m_isHours = m_axis.getScale().getVisibleIntervalType().Field > ChartAxisScale.IntervalType.Days.Field;
    }

    /**
     * Gets or sets the format. Assign instance of
     * {@link DateFormat}/{@link NumberFormat} or {@link java.text.Format}
     * descendant to setup desired formatting options.
     * 
     * @param value
     *            the format to set
     */
    public void setFormat(Format value) {
        // important to restore state
        m_dateFormat = null;
        m_numberFormat = null;
        m_msgFormat = null;

        // At most one typed field is set. Null or any other Format subclass leaves only the
        // generic m_format, or nothing, so the defaults apply.
        if (value instanceof DateFormat) {
            m_dateFormat = (DateFormat) value;
        } else if (value instanceof NumberFormat) {
            m_numberFormat = (NumberFormat) value;
        } else if (value instanceof MessageFormat) {
            m_msgFormat = (MessageFormat) value;
        }

        this.m_format = value;
    }
}
