/*
 * Checks whether the device's external storage directory exists and can be written, and on failure
 * appends an error title and message to buffers the caller supplies.
 */
package com.welvavex.mobile.android.file;

import android.os.Environment;

import java.io.File;

public class FileUtils {
    
    private static String ERROR_TITLE_SDCARD = "ERROR SDCard";
    private static String ERROR_MSG_SDCARD = "Your SDCard isn't currently available. Please insert it.";
    private static String ERROR_MSG_SDCARD_WRITE = "Can't write to the SDCard.";
    
    /**
     * Returns true only when the directory exists and is writable; otherwise appends text to both
     * buffers and keeps whatever they already held.
     */
    public static boolean sdcardAvail(StringBuffer title, StringBuffer messageStr) {
        boolean ret = true;
        String storageDirectory = Environment.getExternalStorageDirectory().getAbsolutePath();
        File dir = new File(storageDirectory);
        
        String parentPath = dir.getAbsolutePath();
        
        if (!dir.exists() ) {
            title.append(ERROR_TITLE_SDCARD);
            messageStr.append(ERROR_MSG_SDCARD);
            ret = false;
        }
        else {
            
            // Reached only when the directory exists, so a false result carries one of the two
            // messages.
            if (!dir.canWrite()) {
                title.append(ERROR_TITLE_SDCARD);
                messageStr.append(ERROR_MSG_SDCARD_WRITE);
                ret = false;
            }
        }
       
        return ret;
    }
}
