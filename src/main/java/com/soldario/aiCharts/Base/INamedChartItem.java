package com.soldario.aiCharts.Base;

/**
 * Chart item that is identified by its name inside a {@link ChartNamedCollection}.
 */
public interface INamedChartItem {
    /**
     * @return the name of the item, or null.
     */
    String getName();

    /**
     * @param name the name of the item.
     */
    void setName(String name);
}
