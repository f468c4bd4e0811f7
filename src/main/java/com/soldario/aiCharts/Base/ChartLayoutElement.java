package com.soldario.aiCharts.Base;

import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;

/**
 * Base class for all chart layout elements.
 */
public abstract class ChartLayoutElement extends ChartElement implements ILayout.IElement {
	/** internal object used to cache element layout results. */
	protected Rect m_bounds = new Rect();
	/** Current docking option. */
	protected Dock m_dock = Dock.Bottom;
	/** Current alignment option. */
	protected Alignment m_alignment = Alignment.Center;
	/** Width used for element sizing. */
	protected int m_measuredWidth = 0;
	/** Height used for element sizing. */
	protected int m_measuredHeight = 0;
	/** Reference to the parent chart object. */
	protected ChartEngine m_chart = null;
	/** Value keepes element visibility state. */
	protected boolean m_isVisible = true;

	// ====================================================================================================
	//	Properties
	// ====================================================================================================

	/** @return the alignment. */
	public Alignment getAlignment() {
		return m_alignment;
	}

	/** @return the m_bounds. */
	public Rect getBounds() {
		return m_bounds;
	}

	/** @return parent chart object. */
	@Override
	protected ChartEngine getChart() {
		return m_chart;
	}

	/** @return the m_dock. */
	public Dock getDock() {
		return m_dock;
	}

	/**
	 * @return the m_width
	 */
	public int getMeasureWidth() {
		return m_measuredWidth;
	}

	/**
	 * @return the m_height
	 */
	public int getMeasuredHeight() {
		return m_measuredHeight;
	}

	/**
	 * @param value the m_visible to set.
	 */
	public void setVisible(boolean value) {
		// Only an actual change requests a redraw.
		if (m_isVisible != value) {
			m_isVisible = value;
			if (m_chart != null) {
				m_chart.invalidate(1);
			}
		}
	}

	// ====================================================================================================
	//	Methods
	// ====================================================================================================

	@Override
	protected void inflateAttributes(Resources resources, String name, int index, AttributeSet attrs) {
		// Attribute names match ignoring case. Dock and align values go through Enum.valueOf,
		// which is case-sensitive: "Left" works, while "left" throws IllegalArgumentException.
		if ("visible".equalsIgnoreCase(name)) { //$NON-NLS-1$
			setVisible(Boolean.parseBoolean(attrs.getAttributeValue(index)));
		} else if ("dock".equalsIgnoreCase(name)) { //$NON-NLS-1$
			setDock(Dock.valueOf(attrs.getAttributeValue(index)));
		} else if ("align".equalsIgnoreCase(name)) { //$NON-NLS-1$
			setAlignment(Alignment.valueOf(attrs.getAttributeValue(index)));
		}

		// Every attribute is also passed to the base class, including ones handled above.
		super.inflateAttributes(resources, name, index, attrs);
	}

	/** Invalidate the whole chart area. */
	protected void invalidateChart(boolean layout) {
		// Nothing is requested while the element is hidden or not attached to a chart.
		if (m_isVisible && m_chart != null) {
			// Passes 1 when layout must be redone and 0 when a repaint is enough.
			m_chart.invalidate(layout ? 1 : 0);
		}
	}

	/**
	 * @return the m_isVisible
	 */
	public boolean isVisible() {
		return m_isVisible;
	}

	// ================================================
	// IElemet interface implementation

	/** {@inheritDoc} */
	@Override
	public void layout(final Rect maxBounds) {
		switch (m_alignment) {
		case Center:
			// Centres the measured box in maxBounds with integer division. For maxBounds 0..100
			// and a width of 30, left is 50 - 15 = 35 and right is 65.
			m_bounds.left = maxBounds.centerX() - m_measuredWidth / 2;
			m_bounds.top = maxBounds.centerY() - m_measuredHeight / 2;
			m_bounds.right = m_bounds.left + m_measuredWidth;
			m_bounds.bottom = m_bounds.top + m_measuredHeight;
			break;
		case Far:
			// Far anchors the element's bottom-right corner to that of maxBounds.
			m_bounds.right = maxBounds.right;
			m_bounds.bottom = maxBounds.bottom;
			m_bounds.left = m_bounds.right - m_measuredWidth;
			m_bounds.top = m_bounds.bottom - m_measuredHeight;
			break;
		case Near:
			m_bounds.left = maxBounds.left;
			m_bounds.top = maxBounds.top;
			m_bounds.right = m_bounds.left + m_measuredWidth;
			m_bounds.bottom = m_bounds.top + m_measuredHeight;
			break;
		case Stretch:
			// Stretch ignores the measured size and takes all offered space.
			m_bounds.set(maxBounds);
			break;
		}

		// return actually used layout space
		maxBounds.set(m_bounds);
	}

	/** {@inheritDoc} */
	@Override
	public void measure(Point desiredSize) {
		// By default an element asks for no space. Subclasses that draw content override this.
		desiredSize.set(0, 0);
	}

	/**
	 * @param value the m_alignment to set.
	 */
	public void setAlignment(Alignment value) {
		if (m_alignment != value) {
			m_alignment = value;
			invalidateChart(true);
		}
	}

	/**
	 * Set link to the parent chart object.
	 * 
	 * @param value pointer to the owner chart.
	 */
	protected void setChart(ChartEngine value) {
		// Plain assignment. Subclasses override this to move chart listeners, as ChartLegend does.
		m_chart = value;
	}

	/**
	 * @param value the m_dock to set.
	 */
	public void setDock(Dock value) {
		if (m_dock != value) {
			m_dock = value;
			invalidateChart(true);
		}
	}

	// ====================================================================================================
	//	Nested Classes
	// ====================================================================================================

	/**
	 * Describes the alignment handing, e.g. the way how element situates it self inside the view space when it
	 * has more size then the actual element contant. 
	 */
	public enum Alignment {
		/** element allign it self to the near side of the view. */
		Near,
		/** element allign it self to the center of the view. */
		Center,
		/** element allign it self to the far side of the view. */
		Far,
		/** element try to take all available view space. */
		Stretch
	}

	/** Describes an dock type of an UI element. */
	public enum Dock {
		/** element should dock to the left side of the container. */
		Left(true),
		/** element should dock to the right side of the container. */
		Right(true),
		/** element should dock to the top side of the container. */
		Top(false),
		/** element should dock to the bottom side of the container. */
		Bottom(false);

		/** flag indicating that this mode is vertical. */
		protected final boolean vertical;

		/** internal constructor. */
		private Dock(boolean v) {
			// Left and Right are flagged vertical. ChartLegend's Auto mode reads this to lay items
			// out in columns.
			vertical = v;
		}
	}
}
