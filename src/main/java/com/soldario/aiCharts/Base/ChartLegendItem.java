package com.soldario.aiCharts.Base;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.soldario.aiCharts.Enums.Alignment;

import java.util.List;

/**
 * Class used to incapsulate legend item information.
 * 
 * @see ChartLegend
 */
public final class ChartLegendItem {
	/**
	 * Any add, set, remove or clear of cells asks the owning legend for a full relayout.
	 */
	protected final ChartCollection<Cell> m_cells = new ChartCollection<ChartLegendItem.Cell>(new ChartCollection.IChangeListener<Cell>() {
		@Override
		public void onChanged(final Cell current, final Cell previous, final int index) {
			ChartLegendItem.this.invalidate(true);
		}
	});
	/** owner object. 
	 * <p/>
	 * legend will be repainted if item will be set any ghanges. */
	private ChartLegend m_legend;

	// ====================================================================================================
	//	Properties
	// ====================================================================================================

	/**
	 * Get list of current cells in the legend item.
	 * 
	 * @see Cell
	 * @return the m_cells
	 */
	public List<Cell> getCells() {
		return m_cells;
	}

	/** @return the owner object. */
	protected ChartLegend getLegend() {
		return m_legend;
	}

	/**
	 * Set current owner of that object. 
	 * 
	 * @param owner the owner legend.
	 */
	protected void setLegend(final ChartLegend owner) {
		m_legend = owner;
	}

	// ====================================================================================================
	//	Constructors
	// ====================================================================================================
	/** Simple constructor, creates item without cells. */
	public ChartLegendItem() {
	}

	/**
	 * Constructor, get initial data and make basic initialization.
	 * 
	 * @param values objects used as data to be rendered.
	 * @see Cell
	 */
	public ChartLegendItem(final Object... values) {
		// During construction m_legend is still null, so the per-add notifications request
		// nothing.
		this();

		for (final Object value : values) {
			if (value == null) {
				// Null becomes an empty cell that keeps its column position.
				m_cells.add(null);
			} else if (value instanceof Drawable) {
				// A Drawable becomes an image cell. Any other value is shown through toString.
				m_cells.add(new DrawableCell((Drawable) value));
			} else {
				m_cells.add(new TextCell(value.toString()));
			}
		}
	}

	// ====================================================================================================
	//	Methods
	// ====================================================================================================

	/**
	 * Add new drawable cell to the ChartLegend.
	 * 
	 * @param drawable drawable image to be reaprenetd by legend cell.
	 * @see DrawableCell
	 * @return cell object, newly added.
	 */
	public DrawableCell addCell(final Drawable drawable) {
		final DrawableCell result = new DrawableCell(drawable);
		m_cells.add(result);
		return result;
	}

	/**
	 * Add new text cell to legend item.
	 * 
	 * @param text the text to be shown in cell
	 * @see TextCell
	 * @return cell object, newly added.
	 */
	public TextCell addCell(final String text) {
		final TextCell result = new TextCell(text);
		m_cells.add(result);
		return result;
	}

	/** Adds any empty cell to the legend. */
	public void addCell() {
		m_cells.add(null);
	}

	/** Removes all cells from that object. */
	public void clearCells() {
		m_cells.clear();
	}

	/**
	 * Replaces new drawable cell to an existing cell in legend item.
	 * 
	 * @param index cell position index
	 * @param drawable cell data
	 */
	public void setCell(final int index, final Drawable drawable) {
		final Cell cell = m_cells.get(index);

		// The existing image cell is reused. setDrawable requests the legend relayout.
		if (cell instanceof DrawableCell) {
			final DrawableCell drawableCell = (DrawableCell) cell;
			drawableCell.setDrawable(drawable);
		} else {
			// Replacing through the list fires the cells listener.
			m_cells.set(index, new DrawableCell(drawable));
		}
	}

	/**
	 * Replaces an existing cell in legend item with text.
	 * 
	 * @param index cell position index
	 * @param text the text to be shown in cell
	 * @see TextCell
	 */
	public void setCell(final int index, final String text) {
		final Cell cell = m_cells.get(index);

		// The existing text cell is reused. setText invalidates only when the reference changes.
		if (cell instanceof TextCell) {
			final TextCell textCell = (TextCell) cell;
			textCell.setText(text);
		} else {
			m_cells.set(index, new TextCell(text));
		}
	}

	/**
	 * Invalidate parent legend object.
	 * 
	 * @param layoutChanged if <b>true</b> legend will repeat layout process.
	 */
	protected void invalidate(final boolean layoutChanged) {
		// An item not attached to a legend has nothing to invalidate.
		if (m_legend != null) {
			m_legend.invalidateChart(layoutChanged);
		}
	}

