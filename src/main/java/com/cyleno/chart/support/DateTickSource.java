package com.cyleno.chart.support;

import com.cyleno.core.api.wn.Draw;

import java.text.DateFormat;
import java.util.List;

import org.jfree.chart.axis.NumberTickUnit;
import org.jfree.chart.axis.TickUnit;
import org.jfree.chart.axis.TickUnitSource;

/**
 * Integer tick units (1, 2, 5, 10, 20, 50, ...) for an axis of draw indexes; a tick shows the date of the
 * draw at that index. The list is kept by reference, so draws added to it later get labels too.
 */
public class DateTickSource implements TickUnitSource {

    private final List<? extends Draw> draws;
    private final DateFormat format = DateFormat.getDateInstance(DateFormat.SHORT);

    public DateTickSource(List<? extends Draw> draws) {
        this.draws = draws;
    }

    @Override
    public TickUnit getLargerTickUnit(TickUnit unit) {
        return getCeilingTickUnit(Math.floor(unit.getSize()) + 1);
    }

    @Override
    public TickUnit getCeilingTickUnit(TickUnit unit) {
        return getCeilingTickUnit(unit.getSize());
    }

    /** @return the smallest unit of 1, 2 or 5 times a power of ten that is at least {@code size} */
    @Override
    public TickUnit getCeilingTickUnit(double size) {
        for (long power = 1; ; power *= 10) {
            for (int factor : new int[]{1, 2, 5}) {
                if (factor * power >= size) {
                    return new Unit(factor * power);
                }
            }
        }
    }

    private final class Unit extends NumberTickUnit {

        Unit(long size) {
            super(size);
        }

        @Override
        public String valueToString(double value) {
            long index = Math.round(value);
            if (index < 0 || index >= draws.size()) {
                return ""; //NOI18N
            }
            return format.format(draws.get((int) index).getDate());
        }
    }
}
