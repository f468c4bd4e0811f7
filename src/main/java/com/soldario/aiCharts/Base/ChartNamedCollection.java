package com.soldario.aiCharts.Base;

/**
 * Collection of chart items that can be found by name. Names are unique; null names are allowed
 * any number of times.
 */
public class ChartNamedCollection<T extends INamedChartItem> extends ChartCollection<T> {
    private static final long serialVersionUID = -2841397756104457532L;

    /**
     * @param listener the listener of changes.
     */
    public ChartNamedCollection(IChangeListener<T> listener) {
        super(listener);
    }

    /**
     * Finds an item by name.
     * 
     * @param name the name.
     * @return the item, or null if none has this name (or name is null).
     */
    public T get(String name) {
        if (name != null) {
            for (int index = 0, count = size(); index < count; index++) {
                T item = get(index);
                if (name.equals(item.getName())) {
                    return item;
                }
            }
        }

        return null;
    }

    @Override
    protected void validate(T element) {
        validateName(element.getName());
    }

    /**
     * Checks that a name is free in this collection.
     * 
     * @param name the name.
     * @throws IllegalArgumentException if an item already has this name.
     */
    public void validateName(String name) {
        if (get(name) != null) {
            throw new IllegalArgumentException("Name '" + name + "' is already used");
        }
    }
}
