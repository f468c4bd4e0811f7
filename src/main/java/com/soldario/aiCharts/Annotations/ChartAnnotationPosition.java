package com.soldario.aiCharts.Annotations;

import android.graphics.PointF;
import android.graphics.Rect;

import com.soldario.aiCharts.Base.ChartArea;
import com.soldario.aiCharts.Base.ChartEngine;
import com.soldario.aiCharts.Base.ChartLegend;
import com.soldario.aiCharts.Base.ChartPoint;
import com.soldario.aiCharts.Base.ChartSeries;
import com.soldario.aiCharts.Base.ChartTransform;

/**
 * Annotation location.
 */
public abstract class ChartAnnotationPosition {
	/**
	 * Owner types select what the pin offset is relative to: the whole chart, a named area or a
	 * named legend.
	 */
	private static final int ABSOLUTE_BY_CHART = 0;
	private static final int ABSOLUTE_BY_AREA = 1;
	private static final int ABSOLUTE_BY_LEGEND = 2;

	/**
	 * Create absolute location.
	 * 
	 * @param pin
	 *            the point
	 * @return the chart annotation position
	 */
	public static ChartAnnotationPosition absolute(PointF pin) {
		return new AbsoluteAnnotationPosition(pin);
	}

	/**
	 * Create absolute by area location.
	 * 
	 * @param pin
	 *            the pin
	 * @param areaName
	 *            the area name
	 * @return the chart annotation position
	 */
	public static ChartAnnotationPosition absoluteByArea(PointF pin, String areaName) {
		return new AbsoluteAnnotationPosition(pin, areaName, ABSOLUTE_BY_AREA);
	}

	/**
	 * Create absolute by legend location.
	 * 
	 * @param pin
	 *            the pin
	 * @param legendName
	 *            the legend name
	 * @return the chart annotation position
	 */
	public static ChartAnnotationPosition absoluteByLegend(PointF pin, String legendName) {
		return new AbsoluteAnnotationPosition(pin, legendName, ABSOLUTE_BY_LEGEND);
	}

	/**
	 * Create location relative to series.
	 * 
	 * @param seriesName
	 *            the series name.
	 * @param pointIndex
	 *            the point index
	 * @return the chart annotation position
	 */
	public static ChartAnnotationPosition relativeToSeries(String seriesName, int pointIndex) {
		return new SeriesAnnotationPosition(seriesName, pointIndex);
	}

	/**
	 * Get the pin point for the current location.
	 * 
	 * @param chart
	 *            the chart
	 * @return point of the pin.
	 */
	protected abstract PointF getPin(ChartEngine chart);

	/**
	 * The Class AbsoluteAnnotationPosition.
	 */
	static class AbsoluteAnnotationPosition extends ChartAnnotationPosition {
		private PointF m_pinPoint;
		private String m_ownerName;
		private int m_ownerType;

		/**
		 * Instantiates a new absolute annotation position.
		 * 
		 * @param pinPoint
		 *            the PIN point
		 */
		public AbsoluteAnnotationPosition(PointF pinPoint) {
			// Chart-level pin: the point is used as given, with no offset.
			this(pinPoint, null, ABSOLUTE_BY_CHART);
		}

		/**
		 * Instantiates a new absolute annotation position.
		 * 
		 * @param pinPoint
		 *            the PIN point
		 * @param ownerName
		 *            the owner name
		 * @param ownerType
		 *            the owner type
		 */
		public AbsoluteAnnotationPosition(PointF pinPoint, String ownerName, int ownerType) {
			m_pinPoint = pinPoint;
			m_ownerName = ownerName;
			m_ownerType = ownerType;
		}

		/** {@inheritDoc} */
		@Override
		protected PointF getPin(ChartEngine chart) {
			PointF pin = null;

			// An owner type other than the three known ones yields a null pin.
			switch (m_ownerType) {
				case ABSOLUTE_BY_CHART:
					// Returns the stored instance itself, so a caller changing it moves the
					// annotation.
					pin = m_pinPoint;
					break;

				case ABSOLUTE_BY_AREA: {
					// The area is looked up by name; a missing area gives a null pin. With area
					// bounds left 50, top 20 and pin (10, 5), the result is (60, 25).
					ChartArea area = chart.getAreas().get(m_ownerName);

					if (area != null) {
						Rect bounds = area.getBounds();

						pin = new PointF(bounds.left + m_pinPoint.x, bounds.top + m_pinPoint.y);
					}

					break;
				}

				case ABSOLUTE_BY_LEGEND: {
					// Same as the area case, but offset from the named legend's bounds.
					ChartLegend legend = chart.getLegends().get(m_ownerName);

					if (legend != null) {
						Rect bounds = legend.getBounds();

						pin = new PointF(bounds.left + m_pinPoint.x, bounds.top + m_pinPoint.y);
					}

					break;
				}
			}

			return pin;
		}
	}

	/**
	 * The Class SeriesAnnotationPosition.
	 */
	static class SeriesAnnotationPosition extends ChartAnnotationPosition {
		private String m_seriesName;
		private int m_pointIndex;

		/**
		 * Instantiates a new series annotation position.
		 * 
		 * @param seriesName
		 *            the series name
		 * @param pointIndex
		 *            the point index
		 */
		public SeriesAnnotationPosition(String seriesName, int pointIndex) {
			m_seriesName = seriesName;
			m_pointIndex = pointIndex;
		}

		/** {@inheritDoc} */
		@Override
		protected PointF getPin(ChartEngine chart) {
			ChartSeries series = chart.getSeries().get(m_seriesName);
			PointF pinPoint = null;

			// A negative or out-of-range index, or an unknown series name, gives a null pin.
			if (m_pointIndex >= 0 && series != null && series.getPoints().size() > m_pointIndex) {
				pinPoint = new PointF();

				ChartPoint point = series.getPoints().get(m_pointIndex);
				// Uses the Y value the series' point declaration designates, so multi-value points
				// anchor at that value.
				int yIndex = series.getPointDeclaration().YValueIndex;
				ChartTransform transform = ChartTransform.create(series);

				// The transform writes the point's screen position into pinPoint.
				transform.getPoint(point.getX(), point.getY(yIndex), pinPoint);
			}

			return pinPoint;
		}
	}
}
