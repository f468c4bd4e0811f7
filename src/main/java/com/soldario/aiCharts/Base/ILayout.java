package com.soldario.aiCharts.Base;

import android.graphics.Point;
import android.graphics.Rect;

/**
 * Layout contracts of the chart elements.
 */
public interface ILayout {
    /**
     * Element that is measured and then placed by its container.
     */
    interface IElement {
        /**
         * Places the element inside the given bounds.
         * 
         * @param bounds the space given to the element.
         */
        void layout(Rect bounds);

        /**
         * Measures the element.
         * 
         * @param size the available size in, the desired size out.
         */
        void measure(Point size);
    }
}
