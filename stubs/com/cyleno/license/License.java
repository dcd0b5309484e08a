/*
 * STAND-IN: Cyleno's licence module is not part of this repository. This build has no licence key,
 * so no licence is ever valid: both methods always answer false.
 */
package com.cyleno.license;

import java.util.Date;

public final class License {

    private License() {
    }

    /** Whether a licence is valid now. Always false in this build. */
    public static boolean isValid() {
        return isValid(new Date());
    }

    /** Whether a licence is valid at the given date. Always false in this build: it has no licence key. */
    public static boolean isValid(Date at) {
        return false;
    }
}
