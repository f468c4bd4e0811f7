package com.welvavex.mobile.util;

/**
 * Told when the content of an {@link AdvancedVector} changes.
 */
public interface ChangeListener {
    /**
     * @param source
     *            the vector that changed
     */
    public void itemChanged(AdvancedVector source);
}
