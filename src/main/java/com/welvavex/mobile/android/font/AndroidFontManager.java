package com.welvavex.mobile.android.font;

import com.welvavex.mobile.config.ConfigurationManager;
import com.welvavex.mobile.ui.font.FontManager;

public class AndroidFontManager extends FontManager {
    
    
    private static void initBaseFont(int style, String fontSize) {
        FontManager.putBaseFont(style, new AndroidFont(style, Integer.parseInt(fontSize)));
    }
    
	public static synchronized void initialize() {
		if (!initialized) {
		    initBaseFont(8, ConfigurationManager.fontHeightSmall.get());
		    initBaseFont(0, ConfigurationManager.fontHeightMedium.get());
		    initBaseFont(16, ConfigurationManager.fontHeightLarge.get());
		    initBaseFont(128, ConfigurationManager.fontHeightHuge.get());
			 
			initialized = true;
		}
	}
}
