package com.soldario.aiCharts.Base;

/**
 * Receives the change notifications of a chart. The reason is a bit set: 0x10 the series
 * collection, 0x20 the points of a series, 0x40 a series property, 0x200 the annotations.
 */
public interface INotificationListener {
    /**
     * @param reason the bits of what changed.
     */
    void onNotify(int reason);
}
