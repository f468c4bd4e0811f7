package com.soldario.aiCharts.Base;

import java.util.ArrayList;
import java.util.Collection;

/**
 * An ArrayList that calls the listener after each change with (current, previous, index):
 * additions pass previous as null, removals pass current as null, and set passes both.
 */
public class ChartCollection<E> extends ArrayList<E> {
    /** The Constant serialVersionUID. */
    private static final long serialVersionUID = 8939892499583059207L;
    
    /** The m_collection listener. */
    private transient IChangeListener<E> m_collectionListener;

    /**
     * Instantiates a new chart collection.
     *
     * @param listener the listener
     */
    public ChartCollection(IChangeListener<E> listener) {
        m_collectionListener = listener;
    }

    /* (non-Javadoc)
     * @see java.util.ArrayList#add(int, java.lang.Object)
     */
    @Override
    public void add(int index, E element) {
        // validate runs before the list changes, so an override that throws leaves the list
        // untouched. The base version accepts everything.
        validate(element);

        super.add(index, element);

        onChanged(element, null, index);
    }

    /* (non-Javadoc)
     * @see java.util.ArrayList#add(java.lang.Object)
     */
    @Override
    public final boolean add(E element) {
        validate(element);

        if (super.add(element)) {
            onChanged(element, null, this.size() - 1);

            return true;
        }

        return false;
    }

    /* (non-Javadoc)
     * @see java.util.ArrayList#addAll(int, java.util.Collection)
     */
    @Override
    public boolean addAll(int index, Collection<? extends E> collection) {
        // Every element is validated before any is inserted, so a rejected element adds none of
        // them.
        for (E e : collection) {
            validate(e);
        }

        if (super.addAll(index, collection)) {
            for (E element : collection) {
                onChanged(element, null, index++);
            }

            return true;
        }

        return false;
    }

    /* (non-Javadoc)
     * @see java.util.ArrayList#clear()
     */
    @Override
    public void clear() {
        // The elements are copied first because clear empties the list. Each one is then reported
        // as removed at its former index.
        Object[] elements = this.toArray();

        super.clear();

        int index = 0;
        for (Object fig : elements) {
            this.onChanged(null, (E) fig, index++);
        }
    }

    /**
     * On changed.
     *
     * @param current the current
     * @param previous the previous
     * @param index the index
     */
    protected void onChanged(E current, E previous, int index) {
        if (m_collectionListener != null) {
            m_collectionListener.onChanged(current, previous, index);
        }
    }

    /* (non-Javadoc)
     * @see java.util.ArrayList#remove(int)
     */
    @Override
    public E remove(int index) {
        E removed = super.remove(index);

        onChanged(null, removed, index);

        return removed;
    }

    /* (non-Javadoc)
     * @see java.util.ArrayList#remove(java.lang.Object)
     */
    @Override
    public boolean remove(Object object) {
        // The index is taken before removal, since the object is gone afterwards.
        int index = indexOf(object);

        if (super.remove(object)) {
            onChanged(null, (E) object, index);
            return true;
        }

        return false;
    }

    /* (non-Javadoc)
     * @see java.util.AbstractCollection#removeAll(java.util.Collection)
     */
    @Override
    public boolean removeAll(Collection<?> collection) {
        int index = 0;

        // Listeners are notified before the removal, once for every element of the list that the
        // argument holds, with its index in the list.
        for (Object e : this.toArray()) {
            if (collection.contains(e)) {
                onChanged(null, (E) e, index);
            }
            index++;
        }

        return super.removeAll(collection);
    }

    /* (non-Javadoc)
     * @see java.util.ArrayList#set(int, java.lang.Object)
     */
    @Override
    public E set(int index, E element) {
        validate(element);

        E old = super.set(index, element);

        onChanged(element, old, index);

        return old;
    }

    /**
     * Validate.
     *
     * @param element the element
     */
    protected void validate(E element) {
    }

    /**
     * Listener notified when an element of the collection is added, replaced or removed.
     */
    public interface IChangeListener<E> {
        
        /**
         * On changed.
         *
         * @param current the current
         * @param previous the previous
         * @param index the index
         */
        void onChanged(E current, E previous, int index);
    }
}
