package com.soldario.aiCharts.Base;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Chart legend class.
 * <p/>
 * Legend is, logically, panel able to manage some items. Legend is the element which is always places somewhere
 * on the chart. This class provide logic to automatically place legend at the chart view area.
 * 
 * @see ChartLegendItem
 */
public final class ChartLegend extends ChartLayoutElement implements INamedChartItem {
	/** Drawable used to draw legend background. */
	private Drawable m_backDrawable = null;
	/** Paint object used to draw background for the legend. */
	private Paint m_paint = new Paint();

	/** text paint object. */
	private TextPaint m_textPaint = new TextPaint();
	/** Legend items cache. */
	private List<ChartLegendItem> m_genericItems = null;
	/** Legend items source proxy. */
	private LegendItemsProvider m_itemsProvider;
	/** internal listener object. */
	private final INotificationListener m_listener = new INotificationListener() {
		@Override
		public void onNotify(final int changes) {
			// The cache is dropped only for changes the provider cares about, and a layout pass is
			// then requested. m_chart is non-null here because the listener is only registered on
			// an attached chart.
			if (m_itemsProvider.needUpdate(changes)) {
				m_genericItems = null;
				m_chart.invalidate(1);
			}
		}
	};

	// Layout mode
	/** current layout mode. */
	private LayoutMode m_layoutMode = LayoutMode.Auto;
	/** legend name. */
	private String m_name = null;
	/** internal layout spacing. */
	private int m_spacing = 4;
	/** internal layout content width. */
	private int m_contentWidth = 0;
	/** internal layout content height. */
	private int m_contentHeight = 0;
	/** internal layout columns count. */
	private int m_columnsCount;
	/** internal layout rows count. */
	private int m_rowsCount;

	/** container for pre-calculated colls widths. */
	private final ArrayList<Integer> m_cellWidths = new ArrayList<Integer>();
	/** pre-calculated cell block size. */
	private Point m_itemSize = new Point();

	// ====================================================================================================
	//	Properties
	// ====================================================================================================

	/** @return drawable used to represent backgound of the legend.*/
	public Drawable getBackDrawable() {
		return m_backDrawable;
	}

	/** @return source of data for current legend. */
	public LegendItemsProvider getItemsProvider() {
		return m_itemsProvider;
	}

	/**
	 * Get current layout mode.
	 * <p/>
	 * Legend items can be placed using horizontal or vertical layout.
	 * 
	 * @return current layout mode
	 */
	public LayoutMode getLayoutMode() {
		return m_layoutMode;
	}

	@Override
	public String getName() {
		return m_name;
	}

	/** @return text rendering paint object. */
	public TextPaint getTextPaint() {
		return m_textPaint;
	}

	/**
	 * @param value the layout mode to set.
	 */
	public void setLayoutMode(final LayoutMode value) {
		// No invalidation happens here. The new mode applies from the next measure.
		m_layoutMode = value;
	}

	// ====================================================================================================
	//	Constructors
	// ====================================================================================================

	/** Simple, base constructor. */
	public ChartLegend() {
		this(new LegendItemsProvider.SmartItemsProvider());
	}

	/**
	 * Constructor, set custom legend items provider.
	 * 
	 * @param provider legend items provider.
	 */
	public ChartLegend(LegendItemsProvider provider) {
		m_paint.setColor(Color.WHITE);

		m_textPaint.setColor(Color.WHITE);
		m_textPaint.setAntiAlias(true);

		m_itemsProvider = provider;
		// The provider keeps a back reference to this legend.
		m_itemsProvider.setLegend(this);
	}

	// ====================================================================================================
	//	Methods
	// ====================================================================================================

	/**
	 * Get legends generic items list.
	 * <p/>
	 * Creates if needed.
	 * 
	 * @return generic list of legend items
	 */
	private List<ChartLegendItem> getItems() {
		if (m_genericItems == null) {
			// Items are built lazily. invalidate, the chart listener and setItemsProvider reset
			// the cache to null.
			m_genericItems = m_itemsProvider.getLegendItems();
			if (m_genericItems == null) {
				throw new NullPointerException("Legend items provider cannot retrun null for legend items");
			}
		}

		return m_genericItems;
	}

	public void draw(Canvas canvas) {
		final List<ChartLegendItem> items = getItems();
		final Rect r = new Rect();

		// calculate start of layout position
		int x = m_bounds.left + m_spacing;
		// Content starts one spacing in from the top-left, matching the leading spacing added in
		// measure.
		int y = m_bounds.top + m_spacing;

		// if legend has backgound draw it
		if (m_backDrawable != null) {
			// The padding is read into r before r is reused for item rectangles.
			m_backDrawable.getPadding(r);
			m_backDrawable.setBounds(m_bounds);
			m_backDrawable.draw(canvas);

			// adjust layout position to the padding box
			x += r.left;
			y += r.top;
		}

		final int itemsCount = items.size();

		for (int i = 0; i < itemsCount; i++) {
			final ChartLegendItem item = items.get(i);

			// layout item
			r.left = x + (i % m_columnsCount) * (m_itemSize.x + m_spacing);
			r.top = y + (i / m_columnsCount) * (m_itemSize.y + m_spacing);
			r.bottom = r.top + m_itemSize.y;

			final int cellsCount = item.m_cells.size();

			for (int c = 0; c < cellsCount; c++) {
				final ChartLegendItem.Cell cell = item.m_cells.get(c);

				// position cell
				r.right = r.left + m_cellWidths.get(c);

				// draw cell if valid
				if (cell != null) {
					cell.draw(canvas, r);
				}

				// move to next cell
				r.left = r.right;
			}
		}
	}

