package com.soldario.aiCharts.Base;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.text.TextPaint;

/**
 * A line of text docked to a side of the chart, by default the top.
 */
public final class ChartTitle extends ChartLayoutElement {
	/** the title text. */
	private final ChartTextBlock m_textBlock;
	/** the title paint. */
	private final TextPaint m_paint = new TextPaint();

	/**
	 * @param text the title text.
	 */
	public ChartTitle(String text) {
		m_paint.setColor(Color.WHITE);
		m_paint.setAntiAlias(true);

		m_textBlock = new ChartTextBlock(text);
		m_textBlock.paint = m_paint;
		m_dock = Dock.Top;
	}

	/** Draws the title in its bounds. */
	public void draw(Canvas canvas) {
		m_textBlock.layout(m_bounds, LayoutUtils.toGravity(com.soldario.aiCharts.Enums.Alignment.Center,
				com.soldario.aiCharts.Enums.Alignment.Center));
		m_textBlock.draw(canvas);
	}

	@Override
	public void measure(Point desiredSize) {
		m_textBlock.measure();
		m_measuredWidth = (int) Math.ceil(m_textBlock.size.x);
		m_measuredHeight = (int) Math.ceil(m_textBlock.size.y);

		desiredSize.set(m_measuredWidth, m_measuredHeight);
	}
}
