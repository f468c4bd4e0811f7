/*
 * Draws the terms-of-use text as a centred block. Through the inherited execute, it stays on
 * screen for the given duration before reporting success. The website lines and the title depend
 * on the configured application name; for any other name they stay empty and show as blank lines.
 */
package com.welvavex.outdoors.gpsapp.init;

import com.welvavex.mobile.config.ConfigurationManager;
import com.welvavex.mobile.ui.GraphicsWrapper;
import com.welvavex.mobile.ui.LayoutInfo;
import com.welvavex.mobile.ui.StyleSheet;
import com.welvavex.mobile.ui.font.CustomFont;
import com.welvavex.mobile.ui.resources.ResourceManager;

/**
 * Terms of use screen; extends Splash so it runs as an Action like the splash.
 */
public class TermsOfUseSplash extends Splash{

	public TermsOfUseSplash(int duration) {
		super(duration);
	}

	public LayoutInfo paint(GraphicsWrapper g, int left, int top, int width,int height) {
		String website = "";
		String connector = "";
		String secondWebsite = "";

		// The BP name adds a second website joined by connector; the plain name shows one website.
		if(("WelvavexOutdoorsBP").equalsIgnoreCase(ConfigurationManager.applicationName.get())){
			title = ResourceManager.getString("backpacker");
			website = "appmaker.example";
			connector = "and";
			secondWebsite = "partnermag.example/privacy";
		}else if (("WelvavexOutdoors").equalsIgnoreCase(ConfigurationManager.applicationName.get())) {
			title = ResourceManager.getString("welvavexOutdoors");
			website = "appmaker.example";
        }
		g.setColor(StyleSheet.ColorBackground);
		g.fillRect(left, top, width, height);

		CustomFont font = StyleSheet.FontSmall;

		String[] lines = { ResourceManager.getString("termsOfUse1"),
				ResourceManager.getString("termsOfUse2"),
				"", //blank line
				website,
				connector,
				secondWebsite,
				"", //blank line
				ResourceManager.getString("termsOfUse4"),
				ResourceManager.getString("termsOfUse5"),
				ResourceManager.getString("termsOfUse6"),
				ResourceManager.getString("termsOfUse7") };

		int maxWidth = 0;

		for (int i = 0; i < lines.length; i++) {
			int w = font.stringWidth(lines[i]);
			if (w > maxWidth) {
				maxWidth = w;
			}
		}

		// Total block height for all 11 lines, blank ones included.
		int h = font.getHeight() * lines.length;

		for (int i = 0; i < lines.length; i++) {
			String s = lines[i];
			// Each line is centred horizontally on its own width.
			int stringX = left + (width - font.stringWidth(lines[i])) / 2;
			// Same top for every line, centring the block vertically. Height 320 and font height
			// 16 give h = 176, so the first line sits at top + 72 and each next line one font
			// height lower.
			int stringY = top + (height - h) / 2;
			// anchor 20 = TOP|LEFT
			font.drawString(g, s, stringX, stringY + font.getHeight() * i,
					20);
		}

		return new LayoutInfo(left, top, width, height);
	}

}
