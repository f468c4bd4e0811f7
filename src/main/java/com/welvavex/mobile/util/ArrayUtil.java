package com.welvavex.mobile.util;

import com.welvavex.mobile.debug.Debug;

/**
 * A collection of static methods to deal with operations on primitive arrays that
 * are not supplied in the language.
 */
public class ArrayUtil {

    /**
     * An array operation to remove an item from an array and shift the array over
     * one space
     * 
     * @param oldArray
     * @param elementIndex
     * @return The result array
     */
    public static Object[] removeArrayElement(Object[] oldArray, int elementIndex) {

        Object[] result;
        // This stays null when any check below throws, because the catch blocks log or swallow the
        // exception instead of passing it on.
        result = null;

	try {
        
            int index = 0, i = 0;

            if (oldArray == null) {
                throw new NullPointerException("Array is null!");
            }
            else if (oldArray.length == 0) {
                throw new IllegalArgumentException("The array length cannot be zero!");
            }
            else if ((elementIndex < 0) || (elementIndex >= oldArray.length)) {
                throw new IllegalArgumentException("The elementIndex is outside of the array's range of indices!");
            }

            // The result is one slot shorter. For example, with length 5 and index 2, slots 0-1
            // are copied as they are and 3-4 move down into 2-3.
            result = new Object[oldArray.length - 1];

            for (i = 0, index = 0; i != elementIndex; i++, index++) {
                result[index] = oldArray[i];
            }

            if ((i != elementIndex) || (i != (oldArray.length - 1))) {

                if (i == elementIndex )
                    index--;

                // Copies the tail after the removed element, closing the gap.
                for (i = elementIndex + 1, index++; i < oldArray.length; i++, index++) {
                    result[index] = oldArray[i];
                }
            }
        } catch (ArrayIndexOutOfBoundsException aie) { }
        catch (Throwable t) {
            Debug.debugWrite("AU::RAE throwable: " + t);
        }

        return result;
    }
}
