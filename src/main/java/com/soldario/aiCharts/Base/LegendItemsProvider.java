/*
 * Supplies a ChartLegend with its ChartLegendItem list. A subclass provides a source list (series,
 * points, annotations or user items), and each source element is bound to a reusable legend item
 * through an IItemBinder. setLegend must come first, because getCorrespondingSeries and the
 * subclasses' getSourceItems reach the chart through m_legend. needUpdate lets the caller test a
 * notification bitmask to decide whether the items must be rebuilt. GroupItemsProvider
 * concatenates the lists of several providers.
 */
package com.soldario.aiCharts.Base;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Vector;

/**
 * Common base class for adaptive {@link ChartLegend} items providers.
 * <p/>
 * Provides automated managing of {@link ChartLegendItem} items for
 * {@link ChartLegend}.
 */
public abstract class LegendItemsProvider {
    /**
     * getLegendItems reuses this cache across calls and returns it directly, so callers see the
     * provider's own list. setLegend clears it.
     */
    protected final Vector<ChartLegendItem> m_legendItems = new Vector<ChartLegendItem>();

    /**
     * This is null only for GroupItemsProvider, which overrides getLegendItems and so never uses
     * it.
     */
    protected final IItemBinder<ChartLegendItem> m_itemsFactory;

    protected ChartLegend m_legend;

    protected LegendItemsProvider(final IItemBinder<ChartLegendItem> factory) {
        m_itemsFactory = factory;
    }

    /**
     * Build the corresponding series list.
     */
    protected ArrayList<ChartSeries> getCorrespondingSeries() {
        ArrayList<ChartSeries> series = new ArrayList<ChartSeries>();

        // A series is kept only if its legend instance is this very legend (reference equality).
        // The result follows the chart's series order.
        for (ChartSeries s : m_legend.getChart().getSeries()) {
            if (s.getLegendInst() == m_legend) {
                series.add(s);
            }
        }

        return series;
    }

    /** Returns list of {@link ChartLegendItem} for building legend. */
    protected List<ChartLegendItem> getLegendItems() {
        List<?> items = getSourceItems();

        if (items != null) {
            final int length = items.size();
            // setSize pads the cache with nulls or truncates it, leaving one slot per source item.
            // Each slot's previous item (null for a new slot) goes to the binder for reuse, and
            // the item it returns is attached to the legend and stored. With a null source the old
            // contents are returned as they are, e.g. an empty list right after setLegend.
            m_legendItems.setSize(length);
            for (int i = 0; i < length; i++) {
                final ChartLegendItem legendItem = m_legendItems.get(i);
                final ChartLegendItem li = m_itemsFactory.bind(items.get(i), legendItem);

                li.setLegend(m_legend);
                m_legendItems.set(i, li);
            }
        }

        return m_legendItems;
    }

    /**
     * Returns the source collection (Series, Points, etc.).
     */
    protected List<?> getSourceItems() {
        return null;
    }

    /**
     * reason is a bitmask of notification flags, and the base provider never asks for an update.
     */
    boolean needUpdate(int reason) {
        return false;
    }

    /**
     * Client for specific legend items provider could perform additional
     * initialization/verification. Usually setup message(event) listeners.
     */
    void setLegend(final ChartLegend legend) {
        // Binding to a second, different legend throws. Setting the same legend again, or passing
        // null to detach, is allowed and clears the cached items.
        if ((m_legend != null) && (legend != null) && (m_legend != legend)) {
            throw new InvalidParameterException("Legend is already set.");
        }

        m_legend = legend;
        m_legendItems.clear();
    }

    /**
     * Provider of legend items for chart annotations.
     */
    public static final class AnnotationItemsProvider extends LegendItemsProvider {
        public AnnotationItemsProvider() {
            this(ChartLegendItemsBinder.Instance);
        }

        public AnnotationItemsProvider(final IItemBinder<ChartLegendItem> factory) {
            super(factory);
        }

        @Override
        protected List<?> getSourceItems() {
            return m_legend.getChart().getAnnotations();
        }

        @Override
        boolean needUpdate(int reason) {
            // This is true only when every bit of NOTIFY_ANNOTATIONS is set in reason.
            return (reason & ChartEngine.NOTIFY_ANNOTATIONS) == ChartEngine.NOTIFY_ANNOTATIONS;
        }
    }

    /**
     * Provider of grouped legend items.
     */
    public static final class GroupItemsProvider extends LegendItemsProvider {
        private final LegendItemsProvider[] m_providers;

        /**
         * Creates new GroupItemsProvider.
         *
         * @param providers defines list of target providers.
         */
        public GroupItemsProvider(final LegendItemsProvider... providers) {
            // There is no binder here: the items come from the child providers, and each child
            // binds with its own.
            super(null);
            m_providers = providers;
        }

