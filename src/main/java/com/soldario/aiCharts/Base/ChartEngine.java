package com.soldario.aiCharts.Base;

import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;

import com.soldario.aiCharts.Annotations.ChartAnnotation;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The chart: its areas, series, legends, titles and annotations. It lays them out in its bounds,
 * draws them on a canvas, finds the points under a position and tells its listeners about changes.
 */
public final class ChartEngine {
    /** notification: the series collection changed. */
    static final int NOTIFY_SERIES = 0x10;
    /** notification: the annotations changed. */
    static final int NOTIFY_ANNOTATIONS = 0x200;

    /**
     * Notice drawn over the chart. The library's licence file and its reader are not part of this
     * build, so there is no licence data and the notice says the licence is missing.
     */
    private static final LicenseMessage c_licenseMessage = LicenseMessage.create(null);

    /** space kept around and between the chart's elements, in pixels. */
    private static final int c_spacing = 4;

    private final ChartNamedCollection<ChartArea> m_areas = new ChartNamedCollection<ChartArea>(
            new ChartCollection.IChangeListener<ChartArea>() {
                @Override
                public void onChanged(ChartArea current, ChartArea previous, int index) {
                    if (previous != null) {
                        previous.setChart(null);
                    }

                    if (current != null) {
                        current.setChart(ChartEngine.this);
                    }

                    invalidate(1);
                }
            });

    private final ChartNamedCollection<ChartSeries> m_series = new ChartNamedCollection<ChartSeries>(
            new ChartCollection.IChangeListener<ChartSeries>() {
                @Override
                public void onChanged(ChartSeries current, ChartSeries previous, int index) {
                    if (previous != null) {
                        previous.setChart(null);
                    }

                    if (current != null) {
                        current.setChart(ChartEngine.this);
                    }

                    sendNotification(NOTIFY_SERIES);
                }
            });

    private final ChartNamedCollection<ChartLegend> m_legends = new ChartNamedCollection<ChartLegend>(
            new ChartCollection.IChangeListener<ChartLegend>() {
                @Override
                public void onChanged(ChartLegend current, ChartLegend previous, int index) {
                    if (previous != null) {
                        previous.setChart(null);
                    }

                    if (current != null) {
                        current.setChart(ChartEngine.this);
                    }

                    invalidate(1);
                }
            });

    private final ChartCollection<ChartTitle> m_titles = new ChartCollection<ChartTitle>(
            new ChartCollection.IChangeListener<ChartTitle>() {
                @Override
                public void onChanged(ChartTitle current, ChartTitle previous, int index) {
                    if (previous != null) {
                        previous.setChart(null);
                    }

                    if (current != null) {
                        current.setChart(ChartEngine.this);
                    }

                    invalidate(1);
                }
            });

    private final ChartCollection<ChartAnnotation> m_annotations = new ChartCollection<ChartAnnotation>(
            new ChartCollection.IChangeListener<ChartAnnotation>() {
                @Override
                public void onChanged(ChartAnnotation current, ChartAnnotation previous, int index) {
                    sendNotification(NOTIFY_ANNOTATIONS);
                    invalidate(0);
                }
            });

    private final ArrayList<IInvalidateListener> m_invalidateListeners = new ArrayList<IInvalidateListener>();
    private final ArrayList<INotificationListener> m_notificationListeners = new ArrayList<INotificationListener>();

    private ChartPalette m_palette = new ChartPalette(0xFF4F81BD, 0xFFC0504D, 0xFF9BBB59, 0xFF8064A2, 0xFFF79646);
    private boolean m_hitTestEnabled = false;
    private final Rect m_bounds = new Rect();
    /** set when the elements must be laid out again before drawing. */
    private boolean m_layoutRequired = true;

    /** Creates an empty chart. */
    public ChartEngine() {
    }

    /**
     * Creates a chart from a schema: a root tag holding "area" and "legend" tags, whose attributes
     * and nested tags ("area.xaxis", "area.yaxis") the elements read themselves.
     * 
     * @param resources resources for drawables the schema refers to.
     * @param xml the schema.
     */
    public ChartEngine(Resources resources, XmlResourceParser xml) {
        try {
            inflate(resources, xml);
        } catch (XmlPullParserException e) {
            throw new IllegalArgumentException("Invalid chart schema", e);
        } catch (IOException e) {
            throw new IllegalArgumentException("Invalid chart schema", e);
        } finally {
            xml.close();
        }
    }