	@Override
	protected void inflateAttributes(final Resources resources, final String name, final int index, final AttributeSet attrs) {
		if ("name".equalsIgnoreCase(name)) { //$NON-NLS-1$
			setName(attrs.getAttributeValue(index));
		} else if ("background".equalsIgnoreCase(name)) { //$NON-NLS-1$ 
			final int resId = attrs.getAttributeResourceValue(index, -1);
			// -1 means the value is not a resource reference. The drawable is only loaded when
			// resources are available.
			if (resId != -1 && resources != null) {
				m_backDrawable = resources.getDrawable(resId);
			}
		}

		super.inflateAttributes(resources, name, index, attrs);
	}

	/** Drops the cached legend items. */
	protected void invalidate() {
		m_genericItems = null;
	}

	@Override
	public void measure(Point desiredSize) {
		final Collection<ChartLegendItem> items = getItems();
		final Rect border = new Rect();
		final Point cellSize = new Point();

		// get border box
		if (m_backDrawable != null) {
			// Without a background the border stays zero on all sides.
			m_backDrawable.getPadding(border);
		}

		m_cellWidths.clear();
		m_itemSize.set(0, 0);

		for (ChartLegendItem item : items) {
			final ArrayList<ChartLegendItem.Cell> cells = item.m_cells;
			final int size = cells.size();
			for (int c = 0; c < size; c++) {
				final ChartLegendItem.Cell cell = cells.get(c);

				if (cell == null) {
					// An empty cell counts as zero size but still holds its column index.
					cellSize.set(0, 0);
				} else {
					cell.measure(cellSize);
				}

				// adjust item size 
				m_itemSize.y = Math.max(m_itemSize.y, cellSize.y);

				// adjust cell size
				if (m_cellWidths.size() > c) {
					final Integer width = m_cellWidths.get(c);
					m_cellWidths.set(c, Math.max(cellSize.x, width));
				} else {
					m_cellWidths.add(cellSize.x);
				}
			}
		}

		for (Integer cellWidth : m_cellWidths) {
			m_itemSize.x += cellWidth;
		}

		// adjust layout to screen orientation
		final boolean horisontal = m_layoutMode == LayoutMode.Horizontal || m_layoutMode == LayoutMode.Auto && !m_dock.vertical;

		// pre calculate panel size
		if (horisontal) {
			// calculate items per row based on desired size
			m_columnsCount = (desiredSize.x - m_spacing - border.left - border.right) / (m_itemSize.x + m_spacing);
			m_columnsCount = MathUtils.clamp(m_columnsCount, 1, items.size());

			// rows needed to hold all items
			m_rowsCount = (int) Math.ceil((float) items.size() / m_columnsCount);
			m_rowsCount = MathUtils.clamp(m_rowsCount, 1, items.size());
		} else {
			// calculate items per column based on desired size
			m_rowsCount = (desiredSize.y - m_spacing - border.top - border.bottom) / (m_itemSize.y + m_spacing);
			m_rowsCount = MathUtils.clamp(m_rowsCount, 1, items.size());

			// columns needed to hold all items
			m_columnsCount = (int) Math.ceil((float) items.size() / m_rowsCount);
			m_columnsCount = MathUtils.clamp(m_columnsCount, 1, items.size());
		}

		// calculate legend final metrics
		m_contentWidth = m_columnsCount * (m_itemSize.x + m_spacing);
		m_contentHeight = m_rowsCount * (m_itemSize.y + m_spacing);

		m_measuredWidth = m_spacing + m_contentWidth + border.left + border.right;
		m_measuredHeight = m_spacing + m_contentHeight + border.top + border.bottom;

		// return desired size
		desiredSize.set(m_measuredWidth, m_measuredHeight);
	}

	/**
	 * Set the drawable used as background source.
	 * 
	 * @param value the m_backDrawable to set.
	 */
	public void setBackDrawable(Drawable value) {
		if (m_backDrawable != value) {
			m_backDrawable = value;
			invalidateChart(true);
		}
	}

	/** {@inheritDoc} */
	@Override
	protected void setChart(final ChartEngine value) {
		// The listener moves from the old chart to the new one, so only the current chart notifies
		// this legend.
		if (m_chart != null) {
			m_chart.removeNotificationListener(m_listener);
		}

		super.setChart(value);

		if (m_chart != null) {
			m_chart.addNotificationListener(m_listener);
		}
	}

	/**
	 * @param value the legend items provider to set.
	 */
	public void setItemsProvider(LegendItemsProvider value) {
		if (value == null) {
			throw new IllegalArgumentException("provider");
		}

		// The old provider is detached before the swap.
		m_itemsProvider.setLegend(null);
		m_itemsProvider = value;
		m_itemsProvider.setLegend(this);

		// Only the cache is dropped. No redraw is requested here.
		invalidate();
	}

	/** @param value the legend name. */
	@Override
	public void setName(String value) {
		// assert that name is unique per chart
		if (m_chart != null) {
			// Uniqueness is checked only while attached. A name set before attaching is not
			// checked here.
			m_chart.getLegends().validateName(value);
		}

		m_name = value;
	}

	// ====================================================================================================
	//	Nested Classes
	// ====================================================================================================

	/** Layout modes for the legend. */
	public enum LayoutMode {
		/** Lay out legend items vertically. */
		Vertical,
		/** Lay out legend items horizontally. */
		Horizontal,
		/** Auto layout. */
		Auto
	}
}