	// ----------------------------------------
	// Nested Classes

	/**
	 * Base class for all cells of legend item.
	 */
	public abstract static class Cell {

		/**
		 * Measure cell to find out required size.
		 * 
		 * @param desiredSize result variant of measure.
		 */
		protected abstract void measure(Point desiredSize);

		/**
		 * Draw the cell.
		 * 
		 * @param canvas target canvas for rendering engine.
		 * @param bounds the bounds rectangle of the cell.
		 */
		protected abstract void draw(Canvas canvas, Rect bounds);
	}

	/**
	 * Derived cell for drawable. 
	 */
	public final class DrawableCell extends Cell {
		/** instance of the image used for drawing a current cell. */
		private Drawable m_drawable = null;

		/**
		 * Inner class: each cell is tied to the item that created it and invalidates through that
		 * item.
		 */
		protected DrawableCell(final Drawable drawable) {
			m_drawable = drawable;
		}

		// ================================================
		// Class specific

		/**
		 * Get current drawable used by the cell.
		 * 
		 * @return the drawable
		 */
		public Drawable getDrawable() {
			return m_drawable;
		}

		// ================================================
		// Cell implementation

		@Override
		protected void draw(Canvas canvas, Rect bounds) {
			final int cx = bounds.centerX();
			final int cy = bounds.centerY();
			final int w = bounds.width();
			final int h = bounds.height();

			// The drawable is drawn as a square of side min(w, h), centred. A 40x21 cell gives
			// radius 10 and a 20x20 square.
			final int radius = Math.min(w, h) / 2;
			m_drawable.setBounds(cx - radius, cy - radius, cx + radius, cy + radius);
			m_drawable.draw(canvas);
		}

		@Override
		protected void measure(Point result) {
			// Uses intrinsic sizes, which are -1 for drawables that have none.
			result.x = m_drawable.getIntrinsicWidth();
			result.y = m_drawable.getIntrinsicHeight();
		}

		/**
		 * @param drawable drawable object to set.
		 */
		public void setDrawable(final Drawable drawable) {
			m_drawable = drawable;
			ChartLegendItem.this.invalidate(true);
		}
	}

	/**
	 * Cell used to atached to strings.
	 */
	public final class TextCell extends Cell {
		/** text block render object. 
		 * <p/>
		 * accualy, used 'name' for legend item. */
		private final ChartTextBlock m_textBlock = new ChartTextBlock(null);
		/** item text gravity. */
		private int m_gravity = LayoutUtils.toGravity(Alignment.Near, Alignment.Center);

		// ================================================
		// Class specific

		/**
		 * Get current alignment.
		 * 
		 * @return the m_alignment
		 */
		public Alignment getHorizontalAlignment() {
			return LayoutUtils.toHorizontal(m_gravity);
		}

		/** @return string, drawed by this cell. */
		public String getText() {
			return m_textBlock.text;
		}

		/**
		 * Get current alignment.
		 * 
		 * @return the m_alignment
		 */
		public Alignment getVerticalAlignment() {
			return LayoutUtils.toVertical(m_gravity);
		}

		// ================================================
		// Cell implementation

		/** {@inheritDoc} */
		@Override
		protected void draw(final Canvas canvas, final Rect bounds) {
			// The text paint is taken from the legend at draw time, so the item must be attached
			// to a legend.
			m_textBlock.paint = ChartLegendItem.this.m_legend.getTextPaint();
			m_textBlock.layout(bounds, m_gravity);
			m_textBlock.draw(canvas);
		}

		/**
		 * @param text text to set.
		 */
		public void setText(String text) {
			// Reference comparison, so an equal but distinct string still triggers a relayout.
			if (m_textBlock.text != text) {
				m_textBlock.text = text;
				// set layout dirty
				ChartLegendItem.this.invalidate(true);
			}
		}

		protected TextCell(final String text) {
			m_textBlock.text = text;
		}

		/** {@inheritDoc} */
		@Override
		protected void measure(Point result) {
			m_textBlock.paint = ChartLegendItem.this.m_legend.getTextPaint();
			m_textBlock.measure();

			// Float sizes are truncated, so 12.7 becomes 12.
			result.set((int) m_textBlock.size.x, (int) m_textBlock.size.y);
		}

		/**
		 * @param horizontal the horizontal alignment to set.
		 * @param vertical the vertical alignment to set.
		 */
		public void setAlignment(final Alignment horizontal, final Alignment vertical) {
			m_gravity = LayoutUtils.toGravity(horizontal, vertical);
			// An alignment change only repaints and does not relayout, since the size is
			// unaffected.
			ChartLegendItem.this.invalidate(false);
		}
	}
}
