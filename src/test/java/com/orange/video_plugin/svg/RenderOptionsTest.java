/*
 * Checks that hasCss is true for CSS holding a rule after a comment, and false for an empty
 * string.
 */
package com.orange.video_plugin.svg;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Robolectric provides the Android classes that RenderOptions may need on a plain JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class RenderOptionsTest {

    @Test
    public void hasCssOnlyWithARule() {
        assertTrue(new RenderOptions().withCss("/* a note */ rect { fill: red; }").hasCss());
        assertFalse(new RenderOptions().withCss("").hasCss());
    }
}
