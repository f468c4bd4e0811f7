package com.welvavex.mobile.util;

/**
 * A collection of static methods to deal with various issues.
 */
public class ClassUtil {

    /**
     * This method will dynamically determine whether or not the class
     * that was passed in is actually included in the MIDlet Suite and
     * will not cause your app to Verify Error if it is not available.
     * @param classPath
     * @return
     */
    public static boolean testClassExistance(String classPath) {
        // Only ClassNotFoundException maps to false. Errors raised while loading or initialising
        // the class still propagate to the caller.
        boolean classAvailable = true;

        try {
            Class.forName(classPath);
        }
        catch (ClassNotFoundException exception) {
            classAvailable = false;
        }

        return classAvailable;
    }
}
