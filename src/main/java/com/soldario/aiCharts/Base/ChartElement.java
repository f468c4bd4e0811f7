package com.soldario.aiCharts.Base;

import android.content.res.Resources;
import android.util.AttributeSet;

/**
 * Base class of the chart elements that belong to a chart and can be read from a chart schema.
 */
public abstract class ChartElement {
    /**
     * @return the chart this element belongs to, or null.
     */
    protected abstract ChartEngine getChart();

    /**
     * Applies one attribute of the element's schema tag. The base class knows no attribute.
     * 
     * @param resources resources to load referenced drawables from, or null.
     * @param attrName the attribute name.
     * @param attrID the attribute index in attrs.
     * @param attrs the attributes of the tag.
     */
    protected void inflateAttributes(Resources resources, String attrName, int attrID, AttributeSet attrs) {
    }

    /**
     * Gives the element that a nested schema tag configures.
     * 
     * @param name the nested tag name.
     * @return the child element, or null when the tag is unknown.
     */
    protected ChartElement inflateBeginTag(String name) {
        return null;
    }
}
