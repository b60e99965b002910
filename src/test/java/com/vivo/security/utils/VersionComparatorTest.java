/*
 * Checks the sign of VersionComparator.compare on dotted versions.
 */
package com.vivo.security.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class VersionComparatorTest {
    @Test
    public void segmentsCompareInTurnAsNumbersOrText() {
        // Numeric segments compare as numbers: 10 is greater than 9, although "10" sorts before
        // "9" as text.
        assertTrue(VersionComparator.compare("1.10", "1.9") > 0);
        assertTrue(VersionComparator.compare("1.0.9", "1.1.0") < 0);
        assertTrue(VersionComparator.compare("1.a", "1.b") < 0);
        assertTrue(VersionComparator.compare("1.0.beta.1", "1.0.beta.2") < 0);
        // With an equal prefix, the longer version is greater.
        assertTrue(VersionComparator.compare("1.0.1", "1.0") > 0);
        // "-" and "." separate segments alike.
        assertEquals(0, VersionComparator.compare("1.0-beta", "1.0.beta"));
    }
}
