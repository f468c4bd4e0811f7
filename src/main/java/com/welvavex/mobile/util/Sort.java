package com.welvavex.mobile.util;

import java.util.Vector;

/**
 * The Sort class is a static class that makes it easy to sort objects using a Comparator.
 * This class will sort a collection of objects; a comparator needs to determine
 * the order that the objects should appear in
 */
public abstract class Sort {
    /**
     * Below this number of elements, mergeSort uses insertion sort
     */
    private static final int INSERTIONSORT_THRESHOLD = 7;

    /**
     * Sorts the data using merge sort algorithm
     *
     * @param src    The source of the data. What you want sorted
     * @param dest   On return, contains the sorted data
     * @param low    The lowest index
     * @param high   The index after the highest index
     * @param off    The offset value
     * @param c      The comparator to use for making sort decisions
     */
    private static void mergeSort(Object[] src,
                                  Object[] dest,
                                  int low,
                                  int high,
                                  int off,
                                  Comparator c) {
        // On entry src and dest must hold the same elements over this range. Both sort methods
        // copy the data to ensure this.
        int length = high - low;

        // Insertion sort on smallest arrays
        if (length < INSERTIONSORT_THRESHOLD) {
            for (int i = low; i < high; i++) {
                // The swap happens only when strictly greater, so equal elements keep their order.
                for (int j = i; j > low && c.compareTo(dest[j - 1], dest[j]) > 0; j--) {
                    swap(dest, j, j - 1);
                }
            }
            return;
        }

        // Recursively sort halves of dest into src
        int destLow = low;
        int destHigh = high;
        // Both callers pass off = 0, so these shifts and the -off below are 0.
        low += off;
        high += off;
        int mid = (low + high) >> 1;
        // The halves are sorted into src with the arrays' roles swapped, so the merge can write
        // into dest.
        mergeSort(dest, src, low, mid, -off, c);
        mergeSort(dest, src, mid, high, -off, c);

        // If list is already sorted, just copy from src to dest.  This is an
        // optimization that results in faster sorts for nearly ordered lists.
        if (c.compareTo(src[mid - 1], src[mid]) <= 0) {
            System.arraycopy(src, low, dest, destLow, length);
            return;
        }

        // Merge sorted halves (now in src) into dest
        for (int i = destLow, p = low, q = mid; i < destHigh; i++) {
            // Taking from the left on ties keeps the merge stable.
            if (q >= high || p < mid && c.compareTo(src[p], src[q]) <= 0) {
                dest[i] = src[p++];
            } else {
                dest[i] = src[q++];
            }
        }
    }

    /**
     * Sorts the Vector data
     *
     * @param objectsToSort Vector of the data to sort.
     * @param comparator    The comparator to use to determine sort order
     */
    public static void sort(Vector objectsToSort, Comparator comparator) {
        Object[] objects = new Object[objectsToSort.size()];
        Object[] objects2 = new Object[objectsToSort.size()];

        objectsToSort.copyInto(objects);
        objectsToSort.copyInto(objects2);

        // The sorted result ends up in objects2, the dest array.
        mergeSort(objects, objects2, 0, objects2.length, 0, comparator);

        objectsToSort.removeAllElements();

        for (int i = 0; i < objects2.length; i++) {
            objectsToSort.addElement(objects2[i]);
        }
    }

    /**
     * Sorts the given array in place, using a temporary copy of the data.
     *
     * @param objectsToSort the data to sort. On return, contains the sorted data.
     * @param comparator    a comparator to determine order of data.
     */
    public static void sort(Object[] objectsToSort, Comparator comparator) {
        Object[] objects = new Object[objectsToSort.length];
        System.arraycopy(objectsToSort, 0, objects, 0, objectsToSort.length);

        // The caller's array is passed as dest, so it is sorted in place. An empty array is left
        // unchanged.
        mergeSort(objects, objectsToSort, 0, objectsToSort.length, 0, comparator);
    }

    /**
     * Swaps two elements of an array
     *
     * @param data The array holding the elements
     * @param i The index of the first element
     * @param j The index of the second element
     */
    private static void swap(Object[] data, int i, int j) {
        Object temp = data[i];
        data[i] = data[j];
        data[j] = temp;
    }
}
