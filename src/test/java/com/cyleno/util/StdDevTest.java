package com.cyleno.util;

import org.junit.Test;
import static org.junit.Assert.*;

public class StdDevTest {

    @Test
    public void populationDeviationThenStartsOver() {
        StdDev sd = new StdDev();
        for (int v : new int[] {2, 4, 4, 4, 5, 5, 7, 9}) {
            sd.add(v);
        }
        assertEquals(2.0, sd.result(), 1e-9);
        sd.add(3);
        assertEquals(0.0, sd.result(), 0);
    }
}
