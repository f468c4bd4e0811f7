package com.welvavex.mobile.ui.external;

import com.welvavex.mobile.DisplayScreen;
import com.welvavex.mobile.debug.Debug;

/**
 * A factory to instantiate classes that provide connection to external displays
 * from specific platforms. The different classes are isolated to their own
 * files so that they can be verified on the specific target platforms. If one
 * of the classes attempts to reference a class that is not present on the
 * platform it is not instantiated.
 */
public abstract class ExternalDisplayFactory {

    /**
     * Create a DisplayScreen that manages external displays.
     * 
     * @return an object of a class that can be instantiated successfully, or
     *     null if none of the classes can be instantiated.
     */
    public static DisplayScreen createExternalScreen() {

        // Order is priority. The first class that loads and constructs on this platform wins, and
        // later entries are tried only when earlier ones fail. Null is returned when all fail.
        String[] classes = new String[] {
                "com.welvavex.mobile.ui.external.SprintExternalScreen",
                "com.welvavex.mobile.ui.external.IdenExternalScreen",
                "com.welvavex.mobile.ui.external.MotorolaNonIdenExternalScreen",
                "com.welvavex.mobile.ui.external.BrewExternalScreen" };
        DisplayScreen result = null;
        for (int j = 0; j < classes.length; j++) {
            result = createExternalScreen(classes[j]);
            if (result != null) {
                return result;
            }
        }
        return result;
    }

    /**
     * Create a DisplayScreen that manages external displays.
     * 
     * @param className name of the class to be instantiated.
     * @return an object of the class, or null if the class cannot be
     *     instantiated.
     */
    public static DisplayScreen createExternalScreen(String className) {
        DisplayScreen screen = null;
        try {
            // Throwable is caught because a class that references absent platform APIs fails with
            // a linkage Error, not an Exception. ClassNotFoundException is the expected case on
            // other platforms and is not logged. Any failure, a cast failure included, yields
            // null.
            screen = (DisplayScreen)Class.forName(className).newInstance();
        } catch (ClassNotFoundException ignore) {
        } catch (Throwable ex) {
            Debug.debugWrite("No External Display: " + className + " : "
                    + ex.toString());
        }
        return screen;
    }
}
