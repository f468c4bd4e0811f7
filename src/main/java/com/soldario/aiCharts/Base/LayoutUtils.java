/*
 * Computes where a box of a given width and height goes relative to a point or a container
 * rectangle, using either Alignment values or a packed int gravity. Each placement method handles
 * the two axes separately, setting left/right and then top/bottom. Every method except align and
 * layoutArroundPoint writes into a result Rect or RectF that the caller supplies, rather than
 * allocating one. The gravity overloads and the conversion methods share one packing: the low four
 * bits carry the horizontal code and the next four bits the vertical code.
 */
package com.soldario.aiCharts.Base;

import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;

import com.soldario.aiCharts.Enums.Alignment;

/**
 * Helper class for widgets layout inside other views. Alignment operations
 * support.
 */
class LayoutUtils {
    /**
     * These are the per-axis codes that the gravity overloads of layoutInsideRect compare each
     * unpacked nibble against; a nibble with any other value matches no case.
     */
    private static final int c_far = 2;
    private static final int c_center = 1;
    private static final int c_near = 0;

    /**
     * The vertical nibble is shifted down by c_vOffset before it is compared, so gravity 0x21
     * unpacks to horizontal 1 (center) and vertical 2 (far).
     */
    private static final int c_hMask = 0x0F;
    private static final int c_vMask = 0xF0;
    private static final int c_vOffset = 4;

    /**
     * Aligns small view to big view. Result could be used as left/top
     * parameter for layout method.
     * 
     * @param item is item to align.
     * @param container is container to align in.
     * @param align is specification of alignment
     * @return value to be used with 'left', 'top' parameter of layout method.
     */
    public static int align(int container, int item, Alignment align) {
        int result = 0;

        // Center halves the free space with truncating integer division, so container 101 and item
        // 40 give 30, and Far gives 61. An item larger than its container gives a negative offset:
        // container 10 and item 15 give -2 for Center.
        switch (align) {
        case Center:
            result = (container - item) / 2;
            break;
        case Far:
            result = container - item;
            break;
        case Near:
            result = 0;
            break;
        }

        return result;
    }

    /**
     * Calculates position for small rect around a point with specified
     * alignment.
     * 
     * @param around is the point around which small rect will be placed.
     * @param width is the width of small rect.
     * @param height is the height of the small rect.
     * @param xAlign mode for the horizontal alignment.
     * @param yAlign mode for the vertical alignment.
     * @return small rect with calculated parameters.
     */
    public static Rect layoutArroundPoint(final Point around, int width, int height, Alignment xAlign, Alignment yAlign) {
        // A new Rect is allocated on each call. Near puts the box before the point (to its left or
        // above it), Far puts it after, and Center straddles it. width / 2 truncates, so width 5
        // at x = 10 gives left 8 and right 12.
        Rect rect = new Rect();

        // aligns horizontally
        switch (xAlign) {
        case Center:
            rect.left = around.x - width / 2;
            rect.right = around.x + width / 2;
            break;
        case Far:
            rect.left = around.x;
            rect.right = around.x + width;
            break;
        case Near:
            rect.left = around.x - width;
            rect.right = around.x;
            break;
        }

        // aligns vertically
        switch (yAlign) {
        case Center:
            rect.top = around.y - height / 2;
            rect.bottom = around.y + height / 2;
            break;
        case Far:
            rect.top = around.y;
            rect.bottom = around.y + height;
            break;
        case Near:
            rect.top = around.y - height;
            rect.bottom = around.y;
            break;
        }

        return rect;
    }

    /**
     * Places the box outside around's edges, not inside them. Far starts at the right or bottom
     * edge, Near ends at the left or top edge, and Center straddles around's center. For example,
     * around (0,0,100,50) with width 20 and Far gives left 100 and right 120.
     */
    public static void layoutArroundRect(final Rect around, int width, int height, Alignment xAlign, Alignment yAlign,
            Rect result) {
        // aligns horizontally
        switch (xAlign) {
        case Center: {
            int x = around.centerX();
            result.left = x - width / 2;
            result.right = x + width / 2;
            break;
        }
        case Far:
            result.left = around.right;
            result.right = result.left + width;
            break;
        case Near:
            result.right = around.left;
            result.left = result.right - width;
            break;
        }

        // aligns vertically
        switch (yAlign) {
        case Center: {
            int y = around.centerY();
            result.top = y - height / 2;
            result.bottom = y + height / 2;
            break;
        }
        case Far:
            result.top = around.bottom;
            result.bottom = result.top + height;
            break;
        case Near:
            result.bottom = around.top;
            result.top = result.bottom - height;
            break;
        }
    }