    /** @param listener told when the chart needs a repaint. */
    public void addInvalidateListener(IInvalidateListener listener) {
        m_invalidateListeners.add(listener);
    }

    /** @param listener told about changes of the chart's content. */
    public void addNotificationListener(INotificationListener listener) {
        m_notificationListeners.add(listener);
    }

    /**
     * Draws the areas, then the legends, titles and annotations.
     */
    public void draw(Canvas canvas) {
        if (m_layoutRequired) {
            layout();
        }

        for (int index = 0; index < m_areas.size(); index++) {
            m_areas.get(index).draw(canvas);
        }

        for (int index = 0; index < m_legends.size(); index++) {
            if (m_legends.get(index).isVisible()) {
                m_legends.get(index).draw(canvas);
            }
        }

        for (int index = 0; index < m_titles.size(); index++) {
            if (m_titles.get(index).isVisible()) {
                m_titles.get(index).draw(canvas);
            }
        }

        for (int index = 0; index < m_annotations.size(); index++) {
            m_annotations.get(index).draw(canvas, this);
        }

        if (c_licenseMessage != null) {
            c_licenseMessage.draw(canvas, m_bounds);
        }
    }

    /** @return the annotations. */
    public List<ChartAnnotation> getAnnotations() {
        return m_annotations;
    }

    /** @return the areas. */
    public ChartNamedCollection<ChartArea> getAreas() {
        return m_areas;
    }

    /** @return the bounds of the chart. */
    public Rect getBounds() {
        return m_bounds;
    }

    /** @return the legends. */
    public ChartNamedCollection<ChartLegend> getLegends() {
        return m_legends;
    }

    /** @return the palette that colours the series. */
    public ChartPalette getPalette() {
        return m_palette;
    }

    /** @return the series. */
    public ChartNamedCollection<ChartSeries> getSeries() {
        return m_series;
    }

    /** @return the space kept around and between the chart's elements, in pixels. */
    public int getSpacing() {
        return c_spacing;
    }

    /** @return the titles. */
    public ChartCollection<ChartTitle> getTitles() {
        return m_titles;
    }

    /**
     * Finds what the last drawing put at a position: axes and, while hit testing is on, points.
     * 
     * @return the elements at (x, y); empty while hit testing is off.
     */
    public List<Object> hitTest(int x, int y) {
        ArrayList<Object> result = new ArrayList<Object>();

        if (m_hitTestEnabled) {
            for (int index = 0; index < m_areas.size(); index++) {
                result.addAll(m_areas.get(index).hitTest(x, y));
            }
        }

        return result;
    }

    /**
     * Reads the schema tags. The root tag is the chart itself.
     */
    private void inflate(Resources resources, XmlResourceParser xml) throws XmlPullParserException, IOException {
        // one entry per open tag below the root; null for tags that configure nothing
        ArrayList<ChartElement> open = new ArrayList<ChartElement>();

        for (int event = xml.getEventType(); event != XmlPullParser.END_DOCUMENT; event = xml.next()) {
            if (event == XmlPullParser.START_TAG && xml.getDepth() > 1) {
                String name = xml.getName();
                ChartElement element;

                if (xml.getDepth() == 2) {
                    element = "area".equalsIgnoreCase(name) ? new ChartArea() : ("legend".equalsIgnoreCase(name)
                            ? new ChartLegend() : null);
                } else {
                    ChartElement parent = open.get(open.size() - 1);
                    element = parent == null ? null : parent.inflateBeginTag(name);
                }

                if (element != null) {
                    for (int index = 0; index < xml.getAttributeCount(); index++) {
                        element.inflateAttributes(resources, xml.getAttributeName(index), index, xml);
                    }

                    if (xml.getDepth() == 2 && element instanceof ChartArea) {
                        m_areas.add((ChartArea) element);
                    } else if (xml.getDepth() == 2) {
                        m_legends.add((ChartLegend) element);
                    }
                }

                open.add(element);
            } else if (event == XmlPullParser.END_TAG && xml.getDepth() > 1) {
                open.remove(open.size() - 1);
            }
        }
    }

