package com.soldario.aiCharts.Base;

/**
 * Told when a chart has to be painted again.
 */
public interface IInvalidateListener {
    /** The chart needs a repaint. */
    void onInvalidate();
}
