package com.cyleno.ui.api;

/**
 * Display values that sort by their numeric meaning and compare with each other and with numbers;
 * {@link #NA} sorts before everything.
 */
public final class ValueSupport {

    /** Not available. */
    public static final Comparable NA = new Value(Double.NEGATIVE_INFINITY, "n/a");

    private static final Comparable INCREASE = new Value(1, "\u2191");
    private static final Comparable NOCHANGE = new Value(0, "=");
    private static final Comparable DECREASE = new Value(-1, "\u2193");

    private ValueSupport() {
    }

    /** The number with two decimals. */
    public static Comparable decimal(double v) {
        return new Value(v, String.format("%.2f", v));
    }

    /** Shown as "a:b", sorted by the share of <code>a</code>. */
    public static Comparable ratio(int a, int b) {
        return new Value(a + b == 0 ? 0 : (double) a / (a + b), a + ":" + b);
    }

    /** Shown as the label if not null, else the number; sorted by the number. */
    public static Comparable number(int value, String label) {
        return new Value(value, null == label ? String.valueOf(value) : label);
    }

    public static Comparable increase() {
        return INCREASE;
    }

    public static Comparable decrease() {
        return DECREASE;
    }

    public static Comparable nochange() {
        return NOCHANGE;
    }

    private static final class Value implements Comparable<Object> {

        private final double key;
        private final String text;

        Value(double key, String text) {
            this.key = key;
            this.text = text;
        }

        @Override
        public int compareTo(Object o) {
            if (o instanceof Value) {
                int res = Double.compare(key, ((Value) o).key);
                return 0 != res ? res : text.compareTo(((Value) o).text);
            }
            if (o instanceof Number) {
                return Double.compare(key, ((Number) o).doubleValue());
            }
            return null == o ? 1 : text.compareTo(o.toString());
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof Value && 0 == compareTo(o);
        }

        @Override
        public int hashCode() {
            return Double.hashCode(key) * 31 + text.hashCode();
        }

        @Override
        public String toString() {
            return text;
        }
    }
}