        @Override
        public List<ChartLegendItem> getLegendItems() {
            // The list is rebuilt on every call, in the order the providers were passed, with each
            // child's block kept in that child's own order.
            m_legendItems.clear();

            for (LegendItemsProvider provider : m_providers) {
                m_legendItems.addAll(provider.getLegendItems());
            }

            return m_legendItems;
        }

        @Override
        void setLegend(final ChartLegend legend) {
            // The base check runs first, so a conflicting legend throws before any child is
            // touched. A child that is bound elsewhere throws inside the loop, after the earlier
            // children have already been changed.
            super.setLegend(legend);

            for (LegendItemsProvider provider : m_providers) {
                provider.setLegend(legend);
            }
        }

        @Override
        boolean needUpdate(int reason) {
            for (LegendItemsProvider provider : m_providers) {
                if (provider.needUpdate(reason)) {
                    return true;
                }
            }

            return false;
        }
    }

    /**
     * Provider of dynamic collection of custom user items.
     */
    public static final class CustomItemsProvider<T> extends LegendItemsProvider {
        protected final ChartCollection<T> m_items = new ChartCollection<T>(new ChartCollection.IChangeListener<T>() {
            @Override
            public void onChanged(final T current, final T previous, final int index) {
                // Changes reported before a legend is attached are ignored. needUpdate is not
                // overridden, so changes reach the legend through this listener.
                if (m_legend != null) {
                    m_legend.invalidateChart(true);
                }
            }
        });

        public CustomItemsProvider() {
            this(null, ChartLegendItemsBinder.Instance);
        }

        public CustomItemsProvider(final Collection<T> items) {
            this(items, ChartLegendItemsBinder.Instance);
        }

        public CustomItemsProvider(final Collection<T> items, final IItemBinder<ChartLegendItem> factory) {
            super(factory);

            if (items != null) {
                m_items.addAll(items);
            }
        }

        /**
         * Returns the live collection, so edits made through it go through the change listener.
         */
        public List<T> getItems() {
            return m_items;
        }

        @Override
        protected List<?> getSourceItems() {
            return m_items;
        }
    }

    /**
     * Provider of legend items for every point of the corresponding series.
     */
    public static final class PointItemsProvider extends LegendItemsProvider {
        public PointItemsProvider() {
            this(ChartLegendItemsBinder.Instance);
        }

        public PointItemsProvider(final IItemBinder<ChartLegendItem> factory) {
            super(factory);
        }

        @Override
        protected List<?> getSourceItems() {
            // Concatenates the points of each corresponding series in series order, reading each
            // series' m_points list directly.
            ArrayList<ChartPoint> target = new ArrayList<ChartPoint>();

            for (ChartSeries s : getCorrespondingSeries()) {
                target.addAll(s.getPoints().m_points);
            }

            return target;
        }

        @Override
        boolean needUpdate(int reason) {
            return (reason & ChartSeries.NOTIFY_POINTS) == ChartSeries.NOTIFY_POINTS ||
                (reason & ChartEngine.NOTIFY_SERIES) == ChartEngine.NOTIFY_SERIES;
        }
    }

    /**
     * Provider of legend items for the corresponding series.
     */
    public static final class SeriesItemsProvider extends LegendItemsProvider {
        public SeriesItemsProvider() {
            this(ChartLegendItemsBinder.Instance);
        }

        public SeriesItemsProvider(final IItemBinder<ChartLegendItem> factory) {
            super(factory);
        }

        @Override
        protected List<?> getSourceItems() {
            return getCorrespondingSeries();
        }

        @Override
        boolean needUpdate(int reason) {
            return (reason & ChartEngine.NOTIFY_SERIES) == ChartEngine.NOTIFY_SERIES;
        }
    }

    /**
     * Provider of smart dynamic items.
     * <p/>
     * Uses the points when only one series corresponds to the legend, the
     * series themselves when there are several, and delegates lookup process
     * to parent otherwise.
     */
    public static final class SmartItemsProvider extends LegendItemsProvider {
        public SmartItemsProvider() {
            this(ChartLegendItemsBinder.Instance);
        }

        public SmartItemsProvider(final IItemBinder<ChartLegendItem> factory) {
            super(factory);
        }

        @Override
        protected List<?> getSourceItems() {
            // One series gives its points and two or more give the series themselves. With none,
            // the call falls through to the base method, which returns null, so getLegendItems
            // keeps its previous items.
            List<?> items = null;
            ArrayList<ChartSeries> series = getCorrespondingSeries();

            if (series.size() == 1) {
                items = series.get(0).getPoints().m_points;
            } else if (series.size() > 0) {
                items = series;
            } else {
                items = super.getSourceItems();
            }

            return items;
        }

        @Override
        boolean needUpdate(int reason) {
            return (reason & ChartSeries.NOTIFY_POINTS) == ChartSeries.NOTIFY_POINTS ||
                (reason & ChartEngine.NOTIFY_SERIES) == ChartEngine.NOTIFY_SERIES;
        }
    }
}
