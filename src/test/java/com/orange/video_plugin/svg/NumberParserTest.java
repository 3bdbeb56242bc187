/*
 * Checks that NumberParser reads a number near the smallest float exactly as Float.parseFloat
 * does.
 */
package com.orange.video_plugin.svg;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class NumberParserTest {

    @Test
    public void parsesNumbersNearTheSmallestFloat() {
        String number = "1.23456789012345e-45";
        // A delta of 0f demands the identical float, including for this tiny value.
        assertEquals(Float.parseFloat(number), new NumberParser().parseNumber(number, 0, number.length()), 0f);
    }
}
