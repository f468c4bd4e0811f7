package com.soldario.aiCharts.Base;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.text.TextUtils;

import com.soldario.aiCharts.Annotations.ChartAnnotation;
import com.soldario.aiCharts.Annotations.ChartDrawableAnnotation;
import com.soldario.aiCharts.Annotations.ChartTextAnnotation;

/**
 * Legend builder for AIChart.
 * <p/>
 * Class responsible for processing of generic objects to {@link ChartLegendItem}.
 * 
 * @see LegendItemsProvider.SmartItemsProvider
 */
public final class ChartLegendItemsBinder implements IItemBinder<ChartLegendItem> {
	/** shared instance of that type. */
	static final ChartLegendItemsBinder Instance = new ChartLegendItemsBinder();

	/** format used to display names of the point in the legend. */
	private final ChartStringFormat m_format;

	/**
	 * Simple constructor.
	 * <p/>
	 * Predefined format will be used.
	 * 
	 * @see ChartStringFormat
	 */
	public ChartLegendItemsBinder() {
		this(null);
	}

	/**
	 * Constructor with custom name format.
	 * <p/>
	 * If empty format will be provided the default one will be used.
	 * 
	 * @param format valid format for point names in legend
	 * @see ChartStringFormat
	 */
	public ChartLegendItemsBinder(final String format) {
		// A null or empty format makes bind use the plain series name or point label.
		m_format = TextUtils.isEmpty(format) ? null : new ChartStringFormat(format);
	}

	// ====================================================================================================
	//	Methods
	// ====================================================================================================
	// ================================================
	// IItemBinder implementation

	/** {@inheritDoc} */
	@Override
	public ChartLegendItem bind(final Object item, final ChartLegendItem view) {
		ChartLegendItem result = view;

		// A recycled view is cleared unless it is the item itself. A ChartLegendItem passed as the
		// item keeps its own cells.
		if (result == null) {
			result = new ChartLegendItem();
		} else if (result != item) {
			// clear item upon new initialization
			result.clearCells();
		}

		if (item instanceof ChartSeries) {
			final ChartSeries series = (ChartSeries) item;

			// Icon first, text second, so the first legend column holds icons.
			result.getCells().add(new ChartSeries.LegendIconCell(series));
			if (m_format == null) {
				result.addCell(series.getName());
			} else {
				result.addCell(m_format.toString(series));
			}
		} else if (item instanceof ChartPoint) {
			final ChartPoint point = (ChartPoint) item;

			result.getCells().add(new ChartSeries.LegendIconCell(point));
			if (m_format == null) {
				result.addCell(point.getFormatedLabel());
			} else {
				result.addCell(m_format.toString(point));
			}
		} else if (item instanceof ChartAnnotation) {
			// An annotation that is neither text nor drawable gets no cells.
			if (item instanceof ChartTextAnnotation) {
				final ChartTextAnnotation annotation = (ChartTextAnnotation) item;

				result.getCells().add(new TextAnnotationItemCell(annotation));
				result.addCell(annotation.getDescription());
			} else if (item instanceof ChartDrawableAnnotation) {
				final ChartDrawableAnnotation annotation = (ChartDrawableAnnotation) item;

				result.getCells().add(new DrawableAnnotationItemCell(annotation));
				result.addCell(annotation.getDescription());
			}
		} else if (item instanceof ChartLegendItem) {
			// The item is returned as is. A distinct view passed in has already been cleared and
			// is not returned.
			result = (ChartLegendItem) item;
		} else {
			// Any other object is shown through toString. A null item throws NullPointerException
			// here.
			result.addCell(item.toString());
		}

		return result;
	}

	/**
	 * Cell for text annotations.
	 */
	static class TextAnnotationItemCell extends ChartLegendItem.Cell {
		/** margin around the text inside the cell. */
		private static final int TEXT_MARGIN = 5;
		/** local object used to cache text metrics. */
		private final Rect m_textBounds = new Rect();
		// ------------------------
		/** instance of the annotation object. */
		private final ChartTextAnnotation m_annotation;

		/**
		 * Constructor.
		 * 
		 * @param annotation binding text annotation
		 */
		public TextAnnotationItemCell(ChartTextAnnotation annotation) {
			m_annotation = annotation;
		}

		/**
		 * Logic to trim text.
		 * 
		 * @param text text to trim
		 * @return trimmed string
		 */
		private static String trimText(final String text) {
			// Measurement and draw use at most three characters ("Peak" is shown as "Pea").
			return text.length() > 3 ? text.substring(0, 3) : text;
		}

		@Override
		protected void draw(Canvas canvas, Rect bounds) {
			final Paint paint = new Paint();
			paint.setAntiAlias(true);

			m_annotation.getBackground().setBounds(bounds);
			m_annotation.getBackground().draw(canvas);
			// The baseline is offset by half the height cached in measure, so measure must run
			// before draw.
			canvas.drawText(trimText(m_annotation.getText()), bounds.centerX(), bounds.centerY() + m_textBounds.height() / 2, m_annotation.getTextPaint());
		}

		@Override
		protected void measure(Point desiredSize) {
			final String text = trimText(m_annotation.getText());
			m_annotation.getTextPaint().getTextBounds(text, 0, text.length(), m_textBounds);

			// The cell is square. Text bounds of 18x12 give a 23x23 cell.
			final int size = Math.max(m_textBounds.height(), m_textBounds.width()) + TEXT_MARGIN;

			desiredSize.set(size, size);
		}
	}

	/**
	 * Description of the drawable annotation cell.
	 */
	static class DrawableAnnotationItemCell extends ChartLegendItem.Cell {
		/** the size of the cell, in pixels. */
		private static final int CELL_SIZE = 20;
		// -------------------------
		/** instance of the annotation object. */
		private final ChartDrawableAnnotation m_annotation;

		/**
		 * Constructor.
		 * 
		 * @param annotation binding drawable description
		 */
		public DrawableAnnotationItemCell(ChartDrawableAnnotation annotation) {
			m_annotation = annotation;
		}

		@Override
		protected void draw(Canvas canvas, Rect bounds) {
			// The drawable is stretched to the full cell bounds.
			m_annotation.getDrawable().setBounds(bounds);
			m_annotation.getDrawable().draw(canvas);
		}

		@Override
		protected void measure(Point desiredSize) {
			// A fixed 20x20 size, whatever the drawable's own size.
			desiredSize.set(CELL_SIZE, CELL_SIZE);
		}
	}
}
