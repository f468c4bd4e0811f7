package com.welvavex.ix.utilities.ui;

import com.welvavex.mobile.ui.GraphicsWrapper;

/**
 * Paints the content of an IxScrollRegion.
 */
public interface IxRegionRenderer {

	public void paintRegion(GraphicsWrapper g, int x, int y, int width, int height);
}
