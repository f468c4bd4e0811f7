package com.welvavex.mobile.ui.font;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * The <code>FontManager</code> manages the available <code>CustomFont</code>
 * instances. Use {@link #getFont(int, int, int)} to return an instance.
 */
public abstract class FontManager {
    private static Hashtable baseFonts;

    private static Hashtable fontCache;

    public static int BLACK = 0x000000;
    public static int RED = 0xBD0000;
    public static int WHITE = 0xFFFFFF;

    protected static boolean initialized = false;

    public static void dump() {
        Enumeration e = fontCache.keys();
        CustomFont thisFont;
        while (e.hasMoreElements()) {
            String id = (String)e.nextElement();
            thisFont = (CustomFont)fontCache.get(id);
        }
    }

    /**
     * Retrieve a cached font. If the font does not exist in the cache, one is
     * created and cached.
     * 
     * @param face
     *            One of the <code>FACE_</code> types.
     * @param style
     *            One of the <code>STYLE_</code> types.
     * @param size
     *            One of the <code>SIZE_</code> types.
     * @return font matching requested parameters.
     */
    public static synchronized CustomFont getFont(int face, int style, int size) {
        return getFont(face, style, size, BLACK);
    }

    /**
     * Retrieve a cached font. If the font does not exist in the cache, one is
     * created and cached.
     * 
     * @param face
     *            One of the <code>FACE_</code> types.
     * @param style
     *            One of the <code>STYLE_</code> types.
     * @param size
     *            One of the <code>SIZE_</code> types.
     * @param color color to make the font
     * @return font matching requested parameters.
     */
    public static synchronized CustomFont getFont(int face, int style,
            int size, int color) {

        // Throws until initialized has been set true.
        if (!initialized) {
            throw new RuntimeException("Fontmanager has not been initialized");
        }

        // Face is not part of the key and has no effect. Size 8, bold, RED gives "8x1x12386304".
        String id = "" + size + "x" + style + "x" + color;

        // A cache miss clones the base font of that size. A size never registered gives a null
        // base and a NullPointerException.
        if (!fontCache.containsKey(id)) {

            CustomFont base = (CustomFont)baseFonts.get(new Integer(size));
            CustomFont clone = base.clone();
            clone.setColor(color);
            clone.setStyle(style);
            fontCache.put(id, clone);
        }
        return (CustomFont)fontCache.get(id);
    }

    /**
     * This method exists as a hook for subclasses of the font manager to use a
     * different mechanism for telling the struct what fonts are available
     * 
     * @param size size of the font
     * @param font a font to add
     */
    protected static void putBaseFont(int size, CustomFont font) {
        // Both tables are created together with the first base font.
        if (baseFonts == null) {
            baseFonts = new Hashtable();
            fontCache = new Hashtable();
        }
        baseFonts.put(new Integer(size), font);
        // Registers the base itself as the plain black entry, so getFont for that combination
        // returns the shared base instance, not a copy.
        String id = "" + size + "x" + CustomFont.STYLE_PLAIN + "x"
                + BLACK;
        fontCache.put(id, font);
    }
}
