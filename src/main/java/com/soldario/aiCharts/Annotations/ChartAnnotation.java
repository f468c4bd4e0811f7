package com.soldario.aiCharts.Annotations;

import android.graphics.Canvas;

import com.soldario.aiCharts.Base.ChartEngine;

/**
 * The Class ChartAnnotation.
 */
public abstract class ChartAnnotation {
	/**
	 * Annotation description.
	 */
	protected String m_description;

	/**
	 * Annotation offset
	 */
	protected int m_offset;
	/**
	 * Draw implementations dereference getPosition(), so a position must be set before drawing.
	 */
	private ChartAnnotationPosition m_annotationposition;

	/**
	 * Draw annotation.
	 * 
	 * @param canvas
	 *            the target canvas expected.
	 * @param chart
	 *            the exact chart will be drawn on provided canvas
	 */
	public abstract void draw(Canvas canvas, ChartEngine chart);

	public String getDescription() {
		return m_description;
	}

	public int getOffset() {
		return m_offset;
	}

	public ChartAnnotationPosition getPosition() {
		return m_annotationposition;
	}

	public void setDescription(String description) {
		if (m_description == null || !m_description.equals(description)) {
			m_description = description;
		}
	}

	public void setOffset(int offset) {
		if (m_offset != offset) {
			m_offset = offset;
		}
	}

	public void setPosition(ChartAnnotationPosition m_annotationposition) {
		// A null argument throws NullPointerException because equals is called on it. An equal
		// position keeps the current instance.
		if (!m_annotationposition.equals(this.m_annotationposition)) {
			this.m_annotationposition = m_annotationposition;
		}
	}
}
