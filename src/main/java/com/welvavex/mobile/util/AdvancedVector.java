/*
 * Extends Vector so that each add, sorted insert, removal or clear calls itemChanged on every
 * registered ChangeListener, passing this vector after the change. addElementSorted keeps an order
 * by walking the list and inserting before the first larger element, through the overridden insert
 * or add, so it notifies once.
 */
package com.welvavex.mobile.util;

import java.util.Vector;

/**
 * Vector that provides some more advanced functionality that is important for UI work
 */
public class AdvancedVector extends Vector {

    Vector changeListeners = new Vector();

    private void notifyChanged() {

        // Listeners run on the mutating thread while it holds this vector's lock.
        for (int index = 0; index < changeListeners.size(); index++)
            ((ChangeListener) changeListeners.elementAt(index)).itemChanged(this);
    }

    public void addChangeListener(ChangeListener listener) {

        changeListeners.addElement(listener);
    }

    public synchronized void addElement(Object obj) {
        super.addElement(obj);
        notifyChanged();
    }

    public synchronized int addElementSorted(Object newElement, Comparator comp) {

        for (int index = 0; index < size(); index++) {

            // Strict < 0 places a new element after any equal ones, e.g. inserting B into [A, B,
            // C] lands at index 2.
            if (comp.compareTo(newElement, elementAt(index)) < 0) {
                insertElementAt(newElement, index);
                return index;
            }
        }

        addElement(newElement);
        return (size() - 1);
    }

    public synchronized void insertElementAt(Object obj, int index) {
        super.insertElementAt(obj, index);
        notifyChanged();
    }

    public boolean isInBounds(int index) {
        if ((index >= 0) && (index < size()))
            return true;
        else
            return false;
    }

    public synchronized void removeAllElements() {
        super.removeAllElements();
        notifyChanged();
    }

    public void removeChangeListener(ChangeListener listener) {
        changeListeners.removeElement(listener);
    }

    public synchronized boolean removeElement(Object obj) {

        boolean removeElement = super.removeElement(obj);
        // Runs even when obj was absent and false is returned.
        notifyChanged();
        return removeElement;
    }

    public synchronized void removeElementAt(int index) {
        super.removeElementAt(index);
        notifyChanged();
    }
}