    /**
     * Asks for a repaint.
     * 
     * @param flags 1 when the elements must also be laid out again, 0 for a repaint only.
     */
    public void invalidate(int flags) {
        if ((flags & 1) != 0) {
            m_layoutRequired = true;
        }

        for (int index = 0; index < m_invalidateListeners.size(); index++) {
            m_invalidateListeners.get(index).onInvalidate();
        }
    }

    /** @return true if hitTest reports points. */
    public boolean isHitTestEnabled() {
        return m_hitTestEnabled;
    }

    /**
     * Docks the titles, then the legends, to the sides of the bounds and shares the rest among
     * the areas that lay out automatically, one below the other.
     */
    private void layout() {
        m_layoutRequired = false;

        Rect rest = new Rect(m_bounds);
        rest.inset(c_spacing, c_spacing);

        layoutDocked(m_titles, rest);
        layoutDocked(m_legends, rest);

        int count = 0;
        for (ChartArea area : m_areas) {
            if (area.isAutoLayout()) {
                count++;
            }
        }

        int index = 0;
        for (ChartArea area : m_areas) {
            if (area.isAutoLayout()) {
                area.layout(new Rect(rest.left, rest.top + rest.height() * index / count, rest.right, rest.top
                        + rest.height() * (index + 1) / count));
                index++;
            }
        }
    }

    /**
     * Gives each visible element a slot along its dock side and takes the slot out of rest.
     */
    private void layoutDocked(List<? extends ChartLayoutElement> elements, Rect rest) {
        Point size = new Point();

        for (ChartLayoutElement element : elements) {
            if (!element.isVisible()) {
                continue;
            }

            size.set(rest.width(), rest.height());
            element.measure(size);

            Rect slot = new Rect(rest);
            switch (element.getDock()) {
            case Left:
                slot.right = Math.min(rest.right, rest.left + size.x);
                rest.left = slot.right + c_spacing;
                break;
            case Right:
                slot.left = Math.max(rest.left, rest.right - size.x);
                rest.right = slot.left - c_spacing;
                break;
            case Top:
                slot.bottom = Math.min(rest.bottom, rest.top + size.y);
                rest.top = slot.bottom + c_spacing;
                break;
            case Bottom:
                slot.top = Math.max(rest.top, rest.bottom - size.y);
                rest.bottom = slot.top - c_spacing;
                break;
            }

            element.layout(slot);
        }
    }

    /** @param listener a listener added by addInvalidateListener. */
    public void removeInvalidateListener(IInvalidateListener listener) {
        m_invalidateListeners.remove(listener);
    }

    /** @param listener a listener added by addNotificationListener. */
    public void removeNotificationListener(INotificationListener listener) {
        m_notificationListeners.remove(listener);
    }

    /**
     * Tells the notification listeners about a change.
     * 
     * @param reason the bits of what changed (see {@link INotificationListener}).
     */
    void sendNotification(int reason) {
        // a listener may detach itself while it is told
        INotificationListener[] listeners = m_notificationListeners
                .toArray(new INotificationListener[m_notificationListeners.size()]);

        for (INotificationListener listener : listeners) {
            listener.onNotify(reason);
        }
    }

    /**
     * Sets the bounds of the chart in its view and lays it out.
     */
    public void setBounds(int left, int top, int right, int bottom) {
        m_bounds.set(left, top, right, bottom);
        layout();
    }

    /** @param enabled true to record the drawn points, so that hitTest finds them. */
    public void setHitTestEnabled(boolean enabled) {
        if (m_hitTestEnabled != enabled) {
            m_hitTestEnabled = enabled;
            invalidate(0);
        }
    }

    /** @param palette the palette that colours the series. */
    public void setPalette(ChartPalette palette) {
        if (palette == null) {
            throw new NullPointerException("palette");
        }

        m_palette = palette;
        invalidate(0);
    }
}
