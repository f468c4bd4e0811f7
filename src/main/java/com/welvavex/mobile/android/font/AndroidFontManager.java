/*
 * Registers one AndroidFont for each of the four standard sizes with FontManager, and takes each
 * font's pixel height from a configuration string.
 */
package com.welvavex.mobile.android.font;

import com.welvavex.mobile.config.ConfigurationManager;
import com.welvavex.mobile.ui.font.FontManager;
import com.welvavex.mobile.ui.font.CustomFont;

public class AndroidFontManager extends FontManager {
    
    
    /**
     * A non-numeric configuration value makes parseInt throw NumberFormatException.
     */
    private static void initBaseFont(int size, String fontSize) {
        FontManager.putBaseFont(size, new AndroidFont(size, Integer.parseInt(fontSize)));
    }
    
	public static synchronized void initialize() {
		if (!initialized) {
		    initBaseFont(CustomFont.SIZE_SMALL, ConfigurationManager.fontHeightSmall.get());
		    initBaseFont(CustomFont.SIZE_MEDIUM, ConfigurationManager.fontHeightMedium.get());
		    initBaseFont(CustomFont.SIZE_LARGE, ConfigurationManager.fontHeightLarge.get());
		    initBaseFont(CustomFont.SIZE_HUGE, ConfigurationManager.fontHeightHuge.get());
			 
			// Set only after all four fonts are registered, so a failed parse leaves it false and
			// a later call retries.
			initialized = true;
		}
	}
}
