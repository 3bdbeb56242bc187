/*
 * Checks under Robolectric that Main2Activity, once set up, shows exactly one content view, of the
 * class that the activity_main2 layout inflates to.
 */
package com.orange.video_mon;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Main2ActivityTest {

    @Test
    public void showsActivityMain2() {
        Activity activity = Robolectric.buildActivity(Main2Activity.class).setup().get();
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertEquals(1, content.getChildCount());
        // A fresh inflation is a different object, so only the class of its root is compared.
        assertEquals(activity.getLayoutInflater().inflate(R.layout.activity_main2, null).getClass(),
                content.getChildAt(0).getClass());
    }
}
