/*
 * Walks the user through the eight navigation and soft keys one at a time. Each press is recorded
 * into the matching shared Keys entry. When the sequence ends or # is pressed, every entry's code
 * is copied into ConfigurationManager and the previous widget is shown again. Painting shows the
 * name of the entry at itemIndex, and key handling advances itemIndex, so the two share that
 * cursor.
 */
package com.welvavex.mobile.keys;

import com.welvavex.mobile.Application;
import com.welvavex.mobile.config.ConfigurationManager;
import com.welvavex.mobile.ui.ContextMenu;
import com.welvavex.mobile.ui.GraphicsWrapper;
import com.welvavex.mobile.ui.LayoutInfo;
import com.welvavex.mobile.ui.PrimaryWidget;
import com.welvavex.mobile.ui.font.CustomFont;
import com.welvavex.mobile.ui.font.FontManager;
import com.welvavex.mobile.ui.widgets.BasePrimaryWidget;
import com.welvavex.mobile.util.TextUtil;

public class KeyConfigurationScreen extends BasePrimaryWidget
{
    // Screen on which user can press a key to configure the key
    private CustomFont mediumFont;
    private CustomFont smallFont;
    /**
     * Widget restored by back() once configuration finishes.
     */
    private PrimaryWidget back;
    /**
     * Holds the Keys constants themselves rather than copies, so assigning a keyCode here changes
     * the shared Keys entry too.
     */
    private Keys.KeyDetails[] keyDetailsList;
    /**
     * Position of the key currently being asked for; it stays within 0..7 while painting because
     * widgetKeyPressed resets it to 0 as soon as it reaches the list length.
     */
    private int itemIndex = 0;

    public KeyConfigurationScreen(PrimaryWidget back)
    {
        this.back = back;
        mediumFont = FontManager.getFont(CustomFont.FACE_PROPORTIONAL, CustomFont.STYLE_PLAIN, CustomFont.SIZE_MEDIUM);
        smallFont = FontManager.getFont(CustomFont.FACE_PROPORTIONAL, CustomFont.STYLE_PLAIN, CustomFont.SIZE_SMALL);
        keyDetailsList = new Keys.KeyDetails[]{Keys.KEY_CODE_UP,
        		Keys.KEY_CODE_DOWN,
        		Keys.KEY_CODE_LEFT,
        		Keys.KEY_CODE_RIGHT,
        		Keys.KEY_CODE_SELECT,
        		Keys.KEY_CODE_SOFT_LEFT,
        		Keys.KEY_CODE_SOFT_RIGHT,
        		Keys.KEY_CODE_BACK}
        ;
    }
    
    
    /**
     * Matches each entry by reference to its Keys constant and stores its keyCode in the
     * corresponding setting; every entry is written, so skipped keys write their existing code.
     */
    private void writeValuesToConfigManager()
    {
    	for (int i = 0; i < keyDetailsList.length; i++)
		{
    	    Keys.KeyDetails currentKey = keyDetailsList[i];
    	    if ( currentKey == Keys.KEY_CODE_UP )
    	    {
    	        ConfigurationManager.keyCodeUp.set(currentKey.keyCode);
    	    }
    	    else if ( currentKey == Keys.KEY_CODE_DOWN )
    	    {
    	        ConfigurationManager.keyCodeDown.set(currentKey.keyCode);
    	    }
    	    else if ( currentKey == Keys.KEY_CODE_LEFT )
    	    {
    	        ConfigurationManager.keyCodeLeft.set(currentKey.keyCode);
    	    }
    	    else if ( currentKey == Keys.KEY_CODE_RIGHT )
    	    {
    	        ConfigurationManager.keyCodeRight.set(currentKey.keyCode);
    	    }
    	    else if ( currentKey == Keys.KEY_CODE_SELECT )
    	    {
    	        ConfigurationManager.keyCodeSelect.set(currentKey.keyCode);
    	    }
    	    else if ( currentKey == Keys.KEY_CODE_SOFT_LEFT )
    	    {
    	        ConfigurationManager.keyCodeSoftLeft.set(currentKey.keyCode);
    	    }
    	    else if ( currentKey == Keys.KEY_CODE_SOFT_RIGHT )
    	    {
    	        ConfigurationManager.keyCodeSoftRight.set(currentKey.keyCode);
    	    }
    	    else if ( currentKey == Keys.KEY_CODE_BACK )
    	    {
    	        ConfigurationManager.keyCodeBack.set(currentKey.keyCode);
    	    }
		}
    }

    public void back()
    {
        Application.setWidget(back);
    }

    public ContextMenu getContextMenu()
    {
        return null;
    }

    public LayoutInfo paint(GraphicsWrapper graphic, int clipx, int clipy, int clipWidth, int clipHeight)
    {
        // y moves down by each block's written height so the three lines stack, and the available
        // height shrinks by y as well.
        int x = clipx, y = clipy, width = clipWidth, height = clipHeight;
        graphic.setColor(16777215);
        graphic.fillRect(x, y, width, height);
        graphic.setColor(0);
        // The extra 10 separates the prompt from the two hints below it.
        y += TextUtil.writeTextSafely(graphic,
                                      x + 3,
                                      y + 3,
                                      width - 3 * 2,
                                      height - 3 * 2 - y, mediumFont,
                                      "Press the " + keyDetailsList[itemIndex].name) + 10;
        y += TextUtil.writeTextSafely(graphic,
                                      x + 3,
                                      y + 3,
                                      width - 3 * 2,
                                      height - 3 * 2 - y, smallFont,
                                      "* will skip");
        y += TextUtil.writeTextSafely(graphic,
                                      x + 3,
                                      y + 3,
                                      width - 3 * 2,
                                      height - 3 * 2 - y, smallFont,
                                      "# will exit");
        return new LayoutInfo(clipy, clipx, clipWidth, clipHeight);
    }

    public boolean widgetKeyPressed(int keyCode)
    {
        // every key press is consumed by this screen
        boolean consumed = true;
        boolean exit = false;
        // # ends configuration early, yet entries already captured are still saved in the exit
        // block.
        if ( keyCode == Keys.KEY_CODE_POUND.keyCode )
        {
            exit = true;
        }
        else if ( keyCode == Keys.KEY_CODE_STAR.keyCode )
        {
            // * moves on without touching the current entry's code.
            itemIndex++;
            Application.repaint();
        }
        else
        {
            // Any other key, including one already used for another entry, becomes this entry's
            // code.
            keyDetailsList[itemIndex].keyCode = keyCode;
            itemIndex++;
            Application.repaint();
        }
        // With eight entries, the eighth recorded or skipped key raises itemIndex to 8 and ends
        // the sequence.
        if ( itemIndex >= keyDetailsList.length )
        {
            exit = true;
        }
        if (exit)
        {
            // Resetting before back() means a later visit starts again at the first key.
            itemIndex = 0;
            writeValuesToConfigManager();
            back();
        }
        return consumed || super.widgetKeyPressed(keyCode);
    }
}
