package com.cyleno.stats.api;

import com.cyleno.core.api.TicketConfig;
import com.cyleno.core.api.TicketNumbers;

import java.io.IOException;

import org.openide.util.Lookup;

/**
 * Builds histograms over a set of tickets: property {@code p} has {@code getPropertySize(p)} value slots,
 * and {@link #index} adds to them through {@link #addIndex}. Not thread-safe.
 * <p>Host lifecycle: {@link #prepare} (a {@link DrawAccessor} in the context), {@link #process} per ticket,
 * read counts, translators and categories, then {@link #dispose}.</p>
 */
public abstract class IndexAnalyzer {

    private final IndexAnalyzerFactory factory;
    private final TicketConfig config;
    private int[][] counts;
    private int ticketCount;

    protected IndexAnalyzer(IndexAnalyzerFactory factory, TicketConfig config) {
        this.factory = factory;
        this.config = config;
    }

    public final IndexAnalyzerFactory getFactory() {
        return factory;
    }

    public final TicketConfig getTicketConfig() {
        return config;
    }

    public final void prepare(Lookup context) throws IOException {
        counts = new int[getPropertyCount()][];
        for (int p = 0; p < counts.length; p++) {
            counts[p] = new int[getPropertySize(p)];
        }
        ticketCount = 0;
        onPrepare(context);
    }

    public final void process(TicketNumbers tn) throws IOException {
        index(tn);
        ticketCount++;
    }

    public final void dispose() {
        onDispose();
    }

    public final int getTicketCount() {
        return ticketCount;
    }

    public final int propertyCount() {
        return getPropertyCount();
    }

    public final String propertyLabel(int propertyIndex) {
        return getPropertyLabel(propertyIndex);
    }

    /** Counts of the property's value slots. */
    public final int[] getCounts(int propertyIndex) {
        return counts[propertyIndex].clone();
    }

    /** Call before {@link #dispose}. */
    public final IndexTranslator getTranslator(int propertyIndex) throws IOException {
        return createTranslator(propertyIndex);
    }

    /** Groups of properties for display, or null for a flat list. */
    public final Category[] getCategories() {
        return createPropertyCategories();
    }

    protected abstract int getPropertyCount();

    protected abstract int getPropertySize(int propertyIndex);

    /** How many times {@link #index} adds to the property per ticket. */
    protected abstract int getValuesPerTicket(int propertyIndex);

    protected abstract String getPropertyLabel(int propertyIndex);

    protected Category[] createPropertyCategories() {
        return null;
    }

    protected final Category createCategory(String name, int[] properties, String[] labels) {
        return new Category(name, properties, labels);
    }

    protected void onPrepare(Lookup context) throws IOException {
    }

    protected abstract void index(TicketNumbers tn) throws IOException;

    /** Counts one value of the property; indexes outside the property's slots are ignored. */
    protected final void addIndex(int propertyIndex, int valueIndex) {
        int[] c = counts[propertyIndex];
        if (valueIndex >= 0 && valueIndex < c.length) {
            c[valueIndex]++;
        }
    }

    protected abstract IndexTranslator createTranslator(int propertyIndex) throws IOException;

    protected void onDispose() {
    }

    /** A named group of properties, with a short label per property. */
    public static final class Category {

        private final String name;
        private final int[] properties;
        private final String[] labels;

        Category(String name, int[] properties, String[] labels) {
            this.name = name;
            this.properties = properties.clone();
            this.labels = labels.clone();
        }

        public String getName() {
            return name;
        }

        public int[] getProperties() {
            return properties.clone();
        }

        public String[] getLabels() {
            return labels.clone();
        }
    }
}
