/*
 * Plain Activity that only inflates the activity_main2 layout on creation and keeps no state.
 */
package com.orange.video_mon;

import android.app.Activity;
import android.os.Bundle;

public class Main2Activity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main2);
    }
}
