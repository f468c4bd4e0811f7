package com.soldario.aiCharts.Base;

/**
 * Builds or refills a view object for a data item.
 * 
 * @param <T> the type of the view object.
 */
public interface IItemBinder<T> {
    /**
     * @param item the data item.
     * @param view a view object to reuse, or null.
     * @return the view object that shows the item.
     */
    T bind(Object item, T view);
}