    /**
     * Places the box inside around like the Alignment overload, but the gravity nibbles choose the
     * cases. A nibble outside 0-2 leaves that axis of result untouched. Gravity 0x21 in
     * (0,0,100,100) with a 20x10 box gives left 40, right 60, top 90 and bottom 100.
     */
    public static void layoutInsideRect(final Rect around, int width, int height, int gravity, Rect result) {
        // aligns horizontally
        switch (gravity & c_hMask) {
        case c_center: {
            int x = around.centerX();
            result.left = x - width / 2;
            result.right = x + width / 2;
            break;
        }
        case c_far:
            result.right = around.right;
            result.left = result.right - width;
            break;
        case c_near:
            result.left = around.left;
            result.right = result.left + width;
            break;
        }

        // aligns vertically
        switch ((gravity & c_vMask) >> c_vOffset) {
        case c_center: {
            int y = around.centerY();
            result.top = y - height / 2;
            result.bottom = y + height / 2;
            break;
        }
        case c_far:
            result.bottom = around.bottom;
            result.top = result.bottom - height;
            break;
        case c_near:
            result.top = around.top;
            result.bottom = result.top + height;
            break;
        }
    }

    /**
     * The container is an integer Rect, so its center comes from Rect.centerX and centerY as an
     * int and is then widened to float. The width and height halves are not truncated.
     */
    public static void layoutInsideRect(final Rect around, float width, float height, int gravity, RectF result) {
        // aligns horizontally
        switch (gravity & c_hMask) {
        case c_center: {
            float x = around.centerX();
            result.left = x - width / 2;
            result.right = x + width / 2;
            break;
        }
        case c_far:
            result.right = around.right;
            result.left = result.right - width;
            break;
        case c_near:
            result.left = around.left;
            result.right = result.left + width;
            break;
        }

        // aligns vertically
        switch ((gravity & c_vMask) >> c_vOffset) {
        case c_center: {
            float y = around.centerY();
            result.top = y - height / 2;
            result.bottom = y + height / 2;
            break;
        }
        case c_far:
            result.bottom = around.bottom;
            result.top = result.bottom - height;
            break;
        case c_near:
            result.top = around.top;
            result.bottom = result.top + height;
            break;
        }
    }

    /**
     * Near aligns the box to around's left or top edge, Far to its right or bottom edge, and
     * Center to its center. A box larger than around extends past both edges.
     */
    public static void layoutInsideRect(final Rect around, int width, int height, Alignment xAlign, Alignment yAlign,
            Rect result) {
        // aligns horizontally
        switch (xAlign) {
        case Center: {
            int x = around.centerX();
            result.left = x - width / 2;
            result.right = x + width / 2;
            break;
        }
        case Far:
            result.right = around.right;
            result.left = result.right - width;
            break;
        case Near:
            result.left = around.left;
            result.right = result.left + width;
            break;
        }

        // aligns vertically
        switch (yAlign) {
        case Center: {
            int y = around.centerY();
            result.top = y - height / 2;
            result.bottom = y + height / 2;
            break;
        }
        case Far:
            result.bottom = around.bottom;
            result.top = result.bottom - height;
            break;
        case Near:
            result.top = around.top;
            result.bottom = result.top + height;
            break;
        }
    }

    /**
     * Because RectF's centerX and centerY are floats, the center positions are not rounded.
     */
    public static void layoutInsideRect(final RectF around, float width, float height, Alignment xAlign,
            Alignment yAlign, RectF result) {
        // aligns horizontally
        switch (xAlign) {
        case Center: {
            float x = around.centerX();
            result.left = x - width / 2;
            result.right = x + width / 2;
            break;
        }
        case Far:
            result.right = around.right;
            result.left = result.right - width;
            break;
        case Near:
            result.left = around.left;
            result.right = result.left + width;
            break;
        }

        // aligns vertically
        switch (yAlign) {
        case Center: {
            float y = around.centerY();
            result.top = y - height / 2;
            result.bottom = y + height / 2;
            break;
        }
        case Far:
            result.bottom = around.bottom;
            result.top = result.bottom - height;
            break;
        case Near:
            result.top = around.top;
            result.bottom = result.top + height;
            break;
        }
    }

    /**
     * Convert gravity value to horizontal alignment.
     */
    public static Alignment toHorizontal(int gravity) {
        // Indexes the enum's declaration order with the low nibble, which reverses toGravity. A
        // nibble past the last constant throws ArrayIndexOutOfBoundsException.
        return Alignment.values()[gravity & c_hMask];
    }

    /**
     * Convert gravity value to vertical alignment.
     */
    public static Alignment toVertical(int gravity) {
        return Alignment.values()[(gravity & c_vMask) >> c_vOffset];
    }

    /**
     * Convert coordinate alignments to gravity value.
     */
    public static int toGravity(Alignment x, Alignment y) {
        // Horizontal ordinal 1 with vertical ordinal 2 packs to 0x21. An ordinal above 15 would
        // spill into the other nibble.
        return x.ordinal() | (y.ordinal() << c_vOffset);
    }
}
